/*
 * Fills each row of a merchant comment list with the commenter's details, a rating badge, the
 * comment text, the like state and an image grid. When a comment's album is still null, a
 * background Runnable downloads and parses the image list. It then posts back through a Handler to
 * store the album on the model and redraw. Clicks open the image viewer or the user screen, or
 * send a like request whose callbacks update the shared comment list and call
 * notifyDataSetChanged. The list passed to the constructor is kept by reference and changed in
 * place by these callbacks and by the loader thread.
 */
package vn.solvotia.mobivip.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.UserInfoActivity;
import vn.solvotia.mobivip.activity.ViewImageActivity;
import vn.solvotia.mobivip.customview.ExpandableHeightGridView;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.LikeItem;
import vn.solvotia.mobivip.model.MerchantCommentItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.CircleImage;
import vn.solvotia.mobivip.ui.UserAvatarView;
import vn.solvotia.mobivip.util.Const;

public class ViewMerchantCommentAdapter extends BaseAdapter {

	String TAG = "ViewMerchantCommentAdapter";
	ArrayList<MerchantCommentItem> listComment;
	Context context;
	ImageCommentAdapter imageAdapter;
	ArrayList<String> commentAlbum;
	int[] likedPostition;
	/**
	 * Both fields are overwritten on every getView call, so they hold the values of whichever row
	 * was bound last.
	 */
	int commentId,resourceId;
	/**
	 * Created in the constructor, so it is tied to the Looper of the thread that builds the
	 * adapter; that thread's Looper receives the album results posted by ImageCommentThread.
	 */
	Handler handler;

	/**
	 * The initial imageAdapter wraps the empty commentAlbum list; getView and the loader thread
	 * later replace it with per-comment adapters.
	 */
	public ViewMerchantCommentAdapter(Context _context,
			ArrayList<MerchantCommentItem> _listComment) {
		this.context = _context;
		listComment = _listComment;
		commentAlbum = new ArrayList<String>();
		imageAdapter = new ImageCommentAdapter(context,commentAlbum);
		handler = new Handler();
	}

	@Override
	public int getCount() {

		// The count comes straight from the shared list, so additions or edits appear once
		// notifyDataSetChanged is called.
		return listComment.size();
	}

	@Override
	public Object getItem(int position) {
		return listComment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView: " + position);

		ViewHolder holder;

		// A holder is created only for a freshly inflated row and kept as its tag; the child views
		// are still looked up again on every call below.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater in = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = in.inflate(R.layout.item_comment_of_merchant, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.userAvatar = (UserAvatarView) convertView
				.findViewById(R.id.circleAvatarCommentList);

		holder.ciUserRating = (CircleImage) convertView
				.findViewById(R.id.ciCommentUserMerchantRating);

		/* set shape cho CircleImage rating */
		holder.ciUserRating.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE,
				holder.ciUserRating.getLayoutParams().height, CircleImage.TASK_DISPLAY_WITH_TXT);

		/* ánh xạ các viewHolder */

		holder.tvUserName = (TextView) convertView
				.findViewById(R.id.tvCommentUserName);

		holder.tvTotalComment = (TextView) convertView
				.findViewById(R.id.tvCommentTotalUserComment);
		holder.tvTotalImage = (TextView) convertView
				.findViewById(R.id.tvCommentTotalUserImage);

		holder.tvPostTime = (TextView) convertView
				.findViewById(R.id.tvCommentUserTimePost);
		/* gan du lieu cua tung comment vao các viewHolder */
		// set boder for circle avatar.
		holder.userAvatar.setBorderWidth(0);

		// An avatar URL that is null or the literal string "null" is set to null on the model
		// before rendering, so render only ever sees null for a missing avatar.
		if (listComment.get(position).getUser().getAvatarUrl() != null
				&& !listComment.get(position).getUser().getAvatarUrl()
						.equals("null")) {
			holder.userAvatar.render(listComment.get(position).getUser());
		} else {
			listComment.get(position).getUser().setAvatarUrl(null);
			holder.userAvatar.render(listComment.get(position).getUser());
		}

