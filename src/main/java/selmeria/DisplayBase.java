package selmeria;

import java.awt.Canvas;
import java.awt.event.KeyEvent;

//--------------------- class DisplayBase ---------------------------------

/**
 * The waveform panel of the main window. This base keeps what the framework tells it
 * (border, progress, statistics, horizontal scale); the product class draws.
 */
public abstract class DisplayBase extends Canvas {


	// instance variables

	protected Controller mController;

	protected boolean mBorder = false;	// true while accepted files are dragged over
	protected boolean mShowProgress = false;
	protected int mProgress, mNumberOfFrames, mLoopTotal, mLeftFixes, mRightFixes;
	protected boolean mShowStats = false;
	protected int mSamples, mRepairsLeft, mRepairsRight;
	protected int mScale = 0;		// Scale menu index, 0 to 8
	protected int mHScale = 1;		// frames per pixel, 2^mScale
	protected boolean mPlayOffered = false;	// true while the display has enabled Play


	// constructor

	public DisplayBase(Controller controller)
	{
		super();
		mController = controller;
		setBackground(Controller.lightFillColor);
	}


	// methods

	public void setBorder(boolean border)
	{
		mBorder = border;
		repaint();
	}

	/**
	 * Called by the engine thread every ProcessBase.PROGRESS_FREQUENCY frames while it works.
	 */
	public void showProgress(int progress, int numberOfFrames, int loopTotal, int leftFixes, int rightFixes)
	{
		mProgress = progress;
		mNumberOfFrames = numberOfFrames;
		mLoopTotal = loopTotal;
		mLeftFixes = leftFixes;
		mRightFixes = rightFixes;
		mShowProgress = true;
		mShowStats = false;

		// processing goes on: Play is offered again only at the next stop
		if (mPlayOffered) {
			mPlayOffered = false;
			mController.enablePlay(false);
		}
		repaint();
	}

	/**
	 * Shows the figures of a finished file; three zeros remove them.
	 */
	public void showStats(int samples, int repairsLeft, int repairsRight)
	{
		mSamples = samples;
		mRepairsLeft = repairsLeft;
		mRepairsRight = repairsRight;
		mShowStats = (samples != 0) || (repairsLeft != 0) || (repairsRight != 0);
		mShowProgress = false;
		repaint();
	}

	public void resetDisplay()
	{
		if (mPlayOffered) {
			mPlayOffered = false;
			mController.enablePlay(false);
		}
		mShowProgress = false;
		mShowStats = false;
		mBorder = false;
		repaint();
	}

	public void setHorizontalScale(int scale, int maxHScale)
	{
		mScale = scale;
		mHScale = maxHScale;
		repaint();
	}

	public void setLanguage()
	{
		repaint();
	}

	/**
	 * Offers Play while the engine waits for the user (only if the sound line is open).
	 */
	protected final void enablePlayWhileWaiting()
	{
		mPlayOffered = mController.getAudioOpen();
		mController.enablePlay(mPlayOffered);
	}

	/**
	 * Up and down arrows zoom through the Scale menu steps; returns false for the keys the
	 * display does not use, which then go to the sound bar.
	 */
	public boolean processKeyPressed(KeyEvent event)
	{
		int keyCode = event.getKeyCode();

		if (keyCode == KeyEvent.VK_UP) { // zoom in

			if (mScale > 0) {

				mController.processHorizontalScale(mScale - 1);
			}
			return true;
		}
		if (keyCode == KeyEvent.VK_DOWN) { // zoom out

			if (mScale < 8) {

				mController.processHorizontalScale(mScale + 1);
			}
			return true;
		}
		return false;
	}
}
