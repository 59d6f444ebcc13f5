/*
 * Builds a forum compose screen that publishes a new topic or poll, or edits an existing post
 * whose ID arrives in the fragment arguments. onCreate reads the arguments to choose poll or topic
 * and new or edit; onCreateView wires the title and description editors, the picture, emoji and
 * reward panels and the poll-option rows; onActivityCreated installs the toolbar menu, whose click
 * validates the input and sends it through CMPostList for new posts or TPostItem.AlertPost for
 * edits. Server replies come back through OnRequestFinish, OnRating and OnUpdateDataFinish, which
 * close the screen on success. When no training-class ID is set, the experts, text, title and
 * category are saved as a draft in SharedPreferences in onPause and restored by initExpertData.
 * Each @expert mention is a coloured span tagged with the expert ID and mirrored in expertList;
 * the text watcher and the backspace listener keep the two in step.
 */
package com.soldenor.mlplayer.forum;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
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
import com.soldenor.mlplayer.CMContactsFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMQAAskFragment;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMPostList;
import com.soldenor.mlplayer.business.CMProjectForum;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TForumCategoryItem;
import com.soldenor.mlplayer.business.TPollOption;
import com.soldenor.mlplayer.business.TPostItem;
import com.soldenor.mlplayer.forum.adapter.ForumCategoryAdapter;
import com.soldenor.mlplayer.hudong.CMChatAddUtils;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.hudong.FaceUtils;
import com.soldenor.mlplayer.photopicker.entity.Photo;
import com.soldenor.mlplayer.photopicker.fragment.ImagePagerFragment;
import com.soldenor.mlplayer.photopicker.fragment.PhotoPickerFragment;
import com.soldenor.mlplayer.train.CMMyTrainMemberFragment;
import com.soldenor.mlplayer.ui.MaterialNumberPicker;
import com.soldenor.mlplayer.ui.MyForegroundColorSpan;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.wdxuexi.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

//发帖子的界面。
//使用了同一个界面来发布主题和投票，通过BOOL isPoll来区分.
public class CMPublishPostFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMSimpleResultListener, IMCommon.IMRatingListener, IMCommon.IMUpdateDataListener
{
    /**
     * String flags sent to the publish calls and compared against category and post values;
     * anonymity and publicity both use the same "1"/"0" pair under separate names.
     */
    private static final String NONANONMOUS = "0";//不能匿名
    private static final String ANONMOUS = "1";//可以匿名
    private static final String ISPUBLIC = "1";//公开
    private static final String ISNOPUBLIC = "0";//不公开
    /**
     * Request codes passed to startDialogFragmentForResult and dispatched in onFragmentResult;
     * REQUEST_TO_UPDATE is sent by BottomAdapter itself when a photo is deleted, and
     * onFragmentResult matches it by the literal 13.
     */
    public static final int REQUEST_TO_PHOTOPICK = 10;
    public static final int REQUEST_TO_PHOTOPAGER = 11;
    public static final int  REQUEST_TO_EXPERT = 12;//专家
    public static final int  REQUEST_TO_UPDATE = 13;//更新列表

    /** 主题描述的最大字数 */
    private static final int MAX_DESC = 5000;
    /** 主题描述的最小字数 */
    private static final int MIN_DESC = 15;

    /** 主题标题的最大字数 */
    private static final int MAX_TITLE = 20;

    /** 投票选项的最大个数 */
    private static final int MAX_OPTION = 50;
    /** 投票选项的最小个数 */
    private static final int MIN_OPTION = 2;

    /** 文本内容的滚动布局 */
    LinearLayout mLayoutContent;
    /** 主题标题 */
    EditText mEditTitle;
    /** 主题内容 */
    EditText mEditDesc;
    /** 主题分类列表 */
    RecyclerView mListViewQACategory;

    /** 分类布局 */
    LinearLayout mLayoutCategory;
    /** 分类筛选布局 */
    LinearLayout mLayoutAnim;

    /** 分类底部布局(图片/匿名/公开/表情) */
    LinearLayout layoutBottom;
    
    // 水平列表，用于显示贴子底部的图片。
    RecyclerView recyclerBottom = null;  //用于显示发帖时图片的列表
    /**
     * Holds the picked photos; at publish every path in it is handed to CMPostList.AddPic in list
     * order.
     */
    BottomAdapter bottomAdapter = null;
    
    /**
     * Emoji panel returned by FaceUtils.registFace; the focus listener hides every child of its
     * parent, so it must stay inside faceLayout.
     */
    View faceView = null;//表情布局
    
    /**
     * Picture panel holding recyclerBottom and textPhotoCount; it is added to faceLayout and
     * starts hidden.
     */
    View addPicView = null;//添加图片布局
    
    /**
     * Reward panel with the value grid and the coin balance text; it is added to valueLayout and
     * starts hidden.
     */
    View addRewardView = null;//打赏布局
    
    /**
     * Container for both the emoji panel and the picture panel, so hiding all of its children
     * closes both.
     */
    LinearLayout faceLayout = null;//快捷表情与添加图片布局
    
    /**
     * Container for the reward panel; it is kept separate from faceLayout, so the focus listener
     * hides the reward panel by its own reference.
     */
    LinearLayout valueLayout = null;//打赏布局
    /** 匿名 */
    private SwitchCompat mAnonymouse;

    /** 公开 */
    private SwitchCompat mIspublic;

    /** 公开 */
    private SwitchCompat mIspublictheme;
    
    /**
     * Shows "count/MAX_COUNT"; it is updated through updatePhotoCount after every photo result or
     * deletion.
     */
    TextView textPhotoCount = null;//图片计数
    
    /**
     * Shows the description length; mTextWatcher rewrites it after every edit.
     */
    TextView textEditCount = null;//已输入字数
    
    /** 快捷表情按钮 */
    ImageButton btnFace;
    
    /** 快捷图片按钮 */
    ImageButton btnPhoto;

    /** 所属分类 */
    Button btnCate;
    /** 所属分类的分隔线 */
    View btnCate_line;
    
    /**
     * Whole poll section; it is visible only when isPoll is true.
     */
    LinearLayout layoutPoll;//投票布局
    /**
     * Each child row carries an OptionHolder in its tag, and publishing reads the rows in child
     * order through that tag.
     */
    LinearLayout layoutPollOption;//投票选项
    LinearLayout layoutPollOptionAdd;//投票选项添加
    
    /**
     * Multiple-choice flag passed to the poll overload of PublishPost; it is hidden in edit mode
     * because that flag is not sent by AlertPost.
     */
    SwitchCompat switchMulti = null;
    
    TextView textValidityDesc;//有效期说明

    /**
     * Displays validday; the number picker is the only place that changes it after setup.
     */
    TextView textValidity = null;//有效期

    /** 专家按钮 */
    ImageButton btnExpert;
    
    /**
     * Category list adapter; it is built in onActivityCreated and supplies titles, IDs and
     * anonymity flags by position.
     */
    ForumCategoryAdapter mForumCategoryAdapter = null;

    /**
     * Created lazily on the first publish and reused on later attempts; its listener is reset each
     * time so results reach OnRequestFinish.
     */
    CMPostList cmPostList = null;

    /**
     * A non-null value means edit mode; most branches in this class test it to choose between
     * new-post and edit behaviour.
     */
    TPostItem postItem = null;
    
    /**
     * Chosen in onCreate from the arguments or, in edit mode, from the post type "poll"; it
     * decides the poll section, the title and which public switch is read.
     */
    boolean isPoll = false;//主题还是投票
    
    /** 有效天数 */
    int validday = 1;
    
    /**
     * Selected category ID; it may come from the category list, from a square ID, from the first
     * category of a training class or from the draft.
     */
    private String mCategory = null;//分类
    
    /**
     * Anonymity flag of the chosen category as returned by the adapter ("1" allows it); it is
     * saved into the draft.
     */
    private String mIsAllowAnony = null;//匿名
    
    /** 所属模块培训班ID */
    private String sTrainId = null;//培训班id
    
    /**
     * Shows the user's coin balance in the reward panel; it is refreshed whenever a reward cell is
     * tapped.
     */
    private TextView txtView2 = null;
    
    /** 课程进度和论坛管理接口 */
    CMProjectForum projectforum;

    /**
     * True when opened from a project, which selects the project-specific category adapter, the
     * expert picker branch and the public-detail request.
     */
    boolean isFromProject= false;//是否从项目来

    /**
     * True when opened from a square; the category is then fixed to squareID and cannot be
     * changed.
     */
    boolean isFromSquare = false;//是否从专题进入
    boolean isAllowAnonymty= false;//是否允许匿名
    /**
     * Set just before RequestPublicDetail is sent so that the next OnUpdateDataFinish is read as
     * the public-detail reply rather than a post refresh.
     */
    boolean isRequestPublic = false;

