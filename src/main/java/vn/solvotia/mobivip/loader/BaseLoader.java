package vn.solvotia.mobivip.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The loader which can be used in current app */
public abstract class BaseLoader extends Loader<BaseResult> {

	/**
	 * which indicate that it has delivered some result.
	 */
	private boolean mHasDeliverdResult = false;

	/** The if it is the loading operation. */
	protected volatile boolean mIsLoading = false;

	protected boolean mNeedDatabase = true;

	/** Indicate whether to return the result to main thread */
	protected boolean mNeedDeliverResult = true;

	/** The flag which control whether to request server. */
	protected boolean mNeedServer = true;

	/** The parameters of the loader. */
	protected Bundle mParam;

	/** The result used in loader */
	protected BaseResult mResult;

	protected String mEtag;

	/** Progress notifiable. */
	private ProgressNotifiable mProgressNotifiable;

	/** The index of the next task which should be executed. */
	private int mNextExecuteTask = 0;

	/**
	 * The task list which are executed one by one, executing next task after
	 * current task had finished.
	 */
	private List<AsyncTask<Void, Void, BaseResult>> mTaskList = new ArrayList<AsyncTask<Void, Void, BaseResult>>();

	/** the TAG of BaseLoader class. */
	private static final String TAG = "BaseLoader";

	/**
	 * Constructor of the loader
	 */
	public BaseLoader(Context context) {
		// getResultInstance runs here, before subclass fields are initialized.
		super(context);
		mResult = getResultInstance();
		mParam = new Bundle();
	}

	/**
	 * Constructor of the loader
	 */
	public BaseLoader(Context context, Bundle parameter) {
		this(context);
		// A null bundle keeps the empty Bundle created by the other constructor.
		if (parameter != null) {
			mParam = parameter;
		}
	}
	public Bundle getParam() {
		return this.mParam;
	}

	/** Set the property which recorded whether the result is shown. */
	public static void setmHasDeliverdResult(BaseLoader baseLoader, boolean hasDeliverdResult) {
		baseLoader.mHasDeliverdResult = hasDeliverdResult;
	}

	/**
	 * It must implement a method which returns new instance which has specific
	 * type, and the type must be subclass of {@code BaseResult} .
	 * 
	 * @return A new instance of {@code BaseResult} subclass.
	 */
	abstract protected BaseResult getResultInstance();

	/**
	 * It must provides an abstract method which return {@code UpdateTask}
	 * instance. The {@code UpdateTask} will be run in new thread.
	 * 
	 * @return An sub class of {@code UpdateTask}, or null;
	 */
	abstract protected UpdateTask getUpdateTask();

	/**
	 * It should define the actions, which is how to parse a given JsonObject to
	 * a {@code BaseResult} subclass.
	 * 
	 * @param jsonObject The json object which will be parsed
	 * @param result A new result instance to fill
	 * @return A instance of {@code BaseResult} subclass which has store the
	 *         parsed result
	 * @throws Exception
	 */
	abstract protected BaseResult parseResult(JSONObject jsonObject, BaseResult result)
	        throws Exception;

	/**
	 * Return if it has delivered contents to show.
	 * 
	 * @return If data exists, return true; otherwise return false;
	 */
	protected boolean dataExists() {
		// True only once a result has actually been delivered and holds at least one item.
		return mResult.getCount() > 0 && mHasDeliverdResult;
	}

	/**
	 * Execute next task.
	 */
	protected void executeNextTask() {
		Log.i(TAG, "executeNextTask");
		if (this.hasNextTask()) {
			AsyncTask<Void, Void, BaseResult> task = null;
			// Skips null entries until a task is found or the list is exhausted; only one task
			// runs at a time and the next starts from onPostExecute.
			while (task == null && hasNextTask()) {
				task = mTaskList.get(mNextExecuteTask);
				mNextExecuteTask++;
			}
			if (task != null)
				task.execute();
		}
	}

