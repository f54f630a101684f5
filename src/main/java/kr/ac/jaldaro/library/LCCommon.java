/*
 * Collects helpers the activities share: choosing a layout from the activity's class name, keeping
 * the signed-in user's fields in the "LibtechUser" preferences, a reversible text scramble,
 * version lookups and a network check. Login stores the id and password through
 * GetSpongeEncryptString. CheckPackage reads them back with GetUserRead and undoes the scramble
 * with GetSpongeDecryptString before sending them to a server. Encoding and decoding depend on the
 * same two marker fields, so changing either breaks strings that are already saved. Several
 * methods do network I/O on the calling thread.
 */
package kr.ac.jaldaro.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LCCommon {

	/**
	 * Markers wrapped around every scrambled string. IsSpongeEncrypted looks for the start marker
	 * at index 0 and decoding strips both, so they must match the values used to encode stored
	 * strings.
	 */
	public String SpongeEncryptIdStart = "AiZdoAGnNMyVmibRH";
	public String SpongeEncryptIdStop = "HvEDbxxKwrtyHTJLbxzu";

	/**
	 * 레이아웃으로 연결된 새 창 화면과 연결 해주는 부분
	 * 
	 * @param activity ( 이동할 창 화면 activity )
	 */
	public void LayoutConnection(Activity activity)
	{
		// The lowercased local class name picks the layout: "Main" gives "main", and
		// "SpongeWebView" gives "spongewebview", which maps to the webviews layout. Any other
		// name, including one with a subpackage prefix, sets no content view.
		String setFormOpen = getDataConvertLower(activity.getLocalClassName());
		if (setFormOpen.equals("startbg"))
		{
			activity.setContentView(R.layout.startbg);
		}
		else if (setFormOpen.equals("main"))
		{
			activity.setContentView(R.layout.main);
		}
		else if (setFormOpen.equals("spongewebview"))
		{
			activity.setContentView(R.layout.webviews);
		}

	}
	/**
	 * 기기에 사용자 정보 저장하기 
	 *  
	 * @param activity
	 * @param stringUserId
	 * @param stringPass
	 * @param userName
	 * @param userDepart
	 * @param userDepartName
	 * @param userSystemLevel
	 * @param userSystemStatusCode
	 * @param strLoginUserLevel
	 * @param UserInfoAgree
	 */
	public void LocalFileSave(Activity activity, String stringUserId, String stringPass , String userName , String userDepart , String userDepartName , String userSystemLevel , String userSystemStatusCode , String strLoginUserLevel , String UserInfoAgree)
	{
		// 로컬 파일에 저장하는 부분
		SharedPreferences prs = activity.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE);
		// Each call overwrites all nine keys, and LogOut clears the user by passing empty strings.
		// commit writes synchronously before returning.
		SharedPreferences.Editor editor = prs.edit();
		editor.putString("userid", stringUserId);
		editor.putString("userpassword", stringPass);
		editor.putString("username", userName);
		editor.putString("userdepart", userDepart);
		editor.putString("userdepartname", userDepartName);
		editor.putString("usersystemlevel", userSystemLevel);
		editor.putString("usersystemstatuscode", userSystemStatusCode);
		editor.putString("strLoginUserLevel", strLoginUserLevel);
		editor.putString("userInfoAgree", UserInfoAgree);
		editor.commit();
	}
	
	/**
	 * 로컬에 저장되어 있는 사용자 정보 불러오기
	 * 
	 * @param activity
	 * @param SetName : 불러오고자 하는 저장값 (username , userid , userpassword, usersystemstatuscode, userdepart
	 * strLoginUserLevel, usersystemlevelm userdepartname, userInfoAgree)
	 * @return
	 */
	public String GetUserRead(Activity activity, String SetName)
	{
		// All nine values are read first, then the one whose key equals SetName exactly
		// (case-sensitive) is returned. An unknown name, or a key that was never saved, yields the
		// empty string.
		SharedPreferences prr = activity.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE);

		String username = prr.getString("username", "");
		String userid = prr.getString("userid", "");
		String userpassword = prr.getString("userpassword", "");
		String usersystemstatuscode = prr.getString("usersystemstatuscode", "");
		String userdepart = prr.getString("userdepart", "");
		String strLoginUserLevel = prr.getString("strLoginUserLevel", "");
		String usersystemlevel = prr.getString("usersystemlevel", "");
		String userdepartname = prr.getString("userdepartname", "");
		String userInfoAgree = prr.getString("userInfoAgree", "");

		String strReturn = "";
		if (SetName.equals("username"))
		{
			strReturn = username;
		}
		else if (SetName.equals("userid"))
		{
			strReturn = userid;
		}
		else if (SetName.equals("userpassword"))
		{
			strReturn = userpassword;
		}
		else if (SetName.equals("usersystemstatuscode"))
		{
			strReturn = usersystemstatuscode;
		}
		else if (SetName.equals("userdepart"))
		{
			strReturn = userdepart;
		}
		else if (SetName.equals("strLoginUserLevel"))
		{
			strReturn = strLoginUserLevel;
		}
		else if (SetName.equals("usersystemlevel"))
		{
			strReturn = usersystemlevel;
		}
		else if (SetName.equals("userdepartname"))
		{
			strReturn = userdepartname;
		}
		else if (SetName.equals("userInfoAgree"))
		{
			strReturn = userInfoAgree;
		}

		return strReturn;
	}

	/**
	 * 로컬에 저장되어 있는 사용자 정보 불러오기
	 *
	 * @param context
	 * @param SetName : 불러오고자 하는 저장값 (username , userid , userpassword, usersystemstatuscode, userdepart
	 * strLoginUserLevel, usersystemlevelm userdepartname, userInfoAgree)
	 * @return
	 */
	public String GetContextUserRead(Context context, String SetName)
	{
		// Same lookup as GetUserRead, but it takes any Context, so it works where no Activity is
		// at hand.
		SharedPreferences prr = context.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE);

		String username = prr.getString("username", "");
		String userid = prr.getString("userid", "");
		String userpassword = prr.getString("userpassword", "");
		String usersystemstatuscode = prr.getString("usersystemstatuscode", "");
		String userdepart = prr.getString("userdepart", "");
		String strLoginUserLevel = prr.getString("strLoginUserLevel", "");
		String usersystemlevel = prr.getString("usersystemlevel", "");
		String userdepartname = prr.getString("userdepartname", "");
		String userInfoAgree = prr.getString("userInfoAgree", "");

		String strReturn = "";
		if (SetName.equals("username"))
		{
			strReturn = username;
		}
		else if (SetName.equals("userid"))
		{
			strReturn = userid;
		}
		else if (SetName.equals("userpassword"))
		{
			strReturn = userpassword;
		}
		else if (SetName.equals("usersystemstatuscode"))
		{
			strReturn = usersystemstatuscode;
		}
		else if (SetName.equals("userdepart"))
		{
			strReturn = userdepart;
		}
		else if (SetName.equals("strLoginUserLevel"))
		{
			strReturn = strLoginUserLevel;
		}
		else if (SetName.equals("usersystemlevel"))
		{
			strReturn = usersystemlevel;
		}
		else if (SetName.equals("userdepartname"))
		{
			strReturn = userdepartname;
		}
		else if (SetName.equals("userInfoAgree"))
		{
			strReturn = userInfoAgree;
		}

		return strReturn;
	}
	
	/**
	 * 문자열 URLEncode 하기
	 * @param StrName
	 * @return
	 */
	public static String TxtEncoder(String StrName)
	{

		String strResult = "";
		try
		{
			// Form-encodes the text as UTF-8, so for example a space becomes "+"; on an exception
			// the empty string is returned.
			strResult = URLEncoder.encode(StrName, "utf-8");
		}
		catch (Exception e)
		{
			Log.d("TxtEncoder:", e.getMessage());
		}
		return strResult;
	}
	
	/**
	 * Play Stort에 앱 버전을 가져오는 부분
	 * 
	 * @param activity
	 * @return ( Play Stort에 해당 앱의 버전 값 )
	 */
	public String GetPlayStoreVersion(Activity activity)
	{
		String newVersion = "00000000";
		try
		{
			String packageName = activity.getPackageName();

			// Fetches the app's store listing page over the network on the calling thread.
			org.jsoup.nodes.Document document = Jsoup
					.connect(
							"https://play.google.com/store/apps/details?id="
									+ packageName).get();

			// Takes the text of the eighth element with class htlgb as the version. If the page
			// has fewer matches or the fetch fails, the placeholder "00000000" is returned.
			Elements rev = document.select(".htlgb");
			for (Element e : rev.eq(7))
			{
				newVersion = e.text().trim();
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return newVersion;
	}
	
	/**
	 * 사용자 핸드폰에 설치되어 있는 버전 가져오는 부분
	 * 
	 * @param activity
	 * @return ( App 버전 값 )
	 */
	public String GetMyPhoneVersion(Activity activity)
	{
		String version = "0.0";
		try
		{

			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			version = packageInfo.versionName;

		}
		catch (android.content.pm.PackageManager.NameNotFoundException e)
		{
			// On a lookup failure the exception text is returned in place of a version, so callers
			// comparing versions get a non-numeric string.
			version = e.toString();
		}
		return version;
	}

	/**
	 * Actvitiy 종료 시키는 부분
	 */
	public ArrayList<Activity> actLists = new ArrayList<Activity>();
	
	/**
	 * Finishes each activity registered in this instance's actLists. Activities added to a
	 * different LCCommon object are not affected, and the list is not emptied afterward.
	 */
	public void Exit()
	{
		for (int i = 0; i < actLists.size(); i++)
		{
			actLists.get(i).finish();
		}
	}
	
	/**
	 * 문자열 암호화하는 부분
	 * 
	 * @param extString
	 * @return ( 암호화 결과값 )
	 */
	public String GetSpongeEncryptString(String extString)
	{
		String strResult = "";
		
		if (extString != null && extString.length() > 0)
		{
			// Reverses the input, then after each character appends random filler from the fixed
			// string: three characters after even positions and two after odd ones. For example,
			// "ab" reverses to "ba", giving 'b' plus three filler characters, then 'a' plus two,
			// seven characters in all before the markers. Because the filler is random, one input
			// encodes differently on each call.
			extString = reverseString(extString);
			int liRndNum = 0;
			for (int i = 0; i < extString.length(); i++)
			{
				strResult += extString.substring(i, i + 1);
				// nextInt(51) gives a start from 0 to 50, so the two- or three-character slice
				// always ends inside the filler string.
				liRndNum = new Random().nextInt(51);
				if( (i % 2) != 0)
					strResult += "HvEDbxxKwrtyHTJLbxzuAiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyVmibRHKwrtyHiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGn".substring(liRndNum,liRndNum + 2);
				else
					strResult += "HvEDbxxKwrtyHTJLbxzuAiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyVmibRHKwrtyHiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGn".substring(liRndNum,liRndNum + 3);
			}
		} 
		else
			return "";

		// Null or empty input returns the empty string without markers.
		return SpongeEncryptIdStart + strResult + SpongeEncryptIdStop;
	}
	
	/**
	 * 문자열 복호화하는 부분
	 * 
	 * @param extString
	 * @return ( 복호화 결과값, 암호화된 문자열이 아니면 입력값 그대로 )
	 */
	public String GetSpongeDecryptString(String extString) 
	{
		// Input without the start marker at index 0 is returned unchanged; null or empty input
		// returns the empty string.
		String strResult = extString;
		if (extString != null && extString.length() > 0) 
		{
			if (IsSpongeEncrypted(extString)) 
			{
				extString = extString.replace(SpongeEncryptIdStart, "");
				extString = extString.replace(SpongeEncryptIdStop, "");
				strResult = "";
				// Walks the body in the encoder's steps: keep the first character, then drop four
				// (1 + 3 filler) at even steps and three (1 + 2) at odd ones. Tracing the body 'b'
				// + three filler + 'a' + two filler: step 0 keeps 'b' and leaves 'a' plus two,
				// step 1 keeps 'a' and leaves nothing, and reversing "ba" gives "ab". At most 100
				// characters are recovered.
				for (int i = 0; i < 100; i++)
				{
					if (extString.length() > 0 && extString != null)
					{
						strResult += extString.substring(0, 1);
						if ((i % 2) != 0)
							extString = extString.substring(3);
						else
							extString = extString.substring(4);
					}
					else
						break;
				}
				strResult = reverseString(strResult);
			}
		}
		else
			return "";

		return strResult;
	}
	
	/**
	 * 문자열 복호화 하는데  SpongeEncryptIdStart 비교 하는 부분
	 * 
	 * @param extString
	 * @return ( 판해 결과값 )
	 */
	private boolean IsSpongeEncrypted(String extString) 
	{
		boolean blnResult = false;
		if (extString != null && extString.length() > 0)
		{
			if (extString.indexOf(SpongeEncryptIdStart) == 0) 
			{
				blnResult = true;
			}
		}
		return blnResult;
	}
	
	/**
	 * 문자열 반대로 순서 변경하는 부분
	 * 
	 * @param extString
	 * @return ( 반대 순서 결과값 )
	 */
    public static String reverseString(String extString)
    {
    	// StringBuffer.reverse keeps surrogate pairs in their original order while reversing.
    	return new StringBuffer(extString).reverse().toString();
    }
    
    /**
     * 소문자로 변경하는 부분
     * 
     * @param extString
     * @return ( 소문자 값 )
     */
    private String getDataConvertLower(String extString)
	{
		// Lowercases character by character with Character.toLowerCase, which does not depend on
		// the default locale.
		char[] arr = extString.toCharArray();

		for (int i = 0; i < extString.length(); i++) {
			
			char c = extString.charAt(i);
			arr[i] = Character.toLowerCase(c);
		}

		return String.valueOf(arr);
	}

	/**
	 * 설치된 앱이면 서버에서 받은 앱 URL(또는 실행 Intent)로, 설치되지 않았으면 마켓으로 이동하는 Intent 를 만드는 부분
	 */
	Intent CheckPackage(Activity activity, String PackageName,
												 String strAppUrl )
	{
		// Starts from a market intent for PackageName, which is returned as is when no installed
		// application has that package name.
		PackageManager pm = activity.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		Intent applicationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+PackageName));
        for (ApplicationInfo packageInfo : packages) {
			if (PackageName.equals(packageInfo.packageName))
			{
                // The stored id and password are the scrambled forms saved at login; they are
                // decoded below before being sent.
                String strUserId = GetUserRead(activity, "userid");
                String strUserPw = GetUserRead(activity, "userpassword");

                // With no stored credentials, the app's own launch intent is used when it has one;
                // otherwise the market intent stays.
                if( isNullOrWhiteSpace( strUserId ) || isNullOrWhiteSpace( strUserPw ) ) {
                    if( pm.getLaunchIntentForPackage(packageInfo.packageName) != null )
                        applicationIntent = new Intent(pm.getLaunchIntentForPackage(packageInfo.packageName));
                    break;
                } else {
                    try {
						// Credentials go to the server in the query string, each decoded and then
						// URL-encoded. The request and the XML parse both run on the calling
						// thread.
						URL oURL = new URL("http://ebook.example/api/device_url.asp?user_id=" + TxtEncoder(GetSpongeDecryptString(strUserId)) + "&user_pw=" + TxtEncoder(GetSpongeDecryptString(strUserPw)) + "&device_type=Android" );

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputStream is = oURL.openStream();
                        Document doc;
                        try {
                            doc = db.parse(new InputSource(is));
                        } finally {
                            is.close();
                        }
                        doc.getDocumentElement().normalize();

                        // Reads the text of the first result element and lowercases it; only
                        // "true" selects the appURL branch.
                        String strResult =
                                doc.getElementsByTagName("result").item(0).getChildNodes().item(0).getNodeValue().toLowerCase();
                        if (strResult.equals("true")) {
                            strAppUrl =  doc.getElementsByTagName("appURL").item(0).getChildNodes().item(0).getNodeValue();
                            // appURL is parsed as an intent: URI only when the package has a
                            // launch intent; otherwise the market page is opened.
                            if( pm.getLaunchIntentForPackage(PackageName) != null ) {
                                applicationIntent = new Intent(Intent.parseUri(strAppUrl, Intent.URI_INTENT_SCHEME));
                                // 서버에서 받은 주소는 웹 링크처럼만 열고, 지정된 컴포넌트나 selector 는 따르지 않음
                                applicationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                applicationIntent.setComponent(null);
                                applicationIntent.setSelector(null);
                            } else {
                                applicationIntent = new Intent(Intent.ACTION_VIEW);
                                applicationIntent.setData(Uri.parse("market://details?id="+ PackageName));
                            }
                        } else {
                            // When the server refuses, its Message text is shown and the user is
                            // sent to Main.
                            String strMsg =  doc.getElementsByTagName("Message").item(0).getChildNodes().item(0).getNodeValue();
                            Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
                            applicationIntent = new Intent(activity, Main.class);
                        }
                    } catch (MalformedURLException e) {
                        // Each of these failures shows a retry message and falls back to Main.
                        Toast.makeText(activity, "다시 실행하시기 바랍니다.", Toast.LENGTH_SHORT).show();
                        applicationIntent = new Intent(activity, Main.class);
                    } catch (ParserConfigurationException e){
                        Toast.makeText(activity, "다시 실행하시기 바랍니다.", Toast.LENGTH_SHORT).show();
                        applicationIntent = new Intent(activity, Main.class);
                    } catch (IOException e){
                        Toast.makeText(activity, "다시 실행하시기 바랍니다.", Toast.LENGTH_SHORT).show();
                        applicationIntent = new Intent(activity, Main.class);
                    } catch (SAXException e){
                        Toast.makeText(activity, "다시 실행하시기 바랍니다.", Toast.LENGTH_SHORT).show();
                        applicationIntent = new Intent(activity, Main.class);
                    } catch (URISyntaxException e) {
						Toast.makeText(activity, "다시 실행하시기 바랍니다.", Toast.LENGTH_SHORT).show();
						applicationIntent = new Intent(activity, Main.class);
					}
                }

				// Stops the scan after the first matching package.
				break;
			}
		}

		return applicationIntent;
	}

	public String SetUserAgent(Activity activity)
	{
		String strResult ;
		try {
			PackageInfo i = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			String versionName = i.versionName;

			long now = System.currentTimeMillis();
			java.util.Date date = new java.util.Date(now);
			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss");

			// Produces " spongeapp" + versionName + " spongeandroid " + the scrambled 14-digit
			// yyyyMMddHHmmss time. The scramble is random, so the suffix differs on every call,
			// even within one second. An unknown package yields the empty string.
			strResult = " spongeapp" + versionName + " spongeandroid " + GetSpongeEncryptString(sdfNow.format(date)) ;
		} catch (PackageManager.NameNotFoundException e) {
			strResult = "";
			e.printStackTrace();
		}
		return strResult ;
	}
	
	public boolean GetNetworkInfo(Activity activity)
	{
		NetworkInfo.State mobile = NetworkInfo.State.DISCONNECTED;
	    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Returns true only when an active network exists and its state is CONNECTED; a missing
	    // service or no active network gives false.
	    if (cm != null)
	    	if (cm.getActiveNetworkInfo() != null)
	        	if (cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED)
	        		return true;

	    return false;
	}
	
	public Boolean isNullOrWhiteSpace(String str) {
		// Only null and "" count as empty; a string of spaces returns false.
		return str == null || str.equals("");
	}
}
