/*
 * A fragment screen for composing a question, with body text, coloured @mentions of experts, one
 * optional photo, a category, a reward in points and an anonymity flag, which it submits through
 * CMQAList. Submission uses either the general ask call or the training-scoped one, depending on
 * whether a train ID was passed in. expertList is kept in step with the coloured spans in the
 * editor, so typing into or backspacing over a mention also updates the list. In general mode a
 * draft of experts, text and category is restored by initExpertData after category data loads, and
 * saved again in onPause. The order is onCreate reading the arguments, onCreateView binding views,
 * then onActivityCreated creating the lists and starting the category load whose callback restores
 * the draft.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMQACategory;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.CMTrainFriendsCategory;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.photopicker.entity.Photo;
import com.soldenor.mlplayer.photopicker.fragment.ImagePagerFragment;
import com.soldenor.mlplayer.photopicker.utils.ImageCaptureManager;
import com.soldenor.mlplayer.train.CMMyTrainMemberFragment;
import com.soldenor.mlplayer.ui.MyForegroundColorSpan;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogBotttomUtils;
import com.soldenor.mlplayer.utils.GetPictureUtils;
import com.soldenor.wdxuexi.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the listener for CMQAList request results, for results from the dialog fragments it
 * opens (request code 55 for the photo pager, 4 for the expert picker), for view clicks, and for
 * album picks from GetPictureUtils.
 */
