package seldevia;

import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import selmeria.Controller;
import selmeria.MenuBase;
import selmeria.Strings;

/**
 * Menu Bar
 *
 */
public final class Menus extends MenuBase {
	private CRController mSeldeVia;
	private MenuItem mFixItem;
	private MenuItem mUndoItem;
	private MenuItem mAcceptItem;

	/**
	 * Constructor
	 *
	 * @param controller controller
	 * @param soundMode initial sound mode
	 * @param loopOn initial state of the Loop item
	 */
	public Menus(Controller controller, int soundMode, boolean loopOn) {
		super(controller, soundMode, loopOn, true, true);
		mSeldeVia = (CRController) controller;

		mUndoItem = new MenuItem(CRStrings.getString(1),
				new MenuShortcut(KeyEvent.VK_Z, false));
		mUndoItem.setEnabled(false);
		mUndoItem.addActionListener(this);
		mEditMenu.add(mUndoItem);
		mEditMenu.addSeparator();

		mFixItem = new MenuItem(CRStrings.getString(0), new MenuShortcut(KeyEvent.VK_F, false));
		mFixItem.setEnabled(false);
		mFixItem.addActionListener(this);
		mEditMenu.add(mFixItem);

		mAcceptItem = new MenuItem("", new MenuShortcut(KeyEvent.VK_A, false));
		// This must follow the creation of mFixItem and mUndoItem, which setAcceptLabel reads.
		// Both are disabled at this point, so the label starts as the plain text.
		setAcceptLabel();
		mAcceptItem.setEnabled(false);
		mAcceptItem.addActionListener(this);
		mEditMenu.add(mAcceptItem);
	}

	/**
	 * Update language setting
	 *
	 * @param soundMode current sound mode
	 * @param running state passed to setStartLabel
	 * @param loopOn current state of the Loop item
	 */
	public void setLanguage(int soundMode, boolean running, boolean loopOn) {
		// The base class changes language first, so the labels below pick up the new strings.
		super.setLanguage(soundMode, running, loopOn);
		mUndoItem.setLabel(CRStrings.getString(1));
		mFixItem.setLabel(CRStrings.getString(0));
		setAcceptLabel();
	}

	/**
	 * Process menu events from menu items
	 *
	 * @param event action event
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == mFixItem) {
			mSeldeVia.processFixButton();
		} else if (event.getSource() == mUndoItem) {
			// Undo goes to the same handler as Fix. enableFixMenu enables only one of the two at a
			// time.
			mSeldeVia.processFixButton();
		} else if (event.getSource() == mAcceptItem) {
			mSeldeVia.processAcceptButton();
		} else {
			super.actionPerformed(event);
		}
	}

	/**
	 * Disable edit menu
	 */
	public void disableEditMenu() {
		mAcceptItem.setEnabled(false);
		mFixItem.setEnabled(false);
		mUndoItem.setEnabled(false);
		// The accept label depends on which items are enabled, so it is rebuilt after every change
		// to them.
		setAcceptLabel();
	}

	/**
	 * Set edit menu to fix or undo
	 *
	 * @param fixMenuEnabled true to enable fix menu item
	 */
	public void enableFixMenu(boolean fixMenuEnabled) {
		mFixItem.setEnabled(fixMenuEnabled);
		mUndoItem.setEnabled(!fixMenuEnabled);
		mAcceptItem.setEnabled(true);
		setAcceptLabel();
	}

	/**
	 * Set accept label
	 */
	private void setAcceptLabel() {
		// Fix takes precedence. If it is enabled the label names both actions, and undo alone adds
		// only the second string.
		if (mFixItem.isEnabled()) {
			mAcceptItem.setLabel(CRStrings.getString(2) + " (" +
					CRStrings.getString(0) + " & " +
					Strings.getString(6) + ")");
		} else if (mUndoItem.isEnabled()) {
			mAcceptItem.setLabel(CRStrings.getString(2) + " (" +
					Strings.getString(6) + ")");
		} else {
			mAcceptItem.setLabel(CRStrings.getString(2));
		}
	}
}
