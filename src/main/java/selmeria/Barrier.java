package selmeria;

//--------------------- class Barrier ---------------------------------

/**
 * Keeps the processing threads in lockstep: each waits until all parties of the cycle have arrived.
 * A thread that arrives leaving is counted in this cycle and dropped from the party for the later
 * ones. freeAll releases every waiting thread and lets all later waits pass.
 */

public final class Barrier {


	// instance variables

	private int mParties;
	private int mWaiting = 0;
	private int mLeaving = 0;
	private int mCycle = 0;
	private boolean mFreed = false;


	// constructor

	public Barrier(int parties)
	{
		mParties = parties;
	}


	public final synchronized void threadWaiting(boolean leaving)
	{
		int cycle = mCycle;

		if (mFreed)
			return;

		mWaiting++;
		if (leaving)
			mLeaving++;

		if (mWaiting >= mParties) {

			// the last to arrive starts the next cycle

			mParties -= mLeaving;
			mWaiting = 0;
			mLeaving = 0;
			mCycle++;
			notifyAll();
			return;
		}

		while ((cycle == mCycle) && !mFreed) {
			try {
				wait();
			}
			catch (InterruptedException e) {
				return;
			}
		}
	}


	public final synchronized void freeAll()
	{
		mFreed = true;
		notifyAll();
	}
}
