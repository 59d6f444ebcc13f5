/*
 * Shows a lecturer's profile page: a collapsing header with photo, name, category, department,
 * like count, introduction and teaching stats, above a numbered list of the lecturer's courseware.
 * A CMCourseInfo object supplies both the header fields and the list rows, and a CMLecturerList
 * object handles likes and photo uploads. On activity creation the list's refresh runs through the
 * adapter, which asks courseInfo for courseware by lecturer id. Results come back through the
 * listener callbacks, which repaint the header with updateTopUI and refresh or finish the list.
 * When the lecturer is the current user, the photo and introduction can be edited; otherwise the
 * like button is active.
 */
package com.soldenor.mlplayer.lecturer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMCourseInfo;
import com.soldenor.mlplayer.business.CMLecturerList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.photopicker.entity.Photo;
import com.soldenor.mlplayer.photopicker.utils.ImageCaptureManager;
import com.soldenor.mlplayer.ui.TextViewStretch;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.GetPictureUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.io.IOException;

/**
 * Acts as the listener for course data updates, like results, dialog-fragment results, picked
 * photos and simple request results, so every asynchronous outcome arrives back here on the
 * fragment.
 */
public class CMLecturerDescNewFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMRatingListener, BaseActivity.OnFragmentResultListener, GetPictureUtils.OnSelectPicFinishListener, IMCommon.IMSimpleResultListener {
    /**
     * Request code passed with the introduction-edit dialog; onFragmentResult does not check it,
     * so any result of RESULT_OK triggers a list refresh.
     */
    public static final int REQUEST_EDIT_LECTURER_INTRUCTION = 20;
    AppBarLayout appBar;
    SimpleDraweeView lecturerImage;
    SimpleDraweeView lecturerHeadimage;
    TextView name;
    TextView category;
    TextView department;
    Button lecturerPVBtn;
    TextViewStretch introduce;
    TextView lastTeachDay;
    TextView teachHistory;
    TextView teachHistoryDesc;
    ImageButton integralRuleTag;
    TextView lecturerValue;

    XRecyclerView list;

    ImageButton searchIcon;
    ImageButton eidtInstruction;

    ImageView iconChangeBtn;
    ViewGroup iconLayout;

    /**
     * These four values come from the arguments in onCreate and keep these defaults when the
     * fragment has no arguments.
     */
    public String mId = "";
    public Boolean bIsFromTrain = false;
    public String sLevelID = "";
    public String sTitle = "";

    InfoAdapter mInfoAdapter;

    /**
     * courseInfo holds both the lecturer's profile fields read by updateTopUI and the courseware
     * rows read by the adapter; lectureInfo is used only for liking and photo upload.
     */
    CMCourseInfo courseInfo;
    CMLecturerList lectureInfo;

    /**
     * Created lazily on the first permitted tap on the icon area, then reused for later picks.
     */
    private GetPictureUtils mGetPic = null;

