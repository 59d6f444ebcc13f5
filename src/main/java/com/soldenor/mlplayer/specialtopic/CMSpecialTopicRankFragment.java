/*
 * Shows a person ranking for one id. Data comes from CMProjectStasticList, requested with type
 * "person". The nested RecyclerAdpater is both the list's adapter and its pull-to-refresh and
 * load-more listener. Its requests finish in OnUpdateDataFinish, which refreshes the rows and a
 * header row for the current user's own rank. Loading waits until the page is selected while its
 * view exists; otherwise mNeedLoad carries the request over to onActivityCreated.
 */
package com.soldenor.mlplayer.specialtopic;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMProjectStasticList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TProjectStasticListItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMSpecialTopicRankFragment extends PageFragment implements IMCommon.IMUpdateDataListener {
    private XRecyclerView mlistView = null;
    private CMSpecialTopicRankFragment.RecyclerAdpater mAdapter = null;
    private CMProjectStasticList mStasticList;
    private String mID = "";
    RelativeLayout myself;
    RelativeLayout myself_empty;
    TextView myrankscore_empty;
    TextView ranktoptitle;
    TextView myname;
    TextView mydepart;
    TextView myrankscore;
    TextView myranknum;
    SimpleDraweeView myimage;
    ImageView myrankpic;
    /**
     * Set when the page is selected before a load can start. onActivityCreated consumes it and
     * starts the first load once the view exists.
     */
    public boolean mNeedLoad = false;

    public static CMSpecialTopicRankFragment newInstance(String id) {
        CMSpecialTopicRankFragment instance = new CMSpecialTopicRankFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Left empty so this page, hosted inside another fragment's pager, does not change the status
     * bar.
     */
    protected void setStatusBar() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = this.getArguments();
        if (arg != null) {
            this.mID = arg.getString("id");
        }

    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_specialtopic_totalrank_list, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.mStasticList == null) {
            this.mStasticList = new CMProjectStasticList();
        }

        // The listener must be set before any refresh, so the results reach OnUpdateDataFinish.
        this.mStasticList.SetListener(this);
        this.mlistView = this.getView().findViewById(R.id.list);
        this.mlistView.addItemDecoration(null);
        if (this.mAdapter == null) {
            this.mAdapter = new CMSpecialTopicRankFragment.RecyclerAdpater();
        }

        // The adapter doubles as the refresh and load-more listener, so the list's gestures call
        // onRefresh and onLoadMore below.
        this.mlistView.setmIXListViewListener(this.mAdapter);
        this.mlistView.setAdapter(this.mAdapter);
        if (this.mTitleView != null) {
            this.mTitleView.setVisibility(View.GONE);
        }

        this.ranktoptitle = this.getView().findViewById(R.id.ranktoptitle);
        this.ranktoptitle.setText(this.getString(R.string.specialtopic_rankdesc));
        this.myname = this.getView().findViewById(R.id.myname);
        this.mydepart = this.getView().findViewById(R.id.mydepart);
        this.myranknum = this.getView().findViewById(R.id.myranknum);
        this.myimage = this.getView().findViewById(R.id.myimage);
        this.myrankscore_empty = this.getView().findViewById(R.id.myrankscore_empty);
        this.myrankscore = this.getView().findViewById(R.id.myrankscore);
        this.myrankpic = this.getView().findViewById(R.id.myrankpic);
        this.myself = this.getView().findViewById(R.id.myself);
        this.myself_empty = this.getView().findViewById(R.id.myself_empty);
        // Loads only when a selection was pending and nothing is shown yet. The flag is cleared
        // first, so this load starts once.
        if (this.mNeedLoad && this.mAdapter.getItemCount() <= 0) {
            this.mNeedLoad = false;
            this.getView().post(new Runnable() {
                public void run() {
                    if (CMSpecialTopicRankFragment.this.mlistView != null) {
                        CMSpecialTopicRankFragment.this.mlistView.refreshData();
                    }

                }
            });
        }

    }

    protected void onSelected() {
        // Loads at once only when the view exists and the list is empty. In every other case the
        // flag is set for onActivityCreated, which still loads only if the list is empty.
        if (this.getView() != null && this.mAdapter != null && this.mAdapter.getItemCount() <= 0) {
            this.mNeedLoad = false;
            this.getView().post(new Runnable() {
                public void run() {
                    if (CMSpecialTopicRankFragment.this.mlistView != null) {
                        CMSpecialTopicRankFragment.this.mlistView.refreshData();
                    }

                }
            });
        } else {
            this.mNeedLoad = true;
        }

    }

    public void OnUpdateDataProgress(int progress) {
    }

    public void OnUpdateDataFinish(int error) {
        if (this.getView() != null) {
            // Ends the list's refresh or load-more state for this result. The error code is passed
            // along.
            this.mlistView.finishLoadLearnProjectRank(error);
            if (this.mlistView.getEmptyView() != null) {
                this.mlistView.getEmptyView().setBackgroundColor(this.getResources().getColor(R.color.white));
            }

            this.mAdapter.notifyDataSetChanged();
            this.updateUI();
            this.showCallbackMsg(error);
        }
    }

    private void updateUI() {
        // Both rows are hidden first, then at most one is shown. An empty result leaves both
        // hidden.
        this.myself.setVisibility(View.GONE);
        this.myself_empty.setVisibility(View.GONE);
        if (this.mStasticList == null || this.mStasticList.size() == 0) {
            return;
        }

        // An empty own name means the current user has no entry, so the empty row with its message
        // is shown instead.
        if (TextUtils.isEmpty(this.mStasticList.GetMyName())) {
            this.myself_empty.setVisibility(View.VISIBLE);
            SpannableString scoreStr = this.getSpanString("" + this.getString(R.string.learnproject_rankempty_person), "");
            this.myrankscore_empty.setText(scoreStr);
        } else {
            this.myself.setVisibility(View.VISIBLE);
            // A switch on a String needs a non-null rank. Ranks "1" to "3" show a medal image. Any
            // other value is shown as text, for example "17".
            switch (this.mStasticList.GetMyRank()) {
                case "1":
                    this.myranknum.setVisibility(View.GONE);
                    this.myrankpic.setVisibility(View.VISIBLE);
                    this.myrankpic.setImageResource(R.drawable.ic_ranking1);
                    break;
                case "2":
                    this.myranknum.setVisibility(View.GONE);
                    this.myrankpic.setVisibility(View.VISIBLE);
                    this.myrankpic.setImageResource(R.drawable.ic_ranking2);
                    break;
                case "3":
                    this.myranknum.setVisibility(View.GONE);
                    this.myrankpic.setVisibility(View.VISIBLE);
                    this.myrankpic.setImageResource(R.drawable.ic_ranking3);
                    break;
                default:
                    this.myranknum.setVisibility(View.VISIBLE);
                    this.myrankpic.setVisibility(View.GONE);
                    this.myranknum.setText(this.mStasticList.GetMyRank());
            }

            this.myname.setText(this.mStasticList.GetMyName());
            this.mydepart.setText(this.mStasticList.GetMyDep());
            this.myimage.setImageURI(Uri.parse(this.mStasticList.GetMyImage()));
            // An empty score clears the text, so no stale score stays from an earlier result.
            if (this.mStasticList.GetMyScore().equals("") || this.mStasticList.GetMyScore().length() <= 0) {
                this.myrankscore.setText("");
                return;
            }

            SpannableString str = new SpannableString(this.mStasticList.GetMyScore());
            this.myrankscore.setText(str);
        }

    }

    /**
     * Colours all of str with one colour. When str1 is non-empty, the text from the first
     * occurrence of str1 to the end gets a grey colour at 0.8 size. Example: str "Score 90 pts"
     * with str1 "pts" restyles from index 9 to the end. str1 must occur in str. Here it is only
     * called with "", so just the first span applies.
     */
    public SpannableString getSpanString(String str, String str1) {
        SpannableString mSpanString = new SpannableString(str);
        mSpanString.setSpan(new ForegroundColorSpan(-16777216), 0, mSpanString.length(), 17);
        if (!str1.equals("")) {
            mSpanString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff666666")), str.indexOf(str1), mSpanString.length(), 17);
            mSpanString.setSpan(new RelativeSizeSpan(0.8F), str.indexOf(str1), mSpanString.length(), 17);
        }

        return mSpanString;
    }

    /**
     * Holds the row views once per inflated row, so binding avoids repeated lookups.
     */
    public static class ContentHolder extends XRecyclerView.ViewHolder {
        TextView ranknum = null;
        ImageView rankpic = null;
        TextView name = null;
        TextView depart = null;
        TextView rankscore = null;
        View rank_divider = null;
        SimpleDraweeView leftimage;

        public ContentHolder(View v) {
            super(v);
            this.ranknum = v.findViewById(R.id.ranknum);
            this.rankpic = v.findViewById(R.id.rankpic);
            this.name = v.findViewById(R.id.name);
            this.depart = v.findViewById(R.id.depart);
            this.rankscore = v.findViewById(R.id.rankscore);
            this.rank_divider = v.findViewById(R.id.rank_divider);
            this.leftimage = v.findViewById(R.id.leftimage);
        }
    }

    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
        public RecyclerAdpater() {
        }

        /**
         * Tells the list whether to offer load-more, based on whether the last request reached the
         * end.
         */
        public boolean hasMore() {
            return !CMSpecialTopicRankFragment.this.mStasticList.IsEnd();
        }

        public int getItemCount() {
            // Reports 0 before the stats list exists, so the list can be attached before any data
            // is loaded.
            return CMSpecialTopicRankFragment.this.mStasticList == null ? 0 : CMSpecialTopicRankFragment.this.mStasticList.size();
        }

        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_special_rank_list, viewGroup, false);
            return new CMSpecialTopicRankFragment.ContentHolder(v);
        }

        public void onBindViewHolder(XRecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder != null) {
                TProjectStasticListItem item = this.getItem(position);
                CMSpecialTopicRankFragment.ContentHolder holder = (CMSpecialTopicRankFragment.ContentHolder) viewHolder;
                holder.name.setText(item.GetTitle());
                holder.leftimage.setImageURI(Uri.parse(item.GetImage()));
                // The first three positions get a medal, a rank colour and 16sp names. Every
                // branch sets both visibility and colour, because recycled holders keep whatever
                // the last bind set.
                if (position == 0) {
                    holder.ranknum.setVisibility(View.GONE);
                    holder.rankpic.setVisibility(View.VISIBLE);
                    holder.rankpic.setImageResource(R.drawable.ic_ranking1);
                    holder.name.setTextColor(CMSpecialTopicRankFragment.this.getResources().getColor(R.color.rank1));
                    holder.name.setTextSize(16.0F);
                } else if (position == 1) {
                    holder.ranknum.setVisibility(View.GONE);
                    holder.rankpic.setVisibility(View.VISIBLE);
                    holder.rankpic.setImageResource(R.drawable.ic_ranking2);
                    holder.name.setTextColor(CMSpecialTopicRankFragment.this.getResources().getColor(R.color.rank2));
                    holder.name.setTextSize(16.0F);
                } else if (position == 2) {
                    holder.ranknum.setVisibility(View.GONE);
                    holder.rankpic.setVisibility(View.VISIBLE);
                    holder.rankpic.setImageResource(R.drawable.ic_ranking3);
                    holder.name.setTextColor(CMSpecialTopicRankFragment.this.getResources().getColor(R.color.rank3));
                    holder.name.setTextSize(16.0F);
                } else {
                    holder.ranknum.setVisibility(View.VISIBLE);
                    holder.rankpic.setVisibility(View.GONE);
                    // Displayed ranks are one-based, so position 3 shows "4".
                    holder.ranknum.setText(String.valueOf(position + 1));
                    holder.name.setTextColor(CMSpecialTopicRankFragment.this.getResources().getColor(R.color.text_dark));
                    holder.name.setTextSize(14.0F);
                }

                holder.depart.setVisibility(View.VISIBLE);
                holder.depart.setText(item.GetDep());
                String score = item.GetScore();
                // Cleared when empty, so a recycled row does not keep the previous person's score.
                if (!score.equals("") && score.length() > 0) {
                    holder.rankscore.setText(item.GetScore());
                } else {
                    holder.rankscore.setText("");
                }

            }
        }

        /**
         * Styles the whole string with the score colour at 1.4 times size.
         */
        public SpannableString getSpanString(String str) {
            SpannableString mSpanString = new SpannableString(str);
            mSpanString.setSpan(new ForegroundColorSpan(CMSpecialTopicRankFragment.this.getResources().getColor(R.color.idp_rank_score)), 0, mSpanString.length(), 17);
            mSpanString.setSpan(new RelativeSizeSpan(1.4F), 0, mSpanString.length(), 17);
            return mSpanString;
        }

        public TProjectStasticListItem getItem(int pos) {
            return CMSpecialTopicRankFragment.this.mStasticList.get(pos);
        }

        public void onRefresh() {
            // Restarts the ranking for this fragment's id with type "person". The result arrives
            // in OnUpdateDataFinish.
            CMSpecialTopicRankFragment.this.mStasticList.GetList(CMSpecialTopicRankFragment.this.mID, "person");
        }

        public void onLoadMore() {
            // Fetches the next page. The list then grows, and OnUpdateDataFinish redraws it.
            CMSpecialTopicRankFragment.this.mStasticList.RequestMore();
        }
    }
}
