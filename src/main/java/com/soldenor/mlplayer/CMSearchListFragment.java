/*
 * Drives a search screen in which the user picks a content category, types or chooses a history
 * key, and sees paged results in an XRecyclerView. Discussion searches (type 6) go through a
 * PostListAdapter; every other type goes through the inner SearchAdapter, which runs a shared
 * CMSearchList and flattens its results into rows. The same CMSearchList also stores the history
 * keys shown as chips by HistoryAdapter. Typing is debounced through mHandler, while the keyboard
 * search action and history taps search at once. When results arrive, updateTag shows a header
 * with the type label and total count, and for courses a sort radio group whose changes re-run the
 * search.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMSearchList;
import com.soldenor.mlplayer.business.IMCommon.IMUpdateDataListener;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TChallengeListItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TLiveListItem;
import com.soldenor.mlplayer.business.TPostItem;
import com.soldenor.mlplayer.business.TProjectItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.forum.adapter.PostListAdapter;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView.IXListViewListener;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView.OnItemClickListener;
import com.soldenor.mlplayer.utils.PopUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;

public class CMSearchListFragment extends BaseFragment implements IMUpdateDataListener, BaseActivity.OnFragmentResultListener {
    private static final String ARGS_TRAIN_ID = "ARGS_TRAIN_ID";
    /**
     * Indexed by currType, in the same order as the category grid; SearchData passes
     * TYPES[currType] as the type string. SEARCH_TYPE_QA (11) is not an index here: SearchData
     * reaches SearchTrainQa for it when a train ID is set.
     */
    private static final String[] TYPES = new String[]{"course", "courseware", "exam", "survey", "challenge", "news",
            "topic", "live", "project"};
    /**
     * Category indices the fragment branches on; 6 selects the discussion path, which uses
     * PostListAdapter instead of SearchAdapter.
     */
    public static final int SEARCH_TYPE_COURSE = 0;
    public static final int SEARCH_TYPE_NEWS = 5;
    public static final int SEARCH_TYPE_POST = 6;
    public static final int SEARCH_TYPE_QA = 11;

    /**
     * Current category. It indexes TYPES, hints and hintKey, and is changed by the grid, the pop
     * menu or the "index" argument.
     */
    int currType = 0;
    /**
     * Current search text. SearchAdapter.SearchData reads this field directly and does nothing
     * when it is null or empty.
     */
    String key = null;
    /**
     * Shared by the history chips and the result list. It is created in onActivityCreated, and
     * SearchData re-creates it if it is null.
     */
    CMSearchList mSearchList = null;
    /**
     * Holds either a PostListAdapter or a SearchAdapter and is swapped when the category changes.
     * Each search path casts it to IXListViewListener, so any adapter stored here must implement
     * that interface.
     */
    RecyclerView.Adapter mAdapter = null;
    /**
     * When true, manual search never shows the category grid.
     */
    boolean isOnly = false;
    boolean isFromProject = false;
    ViewGroup titleLayout = null;
    ViewGroup layoutKey = null;
    XRecyclerView recyclerView = null;
    LinearLayout topSearchLayout = null;
    EditText topSearchEdit = null;
    Button topSearchBtn = null;
    View mLayoutCategory = null;
    LinearLayout mLayoutHistory = null;
    RecyclerView mRecyclerHistory = null;
    ImageButton mBtnHistoryClear = null;
    String[] hintKey = null;
    String[] hints = null;
    int xoff = 0, yoff = 0;
    private String mTrainID = null;
    private GridView gridView;
    /**
     * Set only in manual mode when isOnly is false; initHistory restores the grid's visibility
     * from this flag.
     */
    private boolean bShowGridView = false;
    private RecyclerView mPopListView = null;
    private PopAdapterCenter mPopAdapter = null;
    private PopUtils mPopMenu = null;
    private HistoryAdapter historyAdapter = null;
    private ViewGroup tagLayout;
    private TextView tagTitle, tagDesc;
    private RadioGroup tagRadioGroup;
    /**
     * Sort flags for course searches, picked by courseFlagIndex, which tracks the checked child of
     * tagRadioGroup.
     */
    private String courseFlag[] = {"view", "new", "like"};
    private int courseFlagIndex = 0;
    /**
     * Last text seen by the TextWatcher, so that re-entering the same text (ignoring case) does
     * not schedule another search.
     */
    private String currentKey = "";
    /**
     * Passed unchanged to every PostListAdapter this fragment builds.
     */
    private String forumType = "";

    /**
     * Fires the debounced search. The message carries no data: the handler re-reads the edit box
     * when it runs, up to 800 ms after the last keystroke.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            key = topSearchEdit.getText().toString().trim();
            if (TextUtils.isEmpty(key)) {
                return;
            }

            // 搜索分为讨论和其它项，讨论列表查
            if (currType == SEARCH_TYPE_POST) {
                // An existing PostListAdapter is reused; any other adapter is replaced, so
                // switching into the discussion category swaps the result list's adapter.
                if (mAdapter == null || !(mAdapter instanceof PostListAdapter)) {
                    mAdapter = new PostListAdapter(CMSearchListFragment.this, CMSearchListFragment.this,
                            recyclerView, isFromProject, true, mTrainID, forumType);
                }
                ((PostListAdapter) mAdapter).setKey(key);
                // In this handler, only the discussion branch saves the key to history.
                mSearchList.SaveKey(key);
            } else {
                if (mAdapter == null || !(mAdapter instanceof SearchAdapter)) {
                    mAdapter = new SearchAdapter(getActivity());
                }
            }

            // 设置适配器，结果列表显示出来
            recyclerView.setAdapter(mAdapter);
            // Registers the adapter as the refresh and load-more listener, so the adapter itself
            // answers those callbacks; SearchAdapter answers onRefresh by running SearchData.
            recyclerView.setmIXListViewListener((IXListViewListener) mAdapter);
            // The grid and the history are hidden so the result list takes their place.
            layoutKey.setVisibility(View.GONE);
            mLayoutHistory.setVisibility(View.GONE);
            recyclerView.refreshData();
        }
    };

    /**
     * Base factory. "fromdiscover" and "index" are absent, so finish keeps the exit animation and
     * onActivityCreated keeps the "type" argument.
     */
    public static CMSearchListFragment newInstance(int type, String key, boolean bOnly) {
        CMSearchListFragment s = new CMSearchListFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putString("key", key);
        b.putBoolean("only", bOnly);
        s.setArguments(b);
        return s;
    }

    /**
     * Adds the flag that finish reads to suppress the exit animation.
     */
    public static CMSearchListFragment newInstance(int type, String key, boolean bOnly, boolean bFromDiscover) {
        CMSearchListFragment s = new CMSearchListFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putString("key", key);
        b.putBoolean("only", bOnly);
        b.putBoolean("fromdiscover", bFromDiscover);
        s.setArguments(b);
        return s;
    }

    /**
     * The index preselects a category in onActivityCreated and overrides "type"; -1 there means
     * none was given.
     */
    public static CMSearchListFragment newInstance(int type, String key, boolean bOnly, int index) {
        CMSearchListFragment s = new CMSearchListFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putString("key", key);
        b.putBoolean("only", bOnly);
        b.putInt("index", index);
        s.setArguments(b);
        return s;
    }

    /**
     * The train ID and project flag are forwarded to every PostListAdapter and decide the branch
     * taken in SearchData.
     */
    public static CMSearchListFragment newInstance(int type, String key, boolean bOnly, String trainID, boolean isFromProject, int index) {
        CMSearchListFragment s = new CMSearchListFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putString("key", key);
        b.putBoolean("only", bOnly);
        b.putBoolean("isfromproject", isFromProject);
        b.putString(ARGS_TRAIN_ID, trainID);
        b.putInt("index", index);
        s.setArguments(b);
        return s;
    }

    /**
     * QA search within a train: type 11 with only set to true, so the category grid is never
     * shown. A non-empty key starts the search at once.
     */
    public static CMSearchListFragment newInstance(String key, String trainID) {
        CMSearchListFragment s = new CMSearchListFragment();
        Bundle b = new Bundle();
        b.putInt("type", SEARCH_TYPE_QA);
        b.putString("key", key);
        b.putBoolean("only", true);
        b.putString(ARGS_TRAIN_ID, trainID);
        s.setArguments(b);
        return s;
    }

    /**
     * getArguments must be non-null, so the fragment has to be built by one of the newInstance
     * factories.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currType = getArguments().getInt("type", 0);
        key = getArguments().getString("key");
        isOnly = getArguments().getBoolean("only", false);
        isFromProject = getArguments().getBoolean("isfromproject", false);
        mTrainID = getArguments().getString(ARGS_TRAIN_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_searchlist, container, false);
    }

    /**
     * Binds every view and listener. If a key was passed in, it starts that search automatically;
     * otherwise it prepares manual search with the history chips and an optional category grid.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the keyboard up on entry; the search actions later switch the window to
        // ALWAYS_HIDDEN.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Both arrays are indexed like TYPES: hints feed the edit box hint, and hintKey feeds the
        // grid labels and the result header.
        hints = getResources().getStringArray(R.array.search_hint);
        hintKey = getResources().getStringArray(R.array.search_key);

        tagLayout = (ViewGroup) getView().findViewById(R.id.tagLayout);
        tagTitle = (TextView) getView().findViewById(R.id.tagTitle);
        // Clearing the text reaches the TextWatcher's empty branch, which shows the history again
        // and hides this header.
        tagTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topSearchEdit.setText("");
            }
        });
        tagDesc = (TextView) getView().findViewById(R.id.tagDesc);
        tagRadioGroup = (RadioGroup) getView().findViewById(R.id.tagRadioGroup);
        tagRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing the already active sort is ignored, so no duplicate search is started.
                if (group.indexOfChild(group.findViewById(checkedId)) == courseFlagIndex) {
                    return;
                }

                courseFlagIndex = group.indexOfChild(group.findViewById(checkedId));
                // The new flag takes effect because SearchData reads courseFlag[courseFlagIndex]
                // when it builds a course search.
                recyclerView.refreshData();
            }
        });
        // courseFlagIndex is set to 0 before the click, so the radio listener finds no change and
        // returns before it touches recyclerView, which is not bound yet.
        courseFlagIndex = 0;
        tagRadioGroup.getChildAt(0).performClick();

        recyclerView = (XRecyclerView) getView().findViewById(R.id.recyclerView);
        topSearchLayout = (LinearLayout) getView().findViewById(R.id.titleSearch);
        // Depends on the layout order inside the search bar: the edit box at child 0 and the
        // button at child 1.
        topSearchEdit = (EditText) topSearchLayout.getChildAt(0);
        topSearchBtn = (Button) topSearchLayout.getChildAt(1);
        mLayoutCategory = getView().findViewById(R.id.layoutCategory);
        titleLayout = (ViewGroup) getView().findViewById(R.id.titlebar);
        layoutKey = (ViewGroup) getView().findViewById(R.id.layoutKey);
        mLayoutHistory = (LinearLayout) getView().findViewById(R.id.layoutHistory);
        mRecyclerHistory = (RecyclerView) getView().findViewById(R.id.historyRecycler);
        mBtnHistoryClear = (ImageButton) getView().findViewById(R.id.clearHistory);

        gridView = (GridView) getView().findViewById(R.id.gridView);
        gridView.setAdapter(new ContentAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Changing the category only updates the hint, history and selection dot; the
                // results already shown stay until the next search.
                if (position != currType) {
                    currType = position;
                    topSearchEdit.setHint(hints[currType]);
                    initHistory();
                    ((ContentAdapter) parent.getAdapter()).setCurrentIndex(currType);
                }
            }
        });

        // Lays out the history keys as wrapping chips.
        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(getContext())
                .setChildGravity(Gravity.CENTER_VERTICAL)
                .setScrollingEnabled(true)
                .setOrientation(1)
                .setRowStrategy(1)
                .withLastRow(false)
                .build();
        mRecyclerHistory.setLayoutManager(chipsLayoutManager);

        // The fragment is the listener until SearchData makes the SearchAdapter the listener
        // instead.
        mSearchList = new CMSearchList();
        mSearchList.SetListener(this);

        // An "index" argument overrides the "type" argument read in onCreate; -1 means the
        // argument is absent.
        int index = getArguments().getInt("index", -1);
        if (index != -1) {
            currType = index;
            topSearchEdit.setHint(hints[currType]);
            initHistory();
            ((ContentAdapter) gridView.getAdapter()).setCurrentIndex(currType);
        }

        // The first adapter follows the initial category: a PostListAdapter for discussions and a
        // SearchAdapter for everything else.
        topSearchEdit.setHint(hints[currType]);
        if (mAdapter == null) {
            if (currType == SEARCH_TYPE_POST) {
                mAdapter = new PostListAdapter(this, this, recyclerView, isFromProject,
                        true, mTrainID, forumType);
            } else {
                mAdapter = new SearchAdapter(getActivity());
            }
        }
        recyclerView.setmIXListViewListener((IXListViewListener) mAdapter);
        recyclerView.setAdapter(mAdapter);
        // The empty view starts hidden so that no "no results" state shows before any search;
        // pull-to-refresh is turned off.
        recyclerView.getEmptyView().setVisibility(View.GONE);
        recyclerView.setRefreshEnable(false);
        getEmptyLayout(BaseFragment.EmptyType.Search);

        // 无论是否顶部搜索，都要隐藏左侧按纽
        setLeftNavNone();

        // 查看额外传过来的搜索条件，也即是说不是手动搜索
        if (key != null && key.length() != 0) {
            // A preset key means an automatic search, so the search bar is hidden and a plain
            // title is shown.
            topSearchLayout.setVisibility(View.GONE);
            setTitle(getString(R.string.search));
            // Runs from the message queue after onActivityCreated returns. Only the discussion
            // adapter needs the key handed to it; SearchAdapter reads the fragment's key field
            // itself.
            getView().post(new Runnable() {

                @Override
                public void run() {
                    // 搜索分为讨论和其它项，讨论列表查
                    if (currType == SEARCH_TYPE_POST) {
                        mSearchList.SaveKey(key);
                        mLayoutHistory.setVisibility(View.GONE);
                        if (mAdapter instanceof PostListAdapter) {
                            ((PostListAdapter) mAdapter).setKey(key);
                        }
                    }
                    recyclerView.refreshData();
                }
            });
            // Shows the back navigation only for preset searches; manual mode relies on the cancel
            // button.
            setLeftBack();
        }
        // 手动搜索的情况
        else {
            // Manual mode. LoadKey must run before initHistory so the chips reflect the stored
            // keys.
            topSearchLayout.setVisibility(View.VISIBLE);
            initPopMenu();
            if (!isOnly) {
                bShowGridView = true;
                layoutKey.setVisibility(View.VISIBLE);
            }
            mSearchList.LoadKey();
            initHistory();
        }

        // In this screen the search bar's button cancels, closing the fragment.
        topSearchBtn.setText(R.string.cancel);
        topSearchBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        topSearchEdit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // Accepts the IME search or done action, or an Enter key-down. IME actions may
                // come with a null event, hence the null check. Every event is reported as
                // consumed.
                if (arg1 == EditorInfo.IME_ACTION_SEARCH
                        || arg1 == EditorInfo.IME_ACTION_DONE
                        || (null != arg2 && KeyEvent.KEYCODE_ENTER == arg2.getKeyCode() && arg2.getAction() == KeyEvent.ACTION_DOWN)) {
                    key = topSearchEdit.getText().toString().trim();
                    // An empty or all-whitespace entry shows a toast and does not search.
                    if (key == null || key.length() == 0) {
                        toastShow(R.string.search_empty);
                        return true;
                    }

                    // 搜索分为讨论和其它项，讨论列表查
                    if (currType == SEARCH_TYPE_POST) {
                        if (mAdapter == null || !(mAdapter instanceof PostListAdapter)) {
                            mAdapter = new PostListAdapter(CMSearchListFragment.this, CMSearchListFragment.this,
                                    recyclerView, isFromProject, true, mTrainID, forumType);
                        }
                        ((PostListAdapter) mAdapter).setKey(key);
                        mSearchList.SaveKey(key);
                    } else {
                        if (mAdapter == null || !(mAdapter instanceof SearchAdapter)) {
                            mAdapter = new SearchAdapter(getActivity());
                        }
                    }

                    // 设置适配器，结果列表显示出来
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.setmIXListViewListener((IXListViewListener) mAdapter);
                    layoutKey.setVisibility(View.GONE);
                    mLayoutHistory.setVisibility(View.GONE);
                    // Hides the keyboard and switches the window to ALWAYS_HIDDEN, so the
                    // ALWAYS_VISIBLE mode set on entry does not raise it again.
                    CMGlobal.getInstance().HideIME(getActivity(), topSearchEdit);
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    topSearchEdit.clearFocus();
                    recyclerView.refreshData();
                }
                return true;
            }
        });

        mBtnHistoryClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // After ClearKey, initHistory finds no keys and hides the history layout.
                mSearchList.ClearKey();
                initHistory();
            }
        });

        topSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Empty text returns to the history view and hides the result header, without
                // searching.
                if (arg0.length() == 0) {
                    initHistory();
                    updateTag(false);
                } else if (!CMSearchListFragment.this.currentKey.equalsIgnoreCase(arg0.toString())) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessageDelayed(0, 800);
                }

                // Updated after the comparison, so the check always compares against the previous
                // text.
                CMSearchListFragment.this.currentKey = arg0.toString();
            }
        });

        // Deferred until the view is attached, so the keyboard can open on the edit box.
        getView().post(new Runnable() {

            @Override
            public void run() {
                Utils.showSoftInputFromWindow(getContext(), topSearchEdit);
            }
        });
    }

    /**
     * getView is null once the view is gone, and the method returns before touching any views. For
     * a code of 100, finishLoad is skipped, but the message and the header still update.
     */
    @Override
    public void OnUpdateDataFinish(int arg0) {
        if( getView() == null )
        	return;
        
        if (currType == SEARCH_TYPE_POST && mAdapter instanceof PostListAdapter) {
            ((PostListAdapter) mAdapter).updateData();
        }
        
        if( arg0 != 100  )
        	recyclerView.finishLoad(EmptyType.Search, arg0 ) ;
        showCallbackMsg( arg0 );
        updateTag(true);
        // Keeps "no results" from showing over the history or over an empty search box.
        if( mLayoutHistory.getVisibility() == View.VISIBLE || topSearchEdit.getText().length() == 0 )
        	recyclerView.getEmptyView().setVisibility(View.GONE);
    }

    @Override
    public void OnUpdateDataProgress(int nTotal) {
    }

    /**
     * Builds the popup and its list view once and reuses them, but creates a new adapter with
     * three labels on every call. A tapped position is stored directly as currType.
     */
    @SuppressLint("InflateParams")
    private void initPopMenu() {
        if (mPopMenu == null) {
            View vPopView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_left, null);
            mPopListView = (RecyclerView) vPopView.findViewById(R.id.listview);

            mPopMenu = new PopUtils(getActivity(), vPopView, mLayoutCategory);
        }

        List<String> data = new ArrayList<String>();
        data.add(getString(R.string.search_course));
        data.add(getString(R.string.search_qa));
        data.add(getString(R.string.search_news));

        mPopAdapter = new PopAdapterCenter(getActivity(), data, mPopListView, new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // 筛选标签
                mPopAdapter.setCurrIndex(position);

                if (position != currType) {
                    currType = position;
                    topSearchEdit.setHint(hints[currType]);
                    initHistory();
                }

                mPopAdapter.notifyDataSetChanged();
                mPopMenu.dismiss();
            }
        });
        mPopAdapter.setCurrIndex(currType);

        mPopListView.setAdapter(mPopAdapter);
    }

    /**
     * Calls ClearAll on the shared list, then reuses a single HistoryAdapter. The history layout
     * is shown only when at least one key exists (at most 8 are shown), and the category grid is
     * restored from bShowGridView.
     */
    private void initHistory() {
        mSearchList.ClearAll();

        if (historyAdapter == null) {
            historyAdapter = new HistoryAdapter();
        }

        mRecyclerHistory.setAdapter(historyAdapter);
        if (historyAdapter.getItemCount() > 0) {
            mLayoutHistory.setVisibility(View.VISIBLE);
        } else {
            mLayoutHistory.setVisibility(View.GONE);
        }
        recyclerView.getEmptyView().setVisibility(View.GONE);
        historyAdapter.notifyDataSetChanged();

        layoutKey.setVisibility(bShowGridView ? View.VISIBLE : View.GONE);
    }

    /**
     * A missing "fromdiscover" reads as false, so the default exit animation is kept.
     */
    @Override
    public void finish() {
        super.finish();
        if (getArguments().getBoolean("fromdiscover")) {
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * The count comes from PostListAdapter's total for discussions, otherwise from mSearchList's
     * total.
     */
    public void updateTag(boolean bShow) {
        tagLayout.setVisibility(bShow ? View.VISIBLE : View.GONE);
        if (bShow) {
            tagTitle.setText(hintKey[currType]);
            tagDesc.setText((mAdapter instanceof PostListAdapter) ? String.valueOf(((PostListAdapter) mAdapter).getItemTotalCount()) : String.valueOf(mSearchList.GetTotalDataCount()));
            // The course sort group is reset only when it becomes visible, so a sort the user
            // chose survives later results. courseFlagIndex is set before the click, so the radio
            // listener sees no change and does not start another search.
            if (currType == 0) {
                if (tagRadioGroup.getVisibility() == View.VISIBLE) {
                    return;
                }

                tagRadioGroup.setVisibility(View.VISIBLE);
                courseFlagIndex = 0;
                tagRadioGroup.getChildAt(courseFlagIndex).performClick();
            } else {
                tagRadioGroup.setVisibility(View.GONE);
            }
        } else {
            tagTitle.setText("");
            tagDesc.setText("");
            tagRadioGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinding calls getItem, which refreshes each TQAItem, so rows reflect changes made in the
     * QA detail dialog.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Result adapter for every non-discussion category. It gets refresh and load-more callbacks
     * from the XRecyclerView and data callbacks from CMSearchList, and keeps its own flat list of
     * rows.
     */
    public class SearchAdapter extends ItemAdapter implements IMUpdateDataListener, IXListViewListener {
        private ArrayList<CMItem> mList = null;

        public SearchAdapter(Context context) {
            super(context);

            mList = new ArrayList<CMItem>();
        }

        /**
         * Cancels any running search before starting a new one, and makes this adapter the
         * listener so results land in its OnUpdateDataFinish. Without a train ID, course searches
         * also pass the active sort flag. With a train ID, only the QA category issues a request.
         */
        void SearchData() {
            if (key == null || key.length() == 0)
                return;

            if (mSearchList == null)
                mSearchList = new CMSearchList();

            if (mSearchList.IsRunning())
                mSearchList.Cancel();

            CMGlobal.HideIME(getActivity(), topSearchEdit);
            mStrkey = key;

            mSearchList.SetListener(this); // mSearchList必须设置Listener，否则不会走OnUpdateDataFinish方法
            mLayoutHistory.setVisibility(View.GONE);
            if (TextUtils.isEmpty(mTrainID)) {
                if(currType == 0){
                    mSearchList.Search(TYPES[currType], key, courseFlag[courseFlagIndex]);
                } else {
                    mSearchList.Search(TYPES[currType], key);
                }
            } else {
                if (currType == SEARCH_TYPE_QA) {
                    mSearchList.SearchTrainQa(mTrainID, key);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Browser and QA items are refreshed on every call, including the calls from
         * getItemViewType, so each bind sees current item state.
         */
        @Override
        public CMItem getItem(int position) {
            CMItem it = mList.get(position);
            if (it instanceof TBrowserItem) {
                ((TBrowserItem) it).Refresh();
            } else if (it instanceof TQAItem) {
                ((TQAItem) it).Refresh();
            }

            return it;
        }

        /**
         * Returns the row type codes used by ItemAdapter. For example, a TBrowserItem with flag
         * "course" gives 1, or 7 if it is a TCoursewareItem, and any other flag gives 2. Items
         * matching no branch get 6.
         */
        @Override
        public int getItemViewType(int position) {
            CMItem it = getItem(position);
            if (it instanceof CMCatItem)
                return 3;
            else if (it instanceof TQAItem) {
                return 4;
            } else if (it instanceof TBrowserItem) {
                return ((TBrowserItem) it).GetFlag().equals("course") ? (it instanceof TCoursewareItem ? 7 : 1) : 2;
            } else if (it instanceof TExamListItem) {
                return 9;
            } else if (it instanceof TSurveyListItem) {
                return 10;
            } else if (it instanceof TChallengeListItem) {
                return 11;
            } else if (it instanceof TPostItem) {
                return 12;
            } else if (it instanceof TLiveListItem) {
                return 13;
            } else if (it instanceof TProjectItem) {
                return 8;
            }

            return 6;
        }

        @Override
        public void onBindViewHolder(final XRecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // Only QA rows get this click handler; other rows keep whatever the base adapter set
            // up.
            if (getItemViewType(position) == 4) {
                holder.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(View v, int position) {
                        TQAItem it = (TQAItem) getItem(position);
                        if (it == null)
                            return;

                        // Stores the item in global QA UI state before opening its detail; the
                        // result is routed back to onFragmentResult with request code 1.
                        CMGlobal.getInstance().mQaUIData.item = (TQAItem) it;
                        CMQDetailFragment fragment = CMQDetailFragment.newInstance(it.GetID(), mTrainID);
                        ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, 1, CMSearchListFragment.this);
                    }
                });
            }
        }

        /**
         * Rebuilds the whole row list from mSearchList, so load-more results redraw everything it
         * holds.
         */
        @Override
        public void OnUpdateDataFinish(int arg0) {
            if( getView() == null )
            	return;
            
            cancelWait();
            mList.clear();
            for (int i = 0; i < mSearchList.size(); i++) {
                CMItem it = mSearchList.get(i);

                // Each category is flattened into a header item carrying the category's type,
                // followed by its children. For example, [category A with 2 items, item X] becomes
                // [header A, a1, a2, X], which is 4 rows.
                if (it instanceof CMCatItem) {
                    CMItem category = new CMItem();
                    category.SetType(it.GetType());
                    mList.add(category);
                    for (int j = 0; j < ((CMCatItem) it).GetItemCount(); j++) {
                        mList.add(((CMCatItem) it).GetItem(j));
                    }
                } else {
                    mList.add(it);
                }
            }

            this.notifyDataSetChanged();
            recyclerView.finishLoad(EmptyType.Search, arg0 ) ;
            if( mLayoutHistory.getVisibility() == View.VISIBLE || topSearchEdit.getText().length() == 0 )
            	recyclerView.getEmptyView().setVisibility(View.GONE);
            updateTag(true);
            showCallbackMsg( arg0 );
        }

        @Override
        public void OnUpdateDataProgress(int arg0) {
        }

        @Override
        public void onRefresh() {
            SearchData();
        }

        /**
         * RequestMore is tried only while the list is not at its end; the new rows arrive later
         * through OnUpdateDataFinish.
         */
        @Override
        public void onLoadMore() {
            if (hasMore() && mSearchList.RequestMore()) {
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean hasMore() {
            return mSearchList == null ? false : !mSearchList.IsEnd();
        }

    }

    /**
     * History chip holder. The click listener is attached once, when the holder is created.
     */
    public static class ViewHolder extends XRecyclerView.ViewHolder {
        TextView textTitle;

        public ViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.itemtextview);
            setOnItemClickListener(listener);
        }
    }

    /**
     * Shows stored keys as chips; tapping one runs the search immediately, with the same adapter
     * selection as the debounced handler.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<ViewHolder> {

        private XRecyclerView.OnItemClickListener onItemClickListener = null;

        public HistoryAdapter() {
            super();
            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    // Puts the tapped key into both the key field and the edit box, so searches
                    // and the header use it.
                    key = getItem(position);
                    topSearchEdit.setText(key);

                    // 搜索分为讨论和其它项，讨论列表查
                    if (currType == SEARCH_TYPE_POST) {
                        if (mAdapter == null || !(mAdapter instanceof PostListAdapter)) {
                            mAdapter = new PostListAdapter(CMSearchListFragment.this, CMSearchListFragment.this,
                                    recyclerView, isFromProject, true, mTrainID, forumType);
                        }
                        ((PostListAdapter) mAdapter).setKey(key);
                        mSearchList.SaveKey(key);
                    } else {
                        if (mAdapter == null || !(mAdapter instanceof SearchAdapter)) {
                            mAdapter = new SearchAdapter(getActivity());
                        }
                    }

                    // 设置适配器，结果列表显示出来
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.setmIXListViewListener((IXListViewListener) mAdapter);
                    layoutKey.setVisibility(View.GONE);
                    mLayoutHistory.setVisibility(View.GONE);
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    CMGlobal.getInstance().HideIME(getActivity(), topSearchEdit);
                    topSearchEdit.clearFocus();
                    recyclerView.refreshData();
                    layoutKey.setVisibility(View.GONE);
                }
            };
        }

        /**
         * Delegates to the key list kept in mSearchList, by position.
         */
        public String getItem(int position) {
            return mSearchList.GetKeyItem(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_search_history, parent, false);
            return new ViewHolder(itemView, onItemClickListener);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.textTitle.setText(getItem(position));
        }

        /**
         * Caps the chips at 8; for example, 12 stored keys show as 8 chips. With no list it shows
         * 0.
         */
        @Override
        public int getItemCount() {
            if (mSearchList == null) {
                return 0;
            } else {
                int count = mSearchList.GetKeyCount();
                return count > 8 ? 8 : count;
            }
        }
    }

    /**
     * Category grid with one cell per TYPES entry, labelled from hintKey. currentPosition marks
     * the selected cell with a dot.
     */
    public class ContentAdapter extends BaseAdapter {

        int currentPosition = 0;

        public void setCurrentIndex(int pos) {
            currentPosition = pos;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return TYPES.length;
        }

        @Override
        public Object getItem(int arg0) {
            return hintKey[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            DetailHolder holder;

            // Recycled cells keep their DetailHolder in the view tag, which saves repeated view
            // lookups.
            if (arg1 == null) {
                arg1 = LayoutInflater.from(arg2.getContext()).inflate(R.layout.li_search_key, arg2, false);
                holder = new DetailHolder();
                holder.key = (TextView) arg1.findViewById(R.id.key);
                holder.dot = (View) arg1.findViewById(R.id.dot);
                holder.line = (View) arg1.findViewById(R.id.line);
                arg1.setTag(holder);
            } else
                holder = (DetailHolder) arg1.getTag();

            // Hides the divider on every third cell: at positions 2, 5 and 8, (position + 1) % 3
            // is 0.
            holder.line.setVisibility((arg0 + 1) % 3 == 0 ? View.INVISIBLE : View.VISIBLE);
            holder.dot.setVisibility(arg0 == currentPosition ? View.VISIBLE : View.INVISIBLE);
            holder.key.setText((String) getItem(arg0));

            return arg1;
        }

        class DetailHolder {
            TextView key;
            View dot, line;
        }
    }
}
