/*
 * Robolectric tests of the account side of Main against the LibraryServer that AppTestBase starts:
 * the side drawer, login checks and success, the push switch that unregisters and re-registers
 * this device's token, logout, and the double-back exit that clears the saved user unless
 * autologin is on. Each test starts from the launcher, and the login helper accepts the push
 * question, so a logged-in user begins with one registered token.
 */
package kr.ac.jaldaro.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
	private final LCCommon LC = new LCCommon();
	private final SharedPreference preference = new SharedPreference();

	@Test
	public void drawerOpensAndCloses() {
		Main main = start();
		View close = main.findViewById(R.id.closeSideBtn);
		// The close button lives in the drawer, which starts hidden, so isShown stays false until
		// the login text button opens it.
		assertFalse(close.isShown());
		main.findViewById(R.id.loginTxtBtn).performClick();
		assertTrue(close.isShown());
		close.performClick();
		assertFalse(close.isShown());
	}

	@Test
	public void loginRefusesBlanksAndWrongPasswordsThenSucceeds() {
		Main main = start();
		EditText id = (EditText) main.findViewById(R.id.edit_id);
		EditText password = (EditText) main.findViewById(R.id.edit_pw);
		main.findViewById(R.id.loginBtn).performClick();
		// The checks run in order, so a blank id is refused before the password is looked at.
		assertEquals("아이디를 입력하시기 바랍니다.", ShadowToast.getTextOfLatestToast());
		id.setText("hong");
		main.findViewById(R.id.loginBtn).performClick();
		assertEquals("비밀번호를 입력하시기 바랍니다.", ShadowToast.getTextOfLatestToast());
		password.setText("wrong");
		main.findViewById(R.id.loginBtn).performClick();
		// A wrong password makes a round trip to the server off the main thread, so the test waits
		// for the toast instead of reading it at once; no user is saved.
		waitForToast("아이디 또는 비밀번호를 다시 입력해보시기 바랍니다.");
		assertEquals("", LC.GetUserRead(main, "userid"));

		Main loggedIn = login(main, "hong", "pass1234");
		assertEquals("[홍길동]님 로그인에 성공했습니다", ShadowToast.getTextOfLatestToast());
		assertEquals("홍길동 님", ((TextView) loggedIn.findViewById(R.id.loginText)).getText().toString());
		assertEquals(View.VISIBLE, loggedIn.findViewById(R.id.logoutBtn).getVisibility());
		assertEquals(View.VISIBLE, loggedIn.findViewById(R.id.newBookLayout).getVisibility());
		assertTrue(((CheckBox) loggedIn.findViewById(R.id.PushCheck)).isChecked());
		// login() never ticks autologin, so the saved setting is the string false.
		assertEquals("false", preference.getSharedPreference(loggedIn, "autologin"));
		assertEquals(1, server.tokens("hong").size());
	}

	@Test
	public void pushSwitchUnregistersAndRegistersTheDevice() {
		Main main = login(start(), "kim", "book5678");
		String token = FirebaseInstanceId.getInstance().getToken();
		assertTrue(server.tokens("kim").contains(token));

		((CheckBox) main.findViewById(R.id.PushCheck)).setChecked(false);
		// Unchecking opens a SpongeDialog first; pressing 확인 then sends the delete request for
		// this token.
		assertTrue(ShadowDialog.getLatestDialog() instanceof SpongeDialog);
		press("확인");
		assertFalse(server.tokens("kim").contains(token));
		assertEquals("false", preference.getSharedPreference(main, "push"));
		// Reopening Main shows that the switch follows the saved push setting rather than the old
		// view's state.
		Main reopened = openMain(next(main));
		CheckBox push = (CheckBox) reopened.findViewById(R.id.PushCheck);
		assertFalse(push.isChecked());

		push.setChecked(true);
		press("확인");
		assertTrue(server.tokens("kim").contains(token));
		assertEquals("true", preference.getSharedPreference(main, "push"));
	}

	@Test
	public void logoutClearsTheSavedUser() {
		Main main = login(start(), "hong", "pass1234");
		main.findViewById(R.id.logoutBtn).performClick();
		assertEquals("[홍길동]님 로그아웃되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("", LC.GetUserRead(main, "userid"));
		Main guest = openMain(next(main));
		assertEquals(View.VISIBLE, guest.findViewById(R.id.loginTxtBtn).getVisibility());
		assertEquals(View.GONE, guest.findViewById(R.id.logoutBtn).getVisibility());
	}

	@Test
	public void twoBacksWithinTwoSecondsLeaveAndClearTheUserUnlessAutologin() {
		Main main = login(start(), "hong", "pass1234");
		main.onBackPressed();
		assertEquals("'뒤로' 버튼 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
		// Idling past two seconds lets the first back press expire, so the next press only shows
		// the toast again and a third one leaves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertEquals("", LC.GetUserRead(main, "userid"));

		Main autologin = login(start(), "hong", "pass1234");
		// With autologin set to true, leaving keeps the user's saved name.
		preference.putSharedPreference(autologin, "autologin", "true");
		autologin.onBackPressed();
		autologin.onBackPressed();
		assertTrue(autologin.isFinishing());
		assertEquals("홍길동", LC.GetUserRead(autologin, "username"));
	}
}
