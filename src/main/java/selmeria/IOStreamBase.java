/*
 * Copies an AIFF, AIFC or WAVE sound file to a new output file. Every header chunk passes through
 * unchanged, while the sample data between them is decoded and re-encoded one sample at a time for
 * the subclasses. An open first parses the input headers in a dry pass, reopens the input at its
 * start, opens the output, then parses again while copying each chunk, which leaves both streams
 * at the first sample byte. Subclasses then call readSample and writeSample, which work through 32
 * KB ring buffers refilled and flushed half a buffer at a time; samples pass between them as
 * signed values whose full scale is 2^24. closeSoundFiles flushes the pending output, copies the
 * chunks after the sample data from input to output and closes both streams, or deletes the output
 * when aborted. Static fields keep the last directories and file name, shared by all instances,
 * for the file dialogs.
 */
package selmeria;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JFileChooser;

/**
 * Abstract base class for reading and writing AIFF, AIFC and WAVE sound files.
 */

public abstract class IOStreamBase {

    /**
     * Both ring buffers hold BLOCK_SIZE bytes and are refilled or flushed one HALF_SIZE half at a
     * time. BLOCK_MASK turns an absolute byte position into a buffer index, which works only while
     * BLOCK_SIZE is a power of two.
     */
    private static final int   BLOCK_SIZE = 32 * 1024;
    private static final int   BLOCK_MASK = BLOCK_SIZE - 1;
    private static final int   HALF_SIZE  = BLOCK_SIZE / 2;

    // chunk and format identifiers returned by getID
    private static final int   FORM       = 1;
    private static final int   AIFF       = 2;
    private static final int   COMM       = 3;
    private static final int   SSND       = 4;
    private static final int   MARK       = 5;
    private static final int   RIFF       = 6;
    private static final int   WAVE       = 7;
    private static final int   fmt_       = 8;
    private static final int   data       = 9;
    private static final int   AIFC       = 10;
    private static final int   sowt       = 11;
    private static final int   twos       = 12;
    private static final int   fl32       = 13;

    // constants for sample data formats
    private static final int   AIFF16      = 0;
    private static final int   AIFF24      = 1;
    private static final int   AIFF32      = 2;
    private static final int   AIFC_FLOAT  = 3;
    private static final int   WAVE16      = 4;
    private static final int   WAVE24      = 5;
    private static final int   WAVE32      = 6;
    private static final int   WAVE_FLOAT  = 7;

    // directory and filename history among file dialogs
    private static String      sLastInDirectory  = null;
    /**
     * Name, extension included, of the last input opened, offered as the default selection in the
     * next open dialog; getLastInFile returns an empty string while it is unset.
     */
    private static String      sLastInFile       = null;
    private static String      sLastOutDirectory = null;
    /**
     * Output directory for dialog-free runs that do not write beside the input; read through
     * getOutDirectoryBatch, so a vanished directory falls back to the home directory.
     */
    private static String      sOutDirectoryBatch = null;

    /**
     * For AIFF this is the frame count from COMM; for WAVE it is the data size divided by the
     * frame size. mSampleRate is the rate in Hz as stored in the file, and mStereoFile is true
     * only for exactly two channels.
     */
    protected int              mNumberOfFrames;
    protected int              mSampleRate;
    protected boolean          mStereoFile;
    protected Controller       mController;

    private   String           mApplicationName;
    /**
     * Optional log; every use checks it for null.
     */
    private   PrintWriter      mLog;
    private   Markers          mMarkers;

    /**
     * mReader is non-null while an input is open; getFilesOpen reports this, and openInputStream
     * refuses a second open while it is set.
     */
    private   DataInputStream  mReader       = null;
    private   DataOutputStream mWriter       = null;
    /**
     * mFileName holds the input name with its extension removed; mExtension holds the removed
     * extension, dot included, which openOutputStream reuses for the output name.
     */
    private   String           mFileName     = null;
    private   String           mExtension    = null;
    private   File             mInFile       = null;
    private   File             mOutFile      = null;
    /**
     * Message shown by openSoundFiles when an open fails without a header-format problem; it is
     * reset to null at the start of each open.
     */
    private   String           mErrorMessage;

    /**
     * When set, the open fails and FileAlert reports the raw header values and the fields parsed
     * so far.
     */
    private   boolean          mFileFormatProblem;
    private   boolean          mMemoryProblem;
    /**
     * mFileLength is the input length in bytes, mMaxFileLength the largest length accepted for the
     * current format, and mIOBytes the number of whole-frame sample bytes to be decoded.
     */
    private   long             mFileLength;
    private   long             mMaxFileLength;
    private   long             mIOBytes;
    /**
     * mTailBytes starts as the file length less the 12-byte outer header and loses each chunk up
     * to and including the sample data. What remains is copied verbatim by closeOutputStream, and
     * a negative value marks the header as inconsistent.
     */
    private   long             mTailBytes;
    /**
     * While true, the read and write helpers swallow failures without an alert. Opens set it true
     * and clear it only after success; the first I/O failure after that sets it again, so just one
     * alert appears.
     */
    private   boolean          mExceptionNotified;

    /**
     * mFileFormat holds getID of the third header word (AIFF, AIFC or WAVE) and selects big- or
     * little-endian handling in readShort and writeShort.
     */
    private   int              mFileFormat;
    /**
     * mDataFormat is one of the sample-format constants chosen while parsing the format chunk. It
     * fixes byte order and width for both readSample and writeSample, so the output is encoded
     * exactly like the input; AIFC sowt data reuses the WAVE16 little-endian codec.
     */
    private   int              mDataFormat;
    private   int              mSampleSize;
    /**
     * Used only to reject 24-bit WAVE data that is not packed at three bytes per channel.
     */
    private   int              mBlockAlignment;
    private   int              mChannels;
    /**
     * First and third header words, kept raw for the format report.
     */
    private   int              mHeader1;
    private   int              mHeader3;
    /**
     * WAVE format tag, with extensible headers mapped to 1 (PCM) or 3 (float), or the raw AIFC
     * compression type; it stays -1 until parsed.
     */
    private   int              mFormatTag;

    /**
     * Input ring buffer. mInPosition counts sample bytes decoded so far, mBytesRead counts bytes
     * fetched from disk, and mReadTrigger counts the bytes left before the next half-buffer
     * refill.
     */
    private   byte             mInBytes[] = new byte[BLOCK_SIZE];
    private   long             mInPosition;
    private   long             mBytesRead;
    private   int              mReadTrigger;

    /**
     * Output ring buffer, mirroring the input side. mOutPosition counts bytes encoded,
     * mBytesWriten counts bytes already written to disk, and mWriteTrigger counts the bytes left
     * before the current half is flushed.
     */
    private   byte             mOutBytes[] = new byte[BLOCK_SIZE];
    private   long             mOutPosition;
    private   long             mBytesWriten;
    private   int              mWriteTrigger;

    /**
     * Subclass hooks. initResampling is called when a format chunk is accepted, and a false result
     * fails the open; disposeResampling is called from dispose.
     */
    abstract public  int      getMaxRate();
    abstract public  boolean  getResample();
    abstract public  int      getNumberOfFrames();
    abstract public  int      getSampleRate();
    abstract public  boolean  initResampling();
    abstract public  void     disposeResampling();
    abstract public  int      readLeftSample();
    abstract public  int      readRightSample();
    abstract public  void     writeSamplePair(int leftSample, int rightSample);
    /**
     * True from a successful open until closeSoundFiles closes the input.
     */
    final   public   boolean  getFilesOpen()        { return mReader != null; }
    final   public   String   getFileName()         { return mFileName;       }
    /**
     * Valid only after an input has been chosen; mInFile is null before that and after dispose.
     */
    final   public   String   getInputPath()        { return mInFile.getPath();   }
    final   public   String   getOutputPath()       { return mOutFile.getPath();  }
    final   public   Markers  getMarkers()          { return mMarkers; }
    final   public   int      getNumberOfMarkers()  { return mMarkers.getNumberOfMarkers(); }
    final   public   int      getNextMarkerPosition(int position)
                                                    { return mMarkers.getNextMarkerPosition(position); }
    final   public   int      getMarkerPosition()   { return mMarkers.getMarkerPosition();  }
    final   public   String   getMarkerName()       { return mMarkers.getMarkerName(); }
    /**
     * Rate exactly as read from the file header, as opposed to getSampleRate, which subclasses
     * implement.
     */
    final   public   int      getRawSampleRate()    { return mSampleRate; }
    final   public   int      getSampleSize()       { return mSampleSize; }
    final   public   boolean  getStereoFile()       { return mStereoFile;}

