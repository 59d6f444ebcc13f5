/*
 * Shows a challenge's levels as a zigzag map: a header row with the challenge title, then one row
 * per level, with rows alternating between left and right layouts. Loading goes from the adapter's
 * refresh and load-more callbacks into CMChallengeLevelList, which reports back through
 * OnUpdateDataFinish. Tapping an open level first asks the shared CMChallengeLevelResult for a
 * result, then opens a result dialog, an intro dialog or the level itself. The chosen level's ID,
 * activity ID, title and type are kept in fields so onFragmentResult can chain one dialog into the
 * next.
 */
package com.soldenor.mlplayer.challenge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMSurveyMedelFragment;
import com.soldenor.mlplayer.business.CMChallengeLevelList;
import com.soldenor.mlplayer.business.CMChallengeLevelResult;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TChallengeLevelItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

//闯关地图
public class CMChallengeLevelListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {

    /**
     * Request codes handed to startDialogFragmentForResult; onFragmentResult tells by them which
     * dialog has returned: intro, level, or result screen.
     */
    public final static int REQUEST_TO_LEVEL_INFO = 1;
    public final static int REQUEST_TO_LEVEL = 2;
    public final static int REQUEST_TO_LEVEL_RESULT = 3;

    XRecyclerView mlistView = null;
    RecyclerAdpater mAdapter = null;
    CMChallengeLevelList mChallengeLevelList = null;
    String mID = null;
    String mTitle = null;

    /**
     * The level last opened from checkChallengeResult; written before a level or result dialog
     * starts and read back in onFragmentResult and JumpToLevel, since the listener callbacks get
     * no item.
     */
    String mCurrentLevelID = null;
    String mActivityID = null;
    String mCurrentLevelTitle = null;
    String mCurrentType = null;

