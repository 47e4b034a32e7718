/*
 * Lets a user rate and review a restaurant or event, optionally with photos, and post it to the
 * server. onCreate wires the views, and four rating bars feed one rounded average shown in a
 * circle badge. Posting goes through login, then PostCommentAsynctask; once the server returns a
 * comment id, each selected image is uploaded with ImageCommentUploadAsyntask. The result is
 * returned with a "total_image" extra. The rating group collapses and expands with the soft
 * keyboard and on header taps, using a measured height persisted in shared preferences.
 */
package vn.solvotia.mobivip.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.HorizontalListviewSelectedImageAdapter;
import vn.solvotia.mobivip.loader.ImageCommentUploadAsyntask;
import vn.solvotia.mobivip.loader.PostCommentAsynctask;
import vn.solvotia.mobivip.model.CustomGallery;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.ImageCommentUploadItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.model.UserCommentItem;
import vn.solvotia.mobivip.module.IOnTaskCompleted;
import vn.solvotia.mobivip.ui.CircleImage;
import vn.solvotia.mobivip.ui.CircularProgressDialog;
import vn.solvotia.mobivip.ui.FloatingActionButton;
import vn.solvotia.mobivip.ui.HorizontalListView;
import vn.solvotia.mobivip.ui.NotifyAlertDialog;
import vn.solvotia.mobivip.ui.SoftKeyboardHandledRelativeLayout;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.GlobalApplication;
import vn.solvotia.mobivip.util.SharedPreferencesUtil;
import vn.solvotia.mobivip.util.UIUtils;

/**
 * Screen state lives in fields that the listeners, lifecycle callbacks and upload callbacks all
 * read and update, so most handlers depend on values set earlier in onCreate or onActivityResult.
 */
public class UserCommentActivity extends BaseActivity {
	EditText etCommentTitle, etCommentContent;
	TextView tvRateFood,tvRatePrice,tvRateService,tvRateSpace,tvTopMerchantName,tvTopMerchantAddress;
	RatingBar ratingPrice,ratingFood,ratingService,ratingSpace;
	HorizontalListView horScrollImageSelected;
	LinearLayout layoutBottomImage,layoutSelectImage,layoutRating;
	RelativeLayout layoutTopMerchantInfo;
	ScrollView scrollViewUserComment;
	CircleImage ciRatingUserComment;
	FloatingActionButton btnChooseImage;
	String TAG = "UserCommentActivity";
	/**
	 * Starts at 8 to match the four category defaults, so the badge shows 8 before any bar is
	 * touched.
	 */
	double dUserAvgRating = 8;
	int iUserAvgRating = 8;
	/**
	 * Each category score is the bar's star value times two, truncated to an int, and is summed
	 * into the average.
	 */
	int rateFood = 8;
	int ratePrice = 8;
	int rateService = 8;
	int rateSpace = 8;
	Restaurant restaurant;
	EventItem event;
	/**
	 * Filled from the gallery result; the paths also become the comment's images and drive which
	 * bottom views are shown.
	 */
	ArrayList<String>	allPathList;
	/**
	 * Kept parallel to allPathList and handed back to the gallery on the next pick.
	 */
	ArrayList<Integer>	allIdList;
	NotifyAlertDialog alertDialog,mDialog,verifyDialog;
	CircularProgressDialog progressDialog;
	String title;
	String content;
	/**
	 * Set from the Restaurant or Event extra in onCreate and copied onto the posted comment.
	 */
	int resourceId;
	int resourceType;
	String resourceName;
	SoftKeyboardHandledRelativeLayout viewRootUserComment;
	
	Animation scaleDownAnim,
	scaleUpAnim;
	/**
	 * True while the rating group is expanded; the header tap toggle and the keyboard collapse and
	 * expand all read it, so the group is never animated twice in the same direction.
	 */
	boolean isShowing = true;
	int animDuration = 300;
	HorizontalListviewSelectedImageAdapter selectedImagesAdapter;
	Tracker tracker;
	
