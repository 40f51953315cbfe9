package selmeria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JRadioButton;

//--------------------- class RButton ---------------------------------

/**
 * A radio button without a group: its RListener is told of every change, whether made by the user or
 * by setSelected, and keeps the buttons of a group exclusive itself.
 */

public final class RButton extends JRadioButton implements ItemListener {


	// instance variables

	private RListener mListener;


	// constructor

	public RButton(RListener listener, boolean selected, boolean focusable)
	{
		super("", selected);

		mListener = listener;

		setFocusable(focusable);
		addItemListener(this);
	}


	public void dispose()
	{
		removeItemListener(this);
		mListener = null;
	}


	// item state changed handler method

	public final void itemStateChanged(ItemEvent e)
	{
		if (mListener != null)
			mListener.radioButtonClicked(this);
	}
}