	/**
	 * Do the thing you want when data has loaded .
	 * 
	 * @param oldResult The old result which is the result.
	 * @param newResult The new/latest result
	 * @return Return the newResult directly, or return a result changed from
	 *         the two results.
	 */
	protected BaseResult onDataLoaded(BaseResult oldResult, BaseResult newResult) {
		return newResult;
	}

	/**
	 * Whether or not there is a next task.
	 * 
	 * @return If there is a next task to be executed.,
	 */
	protected boolean hasNextTask() {
		return mNextExecuteTask < mTaskList.size();
	}

	/**
	 * Initialize the load task list.
	 */
	protected void initTaskList(List<AsyncTask<Void, Void, BaseResult>> taskList) {
		// get result from server
		if (mNeedServer) {
			UpdateTask task = getUpdateTask();
			if (task != null)
				taskList.add(task);
		}
	}

	/**
	 * Return true if any task is running.
	 * 
	 * @return If it is loading.
	 */
	public boolean isLoading() {
		return mIsLoading;
	}

	/**
	 * By default, it returns false.
	 * 
	 * @return Return whether the loader is need to be userrelated.
	 */
	protected boolean isUserRelated() {
		return false;
	}

	@Override
	protected void onForceLoad() {
		Log.i(TAG, "onForceLoad");
		// Tasks are rebuilt on every load because an AsyncTask cannot be executed twice.
		mTaskList.clear();
		mNextExecuteTask = 0;
		initTaskList(mTaskList);
		executeNextTask();
	}

	@Override
	protected void onStartLoading() {
		Log.i(TAG, "onStartLoading");
		
		// Cached data is handed out at once as a shallow clone, before any refresh.
		if (mResult.getCount() > 0) {
			deliverResult(mResult.shallowClone());
		}
		// takeContentChanged also clears the changed flag, so one change triggers one load.
		if (!mIsLoading && (mResult.getCount() == 0 || takeContentChanged())) {
			forceLoad();
		}
	}

	/**
	 * Force the loader to reload if it is not loading. It clears
	 * {@code mNeedDatabase}.
	 */
	public void reload() {
		// A reload request made during a load is dropped, not queued.
		if (!isLoading()) {
			mNeedDatabase = false;
			forceLoad();
		}
	}

	/**
	 * Set whether the loader should request server.
	 * 
	 * @param needServer if should use server
	 */
	public void setNeedServer(boolean needServer) {
		mNeedServer = needServer;
	}

	/**
	 * Set the {@code ProgressNotifiable} for the loader.
	 * 
	 * @param progressnotify the progress notify instance
	 * @see ProgressNotifiable
	 */
	public void setProgressNotifiable(ProgressNotifiable progressnotify) {
		mProgressNotifiable = progressnotify;
		if (mProgressNotifiable != null) {
			mProgressNotifiable.init(dataExists(), mIsLoading);
		}
	}

	/**
	 * Sub task of loading data.
	 */
	protected abstract class BaseTask extends android.os.AsyncTask<Void, Void, BaseResult> {

		/** The error code to be set. */
		private BaseResult.ResultStatus mErrorCode = BaseResult.ResultStatus.OK;

		/**
		 * Set the error code. By default, it is OK.
		 * 
		 * @param err
		 */
		protected void setError(BaseResult.ResultStatus err) {
			mErrorCode = err;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			// Cleared before the next task starts; that task's onPreExecute sets it again.
			mIsLoading = false;

			BaseResult.ResultStatus status = result.getResultStatus();
			if (result != null && (status == BaseResult.ResultStatus.OK || mResult.getCount() == 0)) {
				// The cache keeps the result itself; the consumer gets a new wrapper that shares
				// the same data.
				mResult = result;
				if (mNeedDeliverResult) {
					deliverResult(result.shallowClone());
					setmHasDeliverdResult(BaseLoader.this, true);
				}
			}
			if (mProgressNotifiable != null)
				mProgressNotifiable.stopLoading(dataExists(), hasNextTask(), status);

			// Chains the task list: each finished task starts the next one.
			executeNextTask();
		}

		@Override
		protected void onPreExecute() {
			mIsLoading = true;
			if (mProgressNotifiable != null)
				mProgressNotifiable.startLoading(dataExists());
		}

