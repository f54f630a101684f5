package kr.ac.jaldaro.library;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start on this host, run by the README's start command and not by the test run: the
 * library stand-in from stubs/, the app pointed at it, the launcher StartBg, the Main that it
 * opens once its loads finish, and what that Main shows.
 */
public class AppStart extends AppTestBase {

	@Test
	public void run() {
		Main main = start();
		ListView boardList = (ListView) main.findViewById(R.id.boardList);
		System.out.println("== Main, home data from " + app.GLOBAL_LIBRARY_URL);
		for (int i = 0; boardList.getAdapter() != null && i < boardList.getAdapter().getCount(); i++) {
			TextView title = (TextView) boardList.getAdapter().getView(i, null, boardList).findViewById(R.id.listItem);
			System.out.println("공지사항: " + title.getText());
		}
		System.out.println("신착도서 표지: " + coversShown(main));
		boolean loggedIn = main.findViewById(R.id.logoutTxtBtn).getVisibility() == View.VISIBLE;
		System.out.println("로그인: " + (loggedIn ? ((TextView) main.findViewById(R.id.loginText)).getText() : "손님 (로그인 안 됨)"));
	}
}
