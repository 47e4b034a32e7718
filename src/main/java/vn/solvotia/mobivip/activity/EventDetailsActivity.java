/*
 * Shows one event's details, its voucher code and its addresses, and lets the user like, favorite,
 * comment on, share, report and claim a code for it. onCreate reads a slug, an id or a parcelled
 * EventItem from the intent, binds and wires the views in initializeView, then starts the detail
 * loader. onLoadFinished swaps in the loaded event and hands it to dataToView, which fills the
 * views, starts the countdown to the event's start and then starts the gallery loader. The click
 * handlers, loader callbacks and countdown share state through fields such as mEvent,
 * isEventActive, isEventRegistered and isShowVoucherCodeListLayout. Claiming a code either opens a
 * register dialog or sends a register request followed by a GetVoucherCode request, and the code
 * that comes back is shown through showCodeLayout.
 */
package vn.solvotia.mobivip.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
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

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.account.util.ErrorDescription;
import vn.solvotia.account.util.LoginManager;
import vn.solvotia.account.util.LoginManager.LoginCallback;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.adapter.AddressAdapter;
import vn.solvotia.mobivip.adapter.EventProvinceAdapter;
import vn.solvotia.mobivip.adapter.MbsVoucherCodeAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.EventDetailLoader;
import vn.solvotia.mobivip.loader.EventRegisterAsynctask;
import vn.solvotia.mobivip.loader.GetVoucherCode;
import vn.solvotia.mobivip.loader.HelpAsyncTask;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.loader.RestaurantGalleryLoader;
import vn.solvotia.mobivip.loader.RestaurantGalleryLoader.GalleryResult;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.FavoriteItem;
import vn.solvotia.mobivip.model.FavoriteItem.FavoriteCallBack;
import vn.solvotia.mobivip.model.LikeItem;
import vn.solvotia.mobivip.model.LikeItem.LikeCallBack;
import vn.solvotia.mobivip.model.MetaInfo;
import vn.solvotia.mobivip.model.ResAddressItem;
import vn.solvotia.mobivip.model.Restaurant.VoucherCode;
import vn.solvotia.mobivip.module.IOnRequestComplete;
import vn.solvotia.mobivip.ui.CircleImage;
import vn.solvotia.mobivip.ui.CircularProgressDialog;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.EventRegisterDialog;
import vn.solvotia.mobivip.ui.EventRegisterDialog.EventRegisterResult;
import vn.solvotia.mobivip.ui.FacebookShareDialog;
import vn.solvotia.mobivip.ui.HelpDialog;
import vn.solvotia.mobivip.ui.NotifyAlertDialog;
import vn.solvotia.mobivip.ui.NotifyAlertDialog.DialogButtonPosition;
import vn.solvotia.mobivip.ui.NotifyAlertDialog.DialogType;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.ui.ReportWrongRestaurantDialog;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.DateUtil;
import vn.solvotia.mobivip.util.ImageLoadOption;
import vn.solvotia.mobivip.util.StringUtil;
import vn.solvotia.mobivip.util.TypefaceUtil;
import vn.solvotia.mobivip.util.UIUtils;
import vn.solvotia.mobivip.util.UIUtils.HeightAnimation;

/**
 * Serves as the callback for both loaders, told apart by id. It is also the Refreshable that the
 * empty-loading view calls to retry a failed load.
 */
