/*
 * Removes clicks and crackle from one audio channel, as a worker thread stepped by two barriers.
 * Each step reads interleaved samples from a shared power-of-two ring. In wavelet mode it splits
 * each sample pair into low and high bands with a Daubechies-4 analysis, and it writes frames into
 * private rings that also keep untouched copies. Burg lattice fits give per-block excitation
 * (absolute residuals) and reflection coefficients. A Kalman smoother rewrites crackly frames, and
 * a windowed energy test scans a fixed lag behind the input for clicks, which are bridged by
 * cross-faded forward and backward prediction. Frames leave mPipelineLength steps after entry, and
 * flagged runs go to the Process or an owning SubChannel, with per-frame state carried in mFlags.
 */
package seldevia;

import selmeria.Alert;
import selmeria.Barrier;
import selmeria.Controller;
import selmeria.Strings;

public final class Channel extends Thread
{
	/**
	 * Longest run, in output samples, that one export or one public constructRepair call may
	 * cover; it also sizes the export staging arrays and the per-band repair arrays.
	 */
	public static final int MAX_REPAIR = 2048;

	/**
	 * Block size for excitation and coefficient fits; because it is a power of two, masking with
	 * BLOCK_MASK gives the position within a block.
	 */
	private static final int BLOCK_LENGTH = 256;
	private static final int BLOCK_MASK = BLOCK_LENGTH - 1;

	/**
	 * PROCESS_LENGTH (576) is the number of frames read per processSamples call in single-band
	 * mode. RESCAN_LENGTH (384) is the margin rescanned around a recent repair and added past the
	 * end of an excitation range.
	 */
	private static final int PROCESS_LENGTH = 9 * BLOCK_LENGTH / 4;
	private static final int RESCAN_LENGTH = 3 * BLOCK_LENGTH / 2;
	private static final int LPC_LENGTH = 10;
	/**
	 * Length of the Kalman state ring and side of its square covariance matrix; a power of two so
	 * KALMAN_MASK wraps slot indices.
	 */
	private static final int KALMAN_LENGTH = 64;
	private static final int KALMAN_MASK = KALMAN_LENGTH - 1;
	/**
	 * Prediction orders in constructRepair run from MIN_PRED (50) to MAX_PRED (512). MAX_SAMPLE
	 * (1280 = 2 × 512 + 256) bounds every Burg window used here, and that bound sizes wfwd and
	 * wbck.
	 */
	private static final int MIN_PRED = 50;
	private static final int MAX_PRED = 2 * BLOCK_LENGTH;
	private static final int MIN_SAMPLE = MAX_PRED / 2;
	private static final int MAX_SAMPLE = 5 * MAX_PRED / 2;
	/**
	 * Size of fwdData and bckData, which each hold one prediction order of context plus the gap
	 * being bridged.
	 */
	private static final int MAX_REPAIR_DATA = 18 * BLOCK_LENGTH;

	// Daubechies-4 analysis (h) and synthesis (f) filter coefficients
	private static final double hl1 = (1.0 - Math.sqrt(3.0)) / Math.sqrt(32.0);
	private static final double hl2 = (3.0 - Math.sqrt(3.0)) / Math.sqrt(32.0);
	private static final double hl3 = (3.0 + Math.sqrt(3.0)) / Math.sqrt(32.0);
	private static final double hl4 = (1.0 + Math.sqrt(3.0)) / Math.sqrt(32.0);
	/**
	 * The synthesis taps are the analysis taps in reverse order, and the high-pass taps are the
	 * low-pass taps reversed with alternating signs, as in an orthogonal wavelet pair. This lets
	 * the output stage rebuild sample pairs from the two bands.
	 */
	private static final double fl5 = hl1;
	private static final double fl4 = hl2;
	private static final double fl3 = hl3;
	private static final double fl2 = hl4;
	private static final double hh1 = hl4;
	private static final double hh2 = -hl3;
	private static final double hh3 = hl2;
	private static final double hh4 = -hl1;
	private static final double fh5 = hh1;
	private static final double fh4 = hh2;
	private static final double fh3 = hh3;
	private static final double fh2 = hh4;

	/**
	 * Static and written by every constructor, so all instances see the values of the Channel
	 * built last.
	 */
	private static int sFilterLength;
	private static int sProcessLength;
	private static int sMaxAutoRepair;

	private Barrier mBarrier1;
	private Barrier mBarrier2;

	private double[] fwdCoeffs;
	private double[] bckCoeffs;
	private double[] fwdData;
	private double[] bckData;
	private double[] wfwd;
	private double[] wbck;
	private double[] wkm;

	private SubChannel mSubChannel;
	private SubChannel mOwner;
	private int mNumSubChannels;
	/**
	 * Shared input ring indexed with mSuperBufferMask = length − 1, so its length must be a power
	 * of two.
	 */
	private int[] mSamples;
	private int[] mOriginal;
	/**
	 * Working band frames, which repairs overwrite. The matching *Original rings keep the analysed
	 * values, which detectPitch uses to restore undone repairs. Every per-frame ring has length
	 * mBufferLength and is indexed with mBufferMask.
	 */
	private int[] mLoSamples;
	private int[] mHiSamples;
	private int[] mLoOriginal;
	private int[] mHiOriginal;
	private int[] mExportSamples;
	private int[] mExportFlags;
	private int[] mLoTemp;
	private int[] mHiTemp;
	/**
	 * Absolute forward and backward Burg residuals per frame. generateExcitation fills them block
	 * by block, and the Kalman and click detectors read them.
	 */
	private double[] mLoFwdExcit;
	private double[] mLoBckExcit;
	private double[] mHiFwdExcit;
	private double[] mHiBckExcit;
	/**
	 * Per-frame flag bits. 1 marks a click repair written by applyRepair, 4 a sample changed by
	 * the Kalman stage, 0x10 a de-pitch mark from detectPitch, and 0x20 a manual-repair mark. Bit
	 * 0x40 is only read and cleared here, and it selects the lower detection thresholds.
	 */
	private byte[] mFlags;
	/**
	 * Ring of reflection-coefficient sets, LPC_LENGTH per block, in the slot of the block index
	 * modulo mCoeffLength / LPC_LENGTH.
	 */
	private double[] mLoRefCoeffs;
	private double[] mHiRefCoeffs;
	private double[] mLoKalmanCoeffs;
	private double[] mHiKalmanCoeffs;
	/**
	 * The newest KALMAN_LENGTH samples of each band as smoothed estimates, indexed by frame modulo
	 * 64. The covariance of those estimates is stored row-major with ring-wrapped row and column
	 * indices.
	 */
	private double[] mLoKalmanState;
	private double[] mHiKalmanState;
	private double[] mLoKalmanP;
	private double[] mHiKalmanP;
	/**
	 * Scratch for kalmanStep: the covariance times the predictor (R), and R divided by the
	 * innovation variance (the gain N).
	 */
	private double[] mRcoeffs;
	private double[] mNcoeffs;
	/**
	 * Replacement values from the latest reconstruction: index 0 belongs to the first frame of
	 * mLoInfo or mHiInfo.
	 */
	private int[] mLoFixed;
	private int[] mHiFixed;
	/**
	 * Half-open frame ranges [start, end) of the repair being built; mInfo is shared scratch for
	 * findRepair and for range conversion.
	 */
	private int[] mLoInfo;
	private int[] mHiInfo;
	private int[] mInfo;
	/**
	 * Up to twelve [start, end) runs collected by detectPitch; pair 0 is the run that triggered
	 * it.
	 */
	private int[] mPitchData;
	private int mSuperBufferMask;
	private int mBufferLength;
	private int mBufferMask;
	private int mPipelineLength;
	private int mCoeffLength;
	/**
	 * Newest input pair. processSamples keeps the previous pair in locals, so each wavelet frame
	 * spans four samples.
	 */
	private int mSmpl;
	private int mSmph;
	private Process mProcess;
	private int mChannel;
	/**
	 * mFrameCount counts frames read in, and mOutputCount trails it by mPipelineLength.
	 */
	private int mFrameCount;
	private int mOutputCount;
	private int mNumberOfSamples;
	private int mNumberOfFrames;
	private int mLoopTotal;
	private int mBlockCount;
	private int mReadCount;
	/**
	 * Export state: a run of flagged output samples is gathered from mFirstExport onward until a
	 * clean frame ends it. mCancelExport drops the run instead of handing it on.
	 */
	private boolean mExportingRepair;
	private boolean mCancelExport;
	private int mFirstExport;
	private int mExcitCount;
	private int mExcitOffset;
	private boolean mWavelet;
	private boolean mReverse;
	private boolean mDeClick;
	/**
	 * Factors of the current scan. Each is copied from the normal or the lower set depending on
	 * bit 0x40 of the frame where a suspect run begins.
	 */
	private double mSrchFactor;
	private double mDetFactor;
	private double mNormalThreshold;
	private double mNormalSrchFactor;
	private double mNormalDetFactor;
	private double mLowerThreshold;
	private double mLowerSrchFactor;
	private double mLowerDetFactor;
	/**
	 * mCurrOffset is how far behind the input the click scan currently is; it is kept between
	 * mMinOffset and mMaxOffset except while a run is open.
	 */
	private int mCurrOffset;
	private int mMinOffset;
	private int mMaxOffset;
	private int mRescanCount;
	/**
	 * Earliest start of a repair made outside a rescan; mLoopTotal means none is pending.
	 */
	private int mLastRepair;
	private int mMaxAutoRepair;
	private int mEdge;
	private boolean mDeCrackle;
	private double mKalFactor;
	private double mKalmanLambda;
	/**
	 * mKalmanCount is the frame the Kalman stage is at, and mKalmanLimit the point where it stops.
	 */
	private int mKalmanCount;
	private int mKalmanLimit;
	private double mLoKalmanAverage;
	private double mHiKalmanAverage;
	/**
	 * Per band: [0] counts down the smoother steps still due, [1] counts steps taken in the
	 * current run, and [2] is a crackle score that decides whether coefficients are refitted when
	 * a run ends.
	 */
	private int[] mLoKalmanCount;
	private int[] mHiKalmanCount;
	/**
	 * mWnd is the width of the peak window; mShld is the width of the pre and post averaging
	 * windows.
	 */
	private int mWnd;
	private int mShld;
	private boolean mCacheInited;
	/**
	 * Running window sums kept between frames of a scan; mCacheInited false forces them to be
	 * summed afresh.
	 */
	private double mLoPeak;
	private double mLoPreAv;
	private double mLoPostAv;
	private double mHiPeak;
	private double mHiPreAv;
	private double mHiPostAv;
	private boolean mDetectPitch;
	private boolean mCheckingIn;
	private boolean mCheckingOut;
	private boolean mPitchCheck;
	private int mPitchCount;
	/**
	 * Flagged runs that have passed the Kalman checkpoint but not yet reached output; detectPitch
	 * runs only when this exceeds four.
	 */
	private int mRepairsPending;
	private int mMinPitch;
	private int mCurrPitch;
	private boolean mCheckingForManualRepair;
	private int mManualRepairCount;

	/**
	 * Pipeline lag in input samples, as set by the last constructed Channel; it is twice the frame
	 * lag in wavelet mode.
	 */
	public static int getFilterLength()
	{
		return sFilterLength;
	}

	public static int getProcessLength()
	{
		return sProcessLength;
	}

	static int getMaxAutoRepair()
	{
		return sMaxAutoRepair;
	}

