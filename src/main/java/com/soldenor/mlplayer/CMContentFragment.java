/*
 * Shows one content list for the title, id and flag passed to newInstance. onActivityCreated binds
 * a ContentAdapter to the list and asks its CMBrowser to load content for that flag and id. The
 * browser reports back through the adapter's OnUpdateDataFinish, which redraws the list and shows
 * a message. Auto-scrolling is started in onResume and cancelled in onPause.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMContentFragment extends BaseFragment
{
    public class ContentAdapter extends ItemAdapter implements IMCommon.IMUpdateDataListener
    {
        public ContentAdapter(Context context, String strFilter)
        {
            super(context);
        }

        /**
         * If either argument is null, nothing is requested and the list keeps what it holds.
         */
        public void LoadContent(String flag, String id)
        {
            if (flag == null || id == null)
                return ;
            // The browser is created on first use and reused by later calls, with this adapter as
            // the listener that receives its results.
            if (mContenthandler == null)
            {
                mContenthandler = new CMBrowser(ContentAdapter.this);
            }
            
            ((CMBrowser) mContenthandler).Request(flag, id);
            // Redraws with whatever the handler holds now; finished results arrive later through
            // OnUpdateDataFinish.
            this.notifyDataSetChanged();
        }

        @Override
        public void OnUpdateDataProgress(int value)
        {

        }

        @Override
        public void OnUpdateDataFinish(int nRetCode)
        {
            // With no view left to update, the result is dropped.
            if (getView() == null)
                return;

            this.notifyDataSetChanged();

            // Only code 4 changes anything here: it sets the empty-category text before
            // showCallbackMsg runs. Code 0 passes straight through.
            if ((nRetCode == 0 || nRetCode == 4))
            {
                if (nRetCode == 4)
                    toastStr = mContext.getString(R.string.category_empty);
            }

            showCallbackMsg(nRetCode);
        }

        /**
         * Casts mContenthandler, so LoadContent must already have run with non-null arguments.
         */
        public boolean hasMoredata()
        {
            return !((CMBrowser) mContenthandler).IsEnd();
        }

        public void RequestMore()
        {
            // Redraws only when more data exists and the browser accepted the request.
            if (hasMoredata() && ((CMBrowser) mContenthandler).RequestMore())
            {
                this.notifyDataSetChanged();
            }
        }

    }

    private ContentAdapter mContentAdapter = null;
    private XRecyclerView mListView = null;

    public CMContentFragment()
    {
        super();
    }

    public static CMContentFragment newInstance(final String title, final String id, final String flag)
    {
        CMContentFragment fragment = new CMContentFragment();
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("id", id);
        b.putString("flag", flag);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.ui_content, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setLeftBack();
        setMenu(0);

        // The adapter is kept across view recreation, so content already loaded survives.
        if (mContentAdapter == null)
            mContentAdapter = new ContentAdapter(getActivity(), "");

        // The list is looked up through the activity, not through this fragment's own view.
        mListView = ((XRecyclerView) getActivity().findViewById(R.id.list));
        mListView.setAdapter(mContentAdapter);

        String stitle = getArguments().getString("title");
        if (stitle != null)
            setTitle(stitle);

        // A missing flag or id makes LoadContent do nothing.
        mContentAdapter.LoadContent(getArguments().getString("flag"), getArguments().getString("id"));
    }

    @Override
    public void onDestroyView()
    {
        // Detaches the adapter so the destroyed list no longer references it.
        if (mListView != null)
        {
            mListView.setAdapter(null);
            mListView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mContentAdapter != null)
        {
            mContentAdapter.startScroll();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mContentAdapter != null)
        {
            mContentAdapter.cancelScroll();
        }
    }

}
