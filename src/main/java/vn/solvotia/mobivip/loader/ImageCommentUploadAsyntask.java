/*
 * Uploads one comment photo off the main thread. doInBackground posts the single image path with
 * the comment's ids, resource name and user id and the app key. onPostExecute turns the reply into
 * the item's upload result, finished flag and progress, then passes that same item to the
 * callback, on success and on failure alike.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.solvotia.mobivip.model.ImageCommentUploadItem;
import vn.solvotia.mobivip.model.UserCommentItem;
import vn.solvotia.mobivip.module.IOnTaskCompleted;
import vn.solvotia.mobivip.util.GlobalApplication;

/**
 * Uploads one photo of a posted comment, then marks its item: finished when the server took it,
 * with the reply as the upload result.
 */
public class ImageCommentUploadAsyntask extends AsyncTask<Void, Void, String> {
	Context context;
	UserCommentItem comment;
	ImageCommentUploadItem uploadItem;
	IOnTaskCompleted taskCompleted;

	public ImageCommentUploadAsyntask(Context context, UserCommentItem comment, ImageCommentUploadItem uploadItem,
			IOnTaskCompleted taskCompleted) {
		this.context = context;
		this.comment = comment;
		this.uploadItem = uploadItem;
		this.taskCompleted = taskCompleted;
	}

	@Override
	protected String doInBackground(Void... params) {
		ArrayList<String> files = new ArrayList<String>();
		// A one-element list, since each task uploads a single item.
		files.add(uploadItem.getImagePath());
		return new Request().postFiles("http://api.shop.example/user/comment/upload-image/", GlobalApplication.APP_KEY,
				comment.getCommentId(), comment.getResourceId(), comment.getResourceType(), files,
				comment.getResourceName(), comment.getUserId());
	}

	@Override
	protected void onPostExecute(String result) {
		boolean uploaded = false;
		try {
			// Success needs a non-null reply that parses as a JSON object with error_code 0;
			// optInt also gives 0 when error_code is missing. A reply that is not a JSON object
			// leaves uploaded false.
			uploaded = result != null && new JSONObject(result).optInt("error_code") == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		uploadItem.setUploadResult(uploaded ? result : null);
		uploadItem.setUploadFinish(uploaded);
		// Progress goes to 100 on success and back to 0 on failure.
		uploadItem.setProgressUpdated(uploaded ? 100 : 0);
		// Runs on the main thread in both cases, so the callback must read the item's finish flag
		// to tell them apart.
		taskCompleted.onTaskCompleted(uploadItem);
	}
}
