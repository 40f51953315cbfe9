/*
 * Lays out and paints the content panel by giving every child control absolute bounds. Each add
 * method adds a control to the panel and keeps a reference to it. calculateMetrics derives the
 * group heights, widths and vertical positions from mWidth and mHeight. layoutContainer reads
 * those results and dereferences every stored control, so all controls must be registered and the
 * metrics computed before a layout at nonzero size. paint draws three framed group boxes from the
 * same metrics.
 */
package seldevia;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;

import javax.swing.JSlider;

import selmeria.ContentPanelBase;
import selmeria.Controller;
import selmeria.RButton;
import selmeria.SoundBarBase;
import selmeria.UCheckBox;

public final class ContentPanel extends ContentPanelBase {

  /**
   * The constructor argument, kept under its concrete type so that layout can call its
   * sensitivity, de-crackle and auto-repair label setters.
   */
  private                   CRController mSeldeVia;

  // Main Group of Controls

  private                   Button       mAcceptButton;
  private                   Button       mFixButton;

  // Settings Group of Controls

  private                   Label        mDetectionGroupLabel;

  private                   JSlider      mSensitivityControl;
  private                   Label        mSensitivityLabel;

  private                   JSlider      mDeCrackleControl;
  private                   Label        mDeCrackleLabel;

  private                   JSlider      mAutoRepairControl;
  private                   Label        mAutoRepairLabel;

  private                   UCheckBox    mDetectPitchCkbx;
  private                   Label        mDetectPitchLabel;

  private                   UCheckBox    mReverseCkbx;
  private                   Label        mReverseLabel;

  /**
   * Indexed by the method number passed to addMethodRdbtn. Layout puts index 0 leftmost and index
   * 3 rightmost in the bottom row.
   */
  private                   RButton[]    mMethodRdbtn = new RButton[4];
  private                   Label        mSimpleLabel;
  private                   Label        mWaveletLabel;
  private                   Label        mX2Label;
  private                   Label        mX3Label;

  private                   UCheckBox    mModeCkbx;
  private                   Label        mModeLabel;

  /**
   * Pixel bounds that clamp the sizes produced from the factors below, so the groups stay usable
   * on very small or very large panels.
   */
  private static final      int         MIN_MAIN     =  58;
  private static final      int         MAX_MAIN     =  90;
  private static final      int         MIN_MENU     = 100;
  private static final      int         MIN_SETTINGS =  79;
  private static final      int         MAX_SETTINGS = 120;
  private static final      int         MIN_SOUND    = 225;
  private static final      int         MAX_SOUND    = 330;

  public ContentPanel(CRController seldeVia) {
    super(seldeVia);

    mSeldeVia = seldeVia;
  }

  @Override
  public final void addSoundBar(SoundBarBase soundBar) {
    add(soundBar);
    // Stores the bar in the inherited field after adding it as a child, as every add method here
    // does for its own control.
    mSoundBar = soundBar;
  }

  public final void addAcceptButton(Button button) {
    add(button);
    mAcceptButton = button;
  }

  public final void addFixButton(Button button) {
    add(button);
    mFixButton = button;
  }

  public final void addDetectionGroupLabel(Label label) {
    add(label);
    mDetectionGroupLabel = label;
  }

  public final void addSensitivityControl(JSlider slider) {
    add(slider);
    mSensitivityControl = slider;
  }

  public final void addSensitivityLabel(Label label) {
    add(label);
    mSensitivityLabel = label;
  }

  public final void addDeCrackleControl(JSlider slider) {
    add(slider);
    mDeCrackleControl = slider;
  }

  public final void addDeCrackleLabel(Label label) {
    add(label);
    mDeCrackleLabel = label;
  }

  public final void addAutoRepairControl(JSlider slider) {
    add(slider);
    mAutoRepairControl = slider;
  }

  public final void addAutoRepairLabel(Label label) {
    add(label);
    mAutoRepairLabel = label;
  }

  public final void addDetectPitchCkbx(UCheckBox checkBox) {
    add(checkBox);
    mDetectPitchCkbx = checkBox;
  }

  public final void addDetectPitchLabel(Label label) {
    add(label);
    mDetectPitchLabel = label;
  }

  public final void addReverseCkbx(UCheckBox checkBox) {
    add(checkBox);
    mReverseCkbx = checkBox;
  }

  public final void addReverseLabel(Label label) {
    add(label);
    mReverseLabel = label;
  }

  public final void addMethodRdbtn(RButton rdbtn, int method) {
    add(rdbtn);
    // method must be 0 to 3. Any other value throws ArrayIndexOutOfBoundsException, but only after
    // the button has already been added to the panel.
    mMethodRdbtn[method] = rdbtn;
  }

