package selmeria;

import java.awt.Canvas;
import java.awt.event.KeyEvent;

//--------------------- class SoundBarBase ---------------------------------

public abstract class SoundBarBase extends Canvas {

	protected Controller mController;
	protected int mPlayStart;	// first frame played by the SoundTracker
	protected int mPlayEnd;		// frame after the last one played
	protected int mPlayPosition;	// play mark, a frame number

	public SoundBarBase(Controller controller)
	{
		super();
		mController = controller;
	}

	/**
	 * The range [getPlayStart(), getPlayEnd()) of buffered frames the SoundTracker plays:
	 * from the start of the part the display shows to the last finished frame.
	 */
	public final int getPlayStart()
	{
		return mPlayStart;
	}

	public final int getPlayEnd()
	{
		return mPlayEnd;
	}

	/**
	 * Moves the play mark to the given frame.
	 */
	public void setPlayPosition(int frame)
	{
		mPlayPosition = frame;
		repaint();
	}

	public abstract int getSoundBarFrequency();

	public abstract void refresh(boolean resetPosition, boolean repaint);

	public abstract void reset();

	public abstract void processScrollButton(int direction);

	public abstract void processKeyPressed(KeyEvent event);

	public abstract void setProcessData(ProcessBase process, DisplayBase display, int[] left, int[] right, byte[] flags);
}
