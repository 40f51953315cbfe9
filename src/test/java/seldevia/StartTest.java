/*
 * Drives the real CRController end to end through TestSupport. Each test writes a signal with
 * clicks, opens it, processes it and checks the "-cr" output. Clicks and drops are only posted to
 * the event queue, so every step waits for the controller's status (READY, WORKING,
 * WAITING_RESPONSE, NO_FILE) before the next one. tearDown disposes all windows, so the next start
 * finds no leftover dialogs.
 */
package seldevia;

import static org.junit.Assert.*;
import static seldevia.TestSupport.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.Test;

import selmeria.Alert;
import selmeria.Controller;
import selmeria.PrefsDialog;
import selmeria.Registration;
import selmeria.Strings;
import selmeria.UCheckBox;

/** Start, registration, opening files and processing them: the core jobs through the real CRController. */
public class StartTest {

	/**
	 * Frames where signal adds a click. At 44.1 kHz each click covers frames k, k+1 and k+2.
	 */
	private static final int[] CLICKS = {20000, 50000, 80000};

	@After
	public void tearDown() throws Exception {
		closeAll();
	}

	/** Asserts that the clicks are gone and a clean stretch is unchanged. */
	private static void assertRepaired(int[][] in, File out, int rate) throws Exception {
		// The output must keep the input's channel and frame counts.
		int[][] o = readWav(out);
		assertEquals(in.length, o.length);
		assertEquals(in[0].length, o[0].length);
		// The same tones without clicks: at each click frame the output must come within 2000 of
		// this.
		int[][] clean = signal(rate, in[0].length, in.length, new int[0]);
		for (int c = 0; c < in.length; c++) {
			// The span matches signal's click span: 96000 gives j up to 2*96000/44100 = 4, and
			// 192000 gives 8 + 1 = 9, so ten frames.
			for (int k : CLICKS)
				for (int j = 0; j <= 2 * rate / 44100 + (rate > 96000 ? 1 : 0); j++)
					assertTrue(out + " " + c + " " + k, Math.abs(o[c][k + j] - clean[c][k + j]) < 2000);
			// Frames 5000 to 5999 lie before the first click at 20000, so processing must leave
			// them bit-exact.
			for (int i = 5000; i < 6000; i++)
				assertEquals(out + " clean at " + i, in[c][i], o[c][i]);
		}
	}

	@Test
	public void startShowsWindowPresetsAndTrialDays() throws Exception {
		CRController app = start();
		assertTrue(app.isShowing());
		Choice settings = (Choice) get(app, "mSettingsMenu");
		for (int i = 0; i < 5; i++)
			assertEquals(CRStrings.getString(30 + i), settings.getItem(i));
		// The title stays the same after the failed registration.
		assertEquals(CRController.TITLE + "22" + Strings.getString(79), app.getTitle());
	}

	@Test
	public void registrationRefusesEmptyNameAndAnyCode() throws Exception {
		CRController app = start();
		// Registering with empty fields gives the alert starting with string 71. Any code is then
		// refused with 74, the application name and 75, and the dialog stays open.
		menu(app, "mRegistrationItem");
		Registration r = waitFor(Registration.class);
		click((Button) get(r, "mRegisterButton"));
		Alert a = waitFor(Alert.class);
		assertTrue(alertText(a).startsWith(Strings.getString(71)));
		click((Button) get(a, "mRightButton"));
		// The first alert must be gone before the next waitFor, which would otherwise return it
		// again.
		waitUntil("alert closed", 5000, () -> find(Alert.class) == null);
		((TextArea) get(r, "mNameField")).setText("A User");
		((TextArea) get(r, "mRegField")).setText("ABCD-1234-EFGH-5678");
		click((Button) get(r, "mRegisterButton"));
		a = waitFor(Alert.class);
		assertEquals(Strings.getString(74) + app.getApplicationName() + Strings.getString(75), alertText(a));
		click((Button) get(a, "mRightButton"));
		waitUntil("alert closed", 5000, () -> find(Alert.class) == null);
		assertTrue(r.isShowing());
		click((Button) get(r, "mContinueButton"));
		waitUntil("registration closed", 5000, () -> !r.isShowing());
		assertEquals(CRController.TITLE + "22" + Strings.getString(79), app.getTitle());
	}

	@Test
	public void opensThroughTheFileDialogAndProcesses() throws Exception {
		CRController app = start();
		int[][] in = signal(44100, 100000, 2, CLICKS);
		File f = writeWav(new File(DATA, "dialog.wav"), 44100, 16, in);
		click((Button) get(app, "mActionButton"));
		// Two file dialogs come in order: the input, then the output.
		chooseFile(f);
		chooseFile(new File(DATA, "dialog-cr.wav")); // the output, as suggested
		waitStatus(app, Controller.READY);
		assertTrue(app.getTitle(), app.getTitle().contains("dialog"));
		process(app);
		assertRepaired(in, new File(DATA, "dialog-cr.wav"), 44100);
	}

