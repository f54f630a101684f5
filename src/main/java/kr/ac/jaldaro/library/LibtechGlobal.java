/*
 * Application subclass holding the library's base URL and API path templates, whose @1, @2 and @3
 * placeholders callers replace before use.
 */
package kr.ac.jaldaro.library;

import android.app.Application;

public class LibtechGlobal extends Application {
	/* 어플리케이션 설정을 위한 설정  LibtechGlobal.java */


	public String GLOBAL_LIBRARY_NAME = "예시기관 도서관";
	public String GLOBAL_LIBRARY_URL = "https://library.example";
	
	public String GLOBAL_STRING_LOGON = "/Account/MobileApiLogon/?userid=@1&userpass=@2&l_gubun=1";
	public String GLOBAL_STRING_PUSH = "/Account/MobileApiPush/?userid=@1&token=@2&mode=@3";
	
	private static Application _instance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static Application getAppContext() {
		return LibtechGlobal._instance;
	}
	
	public Boolean AppFirstStart = true;
	
	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
	}
	
}
