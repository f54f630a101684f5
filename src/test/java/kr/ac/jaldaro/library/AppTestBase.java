package kr.ac.jaldaro.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LibraryServer;

/** The host's part: the library stand-in, the app pointed at it, and the app started from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected LibraryServer server;
	protected LibtechGlobal app;

	@Before
	public void startServer() throws Exception {
		server = new LibraryServer();
		app = (LibtechGlobal) RuntimeEnvironment.getApplication();
		app.GLOBAL_LIBRARY_URL = server.url();
		// the e-book server's fixed address reaches the stand-in through the JVM's http proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/** Starts the launcher StartBg and opens the Main that it starts. */
	protected Main start() {
		StartBg startBg = Robolectric.buildActivity(StartBg.class).setup().get();
		return openMain(next(startBg));
	}

	/** Opens Main and waits for the home data and, where they load, the covers. */
	protected Main openMain(Intent intent) {
		Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		int covers = app.GLOBAL_LIBRARY_URL.equals(server.url()) ? Math.min(4, server.books.size()) : 0;
		waitFor(() -> coversShown(main) == covers);
		return main;
	}

	/** Logs in through the side menu, accepts the push question and opens the Main it reopens. */
	protected Main login(Main main, String id, String password) {
		main.findViewById(R.id.loginTxtBtn).performClick();
		((EditText) main.findViewById(R.id.edit_id)).setText(id);
		((EditText) main.findViewById(R.id.edit_pw)).setText(password);
		main.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SpongeDialog);
		press("확인");
		return openMain(next(main));
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static int coversShown(Main main) {
		GridView grid = (GridView) main.findViewById(R.id.newBookGridview);
		int shown = 0;
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			ImageView cover = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.newbookimg);
			shown += cover.getDrawable() != null ? 1 : 0;
		}
		return shown;
	}

	/** Presses the button with this text in the dialog shown last. */
	protected static void press(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ArrayList<View> found = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the main looper until the condition holds, for work that the app does on its own threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
