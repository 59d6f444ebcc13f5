/*
 * A search screen that lists either reading experience entries or reading comments, chosen once by
 * the "flag" argument: the value "experience" selects the experience list, and anything else
 * selects comments. Text from the title-bar search box is stored in key. Typing triggers a reload
 * after an 800 ms pause, and the IME search action triggers one at once. Each reload asks the
 * recycler view to refresh, and its registered adapter requests the matching list with that key;
 * results come back through OnUpdateDataFinish. Like, delete and report actions from each row or
 * its bottom sheet report through OnRating and OnRequestFinish, which reload the list on success.
 */
package com.soldenor.mlplayer.coreading;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMBookExperienceList;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMReadingCommentList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBookExperienceListItem;
import com.soldenor.mlplayer.business.TPathItem;
import com.soldenor.mlplayer.business.TReadingCommentListItem;
import com.soldenor.mlplayer.forum.adapter.PicAdapter;
import com.soldenor.mlplayer.ui.BottomSheetDialogCustom;
import com.soldenor.mlplayer.ui.GridViewNoScroll;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;

/**
 * 拾阅详情-(拾阅,留言)
 */

public class CMReadSearchFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, IMCommon.IMRatingListener {
    /**
     * Created once in onActivityCreated and kept across view recreation; the same object is both
     * the list adapter and the refresh/load-more listener of the recycler view.
     */
    RecyclerView.Adapter mAdapter = null;
    XRecyclerView recyclerView = null;
    LinearLayout topSearchLayout = null;
    EditText topSearchEdit = null;
    Button topSearchBtn = null;
    /**
     * Search text sent with every first-page request; OnUpdateDataFinish also checks whether it is
     * empty to pick the kind of finishLoad call.
     */
    String key = "";
    /**
     * Last text seen by the TextWatcher, so a new search is scheduled only when the text really
     * changes, ignoring case.
     */
    String currentKey = "";

    /**
     * Used only when mFlag is "experience"; commentList is used otherwise, and every adapter
     * method branches on the same test.
     */
    CMBookExperienceList experienceList;
    String mCoreadID;
    String mBookid;
    String mEexperienceid;
    /**
     * Mode selector read from the arguments; it stays "" if there were no arguments, which selects
     * the comment mode.
     */
    String mFlag = "";

    /**
     * One dialog field shared by both bottom sheets; it is rebuilt each time a sheet is opened.
     */
    private BottomSheetDialogCustom sheetDialog = null;
    private DialogUtils.BottomSheetAdapter bottomSheetAdapter = null;
    DialogUtils.BottomBindViewCallBack callBack = null;
    CMReadingCommentList commentList;

