/*
 * Runs the screen where a merchant redeems a voucher code for either a restaurant or an event.
 * Intent extras decide which one is shown and which input rows appear; for events with the Mbs
 * flags, a product list is loaded so a model, colour or RAM option can be picked. Pressing confirm
 * is a two-step exchange: a pre-purchase post returns a final price, and then a purchase post is
 * sent, either at once or after a breakdown dialog. A successful purchase returns RESULT_OK with
 * the voucher's list position, and can open SurveyActivity on the way out. Both posts read their
 * inputs from the activity's shared fields when they start.
 */
package vn.solvotia.mobivip.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.account.util.ErrorDescription;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.MbsProduct;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.module.IOnRequestComplete;
import vn.solvotia.mobivip.ui.CircularProgressDialog;
import vn.solvotia.mobivip.ui.ListItemDialog;
import vn.solvotia.mobivip.ui.MerchantConfirmDialog;
import vn.solvotia.mobivip.ui.NotifyAlertDialog;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.SharedPreferencesUtil;
import vn.solvotia.mobivip.util.StringUtil;
import vn.solvotia.mobivip.util.UIUtils;

public class MerchantConfirmActivity extends BaseActivity {
	
	/**
	 * Log tag used by the activity and by its inner task classes.
	 */
	String TAG = "MerchantConfirmActivity";
	
	/**
	 * Extra key and result codes that are set only when a restaurant is shown, by onBackPressed
	 * and by the countdown's onFinish.
	 */
	public static final String EXTRA_MERCHANT_CONFIRM = "EXTRA_MERCHANT";
	public static final int MERCHANT_CONFIRM_CANCEL = 0;
	public static final int MERCHANT_CONFIRM_SUCCESS = 1;
	
	/**
	 * onCreate checks restaurant first, so when both extras are present the restaurant layout is
	 * used. A non-null event is still passed to every confirm task.
	 */
	EventItem event;
	Restaurant restaurant;
	
	Button btnConfirm;
	ImageView ivResPanel;
	
	TextView tvMerchantName, tvMerchantAddress, tvVoucherCode, tvVoucherTimeLeft, tvProduct, tvTitleNoteText;
	EditText etQuan, etPrice, etBranchKey, etNote;
	LinearLayout lLayoutQuanlity, lLayoutNote, lLayoutPrice, lLayoutPriceInputNote;
	
	NotifyAlertDialog notiDialog;
	MerchantConfirmDialog merchantConfirmDialog;
	
	/**
	 * The "QrCode" extra is dereferenced in onCreate without a null check, so the starting intent
	 * must carry it. voucherCodePos defaults to -1 and is handed back to the caller after a
	 * successful purchase.
	 */
	Restaurant.VoucherCode voucherCode;
	int voucherCodePos;
	
	/**
	 * resource_type is 1 for a restaurant and 2 for an event. It is sent with resource_id in the
	 * confirm requests and in the product-list lookup.
	 */
	int quanlity, resource_type, resource_id;
	/**
	 * price is re-read from etPrice on each confirm. discountPrice is price minus the server's
	 * final_price; for example, 200000 - 150000 = 50000.
	 */
	double price, discountPrice, finalPrice;
	String branchKey;
	
	SharedPreferencesUtil sharePre;
	/**
	 * Written by each countdown tick; onFinish shows the last minute value with zero seconds.
	 */
	int minute, second;
		
	/**
	 * Set to true when the restaurant or event fixes the quantity and its input row is hidden.
	 */
	boolean isCountOrSum;
	
	String colorName, ramName;
		
	/**
	 * products holds the latest product-list response. colorId and ramId start from the voucher
	 * code and are replaced when the user picks an option; both feed the more_field request
	 * parameters.
	 */
	ArrayList<MbsProduct> products;
	int colorId, ramId, productId, selectedModelId;
	LinearLayout lLayoutSelectModel;
    int extraPhoneColor;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDrawerIndicatorDisable();
		setContentView(R.layout.activity_merchant_confirm);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ivResPanel = (ImageView) findViewById(R.id.ivTopResPanel);
		tvMerchantName = (TextView) findViewById(R.id.tvTopMerchantName);
		tvMerchantAddress = (TextView) findViewById(R.id.tvTopMerchantAddress);
		tvVoucherCode = (TextView) findViewById(R.id.tvVoucherCode);
		tvVoucherTimeLeft = (TextView) findViewById(R.id.tvVoucherTimeLeft);
		tvProduct = (TextView)findViewById(R.id.tvProductSelected);
		tvTitleNoteText = (TextView) findViewById(R.id.tvTitleNoteText);