    /**
     * ID and title go into the arguments bundle and are read back in onActivityCreated; mTitle
     * fills the header row.
     */
    public static CMChallengeLevelListFragment newInstance(String ID, String title) {

        CMChallengeLevelListFragment fragment = new CMChallengeLevelListFragment();
        Bundle args = new Bundle();
        args.putString("id", ID);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_challenge_level_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mID = getArguments().getString("id");
        mTitle = getArguments().getString("title");
        setTitle(getString(R.string.challenge_level_map));
        setLeftBack();
        // With no ID the method returns before the menu, list and adapter are set up, so mlistView
        // and mAdapter stay null and no load is ever started.
        if (TextUtils.isEmpty(mID)) return;
        setMenu(R.menu.menu_rank);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (TextUtils.isEmpty(mID)) return true;
                CMChallengeRankListFragment fragment = CMChallengeRankListFragment.newInstance(mID);
                ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                return true;
            }
        });
        mlistView = getView().findViewById(R.id.list);
        mlistView.removeItemDecoration();
        mAdapter = new RecyclerAdpater();
        mlistView.setAdapter(mAdapter);
        // The adapter is also the list's refresh and load-more listener, so refreshData ends in
        // onRefresh, which calls StartLoad.
        mlistView.setmIXListViewListener(mAdapter);
        // The first refresh is posted to run after the view is attached; the null check covers
        // onDestroyView having cleared mlistView before the runnable runs.
        mlistView.post(new Runnable() {
            @Override
            public void run() {
                if (mlistView != null) mlistView.refreshData();
            }
        });
    }

    @Override
    protected void emptyRefresh() {
        // Retry from the empty view goes through the same refresh path as pull-to-refresh.
        if (mlistView != null) mlistView.refreshData();
        super.emptyRefresh();
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached and the pending request cancelled with its listener cleared, so
        // a late OnUpdateDataFinish does not reach a list whose view is gone.
        if (mlistView != null) {
            mlistView.setAdapter(null);
            mlistView = null;
        }
        if (mChallengeLevelList != null) {
            mChallengeLevelList.Cancel();
            mChallengeLevelList.SetListener(null, null);
        }
        super.onDestroyView();
    }

    @Override
    public void OnUpdateDataProgress(int result) {
    }

    @Override
    public void OnUpdateDataFinish(int result) {
        cancelWait();
        // The load can finish after the view is destroyed; in that case only the wait indicator is
        // cleared.
        if (getView() == null) return;
        mlistView.finishLoad(EmptyType.Empty, result);
        // A count of 1 is only the header row, meaning no levels came back, so the empty view is
        // shown over the map.
        if (mAdapter.getItemCount() == 1) mlistView.showEmptyView(EmptyType.Empty, result, true);
        showCallbackMsg(result);
    }

    public void StartLoad() {
        // One list object is reused across refreshes; the listener is set again each time because
        // onDestroyView clears it.
        if (mChallengeLevelList == null) {
            mChallengeLevelList = new CMChallengeLevelList();
        }
        mChallengeLevelList.SetListener(this, null);
        if (!TextUtils.isEmpty(mID)) mChallengeLevelList.RequestList(mID);
    }

    /**
     * Position 0 is the header and position p (p >= 1) is level p-1. With 3 levels, getItemCount
     * is 4, positions 1 and 3 use the left layout and position 2 the right one.
     */
    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

        public static final int VIEW_TYPE_LEVEL_HEAD = 0;
        public static final int VIEW_TYPE_LEVEL_LEFT = 1;
        public static final int VIEW_TYPE_LEVEL_RIGHT = 2;

        XRecyclerView.OnItemClickListener onItemClickListener = null;

        public RecyclerAdpater() {
            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    TChallengeLevelItem item = (TChallengeLevelItem) getItem(position);
                    if (item == null) return;
                    // A level is locked when its position is past the finished count plus one.
                    // With 2 levels finished, positions 1 to 3 open and position 4 shows the
                    // pass_last_level toast instead.
                    if (position > mChallengeLevelList.GetFinishedLevelCount() + 1) {
                        toastShow(getString(R.string.pass_last_level));
                        return;
                    }
                    checkChallengeResult(item);
                }
            };
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_LEVEL_HEAD:
                    return new HeadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_challenge_level_head, parent, false));
                case VIEW_TYPE_LEVEL_LEFT:
                    return new CommonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_challenge_level_left, parent, false), onItemClickListener);
                case VIEW_TYPE_LEVEL_RIGHT:
                    return new CommonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_challenge_level_right, parent, false), onItemClickListener);
                default:
                    break;
            }
            // Only types 0 to 2 are produced by getItemViewType, so this null is not reached for
            // rows of this adapter.
            return null;
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder == null) return;
            if (holder instanceof HeadHolder) {
                HeadHolder holder_head = (HeadHolder) holder;
                holder_head.level_title.setText(mTitle);
            } else if (holder instanceof CommonHolder) {
                CommonHolder holder_common = (CommonHolder) holder;
                TChallengeLevelItem item = (TChallengeLevelItem) getItem(position);
                holder_common.level_title.setText(item.GetName());
                // The same lock rule as the click check: locked levels are drawn in greyscale
                // through a zero-saturation colour matrix, and open ones clear the filter, because
                // recycled holders keep the previous row's filter.
                if (position > mChallengeLevelList.GetFinishedLevelCount() + 1) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0.0f);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    holder_common.level_imageview.setColorFilter(filter);
                } else {
                    holder_common.level_imageview.setColorFilter(null);
                }
                holder_common.level_imageview.setImageURI(Uri.parse(item.GetImage()));
                holder_common.level_imageview.setImageURI(Uri.parse(item.GetImage()));
                // Both arcs are made visible first because holders are recycled; then the first
                // level row (position 1) hides level_arc_a and the last row hides level_arc_b.
                holder_common.level_arc_a.setVisibility(View.VISIBLE);
                holder_common.level_arc_b.setVisibility(View.VISIBLE);
                if (position == 1) holder_common.level_arc_a.setVisibility(View.INVISIBLE);
                if (position == getItemCount() - 1) holder_common.level_arc_b.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // One header row plus one row per level; before the first load only the header is
            // counted.
            return mChallengeLevelList != null ? 1 + mChallengeLevelList.size() : 1;
        }

        public Object getItem(int position) {
            // The header has no item, so the click listener and the lock check return early on a
            // null item.
            if (position == 0) return null;
            return mChallengeLevelList.get(position - 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return VIEW_TYPE_LEVEL_HEAD;
            // Even positions use the right layout and odd ones the left, so levels alternate
            // starting on the left at position 1.
            if (position % 2 == 0) return VIEW_TYPE_LEVEL_RIGHT;
            return VIEW_TYPE_LEVEL_LEFT;
        }

        @Override
        public void onRefresh() {
            StartLoad();
        }

        @Override
        public void onLoadMore() {
            // Fetches the next page into the same list; the list only asks for it while hasMore is
            // true.
            mChallengeLevelList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // False before the first load, so no load-more is offered until StartLoad has created
            // the list.
            return mChallengeLevelList != null && !mChallengeLevelList.IsEnd();
        }
    }

    /**
     * Header row holder; its only view shows the challenge title.
     */
    public static class HeadHolder extends XRecyclerView.ViewHolder {

        TextView level_title;

        public HeadHolder(View itemView) {
            super(itemView);
            level_title = itemView.findViewById(R.id.level_title);
        }
    }

    /**
     * Level row holder for both left and right layouts; the click listener it gets is the
     * adapter's shared one.
     */
    public static class CommonHolder extends XRecyclerView.ViewHolder {

        View level_arc_a;
        View level_arc_b;
        ViewGroup level_layout;
        TextView level_title;
        SimpleDraweeView level_imageview;

        public CommonHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(itemView);
            level_arc_a = itemView.findViewById(R.id.level_arc_a);
            level_arc_b = itemView.findViewById(R.id.level_arc_b);
            level_layout = itemView.findViewById(R.id.level_layout);
            ViewGroup.LayoutParams layoutParams = level_layout.getLayoutParams();
            // Each part is sized to half of CMGlobal.mWidth minus challenge_level_padding; with
            // 1080 and 40 that gives 500 pixels. The params are changed in place in the
            // constructor, before the row is laid out.
            layoutParams.width = ((CMGlobal.mWidth / 2) - itemView.getResources().getDimensionPixelOffset(R.dimen.challenge_level_padding));
            layoutParams = level_arc_a.getLayoutParams();
            layoutParams.width = ((CMGlobal.mWidth / 2) - itemView.getResources().getDimensionPixelOffset(R.dimen.challenge_level_padding));
            level_arc_a.invalidate();
            layoutParams = level_arc_b.getLayoutParams();
            layoutParams.width = ((CMGlobal.mWidth / 2) - itemView.getResources().getDimensionPixelOffset(R.dimen.challenge_level_padding));
            level_arc_b.invalidate();


            level_title = itemView.findViewById(R.id.level_title);
            level_imageview = itemView.findViewById(R.id.level_imageview);
            setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * The result singleton is shared, so any pending request is cancelled and its listener
     * replaced before this level's check is sent. When GetResult() is 1, the result screen opens.
     * Otherwise a level with an intro opens the intro dialog, and one without goes straight to the
     * level.
     */
    private void checkChallengeResult(final TChallengeLevelItem finalItem) {
        startWait();
        CMChallengeLevelResult.GetInstance().Cancel();
        CMChallengeLevelResult.GetInstance().SetListener(null, new IMCommon.IMSimpleResultListener() {
            @Override
            public void OnRequestFinish(int result) {
                cancelWait();
                // The third argument of the result screen is true only for type "0".
                if (CMChallengeLevelResult.GetInstance().GetResult() == 1) {
                    mCurrentLevelID = finalItem.GetID();
                    mActivityID = finalItem.GetActivityId();
                    mCurrentLevelTitle = finalItem.GetName();
                    mCurrentType = finalItem.GetType();
                    BaseFragment fragment = CMChallengeResultFragment.newInstance(finalItem.GetID(), finalItem.GetName(), finalItem.GetType().equalsIgnoreCase("0"));
                    ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, REQUEST_TO_LEVEL_RESULT, CMChallengeLevelListFragment.this);
                } else {
                    if (TextUtils.isEmpty(finalItem.GetIntro())) {
                        // Without an ID or type nothing opens; the wait indicator has already been
                        // cleared above.
                        if (TextUtils.isEmpty(finalItem.GetID()) || TextUtils.isEmpty(finalItem.GetType()))
                            return;
                        mCurrentLevelID = finalItem.GetID();
                        mActivityID = finalItem.GetActivityId();
                        mCurrentLevelTitle = finalItem.GetName();
                        mCurrentType = finalItem.GetType();
                        // Type "1" opens course info, type "2" opens CMSurveyMedelFragment with
                        // mode 1, and any other type opens it with mode 3.
                        BaseFragment fragment = finalItem.GetType().equalsIgnoreCase("1") ? CMCourseInfoFragment.newInstance(mCurrentLevelTitle, true, -1, mCurrentLevelID,0) : finalItem.GetType().equalsIgnoreCase("2") ? CMSurveyMedelFragment.newInstance(0, 1, mActivityID, mCurrentLevelID, true) : CMSurveyMedelFragment.newInstance(0, 3, mActivityID, mCurrentLevelID, true);
                        ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, REQUEST_TO_LEVEL, CMChallengeLevelListFragment.this);
                    } else {
                        // This branch does not update the mCurrent fields; when the intro dialog
                        // returns RESULT_OK the map is only refreshed.
                        BaseFragment fragment = CMChallengeLevelInfoFragment.newInstance(finalItem.GetActivityId(), finalItem.GetID(), finalItem.GetIntro(), finalItem.GetType(), finalItem.GetName());
                        ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, REQUEST_TO_LEVEL_INFO, CMChallengeLevelListFragment.this);
                    }
                }
            }
        });
        // The type code sent with the check: "1" gives 1, "2" gives 2, and null, empty or any
        // other type gives 0.
        int type = 0;//ksi
        if (finalItem.GetType() != null && !finalItem.GetType().equals("")) {
            if (finalItem.GetType().equalsIgnoreCase("1"))
                type = 1;//kp
            else if (finalItem.GetType().equalsIgnoreCase("2")) type = 2;//med
        }
        CMChallengeLevelResult.GetInstance().CheckChallengeResult(finalItem.GetID(), type);
    }

    public void JumpToLevel(String levelId, String activityId, String type, String levelTitle) {
        // Uses the same type mapping as checkChallengeResult; it is reached when the result screen
        // returns code 12, using the stored fields.
        BaseFragment fragment = type.equalsIgnoreCase("1") ? CMCourseInfoFragment.newInstance(levelTitle, true, -1, levelId,0) : type.equalsIgnoreCase("2") ? CMSurveyMedelFragment.newInstance(0, 1, activityId, levelId, true) : CMSurveyMedelFragment.newInstance(0, 3, activityId, levelId, true);
        ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, REQUEST_TO_LEVEL, this);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Result screen codes: 11 refreshes the map, 12 reopens the stored level. RESULT_OK from
        // the intro refreshes, and from a level leads on to the result screen. Any other return
        // from the result screen also refreshes.
        if (resultCode == 11 && requestCode == REQUEST_TO_LEVEL_RESULT) {
            if (mlistView != null) mlistView.refreshData();
        } else if (resultCode == 12 && requestCode == REQUEST_TO_LEVEL_RESULT) {
            JumpToLevel(mCurrentLevelID, mActivityID, mCurrentType, mCurrentLevelTitle);
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TO_LEVEL_INFO) {
                if (mlistView != null) mlistView.refreshData();
            } else if (requestCode == REQUEST_TO_LEVEL) {
                // A finished course (type "1") is committed first, and its result screen opens
                // only if the commit's result is 1. Other types open the result screen at once.
                if (mCurrentType.equalsIgnoreCase("1")) {
                    CMChallengeLevelResult.GetInstance().Cancel();
                    CMChallengeLevelResult.GetInstance().SetListener(null, new IMCommon.IMSimpleResultListener() {
                        @Override
                        public void OnRequestFinish(int result) {
                            cancelWait();
                            if (CMChallengeLevelResult.GetInstance().GetResult() == 1) {
                                BaseFragment fragment = CMChallengeResultFragment.newInstance(mCurrentLevelID, mCurrentLevelTitle, mCurrentType.equalsIgnoreCase("0"));
                                ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, REQUEST_TO_LEVEL_RESULT, CMChallengeLevelListFragment.this);
                            }
                        }
                    });
                    // The commit is sent after its listener is installed, so the finish callback
                    // cannot be missed. A progress dialog then covers the wait, and the callback
                    // clears it through cancelWait.
                    CMChallengeLevelResult.GetInstance().CommitChallengeCourse(mCurrentLevelID);
                    mLoadDialog = DialogUtils.showProgressDialog(getActivity(), "", false, null);
                    mLoadDialog.show();
                    // Returning here keeps the course from also reaching the direct result screen
                    // below.
                    return;
                }
                BaseFragment fragment = CMChallengeResultFragment.newInstance(mCurrentLevelID, mCurrentLevelTitle, mCurrentType.equalsIgnoreCase("0"));
                ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, REQUEST_TO_LEVEL_RESULT, this);
            }
        } else if (requestCode == REQUEST_TO_LEVEL_RESULT) {
            if (mlistView != null) mlistView.refreshData();
        }
    }

}
