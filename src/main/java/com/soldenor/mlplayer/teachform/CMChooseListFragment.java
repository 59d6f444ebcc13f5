/*
 * Shows a searchable list of tutors and lets the user pick one for the project and instruction ids
 * passed in through arguments. Typing in the title search box posts a delayed message to mHandler,
 * and pressing search, done or Enter refreshes at once; either way the list's refresh reaches
 * RecyclerAdpater.onRefresh, which asks searchTutorList for tutors matching the shared key field.
 * Results come back through OnUpdateDataFinish, and tapping a row confirms with a dialog before
 * calling AddTutor, whose outcome arrives in OnRequestFinish. onActivityCreated must run before
 * any handler message or callback, since those use topSearchEdit, formlist and searchTutorList set
 * up there.
 */
package com.soldenor.mlplayer.teachform;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMSearchTutorList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TSearchTutorItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

public class CMChooseListFragment  extends BaseFragment implements
		IMCommon.IMUpdateDataListener,
		IMCommon.IMSimpleResultListener  {
	XRecyclerView formlist;
	RecyclerAdpater mAdapter;
	String mProId = "";
	String mTaskId = "";
	String mInstructId = "";
	LinearLayout topSearchLayout = null;
	EditText topSearchEdit = null;
	Button topSearchBtn = null;
	/**
	 * Last trimmed query; onRefresh sends it with each request and OnUpdateDataFinish uses it to
	 * pick the empty-state type.
	 */
	String key = "";
	/**
	 * Last raw text seen by afterTextChanged, kept so that only real edits reschedule a search.
	 */
	private String currentKey = "";
	
	/**
	 * Runs the delayed search scheduled by afterTextChanged; the no-argument Handler is bound to
	 * the looper of the thread that creates the fragment.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			key = topSearchEdit.getText().toString().trim();
			// An empty query skips the search, so clearing the box leaves the previous results on
			// screen.
			if (TextUtils.isEmpty(key))
				return;
			
			if (mAdapter == null || !(mAdapter instanceof CMChooseListFragment.RecyclerAdpater)) {
				mAdapter = new CMChooseListFragment.RecyclerAdpater();
			}
			// The adapter and its refresh listener are attached again before refreshing, so the
			// list reports back to this adapter.
			formlist.setAdapter(mAdapter);
			formlist.setmIXListViewListener(mAdapter);
			
			formlist.refreshData();
		}
	};

	CMSearchTutorList searchTutorList = null;
	
	/**
	 * Packs the ids under the keys "pid", "taskid" and "instructid", which onCreate reads back.
	 */
	public static CMChooseListFragment newInstance(String proId, String taskId, String instructId) {
		CMChooseListFragment fm = new CMChooseListFragment();
        Bundle args = new Bundle();
        args.putString("pid", proId);
        args.putString("taskid", taskId);
        args.putString("instructid", instructId);
        fm.setArguments(args);
        return fm;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	Bundle bd = getArguments();
		if (bd != null) {
			// The empty-string defaults keep these fields non-null when an argument is missing.
			mProId = bd.getString("pid", "");
			mTaskId = bd.getString("taskid", "");
			mInstructId = bd.getString("instructid", "");
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_formlist, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps the keyboard open on entry so the user can type straight away.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		setLeftBack();
		formlist = (XRecyclerView)getView().findViewById(R.id.formlist);
		
        // Reuses the adapter if the handler or an earlier call already created it.
        if (mAdapter == null)
        	mAdapter = new CMChooseListFragment.RecyclerAdpater();
        
        formlist.setmIXListViewListener(mAdapter);
        formlist.setAdapter(mAdapter);
        formlist.addItemDecoration(null);
        
		//设置搜索按钮
		topSearchLayout = (LinearLayout)getView().findViewById(R.id.titleSearch);
		topSearchLayout.setVisibility(View.VISIBLE);
		topSearchEdit = (EditText)topSearchLayout.getChildAt(0);
		topSearchBtn = (Button) topSearchLayout.getChildAt(1);
		topSearchBtn.setText(R.string.cancel);
		topSearchEdit.setHint(getString(R.string.writenameandnumber));
		
		//取消按钮关闭页面
		topSearchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		topSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH 
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)){
					//请求数据
					key = topSearchEdit.getText().toString().trim();
					if (key == null || key.length() == 0) {
						// 显示搜索为空
						toastShow(R.string.search_empty);
						// Returning true consumes the action even for an empty query, so the
						// editor does no default handling.
						return true;
					}
					
					CMGlobal.getInstance().HideIME(getActivity(), topSearchEdit);
					
					//键盘收起
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					topSearchEdit.clearFocus();
					formlist.refreshData();					
				}
				return true;
			}
		});
		
		//添加输入变更
		topSearchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: typing "ab" then "abc" within 800 ms removes the first pending message
				// and posts a new one, so one search runs 800 ms after the last keystroke;
				// changing "Ab" to "ab" compares equal ignoring case and posts nothing.
				if (!currentKey.equalsIgnoreCase(s.toString())) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.sendEmptyMessageDelayed(0, 800);
				}
				currentKey = s.toString();
			}
		});
		
		if (searchTutorList == null)
			searchTutorList = new CMSearchTutorList();
		// The fragment takes both update-data and simple-result callbacks from the list.
		searchTutorList.SetListener(this, this);//处理异步结果
	}
	
	@Override
	public void OnRequestFinish(int retCode) {
		// Code 0 means the tutor was added: the host activity gets RESULT_OK and closes, while
		// showCallbackMsg reports the code in every case.
		if (retCode == 0) {
			getActivity().setResult(Activity.RESULT_OK);
			finish();
		}
		showCallbackMsg(retCode);
	}

	@Override
	public void OnUpdateDataProgress(int recCount) {
		
	}

	@Override
	public void OnUpdateDataFinish(int retCode) {
		// No view means the fragment has been torn down, so the UI is left alone.
		if (getView() == null)
			return;
		cancelWait();
		if (retCode == 0) {
			mAdapter.notifyDataSetChanged();
		}
		// A non-empty key selects the search empty state; otherwise the list's default finish is
		// used.
		if ((key != null) && (!TextUtils.isEmpty(key))) {
			formlist.finishLoad(EmptyType.Search, retCode);
		} else {
			formlist.finishLoad(retCode);
		 }
		showCallbackMsg(retCode);
	}
	
	/**
	 * Holds the four row views and forwards row clicks to the listener given by the adapter.
	 */
	public static class ChooseListHolder extends XRecyclerView.ViewHolder
	{
		TextView name;
		TextView depart;
		TextView org = null;
		SimpleDraweeView icon;
		
		public ChooseListHolder(View view, XRecyclerView.OnItemClickListener listener)
		{
			super(view);
			icon = (SimpleDraweeView) view.findViewById(androidx.media.R.id.icon);
			name = (TextView)view.findViewById(R.id.name);
			depart = (TextView)view.findViewById(R.id.depart);
			org = (TextView)view.findViewById(R.id.org);
			setOnItemClickListener(listener);
		}
	}
	
	// XRecyclerView 有关的Adapter
	public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> 
		implements XRecyclerView.IXListViewListener {
		
		/**
		 * Asks for confirmation with the tutor's name; on OK, AddTutor is sent the project id,
		 * instruction id and tutor id, and its result reaches OnRequestFinish.
		 */
		private XRecyclerView.OnItemClickListener clickListener = new XRecyclerView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				TSearchTutorItem item = getItem(position);
				// 提示是否选择该导师
				DialogUtils.createAlertDialog(getActivity())
				.setMessage(getString(R.string.teacher_list_choose, item.GetName()))
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						searchTutorList.AddTutor(mProId, mInstructId, item.GetID());
					}
				}).setNegativeButton(R.string.cancel, null)
				.show();
			}
		};
		
		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_chooselist, parent, false);
			return new ChooseListHolder(v, this.clickListener);
		}
	
		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
			if(holder == null)
				return;
			
			TSearchTutorItem item = getItem(position);
			// The cast holds because onCreateViewHolder only ever returns ChooseListHolder.
			ChooseListHolder chooseHolder = (ChooseListHolder)holder;
			chooseHolder.icon.setImageURI(item.GetImage());
			chooseHolder.name.setText(item.GetName());
			chooseHolder.depart.setText(item.GetDepartment());
			// The org view shows the tutor's position value.
			chooseHolder.org.setText(item.GetPosition());
		}
		
		public TSearchTutorItem getItem(int position) {
			// Adapter positions map straight onto indexes of the search list.
			return searchTutorList.get(position);
		}
	
		@Override
		public int getItemCount() {
			// The list is null before onActivityCreated and after onDestroy, so the count falls
			// back to zero.
			if (searchTutorList == null)
				return 0;
			return searchTutorList.size();
		}
	
		@Override
		public void onRefresh() {
			//刷新
			Log.v("11111111", "mProId="+mProId+"-----------mInstructId="+mInstructId);
			// Starts a fresh search with the current key; results arrive in OnUpdateDataFinish.
			searchTutorList.RequestTutoredList(mProId, mInstructId, key);
		}
	
		@Override
		public void onLoadMore() {
			// Requests the next page of the same search.
			searchTutorList.RequestMore();
		}
	
		@Override
		public boolean hasMore() {
			// The list keeps offering load-more until the search list reports its end.
			return (!searchTutorList.IsEnd());
		}
}
		
	/**
	 * Pending delayed searches are dropped first so the handler cannot touch views after teardown.
	 */
	@Override
	public void onDestroy() {
		// 取消未执行的延时搜索
		mHandler.removeCallbacksAndMessages(null);
		if (searchTutorList != null) {
			// Cancelling and clearing the listeners keeps late results from calling back into a
			// destroyed fragment.
			searchTutorList.Cancel();
			searchTutorList.SetListener(null, null);
			searchTutorList = null;
		}
		
		if (formlist != null) {
			// Detaching the adapter releases the list's hold on it.
			formlist.setAdapter(null);
			formlist = null;
		}
		
		super.onDestroy();
	}
	
}
