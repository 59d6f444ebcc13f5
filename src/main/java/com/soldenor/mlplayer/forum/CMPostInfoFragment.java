/*
 * Shows a forum post with its replies and lets the user reply from the bottom edit box. onCreate
 * builds a TPostItem from the fragment arguments and refreshes it. onActivityCreated registers
 * this fragment as the item's data and rating listener, then hands the item to the adapter that
 * createAdapter returns. Results come back through OnUpdateDataFinish for loading and through
 * OnRating for each action; these show toasts, reload the list or close the fragment. Subclasses
 * supply their own adapter, title and request code through the protected hooks.
 */
package com.soldenor.mlplayer.forum;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TPostItem;
import com.soldenor.mlplayer.forum.adapter.ReplyListAdapter;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

/**
 * 帖子详情：帖子内容及回复列表，底部回复帖子
 */
public class CMPostInfoFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMRatingListener {
    /**
     * Argument keys written by makeArgs and read back in onCreate; subclasses reuse them through
     * makeArgs.
     */
    public static final String ARGS_ID = "postId";
    public static final String ARGS_FLAG = "FLAG";
    public static final String ARGS_FLAGID = "FLAGID";
    public static final String ARGS_SQUARE = "SQUARE";

    /**
     * Created in onCreate and shared with the adapter, which lists its content and replies; null
     * before onCreate.
     */
    protected TPostItem postItem = null;
    protected String flag = "";
    protected String flagId = "";
    protected boolean isFromSquare = false;
    protected XRecyclerView xRecyclerView = null;
    private RecyclerView.Adapter<XRecyclerView.ViewHolder> mAdapter = null;
    private ReplyListAdapter mReplyAdapter = null;
    private EditText mEditText = null;

    public static CMPostInfoFragment newInstance(String id, String flag, String flagId) {
        return newInstance(id, flag, flagId, false);
    }

    public static CMPostInfoFragment newInstance(String id, String flag, String flagId, boolean isFromSquare) {
        CMPostInfoFragment fragment = new CMPostInfoFragment();
        fragment.setArguments(makeArgs(id, flag, flagId, isFromSquare));
        return fragment;
    }

    /**
     * Package-private so subclasses such as the poll fragment build the same argument bundle.
     */
    static Bundle makeArgs(String id, String flag, String flagId, boolean isFromSquare) {
        Bundle args = new Bundle();
        args.putString(ARGS_ID, id);
        args.putString(ARGS_FLAG, flag);
        args.putString(ARGS_FLAGID, flagId);
        args.putBoolean(ARGS_SQUARE, isFromSquare);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // A missing flag or flagId falls back to an empty string, so isSpecial is false and the
        // adapter never receives null; getArguments is assumed non-null, as newInstance sets it.
        flag = bundle.getString(ARGS_FLAG, "");
        flagId = bundle.getString(ARGS_FLAGID, "");
        isFromSquare = bundle.getBoolean(ARGS_SQUARE);

        postItem = new TPostItem();
        postItem.SetID(bundle.getString(ARGS_ID));
        postItem.Refresh();
        if (isSpecial() && TextUtils.isEmpty(postItem.GetTitle())) {
            // 专题讨论只列回复，ReplyListAdapter在标题为空时不显示内容
            postItem.SetTitle(getString(R.string.specialtopic_discuss));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_forum_post_info, container, false);
        xRecyclerView = (XRecyclerView) v.findViewById(R.id.list);
        mEditText = (EditText) v.findViewById(R.id.edit);
        v.findViewById(R.id.replaycomit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replyPost();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A special-topic post hides the toolbar entirely; other posts get a back button and the
        // title from titleRes, which subclasses override.
        if (isSpecial()) {
            mToolbar.setVisibility(View.GONE);
        } else {
            setLeftBack();
            setTitle(titleRes());
        }

        // Set before refreshData below, so results of the first load reach this fragment.
        postItem.SetListener(this, this, null);
        mAdapter = createAdapter();
        // The adapter from createAdapter must also implement IXListViewListener, and
        // OnFragmentResultListener for initReplyObj; otherwise these casts throw
        // ClassCastException.
        xRecyclerView.setmIXListViewListener((XRecyclerView.IXListViewListener) mAdapter);
        xRecyclerView.setAdapter(mAdapter);
        xRecyclerView.refreshData();
    }

    /**
     * Case-insensitive, so "Special" and "SPECIAL" also match; an empty flag never does.
     */
    private boolean isSpecial() {
        return "special".equalsIgnoreCase(flag);
    }

    protected int titleRes() {
        return R.string.topic_topic;
    }

    /**
     * Hook overridden by subclasses; it also stores the adapter that onPostRefreshed writes to,
     * and its boolean argument is false only for special topics.
     */
    protected RecyclerView.Adapter<XRecyclerView.ViewHolder> createAdapter() {
        mReplyAdapter = new ReplyListAdapter(postItem, this, xRecyclerView, !isSpecial(), flag, flagId, isFromSquare);
        return mReplyAdapter;
    }

    /**
     * Called on a successful load before the list reloads; it must write to the adapter that
     * createAdapter built, so a subclass overrides both together.
     */
    protected void onPostRefreshed() {
        mReplyAdapter.postRefreshed = true;
    }

    /**
     * Request code for the second-level reply dialog, whose result is routed to mAdapter.
     */
    protected int secondRequestCode() {
        return ReplyListAdapter.REQUEST_TO_SECOND;
    }

    /**
     * 查看某条回复的全部二级回复
     */
    public void initReplyObj(String postId, String replyId) {
        // Needs a BaseActivity host and an existing mAdapter, so call it only after
        // onActivityCreated.
        CMSecondReplyFragment fragment = CMSecondReplyFragment.newInstance(postId, replyId);
        ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, secondRequestCode(),
                (BaseActivity.OnFragmentResultListener) mAdapter);
    }

