/*
 * Signs a user in and out and asks about push notifications. LibtechLogin builds the logon URL
 * from LibtechGlobal's templates and fetches JSON through JSONmethod. On success it saves the
 * account fields through LCCommon and an autologin flag through SharedPreference. PushCheck shows
 * a dialog whose button stores the push flag, calls PushService and starts the current activity
 * class again.
 */
package kr.ac.jaldaro.library;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import org.json.JSONObject;

public class Login {
	/*
	 * 로그인 및 로그아웃 관련 
	 */

	LCCommon LC = new LCCommon();
	SharedPreference share = new SharedPreference();
	
	public Boolean LibtechLogin(Activity activity , String username ,String userpass , boolean autologin)
	{
		Boolean blnLogin = false;

		String strUrl = ((LibtechGlobal) activity.getApplicationContext()).GLOBAL_LIBRARY_URL + ((LibtechGlobal) activity.getApplicationContext()).GLOBAL_STRING_LOGON;
		// Username and password are scrambled, then URL-encoded into @1 and @2. Because the
		// scramble is random, the URL differs on each call.
		strUrl = strUrl.replace("@1",LC.TxtEncoder(LC.GetSpongeEncryptString(username)));
		strUrl = strUrl.replace("@2",LC.TxtEncoder(LC.GetSpongeEncryptString(userpass)));
		strUrl = strUrl.replace("\n","");
		
		try
		{
			JSONmethod jsonMethod = new JSONmethod();

			// Runs the request on the calling thread. Null comes back on any network or parse
			// failure, which leaves blnLogin false.
			JSONObject jsonData = jsonMethod.downloadUrl(strUrl);

			if (jsonData != null)
			{
				// A missing required key throws JSONException, which is caught below, so the login
				// reports false before anything is saved.
				String libtechAccountLogon = jsonData.getString("libtechAccountLogon");
				if (libtechAccountLogon.equals("ok"))
				{
					String libtechAccountUserid = jsonData.getString("libtechAccountUserid");
					String libtechAccountName = jsonData.getString("libtechAccountName");
					String libtechAccountDepart = jsonData.getString("libtechAccountDepart");
					String libtechAccountDepartName = jsonData.getString("libtechAccountDepartName");
					String libtechAccountSystemLevel = jsonData.getString("libtechAccountSystemlevel");
					String libtechAccountStatuscode = jsonData.getString("libtechAccountStatuscode");
					String libtechAccountUserLevel = jsonData.getString("libtechAccountUserlevel");

					String libtechUserInfoAgree = "";
					// The agreement field is optional; when it is absent or JSON null it stays
					// empty.
					if(!jsonData.isNull("libtechUserInfoAgree")){
						libtechUserInfoAgree = jsonData.getString("libtechUserInfoAgree");
					}

					// The saved id is the one returned by the server, not the typed one. The
					// password is trimmed before it is scrambled for storage, while the URL above
					// used it untrimmed.
					LC.LocalFileSave(activity , LC.GetSpongeEncryptString(libtechAccountUserid)
							,LC.GetSpongeEncryptString(userpass.trim()),libtechAccountName,
							libtechAccountDepart, libtechAccountDepartName,
							libtechAccountSystemLevel, libtechAccountStatuscode, libtechAccountUserLevel, libtechUserInfoAgree);

					if (autologin)
					{
						share.putSharedPreference(activity, "autologin", "true");
					}
					else
					{
						share.putSharedPreference(activity, "autologin", "false");
					}
					blnLogin = true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return blnLogin;
	}
	
	/**
	 * 로그아웃 하는 부분
	 * @param activity
	 */
	public void LogOut(Activity activity)
	{
		// The name is read before the fields are cleared, so the toast still shows it.
		Toast.makeText(activity,"[" +LC.GetUserRead(activity,"username") + "]님 로그아웃되었습니다.", Toast.LENGTH_LONG).show();

		LC.LocalFileSave(activity, "", "", "", "", "", "", "", "", "");
		
		activity.startActivity(new Intent(activity, Main.class));
	}

	/*
	 * Push 서비스 등록 ,해제 
	 */

	/**
	 * 서비스 등록 / 해제 확인 다이얼로그
	 * @param activity
	 * @param mode
	 */
	public void PushCheck(final Activity activity, String mode)
	{
		// Only "new", "add" and "cancle" add a title and buttons; any other mode shows an empty
		// dialog.
		final SpongeDialog.Builder pushDialogBuilder = new SpongeDialog.Builder(activity);

		// PUSH 서비스 초기 등록하는 부분
		if( mode.equals("new") ) {
			pushDialogBuilder
					.SetCenterText(true)
					.setTitle("PUSH 서비스를 등록하시겠습니까?")
					.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// 취소 버튼시 처리
							PushService(false);
							// Both buttons store the push flag and start a new instance of the
							// calling activity's class.
							share.putSharedPreference(activity, "push", "false");
							Toast.makeText(activity, "[" + LC.GetUserRead(activity, "username") + "]님 로그인에 성공했습니다", Toast.LENGTH_SHORT).show();

							Class<? extends Activity> newClass = activity.getClass();
							Intent intent = new Intent(activity, newClass);
							activity.startActivity(intent);
						}
					})
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// 확인 버튼시 처리
							PushService(true);

							share.putSharedPreference(activity, "push", "true");
							Toast.makeText(activity, "[" + LC.GetUserRead(activity, "username") + "]님 로그인에 성공했습니다", Toast.LENGTH_SHORT).show();

							Class<? extends Activity> newClass = activity.getClass();
							Intent intent = new Intent(activity, newClass);
							activity.startActivity(intent);
						}
					});
		} else if ( mode.equals("add") ) {
			// PUSH 서비스가 추가(설정)되는 경우
			pushDialogBuilder
					.SetCenterText(true)
					.setTitle("PUSH 서비스가 설정되었습니다.")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							PushService(true);
							share.putSharedPreference(activity, "push", "true");
							Class<? extends  Activity> newClass = activity.getClass();
							Intent intent = new Intent(activity ,newClass);
							// The "add" and "cancle" modes add FLAG_ACTIVITY_NEW_TASK when
							// restarting; the "new" mode does not.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
						}
					});
		} else if ( mode.equals("cancle")) {
			// PUSH 서비스가 제거되는경우
			pushDialogBuilder
					.SetCenterText(true)
					.setTitle("PUSH 서비스가 해제되었습니다.")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							PushService(false);
							share.putSharedPreference(activity, "push", "false");
							Class<? extends  Activity> newClass = activity.getClass();
							Intent intent = new Intent(activity ,newClass);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
						}
					});
		}
		pushDialogBuilder.create().show();
	}

	/**
	 * PUSH 서비스 등록 ,해제 하는 부분 
	 * @param Mode
	 */
	public void PushService( Boolean Mode )
	{
		// true registers through sendRegistrationToServer; false unregisters with an empty
		// argument.
		MyFirebaseInstanceIDService pfis = new MyFirebaseInstanceIDService();

		if(Mode) {
			pfis.sendRegistrationToServer();
		} else {
			pfis.sendUnRegistrationToServer("");
		}

	}
}