		etQuan = (EditText) findViewById(R.id.etQuanlity);
		etPrice = (EditText) findViewById(R.id.etPrice);
		etBranchKey = (EditText) findViewById(R.id.etMerchantBranchKey);
		etNote = (EditText) findViewById(R.id.etNote);
		lLayoutSelectModel = (LinearLayout) findViewById(R.id.lLayoutSelectModel);
		// Optional rows start hidden and are shown only when the restaurant, event or loaded
		// products call for them.
		lLayoutSelectModel.setVisibility(View.GONE);
		lLayoutQuanlity = (LinearLayout) findViewById(R.id.lLayoutQuanlity);
		lLayoutNote = (LinearLayout) findViewById(R.id.lLayoutNote);
		lLayoutNote.setVisibility(View.GONE);
		lLayoutPrice = (LinearLayout) findViewById(R.id.lLayoutPrice);
		lLayoutPrice.setVisibility(View.GONE);
		lLayoutPriceInputNote = (LinearLayout) findViewById(R.id.lLayoutPriceInputNote);
		lLayoutPriceInputNote.setVisibility(View.GONE);

		btnConfirm = (Button) findViewById(R.id.btnMerchantConfirm);
		sharePre = new SharedPreferencesUtil(getApplicationContext());

		// Each change to the price field is reformatted with StringUtil.formatCurrency and the
		// cursor is moved to the end. The confirm handler strips commas before parsing the text
		// back into a number.
		etPrice.addTextChangedListener(new TextWatcher() {
			boolean isManualChange = false;
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// skip the change made by setText below
				if (isManualChange) {
					isManualChange = false;
					return;
				}
				// The flag must be set before setText, because setText calls this watcher again
				// synchronously; without it the reformat would recurse.
				isManualChange = true;
				String formartedString = StringUtil.formatCurrency(s);
				etPrice.setText(formartedString);
				etPrice.setSelection(formartedString.length());
			}
		});
		setTitle("");
		// Sets the toolbar background to fully transparent, so the header image shows behind it.
		Drawable background = getToolBar().getBackground();
		background.setAlpha(0);
		UIUtils.setBackground(getToolBar(), background);
		
		notiDialog = new NotifyAlertDialog(this);

		event = getIntent().getParcelableExtra("Event");

		restaurant = getIntent().getParcelableExtra("Restaurant");
		voucherCode = (Restaurant.VoucherCode) getIntent()
				.getParcelableExtra("QrCode");
		voucherCodePos = getIntent().getIntExtra("QrCode_Pos", -1);
		// The voucher code seeds the colour and RAM ids; zero means that option does not apply.
		colorId = voucherCode.getColorId();
        ramId = voucherCode.getRamId();

		if (event != null) {
			Log.d(TAG, "IsMbsTriAn: "+ event.getIsMbsGrateful());
			Log.d(TAG, "Is Phone Color: "+ event.getIsMbsPhoneColor());
			Log.d(TAG, "Is Phone Ram: "+ event.getIsMbsPhoneRam());
			// The model id stored on the voucher is used later to preselect a product when the
			// list has more than one entry.
			selectedModelId = voucherCode.getSelectedModel();
			Log.d(TAG, "selectedModel: " + selectedModelId);
		}

		if (restaurant != null) {
			// An IsAmount value of 1 shows the price input and its note row.
			if(restaurant.getIsAmount() == 1) {
				lLayoutPrice.setVisibility(View.VISIBLE);	
				lLayoutPriceInputNote.setVisibility(View.VISIBLE);
			}
			resource_type = 1;
			resource_id = restaurant.getId();
			tvMerchantName.setText(restaurant.getName());
			tvMerchantAddress.setText(restaurant.getAddress());
			// The header image is loaded only when the picture string is non-empty.
			if (!restaurant.getmPicture().isEmpty()) {
				Picasso.with(getApplicationContext())
						.load(restaurant.getmPicture().toString())
						.into(ivResPanel);
			}
			tvVoucherCode.setText(voucherCode.getCode());

			// A non-zero IsCountOrSum is a fixed quantity. It is written into etQuan and the row
			// is hidden, so confirm parses that value; for example, 2 is sent as quan 2.
			if (restaurant.getIsCountOrSum() != 0) {
				etQuan.setText("" + restaurant.getIsCountOrSum());
				etQuan.setEnabled(false);
				etQuan.setFocusableInTouchMode(true);
				isCountOrSum = true;

				lLayoutQuanlity.setVisibility(View.GONE);
			}
		} else if (event != null) {
			if(event.getIsAmount() == 1) {
				lLayoutPrice.setVisibility(View.VISIBLE);	
				lLayoutPriceInputNote.setVisibility(View.VISIBLE);
			}
			
			resource_type = 2;
			resource_id = event.getId();
			
			// The note row appears only when the event requires it, and the label takes the
			// event's note text followed by " :".
			if(event.getIsNote() == 1) {
				lLayoutNote.setVisibility(View.VISIBLE);
			}
			
			if(event.getNoteText() != null) {
				tvTitleNoteText.setText(event.getNoteText() + " :");
			}
			
			if (event.getIsCountOrSum() != 0) {
				etQuan.setText("" + event.getIsCountOrSum());
				etQuan.setEnabled(false);
				etQuan.setFocusableInTouchMode(true);
				isCountOrSum = true;

				lLayoutQuanlity.setVisibility(View.GONE);
			}
			
			//MBS Chuong trinh tri an khach hang
			if(event.getIsMbsGrateful() == 1 || event.getIsMbsPhoneColor() == 1 || event.getIsMbsPhoneRam() ==1 ) {
				// The product list is fetched only when one of the three Mbs flags is 1.
				// OnLoadFinish runs on the UI thread from onPostExecute, so it can touch the views
				// directly.
				new ProductListAsynctask(MerchantConfirmActivity.this, resource_id, resource_type, voucherCode.getCode()){
					@Override
					public void OnLoadFinish(String result) {
						// The list is rebuilt on every load. A response without "list-product"
						// leaves it empty, so none of the blocks below run and the select row
						// stays hidden.
						products = new ArrayList<MbsProduct>();
						try {
							JSONObject responseObj = new JSONObject(result);
							if (!responseObj.isNull("list-product")) {
								JSONArray proArr = responseObj.getJSONArray("list-product");
								for (int i = 0; i < proArr.length(); i++) {
									MbsProduct product = MbsProduct
											.getMbsProduct(proArr.getJSONObject(i));
									products.add(product);
								}
							}
							Log.d(TAG, "products.size(): " + products.size());
							// With exactly one product, that product is fixed: its name, amount
							// and id are applied and the price field is locked. Setting the price
							// text also passes through the currency-formatting watcher.
							if(products != null && products.size() == 1) {
	    						productId = products.get(0).getId();
	    						tvProduct.setText(products.get(0).getName());
	    						etPrice.setText(""+products.get(0).getAmount());
	    						etPrice.setEnabled(false);
	    						etPrice.setFocusableInTouchMode(true);
	    						try {
	    							price = (Double.parseDouble(products.get(0).getAmount()));
								} catch (Exception e) {
									e.printStackTrace();
								}
	    		            } else if (products != null && products.size() > 1) {
	    		            	for (int i = 0; i < products.size(); i++) {
	    		            		if (selectedModelId == products.get(i).getId()) {
	    		            			productId = products.get(i).getId();
	    		            			tvProduct.setText(products.get(i).getName());
	    		    		    		etPrice.setText(""+products.get(i).getAmount());
	    		    		    		etQuan.setText("1");
	    		            			break;
	    							}
								}    	            	
	    		            }
							
	    		            if (products != null && products.size() > 0) {
		    					Log.d(TAG, "ramId: "+ramId);
		    		            //check Products Ram
		    		            if (ramId != 0 && event.getIsMbsPhoneRam() == 1) {
		    		            	for (int i = 0; i < products.size(); i++) {
		    		            		if (ramId == products.get(i).getId()) {
		    		            			ramName = products.get(i).getName();
		    		    		    		etPrice.setText(products.get(i).getAmount());
		    		    		    		etPrice.setEnabled(false);
		    		    		    		etPrice.setFocusableInTouchMode(true);
		    		            			break;
		    							}
									}
	    		            	
	    		            	// If no product id equals ramId, ramName keeps whatever value it
	    		            	// held before this load.
	    		            	tvProduct.setText(ramName);
	    		            	// The note row follows the RAM choice and is shown only for the
	    		            	// event's 2GB RAM id.
	    		            	showNoteLayoutWithRamID(ramId);
		    		            	
		    		            } 
		
		    		            //check Color
		    		            if (colorId != 0 && event.getIsMbsPhoneColor() == 1) {    	            	
		    		            	for (int i = 0; i < products.size(); i++) {
		    		            		if (colorId == products.get(i).getId()) {
		    		            			colorName = products.get(i).getName();
		    		    		    		etPrice.setText(products.get(i).getAmount());
		    		    		    		etPrice.setEnabled(false);
		    		    		    		etPrice.setFocusableInTouchMode(true);
		    		            			break;
		    							}
									}
		    		            	tvProduct.setText(colorName);
		    		            } 
	    		            	
	    		            // The select row is shown whenever at least one product loaded, but
	    		            // tapping it opens the chooser only when there are two or more.
	    		            lLayoutSelectModel.setVisibility(View.VISIBLE);
	    		            lLayoutSelectModel.setOnClickListener(new View.OnClickListener() {
	    						@Override
	    						public void onClick(View v) {
	    							if(products.size() > 1) {
	    								showModelsDialog(products, MerchantConfirmActivity.this);
	    							}
	    						}
	    					});
	    		            
	    				}
	    		            
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					}
				}.execute();
			}
			
			resource_type = 2;
			resource_id = event.getId();
			// The header for an event comes from the event's name, address and image; the image is
			// loaded only when it is non-null.
			tvMerchantName.setText(event.getName());
			tvMerchantAddress.setText(event.getAddress());
			if (event.getImage() != null) {
				Picasso.with(getApplicationContext()).load(event.getImage().toString()).into(ivResPanel);
			}
			tvVoucherCode.setText(voucherCode.getCode());
		}

		// Non-numeric quantity or price text falls back to 0. The price has its grouping commas
		// removed first, so "150,000" parses to 150000.0.
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					quanlity = Integer.parseInt(etQuan.getText().toString());
				} catch (Exception e) {
					quanlity = 0;
				}
				try {
					price = Double.valueOf(etPrice.getText().toString().replace(",", ""));
				} catch (Exception e) {
					price = 0;
				}
				branchKey = etBranchKey.getText().toString();

				// Only the branch key is validated, so a quantity or price of 0 is still posted.
				if (verifyValues(quanlity, price, branchKey)) {
					try {
						// The first post goes to the pre-purchase URL. Its response decides
						// whether a breakdown dialog is shown before the purchase post.
						new VoucherConfirmAsynctask(MerchantConfirmActivity.this, event,
								"https://api.voucherhub.example/product/service/pre-purcharse/", branchKey,	resource_type, resource_id, voucherCode.getCode(), quanlity, price, tvProduct.getText().toString(), new IOnRequestComplete() {
									@Override
									public void onRequestComplete(String request) {
										try {
											JSONObject confirmObj = new JSONObject(request);
											// finalPrice is reset to 0 each time, so a success
											// response without final_price skips the dialog and
											// purchases directly.
											finalPrice = 0;
											ErrorDescription errorDes = new ErrorDescription(confirmObj);
											if (errorDes.getErrorCode() == 0) {
												if (!confirmObj.isNull("final_price")) {
													finalPrice = confirmObj.getDouble("final_price");
													discountPrice = price - finalPrice;
													Log.d(TAG, "price: "+price);
													Log.d(TAG, "discountPrice: "+discountPrice);
													Log.d(TAG, "finalPrice: "+finalPrice);
												}
												// A non-zero final price shows the product, price,
												// discount and final price in a dialog, and the
												// purchase is posted only when the user confirms
												// there.
												if (finalPrice != 0) {
													merchantConfirmDialog = new MerchantConfirmDialog(MerchantConfirmActivity.this, tvProduct.getText().toString(), price, discountPrice, finalPrice, event) {
														@Override
														public void onConfirmClick() {
															Log.d(MerchantConfirmActivity.this.TAG, "MerchantConfirmDialog onConfirmClick");
															// The purchase post re-reads the activity fields at
															// the moment of confirmation, including the current
															// product label text.
															new VoucherConfirmAsynctask(MerchantConfirmActivity.this, MerchantConfirmActivity.this.event, "https://api.voucherhub.example/product/service/purcharse/",
																	MerchantConfirmActivity.this.branchKey, MerchantConfirmActivity.this.resource_type, MerchantConfirmActivity.this.resource_id, 
																	MerchantConfirmActivity.this.voucherCode.getCode(), 
																	MerchantConfirmActivity.this.quanlity, 
																	MerchantConfirmActivity.this.price, 
																	MerchantConfirmActivity.this.tvProduct.getText().toString(),
																	new IOnRequestComplete() {
																		@Override
																		public void onRequestComplete(String request) {
																			try {
																				JSONObject confirmObj = new JSONObject(request);
																				ErrorDescription errorDes = new ErrorDescription(confirmObj);
																				if (errorDes.getErrorCode() == 0) {
																					// On success, the positive button returns RESULT_OK
																					// with QrCode_Pos so the caller can update that
																					// voucher's entry, then closes the screen.
																					notiDialog
																							.setDialogTitle(
																									getResources().getString(R.string.text_sliding_user_profile_notification))
																							.setDialogMessage(
																									errorDes.getDescription())
																							.setDialogType(
																									NotifyAlertDialog.DialogType.NOTIFY,
																									NotifyAlertDialog.DialogButtonPosition.RIGHT)
																							.setPositiveClickListener(
																									new DialogInterface.OnClickListener() {
																										@Override
																										public void onClick(DialogInterface dialog, int which) {
																											dialog.dismiss();
																											Intent intent = new Intent();
																											intent.putExtra("QrCode_Pos", voucherCodePos);
																											setResult(RESULT_OK,intent);
																											finish();
																										}
																									});
																					// When is_survey is 1, the positive button is
																					// replaced so that it also opens SurveyActivity with
																					// the resource id, and a negative button is added
																					// that only returns the result. Both paths finish
																					// the activity.
																					if(!confirmObj.isNull("is_survey")) {
																						int survey = confirmObj.getInt("is_survey");
																						if (survey == 1) {
																							notiDialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
																								@Override
																								public void onClick(DialogInterface dialog,int which) {
																									dialog.dismiss();
																									Intent intent = new Intent(getApplicationContext(), SurveyActivity.class);
																									intent.putExtra("Pro_ID",resource_id);
																									startActivity(intent);
																									Intent intentDetail = new Intent();
																									intentDetail.putExtra("QrCode_Pos",	voucherCodePos);
																									setResult(RESULT_OK,intentDetail);
																									finish();
																								}
																							}).setNegativeClickListener(
																											new DialogInterface.OnClickListener() {
																												@Override
																												public void onClick(DialogInterface dialog,int which) {
																													dialog.dismiss();
																													Intent intent = new Intent();
																													intent.putExtra("QrCode_Pos",voucherCodePos);
																													setResult(RESULT_OK,intent);
																													finish();
																												}
																											});
																						} 
																					}	
																					notiDialog.show();
																				} else {
																					// On a purchase error, the server description is
																					// shown with a close button that only dismisses the
																					// dialog, so the user stays on the screen to retry.
																					// The same notiDialog instance is reused for every
																					// message.
																					notiDialog
																							.setDialogTitle(
																									getResources().getString(R.string.text_sliding_user_profile_notification))
																							.setDialogMessage(errorDes.getDescription())
																							.setPositiveClickListener(getResources().getString(R.string.text_close), 
																									new DialogInterface.OnClickListener() {
																										@Override
																										public void onClick(
																												DialogInterface dialog,
																												int which) {
																											dialog.dismiss();
																										}
																									})
																							.setNegativeClickListener(null);
																					notiDialog.show();
																				}
																			} catch (Exception e) {
																				e.printStackTrace();
																			}
																		}
																	}).execute();
															// The breakdown dialog closes as soon as the
															// purchase task starts; its result arrives later
															// through the callback.
															merchantConfirmDialog.dismiss();
														}
													};
													merchantConfirmDialog.show();
												} else {
													// With a zero final price, the purchase is posted
													// straight away using the same parameters as the
													// pre-purchase call.
													new VoucherConfirmAsynctask(
															MerchantConfirmActivity.this,
															event,
															"https://api.voucherhub.example/product/service/purcharse/",
															branchKey,
															resource_type,
															resource_id, 
															voucherCode.getCode(), 
															quanlity,
															price,
															tvProduct.getText().toString(),
															new IOnRequestComplete() {
																@Override
																public void onRequestComplete(
																		String request) {
																	Log.d(TAG, "request: "+request);
																	try {
																		JSONObject confirmObj = new JSONObject(
																				request);
																		ErrorDescription errorDes = new ErrorDescription(
																				confirmObj);
																		if (errorDes
																				.getErrorCode() == 0) {
																			notiDialog
																					.setDialogTitle(
																							getResources()
																									.getString(
																											R.string.text_sliding_user_profile_notification))
																					.setDialogMessage(
																							errorDes.getDescription())
																					.setDialogType(
																							NotifyAlertDialog.DialogType.NOTIFY,
																							NotifyAlertDialog.DialogButtonPosition.RIGHT)
																					.setPositiveClickListener(
																							new DialogInterface.OnClickListener() {
																								@Override
																								public void onClick(
																										DialogInterface dialog,
																										int which) {
																									dialog.dismiss();
																									Intent intent = new Intent();
																									intent.putExtra(
																											"QrCode_Pos",
																											voucherCodePos);
																									setResult(
																											RESULT_OK,
																											intent);
																									finish();
																								}
																							});
																			if(!confirmObj.isNull("is_survey")) {
																				int survey = confirmObj.getInt("is_survey");
																				if (survey == 1) {
																					notiDialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
																						@Override
																						public void onClick(DialogInterface dialog,int which) {
																							dialog.dismiss();
																							Intent intent = new Intent(getApplicationContext(), SurveyActivity.class);
																							intent.putExtra("Pro_ID",resource_id);
																							startActivity(intent);
																							Intent intentDetail = new Intent();
																							intentDetail.putExtra("QrCode_Pos",	voucherCodePos);
																							setResult(RESULT_OK,intentDetail);
																							finish();
																						}
																					}).setNegativeClickListener(
																									new DialogInterface.OnClickListener() {
																										@Override
																										public void onClick(DialogInterface dialog,int which) {
																											dialog.dismiss();
																											Intent intent = new Intent();
																											intent.putExtra("QrCode_Pos",voucherCodePos);
																											setResult(RESULT_OK,intent);
																											finish();
																										}
																								});
																				} 
																			}	
																			notiDialog.show();
																		} else {
																			notiDialog
																					.setDialogTitle(
																							getResources()
																									.getString(
																											R.string.text_sliding_user_profile_notification))
																					.setDialogMessage(
																							errorDes.getDescription())
																					.setPositiveClickListener(
																							getResources()
																									.getString(
																											R.string.text_close),
																							new DialogInterface.OnClickListener() {
																								@Override
																								public void onClick(
																										DialogInterface dialog,
																										int which) {
																									dialog.dismiss();
																								}
																							})
																					.setNegativeClickListener(
																							null);
																			notiDialog.show();
																		}
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															}).execute();
												}
											} else {
												// A pre-purchase error shows the server description
												// with a close button and sends no purchase.
												notiDialog
														.setDialogTitle(getResources().getString(R.string.text_sliding_user_profile_notification))
														.setDialogMessage(errorDes.getDescription())
														.setNegativeClickListener(
																getResources()
																		.getString(
																				R.string.text_close),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog,	int which) {
																		dialog.dismiss();
																	}
																});
												notiDialog.show();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Reads the 2GB RAM id from the event, so it must only be called when an event is present. Any
	 * other id hides the note row.
	 */
	private void showNoteLayoutWithRamID(int ramId) {
		int ram2gbId =	event.getRam2gbId();
		if(ramId == ram2gbId) {
			lLayoutNote.setVisibility(View.VISIBLE);
		}else {
			lLayoutNote.setVisibility(View.GONE);
		}
	}
	/**
	 * Used for both the pre-purchase and the purchase post. The parameters are built in
	 * onPreExecute on the UI thread, because they read etNote and the outer colorId and ramId at
	 * start time.
	 */
	public class VoucherConfirmAsynctask extends AsyncTask<Void, Void, String> {
		Context context;
		String url;
		
		String branchKey;
		int resType, resId;
		String voucherCode;
		int quanlity;
		double price;
		String moreField;
		
		CircularProgressDialog cirDialog;
		IOnRequestComplete requestComplete;
		List<NameValuePair> params;
		EventItem event;
		
		Request request;
		
		public VoucherConfirmAsynctask(Context context, EventItem event, String url,
				String branchKey, int resType, int resId, String voucherCode, int quan, double price, String moreField, 
				IOnRequestComplete requestComplete) {
			this.url = url;
			this.branchKey = branchKey;
			this.resType = resType;
			this.resId = resId;
			this.voucherCode = voucherCode;
			this.quanlity = quan;
			this.price = price;
			this.moreField = moreField;
			this.context = context;
			this.requestComplete = requestComplete;
			this.event = event;
			// The progress dialog is created here, shown in onPreExecute and dismissed after the
			// callback has run.
			this.cirDialog = new CircularProgressDialog(context, null);
		}

		@Override
		protected void onPreExecute() {
			cirDialog.show();
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("branch_key", branchKey));
			params.add(new BasicNameValuePair("resource_type",
					resType + ""));
			params.add(new BasicNameValuePair("resource_id", resId + ""));
			params.add(new BasicNameValuePair("code", voucherCode));
			params.add(new BasicNameValuePair("quan", quanlity + ""));
			// The price is truncated to a whole number before sending; for example, 150000.75 is
			// sent as "150000".
			params.add(new BasicNameValuePair("price", (long) price + ""));
			if(event != null) {
				Log.d(TAG, "VoucherConfirmAsynctask event.getIsMbsGrateful(): " + event.getIsMbsGrateful());
				// For the grateful flag, more_field carries the product label text; otherwise it
				// carries colorId when that is set. A non-zero ramId adds a further more_field
				// entry, so one request can hold two more_field pairs.
				if(event.getIsMbsGrateful() == 1) {
					params.add(new BasicNameValuePair("more_field", moreField));
				}else{
					if(colorId != 0){
						params.add(new BasicNameValuePair("more_field", colorId + ""));
					}
				}

				if(ramId != 0){
					params.add(new BasicNameValuePair("more_field", ramId + ""));
				}

				// The note text is sent only when the event requires a note, matching the row
				// shown in onCreate.
				if(event.getIsNote() == 1) {
					params.add(new BasicNameValuePair("note_field", etNote.getText().toString()));
				}
			}
			request = new Request();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the UI thread and returns the response string from Request.postData to
			// onPostExecute.
			return request.postData(url, this.params);
		}

		@Override
		protected void onPostExecute(String result) {
			// The callback runs before the spinner is dismissed, so any dialog it opens is shown
			// while the spinner is still closing.
			requestComplete.onRequestComplete(result);
			if (cirDialog.isShowing()) {
				cirDialog.dismiss();
			}
		}
		
	}
	
	/**
	 * Returns true only when the branch key is non-empty; otherwise it shows a prompt asking for
	 * the key. The quantity and price arguments are not checked.
	 */
	private boolean verifyValues(int quan, double price, String branchKey) {
		boolean valid = false;
		if (!branchKey.equals(null) && !branchKey.equals("")) {
			valid = true;
		} else {
			notiDialog
					.setDialogTitle(
							getResources()
									.getString(
											R.string.text_sliding_user_profile_notification))
					.setDialogMessage(
							getResources().getString(
									R.string.text_noti_key_not_input))
					.setNegativeClickListener(
							getResources().getString(
								R.string.text_close),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			notiDialog.show();
		}
		return valid;
	}
	
	@Override
	protected void updateFragContentTopClearance() {

	}

	/**
	 * For a restaurant, the result extra is set and finish is called before the default back
	 * handling, which also runs. For an event, no result is set here.
	 */
	@Override
	public void onBackPressed() {
		if (restaurant != null) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_MERCHANT_CONFIRM, MERCHANT_CONFIRM_SUCCESS);
			setResult(MERCHANT_CONFIRM_CANCEL, intent);
			finish();
		}
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates R.menu.empty, so the toolbar shows no extra menu items.
		getMenuInflater().inflate(R.menu.empty, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds one row per product under the "product_name" key. For colour or RAM events the row
	 * shows the name; for the grateful flag it shows the name, then the formatted amount and the
	 * text_short_vnd string in brackets. If none of these flags is set, the row map is empty.
	 */
	private void showModelsDialog(final ArrayList<MbsProduct> products, Context context) {
		ArrayList<HashMap<String, Object>> lstMapProducts = new ArrayList<HashMap<String,Object>>();
		String[] strArrProName = new String[products.size()];
		for (int i = 0; i < products.size(); i++) {
			strArrProName[i] = products.get(i).getName();
			HashMap<String, Object> map = new HashMap<String, Object>();
            if (event.getIsMbsPhoneColor() == 1 || event.getIsMbsPhoneRam() ==1)
                map.put("product_name", products.get(i).getName());
            else if (event.getIsMbsGrateful() == 1)
                map.put("product_name", products.get(i).getName() + " (" + StringUtil.formatCurrency(products.get(i).getAmount()) + " " + getResources().getString(R.string.text_short_vnd) + ")");
			lstMapProducts.add(map);

		}
		final ListItemDialog productsDialog = new ListItemDialog(context);
		String[] from = {"product_name"};
        int[] to = {R.id.txtCityName};
        productsDialog.setTitle(context.getResources().getString(R.string.text_hint_select_model));
        productsDialog.setAdapter(R.layout.city_item,lstMapProducts,from, to, new ListItemDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, HashMap<String, Object> data) {
            	// A pick replaces the colour or RAM choice only when that option was already
            	// non-zero on the voucher. The grateful flag sets the product id and label
            	// instead.
            	if (event.getIsMbsPhoneColor() == 1 && colorId != 0) {
	                colorName = products.get(position).getName();
		    		colorId = products.get(position).getId();
					tvProduct.setText(colorName);
				}
				if (event.getIsMbsPhoneRam() == 1 && ramId != 0) {
					ramName = products.get(position).getName();
					ramId = products.get(position).getId();
					tvProduct.setText(ramName);
					showNoteLayoutWithRamID(ramId);
				}
				if (event.getIsMbsGrateful() == 1) {
					tvProduct.setText(products.get(position).getName());
					productId = products.get(position).getId();
				}
				// Any pick fixes the chosen product's amount as the price and locks the quantity
				// at 1.
				etPrice.setText(products.get(position).getAmount());
				etPrice.setEnabled(false);
				etPrice.setFocusableInTouchMode(true);
				etQuan.setText("1");
				etQuan.setEnabled(false);
				etQuan.setFocusableInTouchMode(true);
				productsDialog.dismiss();
            }
        });
	
        productsDialog.show();
	}
	
	/**
	 * Each tick stores the remaining milliseconds in shared preferences under
	 * "voucherCodeLeftTime" and shows the time as minutes and seconds. For example, 125000 ms
	 * gives minute 2 and second 5.
	 */
	public class QRCodeTimeCountDown extends CountDownTimer {

		public QRCodeTimeCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.d(TAG, "onTick: " + millisUntilFinished);
			sharePre.saveItem("voucherCodeLeftTime",	(int) millisUntilFinished);
			minute = (int) millisUntilFinished / 1000 / 60;
			second = (int) millisUntilFinished / 1000 - minute * 60;
			tvVoucherTimeLeft.setText(Const.timeZeroFormat(minute) + " "
					+ getResources().getString(R.string.text_minute_up) + " "
					+ Const.timeZeroFormat(second) + " "
					+ getResources().getString(R.string.text_second_up));
		}

		@Override
		public void onFinish() {
			// Shows the last minute value with zero seconds. For a restaurant, the screen then
			// finishes with the cancel result code.
			tvVoucherTimeLeft.setText(Const.timeZeroFormat(minute) + " "
							+ getResources().getString(R.string.text_minute_up)
							+ " 00 "
							+ getResources().getString(R.string.text_second_up));
			if (restaurant != null) {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_MERCHANT_CONFIRM, MERCHANT_CONFIRM_SUCCESS);
				setResult(MERCHANT_CONFIRM_CANCEL, intent);
				finish();
			}
		}
	}
	
	/**
	 * Fetches the product list for a resource and voucher code. Subclasses supply OnLoadFinish,
	 * which receives the raw response on the UI thread.
	 */
	private abstract class ProductListAsynctask extends
	AsyncTask<Void, Void, String> {
	

		Context context;
		Request request;
		int resId, resType;
		String voucherCode;
		CircularProgressDialog cirDialog;

		public ProductListAsynctask(Context context, int resId, int resType,
				String voucherCode) {
			this.context = context;
			this.resId = resId;
			this.resType = resType;
			this.voucherCode = voucherCode;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cirDialog = new CircularProgressDialog(context, null);
			cirDialog.show();
		}
	
		@Override
		protected String doInBackground(Void... params) {
			// The lookup URL is built by Const.getDiscountProducts from the resource id, resource
			// type and voucher code, and the request is made in the background.
			request = new Request(Const.getDiscountProducts(resId, resType,
					voucherCode));
			Log.d(TAG, "ProductListAsynctask doInBackground: " + request.getResponse());
			return request.getResponse();
		}
	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// OnLoadFinish runs before the spinner is dismissed, so the product views are filled
			// while it is still up.
			OnLoadFinish(result);
			if (cirDialog != null) {
				if (cirDialog.isShowing()) {
					cirDialog.dismiss();
				}
			}
		}
	
		public abstract void OnLoadFinish(String result);
}
}
