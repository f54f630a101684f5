package kr.ac.jaldaro.library;

import com.google.firebase.iid.FirebaseInstanceId;

public class MyFirebaseInstanceIDService {
	/*
	 * 이 기기의 PUSH 토큰을 로그인한 사용자로 도서관 서버에 등록 , 해제 하는 부분
	 */

	LCCommon LC = new LCCommon();

	public void sendRegistrationToServer()
	{
		SendToServer("add", FirebaseInstanceId.getInstance().getToken());
	}

	/**
	 * @param token : 해제할 토큰 ( 빈 값이면 이 기기의 토큰 )
	 */
	public void sendUnRegistrationToServer(String token)
	{
		if (LC.isNullOrWhiteSpace(token))
		{
			token = FirebaseInstanceId.getInstance().getToken();
		}
		SendToServer("delete", token);
	}

	private void SendToServer(String mode, String token)
	{
		LibtechGlobal global = (LibtechGlobal) LibtechGlobal.getAppContext();

		String strUrl = global.GLOBAL_LIBRARY_URL + global.GLOBAL_STRING_PUSH;
		strUrl = strUrl.replace("@1", LC.TxtEncoder(LC.GetContextUserRead(global, "userid")));
		strUrl = strUrl.replace("@2", LC.TxtEncoder(token));
		strUrl = strUrl.replace("@3", mode);

		new JSONmethod().downloadUrl(strUrl);
	}
}
