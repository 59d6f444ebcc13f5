/*
 * Shows one project homework for a lecturer: the assignment's title, deadline and content, plus
 * two tabs that list members who have not submitted and members who have. The outer fragment loads
 * the homework detail through TLecturerProjectHomeworkItem; on success, updateUIData builds
 * MyAdapter with the two counts and binds it to the pager and the tab strip. Each tab is a
 * CMWorkMemberListInnerFragment that pages its members through CMLecturerProjectHomeworkPersonList
 * and filters them with a debounced search box. Both tabs share the parent's urge button; only the
 * no-submit tab wires its click, which asks the server to remind everyone who has not submitted.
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
import android.widget.EditText;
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
import com.soldenor.mlplayer.business.CMLecturerProjectHomeworkPersonList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLecturerProjectHomeworkItem;
import com.soldenor.mlplayer.business.TLecturerProjectHomeworkPersonItem;
import com.soldenor.mlplayer.lecturer.CMLecturerQualificationListFragment;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

public class CMLecturerWorkMemberListFragment extends BaseFragment {

    private SmartTabLayout rbgTab = null;
    private ViewPagerCustom mViewPager = null;
    private MyAdapter mAdapter = null;

    private int mCurCheckPosition = 0;
    /**
     * Tab keys, in pager order; each is passed to the inner fragment as its flag and to the member
     * request. Index 0 is the no-submit tab, which owns the urge button.
     */
    public static final String TABS[] = {"nosubmit","submit"};
    /**
     * Label resources paired index by index with TABS, so TITLES[i] labels the tab whose key is
     * TABS[i].
     */
    public static final int TITLES[] = {R.string.no_submit, R.string.already_submit};

    /**
     * Created once and kept across view recreation, so the listener set below stays attached to
     * the same item.
     */
    private TLecturerProjectHomeworkItem homewrokItem = null;

    /**
     * Found in this fragment's view and read by the inner tab fragments through
     * getParentFragment(), so it is bound before they are created.
     */
    ViewGroup urgeBtn;

    /**
     * Only projectid and workid go into the arguments; onActivityCreated gives up early if either
     * is empty.
     */
    public static CMLecturerWorkMemberListFragment newInstance(String projectid,String workid){
        CMLecturerWorkMemberListFragment fragment = new CMLecturerWorkMemberListFragment();
        Bundle b = new Bundle();
        b.putString("projectid", projectid);
        b.putString("workid", workid);

        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_project_apply_member, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-empty "title" argument leaves the title null; otherwise the homework heading
        // string is shown.
        if (!TextUtils.isEmpty(getArguments().getString("title"))) {
            setTitle(null);
        } else {
            setTitle(getString(R.string.project_homewrok));
        }

        if (getActivity() instanceof CMMainUI) {
            setLeftNavNone();
        } else {
            setLeftBack();
        }

        // Without both ids nothing below runs: no views are bound, no request is sent and no tabs
        // are created.
        if (TextUtils.isEmpty(getArguments().getString("projectid")) || TextUtils.isEmpty(getArguments().getString("workid")))
            return;

        urgeBtn = (ViewGroup)getView().findViewById(R.id.urgeBtn);

        rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
        mViewPager = (ViewPagerCustom)getView().findViewById(R.id.contentViewPagerExam);

        if (homewrokItem == null) {
            homewrokItem = new TLecturerProjectHomeworkItem();
            homewrokItem.SetID(getArguments().getString("workid"));
            homewrokItem.SetProjectId(getArguments().getString("projectid"));
            // The callback may arrive after the view is destroyed, hence the getView() check.
            // updateUIData runs only on retcode 0, while showCallbackMsg receives every result
            // code, failures included.
            homewrokItem.SetListener(new IMCommon.IMSimpleResultListener() {
                @Override
                public void OnRequestFinish(int retcode) {

                    if (getView() == null)
                        return;

                    if(retcode == 0){
                        updateUIData();
                    }

                    showCallbackMsg(retcode);
                }
            });
        }

        // Posting defers the request until the view's message queue runs it, so the listener above
        // is already attached and the layout exists when the result comes back.
        getView().post(new Runnable() {
            @Override
            public void run() {
                homewrokItem.RequestDetail(getArguments().getString("projectid"), getArguments().getString("workid"));
            }
        });
    }

    private void updateUIData(){

        TextView title = (TextView)getView().findViewById(R.id.title);
        title.setText(homewrokItem.GetTitle());
        TextView applyTime =  (TextView)getView().findViewById(R.id.applyTime);
        // The deadline goes into the work_submit_time format string; the content field below
        // starts hidden and is shown once it is filled.
        applyTime.setText(getString(R.string.work_submit_time, homewrokItem.GetDeadline()));

        TextView content = (TextView)getView().findViewById(R.id.content);
        getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
        content.setText(getString(R.string.work_content, homewrokItem.GetContent()));

        // The adapter is built only on the first success, so tab counts come from that first
        // response. The order {no-submit, submit} must match TITLES and TABS.
        if(mAdapter == null){
            int [] number = {homewrokItem.GetNoSubmitCount(), homewrokItem.GetSubmitCount()};
            mAdapter = new MyAdapter(getChildFragmentManager(), getActivity(), number, getArguments().getString("projectid"), getArguments().getString("workid"));
        }

        mViewPager.setAdapter(mAdapter);
        // mCurCheckPosition starts at 0, so the no-submit tab is selected first.
        mViewPager.setCurrentItem(mCurCheckPosition);
        // The tab strip takes its labels from the adapter's getPageTitle, so it is attached after
        // setAdapter.
        rbgTab.setViewPager(mViewPager);
        getView().findViewById(R.id.baseDataLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Holds the four views of one member row (li_sign_member) and passes the shared click listener
     * to the XRecyclerView holder.
     */
    public static class MemberViewHolder extends XRecyclerView.ViewHolder{

        SimpleDraweeView leftimage;
        TextView name;
        TextView category;
        TextView depart;

        public MemberViewHolder(View convertView ,XRecyclerView.OnItemClickListener listener){
            super(convertView);
            leftimage = (SimpleDraweeView)convertView.findViewById(R.id.leftimage);
            name = (TextView)convertView.findViewById(R.id.name);
            category = (TextView)convertView.findViewById(R.id.category);
            depart = (TextView)convertView.findViewById(R.id.depart);
            setOnItemClickListener(listener);
        }
    }

    /**
     * Builds the two tab fragments on demand and caches them by position; labels are fixed when
     * the adapter is constructed.
     */
    public static class MyAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        private ArrayList<String> mTitles = new ArrayList<String>();

        String projectid = "";
        String workid = "";
        int number[] = null;

        public MyAdapter(FragmentManager fm, Context context , int[] number, String projectid, String workid) {
            super(fm);

            // number must have at least TITLES.length entries, because the constructor reads
            // number[i] for each tab.
            this.number = number;
            this.projectid = projectid;
            this.workid = workid;

            int count = TITLES.length;
            for (int i = 0; i < count; i++) {

                // Each label is the tab string, a space, then its count; with counts {3, 5} tab 0
                // reads as the no_submit text followed by " 3".
                mTitles.add(new StringBuilder(context.getString(TITLES[i])).append(" ").append(this.number[i]).toString());
            }
        }

        private Fragment newItem(int position) {

            // Every tab receives number[0], the no-submit count, as its undonecount; the inner
            // fragment uses it only in the urge confirmation text.
            Fragment f = CMWorkMemberListInnerFragment.newInstance(TABS[position], projectid, workid, number[0]);

            return f;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached fragment when one exists at this position, so repeated calls do
            // not create duplicates.
            if (mFragments.size() > position) {
                Fragment f = mFragments.get(position);
                if (f != null) {
                    return f;
                }
            }

            // Pads the cache with nulls so set(position) is in range; for position 1 with an empty
            // cache the list becomes [null, null] before index 1 is filled.
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }

            Fragment f = newItem(position);
            mFragments.set(position, f);

            return f;
        }

        @Override
        public int getCount() {
            return TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }

    /**
     * Lists the members of one tab, loads them in pages through mMemberList, and reports refresh,
     * load-more and urge results back through the listener interfaces it implements.
     */
    public static class CMWorkMemberListInnerFragment extends PageFragment
            implements IMCommon.IMUpdateDataListener,BaseActivity.OnFragmentResultListener,IMCommon.IMSimpleResultListener{

        private XRecyclerView mListView = null;
        ViewGroup urgeBtn;

        private String mFlag = "";
        private String mProjectid = "";
        private String mWorkid = "";

        private CMLecturerProjectHomeworkPersonList mMemberList = null;
        private CMMemberAdapter mMemberAdapter = null;
        /**
         * Set by onSelected when it cannot load yet; onActivityCreated then loads once the view
         * and adapter exist.
         */
        private boolean mNeedLoad = false;
        LinearLayout topSearchLayout = null;
        EditText topSearchEdit = null;

        /**
         * Number of members who have not submitted, shown in the urge confirmation; defaults to 0
         * when the argument is absent.
         */
        int unDoneCount = 0;

        public static CMWorkMemberListInnerFragment newInstance(String flag, String projectid, String workid, int undonecount) {
            CMWorkMemberListInnerFragment f = new CMWorkMemberListInnerFragment();
            Bundle b = new Bundle();
            b.putString("flag", flag);
            b.putString("projectid", projectid);
            b.putString("workid", workid);
            b.putInt("undonecount", undonecount);

            f.setArguments(b);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle b = getArguments();
            if (b != null) {
                mFlag = b.getString("flag", "");
                mProjectid = b.getString("projectid", "");
                mWorkid = b.getString("workid", "");
                unDoneCount = b.getInt("undonecount", 0);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
            return inflater.inflate(R.layout.project_sign, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The cast requires this fragment to be hosted as a child of
            // CMLecturerWorkMemberListFragment, which creates these tabs only after it has bound
            // urgeBtn.
            urgeBtn = ((CMLecturerWorkMemberListFragment) getParentFragment()).urgeBtn;

            topSearchLayout = (LinearLayout) getView().findViewById(R.id.titleSearch);
            // The search layout is expected to hold the EditText at child 0; child 1 is hidden so
            // only the text field shows.
            topSearchEdit = (EditText) topSearchLayout.getChildAt(0);
            topSearchEdit.setHint(R.string.name_or_account);
            topSearchLayout.getChildAt(1).setVisibility(View.GONE);

            topSearchLayout.setVisibility(View.VISIBLE);

            topSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Reacts to the keyboard's search or done action, or to an Enter key press
                    // (ACTION_DOWN only, so the key release does not fire again). The listener
                    // returns true in every case, so the editor never handles the action itself.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                            || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {


                        // An empty or whitespace-only query is rejected with a toast and does not
                        // trigger a refresh.
                        if (TextUtils.isEmpty(topSearchEdit.getText().toString().trim())) {
                            toastShow(R.string.search_empty);
                            return true;
                        }
                        CMGlobal.getInstance().HideIME(getActivity(), topSearchEdit);
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        topSearchEdit.clearFocus();
                        // refreshData leads to CMMemberAdapter.onRefresh, which sends the trimmed
                        // query as the search key.
                        mListView.refreshData();

                    }
                    return true;
                }
            });

            topSearchEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Debounces typing: each change that differs from the previous key, ignoring
                    // case, cancels any pending message and schedules a refresh 800 ms later.
                    // Typing "a" then "b" quickly cancels the first refresh, so only one request
                    // goes out, 800 ms after "b". A change of case only does not reschedule.
                    if (!currentKey.equalsIgnoreCase(s.toString().trim())) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.sendEmptyMessageDelayed(0, 800);
                    }
                    currentKey = s.toString().trim();
                }
            });

            // Only the no-submit tab installs the urge click handler, so the shared button always
            // sends the no-submit reminder.
            if(mFlag.equalsIgnoreCase(TABS[0])){
                urgeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The confirmation text is HTML built from confirm_all_urge with
                        // unDoneCount, and the dialog cannot be dismissed with the back key.
                        DialogUtils.createAlertDialog(getActivity()).setMessage(
                                Html.fromHtml(getString(R.string.confirm_all_urge,unDoneCount)))
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // A waiting dialog appears only when NotifyNoSumit returns
                                        // true; cancelling it aborts the running request. The
                                        // result arrives in OnRequestFinish, which closes the
                                        // wait.
                                        if (mMemberList.NotifyNoSumit(mProjectid, mWorkid ))
                                            startWait(R.string.conducting, new DialogInterface.OnCancelListener() {

                                                @Override
                                                public void onCancel(DialogInterface arg0) {
                                                    if (mMemberList.IsRunning())
                                                        mMemberList.Cancel();
                                                }
                                            });
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).setCancelable(false)
                                .create().show();
                    }
                });
            }


            mListView = (XRecyclerView) getView().findViewById(R.id.list);

            // The list's empty placeholder is made visible with its height set to blank_distance1.
            View emptyBlank = mListView.getmEmptyBlank();
            if (emptyBlank != null){
                emptyBlank.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = emptyBlank.getLayoutParams();
                params.height = getResources().getDimensionPixelOffset(R.dimen.blank_distance1);
            }

            // A new adapter is made for each view, but mMemberList survives view recreation, so
            // data already loaded shows again.
            mMemberAdapter = new CMMemberAdapter();
            mListView.setAdapter(mMemberAdapter);
            mListView.setmIXListViewListener(mMemberAdapter);

            if (mMemberList == null)
                mMemberList = new CMLecturerProjectHomeworkPersonList();

            // Registers this fragment as both listeners, so list updates reach OnUpdateDataFinish
            // and urge results reach OnRequestFinish.
            mMemberList.SetListener(this, this);

            // Runs a load that onSelected deferred because the view did not exist when this tab
            // was selected.
            if (mMemberAdapter != null && mMemberAdapter.getItemCount() == 0 && mNeedLoad) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if(mListView != null)
                            mListView.refreshData();
                    }
                });
            }
        }

        /**
         * Created with no looper argument, so it binds to the thread that constructs the fragment.
         * Any message refreshes the list; only the debounce above sends one.
         */
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if(mListView != null)
                    mListView.refreshData();
            }
        };

        String currentKey = "";


        /**
         * Hides the shared button first, then shows it only for the no-submit tab with at least
         * one loaded member. Running this on each selection keeps the button in step with the
         * visible tab.
         */
        private void updateUrgeUI(){

            urgeBtn.setVisibility(View.GONE);

            if(mFlag.equalsIgnoreCase(TABS[0]) && mMemberList.size() > 0){
                urgeBtn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDestroyView() {

            // Stops any pending request so its callback does not touch views that are being
            // destroyed.
            if (mMemberList != null)
                mMemberList.Cancel();

            if (mListView != null) {
                mListView.setAdapter(null);
                // Nulling the list lets posted runnables and the debounce handler notice the view
                // is gone and skip the refresh.
                mListView = null;
            }
            super.onDestroyView();
        }

        @Override
        protected void onSelected() {

            // The shared urge button's visibility is recomputed each time this tab becomes the
            // selected page.
            if (getView() != null && mMemberAdapter != null)
                updateUrgeUI();

            // Loads immediately only when the view exists and the list is empty; otherwise
            // mNeedLoad is set so that onActivityCreated can load once the view exists.
            if (getView() != null && mMemberAdapter != null && mMemberAdapter.getItemCount() == 0) {
                mNeedLoad = false;
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if(mListView != null)
                            mListView.refreshData();
                    }
                });

            } else {
                mNeedLoad = true;
            }
        }

        @Override
        public void OnRequestFinish(int retcode) {
            cancelWait();

            // The success toast is shown first, then the generic handler receives the code whether
            // or not it is 0.
            if (retcode == 0){
                toastShow(R.string.urge_success);
            }
            showCallbackMsg(retcode);
        }

        @Override
        public void OnUpdateDataProgress(int retcode) {

        }

        @Override
        public void OnUpdateDataFinish(int retcode) {

            // Results that arrive after onDestroyView are dropped, because mListView and the
            // search box may no longer be usable.
            if (getView() == null)
                return;
            cancelWait();

            if (retcode == 0) {
                updateUrgeUI();
            }

            // A non-empty search key makes finishLoad use the search empty state, so an empty
            // result reads as "no match" instead of the plain empty list.
            String key = topSearchEdit.getText().toString().trim();
            if (key == null || TextUtils.isEmpty(key)) {
                mListView.finishLoad(retcode);
            } else {
                mListView.finishLoad(EmptyType.Search, retcode);
            }

            mMemberAdapter.notifyDataSetChanged();
            showCallbackMsg(retcode);

        }

        /**
         * Row data is read straight from mMemberList, and this adapter also serves as the list's
         * pull-to-refresh and load-more listener.
         */
        public class CMMemberAdapter extends RecyclerView.Adapter<MemberViewHolder> implements XRecyclerView.IXListViewListener {

            XRecyclerView.OnItemClickListener onItemClickListener = null;

            public CMMemberAdapter() {

                onItemClickListener = new XRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        TLecturerProjectHomeworkPersonItem item = (TLecturerProjectHomeworkPersonItem) getItem(position);
                        if (item == null)
                            return;
                    }
                };
            }

            @Override
            public int getItemCount() {
                // The count comes from the shared member list, so notifyDataSetChanged after each
                // update is enough to show new pages.
                return mMemberList.size();
            }

            @Override
            public MemberViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.li_sign_member, viewGroup, false);

                return new MemberViewHolder(v, onItemClickListener);
            }

            public Object getItem(int position) {
                return mMemberList.get(position);
            }

            @Override
            public void onBindViewHolder(MemberViewHolder holder, int position) {

                TLecturerProjectHomeworkPersonItem item = (TLecturerProjectHomeworkPersonItem) getItem(position);
                holder.leftimage.setImageURI(Uri.parse(item.GetIcon()));
                holder.name.setText(item.GetName());
                holder.depart.setText(item.GetDepartment());

                // The grade is appended after a middle dot only when present; the category view is
                // hidden when the category is empty.
                holder.category.setText(item.GetCategory() + (TextUtils.isEmpty(item.GetGrade()) ? "" : "\u30fb" + item.GetGrade()));
                holder.category.setVisibility(TextUtils.isEmpty(item.GetCategory()) ? View.GONE : View.VISIBLE);
                // getCategoryColor returns a color resource id, which getColor resolves. The same
                // color tints the text and the border of the category badge.
                holder.category.setTextColor(getResources().getColor(CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(item.GetCategory(),getContext())));
                // The category background must be a GradientDrawable for this cast; its stroke
                // width is divider_width.
                GradientDrawable shape = (GradientDrawable) holder.category.getBackground();
                shape.setStroke(getResources().getDimensionPixelOffset(R.dimen.divider_width),
                        getResources().getColor(CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(item.GetCategory(),getContext())));
            }

            @Override
            public void onRefresh() {

                // Any request still running is cancelled first, so that a refresh always reloads
                // from the start with the current tab flag and trimmed search text.
                if (mMemberList != null) {
                    if (mMemberList.IsRunning())
                        mMemberList.Cancel();

                    mMemberList.Request(mProjectid, mWorkid, mFlag, topSearchEdit.getText().toString().trim());
                }
            }

            @Override
            public void onLoadMore() {

                // More pages are requested only while mMemberList has not reported its end, which
                // is also what hasMore tells the list view.
                if (hasMore()) {
                    mMemberList.RequestMore();
                }
            }

            @Override
            public boolean hasMore() {
                return mMemberList != null && !mMemberList.IsEnd();
            }
        }

        /**
         * Results from other screens only redraw the current rows; the list is not reloaded.
         */
        @Override
        public void onFragmentResult(int requestCode, int resultCode, Intent data) {
            mMemberAdapter.notifyDataSetChanged();
        }
    }
}
