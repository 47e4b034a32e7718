/*
 * Displays the remote contact-information page in a WebView with JavaScript and DOM storage
 * enabled, under a fixed title and with the drawer indicator turned off.
 */
package vn.solvotia.mobivip.activity;

import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;

import vn.solvotia.mobivip.R;

public class ContactWithUsActivity extends BaseActivity{
    WebView wvContactInfo;
    WebSettings ws;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerIndicatorDisable();
        setContentView(R.layout.activity_contact_with_us);
        setTitle(getResources().getString(R.string.left_menu_info));
        wvContactInfo = (WebView)findViewById(R.id.webViewContactInfo);
        ws = wvContactInfo.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        // The page is fetched from the network each time the activity is created, and this code
        // caches nothing.
        wvContactInfo.loadUrl("http://api.shop-gateway.example/default/meta/contact-info");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty, menu);
        // Inflates an empty menu resource, so this screen adds no action bar items.
        return true;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
}
