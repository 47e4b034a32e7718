/*
 * Loads lists of image URLs page by page for a restaurant, an event or a user's uploads, choosing
 * the endpoint from which of restaurant, event item and type are set. Each GalleryUpdateTask
 * decides when it is created whether to append to or replace the previous result, depending on
 * whether mPage is 1. reload restarts from page 1, and nextPage advances the counter only while
 * the last page returned images. onDataLoaded merges pages and sets the flag that tells whether
 * more pages may follow.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.solvotia.mobivip.model.AccountImageItem;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.ImageItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.util.Const;

public class RestaurantGalleryLoader extends BaseLoader {
    String TAG = "RestaurantGalleryLoader";

    /**
     * Values passed as the type to the album URL builders; IMAGE_TYPE_MEMBER also selects the
     * member-album endpoint, while a type of 100 selects the user-image endpoint.
     */
    public final static int IMAGE_TYPE_FOOD = 1;
    public final static int IMAGE_TYPE_SPACE = 2;
    public final static int IMAGE_TYPE_SUMMARY = 3;
    public final static int IMAGE_TYPE_MEMBER = 4;
    /**
     * Used only for type 100, together with the resource id of accountImageItem.
     */
    String userId;
    AccountImageItem accountImageItem;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public AccountImageItem getAccountImageItem() {
        return accountImageItem;
    }

    public void setAccountImageItem(AccountImageItem accountImageItem) {
        this.accountImageItem = accountImageItem;
    }

    public enum ImageType {
        IMAGE_TYPE_FOOD, IMAGE_TYPE_SPACE, IMAGE_TYPE_SUMMARY, IMAGE_TYPE_MEMBER
    }

    int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    Restaurant restaurant;

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    EventItem eventItem;

    public EventItem getEventItem() {
        return eventItem;
    }

    public void setEventItem(EventItem eventItem) {
        this.eventItem = eventItem;
    }

    public RestaurantGalleryLoader(Context context) {
        super(context);
    }


    @Override
    protected BaseResult getResultInstance() {
        return new GalleryResult();
    }


    @Override
    protected UpdateTask getUpdateTask() {
        return new GalleryUpdateTask();
    }

    /**
     * Set after each load: true when the page just loaded had images, false when it was empty;
     * nextPage advances only while it is true.
     */
    public boolean mNeedNextPage = false;


    private class GalleryUpdateTask extends UpdateTask {
        /**
         * Fixed when the task is created, so the page number must be changed before the load that
         * fetches that page starts.
         */
        protected boolean mIsAppend;

        public GalleryUpdateTask() {
            super();

            if (mPage == 1) {
                mIsAppend = false;
            } else {
                mIsAppend = true;
            }
        }

        @Override
        protected Request getRequest() {
            Request request = null;
            Log.d(TAG, "Type :" + getType());
            // A restaurant takes priority over an event item; when neither is set, only type 100
            // builds a request and every other case returns null.
            if (getRestaurant() != null) {
                Log.d(TAG, "res Id: " + getRestaurant().getId());

                // Type 100 needs a non-null account image item, or getResourceId fails with a
                // NullPointerException.
                if (getType() == 100) {
                    AccountImageItem accImageItem = getAccountImageItem();
                    request = new Request(Const.getUserImagesByMerchantIdURL(getUserId(), accImageItem.getResourceId()));
                } else if (getType() == IMAGE_TYPE_MEMBER) {
                    // The member album takes the page as a query parameter, while the other albums
                    // append it as a path segment, e.g. page 2 gives "/page/2".
                    request = new Request(Const.getMerchantAlbumFromMember("" + getRestaurant().getId(), "1") + "&page=" + mPage);
                } else {

                    request = new Request(Const.getMerchantAlbum(getRestaurant().getId(), getType()) + "/page/" + mPage);
                }
            } else if (getEventItem() != null) {
                Log.d(TAG, "event Id :" + getEventItem().getId());
                if (getType() == 100) {
                    AccountImageItem accImageItem = getAccountImageItem();

                    request = new Request(Const.getUserImagesByMerchantIdURL(getUserId(), accImageItem.getResourceId()));
                } else if (getType() == IMAGE_TYPE_MEMBER) {
                    // Member images for an event are looked up by the event's product id rather
                    // than by its own id.
                    request = new Request(Const.getMerchantAlbumFromMember("" + getEventItem().getProductId(), "1") + "&page=" + mPage);
                } else {
                    request = new Request(Const.getEventAlbum(getEventItem().getId(), getType()) + "/page/" + mPage);
                }

            } else if (getType() == 100) {
                request = new Request(Const.getUserImagesByMerchantIdURL(getUserId(), getAccountImageItem().getResourceId()));
            }
            return request;
        }

        @Override
        protected BaseResult onDataLoaded(BaseResult oldresult, BaseResult result) {
            if (result != null) {
                // A null or empty image list counts as the last page and leaves the result
                // unchanged.
                if (((GalleryResult) result).images != null && !((GalleryResult) result).images.isEmpty()) {
                    mNeedNextPage = true;
                    BaseResult localResult = result;
                    // mResult gets a copy of just the new page before merging, while this method
                    // returns the merged list; e.g. 10 old images and 5 new ones on page 2 return
                    // 15, while mResult holds the 5.
                    RestaurantGalleryLoader.this.mResult = result.shallowClone();
                    if (mIsAppend) {
                        localResult = merge((GalleryResult) oldresult, (GalleryResult) result);
                    }
                    result = localResult;
                } else {
                    mNeedNextPage = false;
                }
            }
            return result;
        }
    }

    /**
     * Builds a new result listing old images first and then new ones, without modifying either
     * input; a null input or null list contributes nothing.
     */
    private GalleryResult merge(GalleryResult oldResult, GalleryResult newResult) {
        GalleryResult result = new GalleryResult();
        result.images = new ArrayList<String>();

        if (oldResult != null) {
            if (oldResult.images != null)
                result.images.addAll(oldResult.images);
        }

        if (newResult != null) {
            if (newResult.images != null)
                result.images.addAll(newResult.images);
        }

        return result;
    }

    private int mPage = 1;

    @Override
    public void reload() {
        // Ignored while a load is running, so the page counter and paging flag are reset only
        // together with a new load.
        if (!isLoading()) {
            mPage = 1;
            mNeedNextPage = false;
            super.reload();
        }
    }

    /**
     * Only increments the counter; the caller still has to start the load for the new page.
     */
    public void nextPage() {
        if (mNeedNextPage) {
            mPage++;
        }
    }

    public int getCurrentPage() {
        return mPage;
    }

    public static final class GalleryResult extends BaseResult {
        public ArrayList<String> images;

        @Override
        protected int getCount() {
            return images != null ? images.size() : 0;
        }

        @Override
        public BaseResult shallowClone() {
            GalleryResult result = new GalleryResult();
            result.images = images;
            return result;
        }


    }

    @Override
    protected BaseResult parseResult(JSONObject jsonObject, BaseResult result)
            throws Exception {
        GalleryResult galleryResult = (GalleryResult) result;
        // Holds only the images of the page just parsed; combining pages happens in onDataLoaded.
        galleryResult.images = ImageItem.getImageList(jsonObject);
        return galleryResult;
    }
}
