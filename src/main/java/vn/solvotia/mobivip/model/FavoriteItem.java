/*
 * Sends a favorite request, or a favorite check, for one resource and reports the outcome through
 * a FavoriteCallBack. Both public methods pass a LoginCallback to LoginManager. When login
 * succeeds, the callback starts an AsyncTask. The task creates a Request in onPreExecute, posts
 * resource_id and resource_type from doInBackground, and calls callback from onPostExecute.
 * execute shows a progress dialog for the duration of the request; checkFavorite shows none. If
 * login fails, nothing happens and callback is never called.
 */
package vn.solvotia.mobivip.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.ui.CircularProgressDialog;
import vn.solvotia.mobivip.util.Const;

public class FavoriteItem {

	/**
	 * Created in onPreExecute of execute's task and dismissed in its onPostExecute.
	 */
	CircularProgressDialog dialog;
	String TAG = "FavoriteItem";
	Activity activity;
	int resourceId;
	int resourceType;
	FavoriteCallBack callback;

	/**
	 * callback must not be null, because onPostExecute calls it without a check.
	 */
	public FavoriteItem(Activity _activity,int _resourceId,int _resourceType,FavoriteCallBack _callback) {
		this.activity = _activity;
		this.resourceId = _resourceId;
		this.resourceType = _resourceType;
		this.callback = _callback;
	}
	
	public void execute(){
		
	
		LoginManager.LoginCallback loginCallback = new LoginManager.LoginCallback() {
			
			@Override
			public void onLoginSucceed() {
				try {
					AsyncTask<Void, Void, String> asyntask = new AsyncTask<Void, Void, String>() {
						Request request ;
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							// The Request is built before the background step, so doInBackground
							// and onPostExecute use the same object and its error state.
							request = new Request();
							dialog = new CircularProgressDialog(activity, null);
							dialog.show();
						}

						@Override
						protected String doInBackground(Void... params) {

							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							// The ids are sent as decimal strings; for example, resourceId 42
							// becomes "42".
							nameValuePairs.add(new BasicNameValuePair("resource_id", ""+resourceId));
							nameValuePairs.add(new BasicNameValuePair("resource_type", ""+resourceType));
							String data = null;

							// Without a connection no post is made. result stays null, so
							// onPostExecute takes the fail path.
							if (Const.haveInternet(activity.getApplicationContext())) {
								data = request.postData("http://api.shop.example/user/favourite/post-favourite/",nameValuePairs);
							} else {
								data = null;
							}

							return data;
						}

						@Override
						protected void onPostExecute(String result) {
							Log.d(TAG,"onPostExecute result: "+result);
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}

							// Success needs both no request error and a non-null body. The status
							// argument is always 0 here.
							if (request.getError() == null && result != null) {
								callback.onFavoriteSuccess(0,resourceId,resourceType);
							}else{
								callback.onFavoriteFail(0,resourceId,resourceType,request.getError());
							}
						}
					};
					asyntask.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onLoginFailed(int reason) {}
		};
		LoginManager.getManager().login(activity, loginCallback);
	}
	
	/**
	 * Follows the same login-then-post flow as execute, but posts to the check endpoint and shows
	 * no dialog.
	 */
	public void checkFavorite(){
		LoginManager.LoginCallback loginCallback = new LoginManager.LoginCallback() {
			
			@Override
			public void onLoginSucceed() {
				try {
					AsyncTask<Void, Void, String> asyntask = new AsyncTask<Void, Void, String>() {
						Request request ;
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							request = new Request();
						}

						@Override
						protected String doInBackground(Void... params) {

							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("resource_id", ""+resourceId));
							nameValuePairs.add(new BasicNameValuePair("resource_type", ""+resourceType));
							String data = null;

							if (Const.haveInternet(activity.getApplicationContext())) {
								data = request.postData("http://api.shop.example/user/favourite/check-favourite/",nameValuePairs);
							} else {
								data = null;
							}

							return data;
						}

						@Override
						protected void onPostExecute(String result) {
            
							// The response body is checked only for null, so onFavoriteSuccess
							// means the request went through, not that the item is a favorite.
							if (request.getError() == null && result != null) {
								callback.onFavoriteSuccess(0,resourceId,resourceType);
							}else{
								callback.onFavoriteFail(0,resourceId,resourceType,request.getError());
							}
						}
					};
					asyntask.execute();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      
      @Override
      public void onLoginFailed(int reason) {}
    };
    LoginManager.getManager().login(activity, loginCallback);
  }
	
	/**
	 * Both methods carry the resource id and type back. onFavoriteFail also carries the Request
	 * error, which may be null when the failure was only an empty result.
	 */
	public interface FavoriteCallBack{
		void onFavoriteSuccess(int status,int resourceId,int resourceType);
		void onFavoriteFail(int status,int resourceId,int resourceType,Request.ErrorDescription error);
	}
}
