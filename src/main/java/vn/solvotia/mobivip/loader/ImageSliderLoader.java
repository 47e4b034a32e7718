/*
 * Supplies the list of restaurants shown in an image slider by plugging three hooks into
 * BaseLoader. It provides an empty ImageSliderResult, an update task that requests one fixed
 * list-image-slide URL, and a parser that turns the response JSON into that result's restaurant
 * list.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

import vn.solvotia.mobivip.model.Restaurant;

public class ImageSliderLoader extends BaseLoader {

    public ImageSliderLoader(Context context) {
        super(context);
    }

    @Override
    protected BaseResult getResultInstance() {
        return new ImageSliderResult();
    }

    @Override
    protected BaseLoader.UpdateTask getUpdateTask() {
        return new ImageSliderUpdateTask();
    }

    /**
     * The whole response object goes to Restaurant.valueOfList, and any exception it throws passes
     * on to the caller.
     */
    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult result)
            throws Exception {
        ImageSliderResult sliderResult = (ImageSliderResult) result;

        sliderResult.listImageSlider = Restaurant.valueOfList(json);

        return sliderResult;
    }

    /**
     * getCount reports 0 while listImageSlider is still null, so a result that has not been parsed
     * reads as empty.
     */
    public static final class ImageSliderResult extends BaseResult {
        public List<Restaurant> listImageSlider;

        @Override
        protected int getCount() {
            return listImageSlider != null ? listImageSlider.size() : 0;
        }

        /**
         * The clone shares the same list instance, so changing the list through either copy
         * changes both.
         */
        @Override
        public BaseResult shallowClone() {
            ImageSliderResult localResutl = new ImageSliderResult();
            localResutl.listImageSlider = listImageSlider;
            return localResutl;

        }

    }

    private class ImageSliderUpdateTask extends UpdateTask {

        @Override
        protected Request getRequest() {
            return new Request(
                    "http://api.shop.example/product/service/get-merchant-list/task/list-image-slide");
        }

    }

}
