/*
 * Shows a forum home page that combines a drop-down category list, a post list that can be sorted
 * three ways, and a floating menu for starting a new topic or poll. The "id", "flag" and "type"
 * arguments are read once in onCreate and then decide button labels, how the category adapter is
 * built, and which publish screen is opened. onActivityCreated wires the category adapter and the
 * PostListAdapter, and this fragment receives their finish callbacks and the publish result.
 * onSelected sets mNeedLoad, so later onResume calls reload both lists. The category panel and the
 * floating menu each run their own open and close animations.
 */
package com.soldenor.mlplayer.forum;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMSearchListFragment;
import com.soldenor.mlplayer.CMTopicFragment;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.PopAdapterRight;
import com.soldenor.mlplayer.business.CMPlateContentList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TPlateContentItem;
import com.soldenor.mlplayer.forum.adapter.ForumCategoryAdapter;
import com.soldenor.mlplayer.forum.adapter.PostListAdapter;
import com.soldenor.mlplayer.train.CMMyTrainTabStripFragment;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogTopUtils;
import com.soldenor.mlplayer.utils.PopUtils;
import com.soldenor.wdxuexi.R;

/**
 * 分类问答页
 * 描述: 分类问答父级页面，包含问答分类列表、发帖等主要功能
 */
public class CMForumHomeFragment extends  PageFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {
    //问答分类列表
    View viewTitle = null;
    RecyclerView mListViewQACategory = null;
    LinearLayout mLayoutCategory = null;
    LinearLayout mLayoutAnim = null;
    ForumCategoryAdapter mForumCategoryAdapter = null;
    Button category;
    Button besttopic,hottopic,newtopic;
    TextView creattheme,creatpoll;
    ImageView btn_info;
    private PopUtils popUtils = null;
    //问答广场列表项
    XRecyclerView recyclerView = null;
    PostListAdapter mAdapter = null;
    private DialogTopUtils publishDialog = null;
    /**
     * Value of the "id" argument, or empty. An empty or non-empty value picks which publish-screen
     * overload is called and tells the category adapter whether an id exists.
     */
    private String sId="";
    /**
     * Only compared with "project" and "subject" in this class. "project" also picks the
     * category-adapter variant, the search and my-post arguments, and the flag passed to
     * PostListAdapter.
     */
    private String sFlag="";   //project项目群组
    /**
     * "recommend" also hides the title bar (unless flag is "project") and forces the empty view
     * when the post list has no real items.
     */
    private String sType = "";//vote代表已截止投票标记处理，recommend已优选，theme主题
    private RelativeLayout btnMenu = null;
    private LinearLayout topic_pull_theme = null;//发起主题layout
    private FloatingActionButton btnClose = null;//关闭菜单按钮
    private View viewAlpha = null;
    /**
     * Set to true only in onSelected and never cleared here. Once a selection has happened, every
     * later onResume reloads both lists.
     */
    private boolean mNeedLoad = false;
    /**
     * Sort keys passed to PostListAdapter.setOrderBy by the newest, hot and best buttons.
     */
    public static final String FLAG_NEW = "new";
    public static final String FLAG_HOT = "hot";
    public static final String FLAG_DIGEST = "digest";
    /**
     * Request code given to startDialogFragmentForResult for both topics and polls.
     * onFragmentResult refreshes the list only for this code.
     */
    public static final int REQUEST_TO_PUBLISH = 10;
    public static final int REQUST_TO_DETAIL = 11;

