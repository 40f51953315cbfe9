/*
 * Checks what the waveform Display draws and how it answers the user. Most tests process a
 * one-second file with stop on completion so processing halts at its end, then paint the Display
 * or SoundBar into an image and count pixels of known colours in chosen columns and row bands.
 * Columns are derived from frame numbers, the view start and the horizontal scale. Other tests
 * review waiting repairs one by one or mark a region with mouse events, then compare the written
 * -cr.wav with the click-free signal. UI calls go through onEdt or invokeLater, and shot calls
 * idle first so pending repaints are done before pixels are read.
 */
package seldevia;

import static org.junit.Assert.*;
import static seldevia.TestSupport.*;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JSlider;

import org.junit.After;
import org.junit.Test;

import selmeria.Alert;
import selmeria.Controller;
import selmeria.UCheckBox;

public class DisplayTest {

	/**
	 * Compared with getRGB of a TYPE_INT_RGB image, which reports full alpha just as Color.getRGB
	 * does.
	 */
	private static final int RED = Color.red.getRGB();

	@After
	public void tearDown() throws Exception {
		closeAll();
	}

	@Test
	public void processingShowsWaveformRepairMarksAndStatistics() throws Exception {
		CRController app = start();
		int[] clicks = {12000, 24000, 36000};
		Display d = stopAtEnd(app, "stats", 2, clicks, 7); // 128:1, the whole file in view
		BufferedImage img = shot(d);
		int h = img.getHeight();
		for (int k : clicks) {
			// With the view starting at 0, the click at 12000 falls in column 12000 / 128 = 93;
			// that one-column band must hold red in the top half and in the bottom half.
			int x = (k - d.getViewStart()) / 128;
			assertTrue("left mark at " + k, count(img, x, x + 1, 0, h / 2, RED) > 0);
			assertTrue("right mark at " + k, count(img, x, x + 1, h / 2, h, RED) > 0);
		}
		// Frame 6000 lies before the first click: no red there, but over ten black waveform
		// pixels.
		int x = (6000 - d.getViewStart()) / 128;
		assertEquals(0, count(img, x, x + 1, 0, h, RED));
		assertTrue("waveform", count(img, x, x + 1, 0, h, Color.black.getRGB()) > 10);

		// The action button resumes from the stop at the end and lets processing finish.
		click((Button) get(app, "mActionButton"));
		waitForEnd(app);
		// mSamples counts all 44100 frames, and at least one repair per click is reported.
		assertEquals(44100, get(d, "mSamples"));
		assertTrue(((Integer) get(d, "mRepairsLeft")).intValue() >= 3);
		img = shot(d);
		// The statistics text is drawn in black in rows 2 to 16 of the left half.
		assertTrue("statistics text", count(img, 0, img.getWidth() / 2, 2, 17, Color.black.getRGB()) > 20);
	}

