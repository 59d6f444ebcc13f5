/*
 * Shows the details of one credit-mall exchange record and lets the user confirm receipt of goods
 * that are still waiting. The record ID arrives through the fragment arguments. Once the activity
 * is created, the views are bound, the CMMallExchangeRecordList is given this fragment as both
 * listeners, and a posted task requests the record's info. OnUpdateDataFinish fills the views from
 * the list's first item through updateUI. Confirming receipt calls ConformReceiveGoods, and a
 * successful OnRequestFinish reports RESULT_OK to the activity and requests the info again so the
 * status updates. onDestroy cancels any request and clears the listeners.
 */
package com.soldenor.mlplayer.credit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMMallExchangeRecordList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMallExchangeRecordItem;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

public class CMCreditMallExchangeRecordInfoFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, BaseActivity.OnFragmentResultListener {

    SimpleDraweeView image;
    TextView orderContent;
    TextView exchangeDate;
    TextView exchangeIntegal;
    TextView exchangeCount;
    TextView useIntegal;
    TextView exchangeStatus;
    TextView receiveMode;
    TextView contact;
    TextView address;
    ViewGroup addressLayout;
    Button goHomePageBtn;
    Button viewExchangeRecord;

    /**
     * Data source for both the info request and the receipt confirmation. It is created only if
     * still null in onActivityCreated, so an instance that already exists is reused. onDestroy
     * sets it back to null, and each callback and click handler checks for that.
     */
    CMMallExchangeRecordList mallExchangeRecordList;
    /**
     * Record ID read from the "id" argument. An empty string, which is the default when the key is
     * missing, makes the posted task return without loading anything.
     */
    String sID;

