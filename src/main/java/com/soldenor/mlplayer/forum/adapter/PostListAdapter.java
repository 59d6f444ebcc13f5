/*
 * Backs the forum post lists with a RecyclerView adapter that turns a CMPostList into rows: an
 * optional header strip of forum categories, pinned posts taken from a category item at the head
 * of the list, and ordinary post rows in a plain or a square style. onRefresh picks one CMPostList
 * request from the search key, category ID, train ID, flag, type and order that the constructors
 * and setters store, and onLoadMore asks the same list for the next page. updateData rebuilds the
 * pinned list before every redraw, and getItemCount, getItemViewType and getItem all depend on it.
 * Row taps and the per-post menu open detail, poll or edit fragments for a result. Results from
 * those screens, and from like, follow and delete calls, come back through onFragmentResult and
 * OnRating, which show toasts and refresh through the weakly held fragment and list.
 */
package com.soldenor.mlplayer.forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.ItemAdapter.MyIm;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMForumCategory;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMPostList;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TForumCategoryItem;
import com.soldenor.mlplayer.business.TPersonItem;
import com.soldenor.mlplayer.business.TPostItem;
import com.soldenor.mlplayer.forum.CMMyPostListFragment;
import com.soldenor.mlplayer.forum.CMPlateDetailsFragment;
import com.soldenor.mlplayer.forum.CMPlateSquareFragment;
import com.soldenor.mlplayer.forum.CMPostInfoFragment;
import com.soldenor.mlplayer.forum.CMPostNewPollFragment;
import com.soldenor.mlplayer.forum.CMPublishPostFragment;
import com.soldenor.mlplayer.hudong.FaceUtils;
import com.soldenor.mlplayer.lecturer.CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment;
import com.soldenor.mlplayer.ui.BottomSheetDialogCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Serves as the list's refresh and load-more listener, as the rating listener attached to each
 * bound post, and as the result listener for every fragment it starts, so all three callback paths
 * end in this one object and share its fields.
 */
public class PostListAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener, IMCommon.IMRatingListener, BaseActivity.OnFragmentResultListener{

    /**
     * View type IDs. getItemViewType returns only HEAD, TOP_CONTENT, CONTENT or CONTENT_SQUARE,
     * and onCreateViewHolder maps each ID to its layout and holder class.
     */
    public static final int VIEW_TYPE_HEAD=1;
    public static final int VIEW_TYPE_TOP=2;
    public static final int VIEW_TYPE_CONTENT=3;
    public static final int VIEW_TYPE_CONTENT_SQUARE = 5;
    public static final int VIEW_TYPE_TOP_CONTENT = 4;
    /**
     * Source of every post row. getItem skips element 0 when topItemList is not empty, because
     * updateData has already copied that element's children into topItemList.
     */
    CMPostList postList=null;
    /**
     * Built on the first header bind and reused on later binds, so it keeps the category object it
     * was given at that first bind.
     */
    FlagAdapter mFlagAdapter = null;//首页版块
    /**
     * Held weakly so the adapter does not keep the list view alive; used to call refreshData after
     * order changes, deletes and edits.
     */
    WeakReference<XRecyclerView> mParentRefrence=null;
    /**
     * Flag passed to the flag-based requests. "myposts" turns on unread badges and "mypv" makes a
     * follow change reload the list. It stays empty for the first and fourth constructors.
     */
    private String mFlag="";
    /**
     * Post type filter passed to requests; "theme" and "vote" also hide the type label on plain,
     * square and pinned rows.
     */
    private String mType="";
    private String mOrderBy="";
    private String mCategoryID="";
    /**
     * TextUtils.isEmpty treats null and empty the same here, so either value means requests and
     * category labels ignore train and project scope.
     */
    private String mTrainID=null;
    /**
     * Row tap handler built by whichever constructor ran and handed to every content and top
     * holder at creation.
     */
    XRecyclerView.OnItemClickListener onItemClickListener=null;
    /**
     * Pinned posts filled by updateData; they take the rows directly after the header.
     */
    ArrayList<CMItem> topItemList=null;
    /**
     * 1 when a category header row is shown, otherwise 0; every data position is offset by it.
     */
    int home=0;
    /**
     * Search key. It routes onRefresh to the search requests, highlights its first match in
     * titles, and hides topLayout on plain rows when it is not empty.
     */
    String key="";
    /**
     * Host fragment, held weakly; it supplies the activity, resources, toasts and the wait dialog
     * for every bind and callback.
     */
    WeakReference<BaseFragment> fragmentWeakReference=null;
    boolean isFromProject = false;
    boolean isFromSearch = false;
    /**
     * When true every row uses the square layout, whatever its position.
     */
    boolean isFromAquare = false;
    /**
     * Recreated on each showBottomSheetDialog call; once it is non-null it also marks that the
     * menu adapter and its listeners already exist.
     */
    private BottomSheetDialogCustom sheetDialog=null;
    /**
     * Order values sent with requests; index 0 is the default order for non-recommend lists in the
     * fourth constructor.
     */
    public static String[] ORDERBYS = {"new", "hot", "digest","deadline"};

