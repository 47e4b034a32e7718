/*
 * Shows an event registration form after the user logs in, fills it from the account and from a
 * locally saved form, and sends the entered values to the server. The main constructor passes a
 * callback to LoginManager. Only when login succeeds does that callback inflate a separate Dialog,
 * wire its pickers and buttons, call readOnFile, and then show it. The picker helpers and
 * listeners write chosen ids and texts into instance fields, which the send button reads, saves
 * through saveOnFile and posts with EventRegisterAsynctask. Subclasses supply onRegisterSuccess,
 * which runs once the server answers with error code 0 and the user confirms the notice.
 */
package vn.solvotia.mobivip.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.account.util.ErrorDescription;
import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.loader.EventRegisterAsynctask;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.City;
import vn.solvotia.mobivip.model.District;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.MbsZumboPhoneModel;
import vn.solvotia.mobivip.model.MetaInfo;
import vn.solvotia.mobivip.model.PhoneColorItem;
import vn.solvotia.mobivip.model.PhoneRamItem;
import vn.solvotia.mobivip.model.ResAddressItem;
import vn.solvotia.mobivip.module.IOnRequestComplete;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.DateUtil;
import vn.solvotia.mobivip.util.FileHandler;
import vn.solvotia.mobivip.util.ImageLoadOption;

/** 
 * @fileoverview EventRegisterDialog.java The dialog show after user click "Event Registration"
 *
 * This file is used for dislay registration dialog 
 * and acction after check registration to server
 *  
 */

public abstract class EventRegisterDialog extends Dialog {
	/**
	 * Log tag used by every Log call in this class.
	 */
	public static final String TAG = EventRegisterDialog.class.getSimpleName();
	/**
	 * Assigned only inside onLoginSucceed, together with every other view field below;
	 * onWindowFocusChanged reads its width.
	 */
	ImageView eventThumb;
	/**
	 * These views show picker results. The send button reads tvBirthday and tvJob back as text:
	 * the birthday goes out exactly as displayed, and the job name is sent rather than its index.
	 */
	TextView tvQuanHuyen, tvThanhPho, tvBirthday, tvJob,tvChooseShowroom,tvChooseColor,tvChooseRam,tvPhoneModel,
	tvNameDKSK,tvNgayDKSK,tvDiaChiDKSK,tvSoLuongDKSK;
	/**
	 * The send button reads these edit texts at click time; only the email and phone values are
	 * trimmed before sending.
	 */
	EditText etMoreFieldText,etSoDT, etEmail,etHoTen,etDiaChi;
	/**
	 * Set by the city picker or by readOnFile; selectedDistrict is set the same way by the
	 * district picker or readOnFile.
	 */
	City selectedCity;
	District selectedDistrict;
	/**
	 * The listener attached to rgSex keeps iSex in step with the checked radio button.
	 */
	RadioGroup rgSex;
	RadioButton radioButtonMale, radioButtonFemale;
	/**
	 * listCity is built once in the constructor with the keys cityname and cityid. listDistrict is
	 * rebuilt every time the district picker opens.
	 */
	ArrayList<HashMap<String, Object>> listCity, listDistrict;
	/**
	 * The int fields start at 0 except iSex, which starts at -1 and keeps that value until a sex
	 * button is checked. A value of 0 in colorId, showroomId or ramId means nothing was picked,
	 * and that field is then left out of the request. finalYear is the year the birthday picker
	 * opens on.
	 */
	int cityId, districtId,iSex = -1,mJobId,showroomId,colorId,ramId,finalYear;
	/**
	 * Stays null until a phone model is picked, yet the send button adds it as "model" on every
	 * request.
	 */
	String sZumboModelName;
	/**
	 * Read from LoginManager in onLoginSucceed; the email prefill uses it, and so does the user_id
	 * request parameter.
	 */
	User user;
	/**
	 * Must be an Activity: the constructor casts it for login, and onLoginSucceed casts it to
	 * check isFinishing.
	 */
	Context context;
	Date startDate;
	/**
	 * Every visible view lives in this separate Dialog, which onLoginSucceed builds, not in the
	 * window of this EventRegisterDialog.
	 */
	Dialog registerDialog;
	ImageView ivMoreFieldIcon;
	/**
	 * The optional sections are hidden when the dialog is built and shown only when the event
	 * supplies data for them.
	 */
	RelativeLayout rLayoutMoreField,rLayoutChooseShowroom,rLayoutChooseRam,rLayoutChooseColor,
	rLayoutChoosePhoneModel;
	LinearLayout lLayoutMbsInfos;

	/**
	 * The event being registered for; it supplies the header texts, the optional lists and the
	 * extra-field settings.
	 */
	EventItem event;
	/**
	 * A clone of the logged-in user, read only to find the stored birthday for the date picker.
	 */
	private User mUserInfoData;