    /**
     * Packs the four values into the arguments bundle under the keys that onCreate reads back, so
     * the keys must match in both places.
     */
    public static CMReadSearchFragment newInstance(String coreadId, String bookId, String experienceid, String flag) {
        CMReadSearchFragment fragment = new CMReadSearchFragment();
        Bundle args = new Bundle();
        args.putString("coreadid", coreadId);
        args.putString("bookid", bookId);
        args.putString("experienceid", experienceid);
        args.putString("flag", flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the ids stay null and mFlag keeps its "" default.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mBookid = arguments.getString("bookid");
            mCoreadID = arguments.getString("coreadid");
            mEexperienceid = arguments.getString("experienceid");
            mFlag = arguments.getString("flag");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_read_search, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the keyboard so the user can type at once; a submitted search switches this to
        // hidden.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        recyclerView = (XRecyclerView) getView().findViewById(R.id.recyclerView);
        topSearchLayout = (LinearLayout) getView().findViewById(R.id.titleSearch);
        topSearchLayout.setVisibility(View.VISIBLE);
        // The edit box and button are taken by child index 0 and 1 of the title search layout, so
        // that layout's child order must not change.
        topSearchEdit = (EditText) topSearchLayout.getChildAt(0);
        topSearchBtn = (Button) topSearchLayout.getChildAt(1);

        // The null checks keep the adapter and lists of this fragment instance when its view is
        // recreated, so loaded data is not thrown away.
        if (mAdapter == null) {
            mAdapter = new CMReadExperienceAdapter(getContext());
        }
        // The adapter's onRefresh, onLoadMore and hasMore are what the recycler view calls to load
        // pages.
        recyclerView.setmIXListViewListener((XRecyclerView.IXListViewListener) mAdapter);
        recyclerView.setAdapter(mAdapter);

        if (experienceList == null) {
            experienceList = new CMBookExperienceList();
        }
        // Routes list results to OnUpdateDataFinish; the comment list also takes this fragment for
        // its second listener role.
        experienceList.SetListener(this);

        if (commentList == null) {
            commentList = new CMReadingCommentList();
        }
        commentList.SetListener(this, this);

        // The title button is reused as a cancel button that closes this fragment.
        topSearchBtn.setText(R.string.cancel);
        topSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //当actionId == XX_SEARCH 或者 XX_DONE时都触发
                //或者event.getKeyCode == ENTER 且 event.getAction == ACTION_DOWN时也触发
                //注意，这是一定要判断event != null。因为在某些输入法上会返回null。
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    // Stores the trimmed text as the new key, then hides the keyboard and clears
                    // focus before asking the list to reload with that key.
                    key = topSearchEdit.getText().toString().trim();
                    if (key == null) {
                        toastShow(R.string.search_empty);
                        return true;
                    }
                    CMGlobal.getInstance().HideIME(getActivity(), topSearchEdit);
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    topSearchEdit.clearFocus();
                    recyclerView.refreshData();
                }
                // True is returned for every editor action, so the editor's default handling never
                // runs.
                return true;
            }
        });
        topSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //变化之后才会搜索
                if (!currentKey.equalsIgnoreCase(s.toString())) {
                    // Debounce: each real change drops any pending message and schedules a new one
                    // 800 ms later. For example, typing "abc" quickly gives a single search 800 ms
                    // after the "c", while changing "Abc" to "abc" schedules nothing.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessageDelayed(0, 800);
                }
                // Updated on every change, including case-only ones, so the next comparison is
                // against the latest text.
                currentKey = s.toString();
            }
        });
    }

    /**
     * The no-argument Handler binds to the thread that creates the fragment, the UI thread, so
     * handleMessage may touch views. Any message starts a search, and the message's what value is
     * ignored.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Re-reads the box when the delay ends, so the search uses the text as it is then, not
            // when the timer was set.
            key = topSearchEdit.getText().toString().trim();
            if (key == null) {
                return;
            }
            recyclerView.refreshData();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the reload until the view is ready. Reloading on every resume makes
        // changes done in pushed screens (comments, reports, edits) show on return.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.refreshData();
            }
        });
    }

    public void OnUpdateDataProgress(int progress) {

    }

    /**
     * Callbacks can arrive after the view is gone, so nothing is touched when getView() is null.
     */
    public void OnUpdateDataFinish(int errorcode) {
        if (getView() == null) {
            return;
        }
        // A non-empty key passes EmptyType.Search so the list view can treat an empty result as an
        // empty search; otherwise the plain form is used.
        if (key != null && !TextUtils.isEmpty(key)) {
            recyclerView.finishLoad(EmptyType.Search, errorcode);
        } else {
            recyclerView.finishLoad(errorcode);
        }
        // Redraws the whole list, because a refresh or a next page can change any row.
        mAdapter.notifyDataSetChanged();
        showCallbackMsg(errorcode);
    }

    /**
     * Has a single view type per fragment, set by mFlag, and reads rows straight from
     * experienceList or commentList, which hold the data.
     */
    private class CMReadExperienceAdapter extends RecyclerView.Adapter<ExperienceViewHolder> implements XRecyclerView.IXListViewListener {
        public final static int VIEW_TYPE_ITEM_EXPERIENCE = 1;
        public final static int VIEW_TYPE_ITEM_COMMENTS = 2;
        Context context;

        public CMReadExperienceAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ExperienceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;

            // This mirrors the test in getItemViewType. Both layouts share ExperienceViewHolder,
            // so ids missing from a layout leave that holder field null, and the comment branch
            // uses only leftimage, textAuthorName, date, textTitle and btnMore.
            if (mFlag.equals("experience")) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_experience_item, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_read_comment_item, parent, false);
            }

            return new ExperienceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ExperienceViewHolder holder, int position) {
            if (holder == null) {
                return;
            }

            // Always VIEW_TYPE_ITEM_EXPERIENCE or VIEW_TYPE_ITEM_COMMENTS here, depending only on
            // mFlag.
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_ITEM_EXPERIENCE) {
                //拾阅
                TBookExperienceListItem item = (TBookExperienceListItem) getItem(position);
                // Registers this fragment on the item so the results of its like and delete
                // requests come back to the fragment's callbacks.
                item.SetListener(CMReadSearchFragment.this, CMReadSearchFragment.this);
                holder.leftimage.setImageURI(Uri.parse(item.GetHeadUrl()));
                holder.textAuthorName.setText(item.GetAuthor());
                holder.textAuthorDepartment.setText(item.GetOrg());
                holder.textTitle.setText(item.GetContent());
                holder.textlike.setText(String.valueOf(item.GetLikeNum()));
                holder.textlike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A liked flag of 0 sends a like and any other value cancels it; OnRating
                        // shows the toast and reloads.
                        if(item.GetIsLiked() == 0){
                            item.Like();
                        }else{
                            item.CancelLike();
                        }
                    }
                });

                // Joins the picture paths with "|" and no trailing separator. For example, paths
                // a.jpg and b.jpg give "a.jpg|b.jpg", and a single path gives just that path.
                if (item.GetItemCount() != 0) {
                    StringBuilder sb = new StringBuilder();

                    for (int i = 0; i < item.GetItemCount(); i++) {
                        TPathItem item1 = (TPathItem) item.GetItem(i);
                        sb.append(item1.GetPath());

                        if (i != item.GetItemCount() - 1) {
                            sb.append("|");
                        }
                    }

                    PicAdapter adapter = null;
                    // A recycled holder keeps its PicAdapter, which is only given the new paths;
                    // the grid is hidden when the adapter reports no pictures.
                    if (holder.gridPic.getAdapter() == null) {
                        adapter = new PicAdapter(sb.toString(), holder.gridPic);
                        holder.gridPic.setAdapter(adapter);
                        holder.gridPic.setOnItemClickListener(adapter);
                    } else {
                        adapter = (PicAdapter) holder.gridPic.getAdapter();
                    }
                    adapter.updatePicsWithList(sb.toString(), holder.gridPic,true);

                    if (adapter.getCount() == 0) {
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
                // The entry date is shown through Utils.convertTimeRules, which is given the row's
                // context inside a WeakReference.
                holder.themeCategory.setText(Utils.convertTimeRules(item.GetDate(), new WeakReference<>(holder.itemView.getContext())));
                // Shows the comment count, and tapping it opens the comment screen for this entry.
                holder.textCategory.setText(getString(R.string.read_comment, item.GetCommentNum()));
                holder.btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Report type "1" is used for experience entries, while the comment sheet
                        // passes "2".
                        showBottomSheetDialog(item, context, "1");
                    }
                });
                holder.textCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CMCommentFragment fragment = CMCommentFragment.newInstance(mCoreadID, item.GetID());
                        ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                    }
                });
                // The book block is always hidden in this list, even though its fields are filled
                // above.
                holder.booklayout.setVisibility(View.GONE);
            } else {
                // Comment rows show only the commenter, date, text and the more button; the like
                // and picture views are left unbound.
                final TReadingCommentListItem item = (TReadingCommentListItem) getItem(position);

                holder.leftimage.setImageURI(Uri.parse(item.GetHeadUrl()));
                holder.textAuthorName.setText(item.GetCommentUserName());
                holder.date.setText(item.GetCommentDate());
                holder.textTitle.setText(item.GetContent());
                holder.btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBottomCommentSheetDialog(item, context, item.GetIsHimSelf());
                    }
                });
            }
        }

        /**
         * Chooses the list by mFlag; the position must lie below the size that getItemCount
         * reported for the same list.
         */
        public CMItem getItem(int position) {
            CMItem item;
            if (mFlag.equals("experience")) {
                item = experienceList.get(position);
            } else {
                item = commentList.get(position);
            }

            return item;
        }

        @Override
        public int getItemViewType(int position) {
            // The -1 start value is replaced in both branches, so it is never returned.
            int viewType = -1;
            if (mFlag.equals("experience")) {
                viewType = VIEW_TYPE_ITEM_EXPERIENCE;
            } else {
                viewType = VIEW_TYPE_ITEM_COMMENTS;
            }

            return viewType;
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (mFlag.equals("experience")) {
                // setAdapter runs before the lists are created in onActivityCreated, so the count
                // can be asked for while they are still null.
                if(experienceList==null)
                    return 0;
                count = experienceList.size();
            } else {
                if(commentList == null)
                    return 0;
                count = commentList.size();
            }
            return count;
        }

        /**
         * Requests the first page with the current key: experience entries by coread and book id,
         * comments by experience id.
         */
        @Override
        public void onRefresh() {
            if (mFlag.equals("experience")) {
                experienceList.RequestList(mCoreadID, mBookid, key);
            } else {
                commentList.RequestList(mEexperienceid, key);
            }
        }

        /**
         * The next page needs no arguments, because each list object keeps its own paging state
         * from the last RequestList call.
         */
        @Override
        public void onLoadMore() {
            if (mFlag.equals("experience")) {
                experienceList.RequestMore();
            } else {
                commentList.RequestMore();
            }
        }

        @Override
        public boolean hasMore() {
            if (mFlag.equals("experience")) {
                return !experienceList.IsEnd();
            } else {
                return !commentList.IsEnd();
            }
        }
    }

    /**
     * Holder shared by the experience and comment layouts, with one field for each view id either
     * layout may hold.
     */
    public static class ExperienceViewHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView leftimage;
        GridViewNoScroll gridPic;
        ImageButton btnMore;
        TextView date;
        TextView textAuthorName;
        TextView textAuthorDepartment;
        TextView textlike;
        TextView textTitle;
        TextView themeCategory;
        TextView textCategory;
        TextView bookname;
        TextView bookauthor;
        SimpleDraweeView bookurl;
        RelativeLayout booklayout;

        public ExperienceViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            leftimage = itemView.findViewById(R.id.leftimage);
            gridPic = itemView.findViewById(R.id.gridPic);
            btnMore = itemView.findViewById(R.id.btnMore);
            textAuthorName = itemView.findViewById(R.id.textAuthorName);
            textAuthorDepartment = itemView.findViewById(R.id.textAuthorDepartment);
            textlike = itemView.findViewById(R.id.textLike);
            textTitle = itemView.findViewById(R.id.textTitle);
            themeCategory = itemView.findViewById(R.id.themeCategory);
            textCategory = itemView.findViewById(R.id.textCategory);
            bookname = itemView.findViewById(R.id.bookname);
            bookauthor = itemView.findViewById(R.id.bookauthor);
            bookurl = itemView.findViewById(R.id.bookurl);
            booklayout = itemView.findViewById(R.id.booklayout);
        }
    }

    /**
     * Handles delete results. On success it shows the delete toast and posts a reload, and
     * showCallbackMsg runs for every error code, success included.
     */
    public void OnRequestFinish(int errorcode) {
        if (getView() == null) {
            return;
        }
        cancelWait();
        if (errorcode == 0) {
            toastShow(R.string.forum_post_delete_success);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refreshData();
                }
            });
        }
        showCallbackMsg(errorcode);
    }

    @Override
    public void OnRating(int ntype, int errorcode) {
        if (getView() == null) {
            return;
        }
        cancelWait();
        if (errorcode == 0) {
            if (ntype == 3409) {
                toastShow(R.string.forum_like_success);
            } else {
                toastShow(R.string.forum_cancellike_success);
            }
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refreshData();
                }
            });
        }
        showCallbackMsg(errorcode);
    }

    /**
     * The entry whose sheet is open; the sheet's click handler reads it when an option is picked,
     * not when the sheet is built.
     */
    TBookExperienceListItem currItem = null;
    /**
     * The string resource ids double as action codes: the bind and click switches match on them to
     * pick the label and the action.
     */
    int[] authorStrIds = {R.string.deletemember, R.string.forum_post_delete};
    int[] normalStrIds = {R.string.read_report};
    private void showBottomSheetDialog(TBookExperienceListItem item, Context context, String type) {
        // The callback and adapter are built on first use only and then reused. Each call still
        // builds a new dialog around that adapter and sets the current item.
        if (sheetDialog == null) {
            callBack = new DialogUtils.BottomBindViewCallBack() {
                @Override
                public void onBindViewHolder(DialogUtils.BottomSheetHolder holder, int position) {
                    holder.btn.setSelected(false);
                    int content = bottomSheetAdapter.getItem(position);
                    switch (content) {
                        case R.string.deletemember:
                            holder.btn.setText(R.string.deletemember);
                            break;
                        case R.string.forum_post_delete:
                            holder.btn.setText(R.string.forum_post_delete);
                            break;
                        case R.string.read_report:
                            holder.btn.setText(R.string.read_report);
                            break;
                    }
                }
            };

            bottomSheetAdapter = new DialogUtils.BottomSheetAdapter(context, new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    int content = bottomSheetAdapter.getItem(position);
                    switch (content) {
                        case R.string.deletemember:
                            CMAddExperienceFragment fragment = CMAddExperienceFragment.newInstance(1,
                                    mCoreadID, currItem.GetBookId(), currItem.GetBookId());
                            ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                            break;
                        case R.string.forum_post_delete:
                            currItem.DeleteExperience();
                            break;
                        case R.string.read_report:
                            CMReportFragment fragment1 = CMReportFragment.newInstance(mCoreadID, currItem.GetID(), type);
                            ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment1);
                            break;

                    }
                    sheetDialog.dismiss();
                }
            }, authorStrIds, callBack);
        }
        sheetDialog = DialogUtils.createBottomSheetDialog(context, bottomSheetAdapter);
        currItem = item;
        bottomSheetAdapter.updateStrId(authorStrIds);

        // An owner flag of 1 shows the author options (edit and delete); any other value shows
        // only report.
        if (currItem.GetIsHimSelf() == 1) {
            bottomSheetAdapter.updateStrId(authorStrIds);
        } else {
            bottomSheetAdapter.updateStrId(normalStrIds);
        }
        sheetDialog.show();
    }

    TReadingCommentListItem currItem2 = null;
    int[] authorStrIds2 = {R.string.forum_post_delete};
    int[] normalStrIds2 = {R.string.read_report};
    /**
     * The comment version of the sheet. Owners get delete, and others get report, which is sent
     * with type "2".
     */
    private void showBottomCommentSheetDialog(TReadingCommentListItem commentListItem,
                                              Context context, boolean isHimSelf) {
        if (sheetDialog == null) {
            callBack = new DialogUtils.BottomBindViewCallBack() {
                @Override
                public void onBindViewHolder(DialogUtils.BottomSheetHolder holder, int position) {
                    holder.btn.setSelected(false);
                    int content = bottomSheetAdapter.getItem(position);
                    switch (content) {
                        case R.string.forum_post_delete:
                            holder.btn.setText(R.string.forum_post_delete);
                            break;
                        case R.string.read_report:
                            holder.btn.setText(R.string.read_report);
                            break;
                    }
                }
            };

            bottomSheetAdapter = new DialogUtils.BottomSheetAdapter(context, new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    int content = bottomSheetAdapter.getItem(position);
                    switch (content) {
                        case R.string.forum_post_delete:
                            // Deletes through the comment list; its result comes to this
                            // fragment's listener, which reloads the list on success.
                            commentList.DeleComment(currItem2.GetID());
                            break;
                        case R.string.read_report:
                            CMReportFragment fragment2 = CMReportFragment.newInstance(mCoreadID, currItem2.GetID(),"2");
                            ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment2);
                            break;
                    }
                    sheetDialog.dismiss();
                }
            }, authorStrIds2, callBack);
        }
        // The dialog is rebuilt, and currItem2 is set before show, so the click handler acts on
        // the comment that was tapped.
        sheetDialog = DialogUtils.createBottomSheetDialog(context, bottomSheetAdapter);
        currItem2 = commentListItem;
        bottomSheetAdapter.updateStrId(authorStrIds2);

        if (isHimSelf) {
            bottomSheetAdapter.updateStrId(authorStrIds2);
        } else {
            bottomSheetAdapter.updateStrId(normalStrIds2);
        }
        sheetDialog.show();
    }
}
