/*
 * Runs the main window of a click and crackle repair tool. It builds the detection controls (three
 * sliders, pitch and reverse check boxes, four method radio buttons and a merge check box), stores
 * their values with java.util.prefs, and copies every change into the current job's UserSetting.
 * The action button moves through a status machine: NO_FILE opens a sound file and queues a Job,
 * READY loads job 0's setting into the controls and starts a Process over the shared sample
 * arrays, WORKING raises a pause flag, and WAITING_RESPONSE or PLAY unlocks the Process. The
 * Process reports back through setProcessState, and Fix, Accept and the auto-repair slider then
 * call Display.processFix or processUndo. Each control change re-runs settingsNamed, which selects
 * the matching preset or user setting in the settings Choice.
 */
package seldevia;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;

import selmeria.Alert;
import selmeria.BatchDialog;
import selmeria.ContentPanelBase;
import selmeria.Controller;
import selmeria.IOStreamBase;
import selmeria.IShortcuts;
import selmeria.IUserSetting;
import selmeria.Job;
import selmeria.JobPanelBase;
import selmeria.RButton;
import selmeria.SettingsDialog;
import selmeria.Strings;
import selmeria.UCheckBox;

public class CRController extends Controller {
    /**
     * BUILD is passed to readCommonPreferences, exportSettings and writeCommonPreferences, and
     * getApplicationBuild reports SUB_BUILD.
     */
    public static final int BUILD = 46;
    public static final String SUB_BUILD = "46i";
    public static final String VERSION = "3.9.8";
    public static final String TITLE = "SeldeVia 3.9.8: ";

    /**
     * setProcessState treats this state as a repair waiting for the user, and only this state
     * enables Accept, Fix and the fix menu.
     */
    public static final int MANUAL_REPAIR = 101;

    /**
     * These preset indices are also item positions in the settings Choice, because
     * populateSettingsMenu adds the five presets first in this order. settingsNamed selects them
     * by index, and USER_DEFINED selects position 5, the first slot after the presets.
     */
    public static final int STEREO_LP = 0;
    public static final int STEREO_BRASS = 1;
    public static final int STEREO_PERCUSSION = 2;
    public static final int MONO_LP = 3;
    public static final int SHELLAC = 4;
    public static final int USER_DEFINED = 5;

    /**
     * Method values index mMethodRdbtn directly, and readPreferences bounds them to
     * SIMPLE..WAVELET_X3. The start log prints methods above WAVELET as a level of method minus
     * one, so WAVELET_X3 (3) logs "Wavelet @ level 2".
     */
    public static final int SIMPLE = 0;
    public static final int WAVELET = 1;
    public static final int WAVELET_X2 = 2;
    public static final int WAVELET_X3 = 3;

    /**
     * STEREO and MERGE map to the merge check box being unchecked or checked. MONO_IO is forced
     * when the opened file is not stereo, and it disables that box. readPreferences bounds the
     * stored mode to STEREO..MERGE, so MONO_IO is never restored from preferences.
     */
    public static final int STEREO = 0;
    public static final int MERGE = 1;
    public static final int MONO_IO = 2;

    /**
     * The five built-in presets are created in initDefaults. getSettingByName and settingsNamed
     * test them before any user setting.
     */
    private UserSetting mDefaultLP;
    private UserSetting mDefaultBrass;
    private UserSetting mDefaultPercussion;
    private UserSetting mDefaultMono;
    private UserSetting mDefault78;

    /**
     * Working buffers of mBufferLength elements, allocated by initMainArrays and handed to each
     * new Process.
     */
    private int[] mLsamples;
    private int[] mRsamples;
    private int[] mBalance;
    private int[] mLoriginal;
    private int[] mRoriginal;
    private byte[] mFlags;

    /**
     * These four arrays have a fixed size of 2052 elements, whatever mBufferLength is.
     */
    private int[] mLfixed;
    private int[] mRfixed;
    private int[] mLflags;
    private int[] mRflags;

    /**
     * A second buffer set, allocated on demand by initExtraArrays. It stays null until then, and
     * it is passed to Process even while null.
     */
    private int[] mLhiSamples = null;
    private int[] mRhiSamples = null;
    private int[] mLhiOriginal = null;
    private int[] mRhiOriginal = null;

    private int[] mLhiFixed = null;
    private int[] mRhiFixed = null;

    /**
     * Double-length arrays (2 * mBufferLength) that only getLIOArray allocates. getRIOArray
     * therefore returns null until getLIOArray has run once.
     */
    private int[] mLIOArray = null;
    private int[] mRIOArray = null;

    /**
     * Holds the latest settingsNamed result: true when the controls match a preset or a stored
     * user setting.
     */
    private boolean mSettingsNamed = true;
    /**
     * Set after Fix or the auto-repair slider applies a repair. While set, the Fix button shows
     * its undo label and the Z key undoes. It is cleared by enableFix, discardRepair and the undo
     * path of processFixButton.
     */
    private boolean mCanUndo;
   
    private int mSensitivityLatent;  // controls saved while a batch runs
    private int mDeCrackleLatent;
    private int mAutoRepairLatent;
    private boolean mDetectPitchLatent;
    private boolean mReverseLatent;
    private int mMethodLatent;
    private int mModeLatent;
   
    /**
     * Live control values. Slider and check box handlers write them, job setup copies them, and
     * writePreferences stores them.
     */
    private int mSensitivity;
    private int mDeCrackle;
    private int mAutoRepair;
    private boolean mDetectPitch;
    private boolean mReverse;
    private int mMethod;
    private int mMode;

    /**
     * Don't-show flags for three alerts. Each is set false when the user picks the dialog's
     * DONT_SHOW option, and setDefaults sets all three back to true when includeExtras is true.
     */
    private boolean mShowUndoAlert;
    private boolean mShowDecrackleAlert;
    private boolean mShowCanScrollAlert;

    private Label mDetectionGroupLabel;
    private Button mAcceptButton;
    private Button mFixButton;
    private JSlider mSensitivityControl;
    private Label mSensitivityLabel;
    private JSlider mDeCrackleControl;
    private Label mDeCrackleLabel;
    private JSlider mAutoRepairControl;
    private Label mAutoRepairLabel;
    private UCheckBox mDetectPitchCkbx;
    private Label mDetectPitchLabel;
    private UCheckBox mReverseCkbx;
    private Label mReverseLabel;
    private RButton[] mMethodRdbtn;
    private Label mSimpleLabel;
    private Label mWaveletLabel;
    private Label mX2Label;
    private Label mX3Label;
    private UCheckBox mModeCkbx;
    private Label mModeLabel;

    public CRController() {
        super(TITLE);
    }

    public static void main(String[] args) {
        new CRController();
    }
    
    public final UserSetting getDefaultLP() {
        return mDefaultLP;
    }
    
    public final UserSetting getDefaultBrass() {
        return mDefaultBrass;
    }
    
    public final UserSetting getDefaultPercussion() {
        return mDefaultPercussion;
    }
    
    public final UserSetting getDefaultMono() {
        return mDefaultMono;
    }
    
