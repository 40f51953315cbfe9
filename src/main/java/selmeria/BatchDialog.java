package selmeria;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;

//--------------------- class BatchDialog ---------------------------------

/**
 * The batch window. It is not modal: the constructor opens the files, shows one job panel per file
 * and returns, and the Cancel and Start buttons end the setup through the controller. Every opened
 * job is in the controller's job list from the start, so that cancelBatchSetup and processQuit
 * close it.
 */

public final class BatchDialog extends Dialog implements LayoutManager, ActionListener, KeyListener, RListener {


	// static variables

	private static final int ROW_HEIGHT = 26;
	private static final int PANEL_WIDTH = 750;
	private static final int HEADER_HEIGHT = 80;
	private static final int LIST_HEIGHT = 8 * ROW_HEIGHT + 4;


	// instance variables

	private Controller mController;
	private IJobHeader mIJobHeader;
	private IUserSetting mIUserSetting;

	private ScrollPane mScrollPane;
	private Panel mListPanel;
	private Vector mJobPanels = new Vector();
	private Vector mSelectedPanels = new Vector();

	private Label mOutputGroupLabel;
	private RButton mSameFolderRdbtn;
	private Label mSameFolderLabel;
	private RButton mChooseFolderRdbtn;
	private Label mChooseFolderLabel;
	private Button mDirectoryButton;

	private Button mRemoveButton;
	private Button mCancelButton;
	private Button mStartButton;

	/**
	 * The output place the files were opened for. Start reopens them when it has changed since.
	 */
	private String mOpenedTarget;


	// constructor

