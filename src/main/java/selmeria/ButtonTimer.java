package selmeria;

import java.awt.Button;

//--------------------- class ButtonTimer ---------------------------------

/**
 * A thread that enables a button after a few seconds.
 */

public final class ButtonTimer extends Thread {


	// instance variables

	private Button mButton;


	// constructor

	public ButtonTimer(Button button)
	{
		mButton = button;
		setDaemon(true);
	}


	public final void run()
	{
		try {
			sleep(5000);
		}
		catch (InterruptedException e) {
		}

		mButton.setEnabled(true);
		mButton = null;
	}
}
