/*
 * Shows a book's header (cover, name, author, learner count and description) above a
 * pull-to-refresh, paged list of reading experiences for that book within a co-reading group.
 * onCreate reads the arguments that newInstance packed. onActivityCreated then binds the views,
 * makes the inner adapter both the list's data source and its refresh/load-more listener, starts
 * the book-detail request and registers the fragment for experience-list updates. Each bound item
 * is given the fragment as its listener, so like, unlike and delete results come back to OnRating
 * and OnRequestFinish, which toast and reload the list. A per-item "more" button opens a bottom
 * sheet whose options depend on whether the item belongs to the current user.
 */
package com.soldenor.mlplayer.coreading;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMBookExperienceList;
import com.soldenor.mlplayer.business.CMReadingBookDetailList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBookExperienceListItem;
import com.soldenor.mlplayer.business.TPathItem;
import com.soldenor.mlplayer.business.TReadingBookDetailListItem;
import com.soldenor.mlplayer.forum.adapter.PicAdapter;
import com.soldenor.mlplayer.ui.BottomSheetDialogCustom;
import com.soldenor.mlplayer.ui.GridViewNoScroll;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;

/**
 * Besides the update callback for the experience list, the fragment implements the simple-result
 * and rating callbacks so that every list item can report back to one place.
 */
public class CMReadExperienceFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, IMCommon.IMRatingListener {
    TextView        listtitle;
    SimpleDraweeView image;
    TextView title;
    TextView author;
    TextView num;
    TextView desc;

    String mCoreadID;
    String mID;
    String mBookid;
    /**
     * The "" default is overwritten in onCreate by bundle.getString("type"), which yields null
     * when the three-argument newInstance was used; the title logic therefore checks for null.
     */
    String mType = "";
    /**
     * Only the first element is ever read, by updateTopUI, to fill the header.
     */
    CMReadingBookDetailList ReadDetailList;

    private CMReadExperienceAdapter mReadAdapter;
    private XRecyclerView mlistView = null;
    private BottomSheetDialogCustom sheetDialog = null;
    private DialogUtils.BottomSheetAdapter bottomSheetAdapter = null;
    DialogUtils.BottomBindViewCallBack callBack = null;
    /**
     * Set each time the bottom sheet opens; the sheet's click listener reads this field rather
     * than a captured item, so it always acts on the most recently tapped row.
     */
    TBookExperienceListItem currItem = null;
    /**
     * Options for the user's own items: the deletemember entry opens CMAddExperienceFragment for
     * the item, and forum_post_delete deletes it.
     */
    int authorStrIds[] = {R.string.deletemember, R.string.forum_post_delete};
    /**
     * Items by other users offer only the report option.
     */
    int normalStrIds[] = {R.string.read_report};

