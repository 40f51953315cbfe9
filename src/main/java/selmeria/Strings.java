package selmeria;

//--------------------- class Strings ---------------------------------

// User interface texts of the shared framework, by index.
// One table per language, all of the same length. The language is chosen by its English display
// name ("English", "French", "German"), as PrefsDialog stores it; any other name means English.

public final class Strings {


	// class variables

	private static final String[] sEnglish = {
		" (finished)",	// 0 window title suffix after processing
		"File",	// 1 File menu
		"",	// 2 unused
		"Open",	// 3 action button, File menu: open
		"Start",	// 4 action button, File menu: start
		"Pause",	// 5 action button, File menu: pause
		"Continue",	// 6 action button, File menu: continue after pause
		"Abort",	// 7 abort button, File menu, abort alert
		"Restart",	// 8 abort button at end of file, abort alert
		"Resume",	// 9 abort alert: resume processing
		"Quit",	// 10 File menu: quit
		"Exit",	// 11 Registration: button when the trial has ended
		"Markers...",	// 12 File menu: marker dialog
		"Edit",	// 13 Edit menu
		"",	// 14 unused
		"Sound",	// 15 Sound menu
		"No Sound",	// 16 Sound menu items
		"Difference",	// 17
		"Input",	// 18
		"Output",	// 19
		"About ",	// 20 Help menu item and About title, + application name
		"Preferences...",	// 21 Help menu: preferences
		"Help",	// 22 Help menu
		"File Dialogs",	// 23 File menu: file dialog type submenu
		"Visit Website",	// 24 Help menu, update alert button
		"Mixer Settings...",	// 25 Sound menu: mixer settings
		"Mixer Settings",	// 26 SoundDialog: title, group labels
		"Mixer",	// 27
		"Master gain",	// 28
		"Mono",	// 29 mode check box: merge channels
		"",	// 30 unused
		"",	// 31 unused
		"Keyboard Shortcuts...",	// 32 Help menu: keyboard shortcuts
		"",	// 33 unused
		"",	// 34 unused
		"",	// 35 unused
		"",	// 36 unused
		"",	// 37 unused
		"Space Bar",	// 38 Sound menu: Play/Stop (key)
		"",	// 39 unused
		"",	// 40 unused
		"",	// 41 unused
		"",	// 42 unused
		"Control",	// 43 main group label
		"Play",	// 44 play button
		"Stop",	// 45 play button while playing
		"Monitor",	// 46 sound group label and radio buttons
		"None",	// 47
		"Difference",	// 48
		"Input",	// 49
		"Output",	// 50
		"Loop",	// 51 loop check box, Sound menu
		"Manage Settings...",	// 52 settings menu: manage
		"Scale",	// 53 Scale menu
		"",	// 54 unused
		"Settings",	// 55 Settings menu
		"Registration",	// 56 Help menu, Registration title suffix
		"Thank you for trying this program.",	// 57 Registration (trial) texts
		"To keep using it after the trial period, please buy a licence and register.",	// 58
		"Your 22-day trial period starts today.",	// 59 first run
		"You have ",	// 60 + days left +
		" days left in your trial period.",	// 61
		"Your trial period has ended.",	// 62 trial ended
		"Enter your name and registration code:",	// 63 Registration (full)
		"Name:",	// 64
		"Registration code:",	// 65
		"Start Trial",	// 66 first run button; + "?" as last question
		"Continue Trial",	// 67
		"Register",	// 68
		"Buy Now",	// 69
		"The web browser could not be opened.",	// 70 browser launch failed
		"Please enter your name.",	// 71 registration alerts
		"Please enter your ",	// 72 + application name +
		" registration code.",	// 73
		"This is not a valid ",	// 74 + application name +
		" registration code.",	// 75
		"The name and the registration code do not match.",	// 76
		"The licence data is damaged. Please reinstall the program.",	// 77 licence resource
		"The licence data could not be read. Please reinstall the program.",	// 78
		" trial days left",	// 79 window title: days +
		"Registered to ",	// 80 window title, About: + user
		"Trial version: ",	// 81 About: + days +
		" days left",	// 82
		"",	// 83 About: extra line below the copyright, none when empty
		"Java version: ",	// 84 About, log file: + java.version
		"Java vendor: ",	// 85 About, log file: + java.vendor
		"Print",	// 86 About: print button
		"A newer version, ",	// 87 update alert: + name (version) +
		", is available.",	// 88
		"Skip This Version",	// 89 update alert buttons
		"Remind Me Later",	// 90
		"Stop at ",	// 91 "Stop at " + markers / end of file
		"markers",	// 92
		"end of file",	// 93 also the name of the end-of-file marker
		"Batch Processing...",	// 94 File menu: batch
		"Markers",	// 95 MarkerDialog: title, time label, + number
		"Time:",	// 96
		"Marker ",	// 97
		"",	// 98 unused
		"",	// 99 unused
		"",	// 100 unused
		"",	// 101 unused
		"",	// 102 unused
		"",	// 103 unused
		"Same folder as input, name + \"-",	// 104 same folder option: + append string + "
		"Choose",	// 105 folder chooser: approve button
		"",	// 106 unused
		"Choose Folder...",	// 107 choose folder button and chooser title
		"The folder ",	// 108 + folder +
		" does not exist.",	// 109
		"",	// 110 unused
		"",	// 111 unused
		"",	// 112 unused
		"",	// 113 unused
		"",	// 114 unused
		"",	// 115 unused
		"",	// 116 unused
		"",	// 117 unused
		"",	// 118 unused
		"",	// 119 unused
		"aborted",	// 120 window title: " (" + aborted + ")"
		"Yes",	// 121 common buttons
		"No",	// 122
		"OK",	// 123
		"Cancel",	// 124
		"Close",	// 125
		"Delete",	// 126
		"Save",	// 127
		"Preferences",	// 128 Preferences dialog
		"Buffer length:",	// 129
		"seconds",	// 130 "12 " + seconds
		"Beep when finished",	// 131
		"Output files:",	// 132
		"Append \"-",	// 133 + append string field +
		"\" to output file names",	// 134
		"Write a log file",	// 135
		"Language:",	// 136
		"English",	// 137 language menu
		"French",	// 138
		"German",	// 139
		"Reset window size and position",	// 140
		"Show all alerts again",	// 141 sets RESET_ALERTS
		"Reset other options to their defaults",	// 142 sets RESET_DEFAULTS
		"General",	// 143 group labels
		"Files",	// 144
		"Reset",	// 145
		"Don't show this again",	// 146 alert check box
		"Processing has finished.",	// 147 alerts
		"Abort processing, or restart this file from the beginning?",	// 148 Abort / Restart / Resume
		"Processing is not finished. Quit anyway?",	// 149 quit while processing
		"The sound output could not be opened.",	// 150
		"Play is not available at the moment.",	// 151
		"Auto scale is now off. Tick its box to turn it on again.",	// 152
		"The repaired file is saved as: ",	// 153 + output path
		"Manage Settings",	// 154 Manage Settings dialog
		"Delete a setting",	// 155
		"Delete the setting \"",	// 156 + setting name +
		"\"?",	// 157
		"Save the current setting as",	// 158
		"",	// 159 unused
		"A name must have 1 to 32 characters.",	// 160
		"A setting with this name already exists. Replace it?",	// 161 also on import
		"Save Log File As",	// 162 log file
		"The log file could not be created.",	// 163
		"",	// 164 unused
		"",	// 165 unused
		"The file dialog has failed several times. Which file dialog should be used?",	// 166 buttons Swing / Apple
		"Open Sound File",	// 167 file dialog titles
		"Save Repaired File As",	// 168
		"This is a mono file. It is repaired as a single channel.",	// 169 file alerts
		"Error reading the input file: ",	// 170 + exception
		"Error writing the output file: ",	// 171 + exception
		"The input file could not be opened: ",	// 172 + exception, or + " " + folder
		"The output file could not be created: ",	// 173 + exception
		"The output file must not replace the input file.",	// 174
		"The file ",	// 175 + path +
		" already exists. Replace it?",	// 176
		"Error closing the input file: ",	// 177 + exception
		"Error closing the output file: ",	// 178 + exception
		"The file length does not match its header. The file may be damaged.",	// 179
		"This AIFF file cannot be read.",	// 180
		"This WAVE file cannot be read.",	// 181
		" cannot open files this large.",	// 182 application name +
		"",	// 183 unused
		"",	// 184 unused
		"",	// 185 unused
		"",	// 186 unused
		"",	// 187 unused
		"",	// 188 unused
		"",	// 189 unused
		"",	// 190 unused
		"",	// 191 unused
		"",	// 192 unused
		"",	// 193 unused
		"",	// 194 unused
		"",	// 195 unused
		"There is not enough memory.",	// 196 memory; 196 + 197
		" Close other programs or choose a shorter buffer length.",	// 197
		"Import Settings...",	// 198 settings menu
		"Export Settings...",	// 199
		"Import Settings",	// 200 file dialog titles
		"Export Settings",	// 201
		"No settings were imported.",	// 202
		"No settings were exported.",	// 203
		"Batch Processing",	// 204 BatchDialog: title, remove button
		"Remove",	// 205
		"the format is not supported: ",	// 206 FileAlert reasons: + format
		"the number of channels is not supported: ",	// 207 + channels
		"the sample size is not supported, bits: ",	// 208 + bits
		"the sample rate is ",	// 209 + rate Hz, name + + max Hz
		" opens files up to ",	// 210
		"the file is damaged (its length is wrong).",	// 211
		"Scroll",	// 212 Shortcuts: arrow keys
		"Zoom in/out",	// 213
		" cannot be opened: ",	// 214 FileAlert: name + + reason
		"it is not a WAVE or AIFF file.",	// 215 FileAlert: not WAVE/AIFF
		"Hold: the result without repair marks"	// 216 Shortcuts: Alt key
	};

