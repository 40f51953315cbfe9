/*
 * Shows a modal dialog for choosing the sound output mixer and the master gain, then hands back
 * the choices. The constructor builds the controls, sizes the dialog from its parent window and
 * shows it. Because the dialog is modal, the constructor blocks until dispose, and the caller then
 * reads the getters. The dialog lays out its own controls and draws group boxes behind them. OK
 * copies the menu choices into the fields and sets the response to 1. Cancel, Escape or closing
 * the window leave the values that were passed in.
 */
package selmeria;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.sound.sampled.Mixer;

//*********************************************************************

public final class SoundDialog extends Dialog
		implements LayoutManager, ActionListener, KeyListener {

	/**
	 * The range of the master gain setting. The engine turns it into (value - 20) / 2 dB.
	 */
	private static final int					MIN_GAIN = 8, MAX_GAIN = 32;

	private Controller						mController;
	private Button						mOKButton;
	private Button						mCancelButton;
	private Label						mMixerGroupLabel;
	private Choice						mMixerMenu;
	private Label						mGainGroupLabel;
	private Choice						mGainMenu;
	private String						mSelectedMixer;
	private int								mMasterGain;
	private int								mDialogResponse;
	private boolean						mFocusSet;

///////////////////////////////////////////////////////////////////////

public SoundDialog(Controller controller, Mixer.Info[] mixerInfo, Mixer[] mixer, String selectedMixer, int masterGain) {

	// The dialog is modal and shows itself at the end of the constructor. The constructor returns
	// only after dispose, with the response and the choices in place.
	super(controller, Strings.getString(26));

	mController = controller;
	mSelectedMixer = selectedMixer;
	mMasterGain = masterGain;
	mDialogResponse = 0;
	setBackground(Controller.fillColor);
	setResizable(false);
	setModal(true);
	// Creating the peer here makes getInsets return the real border sizes, which the size and
	// position code below depends on.
	addNotify();
	addKeyListener(this);
	// The dialog is its own layout manager, so layoutContainer places every control at fixed
	// offsets.
	this.setLayout(this);
	mFocusSet = false;

	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {dispose();}
	});

// create controls
mMixerGroupLabel = new Label(Strings.getString(27));
	this.add(mMixerGroupLabel);
mMixerMenu = new Choice();
	// On Mac OS the menus are kept out of the focus cycle.
	mMixerMenu.setFocusable(!mController.isMacOS());
	// Only the mixers that can provide the output line (non-null entries) are offered.
	for (int i = 0; i < mixerInfo.length; i++) {
		// mixerInfo and mixer are read as parallel arrays, so mixer must have at least as many
		// entries as mixerInfo.
		if (mixer[i] != null) {
			mMixerMenu.add(mixerInfo[i].toString());
			}
		}
	mMixerMenu.select(selectedMixer);
	mMixerMenu.addKeyListener(this);
	this.add(mMixerMenu);
mGainGroupLabel = new Label(Strings.getString(28));
	this.add(mGainGroupLabel);
mGainMenu = new Choice();
	mGainMenu.setFocusable(!mController.isMacOS());
	for (int i = MIN_GAIN; i <= MAX_GAIN; i++) {
		mGainMenu.add(Integer.toString(i));
		}
	// The menu holds the 25 gains from 8 to 32, so a gain maps to index gain - 8 after clamping.
	// For example, 40 clamps to 32 and selects index 24, and 5 clamps to 8 and selects index 0.
	// mMasterGain keeps the unclamped value until OK is pressed.
	mGainMenu.select(Math.max(Math.min(masterGain, MAX_GAIN), MIN_GAIN) - MIN_GAIN);
	mGainMenu.addKeyListener(this);
	this.add(mGainMenu);
mCancelButton = new Button(Strings.getString(124));
	mCancelButton.addActionListener(this);
	mCancelButton.addKeyListener(this);
	this.add(mCancelButton);
mOKButton = new Button(Strings.getString(123));
	mOKButton.addActionListener(this);
	mOKButton.addKeyListener(this);
	this.add(mOKButton);

// set location and size based on parent window
int parentX = controller.getLocation().x;
int parentY = controller.getLocation().y;
int parentW = controller.getSize().width;
int dialogWidth = 400;
int dialogHeight = 200;

// The 400 by 200 content area is grown by the border, and the dialog is centred horizontally on
// the parent. For example, a 1000-wide parent with 10 px of side borders gives a width of 410 and
// x = parentX + 295.
dialogWidth += this.getInsets().left + this.getInsets().right;
dialogHeight += this.getInsets().top + this.getInsets().bottom;
int dialogX = parentX + ((parentW - dialogWidth) / 2);

	this.setSize(dialogWidth, dialogHeight);
	this.setLocation(dialogX, parentY + (2 * this.getInsets().top));
	// On a modal dialog this call blocks until dispose, so the rest of the constructor runs only
	// after the dialog has closed.
	this.setVisible(true);
	}

