/*
 * Shows a modal registration dialog in one of two forms. The shareware form is a reminder whose
 * wording and first button depend on a time count. The full-version form is prefilled with the
 * controller's current user and registration string. The dialog is its own layout manager and
 * action listener, so the constructors only create controls and size the window, and
 * layoutContainer places whichever optional labels and purchase button exist. Because the dialog
 * is modal, setVisible(true) at the end of each constructor blocks until dispose runs; the caller
 * then reads getSaveRegistation, which is true only after checkRegistration accepted the entered
 * name and key.
 */
package selmeria;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

//*********************************************************************

public final class Registration extends Dialog
		implements ActionListener, LayoutManager {

	private Controller						mController;
	private Button						mContinueButton;
	private Button						mRegisterButton;
	/**
	 * Created only on macOS or Windows, and in the full-version form only when no registration is
	 * needed; a null value switches layoutContainer to the two-button row.
	 */
	private Button						mPurchaseButton			= null;
	/**
	 * mRegLabel1 and mRegLabel4 stay null unless the shareware or full-version form creates them;
	 * layoutContainer tests them for null to decide which extra prompt rows to place.
	 */
	private Label						mRegLabel1				= null;
	private Label						mRegLabel2;
	private Label						mRegLabel3;
	private Label						mRegLabel4				= null;
	private Label						mNameLabel;
	private Label						mRegLabel;
	private TextArea					mNameField;
	private TextArea					mRegField;
	/**
	 * Set true only by a register action that checkRegistration accepts; the caller reads it after
	 * the modal dialog closes.
	 */
	private boolean						mSaveRegistation;
	private int							mRegTime;

///////////////////////////////////////////////////////////////////////
// constructor for shareware

public Registration(Controller controller, String inTitle, int inRegTime) {
	
	super(controller, inTitle + Strings.getString(56));
	
	mController = controller;
	setBackground(Controller.fillColor);
	setResizable(false);
	setModal(true);
	// Creates the native peer before any getInsets call, so the size arithmetic below sees the
	// real frame insets rather than zeros.
	addNotify();

	addWindowListener(new WindowAdapter() {
		// Closing the shareware reminder from the window frame ends the whole program, whereas the
		// full-version form only disposes.
		public void windowClosing(WindowEvent evt) {System.exit(0);}
	});
	
	mSaveRegistation = false;
	mRegTime = inRegTime;
	
// create controls
mRegLabel1 = new Label(Strings.getString(57));
	this.add(mRegLabel1);
mRegLabel2 = new Label(Strings.getString(58));
	this.add(mRegLabel2);
	// A count of exactly 22 gets its own message, and any other positive count is spliced between
	// two strings, e.g. 5 gives string 60 + "5" + string 61. Zero or negative gets a third
	// message. The same three-way split picks the continue button's text below.
	if (mRegTime == 22) {
mRegLabel3 = new Label(Strings.getString(59));
	this.add(mRegLabel3);
	} else if (mRegTime > 0) {
mRegLabel3 = new Label(Strings.getString(60) + mRegTime + Strings.getString(61));
	this.add(mRegLabel3);
	} else {
mRegLabel3 = new Label(Strings.getString(62));
	this.add(mRegLabel3);
	}
mNameLabel = new Label(Strings.getString(64));
	this.add(mNameLabel);
mNameField = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
	this.add(mNameField);
mRegLabel = new Label(Strings.getString(65));
	this.add(mRegLabel);
mRegField = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
	this.add(mRegField);
	if (mRegTime == 22) {
mContinueButton = new Button(Strings.getString(66));
	} else if (mRegTime > 0) {
mContinueButton = new Button(Strings.getString(67));
	} else {
mContinueButton = new Button(Strings.getString(11));
	}
mContinueButton.addActionListener(this);
	this.add(mContinueButton);
mRegisterButton = new Button(Strings.getString(68));
	mRegisterButton.addActionListener(this);
	this.add(mRegisterButton);
	if (mController.isMacOS() || mController.isWindows()) {
mPurchaseButton = new Button(Strings.getString(69));
	mPurchaseButton.addActionListener(this);
	this.add(mPurchaseButton);
	}
int rows = 2;
int extraX = this.getInsets().left + this.getInsets().right;
int rowSize = 20;
int labelSize = Math.max(mRegLabel1.getPreferredSize().width, mRegLabel2.getPreferredSize().width);
	labelSize = Math.max(labelSize, mRegLabel3.getPreferredSize().width);
	// Widest of the three prompt labels, rounded down to a multiple of ten, e.g. 437 becomes 430.
	labelSize = (labelSize / 10) * 10;
int dialogWidth = 500;
	// Width is at least 500, widened to fit the label plus 80 pixels of margin and the side
	// insets; the insets are then added once more. With 4-pixel side insets and a 437-wide label:
	// max(500, 80+430+8) = 518, then 526.
	dialogWidth = Math.max(dialogWidth, 80 + labelSize + extraX);
	dialogWidth += this.getInsets().left + this.getInsets().right;
// 195 pixels for the fixed rows plus 20 per text-field row, i.e. 235 plus the top and bottom
// insets.
int dialogHeight = 195 + (rowSize * rows) + this.getInsets().top + this.getInsets().bottom;

	// Set only after every control exists, so layoutContainer can rely on the non-optional fields
	// being present.
	this.setLayout(this);
	this.setSize(dialogWidth, dialogHeight);
	this.setLocation(60, 30);
	this.setVisible(true);
	}
	
///////////////////////////////////////////////////////////////////////
// constructor for full version

public Registration(Controller controller, String inTitle, boolean inNeedsReg) {
	
	super(controller, inTitle + Strings.getString(56));
	
	mController = controller;
	setBackground(controller.getBackground());
	setResizable(false);
	setModal(true);
	addNotify();

	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {dispose();}
	});
	
	mSaveRegistation = false;
	
