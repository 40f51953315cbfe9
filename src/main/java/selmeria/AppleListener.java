package selmeria;

import java.awt.EventQueue;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 *	Mac OS support: the About, Preferences and Quit items of the application menu,
 *	and the Finder type and creator carried from the input to the output file.
 *	Everything is reached by reflection, so nothing Apple is needed to build. Java 9
 *	and later offer the menu handlers in <code>java.awt.Desktop</code>, Java 8 on
 *	Mac OS in <code>com.apple.eawt.Application</code>; both are tried. Elsewhere
 *	<code>isAppleListener</code> is false and the <code>Controller</code> drops
 *	this object.
 */
public final class AppleListener
	implements InvocationHandler {

	/**
	*	Names of the methods that install the menu handlers
	*/
	private static final String[]	HANDLERS	= {"setAboutHandler", "setPreferencesHandler", "setQuitHandler"};

	/**
	*	Reference to the controlling class
	*/
	private Controller		mController;
	/**
	*	true if the menu handlers are installed
	*/
	private boolean			mAppleListener;
	/**
	*	Finder type and creator of the last input file, 0 if unknown
	*/
	private int				mFileType, mFileCreator;

	/**
	*	Install the application menu handlers when running on Mac OS.
	*	@param	controller	the controlling class
	*/
	public AppleListener(Controller controller) {

		mController = controller;

		if (controller.isMacOS()) {

			try {
				mAppleListener = setHandlers(Class.forName("java.awt.Desktop").getMethod("getDesktop").invoke(null));
			}
			catch (Throwable ex) {
			}

			if (!mAppleListener) {

				try {
					mAppleListener = setHandlers(Class.forName("com.apple.eawt.Application").getMethod("getApplication").invoke(null));
				}
				catch (Throwable ex) {
				}
			}
		}
	}

	public final boolean isAppleListener() {

		return mAppleListener;
	}

	/**
	*	Read the Finder type and creator of the input file.
	*	@param	fileName	the input file's path
	*/
	public final void getFinderData(String fileName) {

		mFileType = 0;
		mFileCreator = 0;

		// Newer Java versions do not give access to the file manager; the data then stay 0.
		try {
			Class<?> fileManager = Class.forName("com.apple.eio.FileManager");

			mFileType = ((Integer)fileManager.getMethod("getFileType", String.class).invoke(null, fileName)).intValue();
			mFileCreator = ((Integer)fileManager.getMethod("getFileCreator", String.class).invoke(null, fileName)).intValue();
		}
		catch (Throwable ex) {
		}
	}

	/**
	*	Give the output file the Finder type and creator of the input file.
	*	@param	fileName	the output file's path
	*/
	public final void setFinderData(String fileName) {

		if ((mFileType != 0) || (mFileCreator != 0)) {

			try {
				Class.forName("com.apple.eio.FileManager").getMethod("setFileTypeAndCreator", String.class, int.class, int.class)
						.invoke(null, fileName, Integer.valueOf(mFileType), Integer.valueOf(mFileCreator));
			}
			catch (Throwable ex) {
			}
		}
	}

	/**
	*	Handler method of the About, Preferences and Quit proxies. The actions run on
	*	the event dispatch thread; a quit request is cancelled because
	*	<code>processQuit</code> asks if needed and exits the program itself.
	*/
	public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

		String name = method.getName();

		if (name.equals("handleAbout")) {

			EventQueue.invokeLater(new Runnable() { public void run() { mController.processAbout(); } });
		}
		else if (name.equals("handlePreferences")) {

			EventQueue.invokeLater(new Runnable() { public void run() { mController.processPreferences(); } });
		}
		else if (name.equals("handleQuitRequestWith")) {

			method.getParameterTypes()[1].getMethod("cancelQuit").invoke(args[1]);
			EventQueue.invokeLater(new Runnable() { public void run() { mController.processQuit(); } });
		}
		else if (name.equals("equals")) {

			return Boolean.valueOf(proxy == args[0]);
		}
		else if (name.equals("hashCode")) {

			return Integer.valueOf(System.identityHashCode(proxy));
		}
		else if (name.equals("toString")) {

			return "AppleListener";
		}
		return null;
	}

	/**
	*	Install this object as About, Preferences and Quit handler of the given
	*	application object.
	*	@param	application	the <code>Desktop</code> or <code>Application</code>
	*	@return	true if all three handlers are installed
	*/
	private boolean setHandlers(Object application) throws Exception {

		Method[] methods = application.getClass().getMethods();
		int installed = 0;

		for (int i = 0; i < HANDLERS.length; i++) {

			for (int j = 0; j < methods.length; j++) {

				if (methods[j].getName().equals(HANDLERS[i]) && (methods[j].getParameterTypes().length == 1)) {

					Class<?> handler = methods[j].getParameterTypes()[0];

					methods[j].invoke(application, Proxy.newProxyInstance(AppleListener.class.getClassLoader(), new Class<?>[] {handler}, this));
					installed++;
					break;
				}
			}
		}
		return installed == HANDLERS.length;
	}
}
