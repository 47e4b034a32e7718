/*
 * Posts a user comment to the comment service while a progress dialog is shown. The comment's
 * fields are turned into form pairs and sent on a background thread, and the Request is handed to
 * onPostExecute. That method chooses which callback to call and then closes the dialog.
 */
package vn.solvotia.mobivip.loader;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.model.UserCommentItem;
import vn.solvotia.mobivip.ui.CircularProgressDialog;

public abstract class PostCommentAsynctask extends AsyncTask<UserCommentItem, Void, Request> {
    UserCommentItem comment;
    Request request;
    List<NameValuePair> nameValuePairs;
    Activity activity;
    CircularProgressDialog dialog;
    int commentId;

    /**
     * The activity is used both to show the progress dialog and to look up the fallback error
     * message.
     */
    public PostCommentAsynctask(Activity activity) {
        super();
        this.activity = activity;
        nameValuePairs = new ArrayList<NameValuePair>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new CircularProgressDialog(activity, null);
        dialog.show();
    }

    @Override
    protected Request doInBackground(UserCommentItem... params) {
        request = new Request();
        // Only the first comment passed to execute is posted. Numeric fields are turned into text
        // by joining them to an empty string.
        comment = params[0];
        nameValuePairs.add(new BasicNameValuePair("resource_id", "" + comment.getResourceId()));
        nameValuePairs.add(new BasicNameValuePair("resource_type", "" + comment.getResourceType()));
        nameValuePairs.add(new BasicNameValuePair("rate", "" + comment.getRate()));
        nameValuePairs.add(new BasicNameValuePair("parent_id", "" + comment.getParentId()));
        nameValuePairs.add(new BasicNameValuePair("title", comment.getTitle()));
        nameValuePairs.add(new BasicNameValuePair("comment", comment.getComment()));
        request.postData("http://api.shop.example/user/comment/post-comment/", nameValuePairs);
        return request;
    }

    @Override
    protected void onPostExecute(Request rq) {

        super.onPostExecute(rq);

        // A server error description takes priority. After that, a status other than STATUS_OK
        // produces the generic message, and only an OK status passes the raw response text to
        // onPostCommentSuccess.
        if (rq.getError() != null) {
            onPostCommentFail(rq.getError().getDescription());
        } else if (rq.getStatus() != Request.STATUS_OK) {
            // no answer from the server, or one without an error description
            onPostCommentFail(activity.getString(R.string.msg_error_cantsubmit));
        } else {
            onPostCommentSuccess(rq.getResponse());
        }

        // The dialog is closed after either callback has run.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public abstract void onPostCommentSuccess(String responses);

    public abstract void onPostCommentFail(String description);
}
