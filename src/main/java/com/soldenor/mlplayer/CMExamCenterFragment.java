/*
 * Runs an exam and exercise center as a set of tabs. A pager gets its tabs from a string-resource
 * array chosen by the "flag" argument. Each tab holds an inner list fragment, and the tab's string
 * id decides which list that fragment loads: exercises, all exams, completed exams, or uncompleted
 * exams followed by overdue ones. The outer fragment owns the toolbar search box and keeps the
 * typed key in currentKey. A delayed Handler message or the keyboard search action asks the
 * current tab to refresh, and the exercise tab reads currentKey back from its parent while loading
 * and binding rows. Clicking a row opens a detail dialog fragment, whose result removes or reloads
 * rows. Selecting the uncompleted tab while online offers to resubmit exams whose earlier
 * submission failed and is stored locally.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMExam;
import com.soldenor.mlplayer.business.CMExamFailedList;
import com.soldenor.mlplayer.business.CMExamFailedListItem;
import com.soldenor.mlplayer.business.CMExamList;
import com.soldenor.mlplayer.business.CMExerciseList;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.MyDecoration;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.LocalAnimationUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

public class CMExamCenterFragment extends BaseFragment {
    /**
     * Taken from the CMMyInfo singleton in onActivityCreated; within this class it is only used to
     * cancel its request in onDestroyView.
     */
    private CMMyInfo m_pCategory;

    /**
     * Pager position shown first and the tab that reqeustChildFragmentData refreshes. It comes
     * from the "index" argument and is assigned only in onActivityCreated.
     */
    private int mCurCheckPosition = 0;
    private MyAdapter mAdapter = null;
    private SmartTabLayout rbgTab = null;
    private ViewPagerCustom mViewPager = null;

    private String mFlag = ""; //模块区分：exercise-练习模块；myexam-我的考试模块
    LinearLayout topSearchLayout = null;
    EditText topSearchEdit = null;
    Button topSearchBtn = null;

    /**
     * Search key shared with the inner fragments. The text watcher sets it on every edit, and the
     * keyboard search action sets it to the trimmed text. The exercise tab reads it in LoadData to
     * choose a keyed search and in onBindViewHolder to highlight titles.
     */
    public String currentKey = "";
    /**
     * Used as a debounce timer. Any message simply refreshes the current tab, and the text watcher
     * decides when a message is posted. The no-argument Handler binds to the looper of the thread
     * that builds the fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            reqeustChildFragmentData();
        }
    };

    /**
     * Writes the tab index into the caller's bundle and uses that same bundle as the arguments, so
     * the caller supplies "flag" and "title" in it. A null bundle fails at putInt.
     */
    public static CMExamCenterFragment newInstance(int currentItem, Bundle args) {
        CMExamCenterFragment fragment = new CMExamCenterFragment();
        args.putInt("index", currentItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before MyAdapter is built, because the adapter's constructor picks its tab
        // array from mFlag.
        mFlag = getArguments().getString("flag", "");
        mAdapter = new MyAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_examcenter, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing or empty "title" argument falls back to the generic exam-center string.
        String title = getArguments().getString("title");
        if (title != null && title.length() > 0) {
            setTitle(title);
        } else {
            setTitle(getString(R.string.examcenter));
        }
        // Inside CMMainUI the toolbar shows no navigation button; in any other host it shows a
        // back arrow.
        if (getActivity() instanceof CMMainUI) {
            setLeftNavNone();
        } else {
            setLeftBack();
        }
        if (m_pCategory == null) {
            m_pCategory = CMMyInfo.GetInstance();
        }

        // Any index outside 0..2 is reset to 0; for example, an argument of 5 opens the first tab.
        mCurCheckPosition = getArguments().getInt("index");
        if (mCurCheckPosition < 0 || mCurCheckPosition > 2) {
            mCurCheckPosition = 0;
        }
        // Relies on the layout order inside titleSearch: child 0 must be the EditText and child 1
        // the Button, or these casts fail.
        topSearchLayout = (LinearLayout) getView().findViewById(R.id.titleSearch);
        topSearchEdit = (EditText) topSearchLayout.getChildAt(0);
        topSearchBtn = (Button) topSearchLayout.getChildAt(1);

        rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerExam);
        // The adapter is attached before setCurrentItem so the requested page exists to select,
        // and the tab strip is bound only after the pager has its adapter.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurCheckPosition);
        mViewPager.setBackgroundColor(0);

        rbgTab.setViewPager(mViewPager);
        if (mAdapter.getCount() == 1) { //只有一个tab的时候隐藏tab
            rbgTab.setVisibility(View.GONE);
        }

        // Only the exercise module gets a search icon. Tapping it hides the icon and the title and
        // fades in the search bar; the cancel button below reverses all three.
        if (mFlag.equalsIgnoreCase("exercise")) {
            setMenu(R.menu.menu_search);
            setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    mToolbar.getMenu().findItem(R.id.menu_search).setVisible(false);
                    setTitleVisibility(false);
                    LocalAnimationUtils.fadeInAnim(topSearchLayout);
                    return true;
                }
            });
        }

        // Cancelling also clears the text, which fires the text watcher. If currentKey was "abc",
        // the change to "" posts a refresh 800 ms later, and the exercise tab then reloads the
        // full list because the key is empty.
        topSearchBtn.setText(R.string.cancel);
        topSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalAnimationUtils.fadeOutAnim(topSearchLayout);
                topSearchEdit.setText("");
                CMGlobal.getInstance().HideIME(getActivity(), topSearchEdit);
                mToolbar.getMenu().findItem(R.id.menu_search).setVisible(true);
                setTitleVisibility(true);
            }
        });
        topSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search or done action, or a hardware Enter key-down. It
                // returns true in every case, so the editor never handles the key itself.
                if (actionId == EditorInfo.IME_ACTION_SEARCH  //软键盘为SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {    //硬件键盘为ENTER
                    // An empty or blank query only shows a toast and loads nothing.
                    String search = topSearchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(search)) {
                        toastShow(R.string.search_empty);
                        return true;
                    }
                    // Stores the trimmed text, while the watcher stores the raw text. Typing "
                    // math " leaves " math ", and pressing search then sets "math".
                    currentKey = search;
                    CMGlobal.getInstance().HideIME(getActivity(), topSearchEdit);
                    // Changes the soft-input mode of the whole activity window, not just this
                    // field.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    topSearchEdit.clearFocus();
                    reqeustChildFragmentData();
                }
                return true;
            }
        });
        topSearchEdit.addTextChangedListener(new TextWatcher() {   //输入停顿后自动搜索
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a case-insensitive change restarts the timer: pending messages are dropped
                // and a new one is posted 800 ms later, so a burst of keystrokes gives one refresh
                // after the last key. Changing "Ab" to "ab" schedules nothing but still updates
                // currentKey.
                if (!currentKey.equalsIgnoreCase(s.toString())) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessageDelayed(0, 800);
                }
                currentKey = s.toString();
            }
        });
    }

    /**
     * Calls getItem, which creates the tab's fragment if none is cached yet, and refreshes it only
     * when it is an inner list fragment. loadChildData does nothing until that fragment has its
     * list view.
     */
    public void reqeustChildFragmentData() {
        if (mAdapter != null && mAdapter.getItem(mCurCheckPosition) != null && mAdapter.getItem(mCurCheckPosition) instanceof CMEaxmCenterInnerFragment) {
            CMEaxmCenterInnerFragment innerFragment = (CMEaxmCenterInnerFragment) mAdapter.getItem(mCurCheckPosition);
            innerFragment.loadChildData();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroyView() {
        // Detaches the adapter so the pager lets go of its tab fragments, and cancels the category
        // request started for this screen.
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
            mViewPager = null;
        }
        if (m_pCategory != null) {
            m_pCategory.Cancel();
        }

        rbgTab = null;
        super.onDestroyView();
    }

    /**
     * Holds one tab per entry of the chosen string array. Each entry's resource id is both the tab
     * title and the inner fragment's mType. mFragments caches fragments by position and is padded
     * with nulls, so direct getItem calls and pager lookups return the same instance.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        private ArrayList<Integer> ids = null;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            // "myexam" selects tab_exam, "exercise" selects tab_exercise, and any other flag
            // selects tab_exam_title. All comparisons ignore case.
            TypedArray array = getResources().obtainTypedArray(mFlag.equalsIgnoreCase("myexam") ? R.array.tab_exam : (mFlag.equalsIgnoreCase("exercise") ? R.array.tab_exercise : R.array.tab_exam_title));
            int len = array.length();
            ids = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                // An entry that is not a resource yields 0; that tab's fragment then matches none
                // of the cases in LoadData and loads nothing.
                ids.add(array.getResourceId(i, 0));
            }
            // The TypedArray is released once the ids have been copied into the list.
            array.recycle();
        }

        private Fragment newItem(int index) {
            // Passes the outer fragment, the tab's string id (which becomes mType) and the module
            // flag.
            return CMEaxmCenterInnerFragment.newInstance(CMExamCenterFragment.this, ids.get(index), mFlag);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached fragment when one exists. Otherwise the list grows with nulls up
            // to the position and a new fragment fills that slot; for example, an empty cache
            // asked for position 2 gets three nulls, and slot 2 receives the new fragment.
            if (mFragments.size() > position) {
                Fragment fragment = mFragments.get(position);
                if (fragment != null) {
                    return fragment;
                }
            }
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }
            Fragment f = newItem(position);
            mFragments.set(position, f);
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment that the FragmentManager restored instead of
            // the one getItem built. Recording it here keeps mFragments pointing at the instance
            // actually attached, so refresh calls reach the visible list.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }
            mFragments.set(position, f);
            return f;
        }

        @Override
        public int getCount() {
            return ids.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the same string resource that selects the list type.
            return getString(ids.get(position));
        }
    }

    /**
     * Shows one list type, chosen by mType (a string resource id). It receives list-load callbacks
     * as IMUpdateDataListener and the result of the opened detail dialog as
     * OnFragmentResultListener. The same adapter and list objects are kept across view recreation.
     */
    public static class CMEaxmCenterInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {
        /**
         * Main list for the exam tabs. In the uncompleted tab it holds the current exams shown
         * above the overdue ones.
         */
        private CMExamList m_pExamList;
        /**
         * Overdue exams, created only by loadOutdatedData and shown only in the uncompleted tab.
         */
        private CMExamList m_pOutdateExamList;
        private CMExamListAdapter mEAdapter;
        /**
         * Only the exercise tab loads this list.
         */
        private CMExerciseList m_Exercise;

        private int mType;

        private XRecyclerView mlistView = null;
        /**
         * Overwritten on every getItemCount call.
         */
        private int nCount = -1;
        private int mode = 0;  // mode等于0的时候，表示从tab上面进入，忽略projectId数据，此时值为1的时候表示从课程里面的考试
        /**
         * Set when the tab is selected before its view or adapter exists; onActivityCreated then
         * starts the delayed load.
         */
        private boolean mNeedLoad = false;
        /**
         * Comes from the "id" argument and is "" when absent. It is only passed on to the
         * GetTrainList calls when mode is 1.
         */
        private String sTrainId = "";

        /**
         * Row types: a normal clickable row, the header placed before overdue exams, and an
         * overdue row whose click is ignored.
         */
        public static final int VIEW_TYPE_ITEM = 0x01;// 正常的可点击item
        public static final int VIEW_TYPE_ITEM_OUTFATETITLE = 0x02;
        public static final int VIEW_TYPE_ITEM_ITEM_OUT = 0x03;

        private String myFlag = "";
        /**
         * Holds the adapter position of the last exam opened, and is -1 until one is opened.
         * onFragmentResult removes that entry from m_pExamList.
         */
        private int currIndex = -1;   //当前打开的试卷索引
        MyDecoration myDecoration;
        /**
         * Set by a pull-to-refresh on the uncompleted tab so that the finished main load starts
         * one overdue load. It is cleared when used and by load-more.
         */
        boolean isFirstRefrush = false;

        public CMEaxmCenterInnerFragment() {
            super();
        }

        /**
         * Lint is suppressed because fragment recreation uses the no-argument constructor; every
         * newInstance factory here uses this one.
         */
        @SuppressLint("all")
        public CMEaxmCenterInnerFragment(BaseFragment baseFragment) {
            super(baseFragment);
        }

        /**
         * Tab form with mode 0 and the module flag. The two-argument form leaves the flag empty,
         * and the four-argument form stores mode 1 and the training id.
         */
        public static CMEaxmCenterInnerFragment newInstance(BaseFragment fragment1, int content, String flag) {
            CMEaxmCenterInnerFragment fragment = new CMEaxmCenterInnerFragment(fragment1);
            Bundle args = new Bundle();
            args.putInt("index", content);
            args.putInt("mode", 0);
            args.putString("flag", flag);
            fragment.setArguments(args);
            return fragment;
        }

        public static CMEaxmCenterInnerFragment newInstance(BaseFragment fragment1, int content) {
            CMEaxmCenterInnerFragment fragment = new CMEaxmCenterInnerFragment(fragment1);
            Bundle args = new Bundle();
            args.putInt("index", content);
            args.putInt("mode", 0);
            fragment.setArguments(args);
            return fragment;
        }

        public static CMEaxmCenterInnerFragment newInstance(BaseFragment fragment1, int content, int mode, String id) {
            CMEaxmCenterInnerFragment fragment = new CMEaxmCenterInnerFragment(fragment1);
            Bundle args = new Bundle();
            args.putInt("index", content);
            args.putInt("mode", 1);
            args.putString("id", id);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.list_exam, container, false);
        }

        @Override
        public void onDestroyView() {
            // Cancels running requests on all three lists and drops the adapter from the view. The
            // load callbacks also return early once getView() is null.
            if (m_pExamList != null) {
                m_pExamList.Cancel();
            }
            if (m_pOutdateExamList != null) {
                m_pOutdateExamList.Cancel();
            }
            if (m_Exercise != null) {
                m_Exercise.Cancel();
            }
            if (mlistView != null) {
                mlistView.setAdapter(null);
                mlistView = null;
            }
            super.onDestroyView();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The list view only exists after this method runs, so LoadData and the adapter
                // rely on these values being read first.
                sTrainId = bundle.getString("id");
                myFlag = getArguments().getString("flag", "");
                if (sTrainId == null) {
                    sTrainId = "";
                }
                this.mode = getArguments().getInt("mode", 0);
                mType = bundle.getInt("index");
            }

            mlistView = (XRecyclerView) getView().findViewById(R.id.list);
            // The decoration instance is reused when the view is recreated, so old decorations are
            // removed first. Only the uncompleted tab in mode 0 gets it, and OnUpdateDataFinish
            // sets its index.
            mlistView.removeItemDecoration();
            if (mType == R.string.examlist_uncomplete && mode == 0) {
                if (myDecoration == null)
                    myDecoration = new MyDecoration(getContext());
                mlistView.addItemDecoration(myDecoration);
            }
            // Keeping the adapter means loaded rows survive view recreation. It is registered both
            // as the view's adapter and as the listener for refresh and load-more.
            if (mEAdapter == null) {
                mEAdapter = new CMExamListAdapter();
            }
            mlistView.setAdapter(mEAdapter);
            mlistView.setmIXListViewListener(mEAdapter);

            // A selection that arrived before the view existed loads now, but only when the list
            // is still empty. The refresh is posted so it runs after the view is attached.
            if (mNeedLoad) {
                if (mEAdapter.getItemCount() <= 0) {
                    mNeedLoad = false;
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mlistView != null) {
                                mlistView.refreshData();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rebinding also calls getItem, which refreshes each shown item from its list.
            if (mEAdapter != null) {
                mEAdapter.notifyDataSetChanged();
            }
        }

        /*
         * 加载超期考试的数据item
         */
        public void loadOutdatedData() {
            // The overdue list is created once, with its own listener. That listener ends the
            // loading state with the exam empty type and rebinds the rows, but does not touch the
            // decoration or show a message.
            if (m_pOutdateExamList == null) {
                m_pOutdateExamList = new CMExamList();
                m_pOutdateExamList.SetListener(new IMCommon.IMUpdateDataListener() {

                    @Override
                    public void OnUpdateDataProgress(int step) {
                    }

                    @Override
                    public void OnUpdateDataFinish(int ret) {
                        if (getView() == null)
                            return;
                        cancelWait();
                        mlistView.finishLoad(EmptyType.EXAM, ret);
                        mEAdapter.notifyDataSetChanged();
                    }
                });
            }
            // Same call as the uncompleted load in LoadData, except the second argument is true
            // instead of false.
            m_pOutdateExamList.GetExamList(false, true);

        }

        /*
         * 加载子界面的数据
         */
        public void loadChildData() {
            // Goes through the list view instead of calling LoadData directly; the adapter is
            // registered as that view's listener.
            if (mlistView != null) {
                mlistView.refreshData();
            }
        }

        /**
         * The exercise tab in mode 1 loads the training list. Otherwise it runs a keyed search
         * when the parent is the exercise center and currentKey is non-empty, and loads the full
         * list if not. Exam tabs load the training list in mode 1, and otherwise GetList(true) for
         * all or completed exams, or GetExamList(false, false) for uncompleted ones. The listener
         * is attached again on every load.
         */
        public void LoadData(boolean refresh) {
            switch (mType) {
                case R.string.exercisecategory:
                    if (m_Exercise == null) {
                        m_Exercise = new CMExerciseList();
                    }
                    m_Exercise.SetListener(this);
                    this.mode = getArguments().getInt("mode", 0);
                    if (mode == 1) {
                        m_Exercise.GetTrainList(sTrainId);
                    } else {
                        if (getParentFragment() instanceof CMExamCenterFragment && ((CMExamCenterFragment) getParentFragment()).mFlag.equalsIgnoreCase("exercise") && !TextUtils.isEmpty(((CMExamCenterFragment) getParentFragment()).currentKey)) {
                            m_Exercise.GetListWithKey(((CMExamCenterFragment) getParentFragment()).currentKey);
                        } else {
                            m_Exercise.GetList();
                        }
                    }
                    break;

                case R.string.examlist:
                case R.string.examlist_completed:
                    if (m_pExamList == null) {
                        m_pExamList = new CMExamList();
                    }
                    m_pExamList.SetListener(this);
                    if (mode == 1) {
                        m_pExamList.GetTrainList(sTrainId, true);
                    } else {
                        m_pExamList.GetList(true);
                    }
                    break;
                case R.string.examlist_uncomplete:
                    if (m_pExamList == null) {
                        m_pExamList = new CMExamList();
                    }
                    m_pExamList.SetListener(this);
                    if (mode == 1) {
                        m_pExamList.GetTrainList(sTrainId, false);
                    } else {
                        m_pExamList.GetExamList(false, false);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void OnUpdateDataProgress(int step) {
        }

        /**
         * Chooses the empty-state type: Search while the parent's search bar is visible in the
         * exercise module, EXERCISE elsewhere in that module, and EXAM otherwise.
         */
        @Override
        public void OnUpdateDataFinish(int ret) {
            if (getView() == null)
                return;
            cancelWait();
            boolean isExercise = myFlag.equalsIgnoreCase("exercise");
            boolean isSearching = getParentFragment() instanceof CMExamCenterFragment && ((CMExamCenterFragment) (getParentFragment())).topSearchLayout != null && ((CMExamCenterFragment) (getParentFragment())).topSearchLayout.getVisibility() == View.VISIBLE && isExercise;

            mlistView.finishLoad(isSearching ? EmptyType.Search : (isExercise ? EmptyType.EXERCISE : EmptyType.EXAM), ret);
            mEAdapter.notifyDataSetChanged();
            // After a pull-to-refresh of the uncompleted tab in mode 0, the overdue list loads
            // once. The decoration index becomes the last current exam's position; three current
            // exams give index 2.
            if (mType == R.string.examlist_uncomplete && mode != 1) {
                if (isFirstRefrush) {
                    isFirstRefrush = false;
                    loadOutdatedData();
                }
                if (myDecoration != null)
                    myDecoration.setIndex(m_pExamList.size() - 1);
            }
            showCallbackMsg(ret);
        }


        @Override
        protected void onSelected() {
            // When online, opening the uncompleted tab offers resubmission, starting with stored
            // failed item 0.
            if (!new CMGeneral().IsOffline() && mType == R.string.examlist_uncomplete) {
                createDialog(0);
            }

            // Exam tabs reload every time they are selected. The exercise tab loads only when
            // empty, so its list and search result stay in place across tab switches.
            if (getView() == null || mEAdapter == null) {
                mNeedLoad = true;
            } else if (mType != R.string.exercisecategory) {
                mNeedLoad = false;
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mlistView != null) {
                            mlistView.refreshData();
                        }
                    }
                });
            } else {
                if (mEAdapter.getItemCount() == 0) {
                    mNeedLoad = false;
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mlistView != null) {
                                mlistView.refreshData();
                            }
                        }
                    });
                }
            }
        }

        /***
         * 当前试卷结果回调
         */
        @Override
        public void onFragmentResult(int requestCode, int resultCode, Intent data) {
            // RESULT_OK carries "iscompleted". A finished exam leaves the uncompleted tab, and an
            // exam reported as not completed leaves the completed tab. currIndex matches an
            // m_pExamList index because overdue rows never set it and the header row cannot be
            // clicked.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    boolean isCompleted = data.getBooleanExtra("iscompleted", false);
                    if (mType == R.string.examlist_uncomplete && isCompleted) {
                        if (currIndex != -1) {
                            m_pExamList.RemoveItem(currIndex);
                            mlistView.refreshData();
                        }
                    } else if (mType == R.string.examlist_completed && !isCompleted) {
                        if (currIndex != -1) {
                            m_pExamList.RemoveItem(currIndex);
                            mlistView.refreshData();
                        }
                    }
                }
            } else if (resultCode == CMExamExerciseFragment.RESULT_DOREFRESH) {
                if (mlistView != null) {
                    mlistView.refreshData();
                }
            }
            // Runs for every result code, so rows always rebind.
            mEAdapter.notifyDataSetChanged();
        }

        /***
         * 本地缓存有提交失败的试卷时，提示重新提交
         */
        public void createDialog(final int index) {
            // Reads the stored failed submissions from the database on each call, and an index
            // past the end ends the chain without a dialog. After a successful resubmit the item
            // is removed and createDialog is called again with the same index, which now holds the
            // next item. With failed items A and B, index 0 shows A, then B, then nothing.
            final CMExamFailedList failedList = CMExamFailedList.GetInstance();
            failedList.LoadFromDB();
            if (failedList.GetItemCount() <= index) {
                return;
            }
            final CMExamFailedListItem item = new CMExamFailedListItem();
            failedList.GetItem(index, item);

            DialogUtils.createAlertDialog(getActivity()).setMessage(getString(R.string.exam_commit_fail2, item.GetTitle())).setPositiveButton(R.string.commitexamagain, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The same CMExam and its listener are reused by the retry dialog, so a retry
                    // reports to this same callback.
                    final CMExam exam = new CMExam();
                    exam.SetListener(null, new IMCommon.IMSimpleResultListener() {
                        @Override
                        public void OnRequestFinish(int ret) {
                            cancelWait();
                            // Any nonzero result counts as a failure and offers a retry; the
                            // failed item stays stored.
                            if (ret != 0) {
                                DialogUtils.createAlertDialog(getActivity()).setMessage(R.string.exam_commit_fail).setPositiveButton(R.string.commitexamagain, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (exam != null) {
                                            exam.Commit();
                                            startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    if (exam.IsRunning()) {
                                                        exam.Cancel();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }).setNegativeButton(R.string.cancel, null).create().show();
                                return;
                            }
                            failedList.RemoveItem(item);
                            DialogUtils.createAlertDialog(getActivity()).setMessage(R.string.commitexamsuccess).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getView().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mlistView != null) {
                                                mlistView.refreshData();
                                            }
                                        }
                                    });
                                    createDialog(index);
                                }
                            }).setCancelable(false).create().show();
                        }
                    });
                    // The id must be set before LoadFromDB so the exam stored under that id is
                    // loaded before Commit sends it.
                    exam.setExamId(item.GetID());
                    exam.LoadFromDB();
                    exam.Commit();
                    // Cancelling the wait dialog stops the commit only while it is still running.
                    startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (exam.IsRunning()) {
                                exam.Cancel();
                            }
                        }
                    });
                }
            }).setNegativeButton(R.string.cancel, null).create().show();
        }

        private class CMExamListAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

            @Override
            public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int viewType) {
                View view;
                // Only the overdue header uses its own layout. Every other type uses the exam row,
                // created as clickable.
                if (viewType != VIEW_TYPE_ITEM_OUTFATETITLE) {
                    view = LayoutInflater.from(arg0.getContext()
                    ).inflate(R.layout.li_examlist, arg0, false);
                    return new ExamViewHolder(view, true);
                } else {
                    view = LayoutInflater.from(arg0.getContext()
                    ).inflate(R.layout.list_nocomplete_type, arg0, false);
                    return new NoCompleteViewHolder(view);
                }

            }

            @Override
            public void onBindViewHolder(final XRecyclerView.ViewHolder viewHolder, int i) {
                // Holders are recycled, so the tag text, visibility and row background are reset
                // before each bind. Normal and overdue rows are bound the same way.
                if (viewHolder == null) return;
                if (viewHolder instanceof ExamViewHolder) {
                    final int viewType = getItemViewType(i);
                    ((ExamViewHolder) viewHolder).tag.setText("");
                    ((ExamViewHolder) viewHolder).tag.setVisibility(View.GONE);
                    ((ExamViewHolder) viewHolder).contentLayout.setBackgroundResource(R.drawable.li_interac_selector);
                    // The first row gets a dimen16 top margin and every other row gets 0.
                    int marginTop = 0;
                    if (viewType == VIEW_TYPE_ITEM || viewType == VIEW_TYPE_ITEM_ITEM_OUT) {
                        switch (mType) {
                            case R.string.examlist_uncomplete:
                            case R.string.examlist:
                            case R.string.examlist_completed:
                                int colorCategory = 0;  // 1:未合格/继续答题 2：批阅 3：合格
                                TExamListItem item = (TExamListItem) getItem(i);
                                String detail = "";
                                // Shows the score and completion time only when a completion time
                                // exists and GetCurrNumber() is above 0; otherwise it shows the
                                // duration and the expire date.
                                if (item.GetCompletetime() != null && item.GetCompletetime().length() > 0 && item.GetCurrNumber() > 0) {
                                    String response;
                                    if (item.GetCompletetime().equals("")) {
                                        response = getString(R.string.exam_examlist_detail3, getString(R.string.examjustnow));
                                    } else {
                                        response = getString(R.string.exam_examlist_detail3, item.GetCompletetime());
                                    }
                                    // The score is stored as text, and Float.parseFloat throws on
                                    // a null or non-numeric value. A score of -1 is shown as
                                    // "***".
                                    float testScore = Float.parseFloat(item.GetTestscores());
                                    if (testScore == -1) {
                                        detail = getString(R.string.exam_examlist_detail2, "***") + response;
                                    } else {
                                        detail = getString(R.string.exam_examlist_detail2, String.valueOf(testScore)) + response;
                                    }

                                    //设置tag颜色和文字
                                    if (mType == R.string.examlist_completed) {
                                        ((ExamViewHolder) viewHolder).tag.setVisibility(View.VISIBLE);
                                    }

                                    // Category 2 for a score of -1, 3 when the score reaches the
                                    // pass mark, and 1 otherwise, which also greys the row. With a
                                    // pass mark of "60", 72.5 gives 3 and 40 gives 1. The tag is
                                    // made visible only in the completed tab.
                                    if (testScore == -1) {   //评阅中
                                        ((ExamViewHolder) viewHolder).tag.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.text_important));
                                        ((ExamViewHolder) viewHolder).tag.setText(viewHolder.itemView.getContext().getString(R.string.exam_disable_marking));
                                        colorCategory = 2;
                                    } else if (testScore >= Float.parseFloat(item.GetPassmark())) {  //合格
                                        ((ExamViewHolder) viewHolder).tag.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.state_success));
                                        ((ExamViewHolder) viewHolder).tag.setText(viewHolder.itemView.getContext().getString(R.string.exam_disable_pass));
                                        colorCategory = 3;
                                    } else {
                                        ((ExamViewHolder) viewHolder).tag.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.state_error));
                                        ((ExamViewHolder) viewHolder).tag.setText(viewHolder.itemView.getContext().getString(R.string.train_applied_nopass1));
                                        ((ExamViewHolder) viewHolder).contentLayout.setBackgroundResource(R.drawable.bot_solid_gray_radius4_bg);
                                        colorCategory = 1;
                                    }
                                    ((ExamViewHolder) viewHolder).tag.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.white));
                                    // The tag's background must be a GradientDrawable for this
                                    // cast. Its fill color comes from getCategoryColor.
                                    GradientDrawable drawable = (GradientDrawable) ((ExamViewHolder) viewHolder).tag.getBackground();
                                    drawable.setColor(viewHolder.itemView.getContext().getResources().getColor(CMExamCenterFragment.getCategoryColor(colorCategory)));

                                } else {
                                    detail = getString(R.string.exam_examlist_detail1, item.GetDuration(), item.GetExpireDate());
                                }
                                ((ExamViewHolder) viewHolder).text.setText(item.GetTitle());
                                ((ExamViewHolder) viewHolder).detail.setText(Html.fromHtml(detail));
                                break;
                            case R.string.exercisecategory:
                                // With a search key active, the first case-insensitive match in
                                // the title is colored. For title "Java Basics" and key "bas",
                                // characters 5 to 8 are colored.
                                TExerciseListItem item1 = (TExerciseListItem) getItem(i);
                                if (getParentFragment() instanceof CMExamCenterFragment && ((CMExamCenterFragment) (getParentFragment())).mFlag.equalsIgnoreCase("exercise") && !TextUtils.isEmpty(((CMExamCenterFragment) (getParentFragment())).currentKey)) {
                                    String key = ((CMExamCenterFragment) (getParentFragment())).currentKey;
                                    if (item1.GetTitle().toLowerCase().contains(key.toLowerCase())) {
                                        SpannableString sp = new SpannableString(item1.GetTitle());
                                        sp.setSpan(new ForegroundColorSpan(viewHolder.itemView.getResources().getColor(R.color.text_important)), item1.GetTitle().toLowerCase().indexOf(key.toLowerCase()), item1.GetTitle().toLowerCase().indexOf(key.toLowerCase()) + key.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        ((ExamViewHolder) viewHolder).text.setText(sp);
                                    } else {
                                        ((ExamViewHolder) viewHolder).text.setText(item1.GetTitle());
                                    }
                                } else {
                                    ((ExamViewHolder) viewHolder).text.setText(item1.GetTitle());
                                }
                                // The detail text shows the completed count and the question
                                // count, parsed as HTML.
                                String detail1 = String.format(getString(R.string.exam_exercise_detail), item1.GetCompleteCount(), item1.GetQuestioncount());
                                ((ExamViewHolder) viewHolder).detail.setText(Html.fromHtml(detail1));
                                break;
                            default:
                                break;
                        }
                    }
                    ((ExamViewHolder) viewHolder).text.setTextColor(getResources().getColor((viewType == VIEW_TYPE_ITEM) ? R.color.text_dark : R.color.text_light));
                    ((ViewGroup.MarginLayoutParams) ((ExamViewHolder) viewHolder).contentLayout.getLayoutParams()).topMargin = (i == 0 ? getResources().getDimensionPixelOffset(R.dimen.dimen16) : marginTop);
                } else {
                    ((NoCompleteViewHolder) viewHolder).text.setText(R.string.outdateExam);
                }
            }

            @Override
            public int getItemCount() {
                // The uncompleted tab counts current exams, then overdue exams plus one header row
                // when any exist. Three current and two overdue give 6; three current and no
                // overdue give 3.
                nCount = 0;
                switch (mType) {
                    case R.string.examlist_uncomplete:
                        if (m_pExamList != null && m_pOutdateExamList != null) {
                            nCount = m_pExamList.size() + (m_pOutdateExamList.size() == 0 ? m_pOutdateExamList.size() : m_pOutdateExamList.size() + 1);
                        } else if (m_pExamList != null && m_pOutdateExamList == null) {
                            nCount = m_pExamList.size();
                        } else if (m_pExamList == null && m_pOutdateExamList != null) {
                            nCount = (m_pOutdateExamList.size() == 0 ? m_pOutdateExamList.size() : m_pOutdateExamList.size() + 1);
                        }

                        break;
                    case R.string.examlist:
                    case R.string.examlist_completed:
                        if (m_pExamList != null) {
                            nCount = m_pExamList.size();
                        }
                        break;
                    case R.string.exercisecategory:
                        if (m_Exercise != null) {
                            nCount = m_Exercise.size();
                        }
                        break;
                    default:
                        break;
                }
                return nCount;
            }

            @Override
            public int getItemViewType(int i) {
                // Types are split only when the count exceeds the current exams, meaning overdue
                // rows exist. With 3 current and 2 overdue, positions 0 to 2 are normal rows, 3 is
                // the header, and 4 to 5 are overdue rows.
                if (R.string.examlist_uncomplete == mType && getItemCount() > m_pExamList.size() && m_pExamList != null) {//未完成列表中含超期考试
                    if (i < m_pExamList.size()) {   //正常的考试列表项
                        return VIEW_TYPE_ITEM;
                    } else if (i == m_pExamList.size()) {  //在超期列表之前，添加一个表头
                        return VIEW_TYPE_ITEM_OUTFATETITLE;
                    } else {
                        return VIEW_TYPE_ITEM_ITEM_OUT;
                    }
                }
                return VIEW_TYPE_ITEM;
            }

            /**
             * Each item is refreshed from its list before being returned; this runs on every bind
             * and click. Overdue positions skip the header, so position 4 with 3 current exams
             * reads overdue item 0, and the header position returns null.
             */
            public Object getItem(int index) {
                switch (mType) {
                    case R.string.exercisecategory:
                        TExerciseListItem item1 = m_Exercise.get(index);
                        m_Exercise.Refresh(item1);
                        return item1;
                    case R.string.examlist:
                    case R.string.examlist_completed:
                        TExamListItem item0 = m_pExamList.get(index);
                        m_pExamList.Refresh(item0);
                        return item0;
                    case R.string.examlist_uncomplete:
                        if (index < m_pExamList.size()) { //在未完成区域
                            TExamListItem item = m_pExamList.get(index);
                            m_pExamList.Refresh(item);
                            return item;
                        } else if (index == m_pExamList.size()) {  //表头
                            return null;
                        } else {   //在超期区域内
                            TExamListItem item = m_pOutdateExamList.get(index - m_pExamList.size() - 1);
                            m_pOutdateExamList.Refresh(item);
                            return item;
                        }
                    default:
                        break;
                }
                return null;
            }

            @Override
            public void onRefresh() {
                // Marks the refresh so that OnUpdateDataFinish follows the main load with one
                // overdue load.
                if (mType == R.string.examlist_uncomplete) {
                    isFirstRefrush = true;
                }
                LoadData(true);
            }

            /**
             * In the uncompleted tab only the overdue list pages, and clearing the flag keeps a
             * later main-list finish from reloading it.
             */
            @Override
            public void onLoadMore() {
                switch (mType) {
                    case R.string.exercisecategory:
                        m_Exercise.RequestMore();
                        break;
                    case R.string.examlist:
                    case R.string.examlist_completed:
                        m_pExamList.RequestMore();
                        break;
                    case R.string.examlist_uncomplete:
                        if (m_pOutdateExamList != null) {   //是否在超期区域
                            isFirstRefrush = false;
                            m_pOutdateExamList.RequestMore();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean hasMore() {
                switch (mType) {
                    case R.string.exercisecategory:
                        return !(m_Exercise == null || m_Exercise.IsEnd());
                    case R.string.examlist:
                    case R.string.examlist_completed:
                        return !(m_pExamList == null || m_pExamList.IsEnd());
                    case R.string.examlist_uncomplete:
                        return !(m_pOutdateExamList == null || m_pOutdateExamList.IsEnd());
                    default:
                        break;
                }
                return false;
            }
        }

        public class ExamViewHolder extends XRecyclerView.ViewHolder {
            TextView text;
            TextView detail;
            TextView tag;
            ViewGroup contentLayout;

            public ExamViewHolder(View itemView, final boolean isClick) {
                super(itemView);
                text = (TextView) itemView.findViewById(androidx.media.R.id.text);
                detail = (TextView) itemView.findViewById(R.id.detail);
                tag = (TextView) itemView.findViewById(R.id.tag);
                contentLayout = (ViewGroup) itemView.findViewById(R.id.contentLayout);

                // Clicks on rows built as not clickable, and on positions whose item is null, are
                // ignored.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isClick) {
                            return;
                        }
                        Object object = mEAdapter.getItem(getAdapterPosition());
                        if (object == null) return;
                        switch (mType) {
                            case R.string.exercisecategory:
                                //进入练习详情
                                TExerciseListItem item1 = (TExerciseListItem) object;
                                // The item and its list are stored in the global UI data before
                                // the detail fragment opens. Exercises open it with second
                                // argument 2 and exams with 3, always with request code 1, and the
                                // result comes back to onFragmentResult.
                                CMGlobal.getInstance().mExamExeciseUIData.exciseitem = item1;
                                CMGlobal.getInstance().mExamExeciseUIData.exexiselist = m_Exercise;
                                CMSurveyMedelFragment exerciseFragment = CMSurveyMedelFragment.newInstance(0, 2, item1.GetID(), null);
                                ((BaseActivity) getActivity()).startDialogFragmentForResult(exerciseFragment, 1, CMEaxmCenterInnerFragment.this);
                                break;
                            case R.string.examlist:
                            case R.string.examlist_completed:
                            case R.string.examlist_uncomplete:
                                // Overdue exam rows cannot be opened.
                                if (mEAdapter.getItemViewType(getAdapterPosition()) == VIEW_TYPE_ITEM_ITEM_OUT) {
                                    return;
                                }
                                currIndex = getAdapterPosition();
                                TExamListItem item = (TExamListItem) object;
                                CMGlobal.getInstance().mExamExeciseUIData.examitem = item;
                                CMGlobal.getInstance().mExamExeciseUIData.examelist = m_pExamList;
                                CMSurveyMedelFragment examFragment = CMSurveyMedelFragment.newInstance(0, 3, item.GetID(), null);
                                ((BaseActivity) getActivity()).startDialogFragmentForResult(examFragment, 1, CMEaxmCenterInnerFragment.this);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }

        /**
         * Header row placed before the overdue exams; its text is set while binding.
         */
        public class NoCompleteViewHolder extends XRecyclerView.ViewHolder {
            TextView text;

            public NoCompleteViewHolder(View itemView) {
                super(itemView);
                text = (TextView) itemView.findViewById(R.id.outdateExamText);
            }
        }

    }


     /*
      *  我的考试---我的考试-根据状态和颜色转换
      * */
    public static int getCategoryColor(int itemIndex) {
        // Category 1 maps to text_error, 2 to lecturer_cate_going and 3 to project_icon_start.
        // Category 0 and any other value keep idp_gray.
        int color = R.color.idp_gray;
        switch (itemIndex) {
            case 1:  //未合格
                color = R.color.text_error;
                break;
            case 3:  //合格
                color = R.color.project_icon_start;
                break;
            case 2:  //点评中
                color = R.color.lecturer_cate_going;
                break;
        }
        return color;
    }
}
