/*
 * Runs an audio repair pass one frame at a time over shared circular buffers. processOneSample
 * reads input into each frame's slot and writes out the frame leaving the buffer. It also slides a
 * level window that sets the balance used when both channels are merged into one. Repairs for
 * channel 0 or 1 arrive through exportRepair, which either writes them in at once or locks the
 * process until fixSamples or undoSamples settles the pending range held in mLinfo and mRinfo. In
 * decimated mode each slot holds a low band and a high band made from two input samples, and
 * output and playback rebuild two samples per slot. initProcess must run before processOneSample,
 * and finishProcess drops the controller reference, so nothing that uses it may follow.
 */
package seldevia;

import selmeria.Alert;
import selmeria.Barrier;
import selmeria.DisplayBase;
import selmeria.IOStreamBase;
import selmeria.ProcessBase;
import selmeria.SoundBarBase;
import selmeria.Strings;

public final class Process extends ProcessBase
{

    // Width in samples of the running level window used for channel balance.

    private static final int MERGE_WINDOW = 4000;
    /**
     * Half the level window. In merge mode the sound position trails the window's leading edge by
     * this much, so each balance value comes from a window centred on its own frame: 2000 frames
     * before it and 2000 after.
     */
    private static final int MERGE_WINDOW2 = MERGE_WINDOW / 2;

    // WAVELET FILTER COEFFICIENTS FOR DECIMATION:
    
    private static final double 
        hl1 = (1.0 - Math.sqrt(3.0)) / Math.sqrt(32.0),
        hl2 = (3.0 - Math.sqrt(3.0)) / Math.sqrt(32.0), 
        hl3 = (3.0 + Math.sqrt(3.0)) / Math.sqrt(32.0), 
        hl4 = (1.0 + Math.sqrt(3.0)) / Math.sqrt(32.0),

        fl5 = hl1, fl4 = hl2, fl3 = hl3, fl2 = hl4,
        hh1 = hl4, hh2 = -hl3, hh3 = hl2, hh4 = -hl1,
        fh5 = hh1, fh4 = hh2, fh3 = hh3, fh2 = hh4;

    private CRController mSeldeVia;
    private Channel mLeftChannel;
    private Channel mRightChannel;
    /**
     * Number of slots in every circular buffer, taken from the left array. All the buffer arrays
     * passed in are indexed with the same mask, so none may be shorter.
     */
    private int mBufferLength;
    /**
     * Wraps frame counts to slots with a bitwise and, which matches modulo only when the length is
     * a power of two; with 8192 slots, frame 8195 maps to slot 3.
     */
    private int mBufferMask;
    /**
     * Working samples per channel, which repairs overwrite. The original arrays below keep the
     * unrepaired input so undo and difference playback can still reach it.
     */
    private int[] mLsamples;
    private int[] mRsamples;
    private int[] mLoriginal;
    private int[] mRoriginal;
    /**
     * Per-frame balance as a share of 8388608 (2^23) given to the left level; 4194304 means both
     * channels carry the same level.
     */
    private int[] mBalance;
    /**
     * Per-frame flag bits. 0x45 marks a left repair and 0x8a a right one, which is the left bits
     * shifted up by one. 0x10 and 0x20 mark pitch on the left and right.
     */
    private byte[] mFlags;
    /**
     * Staging arrays for one pending repair per channel, indexed from zero at the range start held
     * in mLinfo or mRinfo.
     */
    private int[] mLfixed;
    private int[] mRfixed;
    private int[] mLflags;
    private int[] mRflags;
    /**
     * High-band halves, used only in decimated mode and laid out slot for slot beside the low-band
     * arrays.
     */
    private int[] mLhiSamples;
    private int[] mRhiSamples;
    private int[] mLhiOriginal;
    private int[] mRhiOriginal;
    private int[] mLhiFixed;
    private int[] mRhiFixed;
    /**
     * Serialises exportRepair so one call's copy into the staging arrays and ranges is not
     * overwritten by another.
     */
    private Object mManualLock = new Object();
    private boolean mMerge;
    private int mMethod;
    private boolean mDetectPitch;
    private boolean mReverse;
    /**
     * Leading edge of the level window; while it is negative the window stays idle.
     */
    private int mMergeCount;
    /**
     * Running sums of absolute sample values over the level window. Each is seeded with a large
     * constant so silence still gives an even balance and the ratio never divides by zero.
     */
    private long mLevelLeft;
    private long mLevelRight;
    /**
     * Last pair of input samples per channel in decimated mode, kept so each call can filter four
     * consecutive samples.
     */
    private int mSmpl;
    private int mSmpr;
    private int mSmpl2;
    private int mSmpr2;
    /**
     * Flagged frames still inside the buffer; the totals count flagged frames that have already
     * been written out.
     */
    private int mLeftFixes;
    private int mTotalLeftFixes;
    private int mRightFixes;
    private int mTotalRightFixes;
    /**
     * Pending repair ranges as [start, finish) frame numbers; equal values mean nothing is
     * pending.
     */
    private int[] mLinfo = new int[2];
    private int[] mRinfo = new int[2];
    /**
     * Scratch range filled by findRepair before undoSamples copies it into a channel's range.
     */
    private int[] mInfo = new int[2];
    

