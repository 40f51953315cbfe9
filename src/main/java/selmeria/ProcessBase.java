package selmeria;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

/**
 * This Thread class implements general engine code that is not audio format specific.
 */
public abstract class ProcessBase extends Thread
{
	// **********************************************************
	// STATIC FIELDS
	// **********************************************************

	/**
	 * Defines the channel number of the left stereo audio channel.
	 */
	public static final int LEFT = 0;
	/**
	 * Defines the channel number of the right stereo audio channel.
	 */
	public static final int RIGHT = 1;
	/**
	 * Defines the number of samples between progress display updates.
	 */
	public static final int PROGRESS_FREQUENCY = 22000;
	/**
	 * Defines the maximum frame rate handled by this program without
	 * internal downsampling.  Audio files having frame rates greater
	 * than MAX_FRAME_RATE are decimated.
	 */
	public static final int MAX_FRAME_RATE = 48000;


	// **********************************************************
	// INSTANCE FIELDS
	// **********************************************************

	/**
	 * The top level Controller object for this program.
	 */
	private Controller mController;
	/**
	 * The IOStream object for this program.
	 */
	protected IOStreamBase mIOStream;
	/**
	 * The Display object for this program.
	 */
	protected DisplayBase mDisplayBase;
	/**
	 * The SoundBar object for this program.
	 */
	protected SoundBarBase mSoundBarBase;
	/**
	 * A barrier used to synchronize the processing threads.
	 */
	protected Barrier mBarrier1;
	/**
	 * A second barrier used to synchronize the processing threads.
	 */
	protected Barrier mBarrier2;

	/**
	 * An array consisting of audio correlate and repair processing threads.
	 */
	protected Thread mProcessingThreads[];

	/**
	 * True when the this recording is being processed.
	 */
	protected boolean mProcessing;
	/**
	 * True when this recording was decimated during reading.
	 */
	protected boolean mDecimated;
	/**
	 * True when audio data is stereo and stereo is being processed.
	 */
	protected boolean mStereoProcess;
	/**
	 * True once the final beep has been given at the end.
	 */
	protected boolean mBeepGiven;
	/**
	 * True when processing is locked into a region.
	 */
	protected boolean mProcessLocked;
	/**
	 * The number of samples that represent a second
	 * in the audio stream.
	 */
	protected int mFrameRate;
	/**
	 * The total number of samples in the audio stream.
	 */
	protected int mNumberOfFrames;
	/**
	 * The current sample number where processing starts.
	 */
	protected int mFrameCount;
	/**
	 * The current playback sample count when playing.
	 */
	protected int mSoundCount;
	/**
	 * The current read sample count during I/O.
	 */
	protected int mReadCount;
	/**
	 * The current sample count during processing.
	 */
	protected int mLoopTotal;
	/**
	 * The odd sample left over when a recording is decimated.
	 */
	protected int mExtraSamples;
	/**
	 * Adjusts the marker position to correspond with the
	 * current data frame.
	 */
	private int mMarkerOffset;
	/**
	 * The position of the next marker.
	 */
	private int mNextMarkerPosition;
	/**
	 * The frame corresponding to the position of the next marker.
	 */
	private int mNextMarkerFrame;
	/**
	 * True when the sound line is open and sound output is on.
	 */
	protected boolean mIsSound;
	/**
	 * The current sound output setting.
	 */
	protected int mSoundSetting;
	/**
	 * The sound output source data line to which audio data is written.
	 */
	private SourceDataLine mLine;
	/**
	 * True when the audio output streams is open.
	 */
	private boolean mLineOpen;
	/**
	 * True when the audio output stream is at a higher sample rate than
	 * the actual recording.
	 */
	private boolean mUpsampledSound;
	/**
	 * The buffer size of the audio output line.
	 */
	private int mLineBufferSize;
	/**
	 * The sound buffer size, determined from the line buffer size.
	 */
	private int mSoundBufferSize;
	/**
	 * The byte array that holds audio data before it is sent out via
	 * the mLine object.
	 */
	private byte mSoundBytes[];
	/**
	 * The current index into the mSoundBytes array.
	 */
	private int mSoundBufferPos;
	/**
	 * Time to wait for a sound buffer write during audio output.
	 */
	private int mWaitTime;
	/**
	 * The current sample number read from file on the left channel.
	 */
	protected int mProcessCountLeft;
	/**
	 * The current sample number read from file on the right channel.
	 */
	protected int mProcessCountRight;
	/**
	 * The current progress sample count.
	 */
	protected int mProgressCount;
	/**
	 * The next progress count that will trigger displays updates.
	 */
	protected int mNextProgressDisplay;
	/**
	 * A count that is incremented for each sample moved
	 * and reset when the SoundBar is refreshed.
	 */
	protected int mSoundBarCount;
	/**
	 * The frequency (in samples) of the SoundBar refreshes.
	 */
	protected int mSoundBarFrequency;
	/**
	 * The total number of samples read from file on each channel.
	 */
	protected int mProcessCountTotal;


