/*
 * Shows one training's apply details and lets the user apply, cancel an application, open the
 * review screen or open the training itself. onActivityCreated resolves the item, registers this
 * fragment as both of its listeners and requests fresh data. OnUpdateDataFinish then either
 * redraws through updateUi or shows a non-cancelable dialog that closes the screen.
 * OnRequestFinish handles the result of Apply or CancelApply: it sets the item's flag, hands a
 * result to the host activity and reloads. The mflag and defFlag fields carry state between these
 * callbacks: which request was last sent, and the flag first seen.
 */
package com.soldenor.mlplayer.train;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTrainApplyItem;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

public class CMApplyInfoFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener{
    /**
     * Only 0 lets the item come from the global train UI data; any other value always builds a new
     * item from the "id" argument.
     */
    private int mode = 0;
    private TTrainApplyItem item = null;
	TextView textTitle;
	TextView textDesc;
	TextView textTrainTime;
	TextView textAddr;
	TextView textApplyTime;
	TextView textPlanNum;
	LinearLayout btnApply;
	TextView textMsg;
	View content;

	/**
	 * True after Apply is sent and false after CancelApply; OnRequestFinish reads it to choose the
	 * new flag on success.
	 */
	private boolean mflag = true;
	/**
	 * Flag as first seen, empty until known; OnRequestFinish compares against it to decide whether
	 * the list index goes back to the caller.
	 */
	private String defFlag = "";
	
	Button btnReview = null;

	/**
	 * The "index" argument is not used here except to be echoed in the activity result when the
	 * apply state has changed.
	 */
	public static CMApplyInfoFragment newInstance(String id, int mode, int index) {
		CMApplyInfoFragment fragment = new CMApplyInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putInt("mode", mode);
		bundle.putInt("index", index);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_train_apply_info, container, false);
		// Looked up here because updateUi shows or hides it and needs it on every redraw.
		btnReview = (Button)view.findViewById(R.id.btnReview);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mode = getArguments().getInt("mode", 0);

