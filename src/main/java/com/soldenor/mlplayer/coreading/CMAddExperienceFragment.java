/*
 * Lets the user write a reading note about a book, attach up to nine photos, and send it either as
 * a new post or as an edit of an existing note. newInstance stores the mode and ids in arguments,
 * and onCreate reads them back. onActivityCreated wires the toolbar submit action and the
 * horizontal photo strip, then starts the loaders for the book header and, in edit mode, for the
 * existing note text. Loader results come back through OnUpdateDataFinish and OnRequestFinish. The
 * nested adapter owns the selected photo list and reports changes to the fragment through
 * onFragmentResult, using request codes shared with the picker and pager dialogs.
 */
package com.soldenor.mlplayer.coreading;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMAddExperience;
import com.soldenor.mlplayer.business.CMReadingBookDetailList;
import com.soldenor.mlplayer.business.CMReadingExpDetailList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TReadingBookDetailListItem;
import com.soldenor.mlplayer.business.TReadingExpDetailListItem;
import com.soldenor.mlplayer.hudong.CMChatAddUtils;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.photopicker.entity.Photo;
import com.soldenor.mlplayer.photopicker.fragment.ImagePagerFragment;
import com.soldenor.mlplayer.photopicker.fragment.PhotoPickerFragment;
import com.soldenor.mlplayer.ui.MyForegroundColorSpan;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Acts as the listener for three sources: the book-detail loader calls OnUpdateDataFinish, the
 * note submitter calls OnRequestFinish, and the photo dialogs and the adapter's delete button call
 * onFragmentResult.
 */
public class CMAddExperienceFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,IMCommon.IMSimpleResultListener, BaseActivity.OnFragmentResultListener {
    public static final int REQUEST_TO_PHOTOPICK = 14;          // 传递请求码，发送给photopick
    public static final int REQUEST_TO_UPDATE = 13;             // 删除图片后通知更新数量
    public static final int REQUEST_TO_PHOTOPAGER = 17;         // photopager请求码
    public static final int FLAG_REVIEW_DELETE = 15;            // 大图查看页面，允许删除
    /**
     * Used only as the denominator of the character counter built in afterTextChanged.
     */
    int MAX_LENGTH = 500;               // 限定文字输入长度
    /**
     * Mode 0 submits with PublishPost using the read and book ids. Mode 1 submits with EditPost
     * using mExperid, hides the photo area, and preloads the note's existing text.
     */
    int mMode = 0;                      // 0发布，1修改
    String mReadID;
    String mBookId;
    String mExperid;
    TextView textEditCount = null;
    EditText mEditDesc;
    LinearLayout faceLayout = null;
    View addPicView = null;
    RecyclerView recyclerBottom = null;
    BottomAdapter bottomAdapter = null;
    TextView textPhotoCount = null;

    SimpleDraweeView book;
    TextView title;
    TextView author;
    CMReadingBookDetailList bookDetails;
    CMReadingExpDetailList expDetail;
    CMAddExperience addExperience;

