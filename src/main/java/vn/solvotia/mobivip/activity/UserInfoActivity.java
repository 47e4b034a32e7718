/*
 * Shows a user profile screen: a header with cover, avatar, name and email sits above a tabbed
 * ViewPager of account pages. onCreate reads the intent extras to choose a mode. When the shown
 * user is the logged-in user, the views are filled at once from a clone; otherwise AccountLoader
 * fetches the user and onLoadFinished fills the views. The header follows the list scroll of the
 * current tab in onScroll, and on page changes the incoming tab's list is given the header's
 * visible height through adjustScroll. mUser is static and shared between instances, so
 * mScreenUser keeps this screen's user for onResume to restore.
 */
package vn.solvotia.mobivip.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.adapter.AccountTabAdapter;
import vn.solvotia.mobivip.loader.AccountLoader;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.ui.AccountSettingDialog;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.ui.UserAvatarView;
import vn.solvotia.mobivip.ui.UserCoverView;
import vn.solvotia.mobivip.util.UIUtils;
import vn.solvotia.mobivip.widget.ScrollTabHolder;

public class UserInfoActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        ScrollTabHolder, LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {

    /**
     * True below API 11, where the header is moved with scrollTo because View.setTranslationY only
     * exists from API 11.
     */
    public static final boolean NEEDS_PROXY = Integer.valueOf(android.os.Build.VERSION.SDK_INT).intValue() < 11;
    /**
     * Static, so every instance of this activity reads and writes the same field.
     */
    public static User mUser;
    private User mScreenUser;
    public static final int TASK_VIEW_OTHER_PEOPLE_PROFILE = 0;
    public static final int TASK_VIEW_EDIT_SEFT_PROFILE = 1;
    /**
     * Based on value "mTask", we will decide that this activity will be view will
     * be displayed like a panel that we can edit the information of current user
     * or just a view to see the information of other Happy Voucher user.
     */
    private int mTask = TASK_VIEW_OTHER_PEOPLE_PROFILE;

    public static int currentTab = 0;

    AccountTabAdapter accountTabAdapter;
    String[] accountTabList;
    PagerSlidingTabStrip accountTabStrip;
    ViewPager accountViewPager;
    TextView tvUserName, tvUserEmail;
    UserAvatarView userAvatar;
    UserCoverView userCover;
    AccountSettingDialog dlgAccountSetting;
    BaseLoader accountLoader;
    String userId;
    int userTabIndex;
    protected int nav_item_id;
    int extraNotiValues;

    private View mHeader;
    private int mHeaderHeight;
    private int mMinHeaderHeight;
    /**
     * Negative minimum header height: the farthest the header is allowed to move up.
     */
    private int mMinHeaderTranslation;
    /**
     * Header scroll offset on the pre-API-11 path, kept so page changes can report how much of the
     * header is still visible.
     */
    private int mLastY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // For example, a minimum height of 48 px gives -48, so the header moves up by at most 48
        // px.
        mMinHeaderTranslation = -mMinHeaderHeight;

        setDrawerIndicatorDisable();
        nav_item_id = NAVDRAWER_ITEM_USER_SETTINGS;
        setContentView(R.layout.activity_user_info);
        mHeader = findViewById(R.id.header);
        getSupportActionBar().hide();

        // Only a default: when a User extra is present, the id check below overrides it.
        mTask = getIntent().getIntExtra("profiletype", TASK_VIEW_OTHER_PEOPLE_PROFILE);
        userTabIndex = getIntent().getIntExtra("vn.solvotia.happyvoucher.extra.userinfotab", 0);
        User userTemp = (User) getIntent().getParcelableExtra("User");
        extraNotiValues = getIntent().getIntExtra("noti_open_profile", 0);
        if (userTemp != null) {
            userId = userTemp.getId();
        }
        // With a User extra, the mode follows whether its id matches the logged-in user, whatever
        // "profiletype" said; mUser is set to the logged-in user either way.
        if (userId != null) {
            mUser = (User) LoginManager.getManager().getLoggedInUser();
            if (mUser != null && userId.equals(mUser.getId())) {
                userId = mUser.getId();
                mTask = TASK_VIEW_EDIT_SEFT_PROFILE;
            } else {
                mTask = TASK_VIEW_OTHER_PEOPLE_PROFILE;
            }
        }

