/*
 * A header view that combines the prebook banner image, a PrebookCountdown and a status text. init
 * inflates the layout and calls initPrebook. If MetaInfo holds a prebook, initPrebook loads the
 * banner and starts the countdown with a listener that updates the status text: begun on START,
 * and on END either ended or not begun. On END the listener also starts RegetPrebookAsynctask,
 * which fetches a new prebook in the background, stores it in MetaInfo and calls initPrebook
 * again, so the header restarts with the fresh counters.
 */
package vn.solvotia.mobivip.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.MetaInfo;
import vn.solvotia.mobivip.model.Prebook;
import vn.solvotia.mobivip.util.ImageLoadOption;

public class PrebookHeader extends RelativeLayout {

	private PrebookCountdown	mPcCountDown;
	private ImageView			mIvBanner;
	private TextView			mNotify;
	Context context;

	public PrebookHeader(Context context) {
		super(context);
		init(context);
		// this.context is assigned after init, so it is still null during init, and init uses its
		// parameter instead.
		this.context = context;
	}

	public PrebookHeader(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
		this.context = context;
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.prebook_header, this, true);
		mIvBanner = (ImageView) findViewById(R.id.prebook_header_banner);
		mPcCountDown = (PrebookCountdown) findViewById(R.id.prebook_header_countdown);
		mNotify = (TextView) findViewById(R.id.prebook_header_notify);
		initPrebook();
	}

	public void initPrebook() {
		final Prebook prebook = MetaInfo.getMetaInfo().getPrebook();
		// Without a prebook, no banner is loaded and no countdown is started.
		if (prebook != null) {
			ImageLoader.getInstance().displayImage(prebook.getBannerUrl(), mIvBanner, ImageLoadOption.options);
			mPcCountDown.setListener(new PrebookCountdown.CountdownListener() {

				@Override
				public void onFinish(PrebookCountdown.FinishType type) {
					if (type == PrebookCountdown.FinishType.START) {
						mNotify.setText(getResources().getString(R.string.text_prebook_begined));
					}
					if (type == PrebookCountdown.FinishType.END) {
						// Both counters negative means the prebook has ended; any other
						// combination shows the not-begun text until the refetch replaces the
						// prebook.
						if (prebook.getTimecounterStart() < 0 && prebook.getTimecounterEnd() < 0) {
							mNotify.setText(getResources().getString(R.string.text_prebook_ended));
						} else {
							mNotify.setText(getResources().getString(R.string.text_prebook_not_begin));
						}
						// Every END event starts a new fetch, which then calls initPrebook again.
						new RegetPrebookAsynctask().execute();
					}

				}
			}, true);
		}
	}

	public class RegetPrebookAsynctask extends AsyncTask<List<NameValuePair>, Void, String> {
		private CircularProgressDialog	mProcessDialog;
		Request							request;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			// Runs the request on the worker thread; the response string is passed to
			// onPostExecute on the UI thread.
			request = new Request("http://api.shop.example/product/service/reget-prebook/ver/1.2");
			return request.getResponse();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Expects a JSON object with a "prebook" member. A JSONException is caught and
				// printed, which leaves the old prebook in MetaInfo and does not restart the
				// header.
				JSONObject object = new JSONObject(result);
				Prebook prebook = new Prebook(object.getJSONObject("prebook"));
				if (prebook != null) {
					MetaInfo.getMetaInfo().setPrebook(prebook);
					initPrebook();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
