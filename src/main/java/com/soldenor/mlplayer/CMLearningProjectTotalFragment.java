/*
 * Shows a learning project's statistics as a list of ranking cards followed by one
 * overall-progress ring. onActivityCreated creates the CMProjectStasticInfo source, registers this
 * fragment as its listener and attaches TotalAdapter. The data request `info.GetList(mId)` is
 * posted there only when the global `isRequest` flag is set, and is also posted from onSelected.
 * Results arrive in OnUpdateDataFinish, which rebuilds `infoItemList`, recomputes `haveTeam` and
 * refreshes the adapter. Tapping a card's top area opens the matching rank-list tab.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMProjectStasticInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TProjectStasticInfoItem;
import com.soldenor.mlplayer.project.CMProjectStatisticsRankListFragment;
import com.soldenor.mlplayer.ui.CircleProgressBar;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;

public class CMLearningProjectTotalFragment extends PageFragment implements IMCommon.IMUpdateDataListener{

	/**
	 * Produces one card per list entry plus one trailing progress row, so a 3-item list yields
	 * positions 0 to 2 as cards and position 3 as the ring.
	 */
	public class TotalAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder>  {
		List<TProjectStasticInfoItem>       mList   =   new ArrayList<>();
		public static final int VIEW_TYPE_ITEM      = 1;
		public static final int VIEW_TYPE_PROGRESS  = 2;

		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Any view type other than the two known ones falls back to a ranking card.
			switch (viewType) {
				case VIEW_TYPE_ITEM :{
					final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_learntotal_item, parent, false);
					return new ItemHolder(view);
				}
				case VIEW_TYPE_PROGRESS :{
					final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_learntotal_progress, parent, false);
					return new ProgressHolder(view);
				}
				default:{
					final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_learntotal_item, parent, false);
					return new ItemHolder(view);
				}
			}
		}

		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
			if(holder == null)
				return;
			if ( holder instanceof ItemHolder ) {
				final TProjectStasticInfoItem item = getItem(position);
				if (item == null)
					return;
				final ItemHolder itHolder = (ItemHolder) holder;
				((ViewGroup.MarginLayoutParams)itHolder.itemView.getLayoutParams()).topMargin = position == 0? 0: getResources().getDimensionPixelOffset(R.dimen.padding_normal);
				// Empty rank names and an empty own value are shown as "--".
				itHolder.rankfirstname.setText(item.GetFirst().equals("")?"--":item.GetFirst());
				itHolder.ranksecondname.setText(item.GetSecond().equals("")?"--":item.GetSecond());
				itHolder.rankthirdname.setText(item.GetThird().equals("")?"--":item.GetThird());
				itHolder.rankvalue.setText(item.GetMine().equals("")?"--":item.GetMine());
				itHolder.rankflag.setText(getString(R.string.learnproject_ranklist,item.GetTitle()));

				// Flags other than "person" and "team", including "department", all get the
				// department label.
				if (item.GetFlag().equals("person")){
					itHolder.rankmy.setText(getString(R.string.learntotal_myperson));
				}else if (item.GetFlag().equals("team")){
					itHolder.rankmy.setText(getString(R.string.learntotal_myteam));
				}else
					itHolder.rankmy.setText(getString(R.string.learntotal_mydepart));
				itHolder.top.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Rank list tab: 0 person, 1 team (or department without teams), 2 department
						int type = 0;
						// `haveTeam` is read at click time, so the tab reflects the most recent
						// data load rather than the data present when the card was bound.
						if (item.GetFlag().equalsIgnoreCase("department")){
							if (haveTeam){
								type = 2;
							}else {
								type = 1;
							}
						}else if (item.GetFlag().equalsIgnoreCase("team")){
							type = 1;
						}
						final CMProjectStatisticsRankListFragment fragment = CMProjectStatisticsRankListFragment.newInstance(mProjectTitle,mId,type,haveTeam);
						((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
					}
				});
			}else {
				// The ring reads the fragment-level `info`, not `mList`. Only the text before the
				// first '%' is parsed, so "62.5%" gives 62.5. A null or empty value, or one
				// without '%', leaves the row untouched.
				String prostring = info.GetProgress();
				if (prostring == null || prostring.equals("") || prostring.indexOf("%") < 0)
					return;
				float progress = Float.parseFloat(prostring.substring(0,prostring.indexOf("%")));
				final ProgressHolder proHolder = (ProgressHolder) holder;
				// The ring is revealed and filled 500 ms after binding, not immediately.
				proHolder.itemView.postDelayed(new Runnable() {
					@Override
					public void run() {
						proHolder.progress.setVisibility(View.VISIBLE);
						proHolder.progress.setProgress(progress);
					}
				}, 500);
			}
		}

		/**
		 * Stores the given list itself rather than a copy. The caller must call
		 * notifyDataSetChanged afterwards, as OnUpdateDataFinish does.
		 */
		public void setList(List<TProjectStasticInfoItem> list){
			mList   =    list;
		}

		@Override
		public int getItemViewType(int position) {
			// The last row shows the overall progress
			final int count = getItemCount();
			// The last position is always the progress row. With an empty list the count is 1, so
			// position 0 is the ring.
			return position == count-1? VIEW_TYPE_PROGRESS: VIEW_TYPE_ITEM;
		}

		public TProjectStasticInfoItem getItem(int position) {
			final int count = getItemCount();
			// Only positions before the final progress row map into `mList`. The last position
			// returns null.
			if ( position < (count-1)) {
				return mList.get(position);
			}
			return null;
		}

		@Override
		public int getItemCount() {
			// A null list gives no rows at all, not even the progress row.
			if ( mList == null ){
				return 0;
			}
			return mList.size()+1;
		}
	}


	/**
	 * Holds the views of one ranking card, including `top`, the clickable area that opens the rank
	 * list.
	 */
	public class ItemHolder extends XRecyclerView.ViewHolder {

		TextView ranksecondname = null;
		TextView rankfirstname = null;
		TextView rankthirdname = null;
		TextView rankvalue = null;
		TextView rankmy = null;
		TextView rankflag = null;
		TextView ranklist = null;
		ViewGroup top;

		public ItemHolder(View itemView) {
			super(itemView);
			ranksecondname = (TextView) itemView.findViewById(R.id.ranksecondname);
			rankfirstname = (TextView) itemView.findViewById(R.id.rankfirstname);
			rankthirdname = (TextView) itemView.findViewById(R.id.rankthirdname);
			rankvalue = (TextView) itemView.findViewById(R.id.rankvalue);
			rankmy =(TextView) itemView.findViewById(R.id.rankmy);
			rankflag =(TextView) itemView.findViewById(R.id.learn_total_rank);
			ranklist = (TextView) itemView.findViewById(R.id.learn_rank_look);
			top = (ViewGroup) itemView.findViewById(androidx.legacy.v4.R.id.top);
		}
	}

	/**
	 * Holds the circular progress view of the trailing summary row.
	 */
	public class ProgressHolder extends XRecyclerView.ViewHolder {

		CircleProgressBar progress = null;
		RelativeLayout conter_pro = null;
		public ProgressHolder(View itemView) {
			super(itemView);
			progress = (CircleProgressBar) itemView.findViewById(R.id.learn_total_progress);
			conter_pro = (RelativeLayout) itemView.findViewById(R.id.conter_pro);
		}

	}

	XRecyclerView totalList = null;
	TotalAdapter myTotalAdapter = null;
	/**
	 * Shared data source: the adapter's progress row reads it directly, and OnUpdateDataFinish
	 * copies its items out of it.
	 */
	CMProjectStasticInfo info;
	String mId = "";
	String mTitle = "";
	String mProjectTitle = "";
	List<TProjectStasticInfoItem> infoItemList = null;
	/**
	 * True when any loaded item has the flag "team". It picks the rank-list tab and is passed on
	 * to that fragment.
	 */
	private boolean haveTeam = false;

	/**
	 * The argument keys written here are the ones read back in onCreate.
	 */
	public static CMLearningProjectTotalFragment newInstance(String id,String title,String projectTitle) {
		final CMLearningProjectTotalFragment fragment = new CMLearningProjectTotalFragment();
		final Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("title", title);
		args.putString("projecttitle", projectTitle);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		if (args != null) {
			mId =   args.getString("id");
			mTitle  =   args.getString("title");
			mProjectTitle   =   args.getString("projecttitle");
		}

		// The adapter is created only once, so it survives the fragment's view being recreated.
		if ( myTotalAdapter == null ){
			myTotalAdapter = new TotalAdapter();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.project_sign, container, false);
	}

	@Override
	protected void onSelected() {
		final View view = getView();
		if(view == null)
			return;

		// The request is posted to the view's queue rather than issued inline. Its result comes
		// back through OnUpdateDataFinish.
		view.post(new Runnable() {
			@Override
			public void run() {
				info.GetList(mId);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		// Falls back to the default statistics title when no title argument was supplied.
		setTitle(TextUtils.isEmpty(mTitle)? getString(R.string.learntotal): mTitle);
		if (infoItemList == null){
			infoItemList = new ArrayList<>();
		}
		View titleDescView  =   getView().findViewById(R.id.titleDesc);
		// The project-name line is hidden when no project title was passed.
		titleDescView.setVisibility(TextUtils.isEmpty(mProjectTitle)?View.GONE:View.VISIBLE);
		((TextView)getView().findViewById(R.id.titleDesc)).setText(mProjectTitle);
		if ( info == null ){
			info    =   new CMProjectStasticInfo();
		}
		// Re-registers the listener on every view creation, because `info` may outlive a previous
		// view.
		info.SetListener(this);
		totalList = (XRecyclerView) getView().findViewById(R.id.list);
		totalList.addItemDecoration(null);
		totalList.setAdapter(myTotalAdapter);
		totalList.setRefreshEnable(false);
		final View view = getView();
		if(view == null)
			return;
		// Loads automatically only when the global learn-project `isRequest` flag is set.
		// Otherwise data waits for onSelected.
		if(CMGlobal.getInstance().mCMLearnProject.isRequest) {
			view.post(new Runnable() {
				@Override
				public void run() {
					info.GetList(mId);
				}
			});
		}
	}

	@Override
	public void OnUpdateDataFinish(int result) {
		final View view = getView();
		if(view == null)
			return;
		// Clears and refills the same list instance that the adapter holds, then resets `haveTeam`
		// before rescanning the items.
		infoItemList.clear();
		haveTeam = false;
		for (int i = 0; i < info.size(); i++) {
			infoItemList.add(info.get(i));
			if (info.get(i).GetFlag().equalsIgnoreCase("team")){
				haveTeam = true;
			}
		}
		myTotalAdapter.setList(infoItemList);
		myTotalAdapter.notifyDataSetChanged();
		// Reports the request outcome code to the user through the base class.
		showCallbackMsg(result);
	}

	@Override
	public void OnUpdateDataProgress(int step) {

	}
}
