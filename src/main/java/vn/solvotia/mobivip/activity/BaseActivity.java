/*
 * Builds the shared shell for the app's screens: a toolbar wrapper with a navigation drawer, an
 * account box, floating sort and filter menus and a dim overlay, with each subclass's own layout
 * placed inside it. A subclass calls setContentView(int), which inflates the wrapper, puts the
 * subclass layout into act_content, installs the toolbar as the support action bar and, when a
 * drawer is present, fills it. The drawer is driven by two insertion-ordered maps keyed by item
 * id: the main section and a user section shown only when someone is logged in. Login state flows
 * in through LoginManager callbacks, and onResume rebuilds the drawer and account box each time.
 * Navigation taps send analytics events and start the matching activity, sometimes after a short
 * delay.
 */
package vn.solvotia.mobivip.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.MetaInfo;
import vn.solvotia.mobivip.model.NavDrawerItem;
import vn.solvotia.mobivip.model.Popup;
import vn.solvotia.mobivip.ui.FloatingActionButton;
import vn.solvotia.mobivip.ui.FloatingActionsMenu;
import vn.solvotia.mobivip.ui.ListItemDialog;
import vn.solvotia.mobivip.ui.PopupDialog;
import vn.solvotia.mobivip.ui.UserAvatarView;
import vn.solvotia.mobivip.ui.UserCoverView;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.GlobalApplication;
import vn.solvotia.mobivip.util.ImageLoadOption;
import vn.solvotia.mobivip.util.SharedPreferencesUtil;
import vn.solvotia.mobivip.util.UIUtils;
import vn.solvotia.mobivip.widget.CustomToolBar;
import vn.solvotia.mobivip.widget.DrawShadowFrameLayout;
import vn.solvotia.mobivip.widget.ScrimInsetsLayout;

/**
 * Registers itself as a LoginManager account listener only between onStart and onStop.
 * dimRootView, setFragContentTopToolBar and the menus depend on fields assigned in
 * setContentView(int), so they must not run before it.
 */
public class BaseActivity extends ActionBarActivity implements LoginManager.AccountListener
{
    /**
     * Used as the log tag and also as the analytics screen name and event category, so changing it
     * changes the reported data.
     */
    String TAG = "BaseActivity";

    //--- User define ---
    protected boolean HomeAsUpIndicator = true;
    /**
     * Assigned in setContentView from the wrapper layout; its shadow offset is moved together with
     * the top padding of actContent.
     */
    protected DrawShadowFrameLayout mDrawShadowFrameLayout;

    private CustomToolBar mActionBarToolbar;

    /**
     * Returned by getSelfNavDrawerItem, this makes setContentView remove the drawer and show an up
     * button instead.
     */
    public static final int NAVDRAWER_ITEM_INVALID = -1;
    /**
     * Used as a map key in both sections. A key can occur only once per map: putting it again
     * replaces the value but keeps its first position.
     */
    public static final int NAVDRAWER_ITEM_SEPARATOR = -2;
    public static final int NAVDRAWER_ITEM_SEPARATOR_SPECIAL = -3;

    // Navigation drawer menu items:
    public static final int NAVDRAWER_ITEM_HOME = 0;
    /**
     * These ids are both map keys and the values compared with getSelfNavDrawerItem. Display order
     * comes from insertion order, not from the number: INTRO (16) is listed above ABOUT (7).
     */
    public static final int NAVDRAWER_ITEM_NEAR_BY = 1;
    public static final int NAVDRAWER_ITEM_NEWS = 2;
    public static final int NAVDRAWER_ITEM_TOP_MEMBER = 3;
    public static final int NAVDRAWER_ITEM_EVENT = 4;
    public static final int NAVDRAWER_ITEM_CATEGORY = 5;
    public static final int NAVDRAWER_ITEM_SHARE = 6;
    public static final int NAVDRAWER_ITEM_ABOUT = 7;

    /**
     * User-section ids; their taps go through gotoUserInfoActivityTab, except logout.
     */
    public static final int NAVDRAWER_ITEM_USER_CHECKIN = 8;
    public static final int NAVDRAWER_ITEM_USER_COMMENT = 9;
    public static final int NAVDRAWER_ITEM_USER_FAVORITE = 10;
    public static final int NAVDRAWER_ITEM_USER_LIKE = 11;
    public static final int NAVDRAWER_ITEM_USER_LOGOUT = 12;
    public static final int NAVDRAWER_ITEM_USER_SETTINGS = 15;

    public static final int NAVDRAWER_ITEM_INTRO = 16;
    public static final int NAVDRAWER_ITEM_USER_STAND_BY_VOUCHER_CODES = 17;
    // delay to launch nav drawer item, to allow close animation to play
    private static final int NAVDRAWER_LAUNCH_DELAY = 100;

    // animation durations for moving the account box and main content up and
    // down
    private static final int ACCOUNT_BOX_EXPAND_ANIM_DURATION = 200;
    /**
     * Created in onCreate on the main thread and used only to post drawer navigation after the
     * close delay.
     */
    private Handler mHandler;

    /**
     * Used for every menu and account-toggle event hit sent from this class.
     */
    Tracker tracker;
    /**
     * Holds the subclass layout; its top padding is set to the action bar height or to zero.
     */
    protected FrameLayout actContent;
    protected FrameLayout actNavDraw;

    /**
     * Both are looked up in the wrapper layout; expanding sortMenu dims the content through
     * dimLayout.
     */
    protected FloatingActionButton filterMenu;
    protected FloatingActionsMenu sortMenu;
    /**
     * Full-size overlay; while visible and clickable it takes taps, and a tap collapses the sort
     * menu.
     */
    private FrameLayout dimLayout;
    protected Popup popup;

    /**
     * Fetched in onCreate; setupAccountBox uses its own local instance rather than this field.
     */
    protected AccountManager am;
    /**
     * Shows the current city name from MetaInfo when one is already in memory.
     */
    private TextView txtSelectedCity;

