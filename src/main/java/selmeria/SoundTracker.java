package selmeria;

/**
 * This Thread class plays the buffered audio while processing waits for the user. Play starts
 * it; it plays the frames [getPlayStart(), getPlayEnd()) of the SoundBar (from the part the
 * display shows) through the engine's sound line, from the source the sound buttons select,
 * again and again while Loop is on, and moves the SoundBar's play mark to the frame being heard.
 * It ends at the end of the range or when the status leaves PLAY, and then calls finishPlay().
 */
public final class SoundTracker extends Thread
{
	/**
	 * The top level Controller object for this program.
	 */
	private Controller mController;
	/**
	 * The waiting engine whose buffer is played.
	 */
	private ProcessBase mProcess;
	/**
	 * The SoundBar that gives the range and shows the play mark.
	 */
	private SoundBarBase mSoundBar;
	/**
	 * The sample rate of the recording.
	 */
	private int mSampleRate;


	/**
	 *  Creates the playback thread; start() begins playing.
	 */
	public SoundTracker(Controller controller, ProcessBase process, SoundBarBase soundBar, int sampleRate)
	//----------------------------------------------------------
	{
		setDaemon(true);
		mController = controller;
		mProcess = process;
		mSoundBar = soundBar;
		mSampleRate = sampleRate;
	}

	/**
	 *  Plays the range, keeping only a little sound queued in the line so that Stop and
	 *  a change of the sound source are heard at once.
	 */
	public final void run()
	//----------------------------------------------------------
	{
		int start = mSoundBar.getPlayStart();
		int end = mSoundBar.getPlayEnd();
		int position = start;	// the next frame to be sent to the line
		long sent = 0, heard;	// frames sent to the line, and heard, in all rounds
		int status;

		// A decimated recording is played at twice its buffered frame rate when the line runs at
		// the file's rate, so each buffered frame takes two line frames.
		int lineFrames = mProcess.getDecimated() ? 2 : 1;
		// The frames of one playSamples call must fit into the engine's sound byte array.
		int chunk = mProcess.getSoundBufferSize()/(4*lineFrames);
		// Look at the line four times while one chunk plays.
		int waitTime = Math.max(5, 250*chunk*lineFrames/mSampleRate);

		while (mController.getStatus() == Controller.PLAY)
		{
			// Keep more than one chunk queued; a short range is sent several times while looping.
			int queued = mProcess.soundSamplesRemaining()/lineFrames;
			while (queued <= chunk && (position < end || (mController.getLoop() && start < end))
					&& mController.getStatus() == Controller.PLAY)
			{
				if (position >= end)
				{
					// Loop: start the range again.
					position = start;
				}
				int next = Math.min(position + chunk, end);
				mProcess.playSamples(position, next);
				sent += next - position;
				position = next;
				queued = mProcess.soundSamplesRemaining()/lineFrames;
			}
			if (queued == 0)
			{
				// Everything has been played.
				break;
			}

			// What the line holds is not heard yet; sound it held before Play comes first.
			heard = Math.max(sent - queued, 0);
			mSoundBar.setPlayPosition(start + (int)(heard % Math.max(end - start, 1)));

			try
			{
				sleep(waitTime);
			}
			catch (InterruptedException e) {}
		}

		// While the engine still waits, the line plays out what it holds. Once processing has
		// taken over it keeps the line filled, and draining would wait for the end of the file.
		if (mProcess.mProcessLocked)
			mProcess.drainLine();

		// After Stop, the end of the range, or a resume the playback is finished here. Any other
		// status means that an abort has already finished it.
		status = mController.getStatus();
		if (status == Controller.PLAY || status == Controller.STOP_PLAY || status == Controller.WORKING)
		{
			mSoundBar.refresh(true, true);	// reset the playback position
			mController.finishPlay();
		}
	}
}
