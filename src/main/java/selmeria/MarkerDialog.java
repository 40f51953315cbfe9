package selmeria;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.List;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//*********************************************************************

/**
 * The non-modal Markers window of the open file. It lists the markers by time and name, adds a
 * marker at the time typed in its field (+) and removes the selected one (-). Its two check
 * boxes are those of the Preferences: stop at markers, and stop on completion, which keeps the
 * end-of-file marker. Closing only hides it; the File menu shows it again, and the controller
 * disposes of it with the file.
 */
public final class MarkerDialog extends Dialog implements LayoutManager, UListener {

	private Controller						mController;
	private Markers						mMarkers;
	private int								mSampleRate;
	private int								mNumberOfFrames;
	private int								mAddedCount;
	private List							mMarkerList;
	private Label						mTimeLabel;
	private TextField						mTimeField;
	private MarkerButton					mAddButton;
	private MarkerButton					mRemoveButton;
	private UCheckBox						mMarkersCkbx;
	private Label						mMarkersLabel;
	private UCheckBox						mStopCkbx;
	private Label						mStopLabel;

///////////////////////////////////////////////////////////////////////

public MarkerDialog(Controller controller, Markers markers, int sampleRate, int numberOfFrames, int left, int top) {

	// The dialog is not shown here; the controller shows it when there are markers to see.
	super(controller, Strings.getString(95), false);

	mController = controller;
	mMarkers = markers;
	mSampleRate = sampleRate;
	mNumberOfFrames = numberOfFrames;
	mAddedCount = 0;
	setBackground(Controller.fillColor);
	setResizable(false);
	// Creates the peer so getInsets() gives real values for the size below.
	addNotify();
	this.setLayout(this);

	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {setVisible(false);}
	});

// create controls
mMarkerList = new List(8, false);
	this.add(mMarkerList);
mTimeLabel = new Label(Strings.getString(96));
	this.add(mTimeLabel);
mTimeField = new TextField(controller.sample2Time(0, mSampleRate));
	this.add(mTimeField);
mAddButton = new MarkerButton(this, true, controller.isMacOS());
	this.add(mAddButton);
mRemoveButton = new MarkerButton(this, false, controller.isMacOS());
	this.add(mRemoveButton);
mMarkersCkbx = new UCheckBox(this, controller.getStopAtMarkers(), true);
	this.add(mMarkersCkbx);
mMarkersLabel = new Label(Strings.getString(91) + Strings.getString(92));
	this.add(mMarkersLabel);
mStopCkbx = new UCheckBox(this, controller.getStopOnCompletion(), true);
	this.add(mStopCkbx);
mStopLabel = new Label(Strings.getString(91) + Strings.getString(93));
	this.add(mStopLabel);

fillList();

int dialogWidth = 280 + this.getInsets().left + this.getInsets().right;
int dialogHeight = 270 + this.getInsets().top + this.getInsets().bottom;

	this.setSize(dialogWidth, dialogHeight);
	this.setLocation(left, top);
	}

///////////////////////////////////////////////////////////////////////

public final void dispose() {
	// Disposing of the main window disposes of this dialog too, before the controller does.
	if (mAddButton == null) {
		return;
	}
	mAddButton.dispose();
	mRemoveButton.dispose();
	mAddButton = null;
	mRemoveButton = null;
	mMarkerList = null;
	mTimeField = null;
	mMarkersCkbx = null;
	mStopCkbx = null;
	mMarkers = null;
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

	int parentW = this.getSize().width - this.getInsets().right;
	int spacingL = this.getInsets().left;
	int spacingT = this.getInsets().top;
	int height = 22;

mMarkerList.setBounds(15 + spacingL, 15 + spacingT, parentW - 30 - spacingL, 150);
mTimeLabel.setBounds(15 + spacingL, 178 + spacingT, 60, height);
mTimeField.setBounds(80 + spacingL, 178 + spacingT, 110, height);
mAddButton.setBounds(parentW - 65, 178 + spacingT, 22, 22);
mRemoveButton.setBounds(parentW - 37, 178 + spacingT, 22, 22);
mMarkersCkbx.setBounds(15 + spacingL, 212 + spacingT, 20, height);
mMarkersLabel.setBounds(40 + spacingL, 212 + spacingT, parentW - 55 - spacingL, height);
mStopCkbx.setBounds(15 + spacingL, 238 + spacingT, 20, height);
mStopLabel.setBounds(40 + spacingL, 238 + spacingT, parentW - 55 - spacingL, height);
}

///////////////////////////////////////////////////////////////////////
// MarkerButton and check box handlers

public final void buttonPressed(MarkerButton button) {

	if (button == mAddButton) {
		// a time that is not m:ss:mmm or lies outside the file adds nothing
		int position = mController.time2Sample(mTimeField.getText().trim(), mSampleRate);
		if ((position > 0) && (position < mNumberOfFrames)) {
			mAddedCount++;
			mMarkers.addMarker(position, mSampleRate, Strings.getString(97) + mAddedCount);
			fillList();
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	if (button == mRemoveButton) {
		int index = mMarkerList.getSelectedIndex();
		if (index >= 0) {
			mMarkers.removeMarker(index);
			fillList();
		}
	}
	}

public final void checkBoxChanged(UCheckBox box) {

	if (box == mMarkersCkbx) {
		mController.setStopAtMarkers(mMarkersCkbx.isSelected());
	}

	if (box == mStopCkbx) {
		mController.setStopOnCompletion(mStopCkbx.isSelected());
		setEndMarker(mStopCkbx.isSelected());
	}
	}

///////////////////////////////////////////////////////////////////////
// Preferences changes. The check boxes tell checkBoxChanged of the change, which also adds or
// drops the end marker.

public final void setStopAtMarkers(boolean stopAtMarkers) {
	mMarkersCkbx.setSelected(stopAtMarkers);
	}

public final void setStopOnCompletion(boolean stopOnCompletion) {
	mStopCkbx.setSelected(stopOnCompletion);
	}

public final void setLanguage() {
	setTitle(Strings.getString(95));
	mTimeLabel.setText(Strings.getString(96));
	mMarkersLabel.setText(Strings.getString(91) + Strings.getString(92));
	mStopLabel.setText(Strings.getString(91) + Strings.getString(93));
	}

///////////////////////////////////////////////////////////////////////

private void setEndMarker(boolean keep) {
	// The end-of-file marker is the one on the last frame, where processing stops on completion.
	int endPosition = mNumberOfFrames - 1;
	boolean found = false;

	for (int i = mMarkers.getNumberOfMarkers() - 1; i >= 0; i--) {
		if (mMarkers.getMarkerPosition(i) == endPosition) {
			if (keep) {
				found = true;
			} else {
				mMarkers.removeMarker(i);
			}
		}
	}
	if (keep && !found) {
		mMarkers.addMarker(endPosition, mSampleRate, Strings.getString(93));
	}
	fillList();
	}

private void fillList() {
	mMarkerList.removeAll();
	for (int i = 0; i < mMarkers.getNumberOfMarkers(); i++) {
		mMarkerList.add(mMarkers.getMarkerTime(i) + "   " + mMarkers.getMarkerName(i));
	}
	}

//*********************************************************************
}
