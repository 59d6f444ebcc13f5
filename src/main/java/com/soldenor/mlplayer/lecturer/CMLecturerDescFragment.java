/*
 * Shows a lecturer's profile and the coursewares they have taught in one XRecyclerView: up to
 * three header rows (top card, introduction, list title) come first, then one row per courseware.
 * A single CMCourseInfo holds both the lecturer fields and the paged courseware list. The
 * adapter's refresh and load-more callbacks ask it for data, and OnUpdateDataFinish redraws the
 * list. The like button goes through onRating to a CMLecturerList request, whose answer arrives in
 * OnRating, shows a toast and reloads. Which header rows appear depends on bIsShowTop and on
 * whether GetisOneself() is 1.
 */
package com.soldenor.mlplayer.lecturer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMCourseInfo;
import com.soldenor.mlplayer.business.CMLecturerList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.ui.TextViewStretch;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

/**
 * Registers itself as the data listener of courseInfo, as the rating listener of lectureInfo, and
 * as the result listener of the edit-introduction dialog, so all three answers come back here.
 */
public class CMLecturerDescFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMRatingListener, BaseActivity.OnFragmentResultListener {
    /**
     * mId is the lecturer id used for every request and passed on to child fragments; bIsFromTrain
     * and sLevelID are only forwarded to NavgateItem and the search fragment; bIsShowTop decides
     * whether the title bar and top card appear.
     */
    public String mId = "";
    public Boolean bIsFromTrain = false;
    public Boolean bIsShowTop = true;
    public String sLevelID = "";

    /**
     * Created in onActivityCreated only when null, so it survives a rebuilt view; the adapter
     * reads all rows from it.
     */
    CMCourseInfo courseInfo;
    /**
     * Used only to send the like request.
     */
    CMLecturerList lectureInfo;
    XRecyclerView mHistorylist;
    InfoAdapter mInfoAdapter;

    /**
     * Row for one courseware; only numTag, mycoursename and desc are filled, because binding
     * always hides courselayout.
     */
    public class ItemHolder extends XRecyclerView.ViewHolder {
        RelativeLayout courselayout;
        TextView coursename, coursetimes, mycoursename;  //课程信息
        TextView numTag, desc;
        public ItemHolder(View itemView) {
            super(itemView);
            courselayout = (RelativeLayout) itemView.findViewById(R.id.courselayout);
            coursename = (TextView)itemView.findViewById(R.id.coursename);
            coursetimes = (TextView) itemView.findViewById(R.id.coursetimes);

            mycoursename = (TextView)itemView.findViewById(R.id.mycoursename);
            numTag = itemView.findViewById(R.id.numTag);
            desc = itemView.findViewById(R.id.desc);
        }
    }


    /**
     * Header card with avatar, name, department, category tag, level and the like button that
     * shows the view count.
     */
    public class ItemHolderTop extends XRecyclerView.ViewHolder {
        SimpleDraweeView mHeadimage;  //老师头像
        TextView mName;
        TextView mDepartment;
        TextView mCategory;
        TextView mLevel;

        Button mPvbutton;
        public ItemHolderTop(View itemView) {
            super(itemView);

            mHeadimage = (SimpleDraweeView) itemView.findViewById(R.id.headimage);
            mName = (TextView) itemView.findViewById(R.id.name);
            mDepartment = (TextView) itemView.findViewById(R.id.department);
            mCategory = (TextView) itemView.findViewById(R.id.category);
            mLevel = (TextView) itemView.findViewById(R.id.level);
            mPvbutton = (Button) itemView.findViewById(R.id.lecpvbutton);
        }
    }


    /**
     * The edit button starts hidden here and is shown at bind time only for the lecturer
     * themselves.
     */
    public class ItemHolderIntroduce extends XRecyclerView.ViewHolder {
        LinearLayout mIntroducelayout;
        TextViewStretch mIntroduce;  //老师介绍
        ImageButton eidtInstruction;
        TextView lastTeachDay,lecturerValue;


