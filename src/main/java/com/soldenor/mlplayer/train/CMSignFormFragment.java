/*
 * Shows the sign-in progress of one training sign-in, lists the members still counted by the sign
 * list four to a row, and lets the user send a push with a 30-second cooldown. onActivityCreated
 * builds a CMMyTrainSignList that reports back to this fragment, then requests the first page.
 * OnUpdateDataFinish rebuilds the content on a refresh and otherwise only updates the list. The
 * push button calls PushMemberSign, and OnRequestFinish handles that result. startTimer posts a
 * runnable on the push button that counts the shared duration field down once a second.
 */
package com.soldenor.mlplayer.train;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMMyTrainSignList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.CMPersonInfoFragment;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

@SuppressWarnings("ALL")
public class CMSignFormFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener{
	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private final static String ARGS_SIGNIN_ID	= "ARGS_SIGNIN_ID";
    private final static String ARGS_TITLE = "ARGS_TITLE";

	private String	mSignID			= null;
	private String  mTitle          = null;
	private CMMyTrainSignList mMyTrainSignList = null;
	private NormalHolder normalHolder = null;
	/**
	 * DURATION is the full cooldown; duration holds the seconds still left, counted down by the
	 * runnable and read when the button text is formatted.
	 */
	private final static int DURATION = 30;	//30秒
    private long duration = 0;	//单位：秒
	/**
	 * Built on the first startTimer call and reused for every later countdown.
	 */
	private Runnable runnable = null;
	/**
	 * Holds either the completed layout or the normal layout; it is emptied on each refresh.
	 */
	private ViewGroup layoutContent	= null;