	private static final String[] sFrench = {
		" (termin\u00E9)",	// 0
		"Fichier",	// 1
		"",	// 2 unused
		"Ouvrir",	// 3
		"D\u00E9marrer",	// 4
		"Pause",	// 5
		"Continuer",	// 6
		"Abandonner",	// 7
		"Recommencer",	// 8
		"Reprendre",	// 9
		"Quitter",	// 10
		"Quitter",	// 11
		"Marqueurs...",	// 12
		"\u00C9dition",	// 13
		"",	// 14 unused
		"Son",	// 15
		"Pas de son",	// 16
		"Diff\u00E9rence",	// 17
		"Entr\u00E9e",	// 18
		"Sortie",	// 19
		"\u00C0 propos de ",	// 20
		"Pr\u00E9f\u00E9rences...",	// 21
		"Aide",	// 22
		"Dialogues de fichiers",	// 23
		"Visiter le site web",	// 24
		"R\u00E9glages du mixeur...",	// 25
		"R\u00E9glages du mixeur",	// 26
		"Mixeur",	// 27
		"Gain g\u00E9n\u00E9ral",	// 28
		"Mono",	// 29
		"",	// 30 unused
		"",	// 31 unused
		"Raccourcis clavier...",	// 32
		"",	// 33 unused
		"",	// 34 unused
		"",	// 35 unused
		"",	// 36 unused
		"",	// 37 unused
		"Espace",	// 38
		"",	// 39 unused
		"",	// 40 unused
		"",	// 41 unused
		"",	// 42 unused
		"Commande",	// 43
		"Lecture",	// 44
		"Arr\u00EAt",	// 45
		"\u00C9coute",	// 46
		"Aucun",	// 47
		"Diff\u00E9rence",	// 48
		"Entr\u00E9e",	// 49
		"Sortie",	// 50
		"Boucle",	// 51
		"G\u00E9rer les r\u00E9glages...",	// 52
		"\u00C9chelle",	// 53
		"",	// 54 unused
		"R\u00E9glages",	// 55
		"Enregistrement",	// 56
		"Merci d'essayer ce programme.",	// 57
		"Pour l'utiliser apr\u00E8s la p\u00E9riode d'essai, achetez une licence et enregistrez-vous.",	// 58
		"Votre p\u00E9riode d'essai de 22 jours commence aujourd'hui.",	// 59
		"Il vous reste ",	// 60
		" jours d'essai.",	// 61
		"Votre p\u00E9riode d'essai est termin\u00E9e.",	// 62
		"Entrez votre nom et votre code d'enregistrement :",	// 63
		"Nom :",	// 64
		"Code d'enregistrement :",	// 65
		"Commencer l'essai",	// 66
		"Continuer l'essai",	// 67
		"S'enregistrer",	// 68
		"Acheter",	// 69
		"Le navigateur web n'a pas pu \u00EAtre ouvert.",	// 70
		"Veuillez entrer votre nom.",	// 71
		"Veuillez entrer votre code d'enregistrement ",	// 72
		".",	// 73
		"Ce code d'enregistrement ",	// 74
		" n'est pas valide.",	// 75
		"Le nom et le code d'enregistrement ne correspondent pas.",	// 76
		"Les donn\u00E9es de licence sont endommag\u00E9es. Veuillez r\u00E9installer le programme.",	// 77
		"Les donn\u00E9es de licence sont illisibles. Veuillez r\u00E9installer le programme.",	// 78
		" jours d'essai restants",	// 79
		"Enregistr\u00E9 au nom de ",	// 80
		"Version d'essai : encore ",	// 81
		" jours",	// 82
		"",	// 83
		"Version de Java : ",	// 84
		"Fournisseur de Java : ",	// 85
		"Imprimer",	// 86
		"Une nouvelle version, ",	// 87
		", est disponible.",	// 88
		"Ignorer cette version",	// 89
		"Me le rappeler plus tard",	// 90
		"Arr\u00EAt sur ",	// 91
		"marqueurs",	// 92
		"fin de fichier",	// 93
		"Traitement par lots...",	// 94
		"Marqueurs",	// 95
		"Temps :",	// 96
		"Marqueur ",	// 97
		"",	// 98 unused
		"",	// 99 unused
		"",	// 100 unused
		"",	// 101 unused
		"",	// 102 unused
		"",	// 103 unused
		"M\u00EAme dossier que l'entr\u00E9e, nom + \"-",	// 104
		"Choisir",	// 105
		"",	// 106 unused
		"Choisir le dossier...",	// 107
		"Le dossier ",	// 108
		" n'existe pas.",	// 109
		"",	// 110 unused
		"",	// 111 unused
		"",	// 112 unused
		"",	// 113 unused
		"",	// 114 unused
		"",	// 115 unused
		"",	// 116 unused
		"",	// 117 unused
		"",	// 118 unused
		"",	// 119 unused
		"abandonn\u00E9",	// 120
		"Oui",	// 121
		"Non",	// 122
		"OK",	// 123
		"Annuler",	// 124
		"Fermer",	// 125
		"Supprimer",	// 126
		"Enregistrer",	// 127
		"Pr\u00E9f\u00E9rences",	// 128
		"Longueur du tampon :",	// 129
		"secondes",	// 130
		"Bip en fin de traitement",	// 131
		"Fichiers de sortie :",	// 132
		"Ajouter \"-",	// 133
		"\" aux noms des fichiers de sortie",	// 134
		"\u00C9crire un fichier journal",	// 135
		"Langue :",	// 136
		"Anglais",	// 137
		"Fran\u00E7ais",	// 138
		"Allemand",	// 139
		"R\u00E9tablir la taille et la position des fen\u00EAtres",	// 140
		"R\u00E9afficher tous les messages",	// 141
		"R\u00E9tablir les autres options par d\u00E9faut",	// 142
		"G\u00E9n\u00E9ral",	// 143
		"Fichiers",	// 144
		"R\u00E9initialisation",	// 145
		"Ne plus afficher ce message",	// 146
		"Le traitement est termin\u00E9.",	// 147
		"Abandonner le traitement, ou recommencer ce fichier depuis le d\u00E9but ?",	// 148
		"Le traitement n'est pas termin\u00E9. Quitter quand m\u00EAme ?",	// 149
		"La sortie audio n'a pas pu \u00EAtre ouverte.",	// 150
		"La lecture n'est pas disponible pour le moment.",	// 151
		"L'\u00E9chelle automatique est d\u00E9sactiv\u00E9e. Cochez sa case pour la r\u00E9activer.",	// 152
		"Le fichier r\u00E9par\u00E9 est enregistr\u00E9 sous : ",	// 153
		"G\u00E9rer les r\u00E9glages",	// 154
		"Supprimer un r\u00E9glage",	// 155
		"Supprimer le r\u00E9glage \"",	// 156
		"\" ?",	// 157
		"Enregistrer le r\u00E9glage actuel sous",	// 158
		"",	// 159 unused
		"Le nom doit compter de 1 \u00E0 32 caract\u00E8res.",	// 160
		"Un r\u00E9glage portant ce nom existe d\u00E9j\u00E0. Le remplacer ?",	// 161
		"Enregistrer le journal sous",	// 162
		"Le fichier journal n'a pas pu \u00EAtre cr\u00E9\u00E9.",	// 163
		"",	// 164 unused
		"",	// 165 unused
		"Le dialogue de fichiers a \u00E9chou\u00E9 plusieurs fois. Quel dialogue utiliser ?",	// 166
		"Ouvrir un fichier audio",	// 167
		"Enregistrer le fichier r\u00E9par\u00E9 sous",	// 168
		"Ce fichier est mono. Il est r\u00E9par\u00E9 comme un seul canal.",	// 169
		"Erreur de lecture du fichier d'entr\u00E9e : ",	// 170
		"Erreur d'\u00E9criture du fichier de sortie : ",	// 171
		"Le fichier d'entr\u00E9e n'a pas pu \u00EAtre ouvert : ",	// 172
		"Le fichier de sortie n'a pas pu \u00EAtre cr\u00E9\u00E9 : ",	// 173
		"Le fichier de sortie ne doit pas remplacer le fichier d'entr\u00E9e.",	// 174
		"Le fichier ",	// 175
		" existe d\u00E9j\u00E0. Le remplacer ?",	// 176
		"Erreur \u00E0 la fermeture du fichier d'entr\u00E9e : ",	// 177
		"Erreur \u00E0 la fermeture du fichier de sortie : ",	// 178
		"La longueur du fichier ne correspond pas \u00E0 son en-t\u00EAte. Le fichier est peut-\u00EAtre endommag\u00E9.",	// 179
		"Ce fichier AIFF ne peut pas \u00EAtre lu.",	// 180
		"Ce fichier WAVE ne peut pas \u00EAtre lu.",	// 181
		" ne peut pas ouvrir des fichiers aussi grands.",	// 182
		"",	// 183 unused
		"",	// 184 unused
		"",	// 185 unused
		"",	// 186 unused
		"",	// 187 unused
		"",	// 188 unused
		"",	// 189 unused
		"",	// 190 unused
		"",	// 191 unused
		"",	// 192 unused
		"",	// 193 unused
		"",	// 194 unused
		"",	// 195 unused
		"M\u00E9moire insuffisante.",	// 196
		" Fermez d'autres programmes ou choisissez un tampon plus court.",	// 197
		"Importer des r\u00E9glages...",	// 198
		"Exporter les r\u00E9glages...",	// 199
		"Importer des r\u00E9glages",	// 200
		"Exporter les r\u00E9glages",	// 201
		"Aucun r\u00E9glage n'a \u00E9t\u00E9 import\u00E9.",	// 202
		"Aucun r\u00E9glage n'a \u00E9t\u00E9 export\u00E9.",	// 203
		"Traitement par lots",	// 204
		"Retirer",	// 205
		"format non pris en charge : ",	// 206
		"nombre de canaux non pris en charge : ",	// 207
		"taille d'\u00E9chantillon non prise en charge, bits : ",	// 208
		"la fr\u00E9quence d'\u00E9chantillonnage est de ",	// 209
		" ouvre les fichiers jusqu'\u00E0 ",	// 210
		"le fichier est endommag\u00E9 (longueur erron\u00E9e).",	// 211
		"D\u00E9filer",	// 212
		"Zoom avant/arri\u00E8re",	// 213
		" ne peut pas \u00EAtre ouvert : ",	// 214
		"ce n'est pas un fichier WAVE ou AIFF.",	// 215
		"Maintenir : le r\u00E9sultat sans marques de r\u00E9paration"	// 216
	};