	/**
	 * One entry per selected path, in the same order, so uploadImageComment can pair image i with
	 * entry i and track each image's finish state.
	 */
	ArrayList<ImageCommentUploadItem> imageUploadList;
	SharedPreferencesUtil ratingGroupHeightShared;
	/**
	 * Height the rating group is animated to and from; zero until it is measured or restored from
	 * preferences.
	 */
	int ratingBarGroupHeight;
	/**
	 * Loop index shared with the upload callbacks, which compare it against the image count.
	 */
	int iImagePoUpload;
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		this.setDrawerIndicatorDisable();
		setContentView(R.layout.activity_user_comment);	
		progressDialog = new CircularProgressDialog(this, null);
		allPathList = new ArrayList<String>();
		imageUploadList = new ArrayList<ImageCommentUploadItem>();
		tracker = ((GlobalApplication) getApplication())
       			.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
     	tracker.setScreenName(TAG);
     	ratingGroupHeightShared = new SharedPreferencesUtil(getApplicationContext());
		setTitle(getResources().getString(R.string.text_write_comment));
		scrollViewUserComment = (ScrollView) findViewById(R.id.scrollViewUserComment);
		scrollViewUserComment.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			
			@Override
			public void onScrollChanged() {
			}
		});
		etCommentTitle = (EditText) findViewById(R.id.etCommentTitle);
		etCommentContent = (EditText) findViewById(R.id.etCommentContent);
		ciRatingUserComment=(CircleImage)findViewById(R.id.ciRatingUserComment);
		ciRatingUserComment.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, ciRatingUserComment.getLayoutParams().height,CircleImage.TASK_DISPLAY_WITH_TXT);
		ciRatingUserComment.setExtra(""+iUserAvgRating, "ff5722", "ffffff");
		ciRatingUserComment.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, ciRatingUserComment.getLayoutParams().height,CircleImage.TASK_DISPLAY_WITH_TXT);
		tvRateFood = (TextView)findViewById(R.id.tvRateFood);
		tvRatePrice= (TextView)findViewById(R.id.tvRatePrices);
		tvRateService= (TextView)findViewById(R.id.tvRateService);
		tvRateSpace= (TextView)findViewById(R.id.tvRateSpace);
		layoutBottomImage = (LinearLayout)findViewById(R.id.layoutBottomImage);
		layoutSelectImage = (LinearLayout)findViewById(R.id.layoutFloatImage);
		ratingPrice =(RatingBar)findViewById(R.id.ratingBarPrice);
		ratingFood = (RatingBar)findViewById(R.id.ratingBarFood);
		ratingService = (RatingBar)findViewById(R.id.ratingBarService);
		ratingSpace = (RatingBar)findViewById(R.id.ratingBarSpace);
		layoutRating = (LinearLayout)findViewById(R.id.linearLayoutUserRating);
		horScrollImageSelected = (HorizontalListView)findViewById(R.id.horizontalImageScrollview);
		btnChooseImage=(FloatingActionButton)findViewById(R.id.floatActionButtonChooseImage);
		//for animate the Header
		scaleDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_from_top);
		scaleUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_from_bottom);
		tvTopMerchantName = (TextView)findViewById(R.id.tvTopMerchantName);
		tvTopMerchantAddress = (TextView)findViewById(R.id.tvTopMerchantAddress);
		// Reused to show the error text when posting the comment fails.
		alertDialog = new NotifyAlertDialog(this)
		.setPositiveClickListener(new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		layoutTopMerchantInfo = (RelativeLayout)findViewById(R.id.relativeLayoutMerchantInfo);
		viewRootUserComment = (SoftKeyboardHandledRelativeLayout)findViewById(R.id.root_layout_user_comment);
		// Keyboard visibility reshapes the layout: showing it frees space for typing, hiding it
		// restores the image button, the image strip and the rating group.
		viewRootUserComment
				.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandledRelativeLayout.SoftKeyboardVisibilityChangeListener() {

					@Override
					public void onSoftKeyboardShow() {
						layoutSelectImage.setVisibility(View.GONE);
						// Caps the content box at 4 lines while typing; hiding the keyboard
						// restores 200.
						etCommentContent.setMaxLines(4);
						if (allPathList != null) {
							// With images already selected, the strip is hidden to save room; with
							// none, the layout is set visible.
							if (allPathList.size() > 0) {
								layoutBottomImage.setVisibility(View.GONE);
							} else {
								layoutBottomImage.setVisibility(View.VISIBLE);
							}
						}
						
	        		  	// Posted so the scroll runs after the visibility and line changes above
	        		  	// have been handled, landing at the bottom of the resized view.
	        		  	scrollViewUserComment.post(new Runnable() {
	        		  		@Override
	        		  		public void run() {
	        		  			scrollViewUserComment.smoothScrollTo(0, scrollViewUserComment.getBottom());
	        		  		}
	        		  	});
	        		  	
	        		  	// The collapse waits 500 ms so it starts after the keyboard has opened.
	        		  	Handler handler = new Handler();
	        		  	handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								collapseRatingGroup();
								
							}
						}, 500);
	        		  

					}

					@Override
					public void onSoftKeyboardHide() {
						Log.d(TAG, "onSoftKeyboardHide");
						etCommentContent.setMaxLines(200);
						Handler handler = new Handler();
						// Waits 500 ms so the views reappear after the keyboard has closed.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								layoutSelectImage.setVisibility(View.VISIBLE);
								if (allPathList != null) {
									if (allPathList.size() > 0) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												layoutBottomImage
														.setVisibility(View.VISIBLE);
											}
										});
									}
								}

								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										expandRatingGroup();
										
									}
								});
							}
						}, 500);
					}
				});
		etCommentContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Done does the same restore as a keyboard hide, except that the rating group is
		        // not expanded here; returning false leaves the action unconsumed.
		        if(actionId == EditorInfo.IME_ACTION_DONE){
		        	viewRootUserComment.hideKeyboard();
		        	etCommentContent.setMaxLines(200);
		        	Handler handler = new Handler();
    		        handler.postDelayed(new Runnable() {
    		            @Override
    		            public void run() {
    		            	layoutSelectImage.setVisibility(View.VISIBLE);
    		            	if(allPathList != null){            			
    		        		if(allPathList.size()>0){
    		        			
    		        			runOnUiThread(new Runnable(){
    								@Override
    								public void run() {
    									layoutBottomImage.setVisibility(View.VISIBLE);
    								}});
    		        			
	        		        	}
    		            	
    		            	}
    		            } 
    		        }, 500);
		        }

		     return false;
		  }
		});
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Exit confirmation shown from onBackPressed; OK closes the screen, Cancel hides the
		// dialog so it can be shown again.
		mDialog = new NotifyAlertDialog(this)
		.setDialogType(NotifyAlertDialog.DialogType.NOTIFY,
				NotifyAlertDialog.DialogButtonPosition.LEFT)
		.setDialogTitle(getString(R.string.text_sliding_user_profile_notification))
		.setDialogMessage(getString(R.string.text_exit_comment_message))
		.setNegativeClickListener(getString(R.string.text_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						mDialog.hide();
					}
		})
		.setPositiveClickListener(getString(R.string.text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mDialog.hide();
						UserCommentActivity.this.finish();
					}
		});
		
		// Request code 200 is matched in onActivityResult; an earlier selection is passed along so
		// the gallery gets the current picks.
		btnChooseImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(allIdList != null && allIdList.size() > 0){
					Intent i = new Intent(getApplicationContext(), CustomGalleryActivity.class);
					i.putIntegerArrayListExtra("all_id", allIdList);
					i.putStringArrayListExtra("all_path", allPathList);
					startActivityForResult(i, 200);
				}else{					
					Intent i = new Intent(getApplicationContext(), CustomGalleryActivity.class);
					startActivityForResult(i, 200);
				}
			}
		});
		// Tapping the header toggles the rating group between ratingBarGroupHeight and 0 over
		// animDuration ms.
		layoutTopMerchantInfo.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Log.d(TAG, isShowing+"");
				if (isShowing) {
					
					UIUtils.HeightAnimation anim = new UIUtils.HeightAnimation(layoutRating, ratingBarGroupHeight, 0);
					anim.setDuration(animDuration);
					layoutRating.startAnimation(anim);
					isShowing = false;
				} else {
					
					UIUtils.HeightAnimation anim = new UIUtils.HeightAnimation(layoutRating, 0, ratingBarGroupHeight);
					anim.setDuration(animDuration);
					layoutRating.startAnimation(anim);
					isShowing = true;
				}
				
				
			}
			
		});
		
		// The event block runs second, so if both extras are present its id, name and text replace
		// the restaurant's.
		restaurant = (Restaurant) getIntent().getParcelableExtra("Restaurant");
		event = (EventItem)getIntent().getParcelableExtra("Event");

		if(restaurant != null){
			
			resourceId = restaurant.getId();
			resourceType= 1;
			resourceName = restaurant.getName();
			tvTopMerchantName.setText(restaurant.getName());
			tvTopMerchantAddress.setText(restaurant.getAddress());
		}
		
		if(event != null){
			
			resourceId = event.getProductId();
			resourceType= 1;
			resourceName = event.getName();
			tvTopMerchantName.setText(event.getName());
			tvTopMerchantAddress.setText(event.getAddress());
		}
		
		// Each bar listener recomputes the four-way average and redraws the badge. Example: 4.5
		// stars gives 9; with 8, 8, 7 the sum is 32, the average is 8.0 and the badge shows 8.
		ratingFood.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				rateFood = (int) (rating * 2);
				dUserAvgRating = (double)(rateFood + ratePrice + rateService + rateSpace)/4;
				iUserAvgRating = roundedAvgRating(dUserAvgRating);
				tvRateFood.setText(String.valueOf(rateFood));
				ciRatingUserComment.setExtra(""+iUserAvgRating, "ff5722", "ffffff");
				ciRatingUserComment.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, ciRatingUserComment.getLayoutParams().height,CircleImage.TASK_DISPLAY_WITH_TXT);
			}
			
		});
		
		ratingPrice.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ratePrice = (int) (rating * 2);
				dUserAvgRating = (double)(rateFood + ratePrice + rateService + rateSpace)/4;
				iUserAvgRating = roundedAvgRating(dUserAvgRating);
				tvRatePrice.setText(ratePrice +"");
				ciRatingUserComment.setExtra(""+iUserAvgRating, "ff5722", "ffffff");
				ciRatingUserComment.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, ciRatingUserComment.getLayoutParams().height,CircleImage.TASK_DISPLAY_WITH_TXT);
			}
			
		});
		
		ratingService.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				rateService = (int) (rating * 2);
				dUserAvgRating = (double)(rateFood + ratePrice + rateService + rateSpace)/4;
				iUserAvgRating = roundedAvgRating(dUserAvgRating);
				tvRateService.setText(rateService +"");
				ciRatingUserComment.setExtra(""+iUserAvgRating, "ff5722", "ffffff");
				ciRatingUserComment.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, ciRatingUserComment.getLayoutParams().height,CircleImage.TASK_DISPLAY_WITH_TXT);
			}
			
		});
		
		ratingSpace.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				rateSpace = (int) (rating * 2);
				dUserAvgRating = (double)(rateFood + ratePrice + rateService + rateSpace)/4;
				iUserAvgRating = roundedAvgRating(dUserAvgRating);
				tvRateSpace.setText(rateSpace +"");
				ciRatingUserComment.setExtra(""+iUserAvgRating, "ff5722", "ffffff");
				ciRatingUserComment.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, ciRatingUserComment.getLayoutParams().height,CircleImage.TASK_DISPLAY_WITH_TXT);
			}
			
		});
	}
	
	/**
	 * Rounds half up by checking whether number + 0.5 reaches the next integer: 7.25 gives 7.75,
	 * below 8, so 7; 7.5 gives 8.0, so 8.
	 */
	private int roundedAvgRating(double number)	{
		double subNum = number + 0.5;		
		return subNum >= ((int)number + 1)? ((int)number + 1):(int)number;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.post_comment, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Posting tracks an analytics event, then runs the rest only from the login callback, so a
	 * comment is never built without a logged-in user.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) 
	{
	    switch(item.getItemId()) 
	    {
	    	case R.id.menuPostComment:
	    		
	    		tracker.send(new HitBuilders.EventBuilder()
	       	     .setCategory(TAG)
	       	     .setAction("Post")
	       	     .setLabel("Post Comment").setValue(0)
	       	     .build());
        		tracker.enableAdvertisingIdCollection(true);

	    		LoginManager.LoginCallback loginCallBack = new LoginManager.LoginCallback() {
					@Override
					public void onLoginSucceed() {
						// Blocks only a fully empty post: a title, content or at least one image
						// alone is enough to continue.
						if(etCommentTitle.getText().toString().equals("") && etCommentContent.getText().toString().equals("") && (allPathList.size() == 0)){
							verifyDialog = new NotifyAlertDialog(UserCommentActivity.this)
		            		.setDialogType(NotifyAlertDialog.DialogType.NOTIFY,NotifyAlertDialog.DialogButtonPosition.RIGHT)
		            		.setDialogTitle(getResources().getString(R.string.text_sliding_user_profile_notification))
		            		.setDialogMessage(getResources().getString(R.string.text_verify_comment_input))	
		            		.setPositiveClickListener(getResources().getString(R.string.text_close),
		                            new DialogInterface.OnClickListener()
		                    {
		                        public void onClick(DialogInterface dialog,int whichButton)
		                        {
		                            dialog.dismiss();
		                         }
		                    });
		            		
		            		verifyDialog.show();
						}else{
							// The menu item stays disabled until the post fails or the response
							// lacks an id, so the comment cannot be sent twice while in flight.
							item.setEnabled(false);
							progressDialog.show();
							title=etCommentTitle.getText().toString();
							content = etCommentContent.getText().toString();
							final UserCommentItem comment = new UserCommentItem();
							
							comment.setResourceId(resourceId);
							comment.setResourceType(resourceType);
							// The rounded average, not the four category scores, is what is sent
							// as the rate.
							comment.setRate(iUserAvgRating);
							comment.setParentId(0);
							comment.setTitle(title);
							comment.setComment(content);
							comment.setImages(allPathList);
							comment.setResourceName(resourceName);
							// Safe to read here because this runs inside onLoginSucceed.
							comment.setUserId(LoginManager.getManager().getLoggedInUser().getId());
							
							try {
								// Without a connection the progress dialog is closed and the item
								// re-enabled straight away, with a toast instead of a request.
								if(Const.haveInternet(getApplicationContext())){
									new PostCommentAsynctask(UserCommentActivity.this){
										@Override
										public void onPostCommentSuccess(String response) {
											try {
												JSONObject jsonCommentObject = new JSONObject(response);
												// The images are uploaded only after the comment id
												// has been set on the comment.
												if(jsonCommentObject.has("id")){
													int commentId = jsonCommentObject.getInt("id");
													comment.setCommentId(commentId);
													// A comment with no images is complete once the id
													// arrives, so the screen finishes with total_image
													// 0.
													if(comment.getImages() == null || comment.getImages().size() == 0){
														Intent intent = new Intent();
														setResult(RESULT_OK, intent);
														intent.putExtra("total_image", 0);
														finish();
													}else{	
														// The strip's adapter is rebuilt in upload mode with
														// the comment, so it can show each image's progress
														// while uploadImageComment runs.
														selectedImagesAdapter = new HorizontalListviewSelectedImageAdapter(UserCommentActivity.this, imageUploadList, true, comment);
														horScrollImageSelected.setAdapter(selectedImagesAdapter);
														uploadImageComment(comment);
													}
												}else{
													// A response without an id is treated as a failure
													// without a message: only the spinner closes and
													// posting is allowed again.
													progressDialog.dismiss();
													item.setEnabled(true);
												}
											} catch (Exception e) {
												// A response that is not valid JSON ends the same
												// way as one without an id.
												Log.d(TAG, e.getMessage());
												progressDialog.dismiss();
												item.setEnabled(true);
											}							
										}
										
										@Override
										public void onPostCommentFail(String errMessage) {
											progressDialog.dismiss();
											alertDialog.setDialogMessage(errMessage);
											alertDialog.show();
											item.setEnabled(true);
										}
										
									}.execute(comment);							
								}else{
									progressDialog.dismiss();
									item.setEnabled(true);
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();						
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}	
					}

					@Override
					public void onLoginFailed(int error) {
						Toast.makeText(getApplicationContext(), "onLoginFailed", Toast.LENGTH_SHORT).show();
					}
				};
	    		
	    		LoginManager.getManager().login(this, loginCallBack);	    		
	    	    return true;
			default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);

	  // Only the gallery's OK result for request 200 replaces the selection; any other result
	  // leaves the previous picks in place.
	  if (requestCode == 200 && resultCode == RESULT_OK) {
	   allPathList = data.getStringArrayListExtra("all_path");
	   allIdList = data.getIntegerArrayListExtra("all_id");
	   // The upload list is rebuilt from scratch so it stays index-aligned with the new path list.
	   imageUploadList.clear();
	   for(int i = 0; i < allPathList.size(); i++){
		   CustomGallery item = new CustomGallery();
		   item.sdcardPath = allPathList.get(i);
		   // Reads allIdList at the same index, so the gallery must return ids and paths of equal
		   // length.
		   item.id = allIdList.get(i);
		   ImageCommentUploadItem uploadItem = new ImageCommentUploadItem();
		   uploadItem.setImagePath(allPathList.get(i));
		   imageUploadList.add(uploadItem);
	   }
	   selectedImagesAdapter = new HorizontalListviewSelectedImageAdapter(UserCommentActivity.this, imageUploadList);
	   horScrollImageSelected.setAdapter(selectedImagesAdapter);
	  
	   // With images, the strip is shown and the floating button gets a bottom margin to sit above
	   // it; with none, the margin returns to 0.
	   if(allPathList != null && allPathList.size() != 0){
		   horScrollImageSelected.setVisibility(View.VISIBLE);
		   layoutBottomImage.setVisibility(View.VISIBLE);
		   
		   
		   ViewGroup.LayoutParams params = layoutSelectImage.getLayoutParams();
		   ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
		   marginParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.marginBottomChooseImageButton));
	   }else{
		   horScrollImageSelected.setVisibility(View.GONE);
		   ViewGroup.LayoutParams params = layoutSelectImage.getLayoutParams();
		   ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
		   marginParams.setMargins(0, 0, 0, 0);
	   }
	   
	   }
	 }
	/**
	 * Back only opens the confirmation; the screen closes from its OK button.
	 */
	@Override
	 public void onBackPressed() {
		if(mDialog != null)
		{
			mDialog.show();
		}
	 }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Takes the rating group's height only when it is laid out at a non-zero size, so a collapsed
	 * group never overwrites a real measurement.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if(layoutRating.getHeight() != 0){
			ratingBarGroupHeight = layoutRating.getHeight();
			ratingGroupHeightShared.saveItem("rating_group_height", ratingBarGroupHeight);
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Persisting on pause lets the next start animate with a known height before the layout is
		// measured again.
		ratingGroupHeightShared.saveItem("rating_group_height", ratingBarGroupHeight);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Restored before focus arrives; stays 0 until a first measurement has ever been saved.
		ratingBarGroupHeight = ratingGroupHeightShared.getItem("rating_group_height", 0);
	}
	/**
	 * Collapses only if expanded, so repeated keyboard shows do not restart the animation.
	 */
	private void collapseRatingGroup(){
		if(isShowing){
			UIUtils.HeightAnimation anim = new UIUtils.HeightAnimation(layoutRating, ratingBarGroupHeight, 0);
			anim.setDuration(animDuration);
			layoutRating.startAnimation(anim);
			isShowing = false;
		}
	}
	
	/**
	 * Finishes with total_image set to the list size only once every item reports its upload as
	 * finished; otherwise it just closes the spinner and the screen stays open.
	 */
	public void backDetailActivity(ArrayList<ImageCommentUploadItem> imageUploadList){
		if(isImageCommentUploadFinish(imageUploadList)){
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			intent.putExtra("total_image", imageUploadList.size());
			finish();
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}else{
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}
	/**
	 * Stops at the first unfinished item; an empty list counts as finished.
	 */
	private boolean isImageCommentUploadFinish(ArrayList<ImageCommentUploadItem> imageUploadList){
		for (int i = 0; i < imageUploadList.size(); i++) {
			if(!imageUploadList.get(i).isUploadFinish()){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Expands only if collapsed, mirroring collapseRatingGroup.
	 */
	private void expandRatingGroup(){
		Log.d(TAG, "expandRatingGroup: "+isShowing);
		if(!isShowing){
			UIUtils.HeightAnimation anim = new UIUtils.HeightAnimation(layoutRating, 0, ratingBarGroupHeight);
			anim.setDuration(animDuration);
			layoutRating.startAnimation(anim);
			isShowing = true;
		}
	}
	
	/**
	 * Starts one upload task per selected image, and each finishing task refreshes the strip so
	 * its progress shows.
	 */
	public void uploadImageComment(final UserCommentItem comment){
		if(comment.getImages().size() >0 ){
			for(iImagePoUpload = 0; iImagePoUpload < comment.getImages().size(); iImagePoUpload++){
				// Images already marked finished are skipped, so calling this again sends only the
				// rest.
				if(!imageUploadList.get(iImagePoUpload).isUploadFinish()){
					new ImageCommentUploadAsyntask(UserCommentActivity.this, comment,  imageUploadList.get(iImagePoUpload), new IOnTaskCompleted() {					
						@Override
						public void onTaskCompleted(ImageCommentUploadItem imageCommentUpload) {
							Log.d(TAG, "onTaskCompleted - isUploadFinish: " + imageCommentUpload.isUploadFinish() +
									" ---- Progress: " + imageCommentUpload.getProgressUpdated());
							
							//Update List View
							selectedImagesAdapter.notifyDataSetChanged();
							
							// iImagePoUpload equals the image count once the loop above has run to
							// the end, so completions arriving after that call backDetailActivity,
							// which finishes only if all items are done.
							if(iImagePoUpload == comment.getImages().size()){
								backDetailActivity(imageUploadList);
							}
						}
					}).execute();
				}			
			}
		}else{
			// With no images, the spinner is closed and the screen finishes at once with
			// total_image 0.
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			intent.putExtra("total_image", 0);
			finish();
		}
	}
}
