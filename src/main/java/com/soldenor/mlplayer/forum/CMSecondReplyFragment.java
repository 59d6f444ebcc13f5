/*
 * Shows one forum reply with its second-level replies and lets the user answer it.
 * onActivityCreated loads the reply, then its post, then the post author, wires up the comment
 * box, and starts the first list load through ReplayAdapter. ReplayAdapter's onRefresh and
 * onLoadMore fill a CMPostSecondReplyList, and its rows are a header for the reply followed by
 * each second reply. Experts picked in a contacts dialog are kept in expertList and shown as
 * colored '@name' spans in the editor; a text watcher and a delete-key listener keep the list and
 * the spans in step. The fragment registers itself as listener on postReplyItem and postReplyList,
 * and OnRating and OnRequestFinish react to results by rebinding rows and resetting the editor.
 */
package com.soldenor.mlplayer.forum;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMContactsFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMQAAskFragment;
import com.soldenor.mlplayer.business.CMPostReplyList;
import com.soldenor.mlplayer.business.CMPostSecondReplyList;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TPersonItem;
import com.soldenor.mlplayer.business.TPostItem;
import com.soldenor.mlplayer.business.TPostReplyItem;
import com.soldenor.mlplayer.business.TSecondReplyItem;
import com.soldenor.mlplayer.forum.adapter.PaidAdapter;
import com.soldenor.mlplayer.forum.adapter.PicAdapter;
import com.soldenor.mlplayer.hudong.FaceUtils;
import com.soldenor.mlplayer.ui.BottomSheetDialogCustom;
import com.soldenor.mlplayer.ui.MyForegroundColorSpan;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the rating and simple-result listener interfaces so it can pass itself to
 * postReplyItem and postReplyList, and the fragment-result listener so the contacts picker can
 * hand back a chosen expert.
 */
public class CMSecondReplyFragment extends BaseFragment implements IMCommon.IMRatingListener, BaseActivity.OnFragmentResultListener, IMCommon.IMSimpleResultListener {

    /**
     * Argument keys read back in onActivityCreated; the search key value is passed to RequestList
     * on every refresh.
     */
    public static final String ARGS_POSTID = "postID";
    public static final String ARGS_REPLYID = "replyID";
    public static final String ARGS_SEARCHKEY = "key";

    /**
     * Upper bound on the trimmed reply length checked in replyMsg: 500 non-blank characters pass,
     * 501 are rejected.
     */
    private static final int COMMENT_MAX = 500;

    private EditText mEditComment = null;

    private String mPostID = null;
    private String mReplyID = null;
    private String mKey = "";

    private XRecyclerView mListView = null;

    private ReplayAdapter mAdapter = null;

    private RelativeLayout rCommit = null;
    /**
     * Read from an "enableComment" argument that neither newInstance writes, so it stays true
     * unless a caller adds that key to the arguments.
     */
    boolean mEnableComment = true;
    private Button mBtnCommit = null;
    ImageButton mBtnFace, mAnonmous, mExpert;
    View faceView = null;
    LinearLayout faceLayout = null;
    /**
     * Experts picked for the reply being typed. Each entry should match one colored span in
     * mEditComment tagged with its expertId; onFragmentResult adds both, removeList drops the
     * entry, and replyMsg joins the IDs into a comma list.
     */
    private List<CMQAAskFragment.ExpertBean> expertList = null;

    /**
     * Holds ANONMOUS or NONANONMOUS; toggled by the anonymous button and reset after a successful
     * reply.
     */
    String isAnonmous = null;
    /**
     * Post author's username, compared with each second reply's username to mark the author's own
     * replies.
     */
    String authorUsername;
    TPostReplyItem postReplyItem = null;
    TPostItem postItem = null;
    private CMPostReplyList postReplyList = null;

    /**
     * The two values sent as the anonymity flag to PublishSecondReply.
     */
    public final static String ANONMOUS = "1";
    public final static String NONANONMOUS = "0";

    /**
     * Same as the three-argument factory with an empty search key.
     */
    public static CMSecondReplyFragment newInstance(String postID, String replyID) {
        CMSecondReplyFragment fragment = new CMSecondReplyFragment();

        Bundle args = new Bundle();
        args.putString(ARGS_POSTID, postID);
        args.putString(ARGS_REPLYID, replyID);
        args.putString(ARGS_SEARCHKEY, "");
        fragment.setArguments(args);

        return fragment;
    }

