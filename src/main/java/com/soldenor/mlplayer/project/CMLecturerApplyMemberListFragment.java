/*
 * Shows the enrollment state of one lecturer project: a header with plan and apply counts, plus
 * three tabs listing members who have not applied, who applied successfully, and who are under
 * review. The outer fragment loads the project detail through CMLecturerProjectApplyDetail using
 * the "typeid" argument. When that load finishes it fills the header, computes the per-tab counts
 * and builds the pager adapter on the first load; on later loads it only rewrites the tab titles.
 * Each tab is a CMApplyMemberListInnerFragment that loads its own page of members through
 * CMLecturerProjectApplyPersonList, filtered by its tab flag and by the search text. The tabs
 * borrow the parent's urge button and operator bar. The review tab lets a lecturer multi-select
 * members and approve or deny them. The no-apply tab can urge every member who has not applied.
 * After a successful review, the tab reloads itself and asks the parent to reload the header
 * counts.
 */
package com.soldenor.mlplayer.project;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMLecturerProjectApplyDetail;
import com.soldenor.mlplayer.business.CMLecturerProjectApplyPersonList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLecturerProjectApplyDetailItem;
import com.soldenor.mlplayer.business.TLecturerProjectApplyPersonItem;
import com.soldenor.mlplayer.lecturer.CMLecturerQualificationListFragment;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;

public class CMLecturerApplyMemberListFragment extends BaseFragment {
    private SmartTabLayout rbgTab = null;
    private ViewPagerCustom mViewPager = null;
    private MyAdapter mAdapter = null;
    /**
     * TABS and TITLES are index-aligned with each other and with the counts array built in
     * updateUIData: 0 is no-apply, 1 is applied, 2 is auditing. MyAdapter and the title refresh
     * loop walk them by index, so the three arrays must keep the same length and order.
     */
    public static final String TABS[] = {"noapply", "applied", "auditing"};
    public static final int TITLES[] = {R.string.train_noapply, R.string.apply_success, R.string.train_auditing};

    /**
     * These are package-visible because every inner tab reads them straight from the parent in its
     * own onActivityCreated. All tabs share the same two views.
     */
    ViewGroup urgeBtn, operatorLayout;
    /**
     * Starts at 0 and is only read when the adapter is first attached, so the pager opens on the
     * no-apply tab.
     */
    private int mCurCheckPosition = 0;
    /**
     * Set in updateUIData and read by the no-apply tab in updateALLUI. The urge button can only
     * appear after the detail has loaded at least once.
     */
    private boolean isShowUrgeBtn = true;//主讲老师是否可以点击催促全部未报名人员
    /**
     * Created once and kept on the fragment instance, so a recreated view reuses the same loader
     * and listener.
     */
    private CMLecturerProjectApplyDetail applyDetail = null;


    /**
     * The title is optional; an empty title falls back to train_apply. typeid must be non-empty,
     * or loadDetailsData never issues a request.
     */
    public static CMLecturerApplyMemberListFragment newInstance(String title, String type, String typeid) {
        CMLecturerApplyMemberListFragment f = new CMLecturerApplyMemberListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("type", type);
        args.putString("typeid", typeid);
        f.setArguments(args);
        return f;
    }

    public CMLecturerApplyMemberListFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.ui_project_apply_member, container,
                false);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Picks the caller's title when one was passed; otherwise uses the generic apply title.
        if (!TextUtils.isEmpty(getArguments().getString("title"))) {
            setTitle(getArguments().getString("title"));
        } else {
            setTitle(getString(R.string.train_apply));
        }
        // When hosted inside CMMainUI no left navigation is shown; in any other activity a back
        // button is shown.
        if (getActivity() instanceof CMMainUI) {
            setLeftNavNone();
        } else {
            setLeftBack();
        }
        // The pager adapter, and with it every child tab, is only created after the detail request
        // returns. So these fields are already set by the time the tabs read them.
        urgeBtn = (ViewGroup) getView().findViewById(R.id.urgeBtn);
        operatorLayout = (ViewGroup) getView().findViewById(R.id.operatorLayout);
        rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerExam);

        // Guarded so the loader and its listener are built once per fragment instance, not once
        // per view.
        if (applyDetail == null) {
            applyDetail = new CMLecturerProjectApplyDetail();
            applyDetail.SetListener(new IMCommon.IMUpdateDataListener() {
                @Override
                public void OnUpdateDataProgress(int result) {

                }

                @Override
                public void OnUpdateDataFinish(int result) {
                    // The detail can arrive after the view is gone; returning early keeps the
                    // header lookups below from running against a null view.
                    if (getView() == null)
                        return;
                    // The header and tabs are only rebuilt on result 0 with at least one item.
                    // showCallbackMsg still runs for every result, so failures are reported as
                    // well.
                    if (result == 0) {
                        if (applyDetail.size() > 0) {
                            updateUIData();
                        }
                    }
                    showCallbackMsg(result);
                }
            });
        }

        loadDetailsData();
    }

    /**
     * Also called by the review tab after a successful approve or deny, to refresh the counts. The
     * request is posted to the view's queue, so it starts on a later main-thread pass rather than
     * inside the caller. With an empty typeid nothing is requested and the listener never fires.
     */
    public void loadDetailsData() {

        getView().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(getArguments().getString("typeid"))) {
                    applyDetail.Request(getArguments().getString("typeid"));
                }
            }
        });
    }

    /**
     * Precondition: applyDetail holds at least one item, which the caller checks. Only the first
     * item is read.
     */
    private void updateUIData() {

        TLecturerProjectApplyDetailItem item = (TLecturerProjectApplyDetailItem) applyDetail.get(0);
        ((TextView) getView().findViewById(R.id.title)).setText(item.GetTitle());
        ((TextView) getView().findViewById(R.id.applyTime)).setText(getString(R.string.project_apply_time, item.GetApplyTime()));

        // These three counters are made visible explicitly; the cancel count and the header layout
        // rely on their own visibility handling.
        getView().findViewById(R.id.planNum).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.appliedNum).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.applySuccessNum).setVisibility(View.VISIBLE);

        ((TextView) getView().findViewById(R.id.planNum)).setText(getString(R.string.plan_apply, item.GetPlanNum()));
        ((TextView) getView().findViewById(R.id.appliedNum)).setText(getString(R.string.applied_apply, item.GetAppliedNum()));

        ((TextView) getView().findViewById(R.id.applySuccessNum)).setText(getString(R.string.apply_succeed_apply, item.GetApplySucceedNum()));
        ((TextView) getView().findViewById(R.id.cancelApplyNum)).setText(getString(R.string.cancel_apply, item.GetCancelApplyNum()));


        getView().findViewById(R.id.baseDataLayout).setVisibility(View.VISIBLE);


        // Each slot matches a tab in TABS. For example, 5 not applied, 12 succeeded and 3 under
        // review give the tab titles "<noapply> 5", "<apply_success> 12" and "<auditing> 3".
        int counts[] = new int[]{0, 0, 0};

        counts[0] = item.GetNoApplyNum();
        counts[1] = item.GetApplySucceedNum();
        counts[2] = item.GetAuditingNum();


        // The urge button is allowed while the plan is not yet filled, or when the plan number is
        // 0. Examples: plan 20 with 12 succeeded gives true; plan 20 with 20 succeeded gives
        // false; plan 0 gives true whatever the succeeded count.
        isShowUrgeBtn = item.GetPlanNum() > item.GetApplySucceedNum() || item.GetPlanNum() == 0;

        // On the first load the adapter is built, which creates the titles and, on demand, the
        // child tabs. On later loads only the titles are rewritten, so each child keeps the
        // undonecount it was created with.
        if (mAdapter == null) {
            mAdapter = new MyAdapter(getChildFragmentManager(), getActivity(), counts,getArguments().getString("typeid"));
            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(mCurCheckPosition);
            rbgTab.setViewPager(mViewPager);
        } else {
            // Uses the same "<title> <count>" format as MyAdapter, so a reload changes only the
            // number in each tab label.
            for (int count = 0; count < TITLES.length; count++) {

                StringBuilder builder = new StringBuilder(getContext().getString(TITLES[count])).append(" ");

                builder.append(counts[count]);

                rbgTab.updateTextTitle(count, builder.toString());
            }

        }

    }

    /**
     * Fixed three-page adapter. It keeps the child fragments it creates in mFragments so that each
     * position returns the same instance on later requests.
     */
    public static class MyAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragments = new ArrayList<>();
        private ArrayList<String> mTitles = new ArrayList<>();
        String id = "";
        /**
         * Holds the caller's counts array itself; Java assigns the reference, not a copy.
         */
        int number[] = null;

        public MyAdapter(FragmentManager fragmentManager, Context context, int count[], String id) {
            super(fragmentManager);
            number = count;
            this.id = id;

            // Tab titles are computed once here. getPageTitle keeps returning these strings, and
            // later count changes reach the tab strip only through updateTextTitle.
            int size = TITLES.length;
            for (int index = 0; index < size; index++) {
                StringBuilder builder = new StringBuilder(context.getString(TITLES[index])).append(" ");

                builder.append(number[index]);

                mTitles.add(builder.toString());
            }
        }

        private Fragment newItem(int position) {
            // Every tab receives number[0], the no-apply count, as its undonecount. Only the
            // no-apply tab reads that value, in its urge confirmation.
            return CMApplyMemberListInnerFragment.newInstance(TABS[position], id, number[0]);
        }

        /**
         * Returns a cached fragment when one exists. Otherwise it pads the list with nulls up to
         * the position, then creates and stores the fragment. Example: a first call for position 2
         * on an empty list yields [null, null, fragment].
         */
        @Override
        public Fragment getItem(int position) {
            if (mFragments.size() > position) {
                Fragment fragment = mFragments.get(position);
                if (fragment != null) {
                    return fragment;
                }
            }

            while (mFragments.size() <= position) {
                mFragments.add(null);
            }

            Fragment fragment = newItem(position);

            mFragments.set(position, fragment);

            return fragment;
        }

        @Override
        public int getCount() {
            // Always three pages, one per TABS entry.
            return TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }

    /**
     * One tab's member list. It is the data listener for list loads (OnUpdateDataFinish) and the
     * result listener for urge and audit requests (OnRequestFinish).
     */
    public static class CMApplyMemberListInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener, IMCommon.IMSimpleResultListener {
        private XRecyclerView mListView = null;
        // 标签类型: "noapply", "applied" 或 "auditing"
        private String mFlag = "";
        private String mTypeid = "";
        /**
         * Kept across view recreation; the adapter reads its size and rows directly, with no
         * separate copy.
         */
        private CMLecturerProjectApplyPersonList mSignInMemberList = null;
        private CMMemberAdapter mMemberAdapter = null;
        /**
         * Records that a load was skipped because the view was not ready, or because the review
         * tab already had rows. onActivityCreated checks it and loads once the view exists.
         */
        private boolean mNeedLoad = false;

        /**
         * Borrowed from the parent. The three operate buttons are looked up only in the review
         * tab, so updateSelectUI and every use of them must stay on the "auditing" path.
         */
        ViewGroup urgeBtn;
        ViewGroup operatorLayout;
        Button operateAllSelect;
        Button operateApprove;
        Button operateReject;

        LinearLayout topSearchLayout = null;
        EditText topSearchEdit = null;

        /**
         * IDs of the members ticked for review; getPostID joins them into the request. Kept across
         * view recreation because it is only created when null.
         */
        List<String> mList = null;
        /**
         * While true, onBindViewHolder adds every row it binds to mList, so rows that arrive later
         * through paging also count as selected.
         */
        boolean isAllSelected = false;
        int unDoneCount = 0;

        /**
         * Last trimmed search text. afterTextChanged compares against it so that only a real
         * change restarts the refresh delay.
         */
        String currentKey = "";

        /**
         * Any message triggers a full list reload; afterTextChanged uses it as an 800 ms debounce
         * for typing.
         */
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mListView != null) {
                    mListView.refreshData();
                }
            }
        };

        /**
         * A single listener serves all-select, approve and reject; the branches below tell them
         * apart by view id.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.operateAllSelect) {
                    // All-select does nothing until at least one row has loaded.
                    if (mSignInMemberList == null || mSignInMemberList.size() == 0) return;
                    // Toggles the button first and then reads its new state back, so isAllSelected
                    // always matches the button.
                    operateAllSelect.setSelected(!view.isSelected());
                    isAllSelected = view.isSelected();
                    if (view.isSelected()) {
                        isAllSelected = true;
                        for (int i = 0; i < mSignInMemberList.size(); i++) {
                            mList.add(mSignInMemberList.get(i).GetID());
                        }
                    } else {
                        mList.clear();
                    }
                    updateSelectUI();
                    mMemberAdapter.notifyDataSetChanged();
                } else if (view.getId() == R.id.operateApprove) {
                    // Approve with an empty selection is ignored; no dialog appears.
                    if (mList.size() > 0) {
                        DialogUtils.createAlertDialog(getActivity())
                                .setMessage(R.string.submit_approve_hint)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The wait dialog appears only when AuditApply reports
                                        // that the request started. The outcome arrives in
                                        // OnRequestFinish. Cancelling the wait cancels the request
                                        // if it is still running.
                                        if (mSignInMemberList.AuditApply(mTypeid, "agree", getPostID())) {
                                            startWait(R.string.committing, new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    if (mSignInMemberList.IsRunning()) {
                                                        mSignInMemberList.Cancel();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .create().show();
                    }
                } else if (view.getId() == R.id.operateReject) {
                    if (mList.size() > 0) {
                        DialogUtils.createAlertDialog(getActivity())
                                .setMessage(R.string.submit_reject_hint)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Same flow as approve, with the "deny" action.
                                        if (mSignInMemberList.AuditApply(mTypeid, "deny", getPostID())) {
                                            startWait(R.string.committing, new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    if (mSignInMemberList.IsRunning()) {
                                                        mSignInMemberList.Cancel();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .create().show();
                    }
                }
            }
        };


        public CMApplyMemberListInnerFragment() {
        }

        /**
         * undonecount only feeds the text of the urge dialog; flag picks which list the tab loads
         * and which shared controls it wires.
         */
        public static CMApplyMemberListInnerFragment newInstance(String flag, String typeId, int undonecount) {
            CMApplyMemberListInnerFragment f = new CMApplyMemberListInnerFragment();
            Bundle args = new Bundle();
            args.putString("flag", flag);
            args.putString("typeid", typeId);
            args.putInt("undonecount", undonecount);

            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle args = getArguments();
            if (args != null) {
                // Missing arguments fall back to an empty flag and typeid and a count of 0.
                mFlag = args.getString("flag", "");
                mTypeid = args.getString("typeid", "");
                unDoneCount = args.getInt("undonecount", 0);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.project_sign, container, false);

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Only created when null, so selections survive a view rebuild while the fragment
            // instance lives.
            if (mList == null) {
                mList = new ArrayList<>();
            }
            // Assumes the parent is CMLecturerApplyMemberListFragment, and reads views that the
            // parent found before any tab existed.
            operatorLayout = ((CMLecturerApplyMemberListFragment) getParentFragment()).operatorLayout;
            urgeBtn = ((CMLecturerApplyMemberListFragment) getParentFragment()).urgeBtn;
            // The review tab wires the operator bar and the no-apply tab wires the urge button;
            // the applied tab wires neither. setOnClickListener replaces any earlier listener, and
            // the adapter creates one tab per flag.
            if (mFlag.equalsIgnoreCase("auditing")) {
                operateAllSelect = (Button) operatorLayout.findViewById(R.id.operateAllSelect);
                operateApprove = (Button) operatorLayout.findViewById(R.id.operateApprove);
                operateReject = (Button) operatorLayout.findViewById(R.id.operateReject);

                operateAllSelect.setOnClickListener(onClickListener);
                operateApprove.setOnClickListener(onClickListener);
                operateReject.setOnClickListener(onClickListener);
            } else if (mFlag.equalsIgnoreCase("noapply")) {
                urgeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.createAlertDialog(getActivity())
                                .setMessage(Html.fromHtml(getString(R.string.confirm_all_urge, unDoneCount)))
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The typeid read here is the same argument stored in
                                        // mTypeid. The wait dialog opens only if the urge request
                                        // starts, and the result comes back through
                                        // OnRequestFinish.
                                        if (mSignInMemberList.NotifyNoApply(getArguments().getString("typeid"))) {
                                            startWait(R.string.conducting, new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    if (mSignInMemberList.IsRunning()) {
                                                        mSignInMemberList.Cancel();
                                                    }
                                                }
                                            });
                                        }

                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .create().show();
                    }
                });
            }
            // Reuses the shared title search bar: child 0 is the input and child 1 is hidden.
            topSearchLayout = (LinearLayout) getView().findViewById(R.id.titleSearch);
            topSearchEdit = (EditText) topSearchLayout.getChildAt(0);
            topSearchEdit.setHint(R.string.name_or_account);
            topSearchLayout.getChildAt(1).setVisibility(View.GONE);
            topSearchLayout.setVisibility(View.VISIBLE);
            topSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // Runs a search on the keyboard's search or done action, or on a hardware
                    // Enter key press (key down only).
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || actionId == EditorInfo.IME_ACTION_DONE
                            || (null != event
                            && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                            && event.getAction() == KeyEvent.ACTION_DOWN)) {

                        // An empty query shows a toast and keeps the current list. Clearing the
                        // text by typing still reloads through the text watcher.
                        if (TextUtils.isEmpty(topSearchEdit.getText()
                                .toString().trim())) {
                            toastShow(R.string.search_empty);
                            return true;
                        }

                        CMGlobal.getInstance().HideIME(getActivity(),
                                topSearchEdit);

                        // The keyboard is hidden and kept hidden before reloading, so the results
                        // are not covered by it.
                        getActivity().getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        topSearchEdit.clearFocus();
                        mListView.refreshData();
                    }
                    // Always consumes the action, so the editor never handles it further.
                    return true;
                }
            });
            topSearchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Restarts the 800 ms timer only when the trimmed text really changed,
                    // ignoring case. Typing "ab" quickly schedules one reload 800 ms after the
                    // "b"; adding a trailing space schedules nothing.
                    if (!currentKey.equalsIgnoreCase(s.toString().trim())) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.sendEmptyMessageDelayed(0, 800);
                    }
                    currentKey = s.toString().trim();
                }
            });
            mListView = (XRecyclerView) getView().findViewById(R.id.list);


            // Pushes the empty-state view down by blank_distance1 when the list has one.
            View blank = mListView.getmEmptyBlank();
            if (blank != null) {
                blank.setVisibility(View.VISIBLE);
                blank.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.blank_distance1);
            }

            // The adapter also serves as the pull-to-refresh and load-more listener.
            mMemberAdapter = new CMMemberAdapter();
            mListView.setAdapter(mMemberAdapter);
            mListView.setmIXListViewListener(mMemberAdapter);

            // The model outlives the view. Its listeners are registered again on every view
            // creation because they are this fragment.
            if (mSignInMemberList == null) {
                mSignInMemberList = new CMLecturerProjectApplyPersonList();
            }
            mSignInMemberList.SetListener(this, this);

            if (mMemberAdapter != null) {
                // Runs a deferred load. The review tab reloads only when it has no rows, so
                // existing ticks are not thrown away.
                if (mNeedLoad && (!mFlag.equalsIgnoreCase("auditing") || (mFlag.equalsIgnoreCase("auditing") && mMemberAdapter.getItemCount() == 0))) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListView != null) {
                                mListView.refreshData();
                            }
                        }
                    });

                }
            }
        }

        @Override
        public void onDestroyView() {
            // Cancels any pending request so it does not report into views that are being torn
            // down, then detaches the adapter from the list.
            if (mSignInMemberList != null) {
                mSignInMemberList.Cancel();
            }
            if (mListView != null) {
                mListView.setAdapter(null);
                mListView = null;
            }
            super.onDestroyView();
        }

        @Override
        protected void onSelected() {
            if (getView() != null && mMemberAdapter != null) {
                updateALLUI();
            }
            if (getView() != null && mMemberAdapter != null && (!mFlag.equalsIgnoreCase("auditing") || (mFlag.equalsIgnoreCase("auditing") && mMemberAdapter.getItemCount() == 0))) {
                mNeedLoad = false;
                getView().post(new Runnable() {
                    @Override
                    public void run() {

                        if (mListView != null) {
                            mListView.refreshData();
                        }
                    }
                });
            } else {
                mNeedLoad = true;
            }

        }

        /**
         * Rows come straight from mSignInMemberList, so the model and notifyDataSetChanged must be
         * kept in step.
         */
        public class CMMemberAdapter extends
                RecyclerView.Adapter<MemberViewHolder> implements
                XRecyclerView.IXListViewListener {
            XRecyclerView.OnItemClickListener onItemClickListener = null;

            public CMMemberAdapter() {
                onItemClickListener = new XRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        TLecturerProjectApplyPersonItem item = (TLecturerProjectApplyPersonItem) getItem(position);
                        if (item == null)
                            return;
                    }
                };
            }

            @Override
            public int getItemCount() {
                return mSignInMemberList.size();
            }

            @Override
            public MemberViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent
                        .getContext());
                View view = inflater.inflate(R.layout.li_sign_member, parent,
                        false);

                MemberViewHolder vh = new MemberViewHolder(view,
                        onItemClickListener);
                return vh;
            }

            public Object getItem(int pos) {
                Object o = mSignInMemberList.get(pos);
                return o;
            }

            @Override
            public void onBindViewHolder(MemberViewHolder holder, int position) {

                // Selection UI exists only in the review tab. Other tabs hide selectBtn every
                // time, because holders are recycled.
                final TLecturerProjectApplyPersonItem item = (TLecturerProjectApplyPersonItem) getItem(position);
                holder.selectBtn.setVisibility(View.GONE);
                if (mFlag.equalsIgnoreCase("auditing")) {
                    holder.selectBtn.setVisibility(View.VISIBLE);
                    // While all-select is on, each newly bound row joins the selection.
                    if (isAllSelected && !mList.contains(item.GetID())) {
                        mList.add(item.GetID());
                    }
                    // The checked state comes from mList, not from the recycled view, so a reused
                    // holder shows the right tick.
                    holder.selectBtn.setSelected(mList.contains(item.GetID()));
                    holder.selectBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Unticking one row also turns off all-select; otherwise the next bind
                            // would add the row back.
                            view.setSelected(!view.isSelected());
                            if (view.isSelected()) {
                                if (!mList.contains(item.GetID())) {
                                    mList.add(item.GetID());
                                }
                            } else {
                                mList.remove(item.GetID());
                                isAllSelected = false;
                                operateAllSelect.setSelected(false);
                            }
                            updateSelectUI();
                        }
                    });
                }

                holder.leftimage.setImageURI(Uri.parse(item.GetIcon()));


                holder.name.setText(item.GetName());

                holder.depart.setText(item.GetDepartment());

                // Shows "category・grade", or just the category when the grade is empty. For
                // example, "A" and "3" give "A・3". The label is hidden when the category is empty.
                holder.category.setText(item.GetCategory() + (TextUtils.isEmpty(item.GetGrade()) ? "" : "・" + item.GetGrade()));
                holder.category.setVisibility(TextUtils.isEmpty(item.GetCategory()) ? View.GONE : View.VISIBLE);
                // One category color drives both the text and the outline. The label's background
                // must be a GradientDrawable, or the cast below fails.
                holder.category.setTextColor(getResources().getColor(CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(item.GetCategory(), getContext())));
                ((GradientDrawable) holder.category.getBackground()).setStroke(getResources().getDimensionPixelOffset(R.dimen.divider_width), getResources().getColor(CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(item.GetCategory(), getContext())));

            }

            @Override
            public void onRefresh() {
                if (mSignInMemberList != null) {
                    if (mSignInMemberList.IsRunning()) {
                        mSignInMemberList.Cancel();
                    }
                    mSignInMemberList.Request(mTypeid, mFlag, topSearchEdit
                            .getText().toString().trim());
                }
            }

            /**
             * Paging is requested only while the model says more pages remain.
             */
            @Override
            public void onLoadMore() {
                if (hasMore()) {
                    mSignInMemberList.RequestMore();
                }
            }

            @Override
            public boolean hasMore() {
                return mSignInMemberList != null && !mSignInMemberList.IsEnd();
            }

        }

        /**
         * Both action buttons look enabled exactly when at least one member is ticked.
         */
        public void updateSelectUI() {
            if (mList == null) {
                mList = new ArrayList<>();
            }
            operateApprove.setSelected(mList.size() > 0);
            operateReject.setSelected(mList.size() > 0);
        }

        /**
         * Hides both shared controls first, then shows only this tab's control. This way switching
         * tabs never leaves another tab's buttons on screen.
         */
        public void updateALLUI() {
            urgeBtn.setVisibility(View.GONE);
            operatorLayout.setVisibility(View.GONE);
            if (mFlag.equalsIgnoreCase("auditing")) {
                if (mSignInMemberList.size() > 0) {
                    operatorLayout.setVisibility(View.VISIBLE);
                    operateAllSelect.setSelected(isAllSelected);
                    updateSelectUI();
                }
                // Bottom padding of apply_bottom_height keeps the last rows above the operator
                // bar; it drops to 0 when the list is empty.
                mListView.setPadding(0, 0, 0, mSignInMemberList.size() > 0 ? (int) getResources().getDimensionPixelOffset(R.dimen.apply_bottom_height) : 0);
            } else if (mFlag.equalsIgnoreCase("noapply")) {
                // The urge button appears only when there are unapplied members and the parent's
                // plan check allows urging.
                if (mSignInMemberList.size() > 0 && getParentFragment() instanceof CMLecturerApplyMemberListFragment) {
                    if (((CMLecturerApplyMemberListFragment) getParentFragment()).isShowUrgeBtn) {
                        urgeBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Joins the selected IDs with commas: ["7", "9", "12"] gives "7,9,12", and an empty or
         * missing list gives "".
         */
        public String getPostID() {
            if (mList == null || mList.size() == 0)
                return "";
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mList.size(); i++) {
                builder.append(mList.get(i));
                if (i != mList.size() - 1) {
                    builder.append(",");
                }
            }
            return builder.toString();
        }

        @Override
        public void OnUpdateDataProgress(int result) {
        }

        /**
         * Finishes a list load or page load. The empty-state type switches to search results
         * whenever a query is present.
         */
        @Override
        public void OnUpdateDataFinish(int result) {
            if (getView() == null)
                return;
            cancelWait();
            if (result == 0) {
                updateALLUI();
            }

            final String value = topSearchEdit.getText().toString().trim();
            if (value == null || TextUtils.isEmpty(value)) {
                mListView.finishLoad(result);
            } else {
                mListView.finishLoad(BaseFragment.EmptyType.Search, result);
            }
            mMemberAdapter.notifyDataSetChanged();
            showCallbackMsg(result);
        }

        /**
         * Finishes an urge or audit request. After a successful audit the selection is cleared,
         * the list reloads, and the parent reloads its header counts.
         */
        @Override
        public void OnRequestFinish(int result) {
            cancelWait();
            if (result == 0) {
                if (mFlag.equalsIgnoreCase("noapply")) {
                    toastShow(R.string.urge_success);
                } else if (mFlag.equalsIgnoreCase("auditing")) {
                    toastShow(R.string.commit_success);
                    mList.clear();
                    operateAllSelect.setSelected(isAllSelected);
                    updateSelectUI();
                    mListView.refreshData();
                    if (getParentFragment() instanceof CMLecturerApplyMemberListFragment) {
                        ((CMLecturerApplyMemberListFragment) getParentFragment()).loadDetailsData();
                    }

                }
            }
            showCallbackMsg(result);
        }

        /**
         * Only rebinds the rows; no data is requested.
         */
        @Override
        public void onFragmentResult(int posMine, int action, Intent data) {
            // 业务结束, 刷新界面
            mMemberAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Row views for one member; the click listener is handed in by CMMemberAdapter.
     */
    public static class MemberViewHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView leftimage;
        TextView name, category, depart;
        ImageButton selectBtn;

        public MemberViewHolder(View itemView,
                                XRecyclerView.OnItemClickListener onItemClickListener) {
            super(itemView);
            leftimage = (SimpleDraweeView) itemView.findViewById(R.id.leftimage);
            name = (TextView) itemView.findViewById(R.id.name);
            category = (TextView) itemView.findViewById(R.id.category);
            depart = (TextView) itemView.findViewById(R.id.depart);
            selectBtn = (ImageButton) itemView.findViewById(R.id.selectBtn);


            setOnItemClickListener(onItemClickListener);
        }

    }
}
