/*
 * Home screen that loads a CMHomePage and shows it as one flat list. onActivityCreated makes this
 * fragment the model's update listener and the adapter the list's refresh listener. It then
 * triggers a refresh only when the model is still empty. A refresh asks the model for data; when
 * it finishes, OnUpdateDataFinish rebuilds the adapter rows from the model, ends the list's
 * loading state and shows the result message. The model and the adapter live in fields, so their
 * data outlives a destroyed view, and onDestroyView cancels any request in flight.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMHomePage;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：轮播图和各栏目下的课程、资讯
 */
public class CMHomePageFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

    CMHomePage mHomePage = null;
    XRecyclerView recyclerView = null;
    HomeAdapter mAdapter = null;
    /**
     * Selects request type 1 for the very first load and type 0 after any load has finished.
     */
    boolean loadFirst = true;

    public static CMHomePageFragment newInstance(String title) {
        CMHomePageFragment instance = new CMHomePageFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_home_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getArguments().getString("title"));
        // Pushes the toolbar content below the status bar by the status bar's height.
        mToolbar.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);

        if (mHomePage == null) {
            mHomePage = new CMHomePage();
        }
        mHomePage.SetListener(this);
        if (mAdapter == null) {
            mAdapter = new HomeAdapter(getActivity());
        }
        recyclerView = (XRecyclerView) getView().findViewById(R.id.homeRecyclerView);
        recyclerView.removeItemDecoration();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setmIXListViewListener(mAdapter);
        // The refresh is posted so it runs after the list is laid out, and it is dropped if the
        // view was destroyed in between. A model kept from an earlier view already has items, so
        // it is not reloaded.
        if (mHomePage.size() == 0) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null)
                        recyclerView.refreshData();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        if (mHomePage != null) {
            mHomePage.Cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void OnUpdateDataProgress(int i) {
    }

    @Override
    public void OnUpdateDataFinish(int retCode) {
        if (getView() == null) {
            return;
        }
        // Cleared whatever the result code, so later refreshes use request type 0 even after a
        // failed first load.
        loadFirst = false;
        mAdapter.update();
        recyclerView.finishLoad(retCode);
        showCallbackMsg(retCode);
    }

    // 轮播图按栏目显示，其他栏目展开为课程、资讯列表项
    private class HomeAdapter extends ItemAdapter implements XRecyclerView.IXListViewListener {

        private List<CMItem> mRows = new ArrayList<>();

        public HomeAdapter(Context context) {
            super(context);
        }

        /**
         * Rebuilds the rows from scratch. A plain item becomes one row, a "banner" category stays
         * a single row if it has items, and any other category is expanded into its children. For
         * example, a banner with 3 items, a category of 2 courses and one standalone news item
         * give 4 rows: the banner plus three item rows.
         */
        void update() {
            mRows.clear();
            for (int i = 0; i < mHomePage.size(); i++) {
                CMItem item = mHomePage.get(i);
                if (!(item instanceof CMCatItem)) {
                    addRow(item);
                } else if (item.GetFlag().equals("banner")) {
                    if (((CMCatItem) item).GetItemCount() > 0) {
                        mRows.add(item);
                    }
                } else {
                    for (int j = 0; j < ((CMCatItem) item).GetItemCount(); j++) {
                        addRow(((CMCatItem) item).GetItem(j));
                    }
                }
            }
        }

        private void addRow(CMItem item) {
            // Only non-category items flagged "course" or "news" become rows; nulls, nested
            // categories and items with other flags are dropped.
            if (item == null || item instanceof CMCatItem
                    || !(item.GetFlag().equals("course") || item.GetFlag().equals("news"))) {
                return;
            }
            // Other item types are copied into a new TBrowserItem, so every row except a banner is
            // a TBrowserItem.
            if (item instanceof TBrowserItem) {
                mRows.add(item);
            } else {
                TBrowserItem browserItem = new TBrowserItem();
                browserItem.CopyFromCMItem(item);
                mRows.add(browserItem);
            }
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }

        @Override
        public CMItem getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public void onRefresh() {
            // The request type is read at refresh time, so it reflects whether any load has
            // finished yet.
            mHomePage.SetRequestType(loadFirst ? 1 : 0);
            mHomePage.Request();
        }

        @Override
        public void onLoadMore() {
        }

        @Override
        public boolean hasMore() {
            return false;
        }
    }
}
