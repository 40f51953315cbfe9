/*
 * An abstract panel showing one job's row in the batch dialog: the stream's file name and a
 * settings Choice filled by the controller. A mouse press marks the row selected and reports it to
 * the dialog, together with whether shift was held. Entering the row takes focus so that the
 * dialog, registered as this panel's key listener, receives key presses. A selection change in the
 * Choice is passed to the subclass's processSettingsMenu.
 */
package selmeria;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

//--------------------- class JobPanelBase ---------------------------------

public abstract class JobPanelBase extends Panel implements MouseListener, ItemListener {


	// instance variables

	protected Controller mController;
	protected BatchDialog mBatchDialog;
	protected Job mJob;

	protected JLabel mFileNameLabel;
	protected Choice mSettingsMenu;
	protected String mSettings;
	protected boolean mSettingsNamed;


	// abstract methods

	protected abstract void processSettingsMenu();
	protected abstract void finalizeJob();


	// constructor

	public JobPanelBase(Controller controller, BatchDialog dialog, Job job)
	{
		
		// initialize instance variables
		
		mController = controller;
		mBatchDialog = dialog;
		// Key events reach this listener only while the panel has focus, which mouseEntered
		// requests.
		this.addKeyListener(mBatchDialog);
		this.addMouseListener(this);
		mJob = job;

		// setup window
		
		setBackground(Controller.fillColor);
                
		// add file label
		mFileNameLabel = new JLabel(job.getIOStream().getFileName());
		mFileNameLabel.setToolTipText(job.getIOStream().getFileName());
		// The label forwards its own mouse events to this panel, so pressing the file name also
		// selects the row.
		mFileNameLabel.addMouseListener(this);
		add(mFileNameLabel);
		mFileNameLabel.setBounds(10, 4, 180, 18);
		
		// add settings menu
		mSettingsMenu = new Choice();
		// On macOS the Choice does not take focus.
		if (controller.isMacOS() == true) {
			mSettingsMenu.setFocusable(false);
		}
		else {
			mSettingsMenu.setFocusable(true);
		}
		mController.populateSettingsMenu(mSettingsMenu, false);
		mSettingsMenu.addItemListener(this);
		add(mSettingsMenu);
	}

		
	/**
	 * Clears every reference, so getJob returns null after this call and the mouse handlers must
	 * not run again.
	 */
	public void dispose()
	{
		mBatchDialog = null;
		mJob = null;
		mFileNameLabel = null;
		mSettingsMenu = null;
		mSettings = null;
		mController = null;
	}
	
	
	public final Job getJob()
	{
		return mJob;
	}

	
	public void itemStateChanged(ItemEvent e)
	{
		if (e.getSource() == mSettingsMenu) {
			processSettingsMenu();
		}
	}
	

	public final void setSelected(boolean selected)
	{
		if (selected == true) {
			setBackground(Color.lightGray);
		}
		else {
			// Deselecting restores the controller's background color rather than the fill color
			// set in the constructor.
			setBackground(mController.getBackground());
		}
		repaint();
	}

		
	public final void mouseEntered(MouseEvent e)
	{
		// get the focus so that the key listener works
		this.requestFocus();
	}

		
	public final void mouseExited(MouseEvent e)
	{
		// do nothing
	}

		
	public final void mouseClicked(MouseEvent e)
	{
		// do nothing
	}

	public final void mouseReleased(MouseEvent e)
	{
		// do nothing
	}

	public final void mousePressed(MouseEvent e)
	{
		// set selection
		setSelected(true);
			
		// enable removal of job panel, passing whether shift was held
		boolean shift = (e.getModifiers() & MouseEvent.SHIFT_MASK) != 0;
		// Selection is shown before the dialog is told about the press.
		mBatchDialog.enableRemoveJobPanel(this, shift);
	}


}