	public Channel(Controller pController, Process pProcess, int pChannel, Barrier pBarrier1,
			Barrier pBarrier2, int[] pSamples, int[] pOriginal, int pNumberOfSamples,
			int pChannels, boolean pReverse)
	{
		int delay;
		// pChannels > 0 selects two-band wavelet mode, and each level beyond the first is
		// delegated to one nested SubChannel.
		if (pChannels > 0)
			mNumSubChannels = pChannels - 1;
		else
			mNumSubChannels = 0;
		mReverse = pReverse;
		if (mNumSubChannels > 0)
		{
			// The nested level is handed half the sample count. Its pipeline length plus
			// PROCESS_LENGTH, doubled, becomes the delay added to this level's stage lags and
			// offsets.
			mSubChannel = new SubChannel(pChannel, null, mNumSubChannels - 1,
					pNumberOfSamples / 2, 9 * BLOCK_LENGTH / 8, BLOCK_LENGTH / 8, mReverse);
			delay = 2 * (mSubChannel.getPipelineLength() + PROCESS_LENGTH);
		}
		else
		{
			delay = 0;
		}
		mProcess = pProcess;
		mChannel = pChannel;
		mBarrier1 = pBarrier1;
		mBarrier2 = pBarrier2;
		mSamples = pSamples;
		mOriginal = pOriginal;
		mSuperBufferMask = mSamples.length - 1;
		mNumberOfSamples = pNumberOfSamples;
		mExportingRepair = false;
		mCancelExport = false;
		if (pChannels > 0)
		{
			// Wavelet frames hold two samples, so the frame count is half the sample count.
			// Example with no nested level: mMaxAutoRepair = 128 + 32 × 0 = 128 frames, and
			// sMaxAutoRepair = 256.
			sProcessLength = 9 * BLOCK_LENGTH / 2;
			mNumberOfFrames = mNumberOfSamples / 2;
			mWavelet = true;
			mMinPitch = BLOCK_LENGTH / 16;
			mMaxAutoRepair = BLOCK_LENGTH / 2 + BLOCK_LENGTH / 8 * mNumSubChannels;
			if (mNumSubChannels == 0)
				sMaxAutoRepair = 2 * mMaxAutoRepair;
			else
				sMaxAutoRepair = Math.min(16 * BLOCK_LENGTH, 2 * mMaxAutoRepair + 4
						* mSubChannel.getMaxRepair());
			mEdge = BLOCK_LENGTH / 8;
			mKalmanLambda = .996;
		}
		else
		{
			// Single band, one sample per frame: both repair limits are 256 and the edge guard is
			// one quarter block.
			sProcessLength = 9 * BLOCK_LENGTH / 4;
			mNumberOfFrames = mNumberOfSamples;
			mWavelet = false;
			mMinPitch = BLOCK_LENGTH / 8;
			mMaxAutoRepair = BLOCK_LENGTH;
			sMaxAutoRepair = mMaxAutoRepair;
			mEdge = BLOCK_LENGTH / 4;
			mKalmanLambda = .998;
		}
		mBufferLength = 16 * BLOCK_LENGTH;
		// The lag covers a 4096-frame buffer, the nested delay and the longest automatic repair.
		// The ring is then doubled up to a power of two at least that long so masks can wrap it.
		// Example, single band: 4096 + 0 + 256 = 4352, so mBufferLength becomes 8192 and
		// mCoeffLength becomes 320.
		mPipelineLength = mBufferLength + delay + sMaxAutoRepair;
		if (mWavelet)
			sFilterLength = 2 * mPipelineLength;
		else
			sFilterLength = mPipelineLength;
		while (mPipelineLength > mBufferLength)
			mBufferLength *= 2;
		mBufferMask = mBufferLength - 1;
		mCoeffLength = LPC_LENGTH * mBufferLength / BLOCK_LENGTH;
		if (mChannel == 2)
			System.out.println("create channel " + mChannel + " mNumSubChannels "
					+ mNumSubChannels + " delay " + delay + " mPipelineLength " + mPipelineLength
					+ " mBufferLength " + mBufferLength + " mMaxAutoRepair " + mMaxAutoRepair
					+ " sMaxAutoRepair " + sMaxAutoRepair + " mNumberOfSamples "
					+ mNumberOfSamples + " mNumberOfFrames " + mNumberOfFrames);
		// Starts each running excitation sum at its steady value for a mean residual of
		// LPC_LENGTH. Example: with λ = .998 that is 10 / .002 = 5000.
		mLoKalmanAverage = LPC_LENGTH / (1.0 - mKalmanLambda);
		mHiKalmanAverage = mLoKalmanAverage;
		mFrameCount = 0;
		// mLoopTotal adds mPipelineLength flush frames so the last real frame reaches output.
		// mOutputCount starts that far below zero, so output lags input by exactly the pipeline
		// length.
		mLoopTotal = mNumberOfFrames + mPipelineLength;
		mOutputCount = -mPipelineLength;
		mBlockCount = 0;
		mReadCount = 0;
		mRescanCount = 0;
		mCurrOffset = 0;
		// The click scan works mMinOffset frames behind input, and a rescan may reach back to
		// mMaxOffset.
		mMinOffset = PROCESS_LENGTH + delay;
		mMaxOffset = 2166 + delay;
		mLastRepair = mLoopTotal;
		mCacheInited = false;
		// Negative starts hold each stage back until enough frames exist: excitation after
		// RESCAN_LENGTH frames, the Kalman stage after 2176, and pitch checks after 13 blocks,
		// each plus the nested delay.
		mExcitCount = -RESCAN_LENGTH - delay;
		mExcitOffset = BLOCK_LENGTH + delay;
		mKalmanCount = -2176 - delay;
		mKalmanLimit = mNumberOfFrames + KALMAN_LENGTH;
		mPitchCount = -13 * BLOCK_LENGTH - delay;
		mRepairsPending = 0;
		mCheckingIn = false;
		mCheckingOut = false;
		mPitchCheck = false;
		mCheckingForManualRepair = false;
		mManualRepairCount = 0;
		mSmpl = 0;
		mSmph = 0;
		// An Error during allocation, such as running out of memory, is reported with an Alert
		// instead of propagating.
		try
		{
			fwdCoeffs = new double[MAX_PRED];
			bckCoeffs = new double[MAX_PRED];
			fwdData = new double[MAX_REPAIR_DATA];
			bckData = new double[MAX_REPAIR_DATA];
			wfwd = new double[MAX_SAMPLE];
			wbck = new double[MAX_SAMPLE];
			wkm = new double[MAX_PRED];
			mLoSamples = new int[mBufferLength];
			mHiSamples = new int[mBufferLength];
			mLoOriginal = new int[mBufferLength];
			mHiOriginal = new int[mBufferLength];
			mLoTemp = new int[mBufferLength];
			mHiTemp = new int[mBufferLength];
			mLoFwdExcit = new double[mBufferLength];
			mLoBckExcit = new double[mBufferLength];
			mHiFwdExcit = new double[mBufferLength];
			mHiBckExcit = new double[mBufferLength];
			mFlags = new byte[mBufferLength];
			mLoRefCoeffs = new double[mCoeffLength];
			mHiRefCoeffs = new double[mCoeffLength];
			mLoKalmanCoeffs = new double[LPC_LENGTH];
			mHiKalmanCoeffs = new double[LPC_LENGTH];
			mLoKalmanState = new double[KALMAN_LENGTH];
			mHiKalmanState = new double[KALMAN_LENGTH];
			mLoKalmanP = new double[KALMAN_LENGTH * KALMAN_LENGTH];
			mHiKalmanP = new double[KALMAN_LENGTH * KALMAN_LENGTH];
			mRcoeffs = new double[KALMAN_LENGTH];
			mNcoeffs = new double[KALMAN_LENGTH];
			mLoFixed = new int[MAX_REPAIR];
			mHiFixed = new int[MAX_REPAIR];
			mLoInfo = new int[2];
			mHiInfo = new int[2];
			mInfo = new int[2];
			mPitchData = new int[12 * 2];
			mExportSamples = new int[MAX_REPAIR];
			mExportFlags = new int[MAX_REPAIR];
			mLoKalmanCount = new int[3];
			mHiKalmanCount = new int[3];
		}
		catch (Error e)
		{
			new Alert(pController, Strings.getString(196) + Strings.getString(197), false);
		}
		for (int i = 0; i < MAX_PRED; ++i)
		{
			fwdCoeffs[i] = 0.0;
			bckCoeffs[i] = 0.0;
			wkm[i] = 0.0;
		}
		for (int i = 0; i < MAX_REPAIR_DATA; ++i)
		{
			fwdData[i] = 0.0;
			bckData[i] = 0.0;
		}
		for (int i = 0; i < MAX_SAMPLE; ++i)
		{
			wfwd[i] = 0.0;
			wbck[i] = 0.0;
		}
		for (int i = 0; i < mBufferLength; ++i)
		{
			mLoSamples[i] = 0;
			mHiSamples[i] = 0;
			mLoOriginal[i] = 0;
			mHiOriginal[i] = 0;
			mLoFwdExcit[i] = 0.0;
			mLoBckExcit[i] = 0.0;
			mHiFwdExcit[i] = 0.0;
			mHiBckExcit[i] = 0.0;
			mFlags[i] = 0;
		}
		for (int i = 0; i < 2; ++i)
		{
			mLoInfo[i] = 0;
			mHiInfo[i] = 0;
			mInfo[i] = 0;
		}
		for (int i = 0; i < 12 * 2; ++i)
			mPitchData[i] = 0;
		for (int i = 0; i < MAX_REPAIR; ++i)
		{
			mLoFixed[i] = 0;
			mHiFixed[i] = 0;
			mExportSamples[i] = 0;
			mExportFlags[i] = 0;
		}
		for (int i = 0; i < KALMAN_LENGTH; ++i)
		{
			mLoKalmanState[i] = 0.0;
			mHiKalmanState[i] = 0.0;
		}
		for (int i = 0; i < KALMAN_LENGTH * KALMAN_LENGTH; ++i)
		{
			mLoKalmanP[i] = 0.0;
			mHiKalmanP[i] = 0.0;
		}
		for (int i = 0; i < 2; ++i)
		{
			mLoKalmanCount[i] = 0;
			mHiKalmanCount[i] = 0;
			mLoInfo[i] = 0;
			mHiInfo[i] = 0;
		}
		// The nested level is given this level's low-band ring and flag array; a false return from
		// init raises the same Alert.
		if (mNumSubChannels > 0)
		{
			if (!mSubChannel.init(mLoSamples, mFlags)) {
				new Alert(pController, Strings.getString(196) + Strings.getString(197), false);
			}
		}
	}

	/**
	 * Releases the nested level and drops every buffer reference. run() tolerates the resulting
	 * NullPointerException once terminate() has ended its loop.
	 */
	public final void dispose()
	{
		if (mNumSubChannels > 0)
			mSubChannel.dispose();
		mSubChannel = null;
		mOwner = null;
		if (mChannel == 2)
			System.out.println("dispose channel " + mChannel);
		mBarrier1 = null;
		mBarrier2 = null;
		fwdCoeffs = null;
		bckCoeffs = null;
		fwdData = null;
		bckData = null;
		wfwd = null;
		wbck = null;
		wkm = null;
		mSamples = null;
		mOriginal = null;
		mLoSamples = null;
		mHiSamples = null;
		mLoOriginal = null;
		mHiOriginal = null;
		mExportSamples = null;
		mExportFlags = null;
		mLoTemp = null;
		mHiTemp = null;
		mLoFwdExcit = null;
		mLoBckExcit = null;
		mHiFwdExcit = null;
		mHiBckExcit = null;
		mFlags = null;
		mLoRefCoeffs = null;
		mHiRefCoeffs = null;
		mLoKalmanCoeffs = null;
		mHiKalmanCoeffs = null;
		mLoKalmanState = null;
		mHiKalmanState = null;
		mLoKalmanP = null;
		mHiKalmanP = null;
		mRcoeffs = null;
		mNcoeffs = null;
		mLoFixed = null;
		mHiFixed = null;
		mLoInfo = null;
		mHiInfo = null;
		mInfo = null;
		mPitchData = null;
		mLoKalmanCount = null;
		mHiKalmanCount = null;
		mProcess = null;
	}

	public final void run()
	{
		// Each pass waits on mBarrier1, processes one step, reports progress in samples, then
		// waits on mBarrier2, passing true on the pass that completes the channel.
		while (mFrameCount < mLoopTotal)
		{
			mBarrier1.threadWaiting(false);
			try
			{
				int scExamined = processSamples();
				mProcess.noteProgress(mChannel, scExamined);
			}
			catch (NullPointerException e)
			{
				// A NullPointerException is swallowed only when mFrameCount already equals
				// mLoopTotal, which is the state terminate() forces; otherwise it is rethrown.
				if (mFrameCount < mLoopTotal)
					throw e;
			}
			if (mBarrier2 != null)
				mBarrier2.threadWaiting(mFrameCount == mLoopTotal);
		}
		if (mChannel == 2)
			System.out.println("thread waiting " + mChannel);
		if (mBarrier1 != null)
			mBarrier1.threadWaiting(true);
		if (mChannel == 2)
			System.out.println("thread dies " + mChannel);
	}

	public final void terminate()
	{
		if (mChannel == 2)
			System.out.println("terminate " + mChannel);
		// Setting the frame and Kalman counters to their limits ends the run loop, the frame loop
		// and the Kalman stage at their next checks. Cancelling drops any export being gathered.
		mFrameCount = mLoopTotal;
		mCancelExport = true;
		mKalmanCount = mKalmanLimit;
	}

	public final void setParameters(int pClickness, int pCrackliness, boolean pDetectPitch)
	{
		mDetectPitch = pDetectPitch;
		if (mWavelet)
		{
			// Example, clickness 50: wavelet mode gives mWnd = 4 + 2 = 6 and mShld = 80 + 10 = 90,
			// and single band gives 6 + 3 = 9 and 100 + 16 = 116.
			mWnd = 4 + pClickness / 25;
			mShld = 80 + pClickness / 5;
		}
		else
		{
			mWnd = 6 + pClickness / 15;
			mShld = 100 + pClickness / 3;
		}
		if (mReverse)
			++mWnd;
		mDeClick = (pClickness > 0);
		mNormalThreshold = getThreshold(pClickness);
		// The search factor turns a window sum into a per-frame level. The detection factor is its
		// square times mWnd, so the peak window fails when its energy exceeds mWnd frames each at
		// threshold × the mean neighbour level. The lower set is 0.25 below per nested level.
		mNormalSrchFactor = mNormalThreshold / mShld;
		mNormalDetFactor = mNormalSrchFactor * mNormalSrchFactor * mWnd;
		mLowerThreshold = mNormalThreshold - .25 * mNumSubChannels;
		mLowerSrchFactor = mLowerThreshold / mShld;
		mLowerDetFactor = mLowerSrchFactor * mLowerSrchFactor * mWnd;
		if (mNumSubChannels > 0)
			mSubChannel.setParameters(pClickness);
		mDeCrackle = (pCrackliness > 0);
		// mKalFactor = 4 × (threshold × (1 − λ))². The running sum times (1 − λ) approximates the
		// mean residual, so a frame counts as crackle when its weighted residual energy exceeds (2
		// × threshold × mean)².
		mKalFactor = getThreshold(pCrackliness);
		mKalFactor *= 1.0 - mKalmanLambda;
		mKalFactor *= mKalFactor * 4.0;
		// With both detectors off, pending flags are cleared, so frames still in the pipeline are
		// neither exported nor counted.
		if (pClickness == 0 && pCrackliness == 0)
		{
			mRepairsPending = 0;
			for (int i = 0; i < mBufferLength; ++i)
				mFlags[i] = 0;
		}
	}

