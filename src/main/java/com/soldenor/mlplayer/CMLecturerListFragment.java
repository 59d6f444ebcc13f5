/*
 * Shows one course's lecturers in an XRecyclerView, with a header row holding the course title
 * above one row per lecturer. newInstance packs the course ID, title, training flag and level ID
 * into the arguments, and onCreate reads them back into the public fields. onActivityCreated makes
 * the adapter both the list's adapter and its refresh/load-more listener, creates CMLecturerList
 * with this fragment as its update listener, then posts the first refresh. Refresh and load-more
 * go through the adapter to CMLecturerList, and OnUpdateDataFinish ends the loading state and
 * redraws. Tapping a lecturer pushes CMNewLecturerInfoFragment.
 */
package com.soldenor.mlplayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMLecturerList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLecturerItem;
import com.soldenor.mlplayer.lecturer.CMNewLecturerInfoFragment;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMLecturerListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

    /**
     * Looked up in onActivityCreated; OnUpdateDataFinish also uses it to end the loading state.
     */
    private XRecyclerView recyclerView = null;
    /**
     * Created only when null, so the same adapter is reused when the view is rebuilt.
     */
    private MyAdapter mAdapter = null;

    //课程标题
    public String sCourseTitle = "";

    //课程ID
    public String sCourseID = "";

    //是否来自培训中心
    public Boolean bIsFromTrain = false;

    //多级课件ID
    public String sLevelID = "";

    /**
     * Loaded lecturers; adapter positions run one ahead of its indexes because row 0 is the
     * header.
     */
    CMLecturerList lecturerList;

    /**
     * The keys written here must match the ones onCreate reads; the course ID drives onRefresh,
     * and the flag and level ID are forwarded to the lecturer detail page.
     */
    public static CMLecturerListFragment newInstance(String id, String title, Boolean bisfromtrain, String levelid) {
        Bundle bundle = new Bundle();
        CMLecturerListFragment ret = new CMLecturerListFragment();
        bundle.putString("title", title);
        bundle.putString("courseid", id);
        bundle.putBoolean("isFromTrain", bisfromtrain);
        bundle.putString("sLevelID", levelid);
        ret.setArguments(bundle);
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mAdapter == null) {
            mAdapter = new MyAdapter();
        }
        Bundle bd = getArguments();
        // Without arguments the fields keep their defaults, an empty course ID and false.
        if (bd == null) return;
        sCourseTitle = bd.getString("title");
        sCourseID = bd.getString("courseid");
        bIsFromTrain = bd.getBoolean("isFromTrain");
        sLevelID = bd.getString("sLevelID");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_lecture_list, container, false);
        return v;
    }

    /**
     * 内部类ViewHolderTop
     */
    public class ViewHolderTop extends XRecyclerView.ViewHolder {

        TextView title;

        public ViewHolderTop(View itemView) {
            super(itemView);

            // The header's title view is found by the title id from androidx.media.R, so the top
            // layout must use that id.
            this.title = (TextView) itemView.findViewById(androidx.media.R.id.title);

        }
    }

    /**
     * 内部类ViewHolder
     */
    public class ViewHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView headimage;
        TextView name;
        TextView depart;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            depart = (TextView) itemView.findViewById(R.id.depart);
            headimage = (SimpleDraweeView) itemView.findViewById(R.id.headimage);
        }
    }

    /**
     * 内部类MyAdapter
     */
    public class MyAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

        //具体数据值对应的ItemViewType值
        public static final int LECTURE_LIST_TOP = 1;
        /**
         * getItemViewType returns LECTURE_LIST_TOP for position 0 and LECTURE_LIST_ITEM for every
         * other position.
         */
        public static final int LECTURE_LIST_ITEM = 2;


        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            switch (viewType) {
                case LECTURE_LIST_TOP: {
                    //RecyclerView的数据是顶部的ItemView，inflate进对应的布局文件即可
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_lecture_list_top, parent, false);
                    RecyclerView.ViewHolder holder = new ViewHolderTop(v);
                    return (XRecyclerView.ViewHolder)holder;
                }

                case LECTURE_LIST_ITEM: {
                    //RecyclerView的数据则是自定义布局了，inflate进来即可
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_lecture_list_item, parent, false);
                    RecyclerView.ViewHolder holder = new ViewHolder(v);
                    return (XRecyclerView.ViewHolder)holder;
                }

                // getItemViewType only returns 1 or 2, so this adapter never reaches this branch
                // itself; it builds the same lecturer row as LECTURE_LIST_ITEM.
                default: {
                    //默认的是普通的Item内容了，inflate进来即可
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_lecture_list_item, parent, false);
                    RecyclerView.ViewHolder holder = new ViewHolder(v);
                    return (XRecyclerView.ViewHolder)holder;
                }
            }
        }

        /**
         * Chooses the binding by the holder's class rather than by position.
         */
        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {

            //holder为null，直接return
            if (holder == null) return;

            //判断holder的类型，对应的做相应的操作
            if(holder instanceof ViewHolder) {

                ViewHolder holder2 = (ViewHolder)holder;
                // getItem subtracts one for the header, so position 1 reads lecturer index 0.
                final TLecturerItem lecturerItem = getItem(position);
                holder2.headimage.setImageURI(Uri.parse(lecturerItem.GetIcon()));

                holder2.name.setText(lecturerItem.GetName());
                holder2.depart.setText(lecturerItem.GetDep());

                // The listener is set again on each bind and captures this bind's lecturer, so a
                // recycled row opens the lecturer it now shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CMNewLecturerInfoFragment fragment = CMNewLecturerInfoFragment.newInstance(
                                lecturerItem.GetID(),
                                bIsFromTrain,
                                sLevelID,
                                lecturerItem.GetName()
                        );

                        ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
                    }

                });
            }
            else if(holder instanceof ViewHolderTop) {

                ViewHolderTop holder2 = (ViewHolderTop)holder;

                // The header text is the leture_title string resource formatted with the course
                // title.
                holder2.title.setText(getString(
                        R.string.leture_title,
                        sCourseTitle
                ));
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header: 3 lecturers give 4 rows, and an empty list still shows
            // the header.
            return lecturerList.size()+1;
        }

        public TLecturerItem getItem(int index) {
            return lecturerList.get(index-1);
        }

        @Override
        public void onRefresh() {
            // Reloads the first page for the course; the result comes back through
            // OnUpdateDataFinish.
            lecturerList.RequestByCoursewareId(sCourseID);
        }

        @Override
        public void onLoadMore() {
            lecturerList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // True until CMLecturerList reports its end, which tells the list whether load-more
            // may run.
            return lecturerList.IsEnd() == false;
        }

        /**
         * 重写方法：返回数据值对应的ViewType
         * @param position 传进来的是整数位置值
         * @return 返回的是每一项对应的item类型
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return LECTURE_LIST_TOP;
            } else {
                //其他数据值
                return LECTURE_LIST_ITEM;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getItemCount reads lecturerList, so the list must be created here before the
        // RecyclerView first lays out its rows.
        super.onActivityCreated(savedInstanceState);

        setLeftBack();
        setTitle(R.string.leturelist_title);

        recyclerView = (XRecyclerView)getView().findViewById(R.id.list);
        recyclerView.addItemDecoration(null);
        recyclerView.setmIXListViewListener(mAdapter);
        recyclerView.setAdapter(mAdapter);

        // Reuses an existing list when the view is rebuilt, so already loaded lecturers are kept.
        if(lecturerList == null) {
            lecturerList = new CMLecturerList();
        }
        // Registers this fragment so OnUpdateDataFinish is called when a request finishes.
        lecturerList.setListener(this, null, null);

        if (getView() == null || recyclerView == null) return;
        // Posted to the view's queue so the first refresh starts after this lifecycle call has
        // returned.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.refreshData();
            }
        });

    }

    @Override
    public void OnUpdateDataProgress(int index) {

    }

    @Override
    public void OnUpdateDataFinish(int men) {
        // Ignores results that arrive after the view is gone, so no released views are touched.
        if (getView() == null) return;
        recyclerView.finishLoad(men);
        // Redraws all rows, header included, since the whole list may have changed.
        mAdapter.notifyDataSetChanged();
        showCallbackMsg(men);
    }
}
