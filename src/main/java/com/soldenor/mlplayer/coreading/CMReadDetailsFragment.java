/*
 * Builds a shared-reading detail screen as one scrolling list of up to four rows: a header, a book
 * carousel, a task panel and a list of reading experiences. A refresh runs four requests one after
 * another: header content, then carousel books, then tasks, then experiences. Each request starts
 * the next only when its finish callback fires, and the last one ends the list's loading state.
 * The rows that appear are kept in homeList, which grows as lists turn non-empty and never
 * shrinks. Task buttons, carousel covers and experience rows open bottom sheets, a centred
 * check-in calendar dialog or other fragments.
 */
package com.soldenor.mlplayer.coreading;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gsyvideo.utils.CommonUtil;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMNewCourseCategoryFragment;
import com.soldenor.mlplayer.business.CMBookExperienceList;
import com.soldenor.mlplayer.business.CMReadingCalendarList;
import com.soldenor.mlplayer.business.CMReadingHomeContent;
import com.soldenor.mlplayer.business.CMReadingMissionList;
import com.soldenor.mlplayer.business.CMTogetherBookingList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBookExperienceListItem;
import com.soldenor.mlplayer.business.TPathItem;
import com.soldenor.mlplayer.business.TReadingCalendarListItem;
import com.soldenor.mlplayer.business.TReadingHomeContentItem;
import com.soldenor.mlplayer.business.TReadingMissionListItem;
import com.soldenor.mlplayer.business.TTogetherBookingListItem;
import com.soldenor.mlplayer.forum.adapter.PicAdapter;
import com.soldenor.mlplayer.ui.BottomSheetDialogCustom;
import com.soldenor.mlplayer.ui.GridViewNoScroll;
import com.soldenor.mlplayer.ui.RecycleViewNoScroll;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogBotttomUtils;
import com.soldenor.mlplayer.utils.DialogCenterUtils;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 同读详情页
 */
