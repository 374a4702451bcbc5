/*
 * Shows one view at a time as the activity's content from a stack of views. Pushing a view shows
 * it on top. Popping returns to the view below it, and popping the last remaining view finishes
 * the activity. Focus moves to whichever view is on top.
 */
package com.game.lxsdk.ui;

import android.app.Activity;
import android.view.View;

import java.util.Stack;

public class BaseActivity extends Activity {
	protected Stack<View> mStackView = new Stack<View>();

	protected void pushView2Stack(View viewEntry) {
		if (mStackView.size() > 0) {
			mStackView.peek().clearFocus();
		}
		mStackView.push(viewEntry);
		setContentView(viewEntry);
		viewEntry.requestFocus();
	}

	protected void popViewFromStack() {
		if (mStackView.size() > 1) {
			View viewEntry = mStackView.pop();
			viewEntry.clearFocus();
			viewEntry = mStackView.peek();
			setContentView(viewEntry);
			viewEntry.requestFocus();
		} else {
			finish();
		}
	}
	
	/**
	 * True when the stack holds one view or none.
	 */
	public Boolean isTop(){
		if(mStackView.size()>1){
			return false;
		}else{
			return true;
		}
	}
}
