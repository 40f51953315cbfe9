package selmeria;

//--------------------- class Job ---------------------------------

/**
 * A file to process: its sound stream and the settings it is processed with.
 */

public final class Job {


	// instance variables

	private IOStreamBase mIOStream;
	private IUserSetting mIUserSetting = null;


	// constructor

	public Job(IOStreamBase ioStream)
	{
		mIOStream = ioStream;
	}


	public final IOStreamBase getIOStream()
	{
		return mIOStream;
	}


	public final void addIUserSetting(IUserSetting setting)
	{
		mIUserSetting = setting;
	}


	public final IUserSetting getIUserSetting()
	{
		return mIUserSetting;
	}


	public final void dispose()
	{
		if (mIUserSetting != null)
			mIUserSetting.dispose();
		mIUserSetting = null;
		mIOStream = null;
	}
}
