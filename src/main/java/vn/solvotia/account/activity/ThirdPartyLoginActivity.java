package vn.solvotia.account.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vn.solvotia.account.util.Const;

/**
 * Opens the provider's sign-in page (Const.THIRDPARTY_*_LOGIN, given as Const.EXTRA_PROVIDER); the
 * page's redirect carries the provider's access_token, which GetAMBTokenTask exchanges for an
 * account token.
 */
public class ThirdPartyLoginActivity extends AuthenticationActivity {
	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String provider = getIntent().getStringExtra(Const.EXTRA_PROVIDER);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String token = Uri.parse(url).getQueryParameter("access_token");
				if (token == null) {
					return false;
				}
				String type = Uri.parse(provider).getQueryParameter("type");
				new GetAMBTokenTask(ThirdPartyLoginActivity.this, token, type, mOptions).execute();
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(provider);
	}
}
