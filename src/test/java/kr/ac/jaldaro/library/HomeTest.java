/*
 * Robolectric tests of Main's home screen against LibraryServer: the launcher hand-off, the
 * no-network path, notices and covers from the index data, the loading dialog of a closed screen,
 * an empty board, a failed load, taps that open details, and the version text. Most tests go
 * through start(), which waits until the loading dialog is gone and the expected covers are drawn.
 */
package kr.ac.jaldaro.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

	@Test
	public void launcherShowsStartbgAndOpensMain() {
		StartBg startBg = Robolectric.buildActivity(StartBg.class).setup().get();
		// Exactly one child under content means StartBg set its layout before starting Main.
		assertEquals(1, ((ViewGroup) startBg.findViewById(android.R.id.content)).getChildCount());
		Intent intent = next(startBg);
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		assertEquals(true, startBg.isFinishing());
	}

	@Test
	public void withoutNetworkOnlyTheToastShows() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes Main stop before loading anything: no dialog and no login
		// form, yet back handling still works.
		shadowOf(cm).setActiveNetworkInfo(null);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("네트워크 연결상태를 확인하시기 바랍니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(null, main.findViewById(R.id.loginBtn));
		main.onBackPressed();
		assertEquals("'뒤로' 버튼 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noticesAndCoversFromTheServerShow() {
		Main main = start();
		ListView boardList = (ListView) main.findViewById(R.id.boardList);
		// The server holds five notices and five books, but the board shows four rows and four
		// covers are drawn, as openMain expects.
		assertEquals(4, boardList.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			View row = boardList.getAdapter().getView(i, null, boardList);
			assertEquals(server.notices.get(i)[1], ((TextView) row.findViewById(R.id.listItem)).getText().toString());
		}
		assertEquals(4, coversShown(main));
		// newBookLayout stays hidden for a guest; AccountTest shows it visible after login.
		assertEquals(View.GONE, main.findViewById(R.id.newBookLayout).getVisibility());
	}

	@Test
	public void aClosedScreensLoadingCircleIsNotShownAgain() {
		Intent intent = next(Robolectric.buildActivity(StartBg.class).setup().get());
		Main closed = Robolectric.buildActivity(Main.class, intent).create().get();
		// Finishing before the data arrives, then waiting for the adapter, checks that the late
		// result does not put its loading circle over the next Main: the latest dialog must belong
		// to the new screen.
		closed.finish(); // before its home data comes in
		waitFor(() -> ((ListView) closed.findViewById(R.id.boardList)).getAdapter() != null);
		Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
		assertSame(main, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}

	@Test
	public void noNoticesHideTheBoard() {
		server.notices.clear();
		Main main = start();
		assertEquals(View.GONE, main.findViewById(R.id.boardLayout).getVisibility());
	}

	@Test
	public void failedLoadShowsItsToast() {
		// The server answers this path with 404, so the index load fails.
		app.GLOBAL_LIBRARY_URL = server.url() + "/missing";
		start();
		assertEquals("공지사항 또는 신착도서 정보를 받아올 수 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noticeAndCoverTapsOpenTheirDetails() {
		Main main = start();
		ListView boardList = (ListView) main.findViewById(R.id.boardList);
		// Row 1 is notice 302 and grid item 2 is book M1003, which gives the detail paths asserted
		// below.
		boardList.performItemClick(boardList.getAdapter().getView(1, null, boardList), 1, 1);
		Intent notice = next(main);
		assertEquals("/Board/Detail/302?n=notice", notice.getStringExtra("url"));
		assertEquals("LibraryUrl", notice.getStringExtra("type"));

		GridView grid = (GridView) main.findViewById(R.id.newBookGridview);
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		Intent cover = next(main);
		assertEquals("/Search/Detail/M1003", cover.getStringExtra("url"));
		assertEquals(main.getString(R.string.newbook), cover.getStringExtra("title"));
	}

	@Test
	public void versionTextShowsTheInstalledVersionDotted() {
		Main main = start();
		assertEquals("버전 2026.12.17", ((TextView) main.findViewById(R.id.versionTxt)).getText().toString());
	}
}
