package vn.solvotia.mobivip.loader;

/** The result a BaseLoader delivers: a status, and the data of its subclass. */
public abstract class BaseResult {

	public enum ResultStatus {
		OK, DATA_ERROR, NETWROK_ERROR, SERVICE_ERROR
	}

	private ResultStatus mResultStatus = ResultStatus.OK;

	public ResultStatus getResultStatus() {
		return mResultStatus;
	}

	public void setResultStatus(ResultStatus resultStatus) {
		mResultStatus = resultStatus;
	}

	/** The number of items the result holds; 0 makes the loader load again. */
	protected abstract int getCount();

	/** A new result sharing this one's data. */
	public abstract BaseResult shallowClone();
}