	/**
	 *  Creates the processing thread.
	 */
	public ProcessBase(Controller controller, IOStreamBase ioStream,
			DisplayBase displayBase, SoundBarBase soundBar)
			//----------------------------------------------------------
	{
		setDaemon(true);
		mController = controller;
		mIOStream = ioStream;
		mDisplayBase = displayBase;
		mSoundBarBase = soundBar;
	}

	/**
	 *  Releases processing resources.
	 */
	public void dispose()
	{
		mIOStream = null;
		mDisplayBase = null;
		mSoundBarBase = null;
		for (int i = 0; i < mProcessingThreads.length; i++)
			mProcessingThreads[i] = null;
		mBarrier1 = null;
		mBarrier2 = null;
		mSoundBytes = null;
		mLine = null;
		System.gc();
	}

	/**
	 * Returns true if filtering is by temporal pitch algorithm;
	 * returns false if filtering is by impulse noise algorithms.
	 */
	public abstract boolean getPitchOrThump();

	/**
	 * Returns the offset that synchronizes the marker and sample position.
	 */
	public abstract int getMarkerOffset();

	/**
	 * Gets the sound latency desired during audio output.
	 */
	public abstract int getSoundLatency();

	/**
	 *  Initializes processing for Thread.
	 */
	public abstract void initProcess();

	/**
	 * Processes one sample.
	 */
	public abstract void processOneSample();

	/**
	 * Plays one sample into the sound byte array and
	 * returns the current sound byte array position.
	 */
	public abstract int playOneSample(int frame, int soundBufferPos);

	/**
	 * Stops at mFrameCount-getMarkerOffset(), which is the pause position.
	 */
	public abstract void stopAtPause(int frame);

	/**
	 * Stops at a marker.
	 */
	public abstract void stopAtMarker(int frame);

	/**
	 * Updates the UI.
	 */
	public abstract void updateUI();

	/**
	 * Holds the process in the given state until unLock.
	 */
	public abstract void lock(int processState, int lockUpdate);

	/**
	 * Unlocks a previously locked process.
	 */
	public abstract void unLock();

	/**
	 * At the end of the frame processing loop, writeExtraSamples()
	 * writes lingering decimation sample values to the write buffer.
	 */
	public abstract void writeExtraSamples();

	/**
	 *  Finishes up processing for Thread.
	 */
	public abstract void finishProcess();


	/**
	 * Returns the boolean indicating whether or not this
	 * recording was decimated.
	 */
	public final boolean getDecimated()
	//-----------------------------------------------------
	{
		return mDecimated;
	}

	/**
	 * Returns the boolean indicating whether or not stereo files 
	 * are being processed in stereo as oppsed to as a single
	 * monophonic channel.
	 */
	public final boolean getStereoProcess()
			//-----------------------------------------------------
	{
		return mStereoProcess;
	}

	/**
	 * Returns the frame index for playing and other functions
	 * 
	 * @return	Index of frame to be defined.
	 */
	public final int getFrameCount()
			//-----------------------------------------------------
	{
		return mFrameCount;
	}

	/**
	 * Returns the total number of frames in the audio file;
	 * file data is decimated as necessary.
	 * 
	 * @return	The number of frames in a file.
	 */
	public final int getNumberOfFrames()
			//-----------------------------------------------------
	{
		return mNumberOfFrames;
	}