	@Test
	public void openAndProcessEveryFormat() throws Exception {
		CRController app = start();
		int[][] in = signal(44100, 100000, 2, CLICKS);
		int[][] mono = {in[0]};
		File[] files = {writeWav(new File(DATA, "s24.wav"), 44100, 24, in), writeWav(new File(DATA, "s32.wav"), 44100, 32, in),
			writeFloatWav(new File(DATA, "float.wav"), 44100, in), writeWav(new File(DATA, "mono.wav"), 44100, 16, mono),
			writeAiff(new File(DATA, "a.aif"), 44100, in, null), writeAiff(new File(DATA, "sowt.aifc"), 44100, in, "sowt"),
			writeAiff(new File(DATA, "fl32.aifc"), 44100, in, "fl32"), writeExtensibleWav(new File(DATA, "ext.wav"), 44100, in)};
		for (File f : files) {
			// files[3] is the mono file. It is opened directly rather than through drop, because
			// drop's waitStatus would answer the notice with its right button before the box could
			// be ticked.
			if (f == files[3]) {
				// the mono notice, its box ticked and answered with Escape, is not shown again
				EventQueue.invokeLater(() -> app.processFileDropped(new File[] {f}));
				Alert a = waitFor(Alert.class);
				JCheckBox box = (JCheckBox) get(a, "mDontShowCkbx");
				// Swing state is changed on the event thread.
				onEdt(() -> {
					box.setSelected(true);
					return null;
				});
				key(box, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED, 0);
				waitUntil("the notice closed", 5000, () -> !a.isShowing());
				waitStatus(app, Controller.READY);
				assertFalse(app.getShowMonoAlert());
			} else
				drop(app, f);
			process(app);
			// The name is built by replace, which changes every dot: "a.aif" becomes "a-cr.aif".
			File out = new File(DATA, f.getName().replace(".", "-cr."));
			// readWav reads only WAVE, so the AIFF outputs are checked only by length.
			if (f.getName().endsWith(".wav"))
				assertRepaired(f == files[3] ? mono : in, out, 44100);
			else
				assertEquals(f.getName(), f.length(), out.length());
		}
	}

	@Test
	public void highRatesAndModesRemoveClicks() throws Exception {
		CRController app = start();
		for (int rate : new int[] {96000, 192000}) {
			int[][] in = signal(rate, 100000, 2, CLICKS);
			drop(app, writeWav(new File(DATA, "r" + rate + ".wav"), rate, 16, in));
			process(app);
			assertRepaired(in, new File(DATA, "r" + rate + "-cr.wav"), rate);
		}
		int[][] in = signal(44100, 100000, 2, CLICKS);
		((UCheckBox) get(app, "mModeCkbx")).setSelected(true); // merged stereo
		drop(app, writeWav(new File(DATA, "merged.wav"), 44100, 16, in));
		process(app);
		int[][] o = readWav(new File(DATA, "merged-cr.wav"));
		int[][] clean = signal(44100, 100000, 2, new int[0]);
		for (int k : CLICKS)
			for (int c = 0; c < 2; c++)
				assertTrue(Math.abs(o[c][k + 1] - (clean[0][k + 1] + clean[1][k + 1]) / 2) < 2000); // both channels hold the mix
	}

	@Test
	public void pauseResumeAbortAndRestart() throws Exception {
		CRController app = start();
		// in French, where the centre button's label is the widest of the abort alert
		menu(app, "mPreferencesItem");
		PrefsDialog p = waitFor(PrefsDialog.class);
		((Choice) get(p, "mLanguageMenu")).select(1);
		click((Button) get(p, "mOKButton"));
		waitUntil("preferences closed", 5000, () -> !p.isShowing());
		// 3,000,000 frames, about 68 s at 44.1 kHz, so processing is still running through the
		// pauses and aborts below.
		File f = writeWav(new File(DATA, "long.wav"), 44100, 16, signal(44100, 3000000, 2, CLICKS));
		drop(app, f);
		Button action = (Button) get(app, "mActionButton");
		click(action);
		waitStatus(app, Controller.WORKING);
		click(action);
		waitStatus(app, Controller.WAITING_RESPONSE);
		click(action);
		waitStatus(app, Controller.WORKING);
		// Space on the display pauses, as the action button does.
		key((Component) get(app, "mDisplay"), KeyEvent.VK_SPACE, ' ', 0);
		waitStatus(app, Controller.WAITING_RESPONSE);
		click(action);
		waitStatus(app, Controller.WORKING);
		click((Button) get(app, "mAbortButton"));
		Alert a = waitFor(Alert.class);
		Button restart = (Button) get(a, "mCentreButton");
		// The restart button must be at least 30 pixels wider than its label text.
		assertTrue(restart.getWidth() >= restart.getFontMetrics(restart.getFont()).stringWidth(restart.getLabel()) + 30);
		// Restart returns to READY with the file still open. The left button at 383 aborts to
		// NO_FILE and writes no output.
		click(restart); // restart
		waitStatus(app, Controller.READY);
		click(action);
		waitStatus(app, Controller.WORKING);
		click((Button) get(app, "mAbortButton"));
		a = waitFor(Alert.class);
		click((Button) get(a, "mLeftButton")); // abort
		waitStatus(app, Controller.NO_FILE);
		assertFalse(new File(DATA, "long-cr.wav").exists());
	}
}