	/**
	 * A Channel built by a SubChannel as its lower level hands each finished region to it instead
	 * of the Process, and is stepped by it through processSamples.
	 */
	final void setOwner(SubChannel pOwner)
	{
		mOwner = pOwner;
	}

	/**
	 * Advances by up to PROCESS_LENGTH frames. Each iteration first emits the frame
	 * mPipelineLength behind input, then reads one new frame and runs the excitation, pitch and
	 * Kalman stages at their own lags. The nested level and the click scan follow the loop.
	 * Returns progress in samples, and mNumberOfSamples + sFilterLength once every frame, flush
	 * included, is done.
	 */
	final int processSamples()
	{
		final int mask = mBufferMask;
		int smpl = 0, smph = 0;
		int start, end, crackle = 0, crackleAll = 0;
		int outputTotal;

		// outputTotal is the number of frames owed to this call, clipped at mLoopTotal. At top
		// level the loop runs on past it while an export is still gathering, so that run finishes
		// in the same call unless input ends.
		mBlockCount += PROCESS_LENGTH;
		outputTotal = Math.min(mBlockCount, mLoopTotal) - mFrameCount;
		while (mFrameCount < mLoopTotal)
		{
			if (mOutputCount >= 0)
			{
				// Looks two frames ahead of output; the first frame of each run with bits 0x55
				// decrements mRepairsPending, balancing the increment made when the Kalman stage
				// saw that run.
				if (mPitchCount > 0)
				{
					final int n = (mOutputCount + 2) & mask;
					if ((mFlags[n] & 0x55) != 0)
					{
						if (!mCheckingOut)
						{
							mCheckingOut = true;
							--mRepairsPending;
						}
					}
					else
						mCheckingOut = false;
				}
				// For MAX_REPAIR output frames after noteManualRepair, each run with bits 0x15 is
				// examined whole. If any frame in it carries 0x20, bits 1, 4 and 0x10 are cleared
				// across the run, so it is neither exported nor de-pitched.
				if (mManualRepairCount > 0)
				{
					final int n = (mOutputCount + 2) & mask;
					if ((mFlags[n] & 0x15) != 0)
					{
						if (!mCheckingForManualRepair)
						{
							mCheckingForManualRepair = true;
							findRepair(n, 0x15, mInfo);
							boolean marked = false;
							int j = mInfo[0] & mask;
							for (int i = mInfo[0]; i < mInfo[1]; ++i)
							{
								if ((mFlags[j] & 0x20) != 0)
									marked = true;
								++j;
								j &= mask;
							}
							if (marked)
							{
								j = mInfo[0] & mask;
								for (int i = mInfo[0]; i < mInfo[1]; ++i)
								{
									mFlags[j] &= 0xea;
									++j;
									j &= mask;
								}
							}
						}
					}
					else
						mCheckingForManualRepair = false;
					--mManualRepairCount;
				}
				// Single band: each frame is one input sample. A contiguous run of flagged frames
				// is collected and exported when the first clean frame arrives, unless cancelled
				// by a manual repair or longer than MAX_REPAIR frames.
				if (!mWavelet)
				{
					final int n = mOutputCount & mask;
					final int w = mOutputCount;
					// Bit 0x10 takes precedence over repair bits: the sample is reported with
					// markDePitch instead of being gathered.
					if ((mFlags[n] & 0x10) != 0)
						mProcess.markDePitch(mChannel, w);
					else if ((mFlags[n] & 5) != 0)
					{
						if (!mExportingRepair)
						{
							mFirstExport = w;
							mExportingRepair = true;
						}
						// Past MAX_REPAIR samples the run is still followed but marked cancelled,
						// so it is dropped when a clean frame ends it.
						if (w - mFirstExport < MAX_REPAIR)
						{
							mExportSamples[w - mFirstExport] = mLoSamples[n];
							mExportFlags[w - mFirstExport] = mFlags[n] & 5;
						}
						else
							mCancelExport = true;
					}
					else if (mExportingRepair)
					{
						mExportingRepair = false;
						if (!mCancelExport)
							mProcess.exportRepair(mChannel, mFirstExport, w, mExportSamples,
									mExportFlags);
						mCancelExport = false;
					}
				}
				else
				{
					// Output samples w = 2 × mOutputCount and w + 1 are rebuilt from frame n and
					// the next frame p, so a flag on either frame affects both samples.
					final int n = mOutputCount & mask;
					int p = n + 1;
					p &= mask;
					int w = 2 * mOutputCount;
					if ((mFlags[n] & 0x10) != 0 || (mFlags[p] & 0x10) != 0)
					{
						mProcess.markDePitch(mChannel, w++);
						mProcess.markDePitch(mChannel, w);
					}
					else
					{
						if ((mFlags[n] & 0x45) != 0 || (mFlags[p] & 0x45) != 0)
						{
							// recombine the low and high bands into two output samples
							int x = (int) (fl3 * mLoSamples[n] + fh3 * mHiSamples[n] + fl5
									* mLoSamples[p] + fh5 * mHiSamples[p]);
							if (x >= 0)
								++x;
							int y = (int) (fl2 * mLoSamples[n] + fh2 * mHiSamples[n] + fl4
									* mLoSamples[p] + fh4 * mHiSamples[p]);
							if (y >= 0)
								++y;
							// Both samples carry the union of the two frames' bits 1, 4 and 0x40.
							int f = (mFlags[n] & 0x45) | (mFlags[p] & 0x45);
							if (!mExportingRepair)
							{
								mFirstExport = w;
								mExportSamples[0] = x;
								mExportFlags[0] = f;
								mExportSamples[1] = y;
								mExportFlags[1] = f;
								mExportingRepair = true;
							}
							else if (mExportingRepair)
							{
								// Indices stay pair-aligned because mFirstExport and w are both
								// even.
								if (w - mFirstExport < MAX_REPAIR)
								{
									mExportSamples[w - mFirstExport] = x;
									mExportFlags[w - mFirstExport] = f;
									++w;
									mExportSamples[w - mFirstExport] = y;
									mExportFlags[w - mFirstExport] = f;
								}
								else
									mCancelExport = true;
							}
						}
						else if (mExportingRepair)
						{
							mExportingRepair = false;
							// Under an owner only the sample range goes up, through markFrames;
							// otherwise the synthesised samples are exported.
							if (!mCancelExport && mOwner != null)
								mOwner.markFrames(mFirstExport, w);
							else if (!mCancelExport)
								mProcess.exportRepair(mChannel, mFirstExport, w, mExportSamples,
										mExportFlags);
							mCancelExport = false;
						}
					}
				}
			}
			// After the last real frame, zeros are fed in so the pipeline flushes; either way the
			// previous pair moves into smpl and smph.
			if (mFrameCount < mNumberOfFrames)
			{
				smpl = mSmpl;
				mSmpl = mSamples[mReadCount++ & mSuperBufferMask];
				if (mWavelet)
				{
					smph = mSmph;
					mSmph = mSamples[mReadCount++ & mSuperBufferMask];
				}
			}
			else
			{
				smpl = mSmpl;
				smph = mSmph;
				mSmpl = mSmph = 0;
			}
			final int n = mFrameCount & mask;
			// Frame n spans input samples 2n − 2 to 2n + 1 (previous and current pair). Both band
			// values are rounded half away from zero and stored in the working and original rings.
			if (mWavelet)
			{
				double fLo = hl1 * smpl + hl2 * smph + hl3 * mSmpl + hl4 * mSmph;
				int iLo;
				if (fLo >= 0.0)
					iLo = (int) (fLo + .5);
				else
					iLo = (int) (fLo - .5);
				mLoSamples[n] = mLoOriginal[n] = iLo;
				double fHi = hh1 * smpl + hh2 * smph + hh3 * mSmpl + hh4 * mSmph;
				int iHi;
				if (fHi >= 0.0)
					iHi = (int) (fHi + .5);
				else
					iHi = (int) (fHi - .5);
				mHiSamples[n] = mHiOriginal[n] = iHi;
			}
			else
				mLoSamples[n] = mLoOriginal[n] = mSmpl;
			// A new frame starts with no flags, replacing whatever the slot held mBufferLength
			// frames earlier.
			mFlags[n] = 0;
			++mFrameCount;
			++mOutputCount;
			++mCurrOffset;
			++mExcitCount;
			++mKalmanCount;
			++mPitchCount;
			// Once per block, excitation is built for a block about one block plus the nested
			// delay behind input. Example: when mExcitCount = 256k, start = 256k + 128, which
			// generateExcitation maps to the single block beginning at 256k.
			if ((mExcitCount & BLOCK_MASK) == 0 && mExcitCount >= 0)
			{
				start = mFrameCount - mExcitOffset;
				end = start;
				generateExcitation(mLoSamples, start, end, mLoFwdExcit, mLoBckExcit, mLoRefCoeffs);
				if (mWavelet)
					generateExcitation(mHiSamples, start, end, mHiFwdExcit, mHiBckExcit,
							mHiRefCoeffs);
			}
			// At the first frame of each run with bits 0x15 at the pitch lag, pitch matching runs
			// only if more than four flagged runs are pending.
			if (mDetectPitch && mPitchCount >= 0)
			{
				if ((mFlags[mPitchCount & mask] & 0x15) != 0)
				{
					if (!mPitchCheck)
					{
						mPitchCheck = true;
						if (mRepairsPending > 4)
							detectPitch();
					}
				}
				else
					mPitchCheck = false;
			}
			// The stage runs until KALMAN_LENGTH frames past the last real frame, so every state
			// slot is written back once more.
			if (mKalmanCount >= 0 && mKalmanCount < mKalmanLimit)
			{
				// At each block boundary the block's reflection coefficients become predictor
				// coefficients, and the crackle score restarts at −LPC_LENGTH.
				if ((mKalmanCount & BLOCK_MASK) == 0)
				{
					final int z = (LPC_LENGTH * (mKalmanCount / BLOCK_LENGTH)) % mCoeffLength;
					int x = z;
					for (int i = 0; i < LPC_LENGTH; ++i)
						wkm[i] = mLoRefCoeffs[x++];
					burgCoeff(LPC_LENGTH, mLoKalmanCoeffs);
					mLoKalmanCount[2] = -LPC_LENGTH;
					if (mWavelet)
					{
						x = z;
						for (int i = 0; i < LPC_LENGTH; ++i)
							wkm[i] = mHiRefCoeffs[x++];
						burgCoeff(LPC_LENGTH, mHiKalmanCoeffs);
						mHiKalmanCount[2] = -LPC_LENGTH;
					}
				}
				// Slot z is about to be reused; it holds the smoothed estimate for the frame
				// KALMAN_LENGTH steps back. That estimate is rounded and written to the ring only
				// if it differs, and then sets bit 4.
				final int z = mKalmanCount & KALMAN_MASK;
				if (mKalmanCount >= KALMAN_LENGTH)
				{
					final int y = (mKalmanCount - KALMAN_LENGTH) & mask;
					double infLo = mLoKalmanState[z];
					int intLo;
					if (infLo >= 0.0)
						intLo = (int) (infLo + .5);
					else
						intLo = (int) (infLo - .5);
					if (intLo != mLoSamples[y])
					{
						mLoSamples[y] = intLo;
						mFlags[y] |= 4;
					}
					if (mWavelet)
					{
						double infHi = mHiKalmanState[z];
						int intHi;
						if (infHi >= 0.0)
							intHi = (int) (infHi + .5);
						else
							intHi = (int) (infHi - .5);
						if (intHi != mHiSamples[y])
						{
							mHiSamples[y] = intHi;
							mFlags[y] |= 4;
						}
					}
					// The first frame of each run with bits 0x55 at this checkpoint increments
					// mRepairsPending.
					if ((mFlags[y] & 0x55) != 0)
					{
						if (!mCheckingIn)
						{
							++mRepairsPending;
							mCheckingIn = true;
						}
					}
					else
						mCheckingIn = false;
				}
				// The new frame enters slot z, and each running excitation sum decays by λ per
				// frame before adding it.
				final int p = mKalmanCount & mask;
				mLoKalmanState[z] = mLoSamples[p];
				mLoKalmanAverage = mKalmanLambda * mLoKalmanAverage + mLoFwdExcit[p];
				if (mWavelet)
				{
					mHiKalmanState[z] = mHiSamples[p];
					mHiKalmanAverage = mKalmanLambda * mHiKalmanAverage + mHiFwdExcit[p];
				}
				// A frame is crackle when e(k−1)² + e(k+1)² + 2e(k)² exceeds mKalFactor times the
				// squared running sum and it lies past the first mEdge frames. Each crackle frame
				// adds LPC_LENGTH to the score and each clean frame subtracts one.
				if (mDeCrackle)
				{
					final int q = (mKalmanCount - 1) & mask;
					final int k = (mKalmanCount + 1) & mask;
					if (mLoFwdExcit[q] * mLoFwdExcit[q] + mLoFwdExcit[k] * mLoFwdExcit[k] + 2.0
							* mLoFwdExcit[p] * mLoFwdExcit[p] > mKalFactor * mLoKalmanAverage
							* mLoKalmanAverage && mKalmanCount > mEdge)
					{
						crackle = 1;
						mLoKalmanCount[2] += LPC_LENGTH;
					}
					else
					{
						crackle = 0;
						--mLoKalmanCount[2];
					}
					if (mWavelet)
					{
						final int j;
						if (mHiFwdExcit[q] * mHiFwdExcit[q] + mHiFwdExcit[k] * mHiFwdExcit[k] + 2.0
								* mHiFwdExcit[p] * mHiFwdExcit[p] > mKalFactor * mHiKalmanAverage
								* mHiKalmanAverage && mKalmanCount > mEdge)
						{
							j = 1;
							mHiKalmanCount[2] += LPC_LENGTH;
						}
						else
						{
							j = 0;
							--mHiKalmanCount[2];
						}
						// In wavelet mode a hit in either band marks both, so the two bands are
						// smoothed together.
						crackle |= j;
						crackleAll = crackle;
					}
				}
				// A crackle frame restarts the countdown at LPC_LENGTH + 1 steps; otherwise a
				// running countdown is stepped. When the countdown ends with a positive score,
				// excitation over the last LPC_LENGTH frames is rebuilt and the coefficients are
				// reloaded, and the score restarts.
				if (crackle != 0)
					kalmanStep(true, mLoKalmanCount, z, mLoKalmanState, mLoKalmanP, mLoKalmanCoeffs);
				else if (mLoKalmanCount[0] > 0)
				{
					kalmanStep(false, mLoKalmanCount, z, mLoKalmanState, mLoKalmanP,
							mLoKalmanCoeffs);
					if (mLoKalmanCount[0] == 0 && mLoKalmanCount[2] > 0)
					{
						generateExcitation(mLoSamples, mKalmanCount - LPC_LENGTH, mKalmanCount,
								mLoFwdExcit, mLoBckExcit, mLoRefCoeffs);
						final int y = (LPC_LENGTH
								* ((mKalmanCount - BLOCK_LENGTH + 1) / BLOCK_LENGTH)) % mCoeffLength;
						int x = y;
						for (int i = 0; i < LPC_LENGTH; ++i)
							wkm[i] = mLoRefCoeffs[x++];
						burgCoeff(LPC_LENGTH, mLoKalmanCoeffs);
						mLoKalmanCount[2] = -LPC_LENGTH;
					}
				}
				if (crackleAll != 0)
					kalmanStep(true, mHiKalmanCount, z, mHiKalmanState, mHiKalmanP, mHiKalmanCoeffs);
				else if (mHiKalmanCount[0] > 0)
				{
					kalmanStep(false, mHiKalmanCount, z, mHiKalmanState, mHiKalmanP,
							mHiKalmanCoeffs);
					if (mHiKalmanCount[0] == 0 && mHiKalmanCount[2] > 0)
					{
						generateExcitation(mHiSamples, mKalmanCount - LPC_LENGTH, mKalmanCount,
								mHiFwdExcit, mHiBckExcit, mHiRefCoeffs);
						final int y = (LPC_LENGTH
								* ((mKalmanCount - BLOCK_LENGTH + 1) / BLOCK_LENGTH)) % mCoeffLength;
						int x = y;
						for (int i = 0; i < LPC_LENGTH; ++i)
							wkm[i] = mHiRefCoeffs[x++];
						burgCoeff(LPC_LENGTH, mHiKalmanCoeffs);
						mHiKalmanCount[2] = -LPC_LENGTH;
					}
				}
			}
			// Under a SubChannel the input holds only this step's frames, so it never runs on.
			if (--outputTotal <= 0 && (!mExportingRepair || mOwner != null))
				break;
		}
		// The nested level runs after this call's frames are in place and before the click scan
		// reads them.
		if (mNumSubChannels > 0)
			mSubChannel.processSamples();
		// Reverse mode scans for clicks backward in time.
		if (mReverse)
			deClickBck();
		else
			deClickFwd();
		if (mFrameCount == mLoopTotal)
			return mNumberOfSamples + sFilterLength;
		if (mWavelet)
			return 2 * mFrameCount;
		return mFrameCount;
	}

