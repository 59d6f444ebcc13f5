/*
 * Shows special topics as one list page per tab, plus a slide-in filter panel for category and
 * tag. MyAdapter makes one CMSpecialTopicInnerFragment per string resource id in
 * tab_learn_specialtopic. Each page asks its CMSpecialTopicList for data, and when the answer
 * arrives it passes the category and tag name/type strings up through initCategoryData, which
 * builds the filter options. The panel edits pending choices in sCategory and sTag. Confirm copies
 * them into sRealCategory and sRealTag and refreshes the visible page, whose onRefresh sends those
 * confirmed values with its request.
 */
package com.soldenor.mlplayer.specialtopic;

import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMLearningProjectingFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.PopAdapterRight;
import com.soldenor.mlplayer.business.CMSpecialTopicList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TSpecialTopicItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.LocalAnimationUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;

public class CMSpecialTopicFragment extends BaseFragment {

    /**
     * Built once in onCreate with the child fragment manager, so getParentFragment in each page
     * returns this fragment. It outlives view recreation; onDestroyView only detaches it from the
     * pager.
     */
    private MyAdapter mViewPagerAdapter = null;
    private SmartTabLayout rbgTab = null;
    private ViewPagerCustom mViewPager = null;
    /**
     * Its measured height becomes the bottom padding of scrollBar once the first layout pass is
     * done.
     */
    private ViewGroup bottomSelectLayout;
    private ViewGroup scrollBar;

    private Button resetBtn;
    private Button confirmBtn;

    /**
     * The title and grid for the category section of the filter panel; both are hidden when there
     * are no category options.
     */
    private TextView lecturerCategory;
    private TextView lecturerTag;
    private RecyclerView lecturerCategoryList;
    private RecyclerView lecturerTagList;
    private ViewGroup selectViewLayout;
    /**
     * Both adapters are replaced each time the panel opens, so a null check guards only the time
     * before the first open.
     */
    private CategoryAdapter lecturerCategoryAdapter;
    private CategoryAdapter lecturerTagAdapter;
    /**
     * Pending choices while the panel is open. The empty string matches the leading "all" option,
     * whose type is "".
     */
    private String sCategory = "";
    private String sTag = "";
    /**
     * Confirmed choices sent with every list request; they change only when confirm is pressed.
     */
    private String sRealCategory = "";
    private String sRealTag = "";

    /**
     * Options filled by initCategoryData only while the list is empty; index 0 is always the "all"
     * entry.
     */
    List<PopAdapterRight.PopItem> mTagList = new ArrayList<>();
    List<PopAdapterRight.PopItem> mCategoryList = new ArrayList<>();

