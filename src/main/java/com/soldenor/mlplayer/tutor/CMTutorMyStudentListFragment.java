/*
 * Shows a searchable, paged list of a tutor's students, in one of two modes set by the arguments
 * given to newInstance. onActivityCreated connects a list view to an inner adapter, which is also
 * the list view's refresh and load-more listener. It also registers the fragment as the listener
 * of a CMTutorStudentList, which the adapter reads its rows from. A refresh calls into that list
 * object, and its completion arrives in OnUpdateDataFinish, which ends the list's loading state.
 * Typing in the top search box is debounced through a Handler, and the current key both filters
 * requests and highlights matching text in each row.
 */
package com.soldenor.mlplayer.tutor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMTutorStudentList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTutorStudentItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

/**
 * 我的学员
 */

public class CMTutorMyStudentListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    XRecyclerView mlistView = null;
    TutorStudentAdapter mAdapter = null;
    CMTutorStudentList mTutorStudentList;
    LinearLayout topSearchLayout;
    EditText topSearchEdit;
    Button topSearchBtn;

    /**
     * Current search text, sent with every refresh and used to highlight rows; starting at empty
     * keeps the equalsIgnoreCase call in the text watcher from meeting null.
     */
    String sKey = "";

    String sTitle;
    String sStudentid;
    String sID;
    String sInstructorID;
    String sProjectID;
    String sTaskID;
    String sColumnID;
    String sFlag;
    String sColumnTitle;
    String sProjectTitle;

    /**
     * 0:我的学员，
     * 1:已指导学员
     */
    int mode = 0;

    /**
     * Creates the default-mode fragment; only the title and mode are stored, so the other argument
     * strings read in onCreate come back null.
     */
    public static CMTutorMyStudentListFragment newInstance(String sTitle) {
        CMTutorMyStudentListFragment fragment = new CMTutorMyStudentListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", sTitle);
        bundle.putInt("mode", 0);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates a fragment in the given mode; onRefresh sends the project, id, column and instructor
     * values to the server only when mode is 1.
     */
    public static CMTutorMyStudentListFragment newInstance(int mode, String sTitle,
                                                           String sStudentid,
                                                           String sID,
                                                           String sInstructorID,
                                                           String sProjectID,
                                                           String sTaskID,
                                                           String sColumnID,
                                                           String sFlag,
                                                           String sColumnTitle,
                                                           String sProjectTitle) {
        CMTutorMyStudentListFragment fragment = new CMTutorMyStudentListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putString("title", sTitle);
        bundle.putString("studentid", sStudentid);
        bundle.putString("id", sID);
        bundle.putString("instructorid", sInstructorID);
        bundle.putString("projectid", sProjectID);
        bundle.putString("taskid", sTaskID);
        bundle.putString("columnid", sColumnID);
        bundle.putString("flag", sFlag);
        bundle.putString("columntitle", sColumnTitle);
        bundle.putString("projecttitle", sProjectTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Copies the arguments into fields so the adapter's onRefresh can read them later; a key
        // missing from the bundle gives 0 for mode and null for a string.
        mode = getArguments().getInt("mode");
        sTitle = getArguments().getString("title");
        sStudentid = getArguments().getString("studentid");
        sID = getArguments().getString("id");
        sInstructorID = getArguments().getString("instructorid");
        sProjectID = getArguments().getString("projectid");
        sTaskID = getArguments().getString("taskid");
        sColumnID = getArguments().getString("columnid");
        sFlag = getArguments().getString("flag");
        sColumnTitle = getArguments().getString("columntitle");
        sProjectTitle = getArguments().getString("projecttitle");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_common_title_list_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to the my_student string when the title argument is null or empty.
        setTitle(TextUtils.isEmpty(getArguments().getString("title")) ? getString(R.string.my_student) : getArguments().getString("title"));

        topSearchLayout = getView().findViewById(R.id.titleSearch);
        // The search layout's first child is taken as the text box and its second as the button,
        // so the layout's child order must match these casts.
        topSearchEdit = (EditText) topSearchLayout.getChildAt(0);
        topSearchEdit.setHint(getString(R.string.input_name_job_number));
        topSearchBtn = (Button) topSearchLayout.getChildAt(1);
        topSearchBtn.setText(R.string.cancel);
        // The button works as cancel: it clears the box and the key, then leaves the screen.
        topSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topSearchEdit.setText("");
                sKey = "";
                finish();
            }
        });

        mlistView = (XRecyclerView) getView().findViewById(R.id.homeRecyclerView);
        mlistView.removeItemDecoration();
        mlistView.setBackgroundColor(getResources().getColor(R.color.white));
        mAdapter = new TutorStudentAdapter();
        mlistView.setAdapter(mAdapter);
        mlistView.setmIXListViewListener(mAdapter);

        // The list object is reused if it still exists and recreated after onDestroyView has
        // cleared it.
        if (mTutorStudentList == null) {
            mTutorStudentList = new CMTutorStudentList();
        }
        mTutorStudentList.SetListener(this);

        // Starts in the state that shows the inline search box with a blank title and no menu.
        searchSwitch(false);

        // Posting the first refresh moves it to a later pass of the main thread's message queue,
        // after this setup has finished.
        getView().post(new Runnable() {
            @Override
            public void run() {
                mlistView.refreshData();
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
                // Only a real change, ignoring case, restarts the timer: pending messages are
                // dropped and one is sent for 800 ms later, so typing "ab" quickly gives a single
                // refresh 800 ms after the "b". A change of case only, such as "ab" to "AB",
                // updates sKey without a new request.
                if (!sKey.equalsIgnoreCase(s.toString())) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessageDelayed(0, 800);
                }
                sKey = s.toString();
            }
        });
    }

    /**
     * Receives the debounced message from the text watcher; any message, whatever its what value,
     * refreshes the list if the list view has been set up.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mlistView != null) {
                mlistView.refreshData();
            }
        }
    };

    /**
     * Toggles between two header states. With search false, the inline box shows, the title is
     * blank and there is no menu or back arrow. With search true, the box hides and a search menu
     * item appears whose click switches back to false; a back arrow shows unless the host is
     * CMMainUI.
     */
    public void searchSwitch(boolean search) {
        if (getActivity() instanceof CMMainUI || !search) {
            setLeftNavNone();
        } else {
            setLeftBack();
        }

        if (search) {
            topSearchLayout.setVisibility(View.GONE);
            setMenu(R.menu.menu_search);
            setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    if (itemId == R.id.menu_search) {
                        searchSwitch(false);
                    }
                    return true;
                }
            });
            setTitle(TextUtils.isEmpty(getArguments().getString("title")) ? getString(R.string.my_student) : getArguments().getString("title"));
        } else {
            setMenu(0);
            topSearchLayout.setVisibility(View.VISIBLE);
            setTitle("");
        }
    }

    /**
     * Cancels the current request and detaches this fragment as listener before dropping the list,
     * so the list object no longer holds the fragment once its view is gone.
     */
    @Override
    public void onDestroyView() {
        if (mTutorStudentList != null) {
            mTutorStudentList.Cancel();
            mTutorStudentList.SetListener(null);
        }
        mTutorStudentList = null;
        super.onDestroyView();
    }

    @Override
    public void OnUpdateDataFinish(int result) {
        // A result can arrive after the view has been destroyed; it is then ignored.
        if (getView() == null) {
            return;
        }
        // ✅ 解除等待框
        cancelWait();

        // Finishes loading with the Search empty type while a key is set, and with the default
        // type otherwise.
        if (sKey != null && !TextUtils.isEmpty(sKey)) {
            mlistView.finishLoad(EmptyType.Search, result);
        } else {
            mlistView.finishLoad(result);
        }

        showCallbackMsg(result);
    }

    @Override
    public void OnUpdateDataProgress(int iTotalSize) { }


    /**
     * Adapter that also acts as the list view's refresh and paging listener; it reads rows
     * directly from the fragment's CMTutorStudentList, so its contents follow that list.
     */
    public class TutorStudentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

        XRecyclerView.OnItemClickListener onItemClickListener;

        /**
         * Builds one click listener shared by every view holder; a tap pushes the related-projects
         * fragment for the tapped student's ID onto the details side of the host, which must be a
         * BaseActivity.
         */
        public TutorStudentAdapter() {
            if (onItemClickListener == null) {
                onItemClickListener = new XRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        CMTutorStudentProjectFragment fragment = CMTutorStudentProjectFragment.newInstance(getItem(position).GetID(),
                                getString(R.string.releated_project));
                        ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
                    }
                };
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TutorStudentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_tutor_student, parent, false),
                    onItemClickListener);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TutorStudentViewHolder) {
                TTutorStudentItem student = getItem(position);

                TutorStudentViewHolder viewHolder = (TutorStudentViewHolder) holder;

                // Label is the name, followed by the job number in parentheses when there is one,
                // e.g. "Name (1024)".
                String sName = TextUtils.isEmpty(student.GetJobnumber()) ? new StringBuilder(student.GetName()).toString()
                        : new StringBuilder(student.GetName()).append(" (").append(student.GetJobnumber()).append(")").toString();

                SpannableString stringBuilder = new SpannableString(sName);
                // Highlights the first match of the key, compared in lower case. For label "Ann
                // (1024)" and key "10", indexOf gives 5 and the span covers 5 to 7, the digits
                // "10". The end adds the key's length, so it lines up only while lowercasing keeps
                // lengths unchanged.
                if (!TextUtils.isEmpty(sKey) && sName.toLowerCase().contains(sKey.toLowerCase())) {
                    ForegroundColorSpan span = new ForegroundColorSpan(viewHolder.itemView.getResources().getColor(R.color.text_important));
                    stringBuilder.setSpan(span, sName.toLowerCase().indexOf(sKey.toLowerCase()), sName.toLowerCase().indexOf(sKey.toLowerCase()) + sKey.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                viewHolder.name.setText(stringBuilder);
                viewHolder.dep.setText(student.GetDepartment());
                viewHolder.roles.setText(student.GetInstructor());
                // The instructor line is hidden when the student has none.
                viewHolder.roles.setVisibility(TextUtils.isEmpty(student.GetInstructor()) ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero rows after onDestroyView has cleared the list.
            return mTutorStudentList == null ? 0 : mTutorStudentList.size();
        }

        public TTutorStudentItem getItem(int position) {
            return mTutorStudentList.get(position);
        }

        /**
         * Mode 1 asks for tutored students filtered by project, item id, column and instructor;
         * any other mode asks for the tutor's own students. Both send the current search key.
         */
        @Override
        public void onRefresh() {
            if (mTutorStudentList != null && mode == 1) {
                mTutorStudentList.RequestTutoredList(sProjectID, sID, sColumnID, sInstructorID, sKey);
            } else if (mTutorStudentList != null) {
                mTutorStudentList.RequestMyStudentList(sKey);
            }
        }

        @Override
        public void onLoadMore() {
            mTutorStudentList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // Paging stops once the list reports its end, or when the list has been cleared.
            return mTutorStudentList != null && !mTutorStudentList.IsEnd();
        }
    }

    /**
     * Holds the three text views of one student row and attaches the shared click listener.
     */
    public static class TutorStudentViewHolder extends XRecyclerView.ViewHolder {
        TextView name;
        TextView dep;
        TextView roles;

        public TutorStudentViewHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            dep = itemView.findViewById(R.id.dep);
            roles = itemView.findViewById(R.id.roles);
            setOnItemClickListener(onItemClickListener);
        }
    }
}
