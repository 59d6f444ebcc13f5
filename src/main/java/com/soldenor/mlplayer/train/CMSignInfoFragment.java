/*
 * Shows one training or project sign-in record and lets the user sign in by hand or by scanning a
 * QR code. On activity creation the record is either taken from CMGlobal's shared train UI data
 * (mode 0) or built from the "id" argument and requested. After SetListener registers this
 * fragment, a finished detail load arrives in OnUpdateDataFinish, which redraws through updateUi,
 * and a finished sign-in arrives in OnRequestFinish, which reloads the record. Scanner results
 * come back through onFragmentResult, because the hosting BaseActivity is given this fragment as
 * its listener just before CaptureActivity starts.
 */
package com.soldenor.mlplayer.train;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMLearningProjectComprehensive;
import com.soldenor.mlplayer.CMLearningProjectDetailFragment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTrainSignInItem;
import com.soldenor.mlplayer.project.CMLecturerSignMemberListFragment;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.zxing.CaptureActivity;
import com.soldenor.wdxuexi.R;

/**
 * Implements both item callback interfaces and the activity's fragment-result listener, so loads,
 * sign-in requests and scan results all return to this one fragment.
 */
public class CMSignInfoFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, BaseActivity.OnFragmentResultListener {
    /**
     * Request code for the scanner activity; onFragmentResult ignores any result whose request
     * code differs.
     */
    public static final int SCAN_CODE = 2;
    TextView  textTitle;
    TextView  textDesc;
    TextView  textSignTime;
    TextView  textSignAddr;
    ViewGroup signCompleteTimeLayout;
    TextView  signCompleteTime;
    ViewGroup projectSignActivityLayout;
    TextView  signActivity;
    ViewGroup qrSigninLayout;
    TextView  textMsg;
    ViewGroup handSignBtn;
    TextView  textMsg2;
    ViewGroup containerLayout;
    View      content;
    ViewGroup bottomLayout;

    /**
     * Read from the "mode" argument; only 0 lets the fragment reuse the shared item instead of
     * loading by ID.
     */
    private int mode = 0;
    /**
     * Assigned in onActivityCreated before any early return, so onDestroyView finds it non-null
     * once that method has run.
     */
    private TTrainSignInItem item = null;

