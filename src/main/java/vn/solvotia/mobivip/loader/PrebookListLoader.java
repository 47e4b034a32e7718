/*
 * Loads the prebook list over HTTP and turns the JSON reply into PrebookResultItem objects for
 * BaseLoader. The update task builds a GET Request whose URL depends on the optional cardList
 * filter, and parseResult fills a PrebookListResult with the parsed list.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.solvotia.mobivip.model.PrebookResultItem;
import vn.solvotia.mobivip.util.Const;

public class PrebookListLoader extends BaseLoader {
    /**
     * Optional filter passed to the URL builder; null or empty means the unfiltered list is
     * requested.
     */
    String cardList;

    /**
     * Takes effect on the next request the update task builds, since getRequest reads the field at
     * that point.
     */
    public void setCardList(String cardList) {
        this.cardList = cardList;
    }

    public PrebookListLoader(Context context) {
        super(context);
    }


    @Override
    protected BaseResult getResultInstance() {
        return new PrebookListResult();
    }


    @Override
    protected UpdateTask getUpdateTask() {
        return new PrebookUpdateTask();
    }


    private class PrebookUpdateTask extends UpdateTask {
        private PrebookUpdateTask() {
            super();
        }

        @Override
        protected Request getRequest() {
            Request array;

            // Both null and "" lead to the parameterless URL, so clearing the filter with either
            // value behaves the same.
            if (cardList != null && !cardList.equals("")){
                array=new Request(Const.getPrebookList(cardList));
            } else {
                array = new Request(Const.getPrebookList());
            }

            return array;
        }

    }

    public static final class PrebookListResult extends BaseResult {
        public ArrayList<PrebookResultItem> prebookList;

        @Override
        protected int getCount() {
            // A result whose list was never set counts as zero items rather than failing.
            return prebookList != null ? prebookList.size() : 0;
        }

        @Override
        public BaseResult shallowClone() {
            PrebookListResult result = new PrebookListResult();
            result.prebookList = prebookList;
            return result;
        }


    }

    @Override
    protected BaseResult parseResult(JSONObject jsonObject, BaseResult result)
            throws Exception {
        // The cast assumes the result passed in is the type created by getResultInstance.
        PrebookListResult localResult = (PrebookListResult) result;
        localResult.prebookList = PrebookResultItem.getPrebookList(jsonObject);
        return localResult;
    }
}
