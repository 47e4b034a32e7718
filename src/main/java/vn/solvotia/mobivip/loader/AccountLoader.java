/*
 * Fetches one user's account info for userId and parses the whole response into a User. The result
 * counts 1 once a user is set and 0 otherwise, so with no user the base loader fetches again on
 * the next start.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;

import org.json.JSONObject;

import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.util.Const;

/**
 * the loader of account info
 * 
 */
public class AccountLoader extends BaseLoader {
	
	/**
	 * Read when the request is built on the worker thread, so set it before loading.
	 */
	String userId;
	
	
	
	public String getUserId() {
		return userId;
	}

	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * the constructor of loader
	 * @param contenxt the constructed context
	 */
	public AccountLoader(Context contenxt) {
		super(contenxt);
	}

	@Override
	protected BaseResult getResultInstance() {
		return new AccountResult();
	}

	@Override
	protected UpdateTask getUpdateTask() {
		return new AccountUpdateTask();
	}

	@Override
	protected BaseResult parseResult(JSONObject jsonObject, BaseResult result)
			throws Exception {
		AccountResult localResult = (AccountResult) result;
		// If the User constructor throws, the base task catches it and marks the result
		// DATA_ERROR.
		localResult.user = new User(jsonObject);
		return localResult;
	}

	/**
	 * The result of account
	 * 
	 */
	public static final class AccountResult extends BaseResult {

		/**
		 * the user instance 
		 */
		public User user;

		@Override
		protected int getCount() {
			return user != null ? 1 : 0;
		}

		@Override
		public BaseResult shallowClone() {
			AccountResult result = new AccountResult();
			// The clone shares the same User object.
			result.user = user;
			return result;
		}
	}

	/**
	 * the update task for get account info
	 * 
	 */
	public class AccountUpdateTask extends UpdateTask {

		@Override
		protected Request getRequest() {
			return new Request(Const.getUserInfoURL(userId));
		}

	}

}
