/*
 * Shows either a product information page or the terms of use in a WebView, picked by the
 * EXTRA_TYPE int extra of the starting intent. For the product page, an AsyncTask fetches HTML
 * with Request off the main thread and loads the raw response while a progress dialog is shown.
 * For the terms, loader id 1 builds a RegulationLoader that reports progress to the empty/loading
 * view. Its text is then wrapped in styled HTML. refreshData only reloads that loader, so it has
 * no effect on the product path.
 */
package vn.solvotia.mobivip.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.RegulationLoader;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.ui.CircularProgressDialog;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.Refreshable;

public class PrebookRegulation extends BaseActivity implements
        LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
    EmptyLoadingView emptyLoadingRegution;
    WebView wvRegulation;
    CircularProgressDialog progress;
    /**
     * Assigned only in onCreateLoader, so it stays null on the product path and refreshData then
     * skips the reload.
     */
    BaseLoader loader;

    /**
     * Intent extra key; a value equal to EXTRA_TYPE_PRODUCT (2) selects the product page, any
     * other value or a missing extra (read with default 1) selects the terms.
     */
    public static String EXTRA_TYPE = "intent_extra_type";
    public static int EXTRA_TYPE_PRODUCT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prebook_regulation);

        wvRegulation = (WebView) findViewById(R.id.webViewRegulation);
        progress = new CircularProgressDialog(this, null);
        WebSettings settings = wvRegulation.getSettings();
        // Matches the "utf-8" encoding passed to each loadDataWithBaseURL call, so non-ASCII text
        // renders correctly.
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        emptyLoadingRegution = (EmptyLoadingView) findViewById(R.id.emptyLoadingRegution);
        // Lets the empty/loading view call refreshData, for example from a retry action.
        emptyLoadingRegution.setRefreshable(this);

        Intent intent = getIntent();
        if (intent != null
                && intent.getIntExtra(EXTRA_TYPE, 1) == EXTRA_TYPE_PRODUCT) {
            setTitle(getString(R.string.product_info));

            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    progress.show();
                }

                @Override
                protected String doInBackground(Void... params) {
                    Request rq = new Request("http://shop.example");
                    // A failed request yields an empty string, which onPostExecute still loads as
                    // a blank page; only a null response skips loading.
                    return rq.getError() != null ? "" : rq.getResponse();
                }

                @Override
                protected void onPostExecute(String result) {
                    progress.dismiss();
                    if (result != null) {
                        wvRegulation.loadDataWithBaseURL(null, result,
                                "text/html", "utf-8", null);
                    }
                }
            }.execute();
        } else {
            // The id 1 must match the checks in onCreateLoader and onLoadFinished, otherwise no
            // RegulationLoader is built and its result is ignored.
            getSupportLoaderManager().initLoader(1, null, this);
            setTitle(getString(R.string.terms_of_use));
        }

        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(
                        R.color.primaryColor)));
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_INVALID;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    @Override
    public void refreshData() {
        if (loader != null)
            loader.reload();
    }

    @Override
    public Loader<BaseResult> onCreateLoader(int id, Bundle arg1) {
        // Only id 1 creates a loader; it pushes loading and empty states to emptyLoadingRegution.
        if (id == 1) {
            loader = new RegulationLoader(getApplicationContext());
            loader.setProgressNotifiable(emptyLoadingRegution);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<BaseResult> loader,
            final BaseResult result) {
        if (loader.getId() != 1)
            return;
        // WebView calls must run on the UI thread, so loading the content is posted there.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The cast relies on loader id 1 always being a RegulationLoader.
                String content = ((RegulationLoader.RegulationResult) result).regulationResult;

                // The fetched fragment is placed inside div#text, after a charset meta tag and a
                // style block that sets the page and box backgrounds, rounded corners and white
                // text; a null base URL means only absolute URLs resolve.
                wvRegulation.loadDataWithBaseURL(null,
                        "<meta charset=\"UTF-8\">"
                                + "<style type=\"text/css\">"
                                + "body{background: url(http://prebook.shop.example/public/templates/public/prebook/images/bg_full.png) repeat;border-radius: 10px; color:#ffffff;} "
                                + "#text{ height: auto; vertical-align: top; padding: 5px; border-radius: 10px; webkit-background-size: cover; -moz-background-size: cover; -o-background-size: cover; background-size: cover; background:url(http://prebook.shop.example/public/templates/public/prebook/images/bg_content.png) !important; border:none !important }"
                                + "</style>" + "<div id=\"text\">" + content
                                + "</div>", "text/html", "utf-8", null);
            }
        });

    }

    @Override
    public void onLoaderReset(Loader<BaseResult> loader) {
    }

}
