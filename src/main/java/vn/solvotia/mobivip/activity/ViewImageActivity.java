/*
 * Shows a full-screen pager of zoomable images. The image strings come in the "Album" extra and
 * the pager opens at the "position" extra, defaulting to 0. The HackyViewPager's locked state is
 * saved in onSaveInstanceState and restored in onCreate when the activity is recreated.
 */
package vn.solvotia.mobivip.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.ImageFragmentAdapter;
import vn.solvotia.mobivip.adapter.ZoomImagePagerAdapter;
import vn.solvotia.mobivip.ui.HackyViewPager;

public class ViewImageActivity extends Activity {
    ImageFragmentAdapter imageAdapter;
    ViewPager imagePager;
    public ArrayList<String> album;
    int position;

    private static final String ISLOCKED_ARG = "isLocked";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestFeature has to run before any content view is set, as Android requires.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); //setup animation
        setContentView(R.layout.activity_view_image_album);
        imagePager = (HackyViewPager) findViewById(R.id.viewPagerImage);
        // The pager found in the inflated layout becomes the whole content view.
        setContentView(imagePager);
        album = getIntent().getStringArrayListExtra("Album");
        position = getIntent().getIntExtra("position", 0);

        //set adapter for ImageAdapter
        imagePager.setAdapter(new ZoomImagePagerAdapter(getApplicationContext(), album));
        // The start page is set after the adapter, so the pager has pages to move to.
        imagePager.setCurrentItem(position);

        // Only a recreated activity restores the lock; a fresh start keeps the pager's default.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            ((HackyViewPager) imagePager).setLocked(isLocked);
        }

    }

    /**
     * True only when the pager was found and is a HackyViewPager, which is needed for the isLocked
     * cast below.
     */
    private boolean isViewPagerActive() {
        return (imagePager != null && imagePager instanceof HackyViewPager);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) imagePager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides back in the opposite direction of the entry animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
