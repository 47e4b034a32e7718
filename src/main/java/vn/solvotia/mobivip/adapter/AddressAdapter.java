/*
 * Lists the addresses of either a restaurant or an event; when a row is tapped with a network
 * connection, it opens the nearby screen for that address. Which constructor ran decides which
 * owner object is set. The click handler copies the owner's details and the tapped address's
 * coordinates into a new Restaurant and passes it in the intent. Each row also carries a
 * layout-change listener that logs the row's measured height.
 */
package vn.solvotia.mobivip.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.NearByActivity;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.ResAddressItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.UIUtils;

public class AddressAdapter extends BaseAdapter {
    String TAG = "AddressAdapter";

	Context context;
	ArrayList<ResAddressItem> addressList;
	Restaurant restaurant;
	EventItem mEvent;
	
	/**
	 * Event variant; restaurant stays null, so clicks take the event branch.
	 */
	public AddressAdapter(Context context, ArrayList<ResAddressItem> addressList, EventItem event) {
		super();
		this.context = context;
		this.addressList = addressList;
		this.mEvent = event;
	}

	/**
	 * Restaurant variant; mEvent stays null, so clicks take the restaurant branch.
	 */
	public AddressAdapter(Context context, ArrayList<ResAddressItem> addressList, Restaurant res) {
		super();
		this.context = context;
		this.addressList = addressList;
		this.restaurant = res;
		
	}

	@Override
	public int getCount() {
		return addressList.size();
	}

	@Override
	public Object getItem(int position) {
		return addressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// The holder is created with a new row and kept as its tag, so a recycled row returns the
		// same holder together with its earlier layout listener.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) context
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);

			convertView = mInflater.inflate(R.layout.item_address, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Views are looked up again on each bind; what the holder carries across reuse is the
		// layout listener.
		holder.tvAddressName = (TextView) convertView.findViewById(R.id.tvAddressName);
		
		holder.tvAddressName.setText(addressList.get(position).getAddress());
		
		holder.rLayoutRootAddress = (RelativeLayout) convertView.findViewById(R.id.rLayoutRootAddress);
		
		// A new click listener replaces the old one on each bind, so the captured position matches
		// the row now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Without a connection the tap does nothing.
				if (Const.haveInternet(context)) {
					UIUtils.tmpDisableClickOnView(v, 500);
					
					ResAddressItem selectedAddress = addressList.get(position);
					// The restaurant branch is checked first, so it wins if both owners are set.
					// The copy takes name, counts, promotion, thumbnail, id and front-end flag
					// from the restaurant, but coordinates and address text from the tapped row.
					if (restaurant	!= null) {
						Intent intent = new Intent(context,
								NearByActivity.class);
						Restaurant res = new Restaurant();
						
						res.setName(restaurant.getName());
						res.setLatitude(selectedAddress.getLatitude());
						res.setLongitude(selectedAddress.getLongitude());
						res.setTotalCheckin(restaurant.getTotalCheckin());
						res.setTotalReview(restaurant.getTotalReview());
						res.setTotalRating(restaurant.getTotalRating());
						res.setTotalLike(restaurant.getTotalLike());
						res.setPromotion(restaurant.getPromotion());
						res.setThumb(restaurant.getThumb());
						res.setId(restaurant.getId());
						res.setIsFrontEnd(restaurant.getIsFrontEnd());
						res.setAddress(selectedAddress.getAddress());
						
						Bundle mBundle = new Bundle();
						mBundle.putParcelable(
								"vn.solvotia.happyvoucher.extra.promotion",
								res.getPromotion());
						mBundle.putParcelable("Restaurant", res);
						
						intent.putExtras(mBundle);
						// NEW_TASK is needed because the context may not be an activity, and
						// starting an activity from a non-activity context requires this flag.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						
					} else if(mEvent != null){
						Intent intent = new Intent(context,
								NearByActivity.class);
						Restaurant res = new Restaurant();
						
						res.setName(mEvent.getName());
						res.setLatitude(selectedAddress.getLatitude());
						res.setLongitude(selectedAddress.getLongitude());
						res.setTotalCheckin(mEvent.getTotalComment());
						res.setTotalReview(mEvent.getTotalComment());
						res.setTotalRating(mEvent.getTotalRate());
						res.setTotalLike(mEvent.getTotalLike());
						res.setPromotion(mEvent.mPromotion);
						res.setThumb(mEvent.getImage());
						res.setId(mEvent.getProductId());
						res.setIsFrontEnd(mEvent.getIsFrontEnd());
						res.setAddress(selectedAddress.getAddress());
						
						Bundle mBundle = new Bundle();
						mBundle.putParcelable(
								"vn.solvotia.happyvoucher.extra.promotion",
								res.getPromotion());
						mBundle.putParcelable("Restaurant", res);
						mBundle.putInt("Extra_start_from_event", 1000);
						
						intent.putExtras(mBundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						
					} else {
						Log.d(TAG, "Res is null && event is null");
					}
					
				}
			}
		});
		// Measures the row with unspecified width and height to get its natural height before
		// layout; the value is captured only for the log message below.
		convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
		        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int viewHeight = convertView.getMeasuredHeight();
		
		// Removes the listener added at this recycled row's previous bind; without this, listeners
		// would pile up and each would log on every layout.
		if (holder.layoutListener != null) {
			convertView.removeOnLayoutChangeListener(holder.layoutListener);
		}
		holder.layoutListener = new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top,
					int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				Log.d(TAG, "addOnLayoutChangeListener");
				Log.d(TAG, "convertView Height: " + viewHeight);
			}
		};
		convertView.addOnLayoutChangeListener(holder.layoutListener);
		
		return convertView;
	}
	
	/**
	 * Cached with the row as its tag; tvAddressName and rLayoutRootAddress are reassigned on each
	 * bind.
	 */
	private static class ViewHolder{

		TextView tvAddressName;
		RelativeLayout rLayoutRootAddress;
		View.OnLayoutChangeListener layoutListener;
		
	}
	
	private int randomColor() {
		Random rand = new Random();
		int r = rand.nextInt(255);
		int g = rand.nextInt(255);
		int b = rand.nextInt(255);
		int c = Color.rgb(r, g, b);
		return c;
	}
	
}
