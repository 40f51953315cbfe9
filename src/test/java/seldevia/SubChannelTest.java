package seldevia;

import static org.junit.Assert.*;
import static seldevia.TestSupport.*;

import java.io.File;
import java.util.Random;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Test;

public class SubChannelTest {

	private static final int PERIOD = 4096;
	private static final int CLICKS = 24;

	@After
	public void tearDown() throws Exception {
		closeAll();
	}

	/**
	 * The background repeats every PERIOD frames: two tones and noise above an eighth of the rate,
	 * which hides soft clicks in the upper half of the first low band but not below it. One click
	 * per period, each 2% louder than the last, so the first click repaired marks the threshold.
	 */
	private static int[] signal(boolean clicks) {
		Random r = new Random(5);
		double[] w = new double[PERIOD];
		for (int i = 0; i < PERIOD; i++)
			w[i] = r.nextGaussian();
		int[] s = new int[(CLICKS + 8) * PERIOD];
		for (int i = 0; i < s.length; i++) {
			double low = 0.25 * w[i % PERIOD];
			for (int j = 1; j <= 32; j++)
				low += (w[(i + j) % PERIOD] + w[(i - j + PERIOD) % PERIOD]) * Math.sin(Math.PI * j / 4)
						/ (Math.PI * j) * (0.5 + 0.5 * Math.cos(Math.PI * j / 33));
			s[i] = (int) Math.round(3000 * Math.sin(2 * Math.PI * 41 * i / PERIOD)
					+ 1500 * Math.sin(2 * Math.PI * 9 * i / PERIOD) + 1000 * (w[i % PERIOD] - low));
		}
		for (int k = 0; clicks && k < CLICKS; k++)
			for (int j = 0; j < 16; j++)
				s[(4 + k) * PERIOD + 2000 + j] += (int) Math.round(800 * Math.pow(1.02, k) * 0.5
						* (1 - Math.cos(2 * Math.PI * (j + 0.5) / 16)));
		return s;
	}

	/** Processes the file with the method and direction; checks the length and the clean passages. */
	private static int[][] run(CRController app, File f, int[][] in, int method, boolean reverse)
			throws Exception {
		drop(app, f);
		AbstractButton box = (AbstractButton) get(app, "mReverseCkbx");
		if (box.isSelected() != reverse)
			click(box);
		click(((AbstractButton[]) get(app, "mMethodRdbtn"))[method]);
		idle();
		assertEquals(method, app.getMethod());
		assertEquals(reverse, app.getReverse());
		process(app);
		String name = f.getName();
		int[][] out = readWav(new File(DATA, name.substring(0, name.length() - 4) + "-cr.wav"));
		assertEquals(in.length, out.length);
		assertEquals(in[0].length, out[0].length);
		for (int c = 0; c < in.length; c++)
			for (int i = 0; i < in[c].length; i++)
				if (out[c][i] != in[c][i] && ((i + PERIOD - 2000 + 256) % PERIOD > 16 + 512
						|| i < 4 * PERIOD || i >= (4 + CLICKS) * PERIOD))
					fail(method + " " + reverse + " changed the clean frame " + i);
		return out;
	}

	/**
	 * Clicks whose low-frequency error (sums over 8 frames, where the noise is absent) drops below
	 * a fifth, counted over all channels.
	 */
	private static int repaired(int[][] out, int[] in, int[] clean) {
		int n = 0;
		for (int[] o : out)
			for (int k = 0; k < CLICKS; k++) {
				double before = 0, after = 0;
				for (int i = (4 + k) * PERIOD + 1992; i < (4 + k) * PERIOD + 2024; i++) {
					double b = 0, a = 0;
					for (int j = i; j < i + 8; j++) {
						b += in[j] - clean[j];
						a += o[j] - clean[j];
					}
					before += b * b;
					after += a * a;
				}
				if (after < 0.2 * before)
					n++;
			}
		return n;
	}

	@Test
	public void x2AndX3RemoveClicksWaveletLeaves() throws Exception {
		CRController app = start();
		int[] in = signal(true), clean = signal(false);
		// stereo forward, mono reverse
		for (int channels = 2; channels > 0; channels--) {
			int[][] s = channels == 2 ? new int[][] {in, in} : new int[][] {in};
			boolean reverse = channels == 1;
			int[] counts = new int[4];
			for (int method = CRController.WAVELET; method <= CRController.WAVELET_X3; method++) {
				File f = writeWav(new File(DATA, "sub" + channels + method + ".wav"), 44100, 16, s);
				counts[method] = repaired(run(app, f, s, method, reverse), in, clean);
			}
			String m = channels + " channels, repaired by Wavelet, x2, x3: " + counts[1] + " " + counts[2] + " "
					+ counts[3];
			assertTrue(m, counts[1] > 0 && counts[1] < channels * CLICKS);
			assertTrue(m, counts[2] > counts[1]);
			assertTrue(m, counts[3] > counts[1]);
		}
	}
}
