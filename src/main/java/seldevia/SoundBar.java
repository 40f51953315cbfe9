/*
 * Draws an overview strip of the sample ring buffer and lets the user step the display's shown
 * window through it. setProcessData hands over the left and right sample rings and their flags.
 * paint renders into an off-screen image, one column per pixel, each showing the peak absolute
 * level of the frames it covers within the display's lowest-to-highest frame range. The shown part
 * is outlined, and a play mark is drawn in the waiting and play states. The arrow keys and
 * scrolling move the display's view start by one view length, and refresh then makes the new shown
 * part the play range.
 */
package seldevia;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import selmeria.Controller;
import selmeria.DisplayBase;
import selmeria.ProcessBase;
import selmeria.SoundBarBase;

/**
 * The strip above the display: an overview of the whole ring buffer, oldest frame on the left,
 * with the part the display shows and the play mark.
 */
public final class SoundBar extends SoundBarBase {
    private static final Color WAVE_COLOR = Color.darkGray;
    private static final Color REPAIR_COLOR = Color.red;
    private static final Color SHOWN_COLOR = Color.blue;
    private static final Color PLAY_COLOR = Color.red;

    private CRController mSeldeVia;
    private Display mDisplay;
    private ProcessBase mProcess;
    private int[] mLsamples;
    private int[] mRsamples;
    private byte[] mFlags;
    private BufferedImage mImage;

    public SoundBar(CRController seldeVia, Display display) {
        super(seldeVia);
        mSeldeVia = seldeVia;
        mDisplay = display;
        setBackground(Controller.lightFillColor);
    }

    /**
     * One pixel of the strip is this many frames.
     */
    public final int getSoundBarFrequency() {
        // The strip counts as at least 100 pixels wide, and the result is never below 1. Example:
        // a buffer of 65536 frames at 400 pixels gives 163 frames per pixel; at 50 pixels it gives
        // 65536 / 100 = 655.
        return Math.max(1, mSeldeVia.getBufferLength() / Math.max(100, getSize().width));
    }

    /**
     * With resetPosition the play range becomes the shown part up to the last finished frame, and
     * the play mark goes to its start.
     */
    public final void refresh(boolean resetPosition, boolean repaint) {
        if (resetPosition && mProcess != null && mDisplay.hasProcessData()) {
            mPlayStart = mDisplay.getViewStart();
            // The play range is never negative, even when the current frame lies before the view
            // start.
            mPlayEnd = Math.max(mPlayStart, mDisplay.currentFrame());
            mPlayPosition = mPlayStart;
            mDisplay.repaint();
        }
        if (repaint) {
            repaint();
        }
    }

    public final void reset() {
        mProcess = null;
        mLsamples = null;
        mRsamples = null;
        mFlags = null;
        mPlayStart = 0;
        mPlayEnd = 0;
        mPlayPosition = 0;
        repaint();
    }

    /**
     * Moves the shown part one display width forwards (+1) or backwards (-1) while the engine
     * waits.
     */
    public final void processScrollButton(int direction) {
        // Scrolling only happens with loaded data while the controller waits for a response.
        if (mProcess == null || !mDisplay.hasProcessData() || mSeldeVia.getStatus() != Controller.WAITING_RESPONSE) {
            return;
        }
        if (!mSeldeVia.okToScroll()) {
            return;
        }
        // No clamping happens here, so the display's setViewStart has to keep the view inside its
        // range.
        mDisplay.setViewStart(mDisplay.getViewStart() + direction * mDisplay.getViewLength());
        mSeldeVia.discardRepair();
        refresh(true, true);
    }

