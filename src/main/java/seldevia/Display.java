/*
 * Draws the frames held in the engine's ring buffer, one band per channel, and lets the user mark
 * or undo repairs while the engine waits. setProcessData hands over the engine's arrays, and
 * drawing reads them through frame & mBufferMask. getViewStart follows the engine's current frame
 * while it works and keeps mStart while it waits. processFix and processUndo call Process and
 * remember one flagged frame per fixed channel, so a later undo can find that repair. Each paint
 * goes through an off-screen image: background, pending and marked ranges, a min/max line per
 * pixel column coloured by flags, the play line and the status text.
 */
package seldevia;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import selmeria.Controller;
import selmeria.DisplayBase;

/**
 * The waveform display: the frames held in the engine's ring buffer, left channel above, right
 * below (one channel for mono), with the repaired samples marked from the flags array.
 */
public final class Display extends DisplayBase {
    // A full scale sample: the engine holds 16-bit audio shifted up by 9 bits.
    private static final double FULL_SCALE = 16777216.0;
    // Longest region the mouse may mark; Channel.constructRepair takes MAX_REPAIR at most, and a
    // band repair needs a few slots more.
    private static final int MAX_MARK = Channel.MAX_REPAIR - 8;

    /**
     * The original under a pending repair is grey, with the repair over it in red; columns
     * carrying repair flags are red and pitch flags green; pending ranges are yellow, mouse-marked
     * ranges light blue and the play position blue.
     */
    private static final Color WAVE_COLOR = Color.black;
    private static final Color ORIGINAL_COLOR = Color.gray;
    private static final Color REPAIR_COLOR = Color.red;
    private static final Color PITCH_COLOR = new Color(0, 160, 0);
    private static final Color PENDING_COLOR = new Color(255, 236, 150);
    private static final Color MARKED_COLOR = new Color(190, 210, 255);
    private static final Color PLAY_COLOR = Color.blue;

    private CRController mSeldeVia;
    private SoundBar mSoundBar;
    /**
     * Null until setProcessData and again after resetDisplay; most methods return early while it
     * is null.
     */
    private Process mProcess;
    private int mFrameRate;
    private int[] mLsamples;
    private int[] mRsamples;
    private byte[] mFlags;
    private int[] mLfixed;
    private int[] mRfixed;
    /**
     * Pending repair range per channel as [info[0], info[1]); it is pending only while info[1] >
     * info[0].
     */
    private int[] mLinfo;
    private int[] mRinfo;
    /**
     * Set to the sample array length minus one, so frame & mBufferMask acts as a modulo only if
     * that length is a power of two, e.g. 65536 gives 65535.
     */
    private int mBufferMask;
    private boolean mStereo;

    private int mStart;                         // first frame shown while the engine waits
    private boolean[] mMarked = new boolean[2]; // the pending range was marked with the mouse
    private int mUndoLeft;                      // a frame of the last fix, for processUndo
    private int mUndoRight;
    private boolean mPlainView;                 // ALT held: the result, without marks
    /**
     * -1 when no drag is under way, else 0 for the left band and 1 for the right.
     */
    private int mDragChannel = -1;
    private int mDragX;
    private int mDragStart;
    private int mDragEnd;
    private BufferedImage mImage;

