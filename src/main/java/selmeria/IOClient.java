package selmeria;

//--------------------- interface IOClient ---------------------------------

/**
 * The client of the sound file streams and dialogs: it names the application.
 */

public interface IOClient {

	public String getApplicationName();
}
