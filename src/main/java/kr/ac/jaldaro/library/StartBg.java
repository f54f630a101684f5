package kr.ac.jaldaro.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 시작 화면 : startbg 레이아웃을 보여주고 Main 으로 이동하는 부분
 */
public class StartBg extends Activity
{
	private LCCommon LC = new LCCommon();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LC.LayoutConnection(StartBg.this);

		startActivity(new Intent(StartBg.this, Main.class));
		finish();
	}
}
