/*
 * Sends a like for one resource, or checks its like state, once LoginManager reports a logged-in
 * user. Each request runs in an AsyncTask that posts resource_id and resource_type and reports
 * back through LikeCallBack on the UI thread, with actionType 0 from execute and 1 from checkLike.
 * The dialog field is shared state used only by execute.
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

public class LikeItem {
	String TAG = "LikeItem";
	int resourceId;
	int resourceType;
	Activity activity;
	/**
	 * Created and shown in execute's onPreExecute and dismissed in its onPostExecute; checkLike
	 * never uses it.
	 */
	CircularProgressDialog dialog;
	LikeCallBack callback;
	
	/**
	 * Both methods receive the resourceId and resourceType this LikeItem was built with;
	 * onLikeFail also gets whatever request.getError() returns after the request.
	 */
	public interface LikeCallBack{
		public void onLikeSuccess(int actionType, int resourceId, int resourceType);
		public void onLikeFail(int actionType, int resourceId, int sourceType, Request.ErrorDescription error);
	}
	public LikeItem(Activity activity, int resourceId, int resourceType, LikeCallBack callBack){
		this.activity = activity;
		this.resourceId = resourceId;
		this.resourceType = resourceType;
		this.callback = callBack;
	}
	
	/**
	 * Nothing is posted until login succeeds, because the task is created inside onLoginSucceed;
	 * onLoginFailed does nothing, so neither callback method runs then.
	 */
	public void execute(){
		LoginManager.LoginCallback loginCallBack = new LoginManager.LoginCallback() {
			
			@Override
			public void onLoginSucceed() {
				try{
					new AsyncTask<Void, Void, String>(){
						Request request;
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							// Created on the UI thread before doInBackground, so the background
							// post and onPostExecute share the one Request whose error is read
							// afterwards.
							request = new Request();
							dialog = new CircularProgressDialog(activity, null);
							dialog.show();
						}
						
						@Override
						protected String doInBackground(Void... params) {
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair> ();
							nameValuePairs.add(new BasicNameValuePair("resource_id", "" + resourceId));
							nameValuePairs.add(new BasicNameValuePair("resource_type", "" + resourceType));
							
							String apiUrl = "http://api.service.example/user/like/post-like/";
							// Without a connection nothing is posted and null is returned, which
							// onPostExecute reports through onLikeFail.
							if(Const.haveInternet(activity.getApplicationContext())){
								return request.postData(apiUrl, nameValuePairs);
							}else{
								return null;
							}
						}
						
						@Override
						protected void onPostExecute(String result) {
							Log.d(TAG, String.valueOf(result));
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
							// Success needs both no request error and a non-null result.
							if(request.getError() == null && result != null){
								callback.onLikeSuccess(0, resourceId, resourceType);
							}else{
								callback.onLikeFail(0, resourceId, resourceType, request.getError());
							}
						}
						
					}.execute();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
			@Override
			public void onLoginFailed(int attemp) {
				
			}
		};
		
		LoginManager.getManager().login(activity, loginCallBack);
	}
	
	/**
	 * Same login flow as execute but with no progress dialog and no connectivity check; success
	 * depends only on request.getError() being null, and the response text is not read.
	 */
	public void checkLike(){
		LoginManager.LoginCallback loginCallBack = new LoginManager.LoginCallback() {
			
			@Override
			public void onLoginSucceed() {
				try{
					new AsyncTask<Void, Void, String>(){
						Request request;
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							request = new Request();
							
						}
						
						@Override
						protected String doInBackground(Void... params) {
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair> ();
							nameValuePairs.add(new BasicNameValuePair("resource_id", "" + resourceId));
							nameValuePairs.add(new BasicNameValuePair("resource_type", "" + resourceType));
							
							String apiUrl = "http://api.service.example/user/like/check-like/";
							return request.postData(apiUrl, nameValuePairs);
						}
						
						@Override
						protected void onPostExecute(String result) {
							if (request.getError() != null) {
								callback.onLikeFail(1, resourceId, resourceType, request.getError());
							}else{
								callback.onLikeSuccess(1, resourceId, resourceType);
							}
						}
						
					}.execute();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
			@Override
			public void onLoginFailed(int attemp) {
				
			}
		};
		
		LoginManager.getManager().login(activity, loginCallBack);
	}

}
