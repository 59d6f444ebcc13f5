/*
 * Shows the signed-in user's training list in a pull-to-refresh list and opens a training's detail
 * tabs when a row is tapped. The inner adapter renders the rows and also acts as the list's
 * refresh and load-more listener: a refresh calls StartLoad, which creates or reuses a
 * CMMyTrainList, registers this fragment as its listener and requests the first page. When the
 * data arrives, OnUpdateDataFinish ends the list's loading state and redraws from the same
 * CMMyTrainList, which the adapter reads directly for its count and items. Refreshes are posted
 * from onResume, from onSelected, or from onActivityCreated when a selection came before the view
 * existed.
 */
package com.soldenor.mlplayer.train;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMBrowserNewFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMMyTrainList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMyTrainItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMMyTrainListFragment extends PageFragment implements IMCommon.IMUpdateDataListener, AdapterView.OnItemClickListener {
    XRecyclerView mlistView = null;
    TrainListAdapter mAdapter = null;
    CMMyTrainList mTrainList = null;
    View titleView;

    /**
     * Display mode read from the arguments: 0 keeps the title bar, 1 hides it.
     */
    private int mode = 0;

    /**
     * Set when onSelected runs before the view or adapter exists, so that onActivityCreated runs
     * the refresh once the list is ready.
     */
    private boolean mNeedLoad = false;

    /**
     * Builds a fragment in mode 0 with no title, so the default "my train" title is used.
     */
    public static CMMyTrainListFragment newInstance() {
        CMMyTrainListFragment fragment = new CMMyTrainListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("mode", 0);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Mode 0 with a custom title; an empty or missing title falls back to the default string.
     */
    public static CMMyTrainListFragment newInstance(String title) {
        CMMyTrainListFragment fragment = new CMMyTrainListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("mode", 0);
        arguments.putString("title", title);
        fragment.setArguments(arguments);
        return fragment;
    }

	/**
	 * Builds a fragment in mode 1, which hides the title bar.
	 */
	public static CMMyTrainListFragment newInstance(int mode) {
		CMMyTrainListFragment fragment = new CMMyTrainListFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("mode", 1);
		fragment.setArguments(arguments);
		return fragment;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_list, container, false);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The factories always set arguments, so getArguments is expected to be non-null here.
		mode = getArguments().getInt("mode", 0);
		String title = getArguments().getString("title");

		// Inside CMMainUI the host supplies its own header, so the title and back button are set
		// only for other hosts.
		if (!(getActivity() instanceof CMMainUI)) {
			if (TextUtils.isEmpty(title)) {
				setTitle(R.string.my_train);
			} else {
				setTitle(title);
			}

		setLeftBack();
		}
		titleView = getView().findViewById(R.id.titlebar);
		if (mode == 1) {
			titleView.setVisibility(View.GONE);
		}

        mlistView = (XRecyclerView) getView().findViewById(R.id.list);

        mAdapter = new TrainListAdapter();
        mlistView.setAdapter(mAdapter);
        // The adapter is also the list's refresh and load-more listener, so list gestures reach
        // StartLoad and RequestMore.
        mlistView.setmIXListViewListener(mAdapter);

        // Handles a selection that arrived before the view existed; the refresh is posted so it
        // runs after the current layout pass.
        if (mNeedLoad && mAdapter != null) {
            mlistView.post(
                    new Runnable() {
                        public void run() {
                            if (mlistView != null)
                                mlistView.refreshData();
                        }
                    });
        }
    }

    /**
     * Called when this page is selected; refreshes now if the view is ready, otherwise defers
     * through mNeedLoad.
     */
    protected void onSelected() {
        if (getView() != null && mAdapter != null) {
            mNeedLoad = false;
            getView().post(
                    new Runnable() {
                        public void run() {
                            if (mlistView != null)
                                mlistView.refreshData();
                        }
                    });
        } else {
            mNeedLoad = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted rather than run directly so the list is attached and laid out first; the null
        // check covers a view destroyed before the post runs.
        mlistView.post(
                new Runnable() {
                    public void run() {
                        if (mlistView != null)
                            mlistView.refreshData();
                    }
                });
    }

    /**
     * Refreshes the list before the base class handles its empty-state refresh.
     */
    protected void emptyRefresh() {
        mlistView.refreshData();
        super.emptyRefresh();
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter and cancelling the pending request stop a late callback from
        // drawing into a destroyed list.
        if (mlistView != null) {
            mlistView.setAdapter(null);
            mlistView = null;
        }
        if (mTrainList != null) {
            mTrainList.Cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void OnUpdateDataProgress(int iResID) {

    }

    /**
     * Called when a request completes; iResID is the result code passed to the list and to the
     * message shown to the user.
     */
    @Override
    public void OnUpdateDataFinish(int iResID) {
        cancelWait();

        // The view may already be gone when the request returns, and mlistView would then be null.
        if (getView() == null)
        {
            return;
        }

        mlistView.finishLoad(BaseFragment.EmptyType.Train, iResID);
        mAdapter.notifyDataSetChanged();
        showCallbackMsg(iResID);
    }

    /**
     * The CMMyTrainList is created once and reused, so later refreshes reload into the same object
     * the adapter reads.
     */
    public void StartLoad() {
        if (mTrainList == null) {
            mTrainList = new CMMyTrainList();
        }
        mTrainList.SetListener(this);

        mTrainList.RequestTrainApplyList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When visible inside a CMBrowserNewFragment, registers itself as that parent's current
        // inner page.
        if (isVisibleToUser && getParentFragment() != null && getParentFragment() instanceof
                CMBrowserNewFragment) {
            ((CMBrowserNewFragment) getParentFragment()).currentInnerFragment = this;
        }
    }

    @Override
    public void selectFirstOfList() {
        super.selectFirstOfList();
        // Scrolls to the top only when there is at least one row.
        if (mlistView != null && mAdapter.getItemCount() > 0) {
            mlistView.smoothScrollToPosition(0);
        }
    }

    /**
     * Caches the row's views once per inflated row and attaches the shared click listener.
     */
    public static class ViewHolder extends XRecyclerView.ViewHolder {
        TextView textTitle;
        TextView textTime;
        TextView textAddr;
        SimpleDraweeView imageView;
        TextView textState;
        TextView textTeacherName;
        ImageView imageIsComplete;


        public ViewHolder(View view, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(view);
            textTitle=(TextView)view.findViewById(R.id.title);
            textTime=(TextView)view.findViewById(R.id.traintime);
            textAddr=(TextView)view.findViewById(R.id.textAddr);

            imageView = (SimpleDraweeView) view.findViewById(R.id.imageView);
            textState=(TextView)view.findViewById(R.id.state);
            textTeacherName=(TextView)view.findViewById(R.id.classTeacher);
            imageIsComplete = (ImageView) view.findViewById(R.id.isComplete);
            setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Reads rows straight from mTrainList, so its count changes only when that list changes and
     * notifyDataSetChanged is called.
     */
    private class TrainListAdapter extends RecyclerView.Adapter<ViewHolder> implements XRecyclerView.IXListViewListener{

        XRecyclerView.OnItemClickListener onItemClickListener = null;

        public TrainListAdapter() {
            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Stores the tapped item in the shared global train UI data before opening its
                    // detail tabs at tab 0.
                    TMyTrainItem item = (TMyTrainItem) getItem(position);
                    if (item == null) {
                        return;
                    }
                    CMGlobal.getInstance().mTrainUIData.mytrainItem = item;
                    CMMyTrainTabStripFragment fragment = CMMyTrainTabStripFragment.newInstance(item.GetID(), 0, false);
                    ((BaseActivity) getActivity())
                            .PushFragmentToDetails(fragment);
                }
            };
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_trainlist, parent, false);
            return new ViewHolder(view, onItemClickListener);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TMyTrainItem item = (TMyTrainItem)getItem(position);
            holder.textTitle.setText(item.GetTitle());
            holder.textTime.setText(item.GetTrainTime());
            holder.textAddr.setText(item.GetAddress());
            // A width-to-height ratio of 1.78, about 16:9, for the cover image.
            holder.imageView.setAspectRatio(1.78f);
            holder.imageView.setImageURI(Uri.parse(item.GetIcon()));
            String sTrainTeacherTeacher = item.GetClassTeacherName();
            if (!TextUtils.isEmpty(sTrainTeacherTeacher)) {
                holder.textTeacherName.setText(sTrainTeacherTeacher);
            } else {
                holder.textTeacherName.setText(R.string.justempty);
            }

            // State 0 maps to train_being, 1 to train_begin, and 2 or any other value stays on the
            // default train_end.
            int iRes = R.string.train_end;
            switch (item.GetState()) {
                case 0: // 报名中
                    iRes = R.string.train_being;
                    break;
                case 1: // 已开始
                    iRes = R.string.train_begin;
                    break;
                case 2: // 已结束
                    iRes = R.string.train_end;
                    break;
                default:
                    break; // 只是为了消除警告
            }

            // Hidden first because holders are recycled; otherwise a completed row's badge would
            // carry over to an uncompleted row.
            holder.imageIsComplete.setVisibility(View.GONE);
            if (item.GetCompleted()) {
                holder.imageIsComplete.setVisibility(View.VISIBLE);
            }
            holder.textState.setText(iRes);

        }

        @Override
        public int getItemCount() {
            // Before the first StartLoad there is no data object, so the list shows zero rows.
            if (mTrainList == null)
                return 0;
            return mTrainList.size();
        }

        /**
         * Ids are plain positions and do not stay with an item when rows move.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            return mTrainList.get(position);
        }

        @Override
        public void onRefresh() {
            StartLoad();
        }

        /**
         * Asks the same CMMyTrainList for the next page; the result comes back through
         * OnUpdateDataFinish.
         */
        @Override
        public void onLoadMore() {
            mTrainList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // Load-more is offered only after a first load and until the data object reports that
            // it is at the end.
            return mTrainList != null && !mTrainList.IsEnd();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