    /**
     * Keeps references to the caller's arrays instead of copying them, so whoever else holds them,
     * including the display and sound bar once initProcess hands them over, sees the same data.
     */
    public Process( CRController seldeVia,
                    IOStreamBase ioStream,
                    DisplayBase display,
                    SoundBarBase soundBar,
                    int[] left,
                    int[] right,
                    int[] leftOriginal,
                    int[] rightOriginal,
                    int[] balance,
                    byte[] flags,
                    int[] leftFixed,
                    int[] rightFixed,
                    int[] leftFlags,
                    int[] rightFlags,
                    int[] leftHiSamples,
                    int[] rightHiSamples,
                    int[] leftHiOriginal,
                    int[] rightHiOriginal,
                    int[] leftHiFixed,
                    int[] rightHiFixed )
    {
        super( seldeVia, ioStream, display, soundBar );
        mSeldeVia = seldeVia;
        mBufferLength = left.length;
        mBufferMask = mBufferLength - 1;
        mLsamples = left;
        mRsamples = right;
        mLoriginal = leftOriginal;
        mRoriginal = rightOriginal;
        mBalance = balance;
        mFlags = flags;
        mLfixed = leftFixed;
        mRfixed = rightFixed;
        mLflags = leftFlags;
        mRflags = rightFlags;
        mLhiSamples = leftHiSamples;
        mRhiSamples = rightHiSamples;
        mLhiOriginal = leftHiOriginal;
        mRhiOriginal = rightHiOriginal;
        mLhiFixed = leftHiFixed;
        mRhiFixed = rightHiFixed;
    }
    
    
    /**
     * Releases the channels and drops every buffer reference. mLeftChannel is used without a null
     * check, so initProcess must already have created it. The right channel is checked because
     * mono processing has none.
     */
    public final void dispose()
    {
        mLeftChannel.dispose();
        mLeftChannel = null;
        if( mRightChannel != null )
        {
            mRightChannel.dispose();
        }
        mRightChannel = null;
        mManualLock = null;
        mLsamples = null;
        mRsamples = null;
        mLoriginal = null;
        mRoriginal = null;
        mBalance = null;
        mFlags = null;
        mLfixed = null;
        mRfixed = null;
        mLflags = null;
        mRflags = null;
        mLhiSamples = null;
        mRhiSamples = null;
        mLhiOriginal = null;
        mRhiOriginal = null;
        mLhiFixed = null;
        mRhiFixed = null;
        mLinfo = null;
        mRinfo = null;
        mInfo = null;
        super.dispose();
    }

    
    public final boolean getPitchOrThump()
    {
        return mDetectPitch || mMethod > 1 ;
    }


    /**
     * Frames by which the marker position lags the frame being read: one filter length plus one
     * process length.
     */
    public final int getMarkerOffset()
    {
        return Channel.getFilterLength() + Channel.getProcessLength();
    }


    /**
     * Playback delay in frames, one process length more than the marker offset. initProcess starts
     * mSoundCount at minus this value, so playback begins only once that much input is buffered.
     */
    public final int getSoundLatency()
    {
        return Channel.getFilterLength() + 2 * Channel.getProcessLength(); 
    }


    /**
     * Reads the controller's settings, trims the frame count, builds the barriers and channel
     * threads, hands the shared arrays to the display and sound bar, then resets the counters and
     * buffers.
     */
    public final void initProcess()
    {
        mSeldeVia.setProcessState( CRController.WORKING, 0 );
        initSoundOutput();
        mMerge = mStereoProcess && mSeldeVia.getMode() == CRController.MERGE;
        mMethod = mSeldeVia.getMethod();
        mDetectPitch = mSeldeVia.getDetectPitch();
        mReverse = mSeldeVia.getReverse();
        
        int remainder = 0;

        // Methods 1 to 5 need a frame count divisible by 2, 4, 8, 16 or 32. The remainder is cut
        // off here and later copied through unrepaired by writeExtraSamples. For 1003 frames with
        // method 3, 1003 - 8 * 125 = 3, leaving 1000 frames. Any other method trims nothing.
        if( mMethod == 1 )
        {
            remainder = mNumberOfFrames - ( 2 * ( mNumberOfFrames / 2 ) ) ;
        }   
        else if( mMethod == 2 )
        {
            remainder = mNumberOfFrames - ( 4 * ( mNumberOfFrames / 4 ) ) ;
        }
        else if( mMethod == 3 )
        {
            remainder = mNumberOfFrames - ( 8 * ( mNumberOfFrames / 8 ) ) ;
        }      
        else if( mMethod == 4 )
        {
            remainder = mNumberOfFrames - ( 16 * ( mNumberOfFrames / 16 ) ) ;
        }      
        else if( mMethod == 5 )
        {
            remainder = mNumberOfFrames - ( 32 * ( mNumberOfFrames / 32 ) ) ;
        }      
        mNumberOfFrames -= remainder;

        // In decimated mode each frame consumed two input samples, so the trimmed frames stand for
        // twice as many raw samples.
        if( mDecimated )
            mExtraSamples += 2 * remainder;
        else mExtraSamples += remainder;

        try
        {   
            // Each barrier has one party per channel thread plus one more: three for stereo and
            // two for mono.
            if( mStereoProcess )
            {
                mBarrier1 = new Barrier( 3 );
                mBarrier2 = new Barrier( 3 );
            }
            else
            {
                mBarrier1 = new Barrier( 2 );
                mBarrier2 = new Barrier( 2 );
            }

            mLeftChannel = new Channel( mSeldeVia, this,
                                        0, mBarrier1, mBarrier2,
                                        mLsamples, mLoriginal, mNumberOfFrames,
                                        mMethod, mReverse );
            // A channel's count runs one filter length past the input, so this is the total it
            // must reach.
            mProcessCountTotal = mNumberOfFrames + Channel.getFilterLength();
            mProcessCountLeft = 0;

            if( mStereoProcess )
            {
                mRightChannel = new Channel( mSeldeVia, this,
                                             1, mBarrier1, mBarrier2,
                                             mRsamples, mRoriginal, mNumberOfFrames,
                                             mMethod, mReverse );
                mProcessCountRight = 0;
            }
            else
            {
                mRightChannel = null;
                // With no right channel, its count starts at the total, so it is already complete.
                mProcessCountRight = mProcessCountTotal;
            }
        }
        catch( Error e )
        {
            // An Error while building the channels, such as running out of memory, is reported
            // through an alert.
            new Alert( mSeldeVia, Strings.getString( 196 )
                                     + Strings.getString( 197 ), false );
        }

        ( ( Display )mDisplayBase ).setProcessData(
                    this, mFrameRate, mLsamples, mRsamples, mBalance, mFlags,
                    mLfixed, mRfixed, mLinfo, mRinfo, mLflags, mRflags );
        mSoundBarBase.setProcessData( this, mDisplayBase, mLsamples, mRsamples, mFlags );
                                                                          
        if( mStereoProcess )
        {
            // Hands the channel threads to the base class, left first.
            mProcessingThreads = new Thread[ 2 ];
            mProcessingThreads[ 0 ] = mLeftChannel;
            mProcessingThreads[ 1 ] = mRightChannel;
        }
        else
        {
            mProcessingThreads = new Thread[ 1 ];
            mProcessingThreads[ 0 ] = mLeftChannel;
        }

        mFrameCount = 0;
        // The loop runs a full buffer length past the input. Each frame leaves the buffer
        // mBufferLength calls after it is read, so every input frame gets written out, and the
        // extra calls read zeros.
        mLoopTotal = mNumberOfFrames + mBufferLength;
        mReadCount = - 2 * Channel.getProcessLength() ;
        mSoundCount = -getSoundLatency();
        mLeftFixes = 0;
        mRightFixes = 0;
        mTotalLeftFixes = 0;
        mTotalRightFixes = 0;
        // In merge mode the window's edge starts at the sound position, and sound is then pushed
        // back a further half window, so the window leads playback by MERGE_WINDOW2 frames.
        if( mMerge )
        {
            mMergeCount = mSoundCount;
            mSoundCount -= MERGE_WINDOW2;   // allow for merge window ...
        }
        else
        {
            mMergeCount = - mLoopTotal; // off until end of process
        }
        mLevelLeft = 800000000L ; // allow for possible silence at start ...
        mLevelRight = mLevelLeft;

        // Channels start from the controller's sensitivity, de-crackle and pitch settings;
        // updateUI and unLock refresh them later.
        mLeftChannel.setParameters(
                              mSeldeVia.getSensitivity(),
                              mSeldeVia.getDeCrackle(),
                              mSeldeVia.getDetectPitch() );
        if( mRightChannel != null )
        {
            mRightChannel.setParameters(
                                  mSeldeVia.getSensitivity(),
                                  mSeldeVia.getDeCrackle(),
                                  mSeldeVia.getDetectPitch() );
        }

        for( int i = 0; i < mBufferLength; i++ )    // zero buffer ...
        {
            mLoriginal[ i ] = 0;
            mRoriginal[ i ] = 0;
            mLsamples[ i ] = 0;
            mRsamples[ i ] = 0;
            mFlags[ i ] = 0;
        }

        // Setting start and finish equal marks no repair as pending on either channel.
        mLinfo[ 0 ] = mFrameCount;
        mLinfo[ 1 ] = mFrameCount;
        mRinfo[ 0 ] = mFrameCount;
        mRinfo[ 1 ] = mFrameCount;
        mSmpl = 0;
        mSmpr = 0;
        mSmpl2 = 0;
        mSmpr2 = 0;
   }