	public BatchDialog(Controller controller, IJobHeader header, IUserSetting setting, File[] files)
	{
		super(controller, Strings.getString(204));

		mController = controller;
		mIJobHeader = header;
		mIUserSetting = setting;

		setBackground(Controller.fillColor);
		setResizable(false);
		setModal(false);
		// Creates the peer so getInsets() gives real values for the size below.
		addNotify();
		addKeyListener(this);

		// Closing the window counts as Cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {processCancelButton();}
		});

		// the header row and the list of job panels

		add((Component) mIJobHeader);
		mListPanel = new Panel();
		mListPanel.setBackground(mController.getBackground());
		mListPanel.setLayout(this);
		mScrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
		mScrollPane.add(mListPanel);
		add(mScrollPane);

		// output folder group

		mOutputGroupLabel = new Label(Strings.getString(132));
		add(mOutputGroupLabel);
		mSameFolderRdbtn = new RButton(this, mController.getSameFolder(), true);
		add(mSameFolderRdbtn);
		mSameFolderLabel = new Label();
		add(mSameFolderLabel);
		mChooseFolderRdbtn = new RButton(this, !mController.getSameFolder(), true);
		add(mChooseFolderRdbtn);
		mChooseFolderLabel = new Label();
		add(mChooseFolderLabel);
		mDirectoryButton = new Button(Strings.getString(107));
		mDirectoryButton.addActionListener(this);
		mDirectoryButton.setEnabled(!mController.getSameFolder());
		add(mDirectoryButton);

		// buttons

		mRemoveButton = new Button(Strings.getString(205));
		mRemoveButton.addActionListener(this);
		mRemoveButton.setEnabled(false);
		add(mRemoveButton);
		mCancelButton = new Button(Strings.getString(124));
		mCancelButton.addActionListener(this);
		mCancelButton.addKeyListener(this);
		add(mCancelButton);
		mStartButton = new Button(Strings.getString(4));
		mStartButton.addActionListener(this);
		mStartButton.addKeyListener(this);
		add(mStartButton);

		this.setLayout(this);
		setChooseFolderLabel();

		// open the files, asking for them if none were given

		if (files == null) {

			files = chooseFiles();
		}

		if (files != null) {

			openJobs(files);
		}

		if (mJobPanels.size() == 0) {

			// Nothing to process. The cancel runs once the controller has taken this dialog as its
			// batch dialog, so that cancelBatchSetup clears that reference again.
			EventQueue.invokeLater(new Runnable() {
				public void run() {processCancelButton();}
			});
			return;
		}

		// set location and size based on parent window

		int dialogWidth = PANEL_WIDTH + 40 + getInsets().left + getInsets().right;
		int dialogHeight = HEADER_HEIGHT + LIST_HEIGHT + 150 + getInsets().top + getInsets().bottom;
		int dialogX = controller.getLocation().x + ((controller.getSize().width - dialogWidth) / 2);

		setSize(dialogWidth, dialogHeight);
		setLocation(Math.max(dialogX, 0), controller.getLocation().y + (2 * getInsets().top));
		setVisible(true);
	}


	public final void dispose()
	{
		for (int i = 0; i < mJobPanels.size(); i++) {

			((JobPanelBase) mJobPanels.elementAt(i)).dispose();
		}

		mJobPanels.removeAllElements();
		mSelectedPanels.removeAllElements();
		mIJobHeader = null;
		mIUserSetting = null;
		mController = null;
		super.dispose();
	}


	/**
	 * The setting that new job panels start from.
	 */
	public final IUserSetting getIUserSetting()
	{
		return mIUserSetting;
	}


	/**
	 * Called by a job panel that has just been pressed and has selected itself. Without shift the
	 * other panels are deselected.
	 */
	public final void enableRemoveJobPanel(JobPanelBase panel, boolean shift)
	{
		if (!shift) {

			for (int i = 0; i < mSelectedPanels.size(); i++) {

				if (mSelectedPanels.elementAt(i) != panel) {

					((JobPanelBase) mSelectedPanels.elementAt(i)).setSelected(false);
				}
			}

			mSelectedPanels.removeAllElements();
		}

		if (!mSelectedPanels.contains(panel)) {

			mSelectedPanels.addElement(panel);
		}

		mRemoveButton.setEnabled(true);
	}


	/**
	 * Called when a control of a job panel is used: that ends the selection of panels.
	 */
	public final void disableRemoveJobPanel()
	{
		for (int i = 0; i < mSelectedPanels.size(); i++) {

			((JobPanelBase) mSelectedPanels.elementAt(i)).setSelected(false);
		}

		mSelectedPanels.removeAllElements();
		mRemoveButton.setEnabled(false);
	}


	/**
	 * Shows the output folder choice as the controller has it: the input's folder or the batch
	 * folder, each with the text appended to the file names.
	 */
	public final void setChooseFolderLabel()
	{
		String string;
		int len;

		mSameFolderRdbtn.setSelected(mController.getSameFolder());
		mChooseFolderRdbtn.setSelected(!mController.getSameFolder());
		mDirectoryButton.setEnabled(!mController.getSameFolder());

		mSameFolderLabel.setText(Strings.getString(104) + mController.getAppendString() + "\"");

		// Long paths keep only their tail, as in the preferences.
		string = IOStreamBase.getOutDirectoryBatch();
		len = string.length();

		if (len > 58) {

			string = "... " + string.substring(len - 55, len);
		}

		if (mController.appendString()) {

			string = string + " + \"-" + mController.getAppendString() + "\"";
		}

		mChooseFolderLabel.setText(string);

		doLayout();
	}


	public final void setLanguage()
	{
		setTitle(Strings.getString(204));
		mIJobHeader.setLanguage();
		mOutputGroupLabel.setText(Strings.getString(132));
		mDirectoryButton.setLabel(Strings.getString(107));
		mRemoveButton.setLabel(Strings.getString(205));
		mCancelButton.setLabel(Strings.getString(124));
		mStartButton.setLabel(Strings.getString(4));
		setChooseFolderLabel();
		repaint();
	}


	// LayoutManager methods: the dialog lays out itself and the list of job panels

	public final void addLayoutComponent(String name, Component comp) {}

	public final void removeLayoutComponent(Component comp) {}

	public final Dimension preferredLayoutSize(Container parent)
	{
		if (parent == mListPanel) {

			return new Dimension(PANEL_WIDTH, mJobPanels.size() * ROW_HEIGHT);
		}

		return Controller.DIM0;
	}

	public final Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

	public final void layoutContainer(Container parent)
	{
		if (parent == mListPanel) {

			for (int i = 0; i < mJobPanels.size(); i++) {

				((Component) mJobPanels.elementAt(i)).setBounds(0, i * ROW_HEIGHT, PANEL_WIDTH, ROW_HEIGHT - 2);
			}

			return;
		}

		int left = getInsets().left + 10;
		int top = getInsets().top + 10;
		int right = getSize().width - getInsets().right - 10;
		int bottom = getSize().height - getInsets().bottom - 10;
		int tweak = Controller.getSpc5();

		((Component) mIJobHeader).setBounds(left, top, PANEL_WIDTH, HEADER_HEIGHT);
		mScrollPane.setBounds(left, top + HEADER_HEIGHT, right - left, LIST_HEIGHT);

		top += HEADER_HEIGHT + LIST_HEIGHT + 30;
		mSameFolderRdbtn.setBounds(left + 10, top, 24, 20);
		mSameFolderLabel.setBounds(left + 35, top, right - left - 45, 20);
		mChooseFolderRdbtn.setBounds(left + 10, top + 28, 24, 20);
		mChooseFolderLabel.setBounds(left + 35, top + 28, right - left - 185, 20);
		mDirectoryButton.setBounds(right - 140, top + 24 - tweak, 130, 27 + tweak);

		mRemoveButton.setBounds(left, bottom - 27 - tweak, 100, 27 + tweak);
		mCancelButton.setBounds(right - 220, bottom - 27 - tweak, 100, 27 + tweak);
		mStartButton.setBounds(right - 100, bottom - 27 - tweak, 100, 27 + tweak);
	}


	public final void paint(Graphics g)
	{
		int top = getInsets().top + 10 + HEADER_HEIGHT + LIST_HEIGHT + 15;

		// The box is drawn before super.paint so the child components paint over it.
		mController.paintBox(g, getInsets().left + 10, top, getSize().width - getInsets().right - 10, top + 72, mOutputGroupLabel);
		super.paint(g);
	}


	// KeyListener methods: the job panels pass their keys here

	public final void keyPressed(KeyEvent e)
	{
		if ((e.getKeyCode() == KeyEvent.VK_DELETE) || (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)) {

			removeSelectedPanels();
		}
	}

	public final void keyReleased(KeyEvent e) {}

	public final void keyTyped(KeyEvent e) {}


	// ActionListener method

	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == mStartButton) {

			processStartButton();
		}
		else if (e.getSource() == mCancelButton) {

			processCancelButton();
		}
		else if (e.getSource() == mRemoveButton) {

			removeSelectedPanels();
		}
		else if (e.getSource() == mDirectoryButton) {

			mController.setBatchDirectory();
			setChooseFolderLabel();
		}
	}


	// RListener method: the two folder buttons behave as a group

	public final void radioButtonClicked(RButton button)
	{
		if (button == mSameFolderRdbtn) {

			if (mSameFolderRdbtn.isSelected()) {

				mChooseFolderRdbtn.setSelected(false);
			}
			else if (!mChooseFolderRdbtn.isSelected()) {

				mSameFolderRdbtn.setSelected(true);
			}
		}

		if (button == mChooseFolderRdbtn) {

			if (mChooseFolderRdbtn.isSelected()) {

				mSameFolderRdbtn.setSelected(false);
			}
			else if (!mSameFolderRdbtn.isSelected()) {

				mChooseFolderRdbtn.setSelected(true);
			}
		}

		mController.setSameFolder(mSameFolderRdbtn.isSelected());
		mDirectoryButton.setEnabled(!mSameFolderRdbtn.isSelected());
	}


	// private

	/**
	 * Asks for the files the way the controller opens a single file: the native dialog or a
	 * JFileChooser, as chosen in the menus. Returns null when none are chosen.
	 */
	private File[] chooseFiles()
	{
		File[] files = null;

		// after repeated dialog crashes let the user choose the dialog type
		if (mController.getDialogCrashes() > 5) {

			Alert alert = new Alert(mController, Strings.getString(166), "Swing", "Apple", false);
			mController.setNativeDialogs(alert.getDialogResponse() == Alert.RIGHT);
		}

		if (mController.getNativeDialogs()) {

			mController.setDialogCrashes(mController.getDialogCrashes() + 3);

			FileDialog fd = new FileDialog(mController, Strings.getString(167), FileDialog.LOAD);
			fd.setDirectory(IOStreamBase.getLastInDirectory());
			fd.setMultipleMode(true);
			fd.setVisible(true);

			if (fd.getFiles().length > 0) {

				files = fd.getFiles();
			}

			fd.dispose();
			mController.setDialogCrashes(mController.getDialogCrashes() - 4);
		}
		else {

			JFileChooser chooser = new JFileChooser(IOStreamBase.getLastInDirectory());
			chooser.setDialogTitle(Strings.getString(167));
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(true);

			if ((chooser.showOpenDialog(mController) == JFileChooser.APPROVE_OPTION) && (chooser.getSelectedFiles().length > 0)) {

				files = chooser.getSelectedFiles();
			}

			chooser = null;
		}

		return files;
	}


	/**
	 * Opens each file for batch processing and gives it a job and a panel. Files that cannot be
	 * opened have been reported by the stream and are left out.
	 */
	private void openJobs(File[] files)
	{
		mOpenedTarget = getOutputTarget();

		for (int i = 0; i < files.length; i++) {

			IOStreamBase ioStream = mController.getNewIOStream();

			if (ioStream.openSoundFiles(files[i], mController.getSameFolder(), true)) {

				Job job = new Job(ioStream);
				mController.addToJobList(job);

				JobPanelBase panel = mController.getNewJobPanel(this, job);
				mJobPanels.addElement(panel);
				mListPanel.add(panel);
			}
		}
	}


	/**
	 * The output place that openSoundFiles derives from the controller's folder options.
	 */
	private String getOutputTarget()
	{
		if (mController.getSameFolder()) {

			return "\n" + mController.getAppendString();
		}

		return IOStreamBase.getOutDirectoryBatch() + "\n" + mController.appendString() + "\n" + mController.getAppendString();
	}


	/**
	 * Reopens every job for the current output place. A job that no longer opens is dropped.
	 */
	private void reopenJobs()
	{
		mOpenedTarget = getOutputTarget();

		for (int i = mJobPanels.size() - 1; i >= 0; i--) {

			JobPanelBase panel = (JobPanelBase) mJobPanels.elementAt(i);
			IOStreamBase ioStream = panel.getJob().getIOStream();

			ioStream.closeSoundFiles(true, false);

			if (!ioStream.openSoundFiles(new File(ioStream.getInputPath()), mController.getSameFolder(), true)) {

				removePanel(panel);
			}
		}
	}


	private void removeSelectedPanels()
	{
		for (int i = 0; i < mSelectedPanels.size(); i++) {

			JobPanelBase panel = (JobPanelBase) mSelectedPanels.elementAt(i);
			// the output file opened for this job is deleted
			panel.getJob().getIOStream().closeSoundFiles(true, true);
			removePanel(panel);
		}

		mSelectedPanels.removeAllElements();
		mRemoveButton.setEnabled(false);
		mStartButton.setEnabled(mJobPanels.size() > 0);
	}


	/**
	 * Takes a panel and its job out of the batch. The job's files must be closed already.
	 */
	private void removePanel(JobPanelBase panel)
	{
		Job job = panel.getJob();

		mController.removeFromJobList(job);
		job.dispose();

		mJobPanels.removeElement(panel);
		mListPanel.remove(panel);
		panel.dispose();

		mListPanel.invalidate();
		mScrollPane.validate();
		mListPanel.repaint();
	}


	private void processCancelButton()
	{
		// A second press queued before the dialog closed finds it disposed.
		if (mController == null) {

			return;
		}

		mController.cancelBatchSetup();
		dispose();
	}


	private void processStartButton()
	{
		Controller controller = mController;

		// the folder options may have changed since the files were opened
		if (!getOutputTarget().equals(mOpenedTarget)) {

			reopenJobs();
		}

		if (mJobPanels.size() == 0) {

			mStartButton.setEnabled(false);
			return;
		}

		// copy each panel's values into its job
		for (int i = 0; i < mJobPanels.size(); i++) {

			((JobPanelBase) mJobPanels.elementAt(i)).finalizeJob();
		}

		controller.finalizeBatchSetup();
		dispose();

		// start the first job. finishProcessing starts each next one until the list is empty.
		controller.setStartMode();
		controller.processActionButton();
	}
}
