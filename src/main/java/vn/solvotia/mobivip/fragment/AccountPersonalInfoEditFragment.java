/*
 * Shows a user's profile in four sections (basic info, education and work, favourites, contact)
 * and, for the logged-in user, lets each section be edited and saved on its own. The task value,
 * set before the view is created, picks the mode. Edit mode works on a clone of the logged-in
 * user, and any other value falls back to read-only viewing of UserInfoActivity.mUser.
 * onCreateView loads that user, initLayout looks up and wires the widgets, and dataToView fills
 * them. Each save button collects that section's changed, non-empty fields against the snapshot
 * and hands them to postDataToServer. On success the matching update method copies the same fields
 * into the live logged-in user before the snapshot is cloned again.
 */
package vn.solvotia.mobivip.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.activity.BaseActivity;
import vn.solvotia.mobivip.activity.UserInfoActivity;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.City;
import vn.solvotia.mobivip.model.District;
import vn.solvotia.mobivip.model.MetaInfo;
import vn.solvotia.mobivip.ui.CircularProgressDialog;
import vn.solvotia.mobivip.ui.ListItemDialog;
import vn.solvotia.mobivip.ui.NotifyAlertDialog;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.GlobalApplication;
import vn.solvotia.mobivip.widget.ScrollTabHolderFragment;

public class AccountPersonalInfoEditFragment extends ScrollTabHolderFragment {
    /**
     * TAG is also the screen name sent to the analytics tracker in onCreateView.
     */
    String TAG = "AccountPersonalInfoEditFragment";
    /**
     * Looked up from the application in onCreateView and used only there, to send the screen-view
     * hit.
     */
    Tracker tracker;
    public int getTask() {
        return task;
    }

    public void setTask(int _task) {
        this.task = _task;
    }
    /**
     * An int field starts at 0, which equals TASK_VIEW_OTHER_PEOPLE_PROFILE, so a fragment whose
     * setTask was never called opens read-only. setTask(TASK_VIEW_EDIT_SEFT_PROFILE) must run
     * before onCreateView to get edit mode.
     */
    private int task;
    public static final int TASK_VIEW_OTHER_PEOPLE_PROFILE = 0;
    public static final int TASK_VIEW_EDIT_SEFT_PROFILE = 1;
    /**
     * Gender picked in this view. It is -1 until the popup is used, then 1 when the chosen title
     * matches the male string and 0 for any other title. Any value of 0 or more is posted on the
     * next basic-info save, even when it equals the stored gender.
     */
    protected int mSelectSex = -1;
    /**
     * The user the widgets show and that the commit and update methods compare against. In edit
     * mode it is a clone of the logged-in user; in view mode it is the activity's shared user
     * object itself.
     */
    private User mUserInfoData;

    /**
     * Only the getter reads userId in this class; loading and saving go through mUserInfoData and
     * the logged-in user instead.
     */
    String userId;
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    //User interface
    private RelativeLayout mRowBasicInfoHeader, mRowEduHeader, mRowLikeHeader, mRowContactHeader;
    /**
     * Each container holds one section's fields and sits under the matching header; the header
     * taps show one container and hide the other three.
     */
    private LinearLayout mRowBasicInfoContainer, mRowEduContainer, mRowLikeContainer, mRowContactContainer;
    private ImageView mBtnSaveInfo, mBtnSaveEdu, mBtnSaveLike, mBtnSaveContact;
    private TextView mTxtSex;
    private TextView mTxtDateOfBirth;
    private TextView mTxtCity;
    private TextView mTxtDistrict;
    private TextView mBtnLogout;
    private EditText mTxtFullName, mTxtIntro, mTxtUniversity, mTxtWork, mTxtCompany;
    private EditText mTxtSport, mTxtComic, mTxtFilm, mTxtMusic;
    private EditText mTxtAddress, mTxtPhone, mTxtYahoo, mTxtFacebook;

