/*
 * Runs a prize-wheel screen: it fetches a prize list through CMPrizeList, draws the wheel and the
 * prize list, and performs one draw per button press. A click starts an open-ended spin, and 5
 * seconds later it calls DrawPrize. OnRequestFinish finds the drawn prize's index by ID and tells
 * RotatePan to stop there, and RotatePan's endAnimation shows the result and refreshes the
 * remaining-draw count. RotatePan's startAnimation callback also drives a separate background
 * rotation. The shared isStart flag blocks navigation while a draw is in flight, and callbacks
 * check getView() so results arriving after the view is gone are ignored.
 */
package com.soldenor.mlplayer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMPrizeList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TPrizeItem;
import com.soldenor.mlplayer.ui.RotatePan;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

/**
 * 抽奖
 */
public class CMPrizeDrawFragment extends BaseFragment implements  IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {
	RotatePan rotatePan;
	View startDraw;
	ViewGroup draw_pan_layout;
	TextView draw_surplus_count; // 剩余抽奖次数
	TextView draw_desc;
	TextView draw_notice;
	ImageButton draw_record;
	ViewGroup contentLayout = null;
	View pan_bg;

	RecyclerView recyclerView_setting;
	String title = null;
	CMPrizeList prizeList = null;
	PrizeAdapter adapter = null;
	/**
	 * True from a draw click until OnRequestFinish or endAnimation clears it. While it is true,
	 * back, left-nav and history navigation are blocked or need confirmation.
	 */
	boolean isStart = false;
	/**
	 * Last animation mode given to startAccelerateAnimation; the value 1 marks an endless linear
	 * spin already running.
	 */
	int ntype = 0;
	/**
	 * Kept so that endAnimation can dismiss a still-open exit confirmation before showing the
	 * result.
	 */
	AlertDialog exitDialog = null;

