/*
 * Shows a form where a merchant picks a branch and one of its users, enters a price and a
 * password, and posts them with a promotion id and a code; the server's reply then appears in a
 * notification dialog. The constructor parses a JSON string whose "data" field holds an array of
 * branches. It builds the branch list and preselects the branch matching the default id, along
 * with that branch's first user. Branches and users are chosen from drop-down popups, and changing
 * the branch label resets the chosen user through a text watcher. Confirm starts a background task
 * that posts the form; when it finishes, the progress dialog closes and the result dialog opens,
 * and closing that dismisses the whole form.
 */
package vn.solvotia.mobivip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.adapter.BranchPopupAdapter;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.ResAddressItem;
import vn.solvotia.mobivip.util.Const;

/**
 * Extends Dialog but draws its interface in a separate inner Dialog held in the dialog field;
 * show() forwards to that inner dialog.
 */
public class MerchantVerifyDialog extends Dialog{
	Context mContext;
	TextView tvQrCodeBranch;
	TextView tvQrCodeUsername;
	EditText etPrice;
	EditText etPass;
	TextView btnCancel;
	TextView btnConfirm;
	PopupWindow popupWindowBranch;
	PopupWindow popupWindowUser;
	/**
	 * Branches in the same order as the "data" array; positions in the branch popup index straight
	 * into this list.
	 */
	ArrayList<ResAddressItem> branchList;
	/**
	 * Users of the currently selected branch; it is replaced whenever the branch changes, and
	 * positions in the user popup index into it.
	 */
	ArrayList<User> userCurrentList;
	Dialog dialog;
	
	String proId;
	/**
	 * Id of the branch to preselect; if no branch has this id, the first branch is used.
	 */
	int resBranchDefaultId;
	ImageView ivRightArrowDownBranch;
	ImageView ivRightArrowDownUsername;
	RelativeLayout layoutChooseUser;
	RelativeLayout layoutChooseBranch;
	String jsonArray;
	JSONArray branchArray;

	String strJson;
	
	String[] userArrayPopup;
	/**
	 * Starts as an empty item so the branch label can still be set when the JSON holds no
	 * branches.
	 */
	ResAddressItem branchCurrent;
	/**
	 * Its id is sent as merchant_user_id; it stays null until a user is preset or picked.
	 */
	User userCurrent;
	int resBranchDefaultIndex;
	
	//Dialog response
	NotifyAlertDialog resultDialog;
	
	String[] branchArrayPopup;
	String code;
	
	/**
	 * Builds the whole interface right away, so _response must already hold the JSON reply;
	 * nothing appears until show() is called.
	 */
	public MerchantVerifyDialog(Context context, String _response, String _proId, String _code, int _resBranchDefaultId) {
		super(context);
		this.mContext = context;
		this.strJson = _response;
		this.proId = _proId;
		this.code = _code;
		this.resBranchDefaultId = _resBranchDefaultId;
		branchList = new ArrayList<ResAddressItem>();
		initDialog();
	}

	private void initDialog() {
		// The layout goes on a new Dialog rather than on this one, so every view lookup and
		// dismissal goes through the dialog field.
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_price_input);
		
		tvQrCodeBranch = (TextView) dialog.findViewById(R.id.tvQrCodeBranch);
		tvQrCodeUsername = (TextView) dialog.findViewById(R.id.tvQrCodeUsername);
		btnCancel = (TextView) dialog.findViewById(R.id.btnQrCodeCancel);
		btnConfirm = (TextView) dialog.findViewById(R.id.btnQrCodeConfirm);
		etPass = (EditText) dialog.findViewById(R.id.etQrCodePass);
		etPrice = (EditText) dialog.findViewById(R.id.etQrCodePrice);
		ivRightArrowDownBranch = (ImageView) dialog.findViewById(R.id.ivRightArrowDownBranch);
		ivRightArrowDownUsername = (ImageView) dialog.findViewById(R.id.ivRightArrowDownUsername);
		layoutChooseBranch = (RelativeLayout) dialog.findViewById(R.id.layoutChooseBranch);
		layoutChooseUser = (RelativeLayout) dialog.findViewById(R.id.layoutChooseUser);
		
