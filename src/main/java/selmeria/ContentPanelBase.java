/*
 * An abstract AWT panel that holds the main window's controls and positions each one itself by
 * absolute bounds. Each control is registered through its add method, which makes it a child and
 * keeps a reference that the layout helpers later position. When paint sees a size different from
 * the last recorded one, it stores the new size, lets the subclass's calculateMetrics fill the
 * region fields, clears the background and lays out again. So every control must be registered and
 * the metrics computed before layoutMainButtons, layoutSoundGroup or finalizeLayout run.
 */
package selmeria;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.io.File;

import javax.swing.JSlider;

//--------------------- class ContentPanelBase ---------------------------------

public abstract class ContentPanelBase extends Panel implements LayoutManager {


	// instance variables

	protected Controller mController;
	
	/**
	 * Starting at 0 makes the first paint at any real size count as a size change, which triggers
	 * the metric calculation and layout.
	 */
	protected int mWidth = 0;
	protected int mHeight = 0;
	/**
	 * These region sizes and vertical positions are filled by the subclass's calculateMetrics and
	 * only read by the layout helpers below.
	 */
	protected int mDisplayHeight;
	protected int mMainHeight;
	protected int mMainWidth;
	protected int mSoundWidth;
	protected int mSettingsHeight;
	protected int mDisplayVpos;
	protected int mMainVpos;
	protected int mSettingsVpos;
	
	protected Label mMainGroupLabel;
	protected Label mSoundGroupLabel;
	protected Choice mSettingsMenu;

	protected Button mActionButton;
	protected Button mPlayButton;
	protected Button mAbortButton;
	
	protected AButton mFwdButton;
	protected AButton mBckButton;

	protected RButton mNoSoundRdbtn;
	protected Label mNoSoundLabel;
	protected RButton mSoundDiffRdbtn;
	protected Label mSoundDiffLabel;
	protected RButton mSoundInRdbtn;
	protected Label mSoundInLabel;
	protected RButton mSoundOutRdbtn;
	protected Label mSoundOutLabel;

	protected UCheckBox mLoopCkbx;
	protected Label mLoopLabel;

	protected SoundBarBase mSoundBar;	// Soundbar object
	protected DisplayBase mDisplay;	// Display object

	protected JSlider mLeftScaleControl;	// left scale Slider
	protected JSlider mRightScaleControl;	// right scale Slider
	protected Label mLeftScaleLabel;		// left scale label
	protected Label mRightScaleLabel;	// right scale label
	protected boolean mResetScale = false;
	protected UCheckBox mAutoScaleCkbx;




	// abstract methods

	protected abstract void calculateMetrics();

	public abstract void addSoundBar(SoundBarBase soundBar);


	// constructor

	public ContentPanelBase(Controller controller)
	{
		
		// invoke superclass constructor
		
		super();
		
		// initialize instance variables
		
		mController = controller;
		
		// setup window
		
		setBackground(Controller.fillColor);
        // With no layout manager, children keep exactly the bounds the layout helpers give them;
        // the default Panel layout would otherwise rearrange them.
        setLayout(null);

	}	


	// methods

	public final void addDisplay(DisplayBase display)
	{
		// Besides storing the display, wraps it in a FileDrop whose listener hands the drag state
		// and any dropped files to the controller.
		add(display);
		mDisplay = display;

		// enable drag and drop
		new FileDrop(mDisplay, new FileDrop.Listener() { 
			public void filesDragged(boolean drag) {
				mController.processFileDragged(drag);
			}
			public void filesDropped(File[] files) { 
		        mController.processFileDropped(files);
			}
		});
	}
		
	/**
	 * The add methods share one pattern: add as a child, then keep the reference; a helper that
	 * positions a control not yet registered fails with a NullPointerException.
	 */
	public final void addMainGroupLabel(Label label)
	{
		add(label);
		mMainGroupLabel = label;
	}
	
	public final void addSoundGroupLabel(Label label)
	{
		add(label);
		mSoundGroupLabel = label;
	}
		
	public final void addSettingsMenu(Choice menu)
	{
		add(menu);
		mSettingsMenu = menu;
	}

	public final void addActionButton(Button button)
	{
		add(button);
		mActionButton = button;
	}
	
	public final void addPlayButton(Button button)
	{
		add(button);
		mPlayButton = button;
	}

	public final void addAbortButton(Button button)
	{
		add(button);
		mAbortButton = button;
	}
	