  public final void addSimpleLabel(Label label) {
    add(label);
    mSimpleLabel = label;
  }

  public final void addWaveletLabel(Label label) {
    add(label);
    mWaveletLabel = label;
  }

  public final void addX2Label(Label label) {
    add(label);
    mX2Label = label;
  }

  public final void addX3Label(Label label) {
    add(label);
    mX3Label = label;
  }

  public final void addModeCkbx(UCheckBox checkBox) {
    add(checkBox);
    mModeCkbx = checkBox;
  }

  public final void addModeLabel(Label label) {
    add(label);
    mModeLabel = label;
  }

  /**
   * Fractions of the available height (main, settings) or of the full width (sound) used to size
   * the groups before clamping.
   */
  private static final double MAIN_FACTOR     = 0.165;
  private static final double SETTINGS_FACTOR = 0.225;
  private static final double SOUND_FACTOR    = 0.270;

  @Override
  public void calculateMetrics() {
    // The fixed 70 and 48 are subtracted first. For mHeight 600: available 482, main 79 (inside
    // 58..90), settings 108 (inside 79..120), display 482-79-108 = 295.
    int availableHeight = mHeight - 70 - 48;
    mMainHeight     = (int) (MAIN_FACTOR     * availableHeight);
    mMainHeight     = Math.min(Math.max(mMainHeight, MIN_MAIN), MAX_MAIN);

    mSettingsHeight = (int) (SETTINGS_FACTOR * availableHeight);
    mSettingsHeight = Math.min(Math.max(mSettingsHeight,MIN_SETTINGS),
                               MAX_SETTINGS);

    // For mWidth 1000: sound width 270 (inside 225..330) and main width 1000-270-45 = 685.
    mSoundWidth     = (int) (SOUND_FACTOR   * mWidth);
    mSoundWidth     = Math.min(Math.max(mSoundWidth, MIN_SOUND), MAX_SOUND);
    mMainWidth      = mWidth - mSoundWidth - 45;
    mDisplayHeight  = availableHeight - mMainHeight - mSettingsHeight;

    mDisplayVpos    = 70;
    // Stacks display, main and settings top to bottom with gaps of 18 and 15. The example above
    // gives 70, 383 and 477.
    mMainVpos       = mDisplayVpos + 18 + mDisplayHeight;
    mSettingsVpos   = mMainVpos    + 15 + mMainHeight;
  }

  /* LayoutManager Methods */

  @Override
  public final void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public final void removeLayoutComponent(Component comp) {
  }

  @Override
  public final Dimension preferredLayoutSize(Container parent) {
    return new Dimension(1, 1);
  }

  @Override
  public final Dimension minimumLayoutSize(Container parent) {
    return new Dimension(1, 1);
  }

