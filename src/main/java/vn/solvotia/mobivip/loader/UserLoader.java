/*
 * Loads paged user lists of four kinds, picked by userRequest and keyed by resId and resType, and
 * appends each later page onto the earlier ones. Each update builds a UserUpdateTask. Its
 * constructor fixes whether to append from the current mPage, and getRequest picks a URL from
 * userRequest and adds "/page/" plus mPage. parseResult fills a UserResult via
 * User.getAccountList, and onDataLoaded merges or replaces. Set resId, resType and userRequest
 * before a load, because getRequest reads them when it builds the request. nextPage and reload
 * move mPage and mNeedNextPage, which the task then reads.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.util.Const;

public class UserLoader extends BaseLoader{
	
	/**
	 * Becomes true after a page with users. It is cleared by reload, or by a returned page that is
	 * non-null but has no users.
	 */
	public boolean mNeedNextPage = false;
	private int mPage = 1;
	
	/**
	 * resId and resType go into the Const URL builders. userRequest selects which builder
	 * getRequest uses.
	 */
	int resId;
	int resType;
	int userRequest;
	
	public UserLoader(Context context) {
		super(context);
	}

	
	
	
	public int getResType() {
		return resType;
	}




	public void setResType(int resType) {
		this.resType = resType;
	}




	public int getUserRequest() {
		return userRequest;
	}




	public void setUserRequest(int userRequest) {
		this.userRequest = userRequest;
	}




	public int getResId() {
		return resId;
	}




	public void setResId(int resId) {
		this.resId = resId;
	}




	@Override
	protected BaseResult getResultInstance() {
		return new UserResult();
	}

	@Override
	protected UpdateTask getUpdateTask() {
		return new UserUpdateTask();
	}

	@Override
	protected BaseResult parseResult(JSONObject json, BaseResult target)
			throws Exception {
		UserResult result = (UserResult) target;
		result.listUser = User.getAccountList(json);
		return result;
	}
	
	/**
	 * Either input, or its list, may be null. The merged list holds the current users, then the
	 * new ones, in a fresh list.
	 */
	private UserResult merge(UserResult currentResult,
			UserResult updatedResult) {
		UserResult result = new UserResult();
		result.listUser = new ArrayList<User>();
		if (currentResult != null && currentResult.listUser !=null) {
			result.listUser.addAll(currentResult.listUser);
		}

		if (updatedResult != null && updatedResult.listUser !=null) {
			result.listUser.addAll(updatedResult.listUser);
		}
		return result;
	}
	
	public static final class UserResult extends BaseResult {		
		
		public ArrayList<User> listUser;
		

		@Override
		protected int getCount() {
			// A null list counts as 0.
			return listUser != null ? listUser.size() : 0;
		}

		@Override
		public BaseResult shallowClone() {
			UserResult result = new UserResult();
			// Shares the list reference instead of copying it.
			result.listUser = this.listUser;
			return result;
		}
	}
	
	private class UserUpdateTask extends UpdateTask {
		protected boolean mIsAppend;

		public UserUpdateTask() {
			super();
			// Page 1 replaces the list; any later page appends to it.
			mIsAppend = mPage == 1 ? false : true;			
		}

		@Override
		protected Request getRequest() {
			Request request;
			// 0 selects the favorite list, 1 the like list and 2 the buy list. 3 uses a fixed
			// top-user URL that ignores resId and resType; for example, 3 with mPage 2 requests
			// ".../get-top-user/page/2".
			switch (getUserRequest()) {
			case 0:
				request = new Request(Const.getFavoriteList(getResId(),getResType()) + "/page/" + mPage);
				break;
			case 1:
				request = new Request(Const.getLikeList(getResId(),getResType()) + "/page/" + mPage);
				break;
			case 2:
				request = new Request(Const.getBuyList(getResId(),getResType()) + "/page/" + mPage);
				break;
			case 3:
				request = new Request("http://api.shop.example/user/index/get-top-user" + "/page/" + mPage);
				break;

			default:
				// Any other value requests the like list with resType forced to 1 and no page
				// suffix, so every page asks for the same URL.
				request = new Request(Const.getLikeList(getResId(),1));
				break;
			}
			
			return request;
		}

		@Override
		protected BaseResult onDataLoaded(BaseResult currentResult,
				BaseResult updatedResult) {
			// An empty or missing list is passed through as it is, and a returned page without users
			// clears mNeedNextPage.
			if (updatedResult != null && ((UserResult)updatedResult).listUser != null && !((UserResult)updatedResult).listUser.isEmpty()) {
				mNeedNextPage = true;
				BaseResult result = updatedResult;
				// mResult keeps only the latest page, even when the returned result is the merged
				// list.
				mResult = updatedResult.shallowClone();
				if (mIsAppend) {
					result = merge((UserResult) currentResult,
							(UserResult) updatedResult);
				}
				return result;
			} else {
				// A null result leaves mNeedNextPage unchanged; only a non-null page without users
				// clears it.
				if (updatedResult != null) {
					mNeedNextPage = false;
				}
				return updatedResult;
			}
		}
	}
	
	public void reload() {
		// Ignored while a load is in progress.
		if (!isLoading()) {
			mPage = 1;
			mNeedNextPage = false;
			super.reload();
		}
	}

	public void nextPage() {
		// Advances only after a non-empty page; it starts no load itself.
		if (mNeedNextPage) {
			mPage++;
		}
	}
	
	public int getCurrentPage(){
		return mPage;
	}
	
}
