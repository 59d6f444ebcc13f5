/*
 * Collects the contact phone and, for postal delivery, an address for exchanging one mall item,
 * then submits the exchange through a CMMallGoodsList and reports the outcome. The item id, title,
 * thumbnail and coin value come in through newInstance arguments and fill the summary views.
 * Submitting validates the form, asks for confirmation, starts the request and shows a cancellable
 * wait dialog. OnRequestFinish, registered as the list's listener, closes the wait, opens the
 * result fragment and relays whatever result that fragment returns to the host activity before
 * finishing.
 */
package com.soldenor.mlplayer.credit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMMallGoodsList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

/**
 * Receives the exchange outcome through OnRequestFinish and the result fragment's answer through
 * onFragmentResult.
 */
public class CMCreditMallGoodsExchangeFragment extends BaseFragment implements IMCommon.IMSimpleResultListener , BaseActivity.OnFragmentResultListener{
	public final static int REQUEST_EXCHANGE_RESULT_CODE = 10;
	String mTitle,sID;
	String sThumb;
	SimpleDraweeView image;
	TextView title;
	TextView exchangeGoldCount;
	TextView addressEditCount;
	EditText contactContent;
	EditText address;
	Button postCheckBox,oneselfCheckBox;
	Button submitBtn;
	int nValue;
	CMMallGoodsList mallGoodsList;
	TextView receiveAddress;
	View line2;
	