///////////////////////////////////////////////////////////////////////

public final void dispose() {
	mOKButton = null;
	mCancelButton = null;
	mController = null;
	super.dispose();
	}

///////////////////////////////////////////////////////////////////////
// results, read after the constructor returns

/**
 * @return 1 (bit 1) when OK was pressed, 0 when cancelled
 */
public final int getDialogResponse() {
	// This stays 0 unless processOKButton has run.
	return mDialogResponse;
	}

public final String getSelectedMixer() {
	return mSelectedMixer;
	}

public final int getMasterGain() {
	return mMasterGain;
	}

///////////////////////////////////////////////////////////////////////
// LayoutManager methods

public final void addLayoutComponent(String inName, Component inComp) {}
public final void removeLayoutComponent(Component inComp) {}
public final Dimension preferredLayoutSize(Container parent)
	{ return Controller.DIM0; }
public final Dimension minimumLayoutSize(Container parent)
	{ return Controller.DIM0; }
/**
 * Each menu is centred vertically in its group box, at y 45 and y 115. The two buttons are 100
 * wide, sit 20 px apart and are aligned to the right edge.
 */
public final void layoutContainer(Container parent) {

	int parentW = this.getSize().width - this.getInsets().right;
	int spacingL = this.getInsets().left;
	int spacingT = this.getInsets().top;
	// The height is capped at 24 so a tall native Choice still fits inside its box.
	int menuH = Math.min(mMixerMenu.getPreferredSize().height, 24);
	// Whatever getSpc5 returns raises the button tops and adds the same amount to their height, so
	// the bottoms stay at 185 plus the top inset.
	int tweak2 = Controller.getSpc5();

mMixerMenu.setBounds(30 + spacingL, 45 + spacingT - (menuH / 2), parentW - 60 - spacingL, menuH);
mGainMenu.setBounds(30 + spacingL, 115 + spacingT - (menuH / 2), 80, menuH);
mCancelButton.setBounds(parentW - 250, 158 + spacingT - tweak2, 100, 27 + tweak2);
mOKButton.setBounds(parentW - 130, 158 + spacingT - tweak2, 100, 27 + tweak2);
}

///////////////////////////////////////////////////////////////////////
// draw method

public final void paint(Graphics g) {
	int parentW = this.getSize().width;
	int spacingL = this.getInsets().left;
	int spacingT = this.getInsets().top;

	// These boxes span 20 to 70 and 90 to 140, whose midpoints of 45 and 115 are where
	// layoutContainer centres the menus.
	mController.paintBox(g, 15 + spacingL, 20 + spacingT, parentW - 15 + spacingL, 70 + spacingT, mMixerGroupLabel);
	mController.paintBox(g, 15 + spacingL, 90 + spacingT, parentW - 15 + spacingL, 140 + spacingT, mGainGroupLabel);
	super.paint(g);
	// Focus moves to OK only on the first paint, once the dialog is showing, so later repaints do
	// not pull focus back.
	if (!mFocusSet) {
		mFocusSet = true;
		mOKButton.requestFocus();
		}
	}

///////////////////////////////////////////////////////////////////////
// KeyListener methods

public final void keyReleased(KeyEvent inEvent) {}
public final void keyTyped(KeyEvent inEvent) {}
public final void keyPressed(KeyEvent inEvent) {
	// Escape cancels from any listened component. Enter runs the focused button.
	if ((inEvent.getKeyCode() == KeyEvent.VK_ESCAPE) || ((inEvent.getSource() == mCancelButton) && (inEvent.getKeyCode() == KeyEvent.VK_ENTER))) {
		dispose();
		} else if ((inEvent.getSource() == mOKButton) && (inEvent.getKeyCode() == KeyEvent.VK_ENTER)) {
			processOKButton();
		}
	}

///////////////////////////////////////////////////////////////////////
// ActionListener method

public final void actionPerformed(ActionEvent inEvent) {

	if (inEvent.getSource() == mOKButton) {
		processOKButton();
		}

	if (inEvent.getSource() == mCancelButton) {
		dispose();
		}
	}

///////////////////////////////////////////////////////////////////////

private void processOKButton() {
	// With no usable mixer the menu is empty and the mixer stays as it was.
	if (mMixerMenu.getSelectedItem() != null) {
		mSelectedMixer = mMixerMenu.getSelectedItem();
		}
	// This reverses the mapping in the constructor, so index 24 gives a gain of 32.
	mMasterGain = MIN_GAIN + mGainMenu.getSelectedIndex();
	mDialogResponse = 1;
	// The fields are set before dispose, so they are already in place when the blocked constructor
	// returns.
	dispose();
	}

//*********************************************************************
}