    /**
     * Sets no arguments bundle, so onCreate leaves sId, sFlag and sType empty.
     */
    public static CMForumHomeFragment newInstance(){
        return new CMForumHomeFragment();
    }
    /**
     * Only "id" is set, so flag and type stay empty and the non-project category branch is used.
     */
    public static CMForumHomeFragment newInstance(String ID){
        CMForumHomeFragment homeFragment = new CMForumHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", ID);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }
    /**
     * Passing flag "project" switches on the group-forum behaviour throughout this class.
     */
    public static CMForumHomeFragment newInstance(String flag, String ID){
        CMForumHomeFragment homeFragment = new CMForumHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", ID);
        bundle.putString("flag", flag);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }
    /**
     * Type "vote" relabels the best button even if the flag is also "project".
     */
    public static CMForumHomeFragment newInstance(String type, String flag, String ID){
        CMForumHomeFragment homeFragment = new CMForumHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("flag", flag);
        bundle.putString("id", ID);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString with a "" default also covers a key mapped to null, so the three fields are
        // never null. The equals calls in onCreateView rely on that.
        Bundle bundle = getArguments();
        if (bundle != null) {
            sId = bundle.getString("id", "");
            sFlag = bundle.getString("flag", "");
            sType = bundle.getString("type", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_forum_home, container, false);
        category = (Button) view.findViewById(R.id.category);
        besttopic =(Button) view.findViewById(R.id.besttopic);
        hottopic=(Button) view.findViewById(R.id.hottopic);
        newtopic=(Button) view.findViewById(R.id.newtopic);
        btn_info = (ImageView) view.findViewById(R.id.btn_info);
        // "vote" is checked first. For example, type "vote" with flag "project" gives the cutoff
        // label, not the referer label.
        if (sType.equals("vote")) {
            besttopic.setText(getString(R.string.forum_flag_cutoff));
        } else if (sType.equals("theme") || sFlag.equals("project") || sFlag.equals("subject")) {
            besttopic.setText(getString(R.string.topic_referer));
        }
        // All five views share the single listener field, which is already initialised when the
        // instance is created, before onCreateView runs.
        newtopic.setOnClickListener(listener);
        hottopic.setOnClickListener(listener);
        besttopic.setOnClickListener(listener);
        category.setOnClickListener(listener);
        btn_info.setOnClickListener(listener);

        btnMenu=(RelativeLayout) view.findViewById(R.id.btnMenu);
        topic_pull_theme=(LinearLayout) view.findViewById(R.id.topic_pull_theme);
        btnClose=(FloatingActionButton)view.findViewById(R.id.btnclose);
        //这是个覆盖页面的View，用来取消没有操作到发帖或投票按钮的情况，并通过alpha颜色遮罩方式清晰提现
        viewAlpha=view.findViewById(R.id.viewAlpha);
        // A tap anywhere on the overlay closes the floating menu, as the close button does.
        viewAlpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu(btnMenu);
            }
        });
        // categoryOpen later hides this button while the category panel is open and shows it again
        // when the panel closes.
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setOnClickListener(new View.OnClickListener() {//点击切换关闭图标
            @Override
            public void onClick(View view) {
                // openMenu shrinks this button away and only shows the close button when that
                // animation ends.
                openMenu(view);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {//点击切换开启图标
            @Override
            public void onClick(View view) {
                closeMenu(btnMenu);
            }
        });
        // These two items live inside topic_pull_theme, which scaleOut and scaleIn show and hide.
        creattheme=(TextView)view.findViewById(R.id.creattheme);
        creatpoll=(TextView)view.findViewById(R.id.creatpoll);
        creattheme.setOnClickListener(listener);
        creatpoll.setOnClickListener(listener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onCreateView has already returned the inflated layout.
        viewTitle = getView().findViewById(R.id.titlebar);
        // A project forum forces the title bar visible again below, even when type is "recommend".
        if(!TextUtils.isEmpty(sType) && sType.equals("recommend")) {
            viewTitle.setVisibility(View.GONE);
        } else {
            viewTitle.setVisibility(View.VISIBLE);
        }
        mListViewQACategory = (RecyclerView) getView().findViewById(R.id.listCategory);
        mListViewQACategory.setLayoutManager(new LinearLayoutManager(getContext()));
        mLayoutAnim = (LinearLayout)getView().findViewById(R.id.layoutAnim);
        mLayoutCategory = (LinearLayout)getView().findViewById(R.id.layoutCategory);
        mLayoutCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCatgorySelect();
            }
        });
        if(!TextUtils.isEmpty(sFlag) && sFlag.equals("project")) {
            viewTitle.setVisibility(View.VISIBLE);
            // The plate list is kept in a field and reused if it already exists, for example when
            // the view is rebuilt.
            if(mPlateList == null) {
                mPlateList = new CMPlateContentList();
            }
            // When plate details arrive, the first item decides whether the info button shows. An
            // empty list leaves the button's visibility unchanged.
            mPlateList.SetListener(new IMCommon.IMUpdateDataListener() {
                @Override
                public void OnUpdateDataProgress(int type) {

                }

                @Override
                public void OnUpdateDataFinish(int type) {
                    if(mPlateList != null && mPlateList.size() != 0) {
                        TPlateContentItem item = mPlateList.get(0);
                        btn_info.setVisibility(item.GetShowExcat() ? View.VISIBLE : View.GONE);
                    }
                    showCallbackMsg(type);
                }
            }, null);

            // Project variant. A click stores the chosen category globally and in categoryID (used
            // later by the info button), points the post list at it and refreshes it, closes the
            // panel, updates the title and button text, and requests that category's plate
            // details.
            mForumCategoryAdapter = new ForumCategoryAdapter(getActivity(), new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    CMGlobal.getInstance().mCMForumData.item = mForumCategoryAdapter.getItem(position);
                    categoryID = mForumCategoryAdapter.getCategory(position);
                    mAdapter.setCategoryID(categoryID);
                    recyclerView.refreshData();
                    toggleCatgorySelect();
                    setTitle(mForumCategoryAdapter.getTitle(position));
                    category.setText(mForumCategoryAdapter.getTitle(position));
                    //只有群组栏目需要显示
                    mPlateList.RequestDetailById("projectforum", categoryID);//加入论坛板块设置
                }
            }, new IMCommon.IMUpdateDataListener() {
                @Override
                public void OnUpdateDataProgress(int type) {
                }
                @Override
                public void OnUpdateDataFinish(int type) {
                    // The load can finish after the view is destroyed. Returning early avoids
                    // touching views that no longer exist.
                    if (getView() == null) {
                        return;
                    }
                    // Publishes the loaded categories to the shared forum data so other screens
                    // can read them.
                    CMGlobal.getInstance().mCMForumData.categoryItems = mForumCategoryAdapter.cmForumCategory;
                    mForumCategoryAdapter.notifyDataSetChanged();
                    // Inside the training tab strip, the parent is told whether the adapter
                    // reports more than two entries.
                    if(!TextUtils.isEmpty(sId) && getParentFragment() instanceof CMMyTrainTabStripFragment) {
                        ((CMMyTrainTabStripFragment)getParentFragment()).setTrainForumCategory(mForumCategoryAdapter.getItemCount() > 2);
                    }
                }
            }, true, !TextUtils.isEmpty(sId), true, sId);
        } else {
            // Non-project variant. It does the same click work but leaves categoryID unchanged and
            // makes no plate-detail request.
            mForumCategoryAdapter = new ForumCategoryAdapter(getActivity(), new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    CMGlobal.getInstance().mCMForumData.item = mForumCategoryAdapter.getItem(position);
                    mAdapter.setCategoryID(mForumCategoryAdapter.getCategory(position));
                    recyclerView.refreshData();
                    toggleCatgorySelect();
                    setTitle(mForumCategoryAdapter.getTitle(position));
                    category.setText(mForumCategoryAdapter.getTitle(position));
                }
            }, new IMCommon.IMUpdateDataListener() {
                @Override
                public void OnUpdateDataProgress(int type) {

                }
                @Override
                public void OnUpdateDataFinish(int type) {
                    if (getView() == null) {
                        return;
                    }
                    CMGlobal.getInstance().mCMForumData.categoryItems = mForumCategoryAdapter.cmForumCategory;
                    mForumCategoryAdapter.notifyDataSetChanged();
                    // Unlike the project branch, this one also redraws the post list when
                    // categories finish loading.
                    mAdapter.notifyDataSetChanged();
                    if (!TextUtils.isEmpty(sId) && getParentFragment() instanceof CMMyTrainTabStripFragment) {
                        ((CMMyTrainTabStripFragment) getParentFragment()).setTrainForumCategory(mForumCategoryAdapter.getItemCount() > 2);
                    }
                }
            }, true, !TextUtils.isEmpty(sId));
            // Called only on the non-project branch, after construction.
            mForumCategoryAdapter.setRequestType(true);
        }

        mListViewQACategory.setAdapter(mForumCategoryAdapter);
        //所有分类
        categoryOpen(false);
        //问答广场列表
        recyclerView = (XRecyclerView)getView().findViewById(R.id.list);
        // The fragment is passed as both of the first two arguments. The project flag uses the
        // same "project" test as elsewhere.
        mAdapter = new PostListAdapter(this, this, recyclerView,
                !TextUtils.isEmpty(sFlag) && sFlag.equals("project"),
                false, sId, sType);
        recyclerView.setAdapter(mAdapter);
        //XListView监听
        recyclerView.setmIXListViewListener(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after onSelected has set mNeedLoad and the adapter exists. The work is posted
        // so it runs after the current frame.
        if(mNeedLoad && mAdapter != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // The posted runnable may run after the view has gone, so the view is checked
                    // again.
                    if(getView() == null) {
                        return ;
                    }
                    recyclerView.refreshData();
                    // This reloads posts before categories, the reverse of the order used in
                    // onSelected.
                    mForumCategoryAdapter.loadData();
                }
            });
        }
    }

    @Override
    protected void onSelected(){
        // Returns before mNeedLoad is set if the view or list is not built yet, so onResume does
        // not reload in that case.
        if(getView()==null || recyclerView==null){
            return;
        }
        mNeedLoad = true;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                mForumCategoryAdapter.loadData();
                recyclerView.refreshData();
            }
        });
    }

    @Override
    public void onDestroyView() {
        setTitleDrawable(0);
        // If the category panel is still open when the view is destroyed, the tab-strip parent
        // gets the same toggleTabQa(2, false) call that the close animation makes.
        if(mLayoutCategory.getVisibility() == View.VISIBLE &&
                getParentFragment() instanceof CMMyTrainTabStripFragment) {
            ((CMMyTrainTabStripFragment)getParentFragment()).toggleTabQa(2, false);
        }
        super.onDestroyView();
    }

    @Override
    public void OnUpdateDataFinish(int type) {
        if (getView() == null) {
            return;
        }
        // The adapter data is updated for every type, before the type is checked.
        mAdapter.updateData();
        // A type of 100 skips finishing the load state and the empty-view handling. Every other
        // type finishes the list load with the TOPIC empty type.
        if (type != 100) {
            recyclerView.finishLoad(BaseFragment.EmptyType.TOPIC,type);
            // On a recommend page with no real items, the empty view is shown explicitly, with
            // true as its last argument.
            if(!TextUtils.isEmpty(sType) && sType.equals("recommend")
                    && mAdapter.getRealCount() == 0) {
                recyclerView.showEmptyView(BaseFragment.EmptyType.TOPIC, type, true);
            }
        }
        showCallbackMsg(type);
    }

    //新建
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only a publish request that returns RESULT_OK refreshes the list. Other codes, and a
        // cancelled publish, are ignored.
        if (requestCode == REQUEST_TO_PUBLISH) {
            if (resultCode == Activity.RESULT_OK) {
                recyclerView.refreshData();
            }
        }
    }

    @Override
    public void OnUpdateDataProgress(int type) {

    }

    @SuppressLint("InflateParams")
    private void openPopMenu(){
        // Closing the category state first restores the down arrow and the floating menu button
        // before the pop appears.
        categoryOpen(false);
        // The pop view, its adapter and the PopUtils wrapper are built once and then reused on
        // later opens.
        if(popUtils == null) {
            View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_right, null);
            final RecyclerView listView = (RecyclerView)popView.findViewById(R.id.listview);
            PopAdapterRight adapterPop = new PopAdapterRight(getActivity(), R.array.pop_forum_list, listView, new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    PopAdapterRight.PopItem item  = (PopAdapterRight.PopItem) ((PopAdapterRight)listView.getAdapter()).getItem(position);
                    int id = item.titleId;
                    // Items are matched by the string resource id of their title, taken from the
                    // pop_forum_list array.
                    switch (id) {
                        case R.string.forum_publish:
                            showPublishDialog();
                            break;
                        case R.string.search: {
                            CMSearchListFragment fragment;
                            if(!TextUtils.isEmpty(sFlag) && sFlag.equals("project")) {
                                // The project and non-project calls differ only in the third and
                                // fifth arguments, true or false.
                                fragment = CMSearchListFragment.newInstance(6, null, true, sId, true, 6);
                            } else {
                                fragment = CMSearchListFragment.newInstance(6, null, false, sId, false, 6);
                            }
                            ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                        }
                        break;
                        case R.string.forum_mypost: {
                            CMMyPostListFragment fragment;
                            if(!TextUtils.isEmpty(sFlag) && sFlag.equals("project")) {
                                fragment = CMMyPostListFragment.newInstance(sId, true);
                            } else {
                                fragment = CMMyPostListFragment.newInstance(sId);
                            }
                            ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                        }
                        break;
                        default:
                            break;
                    }
                    // Every click dismisses the pop, including items that match no case.
                    popUtils.dismiss();
                }
            });
            listView.setAdapter(adapterPop);
            // The pop is built with the category panel as its layout argument and opened beside
            // the category button below.
            popUtils = new PopUtils(getActivity(), popView, mLayoutCategory);
            // While the pop closes, the category button is disabled. When it finishes, the
            // animated layout is shown again and the button is re-enabled, unless the view is
            // already gone.
            popUtils.setPopCloseAnim(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setCategoryEnabled(false);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(getView() == null) {
                        return;
                    }
                    mLayoutAnim.setVisibility(View.VISIBLE);
                    setCategoryEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Opening the pop hides the animated category layout at the start of its animation.
            popUtils.setPopOpenAnim(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mLayoutAnim.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        // A value of 0 means not yet computed, so the offsets are worked out once and cached. For
        // example, width 1080 minus pop width 400 minus right margin 20 gives xoff 660.
        if(xoff == 0) {
            // Called just before CMGlobal.mWidth is read.
            CMGlobal.getScreenSize();
            xoff = CMGlobal.mWidth - getResources().getDimensionPixelSize(R.dimen.pop_right_width) - getResources().getDimensionPixelSize(R.dimen.pop_right_margin_right);
        }
        if(yoff == 0) {
            yoff = getResources().getDimensionPixelSize(R.dimen.pop_right_margin_top);
        }
        popUtils.openPopupWindow(category, xoff, yoff);
    }

    private void showPublishDialog() {
        // The dialog and its buttons are built on first use and then reused.
        if(publishDialog == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_publish_post, null);
            publishDialog = new DialogTopUtils(getActivity(), contentView);
            Button btnPublishTopic = (Button) contentView.findViewById(R.id.btnPublishTopic);
            btnPublishTopic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMPublishPostFragment fragment;
                    // The project flag is tested before the empty id. A project forum with an
                    // empty id therefore still gets the three-argument overload.
                    if(!TextUtils.isEmpty(sFlag) && sFlag.equals("project")) {
                        fragment = CMPublishPostFragment.newInstance(false, sId, true);
                    } else if(TextUtils.isEmpty(sId)) {
                        fragment = CMPublishPostFragment.newInstance(false, null);
                    } else {
                        fragment = CMPublishPostFragment.newInstance(false, sId);
                    }
                    ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment,
                            REQUEST_TO_PUBLISH, CMForumHomeFragment.this);
                    publishDialog.dismiss();
                }});

            Button btnPublishPoll = (Button) contentView.findViewById(R.id.btnPublishPoll);
            btnPublishPoll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMPublishPostFragment fragment;
                    // Here the empty id is tested first, the reverse of the topic button. Flag
                    // "project" with an empty id gives newInstance(true, null), not the project
                    // overload.
                    if(TextUtils.isEmpty(sId)) {
                        fragment = CMPublishPostFragment.newInstance(true, null);
                    } else if(!TextUtils.isEmpty(sFlag) && sFlag.equals("project")) {
                        fragment = CMPublishPostFragment.newInstance(true, sId, true);
                    } else {
                        fragment = CMPublishPostFragment.newInstance(true, sId);
                    }
                    ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment,
                            REQUEST_TO_PUBLISH, CMForumHomeFragment.this);
                    publishDialog.dismiss();
                }});

            ImageButton btnClose = (ImageButton)contentView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only when the dialog is showing, so a repeated tap does nothing.
                    if (publishDialog.isShowing()) {
                        publishDialog.dismiss();
                    }
                }
            });
        }
        publishDialog.show();
    }

    /**
     * Height used for the panel slide. It is read from the animated layout's measured height while
     * still 0, so a 0 reading is retried on the next toggle.
     */
    int listHeight = 0;
    /**
     * Each animator is built on the first toggle in its direction and reused afterwards.
     */
    ValueAnimator openAnim, closeAnim;
    /**
     * Set only by a category click in the project branch. It is passed to the plate-detail request
     * and to showIntegralRules.
     */
    String categoryID = "";
    CMPlateContentList mPlateList;

    /**
     * Opens the category panel if it is hidden, otherwise closes it. The category button and the
     * panel stay disabled until the animation's end callback turns them back on, so taps during
     * the 300 ms slide are ignored.
     */
    public void toggleCatgorySelect() {
        // When the adapter reports exactly one item, categories are loaded again before the panel
        // moves.
        if(mForumCategoryAdapter.getItemCount() == 1) {
            mForumCategoryAdapter.loadData();
        }
        setCategoryEnabled(false);
        if(listHeight == 0) {
            listHeight = mLayoutAnim.getMeasuredHeight();
        }
        mLayoutCategory.setEnabled(false);

        if(mLayoutCategory.getVisibility() == View.VISIBLE) {
            if(closeAnim == null) {
                // With a single value, the ValueAnimator runs from 0 to 1 over 300 ms.
                closeAnim = ValueAnimator.ofFloat(1.0f).setDuration(300);
                closeAnim.setTarget(mLayoutAnim);
                closeAnim.setInterpolator(new DecelerateInterpolator(1.2f));
                closeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float f = (float)animation.getAnimatedValue();
                        // Closing slides the layout up and fades the background. For example, at f
                        // 0.5 with listHeight 600 the layout sits at -300 and the alpha is 127
                        // (255 × 0.5 = 127.5, truncated).
                        mLayoutAnim.setTranslationY(-listHeight * f);
                        mLayoutCategory.getBackground().setAlpha((int)(255 * (1.0f-f)));
                    }
                });
                closeAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLayoutCategory.setEnabled(true);
                        mLayoutCategory.setVisibility(View.GONE);
                        // Restores full alpha on the background after the fade-out.
                        mLayoutCategory.getBackground().setAlpha(255);
                        // Inside the training tab strip, the parent's toggleTabQa(2, false) takes
                        // over, and the category button is not re-enabled here.
                        if(getParentFragment() instanceof CMMyTrainTabStripFragment) {
                            ((CMMyTrainTabStripFragment)getParentFragment()).toggleTabQa(2, false);
                        } else {
                            setCategoryEnabled(true);
                            categoryOpen(false);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                });
            }
            closeAnim.start();
        } else {
            // Redraws the categories and makes the panel visible before the slide starts.
            mForumCategoryAdapter.notifyDataSetChanged();
            mLayoutCategory.setVisibility(View.VISIBLE);
            if(openAnim == null) {
                openAnim = ValueAnimator.ofFloat(1.0f).setDuration(300);
                openAnim.setTarget(mLayoutAnim);
                openAnim.setInterpolator(new DecelerateInterpolator(1.2f));
                openAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float f = (float)animation.getAnimatedValue();
                        // Opening is the mirror image: from -listHeight at alpha 0 at the start,
                        // to 0 at alpha 255 at the end.
                        mLayoutAnim.setTranslationY(-listHeight * (1-f));
                        mLayoutCategory.getBackground().setAlpha((int)(255 * f));
                    }
                });
                openAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setCategoryEnabled(true);
                        mLayoutCategory.setEnabled(true);
                        // Switches to the up arrow and hides the floating menu button while the
                        // panel is open.
                        categoryOpen(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            }
            openAnim.start();
        }
    }

    /**
     * Length in milliseconds of the floating-menu and overlay animations.
     */
    int                                   duration        = 300;
    /**
     * Set by openMenu and cleared by closeMenu.
     */
    boolean                               fabOpened       = false;
    /**
     * Cached pop offsets in pixels. 0 means not yet computed by openPopMenu.
     */
    int                               xoff = 0;
    int                               yoff = 0;

    /**
     * Shared click handler for the category button, the three sort buttons, the info button and
     * the two create items.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.category:
                    toggleCatgorySelect();
                break;
                case R.id.newtopic:
                    // Sort buttons do nothing until onActivityCreated has created the post
                    // adapter. The chosen button then gets theme_light and the other two get
                    // text_normal.
                    if (mAdapter == null) {
                        break;
                    }
                    mAdapter.setOrderBy(FLAG_NEW);
                    besttopic.setTextColor(getResources().getColor(R.color.text_normal));
                    hottopic.setTextColor(getResources().getColor(R.color.text_normal));
                    newtopic.setTextColor(getResources().getColor(R.color.theme_light));
                    break;
                case R.id.hottopic:
                    if (mAdapter == null) {
                        break;
                    }
                    mAdapter.setOrderBy(FLAG_HOT);
                    besttopic.setTextColor(getResources().getColor(R.color.text_normal));
                    hottopic.setTextColor(getResources().getColor(R.color.theme_light));
                    newtopic.setTextColor(getResources().getColor(R.color.text_normal));
                break;
                case R.id.btn_info:
                    Fragment fragment = getParentFragment();
                    // The info button acts only when the parent is a CMTopicFragment. It passes
                    // the current categoryID, which stays "" unless a project category was
                    // clicked.
                    if (fragment!=null && fragment instanceof CMTopicFragment) {
                        CMTopicFragment topicFragment = (CMTopicFragment)fragment;
                        topicFragment.showIntegralRules(categoryID);
                    }
                    break;
                case R.id.besttopic:
                    if (mAdapter == null) {
                        break;
                    }
                    String orderFlag = FLAG_DIGEST;
                    mAdapter.setOrderBy(orderFlag);
                    besttopic.setTextColor(getResources().getColor(R.color.theme_light));
                    hottopic.setTextColor(getResources().getColor(R.color.text_normal));
                    newtopic.setTextColor(getResources().getColor(R.color.text_normal));
                break;
                case R.id.creattheme:
                    // The menu closes first. The branch order then matches the dialog's topic
                    // button: project flag first, then empty id.
                    closeMenu(btnMenu);
                    CMPublishPostFragment publishFragment;
                    if(!TextUtils.isEmpty(sFlag) && sFlag.equals("project")) {
                        publishFragment = CMPublishPostFragment.newInstance(false, sId, true);
                    } else if(TextUtils.isEmpty(sId)) {
                        publishFragment = CMPublishPostFragment.newInstance(false, null);
                    } else {
                        publishFragment = CMPublishPostFragment.newInstance(false, sId);
                    }
                    ((BaseActivity) getActivity()).startDialogFragmentForResult(publishFragment,
                            REQUEST_TO_PUBLISH, CMForumHomeFragment.this);
                    break;
                case R.id.creatpoll:
                    // Same branch order as the dialog's poll button: an empty id is tested before
                    // the project flag.
                    closeMenu(btnMenu);
                    CMPublishPostFragment PollFragment;
                    if(TextUtils.isEmpty(sId)) {
                        PollFragment = CMPublishPostFragment.newInstance(true, null);
                    } else if(!TextUtils.isEmpty(sFlag) && sFlag.equals("project")) {
                        PollFragment = CMPublishPostFragment.newInstance(true, sId, true);
                    } else {
                        PollFragment = CMPublishPostFragment.newInstance(true, sId);
                    }
                    ((BaseActivity) getActivity()).startDialogFragmentForResult(PollFragment,
                            REQUEST_TO_PUBLISH, CMForumHomeFragment.this);
                break;
                default:
                break;
            }
        }
    };

    /**
     * The button grows to 1.2 and shrinks to zero width, and the close button appears only when
     * that ends. The create layout pops in, and the overlay fades in and stays opaque because
     * fillAfter keeps the final frame.
     */
    private void openMenu(final View v) {
        ObjectAnimator animOut = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 1.2f, 0.0f);
        animOut.setDuration(duration);
        animOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                btnClose.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animOut.start();
        scaleOut(topic_pull_theme);
        // Clearing first stops any running overlay fade-out, so its end callback cannot hide the
        // overlay just shown.
        viewAlpha.clearAnimation();
        viewAlpha.setVisibility(View.VISIBLE);
        AlphaAnimation aa = new AlphaAnimation(0f, 1.0f);
        aa.setDuration(duration);
        aa.setFillAfter(true);
        viewAlpha.startAnimation(aa);
        fabOpened = true;
    }


    private void closeMenu(View v) {
        // The close button is hidden at once, not after an animation, and the menu button grows
        // back from 0 through 1.2 to 1.
        btnClose.setVisibility(View.GONE);
        ObjectAnimator animIn = ObjectAnimator.ofFloat(v, "scaleX", 0.0f, 1.2f, 1.0f);
        animIn.setDuration(duration);
        animIn.start();
        scaleIn(topic_pull_theme);
        // Clearing removes the fade-in kept by fillAfter before the fade-out starts.
        viewAlpha.clearAnimation();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay becomes GONE only after fading, so it keeps catching taps until the
                // fade ends.
                viewAlpha.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewAlpha.startAnimation(alphaAnimation);
        fabOpened = false;
    }

    private void scaleOut(final View view) {
        // The view is made visible before the animation starts, fading in from alpha 0 while
        // scaling up past 1.2 and settling at 1.
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        ObjectAnimator v= ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.2f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.2f, 1.0f));
        v.setDuration(duration);
        v.start();
    }

    private void scaleIn(final View view) {
        view.clearAnimation();
        // The view stays visible while it fades and shrinks, and becomes GONE only when the
        // animation ends.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator v= ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f),
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.2f, 0.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.2f, 0.0f));
        v.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        v.setDuration(duration);
        v.start();
    }

    /**
     * 设置类别按钮是否可点击
     */
    public void setCategoryEnabled(boolean enabled) {
        // The category button is null until onCreateView runs, so calls made earlier are ignored.
        if(category != null) {
            category.setEnabled(enabled);
        }
    }

    /**
     * 类别下拉列表打开状态时切换图标
     */
    public void categoryOpen(boolean open) {
        // Only the category button is checked. The floating menu button is assigned in the same
        // onCreateView, so it is set by the time this passes.
        if(category == null) {
            return;
        }
        if(open) {
              btnMenu.setVisibility(View.GONE);
              category.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
        } else {
              btnMenu.setVisibility(View.VISIBLE);
              category.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
        }
    }
}