    /**
     * Stores the second parameter under "mode" and the third under "index"; "mode" decides whether
     * the shared item is reused, and "index" is sent back in the result intent after a successful
     * sign-in.
     */
    public static CMSignInfoFragment newInstance(String signid, int index, int type) {
        CMSignInfoFragment fragment = new CMSignInfoFragment();
        Bundle args = new Bundle();
        args.putString("id", signid);
        args.putInt("mode", index);
        args.putInt("index", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds "fromproject", which makes the join-project button finish this page instead of pushing
     * another, and "islecturer", which together with a project ID switches the menu to the
     * lecturer's member list.
     */
    public static CMSignInfoFragment newInstance(String signid, int index, int type, boolean isFromProject,boolean isLecturer) {
        CMSignInfoFragment fragment = new CMSignInfoFragment();
        Bundle args = new Bundle();
        args.putString("id", signid);
        args.putInt("mode", index);
        args.putInt("index", type);
        args.putBoolean("fromproject", isFromProject);
        args.putBoolean("islecturer",isLecturer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_train_signin_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Defaults to 0 when the argument is missing, so such a fragment first tries the shared
        // item.
        mode = getArguments().getInt("mode", 0);
        setLeftBack();
        setTitle(getString(R.string.train_signin_info));

        // Pushes the top layout down by the status bar height so it is not drawn beneath the
        // status bar.
        getView().findViewById(R.id.topLayout).setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);

        textTitle = (TextView) getView().findViewById(R.id.title);
        textDesc = (TextView) getView().findViewById(R.id.desc);
        textSignTime = (TextView) getView().findViewById(R.id.signtime);
        textSignAddr = (TextView) getView().findViewById(R.id.singaddress);
        signCompleteTimeLayout = (LinearLayout) getView().findViewById(R.id.signCompleteTimeLayout);
        signCompleteTime = (TextView) getView().findViewById(R.id.signCompleteTime);
        projectSignActivityLayout = (ViewGroup) getView().findViewById(R.id.projectSignActivityLayout);
        signActivity = (TextView) getView().findViewById(R.id.signActivity);
        qrSigninLayout = (ViewGroup) getView().findViewById(R.id.qrSigninLayout);
        textMsg = (TextView) getView().findViewById(R.id.text_msg);
        handSignBtn = (ViewGroup) getView().findViewById(R.id.handSignBtn);
        textMsg2 = (TextView) getView().findViewById(R.id.text_msg2);
        containerLayout = (ViewGroup) getView().findViewById(R.id.containerLayout);
        bottomLayout = (ViewGroup) getView().findViewById(R.id.bottomLayout);
        content = getView().findViewById(R.id.content);

        // Both stay hidden until updateUi runs, so the page is blank while loading or when no ID
        // was given.
        content.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

        // In mode 0 the shared item may still be null, in which case the code below falls back to
        // loading by ID.
        if (mode == 0) {
            item = CMGlobal.getInstance().mTrainUIData.signinItem;
        }

        if (item == null) {

            item = new TTrainSignInItem();
            String id = this.getArguments().getString("id");
            // With no ID nothing is requested, the content stays hidden and the menu handler below
            // is never installed.
            if (id == null || id.length() == 0) {
                return;
            }

            item.SetID(id);
            // Registers the callbacks before RequestInfo so the load result reaches this fragment.
            item.SetListener(this, this);

            loadTrainInfo();
        } else {
            // The reused item is given this fragment as listener so later sign-in callbacks arrive
            // here.
            item.SetListener(this, this);
            updateUi();
        }

        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The field is reached through CMSignInfoFragment.this because the handler's
                // MenuItem parameter shadows it. A lecturer viewing a project sign-in gets the
                // member list with signed and unsigned counts; otherwise the points rule is shown
                // only when GetShowExcitation is positive.
                if (!TextUtils.isEmpty(CMSignInfoFragment.this.item.GetProjectID())&&getArguments().getBoolean("islecturer")){
                    ((BaseActivity) getActivity()).PushFragmentToDetails(CMLecturerSignMemberListFragment.newInstance("project",CMSignInfoFragment.this.item.GetProjectID()
                    ,CMSignInfoFragment.this.item.GetID() , CMSignInfoFragment.this.item.GetSignInNum(), CMSignInfoFragment.this.item.GetNoSignInNum()));
                } else if (CMSignInfoFragment.this.item.GetShowExcitation() > 0) {
                    showIntegralRule("sign", CMSignInfoFragment.this.item.GetID());
                }
                return true;
            }
        });
    }

    /**
     * Waits 500 ms so the bottom bar has been measured, then sets the container's bottom margin to
     * that height so the container ends where the bar begins.
     */
    public void updateContainDistance() {
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) containerLayout.getLayoutParams();
                mlp.setMargins(0, 0, 0, bottomLayout.getMeasuredHeight());
                containerLayout.requestLayout();
            }
        }, 500);

    }

    @Override
    public void onDestroyView() {
        // Cancels the item's pending work when the view goes away; both callbacks also return
        // early once getView() is null.
        if (item != null) {
            item.Cancel();
        }

        super.onDestroyView();
    }

    private void loadTrainInfo() {

        // The wait dialog appears only when RequestInfo returns true; otherwise no callback is
        // awaited.
        if (item.RequestInfo()) {
            startWait();
        }
    }

    /**
     * Rebuilds the whole page from the item's state on every successful load, including the reload
     * after a sign-in.
     */
    private void updateUi() {

        content.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        // Menu choice: lecturer with a project ID gets the detail menu, otherwise a positive
        // excitation count gets the points menu, otherwise no menu.
        if (!TextUtils.isEmpty(item.GetProjectID())&&getArguments().getBoolean("islecturer")) {
            setMenu(R.menu.menu_xq);
        } else if (item.GetShowExcitation() > 0) {
            setMenu(R.menu.menu_excitation);
            // Replaces the handler installed in onActivityCreated, so with this menu a click only
            // shows the points rule.
            setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    showIntegralRule("sign", item.GetID());
                    return true;
                }
            });
        } else {
            setMenu(0);
        }

        textTitle.setText(item.GetTitle());
        textSignTime.setText(item.GetTime());
        textSignAddr.setText(item.GetAddress());

        textDesc.setText(getString(R.string.train_signin_num, item.GetSignInNum()));

        // Every optional row is hidden first so a reload does not keep rows shown for the previous
        // state.
        signCompleteTimeLayout.setVisibility(View.GONE);
        projectSignActivityLayout.setVisibility(View.GONE);
        qrSigninLayout.setVisibility(View.GONE);
        handSignBtn.setVisibility(View.GONE);
        projectSignActivityLayout.setVisibility(View.GONE);

        textMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // A record linked to a project or training shows that activity's title; once the user has
        // signed ("signin" or "allsignin"), the QR row is relabelled as a button that opens the
        // activity.
        if (!TextUtils.isEmpty(item.GetProjectID()) || !TextUtils.isEmpty(item.GetTrainID())) {
            projectSignActivityLayout.setVisibility(View.VISIBLE);
            signActivity.setText(item.GetProjectTitle());
            if (item.GetFlag().equals("signin") || item.GetFlag().equals("allsignin")) {
                qrSigninLayout.setVisibility(View.VISIBLE);
                textMsg.setText(getString(R.string.signin_join_project));
                textMsg.setTextColor(getResources().getColor(R.color.white));
                qrSigninLayout.setBackgroundResource(R.drawable.but_common_bg);
                qrSigninLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opened from a project: sets exitCurrentPage as the activity result when
                        // a project ID exists, then finishes. Otherwise pushes the project page,
                        // or the training tab strip when only a training ID is set.
                        if (getArguments().getBoolean("fromproject", false)){
                            if (!TextUtils.isEmpty(item.GetProjectID())) {
                                getActivity().setResult(CMSignListFragment.exitCurrentPage);
                            }
                            finish();
                        }else {
                            if (!TextUtils.isEmpty(item.GetProjectID())) {

                                CMLearningProjectComprehensive f = CMLearningProjectComprehensive.newInstance(item.GetProjectID(), item.GetProjectTitle());
                                ((BaseActivity) getActivity()).PushFragmentToDetails(f);
                            } else {
                                CMMyTrainTabStripFragment f = CMMyTrainTabStripFragment.newInstance(item.GetTrainID(), 1, false);
                                ((BaseActivity) getActivity()).PushFragmentToDetails(f);
                            }
                        }
                    }
                });
            }
        }

        // Flag branches: "nosignin" offers sign-in, "signin" shows success, and any other flag,
        // "allsignin" included, disables the QR row and replaces the join-project text set above
        // with the ended message.
        if (item.GetFlag().equals("nosignin")) {
            // Mode 0 offers both a hand sign-in button and a scan button; any other mode offers
            // scanning only.
            if (item.GetMode() == 0) {
                handSignBtn.setVisibility(View.VISIBLE);
                textMsg2.setText(getString(R.string.signin_onlyhand));
                textMsg2.setTextColor(getResources().getColor(R.color.white));
                handSignBtn.setBackgroundResource(R.drawable.but_common_bg);

                handSignBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // SignInTrain returning true means a request started; cancelling the wait
                        // dialog cancels it, and the outcome arrives in OnRequestFinish.
                        if (item.SignInTrain()) {
                            startWait(getString(R.string.signin_being), new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    item.Cancel();
                                }
                            });

                        }
                    }
                });

                qrSigninLayout.setVisibility(View.VISIBLE);
                qrSigninLayout.setEnabled(true);
                qrSigninLayout.setBackgroundResource(R.drawable.bot_stroken_gray_radius_more_bg);
                textMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_qrcode_black, 0, 0, 0);
                textMsg.setText(getString(R.string.signin_onlyscan));
                textMsg.setTextColor(getResources().getColor(R.color.text_dark));
                qrSigninLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes mode 0 and this record's ID to the scanner, and registers this
                        // fragment on the activity first so the result is routed to
                        // onFragmentResult under SCAN_CODE.
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("mode", 0);
                        bundle.putString("id", item.GetID());
                        intent.putExtras(bundle);
                        ((BaseActivity) getActivity()).setmFragListener(CMSignInfoFragment.this);
                        ((BaseActivity) getActivity()).startActivityForResult(intent, SCAN_CODE);
                    }
                });
            } else {

                qrSigninLayout.setVisibility(View.VISIBLE);
                qrSigninLayout.setEnabled(true);
                textMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_qrcode, 0, 0, 0);
                textMsg.setText(getString(R.string.signin_onlyscan));
                qrSigninLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("mode", 0);
                        bundle.putString("id", item.GetID());
                        intent.putExtras(bundle);
                        ((BaseActivity) getActivity()).setmFragListener(CMSignInfoFragment.this);
                        ((BaseActivity) getActivity()).startActivityForResult(intent, SCAN_CODE);
                    }
                });
            }
        } else if (item.GetFlag().equals("signin")) {
            handSignBtn.setVisibility(View.VISIBLE);
            // The button becomes a non-clickable success label, and the completion time row is
            // shown beneath it.
            handSignBtn.setEnabled(false);
            handSignBtn.setBackgroundColor(getResources().getColor(R.color.white));

            textMsg2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_success, 0, 0, 0);
            textMsg2.setTextColor(getResources().getColor(R.color.state_success3));
            textMsg2.setText(R.string.train_signin_success);

            signCompleteTimeLayout.setVisibility(View.VISIBLE);
            signCompleteTime.setText(item.GetSignInTime());

        } else {
            qrSigninLayout.setVisibility(View.VISIBLE);
            qrSigninLayout.setEnabled(false);
            textMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textMsg.setText(R.string.train_signin_end);
        }

        // Recomputes the bottom margin, since the bottom bar's height depends on which rows were
        // just made visible.
        updateContainDistance();
    }

    @Override
    public void OnUpdateDataProgress(int progress) {

    }

    /**
     * Result of a sign-in request. On 0 the activity result is set to OK with the "index" argument
     * and the record is reloaded, which later redraws the page through OnUpdateDataFinish. Known
     * failure codes fill toastStr before showCallbackMsg receives the code; for example -31 yields
     * the sign-in-ended text.
     */
    @Override
    public void OnRequestFinish(int code) {
        // The request may finish after the view is destroyed; touching the UI then would fail.
        if (getView() == null) {
            return;
        }

        cancelWait();

        if (code == 0) {
            toastShow(R.string.train_signin_success);
            Intent intent = new Intent();
            intent.putExtra("index", getArguments().getInt("index"));
            ((BaseActivity) getActivity()).setResult(Activity.RESULT_OK, intent);
            loadTrainInfo();
        } else if (code == -30) {
            toastStr = getString(R.string.train_signin_nostart);
        } else if (code == -31) {
            toastStr = getString(R.string.train_signin_end);
        } else if (code == -32) {
            toastStr = getString(R.string.train_signin_cancel);
        } else if (code == -33) {
            toastStr = getString(R.string.train_not_belong);
        } else if (code == -26) {
            toastStr = getString(R.string.train_not_exist);
        } else if (code == -14) {
            toastStr = getString(R.string.train_signin_repet);
        }
        showCallbackMsg(code);
    }

    /**
     * Result of a detail load. 0 redraws the page; 4, -33 and -26 all set the "not exist" message.
     */
    @Override
    public void OnUpdateDataFinish(int code) {
        if (getView() == null) {
            return;
        }

        cancelWait();

        if (code == 0) {

            updateUi();

        } else if (code == 4 || code == -33 || code == -26) {
            toastStr = getString(R.string.train_not_exist);
        }

        showCallbackMsg(code);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Handles only successful scans started under SCAN_CODE; cancelled or failed scans are
        // ignored.
        if (requestCode == SCAN_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String signId = data.getStringExtra("signId");
                // A scanned sign-in ID containing this record's ID counts as signing this record:
                // the result is set and the page reloads.
                if (!TextUtils.isEmpty(signId) && signId.contains(item.GetID())) {
                    Intent intent = new Intent();
                    intent.putExtra("index", getArguments().getInt("index"));
                    ((BaseActivity) getActivity()).setResult(Activity.RESULT_OK, intent);
                    // Re-registers this fragment on the item before the reload so its callbacks
                    // arrive here.
                    item.SetListener(this, this);

                    loadTrainInfo();
                } else if (!TextUtils.isEmpty(signId)) {
                    // A scan for some other sign-in opens a page chosen by "type": "project" (any
                    // letter case) with an activity ID opens the comprehensive page when
                    // "operation" is true (its default) or the detail page when false,
                    // "trainclass" opens the training tab strip, and anything else opens that
                    // sign-in's own info page.
                    String type = data.getStringExtra("type");
                    String activityid = data.getStringExtra("activityid");
                    Boolean operation = data.getBooleanExtra("operation", true);
                    BaseFragment f;
                    if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("project") && !TextUtils.isEmpty(activityid)) {
                        if (operation) {
                            f = CMLearningProjectComprehensive.newInstance(activityid, "");
                        } else {
                            f = CMLearningProjectDetailFragment.newInstance(activityid, "");
                        }
                    } else if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("trainclass") && !TextUtils.isEmpty(activityid)) {
                        f = CMMyTrainTabStripFragment.newInstance(activityid, 1, false);
                    } else {
                        // Mode 1 makes the new page load the record by ID instead of reusing the
                        // shared item, and -1 is the index it reports back.
                        f = CMSignInfoFragment.newInstance(signId, 1, -1);
                    }
                    ((BaseActivity) getActivity()).PushFragmentToDetails(f);
                }
            }
        }
    }
}
