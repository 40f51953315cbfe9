package seldevia;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.Permission;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import selmeria.Alert;
import selmeria.Controller;
import selmeria.Registration;
import selmeria.Strings;

/**
 * Test helper: starts the real CRController in the tests' own user.home, target/home (wiped once
 * per test JVM), past the trial's Registration dialog and the first-run question, drives its
 * windows as a user does, and writes and reads the WAVE test signals.
 */
public final class TestSupport {

	public static final File HOME = new File("target/home").getAbsoluteFile();
	public static final File DATA = new File(HOME, "data");

	static {
		// the AWT file dialog, which the tests can answer, rather than the GTK one
		System.setProperty("sun.awt.disableGtkFileDialogs", "true");
		// the program's user.home is the tests' own folder, also when no build tool has set it
		System.setProperty("user.home", HOME.getPath());
		delete(HOME);
		DATA.mkdirs();
		// Quit and the first-run question end the program with System.exit; the tests see it as an
		// exception, while the test runner itself may still exit.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}
			public void checkExit(int status) {
				for (StackTraceElement e : Thread.currentThread().getStackTrace())
					if (e.getClassName().startsWith("selmeria.") || e.getClassName().startsWith("seldevia.C"))
						throw new SecurityException("exit " + status);
			}
		});
	}

	private TestSupport() {
	}

	public static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null)
			for (File g : files)
				delete(g);
		f.delete();
	}

	/** Starts the program as main does, passes the trial dialog and the first-run question. */
	public static CRController start() throws Exception {
		final CRController[] app = new CRController[1];
		final Throwable[] failure = new Throwable[1];
		Thread t = new Thread() {
			public void run() {
				try {
					app[0] = new CRController();
				} catch (Throwable e) {
					failure[0] = e;
				}
			}
		};
		t.start();
		long end = System.currentTimeMillis() + 30000;
		while (t.isAlive() && System.currentTimeMillis() < end) {
			Registration r = find(Registration.class);
			if (r != null)
				answer(r, (Button) get(r, "mContinueButton"));
			Alert a = find(Alert.class);
			if (a != null && get(a, "mLeftButton") != null
					&& Strings.getString(121).equals(((Button) get(a, "mLeftButton")).getLabel()))
				answer(a, (Button) get(a, "mLeftButton"));
			Thread.sleep(100);
		}
		t.join(1000);
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
		if (app[0] == null)
			throw new AssertionError("CRController did not start");
		idle();
		return app[0];
	}

	/** Presses the button of a modal dialog and waits for it to close. */
	public static void answer(final Window w, Button b) throws Exception {
		click(b);
		waitUntil("the dialog to close", 10000, () -> !w.isShowing());
	}

	/** Closes every window the test left open. */
	public static void closeAll() throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				for (Window w : Window.getWindows())
					try {
						w.dispose();
					} catch (RuntimeException e) {
					}
				return null;
			}
		});
	}

	// ---------------------------------------------------------------- windows and controls

	/** The showing window of this class, or null. */
	public static <T extends Window> T find(Class<T> c) {
		for (Window w : Window.getWindows())
			if (c.isInstance(w) && w.isShowing())
				return c.cast(w);
		return null;
	}

	/** Waits for a showing window of this class. */
	public static <T extends Window> T waitFor(Class<T> c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		T w;
		while ((w = find(c)) == null) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no " + c.getSimpleName() + " window");
			Thread.sleep(50);
		}
		idle();
		return w;
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits up to ms for the condition. */
	public static void waitUntil(String what, long ms, Condition c) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				String windows = "";
				for (Window w : Window.getWindows())
					if (w.isShowing())
						windows += " " + w.getClass().getSimpleName() + (w instanceof Alert ? " \"" + alertText((Alert) w) + "\"" : "");
				String threads = "";
				for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
					for (StackTraceElement e : t.getValue())
						if (e.getClassName().startsWith("sel") || e.getClassName().startsWith("java.awt.EventQueue"))
							threads += "\n  " + t.getKey().getName() + " " + e;
				throw new AssertionError("timed out waiting for " + what + "; showing:" + windows + threads);
			}
			Thread.sleep(50);
		}
	}

	/** The AWT Button or Swing button labelled so in the container, or null. */
	public static Component button(Container c, String label) {
		for (Component k : c.getComponents()) {
			if (k instanceof Button && label.equals(((Button) k).getLabel()))
				return k;
			if (k instanceof AbstractButton && label.equals(((AbstractButton) k).getText()))
				return k;
			if (k instanceof Container) {
				Component b = button((Container) k, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Presses a button as a click does, without waiting for what it starts (it may open a modal dialog). */
	public static void click(final Component b) {
		if (b == null)
			throw new AssertionError("no such button");
		Window w = SwingUtilities.getWindowAncestor(b);
		if (w instanceof Dialog && ((Dialog) w).isModal() && !EventQueue.isDispatchThread()) {
			// A modal dialog shown from another thread hangs that thread when it is closed before its
			// modal loop has begun, so a click waits for that first.
			try {
				Thread.sleep(300);
				idle();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (b instanceof AbstractButton)
					((AbstractButton) b).doClick(0);
				else
					b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, ((Button) b).getLabel()));
			}
		});
	}

	/** Clicks the button labelled so in the showing window of that class. */
	public static void click(Class<? extends Window> c, String label) throws Exception {
		click(button(waitFor(c), label));
	}

	/** Chooses the menu item held in this field of the controller's menus, as a click does. */
	public static void menu(Controller c, String item) throws Exception {
		final MenuItem m = (MenuItem) get(get(c, "mMenus"), item);
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getLabel()));
			}
		});
	}

	/** Types a key on the component, press and release. */
	public static void key(final Component c, final int keyCode, final char ch, final int modifiers) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, now, modifiers, keyCode, ch));
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, now, modifiers, keyCode, ch));
			}
		});
	}

	/** The message of the showing Alert. */
	public static String alertText(Alert a) throws Exception {
		return ((Label) get(a, "mMessageLabel")).getText();
	}

	/** Answers the AWT file dialog that is showing with this file. */
	public static void chooseFile(final File f) throws Exception {
		final FileDialog fd = waitFor(FileDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				// hidden first: the AWT dialog's peer sets its own directory when it hides
				fd.setVisible(false);
				fd.setDirectory(f.getParentFile().getAbsolutePath() + File.separator);
				fd.setFile(f.getName());
				return null;
			}
		});
		waitUntil("file dialog closed", 5000, () -> !fd.isShowing());
	}

	/** Selects these files of the folder the showing AWT file dialog lists, in its multiple mode, and presses OK. */
	public static void chooseFiles(final File... files) throws Exception {
		final FileDialog fd = waitFor(FileDialog.class);
		java.awt.List files_ = null;
		for (Component k : fd.getComponents())
			if (k instanceof java.awt.List)
				files_ = (java.awt.List) k; // the files list, after the folders list
		final java.awt.List list = files_;
		waitUntil("the files listed", 20000, () -> onEdt(() -> {
			int found = 0;
			for (int i = 0; i < list.getItemCount(); i++)
				for (File f : files)
					if (f.getName().equals(list.getItem(i))) {
						list.select(i);
						found++;
					}
			return found == files.length;
		}));
		click(button(fd, "OK"));
		waitUntil("file dialog closed", 5000, () -> !fd.isShowing());
	}

	/** Runs on the event thread and waits for the answer. */
	public static <T> T onEdt(final Callable<T> c) throws Exception {
		final Object[] result = new Object[2];
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result[0] = c.call();
				} catch (Exception e) {
					result[1] = e;
				}
			}
		});
		if (result[1] != null)
			throw (Exception) result[1];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Waits until the event queue has handled what is posted so far. */
	public static void idle() throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	// ---------------------------------------------------------------- program state

	public static Object get(Object o, String name) throws Exception {
		return field(o.getClass(), name).get(o);
	}

	public static void set(Object o, String name, Object value) throws Exception {
		field(o.getClass(), name).set(o, value);
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	public static int status(Controller c) throws Exception {
		return ((Integer) get(c, "mStatus")).intValue();
	}

	/** Waits for the controller's status, up to 2 minutes, answering OK to the notices that can be turned off. */
	public static void waitStatus(final Controller c, final int status) throws Exception {
		waitUntil("status " + status + " (it is " + status(c) + " at the start)", 120000, new Condition() {
			public boolean holds() throws Exception {
				Alert a = find(Alert.class);
				if (a != null && get(a, "mDontShowCkbx") != null && get(a, "mLeftButton") == null)
					answer(a, (Button) get(a, "mRightButton"));
				return status(c) == status;
			}
		});
	}

	/** Opens the file as a drop on the display does. */
	public static void drop(final Controller c, final File f) throws Exception {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				c.processFileDropped(new File[] {f});
			}
		});
		waitStatus(c, Controller.READY);
	}

	/** Starts processing the open file with the action button and waits until it is written. */
	public static void process(Controller c) throws Exception {
		click((Button) get(c, "mActionButton"));
		waitStatus(c, Controller.NO_FILE);
	}

	// ---------------------------------------------------------------- test signals

	/**
	 * A test signal: two quiet sine tones per channel, and in each channel a click at every given
	 * frame: +, - and + at 44.1 kHz, the same cosine over the same time at higher rates (above 96 kHz
	 * the program repairs pair averages, so there both samples of a pair get the same value).
	 * Values are 16-bit.
	 */
	public static int[][] signal(int rate, int frames, int channels, int[] clicks) {
		int[][] s = new int[channels][frames];
		for (int c = 0; c < channels; c++) {
			for (int i = 0; i < frames; i++)
				s[c][i] = (int) (3000 * Math.sin(2 * Math.PI * (440 + 110 * c) * i / rate)
						+ 1500 * Math.sin(2 * Math.PI * 97 * i / rate));
			for (int k : clicks)
				for (int j = 0; j <= 2 * rate / 44100 + (rate > 96000 ? 1 : 0); j++)
					s[c][k + j] += (int) Math.round(14000 * Math.cos(Math.PI * (rate > 96000 ? j & ~1 : j) * 44100 / rate));
		}
		return s;
	}

	/** Writes a PCM WAVE file; samples are 16-bit values scaled to bits (8, 16, 24 or 32). */
	public static File writeWav(File f, int rate, int bits, int[][] s) throws IOException {
		int channels = s.length, frames = s[0].length, bytes = bits / 8;
		DataOutputStream o = new DataOutputStream(new FileOutputStream(f));
		o.writeBytes("RIFF");
		o.writeInt(Integer.reverseBytes(36 + frames * channels * bytes));
		o.writeBytes("WAVEfmt ");
		o.writeInt(Integer.reverseBytes(16));
		o.writeShort(Short.reverseBytes((short) 1));
		o.writeShort(Short.reverseBytes((short) channels));
		o.writeInt(Integer.reverseBytes(rate));
		o.writeInt(Integer.reverseBytes(rate * channels * bytes));
		o.writeShort(Short.reverseBytes((short) (channels * bytes)));
		o.writeShort(Short.reverseBytes((short) bits));
		o.writeBytes("data");
		o.writeInt(Integer.reverseBytes(frames * channels * bytes));
		for (int i = 0; i < frames; i++)
			for (int c = 0; c < channels; c++) {
				long v = bits == 8 ? (s[c][i] >> 8) + 128 : ((long) s[c][i]) << (bits - 16);
				for (int b = 0; b < bytes; b++)
					o.write((int) (v >> (8 * b)));
			}
		o.close();
		return f;
	}

	/** Writes a 16-bit PCM WAVE file in the extensible format, channel mask front left and right. */
	public static File writeExtensibleWav(File f, int rate, int[][] s) throws IOException {
		byte[] pcm = java.nio.file.Files.readAllBytes(writeWav(f, rate, 16, s).toPath());
		ByteBuffer b = ByteBuffer.allocate(pcm.length + 24).order(ByteOrder.LITTLE_ENDIAN);
		b.put(pcm, 0, 36).putInt(4, pcm.length + 16).putInt(16, 40).putShort(20, (short) 0xfffe);
		// extension size, valid bits, channel mask, then the PCM sub-format GUID
		b.putShort((short) 22).putShort((short) 16).putInt(3).putInt(1).putShort((short) 0).putShort((short) 0x10);
		b.put(new byte[] {(byte) 0x80, 0, 0, (byte) 0xaa, 0, 0x38, (byte) 0x9b, 0x71}).put(pcm, 36, pcm.length - 36);
		FileOutputStream o = new FileOutputStream(f);
		o.write(b.array());
		o.close();
		return f;
	}

	/** Writes 32-bit float WAVE data, samples scaled from 16-bit values. */
	public static File writeFloatWav(File f, int rate, int[][] s) throws IOException {
		writeWav(f, rate, 32, s);
		RandomAccessFile r = new RandomAccessFile(f, "rw");
		r.seek(20);
		r.write(3); // format tag 3: IEEE float
		r.seek(44);
		for (int i = 0; i < s[0].length; i++)
			for (int c = 0; c < s.length; c++)
				r.writeInt(Integer.reverseBytes(Float.floatToIntBits(s[c][i] / 32768f)));
		r.close();
		return f;
	}

	/** Writes a 16-bit AIFF file, or an AIFC file of the given compression type ("sowt" little-endian, "fl32" float). */
	public static File writeAiff(File f, int rate, int[][] s, String compression) throws IOException {
		int channels = s.length, frames = s[0].length, bits = "fl32".equals(compression) ? 32 : 16;
		int data = frames * channels * bits / 8, comm = compression == null ? 18 : 22;
		DataOutputStream o = new DataOutputStream(new FileOutputStream(f));
		o.writeBytes("FORM");
		o.writeInt(4 + 8 + comm + 16 + data);
		o.writeBytes(compression == null ? "AIFF" : "AIFC");
		o.writeBytes("COMM");
		o.writeInt(comm);
		o.writeShort(channels);
		o.writeInt(frames);
		o.writeShort(bits);
		int exp = 31 - Integer.numberOfLeadingZeros(rate);
		o.writeShort(16383 + exp);
		o.writeInt(rate << (31 - exp));
		o.writeInt(0);
		if (compression != null)
			o.writeBytes(compression);
		o.writeBytes("SSND");
		o.writeInt(8 + data);
		o.writeInt(0);
		o.writeInt(0);
		for (int i = 0; i < frames; i++)
			for (int c = 0; c < channels; c++) {
				if (bits == 32)
					o.writeFloat(s[c][i] / 32768f);
				else if ("sowt".equals(compression))
					o.writeShort(Short.reverseBytes((short) s[c][i]));
				else
					o.writeShort(s[c][i]);
			}
		o.close();
		return f;
	}

	/** Reads a PCM or float WAVE file into 16-bit values per channel. */
	public static int[][] readWav(File f) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(f));
		byte[] all = new byte[(int) f.length()];
		in.readFully(all);
		in.close();
		int channels = 0, bits = 0, tag = 1, p = 12;
		while (p + 8 <= all.length) {
			String id = new String(all, p, 4, "ISO-8859-1");
			int size = le(all, p + 4, 4);
			if (id.equals("fmt ")) {
				tag = le(all, p + 8, 2);
				channels = le(all, p + 10, 2);
				bits = le(all, p + 22, 2);
			}
			if (id.equals("data")) {
				int bytes = bits / 8, frames = size / (channels * bytes);
				int[][] s = new int[channels][frames];
				for (int i = 0; i < frames; i++)
					for (int c = 0; c < channels; c++) {
						int v = le(all, p + 8 + (i * channels + c) * bytes, bytes);
						v = (v << (32 - bits)) >> (32 - bits);
						s[c][i] = tag == 3 ? Math.round(Float.intBitsToFloat(v) * 32768) : v >> (bits - 16);
					}
				return s;
			}
			p += 8 + size + (size & 1);
		}
		throw new IOException("no data chunk");
	}

	private static int le(byte[] b, int p, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--)
			v = (v << 8) | (b[p + i] & 0xff);
		return v;
	}
}
