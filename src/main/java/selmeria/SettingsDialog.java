/*
 * Runs a modal dialog for managing named groups of user settings held by the controller. A Choice
 * lists the groups, Delete removes the selected group after confirmation, and Save stores the
 * current settings under the typed name or overwrites a same-named group after confirmation. The
 * first mNumDefaults menu entries are treated as protected: Save stays disabled while the typed
 * name matches one, and selecting them leaves Delete disabled. The dialog is its own layout
 * manager and listener, and keyboard handling mirrors the buttons. Save can become enabled only
 * once mCanSave is true, which holds if the dialog opens on "---" or after any delete.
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
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//*********************************************************************

public final class SettingsDialog extends Dialog
		implements LayoutManager, ActionListener, ItemListener, KeyListener {

	private Controller						mController;
	/**
	 * Count of leading menu entries that setSaveState and setDeleteButton treat as built-in.
	 */
	private int								mNumDefaults;
	private Button						mCloseButton;
	private Label						mDeleteGroupLabel;
	private Button						mDeleteButton;
	private Choice						mSettingsMenu;
	private Label						mSaveGroupLabel;
	private TextArea							mNameField;
	private Button						mSaveButton;
	/**
	 * True when Save may be enabled: initially only if the dialog opened on the "---" entry, and
	 * permanently after a delete.
	 */
	private boolean						mCanSave;
	/**
	 * Ensures that focus is moved to Close on the first paint only.
	 */
	private boolean						mFocusSet;

///////////////////////////////////////////////////////////////////////

public SettingsDialog(Controller controller, String inSetting, int inNumDefaults) {
	
	super(controller, Strings.getString(154));
	
	mController = controller;
	mNumDefaults = inNumDefaults;
	setBackground(Controller.fillColor);
	setResizable(false);
	setModal(true);
	// Creates the native peer so getInsets reports real frame insets in the sizing below.
	addNotify();
	addKeyListener(this);
	this.setLayout(this);
	mFocusSet = false;
	
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {dispose();}
	});
	
// create controls
mCloseButton = new Button(Strings.getString(125));
	mCloseButton.addActionListener(this);
	mCloseButton.addKeyListener(this);
	this.add(mCloseButton);
mDeleteGroupLabel = new Label(Strings.getString(155));
	this.add(mDeleteGroupLabel);
mDeleteButton = new Button(Strings.getString(126));
	mDeleteButton.addActionListener(this);
	mDeleteButton.addKeyListener(this);
	this.add(mDeleteButton);
mSaveGroupLabel = new Label(Strings.getString(158));
	this.add(mSaveGroupLabel);
mSaveButton = new Button(Strings.getString(127));
	mSaveButton.addActionListener(this);
	mSaveButton.addKeyListener(this);
	// Starts disabled; setSaveState enables it on key release once a valid name is typed and
	// mCanSave holds.
	mSaveButton.setEnabled(false);
	this.add(mSaveButton);
mSettingsMenu = new Choice();
	if (mController.isMacOS()) {
	// On macOS the menu is kept out of keyboard focus; elsewhere it can take focus, so its key
	// listener can see Escape.
	mSettingsMenu.setFocusable(false);	
	} else {
	mSettingsMenu.setFocusable(true);
	}
	controller.populateSettingsMenu(mSettingsMenu, false);
	mSettingsMenu.select(inSetting);
	mSettingsMenu.addItemListener(this);
	mSettingsMenu.addKeyListener(this);
	this.add(mSettingsMenu);
mCanSave = inSetting.equals("---");
mNameField = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
	this.add(mNameField);
	mNameField.addKeyListener(this);

// set location and size based on parent window
int parentX = controller.getLocation().x;
int parentY = controller.getLocation().y;
int parentW = controller.getSize().width;
int dialogWidth = 400;
int dialogHeight = 200;

dialogWidth += this.getInsets().left + this.getInsets().right;
dialogHeight += this.getInsets().top + this.getInsets().bottom;
// Centers the dialog horizontally over the controller window.
int dialogX = parentX + ((parentW - dialogWidth) / 2);

	this.setSize(dialogWidth, dialogHeight);
	this.setLocation(dialogX, parentY + (2 * this.getInsets().top));
	this.setVisible(true);
	}

///////////////////////////////////////////////////////////////////////

