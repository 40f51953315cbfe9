package selmeria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

//--------------------- class UCheckBox ---------------------------------

/**
 * A check box that tells its UListener of every change, whether made by the user or by setSelected.
 */

public final class UCheckBox extends JCheckBox implements ItemListener {


	// instance variables

	private UListener mListener;


	// constructor

	public UCheckBox(UListener listener, boolean selected, boolean focusable)
	{
		super("", selected);

		mListener = listener;

		setFocusable(focusable);
		addItemListener(this);
	}


	// item state changed handler method

	public final void itemStateChanged(ItemEvent e)
	{
		if (mListener != null)
			mListener.checkBoxChanged(this);
	}
}
