/*
 * Checks that dropping each unsupported audio file brings up an Alert whose text is the file's
 * base name, then Strings entry 214, then the specific reason. Small WAVE or AIFC files are
 * written into DATA with chosen header fields. Each is dropped on the event thread, and its alert
 * text is read and dismissed before the next drop.
 */
package selmeria;

import static org.junit.Assert.assertEquals;
import static seldevia.TestSupport.*;

import java.awt.Button;
import java.awt.EventQueue;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;

import seldevia.CRController;

/**
 * The reason FileAlert gives for each kind of file IOStreamBase refuses, opened as a drop on the
 * display.
 */
public class FileAlertTest {

	@After
	public void tearDown() throws Exception {
		closeAll();
	}

	@Test
	public void eachRefusedFileGetsItsReason() throws Exception {
		CRController app = start();
		// The rate reason names the file's 384000 Hz, then the application name, then the 192000
		// Hz limit.
		String rate = Strings.getString(209) + "384000 Hz, " + app.getApplicationName() + Strings.getString(210) + "192000 Hz";

		assertReason(app, wave("avi", "AVI ", 1, 2, 44100, 16, 400, 400), Strings.getString(215));
		assertReason(app, wave("adpcm", "WAVE", 2, 2, 44100, 16, 400, 400), Strings.getString(206) + "0x0002");
		assertReason(app, wave("three", "WAVE", 1, 3, 44100, 16, 600, 600), Strings.getString(207) + "3");
		assertReason(app, wave("fast", "WAVE", 1, 2, 384000, 16, 400, 400), rate);
		assertReason(app, wave("double", "WAVE", 3, 2, 44100, 64, 1600, 1600), Strings.getString(208) + "64");
		// This header claims 40000 data bytes, but only 400 are written, so the data chunk runs
		// past the end of the file.
		assertReason(app, wave("short", "WAVE", 1, 2, 44100, 16, 40000, 400), Strings.getString(211));
		assertReason(app, ulaw(), Strings.getString(206) + "ulaw");
	}

	private static void assertReason(final CRController app, final File f, String reason) throws Exception {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				app.processFileDropped(new File[] {f});
			}
		});
		Alert alert = waitFor(Alert.class);
		String text = alertText(alert);
		click((Button) get(alert, "mRightButton"));
		// The old alert must be gone first, or the next drop's waitFor could return it again.
		waitUntil("alert closed", 5000, new Condition() {
			public boolean holds() {
				return find(Alert.class) == null;
			}
		});
		String name = f.getName();
		// For example, "fast.wav" gives "fast" followed by string 214 and the rate reason.
		assertEquals(name.substring(0, name.lastIndexOf('.')) + Strings.getString(214) + reason, text);
	}

	/** A RIFF file with a 16-byte format chunk and a data chunk that claims dataLength bytes. */
	private static File wave(String name, String type, int tag, int channels, int rate, int bits, int dataLength, int bytes) throws Exception {
		File f = new File(DATA, name + ".wav");
		DataOutputStream o = new DataOutputStream(new FileOutputStream(f));
		o.writeBytes("RIFF");
		// RIFF is little-endian and DataOutputStream writes big-endian, hence reverseBytes. The
		// size is 36 + bytes: 4 type bytes, 24 for the format chunk and 8 for the data chunk
		// header.
		o.writeInt(Integer.reverseBytes(36 + bytes));
		o.writeBytes(type + "fmt ");
		o.writeInt(Integer.reverseBytes(16));
		o.writeShort(Short.reverseBytes((short) tag));
		o.writeShort(Short.reverseBytes((short) channels));
		o.writeInt(Integer.reverseBytes(rate));
		// This is the byte rate; for 44100 Hz stereo at 16 bits, 44100 * 2 * 16 / 8 = 176400.
		o.writeInt(Integer.reverseBytes(rate * channels * bits / 8));
		o.writeShort(Short.reverseBytes((short) (channels * bits / 8)));
		o.writeShort(Short.reverseBytes((short) bits));
		o.writeBytes("data");
		o.writeInt(Integer.reverseBytes(dataLength));
		o.write(new byte[bytes]);
		o.close();
		return f;
	}

	/** An AIFC file of 100 stereo frames compressed as "ulaw" at 44.1 kHz. */
	private static File ulaw() throws Exception {
		File f = new File(DATA, "law.aifc");
		DataOutputStream o = new DataOutputStream(new FileOutputStream(f));
		o.writeBytes("FORM");
		// AIFC is big-endian, so values go in as written. The size is 4 for the form type, 32 for
		// COMM with its header, 16 for the SSND header with offset and block size, and 200 sample
		// bytes.
		o.writeInt(4 + 32 + 16 + 200);
		o.writeBytes("AIFCCOMM");
		// The 24 bytes are channels 2, frames 4, sample size 2, rate 10, compression type 4 and
		// the padded empty name 2.
		o.writeInt(24);
		o.writeShort(2);
		o.writeInt(100);
		o.writeShort(16);
		o.writeShort(0x400E);		// 44100 as 80-bit extended
		o.writeLong(0xAC44000000000000L);
		o.writeBytes("ulaw");
		o.writeShort(0);			// empty name, padded
		o.writeBytes("SSND");
		o.writeInt(8 + 200);
		o.writeLong(0);
		o.write(new byte[200]);
		o.close();
		return f;
	}
}