    /**
     * Advances by one frame. It updates the balance, plays one sample, writes out the frame
     * leaving the buffer, reads the next input into that same slot and steps every counter. The
     * outgoing frame must be written before the new frame overwrites its slot.
     */
    public final void processOneSample()
    {
        int l1 = 0, r1 = 0, l2 = 0, r2 = 0, smlh = 0, smrh = 0, smlh2 = 0, smrh2 = 0;

        // The window covers frames mMergeCount - 4000 up to mMergeCount. Subtracting the oldest
        // value and adding the newest keeps the sum without rescanning. The balance is 2^23 times
        // the left share: levels of 3e9 and 1e9 give 6291456, and equal levels give 4194304.
        if( mMergeCount >= 0 )
        {
            // slide the level window along by one sample ...
            
            int bufStart = ( mMergeCount - MERGE_WINDOW ) & mBufferMask;
            int bufEnd = mMergeCount & mBufferMask;
            mLevelLeft -= Math.abs( mLsamples[ bufStart ] ); 
            mLevelLeft += Math.abs( mLsamples[ bufEnd ] ); 
            mLevelRight -= Math.abs( mRsamples[ bufStart ] ); 
            mLevelRight += Math.abs( mRsamples[ bufEnd ] ); 
            mBalance[ mSoundCount & mBufferMask ] = ( int )( 8388608L * mLevelLeft 
                                             / ( mLevelLeft + mLevelRight ) );
        }
        
        if( mIsSound )
        {
            // Plays only frames inside the real input; during the start-up delay and the tail,
            // mSoundCount is out of that range.
            if( mSoundCount >= 0 && mSoundCount < mNumberOfFrames )
            {
                playOneSample( mSoundCount, -1 );
            }
        }
        
        // Slot for the frame about to be read, which until now held the frame read mBufferLength
        // calls earlier.
        int bufferIndex = mFrameCount & mBufferMask;
        
        // Only after the buffer has filled does the slot hold an earlier frame that must be
        // written out.
        if( mFrameCount >= mBufferLength )
        {
            // sample that was just displayed is no longer part of the wave form ...
                if( ( mFlags[ bufferIndex ] & 0x45 ) != 0 )
                {
                    // The leaving frame drops out of the visible fix count and is added to the run
                    // total.
                    mLeftFixes--;
                    mTotalLeftFixes++;
                }
                if( ( mFlags[ bufferIndex ] & 0x8a ) != 0 )
                {
                    mRightFixes--;
                    mTotalRightFixes++;
                }

            // Plain mode writes one output pair per frame. In merge mode both outputs get the same
            // balance-weighted mix, computed as in mergeChannels.
            if( ! mDecimated )
            {
                l1 = mLsamples[ bufferIndex ];
                if( mStereoProcess )
                {
                    r1 = mRsamples[ bufferIndex ];
                    if( mMerge )
                    {
                        double balance = mBalance[ bufferIndex ] / 2.097152E06;
                        l1 = ( int )( ( double )l1 / balance
                                + ( double )r1 / ( 4.0 - balance ) ) ;
                        // After the cast truncates toward zero, positive results get one added;
                        // the same step follows every rebuilt sample below.
                        if( l1 > 0 ) l1++;
                        r1 = l1;
                    }
                }
                else
                {
                    // Mono input is written to both output channels.
                    r1 = l1;
                }
                mIOStream.writeSamplePair( l1, r1 );
            }
            else
            {
                // Rebuilding also needs the next slot, which holds the following frame, still in
                // the buffer.
                int bufferIndex2 = ( bufferIndex + 1 ) & mBufferMask;
                // Inverse wavelet step, which turns each slot into two output samples: l1 uses the
                // fl3/fh3 and fl5/fh5 taps, and l2 uses the fl2/fh2 and fl4/fh4 taps.
                l1 = ( int )( fl3 * mLsamples[ bufferIndex ]
                           + fh3 * mLhiSamples[ bufferIndex ]
                           + fl5 * mLsamples[ bufferIndex2 ]
                           + fh5 * mLhiSamples[ bufferIndex2 ] );
                if( l1 > 0 ) l1++;
                l2 = ( int )( fl2 * mLsamples[ bufferIndex ]
                           + fh2 * mLhiSamples[ bufferIndex ]
                           + fl4 * mLsamples[ bufferIndex2 ]
                           + fh4 * mLhiSamples[ bufferIndex2 ] );
                if( l2 > 0 ) l2++;
                if( mStereoProcess )
                {
                    r1 = ( int )( fl3 * mRsamples[ bufferIndex ]
                               + fh3 * mRhiSamples[ bufferIndex ]
                               + fl5 * mRsamples[ bufferIndex2 ]
                               + fh5 * mRhiSamples[ bufferIndex2 ] );
                    if( r1 > 0 ) r1++;
                    r2 = ( int )( fl2 * mRsamples[ bufferIndex ]
                               + fh2 * mRhiSamples[ bufferIndex ]
                               + fl4 * mRsamples[ bufferIndex2 ]
                               + fh4 * mRhiSamples[ bufferIndex2 ] );
                    if( r2 > 0 ) r2++;
                    // Each of the two rebuilt samples is mixed with the balance stored for this
                    // slot.
                    if( mMerge )
                    {
                        double balance = mBalance[ bufferIndex ] / 2.097152E06;
                        double balance2 = 4.0 - balance;
                        l1 = ( int )( ( double )l1 / balance
                                + ( double )r1 / balance2 ) ;
                        if( l1 > 0 ) l1++;
                        r1 = l1;
                        l2 = ( int )( ( double )l2 / balance
                                + ( double )r2 / balance2 ) ;
                        if( l2 > 0 ) l2++;
                        r2 = l2;
                    }
                }
                else
                {
                    r1 = l1;
                    r2 = l2;
                }
                // Two output pairs per call keep the output at the input rate in decimated mode.
                mIOStream.writeSamplePair( l1, r1 );
                mIOStream.writeSamplePair( l2, r2 );
            }
        }
        // once again, the file might be shorter than the buffer ...

        if( mFrameCount < mNumberOfFrames )
        {
            // Plain mode reads one frame; for mono input the right sample stays 0.
            if( ! mDecimated )
            {
                l1 = mIOStream.readLeftSample();
                if( mStereoProcess )
                {
                    r1 = mIOStream.readRightSample();
                }
            }
            else
            {
                // Decimated mode reads two frames per call. The previous pair moves to smlh and
                // smlh2, so the filter sees four consecutive samples per channel, oldest first.
                smlh = mSmpl;
                mSmpl = mIOStream.readLeftSample();
                if( mStereoProcess )
                {
                    smrh = mSmpr;
                    mSmpr = mIOStream.readRightSample();
                }
                smlh2 = mSmpl2;
                mSmpl2 = mIOStream.readLeftSample();
                if( mStereoProcess )
                {
                    smrh2 = mSmpr2;
                    mSmpr2 = mIOStream.readRightSample();
                }
            }
        }
        else
        {
            if( ! mDecimated )
            {
                // silence after the end of input ...
                l1 = 0;
                r1 = 0;
            }        
            else
            {
                // After the input ends, zeros are shifted in, so the filter history drains over
                // the remaining buffer length.
                smlh = mSmpl;
                mSmpl = 0;
                smrh = mSmpr;
                mSmpr = 0;
                smlh2 = mSmpl2;
                mSmpl2 = 0;
                smrh2 = mSmpr2;
                mSmpr2 = 0;
            }
        }

        if( mDecimated )
        {
            // split into low-pass ( l1, r1 ) and high-pass ( l2, r2 ) halves ...

            double dl = hl1 * smlh + hl2 * smlh2 + hl3 * mSmpl + hl4 * mSmpl2;
            // Forward wavelet step on smlh, smlh2, mSmpl and mSmpl2: dl uses the low-pass taps and
            // dh the mirrored high-pass taps. Each result is rounded half away from zero, so 2.5
            // becomes 3 and -2.5 becomes -3.
            if( dl >= 0.0 )
                l1 = ( int )( dl + 0.5 );
            else
                l1 = ( int )( dl - 0.5 );
            double dh = hh1 * smlh + hh2 * smlh2 + hh3 * mSmpl + hh4 * mSmpl2;
            if( dh >= 0.0 )
                l2 = ( int )( dh + 0.5 );
            else
                l2 = ( int )( dh - 0.5 );
            // For mono input, r1 and r2 stay 0.
            if( mStereoProcess )
            {
                dl = hl1 * smrh + hl2 * smrh2 + hl3 * mSmpr + hl4 * mSmpr2;
                if( dl >= 0.0 )
                    r1 = ( int )( dl + 0.5 );
                else
                    r1 = ( int )( dl - 0.5 );
                dh = hh1 * smrh + hh2 * smrh2 + hh3 * mSmpr + hh4 * mSmpr2;
                if( dh >= 0.0 )
                    r2 = ( int )( dh + 0.5 );
                else
                    r2 = ( int )( dh - 0.5 );
            }
        }

        // The new input goes into both the working and the original arrays, and repairs later
        // change only the working copy. The slot's flags are cleared for the new frame.
        mLsamples[ bufferIndex ] = l1;
        mLoriginal[ bufferIndex ] = l1;
        mRsamples[ bufferIndex ] = r1;
        mRoriginal[ bufferIndex ] = r1;
        mFlags[ bufferIndex ] = 0;
        if( mDecimated )
        {
            mLhiSamples[ bufferIndex ] = l2;
            mLhiOriginal[ bufferIndex ] = l2;
            mRhiSamples[ bufferIndex ] = r2;
            mRhiOriginal[ bufferIndex ] = r2;
        }

        // All counters step together, so their fixed offsets, such as the sound delay and the half
        // window, hold throughout the run.
        mFrameCount++;
        mReadCount++;
        mSoundCount++;
        mMergeCount++;
    }