	/**
	 * Builds a repair for the sample range pInfo [start, end) from the shared input ring, not the
	 * private bands. It fills pRepair and sets each written flag to 1. Returns false when the
	 * range is empty or longer than MAX_REPAIR.
	 */
	public final boolean constructRepair(int[] pInfo, int[] pRepair, int[] pFlags)
	{
		final int mask = mSuperBufferMask;

		if (pInfo[1] > pInfo[0] && pInfo[1] - pInfo[0] <= MAX_REPAIR)
		{
			info2LoHiInfo(pInfo);
			// The neighbourhood is re-analysed into temporary bands from MAX_SAMPLE frames before
			// the range to MAX_SAMPLE frames after it, so both band repairs have full context.
			if (mWavelet)
			{
				final int mask1 = mBufferMask;
				int n = (mHiInfo[0] - MAX_SAMPLE - 1) & mask1;
				int p = (2 * (mHiInfo[0] - MAX_SAMPLE - 1)) & mask;
				int x1 = mSamples[p];
				p++;
				int x2 = mSamples[p];
				for (int i = 0; i < mLoInfo[1] - mHiInfo[0] + 2 * MAX_SAMPLE; ++i)
				{
					n++;
					n &= mask1;
					p++;
					p &= mask;
					final int y1 = x1;
					final int y2 = x2;
					x1 = mSamples[p];
					p++;
					x2 = mSamples[p];
					mLoTemp[n] = (int) (hl1 * y1 + hl2 * y2 + hl3 * x1 + hl4 * x2);
					mHiTemp[n] = (int) (hh1 * y1 + hh2 * y2 + hh3 * x1 + hh4 * x2);
				}
				constructRepair(mLoTemp, mask1, mLoInfo, mLoFixed);
				constructRepair(mHiTemp, mask1, mHiInfo, mHiFixed);
				// Bands are interleaved for frames start − 1 to end + 1. An odd first sample
				// shifts everything by one, with the sample just before the range placed first.
				int start = Math.min(mLoInfo[0], mHiInfo[0]);
				int end = Math.max(mLoInfo[1], mHiInfo[1]);
				int offset;
				if (2 * (pInfo[0] / 2) == pInfo[0])
					offset = 0;
				else
				{
					offset = 1;
					pRepair[0] = mSamples[(pInfo[0] - 1) & mask];
				}
				int i = offset;
				n = (start - 1) & mask1;
				for (int x = 0; x < end - start + 3; ++x)
				{
					pRepair[i++] = mLoTemp[n];
					pRepair[i++] = mHiTemp[n];
					n++;
					n &= mask1;
				}
				// Repaired values overwrite their slots: frame f's low value sits at 2(f − start +
				// 1) + offset, and its high value follows it.
				i = 2 * (mLoInfo[0] - start) + offset;
				for (int x = 0; x < mLoInfo[1] - mLoInfo[0]; ++x)
				{
					++i;
					pRepair[++i] = mLoFixed[x];
				}
				i = 2 * (mHiInfo[0] - start) + 1 + offset;
				for (int x = 0; x < mHiInfo[1] - mHiInfo[0]; ++x)
				{
					++i;
					pRepair[++i] = mHiFixed[x];
				}
				// Synthesis runs in place: each pass reads four entries and overwrites only the
				// first two, which later passes no longer read. Frames start − 1 to end + 1 yield
				// samples 2·start − 2 to 2·end + 1.
				n = offset;
				for (int x = 0; x < end - start + 2; ++x)
				{
					final int y2 = (int) (fl2 * pRepair[n] + fh2 * pRepair[n + 1] + fl4
							* pRepair[n + 2] + fh4 * pRepair[n + 3]);
					pRepair[n] = (int) (fl3 * pRepair[n] + fh3 * pRepair[n + 1] + fl5
							* pRepair[n + 2] + fh5 * pRepair[n + 3]);
					pFlags[n] = 1;
					pRepair[n + 1] = y2;
					pFlags[n + 1] = 1;
					n += 2;
				}
				return true;
			}
			constructRepair(mSamples, mask, mLoInfo, mLoFixed);
			for (int x = 0; x < pInfo[1] - pInfo[0]; ++x)
			{
				pRepair[x] = mLoFixed[x];
				pFlags[x] = 1;
			}
			return true;
		}
		return false;
	}

	/**
	 * Marks the frames of a manually repaired sample range with 0x20, clamped to frames still in
	 * the ring, and arms the output check for MAX_REPAIR frames. An export being gathered is
	 * cancelled when the range starts at or before the oldest buffered position and reaches the
	 * export's first sample.
	 */
	public final void noteManualRepair(int[] pInfo)
	{
		final int mask = mBufferMask;

		info2LoHiInfo(pInfo);
		mLoInfo[0] = Math.max(mLoInfo[0], mFrameCount - mBufferLength + 1);
		if (mLoInfo[1] > mLoInfo[0])
		{
			mManualRepairCount = MAX_REPAIR;
			int n = mLoInfo[0] & mask;
			for (int x = 0; x < mLoInfo[1] - mLoInfo[0]; ++x)
			{
				mFlags[n] |= 0x20;
				++n;
				n &= mask;
			}
		}
		if (mExportingRepair)
		{
			int cancelSpan = mFrameCount - mBufferLength;
			if (mWavelet)
				cancelSpan *= 2;
			if (pInfo[0] <= cancelSpan && pInfo[1] >= mFirstExport)
				mCancelExport = true;
		}
	}

	/**
	 * Reverses noteManualRepair: clears 0x20 over the range, and re-enables an export that passes
	 * the same overlap test.
	 */
	public final void noteManualUndo(int[] pInfo)
	{
		final int mask = mBufferMask;

		info2LoHiInfo(pInfo);
		mLoInfo[0] = Math.max(mLoInfo[0], mFrameCount - mBufferLength + 1);
		if (mLoInfo[1] > mLoInfo[0])
		{
			int n = mLoInfo[0] & mask;
			for (int x = 0; x < mLoInfo[1] - mLoInfo[0]; ++x)
			{
				mFlags[n] &= 0xdf;
				++n;
				n &= mask;
			}
		}
		if (mExportingRepair)
		{
			int cancelSpan = mFrameCount - mBufferLength;
			if (mWavelet)
				cancelSpan *= 2;
			if (pInfo[0] <= cancelSpan && pInfo[1] >= mFirstExport)
				mCancelExport = false;
		}
	}