	@Test
	public void manualReviewWaitsAndKeepsExactlyTheAcceptedRepairs() throws Exception {
		final CRController app = start();
		app.setShowMonoAlert(false);
		final JSlider autoRepair = (JSlider) get(app, "mAutoRepairControl");
		slider(autoRepair, 0); // every repair waits
		int[] clicks = {10000, 20000, 30000, 40000};
		int[][] in = signal(44100, 50000, 1, clicks);
		drop(app, writeWav(new File(DATA, "review.wav"), 44100, 16, in));
		final Display d = (Display) get(app, "mDisplay");
		Button action = (Button) get(app, "mActionButton");
		final Button fix = (Button) get(app, "mFixButton");
		Button accept = (Button) get(app, "mAcceptButton");
		// Marks every frame inside an applied range; all other frames must come out identical to
		// the input.
		boolean[] repaired = new boolean[in[0].length];
		click(action);
		// Start of the previous waiting repair, so the wait does not return on the same one twice.
		int last = -1;
		while (true) {
			final int previous = last;
			// Each poll dismisses a finish alert; it returns on a new, non-empty waiting range or
			// at NO_FILE, which ends the loop.
			waitUntil("a waiting repair", 60000, new Condition() {
				public boolean holds() throws Exception {
					dismissFinishAlert();
					int[] i = (int[]) get(d, "mLinfo");
					return status(app) == Controller.NO_FILE || (status(app) == Controller.WAITING_RESPONSE
							&& i != null && i[1] > i[0] && i[0] != previous);
				}
			});
			if (status(app) == Controller.NO_FILE)
				break;
			idle();
			// Copied so later changes to mLinfo cannot alter the range used below.
			int[] pending = ((int[]) get(d, "mLinfo")).clone();
			last = pending[0];
			int near = -1;
			// near is the click overlapping the range, with three frames of slack; e.g. a range
			// from 9998 to 10004 matches click 0 at 10000, since 9998 <= 10003 and 10004 >= 10000.
			for (int c = 0; c < clicks.length; c++)
				if (pending[0] <= clicks[c] + 3 && pending[1] >= clicks[c])
					near = c;
			if (near == 0) {
				// the waiting repair is shown over the original, then Fix, Undo, Fix, Accept
				BufferedImage img = shot(d);
				// x is the column at the middle of the range, where the colour of a pending repair
				// must appear.
				int x = (pending[0] - d.getViewStart() + pending[1] - d.getViewStart()) / 2;
				assertTrue(count(img, x, x + 1, 0, img.getHeight(), new Color(255, 236, 150).getRGB()) > 0);
				// With the Fix label at string 1 some bit of mask 0x45 is set across the range; at
				// string 0 none is.
				pressAndWait(fix, CRStrings.getString(1));
				assertTrue(flagged(d, pending[0], pending[1], 0x45));
				pressAndWait(fix, CRStrings.getString(0));
				assertFalse(flagged(d, pending[0], pending[1], 0x45));
				pressAndWait(fix, CRStrings.getString(1));
				click(accept);
			} else if (near == 2) {
				// the auto-repair slider applies a waiting repair shorter than its value
				slider(autoRepair, 60);
				assertEquals(CRStrings.getString(1), fix.getLabel());
				slider(autoRepair, 0);
				click(action);
			} else if (near == 3) {
				click(accept);
			} else {
				// Any other range, including the one at click 1, is skipped and not marked, so its
				// frames must match the input.
				click(action); // go on without the repair
				continue;
			}
			for (int i = pending[0]; i < pending[1]; i++)
				repaired[i] = true;
		}
		int[][] out = readWav(new File(DATA, "review-cr.wav"));
		int[][] clean = signal(44100, 50000, 1, new int[0]);
		for (int i = 0; i < in[0].length; i++) {
			if (!repaired[i])
				assertEquals("frame " + i, in[0][i], out[0][i]);
		}
		// Clicks 0, 2 and 3 were applied and must lie within 2000 of the clean signal.
		for (int c : new int[] {0, 2, 3})
			for (int j = 0; j < 3; j++)
				assertTrue(Math.abs(out[0][clicks[c] + j] - clean[0][clicks[c] + j]) < 2000);
	}