    //for User login
    protected Map<Integer, NavDrawerItem> mNavDrawerItems = new LinkedHashMap<Integer, NavDrawerItem>();
    /**
     * User section; its rows are added to the account list container after the device accounts,
     * not to the main list.
     */
    protected Map<Integer, NavDrawerItem> mNavDrawerUserItems = new LinkedHashMap<Integer, NavDrawerItem>();
    /**
     * Looked up again on each createNavDrawerItems call; null when the layout has no
     * navdrawer_items_list.
     */
    public ViewGroup mDrawerItemsListContainer;
    private LinearLayout mAccountListContainer;
    /**
     * Maps item id to row view for both sections. It is null until createNavDrawerItems runs, so
     * populateAccountList must come after it.
     */
    private HashMap<Integer, View> mNavDrawerItemViews = null;
    private ImageView mExpandAccountBoxIndicator;
    /**
     * Flipped by a tap on the chosen account view; decides whether the account list or the main
     * list is shown.
     */
    protected boolean mAccountBoxExpanded = false;
    View toolbarLayout;

    /**
     * Null when the layout has no drawer, or when the subclass returns NAVDRAWER_ITEM_INVALID.
     */
    DrawerLayout mDrawerLayout;
    /**
     * Created only in initDrawer, so it stays null on screens without a drawer.
     */
    ActionBarDrawerToggle drawerToggle;

    ArrayList<HashMap<String, Object>> listCity = null;
    ListItemDialog cityDialog = null;