    /**
     * One listener shared by the search, edit, like and icon views, dispatching on the clicked
     * view's id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iconLayout) {

                // The photo can only be changed when the profile belongs to the current user
                // (GetisOneself() equals 1); the picker reports back through selectPicFinish.
                if (courseInfo != null && courseInfo.GetisOneself() == 1)
                {
                    if (mGetPic == null) {
                        mGetPic = new GetPictureUtils(getActivity(), CMLecturerDescNewFragment.this);
                    }
                    mGetPic.getPicWithAlbum(true);
                }
            } else if (v.getId() == R.id.searchIcon) {
                ((BaseActivity) getActivity()).PushFragmentToDetails(CMLecturerCoursewareSearchListFragment.newInstance(mId, sLevelID, bIsFromTrain));
            } else if (v.getId() == R.id.eidtInstruction) {
                // Opens the introduction editor with the current text; its OK result reaches
                // onFragmentResult, which reloads the data.
                if (courseInfo != null && courseInfo.GetisOneself() == 1)
                    ((BaseActivity) getActivity()).startDialogFragmentForResult(CMLecturerEidtIntructionFragment.newInstance(mId, courseInfo.GetIntroduction()), REQUEST_EDIT_LECTURER_INTRUCTION, CMLecturerDescNewFragment.this);
            } else if (v.getId() == R.id.lecturerPVBtn) {//点赞

                // A lecturer cannot like their own profile; updateTopUI also disables the button
                // in that case.
                if (courseInfo != null && courseInfo.GetisOneself() == 1) {
                    return;
                }

                // Optimistic update: the count shows PV plus one and the button locks before the
                // server answers, e.g. 41 becomes 42; OnRating then refreshes the list, after
                // which the header is repainted from reloaded data.
                lecturerPVBtn.setText(String.valueOf(courseInfo.GetPV() + 1));
                lecturerPVBtn.setSelected(true);
                lecturerPVBtn.setEnabled(false);
                if (lectureInfo != null) {
                    // The wait indicator started here is dismissed in OnRating.
                    startWait();
                    lectureInfo.LecturerLike(mId);
                }

            }
        }
    };

    /**
     * The bundle keys written here must match those read back in onCreate.
     */
    public static CMLecturerDescNewFragment newInstance(String id, String title, Boolean isFromTrain, String lvlId) {
        CMLecturerDescNewFragment fragment = new CMLecturerDescNewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putBoolean("isFromTrain", isFromTrain);
        bundle.putString("sLevelID", lvlId);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the public fields keep their defaults.
        if (bundle == null) {
            return;
        }
        mId = bundle.getString("id");
        bIsFromTrain = bundle.getBoolean("isFromTrain");
        sLevelID = bundle.getString("sLevelID");
        sTitle = bundle.getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_lecturer_info_scroll_layout, container, false);
        appBar = view.findViewById(R.id.appBar);
        lecturerImage = view.findViewById(R.id.lecturerImage);
        lecturerHeadimage = view.findViewById(R.id.lecturerHeadimage);

        name = view.findViewById(R.id.name);
        category = view.findViewById(R.id.category);
        department = view.findViewById(R.id.department);
        lecturerPVBtn = view.findViewById(R.id.lecturerPVBtn);
        introduce = view.findViewById(R.id.introduce);

        lastTeachDay = view.findViewById(R.id.lastTeachDay);
        teachHistory = view.findViewById(R.id.teachHistory);
        teachHistoryDesc = view.findViewById(R.id.teachHistoryDesc);
        integralRuleTag = view.findViewById(R.id.integralRuleTag);

        searchIcon = view.findViewById(R.id.searchIcon);
        eidtInstruction = view.findViewById(R.id.eidtInstruction);

        iconChangeBtn = view.findViewById(R.id.iconChangeBtn);
        // Both edit affordances start hidden and are shown by updateTopUI only when the profile is
        // the current user's.
        iconChangeBtn.setVisibility(View.GONE);
        eidtInstruction.setVisibility(View.GONE);
        lecturerValue = view.findViewById(R.id.lecturerValue);

        iconLayout = view.findViewById(R.id.iconLayout);

