/*
 * Shows one teacher's lectures in a pull-to-refresh list that can be filtered by a search box. The
 * fragment reads the teacher id from its arguments in onCreate, then wires the search field, the
 * list and the adapter in onActivityCreated. Every load goes through the adapter's onRefresh or
 * onLoadMore, which ask CMLecturerLectureList for data. The list reports back through
 * OnUpdateDataFinish, which ends the loading state. Each lecture row nests a non-scrolling list of
 * its course items. onDestroy cancels any pending request and detaches the listener.
 */
package com.soldenor.mlplayer.lecturer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMLearningProjectComprehensive;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMLecturerLectureList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLecturerLectureCatItem;
import com.soldenor.mlplayer.ui.ListViewNoScroll;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

public class CMNewLecturerTeachFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    /**
     * Filled from the "id" argument in onCreate and sent with every refresh request; stays "" when
     * the fragment has no arguments.
     */
    public String mTeacherId = "";
    /**
     * Set only when the keyboard search action is submitted, so it holds the last submitted query
     * rather than the live text; OnUpdateDataFinish uses it to pick the empty-state style.
     */
    public String mSearchKey = "";

    CMLecturerLectureList LectureList = null;
    XRecyclerView recyclerView = null;
    RecyclerAdpater mAdapter = null;
    EditText topSearchEdit = null;
    Button topSearchBtn = null;
    /**
     * Last trimmed text seen by the text watcher, used to tell a real change from an edit that
     * only alters case or surrounding spaces.
     */
    String currentKey = "";

    /**
     * Any message triggers a refresh; the text watcher posts message 0 with a delay to debounce
     * typing.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(recyclerView!=null){
                recyclerView.refreshData();
            }
        }
    };
    @Override
    public void OnUpdateDataProgress(int retCode) {

    }

    /**
     * If the view is already gone, the callback stops after dismissing the wait indicator, so it
     * never touches a torn-down list; otherwise it ends the load with the search or plain empty
     * state and reports the result code.
     */
    @Override
    public void OnUpdateDataFinish(int retCode) {
        cancelWait();
        if(getView() == null){
            return;
        }

        if(mSearchKey!=null && !TextUtils.isEmpty(mSearchKey)){
            recyclerView.finishLoad(EmptyType.Search,retCode);
        }else{
            recyclerView.finishLoad(EmptyType.Empty,retCode);
        }
        showCallbackMsg(retCode);
    }

    /**
     * The id is stored under "id", the key onCreate reads back.
     */
    public static CMNewLecturerTeachFragment newInstance(String id) {
        CMNewLecturerTeachFragment instance = new CMNewLecturerTeachFragment();
        Bundle bundle  = new Bundle();
        bundle.putString("id",id);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * When nested in CMNewLecturerInfoFragment the status bar is made translucent so the parent's
     * header shows through; otherwise it gets a solid theme-white colour.
     */
    @Override
    protected void setStatusBar(){
        if(getParentFragment() instanceof CMNewLecturerInfoFragment){
            StatusBarUtil.setTranslucent(getActivity(),0,false);
        }else{
            StatusBarUtil.setColor(getActivity(),getResources().getColor(R.color.theme_white));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle == null){
            return;
        }

        mTeacherId = bundle.getString("id");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_lecture_info_new_teach,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Children are taken by index, so the layout must keep the EditText first and the Button
        // second or these casts fail.
        LinearLayout searchLayout = (LinearLayout)getView().findViewById(R.id.titleSearch);

        topSearchEdit = (EditText)searchLayout.getChildAt(0);
        topSearchBtn = (Button)searchLayout.getChildAt(1);
        topSearchBtn.setVisibility(View.GONE);

        topSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search or done action, or a hardware Enter key-down; event is
                // null for IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    mSearchKey = topSearchEdit.getText().toString().trim();

                    // Input that is only whitespace trims to empty, so a toast is shown and the
                    // event is consumed without reloading.
                    if(mSearchKey == null || mSearchKey.length() == 0)
                    {
                        toastShow(R.string.search_empty);

                        return true;
                    }
                    CMGlobal.getInstance().HideIME(getActivity(), topSearchEdit);
                    // Besides hiding the keyboard now, the window is set to keep it hidden, and
                    // focus is cleared so it does not pop back up.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    topSearchEdit.clearFocus();
                    recyclerView.refreshData();
                }

                // True is returned for every action, so the editor's default handling never runs.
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
                // Example: going from "Java" to "java " compares equal and schedules nothing,
                // while going to "Jav" clears any pending message and schedules a refresh in 800
                // ms. Fast typing keeps pushing that refresh back, so only one runs, 800 ms after
                // the last real change.
                if(!currentKey.equalsIgnoreCase(s.toString().trim())) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessageDelayed(0, 800);
                }
                currentKey = s.toString().trim();
            }
        });

        recyclerView = (XRecyclerView)getView().findViewById(R.id.teachRecyclerView);

        recyclerView.removeItemDecoration();
        // The data list and the adapter are fields created once, so they survive a recreated view;
        // the listener is set again each time so callbacks reach this fragment.
        if(LectureList == null) {
            LectureList = new CMLecturerLectureList();
        }
        LectureList.SetListener(this);

        if(mAdapter == null){
            mAdapter = new RecyclerAdpater();
        }

        recyclerView.setAdapter(mAdapter);
        recyclerView.setmIXListViewListener(mAdapter);
        // The first load runs only when nothing is cached. It is posted to the view's queue so it
        // runs after this setup finishes.
        if(LectureList.size() == 0){
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refreshData();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling and clearing the listener keep a late result from calling back into a
        // destroyed fragment; after the list is nulled, getItemCount reports 0.
        if (LectureList != null) {
            LectureList.Cancel();
            LectureList.SetListener(null);
            LectureList = null;
        }
        super.onDestroy();
    }

    /**
     * Serves both as the RecyclerView adapter and as the list's pull-to-refresh and load-more
     * listener.
     */
    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener{
        public static final int VIEW_TYPE_PROJECT = 1;
        public static final int VIEW_TYPE_OTHER = 2;

        XRecyclerView.OnItemClickListener onItemClick = null;

        public RecyclerAdpater() {
            // A row click opens CMLearningProjectComprehensive for that row's item, which needs
            // the host activity to be a BaseActivity.
            onItemClick = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    ((BaseActivity) getActivity()).PushFragmentToDetails(CMLearningProjectComprehensive.newInstance(getItem(position).GetID(),getItem(position).GetTitle()));
                }
            };

        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both branches inflate the same layout and holder, so the view type does not change
            // how rows look.
            if(viewType!=VIEW_TYPE_PROJECT){
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_lecture_teach, parent, false);
                return new ProjectHolder(root,onItemClick);
            }else{
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_lecture_teach, parent, false);
                return new ProjectHolder(root,onItemClick);
            }
        }

        @Override
        public void onBindViewHolder(final XRecyclerView.ViewHolder holder, int position) {
            if(holder == null){
                return;
            }
            final ProjectHolder mholder = (ProjectHolder)holder;
            // The cast assumes every entry in the list is a TLecturerLectureCatItem.
            final TLecturerLectureCatItem item = (TLecturerLectureCatItem) getItem(position);
            mholder.projecttitle.setText(item.GetTitle());
            mholder.projectstate.setText(getStatus(item.GetStatus()));
            mholder.projectstate.setBackground(getResources().getDrawable(getBackByStatu(item.GetStatus())));


            mholder.projectteachdate.setText(getString(R.string.lecture_date,item.GetDate()));
            // Example: 90 is shown as 1.5 with the first format, while 60 or less keeps its raw
            // value and uses the second format.
            if(item.GetDuration()>60){
                //分钟转成小时
                mholder.duration.setText(getString(R.string.lecture_duration,item.GetDuration()/60.0f));
            }else{
                mholder.duration.setText(getString(R.string.lecture_duration2,item.GetDuration()));
            }

            mholder.location.setText(getString(R.string.lecture_location,item.GetLocation()));

            // A new course adapter is built on every bind. Clicking any course item opens the same
            // project as the row, through the captured final item.
            mholder.coursewarelist.setAdapter(new CourseWareAdapter(item));
            mholder.coursewarelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((BaseActivity) getActivity()).PushFragmentToDetails(CMLearningProjectComprehensive.newInstance(item.GetID(),item.GetTitle()));
                }
            });
        }

        /**
         * 0 and 1 map to their own strings; any other value, negatives included, maps to the
         * third. getBackByStatu uses the same split, so the two must stay in step.
         */
        private String getStatus(int status){
            String text = getString(R.string.lecture_zero);
            switch (status){
                case 0:
                    text =  getString(R.string.lecture_zero);
                    break;

                case 1:
                    text =  getString(R.string.lecture_one);
                    break;

                default:
                    text =  getString(R.string.lecture_two);
                    break;
            }

            return text;
        }

        /**
         * Picks the status badge background with the same three-way split as getStatus.
         */
        private int getBackByStatu(int status){
            int back = R.drawable.lecture_teach_statu_loading;
            switch (status){
                case 0:
                    back = R.drawable.lecture_teach_statu_loading;
                    break;

                case 1:
                    back = R.drawable.lecture_teach_statu_starting;
                    break;

                default:
                    back = R.drawable.lecture_teach_statu_end;
                    break;
            }
            return back;
        }

        @Override
        public int getItemViewType(int position) {
            String type =  getItem(position).GetType();
            // Only an exact match with "project " (trailing space included) gives
            // VIEW_TYPE_PROJECT.
            if(type.equals("project ")){
                return VIEW_TYPE_PROJECT;
            }else{
                return VIEW_TYPE_OTHER;
            }
        }

        /**
         * Casts the raw list entry to CMCatItem for the id, title and type lookups.
         */
        public CMCatItem getItem(int pos)
        {
            return (CMCatItem) LectureList.get(pos);
        }


        @Override
        public int getItemCount() {
            if(LectureList == null){
                return 0;
            }
            return LectureList.size();
        }

        /**
         * Any request still running is cancelled first so an older result cannot finish after the
         * new one. The query is read from the live text field, so both the debounce and the search
         * action end up here.
         */
        @Override
        public void onRefresh() {
            if(LectureList != null) {
                if (LectureList.IsRunning()) {
                    LectureList.Cancel();
                }

                LectureList.Request(mTeacherId,topSearchEdit.getText().toString().trim());
            }
        }

        @Override
        public void onLoadMore() {
            // Asks for the next page; hasMore stays true until the list reports its end.
            LectureList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return !LectureList.IsEnd();
        }
    }

    /**
     * Looks up the row's views by id once and hands the row-click listener to the base holder.
     */
    public static class ProjectHolder extends XRecyclerView.ViewHolder{
        TextView projecttitle;
        TextView projectstate;
        ListViewNoScroll coursewarelist;
        TextView projectteachdate;
        TextView duration;
        TextView location;

        public ProjectHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            projecttitle = (TextView)itemView.findViewById(R.id.projecttitle);
            projectstate = (TextView)itemView.findViewById(R.id.projectstate);
            coursewarelist =(ListViewNoScroll)itemView.findViewById(R.id.coursewarelist);
            projectteachdate = (TextView)itemView.findViewById(R.id.projectteachdate);
            duration = (TextView)itemView.findViewById(R.id.duration);
            location = (TextView)itemView.findViewById(R.id.location);

            setOnItemClickListener(listener);
        }
    }

    /**
     * Adapts the course items of a single lecture for the nested list; count and items are
     * delegated to that lecture, and each position doubles as its id.
     */
    public class CourseWareAdapter extends BaseAdapter{

        TLecturerLectureCatItem postItem = null;

        public CourseWareAdapter(TLecturerLectureCatItem item){
            postItem = item;
        }
        @Override
        public int getCount() {
            return postItem.GetItemCount();
        }

        @Override
        public Object getItem(int position) {
            return postItem.GetItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class CourseWareHolder{
            TextView texttitle;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseWareHolder holder = null;
            View row = convertView;
            // Standard view recycling: a new row is inflated and its holder stored as the tag, and
            // a recycled row reuses the holder from its tag.
            if (convertView == null) {
                holder = new CourseWareHolder();
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_lecture_teach_inner_item, parent, false);

                holder.texttitle = (TextView) row.findViewById(R.id.innertitle);
                row.setTag(holder);
            } else {
                holder = (CourseWareHolder) convertView.getTag();
            }

            // Each course entry is treated as a CMItem, and only its title is shown.
            CMItem cmItem = (CMItem) getItem(position);

            holder.texttitle.setText(cmItem.GetTitle());
            return row;
        }
    }
}