	/**
	 * Does nothing beyond the superclass. No field is set and no login starts, so no form is built
	 * through this constructor.
	 */
	public EventRegisterDialog(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new dialog.
	 *
	 * @param _context the context
	 * @param _event the event to register for
	 * @param btnAction the action button
	 */
    @SuppressWarnings("static-access")
	public EventRegisterDialog(Context _context,final EventItem _event,Button btnAction) {
		 // The superclass constructor has to run first; all form setup is deferred to the login
		 // callback.
		 super(_context);
		context = _context;
		event = _event;
		
		// Positions in listCity follow the order of getFullCityList. The city picker relies on
		// this, because it maps the tapped position straight back into that list.
		listCity = new ArrayList<HashMap<String, Object>>();
			for(City city : MetaInfo.getMetaInfo().getFullCityList()){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("cityname", city.getName());
				map.put("cityid", city.getId());
				listCity.add(map);
			}
			
			// The form is built only in onLoginSucceed, so user is already set whenever the views
			// and listeners below exist.
			LoginManager.LoginCallback login=new LoginManager.LoginCallback() {
				
				@Override
				public void onLoginSucceed() {
					// The user is taken from LoginManager once login succeeds. Everything below
					// depends on it being non-null.
					user = (User) LoginManager.getManager().getLoggedInUser();
					
					// When the saved-form check finds no file, the form is first seeded from the
					// account. readOnFile further down then has data to restore.
					FileHandler fileHandler = new FileHandler();
					String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() 
							+ "/" 
							+ FileHandler.FOLDER_L1 
							+ "/" 
							+ FileHandler.FOLDER_L2;
					
					Log.d(TAG, "filePath: " + filePath);
					if (!fileHandler.isFileExist(filePath, "register_form.txt")) {
						saveOnFile(user.getId(),
								user.getFullname(),
								user.getEmail(),
								user.getPhone(),
								user.getBirthday(),
								user.getSex(),
								user.getJob(),
								user.getAddress(),
								user.getProvince(),
								user.getDistrict());
					}				
					
					// The form window has no title, a transparent background and full width with
					// wrapped height, and a touch outside does not cancel it.
					registerDialog = new Dialog(context);
					registerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					Window window = registerDialog.getWindow();
					window.setBackgroundDrawable(new ColorDrawable(0));
					window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					registerDialog.setCanceledOnTouchOutside(false);
					registerDialog.setContentView(R.layout.dialog_event_register);
					registerDialog.setCanceledOnTouchOutside(false);
					//Khai bao cac bien
					 eventThumb = (ImageView) registerDialog.findViewById(R.id.dialog_event_register_eventThumb);
					 // The event image loads asynchronously into the header thumbnail, using the
					 // shared display options.
					 ImageLoader.getInstance().displayImage(event.getImage(), eventThumb, ImageLoadOption.options);
		                				
					 tvNameDKSK = (TextView) registerDialog.findViewById(R.id.dialog_event_register_txtMerchantName);
					 tvNgayDKSK =  (TextView) registerDialog.findViewById(R.id.dialog_event_register_txtTimer);
					 tvDiaChiDKSK =  (TextView) registerDialog.findViewById(R.id.dialog_event_register_txtMerchantAddress);
					 tvSoLuongDKSK = (TextView) registerDialog.findViewById(R.id.dialog_event_register_txtEventRegisterQuanlity);
					 etHoTen = (EditText) registerDialog.findViewById(R.id.dialog_event_register_txtFullName);
		                etEmail = (EditText) registerDialog.findViewById(R.id.dialog_event_register_txtEmail);
		                etSoDT =  (EditText) registerDialog.findViewById(R.id.dialog_event_register_txtPhone);
		                etDiaChi = (EditText) registerDialog.findViewById(R.id.dialog_event_register_txtAddress);
		                tvThanhPho = (TextView) registerDialog.findViewById(R.id.dialog_event_register_txtCity);
		                tvQuanHuyen =(TextView) registerDialog.findViewById(R.id.dialog_event_register_txtDistrict);
		                tvBirthday =(TextView) registerDialog.findViewById(R.id.dialog_event_register_txtBirthday);
		                rgSex = (RadioGroup) registerDialog.findViewById(R.id.dialog_event_register_radiogroup_sex);
		                radioButtonMale = (RadioButton) registerDialog.findViewById(R.id.dialog_event_register_radio_male);
		                radioButtonFemale = (RadioButton) registerDialog.findViewById(R.id.dialog_event_register_radio_female);
		                tvJob = (TextView) registerDialog.findViewById(R.id.dialog_event_register_txtJob);
		                tvPhoneModel = (TextView)registerDialog.findViewById(R.id.tvPhoneModel);
		                // The extra-field section starts hidden; the event's getMoreField check
		                // further down decides whether to show it.
		                rLayoutMoreField = (RelativeLayout) registerDialog.findViewById(R.id.rLayoutMoreField);
		                rLayoutMoreField.setVisibility(View.GONE);
		                ivMoreFieldIcon = (ImageView) registerDialog.findViewById(R.id.ivMoreFieldIcon);
		                etMoreFieldText = (EditText) registerDialog.findViewById(R.id.etMoreFieldText);
		                // The showroom, color and model sections are hidden here and re-shown
		                // below only for events whose matching list is non-empty.
		                rLayoutChooseShowroom = (RelativeLayout) registerDialog.findViewById(R.id.rLayoutChooseShowroom);
		                rLayoutChooseShowroom.setVisibility(View.GONE);
		                rLayoutChooseColor = (RelativeLayout) registerDialog.findViewById(R.id.rLayoutChooseColor);
		                rLayoutChooseColor.setVisibility(View.GONE);
		                rLayoutChooseRam = (RelativeLayout) registerDialog.findViewById(R.id.rLayoutChooseRam);
		                rLayoutChooseColor.setVisibility(View.GONE);
		                rLayoutChoosePhoneModel = (RelativeLayout) registerDialog.findViewById(R.id.rLayoutChoosePhoneModel);
		                rLayoutChoosePhoneModel.setVisibility(View.GONE);
		                tvChooseShowroom = (TextView) registerDialog.findViewById(R.id.tvChooseShowroom );
		                tvChooseColor = (TextView) registerDialog.findViewById(R.id.tvChooseColor);
		                tvChooseRam = (TextView)registerDialog.findViewById(R.id.tvChooseRam);
		                // A non-empty showroom list shows the section, and a tap opens the picker
		                // over that same list; a null or empty list keeps it hidden.
		                if(event.getShowroomList() != null && event.getShowroomList().size() > 0){
		                	rLayoutChooseShowroom.setVisibility(View.VISIBLE);
		                	tvChooseShowroom.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									showShowroomDialog(event.getShowroomList());
								}
							});
		                }else{
		                	rLayoutChooseShowroom.setVisibility(View.GONE);
		                }
		                // The color section follows the same rule as showrooms; a picked color
		                // becomes colorId.
		                if(event.getColorList() != null && event.getColorList().size() > 0){
		                	rLayoutChooseColor.setVisibility(View.VISIBLE);
		                	tvChooseColor.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									showColorDialog(event.getColorList());
								}
							});
		                }else{
		                	rLayoutChooseColor.setVisibility(View.GONE);
		                }
		                // The RAM section follows the same rule; a picked RAM option becomes
		                // ramId.
		                if(event.getRamList() != null && event.getRamList().size() > 0){
		                	rLayoutChooseRam.setVisibility(View.VISIBLE);
		                	tvChooseRam.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									showRamDialog(event.getRamList());
								}
							});
		                }else{
		                	rLayoutChooseRam.setVisibility(View.GONE);
		                }
		                // The phone model picker appears only for a non-empty model list. There is
		                // no else branch, so otherwise the earlier GONE setting stays.
		                if(event.getMbsZumboPhoneModels() != null && event.getMbsZumboPhoneModels().size() > 0){
		                	rLayoutChoosePhoneModel.setVisibility(View.VISIBLE);
		                	tvPhoneModel.setOnClickListener(new View.OnClickListener() {

								
								@Override
								public void onClick(View v) {
									showZumboProductDialog(event.getMbsZumboPhoneModels());
								}
							});
		                }
		                lLayoutMbsInfos = (LinearLayout) registerDialog.findViewById(R.id.lLayoutMbsInfos);
		                
		 				// The birthday picker opens on today's date unless the account holds a
		 				// birthday that parses.
		 				final Calendar c = Calendar.getInstance();
		 				int year = c.get(Calendar.YEAR);
		 				int month = c.get(Calendar.MONTH);
		 				int day = c.get(Calendar.DAY_OF_MONTH);
		 				
		 				// Any exception here, from the clone or from parsing the birthday, is
		 				// printed and ignored. The picker then keeps today's year, month and day.
		 				try {
		 					mUserInfoData = ((User) LoginManager.getManager().getLoggedInUser()).clone();
							if (mUserInfoData.getBirthday() != null && !mUserInfoData.getBirthday().isEmpty()) {
			                    String strBirthday = mUserInfoData.getBirthday();
			                    tvBirthday.setText(strBirthday);
			                    Log.d(TAG, "User Logged birthday: " + strBirthday);
			                    // The stored birthday is parsed with the pattern dd-MM-yyyy, and
			                    // the picker's start fields come from the returned Calendar.
			                    Calendar c1 = Const.formatDate(strBirthday, "dd-MM-yyyy");
			                    year = c1.get(Calendar.YEAR);
			                    month = c1.get(Calendar.MONTH);
			                    day = c1.get(Calendar.DAY_OF_MONTH);
			                }
						} catch (Exception e) {
							e.printStackTrace();
						}
	
		                // Only the year is compared with 1970. In that case the picker opens on
		                // 1990 with the parsed month and day unchanged.
		                finalYear = year;
		                final int finalMonth = month, finalDay = day;
		                if(finalYear == 1970)
		                	finalYear = 1990;
		                // Each tap opens a new DatePickerDialog at the start date fixed above, not
		                // at the date currently shown in tvBirthday.
		                tvBirthday.setOnClickListener(new View.OnClickListener() {
		
		                    @Override
		                    public void onClick(View v) {
		                            new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
		            					
		            					@Override
		            					public void onDateSet(DatePicker view, int year, int monthS, int date) {
		            						// Today's date is read on every pick, so the limit
		            						// moves with the clock. Example: if today is day 10 of
		            						// month index 4, then day 11 of that month in this
		            						// year is refused with a toast, day 10 is accepted,
		            						// and any day of an earlier year passes.
		            						final Calendar calendar = Calendar.getInstance();
		            						
		            						int yearNow = calendar.get(Calendar.YEAR);
		            						int monthNow = calendar.get(Calendar.MONTH);
		            						int dayNow = calendar.get(Calendar.DAY_OF_MONTH);
		            						
		            						// only dates up to today are accepted
		            						if(year <= yearNow && 
		            								(  year != yearNow || monthS <= monthNow) && 
		            								(year != yearNow || monthS != monthNow || date <= dayNow)){
		            							
		            							// DatePicker months are zero-based, hence monthS +
		            							// 1. Numbers are not zero-padded, so day 5 of the
		            							// third month of 1990 shows as 5-3-1990.
		            							tvBirthday.setText(date+"-"+(monthS+1)+"-"+year);
		            						} else{
		            							Toast.makeText(context, 
		            									context.getResources().getString(R.string.text_error_wrongdate), 
		            									Toast.LENGTH_SHORT).show();
		            						}
		            					}
		            				}, finalYear, finalMonth, finalDay).show();
		                }
		            });
		
		            // Male gives 1 and female gives 0, and any other id leaves iSex as it is.
		            // readOnFile runs after this listener is attached, so restoring a saved sex by
		            // checking a button also sets iSex.
		            rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		
		                @Override
		                public void onCheckedChanged(RadioGroup group, int checkedId) {
		                    switch (checkedId) {
		
		                        case R.id.dialog_event_register_radio_male:
		                            iSex = 1;
		                            break;
		                        case R.id.dialog_event_register_radio_female:
		                            iSex = 0;
		                            break;
		                        default:
		                            break;
		                    }
		                }
		            });
		
		            // The job picker fills tvJob and mJobId; see showJobDialog.
		            tvJob.setOnClickListener(new View.OnClickListener() {
		
		                @Override
		                public void onClick(View v) {
		                    showJobDialog();
		                }
		            });
		            //Bat su kien cho khu vuc create more field
		            if(event.getMoreField() != null){

		            	// Reached only when the event defines an extra field. The section is then
		            	// shown and its icon, keyboard type, length limit and hint are set from
		            	// that field.
		            	Log.d(TAG, "event.getMoreField() != null");
		            	rLayoutMoreField.setVisibility(View.VISIBLE);
		            	if(event.getMoreField().getIconUrl() != null){
		            		ImageLoader.getInstance().displayImage(
		            				event.getMoreField().getIconUrl(),ivMoreFieldIcon, 
		            				ImageLoadOption.options);
		            	}
		            	// NUMBER gives a numeric keyboard and STRING a multi-line text keyboard.
		            	// Any other type keeps the input type from the layout.
		            	if(event.getMoreField().getTypeMore().equals("NUMBER")){
		            		etMoreFieldText.setInputType(InputType.TYPE_CLASS_NUMBER);
		            	}else if(event.getMoreField().getTypeMore().equals("STRING")){
		            		etMoreFieldText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		            	}
		            	// LengthFilter stops input beyond maxLength characters. A maxLength of 0
		            	// therefore blocks all typing.
		            	int maxLenght = event.getMoreField().getMaxLength();
		            	
		            	// setFilters replaces every filter on the field, including any set by the
		            	// layout.
		            	InputFilter[] FilterArray = new InputFilter[1];
		            	FilterArray[0] = new InputFilter.LengthFilter(maxLenght);
		            	etMoreFieldText.setFilters(FilterArray);
		            	etMoreFieldText.setHint(event.getMoreField().getTextMore());
		            }else{
		            	Log.d(TAG, "event.getMoreField() == null");
		            	rLayoutMoreField.setVisibility(View.GONE);
		            }
		            
		            // The OK and Cancel controls are TextViews with click listeners, not Buttons.
		            final TextView btnEventRegister,btnCancelButton;
		            btnEventRegister = (TextView) registerDialog.findViewById(R.id.okButton);
		            btnCancelButton = (TextView) registerDialog.findViewById(R.id.cancelButton);
		            btnCancelButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Cancel closes only registerDialog; nothing is saved and nothing is
							// sent.
							registerDialog.dismiss();
						}
					});
		        	//set Email or phone
		            try {
		            	// If the account email parses as a number, it is treated as a phone
		            	// number: it goes into the phone field and the email field is cleared. Any
		            	// exception, such as NumberFormatException for ordinary addresses, puts it
		            	// into the email field instead.
		            	Double.parseDouble(user.getEmail());
						etSoDT.setText(user.getEmail());
						etEmail.setText("");
					} catch (Exception e) {
						etEmail.setText(""+user.getEmail());
					}
		        	// These prefills come from the account and the event. readOnFile later
		        	// overwrites the personal fields with saved values.
		        	etHoTen.setText(""+user.getFullname());
		        	tvNameDKSK.setText(event.getName());
		        	// The event date text comes from DateUtil, built from getIsFrontEnd and the
		        	// context.
		        	tvNgayDKSK.setText(DateUtil.getVietNameseDateFullFormat(
		        			event.getIsFrontEnd(), context));
		        	tvDiaChiDKSK.setText(event.getAddress());
		        	tvSoLuongDKSK.setText(""+event.getTotalRegister());
		                
		            // Chọn tỉnh thành
		            tvThanhPho.setOnClickListener(new View.OnClickListener() {
		
		                @Override
		                public void onClick(View v) {
	                            // A new picker is built on each tap and lists the city names bound
	                            // to txtCityName in the city_item row layout.
	                            final ListItemDialog cityDialog = new ListItemDialog(context);
	                            String [] from = {"cityname"};
	                            int [] to = { R.id.txtCityName };                           
	                            cityDialog.setTitle(context.getResources()
	                                    .getString(R.string.text_filterdialog_choosecity));
	                            cityDialog.setAdapter(R.layout.city_item, listCity, from, to,
	                                    new ListItemDialog.OnItemClickListener() {

										@Override
										public void onItemClick(View view, int position,
												HashMap<String, Object> data) {
			                                // The tapped position indexes getFullCityList
			                                // directly. This works because listCity was built from
			                                // that same list in the same order.
			                                selectedCity = MetaInfo.getMetaInfo().getFullCityList()
			                                        .get(position);
			                                cityId = selectedCity.getId();
			                                List<District> listDistrict = MetaInfo.getMetaInfo()
			                                        .getFullDistrictByCityId(cityId);
			                                
			                                // chọn quận/ huyện mặc định khi người dùng mới chỉ chọn thành phố
			                                districtId = listDistrict.get(0).getId();
			                                tvThanhPho.setText(selectedCity.getName());
			                                tvQuanHuyen.setText(listDistrict.get(0).getName());
			                                cityDialog.dismiss();
										}
	                                
	                            });
	                            cityDialog.show();
		
		                    }
		
		                });
		
		            //Chọn quận huyện
		            tvQuanHuyen.setOnClickListener(new View.OnClickListener() {
		
		                @Override
		                public void onClick(View v) {
		                    // With no city chosen (cityId 0), the tap does nothing.
		                    if (cityId > 0) {
		                        // The districts come from the city looked up by cityId. Dialog
		                        // positions index that city's getDistricts list, which also built
		                        // the rows.
		                        final City selectedCity = MetaInfo.getMetaInfo().getCityById(cityId);
		                        listDistrict = new ArrayList<HashMap<String, Object>>();
		                            for(District districtItem : selectedCity.getDistricts()){
		                            	HashMap<String, Object> map = new HashMap<String, Object>();
		                            	map.put("districtname", districtItem.getName());
		                            	map.put("districtid", districtItem.getId());
		                                listDistrict.add(map);
		                            }
		                                
		                                final ListItemDialog dialog = new ListItemDialog(context);               	
		 		                     dialog.setTitle(context.getResources()
		 		                                 .getString(R.string.text_filterdialog_choosedistrict));
	 		                          dialog.setAdapter(R.layout.city_item,listDistrict,
	 		                        		  new String[] {"districtname", null},
	 		                        		  new int[] {R.id.txtCityName, 0}, new ListItemDialog.OnItemClickListener() {

												@Override
												public void onItemClick(View view,
														int position,
														HashMap<String, Object> data) {
		                                            selectedDistrict = selectedCity.getDistricts()
		                                                    .get(position);
		                                            // The district id and text change only for a
		                                            // non-null entry; the picker closes either way.
		                                            if (selectedDistrict != null) {
		                                                districtId = selectedDistrict.getId();
		                                                tvQuanHuyen.setText(selectedDistrict
		                                                        .getName());
		                                            }		                                            
		                                            dialog.dismiss();
												}
	 		                            	  
											});		                        
		                          // Both extra buttons only close the picker. A district is
		                          // applied only by tapping a row.
		                          dialog.setLeftButton(context.getResources()
		 		                                  .getString(R.string.text_ok),new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														dialog.dismiss();
													}
												})
		 		                         .setRightButton(context.getResources()
		 		                                 .getString(R.string.text_cancel), new View.OnClickListener() {
		 		                                	 @Override
		 													public void onClick(View v) {
		 														dialog.dismiss();
		 													}
		 		                                 }).show();
		                        
		                    }
		
		                }
		            });
		            
		            /** Send register. */
		            btnEventRegister.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	 // The request carries every field on each send; the optional ones are
		                	 // added only under the conditions below.
		                	 List<NameValuePair> eventRegisterParams = new ArrayList<NameValuePair>();
		                	 eventRegisterParams.add(new BasicNameValuePair("user_id",user.getId()));
		                	 eventRegisterParams.add(new BasicNameValuePair("event_id",""+event.getId()));
		                	 // District and province go as numeric ids, which are 0 if nothing was
		                	 // picked or restored.
		                	 eventRegisterParams.add(new BasicNameValuePair("district",""+districtId));
		                	 eventRegisterParams.add(new BasicNameValuePair("province",""+cityId));
		                	 eventRegisterParams.add(new BasicNameValuePair("address",etDiaChi.getText().toString()));
		                	 eventRegisterParams.add(new BasicNameValuePair("email",etEmail.getText().toString().trim()));
		                	 eventRegisterParams.add(new BasicNameValuePair("full_name",etHoTen.getText().toString()));
		                	 eventRegisterParams.add(new BasicNameValuePair("phone",etSoDT.getText().toString().trim()));
		                	 eventRegisterParams.add(new BasicNameValuePair("is_app","1"));
		                	 eventRegisterParams.add(new BasicNameValuePair("birthday",
		                			 tvBirthday.getText().toString())); // format "dd-mm-yyyy"
		                	 eventRegisterParams.add(new BasicNameValuePair("sex",""+iSex)); // nam la 1, nu la 0
		                	 eventRegisterParams.add(new BasicNameValuePair("job",tvJob.getText().toString()));
		                	 // An option is sent only when its id is non-zero, so a real option id
		                	 // of 0 could not be distinguished from no choice.
		                	 if(colorId != 0)
		                		 eventRegisterParams.add(new BasicNameValuePair("more_field_1",""+colorId));
		                	 if(showroomId != 0)
		                		 eventRegisterParams.add(new BasicNameValuePair("more_field_2",""+showroomId));
		                	 if(ramId != 0)
		                		 eventRegisterParams.add(new BasicNameValuePair("more_field_3",""+ramId));
		                	 // The extra-field text is sent only when the event defines the field
		                	 // and the text is non-empty. The same text goes out both as
		                	 // more_field and as imei.
		                	 if(event.getMoreField() != null &&
		                			 ! etMoreFieldText.getText().toString().equals("")){
		                		 eventRegisterParams.add(new BasicNameValuePair("more_field",etMoreFieldText.getText().toString()));
		                		 // Added a IMEI field assigned the same as the value of more_field_text
		                		 eventRegisterParams.add(new BasicNameValuePair("imei",etMoreFieldText.getText().toString()));
		                	 }
		                	 //Them thong tin cho MBS zumbo	
		                	eventRegisterParams.add(new BasicNameValuePair("model",sZumboModelName));
		                	 
		                	 // The form is saved before the request starts, so the entered values
		                	 // persist whatever the server answers. The user id comes from
		                	 // LoginManager here rather than from the user field.
		                	 saveOnFile(LoginManager.getManager().getLoggedInUser().getId(),
	                        			etHoTen.getText().toString(),
	                        			etEmail.getText().toString(),
	                        			etSoDT.getText().toString(), 
	                        			tvBirthday.getText().toString(), 
	                        			iSex,
	                        			tvJob.getText().toString(), 
	                        			etDiaChi.getText().toString(),
	                        			cityId, 
	                        			districtId);
		                	
		                	// The task receives the context and the parameter list. The callback
		                	// gets the raw response string and parses it as a JSON error
		                	// description.
		                	EventRegisterAsynctask eventRegAsy = new EventRegisterAsynctask(
		                			context,
		                			eventRegisterParams,
		                			new IOnRequestComplete() {
										
										@Override
										public void onRequestComplete(String request) {
											try {
											    Log.d(TAG, "EventRegisterAsynctask onRequestComplete: " + request);
												// An error code of 0 means success; any other code
												// shows the server's description in a notice and
												// leaves the form open.
												ErrorDescription errDesc = new ErrorDescription(new JSONObject( request));
												if(errDesc.getErrorCode() == 0){
													Log.d(TAG, "errDesc.getErrorCode() == 0");
													NotifyAlertDialog mAlertDialog = new NotifyAlertDialog(context);
					                                mAlertDialog.setDialogMessage(errDesc.getDescription());
					                                mAlertDialog.setDialogType(NotifyAlertDialog.DialogType.NOTIFY, NotifyAlertDialog.DialogButtonPosition.RIGHT);
					                                mAlertDialog
					                                        .setDialogTitle(context.getString(R.string.text_sliding_user_profile_notification));
					                                // When the notice is confirmed, the subclass hook
					                                // runs first, then the form closes, and then the
					                                // notice itself closes.
					                                mAlertDialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
					                                    @Override
					                                    public void onClick(DialogInterface dialog, int which)
	
					                                    {
					                                        onRegisterSuccess(event);
					                                        registerDialog.dismiss();					                                        
					                                        dialog.dismiss();					                                        
					                                    }
					                                });
					                                mAlertDialog.show();															
												}else{
													Log.d(TAG, "errDesc.getErrorCode() != 0");
													NotifyAlertDialog mAlertDialog = new NotifyAlertDialog(context);
					                                mAlertDialog.setDialogType(NotifyAlertDialog.DialogType.NOTIFY, NotifyAlertDialog.DialogButtonPosition.RIGHT);
					                                mAlertDialog.setDialogTitle(context.getString(R.string.text_sliding_user_profile_notification));
					                                // On failure only the notice closes, so the user can
					                                // correct the form and send again.
					                                mAlertDialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
					                                    @Override
					                                    public void onClick(DialogInterface dialog, int which)
	
					                                    {
					                                        dialog.dismiss();
					                                    }
					                                });
					                                mAlertDialog.setDialogMessage(errDesc.getDescription());
					                                mAlertDialog.show();	
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
		                	
		                	// execute is called with no arguments; the parameters were already
		                	// given to the constructor.
		                	eventRegAsy.execute();
		                }
		            });
		
					// readOnFile writes into the views, so it must run after they are bound and
					// before the form is shown. Its failures, such as a missing file or bad JSON,
					// are printed and the account prefills stay.
					try {
						readOnFile();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The form is not shown if the Activity is already finishing, so no window is
					// attached to a closing Activity.
					if (!((Activity) context).isFinishing())
						registerDialog.show();
				}
				
				@Override
				public void onLoginFailed(int error) {
					// On failed login only the numeric error code is toasted; no form is built.
					Toast.makeText(context.getApplicationContext(), ""+error, Toast.LENGTH_SHORT).show();
				}
			};
			
			// The cast requires an Activity context. All setup waits for the callback above.
			LoginManager.getManager().login((Activity)context, login);
    }

	/**
	 * The names are copied into an array and then into row maps under the key showroom. The tapped
	 * position indexes both the array and showroomList, which share one order. The chosen id is
	 * sent as more_field_2.
	 */
	private void showShowroomDialog(final ArrayList<ResAddressItem> showroomList) {
		final ArrayList<HashMap<String, Object>> showrooms = new ArrayList<HashMap<String, Object>>();
		final String[] showroomArray = new String[showroomList.size()];
		for (int i = 0; i < showroomList.size(); i++) {
			showroomArray[i] = showroomList.get(i).getAddressName();
		}
		for (int i = 0; i < showroomArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("showroom", showroomArray[i]);
			showrooms.add(map);
		}

		final ListItemDialog showroomDialog = new ListItemDialog(context);
		String[] from = { "showroom" };
		int[] to = { R.id.txtCityName };
		showroomDialog.setTitle(context.getResources().getString(R.string.text_choose_showroom));
		showroomDialog.setAdapter(R.layout.city_item, showrooms, from, to,
				new ListItemDialog.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position,
							HashMap<String, Object> data) {
						tvChooseShowroom.setText(showroomArray[position]);
						showroomId = showroomList.get(position).getId();
						Log.d(TAG, "Showroom Id: " + showroomId);
						showroomDialog.dismiss();
					}

				});
		showroomDialog.show();
	}

	/**
	 * The list is built the same way as showrooms under the key color. The chosen color's id
	 * becomes colorId, which is sent as more_field_1.
	 */
	private void showColorDialog(final ArrayList<PhoneColorItem> colorList) {
		final ArrayList<HashMap<String, Object>> colors = new ArrayList<HashMap<String, Object>>();
		final String[] colorArray = new String[colorList.size()];
		for (int i = 0; i < colorList.size(); i++) {
			colorArray[i] = colorList.get(i).getName();
		}
		for (int i = 0; i < colorArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("color", colorArray[i]);
			colors.add(map);
		}
		final ListItemDialog colorDialog = new ListItemDialog(context);
		String[] from = { "color" };
		int[] to = { R.id.txtCityName };
		colorDialog.setTitle(context.getResources().getString(R.string.text_choose_phone_color));
		colorDialog.setAdapter(R.layout.city_item, colors, from, to,
				new ListItemDialog.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position,
							HashMap<String, Object> data) {
						tvChooseColor.setText(colorArray[position]);
						colorId = colorList.get(position).getId();
						Log.d(TAG, "Color id: " + colorId);
						colorDialog.dismiss();
					}

				});
		colorDialog.show();
	}

	/**
	 * RAM option names fill the rows under the key ram. The tapped option's id becomes ramId,
	 * which is sent as more_field_3.
	 */
	private void showRamDialog(final ArrayList<PhoneRamItem> ramList) {
		final String[] colorRam = new String[ramList.size()];
		for (int i = 0; i < ramList.size(); i++) {
			colorRam[i] = ramList.get(i).getName();
		}
		final ArrayList<HashMap<String, Object>> rams = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < colorRam.length; i++) {			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ram", colorRam[i]);
			rams.add(map);
		}
		final ListItemDialog ramDialog = new ListItemDialog(context);
		String[] from = { "ram" };
		int[] to = { R.id.txtCityName };
		ramDialog.setTitle(context.getResources().getString(R.string.text_choose_phone_ram));
		ramDialog.setAdapter(R.layout.city_item, rams, from, to, new ListItemDialog.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position, HashMap<String, Object> data) {
						tvChooseRam.setText(colorRam[position]);
						ramId = ramList.get(position).getId();
						ramDialog.dismiss();
						Log.d(TAG, "ramId: " + ramId);
					}
				});
		ramDialog.show();
	}

    /**
     * Job names come from the prebook_jobs string array. mJobId stores the tapped position, and
     * the displayed name is what gets sent and saved.
     */
    private void showJobDialog() {
        final String[] jobArray = context.getResources().getStringArray(R.array.prebook_jobs);
        final ArrayList<HashMap<String, Object>> jobs = new ArrayList<HashMap<String, Object>>();
        for(int i = 0;i < jobArray.length;i++){
        	HashMap<String, Object> map = new HashMap<String, Object>();
        	map.put("job", jobArray[i]);
        	jobs.add(map);
        }
        final ListItemDialog jobDialog = new ListItemDialog(context);
        String[] from = { "job" };
        int[] to = { R.id.txtCityName };
        jobDialog.setTitle(context.getResources().getString(R.string.text_filterdialog_choosejob));
        jobDialog.setAdapter(R.layout.city_item,jobs,from, to, new ListItemDialog.OnItemClickListener() {			
			@Override
			public void onItemClick(View view, int position,
					HashMap<String, Object> data) {
				mJobId = position;
                tvJob.setText(jobArray[position]);
                jobDialog.dismiss();
			}
		});
        jobDialog.show();
    }

    /**
     * Each row shows a model's label under the row key job. The tapped model's getValues result is
     * stored in sZumboModelName and sent as model, while its label is displayed.
     */
    private void showZumboProductDialog(final ArrayList<MbsZumboPhoneModel> mbsZumboPhoneModels) {
		String[] zumboProductArray = new String[mbsZumboPhoneModels.size()];
		for(int i = 0;i < mbsZumboPhoneModels.size();i++){
			zumboProductArray[i] =  mbsZumboPhoneModels.get(i).getLabel();
		}
		ArrayList<HashMap<String, Object>> zumboProductMap = new ArrayList<HashMap<String, Object>>();
		for(int i = 0;i < zumboProductArray.length;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("job", zumboProductArray[i]);
			zumboProductMap.add(map);
		}
		final ListItemDialog mbsZumboProductDialog = new ListItemDialog(context);
        String[] from = { "job" };
        int[] to = { R.id.txtCityName };
        mbsZumboProductDialog.setTitle(context.getResources().getString(R.string.text_filterdialog_choosejob));
        mbsZumboProductDialog.setAdapter(R.layout.city_item,zumboProductMap,from, to, new ListItemDialog.OnItemClickListener() {			
			@Override
			public void onItemClick(View view, int position,
					HashMap<String, Object> data) {
				sZumboModelName = mbsZumboPhoneModels.get(position).getValues();
                tvPhoneModel.setText(mbsZumboPhoneModels.get(position).getLabel());
                mbsZumboProductDialog.dismiss();
			}
		});
        mbsZumboProductDialog.show();
	}

	/** Save On file. */
    public void saveOnFile(String user_id,
            String name,
            String email,
            String phone,
            String birthday,
            int sex,
            String job,
            String address,
            int cityId,
            int districtId) {

        // text values are quoted and escaped so the saved form stays valid JSON
        String json = "{\"user_id\":" + JSONObject.quote(user_id) + 
                ",\"name\":" + JSONObject.quote(name) + 
                ",\"email\":" + JSONObject.quote(email) + 
                ",\"phone\":" + JSONObject.quote(phone) + 
                ",\"birthday\":" + JSONObject.quote(birthday) + 
                ",\"sex\":" + sex + 
                ",\"job\":" + JSONObject.quote(job) + ",\"address\":" + JSONObject.quote(address) + ",\"cityId\":" + cityId + ",\"districtId\":" + districtId + "}";

        // JSONObject.quote writes a null argument as an empty quoted string.
        // readOnFile therefore restores it as empty text, because isNull does not skip it. sex and the
        // two ids are written as bare numbers.
        Log.d(TAG, "saveOnFile: " + json);
        // saveOnFile runs in two places: after login when no saved form is found, and on every
        // send. Each call passes the whole form, and readOnFile reads back the same file name.
        FileHandler hd = new FileHandler();
        hd.createFile(context, "register_form.txt", json);
    }

    /** Read on file. */
    public void readOnFile() throws Exception {
        // The JSONObject constructor throws when the content is empty or not JSON. The exception
        // propagates to the caller, which catches it.
        FileHandler fileHandler = new FileHandler();
        String json = fileHandler.readFile(context, "register_form.txt");
        Log.d(TAG, "readOnFile: " + json );
        
        JSONObject jsonObject = new JSONObject(json);

        // Saved values are applied only when the stored user_id equals the logged-in user's id, so
        // one account's saved form is not loaded for another.
        if (!jsonObject.isNull("user_id")) {

            String user_id = jsonObject.getString("user_id");
            if (user_id.equals(LoginManager.getManager().getLoggedInUser().getId())) {
                if (!jsonObject.isNull("name")) {
                    etHoTen.setText(jsonObject.getString("name"));
                }
                if (!jsonObject.isNull("email")) {
                    etEmail.setText(jsonObject.getString("email"));
                }
                if (!jsonObject.isNull("phone")) {
                    etSoDT.setText(jsonObject.getString("phone"));
                }
                if (!jsonObject.isNull("birthday")) {
                    tvBirthday.setText(jsonObject.getString("birthday"));
                }
                if (!jsonObject.isNull("sex")) {
                    int iSex = jsonObject.getInt("sex");
                    // A saved 1 checks the male button and 0 the female one. Any other value checks none.
                    if (iSex == 1) {
                        radioButtonMale.setChecked(true);
                    } else if (iSex == 0) {
                        radioButtonFemale.setChecked(true);
                    }
                }
                if (!jsonObject.isNull("job")) {
                    tvJob.setText(jsonObject.getString("job"));
                }
                if (!jsonObject.isNull("address")) {
                    etDiaChi.setText(jsonObject.getString("address"));
                }
                // Restoring cityId also enables the district picker, which works only when cityId
                // is above 0.
                if (!jsonObject.isNull("cityId")) {
                    cityId = jsonObject.getInt("cityId");
                    selectedCity = MetaInfo.getMetaInfo().getCityById(cityId);
                    tvThanhPho.setText(selectedCity.getName());
                }

                // The district is looked up with both the restored cityId and districtId.
                if (!jsonObject.isNull("districtId")) {
                    districtId = jsonObject.getInt("districtId");
                    selectedDistrict = MetaInfo.getMetaInfo().getDistrictById(cityId, districtId);
                    tvQuanHuyen.setText(selectedDistrict.getName());
                }
            } else {
                Log.d(TAG, "Can't Load user in file because other user is logged");
            }
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// The thumbnail width is logged on each focus change; eventThumb is assigned only once
    	// login has succeeded.
    	Log.d(TAG, "Top image width: " + eventThumb.getWidth());
    }
    
    /**
     * Called with the registered event after a successful send, once the user confirms the notice.
     */
    public abstract void onRegisterSuccess(EventItem item);

    /**
     * The parsed result of a registration check. Fields keep their defaults (0 or null) when the
     * matching key is absent or JSON null.
     */
    public static class EventRegisterResult {

        int result;

        String message;
        
        int registed_branch_id = 0;
        
        public void setRegistedBranchId (int registed_branch_id) {
        	this.registed_branch_id = registed_branch_id;
        }
        
        public int getRegistedBranchId () {
        	return this.registed_branch_id;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String mes) {
            message = mes;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int res) {
            result = res;
        }

        /**
         * Each key is read only if present and non-null. A response without error_code therefore
         * yields result 0, and one without registed_branch_id keeps 0.
         */
        public static EventRegisterResult getEventResult(JSONObject paramObject) throws JSONException {
            EventRegisterResult cItem = new EventRegisterResult();
            if (!paramObject.isNull("error_code")) {
                cItem.setResult(paramObject.getInt("error_code"));
            }
            if (!paramObject.isNull("error_description")) {
                cItem.setMessage(paramObject.getString("error_description"));
            }
            if (!paramObject.isNull("registed_branch_id")) {
            	cItem.setRegistedBranchId(paramObject.getInt("registed_branch_id"));
            }
            return cItem;
        }

    }

    /**
     * Shows a progress dialog, fetches and parses the response in the background, and removes the
     * progress dialog afterwards. onPostExecute uses the result for nothing else.
     */
    public class CheckEventRegister extends AsyncTask<String, Void, EventRegisterResult> {
        private CircularProgressDialog mProcessDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProcessDialog = new CircularProgressDialog(context, null);
            mProcessDialog.show();
        }

        @Override
        protected EventRegisterResult doInBackground(String... params) {
            // The first argument is the URL to request, so at least one argument must be passed to
            // execute.
            String urlCheck = params[0];
            Request request = new Request(urlCheck);
            String reponse = request.getResponse();
            EventRegisterResult eventResult;
            try {
                // Invalid JSON leaves the result null. onPostExecute does not read the result, so
                // null is tolerated there.
                JSONObject resultObj = new JSONObject(reponse);
                eventResult = EventRegisterResult.getEventResult(resultObj);
            } catch (JSONException e) {
                e.printStackTrace();
                eventResult = null;
            }

            return eventResult;
        }

        @Override
        protected void onPostExecute(EventRegisterResult result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed only while it is still showing.
            if (mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
        }
    }

}
