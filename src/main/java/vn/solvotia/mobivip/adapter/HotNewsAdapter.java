/*
 * Shows hot-news rows with a promotion badge, a title, the intro rendered from HTML and a
 * formatted end date. Each row is styled as read or unread. For a logged-in user, the decision
 * comes from the item's read value. Otherwise, it comes from a list of read ids saved in shared
 * preferences.
 */
package vn.solvotia.mobivip.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.model.HotNewsItem;
import vn.solvotia.mobivip.ui.CircleImage;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.DateUtil;
import vn.solvotia.mobivip.util.SharedPreferencesUtil;

public class HotNewsAdapter extends BaseAdapter {
	public Context context;
	private List<HotNewsItem> items;
	private static final String TAG = HotNewsAdapter.class.getSimpleName();
	/**
	 * Opened on the "happy_voucher" preferences; holds the read ids used when no user is logged
	 * in.
	 */
	private SharedPreferencesUtil mSharePref; 

	public HotNewsAdapter(Context _context, List<HotNewsItem> _items) {
		this.context = _context;
		this.items = _items;
		mSharePref = new SharedPreferencesUtil(context, "happy_voucher", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.item_hot_news, null);
		}
		RelativeLayout container = (RelativeLayout) convertView.findViewById(R.id.itemhotnews_container);
		TextView title = (TextView) convertView
				.findViewById(R.id.itemhotnews_txtTitle);
		TextView time = (TextView) convertView
				.findViewById(R.id.itemhotnews_txtTime);
		TextView content = (TextView) convertView
				.findViewById(R.id.itemhotnews_txtContent);
		CircleImage icon = (CircleImage) convertView.findViewById(R.id.itemhotnews_iconBg);
		icon.setExtra(items.get(position).getPromotion());
		// Uses the icon's layout-param height as the circle size.
		icon.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, icon.getLayoutParams().height, CircleImage.TASK_DISPLAY_WITH_TXT);
		

		if (LoginManager.getManager().hasLogin()) {
			// A read value of 0 means unread; any other value means read.
			if (items.get(position).getRead() == 0) {
				displayHotNewsItemAsUnReaded(container, content, title, time);
			} else {
				displayHotNewsItemAsReaded(container, content, title, time);
			}
		} else {
			// Read ids are stored as a comma-separated list wrapped in commas
			String readedHotNewsIdSaved = mSharePref.getItem("happy_voucher_unlogin_readed_hotnew_id", ",");
			String currentHotNewsId = String.valueOf(items.get(position).getId());
			// Wrapping the id in commas prevents partial matches: the saved ",12,34," matches
			// ",34," for id 34 but not ",3," for id 3. The default "," matches nothing, so every
			// row is unread when nothing has been saved.
			if (readedHotNewsIdSaved.lastIndexOf("," + currentHotNewsId + ",") == -1) {
				displayHotNewsItemAsUnReaded(container, content, title, time);
			} else {
				displayHotNewsItemAsReaded(container, content, title, time);
			}
		}
		title.setText(items.get(position).getName());
		time.setText(Const
				.formatTime(context, items.get(position).getStartTime()));
		// The intro holds HTML, which Html.fromHtml turns into styled text.
		content.setText(Html.fromHtml(items.get(position).getIntro()));
		// Replaces the start time set just above, so the row shows the end time formatted by
		// DateUtil with the pattern yyyy-MM-dd.
		time.setText(""
				+ DateUtil.stringFormat(context, items.get(position)
						.getEndTime().toString(), "yyyy-MM-dd"));
		return convertView;
	}
	
	/**
	 * Rows are recycled, so every bind calls one of the two style helpers to reset the colors and
	 * typefaces. This read style leaves the title color as it was.
	 */
	private void displayHotNewsItemAsReaded(View bg, TextView content, TextView title, TextView time){
		content.setTextColor(context.getResources().getColor(R.color.gray_dark));
		title.setTypeface(null, Typeface.NORMAL);
		time.setTextColor(context.getResources().getColor(R.color.gray_dark));
		time.setTypeface(null, Typeface.NORMAL);
		bg.setBackgroundColor(context.getResources().getColor(android.R.color.white));
	}
	
	/**
	 * The unread style uses a bold black title, black content, a blue date and a light gray
	 * background.
	 */
	private void displayHotNewsItemAsUnReaded(View bg, TextView content, TextView title, TextView time){
		content.setTextColor(context.getResources().getColor(android.R.color.black));
		title.setTextColor(context.getResources().getColor(android.R.color.black));
		title.setTypeface(null, Typeface.BOLD);
		time.setTextColor(context.getResources().getColor(R.color.blue));
		time.setTypeface(null, Typeface.NORMAL);
		bg.setBackgroundColor(context.getResources().getColor(R.color.gray_100));
	}

}