    public static CMSecondReplyFragment newInstance(String postID, String replyID, String key) {
        CMSecondReplyFragment fragment = new CMSecondReplyFragment();

        Bundle args = new Bundle();
        args.putString(ARGS_POSTID, postID);
        args.putString(ARGS_REPLYID, replyID);
        args.putString(ARGS_SEARCHKEY, key);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_forum_secondrepaly, container, false);
    }

    /**
     * Order matters here: the reply must be refreshed before its set ID can find the post, and the
     * post before its author UID can find the author record, since each step reads an ID from the
     * item loaded before it.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        setLeftBack();
        setTitle(getString(R.string.replay));

        Bundle bd = getArguments();
        isAnonmous = NONANONMOUS;
        mEnableComment = bd.getBoolean("enableComment", true);

        rCommit = (RelativeLayout) getView().findViewById(R.id.commitrepaly);
        // Hiding rCommit removes the whole input bar, including the send, face, anonymous and
        // expert buttons.
        if (mEnableComment == false) {
            rCommit.setVisibility(View.GONE);
        } else {
            rCommit.setVisibility(View.VISIBLE);
        }
        setMenu(0);

        mListView = (XRecyclerView) getView().findViewById(R.id.list);

        Bundle args = getArguments();
        if (args != null) {
            mPostID = args.getString(ARGS_POSTID);
            mReplyID = args.getString(ARGS_REPLYID);
            mKey = args.getString(ARGS_SEARCHKEY);
        }

        // The reply shown in the header row; the fragment is registered as its listener.
        postReplyItem = new TPostReplyItem();
        postReplyItem.SetID(mReplyID);
        postReplyItem.Refresh();

        postReplyItem.SetListener(null, this);

        // The post is located through the reply's set ID; its author record supplies
        // authorUsername.
        postItem = new TPostItem();
        postItem.SetID(postReplyItem.GetSetID());
        postItem.Refresh();

        TPersonItem cMy = new TPersonItem();
        cMy.SetID(postItem.GetAuthorUID());
        cMy.Refresh();

        // Reply list of the whole post, used here to set a best answer; this fragment is its
        // listener.
        postReplyList = new CMPostReplyList();
        postReplyList.SetSetID(postItem.GetID());
        postReplyList.SetListener(null, this);

        authorUsername = cMy.GetUsername();

        mEditComment = (EditText) getView().findViewById(R.id.edit);
        mEditComment.setHint(getString(R.string.addrepaly));
        mEditComment.addTextChangedListener(mTextWatcher);
        mEditComment.setOnKeyListener(mOnKeyListener);
        mBtnCommit = (Button) rCommit.findViewById(R.id.replaycomit);
        // Send starts disabled; both text watchers enable it once the editor holds any character,
        // even spaces only, which replyMsg still rejects after trimming.
        mBtnCommit.setEnabled(false);
        mEditComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    mBtnCommit.setEnabled(false);
                } else {
                    mBtnCommit.setEnabled(true);
                }
            }
        });

        faceLayout = (LinearLayout) getView().findViewById(R.id.faceLayout);
        mBtnFace = (ImageButton) getView().findViewById(R.id.face);
        mAnonmous = (ImageButton) getView().findViewById(R.id.anonmous);
        mExpert = (ImageButton) getView().findViewById(R.id.expert);
        // Connects the face picker to faceLayout and the editor; replyMsg hides every child of
        // faceLayout before sending.
        faceView = FaceUtils.getInstance(getContext()).registFace(getActivity(), faceLayout, mEditComment, mBtnFace, 1);

        // The adapter is also the list's refresh and load-more listener, so refreshData calls its
        // onRefresh.
        mAdapter = new ReplayAdapter();
        mListView.setmIXListViewListener(mAdapter);
        mListView.setAdapter(mAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.setItemAnimator(new DefaultItemAnimator());

        mListView.setShowEmpty(false);

        // The first refresh is posted to the main looper so it runs after setup finishes; the
        // getView check skips it if the view was destroyed in the meantime.
        Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null)
                    return;

                mListView.refreshData();
            }
        });

        // Toggles the button's selected state and the anonymity flag together, so the flag always
        // follows the visible state.
        mAnonmous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAnonmous.isSelected()) {
                    mAnonmous.setSelected(false);
                    isAnonmous = NONANONMOUS;
                } else {
                    mAnonmous.setSelected(true);
                    isAnonmous = ANONMOUS;
                }
            }
        });

        // expertList is a field and outlives a destroyed view, so it is emptied to match the newly
        // inflated, empty editor.
        if (null == expertList) {
            expertList = new ArrayList<>();
        }
        expertList.clear();
        // Opens the contacts picker as a dialog with request code 12, scoped to the post's
        // category; the pick comes back through onFragmentResult.
        mExpert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("category", postItem.GetCategoryID());
                bundle.putString("flag", "forum");
                CMContactsFragment cmContactsFragment = CMContactsFragment.newInstance(bundle, 1);
                ((BaseActivity) getActivity()).startDialogFragmentForResult(cmContactsFragment, 12, CMSecondReplyFragment.this);
            }
        });

        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replyMsg(isAnonmous);
            }
        });

        // The anonymous toggle is shown only when the post allows anonymous replies; otherwise
        // isAnonmous stays NONANONMOUS.
        if (postItem.GetEnableAnonymous()) {
            mAnonmous.setVisibility(View.VISIBLE);
        } else {
            mAnonmous.setVisibility(View.GONE);
        }
    }

    /**
     * Handles results reported to this fragment as rating listener. The type picks the branch and
     * val 0 means success in each one; codes -39, -13 and, for any type, -26 set toastStr before
     * the shared showCallbackMsg call, which gets val and the reply item's result data.
     */
    @Override
    public void OnRating(int type, int val) {
        if (getView() == null)
            return;

        cancelWait();

        // On success, type 1124 shows the delete message, sets the activity result to -1
        // (Activity.RESULT_OK) and closes the screen.
        if (type == 1124) {
            if (val == 0) {
                toastShow(R.string.forum_post_delete_success);
                getActivity().setResult(-1);
                finish();
            }
        } else if (type == 1131) {
            if (val == 0) {
                toastShow(R.string.forum_like_success);
            }
        } else if (type == 1132) {
            if (val == 0) {
                toastShow(R.string.forum_post_pay_success);
            } else if (val == -39) {
                toastStr = getString(R.string.forum_post_pay_error);
            }
        } else if (type == 1122) {
            // On success, type 1122 reloads the list, then resets anonymity, editor text and
            // picked experts. Setting the text to empty also runs the text watchers, which disable
            // send.
            if (val == 0) {
                mListView.refreshData();
                toastShow(R.string.forum_post_reply_reply_succsess);
                mAnonmous.setSelected(false);
                isAnonmous = NONANONMOUS;
                mEditComment.setText("");
                expertList.clear();
            } else if (val == -13) {
                toastStr = getString(R.string.forum_publish_error_shutup);
            }
        }

        if (val == -26) {
            toastStr = getString(R.string.forum_reply_not_exist);
        }

        // Rebinds every row after any outcome, success or failure.
        if (null != mAdapter)
            mAdapter.notifyDataSetChanged();

        showCallbackMsg(val, postReplyItem != null ? postReplyItem.Get_sResult_Data() : "");
    }

    /**
     * Handles simple results for the objects that registered this fragment. On errCode 0 the post
     * is marked resolved and saved, the header reply gets answer flag 1, rows are rebound, and -1
     * is passed to the hosting BaseActivity as fragment result.
     */
    @Override
    public void OnRequestFinish(int errCode) {
        if (getView() == null)
            return;

        cancelWait();

        if (errCode == 0) {
            if (postItem != null) {
                postItem.SetIsResolved(true);
                postItem.Update();
            }
            if (postReplyItem != null) {
                // Answer flag 1 on the header reply is what the author branch of
                // showBottomSheetDialog checks to offer the menu without delete.
                postReplyItem.SetAnswerflag(1);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            ((BaseActivity) getActivity()).setFragmentResult(-1);
        }

        showCallbackMsg(errCode);
    }

    /**
     * Receives the expert picked in the contacts dialog; any result other than -1 is ignored. The
     * pick is wrapped in an ExpertBean and, unless an equal bean is already listed, added to
     * expertList and inserted into the editor as a colored mention.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode != -1)
            return;

        if (requestCode == 12) {
            Bundle bundle = data.getBundleExtra("name");
            String expertId = bundle.getString("expertId");
            String name = bundle.getString("expertName");
            MyForegroundColorSpan span;
            final CMQAAskFragment.ExpertBean extraPickBean = new CMQAAskFragment.ExpertBean();
            extraPickBean.expertId = expertId;
            extraPickBean.expertName = name;
            if (expertList == null)
                expertList = new ArrayList<>();

            // The duplicate check relies on ExpertBean.equals; a duplicate is neither listed again
            // nor inserted as text.
            boolean isReduplicated = false;
            int size = expertList.size();
            for (int i = 0; i < size; i++) {
                if (expertList.get(i).equals(extraPickBean)) {
                    isReduplicated = true;
                    break;
                }
            }
            if (!isReduplicated) {
                expertList.add(extraPickBean);
                // Example: the name 'Li' gives '@Li ' of length 4, and the span covers 0..3, so
                // '@Li' is colored and the trailing space is plain. Being INCLUSIVE_EXCLUSIVE, the
                // span grows when text is inserted at its start but not at its end.
                SpannableString spannableString = new SpannableString("@" + extraPickBean.expertName + " ");
                span = new MyForegroundColorSpan(getActivity().getResources().getColor(R.color.theme_normal));
                // The tag links the span back to its expertList entry for removeSpan and
                // removeEdit.
                span.setTag(expertId);
                spannableString.setSpan(span, 0, spannableString.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                Editable editable = mEditComment.getEditableText();//获取EditText的text
                int index = mEditComment.getSelectionStart();//获取光标所在位置
                // A negative selection start means there is no cursor, so the mention goes at the
                // end of the text.
                if (index < 0) {
                    editable.append(spannableString);
                } else {
                    editable.insert(index, spannableString); //光标所在位置插入文字
                }
            }
        }
    }

    /**
     * Drops the expert from expertList and uncolors the mention while its characters stay in the
     * editor. The cast requires a MyForegroundColorSpan, the kind onFragmentResult creates.
     */
    private void removeSpan(Editable editable, ForegroundColorSpan span) {
        String expertId = (String) ((MyForegroundColorSpan) span).getTag();
        removeList(expertId);
        editable.removeSpan(span);
    }

    /**
     * Removes the first entry whose expertId equals the given ID; an unknown ID leaves the list
     * unchanged. expertId must be non-null because equals is called on it.
     */
    private void removeList(String expertId) {
        if (expertList != null) {
            int size = expertList.size();
            int index = -1;
            for (int i = 0; i < size; i++) {
                if (expertId.equals(expertList.get(i).expertId)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                expertList.remove(index);
            }
        }
    }

    /**
     * Deletes the mention's characters along with its list entry and span. Start and end are read
     * while the span is still attached; removing it first would make getSpanStart and getSpanEnd
     * return -1.
     */
    private void removeEdit(Editable editable, ForegroundColorSpan span) {
        String expertId = (String) ((MyForegroundColorSpan) span).getTag();
        removeList(expertId);
        editable.delete(editable.getSpanStart(span), editable.getSpanEnd(span));
        editable.removeSpan(span);
    }

    /**
     * Keeps the send button in step with the text and turns a mention back into plain text when
     * the user types inside it.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        String temp = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot of the text before each change, so afterTextChanged can tell insertions
            // from deletions.
            temp = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                mBtnCommit.setEnabled(false);
            } else {
                mBtnCommit.setEnabled(true);
            }
            // Example: with '@Li ' and its span at 0..3, typing 'x' between 'L' and 'i' gives
            // '@Lxi ', the span grows to 0..4 and the cursor sits at 3; since 0 < 3 and 4 >= 3,
            // the span and expert are dropped and the text stays as typed. Typing after the space
            // leaves the cursor past the span end, so nothing is removed.
            if (s.length() > temp.length()) {   //输入了新文字
                int startIndex = mEditComment.getSelectionStart();//获取光标所在位置
                Editable mEditable = mEditComment.getText();
                if (startIndex <= 0) return;
                // Only the last element of the returned array is tested against the cursor.
                ForegroundColorSpan ds[] = mEditable.getSpans(0, startIndex, ForegroundColorSpan.class);//获取所有隐藏的span
                if (ds.length > 0) {
                    ForegroundColorSpan data = ds[ds.length - 1];//获取最后一个ForegroundColorSpan
                    int length = mEditable.getSpanStart(data);//获取此ForegroundColorSpan初始位置
                    int length_end = mEditable.getSpanEnd(data);//获取此ForegroundColorSpan结束位置
                    if (length < startIndex && length_end >= startIndex) {//判断此ForegroundColorSpan是否在光标所在位置
                        removeSpan(mEditable, data);//删除span
                        return;
                    }
                }
            }
        }
    };

    /**
     * Validates the editor text and publishes it as a second reply to mReplyID with the anonymity
     * flag and the comma-joined expert IDs.
     */
    private void replyMsg(String isAnonmous) {
        for (int i = 0; i < faceLayout.getChildCount(); i++) {
            faceLayout.getChildAt(i).setVisibility(View.GONE);
        }
        CMGlobal.HideIME(getActivity(), mEditComment);
        // Both length checks use the trimmed text, but the untrimmed text is what gets published.
        if (mEditComment.getText().toString().trim().length() == 0) {
            toastShow(R.string.content_isempty);
            return;
        } else if (mEditComment.getText().toString().trim().length() > COMMENT_MAX) {
            toastShow(getString(R.string.content_over, COMMENT_MAX));
            return;
        }

        // Cancelling the wait dialog cancels the pending request on postReplyItem.
        startWait(R.string.forum_publishing, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                postReplyItem.Cancel();
            }
        });

        // Joins IDs with commas and no trailing comma: ["a","b","c"] gives "a,b,c", one entry
        // gives "a", and an empty list gives "".
        String expertIdsStr = "";
        if (null != expertList) {
            for (int i = 0; i < expertList.size(); i++) {
                if (i == expertList.size() - 1) {
                    expertIdsStr = expertIdsStr + expertList.get(i).expertId;
                    break;
                }
                expertIdsStr = expertIdsStr + expertList.get(i).expertId + ",";
            }
        }

        // The listener is set again right before publishing; the 1122 branch of OnRating is where
        // a successful reply refreshes the list and resets the editor.
        postReplyItem.SetListener(null, this);
        postReplyItem.PublishSecondReply(mEditComment.getText().toString(), isAnonmous, expertIdsStr);
    }

    /**
     * Cancels the reply list and detaches its listener before the view goes away, then drops the
     * reference.
     */
    @Override
    public void onDestroyView() {
        if (postReplyList != null) {
            postReplyList.Cancel();
            postReplyList.SetListener(null, null);
            postReplyList = null;
        }
        super.onDestroyView();
    }

    /**
     * Makes a backspace inside a mention delete the whole mention in one step instead of one
     * character.
     */
    View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                //监听删除键，主要判断是不是删除@用户
                int index = mEditComment.getSelectionStart();//获取光标所在位置
                Editable mEditable = mEditComment.getText();
                // With the cursor at the very start there is nothing before it to delete, so the
                // key is left to default handling.
                if (index <= 0) {//如果没有删除位置
                    return false;
                }
                ForegroundColorSpan ds[] = mEditable.getSpans(0, index, ForegroundColorSpan.class);//获取所有隐藏的span
                if (ds.length > 0) {
                    ForegroundColorSpan data = ds[ds.length - 1];//获取最后一个ForegroundColorSpan
                    int length = mEditable.getSpanStart(data);//获取此ForegroundColorSpan初始位置
                    int length_end = mEditable.getSpanEnd(data);//获取此ForegroundColorSpan结束位置
                    // Example: with '@Li ' and its span at 0..3, a cursor at 3 gives 0 < 3 and 3
                    // >= 3, so '@Li' is deleted and true consumes the key, leaving only the space.
                    // A cursor at 4 fails 3 >= 4, so the normal backspace removes the space.
                    if (length < index && length_end >= index) {//判断此ForegroundColorSpan是否在光标所在位置
                        removeEdit(mEditable, data);//删除span
                        return true;
                    }
                    // A span lies before the cursor but does not touch it, so the ordinary
                    // one-character delete goes ahead.
                    return false;
                }
            }
            return false;
        }
    };

    /**
     * Row for a second reply. The inflated layout's root must itself be a TextView, because
     * itemView is cast to one directly.
     */
    public static class ViewHolder extends XRecyclerView.ViewHolder {

        TextView desc;

        public ViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);

            desc = (TextView) itemView;

            setOnItemClickListener(listener);
        }

    }

    /**
     * Header row showing the reply being answered: avatar, name, level, date, text and picture
     * grid.
     */
    public static class HeadHolder extends XRecyclerView.ViewHolder {

        SimpleDraweeView imageLeft;
        TextView textReplyName, textzan, delete, textLv, textPubdate, textDesc;
        GridView gridPic;

        public HeadHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);

            imageLeft = (SimpleDraweeView) itemView.findViewById(R.id.leftimage);
            textReplyName = (TextView) itemView.findViewById(R.id.textReplyName);
            textzan = (TextView) itemView.findViewById(R.id.textzan);
            delete = (TextView) itemView.findViewById(R.id.delete);
            textLv = (TextView) itemView.findViewById(R.id.textLv);
            textPubdate = (TextView) itemView.findViewById(R.id.textPubdate);
            textDesc = (TextView) itemView.findViewById(R.id.textDesc);
            gridPic = (GridView) itemView.findViewById(R.id.gridPic);

            setOnItemClickListener(listener);
        }

    }

    /**
     * Adapter and load listener for the list. Position 0 is the header, position 1 the first
     * second reply with its own layout, and later positions the remaining replies, each mapped to
     * mSecondReplyList index position - 1. It also builds the reply's action bottom sheet.
     */
    public class ReplayAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements IMCommon.IMUpdateDataListener, XRecyclerView.IXListViewListener {


        public static final int VIEW_TYPE_HEAD = 1;
        public static final int VIEW_TYPE_CONTENT = 2;
        public static final int VIEW_TYPE_FIRST = 3;

        /**
         * Created on the first onRefresh; while it is null the list shows the header only and
         * hasMore returns false.
         */
        CMPostSecondReplyList mSecondReplyList = null;
        XRecyclerView.OnItemClickListener onItemClickListener = null;

        public ReplayAdapter() {

            // Tapping the header clears the editor; tapping a second reply fills it with a
            // reply-to text built from that reply's full name. In both cases the cursor moves to
            // the end.
            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (position == 0) {
                        mEditComment.setText("");
                        mEditComment.setSelection(mEditComment.getText().length());
                        return;
                    }
                    TSecondReplyItem item = getItem(position);
                    String receiver = getString(R.string.forum_post_secondreply, item.GetReplyFullname());
                    mEditComment.setText(receiver);
                    mEditComment.setSelection(mEditComment.getText().length());
                }
            };

        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (VIEW_TYPE_HEAD == viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_forum_post_second_head, parent, false);

                return new HeadHolder(view, onItemClickListener);
            } else if (viewType == VIEW_TYPE_FIRST) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_secondreply_first, parent, false);

                return new ViewHolder(view, onItemClickListener);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_secondreply, parent, false);

                return new ViewHolder(view, onItemClickListener);
            }
        }

        /**
         * Example: with three second replies, position 0 is the head, 1 is the first reply and 2
         * and 3 are content rows.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return VIEW_TYPE_HEAD;
            else if (position == 1)
                return VIEW_TYPE_FIRST;
            return VIEW_TYPE_CONTENT;
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeadHolder) {
                HeadHolder pHeadViewHoder = (HeadHolder) holder;

                // The header's author record is looked up from the reply's UID each time the row
                // is bound.
                TPersonItem person = new TPersonItem();
                person.SetID(postReplyItem.GetReplyUID());
                person.Refresh();

                pHeadViewHoder.imageLeft.setImageURI(Uri.parse(person.GetIcon()));
                pHeadViewHoder.textReplyName.setText(person.GetFullname());

                if (TextUtils.isEmpty(person.GetLevel())) {
                    pHeadViewHoder.textLv.setVisibility(View.GONE);
                } else {
                    pHeadViewHoder.textLv.setText(person.GetLevel());
                    pHeadViewHoder.textLv.setVisibility(View.VISIBLE);
                }

                pHeadViewHoder.textPubdate.setText(Utils.convertTimeRules(postReplyItem.GetPubdate(), new WeakReference<Context>(getContext())));

                pHeadViewHoder.textDesc.setText(FaceUtils.getInstance(getActivity()).addSpan(getContext(), postReplyItem.GetDesc()));

                // The picture adapter is created the first time a grid is bound and reused
                // afterwards, with updatePics feeding it the current pictures.
                PicAdapter picAdapter = null;
                if (pHeadViewHoder.gridPic.getAdapter() == null) {
                    picAdapter = new PicAdapter(postReplyItem.GetPictures(), pHeadViewHoder.gridPic);
                    pHeadViewHoder.gridPic.setAdapter(picAdapter);
                    pHeadViewHoder.gridPic.setOnItemClickListener(picAdapter);
                } else {
                    picAdapter = (PicAdapter) pHeadViewHoder.gridPic.getAdapter();
                }
                picAdapter.updatePics(postReplyItem.GetPictures(), pHeadViewHoder.gridPic, true);

                // The grid is hidden when the reply has no pictures, so no empty space is left.
                if (picAdapter.getCount() == 0) {
                    pHeadViewHoder.gridPic.setVisibility(View.GONE);
                } else {
                    pHeadViewHoder.gridPic.setVisibility(View.VISIBLE);
                }

            } else {
                ViewHolder viewHolder = (ViewHolder) holder;

                TSecondReplyItem secondReplyItem = getItem(position);

                // The author flag is true only when the reply's username equals the post author's
                // and is not the anonymity placeholder username; an anonymous reply by the author
                // is therefore not marked.
                viewHolder.desc.setText(Utils.getSecondSpannable(secondReplyItem.GetReplyFullname(),
                        !secondReplyItem.GetReplyUsername().equals(authorUsername) || secondReplyItem.GetReplyUsername().equals(viewHolder.itemView.getContext().getString(R.string.pref_username_anonymity)) ? false : true
                        , secondReplyItem.GetDesc()
                        , Utils.convertTimeRules(secondReplyItem.GetPubdate(), new WeakReference<Context>(getContext()))
                        , getActivity()));

            }
        }

        /**
         * Position 0 is the header and has no list item, so it yields null; other positions shift
         * down by one.
         */
        public TSecondReplyItem getItem(int position) {
            if (position == 0)
                return null;

            return mSecondReplyList.get(position - 1);
        }

        /**
         * Zero rows without a reply item, the header alone before the list exists, otherwise the
         * header plus every loaded reply: 3 replies give 4 rows.
         */
        @Override
        public int getItemCount() {
            if (postReplyItem == null)
                return 0;
            else if (mSecondReplyList == null)
                return 1;
            else return mSecondReplyList.size() + 1;
        }

        /**
         * Ends the list's loading state with the error code, rebinds all rows and reports the
         * code; returns early if the view is already gone.
         */
        @Override
        public void OnUpdateDataFinish(int errorCode) {
            if (getView() == null)
                return;

            mListView.finishLoad(EmptyType.Empty, errorCode);
            notifyDataSetChanged();

            showCallbackMsg(errorCode);
        }

        @Override
        public void OnUpdateDataProgress(int type) {

        }

        /**
         * Creates the list for the post and reply once, then requests it from the start with the
         * search key; the adapter is set as listener on every refresh.
         */
        @Override
        public void onRefresh() {
            if (null == mSecondReplyList) {
                mSecondReplyList = new CMPostSecondReplyList();
                mSecondReplyList.SetPostID(mPostID);
                mSecondReplyList.SetSetID(mReplyID);
            }

            mSecondReplyList.SetListener(this);
            mSecondReplyList.RequestList(mKey);
        }

        @Override
        public boolean hasMore() {
            return mSecondReplyList != null && !mSecondReplyList.IsEnd();
        }

        /**
         * Relies on onRefresh having created mSecondReplyList first.
         */
        @Override
        public void onLoadMore() {
            mSecondReplyList.RequestMore();
        }

        private BottomSheetDialogCustom sheetDialog = null;

        /**
         * Each array lists the string IDs shown as buttons in the bottom sheet; the chosen ID, not
         * its position, selects the action in onItemClick and the label in callBack.
         */
        int[] normalStrIds = {R.string.forum_like};//赞

        int[] authorStrIds = {R.string.forum_like, R.string.forum_post_pay, R.string.forum_post_delete};
        int[] authorNoPaidStrIds = {R.string.forum_like, R.string.forum_post_delete};//自己回答自己  赞 删除
        int[] replyStrIds = {R.string.forum_like, R.string.forum_post_delete};//赞 删除
        int[] authorStrIdsNoDel = {R.string.forum_like, R.string.forum_post_pay};
        int[] authorBestStrIds = {R.string.forum_like, R.string.forum_post_pay, R.string.forum_post_delete, R.string.bestreplay};

        private DialogUtils.BottomSheetAdapter bottomSheetAdapter = null;
        private PaidAdapter paidAdapter = null;
        DialogUtils.BottomBindViewCallBack callBack = null;

        /**
         * Reply the open sheet acts on; set on each call of showBottomSheetDialog and read by the
         * click and bind callbacks.
         */
        TPostReplyItem currItem = null;

        /**
         * Shows the action sheet for a reply. The adapter and its callbacks are built on the first
         * call and reused afterwards; each call creates a new dialog, sets currItem and picks the
         * button list from the current user's role.
         */
        private void showBottomSheetDialog(final TPostReplyItem postReplyItem, final Context context) {

            if (sheetDialog == null) {
                XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        int id = bottomSheetAdapter.getItem(position);
                        if (id == R.string.forum_post_pay) {
                            // The pay dialog offers amounts through a PaidAdapter built with 5,
                            // and shows the post author's integral balance.
                            if (paidAdapter == null) {
                                paidAdapter = new PaidAdapter(5);
                            }
                            paidAdapter.init();

                            final TPersonItem author = new TPersonItem();
                            author.SetID(postItem.GetAuthorUID());
                            author.Refresh();

                            DialogUtils.createRecyclerDialogWithPaid(getActivity(), paidAdapter, 5, author.GetIntegral()).setPositiveButton(R.string.forum_post_pay, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A zero selection means no amount was chosen, so nothing is
                                    // paid.
                                    if (paidAdapter.currIntegral == 0) {
                                        return;
                                    }

                                    int paidIntegral = paidAdapter.currIntegral;
                                    // Refuses to pay more than the post author's balance: a
                                    // balance of 3 blocks a selection of 5.
                                    if (author.GetIntegral() < paidIntegral) {
                                        toastShow(R.string.forum_post_pay_error);
                                        return;
                                    }

                                    currItem.PaidIntegral(paidAdapter.currIntegral);
                                }
                            }).setNegativeButton(R.string.cancel, null).create().show();

                        } else if (id == R.string.forum_post_delete) {
                            // Deleting asks for confirmation first; the wait dialog's cancel
                            // cancels the request on currItem.
                            DialogUtils.createAlertDialog(context).setMessage(R.string.forum_reply_delete_msg).setPositiveButton(R.string.forum_post_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startWait(context.getString(R.string.forum_publishing), new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            currItem.Cancel();
                                        }
                                    });
                                    currItem.DeleteReply();
                                }
                            }).setNegativeButton(R.string.cancel, null).create().show();
                        } else if (id == R.string.forum_like) {
                            currItem.Like();
                        } else if (id == R.string.bestreplay) {
                            // Setting the best answer confirms first, then sends the post ID and
                            // currItem's ID through postReplyList; cancelling the wait cancels
                            // postReplyList.
                            DialogUtils.createAlertDialog(context).setMessage(R.string.forum_reply_set_best).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startWait(context.getString(R.string.forum_publishing), new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            postReplyList.Cancel();
                                        }
                                    });

                                    postReplyList.SetBestAnswer(postItem.GetID(), currItem.GetID(), "");
                                }
                            }).setNegativeButton(R.string.cancel, null).create().show();
                        }

                        // The sheet closes after every choice; the confirm and pay dialogs are
                        // separate windows and stay open.
                        sheetDialog.dismiss();
                    }
                };

                // Labels each button from currItem's state; selected is reset first because
                // holders are reused between buttons.
                callBack = new DialogUtils.BottomBindViewCallBack() {
                    @Override
                    public void onBindViewHolder(DialogUtils.BottomSheetHolder holder, int position) {
                        holder.btn.setSelected(false);

                        int id = bottomSheetAdapter.getItem(position);

                        if (id == R.string.bestreplay) {
                            holder.btn.setText(R.string.bestreplay);
                        } else if (id == R.string.forum_post_delete) {
                            holder.btn.setText(R.string.forum_post_delete);
                        } else if (id == R.string.forum_post_pay) {
                            // Once a reply has been paid, the pay button shows the paid amount and
                            // is disabled and selected.
                            if (currItem.GetPaidIntegral() > 0) {
                                holder.btn.setText(context.getString(R.string.forum_post_paid, currItem.GetPaidIntegral()));
                                holder.btn.setEnabled(false);
                                holder.btn.setSelected(true);
                            } else {
                                holder.btn.setText(R.string.forum_post_pay);
                                holder.btn.setEnabled(true);
                                holder.btn.setSelected(false);
                            }
                        } else if (id == R.string.forum_like) {
                            // A nonzero count is appended in parentheses, e.g. 3 likes give the
                            // label followed by " (3)"; a count of 0 adds nothing. An
                            // already-liked reply disables the button.
                            int count = currItem.GetLikeCount();
                            if (currItem.GetIsLiked()) {
                                holder.btn.setText(context.getString(R.string.forum_liked) + (count == 0 ? "" : " (" + count + ")"));
                                holder.btn.setEnabled(false);
                                holder.btn.setSelected(true);
                            } else {
                                holder.btn.setText(context.getString(R.string.forum_like) + (count == 0 ? "" : " (" + count + ")"));
                                holder.btn.setEnabled(true);
                                holder.btn.setSelected(false);
                            }
                        }
                    }
                };

                // The initial ID array is replaced by updateStrId below before the sheet is shown.
                bottomSheetAdapter = new DialogUtils.BottomSheetAdapter(context, onItemClickListener, authorStrIds, callBack);
            }

            sheetDialog = DialogUtils.createBottomSheetDialog(context, bottomSheetAdapter);
            currItem = postReplyItem;
            currItem.SetListener(null, CMSecondReplyFragment.this);

            //判断当前还是回答者有权限设置 点赞 删除
            TPersonItem itemBest = new TPersonItem();//发帖者
            itemBest.SetID(postItem.GetAuthorUID());
            itemBest.Refresh();

            TPersonItem itemAnswer = new TPersonItem();//回答者
            itemAnswer.SetID(postReplyItem.GetReplyUID());
            itemAnswer.Refresh();

            // The role is found by comparing the trimmed real username with the post author's and
            // the reply author's usernames.
            CMSettings cms = CMSettings.GetInstance();
            String userName = cms.GetRealUsername();
            userName = userName.trim();
            if (itemBest.GetUsername().equals(userName)) {
                if (itemAnswer.GetUsername().equals(itemBest.GetUsername())) {//发帖者、回答者为同一用户
                    bottomSheetAdapter.updateStrId(authorNoPaidStrIds);//赞 删除
                } else {
                    bottomSheetAdapter.updateStrId(authorStrIds);
                }
            } else if (itemAnswer.GetUsername().equals(userName)) {
                bottomSheetAdapter.updateStrId(replyStrIds);//回答者
            } else {//普通用户
                bottomSheetAdapter.updateStrId(normalStrIds);//赞
            }

            // This second chain runs after the one above, so its updateStrId calls decide the
            // buttons that are shown.
            if (itemBest.GetUsername().equals(userName)) {
                if (itemAnswer.GetUsername().equals(itemBest.GetUsername())) {//发帖者、回答者为同一用户
                    bottomSheetAdapter.updateStrId(authorNoPaidStrIds);//赞 删除
                } else {
                    // The post author may mark a best reply only while the post is unresolved;
                    // once resolved, delete is withheld when the header reply carries answer flag
                    // 1.
                    if (!postItem.GetIsResolved()) {
                        bottomSheetAdapter.updateStrId(authorBestStrIds);
                    } else {
                        if (CMSecondReplyFragment.this.postReplyItem.GetAnswerflag() == 1) {
                            bottomSheetAdapter.updateStrId(authorStrIdsNoDel);//不能删除
                        } else {
                            bottomSheetAdapter.updateStrId(authorStrIds);//能删除
                        }
                    }
                }
            } else if (itemAnswer.GetUsername().equals(userName)) {
                // A reply author can delete their own reply unless it has answer flag 1, in which
                // case only like remains.
                if (currItem.GetAnswerflag() == 1) {
                    bottomSheetAdapter.updateStrId(normalStrIds);//赞
                } else {
                    bottomSheetAdapter.updateStrId(replyStrIds);//赞 删除
                }
            } else {//普通用户
                bottomSheetAdapter.updateStrId(normalStrIds);//赞
            }
            sheetDialog.show();
        }

    }

}
