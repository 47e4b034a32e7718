/*
 * Shows one row per province name and, when a row is tapped, opens a dialog listing the addresses
 * stored for that province. Choosing an address combines it with the event's details into a
 * Restaurant and starts NearByActivity with it. provinces and addressList are parallel lists: the
 * row position indexes both. The constructor that takes a Restaurant does not set mEvent, so with
 * that constructor, choosing an address only writes a log line.
 */
package vn.solvotia.mobivip.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.NearByActivity;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.ResAddressItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.ListItemDialog;

public class EventProvinceAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> provinces;
	/**
	 * One inner list per province, in the same order as provinces. A null inner list is shown as
	 * an empty dialog.
	 */
	ArrayList<ArrayList<ResAddressItem>> addressList;
	/**
	 * Supplies the name, counts, promotion, image and ids copied into the Restaurant. When it is
	 * null, launchNearByActivityByEvent starts nothing.
	 */
	EventItem mEvent;
	String TAG = "EventProvinceAdapter";
	public EventProvinceAdapter(Context context, ArrayList<String> provinces,
			ArrayList<ArrayList<ResAddressItem>> addressList, EventItem _event) {
		super();
		this.context = context;
		this.provinces = provinces;
		this.addressList = addressList;
		this.mEvent = _event;
	}
	
	/**
	 * _res is not stored, so mEvent stays null for adapters built this way.
	 */
	public EventProvinceAdapter(Context context, ArrayList<String> provinces,
			ArrayList<ArrayList<ResAddressItem>> addressList, Restaurant _res) {
		super();
		this.context = context;
		this.provinces = provinces;
		this.addressList = addressList;
	}

	@Override
	public int getCount() {
		// The row count follows provinces, so addressList needs at least as many entries, or
		// addressList.get(position) throws when a row is tapped.
		return provinces.size();
	}

	@Override
	public Object getItem(int position) {
		return provinces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created and tagged only when a new row is inflated; recycled rows reuse
		// the tagged holder.
		if(convertView == null) {
			holder = new ViewHolder();
			LayoutInflater vi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.item_address, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvAddressName = (TextView) convertView.findViewById(R.id.tvAddressName);
		holder.tvAddressName.setText(provinces.get(position));
		// Listeners are set again on every bind, so a recycled row opens the dialog for its
		// current position, not the one it was first built for.
		holder.tvAddressName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAddressListDialog(position);
			}
		});
		
		holder.rLayoutRootAddress = (RelativeLayout) convertView.findViewById(R.id.rLayoutRootAddress);
		// The whole row and its text both open the same dialog, so a tap anywhere on the row
		// works.
		holder.rLayoutRootAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddressListDialog(position);
			}
		});
		
		return convertView;
	}
	
	private static class ViewHolder {
		TextView tvAddressName;
		RelativeLayout rLayoutRootAddress;
	}
	
	/**
	 * Builds one map per address for ListItemDialog, using key "pos" for a 1-based label and
	 * "address" for the text. The map list is in the same order as addresses, so the clicked index
	 * maps straight back to a ResAddressItem.
	 */
	protected void showAddressListDialog(int position) {
		//Lay ra danh sach dia chi cua thanh pho
		final ArrayList<ResAddressItem> addresses = addressList.get(position) != null
				? addressList.get(position) : new ArrayList<ResAddressItem>();
		//Create a hash map
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		String [] addressArray = new String[addresses.size()];
		for(int i=0; i < addressArray.length; i++) {
			// Joins the name and the address with " - ", e.g. name "A" and address "B" give "A -
			// B".
			addressArray[i] = addresses.get(i).getAddressName() + " - " + addresses.get(i).getAddress();
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The label is 1-based, so the first address shows "1. ".
			map.put("pos", (i+1)+". ");
			map.put("address", addressArray[i]);
			items.add(map);
		}
		
		//Show listview
		final ListItemDialog addressDialog = new ListItemDialog(context);
		// The right button only closes the dialog, without choosing an address.
		addressDialog.setRightButton(context.getResources().getString(R.string.text_close), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addressDialog.dismiss();
			}
		});
			
		// srcName and destRes are paired by index: "pos" fills txtAddressPosition and "address"
		// fills txtAddressDetails.
		String[] srcName = new String[] {"pos", "address"};
		int[] destRes = new int[] {R.id.txtAddressPosition, R.id.txtAddressDetails};
		
		addressDialog.setTitle(context.getResources().getString(R.string.txt_address_choose));
		addressDialog.setAdapter(R.layout.item_address_detail, 
				items, 
				srcName, 
				destRes, 
				new ListItemDialog.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int addressPos,
							HashMap<String, Object> item) {
						// addressPos indexes addresses directly, because items was built from it
						// in the same order.
						ResAddressItem currentAddress = addresses.get(addressPos);
						launchNearByActivityByEvent(mEvent, currentAddress);
						addressDialog.dismiss();
					}
		});
		addressDialog.show();
	}
	
	
	/**
	 * Builds a Restaurant from the event, taking coordinates and the street address from the
	 * chosen address. The event's comment total fills both the check-in and review totals.
	 */
	private void launchNearByActivityByEvent(EventItem mEvent, ResAddressItem currentAddress) {
		if (mEvent != null) {
			Intent intent = new Intent(context, NearByActivity.class);
			Restaurant res = new Restaurant();
			res.setName(mEvent.getName());
			res.setLatitude(currentAddress.getLatitude());
			res.setLongitude(currentAddress.getLongitude());
			res.setTotalCheckin(mEvent.getTotalComment());
			res.setTotalReview(mEvent.getTotalComment());
			res.setTotalRating(mEvent.getTotalRate());
			res.setTotalLike(mEvent.getTotalLike());
			res.setPromotion(mEvent.mPromotion);
			res.setThumb(mEvent.getImage());
			res.setId(mEvent.getProductId());
			res.setIsFrontEnd(mEvent.getIsFrontEnd());
			res.setAddress(currentAddress.getAddress());
			Bundle mBundle = new Bundle();
			// The promotion is sent both under its own key and inside the Restaurant.
			mBundle.putParcelable("vn.solvotia.happyvoucher.extra.promotion", res.getPromotion());
			mBundle.putParcelable("Restaurant", res);
			mBundle.putInt("Extra_start_from_event", 1000);
			intent.putExtras(mBundle);
			// Needed so startActivity works even when context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Log.d(TAG, "Event is null");
		}
	}

}
