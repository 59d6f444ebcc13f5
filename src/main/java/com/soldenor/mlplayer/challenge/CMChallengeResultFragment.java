/*
 * Shows the outcome of a challenge level: a pass or fail state and image, the marks, and a button
 * to go on or retry. Arguments from newInstance are read in onActivityCreated, which binds the
 * views, sizes the status panel and then either fills the UI from the CMChallengeLevelResult
 * instance at once or, while its request is still running, waits on a listener that fills it on
 * success. The button hands a result code to the host activity through setFragmentResult and then
 * closes. onDestroyView cancels the request and clears the listener, so no callback reaches a view
 * that is gone.
 */
package com.soldenor.mlplayer.challenge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMChallengeLevelResult;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.wdxuexi.R;

public class CMChallengeResultFragment extends BaseFragment {

	/**
	 * Codes given to the host activity's setFragmentResult when the button is tapped: NEXT after
	 * passing a level that is not the end, RETRY after a fail.
	 */
	public static final int LEVEL_RESULT_PARAMS_NEXT = 11;
	public static final int LEVEL_RESULT_PARAMS_RETRY = 12;
	
	private String sID;
	private String sTitle;
	
	private CMChallengeLevelResult cmChallengeLevelResult;
	
	/**
	 * showCredit must not be null, because putBoolean unboxes it and a null would throw
	 * NullPointerException.
	 */
	public static CMChallengeResultFragment newInstance(String id, String title, Boolean showCredit) {
		CMChallengeResultFragment instance = new CMChallengeResultFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("title", title);
		args.putBoolean("showCredit", showCredit);
		instance.setArguments(args);
		return instance;
	}
	
	TextView  challege_state;
	TextView  current_creidt;
	TextView  pass_credit;
	TextView  total_credit;
	TextView  answer_credit;
	ImageView imageView;
	LinearLayout layoutDesc;

	ViewGroup current_creidt_layout;
	ViewGroup current_status_layout;

    ViewGroup btn_challenge;
    TextView txt_msg;
    View blank_top;
    View blank_bottom;
    TextView challege_state_desc;

	/**
	 * When true, the credit description block is shown and the spacer choice in updateUi changes.
	 */
	boolean showCredit = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		final View view = inflater.inflate(R.layout.ui_challenge_result, container, false);

        layoutDesc = (LinearLayout)view.findViewById(R.id.layoutDesc);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setLeftBack();
		
		sID = getArguments().getString("id");
		sTitle = getArguments().getString("title");
		showCredit = getArguments().getBoolean("showCredit");
		
		if(TextUtils.isEmpty(sTitle)) {
			setTitle(getString(R.string.challenge_result));
		} else {
			setTitle(sTitle);
		}
		
		challege_state = (TextView)getView().findViewById(R.id.challege_state);
		current_creidt = (TextView)getView().findViewById(R.id.current_creidt);
		pass_credit = (TextView)getView().findViewById(R.id.pass_credit);
		total_credit = (TextView)getView().findViewById(R.id.total_credit);
		answer_credit = (TextView)getView().findViewById(R.id.answer_credit);
		imageView = (ImageView)getView().findViewById(R.id.imageView);
		current_creidt_layout = (ViewGroup)getView().findViewById(R.id.current_creidt_layout);
		current_status_layout = (ViewGroup)getView().findViewById(R.id.current_status_layout);
		
		// Status panel keeps a 660x563 aspect ratio; the score circle is a third of its width
		int iWith = CMGlobal.mWidth-getResources().getDimensionPixelOffset(R.dimen.padding_normal)*4;
		// Example: with mWidth 1080 and padding_normal 16px, iWith is 1080 - 64 = 1016, the height
		// is 1016*563/660 = 866 after integer division, and the score circle below is 1016/3 = 338
		// square.
		current_status_layout.getLayoutParams().width = iWith;
		current_status_layout.getLayoutParams().height = iWith * 563 / 660;
		
		current_creidt_layout.getLayoutParams().width = iWith/3;
		current_creidt_layout.getLayoutParams().height = iWith/3;
		
		
		btn_challenge = (ViewGroup)getView().findViewById(R.id.btn_challenge);
		blank_top = getView().findViewById(R.id.blank_top);
		blank_bottom = getView().findViewById(R.id.blank_bottom);
		txt_msg = (TextView)getView().findViewById(R.id.txt_msg);

		challege_state_desc = (TextView)getView().findViewById(R.id.challege_state_desc);

