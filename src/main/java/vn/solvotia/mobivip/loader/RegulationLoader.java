/*
 * Fetches regulation text with a GET to a fixed URL and keeps the reply's "content" string in a
 * RegulationResult. A missing or null "content" leaves the result empty, and the update task
 * supplies the request each time a load runs.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;

import org.json.JSONObject;

public class RegulationLoader extends BaseLoader {
    public RegulationLoader(Context context) {
        super(context);
    }


    @Override
    protected BaseResult getResultInstance() {
        return new RegulationResult();
    }


    @Override
    protected UpdateTask getUpdateTask() {
        return new RegulationUpdateTask();
    }


    private class RegulationUpdateTask extends UpdateTask {
        private RegulationUpdateTask() {
            super();
        }

        @Override
        protected Request getRequest() {
            return new Request("http://prebook.mobile-shop.example/prebook/index/get-prebook-info");
        }

    }

    public static class RegulationResult extends BaseResult {
        public String regulationResult;

        @Override
        protected int getCount() {
            // Counts one item when text was found and zero otherwise, so an absent "content" field
            // gives an empty result.
            return regulationResult != null ? 1 : 0;
        }

        @Override
        public BaseResult shallowClone() {
            RegulationResult result = new RegulationResult();
            result.regulationResult = regulationResult;
            return result;
        }


    }

    @Override
    protected BaseResult parseResult(JSONObject jsonObject, BaseResult result)
            throws Exception {
        RegulationResult localResult = (RegulationResult) result;
        // isNull guards getString, which would throw for a missing key; a JSON null also leaves
        // regulationResult unset.
        if (jsonObject.isNull("content") == false){
            localResult.regulationResult = jsonObject.getString("content");
        }
        return localResult;
    }
}
