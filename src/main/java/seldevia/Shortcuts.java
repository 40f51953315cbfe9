package seldevia;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import selmeria.Controller;
import selmeria.IShortcuts;
import selmeria.Strings;

/**
 * Keyboard shortcuts window. A non-modal dialog that lists the keys of the main window (left
 * column) and the menu shortcuts (right column). On closing it hands its position back to the
 * controller, which opens the next one there.
 */
public final class Shortcuts extends Dialog
		implements IShortcuts, LayoutManager, ActionListener, KeyListener {

	private static final int		ROW_HEIGHT		= 20;
	private static final int		COLUMN_GAP		= 15;
	private static final int		BLOCK_GAP		= 40;
	private static final int		MARGIN			= 20;

	/**
	 * Keys of the main window, handled by Controller.keyPressed, CRController.keyPressed and the
	 * waveform display
	 */
	private static final int[][]	KEYS			= {
			{KeyEvent.VK_SPACE},
			{KeyEvent.VK_ENTER},
			{KeyEvent.VK_PERIOD},
			{KeyEvent.VK_O},
			{KeyEvent.VK_A},
			{KeyEvent.VK_F},
			{KeyEvent.VK_Z},
			{KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT},
			{KeyEvent.VK_UP, KeyEvent.VK_DOWN},
			{KeyEvent.VK_ALT}};

	/**
	 * Menu shortcuts of MenuBase and Menus, in menu order except Preferences, which comes last
	 * because Mac OS has no such item. The digits stand for the nine scale items.
	 */
	private static final int[][]	MENU_KEYS		= {
			{KeyEvent.VK_B},
			{KeyEvent.VK_O},
			{KeyEvent.VK_ENTER},
			{KeyEvent.VK_SPACE},
			{KeyEvent.VK_PERIOD},
			{KeyEvent.VK_Z},
			{KeyEvent.VK_F},
			{KeyEvent.VK_A},
			{KeyEvent.VK_X},
			{KeyEvent.VK_N},
			{KeyEvent.VK_I},
			{KeyEvent.VK_J},
			{KeyEvent.VK_L},
			{KeyEvent.VK_1, KeyEvent.VK_9},
			{KeyEvent.VK_R},
			{KeyEvent.VK_K},
			{KeyEvent.VK_E}};

	private CRController		mController;
	private Label[]				mKeyLabels;
	private Label[]				mActionLabels;
	private Label[]				mMenuKeyLabels;
	private Label[]				mMenuActionLabels;
	private Button				mCloseButton;
	private int					mMenuRows;
	private boolean				mFocusSet;

	/**
	 * Construct and show the dialog.
	 *
	 * @param controller the controller
	 * @param left horizontal screen position
	 * @param top vertical screen position
	 */
	public Shortcuts(CRController controller, int left, int top) {
		super(controller, getText(32));

		mController = controller;
		setBackground(Controller.fillColor);
		setResizable(false);
		setModal(false);
		// Creates the peer so getInsets() gives real values for the size below.
		addNotify();
		addKeyListener(this);
		setLayout(this);
		mFocusSet = false;

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {close();}
		});

		mKeyLabels = createLabels(KEYS, KEYS.length, false);
		mActionLabels = createLabels(KEYS, KEYS.length, false);
		// Preferences has no menu item on Mac OS, so neither has its shortcut.
		mMenuRows = MENU_KEYS.length - (controller.isMacOS() ? 1 : 0);
		mMenuKeyLabels = createLabels(MENU_KEYS, mMenuRows, true);
		mMenuActionLabels = createLabels(MENU_KEYS, mMenuRows, false);

		mCloseButton = new Button();
		mCloseButton.addActionListener(this);
		mCloseButton.addKeyListener(this);
		add(mCloseButton);

		setLanguage();
		setLocation(left, top);
		setVisible(true);
	}

	/**
	 * Relabel the dialog in the current language and fit its size to the texts.
	 */
	public final void setLanguage() {
		setTitle(getText(32));

		String playText = Strings.getString(44) + "/" + Strings.getString(45) + ", " + Strings.getString(5);
		String startText = Strings.getString(4) + "/" + Strings.getString(6);

		mActionLabels[0].setText(playText);
		mActionLabels[1].setText(startText);
		mActionLabels[2].setText(Strings.getString(7));
		mActionLabels[3].setText(Strings.getString(3));
		mActionLabels[4].setText(CRStrings.getString(2));
		mActionLabels[5].setText(CRStrings.getString(0));
		mActionLabels[6].setText(CRStrings.getString(1));
		mActionLabels[7].setText(Strings.getString(212));
		mActionLabels[8].setText(Strings.getString(213));
		mActionLabels[9].setText(Strings.getString(216));

		mMenuActionLabels[0].setText(getText(94));
		mMenuActionLabels[1].setText(Strings.getString(3));
		mMenuActionLabels[2].setText(startText);
		mMenuActionLabels[3].setText(Strings.getString(5));
		mMenuActionLabels[4].setText(Strings.getString(7));
		mMenuActionLabels[5].setText(CRStrings.getString(1));
		mMenuActionLabels[6].setText(CRStrings.getString(0));
		mMenuActionLabels[7].setText(CRStrings.getString(2));
		mMenuActionLabels[8].setText(Strings.getString(16));
		mMenuActionLabels[9].setText(Strings.getString(17));
		mMenuActionLabels[10].setText(Strings.getString(18));
		mMenuActionLabels[11].setText(Strings.getString(19));
		mMenuActionLabels[12].setText(Strings.getString(51));
		mMenuActionLabels[13].setText(Strings.getString(53) + " 1:1 - 256:1");
		mMenuActionLabels[14].setText(Strings.getString(56));
		mMenuActionLabels[15].setText(getText(32));
		if (mMenuRows > 16) {
			mMenuActionLabels[16].setText(getText(21));
		}

		mCloseButton.setLabel(Strings.getString(125));

		// fit the size to the new texts
		Dimension size = getContentSize();
		setSize(size.width + getInsets().left + getInsets().right,
				size.height + getInsets().top + getInsets().bottom);
		validate();
	}

	/**
	 * A menu item's text without the "..." that announces a dialog.
	 *
	 * @param index the index in Strings
	 * @return the text
	 */
	private static String getText(int index) {
		String text = Strings.getString(index);
		return text.endsWith("...") ? text.substring(0, text.length() - 3) : text;
	}

	/**
	 * Hand the position to the controller and close.
	 */
	private void close() {
		mController.setShortcutsPos(getLocation().x, getLocation().y);
		dispose();
	}

	public final void dispose() {
		mCloseButton = null;
		super.dispose();
	}

	/**
	 * Create the labels of one column. A row of two keys shows them as "first/second", or as
	 * "first - second" for the digit range; menu keys carry the menu shortcut modifier.
	 *
	 * @param keys the key codes of the rows
	 * @param rows the number of rows
	 * @param menuKeys true for menu shortcuts
	 * @return the labels, already added to the dialog
	 */
	private Label[] createLabels(int[][] keys, int rows, boolean menuKeys) {
		Label[] labels = new Label[rows];
		String modifier = "";

		if (menuKeys) {
			modifier = KeyEvent.getKeyModifiersText(Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) + "+";
		}
		for (int i = 0; i < rows; i++) {
			String text = modifier + KeyEvent.getKeyText(keys[i][0]);
			if (keys[i].length > 1) {
				text += (menuKeys ? " - " + modifier : "/") + KeyEvent.getKeyText(keys[i][1]);
			}
			labels[i] = new Label(text);
			add(labels[i]);
		}
		return labels;
	}

	/**
	 * The space taken by the labels and the button inside the insets.
	 *
	 * @return the content size
	 */
	private Dimension getContentSize() {
		int rows = Math.max(mKeyLabels.length, mMenuRows);
		int width = 2 * MARGIN + getColumnWidth(mKeyLabels) + COLUMN_GAP
				+ getColumnWidth(mActionLabels) + BLOCK_GAP
				+ getColumnWidth(mMenuKeyLabels) + COLUMN_GAP
				+ getColumnWidth(mMenuActionLabels);
		int height = 2 * MARGIN + rows * ROW_HEIGHT + 15 + 27 + Controller.getSpc5();
		return new Dimension(width, height);
	}

	private static int getColumnWidth(Label[] labels) {
		int width = 0;
		for (int i = 0; i < labels.length; i++) {
			width = Math.max(width, labels[i].getPreferredSize().width);
		}
		return width;
	}

	// LayoutManager methods

	public final void addLayoutComponent(String name, Component comp) {}
	public final void removeLayoutComponent(Component comp) {}
	public final Dimension preferredLayoutSize(Container parent) { return Controller.DIM0; }
	public final Dimension minimumLayoutSize(Container parent) { return Controller.DIM0; }

	public final void layoutContainer(Container parent) {
		// After dispose the button is null and nothing is laid out.
		if (mCloseButton == null) return;

		int left = MARGIN + getInsets().left;
		int top = MARGIN + getInsets().top;
		int keyWidth = getColumnWidth(mKeyLabels);
		int actionWidth = getColumnWidth(mActionLabels);
		int menuKeyWidth = getColumnWidth(mMenuKeyLabels);
		int menuActionWidth = getColumnWidth(mMenuActionLabels);
		int menuLeft = left + keyWidth + COLUMN_GAP + actionWidth + BLOCK_GAP;

		for (int i = 0; i < mKeyLabels.length; i++) {
			mKeyLabels[i].setBounds(left, top + i * ROW_HEIGHT, keyWidth, ROW_HEIGHT);
			mActionLabels[i].setBounds(left + keyWidth + COLUMN_GAP, top + i * ROW_HEIGHT, actionWidth, ROW_HEIGHT);
		}
		for (int i = 0; i < mMenuRows; i++) {
			mMenuKeyLabels[i].setBounds(menuLeft, top + i * ROW_HEIGHT, menuKeyWidth, ROW_HEIGHT);
			mMenuActionLabels[i].setBounds(menuLeft + menuKeyWidth + COLUMN_GAP, top + i * ROW_HEIGHT, menuActionWidth, ROW_HEIGHT);
		}
		int buttonHeight = 27 + Controller.getSpc5();
		mCloseButton.setBounds(getSize().width - getInsets().right - MARGIN - 100,
				getSize().height - getInsets().bottom - MARGIN - buttonHeight, 100, buttonHeight);
	}

	public final void paint(Graphics g) {
		super.paint(g);
		// Focus is requested once, on the first paint, when the button is showing.
		if (!mFocusSet) {
			mFocusSet = true;
			mCloseButton.requestFocus();
		}
	}

	// KeyListener methods

	public final void keyReleased(KeyEvent event) {}
	public final void keyTyped(KeyEvent event) {}
	public final void keyPressed(KeyEvent event) {
		// Escape closes from anywhere, Enter on the focused button.
		if ((event.getKeyCode() == KeyEvent.VK_ESCAPE)
				|| ((event.getSource() == mCloseButton) && (event.getKeyCode() == KeyEvent.VK_ENTER))) {
			close();
		}
	}

	// ActionListener method

	public final void actionPerformed(ActionEvent event) {
		if (event.getSource() == mCloseButton) {
			close();
		}
	}
}
