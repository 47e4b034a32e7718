/*
 * Loads the list of search suggestions for a BaseLoader from one fixed list-top URL. The parser
 * walks the response's "list" array and builds a GeneralData entry for each object, storing the
 * entries in a fresh list on the result.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.solvotia.mobivip.model.GeneralData;

public class ListSuggestSearchLoader extends BaseLoader {

    public ListSuggestSearchLoader(Context context) {
        super(context);
    }

    @Override
    protected BaseResult getResultInstance() {
        return new Result();
    }

    @Override
    protected BaseLoader.UpdateTask getUpdateTask() {
        return new ListSuggestSearchTask();
    }

    /**
     * The list is recreated on every parse, so an absent or null "list" field yields an empty list
     * rather than null, and old entries never carry over.
     */
    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult result)
            throws Exception {

        Result localResult = (Result) result;
        localResult.mSuggestList = new ArrayList<GeneralData>();
        JSONArray listArr;
        if (!json.isNull("list")) {
            listArr = json.getJSONArray("list");
            for (int i = 0; i < listArr.length(); i++) {
                JSONObject item = listArr.getJSONObject(i);
                // Null entries are skipped. For any other entry, the icon, title and id keys must
                // all be present, because getString throws a JSONException that leaves this
                // method.
                if (item != null) {
                    String icon = item.getString("icon");
                    String title = item.getString("title");
                    String value = item.getString("id");
                    // The arguments go in the order icon, id, title, so the id is passed second.
                    GeneralData data = new GeneralData(icon, value, title);
                    localResult.mSuggestList.add(data);
                }
            }
        }
        return localResult;
    }

    public static final class Result extends BaseResult {
        public List<GeneralData> mSuggestList;

        @Override
        protected int getCount() {
            return mSuggestList == null ? 0 : mSuggestList.size();
        }

        /**
         * The clone shares the same suggestion list instance.
         */
        @Override
        public BaseResult shallowClone() {
            Result rs = new Result();
            rs.mSuggestList = mSuggestList;
            return rs;

        }
    }

    private class ListSuggestSearchTask extends UpdateTask {

        @Override
        protected Request getRequest() {
            return new Request("http://api.shop.example/product/service/list-top");
        }
    }

}