    /**
     * Registered in onCreate. The callback may arrive on another thread, so the work is posted to
     * the UI thread.
     */
    private LoginManager.AccountInitListener mAccountInitListener = new LoginManager.AccountInitListener() {
        @Override
        public void onAccountInited() {
            // LoginManager has just load all accounts in the device
            BaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkLoginForFirstSetUp();
                }
            });
        }
    };

    /**
     * Currently only logs.
     */
    private void checkLoginForFirstSetUp()
    {
        Log.d(TAG, "checkLoginForFirstSetUp");

    }

    /**
     * Passed to justlogin and signup. Success needs no work because onLogin, delivered to the
     * listener added in onStart, rebuilds the drawer.
     */
    protected LoginManager.LoginCallback mLoginCallBackListener = new LoginManager.LoginCallback() {
        @Override
        public void onLoginSucceed() {
            // do nothing, onLogin of onStart() will be called
        }

        @Override
        public void onLoginFailed(int errCode) {
            // Rebuilds the drawer and account box so they show the logged-out state again after a
            // failed attempt.
            populateNavDrawer(true);
            setupAccountBox();
            Toast.makeText(BaseActivity.this, getString(R.string.text_login_fail), Toast.LENGTH_LONG).show();
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get tracker.

        Tracker t = ((GlobalApplication) getApplication()).getTracker(GlobalApplication.TrackerName.APP_TRACKER);
        // An app-view hit goes out on the tracker before the screen name is set; the field below
        // is then fetched and given TAG as its screen name.
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);
        tracker = ((GlobalApplication) getApplication()).getTracker(GlobalApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(TAG);

        // Here the action bar is whatever the theme provides, which may be none. The toolbar
        // installed later in setContentView replaces it, hence the null check.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
            ab.setElevation(0);
        }



        // Hooks into LoginManager so the activity learns when the device accounts have been
        // loaded.
        LoginManager.getManager().setAccountInitListener(mAccountInitListener);
        am = AccountManager.get(this);
        mHandler = new Handler();

        // for show popup
        popup = GlobalApplication.getInstance().getPopup();
        // The popup comes from the application object, so every activity built on this class shows
        // it in onCreate while isAllScreen is true.
        if (popup != null)
        {
            Log.d(TAG, "Popup Action Url: " + popup.getActionUrl());
            Log.d(TAG, "Popup Content Url: " + popup.getContentUrl());
            if (popup.isAllScreen()) {
                final PopupDialog popupDialog = new PopupDialog(BaseActivity.this, popup);
                popupDialog.show();
            }
        }
        else
        {
            Log.d(TAG, "popup == null");
        }
    }

    /**
     * Does nothing when the layout has no account_list. Logged out, it shows the sign-in box and
     * empty cover and avatar. Logged in, it fills in the name, email and images, lists the other
     * device accounts of LoginManager's account type, adds the user-section rows and applies the
     * expanded or collapsed state.
     */
    public void setupAccountBox() {
        mAccountListContainer = (LinearLayout) findViewById(R.id.account_list);

        if (mAccountListContainer != null) {

            Log.d(TAG, "setupAccountBox");
            // These header views are expected to exist whenever account_list exists.
            final View chosenAccountView = findViewById(R.id.chosen_account_view);
            final View expandAccountBoxView = findViewById(R.id.expand_account_box);
            View signinAccountBoxView = findViewById(R.id.signin_box);
            UserCoverView coverImageView = (UserCoverView) chosenAccountView.findViewById(R.id.user_cover);
            UserAvatarView profileImageView = (UserAvatarView) chosenAccountView.findViewById(R.id.user_avatar);

            User loggedUser = (User) LoginManager.getManager().getLoggedInUser();
            //update nav menu
            if (loggedUser == null)
            {
                Log.d(TAG, "setupAccountBox :::: mDrawerItemsListContainer:" + mDrawerItemsListContainer);
                if (mDrawerItemsListContainer != null)
                {
                    mDrawerItemsListContainer.setVisibility(View.VISIBLE);
                    mDrawerItemsListContainer.setAlpha(1.0f);
                }

                signinAccountBoxView.setVisibility(View.VISIBLE);
                expandAccountBoxView.setVisibility(View.GONE);
                if (mAccountListContainer != null)
                    mAccountListContainer.setVisibility(View.GONE);

                coverImageView.render(null);
                profileImageView.render(null);

                // Replaces any listener left from the logged-in state, so a tap on the header does
                // nothing while logged out.
                chosenAccountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // do nothing
                    }
                });

            } else
            {
                signinAccountBoxView.setVisibility(View.GONE);
                expandAccountBoxView.setVisibility(View.VISIBLE);
                if (mAccountListContainer != null)
                    mAccountListContainer.setVisibility(View.INVISIBLE);

                // This local shadows the am field.
                final AccountManager am = AccountManager.get(this);
                Account[] accountArray = am.getAccountsByType(LoginManager.getManager().mAccountType);
                Account activedAccount = LoginManager.getManager().getActivedAccount();

                // copy all account to another array to prevent referenced issue
                List<Account> accounts = new ArrayList<Account>(Arrays.asList(accountArray));

                // Account.equals compares name and type, so this drops the active account when it
                // is present; a null or absent account leaves the list unchanged. The copy is
                // needed because Arrays.asList is fixed-size and its remove would throw.
                accounts.remove(activedAccount);
                TextView nameTextView = (TextView) chosenAccountView.findViewById(R.id.profile_name_text);
                TextView email = (TextView) chosenAccountView.findViewById(R.id.profile_email_text);

                mExpandAccountBoxIndicator = (ImageView) findViewById(R.id.expand_account_box_indicator);

                String name = loggedUser.getFullname();
                // Only a null name hides the label; an empty string still shows it, blank.
                if (name == null)
                {
                    nameTextView.setVisibility(View.GONE);
                } else
                {
                    nameTextView.setVisibility(View.VISIBLE);
                    nameTextView.setText(name);
                }
                email.setText(loggedUser.getEmail());
                coverImageView.render(loggedUser);
                profileImageView.render(loggedUser);

                chosenAccountView.setEnabled(true);
                mExpandAccountBoxIndicator.setVisibility(View.VISIBLE);
                chosenAccountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        tracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("AccountToggle").setLabel("Account Toggle").setValue(0).build());
                        tracker.enableAdvertisingIdCollection(true);
                        // Flips the state first and then reruns the animation for the new state.
                        mAccountBoxExpanded = !mAccountBoxExpanded;
                        setupAccountBoxToggle();
                    }
                });
                // Applies the current state right away, so after a rebuild with
                // mAccountBoxExpanded still true the account list comes back visible.
                setupAccountBoxToggle();

                populateAccountList(accounts);
            }
        }
    }

    /**
     * Clears the container, then adds a row and a separator for each account, then the
     * user-section rows. With two other accounts that is four views before the user rows. Tapping
     * an account row does nothing.
     */
    private void populateAccountList(List<Account> accounts) {
        mAccountListContainer.removeAllViews();
        if (accounts.size() > 0) {

            LayoutInflater layoutInflater = LayoutInflater.from(this);

            for (Account account : accounts)
            {
                View itemView = layoutInflater.inflate(R.layout.list_item_account, mAccountListContainer, false);
                TextView emailTxt = (TextView)itemView.findViewById(R.id.profile_email_text);
                emailTxt.setText(account.name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                mAccountListContainer.addView(itemView);

                View separatorView = layoutInflater.inflate(R.layout.navdrawer_separator, mAccountListContainer, false);

                mAccountListContainer.addView(separatorView);
            }
        }

        for (Map.Entry<Integer, NavDrawerItem> entry : mNavDrawerUserItems.entrySet()) {
            int key = entry.getKey();
            View v = makeNavDrawerItem(key, entry.getValue(), mAccountListContainer);
            // Adds the user rows to the same id-to-view map the main rows use, so selection
            // highlighting covers both sections.
            mNavDrawerItemViews.put(key, v);
            mAccountListContainer.addView(v);
        }
    }

    /**
     * Swaps between the main list and the account list with fades and a slide. It returns early
     * when there is no drawer or the screen opts out of it.
     */
    private void setupAccountBoxToggle() {

        int selfItem = getSelfNavDrawerItem();

        if (mDrawerLayout == null || selfItem == NAVDRAWER_ITEM_INVALID) {
            return;
        }

        mExpandAccountBoxIndicator.setImageResource(
                mAccountBoxExpanded ? R.drawable.ic_drawer_accounts_collapse : R.drawable.ic_drawer_accounts_expand);

        // Unary minus binds first and integer division truncates toward zero: a height of 402
        // gives -402 / 4 = -100 pixels. Before layout the height is 0, so the list only fades.
        final int hideTranslateY = -mAccountListContainer.getHeight() / 4;

        // When expanding from its rest position, the list first jumps to the hidden, raised state
        // so it can slide down into place.
        if (mAccountBoxExpanded && mAccountListContainer.getTranslationY() == 0) {
            mAccountListContainer.setAlpha(0);
            mAccountListContainer.setTranslationY(hideTranslateY);
        }


        AnimatorSet set = new AnimatorSet();
        // Final visibilities are set when the set ends. A cancel is routed to the same code, so an
        // interrupted animation still leaves one list visible and the other invisible.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDrawerItemsListContainer.setVisibility(mAccountBoxExpanded ? View.INVISIBLE : View.VISIBLE);
                mAccountListContainer.setVisibility(mAccountBoxExpanded ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }

        });

        // Expanding fades the main list out over 200 ms, then fades and slides the account list in
        // over another 200 ms. Collapsing plays the same steps in reverse.
        if (mAccountBoxExpanded) {
            mAccountListContainer.setVisibility(View.VISIBLE);
            AnimatorSet subSet = new AnimatorSet();
            subSet.playTogether(
                    ObjectAnimator.ofFloat(mAccountListContainer, View.ALPHA, 1).setDuration(ACCOUNT_BOX_EXPAND_ANIM_DURATION),
                    ObjectAnimator.ofFloat(mAccountListContainer, View.TRANSLATION_Y, 0).setDuration(ACCOUNT_BOX_EXPAND_ANIM_DURATION)
            );
            set.playSequentially(
                    ObjectAnimator.ofFloat(mDrawerItemsListContainer, View.ALPHA, 0).setDuration(ACCOUNT_BOX_EXPAND_ANIM_DURATION),
                    subSet
            );
            set.start();
        } else {
            // The main list is made visible before its fade-in, otherwise the alpha animation
            // would run on a hidden view.
            mDrawerItemsListContainer.setVisibility(View.VISIBLE);
            AnimatorSet subSet = new AnimatorSet();
            subSet.playTogether(
                    ObjectAnimator.ofFloat(mAccountListContainer, View.ALPHA, 0).setDuration(ACCOUNT_BOX_EXPAND_ANIM_DURATION),
                    ObjectAnimator.ofFloat(mAccountListContainer, View.TRANSLATION_Y, hideTranslateY).setDuration(ACCOUNT_BOX_EXPAND_ANIM_DURATION)
            );
            set.playSequentially(
                    subSet,
                    ObjectAnimator.ofFloat(mDrawerItemsListContainer, View.ALPHA, 1).setDuration(ACCOUNT_BOX_EXPAND_ANIM_DURATION)
            );
            set.start();
        }
    }

    /**
     * Returns 1000, which matches no item id here: no row is highlighted, and the drawer is kept
     * because the value is not NAVDRAWER_ITEM_INVALID. A subclass can override it to mark its own
     * row or to drop the drawer.
     */
    protected int getSelfNavDrawerItem() {

        return 1000;
    }

    /**
     * Sets the alpha of the toolbar's current background drawable to 0 and applies it again,
     * making the bar see-through.
     */
    @SuppressLint("NewApi")
    protected void setTranparentToolBar() {

        Drawable c = getToolBar().getBackground();


        c.setAlpha(Math.round(0));

        UIUtils.setBackground(getToolBar(), c);

    }

    /**
     * Called on every onResume; a subclass can override it to place content under the toolbar
     * instead.
     */
    protected void updateFragContentTopClearance()
    {
        setFragContentTopToolBar();
    }

    protected View getContentRootView() {

        return actContent;
    }

    /**
     * factor is the overlay alpha from 0 to 1, for example 0.6 when the sort menu opens. Being
     * clickable, the overlay takes taps meant for the content.
     */
    protected void dimRootView(float factor)
    {
        dimLayout.setAlpha(factor);
        dimLayout.setClickable(true);
        dimLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Resets alpha to 1 so the next dimRootView starts from a known value, then hides the overlay.
     */
    protected void unDimRootView()
    {
        dimLayout.setAlpha(1);
        dimLayout.setClickable(false);
        dimLayout.setVisibility(View.GONE);
    }

    /**
     * Pads the content top by the action bar height so it starts below the toolbar, and moves the
     * shadow to the same offset.
     */
    protected void setFragContentTopToolBar() {

        int actionBarClearance = UIUtils.calculateActionBarSize(this);

        mDrawShadowFrameLayout.setShadowTopOffset(actionBarClearance);
        actContent.setPadding(
                actContent.getPaddingLeft(),
                actionBarClearance,
                actContent.getPaddingRight(),
                actContent.getPaddingBottom()
        );
    }


    /**
     * Lets the content start at the top, under the toolbar, with the shadow at the edge.
     */
    protected void setFragContentBottomToolBar()
    {
        mDrawShadowFrameLayout.setShadowTopOffset(0);
        actContent.setPadding(
                actContent.getPaddingLeft(),
                0,
                actContent.getPaddingRight(),
                actContent.getPaddingBottom()
        );
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer indicator in step with the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Sets only the support action bar title; super.setTitle is not called.
     */
    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    public Toolbar getToolBar() {
        return mActionBarToolbar;
    }

    /**
     * The order matters. The wrapper is inflated detached, the subclass layout is added to
     * act_content, and the wrapper becomes the content view before the drawer is filled.
     * createNavDrawerItems and setupAccountBox use the activity's findViewById, which only finds
     * views once the content view is set.
     */
    @Override
    public void setContentView(int layoutResID) {
        toolbarLayout = getLayoutInflater().inflate(R.layout.toolbar, null, false);
        mDrawShadowFrameLayout = (DrawShadowFrameLayout) toolbarLayout.findViewById(R.id.toolbar_wrap);
        mActionBarToolbar = (CustomToolBar) toolbarLayout.findViewById(R.id.toolbar);

        mActionBarToolbar.setBackgroundColor(getResources().getColor(R.color.primaryColor));
        txtSelectedCity = (TextView) toolbarLayout.findViewById(R.id.txt_selected_city);
        sortMenu = (FloatingActionsMenu) toolbarLayout.findViewById(R.id.sort_menu);
        sortMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                dimRootView(0.6f);
            }

            @Override
            public void onMenuCollapsed() {
                unDimRootView();
            }
        });
        filterMenu = (FloatingActionButton) toolbarLayout.findViewById(R.id.filter_menu);

        // With no meta file the process is restarted from the splash screen. Otherwise meta
        // missing from memory is loaded from the file, and the city label is filled when a current
        // city is already in memory.
        if (MetaInfo.getMetaFromFile() == null)
        {
            restartApp();
        }
        else
        {
            if (MetaInfo.getMetaInfo() == null)
            {
                MetaInfo md = MetaInfo.getMetaFromFile();
                MetaInfo.setMetaInfo(md);
            }
            else if (MetaInfo.getMetaInfo().getCurrentCity() != null)
            {
                txtSelectedCity.setText(MetaInfo.getMetaInfo().getCurrentCity().getName());
            }
        }


        dimLayout = (FrameLayout) toolbarLayout.findViewById(R.id.dim_layout);
        // Collapsing the menu also fires onMenuCollapsed, so the overlay is hidden twice; the
        // second call only repeats the same settings.
        dimLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sortMenu.isExpanded())
                {
                    sortMenu.toggle();
                }
                unDimRootView();
            }
        });
        actContent = (FrameLayout) toolbarLayout.findViewById(R.id.act_content);

        // attachToRoot is true, so the subclass layout becomes a child of actContent.
        getLayoutInflater().inflate(layoutResID, actContent, true);

        if (mActionBarToolbar != null)
        {
            setSupportActionBar(mActionBarToolbar);
        }



        super.setContentView(toolbarLayout);

        int selfItem = getSelfNavDrawerItem();
        mDrawerLayout = (DrawerLayout) toolbarLayout.findViewById(R.id.drawerLayout);


        //navigationDrawer
        if (mDrawerLayout != null) {

            ScrimInsetsLayout navDrawer = (ScrimInsetsLayout) toolbarLayout.findViewById(R.id.navdrawer);
            // Opting out removes the drawer view, shows the up button and sets mDrawerLayout to
            // null, so later toggle and animation code skips the drawer paths.
            if (selfItem == NAVDRAWER_ITEM_INVALID) {
                if (navDrawer != null) {
                    ((ViewGroup) navDrawer.getParent()).removeView(navDrawer);
                }
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                mDrawerLayout = null;
            } else if (mDrawerLayout != null) {

                initDrawer();
                populateNavDrawer(true);
                Log.d(TAG, "setContentView");
                setupAccountBox();
            }
        }
    }

    /**
     * With true it always rebuilds. With false it rebuilds only when the list container exists and
     * is empty. Passing null throws on unboxing.
     */
    protected void populateNavDrawer(Boolean forceChange) {
        Log.d(TAG, "populateNavDrawer:" + forceChange);
        if (forceChange)
            createNavDrawer();
        else if (mDrawerItemsListContainer != null) {
            if (mDrawerItemsListContainer.getChildCount() == 0)
                createNavDrawer();
        }
    }

    protected void populateNavDrawer() {
        populateNavDrawer(false);
    }

    /**
     * Clears and refills both maps, adding the user section only while logged in, then builds rows
     * for the main section only. The user rows are built by setupAccountBox, which every forced
     * rebuild here is followed by.
     */
    protected void createNavDrawer() {
        Log.d(TAG, "createNavDrawer");

        if (mNavDrawerItems != null)
            mNavDrawerItems.clear();

        if (mNavDrawerUserItems != null)
            mNavDrawerUserItems.clear();

        mNavDrawerItems.put(NAVDRAWER_ITEM_HOME, new NavDrawerItem(R.drawable.ic_home_black, R.string.left_menu_home));
        mNavDrawerItems.put(NAVDRAWER_ITEM_NEAR_BY, new NavDrawerItem(R.drawable.ic_my_location_black, R.string.left_menu_nearby));
        // Shows the unread news count as the row's value.
        mNavDrawerItems.put(NAVDRAWER_ITEM_NEWS, new NavDrawerItem(R.drawable.ic_notifications_black, R.string.left_menu_news, GlobalApplication.getInstance().getNumHotNewsUnread(), true));
        mNavDrawerItems.put(NAVDRAWER_ITEM_TOP_MEMBER, new NavDrawerItem(R.drawable.ic_group_black, R.string.left_menu_topmember));
        mNavDrawerItems.put(NAVDRAWER_ITEM_EVENT, new NavDrawerItem(R.drawable.ic_schedule_black, R.string.left_menu_event));
        mNavDrawerItems.put(NAVDRAWER_ITEM_CATEGORY, new NavDrawerItem(R.drawable.ic_dns_black, R.string.left_menu_field));
        mNavDrawerItems.put(NAVDRAWER_ITEM_SEPARATOR, new NavDrawerItem(true));
        mNavDrawerItems.put(NAVDRAWER_ITEM_SHARE, new NavDrawerItem(R.drawable.ic_share_black, R.string.left_menu_share));
        // Inserted before ABOUT, so the intro row appears above it.
        mNavDrawerItems.put(NAVDRAWER_ITEM_INTRO, new NavDrawerItem(R.drawable.about_logo_gray, R.string.left_menu_intro));
        mNavDrawerItems.put(NAVDRAWER_ITEM_ABOUT, new NavDrawerItem(R.drawable.ic_info_black, R.string.left_menu_info));

        if (LoginManager.getManager().hasLogin())
        {
            // Read only after hasLogin, so the logged-in user is expected to be non-null here.
            User loggedUser = (User) LoginManager.getManager().getLoggedInUser();
            mNavDrawerUserItems.put(NAVDRAWER_ITEM_USER_STAND_BY_VOUCHER_CODES, new NavDrawerItem(R.drawable.ic_user_wallet, R.string.text_user_voucher_codes));
            mNavDrawerUserItems.put(NAVDRAWER_ITEM_SEPARATOR, new NavDrawerItem(true));

            // The user's totals are shown as the values of these rows.
            mNavDrawerUserItems.put(NAVDRAWER_ITEM_USER_CHECKIN, new NavDrawerItem(R.drawable.ic_beenhere_black, R.string.text_sliding_user_profile_exchange, loggedUser.getTotalCheckIn(), true));
            mNavDrawerUserItems.put(NAVDRAWER_ITEM_USER_COMMENT, new NavDrawerItem(R.drawable.ic_comment_black, R.string.text_sliding_user_profile_comment, loggedUser.getTotalComment(), true));
            mNavDrawerUserItems.put(NAVDRAWER_ITEM_USER_FAVORITE, new NavDrawerItem(R.drawable.ic_favorite_black_48dp, R.string.text_sliding_user_profile_favorite, loggedUser.getTotalFavorite(), true));
            mNavDrawerUserItems.put(NAVDRAWER_ITEM_USER_LIKE, new NavDrawerItem(R.drawable.ic_thumb_up_black, R.string.text_sliding_user_profile_like, loggedUser.getTotalLike(), true));

            mNavDrawerUserItems.put(NAVDRAWER_ITEM_SEPARATOR, new NavDrawerItem(true));

            mNavDrawerUserItems.put(NAVDRAWER_ITEM_USER_SETTINGS, new NavDrawerItem(R.drawable.ic_account_setting_grey, R.string.text_sliding_user_profile_setting));
            mNavDrawerUserItems.put(NAVDRAWER_ITEM_USER_LOGOUT, new NavDrawerItem(R.drawable.ic_settings_power_black, R.string.text_sliding_user_profile_logout));
            Log.d(TAG, "loggedUser.getTotalFavorite(): " + loggedUser.getTotalFavorite());

        }

        createNavDrawerItems();
    }

    /**
     * Starts a new id-to-view map, so views from the previous account list drop out of it until
     * populateAccountList adds them again.
     */
    protected void createNavDrawerItems() {

        mDrawerItemsListContainer = (ViewGroup) findViewById(R.id.navdrawer_items_list);
        if (mDrawerItemsListContainer != null)
        {

            mNavDrawerItemViews = new HashMap<>();
            mDrawerItemsListContainer.removeAllViews();
            for (Map.Entry<Integer, NavDrawerItem> entry : mNavDrawerItems.entrySet())
            {
                int key = entry.getKey();
                View v = makeNavDrawerItem(key, entry.getValue(), mDrawerItemsListContainer);
                mNavDrawerItemViews.put(key, v);
                mDrawerItemsListContainer.addView(v);
            }

            Log.d(TAG, "mDrawerItemsListContainer:" + mDrawerItemsListContainer.getChildCount());
        }
    }

    /**
     * Separators get the separator layout and are skipped by accessibility. Other rows take their
     * icon, title and value from the record, and get their colours and click handling here.
     */
    private View makeNavDrawerItem(final int itemId, NavDrawerItem record, ViewGroup container) {
        boolean selected = getSelfNavDrawerItem() == itemId;
        int layoutToInflate = 0;

        if (isSeparator(itemId)) {
            // we are adding a separator to the drawer
            layoutToInflate = R.layout.navdrawer_separator;
        } else if (itemId == NAVDRAWER_ITEM_SEPARATOR_SPECIAL){
            // we are adding a separator to the drawer
            layoutToInflate = R.layout.navdrawer_separator;
        } else {
            layoutToInflate = R.layout.navdrawer_item;
        }
        View view = getLayoutInflater().inflate(layoutToInflate, container, false);

        if (isSeparator(itemId)|| itemId == NAVDRAWER_ITEM_SEPARATOR_SPECIAL) {
            // we are adding a separator to the drawer
            UIUtils.setAccessibilityIgnore(view);
        }  else {
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            TextView valueView = (TextView) view.findViewById(R.id.value);
            // Negative ids that aren't separators read nothing from the record, which may be null
            // for them.
            int iconId = itemId >= 0 ? record.icon : 0;
            int titleId = itemId >= 0 ? record.titleId : 0;
            int value = itemId >= 0 ? record.value : 0;
            boolean showValue = itemId >= 0 ? record.showval : false;

            // An icon id of 0 hides the icon view; a title id of 0 leaves the layout's text.
            iconView.setVisibility(iconId > 0 ? View.VISIBLE : View.GONE);
            if (iconId > 0) {
                final String imageUri = "drawable://" + iconId;
                ImageLoader.getInstance().displayImage(imageUri, iconView, ImageLoadOption.options);
            }

            if (titleId > 0) {
                titleView.setText(getString(titleId));
            }

            // The value text is set only when showval is true; formatNavDrawerItem then hides the
            // value view for main-section rows that don't show one.
            if (showValue) {
                valueView.setText(String.valueOf(value));
            }
            formatNavDrawerItem(view, itemId, selected);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavDrawerItemClicked(itemId);
                }
            });
        }
        return view;
    }

    /**
     * Tapping the current screen's row only closes the drawer. Otherwise the row is highlighted
     * and the drawer closes right away, while navigation waits 100 ms so the ripple and close
     * animation can play.
     */
    private void onNavDrawerItemClicked(final int itemId) {
        if (itemId == getSelfNavDrawerItem()) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            return;
        }

        // delay transition so view can ripple before closing drawer
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToNavDrawerItem(itemId);
            }
        }, NAVDRAWER_LAUNCH_DELAY);

        setSelectedNavDrawerItem(itemId);
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * EVENT opens tab 1; CATEGORY, HOME and any other item open tab 0. This activity is finished
     * after MainActivity starts.
     */
    protected void gotoMainActivityTab(int item)
    {
        Intent intent = new Intent(this, MainActivity.class);
        int tab_pos = 0;

        switch (item)
        {
            case BaseActivity.NAVDRAWER_ITEM_EVENT:
                tab_pos = 1;
                break;
            case BaseActivity.NAVDRAWER_ITEM_CATEGORY:
                tab_pos = 0;
                break;
            default:
                tab_pos = 0;
                break;
        }

        Log.d(TAG, "gotoMainActivityTab: " + tab_pos);
        intent.putExtra("mainactivity_tab", tab_pos);
        startActivity(intent);

        finish();
    }

    /**
     * COMMENT maps to tab 0, CHECKIN to 1, LIKE to 2 and FAVORITE to 3; any other item keeps 5, so
     * SETTINGS opens tab 5.
     */
    protected void gotoUserInfoActivityTab(int item)
    {
        Log.d(TAG, "gotoUserInfoActivityTab - item: " + item);
        int tab_pos = 5;
        switch (item)
        {
            case BaseActivity.NAVDRAWER_ITEM_USER_CHECKIN:
                tab_pos = 1;
                break;
            case BaseActivity.NAVDRAWER_ITEM_USER_COMMENT:
                tab_pos = 0;
                break;
            case BaseActivity.NAVDRAWER_ITEM_USER_LIKE:
                tab_pos = 2;
                break;
            case BaseActivity.NAVDRAWER_ITEM_USER_FAVORITE:
                tab_pos = 3;
                break;
        }

        String className = this.getClass().getSimpleName();
        Log.d(TAG, "className: " + className);
        // Compares the simple class name. When already on UserInfoActivity it finishes first, so
        // the new instance replaces it instead of stacking on top.
        if (className.equals("UserInfoActivity"))
        {
            finish();
            Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra("vn.solvotia.happyvoucher.extra.userinfotab", tab_pos);
            intent.putExtra("profiletype", UserInfoActivity.TASK_VIEW_EDIT_SEFT_PROFILE);

            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra("vn.solvotia.happyvoucher.extra.userinfotab", tab_pos);
            intent.putExtra("profiletype", UserInfoActivity.TASK_VIEW_EDIT_SEFT_PROFILE);

            startActivity(intent);
        }
    }



    /**
     * Dispatches on the item id; ids with no case do nothing. Most cases send a "Menu" event hit
     * before starting their activity. Share passes the app name, a subject and a store listing
     * address to Const.shareAction.
     */
    public void goToNavDrawerItem(int item) {
        switch (item) {
            case NAVDRAWER_ITEM_HOME:
                gotoMainActivityTab(NAVDRAWER_ITEM_HOME);
                break;
            case NAVDRAWER_ITEM_NEAR_BY:
                tracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("Menu").setLabel("Menu Near By").setValue(0).build());
                tracker.enableAdvertisingIdCollection(true);
                Intent intentNearBy = new Intent(this, NearByActivity.class);
                startActivity(intentNearBy);
                break;

            case NAVDRAWER_ITEM_CATEGORY:
                tracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("Menu").setLabel("Menu Category").setValue(0).build());
                tracker.enableAdvertisingIdCollection(true);
                gotoMainActivityTab(NAVDRAWER_ITEM_CATEGORY);
                break;
            case NAVDRAWER_ITEM_EVENT:
                tracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("Menu").setLabel("Menu Event").setValue(0).build());
                tracker.enableAdvertisingIdCollection(true);
                gotoMainActivityTab(NAVDRAWER_ITEM_EVENT);
                break;
            case NAVDRAWER_ITEM_NEWS:
                tracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("Menu").setLabel("Menu Hot News").setValue(0).build());
                tracker.enableAdvertisingIdCollection(true);
                Intent intentHotNews = new Intent(this, HotNewsActivity.class);
                startActivity(intentHotNews);
                break;
            case NAVDRAWER_ITEM_TOP_MEMBER:
                tracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("Menu").setLabel("Menu Top Members").setValue(0).build());
                tracker.enableAdvertisingIdCollection(true);
                Intent intentTopMember = new Intent(this, TopMemberActivity.class);
                startActivity(intentTopMember);
                break;
            case NAVDRAWER_ITEM_SHARE:
                Const.shareAction(this, getResources().getString(R.string.app_name),
                        getResources().getString(R.string.share_subject),
                        "https://play.google.com/store/apps/details?id=vn.solvotia.mobivip");
                break;
            case NAVDRAWER_ITEM_INTRO:
                tracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("Menu").setLabel("Menu Intro").setValue(0).build());
                tracker.enableAdvertisingIdCollection(true);
                Intent intentIntro = new Intent(this, GuideActivity.class);
                startActivity(intentIntro);
                break;
            case NAVDRAWER_ITEM_ABOUT:
                Log.d(TAG, "NAVDRAWER_ITEM_ABOUT");
                Intent intentAbout = new Intent(this, ContactWithUsActivity.class);
                startActivity(intentAbout);
                break;
            case NAVDRAWER_ITEM_USER_CHECKIN:
                gotoUserInfoActivityTab(NAVDRAWER_ITEM_USER_CHECKIN);
                break;
            case NAVDRAWER_ITEM_USER_COMMENT:
                gotoUserInfoActivityTab(NAVDRAWER_ITEM_USER_COMMENT);
                break;
            case NAVDRAWER_ITEM_USER_FAVORITE:
                gotoUserInfoActivityTab(NAVDRAWER_ITEM_USER_FAVORITE);
                break;
            case NAVDRAWER_ITEM_USER_LIKE:
                gotoUserInfoActivityTab(NAVDRAWER_ITEM_USER_LIKE);
                break;
            case NAVDRAWER_ITEM_USER_SETTINGS:
                gotoUserInfoActivityTab(NAVDRAWER_ITEM_USER_SETTINGS);
                break;
            case NAVDRAWER_ITEM_USER_LOGOUT:

                // The logout callback may arrive off the UI thread. It clears the user, rebuilds
                // the drawer and account box, then starts MainActivity with
                // FLAG_ACTIVITY_NEW_TASK.
                LoginManager.LogoutCallback mLogoutCallBack = new LoginManager.LogoutCallback() {
                    @Override
                    public void onLogout() {
                        BaseActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginManager.getManager().setLoggedInUser(null);
                                populateNavDrawer(true);
                                setupAccountBox();
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });

                    }
                };

                LoginManager.getManager().logout(this, "vn.solvotia.users", mLogoutCallBack);
                break;
            case NAVDRAWER_ITEM_USER_STAND_BY_VOUCHER_CODES:
                Intent standByCodesIntent = new Intent(getApplicationContext(), UserVoucherCodeListActivity.class);
                startActivity(standByCodesIntent);
        }
    }

    /**
     * Reformats every row in the map; only the row whose id equals itemId gets the selected
     * colours.
     */
    private void setSelectedNavDrawerItem(int itemId) {
        if (mNavDrawerItemViews != null) {
            for (Map.Entry<Integer, View> entry : mNavDrawerItemViews.entrySet())
            {
                formatNavDrawerItem(entry.getValue(), entry.getKey(), itemId == entry.getKey());
            }
        }
    }

    /**
     * Returns for separators. Otherwise it sets selected or normal text colours and icon tint, and
     * hides the value view when a main-section record has showval false. User-section ids aren't
     * in mNavDrawerItems, so their value view keeps its visibility.
     */
    private void formatNavDrawerItem(View view, int itemId, boolean selected) {
        if (isSeparator(itemId) ) {
            // not applicable
            return;
        }

        NavDrawerItem record = mNavDrawerItems.get(itemId);

        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView valueView = (TextView) view.findViewById(R.id.value);

        valueView.setTextColor(selected ? getResources().getColor(R.color.navdrawer_text_color_selected) : getResources().getColor(R.color.navdrawer_text_color));
        titleView.setTextColor(selected ? getResources().getColor(R.color.navdrawer_text_color_selected) : getResources().getColor(R.color.navdrawer_text_color));
        iconView.setColorFilter(selected ? getResources().getColor(R.color.navdrawer_icon_tint_selected) : getResources().getColor(R.color.navdrawer_icon_tint));


        if (record != null && !record.showval)
            valueView.setVisibility(View.GONE);
    }

    /**
     * True when either map holds a separator record under the id; for -2 that holds whenever
     * either section has a separator.
     */
    private boolean isSeparator(int itemId) {

        return (mNavDrawerItems.get(itemId)  != null && mNavDrawerItems.get(itemId).separator)  || (mNavDrawerUserItems.get(itemId)  != null && mNavDrawerUserItems.get(itemId).separator) ;
    }


    /**
     * Any exception is caught, including the NullPointerException thrown when no view has focus,
     * so in that case the call does nothing.
     */
    protected void forceHideSoftKeyboard()
    {
        try
        {
            InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception ex)
        {

        }

    }

    /**
     * Ties the drawer to the toolbar; the overrides only call super. With HomeAsUpIndicator false,
     * the drawer icon is replaced by the theme's up arrow, which goes back.
     */
    private void initDrawer()
    {
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mActionBarToolbar, R.string.app_name, R.string.app_name)
        {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

            }
        };

        // HomeAsUpIndicator is read here, inside setContentView, so setDrawerIndicatorDisable has
        // effect only if called before it.
        if (!HomeAsUpIndicator)
        {
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.setHomeAsUpIndicator(getDrawerToggleDelegate().getThemeUpIndicator());
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        mDrawerLayout.setDrawerListener(drawerToggle);
    }



    public void onClick_QRCodeScan(View v)
    {
    }

    public void onClick_ChooseCity(View v)
    {

    }

    public void onClick_Login(View v)
    {
        // Has the View-argument signature that android:onClick in a layout requires; results come
        // back through mLoginCallBackListener.
        LoginManager.getManager().justlogin(this, mLoginCallBackListener);
    }

    public void onClick_Register(View v)
    {
        LoginManager.getManager().signup(this, mLoginCallBackListener);
    }

    /**
     * Must be called before setContentView, because initDrawer reads the flag there.
     */
    protected void setDrawerIndicatorDisable() {
        HomeAsUpIndicator = false;
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator with the drawer's restored open or closed state; the toggle is null
        // on screens without a drawer.
        if (drawerToggle != null)
            drawerToggle.syncState();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.global, menu);

        // Returning true shows the global menu on every screen that doesn't override this.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Search and home are handled here, but the method still returns super's result.
        if (id == R.id.action_search)
        {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        }


        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLogin() {
        // a user has just login from other activity
        Log.d(TAG, "onLogin");
        // Posted to the UI thread because the listener may be called from elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                populateNavDrawer(true);
                setupAccountBox();
            }
        });
    }

    @Override
    public void onLogout() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart: analytics activity reporting and the login listener are active only
        // while the activity is started.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        LoginManager.getManager().removeLoginListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        LoginManager.getManager().addLoginListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the top padding is reset even if a subclass changed it.
        updateFragContentTopClearance();

        // Restores meta from the app's private file when memory holds none. Read or parse failures
        // are printed and ignored, leaving meta null.
        if (MetaInfo.getMetaInfo() == null)
        {
            String appPackageName = GlobalApplication.getInstance().getPackageName();
            // Built from the package name: for package "a.b" the path is "/data/data/a.b/meta".
            String metaPath = "/data/data/" + appPackageName + "/meta";
            File file = new File(metaPath);
            if (file.exists())
            {
                try
                {

                    String metaString = Request.getStringFromFile(metaPath);
                    // An empty file is skipped, and a null from valueOf leaves the in-memory meta
                    // unset.
                    if (!metaString.isEmpty())
                    {
                        MetaInfo oldMeta = MetaInfo.valueOf(metaString);
                        if (oldMeta != null)
                        {
                            MetaInfo.setMetaInfo(oldMeta);
                        }
                    }

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        // onResume already runs on the UI thread, so runOnUiThread executes this at once rather
        // than later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                populateNavDrawer(true);
                setupAccountBox();
            }
        });
    }

    /**
     * Returns true only the first time any instance of this concrete class asks. The flag is
     * stored under "isfirst_" plus the class name, for example
     * "isfirst_vn.solvotia.mobivip.activity.MainActivity", and is saved as 1 before returning.
     */
    protected Boolean isFirstScreenViewed()
    {
        String screen_name = this.getClass().getName();
        String pref_key =  "isfirst_" + screen_name;
        SharedPreferencesUtil sharePreference = new SharedPreferencesUtil(this, Const.PREFERENCE_NAME, MODE_PRIVATE);
        // An absent key reads as 0 and counts as a first view; any stored value of 1 or more means
        // already seen.
        int isfirst = sharePreference.getItem(pref_key, 0);
        Boolean b = false;
        if (isfirst < 1)
        {
            sharePreference.saveItem(pref_key, 1);
            b = true;
        }
        return b;
    }

    /**
     * Schedules SplashActivity 100 ms ahead on the wall clock and then ends the process, so the
     * app starts again from the splash screen. FLAG_CANCEL_CURRENT replaces any earlier pending
     * intent with the same request code.
     */
    protected void restartApp()
    {
        Intent mStartActivity = new Intent(this, SplashActivity.class);
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100 , mPendingIntent);
        System.exit(0);
    }



    /**
     * Empty and does not call super; a subclass that needs results must override it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }



    /**
     * Called after starting an activity: the new screen slides in from the right and the old one
     * out to the left.
     */
    public void startActivityAnimation()
    {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The reverse slide, used when leaving a screen.
     */
    public void exitActivityAnimation()
    {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


}