    /**
     * Builds one playback frame at position at from the buffers mSoundSetting selects. Setting 1
     * plays the original minus the repaired signal, which is what the repair removed; 2 plays the
     * original input; 3 plays the repaired signal; any other value plays silence. In decimated
     * mode it rebuilds two samples from this slot and the next. In merge mode it mixes the
     * channels by this slot's balance, and the value loadAudioBuffer returns is passed back.
     */
    public final int playOneSample( int at, int soundBuffer )   // see ProcessBase
    {
        int l1 = 0, r1 = 0, l2 = 0, r2 = 0;
        int buffin = at & mBufferMask;
        int buffin2 = ( buffin + 1 ) & mBufferMask;

        switch( mSoundSetting )
        {
            case 1:
            {
                if( ! mDecimated )
                {
                    l1 = mLoriginal[ buffin ] - mLsamples[ buffin ];
                    r1 = mRoriginal[ buffin ] - mRsamples[ buffin ];
                }
                else
                {
                    // The inverse filter is linear, so applying it to the band differences gives
                    // the difference of the rebuilt signals.
                    l1 = ( int )( fl3 * ( mLoriginal[ buffin ] - mLsamples[ buffin ] )
                               + fh3 * ( mLhiOriginal[ buffin ] - mLhiSamples[ buffin ] )
                               + fl5 * ( mLoriginal[ buffin2 ] - mLsamples[ buffin2 ] )
                               + fh5 * ( mLhiOriginal[ buffin2 ] - mLhiSamples[ buffin2 ] ) );
                    if( l1 > 0 ) l1++;
                    l2 = ( int )( fl2 * ( mLoriginal[ buffin ] - mLsamples[ buffin ] )
                               + fh2 * ( mLhiOriginal[ buffin ] - mLhiSamples[ buffin ] )
                               + fl4 * ( mLoriginal[ buffin2 ] - mLsamples[ buffin2 ] )
                               + fh4 * ( mLhiOriginal[ buffin2 ] - mLhiSamples[ buffin2 ] ) );
                    if( l2 > 0 ) l2++;
                    r1 = ( int )( fl3 * ( mRoriginal[ buffin ] - mRsamples[ buffin ] )
                               + fh3 * ( mRhiOriginal[ buffin ] - mRhiSamples[ buffin ] )
                               + fl5 * ( mRoriginal[ buffin2 ] - mRsamples[ buffin2 ] )
                               + fh5 * ( mRhiOriginal[ buffin2 ] - mRhiSamples[ buffin2 ] ) );
                    if( r1 > 0 ) r1++;
                    r2 = ( int )( fl2 * ( mRoriginal[ buffin ] - mRsamples[ buffin ] )
                               + fh2 * ( mRhiOriginal[ buffin ] - mRhiSamples[ buffin ] )
                               + fl4 * ( mRoriginal[ buffin2 ] - mRsamples[ buffin2 ] )
                               + fh4 * ( mRhiOriginal[ buffin2 ] - mRhiSamples[ buffin2 ] ) );
                    if( r2 > 0 ) r2++;
                }
                break;
            }
            case 2:
            {
                if( ! mDecimated )
                {
                    l1 = mLoriginal[ buffin ];
                    r1 = mRoriginal[ buffin ];
                }
                else
                {
                    l1 = ( int )( fl3 * mLoriginal[ buffin ]
                               + fh3 * mLhiOriginal[ buffin ]
                               + fl5 * mLoriginal[ buffin2 ]
                               + fh5 * mLhiOriginal[ buffin2 ] );
                    if( l1 > 0 ) l1++;
                    l2 = ( int )( fl2 * mLoriginal[ buffin ]
                               + fh2 * mLhiOriginal[ buffin ]
                               + fl4 * mLoriginal[ buffin2 ]
                               + fh4 * mLhiOriginal[ buffin2 ] );
                    if( l2 > 0 ) l2++;
                    r1 = ( int )( fl3 * mRoriginal[ buffin ]
                               + fh3 * mRhiOriginal[ buffin ]
                               + fl5 * mRoriginal[ buffin2 ]
                               + fh5 * mRhiOriginal[ buffin2 ] );
                    if( r1 > 0 ) r1++;
                    r2 = ( int )( fl2 * mRoriginal[ buffin ]
                               + fh2 * mRhiOriginal[ buffin ]
                               + fl4 * mRoriginal[ buffin2 ]
                               + fh4 * mRhiOriginal[ buffin2 ] );
                    if( r2 > 0 ) r2++;
                }
                break;
            }
            case 3:
            {
                if( ! mDecimated )
                {
                    l1 = mLsamples[ buffin ];
                    r1 = mRsamples[ buffin ];
                }
                else
                {
                    l1 = ( int )( fl3 * mLsamples[ buffin ]
                               + fh3 * mLhiSamples[ buffin ]
                               + fl5 * mLsamples[ buffin2 ]
                               + fh5 * mLhiSamples[ buffin2 ] );
                    if( l1 > 0 ) l1++;
                    l2 = ( int )( fl2 * mLsamples[ buffin ]
                               + fh2 * mLhiSamples[ buffin ]
                               + fl4 * mLsamples[ buffin2 ]
                               + fh4 * mLhiSamples[ buffin2 ] );
                    if( l2 > 0 ) l2++;
                    r1 = ( int )( fl3 * mRsamples[ buffin ]
                               + fh3 * mRhiSamples[ buffin ]
                               + fl5 * mRsamples[ buffin2 ]
                               + fh5 * mRhiSamples[ buffin2 ] );
                    if( r1 > 0 ) r1++;
                    r2 = ( int )( fl2 * mRsamples[ buffin ]
                               + fh2 * mRhiSamples[ buffin ]
                               + fl4 * mRsamples[ buffin2 ]
                               + fh4 * mRhiSamples[ buffin2 ] );
                    if( r2 > 0 ) r2++;
                }
                break;
            }
            default:
                break;
        }
        if( mMerge )
        {
            l1 = mergeChannels( l1, r1, mBalance[ buffin ] );
            r1 = l1;
            l2 = mergeChannels( l2, r2, mBalance[ buffin ] );
            r2 = l2;  
        }
        return loadAudioBuffer( soundBuffer, l1, r1, l2, r2 );
    }


