/*
 * Shows the incentive-rule list as a header row followed by one row per rule category, each
 * holding a nested list of that category's rule items. One RecyclerAdpater class serves both
 * levels: with no category it reads the fragment's CMExcitationRuleList, and with a category it
 * lists that category's items. Loading goes through the adapter's onRefresh, which asks the rule
 * list to fetch with the current flag and id, and OnUpdateDataFinish then ends the list's loading
 * state. The "system" flag selects back navigation with a white background and status bar; any
 * other flag gets a close button that hands off to the parent fragment.
 */
package com.soldenor.mlplayer.credit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMExcitationRuleList;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TExcitationRuleCategory;
import com.soldenor.mlplayer.business.TExcitationRuleItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

public class CMCreditExcitationRuleListFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener
{
    //激励规则列表对象
    CMExcitationRuleList mExcitationRuleList = null;
    /**
     * Both are read from the arguments in onCreate and may be replaced by updateData; onRefresh
     * sends whichever values are current.
     */
    String sFlag=null;
    String sID=null;

    XRecyclerView recyclerView = null;
    RecyclerAdpater mAdapter=null;


    public static CMCreditExcitationRuleListFragment newInstance(String sfalg,String sID)
    {
        CMCreditExcitationRuleListFragment fragment = new CMCreditExcitationRuleListFragment();
        Bundle args = new Bundle();
        args.putString("flag", sfalg);
        args.putString("id",sID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            sFlag = bundle.getString("flag");
            sID=bundle.getString("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootview = inflater.inflate(R.layout.ui_excitation_rule_list, container, false);
        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // equalsIgnoreCase means "System" also matches; a null or empty flag takes the else
        // branch.
        if(!TextUtils.isEmpty(sFlag)&&sFlag.equalsIgnoreCase("system")){
            setLeftBack();
            getView().findViewById(R.id.rootLayout).setBackgroundColor(getResources().getColor(R.color.white));
        }else {
            setLeftNaviImg(R.drawable.ic_nav_but_close);
            // Casts the parent to BaseFragment, so in this mode the fragment must be hosted as a
            // child of one.
            setLeftOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseFragment)getParentFragment()).closeIntegralRule();
                }
            });
        }
        setTitle(getString(R.string.excitation_desc));
        recyclerView = (XRecyclerView) getView().findViewById(R.id.list);
        recyclerView.removeItemDecoration();
        // Pull-to-refresh is turned off for the user; loading is started from code through
        // refreshData in updateData.
        recyclerView.setRefreshEnable(false);
        //创建适配器，并设置给RecyclerView控件
        if (mAdapter == null)
            mAdapter=new RecyclerAdpater();
        recyclerView.setAdapter(mAdapter);
        //设置监听器，这个监听器里面就是适配器
        recyclerView.setmIXListViewListener(mAdapter);
        //监听从网络获取规则列表的对象
        if (mExcitationRuleList == null)
            mExcitationRuleList = new CMExcitationRuleList();
        mExcitationRuleList.SetListener(this);
        updateData(sFlag,sID);
    }

    /**
     * May be called before the view exists; then it only stores the values, and onActivityCreated
     * later calls it again with them. The refresh is posted to the list's queue rather than run
     * immediately.
     */
    public void updateData(String sFlag,String sID){
        this.sFlag=sFlag;
        this.sID=sID;

        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    //申请开始执行下拉刷新，就像开始进入刷新一样
                    recyclerView.refreshData();
                }
            });
        }
    }

    @Override
    public void onDestroy()
    {
        // Stops any running request and drops the listener so no callback reaches a destroyed
        // fragment; getItemCount then returns 0.
        if (mExcitationRuleList != null)
        {
            mExcitationRuleList.Cancel();
            mExcitationRuleList.SetListener(null);
            mExcitationRuleList=null;
        }
        super.onDestroy();
    }
    //访问网络获取规则列表的回调函数
    @Override
    public void OnUpdateDataFinish(int resultCode)
    {
        //如果用户已经退出，那么什么也甭做
        if (getView() == null)
            return;
        // 如果在等待，就停止等待
        cancelWait();

        // The raw result code goes both to finishLoad and to showCallbackMsg, for success and
        // failure alike.
        recyclerView.finishLoad(resultCode);


        showCallbackMsg(resultCode);

    }

    @Override
    protected void setStatusBar() {
        // Uses the same test as onActivityCreated, so the status bar follows the same two modes.
        if(!TextUtils.isEmpty(sFlag)&&sFlag.equalsIgnoreCase("system")){
            StatusBarUtil .setColor(getActivity(),getResources().getColor(R.color.theme_white));
        }else {
            StatusBarUtil.setTranslucent(getActivity(), 0,false);

        }
    }

    @Override
    public void OnUpdateDataProgress(int total_curr)
    {
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent intent)
    {

    }

    /**
     * With item null this is the top-level adapter over mExcitationRuleList; with an item it is
     * the nested adapter for one category, created anew in each bind.
     */
    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
        public static final int VIEW_TYPE_HEAD     = 1;
        public static final int VIEW_TYPE_CONTENT         = 2;
        /**
         * Child types are returned only by nested adapters, head and content only by the top-level
         * one.
         */
        public static final int VIEW_TYPE_child=3;
        public static final int VIEW_TYPE_child_end=4;


        private TExcitationRuleCategory item;


        public RecyclerAdpater() {}

        public RecyclerAdpater(TExcitationRuleCategory item) {
            this.item = item;
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            XRecyclerView.ViewHolder holder;
            View view;
            switch (viewType) {
                case VIEW_TYPE_CONTENT:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_excitation_content, parent, false);
                    holder = new ContentViewHolder(view);
                    break;
                case VIEW_TYPE_HEAD:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_excitation_head, parent, false);
                    holder = new HeadViewHolder(view);
                    break;
                case VIEW_TYPE_child_end:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_excitation_child_end, parent, false);
                    holder = new ChildViewHolder(view);
                    break;
                // VIEW_TYPE_child and any other unknown type fall through to the plain child
                // layout.
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_excitation_child, parent, false);
                    holder = new ChildViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder == null)
                return;
            // HeadViewHolder rows are not bound here; the header shows only what its layout holds.
            if (holder instanceof ContentViewHolder) {
                ContentViewHolder contentHolder = (ContentViewHolder) holder;
                if (getItem(position) == null)
                    return;

                TExcitationRuleCategory ruleCategory = (TExcitationRuleCategory) getItem(position);
                contentHolder.excitationAction.setText(ruleCategory.GetName());
                // A new nested adapter is made on every bind, so the inner list always shows the
                // category now at this position.
                contentHolder.contentLayoutRecycle.setAdapter(new RecyclerAdpater(ruleCategory));

            } else if(holder instanceof ChildViewHolder){
                ChildViewHolder childHolder = (ChildViewHolder) holder;
                if (getItem(position) == null)
                    return;
                TExcitationRuleItem ruleItem=(TExcitationRuleItem) getItem(position);
                childHolder.excitationTimesContent.setText(ruleItem.GetBound());
                childHolder.excitationTypeContent.setText(ruleItem.GetType());
                // The score is shown with a leading plus sign, so a score of 5 reads "+5".
                childHolder.excitationCountContent.setText("+"+ruleItem.GetScore());
            }

        }

        @Override
        public int getItemCount()
        {

            if (item != null){
                return item.GetItemCount();
            }

            // One extra row for the header: 3 categories give 4 rows, while an empty or released
            // list gives 0, so the header is hidden too.
            return (mExcitationRuleList == null || mExcitationRuleList.size() == 0) ? 0 : mExcitationRuleList.size() + 1;
        }

        public CMItem getItem(int position) {


            if (item != null){
                return item.GetItem(position);
            }
            // Top-level positions are shifted by one for the header, so position 1 maps to index
            // 0; position 0 binds a HeadViewHolder and never reaches the lookup.
            return mExcitationRuleList.get(position-1);
        }

        @Override
        public int getItemViewType(int position) {
            if (item != null){
                // The last row of a category uses the end layout: with 3 items, position 2 is
                // child_end while 0 and 1 are child.
                if(position==item.GetItemCount()-1){
                    return  VIEW_TYPE_child_end;
                }
                return VIEW_TYPE_child;
            }
            if (position == 0) {
                return VIEW_TYPE_HEAD;
            } else {
                return VIEW_TYPE_CONTENT;
            }
        }

        @Override
        public void onRefresh() {

            // Nested adapters already hold their category and never fetch.
            if (item != null){
                return;
            }
            if (mExcitationRuleList != null) {
                mExcitationRuleList.RequestRuleList(sFlag,sID);
            }
        }

        @Override
        public void onLoadMore() {

        }

        /**
         * No paging: onLoadMore does nothing and this always reports no more data.
         */
        @Override
        public boolean hasMore() {
            return false;
        }
    }

    /**
     * The inner list's vertical layout manager is set once per holder; only its adapter is swapped
     * on each bind.
     */
    public static class ContentViewHolder extends XRecyclerView.ViewHolder {
        TextView excitationAction;
        RecyclerView contentLayoutRecycle;

        public ContentViewHolder(final View itemView)
        {
            super(itemView);
            excitationAction = (TextView) itemView.findViewById(R.id.excitationAction);
            contentLayoutRecycle = (RecyclerView) itemView.findViewById(R.id.contentLayoutRecycle);
            contentLayoutRecycle.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
        }
    }

    /**
     * These fields are looked up but not set anywhere in this class, so the header text comes from
     * the layout.
     */
    public static class HeadViewHolder extends XRecyclerView.ViewHolder {
        TextView excitationActionTag;
        TextView excitationTimesTag;
        TextView excitationTypeTag;
        TextView excitationCountTag;

        public HeadViewHolder(final View itemView)
        {
            super(itemView);
            excitationActionTag = (TextView) itemView.findViewById(R.id.excitationActionTag);
            excitationTimesTag = (TextView) itemView.findViewById(R.id.excitationTimesTag);
            excitationTypeTag = (TextView) itemView.findViewById(R.id.excitationTypeTag);
            excitationCountTag = (TextView) itemView.findViewById(R.id.excitationCountTag);
        }
    }
    public static class ChildViewHolder extends XRecyclerView.ViewHolder {
        TextView excitationTimesContent;
        TextView excitationTypeContent;
        TextView excitationCountContent;

        public ChildViewHolder(final View itemView)
        {
            super(itemView);
            excitationTimesContent = (TextView) itemView.findViewById(R.id.excitationTimesContent);
            excitationTypeContent = (TextView) itemView.findViewById(R.id.excitationTypeContent);
            excitationCountContent = (TextView) itemView.findViewById(R.id.excitationCountContent);
        }
    }

}
