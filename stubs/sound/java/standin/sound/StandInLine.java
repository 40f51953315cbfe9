/*
 * STAND-IN FOR A SOUND DEVICE. Not part of the product: the output line of StandInMixer.
 * It takes 16-bit signed big-endian stereo at any rate into a buffer and a daemon thread plays
 * it at the line's real rate, so available, drain and getFramePosition behave like a device.
 * What it plays, with the MASTER_GAIN applied, goes to the WAVE file (16-bit PCM stereo at the
 * rate of the first line) named by the system property standin.sound.record, read when a line
 * opens: a line opened with another name starts a new file, lines opened with the same name
 * append to it. Silence while the buffer runs dry is not recorded.
 */
package standin.sound;

import java.io.IOException;
import java.io.RandomAccessFile;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;

public final class StandInLine implements SourceDataLine, Runnable
{
	public static final String RECORD_PROPERTY = "standin.sound.record";

	private static final int FRAME_SIZE = 4;
	private static final int TICK_MS = 5;

	// the record file, shared by all lines
	private static String sRecordName;
	private static RandomAccessFile sRecord;
	private static int sRecordBytes;

	private final DataLine.Info mInfo;
	private final FloatControl mGain = new FloatControl(FloatControl.Type.MASTER_GAIN,
			-80f, 6.0206f, 0.01f, -1, 0f, "dB") {};
	private AudioFormat mFormat;
	private byte[] mBuffer;
	private int mHead, mCount;
	private long mFramePosition;
	private boolean mOpen, mRunning;
	private double mPending; // frames due but not yet played
	private long mLastTick;
	private Thread mPlayer;

	StandInLine(DataLine.Info info)
	{
		mInfo = info;
	}

	// ---- opening and closing

	public void open(AudioFormat format, int bufferSize)
	{
		synchronized (this)
		{
			if (mOpen)
			{
				// Like a device: opening again with the same format is allowed and changes nothing.
				if (!format.matches(mFormat))
					throw new IllegalStateException("Line is already open with format " + mFormat);
				return;
			}
			if (!format.matches(StandInMixer.FORMAT) || format.getSampleRate() <= 0)
				throw new IllegalArgumentException("The stand-in sound device does not play " + format);
			mFormat = format;
			if (bufferSize <= 0)
				bufferSize = (int) format.getSampleRate() * FRAME_SIZE / 2;
			mBuffer = new byte[Math.max(FRAME_SIZE, bufferSize - bufferSize % FRAME_SIZE)];
			mHead = 0;
			mCount = 0;
			mFramePosition = 0;
			mRunning = false;
			mOpen = true;
		}
		openRecord(format);
		mPlayer = new Thread(this, "stand-in sound device");
		mPlayer.setDaemon(true);
		mPlayer.start();
	}

	public void open(AudioFormat format) { open(format, 0); }

	public void open() { open(new AudioFormat(44100f, 16, 2, true, true), 0); }

	public synchronized void close()
	{
		mOpen = false;
		mRunning = false;
		mCount = 0;
		notifyAll();
	}

	public synchronized boolean isOpen() { return mOpen; }

	// ---- playing

	public synchronized void start()
	{
		if (mOpen && !mRunning)
		{
			mRunning = true;
			mPending = 0;
			mLastTick = System.nanoTime();
		}
	}

	public synchronized void stop() { mRunning = false; notifyAll(); }

	public synchronized boolean isRunning() { return mRunning; }

	public synchronized boolean isActive() { return mRunning && mCount > 0; }

	/**
	 * Blocks until all bytes are in the buffer; returns less only when the line is closed,
	 * flushed, or stopped with a full buffer.
	 */
	public int write(byte[] b, int off, int len)
	{
		if (len % FRAME_SIZE != 0)
			throw new IllegalArgumentException("not a whole number of frames: " + len);
		int written = 0;
		synchronized (this)
		{
			while (written < len && mOpen)
			{
				int n = Math.min(len - written, mBuffer.length - mCount);
				int tail = (mHead + mCount) % mBuffer.length;
				for (int i = 0; i < n; i++)
					mBuffer[(tail + i) % mBuffer.length] = b[off + written + i];
				mCount += n;
				written += n;
				if (written < len)
				{
					if (!mRunning)
						break;
					try { wait(); } catch (InterruptedException e) { break; }
				}
			}
		}
		return written;
	}

	public void drain()
	{
		synchronized (this)
		{
			while (mOpen && mRunning && mCount > 0)
			{
				try { wait(); } catch (InterruptedException e) { break; }
			}
		}
	}

	public synchronized void flush() { mCount = 0; notifyAll(); }

	public synchronized int available() { return mOpen ? mBuffer.length - mCount : 0; }

	public synchronized int getBufferSize() { return mBuffer == null ? 0 : mBuffer.length; }

	public synchronized AudioFormat getFormat() { return mFormat == null ? StandInMixer.FORMAT : mFormat; }