    /**
     * Used only when isFromSquare is true; it then becomes mCategory and the category button text.
     */
    String squareID="";//专题ID
    String squareTitle="";//专题名字

    /** 草稿缓存 */
    private SharedPreferences share = null;
    
    /**
     * Factory for a new topic or poll that is not from a project; the training-class ID may be
     * null or empty, which later selects the draft and category-picker behaviour.
     */
    public static CMPublishPostFragment newInstance(boolean isPoll, String trainId) {
        CMPublishPostFragment fragment = new CMPublishPostFragment();
        Bundle args = new Bundle();
        args.putBoolean("isPoll", isPoll);
        args.putBoolean("isfromproject",false);//默认是从文化园而来
        args.putString("trainid", trainId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the factory above, but it lets the caller mark the screen as opened from a project.
     */
    public static CMPublishPostFragment newInstance(boolean isPoll, String trainId,boolean isFromProject) {
        CMPublishPostFragment fragment = new CMPublishPostFragment();
        Bundle args = new Bundle();
        args.putBoolean("isPoll", isPoll);
        args.putBoolean("isfromproject",isFromProject);//是否是从项目而来
        args.putString("trainid", trainId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for editing an existing post; the presence of postID makes onCreate switch to edit
     * mode and derive isPoll from the post itself.
     */
    public static CMPublishPostFragment newInstance(String postID, String trainId) {
        CMPublishPostFragment fragment = new CMPublishPostFragment();
        Bundle args = new Bundle();
        args.putBoolean("isAlert", true);
        args.putBoolean("isfromproject",false);//默认是从文化园而来
        args.putString("postID", postID);
        args.putString("trainid", trainId);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Edit factory that also carries the project flag.
     */
    public static CMPublishPostFragment newInstance(String postID, String trainId,boolean isFromProject) {
        CMPublishPostFragment fragment = new CMPublishPostFragment();
        Bundle args = new Bundle();
        args.putBoolean("isAlert", true);
        args.putBoolean("isfromproject",isFromProject);//是否是从项目而来
        args.putString("postID", postID);
        args.putString("trainid", trainId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for posting into a square; the training-class ID is stored as an empty string, so no
     * class-specific category logic runs.
     */
    public static CMPublishPostFragment newInstance(boolean isPoll, String SquareID,String SquareTitle,
                                                    Boolean IsAllowAnonymty,Boolean isFormSquare) {
        CMPublishPostFragment fragment = new CMPublishPostFragment();
        Bundle args = new Bundle();
        args.putBoolean("isPoll", isPoll);
        args.putBoolean("isformsquare", isFormSquare);
        args.putBoolean("isfromproject",false);//默认是从文化园而来
        args.putBoolean("isallowanonymty",IsAllowAnonymty);//是否允许匿名
        args.putString("trainid","");//专题投票没有培训班时不需要发送培训班ID
        args.putString("squareID", SquareID);//专题ID
        args.putString("squareTitle", SquareTitle);//专题标题
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Reads all state from the arguments; when no arguments are set, every field keeps its default
     * and the screen acts as a new topic.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Only the edit factories put postID, so an empty value means a new post and the
            // isPoll argument is used instead.
            String postID = args.getString("postID", null);

            squareTitle = args.getString("squareTitle", "");
            squareID = args.getString("squareID", "");
            isFromSquare = args.getBoolean("isformsquare", false);
            isAllowAnonymty = args.getBoolean("isallowanonymty", false);
            sTrainId = args.getString("trainid");
            isFromProject = args.getBoolean("isfromproject", false);
            if (TextUtils.isEmpty(postID)) {
                isPoll = args.getBoolean("isPoll");
            } else {
                // Edit mode: the post is built from its ID and filled from the cache at once, so
                // that its type can decide poll versus topic before the views exist.
                postItem = new TPostItem();
                postItem.SetID(postID);
                postItem.Refresh();
                postItem.GetCacheItems();
                //判断该帖子为投票帖子还是讨论贴
                if (postItem.GetType().equals("poll")) {
                    isPoll = true;
                } else {
                    isPoll = false;
                }
            }
        }
    }

    /**
     * Inflates the layout and binds every widget and click handler; it sets no data, because the
     * category list, the photo list and the edit fields are filled in onActivityCreated.
     */
    @Nullable
    @Override
    /** 发布贴子界面初始化 */
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.ui_forum_post_publish_topic,container,false);//把布局和控件绑定
        //滚动布局
        mLayoutContent = (LinearLayout) view.findViewById(R.id.contentLayout);
        //文本--->编辑框,题目与内容
        mEditTitle = (EditText) view.findViewById(R.id.editTitle);
        mEditDesc = (EditText) view.findViewById(R.id.editDesc);
        //分类列表
        mListViewQACategory = (RecyclerView) view.findViewById(R.id.listCategory);
        mLayoutCategory = (LinearLayout) view.findViewById(R.id.layoutCategory);
        // Tapping the dimmed category overlay closes the list the same way the close text does.
        mLayoutCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toggleCatgorySelect();
            }
        });
        mLayoutAnim = (LinearLayout) view.findViewById(R.id.layoutAnim);
        mLayoutAnim.findViewById(R.id.textClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toggleCatgorySelect();
            }
        });
        valueText = (TextView)view.findViewById(R.id.valueText);
        layoutBottom=(LinearLayout)view.findViewById(R.id.layoutBottomSheet);//发帖其它布局
        btnPhoto=(ImageButton)layoutBottom.findViewById(R.id.btnPhoto);
        btnFace=(ImageButton)layoutBottom.findViewById(R.id.btnFace);
        faceLayout=(LinearLayout)view.findViewById(R.id.faceLayout);
        valueLayout=(LinearLayout)view.findViewById(R.id.valueLayout);//打赏布局
        btnReward=(ImageButton)view.findViewById(R.id.btnReward);
        // The reward panel is built by CMChatAddUtils, added to valueLayout and hidden until the
        // reward button is pressed.
        addRewardView = CMChatAddUtils.getAddReward(getActivity(), valueLayout);
        valueLayout.addView(addRewardView);
        addRewardView.setVisibility(View.GONE);
        txtView2 = (TextView) addRewardView.findViewById(R.id.math);
        // The coin balance is read once here for the label and read again on each grid tap, so a
        // changed balance is picked up.
        mMyValue = CMMyInfo.GetInstance().GetGoldCoinCount();
        txtView2.setText(Html.fromHtml(getString(R.string.myvalue,mMyValue)));
        gridView = (GridView) addRewardView.findViewById(R.id.qagridview);
        MyGridView adpater = new MyGridView();
        gridView.setAdapter(adpater);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉点击后gridview 条目有颜色滞留
        // Reward cell tap: in edit mode the post must be unresolved and the new value must exceed
        // the post's current value; in all modes it must not exceed the balance. Tapping the
        // selected value again clears it. Example: balance 30 and post value 10 — tapping 10 is
        // refused because 10 <= 10, tapping 20 sets mValue to 20, and tapping 20 again resets it
        // to 0.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mMyValue = CMMyInfo.GetInstance().GetGoldCoinCount();