public class EventDetailsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
	/**
	 * onCreateLoader and onLoadFinished use these ids to tell the detail request from the gallery
	 * request. onLoadFinished treats any id other than EVENT_DETAIL_LOADER_ID as a gallery result.
	 */
	private static final int EVENT_DETAIL_LOADER_ID = 0;
	private static final int PRODUCT_COMMENT_IMAGE = 1;
	static String TAG = "EventDetailsActivity";
	/**
	 * Set in onCreateLoader. refreshData and both register dialogs call reload on it, so it stays
	 * null until the detail loader has been created.
	 */
	BaseLoader eventDetailLoader;

	ImageView mThumb;
	private TextView mTxtQuanlityComment;
	private TextView mTxtQuanlityPicture;
	private TextView mTxtQuanlityFavorite;
	private TextView mTxtQuanlityLike;
	ScrollView mScrollProduct;

	private TextView mTxtTitle;
	private WebView mTxtSummary;
	private WebView mWebviewDetail;

	LinearLayout mColComment;
	LinearLayout mColImage;
	LinearLayout mColFavorite;
	LinearLayout mColLike;
	private Animation mAnimDown;
	private Animation mAnimUp;
	Animation mAnimAppear;
	private Button mBtnAction;
	private Button mBtnActionUnActive;
	private LinearLayout mBtnLike;
	private ImageView mBtnLikeIcon;
	private LinearLayout mBtnFavorite;
	private ImageView mBtnFavoriteIcon;
	private LinearLayout mBtnComment;
	private LinearLayout mBtnShare;
	private AlertDialog.Builder mAlertbox;
	private TextView mTxtMinPrice;
	private TextView mTxtMaxPrice;
	private TextView mTxtPhone;
	LinearLayout mRowPhone;

	private ImageView mRowInfoDetailExpandIcon;
	private TextView mTxtDetail;
	LinearLayout mRowInfoDetail;

	private EmptyLoadingView mEmptyLoader;
	private CircleImage mCircleDiscount;

	LinearLayout mControlBottom;
	TextView mTxtTimer;

	/**
	 * True while the detail row shows the HTML WebView and false while it shows the short text.
	 * The row click toggles it, and dataToView sets it when the event asks for an expanded
	 * description.
	 */
	protected boolean mIsDetailRowExpanded;
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	/**
	 * Starts as the intent's parcel, which may be null, and is replaced by each detail load that
	 * returns an event. Most click handlers dereference it directly.
	 */
	private EventItem mEvent;
	/**
	 * True once the event's start time has passed. dataToView and the countdown set it; the action
	 * buttons and updateGetVoucherStatus read it.
	 */
	boolean isEventActive;
	/**
	 * Keeps dataToView from fetching the banner again when later reloads fill the views.
	 */
	private boolean mIsThumbLoaded;

	/**
	 * Number of gallery images from the last gallery load; it is added to the event's image total
	 * when the count is displayed.
	 */
	int commentImages;

	int detailImages;
	protected Dialog mDialogRegister;
	/**
	 * Only one countdown runs at a time: dataToView cancels the previous one before it creates a
	 * new one, and onDestroy cancels the last.
	 */
	EventTimeCountDown eventCountDown;
	LinearLayout lLayoutGetCodeButtons;
	LinearLayout lLayoutCodeList;
	LinearLayout lLayoutEventVoucherCode;
	ListView lvEventProvinceGroupList;
	LinearLayout lLayoutHelp;
	LinearLayout lLayoutTitleQrCodeList;
	ListView lvVoucherCodeList;
	LinearLayout lLayoutBtnDownApp;
	TextView tvVoucherCode;
	TextView tvWifiPassword;
	private TextView tvPhoneContact;
	LinearLayout lLayoutPhoneContact;
	LinearLayout lLayoutBtnDownAppInCode;
	private Button btnDownloadApp;
	private Button btnDownloadAppInCode;
	AddressAdapter addressAdapter;
	private TextView tvTotalDeviceLeft;
	private RelativeLayout rLayoutTotalDevice;
	private RelativeLayout layoutPopupNextPromotion;
	LinearLayout lLayoutVoucherCode;
	LinearLayout lLayoutWifiPassword;
	LinearLayout lLayoutGroupPrices;
	LinearLayout lLayoutGroupAddress;
	LinearLayout lLayoutGroupInfosDetail;
	LinearLayout lLayoutTitleAddress;
	private LinearLayout lLayoutRegisterButtons;
	ImageView ivAddessListArrow;
	ListView lvAddressList;
	TextView tvViewMoreAddress;
	private ImageView ivDivBelowCodeList;
	ImageView ivHelp;
	MbsVoucherCodeAdapter voucherCodeAdapter;
	/**
	 * An OK result under this request code marks one entry of the event's voucher code list as
	 * used.
	 */
	public static final int REQUEST_CODE_MBS_GRATEFUL = 100;
	
	private LinearLayout layoutErrorReport;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Everything after the super call relies on the layout set below, and the toolbar calls
		// also need the base activity's toolbar to be ready.
		super.onCreate(savedInstanceState);
		setDrawerIndicatorDisable();
		setContentView(R.layout.activity_event_details);

		// The toolbar is painted black and its background alpha is then dropped to 0, so it is
		// transparent over the header image.
		getToolBar().setBackgroundColor(Color.BLACK);
		Drawable background = getToolBar().getBackground();
		background.setAlpha(0);
		UIUtils.setBackground(getToolBar(), background);
		// The SDK is initialised before the CallbackManager and ShareDialog are created.
		// onActivityResult forwards every result to callbackManager so the share dialog receives
		// its outcome.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);

		// The share outcome is ignored; the callback is registered only so that the dialog has
		// one.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onSuccess(Sharer.Result result) {
			}

			@Override
			public void onError(FacebookException error) {
			}

			@Override
			public void onCancel() {
			}

		});

		// Intent extras: a slug, an id (0 when absent), a parcelled event, a notification value
		// that onBackPressed checks for 100, and whether the screen was opened from a dialog.
		this.eventSlug = getIntent().getStringExtra("Event_Slug");
		this.eventId = getIntent()
				.getIntExtra("Event_Id", 0);
		mEvent = getIntent().getParcelableExtra("Event");
		extraNotiValues = getIntent().getIntExtra("noti_open_event", 0);
		startFromDialog = getIntent().getBooleanExtra("start_from_dialog", false);
		
		// Views have to be bound before dataToView or any loader callback touches them.
		initializeView();

		// onCreate checks the slug first, then an intent event, then a non-zero id. onCreateLoader
		// picks what to request from the slug, then the id, then the event's own id. When none of
		// the three is present, no loader starts and the screen stays as initializeView left it.
		if (this.eventSlug != null && !this.eventSlug.equals("")) {
			getSupportLoaderManager().initLoader(EVENT_DETAIL_LOADER_ID, null,
					this);
		} else if (mEvent != null) {
			extraNotiValues = getIntent().getIntExtra("noti_open_event", 0);
			// With a parcelled event the views are filled from it at once, and the loader
			// refreshes them when its result arrives.
			dataToView(mEvent);
			getSupportLoaderManager().initLoader(EVENT_DETAIL_LOADER_ID, null,
					this);
		} else if (this.eventId != 0) {
			getSupportLoaderManager().initLoader(EVENT_DETAIL_LOADER_ID, null,
					this);
		}

		
	}

	int iCodePos;
	/**
	 * Formatted start date. The not-ready message appends it when an action button is pressed
	 * before the event can be claimed.
	 */
	String eventFrontStart;
	String eventFrontEnd;
	/**
	 * Set after a successful registration through the dialog. From then on, both action buttons
	 * fetch the code directly instead of registering again.
	 */
	boolean isEventRegistered;
	LinearLayout actionShare;
	LinearLayout actionFavorite;
	LinearLayout actionComment;
	LinearLayout layoutBottom;
	ScrollView eventDetails;
	NotifyAlertDialog notiDialog;
	FacebookShareDialog fbShareDialog;
	/**
	 * A value of 100 makes onBackPressed open MainActivity in a new task, unless startFromDialog
	 * is set.
	 */
	int extraNotiValues;
	/**
	 * Logged-in user, read in initializeView and again after a login. Like, favorite and comment
	 * successes bump its totals and rebuild the nav drawer.
	 */
	User user;
	int eventType;
	Date endDate;
	String eventSlug;
	int eventId;
	boolean startFromDialog;
	double voucherCodeLeftTime;
	int codeMinute;
	int codeSecond;
	ArrayList<String> helpContent;
	/**
	 * Expanded state for whichever address list setupAddressListview last gave a title click
	 * handler; the grouped list and the flat list share it.
	 */
	boolean lvProvinceIsExpanding;
	/**
	 * showVoucherCodeList sets it so later detail loads skip rebuilding the code list. A
	 * registration success clears it so the following reload builds the list again.
	 */
	boolean isShowVoucherCodeListLayout;

	/**
	 * Binds the views and attaches the click handlers. The code, register, download and action
	 * views start hidden, and both action buttons stay disabled until onLoadFinished enables them.
	 */
	private void initializeView() {
		// The list is passed by reference to HelpAsyncTask.loadThenTap. The task fills it in
		// place, so both help handlers see the content once it has arrived.
		helpContent = new ArrayList<String>();
		lvAddressList = (ListView) findViewById(R.id.lvEventAddressList);
		lLayoutCodeList = (LinearLayout) findViewById(R.id.lLayoutQrCodeList);
		lLayoutTitleQrCodeList = (LinearLayout) findViewById(R.id.lLayoutTitleQrCodeList);
		lvVoucherCodeList = (ListView) findViewById(R.id.lvVoucherCodeList);
		lvEventProvinceGroupList =  (ListView) findViewById(R.id.lvEventProvinceGroupList);
		
		// LLAYOUT EVENT HELP INFO
		lLayoutHelp = (LinearLayout) findViewById(R.id.lLayoutEventHelp);
		lLayoutHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The help task runs in the background and, once its result has come, taps again to
				// open it if the row is still shown. The content is fetched once and reused while it
				// is non-empty. An empty result leaves helpContent unchanged, and no dialog opens.
				if (helpContent.size() == 0) {
					try {
						HelpAsyncTask.loadThenTap(EventDetailsActivity.this, helpContent, v);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (helpContent.size() > 0) {
					// Clicks on the row are briefly disabled so that a quick second tap does not
					// open a second dialog on top of the first.
					UIUtils.tmpDisableClickOnView(lLayoutHelp, 1000);
					HelpDialog helpDialog = new HelpDialog(
							EventDetailsActivity.this, helpContent);
					helpDialog.show();
				}
			}
		});
		
		ivHelp = (ImageView) findViewById(R.id.ivHelp);
		// The same load-then-show help flow as the help row, attached to the help icon.
		ivHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (helpContent.size() == 0) {
					try {
						HelpAsyncTask.loadThenTap(EventDetailsActivity.this, helpContent, v);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (helpContent.size() > 0) {
					UIUtils.tmpDisableClickOnView(ivHelp, 1000);
					HelpDialog helpDialog = new HelpDialog(
							EventDetailsActivity.this, helpContent);
					helpDialog.show();
				}
			}
		});
		
		
		// LLAYOUT QRCODE
		lLayoutPhoneContact = (LinearLayout) findViewById(R.id.lLayoutPhoneContact);
		tvPhoneContact = (TextView) findViewById(R.id.tvPhoneContact);		
		lLayoutBtnDownApp = (LinearLayout) findViewById(R.id.lLayoutBtnDownApp);
		lLayoutBtnDownApp.setVisibility(View.GONE);
		
		lLayoutBtnDownAppInCode = (LinearLayout) findViewById(R.id.lLayoutBtnDownAppInCode);
		lLayoutBtnDownAppInCode.setVisibility(View.GONE);
		
		lLayoutRegisterButtons = (LinearLayout) findViewById(R.id.lLayoutRegisterButtons);
		lLayoutRegisterButtons.setVisibility(View.GONE);
		
		lLayoutGetCodeButtons = (LinearLayout) findViewById(R.id.lLayoutGetCodeButtons);
		lLayoutGetCodeButtons.setVisibility(View.GONE);

		lLayoutEventVoucherCode = (LinearLayout) findViewById(R.id.lLayoutEventVoucherCode);
		lLayoutEventVoucherCode.setVisibility(View.GONE);
		
		lLayoutVoucherCode = (LinearLayout) findViewById(R.id.lLayoutVoucherCode);
		// A long press on the shown code opens MerchantConfirmActivity with the event and its code
		// under request 101. An OK result clears the code and brings back the register buttons in
		// onActivityResult.
		lLayoutVoucherCode.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Intent confirmIntent = new Intent(getApplicationContext(), MerchantConfirmActivity.class);
				confirmIntent.putExtra("Event", 
						mEvent);
				confirmIntent.putExtra("QrCode", mEvent.getVoucherCode());
				startActivityForResult(confirmIntent, 101);
				return true;
			}
		});
		tvVoucherCode = (TextView) findViewById(R.id.tvVoucherCode);
		tvWifiPassword = (TextView) findViewById(R.id.tvWifiPassword);

		// END LLAYOUT VOUCHER CODE INFO
		notiDialog = new NotifyAlertDialog(this);
		// The check only warns; the view setup and the loader still run without a connection.
		if (!Const.haveInternet(this)) {
			Toast.makeText(this, getString(R.string.check_network),
					Toast.LENGTH_SHORT).show();
		}

		setTitle("");

		// Controls bind
		rLayoutTotalDevice = (RelativeLayout) findViewById(R.id.rLayoutTotalDevice);
		
		lLayoutWifiPassword = (LinearLayout) findViewById(R.id.lLayoutGroupWifiPassword);
		lLayoutGroupPrices = (LinearLayout) findViewById(R.id.lLayoutGroupPrices);
		
		// LLAYOUT ADDRESS
		lLayoutGroupAddress = (LinearLayout) findViewById(R.id.lLayoutGroupAddress);
		lLayoutGroupInfosDetail = (LinearLayout) findViewById(R.id.lLayoutGroupInfosDetail);
		lLayoutTitleAddress = (LinearLayout) findViewById(R.id.lLayoutTitleAddress);
		

		tvTotalDeviceLeft = (TextView) findViewById(R.id.tvTotalDeviceLeft);
		

		layoutPopupNextPromotion = (RelativeLayout) findViewById(R.id.layoutPopupNextPromotion);
		layoutPopupNextPromotion.setVisibility(View.GONE);


		mScrollProduct = (ScrollView) findViewById(R.id.scrollViewProductDetails);

		mEmptyLoader = (EmptyLoadingView) findViewById(R.id.productDetailEmptyLoader);
		// The empty-loading view's retry calls refreshData, which reloads the detail loader.
		mEmptyLoader.setRefreshable(this);

		// Animations loading
		mAnimDown = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale_down);
		mAnimUp = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale_up);
		mAnimAppear = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.appear);
		// Builds a non-cancelable alert whose OK button only dismisses it.
		mAlertbox = new AlertDialog.Builder(EventDetailsActivity.this);

		mAlertbox.setCancelable(false);
		mAlertbox.setPositiveButton(R.string.text_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// Ui control bind
		mThumb = (ImageView) findViewById(R.id.ivTopMerchantImage);
		
		ivAddessListArrow = (ImageView) findViewById(R.id.ivAddessListArrow);
		ivAddessListArrow.setVisibility(View.GONE);
		tvViewMoreAddress = (TextView) findViewById(R.id.tvViewMoreAddress);
		ivDivBelowCodeList = (ImageView) findViewById(R.id.ivDivBelowCodeList);

		// Clears the header image so it stays empty until dataToView sets the banner.
		mThumb.setImageBitmap(null);
		mCircleDiscount = (CircleImage) findViewById(R.id.circleImageDiscount);
		mCircleDiscount.setVisibility(View.GONE);

		mColComment = (LinearLayout) findViewById(R.id.linear_layout_view_comment);
		// Each counter column opens its list screen for the current event and passes mEvent as the
		// "Event" extra, as it stands when the tap happens.
		mColComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent commentList = new Intent(EventDetailsActivity.this,
						RestaurantCommentListActivity.class);
				commentList.putExtra("Event",
						mEvent);
				startActivity(commentList);
			}
		});
		mTxtQuanlityComment = (TextView) findViewById(R.id.tvNumBinhLuanCTSP);

		mColImage = (LinearLayout) findViewById(R.id.linear_layout_view_images);
		mColImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent imageList = new Intent(getApplicationContext(),
						ViewAlbumActivity.class);
				imageList.putExtra("Event",
						mEvent);
				startActivity(imageList);
			}
		});
		mTxtQuanlityPicture = (TextView) findViewById(R.id.tvNumHinhAnhCTSP);

		mColFavorite = (LinearLayout) findViewById(R.id.linear_layout_view_favorite);
		mColFavorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent favoriList = new Intent(getApplicationContext(),
						FavoriteListActivity.class);
				favoriList.putExtra("Event",
						mEvent);
				startActivity(favoriList);
			}
		});
		mTxtQuanlityFavorite = (TextView) findViewById(R.id.tvNumYeuThichCTSP);

		mColLike = (LinearLayout) findViewById(R.id.linear_layout_view_like);
		mColLike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent likeList = new Intent(getApplicationContext(),
						LikeListActivity.class);
				likeList.putExtra("Event",
						mEvent);
				startActivity(likeList);
			}
		});
		mTxtQuanlityLike = (TextView) findViewById(R.id.tvNumThichCTSP);

		mTxtSummary = (WebView) findViewById(R.id.txtSumary);
		mTxtTitle = (TextView) findViewById(R.id.tvTitleIntroMerchantDetail);
		mTxtTitle.setTypeface(TypefaceUtil.getInstance().getBoldItalicFont());
		mTxtTimer = (TextView) findViewById(R.id.tvTimer);

		btnDownloadApp = (Button) findViewById(R.id.btnDownloadApp);
		btnDownloadApp.setVisibility(View.GONE);
		
		btnDownloadAppInCode = (Button) findViewById(R.id.btnDownloadAppInCode);
		btnDownloadAppInCode.setVisibility(View.GONE);
		
		mBtnAction = (Button) findViewById(R.id.btnGetVoucherCodeEvent);
		// Both action buttons start hidden and disabled. updateGetVoucherStatus decides which one
		// shows, and onLoadFinished enables them once an event has loaded.
		mBtnAction.setEnabled(false);
		mBtnAction.setVisibility(View.GONE);
		mBtnActionUnActive = (Button) findViewById(R.id.btnGetVoucherCodeEventUnActive);
		mBtnActionUnActive.setEnabled(false);
		mBtnActionUnActive.setVisibility(View.GONE);

		// The route depends on the event's state. A registered, active event fetches its code
		// directly. A form-required event opens EventRegisterDialog. A formless event logs in,
		// registers and then fetches the code. Any other case shows the not-ready message.
		mBtnAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are briefly blocked so that one press does not start two requests.
				UIUtils.tmpDisableClickOnView(v, 500);
				if (Const.haveInternet(EventDetailsActivity.this)) {
					if (isEventActive && isEventRegistered) {
						GetVoucherCode getVoucherCode = new GetVoucherCode(EventDetailsActivity.this, mEvent,
							new IOnRequestComplete() {
								
								public void onRequestComplete(String request) {
									try {
										// The response's "code" object becomes the event's voucher
										// code and is then shown. A response that fails to parse
										// is only logged, and the layout stays as it was.
										VoucherCode code = VoucherCode.getVoucherCode(new JSONObject(request).getJSONObject("code"));
										mEvent.setVoucherCode(code);

										showCodeLayout(code);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}
							});
						getVoucherCode.execute();
						
						
						
					} 
					// GET MBS VOUCHER ACTION 
					else if (isEventActive
							&& mEvent.getIsFromRequire() == 1) {
						// The dialog receives the event and the action button. Its
						// onRegisterSuccess override below runs after the registration succeeds.
						mDialogRegister = new EventRegisterDialog(
								EventDetailsActivity.this, mEvent, mBtnAction) {
							@Override
							public void onRegisterSuccess(EventItem event) {
								// Shows one more than the count the event carries, for example 4
								// registered out of 10 shows "5/10". The reload that follows then
								// brings the server's count.
								mTxtTimer.setText(event.getRegistedQuanlity()
										+ 1 + "/"
										+ event.getMaxRegister() + "");
								// Clearing the flag before the reload makes onLoadFinished rebuild
								// the voucher code list so it includes the new registration.
								isShowVoucherCodeListLayout = false;
								eventDetailLoader.reload();
								// Events whose getIsMbsGrateful is 1 are not marked registered, so
								// the next press goes through the register dialog again.
								if (event.getIsMbsGrateful() != 1) {
									isEventRegistered = true;
								}
								
								
								// The share prompt after registering appears only for events that
								// allow sharing.
								if (mEvent.getIsAllowShare() == 1) {
									fbShareDialog = new FacebookShareDialog(EventDetailsActivity.this) {

										@Override
										public void onFbShareClickListener() {		

											// When the event carries a share object, its title,
											// description and URL are shared. Otherwise a fixed
											// promo text and the app's store page are shared.
											// Nothing is shared when the share dialog cannot show
											// link content.
											if (ShareDialog.canShow(ShareLinkContent.class)) {
												if (mEvent.getShareObject() != null) {
													ShareLinkContent linkContent = new ShareLinkContent
															.Builder()
															.setContentTitle(mEvent.getShareObject().getTitle())
															.setContentDescription(
																	mEvent.getShareObject().getDecsription())
															.setContentUrl(
																	Uri.parse(
																			mEvent.getShareObject().getUrl()))
															.build();
													shareDialog.show(linkContent);
												} else {
													ShareLinkContent linkContent = new ShareLinkContent
															.Builder()
															.setContentTitle(
																	getResources().getString(
																			R.string.onboard_promo_text2))
															.setContentDescription(
																	getResources().getString(
																			R.string.onboard_promo_text2))
															.setContentUrl(
																	Uri
																	.parse("https://play.google.com/store/apps/details?id=vn.solvotia.mobivip"))
															.build();
													shareDialog.show(linkContent);
												}
												
											}

											// The prompt is dismissed whether or not the share
											// dialog could be shown.
											fbShareDialog.dismiss();

										}
									};
									fbShareDialog.show();
								}
							}
						};
					} 
					// GET VOUCHER ACTION
					else if (isEventActive && mEvent.getIsFromRequire() == 0) {

						// Login comes first. Only after it succeeds is the registration sent, with
						// the user's id, name, birthday and sex, and empty values for the other
						// form fields.
						LoginCallback login = new LoginCallback() {

							@Override
							public void onLoginSucceed() {
								user = (User) LoginManager.getManager().getLoggedInUser();
								List<NameValuePair> eventReg = new ArrayList<NameValuePair>();							

								eventReg.add(new BasicNameValuePair("user_id", user.getId()));
								eventReg.add(new BasicNameValuePair("event_id", mEvent.getId()
										+ ""));
								eventReg.add(new BasicNameValuePair("district", ""));
								eventReg.add(new BasicNameValuePair("province", ""));
								eventReg.add(new BasicNameValuePair("address", ""));
								eventReg.add(new BasicNameValuePair("email", ""));
								eventReg.add(new BasicNameValuePair("full_name", user.getFullname() + ""));
								eventReg.add(new BasicNameValuePair("phone", ""));
								eventReg.add(new BasicNameValuePair("is_app", "1"));
								eventReg.add(new BasicNameValuePair("birthday", user.getBirthday() + ""));
								eventReg.add(new BasicNameValuePair("sex", user.getSex() + ""));
								eventReg.add(new BasicNameValuePair("job", ""));
								// Sends the event's form flag, which is 0 on this route.
								eventReg.add(new BasicNameValuePair("is_form_required", mEvent.getIsFromRequire() + ""));
								
								EventRegisterAsynctask eventRegAsy = new EventRegisterAsynctask(
										EventDetailsActivity.this, eventReg, new IOnRequestComplete() {
									
									@Override
									public void onRequestComplete(String request) {
										try {
											// An error code of 0 means the registration went
											// through, and the code is then fetched with
											// GetVoucherCode. Any other code shows the server's
											// description in a notify dialog.
											ErrorDescription errDesc = new ErrorDescription(new JSONObject(request));
											
											if (errDesc.getErrorCode() == 0) {
												GetVoucherCode getVoucherCode = new GetVoucherCode(EventDetailsActivity.this, mEvent,
														new IOnRequestComplete() {
															
															public void onRequestComplete(String request) {
																try {
																	VoucherCode code = VoucherCode.getVoucherCode(new JSONObject(request).getJSONObject("code"));
																	mEvent.setVoucherCode(code);
																	showCodeLayout(code);
																} catch (JSONException e) {
																	e.printStackTrace();
																}
																
															}
														});
												getVoucherCode.execute();
											} 
											else {
												NotifyAlertDialog mAlertDialog = new NotifyAlertDialog(
														EventDetailsActivity.this);
												mAlertDialog
														.setDialogType(DialogType.NOTIFY, DialogButtonPosition.RIGHT);
												mAlertDialog
														.setDialogTitle(
																getString(R.string.text_sliding_user_profile_notification));
												mAlertDialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
												mAlertDialog.setDialogMessage(errDesc.getDescription());
												mAlertDialog.show();
											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
									
								});
								eventRegAsy.execute();
							}

							@Override
							public void onLoginFailed(int error) {
								// The numeric login error is shown as text.
								Toast.makeText(getApplicationContext(),
										error + "", Toast.LENGTH_SHORT).show();
							}

						};

						LoginManager.getManager().login(
								EventDetailsActivity.this, login);

					} else {
						// Reached when the event is not active, or when it is active with a form
						// flag other than 0 or 1. Either way the message ends with the start date
						// held in eventFrontStart.
						notiDialog.setDialogTitle(
								getResources()
									.getString(R.string.text_sliding_user_profile_notification))
							.setDialogMessage(
								getResources().getString(
									R.string.text_event_not_ready) + " " + eventFrontStart)
							.setDialogType(NotifyAlertDialog.DialogType.NOTIFY,
								NotifyAlertDialog.DialogButtonPosition.RIGHT)
							.setPositiveClickListener(
								getResources().getString(R.string.text_close),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						notiDialog.show();
					}
				} else {
					// Without a connection no route runs; the tap only shows the network message.
					Toast.makeText(EventDetailsActivity.this,
							getString(R.string.check_network),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// REGISTER EVENT REGISTER
		mBtnActionUnActive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.tmpDisableClickOnView(v, 500);
				if (Const.haveInternet(EventDetailsActivity.this)) {
					
					// A refused registration takes priority over every other state. The server's
					// reason is shown when there is one, and a generic failure text otherwise.
					if(!mEvent.isCanRegister()) {
						if (mEvent.getRegisterCause() != null) {
							notiDialog.setDialogTitle(
									getResources()
										.getString(R.string.text_sliding_user_profile_notification))
								.setDialogMessage(
										mEvent.getRegisterCause())
								.setDialogType(NotifyAlertDialog.DialogType.NOTIFY,
									NotifyAlertDialog.DialogButtonPosition.RIGHT)
								.setPositiveClickListener(
									getResources().getString(R.string.text_close),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							notiDialog.show();
						} else {
							notiDialog.setDialogTitle(
									getResources()
										.getString(R.string.text_sliding_user_profile_notification))
								.setDialogMessage(
										getResources().getString(R.string.text_register_unsuccess))
								.setDialogType(NotifyAlertDialog.DialogType.NOTIFY,
									NotifyAlertDialog.DialogButtonPosition.RIGHT)
								.setPositiveClickListener(
									getResources().getString(R.string.text_close),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							notiDialog.show();
						}						
					} else if (isEventActive && isEventRegistered) {
						GetVoucherCode getVoucherCode = new GetVoucherCode(EventDetailsActivity.this, mEvent,
								new IOnRequestComplete() {
									
									public void onRequestComplete(String request) {
										try {
											VoucherCode code = VoucherCode.getVoucherCode(new JSONObject(request).getJSONObject("code"));
											mEvent.setVoucherCode(code);

											showCodeLayout(code);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
									}
								});
						getVoucherCode.execute();
						
						
					} 
					// GET MBS VOUCHER ACTION 
					else if (isEventActive
							&& mEvent.getIsFromRequire() == 1) {
						// Handles a successful registration the same way as the active button
						// does, without the share prompt.
						mDialogRegister = new EventRegisterDialog(
								EventDetailsActivity.this, mEvent, mBtnAction) {
							@Override
							public void onRegisterSuccess(EventItem event) {
								mTxtTimer.setText(event.getRegistedQuanlity()
										+ 1 + "/"
										+ event.getMaxRegister() + "");
								isShowVoucherCodeListLayout = false;
								eventDetailLoader.reload();
								if (event.getIsMbsGrateful() != 1) {
									isEventRegistered = true;
								}
								

							}
						};
					} 
					// GET VOUCHER ACTION
					else if (isEventActive && mEvent.getIsFromRequire() == 0) {
						// Builds the same registration fields as the active button's login route,
						// but from the user captured earlier rather than from a fresh login.
						List<NameValuePair> eventReg = new ArrayList<NameValuePair>();							
						eventReg.add(new BasicNameValuePair("user_id", user.getId()));
						eventReg.add(new BasicNameValuePair("event_id", mEvent.getId()
								+ ""));
						eventReg.add(new BasicNameValuePair("district", ""));
						eventReg.add(new BasicNameValuePair("province", ""));
						eventReg.add(new BasicNameValuePair("address", ""));
						eventReg.add(new BasicNameValuePair("email", ""));
						eventReg.add(new BasicNameValuePair("full_name", user.getFullname()));
						eventReg.add(new BasicNameValuePair("phone", ""));
						eventReg.add(new BasicNameValuePair("is_app", "1"));
						eventReg.add(new BasicNameValuePair("birthday", user.getBirthday()));
						eventReg.add(new BasicNameValuePair("sex", user.getSex() + ""));
						eventReg.add(new BasicNameValuePair("job", ""));
						eventReg.add(new BasicNameValuePair("is_form_required", mEvent.getIsFromRequire() + ""));
						EventRegisterAsynctask eventRegAsy = new EventRegisterAsynctask(
								EventDetailsActivity.this, eventReg, new IOnRequestComplete() {
							
							@Override
							public void onRequestComplete(String request) {
								try {
									// The same result handling as the active button: error code 0
									// fetches the code, and any other code shows the server's
									// description.
									ErrorDescription errDesc = new ErrorDescription(new JSONObject(request));
									
									if (errDesc.getErrorCode() == 0) {
										GetVoucherCode getVoucherCode = new GetVoucherCode(EventDetailsActivity.this, mEvent,
												new IOnRequestComplete() {
													
													public void onRequestComplete(String request) {
														try {
															VoucherCode code = VoucherCode.getVoucherCode(new JSONObject(request).getJSONObject("code"));
															mEvent.setVoucherCode(code);
															showCodeLayout(code);
														} catch (JSONException e) {
															e.printStackTrace();
														}
														
													}
												});
										getVoucherCode.execute();
									} 
									else {
										NotifyAlertDialog mAlertDialog = new NotifyAlertDialog(
												EventDetailsActivity.this);
										mAlertDialog
												.setDialogType(DialogType.NOTIFY, DialogButtonPosition.RIGHT);
										mAlertDialog
												.setDialogTitle(
														getString(R.string.text_sliding_user_profile_notification));
										mAlertDialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										mAlertDialog.setDialogMessage(errDesc.getDescription());
										mAlertDialog.show();
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							
						});
						eventRegAsy.execute();

					} else {
						notiDialog.setDialogTitle(
								getResources()
									.getString(R.string.text_sliding_user_profile_notification))
							.setDialogMessage(
								getResources().getString(
									R.string.text_event_not_ready) + " " + eventFrontStart)
							.setDialogType(NotifyAlertDialog.DialogType.NOTIFY,
								NotifyAlertDialog.DialogButtonPosition.RIGHT)
							.setPositiveClickListener(
								getResources().getString(R.string.text_close),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						notiDialog.show();
					}
				} else {
					Toast.makeText(EventDetailsActivity.this,
							getString(R.string.check_network),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mTxtMinPrice = (TextView) findViewById(R.id.tvMinPrice);
		mTxtMaxPrice = (TextView) findViewById(R.id.tvMaxPrice);

		mRowPhone = (LinearLayout) findViewById(R.id.lLayoutGroupPhoneNumber);
		mTxtPhone = (TextView) findViewById(R.id.tvSoDienThoaiCTSP);
		// Opens the dialer, with no call placed, using the text the phone row currently shows.
		// dataToView writes the event phone there with a trailing space.
		mRowPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri
						.parse("tel:" + mTxtPhone.getText().toString()));
				startActivity(callIntent);
			}
		});

		mRowInfoDetailExpandIcon = (ImageView) findViewById(R.id.ivStatusResInfoDetail);

		mRowInfoDetail = (LinearLayout) findViewById(R.id.lLayoutGroupInfosDetail);
		mTxtDetail = (TextView) findViewById(R.id.tvDetailsInfo);
		mWebviewDetail = (WebView) findViewById(R.id.txtDetail);
		mTxtDetail.setTypeface(TypefaceUtil.getInstance().getRegularFont());
		// Toggles between the plain detail text and the full HTML WebView, animates the WebView in
		// or out and flips the arrow. updateDetailsInfoView uses the same logic.
		mRowInfoDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsDetailRowExpanded == false) {
					mIsDetailRowExpanded = true;
					mTxtDetail.setVisibility(View.GONE);
					mWebviewDetail.setVisibility(View.VISIBLE);
					mWebviewDetail.setAnimation(mAnimDown);
					mRowInfoDetailExpandIcon
							.setImageResource(R.drawable.ic_arrow_up);
				} else {
					mTxtDetail.setVisibility(View.VISIBLE);
					mWebviewDetail.setAnimation(mAnimUp);
					mWebviewDetail.setVisibility(View.GONE);
					mIsDetailRowExpanded = false;
					mRowInfoDetailExpandIcon
							.setImageResource(R.drawable.ic_arrow_down);
				}
			}
		});

		mControlBottom = (LinearLayout) findViewById(R.id.layout_bottom_product_details);

		mBtnLike = (LinearLayout) findViewById(R.id.linearActionLike);
		mBtnLikeIcon = (ImageView) findViewById(R.id.ivActionLike);
		// May be null when nobody is logged in. The like and favorite handlers check it before
		// bumping the user's totals.
		user = (User) LoginManager.getManager().getLoggedInUser();

		mBtnLike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An event not loaded yet, or a product id of 0, shows the same network message as
				// having no connection.
				if (Const.haveInternet(EventDetailsActivity.this) && mEvent != null
						&& mEvent.getProductId() != 0) {
					LikeCallBack likeCallBack = new LikeCallBack() {

						@Override
						public void onLikeSuccess(int type,
								int resourceId, int resourceType) {
							// A success adds one to the event's like count and to the user's,
							// locally and without a reload. It then rebuilds the drawer so the
							// user's new total appears there.
							int newTotalLike;
							mEvent
									.setTotalLike(mEvent.getTotalLike() + 1);
							mTxtQuanlityLike.setText(mEvent.getTotalLike() + "");
							mBtnLikeIcon
									.setImageResource(R.drawable.ic_thumb_up_black_48dp_liked);

							if (user != null) {
								newTotalLike = user
										.getTotalLike() + 1;
								user.setTotalLike(newTotalLike);
								createNavDrawer();
							}
							
						}

						@Override
						public void onLikeFail(int type,
								int resourceId, int resourceType,
								Request.ErrorDescription error) {
							if (Const.haveInternet(getApplicationContext())) {
								if (error != null) {
									if (error.getDescription() != null) {
										// Error code 4 still turns the icon to liked, and its
										// description is shown like any other error's. The like
										// check in onLoadFinished treats code 4 the same way.
										if (error.getErrorCode() == 4) {
											Toast.makeText(
													getApplicationContext(),
													error.getDescription(),
													Toast.LENGTH_SHORT)
													.show();
											mBtnLikeIcon
													.setImageResource(R.drawable.ic_thumb_up_black_48dp_liked);
										} else {
											Toast.makeText(
													getApplicationContext(),
													error.getDescription(),
													Toast.LENGTH_SHORT)
													.show();
										}
									}
								}
							} else {
								Toast.makeText(
										getApplicationContext(),
										getResources()
												.getString(
														R.string.network_unavaliable),
										Toast.LENGTH_SHORT).show();
							}

						}

					};
					// Likes are keyed by the event's product id, not its event id.
					LikeItem like = new LikeItem(EventDetailsActivity.this,
							mEvent.getProductId(), 1, likeCallBack);
					like.execute();

				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.check_network),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mBtnShare = (LinearLayout) findViewById(R.id.linearActionShare);
		mBtnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the app's store page through Const.shareAction rather than the event
				// itself; it is separate from the share prompt after registration.
				Const.shareAction(
						EventDetailsActivity.this,
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.share_subject),
						"https://play.google.com/store/apps/details?id=vn.solvotia.mobivip");

			}
		});

		mBtnComment = (LinearLayout) findViewById(R.id.linearActionComment);
		mBtnComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Commenting requires a login. A successful login opens the comment editor under
				// request 200, and onActivityResult uses its OK result to bump the counts and open
				// the comment list. A failed login does nothing.
				LoginCallback loginCallBack = new LoginCallback() {

					@Override
					public void onLoginSucceed() {
						Intent commentIntent = new Intent(
								getApplicationContext(), UserCommentActivity.class);
						commentIntent.putExtra("Event",
								mEvent);
						startActivityForResult(commentIntent, 200);

					}

					@Override
					public void onLoginFailed(int error) {

					}
				};
				LoginManager.getManager()
						.login(EventDetailsActivity.this, loginCallBack);
			}
		});

		mBtnFavorite = (LinearLayout) findViewById(R.id.linearActionFavorite);
		mBtnFavoriteIcon = (ImageView) findViewById(R.id.ivActionFavorite);

		mBtnFavorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until an event is loaded there is nothing to favorite.
				if (mEvent == null)
					return;
				// Follows the like flow. A success increments the event's and the user's favorite
				// totals locally, and error code 4 turns the icon orange while still showing its
				// description.
				FavoriteCallBack callback = new FavoriteCallBack() {

					@Override
					public void onFavoriteSuccess(int type,
							int resourceId, int resourceType) {
						mEvent.setTotalFavorite(mEvent
								.getTotalFavorite() + 1);
						mTxtQuanlityFavorite.setText(mEvent.getTotalFavorite()
								+ "");
						mBtnFavoriteIcon.setImageResource(R.drawable.ic_favorite_orange_48dp);

						if (user != null) {
							user.setTotalFavorite(user
									.getTotalFavorite() + 1);
							createNavDrawer();
						}
						
					}

					@Override
					public void onFavoriteFail(int type,
							int resourceId, int resourceType,
							Request.ErrorDescription error) {
						if (Const.haveInternet(getApplicationContext())) {
							if (error != null) {
								if (error.getErrorCode() == 4) {
									mBtnFavoriteIcon.setImageResource(R.drawable.ic_favorite_orange_48dp);
									Toast.makeText(getApplicationContext(),
											error.getDescription(),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(),
											error.getDescription(),
											Toast.LENGTH_SHORT).show();
								}
							}

						} else {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.network_unavaliable),
									Toast.LENGTH_SHORT).show();
						}

					}

				};
				// Favorites, like likes, are keyed by the event's product id.
				FavoriteItem favorite = new FavoriteItem(EventDetailsActivity.this,
						mEvent.getProductId(), 1, callback);
				favorite.execute();
				

			}
		});
		
		layoutErrorReport = (LinearLayout) findViewById(R.id.layoutEventErrorReport);
		// Opens the report dialog for the loaded event. With no event loaded, a tap while online
		// does nothing.
		layoutErrorReport.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIUtils.tmpDisableClickOnView(v, 500);

				if (Const.haveInternet(EventDetailsActivity.this)) {

					if (mEvent != null) {
						new ReportWrongRestaurantDialog(
								EventDetailsActivity.this, mEvent).show();

					}
				} else {
					Toast.makeText(
							EventDetailsActivity.this,
							getResources().getString(
									R.string.check_network), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
	/**
	 * Toggles mIsDetailRowExpanded and swaps the text and the WebView to match, in the same way as
	 * the detail row's click handler.
	 */
	protected void updateDetailsInfoView() {

			if (mIsDetailRowExpanded == false) {
				mIsDetailRowExpanded = true;
				mTxtDetail.setVisibility(View.GONE);
				mWebviewDetail.setVisibility(View.VISIBLE);
				mWebviewDetail.setAnimation(mAnimDown);
				mRowInfoDetailExpandIcon
						.setImageResource(R.drawable.ic_arrow_up);
			} else {
				mTxtDetail.setVisibility(View.VISIBLE);
				mWebviewDetail.setAnimation(mAnimUp);
				mWebviewDetail.setVisibility(View.GONE);
				mIsDetailRowExpanded = false;
				mRowInfoDetailExpandIcon
						.setImageResource(R.drawable.ic_arrow_down);
			}
		
	}

	/**
	 * Shows the state it is given instead of toggling it. It writes mIsDetailRowExpanded only when
	 * collapsing, so a caller that expands sets the flag itself, as dataToView does.
	 */
	private void showDetaisInfo(boolean isExpand) {
		if (isExpand) {
			mTxtDetail.setVisibility(View.GONE);
			mWebviewDetail.setVisibility(View.VISIBLE);
			mWebviewDetail.setAnimation(mAnimDown);
			mRowInfoDetailExpandIcon.setImageResource(R.drawable.ic_arrow_up);
		} else {
			mTxtDetail.setVisibility(View.VISIBLE);
			mWebviewDetail.setAnimation(mAnimUp);
			mWebviewDetail.setVisibility(View.GONE);
			mIsDetailRowExpanded = false;
			mRowInfoDetailExpandIcon.setImageResource(R.drawable.ic_arrow_down);
		}
	}

	/**
	 * Fills the views from the event. It runs for the intent's event and after each detail load,
	 * so it has to tolerate repeats: it replaces listeners, cancels the old countdown and skips
	 * the banner once it is loaded. It always ends by starting the gallery loader, even for a null
	 * item, and initLoader reuses the loader if that id already exists.
	 */
	private void dataToView(EventItem item) {

		if (item != null) {

			// Only expands; any other value leaves the current expansion as it is.
			if (item.getIsExpandDescription() == 1) {
				mIsDetailRowExpanded = true;
				showDetaisInfo(mIsDetailRowExpanded);
			}
			
			// A null code brings back the register buttons, while a code shows the code panel.
			showCodeLayout(item.getVoucherCode());
			// The event's own call-center number takes precedence. Otherwise the app-wide contact
			// phone from MetaInfo is used, and the row is hidden when neither exists. Each branch
			// installs a dial listener for the number it shows.
			if (item.getCallCenter() != null) {
				tvPhoneContact.setText(Html.fromHtml(getResources().getString(R.string.text_qrcode_contact_1) +  " <b>" + item.getCallCenter() + "</b>"));
				lLayoutPhoneContact.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri
								.parse("tel:" + item.getCallCenter()));
						startActivity(callIntent);
					}
				});
			}
			else {
				if (MetaInfo.getMetaInfo().getContact() != null && MetaInfo.getMetaInfo().getContact().getPhoneNice() != null) {
					lLayoutPhoneContact.setVisibility(View.VISIBLE);
					
					lLayoutPhoneContact.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent callIntent = new Intent(Intent.ACTION_DIAL);
							callIntent.setData(Uri
									.parse("tel:" + MetaInfo.getMetaInfo().getContact().getPhoneNice()));
							startActivity(callIntent);
						}
					});
					tvPhoneContact.setText(Html.fromHtml(getResources().getString(R.string.text_qrcode_contact_1) +  " <b>" + MetaInfo.getMetaInfo().getContact().getPhoneNice() + "</b>"));
					}
					else {
						lLayoutPhoneContact.setVisibility(View.GONE);
					}
			}
			
			// The password row shows only for a non-empty password.
			if (item.getWifiPass() != null && !item.getWifiPass().equals("") && !item.getWifiPass().isEmpty()) {
				lLayoutWifiPassword.setVisibility(View.VISIBLE);
				tvWifiPassword.setText(item.getWifiPass());
			} else {
				lLayoutWifiPassword.setVisibility(View.GONE);
			}
			
			// The phone row shows only when the event has a non-empty phone.
			if (item.getPhone() != null 
					&& item.getPhone() != "" 
					&& !item.getPhone().equals("") 
					&& !item.getPhone().equals(null)){
				mRowPhone.setVisibility(View.VISIBLE);
			} else {
				mRowPhone.setVisibility(View.GONE);
			}
			

			// When the flag is 1, the number of devices left is shown, formatted by
			// StringUtil.formatCurrency.
			if (item.getIsShowCounter() == 1) {
				rLayoutTotalDevice.setVisibility(View.VISIBLE);
				tvTotalDeviceLeft.setText(StringUtil.formatCurrency(item.getTotalDeviceLeft() + ""));
			} else {
				rLayoutTotalDevice.setVisibility(View.GONE);
			}

			// Any exception while drawing the promotion badge hides it as INVISIBLE, keeping its
			// space, instead of aborting the rest of the fill. A null promotion leaves the badge's
			// visibility untouched.
			try {
				if (item.mPromotion != null) {
					mCircleDiscount.setVisibility(View.VISIBLE);
					mCircleDiscount.setExtra(item.mPromotion);
					mCircleDiscount.setDisplayType(
							CircleImage.DISPLAY_TYPE_BG_CIRCLE,
							mCircleDiscount.getLayoutParams().height,
							CircleImage.TASK_DISPLAY_WITH_TXT);
				}
			} catch (Exception e1) {
				mCircleDiscount.setVisibility(View.INVISIBLE);
			}
	
			mTxtQuanlityComment.setText(String.valueOf(item.getTotalComment()));
			mTxtQuanlityPicture.setText(String.valueOf(item.getTotalImage()));
			mTxtQuanlityFavorite.setText(String.valueOf(item.getTotalFavorite()));
			mTxtQuanlityLike.setText(String.valueOf(item.getTotalLike()));

			if (item.getName() != null) {
				mTxtTitle.setText(item.getName());
			}
			
			// The intro is wrapped in a UTF-8 paragraph with justified text at 85% size and loaded
			// as data with no base URL.
			if (item.getIntro() != null) {
				mTxtSummary.loadDataWithBaseURL(null, "<meta charset=\"UTF-8\"><p style=\"text-align: justify; font-size: 85%;\">"
						+ item.getIntro() + "</p>",
						"text/html",
						"UTF-8", null);
			}

			if (item.getIsFrontStart() != null) {
				eventFrontStart = DateUtil.getVietNameseDateFullFormat(item.getIsFrontStart(), this);

				
			}
			
			// For etype 1 the timer shows the end date. For etype 2 it shows registrations over
			// the maximum, for example 3 and 50 give "3/50". Other types leave eventFrontEnd as it
			// was, so the timer keeps its previous text.
			if (item.getEtype() == 1) {
				if (item.getIsFrontEnd() != null) {
					eventFrontEnd = DateUtil.getVietNameseDateFullFormat(item.getIsFrontEnd(), this);
				}
			} else if (item.getEtype() == 2) {
				eventFrontEnd = item.getRegistedQuanlity() + "/" + item.getMaxRegister();
			}
			mTxtTimer.setText(eventFrontEnd);

			// Prices show only when both are non-zero. Each one is formatted and followed by the
			// currency suffix and a space.
			if (item.getMaxPrice() != 0 && item.getMinPrice() != 0) {
				lLayoutGroupPrices.setVisibility(View.VISIBLE);
				mTxtMaxPrice.setText(StringUtil.formatCurrency(item.getMaxPrice() + "")
						+ getResources().getString(R.string.text_short_vnd)
						+ " ");
				mTxtMinPrice.setText(StringUtil.formatCurrency(item.getMinPrice() + "")
						+ getResources().getString(R.string.text_short_vnd)
						+ " ");
			} else {
				lLayoutGroupPrices.setVisibility(View.GONE);
			}

			if (item.getPhone() != null) {
				mTxtPhone.setText(item.getPhone() + " ");
			}

			// The same content fills the collapsed italic text and the expanded WebView, so
			// toggling the row never changes what is said.
			if (item.getContent() != null) {
				
				mTxtDetail.setText(Html.fromHtml("<i>" + item.getContent()
						+ "</i>"));
				mWebviewDetail
						.loadDataWithBaseURL(null, "<p style=\"text-align: justify; font-size: 85%;\"><i style=\"color: #727272;\">"
								+ item.getContent() + "</i></p>",
								"text/html",
								"UTF-8", null);
			}

			Log.d(TAG, "Banner: " + item.getImage());
			// The banner is fetched with loadImageSync, which blocks the calling thread, and a
			// decoded image is resized to the screen's width and height. When no bitmap comes
			// back, the asynchronous displayImage is used instead. mIsThumbLoaded is set before
			// either path, so a failed banner is not retried on reload.
			if (!mIsThumbLoaded && item.getImage() != null) {

				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(item.getImage());
				mIsThumbLoaded = true;
				
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int height = displaymetrics.heightPixels;
				int width = displaymetrics.widthPixels;

				
				if (bitmap != null) {
					mThumb.setImageBitmap(UIUtils.getResizedBitmap(bitmap, width, height));
				} else {
					Log.d(TAG, "Thumb Bitmap is null");
					ImageLoader.getInstance().displayImage(item.getImage(), mThumb, ImageLoadOption.options);
				}
			}

			// Sets the buttons from the isEventActive value left over from before this fill. The
			// countdown branch below then corrects it.
			updateGetVoucherStatus();

			if (eventCountDown != null) {
				eventCountDown.cancel();
			}
			// Times are in seconds, and the gap is multiplied by 1000 for a timer that ticks every
			// second. For example, a start of 1000 and a current time of 940 give 60000 ms. A gap
			// of exactly 0 still starts a countdown, which finishes at once and marks the event
			// active.
			if (item.getEventStartTime() - item.getCurrentTime() >= 0) {
				eventCountDown = new EventTimeCountDown(
						(item.getEventStartTime() - item.getCurrentTime()) * 1000,
						1000);
				eventCountDown.start();
			} else {
				isEventActive = true;
				updateGetVoucherStatus();
			}
			
			// An event that cannot be registered shows the inactive button, labelled for
			// registering. A countdown that finishes later switches back to the active button.
			if (!item.isCanRegister()) {
				mBtnAction.setVisibility(View.GONE);
				mBtnActionUnActive.setVisibility(View.VISIBLE);
				mBtnActionUnActive.setText(getResources().getString(R.string.text_btn_register));
			}
		}
		getSupportLoaderManager().initLoader(PRODUCT_COMMENT_IMAGE, null,
				this);
	}

	/**
	 * Checks the fields in parameter order and toasts the message for the first empty one, taken
	 * from the event_register_message array at indexes 0 to 5. For example, a name with a blank
	 * phone shows message[1] and returns false. It returns true only when no field is empty.
	 */
	public boolean isInfoRegister(String name, String phone, String address, 
			String city, String district, String email) {
		boolean isValid = false;
		String[] message = getResources().getStringArray(R.array.event_register_message);

		if (name.equals("")) {
			Toast.makeText(getApplicationContext(), message[0],
					Toast.LENGTH_SHORT).show();
		} else if (phone.equals("")) {
			Toast.makeText(getApplicationContext(), message[1],
					Toast.LENGTH_SHORT).show();
		} else if (address.equals("")) {
			Toast.makeText(getApplicationContext(), message[2],
					Toast.LENGTH_SHORT).show();
		} else if (city.equals("")) {
			Toast.makeText(getApplicationContext(), message[3],
					Toast.LENGTH_SHORT).show();
		} else if (district.equals("")) {
			Toast.makeText(getApplicationContext(), message[4],
					Toast.LENGTH_SHORT).show();
		} else if (email.equals("")) {
			Toast.makeText(getApplicationContext(), message[5],
					Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}

		return isValid;
	}

	@Override
	public void refreshData() {
		// This is the empty-loading view's retry. It does nothing before the detail loader exists.
		if (eventDetailLoader != null) {
			eventDetailLoader.reload();
		}
	}

	@Override
	public Loader<BaseResult> onCreateLoader(int id, Bundle args) {
		if (id == EVENT_DETAIL_LOADER_ID) {
			eventDetailLoader = new EventDetailLoader(getApplicationContext());
			eventDetailLoader.setProgressNotifiable(mEmptyLoader);
			// Requests by slug first, then by a non-zero intent id, then by the intent event's id.
			// The last case needs mEvent, which holds because onCreate starts this loader only
			// when one of the three is present.
			if (this.eventSlug != null && !this.eventSlug.equals("")) {
				((EventDetailLoader) eventDetailLoader)
						.setEventSlug(this.eventSlug);
			}
			else if (this.eventId != 0) {
				((EventDetailLoader) eventDetailLoader).setEventId(this.eventId);
			}
			else {
				((EventDetailLoader) eventDetailLoader).setEventId(mEvent.getId());
			}
			return eventDetailLoader;
		} else if (id == PRODUCT_COMMENT_IMAGE) {
			BaseLoader galleryLoader = new RestaurantGalleryLoader(
					getApplicationContext());
			galleryLoader.setProgressNotifiable(mEmptyLoader);
			// The gallery loader is given the event and the member image type only when an event
			// is known; otherwise it is returned without them.
			if (mEvent != null) {
				((RestaurantGalleryLoader) galleryLoader).setEventItem(mEvent);
				((RestaurantGalleryLoader) galleryLoader).setType(RestaurantGalleryLoader.IMAGE_TYPE_MEMBER);		
		
			}
			else if (this.eventId != 0) {

			}
			return galleryLoader;
		}
		return null;
	}

	@Override
	public void onLoadFinished(final Loader<BaseResult> loader,
			final BaseResult result) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loader.getId() == EVENT_DETAIL_LOADER_ID) {
					// The loaded event replaces the one that came with the intent; a failed load
					// keeps it.
					EventItem loaded = ((EventDetailLoader.EventDetailResult) result).event;
					if (loaded != null) {
						mEvent = loaded;
						// Formless events relabel the action button with the get-code text.
						if (mEvent.getIsFromRequire() == 0) {
							mBtnAction.setText(getResources().getString(R.string.text_get_code));
						}
						dataToView(mEvent);
						// The code list is built once per registration cycle; see
						// isShowVoucherCodeListLayout.
						if (!isShowVoucherCodeListLayout) {
							showVoucherCodeList(mEvent);
						}
						// With a user logged in, the like and favorite state is checked. Only an
						// error with code 4 changes the icons, to liked and orange; every other
						// outcome leaves them as they are.
						if (LoginManager.getManager().getLoggedInUser() != null) {
							// CHECK LIKE
							LikeCallBack likeCallBack = new LikeCallBack() {

								@Override
								public void onLikeSuccess(int type,
										int resourceId, int resourceType) {

								}

								@Override
								public void onLikeFail(int type, int resourceId,
										int resourceType, Request.ErrorDescription error) {
									if (error != null) {
										if (error.getErrorCode() == 4) {
											mBtnLikeIcon
													.setImageResource(R.drawable.ic_thumb_up_black_48dp_liked);
										}
									}
								}

							};
							LikeItem like = new LikeItem(EventDetailsActivity.this,
									mEvent.getProductId(), 1, likeCallBack);
							like.checkLike();

							// CHECK FAVORITE
							FavoriteCallBack callback = new FavoriteCallBack() {

								@Override
								public void onFavoriteSuccess(int type,
										int resourceId, int resourceType) {
								}

								@Override
								public void onFavoriteFail(int type,
										int resourceId, int resourceType,
										Request.ErrorDescription error) {
									if (error != null) {
										if (error.getErrorCode() > 0) {
											if (error.getErrorCode() == 4) {
												mBtnFavoriteIcon
														.setImageResource(R.drawable.ic_favorite_orange_48dp);
											}
										}
									}
								}
							};
							FavoriteItem favorite = new FavoriteItem(
									EventDetailsActivity.this, mEvent.getProductId(), 1, callback);
							favorite.checkFavorite();
						}
						
						// A get-code flag of 1 shows the get-code buttons. When the get-app flag
						// is 1, the help row follows the get-code flag and the download button
						// opens the event's app URL if it is non-empty. Otherwise both download
						// views are hidden.
						if (mEvent.getIsBtnGetCode() == 1) {
							lLayoutGetCodeButtons.setVisibility(View.VISIBLE);
						} else {
							lLayoutGetCodeButtons.setVisibility(View.GONE);
						}
						
						if (mEvent.getIsBtnGetApp() == 1) {
							if(mEvent.getIsBtnGetCode() == 0) {
								lLayoutHelp.setVisibility(View.GONE);
							} else {
								lLayoutHelp.setVisibility(View.VISIBLE);
							}							
							lLayoutBtnDownApp.setVisibility(View.VISIBLE);
							btnDownloadApp.setVisibility(View.VISIBLE);
							
							btnDownloadApp.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (mEvent.getUrlGetApp() != null 
											&& !mEvent.getUrlGetApp().isEmpty()
											&& mEvent.getUrlGetApp() != "") {	
										Intent intent = new Intent("android.intent.action.VIEW")
										.setData(Uri.parse(mEvent.getUrlGetApp()));
										startActivity(intent);
									 }
								}
							});
						} else {
							btnDownloadApp.setVisibility(View.GONE);
							lLayoutBtnDownApp.setVisibility(View.GONE);
						}
					}
					// Both buttons are enabled once a detail load brings an event, and disabled
					// again when one brings none. Until then initializeView keeps them disabled.
					mBtnAction.setEnabled(mEvent != null);
					mBtnActionUnActive.setEnabled(mEvent != null);
					if (mEvent != null) {
						// The address section is rebuilt only when an event is known, because
						// setupAddressListview reads its address lists.
						setupAddressListview(mEvent);
					}					
				} else {
					// Process data here
					ArrayList<String> newData = ((GalleryResult) result).images;
					if (newData != null) {
						if (mEvent != null) {
							commentImages = newData.size();

							int totalImage = mEvent.getTotalImage()
									+ commentImages;
							mTxtQuanlityPicture.setText(totalImage + "");
						}
					}
				}				
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<BaseResult> loader) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Every result goes to the callback manager first. After that, only OK results under
		// request 200, REQUEST_CODE_MBS_GRATEFUL or 101 are acted on.
		callbackManager.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK
				&& requestCode == 200) {

			// A posted comment adds one to the comment count and adds the images it carried to the
			// image count, for example 2 images on a total of 5 gives 7. The comment list then
			// opens after 1500 ms.
			mEvent.setTotalComment(mEvent.getTotalComment() + 1);
			mTxtQuanlityComment.setText(mEvent.getTotalComment() + "");

			// FOR TOTAL IMAGE
			if (data != null) {
				int imageCommentResult = data.getIntExtra("total_image", 0);
				int totalImage = mEvent.getTotalImage() + imageCommentResult;
				mEvent.setTotalImage(totalImage);
				mTxtQuanlityPicture.setText(mEvent.getTotalImage() + "");
			}

			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.text_post_comment_success),
					Toast.LENGTH_SHORT).show();
			
			if (user != null) {
				user.setTotalComment(user.getTotalComment() + 1);
			}
			createNavDrawer();

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					Intent commentList = new Intent(getApplicationContext(),
							RestaurantCommentListActivity.class);
					commentList.putExtra("Event",
							mEvent);
					startActivity(commentList);
				}
			}, 1500);
		} else if( resultCode == RESULT_OK && requestCode == REQUEST_CODE_MBS_GRATEFUL) {
			// The returned position indexes getVoucherCodeList, and -1 or missing data leaves the
			// list as it is. The adapter is rebuilt so that the used mark shows.
			int codePos = data != null ? data.getIntExtra("QrCode_Pos", -1) : -1;
			if (codePos != -1) {
				mEvent.getVoucherCodeList().get(codePos).setIsUsed(true);
				voucherCodeAdapter = new MbsVoucherCodeAdapter(this, mEvent, mEvent.getVoucherCodeList());
				lvVoucherCodeList.setAdapter(voucherCodeAdapter);
			}
		} else if(resultCode == RESULT_OK && requestCode == 101) {
			// The code was confirmed through MerchantConfirmActivity, so it is cleared and the
			// register buttons come back.
			mEvent.setVoucherCode(null);
			lLayoutEventVoucherCode.setVisibility(View.GONE);
			lLayoutRegisterButtons.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void updateFragContentTopClearance() {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates an empty menu, so the toolbar shows no actions.
		getMenuInflater().inflate(R.menu.empty, menu);
		return true;
	}

	/**
	 * Start a Event CountDown
	 */
	private class EventTimeCountDown extends CountDownTimer {

		/**
		 * millisInFuture is the gap to the event start in milliseconds, and dataToView passes an
		 * interval of 1000.
		 */
		public EventTimeCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Every tick sets the event back to inactive, so any other change to isEventActive is
			// undone within a second while the countdown runs.
			isEventActive = false;
			updateGetVoucherStatus();
		}

		@Override
		public void onFinish() {
			// Reaching the start time shows the active button in place of the inactive one.
			isEventActive = true;
			updateGetVoucherStatus();
		}
	}

	@Override
	protected void onDestroy() {
	    // Cancelling stops the timer from touching views after the activity is gone.
	    super.onDestroy();
	    if (eventCountDown != null) {
	    	eventCountDown.cancel();
	    }
	}
	
	/**
	 * Exactly one of the two action buttons is visible at a time, chosen by isEventActive.
	 */
	private void updateGetVoucherStatus() {
		//If time is over
		if (isEventActive) {
			mBtnAction.setVisibility(View.VISIBLE);
			mBtnActionUnActive.setVisibility(View.GONE);
			
		} else {
			mBtnActionUnActive.setVisibility(View.VISIBLE);
			mBtnAction.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		// Opened from a notification with value 100 and not from a dialog, back opens MainActivity
		// in a new task and finishes this screen. Every other case uses the normal back behaviour.
		if (extraNotiValues == 100 && !startFromDialog) {
			Intent backToMainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
			backToMainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(backToMainActivityIntent);
			
			finish();
			
		} else if (extraNotiValues == 100 && startFromDialog) {
			super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Builds the voucher code list and sets the ListView to the height from
	 * calculateHeightVoucherCodeList so that every row shows. When the event has no codes, the
	 * title and the divider below the list are hidden.
	 */
	private void showVoucherCodeList(EventItem event) {
		isShowVoucherCodeListLayout = true;
		lLayoutTitleQrCodeList.setVisibility(View.GONE);

		if (event.getVoucherCodeList() != null && event.getVoucherCodeList().size() > 0) {
			lLayoutTitleQrCodeList.setVisibility(View.VISIBLE);
			// The adapter gets mEvent together with the passed event's list; onLoadFinished passes
			// mEvent, so both are the same event there.
			voucherCodeAdapter = new MbsVoucherCodeAdapter(this, mEvent, event.getVoucherCodeList());

			lvVoucherCodeList.setAdapter(voucherCodeAdapter);
			
			int listViewHeight = calculateHeightVoucherCodeList(lvVoucherCodeList, voucherCodeAdapter.getCount());
			
			ViewGroup.LayoutParams lvParams = lvVoucherCodeList.getLayoutParams();
			lvParams.height = listViewHeight;
			lvVoucherCodeList.setLayoutParams(lvParams);
		}
		else {
			lLayoutTitleQrCodeList.setVisibility(View.GONE);
			ivDivBelowCodeList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * On API 21 and up each row counts as a fixed 100 pixels; below that, it counts as its
	 * unconstrained measured height plus 3. Dividers add the divider height times the list's
	 * count. For example, 3 rows on API 21 with 1-pixel dividers give 300 + 3 = 303.
	 */
	public static int calculateHeightVoucherCodeList(ListView list, int count) {
	    int totalHeight = 0;
	    for(int i=0; i < count;i++) {
	        View listItem = list.getAdapter().getView(i, null, list);
	        listItem.measure(
	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	        if(Build.VERSION.SDK_INT >= 21) {
	        	totalHeight += 100;
	        }
	        else {
	        	totalHeight += listItem.getMeasuredHeight() + 3;
	        }
	    }
	    totalHeight += list.getDividerHeight() * list.getCount();
	    return totalHeight;
	}
	
	/**
	 * Sums the unconstrained measured heights of the first count rows, each built fresh from the
	 * adapter, then adds dividers for the list's full count. For example, with 10 rows, count 4, a
	 * row height of 50 and a divider of 2, the result is 200 + 20 = 220.
	 */
	public static int calculateHeight(ListView list, int count) {
	    int totalHeight = 0;
	    for(int i=0; i < count;i++) {
	        View listItem = list.getAdapter().getView(i, null, list);
	        listItem.measure(
	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	        totalHeight += listItem.getMeasuredHeight();
	    }
	    totalHeight += list.getDividerHeight() * list.getCount();
	    return totalHeight;
	}

	/*
	 * Show voucher code layout for event
	 */
	private void showCodeLayout(VoucherCode voucherCode) {
		// A null code shows the register buttons and hides the code panel. A code swaps the two
		// and writes the code text. For events whose get-app flag is 1, it also shows the in-code
		// download button, which opens a non-empty app URL.
		if(voucherCode == null) {
			lLayoutRegisterButtons.setVisibility(View.VISIBLE);
			lLayoutEventVoucherCode.setVisibility(View.GONE);
		} else {
			lLayoutRegisterButtons.setVisibility(View.GONE);
			lLayoutEventVoucherCode.setVisibility(View.VISIBLE);
				tvVoucherCode.setText(voucherCode.getCode());
				if (mEvent.getIsBtnGetApp() == 1) {
					lLayoutBtnDownAppInCode.setVisibility(View.VISIBLE);
					btnDownloadAppInCode.setVisibility(View.VISIBLE);
					btnDownloadAppInCode.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mEvent.getUrlGetApp() != null 
									&& !mEvent.getUrlGetApp().isEmpty()
									&& mEvent.getUrlGetApp() != "") {	
								Intent intent = new Intent("android.intent.action.VIEW")
								.setData(Uri.parse(mEvent.getUrlGetApp()));
								startActivity(intent);
							 }
						}
					});
				} else {
					btnDownloadAppInCode.setVisibility(View.GONE);
					lLayoutBtnDownAppInCode.setVisibility(View.GONE);		
				}
		}
	}
	
	/**
	 * The address section shows when either the flat address list or the province groups have
	 * entries. Lists of under 4 rows get their full height. Lists of 4 or more start at 4 rows,
	 * and the title toggles them between 4 rows and full height with a 300 ms animation.
	 */
	private void setupAddressListview(EventItem eventItem) {
		if ((eventItem.getResAddressList()!= null && eventItem.getResAddressList().size() > 0) 
				|| (eventItem.getProvinceGroupList() != null && eventItem.getProvinceGroupList().size() > 0)) {
			lLayoutGroupAddress.setVisibility(View.VISIBLE);
		} else {
			lLayoutGroupAddress.setVisibility(View.GONE);
		}
		
		if (eventItem.getIsAddressGroup() == 1) {
			// Grouped events list provinces in the iteration order of the map returned by
			// getProvinceGroupList.
			final HashMap<String, ArrayList<ResAddressItem>> addressGroup = eventItem.getProvinceGroupList();
			ArrayList<String> provinces = new ArrayList<String>();
			ArrayList<ArrayList<ResAddressItem>> addressList = new ArrayList<ArrayList<ResAddressItem>>();
			// Keys and values go into two parallel lists in the same order, so provinces at index
			// i matches addressList at index i.
			for (String key : addressGroup.keySet()) {
				provinces.add(key);
				addressList.add(addressGroup.get(key));
			}
			EventProvinceAdapter provinceAdapter = new EventProvinceAdapter(this, provinces, addressList, eventItem);
			lvEventProvinceGroupList.setAdapter(provinceAdapter);
			lvEventProvinceGroupList.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lvEventProvinceParams = lvEventProvinceGroupList.getLayoutParams();
			
			int lvEventProvinceHeight;
			if (provinceAdapter.getCount() < 4) {
				// IF ADDRESS LESS THAN 4
				lvEventProvinceHeight =  calculateHeight(lvEventProvinceGroupList, lvEventProvinceGroupList.getAdapter().getCount());
			} else {
				// IF ADDRESS AT LEAST 4: show 4 rows, expand on title click
				lvEventProvinceHeight = calculateHeight(lvEventProvinceGroupList, 4);
				final int lvProvinceMinHeight = lvEventProvinceHeight;
				final int lvProvinceMaxHeight = calculateHeight(lvEventProvinceGroupList, lvEventProvinceGroupList.getAdapter().getCount());
				lLayoutTitleAddress.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The expanded flag decides the direction: collapsed grows from 4 rows to
						// all rows, and expanded shrinks back. The arrow flips to match.
						if (!lvProvinceIsExpanding) {
							HeightAnimation anim = new HeightAnimation(lvEventProvinceGroupList,
									lvProvinceMinHeight, lvProvinceMaxHeight);
							anim.setDuration(300);
							lvEventProvinceGroupList.startAnimation(anim);
							lvProvinceIsExpanding = true;
							ivAddessListArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up));

						} else {
							HeightAnimation anim = new HeightAnimation(lvEventProvinceGroupList,
									lvProvinceMaxHeight, lvProvinceMinHeight);
							anim.setDuration(300);
							lvEventProvinceGroupList.startAnimation(anim);
							lvProvinceIsExpanding = false;
							ivAddessListArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
						}
					}
				});
			}
			// The height is applied after the adapter is attached, because calculateHeight asks
			// that adapter for its rows.
			lvEventProvinceParams.height = lvEventProvinceHeight;
			lvEventProvinceGroupList.setLayoutParams(lvEventProvinceParams);
		}
		else if (eventItem.getResAddressList() != null && eventItem.getResAddressList().size() > 0){
			addressAdapter = new AddressAdapter(getApplicationContext(), eventItem.getResAddressList(), eventItem);
			lvAddressList.setAdapter(addressAdapter);
			lvAddressList.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = lvAddressList.getLayoutParams();
			
			int lvHeight;
			
			if (addressAdapter.getCount() < 4) {
				// IF ADDRESS LESS THAN 4
				lvHeight =  calculateHeight(lvAddressList, addressAdapter.getCount());
			} else {
				// IF ADDRESS AT LEAST 4: show 4 rows, expand on title click
				lvHeight = calculateHeight(lvAddressList, 4);
				final int lvAddressListMinHeight = lvHeight;
				final int lvAddressListMaxHeight = calculateHeight(lvAddressList, 
						lvAddressList.getAdapter().getCount());
				lLayoutTitleAddress.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Uses the same shared expanded flag as the grouped list, with this list's
						// own minimum and maximum heights.
						if (!lvProvinceIsExpanding) {
							HeightAnimation anim = new HeightAnimation(lvAddressList,
									lvAddressListMinHeight, lvAddressListMaxHeight);
							anim.setDuration(300);
							lvAddressList.startAnimation(anim);
							lvProvinceIsExpanding = true;
							ivAddessListArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up));

						} else {
							HeightAnimation anim = new HeightAnimation(lvAddressList,
									lvAddressListMaxHeight, lvAddressListMinHeight);
							anim.setDuration(300);
							lvAddressList.startAnimation(anim);
							lvProvinceIsExpanding = false;
							ivAddessListArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
						}
					}
				});
			}
			params.height = lvHeight;
			lvAddressList.setLayoutParams(params);
		}
	}

	/**
	 * Fetches the URL given as the first parameter and parses the response into an
	 * EventRegisterResult, with a progress dialog shown while it runs. A response that is not
	 * valid JSON yields null.
	 */
	public class CheckEventRegister extends AsyncTask<String, Void, EventRegisterResult> {
		
		private CircularProgressDialog mProcessDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created and shown on the UI thread before the background request
			// starts.
			mProcessDialog = new CircularProgressDialog(
					EventDetailsActivity.this, null);
			mProcessDialog.show();
		}

		@Override
		protected EventRegisterResult doInBackground(String... params) {
			String reponse;
			String urlCheck = params[0];
			// The request runs on the background thread, and its response is parsed as a JSON
			// object.
			Request request = new Request(urlCheck);
			reponse = request.getResponse();
			EventRegisterResult eventResult = null;
			try {
				JSONObject resultObj = new JSONObject(reponse);
				eventResult = EventRegisterResult.getEventResult(resultObj);

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return eventResult;
		}

		@Override
		protected void onPostExecute(EventRegisterResult result) {
			super.onPostExecute(result);

			// The dialog is dismissed whatever the result, including null.
			mProcessDialog.dismiss();

		}

	}

}
