/*
 * STAND-IN FOR A SOUND DEVICE. Not part of the product: the one mixer of StandInMixerProvider.
 * It hands out StandInLine output lines for 16-bit signed big-endian stereo at any rate, and
 * nothing else.
 */
package standin.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public final class StandInMixer implements Mixer
{
	static final Mixer.Info INFO = new Mixer.Info("Stand-in sound device", "stand-in",
			"Output to the WAVE file named by -D" + StandInLine.RECORD_PROPERTY, "1") {};

	/**
	 * Any rate: AudioSystem.NOT_SPECIFIED in the rate matches every rate.
	 */
	static final AudioFormat FORMAT = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
			AudioSystem.NOT_SPECIFIED, 16, 2, 4, AudioSystem.NOT_SPECIFIED, true);

	private static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class, FORMAT);

	private static StandInMixer sInstance;

	static synchronized StandInMixer getInstance()
	{
		if (sInstance == null)
			sInstance = new StandInMixer();
		return sInstance;
	}

	private StandInMixer() {}

	public Mixer.Info getMixerInfo() { return INFO; }

	public Line.Info[] getSourceLineInfo() { return new Line.Info[] { LINE_INFO }; }

	public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }

	public Line.Info[] getSourceLineInfo(Line.Info info)
	{
		return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
	}

	public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }

	public boolean isLineSupported(Line.Info info)
	{
		if (!info.getLineClass().isAssignableFrom(SourceDataLine.class))
			return false;
		if (info instanceof DataLine.Info)
		{
			// Every format asked for must be one this device plays.
			for (AudioFormat format : ((DataLine.Info) info).getFormats())
				if (!format.matches(FORMAT))
					return false;
		}
		return true;
	}

	public Line getLine(Line.Info info) throws LineUnavailableException
	{
		if (!isLineSupported(info))
			throw new IllegalArgumentException("The stand-in sound device does not support " + info);
		return new StandInLine(LINE_INFO);
	}

	public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }

	/**
	 * Lines handed out by getLine are not tracked, so this always gives none, whereas Mixer
	 * returns the source lines currently open on the mixer.
	 */
	public Line[] getSourceLines() { return new Line[0]; }

	public Line[] getTargetLines() { return new Line[0]; }

	public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException(); }

	public void unsynchronize(Line[] lines) { throw new IllegalArgumentException(); }

	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

	// The mixer itself needs no opening.
	public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }

	public void open() {}

	public void close() {}

	/**
	 * Reports open even before open() and after close(), unlike a Java Sound line, which is closed
	 * until opened.
	 */
	public boolean isOpen() { return true; }

	public Control[] getControls() { return new Control[0]; }

	public boolean isControlSupported(Control.Type control) { return false; }

	public Control getControl(Control.Type control) { throw new IllegalArgumentException("no control " + control); }

	/**
	 * The listener is dropped, so it never gets the OPEN or CLOSE events a Java Sound line sends.
	 */
	public void addLineListener(LineListener listener) {}

	public void removeLineListener(LineListener listener) {}
}