// create controls
mNameLabel = new Label(Strings.getString(64));
	this.add(mNameLabel);
mNameField = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
	// Both fields start with the controller's stored values so an existing registration can be
	// seen or edited.
	mNameField.setText(controller.getUser());
	this.add(mNameField);
mRegLabel = new Label(Strings.getString(65));
	this.add(mRegLabel);
mRegField = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
	mRegField.setText(controller.getRegString());
	this.add(mRegField);
mContinueButton = new Button(Strings.getString(124));
	mContinueButton.addActionListener(this);
	this.add(mContinueButton);
	if (inNeedsReg) {
mRegisterButton = new Button(Strings.getString(127));
	} else {
mRegisterButton = new Button(Strings.getString(68));
	}
mRegisterButton.addActionListener(this);
	this.add(mRegisterButton);
int parentX = controller.getLocation().x;
int parentY = controller.getLocation().y;
int parentW = controller.getSize().width;
int rows = 2;
int dialogWidth = 490;
// Base size is 490 by 150 before insets, and the dialog is centered horizontally over the
// controller window.
int dialogHeight = 110 + (rows * 20);

dialogWidth += this.getInsets().left + this.getInsets().right;
dialogHeight += this.getInsets().top + this.getInsets().bottom;
int dialogX = parentX + ((parentW - dialogWidth) / 2);

	if (!inNeedsReg) {
mRegLabel4 = new Label(Strings.getString(63));
	this.add(mRegLabel4);
	// Widens only by how far the extra label exceeds 410 pixels, e.g. 450 adds 40 and 300 adds
	// nothing; the extra line also adds 40 pixels of height.
	dialogWidth += Math.max(410, mRegLabel4.getPreferredSize().width) - 410;
	dialogHeight += 40;
	if (controller.isMacOS() || controller.isWindows()) {
mPurchaseButton = new Button(Strings.getString(69));
	mPurchaseButton.addActionListener(this);
	this.add(mPurchaseButton);
	}
	}
	this.setLayout(this);
	this.setSize(dialogWidth, dialogHeight);
	// The top edge sits two title-bar insets below the controller's top edge.
	this.setLocation(dialogX, parentY + (2 * this.getInsets().top));
	this.setVisible(true);
	}

///////////////////////////////////////////////////////////////////////

public final void dispose() {
	// Drops the controller and every control before the native window is released;
	// mSaveRegistation is kept so the caller can still read it.
	mController = null;
	mContinueButton = null;
	mRegisterButton = null;
	mPurchaseButton = null;
	mRegLabel1 = null;
	mRegLabel2 = null;
	mRegLabel3 = null;
	mRegLabel4 = null;
	mNameLabel = null;
	mRegLabel = null;
	mNameField = null;
	mRegField = null;
	super.dispose();
	}

///////////////////////////////////////////////////////////////////////

public final boolean getSaveRegistation() {
	return mSaveRegistation;
	}

///////////////////////////////////////////////////////////////////////
// LayoutManager methods

public final void addLayoutComponent(String inName, Component inComp) {}
public final void removeLayoutComponent(Component inComp) {}
public final Dimension preferredLayoutSize(Container parent)
	{ return Controller.DIM0; }
public final Dimension minimumLayoutSize(Container parent)
	{ return Controller.DIM0; }
