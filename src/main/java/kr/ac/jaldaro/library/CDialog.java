/*
 * Shows and hides one loading spinner dialog shared by the whole app. showLoading builds the
 * dialog from the given context on first use and reuses it after that. hideLoading dismisses it
 * unless the activity is finishing, then drops the reference, so the next showLoading builds a
 * fresh dialog on its own context.
 */
package kr.ac.jaldaro.library;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/* ************************************************** +
 *
 * Dialog 클래스
 *
 * + ************************************************** */
public class CDialog {
    private static Dialog m_loadingDialog;
    public static void showLoading(Context context){

        // 다이얼로그가 없다면?
        if(m_loadingDialog == null)   {
            // 다이얼로그 생성
            m_loadingDialog = new Dialog(context, R.style.TransDialog);

            // 레이아웃 지정
            ProgressBar progressBar = new ProgressBar(context);
            ActionBar.LayoutParams paramlinear = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            m_loadingDialog.addContentView(progressBar, paramlinear);
            m_loadingDialog.setCancelable(true);  // 뒤로가기 버튼으로 취소 가능
        }
        // 다이얼로그 실행
        m_loadingDialog.show();
    }
    /**
     * The reference is cleared even when the activity is finishing and dismiss is skipped.
     */
    public static void hideLoading(Activity activity) {
        // 다이얼로그 있나?
        if(m_loadingDialog != null) {
            // 다이얼로그 제거
            if(!activity.isFinishing()) m_loadingDialog.dismiss();
            m_loadingDialog = null;
        }
    } // hideLoading

}// end class
