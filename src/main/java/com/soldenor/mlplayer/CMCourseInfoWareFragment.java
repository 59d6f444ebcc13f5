/*
 * Shows the courseware entries of one course as a list inside a course-detail page. The course
 * data object is passed in through the factory and kept only in a field, while the train flag and
 * level id go into the arguments Bundle. The inner adapter reads entries straight from that object
 * and also serves as the list's refresh listener. A pull-to-refresh is handed to a
 * CMCourseInfoFragment parent when there is one, and that parent reports back through
 * updateCourseInfo. Selecting an entry either updates that parent's review panel or navigates to
 * the item directly.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.mlplayer.business.CMCourseInfo;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

/**
 * 课程详情中的课件列表
 */
public class CMCourseInfoWareFragment extends PageFragment {

    private CMCourseInfo mCourseInfo = null;
    private XRecyclerView mlistView = null;
    private WareAdapter mAdapter = null;
    private boolean bTrainStyle = false;

    public static CMCourseInfoWareFragment newInstance(String courseId, CMCourseInfo courseInfo, boolean isFromTrain) {
        return newInstance(courseId, courseInfo, isFromTrain, "");
    }

    /**
     * levelId is stored as given; the three-argument form passes an empty string.
     */
    public static CMCourseInfoWareFragment newInstance(String courseId, CMCourseInfo courseInfo, boolean isFromTrain, String levelId) {
        CMCourseInfoWareFragment f = new CMCourseInfoWareFragment();
        f.mCourseInfo = courseInfo;
        Bundle b = new Bundle();
        b.putBoolean("isFromTrain", isFromTrain);
        b.putString("levelid", levelId);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bTrainStyle = getArguments().getBoolean("isFromTrain");
        if (mAdapter == null) {
            mAdapter = new WareAdapter(getActivity());
        }
        mlistView = (XRecyclerView) getView().findViewById(R.id.list);
        mlistView.setAdapter(mAdapter);
        mlistView.setmIXListViewListener(mAdapter);
        // When the course data is already loaded, meaning it is not running, the loading state is
        // closed at once with code 0 instead of waiting for updateCourseInfo.
        if (mCourseInfo != null && !mCourseInfo.IsRunning()) {
            mlistView.finishLoad(0);
        }
    }

    /**
     * Called when the course data finishes loading. The style flag is stored even without a view
     * so the next bind uses it, but finishLoad is skipped because mlistView belongs to a view that
     * may be gone.
     */
    public void updateCourseInfo(int errorCode, boolean isTrainStyle) {
        bTrainStyle = isTrainStyle;
        if (getView() == null) {
            return;
        }
        mlistView.finishLoad(errorCode);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }

    private class WareAdapter extends ItemAdapter implements XRecyclerView.IXListViewListener {

        public WareAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemCount() {
            return mCourseInfo == null ? 0 : mCourseInfo.size();
        }

        @Override
        public CMItem getItem(int position) {
            return mCourseInfo.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row gets the same view type, chosen by the train flag, so changing the flag
            // changes the layout of all rows on the next bind.
            return bTrainStyle ? ITEM_TYPE_COURSEWARE : ITEM_TYPE_COURSEWARE_NORMAL;
        }

        @Override
        public void SelectItem(TBrowserItem item, boolean isCoursewareList) {
            // Inside a CMCourseInfoFragment the selection stays on the page and the item is cast
            // to TCoursewareItem; anywhere else it navigates using the flag and level id from the
            // arguments.
            if (getParentFragment() instanceof CMCourseInfoFragment) {
                ((CMCourseInfoFragment) getParentFragment()).updateCoursewareReviewLayout((TCoursewareItem) item);
            } else {
                CMGlobal.getInstance().NavgateItem(getActivity(), item, 0, getArguments().getBoolean("isFromTrain"),
                        getArguments().getString("levelid"));
            }
        }

        @Override
        public void onRefresh() {
            // Without that parent there is nothing to reload, so the refresh is ended straight
            // away with code 0.
            if (getParentFragment() instanceof CMCourseInfoFragment) {
                ((CMCourseInfoFragment) getParentFragment()).updateCourseinfoData(false);
            } else {
                mlistView.finishLoad(0);
            }
        }

        @Override
        public void onLoadMore() {
        }

        /**
         * No further pages are offered, and onLoadMore does nothing; all entries come from the
         * course data object.
         */
        @Override
        public boolean hasMore() {
            return false;
        }
    }
}