public class CMReadDetailsFragment extends BaseFragment
        implements IMCommon.IMUpdateDataListener
        , IMCommon.IMSimpleResultListener
        , IMCommon.IMRatingListener {

    /**
     * Bundle keys shared by newInstance and onCreate; the two must use the same strings or the id
     * and title are lost.
     */
    private static final String ARG_PARAM_ID = "id";
    private static final String ARG_PARAM_TITLE = "title";

    /**
     * These fields are only created when null, so they outlive a recreated view while the fragment
     * instance is kept. A new view then reuses the lists and their data.
     */
    private XRecyclerView mlistView = null;
    CMBookExperienceList experienceList;//同读体验列表
    ExperienceAdapter mExperienceAdapter;
    CMReadingMissionList taskList;//同读任务列表
    TaskAdapter mTaskAdapter;
    CMTogetherBookingList swiperBooks;//同读图书轮播列表
    SwiperAdapter mSwiperAdapter;
    CMReadingCalendarList calenderList;//同读日历打卡列表
    CMReadingHomeContent topContent;//置顶内容列表

    private String mTitle = "";//同读标题
    private String mID = "";//同读ID
    private CMReadingListAdapter mReadAdapter;

    /**
     * The calendar grid adapter is created once in initCaleder and reused by every later calendar
     * dialog. showCalenderDrawer and the calendar listener depend on it already existing.
     */
    MyGridView gridAdapter;
    Calendar calendar;
    /**
     * Year and month shown in the calendar. Only the month is changed by the arrows. Values below
     * 0 or above 11 are left to the lenient Calendar to roll into the neighbouring year.
     */
    int currentYear;
    int currentMonth;
    TextView dakaprogress;
    /**
     * Holds the sign dates of the month now shown. MyGridView compares grid cells to them by exact
     * string equality, so they only match when in the same yyyy-MM-dd form.
     */
    List<String> dakalist = new ArrayList<>();//打卡日列表
    DialogBotttomUtils mBottomChoose;//底部选项弹窗
    DialogCenterUtils mCalender;//日历
    DialogCenterUtils mDescDialog;//简介
    /**
     * Ordered keys of the main list rows, from "top", "books", "tasks" and "experiences". Position
     * in this list is the adapter position.
     */
    List<String> homeList = new ArrayList<>();//主页面控件组显示列表
    private BottomSheetDialogCustom sheetDialog = null;
    private DialogUtils.BottomSheetAdapter bottomSheetAdapter = null;
    DialogUtils.BottomBindViewCallBack callBack = null;
    /**
     * Experience whose more-button was tapped last. The shared bottom-sheet click listener reads
     * this field rather than capturing an item, so it always acts on the latest one.
     */
    TBookExperienceListItem currItem = null;
    /**
     * Menu string ids for the bottom sheet: the first array is offered to the experience's own
     * author, the second to everyone else.
     */
    int[] authorStrIds = {R.string.deletemember, R.string.forum_post_delete};
    int[] normalStrIds = {R.string.read_report};

    public CMReadDetailsFragment() {
        // Required empty public constructor
    }


    /**
     * param1 is stored as the shared-reading id and param2 as the title that the header row shows.
     */
    public static CMReadDetailsFragment newInstance(String param1, String param2) {
        CMReadDetailsFragment fragment = new CMReadDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_ID, param1);
        args.putString(ARG_PARAM_TITLE, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mTitle and mID keep their empty-string defaults, and every request is
        // sent with an empty id.
        Bundle args = getArguments();
        if (args != null) {
            mTitle = args.getString(ARG_PARAM_TITLE);
            mID = args.getString(ARG_PARAM_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.ui_readdetails, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Toolbar setup is repeated each time the activity is created. The extra menu action opens
        // the course category page.
        setLeftBack();
        setTitle(getString(R.string.coreaing_list));
        setMenu(R.menu.menu_read_go);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                CMNewCourseCategoryFragment f = CMNewCourseCategoryFragment.newInstance();
                ((BaseActivity) getActivity()).PushFragmentToDetails(f);
                return true;
            }
        });

        // The list and its adapter are reused if they already exist. The adapter is also
        // registered as the list's refresh and load-more listener.
        if (mlistView == null) {
            mlistView = (XRecyclerView) getView().findViewById(R.id.readRecyclerView);
        }
        if (mReadAdapter == null) {
            mReadAdapter = new CMReadingListAdapter();
        }
        mlistView.setAdapter(mReadAdapter);
        mlistView.setmIXListViewListener(mReadAdapter);
        // Each chained listener below first checks getView(), so a reply that arrives after the
        // view is gone starts no further request. The chain is topContent, then swiperBooks, then
        // taskList, then experienceList. The last one reports to this fragment's own
        // OnUpdateDataFinish.
        if (topContent == null) {
            topContent = new CMReadingHomeContent();
        }
        topContent.SetListener(new IMCommon.IMUpdateDataListener() {
            @Override
            public void OnUpdateDataProgress(int progress) {
            }

            @Override
            public void OnUpdateDataFinish(int result) {
                if (getView() == null) return;
                // Starts the second request only after the header content has answered, keeping
                // the four loads in a fixed order.
                swiperBooks.RequestList(mID);
                showCallbackMsg(result);
            }
        });
        if (swiperBooks == null) {
            swiperBooks = new CMTogetherBookingList();
        }
        swiperBooks.SetListener(new IMCommon.IMUpdateDataListener() {
            @Override
            public void OnUpdateDataProgress(int progress) {
            }

            @Override
            public void OnUpdateDataFinish(int result) {
                if (getView() == null) return;
                // Tasks are requested only once the carousel books have arrived. The later
                // getItemCount checks need swiperBooks to be filled by then.
                taskList.RequestList(mID);
                showCallbackMsg(result);
            }
        }, new IMCommon.IMSimpleResultListener() {
            @Override
            public void OnRequestFinish(int result) {
            }
        });
        if (taskList == null) {
            taskList = new CMReadingMissionList();
        }
        taskList.SetListener(new IMCommon.IMUpdateDataListener() {
            @Override
            public void OnUpdateDataProgress(int progress) {
            }

            @Override
            public void OnUpdateDataFinish(int result) {
                if (getView() == null) return;
                // The experience list is requested with the id and two empty strings. Its finish
                // callback is the fragment itself, which closes the refresh.
                experienceList.RequestList(mID, "", "");
                showCallbackMsg(result);
            }
        });
        if (experienceList == null) {
            experienceList = new CMBookExperienceList();
        }
        // The calendar listener is a field rather than a new object, so it can be set again on
        // every onActivityCreated.
        experienceList.SetListener(this);

        if (calenderList == null) {
            calenderList = new CMReadingCalendarList();
        }
        calenderList.SetListener(calenderLintener);
    }

    /**
     * Runs after a month of sign records arrives. It rebuilds dakalist from the GetSignDate values
     * and redraws the grid for currentMonth. This assumes initCaleder has already created
     * gridAdapter, which showCalendar does before it requests.
     */
    IMCommon.IMUpdateDataListener calenderLintener = new IMCommon.IMUpdateDataListener() {
        @Override
        public void OnUpdateDataProgress(int progress) {
        }

        @Override
        public void OnUpdateDataFinish(int result) {
            if (getView() == null) return;
            if (calenderList != null) {
                if (dakalist == null) {
                    dakalist = new ArrayList<>();
                }
                // The list is cleared first so that sign dates of the month shown before do not
                // stay marked after the arrows change the month.
                dakalist.clear();
                for (int i = 0; i < calenderList.size(); i++) {
                    TReadingCalendarListItem item = calenderList.get(i);
                    dakalist.add(item.GetSignDate());
                }
                showCalenderDrawer(currentMonth);
                showCallbackMsg(result);
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // The refresh is posted to the list's message queue so it runs after the current lifecycle
        // callback, once the list is attached.
        mlistView.post(new Runnable() {
            @Override
            public void run() {
                mlistView.refreshData();
            }
        });
    }

    //截取日期时间中的日期部分
    public String getTimeBySubstr(String date) {
        // Keeps only the part before the single space of a "date time" string. Example: "day time"
        // gives "day". A value with no space, or with more than one, gives "" like null or empty
        // input does.
        String time = "";
        if (date == null || date.equals("") || date.length() == 0) {
            return time;
        }
        String[] dates = date.split(" ");
        if (dates.length == 2) {
            time = dates[0];
        }
        return time;
    }

    /**
     * 根据任务类型打开对应的页面或弹窗
     * 参数：taskItem：点击的任务
     */
    public void chooseTask(TReadingMissionListItem taskItem) {
        // Dispatches on the task's string type code. Type "1" opens the check-in calendar. Types
        // "2" to "4", "7" and "8" open the book picker bound to the task. Type "5" goes straight
        // to the course, and "6" straight to adding an experience. Any other code does nothing.
        switch (taskItem.GetType()) {
            case "1":
                //打卡
                showCalendar(taskItem.GetCompletedTimes(), taskItem.GetTotalTimes());
                break;
            case "2":
            case "7":
            case "8":
                //心得：打开书籍选择弹窗
                showBottomDrawer("0", null, taskItem);
                break;
            case "3":
            case "4":
                //读书、评论：打开书籍选择弹窗
                showBottomDrawer("0", null, taskItem);
                break;
            case "5":
                //更新书籍状态并打开课程详情
                updateStatus(taskItem.GetBookID());
                CMCourseInfoFragment f = CMCourseInfoFragment.newInstance(-1, taskItem.GetCourseId(), 0);
                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(f);
                break;
            case "6":
                CMAddExperienceFragment ff = CMAddExperienceFragment.newInstance(0, mID, taskItem.GetBookID(), "");
                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(ff);
                break;
        }
    }

    /**
     * Receives the result of an experience delete, because ExperienceAdapter sets this fragment as
     * each item's listener. Only result 0 shows the success toast and reloads the list.
     * showCallbackMsg runs for every result.
     */
    @Override
    public void OnRequestFinish(final int result) {
        if (getView() == null) return;
        cancelWait();
        if (result == 0) {
            toastShow(R.string.forum_post_delete_success);
            mlistView.post(new Runnable() {
                @Override
                public void run() {
                    mlistView.refreshData();
                }
            });
        }
        showCallbackMsg(result);
    }

    @Override
    public void OnRating(int type, final int result) {
        if (getView() == null) return;
        cancelWait();
        if (result == 0) {
            if (type == 3409) {
                toastShow(R.string.forum_like_success);
            } else {
                toastShow(R.string.forum_cancellike_success);
            }
            mlistView.post(new Runnable() {
                @Override
                public void run() {
                    mlistView.refreshData();
                }
            });
        }
        showCallbackMsg(result);
    }

    //显示底部弹窗，type为"0"时从任务中选择书籍，否则为轮播图书籍的选项
    public void showBottomDrawer(String type, TTogetherBookingListItem swiperBook, TReadingMissionListItem taskItem) {
        // A new dialog is built on every call and stored in mBottomChoose, so hiddenDialog always
        // closes the most recent one.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ui_list_only, null);
        mBottomChoose = new DialogBotttomUtils(getActivity(), view);
        LinearLayout chooseLayout = (LinearLayout) view.findViewById(R.id.chooselayout);
        RecyclerView bookList = (RecyclerView) view.findViewById(R.id.scrollList);
        TextView cancelBtn = (TextView) view.findViewById(R.id.btn_cancel);
        //根据弹窗类型设置列表高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bookList.getLayoutParams();
        // Type "0" is the task book picker: a 380 dp list with the bottom bar shown. Any other
        // type is the carousel option card: 280 dp with the bar removed. dip2px turns the dp
        // values into pixels for this device.
        if (type.equals("0")) {
            //书本选项卡,使底部选择栏可见，设置为380Dp的高度
            chooseLayout.setVisibility(View.VISIBLE);
            params.height = CommonUtil.dip2px(getContext(), 380);
            bookList.setLayoutParams(params);
        } else {
            //轮播图点击卡，底部选择栏不可见，设置为280Dp的高度
            params.height = CommonUtil.dip2px(getContext(), 280);
            bookList.setLayoutParams(params);
            chooseLayout.setVisibility(View.GONE);
        }
        bookList.setLayoutManager(new LinearLayoutManager(getContext()));
        BottomAdapter mAdapter = new BottomAdapter(type, swiperBook, taskItem);
        bookList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomChoose.dismiss();
            }
        });
        mBottomChoose.show();
    }

    //隐藏底部列表弹窗
    public void hiddenDialog() {
        // Called by BottomAdapter rows before they navigate, so the picker is closed even when the
        // click then returns early.
        mBottomChoose.dismiss();
    }

    //详情页主列表
    private class CMReadingListAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder>
            implements XRecyclerView.IXListViewListener {
        /**
         * The four view types match the four homeList keys one to one, and getItemViewType maps
         * between them.
         */
        public static final int VIEW_TYPE_ITEM_TOP = 1;
        public static final int VIEW_TYPE_ITEM_SWIPER = 2;
        public static final int VIEW_TYPE_ITEM_TASKS = 3;
        public static final int VIEW_TYPE_ITEM_EXPERIENCES = 4;

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Unknown view types fall through to the experience row, matching the default branch
            // below.
            XRecyclerView.ViewHolder vh = null;
            switch (viewType) {
                case VIEW_TYPE_ITEM_TOP:
                    //置顶内容
                    View topView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_readdetail_top, parent, false);
                    vh = new TopHolder(topView);
                    break;

                case VIEW_TYPE_ITEM_SWIPER:
                    //书籍轮播
                    View swiperView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_readdetail_books, parent, false);
                    vh = new SwiperHolder(swiperView);
                    break;

                case VIEW_TYPE_ITEM_TASKS:
                    //同读任务
                    View taskView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_readdetail_tasks, parent, false);
                    vh = new TasksHolder(taskView);
                    break;

                case VIEW_TYPE_ITEM_EXPERIENCES:
                default:
                    //同读体验
                    View experienceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_readdetail_experiences, parent, false);
                    vh = new ExperiencetHolder(experienceView);
                    break;

            }
            return vh;

        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            // Each branch returns early when its data is empty. This leaves a recycled row showing
            // whatever it held before until data arrives.
            if (holder == null) return;
            if (holder instanceof TopHolder) {
                if (topContent == null || topContent.size() == 0) return;
                // Only the first header content item is used. The header image comes from its
                // title picture URL.
                final TReadingHomeContentItem item = topContent.get(0);
                final TopHolder hd = (TopHolder) holder;
                hd.book.setImageURI(Uri.parse(item.GetTitlePicUrl()));
                // With exactly one carousel book there is no carousel row, because getItemCount
                // adds "books" only for more than one. The header cover then opens that single
                // book's option card instead.
                if (swiperBooks.size() == 1) {
                        hd.book.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TTogetherBookingListItem items = swiperBooks.get(0);
                                showBottomDrawer("1", items, null);
                            }
                        });
                }

                hd.title.setText(mTitle);
                // Start and end times are cut to their date parts by getTimeBySubstr before being
                // put into the date range string.
                String startY = getTimeBySubstr(item.GetStartTime());
                String endY = getTimeBySubstr(item.GetEndTime());
                hd.date.setText(getString(R.string.read_top_date, startY, endY));
                hd.num.setText(Html.fromHtml(getString(R.string.read_top_num, item.GetReadingUserNum())));
                hd.ranks.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CMReadRankingFragment f = CMReadRankingFragment.newInstance(mID);
                        ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(f);
                    }
                });

                // GetInDate is treated as days remaining. Zero or less marks the event ended,
                // shows "0" and selects the layout; otherwise the count is shown.
                if (item.GetInDate() <= 0) {
                    //已结束，设置选中状态，结束天数设置为0，结束标签为“已经结束”
                    hd.endDaysLayout.setSelected(true);
                    hd.endDays.setText("0");
                    hd.status.setText(getString(R.string.read_over));
                } else {
                    //未结束，显示剩余天数
                    hd.endDaysLayout.setSelected(false);
                    hd.endDays.setText(String.valueOf(item.GetInDate()));
                    hd.status.setText(getString(R.string.read_over_has));
                }
            } else if (holder instanceof SwiperHolder) {
                if (swiperBooks == null || swiperBooks.size() == 0) return;
                SwiperHolder hd = (SwiperHolder) holder;
                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                hd.swiperList.setLayoutManager(linearLayoutManager);
                // One carousel adapter is kept across binds and wraps the swiperBooks object
                // itself. Because that object is reused, later requests change what the adapter
                // shows without it being rebuilt.
                if (mSwiperAdapter == null) {
                    mSwiperAdapter = new SwiperAdapter(swiperBooks);
                }
                hd.swiperList.setAdapter(mSwiperAdapter);
            } else if (holder instanceof TasksHolder) {
                TasksHolder hd = (TasksHolder) holder;
                // The intro line is shown whenever header content exists. This matches
                // getItemCount, which also adds the tasks row when only a non-empty intro is
                // present.
                if (topContent == null || topContent.size() == 0) {
                    //置顶内容为空，隐藏简介栏
                    hd.lingdu.setVisibility(View.GONE);
                } else {
                    hd.lingdu.setVisibility(View.VISIBLE);
                    //显示第一个置顶内容的简介
                    hd.desc.setText(topContent.get(0).GetIntro());
                }
                // A null task list leaves the intro set but skips the task panel setup entirely.
                if (taskList == null) return;
                if (taskList.size() == 0) {
                    //任务列表为空，设置任务按钮不可见
                    hd.taskLayout.setVisibility(View.GONE);
                } else {
                    //任务列表不为空，设置任务按钮可见
                    hd.taskLayout.setVisibility(View.VISIBLE);
                }
                if (mTaskAdapter == null) {
                    mTaskAdapter = new TaskAdapter(taskList);
                }
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                hd.taskList.setLayoutManager(linearLayoutManager);
                hd.taskList.setAdapter(mTaskAdapter);
            } else {
                // Experiences are shown through a nested non-scrolling list. Paging is still
                // driven by the outer list through onLoadMore.
                if (experienceList == null || experienceList.size() == 0) return;
                ExperiencetHolder hd = (ExperiencetHolder) holder;
                if (mExperienceAdapter == null) {
                    mExperienceAdapter = new ExperienceAdapter(experienceList, getContext());
                }
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                hd.experienceList.setLayoutManager(linearLayoutManager);
                hd.experienceList.setAdapter(mExperienceAdapter);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Reads the key at this position, so homeList must already hold the entry.
            // getItemCount builds homeList before the view asks for types.
            String level = homeList.get(position);
            int viewType = VIEW_TYPE_ITEM_TOP;

            switch (level) {
                case "top":
                    viewType = VIEW_TYPE_ITEM_TOP;
                    break;
                case "books":
                    viewType = VIEW_TYPE_ITEM_SWIPER;
                    break;
                case "tasks":
                    viewType = VIEW_TYPE_ITEM_TASKS;
                    break;
                case "experiences":
                    viewType = VIEW_TYPE_ITEM_EXPERIENCES;
                    break;
            }
            return viewType;
        }

        @Override
        public int getItemCount() {
            // experienceList is the last of the four lists created in onActivityCreated. A null
            // here means the others may be missing too, so returning 0 keeps the null-sensitive
            // calls below from running.
            if (experienceList == null) return 0;
            //置顶内容不为空并且列表中还没有置顶栏时，将其加入
            if (topContent.size() != 0 && homeList.indexOf("top") == -1) {
                homeList.add(0, "top");
            }
            //同读图书轮播大于1，并且列表中还没有轮播栏时
            if (swiperBooks.size() > 1 && homeList.indexOf("books") == -1) {
                //如果homeList的大小小于等于1，在末尾加上books,否者在1的位置加上
                if (homeList.size() <= 1) {
                    homeList.add("books");
                } else {
                    homeList.add(1, "books");
                }
            }
            //如果（任务列表大小不为0或者置顶列表不为空，并且置顶列表第一个的简述栏不为空时，并且在列表中没有出现）
            if ((taskList.size() != 0 || (!(topContent.size() == 0) && !topContent.get(0).GetIntro().equals(""))) && homeList.indexOf("tasks") == -1) {
                if (homeList.size() <= 2) {
                    homeList.add("tasks");
                } else {
                    homeList.add(2, "tasks");
                }
            }
            //同样，如果体验列表不为空，并且主页栏位没有
            if (experienceList.size() != 0 && homeList.indexOf("experiences") == -1) {
                if (homeList.size() <= 3) {
                    homeList.add("experiences");
                } else {
                    homeList.add(3, "experiences");
                }
            }
            return homeList.size();
        }

        @Override
        public void onRefresh() {
            // Pull-to-refresh starts only the header request. The listeners set in
            // onActivityCreated then chain the carousel, task and experience requests.
            topContent.RequestReadingRecordsList(mID);
        }

        @Override
        public void onLoadMore() {
            // Loading more pages only the experience list. Its finish callback is this fragment's
            // OnUpdateDataFinish, the same one that ends a full refresh.
            experienceList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return !experienceList.IsEnd();
        }
    }

    @Override
    public void OnUpdateDataProgress(int progress) {

    }

    @Override
    public void OnUpdateDataFinish(int result) {
        // Final step of both the refresh chain and load-more. It stops the list's loading
        // indicator with the result and rebinds all rows, and that rebind also recomputes
        // homeList.
        if (getView() == null) return;
        mlistView.finishLoad(result);
        mReadAdapter.notifyDataSetChanged();

        showCallbackMsg(result);
    }

    /**
     * View holder for one carousel book cell. It is built by SwiperAdapter despite its name.
     */
    public class InnerViewHolderTop extends XRecyclerView.ViewHolder {
        SimpleDraweeView book, bookstatus = null;
        ImageView music;

        public InnerViewHolderTop(View itemView) {
            super(itemView);
            book = (SimpleDraweeView) itemView.findViewById(R.id.book);
            bookstatus = (SimpleDraweeView) itemView.findViewById(R.id.bookstatus);
            music = (ImageView) itemView.findViewById(R.id.music);
        }
    }

    public static class TopHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView book;
        TextView title, status, date, num, ranks, endDays;
        LinearLayout endDaysLayout;

        public TopHolder(View itemView) {
            super(itemView);
            endDaysLayout = (LinearLayout) itemView.findViewById(R.id.endDaysLayout);
            book = (SimpleDraweeView) itemView.findViewById(R.id.book);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            num = (TextView) itemView.findViewById(R.id.num);
            ranks = (TextView) itemView.findViewById(R.id.ranks);
            endDays = (TextView) itemView.findViewById(R.id.endDays);
            status = (TextView) itemView.findViewById(R.id.status);
        }
    }

    public static class SwiperHolder extends XRecyclerView.ViewHolder {
        RecyclerView swiperList = null;

        public SwiperHolder(View itemView) {
            super(itemView);
            swiperList = (RecyclerView) itemView.findViewById(R.id.compresivetoplist);
        }
    }

    public static class TasksHolder extends XRecyclerView.ViewHolder {
        TextView desc;
        LinearLayout lingdu;
        LinearLayout taskLayout;
        RecycleViewNoScroll taskList = null;

        public TasksHolder(View itemView) {
            super(itemView);
            desc = (TextView) itemView.findViewById(R.id.desc);
            lingdu = (LinearLayout) itemView.findViewById(R.id.lingdu);
            taskLayout = (LinearLayout) itemView.findViewById(R.id.taskLayout);
            taskList = (RecycleViewNoScroll) itemView.findViewById(R.id.scrollList);
        }
    }

    public static class ExperiencetHolder extends XRecyclerView.ViewHolder {
        TextView title;
        RecycleViewNoScroll experienceList = null;

        public ExperiencetHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.textView);
            experienceList = (RecycleViewNoScroll) itemView.findViewById(R.id.scrollList);
        }
    }

    public class SwiperAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {

        CMTogetherBookingList mBookList;

        public SwiperAdapter(CMTogetherBookingList mBookList) {
            this.mBookList = mBookList;
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every carousel cell uses the same layout, so viewType is ignored.
            View bookView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_swiper_book, parent, false);

            return new InnerViewHolderTop(bookView);
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder == null) return;
            final TTogetherBookingListItem item = getItem(position);
            final InnerViewHolderTop hd = (InnerViewHolderTop) holder;
            // The music icon is shown only for books whose type string is "1".
            if (item.GetType().equals("1")) {
                //播放类型为音频
                hd.music.setVisibility(View.VISIBLE);
            } else {
                hd.music.setVisibility(View.GONE);
            }
            // Status 0, 1 and 2 each pick their own badge drawable. Any other value falls back to
            // the status-0 badge.
            switch (item.GetStatus()) {
                case 0:
                    hd.bookstatus.setBackgroundResource(R.drawable.no_start);
                    break;
                case 1:
                    hd.bookstatus.setBackgroundResource(R.drawable.going);
                    break;
                case 2:
                    hd.bookstatus.setBackgroundResource(R.drawable.islearned);
                    break;
                default:
                    hd.bookstatus.setBackgroundResource(R.drawable.no_start);
                    break;
            }
            hd.book.setImageURI(Uri.parse(item.GetPicUrl()));
            hd.book.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured item opens its option card; type "1" makes showBottomDrawer
                    // show the three fixed options instead of a book list.
                    showBottomDrawer("1", item, null);
                }
            });
        }

        public TTogetherBookingListItem getItem(int position) {
            return mBookList.get(position);
        }

        @Override
        public int getItemCount() {
            if (mBookList == null) return 0;
            return mBookList.size();
        }
    }

    public class TaskAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {

        CMReadingMissionList mTaskList;

        public TaskAdapter(CMReadingMissionList mTaskList) {
            this.mTaskList = mTaskList;
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View taskView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_task_item, parent, false);

            return new InnerViewHolderTask(taskView);
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder == null) return;
            final TReadingMissionListItem item = getItem(position);
            final InnerViewHolderTask hd = (InnerViewHolderTask) holder;
            // The defaults match type "1", and they stay in force for codes not listed in the
            // switch. Types "5" and "6" set no description, so their description line is blank.
            String btnText = getString(R.string.read_daka);
            int imageId = R.drawable.daka;
            String descText = "";
            switch (item.GetType()) {
                case "1":
                    btnText = getString(R.string.read_daka);
                    imageId = R.drawable.daka;
                    descText = getString(R.string.read_task_desc1);
                    break;
                case "2":
                case "7":
                case "8":
                    btnText = getString(R.string.read_xinde);
                    imageId = R.drawable.xinde;
                    descText = getString(R.string.read_task_desc2);
                    break;
                case "3":
                    btnText = getString(R.string.read_dushu);
                    imageId = R.drawable.toread;
                    descText = getString(R.string.read_task_desc3);
                    break;
                case "4":
                    btnText = getString(R.string.read_pinglun);
                    imageId = R.drawable.comment;
                    descText = getString(R.string.read_task_desc4);
                    break;
                case "5":
                    btnText = getString(R.string.read_dushu);
                    imageId = R.drawable.toread2;
                    break;
                case "6":
                    btnText = getString(R.string.read_xinde);
                    imageId = R.drawable.zan;
                    break;
            }
            hd.image.setBackgroundResource(imageId);
            hd.btn.setText(btnText);
            hd.title.setText(item.GetName());
            hd.desc.setText(descText);
            hd.score.setText(getString(R.string.read_score, item.GetMyScore()));
            // Max must be set before progress so the completed count is measured against this
            // task's total. Example: 2 of 5 fills two fifths of the bar.
            hd.progressbar.setMax(item.GetTotalTimes());
            hd.progressbar.setProgress(item.GetCompletedTimes());
            hd.myprogress.setText(getString(R.string.read_myprogress, item.GetCompletedTimes(), item.GetTotalTimes()));

            //打卡任务的按钮始终可用，其他任务完成后按钮设为选中且不可点击
            if (!item.GetType().equals("1")) {
                hd.btn.setSelected(item.GetIsFinish().equals("1"));

                hd.btn.setEnabled(!item.GetIsFinish().equals("1"));
            }
            hd.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseTask(item);

                }
            });
        }

        public TReadingMissionListItem getItem(int position) {
            return mTaskList.get(position);
        }

        @Override
        public int getItemCount() {
            if (mTaskList == null) return 0;
            return mTaskList.size();
        }
    }

    public class InnerViewHolderTask extends XRecyclerView.ViewHolder {
        ImageView image;
        TextView title, desc, score, myprogress;
        Button btn;
        ProgressBar progressbar;

        public InnerViewHolderTask(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            desc = (TextView) itemView.findViewById(R.id.desc);
            myprogress = (TextView) itemView.findViewById(R.id.myprogress);
            score = (TextView) itemView.findViewById(R.id.score);
            btn = (Button) itemView.findViewById(R.id.btn);
            progressbar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }
    }


    public class ExperienceAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {
        CMBookExperienceList mExperList;
        Context context;

        public ExperienceAdapter(CMBookExperienceList mExperList, Context context) {
            this.mExperList = mExperList;
            this.context = context;
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View experienceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_experience_item, parent, false);

            return new ExperienceViewHolder(experienceView);
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder == null) return;
            ExperienceViewHolder hd = (ExperienceViewHolder) holder;
            final TBookExperienceListItem item = getItem(position);
            // The fragment is set as both the result and rating listener on each bound item, so
            // delete and like replies reach OnRequestFinish and OnRating.
            item.SetListener(CMReadDetailsFragment.this, CMReadDetailsFragment.this);
            hd.leftimage.setImageURI(Uri.parse(item.GetHeadUrl()));
            hd.textAuthorName.setText(item.GetAuthor());
            hd.textAuthorDepartment.setText(item.GetOrg());
            hd.textTitle.setText(item.GetContent());

            hd.textlike.setText(String.valueOf(item.GetLikeNum()));
            hd.textlike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GetIsLiked 0 sends a like, and anything else sends an unlike. The count
                    // shown is only refreshed after OnRating reloads the list.
                    if (item.GetIsLiked() == 0) {
                        item.Like();
                    } else {
                        item.CancelLike();
                    }

                }
            });
            if (item.GetItemCount() != 0) {
                // Image paths are joined with "|" and no trailing separator. Three paths a, b, c
                // become "a|b|c", the single string PicAdapter takes.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < item.GetItemCount(); i++) {
                    TPathItem listItem = (TPathItem) item.GetItem(i);
                    builder.append(listItem.GetPath());
                    if (!(i == item.GetItemCount() - 1)) {
                        builder.append("|");
                    }
                }
                PicAdapter adapter;
                // A recycled row keeps its PicAdapter and only updates its pictures. The grid is
                // hidden when the adapter reports no pictures.
                if (hd.gridPic.getAdapter() == null) {
                    adapter = new PicAdapter(builder.toString(), hd.gridPic);
                    hd.gridPic.setAdapter(adapter);
                    hd.gridPic.setOnItemClickListener(adapter);
                } else {
                    adapter = (PicAdapter) hd.gridPic.getAdapter();
                }
                adapter.updatePics(builder.toString(), hd.gridPic, true);

                if (adapter.getCount() == 0) {
                    hd.gridPic.setVisibility(View.GONE);
                } else {
                    hd.gridPic.setVisibility(View.VISIBLE);
                }
            } else {
                hd.gridPic.setVisibility(View.GONE);
            }
            hd.bookurl.setImageURI(Uri.parse(item.GetBookUrl()));
            hd.bookname.setText(getString(R.string.coread_bookname, item.GetBookName()));
            hd.bookauthor.setText(getString(R.string.coread_bookauthor, item.GetBookAuthor()));
            // The date is formatted by Utils.convertTimeRules, which gets the row's context
            // through a weak reference.
            hd.themeCategory.setText(Utils.convertTimeRules(item.GetDate(), new WeakReference<>(hd.itemView.getContext())));
            hd.textCategory.setText(getString(R.string.read_comment, item.GetCommentNum()));
            hd.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more-button passes "1" as the report type. Because the bottom-sheet
                    // listener is built on the first call, that first call's type is the one it
                    // keeps.
                    showBottomSheetDialog(item, context, "1");
                }
            });
            hd.booklayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMReadExperienceFragment f = CMReadExperienceFragment.newInstance(mID, item.GetID(), item.GetBookId());
                    ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(f);
                }
            });
            hd.textCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMCommentFragment ff = CMCommentFragment.newInstance( mID, item.GetID());
                    ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(ff);
                }
            });

        }

        public TBookExperienceListItem getItem(int position) {
            return mExperList.get(position);
        }

        @Override
        public int getItemCount() {
            if (mExperList == null) return 0;
            return mExperList.size();
        }
    }

    public static class ExperienceViewHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView leftimage, bookurl;
        TextView textAuthorName, textAuthorDepartment, textTitle, themeCategory, textCategory, textlike, bookname, bookauthor;
        GridViewNoScroll gridPic;
        ImageButton btnMore;
        RelativeLayout booklayout;

        public ExperienceViewHolder(View itemView) {
            super(itemView);
            //体验自身内容
            leftimage = (SimpleDraweeView) itemView.findViewById(R.id.leftimage);
            gridPic = (GridViewNoScroll) itemView.findViewById(R.id.gridPic);
            btnMore = (ImageButton) itemView.findViewById(R.id.btnMore);
            textAuthorName = (TextView) itemView.findViewById(R.id.textAuthorName);
            textAuthorDepartment = (TextView) itemView.findViewById(R.id.textAuthorDepartment);
            textlike = (TextView) itemView.findViewById(R.id.textLike);
            textTitle = (TextView) itemView.findViewById(R.id.textTitle);
            themeCategory = (TextView) itemView.findViewById(R.id.themeCategory);
            textCategory = (TextView) itemView.findViewById(R.id.textCategory);
            //体验所属书籍属性
            bookname = (TextView) itemView.findViewById(R.id.bookname);
            bookauthor = (TextView) itemView.findViewById(R.id.bookauthor);
            bookurl = (SimpleDraweeView) itemView.findViewById(R.id.bookurl);
            booklayout = (RelativeLayout) itemView.findViewById(R.id.booklayout);
        }
    }

    /**
     * Base adapter for the 42-cell calendar grid. setData swaps in a new list of yyyy-MM-dd
     * strings plus the yyyy-MM month on display, then redraws.
     */
    public class MyGridView extends BaseAdapter {
        List<String> dataMap = null;
        String myMonth;

        public void setData(List<String> dataMap, String myMonth) {
            this.dataMap = dataMap;
            this.myMonth = myMonth;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (dataMap == null) return 0;
            return dataMap.size();
        }

        @Override
        public Object getItem(int position) {
            return dataMap.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ContentHolder hd = null;
            if (view == null) {
                hd = new ContentHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.li_read_calender, viewGroup, false);
                hd.textView = (TextView) view.findViewById(R.id.gridTextview);
                hd.completeimage = (ImageView) view.findViewById(R.id.completeimage);
                view.setTag(hd);
            } else {
                hd = (ContentHolder) view.getTag();
            }
            String date = getItem(position).toString();
            // The third dash-separated part is the day. A single leading zero is removed, so "05"
            // shows as "5" and "10" stays "10".
            String dayString = date.split("-")[2];
            //去掉日期中的前导0
            if (dayString.startsWith("0")) {
                dayString = dayString.substring(1);
            }
            // Today in the same yyyy-MM-dd form, so it can be compared to cell dates by string
            // equality.
            String local = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
            // Cells outside the month on display are the grey fill-in days from the neighbouring
            // months. Only cells inside it get check-in styling.
            if (date.startsWith(myMonth)) {
                //当月日期，如果是当天，则选中
                hd.completeimage.setSelected(local.equals(date));
                if (dakalist.indexOf(date) != -1) {
                    //该日期在打卡列表中，将字体颜色设为白，显示打卡状态
                    hd.textView.setTextColor(Color.WHITE);
                    hd.completeimage.setVisibility(View.VISIBLE);
                    //打卡日不是当天时设为选中状态
                    hd.completeimage.setSelected(!local.equals(date));
                } else {
                    if (local.equals(date)) {
                        //当天未打卡，设置选中状态，文字设置白色，显示图标
                        hd.completeimage.setSelected(true);
                        hd.textView.setTextColor(Color.WHITE);
                        hd.completeimage.setVisibility(View.VISIBLE);
                    } else {
                        //未打卡且不是当天，字体设黑，图标不可见
                        hd.textView.setTextColor(Color.BLACK);
                        hd.completeimage.setVisibility(View.GONE);
                    }
                }
            } else {
                //非当月日期一律灰色，不显示完成状态和图标
                hd.textView.setTextColor(Color.LTGRAY);
                hd.completeimage.setVisibility(View.GONE);
            }

            hd.textView.setText(String.valueOf(dayString));
            return view;
        }

        class ContentHolder {
            TextView textView;
            ImageView completeimage;
        }
    }

    public static class BottomHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView bookurl;
        ImageView url;
        TextView bookname, bookauthor;

        public BottomHolder(View itemView) {
            super(itemView);
            bookurl = (SimpleDraweeView) itemView.findViewById(R.id.bookurl);
            url = (ImageView) itemView.findViewById(R.id.url);
            bookname = (TextView) itemView.findViewById(R.id.bookname);
            bookauthor = (TextView) itemView.findViewById(R.id.bookauthor);
        }
    }

    private class BottomAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {
        /**
         * Type "0" lists the carousel books for a task. Any other type lists the three fixed
         * carousel options in bookswiperdata.
         */
        String mType = "0";
        TTogetherBookingListItem mySwiperItem;
        TReadingMissionListItem myTaskrItem;
        int[] bookswiperdata = {R.string.read_swiper_desc, R.string.read_swiper_toread, R.string.read_swiper_write};

        public BottomAdapter(String mType, TTogetherBookingListItem mySwiperItem, TReadingMissionListItem myTaskrItem) {
            this.mType = mType;
            this.mySwiperItem = mySwiperItem;
            this.myTaskrItem = myTaskrItem;
        }

        @NonNull
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View bookView;
            if (mType.equals("0")) {
                //任务中选择书籍
                bookView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_bottom_read, parent, false);
            } else {
                //轮播图书籍选项
                bookView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_bottom_read_swiper, parent, false);
            }

            return new BottomHolder(bookView);
        }

        @Override
        public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder holder, int position) {
            if (holder == null) return;
            BottomHolder hd = (BottomHolder) holder;
            if (mType.equals("0")) {
                //可选择的书籍
                final TTogetherBookingListItem item = getItem(position);
                hd.bookurl.setImageURI(Uri.parse(item.GetPicUrl()));
                hd.bookname.setText(getString(R.string.coread_bookname, item.GetBookName()));
                hd.bookauthor.setText(getString(R.string.coread_bookauthor, item.GetAuthor()));
                hd.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hiddenDialog();
                        // Without a task item the picker only closes. With one, the task's type
                        // decides where the chosen book leads.
                        if (myTaskrItem == null) return;
                        switch (myTaskrItem.GetType()) {
                            case "2":
                            case "7":
                            case "8":
                                //心得任务，选择书籍后打开添加体验界面
                                CMAddExperienceFragment ff = CMAddExperienceFragment.newInstance(0, mID, item.GetBookId(), "");
                                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(ff);
                                break;
                            case "3":
                                //读书任务，更新书籍状态并打开课程详情
                                updateStatus(item.GetBookId());
                                CMCourseInfoFragment f = CMCourseInfoFragment.newInstance(-1, item.GetCourseId(), 0);
                                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(f);
                                break;
                            case "4":
                                //评论任务，选择书籍之后打开同读体验页面
                                CMReadExperienceFragment CMReadExperience = CMReadExperienceFragment.newInstance(mID, "", item.GetBookId(), "comment");
                                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(CMReadExperience);
                                break;
                            default:
                                CMAddExperienceFragment ffff = CMAddExperienceFragment.newInstance(0, mID, item.GetBookId(), "");
                                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(ffff);
                                break;
                        }
                    }
                });

            } else {
                //轮播图数据
                final int flag = getBooksItem(position);
                if (flag == R.string.read_swiper_desc) {
                    //读物简介
                    hd.url.setBackgroundResource(R.drawable.read_new_desc);
                    hd.bookname.setText(getText(R.string.read_swiper_desc));
                    hd.bookauthor.setText(getText(R.string.read_swiper_desc2));
                } else if (flag == R.string.read_swiper_toread) {
                    //读书页面
                    hd.url.setBackgroundResource(R.drawable.read_new_read);
                    hd.bookname.setText(getText(R.string.read_swiper_toread));
                    hd.bookauthor.setText(getText(R.string.read_swiper_toread2));
                } else if (flag == R.string.read_swiper_write) {
                    //写体验页面
                    hd.url.setBackgroundResource(R.drawable.read_new_write);
                    hd.bookname.setText(getText(R.string.read_swiper_write));
                    hd.bookauthor.setText(getText(R.string.read_swiper_write2));
                }
                hd.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //根据点击的选项做相应的事，没有对应书籍时不处理
                        if (mySwiperItem == null) return;
                        //首先关闭选项弹出卡
                        hiddenDialog();
                        if (flag == R.string.read_swiper_desc) {
                            //读物简介，设置对应的简述
                            showDesc(mySwiperItem.GetDesc());
                        } else if (flag == R.string.read_swiper_toread) {
                            //更新书籍状态并打开课程详情
                            updateStatus(mySwiperItem.GetBookId());

                            CMCourseInfoFragment f = CMCourseInfoFragment.newInstance(-1, mySwiperItem.GetCourseId(), 0);
                            ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(f);
                        } else if (flag == R.string.read_swiper_write) {
                            //写体验页面
                            CMAddExperienceFragment ff = CMAddExperienceFragment.newInstance(0, mID, mySwiperItem.GetBookId(), "");
                            ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(ff);
                        }
                    }
                });
            }

        }

        public TTogetherBookingListItem getItem(int position) {
            // Reads the fragment's shared carousel list, which getItemCount also sizes type "0"
            // from.
            return swiperBooks.get(position);
        }

        public int getBooksItem(int positon) {
            // Valid only for positions 0 to 2, the length of bookswiperdata, which is what
            // getItemCount returns for the option card.
            return bookswiperdata[positon];
        }

        @Override
        public int getItemCount() {
            if (mType.equals("0")) {
                if (swiperBooks == null) return 0;
                return swiperBooks.size();
            } else {
                return bookswiperdata.length;
            }
        }
    }

    //读物简介
    public void showDesc(String desc) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ui_read_desc, null);
        mDescDialog = new DialogCenterUtils(getActivity(), view);
        TextView text = view.findViewById(R.id.desc);
        // The scrolling movement method lets a long intro scroll inside the TextView of the
        // dialog.
        text.setMovementMethod(ScrollingMovementMethod.getInstance());
        text.setText(desc);
        Button btn = view.findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDescDialog.dismiss();
            }
        });
        mDescDialog.show();
    }

    //显示打卡日历
    public void showCalendar(int daka, int alldaka) {
        // Order matters here. The year and month are set first, then the dialog and gridAdapter
        // are built. The grid is filled with plain dates at once, and the request follows. Its
        // listener adds the check-in marks when the reply arrives.
        initCalederDataMap();
        initCaleder(daka, alldaka);
        showCalenderDrawer(currentMonth);
        String date = getCuryearAndYear(currentYear, currentMonth);
        calenderList.RequestList(mID, date);
    }

    public void initCalederDataMap() {
        // The Calendar is created once, so each later opening starts from the month of the first
        // opening. The arrows only change currentMonth.
        if (calendar == null) {
            calendar = Calendar.getInstance();

        }
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
    }

    //初始化并弹出日历
    public void initCaleder(int daka, int alldaka) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ui_read_calender, null);
        mCalender = new DialogCenterUtils(getActivity(), view);
        final GridView gridView = view.findViewById(R.id.gridview);
        Button btn = view.findViewById(R.id.btn);
        final TextView calendarTitle = view.findViewById(R.id.calendar_itle);
        dakaprogress = view.findViewById(R.id.dakaprogress);
        // Shows the completed and total counts from the tapped task as strings in the dialog's
        // progress text.
        dakaprogress.setText(getString(R.string.read_calender_daka, String.valueOf(daka), String.valueOf(alldaka)));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenCalenderDrawer();
            }
        });
        String titleDate = getCuryearAndYear(currentYear, currentMonth);
        // The yyyy-MM text from getCuryearAndYear is split on "-" to fill the title's year and
        // month separately.
        calendarTitle.setText(getString(R.string.read_calender_title, titleDate.split("-")[0], titleDate.split("-")[1]));
        if (gridAdapter == null) {
            gridAdapter = new MyGridView();
        }
        gridView.setAdapter(gridAdapter);
        //上一月和下一月的切换箭头
        ((ImageView) view.findViewById(R.id.pre)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the month moves, and getCuryearAndYear rolls month -1 into December of the
                // year before through Calendar's lenient set. The grid is redrawn by the calendar
                // listener once the new month's records arrive.
                currentMonth--;
                String date = getCuryearAndYear(currentYear, currentMonth);
                calendarTitle.setText(getString(R.string.read_calender_title, date.split("-")[0], date.split("-")[1]));
                calenderList.RequestList(mID, date);
            }
        });
        ((ImageView) view.findViewById(R.id.next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMonth++;
                String date = getCuryearAndYear(currentYear, currentMonth);
                calendarTitle.setText(getString(R.string.read_calender_title, date.split("-")[0], date.split("-")[1]));
                calenderList.RequestList(mID, date);
            }
        });
        mCalender.show();
    }

    //收回日历
    public void hiddenCalenderDrawer() {
        // mCalender holds the dialog built by the latest initCaleder call.
        mCalender.dismiss();
    }

    //显示日历
    public void showCalenderDrawer(int month) {
        // Passes the grid both the 42 dates and the yyyy-MM of the month shown, which MyGridView
        // uses to grey out neighbouring-month days.
        String local = getCuryearAndYear(currentYear, month);
        List<String> days = initDateData(currentYear, month);
        gridAdapter.setData(days, local);
    }

    public String getCuryearAndYear(int y, int m) {
        Calendar cal;
        cal = Calendar.getInstance();
        // Setting day 1 with a lenient Calendar normalises out-of-range months. Example: m = 12
        // formats as January of y + 1.
        cal.set(y, m, 1, 0, 0);
        Date x = cal.getTime();
        String strDate = new SimpleDateFormat("yyyy-MM").format(x);
        return strDate;
    }

    //生成日历网格的42个日期，包含上一月和下一月的补位日期（灰色部分）
    public List<String> initDateData(int currentYear, int curMonth) {
        List<String> dates = new ArrayList<>();
        //取上个月最后一天是星期几，用来算出本月第一天前需要补位的天数
        int xingqi = (new GregorianCalendar(currentYear, curMonth, 0).get(Calendar.DAY_OF_WEEK)) % 7;
        //余数为0时补满一整行
        xingqi = xingqi == 0 ? 7 : xingqi;
        //取负数，从本月1日往前倒推补位天数
        xingqi = -xingqi;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");


        Calendar calendar = Calendar.getInstance();
        //起点设为第一个格子的前一天，循环中先加1天再取值
        calendar.set(currentYear, curMonth, xingqi, 0, 0);
        // 42 cells make six rows of seven, enough for any month plus its fill-in days.
        for (int i = 1; i <= 42; i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            String da = simpleDateFormat.format(calendar.getTime());
            dates.add(da);
        }
        return dates;
    }

    //更新书籍状态
    public void updateStatus(String bookid) {
        // Book status updates go through the carousel list object, which is used by the task
        // picker, the carousel cards and task type "5".
        swiperBooks.updateStatus(bookid);
    }

    private void showBottomSheetDialog(final TBookExperienceListItem item, Context context, final String type) {
        // The item listener, bind callback and adapter are made once and reused, while a new
        // dialog is created on every call.
        if (sheetDialog == null) {
            XRecyclerView.OnItemClickListener mOnItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int i) {
                    // The adapter position maps back to a string id, which decides the action.
                    // Edit opens the add-experience page in mode 1 with the experience id. Delete
                    // calls the item's delete, which reports to OnRequestFinish. Report opens the
                    // report page.
                    int strId = bottomSheetAdapter.getItem(i);
                    if (strId == R.string.deletemember) {
                        CMAddExperienceFragment f = CMAddExperienceFragment.newInstance(1, mID, currItem.GetBookId(), currItem.GetID());
                        ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(f);
                    } else if (strId == R.string.forum_post_delete) {
                        currItem.DeleteExperience();
                    } else if (strId == R.string.read_report) {
                        CMReportFragment report = CMReportFragment.newInstance(mID, currItem.GetID(), type);
                        ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(report);
                    }
                    sheetDialog.dismiss();
                }
            };

            callBack = new DialogUtils.BottomBindViewCallBack() {
                @Override
                public void onBindViewHolder(DialogUtils.BottomSheetHolder holder, int position) {
                    holder.btn.setSelected(false);
                    int strId = bottomSheetAdapter.getItem(position);
                    if (strId == R.string.deletemember) {
                        holder.btn.setText(R.string.deletemember);
                    } else if (strId == R.string.forum_post_delete) {
                        holder.btn.setText(R.string.forum_post_delete);
                    } else if (strId == R.string.read_report) {
                        holder.btn.setText(R.string.read_report);
                    }
                }
            };
            bottomSheetAdapter = new DialogUtils.BottomSheetAdapter(context, mOnItemClickListener, authorStrIds, callBack);
        }

        // currItem is set before the menu ids are chosen, so the shared listener acts on this
        // item.
        sheetDialog = DialogUtils.createBottomSheetDialog(context, bottomSheetAdapter);
        this.currItem = item;
        bottomSheetAdapter.updateStrId(authorStrIds);
        // GetIsHimSelf equal to 1 gets the author menu of edit and delete. Everyone else gets only
        // the report entry.
        if (this.currItem.GetIsHimSelf() == 1) {
            bottomSheetAdapter.updateStrId(authorStrIds);
        } else {
            bottomSheetAdapter.updateStrId(normalStrIds);
        }
        sheetDialog.show();
    }
}
