/*
 * Builds the user's personal page: a scroll view whose title bar fades from transparent to opaque
 * white as the user scrolls, above a RecyclerView whose first row is a profile header and whose
 * later rows are category sections. onActivityCreated looks up the category chosen by the index
 * given to newInstance, filters its children into mList, and wires the title buttons, the scroll
 * listener and the adapter. onResume then refreshes the shared CMMyInfo profile and a
 * CMMyStatistic request, and OnUpdateDataFinish rebinds the whole list when either reports back.
 * RecyclerAdpater maps each entry's type to a row and fills it with GridViews backed by
 * ContentAdapter, or with a ViewPager of five-item grids backed by MyPageContentAdapter. Taps
 * resolve a target fragment and push it onto the hosting BaseActivity, and IDP rows embed a tagged
 * CMIDPScreenshotFragment that onDestroyView removes again.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMMyStatistic;
import com.soldenor.mlplayer.business.CMPushMsg;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMyStatisticItem;
import com.soldenor.mlplayer.train.CMSignListFragment;
import com.soldenor.mlplayer.ui.ScrollViewCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CMMyPageFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener {

    /**
     * Created in onActivityCreated if absent; its FormatUrlBySID is applied to the integral URL
     * before that page is opened from a pager grid.
     */
    private CMGeneral cmGeneral;
    /**
     * Title bar container whose background alpha follows the scroll offset in updateTitleStatus.
     */
    private ViewGroup btnLayout;
    private ImageButton imgBtnMessage;
    private ImageButton imgBtnSetting;
    /**
     * The index goes into the arguments Bundle so it survives fragment re-creation; onCreate reads
     * it back and onActivityCreated uses it to pick the category from CMCategory.
     */
    public static CMMyPageFragment newInstance(int index) {
        CMMyPageFragment fragment = new CMMyPageFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * mList holds the filtered children of the chosen category; recycler position N binds
     * mList.get(N), and position 0 is always drawn as the header. nIndex stays -1 when no
     * arguments were set.
     */
    CMCatItem cmCatItem = null;
    List<CMItem> mList = new ArrayList<CMItem>();
    int nIndex = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            nIndex = args.getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_mypage_layout, container, false);
        return view;
    }


    /**
     * Adapter and statistics survive view re-creation because they are fields kept on the
     * fragment; nDistance is the scroll offset where the title bar starts to turn opaque,
     * nDistanceLimit the length of that fade, and nCurrentDistance the last offset handled.
     */
    RecyclerView recyclerView = null;
    RecyclerAdpater mAdapter = null;
    private CMMyStatistic mStatistic = null;
    private int nDistance = 0;
    private int nDistanceLimit = 0;
    private int nCurrentDistance = 0;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cmCatItem = (CMCatItem) CMCategory.GetInstance().get(nIndex);
        // onActivityCreated runs again whenever the view is re-created, so the list is emptied
        // before refilling to avoid duplicate rows.
        mList.clear();
        if (cmCatItem != null && cmCatItem.GetItemCount() != 0){
            for (int i = 0; i < cmCatItem.GetItemCount(); i++){
                // Substring matches: these three kinds are kept even with no children, because
                // their rows draw on CMMyInfo, mStatistic or an embedded IDP fragment rather than
                // on the category's own children.
                if (cmCatItem.GetItem(i).GetType().contains("mytask") || cmCatItem.GetItem(i).GetType().contains("mystaticinfo") || cmCatItem.GetItem(i).GetType().contains("idp")){
                    mList.add(cmCatItem.GetItem(i));
                }else {
                    // Every other child is cast to CMCatItem and dropped when it has no children,
                    // so no empty grid row appears.
                    if (cmCatItem.GetItem(i) != null && ((CMCatItem) cmCatItem.GetItem(i)).GetItemCount() != 0){
                        mList.add(cmCatItem.GetItem(i));
                    }
                }
            }
        }
        // Registers this fragment as the statistic's listener so a finished request reaches
        // OnUpdateDataFinish and rebinds the rows that read mStatistic.
        if (mStatistic == null){
            mStatistic = new CMMyStatistic();
            mStatistic.SetListener(this);
        }

        btnLayout = (ViewGroup) getView().findViewById(R.id.btnLayout);
        imgBtnMessage = (ImageButton) getView().findViewById(R.id.imgBtnMessage);
        imgBtnSetting = (ImageButton) getView().findViewById(R.id.imgBtnSetting);
        // Both icons start unselected; updateTitleStatus marks them selected once the scroll
        // offset passes nDistance.
        imgBtnMessage.setSelected(false);
        imgBtnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到消息页面
                CMPushMsgFragment cmPushMsgFragment = CMPushMsgFragment.newInstance("");
                ((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(cmPushMsgFragment);
            }
        });
        imgBtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到设置页面
                CMSettingFragment cmSettingFragment = CMSettingFragment.newInstance(getString(R.string.setting));
                ((BaseActivity)getActivity()).PushFragmentToDetails(cmSettingFragment);
            }
        });
        imgBtnSetting.setSelected(false);
        // The background is cleared here and then set properly by updateTitleStatus from the last
        // recorded offset.
        btnLayout.setBackground(null);
        nDistance = getResources().getDimensionPixelOffset(R.dimen.scroll_distance);
        nDistanceLimit = getResources().getDimensionPixelOffset(R.dimen.scroll_distance_limit);

        // Reapplies the last offset seen, so a re-created view starts with the bar state it had
        // before.
        updateTitleStatus(nCurrentDistance);

        ((ScrollViewCustom) getView().findViewById(R.id.scrollView)).setOnScrollChangedListener(new ScrollViewCustom.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Each scroll event passes the new vertical offset, which drives the bar's fade.
                updateTitleStatus(y);
            }
        });

        // 设置RecyclerView
        recyclerView = (RecyclerView) getView().findViewById(R.id.myRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter object is reused across view re-creation and attached to the freshly
        // inflated RecyclerView.
        if (mAdapter == null) {
            mAdapter = new RecyclerAdpater();
        }

        recyclerView.setAdapter(mAdapter);
        if (cmGeneral == null) {
            cmGeneral = new CMGeneral();
        }
    }

    /**
     * Three bands of scroll offset: below nDistance the bar is transparent; from just above
     * nDistance to nDistance + nDistanceLimit its alpha ramps linearly; beyond that it is fully
     * opaque white. The final offset is stored in nCurrentDistance.
     */
    private void updateTitleStatus(int y) {
        if( y < nDistance ) {
            btnLayout.setBackgroundColor(Color.TRANSPARENT);
            // change Icons
            imgBtnSetting.setSelected(false);
            imgBtnMessage.setSelected(false);
        } else if( y > nDistance && y <= nDistance + nDistanceLimit ) {
            // Integer arithmetic before the float conversion: with nDistance 100, nDistanceLimit
            // 200 and y 200, 255 * 100 / 200 gives 127, so the alpha is 127. With nDistanceLimit 0
            // this branch can never be entered, so the division never sees a zero divisor.
            float precent = 255 * (y-nDistance)/nDistanceLimit;
            int alpha = Math.round(precent);
            // The computed alpha is packed with white RGB into a single ARGB colour int, reusing
            // the same variable.
            alpha = Color.argb(alpha, 255, 255, 255);
            btnLayout.setBackgroundColor(alpha);
            // change Icons
            imgBtnSetting.setSelected(true);
            imgBtnMessage.setSelected(true);
        } else {
            int alpha = Color.argb(255, 255, 255, 255);
            btnLayout.setBackgroundColor(alpha);
            // change Icons
            imgBtnSetting.setSelected(true);
            imgBtnMessage.setSelected(true);
        }

        // Remembered so the next onActivityCreated can restore the same bar state.
        nCurrentDistance = y;
    }

    /**
     * Shows the unread badge when CMPushMsg reports a positive unread count; returns early when
     * the view is not created, since it is called from onResume and may be called from outside.
     */
    public void updateMessageCountTag() {
        if (getView() == null) return;
        getView().findViewById(R.id.sessionnum).setVisibility(CMPushMsg.GetInstance().GetUnReadCount() > 0 ?
                View.VISIBLE : View.GONE);
    }

    /**
     * Position 0 is always a HeadHolder; other positions get a row kind from the entry's type.
     * pageAdapter is shared between the header's pager and any page rows.
     */
    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {
        public static final int VIEW_TYPE_HEAD = 1;
        public static final int VIEW_TYPE_CONTENT = 2;
        public static final int VIEW_TYPE_IDP = 3;
        public static final int VIEW_TYPE_CONTENT_PAGE = 4;
        public static final int VIEW_TYPE_CONTENT_STATISTIC = 5;
        /**
         * Built once, from the first "myitem" category bound, and reused by every later bind in
         * both the header and page rows.
         */
        private MyPageContentAdapter pageAdapter = null;

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            XRecyclerView.ViewHolder holder = null;
            switch (i){
                case VIEW_TYPE_HEAD:
                    View viewHead = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_mypage_head, parent, false);
                    holder = new HeadHolder(viewHead);
                    break;
                case VIEW_TYPE_CONTENT:
                case VIEW_TYPE_CONTENT_STATISTIC:
                    View viewContent = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_mypage_content, parent, false);
                    holder = new ContentHolder(viewContent);
                    break;
                case VIEW_TYPE_IDP:
                    View viewIDP = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_mypage_idp, parent, false);
                    holder = new IDPHolder(viewIDP);
                    break;
                case VIEW_TYPE_CONTENT_PAGE:
                    View viewPage = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_mypage_page, parent, false);
                    // Page rows reuse the ContentPageHolder nested in CMDiscoverPageFragment,
                    // which exposes viewpage and smarttable.
                    holder = new CMDiscoverPageFragment.ContentPageHolder(viewPage);
                    break;
                default:
                    View viewDefault = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_mypage_content, parent, false);
                    holder = new ContentHolder(viewDefault);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final XRecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder == null) return;
            if (viewHolder instanceof HeadHolder) {
                HeadHolder holder = (HeadHolder) viewHolder;

                //头像，称谓，昵称数据
                holder.headimage.setImageURI(Uri.parse(CMMyInfo.GetInstance().GetHeadimage()));
                holder.rankName.setText(CMMyInfo.GetInstance().GetTitle());
                holder.userName.setText(CMMyInfo.GetInstance().GetFullName());
                holder.attentionNumTxt.setText(getString(R.string.my_attention_num, CMMyInfo.GetInstance().GetAttentionCount()));
                holder.FansNumTxt.setText(getString(R.string.my_fans_num, CMMyInfo.GetInstance().GetFansCount()));

                //勋章
                holder.usermedal.setVisibility(CMMyInfo.GetInstance().GetMedalCount() == -1 ? View.GONE : View.VISIBLE);
                holder.usermedal.setText(String.valueOf(CMMyInfo.GetInstance().GetMedalCount()));
                //证书
                TMyStatisticItem item = null;
                // Scans the statistics for the first entry whose ID is "certificate"; if none
                // exists the text is left as is and the click listener below does nothing.
                for (int j = 0; j < mStatistic.size(); j++){
                    TMyStatisticItem objitem = mStatistic.get(j);
                    if (objitem != null && objitem.GetID().equals("certificate")){
                        holder.usercertificate.setText(objitem.GetValue());
                        item = objitem;
                        break;
                    }
                }
                final TMyStatisticItem finalItem = item;
                holder.usercertificate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalItem == null) return;
                        // The target fragment is looked up by the item's type, falling back to its
                        // flag when the type is empty; the grids use the same rule.
                        BaseFragment fragment =  Utils.getFragmentWithFlag(new WeakReference<>(getActivity()), TextUtils.isEmpty(finalItem.GetType()) ? finalItem.GetFlag() : finalItem.GetType(), finalItem);
                        ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
                    }
                });
                //点赞
                holder.likeNumTxt.setText(String.valueOf(CMMyInfo.GetInstance().GetLikeCount()));

                //跳转个人中心更多信息
                holder.headimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CMMyCenterNewFragment cmMyCenterNewFragment = CMMyCenterNewFragment.newInstance();
                        ((BaseActivity) view.getContext()).PushFragmentToDetails(cmMyCenterNewFragment);
                    }
                });

                // With an empty mList, getItemCount still reports one row and getItem returns
                // null, so binding stops here after the profile part is filled.
                CMItem obj =  ((CMItem)getItem(i));
                if (obj == null) return;

                CMCatItem headitem = (CMCatItem)obj;
                // All four alternative sections are hidden first because the holder may be
                // recycled; exactly one is then made visible by the type checks below.
                holder.gridView.setVisibility(View.GONE);
                holder.idpContent.setVisibility(View.GONE);
                holder.viewPageLayout.setVisibility(View.GONE);
                holder.taskLayout.setVisibility(View.GONE);

                // Type checks here ignore case, while getItemViewType switches on exact strings.
                if (headitem.GetType().equalsIgnoreCase("idp")){
                    holder.idpContent.setVisibility(View.VISIBLE);
                    if (viewHolder.itemView.findViewById(R.id.headIDPContent) != null){
                        FragmentManager childFragmentManager = getChildFragmentManager();
                        FragmentTransaction transaction = childFragmentManager.beginTransaction();
                        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                        // The screenshot fragment is added only when its tag is not yet
                        // registered, so rebinding does not stack copies; commitAllowingStateLoss
                        // lets the commit go through even after state has been saved, and
                        // onDestroyView removes the fragment by the same tag.
                        if (childFragmentManager.findFragmentByTag("CMMyPage:content:2131755909") == null){
                            transaction.add(R.id.headIDPContent, CMIDPScreenshotFragment.newInstance(), "CMMyPage:content:2131755909");
                            transaction.commitAllowingStateLoss();
                            System.gc();
                        }
                    }
                    holder.idpContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // getItem(i) is evaluated when the tap happens, so it reads mList as
                            // it is at that moment.
                            CMIDPFragment cmidpFragment = CMIDPFragment.newInstance(getItem(i).GetTitle());
                            ((BaseActivity) getActivity()).PushFragmentToDetails(cmidpFragment);
                        }
                    });
                }else if (headitem.GetType().equalsIgnoreCase("myitem")){
                    holder.viewPageLayout.setVisibility(View.VISIBLE);
                    if (pageAdapter == null){
                        pageAdapter = new MyPageContentAdapter(getActivity(), headitem);
                    }
                    holder.viewpage.setAdapter(pageAdapter);
                    holder.smarttable.setViewPager(holder.viewpage);
                }else if (headitem.GetType().equalsIgnoreCase("mytask")){
                    holder.taskLayout.setVisibility(View.VISIBLE);
                    // The task count comes from CMMyInfo rather than from the category's children.
                    holder.mytasknum.setText(String.valueOf(CMMyInfo.GetInstance().GetMyTaskCount()));
                    holder.taskLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CMTaskListFragment cmTaskListFragment = CMTaskListFragment.newInstance(getString(R.string.mytask));
                            if (cmTaskListFragment != null) ((BaseActivity)getActivity()).PushFragmentToDetails(cmTaskListFragment);
                        }
                    });
                }else {
                    holder.gridView.setVisibility(View.VISIBLE);
                    // A new ContentAdapter is built on each bind over the header category.
                    holder.gridView.setAdapter(new ContentAdapter(headitem));
                    holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            CMItem item = (CMItem) ((ContentAdapter) parent.getAdapter()).getItem(position);
                            if (null == item) return;

                            BaseFragment fragment = null;
                            // A "mystaticinfo" item flagged "allsignin" opens the sign-in list
                            // with index 2 and the sign-in history title instead of the generic
                            // lookup.
                            if (headitem.GetType().equalsIgnoreCase("mystaticinfo") && item.GetFlag().equalsIgnoreCase("allsignin")){
                                Bundle arguments = new Bundle();
                                arguments.putInt("index", 2);
                                arguments.putString("title", getString(R.string.signin_history));
                                fragment = CMSignListFragment.newInstance(arguments);
                            }else {
                                fragment = Utils.getFragmentWithFlag(new WeakReference<>(getActivity()), TextUtils.isEmpty(item.GetType()) ? item.GetFlag() : item.GetType(), item);
                                // Marks the shared IDP state as opened from this page before the
                                // fragment is pushed.
                                if (fragment != null && fragment instanceof CMIDPFragment) CMGlobal.getInstance().mCMIDP.isFromHome = true;
                            }

                            if (null != fragment) {
                                ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
                            }
                        }
                    });
                }

            }else if (viewHolder instanceof CMDiscoverPageFragment.ContentPageHolder){
                CMItem obj =  ((CMItem)getItem(i));
                CMCatItem headitem = (CMCatItem)obj;
                CMDiscoverPageFragment.ContentPageHolder holder = (CMDiscoverPageFragment.ContentPageHolder) viewHolder;
                if (pageAdapter == null){
                    pageAdapter = new MyPageContentAdapter(getActivity(), headitem);
                }
                // Clearing first keeps a rebound holder from registering mOnPageChangeListener
                // again.
                holder.viewpage.clearOnPageChangeListeners();
                holder.viewpage.addOnPageChangeListener(mOnPageChangeListener);
                holder.viewpage.setAdapter(pageAdapter);
                holder.smarttable.setViewPager(holder.viewpage);
                // Restores the page last recorded by mOnPageChangeListener, so rebinding does not
                // jump back to the first page.
                holder.viewpage.setCurrentItem(nRecordCurrentPosition);
            } else if (viewHolder instanceof ContentHolder) {
                CMItem obj =  ((CMItem)getItem(i));
                final CMCatItem contentitem = (CMCatItem)obj;
                ContentHolder holder = (ContentHolder) viewHolder;
                // Statistic rows show the grid only when mStatistic exists and has entries; every
                // other content row always shows it.
                holder.gridView.setVisibility(getItemViewType(i) == VIEW_TYPE_CONTENT_STATISTIC ? mStatistic == null ? View.GONE : mStatistic.size() == 0 ? View.GONE : View.VISIBLE : View.VISIBLE);
                holder.gridView.setAdapter(new ContentAdapter(contentitem));
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        CMItem item = (CMItem) ((ContentAdapter) parent.getAdapter()).getItem(position);
                        if (null == item) return;

                        // Here the generic lookup runs first; the "allsignin" replacement applies
                        // only when that lookup returned a fragment that is not a CMIDPFragment.
                        BaseFragment fragment = Utils.getFragmentWithFlag(new WeakReference<>(getActivity()), TextUtils.isEmpty(item.GetType()) ? item.GetFlag() : item.GetType(), item);
                        if (null != fragment) {
                            if (fragment instanceof CMIDPFragment) CMGlobal.getInstance().mCMIDP.isFromHome = true;
                            else if (contentitem.GetType().equalsIgnoreCase("mystaticinfo") && item.GetFlag().equalsIgnoreCase("allsignin")){
                                Bundle arguments = new Bundle();
                                arguments.putInt("index", 2);
                                arguments.putString("title", getString(R.string.signin_history));
                                fragment = CMSignListFragment.newInstance(arguments);
                            }
                            ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
                        }
                    }
                });
            }else if (viewHolder instanceof  IDPHolder){
                final IDPHolder holder = (IDPHolder) viewHolder;
                // The click listener is set only when the row layout contains myIDPContent; this
                // row's tag differs from the header's, so both screenshots can coexist.
                if (viewHolder.itemView.findViewById(R.id.myIDPContent) != null){
                    FragmentManager childFragmentManager = getChildFragmentManager();
                    FragmentTransaction transaction = childFragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    if (childFragmentManager.findFragmentByTag("CMMyPage:content:2131755912") == null){
                        transaction.add(R.id.myIDPContent, CMIDPScreenshotFragment.newInstance(), "CMMyPage:content:2131755912");
                        transaction.commitAllowingStateLoss();
                        System.gc();
                    }
                    holder.idpContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CMIDPFragment cmidpFragment = CMIDPFragment.newInstance(getItem(i).GetTitle());
                            ((BaseActivity) getActivity()).PushFragmentToDetails(cmidpFragment);
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // Reports at least one row so the header still appears when no category entries passed
            // the filter.
            int size = mList != null ? mList.size() : 0;
            return size == 0 ? 1 : size;
        }

        public CMItem getItem(int index) {
            // Null on an empty list; otherwise index must lie within mList.
            if (mList == null || mList.size() == 0) return null;
            return mList.get(index);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header whatever its type, so the first category is rendered inside
            // the header rather than as its own row.
            if (position == 0) return VIEW_TYPE_HEAD;
            else{
                // Exact, case-sensitive match; any other type, including "mytask" away from
                // position 0, becomes a plain content grid.
                switch (getItem(position).GetType()){
                    case "idp":
                        return VIEW_TYPE_IDP;
                    case "myitem":
                        return VIEW_TYPE_CONTENT_PAGE;
                    case "mystaticinfo":
                        return VIEW_TYPE_CONTENT_STATISTIC;
                    default:
                        return VIEW_TYPE_CONTENT;
                }
            }
        }
    }

    /**
     * Holds the profile views plus four alternative section containers, of which bind shows at
     * most one.
     */
    public static class HeadHolder extends XRecyclerView.ViewHolder {
        GridView gridView = null;
        ViewGroup idpContent = null;
        ViewGroup viewPageLayout = null;
        SimpleDraweeView headimage;
        TextView rankName;
        TextView userName;
        TextView attentionNumTxt;
        TextView FansNumTxt;
        TextView likeNumTxt;
        TextView usermedal;
        TextView usercertificate;
        TextView mytasknum;
        ViewPager viewpage;
        SmartTabLayout smarttable;
        LinearLayout taskLayout;
        public HeadHolder(View view) {
            super(view);
            gridView = (GridView) view.findViewById(R.id.gridView);
            idpContent = (ViewGroup) view.findViewById(R.id.idpHeadContent);
            headimage = view.findViewById(R.id.headimage);
            rankName = view.findViewById(R.id.rankName);
            userName = view.findViewById(R.id.userName);
            attentionNumTxt = view.findViewById(R.id.attentionNumTxt);
            FansNumTxt = view.findViewById(R.id.FansNumTxt);
            likeNumTxt = view.findViewById(R.id.likeNumTxt);
            usermedal = view.findViewById(R.id.usermedal);
            usercertificate = view.findViewById(R.id.usercertificate);
            mytasknum = view.findViewById(R.id.mytasknum);
            viewPageLayout = (ViewGroup) view.findViewById(R.id.viewPageLayout);
            viewpage = (ViewPager) view.findViewById(R.id.viewpage);
            smarttable = (SmartTabLayout) view.findViewById(R.id.smarttable);
            taskLayout = (LinearLayout) view.findViewById(R.id.taskLayout);
        }
    }

    public static class IDPHolder extends XRecyclerView.ViewHolder {
        ViewGroup idpContent = null;
        public IDPHolder(View view) {
            super(view);
            idpContent = (ViewGroup) view.findViewById(R.id.idpContent);
        }
    }

    /**
     * Holder for rows that are a single GridView of items.
     */
    public static class ContentHolder extends XRecyclerView.ViewHolder {
        GridView gridView = null;
        public ContentHolder(View view) {
            super(view);
            gridView = (GridView) view.findViewById(R.id.gridView);
        }
    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void selectFirstOfList() {
        super.selectFirstOfList();
    }

    @Override
    public void onDestroyView() {
        // The list is rebuilt in onActivityCreated when the view comes back.
        if (mList != null) mList.clear();

        // Both embedded screenshot fragments are removed in one transaction before
        // super.onDestroyView, while getView still returns the view being torn down.
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        if (getView().findViewById(R.id.myIDPContent) != null){
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            if (childFragmentManager.findFragmentByTag("CMMyPage:content:2131755912") != null){
                transaction.remove(childFragmentManager.findFragmentByTag("CMMyPage:content:2131755912"));
            }
        }
        if (getView().findViewById(R.id.headIDPContent) != null){
            if (childFragmentManager.findFragmentByTag("CMMyPage:content:2131755909") != null){
                transaction.remove(childFragmentManager.findFragmentByTag("CMMyPage:content:2131755909"));
            }
        }
        transaction.commitAllowingStateLoss();
        System.gc();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateMessageCountTag();
        // A profile refresh starts only when none is running; this fragment is registered so the
        // finish callback rebinds the list.
        if (!CMMyInfo.GetInstance().IsRunning()) {
            CMMyInfo.GetInstance().SetListener(this, null);
            CMMyInfo.GetInstance().UpdateData();
        }
        if (mStatistic == null){
            mStatistic = new CMMyStatistic();
            mStatistic.SetListener(this);
        }
        if (!mStatistic.IsRunning()){
            // Posting defers the statistics request until the view's message queue runs it, after
            // the current resume work.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    mStatistic.Request();
                }
            });
        }
        // Rebinds immediately with whatever data is already cached, before any refresh finishes.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();

    }

    /**
     * Grid adapter with three modes: statistic items from mStatistic for "mystaticinfo", a
     * five-item page slice for "myitem" when a page index is given, and the category's own
     * children otherwise.
     */
    public class ContentAdapter extends BaseAdapter {

        private CMCatItem mContentItem = null;
        private int index = -1;
        /**
         * Page size; it must match MyPageContentAdapter.num for the slices to line up with the
         * page count.
         */
        private int num = 5;

        public ContentAdapter(CMCatItem item) {
            mContentItem = item;
        }
        public ContentAdapter(CMCatItem item, int index) {
            mContentItem = item;
            this.index = index;
        }

        @Override
        public int getCount() {
            if (mContentItem == null) return 0;
            // For a paged "myitem" with 12 items: page 0 has 12 >= 5, so 5; page 2 has 12 >= 15
            // false, so 12 % 5 = 2. A statistic grid counts mStatistic entries, or 0 when it is
            // null.
            return index != -1 && mContentItem.GetType().equalsIgnoreCase("myitem") ? (mContentItem.GetItemCount() >= (index + 1) * num ? 5 : mContentItem.GetItemCount() % num) :
                    mContentItem.GetType().equalsIgnoreCase("mystaticinfo") ? mStatistic != null ? mStatistic.size(): 0 : mContentItem.GetItemCount();
        }

        /**
         * Returns the position of the first statistic whose flag equals the given one, or -1 when
         * nothing matches, the statistic is null or the flag is empty.
         */
        public int getObjIndex(CMMyStatistic statistic, String flag){
            int number = -1;

            if (statistic != null && !flag.equals("")){
                for (int i = 0; i < statistic.size(); i++){
                    if (statistic.get(i).GetFlag().equals(flag)){
                        number = i;
                        break;
                    }
                }
            }
            return number;
        }

        @Override
        public Object getItem(int arg0) {
            // Statistic grids read positions from mStatistic and ignore the category's children.
            if (mContentItem.GetType().equalsIgnoreCase("mystaticinfo")){
                return mStatistic.get(arg0);
            }
            if (index != -1 && mContentItem.GetType().equalsIgnoreCase("myitem")) {
                // Offsets by the page: page 2, position 1 maps to child 1 + 2 * 5 = 11.
                return mContentItem.GetItem(arg0 + index * num);
            }
            return mContentItem.GetItem(arg0);
        }

        class DetailHolder {
            SimpleDraweeView imageView;
            ViewGroup imageLayout;
            ViewGroup txtLayout;
            TextView imageTxt;
            TextView txtTop;
            TextView txtBottom;
        }


        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DetailHolder viewholder = null;
            // Standard convertView reuse: child views are looked up once and kept in a
            // DetailHolder stored as the view's tag.
            if (convertView == null) {
                //加载item布局.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_mypage_content_detail, parent, false);
                viewholder = new DetailHolder();
                viewholder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.imageView);
                viewholder.imageLayout = (ViewGroup) convertView.findViewById(R.id.imageLayout);
                viewholder.txtLayout = (ViewGroup) convertView.findViewById(R.id.txtLayout);
                viewholder.imageTxt = (TextView) convertView.findViewById(R.id.imageTxt);
                viewholder.txtTop = (TextView) convertView.findViewById(R.id.txtTop);
                viewholder.txtBottom = (TextView) convertView.findViewById(R.id.txtBottom);
                convertView.setTag(viewholder);
            } else {
                //缓存.
                viewholder = (DetailHolder) convertView.getTag();
            }

            //数据匹配.
            CMItem item = (CMItem) getItem(position);
            // Both layouts are hidden first because a recycled view may carry the other mode's
            // visibility.
            viewholder.imageLayout.setVisibility(View.GONE);
            viewholder.txtLayout.setVisibility(View.GONE);
            if (mContentItem.GetType().equalsIgnoreCase("mystaticinfo")){
                viewholder.txtLayout.setVisibility(View.VISIBLE);
                viewholder.txtBottom.setText(translateToEng(item.GetTitle()));
                // Statistic entries are cast to TMyStatisticItem for their value, except
                // "download", which shows the local CMCourseDownload item count instead.
                viewholder.txtTop.setText(!item.GetFlag().equalsIgnoreCase("download") ? ((TMyStatisticItem)item).GetValue() : String.valueOf(CMCourseDownload.GetInstance().GetItemCount()));
            }else {
                viewholder.imageLayout.setVisibility(View.VISIBLE);
                // Other items show their image and a title passed through translateToEng.
                viewholder.imageView.setImageURI(Uri.parse(item.GetImage()), getActivity());
                viewholder.imageTxt.setText(translateToEng(item.GetTitle()));
            }
            return convertView;
        }
    }

    /**
     * Splits a category's children into pages of five, each page a GridView with a ContentAdapter
     * for that page index; grids are cached per page in gridViews.
     */
    public class MyPageContentAdapter extends PagerAdapter {
        Context cxt;
        GridView[] gridViews = null;

        protected CMCatItem mPageItem;
        int num = 5;

        public MyPageContentAdapter(Context cxt, CMCatItem item) {
            this.cxt = cxt;
            mPageItem = item;
            // The cache array is sized from the page count at construction.
            gridViews = new GridView[getCount()];
        }

        @Override
        public int getCount() {
            // Ceiling division: 12 items give 12 / 5 = 2 full pages plus 1 for the remainder 2, so
            // 3 pages; 0 items give 0 pages.
            return mPageItem == null || mPageItem.GetItemCount() == 0 ? 0 :
                    ((mPageItem.GetItemCount() / num) + ((mPageItem.GetItemCount() % num) > 0 ? 1 : 0));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the GridView itself, so identity comparison is enough.
            return view == o;
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View)object);
        }

        @Override
        public Object instantiateItem( ViewGroup container, int position) {
            GridView gridView = gridViews[position];
            // A cached grid is reused only if it is detached; a grid still in a parent, or a
            // missing one, is replaced by a freshly inflated grid that also replaces the cache
            // entry.
            if (gridView == null || gridView.getParent() != null) {
                gridView = (GridView) LayoutInflater.from(cxt).inflate(R.layout.li_mypage_content, container, false);
                gridView.setAdapter(new ContentAdapter(mPageItem, position));
                gridViews[position] = gridView;
            }
            ((ViewPager)container).addView(gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CMItem item = (CMItem) ((ContentAdapter) parent.getAdapter()).getItem(position);
                    if (null == item) return;

                    BaseFragment fragment = null;
                    // Integral items open a web page built from the profile's integral URL instead
                    // of the generic lookup.
                    if ((TextUtils.isEmpty(item.GetType()) ? item.GetFlag() : item.GetType()).equalsIgnoreCase("integral")){
                        // 积分地址为空时先刷新个人信息
                        if (TextUtils.isEmpty(CMMyInfo.GetInstance().GetIntegralUrl())){
                            CMMyInfo.GetInstance().SetListener(CMMyPageFragment.this, null);
                            CMMyInfo.GetInstance().UpdateData();
                        }else {
                            fragment = CMWmlMycenterFragment.newInstance(cmGeneral.FormatUrlBySID(CMMyInfo.GetInstance().GetIntegralUrl()));
                        }
                    } else {
                        fragment = Utils.getFragmentWithFlag(new WeakReference<>(getActivity()), TextUtils.isEmpty(item.GetType()) ? item.GetFlag() : item.GetType(), item);
                    }

                    if (null != fragment) {
                        if (fragment instanceof CMIDPFragment) CMGlobal.getInstance().mCMIDP.isFromHome = true;
                        ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
                    }
                }
            });
            return gridView;
        }
    }


    @Override
    public void OnUpdateDataFinish(int ErrCode) {
        // Any finish, whatever ErrCode, rebinds every row so profile and statistic data refresh
        // together.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnUpdateDataProgress(int iProgress) {

    }

    /**
     * Current pager page, kept on the fragment so rebinding a page row can restore it.
     */
    int nRecordCurrentPosition = 0;
    public ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Recorded on each page change and read back in the page row's bind.
            nRecordCurrentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
