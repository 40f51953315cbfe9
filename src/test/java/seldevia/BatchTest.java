/*
 * Drives the batch window end to end. Each test writes identical click-laden WAVE files into DATA,
 * drops them on a started CRController, and works the BatchDialog and its job panels on the event
 * thread, reading private fields through TestSupport's get. Processing runs asynchronously, so
 * every step that starts work is followed by a polling wait before results are read back from
 * disk. Outputs are compared with a click-free copy made by signal with the same arguments and an
 * empty click list. tearDown closes every window so tests do not see each other's dialogs.
 */
package seldevia;

import static org.junit.Assert.*;
import static seldevia.TestSupport.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.Test;

import selmeria.Alert;
import selmeria.BatchDialog;
import selmeria.Controller;
import selmeria.IOStreamBase;
import selmeria.RButton;
import selmeria.UCheckBox;

public class BatchTest {

	/**
	 * Frames at which signal places a click in every test file; the checks look at three frames
	 * from each, k to k+2.
	 */
	private static final int[] CLICKS = {15000, 25000};

	@After
	public void tearDown() throws Exception {
		closeAll();
	}

	@Test
	public void batchWritesEachFileWithItsSettingsIntoChosenFolder() throws Exception {
		CRController app = start();
		File[] in = files("set", 3);
		File out = new File(DATA, "setout");
		out.mkdirs();
		BatchDialog dialog = drop(app, in);
		// choose the output folder as a user does: the chosen-folder button, then the folder chooser
		click((RButton) get(dialog, "mChooseFolderRdbtn"));
		click((Button) get(dialog, "mDirectoryButton"));
		// The folder chooser opens as a separate window, so the test polls the showing windows for
		// it instead of reading a field.
		final JFileChooser chooser = waitForChooser();
		final File folder = out;
		// setSelectedFile and approveSelection are Swing calls and are run through onEdt; idle
		// afterwards lets the dialog take the folder before per-file settings change.
		onEdt(new Callable<Object>() {
			public Object call() {
				chooser.setSelectedFile(folder);
				chooser.approveSelection();
				return null;
			}
		});
		idle();
		// per-file settings: no declick for the first, the second as given, Simple and Reverse for the third
		final Vector panels = panels(dialog);
		onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				((JSlider) get(panels.elementAt(0), "mSensitivityControl")).setValue(0);
				((RButton[]) get(panels.elementAt(2), "mMethodRdbtn"))[0].doClick(0);
				((UCheckBox) get(panels.elementAt(2), "mReverseCkbx")).doClick(0);
				return null;
			}
		});
		// Read before Start so the last assertions can show the main sensitivity came back after
		// the per-panel values were applied.
		int sensitivity = ((Integer) get(app, "mSensitivity")).intValue();
		click((Button) get(dialog, "mStartButton"));
		waitBatchEnd(app);
		int[][] source = readWav(in[0]);
		// The same signal with an empty click list, the reference a repaired frame must come
		// within 2000 of.
		int[][] clean = signal(44100, 40000, 2, new int[0]);
		int[][] out0 = readWav(new File(out, "set0-cr.wav"));
		int[][] out1 = readWav(new File(out, "set1-cr.wav"));
		int[][] out2 = readWav(new File(out, "set2-cr.wav"));
		boolean differ = false;
		for (int k : CLICKS)
			for (int j = 0; j < 3; j++) {
				// Panel 0 had sensitivity 0, so its output must equal the input exactly at the
				// clicks, while files 1 and 2 must be repaired.
				assertEquals(source[0][k + j], out0[0][k + j]);
				assertTrue(Math.abs(out1[0][k + j] - clean[0][k + j]) < 2000);
				assertTrue(Math.abs(out2[0][k + j] - clean[0][k + j]) < 2000);
				// differ turns true at the first frame where the second and third outputs part;
				// equal outputs at all six frames fail the next assertion.
				differ |= out1[0][k + j] != out2[0][k + j];
			}
		assertTrue("Simple/Reverse gave the same repair as Wavelet", differ);
		// With a folder chosen, nothing is written beside the input.
		assertFalse(new File(DATA, "set0-cr.wav").exists());
		// the main controls are back as they were
		assertEquals(sensitivity, ((Integer) get(app, "mSensitivity")).intValue());
		// mBatchMode is false again once the last job has finished.
		assertFalse(((Boolean) get(app, "mBatchMode")).booleanValue());
	}

	@Test
	public void settingSavedWithMonoFileGivesStereoPanelLinkedMode() throws Exception {
		// setSameFolder(true) puts each -cr.wav output next to its input in DATA, which the later
		// existence checks rely on.
		final CRController app = start();
		app.setSameFolder(true);
		// Qualified because the class's own drop hides every statically imported drop of that
		// name; this one takes a single file.
		TestSupport.drop(app, writeWav(new File(DATA, "mono.wav"), 44100, 16, signal(44100, 40000, 1, CLICKS)));
		onEdt(new Callable<Object>() {
			public Object call() {
				app.saveUserSetting("Mono");
				return null;
			}
		});
		// A setting saved while a mono file is open records MONO_IO as its mode.
		assertEquals(CRController.MONO_IO, ((UserSetting) app.getSettingByName("Mono")).getMode());
		process(app);
		final Object panel = panels(drop(app, files("mode", 2))).elementAt(0);
		final Choice menu = (Choice) get(panel, "mSettingsMenu");
		onEdt(new Callable<Object>() {
			public Object call() {
				menu.select("Mono");
				// Choice.select fires no item event, so the event the panel listens for is
				// dispatched by hand.
				menu.dispatchEvent(new ItemEvent(menu, ItemEvent.ITEM_STATE_CHANGED, "Mono", ItemEvent.SELECTED));
				return null;
			}
		});
		// Applied to a stereo file's panel, the mono setting yields STEREO with the mode check box
		// cleared.
		assertEquals(CRController.STEREO, ((Integer) get(panel, "mMode")).intValue());
		assertFalse(((UCheckBox) get(panel, "mModeCkbx")).isSelected());
	}

	@Test
	public void removedPanelIsLeftOut() throws Exception {
		CRController app = start();
		app.setSameFolder(true);
		File[] in = files("rem", 3);
		BatchDialog dialog = drop(app, in);
		Vector panels = panels(dialog);
		// a press selects one panel, a second press without shift moves the selection, Delete removes it
		press((Component) panels.elementAt(0), 0);
		press((Component) panels.elementAt(1), 0);
		key((Component) panels.elementAt(1), KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED, 0);
		idle();
		// panels is the live Vector read before the presses, so its size shows the removal; the
		// controller's job count falls with it.
		assertEquals(2, panels.size());
		assertEquals(2, app.getJobCount());
		click((Button) get(dialog, "mStartButton"));
		waitBatchEnd(app);
		// Only the deleted middle file, rem1, is left without output.
		assertTrue(new File(DATA, "rem0-cr.wav").exists());
		assertFalse(new File(DATA, "rem1-cr.wav").exists());
		assertTrue(new File(DATA, "rem2-cr.wav").exists());
	}

	@Test
	public void shiftAddsToSelectionAndRemoveTakesAll() throws Exception {
		CRController app = start();
		app.setSameFolder(true);
		BatchDialog dialog = drop(app, files("sel", 3));
		Vector panels = panels(dialog);
		Button remove = (Button) get(dialog, "mRemoveButton");
		// Remove stays disabled until some panel is selected.
		assertFalse(remove.isEnabled());
		press((Component) panels.elementAt(0), 0);
		// With SHIFT_MASK the press adds panel 2 to panel 0 instead of moving the selection, so
		// Remove takes both and only sel1 remains.
		press((Component) panels.elementAt(2), MouseEvent.SHIFT_MASK);
		assertTrue(remove.isEnabled());
		click(remove);
		idle();
		assertEquals(1, panels.size());
		assertEquals("sel1", ((selmeria.JobPanelBase) panels.elementAt(0)).getJob().getIOStream().getFileName());
		// using a panel's control ends the selection
		press((Component) panels.elementAt(0), 0);
		final UCheckBox reverse = (UCheckBox) get(panels.elementAt(0), "mReverseCkbx");
		onEdt(new Callable<Object>() {
			public Object call() {
				reverse.doClick(0);
				return null;
			}
		});
		// Remove is disabled again after the check box click, although a panel was just pressed.
		assertFalse(remove.isEnabled());
		assertFalse(new File(DATA, "sel0-cr.wav").exists());
	}

	@Test
	public void cancelLeavesNoOutputAndControlsAsBefore() throws Exception {
		final CRController app = start();
		app.setSameFolder(true);
		onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				((JSlider) get(app, "mAutoRepairControl")).setValue(40);
				return null;
			}
		});
		// File > Batch... asks for the files, in the folder of the last file opened
		File[] in = files("can", 2);
		// Makes DATA the folder the Batch file chooser opens in; the trailing separator is part of
		// the path given.
		IOStreamBase.setLastInDirectory(DATA.getAbsolutePath() + File.separator);
		menu(app, "mBatchItem");
		chooseFiles(in);
		BatchDialog dialog = waitFor(BatchDialog.class);
		assertEquals(2, panels(dialog).size());
		// While the batch window is open, the main auto-repair value reads 100 and the first
		// output already exists; Cancel must undo both.
		assertEquals(100, ((Integer) get(app, "mAutoRepair")).intValue());
		assertTrue(new File(DATA, "can0-cr.wav").exists());
		click((Button) get(dialog, "mCancelButton"));
		// The window closes asynchronously, so the test polls up to 10 s for no BatchDialog to
		// remain.
		waitUntil("the batch window to close", 10000, new Condition() {
			public boolean holds() {
				return find(BatchDialog.class) == null;
			}
		});
		idle();
		// Cancel deletes outputs already created, restores auto-repair to 40, drops every job,
		// clears the dialog reference and returns to NO_FILE with the action button enabled.
		assertFalse(new File(DATA, "can0-cr.wav").exists());
		assertFalse(new File(DATA, "can1-cr.wav").exists());
		assertEquals(40, ((Integer) get(app, "mAutoRepair")).intValue());
		assertEquals(0, app.getJobCount());
		assertNull(get(app, "mBatchDialog"));
		assertEquals(Controller.NO_FILE, status(app));
		assertTrue(((Button) get(app, "mActionButton")).isEnabled());
	}

	@Test
	public void existingOutputAsksBeforeOverwrite() throws Exception {
		final CRController app = start();
		app.setSameFolder(true);
		final File[] in = files("ow", 2);
		// A small file under the first input's output name; its length is compared afterwards to
		// show it was not rewritten.
		File existing = writeWav(new File(DATA, "ow0-cr.wav"), 8000, 16, new int[][] {{1, 2, 3}});
		long length = existing.length();
		// Posted with invokeLater so the test thread stays free to wait for the overwrite alert
		// the drop raises.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				app.processFileDropped(in);
			}
		});
		Alert alert = waitFor(Alert.class);
		assertTrue(alertText(alert), alertText(alert).contains("ow0-cr.wav"));
		assertNotNull(get(alert, "mDontShowCkbx"));
		// the right button keeps the existing file: that file is left out of the batch
		click((Button) get(alert, "mRightButton"));
		BatchDialog dialog = waitFor(BatchDialog.class);
		// Only ow1 gets a panel, and the existing file keeps its length.
		assertEquals(1, panels(dialog).size());
		assertEquals(length, existing.length());
		click((Button) get(dialog, "mCancelButton"));
	}

	// ---------------------------------------------------------------- helpers

	/** Identical stereo test signals with clicks, one file per name. */
	private static File[] files(String name, int n) throws Exception {
		File[] f = new File[n];
		// Each file is 40000 frames of 44.1 kHz 16-bit stereo with clicks at CLICKS.
		for (int i = 0; i < n; i++)
			f[i] = writeWav(new File(DATA, name + i + ".wav"), 44100, 16, signal(44100, 40000, 2, CLICKS));
		return f;
	}

	/** Drops the files on the display and waits for the batch window. */
	private static BatchDialog drop(final CRController app, final File[] files) throws Exception {
		// Posting the drop lets waitFor poll from the test thread while the event thread builds
		// the dialog.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				app.processFileDropped(files);
			}
		});
		return waitFor(BatchDialog.class);
	}

	private static Vector panels(BatchDialog dialog) throws Exception {
		return (Vector) get(dialog, "mJobPanels");
	}

	/** A mouse press on the panel, as the user selects it. */
	private static void press(final Component panel, final int modifiers) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				// A single left-button press at (5,5) inside the panel, with the caller's
				// modifiers added to BUTTON1_MASK; no release or click follows.
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						modifiers | MouseEvent.BUTTON1_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
				return null;
			}
		});
	}

	private static JFileChooser waitForChooser() throws Exception {
		// A one-element array carries the match out of the anonymous Condition, which can only
		// read final locals.
		final JFileChooser[] found = new JFileChooser[1];
		waitUntil("the folder chooser", 10000, new Condition() {
			public boolean holds() {
				for (Window w : Window.getWindows())
					if (w.isShowing() && (found[0] = chooser(w)) != null)
						return true;
				return false;
			}
		});
		return found[0];
	}

	/**
	 * Depth-first search of the component tree; returns the first JFileChooser found, or null.
	 */
	private static JFileChooser chooser(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JFileChooser)
				return (JFileChooser) k;
			// On a hit in a nested container that subtree is searched a second time to return the
			// result.
			if (k instanceof Container && chooser((Container) k) != null)
				return chooser((Container) k);
		}
		return null;
	}

	/** Waits until the batch has run through, answering the finish alert. */
	private static void waitBatchEnd(final CRController app) throws Exception {
		// Up to 120 s; each poll answers any alert that has a don't-show check box with its right
		// button, and the batch counts as ended once no job is left and status is NO_FILE.
		waitUntil("the batch to end", 120000, new Condition() {
			public boolean holds() throws Exception {
				Alert a = find(Alert.class);
				if (a != null && get(a, "mDontShowCkbx") != null)
					answer(a, (Button) get(a, "mRightButton"));
				return app.getJobCount() == 0 && status(app) == Controller.NO_FILE;
			}
		});
	}
}