    private void replyPost() {
        // Hides the keyboard before validating, so it closes even when the reply is rejected;
        // whitespace-only text such as "  " counts as empty.
        CMGlobal.HideIME(getActivity(), mEditText);
        String desc = mEditText.getText().toString();
        if (TextUtils.isEmpty(desc.trim())) {
            toastShow(R.string.forum_desc_not_empty);
            return;
        }
        // The wait dialog is shown before ReplyPost so that cancelling it calls Cancel on the
        // pending request; OnRating dismisses it with cancelWait.
        postItem.ClearFormData();
        startWait(getString(R.string.forum_publishing), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                postItem.Cancel();
            }
        });
        postItem.ReplyPost(desc, "0", "");
    }

    @Override
    public void OnUpdateDataProgress(int progress) {
    }

    @Override
    public void OnUpdateDataFinish(int result) {
        // Callbacks can arrive after the view is destroyed; this guard keeps them from touching
        // the list of a dead view.
        if (getView() == null) {
            return;
        }
        // On success, the adapter is flagged through onPostRefreshed and the list reloads; on
        // failure, the list's loading state is ended with the result code.
        if (result == 0) {
            onPostRefreshed();
            xRecyclerView.refreshData();
        } else {
            // -26 replaces toastStr with the post-not-exist text ahead of showCallbackMsg below.
            if (result == -26) {
                toastStr = getString(R.string.forum_post_not_exist);
            }
            xRecyclerView.finishLoad(result);
        }
        mAdapter.notifyDataSetChanged();
        showCallbackMsg(result);
    }

    @Override
    public void OnRating(int action, int result) {
        if (getView() == null) {
            return;
        }
        // Dismisses the wait dialog from replyPost for every action, failures included.
        cancelWait();

        // For 1121, success toasts, empties the edit box and reloads the list; -13 selects the
        // forum_publish_error_shutup text.
        if (action == 1121) {
            if (result == 0) {
                toastShow(R.string.forum_post_reply_succsess);
                mEditText.setText("");
                xRecyclerView.refreshData();
            } else if (result == -13) {
                toastStr = getString(R.string.forum_publish_error_shutup);
            }
        } else if (action == 1124) {
            // For 1124, success reports RESULT_OK to the activity and finishes, returning early so
            // nothing below touches the list or shows a second message.
            if (result == 0) {
                toastShow(R.string.forum_post_delete_success);
                ((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
                finish();
                return;
            }
        } else if (action == 1130) {
            if (result == 0) {
                toastShow(R.string.forum_poll_commit_success);
            } else if (result == -7) {
                toastStr = getString(R.string.forum_poll_commited);
            } else if (result == -31) {
                toastStr = getString(R.string.forum_poll_commit_expire);
            }
        } else if (action == 1131) {
            if (result == 0) {
                toastShow(R.string.forum_like_success);
            }
        } else if (action == 1133) {
            if (result == 0) {
                // GetAttention is read after the action completes, so true selects the
                // follow-success text and false the cancel text.
                toastShow(postItem.GetAttention() ? R.string.forum_mypost_attention_success : R.string.forum_mypost_attention_cancel_success);
            }
        }

        // Checked for every action, so -26 overrides any message chosen above.
        if (result == -26) {
            toastStr = getString(R.string.forum_post_not_exist);
        }
        mAdapter.notifyDataSetChanged();
        // Passes the item's result data along with the code; reached for every action except a
        // successful 1124.
        showCallbackMsg(result, postItem.Get_sResult_Data());
    }
}