    public Display(CRController seldeVia) {
        super(seldeVia);
        mSeldeVia = seldeVia;
        // One adapter serves as both the mouse and the motion listener; drags only move the end of
        // a mark that startMark began.
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                startMark(e.getX(), e.getY());
            }
            public void mouseDragged(MouseEvent e) {
                if (mDragChannel >= 0) {
                    mDragEnd = frameAt(e.getX());
                    repaint();
                }
            }
            public void mouseReleased(MouseEvent e) {
                endMark(e.getX());
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public final void setSoundBar(SoundBar soundBar) {
        mSoundBar = soundBar;
    }

    public final void setProcessData(Process process, int frameRate, int[] left, int[] right, int[] balance, byte[] flags,
            int[] leftFixed, int[] rightFixed, int[] leftInfo, int[] rightInfo, int[] leftFlags, int[] rightFlags) {
        // Keeps the engine's arrays by reference, so every repaint shows what the engine has
        // written since.
        mFrameRate = frameRate;
        mLsamples = left;
        mRsamples = right;
        mFlags = flags;
        mLfixed = leftFixed;
        mRfixed = rightFixed;
        mLinfo = leftInfo;
        mRinfo = rightInfo;
        mBufferMask = left.length - 1;
        mStereo = process.getStereoProcess();
        mStart = 0;
        mMarked[0] = false;
        mMarked[1] = false;
        mProcess = process;
        repaint();
    }

    /**
     * The engine has stopped: 9 pause, 10 marker, 101 a repair waits (CRController.MANUAL_REPAIR).
     * The view moves to the waiting repair or ends at the stop position.
     */
    public final void setManualRepair(int state) {
        // A new stop makes earlier marks, the last fix's undo frames and any drag obsolete.
        mMarked[0] = false;
        mMarked[1] = false;
        mUndoLeft = 0;
        mUndoRight = 0;
        mDragChannel = -1;
        if (mProcess == null) {
            return;
        }
        int length = getViewLength();
        if (state == CRController.MANUAL_REPAIR) {
            // Uses the left range if it is pending, else the right one, and centres it: range
            // 1000..1200 in an 800-frame view gives mStart 700, showing 700..1500.
            int[] info = (mLinfo[1] > mLinfo[0]) ? mLinfo : mRinfo;
            mStart = (info[0] + info[1] - length) / 2;
        } else {
            // Pause or marker: the view ends at the stop position; getViewStart clamps it into the
            // buffer.
            mStart = currentFrame() - length;
        }
        enablePlayWhileWaiting();
        repaint();
    }

    /**
     * Applies the pending repair of each channel (all when limit is -1, else those shorter than
     * limit frames); a region marked with the mouse is constructed first. True when applied.
     */
    public final boolean processFix(int limit) {
        if (mProcess == null) {
            return false;
        }
        boolean left = isFixable(mLinfo, limit);
        // A mono process never fixes the right channel.
        boolean right = mStereo && isFixable(mRinfo, limit);
        if (left && mMarked[0]) {
            // A mouse-marked range first needs a repair constructed from it; if that fails the
            // channel is left out.
            left = mProcess.constructRepair(0);
        }
        if (right && mMarked[1]) {
            right = mProcess.constructRepair(1);
        }
        if (!left && !right) {
            return false;
        }
        mMarked[0] = false;
        mMarked[1] = false;
        // Recorded before fixSamples; 0 stands for a channel that was not fixed, and flaggedFrame
        // keeps it 0.
        mUndoLeft = left ? mLinfo[0] : 0;
        mUndoRight = right ? mRinfo[0] : 0;
        mProcess.fixSamples(left, right);
        // undo looks for the repair at a frame that carries its flags
        mUndoLeft = flaggedFrame(mUndoLeft, 0x45);
        mUndoRight = flaggedFrame(mUndoRight, 0x8a);
        repaint();
        mSoundBar.repaint();
        return true;
    }

    /**
     * Restores the original samples of the last fix; the repair stays pending, so Fix applies it
     * again.
     */
    public final void processUndo() {
        if (mProcess == null) {
            return;
        }
        // Uses the frames saved by the last processFix; setManualRepair resets both to 0.
        mProcess.undoSamples(mUndoLeft, mUndoRight);
        repaint();
        mSoundBar.repaint();
    }

    public final boolean processKeyPressed(KeyEvent event) {
        // ALT is consumed here and shows the plain view; every other key goes to the base class.
        if (event.getKeyCode() == KeyEvent.VK_ALT) {
            mPlainView = true;
            repaint();
            return true;
        }
        return super.processKeyPressed(event);
    }

    public final void processKeyReleased(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ALT) {
            mPlainView = false;
            repaint();
        }
    }

    public final void resetDisplay() {
        mProcess = null;
        mDragChannel = -1;
        super.resetDisplay();
    }

    /**
     * The frame in the middle of the view stays in place, and Play plays the part now shown.
     */
    public final void setHorizontalScale(int scale, int maxHScale) {
        // Taken before the scale changes because getViewLength depends on mHScale: width 500 at
        // scale 4 shows 2000 frames; with start 1000 the centre is 2000, and at scale 2 mStart
        // becomes 1500.
        int centre = getViewStart() + getViewLength() / 2;
        super.setHorizontalScale(scale, maxHScale);
        mStart = centre - getViewLength() / 2;
        if (mSoundBar != null) {
            mSoundBar.refresh(true, true);
        }
    }

    // the view, shared with the sound bar

    final int getViewLength() {
        // One pixel column per mHScale frames; the width is at least 1, so the length is never 0.
        return Math.max(1, getSize().width) * mHScale;
    }

