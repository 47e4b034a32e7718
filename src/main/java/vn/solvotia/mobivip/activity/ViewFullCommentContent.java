/*
 * Shows one comment in full: the restaurant's name, address and average rating, the comment's
 * title and content, and a grid of its images. The restaurant, comment and image list arrive as
 * intent extras. Tapping an image opens ViewImageActivity with the whole album and the tapped
 * position.
 */
package vn.solvotia.mobivip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.adapter.ImageCommentAdapter;
import vn.solvotia.mobivip.customview.ExpandableHeightGridView;
import vn.solvotia.mobivip.model.Comment;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.util.Const;

public class ViewFullCommentContent extends BaseActivity {
	View viewRestaurant, viewUser, viewComment;
	TextView tvRestaurantName, tvRestaurantAddress, tvUserName, tvTotalComment, tvTotalImage, tvAverage,
		tvCommentTitle, tvCommentContent;
	ExpandableHeightGridView gvAlbum;
	ImageView ivUsernameAvatar;
	Restaurant res;
	User user;
	Comment comment;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurant_comment_item);
		viewRestaurant = findViewById(R.id.view_comment_restaurant);
		viewUser = findViewById(R.id.view_comment_user);
		viewComment = findViewById(R.id.view_comment_content);

		// Each label is looked up inside its section view instead of the whole layout.
		tvRestaurantName = (TextView)viewRestaurant.findViewById(R.id.tvResNameComment);
		tvRestaurantAddress = (TextView)viewRestaurant.findViewById(R.id.tvResAddressComment);
		tvAverage = (TextView)viewRestaurant.findViewById(R.id.tvAverageComment);
		tvCommentTitle = (TextView)viewComment.findViewById(R.id.tvTitleComment);
		tvCommentContent = (TextView)viewComment.findViewById(R.id.tvContentComment);
		gvAlbum = (ExpandableHeightGridView)viewComment.findViewById(R.id.gvAlbum);

		res = (Restaurant) getIntent().getParcelableExtra("Restaurant");
		if(res != null){
			// Concatenating with "" turns numbers into text and turns a null value into the text
			// "null".
			tvRestaurantName.setText(""+res.getName());
			tvRestaurantAddress.setText(""+res.getAddress());
			tvAverage.setText(""+res.getAvgRating());
		}
		comment = (Comment) getIntent().getParcelableExtra("Comment");
		if(comment != null){
			tvCommentTitle.setText(""+comment.getCommentTitle());
			tvCommentContent.setText(""+comment.getCommentContent());
		}
		// The comment's album is replaced by the string list under the Const.gallery extra, so the
		// images come from that extra.
		comment.setCommentAlbum(getIntent().getStringArrayListExtra(Const.gallery));
		// An empty album sets no adapter, so the grid shows nothing and offers nothing to tap.
		if(comment.getCommentAlbum().size() > 0){
			ImageCommentAdapter imageCommentAdapter = new ImageCommentAdapter(getApplicationContext(), comment.getCommentAlbum());
			gvAlbum.setAdapter(imageCommentAdapter);
		}
		gvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), ViewImageActivity.class);
				// The whole album is passed, with the tapped position.
				intent.putStringArrayListExtra("Album", comment.getCommentAlbum());
				intent.putExtra("position", position);
				ViewFullCommentContent.this.startActivity(intent);
			}
		});
	}
}
