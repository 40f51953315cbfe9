package selmeria;

import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//--------------------- class MarkerButton ---------------------------------

public final class MarkerButton extends Button implements ActionListener {


	// instance variables

	private MarkerDialog mMarkerDialog;
	private boolean mPlus;
	private boolean mIsMac;
	
	
	// constructor

	public MarkerButton(MarkerDialog dialog, boolean plus, boolean isMac)
	{
		// invoke superclass constructor
		
		super("");

		// initialize instance variables		

    		mMarkerDialog = dialog;
		mPlus = plus;
		mIsMac = isMac;
		
		// setup window
		
		setBackground(Controller.fillColor);
		// Not focusable, so keyboard focus stays with the dialog.
		setFocusable(false);
		addActionListener(this);
	}


	public void dispose()
	{
		mMarkerDialog = null;
	}
	

	// action performed handler method
	
	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == this) {
			mMarkerDialog.buttonPressed(this);
			this.repaint();
		}
	}


	// paint override

	public final void paint(Graphics g)
	{
	
		// get button size
		int height = this.getSize().height;
		int width = this.getSize().width;
		
		// inset the lines from the button's outline, differently on a mac
		int vof = 3;
		// vof is where each bar starts and hof how far before the edge it stops. On a 20x20
		// non-Mac button the bars run from 3 to 15, at y 10 and 11 and at x 9 and 10.
		int hof = 5;
		if (mIsMac == true) {
			vof = 4;
			hof = 4;
		}
		
		// draw graphics

		g.setColor(Color.darkGray);
		g.drawLine(vof, height/2, width - hof, height/2);
		g.drawLine(vof, height/2 + 1, width - hof, height/2 + 1);
		// Only the plus button gets the vertical bar; otherwise it draws a minus.
		if (mPlus == true) {
			g.drawLine(width/2, vof, width/2, height - hof);
			g.drawLine(width/2 - 1, vof, width/2 - 1, height - hof);
		}	
	}
}