		holder.tvUserName.setText(listComment.get(position).getUser()
				.getFullname());
		// Concatenating with "" passes a String; TextView.setText(int) would treat the number as a
		// resource id.
		holder.tvTotalComment.setText(""
				+ listComment.get(position).getUser().getTotalComment());
		holder.tvTotalImage.setText(""
				+ listComment.get(position).getUser().getTotalimage());
		holder.tvPostTime.setText(Const.getPostTime(context, listComment.get(
				position).getComment().getCreateDatetime()));

		String extraText;
		String extraColor;

		// The cast truncates toward zero, so a rating of 6.9 becomes 6 and falls into the second
		// band below.
		int userRating = (int) (listComment.get(position).getUser().getRating());

		// Bands are below 5, 5 to 6, 7 to 8, and 9 or more; every band shows the same number text
		// and only the colour string differs.
		if (userRating < 5) {
			extraText = "" + userRating;
			extraColor = "f74231";
			holder.ciUserRating.setExtra(extraText, extraColor);
		} else if (userRating < 7) {
			extraText = "" + userRating;
			extraColor = "ffd600";
			holder.ciUserRating.setExtra(extraText, extraColor);
		} else if (userRating < 9) {
			extraText = "" + userRating;
			extraColor = "00adf7";
			holder.ciUserRating.setExtra(extraText, extraColor);
		} else {
			extraText = "" + userRating;
			extraColor = "00a552";
			holder.ciUserRating.setExtra(extraText, extraColor);
		}
		// The display type is applied again after setExtra has set the text and colour.
		holder.ciUserRating.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE,
				holder.ciUserRating.getLayoutParams().height, CircleImage.TASK_DISPLAY_WITH_TXT);

		// gan du lieu cua tung comment vao cac viewHolder.
		holder.ivLikeComment = (ImageView) convertView
				.findViewById(R.id.ivLikeComment);

		holder.tvCommentTitle = (TextView) convertView
				.findViewById(R.id.tvTitleComment);

		holder.tvCommentContent = (TextView) convertView
				.findViewById(R.id.tvContentComment);

		holder.tvTotalCommentLike = (TextView) convertView
				.findViewById(R.id.tvCommentTotalLike);

		holder.tvTotalCommentComment = (TextView) convertView
				.findViewById(R.id.tvCommentTotalComment);

		holder.tvLikeComment = (TextView) convertView
				.findViewById(R.id.tvLikeComment);

		holder.layoutLikeComment = (LinearLayout) convertView
				.findViewById(R.id.layoutActionLikeComment);

		holder.layoutViewImageComment = (LinearLayout) convertView
				.findViewById(R.id.layoutActionViewCommentImage);

		holder.layoutUser = (LinearLayout) convertView
				.findViewById(R.id.layoutUserComment);

		holder.gvImagesComment = (ExpandableHeightGridView) convertView
				.findViewById(R.id.expGridImagesComment);

		// The grid starts hidden on every bind; it is shown only when the comment's album is
		// already non-null, or after the loader posts a non-empty result.
		holder.gvImagesComment.setAdapter(imageAdapter);
		holder.gvImagesComment.setVisibility(View.GONE);
		commentId = listComment.get(position).getCommentId();
		// The like icon and label colour come only from the model's like flag, so a recycled row
		// always shows the state of the comment now bound to it.
		if (listComment.get(position).isLike()) {
			holder.ivLikeComment
					.setImageResource(R.drawable.ic_thumb_up_black_48dp_liked);
			holder.tvLikeComment.setTextColor(Color.parseColor("#ff5722"));
		} else {
			holder.ivLikeComment
					.setImageResource(R.drawable.ic_thumb_up_prey_48dp);
			holder.tvLikeComment.setTextColor(Color.parseColor("#727272"));
		}
		Restaurant restaurant = listComment.get(position).getRestaurant();
		resourceId = restaurant.getId();
		holder.tvCommentTitle.setText(listComment.get(position).getComment()
				.getCommentTitle());

		// Html.fromHtml turns the content markup into styled text, and LinkMovementMethod makes
		// any links in it clickable.
		holder.tvCommentContent.setText(Html.fromHtml(listComment
				.get(position).getComment().getCommentContent()));
		holder.tvCommentContent.setMovementMethod(LinkMovementMethod
				.getInstance());

		holder.tvTotalCommentLike.setText(""
				+ listComment.get(position).getLikeAmount());

		// Load the comment's album in the background if it is not known yet.
		if (listComment.get(position).getComment().getCommentAlbum() == null) {
			// A new thread is started on each bind while the album is still null; once the posted
			// result sets the album, later binds take the else branch.
			try {
				Thread thread = new Thread(new ImageCommentThread(listComment,
						holder.gvImagesComment, position));
				thread.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// A non-null album shows the grid even when the list is empty; the shared imageAdapter
			// field is replaced with an adapter for this row's album.
			imageAdapter = new ImageCommentAdapter(context,
					listComment.get(position).getComment().getCommentAlbum());
			holder.gvImagesComment.setAdapter(imageAdapter);
			holder.gvImagesComment.setExpanded(false);
			holder.gvImagesComment.setVisibility(View.VISIBLE);
		}

		// thiet lap khi click vao mot anh cua album.
		holder.gvImagesComment
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						// position is the row captured from getView, and pos is the index of the
						// tapped image, which is passed so the viewer can open at that image.
						if (listComment.get(position).getComment()
								.getCommentAlbum() != null
								&& listComment.get(position).getComment()
										.getCommentAlbum().size() > 0) {
							Intent intent = new Intent(context,
									ViewImageActivity.class);
							// FLAG_ACTIVITY_NEW_TASK is needed when the context used to start the
							// activity is not an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("Album", listComment.get(position)
									.getComment().getCommentAlbum());
							intent.putExtra("position", pos);
							context.startActivity(intent);
						}
					}
				});
		// A null album and an empty album both show the same toast; only a non-empty album opens
		// the viewer, starting from its first entry.
		holder.layoutViewImageComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listComment.get(position).getComment().getCommentAlbum() != null) {
					if (listComment.get(position).getComment()
							.getCommentAlbum().size() > 0) {
						Intent intent = new Intent(context,
								ViewImageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putStringArrayListExtra("Album", listComment
								.get(position).getComment().getCommentAlbum());
						context.startActivity(intent);
					} else {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.text_image_list_null),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.text_image_list_null),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// A final copy is needed so the anonymous like callback can reach the holder's views.
		final ViewHolder holder1 = holder;
		holder.layoutLikeComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Creater Like callback listener:
				Log.d(TAG, "layoutLikeComment.setOnClickListener: " + position);
				LikeItem.LikeCallBack mLikeListener = new LikeItem.LikeCallBack() {

					@Override
					public void onLikeSuccess(int type, int resourceId,
							int resourceType) {
						// The model is updated and the list redrawn, so whichever row shows
						// this comment draws it as liked with the new count.
						listComment.get(position).setLike(true);
						// The count is incremented locally rather than refetched, for example from
						// 12 to 13, and the redraw shows it.
						listComment.get(position).setLikeAmount(
								listComment.get(position).getLikeAmount() + 1);
						ViewMerchantCommentAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void onLikeFail(int type, int resourceId,
							int resourceType, Request.ErrorDescription error) {
						// error code 4: the comment is already liked
						if (error != null && error.getErrorCode() == 4) {
							// Here the icon is changed directly on the captured holder and the
							// model's like flag is left unchanged; a null error does nothing at
							// all.
							holder1.ivLikeComment
									.setImageResource(R.drawable.ic_thumb_up_black_48dp_liked);
							holder1.tvLikeComment.setTextColor(Color
									.parseColor("#ff5722"));
							Toast.makeText(context, error.getDescription(),
									Toast.LENGTH_SHORT).show();
						} else if (error != null) {
							Toast.makeText(context, error.getDescription(),
									Toast.LENGTH_SHORT).show();
						}
					}

				};

				// The context is cast to Activity for LikeItem, so this adapter must be built with
				// an Activity context or the click throws ClassCastException.
				if (context != null) {
					// Creater Like instance:
					LikeItem like = new LikeItem((Activity) context,
							listComment.get(position).getComment().getId(),
							2, mLikeListener);

					// call execute:
					like.execute();
				}
			}

		});
		holder.layoutUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The whole user object from the model is passed as an extra, so that type must be
				// storable in an Intent.
				intent.putExtra("User", listComment.get(position).getUser());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views of one row so they travel with the recycled view through its tag.
	 */
	private static class ViewHolder {
		UserAvatarView userAvatar;
		TextView tvUserName, tvPostTime;
		TextView tvCommentTitle, tvCommentContent;
		TextView tvTotalComment, tvTotalImage;
		TextView tvTotalCommentLike, tvTotalCommentComment;
		TextView tvLikeComment;
		ImageView ivLikeComment;
		LinearLayout layoutLikeComment, layoutUser, layoutViewImageComment;
		CircleImage ciUserRating;
		ExpandableHeightGridView gvImagesComment;
	}

	/* Class thread de lay danh sach cac anh tuong ung voi comment. */
	private class ImageCommentThread implements Runnable {
		/**
		 * Comment and resource ids are fixed at construction, but the result is written later to
		 * comments.get(pos), so the entry at that index is the one updated even if the list has
		 * changed.
		 */
		int commentId;
		int resourceId;
		int pos;
		ExpandableHeightGridView expGvImage;
		ArrayList<String> images;
		ArrayList<MerchantCommentItem> comments;

		/**
		 * commentId and resourceId are read from the list when the thread is created.
		 */
		public ImageCommentThread(
				ArrayList<MerchantCommentItem> _listComment,
				ExpandableHeightGridView _expGvImage, int _position) {
			this.comments = _listComment;
			this.expGvImage = _expGvImage;
			pos = _position;
			commentId = comments.get(pos).getCommentId();
			resourceId = comments.get(pos).getRestaurant().getId();
		}

		@Override
		public void run() {
			// run executes on the new thread, so the request is made off the thread that owns the
			// handler and the views.
			String requestUrl = Const.getCommentImageListUrl(this.commentId,
					resourceId);

			Request request = new Request(requestUrl);

			String response = request.getResponse();

			// A null, empty or literal "null" response posts nothing, so the album stays null and
			// the next bind of that row tries again.
			if (response != null && !response.equals("null")
					&& !response.equals("")) {
				try {
					JSONObject objectAlbum = new JSONObject(response);
					JSONArray imageList;
					// If the album key is missing, images stays null; the posted block then stores
					// an empty list so the row is not fetched again.
					if (objectAlbum.has(Const.album)) {
						// get JsonArray "album" then parse to a JsonArray.
						imageList = objectAlbum.getJSONArray(Const.album);

						images = new ArrayList<String>();
						// Add images to images List and after back to thread.
						for (int j = 0; j < imageList.length(); j++) {
							// toString on each JSON element gives the plain text of string
							// entries, which are kept in server order.
							images.add(imageList.get(j).toString());
						}

					}

					// Views and the adapter must only be touched on the handler's thread, so all
					// model and view updates are posted there.
					ViewMerchantCommentAdapter.this.handler.post(new Runnable() {

						@Override
						public void run() {
							// A non-empty list is stored on the model and shown in a new adapter;
							// otherwise an empty list is stored so the album is no longer null.
							if (images != null && images.size() > 0) {
								comments.get(pos).getComment()
										.setCommentAlbum(images);
								ViewMerchantCommentAdapter.this.imageAdapter = new ImageCommentAdapter(
										context, images);
								expGvImage
										.setAdapter(ViewMerchantCommentAdapter.this.imageAdapter);
								expGvImage.setExpanded(false);
								expGvImage.setVisibility(View.VISIBLE);
							} else {
								comments.get(pos).getComment()
										.setCommentAlbum(images != null ? images
												: new ArrayList<String>());
								expGvImage.setVisibility(View.GONE);
							}
							// The full redraw lets whichever row now shows this comment rebind it
							// from the updated model.
							ViewMerchantCommentAdapter.this
									.notifyDataSetChanged();
						}

					});

				} catch (Exception ex) {
					// A JSON parse failure is only printed; nothing is posted, so the album stays
					// null and a later bind requests it again.
					ex.printStackTrace();
				}

			}
		}

	}
}