    /**
     * onRefresh reads mOrderBy, so the value must be stored before the parent list is asked to
     * refresh.
     */
    public void setOrderBy(String orderby){
        mOrderBy = orderby;
        mParentRefrence.get().refreshData();
    }
    //帖子列表，没有首页的place holder
    public PostListAdapter(BaseFragment baseFragment, IMCommon.IMUpdateDataListener listener, IMCommon.IMSimpleResultListener ListListener,
                           final XRecyclerView parent, final boolean isSearch, String categoryID, String orderBy, Boolean bFromAquare,Boolean bIsModerator) {
        // Search, category and square lists: mFlag stays empty and mTrainID is set to empty, so
        // requests from this adapter are never train or project scoped; both listeners are given
        // to the list.
        postList = new CMPostList();
        postList.SetListener(listener,ListListener);
        mParentRefrence=new WeakReference<>(parent);
        mTrainID = "";
        isFromProject = false;
        isFromAquare = bFromAquare;
        isFromSearch = isSearch;
        // Field initializers run before any constructor body, so this assignment replaces the
        // false default declared lower in the class.
        this.bIsModerator = bIsModerator;
        mType = "";
        mOrderBy = orderBy;
        mCategoryID = categoryID;
        // Row tap: remembers the post in global forum data, clears the global item when searching,
        // and opens the poll or detail fragment with request code 11, which onFragmentResult
        // refreshes on only when it returns RESULT_OK.
        onItemClickListener=new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TPostItem item= (TPostItem) getItem(position);
                if(item==null){
                    return;
                }
                CMGlobal.getInstance().mCMForumData.mTPostItem = item;
                if(isSearch){
                    CMGlobal.getInstance().mCMForumData.item = null;
                }
                // Poll posts open CMPostNewPollFragment and every other type opens
                // CMPostInfoFragment; the marker is "project" only for project lists, and the
                // square flag is passed on.
                BaseFragment f = item.GetType().equals("poll")? CMPostNewPollFragment.newInstance(item.GetID(),isFromProject?"project":"" , mTrainID, isFromAquare):
                        CMPostInfoFragment.newInstance(item.GetID(),isFromProject?"project":"" , mTrainID, isFromAquare);
                // Marks the post read before it opens. Its unread count is taken off the list
                // total first, so a total of 7 and an item count of 3 leave 4; only then is the
                // item's count zeroed and saved with Update. Zeroing first would subtract nothing.
                postList.SetTotalUnread(postList.GetTotalUnread()-item.GetUnreadCount());
                item.SetUnreadCount(0);
                item.Update();
                ((BaseActivity) view.getContext()).startDialogFragmentForResult(f,11,PostListAdapter.this);
            }
        };
        // Starts empty, so getItem and getItemCount show no pinned rows until updateData runs.
        topItemList=new ArrayList<>();
        home=0;
        fragmentWeakReference=new WeakReference(baseFragment);
    }
    //按flag请求的帖子列表
    public PostListAdapter(BaseFragment baseFragment, IMCommon.IMUpdateDataListener listener, final XRecyclerView parent, String flag, String trainid) {
        // Flag-based lists. mType, mOrderBy and mCategoryID keep their empty defaults and
        // isFromProject stays false, so onRefresh uses RequestByFlag or RequestByFlagAndTrainid.
        postList = new CMPostList();
        postList.SetListener(listener, null);
        mParentRefrence=new WeakReference<>(parent);
        mTrainID=trainid;
        mFlag=flag;
        onItemClickListener=new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TPostItem item= (TPostItem) getItem(position);
                CMGlobal.getInstance().mCMForumData.mTPostItem = item;
                if(item==null){
                    return;
                }
                BaseFragment f=item.GetType().equals("poll")?CMPostNewPollFragment.newInstance(item.GetID(),isFromProject?"project":"" , mTrainID):
                                CMPostInfoFragment.newInstance(item.GetID(),isFromProject?"project":"" , mTrainID);
                postList.SetTotalUnread(postList.GetTotalUnread()-item.GetUnreadCount());
                item.SetUnreadCount(0);
                item.Update();
                // Unlike the listeners in the first and fourth constructors, this one also calls
                // Refresh on the item after Update.
                item.Refresh();
                ((BaseActivity) view.getContext()).startDialogFragmentForResult(f,11,PostListAdapter.this);
            }
        };
        topItemList=new ArrayList<>();
        home=0;
        fragmentWeakReference=new WeakReference(baseFragment);
    }
    //按flag请求的帖子列表，可指定是否来自项目
    public PostListAdapter(BaseFragment baseFragment, IMCommon.IMUpdateDataListener listener, final XRecyclerView parent, String flag, String trainid, boolean isFromProject) {
        // Same as the flag constructor, except that requests, category labels and opened fragments
        // can be scoped to a project.
        postList = new CMPostList();
        postList.SetListener(listener, null);
        mParentRefrence=new WeakReference<>(parent);
        mTrainID=trainid;
        mFlag=flag;
        this.isFromProject = isFromProject;
        onItemClickListener=new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TPostItem item= (TPostItem) getItem(position);
                CMGlobal.getInstance().mCMForumData.mTPostItem = item;
                if(item==null){
                    return;
                }
                // PostListAdapter.this is needed because the constructor parameter isFromProject
                // hides the field of the same name.
                BaseFragment f=item.GetType().equals("poll")?CMPostNewPollFragment.newInstance(item.GetID(),PostListAdapter.this.isFromProject?"project":"" , mTrainID):
                                CMPostInfoFragment.newInstance(item.GetID(),PostListAdapter.this.isFromProject?"project":"" , mTrainID);
                postList.SetTotalUnread(postList.GetTotalUnread()-item.GetUnreadCount());
                item.SetUnreadCount(0);
                item.Update();
                item.Refresh();
                ((BaseActivity) view.getContext()).startDialogFragmentForResult(f,11,PostListAdapter.this);
            }
        };
        topItemList=new ArrayList<>();
        home=0;
        fragmentWeakReference=new WeakReference(baseFragment);
    }
    //帖子列表，有首页的list
    public PostListAdapter(BaseFragment baseFragment, IMCommon.IMUpdateDataListener listener, final XRecyclerView parent, boolean isFromProject, boolean isSearch, String trainid, String postType) {
        // Home and project lists filtered by a post type; postType must not be null because equals
        // is called on it.
        postList = new CMPostList();
        postList.SetListener(listener, null);
        mParentRefrence=new WeakReference<>(parent);
        mTrainID= trainid;
        this.isFromProject = isFromProject;
        isFromSearch = isSearch;
        mType = postType;
        // A "recommend" list outside a project orders by "all" and also gets a header row (see
        // home below); any other type, or any project list, starts with "new".
        mOrderBy = (postType.equals("recommend") && !isFromProject) ? "all":ORDERBYS[0];
        onItemClickListener=new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TPostItem item= (TPostItem) getItem(position);
                if(item==null){
                    return;
                }
                CMGlobal.getInstance().mCMForumData.mTPostItem = item;
                if(isSearch){
                    CMGlobal.getInstance().mCMForumData.item = null;
                }
                BaseFragment f=item.GetType().equals("poll")?CMPostNewPollFragment.newInstance(item.GetID(),PostListAdapter.this.isFromProject?"project":"" , mTrainID):
                        CMPostInfoFragment.newInstance(item.GetID(),PostListAdapter.this.isFromProject?"project":"" , mTrainID);
                postList.SetTotalUnread(postList.GetTotalUnread()-item.GetUnreadCount());
                item.SetUnreadCount(0);
                item.Update();
                ((BaseActivity) view.getContext()).startDialogFragmentForResult(f,11,PostListAdapter.this);
            }
        };
        topItemList=new ArrayList<>();
        // Example: postType "recommend" with isFromProject false gives home 1, so position 0 is
        // the category header and data starts at position 1.
        home = (postType.equals("recommend") && !isFromProject) ? 1:0;
        fragmentWeakReference=new WeakReference(baseFragment);
    }

    @Override
    public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates by view type. TOP_CONTENT reuses the plain content layout with a holder that
        // has no topLayout, and an unknown type returns null.
        if(viewType== VIEW_TYPE_HEAD){
            View itemView= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_forumhome_flag, parent, false);
            return new FlagHolder(itemView);
        }else if(viewType== VIEW_TYPE_TOP){
            View itemView= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_forumhome_top, parent, false);
            return new TopHolder(itemView,onItemClickListener);
        }else if(viewType== VIEW_TYPE_CONTENT){
            View itemView= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_forumhome_content, parent, false);
            return new PostContentHolder(itemView,onItemClickListener);
        }else if(viewType== VIEW_TYPE_CONTENT_SQUARE){
            View itemView= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_forumhome_content_square, parent, false);
            return new SquarePostContentHolder(itemView,onItemClickListener);
        }else if(viewType== VIEW_TYPE_TOP_CONTENT){
            View itemView= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_forumhome_content, parent, false);
            return new PostTopContentHolder(itemView,onItemClickListener);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
        // Skips the null holder that onCreateViewHolder returns for an unknown view type.
        if(holder==null){
            return;
        }
        if(holder instanceof FlagHolder){
            // Header row: its categories come from global forum data, not from postList.
            CMForumCategory c=CMGlobal.getInstance().mCMForumData.categoryItems;
            FlagHolder fh = (FlagHolder) holder;
            // Opens the plate square screen through the host fragment's activity, which must be a
            // BaseActivity for the cast to succeed.
            fh.gotosquery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMPlateSquareFragment fragment = CMPlateSquareFragment.newInstance();
                    ((BaseActivity) fragmentWeakReference.get().getActivity()).PushFragmentToDetails(fragment,null);
                }
            });
            // A missing or empty category list shows emptyLayout in place of the horizontal strip.
            // Both views are set in each branch because holders are recycled.
            if(c==null || c.size() == 0) {
                fh.emptyLayout.setVisibility(View.VISIBLE);
                fh.listView.setVisibility(View.GONE);
            } else {
                fh.emptyLayout.setVisibility(View.GONE);
                fh.listView.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(fh.itemView.getContext());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                fh.listView.setLayoutManager(layoutManager);
                if(mFlagAdapter == null){
                    mFlagAdapter = new FlagAdapter(c);
                }
                fh.listView.setAdapter(mFlagAdapter);
            }
        }else if(holder instanceof TopHolder){
            TopHolder th= (TopHolder) holder;
            // Only the first of a run of top rows gets a padding_normal top margin; position 0, or
            // a row that follows another top row, gets none.
            if(position>0&&getItemViewType(position-1)!=VIEW_TYPE_TOP){
                ((ViewGroup.MarginLayoutParams)th.itemView.getLayoutParams()).setMargins(0,th.itemView.getResources().getDimensionPixelOffset(R.dimen.padding_normal),0,0);
            }else{
                ((ViewGroup.MarginLayoutParams)th.itemView.getLayoutParams()).setMargins(0,0,0,0);
            }
            TPostItem item= (TPostItem) getItem(position);
            SpannableStringBuilder sb=new SpannableStringBuilder();
            SpannableString ss=new SpannableString(item.GetTitle());
            // Highlights the first case-insensitive match of key. Example: title "Java Tips" with
            // key "tip" gives lower-case index 5, so characters 5 to 8, "Tip", get the
            // text_important colour.
            if(!TextUtils.isEmpty(key)&&item.GetTitle().toLowerCase().contains(key.toLowerCase())) {
                ss.setSpan(new ForegroundColorSpan(th.itemView.getResources().getColor(R.color.text_important)),item.GetTitle().toLowerCase().indexOf(key.toLowerCase()),item.GetTitle().toLowerCase().indexOf(key.toLowerCase())+key.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            sb.append(ss);
            th.textTitle.setText(sb);
        }else if(holder instanceof PostContentHolder){
            PostContentHolder ch= (PostContentHolder) holder;
            TPostItem item= (TPostItem) getItem(position);
            // getItem returns null only for positions before home.
            if(item==null){
                return;
            }
            // Attaches this adapter to the post before Refresh, so the results of the post's own
            // calls, such as Like, can reach OnRating.
            item.SetListener(null,this,null);
            item.Refresh();
            ((ViewGroup.MarginLayoutParams)ch.itemView.getLayoutParams()).setMargins(0,0,0,0);
            // Author data comes from a new TPersonItem refreshed by author UID. The avatar, level,
            // name, department and the owner check for btnMore all read it.
            TPersonItem pi=new TPersonItem();
            pi.SetID(item.GetAuthorUID());
            pi.Refresh();
            ch.imageLeft.setImageURI(Uri.parse(pi.GetIcon()),ch.itemView.getContext());
            String lv=pi.GetLevel();
            // The level label is hidden when empty and shown otherwise; both branches run so a
            // recycled row never keeps the previous post's state.
            if(TextUtils.isEmpty(lv)){
                ch.textLv.setVisibility(View.GONE);
            }else{
                ch.textLv.setText(lv);
                ch.textLv.setVisibility(View.VISIBLE);
            }
            ch.textAuthorName.setText(pi.GetFullname());
            // Category and grade are joined by a middle dot when a grade exists, so "A" and "2"
            // give "A・2". The label is hidden when the category is blank after trimming.
            ch.lecturerCategory.setText(item.GetCategory() + (TextUtils.isEmpty(item.GetGrade())?"":"\u30fb"+item.GetGrade()));
            ch.lecturerCategory.setVisibility(TextUtils.isEmpty(item.GetCategory().trim())?View.GONE:View.VISIBLE);
            // The text colour and the stroke of the background GradientDrawable both come from
            // getCategoryColor, so the outline matches the text. The cast needs that background to
            // be a GradientDrawable.
            ch.lecturerCategory.setTextColor(fragmentWeakReference.get().getActivity().getResources().getColor(CMLecturerQualificationInnerFragment.getCategoryColor(item.GetCategory(), fragmentWeakReference.get().getActivity())));
            ((GradientDrawable)ch.lecturerCategory.getBackground()).setStroke(fragmentWeakReference.get().getActivity().getResources().getDimensionPixelOffset(R.dimen.divider_width),fragmentWeakReference.get().getActivity().getResources().getColor(CMLecturerQualificationInnerFragment.getCategoryColor(item.GetCategory(), fragmentWeakReference.get().getActivity())));
            ch.textAuthorDepartment.setText(fragmentWeakReference.get().getActivity().getResources().getString(R.string.topic_dot,pi.GetDepartment()));
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // The title prefix is built in order: resolved icon, then reward value, then the title
            // itself, so badges always sit before the title text.
            if(item.GetIsResolved()) {
                // The MyIm span covers only "img", characters 0 to 3; the trailing spaces keep it
                // apart from what follows.
                SpannableString span = new SpannableString("img   ");
                MyIm myIm = new MyIm(fragmentWeakReference.get().getActivity(),R.drawable.ic_forum_resolve);
                span.setSpan(myIm, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(span);
            }
            if(item.GetValue() > 0) {
                // Reward prefix: a value of 50 gives "img 50  ", with the MyIm span over 0 to 3
                // and the colour span over 4 to 6, the digits. It is added only for positive
                // values.
                String strJifen = String.valueOf(item.GetValue());
                SpannableString span = new SpannableString("img " + strJifen + "  ");
                MyIm myIm = new MyIm(fragmentWeakReference.get().getActivity(),R.drawable.ic_rewardintegral);
                span.setSpan(myIm, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(fragmentWeakReference.get().getActivity().getResources().getColor(R.color.text_important)),4, strJifen.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(span);
            }
            // The top area shows only while no search key is set.
            ch.topLayout.setVisibility(TextUtils.isEmpty(key) ? View.VISIBLE:View.GONE);
            SpannableString ss=new SpannableString(item.GetTitle());
            if(!TextUtils.isEmpty(key)&&item.GetTitle().toLowerCase().contains(key.toLowerCase())) {
                ss.setSpan(new ForegroundColorSpan(ch.itemView.getResources().getColor(R.color.text_important)),item.GetTitle().toLowerCase().indexOf(key.toLowerCase()),item.GetTitle().toLowerCase().indexOf(key.toLowerCase())+key.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            sb.append(ss);
            ch.textTitle.setText(sb);
            // The brief description goes through FaceUtils.addSpan before display.
            ch.textDesc.setText(FaceUtils.getInstance(fragmentWeakReference.get().getActivity()).addSpan(fragmentWeakReference.get().getActivity(), item.GetDescBrief()));
            // The category label is hidden first and then shown with the category title only when
            // the list has no train ID or is a project list.
            ch.textCategory.setVisibility(View.GONE);
            if(TextUtils.isEmpty(mTrainID) || isFromProject) {
                ch.textCategory.setText(fragmentWeakReference.get().getActivity().getResources().getString(R.string.topic_dot2, item.GetCategoryTitle()));
                ch.textCategory.setVisibility(View.VISIBLE);
            }

            // Theme and vote lists hide the type label. Other lists label "subject" posts with
            // topic_topic and any other type with topic_poll.
            if(mType.equals("theme") || mType.equals("vote")){
                ch.themeCategory.setVisibility(View.GONE);
            } else {
                ch.themeCategory.setVisibility(View.VISIBLE);
                ch.themeCategory.setText(item.GetType().equals("subject") ? ch.itemView.getContext().getResources().getString(R.string.topic_topic) : ch.itemView.getContext().getResources().getString(R.string.topic_poll));
            }

            ch.textPubdate.setText(Utils.convertTimeRules(item.GetPubDate(), new WeakReference<>(ch.itemView.getContext())));
            ch.textPv.setText(ch.itemView.getContext().getString(R.string.pvl,String.valueOf(item.GetVc())));
            // Subject posts show a reply count; every other type shows the number of participants.
            if(item.GetType().equals("subject")){
                ch.textAnswer.setText(ch.itemView.getContext().getString(R.string.forum_post_reply_count,item.GetReplyCount()));
            } else {
                ch.textAnswer.setText(ch.itemView.getContext().getString(R.string.topic_pollnum,String.valueOf(item.GetPersonCount())));
            }
            // Once a post is liked the like view is disabled, unclickable and selected. A tap
            // calls item.Like, and OnRating redraws the list when a like succeeds.
            ch.textlike.setText(String.valueOf(item.GetLikeCount()));
            ch.textlike.setEnabled(!item.GetIsLiked());//假如已喜欢过了，则返回，
            ch.textlike.setClickable(!item.GetIsLiked());
            ch.textlike.setSelected(item.GetIsLiked());
            ch.textlike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.Like();
                }
            });
            // Unread counts above 99 show as "99+": 120 shows "99+" and 42 shows "42". The badge
            // appears only in the "myposts" list and only for a positive count.
            String textUnread = String.valueOf(item.GetUnreadCount());
            if(item.GetUnreadCount() > 99) {
                textUnread = "99+";
            }
            if(mFlag.equals("myposts") && item.GetUnreadCount() > 0) {
                ch.textUnread.setText(textUnread);
                ch.textUnread.setVisibility(View.VISIBLE);
            } else {
                ch.textUnread.setVisibility(View.GONE);
            }
            // Each GridView keeps its PicAdapter. The first bind creates it and also sets it as
            // the grid's click listener; later binds reuse it and load this post's pictures, so a
            // recycled row shows the new post's images.
            PicAdapter pa=null;
            if(ch.gridPic.getAdapter()==null){
                pa=new PicAdapter(item.GetPicBrief(),ch.gridPic);
                ch.gridPic.setAdapter(pa);
                ch.gridPic.setOnItemClickListener(pa);
            }else{
                pa= (PicAdapter) ch.gridPic.getAdapter();
            }
            pa.updatePicsWithList(item.GetPicBrief(),ch.gridPic,true);
            // The grid is hidden when the post has no brief pictures.
            if(pa.getCount()==0){
                ch.gridPic.setVisibility(View.GONE);
            }else{
                ch.gridPic.setVisibility(View.VISIBLE);
            }
            // The more button shows only when the post's author matches the trimmed current
            // username. INVISIBLE keeps its space, so the row layout does not shift between posts.
            if(pi.GetUsername().equals(CMSettings.GetInstance().GetRealUsername().trim())) {
                ch.btnMore.setVisibility(View.VISIBLE);
                ch.btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showBottomSheetDialog(item,fragmentWeakReference.get().getActivity());
                    }
                });
            } else {
                ch.btnMore.setVisibility(View.INVISIBLE);
            }
        }else if(holder instanceof SquarePostContentHolder){
            // Square rows: the same author, category and picture handling as plain rows, plus
            // recommend and top badges drawn by MyTextIm and a like count that only displays.
            SquarePostContentHolder ch= (SquarePostContentHolder) holder;
            TPostItem item= (TPostItem) getItem(position);
            if(item==null){
                return;
            }
            item.SetListener(null,this,null);
            item.Refresh();
            ((ViewGroup.MarginLayoutParams)ch.itemView.getLayoutParams()).setMargins(0,0,0,0);
            TPersonItem pi=new TPersonItem();
            pi.SetID(item.GetAuthorUID());
            pi.Refresh();
            ch.imageLeft.setImageURI(Uri.parse(pi.GetIcon()),ch.itemView.getContext());
            String lv=pi.GetLevel();
            if(TextUtils.isEmpty(lv)){
                ch.textLv.setVisibility(View.GONE);
            }else{
                ch.textLv.setText(lv);
                ch.textLv.setVisibility(View.VISIBLE);
            }
            ch.textAuthorName.setText(pi.GetFullname());
            ch.lecturerCategory.setText(item.GetCategory() + (TextUtils.isEmpty(item.GetGrade())?"":"\u30fb"+item.GetGrade()));
            ch.lecturerCategory.setVisibility(TextUtils.isEmpty(item.GetCategory().trim())?View.GONE:View.VISIBLE);
            ch.lecturerCategory.setTextColor(fragmentWeakReference.get().getActivity().getResources().getColor(CMLecturerQualificationInnerFragment.getCategoryColor(item.GetCategory(), fragmentWeakReference.get().getActivity())));
            ((GradientDrawable)ch.lecturerCategory.getBackground()).setStroke(fragmentWeakReference.get().getActivity().getResources().getDimensionPixelOffset(R.dimen.divider_width),fragmentWeakReference.get().getActivity().getResources().getColor(CMLecturerQualificationInnerFragment.getCategoryColor(item.GetCategory(), fragmentWeakReference.get().getActivity())));
            ch.textAuthorDepartment.setText(fragmentWeakReference.get().getActivity().getResources().getString(R.string.topic_dot,pi.GetDepartment()));
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // The recommend badge uses the whole localized label as its span text, drawn over a
            // bordered drawable. Spaces follow it: 18 when the current language is "en" and 9
            // otherwise.
            if(item.GetIsRecommend()) {
                SpannableString span = new SpannableString(fragmentWeakReference.get().getActivity().getResources().getString(R.string.xieyi_tuijian));
                Drawable bg = fragmentWeakReference.get().getActivity().getResources().getDrawable(R.drawable.text_recommend_draw_border);
                MyTextIm myIm = new MyTextIm(fragmentWeakReference.get().getActivity(), bg, R.color.lecturer_schedule_noreserve);
                span.setSpan(myIm, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(span);
                CMGlobal.getCurrLang();
                if(CMGlobal.mCurrLang.equalsIgnoreCase("en")) {
                    sb.append("                  ");
                } else {
                    sb.append("         ");
                }
            }
            // The top badge shows for posts flagged as top and for any position inside the pinned
            // range; with 2 pinned posts that is positions 0 and 1.
            if(item.GetIsTop() || position < topItemList.size()) {
                SpannableString span = new SpannableString(fragmentWeakReference.get().getActivity().getResources().getString(R.string.forum_flag_top));
                Drawable bg = fragmentWeakReference.get().getActivity().getResources().getDrawable(R.drawable.text_top_draw_border);
                MyTextIm myIm = new MyTextIm(fragmentWeakReference.get().getActivity(), bg, R.color.state_edit);
                span.setSpan(myIm, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(span);
                sb.append("         ");
            }
            if(item.GetIsResolved()) {
                SpannableString span = new SpannableString("img   ");
                MyIm myIm = new MyIm(fragmentWeakReference.get().getActivity(),R.drawable.ic_forum_resolve);
                span.setSpan(myIm, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(span);
            }
            if(item.GetValue() > 0) {
                String strJifen = String.valueOf(item.GetValue());
                SpannableString span = new SpannableString("img " + strJifen + "  ");
                MyIm myIm = new MyIm(fragmentWeakReference.get().getActivity(),R.drawable.ic_rewardintegral);
                span.setSpan(myIm, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(fragmentWeakReference.get().getActivity().getResources().getColor(R.color.text_important)),4, strJifen.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(span);
            }
            SpannableString ss=new SpannableString(item.GetTitle());
            if(!TextUtils.isEmpty(key)&&item.GetTitle().toLowerCase().contains(key.toLowerCase())) {
                ss.setSpan(new ForegroundColorSpan(ch.itemView.getResources().getColor(R.color.text_important)),item.GetTitle().toLowerCase().indexOf(key.toLowerCase()),item.GetTitle().toLowerCase().indexOf(key.toLowerCase())+key.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            sb.append(ss);

            ch.textTitle.setText(sb);
            // LinkMovementMethod lets spans inside the title receive touch events.
            ch.textTitle.setMovementMethod(LinkMovementMethod.getInstance());

            ch.textDesc.setText(FaceUtils.getInstance(fragmentWeakReference.get().getActivity()).addSpan(fragmentWeakReference.get().getActivity(), item.GetDescBrief()));
            // The category label is always hidden on square rows.
            ch.textCategory.setVisibility(View.GONE);

            if(mType.equals("theme") || mType.equals("vote")){
                ch.themeCategory.setVisibility(View.GONE);
            } else {
                ch.themeCategory.setVisibility(View.VISIBLE);
                ch.themeCategory.setText(item.GetType().equals("subject") ? ch.itemView.getContext().getResources().getString(R.string.topic_topic) : ch.itemView.getContext().getResources().getString(R.string.topic_poll));
            }

            ch.textPubdate.setText(Utils.convertTimeRules(item.GetPubDate(), new WeakReference<>(ch.itemView.getContext())));
            // Square rows use the pvl2, forum_post_reply_count2 and forum_post_like formats in
            // place of the plain-row formats.
            ch.textPv.setText(ch.itemView.getContext().getString(R.string.pvl2,String.valueOf(item.GetVc())));

            ch.textAnswer.setText(ch.itemView.getContext().getString(R.string.forum_post_reply_count2,item.GetReplyCount()));


            ch.textlike.setText(ch.itemView.getContext().getString(R.string.forum_post_like,item.GetLikeCount()));
            // The like count only displays here: it is disabled and gets no click listener.
            ch.textlike.setEnabled(false);
            String textUnread = String.valueOf(item.GetUnreadCount());
            if(item.GetUnreadCount() > 99) {
                textUnread = "99+";
            }
            if(mFlag.equals("myposts") && item.GetUnreadCount() > 0) {
                ch.textUnread.setText(textUnread);
                ch.textUnread.setVisibility(View.VISIBLE);
            } else {
                ch.textUnread.setVisibility(View.GONE);
            }
            PicAdapter pa=null;
            if(ch.gridPic.getAdapter()==null){
                pa=new PicAdapter(item.GetPicBrief(),ch.gridPic);
                ch.gridPic.setAdapter(pa);
                ch.gridPic.setOnItemClickListener(pa);
            }else{
                pa= (PicAdapter) ch.gridPic.getAdapter();
            }
            pa.updatePicsWithList(item.GetPicBrief(),ch.gridPic,true);
            if(pa.getCount()==0){
                ch.gridPic.setVisibility(View.GONE);
            }else{
                ch.gridPic.setVisibility(View.VISIBLE);
            }

            //加入显示bottomsheet
            if(bIsModerator || pi.GetUsername().equals(CMSettings.GetInstance().GetRealUsername().trim())) {
                // On square rows moderators also get the menu on posts by other authors.
                // bIsModerator is a Boolean and is unboxed in the test above.
                ch.btnMore.setVisibility(View.VISIBLE);
                ch.btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showBottomSheetDialog(item,fragmentWeakReference.get().getActivity());
                    }
                });
            } else {
                ch.btnMore.setVisibility(View.INVISIBLE);
            }
        } else if(holder instanceof PostTopContentHolder) {
            // Pinned rows from topItemList: like plain rows but with a leading ic_top_recommend2
            // icon, no null check on the item, and no margin or topLayout handling.
            PostTopContentHolder ch= (PostTopContentHolder) holder;
            TPostItem item= (TPostItem) getItem(position);
            item.SetListener(null,this,null);
            item.Refresh();
            TPersonItem pi=new TPersonItem();
            pi.SetID(item.GetAuthorUID());
            pi.Refresh();
            ch.imageLeft.setImageURI(Uri.parse(pi.GetIcon()),ch.itemView.getContext());
            String lv=pi.GetLevel();
            if(TextUtils.isEmpty(lv)){
                ch.textLv.setVisibility(View.GONE);
            }else{
                ch.textLv.setText(lv);
                ch.textLv.setVisibility(View.VISIBLE);
            }
            ch.textAuthorName.setText(pi.GetFullname());
            ch.lecturerCategory.setText(item.GetCategory() + (TextUtils.isEmpty(item.GetGrade())?"":"\u30fb"+item.GetGrade()));
            // Unlike the other two branches, this check does not trim, so a category made only of
            // spaces still shows here.
            ch.lecturerCategory.setVisibility(TextUtils.isEmpty(item.GetCategory())?View.GONE:View.VISIBLE);
            ch.lecturerCategory.setTextColor(fragmentWeakReference.get().getActivity().getResources().getColor(CMLecturerQualificationInnerFragment.getCategoryColor(item.GetCategory(), fragmentWeakReference.get().getActivity())));
            ((GradientDrawable)ch.lecturerCategory.getBackground()).setStroke(fragmentWeakReference.get().getActivity().getResources().getDimensionPixelOffset(R.dimen.divider_width),fragmentWeakReference.get().getActivity().getResources().getColor(CMLecturerQualificationInnerFragment.getCategoryColor(item.GetCategory(), fragmentWeakReference.get().getActivity())));
            ch.textAuthorDepartment.setText(fragmentWeakReference.get().getActivity().getResources().getString(R.string.topic_dot,pi.GetDepartment()));
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // The first span always holds the pinned icon; the same variable is reused for the
            // resolved icon, which follows it.
            SpannableString span = new SpannableString("img   ");
            MyIm myIm = new MyIm(fragmentWeakReference.get().getActivity(),R.drawable.ic_top_recommend2);
            span.setSpan(myIm, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(span);
            if(item.GetIsResolved()) {
                span = new SpannableString("img   ");
                myIm = new MyIm(fragmentWeakReference.get().getActivity(),R.drawable.ic_forum_resolve);
                span.setSpan(myIm, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(span);
            }
            if(item.GetValue() > 0) {
                String strJifen = String.valueOf(item.GetValue());
                SpannableString span2 = new SpannableString("img " + strJifen + "  ");
                MyIm myIm2 = new MyIm(fragmentWeakReference.get().getActivity(),R.drawable.ic_rewardintegral);
                span2.setSpan(myIm2, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span2.setSpan(new ForegroundColorSpan(fragmentWeakReference.get().getActivity().getResources().getColor(R.color.text_important)),4, strJifen.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(span2);
            }
            SpannableString ss=new SpannableString(item.GetTitle());
            if(!TextUtils.isEmpty(key)&&item.GetTitle().toLowerCase().contains(key.toLowerCase())) {
                ss.setSpan(new ForegroundColorSpan(ch.itemView.getResources().getColor(R.color.text_important)),item.GetTitle().toLowerCase().indexOf(key.toLowerCase()),item.GetTitle().toLowerCase().indexOf(key.toLowerCase())+key.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            sb.append(ss);
            ch.textTitle.setText(sb);

            ch.textDesc.setText(FaceUtils.getInstance(fragmentWeakReference.get().getActivity()).addSpan(fragmentWeakReference.get().getActivity(), item.GetDescBrief()));
            ch.textCategory.setVisibility(View.GONE);
            if(TextUtils.isEmpty(mTrainID)|| isFromProject) {
                ch.textCategory.setText(fragmentWeakReference.get().getActivity().getResources().getString(R.string.topic_dot2, item.GetCategoryTitle()));
                ch.textCategory.setVisibility(View.VISIBLE);
            }
            if(mType.equals("theme") || mType.equals("vote")){
                ch.themeCategory.setVisibility(View.GONE);
            } else {
                ch.themeCategory.setVisibility(View.VISIBLE);
                ch.themeCategory.setText(item.GetType().equals("subject") ? ch.itemView.getContext().getResources().getString(R.string.topic_topic) : ch.itemView.getContext().getResources().getString(R.string.topic_poll));
            }

            ch.textPubdate.setText(Utils.convertTimeRules(item.GetPubDate(), new WeakReference<>(ch.itemView.getContext())));
            ch.textPv.setText(ch.itemView.getContext().getString(R.string.pvl,String.valueOf(item.GetVc())));
            if(item.GetType().equals("subject")){
                ch.textAnswer.setText(ch.itemView.getContext().getString(R.string.forum_post_reply_count,item.GetReplyCount()));
            } else {
                ch.textAnswer.setText(ch.itemView.getContext().getString(R.string.topic_pollnum,String.valueOf(item.GetPersonCount())));
            }
            ch.textlike.setText(String.valueOf(item.GetLikeCount()));
            ch.textlike.setEnabled(!item.GetIsLiked());//假如已喜欢过了，则返回，
            ch.textlike.setClickable(!item.GetIsLiked());
            ch.textlike.setSelected(item.GetIsLiked());
            ch.textlike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.Like();
                }
            });
            String textUnread = String.valueOf(item.GetUnreadCount());
            if(item.GetUnreadCount() > 99) {
                textUnread = "99+";
            }
            if(mFlag.equals("myposts") && item.GetUnreadCount() > 0) {
                ch.textUnread.setText(textUnread);
                ch.textUnread.setVisibility(View.VISIBLE);
            } else {
                ch.textUnread.setVisibility(View.GONE);
            }
            PicAdapter pa=null;
            if(ch.gridPic.getAdapter()==null){
                pa=new PicAdapter(item.GetPicBrief(),ch.gridPic);
                ch.gridPic.setAdapter(pa);
                ch.gridPic.setOnItemClickListener(pa);
            }else{
                pa= (PicAdapter) ch.gridPic.getAdapter();
            }
            pa.updatePicsWithList(item.GetPicBrief(),ch.gridPic,true);
            if(pa.getCount()==0){
                ch.gridPic.setVisibility(View.GONE);
            }else{
                ch.gridPic.setVisibility(View.VISIBLE);
            }

            //加入显示bottomsheet
            if(pi.GetUsername().equals(CMSettings.GetInstance().GetRealUsername().trim())) {
                ch.btnMore.setVisibility(View.VISIBLE);
                ch.btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showBottomSheetDialog(item,fragmentWeakReference.get().getActivity());
                    }
                });
            } else {
                ch.btnMore.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reads the total from postList instead of counting rows.
     */
    public int getItemTotalCount() {
        return postList.getPostTotalCount();
    }
    /**
     * Raw size of postList, including a leading category item when present; 0 when postList is
     * null.
     */
    public int getRealCount(){
        return postList == null? 0:postList.size();
    }

    @Override
    public int getItemCount() {
        // Rows are the header plus posts plus pinned posts, minus the category item at postList[0]
        // that holds the pinned posts. Example: home 1, 2 pinned and postList size 5 give 1 + 5 +
        // 2 - 1 = 7.
        return home+ postList.size()+topItemList.size()-(topItemList.size()>0?1:0);
    }

    @Override
    public int getItemViewType(int position) {
        // Square lists return one type for every row, so a header or pinned slot is still bound as
        // a square row.
        if(isFromAquare) {
            return VIEW_TYPE_CONTENT_SQUARE;
        }
        // Otherwise positions below home are the header, the next topItemList.size() positions are
        // pinned rows, and the rest are plain posts.
        if(position<home){
            return VIEW_TYPE_HEAD;
        }
        if(position-home<topItemList.size()){
            return VIEW_TYPE_TOP_CONTENT;
        }
        return VIEW_TYPE_CONTENT;
    }

    public CMItem getItem(int position) {
        // Maps a row to its data. With home 1 and 2 pinned posts, position 0 gives null, 1 and 2
        // give topItemList[0] and [1], and 3 gives postList.get(3 - 2 - 1 + 1) = postList.get(1),
        // skipping the category item at 0.
        if(position<home){
            return null;
        }
        if(position-home<topItemList.size()){
            return topItemList.get(position-home);
        }
        return postList.get(position-topItemList.size()-home+(topItemList.size()>0?1:0));
    }

    public void updateData() {
        // Rebuilds the pinned posts from scratch. If postList's first element is not a TPostItem
        // it is cast to CMCatItem and its children are copied in order; otherwise nothing is
        // pinned. Call this after postList changes, because getItem offsets depend on it.
        topItemList.clear();
        if(postList.size()>0){
            CMItem item= postList.get(0);
            if(!(item instanceof TPostItem)){
                CMCatItem c= (CMCatItem) item;
                int count=c.GetItemCount();
                for(int i=0;i<count;i++){
                    topItemList.add(c.GetItem(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The total lives on postList and is lowered by each row tap before the post opens.
     */
    public int getTotalUnreadCount() {
        return postList.GetTotalUnread();
    }

    @Override
    public void onRefresh() {
        // A running request is cancelled before a new one is chosen, so each refresh starts
        // exactly one request.
        if(postList.IsRunning()){
            postList.Cancel();
        }        
        // Search: square lists with an empty key fall back to the flag and category request and
        // otherwise search inside the category. Other lists search globally, by project or by
        // train, depending on mTrainID and isFromProject.
        if(isFromSearch){
            //帖子搜索
            if(isFromAquare){
                if(key.equals("")){
                    postList.RequestByFlagAndCategory(mFlag, mCategoryID, mType,mOrderBy);
                } else {
                    postList.SearchByCategoryid(key,mCategoryID);
                }
            } else {
                if(TextUtils.isEmpty(mTrainID)) {
                    postList.Search(key);
                } else {
                    if(isFromProject){
                        postList.SearchByProjectid(key,mTrainID);
                    } else {
                        postList.SearchByTrainid(key,mTrainID);
                    }
                }
            }

        } else {
            // Browse: category ID and train ID choose the request, with project variants when
            // isFromProject. Example: no category, train "t1" and a project list give
            // RequestByFlagAndProjectid(mFlag, "t1", mOrderBy).
            if(TextUtils.isEmpty(mCategoryID)) {
                if(TextUtils.isEmpty(mTrainID)) {
                    postList.RequestByFlag(mFlag, mType,mOrderBy);
                } else {
                    if(isFromProject) {
                        postList.RequestByFlagAndProjectid(mFlag, mTrainID,mOrderBy);
                    } else {
                        postList.RequestByFlagAndTrainid(mFlag, mTrainID,mOrderBy);
                    }
                }
            } else {
                if(TextUtils.isEmpty(mTrainID)) {
                    postList.RequestByFlagAndCategory(mFlag, mCategoryID, mType,mOrderBy);
                } else {
                    if(isFromProject) {
                        postList.RequestByFlagAndProjectCategory(mFlag, mCategoryID, mTrainID,mOrderBy);
                    } else {
                        postList.RequestByFlagAndTrainCategory(mFlag, mCategoryID, mTrainID,mOrderBy);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Paging is left to postList; hasMore reports whether it has reached the end.
        postList.RequestMore();
    }

    @Override
    public boolean hasMore() {
        // A null list reports no more pages.
        if(postList==null){
            return false;
        }
        return !postList.IsEnd();
    }

    /**
     * Used by the next onRefresh; nothing is refreshed here.
     */
    public void setCategoryID(String categoryID) {
        mCategoryID = categoryID;
    }

    /**
     * Used by the next onRefresh and the next bind; the caller has to refresh or notify on its
     * own.
     */
    public void setKey(String k){
        key = k;
    }

    @Override
    public void OnRating(int category, int result) {
        // Results that arrive after the host fragment has lost its view are dropped, so no toast
        // or dialog runs against a screen that is gone.
        if(fragmentWeakReference.get().getView()==null){
            return;
        }
        // Result 0 is success. 1124 shows the delete message and refreshes the whole list, and
        // 1131 shows the like message and redraws.
        if(category==1124){//删除帖子
            if(result==0){
                fragmentWeakReference.get().toastShow(R.string.forum_post_delete_success);
                mParentRefrence.get().refreshData();
            }
        }else if(category==1131) {//点赞
            if(result==0){
                fragmentWeakReference.get().toastShow(R.string.forum_like_success);
                notifyDataSetChanged();
            }
        }else if(category==1133){//关注
            if(result==0) {
                // For 1133 the toast follows currItem's follow state after the change, so false
                // gives the cancel message. currItem is the post last opened in the menu, the only
                // place in this adapter where ToggleAttention is called.
                int toast = R.string.forum_mypost_attention_success;
                if (!currItem.GetAttention()) {
                    toast = R.string.forum_mypost_attention_cancel_success;
                }

                //取消关注会被从“我关注的帖子”列表中移除
                if(mFlag.equals("mypv")) {
                    onRefresh();
                }
                fragmentWeakReference.get().toastShow(toast);
                notifyDataSetChanged();
            }
        }
        // For -26 the fragment's toast text becomes the not-exist message before showCallbackMsg
        // is called. The wait dialog is cancelled for every category and result.
        if(result==-26){
            fragmentWeakReference.get().toastStr = fragmentWeakReference.get().getString(R.string.forum_post_not_exist);
        }
        fragmentWeakReference.get().cancelWait();
        fragmentWeakReference.get().showCallbackMsg(result);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent extra) {
        // Redraws first so read state changed on open becomes visible, then updates the parent's
        // badge with the current unread total when the host sits inside CMMyPostListFragment.
        notifyDataSetChanged();
        if(fragmentWeakReference.get().getParentFragment() instanceof CMMyPostListFragment){
            ((CMMyPostListFragment)fragmentWeakReference.get().getParentFragment()).updateBadge(mFlag,getTotalUnreadCount());
        }
        //10: 编辑帖子，11: 帖子详情
        if(requestCode == 10 || (requestCode == 11 && resultCode == Activity.RESULT_OK)) {
            // An edit refreshes whatever its result; a detail screen refreshes only when it
            // returns RESULT_OK.
            mParentRefrence.get().refreshData();
        }
    }
    /**
     * Draws a bordered badge: the drawable is sized from the measured span text, and the text is
     * then drawn centred over it in the given colour.
     */
    public static class MyTextIm extends ImageSpan {
        /**
         * ctx resolves dimen12 and the colour; textColor is a colour resource ID, not a colour
         * value.
         */
        Context ctx = null;
        int width = 0;
        int textColor = 0;
        /**
         * Constructor for text of type {@link DynamicDrawableSpan#ALIGN_BOTTOM}.
         *
         * @param drawable The drawable that will be pictured in place of the
         *                 content at the associated range of text.
         */
        public MyTextIm(Context ctx, Drawable drawable, int color) {
            // Keeps the default alignment; textColor must be a resource ID because draw passes it
            // to getColor.
            super(drawable);
            this.ctx = ctx;
            textColor = color;
        }

        /**
         * Constructor specifying an alignment (one of
         * {@link DynamicDrawableSpan#ALIGN_BOTTOM} or
         * {@link DynamicDrawableSpan#ALIGN_BASELINE}).
         *
         * @param drawable  The drawable that will be pictured in place of the
         *                  content at the associated range of text.
         * @param verticalAlignment The alignment value.
         */
        public MyTextIm(Drawable drawable, int verticalAlignment) {
            super(drawable, verticalAlignment);
        }
        //文本长度
        public static int getWidth(String text, Context context) {
            // Measures text at dimen12 with the normal typeface, the same settings draw uses, so a
            // caller can predict a badge's text width.
            Paint textPaint = new Paint();
            textPaint.setTypeface(Typeface.create("normal", Typeface.NORMAL));
            Rect bounds = new Rect();
            textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.dimen12));
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            return bounds.width();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // The span text is measured with the same size and typeface that are used to draw it.
            paint.setTypeface(Typeface.create("normal", Typeface.NORMAL));
            String s = text.subSequence(start, end).toString();
            Rect bounds = new Rect();
            paint.setTextSize(ctx.getResources().getDimensionPixelSize(R.dimen.dimen12));
            paint.getTextBounds(s, 0, s.length(), bounds);
            Drawable drawable = getDrawable();
            // The drawable is 1.3 times the text width and its top sits at 1.1 times the line top,
            // so text 40 px wide gives a 52 px badge.
            drawable.setBounds(0, (int) (top*1.1), (int) (bounds.width()*1.3), bottom);
            // super.draw paints the drawable; the text is drawn after it so that it lies on top.
            super.draw(canvas, s, start, end, x, top, y, bottom, paint);
            paint.setColor(ctx.getResources().getColor(textColor));
            paint.setTypeface(Typeface.create("normal", Typeface.NORMAL));
            paint.setTextSize(ctx.getResources().getDimensionPixelSize(R.dimen.dimen12));
            final Rect b = getDrawable().getBounds();
            // Centres the text horizontally with integer halves: a 52 px badge and 40 px text give
            // x + 26 - 20 = x + 6. The baseline sits at half the badge height plus half the text
            // height.
            float xx = x + b.width()/2 - bounds.width()/2;
            int yy = bounds.height();
            canvas.drawText(s, xx, b.height()/2 + yy/2, paint);
        }
    }
    /**
     * Field initializers run before any constructor body, whatever their place in the class, so
     * the value set by the first constructor is kept.
     */
    Boolean  bIsModerator = false;
    /**
     * Menu lists hold string resource IDs, and the same IDs serve as action keys in the click and
     * bind switches.
     */
    int [] authorStrIds = {R.string.deletemember,R.string.forum_post_delete};
    /**
     * Rebuilt for moderators on each menu open.
     */
    int [] moderStrIds = null;
    int [] normalStrIds = {R.string.forum_post_reply, R.string.forum_like, R.string.qa_attention_unchecked};
    /**
     * Created once with authorStrIds, then given the right list through updateStrId on every open.
     */
    private DialogUtils.BottomSheetAdapter bottomSheetAdapter = null;
    DialogUtils.BottomBindViewCallBack callBack = null;
    /**
     * The post the menu acts on. The cached click and bind listeners read it, so it is set on
     * every open before show.
     */
    TPostItem currItem = null;
    public void setIsModerator(Boolean bIsModerator) {
        this.bIsModerator = bIsModerator;
    }
    /**
     * Opens the per-post menu. The listeners and adapter are built once, a new dialog wraps that
     * adapter each time, and the option list depends on moderator status and authorship.
     */
    private void showBottomSheetDialog(TPostItem item1, final Context cxt) {
        if(sheetDialog == null) {
            XRecyclerView.OnItemClickListener itemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Dispatches on the string ID of the tapped option and always dismisses the
                    // sheet afterwards.
                    switch (bottomSheetAdapter.getItem(position)) {
                        case R.string.deletemember:
                        {
                            // Opens CMPublishPostFragment for currItem with request code 10,
                            // passing isFromProject only for project lists.
                            CMPublishPostFragment f = isFromProject?CMPublishPostFragment.newInstance(currItem.GetID(),mTrainID,isFromProject):
                                    CMPublishPostFragment.newInstance(currItem.GetID(),mTrainID);
                            ((BaseActivity)fragmentWeakReference.get().getActivity()).startDialogFragmentForResult(f, 10,PostListAdapter.this);
                        }
                        break;
                        case R.string.forum_post_reply:
                        {
                            // Same open path as a row tap: poll or detail fragment, unread count
                            // taken off the total before it is zeroed, request code 11.
                            BaseFragment f = currItem.GetType().equals("poll")? CMPostNewPollFragment.newInstance(currItem.GetID(),isFromProject?"project":"" , mTrainID):
                                    CMPostInfoFragment.newInstance(currItem.GetID(),isFromProject?"project":"" , mTrainID);
                            postList.SetTotalUnread(postList.GetTotalUnread()-currItem.GetUnreadCount());
                            currItem.SetUnreadCount(0);
                            currItem.Update();
                            ((BaseActivity) fragmentWeakReference.get().getActivity()).startDialogFragmentForResult(f,11,PostListAdapter.this);
                        }
                        break;
                        case R.string.forum_like:
                            currItem.Like();
                        break;
                        case R.string.forum_post_delete:
                            // Deleting asks for confirmation first. On confirm a wait dialog opens
                            // whose cancel stops the request that was started: the list's for
                            // moderators, the post's own otherwise.
                            DialogUtils.createAlertDialog(cxt)
                                    .setMessage(R.string.forum_post_delete_msg)
                                    .setPositiveButton(R.string.forum_post_delete, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            fragmentWeakReference.get().startWait(cxt.getString(R.string.forum_publishing), new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    if(bIsModerator) {
                                                        postList.Cancel();
                                                    } else {
                                                        currItem.Cancel();
                                                    }
                                                }
                                            });
                                            // Moderators delete through postList.DeletePosts and
                                            // authors through currItem.DeletePost.
                                            if(bIsModerator) {
                                                postList.DeletePosts(currItem.GetID());
                                            } else {
                                                currItem.DeletePost();
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .create()
                                    .show();
                        break;
                        case R.string.qa_attention_unchecked://关注
                            currItem.ToggleAttention();
                        break;
                        // The recommend and top options pass "1" to set and "0" to clear.
                        case R.string.manager_operation_regirst://设为推荐
                            postList.RecommendPosts("1", currItem.GetID());
                        break;
                        case R.string.manager_operation_unregirst://取消推荐
                            postList.RecommendPosts("0", currItem.GetID());
                        break;
                        case R.string.manager_operation_top://设为置顶
                            postList.TopPosts("1", currItem.GetID());
                        break;
                        case R.string.manager_operation_untop://取消置顶
                            postList.TopPosts("0", currItem.GetID());
                        break;
                    }
                    sheetDialog.dismiss();
                }
            };
            callBack = new DialogUtils.BottomBindViewCallBack(){
                @Override
                public void onBindViewHolder(DialogUtils.BottomSheetHolder holder, int position) {
                    // Selection is reset first because sheet rows are reused for different
                    // options.
                    holder.btn.setSelected(false);
                    switch (bottomSheetAdapter.getItem(position)) {
                        case R.string.deletemember:
                            holder.btn.setText(R.string.deletemember);
                        break;
                        case R.string.forum_post_reply:
                            holder.btn.setText(R.string.forum_post_reply);
                        break;
                        case R.string.forum_like:
                        {
                            // The like label adds the count unless it is zero, so 5 likes give the
                            // label followed by " (5)". A liked post shows a disabled, selected
                            // button.
                            int cntLike = currItem.GetLikeCount();
                            if (currItem.GetIsLiked()) {
                                holder.btn.setText(cxt.getString(R.string.forum_liked) + (cntLike == 0?"":" (" + cntLike + ")"));
                                holder.btn.setEnabled(false);
                                holder.btn.setSelected(true);
                            } else {
                                holder.btn.setText(cxt.getString(R.string.forum_like) + (cntLike == 0?"":" (" + cntLike + ")"));
                                holder.btn.setEnabled(true);
                            }
                        }
                        break;
                        case R.string.forum_post_delete:
                            holder.btn.setText(R.string.forum_post_delete);
                            holder.btn.setTextColor(((BaseActivity)fragmentWeakReference.get().getActivity()).getResources().getColor(R.color.forum_delete));
                        break;
                        case R.string.qa_attention_unchecked://关注
                            // The follow row shows the checked label and a selected state when the
                            // post is already followed.
                            if (currItem.GetAttention()) {
                                holder.btn.setText(R.string.qa_attention_checked);
                                holder.btn.setSelected(true);
                            } else {
                                holder.btn.setText(R.string.qa_attention_unchecked);
                            }
                        break;
                        case R.string.manager_operation_regirst://设为推荐
                            holder.btn.setText(R.string.manager_operation_regirst);
                        break;
                        case R.string.manager_operation_unregirst://取消推荐
                            holder.btn.setText(R.string.manager_operation_unregirst);
                        break;
                        case R.string.manager_operation_top://设为置顶
                            holder.btn.setText(R.string.manager_operation_top);
                        break;
                        case R.string.manager_operation_untop://取消置顶
                            holder.btn.setText(R.string.manager_operation_untop);
                        break;
                    }
                }
            };
            bottomSheetAdapter = new DialogUtils.BottomSheetAdapter(cxt,itemClickListener, authorStrIds, callBack);

         }
        // A new dialog is created on each call around the shared adapter.
        sheetDialog = DialogUtils.createBottomSheetDialog(cxt,bottomSheetAdapter);
        // currItem must be set before show because the cached listeners read it; this adapter is
        // also attached to the post so its results can reach OnRating.
        currItem = item1;
        currItem.SetListener(null,this,null);
        // The author is looked up to decide whether the current user owns the post.
        TPersonItem pi = new TPersonItem();
        pi.SetID(currItem.GetAuthorUID());
        pi.Refresh();

        //管理员
        if(bIsModerator) {
            // Moderator menu: the deletemember option only on the moderator's own posts, then
            // recommend or unrecommend and top or untop by current state, with delete last.
            // Example: own post, not recommended, already top gives deletemember, regirst, untop,
            // delete.
            ArrayList<Integer> strModers = new ArrayList<>();
            if(pi.GetUsername().equals(CMSettings.GetInstance().GetRealUsername().trim())) {
                strModers.add(R.string.deletemember);
            }
            if(currItem.GetIsRecommend()) {
                strModers.add(R.string.manager_operation_unregirst);//取消推荐
            } else {
                strModers.add(R.string.manager_operation_regirst);//设为推荐
            }
            if(currItem.GetIsTop()) {
                strModers.add(R.string.manager_operation_untop);//取消置顶
            } else {
                strModers.add(R.string.manager_operation_top);//设为置顶
            }
            strModers.add(R.string.forum_post_delete);
            moderStrIds = new int[strModers.size()];
            for(int i = 0;i<strModers.size();++i) {
                moderStrIds[i] = strModers.get(i);
            }
            strModers.clear();
        }

        // Non-moderators get authorStrIds on their own posts and normalStrIds on posts by others.
        if(bIsModerator) {
            bottomSheetAdapter.updateStrId(moderStrIds);
        } else {
            if(pi.GetUsername().equals(CMSettings.GetInstance().GetRealUsername().trim())) {
                bottomSheetAdapter.updateStrId(authorStrIds);
            } else {
                bottomSheetAdapter.updateStrId(normalStrIds);
            }
        }
        sheetDialog.show();
    }
    /**
     * Holds only the title; taps go to the shared row listener.
     */
    public static class TopHolder extends XRecyclerView.ViewHolder {
        TextView textTitle=null;

        public TopHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(itemView);
            textTitle=itemView.findViewById(R.id.textTitle);
            setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * View references for a plain row. textUnread is the view with ID value, and topLayout is
     * toggled by the search key.
     */
    public static class PostContentHolder extends XRecyclerView.ViewHolder {
        public SimpleDraweeView imageLeft;
        public TextView textLv;
        public TextView lecturerCategory;
        public TextView textAuthorName;
        public TextView textAuthorDepartment;
        public TextView textTitle;
        public TextView textDesc;
        public TextView textCategory;
        public TextView themeCategory;
        public TextView textPubdate;
        public TextView textPv;
        public TextView textAnswer;
        public TextView textlike;
        public ImageButton btnMore;
        public GridView gridPic;
        public TextView textUnread;
        public ViewGroup topLayout;

        public PostContentHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(itemView);
            imageLeft=itemView.findViewById(R.id.leftimage);
            textLv=itemView.findViewById(R.id.textLv);
            lecturerCategory=itemView.findViewById(R.id.lecturerCategory);
            textAuthorName=itemView.findViewById(R.id.textAuthorName);
            textAuthorDepartment=itemView.findViewById(R.id.textAuthorDepartment);
            textTitle=itemView.findViewById(R.id.textTitle);
            textDesc=itemView.findViewById(R.id.textDesc);
            textCategory = itemView.findViewById(R.id.textCategory);
            themeCategory= itemView.findViewById(R.id.themeCategory);
            textPubdate = itemView.findViewById(R.id.textPubdate);
            textPv= itemView.findViewById(R.id.textPv);
            textAnswer=itemView.findViewById(R.id.textAnswer);
            textlike=itemView.findViewById(R.id.textlike);
            btnMore=itemView.findViewById(R.id.btnMore);
            gridPic=itemView.findViewById(R.id.gridPic);
            textUnread=itemView.findViewById(R.id.value);
            topLayout = itemView.findViewById(R.id.topLayout);

            setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Same fields as PostContentHolder, read from the square layout.
     */
    public static class SquarePostContentHolder extends XRecyclerView.ViewHolder {
        public SimpleDraweeView imageLeft;
        public TextView textLv;
        public TextView lecturerCategory;
        public TextView textAuthorName;
        public TextView textAuthorDepartment;
        public TextView textTitle;
        public TextView textDesc;
        public TextView textCategory;
        public TextView themeCategory;
        public TextView textPubdate;
        public TextView textPv;
        public TextView textAnswer;
        public TextView textlike;
        public ImageButton btnMore;
        public GridView gridPic;
        public TextView textUnread;
        public ViewGroup topLayout;

        public SquarePostContentHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(itemView);
            imageLeft=itemView.findViewById(R.id.leftimage);
            textLv=itemView.findViewById(R.id.textLv);
            lecturerCategory=itemView.findViewById(R.id.lecturerCategory);
            textAuthorName=itemView.findViewById(R.id.textAuthorName);
            textAuthorDepartment=itemView.findViewById(R.id.textAuthorDepartment);
            textTitle=itemView.findViewById(R.id.textTitle);
            textDesc=itemView.findViewById(R.id.textDesc);
            textCategory = itemView.findViewById(R.id.textCategory);
            themeCategory= itemView.findViewById(R.id.themeCategory);
            textPubdate = itemView.findViewById(R.id.textPubdate);
            textPv= itemView.findViewById(R.id.textPv);
            textAnswer=itemView.findViewById(R.id.textAnswer);
            textlike=itemView.findViewById(R.id.textlike);
            btnMore=itemView.findViewById(R.id.btnMore);
            gridPic=itemView.findViewById(R.id.gridPic);
            textUnread=itemView.findViewById(R.id.value);
            topLayout = itemView.findViewById(R.id.topLayout);

            setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Like PostContentHolder without topLayout; inflated from the plain content layout.
     */
    public static class PostTopContentHolder extends XRecyclerView.ViewHolder {
        public SimpleDraweeView imageLeft;
        public TextView textLv;
        public TextView lecturerCategory;
        public TextView textAuthorName;
        public TextView textAuthorDepartment;
        public TextView textTitle;
        public TextView textDesc;
        public TextView textCategory;
        public TextView themeCategory;
        public TextView textPubdate;
        public TextView textPv;
        public TextView textAnswer;
        public TextView textlike;
        public ImageButton btnMore;
        public GridView gridPic;
        public TextView textUnread;

        public PostTopContentHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(itemView);
            imageLeft=itemView.findViewById(R.id.leftimage);
            textLv=itemView.findViewById(R.id.textLv);
            lecturerCategory=itemView.findViewById(R.id.lecturerCategory);
            textAuthorName=itemView.findViewById(R.id.textAuthorName);
            textAuthorDepartment=itemView.findViewById(R.id.textAuthorDepartment);
            textTitle=itemView.findViewById(R.id.textTitle);
            textDesc=itemView.findViewById(R.id.textDesc);
            textCategory = itemView.findViewById(R.id.textCategory);
            themeCategory= itemView.findViewById(R.id.themeCategory);
            textPubdate = itemView.findViewById(R.id.textPubdate);
            textPv= itemView.findViewById(R.id.textPv);
            textAnswer=itemView.findViewById(R.id.textAnswer);
            textlike=itemView.findViewById(R.id.textlike);
            btnMore=itemView.findViewById(R.id.btnMore);
            gridPic=itemView.findViewById(R.id.gridPic);
            textUnread=itemView.findViewById(R.id.value);

            setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Header holder: a horizontal category list, a link to the plate square, and an empty-state
     * placeholder.
     */
    public static class FlagHolder extends XRecyclerView.ViewHolder{
        RecyclerView listView=null;
        TextView gotosquery = null;
        ViewGroup emptyLayout = null;

        public FlagHolder(View itemView) {
            super(itemView);
            listView=(RecyclerView)itemView.findViewById(R.id.gridView);
            gotosquery=(TextView) itemView.findViewById(R.id.gotosquery);
            emptyLayout=(ViewGroup)itemView.findViewById(R.id.emptyLayout);
        }

    }
    /**
     * One category tile in the header strip.
     */
    public static class DetailHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView categoryicon;
        TextView textTitle;

        public DetailHolder(View itemView) {
            super(itemView);
            categoryicon= itemView.findViewById(R.id.categoryicon);
            textTitle= itemView.findViewById(R.id.textView);
        }
    }
    /**
     * An inner class so its click handler can reach the host fragment of the enclosing adapter.
     */
    public class FlagAdapter extends RecyclerView.Adapter<DetailHolder>{

        CMForumCategory lts=null;
        public FlagAdapter(CMForumCategory cats){
            lts=cats;
        }

        @NonNull
        @Override
        public DetailHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View itemView= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_forumhome_flag_detail, parent, false);
            return new DetailHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull DetailHolder holder, int i) {
            final TForumCategoryItem item=getItem(i);
            // getItem returns null only when no category object was given.
            if(item==null){
                return;
            }
            holder.categoryicon.setImageURI(item.GetImage());
            holder.textTitle.setText(item.GetTitle());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a tile opens that category's details screen through the host
                    // activity.
                    CMPlateDetailsFragment fragment = CMPlateDetailsFragment.newInstance(item.GetID());
                    ((BaseActivity) fragmentWeakReference.get().getActivity()).PushFragmentToDetails(fragment);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the category object captured at construction.
            return lts==null?0:lts.size();
        }

        public TForumCategoryItem getItem(int position){
            return lts==null?null:lts.get(position);
        }
    }
}
