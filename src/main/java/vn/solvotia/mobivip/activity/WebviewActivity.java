package vn.solvotia.mobivip.activity;

import android.os.Bundle;

/**
 * Sets no layout of its own. Only BaseActivity's onCreate runs.
 */
public class WebviewActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
