/*
 * Collects answers to a five-question survey and posts them for the promotion id given by the
 * "Pro_ID" extra. Radio groups, checkboxes and text watchers write into the shared answer map as
 * the user interacts, keyed "1" to "5" by question, so the map holds the latest choice for each
 * question. Pressing send disables the button and starts sendFeedBack, which snapshots the map,
 * turns it into JSON through hashmap2Json and posts it as the "answer" form field. Back on the UI
 * thread it shows either the request error or, on error_code 0, the server's message with an OK
 * that finishes the activity.
 */
package vn.solvotia.mobivip.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.ui.CircularProgressDialog;
import vn.solvotia.mobivip.ui.NotifyAlertDialog;

public class SurveyActivity extends BaseActivity {

	// Data
	String TAG = "SurveyActivity";

	// View
	protected NotifyAlertDialog alert;

	// Loading
	CircularProgressDialog mDialog;

	RadioGroup groupSurvey1;
	RadioGroup groupSurvey2;
	RadioGroup groupSurvey4;

	CheckBox cb3a;
	CheckBox cb3b;
	CheckBox cb3c;
	CheckBox cb3d;
	CheckBox cb3e;

	EditText etOption1;
	EditText etOption2;
	EditText etOption5;
	TextView sendBtn;
	String strAnswer1;
	String strAnswer2;
	String strAnswer5;

	/**
	 * Maps question number to answer code; a question the user never touched has no entry and is
	 * left out of the posted JSON.
	 */
	HashMap<String, String> answer = new HashMap<String, String>();

	int proId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Defaults to 0 when the extra is absent; it is sent as the pro_id query parameter.
		proId = getIntent().getIntExtra("Pro_ID", 0);

		// Blocking spinner shown while the post runs; touching outside it does not dismiss it.
		mDialog = new CircularProgressDialog(this, "");
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.setCanceledOnTouchOutside(false);

		// Default alert whose OK only dismisses it; the success path in onPostExecute swaps in a
		// listener that finishes the activity.
		alert = new NotifyAlertDialog(this).setDialogType(NotifyAlertDialog.DialogType.NOTIFY, NotifyAlertDialog.DialogButtonPosition.RIGHT).setPositiveClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		sendBtn = (TextView) findViewById(R.id.okButton);
		etOption1 = (EditText) findViewById(R.id.etOptionSurvey1);
		// The free-text fields for questions 1 and 2 stay hidden until an option that reveals them
		// is picked.
		etOption1.setVisibility(View.GONE);
		etOption2 = (EditText) findViewById(R.id.etOptionSurvey2);
		etOption2.setVisibility(View.GONE);

		cb3a = (CheckBox) findViewById(R.id.checkbox3a);
		cb3b = (CheckBox) findViewById(R.id.checkbox3b);
		cb3c = (CheckBox) findViewById(R.id.checkbox3c);
		cb3d = (CheckBox) findViewById(R.id.checkbox3d);
		cb3e = (CheckBox) findViewById(R.id.checkbox3e);

