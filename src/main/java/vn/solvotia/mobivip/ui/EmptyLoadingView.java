package vn.solvotia.mobivip.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.ProgressNotifiable;

/**
 * Follows a BaseLoader's progress in place of its list: nothing until a loader reports, a spinner
 * while it loads, a text when the first load brings nothing, an error text with a retry button
 * (which asks the Refreshable to refresh) when a load fails, and nothing once there is content. A
 * later page that brings nothing is "no new data": the callback hears of it, and unless it returns
 * true the view just hides.
 */
public class EmptyLoadingView extends LinearLayout implements ProgressNotifiable {
	private View mProgress;
	private TextView mText;
	private View mRetry;
	private Refreshable mRefreshable;
	private NoNewDataCallback mNoNewDataCallback;
	/** Whether a load has shown content since init. */
	private boolean mHasContent;

	public EmptyLoadingView(Context context) {
		this(context, null);
	}

	public EmptyLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(android.view.Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.empty_loading, this, true);
		mProgress = findViewById(R.id.emptyLoadingProgress);
		mText = (TextView) findViewById(R.id.emptyLoadingText);
		mRetry = findViewById(R.id.emptyLoadingRetry);
		setVisibility(GONE);
		mRetry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRefreshable != null) {
					mRefreshable.refreshData();
				}
			}
		});
	}

	public void setRefreshable(Refreshable refreshable) {
		mRefreshable = refreshable;
	}

	public void setNoNewDataCallback(NoNewDataCallback callback) {
		mNoNewDataCallback = callback;
	}

	/** BaseLoader passes whether it holds data and whether it is loading. */
	@Override
	public void init(boolean showContent, boolean showEmptyView) {
		mHasContent = showContent;
		if (!showContent && showEmptyView) {
			show(true, 0, false);
		} else {
			setVisibility(GONE);
		}
	}

	@Override
	public void startLoading(boolean immobile) {
		show(true, 0, false);
	}

	@Override
	public void stopLoading(boolean showContent, boolean showEmptyView) {
		stopLoading(showContent, showEmptyView, BaseResult.ResultStatus.OK);
	}

	/** BaseLoader passes whether it holds data, whether more of its tasks will run, and the status. */
	@Override
	public void stopLoading(boolean showContent, boolean showEmptyView, BaseResult.ResultStatus result) {
		if (result != null && result != BaseResult.ResultStatus.OK) {
			onError(false, result, null);
		} else if (showContent) {
			mHasContent = true;
			setVisibility(GONE);
		} else if (showEmptyView) {
			// a later task of the same load may still bring data
			show(true, 0, false);
		} else if (mHasContent) {
			if (mNoNewDataCallback == null || !mNoNewDataCallback.onNoNewData()) {
				setVisibility(GONE);
			}
		} else {
			show(false, R.string.empty_loading_no_data, false);
		}
	}

	@Override
	public void onError(boolean loading, BaseResult.ResultStatus result, Handler.Callback errorHandler) {
		show(loading, result == BaseResult.ResultStatus.NETWROK_ERROR ? R.string.empty_loading_network_error
				: R.string.empty_loading_error, true);
	}

	private void show(boolean progress, int textId, boolean retry) {
		setVisibility(VISIBLE);
		mProgress.setVisibility(progress ? VISIBLE : GONE);
		mText.setVisibility(textId != 0 ? VISIBLE : GONE);
		if (textId != 0) {
			mText.setText(textId);
		}
		mRetry.setVisibility(retry ? VISIBLE : GONE);
	}

	public interface NoNewDataCallback {
		/** @return true when the callback has handled it all, false to let the view hide */
		boolean onNoNewData();
	}
}
