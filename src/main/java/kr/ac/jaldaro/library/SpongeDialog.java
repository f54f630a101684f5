/*
 * Builds the app's alert dialog in code: a Builder collects a title, a centring flag and up to two
 * labelled buttons with listeners, and create() lays them out vertically with the title above a
 * row of buttons. Each button calls its listener with the dialog and the matching DialogInterface
 * button code, then dismisses the dialog. A button whose text was never set is left out, so a
 * dialog can end up with zero, one or two buttons.
 */
package kr.ac.jaldaro.library;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 앱 공통 알림 다이얼로그 : 제목과 한두 개의 버튼
 */
public class SpongeDialog extends Dialog {

	public SpongeDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private boolean centerText = false;
		private String title;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder SetCenterText(boolean center) {
			this.centerText = center;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public SpongeDialog create() {
			SpongeDialog dialog = new SpongeDialog(context);
			// This has to come before setContentView below, because Android refuses window
			// features once content has been set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(40, 40, 40, 20);

			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(16);
			if (centerText) {
				titleView.setGravity(Gravity.CENTER);
			}
			layout.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			LinearLayout buttons = new LinearLayout(context);
			// Negative is added first, so it sits on the left and positive on the right.
			AddButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			AddButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			layout.addView(buttons);

			dialog.setContentView(layout);
			return dialog;
		}

		// 버튼을 누르면 해당 리스너를 호출하고 다이얼로그를 닫음
		private void AddButton(final SpongeDialog dialog, LinearLayout buttons, String text,
							   final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				return;
			}
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
					dialog.dismiss();
				}
			});
			// Width 0 with weight 1 splits the row evenly: two buttons get half each, and a single
			// button gets the whole width.
			buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