	public synchronized int getFramePosition() { return (int) mFramePosition; }

	public synchronized long getLongFramePosition() { return mFramePosition; }

	public synchronized long getMicrosecondPosition()
	{
		return mFormat == null ? 0 : (long) (mFramePosition * 1000000.0 / mFormat.getSampleRate());
	}

	public float getLevel() { return -1f; }

	/**
	 * The device: every tick plays the frames that the elapsed time at the line's rate allows.
	 */
	public void run()
	{
		while (true)
		{
			try { Thread.sleep(TICK_MS); } catch (InterruptedException e) {}
			byte[] played;
			synchronized (this)
			{
				if (!mOpen)
					return;
				long now = System.nanoTime();
				if (!mRunning || mCount == 0)
				{
					mPending = 0; // a dry or stopped device plays nothing
					mLastTick = now;
					continue;
				}
				mPending += (now - mLastTick) * 1e-9 * mFormat.getSampleRate();
				mLastTick = now;
				int frames = (int) Math.min(mPending, mCount / FRAME_SIZE);
				mPending -= frames;
				played = new byte[frames * FRAME_SIZE];
				for (int i = 0; i < played.length; i++)
					played[i] = mBuffer[(mHead + i) % mBuffer.length];
				mHead = (mHead + played.length) % mBuffer.length;
				mCount -= played.length;
				mFramePosition += frames;
				// recorded before waiters wake, so a returned drain finds it in the file
				record(played, mGain.getValue());
				notifyAll();
			}
		}
	}

	// ---- the record file

	private static synchronized void openRecord(AudioFormat format)
	{
		String name = System.getProperty(RECORD_PROPERTY);
		if (name == null || name.equals(sRecordName))
			return;
		try
		{
			if (sRecord != null)
				sRecord.close();
			sRecordName = name;
			sRecord = new RandomAccessFile(name, "rw");
			sRecord.setLength(0);
			sRecordBytes = 0;
			int rate = (int) format.getSampleRate();
			byte[] header = new byte[44];
			putText(header, 0, "RIFF");
			putText(header, 8, "WAVEfmt ");
			putInt(header, 16, 16, 4);
			putInt(header, 20, 1, 2); // PCM
			putInt(header, 22, 2, 2); // channels
			putInt(header, 24, rate, 4);
			putInt(header, 28, rate * FRAME_SIZE, 4);
			putInt(header, 32, FRAME_SIZE, 2);
			putInt(header, 34, 16, 2);
			putText(header, 36, "data");
			sRecord.write(header);
			writeSizes();
		}
		catch (IOException e)
		{
			System.err.println("stand-in sound device: cannot record to " + name + ": " + e);
			sRecord = null;
		}
	}

	private static synchronized void record(byte[] played, float gainDb)
	{
		if (sRecord == null || played.length == 0)
			return;
		double gain = Math.pow(10.0, gainDb / 20.0);
		byte[] out = new byte[played.length];
		for (int i = 0; i < played.length; i += 2)
		{
			// big-endian in, gain applied, little-endian out
			long v = Math.round(((played[i] << 8) | (played[i + 1] & 0xff)) * gain);
			v = Math.max(-32768, Math.min(32767, v));
			out[i] = (byte) v;
			out[i + 1] = (byte) (v >> 8);
		}
		try
		{
			sRecord.seek(44 + (long) sRecordBytes);
			sRecord.write(out);
			sRecordBytes += out.length;
			writeSizes();
		}
		catch (IOException e)
		{
			System.err.println("stand-in sound device: cannot record: " + e);
		}
	}

	private static void writeSizes() throws IOException
	{
		byte[] size = new byte[4];
		putInt(size, 0, 36 + sRecordBytes, 4);
		sRecord.seek(4);
		sRecord.write(size);
		putInt(size, 0, sRecordBytes, 4);
		sRecord.seek(40);
		sRecord.write(size);
	}

	private static void putText(byte[] b, int at, String s)
	{
		for (int i = 0; i < s.length(); i++)
			b[at + i] = (byte) s.charAt(i);
	}

	private static void putInt(byte[] b, int at, int value, int bytes)
	{
		for (int i = 0; i < bytes; i++)
			b[at + i] = (byte) (value >> (8 * i));
	}

	// ---- controls and the rest of Line

	public Line.Info getLineInfo() { return mInfo; }

	public Control[] getControls() { return new Control[] { mGain }; }

	public boolean isControlSupported(Control.Type control) { return control == FloatControl.Type.MASTER_GAIN; }

	public Control getControl(Control.Type control)
	{
		if (control != FloatControl.Type.MASTER_GAIN)
			throw new IllegalArgumentException("Unsupported control type: " + control);
		return mGain;
	}

	public void addLineListener(LineListener listener) {}

	public void removeLineListener(LineListener listener) {}
}
