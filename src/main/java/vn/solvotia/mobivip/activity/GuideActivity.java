package vn.solvotia.mobivip.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.fragment.TourFragment;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.GlobalApplication;
import vn.solvotia.mobivip.util.TypefaceUtil;

/**
 * Activity giới thiệu ứng dụng
 */
@SuppressLint("NewApi")
public class GuideActivity extends FragmentActivity implements View.OnClickListener {
	private boolean mIsTablet;
	String TAG = "GuideActivity";
	
    Tracker tracker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The fullscreen flags are set and the action bar hidden before super.onCreate and
		// setContentView, so the window opens without bars.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Hide the action bar and its controls.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding);

		final ImageView backgroundImageView = (ImageView) findViewById(R.id.backgroundImage);

		Button getStartedButton = (Button) findViewById(R.id.getstarted_button);
		getStartedButton.setTypeface(TypefaceUtil.getInstance().getAvoFont());
		getStartedButton.setOnClickListener(this);
		Button goToLoginButton = (Button) findViewById(R.id.login_button);
		goToLoginButton.setTypeface(TypefaceUtil.getInstance().getAvoFont());
		goToLoginButton.setOnClickListener(this);

		TextView promoText1 = (TextView) findViewById(R.id.onboard_promo_text1);
		promoText1.setTypeface(TypefaceUtil.getInstance().getAvoFont());
		TextView promoText2 = (TextView) findViewById(R.id.onboard_promo_text2);
		promoText2.setTypeface(TypefaceUtil.getInstance().getAvoFont());
		

		// Begin a long animation of the background imageview.
		animateBackground(backgroundImageView);

		// The isTablet resource decides whether the tour opens as a dialog or as a fragment over
		// the content.
		mIsTablet = getResources().getBoolean(R.bool.isTablet);
				
		//GA
		tracker = ((GlobalApplication)getApplication()).getTracker(GlobalApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(TAG);
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.enableAdvertisingIdCollection(true);

	}

	/**
	 * Long animation which scales and translates the background imageview. It
	 * winds down very slowly.
	 * 
	 * @param backgroundImageView
	 */
	private void animateBackground(ImageView backgroundImageView) {

		// Slowly zoom into the image
		// 1.1f represents the image being scaled
		// by a factor of 1.1 (i.e., 1.1 times larger) in each dimension
		// after the animation ends.
		final float scaleFactor = 1.1f;

		// Choose two translation values, representing the amount the image will
		// translate from the center along the x and y axis
		// (respectively) after the animation ends.
		// The image will translate by a random amount between -50 and +50
		// pixels along the x and y axes after the animation ends
		Random r = new Random();

		// To slow down the animation as it winds down, it would be prudent to
		// use a deceleration interpolator
		final DecelerateInterpolator interpolator = new DecelerateInterpolator();
		final int animationDuration = 8000;
		// After a 200 ms delay the image zooms to 1.1x over 8 s and drifts by a random amount of
		// up to 50 px on each axis.
		backgroundImageView.animate().setStartDelay(200).scaleX(scaleFactor)
				.scaleY(scaleFactor).translationXBy(getNextTranslation(r))
				.translationYBy(getNextTranslation(r)).setInterpolator(interpolator)
				.setDuration(animationDuration).start();
	}

	private float getNextTranslation(Random r) {
		float minTranslate;
		float maxTranslate;
		float nextTranslate;
		// Picks a side first, then a uniform value on that side, giving [0, 50) or [-50, 0). For
		// example, nextFloat 0.4 on the negative side gives 0.4 * 50 - 50 = -30.
		boolean leftOrRight = r.nextBoolean();
		// Choose the max translation amount after the animation has wound down
		if (leftOrRight) {
			minTranslate = 0;
			maxTranslate = 50;
		} else {
			minTranslate = -50;
			maxTranslate = 0;
		}

		nextTranslate = r.nextFloat() * (maxTranslate - minTranslate) + minTranslate;
		return nextTranslate;
	}
	
	private void takeTour() {
		// Send analytics
		tracker.send(new HitBuilders.EventBuilder()
								.setCategory(TAG)
								.setAction("Start")
								.setLabel("Start mobiVIP")
								.setValue(0)
								.build());
		tracker.enableAdvertisingIdCollection(true);
		
		FragmentManager fm = getSupportFragmentManager();
		TourFragment tourFragment = new TourFragment();
		// On phones the tour is added over android.R.id.content and put on the back stack, so
		// pressing back closes the tour instead of this activity.
		if (mIsTablet) {
			tourFragment.show(fm, "dialog");
		} else {
			FragmentTransaction transaction = fm
					.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.add(android.R.id.content,tourFragment).addToBackStack(null).commit();
			
		}
	}
	
	/**
	 * Handles the get-started and login buttons
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Take a tour
			case  R.id.getstarted_button:
				takeTour();
				break;
			// Go to Login
			case R.id.login_button:
				onclick_Login(v);
				break;
		}
	}
	/* Returns the start action to the caller */
	public void onclick_Start(View v) {
		Intent intent = new Intent();
		intent.putExtra(Const.INTENT_FLASH_ACTION_NAME,Const.INTENT_FLASH_ACTION_START);
		setResult(RESULT_OK,intent);
		finish();
	}
	
	/**
	 * Sends the login choice to the caller through the Const.INTENT_FLASH_ACTION_NAME extra, then
	 * finishes.
	 */
	public void onclick_Login(View v) {
		// Send analytics
		tracker.send(new HitBuilders.EventBuilder()
										.setCategory(TAG)
										.setAction("Login")
										.setLabel("Login")
										.setValue(0)
										.build());
		tracker.enableAdvertisingIdCollection(true);
		
		// Send result to the caller
		Intent intent = new Intent();
		intent.putExtra(Const.INTENT_FLASH_ACTION_NAME,Const.INTENT_FLASH_ACTION_LOGIN);
		setResult(RESULT_OK,intent);
		finish();
	}	

}
