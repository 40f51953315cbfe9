package selmeria;

import java.awt.Point;

/**
 *	Interface of the keyboard shortcuts window, so that the <code>Controller</code>
 *	can bring it to the front, read its position and relabel it.
 */
public interface IShortcuts {

	public void		toFront();

	public Point	getLocation();

	public void		setLanguage();
}
