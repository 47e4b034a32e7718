/*
 * Builds MerchantCommentItem objects from a JSON response, each tying a comment to its restaurant,
 * its author, its like count and whether the logged-in user liked it. getCommentList first parses
 * restaurants from the same JSON with Restaurant.valueOfList, then walks the comments array and
 * uses getResPostInMerchants to link each comment by resource_id to one of those restaurants,
 * building a fallback Restaurant from the comment's own fields otherwise.
 */
package vn.solvotia.mobivip.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.util.Const;

public class MerchantCommentItem {
	int commentId;
	User user;
	Restaurant restaurant;
	Comment comment;
	int likeAmount;
	/**
	 * Only ever set to true by parsing; stays false when no user is logged in or like_user lacks
	 * that user's id.
	 */
	public boolean isLike;

	public MerchantCommentItem(User _user, Restaurant _restaurant,
			Comment _comment, int likeAmount) {
		this.user = _user;
		this.restaurant = _restaurant;
		this.comment = _comment;
		this.likeAmount = likeAmount;
	}

	public MerchantCommentItem() {
	}

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}

	public int getLikeAmount() {
		return likeAmount;
	}

	public void setLikeAmount(int likeAmount) {
		this.likeAmount = likeAmount;
	}

	public Restaurant getRestaurant() {
		return restaurant;
	}

	public void setRestaurant(Restaurant restaurant) {
		this.restaurant = restaurant;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Returns items in the order of the comments array; an empty array gives an empty list.
	 */
	public static ArrayList<MerchantCommentItem> getCommentList(
			JSONObject jsonObject) throws JSONException {
		List<Restaurant> merchants = new ArrayList<Restaurant>();
		if(merchants.size() == 0){
			merchants = Restaurant.valueOfList(jsonObject);
		}

		JSONArray arrayComment = jsonObject.getJSONArray("comments");
		ArrayList<MerchantCommentItem> listComment = new ArrayList<MerchantCommentItem>();
		if (arrayComment != null) {
			for (int i = 0; i < arrayComment.length(); i++) {
				JSONObject childObject = arrayComment.getJSONObject(i);
				MerchantCommentItem commentItem = new MerchantCommentItem();

				// The same id key fills both commentId here and the Comment id below.
				if (childObject.has("id")) {
					commentItem.setCommentId(childObject.getInt("id"));
				}

				Restaurant restaurant = new Restaurant();

				if (!childObject.isNull("resource_id")) {
					restaurant.setId(childObject.getInt("resource_id"));
				}

				int resPos = getResPostInMerchants(restaurant, merchants);
				if (resPos >= 0) {
					// A matched restaurant is the very object held in merchants, so comments on
					// the same restaurant share one instance and a change through one shows in
					// all.
					restaurant = merchants.get(resPos);
				} else {
					// Only unmatched restaurants take name, address and thumb from the comment
					// object.
					if (childObject.has("name")) {
						restaurant.setName(childObject.getString("name"));
					}

					if (childObject.has("address")) {
						restaurant.setAddress(childObject.getString("address"));
					}

					if (childObject.has(Const.thumb)) {
						restaurant.setThumb(childObject.getString(Const.thumb));
					}
				}

				commentItem.setRestaurant(restaurant);

				// User fields are set only for keys present in the comment object; missing ones
				// are left unset.
				User user = new User();
				if (childObject.has(Const.userid)) {
					user.setId(childObject.getString(Const.userid));
				}

				if (childObject.has(Const.avatar)) {
					user.setAvatarUrl(childObject.getString(Const.avatar));
				}

				if (childObject.has("full_name")) {
					user.setFullname(childObject.getString("full_name"));
				}

				// isNull skips both an absent key and an explicit JSON null, which getInt would
				// reject.
				if (!childObject.isNull(Const.totalcomment)) {
					user.setTotalComment(childObject.getInt(Const.totalcomment));
				}

				if (!childObject.isNull(Const.totalimage)) {
					user.setTotalimage(childObject.getInt(Const.totalimage));
				}

				if (childObject.has(Const.rate)) {
					user.setRating(childObject.getDouble(Const.rate));
				}

				// get comment
				commentItem.setUser(user);
				Comment comment = new Comment();

				if (childObject.has("id")) {
					comment.setId(childObject.getInt("id"));
				}

				if (childObject.has("title")) {
					comment.setCommentTitle(childObject.getString("title"));
				}

				if (childObject.has("comment")) {
					comment.setCommentContent(childObject.getString("comment"));
				}

				if (childObject.has("create_date")) {
					comment.setCreateDatetime(childObject
							.getString("create_date"));
				}

				commentItem.setComment(comment);
				// A missing like_amount gives 0.
				int like = 0;
				if (childObject.has("like_amount")) {
					like = childObject.getInt("like_amount");
				}

				commentItem.setLikeAmount(like);

				// like_user is read as a single comma-separated string and each entry is matched
				// against the whole userId.
				if (childObject.has("like_user")) {
					String likedList = childObject.getString("like_user");
					if (LoginManager.getManager().getLoggedInUser() != null) {
						String userId = LoginManager.getManager()
								.getLoggedInUser().getId();
						// Example: like_user "12, 7" with user id "7" splits into "12" and " 7";
						// trim turns the second into "7", so isLike becomes true.
						for (String likedId : likedList.split(",")) {
							if (likedId.trim().equals(userId)) {
								commentItem.setLike(true);
							}
						}
					}

				}

				listComment.add(commentItem);
			}
		}

		return listComment;
	}

	// Index of the merchant with the same id as _res, or -1 if none.
	private static int getResPostInMerchants(Restaurant _res,
			List<Restaurant> _merchants) {
		// A null restaurant or a null or empty list returns -1; with duplicate ids the first index
		// wins.
		if (_res != null && _merchants != null && _merchants.size() > 0) {
			for (int i = 0; i < _merchants.size(); i++) {
				if (_res.getId() == _merchants.get(i).getId()) {
					return i;
				}
			}
		}

		return -1;
	}
}