	/**
	 * Scans frames in time order until the scan is back at mMinOffset behind input. Per frame it
	 * keeps three running sums: pre (mShld frames of forward excitation ending mWnd frames back),
	 * peak (energy of the last mWnd frames) and post (mShld frames of backward excitation after).
	 * A frame whose peak exceeds the detection factor times the squared pre sum opens a suspect
	 * run, which is refined, analysed and applied at once.
	 */
	private void deClickFwd()
	{
		final int mask = mBufferMask;

		boolean loNormal;
		boolean loDone = true;
		boolean hiDone = true;
		boolean scanLo = false;
		boolean scanHi = false;
		loNormal = true;
		int scLoStart = 0;
		int scLoEnd = 0;
		double scLoAverage = 0.0;
		int scHiStart = 0;
		int scHiEnd = 0;
		double scHiAverage = 0.0;
		int scBckStart;

		int n = mFrameCount - mCurrOffset;
		// A repair noted outside a rescan rewinds the scan to RESCAN_LENGTH frames before it,
		// capped at mMaxOffset, and forces the sums to be rebuilt. mRescanCount then counts down
		// the frames of that rescan.
		if (mLastRepair < mLoopTotal)
		{
			mRescanCount = (n - mLastRepair + RESCAN_LENGTH);
			mCurrOffset += mRescanCount;
			if (mCurrOffset > mMaxOffset)
			{
				mRescanCount -= mCurrOffset - mMaxOffset;
				mCurrOffset = mMaxOffset;
			}
			n = mFrameCount - mCurrOffset;
			mLastRepair = mLoopTotal;
			mCacheInited = false;
		}
		// The loop continues past mMinOffset while a run is open (loNormal false), so a run is
		// never left half-scanned.
		while (mCurrOffset > mMinOffset || loNormal == false)
		{
			--mCurrOffset;
			--mRescanCount;
			int c = ++n;
			if (!mDeClick)
				mCacheInited = false;
			else
			{
				final int z = c + mShld;
				final int l = c - mWnd;
				final int m = l - mShld;
				if (mCacheInited)
				{
					// slide the running sums one sample forward
					final int q = m & mask;
					final int m1 = l & mask;
					final int z1 = c & mask;
					final int y = z & mask;
					mLoPreAv -= mLoFwdExcit[q];
					mLoPreAv += mLoFwdExcit[m1];
					mLoPeak -= mLoFwdExcit[m1] * mLoFwdExcit[m1];
					mLoPeak += mLoFwdExcit[z1] * mLoFwdExcit[z1];
					mLoPostAv -= mLoBckExcit[z1];
					mLoPostAv += mLoBckExcit[y];
					if (mWavelet)
					{
						mHiPreAv -= mHiFwdExcit[q];
						mHiPreAv += mHiFwdExcit[m1];
						mHiPeak -= mHiFwdExcit[m1] * mHiFwdExcit[m1];
						mHiPeak += mHiFwdExcit[z1] * mHiFwdExcit[z1];
						mHiPostAv -= mHiBckExcit[z1];
						mHiPostAv += mHiBckExcit[y];
					}
				}
				else
				{
					// After a reset the sums are built from scratch: pre over frames m+1..l, peak
					// over l+1..c, and post over c+1..z.
					mCacheInited = true;
					mLoPreAv = 0.0;
					mLoPeak = 0.0;
					mLoPostAv = 0.0;
					for (int j = m + 1; j <= l; ++j)
					{
						final int x = j & mask;
						mLoPreAv += mLoFwdExcit[x];
					}
					for (int j = l + 1; j <= c; ++j)
					{
						final int x = j & mask;
						mLoPeak += mLoFwdExcit[x] * mLoFwdExcit[x];
					}
					for (int j = c + 1; j <= z; ++j)
					{
						final int x = j & mask;
						mLoPostAv += mLoBckExcit[x];
					}
					if (mWavelet)
					{
						mHiPreAv = 0.0;
						mHiPeak = 0.0;
						mHiPostAv = 0.0;
						for (int j = m + 1; j <= l; ++j)
						{
							final int x = j & mask;
							mHiPreAv += mHiFwdExcit[x];
						}
						for (int j = l + 1; j <= c; ++j)
						{
							final int x = j & mask;
							mHiPeak += mHiFwdExcit[x] * mHiFwdExcit[x];
						}
						for (int j = c + 1; j <= z; ++j)
						{
							final int x = j & mask;
							mHiPostAv += mHiBckExcit[x];
						}
					}
				}
			}
			if (mDeClick)
			{
				// The threshold set is chosen only while no run is open, from bit 0x40 of the
				// current frame, and is held until the run is resolved.
				if (loNormal == true)
				{
					if ((mFlags[n & mask] & 0x40) == 0)
					{
						mDetFactor = mNormalDetFactor;
						mSrchFactor = mNormalSrchFactor;
					}
					else
					{
						mDetFactor = mLowerDetFactor;
						mSrchFactor = mLowerSrchFactor;
					}
				}
				final boolean loTest = (mLoPeak <= mDetFactor * mLoPreAv * mLoPreAv);
				final boolean hiTest = (!mWavelet || mHiPeak <= mDetFactor * mHiPreAv * mHiPreAv);
				// On a failing test the onset is found by stepping from n − mWnd, for at most
				// 2·mWnd frames, to the first frame whose excitation exceeds mSrchFactor times the
				// pre sum.
				if (loTest == false && scanLo == false)
				{
					loNormal = false;
					if (loDone == true)
					{
						scLoStart = n - mWnd;
						int j = scLoStart;
						for (int i = 0; i < 2 * mWnd; ++i)
						{
							++j;
							j &= mask;
							if (mLoFwdExcit[j] > mSrchFactor * mLoPreAv)
								break;
							++scLoStart;
						}
						scanLo = true;
						loDone = false;
					}
				}
				if (hiTest == false && scanHi == false)
				{
					loNormal = false;
					if (hiDone == true)
					{
						scHiStart = n - mWnd;
						int j = scHiStart;
						for (int i = 0; i < 2 * mWnd; ++i)
						{
							++j;
							j &= mask;
							if (mHiFwdExcit[j] > mSrchFactor * mHiPreAv)
								break;
							++scHiStart;
						}
						scanHi = true;
						hiDone = false;
					}
				}
				// A band's run closes when its test passes again or after MIN_SAMPLE frames; the
				// post sum is kept as the reference level for the end search.
				if (scanLo == true && (loTest == true || n > scLoStart + MIN_SAMPLE))
				{
					scanLo = false;
					scLoAverage = mLoPostAv;
					scLoEnd = n;
				}
				if (scanHi == true && (hiTest == true || n > scHiStart + MIN_SAMPLE))
				{
					scanHi = false;
					scHiAverage = mHiPostAv;
					scHiEnd = n;
				}
				// Once neither band is scanning, each band that triggered has its end refined
				// backward. The search starts mWnd past the close point, covers at most 2·mWnd
				// frames, and stops at the first backward excitation above the reference level. A
				// start of 0, the reset value, marks a band that did not trigger.
				if ((loDone == false || hiDone == false) && scanHi == false && scanLo == false)
				{
					if (scLoStart > 0)
					{
						int j = Math.max(scLoStart + 1, scLoEnd) + mWnd;
						scBckStart = Math.max(scLoStart + 1, j - 2 * mWnd);
						int i = j;
						scLoEnd = j;
						while (j > scBckStart)
						{
							--i;
							i &= mask;
							if (mLoBckExcit[i] > mSrchFactor * scLoAverage)
								break;
							--scLoEnd;
							--j;
						}
					}
					else
						loDone = true;
					if (scHiStart > 0)
					{
						int j = Math.max(scHiStart + 1, scHiEnd) + mWnd;
						scBckStart = Math.max(scHiStart + 1, j - 2 * mWnd);
						int i = j;
						scHiEnd = j;
						while (j > scBckStart)
						{
							--i;
							i &= mask;
							if (mHiBckExcit[i] > mSrchFactor * scHiAverage)
								break;
							--scHiEnd;
							--j;
						}
					}
					else
						hiDone = true;
					// If only the high band triggered, the low band is analysed over the high
					// band's span; a low-band repair is also checked in the high band.
					if (mWavelet && loDone == true && hiDone == false)
					{
						scLoStart = scHiStart;
						scLoEnd = scHiEnd;
						loDone = false;
					}
					if (loDone == false)
						analyzeBadSamples(mLoSamples, scLoStart, scLoEnd, mLoInfo, mLoFixed);
					else
						mLoInfo[0] = mLoInfo[1] = n;
					if (mWavelet && mLoInfo[1] > mLoInfo[0] && hiDone == true)
					{
						scHiStart = mLoInfo[0];
						scHiEnd = mLoInfo[1] - 1;
						hiDone = false;
					}
					if (hiDone == false)
						analyzeBadSamples(mHiSamples, scHiStart, scHiEnd, mHiInfo, mHiFixed);
					else
						mHiInfo[0] = mHiInfo[1] = n;
					// Converting the two frame ranges to samples and back gives their union in
					// both bands, and each band whose range grew is reconstructed over it.
					if (mWavelet)
					{
						final int loStart = mLoInfo[0];
						final int hiStart = mHiInfo[0];
						final int loEnd = mLoInfo[1];
						final int hiEnd = mHiInfo[1];
						loHiInfo2Info(mInfo);
						info2LoHiInfo(mInfo);
						if (mLoInfo[0] != loStart || mLoInfo[1] != loEnd)
							constructRepair(mLoSamples, mask, mLoInfo, mLoFixed);
						if (mHiInfo[0] != hiStart || mHiInfo[1] != hiEnd)
							constructRepair(mHiSamples, mask, mHiInfo, mHiFixed);
					}
					loDone = true;
					hiDone = true;
					loNormal = true;
					// A non-empty repair is applied only when it lies more than mEdge frames from
					// both ends of the signal.
					if (mLoInfo[1] > mLoInfo[0] && mLoInfo[0] > mEdge && mLoInfo[1] < mNumberOfFrames - mEdge)
					{
						scLoStart = scHiStart = 0;
						applyRepair();
					}
				}
			}
		}
	}

	/**
	 * Mirror of deClickFwd that walks backward in time from mMinOffset. The peak window holds
	 * backward excitation energy and is tested against the squared post sum, the sum of the frames
	 * that follow it in time.
	 */
	private void deClickBck()
	{
		final int mask = mBufferMask;

		boolean loNormal;
		boolean loDone = true;
		boolean hiDone = true;
		boolean scanLo = false;
		boolean scanHi = false;
		loNormal = true;
		int scLoStart = 0;
		int scLoEnd = 0;
		double scLoAverage = 0.0;
		int scHiStart = 0;
		int scHiEnd = 0;
		double scHiAverage = 0.0;
		int scBckEnd;

		// Each call restarts the sums. Repairs found while mRescanCount is still negative, within
		// the first PROCESS_LENGTH frames scanned, are noted for the next call.
		mCacheInited = false;
		mCurrOffset = mMinOffset;
		int n = mFrameCount - mCurrOffset;
		// The scan covers PROCESS_LENGTH + RESCAN_LENGTH frames, or far enough to pass the last
		// noted repair by RESCAN_LENGTH, capped at mMaxOffset.
		final int endOffset = Math.min(mMinOffset + PROCESS_LENGTH + RESCAN_LENGTH + Math.max(n - PROCESS_LENGTH - mLastRepair, 0), mMaxOffset);
		mRescanCount = -PROCESS_LENGTH;
		mLastRepair = mLoopTotal;
		while (mCurrOffset < endOffset || loNormal == false)
		{
			++mCurrOffset;
			++mRescanCount;
			int c = --n;
			if (!mDeClick)
				mCacheInited = false;
			else
			{
				final int l = c + mWnd;
				final int z = l + mShld;
				final int m = c - mShld;
				if (mCacheInited)
				{
					// slide the running sums one sample backward
					final int q = m & mask;
					final int m1 = l & mask;
					final int z1 = c & mask;
					final int y = z & mask;
					mLoPreAv += mLoFwdExcit[q];
					mLoPreAv -= mLoFwdExcit[z1];
					mLoPeak += mLoBckExcit[z1] * mLoBckExcit[z1];
					mLoPeak -= mLoBckExcit[m1] * mLoBckExcit[m1];
					mLoPostAv += mLoBckExcit[m1];
					mLoPostAv -= mLoBckExcit[y];
					if (mWavelet)
					{
						mHiPreAv += mHiFwdExcit[q];
						mHiPreAv -= mHiFwdExcit[z1];
						mHiPeak += mHiBckExcit[z1] * mHiBckExcit[z1];
						mHiPeak -= mHiBckExcit[m1] * mHiBckExcit[m1];
						mHiPostAv += mHiBckExcit[m1];
						mHiPostAv -= mHiBckExcit[y];
					}
				}
				else
				{
					mCacheInited = true;
					mLoPreAv = 0.0;
					mLoPeak = 0.0;
					mLoPostAv = 0.0;
					for (int j = m; j < c; ++j)
					{
						final int x = j & mask;
						mLoPreAv += mLoFwdExcit[x];
					}
					for (int j = c; j < l; ++j)
					{
						final int x = j & mask;
						mLoPeak += mLoBckExcit[x] * mLoBckExcit[x];
					}
					for (int j = l; j < z; ++j)
					{
						final int x = j & mask;
						mLoPostAv += mLoBckExcit[x];
					}
					if (mWavelet)
					{
						mHiPreAv = 0.0;
						mHiPeak = 0.0;
						mHiPostAv = 0.0;
						for (int j = m; j < c; ++j)
						{
							final int x = j & mask;
							mHiPreAv += mHiFwdExcit[x];
						}
						for (int j = c; j < l; ++j)
						{
							final int x = j & mask;
							mHiPeak += mHiBckExcit[x] * mHiBckExcit[x];
						}
						for (int j = l; j < z; ++j)
						{
							final int x = j & mask;
							mHiPostAv += mHiBckExcit[x];
						}
					}
				}
			}
			if (mDeClick)
			{
				if (loNormal == true)
				{
					if ((mFlags[n & mask] & 0x40) == 0)
					{
						mDetFactor = mNormalDetFactor;
						mSrchFactor = mNormalSrchFactor;
					}
					else
					{
						mDetFactor = mLowerDetFactor;
						mSrchFactor = mLowerSrchFactor;
					}
				}
				final boolean loTest = (mLoPeak <= mDetFactor * mLoPostAv * mLoPostAv);
				final boolean hiTest = (!mWavelet || mHiPeak <= mDetFactor * mHiPostAv * mHiPostAv);
				if (loTest == false && scanLo == false)
				{
					loNormal = false;
					if (loDone == true)
					{
						scLoEnd = n + mWnd;
						int j = scLoEnd;
						for (int i = 0; i < 2 * mWnd; ++i)
						{
							--j;
							j &= mask;
							if (mLoBckExcit[j] > mSrchFactor * mLoPostAv)
								break;
							--scLoEnd;
						}
						scanLo = true;
						loDone = false;
					}
				}
				if (hiTest == false && scanHi == false)
				{
					loNormal = false;
					if (hiDone == true)
					{
						scHiEnd = n + mWnd;
						int j = scHiEnd;
						for (int i = 0; i < 2 * mWnd; ++i)
						{
							--j;
							j &= mask;
							if (mHiBckExcit[j] > mSrchFactor * mHiPostAv)
								break;
							--scHiEnd;
						}
						scanHi = true;
						hiDone = false;
					}
				}
				if (scanLo == true && (loTest == true || n < scLoEnd - MIN_SAMPLE))
				{
					scanLo = false;
					scLoAverage = mLoPreAv;
					scLoStart = n;
				}
				if (scanHi == true && (hiTest == true || n < scHiEnd - MIN_SAMPLE))
				{
					scanHi = false;
					scHiAverage = mHiPreAv;
					scHiStart = n;
				}
				if ((loDone == false || hiDone == false) && scanHi == false && scanLo == false)
				{
					// Mirrored end search: the start is refined forward from mWnd before the close
					// point, over at most 2·mWnd frames, against the kept pre sum.
					if (scLoEnd > 0)
					{
						int j = Math.min(scLoEnd - 1, scLoStart) - mWnd;
						scBckEnd = Math.min(scLoEnd - 1, j + 2 * mWnd);
						int i = j;
						scLoStart = j;
						while (j < scBckEnd)
						{
							++i;
							i &= mask;
							if (mLoFwdExcit[i] > mSrchFactor * scLoAverage)
								break;
							++scLoStart;
							++j;
						}
					}
					else
						loDone = true;
					if (scHiEnd > 0)
					{
						int j = Math.min(scHiEnd - 1, scHiStart) - mWnd;
						scBckEnd = Math.min(scHiEnd - 1, j + 2 * mWnd);
						int i = j;
						scHiStart = j;
						while (j < scBckEnd)
						{
							++i;
							i &= mask;
							if (mHiFwdExcit[i] > mSrchFactor * scHiAverage)
								break;
							++scHiStart;
							++j;
						}
					}
					else
						hiDone = true;
					if (mWavelet && loDone == true && hiDone == false)
					{
						scLoStart = scHiStart;
						scLoEnd = scHiEnd;
						loDone = false;
					}
					if (loDone == false)
						analyzeBadSamples(mLoSamples, scLoStart, scLoEnd, mLoInfo, mLoFixed);
					else
						mLoInfo[0] = mLoInfo[1] = n;
					if (mWavelet && mLoInfo[1] > mLoInfo[0] && hiDone == true)
					{
						scHiStart = mLoInfo[0];
						scHiEnd = mLoInfo[1] - 1;
						hiDone = false;
					}
					if (hiDone == false)
						analyzeBadSamples(mHiSamples, scHiStart, scHiEnd, mHiInfo, mHiFixed);
					else
						mHiInfo[0] = mHiInfo[1] = n;
					if (mWavelet)
					{
						final int loStart = mLoInfo[0];
						final int hiStart = mHiInfo[0];
						final int loEnd = mLoInfo[1];
						final int hiEnd = mHiInfo[1];
						loHiInfo2Info(mInfo);
						info2LoHiInfo(mInfo);
						if (mLoInfo[0] != loStart || mLoInfo[1] != loEnd)
							constructRepair(mLoSamples, mask, mLoInfo, mLoFixed);
						if (mHiInfo[0] != hiStart || mHiInfo[1] != hiEnd)
							constructRepair(mHiSamples, mask, mHiInfo, mHiFixed);
					}
					loDone = true;
					hiDone = true;
					loNormal = true;
					if (mLoInfo[1] > mLoInfo[0] && mLoInfo[0] > mEdge && mLoInfo[1] < mNumberOfFrames - mEdge)
					{
						scLoStart = scHiStart = 0;
						applyRepair();
					}
				}
			}
		}
	}

