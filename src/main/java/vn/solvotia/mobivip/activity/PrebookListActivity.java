/*
 * Shows prebook results in three modes: a prize list, an off/exist list looked up by stored card
 * ids, and a search by typed text. All three modes share one PrebookListLoader under loader id 0.
 * The filter popup calls filterAction to switch the static request mode, and the search box and
 * search icon set the loader's card list and reload it. Each load copies request into loadRequest,
 * and onLoadFinished keeps a result only while the two still match. It then rebuilds the mDataMap
 * rows through rebuildData into that mode's cache list and refreshes the shared FilterAdapter.
 */
package vn.solvotia.mobivip.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.FilterAdapter;
import vn.solvotia.mobivip.adapter.PrebookPopupAdapter;
import vn.solvotia.mobivip.loader.BaseLoader;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.PrebookListLoader;
import vn.solvotia.mobivip.model.MetaInfo;
import vn.solvotia.mobivip.model.Prebook;
import vn.solvotia.mobivip.model.PrebookResultItem;
import vn.solvotia.mobivip.ui.EmptyLoadingView;
import vn.solvotia.mobivip.ui.PrebookUserInfoDialog;
import vn.solvotia.mobivip.ui.Refreshable;
import vn.solvotia.mobivip.util.SharedPreferencesUtil;
import vn.solvotia.mobivip.util.UIUtils;

public class PrebookListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<BaseResult>, Refreshable {
    public static final int PREBOOK_LOADER_ID = 0;
    LinearLayout layoutNoData;
    ListView lvPrebook;
    RelativeLayout rootLayout;
    ImageView ivSearch;
    EditText etSearch;
    /**
     * Static, but onCreate resets it so each instance starts in mode 0. 0 is the prize list, 1 the
     * off/exist list and 2 a search. onLoadFinished drops a result whose load began in another
     * mode.
     */
    public static int request = 0;
    /**
     * Mode captured when a load starts. If the user switches from mode 1 to mode 2 before a mode 1
     * load finishes, the values differ and that result is dropped.
     */
    int loadRequest = 0;
    /**
     * Assigned only in onCreateLoader. Searches and the mode 1 filter reuse this instance by
     * changing its card list and calling reload instead of restarting it.
     */
    BaseLoader prebookLoader;
    EmptyLoadingView loadingViewPrebook;
    LinearLayout layoutFilterPopup;
    LinearLayout layoutPrebookBottom;
    TextView tvFilterTitle;
    PopupWindow popupWindow;
    
    FilterAdapter filterAdapter;
    /**
     * Popup labels from R.array.prebook_popup_menu. filterAction reads indexes 0 to 2, so the
     * array needs at least three entries.
     */
    String[] strArrPopup;
    ArrayList<PrebookResultItem> prebookPrizeList;
    ArrayList<PrebookResultItem> prebookOffExistList;
    ArrayList<PrebookResultItem> prebookSearchList;
    /**
     * One HashMap per displayed row, keyed by mAdapterArrSrc. It is cleared and rebuilt on every
     * accepted result or mode switch, so it only ever holds the current mode's rows.
     */
    private List<HashMap<String, Object>> mDataMap = new ArrayList<HashMap<String, Object>>();
    /**
     * Paired by index with mAdapterArrDest, so both arrays must keep the same length and order;
     * for example "discount_cir" feeds progressWheelDiscount.
     */
    private String[] mAdapterArrSrc = { "full_name", "discount", "model", "discount_cir", "buy_date" };
    private int[] mAdapterArrDest = { R.id.tvPrebookUserName, R.id.tvPrebookUserDiscount, R.id.tvPrebookUserModel,
            R.id.progressWheelDiscount, R.id.tvPrebookUserBuyDate };
    
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = 0;
        setDrawerIndicatorDisable();
        setContentView(R.layout.activity_prebook_list);
        
        findViewById(R.id.layoutPrebookListBar).setBackgroundColor(Color.parseColor("#FF5721"));
        
        tvFilterTitle = (TextView) findViewById(R.id.tvFilterTitle);
        