	private static final String[] sGerman = {
		" (fertig)",	// 0
		"Datei",	// 1
		"",	// 2 unused
		"\u00D6ffnen",	// 3
		"Start",	// 4
		"Pause",	// 5
		"Weiter",	// 6
		"Abbrechen",	// 7
		"Neu starten",	// 8
		"Fortsetzen",	// 9
		"Beenden",	// 10
		"Beenden",	// 11
		"Marker...",	// 12
		"Bearbeiten",	// 13
		"",	// 14 unused
		"Ton",	// 15
		"Kein Ton",	// 16
		"Differenz",	// 17
		"Eingang",	// 18
		"Ausgang",	// 19
		"\u00DCber ",	// 20
		"Voreinstellungen...",	// 21
		"Hilfe",	// 22
		"Dateidialoge",	// 23
		"Website besuchen",	// 24
		"Mixer-Einstellungen...",	// 25
		"Mixer-Einstellungen",	// 26
		"Mixer",	// 27
		"Gesamtverst\u00E4rkung",	// 28
		"Mono",	// 29
		"",	// 30 unused
		"",	// 31 unused
		"Tastaturk\u00FCrzel...",	// 32
		"",	// 33 unused
		"",	// 34 unused
		"",	// 35 unused
		"",	// 36 unused
		"",	// 37 unused
		"Leertaste",	// 38
		"",	// 39 unused
		"",	// 40 unused
		"",	// 41 unused
		"",	// 42 unused
		"Steuerung",	// 43
		"Wiedergabe",	// 44
		"Stopp",	// 45
		"Abh\u00F6ren",	// 46
		"Aus",	// 47
		"Differenz",	// 48
		"Eingang",	// 49
		"Ausgang",	// 50
		"Schleife",	// 51
		"Einstellungen verwalten...",	// 52
		"Ma\u00DFstab",	// 53
		"",	// 54 unused
		"Einstellungen",	// 55
		"Registrierung",	// 56
		"Danke, dass Sie dieses Programm testen.",	// 57
		"Um es nach der Testphase weiter zu nutzen, kaufen Sie bitte eine Lizenz und registrieren sich.",	// 58
		"Ihre 22-t\u00E4gige Testphase beginnt heute.",	// 59
		"Ihre Testphase l\u00E4uft noch ",	// 60
		" Tage.",	// 61
		"Ihre Testphase ist abgelaufen.",	// 62
		"Geben Sie Ihren Namen und Ihren Registriercode ein:",	// 63
		"Name:",	// 64
		"Registriercode:",	// 65
		"Test beginnen",	// 66
		"Test fortsetzen",	// 67
		"Registrieren",	// 68
		"Kaufen",	// 69
		"Der Webbrowser konnte nicht ge\u00F6ffnet werden.",	// 70
		"Bitte geben Sie Ihren Namen ein.",	// 71
		"Bitte geben Sie Ihren ",	// 72
		"-Registriercode ein.",	// 73
		"Dies ist kein g\u00FCltiger ",	// 74
		"-Registriercode.",	// 75
		"Name und Registriercode passen nicht zusammen.",	// 76
		"Die Lizenzdaten sind besch\u00E4digt. Bitte installieren Sie das Programm neu.",	// 77
		"Die Lizenzdaten konnten nicht gelesen werden. Bitte installieren Sie das Programm neu.",	// 78
		" Testtage \u00FCbrig",	// 79
		"Registriert f\u00FCr ",	// 80
		"Testversion: noch ",	// 81
		" Tage",	// 82
		"",	// 83
		"Java-Version: ",	// 84
		"Java-Hersteller: ",	// 85
		"Drucken",	// 86
		"Eine neuere Version, ",	// 87
		", ist verf\u00FCgbar.",	// 88
		"Version \u00FCberspringen",	// 89
		"Sp\u00E4ter erinnern",	// 90
		"Anhalten bei ",	// 91
		"Markern",	// 92
		"Dateiende",	// 93
		"Stapelverarbeitung...",	// 94
		"Marker",	// 95
		"Zeit:",	// 96
		"Marker ",	// 97
		"",	// 98 unused
		"",	// 99 unused
		"",	// 100 unused
		"",	// 101 unused
		"",	// 102 unused
		"",	// 103 unused
		"Ordner der Eingabe, Name + \"-",	// 104
		"Ausw\u00E4hlen",	// 105
		"",	// 106 unused
		"Ordner w\u00E4hlen...",	// 107
		"Der Ordner ",	// 108
		" existiert nicht.",	// 109
		"",	// 110 unused
		"",	// 111 unused
		"",	// 112 unused
		"",	// 113 unused
		"",	// 114 unused
		"",	// 115 unused
		"",	// 116 unused
		"",	// 117 unused
		"",	// 118 unused
		"",	// 119 unused
		"abgebrochen",	// 120
		"Ja",	// 121
		"Nein",	// 122
		"OK",	// 123
		"Abbrechen",	// 124
		"Schlie\u00DFen",	// 125
		"L\u00F6schen",	// 126
		"Speichern",	// 127
		"Voreinstellungen",	// 128
		"Pufferl\u00E4nge:",	// 129
		"Sekunden",	// 130
		"Signalton am Ende",	// 131
		"Ausgabedateien:",	// 132
		"An Dateinamen \"-",	// 133
		"\" anh\u00E4ngen",	// 134
		"Protokolldatei schreiben",	// 135
		"Sprache:",	// 136
		"Englisch",	// 137
		"Franz\u00F6sisch",	// 138
		"Deutsch",	// 139
		"Fenstergr\u00F6\u00DFe und -position zur\u00FCcksetzen",	// 140
		"Alle Hinweise wieder anzeigen",	// 141
		"\u00DCbrige Optionen auf Standardwerte zur\u00FCcksetzen",	// 142
		"Allgemein",	// 143
		"Dateien",	// 144
		"Zur\u00FCcksetzen",	// 145
		"Nicht mehr anzeigen",	// 146
		"Die Verarbeitung ist beendet.",	// 147
		"Verarbeitung abbrechen oder diese Datei von vorn beginnen?",	// 148
		"Die Verarbeitung ist nicht beendet. Trotzdem beenden?",	// 149
		"Die Tonausgabe konnte nicht ge\u00F6ffnet werden.",	// 150
		"Die Wiedergabe ist im Moment nicht verf\u00FCgbar.",	// 151
		"Die automatische Skalierung ist aus. Setzen Sie ihr H\u00E4kchen, um sie wieder einzuschalten.",	// 152
		"Die reparierte Datei wird gespeichert als: ",	// 153
		"Einstellungen verwalten",	// 154
		"Einstellung l\u00F6schen",	// 155
		"Die Einstellung \"",	// 156
		"\" l\u00F6schen?",	// 157
		"Aktuelle Einstellung speichern als",	// 158
		"",	// 159 unused
		"Der Name muss 1 bis 32 Zeichen lang sein.",	// 160
		"Eine Einstellung mit diesem Namen gibt es schon. Ersetzen?",	// 161
		"Protokolldatei speichern unter",	// 162
		"Die Protokolldatei konnte nicht angelegt werden.",	// 163
		"",	// 164 unused
		"",	// 165 unused
		"Der Dateidialog ist mehrmals fehlgeschlagen. Welcher Dateidialog soll verwendet werden?",	// 166
		"Audiodatei \u00F6ffnen",	// 167
		"Reparierte Datei speichern unter",	// 168
		"Dies ist eine Monodatei. Sie wird als ein Kanal repariert.",	// 169
		"Fehler beim Lesen der Eingabedatei: ",	// 170
		"Fehler beim Schreiben der Ausgabedatei: ",	// 171
		"Die Eingabedatei konnte nicht ge\u00F6ffnet werden: ",	// 172
		"Die Ausgabedatei konnte nicht angelegt werden: ",	// 173
		"Die Ausgabedatei darf die Eingabedatei nicht ersetzen.",	// 174
		"Die Datei ",	// 175
		" existiert bereits. Ersetzen?",	// 176
		"Fehler beim Schlie\u00DFen der Eingabedatei: ",	// 177
		"Fehler beim Schlie\u00DFen der Ausgabedatei: ",	// 178
		"Die Dateil\u00E4nge passt nicht zum Dateikopf. Die Datei ist m\u00F6glicherweise besch\u00E4digt.",	// 179
		"Diese AIFF-Datei kann nicht gelesen werden.",	// 180
		"Diese WAVE-Datei kann nicht gelesen werden.",	// 181
		" kann so gro\u00DFe Dateien nicht \u00F6ffnen.",	// 182
		"",	// 183 unused
		"",	// 184 unused
		"",	// 185 unused
		"",	// 186 unused
		"",	// 187 unused
		"",	// 188 unused
		"",	// 189 unused
		"",	// 190 unused
		"",	// 191 unused
		"",	// 192 unused
		"",	// 193 unused
		"",	// 194 unused
		"",	// 195 unused
		"Nicht gen\u00FCgend Arbeitsspeicher.",	// 196
		" Schlie\u00DFen Sie andere Programme oder w\u00E4hlen Sie einen k\u00FCrzeren Puffer.",	// 197
		"Einstellungen importieren...",	// 198
		"Einstellungen exportieren...",	// 199
		"Einstellungen importieren",	// 200
		"Einstellungen exportieren",	// 201
		"Es wurden keine Einstellungen importiert.",	// 202
		"Es wurden keine Einstellungen exportiert.",	// 203
		"Stapelverarbeitung",	// 204
		"Entfernen",	// 205
		"das Format wird nicht unterst\u00FCtzt: ",	// 206
		"die Kanalzahl wird nicht unterst\u00FCtzt: ",	// 207
		"die Samplegr\u00F6\u00DFe wird nicht unterst\u00FCtzt, Bit: ",	// 208
		"die Abtastrate ist ",	// 209
		" \u00F6ffnet Dateien bis ",	// 210
		"die Datei ist besch\u00E4digt (falsche L\u00E4nge).",	// 211
		"Bl\u00E4ttern",	// 212
		"Vergr\u00F6\u00DFern/Verkleinern",	// 213
		" kann nicht ge\u00F6ffnet werden: ",	// 214
		"es ist keine WAVE- oder AIFF-Datei.",	// 215
		"Halten: das Ergebnis ohne Reparaturmarken"	// 216
	};

	private static String[] sCurrent = sEnglish;


	// class methods

	public static void setLanguage(String language)
	{
		if ("French".equals(language)) {
			sCurrent = sFrench;
		}
		else if ("German".equals(language)) {
			sCurrent = sGerman;
		}
		else {
			sCurrent = sEnglish;
		}
	}

	public static String getString(int index)
	{
		return sCurrent[index];
	}
}
