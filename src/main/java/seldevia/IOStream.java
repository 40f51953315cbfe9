/*
 * Lets files above 96000 Hz be processed at half rate and written back at full rate.
 * initResampling picks the mode from mSampleRate and clears two ring buffers taken from the
 * controller. While resampling, readLeftSample consumes two frames, returns their average and
 * queues half their difference. readRightSample returns the matching right average, and
 * writeSamplePair adds and subtracts the queued difference to emit two frames.
 */
package seldevia;

import selmeria.Controller;
import selmeria.IOStreamBase;

public final class IOStream extends IOStreamBase {

  private static final          int         MAX_RATE  = 192000;

  private               boolean     mResample;
  private               int         mBufferLength;
  private               int         mBufferMask;
  private               int         mInBufferPos;
  private               int         mOutBufferPos;
  private               int         mOutSamplePos;
  private               int         mRightSample;
  private               int[]       mLHiSamples;
  private               int[]       mRHiSamples;

  public IOStream(Controller controller) {
    super(controller);
  }

  @Override
  public final int getMaxRate() {
    return MAX_RATE;
  }

  @Override
  public final boolean getResample() {
    return mResample;
  }

  @Override
  public final int getNumberOfFrames() {
    // Odd counts round up: 7 frames become 4.
    return mResample ? (mNumberOfFrames + 1) / 2 : mNumberOfFrames;
  }

  @Override
  public final int getSampleRate() {
    return mResample ? mSampleRate / 2 : mSampleRate;
  }

  @Override
  public final boolean initResampling() {

    mResample = mSampleRate > 96000;
    if (!mResample) return true;

    mBufferLength = 2 * mController.getBufferLength();
    // The mask works as a modulo only when mBufferLength is a power of two.
    mBufferMask   = mBufferLength - 1;
    mLHiSamples   = ((CRController) mController).getLIOArray();
    mRHiSamples   = ((CRController) mController).getRIOArray();
    if (mLHiSamples == null) return false;
    mInBufferPos = 0;
    mOutBufferPos = 0;
    mOutSamplePos = 0;
    for (int i = 0; i < mBufferLength; i++) mLHiSamples[i] = mRHiSamples[i] = 0;

    return true;
  }

  @Override
  public final void disposeResampling() {
    mLHiSamples = null;
    mRHiSamples = null;
  }

  @Override
  public final int readLeftSample() {

    if (!mResample) return readSample();

    int right1 = 0, right2 = 0;

    int left1 = readSample();
    if (mStereoFile) right1 = readSample();
    int left2 = readSample();
    if (mStereoFile) right2 = readSample();

    int index = mInBufferPos++ & mBufferMask;
    // Subtraction binds before the shift. For left1 10 and left2 4 it stores 3 and returns 7;
    // writing back gives 7+3 and 7-3.
    mLHiSamples[index] = left1 - left2 >> 1;
    if (mStereoFile) {
      mRHiSamples[index] = right1 - right2 >> 1;
      mRightSample = right1 + right2 >> 1;
    }

    return left1 + left2 >> 1;
  }

  @Override
  public final int readRightSample() {

    return !mResample ? readSample() : mRightSample;
  }

  @Override
  public final void writeSamplePair(int leftSample, int rightSample) {

    if (!mResample) {
      writeSample(leftSample);
      if (mStereoFile) writeSample(rightSample);
    } else {

      int leftDelay  = 0,
          rightDelay = 0;

      int index;

      index     = mOutBufferPos++ & mBufferMask;
      leftDelay = mLHiSamples[index];
      writeSample(leftSample + leftDelay);
      if (mStereoFile) {
        rightDelay = mRHiSamples[index];
        writeSample(rightSample + rightDelay);
      }

      // Skips the second frame when the original count is odd, so the output has exactly
      // mNumberOfFrames frames.
      if (++mOutSamplePos < mNumberOfFrames) {
        writeSample(leftSample - leftDelay);
        if (mStereoFile) writeSample(rightSample - rightDelay);
        ++mOutSamplePos;
      }
    }
  }
}
