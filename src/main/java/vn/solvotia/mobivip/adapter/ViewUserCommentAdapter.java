/*
 * Binds a list of a user's merchant comments into list rows, each showing the merchant's
 * thumbnail, name and address, a rating badge, the comment title and text, its like count and a
 * grid of the comment's images. getView fills each row through a ViewHolder and attaches click
 * handlers that open the image viewer, send a like request or open the merchant's details screen.
 * A comment whose album is still null starts an ImageCommentThread that fetches the image list off
 * the UI thread. It then posts back through the adapter's Handler to store the album on the model
 * and call notifyDataSetChanged, so the next bind shows the grid from the stored list.
 */
package vn.solvotia.mobivip.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.DetailsActivity;
import vn.solvotia.mobivip.activity.ViewImageActivity;
import vn.solvotia.mobivip.customview.ExpandableHeightGridView;
import vn.solvotia.mobivip.customview.SquareImageView;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.LikeItem;
import vn.solvotia.mobivip.model.MerchantCommentItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.CircleImage;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.ImageLoadOption;

public class ViewUserCommentAdapter extends BaseAdapter {
    String TAG = "ViewUserCommentAdapter";
    /**
     * Held by reference, so the caller and this adapter share the same items, and both the
     * background fetch and the like callback change entries in place.
     */
    ArrayList<MerchantCommentItem> listComment;
    /**
     * Starts over the empty commentAlbum list and is replaced with a new adapter whenever a row's
     * album is known, so it always refers to the most recently bound album.
     */
    ImageCommentAdapter imageAdapter;
    Context context;
    Activity activity;
    ArrayList<String> commentAlbum;
    int commentId;
    int[] likedPostition;
    int resourceId;
    Restaurant restaurant;
    /**
     * A Handler built with no arguments binds to the looper of the thread that runs the
     * constructor, and ImageCommentThread posts its UI updates through it.
     */
    Handler handler;

    public ViewUserCommentAdapter(Activity _activity, Context _context, ArrayList<MerchantCommentItem> _listComment) {
        this.context = _context;
        this.listComment = _listComment;
        this.activity = _activity;
        this.commentAlbum = new ArrayList<String>();
        this.imageAdapter = new ImageCommentAdapter(context, commentAlbum);
        handler = new Handler();
    }

    @Override
    public int getCount() {
        return listComment.size();
    }

    @Override
    public Object getItem(int position) {
        return listComment.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Log.d(TAG, "getView: " + position);
        Log.d(TAG, "Comment Id: " + listComment.get(position).getCommentId());

        final ViewHolder holder;
        // Only a fresh row is inflated and tagged with a new holder; a recycled row reuses the
        // holder stored in its tag.
        if (view == null) {
            holder = new ViewHolder();
            // binding view...
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_comment_of_user, null);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Views are looked up again on every bind, recycled or not, so the holder always refers to
        // this row's views.
        holder.ivMerchantThumb = (SquareImageView) view.findViewById(R.id.squareIVMerchantThumb);
        holder.ivLikeComment = (ImageView) view.findViewById(R.id.ivLikeComment);
        holder.ciUserRating = (CircleImage) view.findViewById(R.id.circleImageMerchantRating);
        holder.tvMerchantName = (TextView) view.findViewById(R.id.tvMerchantNameUserProfile);
        holder.tvMerchantAddress = (TextView) view.findViewById(R.id.tvMerchantAddressUserProfile);
        holder.tvCommentTitle = (TextView) view.findViewById(R.id.tvTitleComment);
        holder.tvCommentContent = (TextView) view.findViewById(R.id.tvContentComment);
        holder.tvTotalCommentLike = (TextView) view.findViewById(R.id.tvCommentTotalLike);
        holder.tvTotalCommentComment = (TextView) view.findViewById(R.id.tvCommentTotalComment);
        holder.tvLikeComment = (TextView) view.findViewById(R.id.tvLikeComment);
        holder.tvComment = (TextView) view.findViewById(R.id.tvCommentText);
        holder.tvComment.setVisibility(View.GONE);
        holder.tvTotalCommentComment.setVisibility(View.GONE);
        holder.layoutLikeComment = (LinearLayout) view.findViewById(R.id.layoutActionLikeComment);
        holder.layoutViewImageComment = (LinearLayout) view.findViewById(R.id.layoutActionViewCommentImage);
        holder.layoutMerchant = (LinearLayout) view.findViewById(R.id.layoutMerchant);
        holder.gvImagesComment = (ExpandableHeightGridView) view.findViewById(R.id.expGridImagesComment);
        // Each grid starts on the shared adapter over an empty list and stays hidden, so a
        // recycled row never shows the previous comment's images before its own album is known.
        holder.gvImagesComment.setAdapter(imageAdapter);
        holder.gvImagesComment.setVisibility(View.GONE);

        // Overwritten on every bind, so it holds the id of whichever row was bound last.
        commentId = listComment.get(position).getCommentId();

        holder.ciUserRating.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, holder.ciUserRating.getLayoutParams().height, CircleImage.TASK_DISPLAY_WITH_TXT);

