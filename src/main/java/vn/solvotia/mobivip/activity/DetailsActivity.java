/*
 * Shows one merchant's detail screen and runs its voucher-code flow. onCreate binds every view and
 * tap handler, fills the screen at once from a Restaurant passed in the intent when no "Pro_ID" is
 * given, and then starts a loader that fetches the full record. onLoadFinished replaces the shared
 * restaurant field, redraws through initView, checks like and favorite state for a logged-in user
 * and starts two chained countdowns. The first timer runs until the voucher window opens and the
 * second until it closes, and each calls updateGetVoucherStatus to switch between the get-code
 * buttons, the shown code and the finished notice. A second loader counts member photos for the
 * picture total, and the like, favorite and comment handlers keep on-screen counters in step by
 * local increments.
 */
package vn.solvotia.mobivip.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.adapter.AddressAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.GetVoucherCode;
import vn.solvotia.mobivip.loader.HelpAsyncTask;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.loader.RestaurantDetailsLoader;
import vn.solvotia.mobivip.loader.RestaurantGalleryLoader;
import vn.solvotia.mobivip.model.FavoriteItem;
import vn.solvotia.mobivip.model.LikeItem;
import vn.solvotia.mobivip.model.MetaInfo;
import vn.solvotia.mobivip.model.ResAddressItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.module.IOnRequestComplete;
import vn.solvotia.mobivip.ui.CircleImage;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.HelpDialog;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.ui.ReportWrongRestaurantDialog;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.GlobalApplication;
import vn.solvotia.mobivip.util.ImageLoadOption;
import vn.solvotia.mobivip.util.SharedPreferencesUtil;
import vn.solvotia.mobivip.util.StringUtil;
import vn.solvotia.mobivip.util.TypefaceUtil;
import vn.solvotia.mobivip.util.UIUtils;

/**
 * Acts as the callback for two loaders, told apart by id: PRODUCT_DETAIL_LOADER_ID for the
 * merchant record and PRODUCT_COMMENT_IMAGE for the member photo count. It is also the Refreshable
 * that the empty loading view calls when the user asks to retry.
 */
public class DetailsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<BaseResult>,Refreshable {

    /**
     * Kept empty, so this screen makes no top-clearance adjustment of its own.
     */
    @Override
    protected void updateFragContentTopClearance() {

    }

    /**
     * Kept so refreshData can reload the details request; it stays null until onCreateLoader
     * builds it for PRODUCT_DETAIL_LOADER_ID.
     */
    BaseLoader detailsLoader;

    /**
     * Loader id 0 fetches the merchant record and id 1 fetches member gallery images only to count
     * them; onLoadFinished picks its branch from these ids.
     */
    private static final int PRODUCT_DETAIL_LOADER_ID = 0;
    private static final int PRODUCT_COMMENT_IMAGE = 1;

    TextView tvComment,tvFavorite,tvLike;
    ScrollView scrollProduct;
    LinearLayout layoutPhone, layoutBottom,layoutViewFavorite;
    LinearLayout layoutViewComment,layoutViewImage,layoutViewLike;
    RelativeLayout layoutViewAddressList,rLayoutWifiPass;
    LinearLayout layoutViewInfoDetail,lLayoutGroupPrices,lLayoutGroupPhoneNumber;
    LinearLayout lLayoutGroupAddress,lLayoutGroupInfosDetail;
    RelativeLayout layoutMerchantStatus;
    ImageView ivStatusInfo,ivAddessListArrow;
    RelativeLayout resTopLayout;
    LinearLayout lLayoutTitleAddress,lLayoutHelp;
    private WebView docViewContent;
    TextView tvTitle,tvPhone,tvDetails,tvMerchantStatus,tvPicture;
    TextView tvMinPrice,tvMaxPrice,tvViewMoreAddress,tvWifiPassword;
    TextView tvNextPromotionTitle, tvNextPromotionTimeRange;
    TextView tvPhoneContact, tvVoucherCode;
    ImageView ivTop,ivHelp;
    CircleImage circleDiscount,circleNextPromotion;
    RelativeLayout layoutPopupNextPromotion;
    /**
     * Mirrors whether layoutPopupNextPromotion is visible so the discount circle can toggle it;
     * every place that shows or hides the popup sets this flag too.
     */
    private boolean isNextPromotionShowing;
    LinearLayout layoutReportMerchant;
    LinearLayout lLayoutGetVoucherCodeButtons, lLayoutShowVoucherCode, lLayoutMerchantFinish, lLayoutVoucherCode,lLayoutPhoneContact;
    LinearLayout lLayoutGetCodeButtons, lLayoutBtnDownApp, lLayoutBtnDownAppInCode;
    TextView tvVoucherTimeLeft;
    Button btnGetVoucherCode, btnDownloadAppInCode, btnDownloadApp;

    int heightScreen;
    /**
     * detailImages is the merchant's own picture total and commentImages the member photo count
     * from the gallery loader; tvPicture shows their sum, and both start at 0.
     */
    int detailImages;
    int commentImages;

    double voucherCodeLeftTime;
    Dialog dialogVoucherCode;
    /**
     * Shared by both help handlers and filled in place, so one successful load serves the help row
     * and the help icon alike.
     */
    ArrayList<String> helpContent;

    User user;
    String TAG = "DetailsActivity";
    Restaurant restaurant;

    AlertDialog.Builder alertbox;
    ListView lvAddressList;
    AddressAdapter addressAdapter;
    /**
     * True while the address list is expanded to its full height; each tap on the address title
     * flips it.
     */
    boolean lvProvinceIsExpanding;
    /**
     * Tracks whether tvDetails shows all its lines; the expand toggle sets it, and so does
     * initView when the record asks for an expanded description.
     */
    boolean isExpandedDetail;

    LinearLayout actionLike,actionComment,actionFavorite,actionShare;
    ImageView ivActionLike,ivActionFavorite;
    EmptyLoadingView productDetailEmptyLoader;

    /**
     * Merchant id from the "Pro_ID" extra. A value of 0 means no id was given, and the parcelled
     * Restaurant then supplies both the first view and the id to load.
     */
    int resId;
    /**
     * Value of the "noti_open_detail" extra; together with startFromDialog it decides in
     * onBackPressed whether back goes to MainActivity.
     */
    int extraNotiValues;
    boolean startFromDialog;
    ResAddressItem mChooseBranch;

    /**
     * Two chained timers: voucherCountDown runs until the voucher window opens, and its onFinish
     * starts countDownEnd, which runs until the window closes. Each is cancelled before being
     * replaced, and both are cancelled in onDestroy and onBackPressed.
     */
    VoucherCountDownStart voucherCountDown;
    VoucherCountDownEnd countDownEnd;
    TimeCountDown countDown;
    /**
     * Checked by TimeCountDown before it dismisses the voucher dialog; onDestroy clears it so a
     * late finish leaves the dialog alone.
     */
    boolean isCountDown;
    String code;
    Date dateTime;
    long minute, second;
    int codeMinute, codeSecond;
    Animation animAppear, animDown, animUp;
    /**
     * Whether the voucher window is open. It starts false, only the two countdown timers set it,
     * and updateGetVoucherStatus picks its layout from it.
     */
    boolean isMerchantActive;
    long startTime = 60 * 1000;
    Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Send a screen view.
        tracker = ((GlobalApplication) getApplication()).getTracker(GlobalApplication.TrackerName.APP_TRACKER);
        // The screen name is the TAG string, and the events sent from the click handlers below
        // also use TAG as their category.
        tracker.setScreenName(TAG);

