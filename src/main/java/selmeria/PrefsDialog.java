/*
 * Shows a modal preferences dialog that is pre-filled from the Controller, lets the user edit the
 * settings, and keeps the chosen values in its own fields for the caller to read after it closes.
 * The constructor builds every widget, places the dialog over the controller window and shows it.
 * Because the dialog is modal, setVisible blocks until OK, Cancel, Escape or the close box
 * disposes it. While it is open, the key, action, checkbox and radio-button callbacks keep the
 * widgets consistent and refresh the folder labels. processOKButton turns the widget states into a
 * bit-flag response, a buffer length, an append string and a language name, which the getters
 * expose.
 */
package selmeria;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

/**
 * The dialog acts as its own layout manager and as the listener for its buttons, keys, UCheckBox
 * and RButton widgets, so all event handling and placement for the dialog happens in this one
 * class.
 */
final public class PrefsDialog extends Dialog
						implements UListener, RListener, LayoutManager,
										ActionListener, KeyListener {

	/**
	 * These flags are distinct powers of two, so a response is their sum. For example, OK with the
	 * append and beep boxes ticked gives 1 + 4 + 32 = 37. CANCEL is 0, so no other flag can be set
	 * with it.
	 */
	public static final int CANCEL = 0,
							SAVE = 1,
							LOGGING = 2,
							APPEND = 4,
							SAME_FOLDER = 8,
							MARKERS = 16, 
							BEEP = 32, 
							STOP = 64,
							RESET_ALERTS  = 128,
							RESET_WINDOW  = 256,
							RESET_DEFAULTS = 512;

	// Objects
	private Controller mController;
	private Button mOKButton, mCancelButton;
	private Label mGeneralGroupLabel;
	private Label mLanguageLabel;
	private Choice mLanguageMenu;
	private Label mLoggingLabel;
	private UCheckBox mLoggingCkbx;
	private Label mBufferLengthLabel;
	private Label mLength1Label;
	private RButton mLength1Rdbtn;
	private Label mLength2Label;
	private RButton mLength2Rdbtn;
	private Label mLength3Label;
	private RButton mLength3Rdbtn;
	private Label mFilesGroupLabel;
	private Label mAppendLabel1, mAppendLabel2;
	private TextArea mAppendStringField; 
	private UCheckBox mAppendCkbx;
	private Label mOutputOptionsLabel;
	private Button mDirectoryButton;
	private Label mChooseFolderLabel;
	private RButton mSameFolderRdbtn;
	private Label mSameFolderLabel;
	private RButton mChooseFolderRdbtn;
	private Label mMarkersLabel;
	private UCheckBox mMarkersCkbx;
	private Label mBeepLabel;
	private UCheckBox mBeepCkbx;
	private Label mStopLabel;
	private UCheckBox mStopCkbx;
	private Label mDefaultsGroupLabel;
	private Label mResetWindowLabel;
	private UCheckBox mResetWindowCkbx;
	private Label mResetAlertsLabel;
	private UCheckBox mResetAlertsCkbx;
	private Label mResetOtherLabel;
	private UCheckBox mResetOtherCkbx;

	// Values
	private int mDialogResponse, mBufferLength;
	/**
	 * The current append suffix. keyReleased and checkBoxChanged keep it in step with the text
	 * field, and setFolderLabels uses it to build both folder labels.
	 */
	private String mAppendString;
	/**
	 * The batch output directory text. It is read at construction and again after a successful
	 * directory choice.
	 */
	private String mDirectoryString;
	/**
	 * Holds the English display name of a language, such as the value of
	 * Locale.FRANCE.getDisplayLanguage(Locale.UK), and not the localized menu text.
	 */
	private String mLanguageChoice;
	/**
	 * Makes sure the first paint moves focus to Cancel only once.
	 */
	private boolean mFocusSet = false;

	// Constructor
	public PrefsDialog (Controller controller, String language) {
		// The Controller is the owner frame of the dialog.
		super (controller, Strings.getString (128));

		mController = controller;
		setBackground (Controller.fillColor);
		setResizable (false);
		setModal (true);

		// Creating the native peer here lets the later getInsets calls report the real frame
		// insets that the size and layout sums depend on.
		addNotify ();
		addKeyListener (this);
		// No layout manager is installed while the components are added. This layout installs the
		// dialog itself only once every field it reads exists.
		setLayout (null);

		// Closing the window counts as Cancel, so callers see response 0 and ignore the other
		// getters.
		addWindowListener (new WindowAdapter () {
			public void windowClosing (WindowEvent e) {
				mDialogResponse = CANCEL;
				dispose ();
			}
		});

		// Buttons
		mCancelButton = new Button (Strings.getString (124));
		mCancelButton.addActionListener (this);
		mCancelButton.addKeyListener (this);
		add (mCancelButton);

		mOKButton = new Button (Strings.getString (123));
		mOKButton.addActionListener (this);
		mOKButton.addKeyListener (this);
		add (mOKButton);

		// General group
		mGeneralGroupLabel = new Label (Strings.getString (143));
		add (mGeneralGroupLabel);

		mLanguageChoice = language;
		mLanguageMenu = new Choice ();
		mLanguageMenu.setFocusable (!controller.isMacOS ());
		mLanguageMenu.addItem (Strings.getString (137));
		mLanguageMenu.addItem (Strings.getString (138));
		mLanguageMenu.addItem (Strings.getString (139));
		// Maps the incoming English language name to a menu index: 1 for French, 2 for German, and
		// 0 for anything else. processOKButton maps the index back to the same names.
		if (mLanguageChoice.equals (Locale.FRANCE.getDisplayLanguage (Locale.UK)))
			mLanguageMenu.select (1);
		else if (mLanguageChoice.equals (Locale.GERMANY.getDisplayLanguage (Locale.UK)))
			mLanguageMenu.select (2);
		else
			mLanguageMenu.select (0);
		mLanguageMenu.addKeyListener (this);
		add (mLanguageMenu);

		mLanguageLabel = new Label (Strings.getString (136));
		add (mLanguageLabel);

		mLoggingCkbx = new UCheckBox (this, controller.getLogging(), true);
		mLoggingCkbx.addKeyListener (this);
		add (mLoggingCkbx);

		mLoggingLabel = new Label (Strings.getString (135));
		add (mLoggingLabel);

		// Only 524288, 1048576 and 2097152 check a buffer-length button. Any other stored length
		// leaves all three unchecked until the user picks one, and OK then falls back to 524288.
		mBufferLength = mController.getBufferLength ();
		mBufferLengthLabel = new Label (Strings.getString (129));
		add (mBufferLengthLabel);

		mLength1Rdbtn = new RButton (this, mBufferLength == 524288, true);
		add (mLength1Rdbtn);
		mLength1Label = new Label ("12 " + Strings.getString (130));
		add (mLength1Label);

		mLength2Rdbtn = new RButton (this, mBufferLength == 1048576, true);
		add (mLength2Rdbtn);
		mLength2Label = new Label ("24 " + Strings.getString (130));
		add (mLength2Label);

		mLength3Rdbtn = new RButton (this, mBufferLength == 2097152, true);
		add (mLength3Rdbtn);
		mLength3Label = new Label ("48 " + Strings.getString (130));
		add (mLength3Label);

		// Buffer length can only be changed while no file is open
		if (mController.getStatus() != Controller.NO_FILE) {
			// Besides disabling the buttons, the labels are greyed by hand because a plain Label
			// does not look disabled on its own.
			mBufferLengthLabel.setForeground (Color.gray);
			mLength1Rdbtn.setEnabled (false);
			mLength1Label.setForeground (Color.gray);
			mLength2Rdbtn.setEnabled (false);
			mLength2Label.setForeground (Color.gray);
			mLength3Rdbtn.setEnabled (false);
			mLength3Label.setForeground (Color.gray);
		}

		// Files group
		mFilesGroupLabel = new Label (Strings.getString (144));
		add (mFilesGroupLabel);

		// Add string
		mAppendCkbx = new UCheckBox (this, controller.appendString(), true);
		// When output goes to the same folder, the append box stays ticked and disabled, matching
		// the rule that radioButtonClicked applies.
		if (controller.getSameFolder())
			mAppendCkbx.setEnabled (false);
		mAppendCkbx.addKeyListener (this);
		add (mAppendCkbx);

		mAppendLabel1 = new Label (Strings.getString (133));
		add (mAppendLabel1);
		// A TextArea with no scrollbars and no row or column hints is used as a single-line field.
		// Its 30-pixel size comes from layoutContainer.
		mAppendStringField = new TextArea ("", 0, 0, TextArea.SCROLLBARS_NONE);
		mAppendString = controller.getAppendString();
		mAppendStringField.setText (mAppendString);
		mAppendStringField.addKeyListener (this);
		add (mAppendStringField);

		mAppendLabel2 = new Label (Strings.getString (134));
		add (mAppendLabel2);

		// Output options
		mOutputOptionsLabel = new Label (Strings.getString (132));
		add (mOutputOptionsLabel);
		// The two folder radio buttons start as opposites, so exactly one is selected.
		mSameFolderRdbtn = new RButton (this, controller.getSameFolder (), true);
		add (mSameFolderRdbtn);
		mSameFolderLabel = new Label ();
		add (mSameFolderLabel);

		mChooseFolderRdbtn = new RButton (this, !controller.getSameFolder (), true);
		add (mChooseFolderRdbtn);
		mDirectoryString = IOStreamBase.getOutDirectoryBatch();
		mChooseFolderLabel = new Label ();
		add (mChooseFolderLabel);
		mDirectoryButton = new Button (Strings.getString (107));
		mDirectoryButton.addActionListener (this);
		mDirectoryButton.setEnabled (!controller.getSameFolder ());
		add (mDirectoryButton);

		// Stop at markers
		mMarkersCkbx = new UCheckBox (this, controller.getStopAtMarkers (), true);
		mMarkersCkbx.addKeyListener (this);
		add (mMarkersCkbx);
		mMarkersLabel = new Label (Strings.getString (91) + Strings.getString (92));
		add (mMarkersLabel);

		// Beep
		mBeepCkbx = new UCheckBox (this, controller.getBeepOnCompletion (), true);
		mBeepCkbx.addKeyListener (this);
		add (mBeepCkbx);
		mBeepLabel = new Label (Strings.getString (131));
		add (mBeepLabel);

		// Stop
		mStopCkbx = new UCheckBox (this, controller.getStopOnCompletion (), true);
		mStopCkbx.addKeyListener (this);
		add (mStopCkbx);
		mStopLabel = new Label (Strings.getString (91) + Strings.getString (93));
		add (mStopLabel);

		// Default values
		mDefaultsGroupLabel = new Label (Strings.getString (145));
		add (mDefaultsGroupLabel);

		// Reset checkboxes
		mResetWindowCkbx = new UCheckBox (this, false, true);
		mResetWindowCkbx.addKeyListener (this);
		add (mResetWindowCkbx);
		mResetWindowLabel = new Label (Strings.getString (140));
		add (mResetWindowLabel);
		mResetAlertsCkbx = new UCheckBox (this, false, true);
		mResetAlertsCkbx.addKeyListener (this);
		add (mResetAlertsCkbx);
		mResetAlertsLabel = new Label (Strings.getString (141));
		add (mResetAlertsLabel);
		mResetOtherCkbx = new UCheckBox (this, false, true);
		mResetOtherCkbx.addKeyListener (this);
		add (mResetOtherCkbx);
		mResetOtherLabel = new Label (Strings.getString (142));
		add (mResetOtherLabel);

		// Position and show dialog
		int left = mController.getLocation().x;
		int top = mController.getLocation().y;
		int width = mController.getSize().width;
		// The client area is 550 by 440 pixels, and the frame insets are added on top.
		int newWidth = 550 + getInsets().left + getInsets().right;
		int newHeight = 440 + getInsets().top + getInsets().bottom;
		// Centers the dialog horizontally over the controller. For example, a controller 800 wide
		// and a dialog 560 wide give an offset of (800 - 560) / 2 = 120.
		int newLeft = left + (width - newWidth) / 2;
		// The dialog becomes its own layout manager now, so the doLayout inside setFolderLabels
		// places every component before the dialog is shown.
		setLayout (this);
		setFolderLabels ();
		setSize (newWidth, newHeight);
		setLocation (newLeft, top + getInsets().top);
		// On a modal dialog this call blocks until dispose, so the constructor returns only after
		// the user has answered.
		setVisible (true);

		// By this point the dialog has already been disposed.
		mFocusSet = false;
		repaint ();
	}

	// Dispose
	public final void dispose () {
		// Only component and controller references are dropped. The value fields stay intact, so
		// the getters still work after the dialog closes.
		mController = null;
		mOKButton = null;
		mCancelButton = null;
		mLanguageLabel = null;
		mLanguageMenu = null;
		mLoggingLabel = null;
		mLoggingCkbx = null;
		mBufferLengthLabel = null;
		mLength1Label = null;
		mLength1Rdbtn = null;
		mLength2Label = null;
		mLength2Rdbtn = null;
		mLength3Label = null;
		mLength3Rdbtn = null;
		mAppendLabel1 = null;
		mAppendLabel2 = null;
		mAppendStringField = null;
		mAppendCkbx = null;
		mOutputOptionsLabel = null;
		mDirectoryButton = null;
		mChooseFolderLabel = null;
		mSameFolderRdbtn = null;
		mSameFolderLabel = null;
		mChooseFolderRdbtn = null;
		mMarkersLabel = null;
		mMarkersCkbx = null;
		mBeepLabel = null;
		mBeepCkbx = null;
		mStopLabel = null;
		mStopCkbx = null;
		mResetWindowLabel = null;
		mResetWindowCkbx = null;
		mResetAlertsLabel = null;
		mResetAlertsCkbx = null;
		mResetOtherLabel = null;
		mResetOtherCkbx = null;

		super.dispose ();
	}

	// Getters
	public final int getBufferLength () {
		return mBufferLength;
	}

	/**
	 * Returns 0 for Cancel. Otherwise the value is SAVE plus the flags of the ticked options, so
	 * callers test it with bit masks.
	 */
	public final int getDialogResponse () {
		return mDialogResponse;
	}

	public final String getAppendString () {
		return mAppendString;
	}

	public final String getDirectoryString () {
		return mDirectoryString;
	}

	public final String getLanguageChoice () {
		return mLanguageChoice;
	}

	// LayoutManager methods
	public final void addLayoutComponent (String s, Component c) {
	}

	public final void removeLayoutComponent (Component c) {
	}

	/**
	 * The dialog's size is set explicitly in the constructor, so the size queries return
	 * Controller.DIM0 and are not used for sizing.
	 */
	public final Dimension preferredLayoutSize (Container c) {
		return Controller.DIM0;
	}

	public final Dimension minimumLayoutSize (Container c) {
		return Controller.DIM0;
	}

	// Layout objects in window
	public final void layoutContainer (Container c) {
		// Every component is placed at a fixed pixel position, working top to bottom. top and left
		// are running cursors, and grpLeft marks the left edge that each row returns to.
		int width = getSize().width;
		int height = getSize().height;
		int leftIns = getInsets().left;
		int rightIns = getInsets().right;
		int topIns = getInsets().top;
		int bottomIns = getInsets().bottom;
		int top, left, ckbxSize, labelHeight, labWidth, grpLeft, menuHeight;

		left = 25 + leftIns;
		labelHeight = 20;
		ckbxSize = 24;
		// The menu is at most 24 pixels high, even if it prefers more.
		menuHeight = Math.min (mLanguageMenu.getPreferredSize ().height, 24);
		top = 33 + topIns;
		mLanguageLabel.setBounds (left, top, 160, labelHeight);
		top = top + labelHeight;
		// The menu is placed above the label's baseline row. Its bottom sits Controller.getSpc4()
		// above the label's bottom edge (top + 20), so the menu lines up with the language label.
		mLanguageMenu.setBounds (left + 175, top - menuHeight - Controller.getSpc4 (), 130, menuHeight);
		top = top + 7;
		grpLeft = left;

		// Buffer length radio buttons
		labWidth = mBufferLengthLabel.getPreferredSize().width - Controller.getSpc2 ();
		mBufferLengthLabel.setBounds (left, top, labWidth, labelHeight);
		// Each row advances by the label width plus a 10 pixel gap, then by 24 + 1 for each radio
		// button and by the label width + 5 after it. Label widths are trimmed by getSpc2 to
		// tighten the spacing.
		left = left + labWidth + 10;
		mLength1Rdbtn.setBounds (left, top, ckbxSize, labelHeight);
		left = left + ckbxSize + 1;
		labWidth = mLength1Label.getPreferredSize().width - Controller.getSpc2 ();
		mLength1Label.setBounds (left, top, labWidth, labelHeight);
		left = left + labWidth + 5;
		mLength2Rdbtn.setBounds (left, top, ckbxSize, labelHeight);
		left = left + ckbxSize + 1;
		labWidth = mLength2Label.getPreferredSize().width - Controller.getSpc2 ();
		mLength2Label.setBounds (left, top, labWidth, labelHeight);
		left = left + labWidth + 5;
		mLength3Rdbtn.setBounds (left, top, ckbxSize, labelHeight);
		left = left + ckbxSize + 1;
		labWidth = mLength3Label.getPreferredSize().width - Controller.getSpc2 ();
		mLength3Label.setBounds (left, top, labWidth, labelHeight);
		top = top + 25;

		// Logging checkbox
		left = grpLeft;
		mLoggingCkbx.setBounds (left, top, ckbxSize, labelHeight);
		mLoggingLabel.setBounds (left + 25, top, 380, labelHeight);

		// Add checkbox
		top = top + 60;
		left = grpLeft;
		mAppendCkbx.setBounds (left, top, ckbxSize, labelHeight);
		labWidth = mAppendLabel1.getPreferredSize().width - Controller.getSpc2 ();
		mAppendLabel1.setBounds (left + 25, top, labWidth, labelHeight);
		left = left + 25 + labWidth;
		// The field is vertically centered on the label row, with an offset of 7 + getSpc3 minus
		// half the label height.
		mAppendStringField.setBounds (left, top + 7 + Controller.getSpc3 () - labelHeight / 2, 30, labelHeight);
		left = left + 30;
		mAppendLabel2.setBounds (left, top, mAppendLabel2.getPreferredSize().width, labelHeight);

		// Output options
		top = top + 25;
		// The directory button is pinned 200 pixels in from the right inset and is taller by
		// getSpc5 so it sits level with the output options label.
		mDirectoryButton.setBounds (width - 200 - rightIns, top - Controller.getSpc5 (), 170, ckbxSize + 3 + Controller.getSpc5 ());
		left = grpLeft;

		labWidth = mOutputOptionsLabel.getPreferredSize().width;
		mOutputOptionsLabel.setBounds (left, top, labWidth, labelHeight);

		top = top + labelHeight;
		left += 10;
		mSameFolderRdbtn.setBounds (left, top, ckbxSize, labelHeight);
		mSameFolderLabel.setBounds (left + 25, top, mSameFolderLabel.getPreferredSize().width, labelHeight);
		top = top + labelHeight;
		mChooseFolderRdbtn.setBounds (left, top, ckbxSize, labelHeight);
		// Limits the label width to the dialog width minus 65, so a long path shown in this label
		// cannot run past the dialog's right edge.
		mChooseFolderLabel.setBounds (left + 25, top, Math.min (mChooseFolderLabel.getPreferredSize().width, width - 65), labelHeight);

		// Markers, beep and stop checkboxes
		left = grpLeft;
		top = top + 25;
		mMarkersCkbx.setBounds (left, top, ckbxSize, labelHeight);
		mMarkersLabel.setBounds (left + 25, top, 380, labelHeight);
		top = top + labelHeight;
		mBeepCkbx.setBounds (left, top, ckbxSize, labelHeight);
		labWidth = mBeepLabel.getPreferredSize().width;
		mBeepLabel.setBounds (left + 25, top, labWidth, labelHeight);
		left = left + 25 + labWidth + 10;
		mStopCkbx.setBounds (left, top, ckbxSize, labelHeight);
		labWidth = mStopLabel.getPreferredSize().width;
		mStopLabel.setBounds (left + 25, top, labWidth, labelHeight);

		// Default settings
		left = grpLeft;
		// The 60-pixel jump moves the cursor past the bottom of the Files box and into the
		// Defaults box.
		top = top + 60;
		mResetWindowCkbx.setBounds (left, top, ckbxSize, labelHeight);
		mResetWindowLabel.setBounds (left + 25, top, 380, labelHeight);
		top = top + labelHeight;
		mResetAlertsCkbx.setBounds (left, top, ckbxSize, labelHeight);
		mResetAlertsLabel.setBounds (left + 25, top, 380, labelHeight);
		top = top + labelHeight;
		mResetOtherCkbx.setBounds (left, top, ckbxSize, labelHeight);
		mResetOtherLabel.setBounds (left + 25, top, 380, labelHeight);

		// Cancel/OK buttons
		left = leftIns;
		// Both buttons share one row 40 pixels below the last reset box. The Cancel and OK columns
		// are at fixed offsets of 100 and 335.
		top = top + 40 - Controller.getSpc5 ();
		mCancelButton.setBounds (left + 100, top, 115, ckbxSize + 3 + Controller.getSpc5 ());
		mOKButton.setBounds (left + 335, top, 115, ckbxSize + 3 + Controller.getSpc5 ());
	}

	// Paint background
	public final void paint (Graphics g) {
		int width = getSize().width;
		int height = getSize().height;
		int top = getInsets().top;
		int bottom = getInsets().bottom;
		int left = getInsets().left;
		// Despite its name, right is the client width, so left + right - dist is the right edge of
		// the client area minus 15.
		int right = getSize().width - (getInsets().left + getInsets().right);
		int dist = 15;

		// Boxes
		mController.paintBox (g, left + dist, top + 20, left + right - dist, top + 110, mGeneralGroupLabel);
		mController.paintBox (g, left + dist, top + 130, left + right - dist, top + 280, mFilesGroupLabel);
		mController.paintBox (g, left + dist, top + 300, left + right - dist, top + 380, mDefaultsGroupLabel);

		// The children are painted after the boxes, so the controls appear on top of them.
		super.paint (g);

		// Default component for focus
		if (!mFocusSet) {
			// The flag is set before requestFocus, so any repaint that the focus change triggers
			// does not repeat this block.
			mFocusSet = true;
			mCancelButton.requestFocus ();
			doLayout ();
		}
	}

	// Key listeners
	public final void keyPressed (KeyEvent e) {
		// Escape cancels from any component that has this listener. Enter acts only on the focused
		// OK or Cancel button.
		if (e.getKeyCode () == KeyEvent.VK_ESCAPE ||
			(e.getSource() == mCancelButton && e.getKeyCode () == KeyEvent.VK_ENTER))
			processCancelButton ();
		else if (e.getSource() == mOKButton && e.getKeyCode () == KeyEvent.VK_ENTER)
			processOKButton ();
	}

	public final void keyTyped (KeyEvent e) {
	}

	public final void keyReleased (KeyEvent e) {
		// The field never stays empty. An empty edit restores the last value, and a ticked
		// reset-other box forces the default back on every keystroke.
		if (e.getSource() == mAppendStringField) {	// reset default values if appropiate ckbx selected
			if (mResetOtherCkbx.isSelected ()) {
				mAppendString = mController.getDefaultAppendString ();
				mAppendStringField.setText (mAppendString);
			} else if (mAppendStringField.getText().length() == 0)
				mAppendStringField.setText (mAppendString);
			else
				mAppendString = mAppendStringField.getText();
			// Refreshes both folder labels so they show the suffix as it is being typed.
			setFolderLabels ();
		}
	}

	// Handle buttons
	public final void actionPerformed (ActionEvent e) {
		if (e.getSource() == mOKButton)
			processOKButton ();
		else if (e.getSource() == mCancelButton)
			processCancelButton ();
		else if (e.getSource() == mDirectoryButton) {
			// If choosing a directory fails or is abandoned, the selection falls back to the
			// same-folder option. mDirectoryString keeps its old value.
			if (mController.setBatchDirectory()) {
				mDirectoryString = IOStreamBase.getOutDirectoryBatch();
				setFolderLabels ();
			} else {
				mSameFolderRdbtn.setSelected (true);
				mChooseFolderRdbtn.setSelected (false);
			}
		}
	}

	// Checkbox listener
	public final void checkBoxChanged (UCheckBox ckbx) {
		// Ticking reset-other right away shows the defaults it implies: the default append string
		// and the same-folder radio option. Unticking it restores nothing.
		if (ckbx == mResetOtherCkbx && mResetOtherCkbx.isSelected ()) {
			mAppendString = mController.getDefaultAppendString ();
			mAppendStringField.setText (mAppendString);
			mSameFolderRdbtn.setSelected (true);
			mChooseFolderRdbtn.setSelected (false);
			setFolderLabels ();
		}
		// The choose-folder label includes the suffix only while the append box is ticked, so the
		// label must be rebuilt when the box changes.
		if (ckbx == mAppendCkbx)
			setFolderLabels ();
	}

	// Radio button listener
	public final void radioButtonClicked (RButton rdbtn) {
		// Each group acts as a radio set. Selecting one button clears the others, and clearing the
		// only selected button reselects it, so exactly one button in each group stays on.
		if (rdbtn == mSameFolderRdbtn) {
			if (mSameFolderRdbtn.isSelected ()) {
				mChooseFolderRdbtn.setSelected (false);
				mAppendCkbx.setSelected (true);
				mAppendCkbx.setEnabled (false);
				mDirectoryButton.setEnabled (false);
			} else if (!mChooseFolderRdbtn.isSelected ())
				mSameFolderRdbtn.setSelected (true);
		}

		if (rdbtn == mChooseFolderRdbtn)
			if (mChooseFolderRdbtn.isSelected ()) {
				mSameFolderRdbtn.setSelected (false);
				mAppendCkbx.setEnabled (true);
				mDirectoryButton.setEnabled (true);
			} else if (!mSameFolderRdbtn.isSelected ())
				mChooseFolderRdbtn.setSelected (true);

		// No on-screen setting depends on the buffer length, so this group only keeps its buttons
		// exclusive. The length is read from the buttons when OK is pressed.
		if (rdbtn == mLength1Rdbtn)
			if (mLength1Rdbtn.isSelected ()) {
				mLength2Rdbtn.setSelected (false);
				mLength3Rdbtn.setSelected (false);
			} else if (!mLength2Rdbtn.isSelected () && !mLength3Rdbtn.isSelected ())
				mLength1Rdbtn.setSelected (true);
		if (rdbtn == mLength2Rdbtn)
			if (mLength2Rdbtn.isSelected ()) {
				mLength1Rdbtn.setSelected (false);
				mLength3Rdbtn.setSelected (false);
			} else if (!mLength1Rdbtn.isSelected () && !mLength3Rdbtn.isSelected ())
				mLength2Rdbtn.setSelected (true);
		if (rdbtn == mLength3Rdbtn)
			if (mLength3Rdbtn.isSelected ()) {
				mLength1Rdbtn.setSelected (false);
				mLength2Rdbtn.setSelected (false);
			} else if (!mLength1Rdbtn.isSelected () && !mLength2Rdbtn.isSelected ())
				mLength3Rdbtn.setSelected (true);
	}

	// Set folder labels according to chosen options
	private void setFolderLabels () {
		String string;
		int len;

		// The same-folder label ends with a closing quote, so the localized prefix is expected to
		// open the quote.
		mSameFolderLabel.setText (Strings.getString (104) + mAppendString + "\"");

		string = mDirectoryString;
		len = string.length();
		// Long paths keep only their last 55 characters behind "... ". For example, a 70-character
		// path becomes "... " plus characters 15 to 69, which is 59 characters in all.
		if (len > 58)
			string = "... " + string.substring (len - 55, len);
		// With the append box ticked, the label reads path + "-suffix" in quotes, where the dash
		// comes before the suffix.
		if (mAppendCkbx.isSelected ())
			string = string + " + \"-" + mAppendString + "\"";
		mChooseFolderLabel.setText (string);

		// The label text changes its preferred width, and layoutContainer sizes these labels from
		// that width, so they are placed again.
		doLayout ();
	}

	// OK button pressed
	private void processOKButton () {
		// SAVE is the base value, and each ticked option adds its own flag once, so the sum works
		// the same as a bitwise OR.
		mDialogResponse = SAVE;
		// The buffer-length buttons are checked from largest to smallest. If none is selected, the
		// length falls back to 524288.
		if (mLength3Rdbtn.isSelected ()) {
			mBufferLength = 2097152;
		} else if (mLength2Rdbtn.isSelected ()) {
			mBufferLength = 1048576;
		} else {
			mBufferLength = 524288;
		}
		// APPEND is set from the checkbox state even when the box is disabled, which is the case
		// for same-folder output, where it is always ticked.
		if (mAppendCkbx.isSelected ())
			mDialogResponse += APPEND;
		mAppendString = mAppendStringField.getText();
		if (mSameFolderRdbtn.isSelected ())
			mDialogResponse += SAME_FOLDER;
		if (mMarkersCkbx.isSelected ())
			mDialogResponse += MARKERS;
		if (mBeepCkbx.isSelected ())
			mDialogResponse += BEEP;
		if (mStopCkbx.isSelected ())
			mDialogResponse += STOP;
		if (mLoggingCkbx.isSelected ())
			mDialogResponse += LOGGING;
		// The reset-alerts checkbox sets RESET_ALERTS, and the reset-other checkbox sets
		// RESET_DEFAULTS.
		if (mResetAlertsCkbx.isSelected ())
			mDialogResponse += RESET_ALERTS;
		if (mResetWindowCkbx.isSelected ())
			mDialogResponse += RESET_WINDOW;
		if (mResetOtherCkbx.isSelected ())
			mDialogResponse += RESET_DEFAULTS;
		mLanguageChoice = mLanguageMenu.getSelectedItem();
		// The result is always one of three English language names, which is the form the
		// constructor's language parameter accepts.
		if (mLanguageMenu.getSelectedIndex() == 1)
			mLanguageChoice = Locale.FRANCE.getDisplayLanguage (Locale.UK);
		else  if (mLanguageMenu.getSelectedIndex() == 2)
			mLanguageChoice = Locale.GERMANY.getDisplayLanguage (Locale.UK);
		else
			mLanguageChoice = Locale.UK.getDisplayLanguage (Locale.UK);
		// This is the last step, because dispose clears the widget references read above.
		dispose ();
	}

	// Cancel button pressed
	private void processCancelButton () {
		// Only the response is reset. The other getters then hold the initial or last edited
		// values, which callers ignore for a response of 0.
		mDialogResponse = CANCEL;
		dispose ();
	}
}
