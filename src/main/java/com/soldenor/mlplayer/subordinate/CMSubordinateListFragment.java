/*
 * Shows a two-pane report of subordinates, a frozen name column and a horizontally scrollable row
 * of per-person figures, filtered by position, date range and a search keyword. Every filter
 * change ends in startLoad, which passes positionID, sType, currentKey, startTimes and endTimes to
 * the subordinate list; OnUpdateDataFinish then refreshes the adapters and the empty view. The
 * name and content lists are linked so they scroll together, and their scroll offsets are
 * re-aligned after each drag and each load. Two popups pick a position or a start and end date on
 * year, month and day wheels. One inner adapter class serves all four lists, switching on its
 * type.
 */
package com.soldenor.mlplayer.subordinate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMSubordinateFilesList;
import com.soldenor.mlplayer.business.CMSubordinateFilesPostList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TSubordinateFilesItem;
import com.soldenor.mlplayer.business.TSubordinateFilesPostItem;
import com.soldenor.mlplayer.ui.RecyclerViewDispatch;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.DividerItemDecoration;
import com.soldenor.mlplayer.utils.LocalAnimationUtils;
import com.soldenor.mlplayer.utils.PopUtils;
import com.soldenor.mlplayer.wheel.DateItem;
import com.soldenor.mlplayer.wheel.WheelItemView;
import com.soldenor.mlplayer.wheel.WheelView;
import com.soldenor.wdxuexi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own click listener for the preset buttons, the two summary fields and the
 * date popup's fields, and its own data listener for the subordinate list, so OnUpdateDataFinish
 * is reached through mSubordinateFilesList.
 */
public class CMSubordinateListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener, View.OnClickListener {
	/**
	 * Filled from the "title" argument in onCreate and shown as the toolbar title.
	 */
	private String sTitle = "";
	
    private HorizontalScrollView contentHorizontalScrollView;		//水平滚动视图
    private View layoutCategory;							//类别选择
    private TextView last_month;
    private TextView current_month;
    private TextView next_month;
    private TextView studyyear;
    
    private TextView selectedPosition;						//岗位视图
    private TextView selectedDate;							//日期视图
    
    private RecyclerViewDispatch subordinateNameRecycle;	// 第一级条目 左边保持不动 随右边的个人列表移动的
    private XRecyclerView subordinateContentRecycle;		// 第二级条目
    private RecyclerViewDispatch subordinateContentInnerRecycle;
    
    private RecyclerView subordinateTagRecycle;				// 第一行的表头
    
    private SubordinateAdapter subordinateTagAdapter;
    private SubordinateAdapter subordinateNameAdapter;
    private SubordinateAdapter subordinateContentAdapter;
    
    private CMSubordinateFilesList mSubordinateFilesList;//下属列表
    private CMSubordinateFilesPostList mSubordinateFilesPostList;//岗位列表
    /**
     * Range bounds as "yyyy-MM-dd" strings; they are parsed back with the same pattern by
     * getCurTime and passed unchanged to the request and to the detail fragments.
     */
    private String startTimes = "";
    private String endTimes = "";
    /**
     * An empty string selects all positions; the position popup's row 0 resets it to empty and
     * marks that row as checked.
     */
    private String positionID = "";
    /**
     * Range kind sent with each request: month presets set "month", the study-year preset sets
     * "year", and the custom range and current-month preset set "day".
     */
    private String sType = "day";
    
    private int nCurrentDistance = 0;
    
	LinearLayout topSearchLayout = null;
	EditText topSearchEdit = null;
	Button topSearchBtn = null;
	
    /**
     * The search keyword sent to the server, also used to highlight matching names. The text
     * watcher overwrites it on every edit, so it tracks the search box even before a search is
     * submitted.
     */
    public String currentKey = "";
    /**
     * Vertical offsets of the name list and the content list, recorded when each stops scrolling;
     * their difference is what the name list is scrolled by to line up with the content rows.
     */
    int scrollNameDistance = 0;
    int scrollContentDistance = 0;
    
	ViewGroup emptyLayout = null;
	
	/**
	 * Any message simply reloads; afterTextChanged uses it as an 800 ms debounce by clearing
	 * pending messages before posting a new one.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startLoad();
		}
	};

    /**
     * Parameters travel in the argument bundle, so onCreate can read the title back; creating the
     * fragment another way leaves getArguments null there.
     */
    public static CMSubordinateListFragment newInstance(String sTitle) {
    	CMSubordinateListFragment newInstance = new CMSubordinateListFragment();
        Bundle args = new Bundle();
        args.putString("title", sTitle);
        newInstance.setArguments(args);
        return newInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sTitle = getArguments().getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_subordinate_content_layout, container, false);
        
    	selectedPosition = v.findViewById(R.id.selectedPosition);
    	selectedDate = v.findViewById(R.id.selectedDate);
    	subordinateNameRecycle = v.findViewById(R.id.subordinateNameRecycle);
    	subordinateContentRecycle = v.findViewById(R.id.subordinateContentRecycle);
    	subordinateContentRecycle.setRefreshEnable(false);	// 不加刷新加载逻辑
    	subordinateTagRecycle = v.findViewById(R.id.subordinateTagRecycle);
    	
    	// 设置两个RecycleView联动
    	subordinateContentInnerRecycle = (RecyclerViewDispatch) subordinateContentRecycle.getRecycleView();
    	// Each list is told about the other so scrolling one is passed to the other; the name
    	// column must be linked to the inner list, not to the XRecyclerView wrapper.
    	subordinateNameRecycle.setLinkRecycleView(subordinateContentInnerRecycle);
    	
    	subordinateContentInnerRecycle.setLinkRecycleView(subordinateNameRecycle);
    	
    	subordinateTagRecycle.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        subordinateNameRecycle.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    	
    	layoutCategory = v.findViewById(R.id.layoutCategory);
    	
        last_month = v.findViewById(R.id.last_month);
        current_month = v.findViewById(R.id.current_month);
        next_month = v.findViewById(R.id.next_month);
        studyyear = v.findViewById(R.id.studyyear);
        
        contentHorizontalScrollView = v.findViewById(R.id.contentHorizontalScrollView);
        
