package selmeria;

import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//--------------------- class AButton ---------------------------------

public final class AButton extends Button implements ActionListener {


	// instance variables

	private Controller mController;
	private boolean mRewind;


	// constructor

	public AButton(Controller controller, boolean rewind)
	{
		// invoke superclass constructor

		super("");

		// initialize instance variables

		mController = controller;
		mRewind = rewind;

		// setup button

		setBackground(Controller.fillColor);
		addActionListener(this);
	}


	// action performed handler method

	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == this) {
			mController.buttonPressed(this);
			this.repaint();
		}
	}


	// paint override

	public final void paint(Graphics g)
	{
		int height = this.getSize().height;
		int width = this.getSize().width;

		// a filled triangle pointing left for rewind, right for fast-forward, inset 6 pixels

		int[] x = new int[3];
		int[] y = {6, height / 2, height - 6};

		if (mRewind == true) {
			x[0] = width - 7; x[1] = 6; x[2] = width - 7;
		}
		else {
			x[0] = 6; x[1] = width - 7; x[2] = 6;
		}

		g.setColor(Color.darkGray);
		g.fillPolygon(x, y, 3);
	}
}