    public final UserSetting getDefault78() {
        return mDefault78;
    }
    
    public final Process getProcess() {
        return (Process)mProcess;
    }
    
    public final Menus getMenus() {
        return (Menus)mMenus;
    }
    
    public final int getSensitivity() {
        return mSensitivity;
    }
    
    public final int getDeCrackle() {
        return mDeCrackle;
    }
    
    /**
     -- returns "-1" when the control is set to repair all --
     */
    public final int getAutoRepair() {
        // An auto-repair value of 100 is the slider maximum and means repair everything. It maps
        // to -1, the same value stateChanged passes to processFix at the maximum. For example, a
        // slider at 100 returns -1 and a slider at 40 returns 40.
        int response;
        if (mAutoRepair == 100) {
            response= -1;
        } else {
            response = mAutoRepair;
        }
        return response;
    }
    
    public final boolean getDetectPitch() {
        return mDetectPitch;
    }
    
    public final boolean getReverse() {
        return mReverse;
    }
    
    public final int getMethod() {
        return mMethod;
    }
    
    public final int getMode() {
        return mMode;
    }
    
    public final boolean getShowUndoAlert() {
        return mShowUndoAlert;
    }
    
    public final void setShowUndoAlert(boolean state) {
        mShowUndoAlert = state;
    }
    
    public final boolean getShowDecrackleAlert() {
        return mShowDecrackleAlert;
    }
    
    public final void setShowDecrackleAlert(boolean state) {
        mShowDecrackleAlert = state;
    }
    
    public final String getApplicationName() {
        return "SeldeVia";
    }
    
    protected final String getApplicationVersion() {
        return VERSION;
    }
    
    protected final String getApplicationBuild() {
        return SUB_BUILD;
    }
    
    protected final String getDefaultAppendString() {
        return "cr";
    }
    
    protected final String getWebsiteURL() {
        return "http://www.audio-repair.example/software_info/product.html";
    }
    
    protected final String getUpdateURL() {
        return "http://www.audio-repair.example/downloads/crv.txt";
    }
    
    /**
     * UserSetting arguments follow the order of the batch constructor call: name, sensitivity,
     * decrackle, autorepair, detect pitch, reverse, method, mode.
     */
    protected final void initDefaults() {
        mDefaultLeft = 60;
        mDefaultTop = 30;
        mDefaultWidth = 820;
        mDefaultHeight = 470;
        
        // The LP preset is sensitivity 50, decrackle 0, repair all, pitch and reverse off,
        // wavelet, stereo. The 78 preset differs from the mono preset only in its decrackle of 50.
        mDefaultLP = new UserSetting("", 50, 0, 100, false, false, WAVELET, STEREO);
        mDefaultBrass = new UserSetting("", 50, 0, 100, true, true, WAVELET, STEREO);
        mDefaultPercussion = new UserSetting("", 20, 0, 100, false, true, SIMPLE, STEREO);
        mDefaultMono = new UserSetting("", 50, 0, 100, false, false, WAVELET, MERGE);
        mDefault78 = new UserSetting("", 50, 50, 100, false, false, WAVELET, MERGE);
    }
    
    /**
     * Drops every buffer and requests garbage collection before allocating, so old arrays can be
     * reclaimed before arrays of the current mBufferLength are requested. Returns true only when
     * all ten main arrays exist. On success the extra and IO sets stay null until they are
     * requested again.
     */
    protected final boolean initMainArrays() {
        boolean returnValue = false;
        mLsamples = null;
        mRsamples = null;
        mLoriginal = null;
        mRoriginal = null;
        mBalance = null;
        mFlags = null;
        mLfixed = null;
        mRfixed = null;
        mLflags = null;
        mRflags = null;
        mLhiSamples = null;
        mRhiSamples = null;
        mLhiOriginal = null;
        mRhiOriginal = null;
        mLhiFixed = null;
        mRhiFixed = null;
        mLIOArray = null;
        mRIOArray = null;
        System.gc();
        
        try {
            mLsamples = new int[mBufferLength];
            mRsamples = new int[mBufferLength];
            mLoriginal = new int[mBufferLength];
            mRoriginal = new int[mBufferLength];
            mBalance = new int[mBufferLength];
            mFlags = new byte[mBufferLength];
            // These fixed-size arrays do not depend on the buffer length.
            mLfixed = new int[2052];
            mRfixed = new int[2052];
            mLflags = new int[2052];
            mRflags = new int[2052];
            returnValue = true;
        } catch (Error err) {
            mLsamples = null;
            mRsamples = null;
            mLoriginal = null;
            mRoriginal = null;
            mBalance = null;
            mFlags = null;
            mLfixed = null;
            mRfixed = null;
            mLflags = null;
            mRflags = null;
            mLhiSamples = null;
            mRhiSamples = null;
            mLhiOriginal = null;
            mRhiOriginal = null;
            mLhiFixed = null;
            mRhiFixed = null;
            mLIOArray = null;
            mRIOArray = null;
            System.gc();
        }
        return returnValue;
    }
    
    /**
     * A non-null mLhiSamples is taken to mean all six extras exist, which holds because a failed
     * allocation nulls them together. A repeat call therefore does nothing and returns true. An
     * Error leaves all six null and returns false.
     */
    public final boolean initExtraArrays() {
        if (mLhiSamples != null) {
            return true;
        }
        boolean returnValue = false;
        try {
            mLhiSamples = new int[mBufferLength];
            mRhiSamples = new int[mBufferLength];
            mLhiOriginal = new int[mBufferLength];
            mRhiOriginal = new int[mBufferLength];
            mLhiFixed = new int[2048];
            mRhiFixed = new int[2048];
            returnValue = true;
        } catch (Error err) {
            mLhiSamples = null;
            mRhiSamples = null;
            mLhiOriginal = null;
            mRhiOriginal = null;
            mLhiFixed = null;
            mRhiFixed = null;
            System.gc();
        }
        return returnValue;
    }
    
    /**
     * Allocates both IO arrays on the first call. If allocation fails, initIOArrays shows an alert
     * and this returns null.
     */
    public final int[] getLIOArray() {
        if (mLIOArray == null) {
            initIOArrays();
        }
        return mLIOArray;
    }
    
    public final int[] getRIOArray() {
        return mRIOArray;
    }
    
    /**
     * Both arrays are twice mBufferLength. An Error nulls both, requests garbage collection and
     * shows an alert.
     */
    private final void initIOArrays() {
        try {
            mLIOArray = new int[mBufferLength * 2];
            mRIOArray = new int[mBufferLength * 2];
        } catch (Error err) {
            mLIOArray = null;
            mRIOArray = null;
            System.gc();
            new Alert(this, Strings.getString(196), false);
        }
    }
    