        topSearchLayout = v.findViewById(R.id.titleSearch);
		// The search layout must hold the edit box as child 0 and the button as child 1 for these
		// casts to hold.
		topSearchEdit = (EditText)topSearchLayout.getChildAt(0);
		topSearchBtn = (Button)topSearchLayout.getChildAt(1);
    	
		emptyLayout = v.findViewById(R.id.emptyContainer).findViewById(R.id.emptyLayout);
		emptyLayout.setBackgroundColor(getResources().getColor(R.color.common_bg_light));
		
        return v;
    }

    /**
     * Chooses the empty-view text and icon and decides whether the empty view is shown; it is
     * called after each load and when search is closed.
     */
    public void showEmptyStatus(){
		int emptySearchId = R.string.empty_content;
		int emptyIconRid = R.drawable.empty_neirong;
		int visible = 8;

		// While the search bar is showing, an empty result is reported as an empty search rather
		// than as no content.
		if (topSearchLayout.getVisibility() == View.VISIBLE) {
			emptySearchId = R.string.empty_search;
			emptyIconRid = R.drawable.empty_kecheng;
		}
		((TextView)emptyLayout.findViewById(R.id.emptyText)).setText(emptySearchId);
		((TextView)emptyLayout.findViewById(R.id.emptyText)).setCompoundDrawablesWithIntrinsicBounds(0, emptyIconRid, 0, 0);
		// Shown only when no list exists or it has no rows; in every other case the initial
		// visibility value is kept.
		if (mSubordinateFilesList == null || mSubordinateFilesList.size() == 0) {
			visible = View.VISIBLE;
		}
		emptyLayout.setVisibility(visible);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        // 设置左边返回
        if (!(getActivity() instanceof CMMainUI)) {
            // Only a host other than the main screen gets a back arrow.
            setLeftBack();
        }
        // 设置标题
        setTitle(sTitle);
        
        // Both popups are built before the click listeners below can open them, and initPopMenu
        // fills the wheel arrays that updateSelectedDate reads.
        initPositionPopMenu();//岗位选择弹框
        initPopMenu();

    	setMenu(R.menu.menu_search);
    	setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	// Opening search hides the search menu item and the title and fades the search bar
            	// in; the cancel button reverses each of these steps.
            	mToolbar.getMenu().findItem(R.id.menu_search).setVisible(false);
				setTitleVisibility(false);
            	LocalAnimationUtils.fadeInAnim(topSearchLayout);
				return true;
            }
        });
        
		topSearchBtn.setText(R.string.cancel);
		topSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel clears the box; if a keyword was set, the text watcher sees the change
				// and schedules a reload with an empty keyword 800 ms later.
				LocalAnimationUtils.fadeOutAnim(topSearchLayout);
				topSearchEdit.setText("");
            	CMGlobal.getInstance().HideIME(getActivity(), topSearchEdit);

				mToolbar.getMenu().findItem(R.id.menu_search).setVisible(true);
				setTitleVisibility(true);
				showEmptyStatus();
			}
		});
		
		topSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				// Triggers on the keyboard's search or done action, or on an Enter key-down
				// (action 0); every path returns true so the editor never handles the key itself.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| ((event != null) && (KeyEvent.KEYCODE_ENTER == event
								.getKeyCode()) && (0 == event.getAction()))) {
					String search = topSearchEdit.getText().toString().trim();
					if (TextUtils.isEmpty(search)) {
						toastShow(R.string.search_empty);
						return true;
					} else {
						// The trimmed text becomes the keyword and loads at once, so a submitted
						// search does not wait for the debounce delay.
						currentKey = search;
						CMGlobal.getInstance().HideIME(getActivity(), topSearchEdit);
						getActivity().getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						topSearchEdit.clearFocus(); // 失去焦点
						startLoad();// 搜索
					}
				}
				return true;
			}
		});
		
		topSearchEdit.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				// Compared without case, so changing only letter case neither cancels nor
				// schedules a reload. Otherwise a burst of edits becomes one reload 800 ms after
				// the last keystroke, for example typing three letters quickly gives one request.
				if (!currentKey.equalsIgnoreCase(s.toString())){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.sendEmptyMessageDelayed(0, 800);
				}
				// Updated whether or not a reload was scheduled, so the next edit is compared with
				// the latest text.
				currentKey = s.toString();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
    	
        contentHorizontalScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// The divider beside the frozen name column appears once the content is scrolled
				// horizontally past the dimen10 offset and hides again near the start.
				getView().findViewById(R.id.verticalShadow).setVisibility(Math.abs(scrollX) > getResources().getDimensionPixelOffset(R.dimen.dimen10) ? View.VISIBLE : View.GONE);
			}
        });
        
        selectedPosition.setText(getString(R.string.all_position));
        selectedPosition.setOnClickListener(this);
        selectedDate.setOnClickListener(this);
        
        last_month.setOnClickListener(this);
        current_month.setOnClickListener(this);
        next_month.setOnClickListener(this);
        studyyear.setOnClickListener(this);

        // The initial range is today to today, matching the default "day" type.
        startTimes = getTodayDate();
        endTimes = getTodayDate();
        selectedDate.setText(getString(R.string.time_to_time, startTimes, endTimes));
        
		if (mSubordinateFilesPostList == null) {
			mSubordinateFilesPostList = new CMSubordinateFilesPostList();
		}
		// Once the position list arrives, only the popup adapter needs refreshing; the popup
		// button already guards against an empty list.
		mSubordinateFilesPostList.SetListener(new IMCommon.IMUpdateDataListener() {
			@Override
			public void OnUpdateDataFinish(int nErrorCode) {
				if (mPositionPopAdapter != null) {
					mPositionPopAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void OnUpdateDataProgress(int nProgress) {
			}
		});
		// Requested once per onActivityCreated, independently of the subordinate list.
		mSubordinateFilesPostList.RequestPostList();
        
        // 个人列表
        if (mSubordinateFilesList == null) {
			mSubordinateFilesList = new CMSubordinateFilesList();
        }
        // The fragment itself receives OnUpdateDataFinish for the subordinate list.
        mSubordinateFilesList.SetListener(this);
       	mSubordinateFilesList.SetRequestType(0);
       	
        if (subordinateTagAdapter == null) {
        	subordinateTagAdapter = new SubordinateAdapter(SubordinateAdapter.TYPE_SUBORDINATE_TAG, Arrays.asList(getResources().getStringArray(R.array.tab_subordinate_tag)));
        }
        
        if (subordinateNameAdapter == null) {
        	subordinateNameAdapter = new SubordinateAdapter(SubordinateAdapter.TYPE_SUBORDINATE_NAME, null);
        }
        
        if (subordinateContentAdapter == null) {
        	subordinateContentAdapter = new SubordinateAdapter(SubordinateAdapter.TYPE_SUBORDINATE_CONTENT, null);
        }
        
        subordinateTagRecycle.setAdapter(subordinateTagAdapter);
        subordinateNameRecycle.setAdapter(subordinateNameAdapter);
        subordinateNameRecycle.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        // After a drag on the content list comes to rest, its offset is measured and, 200 ms
        // later, the name list is scrolled by the difference so both columns show the same rows.
        subordinateContentRecycle.setMyScrollListener(new RecyclerView.OnScrollListener() {
        	boolean isSynchronize = false;
        	
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                	isSynchronize = true;
                }else if (newState == RecyclerView.SCROLL_STATE_IDLE){
                	// The flag is set by the first drag and never cleared, so every later idle
                	// state, including the end of a programmatic scroll, also re-syncs.
                	if (isSynchronize){
                    	scrollContentDistance = getScrollYDistance(recyclerView);
                		getView().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (subordinateNameRecycle != null){
                            		subordinateNameRecycle.smoothScrollBy(0, scrollContentDistance - scrollNameDistance);
								}
							}
						}, 200);
                	}
                }
            }
            
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A horizontal shadow under the header appears whenever the first visible row is
                // not row 0.
                getView().findViewById(R.id.horizontalShadow).setVisibility(
                		subordinateContentRecycle.getLayoutManager().findFirstVisibleItemPosition() != 0 ? View.VISIBLE : View.GONE);
            }
        });
        
        // The name list only records its own offset when idle; its flag is set but not read here.
        subordinateNameRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
        	boolean isSynchronize = false;
        	
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                	isSynchronize = true;
                }else if (newState == RecyclerView.SCROLL_STATE_IDLE){
                	scrollNameDistance = getScrollYDistance(recyclerView);
                } 
            }
            
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            	super.onScrolled(recyclerView, dx, dy);
            }
        });
        
        // The content adapter also acts as the list's refresh and load-more listener, so paging
        // calls reach onLoadMore.
        subordinateContentRecycle.setAdapter(subordinateContentAdapter);
        subordinateContentRecycle.setmIXListViewListener(subordinateContentAdapter);

        // Shown before any data arrives, so the empty view appears until the first load returns.
        showEmptyStatus();
        // Posting defers the first load to a later pass of the main loop, after onActivityCreated
        // has returned.
        getView().post(new Runnable() {
			@Override
			public void run() {
		        startLoad();
			}
		});
    }
    
    /**
     * Stores the range used by the next startLoad and updates the summary field; it does not load
     * by itself.
     */
    public void setActuralTime(String startTime, String endTime) {
    	startTimes = startTime;
    	endTimes = endTime;
    	selectedDate.setText(getString(R.string.time_to_time, startTimes, endTimes));
    }
    
    /**
     * Estimates the vertical offset from the first visible row, assuming every row is as tall as
     * that one. Any failure, a missing layout manager or no view for that position gives 0.
     */
    private int getScrollYDistance(RecyclerView recyclerView) {
        int position = 0, top = 0 ;
        try{
	        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
	        if (layoutManager != null){
	        	 position = layoutManager.findFirstVisibleItemPosition();
	        	 View firstVisiableChildView = layoutManager.findViewByPosition(position);
	        	 if (firstVisiableChildView != null){
	        		 int itemHeight = firstVisiableChildView.getHeight();
	        		 top = firstVisiableChildView.getTop();
	        		 // For example, with row 3 first visible, rows 100 px tall and its top at -40,
	        		 // the offset is 3*100+40 = 340.
	        		 return position * itemHeight - top;
	        	 }
	        }
        }catch (Exception e){
        	e.printStackTrace();
        }
        // 0 is returned when no offset could be computed.
        return 0;
    }
    
    /**
     * Each preset sets a range and type and reloads at once. The start and end fields of the date
     * popup select which end the wheels edit. Confirm validates and applies the custom range, and
     * the two summary fields open their popups.
     */
    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.last_month) {
    		// getFirstDayOfMonth(true) and getLastDayOfMonth(true) give the whole previous month;
    		// false gives the whole next month.
    		setActuralTime(getFirstDayOfMonth(true), getLastDayOfMonth(true));
    		sType = "month";
    		startLoad();
    	}else if (v.getId() == R.id.next_month) {
    		setActuralTime(getFirstDayOfMonth(false), getLastDayOfMonth(false));
    		sType = "month";
    		startLoad();
    	}else  if (v.getId() == R.id.studyyear) {
    		// The study year runs from January 1 to December 31 of the current calendar year.
    		setActuralTime(Calendar.getInstance().get(Calendar.YEAR) + "-" + "01-01", Calendar.getInstance().get(Calendar.YEAR) + "-" + "12-31");
    		sType = "year";
    		startLoad();
    	}else  if (v.getId() == R.id.starttime) {
    		// Only one of the two fields is marked selected at a time, because setTimeView writes
    		// the wheel value into whichever one is.
    		defaultTimeView();
    		starttime.setSelected(true);
    		starttime.setTextColor(getResources().getColor(R.color.theme_normal));
            // Text that does not parse gives 0, so the wheels fall back to index 0 of each list.
            updateSelectedDate(new Date(getCurTime(starttime.getText().toString())));
    	}else if (v.getId() == R.id.endtime) {
    		defaultTimeView();
    		endtime.setSelected(true);
    		endtime.setTextColor(getResources().getColor(R.color.theme_normal));
            updateSelectedDate(new Date(getCurTime(endtime.getText().toString())));
    	}else if (v.getId() == R.id.conformTime) {
    	    if (TextUtils.isEmpty(starttime.getText().toString())){
    	    	toastShow(R.string.study_start_times);
    	    	return;
    	    }
    	    if (TextUtils.isEmpty(endtime.getText().toString())){
    	    	toastShow(R.string.study_end_times);
    	    	return;
    	    }
    	    
			// Only a start strictly after the end is rejected; a one-day range with equal start
			// and end is accepted.
			if (getCurTime(starttime.getText().toString()) > getCurTime(endtime.getText().toString())
					&& !starttime.getText().toString().equalsIgnoreCase(endtime.getText().toString())){
				toastShow(R.string.study_err_times);
				return ;
			}
			setActuralTime(starttime.getText().toString(), endtime.getText().toString());
			// The popup closes only after a valid range has been applied.
			mPopDateSelectedMenu.dismiss();
			
			sType = "day";
			startLoad();
		} else if (v.getId() == R.id.selectedPosition) {
    		// Without any loaded positions the popup is not opened at all.
    		if (mSubordinateFilesPostList == null || mSubordinateFilesPostList.size() == 0){
    			return;
    		}
			// The date popup is closed first so at most one popup is open.
			if (mPopDateSelectedMenu != null){
				mPopDateSelectedMenu.dismiss();
			}
			if (mPositionPopMenu != null){
				mPositionPopMenu.openPopupWindow(getView().findViewById(R.id.queryLayout), 0, 0);
			}
		} else if (v.getId() == R.id.selectedDate) {
			// Empty bounds fall back to the first and last day of the current month before the
			// fields are filled.
			if (TextUtils.isEmpty(startTimes)){
				startTimes = getDayOfCurrentMonth(false);
			}
			if (TextUtils.isEmpty(endTimes)){
				endTimes = getDayOfCurrentMonth(true);
			}
			defaultTimeView();
    		starttime.setSelected(true);
    		starttime.setTextColor(getResources().getColor(R.color.theme_normal));
    		starttime.setText(startTimes);
    		endtime.setText(endTimes);
            updateSelectedDate(new Date(getCurTime(starttime.getText().toString())));
			if (mPositionPopMenu != null){
				mPositionPopMenu.dismiss();
			}
			if (mPopDateSelectedMenu != null){
				mPopDateSelectedMenu.openPopupWindow(getView().findViewById(R.id.queryLayout), 0, 0);
			}
		} else if (v.getId() == R.id.current_month) {
			// The current month uses the "day" type, unlike the previous and next month presets.
			setActuralTime(getDayOfCurrentMonth(false), getDayOfCurrentMonth(true));
			sType = "day";
			startLoad();
		}
    }
    
    @Override
    public void onDestroy() {
        // Cancels pending requests and detaches listeners so no callback reaches a destroyed
        // fragment. Nulling the lists turns startLoad into a no-op and makes the list adapters
        // report 0 rows.
        if (null != mSubordinateFilesList) {
        	mSubordinateFilesList.Cancel();
        	mSubordinateFilesList.SetListener(null);
        	mSubordinateFilesList = null;
        }
        if (null != mSubordinateFilesPostList) {
        	mSubordinateFilesPostList.Cancel();
        	mSubordinateFilesPostList.SetListener(null);
        	mSubordinateFilesPostList = null;
        }
        if (mPopDateSelectedMenu != null){
        	mPopDateSelectedMenu.dismiss();
        }
        if (mPositionPopMenu != null){
        	mPositionPopMenu.dismiss();
        }
        super.onDestroy();
    }

	@Override
	public void OnUpdateDataFinish(int nErrorCode) {
		// A callback that arrives after the view is gone is ignored, because the steps below all
		// touch views.
		if (getView() == null) {
			return;
		}
		cancelWait();
        if (subordinateNameAdapter != null) {
        	subordinateNameAdapter.notifyDataSetChanged();
        }
		if (subordinateContentRecycle != null) {
			subordinateContentRecycle.finishLoad(nErrorCode);
		}
		showEmptyStatus();
        // After new rows are bound, the name column is re-aligned with the content column's last
        // recorded offset.
        getView().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (subordinateNameRecycle != null){
	        		subordinateNameRecycle.smoothScrollBy(0, scrollContentDistance - scrollNameDistance);
				}
			}
		}, 200);
		showCallbackMsg(nErrorCode);
	}

	@Override
	public void OnUpdateDataProgress(int nProgress) {
		
	}

    /**
     * Shows the wait indicator and sends the current filters; OnUpdateDataFinish hides it again.
     */
    public void startLoad() {
        if (null != mSubordinateFilesList) {
            startWait();
	        mSubordinateFilesList.RequestList(positionID, sType, currentKey, startTimes, endTimes);
		}
    }

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	//***********************岗位选择实现*****************************
	protected RecyclerView mPositionPopListView = null;
	protected RecyclerView.Adapter mPositionPopAdapter = null;
	protected PopUtils mPositionPopMenu = null;
	protected PopUtils mPopDateSelectedMenu = null;
	
	/**
	 * Built once: later calls reuse the popup and the adapter and only reattach the adapter to the
	 * list.
	 */
	@SuppressLint("InflateParams") public void initPositionPopMenu(){
		if (mPositionPopMenu == null){
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View popRrootView = inflater.inflate(R.layout.pop_match_width_layout, null);
			mPositionPopListView = popRrootView.findViewById(R.id.listview);
			mPositionPopListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
			mPositionPopListView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, false, false));
			
			// Both popups are anchored to the category layout, and onClick opens them below
			// queryLayout.
			mPositionPopMenu = new PopUtils(getActivity(), popRrootView, layoutCategory, true);
		}
		if (mPositionPopAdapter == null){
			mPositionPopAdapter = new SubordinateAdapter(SubordinateAdapter.TYPE_POSITION_CONTENT, null);
		}
		mPositionPopListView.setAdapter(mPositionPopAdapter);
	}
	//*********************日期选择框******************************
	private final int MIN_MONTH = 1;
	/**
	 * Months are 1 to 12 here, while Calendar months are 0-based, hence the -1 and +1 conversions
	 * throughout.
	 */
	private final int MAX_MONTH = 12;
	private final int MIN_DAY = 1;
	/**
	 * startCalendar and endCalendar bound the wheels; selectedCalendar holds the date the wheels
	 * currently show.
	 */
	private Calendar startCalendar = Calendar.getInstance();
	private Calendar endCalendar = Calendar.getInstance();
	private Calendar selectedCalendar = Calendar.getInstance();

	private WheelItemView yearWheelItemView;			//年
	private WheelItemView monthWheelItemView;			//月
	private WheelItemView dayWheelItemView;				//日
	private DateItem[] yearItems;
	private DateItem[] monthItems;
	private DateItem[] dayItems;
	private TextView starttime;
	private TextView endtime;
	private TextView conformTime;
	/**
	 * Wheel layout values: visible rows per wheel and the vertical spacing passed to the wheel
	 * views.
	 */
	private int showCount = 4;
	private int itemVerticalSpace = 44;
	/**
	 * When set, rebuilding the month or day wheel keeps the previously chosen value if it is still
	 * in the new list.
	 */
	private boolean keepLastSelected = true;

	/**
	 * Creates the date popup and fills the wheels once. The year wheel covers 41 years, from 20
	 * before the current year to 20 after; for current year Y that is Y-20 to Y+20.
	 */
	@SuppressLint("InflateParams") public void initPopMenu(){
		if (mPopDateSelectedMenu == null){
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View popRrootView = inflater.inflate(R.layout.pop_wheel_view, null);
	    	
	    	starttime = popRrootView.findViewById(R.id.starttime);
	    	endtime = popRrootView.findViewById(R.id.endtime);
	    	conformTime = popRrootView.findViewById(R.id.conformTime);
	    	
	    	// The fields are filled with the stored range, or with the current month's bounds when
	    	// the range is empty.
	    	if (TextUtils.isEmpty(startTimes)){
				startTimes = getDayOfCurrentMonth(false);
			}
			if (TextUtils.isEmpty(endTimes)){
				endTimes = getDayOfCurrentMonth(true);
			}
			
	    	starttime.setText(startTimes);
	    	endtime.setText(endTimes);

	    	starttime.setOnClickListener(this);
	    	endtime.setOnClickListener(this);
	    	
	    	conformTime.setOnClickListener(this);
	        
	        yearWheelItemView = popRrootView.findViewById(R.id.yearWheelItemView);
	        yearWheelItemView.setItemVerticalSpace(itemVerticalSpace);
	        yearWheelItemView.setShowCount(showCount);
	
	        monthWheelItemView = popRrootView.findViewById(R.id.monthWheelItemView);
	        monthWheelItemView.setItemVerticalSpace(itemVerticalSpace);
	        monthWheelItemView.setShowCount(showCount);
	
	        dayWheelItemView = popRrootView.findViewById(R.id.dayWheelItemView);
	        dayWheelItemView.setItemVerticalSpace(itemVerticalSpace);
	        dayWheelItemView.setShowCount(showCount);
	
	        yearWheelItemView.setTotalOffsetX(0);
	        monthWheelItemView.setTotalOffsetX(0);
	        dayWheelItemView.setTotalOffsetX(0);
	
	        // The lower bound is January 1, twenty years back, and the upper bound is December 31,
	        // twenty years ahead.
	        Calendar min = Calendar.getInstance();
	        min.set(Calendar.YEAR, min.get(Calendar.YEAR) - 20);
	        min.set(Calendar.MONTH, MIN_MONTH - 1);
	        min.set(Calendar.DATE, MIN_DAY);
	        Date minDate = min.getTime();
	
	        Calendar max = Calendar.getInstance();
	        max.set(Calendar.YEAR, max.get(Calendar.YEAR) + 20);
	        max.set(Calendar.MONTH, MAX_MONTH - 1);
	        max.set(Calendar.DATE, 31);
	        Date maxDate = max.getTime();
	
	        startCalendar.setTime(minDate);
	        endCalendar.setTime(maxDate);
	
	        // The wheels start from the lower bound and are then moved to today by
	        // updateSelectedDate.
	        selectedCalendar.setTimeInMillis(minDate.getTime());
	
	        // Months start at January and days run from 1 to 31, because the lower bound is
	        // January 1.
	        yearItems = updateItems(0, startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR));
	        monthItems = updateItems(1, startCalendar.get(Calendar.MONTH) + 1, 12);
	        int actualMaximumDay = startCalendar.getActualMaximum(Calendar.DATE);
	        dayItems = updateItems(2, startCalendar.get(Calendar.DATE), actualMaximumDay);
	        
	        yearWheelItemView.setItems(yearItems);
	        monthWheelItemView.setItems(monthItems);
	        dayWheelItemView.setItems(dayItems);
	        
	        updateSelectedDate(new Date());
	        
			mPopDateSelectedMenu = new PopUtils(getActivity(), popRrootView, layoutCategory, true);
		}
	}
	
	/**
	 * Parses a "yyyy-MM-dd" string to epoch milliseconds in the default time zone, or returns 0
	 * when parsing fails.
	 */
	public long getCurTime(String timeString) {
        long timestamp = 0 ;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date d;
	    try {
	        d = simpleDateFormat.parse(timeString);
	        timestamp = d.getTime();
	    } catch (ParseException e1) {
	        e1.printStackTrace();
	    }
        return timestamp;
    }

    /**
     * Linear search for an item whose value equals selectedValue; when none matches, index 0 is
     * returned, so the wheel shows its first entry.
     */
    private int findSelectedIndexByValue(DateItem[] items, int selectedValue) {
        int selectedIndex = 0;
        for (int i = 0; i < items.length; i++) {
            boolean isSame = isSameValue(selectedValue, items[i].getValue());
            if (isSame) {
                selectedIndex = i;
                break;
            }
        }
        return selectedIndex;
    }

    private boolean isSameValue(int selectedValue, int itemValue) {
        return selectedValue == itemValue;
    }

    /**
     * Builds one item per value from start to end inclusive, for example start 1 and end 12 give
     * 12 items. The type argument is 0 for year, 1 for month and 2 for day, as used at each call.
     */
    private DateItem[] updateItems(int type, int start, int end) {
        DateItem[] items = new DateItem[end - start + 1];
        int index = -1;
        for (int i = start; i <= end; i++) {
            index++;
            DateItem item = new DateItem(type, i);
            items[index] = item;
        }
        return items;
    }
    
    /**
     * Clears the selection highlight from both fields before one of them is marked again.
     */
    private void defaultTimeView() {
    	starttime.setSelected(false);
		endtime.setSelected(false);
		starttime.setTextColor(getResources().getColor(R.color.text_normal));
		endtime.setTextColor(getResources().getColor(R.color.text_normal));
    }

    /**
     * Moves all three wheels to the given date without rebuilding the month or day lists, then
     * registers the selection listeners again. Each listener updates one field of selectedCalendar
     * and rewrites the active text field.
     */
    public void updateSelectedDate(@NonNull Date selectedDate) {
        selectedCalendar.setTime(selectedDate);
        int selectedYearIndex = findSelectedIndexByValue(yearItems, selectedCalendar.get(Calendar.YEAR));
        yearWheelItemView.setSelectedIndex(selectedYearIndex, false);
        int selectedMonthIndex = findSelectedIndexByValue(monthItems, selectedCalendar.get(Calendar.MONTH) + 1);
        monthWheelItemView.setSelectedIndex(selectedMonthIndex, false);
        int selectedDayIndex = findSelectedIndexByValue(dayItems, selectedCalendar.get(Calendar.DATE));
        dayWheelItemView.setSelectedIndex(selectedDayIndex, false);

        // The year and month listeners rebuild the dependent wheel, so the day list follows the
        // chosen month, for example 29 days for a leap-year February.
        yearWheelItemView.setOnSelectedListener(new WheelView.OnSelectedListener() {
            @Override
            public void onSelected(Context context, int position) {
                selectedCalendar.set(Calendar.YEAR, yearItems[position].getValue());
                onYearChanged();
                setTimeView();
            }
        });
        monthWheelItemView.setOnSelectedListener(new WheelView.OnSelectedListener() {
            @Override
            public void onSelected(Context context, int position) {
                selectedCalendar.set(Calendar.MONTH, monthItems[position].getValue() - 1);
                onMonthChanged();
                setTimeView();
            }

        });
        dayWheelItemView.setOnSelectedListener(new WheelView.OnSelectedListener() {
            @Override
            public void onSelected(Context context, int position) {
                selectedCalendar.set(Calendar.DATE, dayItems[position].getValue());
                setTimeView();
            }
        });
    }
    
    /**
     * Writes the wheel date into whichever field is selected; when neither is selected nothing is
     * written.
     */
    private void setTimeView() {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String sSelectTime = sdf.format(selectedCalendar.getTime());
		if (starttime.isSelected()){
			starttime.setText(sSelectTime);
		}else if (endtime.isSelected()){
			endtime.setText(sSelectTime);
		}
    }

    /**
     * Limits months to the bounds when the chosen year is the first or last year of the range.
     * With the bounds set in initPopMenu, January and December, every year gets all 12 months.
     */
    private void onYearChanged() {
        int minMonth = MIN_MONTH;
        int maxMonth = 12;
        boolean isSameStartYear = isSameValue(selectedCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.YEAR));
        if (isSameStartYear) {
            minMonth = startCalendar.get(Calendar.MONTH) + 1;
        } else {
            boolean isSameEndYear = isSameValue(selectedCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR));
            if (isSameEndYear) {
                maxMonth = endCalendar.get(Calendar.MONTH) + 1;
            }
        }

        monthItems = new DateItem[maxMonth - minMonth + 1];

        int index = -1;
        int lastIndex = -1;
        for (int i = minMonth; i <= maxMonth; i++) {
            index++;
            DateItem monthItem = new DateItem(1, i);
            monthItems[index] = monthItem;
            boolean isSameMonth = isSameValue(selectedCalendar.get(Calendar.MONTH) + 1, i);
            if (isSameMonth) {
                lastIndex = index;
            }
        }
        int currentIndex;
        // If the previous month is still in the list it stays selected; otherwise the wheel falls
        // back to the first month.
        if (keepLastSelected && lastIndex != -1) {
            currentIndex = lastIndex;
        } else {
            currentIndex = 0;
        }
        monthWheelItemView.setItems(monthItems);
        monthWheelItemView.setSelectedIndex(currentIndex);
    }

    /**
     * Day range for the chosen month, clipped to the start day in the first month of the range and
     * to the end day in its last month. Any other month runs from 1 to its actual length, for
     * example 30 for April.
     */
    private void onMonthChanged() {
        int minDay;
        int maxDay;
        boolean isSameStartYear = isSameValue(selectedCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.YEAR));
        boolean isSameStartMonth = isSameValue(selectedCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.MONTH) + 1);
        if (isSameStartYear && isSameStartMonth) {
            minDay = startCalendar.get(Calendar.DATE);
            maxDay = selectedCalendar.getActualMaximum(Calendar.DATE);
        } else {
            boolean isSameEndYear = isSameValue(selectedCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR));
            boolean isSameEndMonth = isSameValue(selectedCalendar.get(Calendar.MONTH) + 1, endCalendar.get(Calendar.MONTH) + 1);
            if (isSameEndYear && isSameEndMonth) {
                minDay = MIN_DAY;
                maxDay = endCalendar.get(Calendar.DATE);
            } else {
                minDay = MIN_DAY;
                maxDay = selectedCalendar.getActualMaximum(Calendar.DATE);
            }
        }

        // The array size follows the chosen range, for example 1 to 30 gives 30 items.
        dayItems = new DateItem[maxDay - minDay + 1];

        int index = -1;
        int lastIndex = -1;
        for (int i = minDay; i <= maxDay; i++) {
            index++;
            DateItem dayItem = new DateItem(2, i);
            dayItems[index] = dayItem;
            boolean isSameDay = isSameValue(selectedCalendar.get(Calendar.DATE), i);
            if (isSameDay) {
                lastIndex = index;
            }
        }
        int currentIndex;
        if (keepLastSelected && lastIndex != -1) {
            currentIndex = lastIndex;
        } else {
            currentIndex = 0;
        }
        dayWheelItemView.setItems(dayItems);
        dayWheelItemView.setSelectedIndex(currentIndex);
    }
    
    /**
     * Today in "yyyy-MM-dd" using the device clock and default time zone.
     */
    public String getTodayDate() {
		String sTime = "";
		Calendar c = Calendar.getInstance();
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sTime = sdf.format(c.getTime());

		}catch (Exception e){
			e.printStackTrace();
		}
		return sTime;
	}
    /**
	 * 获取上个月或下个月的第一天
	 */
	public static String getFirstDayOfMonth(boolean last) {
		Calendar firstDate = Calendar.getInstance();
		// The month is moved first and the day is then set to the month's first day; the day
		// clamping Calendar applies to a short month does not change the result.
		firstDate.add(Calendar.MONTH,last ? -1 : 1);
		firstDate.set(Calendar.DATE, firstDate.getActualMinimum(Calendar.DATE));
		return new SimpleDateFormat("yyyy-MM-dd").format(firstDate.getTime());
	}

	/**
	 * 获取上个月或下个月的最后一天
	 */
	public static String getLastDayOfMonth(boolean last) {
		Calendar lastDate = Calendar.getInstance();
		lastDate.add(Calendar.MONTH,last ? -1 : 1);
		// getActualMaximum is taken after the month shift, so February gives 28 or 29 and April
		// gives 30.
		lastDate.set(Calendar.DAY_OF_MONTH, lastDate.getActualMaximum(Calendar.DATE));
		return new SimpleDateFormat("yyyy-MM-dd").format(lastDate.getTime());
	}
	
	public static String getDayOfCurrentMonth(boolean last) {// 得到当前月的第一天或最后一天
		Calendar currentDate = Calendar.getInstance();
    	Log.e("current month", String.valueOf(currentDate.get(Calendar.MONTH)));
    	// true gives the current month's last day, false its first.
    	currentDate.set(Calendar.DATE, last ? currentDate.getActualMaximum(Calendar.DATE) : currentDate.getActualMinimum(Calendar.DATE));
		return new SimpleDateFormat("yyyy-MM-dd").format(currentDate.getTime());
	}
	
	//姓名条目
	public static class ViewSubordinateNameHolder extends XRecyclerView.ViewHolder {
		TextView subordinateName = null;
		/**
		 * The click listener argument is not used; name rows have no click handling.
		 */
		public ViewSubordinateNameHolder(View view, XRecyclerView.OnItemClickListener itemClickListener) {
			super(view);
			subordinateName = view.findViewById(R.id.subordinateName);
		}
	}
	
	//内容条目
	public static class ViewSubordinateContentHolder extends XRecyclerView.ViewHolder {
		TextView position;
		TextView examCount;
		TextView courseCount;
		TextView projectCount;
		TextView learningTime;
		TextView workingTime;
		public ViewSubordinateContentHolder(View view, XRecyclerView.OnItemClickListener itemClickListener) {
			super(view);
			position = view.findViewById(R.id.position);
			examCount = view.findViewById(R.id.examCount);
			courseCount = view.findViewById(R.id.courseCount);
			projectCount = view.findViewById(R.id.projectCount);
			learningTime = view.findViewById(R.id.learningTime);
			workingTime = view.findViewById(R.id.workingTime);
		}
	}
	
	//表头条目
	public static class ViewSubordinateTagHolder extends XRecyclerView.ViewHolder {
		TextView subordinateTag = null;
		public ViewSubordinateTagHolder(View view, XRecyclerView.OnItemClickListener itemClickListener) {
			super(view);
			subordinateTag = view.findViewById(R.id.subordinateTag);
			// Tag and position rows forward clicks to the listener; for tag rows it is null.
			setOnItemClickListener(itemClickListener);
		}
	}
	
	//岗位选择框
	public static class PositionViewHolder extends XRecyclerView.ViewHolder {
		TextView itemtextview = null;
		public PositionViewHolder(View itemView, XRecyclerView.OnItemClickListener itemClickListener) {
			super(itemView);
			itemtextview = itemView.findViewById(R.id.itemtextview);
			setOnItemClickListener(itemClickListener);
		}
	}
	
	/**
	 * One adapter serves four lists, chosen by type: the header tags from a string list, the name
	 * column and the content rows from the same subordinate list, and the position popup from the
	 * post list.
	 */
	public class SubordinateAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
		public static final int TYPE_SUBORDINATE_TAG = 0;
		public static final int TYPE_SUBORDINATE_NAME = 1;
		public static final int TYPE_SUBORDINATE_CONTENT = 2;
		public static final int TYPE_POSITION_CONTENT = 3;
		
		private int type = TYPE_SUBORDINATE_TAG;
		private List<String> mList = null;
		XRecyclerView.OnItemClickListener onItemClickListener = null;
		
		public SubordinateAdapter (int type, List<String> list){
			this.type = type;
			this.mList = list;
			// Only position rows react: row 0 means all positions, other rows select that post's
			// ID. The popup closes and the list is redrawn to move the check mark before
			// reloading.
			onItemClickListener = new XRecyclerView.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					if (type == TYPE_POSITION_CONTENT) {
						if (position == 0) {
							positionID = "";
							selectedPosition.setText(getString(R.string.all_position));
						}else{
							if (getItem(position) == null || !(getItem(position) instanceof TSubordinateFilesPostItem)){
								return ;
							}
							positionID = ((TSubordinateFilesPostItem)getItem(position)).GetID();
							selectedPosition.setText(((TSubordinateFilesPostItem)getItem(position)).GetName());
						}
						if (mPositionPopMenu != null){
							mPositionPopMenu.dismiss();
						}
						notifyDataSetChanged();
						startLoad();
					}
				}
			};
		}

		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        // The view holder is picked by the adapter's own type rather than by viewType; any
	        // unknown type falls through to a header tag row.
	        if (type == TYPE_SUBORDINATE_NAME) {
	            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_subordinate_name, parent, false);
	            return new ViewSubordinateNameHolder(view, null);
				
			} else if (type == TYPE_SUBORDINATE_CONTENT) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_subordinate_content, parent, false);
				return new ViewSubordinateContentHolder(view, null);
			} else if (type == TYPE_POSITION_CONTENT) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_poptext_left_match, parent, false);
				return new PositionViewHolder(view, onItemClickListener);
			} else {
	            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_subordinate_tag, parent, false);
				return new ViewSubordinateTagHolder(view, null);
			}
		}

		@Override
		public void onBindViewHolder(final XRecyclerView.ViewHolder holder, final int position) {
			if (holder instanceof ViewSubordinateNameHolder) {
				final ViewSubordinateNameHolder subordinateNameHolder = (ViewSubordinateNameHolder)holder;
				if (getItem(position) == null || !(getItem(position) instanceof TSubordinateFilesItem)){
					return ;
				}
				final TSubordinateFilesItem item = (TSubordinateFilesItem)getItem(position);
				String currentKeyword = currentKey;
				// The first case-insensitive match of the keyword is coloured. With an empty
				// keyword, contains is true and indexOf is 0, giving a zero-length span, so the
				// name shows uncoloured.
				if (item.GetName().toLowerCase().contains(currentKeyword.toLowerCase())){
					SpannableString spannableString = new SpannableString(item.GetName());
					spannableString.setSpan(new ForegroundColorSpan(subordinateNameHolder.itemView.getResources ().getColor(R.color.text_important)), 
							item.GetName().toLowerCase().indexOf(currentKeyword.toLowerCase()), item.GetName().toLowerCase().indexOf(currentKeyword.toLowerCase()) + currentKeyword.length(), 
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					subordinateNameHolder.subordinateName.setText(spannableString);
				}else{
					subordinateNameHolder.subordinateName.setText(item.GetName());
				}
			} else if (holder instanceof ViewSubordinateContentHolder) { 
				ViewSubordinateContentHolder subordinateContentHolder = (ViewSubordinateContentHolder)holder;
				if (getItem(position) == null || !(getItem(position) instanceof TSubordinateFilesItem)){
					return ;
				}
				final TSubordinateFilesItem item = (TSubordinateFilesItem)getItem(position);
				subordinateContentHolder.position.setText(item.GetPost());
				subordinateContentHolder.examCount.setText(String.valueOf(item.GetExamNumber()));
				subordinateContentHolder.courseCount.setText(String.valueOf(item.GetCourseNumber()));
				subordinateContentHolder.projectCount.setText(String.valueOf(item.GetProjectNumber()));
				subordinateContentHolder.learningTime.setText(item.GetLearningTime());
				subordinateContentHolder.workingTime.setText(item.GetWorkingTime());

				// Rows alternate background colours by position parity, so even rows get one
				// colour and odd rows the other.
				subordinateContentHolder.itemView.setBackgroundColor(getResources().getColor(position % 2 == 0 ? R.color.divider_content_color : R.color.white_gray));
				
				// Each count cell opens the detail fragment for this person and the current range;
				// the final argument differs by column, 1, 0 or 2.
				subordinateContentHolder.examCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((BaseActivity)getActivity()).PushFragmentToDetails(CMSubordinateContentListFragment.newInstance(item.GetID(), item.GetName(), startTimes, endTimes, item.GetExamNumber(), 1));
					}
				});
				subordinateContentHolder.courseCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((BaseActivity)getActivity()).PushFragmentToDetails(CMSubordinateContentListFragment.newInstance(item.GetID(), item.GetName(), startTimes, endTimes, item.GetExamNumber(), 0));
					}
				});
				subordinateContentHolder.projectCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((BaseActivity)getActivity()).PushFragmentToDetails(CMSubordinateContentListFragment.newInstance(item.GetID(), item.GetName(), startTimes, endTimes, item.GetExamNumber(), 2));
					}
				});
			} else if (holder instanceof PositionViewHolder){
				PositionViewHolder positionViewHolder = (PositionViewHolder)holder;
				int rightRes = R.drawable.ic_xm_yy_gou;
				// Row 0 is the synthetic all-positions row; it is checked and selected exactly
				// when positionID is empty.
				if (position == 0){
					positionViewHolder.itemtextview.setText(getString(R.string.all_position));
					positionViewHolder.itemtextview.setCompoundDrawablesWithIntrinsicBounds(0, 0, TextUtils.isEmpty(positionID)  ? rightRes : 0, 0);
					positionViewHolder.itemtextview.setSelected(TextUtils.isEmpty(positionID));
				}else{
					if (getItem(position) == null || !(getItem(position) instanceof TSubordinateFilesPostItem)){
						return ;
					}
					positionViewHolder.itemtextview.setText(((TSubordinateFilesPostItem)getItem(position)).GetName());
					// A post row is checked only when positionID is set and matches its ID,
					// ignoring case.
					positionViewHolder.itemtextview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
							TextUtils.isEmpty(positionID)  || !((TSubordinateFilesPostItem)getItem(position)).GetID().equalsIgnoreCase(positionID) ? 0 : rightRes, 0);
					positionViewHolder.itemtextview.setSelected(TextUtils.isEmpty(positionID)  || !((TSubordinateFilesPostItem)getItem(position)).GetID().equalsIgnoreCase(positionID) ? false : true);
				}
			} else {
				if (getItem(position) == null){
					return ;
				}
				ViewSubordinateTagHolder subordinateTagHolder = (ViewSubordinateTagHolder)holder;
				subordinateTagHolder.subordinateTag.setText((String)getItem(position));
				subordinateTagHolder.subordinateTag.setSelected(true);
			} 
		}

		@Override
		public int getItemCount() {
			// The name and content lists share one data list, so they always have the same row
			// count.
			if ((type == TYPE_SUBORDINATE_NAME || type == TYPE_SUBORDINATE_CONTENT)) {
				return mSubordinateFilesList == null ? 0 : mSubordinateFilesList.size();
	        } else if (type == TYPE_SUBORDINATE_TAG){
	        	return mList == null ? 0 : mList.size();
	        }else if (type == TYPE_POSITION_CONTENT){
				// Position rows are the posts plus the all-positions row, for example 3 posts give
				// 4 rows.
				return mSubordinateFilesPostList == null ? 0 : mSubordinateFilesPostList.size() + 1;
			}
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public Object getItem(int position){
	        if ((type == TYPE_SUBORDINATE_NAME || type == TYPE_SUBORDINATE_CONTENT)) {
	        	return mSubordinateFilesList == null ? null : mSubordinateFilesList.get(position);
	        } else if (type == TYPE_SUBORDINATE_TAG){
	        	return mList == null ? null : mList.get(position);
	        }else if (type == TYPE_POSITION_CONTENT){
	        	// Row 0 has no backing item, and row n maps to post n-1, for example row 2 gives
	        	// post index 1.
	        	if (position == 0){
	        		return null;
				}
				return mSubordinateFilesPostList == null ? null : mSubordinateFilesPostList.get(position - 1);
			}
	        return null;
		}

		@Override
		public void onRefresh() {
			// Pull-to-refresh reloads with the current filters, though refresh is turned off on
			// the content list in onCreateView.
			startLoad();
		}

		@Override
		public void onLoadMore() {
			// Paging asks for the next page only while the list reports that it has not ended.
			if (hasMore()) {
				mSubordinateFilesList.RequestMore();
			}
		}

		@Override
		public boolean hasMore() {
			// False when the list is gone after onDestroy or when it reports its end.
			return (mSubordinateFilesList != null) && (!mSubordinateFilesList.IsEnd());
		}
	}
}