        if (this.listComment.get(position).isLike()) {
            holder.ivLikeComment.setImageResource(R.drawable.ic_thumb_up_black_48dp_liked);
            holder.tvLikeComment.setTextColor(Color.parseColor("#ff5722"));
        } else {
            holder.ivLikeComment.setImageResource(R.drawable.ic_thumb_up_prey_48dp);
            holder.tvLikeComment.setTextColor(Color.parseColor("#727272"));
        }

        restaurant = this.listComment.get(position).getRestaurant();
        resourceId = restaurant.getId();
        ImageLoader.getInstance().displayImage(restaurant.getThumb(), holder.ivMerchantThumb, ImageLoadOption.options);
        holder.tvMerchantName.setText(restaurant.getName());
        holder.tvMerchantAddress.setText(restaurant.getAddress());

        // The rating is truncated before it is bucketed, for example 6.8 becomes 6, which falls in
        // the second band (5 to 6), and the badge shows "6".
        int userRating = (int) (this.listComment.get(position).getUser().getRating());
        if (userRating < 5)
            holder.ciUserRating.setExtra(userRating + "", "f74231");
        else if (userRating < 7) holder.ciUserRating.setExtra(userRating + "", "ffd600");
        else if (userRating < 9) holder.ciUserRating.setExtra(userRating + "", "00adf7");
        else holder.ciUserRating.setExtra(userRating + "", "00a552");

        holder.ciUserRating.setDisplayType(CircleImage.DISPLAY_TYPE_BG_CIRCLE, holder.ciUserRating.getLayoutParams().height, CircleImage.TASK_DISPLAY_WITH_TXT);

        holder.tvCommentTitle.setText(listComment.get(position).getComment().getCommentTitle());
        holder.tvCommentContent.setText(listComment.get(position).getComment().getCommentContent());
        holder.tvTotalCommentLike.setText(listComment.get(position).getLikeAmount() + "");