		groupSurvey1 = (RadioGroup) findViewById(R.id.radioGroupSurvey1);
		groupSurvey1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Options a to c store the fixed codes 1 to 3. Option d shows the text field and
				// stores an empty string until the user types, when the watcher below replaces it
				// with the typed text.
				switch (checkedId) {
				case R.id.radiobt1a:
					etOption1.setVisibility(View.GONE);
					answer.put("1", "1");
					break;
				case R.id.radiobt1b:
					etOption1.setVisibility(View.GONE);
					answer.put("1", "2");
					break;
				case R.id.radiobt1c:
					etOption1.setVisibility(View.GONE);
					answer.put("1", "3");
					break;
				case R.id.radiobt1d:
					etOption1.setVisibility(View.VISIBLE);
					answer.put("1", "");
					break;
				default:
					break;
				}

			}
		});
		etOption1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Overwrites answer "1" with the full current text on every keystroke, so the
				// entry ends as the final text.
				strAnswer1 = s.toString();
				answer.put("1", strAnswer1);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		groupSurvey2 = (RadioGroup) findViewById(R.id.radioGroupSurvey2);
		groupSurvey2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Here both d and e reveal the text field: d starts from an empty answer and e
				// from code 4, and typing replaces either.
				switch (checkedId) {
				case R.id.radiobt2e:
					etOption2.setVisibility(View.VISIBLE);
					answer.put("2", "4");
					break;
				case R.id.radiobt2a:
					etOption2.setVisibility(View.GONE);
					answer.put("2", "1");
					break;
				case R.id.radiobt2b:
					etOption2.setVisibility(View.GONE);
					answer.put("2", "2");
					break;
				case R.id.radiobt2c:
					etOption2.setVisibility(View.GONE);
					answer.put("2", "3");
					break;
				case R.id.radiobt2d:
					etOption2.setVisibility(View.VISIBLE);
					answer.put("2", "");
					break;
				default:
					break;
				}

			}
		});
		etOption2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				strAnswer2 = s.toString();
				answer.put("2", strAnswer2);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Ticked option codes in click order, shared by the five checkbox listeners; it is final
		// so the anonymous classes can capture it.
		final List<String> fieldChecked = new ArrayList<String>();
		cb3a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each box adds or removes its code, then answer "3" is rebuilt. For example,
				// ticking c then a gives "3:1", and unticking both leaves "". remove is given a
				// String, so it removes by value rather than by index.
				if (cb3a.isChecked()) {
					fieldChecked.add("1");
				} else {
					fieldChecked.remove("1");
				}
				answer.put("3", list2Str(fieldChecked));
			}
		});
		cb3b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cb3b.isChecked()) {
					fieldChecked.add("2");
				} else {
					fieldChecked.remove("2");
				}
				answer.put("3", list2Str(fieldChecked));
			}
		});
		cb3c.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cb3c.isChecked()) {
					fieldChecked.add("3");
				} else {
					fieldChecked.remove("3");
				}
				answer.put("3", list2Str(fieldChecked));
			}
		});
		cb3d.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cb3d.isChecked()) {
					fieldChecked.add("4");
				} else {
					fieldChecked.remove("4");
				}
				answer.put("3", list2Str(fieldChecked));
			}
		});
		cb3e.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cb3e.isChecked()) {
					fieldChecked.add("5");
				} else {
					fieldChecked.remove("5");
				}
				answer.put("3", list2Str(fieldChecked));
			}
		});
		groupSurvey4 = (RadioGroup) findViewById(R.id.radioGroupSurvey4);
		groupSurvey4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only two options, stored as codes 1 and 2.
				switch (checkedId) {
				case R.id.radiobt4a:
					answer.put("4", "1");
					break;
				case R.id.radiobt4b:
					answer.put("4", "2");
					break;
				default:
					break;
				}

			}
		});
		etOption5 = (EditText) findViewById(R.id.etOptionSurvey5);
		etOption5.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				strAnswer5 = s.toString();
				answer.put("5", strAnswer5);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays disabled until onPostExecute re-enables it, so repeated taps cannot start
				// overlapping posts.
				v.setEnabled(false);
				new sendFeedBack().execute();

			}

		});
	}

	/***
	 * Input:Mot list eg:{"abc","xyz"... Output:Chuoi string dc noi voi nhau
	 * boi :. Eg: abc:xyz
	 */
	String list2Str(List ls) {
		// Appends each element followed by ":" and then drops the trailing separator: ["1","3"]
		// becomes "1:3:" and then "1:3". A null or empty list yields "".
		String rs = "";
		if (ls != null && ls.size() > 0) {
			for (int i = 0; i < ls.size(); i++) {
				rs += ls.get(i) + ":";
			}
			rs = rs.substring(0, rs.length() - 1);
		}
		return rs;
	}

	/***
	 * Input:1 Hashmap eg:{key1=value1, key2=value2} output:1 string eg:
	 * {"key1":"value1","key2":"value2"}
	 * 
	 * @param map
	 * @return
	 */
	String hashmap2Json(HashMap<String, String> map) {
		String s = "";
		if (map != null) {
			// Each entry becomes a string member, so a map holding 3="2:5" gives {"3":"2:5"}; a
			// null map yields "".
			JSONObject js = new JSONObject(map);
			s = js.toString();
		}

		return s;
	}

	/***
	 * send feedback
	 * 
	 * @input: câu trả lời của người dùng(dang hashmap)
	 * @return post data to server
	 */
	// send FeedBack
	private class sendFeedBack extends AsyncTask<Void, Void, Request> {

		// Copied on the calling UI thread so later edits don't touch the map being read.
		final HashMap<String, String> answerCopy = new HashMap<String, String>(answer);

		/**
		 * Runs on the UI thread when send is pressed, so the spinner appears before the background
		 * work starts.
		 */
		public sendFeedBack() {
			mDialog.show();
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Request doInBackground(Void... params) {

			// Runs on a worker thread, hence it reads the snapshot rather than answer.
			String as = hashmap2Json(answerCopy);
			Log.d(TAG, "map:" + as);

			Request rq = new Request();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("answer", as));

			// The blocking post happens here; onPostExecute reads its response or error back from
			// rq.
			rq.postData("http://api.app-server.example/user/survey/post-survey?pro_id=" + proId, nameValuePairs);

			return rq;
		}

		@Override
		protected void onPostExecute(Request rq) {
			sendBtn.setEnabled(true);
			Log.d(TAG, "respone:" + rq.getResponse());

			// A request-level error from Request takes precedence, and its description is shown in
			// the default alert.
			if (rq.getError() != null) {
				alert.setDialogMessage(rq.getError().getDescription()).show();
			} else {
				String respone = rq.getResponse();
				try {
					JSONObject responeObj = new JSONObject(respone);

					// A response that is not JSON or lacks error_code ends in the JSONException
					// branch with no dialog; a non-zero code also shows nothing.
					int error_code = responeObj.getInt("error_code");
					if (error_code == 0) {
						alert.setDialogTitle(getString(R.string.text_dialog_title_notify));
						String notify = responeObj.getString("error_description");
						alert.setDialogMessage(notify);
						// Replaces the dismiss-only listener so that confirming the success
						// message closes the survey.
						alert.setPositiveClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						alert.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Hidden after both the error branch and the response branch.
			mDialog.dismiss();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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

}
