/*
 * Robolectric tests that Main's search box and menu entries start SpongeWebView with the right
 * url, type and title extras, and that SpongeWebView loads a library path after the server address
 * and a whole address as given, with the app marker in its user agent.
 */
package kr.ac.jaldaro.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WebPageTest extends AppTestBase {

	@Test
	public void searchOpensTheSearchPageAndABlankWordIsRefused() {
		Main main = start();
		EditText word = (EditText) main.findViewById(R.id.edit_word);
		word.setText("  ");
		main.findViewById(R.id.searchBtn).performClick();
		assertEquals("검색어를 입력하시기 바랍니다.", ShadowToast.getTextOfLatestToast());
		// A blank word is refused before any activity starts, so no Intent is queued.
		assertEquals(null, next(main));

		word.setText(" 경영 ");
		main.findViewById(R.id.searchBtn).performClick();
		Intent byButton = next(main);
		// The word is trimmed and UTF-8 percent-encoded: " 경영 " becomes %EA%B2%BD%EC%98%81.
		assertEquals("/search?q=%EA%B2%BD%EC%98%81", byButton.getStringExtra("url"));
		assertEquals(main.getString(R.string.searchTitle), byButton.getStringExtra("title"));

		// The keyboard's search action takes the same path as the button.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("/search?q=%EA%B2%BD%EC%98%81", next(main).getStringExtra("url"));
	}

	@Test
	public void menuEntriesOpenTheirPages() {
		Main main = start();
		main.findViewById(R.id.guideIcon).performClick();
		Intent guide = next(main);
		assertEquals(SpongeWebView.class.getName(), guide.getComponent().getClassName());
		assertEquals("LibraryUrl", guide.getStringExtra("type"));
		assertEquals("/Common?html=/Users/Kfsb/Docs/libraryGuide.cshtml", guide.getStringExtra("url"));
		assertEquals(main.getString(R.string.guide), guide.getStringExtra("title"));

		main.findViewById(R.id.educationIcon).performClick();
		Intent education = next(main);
		assertEquals("ExternalUrl", education.getStringExtra("type"));
		// Education is an outside site, so its url is a whole address.
		assertEquals("https://www.sbhrdc.re.kr", education.getStringExtra("url"));

		main.findViewById(R.id.mainTab3).performClick();
		assertEquals(main.getString(R.string.report), next(main).getStringExtra("title"));

		main.findViewById(R.id.boardMoreLayout).performClick();
		assertEquals("/Board?n=notice", next(main).getStringExtra("url"));

		// The first tab starts Main again rather than a web page.
		main.findViewById(R.id.mainTab1).performClick();
		assertEquals(Main.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void webViewLoadsLibraryPathsAndWholeAddressesWithTheMarker() {
		Main main = start();
		main.findViewById(R.id.mainTab2).performClick();
		SpongeWebView library = Robolectric.buildActivity(SpongeWebView.class, next(main)).setup().get();
		WebView webView = (WebView) library.findViewById(R.id.webview);
		// mainTab2 is a LibraryUrl entry for /Search, so the loaded URL is the server address plus
		// that path.
		assertEquals(server.url() + "/Search", shadowOf(webView).getLastLoadedUrl());
		assertEquals(main.getString(R.string.dataSearch), ((TextView) library.findViewById(R.id.webviewTitle)).getText().toString());
		assertTrue(webView.getSettings().getUserAgentString().contains(" spongeapp20261217 spongeandroid AiZdoAGnNMyVmibRH"));
		// Each SpongeWebView adds itself to Main.actList in onCreate.
		assertTrue(Main.actList.contains(library));

		main.findViewById(R.id.kbizNewsIcon).performClick();
		SpongeWebView external = Robolectric.buildActivity(SpongeWebView.class, next(main)).setup().get();
		// An ExternalUrl is loaded unchanged.
		assertEquals("http://news.kbiz.or.kr/", shadowOf((WebView) external.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
