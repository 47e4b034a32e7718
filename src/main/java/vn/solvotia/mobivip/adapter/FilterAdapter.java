/*
 * Binds a list of maps to row views: for each index i, the value under key mSrc[i] goes to the
 * view with id mDest[i]. How a value is applied depends on the target view's class and the value's
 * class. For example, an Integer becomes a background resource on a LinearLayout, a text color on
 * a TextView and an image resource on an ImageView. getView inflates or reuses a row and hands it
 * to bindView.
 */
package vn.solvotia.mobivip.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.customview.SquareImageView;
import vn.solvotia.mobivip.model.Promotion;
import vn.solvotia.mobivip.ui.CircleImage;
import vn.solvotia.mobivip.ui.ProgressWheel;
import vn.solvotia.mobivip.ui.UserAvatarView;
import vn.solvotia.mobivip.util.ImageLoadOption;

public class FilterAdapter extends BaseAdapter implements Filterable {
	private CustomFilter mFilter;
	/**
	 * Rows read by getCount, getItem and bindView. When it is null, the count is 0. setData only
	 * swaps the list, so callers refresh the list view themselves.
	 */
	private List<? extends Map<String, ?>> mData;
	private ArrayList<Map<String, ?>> mUnfilteredData;
	private int mDropDownResource;
	private int mResource;
	/**
	 * mSrc and mDest are parallel arrays. bindView loops over mDest's length, so mSrc must be at
	 * least as long.
	 */
	private String[] mSrc;
	private int[] mDest;
	private LayoutInflater mInflater;
	private int[] ids;
	private ViewGroup.LayoutParams[] layoutParams;
	private Context mContext;

