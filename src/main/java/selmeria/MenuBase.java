package selmeria;

import java.awt.Choice;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * Menu bar.
 */

public abstract class MenuBase
		implements ActionListener

{


/**
 * Associated Controller object.
 */
private Controller mController;


/**
 * Menu bar.
 */
private MenuBar mMenuBar;


/**
 * <b>File</b> menu.
 */
private Menu mFileMenu;


/**
 * <b>Open</b> item.
 */
private MenuItem mOpenItem;


/**
 * Flag, indicating, that the next action of the Open item has already been
 * handled elsewhere and must be ignored once.
 */
private boolean mOpenConsumed;


/**
 * <b>Batch...</b> item.
 */
private MenuItem mBatchItem;


/**
 * <b>Markers</b> item.
 */
private MenuItem mMarkersItem;


/**
 * <b>Start</b> item.
 */
private MenuItem mStartItem;


/**
 * <b>Pause</b> item.
 */
private MenuItem mPauseItem;


/**
 * <b>Abort</b> item.
 */
private MenuItem mAbortItem;


/**
 * Flag, indicating, that the next action of the Abort item has already been
 * handled elsewhere and must be ignored once.
 */
private boolean mAbortConsumed;


/**
 * <b>Quit</b> item.
 */
private MenuItem mQuitItem;


/**
 * <b>Edit</b> menu.
 */
protected Menu mEditMenu = null;


/**
 * <b>Settings</b> menu.
 */
protected Menu mSettingsMenu = null;


/**
 * Settings Menu items.
 */
protected MenuItem[] mSettingsItem;


/**
 * <b>Scale</b> menu.
 */
private Menu mScaleMenu;


/**
 * Scale menu items.
 */
private MenuItem mScaleItem[];


/**
 * <b>Sound</b> menu.
 */
private Menu mSoundMenu;


/**
 * <b>Play</b> item.
 */
private MenuItem mPlayItem;


/**
 * <b>No sound</b> item.
 */
private MenuItem mNoSoundItem;


/**
 * <b>Noise</b> item.
 */
private MenuItem mNoiseItem;


/**
 * <b>Sound in</b> item.
 */
private MenuItem mSoundInItem;


/**
 * <b>Sound out</b> item.
 */
private MenuItem mSoundOutItem;


/**
 * <b>Loop</b> item.
 */
private MenuItem mLoopItem;


/**
 * <b>Mixer settings...</b> item.
 */
private MenuItem mMixerSettingsItem;


/**
 * <b>Help</b> menu.
 */
private Menu mHelpMenu;


/**
 * <b>Preferences...</b> item.
 */
private MenuItem mPreferencesItem;


/**
 * <b>About</b> item.
 */
private MenuItem mAboutItem;


/**
 * <b>Registration...</b> item.
 */
private MenuItem mRegistrationItem;


/**
 * <b>Go to website</b> item.
 */
private MenuItem mWebsiteItem;


/**
 * <b>Keyboard shortcuts</b> item.
 */
private MenuItem mShortcutsItem;


/**
 * <b>Dialogs</b> menu.
 */
private Menu mDialogMenu;


/**
 * Native dialogs item in <b>Dialogs</b> menu.
 */
private MenuItem mNativeItem;


/**
 * <b>Swing</b> item in <b>Dialogs</b> menu.
 */
private MenuItem mSwingItem;


/**
 * Implemented by subclasses. mEditMenu is null unless the constructor was asked to create it.
 */
public abstract void disableEditMenu();


/**
 * Constructor, creates menu bar and <b>File</b>, <b>Sound</b>, <b>Scale</b>
 * and <b>Help</b> menus taking names from the <code>Strings</code> class.
 * Additionally, creates <b>Edit</b> and <b>Settings</b> menus, if requested.
 *
 * @param controller            associated Controller object
 * @param soundMode             initial sound mode
 * @param loopOn                initial state of <b>Loop</b> item
 * @param createEditMenu        flag to indicate, that <b>Edit</b> and <b>Settings</b> menus should be created
 * @param registrationAvailable flag to indicate, whether <b>Registration</b> menu item is available
 */
public MenuBase(Controller controller, int soundMode, boolean loopOn,
                boolean createEditMenu, boolean registrationAvailable)
{
	// This is stored first because the platform tests below query the controller while the menus
	// are built.
	mController = controller;

	// Menu bar
	mMenuBar = new MenuBar();

	// File menu
	mFileMenu = new Menu(Strings.getString(1));
	mBatchItem =
			new MenuItem(Strings.getString(94), new MenuShortcut(KeyEvent.VK_B, false));
	mBatchItem.addActionListener(this);
	mFileMenu.add(mBatchItem);
	mBatchItem.setEnabled(true);
	mMarkersItem = new MenuItem(Strings.getString(12));
	mMarkersItem.addActionListener(this);
	mFileMenu.add(mMarkersItem);
	mMarkersItem.setEnabled(false);
	// The Dialogs submenu exists only on macOS or Windows. Elsewhere mNativeItem and mSwingItem
	// stay null, their branches in actionPerformed never match, and setDialogsLabel does nothing.
	if (mController.isMacOS() || mController.isWindows())
	{
		mDialogMenu = new Menu(Strings.getString(23));
		mNativeItem = new MenuItem();
		mNativeItem.addActionListener(this);
		mDialogMenu.add(mNativeItem);
		mSwingItem = new MenuItem();
		mSwingItem.addActionListener(this);
		mDialogMenu.add(mSwingItem);
		mFileMenu.add(mDialogMenu);
	}
	mFileMenu.addSeparator();
	mOpenItem = new MenuItem(Strings.getString(3),
	                         new MenuShortcut(KeyEvent.VK_O, false));
	mOpenConsumed = false;
	mOpenItem.addActionListener(this);
	mFileMenu.add(mOpenItem);
	// The empty label is replaced at once by setStartLabel. true selects the Start text.
	mStartItem = new MenuItem("", new MenuShortcut(KeyEvent.VK_ENTER, false));
	setStartLabel(true);
	mStartItem.setEnabled(false);
	mStartItem.addActionListener(this);
	mFileMenu.add(mStartItem);
	mPauseItem = new MenuItem(Strings.getString(5),
	                          new MenuShortcut(KeyEvent.VK_SPACE, false));
	mPauseItem.setEnabled(false);
	mPauseItem.addActionListener(this);
	mFileMenu.add(mPauseItem);
	mAbortItem = new MenuItem(Strings.getString(7),
	                          new MenuShortcut(KeyEvent.VK_PERIOD, false));
	mAbortItem.setEnabled(false);
	mAbortConsumed = false;
	mAbortItem.addActionListener(this);
	mFileMenu.add(mAbortItem);
	// On macOS there is no Quit item and mQuitItem stays null. setLanguage repeats the same
	// platform test before relabeling it.
	if (!mController.isMacOS())
	{
		mQuitItem = new MenuItem(Strings.getString(10));
		mQuitItem.addActionListener(this);
		mFileMenu.add(mQuitItem);
	}
	mMenuBar.add(mFileMenu);

	// Edit and Settings menus
	if (createEditMenu)
	{
		mEditMenu = new Menu(Strings.getString(13));
		mMenuBar.add(mEditMenu);
		mSettingsMenu = new Menu(Strings.getString(55));
		mMenuBar.add(mSettingsMenu);
	}

	// Sound menu
	mSoundMenu = new Menu(Strings.getString(15));
	// This label is built the same way in setLanguage, and both places must stay in step.
	mPlayItem =
			new MenuItem(Strings.getString(44) + "/" + Strings.getString(45) + " (" +
			             Strings.getString(38) + ")");
	mPlayItem.addActionListener(this);
	mPlayItem.setEnabled(false);
	mSoundMenu.add(mPlayItem);
	mSoundMenu.addSeparator();
	mNoSoundItem = new MenuItem("", new MenuShortcut(KeyEvent.VK_X, false));
	mNoSoundItem.addActionListener(this);
	mSoundMenu.add(mNoSoundItem);
	mNoiseItem = new MenuItem("", new MenuShortcut(KeyEvent.VK_N, false));
	mNoiseItem.addActionListener(this);
	mSoundMenu.add(mNoiseItem);
	mSoundInItem = new MenuItem("", new MenuShortcut(KeyEvent.VK_I, false));
	mSoundInItem.addActionListener(this);
	mSoundMenu.add(mSoundInItem);
	mSoundOutItem = new MenuItem("", new MenuShortcut(KeyEvent.VK_J, false));
	mSoundOutItem.addActionListener(this);
	mSoundMenu.add(mSoundOutItem);
	// This must run after all four sound items exist, because each case relabels all of them.
	setSoundMenu(soundMode);
	mSoundMenu.addSeparator();
	mLoopItem =
			new MenuItem(Strings.getString(51), new MenuShortcut(KeyEvent.VK_L, false));
	mLoopItem.addActionListener(this);
	setLoopMenu(loopOn);
	mSoundMenu.add(mLoopItem);
	mSoundMenu.addSeparator();
	mMixerSettingsItem = new MenuItem(Strings.getString(25));
	mMixerSettingsItem.addActionListener(this);
	mSoundMenu.add(mMixerSettingsItem);
	mMenuBar.add(mSoundMenu);

	// Scale menu
	mScaleMenu = new Menu(Strings.getString(53));
	// Index i gives ratio 2^i:1 and shortcut digit i+1. For example, key 5 selects index 4, which
	// is 16:1. The length 9 is repeated in both loops and must change with them.
	mScaleItem = new MenuItem[9];
	mScaleItem[0] = new MenuItem("1:1", new MenuShortcut(KeyEvent.VK_1, false));
	mScaleItem[1] = new MenuItem("2:1", new MenuShortcut(KeyEvent.VK_2, false));
	mScaleItem[2] = new MenuItem("4:1", new MenuShortcut(KeyEvent.VK_3, false));
	mScaleItem[3] = new MenuItem("8:1", new MenuShortcut(KeyEvent.VK_4, false));
	mScaleItem[4] = new MenuItem("16:1", new MenuShortcut(KeyEvent.VK_5, false));
	mScaleItem[5] = new MenuItem("32:1", new MenuShortcut(KeyEvent.VK_6, false));
	mScaleItem[6] = new MenuItem("64:1", new MenuShortcut(KeyEvent.VK_7, false));
	mScaleItem[7] = new MenuItem("128:1", new MenuShortcut(KeyEvent.VK_8, false));
	mScaleItem[8] = new MenuItem("256:1", new MenuShortcut(KeyEvent.VK_9, false));
	for (int i = 0; i < 9; i++)
	{
		mScaleItem[i].addActionListener(this);
		mScaleMenu.add(mScaleItem[i]);
	}
	mMenuBar.add(mScaleMenu);

	// Help menu
	mHelpMenu = new Menu(Strings.getString(22));
	// About and Preferences are both created only off macOS. setLanguage relabels both under one
	// shared test, so they must stay under the same condition.
	if (!mController.isMacOS())
	{
		mAboutItem =
				new MenuItem(Strings.getString(20) + mController.getApplicationName());
		mAboutItem.addActionListener(this);
		mHelpMenu.add(mAboutItem);
	}
	mRegistrationItem =
			new MenuItem(Strings.getString(56), new MenuShortcut(KeyEvent.VK_R, false));
	mRegistrationItem.addActionListener(this);
	// The item is always present in the Help menu; registrationAvailable only enables or disables
	// it.
	mRegistrationItem.setEnabled(registrationAvailable);
	mHelpMenu.add(mRegistrationItem);
	// Same platform test as the Dialogs submenu. setLanguage relabels this item only under that
	// test.
	if (mController.isMacOS() || mController.isWindows())
	{
		mWebsiteItem = new MenuItem(Strings.getString(24));
		mWebsiteItem.addActionListener(this);
		mWebsiteItem.setEnabled(true);
		mHelpMenu.add(mWebsiteItem);
	}
	mHelpMenu.addSeparator();
	if (!mController.isMacOS())
	{
		mPreferencesItem = new MenuItem(Strings.getString(21),
		                                new MenuShortcut(KeyEvent.VK_E, false));
		mPreferencesItem.addActionListener(this);
		mHelpMenu.add(mPreferencesItem);
	}
	mShortcutsItem = new MenuItem(Strings.getString(32),
	                              new MenuShortcut(KeyEvent.VK_K, false));
	mShortcutsItem.addActionListener(this);
	mHelpMenu.add(mShortcutsItem);
	mMenuBar.add(mHelpMenu);
}


/**
 * Returns menu bar.
 *
 * @return the menu bar
 */
public final MenuBar getMenuBar()
{
	return mMenuBar;
}


/**
 * Marks the next action of the Open item as already handled.
 */
public final void setOpenConsumed()
{
	mOpenConsumed = true;
}


/**
 * Marks the next action of the Abort item as already handled.
 */
public final void setAbortConsumed()
{
	mAbortConsumed = true;
}


/**
 * Populates <b>Settings</b> menu with items of initialized drop-down list.
 * Items, labeled "---" are replaced by separators to make them visually
 * different.
 *
 * @param settingsChoice the Settings Choice drop-down list
 * @param index          index of selected item
 */
public final void populateSettingsMenu(Choice settingsChoice, int index)
{
	// Rebuilding from scratch keeps repeated calls from adding duplicates. This needs the Settings
	// menu, which exists only when createEditMenu was set.
	mSettingsMenu.removeAll();
	// The array is as long as the list, so slot i always matches list entry i and menu position i.
	// Separator positions stay null, and the loop in actionPerformed relies on this to map menu
	// positions back to array slots.
	mSettingsItem = new MenuItem[settingsChoice.getItemCount()];
	for (int i = 0; i < settingsChoice.getItemCount(); i++)
	{
		if (settingsChoice.getItem(i).equals("---"))
		{
			mSettingsMenu.addSeparator();
		}
		else
		{
			mSettingsItem[i] = new MenuItem(settingsChoice.getItem(i));
			mSettingsItem[i].addActionListener(this);
			mSettingsMenu.add(mSettingsItem[i]);
		}
	}
	// The third item from the end is enabled only for a positive index
	mSettingsItem[settingsChoice.getItemCount() - 3].setEnabled(index > 0);
}


/**
 * Enables/disables Open/Batch menu. This means, that during processing
 * (after start but before final action is taken) the program must avoid
 * opening new file.
 *
 * @param visualMode if <code>true</code> then Open/Batch menu exists in normal
 *                   state, otherwise it is disabled.
 */
public final void enableOpenMenu(boolean visualMode)
{
	// Open and Batch are always the opposite of Start and Abort. Pause is always turned off here,
	// whatever the mode.
	mBatchItem.setEnabled(visualMode);
	mOpenItem.setEnabled(visualMode);
	mStartItem.setEnabled(!visualMode);
	mPauseItem.setEnabled(false);
	mAbortItem.setEnabled(!visualMode);
}


/**
 * Fully disables Batch and Open items.
 */
public final void disableBatchMenu()
{
	mBatchItem.setEnabled(false);
	mOpenItem.setEnabled(false);
}


/**
 * Enables/disables Start menu. If Start menu is enabled, then the
 * Pause menu is disabled and vice versa.
 *
 * @param visualMode if <code>true</code> then Start menu exists in normal
 *                   state, otherwise it is disabled.
 * @see selmeria.MenuBase#setStartLabel(boolean)
 */
public final void enableStartMenu(boolean visualMode)
{
	mStartItem.setEnabled(visualMode);
	// Start and Pause are always set opposite to each other.
	mPauseItem.setEnabled(!visualMode);
}


/**
 * Enables/disables Markers item.
 *
 * @param visualMode if <code>true</code> then Markers menu exists in normal state,
 *                   otherwise it is disabled.
 */
public final void enableMarkersItem(boolean visualMode)
{
	mMarkersItem.setEnabled(visualMode);
}


/**
 * Enables/disables <b>Settings</b> menu.
 *
 * @param visualMode if <code>true</code> then whole <b>Settings</b> menu is enabled,
 *                   otherwise it is disabled.
 */
public final void enableSettingsMenu(boolean visualMode)
{
	// The menu is null unless createEditMenu was set, so the call is a no-op then.
	if (mSettingsMenu != null)
	{
		int n = mSettingsMenu.getItemCount();
		for (int i = 0; i < n; i++)
		{
			// Enabling turns on every item, including the one populateSettingsMenu disabled for
			// index 0. Call populateSettingsMenu again afterwards if that rule must hold.
			mSettingsMenu.getItem(i).setEnabled(visualMode);
		}
	}
}


/**
 * Enables/disables <b>Sound</b> menu. The <b>Loop</b> item is also
 * affected.
 *
 * @param visualMode if <code>true</code> then Sound menu is enabled,
 *                   otherwise it is disabled.
 */
public final void enableSoundMenu(boolean visualMode)
{
	mPlayItem.setEnabled(visualMode);
	mNoSoundItem.setEnabled(visualMode);
	mNoiseItem.setEnabled(visualMode);
	mSoundInItem.setEnabled(visualMode);
	mSoundOutItem.setEnabled(visualMode);
	mLoopItem.setEnabled(visualMode);
}


/**
 * Enables/disables <b>Mixer settings</b> item.
 *
 * @param visualMode if <code>true</code> then Mixer settings item is enabled,
 *                   otherwise it is disabled.
 */
public final void enableMixerSettingsItem(boolean visualMode)
{
	mMixerSettingsItem.setEnabled(visualMode);
}


/**
 * Enables/disables <b>Play</b> item.
 *
 * @param visualMode if <code>true</code> then Play item is enabled,
 *                   otherwise it is disabled.
 */
public final void enablePlayMenu(boolean visualMode)
{
	mPlayItem.setEnabled(visualMode);
}


/**
 * Refreshes menu titles according to a new language. Items are taken from
 * the <code>Strings</code> class.
 *
 * @param soundMode current sound mode
 * @param running   state passed to <code>setStartLabel</code>
 * @param loopOn    current state of "Loop" item
 */
public void setLanguage(int soundMode, boolean running, boolean loopOn)
{
	mFileMenu.setLabel(Strings.getString(1));
	mBatchItem.setLabel(Strings.getString(94));
	mMarkersItem.setLabel(Strings.getString(12));
	mOpenItem.setLabel(Strings.getString(3));
	// true selects the Start text, false the alternative text.
	setStartLabel(running);
	mPauseItem.setLabel(Strings.getString(5));
	mAbortItem.setLabel(Strings.getString(7));
	if (!mController.isMacOS())
	{
		mQuitItem.setLabel(Strings.getString(10));
	}
	if (mEditMenu != null)
	{
		mEditMenu.setLabel(Strings.getString(13));
	}
	if (mSettingsMenu != null)
	{
		mSettingsMenu.setLabel(Strings.getString(55));
	}
	mSoundMenu.setLabel(Strings.getString(15));
	mPlayItem.setLabel(Strings.getString(44) + "/" + Strings.getString(45) + " (" +
	                   Strings.getString(38) + ")");
	setSoundMenu(soundMode);
	setLoopMenu(loopOn);
	mMixerSettingsItem.setLabel(Strings.getString(25));
	mScaleMenu.setLabel(Strings.getString(53));
	mHelpMenu.setLabel(Strings.getString(22));
	// mDialogMenu is non-null exactly when the platform test in the constructor passed.
	if (mDialogMenu != null)
	{
		mDialogMenu.setLabel(Strings.getString(23));
	}
	if (!mController.isMacOS())
	{
		mPreferencesItem.setLabel(Strings.getString(21));
		mAboutItem.setLabel(Strings.getString(20) + mController.getApplicationName());
	}
	mRegistrationItem.setLabel(Strings.getString(56));
	if (mController.isMacOS() || mController.isWindows())
	{
		mWebsiteItem.setLabel(Strings.getString(24));
	}
	mShortcutsItem.setLabel(Strings.getString(32));
}


/**
 * Processes actions that were selected from menus.
 *
 * @param event event of selection of menu
 */
public void actionPerformed(ActionEvent event)
{
	// File menu
	if (event.getSource() == mBatchItem)
	{
		mController.processBatchSetup(null);
	}
	if (event.getSource() == mMarkersItem)
	{
		mController.setMarkerDialog(true);
	}
	if (event.getSource() == mOpenItem)
	{
		// The flag is one-shot. The next Open action only clears it and is dropped, and later
		// actions reach the controller again.
		if (mOpenConsumed)
		{
			mOpenConsumed = false;
		}
		else
		{
			mController.processActionButton();
		}
	}
	// Start, Pause and an unconsumed Open all call processActionButton. The call itself carries
	// nothing that tells them apart.
	if (event.getSource() == mStartItem)
	{
		mController.processActionButton();
	}
	if (event.getSource() == mPauseItem)
	{
		mController.processActionButton();
	}
	if (event.getSource() == mAbortItem)
	{
		// Same one-shot rule as Open. One setAbortConsumed call swallows exactly one Abort action.
		if (mAbortConsumed)
		{
			mAbortConsumed = false;
		}
		else
		{
			mController.processAbortButton();
		}
	}
	if (event.getSource() == mQuitItem)
	{
		mController.processQuit();
	}

	// Settings menu
	if (mSettingsMenu != null && mSettingsMenu.isEnabled())
	{
		for (int i = 0; i < mSettingsMenu.getItemCount(); i++)
		{
			// Null separator slots never equal a real event source, so they are skipped without a
			// check. The loop bound is the menu's item count, which counts separators and so
			// equals the array length.
			if (event.getSource() == mSettingsItem[i])
			{
				// Selection goes by label. If two entries share a label, the controller's list
				// selects whichever matches first.
				mController.getSettingsMenu().select(mSettingsItem[i].getLabel());
				mController.processSettingsMenu();
			}
		}
	}

	// Scale menu
	for (int i = 0; i < 9; i++)
	{
		// The index passed on is the scale position, not the ratio. 0 means 1:1 and 8 means 256:1.
		if (event.getSource() == mScaleItem[i])
		{
			mController.processHorizontalScale(i);
		}
	}

	// Sound menu
	if (event.getSource() == mPlayItem)
	{
		mController.processPlayButton();
	}
	// These are the same mode numbers setSoundMenu uses.
	if (event.getSource() == mNoSoundItem)
	{
		mController.setSoundButtons(Controller.NO_SOUND);
	}
	if (event.getSource() == mNoiseItem)
	{
		mController.setSoundButtons(Controller.NOISE);
	}
	if (event.getSource() == mSoundInItem)
	{
		mController.setSoundButtons(Controller.SOUND_IN);
	}
	if (event.getSource() == mSoundOutItem)
	{
		mController.setSoundButtons(Controller.SOUND_OUT);
	}
	if (event.getSource() == mLoopItem)
	{
		mController.changeLoopFromMenu();
	}
	if (event.getSource() == mMixerSettingsItem)
	{
		mController.processMixerSettings();
	}

	// Help menu
	if (event.getSource() == mRegistrationItem)
	{
		mController.processRegistration();
	}
	if (event.getSource() == mWebsiteItem)
	{
		mController.goToWebsite(mController.getWebsiteURL());
	}
	if (event.getSource() == mPreferencesItem)
	{
		mController.processPreferences();
	}
	if (event.getSource() == mNativeItem)
	{
		if (!mController.getNativeDialogs())
		{
			// The setter is called only when the choice differs from the current setting. Picking
			// the active entry again does nothing.
			mController.setNativeDialogs(true);
		}
	}
	if (event.getSource() == mSwingItem)
	{
		if (mController.getNativeDialogs())
		{
			mController.setNativeDialogs(false);
		}
	}
	if (event.getSource() == mAboutItem)
	{
		mController.processAbout();
	}
	if (event.getSource() == mShortcutsItem)
	{
		mController.processShortcuts();
	}
}


/**
 * Sets label of the <b>No sound</b>, <b>Noise</b>, <b>Sound in</b>,
 * and <b>Sound out</b> menus according to the <i>mode</i> and
 * appropriate language.
 *
 * @param mode sound mode: 0 no sound, 1 noise, 2 sound in, 3 sound out
 */
public final void setSoundMenu(int mode)
{
	// Only modes 0..3 change labels; any other value leaves them as they were. At construction
	// they start as "", so an out-of-range initial mode leaves the four items blank. The "* " or
	// two-space prefix keeps the names aligned.
	switch (mode)
	{
		case 0:
			mNoSoundItem.setLabel("* " + Strings.getString(16));
			mNoiseItem.setLabel("  " + Strings.getString(17));
			mSoundInItem.setLabel("  " + Strings.getString(18));
			mSoundOutItem.setLabel("  " + Strings.getString(19));
			break;
		case 1:
			mNoSoundItem.setLabel("  " + Strings.getString(16));
			mNoiseItem.setLabel("* " + Strings.getString(17));
			mSoundInItem.setLabel("  " + Strings.getString(18));
			mSoundOutItem.setLabel("  " + Strings.getString(19));
			break;
		case 2:
			mNoSoundItem.setLabel("  " + Strings.getString(16));
			mNoiseItem.setLabel("  " + Strings.getString(17));
			mSoundInItem.setLabel("* " + Strings.getString(18));
			mSoundOutItem.setLabel("  " + Strings.getString(19));
			break;
		case 3:
			mNoSoundItem.setLabel("  " + Strings.getString(16));
			mNoiseItem.setLabel("  " + Strings.getString(17));
			mSoundInItem.setLabel("  " + Strings.getString(18));
			mSoundOutItem.setLabel("* " + Strings.getString(19));
			break;
	}
}


/**
 * Sets label of the "Loop" menu according to the
 * <i>state</i> and appropriate language.
 *
 * @param state state
 */
public final void setLoopMenu(boolean state)
{
	if (state)
	{
		mLoopItem.setLabel("* " + Strings.getString(51));
	}
	else
	{
		mLoopItem.setLabel("  " + Strings.getString(51));
	}
}


/**
 * Toggles label of the <b>Start</b> menu according to the state of
 * Start/Pause button and appropriate language.
 *
 * @param state <code>true</code> for the Start label, <code>false</code>
 *              for the alternative label.
 */
public final void setStartLabel(boolean state)
{
	if (state)
	{
		mStartItem.setLabel(Strings.getString(4));
	}
	else
	{
		mStartItem.setLabel(Strings.getString(6));
	}
}


/**
 * Marks, which from defined scales is currently selected.
 *
 * @param scaleIndex index of currently selected scale
 */
public final void setScaleMenu(int scaleIndex)
{
	mScaleItem[0].setLabel("  1:1");
	mScaleItem[1].setLabel("  2:1");
	mScaleItem[2].setLabel("  4:1");
	mScaleItem[3].setLabel("  8:1");
	mScaleItem[4].setLabel("  16:1");
	mScaleItem[5].setLabel("  32:1");
	mScaleItem[6].setLabel("  64:1");
	mScaleItem[7].setLabel("  128:1");
	mScaleItem[8].setLabel("  256:1");
	// Every label is first reset to a two-space prefix. The chosen one then has those two
	// characters replaced by "* ". For example, scaleIndex 3 turns "  8:1" into "* 8:1".
	// scaleIndex must lie in 0..8.
	String label = mScaleItem[scaleIndex].getLabel();
	mScaleItem[scaleIndex].setLabel("* " + label.substring(2));
}


/**
 * Sets labels of the <b>Dialogs</b> menu items according to
 * <i>nativeActive</i>.
 *
 * @param nativeActive <code>true</code>, if native dialogs are used
 */
public final void setDialogsLabel(boolean nativeActive)
{
	if (mController.isMacOS())
	{
		if (nativeActive)
		{
			// These labels are fixed text, not taken from Strings, so setLanguage does not touch
			// them.
			mNativeItem.setLabel("* Apple");
			mSwingItem.setLabel("  Swing");
		}
		else
		{
			mNativeItem.setLabel("  Apple");
			mSwingItem.setLabel("* Swing");
		}
	}
	else if (mController.isWindows())
	{
		if (nativeActive)
		{
			mNativeItem.setLabel("* Windows");
			mSwingItem.setLabel("  Swing");
		}
		else
		{
			mNativeItem.setLabel("  Windows");
			mSwingItem.setLabel("* Swing");
		}
	}
}


}
