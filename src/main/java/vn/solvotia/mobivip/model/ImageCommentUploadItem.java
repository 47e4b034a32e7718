package vn.solvotia.mobivip.model;

/**
 * Upload state for one image. progressUpdated starts at 0, isUploadFinish starts false, and
 * uploadResult starts as an empty string rather than null, so getUploadResult returns non-null
 * until set otherwise.
 */
public class ImageCommentUploadItem {

	String imagePath;
	int progressUpdated;
	boolean isUploadFinish;
	String uploadResult = "";


	public ImageCommentUploadItem() {

	}

	/**
	 * @return the imagePath
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * @param imagePath
	 *            the imagePath to set
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * @return the progressUpdated
	 */
	public int getProgressUpdated() {
		return progressUpdated;
	}

	/**
	 * @param progressUpdated
	 *            the progressUpdated to set
	 */
	public void setProgressUpdated(int progressUpdated) {
		this.progressUpdated = progressUpdated;
	}

	/**
	 * @return the isUploadFinish
	 */
	public boolean isUploadFinish() {
		return isUploadFinish;
	}

	/**
	 * @param isUploadFinish
	 *            the isUploadFinish to set
	 */
	public void setUploadFinish(boolean isUploadFinish) {
		this.isUploadFinish = isUploadFinish;
	}

	/**
	 * @return the uploadResult
	 */
	public String getUploadResult() {
		return uploadResult;
	}

	/**
	 * @param uploadResult
	 *            the uploadResult to set
	 */
	public void setUploadResult(String uploadResult) {
		this.uploadResult = uploadResult;
	}
}
