/*
 * Lists user comments for one restaurant or event, with a ListView header showing its banner,
 * name, address and four rating circles. Two loaders share resourceId taken from the intent: a
 * paged CommentLoader fills the list, and an EstimateLoader fills the circles with per-rating
 * counts. Scrolling is forwarded to a Pager that asks for the next page until mIsReachedBottom is
 * set. mIsReachedBottom is set by an empty page or by the loading view's no-new-data callback. The
 * floating button requires login, then opens UserCommentActivity for result 200. A successful post
 * clears the list and restarts both loaders. refreshData reloads both loaders and also clears that
 * flag.
 */
package vn.solvotia.mobivip.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.FilterAdapter;
import vn.solvotia.mobivip.adapter.ViewMerchantCommentAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.CommentLoader;
import vn.solvotia.mobivip.loader.EstimateLoader;
import vn.solvotia.mobivip.loader.Pager;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.MerchantCommentItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.CircleImage;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.FloatingActionButton;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.ImageLoadOption;
import vn.solvotia.mobivip.util.UIUtils;

public class RestaurantCommentListActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
    private final String TAG = "RestaurantCommentListActivity";

    /**
     * Loader ids; onCreateLoader and onLoadFinished branch on them, so they must stay distinct.
     */
    private static final int COMMENT_LOADER_ID = 0;
    private static final int COMMENT_ESTIMATE_LOADER_ID = 1;
    RelativeLayout topLayout;
    BaseLoader commentLoader;
    EmptyLoadingView merchantCommentLoading;
    View topResInfoView;

    public FilterAdapter mAdapter;
    ListView lvListComment;
    LinearLayout layoutExc;
    LinearLayout layoutGood;
    LinearLayout layoutAvg;
    LinearLayout layoutBad;
    LinearLayout layoutTemp;
    ArrayList<MerchantCommentItem> mDataList;
    CircleImage circleImgExcellent;
    CircleImage circleImgGood;
    CircleImage circleImgAverage;
    CircleImage circleImgBad;
    LayoutInflater inflater;
    ViewMerchantCommentAdapter viewCommentAdapter;
    /**
     * Stops paging once the end is reached; cleared by refreshData and after a successful post so
     * paging can start again.
     */
    private boolean mIsReachedBottom = false;
    FloatingActionButton btnComment;
    BaseLoader estimateLoader;
    BaseLoader favoriteLoader;
    ImageView topImage;
    TextView tvName;
    TextView tvAddress;
    View viewTopComment;
    Restaurant restaurant;
    EventItem event;

    int resourceId;
    int commentType;

    static Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();

    /**
     * Pager receives scroll events from mOnscroll and runs this task; it advances the comment
     * loader one page and forces a load, but only when no load is in progress and the end has not
     * been reached.
     */
    private AbsListView.OnScrollListener onScrollListener = new Pager(new Runnable() {

        @Override
        public void run() {
            if (commentLoader != null && !commentLoader.isLoading()
                    && !mIsReachedBottom) {
                CommentLoader cmt = (CommentLoader) commentLoader;
                cmt.nextPage();
                cmt.forceLoad();
            }
        }
    });

    /**
     * Scroll-state changes are ignored; only position updates are passed on to the Pager.
     */
    private AbsListView.OnScrollListener mOnscroll = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerIndicatorDisable();
        startActivityAnimation();
        setContentView(R.layout.activity_restaurant_comments);

        Drawable drawable = getToolBar().getBackground();
        // A fully transparent toolbar background lets the banner image show through behind the
        // toolbar.
        drawable.setAlpha(0);
        UIUtils.setBackground(getToolBar(), drawable);
        setTitle("");

        // Reset because the field keeps its value only for this instance; a fresh screen must
        // allow paging.
        mIsReachedBottom = false;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewTopComment = inflater.inflate(
                R.layout.include_merchant_panel_comment, null);
        viewTopComment.setVisibility(View.GONE);
        topImage = (ImageView) viewTopComment
                .findViewById(R.id.ivMerchantBanner);
        topResInfoView = viewTopComment.findViewById(R.id.view_top_res_info);
        tvName = (TextView) topResInfoView.findViewById(R.id.tvNameResInfo);
        tvAddress = (TextView) topResInfoView
                .findViewById(R.id.tvAddressResInfo);
        layoutExc = (LinearLayout) viewTopComment
                .findViewById(R.id.layout_show_excellent);
        layoutGood = (LinearLayout) viewTopComment
                .findViewById(R.id.layout_show_good);
        layoutAvg = (LinearLayout) viewTopComment
                .findViewById(R.id.layout_show_average);
        layoutBad = (LinearLayout) viewTopComment
                .findViewById(R.id.layout_show_bad);
        layoutTemp = (LinearLayout) viewTopComment
                .findViewById(R.id.layout_temp);

        btnComment = (FloatingActionButton) findViewById(R.id.floatActionComment);
        lvListComment = (ListView) findViewById(R.id.lvListComment);
        // The header is added before setAdapter is called further down; older ListView versions
        // reject addHeaderView after an adapter is set.
        lvListComment.addHeaderView(viewTopComment);
        lvListComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The header (banner and rating circles) has no item and opens nothing.
                MerchantCommentItem item = (MerchantCommentItem) parent.getItemAtPosition(position);
                if (item != null) {
                    // A missing album is replaced by an empty list, so the gallery extra is always
                    // present for ViewFullCommentContent.
                    ArrayList<String> album = item.getComment().getCommentAlbum();
                    startActivity(new Intent(RestaurantCommentListActivity.this, ViewFullCommentContent.class)
                            .putExtra("Restaurant", restaurant).putExtra("Comment", item.getComment())
                            .putStringArrayListExtra(Const.gallery, album != null ? album : new ArrayList<String>()));
                }
            }
        });
        topLayout = (RelativeLayout) viewTopComment
                .findViewById(R.id.topBannerCommentMerchant);

        merchantCommentLoading = (EmptyLoadingView) findViewById(R.id.merchantCommentLoading);
        merchantCommentLoading.setRefreshable(this);
        merchantCommentLoading
                .setNoNewDataCallback(new EmptyLoadingView.NoNewDataCallback() {

                    @Override
                    public boolean onNoNewData() {
                        // The loading view reports that no new data arrived, which stops further
                        // page requests from the Pager.
                        mIsReachedBottom = true;
                        return false;
                    }
                });

        circleImgExcellent = (CircleImage) viewTopComment
                .findViewById(R.id.ciExcellent);
        circleImgGood = (CircleImage) viewTopComment.findViewById(R.id.ciGood);
        circleImgAverage = (CircleImage) viewTopComment
                .findViewById(R.id.ciAvergae);
        circleImgBad = (CircleImage) viewTopComment.findViewById(R.id.ciBad);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int heightScreen = displaymetrics.heightPixels;

        ViewGroup.LayoutParams topLayoutParam = topLayout.getLayoutParams();
        // The banner takes a third of the screen height and each circle is 2/7 of that, with
        // integer division. Example: 1920 px screen, banner 640 px, circle 640*2/7 = 182 px.
        topLayoutParam.height = heightScreen / 3;
        topLayout.setLayoutParams(topLayoutParam);

        ViewGroup.LayoutParams ciExcParam = circleImgExcellent
                .getLayoutParams();
        ciExcParam.height = topLayoutParam.height * 2 / 7;
        ciExcParam.width = topLayoutParam.height * 2 / 7;
        ViewGroup.LayoutParams ciGoodParam = circleImgGood.getLayoutParams();
        ciGoodParam.height = topLayoutParam.height * 2 / 7;
        ciGoodParam.width = topLayoutParam.height * 2 / 7;
        ViewGroup.LayoutParams ciAvgParam = circleImgAverage.getLayoutParams();
        ciAvgParam.height = topLayoutParam.height * 2 / 7;
        ciAvgParam.width = topLayoutParam.height * 2 / 7;
        ViewGroup.LayoutParams ciBadParam = circleImgBad.getLayoutParams();
        ciBadParam.height = topLayoutParam.height * 2 / 7;
        ciBadParam.width = topLayoutParam.height * 2 / 7;

        // Each circle starts showing "0" in its own color until the estimate counts arrive; the
        // same colors are reused when real counts are set.
        circleImgExcellent.setExtra("0", "00a552");
        circleImgExcellent.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE,
                circleImgExcellent.getLayoutParams().height, CircleImage.TASK_DISPLAY_WITH_TXT);
        circleImgGood.setExtra("0", "00adf7");
        circleImgGood.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE,
                circleImgGood.getLayoutParams().height, CircleImage.TASK_DISPLAY_WITH_TXT);
        circleImgAverage.setExtra("0", "ffd600");
        circleImgAverage.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE,
                circleImgAverage.getLayoutParams().height, CircleImage.TASK_DISPLAY_WITH_TXT);
        circleImgBad.setExtra("0", "f74231");
        circleImgBad.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, circleImgBad.getLayoutParams().height,
                CircleImage.TASK_DISPLAY_WITH_TXT);

        // Both extras are read; if both are present, the event block runs second and its id, texts
        // and image win.
        restaurant = getIntent().getParcelableExtra("Restaurant");
        event = getIntent().getParcelableExtra("Event");

        if (restaurant != null) {
            // resourceId must be set before the initLoader calls below, because onCreateLoader
            // reads it; with neither extra it stays 0.
            resourceId = restaurant.getId();
            tvName.setText(restaurant.getName());
            tvAddress.setText(restaurant.getAddress());

            ImageLoader.getInstance().displayImage(restaurant.getmPicture(),
                    topImage, ImageLoadOption.options);
        }
        if (event != null) {

            resourceId = event.getProductId();
            tvName.setText(event.getName());
            tvAddress.setText(event.getAddress());
            ImageLoader.getInstance().displayImage(event.getImage(), topImage,
                    ImageLoadOption.options);
        }
        lvListComment.setOnScrollListener(mOnscroll);

        btnComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A successful first login starts a second login, and only that one's success
                // opens UserCommentActivity with request code 200. The screen is passed the
                // restaurant if set, else the event. Login failures are ignored.
                LoginManager.LoginCallback loginCallback = new LoginManager.LoginCallback() {

                    @Override
                    public void onLoginSucceed() {
                        LoginManager.LoginCallback loginCallBack = new LoginManager.LoginCallback() {

                            @Override
                            public void onLoginSucceed() {
                                if (restaurant != null) {
                                    Intent intent = new Intent(
                                            getApplicationContext(),
                                            UserCommentActivity.class);
                                    intent.putExtra("Restaurant", restaurant);
                                    startActivityForResult(intent, 200);
                                } else if (event != null) {
                                    Intent intent = new Intent(
                                            getApplicationContext(),
                                            UserCommentActivity.class);
                                    intent.putExtra("Event", event);
                                    startActivityForResult(intent, 200);
                                }

                            }

                            @Override
                            public void onLoginFailed(int errorCode) {

                            }

                        };
                        LoginManager.getManager().login(
                                RestaurantCommentListActivity.this,
                                loginCallBack);
                    }

                    @Override
                    public void onLoginFailed(int errorCode) {

                    }

                };
                LoginManager.getManager().login(
                        RestaurantCommentListActivity.this, loginCallback);

            }
        });
        // The adapter holds this same list instance, so later changes to mDataList appear after
        // notifyDataSetChanged.
        mDataList = new ArrayList<MerchantCommentItem>();
        viewCommentAdapter = new ViewMerchantCommentAdapter(this, mDataList);
        lvListComment.setAdapter(viewCommentAdapter);

        // Both loaders start only after the header views, the adapter and resourceId are ready.
        getSupportLoaderManager().initLoader(COMMENT_LOADER_ID, null, this);
        getSupportLoaderManager().initLoader(COMMENT_ESTIMATE_LOADER_ID, null,
                this);
    }

    @Override
    protected void updateFragContentTopClearance() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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

    @Override
    public Loader<BaseResult> onCreateLoader(int id, Bundle arg1) {
        // An unknown id returns null.
        BaseLoader curLoader = null;
        switch (id) {
            case COMMENT_LOADER_ID:
                commentLoader = new CommentLoader(this);
                commentLoader.setProgressNotifiable(merchantCommentLoading);
                ((CommentLoader) commentLoader).setResId(resourceId);
                ((CommentLoader) commentLoader).setResType(1);
                curLoader = commentLoader;
                break;
            case COMMENT_ESTIMATE_LOADER_ID:
                estimateLoader = new EstimateLoader(this);
                ((EstimateLoader) estimateLoader).setResId(resourceId);
                ((EstimateLoader) estimateLoader)
                        .setResType(1);
                curLoader = estimateLoader;
                break;
        }
        return curLoader;
    }

    @Override
    public void onLoadFinished(Loader<BaseResult> loader,
            final BaseResult result) {

        // Runs on the UI thread because it changes the list adapter and header views.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loader.getId() == COMMENT_LOADER_ID) {
                    ArrayList<MerchantCommentItem> newData = ((CommentLoader.CommentResult) result).comments;

                    // A null or empty page marks the end and leaves the shown list as is; a
                    // non-empty page replaces the list contents with that page's comments.
                    if (newData == null || newData.size() <= 0) {
                        mIsReachedBottom = true;
                    }
                    else if (viewCommentAdapter != null) {
                        mDataList.clear();
                        mDataList.addAll(newData);
                        viewCommentAdapter.notifyDataSetChanged();
                    }

                }
                if (loader.getId() == COMMENT_ESTIMATE_LOADER_ID) {
                    ArrayList<Integer> estimate = ((EstimateLoader.ResEstimateResult) result).estimate;
                    // At least four counts are needed; indices 0 to 3 map to excellent, good,
                    // average and bad. Each circle is redrawn 10 px smaller than its layout
                    // height, e.g. 172 for a 182 px circle.
                    if (estimate != null && estimate.size() > 3)
                    {
                        TypedValue outValue = new TypedValue();
                        getResources().getValue(R.dimen.merchant_detail_estimate_circle, outValue, true);
                        circleImgExcellent.setExtra(String.valueOf(estimate.get(0)), "00a552");
                        circleImgExcellent.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, circleImgExcellent.getLayoutParams().height-10, CircleImage.TASK_DISPLAY_WITH_TXT);
                        circleImgGood.setExtra(String.valueOf(estimate.get(1)), "00adf7");
                        circleImgGood.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, circleImgGood.getLayoutParams().height-10, CircleImage.TASK_DISPLAY_WITH_TXT);
                        circleImgAverage.setExtra(String.valueOf(estimate.get(2)), "ffd600");
                        circleImgAverage.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, circleImgAverage.getLayoutParams().height-10, CircleImage.TASK_DISPLAY_WITH_TXT);
                        circleImgBad.setExtra(String.valueOf(estimate.get(3)), "f74231");
                        circleImgBad.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, circleImgBad.getLayoutParams().height-10, CircleImage.TASK_DISPLAY_WITH_TXT);

                        // The estimates live in the ListView header, which stays hidden until they arrive.
                        viewTopComment.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<BaseResult> loader) {
    }

    @Override
    public void refreshData() {
        // Clearing the flag first lets the Pager request pages again after the reload.
        mIsReachedBottom = false;
        if (commentLoader != null)
            commentLoader.reload();
        if (estimateLoader != null)
            estimateLoader.reload();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        Log.d(TAG, "requestCode: " + requestCode);
        Log.d(TAG, "resultCode: " + resultCode);
        // Request code 200 matches both startActivityForResult calls from the comment button;
        // other results are only logged.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(
                            R.string.text_post_comment_success),
                    Toast.LENGTH_SHORT).show();
            // The list is emptied at once so old comments are not shown while the new load runs.
            mDataList.clear();
            viewCommentAdapter.notifyDataSetChanged();
            mIsReachedBottom = false;

            // restartLoader discards the existing loaders and calls onCreateLoader again, so
            // paging restarts with fresh loaders instead of continuing the old page state.
            getSupportLoaderManager().restartLoader(COMMENT_LOADER_ID, null, this);
            getSupportLoaderManager().restartLoader(COMMENT_ESTIMATE_LOADER_ID, null,
                    this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is started right after the back press has begun finishing the
        // activity.
        exitActivityAnimation();
    }
}
