/*
 * Shows the user's chosen local images as thumbnails in a horizontal list. In upload mode, each
 * row also shows a progress bar, a finished icon or a reload icon, chosen from that item's finish
 * flag, progress value and upload result. Tapping reload asks the hosting UserCommentActivity to
 * upload the comment's images again, so in that mode the activity must be a UserCommentActivity.
 */
package vn.solvotia.mobivip.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.UserCommentActivity;
import vn.solvotia.mobivip.model.ImageCommentUploadItem;
import vn.solvotia.mobivip.model.UserCommentItem;
import vn.solvotia.mobivip.util.ImageLoadOption;

public class HorizontalListviewSelectedImageAdapter extends BaseAdapter {
	ArrayList<ImageCommentUploadItem> selectedImages;
	Activity activity;
	/**
	 * Overwritten at the start of every getView with the row being bound. It is meaningful only
	 * during that call.
	 */
	ImageCommentUploadItem currentImageUpload;
	String TAG = "HorizontalListviewSelectedImageAdapter";
	/**
	 * Stays false with the two-argument constructor, so the status views keep their layout
	 * defaults.
	 */
	boolean isUpload;
	UserCommentItem comment;
	
	long totalSize = 0; 
	public HorizontalListviewSelectedImageAdapter(Activity activity,
			ArrayList<ImageCommentUploadItem> selectedImages) {
		super();
		this.activity = activity;
		this.selectedImages = selectedImages;
	}
	
	public HorizontalListviewSelectedImageAdapter(Activity activity,
			ArrayList<ImageCommentUploadItem> selectedImages, boolean isUpload, UserCommentItem _comment) {
		super();
		this.activity = activity;
		this.selectedImages = selectedImages;
		this.isUpload = isUpload;
		this.comment = _comment;
	}

	@Override
	public int getCount() {
		return selectedImages.size();
	}

	@Override
	public Object getItem(int position) {
		return selectedImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		currentImageUpload = selectedImages.get(position);
		
		if(convertView == null) {
			holder = new ViewHolder();
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.item_image_horizontal_selected, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivVerticalImage);
		ImageLoader.getInstance().displayImage("file://" + currentImageUpload.getImagePath(), holder.ivPhoto, ImageLoadOption.options);
		
		
		holder.ivUploadFinish = (ImageView) convertView.findViewById(R.id.ivIconFinish);
		holder.ivReload = (ImageView) convertView.findViewById(R.id.ivIconReload);
		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBarPercent);
		if(isUpload) {
			// The progress bar shows until an item is marked finished, reports nonzero progress or
			// ends without a result. The finish icon or the reload icon then replaces it.
			if(currentImageUpload.isUploadFinish() || currentImageUpload.getProgressUpdated() != 0
					|| currentImageUpload.getUploadResult() == null) {
				// A nonzero progress shows the finished icon at 100 or when the item is flagged
				// finished. Any other value, e.g. 40, shows reload.
				if(currentImageUpload.getProgressUpdated() != 0) {
					holder.progressBar.setVisibility(View.GONE);
					
					if(currentImageUpload.isUploadFinish() || currentImageUpload.getProgressUpdated() == 100) {
						holder.ivUploadFinish.setVisibility(View.VISIBLE);
					} else {
						holder.ivReload.setVisibility(View.VISIBLE);
					}
					
				} else if(selectedImages.get(position).getUploadResult()==null){
					holder.progressBar.setVisibility(View.GONE);
					if(selectedImages.get(position).isUploadFinish()) {
						holder.ivUploadFinish.setVisibility(View.VISIBLE);
					} else {
						holder.ivReload.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Reached only when progress is 0, the item is not finished and a result is
				// present: the upload is still running.
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.ivUploadFinish.setVisibility(View.GONE);
				holder.ivReload.setVisibility(View.GONE);
			}
			
		}
		// Set on every bind, even outside upload mode. It passes the whole comment, not this row's
		// position.
		holder.ivReload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((UserCommentActivity) activity).uploadImageComment(comment);
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView ivPhoto;
		ImageView ivUploadFinish;
		ProgressBar progressBar;
		ImageView ivReload;
	}

}
