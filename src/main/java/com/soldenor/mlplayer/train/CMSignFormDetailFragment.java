/*
 * Shows the entries of one sign-in form. The form ID and title come from the arguments, and a
 * CMMyTrainSignList requests page 1 for that ID. The list is rendered by the FormAdapter of
 * CMSignFormFragment inside a recycler view. When the request finishes, the wait dialog is closed,
 * the adapter is refreshed and the list's loading state ends.
 */
package com.soldenor.mlplayer.train;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMMyTrainSignList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

/**
 * 签到表详情
 */
public class CMSignFormDetailFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARGS_SIGNIN_ID = "ARGS_SIGNIN_ID";
    private static final String ARGS_TITLE = "ARGS_TITLE";
    private String mSignID = null;
    private String mTitle = null;

    private CMMyTrainSignList mMyTrainSignList = null;
    private TextView textTitle = null;
    private XRecyclerView recyclerView = null;


    private CMSignFormFragment.FormAdapter formAdapter = null;

    public static CMSignFormDetailFragment newInstance(final String id, final String title) {
        Bundle args = new Bundle();
        args.putString(ARGS_SIGNIN_ID, id);
        args.putString(ARGS_TITLE, title);
        CMSignFormDetailFragment fragment = new CMSignFormDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        mSignID = getArguments().getString(ARGS_SIGNIN_ID);
        mTitle = getArguments().getString(ARGS_TITLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_un_sign_form, container, false);
        textTitle = (TextView) view.findViewById(R.id.textTitle);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.signin_form_detail);
        setLeftBack();
        textTitle.setText(mTitle);
        // The listener is set before the request is made so that its result reaches
        // OnUpdateDataFinish. The adapter holds this same list object, so notifyDataSetChanged
        // shows whatever was loaded.
        mMyTrainSignList = new CMMyTrainSignList();
        mMyTrainSignList.SetListener(this, null);
        formAdapter = new CMSignFormFragment.FormAdapter(mMyTrainSignList, getActivity());
        recyclerView.setAdapter(formAdapter, false);
        // Pull-to-refresh is off, and the adapter itself is registered as the list's listener.
        recyclerView.setRefreshEnable(false);
        recyclerView.removeItemDecoration();
        recyclerView.setmIXListViewListener(formAdapter);
        // Requests page 1 for this form. Cancelling the wait dialog cancels that request.
        mMyTrainSignList.GetTrainSignList(1, mSignID);
        startWait(getString(R.string.getingauth), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mMyTrainSignList.Cancel();
            }
        });
    }

    @Override
    public void OnUpdateDataProgress(int id) {

    }

    @Override
    public void OnUpdateDataFinish(int id) {
        // The getView() check skips UI work when the view is already gone.
        if (getView() == null) {
            return;
        }
        cancelWait();
        formAdapter.notifyDataSetChanged();
        // The result code is passed on so the recycler view can end its loading state.
        recyclerView.finishLoad(id);
        showCallbackMsg(id);
    }

}
