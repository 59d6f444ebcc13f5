/*
 * Builds a scrolling discovery page from a CMHomePage. Each top-level entry becomes one
 * RecyclerView row, except that the children of the list entries with ID "topiclist" and
 * "newslist" also get their own rows below a title row, and a footer row follows the news rows.
 * RecyclerAdpater maps flat positions to entries and flags to view types, then binds banners,
 * paged icon grids, two-column lists, and course, news and topic rows through the nested adapters
 * and holders. Pull-to-refresh asks CMHomePage for data, and the result comes back through
 * OnUpdateDataFinish. Screens opened for a result report back through onFragmentResult. clickMap
 * hides a tapped grid cell's unread badge until the next successful load.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMHomePage;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMPushMsg;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TPersonItem;
import com.soldenor.mlplayer.business.TPostItem;
import com.soldenor.mlplayer.business.TProjectItem;
import com.soldenor.mlplayer.forum.CMPostInfoFragment;
import com.soldenor.mlplayer.forum.CMPostNewPollFragment;
import com.soldenor.mlplayer.specialtopic.CMSpecialTopicDetailsFragment;
import com.soldenor.mlplayer.train.CMMyTrainTabStripFragment;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Acts as both the result listener for the fragments it opens and the data listener that
 * CMHomePage calls back when a request ends.
 */
public class CMDiscoverPageFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener{

    /**
     * Home page data that every adapter here reads. It is created lazily so that it survives when
     * the view is recreated; while it has no entries, a load is started once the view is created.
     */
    CMHomePage mHomePage = null;
    /**
     * Set from the "title" argument in onCreate.
     */
    String mTitle = null;

    /**
     * Request codes passed when starting child fragments. onFragmentResult tells them apart, and
     * also handles a fourth code, 2, used for sign-in results.
     */
    public static   final  int REQUEST_CODE_CONTENT = 10;
    public static   final  int REQUEST_CODE_PROJECT = 11;
    public static   final  int REQUEST_CODE_SEARCH = 12;

    private static int nCourseImageDefaultWidth = 0;
    private static int nCourseImageDefaultHeight = 0;

    XRecyclerView   recyclerView= null;
    RecyclerAdpater mAdapter = null;

    /**
     * Maps an item flag to true once that grid cell has been tapped. Cells whose flag is mapped
     * here hide their unread badge, and the map is emptied only after a refresh ends with code 0.
     */
    HashMap<String,Boolean> clickMap = null;