    public final void processKeyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_RIGHT) {
            processScrollButton(1);
        } else if (event.getKeyCode() == KeyEvent.VK_LEFT) {
            processScrollButton(-1);
        }
    }

    public final void setProcessData(ProcessBase process, DisplayBase display, int[] left, int[] right, byte[] flags) {
        mLsamples = left;
        mRsamples = right;
        mFlags = flags;
        // New data restarts the play range at frame 0 until refresh sets it from the display.
        mPlayStart = 0;
        mPlayEnd = 0;
        mPlayPosition = 0;
        mProcess = process;
        repaint();
    }

    public final void setPlayPosition(int frame) {
        super.setPlayPosition(frame);
        mDisplay.repaint();
    }

    final int getPlayPosition() {
        return mPlayPosition;
    }

    public final void update(Graphics g) {
        // Painting directly skips the background clear that update would otherwise do first,
        // because the off-screen image covers the whole strip.
        paint(g);
    }

    public final void paint(Graphics g) {
        int width = getSize().width;
        int height = getSize().height;
        if (width <= 0 || height <= 0) {
            return;
        }
        // The buffer is rebuilt only when the component's size changes.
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
        // reset() may run on the processing thread while this paints
        int[] left = mLsamples, right = mRsamples;
        byte[] flags = mFlags;
        ProcessBase process = mProcess;
        if (process != null && left != null && mDisplay.hasProcessData()) {
            int length = left.length;
            // Frames wrap into the arrays with this mask, so their length must be a power of two.
            int mask = length - 1;
            boolean stereo = process.getStereoProcess();
            // frame b of the buffer window [base, base + length) is at x = (b - base) * width / length
            int base = process.getFrameCount() - length;
            int lo = mDisplay.lowestFrame();
            int hi = mDisplay.highestFrame();
            int[] peaks = new int[width];
            boolean[] repaired = new boolean[width];
            // The scale starts at 1 so that the division below cannot be by zero on a silent
            // buffer.
            int top = 1;
            for (int x = 0; x < width; x++) {
                // Example: 65536 frames over 512 pixels gives column 3 the frames base + 384 to
                // base + 512, clipped to the display's lowest and highest frames; a column outside
                // that range stays empty.
                int from = Math.max(base + (int)((long)x * length / width), lo);
                int to = Math.min(base + (int)((long)(x + 1) * length / width), hi);
                for (int frame = from; frame < to; frame++) {
                    int i = frame & mask;
                    int value = Math.abs(left[i]);
                    if (stereo) {
                        value = Math.max(value, Math.abs(right[i]));
                    }
                    peaks[x] = Math.max(peaks[x], value);
                    // Any flag bit within 0xcf puts a red mark at the top of the column.
                    if ((flags[i] & 0xcf) != 0) {
                        repaired[x] = true;
                    }
                }
                top = Math.max(top, peaks[x]);
            }
            int centre = height / 2;
            for (int x = 0; x < width; x++) {
                // The loudest column reaches centre - 6 each way. Example: height 40 gives centre
                // 20; with top 1000, a peak of 500 draws 500 * 14 / 1000 = 7 pixels above and
                // below the centre.
                int h = (int)((long)peaks[x] * (centre - 6) / top);
                g.setColor(WAVE_COLOR);
                g.drawLine(x, centre - h, x, centre + h);
                if (repaired[x]) {
                    g.setColor(REPAIR_COLOR);
                    g.drawLine(x, 1, x, 4);
                }
            }
            // the part the display shows
            int x1 = (int)((long)(mDisplay.getViewStart() - base) * width / length);
            int x2 = (int)((long)(mDisplay.getViewStart() + mDisplay.getViewLength() - base) * width / length);
            g.setColor(SHOWN_COLOR);
            // The outline is at least 2 pixels wide, so a short view stays visible.
            g.drawRect(x1, 1, Math.max(2, x2 - x1), height - 3);
            int status = mSeldeVia.getStatus();
            // The mark is drawn in the waiting and play states only, at the same frame-to-pixel
            // scale as the columns.
            if (status == Controller.WAITING_RESPONSE || status == Controller.PLAY || status == Controller.STOP_PLAY) {
                int x = (int)((long)(mPlayPosition - base) * width / length);
                g.setColor(PLAY_COLOR);
                g.drawLine(x, 0, x, height);
            }
        }
        g.setColor(Color.darkGray);
        g.drawRect(0, 0, width - 1, height - 1);
    }
}