                txtView2.setText(Html.fromHtml(getString(R.string.myvalue, mMyValue)));
                // Values come from R.array.qavalues as text; each entry must be an integer string,
                // or parseInt throws NumberFormatException.
                int score =Integer.parseInt(sArray[position]);
                if(postItem != null){
                    if (postItem.GetIsResolved()) {
                        toastShow(R.string.alreadySetBest);
                        return;
                    } else {
                        //小于发帖人选中值
                        if(score <= postItem.GetValue()){
                            toastShow(getString(R.string.moreThanValue,String.valueOf(postItem.GetValue())));
                            return;
                        }
                    }
                }
                if( score > mMyValue){
                    toastShow(R.string.wanttoomore);
                    return;
                }
                // The toggle compares against the current mValue, so the same cell alternates
                // between selected and cleared.
                if(mValue != score){
                    mValue=score;
                    valueText.setText(String.valueOf(mValue));
                    btnReward.setSelected(true);
                }else{
                    mValue =0;
                    valueText.setText(String.valueOf(""));
                    btnReward.setSelected(false);
                }
                // The summary row above the editor is shown only while a non-zero reward is
                // chosen.
                rewardValueLayout.setVisibility(mValue == 0 ? View.GONE:View.VISIBLE);
                ((MyGridView)parent.getAdapter()).notifyDataSetChanged();
            }
        });

        // Picture panel from CMChatAddUtils; its RecyclerView and counter are looked up inside it
        // and bound to BottomAdapter later.
        addPicView = CMChatAddUtils.getAddPic(getActivity(), faceLayout);
        faceLayout.addView(addPicView);
        addPicView.setVisibility(View.GONE);
        recyclerBottom = (RecyclerView) addPicView.findViewById(R.id.recyclerBottom);//图片布局
        textPhotoCount = (TextView) addPicView.findViewById(R.id.textPhotoCount);
        
        // Registers the emoji panel for the description editor and the emoji button, inside
        // faceLayout, and gives it the reward panel as its last argument.
        faceView = FaceUtils.getInstance(getContext()).registFace(getActivity(),faceLayout,mEditDesc,btnFace,1,addRewardView);
        // The title gets the shared focus listener so the panels close when the title is focused.
        mEditTitle.setOnFocusChangeListener(onFocusChangeListener);
        mAnonymouse = (SwitchCompat) view.findViewById(R.id.anonymity);
        mIspublic = (SwitchCompat) view.findViewById(R.id.ispublic);
        mIspublictheme = (SwitchCompat) view.findViewById(R.id.ispublictheme);
        //快捷图片按钮
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addPicView.getVisibility()==View.GONE){
                    CMGlobal.HideIME(getActivity(),mEditDesc);
                    CMGlobal.HideIME(getActivity(),mEditTitle);
                    faceView.setVisibility(View.GONE);
                    addPicView.setVisibility(View.VISIBLE);
                    addRewardView.setVisibility(View.GONE);
                }else{
                    addPicView.setVisibility(View.GONE);
                }
            }
        });

        // Same exclusive toggle as the picture button, for the reward panel.
        btnReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addRewardView.getVisibility()==View.GONE){
                    CMGlobal.HideIME(getActivity(),mEditDesc);
                    CMGlobal.HideIME(getActivity(),mEditTitle);
                    faceView.setVisibility(View.GONE);
                    addRewardView.setVisibility(View.VISIBLE);
                    addPicView.setVisibility(View.GONE);
                }else{
                    addRewardView.setVisibility(View.GONE);
                }
            }
        });

        btnExpert = (ImageButton)layoutBottom.findViewById(R.id.btnExpert);
        btnExpert.setVisibility(View.VISIBLE);
        // Picking an expert needs either a training class or a chosen category. A training class
        // outside a project lists its members; otherwise the contacts screen is filtered by
        // category with flag "forum". The pick returns through onFragmentResult with
        // REQUEST_TO_EXPERT.
        btnExpert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击@专家
                if( TextUtils.isEmpty(sTrainId) && (TextUtils.isEmpty(mCategory))){
                    toastShow(R.string.forum_no_category);//没有选择分类
                }else{
                    BaseFragment fragment = null;
                    if(!TextUtils.isEmpty(sTrainId) && !isFromProject){
                        fragment=CMMyTrainMemberFragment.newInstanceExpert(sTrainId);
                    }else{
                        Bundle args = new Bundle();
                        args.putString("category",mCategory);
                        args.putString("flag","forum");
                        fragment = CMContactsFragment.newInstance(args,1);
                    }
                    
                    ((BaseActivity)getActivity()).startDialogFragmentForResult(
                            fragment,REQUEST_TO_EXPERT,CMPublishPostFragment.this);
                }

            }
        });

        // The text watcher and the key listener together keep the @expert spans and expertList
        // consistent while the description is edited.
        mEditDesc.addTextChangedListener(mTextWatcher);
        mEditDesc.setOnKeyListener(mOnKeyListener);
        textEditCount=(TextView)view.findViewById(R.id.textEditCount);

        //分类
        btnCate = (Button)view.findViewById(R.id.btnCate);
        btnCate_line = view.findViewById(R.id.btnCate_line);
        // Marks the button selected before toggling; the close animation clears the selection when
        // it ends.
        btnCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                btnCate.setSelected(true);
                toggleCatgorySelect();
            }
        });

        rewardValueLayout = (ViewGroup) view.findViewById(R.id.rewardValueLayout);
        valueClose = (ImageButton) view.findViewById(R.id.valueClose);
        // Closing the reward summary resets mValue to 0 and redraws the grid so no cell stays
        // selected.
        valueClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardValueLayout.setVisibility(View.GONE);
                mValue = 0;
                ((MyGridView)gridView.getAdapter()).notifyDataSetChanged();
            }
        });
        layoutPoll=(LinearLayout) view.findViewById(R.id.layoutPoll);
        if (isPoll)
            layoutPoll.setVisibility(View.VISIBLE);
        else
            layoutPoll.setVisibility(View.GONE);
        layoutPollOption=(LinearLayout) layoutPoll.findViewById(R.id.layoutPollOption);
        layoutPollOptionAdd=(LinearLayout) layoutPoll.findViewById(R.id.layoutPollOptionAdd);
        // Adds an empty option row while fewer than MAX_OPTION (50) rows exist; the OptionHolder
        // tag is what the publish loop reads, and the focus listener closes the panels when the
        // row is edited.
        layoutPollOptionAdd.setOnClickListener(new View.OnClickListener() {//添加选项
            @Override
            public void onClick(View v) {
                if (layoutPollOption.getChildCount() >= MAX_OPTION) {
                    //事实上选项要少于MAX_OPTION，否则点击无效
                    toastShow(getString(R.string.forum_publish_poll_option_add_msg, MAX_OPTION));
                }else{
                    View  view=LayoutInflater.from(getActivity()).inflate(R.layout.li_forum_publish_poll_option, layoutPollOption, false);
                    OptionHolder holder = new OptionHolder(view);
                    holder.editOption.setOnFocusChangeListener(onFocusChangeListener);
                    view.setTag(holder);
                    layoutPollOption.addView(view);
                }

            }
        });
        
        switchMulti=(SwitchCompat)layoutPoll.findViewById(R.id.switchMulti);
        //有效期
        textValidityDesc=(TextView)layoutPoll.findViewById(R.id.textValidityDesc);
        //文本
        textValidity=(TextView)layoutPoll.findViewById(R.id.textValidity);
        //整行
        ViewGroup layoutValidity=(ViewGroup)textValidity.getParent();
        // Day picker from 1 to 100 for a new post, or from 0 to 100 for an edit, where the value
        // is an extension; it starts at the current validday, and only OK writes the value back
        // and relabels the row.
        layoutValidity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择日
                MaterialNumberPicker.Builder builder = new MaterialNumberPicker.Builder(getActivity());
                builder.minValue(postItem == null ? 1 : 0).maxValue(100).defaultValue(
                        validday).textColor(ContextCompat.getColor(getActivity(), R.color.text_normal)).textSize(20)
                        .enableFocusability(true).wrapSelectorWheel(true);
                final NumberPicker picker = builder.build();
                DialogUtils.createAlertDialog(getActivity()).setMessage(
                        R.string.forum_daypick)
                        .setView(picker).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        validday = picker.getValue();
                        textValidity.setText(getString(R.string.forum_daypick_day, validday));
                    }
                }).setNegativeButton(R.string.cancel, null).show();
            }
        });
        
        return view;
    }

    /** 初始化菜单、分类列表和图片列表 */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets up the toolbar and the publish handler, builds the category and photo lists, then
        // either prepares a new post with two blank options or loads the post being edited.
        super.onActivityCreated(savedInstanceState);
        setLeftBack();//导航栏的左按钮
        setTitle(R.string.forum_publish_topic_title);//导航栏中间的标题
        setMenu(R.menu.menu_commit_post);//导航栏右边的菜单，有发表按钮
        
        // Publish handler. It always returns true so the menu click is consumed, including when
        // validation fails and a toast is shown instead.
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String sDesc = mEditDesc.getText().toString().trim();
                CMGlobal.HideIME(getActivity(),mEditDesc);
                // Topics read mIspublic and polls read mIspublictheme; both map to "1" or "0".
                String sIsNomous=mAnonymouse.isChecked()? ANONMOUS: NONANONMOUS;
                String sIsPublic="0";
                if(!isPoll){
                    sIsPublic=mIspublic.isChecked()? ISPUBLIC: ISNOPUBLIC;
                }else{
                    sIsPublic= mIspublictheme.isChecked()? ISPUBLIC: ISNOPUBLIC;
                }

                // A new post checks the title, a non-empty description of at most MAX_DESC
                // characters after trimming, and a category unless a training class is set.
                if (postItem == null) {
                        String sExpertList ="";
                        String sTitle = mEditTitle.getText().toString().trim();

                        if (TextUtils.isEmpty(sTitle)) {
                            toastShow(R.string.forum_title_empty);
                            return true;
                        }
                        //内容
                        if (TextUtils.isEmpty(sDesc)) {
                            toastShow(getString(R.string.forum_desc_not_empty));// 内容不能为空
                            return true;
                        }
                        if (sDesc.length() > MAX_DESC) {
                            toastShow(getString(R.string.forum_desc_most,MAX_DESC));//内容不能超过5000字
                            return true;
                        }
                        // 分类
                        if (TextUtils.isEmpty(sTrainId) && (TextUtils.isEmpty(mCategory)) && (TextUtils.isEmpty(mCategory))) {
                            toastShow(R.string.forum_no_category);
                            return true;
                        }
                    // Expert IDs are joined with commas and no trailing comma, e.g. IDs 7, 9 and
                    // 12 give "7,9,12"; an empty list gives "".
                    if(expertList != null){//专家列表
                        for(int i=0;i<expertList.size();i++) {
                            if (i == expertList.size() - 1) {
                                sExpertList = sExpertList + expertList.get(i).expertId;
                                break;
                            }
                            sExpertList = sExpertList + expertList.get(i).expertId + ",";
                        }
                    }
                        String sPollOption = "";
                    // Each trimmed option is encoded as Base64 with NO_WRAP from the platform
                    // default charset and joined with "|", e.g. "Yes" and "No" give "WWVz|Tm8=";
                    // any blank row aborts with a toast. Rows cannot drop below MIN_OPTION, so a
                    // poll always produces a non-empty string.
                    if (isPoll) {//是投票类型
                        int count = layoutPollOption.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View view = layoutPollOption.getChildAt(i);
                            OptionHolder holder = (OptionHolder) view.getTag();
                            //选项
                            String sOption = holder.editOption.getText().toString().trim();

                            if (!TextUtils.isEmpty(sOption)) {
                                sPollOption = sPollOption + Base64.encodeToString(sOption.getBytes(), Base64.NO_WRAP);
                                if (i < count - 1)
                                    sPollOption = sPollOption + "|";
                            } else {
                                toastShow(R.string.forum_publish_poll_option_error);//添加投票选项或者删除空的投票选项
                                return true;
                            }
                                }
                        }//发帖开始
                    if (cmPostList == null) {
                        cmPostList = new CMPostList();
                    }

                    // Only the result listener is set, so the outcome arrives in OnRequestFinish.
                    cmPostList.SetListener(null, CMPublishPostFragment.this);
                    // Form data is cleared before this attempt's pictures are added below.
                    cmPostList.ClearFormData();
                    // Cancelling the wait dialog cancels the request in progress.
                    startWait(getString(R.string.forum_publishing), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cmPostList.Cancel();
                        }
                    });
                    // Photos are attached in the order they appear in the strip.
                    for (int i = 0; i < bottomAdapter.getSize(); i++) {
                        cmPostList.AddPic(bottomAdapter.getPath(i), false);
                    }
                    // An empty option string selects the topic overload; otherwise the poll
                    // overload also sends validday and the multiple-choice flag. The reward is
                    // always sent as the decimal string of mValue, "0" when none is chosen.
                    if (TextUtils.isEmpty(sPollOption)) {
                        cmPostList.PublishPost(sTitle, sDesc, sTrainId == null ? "" : sTrainId, mCategory, sExpertList, sIsNomous,
                                !TextUtils.isEmpty(sTrainId), isFromProject, sIsPublic,String.valueOf(mValue));
                    } else
                        cmPostList.PublishPost(sTitle, sDesc, sTrainId == null ? "" : sTrainId, mCategory, sExpertList, sPollOption, validday, switchMulti.isChecked(), !TextUtils.isEmpty(sTrainId), isFromProject, sIsPublic,String.valueOf(mValue));

                } else {
                    //内容
                    if (TextUtils.isEmpty(sDesc)) {
                        // Edit mode checks only the description, because the title and category
                        // are locked by updateAlertUi.
                        toastShow(getString(R.string.forum_desc_not_empty));// 内容不能为空
                        return true;
                    }
                    if (sDesc.length() > MAX_DESC) {
                        toastShow(getString(R.string.forum_poll_desc_most,MAX_DESC));//内容不能超过5000字
                        return true;
                    }
                    // Both branches make the same call with isFromProject passed through.
                    if (!isPoll) {
                        if (isFromProject) {//从项目来
                               postItem.AlertPost(sDesc, isFromProject, sTrainId, sIsPublic,String.valueOf(mValue));
                        } else {//从文化园来
                            postItem.AlertPost(sDesc, isFromProject, sTrainId, sIsPublic,String.valueOf(mValue));
                        }
                    } else {
                        //选项
                        String sPollOption = "";
                        // Existing options are shown as disabled rows and skipped, so only newly
                        // added rows are sent. The separator test uses the total row count, and
                        // new rows follow the disabled ones, e.g. three old and two new rows give
                        // "X|Y"; with no new rows the string is empty.
                        if (isPoll) {
                            int count = layoutPollOption.getChildCount();
                            for (int i = 0; i < count; i++) {
                                View view = layoutPollOption.getChildAt(i);
                                OptionHolder holder = (OptionHolder) view.getTag();
                                if (!holder.editOption.isEnabled())
                                    continue;

                                String sOption = holder.editOption.getText().toString().trim();

                                if (!TextUtils.isEmpty(sOption)) {
                                    sPollOption = sPollOption + Base64.encodeToString(sOption.getBytes(), Base64.NO_WRAP);
                                    if (i < count - 1)
                                        sPollOption = sPollOption + "|";
                                } else {
                                    toastShow(R.string.forum_publish_poll_option_error);
                                    return true;
                                }
                            }
                        }
                        if (isFromProject) {//从项目来
                            postItem.AlertPost(sDesc, sPollOption, validday, isFromProject, sTrainId == null ? "" : sTrainId, sIsPublic,String.valueOf(mValue));
                        } else {//从文化园来
                            postItem.AlertPost(sDesc, sPollOption, validday, isFromProject, sTrainId == null ? "" : sTrainId, sIsPublic,String.valueOf(mValue));
                        }
                   }
                    // The wait dialog starts after AlertPost is issued; cancelling it cancels the
                    // post request.
                    startWait(getString(R.string.forum_publishing), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            postItem.Cancel();
                        }
                    });
                }
                return true;
            }
        });
        
        //初始化分类列表
        mListViewQACategory.setLayoutManager(new LinearLayoutManager(getContext()));
        // The project adapter also takes the project flag and the training-class ID. In both
        // variants a finished load refreshes the list and runs initExpertData, after a null-view
        // check so a detached fragment is not touched.
        if(isFromProject) {
            mForumCategoryAdapter = new ForumCategoryAdapter(getActivity(), new XRecyclerView.OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int position)
                {
                    // Choosing a category closes the list, records its ID and anonymity flag, and
                    // shows the anonymity switch only for "1" on topics.
                    toggleCatgorySelect();
                    btnCate.setText(mForumCategoryAdapter.getTitle(position));
                    mCategory = mForumCategoryAdapter.getCategory(position);
                    mIsAllowAnony = mForumCategoryAdapter.getAnonymous(position);
                    if (mIsAllowAnony.equals(ANONMOUS) && !isPoll)
                        mAnonymouse.setVisibility(View.VISIBLE);
                    else
                        mAnonymouse.setVisibility(View.GONE);
                }
            }, new IMCommon.IMUpdateDataListener()
            {
                @Override
                public void OnUpdateDataFinish(int result)
                {
                    if (getView() == null)
                        return;
                    mForumCategoryAdapter.notifyDataSetChanged();
                    initExpertData();
                }
                @Override
                public void OnUpdateDataProgress(int progress){}
            },false, !TextUtils.isEmpty(sTrainId),isFromProject,sTrainId);
         }else {
            mForumCategoryAdapter = new ForumCategoryAdapter(getActivity(), new XRecyclerView.OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int position)
                {
                    toggleCatgorySelect();
                    btnCate.setText(mForumCategoryAdapter.getTitle(position));
                    mCategory = mForumCategoryAdapter.getCategory(position);
                    mIsAllowAnony = mForumCategoryAdapter.getAnonymous(position);
                    if (mIsAllowAnony.equals(ANONMOUS) && !isPoll)
                        mAnonymouse.setVisibility(View.VISIBLE);
                    else
                        mAnonymouse.setVisibility(View.GONE);
                }
            }, new IMCommon.IMUpdateDataListener()
            {
                @Override
                public void OnUpdateDataFinish(int result)
                {
                    if (getView() == null)
                        return;
                    mForumCategoryAdapter.notifyDataSetChanged();
                    initExpertData();
                }
                @Override
                public void OnUpdateDataProgress(int progress){}
            },false, !TextUtils.isEmpty(sTrainId));
        }
        mListViewQACategory.setAdapter(mForumCategoryAdapter);
        
        // Horizontal photo strip; the adapter keeps this fragment as its result listener through a
        // weak reference.
        recyclerBottom.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));//图片列表
        bottomAdapter = new BottomAdapter(this);
        recyclerBottom.setAdapter(bottomAdapter);

        // Initial counters show no photos and zero characters.
        textPhotoCount.setText("0/" + BottomAdapter.MAX_COUNT);
        textEditCount.setText(Html.fromHtml(getString(R.string.content_continue2, 0)));
        // New post: validity defaults to one day and exactly MIN_OPTION blank option rows are
        // created, which the delete button will not go below.
        if ((postItem == null)) {
            validday = 1;
            textValidity.setText(getString(R.string.forum_daypick_day, validday));
            //初始两个选项
            View  view=LayoutInflater.from(getActivity()).inflate(R.layout.li_forum_publish_poll_option,layoutPollOption, false);
            OptionHolder holder = new OptionHolder(view);
            view.setTag(holder);
            holder.editOption.setOnFocusChangeListener(onFocusChangeListener);
            layoutPollOption.addView(view);
            view=LayoutInflater.from(getActivity()).inflate(R.layout.li_forum_publish_poll_option,layoutPollOption, false);
            holder = new OptionHolder(view);
            holder.editOption.setOnFocusChangeListener(onFocusChangeListener);
            view.setTag(holder);
            layoutPollOption.addView(view);

            if (isPoll)
                setTitle(R.string.forum_publish_poll_title);

            //如果是来自默认专题页面
            if (isFromSquare) {
                btnCate.setEnabled(false);
                btnCate.setText(squareTitle);
                mCategory = squareID;
                mAnonymouse.setVisibility(isAllowAnonymty ? View.VISIBLE : View.GONE);
                initExpertData();
            } else {
                // An empty adapter triggers loadData, whose finish callback calls initExpertData;
                // a filled adapter lets it run at once.
                if (mForumCategoryAdapter.getItemCount() == 0)
                    mForumCategoryAdapter.loadData();
                else
                    initExpertData();
            }
            //是否是项目课程进度里增加过来的
            if(isFromProject)
            {
                if( projectforum == null )
                {
                    projectforum = new CMProjectForum();
                }
                projectforum.SetListener(this);
                //请求是否允许公开
                if (getView() == null)
                    return;
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        isRequestPublic = true;
                        projectforum.RequestPublicDetail(sTrainId);
                    }
                });
            }
        }else {//修改帖子
            // Edit mode shows the cached post first, then RequestInfo refreshes it and the reply
            // reaches OnUpdateDataFinish. Cancelling the wait closes the screen.
            updateAlertUi();
            postItem.SetListener(this, this, null);
            startWait(R.string.forum_publishing, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                     postItem.Cancel();
                }
            });
            postItem.RequestInfo();
        }
    }

    /**
     * Puts the screen in edit mode from postItem: it locks the title and category, replaces the
     * description with emoji-span text, and rebuilds poll options as read-only rows.
     */
    private void updateAlertUi() {
        if (postItem == null)
            return;
        // 关闭日期选择显示
        validday = 0;
        // Validity becomes an extension in days, starting at 0, which matches the picker's lower
        // bound of 0 in edit mode.
        textValidityDesc.setText(R.string.forum_extension_validity);// 延长有效期
        textValidity.setText(getString(R.string.forum_daypick_day,
                validday));
        btnCate.setEnabled(false);
        btnCate.setText(postItem.GetCategoryTitle());
        mEditTitle.setEnabled(false);
        mEditTitle.setText(postItem.GetTitle());
        // The description is cleared before appending so a repeated call after the refresh does
        // not duplicate text.
        mEditDesc.getEditableText().clear();
        SpannableString spannableString = FaceUtils.getInstance(getActivity()).addSpan(getActivity(), postItem.GetDesc());
        mEditDesc.getEditableText().append(spannableString);
        // Old option rows are removed before the post's options are re-added; disabled rows with
        // hidden delete buttons are what the edit publish loop skips.
        layoutPollOption.removeAllViews();// 清空投票选择项
        btnPhoto.setVisibility(View.GONE);// 隐藏图片添加按钮
        btnExpert.setVisibility(View.GONE);// 隐藏@按钮
        // With postItem set, showAnony also checks the switch from the post and makes it
        // unclickable.
        showAnony(true);// 显示是否匿名
        if (isPoll) {
            setTitle(R.string.forum_alert_poll);

            int count = postItem.GetItemCount();
            for (int i = 0; i < count; i++) {
                TPollOption option = (TPollOption) postItem.GetItem(i);
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.li_forum_publish_poll_option,
                        layoutPollOption, false);
                OptionHolder holder = new OptionHolder(view);
                view.setTag(holder);
                holder.editOption.setEnabled(false);
                holder.btnDelete.setVisibility(View.GONE);
                holder.editOption.setText(option.GetDesc());
                layoutPollOption.addView(view);
            }
            switchMulti.setVisibility(View.GONE);
        } else {
            setTitle(R.string.forum_alert_topic);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Temporary images are removed from the image temp directory when the view goes away.
        FileUtils.deleteFile(FileUtils.getImageTempDir());
    }

    /** 开关分类下拉列表框 */
    private void toggleCatgorySelect() {
        // Animates the category dropdown open or closed over 300 ms. The title and the overlay
        // stay disabled until the animation ends, so taps during the animation cannot start
        // another one.
        setTitleEnabled(false);
        // The height is measured once and reused; it is the distance the list slides.
        if (listHeight == 0)
            listHeight = mLayoutAnim.getMeasuredHeight();
        mLayoutCategory.setEnabled(false);
        // Closing animates v from 0 to 1, sliding the list up by listHeight and fading the overlay
        // from 255 to 0, e.g. with listHeight 600 at v = 0.5 the offset is -300 and the alpha
        // (int)(255 × 0.5) = 127.
        if (mLayoutCategory.getVisibility() == View.VISIBLE) {
            if (closeAnim == null) {
                closeAnim = ValueAnimator.ofFloat(1.0f);
                closeAnim.setTarget(mLayoutAnim);
                closeAnim.setDuration(300);
                closeAnim.setInterpolator(new DecelerateInterpolator(1.2f));
                closeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float v = (float) animation.getAnimatedValue();
                        mLayoutAnim.setTranslationY(-listHeight * v);
                        mLayoutCategory.getBackground().setAlpha((int) (255 * (1.0f - v)));
                    }
                });
                closeAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setTitleEnabled(true);
                        mLayoutCategory.setEnabled(true);
                        btnCate.setSelected(false);
                        mLayoutCategory.setVisibility(View.GONE);
                        // Alpha is restored after hiding so the next open starts from a fully
                        // defined background.
                        mLayoutCategory.getBackground().setAlpha(255);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
            closeAnim.start();
        } else {
            // The list is refreshed and made visible before the open animation, which slides from
            // -listHeight to 0 and fades the overlay in.
            mForumCategoryAdapter.notifyDataSetChanged();
            mLayoutCategory.setVisibility(View.VISIBLE);
            if (openAnim == null) {
                openAnim = ValueAnimator.ofFloat(1.0f);
                openAnim.setTarget(mLayoutAnim);
                openAnim.setDuration(300);
                openAnim.setInterpolator(new DecelerateInterpolator(1.2f));
                openAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float v = (float) animation.getAnimatedValue();
                        mLayoutAnim.setTranslationY(-listHeight * (1.0f - v));
                        mLayoutCategory.getBackground().setAlpha((int) (255 * v));
                    }
                });
                openAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setTitleEnabled(true);
                        mLayoutCategory.setEnabled(true);
                        btnCate.setSelected(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
            openAnim.start();
        }
    }
    
    /**
     * Chooses the starting category and restores the draft. Squares use the fixed square category;
     * a training class picks its first category, or none; otherwise experts, text, title and
     * category come from SharedPreferences.
     */
    private void initExpertData(){
        if (expertList == null) {
            expertList = new ArrayList<CMQAAskFragment.ExpertBean>();
        }
        //如果是默认专题进入，专题进入
        if (isFromSquare) {
            btnCate.setEnabled(false);
            btnCate.setText(squareTitle);
            mCategory = squareID;
            mAnonymouse.setVisibility(isAllowAnonymty ? View.VISIBLE : View.GONE);
            return;
        }
        if (!TextUtils.isEmpty(sTrainId)) {
            // With at most one category there is nothing to choose, so the arrow is removed and
            // the button stops taking clicks.
            if(mForumCategoryAdapter.getItemCount() <= 1){
                btnCate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                btnCate.setClickable(false);
            }
            if(mForumCategoryAdapter.getItemCount() > 0) {
                btnCate.setText(mForumCategoryAdapter.getItem(0).GetTitle());
                mCategory = mForumCategoryAdapter.getItem(0).GetID();
                showAnony(mForumCategoryAdapter.getItem(0).GetAllowAnonymous().equals(ANONMOUS));
            }else{
                if (!isFromProject)
                    btnCate.setText(getString(R.string.train_forum));
                mCategory = "";
                showAnony(true);
            }
        }else{
            if (share == null){
                // Drafts are stored in a preferences file whose suffix depends on isPoll.
                share = getActivity().getSharedPreferences("data_forum_" + (isPoll ? "topic" : "poll"), Context.MODE_PRIVATE);
            }
            String sExpertIds= share.getString("expertId","");
            String sExpertNames= share.getString("expertName","");
            String sText= share.getString("text","");
            String sTitle= share.getString("title","");
            mCategory = share.getString("categoryId", null);
            mIsAllowAnony = share.getString("anonymous", null);

            mEditDesc.getEditableText().clear();
            if (expertList == null){
                expertList = new ArrayList<CMQAAskFragment.ExpertBean>();
            }

            // Saved names and IDs are split on commas and paired by index, e.g. IDs "7,9" with
            // names "A,B" give the mentions "@A " and "@B ". Each span colours all but the
            // trailing space and carries the ID as its tag, and with no cursor it is appended.
            if (!sExpertIds.equalsIgnoreCase("") &&
                    !sExpertNames.equalsIgnoreCase("") ) {
                String names[] = sExpertNames.split(",");
                String ids[] = sExpertIds.split(",");
                for (int i = 0; i < names.length; i++) {
                    CMQAAskFragment.ExpertBean bean = new CMQAAskFragment.ExpertBean();
                    bean.expertId = ids[i];
                    bean.expertName = names[i];
                    expertList.add(bean);

                    SpannableString spannable =
                            new SpannableString("@" + bean.expertName + " ");
                    MyForegroundColorSpan textSpan = new MyForegroundColorSpan(getActivity().getResources().getColor(R.color.theme_normal));
                    textSpan.setTag(bean.expertId);
                    spannable.setSpan(textSpan, 0, spannable.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    Editable editable = mEditDesc.getEditableText();
                    int index = mEditDesc.getSelectionStart();
                    if (index < 0) {
                        editable.append(spannable);
                    } else {
                        editable.insert(index, spannable);
                    }

                }
            }
            // The saved category is looked up by ID; if it is missing, the first category is used,
            // and a found index is stored in the adapter as its current position.
            if ((mCategory != null) && (mCategory.length() > 0)) {//有分类
                int count = mForumCategoryAdapter.getItemCount();
                int index = -1;
                for (int i = 0; i < count; i++) {
                    TForumCategoryItem item = mForumCategoryAdapter.getItem(i);
                    if (mCategory.equals(item.GetID())) {
                        btnCate.setText(item.GetTitle());
                        showAnony(item.GetAllowAnonymous().equals(ANONMOUS));
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    if(count > 0) {
                        btnCate.setText(mForumCategoryAdapter.getItem(0).GetTitle());
                        mCategory = mForumCategoryAdapter.getItem(0).GetID();
                        showAnony(mForumCategoryAdapter.getItem(0)
                                .GetAllowAnonymous().equals(ANONMOUS));
                    }
                }else{
                    mForumCategoryAdapter.currIndex=index;
                }
            } else{
                if(mForumCategoryAdapter.getItemCount() > 0) {
                    btnCate.setText(mForumCategoryAdapter.getItem(0).GetTitle());
                    mCategory = mForumCategoryAdapter.getItem(0).GetID();
                    showAnony(mForumCategoryAdapter.getItem(0)
                            .GetAllowAnonymous().equals(ANONMOUS));
                }
            }
            // Draft text is appended after the restored mentions, and emoji codes become spans
            // through FaceUtils.
            sText=sText.trim();
            SpannableString spannableString = FaceUtils.getInstance(getActivity()).addSpan(getActivity(),sText);
            mEditDesc.getEditableText().append(spannableString);
            mEditTitle.setText(sTitle);
        }
    }
    
    /**
     * Refreshes "count/9" from the adapter; the null check covers calls made before the panel is
     * bound.
     */
    private void updatePhotoCount(){
        if(textPhotoCount!=null){
            textPhotoCount.setText(bottomAdapter.getSize()+"/"+BottomAdapter.MAX_COUNT);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Code 13 comes from a photo deletion in BottomAdapter, which has already refreshed its
        // own rows.
        if (resultCode == Activity.RESULT_OK && requestCode == 13){
            updatePhotoCount();
        }

        // The image viewer returns the full remaining selection, so the list is replaced, while
        // the picker returns only new photos, which are appended.
        if(resultCode==Activity.RESULT_OK
                && requestCode==REQUEST_TO_PHOTOPAGER){//图片
            if(data != null) {
                ArrayList<Photo> photos=data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                bottomAdapter.addAll(photos);
            }
            updatePhotoCount();
            bottomAdapter.notifyDataSetChanged();
        }else if(resultCode==Activity.RESULT_OK
                && requestCode==REQUEST_TO_PHOTOPICK){//选择图片
            if(data != null) {
                ArrayList<Photo> photos=data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                bottomAdapter.compressAll(photos, getActivity());
            }
            updatePhotoCount();
            bottomAdapter.notifyDataSetChanged();
        }
        else if(resultCode== Activity.RESULT_OK
            && requestCode==REQUEST_TO_EXPERT) {
            //专家回传显示名字
            Bundle bnExpert = data.getBundleExtra("name");
            String sID=bnExpert.getString("expertId");
            String sName=bnExpert.getString("expertName");
            CMQAAskFragment.ExpertBean bean = new CMQAAskFragment.ExpertBean();
            bean.expertId = sID;
            bean.expertName = sName;
            if (expertList == null)
                expertList = new ArrayList<CMQAAskFragment.ExpertBean>();

            boolean isFind = false;
            int count = expertList.size();
            for (int i = 0; i < count; i++) {
                if ((expertList.get(i).equals(bean))) {
                    isFind = true;
                }
            }
            if (!isFind) {
                expertList.add(bean);

                SpannableString spannable =
                        new SpannableString("@" + bean.expertName + " ");
                MyForegroundColorSpan textSpan = new MyForegroundColorSpan(getActivity().getResources().getColor(R.color.theme_normal));
                textSpan.setTag(sID);
                spannable.setSpan(textSpan, 0, spannable.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                Editable editable = mEditDesc.getEditableText();
                int index = mEditDesc.getSelectionStart();
                if (index < 0) {
                    editable.append(spannable);
                } else {
                    editable.insert(index, spannable);
                }
            }
        }
    }

    /** 暂存数据 */
    @Override
    public void onPause()
    {
        // Saves the draft only when no training-class ID is set; the preferences are created only
        // in initExpertData's draft branch, so nothing is saved before that has run.
        super.onPause();
        if( !TextUtils.isEmpty(sTrainId))//课程进度项目过来不缓存文化园时
        {
            return;
        }
        if (expertList == null)
            expertList = new ArrayList<CMQAAskFragment.ExpertBean>();
        String sIds="";
        String sNames="";
        String sText = mEditDesc.getText().toString().trim();
        String sTitle = mEditTitle.getText().toString().trim();
        // Names and IDs are stored as comma lists, and each "@name" is removed from the text,
        // because the mentions are rebuilt from the lists when the draft is restored; e.g. "@A
        // hello" with expert A is saved as " hello".
        for(int i=0;i<expertList.size();i++) {
            if (i == expertList.size() - 1) {
                sIds = sIds + expertList.get(i).expertId;
                sNames = sNames + expertList.get(i).expertName;
            } else {
                sIds = sIds + expertList.get(i).expertId + ",";
                sNames = sNames + expertList.get(i).expertName + ",";
            }
            sText = sText.replace("@" + expertList.get(i).expertName, "");
        }
        //安全性验证
        if( share == null )
        {
            return;
        }
        SharedPreferences.Editor editor = share.edit();
        //专家ＩＤ
        editor.putString("expertId",sIds);
        //专家名字
        editor.putString("expertName",sNames);
        //内容
        editor.putString("text",sText);
        //分类
        if (!TextUtils.isEmpty(mCategory)) {
            editor.putString("categoryId", mCategory);
        }else {
            editor.putString("categoryId","");
        }
        //匿名
        if ((mIsAllowAnony != null) && (mIsAllowAnony.length() > 0)) {
            editor.putString("anonymous", mIsAllowAnony);
        }else {
            editor.putString("anonymous","");
        }
        //标题
        editor.putString("title", sTitle);
        editor.apply();
    }
    
    @Override
    public void OnRequestFinish(int result){
        if(getView()==null)
            return;
        cancelWait();

        if(result==0){
            CMMyInfo.GetInstance().UpdateData();//贝操币变化

            bottomAdapter.clear();

            mEditDesc.setText("");// 清空内容

            mEditTitle.setText("");// 清空标题

            expertList.clear();//清空 userid

            mCategory = "";//分类为空

            toastShow(R.string.forum_publish_success);

            ((BaseActivity)getActivity()).setResult(BaseActivity.RESULT_OK);
            
            finish();

        }else if(result==-13){
            //操作失败，您已被禁言！
            toastStr=getString(R.string.forum_publish_error_shutup);
        }
        showCallbackMsg(result, (cmPostList!=null) ? cmPostList.Get_sResult_Data() : "");

    }

    @Override
    public void OnRating(int mode, int result) {
        if(getView()==null)
            return;
        cancelWait();

            if (mode == 1123 && result == 0) {//修改帖子成功
                CMMyInfo.GetInstance().UpdateData();//贝操币变化

                toastShow(R.string.forum_publish_success);

            ((BaseActivity) getActivity()).setResult(BaseActivity.RESULT_OK);

            finish();
        } else {
            showCallbackMsg(result, (postItem != null) ? postItem.Get_sResult_Data() : "");
        }
    }

    @Override
    public void OnUpdateDataFinish(int result) {
        if (getView() == null)
            return;
        cancelWait();
        if(isFromProject && isRequestPublic){
            isRequestPublic = false;
            // A null switch value counts as not public.
            showPublic((projectforum.GetEnableswitchpublic() != null) ?projectforum.GetEnableswitchpublic().equals(ISPUBLIC): false );
        }else{
        updateAlertUi();

        if( TextUtils.isEmpty(sTrainId))//项目进度进来的板块消息
        {
            return;
        }
        if( projectforum == null )
        {
            projectforum = new CMProjectForum();
        }
        projectforum.SetListener(this);
        //请求是否允许公开
        if (getView()!=null&&!isRequestPublic) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    isRequestPublic=true;
                    projectforum.RequestPublicDetail(sTrainId);
                }
            });
        }
        }
        showCallbackMsg(result);
    }

    @Override
    public void OnUpdateDataProgress(int progress) {

    }

    /**
     * Measured category-list height; 0 means not measured yet.
     */
    int listHeight = 0;
    TextView valueText;
    /**
     * Chosen reward value sent with the post; 0 means no reward.
     */
    private int mValue= 0;
    int mMyValue= 0;
    ImageButton btnReward;
    GridView gridView;
    ImageButton valueClose;
    ViewGroup rewardValueLayout;
    /**
     * Filled by the MyGridView constructor, so the grid adapter must exist before any cell click
     * reads it.
     */
    private String[] sArray  = null;
        
    /**
     * Grid adapter for reward values. A cell is selected when it equals mValue; it is disabled in
     * edit mode when the post is resolved or the value is not above the post's value, and for new
     * posts when it exceeds the coin balance.
     */
    public class MyGridView extends BaseAdapter{
        public String value = null;
        public MyGridView(){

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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ContentHolder holder = null;
            // Recycled cells reuse their holder from the tag, and every state flag is reset each
            // time so recycled cells carry no stale state.
            if(convertView==null){
                holder = new ContentHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.li_qascore,parent,false);
                holder.textView = (TextView) view.findViewById(R.id.gridTextview);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (ContentHolder) view.getTag();
            }
            String value = getItem(position).toString().trim();
            holder.textView.setEnabled(true);
            if(mValue == Integer.parseInt(sArray[position])){
                holder.textView.setSelected(true);
            }else{
                holder.textView.setSelected(false);
            }
            if(postItem != null ){
                if(postItem.GetIsResolved())
                    holder.textView.setEnabled(false);
                else{
                    if(Integer.parseInt(sArray[position]) <= postItem.GetValue())//当小于发帖人选中值时
                        holder.textView.setEnabled(false);
                }
            }else{
                if(Integer.parseInt(sArray[position]) > CMMyInfo.GetInstance().GetGoldCoinCount())
                    holder.textView.setEnabled(false);
            }
            holder.textView.setText(String.valueOf(value));
            return view;
        }

        class ContentHolder {
            TextView textView;
        }
    }

    /** 分类 */
    ValueAnimator openAnim;

    /** 分类 */
    ValueAnimator closeAnim;

    /** 当前编辑框的foucs侦听 */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // 获取获得焦点的编辑框
                LinearLayout parent = (LinearLayout) faceView.getParent();
                for (int i=0;i<parent.getChildCount();i++){
                    parent.getChildAt(i).setVisibility(View.GONE);
                }

                v.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            LinearLayout parent = (LinearLayout) faceView.getParent();
                            for (int i=0;i<parent.getChildCount();i++){
                                parent.getChildAt(i).setVisibility(View.GONE);
                            }
                            if(addRewardView != null){
                                addRewardView.setVisibility(View.GONE);//打赏布局
                            }

                        }
                        return false;
                    }
                });
            } else {
                v.setOnTouchListener(null);
            }
            if(addRewardView != null){
                addRewardView.setVisibility(View.GONE);//打赏布局
            }
        }
    };
    
    /* -------------------------- 编辑框内容控制 -----------------------------*/
    /** 表情文字计数器 */
    TextWatcher mTextWatcher = new TextWatcher() {
        /** 表情文字计数器中文本改变之前的值 */
        String temp="";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp=s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 内容为空时隐藏发表按钮
            if (s.length() <= 0) {
                setMenu(0);
            }else {
                setMenu(R.menu.menu_commit_post);
            }
            // On insertion, if the cursor lands inside the last mention before it, the colour and
            // the expert are dropped but the text stays. Example: "@A " has a span over 0..2;
            // typing X between "@" and "A" moves the cursor to 2 and widens the span to 0..3, so 0
            // < 2 and 3 >= 2 and it is removed. Typing after the space leaves it alone.
            if(s.length()>temp.length()){/** 输入文字时，若光标位于@专家的高亮文字中，移除该高亮和对应专家 */
                int start = mEditDesc.getSelectionStart();
                Editable editable = mEditDesc.getText();
                if (start <= 0) {
                    return;
                }
                ForegroundColorSpan last[] = editable.getSpans(0, start, ForegroundColorSpan.class);
                if (last.length > 0) {
                    ForegroundColorSpan recent = last[last.length - 1];
                    if ((editable.getSpanStart(recent) < start) && (editable.getSpanEnd(recent) >= start)) {
                        removeSpan(editable, recent);
                    }
                }
            }
            textEditCount.setText(Html.fromHtml(getString(R.string.content_continue2,s.length())));
        }
    };
    
    /**
     * Drops the mention colour and its expert but keeps the typed text; the span must be a
     * MyForegroundColorSpan, because its tag is cast to the ID.
     */
    private void removeSpan(Editable editable, ForegroundColorSpan span) {
        removeList((String) ((MyForegroundColorSpan) span).getTag());
        editable.removeSpan(span);
    }
    
    /**
     * Removes only the first expert whose ID matches; an unknown ID changes nothing.
     */
    private void removeList(String sUserID){
        if(expertList != null){
            int count = expertList.size();
            int index = -1;
            for (int i = 0; i < count; i++) {
                String value = expertList.get(i).expertId;
                if(sUserID.equals(value)){
                    index = i;
                    break;
                }
            }
            if(index >= 0){
                expertList.remove(index);
            }
        }
    }
    
    private void removeEdit(Editable editable, ForegroundColorSpan span) {
        removeList((String) ((MyForegroundColorSpan) span).getTag());
        editable.delete(editable.getSpanStart(span), editable.getSpanEnd(span));
        editable.removeSpan(span);
    }
    private List<CMQAAskFragment.ExpertBean> expertList = null;

    /** 按删除键退格 */
    View.OnKeyListener  mOnKeyListener = new View.OnKeyListener() {
        /** 退格时整体删除@专家的高亮文字 */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Backspace at or inside the end of the last mention deletes it whole and consumes the
            // key. Example: in "@A hi" with the cursor at 2, the span covers 0..2, so "@A" goes;
            // with the cursor at 3 the span end 2 < 3 and normal deletion removes the space.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        int start = mEditDesc.getSelectionStart();
                        Editable editable = mEditDesc.getText();
                        if (start <= 0) {
                            return false;
                        }
                        ForegroundColorSpan spans[] = editable.getSpans(0, start, ForegroundColorSpan.class);
                        if (spans.length <= 0) {
                            return false;
                        }
                        ForegroundColorSpan recent = spans[spans.length - 1];
                        if ((editable.getSpanStart(recent) < start)
                                && (editable.getSpanEnd(recent)>= start)) {
                            removeEdit(editable, recent);
                            return true;
                        }
                    }
                    break;
            }
            return false;
        }
    };
    
    @Override
    public boolean onBackPressed() {
        // Back first closes any open panel and consumes the press; only with all panels closed
        // does the default handling run.
        if((addPicView.getVisibility()==View.VISIBLE)
                ||(faceView.getVisibility()==View.VISIBLE)
                ||(addRewardView.getVisibility()==View.VISIBLE)){
            addPicView.setVisibility(View.GONE);
            faceView.setVisibility(View.GONE);
            addRewardView.setVisibility(View.GONE);
            return true;
        }
        return super.onBackPressed();
    }

    public void showAnony(boolean isAllowAnony){
        // Anonymity is offered only for topics, when the category allows it and, in edit mode,
        // when the post enables it. Editing also shows the post's own setting, locked and greyed.
        if((!isPoll)
                &&isAllowAnony
                &&((postItem==null)||(postItem.GetEnableAnonymous())))
            mAnonymouse.setVisibility(View.VISIBLE);
        else
            mAnonymouse.setVisibility(View.GONE);

        if(postItem != null){
            mAnonymouse.setChecked(postItem.GetAnonymous().equals(ANONMOUS));
            mAnonymouse.setClickable(false);
            mAnonymouse.setTextColor(getResources().getColor(R.color.text_light));
        }

    }
    /**
     * Shows the public switch for the current kind of post, or hides both. In project edit mode it
     * also checks the switch exactly when the post's value is "1".
     */
    public void showPublic(boolean bflag){
        //修改隐藏
        if(bflag){
            if(!isPoll)
             mIspublic.setVisibility(View.VISIBLE);
            else
             mIspublictheme.setVisibility(View.VISIBLE);
        }else {
            mIspublic.setVisibility(View.GONE);
            mIspublictheme.setVisibility(View.GONE);
        }

        //请求返回是否公开设置默认值，和显示
        if(isFromProject && null != postItem){
            //服务端返回信息公开，那么客户端默认是公开，否则不参与

            if(null != postItem.GetIsPublic() && postItem.GetIsPublic().equals(ISPUBLIC)){

                if(!isPoll)
                    mIspublic.setChecked(true);
                else
                    mIspublictheme.setChecked(true);
            }else{
                if(!isPoll)
                    mIspublic.setChecked(false);
                else
                    mIspublictheme.setChecked(false);
            }
        }

    }
    /**
     * Row holder for a poll option; delete removes the row from its grandparent only while more
     * than MIN_OPTION rows remain, so at least two always stay.
     */
    public static class OptionHolder {
        public EditText editOption;
        public ImageButton btnDelete;

        public OptionHolder(View parent){
            editOption=(EditText)parent.findViewById(R.id.editOption);
            btnDelete=(ImageButton)parent.findViewById(R.id.btnDelete);

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewGroup layoutOption = (ViewGroup) v.getParent().getParent();
                    View view = (View)v.getParent();
                    int count = layoutOption.getChildCount();
                    if(count > MIN_OPTION){
                        editOption.setOnTouchListener(null);
                        layoutOption.removeView(view);
                    }else{
                        Toast.makeText(v.getContext(), R.string.forum_publish_poll_option_remove_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    
    // 发布贴子的水平列表
    public static class BottomAdapter extends RecyclerView.Adapter<BottomAdapter.BottomHolder>
    {
        /** 最大数 */
        public static final int MAX_COUNT = 9;
        
        /**
         * Picked photos; the adapter shows one extra "add" tile after them while fewer than
         * MAX_COUNT are held.
         */
        private ArrayList<Photo> photos = null;
        
        private XRecyclerView.OnItemClickListener onItemClickListener = null;
        
        /**
         * Weak, so the adapter does not keep the fragment alive; results from the picker, the
         * viewer and deletions go to whatever it still references.
         */
        WeakReference<BaseActivity.OnFragmentResultListener> resultListenerWeakReference = null;
        
        public BottomAdapter(BaseActivity.OnFragmentResultListener onFragmentResultListener)
        {
            resultListenerWeakReference = new WeakReference<>(onFragmentResultListener);
            // The last position is the add tile while below MAX_COUNT and opens the picker limited
            // to the remaining slots; any other position opens the viewer on the photos. Example:
            // with 3 photos there are 4 items, and position 3 opens the picker allowing 6 more.
            onItemClickListener = new XRecyclerView.OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int position)
                {
                    if ((photos.size() < MAX_COUNT) && (position == getItemCount() - 1))
                    {
                        PhotoPickerFragment pickerFragment = PhotoPickerFragment.newInstance(true, false, 4, MAX_COUNT - photos.size());
                        ((BaseActivity) view.getContext()).startDialogFragmentForResult(pickerFragment, REQUEST_TO_PHOTOPICK, resultListenerWeakReference.get());
                    }
                    else
                    {
                        ImagePagerFragment pagerFragment = ImagePagerFragment.newInstance(photos, position, 4);
                        ((BaseActivity) view.getContext()).startDialogFragmentForResult(pagerFragment, REQUEST_TO_PHOTOPAGER, resultListenerWeakReference.get());
                    }
                }
            };
            photos = new ArrayList<>();
        }
        
        @Override
        public BottomHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_forum_addimage, parent, false);
            return new BottomHolder(view, onItemClickListener);
        }
        
        @Override
        public void onBindViewHolder(final BottomHolder holder, final int position)
        {
            // Binds either the add tile or a photo thumbnail loaded through Fresco, resized to 160
            // × 160.
            if ((photos.size() < MAX_COUNT) && (position == getItemCount() - 1))
            {
                holder.picaddlayout.setVisibility(View.VISIBLE);
                holder.btnDelete.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
            }
            else
            {
                holder.picaddlayout.setVisibility(View.GONE);
                holder.btnDelete.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.VISIBLE);
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(
                        Uri.fromFile(new File(photos.get(position).getPath())))
                        .setProgressiveRenderingEnabled(true)
                        .setResizeOptions(new ResizeOptions(160, 160))
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setControllerListener(new CMChatFragment.MyControllerListener(holder.imageView))
                        .build();
                holder.imageView.setController(controller);
                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rejects stale taps whose position no longer points at a photo, such as
                        // the add tile after a change.
                        if (holder.getAdapterPosition() >= photos.size()) return;
                        int removePos = holder.getAdapterPosition();
                        // With 9 photos there is no add tile; removing one makes it reappear, so
                        // the whole list is refreshed instead of a single removal.
                        boolean wasFull = photos.size() >= MAX_COUNT;
                        photos.remove(removePos);
                        if (wasFull) {
                            notifyDataSetChanged();
                        } else {
                            notifyItemRemoved(removePos);
                        }
                        // Tells the fragment with REQUEST_TO_UPDATE so the photo counter is
                        // refreshed.
                        resultListenerWeakReference.get().onFragmentResult(REQUEST_TO_UPDATE, Activity.RESULT_OK, null);
                    }
                });
            }
        }
        
        @Override
        public int getItemCount()
        {
            // One item, the add tile, when no list exists; otherwise the photos plus the tile
            // while below MAX_COUNT, e.g. 9 photos give 9 items and 8 photos give 9.
            if(photos==null)return 1;
            return photos.size() < MAX_COUNT ? photos.size()+1:photos.size();
        }
        
        public void clear()
        {
            photos.clear();
            notifyDataSetChanged();
        }
        
        /**
         * Appends the new picks to the list in the order given.
         */
        public void compressAll(List<Photo> list, Context context)
        {
            photos.addAll(list);
        }
        
        /**
         * Replaces the whole list, used when the viewer returns the full selection.
         */
        public void addAll(Collection<Photo> list){
            photos.clear();
            photos.addAll(list);
        }
        
        public int getSize() {
            return photos.size();
        }
        
        public String getPath(int i) {
            return photos.get(i).getPath();
        }

        /**
         * Holds the thumbnail, its delete button and the add tile, and forwards item clicks to the
         * adapter's listener.
         */
        public static class BottomHolder extends XRecyclerView.ViewHolder
        {
            SimpleDraweeView imageView=null;
            ImageButton btnDelete=null;
            RelativeLayout picaddlayout = null;
            
            public BottomHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener)
            {
                super(itemView);
                imageView=(SimpleDraweeView)itemView.findViewById(R.id.imageView);
                btnDelete=(ImageButton)itemView.findViewById(R.id.btnDelete);
                picaddlayout = (RelativeLayout)itemView.findViewById(R.id.picaddlayout);
                setOnItemClickListener(onItemClickListener);
            }
           
        }
    }
    
}
