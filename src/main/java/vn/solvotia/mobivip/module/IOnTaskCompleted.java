package vn.solvotia.mobivip.module;

import vn.solvotia.mobivip.model.ImageCommentUploadItem;

/** Called on the main thread when the upload of one comment image has ended. */
public interface IOnTaskCompleted {
	public void onTaskCompleted(ImageCommentUploadItem imageCommentUpload);
}
