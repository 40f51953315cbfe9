package selmeria;

//--------------------- class DecodeRegCode ---------------------------------

/**
 * STAND-IN for the registration-code decoder of the licence check, whose algorithm is not part of
 * this source. It accepts no code: every decoded code is invalid, so only the trial period applies.
 */

public final class DecodeRegCode {


	// instance variables

	private boolean mValid = false;


	// constructor

	public DecodeRegCode(boolean debug, String configuration)
	{
	}


	public final void decode(String regCode)
	{
		mValid = false;
	}


	public final boolean isRegCodeValid()
	{
		return mValid;
	}


	public final String getUserSeed()
	{
		return "";
	}
}
