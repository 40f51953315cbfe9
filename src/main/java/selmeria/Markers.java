package selmeria;

import java.util.ArrayList;

//--------------------- class Markers ---------------------------------

/**
 * The markers of the open file: those of its MARK chunk, the end-of-file marker of stop on
 * completion and those added in the MarkerDialog. They are kept in order of position. The
 * processing thread asks for the next marker, which becomes the current one, while the dialog
 * adds and removes markers, so every method is synchronized.
 */
public final class Markers {

	// instance variables

	private Controller mController;
	private ArrayList<Marker> mMarkers;
	private int mCurrent;		// index of the current marker, -1 when none


	// constructor

	public Markers(Controller controller)
	{
		mController = controller;
		mMarkers = new ArrayList<Marker>();
		mCurrent = -1;
	}


	public synchronized void dispose()
	{
		mMarkers.clear();
		mController = null;
	}


	/**
	 * Adds a marker in position order. A name read from a MARK chunk may carry its pad byte,
	 * which is dropped.
	 */
	public synchronized void addMarker(int position, int sampleRate, String name)
	{
		int index = 0;

		while ((index < mMarkers.size()) && (mMarkers.get(index).mPosition <= position)) {
			index++;
		}
		mMarkers.add(index, new Marker(position, sampleRate, name.trim()));

		// the current marker keeps its identity
		if ((mCurrent >= 0) && (index <= mCurrent)) {
			mCurrent++;
		}
	}


	/**
	 * Removes the marker at index (new, used by the MarkerDialog). When it is the current marker
	 * there is no current marker until the next getNextMarkerPosition, so processing does not
	 * stop there.
	 */
	public synchronized void removeMarker(int index)
	{
		if ((index < 0) || (index >= mMarkers.size())) {
			return;
		}
		mMarkers.remove(index);

		if (index == mCurrent) {
			mCurrent = -1;
		}
		else if (index < mCurrent) {
			mCurrent--;
		}
	}


	public synchronized void clear()
	{
		mMarkers.clear();
		mCurrent = -1;
	}


	// forget the current marker, so a restart begins before the first one

	public synchronized void reset()
	{
		mCurrent = -1;
	}


	public synchronized int getNumberOfMarkers()
	{
		return mMarkers.size();
	}


	/**
	 * Returns the position of the first marker after position from and makes it the current
	 * marker; returns -1 when there is none.
	 */
	public synchronized int getNextMarkerPosition(int from)
	{
		for (int i = 0; i < mMarkers.size(); i++) {
			if (mMarkers.get(i).mPosition > from) {
				mCurrent = i;
				return mMarkers.get(i).mPosition;
			}
		}
		mCurrent = -1;
		return -1;
	}


	// the position of the current marker, -1 when none

	public synchronized int getMarkerPosition()
	{
		return getMarkerPosition(mCurrent);
	}


	// the name of the current marker, empty when none

	public synchronized String getMarkerName()
	{
		return getMarkerName(mCurrent);
	}


	// position, name and time of the marker at index (new, used by the MarkerDialog)

	public synchronized int getMarkerPosition(int index)
	{
		if ((index < 0) || (index >= mMarkers.size())) {
			return -1;
		}
		return mMarkers.get(index).mPosition;
	}

	public synchronized String getMarkerName(int index)
	{
		if ((index < 0) || (index >= mMarkers.size())) {
			return "";
		}
		return mMarkers.get(index).mName;
	}

	public synchronized String getMarkerTime(int index)
	{
		Marker marker = mMarkers.get(index);
		return mController.sample2Time(marker.mPosition, marker.mSampleRate);
	}


	//--------------------- class Marker ---------------------------------

	private static final class Marker {

		private int mPosition;
		private int mSampleRate;
		private String mName;

		private Marker(int position, int sampleRate, String name)
		{
			mPosition = position;
			mSampleRate = sampleRate;
			mName = name;
		}
	}
}
