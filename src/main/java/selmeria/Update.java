/*
 * Runs a background check for a newer release. It reads one line from the update address and
 * compares it, as a version number, with the larger of the running version and the stored
 * dismissed version. If it is newer, it shows an alert. One response stores that version so it is
 * not offered again. Another opens the website, through the system's launcher on macOS or Windows,
 * or in a window showing the address elsewhere. Failures while parsing the address or opening or
 * reading the stream end the check silently.
 */
package selmeria;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public final class Update extends Thread
{

    private Controller mController;

    public Update(Controller controller)
    {
        // A daemon thread does not keep the JVM alive, so a slow network read cannot block the
        // application from exiting.
        setDaemon(true);
        mController = controller;
    }

    public void run()
    {
        int currentVersion = mController.convertVersionString(mController.getApplicationVersion());
        int updateVersion = mController.convertVersionString(mController.getUpdateVersion());

        // If the stored version converts to 100 and the running one to 120, the threshold becomes
        // 120 and the stored value is replaced by the running version string.
        if (updateVersion < currentVersion) {
            updateVersion = currentVersion;
            
            // Only versions newer than both the running one and the last dismissed one are reported.
            mController.setUpdateVersion(mController.getApplicationVersion());
        }

        URL url = null;
        boolean url_found = false;
        try {
            // A malformed address leaves url_found false, and the remaining steps are skipped.
            url = new URL(mController.getUpdateURL());
            url_found = true;
        }
        catch (Exception e1) { }

        BufferedReader in = null;
        boolean in_found = false;

        if (url_found)
        try {
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            in_found = true;
        }
        catch (Exception e1) { }

        if (in_found)
        try {
            // Only the first line of the response is taken as the latest version string.
            String latestVersion = in.readLine();
            if (mController.convertVersionString(latestVersion) > updateVersion) {
                Alert alert = new Alert(
                    mController,
                    new StringBuffer().
                        append(Strings.getString(87)).
                        append(mController.getApplicationName()).
                        append(" (").
                        append(latestVersion).
                        append(")").
                        append(Strings.getString(88)).
                        toString(),
                    Strings.getString(89),
                    Strings.getString(90),
                    Strings.getString(24));
                // The left button stores this version, so the same release is not reported again.
                if ((alert.getDialogResponse() & Alert.LEFT) != 0) {
                    mController.setUpdateVersion(latestVersion);
                } else if ((alert.getDialogResponse() & Alert.RIGHT) != 0) {
                    // The right button opens the website, and a failure to launch the command is
                    // ignored without any message.
                    try {
                        Runtime runtime = Runtime.getRuntime();
                        if (mController.isMacOS()) {
                            runtime.exec("open " + mController.getWebsiteURL());
                        } else if (mController.isWindows()) {
                            runtime.exec("rundll32 url.dll,FileProtocolHandler " + mController.getWebsiteURL());
                        } else {
                            // Open a new, unmodal window with a link to the website.
                            new Alert(mController, mController.getWebsiteURL(), false);
                        }
                    } catch (IOException ex) {
                    }
                }
            }
        }
        catch (Exception e2) { }
    }

}