    /**
     * Passing type "comment" switches the toolbar title to read_pinglun; any other value, or none,
     * shows the experience title.
     */
    public static CMReadExperienceFragment newInstance(String coreadid, String searchid, String bookid, String type) {
        CMReadExperienceFragment fragment = new CMReadExperienceFragment();
        Bundle args = new Bundle();
        args.putString("coreadid", coreadid);
        args.putString("id", searchid);
        args.putString("bookid", bookid);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public static CMReadExperienceFragment newInstance(String coreadid, String searchid, String bookid) {
        CMReadExperienceFragment fragment = new CMReadExperienceFragment();
        Bundle args = new Bundle();
        args.putString("coreadid", coreadid);
        args.putString("id", searchid);
        args.putString("bookid", bookid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created lazily in onActivityCreated, so the adapter's getItemCount must tolerate it being
     * null before then.
     */
    CMBookExperienceList experienceList;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Without arguments every ID stays null and mType keeps "".
        if (bundle != null) {
            mCoreadID = bundle.getString("coreadid");
            mID = bundle.getString("id");
            mBookid = bundle.getString("bookid");
            mType = bundle.getString("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is passed only for layout parameters; attachToRoot is false because the
        // fragment manager attaches the returned view.
        View mView = inflater.inflate(R.layout.ui_experience, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        setTitle(getString((mType != null && mType.equals("comment")) ? R.string.read_pinglun : R.string.experience));
        setMenu(R.menu.menu_search);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The search is scoped to this coread group and book, with the mode "experience"
                // and an empty third argument.
                CMReadSearchFragment fragment = CMReadSearchFragment.newInstance(mCoreadID, mBookid, "", "experience");
                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                return true;
            }
        });

        image = (SimpleDraweeView) getView().findViewById(R.id.image);
        title =(TextView) getView().findViewById(R.id.title);
        author =(TextView) getView().findViewById(R.id.author);
        num =(TextView) getView().findViewById(R.id.num);
        desc =(TextView) getView().findViewById(R.id.desc);
        listtitle = (TextView) getView().findViewById(R.id.listtitle);
        // The list view and the adapter are created only once and reused if this method runs
        // again.
        if (mlistView == null) {
            mlistView = (XRecyclerView) getView().findViewById(R.id.readRecyclerView);
        }

        if (mReadAdapter == null) {
            mReadAdapter = new CMReadExperienceAdapter(getContext());
        }
        mlistView.setAdapter(mReadAdapter);
        // The adapter also serves as the list's refresh and load-more listener, so the
        // XRecyclerView drives onRefresh, onLoadMore and hasMore.
        mlistView.setmIXListViewListener(mReadAdapter);

        if (ReadDetailList == null) {
            ReadDetailList = new CMReadingBookDetailList();
        }
        ReadDetailList.SetListener(new IMCommon.IMUpdateDataListener() {
            @Override
            public void OnUpdateDataFinish(int i) {
                // The detail request can finish after the view has been destroyed; updating the
                // header then would touch views that no longer exist.
                if (getView() == null) {
                    return;
                }
                updateTopUI();
            }

            @Override
            public void OnUpdateDataProgress(int i) {
            }
        });

        // The header data comes from a separate request keyed only by the book ID.
        ReadDetailList.RequestList(mBookid);


        if (experienceList == null) {
            experienceList = new CMBookExperienceList();
        }
        // The fragment itself receives experience-list results in OnUpdateDataFinish.
        experienceList.SetListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Posting defers refreshData until the view's message queue runs it, after onResume has
        // returned, so every return to this screen reloads the list.
        mlistView.post(new Runnable() {
            @Override
            public void run() {
                mlistView.refreshData();
            }
        });
    }

    public void updateTopUI()
    {
        // Nothing is shown until the detail list has at least one entry; the header keeps its
        // layout defaults until then.
        if(ReadDetailList == null || ReadDetailList.size() == 0)
        {
            return;
        }

        TReadingBookDetailListItem data = ReadDetailList.get(0);

        image.setImageURI(Uri.parse(data.GetPicUrl()));
        title.setText(data.GetBookName());
        author.setText(getString(R.string.read_author, data.GetAuthor()));
        // read_num is formatted with the learner count and then parsed as HTML, so markup in that
        // string resource is rendered rather than shown literally.
        num.setText(Html.fromHtml(getString(R.string.read_num, data.GetLearningNum())));
        desc.setText(data.GetDesc());
    }

    /**
     * Caches the view lookups of li_experience_item once per row view, so binding does no
     * findViewById calls.
     */
    public static class ExperienceViewHolder extends XRecyclerView.ViewHolder {
        public SimpleDraweeView leftimage;
        public GridViewNoScroll gridPic;
        public ImageButton btnMore;
        public TextView textAuthorName;
        public TextView textAuthorDepartment;
        public TextView textlike;
        public TextView textTitle;
        public TextView themeCategory;
        public TextView textCategory;

        public TextView bookname;
        public TextView bookauthor;
        public SimpleDraweeView bookurl;
        public RelativeLayout booklayout;

        public ExperienceViewHolder(View mItemView) {
            super(mItemView);
            leftimage = (SimpleDraweeView) mItemView.findViewById(R.id.leftimage);
            gridPic = (GridViewNoScroll) mItemView.findViewById(R.id.gridPic);
            btnMore = (ImageButton) mItemView.findViewById(R.id.btnMore);
            textAuthorName = (TextView) mItemView.findViewById(R.id.textAuthorName);
            textAuthorDepartment = (TextView) mItemView.findViewById(R.id.textAuthorDepartment);
            textlike = (TextView) mItemView.findViewById(R.id.textLike);
            textTitle = (TextView) mItemView.findViewById(R.id.textTitle);
            themeCategory = (TextView) mItemView.findViewById(R.id.themeCategory);
            textCategory = (TextView) mItemView.findViewById(R.id.textCategory);

            bookname = (TextView) mItemView.findViewById(R.id.bookname);
            bookauthor = (TextView) mItemView.findViewById(R.id.bookauthor);
            bookurl = (SimpleDraweeView) mItemView.findViewById(R.id.bookurl);
            booklayout = (RelativeLayout) mItemView.findViewById(R.id.booklayout);
        }
    }

    /**
     * Reads experienceList directly, with no copy, so notifyDataSetChanged after each list update
     * is enough to show new data.
     */
    private class CMReadExperienceAdapter extends RecyclerView.Adapter<ExperienceViewHolder>
            implements XRecyclerView.IXListViewListener {
        Context context = null;
        public CMReadExperienceAdapter(Context context) {
            this.context = context;
        }
        @NonNull
        @Override
        public ExperienceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.li_experience_item, viewGroup, false);
            return new ExperienceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ExperienceViewHolder holder, int position) {
            if (holder == null) {
                return;
            }

            final TBookExperienceListItem item = getItem(position);
            // The listener is set again on every bind, so whichever items the user can act on
            // always report to this fragment.
            item.SetListener(CMReadExperienceFragment.this, CMReadExperienceFragment.this);


            holder.leftimage.setImageURI(Uri.parse(item.GetHeadUrl()));
            holder.textAuthorName.setText(item.GetAuthor());
            holder.textAuthorDepartment.setText(item.GetOrg());

            holder.textTitle.setText(item.GetContent());
            holder.textlike.setText(String.valueOf(item.GetLikeNum()));
            holder.textlike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A zero GetIsLiked means not yet liked, so a tap toggles the state; the
                    // result arrives later in OnRating.
                    if (item.GetIsLiked() == 0) {
                        item.Like();
                    } else {
                        item.CancelLike();
                    }
                }
            });

            // Image paths are joined with "|" and no trailing separator, for example three paths
            // a, b and c become "a|b|c", which is the form PicAdapter takes.
            if(item.GetItemCount() != 0){
                StringBuilder imgs = new StringBuilder();
                for (int i = 0; i < item.GetItemCount(); i++) {
                    imgs.append(((TPathItem) item.GetItem(i)).GetPath());
                    if (i != item.GetItemCount()-1) {
                        imgs.append("|");
                    }
                }

                PicAdapter mAdapter = null;
                // A recycled row already has its PicAdapter, which is reused and just updated;
                // only a fresh row creates one and wires it as the grid's click listener.
                if ((holder.gridPic.getAdapter() == null)) {
                    mAdapter = new PicAdapter(imgs.toString(), holder.gridPic);
                    holder.gridPic.setAdapter(mAdapter);
                    holder.gridPic.setOnItemClickListener(mAdapter);
                } else {
                    mAdapter = (PicAdapter) holder.gridPic.getAdapter();
                }
                mAdapter.updatePicsWithList(imgs.toString(), holder.gridPic, true);
                // The grid is hidden when PicAdapter ends up with no pictures, even if the item
                // reported a non-zero path count.
                if (mAdapter.getCount() == 0) {
                    holder.gridPic.setVisibility(View.GONE);
                } else {
                    holder.gridPic.setVisibility(View.VISIBLE);
                }
            } else {
                holder.gridPic.setVisibility(View.GONE);
            }

            holder.bookurl.setImageURI(Uri.parse(item.GetBookUrl()));
            holder.bookname.setText(item.GetBookName());
            holder.bookauthor.setText(item.GetBookAuthor());

            // The date is turned into display text by Utils.convertTimeRules, which is handed the
            // row's context wrapped in a WeakReference.
            holder.themeCategory.setText(Utils.convertTimeRules(item.GetDate(), new WeakReference<>(holder.itemView.getContext())));
            holder.textCategory.setText(getString(R.string.read_comment, item.GetCommentNum()));

            holder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type "1" is what the report option later passes to CMReportFragment.
                    showBottomSheetDialog(item, context, "1");
                }
            });
            holder.textCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the comment count opens the comment screen for this experience
                    // within the same coread group.
                    CMCommentFragment fragment = CMCommentFragment.newInstance(mCoreadID, item.GetID());
                    ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                }
            });
            // The book block of the shared row layout is always hidden here, since the header
            // already shows the book; the book fields above are filled but never visible.
            holder.booklayout.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount()
        {
            // Before onActivityCreated has created the list, the adapter reports zero rows.
            if (experienceList == null) {
                return 0;
            }

            return experienceList.size();
        }

        public TBookExperienceListItem getItem(int position) { return experienceList.get(position); }

        @Override
        public void onRefresh() {
            // A refresh requests the first page again for this coread group and book, with an
            // empty third argument.
            experienceList.RequestList(mCoreadID,mBookid, "");
        }

        @Override
        public void onLoadMore() {
            // hasMore lets the XRecyclerView decide whether to call this; it is the negation of
            // IsEnd.
            experienceList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return !experienceList.IsEnd();
        }
    }



    /**
     * 点赞或取消点赞回调
     * @param ratingType 3409 为点赞，其余为取消点赞
     * @param result 0成功
     */
    @Override
    public void OnRating(int ratingType, int result) {
        // Rating results can arrive after the view is gone, and the toast and list refresh below
        // need a live view.
        if (getView() == null) {
            return;
        }
        cancelWait();

        if (result == 0) {
            if (ratingType == 3409) {
                toastShow(R.string.forum_like_success);
            } else {
                toastShow(R.string.forum_cancellike_success);
            }

            // The whole list is reloaded rather than patching the one row, so like state and count
            // come from fresh list data.
            mlistView.post(new Runnable() {
                @Override
                public void run() {
                    mlistView.refreshData();
                }
            });
        }
        // Called for every result, including 0, so showCallbackMsg decides which codes produce a
        // message.
        showCallbackMsg(result);
    }

    /**
     * 删除完成回调
     * @param result 0成功
     */
    @Override
    public void OnRequestFinish(int result) {
        // Same guard as in OnRating: a delete result may come back after the view is destroyed.
        if (getView() == null) {
            return;
        }
        cancelWait();
        if (result == 0) {

            toastShow(R.string.forum_post_delete_success);

            // Reloading the list removes the deleted experience from view.
            mlistView.post(new Runnable() {
                @Override
                public void run() {
                    mlistView.refreshData();
                }
            });
        }

        showCallbackMsg(result);
    }

    /**
     * The click listener, row-binding callback and adapter are built only on the first call and
     * kept; later calls reuse them. The type string is captured from that first call, and every
     * caller in this file passes "1".
     */
    private void showBottomSheetDialog(TBookExperienceListItem item, Context mContext, final String type) {
        if (sheetDialog == null) {
            XRecyclerView.OnItemClickListener itemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Each row is identified by the string resource ID at its position, so the
                    // switch maps a label to its action.
                    int strId = bottomSheetAdapter.getItem(position);
                    switch (strId) {
                        case R.string.deletemember: {  // 修改
                            {
                                final CMAddExperienceFragment fragment = CMAddExperienceFragment.newInstance(1,mID,currItem.GetBookId(), currItem.GetID());
                                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                            }
                            break;
                        }

                        case R.string.forum_post_delete: { // 删除
                            // Deletion runs on the item itself; its outcome arrives in
                            // OnRequestFinish through the listener set during binding.
                            currItem.DeleteExperience();
                            break;
                        }

                        case R.string.read_report: { // 举报
                            CMReportFragment fragment = CMReportFragment.newInstance(mCoreadID, currItem.GetID(), type);
                            ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                            break;
                        }
                    }

                    // The sheet closes after any option, including ones that push a new fragment.
                    sheetDialog.dismiss();
                }
            };

            callBack = new DialogUtils.BottomBindViewCallBack() {
                @Override
                public void onBindViewHolder(DialogUtils.BottomSheetHolder mHolder, int position) {
                    // Each row is reset to unselected and labelled with its own string, so rows
                    // reused after updateStrId show the right option.
                    mHolder.btn.setSelected(false);
                    int strId = bottomSheetAdapter.getItem(position);
                    switch (strId) {
                        case R.string.deletemember: {
                            mHolder.btn.setText(R.string.deletemember);
                            break;
                        }
                        case R.string.forum_post_delete: {
                            mHolder.btn.setText(R.string.forum_post_delete);
                            break;
                        }
                        case R.string.read_report: {
                            mHolder.btn.setText(R.string.read_report);
                            break;
                        }
                    }
                }
            };
            bottomSheetAdapter = new DialogUtils.BottomSheetAdapter(mContext, itemClickListener, authorStrIds, callBack);
        }

        // A new dialog is created on every call, while the same adapter is reused.
        sheetDialog = DialogUtils.createBottomSheetDialog(mContext, bottomSheetAdapter);
        currItem = item;

        bottomSheetAdapter.updateStrId(authorStrIds);

        // Only items for which GetIsHimSelf returns 1 get the edit and delete options; everything
        // else gets report only.
        if (currItem.GetIsHimSelf() == 1) {
            bottomSheetAdapter.updateStrId(authorStrIds);
        } else {
            bottomSheetAdapter.updateStrId(normalStrIds);
        }

        sheetDialog.show();
    }

    @Override
    public void OnUpdateDataFinish(int result) {
        if (getView() == null) {
            return;
        }
        mlistView.finishLoad(result);
        mReadAdapter.notifyDataSetChanged();
        // The list heading is hidden when the loaded list is empty.
        if (mReadAdapter.getItemCount() == 0) {
            listtitle.setVisibility(View.GONE);
        }
        showCallbackMsg(result);
    }

    @Override
    public void OnUpdateDataProgress(int percent) {

    }

}
