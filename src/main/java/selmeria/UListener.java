/*
 * Callback through which a UCheckBox reports each change of its selection.
 */
package selmeria;

//--------------------- interface UListener ---------------------------------

public interface UListener {

	public void checkBoxChanged(UCheckBox uCkbx);
}
