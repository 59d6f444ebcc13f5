/*
 * Statistics detail page. It loads a CMStatistic and shows each category as a card with up to two
 * title/value rows and a colour band, framed by a header row with the admin range and a footer
 * message. onActivityCreated makes the fragment the CMStatistic listener, wraps the data in
 * StatisticAdapter and posts a list refresh. The adapter's onRefresh calls Request, and the
 * fragment's OnUpdateDataFinish ends the list's loading state. When the current language contains
 * "en", cards use a vertical layout and left-aligned titles; otherwise titles are centred.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMStatistic;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TStatisticItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.TranslateEngTools;
import com.soldenor.wdxuexi.R;

/**
 * 统计二级页.
 */
public class CMStatisticFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

    /**
     * Argument key that newInstance writes and onCreate reads.
     */
    private static final String ARGS_TITLE = "ARGS_TITLE";

    private String mTitle = null;

    private CMStatistic mStatistic = null;

    private XRecyclerView recyclerView = null;

    private StatisticAdapter mAdapter = null;

    /**
     * 构造方法.
     * @param title 标题.
     * @return CMStatisticFragment.
     */
    public static CMStatisticFragment newInstance(@NonNull String title) {
        Bundle bundle = new Bundle();

        // 上个页面传过来的内容.
        bundle.putString(ARGS_TITLE, title);
        CMStatisticFragment fragment = new CMStatisticFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments exist, which holds when the fragment comes from newInstance.
        mTitle = getArguments().getString(ARGS_TITLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_statistic, container, false);
        // Captured here so onActivityCreated can set the adapter and listener on it.
        recyclerView = (XRecyclerView) view.findViewById(R.id.list);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(mTitle);
        setLeftBack();
        CMGlobal.getInstance();
        CMGlobal.getCurrLang();
        mStatistic = new CMStatistic();
        mStatistic.SetListener(this);
        mAdapter = new StatisticAdapter(mStatistic);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setmIXListViewListener(mAdapter);
        recyclerView.removeItemDecoration();

        // Deferred to the view's message queue so the refresh starts after the current setup
        // finishes; the null check covers a view that is gone by then.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null) {
                    recyclerView.refreshData();
                }
            }
        });
    }


    @Override
    public void OnUpdateDataProgress(int cnt) {
    }

    /**
     * May arrive after the user has left the page, so nothing runs without a view.
     */
    @Override
    public void OnUpdateDataFinish(int result) {
        // 时差的问题, 这时候有可能已经离开当前页面了, 防空.
        if (getView() == null) {
            return;
        }
        recyclerView.finishLoad(result);
        showCallbackMsg(result);
    }

    /**
     * 列表项布局固定的显示内容的ViewHolder.
     */
    public static class ViewHolder extends XRecyclerView.ViewHolder {
        /**
         * Used by both the horizontal and vertical card layouts, so each must contain all six view
         * ids.
         */
        TextView textTitle; //统计项目标题, 如用户.
        /* 统计项目下的第一个子项标题. */
        TextView textDetailTitle1;
        /* 统计项目下的第一个子项数值. */
        TextView textDetailDesc1;
        TextView textDetailTitle2;
        TextView textDetailDesc2;
        View bgView; //彩色背景View.

        /**
         * ViewHolder.
         * @param itemView 布局.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            textTitle = (TextView) itemView.findViewById(R.id.textTitle);
            textDetailTitle1 = (TextView) itemView.findViewById(R.id.textDetailTitle1);
            textDetailDesc1 = (TextView) itemView.findViewById(R.id.textDetailDesc1);
            textDetailTitle2 = (TextView) itemView.findViewById(R.id.textDetailTitle2);
            textDetailDesc2 = (TextView) itemView.findViewById(R.id.textDetailDesc2);
            bgView = itemView.findViewById(R.id.bgView);
        }
    }

    /**
     * 列表项布局固定的顶部和底部项显示内容的ViewHolder.
     */
    public static class BottomViewHolder extends XRecyclerView.ViewHolder {

        TextView textTitle;

        /**
         * Serves both the header row at position 0 and the footer row at the last position.
         */
        public BottomViewHolder(View itemView) {
            super(itemView);
            textTitle = (TextView) itemView.findViewById(R.id.textMsg);
        }
    }

    /**
     * 统计页Adapter.
     */
    public static class StatisticAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements
            XRecyclerView.IXListViewListener {

        /**
         * NORMAL and NORMAL_VERTICAL share ViewHolder and differ only in layout; BOTTOM covers
         * header and footer.
         */
        private static final int VIEW_TYPE_NORMAL = 1;

        private static final int VIEW_TYPE_BOTTOM = 2;

        private static final int VIEW_TYPE_NORMAL_VERTICAL = 3;

        private CMStatistic mStatistic = null;

        /**
         * Adapter.
         * @param statistic 统计数据.
         */
        public StatisticAdapter(CMStatistic statistic) {
            mStatistic = statistic;
        }

        /**
         * Any type other than NORMAL or NORMAL_VERTICAL inflates the bottom layout.
         */
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            XRecyclerView.ViewHolder vh;
            if (viewType == VIEW_TYPE_NORMAL) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_statistic, parent, false);
                vh = new ViewHolder(view);
            } else if (viewType == VIEW_TYPE_NORMAL_VERTICAL) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_statistic_vertival, parent, false);
                vh = new ViewHolder(view);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_statistic_bottom, parent, false);
                vh = new BottomViewHolder(itemView);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ViewHolder) {
                //为了在列表顶部加入提示信息, 列表前面多加了一个项. 这里-1类似于index从0开始.
                CMCatItem item = (CMCatItem) mStatistic.get(position - 1);
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.textTitle.setText(TranslateEngTools
                        .getEngByCh(holder.itemView.getContext(), item.GetTitle()));
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                // Position 1 is the first data card, so it gets no top margin; later cards are
                // separated by the pop_right_margin_right dimension.
                if (position != 1) {
                    //第一个项不需要topMargin. 其他都需要间距.
                    layoutParams.topMargin = holder.itemView.getContext()
                            .getResources().getDimensionPixelOffset(R.dimen.pop_right_margin_right);
                } else {
                    layoutParams.topMargin = 0;
                }

                // Detail rows are filled only for existing sub-items: with one sub-item only the
                // first row is set, and with none both are left as they are.
                if (item.GetItemCount() > 0) {
                    TStatisticItem detailItem = (TStatisticItem) item.GetItem(0);
                    viewHolder.textDetailTitle1.setText(detailItem.GetTitle());
                    viewHolder.textDetailDesc1.setText(detailItem.GetValue());
                }

                if (item.GetItemCount() > 1) {
                    TStatisticItem detailItem = (TStatisticItem) item.GetItem(1);
                    viewHolder.textDetailTitle2.setText(detailItem.GetTitle());
                    viewHolder.textDetailDesc2.setText(detailItem.GetValue());
                }

                int tempColor = R.color.theme_normal;
                // Known category ids pick their own colour; any other id keeps theme_normal.
                switch (item.GetID()) {
                    case "user":
                        tempColor = R.color.statistic_user;
                        break;
                    case "train":
                        tempColor = R.color.statistic_train;
                        break;
                    case "news":
                        tempColor = R.color.statistic_news;
                        break;
                    case "course":
                        tempColor = R.color.statistic_course;
                        break;
                    case "qainfo":
                        tempColor = R.color.statistic_qainfo;
                        break;
                    default:
                        break;
                }

                CMGlobal.getInstance();
                // English text is left-aligned and other languages are centred.
                viewHolder.textTitle.setGravity(CMGlobal.mCurrLang.contains("en") ?
                        (Gravity.LEFT) : (Gravity.CENTER));
                viewHolder.bgView.setBackgroundColor(holder.itemView.getContext()
                        .getResources().getColor(tempColor));
            } else {
                BottomViewHolder viewHolder = (BottomViewHolder) holder;
                // Position 0 is the header showing the admin range, with an empty string when none
                // is set; the other bottom row is the footer message.
                if (position == 0) {
                    viewHolder.textTitle.setText(viewHolder.itemView.getResources()
                            .getString(R.string.statistic_admin_range
                                    , TextUtils.isEmpty(mStatistic.GetAdminRange()) ?
                                            ("") : (mStatistic.GetAdminRange())));
                } else {
                    viewHolder.textTitle.setText(R.string.statistic_more_msg);
                }
            }
        }

        /**
         * Adds one header and one footer row around the data. For example, 3 categories give 5
         * rows: 0 is the header, 1 to 3 are cards and 4 is the footer. No data gives 0 rows, so
         * neither extra row appears.
         */
        @Override
        public int getItemCount() {
            //为了在列表顶部和底部加入项, 所以要 + 2.
            return mStatistic.size() == 0 ? (0) : (mStatistic.size() + 2);
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 categories, positions 0 and 4 are bottom rows; the rest depend on the
            // language.
            if (position == 0 || position == getItemCount() - 1) {
                return VIEW_TYPE_BOTTOM;
            }
            CMGlobal.getInstance();
            return CMGlobal.mCurrLang.contains("en") ? (VIEW_TYPE_NORMAL_VERTICAL) : (VIEW_TYPE_NORMAL);
        }

        @Override
        public boolean hasMore() {
            return false;
        }

        @Override
        public void onLoadMore() {
        }

        /**
         * Results come back through the fragment's OnUpdateDataFinish, because the fragment was
         * set as the CMStatistic listener.
         */
        @Override
        public void onRefresh() {
            mStatistic.Request();
        }
    }
}
