/*
 * Shows one child category from the shared CMCategory list as a tabbed pager of inner list
 * fragments, with a grid of subcategory filters above it. onActivityCreated looks the item up by
 * the two argument indices, sets the title and left navigation, and wires the pager, tab strip and
 * filter grid. Choosing a filter cell stores that category's ID in cateStr and calls
 * refreshViewPager, which drops every cached page so new pages are built with that ID. Each page
 * is registered as an offset listener on the app bar when it is created, and unregistered when it
 * is removed or the view is destroyed.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 类说明：详细视图的子Fragment
 */
public class CMBrowserCourseDetailFragment extends BaseFragment implements
        BaseActivity.OnFragmentResultListener {
    /**
     * Position of the top-level category in CMCategory; childIndex picks the child item within it.
     */
    private int index;
    private MyAdapter mAdapter = null;
    CMCategoryItem mItem = null;
    private ViewPagerCustom mViewPager = null;
    private SmartTabLayout rbgTab = null;
    private int childIndex = 0;
    AppBarLayout mAppBarLayout = null;
    CateAdapter cateAdapter=null;
    RecyclerView recyclerView;
    /**
     * Category ID passed to each new pager page; it starts as mItem's own ID and is replaced
     * whenever a filter cell is chosen.
     */
    String cateStr=null;

    /**
     * Both indices go into the arguments bundle, which the framework keeps when it recreates the
     * fragment; onCreate reads them back.
     */
    public static CMBrowserCourseDetailFragment newInstance(int index,int childIndex) {
        CMBrowserCourseDetailFragment fragment = new CMBrowserCourseDetailFragment();
      
        // Supply the category indices as arguments.
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("childIndex", childIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both indices stay 0, so the first category and its first child are
        // shown.
        Bundle args = getArguments();
        if (args != null) {
            index = args.getInt("index");
            childIndex = args.getInt("childIndex");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_browser_course_detail, container, false);
    }

    @Override 
    public void onActivityCreated(Bundle savedInstanceState) { 
        super.onActivityCreated(savedInstanceState); 
        // If either lookup fails, setup stops early and no views are wired; onDestroyView copes
        // because mViewPager and mAppBarLayout stay null.
        CMCategoryItem allItem = CMCategory.GetInstance().get(index);
        if (allItem == null)
            return;
        mItem = (CMCategoryItem) allItem.GetItem(childIndex);
        if (mItem == null)
            return;
        cateStr=mItem.GetID();
        setTitle(mItem.GetTitle());
        // pager
        if (mAdapter == null) {
            // The adapter is reused when the view is recreated, because onDestroyView only
            // detaches it from the pager.
            mAdapter = new MyAdapter(getChildFragmentManager());
        }
        //左按钮显示"我"
        if(getActivity() instanceof CMMainUI){
        // Inside CMMainUI the left button shows the user's head image; any other host gets a back
        // button.
        Uri uri = Uri.parse(CMMyInfo.GetInstance().GetHeadimage());
        this.setLeftNaviImg(uri);
        }else{
        setLeftBack();
        }
        mViewPager = (ViewPagerCustom) (getView().findViewById(R.id.contentViewPagerCourse));
        mViewPager.setAdapter(mAdapter);

        rbgTab = (SmartTabLayout) (getView().findViewById(R.id.radiogroup));
        rbgTab.setViewPager(mViewPager);

        // News items show no tab strip, and MyAdapter then takes its titles from tab_news.
        if (mItem.GetType().equalsIgnoreCase("news")) {

            rbgTab.setVisibility(View.GONE);
        }
        // load cate
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), CateAdapter.DEF_COL));

         // The main grid adapter is not a dialog one, so tapping a child that has its own children
         // opens a dialog of them.
         cateAdapter = new CateAdapter(mItem, false);
        recyclerView.setAdapter(cateAdapter);

        // getItemCount is 0 when the item has no children, so the whole filter grid is hidden.
        if (cateAdapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
        }

        mAppBarLayout = (AppBarLayout) (getView().findViewById(R.id.appbar));

    }

    @Override
    public void onDestroyView() {
        if (null != mViewPager) {
            mViewPager.setAdapter(null);
            mViewPager = null;
        }
        // getItem creates any page not yet cached, and that creation registers a listener that the
        // next line removes again.
        if (mAdapter != null && mAppBarLayout != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                mAppBarLayout.removeOnOffsetChangedListener((CMBrowserNewFragment.CMBrowserInnerFragment) mAdapter
                        .getItem(i));
            }
        }
        super.onDestroyView();
    }

    // activity得到签名活动返回的结果
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

        // Only request code 2 is handled; its result carries a sign ID under "signId".
        switch (requestCode) {


            case 2:

                if (resultCode == Activity.RESULT_OK) {
                    // 传递参数
                    String gridId = data.getStringExtra("signId");
                    // A missing or empty sign ID ends the handler without opening anything.
                    if (gridId == null || gridId.length() == 0)
                        return;

                    // 返回签名界面进行签到
                    CMSignInfoFragment f = CMSignInfoFragment.newInstance(gridId, 1, -1);
                    ((BaseActivity) getActivity()).PushFragmentToDetails(f);
                }
                break;
        }
    }

    /**
     * Caches pages in mFragments by position and adds or re-attaches them itself, giving each page
     * a tag made from the container ID plus its position.
     */
    private class MyAdapter extends FragmentPagerAdapter {


        private ArrayList<CMBrowserNewFragment.CMBrowserInnerFragment> mFragments = null;
        private FragmentManager fm = null;
        //标题
        List<Integer> titleList = null;
        //标题key
        String[] titleTag=null;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
            mFragments = new ArrayList<CMBrowserNewFragment.CMBrowserInnerFragment>();
  
            TypedArray array = null;
            titleList = new ArrayList<Integer>();
            if (mItem.GetType().equalsIgnoreCase("news")) {
                array = getResources().obtainTypedArray(R.array.tab_news);
            
            } else {
                array = getResources().obtainTypedArray(R.array.tab_course);
            }
            // Stores the string resource IDs of the titles, which getPageTitle resolves later; the
            // count also sets the number of pages.
            int count = array.length();
            for (int i = 0; i < count; i++) {
                titleList.add(array.getResourceId(i, 0));
            }
            
            // A TypedArray must be recycled once read.
            array.recycle();
            
            // Read for both types but used only by non-news pages, indexed by page position, so it
            // needs at least as many entries as tab_course.
            titleTag=getResources().getStringArray(R.array.tab_course_tag);
        }

        /**
         * News pages use newInstance; other pages use newInstanceOrder with the tag at the same
         * position. Both kinds become app bar offset listeners here.
         */
        private CMBrowserNewFragment.CMBrowserInnerFragment newItem(int position) {
            // 参数包括分类ID和分类ID索引值
            CMBrowserNewFragment.CMBrowserInnerFragment it = null;
            if (mItem.GetType().equalsIgnoreCase("news")) {
                it=  CMBrowserNewFragment.CMBrowserInnerFragment.newInstance(CMBrowserCourseDetailFragment.this, mItem.GetType(),
                         cateStr, CMBrowserCourseDetailFragment.this.index);
            } else {
                it =  CMBrowserNewFragment.CMBrowserInnerFragment.newInstanceOrder(CMBrowserCourseDetailFragment.this, mItem.GetType(),
                         cateStr, CMBrowserCourseDetailFragment.this.index, titleTag[position]);
            }
            mAppBarLayout.addOnOffsetChangedListener(it);
            return it;
        }




        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleList.get(position));
        }

        @Override
        public Fragment getItem(int position) {
            // A slot can exist but hold null, because the list is padded, so a cached entry is
            // used only when it is non-null.
            if (mFragments.size() > (int) position) {
                Fragment it = mFragments.get(position);
                if (it != null) {
                    return it;
                }
            }
            //迭代空内容直接新增空内容
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }
            CMBrowserNewFragment.CMBrowserInnerFragment it = newItem(position);
            mFragments.set(position, it);
            return it;
        }

        public void clear() {
            mFragments.clear();
        }

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            //重写该方法的目的仅仅是为了更改Fragment的名字
            Fragment ft = getItem(position);
            // A fragment that already has a tag was added earlier and is only re-attached.
            // Otherwise it is added with a tag built by adding the two ints first, so container ID
            // 100 at position 2 gives "102".
            FragmentTransaction fts = fm.beginTransaction();
            if (ft.getTag() != null) {
                fts.attach(ft);
            } else {
                fts.add(container.getId(), ft, container.getId() + position + "");
            }

            fts.commit();
            return ft;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    //mIsDialog为true表示位于弹出窗中
    public class CateAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * Position 0 is the "all" cell for this adapter's own category, and position p shows child
         * p-1. DEF_COL sets the column count of both the main grid and the dialog grid.
         */
        public static final int DEF_COL = 3;
        private CMCategoryItem mItem = null;
        /**
         * Position of the highlighted cell; 0 means "all".
         */
        private int selectedIndex = 0;
        private boolean mIsDialog = false;
        private Dialog cateDialog=null;
        /**
         * Dialog adapters cached by child ID, so a dialog reopened for the same child keeps its
         * highlighted cell.
         */
        private Map<String,CateAdapter> childAdapters=null;

        private XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // A dialog adapter closes its dialog before applying the choice; cateDialog stays
                // null until setCateDialog is called.
                if(mIsDialog&&cateDialog!=null){
                    cateDialog.dismiss();
                }

                if (position == 0) {
                    // Tapping "all" again while it is already selected changes nothing.
                    if (selectedIndex == position) {
                        return;
                    }
                    cateStr=mItem.GetID();
                    refreshViewPager();
                } else {
                    // cate
                    if (mItem == null)
                        return;
                    CMCategoryItem item = (CMCategoryItem) mItem.GetItem(position - 1);
                    if (item == null)
                        return;
                    // The dialog opens even when the tapped cell is already selected, because the
                    // reselect check comes after it; dialog adapters never open nested dialogs.
                    if(item.GetItemCount()!=0&&!mIsDialog)
                    {
                        CateAdapter childAdapter=childAdapters.get(item.GetID());
                        if(childAdapter==null)
                        {
                            childAdapter=new CateAdapter(item,true);
                            childAdapters.put(item.GetID(),childAdapter);
                        }
                        // Moving to a different child resets the dialog's highlight to its "all"
                        // cell.
                        if (selectedIndex != position) {
                            childAdapter.setSelectedIndex(0);
                        }
                        DialogUtils.createRecyclerDialog(view.getContext(),childAdapter, CateAdapter.DEF_COL);

                    }
                    if (selectedIndex == position) {
                        return;
                    }
                    cateStr=item.GetID();
                    refreshViewPager();
                }

                // Records the new choice and redraws so that setSelected moves to the chosen cell.
                selectedIndex = position;
                notifyDataSetChanged();
            }
        };

        public CateAdapter(CMCategoryItem item,boolean isDialog) {
            mItem = item;
            mIsDialog=isDialog;
            childAdapters=new HashMap<String, CateAdapter>();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Dialog cells use their own layout; the binding logic is the same for both.
            View view =mIsDialog?LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_cate_detail_dialog, parent, false)
                    :LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_cate_detail, parent, false);

            final ViewHolder holder = new ViewHolder(view, onItemClickListener);
            return holder;
        }
        public void setCateDialog(Dialog cateDialog){
            this.cateDialog=cateDialog;
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CMCategoryItem item = null;
            // Cell 0 always shows the "all" string and has no child item behind it.
            if (position == 0) {
                holder.textView.setText(R.string.all);
            } else {
                item = (CMCategoryItem) mItem.GetItem(position - 1);
                holder.textView.setText(item.GetTitle());
            }
            // 显示值
            holder.textView.setSelected(selectedIndex == position);
        }


        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @Override
        public int getItemCount() {
            // With 20 children this returns 15 cells, and with 3 it returns 4; with none it
            // returns 0, so no lone "all" cell appears.
            int count = mItem.GetItemCount();
            if (count == 0)
                return count;
            // at most 14 categories plus the leading "all" entry
            if (count > 14)
                count = 14;
            count++;
            return count;
        }

        @Override
        public long getItemId(int position) {
            // IDs are just positions, so they change when the child list changes.
            return position;
        }
    }

    /**
     * Holds the cell's text view and passes clicks to the owning adapter's listener.
     */
    public static class ViewHolder extends XRecyclerView.ViewHolder {

        TextView textView = null;

        public ViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.textView);
            // 注册子item的点击事件
            setOnItemClickListener(listener);
        }
    }


        /**
         * Switches to the first page at once, then after 300 ms removes every cached page,
         * unregisters its app bar listener, clears the cache and sets the adapter again so that
         * pages are rebuilt with the current cateStr.
         */
        private void refreshViewPager(){

            mViewPager.setCurrentItem(0);
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view may be destroyed during the delay; onDestroyView sets mViewPager to
                    // null, and the rebuild is then skipped.
                    if (mViewPager == null)
                        return;
                    // 刷新新的SmartTabLayout界面
                    FragmentTransaction ft = mAdapter.fm.beginTransaction();
                    for (CMBrowserNewFragment.CMBrowserInnerFragment fragment : mAdapter.mFragments) {
                        if (fragment != null) {
                            mAppBarLayout.removeOnOffsetChangedListener(fragment);
                            ft.remove(fragment);
                        }
                    }
                    ft.commit();
                    // The cache is cleared after the removals are committed, so getItem builds
                    // fresh pages rather than reusing removed ones.
                    mAdapter.clear();
                    mViewPager.setAdapter(mAdapter);

                    // The tab strip is bound again so its tabs match the reset adapter.
                    rbgTab.setViewPager(mViewPager);
                    mAdapter.notifyDataSetChanged();

                }
            }, 300);
 
    }
}
