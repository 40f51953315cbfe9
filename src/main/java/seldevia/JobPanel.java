/*
 * Builds one job's row in a batch dialog, with two 0–100 sliders, pitch and reverse checkboxes,
 * four method radio buttons and a stereo-mode checkbox, all set from the batch dialog's current
 * UserSetting. Every control change updates the matching field, asks the CRController to recompute
 * mSettingsNamed against the settings menu, and calls disableRemoveJobPanel on the batch dialog.
 * Choosing a settings menu item pushes that stored setting back into the controls. finalizeJob
 * copies the fields into the job's own UserSetting. The panel acts as its own layout manager and
 * places every control at a fixed x position.
 */
package seldevia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import selmeria.Alert;
import selmeria.BatchDialog;
import selmeria.Controller;
import selmeria.Job;
import selmeria.JobPanelBase;
import selmeria.RButton;
import selmeria.RListener;
import selmeria.UCheckBox;
import selmeria.UListener;

// ===============================================================================================\\
//                                          JobPanel
// ===============================================================================================\\

public final class JobPanel extends JobPanelBase
	implements RListener, UListener, ChangeListener, LayoutManager {
	private CRController mSeldeVia;
	private JSlider mSensitivityControl;
	private Label mSensitivityLabel;
	private JSlider mDeCrackleControl;
	private Label mDeCrackleLabel;
	private UCheckBox mDetectPitchCkbx, mReverseCkbx;
	private RButton[] mMethodRdbtn;
	private UCheckBox mModeCkbx;
	/**
	 * mMode is 0 for linked, 1 for split and 2 for mono. mAutoRepair has no control and is set
	 * only by the constructor and by loading a menu setting.
	 */
	private int mSensitivity, mDeCrackle, mAutoRepair, mMethod, mMode;
	private boolean mDetectPitch, mReverse;
	/**
	 * Set while processSettingsMenu moves the sliders, so that stateChanged does not recompute the
	 * name for each slider it moves.
	 */
	private boolean mSettingsAdjusting = false;
	/**
	 * Set while method buttons are being changed, so that radioButtonClicked ignores nested calls.
	 */
	private boolean mResetButtons = false;

	public JobPanel(Controller controller, BatchDialog batchDialog, Job job) {
		super(controller, batchDialog, job);
		mSeldeVia = (CRController) controller;
		// Gives the job its own UserSetting, which finalizeJob later fills with this panel's
		// values.
		mJob.addIUserSetting(new UserSetting(""));
		UserSetting userSetting = (UserSetting) mBatchDialog.getIUserSetting();
		mSensitivity = userSetting.getSensitivity();
		mSensitivityControl = new JSlider(JSlider.HORIZONTAL, 0, 100, mSensitivity);
		mSensitivityControl.setBackground(Controller.fillColor);
		mSensitivityControl.setFocusable(true);
		mSensitivityControl.addChangeListener(this);
		add(mSensitivityControl);
		mSensitivityLabel = new Label(Integer.toString(mSensitivity));
		add(mSensitivityLabel);
		mDeCrackle = userSetting.getDeCrackle();
		mDeCrackleControl = new JSlider(JSlider.HORIZONTAL, 0, 100, mDeCrackle);
		mDeCrackleControl.setBackground(Controller.fillColor);
		mDeCrackleControl.setFocusable(true);
		mDeCrackleControl.addChangeListener(this);
		add(mDeCrackleControl);
		mDeCrackleLabel = new Label(Integer.toString(mDeCrackle));
		add(mDeCrackleLabel);
		mDetectPitch = userSetting.getDetectPitch();
		mDetectPitchCkbx = new UCheckBox(this, mDetectPitch, true);
		add(mDetectPitchCkbx);
		mReverse = userSetting.getReverse();
		mReverseCkbx = new UCheckBox(this, mReverse, true);
		add(mReverseCkbx);
		// Always starts at 100 here, whatever the batch setting holds.
		mAutoRepair = 100;
		mMethod = userSetting.getMethod();
		mMethodRdbtn = new RButton[4];
		for (int i = 0; i < 4; i++) {
			// Index i is the method number, so the button at mMethod starts selected. mMethod must
			// be 0 to 3.
			mMethodRdbtn[i] = new RButton(this, i == mMethod, true);
			add(mMethodRdbtn[i]);
		}
		// Mode: 0 linked, 1 split, 2 mono
		if (!job.getIOStream().getStereoFile()) {
			mMode = 2;
		} else if (userSetting.getMode() == 1) {
			mMode = 1;
		} else {
			mMode = 0;
		}
		mModeCkbx = new UCheckBox(this, mMode == 1, true);
		// A mono job keeps mode 2 and cannot switch to split.
		if (!job.getIOStream().getStereoFile()) {
			mModeCkbx.setEnabled(false);
		}
		add(mModeCkbx);
		// Adds a "---" entry only when the menu holds exactly five items, so a second panel built
		// on the same menu does not add it twice.
		if (mSettingsMenu.getItemCount() == 5) {
			mSettingsMenu.addItem("---");
		}
		mSettingsNamed = mSeldeVia.settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair,
			mDetectPitch, mReverse, mMethod, mMode);
		setLayout(this);
	}

	/**
	 * Drops references to the controls, disposes each method button, and calls super.dispose last.
	 */
	public void dispose() {
		mSensitivityControl = null;
		mSensitivityLabel = null;
		mDeCrackleControl = null;
		mDeCrackleLabel = null;
		mDetectPitchCkbx = null;
		mReverseCkbx = null;
		for (int i = 0; i < 4; i++) {
			mMethodRdbtn[i].dispose();
			mMethodRdbtn[i] = null;
		}
		mMethodRdbtn = null;
		mModeCkbx = null;
		mSettings = null;
		mSeldeVia = null;
		super.dispose();
	}

	// Layout Manager

	public void addLayoutComponent(String name, Component comp) {}

	public void removeLayoutComponent(Component comp) {}

	public Dimension preferredLayoutSize(Container target) {
		return Controller.DIM0;
	}

	public Dimension minimumLayoutSize(Container target) {
		return Controller.DIM0;
	}

	/**
	 * Uses fixed x positions, shifted left by the controller's spc1 spacing. Method button i sits
	 * at 525 - spc1 + i * 18, so with spc1 = 0 button 3 starts at 579 and ends at 603, where the
	 * mode checkbox starts.
	 */
	public void layoutContainer(Container target) {
		int panelHeight = getSize().height;
		int panelWidth = getSize().width;
		int spc1 = Controller.getSpc1();
		int spc4 = Controller.getSpc4();
		mFileNameLabel.setBounds(10, 4, 180, 20);
		mSensitivityControl.setBounds(195, 3 - spc4, 110, 20);
		mSensitivityLabel.setBounds(305, 4, 32, 20);
		mDeCrackleControl.setBounds(340, 3 - spc4, 110, 20);
		mDeCrackleLabel.setBounds(450, 4, 32, 20);
		mDetectPitchCkbx.setBounds(481 - spc1, 4, 24, 20);
		mReverseCkbx.setBounds(501 - spc1, 4, 24, 20);
		for (int i = 0; i < 4; i++) {
			mMethodRdbtn[i].setBounds(525 - spc1 + i * 18, 4, 24, 20);
		}
		mModeCkbx.setBounds(603 - spc1, 4, 24, 20);
		mSettingsMenu.setBounds(629, 0, 110, 24);
	}

	/**
	 * Copies the panel's current background to every child before painting, so the children follow
	 * any color the panel is given.
	 */
	public void paint(Graphics screen) {
		mFileNameLabel.setBackground(getBackground());
		mSensitivityControl.setBackground(getBackground());
		mSensitivityLabel.setBackground(getBackground());
		mDeCrackleControl.setBackground(getBackground());
		mDeCrackleLabel.setBackground(getBackground());
		mDetectPitchCkbx.setBackground(getBackground());
		mReverseCkbx.setBackground(getBackground());
		for (int i = 0; i < 4; i++) {
			mMethodRdbtn[i].setBackground(getBackground());
		}
		mModeCkbx.setBackground(getBackground());
		mSettingsMenu.setBackground(getBackground());
		super.paint(screen);
	}

	/**
	 * The label follows the slider while it is dragged. The name is recomputed only once the drag
	 * ends, and never while processSettingsMenu is applying a setting.
	 */
	public void stateChanged(ChangeEvent event) {
		if (event.getSource() == mSensitivityControl) {
			if (mSensitivity != mSensitivityControl.getValue()) {
				mSensitivity = mSensitivityControl.getValue();
				mSensitivityLabel.setText(Integer.toString(mSensitivity));
			}
			if (!mSensitivityControl.getValueIsAdjusting() && !mSettingsAdjusting) {
				mSettingsNamed = mSeldeVia.settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle,
					mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
			}
		}
		if (event.getSource() == mDeCrackleControl) {
			if (mDeCrackle != mDeCrackleControl.getValue()) {
				mDeCrackle = mDeCrackleControl.getValue();
				mDeCrackleLabel.setText(Integer.toString(mDeCrackle));
			}
			if (!mDeCrackleControl.getValueIsAdjusting() && !mSettingsAdjusting) {
				// When pitch detection is on and de-crackle is above 0, the alert is shown while
				// the controller still allows it. If the reply has the DONT_SHOW bit set, the
				// alert is turned off for later changes.
				if (mDetectPitch && mDeCrackle > 0 && mSeldeVia.getShowDecrackleAlert()
					&& (new Alert(mSeldeVia, CRStrings.getString(29),
					true).getDialogResponse() & Alert.DONT_SHOW) != 0) {
					mSeldeVia.setShowDecrackleAlert(false);
				}
				mSettingsNamed = mSeldeVia.settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle,
					mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
			}
		}
		// Runs for every change event, including drags that are still in progress.
		mBatchDialog.disableRemoveJobPanel();
	}

	/**
	 * Finds the clicked button's index and makes it the only selected method.
	 */
	public void radioButtonClicked(RButton button) {
		if (mResetButtons) return;
		mResetButtons = true;
		for (int i = 0; i < 4; i++) {
			if (button == mMethodRdbtn[i]) {
				setMethodButtons(i);
			}
		}
		mSettingsNamed = mSeldeVia.settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle,
			mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
		mBatchDialog.disableRemoveJobPanel();
		mResetButtons = false;
	}

	public void checkBoxChanged(UCheckBox checkBox) {
		if (checkBox == mDetectPitchCkbx) {
			mDetectPitch = mDetectPitchCkbx.isSelected();
			mSettingsNamed = mSeldeVia.settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle,
				mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
			// The same pitch and de-crackle alert as in stateChanged, here raised when pitch
			// detection is turned on.
			if (mDetectPitch && mDeCrackle > 0 && mSeldeVia.getShowDecrackleAlert()
				&& (new Alert(mSeldeVia, CRStrings.getString(29),
				true).getDialogResponse() & Alert.DONT_SHOW) != 0) {
				mSeldeVia.setShowDecrackleAlert(false);
			}
		}
		if (checkBox == mReverseCkbx) {
			mReverse = mReverseCkbx.isSelected();
			mSettingsNamed = mSeldeVia.settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle,
				mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
		}
		if (checkBox == mModeCkbx) {
			// The checkbox only switches between linked (0) and split (1). It is disabled for mono
			// jobs.
			if (mModeCkbx.isSelected()) {
				mMode = 1;
			} else {
				mMode = 0;
			}
			mSettingsNamed = mSeldeVia.settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle,
				mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
		}
		mBatchDialog.disableRemoveJobPanel();
	}

	/**
	 * Looks up the setting named by the selected menu item. If no setting has that name, only the
	 * name and the batch dialog state are updated.
	 */
	public void processSettingsMenu() {
		UserSetting userSetting = (UserSetting) mController.getSettingByName(
			mSettingsMenu.getSelectedItem());
		if (userSetting != null) {
			mSettingsAdjusting = true;
			// The slider raises a change event here, and stateChanged updates mSensitivity and its
			// label.
			mSensitivityControl.setValue(userSetting.getSensitivity());
			mSensitivityLabel.setText(Integer.toString(mSensitivity));
			mDeCrackleControl.setValue(userSetting.getDeCrackle());
			mDeCrackleLabel.setText(Integer.toString(mDeCrackle));
			mAutoRepair = userSetting.getAutoRepair();
			mDetectPitchCkbx.setSelected(userSetting.getDetectPitch());
			setMethodButtons(userSetting.getMethod());
			mReverseCkbx.setSelected(userSetting.getReverse());
			// Mode is taken from the setting only for stereo files, 0 or 1 as in the constructor.
			// A mono job keeps mode 2.
			if (mJob.getIOStream().getStereoFile()) {
				mMode = userSetting.getMode() == 1 ? 1 : 0;
				mModeCkbx.setSelected(mMode == 1);
			}
			mSettingsAdjusting = false;
		}
		mSettingsNamed = mSeldeVia.settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle,
			mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
		mBatchDialog.disableRemoveJobPanel();
	}

	/**
	 * Writes the panel's final values into the UserSetting that the constructor attached to the
	 * job.
	 */
	protected final void finalizeJob() {
		((UserSetting) mJob.getIUserSetting()).updateSetting(mSensitivity, mDeCrackle,
			mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
	}

	// private

	private void setMethodButtons(int method) {
		// Clears the old button before selecting the new one. For example, going from method 1 to
		// 3 unselects button 1 and selects button 3. method must be 0 to 3.
		mResetButtons = true;
		mMethodRdbtn[mMethod].setSelected(false);
		mMethodRdbtn[method].setSelected(true);
		mMethod = method;
		mSettingsNamed = mSeldeVia.settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle,
			mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
		mResetButtons = false;
	}
}
