/*
 * Shows a reading ranking screen for the id passed to newInstance: a title with today's date, the
 * current user's own rank row, and a recycler list whose first row shows the top three entries and
 * whose later rows show the rest. The fragment owns one CMReadingRankList and registers itself as
 * its update listener. The inner adapter is the list view's refresh and load-more listener, so
 * pulling the list calls RequestList or RequestMore on that shared rankList. When rankList reports
 * back through OnUpdateDataFinish, the fragment updates its own views, ends the list's loading
 * state and rebinds all rows. The first load starts by posting refreshData once the views are
 * wired up.
 */
package com.soldenor.mlplayer.coreading;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMReadingRankList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TReadingRankListItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CMReadRankingFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    String mID = "";
    LinearLayout titlelayout;
    TextView dates;
    LinearLayout myRankLayout;
    TextView rank;
    TextView department;
    TextView name;
    TextView score;
    /**
     * Shared by the fragment and its adapter: the adapter reads rows from it and forwards refresh
     * and load-more requests to it, and the fragment receives its completion callbacks.
     */
    CMReadingRankList rankList;
    private CMReadingRankAdapter mReadAdapter;
    private XRecyclerView mlistView = null;

    /**
     * Stores the id under the "id" key, which onCreate reads back into mID; argument bundles are
     * kept by the framework when it re-creates the fragment.
     */
    public static CMReadRankingFragment newInstance(String id) {
        CMReadRankingFragment f = new CMReadRankingFragment();
        // Supply id as an argument.
        Bundle args = new Bundle();
        args.putString("id", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments mID keeps its empty default; with arguments but no "id" key it becomes
        // null.
        if (args != null) {
            mID = args.getString("id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_readranks, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        setTitle(getString(R.string.read_rank));
        dates = (TextView) getView().findViewById(R.id.date);
        // Formats today's date as year, month and day with Chinese unit characters and inserts it
        // into the read_rank_title string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date(System.currentTimeMillis());
        dates.setText(getString(R.string.read_rank_title, format.format(date)));

        titlelayout = (LinearLayout) getView().findViewById(R.id.titlelayout);
        myRankLayout = (LinearLayout) getView().findViewById(R.id.myRankLayout);
        rank = (TextView) getView().findViewById(R.id.rank);
        department = (TextView) getView().findViewById(R.id.department);
        name = (TextView) getView().findViewById(R.id.name);
        score = (TextView) getView().findViewById(R.id.score);

        // If this runs again on the same fragment object, the existing list view and adapter are
        // kept; only the first call creates them.
        if (mlistView==null){
            mlistView = (XRecyclerView) getView().findViewById(R.id.readRecyclerView);
        }
        if (mReadAdapter==null){
            mReadAdapter = new CMReadingRankAdapter();
        }
        mlistView.setAdapter(mReadAdapter);
        // The adapter doubles as the list's pull listener, so refresh and load-more gestures reach
        // its onRefresh and onLoadMore.
        mlistView.setmIXListViewListener(mReadAdapter);

        // Reusing rankList keeps entries already loaded; SetListener runs every time so callbacks
        // reach this fragment.
        if (rankList == null) {
            rankList = new CMReadingRankList();
        }
        rankList.SetListener(this);
        if (mlistView != null) {
            // Posting queues the refresh on the view's message loop, so the first RequestList
            // starts after this setup has returned rather than inside it.
            mlistView.post(new Runnable() {
                @Override
                public void run() {
                    mlistView.refreshData();
                }
            });
        }
    }

    /**
     * Maps the list onto rows: row 0 is one header for entries 0 to 2, and each later row shows
     * one entry from index 3 on. With 5 entries there are 3 rows: the header, then rows 1 and 2
     * showing indexes 3 and 4 as ranks 4 and 5.
     */
    private class CMReadingRankAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
        /**
         * Any view type other than the head value gets the plain rank row layout in
         * onCreateViewHolder.
         */
        public int ITEM_VIEW_TYPE_HEAD = 10;
        public int ITEM_VIEW_TYPE_CONTENT = 11;

        @NonNull
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView;
            if (viewType == ITEM_VIEW_TYPE_HEAD) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_read_rank_head, parent, false);
                return new HeadHolder(convertView);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_read_rank, parent, false);
                return new RankHolder(convertView);
            }
        }


        @Override
        public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            if (holder instanceof HeadHolder) {
                HeadHolder headHolder = (HeadHolder) holder;
                if (rankList == null) {
                    return;
                }
                // Each header slot is filled only when that many entries exist; with fewer than
                // three, the remaining slots keep whatever the layout or an earlier bind put
                // there.
                if (rankList.size() >= 1) {
                    headHolder.image1.setImageURI(rankList.get(0).GetHeadUrl());
                    headHolder.name1.setText(rankList.get(0).GetUserName());
                    headHolder.department1.setText(rankList.get(0).GetOrg());
                    headHolder.credit1.setText(String.valueOf(rankList.get(0).GetScore()));
                }
                if (rankList.size() >= 2) {
                    headHolder.image2.setImageURI(rankList.get(1).GetHeadUrl());
                    headHolder.name2.setText(rankList.get(1).GetUserName());
                    headHolder.department2.setText(rankList.get(1).GetOrg());
                    headHolder.credit2.setText(String.valueOf(rankList.get(1).GetScore()));
                }
                if (rankList.size() >= 3) {
                    headHolder.image3.setImageURI(rankList.get(2).GetHeadUrl());
                    headHolder.name3.setText(rankList.get(2).GetUserName());
                    headHolder.department3.setText(rankList.get(2).GetOrg());
                    headHolder.credit3.setText(String.valueOf(rankList.get(2).GetScore()));
                }
            } else {
                RankHolder rankHolder = (RankHolder) holder;
                //position=0用来头部不能使用
                TReadingRankListItem item = getItem(position);
                // Row 1 holds the fourth entry, so the shown rank is position plus 3; for example
                // position 2 reads index 4 and shows rank 5.
                int rank = position + 3;
                rankHolder.rank.setText(String.valueOf(rank));
                rankHolder.name.setText(item.GetUserName());
                rankHolder.department.setText(item.GetOrg());
                rankHolder.score.setText(String.valueOf(item.GetScore()));
                // The header passes the URL string straight to setImageURI, while this row parses
                // it into a Uri first.
                rankHolder.icon.setImageURI(Uri.parse(item.GetHeadUrl()));
            }
        }


        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ITEM_VIEW_TYPE_HEAD;
            }
            return ITEM_VIEW_TYPE_CONTENT;
        }

        public TReadingRankListItem getItem(int position) {
            if (position == 0) {
                return null;
            } else {
                // Skips the header row and the three entries it shows, so index = position + 2.
                return rankList.get(position - 1 + 3);
            }
        }


        @Override
        public int getItemCount() {
            // An empty or absent list yields no rows, not even the header. Otherwise there is one
            // header row plus one row per entry beyond the third; 2 entries give 1 row, 7 entries
            // give 5.
            if (rankList == null || rankList.size() == 0) {
                return 0;
            }
            int count = 1;
            if (rankList.size() > 3) {
                count += rankList.size() - 3;
            }
            return count;
        }

        @Override
        public void onRefresh() {
            // Reloads from the start for mID; the result arrives through OnUpdateDataFinish.
            rankList.RequestList(mID);
        }

        @Override
        public void onLoadMore() {
            // Requests the next batch; the list view's hasMore check is answered from IsEnd below.
            rankList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return rankList.IsEnd() ? false : true;
        }
    }

    /**
     * Updates the views outside the list: the title row shows only when entries exist, and the
     * user's own rank row only when GetMyRank is zero or more, filled from the list's own user
     * fields.
     */
    private void updateUI() {
        if (rankList == null || rankList.size() == 0) {
            titlelayout.setVisibility(View.GONE);
        } else {
            titlelayout.setVisibility(View.VISIBLE);
        }
        if (rankList == null || rankList.GetMyRank() < 0) {
            myRankLayout.setVisibility(View.GONE);
        } else {
            myRankLayout.setVisibility(View.VISIBLE);
            rank.setText(String.valueOf(rankList.GetMyRank()));
            name.setText(rankList.GetUserName());
            department.setText(rankList.GetOrg());
            score.setText(String.valueOf(rankList.GetMyScore()));
        }
    }


    @Override
    public void OnUpdateDataFinish(int flag) {
        // If the view is already gone when the list reports back, no views are touched.
        if (getView() == null) {
            return;
        }
        updateUI();
        // The same flag goes to finishLoad and showCallbackMsg; the adapter is notified after
        // updateUI so every row rebinds against the new list contents.
        mlistView.finishLoad(flag);
        mReadAdapter.notifyDataSetChanged();
        showCallbackMsg(flag);
    }

    @Override
    public void OnUpdateDataProgress(int flag) {

    }

    /**
     * Holds one rank row from li_read_rank: avatar, rank number, name, department and score.
     */
    public static class RankHolder extends XRecyclerView.ViewHolder {
        //头像 排名 姓名 所属部门 学分值
        TextView rank, name, department, score;
        SimpleDraweeView icon;

        public RankHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            rank = view.findViewById(R.id.rank);
            name = view.findViewById(R.id.name);
            department = view.findViewById(R.id.department);
            score = view.findViewById(R.id.score);

        }
    }

    /**
     * Holds the header from li_read_rank_head with three numbered slots; slot N shows list entry
     * N-1.
     */
    public static class HeadHolder extends XRecyclerView.ViewHolder {

        SimpleDraweeView image1, image2, image3;
        TextView name1, name2, name3, credit1, credit2, credit3, department1, department2, department3;
        ViewGroup rank1Group, rank2Group, rank3Group;

        public HeadHolder(View view) {
            super(view);
            image1 = view.findViewById(R.id.image1);
            image2 = view.findViewById(R.id.image2);
            image3 = view.findViewById(R.id.image3);
            name1 = view.findViewById(R.id.name1);
            name2 = view.findViewById(R.id.name2);
            name3 = view.findViewById(R.id.name3);
            credit1 = view.findViewById(R.id.credit1);
            credit2 = view.findViewById(R.id.credit2);
            credit3 = view.findViewById(R.id.credit3);
            department1 = view.findViewById(R.id.department1);
            department2 = view.findViewById(R.id.department2);
            department3 = view.findViewById(R.id.department3);

            rank1Group = view.findViewById(R.id.rank1Group);
            rank2Group = view.findViewById(R.id.rank2Group);
            rank3Group = view.findViewById(R.id.rank3Group);

        }
    }
}