        public ItemHolderIntroduce(View itemView) {
            super(itemView);
            mIntroducelayout = (LinearLayout) itemView.findViewById(R.id.introducelayout);
            mIntroduce = (TextViewStretch) itemView.findViewById(R.id.introduce);
            eidtInstruction = (ImageButton) itemView.findViewById(R.id.eidtInstruction);
            eidtInstruction.setVisibility(View.GONE);
            // The expand view of TextViewStretch may be absent, so it is styled only when present.
            if (mIntroduce.getMoreView() != null) {
                mIntroduce.getMoreView().setTextColor(getResources().getColor(R.color.text_dark));
                mIntroduce.getMoreView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_down_arrow_black, 0);
            }
            lastTeachDay = (TextView) itemView.findViewById(R.id.lastTeachDay);
            lecturerValue = (TextView) itemView.findViewById(R.id.lecturerValue);
            // The typeface is loaded from assets each time a holder of this type is created.
            lecturerValue.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN-Bold.otf"));
        }
    }


    /**
     * Title row above the courseware list, holding the total count and a search button.
     */
    public class ItemHolderListTitle extends XRecyclerView.ViewHolder {
        TextView mHistoryTimes;     //讲课时间
        TextView mHistoryTimesDesc; //讲课描述
        ImageButton searchIcon;     //搜索图标
        ImageButton integralRuleTag;

        public ItemHolderListTitle(View itemView) {
            super(itemView);

            mHistoryTimes = (TextView)itemView.findViewById(R.id.teacher_teach_historys);
            mHistoryTimesDesc = (TextView)itemView.findViewById(R.id.teacher_teach_historys_desc);
            searchIcon = (ImageButton) itemView.findViewById(R.id.searchIcon);
            integralRuleTag = (ImageButton) itemView.findViewById(R.id.integralRuleTag);
        }
    }

    /**
     * Also acts as the pull-to-refresh and load-more listener of the list, so paging calls go
     * straight to courseInfo.
     */
    public class InfoAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
        /**
         * Row type codes returned by getItemViewType; any other code falls back to a courseware
         * row in onCreateViewHolder.
         */
        public static final int LECTURE_INFO_TOP = 1;
        public static final int LECTURE_INFO_INTRODUCE = 2;
        public static final int LECTURE_INFO_LISTTITLE = 3;
        public static final int LECTURE_INFO_ITEM = 4;

        /**
         * One listener shared by all introduction rows. It opens the edit dialog with request code
         * 20 and hands this fragment in as the listener, so the result lands in onFragmentResult.
         * The GetisOneself() check is repeated so a click never opens the editor for someone
         * else's profile.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.eidtInstruction) {
                    if (courseInfo != null && courseInfo.GetisOneself() == 1)
                        ((BaseActivity) getActivity()).startDialogFragmentForResult(CMLecturerEidtIntructionFragment.newInstance(mId,courseInfo.GetIntroduction()),20,CMLecturerDescFragment.this);
                }
            }
        };

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case LECTURE_INFO_TOP:
                    View viewTop = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_lecture_info_top, parent, false);
                    return new ItemHolderTop(viewTop);
                case LECTURE_INFO_INTRODUCE:
                    View viewIntroduce = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_lecture_info_introduce, parent, false);
                    return new ItemHolderIntroduce(viewIntroduce);
                case LECTURE_INFO_LISTTITLE:
                    View viewListTitle = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_lecture_info_listtitle, parent, false);
                    return new ItemHolderListTitle(viewListTitle);
                case LECTURE_INFO_ITEM:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_lecture_info_item, parent, false);
                    return new ItemHolder(view);
                default:
                    View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_lecture_info_item, parent, false);
                    return new ItemHolder(view1);
            }
        }

        /**
         * Opens a courseware through CMGlobal. Video and audio items ask for confirmation first
         * when CurrentType() is positive and not 3. Every other item opens at once with the given
         * pos.
         */
        public void onItemClick(final TCoursewareItem courseInfo, View v,int pos) {
            if (courseInfo == null) {
                return;
            }

            // The type is matched by substring, so any type containing "video" or "audio" goes
            // through the confirmation path.
            if (courseInfo.GetType().contains("video") || courseInfo.GetType().contains("audio") ) {
                if (CMGlobal.getInstance().CurrentType() != 3 && CMGlobal.getInstance().CurrentType() > 0) {
                    DialogUtils.createAlertDialog(v.getContext())
                            .setMessage(R.string.play_without_wifi)
                            .setPositiveButton(R.string.player_continue, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    notifyDataSetChanged();
                                    // The confirmed path passes 0 as the position instead of pos.
                                    // The parent fragment is handed over only when it is a
                                    // CMCourseInfoFragment; otherwise null is passed.
                                    CMGlobal.getInstance().NavgateItem(getActivity(), courseInfo, 0, bIsFromTrain, sLevelID,getParentFragment() instanceof CMCourseInfoFragment?(CMCourseInfoFragment)getParentFragment():null);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                            .show();
                    return;
                }
            }

            CMGlobal.getInstance().NavgateItem(getActivity(), courseInfo, pos, bIsFromTrain, sLevelID,getParentFragment() instanceof CMCourseInfoFragment?(CMCourseInfoFragment)getParentFragment():null);
        }

        @Override
        public void onBindViewHolder(final XRecyclerView.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }

            // Fills each row kind from courseInfo. Courseware rows map the adapter position back
            // to a list index by subtracting the header count.
            if (holder instanceof ItemHolderTop) {
                final ItemHolderTop mItemHolderTop = (ItemHolderTop) holder;
                mItemHolderTop.mHeadimage.setImageURI(Uri.parse(courseInfo.GetIcon()));
                mItemHolderTop.mName.setText(courseInfo.GetName());
                // An empty department shows the justempty text instead of a blank.
                mItemHolderTop.mDepartment.setText("".equals(courseInfo.GetDep()) ? getString(R.string.justempty) : courseInfo.GetDep());
                //设置职称
                mItemHolderTop.mCategory.setVisibility(TextUtils.isEmpty(courseInfo.GetCategory())?View.GONE:View.VISIBLE);
                // The grade is appended after a middle dot only when present, e.g. category "A"
                // with grade "B" shows "A・B", and with an empty grade just "A".
                mItemHolderTop.mCategory.setText(courseInfo.GetCategory() + (TextUtils.isEmpty(courseInfo.GetGrade())?"":("\u30fb" + courseInfo.GetGrade())));
                mItemHolderTop.mCategory.setTextColor(getResources().getColor(getCategoryColor(courseInfo.GetCategory())));
                // The cast needs the tag background to be a GradientDrawable; its stroke gets the
                // same category color as the text.
                GradientDrawable tagbackground = (GradientDrawable) mItemHolderTop.mCategory.getBackground();
                tagbackground.setStroke(getResources().getDimensionPixelOffset(R.dimen.divider_width),getResources().getColor(getCategoryColor(courseInfo.GetCategory())));
                // The level line appears only when the viewer is the lecturer.
                if (courseInfo.GetisOneself() == 1) {
                    mItemHolderTop.mLevel.setVisibility(View.VISIBLE);
                    mItemHolderTop.mLevel.setText(getString(R.string.teacher_info_level,"".equals(courseInfo.GetGrade()) ? getString(R.string.justempty) : courseInfo.GetGrade()));
                } else {
                    mItemHolderTop.mLevel.setVisibility(View.GONE);
                }

                // A like that is already recorded leaves the button selected and disabled, so it
                // can only be pressed once per bind.
                mItemHolderTop.mPvbutton.setText(String.valueOf(courseInfo.GetPV()));
                mItemHolderTop.mPvbutton.setSelected(courseInfo.GetIsLike());
                mItemHolderTop.mPvbutton.setEnabled(!courseInfo.GetIsLike());
                mItemHolderTop.mPvbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows PV + 1 right away, before the server answers. The reload that
                        // OnRating triggers later rebinds the row with the server values.
                        mItemHolderTop.mPvbutton.setText(String.valueOf(courseInfo.GetPV() + 1));
                        mItemHolderTop.mPvbutton.setSelected(true);
                        mItemHolderTop.mPvbutton.setEnabled(false);
                        onRating();
                    }
                });

            } else if (holder instanceof ItemHolderIntroduce) {

                courseInfo.SetIntroduction(courseInfo.GetIntroduction());
                final ItemHolderIntroduce mItemHolderIntroduce = (ItemHolderIntroduce) holder;

                // The introduction is shown for other viewers, or whenever the top card is hidden.
                if (courseInfo.GetisOneself() == 0 || !bIsShowTop) {
                    mItemHolderIntroduce.mIntroducelayout.setVisibility(View.VISIBLE);
                    mItemHolderIntroduce.mIntroduce.setText("".equals(courseInfo.GetIntroduction())?getString(R.string.justempty):courseInfo.GetIntroduction());
                } else {
                    mItemHolderIntroduce.mIntroducelayout.setVisibility(View.GONE);
                }

                mItemHolderIntroduce.eidtInstruction.setVisibility(courseInfo.GetisOneself()==1?View.VISIBLE:View.GONE);
                mItemHolderIntroduce.eidtInstruction.setOnClickListener(onClickListener);

                mItemHolderIntroduce.lastTeachDay.setText(getString(R.string.lecturerRecentTime,courseInfo.GetRecentTime()));
                // An empty score is shown as "0".
                mItemHolderIntroduce.lecturerValue.setText(TextUtils.isEmpty(courseInfo.GetCommonScore())?"0":courseInfo.GetCommonScore());

            } else if (holder instanceof ItemHolderListTitle) {

                final ItemHolderListTitle mItemHolderListTitle = (ItemHolderListTitle) holder;
                mItemHolderListTitle.mHistoryTimes.setText(getString(R.string.teacher_teach_historys));
                mItemHolderListTitle.mHistoryTimesDesc.setText(getString(R.string.teacher_teach_history_times, courseInfo.GetTotalCoursewareCount()));

                mItemHolderListTitle.searchIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity) getActivity()).PushFragmentToDetails(CMLecturerCoursewareSearchListFragment.newInstance(mId,sLevelID,bIsFromTrain));
                    }
                });
                // The integral rule tag is hidden on every bind.
                mItemHolderListTitle.integralRuleTag.setVisibility(View.GONE);
            } else {
                // Index offsets follow getItemViewType. With the top shown and the viewer being
                // the lecturer there are two headers, so position 2 gives item 0 labelled "1.".
                // With the top shown for another viewer there are three, so position 3 gives item
                // 0. With the top hidden there are two again, so position 2 gives item 0.
                ItemHolder itemHolder = (ItemHolder) holder;
                itemHolder.courselayout.setVisibility(View.GONE);
                if (bIsShowTop) {
                    if (courseInfo.GetisOneself() == 1) {
                        final TCoursewareItem coursewareItem = getItem(position-2);
                        itemHolder.numTag.setText(String.valueOf(position-1)+".");
                        itemHolder.mycoursename.setText(coursewareItem.GetTitle());
                        itemHolder.desc.setText(getString(R.string.timesTeaching, coursewareItem.GetTeachingTimes()));
                        itemHolder.itemView.setOnClickListener(null);
                        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the adapter position, which counts header rows, not the
                                // list index.
                                onItemClick(coursewareItem, v, position);
                            }
                        });
                    } else {
                        final TCoursewareItem coursewareItem = getItem(position-3);
                        itemHolder.numTag.setText(String.valueOf(position - 2)+".");
                        itemHolder.mycoursename.setText(coursewareItem.GetTitle());
                        itemHolder.desc.setText(getString(R.string.timesTeaching, coursewareItem.GetTeachingTimes()));
                        itemHolder.itemView.setOnClickListener(null);
                        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onItemClick(coursewareItem, v, position);
                            }
                        });
                    }
                }  else {
                    final TCoursewareItem coursewareItem = getItem(position-2);
                    itemHolder.numTag.setText(String.valueOf(position - 1)+".");
                    itemHolder.mycoursename.setText(coursewareItem.GetTitle());
                    itemHolder.desc.setText(getString(R.string.timesTeaching, coursewareItem.GetTeachingTimes()));
                    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(coursewareItem, v,position);
                        }
                    });

                }
            }
        }


        /**
         * Row layout per case. Top shown and viewer is the lecturer: TOP, LISTTITLE, then items.
         * Top shown for another viewer: TOP, INTRODUCE, LISTTITLE, then items. Top hidden:
         * INTRODUCE, LISTTITLE, then items.
         */
        public int getItemViewType(int position) {
            if (bIsShowTop) {
                if (courseInfo.GetisOneself() == 1) {
                    if (position == 0) {
                        return LECTURE_INFO_TOP;
                    } else if (position == 1) {
                        return LECTURE_INFO_LISTTITLE;
                    } else
                        return LECTURE_INFO_ITEM;
                }
                if (position == 0)
                    return LECTURE_INFO_TOP;
                else if (position == 1)
                    return LECTURE_INFO_INTRODUCE;
                else if (position == 2)
                    return LECTURE_INFO_LISTTITLE;
                else return LECTURE_INFO_ITEM;
            } else {
                if (position == 0)
                    return LECTURE_INFO_INTRODUCE;
                else if (position == 1)
                    return LECTURE_INFO_LISTTITLE;
                else return LECTURE_INFO_ITEM;
            }

        }

        /**
         * Header counts here must match getItemViewType and the offsets in onBindViewHolder.
         * Otherwise getItem is asked for an index outside the list.
         */
        @Override
        public int getItemCount() {
            if (bIsShowTop) {
                if (courseInfo.GetisOneself() == 1)
                    return courseInfo.size() + 2;
                return courseInfo.size() + 3;
            } else {
                return courseInfo.size() + 2;
            }

        }

        /**
         * Takes a list index, not an adapter position; callers subtract the header count first.
         */
        public TCoursewareItem getItem(int position) {
            return courseInfo.get(position);
        }

        /**
         * Reloads the first page for this lecturer. The answer arrives in OnUpdateDataFinish.
         */
        @Override
        public void onRefresh() {
            courseInfo.RequestCoursewareByLecturerID(mId);
        }

        @Override
        public void onLoadMore() {
            // Requests the next page. The list keeps offering load-more while hasMore returns
            // true, that is until courseInfo reports its end.
            courseInfo.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return !courseInfo.IsEnd();
        }
    }

    /**
     * Fragments built here are always marked as not from a training and with an empty level id.
     */
    public static CMLecturerDescFragment newInstance(String id ,Boolean isShowTop) {
        CMLecturerDescFragment tCMTeacherInfoFragment = new CMLecturerDescFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putBoolean("isFromTrain",false );
        bundle.putBoolean("bIsShowTop",isShowTop);
        bundle.putString("sLevelID","");
        tCMTeacherInfoFragment.setArguments(bundle);
        return tCMTeacherInfoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the field defaults stay: empty id, not from a training, top shown.
        if (bundle == null)
            return;
        mId = bundle.getString("id");
        bIsFromTrain = bundle.getBoolean("isFromTrain");
        bIsShowTop = bundle.getBoolean("bIsShowTop");
        sLevelID = bundle.getString("sLevelID");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.layout_lecture_info, container, false);
        return viewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the top is hidden the title bar is hidden too.
        if (bIsShowTop) {
            setTitle(R.string.letureinfo_title);
            setLeftBack();
        }else{
            ((RelativeLayout) getView().findViewById(R.id.titlebar)).setVisibility(View.GONE);
        }

        // Reused when only the view is rebuilt, so the list keeps its adapter.
        if (mInfoAdapter == null) {
            mInfoAdapter = new InfoAdapter();
        }
        mHistorylist = (XRecyclerView) getView().findViewById(R.id.historylist);
        mHistorylist.addItemDecoration(null);
        // The adapter must be set as paging listener so refreshData reaches onRefresh.
        mHistorylist.setmIXListViewListener(mInfoAdapter);
        mHistorylist.setAdapter(mInfoAdapter);

        if (courseInfo == null) {
            courseInfo = new CMCourseInfo();
        }
        // Update callbacks from courseInfo now reach OnUpdateDataFinish.
        courseInfo.SetListener(this, null);

        if (lectureInfo == null) {
            lectureInfo = new CMLecturerList();
        }
        // The third slot is the rating listener, which routes like results to OnRating.
        lectureInfo.setListener(null,null,this);

        // Posting runs the first refresh after the list has been laid out.
        if (getView() != null && mHistorylist != null)
            mHistorylist.post(new Runnable() {
                @Override
                public void run() {
                    mHistorylist.refreshData();
                }
            });
    }

    /**
     * Any request code with RESULT_OK reloads the list, such as after the introduction has been
     * edited.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            if (getView() != null && mHistorylist != null)
                mHistorylist.post(new Runnable() {
                    @Override
                    public void run() {
                        mHistorylist.refreshData();
                    }
                });
        }
    }

    @Override
    protected void setStatusBar() {
        // Inside CMNewLecturerInfoFragment the status bar is made translucent; elsewhere it takes
        // the white theme color.
        if (getParentFragment() instanceof CMNewLecturerInfoFragment) {
            StatusBarUtil.setTranslucent(getActivity(),0,false);
        }else {
            StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.theme_white));
        }
    }

    /**
     * Does nothing without a view or a lectureInfo. Otherwise the like request is posted to run
     * after the current UI work.
     */
    public void onRating() {
        if (getView() == null || lectureInfo == null)
            return;

        getView().post(new Runnable() {
            @Override public void run() {
                lectureInfo.LecturerLike(mId);
            }
        });
    }

    @Override
    public void OnUpdateDataProgress(int nNewProgress) {

    }

    /**
     * Skipped once the view is gone, so no list is touched after teardown. finishLoad ends the
     * refresh or load-more state with the error code before the rows are redrawn.
     */
    @Override
    public void OnUpdateDataFinish(int nErrCode) {
        if (getView() == null)
            return;

        mHistorylist.finishLoad(nErrCode);
        mInfoAdapter.notifyDataSetChanged();

        showCallbackMsg(nErrCode);
    }

    /**
     * Codes 0, -17 and -14 show their toast directly. Any other code puts the network error text
     * into toastStr, which is then shown and cleared. The reload at the end brings the like state
     * and count back in line with the server.
     */
    @Override
    public void OnRating(int nLoadType, int nErrCode) {
        if (getView() == null)
            return;

        if (nErrCode == 0)
        {
            toastShow( getString(R.string.forum_like_success));
        }else if (nErrCode == -17) //无点赞权限
            toastShow(getString(R.string.noPowerLike));
        else if (nErrCode == -14) //已经赞过
            toastShow(getString(R.string.noPowerDublicate));
        else
            toastStr = getString(R.string.networkerr);
        if (toastStr != null)
            toastShow(toastStr);
        toastStr = null;
        if (courseInfo != null)
            courseInfo.RequestCoursewareByLecturerID(mId);

    }

    //职称等级颜色配置
    public int getCategoryColor(String category){
        // Checks run in order and the first match wins, so a category containing both the external
        // and the certified text gets the external color. Without any match the default color is
        // used.
        if (category.contains(getResources().getString(R.string.lecturerCateExtral)))//校外
            return R.color.lecturer_cate_external;
        if (category.contains(getResources().getString(R.string.lecturerCateCertified))) //认证
            return R.color.lecturer_cate_certification;
        if (category.contains(getResources().getString(R.string.lecturerCateCase)))//典型
            return R.color.lecturer_cate_extraction;
        if (category.contains(getResources().getString(R.string.lecturerCateLessonDesign)))//微课设计
            return R.color.lecturer_cate_microdesign;
        return R.color.lecturer_cate_default;
    }


    /**
     * Colors and shrinks to 11 dp everything from the first occurrence of info to the end of
     * content. For content "Views 12" with info "12", only "12" is styled. info must occur in
     * content whenever it is non-empty.
     */
    public SpannableString getSpanString(String content, String info) {
        SpannableString spanString = new SpannableString(content);
        if (!TextUtils.isEmpty(info))
        {
                spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_light)),content.indexOf(info),spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new AbsoluteSizeSpan(11, true), content.indexOf(info), spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spanString;
    }
}
