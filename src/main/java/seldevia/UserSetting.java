/*
 * Holds one named set of processing values: sensitivity, auto-repair and de-crackle levels, pitch
 * and reverse flags, a method and a stereo mode. The values are stored in Preferences by key, or
 * in a binary stream in a fixed order. sameAs compares a panel's current values with this setting,
 * so the caller can find a setting that matches them.
 */
package seldevia;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.prefs.Preferences;

import selmeria.Controller;
import selmeria.IUserSetting;

// ===============================================================================================\\
//                                       UserSetting
// ===============================================================================================\\

public final class UserSetting implements IUserSetting {
	private String mName; // Name to compare with selected menu item
	private int mSensitivity;
	private int mAutoRepair;
	private int mDeCrackle;
	private boolean mDetectPitch;
	private boolean mReverse;
	private int mMethod;
	private int mMode;

	public UserSetting(String name) {
		mName = name;
	}

	public UserSetting(String name, int sensitivity, int deCrackle, int autoRepair,
	boolean detectPitch, boolean reverse, int method, int mode) {
		mName = name;
		updateSetting(sensitivity, deCrackle, autoRepair, detectPitch, reverse, method, mode);
	}

	public void dispose() {
		mName = null;
	}

	/**
	 * The parameter order (sensitivity, deCrackle, autoRepair) differs from the stream order
	 * (sensitivity, autoRepair, deCrackle), so callers must follow this signature.
	 */
	public void updateSetting(int sensitivity, int deCrackle, int autoRepair,
	boolean detectPitch, boolean reverse, int method, int mode) {
		mSensitivity = sensitivity;
		mDeCrackle = deCrackle;
		mAutoRepair = autoRepair;
		mDetectPitch = detectPitch;
		mReverse = reverse;
		mMethod = method;
		mMode = mode;
	}

	/**
	 * Copies every value except the name. Any IUserSetting that is not a UserSetting causes a
	 * ClassCastException.
	 */
	public void updateSetting(IUserSetting setting) {
		UserSetting userSetting = (UserSetting) setting;
		mSensitivity = userSetting.getSensitivity();
		mDeCrackle = userSetting.getDeCrackle();
		mAutoRepair = userSetting.getAutoRepair();
		mDetectPitch = userSetting.getDetectPitch();
		mReverse = userSetting.getReverse();
		mMethod = userSetting.getMethod();
		mMode = userSetting.getMode();
	}

	public boolean sameAs(int sensitivity, int deCrackle, int autoRepair,
	boolean detectPitch, boolean reverse, int method, int mode) {
		// An autoRepair of -1 or less skips the auto-repair check. For example, a stored mode of 1
		// matches a query mode of 2 or 1, but not 0.
		if (autoRepair > -1 && autoRepair != mAutoRepair) return false;
		// mode 2 (mono) matches any stored mode
		return (mSensitivity == sensitivity && mDeCrackle == deCrackle && mMethod == method
			&& mDetectPitch == detectPitch && mReverse == reverse
			&& (mMode == mode || mode == 2));
	}

	/**
	 * The version is ignored. Each key falls back to its default when missing, and values pass
	 * through Controller.limitValue with bounds 0–100 for the three levels, 0–3 for method and 0–1
	 * for mode.
	 */
	public void readSetting(Preferences settings, int version) throws Exception {
		mSensitivity = Controller.limitValue(settings.getInt("sensitivity", 50), 0, 100);
		mAutoRepair = Controller.limitValue(settings.getInt("autorepair", 100), 0, 100);
		mDeCrackle = Controller.limitValue(settings.getInt("decrackle", 0), 0, 100);
		mDetectPitch = settings.getBoolean("detectpitch", false);
		mReverse = settings.getBoolean("reverse", true);
		mMethod = Controller.limitValue(settings.getInt("method", 1), 0, 3);
		mMode = Controller.limitValue(settings.getInt("mode", 0), 0, 1);
	}

	/**
	 * Reads in the order that writeSetting writes, but starts after the name, so the caller must
	 * already have read the UTF name. Streams of version 38 or lower have no reverse flag, so
	 * mReverse keeps its current value.
	 */
	public void readSetting(DataInputStream dataIn, int version) throws IOException {
		mSensitivity = Controller.limitValue(dataIn.readInt(), 0, 100);
		mAutoRepair = Controller.limitValue(dataIn.readInt(), 0, 100);
		mDeCrackle = Controller.limitValue(dataIn.readInt(), 0, 100);
		mDetectPitch = dataIn.readBoolean();
		if (version > 38) mReverse = dataIn.readBoolean();
		mMethod = Controller.limitValue(dataIn.readInt(), 0, 3);
		mMode = Controller.limitValue(dataIn.readInt(), 0, 1);
	}

	public void writeSetting(Preferences settings) throws Exception {
		settings.putInt("sensitivity", mSensitivity);
		settings.putInt("autorepair", mAutoRepair);
		settings.putInt("decrackle", mDeCrackle);
		settings.putBoolean("detectpitch", mDetectPitch);
		settings.putBoolean("reverse", mReverse);
		settings.putInt("method", mMethod);
		settings.putInt("mode", mMode);
	}

	/**
	 * The name comes first, followed by the values in the same order that
	 * readSetting(DataInputStream) reads them.
	 */
	public void writeSetting(DataOutputStream dataOut) throws IOException {
		dataOut.writeUTF(mName);
		dataOut.writeInt(mSensitivity);
		dataOut.writeInt(mAutoRepair);
		dataOut.writeInt(mDeCrackle);
		dataOut.writeBoolean(mDetectPitch);
		dataOut.writeBoolean(mReverse);
		dataOut.writeInt(mMethod);
		dataOut.writeInt(mMode);
	}

	public String toString() {
		return mName + " " + mSensitivity + " " + mAutoRepair + " " + mDeCrackle +
			" " + mDetectPitch + " " + mReverse + " " + mMethod + " " + mMode;
	}

	// Getters & Setters

	public String getName() { return mName; }

	public int getSensitivity() { return mSensitivity; }
	public void setSensitivity(int sensitivity) { mSensitivity = sensitivity; }

	public int getDeCrackle() { return mDeCrackle; }
	public void setDeCrackle(int decrackle) { mDeCrackle = decrackle; }

	public int getAutoRepair() { return mAutoRepair; }
	public void setAutoRepair(int autoRepair) { mAutoRepair = autoRepair; }

	public boolean getDetectPitch() { return mDetectPitch; }
	public void setDetectPitch(boolean detectPitch) { mDetectPitch = detectPitch; }

	public boolean getReverse() { return mReverse; }
	public void setReverse(boolean reverse) { mReverse = reverse; }

	public int getMethod() { return mMethod; }
	public void setMethod(int method) { mMethod = method; }

	public int getMode() { return mMode; }
	public void setMode(int mode) { mMode = mode; }
}
