/*
 * Shows a course browser for one category chosen by the "index" argument: a row of category tags
 * above a tabbed pager of inner list fragments. Tapping a tag opens a grid dialog of that tag's
 * subcategories, and picking one trims or extends the tag path, sets cateStr and rebuilds the
 * pager, so each tab's inner fragment is created again with the new category filter. The pager
 * adapter caches its fragments and registers each with the app bar as an offset listener, and
 * refreshViewPager undoes both. onActivityCreated builds mAdapter, tagAdapter and the view fields
 * that tag clicks, onResume and refreshViewPager rely on.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.ui.FlowLayout;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMBrowserCourseFragment1 extends BaseFragment implements BaseActivity.OnFragmentResultListener {
    /**
     * Category position read from the arguments; it selects mItem from the category singleton and
     * is passed on to each inner fragment.
     */
    private int index;
    public  BaseFragment currentInnerFragment=null;
    private MyAdapter mAdapter=null;
    CMCategoryItem mItem=null;
    private ViewPagerCustom mViewPager=null;
    private SmartTabLayout rbgTab=null;
    AppBarLayout mAppBarLayout=null;
    FlowLayout flowLayout=null;
    /**
     * Category filter handed to every inner fragment built by newItem: "all" when position 0 of
     * the tag path was set, otherwise the ID of the chosen item.
     */
    String cateStr=null;

    TagAdapter tagAdapter=null;

    /**
     * The values travel in the arguments bundle, so a recreated fragment can still read "index" in
     * onCreate.
     */
    public static CMBrowserCourseFragment1 newInstance(int i, String s) {
        CMBrowserCourseFragment1 f1 = new CMBrowserCourseFragment1();
        // supply i input as an argument
        Bundle args = new Bundle();
        args.putInt("index", i);
        args.putString("string", s);
        f1.setArguments(args);
        return f1;
    }

    /**
     * Holds the tag path shown in the flow layout, with the root category at position 0; each
     * later entry is a child picked from the dialog of the entry before it.
     */
    public class TagAdapter extends BaseAdapter
    {
        private List<CMCategoryItem> mCateList =null;
        private Map<Integer,CateAdapter> childAdapters =null;
        public TagAdapter(CMCategoryItem item)
        {
            mCateList =new ArrayList<>();
            mCateList.add(item);
            childAdapters =new HashMap<>();
        }
        @Override
        public int getCount() {
            return mCateList.size();
        }

        @Override
        public Object getItem(int position) {
            return  mCateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * An index inside the list replaces that entry and drops all entries after it; any other
         * index appends. Example: path [root, A, B] with setItem(1, C) becomes [root, C], and
         * setItem(3, D) on a three-entry path becomes [root, A, B, D].
         */
        public void setItem(int index,CMCategoryItem item)
        {
            if(index<=getCount()-1)
            {
                mCateList.set(index,item);
                // Removes from the end down to index+1, so the positions still to be removed stay
                // valid as the list shrinks.
                for(int t=getCount()-1;t>index;t--)
                {
                    mCateList.remove(t);
                }
            }
            else
            {
                mCateList.add(item);
            }

            // Hands the changed path to the flow layout again so the tag row shows the new
            // entries.
            flowLayout.setAdapter(this);

            // Position 0 is the root category, which means no filter; a deeper entry filters by
            // its own ID.
            if(index==0)
                cateStr="all";
            else
                cateStr=item.GetID();


            // Every change of the path rebuilds the tabs so their fragments pick up the new
            // cateStr.
            refreshViewPager();

        }

        /**
         * Reuses the holder stored in the view's tag. Only tags whose item has children are
         * enabled and get a listener that opens the subcategory dialog.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder=null;
            if(convertView==null)
            {
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.li_cate_tag,parent,false);
                viewHolder=new ViewHolder();
                viewHolder.textView=convertView.findViewById(R.id.textView);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder=(ViewHolder) convertView.getTag();
            }

            final CMCategoryItem item=(CMCategoryItem)getItem(position);


            viewHolder.textView.setText(item.GetTitle());
            if(item.GetItemCount()>0) {
                viewHolder.textView.setEnabled(true);
                viewHolder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the item again at click time, because setItem may have replaced
                        // the entry at this position after the view was bound.
                        CMCategoryItem obj=(CMCategoryItem)getItem(position);
                        if(obj.GetItemCount()==0)
                        {
                            return;
                        }
                        CateAdapter cateAdapter = childAdapters.get(position);
                        if (cateAdapter == null) {
                            // The dialog adapter is bound to this TagAdapter and to the tag's
                            // position, so a choice rewrites either that position or the one after
                            // it.
                            cateAdapter = new CateAdapter(obj, TagAdapter.this, position);

                        }

                        // Returns early when the item has the same ID, which keeps the earlier
                        // highlight; a different item resets the selection.
                        cateAdapter.setItem(obj);

                        // Shows the subcategories as a grid of DEF_COL columns.
                        DialogUtils.createRecyclerDialog(v.getContext(),
                                cateAdapter,
                                CateAdapter.DEF_COL);

                    }
                });
            }
            else {
                viewHolder.textView.setEnabled(false);
            }
            return convertView;
        }
    }

    /**
     * Caches the tag's TextView so getView does not search the view tree on every bind.
     */
    public static class ViewHolder
    {
        TextView textView;
    }
    /**
     * Holds the label of one dialog row and registers the click listener through the base holder.
     */
    public static class CateHolder extends XRecyclerView.ViewHolder
    {
        TextView textView=null;
        public CateHolder(View itemView, final XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            textView=itemView.findViewById(R.id.textView);
            setOnItemClickListener(listener);
        }
    }


    /**
     * Lists the dialog rows for one category: row 0 is the "all" entry and row n is child n-1 of
     * mItem.
     */
    public class CateAdapter extends RecyclerView.Adapter<CateHolder>
    {
        public static final int DEF_COL=3;
        private CMCategoryItem mItem=null;
        /**
         * -1 means no row is highlighted.
         */
        private int selectedIndex=-1;
        private XRecyclerView.OnItemClickListener onItemClickListener;
        private Dialog cateDialog=null;
        public void setCateDialog(Dialog dialog)
        {
            cateDialog=dialog;
        }
        public CateAdapter(CMCategoryItem item,final TagAdapter tagAdapter,final int position)
        {
            mItem=item;
            onItemClickListener=new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int index) {
                    // The dialog is closed before the path changes, even when the click turns out
                    // to change nothing.
                    if(cateDialog!=null)
                    {
                        cateDialog.dismiss();
                    }

                    if(index==0)
                    {
                        // Choosing "all" again when it is already selected skips the path change
                        // and the pager rebuild.
                        if(selectedIndex==index)
                        {
                            return;
                        }
                        else {
                            // Re-sets the tag's own category at its position, which drops any
                            // deeper tags. Example: from a dialog opened on tag 1 (category A),
                            // "all" leaves the path [root, A] with cateStr set to A's ID.
                            tagAdapter.setItem(position,mItem);
                        }

                    }
                    else
                    {
                        // Row index maps to child index-1; row 3 picks child 2, which is then
                        // placed just after the tapped tag.
                        CMCategoryItem item=(CMCategoryItem) mItem.GetItem(index-1);
                        tagAdapter.setItem(position+1,item);
                    }

                    // Records the row and rebinds all rows so the highlight moves to it.
                    selectedIndex=index;
                    notifyDataSetChanged();
                }
            };
        }
        public void setItem(CMCategoryItem item)
        {
            if(mItem.GetID().equals(item.GetID()))
            {
                return;
            }
            mItem=item;
            selectedIndex=-1;
            notifyDataSetChanged();
        }

        @Override
        public CateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_cate_detail_dialog,parent,false);
            CateHolder cateHolder=new CateHolder(view,onItemClickListener);
            return  cateHolder;
        }

        @Override
        public void onBindViewHolder(CateHolder holder, int position) {
            String text=null;
            CMCategoryItem item=null;
            // Row 0 has no child behind it, so its label comes from a string resource.
            if(position==0)
            {
                text=holder.itemView.getContext().getResources().getString(R.string.allseletor);
                holder.textView.setText(text);
            }
            else
            {
                item=(CMCategoryItem) mItem.GetItem(position-1);
                holder.textView.setText(item.GetTitle());
            }

            if(selectedIndex==position)
            {
                holder.textView.setSelected(true);
            }
            else
            {
                holder.textView.setSelected(false);
            }
        }

        public void setSelectedIndex(int index)
        {
            selectedIndex=index;
        }
        @Override
        public int getItemCount() {
            // A category without children gets no rows at all, not even "all"; one with 4 children
            // gets 5 rows.
            int nCount=mItem.GetItemCount();

            if(nCount==0)
            {
                return nCount;
            }
            return nCount+1;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Without arguments index keeps its default of 0, so the first category is used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CMCategory cmCategory=CMCategory.GetInstance();
        Bundle args=getArguments();
        if(args!=null)
        {
            index=args.getInt("index");
        }

        mItem=cmCategory.get(index);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_browser_course1,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up the category again if onCreate left mItem unset.
        if(mItem==null)
        {
            CMCategory cmCategory=CMCategory.GetInstance();
            mItem=cmCategory.get(index);
        }

        // The adapter and its cached fragments are kept when only the view is recreated.
        if(mAdapter==null)
            mAdapter=new MyAdapter(getChildFragmentManager());

        this.setTitle(mItem.GetTitle());
        cateStr="all";

        // Inside the main screen the left navigation shows the user's head image; elsewhere it
        // becomes a back button.
        if(getActivity() instanceof CMMainUI)
        {
            CMMyInfo info=CMMyInfo.GetInstance();
            Uri uri=Uri.parse(info.GetHeadimage());
            setLeftNaviImg(uri);
        }
        else {
            this.setLeftBack();

        }

        mAppBarLayout=getView().findViewById(R.id.appbar);
        CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams)mAppBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior=new AppBarLayout.Behavior();
        // canDrag returning false stops the user from dragging the app bar itself; it still moves
        // with scrolling content.
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
        coordinatorLayoutParams.setBehavior(behavior);


        // The search menu item opens the search list in the details area.
        this.setMenu(R.menu.menu_search);
        this.setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId()==R.id.menu_search)
                    {
                        CMSearchListFragment fragment =  CMSearchListFragment.newInstance(0,null,false,0);
                        ((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                    }
                    return true;
            }
        });
        mViewPager=(ViewPagerCustom)getView().findViewById(R.id.contentViewPagerCourse);
        mViewPager.setAdapter(mAdapter);
        rbgTab=(SmartTabLayout)getView().findViewById(R.id.radiogroup);
        rbgTab.setViewPager(mViewPager);

        flowLayout=(FlowLayout)getView().findViewById(R.id.flowLayout);
        // The tag adapter also survives view recreation, so the chosen path stays; flowLayout is
        // looked up again because setItem uses it.
        if(tagAdapter==null)
        {
            tagAdapter=new TagAdapter(mItem);
        }
        flowLayout.setAdapter(tagAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls getItem for every tab, which builds any fragment not yet cached, and registers
        // each one with the app bar.
        for(int i=0;i<mAdapter.getCount();i++)
        {
            CMBrowserNewFragment.CMBrowserInnerFragment fragment=(CMBrowserNewFragment.CMBrowserInnerFragment)mAdapter.getItem(i);
            mAppBarLayout.addOnOffsetChangedListener(fragment);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the pager from its adapter before the view goes, then removes the app bar
        // listeners that onResume and newItem added.
        if(mViewPager!=null)
        {
            mViewPager.setAdapter(null);
            mViewPager=null;
        }
        for(int i=0;i<mAdapter.getCount();i++)
        {
            CMBrowserNewFragment.CMBrowserInnerFragment fragment=(CMBrowserNewFragment.CMBrowserInnerFragment)mAdapter.getItem(i);
            mAppBarLayout.removeOnOffsetChangedListener(fragment);
        }
        super.onDestroyView();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 with RESULT_OK and a non-empty "signId" extra opens the sign info
        // screen; any other result is ignored.
        if(requestCode==2) {
            if (resultCode == Activity.RESULT_OK) {
                String id=null;
                id=data.getStringExtra("signId");

                if(id==null||id.length()==0)
                    return;

                CMSignInfoFragment fragment= CMSignInfoFragment.newInstance(id,1,-1);
                ((BaseActivity)this.getActivity()).PushFragmentToDetails(fragment);

            }
        }
    }

    /**
     * Removes every cached tab fragment in one transaction and clears the cache; setting the
     * adapter again makes the pager ask getItem for new fragments, built with the current cateStr,
     * and the tab strip is rebound to match.
     */
    private void refreshViewPager()
    {
        FragmentTransaction ft=mAdapter.fm.beginTransaction();
        for(CMBrowserNewFragment.CMBrowserInnerFragment fragment:mAdapter.mFragments)
        {
            // The cache may hold null slots left by the padding in getItem.
            if(fragment!=null)
            {
                mAppBarLayout.removeOnOffsetChangedListener(fragment);
                ft.remove(fragment);
            }
        }
        ft.commit();
        mAdapter.clear();
        mViewPager.setAdapter(mAdapter);
        rbgTab.setViewPager(mViewPager);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Tab titles come from the resource IDs in tab_course and per-tab tags from tab_course_tag,
     * both read by the same position, so tab_course_tag needs at least as many entries as
     * tab_course.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        private ArrayList<CMBrowserNewFragment.CMBrowserInnerFragment> mFragments=null;
        private FragmentManager fm=null;

        List<Integer> titleList=null;
        String[] titleTag=null;
        public MyAdapter(FragmentManager fm) {
            super(fm);
            this.fm=fm;
            mFragments=new ArrayList<>();
            titleList=new ArrayList<>();
            TypedArray array= CMBrowserCourseFragment1.this.getResources().obtainTypedArray(R.array.tab_course);

            int count=array.length();
            for(int i=0;i<count;i++)
            {
                int id=array.getResourceId(i, 0);
                titleList.add(id);
            }

            array.recycle();

            titleTag=CMBrowserCourseFragment1.this.getResources().getStringArray(R.array.tab_course_tag);
        }


        /**
         * Creates the inner list for one tab with the content type "course", the current cateStr,
         * the category index and the tab's tag, and registers it for app bar offset changes.
         */
        private CMBrowserNewFragment.CMBrowserInnerFragment newItem(int index) {

                CMBrowserNewFragment.CMBrowserInnerFragment fragment= CMBrowserNewFragment.CMBrowserInnerFragment.newInstanceOrder(CMBrowserCourseFragment1.this,"course", cateStr,CMBrowserCourseFragment1.this.index, titleTag[index]);
                mAppBarLayout.addOnOffsetChangedListener(fragment);
                return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleList.get(position));
        }

        @Override
        public Fragment getItem(int index) {
            Fragment fragment=null;

            // Returns the cached fragment when there is one. Otherwise it pads the list with nulls
            // up to the position and stores a new fragment there: an empty cache asked for
            // position 2 becomes [null, null, fragment].
            if(mFragments.size()>index)
            {
                fragment=mFragments.get(index);
                if(fragment!=null)
                {
                    return fragment;
                }
            }

            while(mFragments.size()<=index)
            {
                mFragments.add(null);
            }

            fragment=newItem(index);

            mFragments.set(index,(CMBrowserNewFragment.CMBrowserInnerFragment) fragment);

            return fragment;
        }

        public void clear()
        {
            mFragments.clear();
        }
        @Override
        public int getCount() {
            return titleList.size();
        }


        /**
         * A fragment that already has a tag was added earlier and is attached again; a new one is
         * added under the tag container id plus position, so id 100 at position 2 gives "102".
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment=(Fragment)getItem(position);
            FragmentTransaction tt = fm.beginTransaction();
            if(fragment.getTag()!=null)
            {
                tt.attach(fragment);
            }
            else
            {
                tt.add(container.getId(),fragment,""+(container.getId()+position));
            }
            tt.commit();

            return  fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
           // Left to the base adapter, which detaches the fragment rather than removing it, so it
           // can be attached again later.
           super.destroyItem(container,position,object);
        }
    }
}