        layoutPrebookBottom = (LinearLayout) findViewById(R.id.layoutPrebookBottom);
        layoutPrebookBottom.setBackgroundColor(Color.parseColor("#FF5722"));
        layoutFilterPopup = (LinearLayout) findViewById(R.id.layoutPrebookFilterPopup);
        layoutFilterPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                View popupView;
                popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_filter_prebook, null);
                ListView lvPopup = (ListView) popupView.findViewById(R.id.lvPopupMenu);
                lvPopup.setScrollContainer(false);
                PrebookPopupAdapter popupAdapter = new PrebookPopupAdapter(PrebookListActivity.this,
                        strArrPopup);
                lvPopup.setAdapter(popupAdapter);
                
                // The popup window is built on the first click; after that each click toggles it,
                // dismissing it if it is showing and showing it again if not.
                if (popupWindow == null) {
                    popupWindow = new PopupWindow(popupView,
                            ViewGroup.LayoutParams.WRAP_CONTENT, // width
                            ViewGroup.LayoutParams.WRAP_CONTENT // height
                            );
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.showAsDropDown(layoutFilterPopup, 0, 0);
                } else if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(layoutFilterPopup, 0, 0);
                }
            }
        });
        
        rootLayout = (RelativeLayout) this.findViewById(R.id.layoutRootPrebookListActivity);
        etSearch = (EditText) findViewById(R.id.etPrebookSearch);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
                // Fires only for the IME search action with non-empty text and an existing loader.
                // Returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !etSearch.getText().toString().equals("")
                        && etSearch.getText().toString() != null && prebookLoader != null) {
                    // The load is tagged with whatever mode is current, so a search typed while
                    // mode 0 is active is stored into the prize list rather than the search list.
                    loadRequest = request;
                    // The progress view is attached again before every reload, so the loading view
                    // tracks this particular request.
                    prebookLoader.setProgressNotifiable(loadingViewPrebook);
                    ((PrebookListLoader) prebookLoader).setCardList(etSearch.getText().toString());
                    prebookLoader.reload();
                }
                return false;
            }
        });
        ivSearch = (ImageView) findViewById(R.id.ivPrebookSearch);
        layoutNoData = (LinearLayout) findViewById(R.id.layoutNoData);
        
        loadingViewPrebook = (EmptyLoadingView) findViewById(R.id.loadingViewPrebook);
        loadingViewPrebook.setRefreshable(this);
        
        Drawable toolBarBackground = getToolBar().getBackground();
        // An alpha of 0 makes the toolbar background fully transparent, letting the coloured bar
        // behind it show through.
        toolBarBackground.setAlpha(0);
        UIUtils.setBackground(getToolBar(), toolBarBackground);
        
        filterAdapter = new FilterAdapter(this, mDataMap, R.layout.item_prebook, mAdapterArrSrc, mAdapterArrDest);
        
        prebookPrizeList = new ArrayList<PrebookResultItem>();
        prebookOffExistList = new ArrayList<PrebookResultItem>();
        prebookSearchList = new ArrayList<PrebookResultItem>();
        
        getSupportActionBar().setTitle(Html.fromHtml("<b>Mobiistar </b>Prebook"));
        lvPrebook = (ListView) findViewById(R.id.lvPrebookList);
        lvPrebook.setAdapter(filterAdapter);
        
        // Rows open a detail dialog only in modes 1 and 2; in mode 0 a click does nothing. The
        // position indexes the mode's cache list, which rebuildData fills in the same loop and
        // order as the rows.
        lvPrebook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                if (request == 1 && prebookOffExistList != null && prebookOffExistList.size() > 0) {
                    PrebookUserInfoDialog prebookDialog = new PrebookUserInfoDialog(PrebookListActivity.this,
                            prebookOffExistList.get(position));
                    prebookDialog.show();
                } else if (request == 2 && prebookSearchList != null && prebookSearchList.size() > 0) {
                    PrebookUserInfoDialog prebookDialog = new PrebookUserInfoDialog(PrebookListActivity.this,
                            prebookSearchList.get(position));
                    prebookDialog.show();
                }
            }
        });
        
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Same path as the keyboard search action: tag the mode, set the typed text as the
                // card list, then reload.
                if (!etSearch.getText().toString().equals("") && etSearch.getText().toString() != null
                        && prebookLoader != null) {
                    loadRequest = request;
                    prebookLoader.setProgressNotifiable(loadingViewPrebook);
                    ((PrebookListLoader) prebookLoader).setCardList(etSearch.getText().toString());
                    prebookLoader.reload();
                }
            }
        });
        
        String title = getString(R.string.lucky_list);
        Prebook prebook = MetaInfo.getMetaInfo().getPrebook();
        // A campaign name of X turns the title into the lucky_list text followed by a space and
        // "X" in quotes.
        if (prebook != null && prebook.getCampainName() != null && !TextUtils.isEmpty(prebook.getCampainName())) {
            title += " \"" + prebook.getCampainName() + "\"";
        }
        
        strArrPopup = this.getResources().getStringArray(R.array.prebook_popup_menu);
        setTitle(title);
        // Both request and loadRequest start at 0, so the first result from this loader is
        // accepted as the prize list.
        getSupportLoaderManager().initLoader(PREBOOK_LOADER_ID, null, this);
    }
    
    @Override
    protected void updateFragContentTopClearance () {
    }
    
    @Override
    protected int getSelfNavDrawerItem () {
        return NAVDRAWER_ITEM_INVALID;
    }
    
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }
    
    @Override
    public void refreshData () {
        if (prebookLoader != null) {
            prebookLoader.reload();
        }
    }
    
    @Override
    public Loader<BaseResult> onCreateLoader (int id, Bundle args) {
        if (id == PREBOOK_LOADER_ID) {
            prebookLoader = new PrebookListLoader(getApplicationContext());
            prebookLoader.setProgressNotifiable(loadingViewPrebook);
        }
        return prebookLoader;
    }
    
    @Override
    public void onLoadFinished (Loader<BaseResult> loader, final BaseResult result) {
        if (loader.getId() == PREBOOK_LOADER_ID) {
            // The result is cast to PrebookListResult, so the loader must deliver that type.
            runOnUiThread(new Runnable() {
                public void run () {
                    ArrayList<PrebookResultItem> newData = ((PrebookListLoader.PrebookListResult) result).prebookList;
                    
                    // When data is null or stale, the whole update is skipped and the previous
                    // rows and visibility stay as they were.
                    if (newData != null && loadRequest == request) {
                        if (request == 0) {
                            prebookPrizeList.clear();
                            mDataMap.clear();
                            for (PrebookResultItem prebookItem : newData) {
                                rebuildData(prebookItem, prebookPrizeList);
                            }
                        } else if (request == 1) { // off=exist
                            prebookOffExistList.clear();
                            mDataMap.clear();
                            for (PrebookResultItem prebookItem : newData) {
                                rebuildData(prebookItem, prebookOffExistList);
                            }
                        } else { // search
                            forceHideSoftKeyboard();
                            prebookSearchList.clear();
                            mDataMap.clear();
                            for (PrebookResultItem prebookItem : newData) {
                                rebuildData(prebookItem, prebookSearchList);
                            }
                        }
                        
                        filterAdapter.notifyDataSetChanged();
                        // Mode 1 shows the text_prebook_no_off message when empty; every other
                        // mode shows data_not_exist.
                        if (mDataMap.size() == 0) {
                            lvPrebook.setVisibility(View.GONE);
                            if (request == 1) {
                                ((TextView) layoutNoData.findViewById(R.id.txt))
                                        .setText(getString(R.string.text_prebook_no_off));
                            } else {
                                ((TextView) layoutNoData.findViewById(R.id.txt))
                                        .setText(getString(R.string.data_not_exist));
                            }
                            layoutNoData.setVisibility(View.VISIBLE);
                        } else {
                            lvPrebook.setVisibility(View.VISIBLE);
                            layoutNoData.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }
    
    @Override
    public void onLoaderReset (Loader<BaseResult> loader) {
        
    }
    
    /**
     * Dismisses the popup, then switches mode by popup position. Positions outside 0 to 2 only
     * dismiss it. Case 2 just reveals the search bar, so the list keeps the previous mode's rows
     * until a search finishes.
     */
    public void filterAction (int position) {
        // xy ly filter
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        switch (position) {
            case 0:
                tvFilterTitle.setText(strArrPopup[0]);
                request = 0;
                layoutPrebookBottom.setVisibility(View.GONE);
                forceHideSoftKeyboard();
                // performSearch restarts the loader, and LoaderManager then calls onCreateLoader
                // again. prebookLoader is replaced by a fresh PrebookListLoader, so a card list
                // set by an earlier search is not carried over.
                if (prebookPrizeList == null || prebookPrizeList.size() == 0) {
                    performSearch(0);
                } else {
                    notifyDataSetChanged(prebookPrizeList);
                }
                break;
            case 1:
                tvFilterTitle.setText(strArrPopup[1]);
                request = 1;
                layoutPrebookBottom.setVisibility(View.GONE);
                forceHideSoftKeyboard();
                if (prebookOffExistList == null || prebookOffExistList.size() == 0) {
                    // The stored "IdCardList" preference is the query for this mode. When it is
                    // empty, the literal string "null" is sent instead.
                    String idCardList = new SharedPreferencesUtil(getApplicationContext()).getItem("IdCardList", "");
                    if (TextUtils.isEmpty(idCardList)) {
                        idCardList = "null";
                    }
                    // Set before reload so the mode 1 result passes the check in onLoadFinished.
                    loadRequest = request;
                    // prebookLoader is used here without a null check, so this path relies on
                    // onCreateLoader having run first.
                    prebookLoader.setProgressNotifiable(loadingViewPrebook);
                    ((PrebookListLoader) prebookLoader).setCardList(idCardList);
                    prebookLoader.reload();
                } else {
                    notifyDataSetChanged(prebookOffExistList);
                }
                break;
            case 2:
                tvFilterTitle.setText(strArrPopup[2]);
                request = 2;
                layoutPrebookBottom.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    /**
     * Redraws from a cached list without reloading. The same list is both source and target; since
     * every item is already present, contains blocks re-adding it. The list is therefore not
     * modified while being iterated, and mDataMap gets one row per item. Unlike onLoadFinished, it
     * does not set the no-data text, so that text keeps whatever was set last.
     */
    public void notifyDataSetChanged (ArrayList<PrebookResultItem> prebookList) {
        mDataMap.clear();
        for (PrebookResultItem p : prebookList) {
            rebuildData(p, prebookList);
        }
        
        filterAdapter.setData(mDataMap);
        filterAdapter.notifyDataSetChanged();
        
        if (mDataMap.size() == 0) {
            lvPrebook.setVisibility(View.GONE);
            layoutNoData.setVisibility(View.VISIBLE);
        } else {
            lvPrebook.setVisibility(View.VISIBLE);
            layoutNoData.setVisibility(View.GONE);
        }
        
    }
    
    private void rebuildData (PrebookResultItem item, ArrayList<PrebookResultItem> prebookList) {
        // Adds a display row for the item and records the item in the given list
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("full_name", item.getUserName());
        // A discount of 15 becomes "15%". The same string fills both the text field and the
        // progress wheel entry.
        map.put("discount", item.getDiscount() + "%");
        map.put("model", item.getModel());
        map.put("discount_cir", item.getDiscount() + "%");
        // The buy date is stored with a leading space, so a date d is shown as " d".
        map.put("buy_date", " " + item.getBuyDate());
        mDataMap.add(map);
        // Relies on PrebookResultItem's equals to skip items already in the target list.
        if (!prebookList.contains(item)) {
            prebookList.add(item);
        }
    }
    
    /**
     * Hides the keyboard and tags the load with the current mode. It then creates the loader if
     * none exists, or otherwise restarts it so a new loader runs.
     */
    public void performSearch (int loaderId) {
        forceHideSoftKeyboard();
        loadRequest = request;
        if (prebookLoader == null) {
            getSupportLoaderManager().initLoader(loaderId, null, this);
        } else {
            getSupportLoaderManager().restartLoader(loaderId, null, this);
        }
    }
    
}
