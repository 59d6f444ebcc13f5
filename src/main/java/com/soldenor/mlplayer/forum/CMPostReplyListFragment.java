/*
 * Shows the replies to one forum post and lets the user compose a reply with text, attached
 * photos, an anonymous toggle and @-mentioned experts. onCreate builds a TPostItem from the
 * arguments, onCreateView wires the input panel, and onActivityCreated attaches the reply list
 * adapter and registers this fragment as the item's rating listener. Expert picks come back
 * through onFragmentResult as colored spans tagged with the expert id, and the key listener and
 * text watcher keep expertList matched to the spans still in the text. replyMsg gathers the text,
 * photo paths and comma-joined expert ids into ReplyPost, and the outcome arrives in OnRating.
 */
package com.soldenor.mlplayer.forum;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMContactsFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMQAAskFragment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TPostItem;
import com.soldenor.mlplayer.forum.adapter.ReplyListAdapter;
import com.soldenor.mlplayer.hudong.CMChatAddUtils;
import com.soldenor.mlplayer.hudong.FaceUtils;
import com.soldenor.mlplayer.ui.MyForegroundColorSpan;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;

public class CMPostReplyListFragment extends BaseFragment implements IMCommon.IMRatingListener, BaseActivity.OnFragmentResultListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final java.lang.String ARGS_ID = "postId";
    public static final java.lang.String ARGS_FLAG = "FLAG";
    public static final java.lang.String ARGS_FLAGID = "FLAGID";

    TextView mBtnCmt;

    ImageButton mBtnAnonmous;

    ImageButton mExpert;

    ImageButton mBtnAdd;

    ImageButton mBtnFace;

    EditText mEditText;



    LinearLayout bottomLayout;

    /**
     * Model of the post being replied to; shared by the list adapter, the rating callback and
     * replyMsg.
     */
    private TPostItem postItem = null;
    ReplyListAdapter mAdapter = null;

    XRecyclerView xRecyclerView = null;

    LinearLayout faceLayout = null;
    View addPicView = null;
    RecyclerView recyclerBottom = null;
    /**
     * Holds the picked photos; its size drives the "n/9" counter and its paths become attachments
     * in replyMsg.
     */
    CMPublishPostFragment.BottomAdapter bottomAdapter = null;
    TextView textPhotoCount = null;

    View faceView = null;

    /**
     * Experts currently mentioned, kept one entry per colored span in the edit text; their ids are
     * joined into the reply.
     */
    private List<CMQAAskFragment.ExpertBean> expertList = null;

    private String flag = "";
    private String flagId = "";

    public static CMPostReplyListFragment newInstance(java.lang.String postDetailId, java.lang.String flag, java.lang.String flagId) {
        CMPostReplyListFragment fragment = new CMPostReplyListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_ID, postDetailId);
        bundle.putString(ARGS_FLAG, flag);
        bundle.putString(ARGS_FLAGID, flagId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was created through newInstance, since getArguments would otherwise
        // be null here.
        Bundle bundle = getArguments();
        String id = bundle.getString(ARGS_ID);

        this.flag = bundle.getString(ARGS_FLAG);
        this.flagId = bundle.getString(ARGS_FLAGID);

        // The item only needs its id before Refresh; onCreateView later reads GetEnableAnonymous
        // from it to decide whether the anonymous button shows.
        postItem = new TPostItem();
        postItem.SetID(id);
        postItem.Refresh();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.ui_forum_post_topic_detail, container, false);

        xRecyclerView = rootView.findViewById(R.id.recyclerView);

        faceLayout = rootView.findViewById(R.id.faceLayout);

        mEditText = rootView.findViewById(R.id.edit);
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setOnKeyListener(mOnKeyListener);

        mExpert = rootView.findViewById(R.id.expert);
        mBtnCmt = rootView.findViewById(R.id.replaycomit);
        mBtnAdd = rootView.findViewById(R.id.add);
        mBtnFace = rootView.findViewById(R.id.face);
        mBtnAnonmous = rootView.findViewById(R.id.anonmous);

        // The add-picture panel is added to faceLayout but starts hidden; the photo strip and
        // counter are looked up inside it, not in rootView.
        addPicView = CMChatAddUtils.getAddPic(getActivity(), faceLayout);
        faceLayout.addView(addPicView);
        addPicView.setVisibility(View.GONE);

        recyclerBottom = addPicView.findViewById(R.id.recyclerBottom);
        textPhotoCount = addPicView.findViewById(R.id.textPhotoCount);

        bottomLayout = rootView.findViewById(R.id.bottomLayout);

        // registFace returns the emoji panel, kept so the add button can hide it and show only one
        // panel at a time.
        faceView = FaceUtils.getInstance(getContext()).registFace(getActivity(), faceLayout, mEditText, mBtnFace, 1);

        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the picture panel also hides the keyboard and emoji panel; a second tap
                // only hides the picture panel.
                if (addPicView.getVisibility() == View.GONE) {
                    CMGlobal.HideIME(getActivity(), mEditText);
                    faceView.setVisibility(View.GONE);
                    addPicView.setVisibility(View.VISIBLE);
                } else {
                    addPicView.setVisibility(View.GONE);
                }
            }
        });

        if (expertList == null) {
            expertList = new ArrayList<>();
        }

        // Each new view starts with no mentions, since the edit text it creates is empty as well.
        expertList.clear();

        mExpert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The contacts picker is opened for the post's category with request code 12, so
                // the chosen expert comes back through the 12 branch of onFragmentResult.
                Bundle bundle = new Bundle();
                bundle.putString("category", postItem.GetCategoryID());
                bundle.putString("flag", "forum");
                CMContactsFragment contactsFragment = CMContactsFragment.newInstance(bundle, 1);
                ((BaseActivity) getActivity()).startDialogFragmentForResult(contactsFragment, 12, CMPostReplyListFragment.this);

            }
        });


        mBtnCmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server gets "1" for an anonymous reply and "0" otherwise, taken from the
                // button's selected state.
                replyMsg(mBtnAnonmous.isSelected() ? "1" : "0");
            }
        });

        //不支持匿名就隐藏按钮
        mBtnAnonmous.setVisibility(!postItem.GetEnableAnonymous() ? View.GONE : View.VISIBLE);
        mBtnAnonmous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnAnonmous.setSelected(!mBtnAnonmous.isSelected());
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLeftBack();
        setTitle(R.string.forum_post_reply);

        // Registers this fragment as the IMRatingListener so reply and attention results reach
        // OnRating.
        postItem.SetListener(null, this, null);
        // The adapter also serves as the list's load listener, so refreshData triggers its first
        // load.
        mAdapter = new ReplyListAdapter(postItem, this, xRecyclerView, false, this.flag, this.flagId);

        xRecyclerView.setmIXListViewListener(mAdapter);
        xRecyclerView.setAdapter(mAdapter);
        xRecyclerView.refreshData();
        xRecyclerView.setRefreshEnable(true);

        recyclerBottom.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        bottomAdapter = new CMPublishPostFragment.BottomAdapter(this);
        recyclerBottom.setAdapter(bottomAdapter);
        textPhotoCount.setText("0/9");

        // Submit stays disabled until the text watcher sees non-empty text.
        mBtnCmt.setEnabled(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every view teardown, including when the fragment is only moved to the back
        // stack.
        FileUtils.deleteFile(FileUtils.getImageTempDir());
    }


    View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int startNum = mEditText.getSelectionStart();
                    Editable editable = mEditText.getText();
                    // 判断光标是否位于@专家标记之内
                    if (startNum <= 0) {
                        // Nothing lies before the cursor, so there is no mention to delete.
                        return false;
                    }
                    ForegroundColorSpan[] foregroundColorSpans = editable.getSpans(0, startNum, ForegroundColorSpan.class);
                    if (foregroundColorSpans.length > 0) {
                        // Only the last span returned for 0..cursor is tested against the cursor
                        // position.
                        ForegroundColorSpan foregroundColorSpan = foregroundColorSpans[foregroundColorSpans.length - 1];
                        if (editable.getSpanStart(foregroundColorSpan) >= startNum
                                || editable.getSpanEnd(foregroundColorSpan) < startNum) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                    // 否则执行删除操作
                    removeEdit(editable, foregroundColorSpans[foregroundColorSpans.length - 1]);
                    // Returning true consumes the key so the default delete doesn't remove another
                    // character as well.
                    return true;
                }
            }
            return false;
        }
    };


    /**
     * Enables submit when text is present, and when text grows inside a mention it turns that
     * mention back into plain text. temp holds the text before each change so afterTextChanged can
     * tell an insertion from a deletion.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        String temp = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (s.length() == 0) {
                mBtnCmt.setEnabled(false);
            } else {
                mBtnCmt.setEnabled(true);
            }

            // Example: "@Ann" spans 0..4 and "x" is typed at 2; the INCLUSIVE_EXCLUSIVE span grows
            // to 0..5 with the cursor at 3, so the span is removed and the expert dropped. Typing
            // at 4, right after the span, leaves the cursor past its end and keeps it.
            if (s.length() > temp.length()) {
                int startNum = mEditText.getSelectionStart();
                Editable editable = mEditText.getText();
                // 输入落在@专家标记之内时取消该标记
                if (startNum <= 0) {
                    return;
                }
                ForegroundColorSpan[] foregroundColorSpans = editable.getSpans(0,
                        startNum, ForegroundColorSpan.class);
                if (foregroundColorSpans != null
                        && foregroundColorSpans.length > 0) {
                    ForegroundColorSpan foregroundColorSpan = foregroundColorSpans[foregroundColorSpans.length - 1];
                    if (editable.getSpanStart(foregroundColorSpan) < startNum
                            && editable.getSpanEnd(foregroundColorSpan) >= startNum) {
                        removeSpan(editable, foregroundColorSpans[foregroundColorSpans.length - 1]);
                    }
                }
            }

        }
    };


    /**
     * Results can arrive after the view is gone; returning early avoids touching released widgets.
     */
    @Override
    public void OnRating(int req, int res) {
        if (getView() == null) {
            return;
        }

        cancelWait();

        // On request 1121 with result 0, the success message is shown and the text, mentions and
        // photos are reset before the list reloads.
        if (req == 1121) {
            if (res == 0) {
                toastShow(R.string.forum_post_reply_succsess);
                // Clearing the text also fires the watcher, which disables submit again.
                mEditText.setText("");
                expertList.clear();
                bottomAdapter.clear();
                xRecyclerView.refreshData();
            } else if (res == -13) {
                // toastStr is only set here; showCallbackMsg at the end runs for every request
                // that gets past the view check.
                toastStr = getString(R.string.forum_publish_error_shutup);
            }
        } else if (req == 1133) {//关注
            if (res == 0) {
                // The message is chosen from the post's attention state after the change.
                toastShow(postItem.GetAttention() ? R.string.forum_mypost_attention_success : R.string.forum_mypost_attention_cancel_success);
                mAdapter.notifyDataSetChanged();
            }
        }


        if (res == -26) {
            toastStr = getString(R.string.forum_post_not_exist);
        }

        showCallbackMsg(res, postItem != null?postItem.Get_sResult_Data():"");
    }

    /**
     * Requests 11 and 10 both deliver photos under "SELECTED_PHOTOS"; 11 adds them as they are, 10
     * passes them to compressAll. In both cases the counter is refreshed even when data is null.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            if (data != null) {
                ArrayList photos =
                        data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                bottomAdapter.addAll(photos);
            }
            textPhotoCount.setText(bottomAdapter.getSize() + "/9");
            bottomAdapter.notifyDataSetChanged();

        } else if (resultCode == Activity.RESULT_OK && requestCode == 10) {

            if (data != null) {
                ArrayList photos =
                        data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                bottomAdapter.compressAll(photos, getActivity());
            }
            textPhotoCount.setText(bottomAdapter.getSize() + "/9");
            bottomAdapter.notifyDataSetChanged();

        } else if (resultCode == Activity.RESULT_OK && requestCode == 12) {
            // Unlike the photo branches, this one assumes data and its "name" bundle are present.
            Bundle bundle = data.getBundleExtra("name");
            String expertId = bundle.getString("expertId");
            String expertName = bundle.getString("expertName");

            CMQAAskFragment.ExpertBean expertBean = new CMQAAskFragment.ExpertBean();
            expertBean.expertId = expertId;
            expertBean.expertName = expertName;

            if (expertList == null) {
                expertList = new ArrayList<>();
            }

            // Duplicates, judged by ExpertBean.equals, are neither added to the list nor inserted
            // into the text.
            boolean exist = false;
            for (int i = 0, len = expertList.size(); i < len; i++) {
                if (expertList.get(i).equals(expertBean)) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                expertList.add(expertBean);

                SpannableString spannableString = new SpannableString("@" + expertBean.expertName + " ");
                MyForegroundColorSpan colorSpan = new MyForegroundColorSpan(getActivity().getResources().getColor(R.color.theme_normal));
                colorSpan.setTag(expertId);
                // The span covers "@name" but not the trailing space, so after insertion the
                // cursor sits past the span's end and the watcher keeps the new mention. The tag
                // holds the expert id so removal can find the list entry.
                spannableString.setSpan(colorSpan, 0, spannableString.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                Editable edit = mEditText.getEditableText();
                int index = mEditText.getSelectionStart();
                // getSelectionStart is negative when the field has no cursor, so the mention is
                // appended at the end.
                if (index < 0) {
                    edit.append(spannableString);
                } else {
                    edit.insert(index, spannableString);
                }
            }

        }
    }

    /**
     * Keeps the typed text but ends the mention. This assumes every ForegroundColorSpan in the
     * text is a MyForegroundColorSpan carrying a String tag.
     */
    private void removeSpan(Editable edit, ForegroundColorSpan span) {
        MyForegroundColorSpan myForegroundColorSpan = (MyForegroundColorSpan) span;
        String expertId = (String) myForegroundColorSpan.getTag();
        removeList(expertId);

        edit.removeSpan(span);
    }

    /**
     * Removes only the first entry whose id matches and does nothing if there is none.
     */
    private void removeList(String expertId) {
        if (expertList != null) {
            int size = expertList.size();
            int point = -1;
            for (int i = 0; i < size; i++) {
                if (expertId.equals(expertList.get(i).expertId)) {
                    point = i;
                    break;
                }
            }

            if (point >= 0) {
                expertList.remove(point);
            }
        }

    }

    /**
     * Span bounds are read before the delete, which would collapse the span's range. The span
     * object is then detached and its expert dropped from the list.
     */
    private void removeEdit(Editable editable2, ForegroundColorSpan span) {
        int start = editable2.getSpanStart(span);
        int end = editable2.getSpanEnd(span);

        MyForegroundColorSpan myForegroundColorSpan = (MyForegroundColorSpan) span;
        String expertId = (String) myForegroundColorSpan.getTag();
        removeList(expertId);

        editable2.delete(start, end);
        editable2.removeSpan(span);
    }


    public static final int MIN_DESC = 3;
    /**
     * Upper limit on reply length, checked in replyMsg before anything is sent.
     */
    private static final int MAX_DESC = 5000;

    /**
     * Rejects empty or over-long text, fills the item's form data with each photo path, joins the
     * expert ids and sends the reply behind a cancelable wait dialog. Cancelling that dialog calls
     * postItem.Cancel, and the result arrives in OnRating.
     */
    private void replyMsg(String anonymous) {
        CMGlobal.HideIME(getActivity(), mEditText);

        String des = mEditText.getText().toString();
        if (TextUtils.isEmpty(des)) {
            toastShow(getString(R.string.forum_desc_not_empty));
            return;
        }
        if (des.length() > MAX_DESC) {
            toastShow(getString(R.string.forum_reply_desc_most, MAX_DESC));
            return;
        }

        // Resets the form data before the pictures are added again from the adapter.
        postItem.ClearFormData();

        int count = bottomAdapter.getSize();
        for (int i = 0; i < count; i++) {
            String path = bottomAdapter.getPath(i);
            postItem.AddPic(path);
        }


        int size;

        String expertIds = "";
        // The ids are joined with commas and no trailing comma; for ids a, b and c the result is
        // "a,b,c", and with no experts it stays empty.
        if (expertList != null && (size = expertList.size()) > 0) {
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    expertIds += expertList.get(i).expertId;
                    break;
                } else {
                    expertIds += expertList.get(i).expertId + ",";
                }
            }
        }


        startWait(getString(R.string.forum_publishing), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                postItem.Cancel();
            }
        });


        postItem.ReplyPost(des, anonymous, expertIds);
    }


}
