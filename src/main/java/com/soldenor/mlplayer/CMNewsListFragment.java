/*
 * Lists the news items for one id and titles the page with a given title; both come from the
 * fragment's arguments. The fragment creates a CMBrowser once, and the inner MyAdapter reads its
 * rows from that browser. Refreshing calls RequestNews with the id, loading more calls
 * RequestMore, and OnUpdateDataFinish ends the loading state and redraws the list. Each row shows
 * an image, a newest tag, a relative publish time, a brief, a title with an optional keyword
 * highlight and a view count; tapping a row opens a course page or uses the generic navigation.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;

/**
 * 新闻列表
 */
public class CMNewsListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    private com.soldenor.mlplayer.ui.recyclerview.XRecyclerView recyclerView = null;
    private MyAdapter mAdapter = null;
    String sID, sTitle;
    CMBrowser cmBrowser;
    /**
     * When non-empty, the first match of this key in a title, ignoring case, is coloured; a null
     * or empty key leaves titles plain.
     */
    protected String mStrkey = null;

    /**
     * The id and title are stored as arguments and read back in onCreate.
     */
    public static CMNewsListFragment newInstance(String id, String title) {
        CMNewsListFragment fragment = new CMNewsListFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    public CMNewsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // Without arguments, the id and title stay null and no adapter is created here.
        if (args == null) {
            return;
        }
        sTitle = args.getString("title");
        sID = args.getString("id");
        if (mAdapter == null) {
            mAdapter = new MyAdapter();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_lecture_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        setTitle(sTitle);
        recyclerView = (com.soldenor.mlplayer.ui.recyclerview.XRecyclerView) getView().findViewById(R.id.list);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView.addItemDecoration(null);
        recyclerView.setmIXListViewListener(mAdapter);
        recyclerView.setAdapter(mAdapter);
        // The browser is created only once. Its listener is set again so that its updates reach
        // this fragment's OnUpdateDataFinish.
        if (cmBrowser == null) {
            cmBrowser = new CMBrowser(this);
        }

        cmBrowser.SetListener(this, null);
        if (getView() != null && recyclerView != null) {
            // Posting starts the first load after the list has been attached and laid out.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refreshData();
                }
            });
        }
    }

    @Override
    public void OnUpdateDataProgress(int id) {

    }

    @Override
    public void OnUpdateDataFinish(int code) {
        // The browser can finish after the view is gone, so views are only updated while it
        // exists.
        if (getView() == null)
            return;
        recyclerView.finishLoad(code);
        mAdapter.notifyDataSetChanged();
        showCallbackMsg(code);
    }

    public class MyAdapter extends RecyclerView.Adapter<com.soldenor.mlplayer.ui.recyclerview.XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

        @Override
        public com.soldenor.mlplayer.ui.recyclerview.XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_browser, parent, false);

            // Every row uses ItemAdapter's NewsViewHolder over the li_browser layout, whatever the
            // view type.
            return new ItemAdapter.NewsViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(com.soldenor.mlplayer.ui.recyclerview.XRecyclerView.ViewHolder holder, int position) {
            ItemAdapter.NewsViewHolder newsHolder = (ItemAdapter.NewsViewHolder) holder;
            TBrowserItem item = (TBrowserItem) getItem(position);
            newsHolder.leftimage.setImageURI(Uri.parse(item.GetImage()), getContext());
            // Row holders are reused, so the tag is hidden first and shown again only for the
            // newest items.
            newsHolder.news_tag.setVisibility(View.GONE);
            if (item.GetIsNewest()) {
                newsHolder.news_tag.setVisibility(View.VISIBLE);
            }
            newsHolder.pubdate.setText(Utils.convertTimeRules(item.GetPubdate(), new WeakReference<Context>(getContext())));
            newsHolder.desc.setVisibility(View.VISIBLE);
            newsHolder.desc.setText(item.GetBrief().trim());
            // For example, the title "Daily News" with the key "news" has its match at index 6 of
            // the lower-cased title, so characters 6 to 10 ("News") are coloured.
            if (!TextUtils.isEmpty(mStrkey)
                    && item.GetTitle().toLowerCase().contains(mStrkey.toLowerCase())) {
                String title = item.GetTitle();
                SpannableString sb = new SpannableString(title);
                sb.setSpan(new ForegroundColorSpan(newsHolder.itemView.getResources().getColor(R.color.text_important)),
                        title.toLowerCase().indexOf(mStrkey.toLowerCase()),
                        title.toLowerCase().indexOf(mStrkey.toLowerCase()) + mStrkey.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                newsHolder.title.setText(sb);
            } else {
                newsHolder.title.setText(item.GetTitle());
            }
            // The view count is put into the li_browser_pv string resource.
            newsHolder.vc.setText(getContext().getString(R.string.li_browser_pv, item.GetVC()));
            newsHolder.divider.setVisibility(View.VISIBLE);

            newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same rule as the course category list: course items with model 0
                    // open course info, and everything else uses the generic navigation, always
                    // passing false.
                    if (item.GetFlag().equals("course") && item.GetModel() == 0) {
                        CMCourseInfoFragment fragment = CMCourseInfoFragment.newInstance(-1, item.GetID(), item.GetModel(), false);
                        ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                    } else
                        CMGlobal.getInstance().NavgateItem(getContext(), item, -1, false);
                }
            });

        }

        public CMItem getItem(int position) {
            return cmBrowser.get(position);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows before onActivityCreated creates the browser.
            if (cmBrowser == null)
                return 0;
            return cmBrowser.size();
        }

        @Override
        public void onRefresh() {
            // Every refresh asks for the news of sID again, not a next page.
            cmBrowser.RequestNews(sID);
        }

        @Override
        public boolean hasMore() {
            if (!cmBrowser.IsEnd()) {
                return true;
            }
            return false;
        }

        @Override
        public void onLoadMore() {
            cmBrowser.RequestMore();
        }

    }
}