        // Load the comment's album in the background if it hasn't been fetched yet
        if (this.listComment.get(position).getComment().getCommentAlbum() == null) {
            Log.d(TAG, "getCommentAlbum == null: " + position);
            try {
                // A new thread starts on every bind while the album is null. The album stays null
                // if the response is empty or fails to parse, so such a comment is fetched again
                // each time its row is bound.
                Thread thread = new Thread(new ImageCommentThread(this.listComment, holder.gvImagesComment, position));
                thread.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // The album is already stored, so a new adapter over it replaces the shared one and
            // the grid is shown collapsed.
            imageAdapter = new ImageCommentAdapter(context, this.listComment.get(position).getComment().getCommentAlbum());
            holder.gvImagesComment.setAdapter(imageAdapter);
            holder.gvImagesComment.setExpanded(false);
            holder.gvImagesComment.setVisibility(View.VISIBLE);
        }

        holder.gvImagesComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The album is read from the model at click time, not at bind time, so images that
                // arrived after binding are still used. pos makes the viewer open on the tapped
                // image.
                if (listComment.get(position).getComment().getCommentAlbum() != null && listComment.get(position).getComment().getCommentAlbum().size() > 0) {
                    Intent intent = new Intent(context, ViewImageActivity.class);
                    // Starting an activity from a Context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Album", listComment.get(position).getComment().getCommentAlbum());
                    intent.putExtra("position", pos);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.text_image_list_null), Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.layoutViewImageComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listComment.get(position).getComment().getCommentAlbum() != null && listComment.get(position).getComment().getCommentAlbum().size() > 0) {
                    Intent intent = new Intent(context, ViewImageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Opens the viewer on the whole album without a start position.
                    intent.putStringArrayListExtra("Album", listComment.get(position).getComment().getCommentAlbum());
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.text_image_list_null), Toast.LENGTH_SHORT).show();
                }
            }
        });


        /**
         * Day la phan Like
         */
        holder.layoutLikeComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback updates this row's model entry and the views held by the holder
                // captured at bind time.
                LikeItem.LikeCallBack likeCallBack = new LikeItem.LikeCallBack() {
                    @Override
                    public void onLikeSuccess(int type, int resourceId, int resourceType) {
                        // The flag and count are changed on the shared model so that later binds
                        // redraw the liked state and the new total.
                        listComment.get(position).setLike(true);
                        listComment.get(position).setLikeAmount(listComment.get(position).getLikeAmount() + 1);
                        holder.tvTotalCommentLike.setText("" + listComment.get(position).getLikeAmount());
                        holder.ivLikeComment.setImageResource(R.drawable.ic_thumb_up_black_48dp_liked);
                        holder.tvLikeComment.setTextColor(Color.parseColor("#ff5722"));
                    }

                    @Override
                    public void onLikeFail(int type, int resourceId, int resourceType, Request.ErrorDescription error) {
                        if (error != null) {
                            // Error code 4 shows the liked icon and color with the server's
                            // message, but leaves the model's like flag and count unchanged.
                            if (error.getErrorCode() == 4) {
                                holder.ivLikeComment.setImageResource(R.drawable.ic_thumb_up_black_48dp_liked);
                                holder.tvLikeComment.setTextColor(Color.parseColor("#ff5722"));
                                Toast.makeText(context, error.getDescription(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, error.getDescription(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.d(TAG, "ErrorDescription == null");
                        }
                    }
                };
                // Without an activity, no like request is sent and the click does nothing.
                if (activity != null) {
                    // The like targets getComment().getId(), while the image fetch uses
                    // getCommentId(); the literal 2 is passed to LikeItem unchanged.
                    LikeItem like = new LikeItem(activity, listComment.get(position).getComment().getId(), 2, likeCallBack);
                    like.execute();
                }
            }
        });
        holder.layoutMerchant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG,"Merchant Id: " + listComment.get(position).getRestaurant().getId());
                Intent intent = new Intent(context, DetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Pro_ID", listComment.get(position).getRestaurant().getId());
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Fetches one comment's image list on a background thread and applies the result on the
     * Handler's thread. It keeps a reference to the row's grid and to the shared list, not a copy.
     */
    private class ImageCommentThread implements Runnable {
        ArrayList<MerchantCommentItem> comments;
        ArrayList<String> images;
        int pos;
        ExpandableHeightGridView expGvImage;
        int commentId;
        int resourceId;

        public ImageCommentThread(ArrayList<MerchantCommentItem> _listComment, ExpandableHeightGridView _expGvImage, int _position) {
            this.comments = _listComment;
            this.expGvImage = _expGvImage;
            this.pos = _position;
            // The comment and restaurant ids are captured on the UI thread when the task is built.
            this.commentId = comments.get(pos).getCommentId();
            this.resourceId = comments.get(pos).getRestaurant().getId();
        }


        @Override
        public void run() {
            // Uses the ids captured in the constructor, so the request does not depend on later
            // changes to the adapter's own commentId and resourceId fields.
            String requestUrl = Const.getCommentImageListUrl(commentId, resourceId);
            Log.d(TAG, "Image requestUrl: " + requestUrl);
            Request request = new Request(requestUrl);
            String response = request.getResponse();
            // A null, empty or literal "null" response ends the task without touching the model,
            // which leaves the album null.
            if (response == null || response.equals("null") || response.equals("")) return;
            try {
                JSONObject albumObject = new JSONObject(response);
                // Stays empty when the response has no album key. An empty list is still stored
                // below, which marks the comment as fetched.
                images = new ArrayList<>();
                if (albumObject.has(Const.album)) {
                    JSONArray imagesArray = albumObject.getJSONArray(Const.album);
                    for (int j = 0; j < imagesArray.length(); j++) {
                        images.add(imagesArray.get(j).toString());
                    }
                }
                // Views may only be changed on the UI thread, so the result is applied through the
                // Handler, not from this background thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (images.size() > 0) {
                            comments.get(pos).getComment().setCommentAlbum(images);
                            imageAdapter = new ImageCommentAdapter(context, images);
                            expGvImage.setAdapter(imageAdapter);
                            expGvImage.setExpanded(false);
                            expGvImage.setVisibility(View.VISIBLE);
                        } else {
                            // Storing the empty list, not null, stops getView from starting
                            // another fetch for this comment.
                            comments.get(pos).getComment().setCommentAlbum(images);
                            expGvImage.setVisibility(View.GONE);
                        }
                        // Rebinding makes getView take the stored-album branch for this comment
                        // from now on.
                        notifyDataSetChanged();
                    }
                });
            } catch (Exception ex) {
                // A parse failure is only logged, and the album stays null, so the comment is
                // fetched again on its next bind.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag. Static, so it holds no reference to the
     * adapter.
     */
    private static class ViewHolder {
        //Thumbnail
        SquareImageView ivMerchantThumb;
        //CircleImage
        CircleImage ciUserRating;
        //Merchant Title
        TextView tvMerchantName;
        TextView tvMerchantAddress;
        //Comment Title
        TextView tvCommentTitle;
        //Comment Content
        TextView tvCommentContent;

        TextView tvTotalCommentLike;

        //Title Like And Comment
        TextView tvLikeComment;
        TextView tvComment;
        //Layout Like And Comment
        LinearLayout layoutLikeComment;
        //Layout View Comment Image
        LinearLayout layoutViewImageComment;
        //Layout Merchant
        LinearLayout layoutMerchant;
        //Like Comment Image
        ImageView ivLikeComment;
        //Grid View Images comment
        ExpandableHeightGridView gvImagesComment;
        //Total Comment Comment
        TextView tvTotalCommentComment;

    }
}