	/**
	 * Writes the replacement values into the working rings, sets bit 1 and clears 0x10 on the
	 * low-band range, then rebuilds excitation over the span and invalidates the running sums so
	 * the scan sees the repaired signal. A repair made while mRescanCount is negative lowers
	 * mLastRepair to its start.
	 */
	private void applyRepair()
	{
		final int mask = mBufferMask;

		mCacheInited = false;
		int n = mLoInfo[0] & mask;
		for (int j = 0; j < mLoInfo[1] - mLoInfo[0]; ++j)
		{
			mLoSamples[n] = mLoFixed[j];
			mFlags[n] |= 1;
			mFlags[n] &= 0xef;
			++n;
			n &= mask;
		}
		generateExcitation(mLoSamples, mLoInfo[0], mLoInfo[1], mLoFwdExcit, mLoBckExcit,
				mLoRefCoeffs);
		if (mRescanCount < 0)
			mLastRepair = Math.min(mLastRepair, mLoInfo[0]);
		if (mWavelet)
		{
			n = mHiInfo[0] & mask;
			for (int j = 0; j < mHiInfo[1] - mHiInfo[0]; ++j)
			{
				mHiSamples[n] = mHiFixed[j];
				++n;
				n &= mask;
			}
			generateExcitation(mHiSamples, mHiInfo[0], mHiInfo[1], mHiFwdExcit, mHiBckExcit,
					mHiRefCoeffs);
			if (mRescanCount < 0)
				mLastRepair = Math.min(mLastRepair, mHiInfo[0]);
		}
	}

	/**
	 * Undoes automatic repairs that recur at the pitch period, treating them as part of a periodic
	 * waveform. The period is estimated only while mCurrPitch is 0 and is tracked afterwards.
	 * Matches are gathered forward and then backward from the run at the pitch lag, and enough
	 * matched periods restore every collected run and mark it 0x10.
	 */
	private void detectPitch()
	{
		final int mask = mBufferMask;
		final int nPitches = 11;

		int bestMatch = 0;
		int sCount = 1;
		if (mCurrPitch == 0)
		{
			// take the strongest long-term predictor coefficient as the pitch period
			final int powerLength = 3 * BLOCK_LENGTH;
			final int stateLength = BLOCK_LENGTH;
			// The fit uses the untouched low band over 768 frames starting at the pitch lag, and
			// lags below mMinPitch are not candidates.
			burg(mLoOriginal, mBufferMask, powerLength, mPitchCount, stateLength);
			double power = 0.0;
			for (int x = 0; x < stateLength; ++x)
				power += wkm[x] * wkm[x];
			power /= stateLength;
			final double threshold = Math.sqrt(power);
			double maxCoeff = 0.0;
			for (int x = mMinPitch; x < stateLength; ++x)
			{
				if (Math.abs(wkm[x]) > maxCoeff)
				{
					maxCoeff = Math.abs(wkm[x]);
					mCurrPitch = x;
				}
			}
		}
		int p1, p2;
		if (mCurrPitch > 0)
		{
			findRepair(mPitchCount, 0x55, mPitchData);
			// Only runs up to nDiffs frames long count as matches. Example: a period of 60 gives
			// nDiffs = min(20, 20) = 20, and inPeriods = min(768 / 60, 11) = 11.
			final int nDiffs = Math.min(mCurrPitch / 3, mCurrPitch / 6 + 10);
			if (mPitchData[1] - mPitchData[0] > nDiffs)
				return;
			final int startDetect = 3 * BLOCK_LENGTH;
			final int inPeriods = Math.min(startDetect / mCurrPitch, nPitches);
			int p1Min, p1Max;
			int testP;
			p1Min = mPitchData[0];
			p1Max = mPitchData[1];
			// Each period's expected window is the last matched span shifted by mCurrPitch. Its
			// bounds are then swapped so any run found widens them from empty. Scanning moves
			// downward from the upper bound and jumps below each match.
			for (int x = 0; x < inPeriods; ++x)
			{
				p1 = p1Min + mCurrPitch;
				p2 = p1Max + mCurrPitch;
				p1Min = p2;
				p1Max = p1;
				testP = p2;
				while (testP > p1)
				{
					--testP;
					findRepair(testP, 0x55, mInfo);
					if (mInfo[1] > mInfo[0] && mInfo[1] - mInfo[0] < nDiffs)
					{
						++bestMatch;
						mPitchData[2 * bestMatch] = mInfo[0];
						mPitchData[2 * bestMatch + 1] = mInfo[1];
						p1Min = Math.min(p1Min, mInfo[0]);
						p1Max = Math.max(p1Max, mInfo[1]);
						testP = p1Min - 1;
						if (sCount > nPitches - 4 || bestMatch == nPitches)
							break;
					}
				}
				// A match nudges mCurrPitch by one toward the gap between the expected and found
				// centres; with no match the expected window is carried forward.
				if (p1Max > p1Min)
				{
					++sCount;
					if (p1 + p2 < p1Min + p1Max - 1)
						++mCurrPitch;
					if (p1 + p2 > p1Min + p1Max + 1)
						--mCurrPitch;
				}
				else
				{
					p1Min = p1;
					p1Max = p2;
				}
				if (sCount > nPitches - 4 || bestMatch == nPitches)
					break;
			}
			// The backward pass repeats this below the trigger run, with the nudge direction
			// reversed and a period limit one higher.
			if (bestMatch < nPitches)
			{
				p1Min = mPitchData[0];
				p1Max = mPitchData[1];
				for (int x = 0; x < inPeriods; ++x)
				{
					p1 = p1Min - mCurrPitch;
					p2 = p1Max - mCurrPitch;
					p1Min = p2;
					p1Max = p1;
					testP = p2;
					while (testP > p1)
					{
						--testP;
						findRepair(testP, 0x55, mInfo);
						if (mInfo[1] > mInfo[0] && mInfo[1] - mInfo[0] < nDiffs)
						{
							++bestMatch;
							mPitchData[2 * bestMatch] = mInfo[0];
							mPitchData[2 * bestMatch + 1] = mInfo[1];
							p1Min = Math.min(p1Min, mInfo[0]);
							p1Max = Math.max(p1Max, mInfo[1]);
							testP = p1Min - 1;
							if (sCount > nPitches - 3 || bestMatch == nPitches)
								break;
						}
					}
					if (p1Max > p1Min)
					{
						++sCount;
						if (p1 + p2 < p1Min + p1Max - 1)
							--mCurrPitch;
						if (p1 + p2 > p1Min + p1Max + 1)
							++mCurrPitch;
					}
					else
					{
						p1Min = p1;
						p1Max = p2;
					}
					if (sCount > nPitches - 3 || bestMatch == nPitches)
						break;
				}
			}
		}
		// sCount starts at 1 for the trigger and must reach 5 (11 / 2) to restore runs 0 to
		// bestMatch from the original rings. Bit 0x10 is set only where 0x40 was clear, and 0x40
		// is cleared. Otherwise the period is dropped and re-estimated next time.
		if (sCount >= nPitches / 2)
		{
			for (int x = 0; x <= bestMatch; ++x)
			{
				int n = mPitchData[2 * x] & mask;
				for (int y = mPitchData[2 * x]; y < mPitchData[2 * x + 1]; ++y)
				{
					mLoSamples[n] = mLoOriginal[n];
					mHiSamples[n] = mHiOriginal[n];
					if ((mFlags[n] & 0x40) == 0)
						mFlags[n] |= 0x10;
					mFlags[n] &= 0xbf;
					++n;
					n &= mask;
				}
			}
		}
		else
			mCurrPitch = 0;
	}

	/**
	 * Wavelet frame f spans samples 2f − 2 to 2f + 1, so this keeps only frames whose whole span
	 * lies inside [a, b). Example: samples [100, 110) give frames [51, 55), where frame 51 covers
	 * 100..103 and frame 54 covers 106..109.
	 */
	private void info2LoHiInfo(int[] pInfo)
	{
		if (mWavelet)
		{
			mLoInfo[0] = (pInfo[0] + 1) / 2 + 1;
			mLoInfo[1] = pInfo[1] / 2;
			mHiInfo[0] = mLoInfo[0];
			mHiInfo[1] = mLoInfo[1];
		}
		else
		{
			mLoInfo[0] = pInfo[0];
			mLoInfo[1] = pInfo[1];
		}
	}

	/**
	 * Inverse mapping: the union of the non-empty band ranges becomes samples [2(start − 1),
	 * 2·end), the full span those frames touch. When both ranges are empty the result is empty at
	 * 2(mLoInfo[0] − 1).
	 */
	private void loHiInfo2Info(int[] pInfo)
	{
		if (mWavelet)
		{
			if (mLoInfo[1] > mLoInfo[0] && mHiInfo[1] > mHiInfo[0])
			{
				pInfo[0] = 2 * (Math.min(mLoInfo[0], mHiInfo[0]) - 1);
				pInfo[1] = 2 * Math.max(mLoInfo[1], mHiInfo[1]);
			}
			else if (mLoInfo[1] > mLoInfo[0])
			{
				pInfo[0] = 2 * (mLoInfo[0] - 1);
				pInfo[1] = 2 * mLoInfo[1];
			}
			else if (mHiInfo[1] > mHiInfo[0])
			{
				pInfo[0] = 2 * (mHiInfo[0] - 1);
				pInfo[1] = 2 * mHiInfo[1];
			}
			else
				pInfo[0] = pInfo[1] = 2 * (mLoInfo[0] - 1);
		}
		else
		{
			pInfo[0] = mLoInfo[0];
			pInfo[1] = mLoInfo[1];
		}
	}

	/**
	 * Returns in pInfo the half-open run of consecutive frames around pPoint having any of the
	 * pTests bits, or empty at pPoint if that frame has none. The backward walk stops at the
	 * oldest frame still in the ring (never below 0), and the forward walk stops at mFrameCount.
	 * Example: bits on frames 10..14 and pPoint 12 give [10, 15).
	 */
	private void findRepair(int pPoint, int pTests, int[] pInfo)
	{
		final int mask = mBufferMask;

		int nStart = 0;
		final int startLimit = Math.max(mFrameCount - mBufferLength, nStart);
		pInfo[0] = pPoint;
		pInfo[1] = pPoint;
		if ((mFlags[pInfo[0] & mask] & pTests) != 0)
		{
			while ((mFlags[pInfo[0] & mask] & pTests) != 0)
			{
				--pInfo[0];
				if (pInfo[0] == startLimit)
					break;
			}
			++pInfo[0];
			do
			{
				if ((mFlags[pInfo[1] & mask] & pTests) == 0)
					break;
				++pInfo[1];
			} while (pInfo[1] != mFrameCount);
		}
	}