		setLeftBack();
		setTitle(getString(R.string.train_apply_info));
		// This menu is visible only until the first redraw; updateUi clears it and adds it back
		// only for an applied item whose cancel is allowed.
		setMenu(R.menu.menu_cancelapply);
		setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				DialogUtils.createAlertDialog(getActivity()).setMessage(R.string.msg_train_cancel_apply_title).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// CancelApply returns true only when the request was started, so the wait
						// dialog and mflag change happen only then; mflag false makes
						// OnRequestFinish set "noapply".
						if(CMApplyInfoFragment.this.item.CancelApply()) {
							mflag = false;
							// Dismissing the wait dialog cancels the item's pending request, so no
							// finish callback should arrive for it.
							startWait(getString(R.string.msg_train_cancel_appling), new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									if(CMApplyInfoFragment.this.item!=null){
										CMApplyInfoFragment.this.item.Cancel();
									}
								}
							});
						}
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
				return true;
			}
		});

		textTitle = (TextView) getView().findViewById(R.id.title);
		textDesc = (TextView) getView().findViewById(R.id.desc);
		textTrainTime = (TextView) getView().findViewById(R.id.traintime);
		textAddr = (TextView) getView().findViewById(R.id.address);
		textApplyTime = (TextView) getView().findViewById(R.id.applytime);
		textPlanNum = (TextView) getView().findViewById(R.id.plan_num);
		btnApply=(LinearLayout)getView().findViewById(R.id.btn_apply);
		textMsg=(TextView)getView().findViewById(R.id.text_msg);
		content = getView().findViewById(R.id.content);

		// Content stays hidden until updateUi has real data to show.
		content.setVisibility(View.GONE);

		if(mode==0){
            item = CMGlobal.getInstance().mTrainUIData.applyItem;
		}

		// Without a cached item, one is built from the id; an empty or missing id returns before
		// listeners and the request are set, leaving the screen empty.
		if(item==null){
			item=new TTrainApplyItem();
			String id=getArguments().getString("id");
			if(id==null||id.length()==0){
				return;
			}
			item.SetID(id);
		}else {
			// A cached item is drawn at once and its flag remembered, while loadTrainInfo below
			// refreshes it.
			defFlag = item.GetFlag();
			updateUi();
		}
		// Listeners must be set before the request so its callbacks reach this fragment.
		item.SetListener(this,this);
		loadTrainInfo();
	}
	@Override
	public void onDestroyView() {
		// Cancels any pending request; the callbacks also return early when the view is already
		// gone.
		if(item!=null){
			item.Cancel();
		}
		super.onDestroyView();
	}
	private void loadTrainInfo(){
		// The wait dialog appears only when RequestInfo accepted the request.
		if(item.RequestInfo()){
			startWait();
		}
	}
	private void updateUi(){
		content.setVisibility(View.VISIBLE);
		textTitle.setText(item.GetTitle());

		setMenu(0);
		String desc=item.GetDesc();
		// An empty description shows a placeholder string instead of a blank line.
		textDesc.setText(TextUtils.isEmpty(desc)?getString(R.string.justempty):desc);
		textTrainTime.setText(item.GetTrainTime());
		textAddr.setText(item.GetAddress());
		textApplyTime.setText(item.GetApplyTime());
		textPlanNum.setText(item.GetPlanPerson());

        // The review button appears only when GetEnableReview is exactly 1; any other value hides
        // it.
        if(item.GetEnableReview() == 1) {
            btnReview.setVisibility(View.VISIBLE);
            btnReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMReviewFragment fragment = CMReviewFragment.newInstance(item.GetTrainID());
                    ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                }
            });
        } else {
            btnReview.setVisibility(View.GONE);
        }

		// Branch order matters: a teacher gets the open-training button whatever the flag;
		// otherwise "noapply" and "applied" are handled, and any other flag is shown as apply
		// ended with the button disabled.
		if(item.GetIsTeacher()){
			textMsg.setTextColor(getResources().getColor(R.color.white));
			textMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			textMsg.setText(R.string.train_isteacher);
			btnApply.setEnabled(true);
			btnApply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CMMyTrainTabStripFragment fragment = CMMyTrainTabStripFragment.newInstance(item.GetTrainID(), 1, false);
					((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
				}
			});
		}else if(item.GetFlag().equals("noapply")){
			btnApply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(item.Apply()) {
						mflag = true;
						startWait(getString(R.string.train_appling), new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if(CMApplyInfoFragment.this.item != null) {
									CMApplyInfoFragment.this.item.Cancel();
								}
							}
						});
					}
				}
			});
			
			// 0 means applying is open and 1 means the quota is full; any other value leaves the
			// message text and the button's enabled state as they were.
			if (item.GetEnableApply() == 0) {
				SpannableStringBuilder msg = new SpannableStringBuilder(getString(R.string.train_want_apply) + " ");
				
				SpannableStringBuilder apply_num = new SpannableStringBuilder(getString(R.string.train_applied_num, item.GetAppliedNum()));
				AbsoluteSizeSpan fontSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.text_small_less));
				// The size span covers only the applied-count text, so after appending, the prompt
				// keeps its normal size and only the count is drawn smaller.
				apply_num.setSpan(fontSpan, 0, apply_num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				msg.append(apply_num);
				textMsg.setText(msg);
				textMsg.setTextColor(getResources().getColor(R.color.white));
				btnApply.setEnabled(true);
			} else if (item.GetEnableApply() == 1) {
				textMsg.setText(getString(R.string.train_apply_outnum));
				textMsg.setTextColor(getResources().getColor(R.color.text_light));
				btnApply.setEnabled(false);
			}
			textMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}else if(item.GetFlag().equals("applied")){
			btnApply.setEnabled(false);
			btnApply.setOnClickListener(null);
			String msg="";
			int msgcolor=0;
			// Defaults to the warning icon; only a rejection (case 2) keeps it, every other case
			// clears it.
			int resIco=R.drawable.ic_warn;
			// Case 1 re-enables the button to open the training; cases 0 and 2 leave it disabled.
			// Any other value ends with an empty message and color 0.
			switch (item.GetIsPass()){
			case 0:
				msg=getString(R.string.train_applied_auditing1);
				msgcolor=getResources().getColor(R.color.text_light);
				resIco=0;
				break;
			case 1:
				msg=getString(R.string.train_applied_success1);
				msgcolor=getResources().getColor(R.color.white);
				resIco=0;
				btnApply.setEnabled(true);
				btnApply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CMMyTrainTabStripFragment fragment = CMMyTrainTabStripFragment.newInstance(item.GetTrainID(), 1, false);
						((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
					}
				});
				break;
			case 2:
				// rejected: keep the warning icon
				msg=getString(R.string.train_applied_nopass);
				msgcolor=getResources().getColor(R.color.text_light);
				break;
			default:
				resIco=0;
				break;
			}
			// The cancel menu returns only when the item allows cancelling.
			if (item.GetEnableCancelApply()!=0) {
				setMenu(R.menu.menu_cancelapply);
			}
			textMsg.setTextColor(msgcolor);
			textMsg.setCompoundDrawablesWithIntrinsicBounds(resIco, 0, 0, 0);
			textMsg.setText(msg);
		}else {
			textMsg.setText(R.string.train_apply_end);
			btnApply.setEnabled(false);
			textMsg.setTextColor(getResources().getColor(R.color.state_warn));
			textMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warn, 0, 0, 0);
		}
	}
	@Override
	public void OnUpdateDataProgress(int progress) {
	}
	@Override
	public void OnUpdateDataFinish(int errcode) {
		// The response may arrive after the view is destroyed; nothing is touched then.
		if(getView()==null){
			return;
		}
		cancelWait();
        String myTrain = getResources().getString(R.string.my_train);
		// On success defFlag is set only if still empty, so the flag of a cached item stays the
		// baseline.
		if(errcode == 0){
			updateUi();
			if(defFlag.equals("")){
				defFlag = item.GetFlag();
			}
		}else if(errcode==-17){
            DialogUtils.createAlertDialog(getActivity())
                    .setMessage(getResources().getString(R.string.nopowerbyflag, myTrain))
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false).create().show();
		}else if(errcode==-30){
            DialogUtils.createAlertDialog(getActivity())
                    .setMessage(getResources().getString(R.string.nostartbyflag, myTrain))
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false).create().show();
		}else if(errcode==-31){
            DialogUtils.createAlertDialog(getActivity())
                    .setMessage(getResources().getString(R.string.outdatebyflag, myTrain))
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false).create().show();
		}else if(errcode==-44||errcode==4
				||errcode==-33||errcode==-26){
            DialogUtils.createAlertDialog(getActivity())
                    .setMessage(getResources().getString(R.string.noresourcebyflag, myTrain))
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false).create().show();
		}else if(errcode==-43){
            DialogUtils.createAlertDialog(getActivity())
                    .setMessage(getResources().getString(R.string.applynostartbyflag, myTrain))
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false).create().show();
		}else if(errcode==-45){
            DialogUtils.createAlertDialog(getActivity())
                    .setMessage(getResources().getString(R.string.applyendbyflag, myTrain))
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false).create().show();
		}else {
			// Codes not listed above fall through to showCallbackMsg.
			showCallbackMsg(errcode);
		}
	}
	@Override
	public void OnRequestFinish(int errcode) {
		if(getView()==null){
            return;
        }
		// Reset so only a message chosen below goes with this result.
		toastStr = null;

		cancelWait();
		if(errcode==0){
			Intent i = new Intent();

			// The flag is set locally at once, based on which request was sent, before the reload
			// confirms it.
			if(mflag) {
				item.SetFlag("applied");
				toastStr = getString(R.string.train_applied_success);
			}
			else {
				item.SetFlag("noapply");
				toastStr = getString(R.string.train_cancel_applied_success);
			}
			//刷新列表
			if(!defFlag.equals(item.GetFlag())) {
				i.putExtra("index", getArguments().getInt("index"));
			}
			getActivity().setResult(Activity.RESULT_OK, i);
			// Reload so counts and state come back from the data source; OnUpdateDataFinish then
			// redraws.
			loadTrainInfo();
		} else {
			cancelWait();
			if(errcode==-30) {//培训可报名时间未开始
				toastStr = getString(R.string.train_apply_nostart);
			}
			else if(errcode==-31) {
				toastStr = getString(R.string.train_apply_end);
			}
			else if(errcode==-32) {
				toastStr = getString(R.string.train_apply_cancel);
			}
			else if(errcode == -14){//重复申请
				toastStr = getString(R.string.train_apply_repet);
			}
			else if(errcode==-26 ||
					errcode==-33 ||
					errcode==-17){
				toastStr = getString(R.string.train_apply_nothing);
			}
			else if(errcode==-34){
				toastStr = getString(R.string.train_apply_outnum);
				item.SetEnableApply(1);
				updateUi();
			}
		}
		// Runs for both success and failure, after toastStr has been chosen above.
		showCallbackMsg(errcode);
	}
}
