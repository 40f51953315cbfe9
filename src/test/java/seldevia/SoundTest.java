package seldevia;

import static org.junit.Assert.*;
import static seldevia.TestSupport.*;

import java.awt.Button;
import java.awt.Choice;
import java.io.File;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Test;

import selmeria.Controller;
import selmeria.SoundBarBase;
import selmeria.SoundDialog;
import selmeria.Strings;

/**
 * Playback and the mixer settings, heard through the stand-in sound device (stubs/sound), which
 * records what it plays to the file named by the system property standin.sound.record.
 */
public class SoundTest {

	private File mRecord;

	@After
	public void tearDown() throws Exception {
		closeAll();
	}

	/** Starts the program with a fresh record file for the sound line it opens. */
	private CRController startWithRecord(String name) throws Exception {
		mRecord = new File(DATA, name + "-played.wav");
		System.setProperty("standin.sound.record", mRecord.getPath());
		return start();
	}

	/** What the device has played so far, once it has stopped playing. */
	private int[][] played() throws Exception {
		long length;
		do {
			length = mRecord.length();
			Thread.sleep(300);
		} while (mRecord.length() != length);
		return readWav(mRecord);
	}

	private static void clickRadio(Controller app, String name) throws Exception {
		click((AbstractButton) get(app, name));
		idle();
	}

	/** The gain of the line: the master gain setting m gives (m - 20) / 2 dB. */
	private static double gain(Controller app) {
		return Math.pow(10, (app.getMasterGain() - 20) / 40.0);
	}

	private static void assertScaled(String what, int[][] expected, int from, int[][] heard, int at, int frames, double gain) {
		for (int c = 0; c < 2; c++)
			for (int i = 0; i < frames; i++)
				if (Math.abs(Math.round(expected[c][from + i] * gain) - heard[c][at + i]) > 1)
					fail(what + ": channel " + c + " frame " + (from + i) + " expected " + Math.round(expected[c][from + i] * gain)
							+ " heard " + heard[c][at + i]);
	}

	@Test
	public void soundOutDuringProcessingPlaysTheRepairedAudio() throws Exception {
		CRController app = startWithRecord("out");
		clickRadio(app, "mSoundOutRdbtn");
		int[][] in = signal(44100, 44100, 2, new int[] {10000, 30000});
		drop(app, writeWav(new File(DATA, "out.wav"), 44100, 16, in));
		process(app);
		int[][] out = readWav(new File(DATA, "out-cr.wav"));
		int[][] heard = played();
		// the engine plays whole sound buffers: the last part short of one is not heard
		assertTrue(heard[0].length > 30000);
		assertScaled("played", out, 0, heard, 0, heard[0].length, gain(app));
		assertTrue(Math.abs(heard[0][10001] - in[0][10001]) > 5000); // the click is not heard
	}

	/** Plays the range with the sound source of this radio button; returns what was heard. */
	private int[][] play(final Controller app, String radio) throws Exception {
		clickRadio(app, radio);
		int from = played()[0].length;
		click((Button) get(app, "mPlayButton"));
		idle();
		waitStatus(app, Controller.WAITING_RESPONSE);
		int[][] heard = played();
		int[][] part = new int[2][heard[0].length - from];
		for (int c = 0; c < 2; c++)
			System.arraycopy(heard[c], from, part[c], 0, part[c].length);
		return part;
	}

