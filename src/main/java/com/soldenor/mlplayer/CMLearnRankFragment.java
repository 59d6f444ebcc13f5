/*
 * A ranking screen for one learning project: it lists ranked entries and, in a header panel, the
 * viewer's own rank, name, second line and score. The factory stores title, id and flag as
 * arguments, which onCreate reads back. onActivityCreated wires a CMProjectStasticList to this
 * fragment as its listener and gives the XRecyclerView the RecyclerAdpater, which is both its row
 * adapter and its refresh/load-more listener. The adapter's onRefresh and onLoadMore issue
 * requests through the shared list. When data arrives, OnUpdateDataFinish rebinds the rows and
 * updateUI fills the header. The flag ("team", "department", "person" or other) selects texts and
 * whether departments are shown.
 */
package com.soldenor.mlplayer;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMProjectStasticList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TProjectStasticListItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMLearnRankFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    private XRecyclerView mlistView = null;
    private RecyclerAdpater mAdapter = null;
    /**
     * Shared by the adapter (rows, paging) and updateUI (header). It is created once in
     * onActivityCreated and reused if the view is rebuilt.
     */
    private CMProjectStasticList mStasticList;
    /**
     * Empty defaults stay in place only when the fragment has no arguments bundle.
     */
    private String mID = "";
    private String mFlag = "";
    private String mTitle = "";

    TextView ranktoptitle;
    TextView myrankscore;

    TextView myranknum;
    ImageView myrankpic;
    TextView myname;
    TextView mydepart;
    RelativeLayout myself;
    TextView myrankscore_empty;
    RelativeLayout myself_empty;

    /**
     * The keys "title", "id" and "flag" must match the ones onCreate reads.
     */
    public static CMLearnRankFragment newInstance(String title, String cid, String flag) {
        CMLearnRankFragment item = new CMLearnRankFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("id", cid);
        args.putString("flag", flag);
        item.setArguments(args);
        return item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getArguments();

        if(bd!=null){
            mID = bd.getString("id");
            mFlag = bd.getString("flag");
            mTitle = bd.getString("title");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.ui_totalrank_list, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLeftBack();

        // The project title is formatted into the ranking-list title string.
        setTitle(getString(R.string.learnproject_ranklist,mTitle));

        // Reusing an existing list keeps already loaded data when the view is recreated for the
        // same fragment instance.
        if (mStasticList == null) {
            mStasticList = new CMProjectStasticList();
        }

        // The listener is set on every view creation so that finish callbacks reach this fragment
        // and its current views.
        mStasticList.SetListener(this);

        mlistView = (XRecyclerView)getView().findViewById(R.id.list);
        mlistView.addItemDecoration(null);
        // The same adapter instance is kept across view recreation, so it keeps reading the same
        // mStasticList.
        if (mAdapter == null) {
            mAdapter = new RecyclerAdpater();
        }
        // The adapter is registered as the list's listener, so list gestures reach onRefresh,
        // onLoadMore and hasMore below.
        mlistView.setmIXListViewListener(mAdapter);
        mlistView.setAdapter(mAdapter);

        ranktoptitle = (TextView)getView().findViewById(R.id.ranktoptitle);
        String rankdesc;
        // "person" and any unrecognised flag share the same heading text.
        switch (mFlag) {
            case "team":
                rankdesc = getString(R.string.learnproject_rankdesc_team);
                break;
            case "department":
                rankdesc = getString(R.string.learnproject_rankdesc_depart);
                break;
            case "person":
                rankdesc = getString(R.string.learnproject_rankdesc);
                break;
            default:
                rankdesc = getString(R.string.learnproject_rankdesc);
        }
        ranktoptitle.setText(rankdesc);

        myname = (TextView)getView().findViewById(R.id.myname);
        mydepart = (TextView)getView().findViewById(R.id.mydepart);
        myranknum = (TextView)getView().findViewById(R.id.myranknum);
        myrankscore_empty = (TextView)getView().findViewById(R.id.myrankscore_empty);
        myrankscore = (TextView)getView().findViewById(R.id.myrankscore);
        myrankpic = (ImageView)getView().findViewById(R.id.myrankpic);

        myself = (RelativeLayout)getView().findViewById(R.id.myself);
        myself_empty = (RelativeLayout)getView().findViewById(R.id.myself_empty);

        // The refresh is posted rather than called directly, so it runs after the current setup
        // has finished and the views above are bound.
        getView().post(new Runnable() {
            @Override
            public void run() {
                mlistView.refreshData();
            }
        });
    }
    @Override
    public void OnUpdateDataFinish(int iCode) {
        // Data callbacks can arrive after the view is destroyed; returning early avoids touching
        // views that are no longer attached.
        if(getView()==null){
            return;
        }

        // The result code first ends the list's loading state, then all rows are rebound and the
        // header is refreshed; showCallbackMsg reports the code to the user.
        mlistView.finishLoadLearnProjectRank(iCode);
        mAdapter.notifyDataSetChanged();

        updateUI();

        showCallbackMsg(iCode);
    }
    /**
     * Fills the header from the list's "my" fields. When the list is null or empty it returns at
     * once, so the header keeps whatever it showed before.
     */
    private void updateUI() {
        if (mStasticList == null || mStasticList.size() == 0) {
            return;
        }

        // An empty (not null) name means the viewer has no rank. The empty panel is shown with a
        // reason hint, and the method stops before the rank fields are touched.
        if (mStasticList.GetMyName() != null && mStasticList.GetMyName().equals("")){
            myself.setVisibility(View.GONE);
            myself_empty.setVisibility(View.VISIBLE);
            String desc;
            String ins;
            switch (mFlag) {
                case "team":
                    desc = getString(R.string.learnproject_rankempty_team);
                    // Team mode picks the first matching reason. For example, name "", dep
                    // "Alpha", score "" skips the join-team hint and shows the task hint. A
                    // non-empty dep and score give no hint.
                    if (mStasticList.GetMyDep() != null && mStasticList.GetMyDep().equals("")){
                        ins = "(" + getString(R.string.learnproject_rankempty_addteam) + ")";
                    } else if (mStasticList.GetMyScore() != null && mStasticList.GetMyScore().equals("")){
                        ins = "(" + getString(R.string.learnproject_rankempty_task) + ")";
                    } else {
                        ins = "";
                    }
                    break;
                case "department":
                    desc = getString(R.string.learnproject_rankempty_depart);
                    ins = "";
                    break;
                case "person":
                    desc = getString(R.string.learnproject_rankempty_person);
                    ins = "(" + getString(R.string.learnproject_rankempty_task) + ")";
                    break;
                default:
                    desc = getString(R.string.learnproject_rankempty_person);
                    ins = "";
            }
            // The hint is appended to the description so getSpanString can grey out just that
            // trailing part.
            SpannableString ss = getSpanString(desc+ins, ins);
            myrankscore_empty.setText(ss);
            return;
        } else {
            myself.setVisibility(View.VISIBLE);
        }

        // my rank
        switch (mStasticList.GetMyRank()) {
            case "1":
                myranknum.setVisibility(View.GONE);
                myrankpic.setVisibility(View.VISIBLE);
                myrankpic.setImageResource(R.drawable.ic_ranking1);
                break;
            case "2":
                myranknum.setVisibility(View.GONE);
                myrankpic.setVisibility(View.VISIBLE);
                myrankpic.setImageResource(R.drawable.ic_ranking2);
                break;
            case "3":
                myranknum.setVisibility(View.GONE);
                myrankpic.setVisibility(View.VISIBLE);
                myrankpic.setImageResource(R.drawable.ic_ranking3);
                break;
            default:
                myranknum.setVisibility(View.VISIBLE);
                myrankpic.setVisibility(View.GONE);
                myranknum.setText(mStasticList.GetMyRank());
                break;
        }

        String name;
        String dep;
        // In team and department mode the second line is a fixed label. In person and unknown
        // modes it is the viewer's department.
        switch (mFlag) {
            case "team":
                name = mStasticList.GetMyName();
                dep = getString(R.string.learnproject_myteam);
                break;
            case "department":
                name = mStasticList.GetMyName();
                dep = getString(R.string.learnproject_mydepart);
                break;
            case "person":
                name = mStasticList.GetMyName();
                dep = mStasticList.GetMyDep();
                break;
            default:
                name = mStasticList.GetMyName();
                dep = mStasticList.GetMyDep();
        }
        myname.setText(name);
        mydepart.setText(dep);
        // my score
        if (!mStasticList.GetMyScore().equals("") && mStasticList.GetMyScore().length() > 0) {
            SpannableString score = new SpannableString(mStasticList.GetMyScore());
            score.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.idp_rank_score)),0,score.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            score.setSpan(new RelativeSizeSpan(1.4f), 0, score.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            myrankscore.setText(score);
        } else {
            myrankscore.setText("");
        }
    }
    @Override
    public void OnUpdateDataProgress(int iCode) {

    }

    /*
    Whole text in black; the trailing hint part in grey at a smaller size
     */
    public SpannableString getSpanString(String str, String str1) {
        // The whole text is black. When str1 is given, the text from its first occurrence in str
        // to the end turns grey at 0.8x size. Example: "No rank" plus "(x)" makes a 10-character
        // string, and the grey span covers indices 7 to 10.
        SpannableString Ss = new SpannableString(str);
        Ss.setSpan(new ForegroundColorSpan(Color.BLACK),0,Ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // An empty hint leaves only the black span.
        if (!str1.equals("")) {
            Ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff666666")),str.indexOf(str1),Ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            Ss.setSpan(new RelativeSizeSpan(0.8f), str.indexOf(str1), Ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return Ss;
    }

    /**
     * Binds one row per list entry, in list order, and turns list gestures into requests on
     * mStasticList.
     */
    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_rank_list, viewGroup, false);
            ContentHolder holder = new ContentHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder == null) {
                return;
            }
            // The row at position i shows rank i+1, so entries must arrive already sorted by rank.
            TProjectStasticListItem item = getItem(i);
            ContentHolder mContentHolder = (ContentHolder)viewHolder;
            mContentHolder.name.setText(item.GetTitle());
            // Each branch sets visibility, colour and size explicitly, because recycled holders
            // still carry the styling of the row they last showed. The top three rows get medals
            // and 16sp names; the rest get their number and 14sp.
            if (i == 0) {
                mContentHolder.ranknum.setVisibility(View.GONE);
                mContentHolder.rankpic.setVisibility(View.VISIBLE);
                mContentHolder.rankpic.setImageResource(R.drawable.ic_ranking1);
                mContentHolder.name.setTextColor(getResources().getColor(R.color.rank1));
                mContentHolder.name.setTextSize(16);
            } else if (i == 1) {
                mContentHolder.ranknum.setVisibility(View.GONE);
                mContentHolder.rankpic.setVisibility(View.VISIBLE);
                mContentHolder.rankpic.setImageResource(R.drawable.ic_ranking2);
                mContentHolder.name.setTextColor(getResources().getColor(R.color.rank2));
                mContentHolder.name.setTextSize(16);
            } else if (i == 2) {
                mContentHolder.ranknum.setVisibility(View.GONE);
                mContentHolder.rankpic.setVisibility(View.VISIBLE);
                mContentHolder.rankpic.setImageResource(R.drawable.ic_ranking3);
                mContentHolder.name.setTextColor(getResources().getColor(R.color.rank3));
                mContentHolder.name.setTextSize(16);
            } else {
                mContentHolder.ranknum.setVisibility(View.VISIBLE);
                mContentHolder.rankpic.setVisibility(View.GONE);
                mContentHolder.ranknum.setText(String.valueOf(i+1));
                mContentHolder.name.setTextColor(getResources().getColor(R.color.text_normal));
                mContentHolder.name.setTextSize(14);
            }
            // Departments are shown per row only in person mode; other modes hide the field.
            if (mFlag != null && mFlag.equals("person")) {
                mContentHolder.depart.setVisibility(View.VISIBLE);
                mContentHolder.depart.setText(item.GetDep());
            } else {
                mContentHolder.depart.setVisibility(View.GONE);
            }
            // An empty score clears the text so a recycled row does not keep an old score.
            if (!item.GetScore().equals("") && item.GetScore().length() > 0) {
                SpannableString ss = getSpanString(item.GetScore());
                mContentHolder.rankscore.setText(ss);
            } else {
                mContentHolder.rankscore.setText("");
            }

            // Only the last row hides its divider. Because the whole list is rebound after each
            // load, a row that is no longer last after load-more shows its divider again.
            if (i == getItemCount() - 1) {
                mContentHolder.rank_divider.setVisibility(View.GONE);
            } else {
                mContentHolder.rank_divider.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Single-argument overload for row scores: the whole text in the score colour at 1.4x
         * size.
         */
        public SpannableString getSpanString(String str) {
            SpannableString Ss = new SpannableString(str);
            Ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.idp_rank_score)),0,Ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            Ss.setSpan(new RelativeSizeSpan(1.4f), 0, Ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return Ss;
        }

        /**
         * Adapter positions map one-to-one onto list indices, with no header offset.
         */
        public TProjectStasticListItem getItem(int i) {
            return mStasticList.get(i);
        }

        @Override
        public int getItemCount() {
            // Reports no rows until the list exists, so the RecyclerView can lay out before
            // onActivityCreated has created it.
            if (mStasticList == null) {
                return 0;
            }
            return mStasticList.size();
        }

        @Override
        public void onRefresh() {

            // A refresh asks for the list by project id and ranking flag. The results arrive
            // through OnUpdateDataFinish.
            mStasticList.GetList(mID, mFlag);

        }

        @Override
        public void onLoadMore() {
            // Requests the next page; completion comes back through the same OnUpdateDataFinish
            // path.
            mStasticList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // Paging continues until the list reports its end.
            return !mStasticList.IsEnd();
         }
    }

    /**
     * Looks up each row's child views once per inflated row, so binding does not search the view
     * tree again.
     */
    public static class ContentHolder extends XRecyclerView.ViewHolder {

        TextView ranknum = null;
        ImageView rankpic = null;
        TextView name = null;
        TextView depart = null;
        TextView rankscore = null;
        View rank_divider = null;

        public ContentHolder(View view) {
            super(view);
            ranknum = (TextView)view.findViewById(R.id.ranknum);
            rankpic = (ImageView)view.findViewById(R.id.rankpic);
            name = (TextView)view.findViewById(R.id.name);
            depart = (TextView)view.findViewById(R.id.depart);
            rankscore = (TextView)view.findViewById(R.id.rankscore);
            rank_divider = view.findViewById(R.id.rank_divider);
        }
    }
}
