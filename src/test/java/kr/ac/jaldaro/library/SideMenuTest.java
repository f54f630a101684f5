/*
 * Robolectric tests of the side menu's outside links: the e-book entry, which needs a login, goes
 * to the market page until the vendor app is installed and then opens the app URL that the e-book
 * server returns; the update row; and the feedback mail. The e-book server is reached through the
 * proxy that AppTestBase sets, and installEbookApp fakes the vendor app in Robolectric's package
 * manager.
 */
package kr.ac.jaldaro.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class SideMenuTest extends AppTestBase {
	private static final String EBOOK = "com.incube.newepub";

	/**
	 * Registers the package and a launcher activity with a MAIN/LAUNCHER filter so that a launch
	 * intent for it resolves, which switches the e-book tap from the market page to the app.
	 */
	private void installEbookApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = EBOOK;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = EBOOK;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		ComponentName launcher = new ComponentName(EBOOK, EBOOK + ".Start");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);
	}

	@Test
	public void ebookNeedsALoginAndTheAppThenOpensTheServersAppUrl() throws Exception {
		Main guest = start();
		guest.findViewById(R.id.ebookIcon).performClick();
		assertEquals("로그인 후 이용하시기 바랍니다.", ShadowToast.getTextOfLatestToast());

		Main main = login(guest, "hong", "pass1234");
		main.findViewById(R.id.ebookIcon).performClick();
		assertEquals(Uri.parse("market://details?id=" + EBOOK), next(main).getData());

		installEbookApp();
		main.findViewById(R.id.ebookIcon).performClick();
		assertEquals(Uri.parse("newepub://login?user_id=hong"), next(main).getData());

		// After the stored password changes, the e-book server finds no user, so its message shows
		// as a toast and the next started activity is Main.
		server.users.get(0)[1] = "changed";
		main.findViewById(R.id.ebookIcon).performClick();
		assertEquals("전자책 서비스 이용자 정보가 없습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(Main.class.getName(), next(main).getComponent().getClassName());

		// With the server stopped, the request fails and a message asking the user to run the app
		// again is shown.
		server.stop();
		main.findViewById(R.id.ebookIcon).performClick();
		assertEquals("다시 실행하시기 바랍니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateRowOpensTheMarketPage() {
		Main main = start();
		main.findViewById(R.id.updateLayout).performClick();
		Intent market = next(main);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("https://market.android.com/details?id=kr.ac.jaldaro.library"), market.getData());
	}

	@Test
	public void feedbackMailNamesTheLibraryAndGoesThroughGmail() {
		ResolveInfo gmail = new ResolveInfo();
		gmail.activityInfo = new ActivityInfo();
		gmail.activityInfo.packageName = "com.google.android.gm";
		gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
		// A resolvable Gmail compose activity for text/plain sends lets the mail intent name
		// Gmail's package directly.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), gmail);

		Main main = start();
		main.findViewById(R.id.sendEmailLayout).performClick();
		Intent mail = next(main);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(app.GLOBAL_LIBRARY_NAME));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.GLOBAL_LIBRARY_NAME));
	}
}
