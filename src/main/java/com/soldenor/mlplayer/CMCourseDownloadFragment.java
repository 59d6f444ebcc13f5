/*
 * Shows downloaded courses in an expandable list, with one group per course held by the
 * CMCourseDownload singleton and one child per courseware in that course. The adapter takes a
 * snapshot of the downloader's entries once, in reverse index order, and keeps each entry's
 * downloader index in its group record. Status, sizes and speed are read live from the downloader
 * each time a row is drawn. A Timer posts to MyHandler every two seconds so the list redraws and
 * progress moves. Finished coursewares open through load(), and the context menu deletes a whole
 * course and shifts the stored indices to match.
 */
package com.soldenor.mlplayer;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMCourseInfo;
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CMCourseDownloadFragment extends BaseFragment
{
	public static final String ARG_TITLE = "TITLE";
	/**
	 * Puts the title in the arguments Bundle rather than a field, so the platform restores it when
	 * it recreates the fragment.
	 */
	public static CMCourseDownloadFragment newInstance(String title)
	{
		CMCourseDownloadFragment courseDownloadFragmentObj = new CMCourseDownloadFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		courseDownloadFragmentObj.setArguments(args);
		return courseDownloadFragmentObj;
	}

	private MyHandler mHandle = null;
	/**
	 * Runs on the looper of the thread that built it, which is the main thread in
	 * onActivityCreated, so the timer thread never touches views directly. The weak reference lets
	 * the adapter be collected even while messages are still queued.
	 */
	static class MyHandler extends Handler
	{
		private WeakReference<CMCourseDownloadAdapter> mOuter;
		public MyHandler(CMCourseDownloadAdapter adapter)
		{
			mOuter = new WeakReference<CMCourseDownloadAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg)
		{
			CMCourseDownloadAdapter adapter = mOuter.get();
			if (null != adapter)
				adapter.notifyDataSetChanged();
		}
	}

	private CMCourseDownloadAdapter mAdapter = null;
	private ExpandableListView mList = null;
	/**
	 * A non-daemon timer (false) whose thread keeps firing until onDestroyView cancels it.
	 */
	private Timer mTimer = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.ui_coursedownload, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		String title;
		if (getArguments() != null) {
			title = getArguments().getString(ARG_TITLE);
		}else {
			title = null;
		}
		// Falls back to the default download title when the arguments are missing or hold an empty
		// title.
		if(null == title || title.length() == 0){
			setTitle(R.string.mydownload);
		}else{
			setTitle(title);
		}	    
		setLeftBack();		
		setMenu(0);

		// The empty placeholder is shown only at start-up or from remove(); nothing here hides it
		// again.
		if (CMCourseDownload.GetInstance().GetItemCount() <= 0){
			getEmptyLayout(EmptyType.DOWNLOAD).setVisibility(View.VISIBLE);
		}

		mList = (ExpandableListView)getView().findViewById(R.id.list);
		// Long-pressing either a course or one of its coursewares opens the same single Delete
		// menu.
		registerForContextMenu(mList);

		mAdapter = new CMCourseDownloadAdapter();
		mList.setAdapter(mAdapter);

		// The handler must exist before the timer starts, because the first tick after two seconds
		// calls mHandle.sendMessage.
		mHandle = new MyHandler(mAdapter);
		mTimer = new Timer(false);
		// The first run comes after 2000 ms and then every 2000 ms; each run only queues a redraw
		// and does no download work itself.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				mHandle.sendMessage(msg);
			}
		}, 2000, 2000);

	}

	@Override
	public void onDestroyView()
	{
		// Removes queued redraws, then stops the timer, so no refresh reaches an adapter whose
		// list view is gone.
		if(null != mHandle){
			mHandle.removeCallbacksAndMessages(null);
		}
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		menu.add(0, 1, 0, R.string.delete).setIcon(android.R.drawable.ic_menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		ExpandableListView.ExpandableListContextMenuInfo lmi = (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();
		// Returns -1 when the packed position holds no group; for a child position it gives the
		// parent group, so deleting from a courseware removes the whole course.
		int gp = ExpandableListView.getPackedPositionGroup(lmi.packedPosition);
		if (gp < 0)
		{
			return false;
		}

		if (item.getItemId() == 1)
		{
			// The item id 1 matches the id given to Delete in onCreateContextMenu. The method
			// returns false in every case.
			mAdapter.remove(gp);
			mAdapter.notifyDataSetChanged();
		}
		return false;
	}

	public void load(CMCourseInfo info, int index)
	{
		TCoursewareItem item = new TCoursewareItem();
		// Returns without navigating if the course has no courseware at this index.
		if (!info.GetCourseware(index, item))
			return;

		TClassItem classItem = new TClassItem();
		info.GetClassItem(classItem);
		// The courseware opens in training mode when the course's class item has a non-empty train
		// id.
		boolean isTrain = !TextUtils.isEmpty(classItem.GetTrainID());
		CMGlobal.getInstance().NavgateItem(getActivity(), item, index, isTrain);
	}

	/**
	 * A snapshot of one downloaded course: its index in the downloader, its info, its class item,
	 * and its courseware list copied once at construction.
	 */
	private class AdapterCourseItem
	{
		int index;
		CMCourseInfo info;
		TClassItem item;
		ArrayList<TCoursewareItem> items;
	}

	private class CMCourseDownloadAdapter extends BaseExpandableListAdapter
	implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener
	{
		private final CMCourseDownload mDownloader = CMCourseDownload.GetInstance();
		private LayoutInflater mInflater;
		/**
		 * Group position p holds downloader index count-1-p. With 3 entries, mArray holds indices
		 * [2, 1, 0].
		 */
		private ArrayList<AdapterCourseItem> mArray = new ArrayList<AdapterCourseItem>();

		/**
		 * With groups [2, 1, 0], removing group 1 lowers group 0 from 2 to 1, deletes entry 1 and
		 * leaves [1, 0]. Only the groups before g hold higher indices than the deleted one, so
		 * only those are lowered, to match the entries that move down one place.
		 */
		public void remove(int g)
		{
			// 需要先调整下index, 调用delete之前
			for (int i = 0; i < g; ++i)
			{
				AdapterCourseItem deleteItem = (AdapterCourseItem)getGroup(i);
				deleteItem.index--;
			}
			// 再删除
			AdapterCourseItem deleteGroup = (AdapterCourseItem)getGroup(g);
			mDownloader.Delete(deleteGroup.index);
			mArray.remove(deleteGroup);
			// Shows the empty placeholder once the last download is gone. The caller still has to
			// call notifyDataSetChanged.
			if (mDownloader.GetItemCount() <= 0)
				getEmptyLayout(EmptyType.DOWNLOAD).setVisibility(View.VISIBLE);
		}

		public CMCourseDownloadAdapter()
		{
			mInflater = LayoutInflater.from(getActivity());
			// Walks the indices from the highest down, which gives the reversed group order that
			// remove() relies on.
			for (int i = mDownloader.GetItemCount() - 1 ; i >= 0; --i)
			{
				AdapterCourseItem item = new AdapterCourseItem();
				item.info = new CMCourseInfo();
				item.index = i;
				item.items = new ArrayList<TCoursewareItem>();
				mDownloader.GetItem(i, item.info);
				item.item = new TClassItem();
				item.info.GetClassItem(item.item);

				// Copies the courseware list only once. Later redraws read only status and sizes
				// from the downloader, never new coursewares.
				int count = item.info.CoursewareCount();
				for (int j = 0; j < count; ++j)
				{
					TCoursewareItem citem = new TCoursewareItem();
					item.info.GetCourseware(j, citem);
					item.items.add(citem);
				}
				mArray.add(item);
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return mArray.get(groupPosition).items.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			ChildHolder holder;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.li_courseware, parent, false);
				holder = new ChildHolder();
				holder.textTitle = (TextView)convertView.findViewById(androidx.media.R.id.text);
				holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
				holder.textDetail = (TextView)convertView.findViewById(R.id.detail);
				holder.textDetail1 = (TextView)convertView.findViewById(R.id.detail1);
				holder.downLinear = (LinearLayout)convertView.findViewById(R.id.downlinear);
				convertView.setTag(holder);
			}else {
				holder = (ChildHolder)convertView.getTag();
			}

			AdapterCourseItem group = (AdapterCourseItem)getGroup(groupPosition);
			TCoursewareItem item = (TCoursewareItem)getChild(groupPosition, childPosition);
			int gindex = group.index;
			holder.textTitle.setText(item.GetTitle());
			// Stores the positions as a tag so the click listener reads them when the user clicks,
			// not through a captured recycled value.
			int[] position = {groupPosition, childPosition};
			holder.downLinear.setTag(position);
			// The downloader is queried by the group's stored downloader index, not by
			// groupPosition, because the two run in opposite order.
			boolean isComplete = mDownloader.isComplete(gindex, childPosition);
			holder.textDetail1.setTextColor(CMCourseDownloadFragment.this.getResources().getColor(R.color.text_light));

			if (isComplete) {
				holder.progressBar.setVisibility(View.GONE);
				holder.textDetail.setText(FileUtils.FormetFileSize(Long.valueOf(mDownloader.GetCourseWareSize(gindex, childPosition))));
				holder.textDetail1.setText(getString(R.string.course_down_child_complete));
				holder.textDetail1.setTextColor(CMCourseDownloadFragment.this.getResources().getColor(R.color.task_survey));

				holder.downLinear.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int[] position = (int[])v.getTag();
						int groupPosition = position[0];
						int childPosition = position[1];
						AdapterCourseItem group = (AdapterCourseItem)getGroup(groupPosition);
						// Reloads the course info from the downloader before opening it, so load
						// sees the current courseware data rather than the snapshot.
						mDownloader.GetItem(group.index, group.info);
						load(group.info, childPosition);
					}
				});
				holder.downLinear.setClickable(true);
			} else {
				// Clears the listener so a recycled row that once showed a finished item cannot
				// open this unfinished one.
				holder.downLinear.setOnClickListener(null);
				holder.downLinear.setClickable(false);

				// 状态: 1 下载中, 2/4 等待或暂停
				int status = mDownloader.Status(gindex);
				if (status == 1)
				{
					holder.progressBar.setVisibility(View.VISIBLE);
					// A size of 0 means the total is not known yet. The bar is set to
					// indeterminate, and the ratio below is never computed with a zero divisor.
					if (Long.parseLong(mDownloader.GetCourseWareSize(gindex, childPosition)) == 0) {
						holder.textDetail.setVisibility(View.GONE);
						holder.textDetail.setVisibility(View.VISIBLE);
						holder.textDetail1.setText(getString(R.string.we_startdown));
						holder.progressBar.setIndeterminate(true);
					} else {
						holder.textDetail.setVisibility(View.VISIBLE);
						holder.textDetail1.setVisibility(View.VISIBLE);
						holder.textDetail.setText(FileUtils.FormetFileSize(Long.valueOf(mDownloader.GetCourseWareSpeed(gindex, childPosition))) + "/S");
						holder.textDetail1.setText(FileUtils.FormetFileSize(Long.valueOf(mDownloader.GetCourseWareDownedSize(gindex, childPosition)))
								+ "/" + FileUtils.FormetFileSize(Long.valueOf(mDownloader.GetCourseWareSize(gindex, childPosition))));
						holder.progressBar.setIndeterminate(false);
						// The bar's progress is in thousandths: 250 of 1000 bytes gives 250 ×
						// 1000.0 / 1000 = 250. The float product keeps large byte counts from
						// overflowing int.
						int p = (int)((Long.valueOf(mDownloader.GetCourseWareDownedSize(gindex, childPosition)) * 1000.0f) / Long.valueOf(mDownloader.GetCourseWareSize(gindex, childPosition)));
						// A result above 1000 (downloaded bytes exceeding the reported size) is
						// shown as 0 instead.
						if (p > 1000) p = 0;
						holder.progressBar.setProgress(p);
					}
				} else if (status == 2 || status == 4)
				{
					holder.progressBar.setVisibility(View.GONE);
					holder.textDetail.setVisibility(View.GONE);
					holder.textDetail1.setVisibility(View.VISIBLE);
					holder.textDetail1.setText(getString(R.string.we_pause));
				}
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return mArray.get(groupPosition).items.size();
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			return false;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return mArray.get(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			return mArray.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			FatherHolder holder;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.li_course, parent, false);
				holder = new FatherHolder();
				holder.textTitle = (TextView)convertView.findViewById(androidx.media.R.id.text);
				holder.textDetail = (TextView)convertView.findViewById(R.id.detail);
				holder.btn = (Button)convertView.findViewById(R.id.expand);
				holder.arrowRight = (ImageView)convertView.findViewById(R.id.arrowRight);
				holder.course_imageview = (SimpleDraweeView)convertView.findViewById(R.id.course_imageview);
				holder.shadow = (ViewGroup)convertView.findViewById(R.id.shadow);
				convertView.setTag(holder);
			} else {
				holder = (FatherHolder)convertView.getTag();
			}

			AdapterCourseItem group = (AdapterCourseItem)getGroup(groupPosition);
			int gindex = group.index;
			holder.shadow.setVisibility(View.VISIBLE);
			// The count shown comes from the snapshot taken in the constructor.
			holder.textDetail.setText(getString(R.string.course_down, group.items.size()));
			holder.textTitle.setText(group.item.GetTitle());
			// Stores the group position, which mPlayPauseListener reads back to find the course.
			holder.btn.setTag(groupPosition);
			holder.btn.setVisibility(View.VISIBLE);
			holder.course_imageview.setImageURI(Uri.parse(group.item.GetImage()));

			// Status 1 offers Pause and 2 or 4 offer Resume. Any other status hides the shadow and
			// empties the button.
			int status = mDownloader.Status(group.index);
			if (status == 1) {
				holder.btn.setCompoundDrawablesWithIntrinsicBounds(0,  R.drawable.li_pause, 0, 0);
				holder.btn.setText(R.string.we_pause);
				holder.btn.setOnClickListener(mPlayPauseListener);
			} else if (status == 2 || status == 4) {
				holder.btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.li_download, 0, 0);
				holder.btn.setText(R.string.we_resume);
				holder.btn.setOnClickListener(mPlayPauseListener);
			} else {
				holder.shadow.setVisibility(View.GONE);
				holder.btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.btn.setText("");
			}

			holder.arrowRight.setVisibility(View.VISIBLE);
			if(isExpanded){
				holder.arrowRight.setImageResource(R.drawable.courseware_captial_expand);
			}else {
				holder.arrowRight.setImageResource(R.drawable.courseware_captial_fold);
			}

			return convertView;
		}
		/**
		 * One listener is shared by every group button. It uses the button's tag for the position
		 * and reads the current status when clicked, so a row drawn just before a status change
		 * still takes the right action.
		 */
		private View.OnClickListener mPlayPauseListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int index = (Integer)v.getTag();
				final AdapterCourseItem item = (AdapterCourseItem)getGroup(index);
				int status = mDownloader.Status(item.index);
				if (status == 1) {
					// Stop takes no index. The button icon changes at once, and the next timer
					// refresh redraws the text.
					mDownloader.Stop();
					((Button)v).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.li_download, 0, 0);
				} else if (status == 2 || status == 4){
					// 非WIFI网络下先提示再继续下载
					if(CMGlobal.getInstance().CurrentType() != 3 && CMGlobal.getInstance().CurrentType() > 0){
						// Resuming waits for the user to confirm. Network types of 0 or below also
						// skip the prompt and start at once.
						DialogUtils.createAlertDialog(getActivity()).setMessage(R.string.down_without_wifi).setPositiveButton(R.string.we_resume, new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The icon changes to Pause only when Start reports success.
								if (mDownloader.Start(item.index))
									((Button)v).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.li_pause, 0, 0);
							}
						}).setNegativeButton(R.string.cancel, null).create().show();
					}else {
						if (mDownloader.Start(item.index))
							((Button)v).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.li_pause, 0, 0);
					}
				} else if (status == 3){
					// Status 3 refreshes the course info and opens its first courseware.
					mDownloader.GetItem(item.index, item.info);
					load(item.info, 0);
				}
			}
		};

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// Children cannot be selected, so clicks on courseware rows are handled by the
			// downLinear listener set in getChildView.
			return false;
		}

		@Override
		public boolean hasStableIds()
		{
			// The ids are plain positions, which change after remove(), so they are not declared
			// stable.
			return false;
		}

		@Override
		public void onGroupCollapse(int groupPosition) {
		}

		@Override
		public void onGroupExpand(int groupPosition) {
		}

	}

	/**
	 * Caches a group row's views in the row's tag so that recycled rows skip findViewById.
	 */
	public static class FatherHolder
	{
		TextView textTitle = null;
		TextView textDetail = null;
		ImageView arrowRight = null;
		ViewGroup shadow;
		Button btn;
		SimpleDraweeView course_imageview = null;
	}

	/**
	 * Caches a courseware row's views; downLinear is the area that takes clicks for finished
	 * items.
	 */
	public static class ChildHolder
	{
		TextView textTitle = null;
		ProgressBar progressBar = null;
		TextView textDetail = null;
		TextView textDetail1 = null;
		LinearLayout downLinear = null;
	}
}
