/*
 * Renders one card per event in the given list, showing average rating, promotion badge, name,
 * image, a register button, and counts of registrations, comments and likes. Tapping the image,
 * the register button or the row itself opens the event details screen, with the event passed as
 * the Event extra. A holder is kept as the row's tag, but each view is looked up again on every
 * bind.
 */
package vn.solvotia.mobivip.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.EventDetailsActivity;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.ui.CircleImage;

public class EventAdapter extends BaseAdapter {
	Context context;
	ArrayList<EventItem> data;

	public EventAdapter(Context _context, ArrayList<EventItem> _data) {
		super();
		this.context = _context;
		this.data = _data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		EventViewHolder holder;

		if (convertView == null) {
			holder = new EventViewHolder();
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_event, null);
			convertView.setTag(holder);
		} else {
			holder = (EventViewHolder) convertView.getTag();
		}
		holder.eventRating = (RatingBar) convertView
				.findViewById(R.id.itemEvent_rating);

		// The average is total rate divided by comment count in float; for example, 14 over 4
		// comments gives 3.5 stars. With zero comments the rating is set to 0 instead of dividing
		// by zero.
		if (data.get(index).getTotalComment() != 0) {
			float rate = (float) data.get(index).getTotalRate()
					/ data.get(index).getTotalComment();
			holder.eventRating.setRating(rate);
		} else {
			holder.eventRating.setRating(0);
		}
		holder.eventPromoIcon = (CircleImage) convertView
				.findViewById(R.id.itemEvent_promotion);
		holder.eventPromoIcon.setExtra(data.get(index).mPromotion);
		// Passes the view's layout-param height along with the circle-background and text display
		// constants, so the badge size follows the layout.
		holder.eventPromoIcon.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE,
				holder.eventPromoIcon.getLayoutParams().height, CircleImage.TASK_DISPLAY_WITH_TXT);
		holder.eventName = (TextView) convertView.findViewById(R.id.itemEvent_txtEventName);
		// A TextView with marquee ellipsizing scrolls only while selected, so this lets long names
		// scroll.
		holder.eventName.setSelected(true);
		holder.eventName.setText(data.get(index).getName());

		holder.eventThumb = (ImageView) convertView
				.findViewById(R.id.itemEvent_thumb);
		// Picasso loads the image in the background and cancels any earlier request for this image
		// view, so a recycled row does not receive a stale image from its previous event.
		Picasso.with(context).load(data.get(index).getImage())
				.into(holder.eventThumb);
		// All three click listeners are rebuilt on each bind so they capture the current index,
		// and all three open the same details screen.
		holder.eventThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventItem event = data.get(index);
				Intent intent = new Intent(context, EventDetailsActivity.class);
				intent.putExtra("Event", event);
				context.startActivity(intent);
			}
		});

		holder.eventButtonRegister = (TextView) convertView
				.findViewById(R.id.itemEvent_buttonRegister);
		// The trailing space is part of the button label.
		holder.eventButtonRegister.setText(context.getResources().getString(
				R.string.text_btn_register_u)
				+ " ");
		holder.eventButtonRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventItem event = data.get(index);
				Intent intent = new Intent(context, EventDetailsActivity.class);
				intent.putExtra("Event", event);
				context.startActivity(intent);
			}
		});
		holder.totalRegister = (TextView) convertView
				.findViewById(R.id.tvEventTotalRegister);
		// Joining the count with strings makes text; a bare int given to setText would be read as
		// a resource id.
		holder.totalRegister.setText(data.get(index).getTotalRegister()
				+ " "
				+ context.getResources().getString(
						R.string.text_event_total_register) + " ");
		
		holder.tvEventTotalComment = (TextView) convertView
				.findViewById(R.id.tvEventTotalComment);
		holder.tvEventTotalComment.setText(data.get(index).getTotalComment() + "");
		
		holder.tvEventTotalLike = (TextView) convertView
				.findViewById(R.id.tvEventTotalLike);
		holder.tvEventTotalLike.setText(data.get(index).getTotalLike() + "");
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventItem event = data.get(index);
				Intent intent = new Intent(context, EventDetailsActivity.class);
				intent.putExtra("Event", event);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	/**
	 * Stored as the row's tag; every field is reassigned on each bind rather than read back.
	 */
	private static class EventViewHolder {
		RatingBar eventRating;
		CircleImage eventPromoIcon;
		TextView eventName;
		ImageView eventThumb;

		TextView totalRegister;
		TextView tvEventTotalComment;
		TextView tvEventTotalLike;
		
		TextView eventButtonRegister;
	}
}
