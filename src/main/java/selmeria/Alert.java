package selmeria;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;

/**
 *	Alert box class. This is a modal dialog box for all requests requiring a user
 *	response, be it simple acknowledgement, 'Yes' or 'No',or a more complex response.<br>
 *	The modality of the <code>Dialog</code> is APPLICATION_MODAL. The last-shown
 *	instance always becomes the frontmost window. If this is a child of the main
 *	window, then the main window becomes completely inoperative.
 */
	public final class 	Alert
		extends Dialog
		implements LayoutManager, ActionListener, KeyListener {

	/**
	*	Button selection bitmask. When any of the dialogue buttons is clicked
	*	(or otherwise activated), one or more values is added to the
	*	'mDialogResponse' attribute. These values are LEFT,
	*	RIGHT, CENTRE and DONT_SHOW.
	*/
	public static final int			LEFT			= 1;	// Left button depressed
	/**
	*	Button selection bitmask. When any of the dialogue buttons is clicked
	*	(or otherwise activated), one or more values is added to the
	*	'mDialogResponse' attribute. These values are LEFT,
	*	RIGHT, CENTRE and DONT_SHOW.
	*/
	public static final int			CENTRE			= 2;	// Centre button depressed
	/**
	*	Button selection bitmask. When any of the dialogue buttons is clicked
	*	(or otherwise activated), one or more values is added to the
	*	'mDialogResponse' attribute. These values are LEFT,
	*	RIGHT, CENTRE and DONT_SHOW.
	*/
	public static final int			RIGHT			= 4;	// Right button depressed, always defined
	/**
	*	Button selection bitmask. When any of the dialogue buttons is clicked
	*	(or otherwise activated), one or more values is added to the
	*	'mDialogResponse' attribute. These values are LEFT,
	*	RIGHT, CENTRE and DONT_SHOW.
	*/
	public static final int			DONT_SHOW		= 8;	// Don't show again was checked

	/**
	*	The <code>Button</code> that appears on the left of the dialogue.
	*	If there are only two buttons, it is the 'Yes' or 'OK' button.
	*	Used only if the constructor specifies more then one button.
	*/
	private Button			mLeftButton;
	/**
	*	The <code>Button</code> that appears in the centre of the dialogue.
	*	Used only in the three-button dialogue.
	*/
	private Button			mCentreButton;
	/**
	*	The <code>Button</code> that appears on the right of the dialogue.
	*	If there are only two buttons, it is the 'No' or 'Cancel' button.
	*	If there is only one button, it is the 'OK' button.
	*/
	private Button			mRightButton;
	/**
	*	The <code>Label</code> for the dialogue message
	*/
	private Label			mMessageLabel;
	/**
	*	The <code>Label</code> for the 'Don't show this message again' checkbox
	*/
	private Label			mDontShowLabel;
	/**
	*	The <code>JCheckbox</code> for the 'Don't show this message again' checkbox,
	*	if required.
	*/
	private JCheckBox			mDontShowCkbx;

	/**
	*	The width of the <code>Button</code>(s). All buttons have the same width, which is
	*	at least 100 and otherwise fits the widest measured label.
	*/
	private int				mBtnWidth;
	/**
	*	The horizontal space for the message and controls, excluding the
	*	margins and the <code>Dialog</code> insets on the left and right.
	*/
	private int				mCmptWidth;
	/**
	*	The section of the <code>Dialog</code> which generated the response. This is
	*	essentially a bit-map, decoded in the class which made the request.
	*/
	private int				mDialogResponse;
	/**
	*	Remember whether focus has been set on a button. This ensures correct focus when required.
	*/
	private boolean			mFocusSet;

	/**
	*	Construct a simple acknowledgement dialogue. Only the OK
	*	button is shown. Before the dialogue is created, the 'OK' label is
	*	retrieved and assigned to the button. Ensures the requester waits until
	*   the message has been displayed.
	*	@param	owner	the owning Frame
	*	@param	message	the message to display
	*	@param	dontShow	whether the "Don't show..." checkbox should be offered as an option
	*/
	public				Alert(
								Frame owner,
								String message,
								boolean dontShow) {
		// The title is empty. Because the dialog is modal, setVisible inside createSimpleAlert
		// blocks, so this call returns only after a button has closed the dialog.
		super(owner, "");
		createSimpleAlert(message, dontShow, owner.getLocation().x, owner.getLocation().y, owner.getSize().width);
		// This runs only after the dialog has closed, and only when the owner is a Controller. The
		// constructors taking a Dialog owner skip this call.
		if (owner instanceof Controller) ((Controller)owner).setSpaceBarConsumed();
		}

	/**
	*	Construct a simple acknowledgement dialogue. Only the 'OK'
	*	button is shown. Before the dialogue is created, the 'OK' label is
	*	retrieved and assigned to the button. Ensures the requester waits until
	*   the message has been displayed.
	*	@param	owner	the owning Dialog
	*	@param	message	the message to display
	*	@param	dontShow	whether the "Don't show..." checkbox should be offered as an option
	*/
	public				Alert(
								Dialog owner,
								String message,
								boolean dontShow) {
		super(owner, "");
		createSimpleAlert(message, dontShow, owner.getLocation().x, owner.getLocation().y, owner.getSize().width);
		}

	/**
	*	Construct a two-button dialogue, typically 'Yes' and 'No', but this is
	*	specified by the <code>leftLabel</code> and <code>rightLabel</code>  parameters.<br>
	*	Button selection bitmask. The bitmask on return is defined in the
	*	static instance variables LEFT and RIGHT and may be used to decode the
	*	button clicked/activated.
	*	@param	owner	the owner Frame
	*	@param	message	the message to display
	*	@param	leftLabel	the text of the LH button
	*	@param	rightLabel	the text of the RH button
	*	@param	dontShow	whether the "Don't show..." checkbox should be offered as an option
	*/
	public				Alert(
								Frame owner,
								String message,
								String leftLabel,
								String rightLabel,
								boolean dontShow) {
		super(owner, "");
		createYesNoDialog(message, leftLabel, rightLabel, dontShow, owner.getLocation().x, owner.getLocation().y, owner.getSize().width);
		// As above, this runs after the user has answered, for Controller owners only.
		if (owner instanceof Controller) ((Controller)owner).setSpaceBarConsumed();
		}

	/**
	*	Construct a two-button dialogue, typically 'Yes' and 'No', but this is
	*	specified by the <code>leftLabel</code> and <code>rightLabel</code> parameters.<br>
	*	Button selection bitmask. The bitmask on return is defined in the
	*	static instance variables LEFT and RIGHT and may be used to decode the
	*	button clicked/activated.
	*	@param	owner	the owner Dialog
	*	@param	message	the message to display
	*	@param	leftLabel	the text of the LH button
	*	@param	rightLabel	the text of the RH button
	*	@param	dontShow	whether the "Don't show..." checkbox should be offered as an option
	*/
	public				Alert(
								Dialog owner,
								String message,
								String leftLabel,
								String rightLabel,
								boolean dontShow) {
		super(owner, "");
		createYesNoDialog(message, leftLabel, rightLabel, dontShow, owner.getLocation().x, owner.getLocation().y, owner.getSize().width);
		}

	/**
	*	Construct a three-button dialogue with the given left, centre and
	*	right labels.<br>
	*	Button selection bitmask. The bitmask on return is defined in the
	*	static instance variables LEFT, RIGHT and CENTRE and may be used to decode the
	*	button clicked/activated.
	*	@param	owner	the owner Frame
	*	@param	message	the message to display
	*	@param	leftLabel	the text of the LH button
	*	@param	centreLabel	the text of the centre button
	*	@param	rightLabel	the text of the RH button
	*/
	public				Alert(
								Frame owner,
								String message,
								String leftLabel,
								String centreLabel,
								String rightLabel) {
		super(owner, "");
		createThreeWayDialog(message, leftLabel, centreLabel, rightLabel, owner.getLocation().x, owner.getLocation().y, owner.getSize().width);
		// As above, this runs after the user has answered, for Controller owners only.
		if (owner instanceof Controller) ((Controller)owner).setSpaceBarConsumed();
	}

	/**
	*	Create a three-button dialogue with left, centre and right buttons.
	*	@param	message	the message to display
	*	@param	leftLabel	the text of the left button
	*	@param	centreLabel	the text of the centre button
	*	@param	rightLabel	the text of the right button
	*	@param	x	horizontal screen position of Dialog's owner 
	*	@param	y	vertical screen position of Dialog's owner	
	*	@param	width	width of Dialog's owner
	*/
	private void		createThreeWayDialog(
								String message,
								String leftLabel,
								String centreLabel,
								String rightLabel, 
								int x, 
								int y, 
								int width) {
		int			requiredWidth;
		Graphics	graphics;

		setBackground(Controller.fillColor);
		setResizable(false);
		setModal(true);
		this.addKeyListener(this);
		// The peer must exist before getGraphics, which returns null otherwise, and before
		// getInsets reports real border sizes.
		this.addNotify();
		setLayout(this);
		mFocusSet = false;

		mDialogResponse = 0;
		mRightButton = new Button(rightLabel);
		mRightButton.addActionListener(this);
		mRightButton.addKeyListener(this);
		add(mRightButton);

		mCentreButton = new Button(centreLabel);
		mCentreButton.addActionListener(this);
		mCentreButton.addKeyListener(this);
		add(mCentreButton);
		mLeftButton = new Button(leftLabel);
		mLeftButton.addActionListener(this);
		mLeftButton.addKeyListener(this);
		add(mLeftButton);
		mMessageLabel = new Label(message);
		add(mMessageLabel);

		// No 'Don't show this again' checkbox
		mDontShowCkbx = null;
		mDontShowLabel = null;

		graphics = getGraphics();
		// Buttons are never narrower than 100. Otherwise each takes the width of the widest
		// measured label plus 30, so a 90-pixel label gives 120.
		mBtnWidth = 100;
		if (rightLabel != null) {
			requiredWidth = graphics.getFontMetrics().stringWidth(rightLabel) + 30;
			mBtnWidth = Math.max(mBtnWidth, requiredWidth);
		}
		requiredWidth = graphics.getFontMetrics().stringWidth(centreLabel) + 30;
		mBtnWidth = Math.max(mBtnWidth, requiredWidth);
		requiredWidth = graphics.getFontMetrics().stringWidth(leftLabel) + 30;
		mBtnWidth = Math.max(mBtnWidth, requiredWidth);
		graphics.dispose();
		graphics = null;

		// Dialog text width
		mCmptWidth = Math.max(mMessageLabel.getPreferredSize().width, 3 * mBtnWidth + 3 * 10);
		// Size of dialog occupied by borders
		requiredWidth = 30 + 30 + getInsets().left + getInsets().right;
		// Adjust horizontal size for centre controls
		requiredWidth += mCmptWidth;
		int height = 30 + 20 + 30 + 10 + getInsets().top + getInsets().bottom;
		// Centre dialog horizontally over its owner
		x += (width - requiredWidth) / 2;
		// With 100-wide buttons the content is at least 330 wide. The dialog then adds 60 pixels
		// of margin plus the side insets, with a fixed height of 90 plus the top and bottom
		// insets.
		setSize(requiredWidth, height);
		setLocation(x, y + 2 * getInsets().top);
		setVisible(true);
	}

	/**
	*	Program-directed reclamation of resources. The superclass method
	*	<code>Dialog.dispose()</code> is invoked.<br>
	*	Resources are free memory (for a garbage collector) and other system
	*	resources such as windows and threads.
	*/
	@Override
	public final void			dispose() {
		mLeftButton = null;
		mCentreButton = null;
		mRightButton = null;
		// Clearing the message label makes any later layout pass stop early.
		mMessageLabel = null;
		mDontShowLabel = null;
		mDontShowCkbx = null;
		super.dispose();
		}

	/**
	*	Get button selection bitmask, decoded according to the button type
	*	clicked or activated. <br>The bitmask is defined in the static
	*	instance variables LEFT, RIGHT, CENTRE and DONT_SHOW.
	@return the bitmask, an <code>int</code>
	*/
	public final int			getDialogResponse() {
		// The response is 0 until a button is used. Callers test LEFT, CENTRE, RIGHT and DONT_SHOW
		// with a bitwise AND, since DONT_SHOW may be combined with one button flag.
		return mDialogResponse;
		}

	public final void			addLayoutComponent(
									String name,
									Component component) {
		}

	public final void			removeLayoutComponent(Component component) {
		}

	public final Dimension		preferredLayoutSize(Container container) {
		return (Controller.DIM0);
		}

	public final Dimension		minimumLayoutSize(Container container) {
		return (Controller.DIM0);
		}

	public final void			layoutContainer(Container container) {
		
		final int		buttonHeightFont	= Controller.getSpc5();

		int				gap;
		int				messageWidth;

		// After dispose the fields are null, and a layout pass then returns here without touching
		// any component.
		if (mMessageLabel == null) return;

		messageWidth = mMessageLabel.getPreferredSize().width;
		// This centres the message across the content width. A 330-wide content area with a
		// 200-wide message gives a gap of 65.
		gap = (this.mCmptWidth - messageWidth) / 2;
		mMessageLabel.setBounds(30 + this.getInsets().left + gap, 15 + this.getInsets().top, messageWidth + 10, 20);

		// No left button means a single-button alert. The checkbox row is then at top + 51, beside
		// the button row.
		if (mLeftButton == null) {
			mRightButton.setBounds(30 + this.getInsets().left + mCmptWidth - mBtnWidth, this.getSize().height - this.getInsets().bottom - 42 - buttonHeightFont, mBtnWidth, 27 + buttonHeightFont);
			if(mDontShowLabel != null) {
				gap = mDontShowLabel.getPreferredSize().width;
				mDontShowCkbx.setBounds(30 + this.getInsets().left, 30 + 21 + this.getInsets().top, 24, 20);
				mDontShowLabel.setBounds(55 + this.getInsets().left, 30 + 21 + this.getInsets().top, gap, 20);
			}
		} else {
			// In two- and three-button dialogs the checkbox row is at top + 40. The 20 extra
			// pixels added to the height in createYesNoDialog make room for it.
			mLeftButton.setBounds(30 + this.getInsets().left, this.getSize().height - this.getInsets().bottom - 42 - buttonHeightFont, mBtnWidth, 27 + buttonHeightFont);
			// The centre button sits midway between the left and right buttons within the content
			// width.
			if(mCentreButton != null) mCentreButton.setBounds(30 + this.getInsets().left + (mCmptWidth - mBtnWidth) / 2, this.getSize().height - this.getInsets().bottom - 42 - buttonHeightFont, mBtnWidth, 27 + buttonHeightFont);

			mRightButton.setBounds(30 + this.getInsets().left + mCmptWidth - mBtnWidth, this.getSize().height - this.getInsets().bottom - 42 - buttonHeightFont, mBtnWidth, 27 + buttonHeightFont);
			if(mDontShowLabel != null) {
				mDontShowCkbx.setBounds(30 + this.getInsets().left, 30 + 10 + this.getInsets().top, 24, 20);
				gap = mDontShowLabel.getPreferredSize().width;
				mDontShowLabel.setBounds(55 + this.getInsets().left, 30 + 10 + this.getInsets().top, gap, 20);
			}
		}
	}

	@Override
	public final void			paint(Graphics g) {
		super.paint(g);
		if (!mFocusSet) {
			mFocusSet = true;
			// The right button is the initial focus when there is no checkbox, so Enter without
			// moving focus answers RIGHT.
			if (mDontShowCkbx != null) mDontShowCkbx.requestFocus(); else
			mRightButton.requestFocus();
			}
		}

	public final void			actionPerformed(ActionEvent evt) {
		if (mDontShowCkbx != null) {
			// DONT_SHOW is added before the button's flag, so a caller may get e.g. 12, which is
			// RIGHT with the box ticked.
			if(mDontShowCkbx.isSelected()) this.mDialogResponse += DONT_SHOW;
			}

		if (evt.getSource() == this.mLeftButton) {
			this.processLeftButton();
		} else {
			if (evt.getSource() == this.mCentreButton) this.processCentreButton(); else
			if (evt.getSource() == this.mRightButton)  this.processRightButton();
			}
		}

	public final void			keyReleased(KeyEvent e) {
		}

	public final void			keyTyped(KeyEvent e) {
		}

	public final void			keyPressed(KeyEvent e) {
		// Escape always answers RIGHT, in every layout. An answer by key carries DONT_SHOW as a
		// click does.
		if (mDontShowCkbx != null && mDontShowCkbx.isSelected() && (e.getKeyCode() == KeyEvent.VK_ESCAPE
			|| (e.getSource() instanceof Button && e.getKeyCode() == KeyEvent.VK_ENTER))) this.mDialogResponse += DONT_SHOW;
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE || (e.getSource() == this.mRightButton && e.getKeyCode() == KeyEvent.VK_ENTER)) {
			processRightButton();
			} else {
				if (e.getSource() == this.mCentreButton && e.getKeyCode() == KeyEvent.VK_ENTER) {
						processCentreButton();
				} else if (e.getSource() == mLeftButton && e.getKeyCode() == KeyEvent.VK_ENTER) {
					processLeftButton();
					}
				}
			}

	/**
	*	createSimpleAlert - creates a single-button dialog with an optional
	*	'Don't show...' checkbox
	*	@param	message	Message to show
	*	@param	dontShow	Whether to add 'dontShow...' checkbox
	*	@param	x	horizontal screen position of Dialog's owner
	*	@param	y	vertical screen position of Dialog's owner
	*	@param	width	width of Dialog's owner
	*/
	private void				createSimpleAlert(
									String message,
									boolean dontShow,
									int x,
									int y,
									int width) {
		setBackground(Controller.fillColor);
		setResizable(false);
		setModal(true);
		this.addKeyListener(this);
		this.addNotify();
		setLayout(this);
		mFocusSet = false;

		mDialogResponse = 0;

		// 'OK' button
		mRightButton = new Button(Strings.getString(123));
		mRightButton.addActionListener(this);
		mRightButton.addKeyListener(this);
		add(mRightButton);				// Add OK button
		mMessageLabel = new Label(message);
		add(mMessageLabel);				// Add message label
		if(dontShow) {
			mDontShowCkbx = new JCheckBox();
			mDontShowCkbx.setBackground(Controller.fillColor);
			// Any Error thrown by setFocusable is swallowed, so the checkbox is still added.
			try {
				mDontShowCkbx.setFocusable(true);
			} catch (Error e) {
			}
			mDontShowCkbx.addKeyListener(this);
			add(mDontShowCkbx);
			mDontShowLabel = new Label(Strings.getString(146));
			add(mDontShowLabel);
		} else {
			mDontShowLabel = null;
			mDontShowCkbx = null;
			}
		mBtnWidth = 100;
		// The content width is the message width plus 30. With the checkbox it is at least the
		// button, 50 pixels and the label, e.g. 100 + 50 + 150 = 300 for a 150-wide label.
		mCmptWidth = this.mMessageLabel.getPreferredSize().width + 3 * 10;
		if (dontShow) {
			// Checkbox and label sit beside the button
			int widthLabel = mDontShowLabel.getPreferredSize().width;
			mCmptWidth = Math.max(mCmptWidth, mBtnWidth + 50 + widthLabel);
		}
		int dialogWidth = 30 + 30 + getInsets().left + getInsets().right;
		dialogWidth = dialogWidth + mCmptWidth;
		// This uses the same fixed height as the other layouts. The checkbox shares the button row
		// here, so no extra row is added.
		int height = 30 + 20 + 30 + 10 + getInsets().top + getInsets().bottom;
		x = x + (width - dialogWidth) / 2;
		setSize(dialogWidth, height);
		setLocation(x, y + 2 * getInsets().top);
		setVisible(true);
	}

	/**
	*	createYesNoDialog - creates a Yes/No dialog
	*	@param	message	Message to show
	*	@param	yesLabel	label for Yes (left) button
	*	@param	noLabel	label for No (right) button
	*	@param	dontShow	Whether to add 'dontShow...' checkbox
	*	@param	x	horizontal screen position of Dialog's owner
	*	@param	y	vertical screen position of Dialog's owner
	*	@param	width	width of Dialog's owner
	*/
	private void				createYesNoDialog(
									String message,
									String yesLabel,
									String noLabel,
									boolean dontShow,
									int x,
									int y,
									int width) {
		Graphics	graphics;
		int			requiredWidth;
		int			height;
		int			nButtons;

		setBackground(Controller.fillColor);
		setResizable(false);
		setModal(true);
		this.addKeyListener(this);
		this.addNotify();
		setLayout(this);
		mFocusSet = false;

		mDialogResponse = 0;
		mRightButton = new Button(noLabel);
		mRightButton.addActionListener(this);
		mRightButton.addKeyListener(this);
		add(mRightButton);
		mLeftButton = new Button(yesLabel);
		mLeftButton.addActionListener(this);
		mLeftButton.addKeyListener(this);
		add(mLeftButton);
		mMessageLabel = new Label(message);
		add(mMessageLabel);
		if (dontShow) {
			mDontShowCkbx = new JCheckBox();
			mDontShowCkbx.setBackground(Controller.fillColor);
			try {
				mDontShowCkbx.setFocusable(true);
			} catch (Error e) {
			}
			mDontShowCkbx.addKeyListener(this);
			add(mDontShowCkbx);
			mDontShowLabel = new Label(Strings.getString(146));
			add(mDontShowLabel);
		} else {
			mDontShowLabel = null;
			mDontShowCkbx = null;
			}

		nButtons = 2;
		graphics = getGraphics();
		mBtnWidth = 100;
		if (noLabel != null) {
			requiredWidth = graphics.getFontMetrics().stringWidth(noLabel) + 3 * 10;
			mBtnWidth = Math.max(mBtnWidth, requiredWidth);
			}
		requiredWidth = graphics.getFontMetrics().stringWidth(yesLabel) + 3 * 10;
		mBtnWidth = Math.max(mBtnWidth, requiredWidth);
		graphics.dispose();
		graphics = null;

		// The content must fit two buttons plus 30, so 100-wide buttons give at least 230.
		mCmptWidth = Math.max(mMessageLabel.getPreferredSize().width, nButtons * mBtnWidth + 3 * 10);
		requiredWidth = 30 + 30 + getInsets().left + getInsets().right + mCmptWidth;
		height = 30 + 20 + 30 + 10 + getInsets().top + getInsets().bottom;
		x = x + (width - requiredWidth) / 2;
		if (dontShow) {
			// This adds room for the checkbox row above the buttons.
			height += 20;
			}
		setSize(requiredWidth, height);
		// Offset the dialog below the owner's top
		setLocation(x, y + 2 * getInsets().top);
		setVisible(true);
	}

	/**
	*	Process a click (or equivalent) on the right button, defined as
	*	RIGHT
	*/
	private final void			processRightButton() {
		// Each handler adds its own flag and disposes the dialog, which ends the modal wait in the
		// constructor.
		mDialogResponse = mDialogResponse + RIGHT;
		this.dispose();
		}

	/**
	*	Process a click (or equivalent) on the centre button, defined as
	*	CENTRE
	*/
	private final void			processCentreButton() {
		mDialogResponse = mDialogResponse + CENTRE;
		this.dispose();
		}

	/**
	*	Process a click (or equivalent) on the left button, defined as
	*	LEFT
	*/
	private final void			processLeftButton() {
		mDialogResponse = mDialogResponse + LEFT;
		this.dispose();
		}
}