	/**
	 * Returns the total number of samples read from file
	 * for the left channel.
	 */
	public final int getProcessCountLeft()
			//-----------------------------------------------------
	{
		return mProcessCountLeft;
	}

	/**
	 * Returns the total number of samples read from file
	 * for the right channel.
	 */
	public final int getProcessCountRight()
			//-----------------------------------------------------
	{
		return mProcessCountRight;
	}

	/**
	 * Returns the current marker name.
	 */
	public final String getMarkerName()
			//-------------------------------------------------------------
	{
		return mIOStream.getMarkerName();
	}

	/**
	 *  Processes samples, thereby removing scratches, pops and other
	 *  glitches from recordings.
	 */
	public final void run()
	//--------------------------------------------------------------
	{
		setPriority(NORM_PRIORITY - 1);
		mStereoProcess = mIOStream.getStereoFile();
		mNumberOfFrames = mIOStream.getNumberOfFrames();
		mBeepGiven = false;
		mFrameRate = mIOStream.getSampleRate();
		if (mFrameRate <= MAX_FRAME_RATE)
		{
			mDecimated = false;
			mExtraSamples = 0;
		}
		else
		{
			mDecimated = true;
			mFrameRate /= 2;
			mExtraSamples = mNumberOfFrames - 2*(mNumberOfFrames/2);
			mNumberOfFrames /= 2;
		}
		initProcess();

		// Set up sound bar update frequency.
		mSoundBarFrequency = mSoundBarBase.getSoundBarFrequency();
		mSoundBarCount = 4*mSoundBarFrequency/5;

		// Initialize progress indicator.
		mProgressCount = 0;
		mNextProgressDisplay = -1;

		// Get threads started.
		mProcessing = true;
		mMarkerOffset = getMarkerOffset();
		setNextMarkerFrame(-1);
		for (int i = 0; i < mProcessingThreads.length; i++)
			mProcessingThreads[i].start();

		while (mProcessing)
		{
			if (mStereoProcess)
				mProgressCount = Math.max(mProcessCountLeft, mProcessCountRight);
			else
				mProgressCount = mProcessCountLeft;

			moveSamples(mProgressCount-mReadCount);

			// Allow threads to process samples.
			mBarrier1.threadWaiting(false);
			mBarrier2.threadWaiting(false);
			if (mController.getPause())
			{
				stopAtPause(mFrameCount-mMarkerOffset);
			}

			// If the next marker has been passed, stop there when at end of
			// file or when stopping at markers is enabled.
			if (mProcessing && mFrameCount > mNextMarkerFrame)
			{
				if (mNextMarkerPosition == mIOStream.getMarkerPosition())
				{
					if (mNextMarkerFrame-mMarkerOffset >= mNumberOfFrames-1)
					{
						// Reached the end of file.
						mController.setEndOfFile();
						stopAtMarker(mNextMarkerFrame-mMarkerOffset);
					}
					else if (mController.getStopAtMarkers())
					{
						// Reached marker.
						stopAtMarker(mNextMarkerFrame-mMarkerOffset);
					}
				}
				setNextMarkerFrame(mNextMarkerPosition);
			}

			if (mProgressCount >= mNextProgressDisplay)
			{
				// Update displays.
				mNextProgressDisplay += PROGRESS_FREQUENCY;
				yield();
				setNextMarkerFrame(frame2Position(mFrameCount));
				mSoundSetting = mController.getSoundSetting();
				updateUI();

				if (mLineOpen && mController.getSoundSetting() != 0)
					mIsSound = true;
				else
					mIsSound = false;
			}

			if (mProcessing && mProcessCountLeft == mProcessCountTotal
					&& mProcessCountRight == mProcessCountTotal)
			{
				// All samples have been read.
				finalizeLoop();
			}
		}
		if (mLineOpen == true)
		{
			// Terminate sound.
			mLine.drain();
			mLine.stop();
			mLine.close();
		}

		dispose();
		finishProcess();
	}