	/**
	 * Packs the item into arguments whose keys must match the ones onCreate reads back.
	 */
	public static CMCreditMallGoodsExchangeFragment newInstance(String id,String title, String thumb,int value){
		CMCreditMallGoodsExchangeFragment fragment = new CMCreditMallGoodsExchangeFragment();
		Bundle args = new Bundle();
		args.putString("title",title);
		args.putString("id", id);
		args.putString("thumb", thumb);
		args.putInt("value", value);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle = getArguments().getString("title");
		// The id defaults to an empty string when absent; the other string arguments stay null.
		sID = getArguments().getString("id","");
		sThumb = getArguments().getString("thumb");
		nValue = getArguments().getInt("value");
	}
	
	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_mall_goods_exchange, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity() instanceof CMMainUI) {
			setLeftNavNone();
		} else {
			setLeftBack();
		}
		
		setTitle(R.string.input_info);
		image = (SimpleDraweeView) getView().findViewById(R.id.image);
		title = (TextView) getView().findViewById(R.id.title);
		exchangeGoldCount = (TextView) getView().findViewById(R.id.exchangeGoldCount);
		addressEditCount = (TextView) getView().findViewById(R.id.addressEditCount);
		contactContent = (EditText) getView().findViewById(R.id.contactContent);
		address = (EditText) getView().findViewById(R.id.address);
		postCheckBox = (Button) getView().findViewById(R.id.postCheckBox);
		oneselfCheckBox = (Button) getView().findViewById(R.id.oneselfCheckBox);
		submitBtn = (Button) getView().findViewById(R.id.submitBtn);
		receiveAddress = (TextView) getView().findViewById(R.id.receiveAddress);
		line2 = (View) getView().findViewById(R.id.line2);
		// The thumbnail argument is parsed as a URI and loaded by the Fresco view.
		image.setImageURI(Uri.parse(sThumb));
		title.setText(mTitle);
		exchangeGoldCount.setText(String.valueOf(nValue));
		// The two buttons act as a radio pair through their selected state, and postal delivery
		// starts selected, so the address fields start visible.
		postCheckBox.setSelected(true);
		oneselfCheckBox.setSelected(false);
		
		// The counter starts at 0 of 100 and is refreshed on every edit; it only displays the
		// length and does not cap it.
		addressEditCount.setText(Html.fromHtml(getString(R.string.content_continue, 0, 100)));

		postCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				address.setVisibility(View.VISIBLE);
				addressEditCount.setVisibility(View.VISIBLE);
				receiveAddress.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				postCheckBox.setSelected(true);
				oneselfCheckBox.setSelected(false);
			}
		});

		oneselfCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing the address also resets the counter through the TextWatcher below, so
				// switching back to postal delivery starts from 0 characters.
				address.setText("");
				address.setVisibility(View.GONE);
				addressEditCount.setVisibility(View.GONE);
				receiveAddress.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
				oneselfCheckBox.setSelected(true);
                postCheckBox.setSelected(false);
			}
		});

		address.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// For example, typing a 12-character address shows the content_continue text
				// filled with 12 and 100.
				addressEditCount.setText(Html.fromHtml(getString(R.string.content_continue, arg0.length(),100)));
			}
		});

		// Created once, so the same list object is later asked for the record id and cancelled in
		// onDestroy.
		if (mallGoodsList == null){
			mallGoodsList = new CMMallGoodsList();
		}
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Phone checks run in order: an empty field gets its own message before the length
				// test.
				if(contactContent.getText().toString().trim().length() == 0){
					toastShow(R.string.phone_empty);
					return;
				}
				
				// The trimmed phone must be exactly 11 characters; "138 0000 0000" trims to 13 and
				// is rejected, since trim removes only leading and trailing spaces.
				if(contactContent.getText().toString().trim().length() != 11){
					toastShow(R.string.right_phone_pattern);
					return;
				}
				
				// An address is required only while postal delivery is selected.
				if(postCheckBox.isSelected() && TextUtils.isEmpty(address.getText().toString().trim())){
					toastShow(R.string.post_address_empty);
					return;
				}
				
				DialogUtils.createAlertDialog(getActivity())
						.setMessage(R.string.confirm_exchange)
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Self pickup sends an empty address even if the field once held
								// text.
								if(postCheckBox.isSelected()){
									mallGoodsList.ExchangeGoods(sID,contactContent.getText().toString(),address.getText().toString());
								}else{
									mallGoodsList.ExchangeGoods(sID,contactContent.getText().toString(),"");
								}
								
								// Cancelling the wait dialog stops the request only while it is
								// still running.
								startWait(getString(R.string.committing),new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										if ((mallGoodsList != null) && mallGoodsList.IsRunning()) {
											mallGoodsList.Cancel();
										}
									}
								});
							}
						})
						.setNegativeButton(R.string.cancel,null)
						.create().show();
			}
		});
		
		// Registers this fragment as the second listener argument, so OnRequestFinish is called
		// when the exchange request completes.
		mallGoodsList.SetListener(null,this);
	}
	
	@Override
	public void onDestroy() {
		// Cancels any pending request and clears the listener before dropping the list.
		if (mallGoodsList != null){
			mallGoodsList.Cancel();
			mallGoodsList.SetListener(null,null);
			mallGoodsList = null;
		}
		super.onDestroy();
	}

	@Override
	public void OnRequestFinish(int nResult) {
		// Once the view is gone the form fields can no longer be read, so the result is ignored.
		if(getView() == null) return;
		cancelWait();
		// Delivery mode is passed as 1 for postal and 0 for self pickup, with the address blanked
		// for self pickup, alongside the raw result code and the record id from the list.
		CMCreditMallGoodsExchangeResultFragment dialog = CMCreditMallGoodsExchangeResultFragment.newInstance(sID, mTitle,
				contactContent.getText().toString().trim(), postCheckBox.isSelected() ? address.getText().toString() : "", nValue,
				postCheckBox.isSelected() ? 1 : 0, nResult, mallGoodsList.GetRecordID());
		((BaseActivity)getActivity()).startDialogFragmentForResult(dialog, REQUEST_EXCHANGE_RESULT_CODE, this);
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 and RESULT_OK from the result fragment are passed up unchanged, and the
		// form closes whatever the code was.
		if(resultCode == 20){
			((BaseActivity)getActivity()).setFragmentResult(20);
		}
		if(resultCode == Activity.RESULT_OK ){
			((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK);
		}
		finish();
	}
}