    /**
     * The title goes into the arguments; onActivityCreated uses it, or the special_subject string
     * when it is null or empty.
     */
    public static CMSpecialTopicFragment newInstance(String title) {
        CMSpecialTopicFragment frag = new CMSpecialTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mViewPagerAdapter == null) {
            mViewPagerAdapter = new MyAdapter(getChildFragmentManager());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.ui_special_topic_layout, container, false);
        bottomSelectLayout = contentView.findViewById(R.id.bottomSelectLayout);
        scrollBar = contentView.findViewById(R.id.scrollBar);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A back arrow is added only when this fragment is not hosted inside CMMainUI.
        if (!(getActivity() instanceof CMMainUI)) {
            setLeftBack();
        }
        String title = null;
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }

        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle(getString(R.string.special_subject));
        }

        rbgTab = getView().findViewById(R.id.radiogroup);

        mViewPager = getView().findViewById(R.id.contentViewPagerExam);
        // The selected page index is recorded so confirm refreshes the visible tab and
        // setCurrentItem can restore it after the view is recreated.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurCheckPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setCurrentItem(mCurCheckPosition);
        rbgTab.setViewPager(mViewPager);
        // With a single tab the tab strip serves no purpose, so it is hidden.
        if (mViewPagerAdapter.getCount() == 1) {
            rbgTab.setVisibility(View.GONE);
        }
        // The filter item toggles the panel. The listener returns true for every item, which marks
        // all menu clicks as handled.
        setMenu(R.menu.menu_filter);

        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_filter) {
                    openPopMenu();
                }

                return true;
            }
        });

        // Starts with the light icon, which stands for a closed panel.
        setFilterSelected(false);

        resetBtn = getView().findViewById(R.id.resetBtn);
        confirmBtn = getView().findViewById(R.id.confirmBtn);

        lecturerCategory = getView().findViewById(R.id.specialTopicCategory);
        lecturerTag = getView().findViewById(R.id.specialTopicTag);
        lecturerCategoryList = getView().findViewById(R.id.specialTopicCategoryList);
        lecturerTagList = getView().findViewById(R.id.specialTopicTagList);
        // Posted so it runs after layout. A width of 0 means bottomSelectLayout has not been
        // measured yet, so the dimen80 offset is used in place of its height.
        getView().post(new Runnable() {
            @Override
            public void run() {
                scrollBar.setPadding(0, 0, 0, bottomSelectLayout.getWidth() == 0 ? getResources().getDimensionPixelOffset(R.dimen.dimen80) : bottomSelectLayout.getHeight());
            }
        });
    }

    /**
     * Dark icon while the panel is open, light otherwise; it does nothing when there is no
     * toolbar.
     */
    public void setFilterSelected(boolean selected) {
        if (mToolbar != null) {
            mToolbar.getMenu().findItem(R.id.menu_filter).setIcon(selected ? R.drawable.ic_filter_dark : R.drawable.ic_filter_light);
        }
    }

    /**
     * Toggles the filter panel. Until a page response has supplied at least one category or tag
     * option, it does nothing.
     */
    public void openPopMenu() {
        if (mTagList.size() == 0 && mCategoryList.size() == 0) {
            return;
        }

        // A null selectViewLayout marks first use. The panel view, the three-column grids and both
        // button listeners are set up once here.
        if (selectViewLayout == null) {
            selectViewLayout = getView().findViewById(R.id.selectViewLayout);
            lecturerCategoryList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            lecturerTagList.setLayoutManager(new GridLayoutManager(getActivity(), 3));

            resetBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset clears only the pending choices and redraws the chips. The confirmed
                    // filter and the loaded lists stay unchanged until confirm.
                    sCategory = "";
                    sTag = "";
                    if (lecturerCategoryAdapter != null) {
                        lecturerCategoryAdapter.notifyDataSetChanged();
                    }
                    if (lecturerTagAdapter != null) {
                        lecturerTagAdapter.notifyDataSetChanged();
                    }
                }
            });

            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commits the pending choices, closes the panel and refreshes only the current
                    // page. MyAdapter caches its pages, so getItem returns the live page, not a
                    // new one. Other tabs pick up the filter on their next refresh.
                    sRealCategory = sCategory;
                    sRealTag = sTag;
                    LocalAnimationUtils.leaveBottom2Up(selectViewLayout);
                    setFilterSelected(false);
                    if (lecturerCategoryAdapter != null) {
                        lecturerCategoryAdapter.notifyDataSetChanged();
                    }
                    if (lecturerTagAdapter != null) {
                        lecturerTagAdapter.notifyDataSetChanged();
                    }
                    if (mViewPagerAdapter != null && mViewPagerAdapter.getCount() > 0) {
                        ((CMSpecialTopicInnerFragment) mViewPagerAdapter.getItem(mCurCheckPosition)).mlistView.refreshData();
                    }
                }
            });
        }

        // When opening, the confirmed values are copied back into the pending ones. Choices left
        // unconfirmed the last time the panel closed are thus discarded.
        if (selectViewLayout.getVisibility() != View.VISIBLE) {
            setFilterSelected(true);
            sCategory = sRealCategory;
            sTag = sRealTag;
            if (mCategoryList != null && mCategoryList.size() > 0) {
                // A fresh adapter is made on every open, so it reads the current mCategoryList and
                // pending selection.
                lecturerCategoryAdapter = new CategoryAdapter("category");
                lecturerCategoryList.setAdapter(lecturerCategoryAdapter);
                lecturerCategoryList.setVisibility(View.VISIBLE);
                lecturerCategory.setVisibility(View.VISIBLE);
            } else {
                lecturerCategoryList.setVisibility(View.GONE);
                lecturerCategory.setVisibility(View.GONE);
            }

            if (lecturerCategoryAdapter != null) {
                lecturerCategoryAdapter.notifyDataSetChanged();
            }

            if (mTagList != null && mTagList.size() > 0) {
                lecturerTagAdapter = new CategoryAdapter("tag");
                lecturerTagList.setAdapter(lecturerTagAdapter);
                lecturerTagList.setVisibility(View.VISIBLE);
                lecturerTag.setVisibility(View.VISIBLE);
            } else {
                lecturerTagList.setVisibility(View.GONE);
                lecturerTag.setVisibility(View.GONE);
            }

            if (lecturerTagAdapter != null) {
                lecturerTagAdapter.notifyDataSetChanged();
            }

            LocalAnimationUtils.enterUp2Bottom(selectViewLayout);
        } else {
            setFilterSelected(false);
            LocalAnimationUtils.leaveBottom2Up(selectViewLayout);
        }
    }

    /**
     * Parses comma-separated option names and types into the filter lists. split with -1 keeps
     * trailing empty parts, so "a,b," yields three names. For example, names "Java,Math" with
     * types "1,2" give [all(""), Java(1), Math(2)]. When the counts differ, say "a,b" against "1",
     * the list stays empty and a later response may fill it. A list that is already filled is
     * never rebuilt, so later responses cannot change the options.
     */
    public void initCategoryData(String sCateName, String sCateType, String sTagName, String sTagType) {
        if (mTagList == null || mTagList.size() == 0) {
            if (!TextUtils.isEmpty(sTagName) && !TextUtils.isEmpty(sTagType)) {
                mTagList.clear();
                String[] tagName = sTagName.split(",", -1);
                String[] tagType = sTagType.split(",", -1);
                if (tagName.length != 0 && tagType.length != 0 && tagName.length == tagType.length) {
                    List<PopAdapterRight.PopItem> tagList = new ArrayList<>();
                    PopAdapterRight.PopItem item = new PopAdapterRight.PopItem();
                    item.title = getString(R.string.all);
                    item.type = "";
                    tagList.add(item);
                    for (int i = 0; i < tagName.length; i++) {
                        PopAdapterRight.PopItem mItem = new PopAdapterRight.PopItem();
                        mItem.title = tagName[i];
                        mItem.type = tagType[i];
                        tagList.add(mItem);
                    }
                    // Replaces the reference instead of adding in place. CategoryAdapter reads the
                    // field on every call, so it sees the new list.
                    mTagList = tagList;
                }
            }
        }

        if (mCategoryList == null || mCategoryList.size() == 0) {
            if (!TextUtils.isEmpty(sCateName) && !TextUtils.isEmpty(sCateType)) {
                mCategoryList.clear();
                String[] cateName = sCateName.split(",", -1);
                String[] cateType = sCateType.split(",", -1);
                if (cateName.length != 0 && cateType.length != 0 && cateName.length == cateType.length) {
                    List<PopAdapterRight.PopItem> cateList = new ArrayList<>();
                    PopAdapterRight.PopItem item = new PopAdapterRight.PopItem();
                    item.title = getString(R.string.all);
                    item.type = "";
                    cateList.add(item);
                    for (int i = 0; i < cateName.length; i++) {
                        PopAdapterRight.PopItem mItem = new PopAdapterRight.PopItem();
                        mItem.title = cateName[i];
                        mItem.type = cateType[i];
                        cateList.add(mItem);
                    }
                    mCategoryList = cateList;
                }
            }
        }
    }

    /**
     * Detaches the pager adapter and drops the view references and option lists. The adapter
     * itself and the confirmed filter remain for the next view.
     */
    @Override
    public void onDestroyView() {
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
            mViewPager = null;
        }
        rbgTab = null;
        if (mCategoryList != null) {
            mCategoryList.clear();
            mCategoryList = null;
        }

        if (mTagList != null) {
            mTagList.clear();
            mTagList = null;
        }
        super.onDestroyView();
    }

    /**
     * One tab page. nType is the tab's string resource id; it serves as the page title and chooses
     * between the "noattend" and "attend" requests.
     */
    public static class CMSpecialTopicInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener {
        private XRecyclerView mlistView = null;
        private RecyclerAdpater mAdapter = null;
        private int nType = 0;
        /**
         * Set when the page is selected before its view or adapter exists, so the load runs later
         * in onActivityCreated.
         */
        private boolean mNeedLoad = false;
        private CMSpecialTopicList mSpecialTopicList;

        public static CMSpecialTopicInnerFragment newInstance(int nType) {
            CMSpecialTopicInnerFragment frag = new CMSpecialTopicInnerFragment();
            Bundle data = new Bundle();
            data.putInt("type", nType);
            frag.setArguments(data);
            return frag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The arguments are set by newInstance; a page made any other way would fail here.
            nType = getArguments().getInt("type");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.list, container, false);
            return view;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The list object survives view recreation. Only the listener and the views are
            // rebound each time.
            if (mSpecialTopicList == null) {
                mSpecialTopicList = new CMSpecialTopicList();
            }

            mSpecialTopicList.SetListener(this);
            if (mAdapter == null) {
                mAdapter = new RecyclerAdpater();
            }
            mlistView = getView().findViewById(R.id.list);

            mlistView.setmIXListViewListener(mAdapter);
            mlistView.removeItemDecoration();
            mlistView.setmIXListViewListener(mAdapter);
            mlistView.setAdapter(mAdapter);
            // Runs the load that was deferred by onSelected, posted so the list view is laid out
            // first.
            if (mNeedLoad) {
                mNeedLoad = false;
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mlistView != null) {
                            mlistView.refreshData();
                        }
                    }
                });
            }
        }

        @Override
        public void onDestroy() {
            // The in-flight request is cancelled and the listener removed before the list is
            // dropped. This keeps callbacks from reaching a destroyed fragment.
            if (mSpecialTopicList != null) {
                mSpecialTopicList.Cancel();
                mSpecialTopicList.SetListener(null);
                mSpecialTopicList = null;
            }
            super.onDestroy();
        }

        /**
         * The refresh runs at once when the view and adapter exist. Otherwise it is deferred
         * through mNeedLoad.
         */
        @Override
        protected void onSelected() {
            if (getView() == null || mAdapter == null) {
                mNeedLoad = true;
            } else {
                mNeedLoad = false;
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mlistView != null) {
                            mlistView.refreshData();
                        }
                    }
                });
            }
        }

        /**
         * Serves both as the row adapter and as XRecyclerView's refresh and load-more listener.
         * Rows come straight from mSpecialTopicList.
         */
        public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
            @Override
            public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Rows reuse the learning-project row layout and holder.
                return new CMLearningProjectingFragment.ProjectHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.li_learnproject, parent, false));
            }

            @Override
            public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
                if (holder == null) {
                    return;
                }
                final TSpecialTopicItem mSpecialTopicItem = getItem(position);
                CMLearningProjectingFragment.ProjectHolder mHolder = (CMLearningProjectingFragment.ProjectHolder) holder;
                mHolder.projecttitle.setText(mSpecialTopicItem.GetTitle());
                // Every optional part is hidden first because holders are recycled. The branches
                // below then show only what this item needs.
                mHolder.projectdate.setVisibility(View.GONE);
                mHolder.projectDateLayout.setVisibility(View.GONE);
                mHolder.state.setVisibility(View.GONE);
                mHolder.progresslayout.setVisibility(View.GONE);
                mHolder.studyOverImg.setVisibility(View.GONE);
                // A period of "0" shows the begin and end dates. Any other value, for example
                // "30", is formatted into learnproject_days.
                if (mSpecialTopicItem.GetPeriod().equals("0")) {
                    mHolder.projectDateLayout.setVisibility(View.VISIBLE);
                    mHolder.fromDate.setText(mSpecialTopicItem.GetBeginDate());
                    mHolder.endDate.setText(mSpecialTopicItem.GetEndDate());
                } else {
                    mHolder.projectdate.setVisibility(View.VISIBLE);
                    mHolder.projectdate.setText(holder.itemView.getContext().getString(R.string.learnproject_days, mSpecialTopicItem.GetPeriod()));
                }
                // Progress is shown on every tab except no_start. The digits before "%" set the
                // bar, so "45%" gives 45 out of 100. Without "%" the bar is 0, but the raw text is
                // still displayed.
                if (nType != R.string.no_start) {
                    mHolder.progresslayout.setVisibility(View.VISIBLE);
                    String sProgress = mSpecialTopicItem.GetProgress();
                    int nProgress = 0;
                    mHolder.myprbar_a.setMax(100);
                    if (!TextUtils.isEmpty(sProgress) && sProgress.contains("%")) {
                        nProgress = Integer.parseInt(sProgress.substring(0, sProgress.indexOf("%")));
                        mHolder.myprbar_a.setProgress(nProgress);
                    } else {
                        mHolder.myprbar_a.setProgress(0);
                    }
                    mHolder.my_text_bar.setText(sProgress);
                }
                mHolder.projectbg.setImageURI(Uri.parse(mSpecialTopicItem.GetImage()), holder.itemView.getContext());
                // The click captures the item bound at this moment and pushes its details page.
                // The host activity must be a BaseActivity.
                mHolder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        CMSpecialTopicDetailsFragment mSpecialTopicDetailsFragment = CMSpecialTopicDetailsFragment.newInstance(
                                mSpecialTopicItem.GetID(), mSpecialTopicItem.GetImage(), mSpecialTopicItem.GetTitle(), mSpecialTopicItem.GetDesc());
                        ((BaseActivity) getActivity()).PushFragmentToDetails(mSpecialTopicDetailsFragment);
                    }
                });
            }

            /**
             * No null check; it is only reached through binding, which needs getItemCount above
             * zero, and that requires a list.
             */
            public TSpecialTopicItem getItem(int position) {
                return mSpecialTopicList.get(position);
            }

            @Override
            public int getItemCount() {
                return mSpecialTopicList == null ? 0 : mSpecialTopicList.size();
            }

            @Override
            public void onRefresh() {
                if (mSpecialTopicList != null) {
                    mSpecialTopicList.RequestList(nType == R.string.no_start ? "noattend" : "attend", ((CMSpecialTopicFragment) getParentFragment()).sRealCategory, ((CMSpecialTopicFragment) getParentFragment()).sRealTag);
                }
            }

            @Override
            public void onLoadMore() {
                // A further page is requested only while the list reports it is not at the end.
                if (hasMore()) {
                    mSpecialTopicList.RequestMore();
                }
            }

            @Override
            public boolean hasMore() {
                return mSpecialTopicList != null && !mSpecialTopicList.IsEnd();
            }
        }

        @Override
        public void OnUpdateDataProgress(int nLength) {

        }

        /**
         * Ignored once the view is gone. Otherwise it supplies filter options to the parent, where
         * only the first usable lists take effect, and ends the load state with nResult.
         */
        @Override
        public void OnUpdateDataFinish(int nResult) {
            if (getView() == null) return;
            cancelWait();
            if (getParentFragment() instanceof CMSpecialTopicFragment) {
                ((CMSpecialTopicFragment) getParentFragment()).initCategoryData(mSpecialTopicList.GetCateNameList(), mSpecialTopicList.GetCateTypeList(), mSpecialTopicList.GetTaglNameList(), mSpecialTopicList.GetTagTypeList());
            }
            mlistView.finishLoad(nResult);
            showCallbackMsg(nResult);
        }
    }

    /**
     * Holder for one filter chip; the click listener is shared by every chip of the same adapter.
     */
    public static class ViewHolder extends XRecyclerView.ViewHolder {
        public ViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            txtCategory = (TextView) itemView.findViewById(R.id.txtCategory);
            setOnItemClickListener(listener);
        }

        public TextView txtCategory;
    }

    /**
     * One class serves both filter grids, chosen by sFlag "category" or "tag", matched without
     * regard to case. Any other flag yields no items.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {
        private String sFlag = null;

        private XRecyclerView.OnItemClickListener onItemClickListener = null;

        public CategoryAdapter(String sFlag) {
            this.sFlag = sFlag;
            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Tapping the already selected type does nothing. Otherwise the pending value
                    // changes and the whole grid redraws, so exactly one chip appears selected,
                    // and tapping "all" stores "".
                    if (CategoryAdapter.this.sFlag.equalsIgnoreCase("category")) {
                        if (((PopAdapterRight.PopItem) getItem(position)).type.equalsIgnoreCase(sCategory)) {
                            return;
                        }
                        sCategory = ((PopAdapterRight.PopItem) getItem(position)).type;
                        CategoryAdapter.this.notifyDataSetChanged();
                    } else if (CategoryAdapter.this.sFlag.equalsIgnoreCase("tag")) {
                        if (((PopAdapterRight.PopItem) getItem(position)).type.equalsIgnoreCase(sTag)) {
                            return;
                        }
                        sTag = ((PopAdapterRight.PopItem) getItem(position)).type;
                        CategoryAdapter.this.notifyDataSetChanged();
                    }
                }
            };
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_special_category_item, parent, false), onItemClickListener);
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            ViewHolder mHolder = (ViewHolder) holder;
            if (sFlag.equalsIgnoreCase("category")) {
                PopAdapterRight.PopItem mItem = (PopAdapterRight.PopItem) getItem(position);
                mHolder.txtCategory.setText(mItem.title);
                // A chip is selected when its type equals the pending category, ignoring case.
                mHolder.txtCategory.setSelected(sCategory.equalsIgnoreCase(mItem.type));
            } else if (sFlag.equalsIgnoreCase("tag")) {
                PopAdapterRight.PopItem mItem = (PopAdapterRight.PopItem) getItem(position);
                mHolder.txtCategory.setText(mItem.title);
                mHolder.txtCategory.setSelected(sTag.equalsIgnoreCase(mItem.type));
            }
        }

        @Override
        public int getItemCount() {
            if (sFlag.equalsIgnoreCase("category")) {
                return mCategoryList == null ? 0 : mCategoryList.size();
            } else if (sFlag.equalsIgnoreCase("tag")) {
                return mTagList == null ? 0 : mTagList.size();
            }
            return 0;
        }

        /**
         * Returns null for an unknown flag; callers cast without a check.
         */
        private Object getItem(int position) {
            if (sFlag.equalsIgnoreCase("category")) {
                return mCategoryList.get(position);
            } else if (sFlag.equalsIgnoreCase("tag")) {
                return mTagList.get(position);
            }
            return null;
        }
    }

    /**
     * Updated by the pager listener and used both to restore the tab and to find the page to
     * refresh on confirm.
     */
    private int mCurCheckPosition = 0;

    /**
     * Builds pages from string resource ids and keeps every created page by position, so the same
     * instance is returned later.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragments = new ArrayList<>();
        private ArrayList<Integer> ids = null;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            // Each entry is read as a resource id, with 0 when an entry has none. The TypedArray
            // is recycled once the ids are copied.
            TypedArray ta = getResources().obtainTypedArray(R.array.tab_learn_specialtopic);

            int len = ta.length();
            ids = new ArrayList<Integer>();
            for (int i = 0; i < len; i++) {
                ids.add(ta.getResourceId(i, 0));
            }
            ta.recycle();
        }

        private Fragment newItem(int position) {
            return CMSpecialTopicInnerFragment.newInstance(ids.get(position));
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // A cached page is returned when present. Otherwise the cache is padded with nulls up
            // to the position: asking for 2 on an empty cache adds three nulls, then fills index
            // 2.
            if (mFragments.size() > position) {
                fragment = mFragments.get(position);
                if (fragment != null)
                    return fragment;
            }
            while (mFragments.size() <= position)
                mFragments.add(null);
            fragment = newItem(position);
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count equals the number of ids read from the array.
            return ids.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the string resource the id refers to.
            return getString(ids.get(position));
        }
    }
}
