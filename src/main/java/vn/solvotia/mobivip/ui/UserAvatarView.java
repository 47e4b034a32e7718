/*
 * Circular avatar widget: a CircleImageView filling the layout with a bordered default picture,
 * and a white, all-caps TextView centered over it. render(User) either keeps the default picture
 * or loads the user's avatar URL through the shared ImageLoader. When there is no URL, it instead
 * paints a randomly chosen solid color and shows the first letter of the name or email, sized from
 * the view's layout height. A nested AsyncTask and downloadImage offer a separate download path
 * that follows a redirect's Location header.
 */
package vn.solvotia.mobivip.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.util.ImageLoadOption;

public class UserAvatarView extends RelativeLayout {
	Context context;
	String TAG = "UserAvatarView";
	private CircleImageView img;
	private TextView txt;
	/**
	 * Font size as a fraction of the view's layout height. init lowers it to 0.18 on screens with
	 * a density of 3 or more.
	 */
	private float TEXT_FONT_RATE_BETWEEN_PARENT = 0.3f;
	/**
	 * Hex RGB strings without alpha. render picks one at random on each call, so the color can
	 * change between renders.
	 */
	private String[] ArrbgColor = { "C2185B", "E91E63", "F8BBD0", "03A9F4",
			"727272", "B6B6B6" };
	private int mMeasureHeight;
	/**
	 * Border width passed to CircleImageView. init applies the default 4, and setBorderWidth
	 * replaces it.
	 */
	private int mBorderWidth = 4;

	@SuppressLint("NewApi")
	public UserAvatarView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle);
		init(context);
	}

	public UserAvatarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public UserAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UserAvatarView(Context context) {
		super(context);
		init(context);
	}

	public void setBorderWidth(int mBorderWidth) {
		this.mBorderWidth = mBorderWidth;
		img.setBorderWidth(mBorderWidth);
	}

	/**
	 * Accepts any string Color.parseColor understands, such as "#03A9F4". Other strings make it
	 * throw IllegalArgumentException.
	 */
	public void setBorderColor(String strColor) {
		img.setBorderColor(Color.parseColor(strColor));
	}

	/**
	 * Every constructor calls this. It creates and adds both children, so the setters and render
	 * rely on it having run.
	 */
	public void init(Context context) {
		this.context = context;
		float density = context.getResources().getDisplayMetrics().density;
		if (density >= 3.0f) {
			TEXT_FONT_RATE_BETWEEN_PARENT = 0.18f;
		}
		img = new CircleImageView(context);
		img.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		img.setBorderColor(context.getResources().getColor(R.color.primaryColor));
		
		img.setBorderWidth(mBorderWidth);
		img.setImageResource(R.drawable.user_avatar);
		txt = new TextView(context);
		RelativeLayout.LayoutParams lpTextView = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		txt.setGravity(Gravity.CENTER);
		lpTextView.addRule(RelativeLayout.BELOW, img.getId());
		lpTextView.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		txt.setLayoutParams(lpTextView);
		txt.setAllCaps(true);
		txt.setTextColor(Color.WHITE);
		addView(img);
		addView(txt);
	}

	public void setText(String text) {
		txt.setText(text);
		// Keeps the current typeface family and forces bold each time text is set.
		txt.setTypeface(txt.getTypeface(), Typeface.BOLD);
	}

	public void setTextColor(String color) {
		txt.setTextColor(Color.parseColor(color));
	}

	public void setImageResource(int image) {
		img.setImageResource(image);
	}

	public void render(final User userinfo) {
		// The height comes from the layout params, not from measurement, so the view needs params
		// with a pixel height before render. For example, 120 px times 0.3 gives a text size of
		// 36.
		mMeasureHeight = getLayoutParams().height;

		Random random = new Random();
		String bgColor = ArrbgColor[random.nextInt(ArrbgColor.length)];

		if (userinfo == null) {
			img.setImageResource(R.drawable.user_avatar);
			txt.setText("");
		} else {
			if (userinfo.getAvatarUrl() == null
					|| userinfo.getAvatarUrl().equals("")
					|| userinfo.getAvatarUrl().equals(null)) {

				// No avatar: show a random opaque background with the first letter
				img.setImageDrawable(new ColorDrawable(Integer.parseInt(
						bgColor, 16) - 0x1000000));

				String text = "";

				// Falls back to the email when the full name is empty, then keeps only its first
				// character. An empty string stays empty, so no letter is shown.
				if (!userinfo.getFullname().equals("")) {
					text = userinfo.getFullname();
				} else {
					text = userinfo.getEmail();
				}
				if (!text.equals("")) {
					text = text.substring(0, 1);
				}
				txt.setTextSize(mMeasureHeight
						* TEXT_FONT_RATE_BETWEEN_PARENT);
				txt.setText(text);
			} else {
				// Clears any initial left from an earlier no-avatar render before the image loads.
				txt.setText("");
				ImageLoader.getInstance().displayImage(
						userinfo.getAvatarUrl(), img, ImageLoadOption.options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// On failure, the default picture replaces whatever
								// ImageLoadOption.options put in the view.
								img.setImageResource(R.drawable.user_avatar);
								Log.d(TAG, "LoadingFailed: " + imageUri);
								Log.d(TAG, "FailReason: " + failReason.toString());

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}
		}

	}

	/**
	 * Takes the URL string as params[0] and the target ImageView as params[1]. It returns a
	 * drawable only when the first reply is not 200 and carries a Location header; downloadImage
	 * then fetches the last such header's value. Every other outcome, including an exception,
	 * yields null and leaves the view unchanged.
	 */
	class DownloadImageViaAndroidHttpClientTask extends
			AsyncTask<Object, Void, Drawable> {
		/**
		 * Each task instance owns one client, closed right after execute and again in finally.
		 */
		private AndroidHttpClient androidHttpClient = AndroidHttpClient.newInstance("Android");
		private ImageView imgView;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Drawable doInBackground(Object... params) {
			Drawable imgResult = null;

			imgView = (ImageView) params[1];
			try {

				HttpGet httpGet = new HttpGet((String) params[0]);
				HttpResponse httpResponse = androidHttpClient.execute(httpGet);
				androidHttpClient.close();
				if (httpResponse.getStatusLine().getStatusCode() != 200) {

					Header[] headers = httpResponse.getHeaders("Location");
					String newUrl = "";
					if (headers != null && headers.length != 0) {
						newUrl = headers[headers.length - 1].getValue();
						Log.d(TAG, "newUrl=>" + newUrl);
						return downloadImage(newUrl);
					}
				}
			} catch (Exception ex) {
				Log.d(TAG, "DownloadImageTask doInBackground() Exception=>"
						+ ex);
			} finally {
				androidHttpClient.close();
			}
			return imgResult;
		}

		@Override
		protected void onPostExecute(Drawable imgResult) {
			if (imgResult != null) {
				imgView.setImageDrawable(imgResult);
			}
		}
	}

	/**
	 * Fetches a URL with HttpURLConnection, caches allowed, and decodes the stream into a
	 * Drawable. Any exception is logged and yields null, and an opened connection is disconnected
	 * in finally.
	 */
	private Drawable downloadImage(String stringUrl) {
		HttpURLConnection connection = null;
		try {

			URL url = new URL(stringUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setUseCaches(true);
			InputStream inputStream = connection.getInputStream();
			Drawable d = Drawable.createFromStream(inputStream, "avatar.png");
			inputStream.close();
			return d;
		} catch (Exception e) {
			Log.d(TAG, "Error while retrieving bitmap from " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

}
