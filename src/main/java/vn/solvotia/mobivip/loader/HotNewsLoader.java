package vn.solvotia.mobivip.loader;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.solvotia.mobivip.model.HotNewsItem;
import vn.solvotia.mobivip.util.GlobalApplication;
import vn.solvotia.mobivip.util.SharedPreferencesUtil;

/**
 * the loader for hot news, page by page; each page is appended to the ones before it
 * 
 */
public class HotNewsLoader extends BaseLoader {
	public boolean mNeedNextPage = false;
	private int mPage = 1;
	int type;

	/**
	 * @param type the kind of notifications to list, 0 for all
	 */
	public HotNewsLoader(Context context, int type) {
		super(context);
		this.type = type;
	}

	@Override
	protected BaseResult getResultInstance() {
		return new TinMoiResult();
	}

	@Override
	protected UpdateTask getUpdateTask() {
		return new TinMoiUpdateTask();
	}

	@Override
	protected BaseResult parseResult(JSONObject jsonObject, BaseResult result)
			throws Exception {
		TinMoiResult localResult = (TinMoiResult) result;
		localResult.listTinMoi = HotNewsItem.getHotNewsList(jsonObject);
		if (!jsonObject.isNull("total_unread")) {
			GlobalApplication.getInstance().setNumHotNewsUnread(jsonObject.getInt("total_unread"));
		}
		// the newest news marks the server's state; HotNewsActivity stores it as viewed
		if (mPage == 1 && !localResult.listTinMoi.isEmpty()) {
			new SharedPreferencesUtil(getContext(), "happy_voucher", Context.MODE_PRIVATE).saveItem(
					"happy_voucher_server_boot_hotnews", String.valueOf(localResult.listTinMoi.get(0).getId()));
		}
		return localResult;
	}

	private TinMoiResult merge(TinMoiResult oldResult, TinMoiResult newResult) {
		TinMoiResult result = new TinMoiResult();
		result.listTinMoi = new ArrayList<HotNewsItem>();
		if (oldResult != null && oldResult.listTinMoi != null) {
			result.listTinMoi.addAll(oldResult.listTinMoi);
		}
		if (newResult != null && newResult.listTinMoi != null) {
			result.listTinMoi.addAll(newResult.listTinMoi);
		}
		return result;
	}

	private class TinMoiUpdateTask extends UpdateTask {
		protected boolean mIsAppend;

		public TinMoiUpdateTask() {
			super();
			mIsAppend = mPage != 1;
		}

		@Override
		protected Request getRequest() {
			return new Request("http://api.example/notification/service/get-list/type/" + type + "/page/" + mPage);
		}

		@Override
		protected BaseResult onDataLoaded(BaseResult oldResult, BaseResult result) {
			if (result != null && ((TinMoiResult) result).listTinMoi != null
					&& !((TinMoiResult) result).listTinMoi.isEmpty()) {
				mNeedNextPage = true;
				mResult = result.shallowClone();
				if (mIsAppend) {
					return merge((TinMoiResult) oldResult, (TinMoiResult) result);
				}
			} else {
				mNeedNextPage = false;
			}
			return result;
		}
	}

	/**
	 * the hot news of the pages loaded so far
	 */
	public static class TinMoiResult extends BaseResult {
		public ArrayList<HotNewsItem> listTinMoi;

		@Override
		protected int getCount() {
			return listTinMoi != null ? listTinMoi.size() : 0;
		}

		@Override
		public BaseResult shallowClone() {
			TinMoiResult result = new TinMoiResult();
			result.listTinMoi = listTinMoi;
			return result;
		}
	}

	public void reload() {
		if (!isLoading()) {
			mPage = 1;
			mNeedNextPage = false;
			super.reload();
		}
	}

	public void nextPage() {
		if (mNeedNextPage) {
			mPage++;
		}
	}
}