    /**
     * While the engine works the view ends at its current frame; while it waits the view stays
     * where it was put.
     */
    final int getViewStart() {
        if (mProcess == null) {
            return 0;
        }
        int start = isWaiting() ? mStart : currentFrame() - getViewLength();
        // The outer max wins, so the oldest buffered frame is the lower bound even when fewer
        // frames than the view exist: lowest 0, highest 10000, length 2000 and start 9000 give
        // 8000.
        return Math.max(lowestFrame(), Math.min(start, highestFrame() - getViewLength()));
    }

    final void setViewStart(int start) {
        mStart = start;
        repaint();
    }

    final boolean hasProcessData() {
        return mProcess != null;
    }

    // the oldest frame still held in the ring buffer
    final int lowestFrame() {
        // Older frames have been overwritten: 70000 frames counted with mask 65535 leave 4464 as
        // the oldest.
        return Math.max(0, mProcess.getFrameCount() - mBufferMask - 1);
    }

    // the frame after the last one read from file
    final int highestFrame() {
        return Math.min(mProcess.getFrameCount(), mProcess.getNumberOfFrames());
    }

    // the frame the engine has finished up to, where a pause stops
    final int currentFrame() {
        // The count less the marker offset, kept within 0..highestFrame.
        return Math.max(0, Math.min(mProcess.getFrameCount() - mProcess.getMarkerOffset(), highestFrame()));
    }

    private boolean isWaiting() {
        int status = mSeldeVia.getStatus();
        // Playing or stopping playback counts as waiting, so the view stays where it was put
        // during playback.
        return status == Controller.WAITING_RESPONSE || status == Controller.PLAY || status == Controller.STOP_PLAY;
    }

    private int frameAt(int x) {
        return getViewStart() + x * mHScale;
    }

    private boolean isFixable(int[] info, int limit) {
        int length = info[1] - info[0];
        // A limit of -1 accepts any non-empty range, else only strictly shorter ones: with limit
        // 50, range 100..150 is not fixable.
        return length > 0 && (limit < 0 || length < limit);
    }

    private int flaggedFrame(int from, int mask) {
        if (from <= 0) {
            return 0;
        }
        // Searches at most MAX_REPAIR + 8 frames; if none carries the mask it returns from itself,
        // so callers that need a flagged frame must check again.
        for (int frame = from; frame < from + Channel.MAX_REPAIR + 8; frame++) {
            if ((mFlags[frame & mBufferMask] & mask) != 0) {
                return frame;
            }
        }
        return from;
    }

    // the mouse: a drag marks a region to fix, a click on a repair undoes it

    private void startMark(int x, int y) {
        // Cleared first, so a press outside the waiting state leaves no drag for mouseDragged or
        // endMark.
        mDragChannel = -1;
        if (mProcess == null || mSeldeVia.getStatus() != Controller.WAITING_RESPONSE) {
            return;
        }
        // In stereo the lower half of the display is the right channel.
        mDragChannel = (mStereo && y >= getSize().height / 2) ? 1 : 0;
        mDragX = x;
        mDragStart = frameAt(x);
        mDragEnd = mDragStart;
    }

    private void endMark(int x) {
        int channel = mDragChannel;
        // Cleared before any return, so every release ends the drag.
        mDragChannel = -1;
        if (channel < 0 || mProcess == null) {
            return;
        }
        int mask = (channel == 0) ? 0x45 : 0x8a;
        int[] info = (channel == 0) ? mLinfo : mRinfo;
        // Less than 2 pixels of movement counts as a click on a repair, not a drag.
        if (Math.abs(x - mDragX) < 2) {
            int frame = flaggedFrame(mDragStart, mask);
            // Accepts the frame only inside the clicked column and only if flagged, since
            // flaggedFrame returns its start when nothing is found.
            if (frame < mDragStart + mHScale && (mFlags[frame & mBufferMask] & mask) != 0) {
                mMarked[channel] = false;
                // Passes the frame for the clicked channel and 0 for the other one.
                if (mProcess.undoSamples((channel == 0) ? frame : 0, (channel == 1) ? frame : 0)) {
                    mSeldeVia.enableFix(true);
                }
            }
        } else {
            mDragEnd = frameAt(x);
            // the repair needs some history before the region
            int from = Math.max(Math.min(mDragStart, mDragEnd), lowestFrame() + Channel.MAX_REPAIR);
            // Dragging from 5000 back to 3000 gives 3000..5000 if 3000 is at least lowestFrame() +
            // MAX_REPAIR and the span fits MAX_MARK; else from is raised or to is cut.
            int to = Math.min(Math.min(Math.max(mDragStart, mDragEnd), highestFrame()), from + MAX_MARK);
            // An empty range leaves the pending range as it was.
            if (to > from) {
                // Overwrites the shared pending range; mMarked makes processFix construct a repair
                // for it before fixing.
                info[0] = from;
                info[1] = to;
                mMarked[channel] = true;
                mSeldeVia.enableFix(true);
            }
        }
        repaint();
        mSoundBar.repaint();
    }