    /**
     * Preset display names are compared before user settings, so a user setting saved under a
     * preset's name is never returned here. A null or unknown name returns null, and so does a
     * separator item from the menu.
     */
    public final IUserSetting getSettingByName(String settingName) {
        if (CRStrings.getString(30).equals(settingName)) return mDefaultLP;
        if (CRStrings.getString(31).equals(settingName)) return mDefaultBrass;
        if (CRStrings.getString(32).equals(settingName)) return mDefaultPercussion;
        if (CRStrings.getString(33).equals(settingName)) return mDefaultMono;
        if (CRStrings.getString(34).equals(settingName)) return mDefault78;
        UserSetting u;
        for (int i=0; i < getUserSettingsCount(); i++) {
            u = (UserSetting)getUserSettingsAt(i);
            if (u.getName().equals(settingName)) {
                return u;
            }
        }
        return null;
    }
    
    /**
     * Looks and feel are set first, then the common preferences, which return the stored build
     * number. Obsolete keys are deleted next. Each control value then falls back to the LP preset
     * when it is missing, and the sliders are bounded to 0..100 by limitValue.
     */
    protected final void readPreferences() {
        mPrefs = Preferences.userNodeForPackage(CRController.class);
        if (isWindows()) {
            try {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } catch (Exception ex) {
                // if windows look and feel could not be set remain on platform default
            }
        }
        // The returned build is the one stored by a previous writePreferences. It is later handed
        // to each UserSetting.readSetting.
        int build = readCommonPreferences(35, CRController.BUILD, "seldevia.CRController");

        // remove obsolete preferences
        mPrefs.remove("appendcr");
        mPrefs.remove("lastdecrackle");
        mPrefs.remove("dethump");
        mPrefs.remove("32bitalert");
        mPrefs.remove("abandonhiddenalert");
        mPrefs.remove("regprintcount");

        mSensitivity = limitValue(mPrefs.getInt("sensitivity", mDefaultLP.getSensitivity()), 0, 100);
        mAutoRepair = limitValue(mPrefs.getInt("autorepair", mDefaultLP.getAutoRepair()), 0, 100);
        mDeCrackle = limitValue(mPrefs.getInt("decrackle", mDefaultLP.getDeCrackle()), 0, 100);
        mDetectPitch = mPrefs.getBoolean("detectpitch", mDefaultLP.getDetectPitch());
        mReverse = mPrefs.getBoolean("reverse", mDefaultLP.getReverse());
        mMethod = limitValue(mPrefs.getInt("method", mDefaultLP.getMethod()), SIMPLE, WAVELET_X3);
        mMode = limitValue(mPrefs.getInt("mode", mDefaultLP.getMode()), STEREO, MERGE);
        mSettings = mPrefs.get("settings", mDefaultLP.getName());
        mShowUndoAlert = mPrefs.getBoolean("undoalert", true);
        mShowDecrackleAlert = mPrefs.getBoolean("decracklealert", true);
        mShowCanScrollAlert = mPrefs.getBoolean("canscrollalert", true);
        // Each child preferences node becomes a UserSetting named after the node. childrenNames or
        // a node read can throw; the catch keeps the settings already added and skips the rest.
        try {
            String[] namearr = mPrefs.childrenNames();
            if (namearr.length > 0) {
                Preferences node;
                UserSetting us;
                for (int i=0; i < namearr.length; i++) {
                    node = mPrefs.node(namearr[i]);
                    us = new UserSetting(namearr[i]);
                    us.readSetting(node, build);
                    mUserSettings.addElement(us);
                }
            }
        } catch (Exception ex) {
            // no user sets stored
        }
        // CRStrings takes the language held in mLanguage once the common preferences have been
        // read.
        CRStrings.setLanguage(mLanguage);
    }
    
    /**
     * Writes the same keys that readPreferences reads. Each user setting gets a child node under
     * the absolute path of mPrefs, named after the setting, which readPreferences later lists
     * through childrenNames. Any exception silently abandons the remaining user settings. The
     * common preferences are written last, together with BUILD.
     */
    protected final void writePreferences() {
        mPrefs.putInt("sensitivity", mSensitivity);
        mPrefs.putInt("autorepair", mAutoRepair);
        mPrefs.putInt("decrackle", mDeCrackle);
        mPrefs.putBoolean("detectpitch", mDetectPitch);
        mPrefs.putBoolean("reverse", mReverse);
        mPrefs.putInt("method", mMethod);
        mPrefs.putInt("mode", mMode);
        mPrefs.put("settings", mSettings);
        mPrefs.putBoolean("undoalert", mShowUndoAlert);
        mPrefs.putBoolean("decracklealert", mShowDecrackleAlert);
        mPrefs.putBoolean("canscrollalert", mShowCanScrollAlert);
        if (mUserSettings.size() > 0) {
            try {
                Preferences node = null;
                UserSetting us;
                String name = mPrefs.absolutePath() + "/";
                for (int i=0; i < mUserSettings.size(); i++) {
                    us = (UserSetting)mUserSettings.elementAt(i);
                    node = mPrefs.node(name + us.getName());
                    us.writeSetting(node);
                }
                node = null;
            } catch (Exception ex) {
                // user sets could not be stored
            }
        }
        writeCommonPreferences(BUILD, true);
    }
    
    /**
     * Item order matters to other methods. The five presets take positions 0-4 to match
     * STEREO_LP..SHELLAC, and user settings follow a separator. With manageButton, the tail is
     * separator, import, export, separator, manage, which processSettingsMenu finds by counting
     * back from getItemCount.
     */
    protected final void populateSettingsMenu(Choice choiceMenu, boolean manageButton) {
        choiceMenu.removeAll();
        choiceMenu.addItem(CRStrings.getString(30));
        choiceMenu.addItem(CRStrings.getString(31));
        choiceMenu.addItem(CRStrings.getString(32));
        choiceMenu.addItem(CRStrings.getString(33));
        choiceMenu.addItem(CRStrings.getString(34));
        if (getUserSettingsCount() > 0) {
            choiceMenu.addItem("---");
            for (int i=0; i < getUserSettingsCount(); i++) {
                choiceMenu.addItem(((UserSetting)getUserSettingsAt(i)).getName());
            }
        }
        if (manageButton) {
            choiceMenu.addItem("---");
            choiceMenu.addItem(Strings.getString(198));
            choiceMenu.addItem(Strings.getString(199));
            choiceMenu.addItem("---");
            choiceMenu.addItem(Strings.getString(52));
            ((Menus)mMenus).populateSettingsMenu(choiceMenu, getUserSettingsCount());
        }
    }
    
    /**
     * Logs only when logging is on. The ratio is samples per repair rounded half up, so 441000
     * samples with 20 repairs log "(1/22050)". MONO_IO logs one ratio; other modes log left and
     * right from repairs and repairs2. Elapsed seconds round to the nearest second by adding 500
     * ms before dividing.
     */
    protected final void finishProcessing(int samples, int repairs, int repairs2) {
        if (mLog != null) {
            if (mAbortProcess) {
                mLog.println("aborted: " + mCurrentJob.getIOStream().getFileName());
            } else {
                String s;
                s = "finished: " + mCurrentJob.getIOStream().getFileName() + " time " + currentTime() + " elapsed time " + ((new Date().getTime() - mStartTime + 500) / 1000) + " sec" + " samples: " + samples + " repairs: " + repairs;
                if (mMode != MONO_IO) {
                    s = s + "L (1/" + (int)( ( (1.0 * samples) / repairs) + 0.5) + "), " + repairs2 + "R (1/" + (int) ( ( (1.0 * samples) / repairs2) + 0.5) + ")";
                } else {
                    s = s + " (1/" + (int)( ( (1.0 * samples) / repairs) + 0.5) + ")";
                }
                mLog.println(s);
            }
        }
        super.finishProcessing(samples, repairs, repairs2);
    }
    
