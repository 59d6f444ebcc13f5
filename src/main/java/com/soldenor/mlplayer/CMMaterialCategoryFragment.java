/*
 * Shows a two-pane category picker. The left list holds an "all" entry followed by each
 * first-level category, and the right list shows the same rows, each with a nested list of
 * second-level categories, and each of those has a three-column grid of third-level ones. Tapping
 * a left row smooth-scrolls the right list to that row, and scrolling the right list highlights
 * whichever row is at its top. Choosing a category at any level sends its id and title to a parent
 * CMLecturerMaterialListFragment. The data comes from the CMMaterialCategory singleton: it is
 * requested once the view is posted, and both lists are redrawn when OnUpdateDataFinish fires. A
 * single adapter class serves all five row types.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMMaterialCategory;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.lecturer.CMLecturerMaterialListFragment;
import com.soldenor.mlplayer.ui.BaseItemAnimator;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMMaterialCategoryFragment extends BaseFragment
        implements BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener {

    public static final int REQUEST_CODE_SEARCH = 12;

    public static CMMaterialCategoryFragment newInstance() {
        return new CMMaterialCategoryFragment();
    }

    /**
     * Left pane, holding the first-level rows.
     */
    RecyclerView firstCategoryList;
    /**
     * Right pane, holding one row per first-level entry with its sub-categories nested inside.
     */
    RecyclerView allCategoryList;

    private CMMaterialCategory mMaterialCategory = null;

    /**
     * Index shared by both top-level lists. Row 0 is the "all" entry and row n is category n-1. It
     * decides which left row is highlighted.
     */
    private int selectedPosition = 0;
    /**
     * Set when a left row is tapped so that the scroll listener does not overwrite
     * selectedPosition while the programmatic scroll passes other rows. It is cleared when
     * scrolling goes idle.
     */
    boolean isClickFirst = false;
    RecyclerAdpater mFirstListAdapter;
    RecyclerAdpater mAllListAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_course_category_layout, container, false);

        firstCategoryList = view.findViewById(R.id.firstCategoryList);
        allCategoryList = view.findViewById(R.id.allCategoryList);

        firstCategoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        firstCategoryList.setItemAnimator(new BaseItemAnimator(new OvershootInterpolator(1f)));
        firstCategoryList.getItemAnimator().setAddDuration(300);
        firstCategoryList.getItemAnimator().setRemoveDuration(300);
        firstCategoryList.getItemAnimator().setChangeDuration(300);
        firstCategoryList.getItemAnimator().setMoveDuration(300);
        firstCategoryList.setHasFixedSize(true);

        // The custom smooth scroller snaps the target row to the top of the list rather than
        // stopping as soon as the row is visible. This keeps the scrolled-to category in the first
        // visible position, which is what the scroll listener reads back.
        allCategoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    // 指定滚动到第一个
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        });
        allCategoryList.setItemAnimator(new BaseItemAnimator(new OvershootInterpolator(1f)));
        allCategoryList.getItemAnimator().setAddDuration(300);
        allCategoryList.getItemAnimator().setRemoveDuration(300);
        allCategoryList.getItemAnimator().setChangeDuration(300);
        allCategoryList.getItemAnimator().setMoveDuration(300);
        allCategoryList.setHasFixedSize(true);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clears the title and menu. The close button reports an empty id and name to the parent.
        setTitle("");
        setMenu(0);
        setLeftNaviImg(R.drawable.ic_nav_but_close);
        setLeftOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setParentFragmentRefresh("", "");
            }
        });

        // The singleton is kept across view recreation, but the listener is set again each time so
        // that data updates reach this fragment.
        if (null == mMaterialCategory)
            mMaterialCategory = CMMaterialCategory.GetInstance();
        mMaterialCategory.SetListener(this);

        // Adapters survive view recreation and are reattached to the newly inflated RecyclerViews.
        if (null == mFirstListAdapter) {
            mFirstListAdapter = new RecyclerAdpater(RecyclerAdpater.VIEW_TYPE_FIRST_CATEGORY);
        }

        if (null == mAllListAdapter) {
            mAllListAdapter = new RecyclerAdpater(RecyclerAdpater.VIEW_TYPE_ALL_CATEGORY);
        }

        firstCategoryList.setAdapter(mFirstListAdapter);
        allCategoryList.setAdapter(mAllListAdapter);

        // For example, if a drag leaves row 3 at the top, selectedPosition becomes 3 and the left
        // list highlights row 3. The flag is checked before it is reset, so the idle event that
        // ends a tap-driven scroll also leaves selectedPosition alone.
        allCategoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!isClickFirst) {
                    selectedPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (mFirstListAdapter != null) {
                        mFirstListAdapter.notifyDataSetChanged();
                    }
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isClickFirst = false;
                }
            }
        });

        // Posting the request defers it until after the view is attached. The result arrives later
        // through OnUpdateDataFinish.
        getView().post(new Runnable() {
            @Override
            public void run() {
                mMaterialCategory.RequestCategoryList();
            }
        });
    }

    @Override
    public void OnUpdateDataProgress(int progress) {

    }

    @Override
    public void OnUpdateDataFinish(int type) {
        // The callback may come after the view has been destroyed; in that case nothing is
        // redrawn.
        View view = getView();
        if (view == null) return;

        if (mFirstListAdapter != null) {
            mFirstListAdapter.notifyDataSetChanged();
        }

        if (mAllListAdapter != null) {
            mAllListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * currentType is fixed for each instance, so every row of one adapter has the same view type.
     * The top-level types read mMaterialCategory, while the second, third and recommend types read
     * the CMCatItem passed to their constructor.
     */
    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {

        public static final int VIEW_TYPE_FIRST_CATEGORY = 1;
        public static final int VIEW_TYPE_ALL_CATEGORY = 2;
        public static final int VIEW_TYPE_RECOMMEND_COURSE = 3;
        public static final int VIEW_TYPE_SECOND_CATEGORY = 4;
        public static final int VIEW_TYPE_THREE_CATEGORY = 5;

        private XRecyclerView.OnItemClickListener clickListener;
        private int currentType = VIEW_TYPE_FIRST_CATEGORY;
        CMCatItem mItems;
        /**
         * Positions of the parent rows, passed down when nested adapters are built; -1 means not
         * given.
         */
        int nFirstCateogryIndex = -1;
        int nSecondCateogryIndex = -1;

        public RecyclerAdpater(int viewType) {
            currentType = viewType;
            // Each adapter has one listener, branching on its type. A first-level tap selects the
            // row and scrolls the right list, a recommend tap opens course details, and a
            // third-level tap reports the category. All-category and second-level rows do nothing
            // here and rely on listeners set in onBindViewHolder instead.
            clickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (currentType == VIEW_TYPE_FIRST_CATEGORY) {
                        isClickFirst = true;
                        selectedPosition = position;
                        notifyDataSetChanged();
                        if (allCategoryList != null) {
                            // Posted so that the scroll starts after this click has been handled.
                            // It reads selectedPosition when it runs.
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    allCategoryList.smoothScrollToPosition(selectedPosition);
                                }
                            });
                        }
                    }else if(currentType == VIEW_TYPE_RECOMMEND_COURSE){
                        ((BaseActivity) getActivity()).PushFragmentToDetails(CMCourseInfoFragment.newInstance(-1,
                                getItem(position).GetID(), 1));
                    }else if(currentType == VIEW_TYPE_THREE_CATEGORY){
                        setParentFragmentRefresh(getItem(position).GetID(),getItem(position).GetTitle());
                    }
                }
            };
        }

        /**
         * The extra constructors first run the one-argument constructor, so the click listener is
         * always set up before the data fields are assigned.
         */
        public RecyclerAdpater(int viewType,CMCatItem item) {
            this(viewType);
            mItems = item;
        }

        public RecyclerAdpater(int viewType,CMCatItem item,int firstCategoryIndex){
            this(viewType);
            mItems = item;
            nFirstCateogryIndex = firstCategoryIndex;
        }

        public RecyclerAdpater(int viewType,CMCatItem item,int firstCategoryIndex,int secondCategoryIndex){
            this(viewType);
            mItems = item;
            nFirstCateogryIndex = firstCategoryIndex;
            nSecondCateogryIndex = secondCategoryIndex;
        }

        @Override
        public int getItemViewType(int position) {
            return currentType;
        }

        @Override
        public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder xViewHolder, int position) {

            if (xViewHolder == null) return;

            if (xViewHolder instanceof FirstCategoryViewHolder) {
                final CMItem item = getItem(position);
                FirstCategoryViewHolder holder = (FirstCategoryViewHolder) xViewHolder;
                // Row 0 has no item, so it shows the "all" string.
                holder.title.setText(item != null ? item.GetTitle() : getResources().getText(R.string.all));
                // The selected row gets a white background and a visible vertical line; every
                // other row gets the light background with the line hidden.
                holder.title.setBackgroundColor(xViewHolder.itemView.getResources().getColor(selectedPosition == position ? R.color.white : R.color.common_bg_light));
                holder.verticalLine.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            } else if (xViewHolder instanceof AllCategoryViewHolder) {
                AllCategoryViewHolder holder = (AllCategoryViewHolder) xViewHolder;
                final CMItem item = getItem(position);
                holder.firstCategory.setText(item != null ? item.GetTitle() : getResources().getText(R.string.all));
                holder.firstCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "all" row reports an empty id together with the "all" string as its
                        // name.
                        setParentFragmentRefresh(item != null ? item.GetID() : "",
                                item != null ? item.GetTitle() : xViewHolder.itemView.getContext().getResources().getString(R.string.all));
                    }
                });
                // The recommend grid is always hidden in this list.
                holder.recommendCourseList.setVisibility(View.GONE);
                if(item!=null && item instanceof CMCatItem){
                    // A new second-level adapter is built on every bind, with this row's position
                    // as the first-level index.
                    holder.secondCourseList.setAdapter(new RecyclerAdpater((VIEW_TYPE_SECOND_CATEGORY),(CMCatItem) item,position));
                }
            } else if (xViewHolder instanceof RecommendCourseViewHolder) {
                CMItem item = getItem(position);
                RecommendCourseViewHolder holder = (RecommendCourseViewHolder) xViewHolder;
                if (item != null) {
                    holder.course_imageview.setImageURI(Uri.parse(item.GetImage()));
                }
            } else if (xViewHolder instanceof SecondCategoryViewHolder) {
                final CMItem item = getItem(position);
                SecondCategoryViewHolder holder = (SecondCategoryViewHolder) xViewHolder;
                holder.secondCategory.setText(item.GetTitle());
                if(item instanceof CMCatItem){
                    // The third-level grid receives both the inherited first-level index and this
                    // second-level position.
                    holder.threeCategoryList.setAdapter(new RecyclerAdpater((VIEW_TYPE_THREE_CATEGORY),(CMCatItem)item,nFirstCateogryIndex,position));
                }
                // Second-level view holders register no item listener, so clicks on the heading go
                // through this listener instead.
                holder.secondCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setParentFragmentRefresh(item.GetID(),item.GetTitle());
                    }
                });
            }else if(xViewHolder instanceof ThreeCategoryViewHolder){
                CMItem item = getItem(position);
                ((ThreeCategoryViewHolder) xViewHolder).title.setText(item.GetTitle());
            }
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;

            // Unknown types fall through to the first-category layout.
            switch (viewType) {
                case VIEW_TYPE_ALL_CATEGORY: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_category_all, parent, false);
                    return new AllCategoryViewHolder(view, clickListener);
                }
                case VIEW_TYPE_RECOMMEND_COURSE: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_category_recommend_course, parent, false);
                    return new RecommendCourseViewHolder(view, clickListener);
                }
                case VIEW_TYPE_SECOND_CATEGORY: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_category_second, parent, false);
                    return new SecondCategoryViewHolder(view, clickListener);
                }
                case VIEW_TYPE_THREE_CATEGORY:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_category_three, parent, false);
                    return new ThreeCategoryViewHolder(view, clickListener);
                }
                case VIEW_TYPE_FIRST_CATEGORY:
                default: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_category_first, parent, false);
                    return new FirstCategoryViewHolder(view, clickListener);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Top-level lists have one more row than the number of categories: 5 categories give 6
            // rows, and the count is 0 when the singleton is null. The recommend list is capped at
            // 2, so 5 items give 2 and 1 item gives 1. Nested lists use mItems' count, or 0 when
            // mItems is null.
            int itemCount = 0;
            if(currentType != VIEW_TYPE_SECOND_CATEGORY && currentType != VIEW_TYPE_THREE_CATEGORY){
                if(currentType == VIEW_TYPE_RECOMMEND_COURSE){
                    if(mItems != null && mItems instanceof CMCatItem){
                        itemCount = mItems.GetItemCount();
                    }
                    return itemCount > 2? 2:itemCount;
                }else{
                    return mMaterialCategory != null ? mMaterialCategory.size() + 1 : itemCount;
                }
            }else{
                return mItems != null ? mItems.GetItemCount() : itemCount;
            }
        }

        /**
         * For top-level types, position 0 returns null for the "all" row and position 3 returns
         * mMaterialCategory.get(2). Because mItems is declared as CMCatItem, the instanceof test
         * in the recommend branch fails only when mItems is null.
         */
        public CMItem getItem(int position) {
            if(currentType == VIEW_TYPE_SECOND_CATEGORY || currentType == VIEW_TYPE_THREE_CATEGORY){
                return mItems.GetItem(position);
            }else if(currentType == VIEW_TYPE_RECOMMEND_COURSE){
                if(mItems instanceof CMCatItem) {
                    return mItems.GetItem(position);
                }else{
                    return null;
                }
            }else{
                return position == 0 ? null : mMaterialCategory.get(position - 1);
            }
        }
    }

    /**
     * Does nothing unless the parent fragment is a CMLecturerMaterialListFragment.
     */
    public void setParentFragmentRefresh(String categoryId,String categoryName){
        if(getParentFragment() instanceof CMLecturerMaterialListFragment){
            ((CMLecturerMaterialListFragment)getParentFragment()).updateCurrentCatetoryData(categoryId,categoryName);
        }
    }

    /**
     * The recommend list uses a two-column grid and the second-level list a vertical list; both
     * layout managers are set once, when the holder is created.
     */
    public static class AllCategoryViewHolder extends XRecyclerView.ViewHolder {
        TextView firstCategory;
        RecyclerView recommendCourseList;
        RecyclerView secondCourseList;

        public AllCategoryViewHolder(View itemView, XRecyclerView.OnItemClickListener clickListener) {
            super(itemView);
            firstCategory = itemView.findViewById(R.id.firstCategory);
            recommendCourseList = itemView.findViewById(R.id.recommendCourseList);
            recommendCourseList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
            secondCourseList = itemView.findViewById(R.id.secondCourseList);
            secondCourseList.setLayoutManager(new LinearLayoutManager(itemView.getContext(),LinearLayoutManager.VERTICAL,false));
            setOnItemClickListener(clickListener);
        }
    }

    public static class FirstCategoryViewHolder extends XRecyclerView.ViewHolder {
        TextView title = null;
        View verticalLine = null;

        public FirstCategoryViewHolder(View itemView, XRecyclerView.OnItemClickListener clickListener) {
            super(itemView);
            title = itemView.findViewById(androidx.media.R.id.title);
            verticalLine = itemView.findViewById(R.id.verticalLine);
            setOnItemClickListener(clickListener);
        }
    }

    public static class RecommendCourseViewHolder extends XRecyclerView.ViewHolder {

        SimpleDraweeView course_imageview;

        public RecommendCourseViewHolder(View itemView, XRecyclerView.OnItemClickListener clickListener) {
            super(itemView);
            course_imageview = itemView.findViewById(R.id.course_imageview);
            setOnItemClickListener(clickListener);
        }
    }

    /**
     * Third-level entries are laid out in a three-column grid.
     */
    public static class SecondCategoryViewHolder extends XRecyclerView.ViewHolder{
        TextView secondCategory;
        RecyclerView threeCategoryList;

        public SecondCategoryViewHolder(View itemView, XRecyclerView.OnItemClickListener clickListener){
            super(itemView);
            secondCategory = itemView.findViewById(R.id.secondCategory);
            threeCategoryList = itemView.findViewById(R.id.threeCategoryList);
            threeCategoryList.setLayoutManager(new GridLayoutManager(itemView.getContext(),3));
        }
    }

    /**
     * Clicks go to the adapter listener, which for the third-level type reports the item's id and
     * title to the parent.
     */
    public static class ThreeCategoryViewHolder extends XRecyclerView.ViewHolder{

        TextView title;
        public ThreeCategoryViewHolder(View itemView, XRecyclerView.OnItemClickListener clickListener){
            super(itemView);
            title = itemView.findViewById(androidx.media.R.id.title);
            setOnItemClickListener(clickListener);
        }
    }
}
