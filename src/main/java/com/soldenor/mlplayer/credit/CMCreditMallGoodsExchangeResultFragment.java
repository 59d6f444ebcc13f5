/*
 * Shows the outcome of one mall exchange from the values packed into its arguments, with a result
 * code of 0 meaning success and any other code selecting a failure message. The order summary
 * lists title, coin value, delivery mode, phone and address. On success it lets the user open the
 * exchange record in another fragment, and it sets RESULT_OK for its caller at once. The go-back
 * button and the record fragment's answer are relayed upward as result codes before the fragment
 * finishes.
 */
package com.soldenor.mlplayer.credit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.wdxuexi.R;

public class CMCreditMallGoodsExchangeResultFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener{
	/**
	 * Request code used when opening the record-info fragment.
	 */
	public final static int REQUEST_CODE_EXCHANGE_RECORD_INFO = 10;
	ImageView image;
	TextView result;
	TextView desc;
	TextView otherInfo1;
	TextView otherInfo2;
	TextView otherInfo3;
	TextView otherInfo4;
	TextView otherInfo5;
	Button viewExchangeRecord;
	Button goBackBtn;
	String sID, mTitle;
	String sThumb, sPhone;
	int nValue;
	String sAddress;
	int nMode , nResult;
	String sRecordid;
	
	/**
	 * The mode argument is stored under "receivemode": 0 means self pickup and any other value
	 * means postal delivery.
	 */
	public static CMCreditMallGoodsExchangeResultFragment newInstance(String id,String title, String phone,String address,int value,int mode,int result,String recordid){
		CMCreditMallGoodsExchangeResultFragment dialog = new CMCreditMallGoodsExchangeResultFragment();
		Bundle args = new Bundle();
		args.putString("title",title);
		args.putString("id", id);
		args.putString("phone", phone);
		args.putString("address", address);
		args.putInt("value", value);
		args.putInt("receivemode", mode);
		args.putInt("result", result);
		args.putString("recordid", recordid);
		dialog.setArguments(args);
		return dialog;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    mTitle = getArguments().getString("title");
		sID = getArguments().getString("id","");
		sThumb = getArguments().getString("thumb");
		sPhone = getArguments().getString("phone");
		// The address defaults to an empty string, which the summary shows as empty_new.
		sAddress = getArguments().getString("address","");
		nValue = getArguments().getInt("value");
		nMode = getArguments().getInt("receivemode");
		nResult = getArguments().getInt("result");
		sRecordid = getArguments().getString("recordid");
	}
	
	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_mall_goods_exchange_result, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Outside CMMainUI, the back arrow simply finishes without setting a result.
		if (getActivity() instanceof CMMainUI) {
			setLeftNavNone();
		} else {
			setLeftBack();
			setLeftOnClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
		
		// The title and the result block below both branch on the same test, nResult == 0.
		setTitle(nResult == 0 ?R.string.exchange_success : R.string.exchange_failed);
		
		image = (ImageView) getView().findViewById(R.id.image);
		result = (TextView) getView().findViewById(R.id.result);
		desc = (TextView) getView().findViewById(R.id.desc);
		otherInfo1 = (TextView) getView().findViewById(R.id.otherInfo1);
		otherInfo2 = (TextView) getView().findViewById(R.id.otherInfo2);
		otherInfo3 = (TextView) getView().findViewById(R.id.otherInfo3);
		otherInfo4 = (TextView) getView().findViewById(R.id.otherInfo4);
		otherInfo5 = (TextView) getView().findViewById(R.id.otherInfo5);
		viewExchangeRecord = (Button) getView().findViewById(R.id.viewExchangeRecord);
		goBackBtn = (Button) getView().findViewById(R.id.goBackBtn);
		
		if(nResult == 0){
			image.setImageResource(R.drawable.exchange_success);
			result.setText(R.string.exchange_success);
			// The selected state of the result text marks a failure, presumably for styling.
			result.setSelected(false);
			desc.setText(R.string.exchange_submited);
			viewExchangeRecord.setVisibility(View.VISIBLE);
		}else{
			image.setImageResource(R.drawable.exchange_fail);
			result.setText(R.string.exchange_failed);
			result.setSelected(true);
			String sTips = null;
			// Codes -49, -34 and -17 pick the gold_coin_less, product_out_of_stock and
			// exceeded_exchange_quantity messages; any other nonzero code, for example -1, falls
			// back to networkerr.
			if(nResult == -49){
				sTips = getString(R.string.gold_coin_less);
			}else if(nResult == -34){
				sTips = getString(R.string.product_out_of_stock);
			}else if(nResult == -17){
				sTips = getString(R.string.exceeded_exchange_quantity);
			}else{
				sTips = getString(R.string.networkerr);
			}
			desc.setText(sTips);
			// The record link is hidden on failure, so the record fragment can only be opened
			// after success.
			viewExchangeRecord.setVisibility(View.GONE);
		}
		
		otherInfo1.setText(mTitle);
		otherInfo2.setText(""+nValue);
		// For example, a caller passing 1 shows send_post and 0 shows send_oneself.
		otherInfo3.setText(nMode == 0 ? R.string.send_oneself : R.string.send_post);
		otherInfo4.setText(sPhone);
		otherInfo5.setText(TextUtils.isEmpty(sAddress) ? getString(R.string.empty_new) : sAddress);
		
		viewExchangeRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Taps do nothing when no record id came back.
				if(!TextUtils.isEmpty(sRecordid)){
					CMCreditMallExchangeRecordInfoFragment dialog = CMCreditMallExchangeRecordInfoFragment.newInstance(sRecordid);
					((BaseActivity)getActivity()).startDialogFragmentForResult(dialog,REQUEST_CODE_EXCHANGE_RECORD_INFO,CMCreditMallGoodsExchangeResultFragment.this);
				}
            }
        });
		
		goBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		((BaseActivity)getActivity()).setFragmentResult(20);
            	finish();
            }
        });
		
		// On success RESULT_OK is already set before any button is pressed, so the caller gets it
		// even when the user leaves by another route.
		if(nResult == 0) ((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK);
	}


	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Answers from the record-info fragment are passed on only for 20 or RESULT_OK, and this
		// fragment finishes in every case.
		if(resultCode == 20){
			((BaseActivity)getActivity()).setFragmentResult(20);
		}else if(resultCode == Activity.RESULT_OK){
			((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK);
		}
		finish();
	}
}