	public static final String ARGS_TITLE = "title";
	public static CMPrizeDrawFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString(ARGS_TITLE, title);
		CMPrizeDrawFragment fragment = new CMPrizeDrawFragment();
        fragment.setArguments(args);
        return fragment;
    }

	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be built through
        // newInstance.
        title = getArguments().getString(ARGS_TITLE, null);
		StatusBarUtil.StatusBarLightMode(getActivity(), false);
    }

	@Override
	public void onDestroy() {
		// Detaching the listener and clearing prizeList stops wheel and network callbacks after
		// destroy. The delayed DrawPrize runnable also becomes a no-op because it checks prizeList
		// for null.
		if (rotatePan != null) {
			rotatePan.setAnimationListener(null);
		}

		if (pan_bg != null) {
			pan_bg.clearAnimation();
		}

		if (prizeList != null) {
			prizeList.Cancel();
			prizeList = null;
		}
		super.onDestroy();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.ui_prize_draw, container, false);
		pan_bg = view.findViewById(R.id.pan_bg);
		recyclerView_setting = view.findViewById(R.id.recyclerView_setting);
		contentLayout = view.findViewById(R.id.contentLayout);
		draw_record = view.findViewById(R.id.draw_record);
		draw_desc = view.findViewById(R.id.draw_desc);
		draw_notice = view.findViewById(R.id.draw_notice);
		draw_surplus_count = view.findViewById(R.id.draw_surplus_count);
		rotatePan = view.findViewById(R.id.rotatePan);
		rotatePan.setAnimationListener(new RotatePan.AnimationStartAndEndListener() {
			@Override
			public void endAnimation(int position) {
				pan_bg.clearAnimation();
				startDraw.setEnabled(true);
				isStart = false;

				// A position of -1 means the wheel stopped without a target, so no result is
				// shown. A level of 0 selects the nothing-won text, and any other level formats
				// the title and prize title into an HTML message.
				if (position != -1 && prizeList.get(position) != null) {
					TPrizeItem item = prizeList.get(position);

					String sMessage;
					if (item.GetLevel() == 0) {
						sMessage = getString(R.string.prize_draw_nothing);
					} else {
						sMessage = getString(R.string.prize_draw_something, item.GetTitle(), item.GetPrizeTitle());
					}

					if (exitDialog != null && exitDialog.isShowing()) {
						exitDialog.dismiss();
					}

					DialogUtils.createAlertDialog(getActivity())
							.setMessage(Html.fromHtml(sMessage))
							.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							})
							.show().setCancelable(false);

					draw_surplus_count.setText(
							getString(R.string.prize_draw_times, prizeList.GetDrawCount()));

					// The button is re-enabled only if draws remain. For example, a count of 0
					// leaves it disabled.
					startDraw.setEnabled(prizeList.GetDrawCount() > 0);
				}
			}

			@Override
			public void startAnimation(float fromDegree, float toDegree, long animTime, int repeatFlag) {

				// Mirrors each wheel animation phase onto the background view.
				startAccelerateAnimation(fromDegree, toDegree, animTime, repeatFlag);
			}
		});

		startDraw = view.findViewById(R.id.start);
		// Stays disabled until updateView has a valid 8-item list with draws remaining.
		startDraw.setEnabled(false);
		startDraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the wheel, starts an untargeted spin and marks the draw as pending. The
				// actual request goes out after a 5000 ms delay while the wheel keeps turning.
				rotatePan.reset();

				isStart = true;
				startDraw.setEnabled(false);
				rotatePan.startRotate(-1, 0);
				rotatePan.setFlagAndPosition(false, -1, true);

				recyclerView_setting.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (prizeList != null) {
							prizeList.DrawPrize();
						}
					}
				}, 5000);
			}
		});

		draw_pan_layout = view.findViewById(R.id.draw_pan_layout);
		ViewGroup.LayoutParams layoutParams = draw_pan_layout.getLayoutParams();
        CMGlobal.getScreenSize();

		// Uses the smaller screen side minus padding on both edges. For example, on a 1080x1920
		// screen with 40 px padding, 1080 - 80 = 1000.
		int size = CMGlobal.mWidth > CMGlobal.mHeight ? CMGlobal.mHeight : CMGlobal.mWidth;
		layoutParams.width = size - getResources().getDimensionPixelOffset(R.dimen.draw_pan_padding) * 2;
		layoutParams.height = size - getResources().getDimensionPixelOffset(R.dimen.draw_pan_padding) * 2;
		draw_pan_layout.setLayoutParams(layoutParams);

		// Children are sized as fractions of the pan width, multiplying before dividing. With a
		// width of 1000, the button is 67000/202 = 331 and the wheel is 173000/202 = 856, both
		// truncated by integer division.
		startDraw.getLayoutParams().height = layoutParams.width * 67 / 202;
		startDraw.getLayoutParams().width = layoutParams.width * 67 / 202;

		rotatePan.getLayoutParams().width = layoutParams.width *173 / 202;
		rotatePan.getLayoutParams().height = layoutParams.width *173 / 202;
		return view;
	}
	
	/**
	 * Mode 0 turns 540° while accelerating, mode 1 turns 1080° linearly and repeats forever, and
	 * any other mode turns 540° while decelerating. A repeated mode-1 request returns early, so
	 * the endless spin is not restarted from 0°.
	 */
	private void startAccelerateAnimation(float start, float end, long animTime, int n) {
		if (ntype == 1 && n == 1) {
			return;
		}

		pan_bg.clearAnimation();
		ntype = n;

		float fEnd = 1080;
		if (n == 0 || n == 2) {
			fEnd = 540f;
		}

		RotateAnimation raImage = new RotateAnimation(0, fEnd,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		//动画通过设置插值器，表现的慢慢的动画执行的变化过程
		if (n == 0) {
			// 由慢到快
			raImage.setInterpolator(new AccelerateInterpolator());
			raImage.setRepeatCount(0);
		} else if (n == 1) {
			// The literal 1 is the value of Animation.RELATIVE_TO_SELF, so the pivot stays at the
			// view's centre, as in the first construction.
			raImage = new RotateAnimation(0, fEnd, 1, 0.5f, 1, 0.5f);
			raImage.setInterpolator(new LinearInterpolator());
			raImage.setRepeatCount(Animation.INFINITE);
		} else {
			// 由快到慢
			raImage.setInterpolator(new DecelerateInterpolator());
			raImage.setRepeatCount(0);
		}

		//动画执行完毕后动画停止在结束位置
		raImage.setFillAfter(true);
		// The duration comes from RotatePan, so both rotations end together.
		raImage.setDuration(animTime);
		pan_bg.setAnimation(raImage);
		pan_bg.startAnimation(raImage);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
        setLeftNaviImg(R.drawable.top_but_back_white_fg);
		setMenu(0);

		draw_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isStart) {
					toastShow(R.string.prize_drawing);
					return;
				}

				CMPrizeHistoryFragment fragment = CMPrizeHistoryFragment.newInstance();
				((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
			}
		});

		// The fragment serves as both the update listener and the result listener. prizeList must
		// exist before requestList's posted runnable runs.
		prizeList = new CMPrizeList(this, this);
		adapter = new PrizeAdapter();
		recyclerView_setting.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		recyclerView_setting.setAdapter(adapter);

		requestList();
	}

	@Override
	public void OnRequestFinish(int nRetCode) {
		// isStart is cleared before the view check, so a late result still unblocks navigation
		// state.
		isStart = false;
		if (getView() == null) {
			return;
		}
        if (nRetCode == 0) {
			// Looks for the first entry whose ID matches the drawn ID, ignoring case. If none
			// matches, no stop position is set on the wheel.
			for(int i = 0; i<prizeList.size(); ++i) {
				if (prizeList.GetDrawPrizeID().equalsIgnoreCase(prizeList.get(i).GetID())) {
					rotatePan.setFlagAndPosition(true, i, false);
					break;
				}
			}
        } else if (nRetCode == -15) {
        	// Each error branch stops the wheel and background first so nothing keeps spinning
        	// behind the dialog. In the -15 case, the dialog's button reloads the list.
        	rotatePan.stop();
        	pan_bg.clearAnimation();
        	DialogUtils.createAlertDialog(getActivity())
                    .setMessage(R.string.prize_list_error_disgree)
                    .setPositiveButton(R.string.prize_list_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestList();
                        }
                    }).show().setCancelable(false);
        } else if (nRetCode == -7) {
        	rotatePan.stop();
			pan_bg.clearAnimation();
        	DialogUtils.createAlertDialog(getActivity())
                    .setMessage(R.string.prize_list_error_full)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show().setCancelable(false);
		} else if (nRetCode == -39) {
			rotatePan.stop();
			pan_bg.clearAnimation();
			DialogUtils.createAlertDialog(getActivity())
					.setMessage(getString(R.string.prize_list_error_notenough))
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.show().setCancelable(false);
		} else {
        	rotatePan.stop();
			pan_bg.clearAnimation();
        	showCallbackMsg(nRetCode);
        }
	}

	@Override
	public void OnUpdateDataProgress(int nProgress) {
	}
	
	@Override
	public void OnUpdateDataFinish(int nRetCode) {
		if (getView() == null) {
			return;
		}
		cancelWait();

		// Codes 0 and 4 both render the list. showCallbackMsg still runs for every code, including
		// success.
		if (nRetCode == 0 || nRetCode == 4) {
			updateView();			
		}
		
		showCallbackMsg(nRetCode);
	}

    private void updateView() {
		if (getView() == null) {
			return;
		}

		int nTimes = prizeList.GetDrawCount();
		// A count of -1 shows the prize_draw_no_start message and closes the screen on OK,
		// skipping all rendering.
		if (nTimes == -1) {
			DialogUtils.createAlertDialog(getActivity())
					.setMessage(R.string.prize_draw_no_start)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							finish();
						}
					})
					.setCancelable(false)
					.create()
					.show();

			return;
		}
		// Only exactly 8 prizes are rendered; any other size shows a network error toast. The
		// wheel gets every title, while the list gets only items with a non-zero level.
		if (prizeList.size() == 8) {
			int count = prizeList.size();
			ArrayList<String> items = new ArrayList<>();

			ArrayList<PrizeItem> prizeItems = new ArrayList<>();
			for(int i = 0; i<count; ++i) {
				TPrizeItem item = prizeList.get(i);
				items.add(item.GetTitle());

				if (item.GetLevel() != 0) {
					PrizeItem prizeItem = new PrizeItem();
					prizeItem.title = item.GetTitle();
					prizeItem.prizeTtile = item.GetPrizeTitle();
					prizeItem.prizeDesc = item.GetDesc();
					prizeItems.add(prizeItem);
				}
			}

			adapter.setListData(prizeItems);

			rotatePan.setTextContent(items);

			draw_surplus_count.setText(getString(R.string.prize_draw_times, prizeList.GetDrawCount()));
			draw_desc.setText(prizeList.GetDesc());
			draw_notice.setText(getString(R.string.prize_list_draw_notice, prizeList.GetEverydayDrawCount(), prizeList.GetDrawIntegral()));
			contentLayout.setVisibility(View.VISIBLE);

			if (prizeList.GetDrawCount() == -1) {
				DialogUtils.createAlertDialog(getActivity())
						.setMessage(R.string.prize_end)
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								adapter.notifyDataSetChanged();
							}
						})
						.setCancelable(false)
						.show();
			} else if (prizeList.GetDrawCount() == 0) {
				// A count of 0 shows the prize_list_error_full message.
				DialogUtils.createAlertDialog(getActivity())
						.setMessage(R.string.prize_list_error_full)
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								adapter.notifyDataSetChanged();
							}
						})
						.setCancelable(false)
						.show();
			}

			startDraw.setEnabled(prizeList.GetDrawCount() > 0);
		} else {
			toastShow(R.string.networkerr);
		}
		adapter.notifyDataSetChanged();
    }

	/**
	 * Posting delays the request until the view is attached. The first cancel of the wait dialog
	 * retries once with a new dialog, and a second cancel cancels the request and closes the
	 * screen.
	 */
	private void requestList() {
		recyclerView_setting.post(new Runnable() {
			@Override
			public void run() {
				if (getView() == null) {
					return;
				}
				prizeList.RequestList();
				startWait(R.string.prize_request_being, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (prizeList != null) {
							prizeList.RequestList();
							startWait(R.string.prize_request_being, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									prizeList.Cancel();
									finish();
								}
							});
						}
					}
				});
			}
		});
	}

	@Override
    public void setLeftBack() {
        setLeftNaviImg(R.drawable.top_but_back_fg);
        setLeftOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (isStart) {
					showExitDialog();
					return;
				}

				finish();
            }
        });
    }

	@Override
	public boolean onBackPressed() {
		// Returning true consumes the back press so the confirmation dialog decides whether to
		// leave.
		if (isStart) {
			showExitDialog();
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	private void showExitDialog() {
		// The dialog is stored so a finishing draw can dismiss it. The positive button closes the
		// screen, and the negative button only dismisses the dialog.
		exitDialog = DialogUtils.createAlertDialog(getActivity())
				.setMessage(R.string.prize_exit_draw)
				.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						finish();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setTranslucent(getActivity(), 0);
	}

	/**
	 * Plain holder for one list row, built only for prizes with a non-zero level.
	 */
	private static class PrizeItem {
		String title;
		String prizeTtile;
		String prizeDesc;
	}

	public static class PrizeHolder extends XRecyclerView.ViewHolder {
		TextView text_draw_count;
		TextView text_draw_desc;

		public PrizeHolder(View itemView) {
			super(itemView);

			text_draw_count = itemView.findViewById(R.id.text_draw_count);
			text_draw_desc = itemView.findViewById(R.id.text_draw_desc);
		}
	}

	public class PrizeAdapter extends RecyclerView.Adapter<PrizeHolder> {
		ArrayList<PrizeItem> mList = null;

		public PrizeAdapter() {
			mList = new ArrayList<>();
		}

		/**
		 * Replaces the list reference without refreshing, so updateView calls notifyDataSetChanged
		 * afterwards.
		 */
		public void setListData(ArrayList list) {
			mList = list;
		}

		@Override
		public PrizeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.li_prize, parent, false);
			return new PrizeHolder(itemView);
		}

		@Override
		public void onBindViewHolder(PrizeHolder holder, int position) {
			PrizeItem item = getItem(position);

			// The row shows the prize description in the count slot, and "title : prize title" as
			// the description.
			holder.text_draw_count.setText(item.prizeDesc);
			holder.text_draw_desc.setText(item.title + " : " + item.prizeTtile);
		}

		@Override
		public int getItemCount() {
			return mList.size();
		}

		public PrizeItem getItem(int position) {
			return mList.get(position);
		}
	}
}
