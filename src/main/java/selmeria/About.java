/*
 * Shows a fixed-size modal dialog, centred horizontally over the controller window, that paints a
 * bordered box with an image, the application name, version and build, status lines chosen by
 * getDaysToGo() and getUser(), and Java runtime details. The dialog is its own layout manager, key
 * and action listener and Printable. layoutContainer pins the buttons near the bottom-right
 * corner. Escape, or a click or Enter on OK, disposes it. Print, when present, sends the same
 * paint output to a printer. getPrinted reports whether a print dialog was accepted.
 */
package selmeria;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 *	About us dialog for SelmeRia. The frontmost window of this application is
 *	a <code>Dialog</code> which has a <code>ModalityType</code> value of APPLICATION_MODAL.
 *
 *	@see java.awt.Dialog#Dialog
 */
public final class About
	extends	Dialog
	implements	LayoutManager, ActionListener, KeyListener, Printable {
	/**
	*	Reference to controlling class
	*/
	private Controller			mController;
	/**
	*	Print button. Created only if the user has registered.
	*/
	private Button				mPrintButton = null;
	/**
	*	OK button.
	*/
	private Button				mOKButton;
	/**
	*	Image
	*/
	private Image				mImage;
	/**
	*	Remember whether focus has been set on a button. This ensures correct focus when required.
	*/
	private boolean				mFocusSet;
	/**
	*	Remember whether we printed.
	*/
	private boolean				mPrinted;

	/**
	*	Creates an <code>About</code> dialog. This dialog has a ModalityType value of APPLICATION_MODAL.
	*	@param	controller	the parent of the dialog
	*	@param	enableOK	whether the OK button should be enabled
	*/
	public About(Controller controller, boolean enableOK) {
		// The controller is the owner, and the title is string 20 followed by the application
		// name.
		super(controller, Strings.getString(20) + controller.getApplicationName());
		mController = controller;
		setBackground(Controller.fillColor);
		setResizable(false);
		setLayout(null);
		setModal(true);
		addKeyListener(this);
		// addNotify creates the native peer, so the getInsets calls below return real border sizes
		// rather than zeros.
		addNotify();

		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent e){
				dispose();
			}
		});

		ClassLoader loader = getClass().getClassLoader();
		// The image is looked up through the class loader, so the path is resolved from the
		// classpath root.
		URL url = loader.getResource("resources/about.gif");
		mImage = (new ImageIcon(url)).getImage();
		loader = null;
		url = null;

		System.gc();

		mOKButton = new Button(Strings.getString(123));
		if (enableOK) {
			mOKButton.setEnabled(true);
		} else {
			mOKButton.setEnabled(false);
			// When OK starts disabled, it is handed to a started ButtonTimer; processPrintButton
			// also enables it after any print attempt.
			ButtonTimer buttonTimer = new ButtonTimer(mOKButton);
			buttonTimer.start();
		}
		mOKButton.addActionListener(this);
		mOKButton.addKeyListener(this);
		add(mOKButton);
		// The Print button is added only when getDaysToGo is negative and a user is set, the same
		// test paint uses before drawing the user and registration lines.
		if ((mController.getDaysToGo() < 0) && (mController.getUser() != null)) {
			mPrintButton = new Button(Strings.getString(86));
			mPrintButton.addActionListener(this);
			mPrintButton.addKeyListener(this);
			add(mPrintButton);
		}

		int x = mController.getLocation().x;
		int y = mController.getLocation().y;
		// The content area is 480x260 plus the insets; with a controller 800 wide and a dialog 488
		// wide, x moves right by (800 - 488) / 2 = 156.
		int width = 480 + getInsets().left + getInsets().right;
		int height = 260 + getInsets().top + getInsets().bottom;
		x += (mController.getSize().width - width) / 2;
		mFocusSet = false;
		setSize(width, height);
		// The dialog is placed two top-inset heights below the owner's top edge.
		setLocation(x, y + 2 * getInsets().top);
		setLayout(this);
		setVisible(true);
	}

	public final boolean getPrinted() {
		return mPrinted;
	}

	/* (non-Javadoc)
	 * @see java.awt.Window#dispose()
	 */
	@Override
	public final void dispose() {
		mController = null;
		mPrintButton = null;
		mOKButton = null;
		mImage = null;
		super.dispose();
	}

	public final void addLayoutComponent(String name, Component component) {
	}

	public final void removeLayoutComponent(Component component) {
	}

	public final Dimension preferredLayoutSize(Container target) {
		return Controller.DIM0;
	}

	public final Dimension minimumLayoutSize(Container target) {
		return Controller.DIM0;
	}

	public final void layoutContainer(Container target) {
		int buttonHeightFont = Controller.getSpc5();
		// Both buttons are 110 wide and start 145 left of the right inset. Print sits 35 pixels
		// above OK, and both grow by getSpc5 in height.
		if (mPrintButton != null) mPrintButton.setBounds(getSize().width - getInsets().right - 145, getSize().height - getInsets().bottom - 92 - buttonHeightFont, 110, 27 + buttonHeightFont);
		mOKButton.setBounds(getSize().width - getInsets().right - 145, getSize().height - getInsets().bottom - 57 - buttonHeightFont, 110, 27 + buttonHeightFont);
	}

	@Override
	public final void paint(Graphics g) {
		String s;
		FontMetrics fontMetrics;
		String label;
		int x;
		int y;

		int width = getSize().width;
		int height = getSize().height;
		int top = getInsets().top;
		int bottom = getInsets().bottom;
		int left = getInsets().left;
		int right = getInsets().right;

		// Text baselines start 45 below the top inset and step down 25 per drawn line.
		y = 45 + top;
		x = left + 20 + 10;
		// Draw border of about box
		mController.paintBox(g, left + 15, top + 15, width - right - 15, height - bottom - 15, null);
		// Draw image
		g.drawImage(mImage, left + 35, top + 35, this);
		// Draw application name, version and build
		fontMetrics = g.getFontMetrics();
		g.setColor(Color.black);
		label = mController.getApplicationName() + " " + mController.getApplicationVersion() + " (Build" + mController.getApplicationBuild() + ")";
        // Lines are right-aligned so they end at width + left - 35; with width 488 and left 4, a
        // 100-pixel label starts at x 357.
        g.drawString(label, width + left - fontMetrics.stringWidth(label) - 35, y);
		y += 25;
		// Draw copyright info
		label = "\u00A9 Jane Example 2005-2015";
        g.drawString(label, width + left - fontMetrics.stringWidth(label) - 35, y);
		// This line is skipped when string 83 is empty, so the following lines move up 25.
		if (!Strings.getString(83).equals("")) {
			y += 25;
			label = Strings.getString(83);
			g.drawString(label, width + left - fontMetrics.stringWidth(label) - 35, y);
		}
		// A negative count draws the user and registration lines only if a user exists. Zero or
		// more draws the count between strings 81 and 82.
		if (mController.getDaysToGo() < 0) {
			if (mController.getUser() != null) {
				y += 25;
				s = Strings.getString(80) + mController.getUser();
				g.drawString(s, width + left - fontMetrics.stringWidth(s) - 35, y);
				y += 25;
				s = mController.getRegString();
				g.drawString(s, width + left - fontMetrics.stringWidth(s) - 35, y);
			}
		} else {
			y += 25;
			s = Strings.getString(81) + mController.getDaysToGo() + Strings.getString(82);
			g.drawString(s, width + left - fontMetrics.stringWidth(s) - 35, y);
		}
		// Draw Java runtime name and version
		y = getSize().height - getInsets().bottom - 45 - 15;
		// The runtime lines are anchored to the bottom: the first baseline is 60 above the bottom
		// inset and the second is 25 lower, both left-aligned at x.
		s = Strings.getString(84) + System.getProperty("java.version");
        g.drawString(s, x, y);
		y += 25;
		s = Strings.getString(85) + System.getProperty("java.vendor");
        g.drawString(s, x, y);

		// Focus is requested once, on first paint, once the buttons are showing. OK is preferred,
		// and Print is used when OK is still disabled.
		super.paint(g);
		if (!mFocusSet) {
			mFocusSet = true;
			if (mOKButton.isEnabled()) {
				mOKButton.requestFocus();
			} else if (mPrintButton != null) {
				mPrintButton.requestFocus();
			}
		}
	}

	@Override
	public final void keyReleased(KeyEvent e) {
	}

	public final void keyTyped(KeyEvent e) {
	}

	public final void keyPressed(KeyEvent e) {
		// Escape from any listened component, or Enter on OK, closes the dialog. Enter on Print
		// prints instead.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE || (e.getSource() == mOKButton && e.getKeyCode() == KeyEvent.VK_ENTER)) {
			this.dispose();
		} else {
			if (e.getSource() == mPrintButton && e.getKeyCode() == KeyEvent.VK_ENTER) processPrintButton();
		}
	}

	public final void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == mPrintButton) processPrintButton();
		if (evt.getSource() == mOKButton) this.dispose();
	}

	public final int print(Graphics pg, PageFormat pageFormat, int pageNumber) {
		// Only page 0 exists. The offsets centre a dialog-sized area in the imageable region: an
		// imageable width of 468 and a dialog width of 488 give dx0 = -10.
		if (pageNumber == 0) {
			Graphics2D g2 = (Graphics2D)pg;
            double dx0 = pageFormat.getImageableWidth();  // Image width excluding margins
            double dy0 = pageFormat.getImageableHeight(); // Image height excluding margins
            dx0 = (dx0 - this.getSize().width) / 2.0;
            dy0 = (dy0 - this.getSize().height) / 2.0;
			g2.translate(pageFormat.getImageableX() + dx0, pageFormat.getImageableY() + dy0);
			this.paint(g2);
			return(PAGE_EXISTS);
		} else {
			return(NO_SUCH_PAGE);
		}
	}

	/**
	*	processPrintButton - print registration details
	*/
	private void processPrintButton() {
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		PageFormat pageFormat = printerJob.defaultPage();
		// printDialog returns false when cancelled. mPrinted is set as soon as the dialog is
		// accepted, so it stays true even if print() throws, since that exception is ignored.
		if (printerJob.printDialog()) {
			mPrinted = true;
			printerJob.setPrintable(this, pageFormat);
			try {
				printerJob.print();
			} catch (PrinterException e) {
				// Ignored
			}
		}
		// OK is enabled after the print attempt whatever its outcome, then focused, and the dialog
		// is repainted.
		mOKButton.setEnabled(true);
		mOKButton.requestFocus();
		this.repaint();
	}

}