	/**
	 * Turns a suspect span [p1, p2] into a repair in pInfo and pFixed. Outside a 0x40 run it uses
	 * the normal threshold and widens the span over an adjacent repair with bits 1 or 2, also one
	 * frame away in wavelet mode. Inside such a run it uses the lower threshold and may move the
	 * start back to a repair found within one span length. Spans longer than mMaxAutoRepair become
	 * empty at p1, and a widened span is reconstructed again.
	 */
	private void analyzeBadSamples(int[] pSamples, int p1, int p2, int[] pInfo, int[] pFixed)
	{
		boolean nudged;
		int fStart, t1, t2;

		nudged = false;
		findRepair((p1 + p2) / 2, 0x40, mInfo);
		if (mInfo[1] == mInfo[0])
		{
			locateRepairEdges(pSamples, p1, p2 + 1, LPC_LENGTH * 2, mWnd, mNormalThreshold, pInfo,
					pFixed);
			if (pInfo[1] > pInfo[0])
			{
				if (mWavelet)
				{
					findRepair(pInfo[0] - 1, 3, mInfo);
					if (mInfo[1] == mInfo[0])
						findRepair(pInfo[0] - 2, 3, mInfo);
					if (mInfo[1] > mInfo[0] && mInfo[0] < pInfo[0])
					{
						nudged = true;
						pInfo[0] = mInfo[0];
					}
					findRepair(pInfo[1], 3, mInfo);
					if (mInfo[1] == mInfo[0])
						findRepair(pInfo[1] + 1, 3, mInfo);
					if (mInfo[1] > mInfo[0] && mInfo[1] > pInfo[1])
					{
						nudged = true;
						pInfo[1] = mInfo[1];
					}
				}
				else
				{
					findRepair(pInfo[0] - 1, 1, mInfo);
					if (mInfo[1] > mInfo[0] && mInfo[0] < pInfo[0])
					{
						nudged = true;
						pInfo[0] = mInfo[0];
					}
					findRepair(pInfo[1], 1, mInfo);
					if (mInfo[1] > mInfo[0] && mInfo[1] > pInfo[1])
					{
						nudged = true;
						pInfo[1] = mInfo[1];
					}
				}
			}
		}
		else
		{
			t1 = mInfo[0];
			t2 = mInfo[1];
			locateRepairEdges(pSamples, p1, p2 + 1, LPC_LENGTH * 2, mWnd, mLowerThreshold, pInfo,
					pFixed);
			// The search back is limited to the start of the 0x40 run. Example: a span [200, 210)
			// in a run starting at 150 searches frames 190 to 199.
			fStart = Math.max(t1, 2 * pInfo[0] - pInfo[1]);
			if (pInfo[1] > pInfo[0])
			{
				for (int f = fStart; f < pInfo[0]; ++f)
				{
					findRepair(f, 3, mInfo);
					if (mInfo[1] > mInfo[0])
					{
						nudged = true;
						pInfo[0] = mInfo[0];
						break;
					}
				}
			}
		}
		if (pInfo[1] - pInfo[0] > mMaxAutoRepair)
		{
			pInfo[1] = pInfo[0] = p1;
			nudged = false;
		}
		if (nudged)
			constructRepair(pSamples, mBufferMask, pInfo, pFixed);
	}

	/**
	 * Refits every block touching [pStart, pEnd + RESCAN_LENGTH). Each block gets an
	 * order-LPC_LENGTH Burg fit over MAX_PRED frames centred on it, stores its absolute forward
	 * and backward residuals, and puts its reflection coefficients in the coefficient ring. Ranges
	 * starting less than a block past the oldest frame in the ring are skipped.
	 */
	private void generateExcitation(int[] pSamples, int pStart, int pEnd, double[] pFwdExcit,
			double[] pBckExcit, double[] pRefCoeffs)
	{
		final int predLength = MAX_PRED / 2;
		final int offset = -predLength / 2;

		if (pStart < mFrameCount - mBufferLength + BLOCK_LENGTH)
			return;
		// Example: pStart = pEnd = 1152 gives blockOffset = 1024 and endOffset = (1535 / 256) ×
		// 256 = 1280. That is one block [1024, 1280), fitted over frames 896 to 1407.
		final int blockOffset = ((pStart - predLength / 2) / BLOCK_LENGTH) * BLOCK_LENGTH;
		int endOffset = pEnd + RESCAN_LENGTH;
		endOffset = ((endOffset - 1) / BLOCK_LENGTH) * BLOCK_LENGTH;
		final int blocks = (endOffset - blockOffset) / BLOCK_LENGTH;
		for (int x = 0; x < blocks; ++x)
		{
			burg(pSamples, mBufferMask, MAX_PRED, blockOffset + x * BLOCK_LENGTH + offset,
					LPC_LENGTH);
			int q = blockOffset + x * BLOCK_LENGTH;
			q &= mBufferMask;
			int p = predLength / 2;
			for (int i = 0; i < BLOCK_LENGTH; ++i)
			{
				pFwdExcit[q] = Math.abs(wfwd[p]);
				pBckExcit[q] = Math.abs(wbck[p]);
				++q;
				q &= mBufferMask;
				++p;
			}
			final int z = (LPC_LENGTH * (blockOffset / BLOCK_LENGTH + x)) % mCoeffLength;
			int y = z;
			for (int i = 0; i < LPC_LENGTH; ++i)
				pRefCoeffs[y++] = wkm[i];
		}
	}

	/**
	 * One Kalman step for the sample at state slot pPoint, with predictor pCoeffs. The slot is
	 * first set to its prediction from the LPC_LENGTH slots before it, keeping the innovation
	 * estErr; the two branches below then decide what happens to the observation.
	 */
	private void kalmanStep(boolean pReset, int[] pCount, int pPoint, double[] pState, double[] pP,
			double[] pCoeffs)
	{
		final int lastStep;
		if (pReset)
			lastStep = LPC_LENGTH + 1;
		else
			lastStep = pCount[0] - 1;
		// Rows are offsets j back from pPoint, with j = KALMAN_LENGTH meaning pPoint itself. Only
		// the newest pCount[1] rows can hold covariance from this run, so at the start of a run
		// only pPoint's own row is touched.
		final int lastRProw = Math.max(1, KALMAN_LENGTH - pCount[1]);
		if (lastStep > 0)
		{
			int z = pPoint - LPC_LENGTH + KALMAN_LENGTH;
			z &= KALMAN_MASK;
			double estErr = pState[pPoint];
			int y = LPC_LENGTH;
			for (int m = 0; m < LPC_LENGTH; ++m)
			{
				--y;
				estErr -= pCoeffs[y] * pState[z];
				++z;
				z &= KALMAN_MASK;
			}
			pState[pPoint] -= estErr;
			final int lastR = Math.min(LPC_LENGTH, pCount[1]);
			// R[j] sums predictor coefficients times the covariance between row j and the last
			// lastR states, giving each state's covariance with the prediction.
			for (int j = lastRProw; j <= KALMAN_LENGTH; ++j)
			{
				double sr = 0.0;
				final int p = KALMAN_LENGTH * ((pPoint + j) & KALMAN_MASK);
				z = pPoint - lastR + KALMAN_LENGTH;
				z &= KALMAN_MASK;
				y = lastR;
				for (int i = 0; i < lastR; ++i)
				{
					--y;
					sr += pCoeffs[y] * pP[z + p];
					++z;
					z &= KALMAN_MASK;
				}
				mRcoeffs[j & KALMAN_MASK] = sr;
			}
			// alpha = 1 + aᵀR is the innovation variance in units of excitation variance and is
			// stored as R[0] for pPoint. N = R / alpha is the gain, so N[0] = 1.
			double alpha = 1.0;
			y = KALMAN_LENGTH;
			for (int k = 0; k < lastR; ++k)
			{
				--y;
				alpha += pCoeffs[k] * mRcoeffs[y];
			}
			mRcoeffs[0] = alpha;
			alpha = 1.0 / alpha;
			int j = lastRProw - 1;
			for (int m = lastRProw; m <= KALMAN_LENGTH; ++m)
			{
				++j;
				j &= KALMAN_MASK;
				mNcoeffs[j] = alpha * mRcoeffs[j];
			}
			// With pReset the observation is discarded: the slot keeps its prediction, pPoint's
			// covariance row and column become R, and its variance becomes alpha.
			if (pReset)
			{
				z = pPoint + lastRProw - 1;
				y = lastRProw - 1;
				for (int m = lastRProw; m <= KALMAN_LENGTH; ++m)
				{
					++z;
					z &= KALMAN_MASK;
					++y;
					y &= KALMAN_MASK;
					pP[pPoint + z * KALMAN_LENGTH] = mRcoeffs[y];
					pP[z + pPoint * KALMAN_LENGTH] = mRcoeffs[y];
				}
			}
			else
			{
				// Otherwise the observation is taken as exact. Older covariance loses R·Nᵀ,
				// pPoint's row and column are zeroed, and each tracked state moves by estErr·N;
				// because N[0] = 1, pPoint gets its observed value back.
				int z1 = pPoint + lastRProw - 1;
				for (int k = lastRProw; k < KALMAN_LENGTH; ++k)
				{
					++z1;
					z1 &= KALMAN_MASK;
					int z2 = pPoint + lastRProw - 1;
					for (int l = lastRProw; l < KALMAN_LENGTH; ++l)
					{
						++z2;
						z2 &= KALMAN_MASK;
						pP[z1 + z2 * KALMAN_LENGTH] -= mRcoeffs[k] * mNcoeffs[l];
					}
				}
				z = pPoint + lastRProw - 1;
				y = lastRProw - 1;
				for (int m = lastRProw; m <= KALMAN_LENGTH; ++m)
				{
					++z;
					z &= KALMAN_MASK;
					++y;
					y &= KALMAN_MASK;
					pP[pPoint + z * KALMAN_LENGTH] = 0;
					pP[z + pPoint * KALMAN_LENGTH] = 0;
					pState[z] += estErr * mNcoeffs[y];
				}
			}
		}
		else
		{
			// When the countdown reaches zero, the tracked covariance block is cleared, ending the
			// run.
			int z = pPoint + lastRProw - 1;
			for (int j = lastRProw; j <= KALMAN_LENGTH; ++j)
			{
				++z;
				z &= KALMAN_MASK;
				int x = pPoint + lastRProw - 1;
				for (int k = lastRProw; k <= KALMAN_LENGTH; ++k)
				{
					++x;
					x &= KALMAN_MASK;
					pP[z + x * KALMAN_LENGTH] = 0;
				}
			}
		}

		// pCount[0] keeps the steps still due, and pCount[1] counts steps in this run; it is reset
		// when the run ends.
		pCount[0] = lastStep;
		if (lastStep == 0)
			pCount[1] = 0;
		else
			++pCount[1];
	}

	/**
	 * A cubic in s = 100 − sensitivity: 2.8 at sensitivity 100, 10.0 at 0 and about 4.24 at 50, so
	 * higher sensitivity means a lower threshold.
	 */
	public static double getThreshold(int pSensitivity)
	{
		int s = 100 - pSensitivity;
		return 2.8 + (0.012 + (0.00025 + 3.5e-08 * s * s) * s) * s;
	}

	/**
	 * Second curve used only by convertSensitivity; at sensitivity 0 it gives 2.8 + (0.012 +
	 * 0.046) × 100 = 8.6.
	 */
	public static double oldThreshold(int pSensitivity)
	{
		int s = 100 - pSensitivity;
		return 2.8 + (0.012 + (0.00016 + 3e-08 * s * s) * s) * s;
	}

	/**
	 * Returns the first index, at most 100, whose new threshold is below the old one; a negative
	 * input compares against 100.0 and so returns 0. Example: old 0 gives 8.6 and maps to 8, where
	 * the new threshold is about 8.53, while index 7 is still about 8.70.
	 */
	public static int convertSensitivity(int pOldIndex)
	{
		int newIndex;
		double oth = 0.0;

		if (pOldIndex >= 0)
			oth = oldThreshold(pOldIndex);
		else
			oth = 100.0;
		for (newIndex = 0; getThreshold(newIndex) >= oth && newIndex < 100; newIndex++);
		return newIndex;
	}