	@Test
	public void mouseMarkedRegionIsRepairedWhilePaused() throws Exception {
		CRController app = start();
		slider((JSlider) get(app, "mSensitivityControl"), 0); // no declick: only what the user marks
		int[] clicks = {30000};
		final Display d = stopAtEnd(app, "mouse", 2, clicks, 0);
		onEdt(new Callable<Object>() {
			public Object call() {
				d.setViewStart(29800);
				return null;
			}
		});
		int y = d.getHeight() * 3 / 4; // the right channel
		// At the scale 0 set by stopAtEnd the test takes one column per frame: with the view at
		// 29800, x1 = 30000 − 20 − 29800 = 180 and x2 = 220, covering frames 29980 to 30020.
		int x1 = 30000 - 20 - d.getViewStart(), x2 = x1 + 40;
		mouse(d, MouseEvent.MOUSE_PRESSED, x1, y);
		mouse(d, MouseEvent.MOUSE_DRAGGED, x2, y);
		mouse(d, MouseEvent.MOUSE_RELEASED, x2, y);
		idle();
		// A marked region enables Fix.
		assertTrue(((Button) get(app, "mFixButton")).isEnabled());
		Button fix = (Button) get(app, "mFixButton");
		pressAndWait(fix, CRStrings.getString(1));
		BufferedImage img = shot(d);
		int h = img.getHeight();
		// The applied repair draws red over the middle columns of the region in the right-channel
		// half, and none in the left half.
		assertTrue(count(img, x1 + 15, x1 + 25, h / 2, h, RED) > 0);
		assertEquals(0, count(img, 0, img.getWidth(), 0, h / 2, RED));
		// a click on the repair undoes it, Fix applies it again
		mouse(d, MouseEvent.MOUSE_PRESSED, x1 + 20, y);
		mouse(d, MouseEvent.MOUSE_RELEASED, x1 + 20, y);
		idle();
		// After the click on the repair no bit of mask 0x8a is set in the region, and the
		// pending-repair colour is drawn there again.
		assertFalse(flagged(d, 29980, 30020, 0x8a));
		assertTrue(count(shot(d), x1 + 15, x1 + 25, h / 2, h, new Color(255, 236, 150).getRGB()) > 0);
		pressAndWait(fix, CRStrings.getString(1));

		// Resume from the end stop so the output is written.
		click((Button) get(app, "mActionButton"));
		waitForEnd(app);
		int[][] out = readWav(new File(DATA, "mouse-cr.wav"));
		int[][] in = signal(44100, 44100, 2, clicks);
		int[][] clean = signal(44100, 44100, 2, new int[0]);
		for (int j = 0; j < 3; j++) {
			// The left channel at the click stays as input, since sensitivity is 0 and only the
			// right channel was marked; the right channel comes within 2000 of clean.
			assertEquals(in[0][30000 + j], out[0][30000 + j]);
			assertTrue(Math.abs(out[1][30000 + j] - clean[1][30000 + j]) < 2000);
		}
	}

