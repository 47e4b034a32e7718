package vn.solvotia.mobivip.activity;

import android.os.Bundle;

import vn.solvotia.mobivip.R;

/**
 * A plain web view inside BaseActivity's toolbar and drawer.
 */
public class WebviewActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
	}
}