public class CMQAAskFragment extends BaseFragment implements IMCommon.IMSimpleResultListener, IMCommon.IMUpdateDataListener,
BaseActivity.OnFragmentResultListener, View.OnClickListener, GetPictureUtils.OnSelectPicFinishListener {

    /**
     * Argument key for the training ID; an absent or empty value puts the screen in general mode.
     */
    private static final String ARGS_TRAIN_ID = "ARGS_TRAIN_ID";

    /**
     * One mentioned expert. Parcel order is name then id, and createFromParcel must read in that
     * same order or the two fields swap.
     */
    public static class ExpertBean implements Parcelable{
        public String expertId;
        public String expertName;
        public static final Parcelable.Creator<ExpertBean> CREATOR = new Parcelable.Creator<ExpertBean>() {

            @Override
            public ExpertBean[] newArray(int size) {
                return new ExpertBean[size];
            }

            @Override
            public ExpertBean createFromParcel(Parcel source) {
                ExpertBean bean = new ExpertBean();
                bean.expertName = source.readString();
                bean.expertId = source.readString();
                return bean;
            }
        };

        @Override
        public String toString() {
            return "ExpertBean [userName=" + expertName + ", fullName=" + expertId + "]";
        }

        @SuppressWarnings("RedundantIfStatement")
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ExpertBean))
                return false;

            ExpertBean bean = (ExpertBean)o;
            if (!bean.expertId.equals(expertId))
                return false;
            return true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(expertName);
            dest.writeString(expertId);
        }

    }

    /**
     * Upper bound on question length in characters, used both by the live counter and by the
     * submit check.
     */
    private final static int mAskmax = 500;
    private EditText mText = null;
    private Button buttonquestion;
    private CheckBox anonymit;
    /**
     * Exactly one of these two sources is assigned in onActivityCreated; code everywhere picks the
     * training source when friendsCategory is non-null.
     */
    private CMQACategory cmqaCategory = null;
    private CMTrainFriendsCategory friendsCategory = null;
    /**
     * ID of the chosen category, sent with the question and saved in the draft.
     */
    private String mCategory = null;
    /**
     * Reward points chosen for the question; 0 means no reward. mMyValue holds the user's
     * available points and is refreshed only when the reward popup opens.
     */
    private int mValue = 0;
    int mMyValue = 0;
    private TextView edittext = null;
    SimpleDraweeView imageButtonPic = null;

    /**
     * Preferences file holding the draft, created lazily in initExpertData; while it is still
     * null, onPause saves nothing.
     */
    private SharedPreferences share = null;
    CMQAList mQaList = null;

    private String mTrainID = null;

    /**
     * Experts currently mentioned, in insertion order; each entry has a MyForegroundColorSpan in
     * the editor tagged with the same expertId.
     */
    private List<ExpertBean> expertList = null;
    private Bitmap bitmap;
    private Button expertButton;
    private Button rewardButton;

    /**
     * Creates the fragment in general mode; an empty bundle is still set so that getArguments in
     * onCreate returns a bundle.
     */
    public static CMQAAskFragment newInstance () {
        CMQAAskFragment fragment = new CMQAAskFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static CMQAAskFragment newInstance (String trainId) {
        CMQAAskFragment fragment = new CMQAAskFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_TRAIN_ID, trainId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Stays null when the key is absent, which selects general mode.
        mTrainID = bundle.getString(ARGS_TRAIN_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.ui_qaask, container, false);
        expertButton = (Button) view.findViewById(R.id.expert);
        expertButton.setOnClickListener(this);
        rewardButton = (Button) view.findViewById(R.id.reward);
        rewardButton.setOnClickListener(this);
        buttonquestion = (Button) view.findViewById(R.id.cateChoise);
        buttonquestion.setOnClickListener(this);
        // In training mode the category button starts with the training prompt; the submit handler
        // compares the button text against both prompts to detect that no category was picked.
        if (!TextUtils.isEmpty(mTrainID))
            buttonquestion.setText(R.string.qachoisecatetrain);
        imageButtonPic = (SimpleDraweeView) view.findViewById(R.id.takepicture);
        imageButtonPic.setOnClickListener(this);
        imageButtonPic.setImageResource(R.drawable.but_getpic);
        // The delete button clears the attached photo and restores the placeholder; it stays
        // hidden until a photo is set.
        btnDeleteImg = (ImageButton) view.findViewById(R.id.btnDelete);
        btnDeleteImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPhoto = null;
                updateImage();
            }
        });
        btnDeleteImg.setVisibility(View.GONE);
        anonymit = (CheckBox) view.findViewById(R.id.anonymity);
        mText = (EditText) view.findViewById(R.id.edit);

        edittext = (TextView) view.findViewById(R.id.edittext);
        // Counter text is filled with the current length and the limit, starting at 0.
        edittext.setText(Html.fromHtml(getString(R.string.content_continue, 0, mAskmax)));
        mText.addTextChangedListener(mTextWatcher);
        mText.setOnKeyListener(mOnKeyListener);
        return view;
    }

    /**
     * After each edit this shows or hides the commit menu, releases a mention the user typed into,
     * and updates the length counter.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        // Snapshot of the text before each change; comparing its length afterwards tells an
        // insertion from a deletion.
        String temp = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // With an empty editor, setMenu(0) hides the commit action, so a question cannot be
            // submitted blank from the toolbar.
            if (s.length() <= 0)
                setMenu(0);
            else
                setMenu(R.menu.menu_commit);
            // Typing inside an @mention turns it back into plain text
            if (s.length() > temp.length()) {
                int index = mText.getSelectionStart();
                Editable edit = mText.getText();
                if (index <= 0)
                    return;

                // Takes the last span overlapping the range before the cursor. A mention "@Ann "
                // has its span on [0,4) (the trailing space is excluded). Typing "x" at 2 grows
                // the span to [0,5) and leaves the cursor at 3; since 0<3 and 5>=3 the span and
                // the expert are dropped, and the text stays as plain text. Typing at 4 does not
                // grow the exclusive end, so with the cursor at 5 and the end at 4 the span is
                // kept.
                ForegroundColorSpan[] spen = edit.getSpans(0, index, ForegroundColorSpan.class);
                if (spen.length > 0) {
                    ForegroundColorSpan span = spen[spen.length - 1];
                    int spanStart = edit.getSpanStart(span);
                    int spanEnd = edit.getSpanEnd(span);

                    if ((spanStart < index) && (spanEnd >= index))
                        removeSpan(edit, span);
                }
            }
            // The counter uses the untrimmed length, while the submit check uses the trimmed text.
            edittext.setText(Html.fromHtml(getString(R.string.content_continue, s.length(), mAskmax)));
        }
    };

    View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Backspace inside an @mention deletes the whole mention
            if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                int index = mText.getSelectionStart();
                Editable edit = mText.getText();
                if (index <= 0)
                    return false;

                ForegroundColorSpan[] spen = edit.getSpans(0, index, ForegroundColorSpan.class);
                if (spen.length > 0) {
                    ForegroundColorSpan span = spen[spen.length - 1];
                    int spanStart = edit.getSpanStart(span);
                    int spanEnd = edit.getSpanEnd(span);

                    if ((spanStart < index) && (spanEnd >= index)) {
                        removeEdit(edit, span);
                        return true;
                    }
                }
            }
            return false;
        }

    };

    /**
     * Wires the submit menu, creates the request and expert lists, selects the category source by
     * mode, opens the keyboard and starts or skips the category load.
     */
    @SuppressLint("InflateParams") @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.qaask);
        setLeftBack();
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The trimmed text is what gets validated and sent.
                String temp = mText.getText().toString().trim();
                int isAnonymity = anonymit.isChecked() ? 1 : 0;
                CMGlobal.HideIME(getActivity(), mText);

                // Checks run in this order: category chosen, text not empty, length within the
                // limit, reward affordable. Each failure shows a toast and returns true without
                // sending.
                if (buttonquestion != null &&
                        (buttonquestion.getText().equals(getActivity().getString(R.string.qachoicecate)) ||
                                buttonquestion.getText().equals(getActivity().getString(R.string.qachoisecatetrain)))) {
                    toastShow(TextUtils.isEmpty(mTrainID) ? R.string.qachoicecatenotice : R.string.qachoicecatenoticetrain);
                    return true;
                }
                if (temp.length() == 0) {
                    toastShow(getString(R.string.content_isempty));
                    mText.setFocusable(true);
                    return true;
                }
                if (temp.length() > mAskmax) {
                    toastShow(getString(R.string.content_over));
                    mText.setFocusable(true);
                    return true;
                }
                // mValue can only become non-zero through the reward popup, which refreshes
                // mMyValue first, so this compares against the balance seen when the reward was
                // picked.
                if (mValue > mMyValue) {
                    toastShow(R.string.wanttoomore);
                    mText.setFocusable(true);
                    return true;
                }

                // Joins expert IDs with commas, giving "7,9" for experts 7 and 9. The string stays
                // null with no experts and is sent as "".
                String expertString = null;
                for (int i = 0; i < expertList.size(); i++) {
                    if (expertString == null)
                        expertString = "";
                    if (i == expertList.size() - 1)
                        expertString = expertString + expertList.get(i).expertId;
                    else
                        expertString = expertString + expertList.get(i).expertId + ",";
                }

                // Without a photo, an empty string is passed as the image path.
                if (mPhoto == null) {
                    if (TextUtils.isEmpty(mTrainID))
                        mQaList.AskQuestion(mCategory, isAnonymity, mValue, temp, "", expertString == null ? "" : expertString);
                    else
                        mQaList.AskQuestionByTrainID(mTrainID, mCategory, isAnonymity, mValue, temp, "", expertString == null ? "" : expertString);
                } else {
                    String newPath = null;
                    // Photos whose isSuch is true are sent at their own path; any other photo is
                    // first compressed by ImageCaptureManager and the resulting path is sent.
                    if (mPhoto.isSuch()) {
                        newPath = mPhoto.getPath();
                    } else {
                        try {
                            newPath = ImageCaptureManager.compressPhoto(mPhoto.getPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (TextUtils.isEmpty(mTrainID))
                        mQaList.AskQuestion(mCategory, isAnonymity, mValue, temp, newPath, expertString == null ? "" : expertString);
                    else
                        mQaList.AskQuestionByTrainID(mTrainID, mCategory, isAnonymity, mValue, temp, newPath, expertString == null ? "" : expertString);
                }
                // The wait dialog opens after the request has started. Cancelling it aborts a
                // request that is still running; on completion OnRequestFinish closes it.
                startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (mQaList.IsRunning())
                            mQaList.Cancel();
                        toastShow(getString(R.string.commit_cancel, getString(R.string.qaask)));
                    }
                });

                return true;
            }
        });
        // The expert list and the request object are created here, before any category load can
        // call back into initExpertData or the user can submit.
        expertList = new ArrayList<>();
        mQaList = new CMQAList();
        mQaList.SetListener(this, this);
        // Shared callback for either category source. When data arrives while the view still
        // exists, the cached category popup is dropped so it is rebuilt with the new items, and
        // then the draft is restored.
        IMCommon.IMUpdateDataListener listener = new IMCommon.IMUpdateDataListener() {

            @Override
            public void OnUpdateDataProgress(int index) {
            }

            @Override
                public void OnUpdateDataFinish(int error) {
                    if (getView() == null)
                        return;
                    popCategory = null;
                    initExpertData();
                }
            };
            if (TextUtils.isEmpty(mTrainID)) {
                cmqaCategory = CMQACategory.GetInstance();
                cmqaCategory.SetListener(listener);
            } else {
                friendsCategory = CMTrainFriendsCategory.GetInstance();
                friendsCategory.SetListener(listener);
            }

            // After 100 ms, toggles the soft keyboard so that it appears once the screen is up.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) mText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);

            // In training mode data is loaded only when empty and there is no draft to restore. In
            // general mode an empty source triggers a load whose callback restores the draft;
            // otherwise the draft is restored at once.
            if (friendsCategory != null) {
                if (friendsCategory.size() == 0)
                    friendsCategory.UpdateData();
            } else if (cmqaCategory.size() == 0) {
                cmqaCategory.UpdateData();
            } else {
                initExpertData();
            }
    }

    /**
     * Used for backspace. The expert is removed and then the mention text is deleted while the
     * span is still attached, because its start and end can only be read while it is attached; the
     * span itself is removed last.
     */
    private void removeEdit(Editable edit, ForegroundColorSpan span) {
        String expertId = (String) ((MyForegroundColorSpan) span).getTag();
        removeList(expertId);
        edit.delete(edit.getSpanStart(span), edit.getSpanEnd(span));
        edit.removeSpan(span);
    }

    /**
     * Used when typing inside a mention. The text stays, but it loses its colour and its expert.
     */
    private void removeSpan(Editable edit, ForegroundColorSpan span) {
        String expertId = (String) ((MyForegroundColorSpan) span).getTag();
        removeList(expertId);
        edit.removeSpan(span);
    }

    /**
     * Removes the first entry whose ID matches the span's tag; if there is no match, the list is
     * unchanged.
     */
    private void removeList(String expertId) {
        if (expertList != null) {
            int length = expertList.size();
            int index = -1;
            for (int i = 0; i < length; i++) {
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

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(mTrainID) || share == null)
            return;
        String expertIds = "";
        String expertNames = "";
        String text = mText.getText().toString().trim();
        for (int i = 0; i < expertList.size(); i++) {
            if (i == expertList.size() - 1) {
                expertIds = expertIds + expertList.get(i).expertId;
                expertNames = expertNames + expertList.get(i).expertName;
            } else {
                expertIds = expertIds + expertList.get(i).expertId + ",";
                expertNames = expertNames + expertList.get(i).expertName + ",";
            }
            // replace removes every occurrence of the mention text, not only the first.
            text = text.replace("@" + expertList.get(i).expertName, "");
        }
        SharedPreferences.Editor editor = share.edit();
        editor.putString("expertId", expertIds);
        editor.putString("expertName", expertNames);
        editor.putString("text", text);
        // The category is saved even when it is null.
        editor.putString("categoryId", mCategory);
        editor.apply();
    }

    /**
     * Restores the saved draft into the editor and picks a category; it does nothing in training
     * mode. It needs the fragment attached, because it reads preferences and resources through
     * getActivity.
     */
    private void initExpertData() {
        if (!TextUtils.isEmpty(mTrainID))
            return;
        if (share == null)
            share = getActivity().getSharedPreferences("expertData", Context.MODE_PRIVATE);
        String expertIds = share.getString("expertId", "");
        String expertNames = share.getString("expertName", "");
        String text = share.getString("text", "");
        mCategory = share.getString("categoryId", null);
        if (expertList == null)
            expertList = new ArrayList<>();
        // Pairs the saved names and IDs by index after splitting on commas. Each mention is
        // inserted at the cursor, or appended when there is none, as "@name " with a colour span
        // over "@name" only, tagged with the ID.
        if (!expertIds.equalsIgnoreCase("") && !expertNames.equalsIgnoreCase("")) {
            String[] names = expertNames.split(",");
            String[] ids = expertIds.split(",");
            for (int i = 0; i < names.length; i++) {
                ExpertBean listBean = new ExpertBean();
                listBean.expertId = ids[i];
                listBean.expertName = names[i];
                expertList.add(listBean);
                String userName = "@" + listBean.expertName + " ";
                SpannableString ss = new SpannableString(userName);
                MyForegroundColorSpan span = new MyForegroundColorSpan(getActivity().getResources().getColor(R.color.theme_normal));
                span.setTag(listBean.expertId);
                // INCLUSIVE_EXCLUSIVE means text typed at the start of a mention joins the span
                // while text typed at its end does not, which the TextWatcher relies on.
                ss.setSpan(span, 0, userName.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                Editable edit = mText.getEditableText();
                int index = mText.getSelectionStart();
                if (index < 0) {
                    edit.append(ss);
                } else {
                    edit.insert(index, ss);
                }
            }
        }
        // A saved category that matches a loaded item shows that item's title; otherwise the first
        // item is chosen. With an empty source the button and mCategory are left as they are.
        if (mCategory != null && mCategory.length() > 0) {
            int size;
            if (friendsCategory != null)
                size = friendsCategory.size();
            else
                size = cmqaCategory.size();
            boolean bSeted = false;
            for (int i = 0; i < size; i++) {
                CMItem item;
                if (friendsCategory != null)
                    item = friendsCategory.get(i);
                else
                    item = cmqaCategory.get(i);
                if (mCategory.equals(item.GetID())) {
                    buttonquestion.setText(item.GetTitle());
                    bSeted = true;
                    break;
                }
            }
            if (!bSeted && size > 0) {
                CMItem item;
                if (friendsCategory != null)
                    item = friendsCategory.get(0);
                else
                    item = cmqaCategory.get(0);
                buttonquestion.setText(item.GetTitle());
                mCategory = item.GetID();
            }
        } else {
            int size;
            if (friendsCategory != null)
                size = friendsCategory.size();
            else
                size = cmqaCategory.size();
            if (size > 0) {
                CMItem item;
                if (friendsCategory != null)
                    item = friendsCategory.get(0);
                else
                    item = cmqaCategory.get(0);
                buttonquestion.setText(item.GetTitle());
                mCategory = item.GetID();
            }
        }
        // The saved body text is appended after the rebuilt mentions.
        text = text.trim();
        SpannableString ss = new SpannableString(text);
        Editable edit = mText.getEditableText();
        mText.getEditableText().insert(edit.length(), ss);
    }

    /**
     * Drops the picture helper and cancels any category load still in progress for this screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGetPic != null)
            mGetPic = null;
        if (friendsCategory != null)
            friendsCategory.Cancel();
        if (cmqaCategory != null)
            cmqaCategory.Cancel();
    }

    /**
     * Code 55 comes from the photo pager: the first returned photo is kept, and an empty or
     * missing list clears the photo. Code 4 comes from the expert picker and adds a mention unless
     * an expert with the same ID is already present.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 55) {
                List<Photo> photos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                if ((photos != null) && (photos.size() > 0))
                    mPhoto = photos.get(0);
                else
                    mPhoto = null;
                updateImage();
            }
            if (requestCode == 4) {
                // The picker returns a Bundle extra "name" carrying "expertId" and "expertName".
                Bundle bundle = data.getBundleExtra("name");
                String expertId = bundle.getString("expertId");
                String expertName = bundle.getString("expertName");
                ExpertBean listBean = new ExpertBean();
                listBean.expertId = expertId;
                listBean.expertName = expertName;

                if (expertList == null)
                    expertList = new ArrayList<>();
                int length = expertList.size();
                boolean bCan = false;
                // The loop only sets a flag; it does not stop at the first match.
                for (int i = 0; i < length; i++) {
                    if (expertList.get(i).equals(listBean)) {
                        bCan = true;
                    }
                }
                if (!bCan) {
                    expertList.add(listBean);
                    // Built the same way as a restored mention, so the span covers "@name" but not
                    // the trailing space.
                    String userName = "@" + listBean.expertName + " ";
                    SpannableString ss = new SpannableString(userName);
                    MyForegroundColorSpan span = new MyForegroundColorSpan(getActivity().getResources().getColor(R.color.theme_normal));
                    span.setTag(expertId);
                    ss.setSpan(span, 0, userName.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    Editable edit = mText.getEditableText();
                    int index = mText.getSelectionStart();
                    if (index < 0) {
                        edit.append(ss);
                    } else {
                        edit.insert(index, ss);
                    }
                }
            }
        }
    }

    /**
     * Empty because category updates are routed to the anonymous listener created in
     * onActivityCreated.
     */
    @Override
    public void OnUpdateDataFinish(int error) {
    }

    @Override
    public void OnUpdateDataProgress(int index) {
    }

    /**
     * Always closes the wait dialog first, then stops if the view is gone. On success it refreshes
     * user info, reports RESULT_OK to the host, clears the text, experts and saved draft, and
     * finishes. The server message is shown for both success and failure.
     */
    @Override
    public void OnRequestFinish(int error) {
        cancelWait();
        if (getView() == null)
            return;
        mText.setEnabled(true);
        if (error == 0) {
            CMMyInfo.GetInstance().UpdateData();
            ((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
            toastShow(R.string.commit_success);
            mText.getEditableText().clear();
            expertList.clear();
            if (share != null)
                share.edit().clear().apply();
            finish();
        }
        String result = "";
        if (mQaList != null)
            result = mQaList.Get_sResult_Data();
        showCallbackMsg(error, result);
    }

    /**
     * The single attached photo, or null. It is set by an album pick or a pager result and cleared
     * by the delete button.
     */
    Photo mPhoto = null;
    private ImageButton btnDeleteImg = null;

    /**
     * Decodes the bytes with the given options, or with the defaults when opts is null; returns
     * null for null bytes.
     */
    public Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        if (bytes != null)
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        return null;
    }

    /**
     * Reads the stream to end of file in 1 KB chunks, then closes both streams and returns the
     * collected bytes.
     */
    public byte[] readStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;

    }

    private void updateImage() {
        if (mPhoto != null) {
            ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse("file://" + mPhoto.getPath()))
                .setResizeOptions(new ResizeOptions(160, 160))
                .setProgressiveRenderingEnabled(true)
                .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setControllerListener(new CMChatFragment.MyControllerListener(imageButtonPic))
                .build();
            imageButtonPic.setController(controller);
            btnDeleteImg.setVisibility(View.VISIBLE);
        } else {
            imageButtonPic.setImageResource(R.drawable.but_getpic);
            btnDeleteImg.setVisibility(View.GONE);
        }
    }

    private TextView txtView2 = null;
    /**
     * Created on the first click and dropped in onDestroyView.
     */
    private GetPictureUtils mGetPic = null;

    /**
     * With no photo, the photo tile opens the album; with a photo, it opens a pager on it, whose
     * result comes back under code 55.
     */
    @SuppressLint("InflateParams") @Override
    public void onClick(View v) {
        if (mGetPic == null)
            mGetPic = new GetPictureUtils(getActivity(), this);
        BaseFragment fragment;
        switch (v.getId()) {
            case R.id.takepicture:
                if (mPhoto == null) {
                    mGetPic.getPicWithAlbum(false);
                } else {
                    ArrayList<Photo> list = new ArrayList<>();
                    list.add(mPhoto);
                    ImagePagerFragment pagerFragment = ImagePagerFragment.newInstance(list, 0, 4);
                    ((BaseActivity) getActivity()).startDialogFragmentForResult(pagerFragment, 55, this);
                }
                break;
            case R.id.expert:
                // Picks experts from contacts in general mode or from training members in training
                // mode; the choice returns under code 4.
                if (TextUtils.isEmpty(mTrainID))
                    fragment = CMContactsFragment.newInstance(new Bundle(), 1);
                else
                    fragment = CMMyTrainMemberFragment.newInstanceExpert(mTrainID);
                ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, 4, this);
                break;
            case R.id.cateChoise:
                // The selected state shows while the popup is open and is cleared by the popup's
                // dismiss listener.
                buttonquestion.setSelected(true);
                toggleCategory();
                break;
            case R.id.reward:
                // The reward popup and its grid are built once and reused on later clicks.
                if (mPopReward == null) {
                    View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_qa, null);
                    mPopReward = new DialogBotttomUtils(getActivity(), popView);
                    txtView2 = (TextView) popView.findViewById(R.id.math);
                    GridView gridview = (GridView) popView.findViewById(R.id.qagridview);
                    gridview.setAdapter(new MyGridView());
                    gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // A value above the user's points shows a toast and closes the popup.
                            // Tapping the current value again resets the reward to 0; any other
                            // value becomes the reward. Example: with 30 points, 50 is rejected,
                            // 20 sets the reward to 20, and 20 again clears it.
                            int pos = Integer.parseInt(sArray[position]);
                            if (pos > mMyValue) {
                                toastShow(R.string.wanttoomore);
                                mPopReward.dismiss();
                                return;

                            } else {
                                if (mValue != pos) {
                                    mValue = pos;
                                    rewardButton.setText(String.valueOf(mValue));
                                    rewardButton.setSelected(true);
                                } else {
                                    mValue = 0;
                                    rewardButton.setText(getString(R.string.wantedvalue));
                                    rewardButton.setSelected(false);
                                }
                            }
                            mPopReward.dismiss();

                            // Despite its name, this local is the grid's adapter; refreshing it
                            // moves the highlight to the new mValue.
                            MyGridView gridview = (MyGridView) parent.getAdapter();
                            gridview.notifyDataSetChanged();
                        }
            });
        }
        // Points are read again each time the popup opens, before the balance is shown.
        mMyValue = CMMyInfo.GetInstance().GetIntegral();
        txtView2.setText(Html.fromHtml(getString(R.string.myvalue, mMyValue)));
        mPopReward.show();
        break;
        }
    }

    /**
     * Built lazily by toggleCategory and reset to null after category data reloads, so the next
     * open rebuilds it.
     */
    private PopupWindow popCategory = null;

    /**
     * On the first call, builds a popup listing the trimmed category titles in source order, so a
     * tapped position is also the index into the source. Each call then shows it below the button.
     * The popup width is the button width at build time.
     */
    @SuppressLint("InflateParams")
    private void toggleCategory() {
        if (popCategory == null) {
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.ui_qachoisecategory, null);
            RecyclerView listview = (RecyclerView) popupView;
            final List<String> list = new ArrayList<>();
            int size;
            if (friendsCategory != null)
                size = friendsCategory.size();
            else
                size = cmqaCategory.size();
            for (int i = 0; i < size; i++) {
                CMItem item;
                if (friendsCategory != null)
                    item = friendsCategory.get(i);
                else
                    item = cmqaCategory.get(i);
                list.add(item.GetTitle().trim());
            }
            PopAdapterLeft adapter = new PopAdapterLeft(getActivity(), list, listview, new XRecyclerView.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    String text = list.get(position);
                    buttonquestion.setText(text.trim());
                    CMItem item;
                    if (friendsCategory != null)
                        item = friendsCategory.get(position);
                    else
                        item = cmqaCategory.get(position);
                    mCategory = item.GetID();
                    popCategory.dismiss();
                }
            });
            listview.setAdapter(adapter);
            popCategory = new PopupWindow(popupView, buttonquestion.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            popCategory.setOutsideTouchable(true);
            popCategory.setFocusable(true);
            popCategory.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popCategory.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            popCategory.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    buttonquestion.setSelected(false);
                }
            });
        }
        popCategory.showAsDropDown(buttonquestion, 0, 10);
    }

    private DialogBotttomUtils mPopReward = null;
    /**
     * Filled when the grid adapter is constructed; the grid's click handler reads it, and that
     * handler only exists after the adapter does.
     */
    private String[] sArray = null;

    /**
     * Adapter over the reward values from resources; each value must parse as an integer. The cell
     * whose value equals mValue is drawn selected.
     */
    public class MyGridView extends BaseAdapter {
        public String value = null;

        public MyGridView() {
            sArray = getResources().getStringArray(R.array.qavalues);
        }

        @Override
        public int getCount() {
            return sArray.length;
        }

        @Override
        public Object getItem(int position) {
            return sArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ContentHolder holder;
            if (convertView == null) {
                holder = new ContentHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.li_qascore, parent, false);
                holder.textView = (TextView) convertView.findViewById(R.id.gridTextview);
                convertView.setTag(holder);
            } else {
                holder = (ContentHolder) convertView.getTag();
            }
            CharSequence string = getItem(position).toString().trim();
            if (mValue == Integer.parseInt(sArray[position])) {
                holder.textView.setSelected(true);
            } else {
                holder.textView.setSelected(false);
            }
            holder.textView.setText(String.valueOf(string));
            return convertView;
        }

        class ContentHolder {
            TextView textView;
        }
    }

    /**
     * Album result from GetPictureUtils; it replaces any attached photo and refreshes the
     * thumbnail.
     */
    @Override
    public void selectPicFinish(int requestCode, Photo photo) {
        mPhoto = photo;
        updateImage();
    }
}