    /**
     * Stores the ID under "id", the same key that onCreate reads back.
     */
    public static CMCreditMallExchangeRecordInfoFragment newInstance(String sID)
    {
        CMCreditMallExchangeRecordInfoFragment fragment = new CMCreditMallExchangeRecordInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", sID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is used without a null check, which only works when the fragment was
        // built through newInstance. The "" default keeps sID non-null.
        sID = getArguments().getString("id", "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_mall_exchange_record_info, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Inside the main UI the left navigation is removed; in any other activity a back button
        // is shown.
        if (getActivity() instanceof CMMainUI) {
            setLeftNavNone();
        } else {
            setLeftBack();
        }
        setTitle(R.string.exchange_info);

        image = (SimpleDraweeView) getView().findViewById(R.id.image);
        orderContent = (TextView) getView().findViewById(R.id.orderContent);
        exchangeDate = (TextView) getView().findViewById(R.id.exchangeDate);
        exchangeIntegal = (TextView) getView().findViewById(R.id.exchangeIntegal);
        exchangeCount = (TextView) getView().findViewById(R.id.exchangeCount);
        useIntegal = (TextView) getView().findViewById(R.id.useIntegal);
        exchangeStatus = (TextView) getView().findViewById(R.id.exchangeStatus);
        receiveMode = (TextView) getView().findViewById(R.id.receiveMode);
        contact = (TextView) getView().findViewById(R.id.contact);
        address = (TextView) getView().findViewById(R.id.address);

        goHomePageBtn = (Button) getView().findViewById(R.id.goHomePageBtn);
        viewExchangeRecord = (Button) getView().findViewById(R.id.viewExchangeRecord);
        // Stays hidden until updateUI finds a record whose status is 0, meaning not yet received.
        viewExchangeRecord.setVisibility(View.GONE);
        goHomePageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // result code 20 tells the callers to go back to the mall home page
                ((BaseActivity)getActivity()).setFragmentResult(20);
                finish();
            }
        });

        if (mallExchangeRecordList == null) {
            mallExchangeRecordList = new CMMallExchangeRecordList();
        }
        // This fragment receives both kinds of callback: update-data callbacks arrive in
        // OnUpdateDataFinish and simple-result callbacks arrive in OnRequestFinish.
        mallExchangeRecordList.SetListener(this, this);

        // Posted to the view's message queue, so it runs after onActivityCreated returns. A
        // missing ID skips both the wait dialog and the request.
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (android.text.TextUtils.isEmpty(sID)) {
                    return;
                }

                // This wait indicator is dismissed in OnUpdateDataFinish.
                startWait();
                mallExchangeRecordList.RequestInfo(sID);
            }
        });
    }

    /**
     * Shows only item 0 of the list. Does nothing when the list is null or empty.
     */
    private void updateUI() {
        if (mallExchangeRecordList != null && mallExchangeRecordList.size() > 0) {
            TMallExchangeRecordItem item = mallExchangeRecordList.get(0);
            image.setImageURI(Uri.parse(item.GetImage()));
            orderContent.setText(item.GetOrderNumber());
            exchangeDate.setText(item.GetDateTime());
            // The record's value fills both the exchanged-points field and the points-used field,
            // and the count is fixed at "1", so the two points fields always match.
            exchangeIntegal.setText(String.valueOf(item.GetValue()));
            useIntegal.setText(String.valueOf(item.GetValue()));
            exchangeCount.setText("1");
            // Status 0 shows not received. Any other value shows received and also sets the view's
            // selected state, which the layout can use for styling.
            exchangeStatus.setText(item.GetStatus() == 0 ? R.string.no_receiveed : R.string.received);
            exchangeStatus.setSelected(item.GetStatus() > 0);
            // An empty address means self pickup: the address row is set to GONE and the phone
            // divider to INVISIBLE, which keeps its space. A non-empty address means post delivery
            // and makes both visible.
            receiveMode.setText(android.text.TextUtils.isEmpty(item.GetAddress()) ? R.string.send_oneself : R.string.send_post);
            getView().findViewById(R.id.addressLayout).setVisibility(android.text.TextUtils.isEmpty(item.GetAddress()) ? View.GONE : View.VISIBLE);
            getView().findViewById(R.id.phoneLine).setVisibility(android.text.TextUtils.isEmpty(item.GetAddress()) ? View.INVISIBLE : View.VISIBLE);
            contact.setText(item.GetPhone());
            address.setText(item.GetAddress());

            // The confirm button appears only while the status is 0. Its click listener is set
            // again on every updateUI call.
            viewExchangeRecord.setVisibility(item.GetStatus() == 0 ? View.VISIBLE : View.GONE);
            viewExchangeRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early if the click arrives after onDestroy has set the list to null,
                    // or if there is no ID.
                    if (android.text.TextUtils.isEmpty(sID) || mallExchangeRecordList == null) {
                        return;
                    }

                    DialogUtils.createAlertDialog(getActivity())
                            .setMessage(R.string.confirm_received_new)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The request is sent before the wait dialog opens. Cancelling
                                    // that dialog stops the request only if IsRunning still
                                    // reports it as active.
                                    mallExchangeRecordList.ConformReceiveGoods(sID);
                                    startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            if (mallExchangeRecordList.IsRunning()) {
                                                mallExchangeRecordList.Cancel();
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                            .show();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (mallExchangeRecordList != null) {
            mallExchangeRecordList.Cancel();
            mallExchangeRecordList.SetListener(null, null);
            mallExchangeRecordList = null;
        }

        super.onDestroy();
    }

    /**
     * Results from other fragments are ignored on this page.
     */
    @Override
    public void onFragmentResult(int messageIn, int resultCode, Intent data) {
    }

    /**
     * Handles the result of the receipt confirmation and returns early once the view is gone. A
     * result of 0 reports RESULT_OK, which the list page's onFragmentResult answers with a
     * refresh, and then re-requests the info so the status changes to received. Any other result
     * only dismisses the wait dialog.
     */
    @Override
    public void OnRequestFinish(int result) {
        if (getView() == null) {
            return;
        }

        cancelWait();

        if (result == 0) {
            ((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
            if (mallExchangeRecordList != null) {
                mallExchangeRecordList.RequestInfo(sID);
            }
        }
    }

    @Override
    public void OnUpdateDataProgress(int progress) {

    }

    /**
     * Returns early if the view has already been destroyed. On result 0 with at least one item,
     * the views are filled in. showCallbackMsg is called with every result code, including
     * success.
     */
    @Override
    public void OnUpdateDataFinish(int result) {
        if (getView() == null) {
            return;
        }

        cancelWait();

        if (result == 0) {
            if (mallExchangeRecordList != null && mallExchangeRecordList.size() > 0) {
                updateUI();
            }
        }

        showCallbackMsg(result);
    }
}