public final void layoutContainer(Container parent) {
	
	int parentW = this.getSize().width;
	// The left margin is at least 40 and grows by a third of any width beyond 400. For a 526-wide
	// dialog that is 126/3 = 42, giving labelAdd = 2, and labelAdd stretches the fields and
	// buttons by that excess.
	int left = Math.max(40, (this.getSize().width - 400) / 3);
	int labelAdd = left - 40;
	labelAdd = Math.max(labelAdd, 0);
	int rowHeight = 20;
	int extra = 15 + this.getInsets().top;
	int nudge = Controller.getSpc3();
	int fluff = Controller.getSpc6();
	// fluff pads a button on both sides, so its height is 27 plus twice that.
	int buttonH = 27 + (2 * fluff);
	
	if (mRegLabel1 != null) {
	// set text bounds for shareware prompts for registration
	extra += 3;
	// Each shareware prompt takes an 18-pixel row at x 40, spaced 25 apart, with 30 more before
	// the name row.
	int width = mRegLabel1.getPreferredSize().width;
mRegLabel1.setBounds(40, extra, width, 18);
	width = mRegLabel2.getPreferredSize().width;
	extra += 25;
mRegLabel2.setBounds(40, extra, width, 18);
	width = mRegLabel3.getPreferredSize().width;
	extra += 25;
mRegLabel3.setBounds(40, extra, width, 18);
	extra += 30;
	}

	if (mRegLabel4 != null) {
	// set text bounds for registered prompts to register
	extra += 5;
	int width = mRegLabel4.getPreferredSize().width;
mRegLabel4.setBounds(40, extra, width, 18);
	extra += 35;
	}

	// set text bounds for prompts to register
extra += 10;
mNameLabel.setBounds(left, extra, 150, 18);
// Fields are right-aligned: x = width - 230 - left - labelAdd and width = 230 + labelAdd, so the
// right edge is width - left. For 526 that gives x 252, width 232 and right edge 484. The y
// centers the 20-pixel field on the label row, shifted by nudge.
mNameField.setBounds(parentW - 230 - left - labelAdd, 8 + extra + nudge - (rowHeight / 2), 230 + labelAdd, rowHeight);
	extra += rowHeight + 10;
mRegLabel.setBounds(left, extra, 150, 18);
mRegField.setBounds(parentW - 230 - left - labelAdd, 8 + extra + nudge - (rowHeight / 2), 230 + labelAdd, rowHeight);
	extra += rowHeight + 25;
	if (mPurchaseButton == null) {
// With two buttons, continue sits at the left margin and register is mirrored so that its right
// edge is also at width - left.
mContinueButton.setBounds(left, extra, 180 + (labelAdd / 2), buttonH);
mRegisterButton.setBounds(parentW - 180 - left - (labelAdd / 2),
					extra, 180 + (labelAdd / 2), buttonH);
	} else {
	// three buttons share the row
	int thirdW = (parentW - this.getInsets().left - this.getInsets().right - 80) / 3 + (2 * fluff) - 1;
mContinueButton.setBounds(30 - (2 * fluff), extra - fluff, thirdW, buttonH);
mRegisterButton.setBounds(40 + thirdW - (2 * fluff), extra - fluff, thirdW, buttonH);
mPurchaseButton.setBounds(50 + thirdW + thirdW - (2 * fluff), extra - fluff, thirdW, buttonH);
	}
	}

///////////////////////////////////////////////////////////////////////
// ActionListener method

public final void actionPerformed(ActionEvent inEvent) {

	// These are independent checks, but once dispose nulls the buttons the later comparisons
	// cannot match the non-null event source.
	if (inEvent.getSource() == mContinueButton) {
		// return to app
		dispose();
        }

	if (inEvent.getSource() == mRegisterButton) {
		// save name and key
		if (mController.checkRegistration(mNameField.getText(), mRegField.getText(), true)) {		
			mSaveRegistation = true;
			dispose();
			}
		}

	if (inEvent.getSource() == mPurchaseButton) {
		// return to app and bring up license page
Runtime run = Runtime.getRuntime();
        try {
        	// Opens the license address with each platform's launcher command, and these are the
        	// only two platforms that create the purchase button.
        	if (mController.isMacOS())
            run.exec("open " + mController.getLicenseURL());
        	if (mController.isWindows())
            run.exec("rundll32 url.dll,FileProtocolHandler " + mController.getLicenseURL());
    	} catch (IOException ioe) {
    	// A launch failure shows an alert, and the dialog still closes afterwards.
    	new Alert(mController, Strings.getString(70), false);
        	}		
		dispose();
        }
	}

//*********************************************************************
}