	public static CMSignFormFragment	newInstance(String signID, String title) {
		Bundle bundle; {
			bundle = new Bundle();
			bundle.putString(ARGS_SIGNIN_ID, signID);
			bundle.putString(ARGS_TITLE, title);
		}
		CMSignFormFragment fragment = new CMSignFormFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced without a check, so the fragment has to be created
		// through newInstance.
		mSignID				= getArguments().getString(ARGS_SIGNIN_ID);
		mTitle              = getArguments().getString(ARGS_TITLE);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ui_sign_form, container, false);
		layoutContent = (ViewGroup)root.findViewById(R.id.contentLayout);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.signin_form);
		setLeftBack();
		mMyTrainSignList = new CMMyTrainSignList();
		// This fragment gets both the list-update callbacks and the single-request result
		// callbacks.
		mMyTrainSignList.SetListener(this, this);

		requestData();
	}

	private void	requestData() {
		// Asks for the first page for this sign-in id; cancelling the wait dialog cancels that
		// request.
		mMyTrainSignList.GetTrainSignList(0, mSignID);
		startWait(getString(R.string.getingauth), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mMyTrainSignList.Cancel();
			}
		});
	}

	@Override
	public void OnUpdateDataFinish(int nError) {
		// A late callback can arrive after the view is destroyed, so it returns before touching
		// any views.
		if (getView() == null) {
			return;
		}

		cancelWait();
		// Only a refresh rebuilds the layout; load-more results skip straight to the adapter
		// notify below.
		if (mMyTrainSignList.IsRefresh())
		{
			layoutContent.removeAllViews();
			//全部签名完成
			if (mMyTrainSignList.GetTotalCount() <= 0) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.ui_sign_form_all_completed, layoutContent, false);
				normalHolder = new NormalHolder(view);
				layoutContent.addView(view);
			} else {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.ui_sign_form_normal, layoutContent, false);
				normalHolder = new NormalHolder(view);
				layoutContent.addView(view);

				FormAdapter adapter = new FormAdapter(mMyTrainSignList, getActivity());
				normalHolder.recyclerView.setAdapter(adapter);
				normalHolder.recyclerView.setRefreshEnable(false);
				normalHolder.recyclerView.removeItemDecoration();
				normalHolder.recyclerView.setmIXListViewListener(adapter);
                normalHolder.btnPush.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMyTrainSignList.PushMemberSign(mSignID);
                        startWait(getString(R.string.conducting), new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mMyTrainSignList.Cancel();
                            }
                        });
                    }
                });

				// Seconds since the last push, sent as a string that parseInt needs to be a
				// decimal integer. For example, 12 gives duration 18, so the button stays disabled
				// for 18 seconds. A value of 30 or more enables it at once.
				int second = Integer.parseInt(mMyTrainSignList.GetPushDuration(mSignID));
				if (second < DURATION) {
					duration = DURATION - second;
					startTimer();
				} else {
					normalHolder.btnPush.setText(R.string.train_sign_form_push);
					normalHolder.btnPush.setEnabled(true);
				}
			}
			normalHolder.textTitle.setText(mTitle);
			// Shows signed members over all members. For example, 40 members with 10 still listed
			// displays 30 of 40.
			normalHolder.textProgress.setText(getString(R.string.train_signin_form_progress_desc, mMyTrainSignList.GetTrainMemberCount() - mMyTrainSignList.GetTotalCount(), mMyTrainSignList.GetTrainMemberCount()));

            normalHolder.btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CMSignFormDetailFragment fragment = CMSignFormDetailFragment.newInstance(mSignID, mTitle);
                    ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
                }
            });
		}

		// Skipped when the inflated layout has no view with the list's id, because findViewById
		// then returned null.
		if (normalHolder.recyclerView != null) {
			normalHolder.recyclerView.getAdapter().notifyDataSetChanged();
			normalHolder.recyclerView.finishLoad(nError);
		}
		showCallbackMsg(nError);
	}

	@Override
	public void OnUpdateDataProgress(int nTotal) {

	}

	@Override
	public void OnRequestFinish(int nError) {
		if (getView() == null) {
			return;
		}

		cancelWait();
		// On success the full cooldown restarts. Error -34 shows the push-full message and reloads
		// the list through requestData.
		if (nError == 0) {
			toastStr = getString(R.string.train_sign_form_push_success);
			duration = DURATION;
			startTimer();
		} else if (nError == -34) {
		    toastStr = getString(R.string.train_sign_form_push_full);
		    requestData();
        }
		showCallbackMsg(nError);
	}

	private void startTimer() {
		// The button stays disabled until the runnable's countdown reaches zero.
		normalHolder.btnPush.setEnabled(false);
		normalHolder.btnPush.setText(getString(R.string.train_sign_form_push1, duration));
		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					if (getView() == null || normalHolder.btnPush == null) {
						return;
					}

					// Each tick is posted again one second later while time is left. For example,
					// with duration 2 the first tick shows 1 and the second re-enables the button,
					// so enabling comes duration seconds after the start.
					duration--;
					if (duration > 0) {
						normalHolder.btnPush.setText(getString(R.string.train_sign_form_push1, duration));
						normalHolder.btnPush.postDelayed(this, 1000);
					} else {
						normalHolder.btnPush.setText(R.string.train_sign_form_push);
						normalHolder.btnPush.setEnabled(true);
					}
				}
			};
		}
		normalHolder.btnPush.postDelayed(runnable, 1000);
	}


    /**
     * Groups the sign list into rows of four members. It also acts as the load-more listener for
     * the XRecyclerView.
     */
    public static class FormAdapter extends RecyclerView.Adapter<ViewHolder> implements XRecyclerView.IXListViewListener{
		private CMMyTrainSignList list = null;
		private View.OnClickListener onClickListener = null;
		public FormAdapter(CMMyTrainSignList l, final Context cxt) {
			list = l;
			onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tag holds the member ID set during binding; an empty tag opens nothing.
					String userid = (String)view.getTag();
					if (TextUtils.isEmpty(userid)) {
						return;
					}
					CMPersonInfoFragment fragment = CMPersonInfoFragment.newInstance(userid, false, null);
					((BaseActivity)cxt).PushFragmentToDetails(fragment);
				}
			};
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_sign_form, parent, false);
			return new ViewHolder(view, onClickListener);
		}

		// Each row shows up to four members.
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			// Row p covers items 4p to 4p+3. With 10 items, row 2 shows items 8 and 9 and clears
			// the third and fourth slots.
			int index = position * 4;
			int count = list.size();

			CMItem item = list.get(index);
			holder.textTitle1.setText(item.GetTitle());
			holder.textTitle1.setTag(item.GetID());

			int index1 = index + 1;
			if (index1 < count) {
                item = list.get(index1);
                holder.textTitle2.setText(item.GetTitle());
                holder.textTitle2.setTag(item.GetID());
            } else {
                holder.textTitle2.setText(null);
            }

            int index2 = index + 2;
            if (index2 < count) {
                item = list.get(index2);
                holder.textTitle3.setText(item.GetTitle());
                holder.textTitle3.setTag(item.GetID());
            } else {
                holder.textTitle3.setText(null);
            }

            int index3 = index + 3;
            if (index3 < count) {
                item = list.get(index3);
                holder.textTitle4.setText(item.GetTitle());
                holder.textTitle4.setTag(item.GetID());
            } else {
                holder.textTitle4.setText(null);
            }

			// Even rows are marked selected and odd rows unselected, which alternates the row
			// state.
			if (position % 2 == 0 || position == 0) {
				holder.itemView.setSelected(true);
			} else {
				holder.itemView.setSelected(false);
			}
		}

		@Override
		public int getItemCount() {
			int count = list.size();
			// Rounds count/4 up: 10 items give 3 rows, 8 give 2, and 0 give 0.
			return count % 4 == 0 ? count / 4 : count / 4 + 1;
		}

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			// The next page comes back through OnUpdateDataFinish on its non-refresh path, which
			// notifies this adapter.
			list.RequestMore();
		}

		@Override
		public boolean hasMore() {
			return ! list.IsEnd();
		}
	}

	/**
	 * All four name slots share the adapter's one click listener, which reads the member ID from
	 * the clicked view's tag.
	 */
	public static class ViewHolder extends XRecyclerView.ViewHolder {
		TextView textTitle1;
        TextView textTitle2;
        TextView textTitle3;
        TextView textTitle4;
		public ViewHolder(View itemView, View.OnClickListener onClickListener) {
			super(itemView);
			textTitle1 = (TextView) itemView.findViewById(R.id.textTitle1);
            textTitle2 = (TextView) itemView.findViewById(R.id.textTitle2);
            textTitle3 = (TextView) itemView.findViewById(R.id.textTitle3);
            textTitle4 = (TextView) itemView.findViewById(R.id.textTitle4);

            textTitle1.setOnClickListener(onClickListener);
			textTitle2.setOnClickListener(onClickListener);
			textTitle3.setOnClickListener(onClickListener);
			textTitle4.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Used for both the completed and the normal layout; any id a layout lacks leaves its field
	 * null.
	 */
	public static class NormalHolder {
		TextView textTitle;
		TextView textProgress;
		XRecyclerView recyclerView;
		Button btnNext;
		Button btnPush;

		public NormalHolder(View itemView) {
			textTitle = (TextView) itemView.findViewById(R.id.textTitle);
            textProgress = (TextView) itemView.findViewById(R.id.signProgress);
            recyclerView = (XRecyclerView) itemView.findViewById(R.id.recyclerView);
			btnNext = (Button)itemView.findViewById(R.id.btnNext);
			btnPush = (Button)itemView.findViewById(R.id.btnPush);
		}
	}

}