    // painting

    public final void update(Graphics g) {
        // Skips AWT's default clearing of the background; draw covers the whole area anyway.
        paint(g);
    }

    public final void paint(Graphics g) {
        int width = getSize().width;
        int height = getSize().height;
        if (width <= 0 || height <= 0) {
            return;
        }
        // The off-screen image is re-created only when the size changes.
        if (mImage == null || mImage.getWidth() != width || mImage.getHeight() != height) {
            mImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        }
        Graphics ig = mImage.getGraphics();
        draw(ig, width, height);
        ig.dispose();
        g.drawImage(mImage, 0, 0, null);
    }

    private void draw(Graphics g, int width, int height) {
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        String time = null;
        if (mProcess != null) {
            int channels = mStereo ? 2 : 1;
            int start = getViewStart();
            for (int channel = 0; channel < channels; channel++) {
                // Equal bands: height 201 in stereo gives bands at 0 and 100, each 100 pixels
                // high.
                drawChannel(g, channel, start, width, channel * height / channels, height / channels);
            }
            // While waiting the line and time follow the sound bar's play position, otherwise the
            // engine's current frame.
            int position = isWaiting() ? mSoundBar.getPlayPosition() : currentFrame();
            int x = (position - start) / mHScale;
            if (isWaiting() && x >= 0 && x < width) {
                g.setColor(PLAY_COLOR);
                g.drawLine(x, 0, x, height);
            }
            time = mSeldeVia.sample2Time(position, mFrameRate);
        }

        g.setColor(Color.black);
        String text = null;
        // Statistics take precedence over progress.
        if (mShowStats) {
            text = CRStrings.getString(42) + mSamples + "   " + CRStrings.getString(43);
            if (mStereo) {
                text += ratio(mRepairsLeft) + " L, " + ratio(mRepairsRight) + " R";
            } else {
                text += ratio(mRepairsLeft);
            }
        } else if (mShowProgress && mNumberOfFrames > 0) {
            // 100L keeps the product in long arithmetic; the result is clamped to 0..100.
            long percent = Math.max(0, Math.min(100, 100L * mProgress / mNumberOfFrames));
            text = CRStrings.getString(40) + percent + "%   " + CRStrings.getString(41) + mLeftFixes;
            if (mStereo) {
                text += " L, " + mRightFixes + " R";
            }
        }
        if (text != null) {
            g.drawString(text, 6, 14);
        }
        if (time != null) {
            g.drawString(time, width - g.getFontMetrics().stringWidth(time) - 6, height - 5);
        }

        g.setColor(Color.darkGray);
        g.drawRect(0, 0, width - 1, height - 1);
        if (mBorder) {
            // files dragged over the display are accepted
            g.setColor(PLAY_COLOR);
            g.drawRect(1, 1, width - 3, height - 3);
            g.drawRect(2, 2, width - 5, height - 5);
        }
    }

    private String ratio(int repairs) {
        if (repairs == 0) {
            return "0";
        }
        // Samples per repair, rounded: 44100 samples and 3 repairs give "3 (1/14700)".
        return repairs + " (1/" + (int)((1.0 * mSamples) / repairs + 0.5) + ")";
    }

