package seldevia;

import static org.junit.Assert.*;
import static seldevia.TestSupport.*;

import java.awt.Choice;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Test;

import selmeria.Controller;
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
		assertTrue(heard[0].length >= in[0].length);
		assertScaled("played", out, 0, heard, 0, in[0].length, gain(app));
		assertTrue(Math.abs(heard[0][10001] - in[0][10001]) > 5000); // the click is not heard
	}

	@Test
	public void mixerSettingsChangeTheGainHeard() throws Exception {
		CRController app = startWithRecord("gain");
		clickRadio(app, "mSoundOutRdbtn");
		final MenuItem item = (MenuItem) get(get(app, "mMenus"), "mMixerSettingsItem");
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
			}
		});
		SoundDialog dialog = waitFor(SoundDialog.class);
		Choice mixers = (Choice) get(dialog, "mMixerMenu");
		assertEquals(1, mixers.getItemCount()); // the stand-in device
		((Choice) get(dialog, "mGainMenu")).select("8");
		click(button(dialog, Strings.getString(123)));
		waitUntil("the dialog to close", 5000, new Condition() {
			public boolean holds() {
				return find(SoundDialog.class) == null;
			}
		});
		assertEquals(8, app.getMasterGain());
		int[][] in = signal(44100, 22050, 2, new int[0]);
		drop(app, writeWav(new File(DATA, "gain.wav"), 44100, 16, in));
		process(app);
		assertScaled("played 6 dB lower", readWav(new File(DATA, "gain-cr.wav")), 0, played(), 0, in[0].length, 0.5012);
	}
}