	/**
	 * Invoke threads to process sample data.
	 */
	private void moveSamples(int maxJump)
	//-------------------------------------------------------------------
	{
		// Prevent main thread from jumping too far ahead...
		int increment = Math.min(maxJump, mLoopTotal-mFrameCount);
		while (increment-- > 0)
		{
			processOneSample();

			if (mSoundBufferPos == mSoundBufferSize)
			{
				// Write data to source data line when enough has accumulated.
				mLine.write(mSoundBytes, 0, mSoundBufferPos);
				mSoundBufferPos = 0;

				// Wait until the line has room for another sound buffer.
				while (mLine.available() < mSoundBufferSize)
				{
					try
					{
						sleep(mWaitTime);
					}
					catch (InterruptedException e) {}
				}
			}

			if (mSoundBarCount++ > mSoundBarFrequency)
			{
				// Refresh SoundBar periodically.
				mSoundBarBase.refresh(false, true);
				mSoundBarCount = 0;
			}
		}
	}

	/**
	 * Updates the progress count when a read completes.
	 */
	public final void noteProgress(int channel, int count)
			//-------------------------------------------------------------------
	{
		if (channel == LEFT)
			mProcessCountLeft = count;
		else if (channel == RIGHT)
			mProcessCountRight = count;
	}

	/**
	 * Finishes the processing loop, giving the optional final beep.
	 */
	private void finalizeLoop()
	//---------------------------------------------------------------
	{
		// Clean up after last read completed.
		mController.disableAbort();
		mController.setProcessState(Controller.WORKING, 0);

		// Optional final beep, once all frames have been played.
		if (mLineOpen && !mBeepGiven && mController.getFinalBeep() && mFrameCount >= mLoopTotal)
		{
			int i, count;
			mBeepGiven = true;
			mLine.drain();
			mSoundBarBase.refresh(false, true);

			// Generate a one second composite "closing bell" sound.
			i = 0;
			count = 0;
			while (count <= mFrameRate)
			{
				int yInt = (int)(4000.*Math.sin(count*15000./mFrameRate)
						+ 1000.*Math.sin(count*30000./mFrameRate));

				mSoundBytes[i++] = (byte)(yInt>>8);
				mSoundBytes[i++] = (byte)(yInt);
				mSoundBytes[i++] = (byte)(yInt>>8);
				mSoundBytes[i++] = (byte)(yInt);
				if (i == mSoundBufferSize || count == mFrameRate)
				{
					// Write the sound buffer when full or at the end.
					mLine.write(mSoundBytes, 0, i);
					i = 0;
				}
				count++;
			}
			mLine.drain();
		}

		if (mFrameCount < mLoopTotal)
		{
			// Process the loop overhead when not all frame samples have been played.
			moveSamples(PROGRESS_FREQUENCY);
			mProgressCount += PROGRESS_FREQUENCY;
		}
		else
		{
			mProcessing = false;
			mSoundBufferPos = 0;
			writeExtraSamples();
		}
	}

	/**
	 * Gets the next marker position and sets the marker frame position.
	 */
	private void setNextMarkerFrame(int fromPosition)
	//-------------------------------------------------------------------
	{
		mNextMarkerPosition = mIOStream.getNextMarkerPosition(fromPosition);
		if (mNextMarkerPosition > 0)
			mNextMarkerFrame = position2Frame(mNextMarkerPosition);
		else
			mNextMarkerFrame = mLoopTotal;
	}

	/**
	 * A utility to convert a position value (an internal value) to a frame value (a screen value).
	 */
	private int position2Frame(int position)
	//--------------------------------------------
	{
		int frame = position;
		if (mDecimated)
			frame /= 2;
		if (mIOStream.getResample())
			frame /= 2;
		frame += mMarkerOffset;
		return frame;
	}

	/**
	 * A utility to convert a frame value (a screen value) to a position value (an internal value).
	 */
	private int frame2Position(int frame)
	//--------------------------------------------
	{
		int position = frame-mMarkerOffset;
		if (mDecimated)
			position *= 2;
		if (mIOStream.getResample())
			position *= 2;
		return position;
	}

	/**
	 * Drains the line when block processing.
	 */
	public final void drainLine()
	//----------------------------------------------------------------
	{
		if (mLineOpen)
			mLine.drain();
	}

