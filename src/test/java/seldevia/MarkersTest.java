/*
 * Tests markers read from a file, listed and edited in the MarkerDialog, and acted on while
 * processing. markedFile writes an AIFF or WAVE file by hand with a MARK chunk holding two
 * markers. Tests drop such a file, read the dialog's list rows, change preferences or the list,
 * and run processWithStops, which resumes at each wait and records the marker name and frame where
 * processing paused. Rows are compared as time and name, times at 44.1 kHz, and waits as
 * name@frame.
 */
package seldevia;

import static org.junit.Assert.*;
import static seldevia.TestSupport.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import selmeria.Alert;
import selmeria.Controller;
import selmeria.MarkerDialog;
import selmeria.PrefsDialog;
import selmeria.Strings;

public class MarkersTest {

	/**
	 * 100000 frames at 44.1 kHz last about 2.268 s, the time the end marker row shows.
	 */
	private static final int FRAMES = 100000;
	/**
	 * ADDED is string 97 followed by 1, the name the test expects for the first marker added in
	 * the dialog.
	 */
	private static final String END = Strings.getString(93), ADDED = Strings.getString(97) + 1;

	@After
	public void tearDown() throws Exception {
		closeAll();
	}

	/**
	 * A 44.1 kHz stereo 16-bit file without clicks, with the markers "verse" at 0.5 s and "solo" at
	 * 1.5 s in a MARK chunk (in a WAVE file the same chunk little-endian, as IOStreamBase reads it).
	 */
	private static File markedFile(String name, boolean aiff) throws Exception {
		int[][] s = signal(44100, FRAMES, 2, new int[0]);
		// 26 bytes: a marker count, then per marker a 2-byte id, a 4-byte frame and a
		// length-prefixed name; "verse" takes 12 bytes, "solo" 11 plus one zero byte.
		ByteBuffer m = ByteBuffer.allocate(26).order(aiff ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		// 22050 and 66150 frames are 0.5 s and 1.5 s at 44100 Hz.
		m.putShort((short) 2).putShort((short) 1).putInt(22050).put((byte) 5).put("verse".getBytes("US-ASCII"));
		m.putShort((short) 2).putInt(66150).put((byte) 4).put("solo".getBytes("US-ASCII")).put((byte) 0);
		byte[] mark = m.array();
		// Two 16-bit channels take 4 bytes per frame: 400000 bytes of samples.
		int data = FRAMES * 4;
		DataOutputStream o = new DataOutputStream(new FileOutputStream(new File(DATA, name)));
		if (aiff) {
			o.writeBytes("FORM");
			// FORM size counts "AIFF" (4), COMM with its header (26), MARK with its header, the
			// SSND header with offset and block size (16), and the samples.
			o.writeInt(4 + 26 + 8 + mark.length + 16 + data);
			o.writeBytes("AIFFCOMM");
			o.writeInt(18);
			o.writeShort(2);
			o.writeInt(FRAMES);
			o.writeShort(16);
			o.writeShort(0x400E);	// 44100 as 80-bit extended
			o.writeLong(0xAC44000000000000L);
		} else {
			o.writeBytes("RIFF");
			// RIFF size counts "WAVE" (4), fmt with its header (24), MARK with its header, the
			// data header (8), and the samples.
			o.writeInt(Integer.reverseBytes(4 + 24 + 8 + mark.length + 8 + data));
			o.writeBytes("WAVEfmt ");
			o.write(new byte[] {16, 0, 0, 0, 1, 0, 2, 0, 0x44, (byte) 0xAC, 0, 0, 0x10, (byte) 0xB1, 2, 0, 4, 0, 16, 0});
		}
		o.writeBytes("MARK");
		// DataOutputStream writes big-endian, so WAVE lengths and samples are byte-reversed.
		o.writeInt(aiff ? mark.length : Integer.reverseBytes(mark.length));
		o.write(mark);
		if (aiff) {
			o.writeBytes("SSND");
			o.writeInt(8 + data);
			// SSND offset and block size, both zero.
			o.writeLong(0);
		} else {
			o.writeBytes("data");
			o.writeInt(Integer.reverseBytes(data));
		}
		for (int i = 0; i < FRAMES; i++)
			for (int c = 0; c < 2; c++)
				o.writeShort(aiff ? s[c][i] : Short.reverseBytes((short) s[c][i]));
		o.close();
		return new File(DATA, name);
	}

	private static MarkerDialog dialog(Controller app) throws Exception {
		return (MarkerDialog) get(app, "mMarkerDialog");
	}

	private static java.util.List<String> rows(MarkerDialog d) throws Exception {
		return Arrays.asList(((List) get(d, "mMarkerList")).getItems());
	}

	/** Toggles one check box of the Preferences and answers OK. */
	private static void toggleInPrefs(final Controller app, String box) throws Exception {
		// Posted so the test thread can wait for the PrefsDialog while the event thread opens it.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				app.processPreferences();
			}
		});
		PrefsDialog p = waitFor(PrefsDialog.class);
		click((Component) get(p, box));
		idle();
		click((Button) get(p, "mOKButton"));
		waitUntil("preferences closed", 10000, () -> find(PrefsDialog.class) == null);
		idle();
	}

	/**
	 * Processes the open file with the action button and resumes with it at each wait; returns the
	 * waits as marker name @ frame.
	 */
	private static java.util.List<String> processWithStops(final Controller app) throws Exception {
		final java.util.List<String> stops = new ArrayList<String>();
		final int[] stop = {-1, -1};	// the last wait's frame, and the new one
		click((Button) get(app, "mActionButton"));
		while (true) {
			// Each poll answers an alert with a don't-show box and no left button, and takes
			// mLinfo[0] of a locked process as a new wait when it differs from the last; with no
			// new wait the loop ends at NO_FILE.
			waitUntil("a stop or the end", 120000, () -> {
				Alert a = find(Alert.class);
				if (a != null && get(a, "mDontShowCkbx") != null && get(a, "mLeftButton") == null)
					answer(a, (Button) get(a, "mRightButton"));
				Process p = ((CRController) app).getProcess();
				if (p != null && (Boolean) get(p, "mProcessLocked") && ((int[]) get(p, "mLinfo"))[0] != stop[0])
					stop[1] = ((int[]) get(p, "mLinfo"))[0];
				return status(app) == Controller.NO_FILE || stop[1] >= 0;
			});
			if (stop[1] < 0)
				return stops;
			assertEquals(Controller.WAITING_RESPONSE, status(app));
			stops.add(((CRController) app).getProcess().getMarkerName() + "@" + stop[1]);
			// Remembering the frame keeps the same wait from being recorded twice after resuming.
			stop[0] = stop[1];
			stop[1] = -1;
			click((Button) get(app, "mActionButton"));
		}
	}

	@Test
	public void aiffAndWaveMarkersAreListedWithTheirTimes() throws Exception {
		CRController app = start();
		for (String name : new String[] {"marked.aif", "marked.wav"}) {
			drop(app, markedFile(name, name.endsWith("aif")));
			MarkerDialog d = waitFor(MarkerDialog.class);
			// Both formats list the same rows, and after processing the controller no longer holds
			// a marker dialog.
			assertEquals(name, Arrays.asList("0:00:500   verse", "0:01:500   solo"), rows(d));
			process(app);
			assertNull(get(app, "mMarkerDialog"));
		}
	}

	@Test
	public void stopAtMarkersWaitsAtEachAndResumes() throws Exception {
		CRController app = start();
		drop(app, markedFile("stops.wav", false));
		toggleInPrefs(app, "mMarkersCkbx");
		// The preference shows up in the marker dialog's own check box.
		assertTrue(((javax.swing.JCheckBox) get(dialog(app), "mMarkersCkbx")).isSelected());
		assertEquals(Arrays.asList("verse@22050", "solo@66150"), processWithStops(app));
		// Waiting at markers still writes all 100000 frames.
		assertEquals(FRAMES, readWav(new File(DATA, "stops-cr.wav"))[0].length);
	}

	@Test
	public void markerAddedInTheDialogStopsAndRemovedOneDoesNot() throws Exception {
		CRController app = start();
		drop(app, markedFile("edit.wav", false));
		final MarkerDialog d = waitFor(MarkerDialog.class);
		click((Component) get(d, "mMarkersCkbx"));
		onEdt(() -> {
			((List) get(d, "mMarkerList")).select(0);
			return null;
		});
		// Removing row 0 drops verse, so processing no longer stops there.
		click((Button) get(d, "mRemoveButton"));
		// Only one new row is expected: 1.5 s equals solo's time, 3 s lies past the end at about
		// 2.268 s, and 0:01:000 adds a marker at frame 44100.
		for (String time : new String[] {"1.5", "0:03:000", "0:01:000"}) {
			onEdt(() -> {
				((TextField) get(d, "mTimeField")).setText(time);
				return null;
			});
			click((Button) get(d, "mAddButton"));
		}
		idle();
		assertEquals(Arrays.asList("0:01:000   " + ADDED, "0:01:500   solo"), rows(d));
		assertEquals(Arrays.asList(ADDED + "@44100", "solo@66150"), processWithStops(app));
	}

	@Test
	public void stopOnCompletionSetInPreferencesAddsAndDropsTheEndMarker() throws Exception {
		CRController app = start();
		drop(app, markedFile("prefs.wav", false));
		toggleInPrefs(app, "mStopCkbx");
		// The end row shows only while stop on completion is on; with it off again and marker
		// stops not enabled, processing runs through without a wait.
		assertEquals(Arrays.asList("0:00:500   verse", "0:01:500   solo", "0:02:268   " + END), rows(dialog(app)));
		toggleInPrefs(app, "mStopCkbx");
		assertEquals(Arrays.asList("0:00:500   verse", "0:01:500   solo"), rows(dialog(app)));
		assertEquals(Arrays.asList(), processWithStops(app));
	}

	@Test
	public void markersMenuReopensTheDialogWhereItWasLeft() throws Exception {
		final CRController app = start();
		drop(app, markedFile("place.wav", false));
		final MarkerDialog d = waitFor(MarkerDialog.class);
		onEdt(() -> {
			// Moved before closing so the position to be restored is known.
			d.setLocation(123, 145);
			d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		assertNull(find(MarkerDialog.class));
		onEdt(() -> {
			// The markers item is reached through the mMenus object; the reopened dialog is the
			// same instance.
			MenuItem item = (MenuItem) get(get(app, "mMenus"), "mMarkersItem");
			item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
		assertSame(d, waitFor(MarkerDialog.class));
		process(app);
		drop(app, markedFile("place2.wav", false));
		// The dialog for a new file appears where the previous one was left.
		assertEquals(new Point(123, 145), waitFor(MarkerDialog.class).getLocation());
	}

	@Test
	public void stopOnCompletionWaitsAtTheEndAndOutputIsComplete() throws Exception {
		CRController app = start();
		toggleInPrefs(app, "mStopCkbx");
		int[][] in = signal(44100, FRAMES, 2, new int[0]);
		drop(app, writeWav(new File(DATA, "end.wav"), 44100, 16, in));
		assertEquals(Arrays.asList("0:02:268   " + END), rows(dialog(app)));
		// The only wait is at the last frame, 99999, and the output keeps every frame, the last
		// right-channel sample unchanged.
		assertEquals(Arrays.asList(END + "@" + (FRAMES - 1)), processWithStops(app));
		int[][] out = readWav(new File(DATA, "end-cr.wav"));
		assertEquals(FRAMES, out[0].length);
		assertEquals(in[1][FRAMES - 1], out[1][FRAMES - 1]);
	}
}
