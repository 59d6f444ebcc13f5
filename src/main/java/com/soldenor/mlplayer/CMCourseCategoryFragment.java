/*
 * Shows the course categories as two linked lists: first-level titles on one side, and one row per
 * first-level category on the other holding its recommended courses, second-level titles and
 * third-level grids. Both lists read from the CMCategory module whose type is "course_category"
 * and are refreshed when CMCategory reports OnUpdateDataFinish. The shared selectedPosition keeps
 * them in step: tapping a title scrolls the right list to that section, and scrolling the right
 * list moves the highlight. One inner adapter class, set by a view-type constant, draws every
 * level, and nested adapters carry the first- and second-level indexes down to the detail
 * fragments. The main-screen host also gets QR-code scanning, whose result picks which detail
 * fragment to open.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.specialtopic.CMSpecialTopicDetailsFragment;
import com.soldenor.mlplayer.train.CMMyTrainTabStripFragment;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.ui.BaseItemAnimator;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.zxing.CaptureActivity;
import com.soldenor.wdxuexi.R;

/**
 * 课程分类的目录
 */
public class CMCourseCategoryFragment  extends BaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener {
    /**
     * The "course_category" module found by scanning CMCategory, null until a match exists. The
     * first-level adapter and the all-categories adapter both count and read rows from it, so row
     * i in one list is the same category as row i in the other.
     */
    private CMCategoryItem mCourseCategoryItem = null;
    /**
     * Created once in onActivityCreated and reused when the view is recreated, so
     * notifyDataSetChanged calls always reach the adapter now attached.
     */
    RecyclerAdpater mFirstListAdapter;
    RecyclerAdpater mAllListAdapter;
    /**
     * Its rows line up one to one with allCategoryList, so a position from one list can be used as
     * a position in the other.
     */
    RecyclerView firstCategoryList;
    RecyclerView allCategoryList;
    private int selectedPosition = 0;// 一级分类过程中选择的index
    public static final int REQUEST_CODE_SEARCH        = 12;       // 搜索页面
    /**
     * Index of the course module inside CMCategory. It stays 0 if no module matches and is passed
     * as the module index to every CMDiscoverCategoryFragment opened from here.
     */
    private int nCourseModuleIndex = 0;
    /// 是否点击的一级分类
    boolean isClickFirst = false;

