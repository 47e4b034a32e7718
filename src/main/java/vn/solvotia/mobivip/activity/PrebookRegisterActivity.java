/*
 * Shows a pre-booking registration form for one campaign, refills it from a locally saved draft,
 * checks it and posts it to a server. onCreate loads the banner, reads the campaign and model ids
 * from the restaurant extra's JSON, sizes the scroll area above the bottom bar, and starts a
 * PrebookInfoLoader whose callback runs init. init waits for the province list, wires the buttons,
 * pickers and keyboard handling, and then restores the draft from register_form.txt. On Register,
 * submit checks the form, saves the draft and the ID card number, then posts the fields through an
 * AsyncTask and waits for its reply before showing the server's info text. canSubmit, set from the
 * prebook's start state and later from the countdown, decides whether the post is sent at all.
 */
package vn.solvotia.mobivip.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.loader.PrebookInfoLoader;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.City;
import vn.solvotia.mobivip.model.MetaInfo;
import vn.solvotia.mobivip.model.Prebook;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.CircularProgressDialog;
import vn.solvotia.mobivip.ui.ListItemDialog;
import vn.solvotia.mobivip.ui.NotifyAlertDialog;
import vn.solvotia.mobivip.ui.PrebookCountdown;
import vn.solvotia.mobivip.ui.SoftKeyboardHandledRelativeLayout;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.FileHandler;
import vn.solvotia.mobivip.util.ImageLoadOption;
import vn.solvotia.mobivip.util.SharedPreferencesUtil;

/**
 * Form state is kept in fields because the listeners set up in init, the draft file and submit all
 * read and write the same values.
 */
public class PrebookRegisterActivity extends BaseActivity {

	/**
	 * Read from the restaurant extra in onCreate and sent as campain_id; it stays null when that
	 * extra is rejected.
	 */
	private String campaignId;
	/**
	 * Stays 0 until the extra parses, and validateForm rejects a form whose model id is still 0.
	 */
	private int modelId;
	/**
	 * Each City's id equals its position here, because ProvincesAsyntask sets the id from the
	 * array index; initCity and readOnFile depend on that.
	 */
	ArrayList<City> cityList;
	/**
	 * mJobId is a position in this array, both when picked and when restored from the draft, and
	 * submit sends the entry's text rather than the number.
	 */
	private String[] jobArray;
	/**
	 * One map per job under the key "job", the shape ListItemDialog's adapter binds to the text
	 * view.
	 */
	ArrayList<HashMap<String, Object>> jobs;
	private EditText mEdtFullName;
	private EditText mEdtCard;
	RadioButton radioButtonMale, radioButtonFemale;
	/**
	 * Filled from TelephonyManager at the start of every submit and sent as the imei field.
	 */
	String strImei;
	private EditText mEdtPhone;
	private EditText mEdtAge;
	private EditText mEdtEmail;
	/**
	 * validateForm treats 0 as no province chosen.
	 */
	private int mSelectedCityId;
	/**
	 * -1 means no choice yet, 1 male and 0 female; the radio listener sets it, and the draft and
	 * the request store the same numbers.
	 */
	private int mSex = -1;
	RadioGroup radioSexGroup;
	/**
	 * Message from the first check validateForm finds failing; an empty string means the form
	 * passed.
	 */
	private String error;

	private TextView mTxtCity;
	private TextView mTxtJob;
	private LinearLayout mBottomFix;
	private SoftKeyboardHandledRelativeLayout mPage;

	/**
	 * Height of the bottom button bar, measured once in the first layout pass.
	 */
	protected int bottomHeight;
	protected int mJobId;
	/**
	 * Stays false unless init finds the campaign already started or the countdown ends with START;
	 * submit only posts while it is true.
	 */
	protected boolean canSubmit = false;

	PrebookCountdown mCountdown;
	Prebook mPrebook;

	NotifyAlertDialog alertDialog;
	NotifyAlertDialog errorAlertDialog;
	ImageView ivPrebookBanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDrawerIndicatorDisable();
		setContentView(R.layout.prebook_detail);

