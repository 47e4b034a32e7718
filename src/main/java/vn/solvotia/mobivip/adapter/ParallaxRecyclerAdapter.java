package vn.solvotia.mobivip.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter whose rows come from the caller's RecyclerAdapterMethods, under an
 * optional header at position 0 that spans every column and scrolls at half speed. Data positions
 * handed to the methods leave the header out. The adapter listens to the list's scrolling itself
 * and passes it on to the listener of setRecycleScrollListener.
 */
public class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	static final int VIEW_TYPE_HEADER = 2;
	private static final float SCROLL_MULTIPLIER = 0.5f;

	private List<T> mData;
	private RecyclerAdapterMethods mRecyclerAdapterMethods;
	private OnParallaxScroll mParallaxScroll;
	private RecyclerView.OnScrollListener mRecycleScrollListener;
	private View mHeader;

	public ParallaxRecyclerAdapter(List<T> data) {
		mData = data;
	}

	public void implementRecyclerAdapterMethods(RecyclerAdapterMethods callbacks) {
		mRecyclerAdapterMethods = callbacks;
	}

	public void setOnParallaxScroll(OnParallaxScroll parallaxScroll) {
		mParallaxScroll = parallaxScroll;
	}

	public void setRecycleScrollListener(RecyclerView.OnScrollListener listener) {
		mRecycleScrollListener = listener;
	}

	/** Puts the header at position 0 of the list; the list may already show its data. */
	public void setParallaxHeader(View header, RecyclerView view) {
		mHeader = header;
		notifyDataSetChanged();
	}

	public View getParallaxHeader() {
		return mHeader;
	}

	public List<T> getData() {
		return mData;
	}

	public void setData(List<T> data) {
		mData = data;
		notifyDataSetChanged();
	}

	private int headerCount() {
		return mHeader == null ? 0 : 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position < headerCount() ? VIEW_TYPE_HEADER : 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_HEADER) {
			if (mHeader.getParent() != null) {
				((ViewGroup) mHeader.getParent()).removeView(mHeader);
			}
			StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setFullSpan(true);
			mHeader.setLayoutParams(params);
			return new RecyclerView.ViewHolder(mHeader) {
			};
		}
		return mRecyclerAdapterMethods.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (position >= headerCount()) {
			mRecyclerAdapterMethods.onBindViewHolder(holder, position - headerCount());
		}
	}

	@Override
	public int getItemCount() {
		return headerCount() + (mRecyclerAdapterMethods == null ? 0 : mRecyclerAdapterMethods.getItemCount());
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (mRecycleScrollListener != null) {
					mRecycleScrollListener.onScrollStateChanged(recyclerView, newState);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (mHeader != null) {
					translateHeader(recyclerView);
				}
				if (mRecycleScrollListener != null) {
					mRecycleScrollListener.onScrolled(recyclerView, dx, dy);
				}
			}
		});
	}

	/** Moves the header's content down by half of how far the header has scrolled off the top. */
	private void translateHeader(RecyclerView recyclerView) {
		View first = recyclerView.getLayoutManager().findViewByPosition(0);
		float offset = first == mHeader ? -mHeader.getTop() : mHeader.getHeight();
		float percentage = mHeader.getHeight() == 0 ? 1 : Math.min(1, offset / mHeader.getHeight());
		if (first == mHeader) {
			mHeader.setTranslationY(offset * SCROLL_MULTIPLIER);
		}
		if (mParallaxScroll != null) {
			mParallaxScroll.onParallaxScroll(percentage, offset, mHeader);
		}
	}

	public interface RecyclerAdapterMethods {
		void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position);

		RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType);

		int getItemCount();
	}

	public interface OnParallaxScroll {
		/**
		 * @param percentage how much of the header has scrolled off, 0 to 1
		 * @param offset     how far it has scrolled off, in pixels
		 */
		void onParallaxScroll(float percentage, float offset, View parallax);
	}
}