	public final void addFwdButton(AButton button)
	{
		add(button);
		mFwdButton = button;
	}
	
	public final void addBckButton(AButton button)
	{
		add(button);
		mBckButton = button;
	}
	
	public final void addNoSoundRdbtn(RButton button)
	{
		add(button);
		mNoSoundRdbtn = button;
	}
	
	public final void addNoSoundLabel(Label label)
	{
		add(label);
		mNoSoundLabel = label;
	}
	
	public final void addSoundDiffRdbtn(RButton button)
	{
		add(button);
		mSoundDiffRdbtn = button;
	}
	
	public final void addSoundDiffLabel(Label label)
	{
		add(label);
		mSoundDiffLabel = label;
	}
	
	public final void addSoundInRdbtn(RButton button)
	{
		add(button);
		mSoundInRdbtn = button;
	}
	
	public final void addSoundInLabel(Label label)
	{
		add(label);
		mSoundInLabel = label;
	}
	
	public final void addSoundOutRdbtn(RButton button)
	{
		add(button);
		mSoundOutRdbtn = button;
	}
	
	public final void addSoundOutLabel(Label label)
	{
		add(label);
		mSoundOutLabel = label;
	}

	public final void addLoopCkbx(UCheckBox ckbox)
	{
		add(ckbox);
		mLoopCkbx = ckbox;
	}

	public final void addLoopLabel(Label label)
	{
		add(label);
		mLoopLabel = label;
	}

	public final void addLeftScaleControl(JSlider slider)
	{
		add(slider);
		mLeftScaleControl = slider;
	}
	
	public final void addLeftScaleLabel(Label label)
	{
		add(label);
		mLeftScaleLabel = label;
	}
	
	public final void addRightScaleControl(JSlider slider)
	{
		add(slider);
		mRightScaleControl = slider;
	}
	
	public final void addRightScaleLabel(Label label)
	{
		add(label);
		mRightScaleLabel = label;
	}
	
	public final void addAutoScaleCkbx(UCheckBox ckbox)
	{
		add(ckbox);
		mAutoScaleCkbx = ckbox;
	}


	
	/**
	 * Lays out three buttons in a row when b1 is null, or five when it is given (b2 must then be
	 * non-null too). For example, mMainWidth 640 gives space 20 and width (640-80)/3 = 186 for
	 * three buttons, or space 12 and width (640-72)/5 = 113 for five. Returns the adjusted gap.
	 */
	protected int layoutMainButtons(Button b1, Button b2)
	{
		int spc6 = Controller.getSpc6();
		int height = mMainHeight/2;
		int space;
		int width;
		if (b1 == null)  {
			space = mMainWidth/32;
			width = (mMainWidth - 4*space)/3;
		}
		else {
			space = mMainWidth/52;
			width = (mMainWidth - 6*space)/5;
		}
		// Growing each button by 2*spc6 and shrinking each gap by the same amount keeps the row's
		// total width unchanged.
		space -= 2*spc6;
		width += 2*spc6;
		height += 2*spc6;
		int x = 16 + space + spc6;
		// With spc6 at 0, the button top sits a quarter of the way down the main region and its
		// height is half the region, which centres it (plus 2 pixels).
		int y = mMainVpos + mMainHeight/4 + 2 - spc6;
		mActionButton.setBounds(x, y, width, height);
		x += space + width;
		if (b1 != null)  {
			b1.setBounds(x, y, width, height);
			x += space + width;
			b2.setBounds(x, y, width, height);
			x += space + width;
		}
		mPlayButton.setBounds(x, y, width, height);
		x += space + width;
		mAbortButton.setBounds(x, y, width, height);
		return space;
	}
	
