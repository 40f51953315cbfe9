package selmeria;

//--------------------- interface IJobHeader ---------------------------------

/**
 * The header row of the batch dialog, naming the columns of the product's job panels. The
 * implementing class is a Component, which the batch dialog adds above the panels.
 */

public interface IJobHeader {

	public void setLanguage();
}
