/*
 * Shows a grid of an account's images. RestaurantGalleryLoader loads them, set up with the
 * AccountImageItem and "Account_Id" extras. Each result with images rebuilds two parallel lists:
 * mDataMap rows for FilterAdapter, and the plain image strings. Tapping a cell opens
 * ViewImageActivity with the strings and the tapped position. refreshData reloads the loader.
 */
package vn.solvotia.mobivip.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.FilterAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.RestaurantGalleryLoader;
import vn.solvotia.mobivip.model.AccountImageItem;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.Refreshable;

public class ViewImageListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
    GridView gvImages;
    FilterAdapter mAdapter;
    EmptyLoadingView mEmptyLoading;
    BaseLoader mLoader;
    /**
     * One row per image, each under the key "image". mAdapterArrSrc and mAdapterArrDest pair that
     * key with the cell's image view, index for index.
     */
    List<HashMap<String, Object>> mDataMap = new ArrayList<HashMap<String, Object>>();
    private String[] mAdapterArrSrc = new String[]{"image"};
    private int[] mAdapterArrDest = new int[]{R.id.ivImageViewItem};
    AccountImageItem accountImageItem;
    boolean mIsReachedBottom = false;
    /**
     * Kept in the same order as mDataMap, so a grid position is also an index into this list when
     * it is passed to the viewer.
     */
    ArrayList<String> images;
    String userId;

    /**
     * Appends one image to both lists together. Callers clear both first so they stay aligned.
     */
    private void rebuildData(String item) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("image", item);
        mDataMap.add(map);
        images.add(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerIndicatorDisable();
        setContentView(R.layout.activity_view_image_list);
        getToolBar().setBackgroundColor(Color.BLACK);
        gvImages = (GridView) findViewById(R.id.gvUserImage);
        mEmptyLoading = (EmptyLoadingView) findViewById(R.id.emptyLoadingViewUserImageLoader);
        mEmptyLoading.setRefreshable(this);
        mEmptyLoading.setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback() {
            @Override
            public boolean onNoNewData() {
                mIsReachedBottom = true;
                return false;
            }
        });
        // The item extra is expected to be present, since its name becomes the title at once.
        accountImageItem = (AccountImageItem) getIntent().getParcelableExtra("User_Image");
        userId = getIntent().getStringExtra("Account_Id");
        setTitle(accountImageItem.getName());
        mIsReachedBottom = false;
        images = new ArrayList<>();

        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), ViewImageActivity.class);
                intent.putExtra("Album", images);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void refreshData() {
        if(mLoader != null) mLoader.reload();
    }

    @Override
    public Loader<BaseResult> onCreateLoader(int loaderId, Bundle args) {
        // Id 0 gets a gallery loader that reports progress to the empty/loading view and is set up
        // with the item, the fixed type value and the user id before it is returned.
        if (loaderId == 0) {
            mLoader = new RestaurantGalleryLoader(getApplicationContext());
            mLoader.setProgressNotifiable(mEmptyLoading);
            ((RestaurantGalleryLoader) mLoader).setAccountImageItem(accountImageItem);
            ((RestaurantGalleryLoader) mLoader).setType(100);
            ((RestaurantGalleryLoader) mLoader).setUserId(userId); //Set UserId
        }
        return mLoader;
    }

    @Override
    public void onLoadFinished(final Loader<BaseResult> loader, final BaseResult result) {
        // The result is read on the UI thread because it rebuilds the adapter's data.
        if (loader.getId() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> newData = ((RestaurantGalleryLoader.GalleryResult) result).images;
                    // A non-empty result replaces both lists. For example, 5 images and then a
                    // reload of 3 leaves 3 rows. A null or empty result sets the bottom flag and
                    // keeps what the grid shows.
                    if (newData != null && newData.size() > 0) {
                        mDataMap.clear();
                        images.clear();
                        for (String image : newData) {
                            rebuildData(image);
                        }

                        // The adapter is created on the first non-empty result, so the grid has
                        // none before that. Later results only notify it, since it holds the same
                        // mDataMap.
                        if (mAdapter == null) {
                            mAdapter = new FilterAdapter(getApplicationContext(), mDataMap, R.layout.imageview_comment_item,
                                    mAdapterArrSrc, mAdapterArrDest);
                            gvImages.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mIsReachedBottom = true;
                    }
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<BaseResult> loader) {

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