	/**
	 * Gets the sound buffer size.
	 */
	public final int getSoundBufferSize()
	//----------------------------------------------------------------
	{
		return mSoundBufferSize;
	}

	/**
	 * Returns 0 if sound is not open; returns number of 4-byte samples
	 * left to be played by sound line otherwise.
	 */
	public final int soundSamplesRemaining()
	//----------------------------------------------------------------
	{
		if (mLineOpen)
			return ((mLineBufferSize-mLine.available())/4);
		else
			return 0;
	}

	/**
	 * Returns 0 if sound is not open; returns number of samples
	 * that have been played by sound line (not nec. heard yet).
	 */
	public final int getSoundLinePosition()
	//----------------------------------------------------------------
	{
		if (mLineOpen)
		{
			if (mUpsampledSound == true)
				return (mLine.getFramePosition()/2);
			else return mLine.getFramePosition();
		}
		else
			return 0;
	}

	/**
	 * Opens the audio output line.
	 */
	protected final void initSoundOutput()
	//-------------------------------------------
	{
		mLineOpen = false;
		mSoundBufferSize = -1;
		mLineBufferSize = -1;
		mUpsampledSound = false;

		// Get a source data line at the file sample rate.
		AudioFormat format =
			new AudioFormat(mIOStream.getSampleRate(), 16, 2, true, true);
		DataLine.Info info =
			new DataLine.Info(SourceDataLine.class, format);
		try
		{
			mLine = (SourceDataLine) mController.getMixer().getLine(info);
			mLine.open(format, 0x00020000); // 128KB initial buffer.
			mUpsampledSound = mDecimated;

			// Debugging information...
			if (mController.getLogging())
			{
				String frameRateString =
					Integer.toString((1000+mIOStream.getSampleRate()%1000));
				mController.getLog().println("File sample rate and sound monitoring: "
						+ mIOStream.getSampleRate()/1000 + "." + frameRateString.substring(1, 4) + "kHz:");
			}
		}
		catch (Exception ex)
		{
			// Debugging information...
			if (mController.getLogging())
			{
				String frameRateString =
					Integer.toString((1000+mIOStream.getSampleRate()%1000));
				mController.getLog().println("Could not open output line at sample rate: "
						+ mIOStream.getSampleRate()/1000 + "." + frameRateString.substring(1, 4) + "kHz:");
				mController.getLog().println("  " + ex);
			}

			if (mLine != null && mLine.isOpen())
				mLine.close();
			mLine = null;
		}

		if (mLine == null && mDecimated)
		{
			// Try to get a source data line at the decimated frame rate.
			format =
				new AudioFormat(mFrameRate, 16, 2, true, true);
			info =
				new DataLine.Info(SourceDataLine.class, format);
			try
			{
				mLine = (SourceDataLine) mController.getMixer().getLine(info);
				mLine.open(format, 0x00020000); // 128KB initial buffer.

				// Debugging information...
				if (mController.getLogging())
				{
					String frameRateString =
						Integer.toString((1000+mFrameRate%1000));
					mController.getLog().println("Sound monitoring will be decimated to "
							+ (mFrameRate/1000) + "." + frameRateString.substring(1, 4) + "kHz:");
				}
			}
			catch (Exception ex)
			{
				if (mLine != null && mLine.isOpen())
					mLine.close();
				mLine = null;
			}
		}

		if (mLine != null)
		{
			try
			{
				mLine.open(format, 0x00020000); // 128KB initial buffer.
				if (mLine.isControlSupported(FloatControl.Type.MASTER_GAIN))
				{
					FloatControl gainControl =
						(FloatControl)mLine.getControl(FloatControl.Type.MASTER_GAIN);
					// Gain in decibels is (value-20)/2.
					gainControl.setValue(0.5f*(mController.getMasterGain()-20));
				}
				mLineBufferSize = mLine.getBufferSize();
				mSoundBufferSize = 4*(mLineBufferSize/16);
				mSoundBytes = new byte[mSoundBufferSize];
				mWaitTime = 100*mSoundBufferSize/mFrameRate;
				mLine.start();
				mLineOpen = true;
			}
			catch (Exception exc) { mLine.close(); }
		}
		if (!mLineOpen && !mController.mBatchMode)
			new Alert(mController, Strings.getString(150), false);
		mController.setAudioState(mLineOpen);
		mSoundBufferPos = 0;
	}

