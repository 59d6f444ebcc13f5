package com.soldenor.mlplayer.forum;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.forum.adapter.PostListAdapter;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

public class CMMyPostListFragment extends BaseFragment {

	public static final String FLAG_MYPOST = "myposts"; // 我发表的
	public static final String FLAG_MYPV = "mypv"; // 我关注的
	public static final String FLAG_MYREPLY = "myreply"; //我参与的

	private MyAdapter mAdapter = null;

	private SmartTabLayout rbgTab = null;

	private ViewPagerCustom mViewPager = null;
	
	String sTrainId = null;
	boolean isFromProject = false;

	public static CMMyPostListFragment newInstance(String trainid) {

		CMMyPostListFragment fragment = new CMMyPostListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("trainid", trainid);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public static CMMyPostListFragment newInstance(String trainid,boolean isfromproject) {

		CMMyPostListFragment fragment = new CMMyPostListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isfromproject", isfromproject);
		bundle.putString("trainid", trainid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new MyAdapter(getChildFragmentManager());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle(getString(R.string.forum_mypost));
		
		if(getArguments()!=null){
			sTrainId = getArguments().getString("trainid");
			isFromProject = getArguments().getBoolean("isfromproject",false);
		}
		
		if (getActivity() instanceof CMMainUI) {
			setLeftNavNone();
		} else {
			setLeftBack();
		}

		rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
		mViewPager = (ViewPagerCustom) getView()
				.findViewById(R.id.contentViewPagerExam);

		mViewPager.setAdapter(mAdapter);

		rbgTab.setViewPager(mViewPager);
		
		if (mAdapter.getCount() == 1)
			rbgTab.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_examcenter, container, false);
	}

	public class MyAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		private ArrayList<Integer> ids = null;

		public MyAdapter(FragmentManager fm) {
			super(fm);

			TypedArray array = getResources().obtainTypedArray(
					R.array.tab_mypost_title);

			final int N = array.length();

			ids = new ArrayList<Integer>();

			for (int i = 0; i < N; ++i) {
				int id = array.getResourceId(i, 0);
				ids.add(id);
			}

			array.recycle();
		}

		private Fragment newItem(int position) {

			String flag = FLAG_MYPOST;

			switch (ids.get(position)) {
			case R.string.topic_my_publish:
				flag = FLAG_MYPOST;
				break;
			case R.string.topic_my_canyu:
				flag = FLAG_MYREPLY;
				break;
			case R.string.topic_my_attention:
				flag = FLAG_MYPV;
				break;
			default:
				flag = FLAG_MYPOST;
			}

			return CMMyPostListInnerFragment.newInstance(flag, null, sTrainId ,isFromProject);
		}

		@Override
		public Fragment getItem(int position) {
			if (mFragments.size() > position) {
				Fragment f = mFragments.get(position);
				if (f != null) {
					return f;
				}
			}

			while (mFragments.size() <= position) {
				mFragments.add(null);
			}

			Fragment f = newItem(position);

			mFragments.set(position, f);

			return f;
		}

		@Override
		public int getCount() {
			return ids.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(ids.get(position));
		}

	}

	public static class CMMyPostListInnerFragment extends PageFragment
			implements IMCommon.IMUpdateDataListener {
		String flag = null;
		String categoryID = null;
		
		String sTrainId = null;

		XRecyclerView recyclerView = null;

		PostListAdapter mAdapter = null;
		
		private boolean mNeedLoad = false;
		
		private boolean isProject = false;

		public static CMMyPostListInnerFragment newInstance(String flag,
				String categoryID , String trainid ,boolean isfromproject) {
			CMMyPostListInnerFragment fragment = new CMMyPostListInnerFragment();
			Bundle args = new Bundle();
			args.putString("flag", flag);
			args.putString("category", categoryID);
			args.putString("trainid", trainid);
			args.putBoolean("isfromproject", isfromproject);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		protected void onSelected() {
			if (getView() != null && mAdapter != null
					&& mAdapter.getItemCount() <= 0) {
				mNeedLoad = false;
				getView().post(new Runnable() {

					@Override
					public void run() {

						if (recyclerView != null)
							recyclerView.refreshData();

					}
				});
			}else{
				mNeedLoad = true;
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			if (getArguments() != null) {
				flag = getArguments().getString("flag",
						FLAG_MYPOST);
				categoryID = getArguments().getString("category", "");
				sTrainId = getArguments().getString("trainid", "");
				isProject = getArguments().getBoolean("isfromproject",false);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.list, container, false);

			recyclerView = (XRecyclerView) v.findViewById(R.id.list);

			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			if(mAdapter == null){
				if(isProject)
					mAdapter = new PostListAdapter(this, this, recyclerView,
							flag, sTrainId ,isProject);
				else
					mAdapter = new PostListAdapter(this, this, recyclerView,
						flag, sTrainId );
			}

			recyclerView.setmIXListViewListener(mAdapter);

			recyclerView.setAdapter(mAdapter);
			
			if(mNeedLoad && mAdapter.getItemCount() <= 0){
				mNeedLoad = false;
				recyclerView.post(new Runnable() {
					
					@Override
					public void run() {
						
						if (recyclerView != null)
							recyclerView.refreshData();
						
					}
				});
			}
		}

		@Override
		public void OnUpdateDataFinish(int result) {
			if (getView() == null) {
				return;
			}

			mAdapter.updateData();

			BaseFragment.EmptyType type = BaseFragment.EmptyType.Empty;
			
			switch (flag) {
			case FLAG_MYPOST:
				type = BaseFragment.EmptyType.TOPIC;
				break;
			case FLAG_MYREPLY:
				type = BaseFragment.EmptyType.Empty;
				break;
			case FLAG_MYPV:
				type = BaseFragment.EmptyType.ATTENTION;
			}
			
			if(result != 100)
				recyclerView.finishLoad(type, result);

			showCallbackMsg(result);
			
			if(getParentFragment() instanceof CMMyPostListFragment){
				((CMMyPostListFragment)getParentFragment()).updateBadge(flag, mAdapter.getTotalUnreadCount());
			}
		}

		@Override
		public void OnUpdateDataProgress(int count) {

		}

	}

	public void updateBadge(String flag, int count) {
		if (flag.equals(FLAG_MYPOST)) {
			rbgTab.updateBadge(0, count);
		}
	}
}