	public FilterAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		mContext = context;
		mData = data;
		mDropDownResource = resource;
		mResource = resource;
		mSrc = from;
		mDest = to;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public FilterAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] src,
			int[] dest, int separatorResource, String[] separatorSrc,
			int[] separatorDest) {
		mContext = context;
		mData = data;
		mDropDownResource = resource;
		mResource = resource;
		mSrc = src;
		mDest = dest;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSeparatorResource = separatorResource;
		mDestSeparator = separatorDest;
		mSrcSeparator = separatorSrc;
	}

	private int mSeparatorResource;
	private int[] mDestSeparator;
	private String[] mSrcSeparator;
	private final String ITEM_TYPE = "item_type";
	private final String TYPE_SEPARATOR = "separator";
	private boolean enableLog = false;

	public FilterAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource,
			String[] src, int[] dest, int[] ids,
			ViewGroup.LayoutParams[] layoutParams) {
		mContext = context;
		mData = data;
		mDropDownResource = resource;
		mResource = resource;
		mSrc = src;
		mDest = dest;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ids = ids;
		this.layoutParams = layoutParams;
	}

	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	public Object getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	public void setData(List<? extends Map<String, ?>> data) {
		mData = data;
	}

	/**
	 * Skips any id not found in the row and any key whose value is null. The checks run in a fixed
	 * order: a click listener first, then Checkable views, then the concrete view classes. When
	 * the row's map is null nothing is bound; the caller ignores the returned value and still
	 * shows the row.
	 */
	private View bindView(int position, View view) {
		Map<String, ?> dataSet = mData.get(position);
		if (dataSet == null) {
			view = null;
		} else {
			String[] from = mSrc;
			int[] to = mDest;

			int count = to.length;
			for (int i = 0; i < count; i++) {
				View v = view.findViewById(to[i]);
				if (v != null) {
					Object data = dataSet.get(from[i]);
					if (data == null) {
						continue;
					}
					String text = data.toString();
					if (text == null) {
						continue;
					}
					// Checked before any view type, so a listener value is attached to whatever
					// view it targets instead of being rendered.
					if (data instanceof View.OnClickListener) {
						v.setOnClickListener((View.OnClickListener) data);
					} else {
						// On a Checkable view, a Boolean sets the checked state. Any other value
						// is set as text if the view is a TextView.
						if (v instanceof Checkable) {
							if (data instanceof Boolean) {
								((Checkable) v).setChecked((Boolean) data);
							} else {
								if (v instanceof TextView) {
									setViewText((TextView) v, text);
								} else {
									Log.i("FilterAdapter", "error 1");
								}
							}
						} else {
							// On a LinearLayout, an Integer is a background resource, a Boolean is
							// the enabled state and a Visibility sets visibility. Other values are
							// ignored.
							if (v instanceof LinearLayout) {
								if (data instanceof Integer) {
									v.setBackgroundResource((Integer) data);
								} else if (data instanceof Boolean) {
									v.setEnabled((Boolean) data);
								} else if (data instanceof Visibility) {
									Visibility visibility = (Visibility) data;
									v.setVisibility(visibility.getValue());
								}
							} else if (v instanceof TextView) {
								// On a TextView, an Integer is taken as a text color, not text. To
								// show the number 5, store "5" rather than 5. Spanned values keep
								// their styling; anything else is set as its toString text.
								if (data instanceof Integer) {
									((TextView) v).setTextColor((Integer) data);
								} else if (data instanceof Spanned) {
									((TextView) v)
											.setText(
													(Spanned) data,
													android.widget.TextView.BufferType.SPANNABLE);
								} else {
									setViewText((TextView) v, text);
								}
							} else if (v instanceof UserAvatarView) {
								if (data instanceof User) {
									((UserAvatarView) v)
											.render((User) data);
								} else if (data instanceof Integer) {
									((UserAvatarView) v)
											.setBorderWidth((Integer) data);
								}
							} else if (v instanceof RelativeLayout) {
								// On a RelativeLayout, any String shows the view in row 0 and
								// makes it invisible but space-keeping in other rows. Any Integer
								// removes it with GONE.
								if (data instanceof String) {
									// enable
									if (position == 0)
										v.setVisibility(View.VISIBLE);
									else
										v.setVisibility(View.INVISIBLE);
								} else if (data instanceof Integer) {
									// disable
									v.setVisibility(View.GONE);
								}
							} else if (v instanceof RatingBar) {
								// Recolors the star layers on every bind: layer 2 gets the
								// selected color and layers 1 and 0 get the unselected color. This
								// needs a LayerDrawable with at least three layers.
								RatingBar ratingBar = (RatingBar) v;
								LayerDrawable stars = (LayerDrawable) ratingBar
										.getProgressDrawable();
								stars.getDrawable(2)
										.setColorFilter(
												mContext.getResources()
														.getColor(
																R.color.color_star_selected),
												PorterDuff.Mode.SRC_ATOP);
								stars.getDrawable(1)
										.setColorFilter(
												mContext.getResources()
														.getColor(
																R.color.color_star_unselected),
												PorterDuff.Mode.SRC_ATOP);
								stars.getDrawable(0)
										.setColorFilter(
												mContext.getResources()
														.getColor(
																R.color.color_star_unselected),
												PorterDuff.Mode.SRC_ATOP);
								// Only a Float sets the rating; a Double or Integer value leaves
								// the stars recolored but unchanged.
								if (data instanceof Float) {
									((RatingBar) v).setRating((Float) data);
								}
							} else if (v instanceof CircleImage) {
								// A CircleImage takes a Promotion as its extra or an Integer as
								// its display setting.
								if (data instanceof Promotion) {
									((CircleImage) v)
											.setExtra((Promotion) data);
								}
								if (data instanceof Integer) {
									((CircleImage) v)
											.setDisplay((Integer) data);
								}
							} else if (v instanceof SquareImageView) {
								// An Integer is a drawable resource id. Any other value's text is
								// loaded as an image URI.
								if (data instanceof Integer) {
									setViewImage((ImageView) v,
											(Integer) data);
								} else {
									setViewImage((ImageView) v, text);
								}
							} else if (v instanceof ProgressWheel) {
								if (data instanceof String) {
									((ProgressWheel) v)
											.setText((String) data);
								}
							} else {
								// Any view type not matched above is treated as an ImageView, so
								// it must be one for the cast below to succeed.
								if (!(v instanceof ImageView)) {
									Log.i("FilterAdapter", "error 2");
								}
								if (data instanceof Integer) {
									setViewImage((ImageView) v,
											(Integer) data);
								} else {
									setViewImage((ImageView) v, text);

								}
							}
						}
					}
				}
			}
		}
		return view;
	}

	public void setViewText(TextView v, String text) {
		v.setText(text);
	}

	public void setViewImage(ImageView v, int value) {
		v.setImageResource(value);
	}

	/**
	 * Loads through ImageLoader with the shared ImageLoadOption options. Any exception is caught
	 * and ignored, leaving the view as it was.
	 */
	public void setViewImage(ImageView v, String value) {
		try {
			ImageLoader.getInstance().displayImage(value, v,
					ImageLoadOption.options);
		} catch (Exception e) {
		}
	}

	/**
	 * Passing parent with attachToRoot false gives the row its layout params while leaving it to
	 * the list to add the row.
	 */
	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view;
		if (convertView == null) {
			view = mInflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}

		bindView(position, view);

		return view;
	}

	public Filter getFilter() {
		return null;
	}

	private class CustomFilter extends Filter {
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			return null;

		}

	}

	/**
	 * Wraps a View visibility constant so bindView can tell it apart from a plain Integer, which a
	 * LinearLayout takes as a background resource.
	 */
	public static class Visibility {
		private int mValue;

		public Visibility(int value) {
			mValue = value;
		}

		public void setValue(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	}
}
