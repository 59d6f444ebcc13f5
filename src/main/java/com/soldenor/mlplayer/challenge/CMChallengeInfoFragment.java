/*
 * Shows one challenge's detail screen: its image, intro text, a toolbar menu that opens the rank
 * list, and a button that opens the level list. At start it takes the challenge from the shared
 * CMGlobal challenge data when mode is 0. If that yields nothing, a QR-code launch asks
 * CMChallengeList to fetch the challenge by id, with this fragment as listener; otherwise it
 * builds an item holding only the id. OnUpdateDataFinish handles the fetch result, either filling
 * the UI or showing a dialog that closes the screen. onDestroyView clears the shared item and QR
 * flag.
 */
package com.soldenor.mlplayer.challenge;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMChallengeList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TChallengeListItem;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

public class CMChallengeInfoFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    SimpleDraweeView imageView;
    TextView txt_desc;
    ViewGroup btn_challenge;
    /**
     * 0 means reuse the item already held in the shared challenge data; any other value skips it
     * and goes by the id argument.
     */
    private int mode = 0;
    private TChallengeListItem item = null;
    CMChallengeList list;

    /**
     * Stores both values in the arguments Bundle, which is read again later: "mode" at setup and
     * "id" both at setup and when the rank menu is tapped.
     */
    public static CMChallengeInfoFragment newInstance(String itemID, int mode) {
        CMChallengeInfoFragment fragment = new CMChallengeInfoFragment();
        Bundle args = new Bundle();
        args.putString("id", itemID);
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_challenge_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        imageView = getView().findViewById(R.id.imageView);
        txt_desc = getView().findViewById(R.id.txt_desc);
        btn_challenge = getView().findViewById(R.id.btn_challenge);
        mode = getArguments().getInt("mode", 0);

        if (mode == 0) {
            item = CMGlobal.getInstance().mChallengeUIData.item;
        }

        // Reached when mode is non-zero, or when mode is 0 but the shared item was null.
        if (item == null) {
            String sID = getArguments().getString("id");
            if (CMGlobal.getInstance().mChallengeUIData.isFromQRCode) {
                // The list is a field that onDestroyView does not clear, so a recreated view
                // reuses the same list object.
                if (list == null)
                    list = new CMChallengeList();

                list.SetListener(this);
                list.GetChallengeById(sID);
            } else {
                item = new TChallengeListItem();
                // An empty id returns before loadTrainInfo, so no wait indicator is shown and the
                // UI is never filled.
                if (TextUtils.isEmpty(sID))
                    return;
                item.SetID(sID);
            }

            loadTrainInfo();
        } else {
            updateUi();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the shared item and QR flag means a later mode-0 launch will not pick up this
        // challenge by mistake.
        item = null;
        CMGlobal.getInstance().mChallengeUIData.item = null;
        CMGlobal.getInstance().mChallengeUIData.isFromQRCode = false;
        super.onDestroyView();
    }

    /**
     * Only starts the wait indicator; OnUpdateDataFinish is what cancels it.
     */
    private void loadTrainInfo() {
        startWait();
    }

    private void updateUi() {
        if (item == null)
            return;

        setTitle(item.GetName());

        // A ratio of 1.78 makes the width 1.78 times the height, close to 16:9 (16 / 9 ≈ 1.778).
        imageView.setAspectRatio(1.78f);
        imageView.setImageURI(Uri.parse(item.GetImage()));
        txt_desc.setText(item.GetIntro());

        setMenu(R.menu.menu_rank);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Goes by the "id" argument rather than the loaded item, so an empty argument
                // makes the tap do nothing.
                if (TextUtils.isEmpty(getArguments().getString("id")))
                    return true;

                CMChallengeRankListFragment detail = CMChallengeRankListFragment.newInstance(getArguments().getString("id"));
                ((BaseActivity) getActivity()).PushFragmentToDetails(detail);
                return true;
            }
        });

        btn_challenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads item when the button is tapped, not when the listener is set up.
                CMChallengeLevelListFragment fragment = CMChallengeLevelListFragment.newInstance(item.GetID(), item.GetName());
                ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
            }
        });
    }

    @Override
    public void OnUpdateDataProgress(int status) {

    }

    @Override
    public void OnUpdateDataFinish(int nResult) {
        // The result can arrive after the view is destroyed, when getView() is null, so all UI
        // work is skipped.
        if (getView() == null)
            return;

        cancelWait();
        String sGroupName = getResources().getString(R.string.my_challenge);
        // On success the first list entry becomes the item and is stored in the shared data. If
        // the list is empty, item keeps its old value, and updateUi does nothing when that value
        // is null.
        if (nResult == 0) {
            if (list != null && list.size() != 0) {
                item = list.get(0);
                CMGlobal.getInstance().mChallengeUIData.item = item;
            }
            updateUi();
            showCallbackMsg(nResult);
        } else if (nResult == -44) {
            DialogUtils.createAlertDialog(getActivity()).setMessage(getResources().getString(R.string.noresourcebyflag, sGroupName))
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CMChallengeInfoFragment.this.finish();
                        }
                    }).setCancelable(false).create().show();
        } else if (nResult == -17) {
            DialogUtils.createAlertDialog(getActivity()).setMessage(getResources().getString(R.string.nopowerbyflag, sGroupName))
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CMChallengeInfoFragment.this.finish();
                        }
                    }).setCancelable(false).create().show();
        } else if (nResult == -30) {
            DialogUtils.createAlertDialog(getActivity()).setMessage(getResources().getString(R.string.nostartbyflag, sGroupName))
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CMChallengeInfoFragment.this.finish();
                        }
                    }).setCancelable(false).create().show();
        } else if (nResult == -31) {
            DialogUtils.createAlertDialog(getActivity()).setMessage(getResources().getString(R.string.outdatebyflag, sGroupName))
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CMChallengeInfoFragment.this.finish();
                        }
                    }).setCancelable(false).create().show();
        } else {
            // Any other code is only reported, and the screen stays open with the wait indicator
            // already cancelled.
            showCallbackMsg(nResult);
        }
    }
}