    /**
     * Points both ranges at checkFrame with zero length, so no repair is pending, then blocks in
     * PAUSE state until unLock.
     */
    public final void stopAtPause( int checkFrame )
    {
        mLinfo[ 0 ] = checkFrame;
        mLinfo[ 1 ] = mLinfo[ 0 ];
        mRinfo[ 0 ] = checkFrame;
        mRinfo[ 1 ] = mRinfo[ 0 ];
        lock( CRController.PAUSE, 0 );
    }


    /**
     * Like stopAtPause, but blocks in MARKER state at the given sound marker.
     */
    public final void stopAtMarker( int currentSoundMarker )
    {
        mLinfo[ 0 ] = currentSoundMarker;
        mLinfo[ 1 ] = mLinfo[ 0 ];
        mRinfo[ 0 ] = currentSoundMarker;
        mRinfo[ 1 ] = mRinfo[ 0 ];
        lock( CRController.MARKER, 0 );
    }


    /**
     * Reports progress with the filter length taken off the count. It also passes the controller's
     * current settings to the channels, so changes made during processing take effect.
     */
    public final void updateUI()
    {
        mDisplayBase.showProgress(
            mProgressCount - Channel.getFilterLength(), mNumberOfFrames, mLoopTotal, mLeftFixes, mRightFixes );

        mSeldeVia.setProcessState( CRController.WORKING, 0 );
        mLeftChannel.setParameters( mSeldeVia.getSensitivity(),
                                    mSeldeVia.getDeCrackle(),
                                    mSeldeVia.getDetectPitch() );
        if( mRightChannel != null )
        {
            mRightChannel.setParameters( mSeldeVia.getSensitivity(),
                                         mSeldeVia.getDeCrackle(),
                                         mSeldeVia.getDetectPitch() );
        }
    }


// MULTI-THREADING

