/*
 * Supplies the pages of an account pager: each position maps to a newly built fragment, set up
 * with the user id, a request type or a task, and page titles come from the passed string array.
 * Every fragment built is recorded in a sparse array keyed by tab index. If a scroll listener was
 * set beforehand, the fragment is also wired to it, so the host can reach the fragments and sync
 * their scrolling. The listener must therefore be set before pages are created.
 */
package vn.solvotia.mobivip.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;

import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.fragment.AccountCheckInFragment;
import vn.solvotia.mobivip.fragment.AccountCommentFragment;
import vn.solvotia.mobivip.fragment.AccountExchangeFragment;
import vn.solvotia.mobivip.fragment.AccountImageFragment;
import vn.solvotia.mobivip.fragment.AccountPersonalInfoEditFragment;
import vn.solvotia.mobivip.widget.ScrollTabHolder;
import vn.solvotia.mobivip.widget.ScrollTabHolderFragment;

public class AccountTabAdapter extends FragmentStatePagerAdapter {
	
	/**
	 * Page titles; the array length sets the page count, and any position past 5 falls to the
	 * default branch of getItem.
	 */
	String items[];
	private ScrollTabHolder	mListener;
	private SparseArrayCompat<ScrollTabHolder> 	mScrollTabHolders;
	boolean mIsLogin;
	private int mTask;
	String TAG = AccountTabAdapter.class.getSimpleName();
	String userId;
	/**
	 * Field reused for the arguments of the check-in tabs; a new bundle is made each time, so tabs
	 * 2 and 3 never share arguments.
	 */
	Bundle bundle;

	public AccountTabAdapter(FragmentManager fm, String[] _items, String _userId, int task) {
		super(fm);
		this.items = _items;
		this.userId = _userId;
		this.mTask = task;
		if (LoginManager.getManager().getLoggedInUser() != null) {
			mIsLogin = true;
		} else {
			mIsLogin = false;
		}

		mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}

	/**
	 * Only fragments created after this call get the listener, because getItem attaches it at
	 * creation time.
	 */
	public void setTabHolderScrollingContent(ScrollTabHolder listener) {
		mListener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		Log.d(TAG, "position: " + position);
		ScrollTabHolderFragment fragment;
		switch (position) {
		case 0: {
			fragment = new AccountCommentFragment();
			((AccountCommentFragment)fragment).setUserId(userId);
			mScrollTabHolders.put(0, fragment);
			if (mListener != null) {
				fragment.setScrollTabHolder(mListener);
			}
			break;
		}

		case 1: {
			fragment = new AccountExchangeFragment();
			((AccountExchangeFragment)fragment).setAccountRequestType(8);
			((AccountExchangeFragment)fragment).setUserId(userId);
			mScrollTabHolders.put(1, fragment);
			if (mListener != null) {
				fragment.setScrollTabHolder(mListener);
			}
			break;
		}

		// Tabs 2 and 3 use the same fragment class and differ only in request type, 10 versus 11,
		// and in the Position argument, 2 versus 3.
		case 2: {
			bundle = new Bundle();
			bundle.putInt("Position", 2);
			
			fragment = new AccountCheckInFragment();
			((AccountCheckInFragment)fragment).setAccountRequestType(10);
			((AccountCheckInFragment)fragment).setUserId(userId);
			((AccountCheckInFragment)fragment).setArguments(bundle);
			mScrollTabHolders.put(2, fragment);
			if (mListener != null) {
				fragment.setScrollTabHolder(mListener);
			}
			break;
		}

		case 3: {
			bundle = new Bundle();
			bundle.putInt("Position", 3);
			
			fragment = new AccountCheckInFragment();
			((AccountCheckInFragment)fragment).setAccountRequestType(11);
			((AccountCheckInFragment)fragment).setUserId(userId);
			((AccountCheckInFragment)fragment).setArguments(bundle);
			mScrollTabHolders.put(3, fragment);
			if (mListener != null) {
				fragment.setScrollTabHolder(mListener);
			}
			break;
		}
		
		case 4: {
			fragment = new AccountImageFragment();
			((AccountImageFragment)fragment).setUserId(userId);
			mScrollTabHolders.put(4, fragment);
			if (mListener != null) {
				fragment.setScrollTabHolder(mListener);
			}
			break;
		}
		
		// The edit tab receives the task passed to the constructor instead of a user id.
		case 5: {
			fragment = new AccountPersonalInfoEditFragment();
			((AccountPersonalInfoEditFragment)fragment).setTask(mTask);
			mScrollTabHolders.put(5, fragment);
			if (mListener != null) {
				fragment.setScrollTabHolder(mListener);
			}
			break;
		}

		// Any other position builds another comment tab and stores it under key 0, replacing
		// whatever was held for tab 0.
		default:
			fragment = new AccountCommentFragment();
			((AccountCommentFragment)fragment).setUserId(userId);
			mScrollTabHolders.put(0, fragment);
			if (mListener != null) {
				fragment.setScrollTabHolder(mListener);
			}
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return this.items[position];
	}

	/**
	 * Returns the sparse array itself, so entries added by later getItem calls are visible to the
	 * caller.
	 */
	public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
		return mScrollTabHolders;
	}
}
