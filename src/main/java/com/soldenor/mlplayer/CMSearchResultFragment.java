/*
 * Shows search results for a keyword and a type flag passed in as fragment arguments. The inner
 * SearchAdapter owns a CMSearchList and serves two roles. As the list's update listener it
 * refreshes the view when data arrives, and as the XRecyclerView listener it handles
 * pull-to-refresh and load-more. When the adapter starts empty, the first search is posted after
 * layout, and each result callback ends the list's loading state and shows its message.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMSearchList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMSearchResultFragment extends BaseFragment {

    private static final String ARGS_KEY = "ARGS_KEY";
    private static final String ARGS_FLAG = "ARGS_FLAG";
    private String mKey;
    private String mFlag;

    private SearchAdapter mAdapter = null;

    private TextView textDetail = null;
    private XRecyclerView recyclerView = null;

    public static CMSearchResultFragment newInstance(String key, String flag) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_KEY, key);
        bundle.putString(ARGS_FLAG, flag);

        CMSearchResultFragment fragment = new CMSearchResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is assumed non-null, so the fragment must be built through newInstance.
        mKey = getArguments().getString(ARGS_KEY);
        mFlag = getArguments().getString(ARGS_FLAG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_search_result, container, false);

        textDetail = view.findViewById(R.id.textDetail);
        recyclerView = view.findViewById(R.id.recyclerView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLeftBack();

        mAdapter = new SearchAdapter(getActivity(), mFlag, mKey);

        // mFlag must be non-null here; "course" selects the course title, and any other value
        // selects the courseware title.
        textDetail.setText(Html.fromHtml(getString(R.string.search_result, mKey,
                getString(mFlag.equals("course") ? R.string.course_title : R.string.courseware_title))));

        recyclerView.setmIXListViewListener(mAdapter);
        recyclerView.setAdapter(mAdapter);
        // The empty view is hidden until the first load finishes, so "no results" is not shown
        // before any search has run.
        recyclerView.getEmptyView().setVisibility(View.GONE);

        if (mAdapter.getItemCount() == 0) {
            // The refresh is deferred until the list is attached, and it is skipped if the view
            // was torn down before the post ran.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) {
                        return;
                    }
                    recyclerView.refreshData();
                }
            });
        }
    }

    public class SearchAdapter extends ItemAdapter implements IMCommon.IMUpdateDataListener,
            XRecyclerView.IXListViewListener {

        CMSearchList mSearchList = null;

        String mFlag = null;

        public SearchAdapter(Context context, String flag, String key) {
            super(context);

            // The key is stored in mStrkey, a field of ItemAdapter, not in a field declared here.
            mStrkey = key;
            mFlag = flag;
        }

        /**
         * The list is created lazily and reused. The listener is set again on each call, so
         * results always come back to this adapter.
         */
        void SearchData() {
            if (mSearchList == null) {
                mSearchList = new CMSearchList();
            }
            mSearchList.SetListener(this);

            mSearchList.Search(mFlag, mStrkey);
        }

        @Override
        public int getItemCount() {
            if (mSearchList == null) {
                return 0;
            }
            return mSearchList.size();
        }

        @Override
        public CMItem getItem(int position) {
            // Items are refreshed on every access, including the type lookups in getItemViewType.
            CMItem item = mSearchList.get(position);
            if (item instanceof TBrowserItem) {
                ((TBrowserItem) item).Refresh();
            } else if (item instanceof TQAItem) {
                ((TQAItem) item).Refresh();
            }
            return item;
        }

        @Override
        public int getItemViewType(int position) {
            CMItem item = getItem(position);

            // The order matters: CMCatItem is checked first. A browser item with flag "course"
            // gives 7 if it is a TCoursewareItem and 1 otherwise, any other browser item gives 2,
            // and anything unmatched gives 6.
            if (item instanceof CMCatItem) {
                return 3;
            } else if (item instanceof TQAItem) {
                return 4;
            } else if (item instanceof TBrowserItem) {
                if (item.GetFlag().equals("course")) {
                    if (item instanceof TCoursewareItem) {
                        return 7;
                    }
                    return 1;
                }
                return 2;
            }
            return 6;
        }

        @Override
        public void OnUpdateDataProgress(int percent) {

        }

        @Override
        public void OnUpdateDataFinish(int nRet) {
            // The search may finish after the view is gone, so nothing is touched in that case.
            if (getView() == null) {
                return;
            }
            cancelWait();

            notifyDataSetChanged();
            recyclerView.finishLoad(BaseFragment.EmptyType.Search, nRet);
            showCallbackMsg(nRet);
        }

        @Override
        public void onRefresh() {
            SearchData();
        }

        @Override
        public void onLoadMore() {
            // The adapter is notified only when more is available and RequestMore returns true.
            if (hasMore() && mSearchList.RequestMore()) {
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean hasMore() {
            if (mSearchList == null) {
                return false;
            }
            return !mSearchList.IsEnd();
        }
    }
}