    public static CMCourseCategoryFragment newInstance() {
        CMCourseCategoryFragment fragment = new CMCourseCategoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds both vertical lists with the same item animator and 300 ms durations for add,
        // remove, change and move.
        View view = inflater.inflate(R.layout.ui_course_category_layout, container, false);
        firstCategoryList = (RecyclerView)view.findViewById(R.id.firstCategoryList);
        allCategoryList = (RecyclerView)view.findViewById(R.id.allCategoryList);
        firstCategoryList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        firstCategoryList.setItemAnimator(new BaseItemAnimator(new OvershootInterpolator(1f)));
        firstCategoryList.getItemAnimator().setAddDuration(300);
        firstCategoryList.getItemAnimator().setRemoveDuration(300);
        firstCategoryList.getItemAnimator().setChangeDuration(300);
        firstCategoryList.getItemAnimator().setMoveDuration(300);
        firstCategoryList.setHasFixedSize(true);

        // This custom manager makes smooth scrolls end with the target row at the top of the list.
        // Tapping first-level title 3 therefore puts section 3 at the top, so
        // findFirstVisibleItemPosition in the scroll listener later returns 3 and the highlight
        // matches the tap.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                // 使用LinearSmoothScroller实现平滑滚动
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START; // 滚动后目标项对齐到顶部
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        allCategoryList.setLayoutManager(linearLayoutManager);
        allCategoryList.setItemAnimator(new BaseItemAnimator(new OvershootInterpolator(1f)));
        allCategoryList.getItemAnimator().setAddDuration(300);
        allCategoryList.getItemAnimator().setRemoveDuration(300);
        allCategoryList.getItemAnimator().setChangeDuration(300);
        allCategoryList.getItemAnimator().setMoveDuration(300);
        allCategoryList.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The QR button, message menu and search bar are set up only when the main screen hosts
        // this fragment. Any other host gets a close button instead.
        if(getActivity() instanceof com.soldenor.mlplayer.CMMainUI){
            // Sizes the placeholder view to the status bar height so the title bar sits below it.
            getView().findViewById(R.id.statusHolderView).getLayoutParams().height = StatusBarUtil.getStatusBarHeight(getActivity());
            setLeftNaviImg(R.drawable.top_but_qrode_fg);
            setLeftOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //QR code
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    // Before the scanner starts, this fragment is registered as the activity's
                    // result listener. The request code 2 passed below must match the check in
                    // onFragmentResult.
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 0);
                    intent.putExtras(bundle);
                    ((BaseActivity) getActivity()).setmFragListener(CMCourseCategoryFragment.this);
                    getActivity().startActivityForResult(intent, 2);
                }
            });

            setMenu(R.menu.menu_discover);
            setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                // Handle item clicks here.
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemid = item.getItemId();
                    // Only the message item opens a screen, but every item click returns true, so
                    // every click counts as handled.
                    if(itemid == R.id.menu_message) {
                        CMPushMsgFragment pushList = CMPushMsgFragment.newInstance("");
                        ((BaseActivity) CMCourseCategoryFragment.this.getActivity()).PushFragmentToDetailsWithPopAll(pushList);
                    }
                    return true;
                }
            });
            /// 搜索按钮点击
            getView().findViewById(R.id.titleSearchLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.titleSearchLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The search dialog opens from the animation callback. Its result comes back
                    // under REQUEST_CODE_SEARCH, which triggers returnAlphaAnim in
                    // onFragmentResult.
                    goSearchAlphaAnim(new BaseActivity.OnSearchClick() {
                        @Override
                        public void searchClick() {
                            CMSearchListFragment fragement = CMSearchListFragment.newInstance(0, null, false, true);
                            ((BaseActivity)getActivity()).startFragmentForResultToDialogs(fragement, REQUEST_CODE_SEARCH, CMCourseCategoryFragment.this);
                        }
                    });
                }
            });

        }else{
            setLeftBack();
            setLeftNaviImg(R.drawable.ic_nav_but_close);
        }
        // The title is cleared in both branches.
        setTitle("");

        // The lookup runs only while no module has been found. Because the field outlives the
        // view, a recreated view reuses the earlier match.
        if(mCourseCategoryItem == null){
            //查找到静态课程模块
            for(int i = 0; i < CMCategory.GetInstance().size(); i++){
                if(CMCategory.GetInstance().get(i).GetType().equalsIgnoreCase("course_category")) {
                    mCourseCategoryItem = CMCategory.GetInstance().get(i);
                    nCourseModuleIndex = i;
                    break;
                }
            }
        }
        if(mFirstListAdapter == null){
            mFirstListAdapter = new RecyclerAdpater(RecyclerAdpater.VIEW_TYPE_FIRST_CATEGORY);
        }
        if(mAllListAdapter == null){
            mAllListAdapter = new RecyclerAdpater(RecyclerAdpater.VIEW_TYPE_ALL_CATEGORY);
        }
        // The adapters are attached every time the view is created, because new RecyclerViews
        // start with no adapter.
        firstCategoryList.setAdapter(mFirstListAdapter);
        allCategoryList.setAdapter(mAllListAdapter);
        // Ties scrolling of the right list to the highlight in the left list. The callback runs on
        // scroll state changes (dragging, settling, idle), not on every scrolled pixel.
        allCategoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The highlight is skipped while a scroll started by a first-level tap is still
                // running, so intermediate rows do not briefly steal the highlight.
                if(!isClickFirst){
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    selectedPosition = mLayoutManager.findFirstVisibleItemPosition();
                    if(mFirstListAdapter != null){
                        mFirstListAdapter.notifyDataSetChanged();
                    }
                }
                // The tap flag clears only once scrolling stops, so the next scroll the user drags
                // updates the highlight again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {// 不滚动状态
                    isClickFirst = false;
                }
            }
        });
        // The listener is registered before the update is requested, so the finish callback
        // reaches this fragment.
        CMCategory.GetInstance().SetListener(this);
        // Posting runs the update on a later main-thread message, after this method returns.
        getView().post(new Runnable() {
            @Override
            public void run() {
                CMCategory.GetInstance().UpdateCourseCategoryAndRecommendData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * One adapter class draws five row kinds. currentType is fixed per instance and
     * getItemViewType returns it, so every row in one adapter has the same view type. As an inner
     * class it reads the fragment's selectedPosition, isClickFirst, mCourseCategoryItem and
     * nCourseModuleIndex.
     */
    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder>{
        private XRecyclerView.OnItemClickListener clickListener;
        public static final int VIEW_TYPE_FIRST_CATEGORY = 1;
        public static final int VIEW_TYPE_ALL_CATEGORY = 2;
        public static final int VIEW_TYPE_RECOMMEND_COURSE = 3;
        public static final int VIEW_TYPE_SECOND_CATEGORY = 4;
        public static final int VIEW_TYPE_THREE_CATEGORY = 5;
        //（各个分类的）分类数据
        CMCatItem mItems;
        private int currentType = VIEW_TYPE_FIRST_CATEGORY;
        /**
         * Both indexes stay -1 unless a constructor sets them. They are the first- and
         * second-level positions forwarded to CMDiscoverCategoryFragment.
         */
        int nFirstCateogryIndex = -1;
        int nSecondCateogryIndex = -1;
        /**
         * 默认是一级分类的数据
         * @param type
         */
        public RecyclerAdpater(int type){
            currentType = type;
            // Row taps depend on the type. A first-level tap sets isClickFirst, highlights the row
            // and scrolls the right list to the same position. A recommended-course tap opens that
            // course's info page. A third-level tap opens the discover screen with module, first,
            // second and third indexes plus the item's ID and title.
            clickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (currentType == VIEW_TYPE_FIRST_CATEGORY) {// 一级目录点击
                        isClickFirst = true;
                        selectedPosition = position;
                        notifyDataSetChanged();
                        if (allCategoryList != null) {
                            // The scroll runs on a later main-thread message, after the click
                            // handler returns; smoothScrollToPosition then reaches the snap-to-top
                            // manager.
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    allCategoryList.smoothScrollToPosition(selectedPosition); // 位于屏幕顶部
                                }
                            });
                        }
                    }else if(currentType == VIEW_TYPE_RECOMMEND_COURSE){
                        // 去推荐课程
                        ((BaseActivity)getActivity()).PushFragmentToDetails(CMCourseInfoFragment.newInstance(-1,getItem(position).GetID(),1));
                    }else if(currentType == VIEW_TYPE_THREE_CATEGORY){
                        // 去三级目录
                        ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(CMDiscoverCategoryFragment.newInstance(nCourseModuleIndex, nFirstCateogryIndex,nSecondCateogryIndex,
                                position,getItem(position).GetID(),getItem(position).GetTitle(),1));
                    }
                }
            };
        }

        /**
         * The nested constructors attach one category's data and, for deeper levels, the parent
         * indexes needed to build discover-screen arguments.
         */
        public RecyclerAdpater(int type, CMCatItem items){
            this(type);
            mItems = items;

        }
        public RecyclerAdpater(int type, CMCatItem items, int firstCateogryIndex){
            this(type);
            mItems = items;
            nFirstCateogryIndex = firstCateogryIndex;
        }
        public RecyclerAdpater(int type, CMCatItem items, int firstCateogryIndex, int secondCateogryIndex){
            this(type);
            mItems = items;
            nFirstCateogryIndex = firstCateogryIndex;
            nSecondCateogryIndex = secondCateogryIndex;
        }

        @NonNull
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = null;
            XRecyclerView.ViewHolder viewHolder=null;
            // The default case is written between other cases, but it only catches types without
            // their own case. Among the constants declared here, that is only
            // VIEW_TYPE_FIRST_CATEGORY.
            switch (viewType){
                case VIEW_TYPE_SECOND_CATEGORY:{
                    view= LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_category_second, parent, false);
                    viewHolder = new SecondCategoryViewHolder(view, clickListener);
                }break;
                case VIEW_TYPE_THREE_CATEGORY:{
                    view= LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_category_three, parent, false);
                    viewHolder = new ThreeCategoryViewHolder(view, clickListener);
                }break;
                case VIEW_TYPE_ALL_CATEGORY:{
                    view= LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_category_all, parent, false);
                    viewHolder = new AllCategoryViewHolder(view, clickListener);
                }break;
                default:{
                    view= LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_category_first, parent, false);
                    viewHolder = new FirstCategoryViewHolder(view, clickListener);
                }break;
                case VIEW_TYPE_RECOMMEND_COURSE:{
                    view= LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_category_recommend_course, parent, false);
                    viewHolder = new RecommendCourseViewHolder(view, clickListener);
                }break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder holderold, int position) {
            if(holderold == null){
                return;
            }
            // The branch is chosen by the holder's class, which onCreateViewHolder picked from
            // currentType.
            if(holderold instanceof FirstCategoryViewHolder){
                CMCatItem catelog = (CMCatItem)getItem(position);
                FirstCategoryViewHolder holder = (FirstCategoryViewHolder)holderold;
                holder.title.setText(catelog.GetTitle());
                // The row whose position equals selectedPosition gets a white background and a
                // visible vertical line; every other row gets the light background with the line
                // hidden.
                holder.title.setBackgroundColor(holder.itemView.getResources().getColor(selectedPosition == position ? R.color.white : R.color.common_bg_light));
                holder.verticalLine.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            }else if(holderold instanceof  AllCategoryViewHolder){
                // Each all-category row is one first-level category. Tapping its title opens the
                // discover screen at first-level index "position", with -1 for the second and
                // third levels.
                CMCatItem catelog = (CMCatItem)getItem(position);
                AllCategoryViewHolder holder = (AllCategoryViewHolder)holderold;
                holder.firstCategory.setText(catelog.GetTitle());
                holder.firstCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 模块下标，一级下标，二级下标，三级下标 课程分类id，课程分类名称。
                        CMDiscoverCategoryFragment discoverCategoryFragment = CMDiscoverCategoryFragment.newInstance(nCourseModuleIndex, position, -1,
                                -1, catelog.GetID(), catelog.GetTitle(),1);
                        ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(discoverCategoryFragment);
                    }
                });
                // The nested adapters are rebuilt on every bind. The recommend adapter gets the
                // category itself, and the second-level adapter also gets this row's position as
                // the first-level index.
                holder.recommendCourseList.setAdapter(new RecyclerAdpater(VIEW_TYPE_RECOMMEND_COURSE, catelog));
                holder.secondCourseList.setAdapter(new RecyclerAdpater(VIEW_TYPE_SECOND_CATEGORY, catelog, position));
            }else if(holderold instanceof RecommendCourseViewHolder){
                // getItem may return null here when the category is not a CMCategoryItem, so the
                // image is set only for a non-null item.
                CMItem citem = getItem(position);
                RecommendCourseViewHolder holder = (RecommendCourseViewHolder)holderold;
                if(citem != null) {
                    holder.course_imageview.setImageURI(Uri.parse(citem.GetImage()));
                }
            }else if(holderold instanceof SecondCategoryViewHolder){
                // A second-level row. Its third-level grid gets both the inherited first-level
                // index and this row's position. Tapping the title opens the discover screen with
                // the third level set to -1.
                CMCatItem catelog = (CMCatItem)getItem(position);
                SecondCategoryViewHolder holder = (SecondCategoryViewHolder)holderold;
                holder.secondCategory.setText(catelog.GetTitle());
                holder.threeCategoryList.setAdapter(new RecyclerAdpater(VIEW_TYPE_THREE_CATEGORY, catelog, nFirstCateogryIndex, position));
                holder.secondCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 模块下标，一级下标，二级下标，三级下标 课程分类id，课程分类名称。
                        CMDiscoverCategoryFragment discoverCategoryFragment = CMDiscoverCategoryFragment.newInstance(nCourseModuleIndex, nFirstCateogryIndex, position,
                                -1, catelog.GetID(), catelog.GetTitle(),1);
                        ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(discoverCategoryFragment);
                    }
                });
            }else if(holderold instanceof ThreeCategoryViewHolder){
                CMCatItem catelog = (CMCatItem)getItem(position);
                ThreeCategoryViewHolder holder = (ThreeCategoryViewHolder)holderold;
                holder.title.setText(catelog.GetTitle());
            }
        }

        @Override
        public int getItemCount() {
            // Second- and third-level adapters count their own category's children; an adapter
            // with no data shows nothing.
            if(currentType == VIEW_TYPE_SECOND_CATEGORY || currentType == VIEW_TYPE_THREE_CATEGORY){
                return mItems != null ? mItems.GetItemCount() : 0;
            }else if(currentType == VIEW_TYPE_RECOMMEND_COURSE) {
                int nCount = 0;
                if(mItems != null && mItems instanceof CMCategoryItem){
                    CMCategoryItem catCategoryItem = (CMCategoryItem)mItems;
                    nCount = catCategoryItem.RecommendedCourseCount();
                }
                // Recommended courses are capped at two. For example, 5 recommended gives 2 rows
                // and 1 gives 1 row, which fills at most one line of the two-column grid.
                return (nCount <= 2 ? nCount : 2);
            }else{
                // First-level and all-category adapters share the module's count, which keeps the
                // two lists the same length.
                return mCourseCategoryItem != null ? mCourseCategoryItem.GetItemCount() : 0;
            }
        }
        /**
         * The data source follows currentType. The nested types read mItems, recommendations come
         * from the CMCategoryItem recommended list, and the top-level types read
         * mCourseCategoryItem.
         */
        public CMItem getItem(int i){
            if(currentType == VIEW_TYPE_SECOND_CATEGORY){
                return mItems.GetItem(i);
            }else if(currentType == VIEW_TYPE_THREE_CATEGORY){
                return mItems.GetItem(i);
            }else if(currentType == VIEW_TYPE_RECOMMEND_COURSE){
                // Only a CMCategoryItem holds recommended courses; for any other category this
                // returns null and the bind skips the image.
                if(mItems instanceof CMCategoryItem) {
                    CMCategoryItem catCategoryItem = (CMCategoryItem) mItems;
                    return catCategoryItem.GetRecommendedCourse(i);
                }
                return null;
            }
            return mCourseCategoryItem.GetItem(i);
        }

        @Override
        public int getItemViewType(int position) {
            // A single type per adapter, as chosen in the constructor.
            return currentType;
        }
    }

    /**
     * Holds the image of one recommended course. Its click goes to the adapter's listener.
     */
    public static class RecommendCourseViewHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView course_imageview;
        public RecommendCourseViewHolder(@NonNull View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            course_imageview = (SimpleDraweeView)itemView.findViewById(R.id.course_imageview);
            setOnItemClickListener(listener);
        }
    }

    public static class AllCategoryViewHolder extends XRecyclerView.ViewHolder {
        TextView firstCategory;
        RecyclerView recommendCourseList;
        RecyclerView secondCourseList;
        public AllCategoryViewHolder(@NonNull View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            firstCategory = (TextView)itemView.findViewById(R.id.firstCategory);
            recommendCourseList = (RecyclerView)itemView.findViewById(R.id.recommendCourseList);
            // The two columns match the two-course cap in getItemCount.
            recommendCourseList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
            secondCourseList = (RecyclerView)itemView.findViewById(R.id.secondCourseList);
            // The second-level list inside each section scrolls vertically and gets its adapter on
            // bind.
            secondCourseList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
            setOnItemClickListener(listener);
        }
    }

    public static class FirstCategoryViewHolder extends XRecyclerView.ViewHolder {
        TextView title = null;
        View verticalLine = null;

        public FirstCategoryViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            // The title view uses the id from androidx.media.R rather than the app's R. The
            // third-level holder uses the same id.
            title = (TextView) itemView.findViewById(androidx.media.R.id.title);
            verticalLine = itemView.findViewById(R.id.verticalLine);
            setOnItemClickListener(listener);
        }
    }
    /**
     * This holder registers no item click listener. Only its title's click handler set in
     * onBindViewHolder opens a screen.
     */
    public static class SecondCategoryViewHolder extends XRecyclerView.ViewHolder {
        TextView secondCategory;
        RecyclerView threeCategoryList;

        public SecondCategoryViewHolder(@NonNull View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            secondCategory = (TextView)itemView.findViewById(R.id.secondCategory);
            threeCategoryList = (RecyclerView)itemView.findViewById(R.id.threeCategoryList);
            // Third-level entries are laid out three per row.
            threeCategoryList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
        }
    }

    public static class ThreeCategoryViewHolder extends XRecyclerView.ViewHolder {
        TextView title;
        public ThreeCategoryViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            title = (TextView) itemView.findViewById(androidx.media.R.id.title);
            setOnItemClickListener(listener);
        }
    }
    /**
     * Called by CMCategory when its update ends. The module is found again because the update may
     * have replaced the list, and then both top-level adapters are refreshed.
     */
    @Override
    public void OnUpdateDataFinish(int nSucessCount) {
        // If the view is already gone, nothing is left to refresh, so the callback returns early.
        if(getView() == null){
            return;
        }
        for(int i = 0; i < CMCategory.GetInstance().size(); i++){
            if(CMCategory.GetInstance().get(i).GetType().equalsIgnoreCase("course_category")) {
                mCourseCategoryItem = CMCategory.GetInstance().get(i);
                nCourseModuleIndex = i;
                break;
            }
        }
        // Refreshing the all-category adapter rebinds each section, which also rebuilds its nested
        // adapters from the new data.
        if(mFirstListAdapter != null) {
            mFirstListAdapter.notifyDataSetChanged();
        }
        if(mAllListAdapter != null) {
            mAllListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 课程分类只关心更新数据, 里面包含推荐课程和各级分类目录
     * @param nProgress
     */
    @Override
    public void OnUpdateDataProgress(int nProgress) {

    }

    /**
     * Handles results for both the search dialog and the QR scanner; the two request codes are
     * checked separately.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_SEARCH){
            returnAlphaAnim();
        }
        // For scan results, a result that is not RESULT_OK, or an empty signId, opens nothing.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {  //处理扫描结果（在界面上显示）
            String qrcodestr = data.getStringExtra("signId");
            if(TextUtils.isEmpty(qrcodestr)){
                return;
            }
            String type = data.getStringExtra("type");
            String activityid = data.getStringExtra("activityid");
            // A missing "operation" extra counts as true and picks the comprehensive project page.
            Boolean bOperation = data.getBooleanExtra("operation", true);

            BaseFragment fragment;
            //项目
            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("project") && !TextUtils.isEmpty(activityid)) {
                // Project scans with a non-empty activityid open the comprehensive page when
                // operation is true and the detail page otherwise. For example, type "project"
                // with operation false opens CMLearningProjectDetailFragment.
                if (bOperation) {
                    fragment = CMLearningProjectComprehensive.newInstance(activityid, "");
                } else {
                    fragment = CMLearningProjectDetailFragment.newInstance(activityid, "");
                }
            }
            //专题
            else if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("specialtopic") && !TextUtils.isEmpty(activityid)) {
                fragment = CMSpecialTopicDetailsFragment.newInstance(activityid, "", "", "");
            } else if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("trainclass") && !TextUtils.isEmpty(activityid)) {
                // Train-class scans open their tab strip page for the scanned activityid.
                fragment = CMMyTrainTabStripFragment.newInstance(activityid, 1, false);
            }
            //签到
            else {
                // Any other case, including an empty type or an empty activityid, treats the
                // signId as a sign-in code.
                fragment = CMSignInfoFragment.newInstance(qrcodestr, 1, -1);
            }
            ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
        }
    }
}