        // init UI
        initLayout();
        // In both branches loader 0 is started; a passed-in user only becomes mUser until the
        // loaded one replaces it, and the views are filled only after loading.
        if (mTask == TASK_VIEW_OTHER_PEOPLE_PROFILE) {
            if (userTemp != null) {
                mUser = userTemp;
                getSupportLoaderManager().initLoader(0, null, this);
            } else {
                getSupportLoaderManager().initLoader(0, null, this);
            }

        } else if (mTask == TASK_VIEW_EDIT_SEFT_PROFILE) {
            if (LoginManager.getManager().hasLogin()
                    && LoginManager.getManager().getLoggedInUser() != null) {
                try {
                    // Works on a clone() of the logged-in user rather than the instance
                    // LoginManager returns; any exception is printed and the header stays empty.
                    mUser = ((User) LoginManager.getManager().getLoggedInUser()).clone();
                    userId = mUser.getId() + "";
                    dataToView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A limit above the tab count keeps every tab page created, which matters because the
        // page-change callbacks look up tab holders by index in the adapter's array.
        accountViewPager.setOffscreenPageLimit(accountTabList.length + 1);
        accountTabAdapter = new AccountTabAdapter(getSupportFragmentManager(), accountTabList, userId, mTask);
        accountTabAdapter.setTabHolderScrollingContent(this);
        accountViewPager.setAdapter(accountTabAdapter);
        accountTabStrip.setViewPager(accountViewPager);
        accountViewPager.setCurrentItem(userTabIndex);
        accountTabStrip.setOnPageChangeListener(this);
        mLastY = 0;
        // Snapshot of this screen's user, restored into the static mUser on resume.
        mScreenUser = mUser;
    }

    private void initLayout() {
        Drawable background = getToolBar().getBackground();
        // Alpha 0 makes the toolbar background fully transparent so the cover shows through.
        background.setAlpha(Math.round(0.0f));
        UIUtils.setBackground(getToolBar(), background);
        accountTabStrip = (PagerSlidingTabStrip) findViewById(R.id.accountInfoTabStrip);
        accountViewPager = (ViewPager) findViewById(R.id.accountInfoViewPager);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvUserEmail = (TextView) findViewById(R.id.tvUserEmail);
        userAvatar = (UserAvatarView) findViewById(R.id.avatarUser);
        userCover = (UserCoverView) findViewById(R.id.userCoverPersonal);
        accountTabList = getResources().getStringArray(R.array.personal_info_tab);

        // Cover takes a third of the screen height
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        ViewGroup.LayoutParams coverParams = userCover.getLayoutParams();
        // For example, a 1920 px tall screen gives a 640 px cover.
        coverParams.height = screenHeight / 3;
        userCover.setLayoutParams(coverParams);
    }

    public void setmTask(int task) {
        mTask = task;
    }

    @Override
    public Loader<BaseResult> onCreateLoader(int id, Bundle args) {
        // A new AccountLoader is built only for id 0 in view-other mode (mTask 0); otherwise the
        // current value of the field is returned.
        if (id == 0 && mTask == 0) {
            accountLoader = new AccountLoader(this);
            ((AccountLoader) accountLoader).setUserId(userId);
        }

        return accountLoader;
    }

    @Override
    public void onLoadFinished(Loader<BaseResult> loader, final BaseResult result) {
        final int id = loader.getId();
        // The view update is posted to the UI thread; mUser and mScreenUser take the loaded user
        // even if it is null, but views are touched only for a non-null user.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (id == 0) {
                    mUser = ((AccountLoader.AccountResult) result).user;
                    mScreenUser = mUser;
                    if (mUser != null) {
                        dataToView();
                    }
                }
            }
        });
    }

    private void dataToView() {
        tvUserName.setText(mUser.getFullname());
        tvUserEmail.setText(mUser.getEmail());
        userAvatar.render(mUser);
        userCover.render(mUser);

        Intent intent = getIntent();
        // Only edit mode picks a navigation item from the tab extra and opens the account box.
        if (mTask == TASK_VIEW_EDIT_SEFT_PROFILE && intent != null) {
            // The default here is 3, not the 0 used in onCreate, so a missing extra maps to the
            // settings item. Tab 0 maps to the comments item, tab 1 to check-ins, anything else to
            // settings.
            int tab_pos = intent.getIntExtra("vn.solvotia.happyvoucher.extra.userinfotab", 3);
            if (tab_pos == 0) {
                nav_item_id = NAVDRAWER_ITEM_USER_COMMENT;
            } else if (tab_pos == 1) {
                nav_item_id = NAVDRAWER_ITEM_USER_CHECKIN;
            } else {
                nav_item_id = NAVDRAWER_ITEM_USER_SETTINGS;
            }
            mAccountBoxExpanded = true;
            setupAccountBox();
        }
    }

    @Override
    public void onLoaderReset(Loader<BaseResult> loader) {
    }

    @Override
    protected void updateFragContentTopClearance() {
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onLogout() {
        // Navigates to tab 0 of the main screen before the base logout handling runs.
        gotoMainActivityTab(0);
        super.onLogout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The account settings menu is inflated only in edit mode.
        if (mTask == TASK_VIEW_EDIT_SEFT_PROFILE) {
            menuInflater.inflate(R.menu.account_setting, menu);
        } else if (mTask == TASK_VIEW_EDIT_SEFT_PROFILE) {
            menuInflater.inflate(R.menu.empty, menu);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;
        switch (item.getItemId()) {
            case R.id.menu_account_setting:
                if (mUser != null) {
                    // The dialog works on mUser; onResult only dismisses it, whatever the agreed
                    // value.
                    dlgAccountSetting = new AccountSettingDialog(this, mUser) {

                        @Override
                        public void onResult(Boolean agreed) {
                            dlgAccountSetting.dismiss();
                        }
                    };
                    dlgAccountSetting.show();
                }
                break;
            default:
                rc = super.onOptionsItemSelected(item);
                break;
        }
        return rc;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another profile screen opened on top may have replaced the static mUser, so this
        // screen's own user is put back.
        if (mScreenUser != null) {
            mUser = mScreenUser;
        }
    }

    @Override
    public void onBackPressed() {
        // When the noti_open_profile extra is 100, back starts MainActivity in a new task and
        // closes this screen instead of the default back behaviour.
        if (extraNotiValues == 100) {
            Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainActivity);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
                         int pagePosition) {
        // Only the visible page's list moves the header; scroll events from other pages are
        // ignored.
        if (accountViewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view);

            if (NEEDS_PROXY) {
                // Clamped as max(-scrollY, mMinHeaderTranslation): with scrollY 30 and a 48 px
                // minimum this gives -30, with scrollY 100 it gives -48; the negation stores a
                // positive scroll offset (30 or 48).
                mLastY = -Math.max(-scrollY, mMinHeaderTranslation);
                mHeader.scrollTo(0, mLastY);
                mHeader.postInvalidate();

            } else {
                mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
            }
        }
    }

    /**
     * Estimates how far the list has scrolled, assuming every row is as tall as the first visible
     * child. With position 2, child height 100, top -20 and header 300, the result is 20 + 200 +
     * 300 = 520. The header height is added only once the first visible position is at least 1,
     * and an empty list gives 0.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Acts only while a page is being dragged. If position is below the current item, the
        // swipe goes back and the page at position is coming in; otherwise the page at position +
        // 1 is. For example, current 1 and position 1 picks holder 1 + 1 = 2. valueAt is ordered
        // by key, so keys must match page positions.
        if (positionOffsetPixels > 0) {
            int currentItem = accountViewPager.getCurrentItem();
            SparseArrayCompat<ScrollTabHolder> scrollTabHolders = accountTabAdapter.getScrollTabHolders();
            ScrollTabHolder currentHolder;

            if (position < currentItem) {
                currentHolder = scrollTabHolders.valueAt(position);
            } else {
                currentHolder = scrollTabHolders.valueAt(position + 1);
            }

            if (NEEDS_PROXY) {
                // Passes the visible header height: a 400 px header with mLastY 48 gives 352, the
                // same as 400 + (-48) on the translation path.
                currentHolder.adjustScroll(mHeader.getHeight() - mLastY);
                mHeader.postInvalidate();
            } else {
                currentHolder.adjustScroll((int) (mHeader.getHeight() + mHeader.getTranslationY()));
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The same alignment as during a drag, applied to the page that became selected.
        SparseArrayCompat<ScrollTabHolder> scrollTabHolders = accountTabAdapter.getScrollTabHolders();
        ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);

        if (NEEDS_PROXY) {
            currentHolder.adjustScroll(mHeader.getHeight() - mLastY);
            mHeader.postInvalidate();
        } else {
            currentHolder.adjustScroll((int) (mHeader.getHeight() + mHeader.getTranslationY()));
        }
    }
}