	/**
	 * Refines a suspect span [pStart, pEnd) into repair edges in pInfo, searching nudge frames
	 * beyond each side, and empties the span when reconstruction hardly changes it. A kept span
	 * leaves its replacement values in pFixed.
	 */
	private void locateRepairEdges(int[] pSamples, int pStart, int pEnd, int pLPClength, int pWnd,
			double pThreshold, int[] pInfo, int[] pFixed)
	{
		final int mask = mBufferMask;
		final boolean checkErrors = true;

		boolean matching;
		int fStart, fEnd, sStart, sEnd, stateLength, minPred, delay, synthLength, nudge;

		matching = true;
		// Example: a 12-frame span with pWnd 9 gives nudge = min(max(4, 9), 27) = 9 and order
		// max(12, 20) = 20. The fit window is then 256 + 40 = 296 frames, with delay 2.
		nudge = Math.min(Math.max((pEnd - pStart) / 3, pWnd), 3 * pWnd);
		sStart = pStart - nudge;
		sEnd = pEnd + nudge;
		minPred = pLPClength;
		minPred = Math.min(Math.max(pEnd - pStart, minPred), MAX_PRED);
		stateLength = 2 * minPred;
		synthLength = 256 + stateLength;
		// prediction delay grows with the suspect length
		if (pEnd - pStart < 4)
			delay = 1;
		else if (pEnd - pStart < 19)
			delay = 2;
		else if (pEnd - pStart < 40)
			delay = 3;
		else
			delay = 4;
		// Reverse mode finds the end first and searches for the start only before it; forward mode
		// finds the start first.
		if (mReverse)
		{
			fEnd = locateNextGood(pSamples, sStart, sEnd, delay, minPred, synthLength,
					pThreshold);
			if (fEnd > sStart)
				fStart = locateFirstBad(pSamples, sStart, fEnd, delay, minPred, synthLength,
						pThreshold);
			else
				fStart = fEnd;
		}
		else
		{
			fStart = locateFirstBad(pSamples, sStart, sEnd, delay, minPred, synthLength,
					pThreshold);
			if (sEnd > fStart)
				fEnd = locateNextGood(pSamples, fStart, sEnd, delay, minPred, synthLength,
						pThreshold);
			else
				fEnd = fStart;
		}
		pInfo[0] = fStart;
		pInfo[1] = fEnd;
		// An edge pair lying wholly outside the suspect span collapses to empty at pStart.
		if (pInfo[0] > pEnd || pInfo[1] < pStart)
			pInfo[0] = pInfo[1] = pStart;
		// The comparison scale is the larger residual standard deviation from the reconstruction
		// times pThreshold; the span is dropped only if every frame is within it.
		if (checkErrors && pInfo[1] > pInfo[0] && pInfo[1] - pInfo[0] <= mMaxAutoRepair)
		{
			// drop the repair if it hardly differs from the original
			final double repairThresh = constructRepair(pSamples, mask, pInfo, pFixed);
			matching = true;
			int n = pInfo[0] & mask;
			for (int x = 0; x < pInfo[1] - pInfo[0]; ++x)
			{
				if (Math.abs(pSamples[n] - pFixed[x]) > repairThresh * pThreshold)
					matching = false;
				++n;
				n &= mask;
			}
			if (matching == true)
			{
				pInfo[1] = pInfo[0];
				return;
			}
		}
	}

	/**
	 * Trains a forward predictor on the pSynthLength frames before pStart, then walks forward
	 * testing the prediction error of the frame pDelay ahead of n. When two successive errors
	 * together exceed 1.7 × (residual sd × pThreshold), the first of them above the single limit
	 * sets the edge pDelay frames before it. Returns pEnd if nothing trips.
	 */
	private int locateFirstBad(int[] pSamples, int pStart, int pEnd, int pDelay, int pLPClength,
			int pSynthLength, double pThreshold)
	{
		final int mask = mBufferMask;

		final int delay = pDelay;

		int n = pStart - delay;
		double fwdErrSd = 0.0;
		fwdErrSd = Math.sqrt(burg(pSamples, mBufferMask, pSynthLength, pStart - pSynthLength,
				pLPClength));
		fwdErrSd *= pThreshold;
		burgCoeff(pLPClength, fwdCoeffs);
		double fErr, lastfErr;
		fErr = lastfErr = 0.0;
		final double errLimit = 1.7 * fwdErrSd;
		for (; n < pEnd; ++n)
		{
			int x = (n + delay) & mask;
			fErr = pSamples[x];
			for (int j = 0; j < pLPClength; ++j)
			{
				x--;
				x &= mask;
				fErr -= fwdCoeffs[j] * pSamples[x];
			}
			fErr = Math.abs(fErr);
			if (lastfErr + fErr > errLimit)
			{
				if (lastfErr > fwdErrSd)
					return n - 1;
				else if (fErr > fwdErrSd)
					return n;
			}
			lastfErr = fErr;
		}
		return n;
	}

	/**
	 * Mirror of locateFirstBad: trains a backward predictor on the pSynthLength frames from pEnd
	 * and walks back from pEnd + pDelay, testing the frame pDelay behind n against the frames
	 * after it. The returned exclusive end lies pDelay frames past the frame that tripped, or is
	 * pStart + pDelay − 1 when none trips.
	 */
	private int locateNextGood(int[] pSamples, int pStart, int pEnd, int pDelay,
			int pLPClength, int pSynthLength, double pThreshold)
	{
		final int mask = mBufferMask;

		final int delay = pDelay;

		int n = pEnd + delay;
		double bckErrSd = 0.0;
		bckErrSd = Math.sqrt(burg(pSamples, mBufferMask, pSynthLength, pEnd, pLPClength));
		bckErrSd *= pThreshold;
		burgCoeff(pLPClength, bckCoeffs);
		double bErr, lastbErr;
		bErr = lastbErr = 0.0;
		final double errLimit = 1.7 * bckErrSd;
		for (; n >= pStart + delay; --n)
		{
			int x = n - delay & mask;
			bErr = pSamples[x];
			for (int j = 0; j < pLPClength; ++j)
			{
				x++;
				x &= mask;
				bErr -= bckCoeffs[j] * pSamples[x];
			}
			bErr = Math.abs(bErr);
			if (lastbErr + bErr > errLimit)
			{
				if (lastbErr > bckErrSd)
					return n + 1;
				else if (bErr > bckErrSd)
					return n;
			}
			lastbErr = bErr;
		}
		return n;
	}

	/**
	 * Fills pFixed with replacements for frames [pInfo[0], pInfo[1]) of a masked ring, by forward
	 * prediction from the frames before, backward prediction from the frames after, and a
	 * cross-fade. Returns the larger of the two residual standard deviations, or 0 for an empty
	 * range; callers use it as an error scale.
	 */
	public final double constructRepair(int[] pSamples, int pMask, int[] pInfo, int[] pFixed)
	{
		int order, fStart, bStart;
		double xdash, fwdErrSd, bckErrSd, lambda;

		final int wrs = 2;
		final int minRPB = MIN_PRED;
		if (pInfo[1] == pInfo[0])
			return 0.0;
		final int lng = pInfo[1] - pInfo[0];
		// The order is twice the gap, clamped to 50..512, and each model is fitted on 2·order +
		// 256 frames beside the gap. Example: a 12-frame gap gives order 50 and a 356-frame fit
		// window.
		order = Math.min(Math.max(wrs * lng, minRPB), MAX_PRED);
		int synthLength = 2 * order + 256;
		fwdErrSd = Math.sqrt(burg(pSamples, pMask, synthLength, pInfo[0] - synthLength, order));
		burgCoeff(order, fwdCoeffs);
		bckErrSd = Math.sqrt(burg(pSamples, pMask, synthLength, pInfo[1], order));
		burgCoeff(order, bckCoeffs);
		// lambda = 0.7 + (gap / 125)² makes the damping below replace more of the original as gaps
		// grow.
		double dv = lng / 125.0;
		lambda = 0.7 + (dv * dv);
		int n = (pInfo[0] - order) & pMask;
		for (int x = 0; x < order + lng; ++x)
		{
			fwdData[x] = pSamples[n];
			++n;
			n &= pMask;
		}
		// forward prediction across the gap, damping large prediction errors
		fStart = order;
		// Each gap sample keeps its deviation from the prediction scaled by 1 / (1 + (λ·dev /
		// sd)⁸), so small deviations survive and large ones collapse onto the prediction; the
		// result feeds later predictions. Example, 25-frame gap (λ = 0.74): a one-sd deviation
		// keeps about 92%, a three-sd deviation under 0.2%.
		for (int fx = 0; fx < lng; ++fx)
		{
			xdash = 0.0;
			int x = fStart;
			for (int c = 0; c < order; ++c)
				xdash += fwdCoeffs[c] * fwdData[--x];
			dv = lambda * (fwdData[fStart] - xdash) / fwdErrSd;
			dv *= dv;
			dv *= dv;
			dv *= dv;
			fwdData[fStart] = xdash + (fwdData[fStart] - xdash) / (1.0 + dv);
			++fStart;
		}
		n = pInfo[0] & pMask;
		for (int x = 0; x < order + lng; ++x)
		{
			bckData[x] = pSamples[n];
			++n;
			n &= pMask;
		}
		// backward prediction across the gap
		bStart = lng;
		// bckData holds the gap followed by order frames after it, and predictions run right to
		// left from the first frame after the gap, with the same damping.
		for (int bx = lng; bx > 0; --bx)
		{
			xdash = 0.0;
			int x = bStart;
			for (int c = 0; c < order; ++c)
				xdash += bckCoeffs[c] * bckData[x++];
			--bStart;
			dv = lambda * (bckData[bStart] - xdash) / bckErrSd;
			dv *= dv;
			dv *= dv;
			dv *= dv;
			bckData[bStart] = xdash + (bckData[bStart] - xdash) / (1.0 + dv);
		}
		// cross-fade the forward and backward predictions
		dv = lng + 1;
		fStart = order;
		bStart = 0;
		// With t = (x + 1) / (gap + 1), the forward weight is 1 − 2t² below t = 0.5 and 2(1 − t)²
		// above it, and the backward weight is the remainder; they meet at 0.5. Example, a 3-frame
		// gap: forward weights 0.875, 0.5 and 0.125.
		for (int x = 0; x < lng; ++x)
		{
			lambda = (x + 1) / dv;
			if (lambda < 0.5)
			{
				lambda = 1.0 - 2 * lambda * lambda;
				xdash = 1.0 - lambda;
				lambda *= fwdData[fStart];
				xdash *= bckData[bStart];
			}
			else
			{
				lambda = 1.0 - lambda;
				xdash = 1.0 - 2 * lambda * lambda;
				lambda = 1.0 - xdash;
				lambda *= fwdData[fStart];
				xdash *= bckData[bStart];
			}
			lambda += xdash;
			++fStart;
			++bStart;
			if (lambda >= 0)
				n = (int) (lambda + .5);
			else
				n = (int) (lambda - .5);
			pFixed[x] = n;
		}
		return Math.max(fwdErrSd, bckErrSd);
	}

	/**
	 * Burg lattice fit of order pStateLength over pLength samples from pOffset, masked into the
	 * ring. It leaves the reflection coefficients in wkm and the lattice residuals in wfwd and
	 * wbck. It returns the window's mean square reduced by (1 − k²) per stage, a residual-variance
	 * estimate. Every pLength used here is at most MAX_SAMPLE and every order at most MAX_PRED,
	 * which matches the scratch array sizes.
	 */
	private double burg(int[] pSamples, int pMask, int pLength, int pOffset, int pStateLength)
	{
		int y;
		double sr, sd, fOP, bOP;

		final double power = 2.0;
		sd = 0.0;
		y = 1;
		int x = pOffset & pMask;
		fOP = 0.0;
		bOP = pSamples[x];
		for (int i = 0; i < pLength - 1; ++i)
		{
			++x;
			x &= pMask;
			final double lastX = bOP;
			bOP = pSamples[x];
			sd += lastX * lastX;
			wbck[i] = lastX;
			wfwd[y++] = bOP;
			fOP += ((lastX * lastX) + (bOP * bOP));
		}
		sd /= pLength;
		bOP = 0.0;
		for (int m = 0; m < pStateLength; ++m)
		{
			sr = 0;
			y = m + 1;
			for (int ix = 0; ix < pLength - m - 1; ++ix)
				sr += wfwd[y++] * wbck[ix];
			if (m > 0)
				fOP = (fOP) * (1 - bOP * bOP) - ((wfwd[m] * wfwd[m])
						+ wbck[pLength - m - 1] * wbck[pLength - m - 1]);
			// If the lattice denominator is no longer positive, the remaining coefficients are
			// zeroed and the fit stops at this order.
			if (fOP > 0.0)
			{
				wkm[m] = power * sr / fOP;
				bOP = wkm[m];
			}
			else
			{
				for (int i = m; i < pStateLength; i++)
					wkm[i] = 0.0;
				break;
			}
			sd *= (1 - bOP * bOP);
			y = m + 1;
			for (int ix = 0; ix < pLength - m - 1; ++ix)
			{
				sr = wbck[ix];
				wbck[ix] -= wfwd[y] * bOP;
				wfwd[y++] -= sr * bOP;
			}
		}
		return sd;
	}

	/**
	 * Converts the first pOrder reflection coefficients in wkm into direct-form predictor
	 * coefficients by the step-up recursion; pCoeffs[j] weights the sample j + 1 away. wkm is used
	 * as scratch, so any reflection coefficients still needed must be read before this call.
	 */
	private void burgCoeff(int pOrder, double[] pCoeffs)
	{
		for (int x = 0; x < pOrder; ++x)
			pCoeffs[x] = wkm[x];
		for (int x = 1; x < pOrder; ++x)
		{
			for (int y = 0; y < x + 1; ++y)
				wkm[y] = pCoeffs[y];
			int n = x - 1;
			for (int y = 0; y < x; ++y)
				pCoeffs[y] = wkm[y] - pCoeffs[x] * wkm[n--];
		}
	}
}
