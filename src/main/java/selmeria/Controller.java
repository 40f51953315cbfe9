package selmeria;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JFileChooser;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Controller class represents the main window and controls the top level processes which are shared by the audio restoration applications.
 */

public abstract class Controller extends Frame implements LayoutManager, ActionListener, ChangeListener, ItemListener, KeyListener,
IOClient, RListener, UListener {

	// static variables

	public static final Dimension DIM0 = new Dimension(0, 0);

	public static final Color fillColor = new Color(200, 200, 208); // grey plate colour
	public static final Color lightFillColor = new Color(224, 224, 232); // as fillColor but lighter
	public static final Color darkFillColor = new Color(176, 176, 184); // as fillColor but darker
	public static final Color growColor = new Color(96, 96, 96); // grey grow box markings colour
	public static final Color hiLight = new Color(220, 220, 220);
	public static final Color lightRed = new Color(255, 128, 128);
	public static final Color lightBlue = new Color(128, 128, 255);

	/**
	 * The sound source values follow the radio button order, and readCommonPreferences clamps
	 * stored values to this 0-3 range.
	 */
	public static final int NO_SOUND = 0, NOISE = 1, SOUND_IN = 2, SOUND_OUT = 3;

	public static final int NO_FILE = 1, OPENING_FILE = 2, READY = 3, STARTING_PROCESS = 4, WORKING = 5, WAITING_RESPONSE = 6,
			PLAY = 7, STOP_PLAY = 8, PAUSE = 9, MARKER = 10;

	public static Font sLabelFont = null;

	// class variables

	protected ContentPanelBase mContentPanel;

	protected MenuBase mMenus;
	protected Choice mSettingsMenu;
	protected ProcessBase mProcess;
	protected DisplayBase mDisplay;
	protected SoundBarBase mSoundBar;
	protected IShortcuts mIShortcuts;
	protected Job mCurrentJob = null;
	protected BatchDialog mBatchDialog = null;
	protected IJobHeader mIJobHeader;

	protected PrintWriter mLog;

	protected Vector mJobList = new Vector();
	protected Vector mUserSettings;

	protected Label mMainGroupLabel;
	protected Button mActionButton;
	protected Button mPlayButton;
	protected Button mAbortButton;

	protected AButton mFwdButton, mBckButton;

	protected Label mSoundGroupLabel;
	protected RButton mNoSoundRdbtn;
	protected Label mNoSoundLabel;
	protected RButton mSoundDiffRdbtn;
	protected Label mSoundDiffLabel;
	protected RButton mSoundInRdbtn;
	protected Label mSoundInLabel;
	protected RButton mSoundOutRdbtn;
	protected Label mSoundOutLabel;
	protected UCheckBox mLoopCkbx;
	protected Label mLoopLabel;
	protected JSlider mLeftScaleControl, mRightScaleControl;
	protected Label mLeftScaleLabel, mRightScaleLabel;
	protected boolean mResetScale = false;
	protected UCheckBox mAutoScaleCkbx;

	private static int sSpacing1, sSpacing2, sSpacing3, sSpacing4, sSpacing5, sSpacing6, sSpacing7;

	// data

	protected int mRegTime = 0;
	protected String mRegTitle, mUser, mRegString;
	protected long mUserCode, mRegCheck, mFirstTime = -1;
	private long mUcode, mRcode;
	protected long mCtime;
	private String mConfiguration;
	private boolean mRegIsValid;
	/**
	 * The slots are the first-run time, the latest recorded time and the days left.
	 */
	private long[] mTimes = new long[3];
	private String mTimesFile, mTimesDirectory, mTempDirectory;

	protected Preferences mPrefs;
	protected String mSettings, mLanguage, mLogDirectory, mUpdateVersion;
	protected int mBufferLength, mScale, mShortcutsHPos, mShortcutsVPos;
	protected int mLastLeft, mLastTop, mLastWidth, mLastHeight;
	protected int mDefaultLeft, mDefaultTop, mDefaultWidth, mDefaultHeight;
	protected int mMarkerDialogHPos, mMarkerDialogVPos, mDialogCrashes;
	protected boolean mNativeDialogs, mBeepOnCompletion, mStopOnCompletion, mAppend, mSameFolder;
	protected boolean mStopAtMarkers, mLoop, mShowPlayAlert, mShowAutoScaleAlert, mShowHeadersAlert, mShowFilePathAlert, 
	mShowOverwriteAlert, mShowMonoAlert, mShowFinishAlert, mLogging;
	protected long mStartTime;
	protected String mAppendString, mSelectedMixer;
	protected int mMasterGain;
	protected int mStatus;
	protected boolean mSetInitialDefaults = false;
	protected File mDragAndDropFile = null;
	protected boolean mPauseProcess = false, mAbortProcess = false, mAtEndOfFile = false, mRestartProcess = false, mResetButtons = false;
	protected boolean mPlayEnabled = false, mPauseForDialog = false;
	protected boolean mBatchMode = false;
	protected boolean mAudioOpen = false;

	private boolean mWindowActivated = false;
	private boolean mSpaceBarConsumed = false;
	private int mWidth = 0, mHeight = 0;
	private Markers mMarkers = null;
	private MarkerDialog mMarkerDialog = null;
	private Mixer.Info[] mMixerInfo;
	private Mixer[] mMixer;
	private int mMixerIndex, mSoundSetting;
	private boolean mSoundOutputReset = false;
	private AppleListener mAppleListener;
	private int mType, mCreator;

	/**
	 * Abstract functions declared for implementation in derived classes. 
	 */

	protected abstract String getApplicationVersion(); 

	protected abstract String getApplicationBuild();

	protected abstract String getDefaultAppendString();

	protected abstract String getWebsiteURL();

	protected abstract String getUpdateURL();

	protected abstract void initDefaults();

	protected abstract boolean initMainArrays();

	protected abstract boolean initExtraArrays();

	protected abstract void readPreferences();

	protected abstract void writePreferences();

	protected abstract void populateSettingsMenu(Choice listMenu, boolean hasPrefs);

	protected abstract void setProcessState(int state, int repairValue);

	protected abstract void saveUserSetting(String name);

	protected abstract void updateUserSetting(IUserSetting iSetting);

	protected abstract void processActionButton();

	protected abstract void processSettingsMenu();

	protected abstract IUserSetting prepareBatchSetup();

	protected abstract void restoreSettings();

	protected abstract IOStreamBase getNewIOStream();

	protected abstract ContentPanelBase getNewContentPanel();

	protected abstract JobPanelBase getNewJobPanel(BatchDialog batchDialog, Job currentJob);

	protected abstract IUserSetting getNewUserSetting(String category);

	protected abstract IShortcuts getNewShortcuts(int left, int top);

	protected abstract void enableControls(boolean enable);

	public abstract IUserSetting getSettingByName(String settingName);

	public final PrintWriter getLog() {

		return mLog;
	}

	public final boolean getShowHeadersAlert() {

		return mShowHeadersAlert;
	}

	public final void setShowHeadersAlert(boolean what) {

		mShowHeadersAlert = what;
	}

	public final boolean getShowMonoAlert() {

		return mShowMonoAlert;
	}

	public final void setShowMonoAlert(boolean what) {

		mShowMonoAlert = what;
	}

	public final boolean appendString() {

		return mAppend;
	}

	public final String getAppendString() {

		return mAppendString;
	}

	public static final int getSpc1() {

		return sSpacing1;
	}

	public static final int getSpc2() {

		return sSpacing2;
	}

	public static final int getSpc3() {

		return sSpacing3;
	}

	public static final int getSpc4() {

		return sSpacing4;
	}

	public static final int getSpc5() {

		return sSpacing5;
	}

	public static final int getSpc6() {

		return sSpacing6;
	}

	public final String getLicenseURL() {

		return "http://www.audio-vendor.example/software_download/kagi.html";
	}

	public final boolean isMacOS() { // true if running on Mac OS or Mac OS X

		// Only the first three characters of os.name are compared, so os.name must be at least
		// three characters long.
		return System.getProperty("os.name").substring(0, 3).equalsIgnoreCase("mac");
	}

	public final boolean isWindows() {

		return System.getProperty("os.name").substring(0, 3).equalsIgnoreCase("win");
	}

	public final void setFocus() {

		if (mSoundBar != null) { // if the main window exists

			if (mWindowActivated) {

				mSoundBar.requestFocus(); // pass focus to the waveform display
			}
		}
	}

	public final int getBufferLength() {

		return mBufferLength;
	}

	public final int getSoundSetting() {

		return mSoundSetting;
	}

	public final Mixer getMixer() {

		return mMixer[mMixerIndex];
	}

	public final int getMasterGain() {

		return mMasterGain;
	}

	public final boolean getAudioOpen() {

		return mAudioOpen;
	}

	public final boolean getLogging() {

		return mLogging;
	}

	public final String getUser() {

		return mUser;
	}

	public final String getRegString() {

		return mRegString;
	}

	public final int getDaysToGo() {

		return mRegTime;
	}

	public final int getUserSettingsCount() {

		return mUserSettings.size();
	}

	public final Object getUserSettingsAt(int i) {

		return mUserSettings.elementAt(i);
	}

	public final int getLeftScale() {

		// The sliders run 0-90 with 90 at the top, so subtracting 90 gives -90 to 0 dB. For
		// example, a slider value of 84 gives -6 dB. setLeftScale and setRightScale add the 90
		// back.
		return mLeftScaleControl.getValue() - 90;
	}

	public final int getRightScale() {

		return mRightScaleControl.getValue() - 90;
	}

	public final boolean getAutoScale() {

		return mAutoScaleCkbx.isSelected();
	}

	public final Choice getSettingsMenu() {

		return mSettingsMenu;
	}

	public final int getStatus() {

		return mStatus;
	}

	public final boolean getBeepOnCompletion() {

		return mBeepOnCompletion;
	}

	public final boolean getStopOnCompletion() {

		return mStopOnCompletion;
	}

	public final void setStopOnCompletion(boolean stopOnCompletion) {

		mStopOnCompletion = stopOnCompletion;
	}

	public final boolean getFinalBeep() {

		// The job list still contains the finishing job, so a count of 1 means it is the last in
		// the batch.
		return mBeepOnCompletion && (getJobCount() == 1);
	}

	public final boolean getShowOverwriteAlert() {

		return mShowOverwriteAlert;
	}

	public final void setShowOverwriteAlert(boolean what) {

		mShowOverwriteAlert = what;
	}

	public final boolean getSameFolder() {

		return mSameFolder;
	}

	public final void setSameFolder(boolean what) {

		mSameFolder = what;
	}

	public final boolean getStopAtMarkers() {

		return mStopAtMarkers;
	}

	public final void setStopAtMarkers(boolean stopAtMarkers) {

		mStopAtMarkers = stopAtMarkers;
	}

	public final String getMarkersLabel() {

		return null;
	}

	public final boolean getPause() {

		return mPauseProcess;
	}

	public final boolean getAbort() {

		return mAbortProcess;
	}

	public final void disableAbort() {

		mAbortButton.setEnabled(false);
	}

	public final boolean getLoop() {

		return mLoop;
	}

	public final void setSpaceBarConsumed() {

		if (isMacOS()) {

			mSpaceBarConsumed = true;
		}
		else {

			mSpaceBarConsumed = false;
		}
	}

	public final String getUpdateVersion() {

		return mUpdateVersion;
	}

	public final void setUpdateVersion(String updateVersion) {

		mUpdateVersion = updateVersion;
	}

	public final int getDialogCrashes() {

		// Platforms other than Mac OS and Windows always report 0 crashes and always use native
		// dialogs.
		if (isMacOS() || isWindows()) {

			return mDialogCrashes;
		}
		else {

			return 0;
		}
	}

	public final void setDialogCrashes(int crashes) {

		if (isMacOS() || isWindows()) {

			// Negative counts become 0. The value is written to preferences at once rather than at
			// quit.
			mDialogCrashes = Math.max(crashes, 0);
			mPrefs.putInt("filedialogcrashes", mDialogCrashes);

			try {
				mPrefs.flush();
			}
			catch (Exception ex) {
			}
		}
		else {

			mDialogCrashes = 0;
		}
	}

	public final boolean getNativeDialogs() {

		if (isMacOS() || isWindows()) {

			return mNativeDialogs;
		}
		else {

			return true;
		}
	}

	public final void setNativeDialogs(boolean nativeDialog) {

		if (isMacOS() || isWindows()) {

			mNativeDialogs = nativeDialog;
			mMenus.setDialogsLabel(nativeDialog);
			// Switching the dialog type resets the crash count.
			mDialogCrashes = 0;
			mPrefs.putBoolean("nativefiledialog", nativeDialog);
			mPrefs.putInt("filedialogcrashes", mDialogCrashes);

			try {
				mPrefs.flush();
			}
			catch (Exception ex) {
			}
		}
		else {

			mNativeDialogs = true;
		}
	}

	public final void getFinderData(String fileName) {

		if (mAppleListener != null) {

			mAppleListener.getFinderData(fileName);
		}
	}

	public final void setFinderData(String fileName) {

		if (mAppleListener != null) {

			mAppleListener.setFinderData(fileName);
		}
	}

	// constructors

	public Controller(String registrationTitle) {

		// Construction order matters. Spacing metrics must exist before any layout.
		// getLicenseConfiguration sets the times file paths that initTimes reads. readPreferences
		// must come after initTimes, because its licence check calls calculateDaysToGo, which uses
		// mTimes. Strings.setLanguage and setMixers need the language and mixer name it reads.
		setInterfaceMetrics();

		mRegTitle = registrationTitle;

		setBackground(fillColor);

		setResizable(true);
		setLayout(null);

		// Creating the peer makes getInsets return real values. readCommonPreferences and
		// setDefaults add the insets to the default size.
		addNotify();

		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {

				processQuit();
			}

			public void windowActivated(WindowEvent e) {

				mWindowActivated = true;
				setFocus();
			}

			public void windowDeactivated(WindowEvent e) {

				mWindowActivated = false;
			}
		});

		// create a container for User Settings

		mUserSettings = new Vector();

		// initialise defaults

		initDefaults();

		// read license file to get licence seeding data

		getLicenseConfiguration();

		// open persistent storage to test for trial usage

		initTimes(mTimes);

		// This must run before readPreferences, which derives the minimum window size from
		// mDefaultWidth and mDefaultHeight.
		if (isWindows()) { // resize main window if necessary

			Dimension screenSize;

			screenSize = Toolkit.getDefaultToolkit().getScreenSize();

			if ((screenSize.width > (2 * mDefaultWidth)) && (screenSize.height > (2 * mDefaultHeight))) {

				// Multiplying before dividing keeps integer accuracy. For example, 801 becomes
				// 2403 and then 1201. The scaling applies only when the screen exceeds twice the
				// default in both directions.
				mDefaultWidth *= 3;
				mDefaultWidth /= 2;
				mDefaultHeight *= 3;
				mDefaultHeight /= 2;
			}
		}

		mRegIsValid = false;

		// read saved user preferences

		readPreferences();

		// set the language so that strings are properly initialised

		Strings.setLanguage(mLanguage);

		// get the available mixers

		setMixers();

		// check if sufficient memory can be allocated to the working and scratch arrays: if not reduce the bufferLength and retest

		if (!initMainArrays()) {

			// On failure the buffer drops to 0x080000, the smallest length readCommonPreferences
			// accepts. If even that fails, the application quits.
			mBufferLength = 524288;

			if (!initMainArrays()) {

				new Alert(this, Strings.getString(196), false);
				processQuit();
			}
		}

		// if this is a trial version check for registration

		if (mRegTime >= 0) {

			// A non-negative mRegTime means trial mode. processTrialMode exits when no days are
			// left and no valid code was entered.
			processTrialMode(mRegTitle);
		}

		// create the nested container panels and the main panel

		mContentPanel = getNewContentPanel();

		mContentPanel.addKeyListener(this);
		add(mContentPanel);

		// build the main window interface

		createInterface();

		// pass control over to the layout manager

		setLayout(this);

		// enable detection of Apple menu listener methods

		mAppleListener = new AppleListener(this);

		if (!mAppleListener.isAppleListener()) {

			mAppleListener = null;
		}

		// last gasp check for first time users

		if ((mRegTime == 22) && ((new Alert(this, Strings.getString(66) + "?", Strings.getString(121), Strings.getString(122), false).getDialogResponse()
				& 4) != 0)) {

			// 22 is the first-run value set by calculateDaysToGo. Bit 4 of the response, the
			// second button, ends the application before use.
			System.exit(0);
		}
	}

	/**
	* Standard LayoutManager methods.
	* The main window has no subcomponents except the nested containers.
	*
	* @param c the Component for which the Container must be included in the layout
	*/

	public final void addLayoutComponent(String s, Component c) {
	}

	public final void removeLayoutComponent(Component c) {
	}

	public final Dimension preferredLayoutSize(Container c) {

		return DIM0;
	}

	public final Dimension minimumLayoutSize(Container c) {

		return DIM0;
	}

	public final void layoutContainer(Container c) {

		// The cast truncates before the division by 9, and the result is clamped to 23-28. For
		// example, a 600-pixel window with 22-pixel top inset gives (int)(0.22 * 458) / 9 = 11,
		// then 23. positionLabel uses this as the label offset below each slider.
		sSpacing7 = Math.min(Math.max(23, (int)(0.22 * (getSize().height - getInsets().top - getInsets().bottom - 120)) / 9), 28);

		mContentPanel.setBounds(getInsets().left, getInsets().top, getSize().width - getInsets().left - getInsets().right, getSize().height
		- getInsets().top - getInsets().bottom);
	}

	/**
	* Main panel setup
	*/

	protected void createInterface() {

		// set the window title

		setDefaultTitle();

		// create the main panel components

		mMainGroupLabel = new Label(Strings.getString(43));
		mContentPanel.addMainGroupLabel(mMainGroupLabel);

		mActionButton = new Button(Strings.getString(3));
		mActionButton.setFocusable(false);
		mActionButton.addActionListener(this);
		mActionButton.addKeyListener(this);
		mContentPanel.addActionButton(mActionButton);

		mPlayButton = new Button(Strings.getString(44));
		mPlayButton.setEnabled(false);
		mPlayButton.setFocusable(false);
		mPlayButton.addActionListener(this);
		mPlayButton.addKeyListener(this);
		mContentPanel.addPlayButton(mPlayButton);

		mAbortButton = new Button(Strings.getString(7));
		mAbortButton.setEnabled(false);
		mAbortButton.setFocusable(false);
		mAbortButton.addActionListener(this);
		mAbortButton.addKeyListener(this);
		mContentPanel.addAbortButton(mAbortButton);

		mSoundGroupLabel = new Label(Strings.getString(46));
		mContentPanel.addSoundGroupLabel(mSoundGroupLabel);

		mNoSoundRdbtn = new RButton(this, (mSoundSetting == NO_SOUND), false);
		mNoSoundRdbtn.addKeyListener(this);
		mContentPanel.addNoSoundRdbtn(mNoSoundRdbtn);

		mNoSoundLabel = new Label(Strings.getString(47));
		mContentPanel.addNoSoundLabel(mNoSoundLabel);

		mSoundDiffRdbtn = new RButton(this, (mSoundSetting == NOISE), false);
		mSoundDiffRdbtn.addKeyListener(this);
		mContentPanel.addSoundDiffRdbtn(mSoundDiffRdbtn);

		mSoundDiffLabel = new Label(Strings.getString(48));
		mContentPanel.addSoundDiffLabel(mSoundDiffLabel);

		mSoundInRdbtn = new RButton(this, (mSoundSetting == SOUND_IN), false);
		mSoundInRdbtn.addKeyListener(this);
		mContentPanel.addSoundInRdbtn(mSoundInRdbtn);

		mSoundInLabel = new Label(Strings.getString(49));
		mContentPanel.addSoundInLabel(mSoundInLabel);

		mSoundOutRdbtn = new RButton(this, (mSoundSetting == SOUND_OUT), false);
		mSoundOutRdbtn.addKeyListener(this);
		mContentPanel.addSoundOutRdbtn(mSoundOutRdbtn);

		mSoundOutLabel = new Label(Strings.getString(50));
		mContentPanel.addSoundOutLabel(mSoundOutLabel);

		mLoopCkbx = new UCheckBox(this, mLoop, false);
		mLoopCkbx.addKeyListener(this);
		mContentPanel.addLoopCkbx(mLoopCkbx);

		mLoopLabel = new Label(Strings.getString(51));
		mContentPanel.addLoopLabel(mLoopLabel);

		// The label font is taken from a label that already exists and is shared through the
		// static field.
		sLabelFont = mMainGroupLabel.getFont();

		mFwdButton = new AButton(this, false); // pass false to make a fast-forward button
		mFwdButton.addKeyListener(this);
		mContentPanel.addFwdButton(mFwdButton);

		mBckButton = new AButton(this, true); // true to make a rewind button
		mBckButton.addKeyListener(this);
		mContentPanel.addBckButton(mBckButton);

		// The range is 0-90 with an initial value of 90, which reads as 0 dB through getLeftScale.
		mLeftScaleControl = new JSlider(SwingConstants.VERTICAL, 0, 90, 90);
		mLeftScaleControl.setBackground(fillColor);
		mLeftScaleControl.setForeground(growColor);
		mLeftScaleControl.setFocusable(false);
		mLeftScaleControl.addChangeListener(this);
		mLeftScaleControl.addKeyListener(this);
		mContentPanel.addLeftScaleControl(mLeftScaleControl);

		mLeftScaleLabel = new Label("0dB");
		mContentPanel.addLeftScaleLabel(mLeftScaleLabel);

		mRightScaleControl = new JSlider(SwingConstants.VERTICAL, 0, 90, 90);
		mRightScaleControl.setBackground(fillColor);
		mRightScaleControl.setFocusable(false);
		mRightScaleControl.addChangeListener(this);
		mRightScaleControl.addKeyListener(this);
		mContentPanel.addRightScaleControl(mRightScaleControl);

		mRightScaleLabel = new Label("0dB");
		mContentPanel.addRightScaleLabel(mRightScaleLabel);

		mAutoScaleCkbx = new UCheckBox(this, true, false);
		mAutoScaleCkbx.addKeyListener(this);
		mContentPanel.addAutoScaleCkbx(mAutoScaleCkbx);

		// set the cancel button text for file choosers

		try {

			UIManager.put("FileChooser.cancelButtonText", Strings.getString(124));
		}
		catch (Exception ex) {
		}

		// layout the components

		mContentPanel.setLayout(mContentPanel);

		setLayout(this);

		// The geometry comes from readCommonPreferences, already clamped to the screen.
		setSize(mLastWidth, mLastHeight);
		setLocation(mLastLeft, mLastTop);

		// If logging the date and time are printed immediately after the Logging File dialog has disappeared.

		if (mLogging) { // logging is enabled

			openLogFile("start execution");
		}
		else {

			mLog = null;
		}

		mStatus = NO_FILE;
		setVisible(true);

		// set the horizontal scaling

		processHorizontalScale(mScale);

		// set the file dialogs menu label

		mMenus.setDialogsLabel(mNativeDialogs);

		// check for software updates

		Update update;

		// The update check runs on its own thread, so start-up does not wait for it.
		update = new Update(this);
		update.start();

		// pass focus to the waveform display

		setFocus();
	}

	/**
	* Set the labels of the GUI controls in the selected language string retrieved from the Strings class
	* 
	* @param language the language to be used
	*/

	protected void setLanguage(String language) {

		// set the language labels

		if (mBatchDialog != null) {

			mBatchDialog.setLanguage();
		}

		try {

			UIManager.put("FileChooser.cancelButtonText", Strings.getString(124));
		}
		catch (Exception ex) {
		}

		if (mStatus == NO_FILE) {

			setDefaultTitle();
		}

		mMainGroupLabel.setText(Strings.getString(43));

		if (mStatus == NO_FILE) {

			mActionButton.setLabel(Strings.getString(3));
		}
		else if (mStatus == READY) {

			mActionButton.setLabel(Strings.getString(4));
		}
		else if (mStatus == WORKING) {

			mActionButton.setLabel(Strings.getString(5));
		}
		else {

			mActionButton.setLabel(Strings.getString(6));
		}

		if (mStatus == PLAY) {

			mPlayButton.setLabel(Strings.getString(45));
		}
		else {

			mPlayButton.setLabel(Strings.getString(44));
		}

		mAbortButton.setLabel(Strings.getString(7));

		// Repopulating the menu would lose the selection, so the index is kept and reselected.
		int sList = mSettingsMenu.getSelectedIndex();
		populateSettingsMenu(mSettingsMenu, true); // repopulate menu to adapt to possible change of language
		mSettingsMenu.select(sList);

		mSoundGroupLabel.setText(Strings.getString(46));
		mNoSoundLabel.setText(Strings.getString(47));
		mSoundInLabel.setText(Strings.getString(49));
		mSoundDiffLabel.setText(Strings.getString(48));
		mSoundOutLabel.setText(Strings.getString(50));
		mLoopLabel.setText(Strings.getString(51));

		mDisplay.setLanguage();
		mDisplay.repaint(); // force the correct reappearance of the playback position label

		// set the language in any open Menu or Markers dialogs

		if (mIShortcuts != null) {

			mIShortcuts.setLanguage();
		}

		if (mMarkerDialog != null) {

			mMarkerDialog.setLanguage();
		}

		mContentPanel.doLayout();
		mContentPanel.repaint();
	}

	/**
	* Set the start mode and finish processing
	*/

	protected void setStartMode() {

		// set status to Ready after renewed processing after a pause or abort request

		mCurrentJob = getJobAt(0);
		setWindowTitle(mCurrentJob.getIOStream());
		mDisplay.repaint();

		mStatus = READY;

		mActionButton.setEnabled(true);
		mActionButton.setLabel(Strings.getString(4));

		mPlayButton.setEnabled(false);
		mAbortButton.setEnabled(true);

		mMenus.enableOpenMenu(false);
		mMenus.setStartLabel(true);

		mSoundBar.reset();

		mPauseProcess = false;
		mAbortProcess = false;
		mAtEndOfFile = false;

		mAbortButton.setLabel(Strings.getString(7));

		mBatchDialog = null;
		mRestartProcess = false;
	}

	protected void finishProcessing(int nWarnings, int iReversed, int iError) {

		if (!mAbortProcess) { // display batch statistics

			mDisplay.showStats(nWarnings, iReversed, iError);
		}
		else { // remove current batch statistics from the display

			mDisplay.showStats(0, 0, 0);
		}

		// write file, then close all files

		mCurrentJob.getIOStream().closeSoundFiles(mAbortProcess, !mRestartProcess);
		mSoundBar.reset();

		mProcess = null;

		// A restart reopens the same input and output paths and keeps the job. Otherwise the job
		// is removed from the list and disposed.
		if (mRestartProcess) {

			mCurrentJob.getIOStream().openSoundFiles(mCurrentJob.getIOStream().getInputPath(), mCurrentJob.getIOStream().getOutputPath());

			enableControls(true);
		}
		else {

			removeFromJobList(mCurrentJob); // dispose of this job's resources
			mCurrentJob.dispose();
			mCurrentJob = null;

			disposeMarkerDialog();

			System.gc(); // garbage collection to release heap memory
		}

		// open the next file if reverting after abort

		if (getJobCount() > 0) {

			// If jobs remain, a normal finish starts the next one directly. After an abort they
			// remain waiting in READY state instead.
			if (!mAbortProcess) { // start next job

				mStatus = READY;
				processActionButton();
			}
			else {

				setStartMode();
			}
		}
		else { // all done

			if (mBatchMode) {

				restoreSettings();
				mBatchMode = false;
			}

			enableControls(true);

			mActionButton.setLabel(Strings.getString(3));
			mAbortButton.setLabel(Strings.getString(7));

			mMenus.setStartLabel(true);
			mMenus.enableOpenMenu(true);
			mMenus.disableEditMenu();

			mPlayButton.setEnabled(false);

			// give a 'Finish' alert if enabled

			if (mShowFinishAlert) {

				// Bit 8 of the response turns this alert off for later runs. The same rule applies
				// to the Play and Auto Scale alerts.
				if ((new Alert(this, Strings.getString(147), true).getDialogResponse() & Alert.DONT_SHOW) != 0) {

					mShowFinishAlert = false;
				}
			}

			if (mAbortProcess) {

				setTitle(getTitle() + " (" + Strings.getString(120) + ")");
			}
			else {

				setTitle(getTitle() + Strings.getString(0));
			}

			mStatus = NO_FILE;
			mDisplay.repaint();
		}

		setFocus();
	}

	/**
	* Method to show and process the Registration dialog.
	*/

	protected void processRegistration() {

		Registration rDialog;
		boolean modeChange;
		String tempRegString = mRegString;

		modeChange = pauseForDialog();

		// The third argument is true only for a registered copy.
		rDialog = new Registration(this, mRegTitle, (mRegTime < 0));
		mPauseForDialog = false;

		// update persistent storage if the registration string changes

		if (mRegIsValid && rDialog.getSaveRegistation()) {

			mUserCode = encode(mUser);
			mRegCheck = encode(mRegString);
			mRegTime = -1;

			if (!modeChange) {

				setTitle(mRegTitle + Strings.getString(80) + mUser);
			}

			// display the About dialog to indicate success

			if (!tempRegString.equals(mRegString)) {

				// The About dialog appears only when the registration code has actually changed.
				new About(this, false);
			}
		}

		if (modeChange) {

			processActionButton();
		}
	}

	/**
	 * Action Listener method
	 *
	 * @param e the AWT ActionEvent
	 */

	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == mActionButton) {

			processActionButton();
		}
		else if (e.getSource() == mPlayButton) {

			processPlayButton();
		}
		else if (e.getSource() == mAbortButton) {

			processAbortButton();
		}

		setFocus();
	}

	/**
	 * Item Listener method
	 *
	 * @param e the AWT ItemEvent
	 */

	public void itemStateChanged(ItemEvent e) {

		if (e.getSource() == mSettingsMenu) {

			processSettingsMenu();
			setFocus();
		}
	}

	/**
	 * Key Listener methods.
	 * keyReleased() and keyTyped() are left empty.
	 *
	 * @param event the AWT KeyEvent
	 */

	public void keyReleased(KeyEvent event) {
	}

	public void keyTyped(KeyEvent event) {
	}

	public void keyPressed(KeyEvent event) {

		int keyCode = event.getKeyCode();

		// A space press starts Play whenever Play is enabled. The swallowed second event matters
		// only when Play is off.
		if ((keyCode == KeyEvent.VK_SPACE) && mPlayEnabled) { // Play

			mSpaceBarConsumed = false;

			if (mPlayButton.isEnabled()) {

				processPlayButton();
			}
		}
		else if ((keyCode == KeyEvent.VK_SPACE) && mSpaceBarConsumed) { // consume a second space bar event caused by pressing the Play option in the Mac OS Playback menu

			mSpaceBarConsumed = false;
		}
		else if ((keyCode == KeyEvent.VK_SPACE) && (mStatus == WORKING)) { // Pause

			processActionButton();
		}
		else if ((keyCode == KeyEvent.VK_SPACE) && (mStatus == WAITING_RESPONSE)) { // give a 'Play' alert if enabled

			if (mShowPlayAlert) {

				if ((new Alert(this, Strings.getString(151), true).getDialogResponse() & Alert.DONT_SHOW) != 0) {

					mShowPlayAlert = false;
				}
			}
		}
		else if ((keyCode == KeyEvent.VK_PERIOD) && mAbortButton.isEnabled()) { // Abort

			mMenus.setAbortConsumed(); // consume the second Period key event for a Macintosh

			processAbortButton();
		}
		else if ((keyCode == KeyEvent.VK_ENTER) && (mStatus != WORKING) && mActionButton.isEnabled()) { // Build or open new file

			processActionButton();
		}
		else if ((keyCode == KeyEvent.VK_O) && (mStatus == NO_FILE)) { // open new file

			mMenus.setOpenConsumed(); // consume the second O key event for a Macintosh
			processActionButton();
		}
		else if (!(event.getSource() instanceof JSlider) && ((keyCode == KeyEvent.VK_UP) || (keyCode == KeyEvent.VK_DOWN) || (keyCode == KeyEvent.VK_RIGHT)
				|| (keyCode == KeyEvent.VK_LEFT))) { // interpret keyboard events involving arrow keys

			// Arrow keys from a slider are left to the slider. The display gets the first chance
			// at other arrow keys, and the sound bar handles the key only if the display declines
			// it.
			if (!mDisplay.processKeyPressed(event)) { // set scroll or zoom in the wave display

				mSoundBar.processKeyPressed(event);
			}
		}
	}

	/**
	 * Radiobutton listener method
	 *
	 * @param rButton the radiobutton
	 */

	public void radioButtonClicked(RButton rButton) {

		if (!mResetButtons) { // if resetButtons is true do nothing: this state indicates the buttons are being reset internally

			mResetButtons = true;

			if (rButton == mNoSoundRdbtn) {

				if (mStatus == PLAY) { // restore initial state (changed by a SoundTracker instance)

					setSoundButtons(getSoundSetting());
				}
				else {

					setSoundButtons(NO_SOUND);
				}
			}

			if (rButton == mSoundDiffRdbtn) {

				setSoundButtons(NOISE);
			}

			if (rButton == mSoundInRdbtn) {

				setSoundButtons(SOUND_IN);
			}

			if (rButton == mSoundOutRdbtn) {

				setSoundButtons(SOUND_OUT);
			}

			mResetButtons = false;
		}

		if (!rButton.isFocusable()) { // return focus to the waveform display

			setFocus();
		}
	}

	/**
	 * Checkbox listener method
	 *
	 * @param uCkbx the checkbox
	 */

	public void checkBoxChanged(UCheckBox uCkbx) {

		// update the auto scale option and the loop playback option

		if ((uCkbx == mAutoScaleCkbx) && mAutoScaleCkbx.isSelected()) {

			mDisplay.repaint();
		}

		if (uCkbx == mLoopCkbx) {

			mLoop = mLoopCkbx.isSelected();

			mMenus.setLoopMenu(mLoop);
			setFocus();
		}
	}

	/**
	 * JSlider listener methods
	 *
	 * @param e the Swing ChangeEvent
	 */

	public void stateChanged(ChangeEvent e) {

		if ((e.getSource() == mLeftScaleControl) && !mResetScale) {

			// update the scale labels

			if (mAutoScaleCkbx.isSelected()) {

				// Moving a slider by hand always turns Auto Scale off.
				mAutoScaleCkbx.setSelected(false);

				// give an Auto Scale alert if enabled

				if (mShowAutoScaleAlert) {

					if ((new Alert(this, Strings.getString(152), true).getDialogResponse() & Alert.DONT_SHOW) != 0) {

						mShowAutoScaleAlert = false;
					}
				}
			}
			else {

				if (mStatus == WAITING_RESPONSE) {

					mDisplay.repaint();
				}
			}

			mLeftScaleLabel.setText((mLeftScaleControl.getValue() - 90) + "dB");
		}

		if ((e.getSource() == mRightScaleControl) && !mResetScale) {

			// update the scale labels

			if (mAutoScaleCkbx.isSelected()) {

				mAutoScaleCkbx.setSelected(false);

				// give an Auto Scale alert if enabled

				if (mShowAutoScaleAlert) {

					if ((new Alert(this, Strings.getString(152), true).getDialogResponse() & Alert.DONT_SHOW) != 0) {

						mShowAutoScaleAlert = false;
					}
				}
			}
			else {

				if (mStatus == WAITING_RESPONSE) {

					mDisplay.repaint();
				}
			}

			mRightScaleLabel.setText((mRightScaleControl.getValue() - 90) + "dB");
		}
	}

	/**
	* Set defaults
	*
	* @param resetAlerts boolean true if reset all alerts state
	* @param resetWindow boolean true of reset window geometry
	* @param resetSettings boolean true if reset general setting to default state
	*/

	protected void setDefaults(boolean resetAlerts, boolean resetWindow, boolean resetSettings) {

		// reset the default alert states

		if (resetAlerts) {

			mShowOverwriteAlert = true;
			mShowMonoAlert = true;
			mShowFinishAlert = true;
			mShowPlayAlert = true;
			mShowAutoScaleAlert = true;
			mShowHeadersAlert = true;
			mShowFilePathAlert = true;
		}

		// reset the default window geometry

		if (resetWindow) {

			mLastLeft = mDefaultLeft;
			mLastTop = mDefaultTop;
			mLastWidth = mDefaultWidth + getInsets().left + getInsets().right;
			mLastHeight = mDefaultHeight + getInsets().top + getInsets().bottom;
			mShortcutsHPos = mDefaultLeft;
			mShortcutsVPos = mDefaultTop;
			mMarkerDialogHPos = mDefaultLeft;
			mMarkerDialogVPos = mDefaultTop;
		}

		// reset general setting to their default states

		if (resetSettings) {

			mSoundSetting = SOUND_OUT;
			mLoop = false;
			mScale = 0;
			mBeepOnCompletion = false;
			mStopOnCompletion = false;
			mSameFolder = true;
			mStopAtMarkers = false;
			mAppend = true;
			mAppendString = getDefaultAppendString();

			if (mLogging) {

				closeLogFile("logging stopped");
			}

			mUpdateVersion = getApplicationVersion();
			
			// on Mac OS and Windows begin by using the native FileDialog
			
			setNativeDialogs(true);
		}
	}

	/**
	 * Check if it is safe to scroll - can be overridden in subclasses
	 */

	protected boolean okToScroll() {

		return true;
	}

	/**
	 * Method to enable or disable Play
	 *
	 * @param enablePlay true if OK to enable Play or false if Play should be disabled
	 */

	protected void enablePlay(boolean enablePlay) {

		mPlayEnabled = enablePlay;
		mPlayButton.setEnabled(mPlayEnabled);
		mMenus.enablePlayMenu(mPlayEnabled);

		if (mPlayEnabled) {

			setFocus();
		}
	}

	/**
	 * Method to process a Play button click
	 */

	protected void processPlayButton() {

		if (mStatus == WAITING_RESPONSE) {

			if (mPlayEnabled) { // must test true to make any sense of a Play button click

				SoundTracker st;

				mActionButton.setEnabled(false);
				mMenus.enableMixerSettingsItem(false);

				mPlayButton.setLabel(Strings.getString(45));

				mStatus = PLAY;

				// disable Sound sources or Diff options (if set) and store current state

				if (getSoundSetting() == NO_SOUND) {

					setSoundButtons(SOUND_OUT);
					// This must follow setSoundButtons, which clears the flag. finishPlay then
					// returns the setting to NO_SOUND.
					mSoundOutputReset = true;
				}

				// create and start a new SoundTracker instance

				st = new SoundTracker(this, mProcess, mSoundBar, mCurrentJob.getIOStream().getSampleRate());
				st.start();
			}
		}
		else { // stop playing

			if (mStatus == PLAY) {

				mStatus = STOP_PLAY;
			}
		}
	}

	/**
	 * Method to finish Playback
	 */

	protected void finishPlay() {

		// update the GUI at end of a SoundTracker instance

		if (mStatus != WORKING) { // Working has taken over during Playback

			mStatus = WAITING_RESPONSE;
		}

		mActionButton.setEnabled(true);
		mMenus.enableMixerSettingsItem(true);

		mPlayButton.setLabel(Strings.getString(44));

		// restore the Sound sources and Diff option button states

		if (mSoundOutputReset) {

			// This undoes the forced SOUND_OUT from processPlayButton.
			setSoundButtons(NO_SOUND);
		}

		repaint();
	}

	/**
	 * Methods to get and add and remove jobs
	 */

	public final int getJobCount() {

		return mJobList.size();
	}

	public final Job getJobAt(int i) {

		return (Job) mJobList.elementAt(i);
	}

	public final void addToJobList(Job job) {

		mJobList.addElement(job);
	}

	public final void removeFromJobList(Job job) {

		mJobList.removeElement(job);

		job = null;
	}

	/**
	* Method to change loop state from the Menu created in subclasses
	*/

	public final void changeLoopFromMenu() {

		mLoop = !mLoop;

		mLoopCkbx.setSelected(mLoop);

		mMenus.setLoopMenu(mLoop);
	}
	public final void createSettingsMenu() {

		mSettingsMenu = new Choice();

		if (isMacOS()) {

			mSettingsMenu.setFocusable(false);
		}
		else {

			mSettingsMenu.setFocusable(true);
		}

		populateSettingsMenu(mSettingsMenu, true);
		mSettingsMenu.addItemListener(this);
		mSettingsMenu.select(mSettings);

		mContentPanel.addSettingsMenu(mSettingsMenu);
	}

	/**
	* Remove a setting
	*
	* @param setting the User Setting to be removed
	*/

	public final void removeUserSetting(IUserSetting setting) {

		// delete the entry from persistent storage

		String settingName = setting.getName();

		try {

			// Each user setting is stored as a preferences child node with the same name.
			String[] children = mPrefs.childrenNames();

			for (int i = 0; i < children.length; i++) {

				if (settingName.equals(children[i])) {

					mPrefs.node(settingName).removeNode();
				}
			}
		}
		catch (Exception ex) {
		}

		mUserSettings.removeElement(setting);
		setting.dispose();

		setting = null;
	}

	/**
	 * Methods to handle dragging and dropping a file or group of files
	 *
	 * @param isAccepted true if the file is an accepted filetype
	 */

	public final void processFileDragged(boolean isAccepted) {

		if (mStatus == NO_FILE) { // drag and drop is allowed only if status is No File

			mDisplay.setBorder(isAccepted); // a border is drawn if the file is accepted
		}
		else {

			mDisplay.setBorder(false);
		}
	}

	public final void processFileDropped(File[] files) {

		// One dropped file opens directly, several start a batch, and drops are ignored unless no
		// file is open.
		if ((mStatus == NO_FILE) && (files.length > 0)) { // drag and drop is allowed only if status is No File

			if (files.length == 1) {

				mDragAndDropFile = files[0];

				processActionButton();
			}
			else { // batch processing by dropping several files on the display

				processBatchSetup(files);
			}
		}
	}

	/**
	 * Methods to process batch setup and prepare processing of a batch
	 *
	 * @param files the Array of Files to be processed in a batch
	 */

	public final void processBatchSetup(File[] files) {

		mMenus.disableBatchMenu();
		mMenus.enableSettingsMenu(false);

		// get the Settings or initialise them if none has been created

		mBatchMode = true;

		IUserSetting setting = prepareBatchSetup();

		mActionButton.setEnabled(false);
		mBatchDialog = new BatchDialog(this, mIJobHeader, setting, files);
	}

	public final void cancelBatchSetup() {

		mMenus.enableOpenMenu(true);
		mMenus.enableSettingsMenu(true);
		mActionButton.setEnabled(true);

		while (getJobCount() > 0) {

			Job job = getJobAt(0);

			job.getIOStream().closeSoundFiles(true, true);
			job.dispose();

			removeFromJobList(job);
		}

		// restore previously active settings

		restoreSettings();

		mBatchMode = false;

		mBatchDialog = null;
	}

	/**
	 * Method to finalize batch setup and prepare batch processing
	 */

	public final void finalizeBatchSetup() {

		mMenus.enableSettingsMenu(true);
		mDisplay.resetDisplay();

		mBatchDialog = null;
	}

	/**
	 * Method to pick the default directory for batch output files
	 *
	 * @return boolean true if new output directory is selected
	 */

	public final boolean setBatchDirectory() {

		JFileChooser chooser;
		int returnVal, nChar;
		String dirString, theFile;
		char separator;
		boolean result = false;

		dirString = IOStreamBase.getOutDirectoryBatch();

		// The loop finds the last separator before the final character, so a trailing separator is
		// ignored. For example, "/a/b/" opens the chooser at "/a". A path without a separator
		// gives an empty start directory.
		separator = (System.getProperty("file.separator")).charAt(0);

		// find the last separator before the final character

		nChar = Math.max(dirString.length() - 1, 0);

		while (nChar > 0) {

			nChar--;

			if (dirString.charAt(nChar) == separator) {

				break;
			}
		}

		chooser = new JFileChooser(dirString.substring(0, nChar));
		chooser.setDialogTitle(Strings.getString(107));

		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); // allows choosing folders (i.e. directories) but not files

		returnVal = chooser.showDialog(this, Strings.getString(105));

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			theFile = chooser.getSelectedFile().toString();

			if (!chooser.getSelectedFile().exists()) { // selected invalid file

				// A typed name that does not exist falls back to its parent directory, if that
				// exists.
				nChar = Math.max(theFile.length() - 1, 0);

				while (nChar > 0) {

					nChar--;

					if (theFile.charAt(nChar) == separator) {

						break;
					}
				}

				if ((new File(theFile.substring(0, nChar))).exists()) { // check if the parent directory exists

					result = true;
					IOStreamBase.setOutDirectoryBatch(theFile.substring(0, nChar));
				}
				else {

					new Alert(this, Strings.getString(108) + chooser.getSelectedFile().toString() + Strings.getString(109), false);
				}
			}
			else { // OK to choose selected directory

				result = true;
				IOStreamBase.setOutDirectoryBatch(theFile);
			}
		}

		chooser = null;

		return result;
	}

	/**
	 * Method to show the About dialog
	 */

	public final void processAbout() {

		boolean modeChange;

		modeChange = pauseForDialog();

		new About(this, true);
		mPauseForDialog = false;

		if (modeChange) {

			processActionButton();
		}
	}

	/**
	 * Method to show and process the Preferences Dialog
	 */

	public final void processPreferences() {

		PrefsDialog prefs;
		boolean modeChange, resetAlerts, resetWindow, resetSettings;
		int bufferLength;

		Controller.this.toFront();

		// The current geometry is stored first, so that setLocation and setSize below restore it
		// unless setDefaults resets it.
		mLastLeft = getLocation().x;
		mLastTop = getLocation().y;
		mLastWidth = getSize().width;
		mLastHeight = getSize().height;

		modeChange = pauseForDialog();

		prefs = new PrefsDialog(this, mLanguage);
		mPauseForDialog = false;

		if ((prefs.getDialogResponse() & PrefsDialog.SAVE) != 0) {

			// update the variable settings

			if (mBufferLength != prefs.getBufferLength()) {

				// recreate the display and workings arrays with the new buffer length after checking for available heap memory

				bufferLength = mBufferLength;
				mBufferLength = prefs.getBufferLength();

				if (!initMainArrays()) {

					new Alert(this, Strings.getString(196), false);

					// If the new length cannot be allocated, the previous length is restored and
					// allocated again. If that also fails, the application quits.
					mBufferLength = bufferLength;

					if (!initMainArrays()) {

						// Show alert

						new Alert(this, Strings.getString(196) + Strings.getString(197), false);
						processQuit();
					}
				}
			}

			// The response bits are 1 for OK, 2 for logging, 4 for append, 8 for same folder, 0x10
			// for stop at markers, 0x20 for beep, 0x40 for stop on completion, and 0x80, 0x100 and
			// 0x200 for the three resets.
			mBeepOnCompletion = ((prefs.getDialogResponse() & PrefsDialog.BEEP) != 0);
			mStopOnCompletion = ((prefs.getDialogResponse() & PrefsDialog.STOP) != 0);

			if (mMarkerDialog != null) {

				mMarkerDialog.setStopOnCompletion(mStopOnCompletion);
			}

			mAppend = ((prefs.getDialogResponse() & PrefsDialog.APPEND) != 0);
			mAppendString = prefs.getAppendString();

			mSameFolder = ((prefs.getDialogResponse() & PrefsDialog.SAME_FOLDER) != 0);

			IOStreamBase.setOutDirectoryBatch(prefs.getDirectoryString());

			if (mBatchDialog != null) {

				mBatchDialog.setChooseFolderLabel();
			}

			mStopAtMarkers = ((prefs.getDialogResponse() & PrefsDialog.MARKERS) != 0);

			if (mMarkerDialog != null) {

				mMarkerDialog.setStopAtMarkers(mStopAtMarkers);
			}
		
			resetAlerts = ((prefs.getDialogResponse() & PrefsDialog.RESET_ALERTS) != 0);
			resetWindow = ((prefs.getDialogResponse() & PrefsDialog.RESET_WINDOW) != 0);
			resetSettings = ((prefs.getDialogResponse() & PrefsDialog.RESET_DEFAULTS) != 0);

			// Resets run after the dialog values are stored, so a reset overrides the choices just
			// made. The window geometry captured above is what a window reset replaces.
			setDefaults(resetAlerts, resetWindow, resetSettings);

			if (!mLanguage.equals(prefs.getLanguageChoice())) {

				setLanguage(prefs.getLanguageChoice());
			}

			// The log file is opened or closed only when the logging choice differs from the
			// current state. A reset of the other options has closed it and keeps it closed.
			if (((prefs.getDialogResponse() & PrefsDialog.LOGGING) != 0) && !mLogging && !resetSettings) {

				openLogFile("logging commenced");
			}

			if (((prefs.getDialogResponse() & PrefsDialog.LOGGING) == 0) && mLogging) {

				closeLogFile("logging stopped");
			}

			// update menu settings

			setSoundButtons(getSoundSetting());
			mLoopCkbx.setSelected(mLoop);
			mMenus.setLoopMenu(mLoop);

			// update the window size and position

			setLocation(mLastLeft, mLastTop);
			setSize(mLastWidth, mLastHeight);

			doLayout();
			repaint();

			// set the wave display geometry to match the window size

			if (resetWindow) {

				mDisplay.doLayout();
			}
		}

		if (modeChange) {

			processActionButton();
		}
	}

	/**
	 * Method to show the Mixer Settings Dialog and update the Mixer choice
	 */

	public final void processMixerSettings() {

		SoundDialog sDialog;
		boolean modeChange;
		int mixSelect;

		Controller.this.toFront();

		modeChange = pauseForDialog();

		sDialog = new SoundDialog(this, mMixerInfo, mMixer, mSelectedMixer, mMasterGain);
		mPauseForDialog = false;

		if ((sDialog.getDialogResponse() & 1) != 0) {

			// get the Master Gain selection and the selected mixer

			for (mixSelect = 0; mixSelect < mMixerInfo.length; mixSelect++) {

				if (mMixer[mixSelect] != null) { // we must check that we are allowed to create a line with this mixer because this is not trapped by mixer.getLine()

					if (mMixerInfo[mixSelect].toString().equals(sDialog.getSelectedMixer())) {

						mMixerIndex = mixSelect;
						break;
					}
				}
			}

			// update the processes for the new mixer settings

			if ((mProcess != null) && !mSelectedMixer.equals(sDialog.getSelectedMixer())) {

				mProcess.setMixer();
			}

			if ((mProcess != null) && (mMasterGain != sDialog.getMasterGain())) {

				mProcess.setMasterGain(sDialog.getMasterGain());
			}

			// The old values are compared above before being replaced here, so the process is told
			// only about real changes.
			mSelectedMixer = sDialog.getSelectedMixer();
			mMasterGain = sDialog.getMasterGain();
		}

		if (modeChange) {

			processActionButton();
		}
	}

	/**
	 * Method to update the horizontal scale in the waveform display
	 *
	 * @param scale the horizontal scale
	 */

	public final void processHorizontalScale(int scale) {

		int maxHScale;

		mScale = scale;

		maxHScale = 1;
		for (int i = 0; i < mScale; i++) {

			maxHScale *= 2;
		}

		// set the Scale menu state

		mMenus.setScaleMenu(mScale);

		// apply the scale to the Display input channel and display scales

		mDisplay.setHorizontalScale(mScale, maxHScale);
	}

	/**
	* Method to show and process the Shortcuts Dialog
	*/

	public final void processShortcuts() {

		if (mIShortcuts == null) {

			mIShortcuts = getNewShortcuts(mShortcutsHPos, mShortcutsVPos);
		}

		mIShortcuts.toFront();
	}

	/**
	* Method to store the Shortcuts Dialog position when it is closed
	*
	* @param hPos the horizontal position
	* @param vPos the vertical position
	*/

	public final void setShortcutsPos(int hPos, int vPos) {

		mShortcutsHPos = hPos;
		mShortcutsVPos = vPos;

		// Clearing the reference lets processShortcuts create a new dialog next time.
		mIShortcuts = null;
	}

	/**
	* Method to set the Markers
	*
	* @param pMarkers the set of markers to be set
	* @param currentPosition the current playback position
	* @param totalLength the total length
	*/

	public final void setMarkerDialog(Markers pMarkers, int currentPosition, int totalLength) {

		mMarkers = pMarkers;
		mMarkerDialog = new MarkerDialog(this, mMarkers, currentPosition, totalLength, mMarkerDialogHPos, mMarkerDialogVPos);

		int markerCount = mMarkers.getNumberOfMarkers();

		// With stop on completion one marker is not counted. The dialog then shows only if another
		// marker remains or stop at markers is set.
		if (mStopOnCompletion) {

			markerCount--;
		}

		setMarkerDialog(mStopAtMarkers || (markerCount > 0));

		// enable the Markers menu item

		mMenus.enableMarkersItem(true);
	}

	public final void setMarkerDialog(boolean visible) {

		mMarkerDialog.setVisible(visible);

		if (visible) {

			mMarkerDialog.toFront();
		}
	}

	public final void disposeMarkerDialog() {

		if (mMarkerDialog != null) {

			// The dialog position is saved before disposal, so the next dialog opens in the same
			// place.
			mMenus.enableMarkersItem(false);

			// update the opening position of the Marker Dialog

			mMarkerDialogHPos = mMarkerDialog.getLocation().x;
			mMarkerDialogVPos = mMarkerDialog.getLocation().y;

			mMarkerDialog.dispose();

			mMarkerDialog = null;
			mMarkers = null;
		}
	}

	/**
	 * Method to detect user clicking on one of the AButtons and pass to display
	 *
	 * @param button the AButton
	 */

	public final void buttonPressed(AButton button) {

		if (button == mFwdButton) {

			mSoundBar.processScrollButton(1); // go forwards
		}

		if (button == mBckButton) {

			mSoundBar.processScrollButton(-1); // go backwards
		}

		setFocus();
	}

	/**
	* Method to pause for a dialog
	*
	* @return true if requests a pause
	*/

	public final boolean pauseForDialog() {

		boolean result = false;

		// On Mac OS the next space-bar event is swallowed once by keyPressed, matching
		// setSpaceBarConsumed.
		if (isMacOS()) {

			mSpaceBarConsumed = true;
		}
		else {

			mSpaceBarConsumed = false;
		}

		// Only a running process is paused. A true return tells the caller to call
		// processActionButton again after the dialog to resume.
		if (mStatus == WORKING) {

			mPauseForDialog = true;
			processActionButton();

			result = true;
		}

		return result;
	}

	/**
	 * Method to set the audio open status and the corresponding menu graphics and main window button states
	 * 
	 * @param audioOpen boolean true if an audio file is currently open
	 */

	public final void setAudioState(boolean audioOpen) {

		mAudioOpen = audioOpen;

		mNoSoundRdbtn.setEnabled(mAudioOpen);
		mSoundInRdbtn.setEnabled(mAudioOpen);
		mSoundDiffRdbtn.setEnabled(mAudioOpen);
		mSoundOutRdbtn.setEnabled(mAudioOpen);

		if (audioOpen) {

			mLoopCkbx.setSelected(mLoop);
		}
		else {

			// Closing audio forces NO_SOUND and unticks Loop without changing mLoop, so reopening
			// restores the loop choice.
			setSoundButtons(NO_SOUND);
			mLoopCkbx.setSelected(false);
		}

		mLoopCkbx.setEnabled(mAudioOpen);

		mMenus.enableSoundMenu(mAudioOpen);
	}

	/**
	 * Method to set the Play Sound buttons for input and output sources.
	 *
	 * @param soundSetting one of NO_SOUND, NOISE, SOUND_IN or SOUND_OUT
	 */

	public final void setSoundButtons(int soundSetting) {

		// mResetButtons blocks radioButtonClicked while the selections change. It is cleared again
		// at the end.
		mResetButtons = true;
		mSoundSetting = soundSetting;

		mNoSoundRdbtn.setSelected(soundSetting == NO_SOUND);
		mSoundDiffRdbtn.setSelected(soundSetting == NOISE);
		mSoundInRdbtn.setSelected(soundSetting == SOUND_IN);
		mSoundOutRdbtn.setSelected(soundSetting == SOUND_OUT);

		mMenus.setSoundMenu(mSoundSetting);

		mSoundOutputReset = false;
		mResetButtons = false;
	}

	/**
	 * Method to set the Left and Right Scale settings
	 */

	public final void setLeftScale(int value) {

		// mResetScale stops stateChanged from unticking Auto Scale or raising its alert when the
		// value is set in code.
		mResetScale = true;

		mLeftScaleControl.setValue(value + 90);
		mLeftScaleLabel.setText(value + "dB");

		mResetScale = false;
	}

	public final void setRightScale(int value) {

		mResetScale = true;

		mRightScaleControl.setValue(value + 90);
		mRightScaleLabel.setText(value + "dB");

		mResetScale = false;
	}

	/**
	 * Method to process the Abort Button
	 */

	public final void processAbortButton() {

		int dialogResponse;

		// At end of file the abort needs no confirmation and always restarts the same job.
		if (mAtEndOfFile) {

			Controller.this.toFront();

			if (mStatus == PLAY) {

				finishPlay();
			}

			mPauseProcess = false;
			mAbortProcess = true;

			mAbortButton.setEnabled(false);
			mSoundBar.refresh(true, true); // reset the playback position

			mRestartProcess = true;

			if (mProcess != null) { // unlock the current process

				mProcess.unLock();
			}
			else { // for crash avoidance if mProcess is null

				finishProcessing(0, 0, 0); // pass three zeros to clear the Statistics field
			}
		}
		else {

			Controller.this.toFront();

			if (mStatus == PLAY) {

				finishPlay();
			}

			pauseForDialog();

			Alert alert = new Alert(this, Strings.getString(148), Strings.getString(7), Strings.getString(8), Strings.getString(9));
			mPauseForDialog = false;
			mPauseProcess = false;

			dialogResponse = alert.getDialogResponse();

			// Neither LEFT nor CENTRE set means the alert was cancelled. CENTRE requests a restart,
			// and LEFT alone aborts without one.
			if (((dialogResponse & Alert.LEFT) == 0) && ((dialogResponse & Alert.CENTRE) == 0)) {

				processActionButton(); // resume processing if the dialog is cancelled
			}
			else {

				mAbortProcess = true;

				mAbortButton.setEnabled(false);
				mSoundBar.refresh(true, true); // reset the playback position

				mRestartProcess = ((dialogResponse & Alert.CENTRE) != 0);

				if (mProcess != null) { // unlock the current process

					mProcess.unLock();
				}
				else { // for crash avoidance if mProcess is null

					finishProcessing(0, 0, 0); // pass three zeros to clear the Statistics field
				}
			}
		}
	}

	/**
	 * Method to tell processes that end of file has been reached
	 */

	public final void setEndOfFile() {

		mAtEndOfFile = true;
		mAbortButton.setLabel(Strings.getString(8));
	}

	/**
	 * Method to confirm OK to quit if processing exit when quit is selected
	 */

	public final void processQuit() {

		boolean modeChange;
		int result;

		if (mStatus != NO_FILE) { // confirm if quit during processing

			Controller.this.toFront();

			modeChange = pauseForDialog();

			Alert alert = new Alert(this, Strings.getString(149), Strings.getString(121), Strings.getString(122), false);
			mPauseForDialog = false;

			result = alert.getDialogResponse();

			// RIGHT, the second button, cancels the quit.
			if ((result & Alert.RIGHT) != 0) {

				if (modeChange) { // resume processing if requested mode change and quit canceled

					processActionButton();
				}

				return;
			}
		}

		// check if shortcuts dialog is open to record its current position

		saveShortCutPosition();

		// check if marker dialog is open to record its current position

		if (mMarkerDialog != null) {

			mMarkerDialogHPos = mMarkerDialog.getLocation().x;
			mMarkerDialogVPos = mMarkerDialog.getLocation().y;
		}

		// dispose of any jobs that have not yet been started

		if (mBatchMode && (getJobCount() > 0)) {

			restoreSettings();
		}

		// Unstarted jobs have their files closed with the abort flag before exit. Trial times and
		// preferences are written after this.
		while (getJobCount() > 0) {

			getJobAt(0).getIOStream().closeSoundFiles(true, true);
			getJobAt(0).dispose();

			removeFromJobList(getJobAt(0));
		}

		writePreferences();

		// finalise the persistent storage for Trial registration

		if (mRegTime >= 0) {

			finaliseTimes(mTimes, mFirstTime, new Date().getTime(), mRegTime);
		}

		// if logging an extra line is printed immediately after pressing this OK button.

		if (mLog != null) { // logging is enabled

			closeLogFile("finish execution");
		}

		// finally close the program

		System.exit(0);
	}

	/**
	 * The following methods are used to check if the user name and the registration code are valid.
	 */

	public final boolean checkRegistration(String user, String regCode, boolean writeAlert) {

		long ucode;

		mRegIsValid = false;

		if (user.length() == 0) {

			if (writeAlert) {

				// Show an alert explaining that the user name is zero-length

				new Alert(this, Strings.getString(71), false);
			}

			return false;
		}

		ucode = encode(user);

		// A NumberFormatException from decoding leaves mRegIsValid false, with no alert shown.
		try { // try-catch block to protect against a malformed code causing a NumberFormatException

			if (regCode.length() > 0) {

				if (mConfiguration != null) {

					DecodeRegCode decoder = new DecodeRegCode(false, mConfiguration);

					String cleanString = "";

					// A user might put in characters like ' ' to aid formatting. This loop keeps just the letters, digits and '-'

					for (int i = 0; i < regCode.length(); i++) {

						// The first pass keeps letters, digits and '-'. If that decode fails, the
						// second pass keeps everything except space characters. The decode below
						// runs in either case on the final string.
						if (Character.isLetterOrDigit(regCode.charAt(i)) || regCode.substring(i, i + 1).equals("-")) {

							cleanString += regCode.substring(i, i + 1);
						}
					}

					decoder.decode(cleanString);

					if (!decoder.isRegCodeValid()) {

						cleanString = ""; // reset empty string ...

						for (int i = 0; i < regCode.length(); i++) {

							if (!Character.isSpaceChar(regCode.charAt(i))) {

								cleanString += regCode.substring(i, i + 1);
							}
						}
					}

					decoder.decode(cleanString); // ... and try again

					if (!decoder.isRegCodeValid()) {

						if (writeAlert) {

							// Show an alert explaining that the string is invalid

							new Alert(this, Strings.getString(74) + getApplicationName() + Strings.getString(75), false);
						}
					}
					else {

						// A code that decodes is also checked against the seed derived from the
						// user name. Only then are mUser and mRegString replaced, with the cleaned
						// code stored.
						if (!compareSeeds(user, decoder.getUserSeed())) {

							if (writeAlert) {

								// Show an alert explaining that the user-name/pass-code pair did not match

								new Alert(this, Strings.getString(76), false);
							}
						}
						else {

							mRegIsValid = true;
							mUser = user; // set current user
							mRegString = cleanString; // set current regCode
						}
					}
				}
				else {
					ucode += 1;
				}
			}
			else {

				if (writeAlert) {

					// Show an alert explaining that the registration code is zero-length

					new Alert(this, Strings.getString(72) + getApplicationName() + Strings.getString(73), false);
				}
			}
		}
		// catch exception generated by a malformed regCode
		catch (NumberFormatException error) {
		}

		// return true if the regCode and the user name are valid

		return mRegIsValid;
	}

	// Common general purpose methods

	public final String currentTime() {

		Calendar calendar;

		calendar = Calendar.getInstance();

		// Adding 100 and taking characters 1-2 pads minutes and seconds to two digits, so 7
		// becomes "107" and then "07". The hour is not padded.
		return (calendar.get(Calendar.HOUR_OF_DAY) + ":" + (Integer.toString(calendar.get(Calendar.MINUTE) + 100)).substring(1, 3) + ":" + (Integer
				.toString(calendar.get(Calendar.SECOND) + 100)).substring(1, 3));
	}

	public final void setWindowTitle(IOStreamBase iio) {

		String rateDec;

		// Adding 5000 to the remainder gives a four-digit string whose last three digits are the
		// kHz fraction. For example, 44100 Hz gives 100, then "5100", then "44.100kHz".
		rateDec = Integer.toString(5000 + iio.getRawSampleRate() % 1000);

		setTitle(iio.getFileName() + " (" + sample2Time(iio.getNumberOfFrames(), iio.getSampleRate()) + "/" + iio.getRawSampleRate() / 1000 + "."
				+ rateDec.substring(1, 4) + "kHz/" + iio.getSampleSize() + "bit" + ")");
	}

	public final String sample2Time(int iSample, int sampleRate) { // time is returned with millisecond precision

		int mSecTotal, mSecMod, minutes, mSeconds, seconds;

		// Negative sample positions count as 0, and the result is rounded to the nearest
		// millisecond. For example, 132300 samples at 44100 Hz gives 3000 ms.
		mSecTotal = (int) (1000.0 * Math.max(iSample, 0) / sampleRate + 0.5);

		minutes = mSecTotal / (60 * 1000);
		mSecMod = mSecTotal % (60 * 1000);
		mSeconds = mSecMod % 1000;
		seconds = mSecMod / 1000;

		// Adding 500 or 5000 and dropping the first digit pads with zeros. For example, 3 seconds
		// becomes "503", then "03", and 0 ms becomes "5000", then "000". The result is "0:03:000".
		// Minutes are not padded.
		return (Integer.toString(minutes) + ":" + (Integer.toString(seconds + 500)).substring(1, 3) + ":" + (Integer.toString(mSeconds + 5000))
				.substring(1, 4));
	}

	public final int time2Sample(String timeStr, int sampleRate) {

		int length, cColon, pColon, minutes, seconds, milliseconds, iSample;
		String partStr;

		partStr = null;

		// get data following the second colon

		cColon = -1;
		pColon = -1;

		length = timeStr.length();

		// This scans from the end, so cColon is the last colon and pColon the one before it. Each
		// stays -1 when absent, and then the loop below does not run.
		for (int c = length; c > 0; c--) {

			if (timeStr.substring(c - 1, c).equals(":")) {

				cColon = c - 1;
				break;
			}
		}

		for (int c = cColon; c > 0; c--) {

			if (timeStr.substring(c - 1, c).equals(":")) {

				pColon = c - 1;
				break;
			}
		}

		boolean validInts = true;

		// The fields follow the m:ss:mmm layout of sample2Time. The text after the last colon is
		// counted in milliseconds, the middle field in seconds, and the text before pColon in
		// minutes. Text with no colon is read entirely as milliseconds.
		if (cColon + 1 < length) {

			partStr = timeStr.substring(cColon + 1, length);

			try {

				milliseconds = Integer.parseInt(partStr);
			}
			catch (NumberFormatException nex) {

				validInts = false;
				milliseconds = 0;
			}
		}
		else {

			milliseconds = 0;
		}

		// get data between the two colons

		if (validInts && (pColon + 1 < cColon)) {

			partStr = timeStr.substring(pColon + 1, cColon);

			try {

				seconds = Integer.parseInt(partStr);
			}
			catch (NumberFormatException nex) {

				validInts = false;
				seconds = 0;
			}
		}
		else {

			seconds = 0;
		}

		// pColon > 0 requires text before the first colon. A string starting with ':' reads that
		// field as 0.
		if (validInts && (pColon > 0)) {

			partStr = timeStr.substring(0, pColon);

			try {

				minutes = Integer.parseInt(partStr);
			}
			catch (NumberFormatException nex) {

				validInts = false;
				minutes = 0;
			}
		}
		else {

			minutes = 0;
		}

		if (validInts) {

			// For example, "0:03:000" at 44100 Hz gives 0.001 * 44100 * (0 + 1000 * (3 + 0)) =
			// 132300, which reverses sample2Time. An empty string gives 0.
			iSample = (int) (0.001 * sampleRate * (milliseconds + 1000 * (seconds + 60 * minutes)) + 0.5);
		}
		else {

			// Any field that is not an integer makes the whole result -1, so callers must test for
			// a negative value.
			iSample = -1;
		}

		return iSample;
	}

	public final void paintBox(Graphics g, int iLeft, int iTop, int iRight, int iBottom, Label eLabel) {

		int width;

		g.setColor(Color.darkGray);
		g.drawRect(iLeft, iTop, iRight - iLeft, iBottom - iTop);

		if (eLabel == null) {

			return;
		}

		// The label is narrowed by the platform spacing. The cleared strip behind it breaks the
		// box outline where the label sits.
		width = eLabel.getPreferredSize().width - sSpacing2;

		g.clearRect(iLeft + 6, iTop - 10, width + 2, 20);

		eLabel.setBounds(iLeft + 7, iTop - 10, width, 18);
		eLabel.repaint();
	}

	/**
	 * Method to draw the Resize handle
	 */

	public final void paintGrowBox(Graphics g, int right, int bottom) {

		g.setColor(growColor);

		// Four dark diagonals at 4-pixel steps, each followed by a white line one pixel further
		// in, form the ridged grow box.
		g.drawLine(right - 4, bottom - 18, right - 18, bottom - 4);
		g.drawLine(right - 4, bottom - 14, right - 14, bottom - 4);
		g.drawLine(right - 4, bottom - 10, right - 10, bottom - 4);
		g.drawLine(right - 4, bottom - 6, right - 6, bottom - 4);

		g.setColor(Color.white);

		g.drawLine(right - 4, bottom - 17, right - 17, bottom - 4);
		g.drawLine(right - 4, bottom - 13, right - 13, bottom - 4);
		g.drawLine(right - 4, bottom - 9, right - 9, bottom - 4);
		g.drawLine(right - 4, bottom - 5, right - 5, bottom - 4);
	}

	/**
	 * Method to position a label below a vertical slider
	 *
	 * @param label the label to be repositioned
	 * @param slider the slider beneath which the label is to be positioned
	 */

	public final void positionLabel(Label label, JSlider slider) {

		int sWidth, sLeft, sTop;

		try {
			sWidth = label.getPreferredSize().width;

			sLeft = slider.getLocation().x;
			sTop = slider.getLocation().y;

			// A slider without bounds yet throws inside this block, and the label then keeps its
			// position.
			label.setBounds(sLeft + (slider.getSize().width - sWidth) / 2, sTop + sSpacing7, sWidth, 20);
		}
		catch (Exception ex) { // slider may not yet exist
		}
	}

	/**
	 * Method to open a URL in a browser
	 *
	 * @param url the URL to send to a browser
	 */

	public final void goToWebsite(String url) {

		Runtime run;

		run = Runtime.getRuntime();

		try {

			// Only Mac OS and Windows launch a browser. On other platforms nothing happens and no
			// alert is shown.
			if (isMacOS()) {

				run.exec("open " + url);
			}

			if (isWindows()) {

				run.exec("rundll32 url.dll,FileProtocolHandler " + url);
			}
		}
		catch (Exception ex) {

			new Alert(this, Strings.getString(70), false);
		}
	}

	public final int readCommonPreferences(int bVersion, int nBuildMax, String infoClassName) {

		// Initialise licence details before window setup

		if (infoClassName != null) {

			checkLicenceInfo(infoClassName);
		}

		// Limit the stored build number to the range bVersion to nBuildMax

		bVersion = limitValue(mPrefs.getInt("build", nBuildMax), bVersion, nBuildMax);
		mUpdateVersion = mPrefs.get("updateversion", getApplicationVersion());

		// restore the last used directories and file

		String last;

		last = mPrefs.get("lastin", "");
		if (!last.equals("")) {

			IOStreamBase.setLastInDirectory(last);
		}

		last = mPrefs.get("lastfile", "");
		if (!last.equals("")) {

			IOStreamBase.setLastInFile(last);
		}

		last = mPrefs.get("lastout", "");
		if (!last.equals("")) {

			IOStreamBase.setLastOutDirectory(last);
		}

		last = mPrefs.get("lastoutbatch", "");
		if (!last.equals("")) {

			IOStreamBase.setOutDirectoryBatch(last);
		}

		// set up the window geometry

		int minWidth, minHeight;

		minWidth = mDefaultWidth + getInsets().left + getInsets().right;
		minHeight = mDefaultHeight + getInsets().top + getInsets().bottom;

		mLastLeft = mPrefs.getInt("lastleft", mDefaultLeft);
		mLastTop = mPrefs.getInt("lasttop", mDefaultTop);
		mLastWidth = mPrefs.getInt("lastwidth", minWidth);
		mLastHeight = mPrefs.getInt("lastheight", minHeight);

		// When the stored update version is older than the running one, the window is enlarged to
		// at least the default size.
		if (convertVersionString(mUpdateVersion) < convertVersionString(getApplicationVersion())) {

			mLastWidth = Math.max(mLastWidth, minWidth);
			mLastHeight = Math.max(mLastHeight, minHeight);
		}

		// read buffer lengths from persistent storage

		mBufferLength = mPrefs.getInt("bufferlength", 0x080000);

		// Only the three lengths 0x080000, 0x100000 and 0x200000 are accepted, and any other
		// stored value resets to the smallest.
		if ((mBufferLength != 0x080000) && (mBufferLength != 0x100000) && (mBufferLength != 0x200000)) {

			mBufferLength = 0x080000;
		}

		// read the miscellaneous variable settings from persistent storage

		mSoundSetting = limitValue(mPrefs.getInt("sound", NO_SOUND), NO_SOUND, SOUND_OUT);

		mSelectedMixer = mPrefs.get("mixer", "");
		mMasterGain = limitValue(mPrefs.getInt("mastergain", 20), 8, 32);

		mLoop = mPrefs.getBoolean("loop", false);
		mBeepOnCompletion = mPrefs.getBoolean("beep", false);
		mStopOnCompletion = mPrefs.getBoolean("pause", false);
		mSameFolder = mPrefs.getBoolean("samefolder", true);
		mStopAtMarkers = mPrefs.getBoolean("markers", false);

		// These keys are removed on every start, so older preference sets lose them.
		mPrefs.remove("samefolderbatch"); // remove an outdated keyword

		mAppend = mPrefs.getBoolean("append", true);
		mAppendString = mPrefs.get("appendstring", getDefaultAppendString());

		mLogging = mPrefs.getBoolean("logging", false);
		mLogDirectory = mPrefs.get("logdirectory", "");
		// The default language is the system locale's language name written in English.
		mLanguage = mPrefs.get("language", Locale.getDefault().getDisplayLanguage(Locale.UK));
		mScale = limitValue(mPrefs.getInt("scale", 0), 0, 8);

		mShowOverwriteAlert = mPrefs.getBoolean("overwritealert", true);
		mShowMonoAlert = mPrefs.getBoolean("monoalert", true);
		mShowFinishAlert = mPrefs.getBoolean("finishalert", true);
		mShowPlayAlert = mPrefs.getBoolean("playalert", true);
		mShowAutoScaleAlert = mPrefs.getBoolean("autoscalealert", true);
		mShowHeadersAlert = mPrefs.getBoolean("headersalert", true);
		mShowFilePathAlert = mPrefs.getBoolean("filepathalert", true);

		// read the dialog positions

		mShortcutsHPos = mPrefs.getInt("shortcutleft", mDefaultLeft);
		mShortcutsVPos = mPrefs.getInt("shortcuttop", mDefaultTop);

		mMarkerDialogHPos = mPrefs.getInt("markerdialogleft", mDefaultLeft);
		mMarkerDialogVPos = mPrefs.getInt("markerdialogtop", mDefaultTop);

		// read the File dialog crashes and state

		mPrefs.remove("dialogcrashes"); // remove obsolete keys
		mPrefs.remove("nativedialog");

		if (isMacOS() || isWindows()) {

			mDialogCrashes = mPrefs.getInt("filedialogcrashes", 0);
			mNativeDialogs = mPrefs.getBoolean("nativefiledialog", true);
		}
		else { // other platforms always use the native dialog

			mDialogCrashes = 0;
			mNativeDialogs = true;
		}

		// limit to the screen area in case this has been reduced since the pref were set

		int sHeight, sWidth;

		sHeight = getToolkit().getScreenSize().height;
		sWidth = getToolkit().getScreenSize().width;

		// limitValue applies the lower bound last, so on a screen narrower than 500 pixels the
		// width is still 500.
		mLastWidth = limitValue(mLastWidth, 500, sWidth);
		mLastHeight = limitValue(mLastHeight, 300, sHeight);

		// At least 40 pixels of the window stay on screen. For example, an 800-pixel-wide window
		// on a 1920-pixel screen keeps its left edge between -760 and 1880.
		mLastLeft = limitValue(mLastLeft, -mLastWidth + 40, sWidth - 40);
		mLastTop = limitValue(mLastTop, -mLastHeight + 40, sHeight - 40);

		mShortcutsHPos = limitValue(mShortcutsHPos, 0, sWidth - 40);
		mShortcutsVPos = limitValue(mShortcutsVPos, 0, sHeight - 40);
		mMarkerDialogHPos = limitValue(mMarkerDialogHPos, 0, sWidth - 40);
		mMarkerDialogVPos = limitValue(mMarkerDialogVPos, 0, sHeight - 40);

		return bVersion;
	}

	public final void writeCommonPreferences(int nBuildMax, boolean isMainWindow) {

		// write persistent storage of the seeding and use parameters

		if (isMainWindow) {

			// Registration and trial values are written only for the main window. Every other key
			// is written in both cases.
			mPrefs.put("owner", mUser);
			mPrefs.putLong("ownercode", mUserCode);
			mPrefs.put("regcode", mRegString);
			mPrefs.putLong("regchck", mRegCheck);
			mPrefs.putLong("ftime", mFirstTime);
			// The check code is the encoded first-run time. calculateDaysToGo recomputes it and
			// treats a mismatch as no days left.
			mPrefs.putLong("ctime", encode(Long.toString(mFirstTime)));
		}
		mPrefs.putInt("build", nBuildMax);
		mPrefs.put("updateversion", mUpdateVersion);

		mPrefs.put("lastin", IOStreamBase.getLastInDirectory());
		mPrefs.put("lastfile", IOStreamBase.getLastInFile());
		mPrefs.put("lastout", IOStreamBase.getLastOutDirectory());
		mPrefs.put("lastoutbatch", IOStreamBase.getOutDirectoryBatch());

		mPrefs.putInt("lastleft", getLocation().x);
		mPrefs.putInt("lasttop", getLocation().y);
		mPrefs.putInt("lastwidth", getSize().width);
		mPrefs.putInt("lastheight", getSize().height);

		mPrefs.putInt("bufferlength", mBufferLength);

		// write the miscellaneous variable settings to persistent storage

		mPrefs.putInt("sound", getSoundSetting());

		mPrefs.put("mixer", mSelectedMixer);
		mPrefs.putInt("mastergain", mMasterGain);

		mPrefs.putBoolean("loop", mLoop);
		mPrefs.putBoolean("beep", mBeepOnCompletion);
		mPrefs.putBoolean("pause", mStopOnCompletion);
		mPrefs.putBoolean("samefolder", mSameFolder);
		mPrefs.putBoolean("markers", mStopAtMarkers);
		mPrefs.putBoolean("append", mAppend);
		mPrefs.put("appendstring", mAppendString);
		mPrefs.putBoolean("logging", mLogging);
		mPrefs.put("logdirectory", mLogDirectory);
		mPrefs.put("language", mLanguage);
		mPrefs.putInt("scale", mScale);

		mPrefs.putBoolean("overwritealert", mShowOverwriteAlert);
		mPrefs.putBoolean("monoalert", mShowMonoAlert);
		mPrefs.putBoolean("finishalert", mShowFinishAlert);
		mPrefs.putBoolean("playalert", mShowPlayAlert);
		mPrefs.putBoolean("autoscalealert", mShowAutoScaleAlert);
		mPrefs.putBoolean("headersalert", mShowHeadersAlert);
		mPrefs.putBoolean("filepathalert", mShowFilePathAlert);

		// write the dialog positions

		mPrefs.putInt("shortcutleft", mShortcutsHPos);
		mPrefs.putInt("shortcuttop", mShortcutsVPos);

		mPrefs.putInt("markerdialogleft", mMarkerDialogHPos);
		mPrefs.putInt("markerdialogtop", mMarkerDialogVPos);

		// write the File dialog crashes and state

		if (isMacOS() || isWindows()) {

			mPrefs.putInt("filedialogcrashes", mDialogCrashes);
			mPrefs.putBoolean("nativefiledialog", mNativeDialogs);
		}
		
		// make sure the preferences are actually written to disk

		try {

			mPrefs.flush();
		}
		catch (Exception ex) {
		}
	}

	public final boolean importSettings() { // find the file saved on disk and return true if the operation is successfully completed

		FileInputStream fi;
		DataInputStream di;
		IUserSetting settingsObject = null, importedSetting;
		String name;
		boolean importOK, overwriteAll, askOverwrite;
		int nSettings, version;

		File importedFile = null;
		importOK = false;

		overwriteAll = false;
		askOverwrite = true;

		try {

			FileDialog fd = new FileDialog(this, Strings.getString(200), FileDialog.LOAD);

			if (mLogDirectory != null) {

				fd.setDirectory(mLogDirectory);
			}
			fd.setVisible(true);

			if (fd.getFile() != null) {

				importedFile = new File(fd.getDirectory(), fd.getFile());
			}
			fd.dispose();

			if (importedFile != null) { // a new file has been chosen

				fi = new FileInputStream(importedFile);
				di = new DataInputStream(fi);

				try { // attempt to read the file

					name = di.readUTF();
					version = di.readInt(); // assume backwards compatible if the version number is lower than the current version
					nSettings = di.readInt();

					// The file must start with the application name plus "Settings" and hold at
					// least one setting. Otherwise the import reports failure.
					if (name.equals(getApplicationName() + "Settings") && (nSettings > 0)) { // if the file has been read create the settings

						for (int i = 0; i < nSettings; i++) {

							name = di.readUTF();
							importedSetting = getNewUserSetting(name);
							importedSetting.readSetting(di, version);

							// check for pre-existing User Settings with the same name

							boolean newSetting = true;

							for (int n = 0; n < getUserSettingsCount(); n++) {

								settingsObject = (IUserSetting) getUserSettingsAt(n);

								if (settingsObject.getName().equals(name)) {

									newSetting = false;
									break;
								}
							}

							if (newSetting) { // this is a new setting so save as normal

								mUserSettings.addElement(importedSetting);
							}
							else { // resolve if the old setting should be over-written

								// The overwrite question is asked once per import, and LEFT in
								// the answer applies to every later duplicate. A duplicate that is
								// not overwritten is discarded.
								if (askOverwrite) {

									overwriteAll = ((new Alert(this, Strings.getString(161), Strings.getString(121), Strings.getString(122), false)
											.getDialogResponse() & Alert.LEFT) != 0);
									askOverwrite = false;
								}

								if (overwriteAll) {

									settingsObject.updateSetting(importedSetting);
								}

								importedSetting.dispose();
								importedSetting = null;
							}
						}

						importOK = true;
						fi = null;

						populateSettingsMenu(mSettingsMenu, true);
					}
				}
				catch (IOException ioex) {
				}

				di.close();
			}
		}
		catch (Exception ex) {
		}

		if (importOK) {
		}
		else {

			new Alert(this, Strings.getString(202), false);
		}

		return importOK;
	}

	public final boolean exportSettings(int version) { // return true if the operation is successfully completed

		FileOutputStream fo;
		DataOutputStream dO;
		IUserSetting currentSettings;
		boolean exportOK;
		int n;

		File savedFile = null;
		exportOK = false;

		try {

			FileDialog fd = new FileDialog(this, Strings.getString(201), FileDialog.SAVE);

			if (mLogDirectory != null) {

				fd.setDirectory(mLogDirectory);
			}

			fd.setVisible(true);

			if (fd.getFile() != null) {

				savedFile = new File(fd.getDirectory(), fd.getFile());
			}
			fd.dispose();

			if (savedFile != null) { // a new file has been chosen

				fo = new FileOutputStream(savedFile);
				dO = new DataOutputStream(fo);

				try { // attempt to save the file

					dO.writeUTF(getApplicationName() + "Settings"); // the name helps check that the file has been correctly exported
					dO.writeInt(version); // the version number is saved for backward compatibility
					dO.writeInt(getUserSettingsCount());

					for (n = 0; n < getUserSettingsCount(); n++) {

						currentSettings = (IUserSetting) mUserSettings.elementAt(n);
						// The import reads a UTF name before each setting, so each written setting
						// must begin with its name.
						currentSettings.writeSetting(dO);
					}
					exportOK = true;

					fo = null;
					dO.close();
				}
				catch (IOException ioex) {
					dO.close();
				}
			}
		}
		catch (Exception ex) {
		}

		if (exportOK) {
		}
		else {

			new Alert(this, Strings.getString(203), false);
		}

		return exportOK;
	}

	public final String shortenString(String oldString) {

		int maxLength;
		String saveString;

		maxLength = oldString.length();

		// Strings over 73 characters keep their last 70 characters behind "... ", so the result is
		// at most 74 characters long. For example, an 80-character path loses its first 10.
		if (maxLength > 73) {

			saveString = "... " + oldString.substring(maxLength - 70, maxLength);
		}
		else {

			saveString = oldString;
		}

		return saveString;
	}

	/**
	 * Method to convert x.y.z version string into a sequential three digit code
	 *
	 * @param versionNo the version string
	 * @return int the version integer
	 */

	public final int convertVersionString(String versionNo) {

		// Only single-digit fields at positions 0, 2 and 4 are read. For example, "2.1.3" gives
		// 213, and "2.1" gives 210 because its length is 3. Longer fields or other layouts
		// misparse or throw.
		return (100 * Integer.parseInt(versionNo.substring(0, 1)) + 10 * Integer.parseInt(versionNo.substring(2, 3)) + ((versionNo.length() > 3) ? Integer
				.parseInt(versionNo.substring(4, 5)) : 0));
	}

	// private methods

	private void initTimes(long[] times) {

		File readFile;
		DataInputStream dataStream;
		boolean successful;

		// Attempt to read the first and previous time values from a persistent directory

		times[0] = -1;
		// The slots hold the first-run time, the latest recorded time and the days left, with
		// defaults -1, -1 and 22. These are the same three values finaliseTimes writes.
		times[1] = -1;
		times[2] = 22;

		successful = false;

		try {
			// The read tries the temp directory first and falls back to the times directory. A
			// short file overwrites only the slots read before the failure.
			readFile = new File(mTempDirectory, mTimesFile);

			dataStream = new DataInputStream(new FileInputStream(readFile));

			try { // the defaults -1 -1 22 remain if the values cannot be read

				times[0] = dataStream.readLong();
				times[1] = dataStream.readLong();
				times[2] = dataStream.readLong();

				successful = true;
			}
			catch (Exception ex) {
			}

			dataStream.close();
		}
		catch (Exception ex) {
		}

		if (!successful) {

			try {
				readFile = new File(mTimesDirectory, mTimesFile);

				dataStream = new DataInputStream(new FileInputStream(readFile));

				try { // the defaults -1 -1 22 remain if the values cannot be read

					times[0] = dataStream.readLong();
					times[1] = dataStream.readLong();
					times[2] = dataStream.readLong();
				}
				catch (Exception ex) {
				}

				dataStream.close();
			}
			catch (Exception ex) {
			}
		}
	}

	private void finaliseTimes(long[] times, long firstTime, long currentTime, int daysLeft) {

		File file;
		DataOutputStream dataStream;
		boolean successful;

		// Attempt to write the first and current time values into a persistent directory

		successful = false;

		// The first-run time is set only once, when no time was read at start-up.
		if (times[0] == -1) {

			times[0] = firstTime;
		}

		// max keeps the latest time ever recorded, so a clock set earlier never lowers it.
		// calculateDaysToGo relies on that value.
		times[1] = Math.max(currentTime, times[1]);
		times[2] = daysLeft;

		try {
			// The write tries the times directory first and uses the temp directory only if that
			// fails. This is the reverse of the order in initTimes.
			file = new File(mTimesDirectory, mTimesFile);

			dataStream = new DataOutputStream(new FileOutputStream(file));

			try {

				dataStream.writeLong(times[0]);
				dataStream.writeLong(times[1]);
				dataStream.writeLong(times[2]);

				dataStream.flush();
				dataStream.close();

				successful = true;
			}
			catch (Exception ex) {
			}
		}
		catch (Exception ex) {
		}

		if (!successful) {

			try {
				file = new File(mTempDirectory, mTimesFile);

				dataStream = new DataOutputStream(new FileOutputStream(file));

				try {

					dataStream.writeLong(times[0]);
					dataStream.writeLong(times[1]);
					dataStream.writeLong(times[2]);

					dataStream.flush();
					dataStream.close();

					successful = true;
				}
				catch (Exception ex) {
				}
			}
			catch (Exception ex) {
			}
		}
	}

	private void getLicenseConfiguration() {

		String cString = "", seedString = "";
		long[] mapCodes = new long[61];
		int[] orders = new int[427];
		long seedCheck = -1;
		URL restURL;
		DataInputStream dataStream;
		int maxCount, sValue;

		try {

			// The resource is loaded through the class loader, so it is read from the
			// application's own classpath rather than from the file system.
			restURL = getClass().getClassLoader().getResource("resources/license");

			dataStream = new DataInputStream(restURL.openStream());

			try {

				for (int i = 0; i < 61; i++) {

					mapCodes[i] = dataStream.readLong();
				}

				seedString = dataStream.readUTF();
				seedCheck = dataStream.readLong();

				maxCount = 427;
				sValue = 9;

				// each long holds seven 9-bit indices

				for (int c = 0; c < 61; c++) {

					long testInt = mapCodes[c];

					for (int i = 0; i < 7; i++) {

						// Each long packs seven 9-bit indices, most significant first. The lowest
						// 9 bits go to slot 6 + 7c and the highest of the seven to slot 7c. Seven
						// fields use 63 bits, so the top bit of each long is never read. 61 longs
						// times 7 gives exactly the 427 slots of orders.
						orders[6 + c * 7 - i] = (int) (testInt & 0x1FF); // mask the lowest 9 bits
						testInt >>>= sValue; // shift to the next index
					}
				}

				// Each index picks one character of seedString, so every index, up to 511, must be
				// below its length. The 427 characters are assembled in index order, not in string
				// order.
				for (int i = 0; i < maxCount; i++) {

					cString += seedString.substring(orders[i], orders[i] + 1);
				}

				// The assembled string must encode to the stored check value. Otherwise an alert
				// is shown and the configuration string is set to null.
				if (seedCheck != encode(cString)) {

					new Alert(this, Strings.getString(77), false);
					cString = null;
				}
			}
			catch (IOException ioex) {
			}

			try {

				dataStream.close();
			}
			catch (Exception ex) {
			}
		}
		catch (Exception ex) { // standard I/O error where it is not possible to access or read the inbuilt resource

			new Alert(this, Strings.getString(78), false);
			cString = null;
		}

		// The first 378 characters form the configuration passed to DecodeRegCode. The remaining
		// ranges are fixed slices of the same 427-character string: 378-389, 389-397, 397-417 and
		// 417-426.
		mConfiguration = cString.substring(0, 378);

		// set the paths for saving the encoded time values depending on other parameters

		if (isMacOS()) {

			// On Mac OS the temp directory is the same 20-character slice appended to user.home.
			// On Windows the 11-character slice is used only as the primary directory.
			mTimesDirectory = cString.substring(397, 417);
			mTempDirectory = System.getProperty("user.home") + mTimesDirectory;
		}
		else if (isWindows()) {

			mTimesDirectory = cString.substring(378, 389);
			mTempDirectory = System.getProperty("java.io.tmpdir");
		}
		else {

			mTimesDirectory = System.getProperty("user.home");
			mTempDirectory = System.getProperty("java.io.tmpdir");
		}

		// set the File name for saving the encoded time values

		if (isWindows()) {

			// The file name is 8 characters on Windows and 9 characters elsewhere. Both read and
			// write in initTimes and finaliseTimes use it.
			mTimesFile = cString.substring(389, 397);
		}
		else {

			mTimesFile = cString.substring(417, 426);
		}
	}

	private void calculateDaysToGo(long ucode, long rcode, long ctime) {

		long cTime, ccode;
		Calendar dateCurrent;
		long timeCurrent;
		long contTime;

		// The first-run time from the times file takes precedence, but only when the preferences
		// held no first time. Its check code is then recomputed from it, so the stored ctime is
		// ignored in that case.
		if ((mTimes[0] > -1) && (mFirstTime == -1)) {

			// use the persistent first time value if it has been read...

			mFirstTime = mTimes[0];
			ccode = encode(Long.toString(mFirstTime));
		}
		else {

			// ... if not, use the stored check code

			ccode = ctime;
		}

		// A match of both encoded name and encoded code with the stored values is treated as
		// registered, and the code is then verified again through checkRegistration. mRegTime ends
		// as -1 when registered, 0 when expired, and a positive day count in trial mode.
		if ((ucode == mUserCode) && (rcode == mRegCheck)) { // check if user has registered

			if (mRegString.length() > 0) {

				// check if the Preferences string is a valid registration

				DecodeRegCode decoder = new DecodeRegCode(false, mConfiguration);
				decoder.decode(mRegString);

				if (checkRegistration(mUser, mRegString, false)) {

					// registered user, regTime = -1

					mRegTime = -1;
				}
				else {

					mRegTime = 0;
				}
			}
			else {

				mRegTime = 0;
			}
		}
		else {

			// No first time in the preferences or the times file means a first run. The trial
			// starts at 22, the same value initTimes uses as its default days-left slot.
			if (mFirstTime < 0) { // first run detected

				// call Trial mode with a running time of trialTime days

				mFirstTime = new Date().getTime();
				mRegTime = 22;

				// flag the program to set initial defaults

				mSetInitialDefaults = true;
			}
			else {

				dateCurrent = Calendar.getInstance();
				timeCurrent = dateCurrent.getTimeInMillis();

				// Elapsed milliseconds since the first run. 86400000 is the number of milliseconds
				// in a day.
				contTime = timeCurrent - mFirstTime;

				// check for cheats (e.g. changing the system date back to extend the trial time period) by checking if the current date is before the last recorded date

				if (mTimes[1] < timeCurrent) { // count the remaining days from the first run

					// This counts whole days since the first run. For example, 5 days 3 hours
					// after the first run gives 21 - 5 = 16. This branch is taken only when the
					// clock is later than the last recorded time.
					cTime = 21 - contTime / 86400000;
				}
				else { // ...or an invalid clock value has been set

					// When the clock is at or before the last recorded time, the stored days-left
					// value is reduced by one instead.
					cTime = mTimes[2] - 1;
				}

				// no days left if the first time value does not match its check code

				if (encode(Long.toString(mFirstTime)) != ccode) {

					// A first time whose encoded value differs from its check code leaves no days.
					// The result is then the smaller of this count and the stored days left,
					// floored at 0, so the count never rises above the value saved at the last
					// quit.
					cTime = 0;
				}

				// set regTime taking the smallest of the two possible values

				mRegTime = (int) Math.max(Math.min(cTime, mTimes[2]), 0);
			}
		}
	}

	private long encode(String this_string) {

		long ncode = 0;
		long shift, mask;
		long len;

		len = this_string.length();

		// shift is 64 / length in long arithmetic, with a minimum of 1. For example, 10 characters
		// give shift 6 and mask 63, 13 give 4 and 31, 20 give 3 and 15, and 32 or more give 7. A
		// zero-length string throws ArithmeticException, which is why callers test the length
		// first.
		shift = Math.max(64 / len, 1);

		if (shift < 3) {

			mask = 7;
		}
		else if (shift == 3) {

			mask = 15;
		}
		else if (shift == 4) {

			mask = 31;
		}
		else {

			mask = 63;
		}

		for (int i = 0; i < this_string.length(); i++) {

			int char_crunch;

			char_crunch = this_string.charAt(i);
			// Each character contributes only its value modulo mask, shifted in above the earlier
			// characters. Once more than 64 bits have been shifted, the oldest bits drop off the
			// top.
			ncode = (ncode << (int) shift) + char_crunch % mask;
			// abs keeps the running code non-negative after every step, except for Long.MIN_VALUE,
			// which abs returns unchanged.
			ncode = Math.abs(ncode);
		}

		return ncode;
	}

	private void processTrialMode(String applicationName) {

		Registration rDialog;

		// size and position the frame so that the Registration dialog is placed properly

		setSize(580, 255);
		// The frame is placed so that the Registration dialog opens at a known position.
		setLocation(60, 30);

		rDialog = new Registration(this, applicationName, mRegTime);

		// If regIsValid, write the persistent storage and save the registration information

		if (mRegIsValid) {

			mUserCode = encode(mUser);
			mRegCheck = encode(mRegString);
			mRegTime = -1;

			writePreferences();
		}
		else {

			// trial only or exit the application

			if (mRegTime == 0) {

				System.exit(0);
			}
		}
	}

	private void setDefaultTitle() {

		// Trial titles show the remaining days, and registered titles show the user when one is
		// known.
		if (mRegTime < 0) {

			if (mUser == null) {

				setTitle(mRegTitle);
			}
			else {

				setTitle(mRegTitle + Strings.getString(80) + mUser);
			}
		}
		else {

			setTitle(mRegTitle + mRegTime + Strings.getString(79));
		}
	}

	private void openLogFile(String comment) {

		String suggestedName;

		// The suggested name ends in whole seconds since the epoch.
		suggestedName = getApplicationName() + "-log-" + new Date().getTime() / 1000;

		try {

			FileDialog fd = new FileDialog(this, Strings.getString(162), FileDialog.SAVE);
			fd.setLocation(getLocation().x + 100, getLocation().y + 60);
			fd.setFile(suggestedName);

			if (!mLogDirectory.equals("")) {

				fd.setDirectory(mLogDirectory);
			}

			fd.setVisible(true);

			if (fd.getFile() != null) {

				mLogDirectory = fd.getDirectory();

				mLog = new PrintWriter(new FileOutputStream(new File(mLogDirectory, fd.getFile())));
			}

			fd.dispose();

			mLogging = true;

			Calendar cDate = Calendar.getInstance();
			// One is added because Calendar.MONTH counts from 0.
			mLog.println(getApplicationName() + " " + getApplicationVersion() + " build " + getApplicationBuild() + " : " + cDate.get(Calendar.DATE) + "/"
					+ (cDate.get(Calendar.MONTH) + 1) + "/" + cDate.get(Calendar.YEAR));

			String version = Strings.getString(84) + System.getProperty("java.version") + " " + Strings.getString(85)
					+ System.getProperty("java.vendor");

			if (isWindows()) {

				version += " on Windows OS";
			}

			mLog.println(version);
			mLog.println(comment + ": " + currentTime()); // prints the date and time to the log file
		}
		catch (Exception e) { // no logging device specified or access denied

			mLogging = false;
			mLog = null;

			new Alert(this, Strings.getString(163), false);
		}
	}

	private void closeLogFile(String comment) {

		try {

			mLog.println("----");
			mLog.println(comment + ": time " + currentTime());

			mLog.flush();
			mLog.close();
		}
		catch (Exception e) {
		}

		mLogging = false;
		mLog = null;
	}

	private void setInterfaceMetrics() {

		if (isMacOS()) { // Set the parameters for inter-component separations for Mac OS

			sSpacing1 = 0;

			// The third character of java.version selects the extra Mac OS spacing.
			if (Integer.parseInt(System.getProperty("java.version").substring(2, 3)) == 6) {

				sSpacing1 = 3;
			}

			sSpacing2 = 0; // label width reduction in paintBox
			sSpacing3 = 0;
			sSpacing4 = 0;
			sSpacing5 = 3;
			sSpacing6 = 3;
		}
		else if (isWindows()) { // Set the parameters for inter-component separations on Windows

			sSpacing1 = 4;
			sSpacing2 = 6; // label width reduction in paintBox
			sSpacing3 = 1;
			sSpacing4 = 2;
			sSpacing5 = 0;
			sSpacing6 = 0;

		}
		else { // For other platforms

			sSpacing1 = 0;
			sSpacing2 = 4; // label width reduction in paintBox
			sSpacing3 = 1;
			sSpacing4 = 2;
			sSpacing5 = 0;
			sSpacing6 = 0;
		}
	}

	private void setMixers() {

		int mixSelect;
		String mixerString, testName;
		SourceDataLine sdl;

		// get the available mixers that allow 44.1k and 48k stereo output

		mMixerInfo = AudioSystem.getMixerInfo();
		mMixer = new Mixer[mMixerInfo.length];

		mMixerIndex = -1;

		for (mixSelect = 0; mixSelect < mMixerInfo.length; mixSelect++) {

			mMixer[mixSelect] = AudioSystem.getMixer(mMixerInfo[mixSelect]);

			// test if we are allowed to create a line with this mixer

			try {

				// A mixer is offered only if it can supply both 48 kHz and 44.1 kHz lines, each
				// 16-bit, stereo, signed and big-endian. getLine only obtains the line, and
				// nothing is opened here.
				AudioFormat audioFormat48k = new AudioFormat(48000f, 16, 2, true, true);
				DataLine.Info dataLineInfo48k = new DataLine.Info(SourceDataLine.class, audioFormat48k);
				sdl = (SourceDataLine) mMixer[mixSelect].getLine(dataLineInfo48k);

				AudioFormat audioFormat44k = new AudioFormat(44100f, 16, 2, true, true);
				DataLine.Info dataLineInfo44k = new DataLine.Info(SourceDataLine.class, audioFormat44k);
				sdl = (SourceDataLine) mMixer[mixSelect].getLine(dataLineInfo44k);

				// mSelectedMixer comes from readPreferences, which must run before this, so the
				// stored choice is found again by its name.
				if (mMixerInfo[mixSelect].toString().equals(mSelectedMixer)) { // a stored mixer string is present and matches this mixer string

					mMixerIndex = mixSelect;
				}
			}
			catch (Exception e) { // the mixer cannot provide the line - don't allow it to get to the user

				// A null entry marks a mixer that cannot provide the line. Every later search and
				// processMixerSettings skip such entries.
				mMixer[mixSelect] = null;
			}
		}

		// try to find a mixer that is likely to be the correct one to set for Mac OS or Windows OS or other OS (e.g. Linux)

		if (mMixerIndex < 0) { // case 1: nothing has been found compatible: go look for other mixers with suitable names

			// Fallback order: stored name first, then a platform-specific 4-character name prefix,
			// then a "Java" prefix, then the first usable mixer. Each fallback also replaces the
			// master gain read from preferences.
			if (isMacOS()) {

				testName = "M3DM";

				mMasterGain = 14;
			}
			else if (isWindows()) {

				testName = "Prim";

				mMasterGain = 20;
			}
			else { // other OS (e.g. Linux)

				testName = "defa";

				mMasterGain = 20;
			}

			for (mixSelect = 0; mixSelect < mMixerInfo.length; mixSelect++) {

				if (mMixer[mixSelect] != null) { // skip mixers that cannot provide the line

					mixerString = mMixerInfo[mixSelect].toString();

					if (mixerString.substring(0, 4).equalsIgnoreCase(testName)) {

						mMixerIndex = mixSelect;
						mSelectedMixer = mMixerInfo[mMixerIndex].toString();

						break;
					}
				}
			}
		}

		if (mMixerIndex < 0) { // case 2: no mixers with suitable name has been found: try to use the JavaSound mixer instead

			for (mixSelect = 0; mixSelect < mMixerInfo.length; mixSelect++) {

				if (mMixer[mixSelect] != null) { // skip mixers that cannot provide the line

					if ((mMixerInfo[mixSelect].toString()).substring(0, 4).equalsIgnoreCase("Java")) {

						mMixerIndex = mixSelect;
						mSelectedMixer = mMixerInfo[mMixerIndex].toString();

						mMasterGain = 30;

						break;
					}
				}
			}
		}

		if (mMixerIndex < 0) { // case 3: still no mixers with suitable name has been found: try anything but...

			for (mixSelect = 0; mixSelect < mMixerInfo.length; mixSelect++) {

				if (mMixer[mixSelect] != null) { // skip mixers that cannot provide the line

					mMixerIndex = mixSelect;
					mSelectedMixer = mMixerInfo[mMixerIndex].toString();

					mMasterGain = 20;

					break;
				}
			}
		}
	}

	private void saveShortCutPosition() {

		if (mIShortcuts != null) {

			mShortcutsHPos = mIShortcuts.getLocation().x;
			mShortcutsVPos = mIShortcuts.getLocation().y;
		}
	}

	private void checkLicenceInfo(String applicationClass) {

		Preferences prefs;

		prefs = null;

		try {

			// Registration data is read from the preferences node of the named application class.
			// If that class cannot be loaded, the empty defaults below are used.
			prefs = Preferences.userNodeForPackage(Class.forName(applicationClass));
		}
		catch (Exception ex) {
		}

		if (prefs != null) {

			mUser = prefs.get("owner", "");
			mUserCode = prefs.getLong("ownercode", -1);
			mRegString = prefs.get("regcode", "");
			mRegCheck = prefs.getLong("regchck", -1);

			mFirstTime = prefs.getLong("ftime", -1);

			mCtime = prefs.getLong("ctime", -1);
		}
		else {

			mUser = "";
			mUserCode = -1;
			mRegString = "";
			mRegCheck = -1;

			mFirstTime = -1;

			mCtime = -1;
		}

		if (mUser != null) { // avoid registration problems if a user sets the username to null using external preference editing software

			if (mUser.length() > 0) {

				// encode cannot take an empty string, so empty names and codes map to 0 instead.
				mUcode = encode(mUser);
			}
			else {

				mUcode = 0;
			}

			if (mRegString.length() > 0) {

				mRcode = encode(mRegString);
			}
			else {

				mRcode = 0;
			}
		}

		calculateDaysToGo(mUcode, mRcode, mCtime);
	}

	private boolean compareSeeds(String currUser, String userSeed) {

		String sU1, sU2;
		boolean matched;

		// An exact match of the 10-character seed is accepted first. Otherwise the name's star
		// form is compared up to the first differing character.
		if (generateSeed(currUser, 10, false).equals(userSeed)) {

			return true;
		}
		else {

			matched = true;
			sU2 = generateSeed(currUser, 10, true);

			// compare up to the first mismatch, which only matches at a '*'

			for (int c = 0; c < 10; c++) {

				sU1 = userSeed.substring(c, c + 1);

				if (sU1.equals(sU2.substring(c, c + 1))) {

					continue;
				}
				else {

					// The first mismatch is accepted only where the star form has '*', and
					// characters after it are not compared.
					if (!sU2.substring(c, c + 1).equals("*")) {

						matched = false;
					}

					break;
				}
			}
		}

		return matched;
	}

	private String generateSeed(String userName, int codeLength, boolean changeStars) {

		int nUser;
		String name, temp, base;

		nUser = userName.length();

		// An empty name gives an empty seed. The padding loop below would otherwise index an empty
		// string.
		if (nUser == 0) {

			return "";
		}

		name = "";
		nUser = 0;

		for (int i = 0; i < userName.length(); i++) {

			temp = userName.substring(i, i + 1).toUpperCase();

			// Only A-Z and 0-9 after upper-casing are kept, up to codeLength characters. Other
			// letters, such as accented ones, go to the star branch.
			if (temp.equals("A") || temp.equals("B") || temp.equals("C") || temp.equals("D") || temp.equals("E") || temp.equals("F") || temp.equals("G")
					|| temp.equals("H") || temp.equals("I") || temp.equals("J") || temp.equals("K") || temp.equals("L") || temp.equals("M") || temp.equals("N")
					|| temp.equals("O") || temp.equals("P") || temp.equals("Q") || temp.equals("R") || temp.equals("S") || temp.equals("T") || temp.equals("U")
					|| temp.equals("V") || temp.equals("W") || temp.equals("X") || temp.equals("Y") || temp.equals("Z") || temp.equals("0") || temp.equals("1")
					|| temp.equals("2") || temp.equals("3") || temp.equals("4") || temp.equals("5") || temp.equals("6") || temp.equals("7") || temp.equals("8")
					|| temp.equals("9")) {

				name += temp;

				if (++nUser == codeLength) {

					break;
				}
			}
			else if (temp.equals(" ") || (!changeStars)) {

			}
			else {

				// With changeStars, each character that is neither a space nor kept adds two '*'.
				// Both stars count toward codeLength. Without changeStars, such characters are
				// dropped.
				for (int j = 0; j < 2; j++) {

					name += "*";

					if (++nUser == codeLength) {

						break;
					}
				}
			}
		}

		if (nUser < codeLength) {

			for (int i = nUser; i < codeLength; i++) {

				// A short seed is padded by repeating it from its start. For example, "ab c" gives
				// "ABC" and then "ABCABCABCA". "A-B" with stars gives "A**B" and then
				// "A**BA**BA*".
				base = name.substring(i - nUser, i - nUser + 1);
				name += base;
			}
		}

		return name;
	}

	public static int limitValue(int value, int limit1, int limit2) { // clamps value to the range limit1 to limit2

		// If limit1 exceeds limit2, the result is limit1.
		return (Math.max((Math.min(value, limit2)), limit1));
	}
}