    private void drawChannel(Graphics g, int channel, int start, int width, int top, int height) {
        int[] samples = (channel == 0) ? mLsamples : mRsamples;
        int[] fixed = (channel == 0) ? mLfixed : mRfixed;
        int[] info = (channel == 0) ? mLinfo : mRinfo;
        int mask = (channel == 0) ? 0x45 : 0x8a;
        int pitchMask = (channel == 0) ? 0x10 : 0x20;
        int lo = lowestFrame();
        int hi = highestFrame();
        int end = Math.min(start + width * mHScale, hi);
        int centre = top + height / 2;
        boolean pending = info[1] > info[0];
        // A mouse-marked range has no repaired samples yet, so only an engine-proposed repair is
        // drawn over the original.
        boolean overlay = pending && !mMarked[channel];

        // vertical scale: the level the dB slider names fills half the channel height
        int dB = (channel == 0) ? mSeldeVia.getLeftScale() : mSeldeVia.getRightScale();
        // The peak of the visible frames sets the scale: a peak of FULL_SCALE / 10 gives ceil(-20)
        // = -20 dB, clamped to -90..0 and passed back to the controller only when it changes.
        if (mSeldeVia.getAutoScale()) {
            int peak = 0;
            for (int frame = Math.max(start, lo); frame < end; frame++) {
                peak = Math.max(peak, Math.abs(samples[frame & mBufferMask]));
            }
            if (peak > 0) {
                int autoDB = Math.max(-90, Math.min(0, (int)Math.ceil(20.0 * Math.log10(peak / FULL_SCALE))));
                if (autoDB != dB) {
                    dB = autoDB;
                    if (channel == 0) {
                        mSeldeVia.setLeftScale(dB);
                    } else {
                        mSeldeVia.setRightScale(dB);
                    }
                }
            }
        }
        // A level equal to the named dB reaches half the band minus one pixel: at -20 dB and a
        // 200-pixel band, FULL_SCALE / 10 is drawn 99 pixels from the centre.
        double yScale = (height / 2 - 1) / (FULL_SCALE * Math.pow(10.0, dB / 20.0));

        // the waiting repair and the region being marked
        if (!mPlainView) {
            if (pending) {
                fillRange(g, info[0], info[1], start, width, top, height, mMarked[channel] ? MARKED_COLOR : PENDING_COLOR);
            }
            if (mDragChannel == channel) {
                fillRange(g, Math.min(mDragStart, mDragEnd), Math.max(mDragStart, mDragEnd) + 1, start, width, top, height, MARKED_COLOR);
            }
        }
        g.setColor(Color.lightGray);
        g.drawLine(0, centre, width, centre);
        if (channel > 0) {
            g.setColor(Color.darkGray);
            g.drawLine(0, top, width, top);
        }

        for (int x = 0; x < width; x++) {
            // Each column covers mHScale frames, clipped to the buffered range; columns outside it
            // stay empty.
            int from = Math.max(start + x * mHScale, lo);
            int to = Math.min(start + (x + 1) * mHScale, hi);
            if (from >= to) {
                continue;
            }
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            int fixMin = Integer.MAX_VALUE;
            int fixMax = Integer.MIN_VALUE;
            int flags = 0;
            // the previous frame joins this column to the last one
            for (int frame = Math.max(from - 1, lo); frame < to; frame++) {
                int value = samples[frame & mBufferMask];
                // The offset check keeps the index inside the fixed array even if the pending
                // range is longer.
                if (overlay && frame >= info[0] && frame < info[1] && frame - info[0] < fixed.length) {
                    int fix = fixed[frame - info[0]];
                    if (mPlainView) {
                        // The plain view draws the result, the repair in place of the original.
                        value = fix;
                    } else {
                        fixMin = Math.min(fixMin, fix);
                        fixMax = Math.max(fixMax, fix);
                    }
                }
                min = Math.min(min, value);
                max = Math.max(max, value);
                // The joining frame adds to the line but not to the flags, which belong to the
                // column's own frames.
                if (frame >= from) {
                    flags |= mFlags[frame & mBufferMask];
                }
            }
            // Colour priority: plain view, then a repair overlay, then repair flags, then pitch
            // flags.
            if (mPlainView) {
                g.setColor(WAVE_COLOR);
            } else if (fixMax >= fixMin) {
                g.setColor(ORIGINAL_COLOR);
            } else if ((flags & mask) != 0) {
                g.setColor(REPAIR_COLOR);
            } else if ((flags & pitchMask) != 0) {
                g.setColor(PITCH_COLOR);
            } else {
                g.setColor(WAVE_COLOR);
            }
            g.drawLine(x, level(max, centre, yScale, top, height), x, level(min, centre, yScale, top, height));
            if (fixMax >= fixMin) {
                // the repair drawn over the original it would replace
                g.setColor(REPAIR_COLOR);
                g.drawLine(x, level(fixMax, centre, yScale, top, height), x, level(fixMin, centre, yScale, top, height));
            }
        }
    }

    private int level(int value, int centre, double yScale, int top, int height) {
        // Positive samples go up; the result is clamped into the channel's band.
        return Math.max(top, Math.min(top + height - 1, centre - (int)(value * yScale)));
    }

    private void fillRange(Graphics g, int from, int to, int start, int width, int top, int height, Color color) {
        // x2 is rounded up so a partly covered column is filled: start 0, scale 4 and range 5..9
        // fill columns 1 and 2.
        int x1 = Math.max(0, (from - start) / mHScale);
        int x2 = Math.min(width, (to - start + mHScale - 1) / mHScale);
        if (x2 > x1) {
            g.setColor(color);
            g.fillRect(x1, top, x2 - x1, height);
        }
    }
}