    /**
     * Builds a setting from the live control values and makes it the current name. No existing
     * entry is checked, so reusing a name adds a second entry, and getSettingByName returns the
     * first one.
     */
    protected final void saveUserSetting(String name) {
        UserSetting us = new UserSetting(name);
        us.updateSetting(mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
        mUserSettings.addElement(us);
        mSettings = name;
    }
    
    /**
     * Overwrites the given setting with the live control values and makes its name current.
     */
    protected final void updateUserSetting(IUserSetting iuserSetting) {
        UserSetting setting = (UserSetting)iuserSetting;
        setting.updateSetting(mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
        mSettings = setting.getName();
    }
    
    /**
     * One button runs the whole job life cycle, and the branch taken depends on mStatus.
     */
    protected final void processActionButton() {
        if (mStatus == NO_FILE) {
            mStatus = OPENING_FILE;
            mDisplay.repaint();
            if (mLog != null) mLog.println("----");
            IOStream ioStream = new IOStream(this);
            boolean success = false;
            // Without a dropped file, the stream picks the files itself. A dropped file is opened
            // with the batch flag off, and the output path alert can follow.
            if (mDragAndDropFile == null) {
                success = ioStream.openSoundFiles(mSameFolder);
            } else {
                success = ioStream.openSoundFiles(mDragAndDropFile, mSameFolder, false);  // false=not batch
                if (success) {
                    if (mShowFilePathAlert) {
                        String message = Strings.getString(153) + shortenString(ioStream.getOutputPath());
                        Alert alert = new Alert(this, message, true);
                        if ( (alert.getDialogResponse() & Alert.DONT_SHOW) != 0) {
                            mShowFilePathAlert = false;
                        }
                    }
                }
            }
            if (success) {
                // A mono file forces MONO_IO. The earlier mode is kept in mModeLatent so that a
                // later restoreSettings call can put it back.
                if (!ioStream.getStereoFile()) {
                    // mono input forces mono mode
                    mModeLatent = mMode;
                    setModeCheckBox(MONO_IO);
                }
                mCurrentJob = new Job(ioStream);
                // The job starts with a snapshot of the current controls. Later control changes
                // write into it through the setters on mCurrentJob.
                UserSetting userSetting = new UserSetting("");
                userSetting.updateSetting(mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
                mCurrentJob.addIUserSetting(userSetting);
                addToJobList(mCurrentJob);
                setStartMode();
                mBatchMode = false;
                setWindowTitle(ioStream);
                mDisplay.resetDisplay();
            } else {
                ioStream = null;
                mStatus = NO_FILE;
            }
            // The dropped file is cleared whether or not opening succeeded, so the next press goes
            // back to the plain open path.
            mDragAndDropFile = null;
            toFront();
            mDisplay.requestFocus();
        } else if (mStatus == READY) {
            mStatus = STARTING_PROCESS;
            // get settings for current job
            mCurrentJob = getJobAt(0);
            UserSetting setting = (UserSetting)mCurrentJob.getIUserSetting();
            setMethodButtons(setting.getMethod());
            mSensitivityControl.setValue(setting.getSensitivity());
            mDeCrackleControl.setValue(setting.getDeCrackle());
            mDetectPitch = setting.getDetectPitch();
            mDetectPitchCkbx.setSelected(mDetectPitch);
            mReverse = setting.getReverse();
            mReverseCkbx.setSelected(mReverse); 
            setModeCheckBox(setting.getMode());
            // Re-matching after loading keeps the settings Choice consistent with the job's
            // values.
            mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
            if (mLog != null) {
                if (mLog != null) mLog.println("----");
                String detectAudioType = "pitch OFF";
                if (setting.getDetectPitch()) {
                    detectAudioType = "pitch ON";
                }
                String playFile = "Forward";
                if (setting.getReverse()) {
                    playFile = "Reverse";
                }
                String methodUsed = "Simple";
                if (setting.getMethod() == WAVELET) {
                    methodUsed = "Wavelet";
                } else if (setting.getMethod() > WAVELET) {
                    // For example, WAVELET_X2 (2) logs as "Wavelet @ level 1".
                    methodUsed = "Wavelet @ level " + (setting.getMethod()-1);
                }
                String modeSelected = "Stereo";
                if (setting.getMode() == MONO_IO) {
                    modeSelected = "Mono file";
                } else if (setting.getMode() == MERGE) {
                    modeSelected = "Merge";
                }
                // mStartTime is set only when logging. finishProcessing reads it only when logging
                // too.
                mStartTime = new Date().getTime();
                mLog.println("start processing: " + mCurrentJob.getIOStream().getFileName()
                + " time " + currentTime() + " settings " + mSettings
                + " declick " + setting.getSensitivity() + " decrackle " + setting.getDeCrackle()
                + " " + detectAudioType + " " + playFile + " " + methodUsed + " " + modeSelected);
            }
            setWindowTitle(mCurrentJob.getIOStream());
            enableControls(false);
            ((Menus)mMenus).setStartLabel(false);
            mMenus.enableStartMenu(false);
            mDisplay.resetDisplay();
            mAbortButton.setEnabled(true);
            // Process receives every buffer, including the extra set, which is null unless
            // initExtraArrays has succeeded.
            mProcess = new Process(this, mCurrentJob.getIOStream(), mDisplay, mSoundBar, mLsamples, mRsamples, mLoriginal, mRoriginal,
            mBalance, mFlags, mLfixed, mRfixed, mLflags, mRflags, mLhiSamples, mRhiSamples, mLhiOriginal, mRhiOriginal,
            mLhiFixed, mRhiFixed);
            mProcess.start();
        } else if (mStatus == WORKING) {
            // pause processing
            mPauseProcess = true;
            setFocus();
        } else if (mStatus == WAITING_RESPONSE || mStatus == PLAY) {
            if (mPlayButton.isEnabled() && mStatus == PLAY) {
                processPlayButton();
            }
            mMenus.enableStartMenu(false);
            enableFix(false);
            mAcceptButton.setEnabled(false);
            mPauseProcess = false;
            getMenus().disableEditMenu();
            mPlayButton.setEnabled(false);
            mAutoScaleCkbx.setSelected(true);
            if (mProcess != null) {
                mProcess.unLock();
            }
        }
    }
    
    /**
     * The import, export and manage entries sit at fixed offsets from the end of the Choice.
     * Export only applies when user settings exist. Each dialog pauses processing through
     * pauseForDialog and resumes it by calling processActionButton. Any other item is looked up by
     * name, and separators or the user-defined item find nothing and leave the controls alone.
     */
    protected final void processSettingsMenu() {
        UserSetting match = null;
        int itemsUsed = mSettingsMenu.getItemCount();
        int chosenItem = mSettingsMenu.getSelectedIndex();
        boolean paused;
        if (chosenItem == itemsUsed - 4) {  // import
            toFront();
            paused = pauseForDialog();
            importSettings();
            if (paused) {
                processActionButton();  // resume process
            }
        } else if (chosenItem == itemsUsed - 3 && getUserSettingsCount() > 0) {  // export
            toFront();
            paused = pauseForDialog();
            exportSettings(BUILD);
            if (paused) {
                processActionButton();  // resume process
            }
        } else if (chosenItem == itemsUsed - 1) {  // Manage settings
            toFront();
            paused = pauseForDialog();
            // After the dialog the menu is rebuilt. The previous name is reselected if it still
            // exists; otherwise the Choice's current selection becomes mSettings.
            new SettingsDialog(this, mSettings, 5);
            mPauseForDialog = false;
            populateSettingsMenu(mSettingsMenu, true);
            for (int i=0; i < mSettingsMenu.getItemCount(); i++) {
                if (mSettings.equals(mSettingsMenu.getItem(i))) {
                    mSettingsMenu.select(mSettings);
                    break;
                }
            }
            mSettings = mSettingsMenu.getSelectedItem();
            if (paused) {
                processActionButton();  // resume process
            }
        } else {
            match = (UserSetting)getSettingByName(mSettingsMenu.getSelectedItem());
        }
        if (match != null) {
            mSettings = match.getName();
            // Setting the auto-repair slider while a repair waits runs processFix through
            // stateChanged.
            setMethodButtons(match.getMethod());
            mSensitivityControl.setValue(match.getSensitivity());
            mAutoRepairControl.setValue(match.getAutoRepair());
            // The order decides whether stateChanged shows the decrackle alert. With pitch already
            // on, pitch is updated first, so the alert checks the new pitch state. With pitch off,
            // decrackle is set while mDetectPitch is still false, so no alert appears.
            if (mDetectPitch) {
                mDetectPitch = match.getDetectPitch();
                mDetectPitchCkbx.setSelected(mDetectPitch);
                mDeCrackleControl.setValue(match.getDeCrackle());
            } else {
                mDeCrackleControl.setValue(match.getDeCrackle());
                mDetectPitch = match.getDetectPitch();
                mDetectPitchCkbx.setSelected(mDetectPitch);
            }
            mReverse = match.getReverse();
            mReverseCkbx.setSelected(mReverse);
            // The mode is left alone while its box is disabled, as for a mono file or during
            // processing.
            if (mModeCkbx.isEnabled()) {
                setModeCheckBox(match.getMode());
            }
        }
        mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
    }
    
    /**
     * Saves every live value into the latent fields, then pushes the auto-repair slider to 100 so
     * batch jobs repair everything. The slider's change event updates mAutoRepair first, so the
     * returned setting carries 100.
     */
    protected final IUserSetting prepareBatchSetup() {
        mIJobHeader = new JobHeader();
        mSensitivityLatent = mSensitivity;
        mDeCrackleLatent = mDeCrackle;
        mDetectPitchLatent = mDetectPitch;
        mReverseLatent = mReverse;
        mMethodLatent = mMethod;
        mModeLatent = mMode;
        mAutoRepairLatent = mAutoRepair;
        //  batch mode repairs everything
        mAutoRepairControl.setValue(100);
        return new UserSetting("", mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
    }
    
    /**
     * Sliders go through setValue so their listeners refresh the fields and labels. The
     * auto-repair slider is restored last, undoing the 100 set by prepareBatchSetup.
     */
    protected final void restoreSettings() {
        mSensitivityControl.setValue(mSensitivityLatent); // change listener updates the label
        setMethodButtons(mMethodLatent);
        mDeCrackleControl.setValue(mDeCrackleLatent);
        mDetectPitch = mDetectPitchLatent;
        mDetectPitchCkbx.setSelected(mDetectPitchLatent);
        mReverse = mReverseLatent;
        mReverseCkbx.setSelected(mReverseLatent);
        setModeCheckBox(mModeLatent);
        mAutoRepairControl.setValue(mAutoRepairLatent);
    }
    
    /**
     * These factories let the base Controller create this application's own stream, panel, job
     * panel, setting and shortcut types.
     */
    protected final IOStreamBase getNewIOStream() {
        return new IOStream(this);
    }
    
    protected final ContentPanelBase getNewContentPanel() {
        return new ContentPanel(this);
    }
    
    protected final JobPanelBase getNewJobPanel(BatchDialog dialog, Job job) {
        return new JobPanel(this, dialog, job);
    }
    
    protected final IUserSetting getNewUserSetting(String name) {
        return new UserSetting(name);
    }
    
    protected final IShortcuts getNewShortcuts(int batchSample, int threadSample) {
        return new Shortcuts(this, batchSample, threadSample);
    }
    
    /**
     * Controls take their starting values from the fields readPreferences filled. This controller
     * is registered as listener on each control, so user changes arrive in actionPerformed,
     * stateChanged, checkBoxChanged and radioButtonClicked.
     */
    protected final void createInterface() {
        mMenus = new Menus(this, getSoundSetting(), mLoop);
        setMenuBar(((Menus)mMenus).getMenuBar());
        ContentPanel panel = (ContentPanel)mContentPanel;
        mDisplay = new Display(this);
        mDisplay.addKeyListener(this);
        panel.addDisplay(mDisplay);
        mSoundBar = new SoundBar(this, (Display)mDisplay);
        mSoundBar.addKeyListener(this);
        panel.addSoundBar((SoundBar)mSoundBar);
        ((Display)mDisplay).setSoundBar((SoundBar)mSoundBar);
        mDetectionGroupLabel = new Label(CRStrings.getString(3));
        panel.addDetectionGroupLabel(mDetectionGroupLabel);
        mAcceptButton = new Button(CRStrings.getString(2));
        mAcceptButton.setEnabled(false);
        mAcceptButton.setFocusable(false);
        mAcceptButton.addActionListener(this);
        mAcceptButton.addKeyListener(this);
        panel.addAcceptButton(mAcceptButton);
        mFixButton = new Button(CRStrings.getString(0));
        mFixButton.setEnabled(false);
        mFixButton.setFocusable(false);
        mFixButton.addActionListener(this);
        mFixButton.addKeyListener(this);
        panel.addFixButton(mFixButton);
        getMenus().disableEditMenu();
        createSettingsMenu();
        mSensitivityControl = new JSlider(JSlider.HORIZONTAL, 0, 100, mSensitivity);
        mSensitivityControl.setBackground(fillColor);
        mSensitivityControl.setFocusable(true);
        mSensitivityControl.addChangeListener(this);
        mSensitivityControl.addKeyListener(this);
        panel.addSensitivityControl(mSensitivityControl);
        mSensitivityLabel = new Label();
        // Each label setter reads its slider's maximum, so it runs only after that slider exists.
        setSensitivityLabel();
        panel.addSensitivityLabel(mSensitivityLabel);
        mDeCrackleControl = new JSlider(JSlider.HORIZONTAL, 0, 100, mDeCrackle);
        mDeCrackleControl.setBackground(fillColor);
        mDeCrackleControl.setFocusable(true);
        mDeCrackleControl.addChangeListener(this);
        mDeCrackleControl.addKeyListener(this);
        panel.addDeCrackleControl(mDeCrackleControl);
        mDeCrackleLabel = new Label();
        setDeCrackleLabel();
        panel.addDeCrackleLabel(mDeCrackleLabel);
        mAutoRepairControl = new JSlider(JSlider.HORIZONTAL, 0, 100, mAutoRepair);
        mAutoRepairControl.setBackground(fillColor);
        mAutoRepairControl.setFocusable(true);
        mAutoRepairControl.addChangeListener(this);
        mAutoRepairControl.addKeyListener(this);
        panel.addAutoRepairControl(mAutoRepairControl);
        mAutoRepairLabel = new Label();
        setAutoRepairLabel();
        panel.addAutoRepairLabel(mAutoRepairLabel);
        mDetectPitchCkbx = new UCheckBox(this, mDetectPitch, true);
        mDetectPitchCkbx.addKeyListener(this);
        panel.addDetectPitchCkbx(mDetectPitchCkbx);
        mDetectPitchLabel = new Label(CRStrings.getString(18));
        panel.addDetectPitchLabel(mDetectPitchLabel);
        mReverseCkbx = new UCheckBox(this, mReverse, true);
        mReverseCkbx.addKeyListener(this);
        panel.addReverseCkbx(mReverseCkbx);
        mReverseLabel = new Label(CRStrings.getString(19));
        panel.addReverseLabel(mReverseLabel);
        // Button i stands for method value i, and the one equal to mMethod starts selected.
        mMethodRdbtn = new RButton[4];  // 4 options
        for (int i=0; i < 4; i++) {
            mMethodRdbtn[i] = new RButton(this, (i == mMethod), true);
            mMethodRdbtn[i].addKeyListener(this);
            panel.addMethodRdbtn(mMethodRdbtn[i], i);
        }
        mSimpleLabel = new Label(CRStrings.getString(16));
        panel.addSimpleLabel(mSimpleLabel);
        mWaveletLabel = new Label(CRStrings.getString(17));
        panel.addWaveletLabel(mWaveletLabel);
        mX2Label = new Label("..x2");
        panel.addX2Label(mX2Label);
        mX3Label = new Label("..x3");
        panel.addX3Label(mX3Label);
        // setMethodButtons also runs settingsNamed, which needs mSettingsMenu from
        // createSettingsMenu above.
        setMethodButtons(mMethod);
        // The merge box starts checked only for MERGE.
        mModeCkbx = new UCheckBox(this, mMode == MERGE, true);
        mModeCkbx.addKeyListener(this);
        panel.addModeCkbx(mModeCkbx);
        mModeLabel = new Label(Strings.getString(29));
        panel.addModeLabel(mModeLabel);
        if (mSetInitialDefaults) {
            setDefaults(false, true, false);  // false = keep alert states
        }
        super.createInterface();
    }
    
    /*
    assign controller language and set string values
    */
    protected final void setLanguage(String language) {
        mLanguage = language;
        Strings.setLanguage(language);
        CRStrings.setLanguage(language);
        getMenus().setLanguage(getSoundSetting(), (mStatus < WORKING), mLoop);
        mDetectionGroupLabel.setText(CRStrings.getString(3));
        mAcceptButton.setLabel(CRStrings.getString(2));
        if (mCanUndo) {
            mFixButton.setLabel(CRStrings.getString(1));
        } else {
            mFixButton.setLabel(CRStrings.getString(0));
        }
        mDetectPitchLabel.setText(CRStrings.getString(18));
        mReverseLabel.setText(CRStrings.getString(19));
        mSimpleLabel.setText(CRStrings.getString(16));
        mWaveletLabel.setText(CRStrings.getString(17));
        mModeLabel.setText(Strings.getString(29));
        setSensitivityLabel();
        setAutoRepairLabel();
        setDeCrackleLabel();
        super.setLanguage(language);
    }
    
    /*
    default controls settings for start of processing
    */
    protected final void setStartMode() {
        super.setStartMode();
        enableFix(false); // accept button also
        getMenus().disableEditMenu();
        mAcceptButton.setEnabled(false);
    }
    
    /**
     * Local buttons are handled first, and the base still receives every action event.
     */
    public final void actionPerformed(ActionEvent event) {
        if (event.getSource() == mAcceptButton) {
            processAcceptButton();
        } else if (event.getSource() == mFixButton) {
            processFixButton();
        }
        super.actionPerformed(event);
    }
    
    /**
     * Only an Alt release is forwarded, to Display; other releases are ignored here.
     */
    public final void keyReleased(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ALT) {
            ((Display)mDisplay).processKeyReleased(event);
        }
    }
    
    /**
     * F applies only when no undo is pending, and Z only when one is. Both call processFixButton,
     * which itself chooses between fix and undo.
     */
    public final void keyPressed(KeyEvent event) {
        super.keyPressed(event);
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.VK_ALT) {
            mDisplay.processKeyPressed(event);
        } else if (keyCode == KeyEvent.VK_A && mAcceptButton.isEnabled()) {
            processAcceptButton();
        } else if (keyCode == KeyEvent.VK_F && mFixButton.isEnabled() && !mCanUndo) {
            processFixButton();
        } else if (keyCode == KeyEvent.VK_Z && mFixButton.isEnabled() && mCanUndo) {
            processFixButton();
        }
    }
    
    /**
     * Returns without notifying the base while mResetButtons is set, so programmatic selection
     * inside setMethodButtons does not re-enter.
     */
    public final void radioButtonClicked(RButton rButton) {
        if (mResetButtons) return;
        for (int i=(mMethodRdbtn.length-1); i >= 0; i--) {  // 4 options
            if (rButton == mMethodRdbtn[i]) {
                setMethodButtons(i);
            }
        }
        super.radioButtonClicked(rButton);
    }
    
    /**
     * Each box writes its field, re-matches the settings Choice and updates the current job. The
     * mode box is ignored while mResetButtons is set; otherwise a notifying setSelected inside
     * setModeCheckBox could turn MONO_IO into STEREO.
     */
    public final void checkBoxChanged(UCheckBox ckbx) {
        if (ckbx == mDetectPitchCkbx) {
            mDetectPitch = mDetectPitchCkbx.isSelected();
            // The alert covers pitch detection combined with a nonzero decrackle, and it is
            // skipped in batch mode.
            if (mDetectPitch  &&  mDeCrackle > 0  &&  !mBatchMode) {
                if (mShowDecrackleAlert) {
                    Alert alert = new Alert(this, CRStrings.getString(29), true);
                    if ((alert.getDialogResponse() & Alert.DONT_SHOW) != 0) {
                        mShowDecrackleAlert = false;
                    }
                }
            }
            mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
            if (mCurrentJob != null) ((UserSetting)mCurrentJob.getIUserSetting()).setDetectPitch(mDetectPitch);
        }
        if (ckbx == mReverseCkbx) {
            mReverse = mReverseCkbx.isSelected();
            mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
            if (mCurrentJob != null) ((UserSetting)mCurrentJob.getIUserSetting()).setReverse(mReverse);
        }
        if (ckbx == mModeCkbx && !mResetButtons) {
            if (mModeCkbx.isSelected()) {
                mMode = MERGE;
            } else {
                mMode = STEREO;
            }
            mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
            if (mCurrentJob != null) ((UserSetting)mCurrentJob.getIUserSetting()).setMode(mMode);
        }
        super.checkBoxChanged(ckbx);
    }
    
    /**
     * Labels update on every value during a drag. Matching, job updates and repairs wait until
     * getValueIsAdjusting is false, so they run once when the drag ends.
     */
    public final void stateChanged(ChangeEvent e) {
        if (e.getSource() == mSensitivityControl) {
            int old = mSensitivity;
            mSensitivity = mSensitivityControl.getValue();
            if (old != mSensitivity) setSensitivityLabel();
            if (!mSensitivityControl.getValueIsAdjusting()) {
                mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
                if (mCurrentJob != null) ((UserSetting)mCurrentJob.getIUserSetting()).setSensitivity(mSensitivity);
            }
        }
        if (e.getSource() == mDeCrackleControl) {
            int old = mDeCrackle;
            mDeCrackle = mDeCrackleControl.getValue();
            if (old != mDeCrackle) setDeCrackleLabel();
            if (!mDeCrackleControl.getValueIsAdjusting()) {
                if (mDetectPitch  &&  mDeCrackle > 0  &&  !mBatchMode) {
                    if (mShowDecrackleAlert) {
                        Alert alert = new Alert(this, CRStrings.getString(29), true);
                        if ( (alert.getDialogResponse() & Alert.DONT_SHOW) != 0) {
                            mShowDecrackleAlert = false;
                        }
                    }
                }
                mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
                if (mCurrentJob != null) ((UserSetting)mCurrentJob.getIUserSetting()).setDeCrackle(mDeCrackle);
            }
        }
        if (e.getSource() == mAutoRepairControl) {
            int old = mAutoRepair;
            mAutoRepair = mAutoRepairControl.getValue();
            if (old != mAutoRepair) setAutoRepairLabel();
            // While a repair waits, the auto-repair slider applies repairs immediately. For
            // example, releasing it at 100 calls processFix(-1), and releasing it at 30 calls
            // processFix(30). A successful fix makes undo available and disables the fix menu.
            if (mStatus == WAITING_RESPONSE && !mAutoRepairControl.getValueIsAdjusting()) {
                int repairValue = mAutoRepair;
                if (repairValue == mAutoRepairControl.getMaximum()) {
                    repairValue = -1;
                }
                if (((Display)mDisplay).processFix(repairValue)) {
                    mCanUndo = true;
                    mFixButton.setLabel(CRStrings.getString(1));
                    getMenus().enableFixMenu(false);
                }
            }
            if (!mAutoRepairControl.getValueIsAdjusting()) {
                mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
                if (mCurrentJob != null) ((UserSetting)mCurrentJob.getIUserSetting()).setAutoRepair(mAutoRepair);
            }
        }
        super.stateChanged(e);
    }
    
    /**
     * The sliders and the pitch box are not touched here. A job in MONO_IO mode keeps the mode box
     * disabled even when controls are enabled.
     */
    protected void enableControls(boolean state) {
        mSettingsMenu.setEnabled(state);
        ((Menus)mMenus).enableSettingsMenu(state);
        mReverseCkbx.setEnabled(state);
        for (int i=0; i < 4; i++) {
            mMethodRdbtn[i].setEnabled(state);
        }
        mModeCkbx.setEnabled(state);
        if (state) {
            mReverseLabel.setForeground(Color.black);
            mSimpleLabel.setForeground(Color.black);
            mWaveletLabel.setForeground(Color.black);
            mX2Label.setForeground(Color.black);
            mX3Label.setForeground(Color.black);
            mModeLabel.setForeground(Color.black);
        } else {
            mReverseLabel.setForeground(Color.gray);
            mSimpleLabel.setForeground(Color.gray);
            mWaveletLabel.setForeground(Color.gray);
            mX2Label.setForeground(Color.gray);
            mX3Label.setForeground(Color.gray);
            mModeLabel.setForeground(Color.gray);
        }
        if (mCurrentJob != null  &&  ((UserSetting)mCurrentJob.getIUserSetting()).getMode() == MONO_IO) {
            mModeCkbx.setEnabled(false);
            mModeLabel.setForeground(Color.gray);
        }
    }
    
    /**
     * Alert flags are reset only when includeExtras is true, before the base applies its own
     * defaults.
     */
    protected final void setDefaults(boolean includeExtras, boolean exclude9thAlert, boolean excludeAA) {
        if (includeExtras) {
            mShowUndoAlert = true;
            mShowDecrackleAlert = true;
            mShowCanScrollAlert = true;
        }
        super.setDefaults(includeExtras, exclude9thAlert, excludeAA);
    }
    
    /*
      ask before scrolling away from a pending repair
      @return true if ok to proceed with scroll action
      */
    protected final boolean okToScroll() {
        boolean returnValue = true;
        if (mShowCanScrollAlert) {
            if (mStatus == WAITING_RESPONSE && getProcess().repairPending()) {
                Alert alert = new Alert(this, CRStrings.getString(35), Strings.getString(121), Strings.getString(122), true);
                if ((alert.getDialogResponse() & Alert.DONT_SHOW) != 0) {
                    mShowCanScrollAlert = false;
                }
                if ((alert.getDialogResponse() & Alert.RIGHT) != 0) {
                    returnValue = false;
                }
            }  
        }
        return returnValue;
    }
    
    /**
     * WORKING relabels the action button only on the first change. Any other state is ignored once
     * an abort is requested, and otherwise sets WAITING_RESPONSE. Button and menu updates wait
     * while mPauseForDialog is set.
     */
    protected final void setProcessState(int state, int repairValue) {
        if (state == WORKING) {
            if (mStatus != WORKING) {
                mStatus = WORKING;
                mActionButton.setLabel(Strings.getString(5));
            }
        } else {
            if (mAbortProcess) {
                return;
            }
            mStatus = WAITING_RESPONSE;
            ((Display)mDisplay).setManualRepair(state);
            mSoundBar.refresh(true, true);
            if (!mPauseForDialog) {
                if (state == MANUAL_REPAIR) {
                    mAcceptButton.setEnabled(true);
                    mFixButton.setEnabled(true);
                    getMenus().enableFixMenu(true);
                }
                mActionButton.setLabel(Strings.getString(6));
                mMenus.enableStartMenu(true);
                setFocus();
            }
        }
    }
    
    /**
     * The first match wins, in this order: the five presets, then user settings in list order.
     * Presets are selected by index and user settings by name. Both the Choice and mSettings
     * change as a side effect. For example, 20, 0, 100, false, true, SIMPLE, STEREO matches the
     * percussion preset and selects position 2.
     */
    public final boolean settingsNamed(Choice setChoice, int sensitivity, int decrackle, int autorepair, boolean detectPitch, boolean reverse, int method, int mode) {
        if (mDefaultLP.sameAs(sensitivity, decrackle, autorepair, detectPitch, reverse, method, mode)) {
            setChoice.select(STEREO_LP);
            mSettings = setChoice.getSelectedItem();
            return true;
        } else if (mDefaultBrass.sameAs(sensitivity, decrackle, autorepair, detectPitch, reverse, method, mode)) {
            setChoice.select(STEREO_BRASS);
            mSettings = setChoice.getSelectedItem();
            return true;
        } else if (mDefaultPercussion.sameAs(sensitivity, decrackle, autorepair, detectPitch, reverse, method, mode)) {
            setChoice.select(STEREO_PERCUSSION);
            mSettings = setChoice.getSelectedItem();
            return true;
        } else if (mDefaultMono.sameAs(sensitivity, decrackle, autorepair, detectPitch, reverse, method, mode)) {
            setChoice.select(MONO_LP);
            mSettings = setChoice.getSelectedItem();
            return true;
        } else if (mDefault78.sameAs(sensitivity, decrackle, autorepair, detectPitch, reverse, method, mode)) {
            setChoice.select(SHELLAC);
            mSettings = setChoice.getSelectedItem();
            return true;
        } else if (mUserSettings.size() > 0) {
            UserSetting us;
            for (int i=0; i < mUserSettings.size(); i++){
                us = (UserSetting)mUserSettings.elementAt(i);
                if (us.sameAs(sensitivity, decrackle, autorepair, detectPitch, reverse, method, mode)) {
                    setChoice.select(us.getName());
                    mSettings = us.getName();
                    return true;
                }
            }
        }
        setChoice.select(USER_DEFINED);
        mSettings = setChoice.getSelectedItem();
        return false;
    }
    
    /**
     * Applies all pending repairs (-1), then calls processActionButton, which in WAITING_RESPONSE
     * resumes the Process.
     */
    public final void processAcceptButton() {
        if (mStatus == WAITING_RESPONSE  &&  getProcess().repairPending()) {
            ((Display)mDisplay).processFix(-1);
        }
        processActionButton();
    }
    
    /**
     * Works as a toggle. It applies all pending repairs when one is pending, and otherwise undoes
     * the last fix if undo is possible. A successful fix switches the label to undo and disables
     * the fix menu; undo reverses both.
     */
    public final void processFixButton() {
        if (mStatus == WAITING_RESPONSE || mStatus == PLAY) {
            if (getProcess().repairPending()) {
                if (((Display)mDisplay).processFix(-1)) {
                    mCanUndo = true;
                    mFixButton.setLabel(CRStrings.getString(1));
                    getMenus().enableFixMenu(false);
                }
            } else if (mCanUndo) {
                ((Display)mDisplay).processUndo();
                mCanUndo = false;
                mFixButton.setLabel(CRStrings.getString(0));
                getMenus().enableFixMenu(true);
            }
        }
    }
    
    /**
     * Whatever the state, the label goes back to fix and any pending undo is forgotten.
     */
    public final void enableFix(boolean state) {
        mFixButton.setLabel(CRStrings.getString(0));
        mFixButton.setEnabled(state);
        getMenus().enableFixMenu(state);
        mAcceptButton.setEnabled(state);
        mCanUndo = false;
    }
    
    /**
     * Acts only when an undo is pending; it disables Fix, Accept and the edit menu.
     */
    public final void discardRepair() {
        if (mCanUndo) {
            mFixButton.setLabel(CRStrings.getString(0));
            mFixButton.setEnabled(false);
            mAcceptButton.setEnabled(false);
            getMenus().disableEditMenu();
            mCanUndo = false;
        }
    }
    
    /**
     * Three texts: one for the maximum, one for zero, and a prefix followed by the number
     * otherwise, so 37 shows that prefix followed by "37". The label is then positioned relative
     * to its slider.
     */
    public final void setSensitivityLabel() {
        if (mSensitivity == mSensitivityControl.getMaximum()) {
            mSensitivityLabel.setText(CRStrings.getString(6));
        } else if (mSensitivity == 0) {
            mSensitivityLabel.setText(CRStrings.getString(5));
        } else {
            mSensitivityLabel.setText(CRStrings.getString(4) + Integer.toString(mSensitivity));
        }
        positionLabel(mSensitivityLabel, mSensitivityControl);
    }
    
    public final void setDeCrackleLabel() {
        if (mDeCrackle == mDeCrackleControl.getMaximum()) {
            mDeCrackleLabel.setText(CRStrings.getString(12));
        } else if (mDeCrackle == 0) {
            mDeCrackleLabel.setText(CRStrings.getString(11));
        } else {
            mDeCrackleLabel.setText(CRStrings.getString(10) + Integer.toString(mDeCrackle));
        }
        positionLabel(mDeCrackleLabel, mDeCrackleControl);
    }
    
    public final void setAutoRepairLabel() {
        if (mAutoRepair == mAutoRepairControl.getMaximum()) {
            mAutoRepairLabel.setText(CRStrings.getString(9));
        } else if (mAutoRepair == 0) {
            mAutoRepairLabel.setText(CRStrings.getString(8));
        } else {
            mAutoRepairLabel.setText(CRStrings.getString(7) + Integer.toString(mAutoRepair));
        }
        positionLabel(mAutoRepairLabel, mAutoRepairControl);
    }
    
    /**
     * The old button is deselected through mMethod before mMethod changes, so mMethod must already
     * be a valid index 0..3. mResetButtons suppresses radioButtonClicked while the selection
     * changes.
     */
    private void setMethodButtons(int index) { // set methodRbtn[index]
        mResetButtons = true;
        mMethodRdbtn[mMethod].setSelected(false);
        mMethodRdbtn[index].setSelected(true);
        mMethod = index;
        if (mCurrentJob != null) {
            ((UserSetting)mCurrentJob.getIUserSetting()).setMethod(mMethod);
        }
        mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
        mResetButtons = false;
    }
    
    /**
     * MONO_IO unchecks and disables the box and greys its label. The guard flag stops
     * checkBoxChanged from rewriting mMode during setSelected.
     */
    private void setModeCheckBox(int index) {
        mResetButtons = true;
        mMode = index;
        mModeCkbx.setSelected((mMode == MERGE));
        if (mMode == MONO_IO) {
            mModeCkbx.setEnabled(false);
            mModeLabel.setForeground(Color.gray);
        } else {
            mModeCkbx.setEnabled(true);
            mModeLabel.setForeground(Color.black);
        }
        if (mCurrentJob != null) {
            ((UserSetting)mCurrentJob.getIUserSetting()).setMode(mMode);
        }
        mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
        mResetButtons = false;
    }

}