	protected final void layoutSoundGroup()
	{
		int spc1 = Controller.getSpc1();
		int spc2 = Controller.getSpc2();
		int rdbtnw = 24;
		int rdbtnh = 20;

		// spread the remaining width evenly between the label columns
		int totalw = mSoundOutLabel.getPreferredSize().width + mSoundInLabel.getPreferredSize().width
				+ Math.max(mSoundDiffLabel.getPreferredSize().width, mNoSoundLabel.getPreferredSize().width);
		// Sound Diff and No Sound share one column, so only the wider of their two labels counts.
		// What is left of mSoundWidth is split into three equal gaps.
		int space = (mSoundWidth - totalw)/3;

		// columns are placed from right to left
		int x = mWidth - 32 - mSettingsHeight/9 - spc1;
		// xRight keeps the right-most column so that the loop checkbox can be stacked under Sound
		// Out on the second row.
		int xRight = x;
		int y1 = mMainVpos + (mMainHeight - 10)/4;
		int y2 = y1 + (mMainHeight - 14)/2;

		mSoundOutRdbtn.setBounds(x, y1, rdbtnw, rdbtnh);
		int w = mSoundOutLabel.getPreferredSize().width - spc2;
		// Each label is placed so that its right edge ends spc1 past the left edge of its button.
		x -= w - spc1;
		mSoundOutLabel.setBounds(x, y1, w, rdbtnh);
		mLoopCkbx.setBounds(xRight, y2, rdbtnw, rdbtnh);
		w = mLoopLabel.getPreferredSize().width - spc2;
		mLoopLabel.setBounds(xRight - (w - spc1), y2, w, rdbtnh);

		// Moving one gap plus spc1 further left starts the next column.
		x -= space + spc1;
		mSoundInRdbtn.setBounds(x, y1, rdbtnw, rdbtnh);
		w = mSoundInLabel.getPreferredSize().width - spc2;
		x -= w - spc1;
		mSoundInLabel.setBounds(x, y1, w, rdbtnh);

		x -= space + spc1;
		mSoundDiffRdbtn.setBounds(x, y1, rdbtnw, rdbtnh);
		w = mSoundDiffLabel.getPreferredSize().width - spc2;
		mSoundDiffLabel.setBounds(x - (w - spc1), y1, w, rdbtnh);
		// No Sound is stacked on the lower row under Sound Diff, at the same x.
		mNoSoundRdbtn.setBounds(x, y2, rdbtnw, rdbtnh);
		w = mNoSoundLabel.getPreferredSize().width - spc2;
		mNoSoundLabel.setBounds(x - (w - spc1), y2, w, rdbtnh);
	}

	/**
	 * Places the right-hand controls at fixed offsets from the right edge, then the sound bar and
	 * display. Each scale slider is mDisplayHeight/2 - 22 tall; with mDisplayHeight 400 the left
	 * one spans 82 to 260 and the right one starts at 279.
	 */
	protected final void finalizeLayout()
	{
		// arrange forward and back buttons
		mFwdButton.setBounds(mWidth - 35, 14, 20, 20);
		mBckButton.setBounds(mWidth - 35, 38, 20, 20);

		// arrange scale control
		mAutoScaleCkbx.setBounds(mWidth - 38, mDisplayHeight/2 + 59, 24, 20);

		mLeftScaleControl.setBounds(mWidth - 34, 82, 20, mDisplayHeight/2 - 22);
		mLeftScaleLabel.setBounds(mWidth - 44, 64, 50, 20);

		mRightScaleControl.setBounds(mWidth - 34, mDisplayHeight/2 + 79, 20, mDisplayHeight/2 - 22);
		mRightScaleLabel.setBounds(mWidth - 44, mDisplayHeight + 57, 50, 20);

		// arrange sound bar
		mSoundBar.setBounds(15, 10, mWidth -65, 53);
		// The sound bar and display are relaid and repainted so that their own contents follow the
		// new bounds.
		mSoundBar.doLayout();
		mSoundBar.repaint();

		// arrange main part
		mDisplay.setBounds(15, 70, mWidth - 65, mDisplayHeight);
		mDisplay.doLayout();
		mDisplay.repaint();
	}

	/**
	 * Metrics and layout are recomputed only when the size has changed, so ordinary repaints skip
	 * that work.
	 */
	public void paint(Graphics g)
	{

		// check size parameters
		if ((mWidth != getSize().width) || (mHeight != getSize().height)) {
			mWidth = getSize().width;
			mHeight = getSize().height;

			// calc text positions & height
			calculateMetrics();

			// clear background
			g.clearRect(0, 0, mWidth, mHeight);
			
			doLayout();
		}

		// draw grow box
		if (mController.isMacOS() == true) {
			mController.paintGrowBox(g, mWidth, mHeight);
		}
		else {
			// Off macOS, a dark line and a light line are drawn across the top as an edge in place
			// of the grow box.
			g.setColor(Controller.darkFillColor);
			g.drawLine(0, 0, mWidth, 0);
			g.setColor(Controller.lightFillColor);
			g.drawLine(0, 1, mWidth, 1);
		}

		// The children are painted last, so they appear above the lines and grow box drawn here.
		super.paint(g);
	}

}