public final void dispose() {
	mCloseButton = null;
	mDeleteButton = null;
	mSettingsMenu = null;
	mNameField = null;
	mSaveButton = null;
	mController = null;
	super.dispose();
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
	
	// This is the right edge inside the insets, so buttons at parentW - 130 with width 100 leave a
	// 30-pixel right margin.
	int parentW = this.getSize().width - this.getInsets().right;
	int spacingL = this.getInsets().left;
	int spacingT = this.getInsets().top;
	int height = 20;	
	// Menu height is its preferred height capped at 24, placed so its bottom sits spc4 above y 60.
	int menuH = Math.min(mSettingsMenu.getPreferredSize().height, 24);
	int spc4 = Controller.getSpc4();
	int spc5 = Controller.getSpc5();

	// set bounds for buttons
mDeleteButton.setBounds(30 + spacingL, 35 + spacingT - spc5, 100, 27 + spc5);
	// Refreshed on each layout, so the opening selection's delete state is set before the dialog
	// first shows.
	setDeleteButton();
mSettingsMenu.setBounds(145 + spacingL, 60 + spacingT - menuH - spc4, parentW - 175, menuH);
mNameField.setBounds(30 + spacingL, 118 + spacingT - (height / 2), parentW - 175, height);
mSaveButton.setBounds(parentW - 130, 105 + spacingT - spc5, 100, 27 + spc5);
mCloseButton.setBounds(parentW - 130, 158 + spacingT - spc5, 100, 27 + spc5);
}

///////////////////////////////////////////////////////////////////////
// draw method

public final void paint(Graphics g) {
	int parentW = this.getSize().width;
	int spacingL = this.getInsets().left;
	int spacingT = this.getInsets().top;

	// Draws the delete and save group frames first, so the child components paint over them.
	mController.paintBox(g, 15 + spacingL, 20 + spacingT, parentW - 15 + spacingL, 70 + spacingT, mDeleteGroupLabel);
	mController.paintBox(g, 15 + spacingL, 90 + spacingT, parentW - 15 + spacingL, 140 + spacingT, mSaveGroupLabel);
	super.paint(g);
	// Focus is requested from paint while the dialog is showing, and only once, so later repaints
	// don't pull focus away from the name field.
	if (!mFocusSet) {
		mFocusSet = true;
		mCloseButton.requestFocus();
		}
	
	}

///////////////////////////////////////////////////////////////////////
// KeyListener methods

public final void keyReleased(KeyEvent inEvent) {
	// Every key release on any listened component recomputes Save's state, so typing in the name
	// field updates it at once.
	setSaveState();
	}
public final void keyTyped(KeyEvent inEvent) {}
public final void keyPressed(KeyEvent inEvent) {
	// Escape from any listened component closes the dialog, and Enter on a button acts like
	// clicking it.
	if ((inEvent.getKeyCode() == KeyEvent.VK_ESCAPE) || ((inEvent.getSource() == mCloseButton) && (inEvent.getKeyCode() == KeyEvent.VK_ENTER))) {
		this.dispose();
		} else if ((inEvent.getSource() == mDeleteButton) && (inEvent.getKeyCode() == KeyEvent.VK_ENTER)) {
			processDeleteButton();
		} else if ((inEvent.getSource() == mSaveButton) && (inEvent.getKeyCode() == KeyEvent.VK_ENTER)) {
			processSaveButton();
		}
	}

///////////////////////////////////////////////////////////////////////
// ActionListener method

public final void actionPerformed(ActionEvent inEvent) {

	// These are independent checks; after dispose nulls the buttons, the later tests cannot match
	// the event source.
	if (inEvent.getSource() == mCloseButton) {
		dispose();
		}
	
	if (inEvent.getSource() == mDeleteButton) {
		processDeleteButton();
		}
	
	if (inEvent.getSource() == mSaveButton) {
		processSaveButton();
		}
	}

///////////////////////////////////////////////////////////////////////
// ItemListener methods

public final void itemStateChanged(ItemEvent inEvent) {
	if (inEvent.getSource() == mSettingsMenu) {
		setDeleteButton();
		}
	}

///////////////////////////////////////////////////////////////////////