		/**
		 * The base implementation of parseTaskResult
		 * 
		 * It parses the server response with {@code parseResult} and passes it
		 * to {@code onDataLoaded}
		 * 
		 * @param resultParam : The data to be parsed
		 * @return the parsed result
		 */

		protected BaseResult parseTaskResult(JSONObject resultParam) {
			// A fresh result per call, so a parse failure only affects this result.
			BaseResult result = getResultInstance();
			if (result == null)
				throw new IllegalStateException(
				        "The parsed result should not be null, you must construct"
				                + "a result to indicate the task state");
			try {
				result = parseResult(resultParam, result);
				// From inside BaseTask this resolves to the loader's onDataLoaded, not the
				// UpdateTask one.
				result = onDataLoaded(mResult, result);
			} catch (Exception e) {
				// The partly filled result is still returned, marked as a data error.
				result.setResultStatus(BaseResult.ResultStatus.DATA_ERROR);
				e.printStackTrace();
			}
			return result;
		}
		

	}

	/**
	 * The task which request sever for updated data and set result using
	 * {@code onDataLoaded} method.
	 * 
	 */
	protected abstract class UpdateTask extends BaseTask {

		/**
		 * {@inheritDoc} 
		 * 
		 * Execute a HTTP request by using the return value from @BaseLoader.UpdateTask#getRequest
		 * the result will be parsed as JsonObject and be added to result instance.
		 * 
		 * Other operation such as get page number or build object will be performed in onDataLoaded
		 * 
		 * @see {BaseLoader#UpdateTask#onDataLoaded}
		 */
		@Override
		protected BaseResult doInBackground(Void... params) {
			
			Request request = getRequest();
			BaseResult result = getResultInstance();
			if (request != null) {
				int status = request.getStatus();
				Log.i(TAG, "request respone:" + request.getResponse());
				Log.i(TAG, "request code:" + status);
				// Status 0 is parsed as JSON, 4 maps to NETWROK_ERROR, 5 to SERVICE_ERROR,
				// anything else to DATA_ERROR.
				switch (status) {
				case 0:
					try {
						JSONObject jsonRawResult = new JSONObject(request.getResponse());
						result = parseTaskResult(jsonRawResult);
						// Here onDataLoaded resolves to the task's own method, so loaders that
						// page merge in this call.
						result = onDataLoaded(mResult, result.shallowClone()).shallowClone();
					} catch (JSONException e) {
						setError(BaseResult.ResultStatus.DATA_ERROR);
						result.setResultStatus(BaseResult.ResultStatus.DATA_ERROR);
						e.printStackTrace();
					}
					break;
				case 4:
					result.setResultStatus(BaseResult.ResultStatus.NETWROK_ERROR);
					setError(BaseResult.ResultStatus.NETWROK_ERROR);
					break;
				case 5:
					setError(BaseResult.ResultStatus.SERVICE_ERROR);
					result.setResultStatus(BaseResult.ResultStatus.SERVICE_ERROR);
					break;
				default:
					result.setResultStatus(BaseResult.ResultStatus.DATA_ERROR);
					setError(BaseResult.ResultStatus.DATA_ERROR);
					break;
				}
			} else {
				// A null request is reported as a service error without any network call.
				setError(BaseResult.ResultStatus.SERVICE_ERROR);
				result.setResultStatus(BaseResult.ResultStatus.SERVICE_ERROR);
			}
			return result;
		}

		/**
		 * It should perform the operation such as get page number or build object and so on
		 * It is executed in background thread.
		 * 
		 * @param oldResult
		 * @param newResult
		 * @return new result or old result it depends on what you want to do
		 */
		protected BaseResult onDataLoaded(BaseResult oldResult, BaseResult newResult) {
			return newResult;
		}

		/**
		 * It should construct a @Request object for executing a HTTP request 
		 * @Status of the request will be checked in the doInBackground
		 * 
		 * @return the request, or null which results in a service error
		 */
		abstract protected Request getRequest();
	}
}