        // The stretchable text view may not provide its expand control, so it is styled only if
        // present.
        if (introduce.getMoreView() != null) {
            introduce.getMoreView().setTextColor(getResources().getColor(R.color.text_dark));
            introduce.getMoreView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_down_arrow_black, 0);
        }
        // The score uses a bundled font loaded from the app assets on each view creation.
        lecturerValue.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN-Bold.otf"));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title stays empty while the header is expanded; the offset listener sets it once the
        // bar collapses past half.
        setTitle("");

        if (!(getActivity() instanceof CMMainUI))
            setLeftBack();

        // The toolbar is made taller by the status bar height and padded by the same amount so its
        // content sits below the translucent status bar set in setStatusBar.
        mToolbar.getLayoutParams().height = StatusBarUtil.getStatusBarHeight(getContext()) + getResources().getDimensionPixelOffset(R.dimen.dimen49);
        mToolbar.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);

        appBar.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is zero when fully expanded and negative while collapsing, so
                // absolute values are compared against the total range.
                int totalScrollRange = Math.abs(appBarLayout.getTotalScrollRange());

                int curorffset = Math.abs(i);

                int color;

                // Fully expanded: transparent toolbar, white back icon, no title.
                if (curorffset <= 0) {
                    color = Color.argb(Math.round(0f), 255, 255, 255);
                    setLeftNaviImg(R.drawable.top_but_back_white_fg);
                    setTitle("");
                } else if (curorffset > 0 && curorffset < totalScrollRange / 2) {
                    color = Color.argb(Math.round((curorffset * 255) / totalScrollRange / 2), 255, 255, 255);
                    setLeftNaviImg(R.drawable.top_but_back_white_fg);
                    setTitle("");
                } else {
                    color = Color.argb(255, 255, 255, 255);
                    setLeftNaviImg(R.drawable.top_but_back_fg);
                    setTitle(sTitle);
                }
                mToolbar.setBackgroundColor(color);
            }
        });

        searchIcon.setOnClickListener(onClickListener);
        eidtInstruction.setOnClickListener(onClickListener);
        lecturerPVBtn.setOnClickListener(onClickListener);
        iconLayout.setOnClickListener(onClickListener);

        // The adapter survives view recreation because it only reads courseInfo through the
        // fragment.
        if (mInfoAdapter == null) {
            mInfoAdapter = new InfoAdapter();
        }

        list =  getView().findViewById(R.id.list);
        list.addItemDecoration(null);
        // The adapter also serves as the list's refresh and load-more listener, so list actions
        // call onRefresh, onLoadMore and hasMore.
        list.setmIXListViewListener(mInfoAdapter);
        list.setAdapter(mInfoAdapter);
        // Pull-to-refresh is turned off; reloads are started in code through refreshData.
        list.setRefreshEnable(false);
        ((ViewGroup.MarginLayoutParams) list.getEmptyView().getLayoutParams()).bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dimen200);

        // courseInfo is created once and reused; this fragment is registered as its update
        // listener so OnUpdateDataFinish receives its results.
        if (courseInfo == null) {
            courseInfo = new CMCourseInfo();
        }
        courseInfo.SetListener(this, null);

        // Paints the header from whatever courseInfo already holds before any request completes.
        updateTopUI();

        if (lectureInfo == null) {
            lectureInfo = new CMLecturerList();
        }
        // This fragment receives both the like result (OnRating) and the upload result
        // (OnRequestFinish).
        lectureInfo.setListener(null, this, this);

        // The first refresh is posted so it runs after the view hierarchy has been attached and
        // laid out.
        getView().post(new Runnable() {
            @Override
            public void run() {
                list.refreshData();
            }
        });
    }


    @Override
    public void onDestroy() {
        // Pending requests are cancelled and listeners detached before nulling, so no callback
        // reaches a destroyed fragment; with courseInfo null the adapter reports zero items.
        if (courseInfo != null) {
            courseInfo.Cancel();
            courseInfo.SetListener(null, null);
            courseInfo = null;
        }

        if (lectureInfo != null) {
            lectureInfo.Cancel();
            lectureInfo.setListener(null,null,null);
            lectureInfo = null;
        }
        super.onDestroy();
    }


    /**
     * 照片回调
     *
     * @param tag
     * @param photo
     */
    @Override
    public void selectPicFinish(int tag, Photo photo) {
        // A photo flagged by isSuch is uploaded from its own path; any other is compressed first,
        // and a compression failure shows an error and uploads nothing.
        String path = "";
        if (photo.isSuch()) {
            path = photo.getPath();
        } else {
            try {
                path = ImageCaptureManager.compressPhoto(photo.getPath());
            } catch (IOException e) {
                e.printStackTrace();
                toastShow(R.string.getpic_error);
                return;
            }
        }
        // The upload result arrives in OnRequestFinish, which cancels the wait started just after.
        lectureInfo.UploadLecturerPhoto(path, mId);//要用lectureInfo
        startWait();
    }

    /**
     * Fills every header view from courseInfo; it is called once at setup and again after each
     * data update.
     */
    private void updateTopUI() {
        if (courseInfo == null)
            return;
        // The title passed in by the caller wins; the lecturer's name is used only when none was
        // given.
        if (TextUtils.isEmpty(sTitle))
            sTitle = courseInfo.GetName();
        Utils.showUrlBlur(lecturerImage, courseInfo.GetIcon(), 5, 5);
        lecturerHeadimage.setImageURI(Uri.parse(courseInfo.GetIcon()));

        name.setText(courseInfo.GetName());
        // An empty department shows a placeholder string instead of blank text.
        department.setText("".equals(courseInfo.GetDep()) ? getString(R.string.justempty) : courseInfo.GetDep());
        StringBuilder builder = new StringBuilder();

        // Category and grade are joined with a dot only when both exist: "A" and "B" give "A・B",
        // grade alone gives "B", and neither leaves the label hidden.
        if (!TextUtils.isEmpty(courseInfo.GetCategory())) {
            builder.append(courseInfo.GetCategory());
        }

        if (!TextUtils.isEmpty(courseInfo.GetCategory()) && !TextUtils.isEmpty(courseInfo.GetGrade())) {
            builder.append("・");
            builder.append(courseInfo.GetGrade());
        } else if (!TextUtils.isEmpty(courseInfo.GetGrade())) {
            builder.append(courseInfo.GetGrade());
        }

        eidtInstruction.setVisibility(courseInfo.GetisOneself() == 1 ? View.VISIBLE : View.GONE);
        iconChangeBtn.setVisibility(courseInfo.GetisOneself() == 1 ? View.VISIBLE : View.GONE);

        category.setText(builder.toString());
        category.setTextColor(getResources().getColor(R.color.white));
        category.setVisibility(TextUtils.isEmpty(builder.toString().trim()) ? View.GONE : View.VISIBLE);
        ((GradientDrawable) category.getBackground()).setStroke(getResources().getDimensionPixelOffset(R.dimen.divider_width), getResources().getColor(R.color.white));

        lecturerPVBtn.setText(String.valueOf(courseInfo.GetPV()));
        lecturerPVBtn.setSelected(courseInfo.GetIsLike());
        // The like button stays active only while the lecturer is not yet liked and is not the
        // current user.
        lecturerPVBtn.setEnabled(!courseInfo.GetIsLike() && !(courseInfo.GetisOneself() == 1));
        introduce.setText("".equals(courseInfo.GetIntroduction()) ? getString(R.string.justempty) : courseInfo.GetIntroduction());

        lastTeachDay.setText(getString(R.string.lecturerRecentTime, courseInfo.GetRecentTime()));
        // An empty score is displayed as "0".
        lecturerValue.setText(TextUtils.isEmpty(courseInfo.GetCommonScore()) ? "0" : courseInfo.GetCommonScore());
        teachHistory.setText(getString(R.string.teacher_teach_historys));
        teachHistoryDesc.setText(getString(R.string.teacher_teach_history_times, courseInfo.GetTotalCoursewareCount()));
        integralRuleTag.setVisibility(View.GONE);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (getView() != null)
                list.refreshData();
        }
    }

    @Override
    public void OnRequestFinish(int code) {//更新老师信息结束,老师头像
        if (getView() == null) {
            return;
        }
        cancelWait();
        if (code == 0) {
            toastShow(R.string.uploadheadsuccess);
            if (list != null) {
                list.refreshData();
            }
        }
        showCallbackMsg(code);
    }

    @Override
    public void OnUpdateDataProgress(int progress) {


    }

    @Override
    public void OnUpdateDataFinish(int code) {
        if (getView() == null) {
            return;
        }

        updateTopUI();
        list.finishLoad(code);
        showCallbackMsg(code);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }

    /**
     * 给某一个讲师点赞 CMLecturerList
     * @param nCallType
     * @param nRet
     */
    @Override
    public void OnRating(int nCallType, int nRet) {
        if (getView() == null) {
            return;
        }
        cancelWait();

        if (nRet == 0)
            toastShow(getString(R.string.forum_like_success));
        else if(nRet == -17)
            toastShow(getString(R.string.noPowerLike));
        else if(nRet == -14)
            toastShow(getString(R.string.noPowerDublicate));
        else
            toastStr = getString(R.string.networkerr);

        if (toastStr != null) {
            toastShow(toastStr);
        }
        toastStr = null;

        list.refreshData();
    }

    /**
     * Returns the color resource for the first category keyword contained in the text, checked in
     * the listed order, so a category holding two keywords gets the earlier one's color; anything
     * else gets the default.
     */
    public int getCategoryColor(String category) {
        return category.contains(getResources().getString(R.string.lecturerCateExtral)) ? R.color.lecturer_cate_external :
                category.contains(getResources().getString(R.string.lecturerCateCertified)) ? R.color.lecturer_cate_certification :
                        category.contains(getResources().getString(R.string.lecturerCateCase)) ? R.color.lecturer_cate_extraction :
                                category.contains(getResources().getString(R.string.lecturerCateLessonDesign)) ? R.color.lecturer_cate_microdesign :
                                        R.color.lecturer_cate_default;
    }

    /**
     * Row views for one courseware entry; courselayout and coursename are found here but the
     * adapter hides or leaves them unused.
     */
    public class ItemHolder extends XRecyclerView.ViewHolder {
        RelativeLayout courselayout;
        TextView coursename;
        TextView coursetimes;
        TextView mycoursename;

        TextView numTag;
        TextView desc;

        public ItemHolder(View itemview) {
            super(itemview);
            courselayout = itemview.findViewById(R.id.courselayout);
            coursename = itemview.findViewById(R.id.coursename);
            coursetimes = itemview.findViewById(R.id.coursetimes);
            mycoursename = itemview.findViewById(R.id.mycoursename);
            numTag = itemview.findViewById(R.id.numTag);
            desc = itemview.findViewById(R.id.desc);
        }
    }

    /**
     * Lists courseware straight from courseInfo without its own copy, so every change to
     * courseInfo is seen on the next bind.
     */
    public class InfoAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder>
            implements XRecyclerView.IXListViewListener {

        /**
         * Every row uses this single view type.
         */
        public static final int LECTURE_INFO_ITEM = 10;

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_lecture_info_item, parent, false));
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            ItemHolder _holder = (ItemHolder) holder;
            _holder.courselayout.setVisibility(View.GONE);

            TCoursewareItem item = getItem(position);

            // Rows are numbered from one: position 0 shows "1.".
            _holder.numTag.setText(String.valueOf(position + 1) + ".");
            _holder.mycoursename.setText(item.GetTitle());
            _holder.desc.setText(getString(R.string.timesTeaching,item.GetTeachingTimes()));
            // A new click listener is bound on each bind, capturing this row's item and position.
            _holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item, v, position);
                }
            });
        }

        /**
         * Navigates to the tapped item, asking for confirmation first when it is audio or video
         * and the current network type requires it.
         */
        public void onItemClick(final TCoursewareItem item, View view, int position) {//处理条目点击事件
            if (item == null) {
                return;
            }

            // 音视频在非 wifi 下播放前先确认
            Boolean boo = item.GetType().contains("video") || item.GetType().contains("audio");
            Boolean boo1 = CMGlobal.getInstance().CurrentType() == 3;
            Boolean boo2 = CMGlobal.getInstance().CurrentType() > 0;
            // Navigation is immediate when the item is neither video nor audio, when CurrentType()
            // is 3, or when CurrentType() is 0 or less; every other case shows the confirmation
            // dialog.
            if (!boo || boo1 || !boo2) {

                CMGlobal.getInstance().NavgateItem(getActivity(), item, position, bIsFromTrain, sLevelID, getParentFragment() instanceof CMCourseInfoFragment ? (CMCourseInfoFragment) getParentFragment() : null);
            } else {
                // The dialog's positive button refreshes the list and then navigates; the negative
                // button only closes it.
                DialogUtils.createAlertDialog(view.getContext()).setMessage(R.string.play_without_wifi).setPositiveButton(R.string.player_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int arg1) {
                        notifyDataSetChanged();
                        CMGlobal.getInstance().NavgateItem(getActivity(), item, 0, bIsFromTrain, sLevelID, getParentFragment() instanceof CMCourseInfoFragment ? (CMCourseInfoFragment) getParentFragment() : null);
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();

                return;
            }
        }

        @Override
        public int getItemCount() {//课程列表个数
            // Returns zero once onDestroy has cleared courseInfo, so the list shows no rows.
            if (courseInfo == null) {
                return 0;
            }
            return courseInfo.size();
        }

        public TCoursewareItem getItem(int i) {//获取Item
            return courseInfo.get(i);
        }

        /**
         * Requests the first page of the lecturer's courseware by id; the result arrives in
         * OnUpdateDataFinish, which also refreshes the header.
         */
        @Override
        public void onRefresh() {
            if (courseInfo != null)
                courseInfo.RequestCoursewareByLecturerID(mId);
        }

        @Override
        public void onLoadMore() {
            courseInfo.RequestMore();
        }

        /**
         * Loading more is offered only while courseInfo exists and reports that the end has not
         * been reached.
         */
        @Override
        public boolean hasMore() {
            return courseInfo != null && !courseInfo.IsEnd();
        }

        @Override
        public int getItemViewType(int position) {
            return LECTURE_INFO_ITEM;
        }
    }

}
