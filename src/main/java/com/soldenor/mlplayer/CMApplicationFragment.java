/*
 * Shows the entries of one category as a vertical stack of lists, one list per run of adjacent
 * entries that share a group ID, each row with an icon, a title and an optional badge.
 * onActivityCreated drops setting and feedback entries from the category item, splits the rest
 * across ApplicationAdapter instances, inflates one RecyclerView per adapter into contentLayout,
 * and registers with the to-do singleton, fetching only when it holds nothing. onResume and
 * OnUpdateDataFinish rebind every adapter. A tap records the entry's type in clickMap, which all
 * adapters share and which zeroes that type's count badge on the next bind, then opens either a
 * detail fragment or an external app.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMUnDone;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.DividerItemDecoration;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMApplicationFragment extends BaseFragment implements
        IMCommon.IMUpdateDataListener {

    /**
     * Category chosen by the "index" argument; while it is null, onActivityCreated builds no
     * lists.
     */
    private CMCategoryItem mItem = null;
    private List<ApplicationAdapter> mAdapterList = null;
    /**
     * Mirrors the "app_wt" preference; while true, the coursewetools row shows "NEW" instead of a
     * count.
     */
    private boolean mfirst = true;
    private SharedPreferences preference = null;
    CMMyInfo mInfo = CMMyInfo.GetInstance();
    /**
     * Item types tapped during this fragment's life. A true entry hides the count for survey, exam
     * and train_signin rows. It is created in onActivityCreated, before any adapter exists.
     */
    HashMap<String, Boolean> clickMap = null;
    LinearLayout contentLayout = null;

    /**
     * The index is kept in the arguments bundle so it is still there when the system recreates the
     * fragment; onCreate reads it back.
     */
    public static CMApplicationFragment newInstance(int index) {
        CMApplicationFragment fragment = new CMApplicationFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    public CMApplicationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance, because the index is read from them.
        int index = getArguments().getInt("index");
        mItem = CMCategory.GetInstance().get(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ui_application, container,
                false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mItem == null)
            return;
        String title = mItem.GetTitle();
        if (clickMap == null) {
            clickMap = new HashMap<String, Boolean>();
        }
        setTitle(title);
        setMenu(0);
        if (getActivity() instanceof CMMainUI) {
            setLeftNaviImg(Uri.parse(CMMyInfo.GetInstance().GetHeadimage()));// 设置头像
        } else {
            setLeftBack();
        }
        preference = this.getActivity().getSharedPreferences("wenew", 0);
        // Defaults to true, so the first launch shows the NEW badge until the entry is tapped.
        mfirst = preference.getBoolean("app_wt", true);// 首次进入标识
        contentLayout = (LinearLayout) getView().findViewById(R.id.contentLayout);

        mAdapterList = new ArrayList<ApplicationAdapter>();
        // 去除设置和意见反馈
        for (int i = mItem.GetItemCount() - 1; i >= 0; i--) {
            CMCategoryItem item = (CMCategoryItem) mItem.GetItem(i);
            if(item == null) continue;
            String type = item.GetType();
            if (type.contains("setting")
                    || type.contains("feedback")) {
                mItem.Remove(i);
            }
        }

        // 按分组拆分列表，每组一个适配器
        int count = mItem.GetItemCount();
        for(int i = 0; i < count; i++) {
            CMCategoryItem item = (CMCategoryItem) mItem.GetItem(i);
            if (mItem == null || i <= 0)
                mAdapterList.add(new ApplicationAdapter(getActivity()));
            else {
                if (((CMCategoryItem) mItem.GetItem(i - 1)).GetGroupID() != item
                        .GetGroupID()) {
                    mAdapterList.add(new ApplicationAdapter(getActivity()));
                }
            }
            // The current entry always goes to the newest adapter, that is, the group being built.
            mAdapterList.get(mAdapterList.size() - 1).Add(item);
        }
        // Lists are added to contentLayout in group order, so the on-screen order follows the
        // category order.
        for (ApplicationAdapter adapter : mAdapterList) {
            RecyclerView recyclerView = (RecyclerView)LayoutInflater.from(getActivity()).inflate(R.layout.ui_application_list, contentLayout, false);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
            new Rect().set(getResources().getDimensionPixelOffset(R.dimen.application_divider_leftmargin), 0, 0, 0);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, true, true, androidx.media.R.id.text));
            recyclerView.setAdapter(adapter);
            contentLayout.addView(recyclerView);
        }
        // 待办数据
        CMUnDone unDone = CMUnDone.GetInstance();
        // The listener is set before any fetch so the finish callback reaches this fragment. When
        // data is already cached, no fetch is made and the cached counts are shown.
        unDone.SetListener(this);
        if (unDone.size() == 0)
            unDone.GetUnDone();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds on return so badges reflect taps and counts changed while the fragment was
        // hidden.
        notifyDataSetChangedAll();
    }

    public void notifyDataSetChangedAll() {
        // Callbacks can arrive after the view is destroyed; with no view there is nothing to
        // redraw.
        if (getView() == null)
            return;
        if (mAdapterList != null && mAdapterList.size() > 0) {
            for (ApplicationAdapter adapter : mAdapterList) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void OnUpdateDataFinish(int res) {
        if (getView() == null) {
            return;
        }
        this.notifyDataSetChangedAll();
    }

    @Override
    public void OnUpdateDataProgress(int step) {
    }

    /**
     * Holds one group of entries and handles taps on its rows. It reads the fragment's clickMap,
     * mfirst and preference, so it only works as an inner instance of a live fragment.
     */
    public class ApplicationAdapter extends RecyclerView.Adapter<CMApplicationFragment.ViewApp> implements XRecyclerView.OnItemClickListener {

        private List<CMCategoryItem> appList = null;

        public ApplicationAdapter(Context context) {
            appList = new ArrayList<CMCategoryItem>();
        }

        /**
         * Notifies after each add, so building a group of n entries issues n full refreshes.
         */
        public void Add(CMCategoryItem item) {
            appList.add(item);
            notifyDataSetChanged();
        }
        @Override
        public CMApplicationFragment.ViewApp onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_application, parent, false);
            return new CMApplicationFragment.ViewApp(view, this);
        }

        @Override
        public void onBindViewHolder(CMApplicationFragment.ViewApp holder, int position) {
            CMCategoryItem item = (CMCategoryItem) getItem(position);
            String name = item.GetTitle();
            // 图标资源
            int logoId = 0;
            logoId = Utils.getDrawableId(Utils.DrawType.TypeApp, item.GetType());
            String type = item.GetType();
            //点击标识
            Boolean valueBoo = clickMap.get(type);
            // Badge encoding: 0 hides the badge, -1 shows "NEW", and a positive value shows the
            // number, with anything above 99 shown as "99+" (e.g. 150 → "99+").
            int count = 0;
            // A null type leaves count at 0 and skips the icon, so the row shows only its title.
            if (type == null) {
            } else if (type.contains("survey")) {//调查问卷
                count = item.GetCount();
                if (valueBoo!=null&&valueBoo) {//判断是否已读
                    count = 0;
                }
            } else if (type.contains("exam")) {//考试
                count = item.GetCount();
                if (valueBoo!=null&&valueBoo) {//判断是否已读
                    count = 0;
                }
            } else if(type.contains("coursewetools")) {
                // This row never shows a numeric count, only NEW until the first tap clears
                // mfirst.
                if (mfirst) {
                    count = -1;
                } else {
                    count = 0;
                }
            } else if (type.contains("train_signin")) {//签到
                count = item.GetCount();
                if (valueBoo!=null&&valueBoo) {//判断是否已读
                    count = 0;
                }
            } else if(type.contains("interaction")){//互动
                // Chat rows take the live unread count and ignore clickMap, so tapping does not
                // hide their badge.
                count = CMChatList.getInstance().getUnreadCount();
            }
            // logoId 0 means no drawable matched the type, and the icon is then left as it was.
            if (type != null && logoId != 0) {
                holder.icon.setImageResource(logoId);
            }
            if (count == 0) {
                holder.value.setVisibility(View.GONE);
            } else {
                if (count == -1) {
                    holder.value.setText("NEW");
                    holder.value.setVisibility(View.VISIBLE);
                } else {
                    holder.value.setText(count > 99 ? "99+" : String.valueOf(count));
                    holder.value.setVisibility(View.VISIBLE);
                }
            }
            holder.txt.setText(name);
        }

        /**
         * Refreshes the entry through CMCategory each time it is fetched, so binds and clicks see
         * its latest count.
         */
        public Object getItem(int i) {
            CMCategoryItem item = appList.get(i);
            CMCategory.GetInstance().Refresh(item);
            return item;
        }

        @Override
        public int getItemCount() {
            return appList.size();
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable across changes to the list.
            return i;
        }

        @Override
        public void onItemClick(View view, int position) {
            CMCategoryItem item = (CMCategoryItem)getItem(position);
            String name;
            if(item == null) return;

            Bundle bundle = new Bundle();

            name = item.GetType();
            // Keyed by type, so every row with this type, in any group, loses its badge on the
            // next rebind.
            clickMap.put(name, true);
            BaseFragment fragment = Utils.getFragmentWithFlag(new WeakReference<>(getActivity()), name, item);

            // The NEW flag is cleared and saved first. If the package named in the properties is
            // installed, that app is started with the login map; otherwise an in-app tools page
            // titled after the entry is opened.
            if(name.contains("coursewetools")){
                String weTitle = CMGlobal.getInstance().readPropertiesURL("wePackage");
                String weAction = CMGlobal.getInstance().readPropertiesURL("weAction");
                if(mfirst){
                    // apply() writes the flag in the background; mfirst is also cleared in memory
                    // so the next bind is correct at once.
                    preference.edit().putBoolean("app_wt",false).apply();
                }
                mfirst = false;
                boolean wt = Utils.checkApkExist(new WeakReference<>(getActivity()),weTitle);
                if(wt){
                    Intent intent = new Intent(weAction);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Map<String,String> msg = CMGlobal.getInstance().createMapForWE();
                    Bundle msgBundle = new Bundle();
                    msgBundle.putSerializable("message", (Serializable) msg);
                    intent.putExtras(msgBundle);
                    intent.putExtra("hasAuth",true);
                    startActivity(intent);
                    // Returns here so no detail fragment is pushed behind the external app.
                    return;
                }else{
                    bundle.putString("title",item.GetTitle());
                    fragment = CMWeToolsFragment.newInstance(bundle);
                }
            }
            // A type with no matching fragment makes the tap do nothing beyond marking it clicked.
            if (fragment == null) return;
            // The host activity must be a BaseActivity, since this cast is not checked.
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.PushFragmentToDetailsWithPopAll(fragment);
        }
    }

    /**
     * Finds the icon, title and badge views once per row and registers the owning adapter as its
     * tap listener.
     */
    public static class ViewApp extends XRecyclerView.ViewHolder  {

        ImageView icon;
        TextView txt;
        TextView value;

        public ViewApp(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            txt = (TextView) itemView.findViewById(androidx.media.R.id.text);
            icon = (ImageView) itemView.findViewById(R.id.leftimage);
            value = (TextView) itemView.findViewById(R.id.value);
            setOnItemClickListener(listener);
        }
    }
}