  @Override
  public final void layoutContainer(Container parent) {

    // Special Initialization Layout
    if (mWidth == 0 && mHeight == 0) return;

    // Spacing offsets from Controller that adjust the fixed pixel sizes used below.
    int spc1 = Controller.getSpc1();
    int spc2 = Controller.getSpc2();
    int spc4 = Controller.getSpc4();
    int spc6 = Controller.getSpc6();

    // Main Group of Controls

    int mainButtonGap = layoutMainButtons(mAcceptButton, mFixButton);

    // At least 100 wide and never taller than 24, however large the menu's preferred height.
    int menuWidth  = Math.max(mWidth / 6, MIN_MENU);
    int menuHeight = Math.min(mSettingsMenu.getPreferredSize().height, 24);
    int menuHpos   = 16 + mainButtonGap + spc6;
    // Puts the menu's bottom edge spc4 above the vertical middle of the settings group.
    int menuVpos   = mSettingsVpos + mSettingsHeight / 2 - menuHeight - spc4;
    mSettingsMenu.setBounds(menuHpos, menuVpos, menuWidth, menuHeight);

    // Settings Group of Controls

    int controlGap = 30 + Math.max(mWidth - 820, 0) / 12;
    // The gap grows by one pixel per 12 of width beyond 820; for width 1000 it is 30 + 180/12 =
    // 45. The three sliders share what is left after the menu, four gaps and a right margin
    // equally.
    int controlWidth = (mWidth - menuWidth - menuHpos - 3*controlGap
                        - 12 - mSettingsHeight / 9 - spc1) / 3;

    int controlHpos = menuHpos + menuWidth + controlGap;
    int controlVpos = mSettingsVpos + mSettingsHeight / 3 - 17;
    mSensitivityControl.setBounds(controlHpos, controlVpos, controlWidth, 22);
    mSeldeVia.setSensitivityLabel();

    controlHpos += controlWidth + controlGap;
    mDeCrackleControl.setBounds(controlHpos, controlVpos, controlWidth, 22);
    mSeldeVia.setDeCrackleLabel();

    controlHpos += controlWidth + controlGap;
    mAutoRepairControl.setBounds(controlHpos, controlVpos, controlWidth, 22);
    mSeldeVia.setAutoRepairLabel();

    // The bottom row's text width, used only to size the free space gap2 between the two halves of
    // that row.
    int labelsWidth = mDetectPitchLabel.getPreferredSize().width +
                      mReverseLabel.getPreferredSize().width +
                      mSimpleLabel.getPreferredSize().width +
                      mWaveletLabel.getPreferredSize().width +
                      mX2Label.getPreferredSize().width +
                      mX3Label.getPreferredSize().width +
                      mModeLabel.getPreferredSize().width
                      - 6 * spc2;

    int gap2 = (mWidth - labelsWidth - mainButtonGap - 260) / 2;

    // The bottom row's left part runs left to right from the main buttons' left edge, each
    // checkbox just after its label.
    controlHpos = 16 + mainButtonGap;
    // The bottom row sits a fixed distance above the panel's bottom edge, lifted further as the
    // settings group grows.
    controlVpos = mHeight - 32 - mSettingsHeight / 9;
    int labelWidth = mDetectPitchLabel.getPreferredSize().width - spc2;
    mDetectPitchLabel.setBounds(controlHpos, controlVpos, labelWidth, 20);

    controlHpos += labelWidth - spc1;
    mDetectPitchCkbx.setBounds(controlHpos, controlVpos, 24, 20);

    controlHpos += 35;
    labelWidth = mReverseLabel.getPreferredSize().width - spc2;
    mReverseLabel.setBounds(controlHpos, controlVpos, labelWidth, 20);
    controlHpos += labelWidth - spc1;
    mReverseCkbx.setBounds(controlHpos, controlVpos, 24, 20);


    // The right part is built right to left from the right margin. Each step subtracts the width
    // of the next item, so every radio button ends up just right of its label.
    controlHpos = mWidth - 32 - mSettingsHeight / 9 - spc1;
    mModeCkbx.setBounds(controlHpos, controlVpos, 24, 20);

    labelWidth = mModeLabel.getPreferredSize().width - spc2;
    controlHpos -= labelWidth - spc1;
    mModeLabel.setBounds(controlHpos, controlVpos, labelWidth, 20);

    // gap2 separates the mode pair from the method group. Other steps move by only 30 + spc1.
    controlHpos -= 30 + gap2 + spc1;
    mMethodRdbtn[3].setBounds(controlHpos, controlVpos, 24, 20);

    labelWidth = mX3Label.getPreferredSize().width - spc2;
    controlHpos -= labelWidth - spc1;
    mX3Label.setBounds(controlHpos, controlVpos, labelWidth, 20);

    controlHpos -= 30 + spc1;
    mMethodRdbtn[2].setBounds(controlHpos, controlVpos, 24, 20);

    labelWidth = mX2Label.getPreferredSize().width - spc2;
    controlHpos -= labelWidth - spc1;
    mX2Label.setBounds(controlHpos, controlVpos, labelWidth, 20);

    controlHpos -= 30 + spc1;
    mMethodRdbtn[1].setBounds(controlHpos, controlVpos, 24, 20);

    labelWidth = mWaveletLabel.getPreferredSize().width - spc2;
    controlHpos -= labelWidth - spc1;
    mWaveletLabel.setBounds(controlHpos, controlVpos, labelWidth, 20);

    controlHpos -= 30 + spc1;
    mMethodRdbtn[0].setBounds(controlHpos, controlVpos, 24, 20);

    labelWidth = mSimpleLabel.getPreferredSize().width - spc2;
    controlHpos -= labelWidth - spc1;
    mSimpleLabel.setBounds(controlHpos, controlVpos, labelWidth, 20);

    // Runs after all settings controls are placed; both steps are inherited from the base class.
    layoutSoundGroup();

    finalizeLayout();
  }

  public final void paint(Graphics graphics) {
    super.paint(graphics);
    // Frames the main group on the left and the sound group on the right of the same row, then the
    // settings group across the full width.
    mController.paintBox(graphics,
                         15,
                         mMainVpos,
                         15 + mMainWidth,
                         mMainVpos + mMainHeight,
                         mMainGroupLabel);
    mController.paintBox(graphics,
                         mWidth - mSoundWidth - 15,
                         mMainVpos,
                         mWidth - 15,
                         mMainVpos + mMainHeight,
                         mSoundGroupLabel);
    mController.paintBox(graphics,
                         15,
                         mSettingsVpos,
                         mWidth - 15,
                         mSettingsVpos+ mSettingsHeight,
                         mDetectionGroupLabel);
  }
}