    /**
     * The title travels in the arguments Bundle under "title", so onCreate can read it back after
     * the fragment is recreated.
     */
    public static CMDiscoverPageFragment newInstance(String data)
    {
        CMDiscoverPageFragment instance = new CMDiscoverPageFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", data);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mTitle = arguments.getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ui_homepage_layout, container, false);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The view and fragment fields are wired here rather than in onCreateView, because
        // getView() is only non-null once onCreateView has returned.
        super.onActivityCreated(savedInstanceState);

        // Fields are only created when null, so the click state, data and adapter kept from an
        // earlier view are reused when only the view is rebuilt.
        if(clickMap == null)
        {
            clickMap = new HashMap<>();
        }

        recyclerView = (XRecyclerView) getView().findViewById(R.id.homeRecyclerView);
        recyclerView.removeItemDecoration(); // 去除分割线
        recyclerView.setBackgroundColor(getResources().getColor(R.color.common_bg_light));

        if(mHomePage == null) {
            mHomePage = new CMHomePage();
        }
        // The listener is set again on every view creation so that load results reach this
        // fragment.
        mHomePage.SetListener(this);
        if(mAdapter == null) {
            mAdapter = new RecyclerAdpater();
        }
        // One adapter object serves both as the list adapter and as the pull-to-refresh listener,
        // so onRefresh and onLoadMore run inside RecyclerAdpater.
        recyclerView.setAdapter(mAdapter);
        recyclerView.setmIXListViewListener(mAdapter);

        // The first load only starts when no data is held. It is posted to the view's queue so it
        // runs after the list is attached and laid out.
        if(mHomePage.size() == 0)
        {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refreshData();
                }
            });
        }

    }

    @Override
    public void selectFirstOfList() {
        super.selectFirstOfList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Rebinding on resume redraws the unread counts and click state that may have changed
        // while another screen was in front.
        super.onResume();

        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onPause() {
        // Stops the banner's scrolling while the page is not visible.
        super.onPause();
        if(mAdapter != null){
            mAdapter.cancelScroll();
        }
    }

    /**
     * Index of the page last selected in the paged grid row. It is written by
     * mOnPageChangeListener and restored when that row is bound again, so a rebind keeps the
     * user's page.
     */
    int nRecordCurrentPosition = 0;

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_SEARCH){
            returnAlphaAnim();
        }

        if(requestCode == REQUEST_CODE_CONTENT){
            // The flag was set to true when a CMIDPFragment was opened from a grid cell, and it is
            // cleared here once that screen returns.
            mAdapter.notifyDataSetChanged();
            CMGlobal.getInstance().mCMIDP.isFromHome = false;
        }
        if(requestCode == REQUEST_CODE_PROJECT)
        {
            // The reload is posted so it starts on the view's queue after the result callback has
            // finished.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refreshData();
                }
            });
        }

        if(requestCode == 2)
        {
            // A sign-in result is only acted on when RESULT_OK comes back; any other result code
            // does nothing.
            if(resultCode == Activity.RESULT_OK)
            {
                String signId = data.getStringExtra("signId");
                // Without a signId nothing is opened, even when type and activityid are present.
                if(TextUtils.isEmpty(signId))
                {
                    return;
                }
                String type = data.getStringExtra("type");
                String activityid = data.getStringExtra("activityid");
                // The "operation" extra defaults to true. For a project it chooses the
                // comprehensive screen when true and the detail screen when false.
                Boolean isProjectOpation = data.getBooleanExtra("operation",true);
                BaseFragment fragment ;

                // The type is compared ignoring case, and each typed branch also needs a non-empty
                // activityid. For example, type "TrainClass" with activityid "a1" opens the train
                // tab strip for "a1", while the same type with an empty activityid falls back to
                // the sign info screen.
                if(!TextUtils.isEmpty(type) && type.equalsIgnoreCase("project") && !TextUtils.isEmpty(activityid))
                {
                    if(isProjectOpation)
                    {
                        fragment = CMLearningProjectComprehensive.newInstance(activityid,"");
                    }
                    else
                    {
                        fragment = CMLearningProjectDetailFragment.newInstance(activityid,"");
                    }

                }
                else if(!TextUtils.isEmpty(type) && type.equalsIgnoreCase("specialtopic") && !TextUtils.isEmpty(activityid))
                {
                    fragment = CMSpecialTopicDetailsFragment.newInstance(activityid,"","","");
                }
                else if(!TextUtils.isEmpty(type) && type.equalsIgnoreCase("trainclass") && !TextUtils.isEmpty(activityid))
                {
                    fragment = CMMyTrainTabStripFragment.newInstance(activityid,1,false);
                }
                else
                {
                    // Fallback for a missing or unknown type, or a missing activityid: it shows
                    // the sign record itself, looked up by signId.
                    fragment = CMSignInfoFragment.newInstance(signId,1,-1);
                }

                ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);

            }
        }
    }


    /**
     * Cell of the two-column scrolling list. The click listener is handed in by ListAdapter, so
     * each holder opens the item at its own position.
     */
    public static class ListHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView list_imgView = null;
        TextView list_desc = null;
        TextView list_title = null;
        TextView pvCount = null;            //浏览
        TextView commentCount = null;       //评论
        TextView vcCount = null;            //点赞

        public ListHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            list_desc = (TextView) itemView.findViewById(R.id.list_desc);
            list_title = (TextView) itemView.findViewById(R.id.list_title);
            list_imgView = (SimpleDraweeView) itemView.findViewById(R.id.list_image);
            pvCount = (TextView) itemView.findViewById(R.id.pvCount);
            commentCount = (TextView) itemView.findViewById(R.id.commentCount);
            vcCount = (TextView) itemView.findViewById(R.id.vcCount);

            setOnItemClickListener(listener);
        }
    }

    /**
     * Backs the inner two-column grid of a scrolling list row with the children of one CMCatItem.
     */
    public class ListAdapter extends RecyclerView.Adapter<ListHolder>
    {
        public  static final int VIEW_TYPE_COURSE = 0;

        CMCatItem mItem = null;
        XRecyclerView.OnItemClickListener onItemClickListener = null;

        public ListAdapter(CMCatItem item)
        {
            mItem = item;

            // One listener is shared by all holders of this adapter. Children that are not already
            // TBrowserItem are copied into a new TBrowserItem, because NavgateItem is called with
            // that type.
            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    CMItem item = getItem(position);
                    TBrowserItem browserItem;
                    if(item instanceof TBrowserItem)
                    {
                        browserItem = (TBrowserItem) item;
                    }
                    else
                    {
                        browserItem = new TBrowserItem();
                        browserItem.CopyFromCMItem(item);
                    }
                    CMGlobal.getInstance().NavgateItem(getActivity(),browserItem,-1);
                }
            };
        }

        @Override
        public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ListHolder holder;
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_home_list_details, parent, false);
            holder = new ListHolder(view, onItemClickListener);

            return holder;
        }

        @Override
        public void onBindViewHolder(ListHolder holder, int position) {
            // The cast means every child of a scrolling list must be a TBrowserItem. Refresh is
            // called before any getter is read.
            final TBrowserItem item = (TBrowserItem) getItem(position);
            item.Refresh();
            holder.list_imgView.setImageURI(Uri.parse(item.GetImage()));
            holder.pvCount.setText(String.valueOf(item.GetPV()));
            holder.commentCount.setText(String.valueOf(item.GetCommentcount()));
            holder.vcCount.setText(String.valueOf(item.GetVC()));
            holder.list_title.setText(item.GetTitle());

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams();
            // With two columns, even positions are the left column and odd positions the right.
            // The outer side gets padding_normal and the inner side padding_normal_less; for
            // example, position 3 gets the small margin on its left and the large one on its
            // right.
            int p = position%2;
            marginLayoutParams.setMargins(p == 0 ? getResources().getDimensionPixelOffset(R.dimen.padding_normal) : getResources().getDimensionPixelOffset(R.dimen.padding_normal_less),
                    0,
                    p == 1 ? getResources().getDimensionPixelOffset(R.dimen.padding_normal) : getResources().getDimensionPixelOffset(R.dimen.padding_normal_less),
                    0);
        }


        public CMItem getItem(int position)
        {
            // No null check is needed here, because getItemCount returns 0 when mItem is null, so
            // the list never asks for a position.
            return mItem.GetItem(position);
        }

        @Override
        public int getItemCount() {

            if(mItem == null)
            {
                return 0;
            }
            return mItem.GetItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_COURSE;
        }
    }

    /**
     * The inflated layout root is itself the TextView, so it is cast directly.
     */
    public static class FootListHolder extends  XRecyclerView.ViewHolder
    {
        TextView  footView = null;

        public FootListHolder(View  view)
        {
            super(view);
            footView = (TextView) view;
        }
    }

    /**
     * Holder for a row that shows a whole section in one GridView.
     */
    public static class ContentHolder extends XRecyclerView.ViewHolder
    {
        GridView gridView = null;

        public ContentHolder(View view)
        {
            super(view);
            gridView = (GridView) view.findViewById(R.id.gridView);
        }

    }




    /**
     * Fills a GridView with the children of a CMCatItem. With no index it lists every child; with
     * an index it lists only the five children of that page.
     */
    public class ContentAdapter extends BaseAdapter
    {
        private CMCatItem mTopItem = null;
        /**
         * -1 means no paging; any other value is a zero-based page number.
         */
        private  int index = -1;
        /**
         * Page size used to offset getItem. getCount uses the literal 5, so both must stay equal
         * for page contents to line up.
         */
        private int num = 5;

        public ContentAdapter(CMCatItem topItem)
        {
            mTopItem = topItem;
        }

        public ContentAdapter(CMCatItem topItem,int i)
        {
            mTopItem = topItem;
            index = i;
        }

        @Override
        public int getCount() {
            // For a page, the count is 5 when the whole page is filled, else the remainder. With
            // 12 children: page 0 needs 5 and gets 5, page 1 needs 10 and gets 5, page 2 needs 15
            // and gets 12 % 5 = 2.
            if(index != -1)
            {
                if(mTopItem.GetItemCount() >= (index + 1)*5)
                return 5;

                else
                    return mTopItem.GetItemCount()%5;
            }
            return mTopItem.GetItemCount();
        }

        @Override
        public Object getItem(int position) {
            if(index != -1)
            {
                // Page positions are shifted by the page offset. Page 2, position 1 reads child 1
                // + 2 * 5 = 11.
                return mTopItem.GetItem(position + index * num);
            }
            return mTopItem.GetItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            DetailHolder holder;
            // Inflated views keep their DetailHolder as the view tag, so a recycled view skips the
            // findViewById lookups.
            if(view == null)
            {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_home_content_detail,parent,false);
                holder = new DetailHolder();
                holder.imageView = (SimpleDraweeView) view.findViewById(R.id.imageView);
                //未读显示
                holder.unRead = (TextView)view.findViewById(R.id.sessionnum);
                //显示标题
                holder.textTitle = (TextView)view.findViewById(R.id.textView);
                holder.gridView = (ViewGroup) view.findViewById(R.id.gridView);
                view.setTag(holder);
            }
            else
            {
                holder = (DetailHolder) view.getTag();
            }

            // The item is final because the click listener below captures it.
            final CMItem item = (CMItem) getItem(position);

            {
                holder.imageView.setImageURI(Uri.parse(item.GetImage()),getActivity());
            }

            {
                holder.textTitle.setText(translateToEng(item.GetTitle()));
                holder.textTitle.setSelected(true);
            }

            {
                // Only category children carry a count, so other items always hide the badge.
                if(item instanceof CMCatItem) {
                    int count;
                    // Looks up the tap state by flag. A null result means the cell has not been
                    // tapped since the last successful load.
                    Boolean  _click = clickMap.get(item.GetFlag());
                    // Push message cells take their count from CMPushMsg and ignore the tap state,
                    // so their badge stays until the unread count drops to 0.
                    if(item.GetFlag().contains("pushmsg")){
                        count = CMPushMsg.GetInstance().GetUnReadCount();
                        _click = false;
                    } else {
                        count = ((CMCatItem) item).GetCount();
                    }
                    // The badge shows only for a positive count on a cell not marked as tapped in
                    // clickMap.
                    if (count > 0 && (_click == null || !_click)) {
                        holder.unRead.setVisibility(View.VISIBLE);
                        // Counts above 99 are capped in the text. For example, 150 shows "99+" and
                        // 42 shows "42".
                        if (count > 99) {
                            holder.unRead.setText("99+");
                        } else {
                            holder.unRead.setText("" + count);

                        }

                    } else {
                        holder.unRead.setVisibility(View.GONE);
                    }
                }
                else
                {
                    holder.unRead.setVisibility(View.GONE);
                }
            }
            {
                // The listener is set on every getView call, so a recycled view always opens the
                // item now bound to it rather than an earlier one.
                holder.gridView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(item == null)
                            return;

                        // Marks the cell as tapped before opening it. The badge disappears when
                        // the row is rebound after the screen returns with REQUEST_CODE_CONTENT.
                        clickMap.put(item.GetFlag(),true);

                        WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(getActivity());
                        BaseFragment fragment = Utils.getFragmentWithFlag(activityWeakReference,item.GetFlag(),item);
                        if(fragment != null)
                        {
                            // Utils.getFragmentWithFlag chooses the screen from the flag and may
                            // return null, in which case the tap only records the click.
                            if(fragment instanceof CMIDPFragment){
                                CMGlobal.getInstance().mCMIDP.isFromHome = true;
                            }

                            ((BaseActivity)getActivity()).startDialogFragmentForResult(fragment,REQUEST_CODE_CONTENT,CMDiscoverPageFragment.this);
                        }
                    }
                });

            }

            return view;
        }

        class DetailHolder//发现页面 ،图标
        {
            SimpleDraweeView imageView = null;
            TextView        unRead = null;       //所有item都有可能未读
            TextView        textTitle = null;
            ViewGroup       gridView = null;
        }


    }

    /**
     * Pages a grid section five cells at a time. Each page is a GridView driven by a
     * ContentAdapter for that page index.
     */
    public class MyPageContentAdapter extends PagerAdapter
    {
        Context cxt = null;
        protected CMCatItem mPageItem = null;
        /**
         * Cache of one GridView per page, so a page that was destroyed and comes back reuses its
         * view and adapter.
         */
        GridView[] gridViews = null;
        int num = 5;

        public MyPageContentAdapter(Context c, CMCatItem item)
        {
            cxt = c;
            mPageItem = item;
            // The cache is sized from getCount(), so mPageItem must already be set before this
            // line runs.
            gridViews = new GridView[getCount()];
        }

        public void setmPageItem(CMCatItem item)
        {
            mPageItem = item;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView forView = null;
            // A cached GridView keeps the ContentAdapter it was built with, so data changes only
            // reach a page when the whole adapter is rebuilt. onBindViewHolder rebuilds it on
            // every bind.
            if(gridViews[position] != null)
            {
                forView = gridViews[position];
            }
            else
            {
                forView = (GridView) LayoutInflater.from(cxt).inflate(R.layout.li_home_content,container,false);
                forView.setAdapter(new ContentAdapter(mPageItem,position));
                gridViews[position] = forView;
            }

            // The view is added to the container and also returned, which is the pairing
            // isViewFromObject expects.
            container.addView(forView);

            // Cell taps go through the page's own ContentAdapter, so the cell's index inside the
            // page is mapped back to the right child.
            forView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ContentAdapter adapter = (ContentAdapter) parent.getAdapter();

                    CMItem cmItem = (CMItem) adapter.getItem(position);
                    if(cmItem == null){
                        return;
                    }

                    clickMap.put(cmItem.GetFlag(),true);

                    WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(getActivity());
                    BaseFragment fragment = Utils.getFragmentWithFlag(activityWeakReference,cmItem.GetFlag(),cmItem);

                    if(fragment != null)
                    {
                        if(fragment instanceof CMIDPFragment){
                            CMGlobal.getInstance().mCMIDP.isFromHome = true;
                        }

                        ((BaseActivity)getActivity()).startDialogFragmentForResult(fragment,REQUEST_CODE_CONTENT,CMDiscoverPageFragment.this);
                    }
                }
            });


            return forView;
        }

        @Override
        public int getCount() {
            if(mPageItem == null || mPageItem.GetItemCount() == 0){
                return 0;
            }
            // Page count is the child count divided by 5, rounded up. For example, 12 children
            // give 12 / 5 = 2 plus 1 for the remainder, so 3 pages; 10 children give exactly 2
            // pages.
            return mPageItem.GetItemCount()/num + (mPageItem.GetItemCount()%num > 0?1:0);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Holder for the paged grid row: a pager, a tab strip bound to it, and the root layout whose
     * spacing is adjusted on bind.
     */
    public static class ContentPageHolder extends XRecyclerView.ViewHolder
    {
        ViewPagerCustom viewpage = null;

        SmartTabLayout smarttable = null;

        ViewGroup contentRootLayout = null;

        public ContentPageHolder(View view)
        {
            super(view);

            viewpage = (ViewPagerCustom) view.findViewById(R.id.viewpage);
            smarttable = (SmartTabLayout) view.findViewById(R.id.smarttable);
            contentRootLayout = (ViewGroup) view.findViewById(R.id.contentRootLayout);
        }

    }



    /**
     * Row for one forum topic: the author's icon, the title, a view count and a reply count.
     */
    public static class TopicListHolder extends XRecyclerView.ViewHolder
    {
        SimpleDraweeView leftimage = null;//论坛
        TextView forumtitle  = null;//论坛标题
        TextView forumpv  = null;//论坛问题阅读量；
        TextView forumreply  = null;//回复
        public TopicListHolder(View view)
        {
            super(view);
            leftimage = (SimpleDraweeView) view.findViewById(R.id.leftimage);
            forumtitle = (TextView) view.findViewById(R.id.forumtitle);
            forumpv = (TextView) view.findViewById(R.id.forumpv);
            forumreply = (TextView)  view.findViewById(R.id.forumreply);

        }//论坛
    }



    //滚动的list
    public static class ScrollListHolder extends XRecyclerView.ViewHolder
    {
        TextView textView = null;
        RecyclerView scrollList = null;

        public ScrollListHolder(View view)
        {
            super(view);
            textView = (TextView) view.findViewById(R.id.textView);
            scrollList = (RecyclerView) view.findViewById(R.id.scrollList);
            // Two columns, to match the left and right margins that ListAdapter gives to even and
            // odd positions.
            scrollList.setLayoutManager(new GridLayoutManager(view.getContext(),2));

        }
    }


    /**
     * Title row shared by the news list and the topic list. Only the news title gets a click
     * action.
     */
    public static class BottomHeadHolder extends XRecyclerView.ViewHolder
    {
        TextView textView = null;
        public BottomHeadHolder(View view)
        {
            super(view);
            textView = (TextView) view.findViewById(R.id.textView);
        }//最新资讯、推荐课程

    }




    /**
     * Banner pager adapter. mHeadItem, simpleDraweeViews and cxt come from ItemAdapter.MyAdapter;
     * this subclass only builds the pages and sets what a tap opens.
     */
    public class MyAdapter extends ItemAdapter.MyAdapter
    {

        public MyAdapter(Context c)
        {
            super(c);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Final because the tap listener below reads this banner entry.
            final CMItem item = mHeadItem.GetItem(position);
            SimpleDraweeView forView = null;
            // Pages are cached by position, so each banner image is inflated and loaded only once
            // for as long as the cache lives.
            if(simpleDraweeViews[position] != null)
            {
                forView = simpleDraweeViews[position];
            }
            else
            {
                forView = (SimpleDraweeView) LayoutInflater.from(cxt).inflate(R.layout.list_header_image,container,false);
                // Banner pages use a fixed 3:1 width-to-height ratio.
                forView.setAspectRatio(3.0f);
                forView.setImageURI(Uri.parse(item.GetImage()), container.getContext());
                simpleDraweeViews[position] = forView;
            }

            container.addView(forView);
            forView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //当你点击广告的时候，如果是公告就点击进去，如果是专题，就跳转到专题相应的页面
                    BaseFragment newFragment = null;

                    Activity activity = getActivity();
                    WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(activity);

                    // Only TProjectItem carries an operation flag; any other entry passes false.
                    Boolean isOperation = item instanceof TProjectItem?((TProjectItem)item).GetIsOperation():false;
                    newFragment = Utils.getFragmentByBannerOrNotice(activityWeakReference,item.GetID(),item.GetFlag(),isOperation,false,item);

                   // Project and special topic banners are opened for a result with
                   // REQUEST_CODE_PROJECT, so the whole page reloads when they close. Both checks
                   // use contains, so any flag containing those words matches.
                   if((item.GetFlag()).contains("project") && newFragment != null)
                    {
                        ((BaseActivity)getActivity()).startDialogFragmentForResult(newFragment,REQUEST_CODE_PROJECT,CMDiscoverPageFragment.this);
                       return;
                    }

                    if((item.GetFlag()).contains("specialtopic") && newFragment != null){
                        ((BaseActivity)getActivity()).startDialogFragmentForResult(newFragment,REQUEST_CODE_PROJECT,CMDiscoverPageFragment.this);
                        return;
                    }

                    // All other banners replace the detail stack through the activity kept in cxt.
                    if(newFragment != null) {
                        ((BaseActivity) cxt).PushFragmentToDetailsWithPopAll(newFragment);
                    }
                }
            });

            return forView;
        }
    }


    /**
     * Main list adapter. Its flat positions are mapped onto the CMHomePage entries, with list
     * children spread out as rows, and it also handles pull-to-refresh.
     */
    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener{

        /**
         * Selected banner page. It is kept across rebinds and reset to 0 after each load.
         */
        int   mHeadIndex = 0;
        /**
         * Both fields are filled lazily. headAdapter is reused on every banner bind so its view
         * cache and scrolling state carry over.
         */
        private MyAdapter headAdapter = null;
        private MyPageContentAdapter pageAdapter = null;

        /**
         * View types returned by getItemViewType; onCreateViewHolder picks a layout and holder for
         * each.
         */
        public static final int VIEW_TYPE_HEAD = 1;
        public static final int VIEW_TYPE_CONTENT = 2;
        public static final int VIEW_TYPE_BOTTOM_HEAD = 3;
        public static final int VIEW_TYPE_BOTTOM_COURSE = 4;
        public static final int VIEW_TYPE_BOTTOM_UNKNOW = 5;
        public static final int VIEW_TYPE_LIST = 6;
        public static final int VIEW_TYPE_BOTTOM_NEWS = 7;
        public static final int VIEW_TYPE_CONTENT_PAGE = 8;
        public static final int VIEW_TYPE_FOOT_VIEW = 9;
        public static final int VIEW_TYPE_BOTTOM_TOPIC_TITLE = 10;
        public static final int VIEW_TYPE_BOTTOM_TOPIC = 11;
        public RecyclerAdpater(){
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            XRecyclerView.ViewHolder  holder = null;
            View                    view= null;
            switch (viewType){
                case VIEW_TYPE_CONTENT:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_home_content,parent,false);
                    holder = new ContentHolder(view);
                }
                break;

                case VIEW_TYPE_CONTENT_PAGE:
                {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_content_page,parent,false);
                    holder = new ContentPageHolder(view);
                }
                break;
                case VIEW_TYPE_HEAD:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_browser,parent,false);
                    holder = new ItemAdapter.HeadViewHolder(view);
                }
                break;
                // The news and topic list titles share one layout. onBindViewHolder tells them
                // apart by view type.
                case VIEW_TYPE_BOTTOM_HEAD:
                case VIEW_TYPE_BOTTOM_TOPIC_TITLE:
                {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_home_bottom_head,parent,false);
                    holder = new BottomHeadHolder(view);
                }
                break;
                case VIEW_TYPE_LIST:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_home_list,parent,false);
                    holder = new ScrollListHolder(view);
                }break;
                case VIEW_TYPE_BOTTOM_COURSE: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_new_browser, parent, false);
                    holder = new ItemAdapter.CourseViewHolder(view);
                }
                break;//推荐课程
                case VIEW_TYPE_BOTTOM_NEWS:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_browser, parent, false);
                    holder = new ItemAdapter.NewsViewHolder(view);
                }
                break;//最新动态
                case  VIEW_TYPE_FOOT_VIEW:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_home_foot, parent, false);
                    holder = new FootListHolder(view);
                }break;
                case VIEW_TYPE_BOTTOM_TOPIC://论坛
                {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_home_topic,parent,false);
                    holder = new TopicListHolder(view);
                }break;
                // Any type not matched above, including VIEW_TYPE_BOTTOM_UNKNOW, is shown with the
                // course layout.
                default:
                {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_new_browser, parent, false);
                    holder = new ItemAdapter.CourseViewHolder(view);
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {

            if(holder == null)
                return;

            if (holder instanceof ItemAdapter.HeadViewHolder) {

                final CMCatItem headitem = (CMCatItem) getItem(position);
                final ItemAdapter.HeadViewHolder header = (ItemAdapter.HeadViewHolder) holder;

                // Created once and bound to the new holder each time, so the current page and
                // cached images survive rebinds.
                if(headAdapter == null){
                    headAdapter = new MyAdapter(getActivity());
                }

                // The saved mHeadIndex is passed back, so the banner starts on the page the user
                // last saw.
                headAdapter.setHeadItem(headitem, header.mFlipper,mHeadIndex, header.viewHandler);
                header.mFlipper.setAdapter(headAdapter);
                header.mHeadRadio.setViewPager(header.mFlipper);

                // Each bind installs a new listener. It records the selected page in mHeadIndex
                // and shows that entry's title.
                header.mHeadRadio.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        headAdapter.setWhat(i);

                        mHeadIndex = i;

                        header.mHeadTitle.setText(headitem.GetItem(mHeadIndex).GetTitle());
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

                // Skips page selection for an empty banner, where GetItem(mHeadIndex) would have
                // nothing to return.
                if (headAdapter.getCount() > 0) {
                    header.mFlipper.setCurrentItem(mHeadIndex);
                    header.mHeadTitle.setText(headitem.GetItem(mHeadIndex).GetTitle());
                }
            }
            else if(holder instanceof ContentPageHolder)
            {
                CMCatItem contentItem = (CMCatItem) getItem(position);

                ContentPageHolder contentHolder = (ContentPageHolder) holder;

                {
                    // Clears the top margin and sets a dimen8 top padding instead, giving the
                    // grid's spacing inside the row.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentHolder.contentRootLayout.getLayoutParams();
                    params.topMargin = 0;
                    contentHolder.contentRootLayout.setPadding(0,getResources().getDimensionPixelOffset(R.dimen.dimen8),0,0);
                }
                // Earlier listeners are cleared before one is added, so a recycled holder does not
                // pile up listeners.
                contentHolder.viewpage.clearOnPageChangeListeners();

                // A fresh page adapter on every bind makes the pages reflect the current
                // contentItem.
                contentHolder.viewpage.setAdapter(new MyPageContentAdapter(getActivity(),contentItem));

                contentHolder.viewpage.addOnPageChangeListener(mOnPageChangeListener);

                contentHolder.smarttable.setViewPager(contentHolder.viewpage);

                // Restores the page saved by mOnPageChangeListener. This must follow setAdapter,
                // since the pager needs the page count first.
                contentHolder.viewpage.setCurrentItem(nRecordCurrentPosition);


            }
            else if( holder instanceof ContentHolder)
            {
                // Whole-grid rows. Taps follow the same path as the paged grid: record the click,
                // then open the screen with REQUEST_CODE_CONTENT.
                CMCatItem item = (CMCatItem) getItem(position);
                ContentHolder contentHolder = (ContentHolder) holder;
                contentHolder.gridView.setAdapter(new ContentAdapter(item));
                contentHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        ContentAdapter adapter = (ContentAdapter) parent.getAdapter();

                        CMItem cmItem = (CMItem) adapter.getItem(position);
                        if(cmItem == null){
                            return;
                        }

                        clickMap.put(cmItem.GetFlag(),true);

                        WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(getActivity());
                        BaseFragment fragment = Utils.getFragmentWithFlag(activityWeakReference,cmItem.GetFlag(),cmItem);

                        if(fragment != null) {
                            if(fragment instanceof CMIDPFragment){
                                CMGlobal.getInstance().mCMIDP.isFromHome = true;
                            }

                            ((BaseActivity)getActivity()).startDialogFragmentForResult(fragment,REQUEST_CODE_CONTENT,CMDiscoverPageFragment.this);
                        }

                    }
                });
            }
            else if(holder instanceof ScrollListHolder)
            {
                CMCatItem catItem = (CMCatItem) getItem(position);
                ScrollListHolder listHolder = (ScrollListHolder) holder;
                // The section title passes through translateToEng before it is shown.
                listHolder.textView.setText(translateToEng(catItem.GetTitle()));
                ((ViewGroup)listHolder.textView.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getActivity() instanceof CMMainUI)
                        {
                            // Tapping the title opens recommended courses only inside CMMainUI,
                            // and only when its courseIndex is not -1.
                            if( ((CMMainUI)getActivity()).courseIndex != -1) {
                                BaseFragment fragment = CMCourseByFlagFragment.newInstance(getString(R.string.course_recommended),"course","recommended");
                                ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);

                            }
                        }
                    }
                });
                listHolder.scrollList.setAdapter(new ListAdapter(catItem));
            }
            else if(holder instanceof BottomHeadHolder)
            {
                // Both list titles reach this branch. The view type check below gives only the
                // news title a click action.
                final CMItem item = getItem(position);
                BottomHeadHolder headHolder = (BottomHeadHolder) holder;
                headHolder.textView.setText(translateToEng(item.GetTitle()));
                if( getItemViewType(position) == VIEW_TYPE_BOTTOM_HEAD) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() instanceof CMMainUI) {
                                // Opens the news browser at CMMainUI's newsIndex, and only when
                                // that index is not -1.
                                if (((CMMainUI) getActivity()).newsIndex != -1) {
                                    ((BaseActivity) getActivity()).PushFragmentToDetails(
                                            CMBrowserCourseFragment.newInstance(((CMMainUI) getActivity()).newsIndex, "news"));

                                }
                            }
                        }
                    });
                }
                else
                {
                    // The topic title has no action, so its compound drawables are removed.
                    headHolder.textView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                }

            }
            else if(holder instanceof ItemAdapter.CourseViewHolder)
            {
                final CMItem cmItem = getItem(position);
                ItemAdapter.CourseViewHolder courseViewHolder = (ItemAdapter.CourseViewHolder) holder;
                TBrowserItem browserItem;
                // Entries that are not already TBrowserItem are copied into a new one so that the
                // same getters can fill the row.
                if(cmItem instanceof TBrowserItem)
                {
                    browserItem = (TBrowserItem)cmItem;
                }
                else
                {
                    browserItem = new TBrowserItem();
                    browserItem.CopyFromCMItem(cmItem);
                }
                // Refresh runs before any getter is read, on both the original and the copied
                // item.
                browserItem.Refresh();
                courseViewHolder.leftimage.setImageURI(Uri.parse(browserItem.GetThumbs()));

                courseViewHolder.title.setText(browserItem.GetTitle());
                courseViewHolder.vc.setText(String.valueOf(browserItem.GetVC()));
                courseViewHolder.like.setText(String.valueOf(browserItem.GetPV()));
                courseViewHolder.comment.setText(String.valueOf(browserItem.GetCommentcount()));
                ItemAdapter.TagAdapter tagAdapter = new ItemAdapter.TagAdapter(courseViewHolder.itemView.getContext(),browserItem.GetMarkTitle());
                courseViewHolder.desc.setAdapter(tagAdapter);

                //展开课程
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The item is looked up again at tap time by the bound position, and
                        // converted to TBrowserItem the same way as for display.
                        CMItem item = getItem(position);

                        TBrowserItem browserItem1;
                        if(item instanceof TBrowserItem)
                        {
                            browserItem1 = (TBrowserItem) item ;
                        }
                        else
                        {
                            browserItem1 = new TBrowserItem();
                            browserItem1.CopyFromCMItem(item);

                        }
                        CMGlobal.getInstance().NavgateItem(getActivity(), browserItem1, -1);
                    }
                });
            }
            else if (holder instanceof ItemAdapter.NewsViewHolder)
            {
                final CMItem cmItem = getItem(position);
                TBrowserItem browserItem;
                if(cmItem instanceof TBrowserItem)
                {
                    browserItem = (TBrowserItem) cmItem;
                }
                else
                {
                    browserItem = new TBrowserItem();
                    browserItem.CopyFromCMItem(cmItem);
                }
                browserItem.Refresh();
                ItemAdapter.NewsViewHolder newsViewHolder = (ItemAdapter.NewsViewHolder) holder;

                // The top padding depends on the row above. If it is also a news row the gap is
                // padding_normal; the first news row after the title gets the smaller dimen5. The
                // position 0 check avoids asking for the type at position -1.
                newsViewHolder.contentLayout.setPadding(
                        getResources().getDimensionPixelOffset(R.dimen.padding_normal),
                        position != 0 && getItemViewType(position - 1) == VIEW_TYPE_BOTTOM_NEWS ? getResources().getDimensionPixelOffset(R.dimen.padding_normal) :
                                getResources().getDimensionPixelOffset(R.dimen.dimen5),
                        getResources().getDimensionPixelOffset(R.dimen.padding_normal),
                        getResources().getDimensionPixelOffset(R.dimen.padding_normal));

                newsViewHolder.leftimage.setImageURI(Uri.parse(browserItem.GetImage()),newsViewHolder.itemView.getContext());
                newsViewHolder.leftimage.setAspectRatio(1.78f);

                // The tag is hidden first, so a recycled holder does not keep it from an earlier
                // row; it is shown again only for newest items.
                newsViewHolder.news_tag.setVisibility(View.GONE);

                if(browserItem.GetIsNewest())
                {
                    newsViewHolder.news_tag.setVisibility(View.VISIBLE);
                }

                // The publish date is formatted by Utils.convertTimeRules before it is shown.
                newsViewHolder.pubdate.setText(Utils.convertTimeRules(browserItem.GetPubdate(),new WeakReference<>(getContext())));
                newsViewHolder.desc.setVisibility(View.VISIBLE);
                newsViewHolder.desc.setText(browserItem.GetBrief().trim());

                newsViewHolder.title.setText(browserItem.GetTitle());
                newsViewHolder.vc.setText(getString(R.string.li_browser_pv, browserItem.GetVC()));

                newsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CMItem item = getItem(position);

                        TBrowserItem browserItem1;
                        if(item instanceof TBrowserItem)
                        {
                            browserItem1 = (TBrowserItem) item ;
                        }
                        else
                        {
                            browserItem1 = new TBrowserItem();
                            browserItem1.CopyFromCMItem(item);

                        }
                        CMGlobal.getInstance().NavgateItem(getActivity(), browserItem1, -1);
                    }
                });
            }
            else if(holder instanceof TopicListHolder)
            {
                // Unlike the other branches, this one converts into TPostItem. Refresh is called
                // before its fields are read.
                final CMItem cmItem = getItem(position);
                TPostItem topicItem;
                if(cmItem instanceof TBrowserItem)
                {
                    topicItem = (TPostItem)cmItem;
                }
                else
                {
                    topicItem = new TPostItem();
                    topicItem.CopyFromCMItem(cmItem);
                }
                topicItem.Refresh();
                TopicListHolder topicHolder = (TopicListHolder) holder;

                //作者信息
                TPersonItem item = new TPersonItem();
                // Builds a TPersonItem from the author UID only to read the author's icon.
                item.SetID(topicItem.GetAuthorUID());
                item.Refresh();

                topicHolder.leftimage.setImageURI(Uri.parse(item.GetIcon()));
               topicHolder.forumtitle.setText(topicItem.GetTitle());
               // The view count is shortened by getVcNum, while the reply count is shown in full.
               topicHolder.forumpv.setText(getVcNum(topicItem.GetVc()));
               topicHolder.forumreply.setText(String.valueOf(topicItem.GetReplyCount()));

                //跳入视图
                final TPostItem finalTopicItem = topicItem;
                topicHolder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // Posts of type "poll" open the poll screen; every other type opens the
                        // post info screen. Both receive the post ID.
                        BaseFragment fragment = null;

                        //跳转，如果是poll
                        if( finalTopicItem.GetType().equals("poll") ){
                            fragment = CMPostNewPollFragment.newInstance(finalTopicItem.GetID(),"",finalTopicItem.GetID());
                        }
                        else{
                            fragment = CMPostInfoFragment.newInstance(finalTopicItem.GetID(),"",finalTopicItem.GetID());
                        }
                        ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
                    }
                });}



        }

        /**
         * Counts of 1000 or more are shown in thousands, truncated by integer division. For
         * example, 2500 gives "2K", 999 gives "999" and 12345 gives "12K".
         */
        private String getVcNum(int num){
            return num >= 1000 ?   String.valueOf(num/1000 )+"K": String.valueOf(num);
        }

        @Override
        public int getItemCount() {
            int itemCount = 0;
            for (int i = 0; i < mHomePage.size(); i++) {
                CMItem item = mHomePage.get(i);
                // Each entry counts as one row, except a CMCatItem with no children, which is
                // skipped entirely.
                if(!(item instanceof CMCatItem) || ((CMCatItem) item).GetItemCount() != 0) {
                    itemCount++;
                }

                // The topic list adds one row per child after its title row.
                if(item instanceof CMCatItem && ((CMCatItem) item).GetFlag().equals("list") && item.GetID().equalsIgnoreCase("topiclist"))
                {
                    itemCount += ((CMCatItem) item).GetItemCount();
                }


                // The news list adds one row per child, then one more footer row when the running
                // total is positive. Example: banner, grid and a newslist with 2 children give 1 +
                // 1 + 1 + 2 + 1 = 6 rows.
                if(item instanceof CMCatItem && ((CMCatItem) item).GetFlag().equals("list") && item.GetID().equalsIgnoreCase("newslist"))
                {
                    itemCount += ((CMCatItem) item).GetItemCount();

                    if(itemCount > 0)
                        itemCount ++;
                }
            }
            return itemCount;
        }

        public CMItem getItem(int position){
            // num counts the rows used so far, so num - 1 is the position of the entry just
            // counted.
            int num = 0;
            for (int i = 0; i < mHomePage.size(); i++) {
                CMItem item = mHomePage.get(i);
                if(!(item instanceof CMCatItem) || ((CMCatItem) item).GetItemCount() != 0) {
                    num++;
                }
                // Returns the entry itself as its own row. For list sections that is the title
                // row, and their children follow it.
                if(position == num - 1){
                    return mHomePage.get(i);
                }

                if(item instanceof CMCatItem && ((CMCatItem) item).GetFlag().equals("list") && item.GetID().equalsIgnoreCase("topiclist"))
                {
                    int itemCount = ((CMCatItem) item).GetItemCount();

                    // Children take positions num to num + itemCount - 1. For a newslist title at
                    // position 2 (num = 3) with 2 children, positions 3 and 4 map to children 3 -
                    // 3 = 0 and 4 - 3 = 1.
                    if(num - 1 < position && position <= itemCount + num -1)
                    {
                        return ((CMCatItem) item).GetItem(position - num);
                    }
                    else
                    {
                        num+= ((CMCatItem) item).GetItemCount();
                    }
                }



                if(item instanceof CMCatItem && ((CMCatItem) item).GetFlag().equals("list") && item.GetID().equalsIgnoreCase("newslist"))
                {
                    int itemCount = ((CMCatItem) item).GetItemCount();

                    // For a non-empty news list, the very last position is the footer and returns
                    // null. In the 6-row example, position 5 gives null.
                    if(itemCount > 0 && position == getItemCount() -1)
                    {
                        return null;
                    }

                    if(num - 1 < position && position <= itemCount + num - 1)
                    {
                        return ((CMCatItem) item).GetItem(position - num);
                    }
                    else
                    {
                        num+= ((CMCatItem) item).GetItemCount();
                    }

                }
            }
            // null is also returned for positions beyond every entry.
            return null;
        }
        /*
        * 获取view类型,依据item名字
        * */
        @Override
        public  int getItemViewType(int position)
        {
            // A null item at the last position is the footer. This check must come first, because
            // the switch below calls GetFlag on the item.
            if(position == getItemCount() -1)
            {
                if(getItem(position) == null)
                    return VIEW_TYPE_FOOT_VIEW;
            }

            // The view type follows the item's flag. A "list" entry is further split by its ID
            // into the news title, the topic title or a scrolling list, and unknown flags map to
            // VIEW_TYPE_BOTTOM_UNKNOW.
            switch (getItem(position).GetFlag()){
                case "banner":
                    return VIEW_TYPE_HEAD;
                case "grid":
                    return VIEW_TYPE_CONTENT_PAGE;
                case "list":
                {
                    if(getItem(position).GetID().equalsIgnoreCase("newslist")){
                        return VIEW_TYPE_BOTTOM_HEAD;
                    }
                    else if(getItem(position).GetID().equalsIgnoreCase("topiclist")){
                        return VIEW_TYPE_BOTTOM_TOPIC_TITLE;
                    }
                    return VIEW_TYPE_LIST;
                }

                case "course":
                    return VIEW_TYPE_BOTTOM_COURSE;
                case "news":
                    return VIEW_TYPE_BOTTOM_NEWS;
                case "topic":
                    return VIEW_TYPE_BOTTOM_TOPIC;
                default:
                    return VIEW_TYPE_BOTTOM_UNKNOW;
            }
        }


        @Override
        public void onRefresh() {
            if(loadFirst)
                mHomePage.SetRequestType(1);
            else
                mHomePage.SetRequestType(0);
            mHomePage.Request();
        }

        @Override
        public void onLoadMore() {
            // hasMore returns false, and RequestMore is what runs if the list still asks for more.
            mHomePage.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return false;
        }

        public void cancelScroll()
        {
            if (headAdapter != null) {
                headAdapter.cancelScroll();
            }
        }

    }

    /**
     * Stays true until the first OnUpdateDataFinish, which chooses the request type in onRefresh.
     */
    boolean  loadFirst = true;
    @Override
    public void OnUpdateDataFinish(int retCode) {

        // Results that arrive after the view is destroyed are dropped, since recyclerView and the
        // adapter would no longer be on screen.
        if(getView() == null){
            return;
        }

        loadFirst = false;

        // Only a load that ends with code 0 clears the tap state, so badges come back for fresh
        // data while a failed load keeps them hidden.
        if(retCode == 0)
        {
            clickMap.clear();
        }

        // Resets the banner to its first page, because the banner entries may have changed with
        // the new data.
        mAdapter.mHeadIndex = 0;
        recyclerView.finishLoad(retCode);

        showCallbackMsg(retCode);
    }

    @Override
    public void OnUpdateDataProgress(int i) {

    }

    /**
     * Shared by every bind of the paged grid row. It saves the selected page so a rebind can
     * restore it with setCurrentItem.
     */
    public ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            nRecordCurrentPosition = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
}
