/*
 * Loads a list of merchant comments through BaseLoader. parseResult converts the JSON reply into
 * MerchantCommentItem objects kept in a CommentResult, whose count is the list size.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.solvotia.mobivip.model.MerchantCommentItem;

public class TopCommentLoader extends BaseLoader {
    public TopCommentLoader(Context context) {
        super(context);
    }

    @Override
    protected BaseResult getResultInstance() {
        return new CommentResult();
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new CommentUpdateTask();
    }

    private class CommentUpdateTask extends UpdateTask {
        private CommentUpdateTask() {
            super();
        }

        @Override
        protected Request getRequest() {
            return new Request("");
        }

    }

    public static final class CommentResult extends BaseResult {
        public ArrayList<MerchantCommentItem> listComment;

        @Override
        protected int getCount() {
            // A result whose list was never set counts as zero comments.
            return listComment != null ? listComment.size() : 0;
        }

        @Override
        public BaseResult shallowClone() {
            // The copy shares the same list object, so changes to the list show through both
            // results.
            CommentResult result = new CommentResult();
            result.listComment = listComment;
            return result;
        }
    }

    @Override
    protected BaseResult parseResult(JSONObject jsonObject, BaseResult result)
            throws Exception {
        CommentResult resultLocal = (CommentResult) result;
        // Replaces any previous list on this result; the cast assumes the result came from
        // getResultInstance.
        resultLocal.listComment=MerchantCommentItem.getCommentList(jsonObject);
        return resultLocal;
    }
}
