/*
 * Loads one merchant's details by id with a GET and parses the JSON reply into a Restaurant held
 * by a ProductDetailsResult. The id must be set with setResId before loading, because the update
 * task reads it only when it builds the request.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;

import org.json.JSONObject;

import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.util.Const;

public class RestaurantDetailsLoader extends BaseLoader {
    /**
     * Merchant id inserted into the details URL; it stays 0 until setResId is called.
     */
    public int resId;
    /**
     * Keeps the Context given to the constructor alongside the copy passed to BaseLoader.
     */
    public Context mContext;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public RestaurantDetailsLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected BaseResult getResultInstance() {
        return new ProductDetailsResult();
    }


    @Override
    protected UpdateTask getUpdateTask() {
        return new ProductDetailUpdateTask();
    }


    private class ProductDetailUpdateTask extends UpdateTask {
        public ProductDetailUpdateTask() {
            super();
        }

        @Override
        protected Request getRequest() {

            return new Request(Const.getMerchantDetailsByIdURL(getResId()));
        }

    }

    public static final class ProductDetailsResult extends BaseResult {
        public Restaurant restaurant;

        @Override
        protected int getCount() {
            // Counts one item when a Restaurant was parsed and zero otherwise.
            return restaurant != null ? 1 : 0;
        }

        @Override
        public BaseResult shallowClone() {
            ProductDetailsResult result = new ProductDetailsResult();
            result.restaurant = restaurant;
            return result;
        }


    }

    @Override
    protected BaseResult parseResult(JSONObject jsonObject, BaseResult result)
            throws Exception {
        ProductDetailsResult productResult = (ProductDetailsResult) result;
        // Replaces any earlier restaurant on the same result object with the newly parsed one; the
        // cast assumes the result came from getResultInstance.
        productResult.restaurant = Restaurant.getRestaurant(jsonObject);
        return productResult;
    }
}