		Intent intent = getIntent();
		// A missing banner extra falls back to a fixed default image.
		String bannerUrl = intent.getStringExtra("Prebook_Banner");
		ivPrebookBanner = (ImageView) findViewById(R.id.prebook_header_banner);
		if (bannerUrl == null) {
			ImageLoader
					.getInstance()
					.displayImage(
							"http://media.example/public/files/media/category/prebook_banner.png",
							ivPrebookBanner, ImageLoadOption.options);
		} else {
			ImageLoader.getInstance().displayImage(bannerUrl, ivPrebookBanner,
					ImageLoadOption.options);
		}

		RelativeLayout layoutBackgroundPregisterInfo = (RelativeLayout) findViewById(R.id.layoutBackgroundPregisterInfo);

		layoutBackgroundPregisterInfo.setBackgroundColor(Color
				.parseColor("#ff5722"));

		setTranparentToolBar();

		mCountdown = (PrebookCountdown) findViewById(R.id.prebook_detail_countdown);

		// Used when the campaign data is unusable; its OK button closes the whole activity.
		alertDialog = new NotifyAlertDialog(this)
				.setDialogMessage(
						getResources().getString(R.string.text_alert_prebook))
				.setPositiveClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PrebookRegisterActivity.this.finish();
					}
				});

		// Reused for every validation and submit error; each caller sets the message before
		// showing it.
		errorAlertDialog = new NotifyAlertDialog(this)
				.setPositiveClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// Get the data
		Restaurant res = getIntent().getParcelableExtra("Restaurant");
		// The page title is the campaign name from the shared MetaInfo prebook, or empty when
		// there is no prebook or no name.
		mPrebook = MetaInfo.getMetaInfo().getPrebook();
		String title = "";
		if (mPrebook != null) {
			if (mPrebook.getCampainName() != null
					&& !TextUtils.isEmpty(mPrebook.getCampainName())) {
				title += mPrebook.getCampainName();
			}
		}
		setTitle(title);

		// The extra id is a JSON string that must hold campaign_id and model_id; if either is
		// null, there is no prebook, or parsing throws, the alert is shown and the ids stay unset.
		String extra = res.getExtraId();
		try {
			JSONObject jsonExtra = new JSONObject(extra);
			if (jsonExtra.isNull("campaign_id") || jsonExtra.isNull("model_id")
					|| mPrebook == null) {
				alertDialog.show();
			} else {
				modelId = jsonExtra.getInt("model_id");
				campaignId = jsonExtra.getString("campaign_id");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			alertDialog.show();
		}

		// The screen size fixes the scroll view height in the layout callback below.
		Display display = getWindowManager().getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);

		mBottomFix = (LinearLayout) findViewById(R.id.prebook_detail_bottomfix);

		final ScrollView mScrollView = (ScrollView) findViewById(R.id.prebook_header_form);
		ViewTreeObserver observer = mBottomFix.getViewTreeObserver();
		// Runs once the bottom bar has been measured, then removes itself so it never runs again.
		// Example: a 1920 px tall screen with a 200 px bar gives the form 1920 - 200 - 45 = 1675
		// px, so the form ends just above the bar.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				bottomHeight = mBottomFix.getHeight();
				ViewGroup.LayoutParams lp = mScrollView.getLayoutParams();
				lp.height = size.y - bottomHeight - 45;
				mScrollView.setLayoutParams(lp);
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				mScrollView.pageScroll(ScrollView.FOCUS_DOWN);
				mBottomFix.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);

			}
		});
		// Scrolls to the bottom again 500 ms later, after content that was not yet there in the
		// first layout pass has been laid out.
		Handler hd = new Handler();
		hd.postDelayed(new Runnable() {

			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				mScrollView.pageScroll(ScrollView.FOCUS_DOWN);
			}
		}, 500);

		// init runs only from this callback, so until the loader finishes the buttons, pickers and
		// radio group have no listeners and no draft is shown.
		PrebookInfoLoader loader = new PrebookInfoLoader(
				PrebookRegisterActivity.this, true,
				new PrebookInfoLoader.DoAfterGetPrebook() {

					@Override
					public void run() {
						init();

					}
				});

		loader.execute();

	}

	private void init() {
		// Check is aleady start
		if (MetaInfo.getMetaInfo().getPrebook().getActionNow() == 1) {
			if (MetaInfo.getMetaInfo().getPrebook().getTimecounterStart() < 0) {
				canSubmit = true;
			}
		}

		// Listener for Countdown
		mCountdown.setListener(new PrebookCountdown.CountdownListener() {

			@Override
			public void onFinish(PrebookCountdown.FinishType type) {
				if (type == PrebookCountdown.FinishType.START) {
					canSubmit = true;
				} else {
					canSubmit = false;
				}
			}
		}, false);

		// Init City
		cityList = new ArrayList<City>();
		try {
			// get() blocks the UI thread until the province request returns; if it throws,
			// cityList keeps the empty list made just above, so the city picker has no entries.
			cityList = new ProvincesAsyntask().execute().get();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Button Reset
		findViewById(R.id.prebook_btnReset).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						resetForm();
					}
				});

		// Button Register
		findViewById(R.id.prebook_btnRegister).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submit();
					}
				});

		// RadioGroup for sex
		radioSexGroup = (RadioGroup) findViewById(R.id.prebook_detail_radiogroup_sex);

		// radio buttons
		radioButtonMale = (RadioButton) radioSexGroup
				.findViewById(R.id.prebook_detail_radio_male);
		radioButtonFemale = (RadioButton) radioSexGroup
				.findViewById(R.id.prebook_detail_radio_female);

		mEdtFullName = (EditText) findViewById(R.id.prebook__txtFullName);
		mEdtAge = (EditText) findViewById(R.id.prebook__txtAge);
		mEdtEmail = (EditText) findViewById(R.id.prebook__txtEmail);
		mEdtCard = (EditText) findViewById(R.id.prebook__txtIdCard);
		mEdtPhone = (EditText) findViewById(R.id.prebook__txtPhone);

		// Done on the email field, the last input, hides the keyboard and shows the bottom bar
		// again after 500 ms. Returning false lets the editor run its default handling too.
		mEdtEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					mPage.hideKeyboard();
					Handler hd = new Handler();
					hd.postDelayed(new Runnable() {

						@Override
						public void run() {
							mBottomFix.setVisibility(View.VISIBLE);

						}
					}, 500);

				}
				return false;
			}
		});

		// Checking a radio button, including from readOnFile, is the only place mSex changes.
		radioSexGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.prebook_detail_radio_male) {
							mSex = 1;
						} else if (checkedId == R.id.prebook_detail_radio_female) {
							mSex = 0;
						}

					}
				});

		mTxtJob = (TextView) findViewById(R.id.prebook__txtJob);
		// Built here rather than in showJobDialog so the same list is reused each time the dialog
		// opens.
		jobArray = this.getResources().getStringArray(R.array.prebook_jobs);
		jobs = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < jobArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("job", jobArray[i]);
			jobs.add(map);
		}
		mTxtJob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showJobDialog();
			}
		});

		mPage = (SoftKeyboardHandledRelativeLayout) findViewById(R.id.prebook_detail_page);
		// The bottom bar is hidden while the keyboard is up so it does not cover the fields, and
		// shown again 500 ms after the keyboard goes away.
		mPage.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandledRelativeLayout.SoftKeyboardVisibilityChangeListener() {

			@Override
			public void onSoftKeyboardShow() {
				mBottomFix.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onSoftKeyboardHide() {
				Handler hd = new Handler();
				hd.postDelayed(new Runnable() {

					@Override
					public void run() {
						mBottomFix.setVisibility(View.VISIBLE);

					}
				}, 500);
			}
		});

		// Must run after cityList is fetched and after every view above is found, since readOnFile
		// writes into these views. A missing or malformed draft only prints a stack trace.
		initCity();
		try {
			readOnFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the city item layout and its txtCityName view to show job names; the tapped position
	 * becomes mJobId.
	 */
	private void showJobDialog() {
		final ListItemDialog jobDialog = new ListItemDialog(
				PrebookRegisterActivity.this);
		String[] srcName = { "job" };
		int[] destRes = { R.id.txtCityName };
		jobDialog.setTitle(getResources().getString(
				R.string.text_filterdialog_choosejob));
		jobDialog.setAdapter(R.layout.city_item, jobs, srcName, destRes,
				new ListItemDialog.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position,
							HashMap<String, Object> data) {

						mJobId = position;
						mTxtJob.setText(jobArray[position]);

						jobDialog.dismiss();
					}
				});
		jobDialog.show();
	}

	/**
	 * listCity is built in the same order as cityList, so the tapped position in the dialog picks
	 * the matching City directly.
	 */
	private void initCity() {
		final ArrayList<HashMap<String, Object>> listCity = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < cityList.size(); i++) {
			City city = cityList.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("cityname", city.getName());
			map.put("cityid", city.getId());
			listCity.add(map);
		}

		mTxtCity = (TextView) findViewById(R.id.prebook__txtCity);
		mTxtCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ListItemDialog cityDialog = new ListItemDialog(
						PrebookRegisterActivity.this);
				String[] srcName = { "cityname" };
				int[] destRes = { R.id.txtCityName };
				cityDialog.setTitle(getResources().getString(
						R.string.text_filterdialog_choosecity));
				cityDialog.setAdapter(R.layout.city_item, listCity, srcName,
						destRes, new ListItemDialog.OnItemClickListener() {

							@Override
							public void onItemClick(View view, int position,
									HashMap<String, Object> data) {

								// Position and id are the same number, because of how
								// ProvincesAsyntask numbers the cities.
								City selectedCity = cityList.get(position);
								mSelectedCityId = selectedCity.getId();
								mTxtCity.setText(selectedCity.getName());

								cityDialog.dismiss();
							}
						});
				cityDialog.show();
			}
		});
	}

	/**
	 * Reads back the JSON written by saveOnFile and fills each field whose key is present and not
	 * null. A throw part way leaves the fields read so far filled.
	 */
	public void readOnFile() throws Exception {
		FileHandler fileHandler = new FileHandler();
		String json = fileHandler.readFile(getApplicationContext(),
				"register_form.txt");
		Log.d("TEMP", json);
		JSONObject jsonObject = new JSONObject(json);
		if (!jsonObject.isNull("name"))
			mEdtFullName.setText(jsonObject.getString("name"));
		if (!jsonObject.isNull("card"))
			mEdtCard.setText(jsonObject.getString("card"));

		// Checking a radio button fires the group listener, which sets mSex to the same value; any
		// value other than 1 or 0 checks nothing.
		if (!jsonObject.isNull("sex")) {
			int iSex = jsonObject.getInt("sex");
			if (iSex == 1)
				radioButtonMale.setChecked(true);
			else if (iSex == 0)
				radioButtonFemale.setChecked(true);
		}

		if (!jsonObject.isNull("phone"))
			mEdtPhone.setText(jsonObject.getString("phone"));
		if (!jsonObject.isNull("age"))
			mEdtAge.setText(jsonObject.getString("age"));
		if (!jsonObject.isNull("email"))
			mEdtEmail.setText(jsonObject.getString("email"));
		if (!jsonObject.isNull("province")) {
			// The saved province is a city id that is used as a list position, which only works
			// while ids equal positions.
			int iProvinceId = jsonObject.getInt("province");
			mTxtCity.setText(cityList.get(iProvinceId).getName());
			mSelectedCityId = iProvinceId;
		}
		if (!jsonObject.isNull("job")) {
			int iJob = jsonObject.getInt("job");
			mJobId = iJob;
			mTxtJob.setText(jobArray[mJobId]);

		}
		// The modelId key is written to the draft but nothing is restored from it.
		if (!jsonObject.isNull("modelId")) {
		}

	}

	/**
	 * Keeps every card number submitted on this device as one comma-separated string under
	 * IdCardList. Example: "123456789" then "987654321" gives "123456789,987654321", and sending
	 * "123456789" again adds nothing because the list already contains it.
	 */
	public void saveIdCardInSharedPreferences(String idCard) {
		SharedPreferencesUtil sharedPreferences = new SharedPreferencesUtil(
				getApplicationContext());
		String idCardList = sharedPreferences.getItem("IdCardList", "");
		if (idCardList.isEmpty() || idCardList.equals("")
				|| idCardList == null) {
			idCardList += idCard;
		} else {
			if (!idCardList.contains(idCard)) {
				idCardList += "," + idCard;
			}
		}
		sharedPreferences.saveItem("IdCardList", idCardList);
	}

	/**
	 * The draft and the card number are saved before the network and canSubmit checks, so they are
	 * kept even when nothing is posted.
	 */
	public void submit() {
		TelephonyManager tm = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		strImei = tm.getDeviceId();
		if (!validateForm()) {
			errorAlertDialog.setDialogMessage(error).show();
		} else {
			saveOnFile(); // Save Note for later

			// Remember the card id in SharedPreferences
			saveIdCardInSharedPreferences(mEdtCard.getText().toString());

			// Field names are what the register endpoint reads; the age text is sent as birthday,
			// and address is always "default".
			List<NameValuePair> registerInfo = new ArrayList<NameValuePair>();
			registerInfo.add(new BasicNameValuePair("status", "finish"));
			registerInfo.add(new BasicNameValuePair("fullname", mEdtFullName
					.getText().toString()));
			registerInfo.add(new BasicNameValuePair("birthday", mEdtAge
					.getText().toString()));
			registerInfo.add(new BasicNameValuePair("phone", mEdtPhone
					.getText().toString()));
			registerInfo.add(new BasicNameValuePair("gender", mSex + ""));
			registerInfo.add(new BasicNameValuePair("idcard", mEdtCard
					.getText().toString()));
			registerInfo.add(new BasicNameValuePair("email", mEdtEmail.getText()
					.toString()));
			registerInfo.add(new BasicNameValuePair("address", "default"));
			registerInfo.add(new BasicNameValuePair("province", mSelectedCityId
					+ ""));
			// The job's text is sent rather than its index.
			registerInfo.add(new BasicNameValuePair("job", jobArray[mJobId]));

			registerInfo.add(new BasicNameValuePair("campain_id", campaignId));
			registerInfo.add(new BasicNameValuePair("model_id", modelId + ""));
			registerInfo.add(new BasicNameValuePair("is_app", "1"));
			registerInfo.add(new BasicNameValuePair("act", "mobile"));
			registerInfo.add(new BasicNameValuePair("imei", strImei));

			if (Const.haveInternet(getApplicationContext())) {
				if (canSubmit) {
					try {
						PrebookRegisterAsynctask task = new PrebookRegisterAsynctask();
						// get() blocks the UI thread until the post finishes; the task's progress
						// dialog is shown before that. Any failure, including a reply that is not
						// JSON, only prints a stack trace and shows no dialog.
						String response = task.execute(registerInfo).get();
						JSONObject jsonResponse = new JSONObject(response);
						String info = null;
						if (!jsonResponse.isNull("info")) {
							info = jsonResponse.getString("info");
						}

						NotifyAlertDialog resultDialog = new NotifyAlertDialog(
								this)
								.setDialogTitle(
										getResources()
												.getString(
														R.string.prebook_register_result))
								.setDialogMessage(Html.fromHtml(info))
								.setPositiveClickListener(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						resultDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					errorAlertDialog.setDialogMessage(
							getString(R.string.msg_error_cantsubmit)).show();
				}
			} else {
				errorAlertDialog.setDialogMessage(
						getString(R.string.network_unavaliable)).show();
			}
		}
	}

	/**
	 * Saves the current form as a JSON draft for readOnFile. sex, province, job and modelId are
	 * written as bare numbers and the rest as quoted strings. Example: name An, sex 1, province 3
	 * gives {"name":"An",...,"sex":1,...,"province":3,...}.
	 */
	public void saveOnFile() {
		String name = mEdtFullName.getText().toString();
		String card = mEdtCard.getText().toString();
		String sex = mSex + "";

		String phone = mEdtPhone.getText().toString();
		String age = mEdtAge.getText().toString();
		String email = mEdtEmail.getText().toString();
		String province = mSelectedCityId + "";
		String job = mJobId + "";

		String json = "{\"name\":\""
				+ name
				+ "\",\"card\":\""
				+ card
				+ "\",\"sex\":"
				+ sex
				+ ",\"phone\":\""
				+ phone
				+ "\",\"age\":\""
				+ age
				+ "\",\"email\":\""
				+ email
				+ "\",\"province\":"
				+ province
				+ ",\"job\":"
				+ job
				+ ",\"modelId\":"
				+ modelId
				+ "}";
		new FileHandler().createFile(PrebookRegisterActivity.this,
				"register_form.txt", json);
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported. Example: a phone of
	 * "912345678" passes the empty check but fails because it does not start with '0', before its
	 * length or pattern are checked.
	 */
	public boolean validateForm() {
		error = "";
		if (error.length() == 0 && mEdtFullName.getText().toString().equals("")) {
			error = getString(R.string.text_require_name);
		} else if (error.length() == 0
				&& mEdtCard.getText().toString().equals("")) {
			error = getString(R.string.text_require_card);
		} else if (error.length() == 0
				&& (mEdtCard.getText().toString().length() < 9 || mEdtCard
						.getText().toString().length() > 11)) {
			error = getString(R.string.text_error_card);
		} else if (error.length() == 0 && mSex == -1) {
			error = getString(R.string.text_require_sex);
		} else if (error.length() == 0
				&& mEdtPhone.getText().toString().equals("")) {
			error = getString(R.string.text_require_phone);
		} else if (error.length() == 0
				&& mEdtPhone.getText().toString().length() > 0
				&& mEdtPhone.getText().toString().charAt(0) != '0') {
			error = getString(R.string.text_require_phone_notvalidate);
		} else if (error.length() == 0
				&& (mEdtPhone.getText().toString().length() < 9 || mEdtPhone
						.getText().toString().length() > 11)) {
			error = getString(R.string.text_require_phone_notvalidate);
		} else if (error.length() == 0
				&& !Patterns.PHONE.matcher(mEdtPhone.getText().toString())
						.matches()) {
			error = getString(R.string.text_require_phone_notvalidate);
		} else if (error.length() == 0
				&& mEdtAge.getText().toString().equals("")) {
			error = getString(R.string.text_require_age);
		} else if (error.length() == 0
				&& mEdtEmail.getText().toString().equals("")) {
			error = getString(R.string.text_require_email);
		} else if (error.length() == 0
				&& !Patterns.EMAIL_ADDRESS.matcher(
						mEdtEmail.getText().toString()).matches()) {
			error = getString(R.string.text_require_email_notvalidate);
		} else if (error.length() == 0 && mSelectedCityId == 0) {
			error = getString(R.string.text_require_province);
		} else if (error.length() == 0 && mJobId == 0) {
			error = getString(R.string.text_require_job);
		} else if (error.length() == 0 && modelId == 0) {
			error = getString(R.string.text_require_product);
		}

		// True only when no check set an error message.
		return !(error.length() != 0);

	}

	/**
	 * Fetches the province names as a JSON array of strings and numbers the cities by array index.
	 * A bad reply ends the loop early and returns the cities built so far, or none.
	 */
	private class ProvincesAsyntask extends
			AsyncTask<Void, Void, ArrayList<City>> {
		ArrayList<City> cities;
		Request request;
		String url;
		String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cities = new ArrayList<City>();
			url = "http://register.example/prebook/index/get-list-provinces";
		}

		@Override
		protected ArrayList<City> doInBackground(Void... params) {
			request = new Request(url);
			response = request.getResponse();
			try {
				JSONArray jsonArr = new JSONArray(response);

				for (int i = 0; i < jsonArr.length(); i++) {
					City city = new City();
					city.setId(i);
					city.setName(jsonArr.get(i).toString());
					cities.add(city);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return cities;
		}
	}

	/**
	 * Clears only the text fields; the sex, city and job choices stay as they were.
	 */
	private void resetForm() {
		mEdtAge.setText("");
		mEdtCard.setText("");
		mEdtEmail.setText("");
		mEdtFullName.setText("");
		mEdtPhone.setText("");
	}

	/**
	 * Posts the registration fields and returns the raw reply body, which submit reads with get().
	 */
	public class PrebookRegisterAsynctask extends
			AsyncTask<List<NameValuePair>, Void, String> {
		String url;
		Request request;

		/**
		 * Runs on the UI thread before the background post, so the request object and the progress
		 * dialog are ready before doInBackground.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			url = "http://register.example/prebook/index/registerprocess";
			request = new Request();
			mProcessDialog = new CircularProgressDialog(
					PrebookRegisterActivity.this,
					PrebookRegisterActivity.this.getResources().getString(
							R.string.text_processing));
			mProcessDialog.show();
		}

		private CircularProgressDialog mProcessDialog;

		/**
		 * Only the first list passed to execute is sent.
		 */
		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			request.postData(url, params[0]);
			return request.getResponse();
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the progress dialog only if it is still showing.
			if (mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void updateFragContentTopClearance() {

	}

	@Override
	protected int getSelfNavDrawerItem() {
		// No navigation drawer item is marked as current for this screen.
		return NAVDRAWER_ITEM_INVALID;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.empty, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