private void processDeleteButton() {
	Alert deleter;
	IUserSetting item;

	// confirm and delete settings group
	String selectedItem = mSettingsMenu.getSelectedItem();
	// The dialog response is treated as a confirmation when LEFT is set.
	deleter = new Alert(this, Strings.getString(156) + selectedItem + Strings.getString(157),
									Strings.getString(121), Strings.getString(122), false);
	if ((deleter.getDialogResponse() & Alert.LEFT) != 0) {
		// The group is looked up by name before its menu entry is removed, and is then removed
		// from the controller.
		item = mController.getSettingByName(selectedItem);
		mSettingsMenu.remove(selectedItem);
		mController.removeUserSetting(item);
		// A delete unlocks saving for the rest of the dialog and re-evaluates Save immediately.
		if (mCanSave == false) {
			mCanSave = true;
			setSaveState();
			}
		// Moves the selection to the last entry and re-checks Delete for it.
		mSettingsMenu.select(mSettingsMenu.getItemCount()-1);
		setDeleteButton();
		}
	
	item = null;
	mNameField.requestFocus();
	}

///////////////////////////////////////////////////////////////////////

private void processSaveButton() {
	String saveText = mNameField.getText();
	boolean validSetting = true;
	boolean saveSetting = false;
	Alert saver;
	IUserSetting item = null;

	// save new settings group
	if (saveText.equals("") || (saveText.length() > 32)) {
		saver = new Alert(this, Strings.getString(160), false);
		item = null;
	} else {
		// Linear scan for a group with the same name; on a match, break leaves item pointing at
		// that group, which the overwrite below relies on.
		for (int i = 0; i < mController.getUserSettingsCount(); i++) {
			item = (IUserSetting)mController.getUserSettingsAt(i);
			if (item.getName().equals(saveText)) {
				validSetting = false;
				break;
				}
			}
		if (validSetting) {
			mController.saveUserSetting(saveText);
			// A new name is appended to the end of the menu, after the controller stores it.
			mSettingsMenu.addItem(saveText);
			saveSetting = true;
		} else {
			saver = new Alert(this, Strings.getString(161), Strings.getString(121), Strings.getString(122), false);
			// The existing group is overwritten only when the user confirms with the LEFT
			// response.
			if ((saver.getDialogResponse() & Alert.LEFT) != 0) {
				mController.updateUserSetting(item);
				saveSetting = true;
				}
			}
		saver = null;
		setDeleteButton();
		}
	
	item = null;
	// Closes only after a save or overwrite; otherwise focus returns to the name field for another
	// try.
	if (saveSetting) {
		dispose();
	} else {
		mNameField.requestFocus();
	}
}

///////////////////////////////////////////////////////////////////////

private void setSaveState() {
	// set save button's enabled state
	boolean validSetting = true;
	String saveText = mNameField.getText();
	
	if (saveText != null) {
		if (saveText.length() > 0) {
			// A name equal to any of the first mNumDefaults menu entries is refused, e.g. with 2
			// defaults, typing the exact text of item 0 or 1 disables Save.
			if (mNumDefaults > 0) {
				for (int i = 0; i < mNumDefaults; i++) {
					if (saveText.equals(mSettingsMenu.getItem(i)))
						validSetting = false;
					}
				}
			}
		}
	// The "---" entry's text is also refused as a name.
	if (saveText.equals("---")) {
		validSetting = false;
		}
	
	if (validSetting) {
		// A valid name still enables Save only while mCanSave is true.
		mSaveButton.setEnabled(mCanSave);
		} else {
		mSaveButton.setEnabled(false);
		}
	saveText = null;
	}

///////////////////////////////////////////////////////////////////////

private void setDeleteButton() {
	// set delete button's enabled state
	int selection = mSettingsMenu.getSelectedIndex();
	
	// Delete is enabled only for indexes above mNumDefaults, e.g. with 3 defaults, indexes 0 to 3
	// stay disabled and 4 onward enable it. With no defaults, any selection in a non-empty menu
	// enables it.
	if (selection > mNumDefaults) {
		mDeleteButton.setEnabled(true);
	} else if ((mNumDefaults == 0) && (mSettingsMenu.getItemCount() > 0)) {
		mDeleteButton.setEnabled(true);
	} else {
		mDeleteButton.setEnabled(false);
		}
	}

//*********************************************************************
}
