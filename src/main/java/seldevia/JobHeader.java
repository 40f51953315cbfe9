package seldevia;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;

import selmeria.Controller;
import selmeria.IJobHeader;
import selmeria.Strings;

// ===============================================================================================\\
//                                          JobHeader
// ===============================================================================================\\

/**
 * The header row of the batch dialog. It names the columns of JobPanel at JobPanel's positions:
 * the wide columns across, the narrow check box and radio button columns upwards.
 */
public final class JobHeader extends Panel implements IJobHeader {
	// Left edges and widths of JobPanel's columns, see JobPanel.layoutContainer. The narrow
	// columns are shifted left by spc1 there as well.
	private static final int[] sWideLeft = {10, 195, 340, 629};
	private static final int[] sWideWidth = {180, 142, 142, 110};
	private static final int[] sNarrowLeft = {481, 501, 525, 543, 561, 579, 603};

	private String[] mWideNames = new String[4];
	private String[] mNarrowNames = new String[7];

	public JobHeader() {
		setBackground(Controller.fillColor);
		setLanguage();
	}

	public void setLanguage() {
		mWideNames[0] = CRStrings.getString(36);
		mWideNames[1] = CRStrings.getString(37);
		mWideNames[2] = CRStrings.getString(38);
		mWideNames[3] = CRStrings.getString(39);
		mNarrowNames[0] = CRStrings.getString(18);
		mNarrowNames[1] = CRStrings.getString(19);
		mNarrowNames[2] = CRStrings.getString(16);
		mNarrowNames[3] = CRStrings.getString(17);
		// The main window labels these two methods the same way, untranslated.
		mNarrowNames[4] = "..x2";
		mNarrowNames[5] = "..x3";
		mNarrowNames[6] = Strings.getString(29);
		repaint();
	}

	public void paint(Graphics screen) {
		Graphics2D g = (Graphics2D) screen;
		int height = getSize().height;
		int spc1 = Controller.getSpc1();
		if (Controller.sLabelFont != null) {
			g.setFont(Controller.sLabelFont);
		}
		FontMetrics metrics = g.getFontMetrics();
		g.setColor(Color.black);
		for (int i = 0; i < 4; i++) {
			g.drawString(mWideNames[i], sWideLeft[i], height - 4);
		}
		// Each narrow name is written upwards, its baseline on the middle of its 24 pixel column.
		g.rotate(-Math.PI / 2);
		for (int i = 0; i < 7; i++) {
			int x = sNarrowLeft[i] - spc1 + 12 + metrics.getAscent() / 2;
			g.drawString(mNarrowNames[i], 4 - height, x);
		}
		g.rotate(Math.PI / 2);
		super.paint(screen);
	}
}
