package seldevia;

import static org.junit.Assert.*;
import static seldevia.TestSupport.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import selmeria.About;
import selmeria.Alert;
import selmeria.Controller;
import selmeria.PrefsDialog;
import selmeria.SettingsDialog;
import selmeria.Strings;

/**
 * The settings, preferences, help, quit and update jobs of the main window, driven through its
 * menus, settings menu and dialogs as a user does.
 * The quit test runs last (name order), since what it saves is found by later starts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UserJobsTest {

	/** What System.exit from the event thread left, as the test's security manager reports it. */
	private static volatile Throwable sExit;

	@After
	public void tearDown() throws Exception {
		closeAll();
	}

	@Test
	public void settingsPresetManageExportImport() throws Exception {
		CRController app = start();
		Choice choice = (Choice) get(app, "mSettingsMenu");
		choose(choice, CRController.SHELLAC);
		assertEquals(50, app.getDeCrackle());
		assertEquals(CRController.MERGE, app.getMode());
		assertTrue(((JCheckBox) get(app, "mModeCkbx")).isSelected());
		assertEquals(CRStrings.getString(34), choice.getSelectedItem());

		saveSetting(app, "Mine", 37);
		assertEquals(1, app.getUserSettingsCount());
		assertEquals("Mine", choice.getSelectedItem());

		File file = new File(DATA, "mine.settings");
		fire(settingsItem(app, Strings.getString(199)));
		chooseFile(file);
		idle();
		assertTrue(file.length() > 0);

		// delete it in Manage settings
		choose(choice, choice.getItemCount() - 1);
		SettingsDialog d = waitFor(SettingsDialog.class);
		Choice list = (Choice) get(d, "mSettingsMenu");
		choose(list, list.getItemCount() - 1);
		Button delete = (Button) button(d, Strings.getString(126));
		assertTrue(delete.isEnabled());
		click(delete);
		click((Button) get(waitFor(Alert.class), "mLeftButton"));
		idle();
		click(button(d, Strings.getString(125)));
		waitGone(d);
		assertEquals(0, app.getUserSettingsCount());
		assertEquals(-1, indexOf(choice, "Mine"));

		fire(settingsItem(app, Strings.getString(198)));
		chooseFile(file);
		idle();
		assertEquals(1, app.getUserSettingsCount());
		assertTrue(indexOf(choice, "Mine") > CRController.USER_DEFINED);
		assertEquals(37, ((UserSetting) app.getSettingByName("Mine")).getSensitivity());
		assertEquals(CRController.MERGE, ((UserSetting) app.getSettingByName("Mine")).getMode());
	}

	@Test
	public void preferencesLanguageLoggingAppendResets() throws Exception {
		CRController app = start();
		String file = app.getMenuBar().getMenu(0).getLabel();

		// French, logging into a chosen file, append string "fx"
		PrefsDialog p = openPrefs(app, 1);
		check(p, "mLoggingCkbx", true);
		((TextArea) get(p, "mAppendStringField")).setText("fx");
		click((Button) get(p, "mOKButton"));
		File log = new File(DATA, "run.log");
		chooseFile(log);
		idle();
		assertRelabelled(app, file, "French");
		drop(app, writeWav(new File(DATA, "prefs.wav"), 44100, 16, signal(44100, 30000, 2, new int[] {10000})));
		process(app);
		assertTrue(new File(DATA, "prefs-fx.wav").exists());

		// German, logging off closes the log with the processing lines
		p = openPrefs(app, 2);
		check(p, "mLoggingCkbx", false);
		click((Button) get(p, "mOKButton"));
		idle();
		assertRelabelled(app, file, "German");
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text, text.contains("start processing: prefs ") && text.contains("finished: prefs ")
				&& text.contains("logging stopped"));

		// logging again, then the three resets with the logging box left ticked: the open log is
		// closed with its lines and no new one is asked for
		p = openPrefs(app, 2);
		check(p, "mLoggingCkbx", true);
		click((Button) get(p, "mOKButton"));
		File reset = new File(DATA, "reset.log");
		chooseFile(reset);
		idle();
		set(app, "mShowFinishAlert", false);
		onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				app.setLocation(200, 150);
				return null;
			}
		});
		p = openPrefs(app, 2);
		check(p, "mResetWindowCkbx", true);
		check(p, "mResetAlertsCkbx", true);
		check(p, "mResetOtherCkbx", true);
		click((Button) get(p, "mOKButton"));
		idle();
		assertNull(find(java.awt.FileDialog.class));
		assertTrue(new String(Files.readAllBytes(reset.toPath()), "UTF-8").contains("logging stopped"));
		assertEquals(new Point(60, 30), app.getLocation());
		assertEquals(true, get(app, "mShowFinishAlert"));
		assertEquals("cr", app.getAppendString());
		assertEquals(Controller.SOUND_OUT, app.getSoundSetting());
	}

	@Test
	public void aboutAndShortcutsWindow() throws Exception {
		CRController app = start();
		fire((MenuItem) get(get(app, "mMenus"), "mAboutItem"));
		About about = waitFor(About.class);
		assertTrue(((Button) get(about, "mOKButton")).isEnabled());
		click((Button) get(about, "mOKButton"));
		waitGone(about);

		// the shortcuts window opens again where it was closed
		Shortcuts s = openShortcuts(app);
		move(s, 140, 120);
		click(button(s, Strings.getString(125)));
		waitGone(s);
		assertPlaced(openShortcuts(app), 140, 120);
	}

	@Test
	public void updateCheckShowsNewerVersion() throws Exception {
		final CountDownLatch started = new CountDownLatch(1);
		final byte[] body = Files.readAllBytes(new File("stubs/update/downloads/crv.txt").toPath());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/downloads/crv.txt", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				try {
					// answer once the start's own dialogs are past, so the alert comes alone
					started.await();
				} catch (InterruptedException e) {
				}
				x.sendResponseHeaders(200, body.length);
				OutputStream o = x.getResponseBody();
				o.write(body);
				o.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			start();
			started.countDown();
			Alert a = waitFor(Alert.class);
			assertEquals(Strings.getString(87) + "SeldeVia (3.9.9)" + Strings.getString(88), alertText(a));
			click((Button) get(a, "mCentreButton"));
			waitGone(a);
		} finally {
			started.countDown();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}

	@Test
	public void whileFileOpenQuitAsksAndNextStartFindsSettings() throws Exception {
		CRController app = start();
		// an open shortcuts window gives its place at quit to the next start
		move(openShortcuts(app), 150, 130);

		saveSetting(app, "Kept", 41);
		drop(app, writeWav(new File(DATA, "quit.wav"), 44100, 16, signal(44100, 20000, 2, new int[0])));
		MenuItem quit = (MenuItem) get(get(app, "mMenus"), "mQuitItem");
		fire(quit);
		Alert a = waitFor(Alert.class);
		assertEquals(Strings.getString(149), alertText(a));
		click((Button) get(a, "mRightButton"));
		waitGone(a);
		assertTrue(app.isShowing());
		assertEquals(Controller.READY, status(app));

		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				sExit = e;
			}
		});
		fire(quit);
		click((Button) get(waitFor(Alert.class), "mLeftButton"));
		waitUntil("quit", 10000, new Condition() {
			public boolean holds() {
				return sExit != null;
			}
		});
		assertEquals("exit 0", sExit.getMessage());
		closeAll();

		app = start();
		assertEquals(1, app.getUserSettingsCount());
		assertEquals("Kept", ((Choice) get(app, "mSettingsMenu")).getSelectedItem());
		assertEquals(41, app.getSensitivity());
		assertPlaced(openShortcuts(app), 150, 130);
	}

	// ---------------------------------------------------------------- helpers

	/** Picks the entry of the Choice as a user does: selected, then its item event. */
	private static void choose(final Choice c, final int index) throws Exception {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				c.select(index);
				c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getItem(index), ItemEvent.SELECTED));
			}
		});
		idle();
	}

	/** Chooses the menu item as a click does, without waiting for what it opens. */
	private static void fire(final MenuItem m) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getActionCommand()));
			}
		});
	}

	/** The item of the menu bar's Settings menu with this label. */
	private static MenuItem settingsItem(Controller app, String label) throws Exception {
		for (MenuItem m : (MenuItem[]) get(get(app, "mMenus"), "mSettingsItem"))
			if (m != null && label.equals(m.getLabel()))
				return m;
		throw new AssertionError("no settings menu item " + label);
	}

	private static int indexOf(Choice c, String item) {
		for (int i = 0; i < c.getItemCount(); i++)
			if (item.equals(c.getItem(i)))
				return i;
		return -1;
	}

	private static void waitGone(final java.awt.Window w) throws Exception {
		waitUntil("closed " + w.getClass().getSimpleName(), 10000, new Condition() {
			public boolean holds() {
				return !w.isShowing();
			}
		});
		idle();
	}

	/** Sets the sensitivity slider (no preset matches then) and saves that as a user setting in Manage settings. */
	private static void saveSetting(final CRController app, final String name, final int sensitivity) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				((javax.swing.JSlider) get(app, "mSensitivityControl")).setValue(sensitivity);
				return null;
			}
		});
		Choice choice = (Choice) get(app, "mSettingsMenu");
		choose(choice, choice.getItemCount() - 1);
		SettingsDialog d = waitFor(SettingsDialog.class);
		TextArea field = (TextArea) get(d, "mNameField");
		field.setText(name);
		key(field, KeyEvent.VK_E, 'e', 0);
		idle();
		Button save = (Button) button(d, Strings.getString(127));
		assertTrue(save.isEnabled());
		click(save);
		waitGone(d);
	}

	/** Opens Preferences from the Help menu and picks the language (0 English, 1 French, 2 German). */
	private static PrefsDialog openPrefs(Controller app, int language) throws Exception {
		fire((MenuItem) get(get(app, "mMenus"), "mPreferencesItem"));
		PrefsDialog p = waitFor(PrefsDialog.class);
		((Choice) get(p, "mLanguageMenu")).select(language);
		return p;
	}

	private static void check(Object dialog, String box, final boolean on) throws Exception {
		final JCheckBox b = (JCheckBox) get(dialog, box);
		onEdt(new Callable<Object>() {
			public Object call() {
				b.setSelected(on);
				return null;
			}
		});
	}

	/** The window and menus carry the texts of the language, not the English File menu label. */
	private static void assertRelabelled(CRController app, String englishFile, String language) throws Exception {
		Strings.setLanguage(language);
		String file = Strings.getString(1), group = Strings.getString(43), preset = CRStrings.getString(30);
		assertNotEquals(englishFile, file);
		assertEquals(file, app.getMenuBar().getMenu(0).getLabel());
		assertEquals(group, ((java.awt.Label) get(app, "mMainGroupLabel")).getText());
		assertEquals(preset, ((Choice) get(app, "mSettingsMenu")).getItem(0));
	}

	private static Shortcuts openShortcuts(Controller app) throws Exception {
		fire((MenuItem) get(get(app, "mMenus"), "mShortcutsItem"));
		return waitFor(Shortcuts.class);
	}

	/** Moves the window, again while the X server's own late placing of a new window undoes it. */
	private static void move(final java.awt.Window w, final int x, final int y) throws Exception {
		waitUntil("the window moved", 5000, () -> {
			onEdt(() -> {
				w.setLocation(x, y);
				return null;
			});
			Thread.sleep(300);
			return new Point(x, y).equals(onEdt(w::getLocation));
		});
	}

	/** The window is placed there once the X server has reported where it put it. */
	private static void assertPlaced(final java.awt.Window w, int x, int y) throws Exception {
		waitUntil("the window at " + x + ", " + y, 5000, () -> new Point(x, y).equals(onEdt(w::getLocation)));
	}
}