		//setBackgroundDialog
		Window window = dialog.getWindow();
		// A transparent background at full-screen size lets the layout draw its own frame.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				
		//addData
		branchCurrent = new ResAddressItem();
		userCurrentList = new ArrayList<>();
		try {
			// With a null or empty response, no branches load, neither chooser gets a click
			// listener, and both labels keep their layout text.
			if(strJson != null && !strJson.equals("")){
				JSONObject json = new JSONObject(strJson);
				// getString also returns the text of a nested array, which is then parsed again
				// into branchArray.
				jsonArray = json.getString("data");
				//Get branch list
				branchArray = new JSONArray(jsonArray);
				if(branchArray.length() > 0){
					for(int i = 0; i < branchArray.length(); i++){
						JSONObject branchObj = branchArray.getJSONObject(i);
						ResAddressItem branchItem = new ResAddressItem(branchObj);
						branchList.add(branchItem);
					}
				}
				
				//Set default Branch & username
				if(branchList.size() > 0){
					// Example: with branch ids 5, 9 and 12 and a default id of 9, the index is 1;
					// with a default id of 7 nothing matches, so the index falls back to 0.
					resBranchDefaultIndex = getBranchCurrentIndex(resBranchDefaultId);
					branchCurrent = branchList.get(resBranchDefaultIndex);
				}
				// The text watcher is attached only further down, so this setText does not fire
				// it; that is why the first user is preset explicitly just below.
				tvQrCodeBranch.setText(branchCurrent.getAddressName());
				userCurrentList = branchCurrent.getUsers();
				if(userCurrentList != null && userCurrentList.size() > 0){
					userCurrent = userCurrentList.get(0);
					tvQrCodeUsername.setText(getUsername(userCurrent));
				}

				//on chooseBranch click
				layoutChooseBranch.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only one popup is open at a time: opening the branch list first closes
						// the user list.
						if(popupWindowUser != null && popupWindowUser.isShowing()){
							popupWindowUser.dismiss();
						}
						// With a single branch there is nothing to choose, so the click does
						// nothing.
						if(branchList != null && branchList.size() > 1){
							branchArrayPopup = new String[branchList.size()];
							for(int i = 0; i < branchList.size(); i++){
								branchArrayPopup[i] = branchList.get(i).getAddressName().toString();
							}
							View view = LayoutInflater.from(mContext).inflate(R.layout.popup_choose_branch_user, null);
							ListView lvPopup = (ListView) view.findViewById(R.id.lvPopupMenu);
							lvPopup.setScrollContainer(false);
							BranchPopupAdapter popupAdapter = new BranchPopupAdapter(mContext, branchArrayPopup);
							lvPopup.setAdapter(popupAdapter);
							lvPopup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									branchCurrent = branchList.get(position);
									userCurrentList = branchCurrent.getUsers();
									// Changing the label fires the watcher added below, which
									// selects the first user of the new branch.
									tvQrCodeBranch.setText(branchCurrent.getAddressName());
										
									popupWindowBranch.dismiss();
								}
							});
							// The first click creates and shows the popup; later clicks toggle it
							// open or closed.
							if(popupWindowBranch == null){
								popupWindowBranch = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								popupWindowBranch.setOutsideTouchable(true);
								popupWindowBranch.showAsDropDown(layoutChooseBranch, 0, 0);
							}
							else{
								if(popupWindowBranch.isShowing()){
									popupWindowBranch.dismiss();
								}
								else{
									popupWindowBranch.showAsDropDown(layoutChooseBranch, 0, 0);
								}
							}
						}
					}
				});
				//on chooseUser click
				layoutChooseUser.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(popupWindowBranch != null && popupWindowBranch.isShowing()){
							popupWindowBranch.dismiss();
						}
						// The chooser opens only when the current branch has two or more users.
						if(userCurrentList != null && userCurrentList.size() > 1){
							userArrayPopup = new String[userCurrentList.size()];
							for(int i = 0; i < userCurrentList.size(); i++){
								// An entry is null when that user has neither an email nor a
								// phone.
								userArrayPopup[i] = getUsername(userCurrentList.get(i));
							}
							View view = LayoutInflater.from(mContext).inflate(R.layout.popup_choose_branch_user, null);
							ListView lvPopup = (ListView) view.findViewById(R.id.lvPopupMenu);
							BranchPopupAdapter popupAdapter = new BranchPopupAdapter(mContext, userArrayPopup);
							lvPopup.setAdapter(popupAdapter);
							lvPopup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									userCurrent = userCurrentList.get(position);
										
									tvQrCodeUsername.setText(getUsername(userCurrent));
										
									popupWindowUser.dismiss();
								}
							});
							// Unlike the branch popup, a hidden user popup is created again with
							// the freshly inflated list each time it is reopened.
							if(popupWindowUser == null){
								popupWindowUser = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								popupWindowUser.setOutsideTouchable(true);
								popupWindowUser.showAsDropDown(layoutChooseUser, 0, 0);
							}
							else{
								if(popupWindowUser.isShowing()){
									popupWindowUser.dismiss();
								}
								else{
									popupWindowUser = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									popupWindowUser.setOutsideTouchable(true);
									popupWindowUser.showAsDropDown(layoutChooseUser, 0, 0);
								}
							}
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Keeps the user in step with the branch: each change to the label selects the new
		// branch's first user, or clears the user when the branch has none.
		tvQrCodeBranch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(userCurrentList != null && userCurrentList.size() > 0){
					tvQrCodeUsername.setText(getUsername(userCurrentList.get(0)));
					userCurrent = userCurrentList.get(0);
				}
				else{
					tvQrCodeUsername.setText("");
					userCurrent = null;
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel closes the form without sending anything.
				dialog.dismiss();				
			}
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pass = etPass.getText().toString();
				String price = etPrice.getText().toString();
					
				// The password is checked before the price, so when both are empty only the
				// password message appears.
				if(pass.equals("") || pass.equals(null)){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.text_error_password_empty), Toast.LENGTH_SHORT).show();
				}
				else if(price.equals("") || price.equals(null)){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.text_price_empty), Toast.LENGTH_SHORT).show();
				}
				else{
					try {
						// The username sent is the label text, meaning the email or phone chosen
						// by getUsername. Any exception while building or starting the task is
						// caught and printed, so confirm then shows nothing.
						PriceConfirmAsynctask priceConfirmAsynctask = new PriceConfirmAsynctask(proId, branchCurrent.getId(), code, price, tvQrCodeUsername.getText().toString(), pass, userCurrent.getId());
						priceConfirmAsynctask.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Picks the message for the result dialog. A transport error description from the Request
	 * takes priority; otherwise the response is parsed and its error_description is used if
	 * present. When neither gives text, the message is null, and non-JSON response text throws
	 * JSONException to the caller.
	 */
	private void showConfirmResult(Request request) throws JSONException {
		String response = request.getResponse();
		String errString = null;
		if(request.getError() != null){
			errString = request.getError().getDescription(); 
		}
		else{
			JSONObject object = new JSONObject(response);
			if(!object.isNull("error_description")){
				errString = object.getString("error_description");
			}
		}
		
		//Result dialog
		resultDialog = new NotifyAlertDialog(mContext).setDialogType(NotifyAlertDialog.DialogType.NOTIFY)
			.setDialogTitle(mContext.getResources().getString(R.string.text_sliding_user_profile_notification)).setDialogMessage(errString)
			.setNegativeClickListener(mContext.getResources().getString(R.string.text_close), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closing the notification also dismisses the form, so the flow ends after one
					// result whatever the outcome.
					resultDialog.hide();
					MerchantVerifyDialog.this.dialog.dismiss();
				}
			});
		resultDialog.show();
	}
	
	/**
	 * Shows the inner dialog that holds the layout, not this Dialog itself.
	 */
	public void show() {
		this.dialog.show();
	}
	
	/**
	 * Linear search by id that returns the first match, or 0 when none matches, so the caller must
	 * make sure the list is not empty before using the index.
	 */
	private int getBranchCurrentIndex(int branchDefaultId) {
		int index = 0;
		for(int i = 0; i < branchList.size(); i++){
			if(branchList.get(i).getId() == branchDefaultId){
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Prefers the email and falls back to the phone, returning null when both are null or empty;
	 * for example, an empty email with a phone set gives the phone.
	 */
	public static String getUsername(User user){
		String s = null;
		if(!(user.getEmail() == null || user.getEmail().equals("") || user.getEmail().equals(null))){
			s = user.getEmail();
		}
		else if(!(user.getPhone() == null || user.getPhone().equals("") || user.getPhone().equals(null))){
			s = user.getPhone();
		}
		
		return s;
	}
	
	/**
	 * Posts the confirmation off the main thread: the progress spinner shows before the work
	 * starts, the form fields are sent in the background, and the finished Request goes to
	 * showConfirmResult on the main thread.
	 */
	private class PriceConfirmAsynctask extends AsyncTask<Void, Void, Request>{
		String proId;
		int branchId;
		String code;
		String price;
		String merchantUsername;
		String merchantPassword;
		String merchantUserId;
		
		List<NameValuePair> nameValuePairs;
		Request request;
		/**
		 * This field hides the outer dialog field, so inside this class "dialog" means the
		 * progress spinner.
		 */
		CircularProgressDialog dialog;
		
		public PriceConfirmAsynctask(String _proId, int _branchId, String _code, String _price,
				String _merchantUsername, String _merchantPassword, String _merchantUserId) {
			proId = _proId;
			branchId = _branchId;
			code = _code;
			price = _price;
			merchantUsername = _merchantUsername;
			merchantPassword = _merchantPassword;
			merchantUserId = _merchantUserId;
			
			nameValuePairs = new ArrayList<NameValuePair>();
			dialog = new CircularProgressDialog(mContext, null);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the main thread before the background step fills it in.
			request = new Request();
			dialog.show();
		}
		
		@Override
		protected Request doInBackground(Void... params) {
			// Each value is joined to an empty string, so a null field is sent as the text "null"
			// rather than left out.
			nameValuePairs.add(new BasicNameValuePair("pro_id", proId + ""));
			nameValuePairs.add(new BasicNameValuePair("branch_id", branchId + ""));
			nameValuePairs.add(new BasicNameValuePair("code", code + ""));
			nameValuePairs.add(new BasicNameValuePair("price", price + ""));
			nameValuePairs.add(new BasicNameValuePair("merchant_username", merchantUsername + ""));
			nameValuePairs.add(new BasicNameValuePair("merchant_password", merchantPassword + ""));
			nameValuePairs.add(new BasicNameValuePair("merchant_user_id", merchantUserId + ""));
			
			// The Request keeps its own response and error; the same object is returned so
			// onPostExecute can read them.
			request.postData(Const.getUrlPurchaseViewLeaflet(), nameValuePairs);
			
			return request;
		}
		
		@Override
		protected void onPostExecute(Request result) {
			super.onPostExecute(result);
			// The spinner closes before the result dialog opens.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			try {
				// Any failure while parsing the response is caught and printed here, and no result
				// dialog appears in that case.
				showConfirmResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
