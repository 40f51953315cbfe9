package seldevia;

import static org.junit.Assert.*;
import static seldevia.TestSupport.*;

import java.awt.Choice;
import java.io.File;

import org.junit.After;
import org.junit.Test;

import selmeria.Controller;

public class StartTest {

	@After
	public void tearDown() throws Exception {
		closeAll();
	}

	@Test
	public void startShowsWindowPresetsAndTrialDays() throws Exception {
		CRController app = start();
		assertTrue(app.isShowing());
		Choice settings = (Choice) get(app, "mSettingsMenu");
		assertEquals(CRStrings.getString(30), settings.getItem(0));
		assertEquals(CRStrings.getString(34), settings.getItem(4));
		assertTrue(app.getTitle(), app.getTitle().startsWith(CRController.TITLE + "22"));
	}

	@Test
	public void processRemovesClicks() throws Exception {
		CRController app = start();
		int[] clicks = {20000, 50000, 80000};
		int[][] in = signal(44100, 100000, 2, clicks);
		File f = writeWav(new File(DATA, "clicks.wav"), 44100, 16, in);
		drop(app, f);
		process(app);
		int[][] out = readWav(new File(DATA, "clicks-cr.wav"));
		assertEquals(in[0].length, out[0].length);
		int[][] clean = signal(44100, 100000, 2, new int[0]);
		for (int k : clicks)
			for (int c = 0; c < 2; c++)
				for (int j = 0; j < 3; j++)
					assertTrue(c + " " + k + " " + out[c][k + j], Math.abs(out[c][k + j] - clean[c][k + j]) < 2000);
		assertEquals(clean[0][10000], out[0][10000]);
	}
}