    View view;
    /**
     * Ids of the selected city and district, where 0 means none chosen. dataToView seeds them from
     * the user and the city and district dialogs overwrite them. onCommitContact compares them
     * with the snapshot, and choosing a new city resets districtId to 0.
     */
    private int cityId,districtId;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_account_personal_info_edit, null);
        if(getTask() == TASK_VIEW_EDIT_SEFT_PROFILE){
            try {
                // In self mode mUserInfoData is a clone, so it is a snapshot taken when the view
                // is created. The commit methods compare against this snapshot and write changes
                // into the live logged-in user, and the snapshot is refreshed after a save.
                // If cloning throws, mUserInfoData stays null and dataToView shows nothing.
                mUserInfoData = ((User) LoginManager.getManager().getLoggedInUser()).clone();
            } catch (Exception e) { e.printStackTrace(); }
        }else{
            // Any task other than edit mode is normalised here, so later checks of getTask see
            // exactly one of the two constants.
            setTask(TASK_VIEW_OTHER_PEOPLE_PROFILE);
            // No clone is taken in view mode; the fragment reads UserInfoActivity.mUser directly.
            // The commit methods can't be reached in this mode, because initLayout hides every
            // save button.
            mUserInfoData = UserInfoActivity.mUser;
        }

        //Tracker
        tracker = ((GlobalApplication) getActivity().getApplication()).getTracker(
                GlobalApplication.TrackerName.APP_TRACKER);
        // A screen-view hit named by TAG is sent each time the view is created, so recreating the
        // view counts as another view.
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);

        // initLayout must run before dataToView, because dataToView writes into the widget fields
        // that initLayout looks up. initLayout in turn reads mUserInfoData for the birthday
        // picker, so the user is loaded above first.
        initLayout();
        dataToView(mUserInfoData);

        return view;
    }
    /**
     * Looks up every widget and attaches the save, header, birthday, gender, city, district and
     * logout handlers. In view mode it then hides the save and logout buttons and locks the
     * basic-info fields. It reads mUserInfoData and MetaInfo's city list, so both must be
     * available when it runs.
     */
    private void initLayout() {

        //Save button
        mBtnSaveInfo = ((ImageView) view.findViewById(R.id.fragment_apie_hide_headerinfor_save));
        mBtnSaveEdu = ((ImageView) view.findViewById(R.id.fragment_apie_hide_headeredur_save));
        mBtnSaveLike = ((ImageView) view.findViewById(R.id.fragment_apie_hide_headerlike_save));
        mBtnSaveContact = ((ImageView) view.findViewById(R.id.fragment_apie_hide_headercontact_save));
        // Each save button commits only its own section; no commit method posts fields belonging
        // to another section.
        mBtnSaveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommitBaseInfomation();
            }
        });
        mBtnSaveEdu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommitEducationAndWork();
            }
        });
        mBtnSaveLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommitFavourite();
            }
        });
        mBtnSaveContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommitContact();
            }
        });

        //Header
        mRowBasicInfoHeader = (RelativeLayout) view.findViewById(R.id.fragment_apie_hide_headerinfo_header);
        mRowEduHeader = (RelativeLayout) view.findViewById(R.id.fragment_apie_hide_headeredu_header);
        mRowLikeHeader = (RelativeLayout) view.findViewById(R.id.fragment_apie_hide_headerlike_header);
        mRowContactHeader = (RelativeLayout) view.findViewById(R.id.fragment_apie_hide_headercontact_header);

        //Container
        mRowBasicInfoContainer = (LinearLayout) view.findViewById(R.id.fragment_apie_hide_headerinfo_container);
        mRowEduContainer = (LinearLayout) view.findViewById(R.id.fragment_apie_hide_headeredu_container);
        mRowLikeContainer = (LinearLayout) view.findViewById(R.id.fragment_apie_hide_headerlike_container);
        mRowContactContainer = (LinearLayout) view.findViewById(R.id.fragment_apie_hide_headercontact_container);

        //Check if this is self-user-profile
        if(getTask() == TASK_VIEW_EDIT_SEFT_PROFILE){
            mRowBasicInfoHeader.setVisibility(View.VISIBLE);
            mRowEduHeader.setVisibility(View.VISIBLE);
            mRowLikeHeader.setVisibility(View.VISIBLE);
            mRowContactHeader.setVisibility(View.VISIBLE);
            mRowBasicInfoContainer.setVisibility(View.VISIBLE);
            mRowEduContainer.setVisibility(View.VISIBLE);
            mRowLikeContainer.setVisibility(View.VISIBLE);
            mRowContactContainer.setVisibility(View.VISIBLE);
            //Set header click listenner
            mRowBasicInfoHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapsAll();
                    expand(mRowBasicInfoContainer);
                }
            });

            mRowEduHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapsAll();
                    expand(mRowEduContainer);
                }
            });

            mRowLikeHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapsAll();
                    expand(mRowLikeContainer);
                }
            });

            mRowContactHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapsAll();
                    expand(mRowContactContainer);
                }
            });
        }else {
            // In view mode only the basic-info header and container are made visible here. The
            // other sections keep the visibility the layout gives them, and no header listeners
            // are attached, so nothing collapses.
            mRowBasicInfoHeader.setVisibility(View.VISIBLE);
            mRowBasicInfoContainer.setVisibility(View.VISIBLE);
        }

        //Basic infomation textbox
        mTxtFullName = ((EditText) view.findViewById(R.id.fragment_apie_txtFullName));
        mTxtDateOfBirth = ((TextView) view.findViewById(R.id.fragment_apie_txtDateOfBirth));
        mTxtSex = ((TextView) view.findViewById(R.id.fragment_apie_txtSex));
        mTxtIntro = ((EditText) view.findViewById(R.id.fragment_apie_txtIntro));
        //Date dialog


        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        try {
            // A null mUserInfoData throws a NullPointerException here, which lands in the catch
            // below and leaves the picker at today.
            if ((mUserInfoData.getBirthday() != null) && (!mUserInfoData.getBirthday().isEmpty())) {
                String saveDate = mUserInfoData.getBirthday();
                // The stored birthday is parsed with the pattern dd-MM-yyyy only to choose where
                // the picker opens. On a parse failure or an empty value the picker opens at
                // today.
                Calendar dateTime = Const.formatDate(saveDate,"dd-MM-yyyy");
                year = dateTime.get(Calendar.YEAR);
                month = dateTime.get(Calendar.MONTH);
                day = dateTime.get(Calendar.DAY_OF_MONTH);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Final copies are taken once, so the picker always reopens at the birthday loaded when
        // the layout was built (or at today), not at the date picked last.
        final int finalYear = year;
        final int finalMonth = month;
        final int finalDay = day;
        mTxtDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog; the listener below decides whether the picked date
                // is written back.
                new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int selectedYear,
                                                  int selectedMonth, int selectedDay) {
                                final Calendar c = Calendar.getInstance();
                                int year = c.get(Calendar.YEAR);
                                int month = c.get(Calendar.MONTH);
                                int day = c.get(Calendar.DAY_OF_MONTH);
                                // Rejects dates after today by comparing year, then month, then
                                // day. With today on the 10th, picking the 11th of the current
                                // month passes the first two clauses and fails the third, so the
                                // toast is shown and the text stays unchanged. Picking today
                                // itself is accepted.
                                if((selectedYear > year) ||
                                        ((selectedYear == year)&&(selectedMonth > month)) ||
                                         ((selectedYear == year)&&(selectedMonth == month)&&(selectedDay > day)))
                                {
                                    Toast.makeText(getActivity(),getResources().getString(R.string.text_error_wrongdate), Toast.LENGTH_SHORT).show();
                                }else{
                                    // The picker's month is zero-based, so month index 2 is
                                    // written as 3. Day and month are not zero-padded, so a
                                    // single-digit day or month appears as one digit. This text is
                                    // what onCommitBaseInfomation later compares and posts.
                                    mTxtDateOfBirth.setText(selectedDay + "-"
                                            + (selectedMonth + 1) + "-" + selectedYear);
                                }

                            }
                        }, finalYear, finalMonth, finalDay).show();
            }
        });

        // A new PopupMenu is built on each tap and anchored to the gender field.
        mTxtSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(getActivity(), mTxtSex);
                popup.getMenuInflater()
                        .inflate(R.menu.choose_gender, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        mTxtSex.setText(item.getTitle());
                        // Picking a gender reveals the basic-info save button; edits to the other
                        // fields don't change its visibility.
                        mBtnSaveInfo.setVisibility(View.VISIBLE);
                        // The choice is decided by comparing the item's title with the male
                        // string, so mSelectSex depends on the menu titles matching that resource.
                        if(item.getTitle().equals(getString(R.string.text_account_gender_male))){
                            mSelectSex = 1;
                        }else{
                            mSelectSex = 0;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });


        //Education infomation textbox
        mTxtUniversity = ((EditText) view.findViewById(R.id.fragment_apie_txtUniversity));
        mTxtWork = ((EditText) view.findViewById(R.id.fragment_apie_txtWork));
        mTxtCompany = ((EditText) view.findViewById(R.id.fragment_apie_txtCompany));

        //Like infomation textbox
        mTxtSport = ((EditText) view.findViewById(R.id.fragment_apie_txtSport));
        mTxtComic = ((EditText) view.findViewById(R.id.fragment_apie_txtComic));
        mTxtFilm = ((EditText) view.findViewById(R.id.fragment_apie_txtFilm));
        mTxtMusic = ((EditText) view.findViewById(R.id.fragment_apie_txtMusic));

        //Contact infomation textbox
        mTxtAddress = ((EditText) view.findViewById(R.id.fragment_apie_txtAddress));
        mTxtDistrict = ((TextView) view.findViewById(R.id.fragment_apie_txtDistrict));
        mTxtCity = ((TextView) view.findViewById(R.id.fragment_apie_txtCity));
        mTxtPhone = ((EditText) view.findViewById(R.id.fragment_apie_txtPhone));
        mTxtYahoo = ((EditText) view.findViewById(R.id.fragment_apie_txtYahoo));
        mTxtFacebook = ((EditText) view.findViewById(R.id.fragment_apie_txtFacebook));

        //Logout button
        mBtnLogout = ((TextView) view.findViewById(R.id.fragment_apie_button_logout));
        // Logout is handed to the host activity's drawer navigation, so the host must be a
        // BaseActivity or the cast throws.
        mBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)getActivity()).goToNavDrawerItem(12);
            }
        });
       //City list
        final ArrayList<HashMap<String, Object>> listCity = new ArrayList<>();
        for (City city : MetaInfo.getMetaInfo().getFullCityList()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("cityname", city.getName());
            map.put("cityid", city.getId());
            listCity.add(map);
        }
        mTxtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is created on every tap of the city field, reusing the list built
                // above.
                final ListItemDialog cityDialog = new ListItemDialog(getActivity());
                String[] srcName = {"cityname"};
                int[] destRes = {R.id.txtCityName};
                cityDialog.setTitle(getActivity().getString(R.string.text_filterdialog_choosecity));
                cityDialog.setAdapter(R.layout.city_item, listCity, srcName, destRes, new ListItemDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, HashMap<String, Object> data) {

                        City city = MetaInfo.getMetaInfo().getFullCityList().get(position);
                        cityId = city.getId();
                        mTxtCity.setText(city.getName());
                        // A new city invalidates the old district, so its text is cleared and
                        // districtId reset to 0. The next contact save then sends the province
                        // without a district unless one is picked.
                        mTxtDistrict.setText("");
                        districtId = 0;
                        cityDialog.dismiss();
                    }
                });
                cityDialog.show();

            }
        });


        /**
         * District list
         */
        mTxtDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no city chosen (cityId 0) the tap does nothing, since the district list
                // comes from the selected city.
                if (cityId > 0) {
                    // Unlike the city list, the district rows are rebuilt from the selected city
                    // on every tap. The item handler indexes that same city's district list by
                    // position.
                    final City selectedCity = MetaInfo.getMetaInfo().getCityById(cityId);
                    ArrayList<HashMap<String, Object>> listDistrict = new ArrayList<>();
                    for (District item : selectedCity.getDistricts()) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("districtname", item.getName());
                        map.put("districtid", item.getId());
                        listDistrict.add(map);
                    }
                    final ListItemDialog dialog = new ListItemDialog(getActivity());
                    dialog.setTitle(getActivity().getString(R.string.text_filterdialog_choosedistrict));
                    dialog.setAdapter(R.layout.city_item, listDistrict, new String[]{"districtname", null}, new int[]{R.id.txtCityName, 0}, new ListItemDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, HashMap<String, Object> data) {
                            District district = selectedCity.getDistricts().get(position);
                            // A null entry at that position leaves the district and its text
                            // unchanged, and the dialog is still closed.
                            if (district != null) {
                                districtId = district.getId();
                                mTxtDistrict.setText(district.getName());
                            }
                            dialog.dismiss();

                        }
                    });

                    // OK and Cancel both just close the dialog; a district is chosen only by
                    // tapping a row.
                    dialog.setLeftButton(getActivity().getString(R.string.text_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    }).setRightButton(getActivity().getString(R.string.text_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
        // In view mode every save button and logout are hidden, and the name, intro, birthday and
        // gender fields are locked. The two TextViews are made non-clickable after their listeners
        // were attached. This order matters, because setOnClickListener turns clicking back on.
        if(getTask() == TASK_VIEW_OTHER_PEOPLE_PROFILE){
            mBtnSaveInfo.setVisibility(View.GONE);
            mBtnSaveEdu.setVisibility(View.GONE);
            mBtnSaveContact.setVisibility(View.GONE);
            mBtnSaveLike.setVisibility(View.GONE);
            mBtnLogout.setVisibility(View.GONE);
            setEditTextUnEdit(mTxtFullName);
            mTxtDateOfBirth.setClickable(false);
            mTxtSex.setClickable(false);
            setEditTextUnEdit(mTxtIntro);
        }
    }

    /**
     * Both ScrollTabHolderFragment callbacks are empty; the fragment takes no part in the tab
     * holder's scroll syncing.
     */
    @Override
    public void adjustScroll(int scrollHeight) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    /**
     * Posts only the contact fields that are non-empty or positive and differ from the snapshot.
     * An emptied field is skipped rather than sent as a clear, and with no differences no request
     * is made. For example, with snapshot province 5, choosing city 5 again sends nothing for
     * province.
     */
    protected void onCommitContact() {

        // 2 is only the starting capacity; the list grows to hold all six fields when needed.
        List<NameValuePair> postParams = new ArrayList<>(2);

        //City
        if(cityId > 0 && cityId != mUserInfoData.getProvince()){
            postParams.add(new BasicNameValuePair("province", String.valueOf(cityId)));
        }

        //District
        if(districtId > 0 && districtId != mUserInfoData.getDistrict()){
            postParams.add(new BasicNameValuePair("district", String.valueOf(districtId)));
        }

        //Address
        String address = mTxtAddress.getText().toString();
        if((!address.isEmpty()) && (!address.equals(mUserInfoData.getAddress()))){
            postParams.add(new BasicNameValuePair("address", address));
        }

        //Phone
        String phone = mTxtPhone.getText().toString();
        if((!phone.isEmpty()) && (!phone.equals(mUserInfoData.getPhone()))){
            postParams.add(new BasicNameValuePair("phone", phone));
        }

        //yahoo
        String yahoo = mTxtYahoo.getText().toString();
        if((!yahoo.isEmpty()) && (!yahoo.equals(mUserInfoData.getYahoo()))){
            postParams.add(new BasicNameValuePair("yahoo", yahoo));
        }

        //facebook
        String facebook = mTxtFacebook.getText().toString();
        if((!facebook.isEmpty()) && (!facebook.equals(mUserInfoData.getFacebook()))){
            postParams.add(new BasicNameValuePair("facebook", facebook));
        }

        // An empty list means nothing differs from the snapshot, so no request and no dialog.
        if(postParams.size() > 0) {
            try {
                // updateCurrentContactData has to run before the snapshot is replaced, because it
                // finds the changes by comparing the widgets with the old snapshot. Cloning first
                // would make every comparison equal and copy nothing.
                postDataToServer(postParams, new Callable<Void>() {
                    @Override
                    public Void call() throws CloneNotSupportedException {
                        updateCurrentContactData();
                        mUserInfoData = ((User) LoginManager.getManager().getLoggedInUser()).clone();
                        return null;
                    }
                });

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }

    /**
     * Mirrors onCommitContact's checks field by field, writing the same values into the live
     * logged-in user. It re-reads the widgets when the response arrives, so it matches what was
     * posted only if the fields haven't changed meanwhile.
     */
    private void updateCurrentContactData() {
        //City
        if(cityId > 0 && cityId != mUserInfoData.getProvince()){
            ((User) LoginManager.getManager().getLoggedInUser()).setProvince(cityId);
            // the server drops the old city's district with it
            ((User) LoginManager.getManager().getLoggedInUser()).setDistrict(districtId);
        }

        //District
        if(districtId > 0 && districtId != mUserInfoData.getDistrict()){
            ((User) LoginManager.getManager().getLoggedInUser()).setDistrict(districtId);
        }

        //Address
        String address = mTxtAddress.getText().toString();
        if((!address.isEmpty()) && (!address.equals(mUserInfoData.getAddress()))){
            ((User) LoginManager.getManager().getLoggedInUser()).setAddress(address);
        }

        //Phone
        String phone = mTxtPhone.getText().toString();
        if((!phone.isEmpty()) && (!phone.equals(mUserInfoData.getPhone()))){
            ((User) LoginManager.getManager().getLoggedInUser()).setPhone(phone);
        }

        //yahoo
        String yahoo = mTxtYahoo.getText().toString();
        if((!yahoo.isEmpty()) && (!yahoo.equals(mUserInfoData.getYahoo()))){
            ((User) LoginManager.getManager().getLoggedInUser()).setYahoo(yahoo);
        }

        //facebook
        String facebook = mTxtFacebook.getText().toString();
        if((!facebook.isEmpty()) && (!facebook.equals(mUserInfoData.getFacebook()))){
            ((User) LoginManager.getManager().getLoggedInUser()).setFacebook(facebook);
        }

    }
    /**
     * Applies the same changed-and-non-empty rule to the four favourite fields. The comic field is
     * compared with the user's story value and posted under the key story.
     */
    protected void onCommitFavourite() {
        List<NameValuePair> postParams = new ArrayList<>(2);
        //Movie
        String film = mTxtFilm.getText().toString();
        if((!film.isEmpty()) && (!film.equals(mUserInfoData.getFilm()))){
            postParams.add(new BasicNameValuePair("film", film));
        }

        //Sport
        String sport = mTxtSport.getText().toString();
        if((!sport.isEmpty()) && (!sport.equals(mUserInfoData.getSport()))){
            postParams.add(new BasicNameValuePair("sport", sport));
        }

        //Music
        String music = mTxtMusic.getText().toString();
        if((!music.isEmpty()) && (!music.equals(mUserInfoData.getMusic()))){
            postParams.add(new BasicNameValuePair("music", music));
        }

        //Comic
        String comic = mTxtComic.getText().toString();
        if((!comic.isEmpty()) && (!comic.equals(mUserInfoData.getStory()))){
            postParams.add(new BasicNameValuePair("story", comic));
        }
        if(postParams.size() > 0) {
            try {
                // The update has to run before the snapshot is re-cloned, for the same reason as
                // in onCommitContact.
                postDataToServer(postParams, new Callable<Void>() {
                    @Override
                    public Void call() throws CloneNotSupportedException {
                        updateCurrentFavouriteData();
                        mUserInfoData = ((User) LoginManager.getManager().getLoggedInUser()).clone();
                        return null;
                    }
                });

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }

    /**
     * Copies into the live user exactly the favourites that onCommitFavourite chose, using the
     * same comparisons against the snapshot, which is still the old one at that point.
     */
    protected void updateCurrentFavouriteData() {
        //Movie
        String film = mTxtFilm.getText().toString();
        if((!film.isEmpty()) && (!film.equals(mUserInfoData.getFilm()))){
            ((User) LoginManager.getManager().getLoggedInUser()).setFilm(film);
        }

        //Sport
        String sport = mTxtSport.getText().toString();
        if((!sport.isEmpty()) && (!sport.equals(mUserInfoData.getSport()))){
            ((User) LoginManager.getManager().getLoggedInUser()).setSport(sport);
        }

        //Music
        String music = mTxtMusic.getText().toString();
        if((!music.isEmpty()) && (!music.equals(mUserInfoData.getMusic()))){
            ((User) LoginManager.getManager().getLoggedInUser()).setMusic(music);
        }

        //Comic
        String comic = mTxtComic.getText().toString();
        if((!comic.isEmpty()) && (!comic.equals(mUserInfoData.getStory()))){
            ((User) LoginManager.getManager().getLoggedInUser()).setStory(comic);
        }

    }
    /**
     * Applies the same changed-and-non-empty rule to school, job and company, posted under those
     * keys.
     */
    protected void onCommitEducationAndWork() {

        List<NameValuePair> postParams = new ArrayList<>();
        //University
        String school = mTxtUniversity.getText().toString();
        if((!school.isEmpty()) && (!school.equals(mUserInfoData.getSchool()))){
            postParams.add(new BasicNameValuePair("school", school));
        }

        //Work
        String job = mTxtWork.getText().toString();
        if((!job.isEmpty()) && (!job.equals(mUserInfoData.getJob()))){
            postParams.add(new BasicNameValuePair("job", job));
        }

        //Company
        String company = mTxtCompany.getText().toString();
        if((!company.isEmpty()) && (!company.equals(mUserInfoData.getCompany()))){
            postParams.add(new BasicNameValuePair("company", company));
        }

        if(postParams.size() > 0) {
            try {
                // The update is followed by the snapshot refresh, so the next save compares
                // against the values just stored.
                postDataToServer(postParams, new Callable<Void>() {
                    @Override
                    public Void call() throws CloneNotSupportedException {
                        updateCurrentEducationAndWork();
                        mUserInfoData = ((User) LoginManager.getManager().getLoggedInUser()).clone();
                        return null;
                    }
                });

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }

    /**
     * Copies school, job and company into the live user under the same conditions that
     * onCommitEducationAndWork used to post them.
     */
    protected void updateCurrentEducationAndWork() {

        //University
        String school = mTxtUniversity.getText().toString();
        if((!school.isEmpty()) && (!school.equals(mUserInfoData.getSchool()))){
            ((User) LoginManager.getManager().getLoggedInUser()).setSchool(school);
        }

        //Work
        String job = mTxtWork.getText().toString();
        if((!job.isEmpty()) && (!job.equals(mUserInfoData.getJob()))){
            ((User) LoginManager.getManager().getLoggedInUser()).setJob(job);
        }

        //Company
        String company = mTxtCompany.getText().toString();
        if((!company.isEmpty()) && (!company.equals(mUserInfoData.getCompany()))){
            ((User) LoginManager.getManager().getLoggedInUser()).setCompany(company);
        }

    }

    /**
     * Uses the same changed-and-non-empty rule for name, birthday and intro. A birthday view that
     * still reads the literal dd-mm-yyyy is treated like an empty one and never posted. Gender is
     * posted whenever a choice was made in this view.
     */
    protected void onCommitBaseInfomation() {

        List<NameValuePair> postParams = new ArrayList<>();

        ////Fullname
        String fullname = mTxtFullName.getText().toString();
        if((!fullname.isEmpty()) && (!fullname.equals(mUserInfoData.getFullname()))){
            // The server key for the name is full_name, while the other keys match the user's
            // getter names.
            postParams.add(new BasicNameValuePair("full_name", fullname));
        }

        //Date Of Birth
        String birthday = mTxtDateOfBirth.getText().toString();
        if((!birthday.isEmpty()) && (!birthday.equals("dd-mm-yyyy"))
                && (!birthday.equals(mUserInfoData.getBirthday()))){
            postParams.add(new BasicNameValuePair("birthday", birthday));
        }

        //Sex
        if(mSelectSex >= 0){
            postParams.add(new BasicNameValuePair("sex", "" + mSelectSex));
        }

        //Intro
        String intro = mTxtIntro.getText().toString();
        if((!intro.isEmpty()) && (!intro.equals(mUserInfoData.getIntro()))){
            postParams.add(new BasicNameValuePair("intro", intro));
        }

        if(postParams.size() > 0) {
            try {
                // On success the live user is updated and the snapshot renewed, and only then is
                // the host's account box set up again, so it is rebuilt after the user has
                // changed.
                postDataToServer(postParams, new Callable<Void>() {
                    @Override
                    public Void call() throws CloneNotSupportedException {
                        updateCurrentBaseInfomation();
                        mUserInfoData = ((User) LoginManager.getManager().getLoggedInUser()).clone();
                        ((UserInfoActivity) getActivity()).setupAccountBox();
                        return null;
                    }
                });

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        ((UserInfoActivity) getActivity()).setupAccountBox();
    }

    /**
     * Copies the basic fields into the live user under the same rules as onCommitBaseInfomation.
     * Gender comes from mSelectSex, which is not reset after a save, so later basic-info saves
     * keep sending it.
     */
    protected void updateCurrentBaseInfomation() {

        ////Fullname
        String fullname = mTxtFullName.getText().toString();
        if((!fullname.isEmpty()) && (!fullname.equals(mUserInfoData.getFullname()))){
            ((User) LoginManager.getManager().getLoggedInUser()).setFullname(fullname);
        }

        //Date Of Birth
        String birthday = mTxtDateOfBirth.getText().toString();
        if((!birthday.isEmpty()) && (!birthday.equals("dd-mm-yyyy"))
                && (!birthday.equals(mUserInfoData.getBirthday()))){
            ((User) LoginManager.getManager().getLoggedInUser()).setBirthday(birthday);
        }

        //Sex
        if(mSelectSex >= 0){
            ((User) LoginManager.getManager().getLoggedInUser()).setSex(mSelectSex);
        }

        //Intro
        String intro = mTxtIntro.getText().toString();
        if((!intro.isEmpty()) && (!intro.equals(mUserInfoData.getIntro()))){
            ((User) LoginManager.getManager().getLoggedInUser()).setIntro(intro);
        }

    }

    /**
     * Sends postParams as one update in the background and runs onSuccess on the main thread when
     * the task's result is 0; otherwise the result is the request's error code. onPreExecute runs
     * inside execute() on the caller's thread, while onPostExecute is posted to the main thread and
     * so runs after the calling click handler has returned.
     */
    private void postDataToServer(final List<NameValuePair> postParams, final Callable<Void> onSuccess) {

        // The anonymous task is started at once. Its fields carry the progress dialog, the context
        // and the request between its three callbacks.
        new AsyncTask<Void, Void, Integer>(){

            private Context context;
            private CircularProgressDialog mDialog;
            private NotifyAlertDialog mAlertDialog;
            private Request request;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog is shown before the background work starts and is closed in
                // onPostExecute.
                mDialog = new CircularProgressDialog(getActivity(), null);
                // the screen stays until the answer has come, as the result is shown on it
                mDialog.setCancelable(false);
                mDialog.show();
                // The context is taken here on the caller's thread and later used in onPostExecute
                // to build the result dialog and read its strings.
                context = getActivity();
            }

            @Override
            protected Integer doInBackground(Void... params) {

                // This runs on a background thread. The request's error and status are read as
                // soon as postData returns.
                request = new Request();
                request.postData("https://api.example/user/index/update-user-info/",postParams);
                if(request.getError()!= null){
                    // The server's error code becomes the task's result; onPostExecute treats only
                    // 0 as success.
                    return request.getError().getErrorCode();
                }
                // no answer from the server is no success either
                if(request.getStatus() != Request.STATUS_OK){
                    return -1;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // The guard skips dismissing a progress dialog that is no longer showing.
                if(mDialog.isShowing())
                {
                    mDialog.dismiss();
                }
                // One dialog serves both outcomes; only its message differs, and its single button
                // just dismisses it.
                mAlertDialog = new NotifyAlertDialog(context);
                mAlertDialog.setDialogType(
                        NotifyAlertDialog.DialogType.NOTIFY,
                        NotifyAlertDialog.DialogButtonPosition.RIGHT);
                mAlertDialog.setDialogTitle(context.getString(R.string.text_sliding_user_profile_notification));
                mAlertDialog.setPositiveClickListener(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        }
                );
                // A non-zero result comes with the server's error, or with none when the server
                // didn't answer.
                if(result != 0){
                    mAlertDialog.setDialogMessage(request.getError() != null ? request.getError().getDescription()
                            : context.getString(R.string.msg_error_cantsubmit));
                }else{
                    try {
                        // onSuccess runs before the success message is set. If it throws, the
                        // exception is printed and the success message is still shown, since the
                        // result was 0.
                        onSuccess.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mAlertDialog.setDialogMessage(context.getResources().getString(R.string.text_update_success));
                }
                mAlertDialog.show();

            }
        }.execute();
    }


    /**
     * Writes each non-null, non-empty value of item into its widget; empty or null values leave
     * the widget's layout text untouched. A null item leaves every widget as laid out. It also
     * seeds cityId and districtId, which the contact save later compares with the user.
     */
    private void dataToView(User item) {

        if(item != null){
            if((item.getFullname() != null) && (!item.getFullname().equals(""))){
                mTxtFullName.setText(item.getFullname());
            }

            if((item.getBirthday() != null) && (!item.getBirthday().equals(""))){
                mTxtDateOfBirth.setText(item.getBirthday());
            }

            //sex
            if(item.getSex() > -1){
                // getSex is used directly as an index into the sexuality string array, so a stored
                // 1 shows entry 1 and 0 shows entry 0, the same values mSelectSex uses. Negative
                // values leave the text as is.
                mTxtSex.setText(getResources().getStringArray(R.array.sexuality)[item.getSex()]);
            }

            //intro
            if((item.getIntro() != null) && (!item.getIntro().equals(""))){
                mTxtIntro.setText(item.getIntro());
            }

            //school
            if((item.getSchool() != null) && (!item.getSchool().equals(""))){
                mTxtUniversity.setText(item.getSchool());
            }

            //job
            if((item.getJob() != null) && (!item.getJob().equals(""))){
                mTxtWork.setText(item.getJob());
            }

            //company
            if((item.getCompany() != null) && (!item.getCompany().equals(""))){
                mTxtCompany.setText(item.getCompany());
            }

            //sport
            if((item.getSport() != null) && (!item.getSport().equals(""))){
                mTxtSport.setText(item.getSport());
            }

            //story
            if((item.getStory() != null) && (!item.getStory().equals(""))){
                mTxtComic.setText(item.getStory());
            }

            //film
            if((item.getFilm() != null) && (!item.getFilm().equals(""))){
                mTxtFilm.setText(item.getFilm());
            }

            //music
            if((item.getMusic() != null) && (!item.getMusic().equals(""))){
                mTxtMusic.setText(item.getMusic());
            }

            //Address
            if((item.getAddress() != null) && (!item.getAddress().equals(""))){
                mTxtAddress.setText(item.getAddress());
            }

            // The ids are copied even when 0, so a user without a province leaves cityId at 0 and
            // the district field inert.
            cityId = item.getProvince();
            districtId = item.getDistrict();
            if (cityId > 0) {
                // Names come from MetaInfo by id; the district lookup needs both the city id and
                // the district id.
                mTxtCity.setText(MetaInfo.getMetaInfo().getCityById(cityId).getName());
            }
            if (cityId > 0 && districtId > 0) {
                mTxtDistrict.setText(MetaInfo.getMetaInfo().getDistrictById(cityId, districtId).getName());
            }

            //phone
            if((item.getPhone() != null) && (!item.getPhone().equals(""))){
                mTxtPhone.setText(item.getPhone());
            }

            //yahoo
            if((item.getYahoo() != null) && (!item.getYahoo().equals(""))){
                mTxtYahoo.setText(item.getYahoo());
            }

            //facebook
            if((item.getFacebook() != null) && (!item.getFacebook().equals(""))){
                mTxtFacebook.setText(item.getFacebook());
            }
        }
    }


    /**
     * Hides all four containers. The header taps call it before expand so that only one section
     * stays open.
     */
    private void collapsAll() {
        mRowBasicInfoContainer.setVisibility(View.GONE);
        mRowEduContainer.setVisibility(View.GONE);
        mRowLikeContainer.setVisibility(View.GONE);
        mRowContactContainer.setVisibility(View.GONE);
    }

    private void expand(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Disables the field so its shown text can't be changed, while it stays focusable in touch
     * mode.
     */
    private void setEditTextUnEdit(EditText edit) {
        edit.setEnabled(false);
        edit.setFocusableInTouchMode(true);
    }
}