    /**
     * The values go into the argument Bundle so they survive recreation of the fragment. onCreate
     * reads them back under the same four keys.
     */
    public static CMAddExperienceFragment newInstance(int mode,String readid,String bookid,String experid) {
        CMAddExperienceFragment fragment = new CMAddExperienceFragment();
        Bundle args = new Bundle();
        args.putInt("mode",mode);
        args.putString("readid",readid);
        args.putString("bookid",bookid);
        args.putString("experid",experid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing mode falls back to 0, which means publish.
            mMode = args.getInt("mode",0);
            mReadID = args.getString("readid");
            mBookId = args.getString("bookid");
            mExperid = args.getString("experid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ui_addexperience, container, false);
        mEditDesc = (EditText)rootView.findViewById(R.id.editDesc);
        mEditDesc.addTextChangedListener(mTextWatcher);
        mEditDesc.setOnKeyListener(mOnKeyListener);
        textEditCount = (TextView)rootView.findViewById(R.id.textEditCount);
        faceLayout = (LinearLayout)rootView.findViewById(R.id.faceLayout);
        // The photo strip is inflated by CMChatAddUtils and appended to faceLayout. For that
        // reason the recycler and the count label are looked up inside addPicView rather than in
        // rootView.
        addPicView = CMChatAddUtils.getAddPic(getActivity(), faceLayout);
        faceLayout.addView(addPicView);
        recyclerBottom = (RecyclerView)addPicView.findViewById(R.id.recyclerBottom);
        textPhotoCount = (TextView)addPicView.findViewById(R.id.textPhotoCount);
        book =  rootView.findViewById(R.id.image);
        title = rootView.findViewById(R.id.title);
        author = rootView.findViewById(R.id.author);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        setTitle(mMode==0? R.string.read_xinde : R.string.read_xinde_edit);
        setMenu(R.menu.menu_commit_fb);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The text is trimmed, so leading and trailing whitespace is never sent.
                String text = mEditDesc.getText().toString().trim();
                CMGlobal.HideIME(getActivity(),mEditDesc);

                // The form data is cleared first, then every photo path in the strip is added in
                // list order. The request therefore carries the strip's contents as they are when
                // the button is tapped.
                addExperience.ClearFormData();
                for(int i = 0; i< bottomAdapter.getSize(); i++){
                    String filepath = bottomAdapter.getPath(i);
                    addExperience.AddPic(filepath);
                }
                if(0 == mMode) {
                    addExperience.PublishPost(mReadID, mBookId, text);
                }
                else{
                    addExperience.EditPost(mExperid,text);
                }
                // Cancelling the wait dialog calls addExperience.Cancel. Otherwise the dialog
                // stays up until OnRequestFinish calls cancelWait.
                startWait(getString(R.string.forum_publishing), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        addExperience.Cancel();
                    }
                });
                // Returning true marks the menu click as handled.
                return true;
            }
        });

        recyclerBottom.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The fragment is passed in as the result listener. The adapter holds it only weakly and
        // calls it from the dialogs and after each delete.
        bottomAdapter = new BottomAdapter(this);
        recyclerBottom.setAdapter(bottomAdapter);

        // Loaders that already exist are kept, and only their listener is set again, so callbacks
        // reach this fragment.
        if(null == bookDetails) {
            bookDetails = new CMReadingBookDetailList();
        }
        bookDetails.SetListener(this);

        if(null == addExperience) {
            addExperience = new CMAddExperience();
        }
        addExperience.SetListener(this);

        // In edit mode the existing note is loaded through experienceDetails instead of this
        // fragment. Its result therefore fills the editor rather than the book header.
        if(1 == mMode){
            faceLayout.setVisibility(View.GONE);
            if(null == expDetail){
                expDetail = new CMReadingExpDetailList();
            }
            expDetail.SetListener(experienceDetails);
            expDetail.RequestList(mExperid);
        }

        // The book request is posted to the view's queue, so it runs on a later main-thread turn
        // after onActivityCreated returns. It is skipped when there is no view.
        if (null != getView()) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    bookDetails.RequestList(mBookId);
                }
            });
        }
    }

    @Override
    public void OnUpdateDataProgress(int id) {

    }

    /**
     * Returns at once if the view is gone. Only code 0 refreshes the header, but showCallbackMsg
     * receives every code, 0 included.
     */
    @Override
    public void OnUpdateDataFinish(int errorcode){
        if (null == getView()) {
            return;
        }

        if(0 == errorcode) {
            updateUI();
        }

        showCallbackMsg(errorcode);
    }

    /**
     * Dismisses the wait dialog started by the submit action before the result is handled.
     */
    @Override
    public void OnRequestFinish(int errorcode) {
        if (null == getView()) {
            return;
        }

        cancelWait();

        // On success the editor and photo list are emptied, a toast is shown, and the page closes.
        if(0 == errorcode) {
            // 保存后，清空编辑框和图片列表
            bottomAdapter.clear();
            mEditDesc.setText("");
            toastShow(R.string.read_experience_public_success);
            finish();
        }

        showCallbackMsg(errorcode);
    }

    /**
     * Fills the header from the first detail item only. Nothing changes when the list is missing
     * or empty.
     */
    public void updateUI(){
        if(null == bookDetails || bookDetails.size() == 0){
            return;
        }

        TReadingBookDetailListItem t =  bookDetails.get(0);
        String url = t.GetPicUrl();
        book.setImageURI(Uri.parse(url));
        title.setText(getString(R.string.coread_bookname, t.GetBookName()));
        author.setText(getString(R.string.coread_bookname, t.GetAuthor()));
    }

    /**
     * Handles the edit-mode load. Setting the text triggers mTextWatcher, which updates the menu
     * and the counter for the loaded content.
     */
    IMCommon.IMUpdateDataListener experienceDetails = new IMCommon.IMUpdateDataListener() {
        @Override
        public void OnUpdateDataProgress(int id) {

        }

        @Override
        public void OnUpdateDataFinish(int errorcode){

            // The error code is not checked here: an empty or missing list simply leaves the
            // editor as it was.
            if (null == expDetail || expDetail.size() == 0) {
                return;
            }

            TReadingExpDetailListItem item = expDetail.get(0);
            mEditDesc.setText(item.GetContent());
        }
    };

    /**
     * temp keeps the text as it was before each change, so afterTextChanged can tell an insertion
     * from a deletion by comparing lengths.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private String temp = "";

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            temp = charSequence.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text calls setMenu with 0 instead of a menu resource, and any text shows
            // menu_commit. The toolbar therefore switches when the first character is typed or the
            // last one is removed.
            if(s.length() <= 0){
                setMenu(0);
            }
            else{
                setMenu(R.menu.menu_commit);
            }
            // 输入新内容时，光标所在的彩色标记被取消
            if (s.length() > temp.length()) {
                // This branch runs only when the text grew. If the caret sits inside a colored
                // span, the color is dropped but the text is kept. Example: a span covering 3 to 7
                // with the caret at 5 gives 3 < 5 and 7 >= 5, so the span is removed. With the
                // caret at 3 the start test fails and the span stays.
                int currentPosition = mEditDesc.getSelectionStart();
                Editable spanableInfo = mEditDesc.getText();
                // With the caret at position 0 this returns from afterTextChanged entirely, so the
                // counter line below is not reached for that change.
                if (currentPosition <= 0) {
                    return;
                }
                ForegroundColorSpan[] spans =
                        spanableInfo.getSpans(0, currentPosition, ForegroundColorSpan.class);
                if (spans.length > 0) {
                    // Only the last span that getSpans returns is tested against the caret.
                    ForegroundColorSpan span = spans[spans.length - 1];
                    if (spanableInfo.getSpanStart(span) < currentPosition && spanableInfo.getSpanEnd(span) >= currentPosition) {
                        removeSpan(spanableInfo, span);
                    }
                }
            }
            // The counter is rendered as HTML from content_continue, filled with the current
            // length and MAX_LENGTH.
            textEditCount.setText(Html.fromHtml(getString(R.string.content_continue,s.length(),MAX_LENGTH)));
        }
    };

    /**
     * When delete is pressed with the caret inside a colored span or at its end, the whole span's
     * text is removed in one step and the key is consumed. Example: a span over 3 to 7 with the
     * caret at 7 deletes characters 3 to 7 at once. Returning false lets the editor delete a
     * single character as usual.
     */
    View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Only ACTION_DOWN is handled, so one press acts once instead of on both key down and
            // key up.
            if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                int currentPosition = mEditDesc.getSelectionStart();
                Editable spanableInfo = mEditDesc.getText();
                if (currentPosition <= 0) {
                    return false;
                }
                ForegroundColorSpan[] spans =
                        spanableInfo.getSpans(0, currentPosition, ForegroundColorSpan.class);
                if (spans.length > 0) {
                    ForegroundColorSpan span = spans[spans.length - 1];
                    //      如果位置是光标处
                    if (spanableInfo.getSpanStart(span) < currentPosition && spanableInfo.getSpanEnd(span) >= currentPosition) {
                        removeEdit(spanableInfo, span);
                        return true;
                    }
                }
            }
            return false;
        }

    };

    private void removeSpan(Editable spanableInfo, ForegroundColorSpan span) {
        // The cast requires every ForegroundColorSpan in this editor to be a
        // MyForegroundColorSpan. Any other kind would throw a ClassCastException here.
        removeList((String) ((MyForegroundColorSpan) span).getTag());

        spanableInfo.removeSpan(span);
    }

    private void removeEdit(Editable spanableInfo, ForegroundColorSpan span) {
        removeList((String) ((MyForegroundColorSpan) span).getTag());

        // The span's bounds are read and its text deleted before the span itself is removed. Once
        // removed, getSpanStart and getSpanEnd would return -1.
        spanableInfo.delete(spanableInfo.getSpanStart(span),
                spanableInfo.getSpanEnd(span));
        spanableInfo.removeSpan(span);
    }

    private void removeList(String tag) {

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_TO_UPDATE comes from the adapter's delete button with null data. The adapter has
        // already notified itself, so only the count label is refreshed here.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TO_UPDATE) {
            updatePhotoCount();
        }

        // The pager returns the photos still selected, and addAll replaces the list with them.
        // When data is null, the list is kept but still refreshed.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TO_PHOTOPAGER) {
            // remove delete photo
           if (data != null) {
               ArrayList<Photo> photos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
               bottomAdapter.addAll(photos);
           }
           updatePhotoCount();
           bottomAdapter.notifyDataSetChanged();
        }

        // Picked photos are appended after the existing ones, then the count and the strip are
        // refreshed.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TO_PHOTOPICK) {
            if (data != null) {
                ArrayList<Photo> photos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                bottomAdapter.compressAll(photos, getActivity());
            }
            updatePhotoCount();
            bottomAdapter.notifyDataSetChanged();
        }
    }

    // 更新照片数量显示
    private void updatePhotoCount() {
        if (null != textPhotoCount) {
            // Shows the count as "n/9". The 9 matches BottomAdapter.MAX_COUNT.
            textPhotoCount.setText(bottomAdapter.getSize()+"/9");
        }
    }

    /**
     * Shows the photos followed by a trailing add tile while there are fewer than MAX_COUNT
     * photos. Example: 3 photos give 4 items, and index 3 is the add tile. 9 photos give 9 items
     * and no add tile.
     */
    public static class BottomAdapter extends  RecyclerView.Adapter<BottomAdapter.BottomHolder> {
        private ArrayList<Photo> photos = null;


        private XRecyclerView.OnItemClickListener onItemClickListener = null;
        /**
         * A weak reference, so the adapter does not keep the fragment alive. It is resolved each
         * time a dialog is opened or a delete is reported.
         */
        WeakReference<BaseActivity.OnFragmentResultListener> resultListenerWeakReference = null;
        public static final int MAX_COUNT = 9;

        public BottomAdapter(BaseActivity.OnFragmentResultListener _listener) {
            resultListenerWeakReference = new WeakReference<BaseActivity.OnFragmentResultListener>(_listener);
            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    // A tap on the add tile opens the picker with the remaining quota, for example
                    // 9 minus 6 photos gives 3. Any other tap opens the pager at that photo with
                    // deletion allowed.
                    if (photos.size() < MAX_COUNT && position == getItemCount()-1) {
                        PhotoPickerFragment fragment =
                                PhotoPickerFragment.newInstance(true, false, 4, MAX_COUNT-photos.size());
                        ((BaseActivity)itemView.getContext()).startDialogFragmentForResult(fragment, REQUEST_TO_PHOTOPICK, resultListenerWeakReference.get());
                    } else {
                        ImagePagerFragment fragment = ImagePagerFragment.newInstance(photos, position, FLAG_REVIEW_DELETE);
                        ((BaseActivity)itemView.getContext()).startDialogFragmentForResult(fragment, REQUEST_TO_PHOTOPAGER, resultListenerWeakReference.get());
                    }
                }
            };

            photos = new ArrayList<Photo>();
        }
        @Override
        public BottomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_forum_addimage, parent, false);
            return new BottomHolder(v, onItemClickListener);
        }

        @Override
        public void onBindViewHolder(BottomHolder holder, final int position) {
            // The add-tile test matches the one in the click listener, so the tile shows only the
            // add layout and photo items show the image and the delete button.
            if (photos.size() < MAX_COUNT && position == getItemCount()-1) {
                holder.picaddlayout.setVisibility(View.VISIBLE);
                holder.btnDelete.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.picaddlayout.setVisibility(View.GONE);
                holder.btnDelete.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.VISIBLE);

                // Loads the photo from its local file path, decoded at 160 by 160 and rendered
                // progressively.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(photos.get(position).getPath()))).setProgressiveRenderingEnabled(true).setResizeOptions(new ResizeOptions(160, 160)).build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setControllerListener(new CMChatFragment.MyControllerListener(holder.imageView)).build();
                holder.imageView.setController(controller);

                // 删除
                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps that resolve to the add tile's index or beyond are ignored.
                        if(holder.getAdapterPosition() >= photos.size()) {
                            return ;
                        }

                        int removePos = holder.getAdapterPosition();
                        // When the list was full there was no add tile, and removing a photo
                        // brings it back, so the item count stays the same. Example: 9 photos with
                        // no tile become 8 photos plus the tile, still 9 items. The whole set is
                        // refreshed in that case. Otherwise a single removal is animated.
                        boolean wasFull = photos.size() >= MAX_COUNT;
                        photos.remove(removePos);
                        if (wasFull) {
                            notifyDataSetChanged();
                        } else {
                            notifyItemRemoved(removePos);
                        }

                        // Tells the fragment, through the same entry point the dialogs use, to
                        // refresh the count label.
                        resultListenerWeakReference.get().onFragmentResult(REQUEST_TO_UPDATE, Activity.RESULT_OK, null);
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // When there is no list, only the add tile is shown.
            if (photos == null) {
                return 1;
            } else if (photos.size() < MAX_COUNT) {
                return photos.size()+1;
            } else {
                return photos.size();
            }
        }

        public void clear() {
            photos.clear();
            this.notifyDataSetChanged();
        }

        /**
         * Appends the picked photos after the existing ones. The caller issues the change
         * notification.
         */
        public void compressAll(List<Photo> _photos, Context context) {
            photos.addAll(_photos);
        }

        /**
         * Replaces the whole list with the given photos without notifying. The caller refreshes
         * the view.
         */
        public void addAll(Collection<Photo> _photos) {
            photos.clear();
            photos.addAll( _photos );
        }

        public int getSize() {
            return photos.size();
        }

        public String getPath(int index) {
            return photos.get(index).getPath();
        }

        /**
         * One layout serves both photo items and the add tile. onBindViewHolder toggles visibility
         * to switch between them.
         */
        public static class BottomHolder extends XRecyclerView.ViewHolder {
            // 预览图片用
            SimpleDraweeView imageView = null;
            ImageButton btnDelete = null;

            RelativeLayout picaddlayout = null;
            public BottomHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
                super(itemView);

                imageView = (SimpleDraweeView)itemView.findViewById(R.id.imageView);
                btnDelete = (ImageButton)itemView.findViewById(R.id.btnDelete);

                picaddlayout = (RelativeLayout)itemView.findViewById(R.id.picaddlayout);

                // The same adapter-owned click listener is attached to every holder and receives
                // the holder's position.
                this.setOnItemClickListener(onItemClickListener);
            }


        }
    }

}
