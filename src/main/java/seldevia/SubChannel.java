package seldevia;

/**
 * The lower wavelet level behind the methods x2 and x3. Its parent's low band is fed into a
 * Channel of its own in band mode, which splits it again with the same Daubechies-4 filters and
 * scans both halves for clicks as its parent does. Every region that Channel would export marks
 * the matching parent frames with 0x40, so the parent's scans use their lower thresholds there.
 * With pSubChannels > 0 that Channel builds the next SubChannel itself, as its parent did.
 */
public final class SubChannel
{
	/**
	 * The copy of the parent's low band that the engine reads as its input. It must hold the
	 * frames of one engine step, and its length must be a power of two.
	 */
	private static final int RING_LENGTH = 4096;
	private static final int RING_MASK = RING_LENGTH - 1;

	private Channel mEngine;
	private int[] mRing;
	private int[] mLoSamples;
	private byte[] mFlags;
	private int mLoMask;
	private int mReadCount;
	private int mStepLength;
	private int mSteps;
	private int mStepCount;
	private int mPipelineLength;
	private int mMaxRepair;

	/**
	 * pNumberOfSamples is the parent's frame count, pProcessLength the frames of this level per
	 * parent step. The engine runs once per mSteps parent steps, since it reads a whole step of
	 * its own each time. pParent and pEdge go unused: each level only marks the flags it is given
	 * in init, and the engine's band mode keeps the same edge.
	 */
	public SubChannel(int pChannel, SubChannel pParent, int pSubChannels, int pNumberOfSamples,
			int pProcessLength, int pEdge, boolean pReverse)
	{
		mRing = new int[RING_LENGTH];
		mEngine = new Channel(null, null, pChannel, null, null, mRing, null, pNumberOfSamples,
				pSubChannels + 1, pReverse);
		mEngine.setOwner(this);
		// Channel's statics hold the values of the engine just built. Example, x2: the engine
		// reads 1152 parent frames per step, so it runs every second step of 288 frames here.
		mStepLength = 2 * pProcessLength;
		mSteps = Channel.getProcessLength() / mStepLength;
		// The engine's output lags its input by its pipeline, and by up to mSteps - 1 steps more
		// while the copy fills.
		mPipelineLength = Channel.getFilterLength() / 2 + (mSteps - 1) * pProcessLength;
		// The engine's longest region, in parent frames, as frames of this level.
		mMaxRepair = Channel.getMaxAutoRepair() / 2;
		mReadCount = 0;
		mStepCount = 0;
	}

	/**
	 * pLoSamples is the parent's low band ring and pFlags its flags, both indexed by parent frame
	 * with a power-of-two length. Nothing is allocated here, so it does not fail.
	 */
	public final boolean init(int[] pLoSamples, byte[] pFlags)
	{
		mLoSamples = pLoSamples;
		mFlags = pFlags;
		mLoMask = mLoSamples.length - 1;
		return true;
	}

	public final void dispose()
	{
		if (mEngine != null)
			mEngine.dispose();
		mEngine = null;
		mRing = null;
		mLoSamples = null;
		mFlags = null;
	}

	public final void setParameters(int pClickness)
	{
		mEngine.setParameters(pClickness, 0, false);
	}

	public final int getPipelineLength()
	{
		return mPipelineLength;
	}

	public final int getMaxRepair()
	{
		return mMaxRepair;
	}

	/**
	 * Called once per parent step, after the parent has read its frames for it. Copies them for
	 * the engine, then runs the engine once its step is complete.
	 */
	public final void processSamples()
	{
		for (int i = 0; i < mStepLength; ++i)
		{
			mRing[mReadCount & RING_MASK] = mLoSamples[mReadCount & mLoMask];
			++mReadCount;
		}
		if (++mStepCount == mSteps)
		{
			mStepCount = 0;
			mEngine.processSamples();
		}
	}

	/**
	 * The engine's region [pStart, pEnd) in parent frames, as its export would rebuild them.
	 */
	final void markFrames(int pStart, int pEnd)
	{
		for (int i = pStart; i < pEnd; ++i)
			mFlags[i & mLoMask] |= 0x40;
	}
}
