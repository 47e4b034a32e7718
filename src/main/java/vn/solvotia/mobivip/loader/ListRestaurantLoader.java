/*
 * Loads pages of restaurants for several list screens. It can show a user's favourites, likes,
 * check-ins or voucher codes, a category, a top list, a filtered search, a prebook category or a
 * default top list. Filter setters store each value in a field and also in the inherited mParam.
 * The bundle constructor reads those same keys back. ListRestaurantUpdateTask turns the current
 * request type, filters and page into a URL. The loader and its task share mPage and
 * mNeedNextPage: reload resets both, nextPage advances the page, and onDataLoaded either appends
 * the new page to the old result or replaces it.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.mobivip.model.MetaInfo;
import vn.solvotia.mobivip.model.Prebook;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.util.Const;

public class ListRestaurantLoader extends BaseLoader {
    /**
     * This becomes true once a page arrives with at least one restaurant, and reload clears it.
     * nextPage refuses to advance the page while it is false.
     */
    public boolean mNeedNextPage = false;
    private static final String TAG = "ListRestaurantLoader";
    /**
     * Page numbers start at 1. A value above 1 makes a new update task append its page to the
     * previous result instead of replacing it.
     */
    private int mPage = 1;
    /**
     * Selects the URL branch in ListRestaurantUpdateTask.getRequest. The value 0, and any value
     * without its own case, gets the default top-item list.
     */
    int requestType = 0;
    String categoryId = "";
    int cityId = 0;
    int sortId = 0;
    String districtId = "";
    String purposeId = "";
    String timeopenId = "";
    String searchChar = "";
    int min_price = 0;
    int max_price = 0;
    int min_saleoff = 0;
    int max_saleoff = 0;
    String userId = "";
    /**
     * When this is non-empty it is used as the whole URL, ignoring request type, filters and page.
     */
    String forceUrl = "";
    /**
     * Location is held only in this field and never written to mParam, so the bundle constructor
     * cannot restore it.
     */
    Location location;

    public ListRestaurantLoader(Context context) {
        super(context);
    }

    /**
     * Each value is applied only when it is present and meaningful. Integers must be positive and
     * strings non-empty, so missing keys leave the field defaults in place. Bundle.getInt returns
     * 0 for a missing key, which the "> 0" checks treat as unset.
     */
    public ListRestaurantLoader(Context context, Bundle bundle) {
        super(context, bundle);
        if (bundle != null) {
            int requesttype = bundle.getInt("requesttype");
            if (requesttype > 0) {
                setRequestType(requesttype);
            }
            String searchChar = bundle
                    .getString("searchchar");
            if (searchChar != null && !searchChar.isEmpty()) {
                setSearchChar(searchChar);
            }
            int minSaleOff = bundle
                    .getInt("minsaleoff");
            if (minSaleOff > 0) {
                setMinSaleoff(minSaleOff);
            }
            int maxSaleOff =bundle
                    .getInt("maxsaleoff");
            if (maxSaleOff > 0) {
                setMaxSaleoff(maxSaleOff);
            }
            int minPrice = bundle.getInt("minprice");
            if (minPrice > 0) {
                setMinPrice(minPrice);
            }
            int maxPrice = bundle
                    .getInt("maxprice");
            if (maxPrice > 0) {
                setMaxPrice(maxPrice);
            }
            String timeOpenId =bundle
                    .getString("timeopenid");
            if (timeOpenId != null && !timeOpenId.isEmpty()) {
                setTimeopenId(bundle
                        .getString("timeopenid"));
            }
            String purposeId = bundle
                    .getString("purposeid");
            if (purposeId != null && !purposeId.isEmpty()) {
                setPurposeId(purposeId);
            }
            int sortId = bundle
                    .getInt("sortid");
            Log.d(TAG, "sortId:" + sortId);
            if (sortId > 0) {
                setSortId(sortId);
            }
            String districtId = bundle
                    .getString("districtid");
            if (districtId != null && !districtId.isEmpty()) {
                setDistrictId(districtId);
            }
            int cityId = bundle
                    .getInt("cityid");
            if (cityId > 0) {
                setCityId(cityId);
            }
            String categoryId = bundle
                    .getString("categoryid");
            if (categoryId != null && !categoryId.isEmpty()) {
                setCategoryId(categoryId);
            }
            String userId = bundle
                    .getString("userid");
            if (userId != null && !userId.isEmpty()) {
                setUserId(userId);
            }
        }

    }

    /**
     * With a forced URL every request goes to that address, so the filter setters and paging have
     * no effect on the URL.
     */
    public ListRestaurantLoader(Context context, String forceUrl) {
        super(context);
        this.forceUrl = forceUrl;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * This setter and the others below write the value under the same key the bundle constructor
     * reads, so mParam always mirrors the current filter fields.
     */
    public void setUserId(String userId) {
        mParam.putString("userid", userId);
        this.userId = userId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        mParam.putString("categoryid", categoryId);
        this.categoryId = categoryId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        mParam.putInt("cityid", cityId);
        this.cityId = cityId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        mParam.putString("districtid", districtId);
        this.districtId = districtId;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {

        mParam.putInt("sortid", sortId);
        this.sortId = sortId;

    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getPurposeId() {
        return purposeId;
    }

    public void setPurposeId(String purposeId) {

        mParam.putString("purposeid", purposeId);
        this.purposeId = purposeId;
    }

    public String getTimeopenId() {
        return timeopenId;
    }

    public void setTimeopenId(String timeopenId) {

        mParam.putString("timeopenid", timeopenId);
        this.timeopenId = timeopenId;
    }

    public int getMinprice() {
        return min_price;
    }

    public void setMinPrice(int min_price) {

        mParam.putInt("minprice", min_price);
        this.min_price = min_price;
    }

    public int getMaxPrice() {
        return max_price;
    }

    public void setMaxPrice(int max_price) {

        mParam.putInt("maxprice", max_price);
        this.max_price = max_price;
    }

    public int getMaxSaleoff() {
        return max_saleoff;
    }

    public void setMaxSaleoff(int max_saleoff) {

        mParam.putInt("maxsaleoff", max_saleoff);
        this.max_saleoff = max_saleoff;
    }

    public int getMinSaleoff() {
        return min_saleoff;
    }

    public void setMinSaleoff(int min_saleoff) {

        mParam.putInt("minsaleoff", min_saleoff);
        this.min_saleoff = min_saleoff;
    }

    public String getSearchChar() {
        return searchChar;
    }

    public void setSearchChar(String searchChar) {
        mParam.putString("searchchar", searchChar);
        this.searchChar = searchChar;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        mParam.putInt("requesttype", requestType);
        this.requestType = requestType;
    }

    @Override
    protected BaseResult getResultInstance() {
        return new Result();
    }

    @Override
    protected BaseLoader.UpdateTask getUpdateTask() {

        return new ListRestaurantUpdateTask();
    }

    /**
     * Restaurants come from the top-level object. "feature" and "prebook" are read only when
     * present, so they stay null on responses without them.
     */
    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult result) {
        Result rs = (Result) result;
        try {
            rs.mRestaurants = Restaurant.valueOfList(json);
            if (json.has("feature")) {
                rs.mFeatureRestaurants = Restaurant.valueOfList(json.getJSONObject("feature"));
            }
            if (json.has("prebook")) {
                rs.mPrebook = new Prebook(json.getJSONObject("prebook"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return rs;
    }

    @Override
    public void reload() {
        if (!isLoading()) {
            mPage = 1;
            mNeedNextPage = false;
            super.reload();
        }

    }

    /**
     * This only moves the counter and starts no load itself. If no non-empty page has arrived
     * since the last reload, the call does nothing.
     */
    public void nextPage() {
        if (mNeedNextPage) {
            mPage++;
        }
    }

    /**
     * Holds one page, or the accumulated pages, of restaurants, plus the optional featured list
     * and prebook data.
     */
    public static class Result extends BaseResult {
        public List<Restaurant> mRestaurants;
        public List<Restaurant> mFeatureRestaurants;
        public Prebook mPrebook;

        /**
         * Only the main restaurant list is counted. Featured restaurants do not affect the count.
         */
        @Override
        protected int getCount() {
            return mRestaurants != null ? mRestaurants.size() : 0;
        }

        /**
         * The clone shares the same list and Prebook instances, not copies of them.
         */
        @Override
        public BaseResult shallowClone() {
            Result listRestaurantRs = new Result();
            listRestaurantRs.mRestaurants = mRestaurants;
            listRestaurantRs.mFeatureRestaurants = mFeatureRestaurants;
            listRestaurantRs.mPrebook = mPrebook;
            return listRestaurantRs;

        }
    }

    public int getCurrentPage() {
        return mPage;
    }

    /**
     * Builds the request URL for the current loader state, and combines each loaded page with the
     * previous result according to the append mode fixed at construction.
     */
    private class ListRestaurantUpdateTask extends UpdateTask {

        protected boolean mIsAppend;

        /**
         * The mode is captured once from mPage. For example, a task built after reload sees page 1
         * and replaces the result, while one built after nextPage raised mPage to 2 appends.
         */
        public ListRestaurantUpdateTask() {

            if (mPage <= 1) {
                mIsAppend = false;
            } else {
                mIsAppend = true;
            }

        }

        @Override
        protected Request getRequest() {

            // TextUtils.isEmpty treats both null and "" as absent, so only a real forced URL
            // short-circuits the switch.
            if (!TextUtils.isEmpty(forceUrl)) {
                return new Request(forceUrl);
            }

            Request request;

            switch (getRequestType()) {
                // Cases 11, 10, 8 and 12 are per-user lists. Each takes its base URL from Const
                // for getUserId() and adds the page as a "/page/N" path segment rather than a
                // query parameter.
                case 11:
                    request = new Request(
                            Const.getFavoriteListByUserURL(getUserId())
                                    + "/page/" + mPage);
                    break;
                case 10:
                    request = new Request(
                            Const.getLikeListByUserURL(getUserId())
                                    + "/page/" + mPage);
                    break;
                case 8:
                    request = new Request(
                            Const.getCheckInListByUserURL(getUserId())
                                    + "/page/" + mPage);
                    break;
                case 12:
                    request = new Request(
                            Const.getStandByVoucherCodeListByUserURL(getUserId())
                                    + "/page/" + mPage);
                    break;

                // A category list that adds sort_id only when a positive sort was set.
                case 6:
                    String request_url_cat = "http://api.shop.example/product/service/search/task/list-by-category-id/" + "?cat_id=" + getCategoryId() + "&page=" + mPage;
                    if (getSortId() > 0) {
                        request_url_cat += "&sort_id=" + getSortId();
                    }
                    request = new Request(request_url_cat);
                    break;
                // A top list keyed by the category id, with no sort or other filters.
                case 7:
                    request = new Request(
                            "http://api.shop.example/product/service/search/?task=list-top" + "&id=" + getCategoryId() + "&page=" + mPage);
                    break;
                // The search URL adds each filter only when it is set, in a fixed order, and the
                // page goes last. For example, with category "3", minimum price 100000, sort 2,
                // city 1 and page 2 it becomes
                // "...?task=list-search&category_ids=3&min_price=100000&sort_id=2&province_id=1&page=2".
                case 5:
                    String request_url = "http://api.shop.example/product/service/search/" + "?task=list-search";
                    if (getCategoryId() != null && !getCategoryId().isEmpty()) {
                        request_url += "&category_ids=" + getCategoryId();
                    }
                    if (getPurposeId() != null && !getPurposeId().isEmpty()) {
                        request_url += "&purposes=" + getPurposeId();
                    }
                    if (getTimeopenId() != null && !getTimeopenId().isEmpty()) {
                        request_url += "&shifts=" + getTimeopenId();
                    }
                    if (getMinprice() > 0) {
                        request_url += "&min_price=" + getMinprice();
                    }
                    if (getMaxPrice() > 0) {
                        request_url += "&max_price=" + getMaxPrice();
                    }
                    if (getMinSaleoff() > 0) {
                        request_url += "&min_discount=" + getMinSaleoff();
                    }
                    if (getMaxSaleoff() > 0) {
                        request_url += "&max_discount=" + getMaxSaleoff();
                    }
                    if (getLocation() != null) {
                        request_url += "&lat=" + getLocation().getLatitude() + "&long=" + getLocation().getLongitude();
                    }

                    if (!getDistrictId().isEmpty()) {
                        request_url += "&district_ids=" + getDistrictId();
                    }

                    if (getSortId() > 0) {
                        request_url += "&sort_id=" + getSortId();
                    }

                    // An explicit city wins. Otherwise the current city from the MetaInfo
                    // singleton is used, and if that is null no province filter is sent.
                    if (getCityId() > 0) {
                        request_url += "&province_id=" + getCityId();
                    } else if (MetaInfo.getMetaInfo().getCurrentCity() != null) {
                        request_url += "&province_id=" + MetaInfo.getMetaInfo().getCurrentCity().getId();
                    }

                    if (getSearchChar() != null && !getSearchChar().isEmpty()) {
                        // The keyword is URL-encoded so spaces and non-ASCII text survive as a
                        // query value. The other string filters are appended as they are.
                        request_url += "&keyword=" + URLEncoder.encode(getSearchChar());

                    }
                    Log.d(TAG,"request:"+request_url);

                    request = new Request(
                            request_url + "&page=" + mPage);
                    break;

                // A category list limited to prebook items, with a fixed ver=1.2 parameter and no
                // sort.
                case 9:
                    String request_url_cat_prebook = "http://api.shop.example/product/service/search/task/list-by-category-id/" + "?cat_id=" + getCategoryId() +
                            "&special=prebook" + "&ver=1.2" + "&page=" + mPage;
                    request = new Request(request_url_cat_prebook);
                    break;
                // The default list carries no page parameter, so paging does not change what it
                // returns.
                default:
                    request = new Request(
                            "http://api.shop.example/product/service/get-merchant-list/task/list-top-item/");
                    break;
            }

            return request;
        }

        /**
         * Only a non-null result with at least one restaurant enables further paging and is stored
         * or merged. A null or empty page is returned unchanged and leaves mNeedNextPage as it
         * was.
         */
        @Override
        protected BaseResult onDataLoaded(BaseResult oldresult,
                                          BaseResult result) {
            if (result != null) {
                Result localResult = (Result) result;
                if (localResult.mRestaurants != null
                        && localResult.mRestaurants.size() > 0) {
                    mNeedNextPage = true;
                    // The inherited mResult gets a clone of the newly loaded page alone, taken
                    // before any merge with earlier pages.
                    mResult = result.shallowClone();
                    if (mIsAppend) {
                        result = merge((Result) oldresult, (Result) result);

                    }
                }
            }
            return result;
        }

        /**
         * Builds a new Result whose list is the old restaurants followed by the new ones. For
         * example, 20 old and 10 new give 30 in that order, and either input may be null.
         */
        private Result merge(Result oldresult, Result newresult) {

            Result localResult = new Result();
            localResult.mRestaurants = new ArrayList<Restaurant>();
            if (oldresult != null && oldresult.mRestaurants != null)
                localResult.mRestaurants.addAll(oldresult.mRestaurants);
            if (newresult != null && newresult.mRestaurants != null)
                localResult.mRestaurants.addAll(newresult.mRestaurants);
            // Featured restaurants and prebook data from the earlier result take precedence. The
            // new page supplies them only where the earlier result had none.
            if (oldresult != null) {
                localResult.mFeatureRestaurants = oldresult.mFeatureRestaurants;
                localResult.mPrebook = oldresult.mPrebook;
            }
            if (newresult != null && localResult.mFeatureRestaurants == null)
                localResult.mFeatureRestaurants = newresult.mFeatureRestaurants;
            if (newresult != null && localResult.mPrebook == null)
                localResult.mPrebook = newresult.mPrebook;
            return localResult;

        }
    }

}