    public final synchronized void lock( int processState, int lockUpdate )
    {
        // hold the balance steady over the frames not yet played ...
        int balance = mBalance[ ( mSoundCount - 1 ) & mBufferMask ];
        // Frames from mSoundCount up to mFrameCount have been read but not played. They take the
        // last played balance, so the whole unplayed stretch uses one mix.
        for( int i = mSoundCount; i < mFrameCount; i++ )
        {
            mBalance[ i & mBufferMask ] = balance;
        }
    
        mSeldeVia.setProcessState( processState, 0 );
        
        try
        {
            // Only unLock clears the flag; the loop waits again if the thread wakes while the flag
            // is still set. An interrupt ends the wait.
            mProcessLocked = true;
            while( mProcessLocked )
            { 
                wait();
            }
        }
        catch( InterruptedException e ) {}
    }


    /**
     * Ends a lock and wakes a thread waiting in lock; notify wakes only one waiter. On abort it
     * forces every count to its end, stops the channels and frees both barriers. Otherwise it
     * resets both ranges to the current frame, so nothing is pending, and refreshes the channel
     * settings.
     */
    public final synchronized void unLock()
    {
        mProcessLocked = false;

        if( mSeldeVia.getAbort() )
        {
            mProcessing = false;
            mFrameCount = mLoopTotal;
            mProcessCountLeft = mProcessCountTotal;
            mProcessCountRight = mProcessCountTotal;
            mLeftChannel.terminate();
            if( mRightChannel != null )
            {
                mRightChannel.terminate();
            }
            mBarrier1.freeAll();
            mBarrier2.freeAll();
        }
        else
        {
            mLinfo[ 0 ] = mFrameCount;
            mLinfo[ 1 ] = mFrameCount;
            mRinfo[ 0 ] = mFrameCount;
            mRinfo[ 1 ] = mFrameCount;
            mLeftChannel.setParameters( mSeldeVia.getSensitivity(),
                                        mSeldeVia.getDeCrackle(),
                                        mSeldeVia.getDetectPitch() );
            if( mRightChannel != null )
            {
                mRightChannel.setParameters( mSeldeVia.getSensitivity(),
                                             mSeldeVia.getDeCrackle(),
                                             mSeldeVia.getDetectPitch() );
            }
        }
    
        notify();
    }


    /**
     * Copies the frames trimmed in initProcess straight from input to output without repair; for
     * mono input the right output is 0.
     */
    public final void writeExtraSamples()
    {
        int outputSample;
        int outputSample2;
        
        for( int i = 0; i < mExtraSamples; i++ )
        {
            outputSample = mIOStream.readLeftSample();
            if( mStereoProcess )
            {
                outputSample2 = mIOStream.readRightSample();
            }
            else 
            {
                outputSample2 = 0;
            }
            mIOStream.writeSamplePair( outputSample, outputSample2 );
        }    
    }


    /**
     * Reports frames and fixes to the controller. In decimated mode each frame and each fix stands
     * for two input samples, so 500 frames, 3 extra samples and 10 left fixes report as 1003 and
     * 20. The controller reference is dropped afterwards.
     */
    public final void finishProcess()
    {
        if( mDecimated )
        {
            mSeldeVia.finishProcessing(
                              2 * mNumberOfFrames + mExtraSamples,
                              2 * mTotalLeftFixes, 2 * mTotalRightFixes );
        }
        else
        {
            mSeldeVia.finishProcessing(
                              mNumberOfFrames + mExtraSamples,
                              mTotalLeftFixes, mTotalRightFixes );
        }
        mSeldeVia = null;
    }


// IMPLEMENTATION:


    public final boolean repairPending()
    {
        // A range whose finish lies beyond its start is waiting to be applied or undone.
        return mLinfo[ 1 ] > mLinfo[ 0 ] || mRinfo[ 1 ] > mRinfo[ 0 ];
    }


    /**
     * Receives a repair of finish - start frames for channel 0 (left) or any other value (right).
     * Replacement values and flag bits are indexed from zero, so fixed and flags must hold at
     * least that many entries.
     */
    public final void exportRepair( int channel, int start, int finish,
                                    int[] fixed, int[] flags )
    {
        synchronized( mManualLock )
        {
            // getAutoRepair supplies the length threshold tested below.
            int repairThreshold = mSeldeVia.getAutoRepair();
            int size = finish - start;
            if( channel == 0 )
            {
                mLinfo[ 0 ] = start;
                mLinfo[ 1 ] = finish;
                for( int i = 0; i < size; i++ )
                {
                    mLfixed[ i ] = fixed[ i ];
                    mLflags[ i ] = flags[ i ];
                }
            }
            else
            {
                mRinfo[ 0 ] = start;
                mRinfo[ 1 ] = finish;
                for( int i = 0; i < size; i++ )
                {
                    mRfixed[ i ] = fixed[ i ];
                    mRflags[ i ] = flags[ i ];
                }
            }
            // With a non-negative threshold, a repair at least that long pauses processing in
            // state MANUAL_REPAIR and stays pending until applied or undone. Otherwise it is applied
            // at once.
            if( repairThreshold >= 0 && size >= repairThreshold && mProcessing )
            {
                // The range stays in mLinfo or mRinfo for fixSamples or undoSamples. mManualLock
                // is still held during the wait, so other exportRepair calls block until this one
                // returns.
                lock( CRController.MANUAL_REPAIR, 0 );
            }
            else
            {
                if( channel == 0 )
                {
                    // In decimated mode the channel first builds the matching high-band values
                    // into mLhiFixed, and then both bands are written.
                    if( mDecimated )
                    {
                        mLeftChannel.constructRepair( mLhiSamples, mBufferMask,
                                                      mLinfo, mLhiFixed );
                    }
                    int buffin = mLinfo[ 0 ] & mBufferMask;
                    for( int i = 0; i < size; i++ )
                    {
                        mLsamples[ buffin ] = mLfixed[ i ];
                        if( mDecimated )
                        {
                            mLhiSamples[ buffin ] = mLhiFixed[ i ];
                        }
                        // A frame counts as a new fix only if it had no left flag, so a second
                        // repair over the same frame is not counted twice.
                        if( ( mFlags[ buffin ] & 0x45 ) == 0 )
                        {
                            mLeftFixes++;
                        }
                        // Left flags are stored as given, landing in the 0x45 bits.
                        mFlags[ buffin ] |= mLflags[ i ];
                        buffin++;
                        buffin &= mBufferMask;
                    }
                    mLinfo[ 1 ] = mLinfo[ 0 ];   // flag complete
                }
                else
                {

                    if( mDecimated )
                    {
                        mRightChannel.constructRepair( mRhiSamples, mBufferMask,
                                                       mRinfo, mRhiFixed );
                    }

                    int buffin = mRinfo[ 0 ] & mBufferMask;
                    for( int i = 0; i < size; i++ )
                    {
                        mRsamples[ buffin ] = mRfixed[ i ];
                        if( mDecimated )
                        {
                            mRhiSamples[ buffin ] = mRhiFixed[ i ];
                        }
                        if( ( mFlags[ buffin ] & 0x8a ) == 0 )
                        {
                            mRightFixes++;
                        }
                        // Right flags are shifted up one bit into the 0x8a positions, so a flag of
                        // 0x01 is stored as 0x02.
                        mFlags[ buffin ] |= ( mRflags[ i ] << 1 );
                        buffin++;
                        buffin &= mBufferMask;
                    }
                    mRinfo[ 1 ] = mRinfo[ 0 ];   // flag complete
                }
            }
        }
    }


