/*
 * Lists the learning projects the user is attending, with paging provided by CMProjectList.
 * RecyclerAdpater is both the list's data source and its refresh/load-more listener, forwarding
 * those calls to `RequestAttendedList`, `RequestMore` and `IsEnd`. onActivityCreated must run
 * first because it creates `mProjectList` and wires it to the view. onResume then asks the list to
 * refresh each time the page returns. OnUpdateDataFinish closes the loading state with the result
 * code, and tapping a row opens that project's detail fragment.
 */
package com.soldenor.mlplayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMProjectList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TProjectItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CMLearningProjectingFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

	/**
	 * Holds the views of one project row: title, cover, progress bar, date text and completion
	 * badge.
	 */
	public static class ProjectHolder extends XRecyclerView.ViewHolder {
		public TextView projecttitle = null;
		public TextView projectdate = null;
		public SimpleDraweeView projectbg = null;
		public TextView state = null;
		public LinearLayout progresslayout = null;
		public ProgressBar myprbar_a = null;
		public TextView my_text_bar = null;
		public TextView fromDate;
		public TextView endDate;
		public ViewGroup projectDateLayout;
		public ImageView studyOverImg;

		public ProjectHolder(View itemView) {
			super(itemView);
			projecttitle = (TextView) itemView.findViewById(R.id.projecttitle);
			projectdate = (TextView) itemView.findViewById(R.id.projectdate);
			projectbg = (SimpleDraweeView) itemView.findViewById(R.id.projectbg);
			state = (TextView) itemView.findViewById(R.id.my_text_state);

			progresslayout = (LinearLayout) itemView.findViewById(R.id.progresslayout);
			myprbar_a = (ProgressBar) itemView.findViewById(R.id.myprbar_a);
			my_text_bar = (TextView) itemView.findViewById(R.id.my_text_bar);
			fromDate    =   (TextView) itemView.findViewById(R.id.fromDate);
			endDate    =   (TextView) itemView.findViewById(R.id.endDate);
			projectDateLayout =   (ViewGroup)itemView.findViewById(R.id.projectDateLayout);
			studyOverImg    =   (ImageView) itemView.findViewById(R.id.studyOverImg);
		}
	}

	public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_learnproject, parent, false);
			return new ProjectHolder(view);
		}

		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
			if (holder == null)
				return;
			// Reads directly from `mProjectList` by position, with no bounds handling of its own.
			final TProjectItem item = getItem(position);
			final ProjectHolder pHolder = (ProjectHolder) holder;
			pHolder.projecttitle.setText(item.GetTitle());
			pHolder.progresslayout.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE, so the badge's space stays reserved and rows keep the
			// same layout.
			pHolder.studyOverImg.setVisibility(item.GetIsCompletion()? View.VISIBLE:View.INVISIBLE);
			String prostring = item.GetProgress();
			pHolder.myprbar_a.setMax(100);
			// Takes the integer before the first '%', so "45%" gives 45 on a 0–100 bar. At exactly
			// 100 the text shows the finished string instead of the percentage.
			int progress = Integer.parseInt(prostring.substring(0, prostring.indexOf("%")));
			pHolder.myprbar_a.setProgress(progress);
			if (progress == 100) {
				pHolder.my_text_bar.setText(getString(R.string.survey_finish));
			} else {
				pHolder.my_text_bar.setText(prostring);
			}
			// Both date areas are hidden first so a recycled row never shows the wrong one, and
			// then exactly one is made visible below.
			pHolder.projectdate.setVisibility(View.GONE);
			pHolder.projectDateLayout.setVisibility(View.GONE);
			// A period of "0" means the project has fixed begin and end dates. Any other value is
			// shown as period-based text.
			if (item.GetPeriod().equals("0")) {
				pHolder.projectDateLayout.setVisibility(View.VISIBLE);
				pHolder.fromDate.setText(item.GetBeginDate());
				pHolder.endDate.setText(item.GetEndDate());
			} else {
				pHolder.projectdate.setVisibility(View.VISIBLE);
				// Only an unfinished project in operation gets the overdue check. The end date is
				// parsed as "yyyy-MM-dd HH:mm". If it lies in the past, the text shows the number
				// of days since it passed. If parsing fails, `d1` stays null and the normal period
				// text is used.
				if (item.GetIsOperation() && !(item.GetProgress().equalsIgnoreCase("100%"))) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date d1 = null;
					try {
						d1 = sdf.parse(item.GetEndDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (d1 != null && d1.compareTo(new Date()) < 0) {
						pHolder.projectdate.setText(getString(R.string.learnproject_outdate, item.GetPeriod(), String.valueOf(Utils.differentDays(d1, new Date()))));
					} else {
						pHolder.projectdate.setText(getString(R.string.learnproject_period, item.GetPeriod(), item.GetStartDays()));
					}
				} else {
					// Finished projects, or ones not in operation, show only the period length.
					pHolder.projectdate.setText(getString(R.string.learnproject_days, item.GetPeriod()));
				}
			}

			pHolder.projectbg.setImageURI(Uri.parse(item.GetImage()), getContext());

			pHolder.state.setVisibility(View.GONE);
			// The click listener captures this bind's `item`, so it opens that project's detail
			// with its ID and title.
			pHolder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
				@Override
				public void onItemClick(View itemView, int position) {
					final CMLearningProjectComprehensive fragment = CMLearningProjectComprehensive.newInstance(item.GetID(), item.GetTitle());
					((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
				}
			});
		}

		public TProjectItem getItem(int position) {
			return mProjectList.get(position);
		}

		@Override
		public int getItemCount() {
			// Before `mProjectList` exists the list shows no rows.
			final CMProjectList list = mProjectList;
			if (list == null)
				return 0;
			return list.size();
		}

		/**
		 * Pull-to-refresh reloads the attended list from the start.
		 */
		@Override
		public void onRefresh() {
			mProjectList.RequestAttendedList();
		}

		@Override
		public void onLoadMore() {
			mProjectList.RequestMore();
		}

		/**
		 * Load-more stays available until the project list reports it has reached its end.
		 */
		@Override
		public boolean hasMore() {
			return !mProjectList.IsEnd();
		}
	}

	private CMProjectList mProjectList;
	private XRecyclerView mlistView = null;
	private RecyclerAdpater mAdapter = null;
	int type = 0;

	public static CMLearningProjectingFragment newInstance() {
		final CMLearningProjectingFragment fragment = new CMLearningProjectingFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The project list and adapter are created only once, so loaded data survives recreation
		// of the view, while the listener and view wiring are redone each time.
		if (mProjectList == null) {
			mProjectList = new CMProjectList();
		}
		mProjectList.SetListener(this);
		mlistView = (XRecyclerView) getView().findViewById(R.id.list);
		if (mAdapter == null) {
			mAdapter = new RecyclerAdpater();
		}
		mlistView.setmIXListViewListener(mAdapter);
		mlistView.addItemDecoration(null);
		mlistView.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted to the view's queue, so the refresh runs after onResume has returned.
		getView().post(new Runnable() {
			@Override
			public void run() {
				mlistView.refreshData();
			}
		});
	}

	@Override
	public void OnUpdateDataFinish(int result) {
		final View view = getView();
		if (view == null)
			return;
		// Dismisses any waiting indicator and passes the result code on so the list can end its
		// refresh or load-more state.
		cancelWait();
		mlistView.finishLoad(result);
	}

	@Override
	public void OnUpdateDataProgress(int step) {

	}
}