	/**
	 * Sets the audio output mixer.
	 */
	public final void setMixer()
	//-------------------------------------------
	{
		if (mLineOpen)
			mLine.close();
		initSoundOutput();
	}

	/**
	 * Sets the master gain.
	 */
	public final void setMasterGain(int masterGain)
	//-------------------------------------------
	{
		if (mLine.isControlSupported(FloatControl.Type.MASTER_GAIN))
		{
			FloatControl gainControl =
				(FloatControl)mLine.getControl(FloatControl.Type.MASTER_GAIN);
			// Gain in decibels is (value-20)/2.
			gainControl.setValue(0.5f*(masterGain-20));
		}
	}

	/**
	 * Loads the sound buffer one sample at a time, adding an upsampled
	 * sample when the sound output runs at twice the decimated rate.
	 * 
	 * With parameter soundBufPos = -1 the field mSoundBufferPos is used
	 * and updated to track the sound byte array location.
	 * Method sendSoundBytesToLine() should be called after the sound buffer has been
	 * filled with data.
	 */
	public final int loadAudioBuffer(int soundBufPos, int bleft, int bright, int ubleft, int ubright)
	//----------------------------------------------------------------------------------
	{
		int lvalue, rvalue, ulvalue = 0, urvalue = 0;
		int pos;
		if (soundBufPos < 0) pos = mSoundBufferPos;
		else pos = soundBufPos;

		// Load the leftValue sound buffer.
		lvalue = Math.max(Math.min(bleft>>1, 8388607), -8388608);
		// For mono processing the right channel repeats the left channel.
		if (mStereoProcess)
			rvalue = Math.max(Math.min(bright>>1, 8388607), -8388608);
		else
			rvalue = lvalue;
		// Audio data is 16-bit signed two's complement.
		mSoundBytes[pos++] =  (byte)(lvalue>>16);
		mSoundBytes[pos++] = (byte)(lvalue>>8);
		mSoundBytes[pos++] =  (byte)(rvalue>>16);
		mSoundBytes[pos++] = (byte)(rvalue>>8);

		// When mUpsampledSound, load upsampled data into sound buffer.
		if (mUpsampledSound)
		{
			ulvalue = Math.max(Math.min(ubleft>>1, 8388607), -8388608);
			// For mono processing the right channel repeats the left channel.
			if (mStereoProcess)
				urvalue = Math.max(Math.min(ubright>>1, 8388607), -8388608);
			else
				urvalue = ulvalue;
			// Audio byte order is most significant byte first.
			mSoundBytes[pos++] =  (byte)(ulvalue>>16);
			mSoundBytes[pos++] = (byte)(ulvalue>>8);
			mSoundBytes[pos++] =  (byte)(urvalue>>16);
			mSoundBytes[pos++] = (byte)(urvalue>>8);
		}
		if (soundBufPos < 0) mSoundBufferPos = pos;
		return (pos);
	}

	/**
	 * Invokes playback of samples when playing.
	 */
	protected void playSamples(int leftStart, int leftEnd) 
	//-----------------------------------------------------------------------------
	{
		if (!mProcessing)
		{
			return;
		}

		int soundBufPos = 0;
		// The monitor bytes gathered before the pause are kept for the next buffer written.
		byte monitorBytes[] = java.util.Arrays.copyOf(mSoundBytes, mSoundBufferPos);
		mSoundSetting = mController.getSoundSetting();
		for (int leftIndex = leftStart; leftIndex < leftEnd; leftIndex++)
		{
			soundBufPos = playOneSample(leftIndex, soundBufPos);
		}
		mLine.write(mSoundBytes, 0, soundBufPos);
		System.arraycopy(monitorBytes, 0, mSoundBytes, 0, monitorBytes.length);
	}

	/**
	 * Sends a buffer containing a length worth of audio data to the sound line for output.
	 */
	public final void sendSoundBytesToLine(int length)
	//-----------------------------------------------------------------------------
	{
		mLine.write(mSoundBytes, 0, length);
	}
}