        setDrawerIndicatorDisable();
        setContentView(R.layout.activity_restaurant_details);

        // Sets the toolbar background to alpha 0 of 255, fully transparent, so the header image
        // shows behind it; the drawable is then applied back through UIUtils.setBackground.
        Drawable background = getToolBar().getBackground();
        background.setAlpha(0);

        UIUtils.setBackground(getToolBar(), background);

        animDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down);
        animUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
        animAppear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.appear);

        // A non-cancelable alert builder whose only button, OK, dismisses the dialog; no title or
        // message is set on it here.
        alertbox = new AlertDialog.Builder(this);
        alertbox.setCancelable(false);
        alertbox.setPositiveButton(R.string.text_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                    }
                });


        // layoutPhone here and lLayoutGroupPhoneNumber below both look up
        // R.id.lLayoutGroupPhoneNumber, so they hold the same view. The tap handler on one and the
        // visibility changes made through either act on one row.
        lvAddressList = (ListView)findViewById(R.id.lvAddressList);
        layoutPhone = (LinearLayout) findViewById(R.id.lLayoutGroupPhoneNumber);

        layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom_product_details);

        // The bottom action bar stays hidden until a details load succeeds; onLoadFinished then
        // shows it with the appear animation.
        layoutBottom.setVisibility(View.GONE);

        layoutViewComment = (LinearLayout) findViewById(R.id.linear_layout_view_comment);
        layoutViewImage = (LinearLayout) findViewById(R.id.linear_layout_view_images);
        layoutViewFavorite = (LinearLayout) findViewById(R.id.linear_layout_view_favorite);
        layoutViewLike = (LinearLayout) findViewById(R.id.linear_layout_view_like);
        layoutViewAddressList = (RelativeLayout)findViewById(R.id.rLayoutTitleAddress);
        layoutViewInfoDetail = (LinearLayout)findViewById(R.id.lLayoutGroupInfosDetail);
        layoutMerchantStatus = (RelativeLayout)findViewById(R.id.layoutMerchantStatus);
        lLayoutTitleAddress = (LinearLayout)findViewById(R.id.lLayoutTitleAddress);
        lLayoutHelp = (LinearLayout)findViewById(R.id.lLayoutDetailHelp);
        lLayoutPhoneContact = (LinearLayout)findViewById(R.id.lLayoutPhoneContact);

        // All voucher areas start hidden. updateGetVoucherStatus and the get-code handler choose
        // which one to show once the record and the timers say whether the window is open.
        lLayoutShowVoucherCode = (LinearLayout)findViewById(R.id.lLayoutShowVoucherCode);
        lLayoutShowVoucherCode.setVisibility(View.GONE);

        lLayoutGetVoucherCodeButtons = (LinearLayout)findViewById(R.id.lLayoutGetVoucherCodeButtons);
        lLayoutGetVoucherCodeButtons.setVisibility(View.GONE);

        lLayoutMerchantFinish = (LinearLayout)findViewById(R.id.lLayoutMerchantFinish);
        lLayoutMerchantFinish.setVisibility(View.GONE);

        lLayoutVoucherCode = (LinearLayout)findViewById(R.id.lLayoutVoucherCode);
        // A long press opens MerchantConfirmActivity with the restaurant and its current code
        // under request 101. A RESULT_OK reply clears the code and brings back the get-code
        // buttons in onActivityResult.
        lLayoutVoucherCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MerchantConfirmActivity.class);

                intent.putExtra("Restaurant", restaurant);
                intent.putExtra("QrCode", restaurant.getVoucherCode());
                startActivityForResult(intent,101);
                return true;
            }
        });

        lLayoutGetCodeButtons = (LinearLayout)findViewById(R.id.lLayoutGetCodeButtons);
        lLayoutGetCodeButtons.setVisibility(View.GONE);

        lLayoutBtnDownApp = (LinearLayout)findViewById(R.id.lLayoutBtnDownApp);
        lLayoutBtnDownApp.setVisibility(View.GONE);
        lLayoutBtnDownAppInCode = (LinearLayout)findViewById(R.id.lLayoutBtnDownAppInCode);
        lLayoutBtnDownAppInCode.setVisibility(View.GONE);


        lLayoutGroupPrices = (LinearLayout)findViewById(R.id.lLayoutGroupPrices);
        lLayoutGroupPhoneNumber = (LinearLayout)findViewById(R.id.lLayoutGroupPhoneNumber);
        lLayoutGroupAddress = (LinearLayout)findViewById(R.id.lLayoutGroupAddress);
        lLayoutGroupInfosDetail = (LinearLayout)findViewById(R.id.lLayoutGroupInfosDetail);

        helpContent = new ArrayList<>();

        lLayoutHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The help text is loaded only once, in the background, and the tap that asked for
                // it opens it once it has come, if the screen is still shown. A failed or empty
                // load leaves the list empty so the next tap tries again.
                if(helpContent.size() == 0) {
                    try {
                        HelpAsyncTask.loadThenTap(DetailsActivity.this, helpContent, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(helpContent.size() > 0) {
                    UIUtils.tmpDisableClickOnView(lLayoutHelp, 1000);
                    HelpDialog helpDialog = new HelpDialog(DetailsActivity.this, helpContent);
                    helpDialog.show();
                }
            }
        });

        ivHelp = (ImageView)findViewById(R.id.ivHelp);
        // Same load-then-show flow as the help row above, except that the one-second
        // UIUtils.tmpDisableClickOnView call targets ivHelp itself.
        ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(helpContent.size() == 0) {
                    try {
                        HelpAsyncTask.loadThenTap(DetailsActivity.this, helpContent, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(helpContent.size() > 0) {
                    UIUtils.tmpDisableClickOnView(ivHelp, 1000);
                    HelpDialog helpDialog = new HelpDialog(DetailsActivity.this, helpContent);
                    helpDialog.show();
                }
            }
        });

        resTopLayout = (RelativeLayout)findViewById(R.id.resTopLayout);

        rLayoutWifiPass = (RelativeLayout)findViewById(R.id.rLayoutWifiPassword);
        ivAddessListArrow = (ImageView)findViewById(R.id.ivAddessListArrow);
        ivAddessListArrow.setVisibility(View.GONE);
        tvViewMoreAddress = (TextView)findViewById(R.id.tvViewMoreAddress);

        // The next-promotion popup starts hidden. initView opens it when the next promotion has
        // both a start time and an end time, and a tap on the popup closes it.
        layoutPopupNextPromotion = (RelativeLayout)findViewById(R.id.layoutPopupNextPromotion);
        layoutPopupNextPromotion.setVisibility(View.GONE);
        isNextPromotionShowing = false;
        layoutPopupNextPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutPopupNextPromotion.setVisibility(View.GONE);
                isNextPromotionShowing = false;
            }
        });

        scrollProduct = (ScrollView) findViewById(R.id.scrollViewProductDetails);
        scrollProduct.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                int scrollY =  scrollProduct.getScrollY();
                double a = 0.5;
                int k=(int) (scrollY*a);
                if(k>=0&&k<250){
                    int kq = (int) (scrollY*a);
                }
            }
        });

        ivTop = (ImageView)findViewById(R.id.ivTopMerchantImage);
        ivStatusInfo = (ImageView)findViewById(R.id.ivStatusResInfoDetail);
        tvComment = (TextView)findViewById(R.id.tvNumBinhLuanCTSP);
        tvPicture = (TextView)findViewById(R.id.tvNumHinhAnhCTSP);
        tvFavorite = (TextView)findViewById(R.id.tvNumYeuThichCTSP);
        tvLike = (TextView)findViewById(R.id.tvNumThichCTSP);
        docViewContent = (WebView)findViewById(R.id.txtSumary);
        tvPhone = (TextView)findViewById(R.id.tvSoDienThoaiCTSP);
        tvDetails = (TextView)findViewById(R.id.tvDetailsInfo);
        tvMerchantStatus = (TextView)findViewById(R.id.tvMerchantStatus);
        tvMinPrice = (TextView)findViewById(R.id.tvMinPrice);
        tvMaxPrice = (TextView)findViewById(R.id.tvMaxPrice);
        tvTitle = (TextView)findViewById(R.id.tvTitleIntroMerchantDetail);
        tvTitle.setTypeface(TypefaceUtil.getInstance().getBoldItalicFont());

        tvNextPromotionTitle = (TextView)findViewById(R.id.tvNextPromotionTitle);
        tvNextPromotionTimeRange = (TextView)findViewById(R.id.tvTimeRangeNextPromotion);
        tvPhoneContact = (TextView)findViewById(R.id.tvPhoneContact);
        tvWifiPassword = (TextView)findViewById(R.id.tvWifiPassword);
        tvVoucherCode = (TextView)findViewById(R.id.tvVoucherCode);

        btnGetVoucherCode = (Button)findViewById(R.id.btnGetVoucherCodeResDetail);
        btnGetVoucherCode.setVisibility(View.GONE);
        btnDownloadAppInCode = (Button)findViewById(R.id.btnDownloadAppInCode);
        btnDownloadAppInCode.setVisibility(View.GONE);
        btnDownloadApp = (Button)findViewById(R.id.btnDownloadApp);
        btnDownloadApp.setVisibility(View.GONE);

        layoutReportMerchant = (LinearLayout)findViewById(R.id.layoutReportMerchant);

        productDetailEmptyLoader = (EmptyLoadingView)findViewById(R.id.productDetailEmptyLoader);
        productDetailEmptyLoader.setRefreshable(this);

        actionLike=(LinearLayout)findViewById(R.id.linearActionLike);
        actionComment=(LinearLayout)findViewById(R.id.linearActionComment);
        actionFavorite=(LinearLayout)findViewById(R.id.linearActionFavorite);
        actionShare=(LinearLayout)findViewById(R.id.linearActionShare);
        ivActionLike=(ImageView)findViewById(R.id.ivActionLike);
        ivActionFavorite=(ImageView)findViewById(R.id.ivActionFavorite);

        circleDiscount = (CircleImage)findViewById(R.id.circleImageDiscount);
        // Set up here with the layout height the circle has at this point. initView repeats the
        // call after setting the promotion, by which time the height computed further down has
        // been applied.
        circleDiscount.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, circleDiscount.getLayoutParams().height,CircleImage.TASK_DISPLAY_WITH_TXT);
        // Toggles the next-promotion popup only when the record has a next promotion; otherwise
        // the tap does nothing.
        circleDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(restaurant.getNextPromotion() != null) {
                    if (isNextPromotionShowing) {
                        layoutPopupNextPromotion.setVisibility(View.GONE);
                        isNextPromotionShowing = false;
                    } else {
                        layoutPopupNextPromotion.setVisibility(View.VISIBLE);
                        isNextPromotionShowing = true;
                    }
                }
            }
        });

        circleNextPromotion = (CircleImage)findViewById(R.id.circleImageNextDiscount);
        circleNextPromotion.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, circleNextPromotion.getLayoutParams().height,CircleImage.TASK_DISPLAY_WITH_TXT);

        // The header takes a third of the screen height, and the discount circle is sized from
        // that. With a 1920-pixel screen the header is 640 pixels, and if
        // detail_circle_image_value held 4.0 the circle would be 640 / 4 = 160 pixels. The float
        // is read with resolveRefs true, so the resource may refer to another value.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        heightScreen = displaymetrics.heightPixels;
        ViewGroup.LayoutParams resTopLayoutParams=resTopLayout.getLayoutParams();
        resTopLayoutParams.height=heightScreen/3;
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.detail_circle_image_value, outValue, true);
        float value = outValue.getFloat();
        ViewGroup.LayoutParams circleImageParam = circleDiscount.getLayoutParams();
        circleImageParam.height = (int) (resTopLayoutParams.height / value);
        circleDiscount.setLayoutParams(circleImageParam);

        // Without "Pro_ID", the intent must carry a parcelled "Restaurant", which fills the screen
        // at once and supplies the id for the details loader. With an id, the screen stays mostly
        // empty until onLoadFinished.
        resId = getIntent().getIntExtra("Pro_ID", 0);
        extraNotiValues = getIntent().getIntExtra("noti_open_detail",0);
        startFromDialog = getIntent().getBooleanExtra("start_from_dialog",false);
        if(resId == 0) {
            restaurant = getIntent().getParcelableExtra("Restaurant");
            initView();
        }

        getSupportActionBar().setTitle("");

        // The user logged in when the screen was created. It may be null, and the like, favorite
        // and comment handlers then skip updating the user's totals and the drawer.
        user = (User)LoginManager.getManager().getLoggedInUser();

        // Reporting needs a network connection and a loaded record. With a connection but no
        // record the tap does nothing, and without a connection it shows the check-network toast.
        layoutReportMerchant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.tmpDisableClickOnView(v, 500);
                if(Const.haveInternet(DetailsActivity.this)) {
                    if(DetailsActivity.this.restaurant != null) {
                        ReportWrongRestaurantDialog reportDialog = new ReportWrongRestaurantDialog(DetailsActivity.this, DetailsActivity.this.restaurant);
                        reportDialog.show();
                    }
                } else {
                    Toast.makeText(DetailsActivity.this, getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // If a code is already held, the handler only swaps the buttons for the code area.
        // Otherwise it needs a connection, then a login through LoginManager, and it sends
        // GetVoucherCode only after the login succeeds; a failed login does nothing.
        btnGetVoucherCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("Get")
                        .setLabel("Get Voucher Code")
                        .setValue(0)
                        .build());

                tracker.enableAdvertisingIdCollection(true);
                UIUtils.tmpDisableClickOnView(v,500);

                if(restaurant.getVoucherCode() == null) {
                    if (Const.haveInternet(DetailsActivity.this)) {
                        LoginManager.LoginCallback loginCallBack = new LoginManager.LoginCallback() {
                            @Override
                            public void onLoginSucceed() {

                                GetVoucherCode getVoucherCode = new GetVoucherCode(DetailsActivity.this, restaurant, new IOnRequestComplete() {
                                    @Override
                                    public void onRequestComplete(String request) {
                                        Log.d(TAG, "onRequestComplete: " + request);
                                        try {
                                            // The reply must be a JSON object containing a "code"
                                            // object, which becomes the restaurant's VoucherCode
                                            // before the layouts swap. If parsing throws, the
                                            // stack trace is printed and the screen stays on the
                                            // get-code buttons.
                                            JSONObject jsonData = new JSONObject(request);
                                            Restaurant.VoucherCode voucherCode = Restaurant.VoucherCode.getVoucherCode(jsonData.getJSONObject("code"));
                                            restaurant.setVoucherCode(voucherCode);
                                            lLayoutGetVoucherCodeButtons.setVisibility(View.GONE);
                                            lLayoutShowVoucherCode.setVisibility(View.VISIBLE);

                                            showVoucherCodeLayout(voucherCode);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                getVoucherCode.execute();
                            }

                            @Override
                            public void onLoginFailed(int error) {
                            }
                        };
                        LoginManager.getManager().login(DetailsActivity.this, loginCallBack);
                    } else {
                        Toast.makeText(DetailsActivity.this, getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    lLayoutGetVoucherCodeButtons.setVisibility(View.GONE);
                    lLayoutShowVoucherCode.setVisibility(View.VISIBLE);
                }

            }
        });

        // ACTION_DIAL opens the dialer with tvPhone's text filled in rather than placing the call,
        // so no call permission is involved.
        layoutPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + tvPhone.getText().toString()));
                startActivity(callIntent);
            }
        });

        // Each list viewer below logs a "View" event with its own label, then opens its list with
        // the whole restaurant as the "Restaurant" extra. The favorite and like viewers skip the
        // open when no record is set.
        layoutViewComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("View")
                        .setLabel("View Merchant Comments")
                        .setValue(0)
                        .build());

                tracker.enableAdvertisingIdCollection(true);
                Intent intent = new Intent(DetailsActivity.this,RestaurantCommentListActivity.class);
                intent.putExtra("Restaurant",restaurant);
                startActivity(intent);
            }
        });

        layoutViewImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("View")
                        .setLabel("View Merchant Images")
                        .setValue(0)
                        .build());

                tracker.enableAdvertisingIdCollection(true);
                Intent intent = new Intent(getApplicationContext(),ViewAlbumActivity.class);
                intent.putExtra("Restaurant",restaurant);
                startActivity(intent);
            }
        });

        layoutViewFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("View")
                        .setLabel("View Favorite User List")
                        .setValue(0)
                        .build());

                tracker.enableAdvertisingIdCollection(true);
                if(restaurant!=null){
                    Intent intent=new Intent(getApplicationContext(),FavoriteListActivity.class);
                    intent.putExtra("Restaurant",restaurant);
                    startActivity(intent);
                }

            }
        });

        layoutViewLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("View")
                        .setLabel("View Like User List")
                        .setValue(0)
                        .build());

                tracker.enableAdvertisingIdCollection(true);
                if(restaurant!=null){
                    Intent intent=new Intent(getApplicationContext(),LikeListActivity.class);
                    intent.putExtra("Restaurant",restaurant);
                    startActivity(intent);
                }

            }
        });

        // Expanding switches tvDetails to multi-line, plays the scale-down animation and scrolls
        // to the bottom; collapsing returns it to a single line with the scale-up animation. The
        // scroll is posted so it runs after the layout pass that gives the longer text its height;
        // run at once, it would stop at the old bottom.
        layoutViewInfoDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isExpandedDetail){
                    tvDetails.setSingleLine(false);
                    isExpandedDetail=true;
                    tvDetails.setAnimation(animDown);
                    ivStatusInfo.setImageResource(R.drawable.ic_arrow_up);
                    scrollProduct.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollProduct.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }else{
                    tvDetails.setSingleLine(true);
                    isExpandedDetail=false;
                    tvDetails.setAnimation(animUp);
                    ivStatusInfo.setImageResource(R.drawable.ic_arrow_down);
                }
            }
        });

        // Like and favorite only change this screen's copy. On success the merchant count rises by
        // one locally, so 41 likes shows 42 without a reload. For a logged-in user the user's
        // total also rises by one and the drawer is rebuilt.
        actionLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LikeItem.LikeCallBack callback = new LikeItem.LikeCallBack() {

                    @Override
                    public void onLikeSuccess(int type, int resourceId, int resourceType) {
                        ivActionLike.setImageResource(R.drawable.ic_thumb_up_black_48dp_liked);
                        restaurant.setTotalLike(restaurant.getTotalLike()+1);
                        tvLike.setText(""+restaurant.getTotalLike());

                        if(user!=null){
                            int tempTtLike=user.getTotalLike()+1;
                            user.setTotalLike(tempTtLike);
                            createNavDrawer();
                        }
                    }

                    @Override
                    public void onLikeFail(int type, int resourceId, int resourceType, Request.ErrorDescription error) {
                        if(Const.haveInternet(getApplicationContext())){
                            if(error != null && error.getErrorCode() == 4){
                                Toast.makeText(getApplicationContext(), error.getDescription(), Toast.LENGTH_SHORT).show();
                                ivActionLike.setImageResource(R.drawable.ic_thumb_up_black_48dp_liked);
                            }else if(error != null) {
                                Toast.makeText(getApplicationContext(), error.getDescription(), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_unavaliable), Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                // The value 1 passed with the restaurant id is the same one used for every like
                // and favorite call on this screen, including the checks in onLoadFinished.
                LikeItem like = new LikeItem(DetailsActivity.this, restaurant.getId(), 1, callback);
                like.execute();
            }
        });

        // Commenting needs a login. After the login succeeds, the handler logs the event and opens
        // UserCommentActivity under request 200, whose RESULT_OK reply is handled in
        // onActivityResult.
        actionComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.LoginCallback loginCallBack = new LoginManager.LoginCallback() {
                    @Override
                    public void onLoginSucceed() {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory(TAG)
                                .setAction("Comment")
                                .setLabel("Start Comment Activity")
                                .setValue(0)
                                .build());

                        tracker.enableAdvertisingIdCollection(true);
                        if(restaurant!=null){
                            Intent intent=new Intent(getApplicationContext(),UserCommentActivity.class);
                            intent.putExtra("Restaurant",restaurant);
                            startActivityForResult(intent, 200);
                        }
                    }

                    @Override
                    public void onLoginFailed(int error) {

                    }
                };
                LoginManager.getManager().login(DetailsActivity.this, loginCallBack);
            }
        });

        // Same pattern as the like handler, using FavoriteItem and the orange favorite icon; error
        // code 4 again sets the active icon.
        actionFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteItem.FavoriteCallBack callback = new FavoriteItem.FavoriteCallBack() {

                    @Override
                    public void onFavoriteSuccess(int type, int resourceId, int resourceType) {
                        restaurant.setTotalFavorite(restaurant.getTotalFavorite() + 1);
                        tvFavorite.setText(""+restaurant.getTotalFavorite());
                        ivActionFavorite.setImageResource(R.drawable.ic_favorite_orange_48dp);
                        if(user!=null){
                            user.setTotalFavorite(user.getTotalFavorite() + 1);
                            createNavDrawer();
                        }
                    }

                    @Override
                    public void onFavoriteFail(int type, int resourceId, int resourceType, Request.ErrorDescription error) {
                        if(Const.haveInternet(getApplicationContext())){
                            if(error != null && error.getErrorCode() == 4){
                                Toast.makeText(getApplicationContext(), error.getDescription(), Toast.LENGTH_SHORT).show();
                                ivActionFavorite.setImageResource(R.drawable.ic_favorite_orange_48dp);
                            }else if(error != null){
                                Toast.makeText(getApplicationContext(), error.getDescription(), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_unavaliable), Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                FavoriteItem favorite = new FavoriteItem(DetailsActivity.this, restaurant.getId(), 1, callback);
                favorite.execute();
            }
        });

        // Shares the app name, a subject and the store link through Const.shareAction; nothing
        // specific to this merchant is included.
        actionShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Const.shareAction(DetailsActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.share_subject),
                        "https://play.google.com/store/apps/details?id=vn.solvotia.mobivip");
            }
        });

        // Started last so every view and handler that onLoadFinished touches is already bound.
        getSupportLoaderManager().initLoader(PRODUCT_DETAIL_LOADER_ID, null, DetailsActivity.this);
    }

    /**
     * Pushes the current restaurant into the views and may run more than once: from the intent's
     * record in onCreate and again after each details load. Each section is shown or hidden from
     * its own fields, so a section missing from a newer record is hidden again. With a null
     * restaurant nothing changes.
     */
    private void initView() {
        if(restaurant != null) {

            // The phone row shows only for a non-null, non-empty number. The phone-group test
            // further down applies the same rule to the same view.
            if(restaurant.getPhone() != null && restaurant.getPhone() != "" && !restaurant.getPhone().equals(null) && !restaurant.getPhone().equals("")){
                layoutPhone.setVisibility(View.VISIBLE);
            } else {
                layoutPhone.setVisibility(View.GONE);
            }

            // The wifi row shows only for a non-empty password and displays it as it is.
            if(restaurant.getWifiPass() != null && !restaurant.getWifiPass().equals("")) {
                rLayoutWifiPass.setVisibility(View.VISIBLE);
                tvWifiPassword.setText(restaurant.getWifiPass());
            } else {
                rLayoutWifiPass.setVisibility(View.GONE);
            }

            // Fewer than four addresses get a fixed height covering every row and no expand
            // handler. Four or more start at the height of four rows, and the title toggles a 300
            // ms height animation to all rows and back. For example, with six addresses the list
            // opens at four rows and a tap grows it to six.
            if(restaurant.getResAddressList() != null && restaurant.getResAddressList().size() > 0) {
                lLayoutGroupAddress.setVisibility(View.VISIBLE);
                final int lvAddressListMinHeight,lvAddressListMaxHeight;
                addressAdapter = new AddressAdapter(getApplicationContext(), restaurant.getResAddressList(), restaurant);

                lvAddressList.setAdapter(addressAdapter);
                if(addressAdapter.getCount() < 4) {
                    lvAddressListMinHeight = EventDetailsActivity.calculateHeight(lvAddressList,addressAdapter.getCount());
                } else {
                    // Show at most four addresses; tapping the title expands or collapses the full list
                    lvAddressListMinHeight = EventDetailsActivity.calculateHeight(lvAddressList,4);
                    lvAddressListMaxHeight = EventDetailsActivity.calculateHeight(lvAddressList,lvAddressList.getAdapter().getCount());

                    lLayoutTitleAddress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!lvProvinceIsExpanding) {
                                UIUtils.HeightAnimation anim = new UIUtils.HeightAnimation(lvAddressList,
                                        lvAddressListMinHeight, lvAddressListMaxHeight);
                                anim.setDuration(300);
                                lvAddressList.startAnimation(anim);
                                lvProvinceIsExpanding = true;
                                ivAddessListArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up));
                            } else {
                                UIUtils.HeightAnimation anim = new UIUtils.HeightAnimation(lvAddressList,
                                        lvAddressListMaxHeight, lvAddressListMinHeight);
                                anim.setDuration(300);
                                lvAddressList.startAnimation(anim);
                                lvProvinceIsExpanding = false;
                                ivAddessListArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
                            }
                        }
                    });
                }
                ViewGroup.LayoutParams params = lvAddressList.getLayoutParams();
                params.height = lvAddressListMinHeight;
                lvAddressList.setLayoutParams(params);
            } else {
                lLayoutGroupAddress.setVisibility(View.GONE);
            }

            // Each promotion circle receives its promotion through setExtra, then setDisplayType
            // is called again with the circle's current height. A null promotion leaves the circle
            // as it was.
            if(restaurant.getPromotion() != null) {
                circleDiscount.setExtra(restaurant.getPromotion());
                circleDiscount.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, circleDiscount.getLayoutParams().height,CircleImage.TASK_DISPLAY_WITH_TXT);
            }

            if(restaurant.getNextPromotion()!= null) {
                circleNextPromotion.setExtra(restaurant.getNextPromotion());
                circleNextPromotion.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, circleNextPromotion.getLayoutParams().height,CircleImage.TASK_DISPLAY_WITH_TXT);

                    tvNextPromotionTitle.setText(restaurant.getNextPromotion().getTitle());

                // The range runs from the start hour and minutes to the end hour and minutes, with
                // "h" between them and each minute value passed through Const.timeZeroFormat.
                // Date.getHours and getMinutes use the device time zone. Without both times the
                // popup stays hidden, even though its title was set.
                if(restaurant.getNextPromotion().getStartTime() != null && restaurant.getNextPromotion().getEndTime() != null) {

                    tvNextPromotionTimeRange.setText(getResources().getString(R.string.text_from) + " " +
                            restaurant.getNextPromotion().getStartTime().getHours() + "h" + Const.timeZeroFormat(restaurant.getNextPromotion().getStartTime().getMinutes()) +
                            " - " + restaurant.getNextPromotion().getEndTime().getHours() + "h" + Const.timeZeroFormat(restaurant.getNextPromotion().getEndTime().getMinutes()));
                    layoutPopupNextPromotion.setVisibility(View.VISIBLE);
                    isNextPromotionShowing = true;
                }else{
                    layoutPopupNextPromotion.setVisibility(View.GONE);
                    isNextPromotionShowing = false;
                }

            } else {
                layoutPopupNextPromotion.setVisibility(View.GONE);
                isNextPromotionShowing = false;
            }

            // Only the first status message is shown.
            if(restaurant.getStatusMessage() != null && restaurant.getStatusMessage().size() > 0) {
                tvMerchantStatus.setText((CharSequence) restaurant.getStatusMessage().get(0));
                layoutMerchantStatus.setVisibility(View.VISIBLE);
            } else {
                layoutMerchantStatus.setVisibility(View.GONE);
            }

            // The summary is wrapped in a justified paragraph at 85% font size with a UTF-8 meta
            // tag and loaded with a null base URL. A null summary leaves whatever the WebView
            // already held.
            if(restaurant.getSummary() != null) {
                docViewContent.loadDataWithBaseURL(null, "<meta charset=\"UTF-8\"><p style=\"text-align: justify; font-size: 85%;\">" + restaurant.getSummary() + "</p>", "text/html", "UTF-8", null);
            }

            Log.d(TAG, "IsExpandDescription: " + restaurant.getIsExpandDescription());

            if(restaurant.getContent() != null) {
                tvDetails.setText(Html.fromHtml(restaurant.getContent()));
                layoutViewInfoDetail.setVisibility(View.VISIBLE);
                // A flag of 1 opens the description expanded. Any other value keeps the current
                // state, so a reload does not collapse a description the user expanded.
                if(restaurant.getIsExpandDescription() == 1) {
                    tvDetails.setSingleLine(false);
                    ivStatusInfo.setImageResource(R.drawable.ic_arrow_up);
                    isExpandedDetail=true;
                }
            } else {
                layoutViewInfoDetail.setVisibility(View.GONE);
            }

            if(restaurant.getName() != null) {
                tvTitle.setText(restaurant.getName());
            }

            tvComment.setText(""+restaurant.getTotalReview());

            tvFavorite.setText(""+restaurant.getTotalFavorite());

            tvLike.setText(""+restaurant.getTotalLike());

            // The picture count is the merchant's pictures plus the member photos counted so far.
            // commentImages stays 0 until the gallery loader reports, so 12 pictures first show 12
            // and later, with 5 member photos, 17.
            detailImages = restaurant.getTotalPicture();
            tvPicture.setText("" + (detailImages + commentImages));

            // Both prices must be present and non-empty for the price group to show. Each is
            // formatted by StringUtil.formatCurrency and followed by the short currency label.
            if(restaurant.getMinPrice() != null && restaurant.getMinPrice() != "" && !restaurant.getMinPrice().equals(null) && !restaurant.getMinPrice().equals("") &&
                    restaurant.getMaxPrice() != null && restaurant.getMaxPrice() != "" && !restaurant.getMaxPrice().equals(null) && !restaurant.getMaxPrice().equals("")){

                tvMinPrice.setText(StringUtil.formatCurrency(restaurant.getMinPrice()) + getResources().getString(R.string.text_short_vnd) + " ");
                tvMaxPrice.setText(StringUtil.formatCurrency(restaurant.getMaxPrice()) + getResources().getString(R.string.text_short_vnd) + " ");
                lLayoutGroupPrices.setVisibility(View.VISIBLE);
            } else {
                lLayoutGroupPrices.setVisibility(View.GONE);
            }

            if(restaurant.getPhone() != null && restaurant.getPhone() != "" && !restaurant.getPhone().equals(null) && !restaurant.getPhone().equals("")) {
                lLayoutGroupPhoneNumber.setVisibility(View.VISIBLE);
                tvPhone.setText(restaurant.getPhone() + " ");
            } else {
                lLayoutGroupPhoneNumber.setVisibility(View.GONE);
            }

            // The header image loads through the shared ImageLoader with the common display
            // options, only when a picture URL is set.
            if(restaurant.getmPicture() != null) {
                ImageLoader.getInstance().displayImage(restaurant.getmPicture(), ivTop, ImageLoadOption.options);
            }
        }
    }

    /**
     * Builds the loader for one of the two known ids and returns null for any other id.
     */
    @Override
    public Loader<BaseResult> onCreateLoader(int id, Bundle args) {

        if (id == PRODUCT_DETAIL_LOADER_ID) {
            detailsLoader = new RestaurantDetailsLoader(getApplicationContext());
            detailsLoader.setProgressNotifiable(productDetailEmptyLoader);
            // A nonzero resId takes priority. Otherwise the id comes from the parcelled
            // restaurant, which must then be present.
            if (resId != 0) {
                ((RestaurantDetailsLoader) detailsLoader).setResId(resId);
            }else {
                ((RestaurantDetailsLoader) detailsLoader).setResId(restaurant.getId());
            }

            return detailsLoader;

        }else if(id == PRODUCT_COMMENT_IMAGE) {
            // Only counts the members' photos: it keeps detailsLoader for a retry and leaves the
            // details' loading view alone.
            RestaurantGalleryLoader galleryLoader = new RestaurantGalleryLoader(getApplicationContext());
            galleryLoader.setRestaurant(restaurant);
            galleryLoader.setType(RestaurantGalleryLoader.IMAGE_TYPE_MEMBER);

            return galleryLoader;
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<BaseResult> loader, final BaseResult data) {
        final int id = loader.getId();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == PRODUCT_DETAIL_LOADER_ID) {
                    Restaurant loaded = ((RestaurantDetailsLoader.ProductDetailsResult) data).restaurant;
                    // A null record only writes a log line; the screen keeps what it had, such as
                    // the intent's record or the empty loading view.
                    if (loaded != null) {
                        restaurant = loaded;

                        // For a logged-in user, like and favorite state are checked through
                        // LikeItem.checkLike and FavoriteItem.checkFavorite. Only a failure with
                        // error code 4 changes anything, turning the matching icon to its active
                        // look.
                        if(LoginManager.getManager().getLoggedInUser() != null) {
                            LikeItem.LikeCallBack likeCallBack = new LikeItem.LikeCallBack() {
                                @Override
                                public void onLikeSuccess(int type, int resourceId, int resourceType) {

                                }

                                @Override
                                public void onLikeFail(int type, int resourceId, int resourceType, Request.ErrorDescription error) {
                                    if (type == 1 && error != null) {
                                        if (error.getErrorCode() == 4) {
                                            ivActionLike.setImageResource(R.drawable.ic_thumb_up_black_48dp_liked);
                                        }
                                    }

                                }
                            };
                            LikeItem like = new LikeItem(DetailsActivity.this, restaurant.getId(), 1, likeCallBack);
                            like.checkLike();

                            FavoriteItem.FavoriteCallBack callback = new FavoriteItem.FavoriteCallBack() {

                                @Override
                                public void onFavoriteSuccess(int type, int resourceId, int resourceType) {
                                }

                                @Override
                                public void onFavoriteFail(int type, int resourceId, int resourceType, Request.ErrorDescription error) {
                                    if (error != null && error.getErrorCode() > 0) {
                                        if (error.getErrorCode() == 4) {
                                            ivActionFavorite.setImageResource(R.drawable.ic_favorite_orange_48dp);
                                        }
                                    }
                                }
                            };
                            FavoriteItem favorite = new FavoriteItem(DetailsActivity.this, restaurant.getId(), 1, callback);
                            favorite.checkFavorite();
                        }

                        // initView runs after restaurant is replaced, so every section reflects
                        // the loaded record.
                        initView();

                        // The contact row shows the meta phone in bold after the contact text,
                        // dials it on tap and hides the divider. Without a contact phone the row
                        // is hidden and the divider is shown.
                        if (MetaInfo.getMetaInfo().getContact() != null && MetaInfo.getMetaInfo().getContact().getPhoneNice() != null) {
                            tvPhoneContact.setText(Html.fromHtml(getResources().getString(R.string.text_qrcode_contact_1) + " " + "<b>" + MetaInfo.getMetaInfo().getContact().getPhoneNice() + "</b>"));
                            lLayoutPhoneContact.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                    callIntent.setData(Uri.parse("tel:" + MetaInfo.getMetaInfo().getContact().getPhoneNice()));
                                    startActivity(callIntent);
                                }
                            });
                            findViewById(R.id.ivMainDiv).setVisibility(View.GONE);
                        } else {
                            lLayoutPhoneContact.setVisibility(View.GONE);
                            findViewById(R.id.ivMainDiv).setVisibility(View.VISIBLE);
                        }

                        // The status is drawn first with isMerchantActive as it stands, which is
                        // false on the first load, and then the start timer decides. Time left is
                        // (start minus current) seconds times 1000: a start of 1000 and a current
                        // of 940 give 60000 ms. A zero or negative value makes
                        // CountDownTimer.start call onFinish at once, so a window that is already
                        // open is marked active in the same pass.
                        updateGetVoucherStatus();
                        try {
                            long timeLeft = (restaurant.getStartTime() - restaurant.getCurrentTime()) * 1000L;
                            if (voucherCountDown != null) {
                                voucherCountDown.cancel();
                            }
                            voucherCountDown = new VoucherCountDownStart(timeLeft, 1000);
                            voucherCountDown.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        layoutBottom.setVisibility(View.VISIBLE);
                        layoutBottom.setAnimation(animAppear);

                        // The get-code group follows isBtnGetCode == 1. When the download-app
                        // button is on and the get-code flag is 0, the help row is hidden as well.
                        if (restaurant.getIsBtnGetCode() == 1) {
                            lLayoutGetCodeButtons.setVisibility(View.VISIBLE);
                        } else {
                            lLayoutGetCodeButtons.setVisibility(View.GONE);
                        }

                        if (restaurant.getIsBtnGetApp() == 1) {
                            if(restaurant.getIsBtnGetCode() == 0) {
                                lLayoutHelp.setVisibility(View.GONE);
                            }

                            lLayoutBtnDownApp.setVisibility(View.VISIBLE);
                            btnDownloadApp.setVisibility(View.VISIBLE);
                            btnDownloadApp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The store URL must be non-null and non-empty; otherwise the
                                    // tap does nothing.
                                    if (restaurant.getUrlGetApp() != null && !restaurant.getUrlGetApp().isEmpty() &&
                                            restaurant.getUrlGetApp() != "") {

                                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(restaurant.getUrlGetApp()));
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            lLayoutBtnDownApp.setVisibility(View.GONE);
                            btnDownloadApp.setVisibility(View.GONE);
                        }

                    } else {
                        Log.d(TAG, "Details Activity: Merchant is null");
                    }

                } else {
                    // For the gallery result, only the number of member images is kept and added
                    // to detailImages for the picture count. A null list leaves the count
                    // unchanged.
                    ArrayList<String> newData = ((RestaurantGalleryLoader.GalleryResult) data).images;
                    if (newData != null) {
                        commentImages = newData.size();

                        tvPicture.setText("" + (detailImages + commentImages));
                    }
                }
            }
        });
    }

    /**
     * Nothing to release here, because results are only read into fields and views as they arrive.
     */
    @Override
    public void onLoaderReset(Loader<BaseResult> loader) {

    }

    /**
     * Called by the empty loading view for a retry. It reloads only the details request and does
     * nothing before that loader exists.
     */
    @Override
    public void refreshData() {
        if(detailsLoader != null) {
            detailsLoader.reload();
        }
    }

    /**
     * Checks whether a service of the given class is currently running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Matches by fully qualified class name against each entry
        // ActivityManager.getRunningServices returns. On newer Android versions that list covers
        // only the caller's own services.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 200 means a comment was posted. The comment count rises by one locally, and
        // pictures uploaded with the comment, read from the "total_image" extra, are added to the
        // merchant total. For example, 12 plus 3 gives 15, which is shown plus commentImages. The
        // user's comment total is also bumped and the drawer rebuilt.
        if(resultCode== RESULT_OK && requestCode==200){
            restaurant.setTotalReview(restaurant.getTotalReview()+1);
            tvComment.setText(""+restaurant.getTotalReview());

            if(data != null) {
                int totalImage = data.getIntExtra("total_image", 0);
                restaurant.setTotalPicture(restaurant.getTotalPicture() + totalImage);
                detailImages = restaurant.getTotalPicture();

                tvPicture.setText("" + (restaurant.getTotalPicture() + commentImages));
            }
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.text_post_comment_success),Toast.LENGTH_SHORT).show();
            if(user!=null){
                int tempTtComment=user.getTotalComment()+1;
                user.setTotalComment(tempTtComment);
                createNavDrawer();
            }
            // The comment list opens 1500 ms later on the main thread, carrying the updated
            // restaurant.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(),RestaurantCommentListActivity.class);
                    intent.putExtra("Restaurant", restaurant);
                    startActivity(intent);
                }
            }, 1500);
        }

        // Request 101 is the merchant confirmation. RESULT_OK clears the held code and shows the
        // get-code buttons, so the next tap requests a new code.
        if(resultCode == RESULT_OK && requestCode == 101) {
            restaurant.setVoucherCode(null);
            lLayoutShowVoucherCode.setVisibility(View.GONE);
            lLayoutGetVoucherCodeButtons.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Countdown for the voucher code dialog; dismisses the dialog when it finishes.
     */
    public class TimeCountDown extends CountDownTimer {

        public TimeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        /**
         * Splits the remaining time into whole minutes and leftover seconds. 125000 ms is 125 s,
         * which gives minute 2 and second 5, shown as "2:5" because neither part is padded. The
         * results go to the activity's shared minute and second fields.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            minute = millisUntilFinished / 1000 / 60;
            second = ((millisUntilFinished / 1000) - (minute * 60));
            tvVoucherTimeLeft.setText(minute + ":" + second);
        }
        @Override
        public void onFinish() {
            // Dismisses the dialog only while isCountDown is true; onDestroy clears that flag.
            if(isCountDown)
                dialogVoucherCode.dismiss();
        }
    }

    /**
     * Counts down to the voucher window opening. On finish it marks the merchant active and starts
     * the timer that runs to the closing time.
     */
    public class VoucherCountDownStart extends CountDownTimer {
        int secondLeft, minuteLeft, hourLeft, dayLeft;
        public VoucherCountDownStart(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Breaks the remaining time into days, hours, minutes and seconds by taking off each
            // whole unit in turn. 90061000 ms is 90061 s, which gives 1 day with 3661 s left, then
            // 1 hour with 61 s left, then 1 minute and 1 second.
            long timeUntilSeconde = millisUntilFinished/1000;
            dayLeft = (int) (timeUntilSeconde / (24 * 60 * 60));
            timeUntilSeconde -= dayLeft * 24 * 60 * 60;
            hourLeft = (int) (timeUntilSeconde / (60 * 60));
            timeUntilSeconde -= hourLeft * 60 * 60;
            minuteLeft = (int) (timeUntilSeconde / 60);
            secondLeft = (int) (timeUntilSeconde - minuteLeft * 60);
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "VoucherCountDownStart onFinish");
            isMerchantActive = true;
            updateGetVoucherStatus();
            // The window length is end minus start in seconds, times 1000; if the loaded current
            // time is already past the start, the time from now to the end is used instead. With
            // start 1000 and end 4600, a current time of 940 gives 3600000 ms and 2000 gives
            // 2600000 ms. These times come from the loaded record, not the device clock.
            long endLeft = (restaurant.getEndTime() - restaurant.getStartTime() ) * 1000L;

            if(restaurant.getCurrentTime() >= restaurant.getStartTime()) {
                endLeft = (restaurant.getEndTime() - restaurant.getCurrentTime()) * 1000L;
            }

            // Any running end timer is cancelled first, so a reload never leaves two end timers
            // changing the status.
            if(countDownEnd != null) {
                countDownEnd.cancel();
            }
            countDownEnd = new VoucherCountDownEnd(endLeft, 1000);
            countDownEnd.start();

        }
    }

    /**
     * Counts down to the voucher window closing, using the same day, hour, minute and second split
     * as the start timer. A negative length, when the loaded time is already past the end,
     * finishes at once.
     */
    public class VoucherCountDownEnd extends CountDownTimer {
        int secondLeft, minuteLeft, hourLeft, dayLeft;
        public VoucherCountDownEnd(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            long timeUntilSeconde = millisUntilFinished/1000;
            dayLeft = (int) (timeUntilSeconde / (24 * 60 * 60));
            timeUntilSeconde -= dayLeft * 24 * 60 * 60;
            hourLeft = (int) (timeUntilSeconde / (60 * 60));
            timeUntilSeconde -= hourLeft * 60 * 60;
            minuteLeft = (int) (timeUntilSeconde / 60);
            secondLeft = (int) (timeUntilSeconde - minuteLeft * 60);
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "VoucherCountDownEnd onFinish");
            // Closing the window marks the merchant inactive, which brings up the finished notice.
            // It also drops any held code, so the next open window needs a new one.
            isMerchantActive = false;
            updateGetVoucherStatus();
            restaurant.setVoucherCode(null);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCountDown = false;
        if(voucherCountDown != null) {
            voucherCountDown.cancel();
        }
        if(countDownEnd != null) {
            countDownEnd.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        // Saves voucherCodeLeftTime under "voucherCodeLeftTime" after casting it to int, so any
        // fractional part is dropped.
        SharedPreferencesUtil sharePre = new SharedPreferencesUtil(getApplicationContext());
        sharePre.saveItem("voucherCodeLeftTime" , (int)voucherCodeLeftTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        if(voucherCountDown != null) {
            voucherCountDown.cancel();
        }
        if(countDownEnd != null) {
            countDownEnd.cancel();
        }
        if(extraNotiValues==100&&!startFromDialog){
            Intent intent=new Intent(getApplicationContext(),MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }else if(extraNotiValues==100&&startFromDialog){
            super.onBackPressed();
        }else
            super.onBackPressed();
    }

    /**
     * Besides the voucher layouts, this asks for the member-gallery loader. initLoader reuses an
     * existing loader with that id, so photos are counted on the first call, and later calls at
     * most redeliver the last result.
     */
    private void updateGetVoucherStatus() {
        getSupportLoaderManager().initLoader(PRODUCT_COMMENT_IMAGE, null, this);

        Log.d(TAG, "updateGetVoucherStatus - isMerchantActive: " + isMerchantActive);
        // When the window is open, the get-code button shows, along with either the get-code
        // buttons or, if a code is already held, the code itself. When it is closed, everything is
        // hidden except the finished notice.
        if(isMerchantActive) {
            lLayoutMerchantFinish.setVisibility(View.GONE);
            btnGetVoucherCode.setVisibility(View.VISIBLE);
            if(restaurant.getVoucherCode() == null) {
                lLayoutGetVoucherCodeButtons.setVisibility(View.VISIBLE);
                lLayoutShowVoucherCode.setVisibility(View.GONE);
            } else {
                lLayoutGetVoucherCodeButtons.setVisibility(View.GONE);
                lLayoutShowVoucherCode.setVisibility(View.VISIBLE);
                showVoucherCodeLayout(restaurant.getVoucherCode());
            }

        }else {
            lLayoutGetVoucherCodeButtons.setVisibility(View.GONE);
            lLayoutShowVoucherCode.setVisibility(View.GONE);
            btnGetVoucherCode.setVisibility(View.GONE);
            lLayoutMerchantFinish.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Shows the code text and, when the record enables the download-app button, the download
     * button inside the code area, which uses the same URL check as the bottom button. The caller
     * decides whether the surrounding layouts are visible.
     */
    private void showVoucherCodeLayout(Restaurant.VoucherCode voucherCode) {
        tvVoucherCode.setText(voucherCode.getCode());
        if(restaurant.getIsBtnGetApp() == 1) {
            lLayoutBtnDownAppInCode.setVisibility(View.VISIBLE);
            btnDownloadAppInCode.setVisibility(View.VISIBLE);
            btnDownloadAppInCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(restaurant.getUrlGetApp() != null && !restaurant.getUrlGetApp().isEmpty() &&
                            restaurant.getUrlGetApp() != "") {

                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(restaurant.getUrlGetApp()));
                        startActivity(intent);
                    }
                }
            });
        } else {
            lLayoutBtnDownAppInCode.setVisibility(View.GONE);
            btnDownloadAppInCode.setVisibility(View.GONE);
        }
    }
}