    /**
     * Sets a pitch bit on the frame at position. These bits lie outside both repair masks, so they
     * change no fix count, and undo leaves them in place.
     */
    public final synchronized void markDePitch( int channel, int position )
    {
        int buffin = position & mBufferMask;
        if( channel == 0 )
        {
            mFlags[ buffin ] |= 0x10;
        }
        else
        {
            mFlags[ buffin ] |= 0x20;
        }
    }


    /**
     * Asks the channel to fill the staging arrays for its pending range. Returns false when that
     * channel does not exist, as for the right channel in mono.
     */
    public final boolean constructRepair( int channel )
    {
        if( channel == 0 )
        {
            if( mLeftChannel == null )
            {
                return false;
            }
            else
            {
                return mLeftChannel.constructRepair( mLinfo, mLfixed, mLflags );
            }
        }
        else
        {
            if( mRightChannel == null )
            {
                return false;
            }
            else
            {
                return mRightChannel.constructRepair( mRinfo, mRfixed, mRflags );
            }
        }
    }


    /**
     * Applies the pending range of each chosen channel in the same way exportRepair applies a
     * repair at once. It then tells the channel through noteManualRepair, recomputes the balance
     * in merge mode and clears the range.
     */
    public final void fixSamples( boolean leftChannel, boolean rightChannel )
    {
        if( leftChannel )
        {
            if( mDecimated )
            {
                mLeftChannel.constructRepair( mLhiSamples, mBufferMask, mLinfo, mLhiFixed );
            }
            int buffin = mLinfo[ 0 ] & mBufferMask;
            for( int i = 0; i < mLinfo[ 1 ] - mLinfo[ 0 ]; i++ )
            {
                mLsamples[ buffin ] = mLfixed[ i ];
                if( mDecimated )
                {
                    mLhiSamples[ buffin ] = mLhiFixed[ i ];
                }
                if( ( mFlags[ buffin ] & 0x45 ) == 0 )
                {
                    mLeftFixes++;
                }
                mFlags[ buffin ] |= mLflags[ i ];
                buffin++;
                buffin &= mBufferMask;
            }
            mLeftChannel.noteManualRepair( mLinfo );
            if( mMerge )
            {
                // The repair changed sample levels, so the balance over the repaired range and a
                // window on either side is recomputed.
                repairBalance( mLinfo );
            }
            mLinfo[ 1 ] = mLinfo[ 0 ];   // flag complete
        }
        if( rightChannel )
        {
            if( mDecimated )
            {
                mRightChannel.constructRepair( mRhiSamples, mBufferMask, mRinfo, mRhiFixed );
            }
            int buffin = mRinfo[ 0 ] & mBufferMask;
            for( int i = 0; i < mRinfo[ 1 ] - mRinfo[ 0 ]; i++ )
            {
                mRsamples[ buffin ] = mRfixed[ i ];
                if( mDecimated )
                {
                    mRhiSamples[ buffin ] = mRhiFixed[ i ];
                }
                if( ( mFlags[ buffin ] & 0x8a ) == 0 )
                {
                    mRightFixes++;
                }
                mFlags[ buffin ] |= ( mRflags[ i ] << 1 );
                buffin++;
                buffin &= mBufferMask;
            }
            mRightChannel.noteManualRepair( mRinfo );
            if( mMerge )
            {
                repairBalance( mRinfo );
            }
            mRinfo[ 1 ] = mRinfo[ 0 ];   // flag complete
        }
    }

    // restores original samples over the repair found at each position and,
    // for short repairs, keeps the repaired data so it can be reapplied

