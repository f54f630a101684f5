/*
 * Stand-in for the jar-only drawer library com.navdrawer.SimpleSideDrawer, which no registry here
 * serves. Written from Main's calls alone: a right-hand drawer laid over the activity's own view
 * tree, closed at first, that toggleRightDrawer opens and closes.
 */
package com.navdrawer;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer {
	private final Activity activity;
	private View rightBehindView;

	public SimpleSideDrawer(Activity activity) {
		this.activity = activity;
	}

	public void setRightBehindContentView(int layout) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		rightBehindView = LayoutInflater.from(activity).inflate(layout, content, false);
		rightBehindView.setVisibility(View.GONE);
		int width = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		content.addView(rightBehindView, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	public void toggleRightDrawer() {
		rightBehindView.setVisibility(rightBehindView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
