/*
 * Shows one web page inside the app: it reads url, type and title from the starting Intent, puts a
 * library path after GLOBAL_LIBRARY_URL when type is LibraryUrl, and loads the result in a WebView
 * whose user agent gets an app marker appended.
 */
package kr.ac.jaldaro.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 메뉴, 검색, 공지사항, 신착도서 페이지를 보여주는 웹뷰 화면
 * type : LibraryUrl ( 도서관 서버의 경로 ) / ExternalUrl ( 전체 주소 )
 */
public class SpongeWebView extends Activity
{
	private LCCommon LC = new LCCommon();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LC.LayoutConnection(SpongeWebView.this);
		Main.actList.add(SpongeWebView.this);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// Any other type, such as ExternalUrl, loads the url as given.
		if (intent.getStringExtra("type").equals("LibraryUrl"))
		{
			url = ((LibtechGlobal)getApplication()).GLOBAL_LIBRARY_URL + url;
		}

		TextView titleText = (TextView)findViewById(R.id.webviewTitle);
		titleText.setText(intent.getStringExtra("title"));

		WebView webView = (WebView)findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setUserAgentString(settings.getUserAgentString() + LC.SetUserAgent(SpongeWebView.this));
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