    public final boolean undoSamples( int leftWait, int rightWait )
    {

        boolean saveForUndoLeftChannel = false;
        boolean saveForUndoRightChannel = false;

        // leftWait and rightWait are frame positions; a value of zero or less skips that channel.
        if( leftWait > 0 )
        {
            findRepair( leftWait, 0x45, mInfo );
            if( mInfo[ 1 ] > mInfo[ 0 ] )
            {
                mLinfo[ 0 ] = mInfo[ 0 ];
                mLinfo[ 1 ] = mInfo[ 1 ];
                // Runs of up to 2048 frames keep their repaired samples and flags in the staging
                // arrays and stay pending, so fixSamples can put them back. A run of 100 frames is
                // kept; a run of 3000 is not.
                saveForUndoLeftChannel = ( mLinfo[ 1 ] - mLinfo[ 0 ] ) <= 2048;
                // Every frame in the run carried a left flag, so the visible fix count drops by
                // the run length.
                mLeftFixes -= ( mLinfo[ 1 ] - mLinfo[ 0 ] );
                int buffin = mLinfo[ 0 ] & mBufferMask;
                for( int i = 0; i < mLinfo[ 1 ] - mLinfo[ 0 ]; i++ )
                {
                    if( saveForUndoLeftChannel )
                    {
                        mLfixed[ i ] = mLsamples[ buffin ];
                        mLflags[ i ] = mFlags[ buffin ] & 0x45;
                    }
                    mLsamples[ buffin ] = mLoriginal[ buffin ];
                    if( mDecimated )
                    {
                        if( saveForUndoLeftChannel )
                        {
                            mLhiFixed[ i ] = mLhiSamples[ buffin ];
                        }
                        mLhiSamples[ buffin ] = mLhiOriginal[ buffin ];
                    }
                    // 0xba is the byte complement of 0x45: the left repair bits go, and the right
                    // and pitch bits stay.
                    mFlags[ buffin ] &= 0xba;
                    buffin++;
                    buffin &= mBufferMask;
                }
                mLeftChannel.noteManualUndo( mLinfo );

                if( mMerge )
                {
                    repairBalance( mLinfo );
                }

                if( ! saveForUndoLeftChannel )
                {
                    mLinfo[ 1 ] = mLinfo[ 0 ];   // flag complete
                }

            }
        }
        if( rightWait > 0 )
        {
            findRepair( rightWait, 0x8a, mInfo );
            if( mInfo[1] > mInfo[0] )
            {
                mRinfo[ 0 ] = mInfo[ 0 ];
                mRinfo[ 1 ] = mInfo[ 1 ];
                saveForUndoRightChannel = ( mRinfo[ 1 ] - mRinfo[ 0 ] ) <= 2048;
                mRightFixes -= ( mRinfo[ 1 ] - mRinfo[ 0 ] );
                int buffin = mRinfo[ 0 ] & mBufferMask;
                for( int i = 0; i < mRinfo[ 1 ] - mRinfo[ 0 ]; i++ )
                {
                    if( saveForUndoRightChannel )
                    {
                        mRfixed[ i ] = mRsamples[ buffin ];
                        // A byte with bit 0x80 set reads as negative, and adding 256 gives its
                        // unsigned value. The right bits are then picked out and shifted down to
                        // left positions, so 0x82 yields 0x41.
                        if( mFlags[ buffin ] > 0 )
                        {
                            mRflags[ i ] = ( mFlags[ buffin ] & 0x8a ) >> 1;
                        }
                        else
                        {
                            mRflags[ i ] = ( mFlags[ buffin ] + 256 & 0x8a ) >> 1;
                        }
                    }
                    mRsamples[ buffin ] = mRoriginal[ buffin ];
                    if( mDecimated )
                    {
                        if( saveForUndoRightChannel )
                        {
                            mRhiFixed[ i ] = mRhiSamples[ buffin ];
                        }
                        mRhiSamples[ buffin ] = mRhiOriginal[ buffin ];
                    }
                    // 0x75 clears the right repair bits and keeps the left and pitch bits.
                    mFlags[ buffin ] &= 0x75;
                    buffin++;
                    buffin &= mBufferMask;
                }
                mRightChannel.noteManualUndo( mRinfo );

                if( mMerge )
                {
                    repairBalance( mRinfo );
                }

                if( ! saveForUndoRightChannel )
                {
                    mRinfo[ 1 ] = mRinfo[ 0 ];   // flag complete
                }

            }
        }
        // True when either channel kept a run that can be reapplied.
        return saveForUndoLeftChannel || saveForUndoRightChannel;
    }


    // finds the run of flagged frames around start, result in info[ 0 ] .. info[ 1 ]

    private void findRepair( int start, int mask, int[] info )
    {
        // The search goes no further back than the oldest buffered frame and no further forward
        // than the newest frame read. With flags on frames 100 to 104 and start 102, it walks back
        // to 99, steps up to 100, then walks forward to 105, giving [100, 105). An unflagged start
        // leaves the range empty.
        int lowestFrame = Math.max( ( mFrameCount - mBufferLength ), 0 );
    
        info[ 0 ] = start;
        info[ 1 ] = start;
        
        if( ( mFlags[ info[ 0 ] & mBufferMask ] & mask ) != 0 )
        {
            while( ( mFlags[ info[ 0 ] & mBufferMask ] & mask ) != 0 )
            {
                info[ 0 ]--;
                if( info[ 0 ] == lowestFrame )
                {
                    break;
                }
            }
            info[ 0 ]++;
            do
            {
                if( ( mFlags[ info[ 1 ] & mBufferMask ] & mask ) == 0 )
                {
                    break;
                }
                info[ 1 ]++;
            } while( info[ 1 ] != mFrameCount );
        }
    }


    /**
     * Rebuilds balance values around a repair. It sums the 4000 frames before the repair start, or
     * from the oldest buffered frame if that is later. It then slides the window until its start
     * passes the repair end plus a window, writing each balance at the window's centre.
     */
    private void repairBalance( int[] repairInfo )
    {
        long l = 800000000L ; // allow for possible silence at start ...
        long r = l;
        int start = Math.max( repairInfo[ 0 ] - MERGE_WINDOW,
                              mFrameCount - mBufferLength );
        int end = start + MERGE_WINDOW;
        for( int frame = start; frame < end; frame++ )
        {
            int buffin = frame & mBufferMask;
            l += Math.abs( mLsamples[ buffin ] );
            r += Math.abs( mRsamples[ buffin ] );
        }
        // The centre sits half a window past the start, matching how processOneSample aligns its
        // level window with mSoundCount.
        int soundMarker = start  + MERGE_WINDOW2;
        while( start < repairInfo[ 1 ] + MERGE_WINDOW )
        {
            l = l - Math.abs( mLsamples[ start & mBufferMask ] )
                  + Math.abs( mLsamples[ end & mBufferMask ] );
            r = r - Math.abs( mRsamples[ start & mBufferMask ] )
                  + Math.abs( mRsamples[ end & mBufferMask ] );
            soundMarker++;
            // When the centre reaches the current sound position, the live running sums take these
            // values, so processOneSample continues from the corrected levels.
            if( soundMarker == mSoundCount )
            {
                mLevelLeft = l;
                mLevelRight = r;
            }
            mBalance[ soundMarker & mBufferMask ] = ( int )( 8388608L * l / ( l + r ) );
            start++;
            end++;
        }
    }


    // balance / 2^21 gives a weight between 0 and 4 for the left channel
    private int mergeChannels( int left, int right, int balance )
    {
        // Equal levels give balance 4194304, so bal is 2.0 and the result is (left + right) / 2.
        // With the left level at three quarters of the total, bal is 3.0 and the result is left /
        // 3 + right, which turns the louder side down.
        double bal = balance / 2.097152E06;
        return ( int )( ( double )left / bal + ( double )right / ( 4.0 - bal ) ) ;
    }

}
