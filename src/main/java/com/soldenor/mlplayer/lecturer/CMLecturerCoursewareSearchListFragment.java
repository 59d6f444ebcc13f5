/*
 * Shows a search screen that lists one lecturer's coursewares matching a typed key. Arguments from
 * newInstance give the lecturer id, the level id and the train flag. The edit box's editor action
 * calls RequestSearch, which asks the shared CMCourseInfo to load matches, and that object reports
 * back through OnUpdateDataFinish, registered with SetListener. CoursewareAdapter reads its rows
 * straight from the same CMCourseInfo and also serves as the list's load-more listener, paging
 * with RequestMore until IsEnd. Each row highlights the key in its title and opens the item
 * through CMGlobal.NavgateItem.
 */
package com.soldenor.mlplayer.lecturer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMCourseInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.ui.ClearEditText;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

public class  CMLecturerCoursewareSearchListFragment extends BaseFragment
        implements IMCommon.IMUpdateDataListener {
    /**
     * Both the request source and the data store behind the adapter's rows; created only when
     * still null, so an existing instance and its loaded rows are kept if the view is built again.
     */
    private CMCourseInfo courseInfo = null;
    private CoursewareAdapter mAdapter = null;
    private XRecyclerView mList = null;
    private ClearEditText mName = null;
    private String lecturerID = null;

    /**
     * The keys "id", "levelid" and "fromtrain" must match the ones read back in onActivityCreated.
     */
    static public CMLecturerCoursewareSearchListFragment newInstance(String id, String levelid,
                                                                     boolean bIsFromTrain) {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("levelid", levelid);
        args.putBoolean("fromtrain", bIsFromTrain);

        CMLecturerCoursewareSearchListFragment fragment = new CMLecturerCoursewareSearchListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        StatusBarUtil.StatusBarLightMode(getActivity(), true);
        return inflater.inflate(R.layout.ui_lecturer_search, container, false);
    }

    /**
     * Level id and train flag are not used for the search itself, only passed on to NavgateItem
     * when a row is clicked.
     */
    String sLevelID;
    LinearLayout mEditLayout;
    Boolean bIsFromTrain = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on the arguments set by newInstance; without them getArguments() is null and this
        // line throws.
        lecturerID = getArguments().getString("id");
        sLevelID = getArguments().getString("levelid");
        bIsFromTrain = getArguments().getBoolean("fromtrain");

        mEditLayout = (LinearLayout) getView().findViewById(R.id.editLayout);

        getView().findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mName = (ClearEditText) getView().findViewById(R.id.edit);
        mName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                CMGlobal.HideIME(getActivity(), mName);
                String key = mName.getText().toString().trim();
                // A blank key after trimming only shows a toast and sends no request; returning
                // true consumes the editor action in both cases.
                if (key.length() == 0) {
                    toastShow(R.string.search_empty);
                    return true;
                }
                RequestSearch();
                return true;
            }
        });
        mName.setHint(R.string.only_lecture_search_hint);

        if (courseInfo == null)
            courseInfo = new CMCourseInfo();
        // Registers this fragment as the update listener on every view creation, so
        // OnUpdateDataFinish reaches the current instance.
        courseInfo.SetListener(this, null);

        mList = (XRecyclerView) getView().findViewById(R.id.listSearch);
        mList.removeItemDecoration();
        // Pull-to-refresh is off, so the list only grows through load-more; finishLoad with code 0
        // shows the empty search state before any query has run.
        mList.setRefreshEnable(false);

        mAdapter = new CoursewareAdapter();
        mList.setAdapter(mAdapter);
        mList.setmIXListViewListener(mAdapter);
        mList.finishLoad(EmptyType.Search, 0);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.white));
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached and mList cleared before super, and pending requests are
        // cancelled afterwards; a late callback is then stopped by the getView() check in
        // OnUpdateDataFinish.
        if (mList != null) {
            mList.setAdapter(null);
            mList = null;
        }
        super.onDestroyView();

        if (courseInfo != null) {
            courseInfo.Cancel();
        }
    }

    public class CoursewareAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder>
            implements XRecyclerView.IXListViewListener {
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_lecture_info_item, parent, false);
            return new ItemHolder(v);
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder == null)
                return;

            ItemHolder item = (ItemHolder) holder;
            // In this layout only the title and the description are shown; the course block and
            // the number tag are hidden even though numTag is still filled.
            item.courselayout.setVisibility(View.GONE);

            final TCoursewareItem coursewareItem = getItem(position);

            item.numTag.setText(String.valueOf(position + 1) + ".");
            item.numTag.setVisibility(View.GONE);

            item.mycoursename.setTextColor(getResources().getColor(R.color.text_dark));

            item.mycoursename.setTextSize(16f);

            // Highlight the search key inside the title, case-insensitively
            SpannableString ssb = new SpannableString(coursewareItem.GetTitle());
            String key = mName.getText().toString().trim().toLowerCase();
            if (!TextUtils.isEmpty(key) && coursewareItem.GetTitle().toLowerCase().contains(key)) {
                ssb.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_important)),
                        coursewareItem.GetTitle().toLowerCase().indexOf(key),
                        coursewareItem.GetTitle().toLowerCase().indexOf(key) + key.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            item.mycoursename.setText(ssb);
            // The description line is the timesTeaching format string filled with the item's
            // teaching count.
            String timeTitle = getString(R.string.timesTeaching, coursewareItem.GetTeachingTimes());
            item.desc.setText(timeTitle);

            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Media items under the CurrentType condition go through a confirm dialog
                    // whose continue button refreshes the list and then navigates; all other items
                    // navigate at once with the row position.
                    if (coursewareItem == null) {
                        return;
                    }
                    // Audio/video on a non-wifi network asks for confirmation first
                    if ((coursewareItem.GetType().contains("video") || coursewareItem.GetType().contains("audio"))
                            && CMGlobal.getInstance().CurrentType() > 0 && CMGlobal.getInstance().CurrentType() != 3) {
                        DialogUtils.createAlertDialog(v.getContext())
                                .setMessage(R.string.play_without_wifi)
                                .setPositiveButton(R.string.player_continue, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        notifyDataSetChanged();
                                        CMGlobal.getInstance().NavgateItem(getActivity(), coursewareItem, 0, bIsFromTrain, sLevelID, (getParentFragment() instanceof CMCourseInfoFragment) ? (CMCourseInfoFragment) getParentFragment() : null);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create()
                                .show();
                    } else {
                        CMGlobal.getInstance().NavgateItem(getActivity(), coursewareItem, position, bIsFromTrain, sLevelID, (getParentFragment() instanceof CMCourseInfoFragment) ? (CMCourseInfoFragment) getParentFragment() : null);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Before courseInfo exists the list reports no rows rather than failing.
            if (courseInfo == null)
                return 0;
            return courseInfo.size();
        }

        public TCoursewareItem getItem(int position) {
            return courseInfo.get(position);
        }

        /**
         * Reruns the search with the current edit text, without the blank-key check made by the
         * editor action.
         */
        @Override
        public void onRefresh() {
            RequestSearch();
        }

        @Override
        public void onLoadMore() {
            // The next page arrives through OnUpdateDataFinish, just like the first search.
            courseInfo.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // The list offers load-more only while courseInfo has not reported the end of the
            // results.
            return !courseInfo.IsEnd();
        }
    }

    public class ItemHolder extends XRecyclerView.ViewHolder {
        TextView coursename;
        TextView coursetimes;
        TextView mycoursename;
        RelativeLayout courselayout;
        TextView numTag;
        TextView desc;

        public ItemHolder(View view) {
            super(view);
            courselayout = (RelativeLayout) view.findViewById(R.id.courselayout);
            coursename = (TextView) view.findViewById(R.id.coursename);
            coursetimes = (TextView) view.findViewById(R.id.coursetimes);
            mycoursename = (TextView) view.findViewById(R.id.mycoursename);
            numTag = (TextView) view.findViewById(R.id.numTag);
            desc = (TextView) view.findViewById(R.id.desc);

            // Adds a small top gap above the description using the padding_less dimension.
            desc.setPadding(0, (int) view.getContext().getResources().getDimensionPixelOffset(R.dimen.padding_less), 0, 0);
        }
    }

    private void RequestSearch() {
        // The wait indicator started here is closed by cancelWait in OnUpdateDataFinish, which
        // runs for both searches and further pages.
        startWait();
        String key = mName.getText().toString().trim();
        // Sends the lecturer id with the trimmed key; any new search is requested this way, and
        // courseInfo handles the result set.
        courseInfo.RequestCoursewareByLecturerIDAndKey(lecturerID, key);

        CMGlobal.HideIME(getActivity(), mName);
    }

    @Override
    public void OnUpdateDataFinish(int code) {
        // Callbacks can arrive after onDestroyView, when getView() is null and mList has been
        // cleared, so nothing is touched then.
        if (getView() == null)
            return;
        cancelWait();
        // The same result code both ends the list's loading state and chooses the message that
        // showCallbackMsg displays.
        mList.finishLoad(EmptyType.Search, code);
        showCallbackMsg(code);
    }

    /**
     * Progress updates are ignored; only the finish callback changes the screen.
     */
    @Override
    public void OnUpdateDataProgress(int percent) {
    }

}