	@Test
	public void scaleMenuSlidersAndAutoScaleChangeTheDrawing() throws Exception {
		final CRController app = start();
		final Display d = stopAtEnd(app, "scale", 1, new int[0], 0);
		// auto scale: the peak of about 4500 is -17 dB, the slider goes there and the wave fills the height
		int auto = height(shot(d));
		assertTrue("auto scale " + app.getLeftScale(), app.getLeftScale() < -10 && app.getLeftScale() > -21);
		// The auto-scaled wave spans more than three quarters of the Display height.
		assertTrue("auto " + auto, auto > d.getHeight() * 3 / 4);
		onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				((UCheckBox) get(app, "mAutoScaleCkbx")).setSelected(false);
				((JSlider) get(app, "mLeftScaleControl")).setValue(90);
				return null;
			}
		});
		int full = height(shot(d));
		assertTrue("0 dB " + full, full < auto / 4);
		// 256:1 puts several periods in every column, 1:1 draws the sine itself
		int fine = wideColumns(shot(d), full);
		scale(app, 8);
		int coarse = wideColumns(shot(d), full);
		assertTrue(fine + " " + coarse, coarse > 2 * fine);
		// After rescaling, the sound bar's play start equals the view start.
		assertEquals("Play plays the part shown", d.getViewStart(), ((SoundBar) get(app, "mSoundBar")).getPlayStart());
	}

	@Test
	public void scrollButtonsMoveTheShownPart() throws Exception {
		CRController app = start();
		Display d = stopAtEnd(app, "scroll", 2, new int[0], 0);
		SoundBar bar = (SoundBar) get(app, "mSoundBar");
		int start = d.getViewStart();
		int left = shownLeft(shot(bar));
		// Back moves the view one view length earlier and the blue frame in the sound bar to the
		// left.
		click((Component) get(app, "mBckButton"));
		idle();
		assertEquals(start - d.getViewLength(), d.getViewStart());
		assertTrue(shownLeft(shot(bar)) < left);
		// VK_RIGHT on the sound bar moves forward by the same step, back to the starting view.
		key(bar, java.awt.event.KeyEvent.VK_RIGHT, (char) 0, 0);
		idle();
		assertEquals(start, d.getViewStart());
		assertEquals(left, shownLeft(shot(bar)));
	}

	// ---------------------------------------------------------------- helpers

	/** Processes a one second signal with stop on completion and waits at its end. */
	private static Display stopAtEnd(CRController app, String name, int channels, int[] clicks, int scale) throws Exception {
		// Stop on completion halts processing at the end with WAITING_RESPONSE, leaving the
		// processed file in the Display for painting.
		app.setStopOnCompletion(true);
		app.setShowMonoAlert(false);
		drop(app, writeWav(new File(DATA, name + ".wav"), 44100, 16, signal(44100, 44100, channels, clicks)));
		click((Button) get(app, "mActionButton"));
		waitStatus(app, Controller.WAITING_RESPONSE);
		scale(app, scale);
		return (Display) get(app, "mDisplay");
	}

	private static void scale(final CRController app, final int scale) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				app.processHorizontalScale(scale);
				return null;
			}
		});
	}

	private static void slider(final JSlider s, final int value) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				s.setValue(value);
				return null;
			}
		});
	}

	private static void pressAndWait(final Button b, final String label) throws Exception {
		click(b);
		// Waits up to 5 s for the button label to reach the given text, then idles so the Display
		// repaints.
		waitUntil(label, 5000, new Condition() {
			public boolean holds() {
				return label.equals(b.getLabel());
			}
		});
		idle();
	}

	private static void dismissFinishAlert() throws Exception {
		Alert a = find(Alert.class);
		// Only an alert carrying a don't-show check box is answered, with its right button.
		if (a != null && get(a, "mDontShowCkbx") != null)
			answer(a, (Button) get(a, "mRightButton"));
	}

	private static void waitForEnd(final Controller app) throws Exception {
		waitUntil("processing to end", 60000, new Condition() {
			public boolean holds() throws Exception {
				dismissFinishAlert();
				return status(app) == Controller.NO_FILE;
			}
		});
		idle();
	}

	private static boolean flagged(Display d, int from, int to, int mask) throws Exception {
		// Frames map to slots by masking with length − 1; e.g. with 65536 slots frame 70000 reads
		// slot 4464. True at the first frame in [from, to) with any mask bit set.
		byte[] flags = (byte[]) get(d, "mFlags");
		for (int i = from; i < to; i++)
			if ((flags[i & (flags.length - 1)] & mask) != 0)
				return true;
		return false;
	}

	private static void mouse(final Component c, final int id, final int x, final int y) {
		// Posted without waiting; callers idle before reading the result.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
						MouseEvent.BUTTON1));
			}
		});
	}

	/** The component painted into an image. */
	private static BufferedImage shot(final Component c) throws Exception {
		// idle lets pending events and repaints finish before the component is painted into a
		// fresh image on the event thread.
		idle();
		return onEdt(new Callable<BufferedImage>() {
			public BufferedImage call() {
				BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics g = img.getGraphics();
				c.paint(g);
				g.dispose();
				return img;
			}
		});
	}

	private static int count(BufferedImage img, int x1, int x2, int y1, int y2, int rgb) {
		int n = 0;
		// Ranges are half-open and clamped to the image, so callers may pass columns outside it;
		// e.g. x1 = -3, x2 = 2 scans columns 0 and 1.
		for (int x = Math.max(0, x1); x < Math.min(x2, img.getWidth()); x++)
			for (int y = Math.max(0, y1); y < Math.min(y2, img.getHeight()); y++)
				if (img.getRGB(x, y) == rgb)
					n++;
		return n;
	}

	/** Rows from the highest to the lowest black pixel: the drawn height of the wave. */
	private static int height(BufferedImage img) {
		int top = img.getHeight(), bottom = 0;
		// Skips column 0, the right 120 columns, the top 20 rows and the last row; with no black
		// pixel the result is 0 minus the image height.
		for (int x = 1; x < img.getWidth() - 120; x++)
			for (int y = 20; y < img.getHeight() - 1; y++)
				if (img.getRGB(x, y) == Color.black.getRGB()) {
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
		return bottom - top;
	}

	/** Columns whose black line is nearly as tall as the whole wave. */
	private static int wideColumns(BufferedImage img, int waveHeight) {
		int n = 0;
		for (int x = 1; x < img.getWidth() - 120; x++)
			if (count(img, x, x + 1, 20, img.getHeight() - 1, Color.black.getRGB()) > waveHeight * 3 / 4)
				n++;
		return n;
	}

	/** The left edge of the shown part's frame in the sound bar. */
	private static int shownLeft(BufferedImage img) {
		// Scans row 1 only; −1 means no blue pixel.
		for (int x = 0; x < img.getWidth(); x++)
			if (img.getRGB(x, 1) == Color.blue.getRGB())
				return x;
		return -1;
	}
}
