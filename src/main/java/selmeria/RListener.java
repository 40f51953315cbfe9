/*
 * Callback through which each RButton reports every selection change, by the user or setSelected,
 * passing itself.
 */
package selmeria;

//--------------------- interface RListener ---------------------------------

public interface RListener {

	/**
	 * Called once per item event, so on a swap between selected and unselected.
	 */
	public void radioButtonClicked(RButton rButton);
}