	@Test
	public void playWhilePausedPlaysTheSourceChosenAndLoopsUntilStop() throws Exception {
		final CRController app = startWithRecord("play");
		clickRadio(app, "mSoundOutRdbtn");
		int[] clicks = new int[250]; // some in any shown part
		for (int i = 0; i < clicks.length; i++)
			clicks[i] = 1000 + 500 * i;
		int[][] in = signal(44100, 132300, 2, clicks);
		drop(app, writeWav(new File(DATA, "play.wav"), 44100, 16, in));
		click((Button) get(app, "mActionButton"));
		waitUntil("sound", 10000, new Condition() {
			public boolean holds() {
				return mRecord.length() > 44 + 4 * 30000;
			}
		});
		click((Button) get(app, "mActionButton")); // pause
		waitStatus(app, Controller.WAITING_RESPONSE);
		assertTrue(((Button) get(app, "mPlayButton")).isEnabled());
		final SoundBarBase bar = (SoundBarBase) get(app, "mSoundBar");
		// the status turns before the sound bar takes the shown part as its play range
		waitUntil("the play range", 5000, () -> bar.getPlayEnd() > bar.getPlayStart());
		final int start = bar.getPlayStart(), length = bar.getPlayEnd() - start;
		double gain = gain(app);
		int monitored = played()[0].length;

		int[][] original = play(app, "mSoundInRdbtn");
		int[][] difference = play(app, "mSoundDiffRdbtn");
		assertEquals(length, original[0].length);
		assertEquals(length, difference[0].length);

		// Loop plays the range again and again until Stop
		click((AbstractButton) get(app, "mLoopCkbx"));
		clickRadio(app, "mSoundInRdbtn");
		final int from = played()[0].length;
		final java.util.Set<Object> marks = new java.util.HashSet<Object>();
		click((Button) get(app, "mPlayButton"));
		waitUntil("two rounds", 30000, new Condition() {
			public boolean holds() throws Exception {
				int mark = (Integer) get(bar, "mPlayPosition");
				assertTrue(mark >= start && mark < start + length);
				marks.add(mark);
				return mRecord.length() > 44 + 4 * (from + 2L * length + 30000);
			}
		});
		assertTrue(marks.size() > 5); // the play mark moves
		assertEquals(Controller.PLAY, status(app));
		click((Button) get(app, "mPlayButton")); // Stop
		waitStatus(app, Controller.WAITING_RESPONSE);
		int[][] looped = played();
		assertTrue(looped[0].length - from > 2 * length);
		for (int c = 0; c < 2; c++)
			for (int i = from; i < looped[0].length; i++)
				assertEquals(Math.round(in[c][start + (i - from) % length] * gain), looped[c][i], 1);
		click((AbstractButton) get(app, "mLoopCkbx"));
		int[][] repaired = play(app, "mSoundOutRdbtn");
		assertEquals(length, repaired[0].length);

		int resumed = played()[0].length;
		process(app);
		int[][] out = readWav(new File(DATA, "play-cr.wav"));
		// the monitor goes on with the repaired frames that follow the pause, not with played ones
		int[][] heard = played();
		assertTrue(heard[0].length > resumed + 50000);
		assertScaled("Out after Continue", out, monitored, heard, resumed, heard[0].length - resumed, gain);
		int[][] noise = new int[2][in[0].length];
		for (int c = 0; c < 2; c++)
			for (int i = 0; i < noise[c].length; i++)
				noise[c][i] = in[c][i] - out[c][i];
		int repairs = 0;
		for (int i = start; i < start + length; i++)
			if (Math.abs(noise[0][i]) > 5000)
				repairs++;
		assertTrue(repairs > 0);
		assertScaled("In", in, start, original, 0, length, gain);
		assertScaled("Out", out, start, repaired, 0, length, gain);
		assertScaled("Noise", noise, start, difference, 0, length, gain);
	}

	@Test
	public void mixerSettingsChangeTheGainHeard() throws Exception {
		CRController app = startWithRecord("gain");
		clickRadio(app, "mSoundOutRdbtn");
		menu(app, "mMixerSettingsItem");
		SoundDialog dialog = waitFor(SoundDialog.class);
		((Choice) get(dialog, "mGainMenu")).select("8");
		click(button(dialog, Strings.getString(123)));
		waitUntil("the dialog to close", 5000, new Condition() {
			public boolean holds() {
				return find(SoundDialog.class) == null;
			}
		});
		idle();
		assertEquals(8, app.getMasterGain());
		int[][] in = signal(44100, 22050, 2, new int[0]);
		drop(app, writeWav(new File(DATA, "gain.wav"), 44100, 16, in));
		process(app);
		int[][] heard = played();
		assertTrue(heard[0].length > 10000);
		assertScaled("played 6 dB lower", readWav(new File(DATA, "gain-cr.wav")), 0, heard, 0, heard[0].length, 0.5012);
	}
}
