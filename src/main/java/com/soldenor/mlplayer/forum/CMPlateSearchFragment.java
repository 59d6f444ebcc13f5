/*
 * Shows a searchable list of posts for one plate: the plate id and moderator flag arrive in the
 * arguments bundle, the text box feeds a debounced search key into a PostListAdapter that is
 * registered as the list's load listener, and list refreshes pass that key on. Results come back
 * through OnUpdateDataFinish, which ends the list's loading state with the search-style empty
 * view, and OnRequestFinish, which reports the outcome of an action request and reloads the list
 * on success.
 */
package com.soldenor.mlplayer.forum;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.forum.adapter.PostListAdapter;
import com.soldenor.mlplayer.ui.ClearEditText;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

//搜索广场
public class CMPlateSearchFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {
	PostListAdapter mAdapter = null;
	private XRecyclerView mList = null;
	private ClearEditText mName = null;
	LinearLayout mEditLayout;
	private String mID = "";
	Boolean bIsModerator = false;
	/**
	 * Last text seen in the search box, used to tell whether an edit really changed the query.
	 */
	private String sKey = "";

	/**
	 * onCreate reads these values back under the same keys, "id" and "ismoderator".
	 */
	public static CMPlateSearchFragment newInstance(String id, Boolean isModerator){
		CMPlateSearchFragment fragment = new CMPlateSearchFragment();
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putBoolean("ismoderator", isModerator);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			// Missing keys fall back to an empty id and a non-moderator view.
			mID = b.getString("id", "");
			bIsModerator = b.getBoolean("ismoderator", false);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_plate_search, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mEditLayout = getView().findViewById(R.id.editLayout);
		getView().findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mName = (ClearEditText) getView().findViewById(R.id.edit);
		mName.setHint(R.string.square_manager_search_hint);
		mName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each real change cancels any pending search and schedules a new one 800 ms
				// later, so a burst of typing causes one refresh after the last keystroke. The
				// comparison ignores case, so an edit from "Abc" to "abc" schedules nothing.
				if (!sKey.equalsIgnoreCase(s.toString())) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.sendEmptyMessageDelayed(0, 800);
				}
				sKey = s.toString();
			}
		});
		mList = (XRecyclerView) getView().findViewById(R.id.listSearch);
        mList.setRefreshEnable(false);
		// The adapter is kept across view recreation, so its state is not rebuilt when the view
		// returns.
		if(mAdapter == null) {
			mAdapter = new PostListAdapter(this, this,this, mList, true, mID, "",true,bIsModerator);
		}
		mList.setAdapter(mAdapter);
		mList.setmIXListViewListener(mAdapter);
		mList.finishLoad(0);
        if(mList != null){
            // Posted so the first load runs after the list is attached, with whatever key is
            // current at that moment.
            mList.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setKey(sKey);
                    if(mList != null) {
                        mList.refreshData();
                    }
                }
            });
        }
	}

	/**
	 * Runs the debounced search by handing the latest key to the adapter and reloading. The null
	 * check covers a message that arrives after onDestroyView has cleared mList.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mAdapter.setKey(sKey);
			if(mList != null){
				mList.refreshData();
			}
		}
	};

	@Override
	public void onDestroyView() {
		if (mList != null) {
			mList.setAdapter(null);
			// Clearing mList makes the handler and the refresh in OnRequestFinish skip their work
			// once the view is gone.
			mList = null;
		}
		super.onDestroyView();
	}

	@Override
	public void OnUpdateDataFinish(int nResult){
		// Results can arrive after the view is destroyed, so this returns before touching the
		// list.
		if (getView() == null) {
			return;
		}
		mAdapter.updateData();
		mList.finishLoad(EmptyType.Search, nResult);
		showCallbackMsg(nResult);
	}

	@Override
	public void OnUpdateDataProgress(int nPos){
	}

	@Override
	public void OnRequestFinish(int nResult)
	{
		if (getView() == null) {
			return;
		}
		cancelWait();
		// Only a result of 0 counts as success, which shows a confirmation toast and reloads.
		// Every result, success or not, still goes to showCallbackMsg.
		if (nResult == 0) {
			toastShow(R.string.learnapplication_sure);
			if (null != mList) {
				mList.refreshData();
			}
		}
		showCallbackMsg(nResult);
	}
}
