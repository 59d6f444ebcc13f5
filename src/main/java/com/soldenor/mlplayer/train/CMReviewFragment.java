/*
 * Shows the course list of one training on its own screen. The training ID from the arguments is
 * handed to a course browser, which is placed in the layout's frame as a child fragment.
 */
package com.soldenor.mlplayer.train;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMBrowserNewFragment;
import com.soldenor.wdxuexi.R;

public class CMReviewFragment extends BaseFragment {
    private String mTrainID = null;
    public static final String ARG_TRAINID = "TRAIN_ID";
    private FrameLayout frameLayout = null;


    public static CMReviewFragment newInstance(String trainid) {
        CMReviewFragment serviceallFragment = new CMReviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TRAINID, trainid);
        serviceallFragment.setArguments(bundle);
        return serviceallFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mTrainID stays null and is passed on unchanged.
        if (getArguments() != null) {
            mTrainID = getArguments().getString(ARG_TRAINID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_common, container, false);
        frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.train_review_courseware);
        setLeftBack();
        CMBrowserNewFragment.CMBrowserInnerFragment inner = CMBrowserNewFragment.CMBrowserInnerFragment
                .newInstance(CMReviewFragment.this, "course", mTrainID, 0, 1);
        // replace swaps out any child already in the frame, so a repeated call does not stack
        // browsers.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, inner)
                .commit();
    }
}