		setMenu(R.menu.menu_rank);
		setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// With no challenge item in the global UI data, the click is still consumed but no
				// rank list opens.
				if(CMGlobal.getInstance().mChallengeUIData.item == null) return true;
				CMChallengeRankListFragment fragment = CMChallengeRankListFragment.newInstance(CMGlobal.getInstance().mChallengeUIData.item.GetID()); 
				((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
				return true;
			}
		});
		
		// Keeps any reference already held; otherwise it takes the one from GetInstance, which
		// onDestroyView later clears.
		if(cmChallengeLevelResult == null) cmChallengeLevelResult = CMChallengeLevelResult.GetInstance();
		
		// A running request means the marks are not ready yet, so the UI is filled from the
		// callback instead of now.
		if (cmChallengeLevelResult.IsRunning()) {
			
			cmChallengeLevelResult.SetListener(null, new IMCommon.IMSimpleResultListener() {
				
				@Override
				public void OnRequestFinish(int nRet) {
					
					// The listener is cleared before anything else, so each registration is
					// handled at most once.
					cmChallengeLevelResult.SetListener(null, null);
					
					// A null view means the view was destroyed while waiting, so no widget may be
					// touched.
					if(getView() == null) return;
					
					cancelWait();
					// Only a return of 0 fills the UI; showCallbackMsg reports the outcome for
					// every code.
					if(nRet == 0){
						updateUi();						
					} 
					showCallbackMsg(nRet);
					
				}
			});
			
		} else {
			updateUi();
		}
		
	}
	
	@Override
	public void onDestroyView() {
		
		// Cancel stops a pending request, and dropping the reference makes the next
		// onActivityCreated fetch the instance again.
		if(cmChallengeLevelResult != null) {
			cmChallengeLevelResult.Cancel();
			cmChallengeLevelResult.SetListener(null, null);
			cmChallengeLevelResult = null;
		}
		
		super.onDestroyView();
	}
	
	private void updateUi() {
		
		// The button starts hidden and is shown in two cases: result 1 with GetIsEnd 0 leads to
		// the next level, and any result other than 1 offers a retry. A pass with GetIsEnd not 0
		// leaves it hidden.
		btn_challenge.setVisibility(View.GONE);
		
		
		if(cmChallengeLevelResult.GetResult() == 1 && cmChallengeLevelResult.GetIsEnd() == 0)
		{
			
			btn_challenge.setVisibility(View.VISIBLE);
			txt_msg.setText(getString(R.string.challenge_to_next_level));
			btn_challenge.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((BaseActivity)getActivity()).setFragmentResult(LEVEL_RESULT_PARAMS_NEXT);
					finish();
				}
			});
		}
		else if(cmChallengeLevelResult.GetResult() != 1)
		{
			
			btn_challenge.setVisibility(View.VISIBLE);
			txt_msg.setText(getString(R.string.restart_challenge));
			btn_challenge.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((BaseActivity)getActivity()).setFragmentResult(LEVEL_RESULT_PARAMS_RETRY);
					finish();
				}
			});
		}
		
		
		// The pass description appears only when the result is 1.
		challege_state_desc.setVisibility(View.GONE);
		if(cmChallengeLevelResult.GetResult() == 1)
		{
			
			challege_state_desc.setVisibility(View.VISIBLE);
			challege_state_desc.setText(getString(R.string.challenge_pass_desc));
			challege_state.setText(getString(R.string.challenge_success));
			imageView.setImageResource(R.drawable.challenge_success);
			
		}
		else
		{
			challege_state.setText(getString(R.string.challenge_fail));
			imageView.setImageResource(R.drawable.challenge_fail);
		}
		layoutDesc.setVisibility(showCredit?View.VISIBLE:View.GONE);

		// Spacers balance the layout: credit shown with the button uses the bottom spacer, credit
		// without the button uses the top one, the button without credit uses both, and neither
		// uses none.
		blank_top.setVisibility(View.GONE);
		blank_bottom.setVisibility(View.GONE);
		if(showCredit && btn_challenge.getVisibility() == View.VISIBLE)
        {
            blank_bottom.setVisibility(View.VISIBLE);
        }
        else if(showCredit && btn_challenge.getVisibility() != View.VISIBLE)
        {
            blank_top.setVisibility(View.VISIBLE);
        }
        else if(!showCredit && btn_challenge.getVisibility() == View.VISIBLE)
        {
            blank_top.setVisibility(View.VISIBLE);
            blank_bottom.setVisibility(View.VISIBLE);
        }

		// Each mark is shown as a plain decimal number.
		current_creidt.setText(String.valueOf(cmChallengeLevelResult.GetMark()));
		pass_credit.setText(String.valueOf(cmChallengeLevelResult.GetPassMark()));
		total_credit.setText(String.valueOf(cmChallengeLevelResult.GetTotleMark()));
		answer_credit.setText(String.valueOf(cmChallengeLevelResult.GetAnswerMark()));

	}
}