    /**
     * The existence check runs on every call, so a directory deleted since it was stored is
     * forgotten the next time it is asked for.
     */
    static final public String getLastInDirectory() {
        if (sLastInDirectory != null
          && !directoryExists(new File(sLastInDirectory))) {

            // if lastInDirectory no longer exist then reset to null
            sLastInDirectory = null;
        }

        // return lastInDirectory if not null, otherwise return user.home
        if (sLastInDirectory != null) return sLastInDirectory;
        else                         return System.getProperty("user.home");
    }
    /**
     * Storing only existing directories means the getters never hand a dialog a path that was
     * already missing when it was set.
     */
    static final public void setLastInDirectory(String directory) {

        // if directory exist then set lastInDirectory else set to null
        if (directoryExists(new File(directory))) {

            sLastInDirectory = directory;
        } else {
            sLastInDirectory = null;
        }
    }
    /**
     * Same rules as the input history, applied to the directory offered by the output dialogs.
     */
    static final public String getLastOutDirectory() {
        if (sLastOutDirectory != null
          && !directoryExists(new File(sLastOutDirectory))) {

            // if lastOutDirectory no longer exist then reset to null
            sLastOutDirectory = null;
        }

        // return lastOutDirectory if not null, otherwise return user.home
        if (sLastOutDirectory != null) return sLastOutDirectory;
        else                          return System.getProperty("user.home");
    }
    static final public void setLastOutDirectory(String directory) {

        // if directory exist then set lastOutDirectory else set to null
        if (directoryExists(new File(directory))) {

            sLastOutDirectory = directory;
        } else {
            sLastOutDirectory = null;
        }
    }
    /**
     * Used by dialog-free opens that do not write beside the input.
     */
    static final public String getOutDirectoryBatch() {
        if (sOutDirectoryBatch != null
          && !directoryExists(new File(sOutDirectoryBatch))) {

            // if outDirectoryBatch no longer exist then reset to null
            sOutDirectoryBatch = null;
        }

        // return outDirectoryBatch if not null, otherwise return user.home
        if (sOutDirectoryBatch != null) return sOutDirectoryBatch;
        else                           return System.getProperty("user.home");
    }
    static final public void setOutDirectoryBatch(String directory) {

        // if directory exist then set outDirectoryBatch else set to null
        if (directoryExists(new File(directory))) {

            sOutDirectoryBatch = directory;
        } else {
            sOutDirectoryBatch = null;

        }
    }
    /**
     * Stores the name as given, without checks; openInputStream also sets it after each successful
     * open.
     */
    static final public void setLastInFile(String file) {
        sLastInFile = file;
    }
    static final public String getLastInFile() {
        if (sLastInFile == null) return "";
        else                    return sLastInFile;
    }
    /**
     * Drops all references and the subclass resampling state; afterwards the object cannot be
     * reused, since the buffers and markers are null. Call it only after both streams are closed,
     * because the streams are dropped here without being closed.
     */
    public void dispose() {

        mController       = null;
        mLog              = null;
        mReader           = null;
        mWriter           = null;
        mFileName         = null;
        mExtension        = null;
        mInFile           = null;
        mOutFile          = null;
        mErrorMessage     = null;
        mMarkers.dispose();
        mMarkers          = null;
        mInBytes          = null;
        mOutBytes         = null;
        disposeResampling();
    }
    /**
     * Takes the application name and log from the controller once; a null log simply disables
     * logging.
     */
    public IOStreamBase(Controller controller) {

        mReader   = null;
        mWriter   = null;
        mFileName = null;

        mController = controller;
        mApplicationName = mController.getApplicationName();
        mLog = mController.getLog();

        // markers class instance
        mMarkers = new Markers(mController);
    }
    /**
     * Interactive open in which both files are chosen in dialogs; inputDirectory starts the save
     * dialog in the input's directory instead of the last output directory. The order matters: the
     * header check sets mFileFormat and mFileName, which openOutputStream needs for the default
     * name and extension, and only then does the second parse copy the header into the new output.
     * A failure after the output is opened closes it with abort, deleting it.
     */
    public final boolean openSoundFiles(boolean inputDirectory) {
        boolean fileOpen = false;
        // Keeps the low-level read and write helpers from raising alerts while parsing; failures
        // show up through mFileFormatProblem or mErrorMessage instead.
        mExceptionNotified = true;
        mErrorMessage = null;
        mFileFormatProblem = false;
        mMemoryProblem = false;
        // Reset to -1, so a failure report shows which header fields were never reached.
        mChannels = -1;
        mSampleSize = -1;
        mSampleRate = -1;
        mFormatTag = -1;

        // Passing the controller as the frame makes openInputStream show a file dialog.
        if (openInputStream(mController, null)) {

            // check file headers and sampleRate
            if (checkSoundFile(mController.getShowHeadersAlert())) {

                // open FileOutputStream
                if (openOutputStream(mController, inputDirectory, false)) {
                    // Second parse, this time copying every chunk up to the sample data into the
                    // output; keepMarkers true adds the file's markers to mMarkers.
                    if (mFileFormat == AIFF || mFileFormat == AIFC) {
                      fileOpen = openAiffFile(true, true);
                    } else {
                      fileOpen = openWaveFile(true, true);
                    }
                }
                // open extra buffers if sampleRate > 48k
                if (fileOpen && mSampleRate > ProcessBase.MAX_FRAME_RATE) {
                    fileOpen = mController.initExtraArrays();
                    if (!fileOpen) {
                        new Alert(mController,
                                  Strings.getString(196),
                                  false);
                        mMemoryProblem = true;
                    }
                }
                // use popup to ask if user wishes to disable show mono alert
                if (fileOpen && mChannels == 1 && mController.getShowMonoAlert()) {
                    Alert alert = new Alert(mController,
                                            Strings.getString(169),
                                            true);

                    // A DONT_SHOW bit in the response turns the mono alert off for later opens.
                    if ((alert.getDialogResponse() & Alert.DONT_SHOW) != 0) {
                        mController.setShowMonoAlert(false);
                    }
                }
                if (fileOpen) {
                    // From here on, the first failed read or write in the sample loop raises one
                    // alert.
                    mExceptionNotified = false;
                    setMarkerDialog();
                } else {
                    closeInputStream();
                    // Abort deletes the partly written output file when openOutputStream had
                    // opened one.
                    closeOutputStream(true);
                }
            } else {
                closeInputStream();
            }
        } else {
            // openInputStream returns false when a directory is picked, so that case is reported
            // here.
            if (mInFile != null && mInFile.isDirectory()) {
                new Alert(mController,
                          Strings.getString(172) + " " + mInFile.toString(),
                          false);
            }
        }
        // A header-format problem takes precedence over a plain error message.
        if (!fileOpen) {
            if (mFileFormatProblem)
                new FileAlert(mController, mApplicationName,
                              mFileName, mHeader1, mHeader3,
                              mTailBytes, mFormatTag, mChannels,
                              mSampleSize, mSampleRate, getMaxRate());
            else if (mErrorMessage != null) {
                new Alert(mController, mErrorMessage, false);
            }
        }
        return fileOpen;
    }
    /**
     * Dialog-free open of a given file. inputDir writes the output beside the input with the
     * suffix appended; otherwise the output goes into the batch directory. This overload never
     * shows the header-size warning. batchMode lets the overwrite prompt be switched off, does not
     * read the file's markers, and clears mMarkers instead of opening the marker dialog.
     */
    public final boolean openSoundFiles(File inFile, boolean inputDir, boolean batchMode) {
        boolean fileOpen = false;
        mExceptionNotified = true;
        mErrorMessage = null;
        mFileFormatProblem = false;
        mMemoryProblem = false;
        mChannels = -1;
        mSampleSize = -1;
        mSampleRate = -1;
        mFormatTag = -1;

        // Directories are rejected up front with the same message the interactive open uses.
        if (inFile.isDirectory()) {
            new Alert(mController,
                      Strings.getString(172) + " " + inFile.toString(),
                      false);
            return false;
        }

        if (openInputStream(null, inFile)) {

            // check file headers and sample rate
            if (checkSoundFile(false)) {

                // open FileOutputStream
                if (openOutputStream(null, inputDir, batchMode)) {

                    if (mFileFormat == AIFF || mFileFormat == AIFC) {
                        // In batch mode keepMarkers is false, so MARK chunks are copied to the
                        // output but not added to mMarkers.
                        fileOpen = openAiffFile(true, (!batchMode));
                    } else {
                        fileOpen = openWaveFile(true, (!batchMode));
                    }
                }
                // open extra buffers if sampleRate > 48k
                if (fileOpen && mSampleRate > ProcessBase.MAX_FRAME_RATE) {
                    fileOpen = mController.initExtraArrays();
                    if (!fileOpen) {
                        new Alert(mController,
                                  Strings.getString(196),
                                  false);
                        mMemoryProblem = true;
                    }
                }
                // use popup to ask if user wishes to disable show mono alert
                if (fileOpen && mChannels == 1 && mController.getShowMonoAlert()) {
                    Alert alert = new Alert(mController,
                                            Strings.getString(169),
                                            true);

                    if ((alert.getDialogResponse() & Alert.DONT_SHOW) != 0) {
                        mController.setShowMonoAlert(false);
                    }
                }
                if (fileOpen) {
                    mExceptionNotified = false;
                    if (batchMode) mMarkers.clear();
                    else           setMarkerDialog();
                } else {
                    closeInputStream();
                    closeOutputStream(true);
                }
            } else {
                closeInputStream();
            }
        }
        if (!fileOpen) {
            if (mFileFormatProblem)
                new FileAlert(mController, mApplicationName,
                              mFileName, mHeader1, mHeader3,
                              mTailBytes, mFormatTag, mChannels,
                              mSampleSize, mSampleRate, getMaxRate());
            else if (mErrorMessage != null)
                new Alert(mController, mErrorMessage, false);
        }
        return fileOpen;
    }
    /**
     * Opens fixed input and output paths with no dialogs, no header check and no alerts. The input
     * is parsed once while copying, markers are reset rather than read from the file, and no extra
     * arrays are set up for high rates. Because no header check runs here, the AIFF or WAVE choice
     * rests on mFileFormat as set by an earlier open. An existing output file is overwritten
     * without asking.
     */
    public final boolean openSoundFiles(String inFile, String outFile) {
        boolean fileOpen = false;
        mExceptionNotified = true;
        mMarkers.reset();
        mErrorMessage = null;
        mFileFormatProblem = false;
        mChannels = -1;
        mSampleSize = -1;
        mSampleRate = -1;
        mFormatTag = -1;

        // open input stream with inFile specified
        if (openInputStream(null, new File(inFile))) {

            try {
                mOutFile = new File(outFile);
                if (mLog != null) mLog.println("output file: " + mOutFile.getPath());
                mWriter = new DataOutputStream(new FileOutputStream(mOutFile));
                mController.setFinderData(outFile);

                if (mFileFormat == AIFF || mFileFormat == AIFC) {

                    fileOpen = openAiffFile(true, false);
                } else {
                    fileOpen = openWaveFile(true, false);
                }
            } catch (Exception ex) {
                mErrorMessage = Strings.getString(173) + ex;
            }
            if (fileOpen) {
                mExceptionNotified = false;
            } else {
                closeInputStream();
                closeOutputStream(true);
            }
        }
        return fileOpen;
    }
    /**
     * The output is closed before the input because, unless aborted, closeOutputStream still reads
     * the trailing chunks from the input stream.
     */
    public final void closeSoundFiles(boolean abort, boolean disposeOutputFile) {

        // flush and close the output stream, deleting the output file if aborted
        closeOutputStream(abort);

        // close the input stream
        closeInputStream();

        // if disposeOutputFile dispose of this stream object
        if (disposeOutputFile) dispose();
    }
    /**
     * Decodes the next sample from the input ring buffer into a signed value whose full scale is
     * 2^24: 16-bit samples shift left by 9, 24-bit samples by 1, 32-bit integers keep their top 25
     * bits, and floats go through float2int. The first call loads a whole block. After that, each
     * time HALF_SIZE bytes have been consumed, the half just left is refilled, so the half ahead
     * is loaded before decoding reaches it. Past mIOBytes no refill happens, so callers read at
     * most mNumberOfFrames frames.
     */
    final protected int readSample() {

        // The trigger counts down by each sample's byte size. For 3-byte samples it overshoots
        // below zero, and the overshoot carries into the next count, which keeps refills on half
        // boundaries. Example: after 5462 24-bit samples, 16386 bytes are consumed and the trigger
        // is -2; here it becomes 16382.
        if (mReadTrigger <= 0) {
            int bytesRead;
            mReadTrigger += HALF_SIZE;
            try {
                // mBytesRead is zero only on the first call after an open; that call loads a full
                // block, or the whole sample data if it is smaller.
                if (mBytesRead == 0) {

                    bytesRead = (int) Math.min(mIOBytes, BLOCK_SIZE);

                    // read first block from disk
                    mReader.read(mInBytes, 0, bytesRead);
                    mBytesRead += bytesRead;

                } else {
                    // read remaining block
                    bytesRead = (int) Math.min(mIOBytes - mBytesRead, HALF_SIZE);

                    // The half holding mInPosition is still being decoded, so the other half is
                    // refilled. At position 16386, for example, the bytes go to offset 0.
                    if (bytesRead > 0 && (mInPosition & BLOCK_MASK) >= HALF_SIZE) {

                        // read into first half of buffer
                        mReader.read(mInBytes, 0, bytesRead);
                        mBytesRead += bytesRead;
                    } else if (bytesRead > 0) {

                        // read into second half of buffer
                        mReader.read(mInBytes, HALF_SIZE, bytesRead);
                        mBytesRead += bytesRead;
                    }
                }
            } catch (Exception ex) {
                if (!mExceptionNotified) {
                    new Alert(mController,
                              Strings.getString(170) + ex,
                              false);
                }
                mExceptionNotified = true;
            }
        }
        int result = 0;
        int b0, b1, b2, b3;
        // Each byte index is masked, so a sample that straddles the end of the buffer wraps to its
        // start.
        int offset = (int) (mInPosition & BLOCK_MASK);

        switch (mDataFormat) {

            case AIFF16 :
            {
                // build big-endian word
                b0 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b1 = mInBytes[offset    & BLOCK_MASK] & 0xFF;
                // The sign comes from the high byte, and for negative samples 0xFE000000 fills
                // bits 25 to 31. Example: bytes 80 00 give 0xFF000000, which is -16777216, or
                // -32768 shifted left by 9; bytes 7F FF give 16776704.
                if ((b0 & 0x80) == 0)
                    // positive 9 shift left by 9
                    result = b0 << 17 | b1 << 9;
                else
                    // negative 9 shift left by 9
                    result = 0xFE000000 | b0 << 17 | b1 << 9;
                mInPosition += 2;
                mReadTrigger -= 2;
                break;
            }
            case AIFF24 :
            {
                // build big-endian word
                b0 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b1 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b2 = mInBytes[offset    & BLOCK_MASK] & 0xFF;
                // Example: bytes 7F FF FF give 0x7FFFFF shifted left by 1, which is 16777214, just
                // under full scale.
                if ((b0 & 0x80) == 0)
                    // positive 17 shift left by 1
                    result = b0 << 17 | b1 << 9 | b2 << 1;
                else
                    // negative 17 shift left by 1
                    result = 0xFE000000 | b0 << 17 | b1 << 9 | b2 << 1;
                mInPosition += 3;
                mReadTrigger -= 3;
                break;
            }
            case AIFF32 :
            {
                // build big-endian word
                b0 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b1 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b2 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b3 = mInBytes[offset    & BLOCK_MASK] & 0xFF;

                // Only the top bit of the last byte is kept, so the low seven bits of a 32-bit
                // sample are dropped.
                if ((b0 & 0x80) == 0)
                    // positive 25 shift left by 1 enforce l.s. bit
                    result = b0 << 17 | b1 << 9 | b2 << 1 | b3 >> 7;
                else
                    // negative 25 shift left by 1 enforce l.s. bit
                    result = 0xFE000000 | b0 << 17 | b1 << 9 | b2 << 1 | b3 >> 7;
                mInPosition += 4;
                mReadTrigger -= 4;
                break;
            }
            case AIFC_FLOAT : {
                b0 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b1 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b2 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b3 = mInBytes[offset    & BLOCK_MASK] & 0xFF;

                // Bytes go to float2int most significant first; the WAVE float case passes them in
                // reverse.
                result = float2int(b0, b1, b2, b3);
                mInPosition += 4;
                mReadTrigger -= 4;
                break;
            }
            case WAVE16 : {

                // build little-endian word
                b0 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b1 = mInBytes[offset    & BLOCK_MASK] & 0xFF;

                // Same as AIFF16 with the byte order swapped, so the sign comes from the second
                // byte.
                if ((b1 & 0x80) == 0)
                    // positive 9 shift left by 9
                    result = b1 << 17 | b0 << 9;
                else
                    // negative 9 shift left by 9
                    result = 0xFE000000 | b1 << 17 | b0 << 9;
                mInPosition += 2;
                mReadTrigger -= 2;
                break;
            }
            case WAVE24 : {

                // build little-endian word
                b0 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b1 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b2 = mInBytes[offset    & BLOCK_MASK] & 0xFF;

                // The third byte is the most significant, so it carries the sign.
                if ((b2 & 0x80) == 0)
                    // positive 17 shift left by 1
                    result = b2 << 17 | b1 << 9 | b0 << 1;
                else
                    // negative 17 shift left by 1
                    result = 0xFE000000 | b2 << 17 | b1 << 9 | b0 << 1;
                mInPosition += 3;
                mReadTrigger -= 3;
                break;
            }
            case WAVE32 : {

                // build little-endian word
                b0 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b1 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b2 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b3 = mInBytes[offset    & BLOCK_MASK] & 0xFF;

                // Little-endian mirror of AIFF32: the first byte is the least significant, so only
                // its top bit survives.
                if ((b3 & 0x80) == 0)
                    // positive 25 shift left by 1 enforce l.s. bit
                    result = b3 << 17 | b2 << 9 | b1 << 1 | b0 >> 7;
                else
                    // negative 25 shift left by 1 enforce l.s. bit
                    result = 0xFE000000 | b3 << 17 | b2 << 9 | b1 << 1 | b0 >> 7;
                mInPosition += 4;
                mReadTrigger -= 4;
                break;
            }
            case WAVE_FLOAT : {

                b0 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b1 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b2 = mInBytes[offset++ & BLOCK_MASK] & 0xFF;
                b3 = mInBytes[offset    & BLOCK_MASK] & 0xFF;

                result = float2int(b3, b2, b1, b0);
                mInPosition += 4;
                mReadTrigger -= 4;
                break;
            }
        }
        return result;
    }
    /**
     * Encodes one sample into the output ring buffer in the input's data format, matching the
     * header copied from the input. It writes half the buffer to disk each time HALF_SIZE bytes
     * have built up. The input uses readSample's 2^24 full scale. It is halved and clamped to
     * ±8388607 to fit 24 bits; 16-bit formats then keep the top two bytes, and 32-bit integer
     * formats add a zero low byte.
     */
    final protected void writeSample(int sample) {

        // Example: readSample's maximum, 16776704, becomes 8388352; -16777216 halves to -8388608
        // and clamps to -8388607, which still encodes as 16-bit 0x8000.
        sample = Math.max(Math.min(sample >> 1, 8388607), -8388607);

        int offset = (int) (mOutPosition & BLOCK_MASK);

        switch (mDataFormat) {
            case AIFF16 :
            {
                // Only bits 23 to 8 are written, so the low byte is truncated. Example: 8388352
                // (0x7FFF00) gives bytes 7F FF.
                mOutBytes[offset++ & BLOCK_MASK] = (byte) ((sample >> 16) & 0xFF);
                mOutBytes[offset   & BLOCK_MASK] = (byte) ((sample >>  8) & 0xFF);
                mOutPosition += 2;
                mWriteTrigger -= 2;
                break;
            }
            case AIFF24 :
            {
                mOutBytes[offset++ & BLOCK_MASK] = (byte) ((sample >> 16) & 0xFF);
                mOutBytes[offset++ & BLOCK_MASK] = (byte) ((sample >>  8) & 0xFF);
                mOutBytes[offset   & BLOCK_MASK] = (byte)  (sample        & 0xFF);
                mOutPosition += 3;
                mWriteTrigger -= 3;
                break;
            }
            case AIFF32 :
            {
                mOutBytes[offset++ & BLOCK_MASK] = (byte) ((sample >> 16) & 0xFF);
                mOutBytes[offset++ & BLOCK_MASK] = (byte) ((sample >>  8) & 0xFF);
                mOutBytes[offset++ & BLOCK_MASK] = (byte)  (sample        & 0xFF);
                // 32-bit integer output carries 24 significant bits, with the low byte written as
                // zero.
                mOutBytes[offset   & BLOCK_MASK] = 0;
                mOutPosition += 4;
                mWriteTrigger -= 4;
                break;
            }
            case AIFC_FLOAT : {
                // Float formats encode the clamped 24-bit value so that 8388608 would be 1.0; for
                // example, 4194304 becomes 0.5.
                int tempFloat = int2float(sample);

                mOutBytes[offset++ & BLOCK_MASK] = (byte) ((tempFloat >> 24) & 0xFF);
                mOutBytes[offset++ & BLOCK_MASK] = (byte) ((tempFloat >> 16) & 0xFF);
                mOutBytes[offset++ & BLOCK_MASK] = (byte) ((tempFloat >>  8) & 0xFF);
                mOutBytes[offset   & BLOCK_MASK] = (byte)  (tempFloat        & 0xFF);
                mOutPosition += 4;
                mWriteTrigger -= 4;
                break;
            }
            // Little-endian 16-bit output: bits 15 to 8 go first, then bits 23 to 16.
            case WAVE16 : {

                mOutBytes[offset++ & BLOCK_MASK] = (byte) ((sample >>  8) & 0xFF);
                mOutBytes[offset   & BLOCK_MASK] = (byte) ((sample >> 16) & 0xFF);
                mOutPosition += 2;
                mWriteTrigger -= 2;
                break;
            }
            case WAVE24 : {

                mOutBytes[offset++ & BLOCK_MASK] = (byte)  (sample        & 0xFF);
                mOutBytes[offset++ & BLOCK_MASK] = (byte) ((sample >>  8) & 0xFF);
                mOutBytes[offset   & BLOCK_MASK] = (byte) ((sample >> 16) & 0xFF);
                mOutPosition += 3;
                mWriteTrigger -= 3;
                break;
            }
            case WAVE32 : {

                // The zero low byte goes first, then the three significant bytes, least
                // significant first.
                mOutBytes[offset++ & BLOCK_MASK] = 0;
                mOutBytes[offset++ & BLOCK_MASK] = (byte)  (sample        & 0xFF);
                mOutBytes[offset++ & BLOCK_MASK] = (byte) ((sample >>  8) & 0xFF);
                mOutBytes[offset   & BLOCK_MASK] = (byte) ((sample >> 16) & 0xFF);
                mOutPosition += 4;
                mWriteTrigger -= 4;
                break;
            }
            case WAVE_FLOAT : {
                int tempFloat = int2float(sample);

                mOutBytes[offset++ & BLOCK_MASK] = (byte)  (tempFloat        & 0xFF);
                mOutBytes[offset++ & BLOCK_MASK] = (byte) ((tempFloat >>  8) & 0xFF);
                mOutBytes[offset++ & BLOCK_MASK] = (byte) ((tempFloat >> 16) & 0xFF);
                mOutBytes[offset   & BLOCK_MASK] = (byte) ((tempFloat >> 24) & 0xFF);
                mOutPosition += 4;
                mWriteTrigger -= 4;
                break;
            }
        }
        // Flushes when the trigger runs out. The parity of mBytesWriten in HALF_SIZE units picks
        // the half just filled: even writes bytes 0 to 16383, odd writes 16384 to 32767. The
        // trigger starts at HALF_SIZE and carries any overshoot, as on the read side.
        if (mWriteTrigger <= 0) {
            mWriteTrigger += HALF_SIZE;
            // toggle first half/second half
            try {
                if (((mBytesWriten / HALF_SIZE) & 1) == 0) {

                    // write first half of buffer to disk
                    mWriter.write(mOutBytes, 0, HALF_SIZE);
                } else {
                    // write second half of buffer to disk
                    mWriter.write(mOutBytes, HALF_SIZE, HALF_SIZE);
                }
            } catch (Exception ex) {
                if (!mExceptionNotified) {
                    new Alert(mController,
                              Strings.getString(171) + ex,
                              false);
                }
                mExceptionNotified = true;
            }
            // The count advances even when the write fails, so the halves keep alternating and
            // closeOutputStream computes the remainder from the same position.
            mBytesWriten += HALF_SIZE;
        }
    }
    /**
     * Converts IEEE 754 single-precision bits, most significant byte first, to the 2^24 full-scale
     * integer. The 24-bit significand, with its implicit leading one, is placed in bits 24 to 1
     * and shifted right by 127 minus the exponent, so 1.0 (3F 80 00 00) gives 16777216 and 0.5
     * gives 8388608.
     */
    private int float2int(int b0, int b1, int b2, int b3) {

        // restore to proper 0.24/32 fixed point number
        int shift = 127 - (b0 << 1 | b1 >> 7) & 0xFF;

        // Shifts beyond 25 would leave no significand bits, so zero, tiny magnitudes and the
        // wrapped large exponents all return 0.
        if(shift > 25) {

            return 0;
        } else if ((b0 & 0x80) == 0) {
            // positive
            return (0x01000000 | b1 << 17 | b2 << 9 | b3 << 1) >> shift;
        } else {
            // negative
            return -((0x01000000 | b1 << 17 | b2 << 9 | b3 << 1) >> shift);
        }
    }
    /**
     * Builds IEEE 754 single-precision bits from a value within ±8388607, as writeSample supplies.
     * The magnitude is shifted left until bit 23 is set, and the exponent drops from 127 once per
     * shift, so 2^23 would map to 1.0. Example: 4194304 (2^22) needs one shift, giving exponent
     * 126 and bits 0x3F000000, which is 0.5. Zero returns 0, the bits of +0.0.
     */
    private int int2float(int I) {

        // convert to ieee754 floating point
        int F = 0;
        int shift = 127;
        int iSign = 0;

        if (I > 0) {

            F = I;
        } else if (I < 0) {

            F = -I;
            iSign = 0x80000000;
        }
        if (F != 0) {
            while ((F & 0x00800000) == 0) {
                F <<= 1;
                shift--;
            }
            F = iSign | (shift << 23) | (F & 0x007FFFFF);
        }
        return F;
    }
    /**
     * Chooses and opens the input. With a frame, the user picks a file in a native or Swing
     * dialog; without one, the given file is used. On success mReader is open at the file start,
     * mFileLength is set, the history records the file, and mFileName has its extension stripped
     * into mExtension. It returns false when an input is already open, when the dialog is
     * cancelled or a directory is picked, or when the stream cannot be opened, in which case
     * mErrorMessage is set.
     */
    private boolean openInputStream(Frame frame, File inFile) {
        String tempDirectory = sLastInDirectory;
        boolean fileFound = false;
        int retn = 0;

        if (mReader != null)  return false;
        else {
            if (frame != null) {
                // after repeated dialog crashes let the user choose the dialog type
                if (mController.getDialogCrashes() > 5) {

                    Alert alert = new Alert(frame,
                                            Strings.getString(166),
                                            "Swing", "Apple",
                                            false);
                    // A RIGHT response switches to native dialogs; any other response selects the
                    // Swing chooser.
                    mController.setNativeDialogs(alert.getDialogResponse() == Alert.RIGHT);
                }
                if (mController.getNativeDialogs()) {
                    mController.setDialogCrashes(mController.getDialogCrashes() + 3);
                    FileDialog fd = new FileDialog(frame,
                                                   Strings.getString(167),
                                                   FileDialog.LOAD);
                    if (sLastInDirectory != null) fd.setDirectory(sLastInDirectory);
                    if (sLastInFile != null) fd.setFile(sLastInFile);
                    fd.setVisible(true);

                    if (fd.getFile() != null) {
                        retn = 1;
                        tempDirectory = fd.getDirectory();
                        mFileName = fd.getFile();
                        mInFile = new File(tempDirectory, mFileName);
                    }
                    fd.dispose();
                    mController.setDialogCrashes(mController.getDialogCrashes() - 4);
                } else {
                    // use a JFileChooser rather than AWT FileDialog
                    JFileChooser chooser = new JFileChooser(getLastInDirectory());
                    chooser.setDialogTitle(Strings.getString(167));
                    chooser.setDialogType(JFileChooser.OPEN_DIALOG);

                    // set directory to lastInDirectory
                    if (sLastInDirectory != null) {
                        chooser.setCurrentDirectory(new File(sLastInDirectory));
                        if (sLastInFile != null) {
                            chooser.setSelectedFile(new File(sLastInDirectory, sLastInFile));
                        }
                    }
                    chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
                    chooser.setMultiSelectionEnabled(false);

                    if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                        retn = 1;
                        mInFile = chooser.getSelectedFile();
                        mFileName =  mInFile.getName();
                        String filePath = mInFile.getPath();
                        // The directory is the path minus the name, keeping the trailing
                        // separator, so the full path can be rebuilt by plain concatenation as in
                        // the getFinderData call below.
                        tempDirectory = filePath.substring(0, filePath.length() - mFileName.length());
                    }
                    chooser = null;
                }// end else use JFileChooser
                // check if file selected
                if (retn == 0 || (retn != 0 && mInFile.isDirectory())) return false;
            } else {    // if frame == null

                mInFile = inFile;
                mFileName =  inFile.getName();
                String filePath = inFile.getPath();
                tempDirectory = filePath.substring(0, filePath.length() - mFileName.length());
            }// end init input file
            if (mLog != null) mLog.println("input file: " + mInFile.getPath());
            // The length is taken before opening. checkSoundFile compares it with the outer header
            // size, and the parsers use it for mTailBytes and the size limit.
            mFileLength = mInFile.length();

            try {
                mReader = new DataInputStream(new FileInputStream(mInFile));

                // The history is updated only after the stream opens, so a failed open keeps the
                // previous dialog defaults.
                sLastInFile = mFileName;
                sLastInDirectory = tempDirectory;
                mController.getFinderData(tempDirectory + mFileName);
                // Stripping here sets mExtension, which openOutputStream reuses so the output
                // keeps the input's extension.
                mFileName = stripExtension(mFileName);
                fileFound = true;

            } catch (Exception ex) {

                mErrorMessage = Strings.getString(172) + ex;
            }
        }
        return fileFound;
    }
    /**
     * Chooses and opens the output. The extension is fixed first, from mExtension or as .aiff or
     * .wav by format, and it is the one used for the file whatever the user types, because the
     * typed name only passes through stripExtension. It returns false with nothing opened when a
     * writer is already open, when the dialog is cancelled, when the name matches the input, when
     * a dialog-free open declines to overwrite, or when the stream fails.
     */
    private boolean openOutputStream(Frame frame, boolean inputDirectory, boolean batchMode) {
        boolean fileFound = false;
        int retn = 0;
        mOutFile = null;
        String outputFileName = null;
        String outputDirectory = null;
        String extension = null;

        if (mExtension != null)                  extension = mExtension;
        else if (mFileFormat == AIFF || mFileFormat == AIFC) extension = ".aiff";
        else                                     extension = ".wav";

        if (mWriter == null) {
            if (frame != null) {
                if (mController.getNativeDialogs()) {
                    FileDialog fd = new FileDialog(frame,
                                                   Strings.getString(168),
                                                   FileDialog.SAVE);

                    Point location = frame.getLocation();
                    location.x += 100;
                    location.y += 60;
                    fd.setLocation(location);

                    if (mFileName != null) {
                        // With appending on, the default name goes through getNewName; for a
                        // suffix edit, song becomes song-edit.
                        if (mController.appendString()) {

                            fd.setFile(getNewName(mFileName) + extension);

                        } else fd.setFile(mFileName + extension);
                    }
                    // set directory to output or input last directory
                    if (inputDirectory && sLastInDirectory != null) {
                        fd.setDirectory(sLastInDirectory);
                    } else if (!inputDirectory && sLastOutDirectory != null) {
                        fd.setDirectory(sLastOutDirectory);
                    }
                    fd.setVisible(true);

                    if (fd.getFile() != null) {
                        outputFileName = stripExtension(fd.getFile());
                        outputDirectory = fd.getDirectory();
                        if (!inputDirectory) sLastOutDirectory = outputDirectory;
                    }
                    fd.dispose();
                } else {
                    // The Swing chooser reopens until the user either cancels or approves a name
                    // that is new or confirmed for overwrite. Cancelling sets retn with no name,
                    // so nothing is opened.
                    while (retn == 0) {
                        // use a JFileChooser rather than AWT FileDialog
                        JFileChooser chooser = new JFileChooser(getLastOutDirectory());
                        chooser.setDialogTitle(Strings.getString(168));
                        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
                        chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
                        chooser.setMultiSelectionEnabled(false);

                        // set directory to output or input last directory
                        if (inputDirectory && sLastInDirectory != null) {
                            chooser.setCurrentDirectory(new File(sLastInDirectory));
                        } else if (!inputDirectory && sLastOutDirectory != null) {
                            chooser.setCurrentDirectory(new File(sLastOutDirectory));
                        }
                        // setSelectedFile
                        if (mFileName != null) {

                            if (mController.appendString()) {

                                chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), getNewName(mFileName) + extension));
                            } else chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), mFileName + extension));
                        }
                        if (chooser.showDialog(frame, Strings.getString(127)) == JFileChooser.APPROVE_OPTION) {

                            // check if file exists else prompt user
                            File outFile = chooser.getSelectedFile();
                            if (outFile.exists()) {

                                Alert alert = new Alert(mController,
                                             Strings.getString(175)
                                             + mController.shortenString(outFile.getPath())
                                             + Strings.getString(176),
                                             Strings.getString(121),
                                             Strings.getString(122),
                                             false);

                                // A RIGHT response declines overwriting; outFile stays null, retn
                                // stays 0, and the chooser is shown again.
                                if ((alert.getDialogResponse() & Alert.RIGHT) != 0) {
                                    outFile = null;
                                }
                            }
                            if (outFile != null) {
                                String outputFilePath = outFile.getPath();
                                String fileName  = outFile.getName();
                                outputDirectory = outputFilePath.substring(0,
                                                      outputFilePath.length() - fileName.length());
                                outputFileName =  stripExtension(fileName);
                                if (!inputDirectory) sLastOutDirectory = outputDirectory;
                                retn = 1;
                            }
                        } else retn = 1;
                        chooser = null;
                    }// end while file not chosen
                }// end use JFileChooser
            } else {  // no dialog, use the input directory or the batch directory
              // Writing beside the input always runs the name through getNewName, so the output
              // name differs from the input's; the batch directory appends the suffix only if the
              // controller asks for it.
              if (inputDirectory) {
                  // inputLastDirectory
                  outputDirectory = getLastInDirectory();
                  outputFileName  = getNewName(mFileName);
              } else {
                  // batch output directory
                  outputDirectory = getOutDirectoryBatch();
                  if (mController.appendString()) {
                      outputFileName  = getNewName(mFileName);
                  } else {
                      outputFileName  = mFileName;
                  }
              }
            }
            // check to verify not overwriting input file
            if (outputDirectory != null 
                  && outputFileName != null) {
                // This is a plain string comparison of directory and stripped name, so it catches
                // writing over the input only when both are spelled the same way.
                if (outputDirectory.equals(sLastInDirectory) 
                      && outputFileName.equals(mFileName)) {

                    mErrorMessage = Strings.getString(174);
                } else {
                    mOutFile = new File(outputDirectory, outputFileName + extension);

                    // Dialog-free opens ask before overwriting an existing file; in batch mode
                    // they ask only while the overwrite alert is enabled.
                    if (frame == null                  // process automated file
                          && mOutFile.exists()         // that exist
                          && (!batchMode               // and not otherwise disabled
                          || (batchMode && mController.getShowOverwriteAlert()))) {
                        Alert alert = new Alert(mController,
                                                Strings.getString(175)
                                                + mController.shortenString(mOutFile.getPath())
                                                + Strings.getString(176),
                                                Strings.getString(121),
                                                Strings.getString(122),
                                                batchMode);

                        // check to disable future alerts of this type
                        if ((alert.getDialogResponse() & Alert.DONT_SHOW) != 0) {
                            mController.setShowOverwriteAlert(false);
                        }
                        if ((alert.getDialogResponse() & Alert.RIGHT) != 0) {
                            mOutFile = null;    // not overwrite output
                        }
                    }
                    if (mOutFile != null) {
                        try {

                            if (mLog != null) mLog.println("output file: " + mOutFile.getPath());
                            mWriter = new DataOutputStream(new FileOutputStream(mOutFile));
                            mController.setFinderData(outputDirectory + outputFileName + extension);

                            fileFound = true;
                        } catch (Exception ex) {

                            mOutFile = null;    // not opened, so not to be deleted
                            mErrorMessage = Strings.getString(173) + ex;
                        }
                    } // end outputFile != null
                } // end outputFile != inputFile
            }  // end names not null
            outputFileName = null;
            outputDirectory = null;
            extension = null;
        } // end output mWriter == null
        return fileFound;
    }
    /**
     * Returns true only when a stream was open and is now closed; if close fails, mReader stays
     * set and getFilesOpen keeps reporting true.
     */
    private boolean closeInputStream() {
        boolean retn = false;
        if (mReader != null) {
            try {
                mReader.close();
                mReader = null;
                retn = true;
            } catch (Exception ex) {
                new Alert(mController,
                          Strings.getString(177) + ex,
                          false);
            }
        }
        return retn;
    }
    /**
     * Unless aborted, writes the bytes encoded since the last half flush, then copies mTailBytes
     * from the input to the output in BLOCK_SIZE pieces through mOutBytes, which is free by then.
     * The tail copy assumes the input has been read through the end of the sample data. After
     * closing, an aborted output is deleted.
     */
    private boolean closeOutputStream(boolean aborted) {
        boolean retn = false;

        if (mWriter != null) {
            try {   // to flush input and output streams and close output stream
                if (!aborted) {
                    // complete file writes before close
                    if (mOutPosition > mBytesWriten) {              // write remaining
                        if (((mBytesWriten / HALF_SIZE) & 1) == 0) {
                            mWriter.write(mOutBytes, 0, (int) (mOutPosition - mBytesWriten));
                        } else {
                            mWriter.write(mOutBytes, HALF_SIZE, (int) (mOutPosition - mBytesWriten));
                        }
                    }
                    // copy the chunks following the sample data
                    boolean writing = mTailBytes > 0;
                    int bytesRead = 0;
                    while (writing) {
                        // Full blocks go first, then the last partial block; a tail of zero never
                        // enters the loop.
                        if (mTailBytes > BLOCK_SIZE) {
                            bytesRead = BLOCK_SIZE;
                            mTailBytes -= BLOCK_SIZE;
                            mReader.read(mOutBytes, 0, bytesRead);
                            mWriter.write(mOutBytes, 0, bytesRead);
                        } else {
                            bytesRead = (int) mTailBytes;
                            writing = false;
                            mReader.read(mOutBytes, 0, bytesRead);
                            mWriter.write(mOutBytes, 0, bytesRead);
                        }
                    }
                }
                // complete and close
                mWriter.flush();
                mWriter.close();
                mWriter = null;
                retn = true;
            } catch (Exception ex) {
                new Alert(mController,
                          Strings.getString(178) + ex,
                          false);
            }
        }
        // delete aborted Outfile if it exists
        if (aborted && mOutFile != null) {
            // openOutputStream leaves mOutFile null unless it opened the stream, so a refused or
            // failed open on that path deletes nothing.
            mOutFile.delete();
        }
        return retn;
    }
    /**
     * Dry-run header check. It reads the outer 12-byte header, then runs the matching parser
     * without copying, which fills in format, channels, rate and sample size. It then closes the
     * input and reopens it at byte 0, so the copying parse can start again from the beginning. A
     * size mismatch only warns; an unknown outer or form type sets mFileFormatProblem.
     */
    private boolean checkSoundFile(boolean showHeadersAlert) {
        boolean signatureFound = true;

        try {
            mHeader1 = readInt();
            int header1Int = getID(mHeader1);
            int riffSize   = readInt();
            // RIFF sizes are little-endian and FORM sizes big-endian, while readInt always reads
            // big-endian.
            if (header1Int == RIFF) riffSize = reverseInt(riffSize);

            // The outer size excludes its own 8-byte ID and size field, so a consistent file is
            // exactly 8 bytes longer; a 1000-byte file, for example, declares 992. A mismatch
            // shows only the optional warning and does not fail the check.
            if ((int) mFileLength - riffSize != 8 ) {

                if (showHeadersAlert) {
                    Alert alert = new Alert(mController,
                                            Strings.getString(179),
                                            true);

                    if ((alert.getDialogResponse() & Alert.DONT_SHOW) != 0) {
                        mController.setShowHeadersAlert(false);
                    }
                }
            }
            if (signatureFound)
            {
                mHeader3 = readInt();
                mFileFormat = getID(mHeader3);

                // The parsers start here with the 12-byte outer header already consumed, which is
                // what they expect when copyFile is false.
                if (header1Int == FORM && (mFileFormat == AIFF || mFileFormat == AIFC)) {
                    signatureFound = openAiffFile(false, false);
                } else if (header1Int == RIFF && mFileFormat == WAVE ) {
                    signatureFound = openWaveFile(false, false);
                } else {
                    mFileFormatProblem = true;
                    signatureFound = false;
                }
            }
        } catch (Exception ex) {
            mErrorMessage = Strings.getString(172) + ex;
        }
        // Closing and reopening rewinds the input, which the parser has consumed up to the sample
        // data.
        closeInputStream();
        if (signatureFound) {
            try {
                // reopen the input file at its start
                mReader = new DataInputStream(new FileInputStream(mInFile));
            } catch (Exception ex) {
            mErrorMessage = Strings.getString(172) + ex;
            }
        }
        return signatureFound;
    }
    /**
     * Walks the AIFF or AIFC chunks, at most 100 of them, up to SSND, decoding COMM into channels,
     * frames, sample size and rate and choosing mDataFormat. With copyFile, the outer header and
     * every chunk are copied as read, MARK chunks go through processMarkers, and on success both
     * streams stand at the first sample byte with the ring buffers reset. Without copyFile, the
     * caller must already have consumed the outer header, and MARK chunks are skipped. It returns
     * true only if SSND follows an accepted COMM, the file is under the size limit and
     * initResampling succeeds.
     */
    private boolean openAiffFile(boolean copyFile, boolean keepMarkers) {
        int blocks = 0;
        boolean fileOpen = false;
        boolean initFilters = true;

        boolean commFound = false;  // common chunk Found

        // Starting point of the tail count: everything after the 12-byte FORM header, reduced
        // chunk by chunk below.
        mTailBytes = mFileLength - 12;

        try {
            if (copyFile) {
                writeInt(readInt());
                writeInt(readInt());
                writeInt(readInt());
            }
            while (blocks < 100) {
                int chunkID = readInt();
                int thisID = getID(chunkID);
                int chunkBytes = readInt();

                if (copyFile) {
                    writeInt(chunkID);
                    writeInt(chunkBytes);
                }
                if (thisID != SSND) {
                    // Chunk bodies are padded to an even size, so a declared 23 becomes 24. SSND
                    // is left unrounded and charged separately once its sample bytes are known.
                    chunkBytes = 2 * ((chunkBytes + 1) / 2);
                    mTailBytes -= chunkBytes + 8L;
                }
                // A chunk that runs past the file end, or a negative size, ends the walk without
                // opening.
                if (mTailBytes < 0 || chunkBytes < 0) break;

                if (thisID == COMM) {
                    commFound = true;

                    mChannels = readShort();
                    mStereoFile = mChannels == 2;
                    mNumberOfFrames = readInt();
                    mSampleSize = readShort();

                    // The rate is an 80-bit extended value: a 16-bit sign and exponent, then the
                    // top and bottom halves of the 64-bit mantissa.
                    int  exp80 = readShort();
                    int  man1  = readInt();
                    int  man2  = readInt();
                    if (copyFile) {
                        writeShort(mChannels);
                        writeInt(mNumberOfFrames);
                        writeShort(mSampleSize);
                        writeShort(exp80);
                        writeInt(man1);
                        writeInt(man2);
                    }

                    // convert to integer from extended
                    mSampleRate = man1 >>> (0x4000 + 0x1E - exp80 & 0x7FFF);

                    // Resampling is set up only for accepted layouts. A rate above getMaxRate, a
                    // channel count other than one or two, or another sample size marks a format
                    // problem.
                    if (mSampleRate <= getMaxRate() && (mChannels == 1 || mChannels == 2)
                      && (mSampleSize == 16 || mSampleSize == 24 || mSampleSize == 32)) {
                        initFilters = initResampling();

                        if (mSampleSize == 16) mDataFormat = AIFF16;
                        if (mSampleSize == 24) mDataFormat = AIFF24;
                        if (mSampleSize == 32) mDataFormat = AIFF32;
                    } else mFileFormatProblem = true;

                    // The plain AIFF COMM body is 18 bytes; any extra bytes are passed through.
                    if (mFileFormat == AIFF) {  // copy to nearest even
                        if (chunkBytes > 18) {

                            byte extra[] = readBytes(chunkBytes - 18);
                            if (copyFile) writeBytes(extra, chunkBytes - 18);
                        }
                    } else if (mFileFormat == AIFC) {

                        // AIFC adds a four-byte compression type after the 18 bytes, and that type
                        // overrides the data format chosen above.
                        mFormatTag = readInt();
                        writeInt(mFormatTag);
                        int formatID = getID(mFormatTag);

                        // sowt (little-endian) and twos (big-endian) are accepted only for
                        // two-channel 16-bit data, and fl32 for 32-bit data of either channel
                        // count; any other type is a format problem.
                        if (formatID == sowt && mChannels == 2 && mSampleSize == 16) {
                            mDataFormat = WAVE16;
                        } else if (formatID == twos && mChannels == 2 && mSampleSize == 16) {
                            mDataFormat = AIFF16;
                        } else if (formatID == fl32 && mSampleSize == 32) {
                          mDataFormat = AIFC_FLOAT;
                        } else mFileFormatProblem = true;

                        // 22 is 18 plus the 4-byte type; the rest of the body is passed through.
                        if (chunkBytes > 22) {

                            byte extra[] = readBytes(chunkBytes - 22);
                            if (copyFile) writeBytes(extra, chunkBytes - 22);
                        }
                    }
                } else if (copyFile && thisID == MARK) {

                    // Markers are parsed only on the copying pass, where each field is read and
                    // written together; on the dry pass, MARK falls to the skip branch below.
                    processMarkers(keepMarkers, false);     // mac style
                } else if (thisID == SSND && commFound) {   // now at SSND position bytes

                    if (copyFile) {
                        // The SSND offset and block-size words are copied but not interpreted;
                        // samples are read from right after them.
                        writeInt(readInt());
                        writeInt(readInt());
                    }
                    fileOpen = true;
                    mInPosition = 0;
                    mBytesRead = 0;
                    mReadTrigger = 0;

                    mOutPosition = 0;
                    mBytesWriten = 0;
                    // The write trigger starts at a full half, while the read trigger starts at 0
                    // so that the first readSample loads the initial block.
                    mWriteTrigger = HALF_SIZE;       // initial writes to top reference position

                    // mIOBytes is computed as a long. Example: stereo 24-bit gives 6 bytes per
                    // frame, so 100000 frames mean 600000 sample bytes. The tail then also loses
                    // the 8-byte chunk header and the 8 offset and block-size bytes.
                    long frameBytes = (mSampleSize * mChannels) / 8;
                    mIOBytes = mNumberOfFrames * frameBytes;
                    mTailBytes -= mIOBytes + 16;

                    // set file length limitation
                    mMaxFileLength = (long) Integer.MAX_VALUE * frameBytes;
                    if (mFileLength >=  mMaxFileLength) fileOpen = false;
                    break;
                } else {    // "FVER" or other tag skip
                    // Unknown chunks are read in 512-byte pieces and passed through when copying;
                    // their size was already rounded to even.
                    while (chunkBytes > 0) {

                        int bytesRead = Math.min(chunkBytes, 512);
                        chunkBytes -= bytesRead;

                        byte unused[] = readBytes(bytesRead);
                        if (copyFile) writeBytes(unused, bytesRead);
                    }
                }
                ++blocks;
            }
        } catch (Exception ex) { System.out.println("exception " + ex); }

        // Message 182 reports the size limit; 180 reports any other failure to reach the sample
        // data.
        if (!fileOpen) {

            if (mFileLength >=  mMaxFileLength) {
                mErrorMessage = mController.getApplicationName()
                                          + Strings.getString(182);
            } else mErrorMessage = Strings.getString(180);
        }
        // These checks apply even after SSND was found: an overrun tail, a format problem or a
        // failed resampling setup all fail the open.
        if (mTailBytes < 0) mFileFormatProblem = true;
        if (mFileFormatProblem) fileOpen = false;
        if (!initFilters) fileOpen = false;
        return fileOpen;
    }
    /**
     * WAVE counterpart of openAiffFile. It walks the RIFF chunks to data, decoding fmt and mapping
     * extensible headers to the plain PCM or float tags. Header fields are little-endian:
     * readShort swaps shorts, reverseInt swaps ints, and raw ints are written back unchanged, so
     * the copy keeps the file's byte order. Preconditions and result rules match the AIFF walk,
     * with the size limit fixed at Integer.MAX_VALUE bytes.
     */
    private boolean openWaveFile(boolean copyFile, boolean keepMarkers) {
        int         blocks       = 0;
        boolean     fileOpen     = false;
        boolean     initFilters  = true;

        boolean     fmtFound     = false;  // format chunk Found
        mTailBytes = (int) mFileLength - 12;

        try {
            if (copyFile) {
                writeInt(readInt());
                writeInt(readInt());
                writeInt(readInt());
            }
            while (blocks < 100) {
                    int chunkID = readInt();
                    int thisID = getID(chunkID);

                    int chunkBytes = readInt();
                    int chunkSize = reverseInt(chunkBytes);
                    if (copyFile) {
                        writeInt(chunkID);
                        writeInt(chunkBytes);
                    }
                    // Data is left unrounded so its exact size gives the frame count; any pad byte
                    // after it stays in the tail.
                    if (thisID != data) chunkSize = 2 * ((chunkSize + 1) / 2);     // round up even bytes
                    mTailBytes -= chunkSize + 8L;
                    if (mTailBytes < 0 || chunkSize < 0) break;

                    if (thisID == fmt_) {
                        fmtFound = true;
                        // readShort sign-extends, so the extensible tag 0xFFFE reads as -2.
                        mFormatTag = readShort();
                        mChannels  = readShort();
                        mStereoFile = mChannels == 2;

                        int rawSampleRate = readInt();
                        mSampleRate = reverseInt(rawSampleRate);
                        int rawByteRate = readInt();     // unused without consistency check
                        mBlockAlignment = readShort();
                        mSampleSize  = readShort();
                        // 16 is the size of the basic fmt body. Fields read beyond it are added
                        // here, so the remainder copy below does not read them again.
                        int extraBytes = 16;
                        if (copyFile) {
                            writeShort(mFormatTag);
                            writeShort(mChannels);
                            writeInt(rawSampleRate);
                            writeInt(rawByteRate);
                            writeShort(mBlockAlignment);
                            writeShort(mSampleSize);
                        }
                        // An extensible fmt of at least 40 bytes carries four more 16-bit fields
                        // and a 16-byte subformat GUID, read here as two big-endian longs.
                        if (mFormatTag == -2 && chunkSize >= 40) {

                            long upperGUID;
                            long lowerGUID;
                            int   extensionSize = readShort();
                            int   sampleSize    = readShort();
                            int   channelMask   = readShort();
                            int   subFormat     = readShort();
                            upperGUID = mReader.readLong();
                            lowerGUID = mReader.readLong();
                            extraBytes += 24;

                            // The mapping applies only when the extension size, the repeated
                            // sample size and the fourth field match and the GUID's fixed tail
                            // equals the expected value; the leading bytes of upperGUID then pick
                            // tag 1 or 3. Otherwise the tag stays -2 and the file is rejected
                            // below. The extension fields are written only when this check passes.
                            if (extensionSize >= 22 && sampleSize == mSampleSize
                                 && subFormat == 0 && lowerGUID == 0x800000AA00389B71L) {

                                if (upperGUID == 0x0100000000001000L) {
                                    mFormatTag = 1;     // change extensible to PCM
                                } else if (upperGUID == 0x0300000000001000L) {

                                    mFormatTag = 3;     // change extensible to FLOAT
                                }
                                if (copyFile) {
                                    writeShort(extensionSize);
                                    writeShort(sampleSize);
                                    writeShort(channelMask);
                                    writeShort(subFormat);
                                    mWriter.writeLong(upperGUID);
                                    mWriter.writeLong(lowerGUID);
                                }
                            }
                        }
                        // The rate and channel checks come first, and resampling is set up before
                        // the sample format is judged.
                        if (mSampleRate <= getMaxRate()
                            && (mChannels == 1 || mChannels == 2)) {
                            initFilters = initResampling();

                            if (mFormatTag == 1
                                && (mSampleSize == 16 || mSampleSize == 24
                                     || mSampleSize == 32)) {

                                fileOpen = true;
                                if (mSampleSize == 16) mDataFormat = WAVE16;
                                if (mSampleSize == 24) {
                                    // 24-bit data is accepted only when packed at three bytes per
                                    // channel, so stereo needs a block alignment of 6. Other
                                    // layouts are rejected, with the tag cleared to 0 for the
                                    // report.
                                    if (mBlockAlignment == 3 * mChannels)
                                        mDataFormat = WAVE24;
                                    else {
                                        mFileFormatProblem = true;
                                        mFormatTag = 0;
                                    }
                                }
                                if (mSampleSize == 32) mDataFormat = WAVE32;
                            } else if (mFormatTag == 3 && mSampleSize == 32) {

                                mDataFormat = WAVE_FLOAT;
                            } else mFileFormatProblem = true;
                        } else mFileFormatProblem = true;
                        // Passes through the rest of a longer fmt body; an 18-byte chunk, for
                        // example, leaves 2 bytes.
                        if (chunkSize > extraBytes) {  // copy to nearest even

                            byte extra[] = readBytes(chunkSize - extraBytes);
                            if (copyFile) writeBytes(extra, chunkSize - extraBytes);
                        }
                    } else if (copyFile && thisID == MARK) {
                        // WAVE markers use the same layout here, with shorts swapped by readShort
                        // and positions swapped by processMarkers.
                        processMarkers(keepMarkers, true);  // pc style
                    } else if (thisID == data && fmtFound) {  // now at data position bytes

                        fileOpen = true;
                        mInPosition  = 0;
                        mBytesRead   = 0;
                        mReadTrigger = 0;

                        mOutPosition = 0;
                        mBytesWriten = 0;
                        mWriteTrigger = HALF_SIZE;       // initial writes to top reference position

                        int frameBytes = (mSampleSize * mChannels) / 8;
                        // Integer division drops a trailing partial frame. A 1003-byte data chunk
                        // of stereo 16-bit samples gives 250 frames and 1000 sample bytes, and the
                        // 3 leftover bytes are added back to the tail so closeOutputStream still
                        // copies them.
                        mNumberOfFrames = chunkSize / frameBytes;
                        mIOBytes = mNumberOfFrames * frameBytes;
                        mTailBytes += chunkSize - mIOBytes;
                        // WAVE sizes are 32-bit, so input files must stay below Integer.MAX_VALUE
                        // bytes.
                        mMaxFileLength = Integer.MAX_VALUE;
                        if (mFileLength >=  mMaxFileLength) fileOpen = false;
                        break;
                    } else {    // "JUNK" or other tag skip

                        while (chunkSize > 0) {

                            int bytesRead = Math.min(chunkSize, 512);
                            chunkSize -= bytesRead;
                            byte unused[] = readBytes(bytesRead);
                            if (copyFile) writeBytes(unused, bytesRead);
                        }
                    }
                    ++blocks;
            }
        } catch (Exception ex) {
        }

        if (!fileOpen) {
            if (mFileLength >=  mMaxFileLength) {
                mErrorMessage = mController.getApplicationName()
                                          + Strings.getString(182);
            } else mErrorMessage = Strings.getString(181);
        }
        if (mTailBytes < 0) mFileFormatProblem = true;
        if (mFileFormatProblem) fileOpen = false;
        if (!initFilters) fileOpen = false;
        return fileOpen;
    }
    /**
     * Reads 16 bits in the file's byte order as a signed value. For WAVE, the unsigned value is
     * byte-swapped and cast to short: bytes FE FF read as 0xFEFF, become 0xFEFFFE and then -2,
     * while bytes 01 00 become 1. A failure returns 0 and raises an alert only when alerts are not
     * suppressed.
     */
    private int readShort() {

        int result = 0;
        if(mFileFormat == AIFF || mFileFormat == AIFC) {
            try {
                result = mReader.readShort();
            } catch (Exception ex) {
                if (!mExceptionNotified) {
                    new Alert(mController,
                              "read " + ex.toString(),
                              false);
                }
                mExceptionNotified = true;
            }
        } else {
            try {
                result = mReader.readUnsignedShort();
            } catch (Exception ex) {
                if (!mExceptionNotified) {
                    new Alert(mController,
                              ex.toString(),
                              false);
                }
                mExceptionNotified = true;
            }
                result = (short)((result >>> 8) | (result << 8));
        }
        return result;
    }
    /**
     * Writes the low 16 bits in the file's byte order. For WAVE, the two bytes are swapped before
     * DataOutputStream writes them big-endian, so -2 goes out as FE FF and readShort and
     * writeShort round-trip.
     */
    private void writeShort(int shortValue) {

        try {
          if(mFileFormat == AIFF || mFileFormat == AIFC) {

              mWriter.writeShort(shortValue);
          } else {

              mWriter.writeShort(((shortValue >>> 8) & ~0xFF00) | ((shortValue << 8)  & 0xFF00));
          }
        } catch (Exception ex) {

            if (!mExceptionNotified) {
                new Alert(mController,
                          ex.toString(),
                          false);
            }
            mExceptionNotified = true;
        }
    }
    /**
     * Always reads big-endian; WAVE callers either apply reverseInt or write the raw value back. A
     * failure returns 0, which the chunk walks treat as an empty unknown chunk until the 100-chunk
     * limit.
     */
    private int readInt() {
        int result = 0;

        try {
            result = mReader.readInt();
        } catch (Exception ex) {
            if (!mExceptionNotified) {
                new Alert(mController,
                          ex.toString(),
                          false);
            }
            mExceptionNotified = true;
        }
        return result;
    }
    private void writeInt(int intValue) {

        try {
          mWriter.writeInt(intValue);
        } catch (Exception ex) {

            if (!mExceptionNotified) {
                new Alert(mController,
                          ex.toString(),
                          false);
            }
            mExceptionNotified = true;
        }
    }
    /**
     * Swaps the four bytes. The little-endian rate bytes 44 AC 00 00 read big-endian as 0x44AC0000
     * and swap to 0x0000AC44, which is 44100. The first term uses >>> so no sign bits leak into
     * the low byte.
     */
    private int reverseInt(int intValue) {

        // convert big/little endian
        return intValue >>> 24 | (intValue >> 8  & 0xFF00)
                               | (intValue << 8  & 0xFF0000)
                               | (intValue << 24);
    }
    /**
     * Returns a new array of the requested size; on failure, the part not read stays zero.
     */
    private byte[] readBytes(int length) {
        byte bytes[] = new byte[length];
        try {
            mReader.read(bytes, 0, length);
        } catch (Exception ex) {
            if (!mExceptionNotified) {
                new Alert(mController,
                          ex.toString(),
                          false);
            }
            mExceptionNotified = true;
        }
        return bytes;
    }

    private void writeBytes(byte[] bytes, int length) {

        try {

            mWriter.write(bytes, 0, length);
        } catch (Exception ex) {
            if (!mExceptionNotified) {
                new Alert(mController,
                          ex.toString(),
                          false);
            }
            mExceptionNotified = true;
        }
    }
    /**
     * Copies a MARK chunk body to the output field by field and, when adding, passes each marker
     * to mMarkers. Each marker is a 16-bit ID, a 32-bit position and a name whose length byte plus
     * text is padded to an even size: a length of 4 reads 5 more bytes, and a length of 5 reads 5.
     * Only the first length bytes form the name.
     */
    private void processMarkers(boolean adding, boolean reverseBytes) {
        int markerCount = readShort();
        writeShort(markerCount);

        for (int m = 0; m < markerCount; m++) {

            writeShort(readShort());             // markerID

            int markerPosition = readInt();
            writeInt(markerPosition);

            byte lengthByte[] = readBytes(1);
            writeBytes(lengthByte, 1);

            int markerNameLength = (lengthByte[0] & 0xFF);
            // read one more byte to make length even
            if (markerNameLength % 2 == 0) markerNameLength++;
            byte markerNameBuffer[] = readBytes(markerNameLength);
            writeBytes(markerNameBuffer, markerNameLength);
            if (adding) {
                // For WAVE, readInt got the position in reversed byte order; the raw value has
                // already been written back unchanged.
                if (reverseBytes) markerPosition = reverseInt(markerPosition);
                String markerName = "";
                for (int j = 0; j < (lengthByte[0] & 0xFF); j++) {
                    markerName = markerName + (char) markerNameBuffer[j];
                }
                mMarkers.addMarker(markerPosition, mSampleRate, markerName);
            }
        }
    }
    /**
     * The end marker sits on the last frame, mNumberOfFrames - 1, and is added before the markers
     * are handed to the controller's dialog.
     */
    private void setMarkerDialog() {

        // add end of file marker if autoStop set
        if (mController.getStopOnCompletion()) {
            mMarkers.addMarker(mNumberOfFrames - 1, mSampleRate, Strings.getString(93));
        }
        mController.setMarkerDialog(mMarkers, mSampleRate, mNumberOfFrames);
    }

    // strip file extension from name for later reconstruction
    private String stripExtension(String fileName) {
        // Splits off an extension of at most four characters after the dot into mExtension:
        // take.aiff returns take with .aiff stored, while take.backup is returned whole with
        // mExtension cleared. A leading dot, as in .aiff, is not treated as an extension. Null and
        // names under four characters return unchanged and leave mExtension as it was.
        if (fileName == null) return fileName;
        int length1 = fileName.length();
        int length2 = length1;
        if (length2 < 4) return fileName;

        while (length2-- > 0) if (fileName.charAt(length2) == '.') break;

        if (length2 > 0 && (length1 - length2) < 6) {
            mExtension  = fileName.substring(length2, length1);
            return fileName.substring(0, length2);
        } else {
            mExtension = null;
            return fileName;
        }
    }
    // return newname if successful increment of existing filename else return filename - suffix
    private String getNewName(String fileName) {
        // Appends or increments the controller's suffix after the last dash. With suffix edit,
        // song becomes song-edit, song-edit becomes song-edit1, and song-edit3 becomes song-edit4.
        // song-editx, whose tail does not parse as a number, becomes song-editx-edit. Names
        // shorter than the suffix plus two just get the suffix appended.
        String suffix = mController.getAppendString();
        String newFileName = fileName + "-" + suffix;
        int length1 = 0;
        int length2 = fileName.length();
        int length3 = length2;
        int length4 = suffix.length();
        int newIndex = 0;

        if (fileName == null) return newFileName;
        if (length2 < length4 + 2) return newFileName;
        while (length2 > 0) if (fileName.charAt(--length2) == '-') break;

        // entry is the text after the last dash; without a dash, the loop stops at index 0 and
        // entry starts at the second character.
        String entry = fileName.substring(length2 + 1, length3);
        length1 = entry.length();
        if (length1 < length4 || !entry.substring(0, length4).equals(mController.getAppendString())) {
            return newFileName;
        } else if (length1 == length4) {
            newIndex = 1;
        } else {
            try {
                newIndex = Integer.parseInt(entry.substring(length4, entry.length()));
                newIndex++;
            } catch (Exception ex)
            { newIndex = 0; }
        }

        if (newIndex > 0) {
            // Drops the old digits and appends the new index: for song-edit3, the cut keeps
            // song-edit and adds 4.
            newFileName = fileName.substring(0, length3 - (length1 - length4)) + newIndex;
        }
        return newFileName;
    }
    /**
     * Maps a four-character code, read as a big-endian int, to one of the ID constants, or to 0
     * for anything unknown, which the chunk walks skip. WAVE chunk IDs are compared unswapped
     * because their characters sit in file order in both formats.
     */
    private int getID(int value) {
        if (value == 0x464F524D) return FORM;  // AIFF, format wrapper "FORM"
        if (value == 0x41494646) return AIFF;  // AIFF  file type "AIFF"
        if (value == 0x434F4D4D) return COMM;  // AIFF  common chunk "COMM"
        if (value == 0x53534E44) return SSND;  // AIFF  data chunk   "SSND"
        if (value == 0x4D41524B) return MARK;  // AIFF  markers chunk "MARK"
        if (value == 0x52494646) return RIFF;  // WAVE, format wrapper "RIFF"
        if (value == 0x57415645) return WAVE;  // WAVE  file type "WAVE"
        if (value == 0x666D7420) return fmt_;  // WAVE  format chunk "fmt "
        if (value == 0x64617461) return data;  // WAVE  data chunk   "data"
        if (value == 0x41494643) return AIFC;  // AIFF  "AIFC" format
        if (value == 0x736F7774) return sowt;  // AIFC  little-endian samples "sowt"
        if (value == 0x74776F73) return twos;  // AIFC  big-endian samples "twos"
        if (value == 0x666C3332 || value == 0x464C3332) return fl32;  // AIFC float "fl32" or "FL32"
        return 0;
    }
    private static boolean directoryExists(File directory) {
        return directory.exists() && directory.isDirectory();
    }
}
