package selmeria;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//--------------------- interface IUserSetting ---------------------------------

/**
 * A named set of processing settings, as the product defines it.
 */

public interface IUserSetting {

	public String getName();

	public void dispose();

	public void readSetting(DataInputStream dataIn, int version) throws IOException;

	public void writeSetting(DataOutputStream dataOut) throws IOException;

	public void updateSetting(IUserSetting setting);
}
