package seldevia;

//--------------------- class CRStrings ---------------------------------

// User interface texts of the product's own parts, by index.
// One table per language, all of the same length. The language is chosen by its English display
// name ("English", "French", "German"), as PrefsDialog stores it; any other name means English.

public final class CRStrings {


	// class variables

	private static final String[] sEnglish = {
		"Fix",	// 0 fix button, Edit menu
		"Undo",	// 1 fix button after a fix, Edit menu
		"Accept",	// 2 accept button, Edit menu
		"Detection",	// 3 detection group label
		"Sensitivity: ",	// 4 sensitivity slider: + value
		"Sensitivity: min",	// 5 at 0
		"Sensitivity: max",	// 6 at maximum
		"Auto repair: ",	// 7 auto repair slider: + value
		"Auto repair: none",	// 8 at 0, every repair waits
		"Auto repair: all",	// 9 at maximum
		"De-crackle: ",	// 10 de-crackle slider: + value
		"De-crackle: off",	// 11 at 0
		"De-crackle: max",	// 12 at maximum
		"",	// 13 unused
		"",	// 14 unused
		"",	// 15 unused
		"Simple",	// 16 method radio buttons
		"Wavelet",	// 17
		"Detect pitch",	// 18 check boxes
		"Reverse",	// 19
		"",	// 20 unused
		"",	// 21 unused
		"",	// 22 unused
		"",	// 23 unused
		"",	// 24 unused
		"",	// 25 unused
		"",	// 26 unused
		"",	// 27 unused
		"",	// 28 unused
		"Pitch detection works best with de-crackle set to off.",	// 29 alert: pitch detection with de-crackle
		"Stereo LP",	// 30 preset names in the settings menu
		"Stereo LP (brass)",	// 31
		"Stereo LP (percussion)",	// 32
		"Mono LP",	// 33
		"78 rpm (shellac)",	// 34
		"A repair is waiting. Scroll away from it?",	// 35 alert: scroll away from a pending repair
		"File",	// 36 JobHeader: column names
		"Sensitivity",	// 37
		"De-crackle",	// 38
		"Settings",	// 39
		"Progress: ",	// 40 Display: progress + %, fixes +
		"Fixes: ",	// 41
		"Samples: ",	// 42 Display: statistics, samples +, repairs +
		"Repairs: "	// 43
	};

	private static final String[] sFrench = {
		"R\u00E9parer",	// 0
		"D\u00E9faire",	// 1
		"Accepter",	// 2
		"D\u00E9tection",	// 3
		"Sensibilit\u00E9 : ",	// 4
		"Sensibilit\u00E9 : min",	// 5
		"Sensibilit\u00E9 : max",	// 6
		"R\u00E9paration auto : ",	// 7
		"R\u00E9paration auto : aucune",	// 8
		"R\u00E9paration auto : toutes",	// 9
		"Anti-craquements : ",	// 10
		"Anti-craquements : non",	// 11
		"Anti-craquements : max",	// 12
		"",	// 13 unused
		"",	// 14 unused
		"",	// 15 unused
		"Simple",	// 16
		"Ondelette",	// 17
		"D\u00E9tecter la hauteur",	// 18
		"Inverse",	// 19
		"",	// 20 unused
		"",	// 21 unused
		"",	// 22 unused
		"",	// 23 unused
		"",	// 24 unused
		"",	// 25 unused
		"",	// 26 unused
		"",	// 27 unused
		"",	// 28 unused
		"La d\u00E9tection de hauteur fonctionne mieux sans anti-craquements.",	// 29
		"LP st\u00E9r\u00E9o",	// 30
		"LP st\u00E9r\u00E9o (cuivres)",	// 31
		"LP st\u00E9r\u00E9o (percussions)",	// 32
		"LP mono",	// 33
		"78 tours (gomme-laque)",	// 34
		"Une r\u00E9paration est en attente. Quitter cette position ?",	// 35
		"Fichier",	// 36
		"Sensibilit\u00E9",	// 37
		"Anti-craquements",	// 38
		"R\u00E9glages",	// 39
		"Progression : ",	// 40
		"Corrections : ",	// 41
		"\u00C9chantillons : ",	// 42
		"R\u00E9parations : "	// 43
	};

	private static final String[] sGerman = {
		"Reparieren",	// 0
		"R\u00FCckg\u00E4ngig",	// 1
		"\u00DCbernehmen",	// 2
		"Erkennung",	// 3
		"Empfindlichkeit: ",	// 4
		"Empfindlichkeit: min",	// 5
		"Empfindlichkeit: max",	// 6
		"Autoreparatur: ",	// 7
		"Autoreparatur: keine",	// 8
		"Autoreparatur: alle",	// 9
		"Entknistern: ",	// 10
		"Entknistern: aus",	// 11
		"Entknistern: max",	// 12
		"",	// 13 unused
		"",	// 14 unused
		"",	// 15 unused
		"Einfach",	// 16
		"Wavelet",	// 17
		"Tonh\u00F6he erkennen",	// 18
		"R\u00FCckw\u00E4rts",	// 19
		"",	// 20 unused
		"",	// 21 unused
		"",	// 22 unused
		"",	// 23 unused
		"",	// 24 unused
		"",	// 25 unused
		"",	// 26 unused
		"",	// 27 unused
		"",	// 28 unused
		"Die Tonh\u00F6henerkennung arbeitet am besten ohne Entknistern.",	// 29
		"Stereo-LP",	// 30
		"Stereo-LP (Blechbl\u00E4ser)",	// 31
		"Stereo-LP (Schlagzeug)",	// 32
		"Mono-LP",	// 33
		"Schellack (78 U/min)",	// 34
		"Eine Reparatur wartet. Trotzdem weiterbl\u00E4ttern?",	// 35
		"Datei",	// 36
		"Empfindlichkeit",	// 37
		"Entknistern",	// 38
		"Einstellungen",	// 39
		"Fortschritt: ",	// 40
		"Korrekturen: ",	// 41
		"Samples: ",	// 42
		"Reparaturen: "	// 43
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
