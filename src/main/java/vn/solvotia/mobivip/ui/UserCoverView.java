/*
 * Cover image widget: one center-cropped ImageView filling the layout, showing the default cover
 * until render(User) runs. render either resets it for a null user or loads the user's cover URL
 * through the shared ImageLoader.
 */
package vn.solvotia.mobivip.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.accounts.User;

public class UserCoverView extends RelativeLayout {
	private ImageView img;

	@SuppressLint("NewApi")
	public UserCoverView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle);
		init(context);
	}

	public UserCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public UserCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UserCoverView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Every constructor calls this, so img exists before render.
	 */
	public void init(Context context) {

		img = new ImageView(context);
		img.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		img.setScaleType(ImageView.ScaleType.CENTER_CROP);

		img.setImageResource(R.drawable.user_cover);

		addView(img);
	}

	public void render(User userinfo) {
		if (userinfo == null) {
			img.setImageResource(R.drawable.user_cover);

		} else {
			// Options are built on each call. They enable memory and disk caching, show the
			// default cover for an empty URL or a failed load, skip the reset so the previous
			// image stays while loading, and use RGB_565 bitmaps scaled exactly to the view.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.showImageForEmptyUri(R.drawable.user_cover)
					.showImageOnFail(R.drawable.user_cover).cacheOnDisk(true)
					.resetViewBeforeLoading(false)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new SimpleBitmapDisplayer()).build();
			ImageLoader.getInstance().displayImage(userinfo.getCoverUrl(),
					img, options);
		}

	}

}
