/*
 * Renders one mixed list of learning-portal records in a RecyclerView. Each row's layout is chosen
 * from the record's runtime class, and the row is filled with that record's fields, state badges
 * and click navigation. Rows are read from mContenthandler by position, and getItemViewType,
 * onCreateViewHolder and onBindViewHolder must agree on the same type codes. When mStrkey is set,
 * the first case-insensitive match of it in a title is coloured. The banner row is paged by
 * MyAdapter: its Timer thread picks the next page and hands it to the holder's Handler, which
 * moves the ViewPager on the main thread.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TChallengeListItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TLiveListItem;
import com.soldenor.mlplayer.business.TPersonItem;
import com.soldenor.mlplayer.business.TPostItem;
import com.soldenor.mlplayer.business.TProjectItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.challenge.CMChallengeLevelListFragment;
import com.soldenor.mlplayer.challenge.CMChallengeListFragment;
import com.soldenor.mlplayer.forum.adapter.PicAdapter;
import com.soldenor.mlplayer.forum.adapter.PostListAdapter;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.hudong.FaceUtils;
import com.soldenor.mlplayer.lecturer.CMLecturerQualificationListFragment;
import com.soldenor.mlplayer.photopicker.fragment.ImagePagerFragment;
import com.soldenor.mlplayer.ui.FlowLayout;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A new adapter has no content handler, so it reports zero rows until mContenthandler is assigned.
 * OnFinish with type 0 is the hook that redraws every row after the handler's data changes.
 */
public class ItemAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder>  {
    public static final int SCROLL_TIME = 5000;

    /**
     * Row type codes. getItemViewType returns them, and both onCreateViewHolder and
     * onBindViewHolder switch on them. Any code without its own branch in onCreateViewHolder,
     * ITEM_TYPE_NEW included, falls through to the default news layout.
     */
    public static final int ITEM_TYPE_COURSE = 1;
    public static final int ITEM_TYPE_NEW = 2;
    public static final int ITEM_TYPE_HEAD = 3;
    public static final int ITEM_TYPE_QA = 4;
    public static final int ITEM_TYPE_COURSEWARE = 5;
    public static final int ITEM_TYPE_SEARCH_HEAD = 6;
    public static final int ITEM_TYPE_COURSEWARE_NORMAL = 7;
    public static final int ITEM_TYPE_PROJECT = 8;
    public static final int ITEM_TYPE_EXAM = 9;
    public static final int ITEM_TYPE_SURVEY = 10;
    public static final int ITEM_TYPE_CHALLENGE = 11;
    public static final int ITEM_TYPE_TOPIC = 12;
    public static final int ITEM_TYPE_LIVE = 13;

    /**
     * Context used for strings, colours and dimensions. Click handlers also cast it to
     * BaseActivity to push detail fragments, so it must be the hosting BaseActivity, not an
     * application context.
     */
    Context mContext = null;

    /**
     * Source of every row, indexed by adapter position. While it is null getItemCount reports
     * zero, which keeps RecyclerView from ever calling getItem, since getItem does not check for
     * null.
     */
    public CMContenthandler mContenthandler = null;

    /**
     * Banner page index kept on the adapter rather than the holder. A rebound or recycled banner
     * row reopens on the page last selected, and setHeadItem copies it into the timer's counter.
     */
    int mHeadIndex = 0;
    /**
     * Set to the adapter position of the courseware search header whenever that header row is
     * bound. It stays -1 until such a row has been shown.
     */
    private int coursewareHeadIndex = -1;
    /**
     * Search key for highlighting. Null or empty turns highlighting off in every branch. The
     * search header's button also passes it on, so the full result screen opens with the same key.
     */
    protected String mStrkey = null;

    /**
     * Banner width in pixels, shared by all HeadViewHolder instances because it is static. Zero
     * means it has not been computed yet, so only the first banner holder pays for the screen-size
     * lookup.
     */
    public static int width;

    public ItemAdapter(Context context) {
        mContext = context;
    }

    /**
     * Maps each type code to a layout and a holder. The challenge, topic, live and project rows
     * reuse holder classes from their own list screens, passing null as the second constructor
     * argument where those constructors take one. Unknown codes get the li_browser news layout and
     * NewsViewHolder.
     */
    @Override
    public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEAD) {
            View linearLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_browser, parent, false);
            return new HeadViewHolder(linearLayout);
        } else if (viewType == ITEM_TYPE_QA) {
            View linearLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_qalist, parent, false);
            return new QaViewHolder(linearLayout);
        } else if (viewType == ITEM_TYPE_COURSE) {
            View linearLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_new_browser, parent, false);
            return new CourseViewHolder(linearLayout);
        } else if (viewType == ITEM_TYPE_COURSEWARE) {
            View linearLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_courseinfo_train, parent, false);
            return new CoursewareViewHolder(linearLayout);
        } else if (viewType == ITEM_TYPE_SEARCH_HEAD) {
            View linearLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_search_head, parent, false);
            return new SearchHeadHolder(linearLayout);
        } else if (viewType == ITEM_TYPE_COURSEWARE_NORMAL) {
            View linearLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_courseinfo, parent, false);
            return new CourseWareNormalHolder(linearLayout);
        } else if (viewType == ITEM_TYPE_EXAM) {
            View linearLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_examlist, parent, false);
            return new ExamViewHolder(linearLayout);
        } else if (viewType == ITEM_TYPE_SURVEY) {
            View linearLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_surveylist, parent, false);
            return new SurveyViewHolder(linearLayout);
        }else if (viewType == ITEM_TYPE_CHALLENGE) {
            View linearLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_challengelist, parent, false);
            return new CMChallengeListFragment.ChallengeViewHolder(linearLayout,null);
        } else if (viewType == ITEM_TYPE_TOPIC) {
            View linearLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_forumhome_content, parent, false);
            return new PostListAdapter.PostContentHolder(linearLayout,null);
        } else if(viewType == ITEM_TYPE_LIVE) {
                View linearLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.li_live, parent, false);
            return new CMLiveListFragment.LiveViewHolder(linearLayout,null);
        } else if(viewType == ITEM_TYPE_PROJECT) {
            View linearLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_learnproject, parent, false);
            return new CMLearningProjectingFragment.ProjectHolder(linearLayout);
        } else {
            View linearLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_browser, parent, false);
            return new NewsViewHolder(linearLayout);
        }
    }

    /**
     * The one pager adapter for the banner, created lazily on the first bind of a head row and
     * reused by every later bind. Until then startScroll and cancelScroll on this adapter do
     * nothing.
     */
    private MyAdapter headAdapter = null;

    /**
     * Recomputes the row type and casts both the holder and the item to match it, so the casts
     * hold only while getItemViewType and onCreateViewHolder stay in step. Each branch sets
     * visibility explicitly in both directions because holders are recycled and keep the previous
     * row's state. Listeners capture position at bind time and read the item again when clicked.
     */
    @Override
    public void onBindViewHolder(XRecyclerView.ViewHolder holder, final int position) {
        final int itemType = getItemViewType(position);
        if (itemType == ITEM_TYPE_HEAD) {
            final CMCatItem headitem = (CMCatItem) getItem(position);
            final HeadViewHolder headHolder = (HeadViewHolder)holder;
            // Lazy creation makes repeated binds of the head row share one pager adapter, so its
            // timer and page cache are not duplicated.
            if (headAdapter == null) {
                headAdapter = new MyAdapter(mContext);
            }
            // Runs before the adapter is attached to the pager. It rebuilds the page-view cache
            // for the current banner entries, loads the saved page index into the timer counter
            // and restarts the auto-scroll timer on every bind.
            headAdapter.setHeadItem(headitem,headHolder.mFlipper,mHeadIndex ,headHolder.viewHandler);
            headHolder.mFlipper.setAdapter(headAdapter);

            // Keeps mHeadIndex, the timer counter and the caption in step with whichever page the
            // pager lands on. After a manual swipe the next automatic step therefore continues
            // from that page instead of jumping back.
            headHolder.mHeadRadio.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                // Called for both timer-driven and finger-driven page changes. The caption is
                // always taken from the same CMCatItem entry index the pager shows.
                @Override
                public void onPageSelected(int position) {
                    mHeadIndex = position;
                    headAdapter.setWhat(position);
                    headHolder.mHeadTitle.setText(headitem.GetItem(mHeadIndex).GetTitle());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Links the tab indicator to the pager after the adapter is set, so the indicator is
            // built against the current page count.
            headHolder.mHeadRadio.setViewPager(headHolder.mFlipper);
            // setHeadItem moved the pager to page 0 before the adapter was attached, so this
            // restores the saved page. The caption lookup by mHeadIndex is skipped entirely when
            // the banner has no entries.
            if(headAdapter.getCount() > 0) {
                headHolder.mFlipper.setCurrentItem(mHeadIndex);
                headHolder.mHeadTitle.setText(headitem.GetItem(mHeadIndex).GetTitle());
            }

        } else if (itemType  == ITEM_TYPE_QA) {
            // Question row. The category header, thumbnail, resolved badge and teacher tag are
            // each shown or hidden per question because holders are reused.
            TQAItem item = (TQAItem) getItem(position);
            QaViewHolder qaHolder = (QaViewHolder)holder;
            qaHolder.category.setText(item.GetQcategorytitle());
            // Hides the category text together with its divider line, so an uncategorised question
            // leaves no empty header strip.
            if(TextUtils.isEmpty(item.GetQcategorytitle())) {
                qaHolder.category.setVisibility(View.GONE);
                qaHolder.categoryLine.setVisibility(View.GONE);
            } else {
                qaHolder.category.setVisibility(View.VISIBLE);
                qaHolder.categoryLine.setVisibility(View.VISIBLE);
            }
            // Loads the thumbnail through Fresco with auto-rotation and progressive rendering.
            // Passing the view's current controller as the old controller lets Fresco reuse it
            // when the holder is recycled, instead of building a fresh one each bind. An empty or
            // null URL hides the image.
            if(item.GetThumburl() != null && !item.GetThumburl().equals("")) {
                qaHolder.qaimage.setVisibility(View.VISIBLE);
                qaHolder.qaimage.setAspectRatio(1.0f); //图片居中铺满（或截取）
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.GetThumburl()))
                        .setAutoRotateEnabled(true)
                        .setProgressiveRenderingEnabled(true)
                        .build();
                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(qaHolder.qaimage.getController());
                AbstractDraweeController mDraweeController = controller
                        .setControllerListener(new CMChatFragment.MyControllerListener(qaHolder.qaimage))
                        .build();
                qaHolder.qaimage.setController(mDraweeController);
            } else {
                qaHolder.qaimage.setVisibility(View.GONE);
            }
            // Opens the image viewer with the full picture URL and the thumbnail URL of the item
            // at the position captured when this row was bound.
            qaHolder.qaimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        TQAItem item = (TQAItem) getItem(position);
                        ImagePagerFragment imgDetail = ImagePagerFragment.newInstanceReview(item.GetPic_url(),item.GetThumburl());
                        ((BaseActivity) holder.itemView.getContext()).PushFragmentToDetails(imgDetail);
                    }
            });
            if (item.GetIsresolved()) {
                qaHolder.resolve.setVisibility(View.VISIBLE);
                qaHolder.resolve.setText(holder.itemView.getContext().getString(R.string.qaresolved));
            } else {
                qaHolder.resolve.setVisibility(View.GONE);
            }

            // Avatar URL is parsed straight from the questioner icon, with mContext passed to the
            // custom setImageURI overload.
            qaHolder.leftimage.setImageURI(Uri.parse(item.GetQuestioner_icon()),mContext);
            // Utils.cutFromFullName returns a two-element array. Index 0 becomes the displayed
            // name, and a non-empty index 1 becomes the role tag; otherwise the tag is hidden.
            String[] info = Utils.cutFromFullName(item.GetQuestioner_fullname());
            //区分教师和学生
            if (TextUtils.isEmpty(info[1])){
                qaHolder.tv_teacher.setVisibility(View.GONE);
            } else {
                qaHolder.tv_teacher.setVisibility(View.VISIBLE);
                qaHolder.tv_teacher.setText(info[1]);
            }
            qaHolder.name.setText(info[0]);
            // The question text is built as optional pinned icon, then optional reward icon with
            // amount, then the question itself with the search match coloured.
            SpannableStringBuilder spb = new SpannableStringBuilder();
            if (item.GetIsTop()) {
                //置顶
                SpannableString span = new SpannableString("img ");
                // "img " is placeholder text. The MyIm span replaces characters 0 to 3 ("img")
                // with the drawable, and the trailing space separates the icon from what follows.
                span.setSpan(new MyIm(mContext, R.drawable.ic_qa_top), 0, 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                spb.append(span);
            }
            if (item.GetValue() > 0) {
                //悬赏
                String value = String.valueOf(item.GetValue());
                // For a reward of 50 the text is "img 50  ". The image span covers characters 0–3,
                // the colour span covers 4–6 (the "50"), and the two trailing spaces pad it from
                // the question.
                SpannableString span = new SpannableString("img " + value + "  ");
                span.setSpan(new MyIm(mContext, R.drawable.ic_rewardintegral), 0, 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_important)),
                        4, value.length() + 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                spb.append(span);
            }
            String question = item.GetQuestion();
            SpannableString span = new SpannableString(question);
            // Matching is done on lowercased copies and only the first occurrence is coloured. For
            // question "Java Basics" and key "bas", indexOf gives 5, so characters 5 to 8 ("Bas")
            // get the important colour.
            if (!TextUtils.isEmpty(mStrkey) && question.toLowerCase().contains(mStrkey.toLowerCase())) {
                span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_important)),
                        question.toLowerCase().indexOf(mStrkey.toLowerCase()),
                        question.toLowerCase().indexOf(mStrkey.toLowerCase()) + mStrkey.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            }
            spb.append(span);
            qaHolder.question.setText(spb);

            // Page-view and answer counts are each shown as a localised label, a space and the raw
            // number.
            final String pv = holder.itemView.getContext().getString(R.string.qapv) + " " + item.GetPV(); //浏览量
            qaHolder.pv.setText(pv);
            String answer =  holder.itemView.getContext().getString(R.string.answerda) + " " + item.GetAnswercount(); //回答
            qaHolder.answer.setText(answer);
            // Publish time is formatted relative to now by Utils.convertTimeRules, which receives
            // the row's context through a WeakReference.
            qaHolder.pubdate.setText(Utils.convertTimeRules(item.GetPubdate(),new WeakReference<Context>(qaHolder.itemView.getContext())));
        } else if (itemType == ITEM_TYPE_COURSEWARE_NORMAL) {
            // Courseware row in the normal list. The title is highlighted, the type and learned
            // time are shown, and there is an optional exam link and a finished mark.
            final TCoursewareItem item = (TCoursewareItem) getItem(position);
            final CourseWareNormalHolder courseWareHolder = (CourseWareNormalHolder)holder;
            if (!TextUtils.isEmpty(mStrkey) && item.GetTitle().toLowerCase().contains(mStrkey.toLowerCase())) {
                String title = item.GetTitle();
                SpannableString span = new SpannableString(title);
                span.setSpan(new ForegroundColorSpan(courseWareHolder.itemView.getResources().getColor(R.color.text_important)),
                        title.toLowerCase().indexOf(mStrkey.toLowerCase()),
                        title.toLowerCase().indexOf(mStrkey.toLowerCase()) + mStrkey.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                courseWareHolder.title.setText(span);
            } else {
                courseWareHolder.title.setText(item.GetTitle());
            }
            courseWareHolder.type.setText(Utils.getCoursewareType(mContext,item.GetType()));
            // Numbering is the adapter position plus one. It counts every row above it in the
            // whole list, headers included, not just courseware rows.
            courseWareHolder.orderNum.setText(String.valueOf(position + 1));
            courseWareHolder.textLong.setText(Utils.getLearnTimeStr(new WeakReference<Context>(mContext), item.GetLearnedTime()));
            courseWareHolder.coursewareExam.setText(item.GetCoursewareExamTitle());
            // The exam link appears only when the courseware has an exam ID; an empty ID hides it
            // even if a title exists.
            courseWareHolder.coursewareExam.setVisibility(TextUtils.isEmpty(item.GetCoursewareExamID()) ? View.GONE : View.VISIBLE);
            courseWareHolder.coursewareExam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both shared exam fields in CMGlobal are cleared before the exam screen is
                    // pushed, so that screen starts with no previously selected exam list or item.
                    CMGlobal.getInstance().mExamExeciseUIData.examelist=null;
                    CMGlobal.getInstance().mExamExeciseUIData.examitem = null;

                    CMSurveyMedelFragment cmMyExamfragment = CMSurveyMedelFragment.newInstance(1,3,item.GetCoursewareExamID(),null);
                    ((BaseActivity)mContext).PushFragmentToDetails(cmMyExamfragment);
                }
            });
            // Resource 0 clears the image, so a recycled holder that last showed a learned item
            // does not keep its finished mark.
            if (item.GetIsLearned()) {
                courseWareHolder.rightimage.setImageResource(R.drawable.course_learned_finish);
            } else {
                courseWareHolder.rightimage.setImageResource(0);
            }

            // Navigates through SelectItem with the courseware-list flag false, unlike the
            // training courseware branch below, which passes true.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectItem((TBrowserItem)getItem(position));
                }
            });
        } else if (itemType == ITEM_TYPE_COURSEWARE) {
            // Courseware row inside a training list. It shows learn hours and teacher through
            // formatted strings, and its right-hand icon depends on the courseware type.
            final TCoursewareItem item = (TCoursewareItem) getItem(position);
            final CoursewareViewHolder coursewareHolder = (CoursewareViewHolder) holder;
            coursewareHolder.title.setText(item.GetTitle());
            coursewareHolder.orderNum.setText(String.valueOf(position + 1));
            coursewareHolder.textLong.setText(
                    mContext.getString(R.string.train_courseware_long,item.GetLearnHours()));
            coursewareHolder.textTeacher.setText(
                    mContext.getString(R.string.train_courseware_teacher,item.GetTeacher()));
            coursewareHolder.coursewareExam.setText(
                    item.GetCoursewareExamTitle());
            coursewareHolder.coursewareExam.setVisibility(TextUtils.isEmpty(item.GetCoursewareExamID()) ? View.GONE : View.VISIBLE);
            coursewareHolder.coursewareExam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMGlobal.getInstance().mExamExeciseUIData.examelist=null;
                    CMGlobal.getInstance().mExamExeciseUIData.examitem = null;

                    CMSurveyMedelFragment cmMyExamfragment = CMSurveyMedelFragment.newInstance(1,3,item.GetCoursewareExamID(),null);
                    ((BaseActivity)mContext).PushFragmentToDetails(cmMyExamfragment);
                }
            });
            // Utils.getCourseWareType turns the courseware type into a drawable resource ID that
            // is used directly as the row's icon.
            int imageRes = Utils.getCourseWareType(item.GetType());
            coursewareHolder.rightimage.setImageResource(imageRes);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing true tells CMGlobal.NavgateItem the item was opened from a
                    // courseware list.
                    SelectItem((TBrowserItem)getItem(position),true);
                }
            });
        } else if(itemType == ITEM_TYPE_SEARCH_HEAD) {
            // Section header for search results. Type "course" gets the course title; any other
            // type gets the courseware title.
            final CMItem item = getItem(position);
            SearchHeadHolder searchHolder = (SearchHeadHolder) holder;
            searchHolder.textTitle.setText(item.GetType().equals("course") ? R.string.course_title : R.string.courseware_title);
            if (item.GetType().equals("courseware")) {
                coursewareHeadIndex = position;
            }
            // The "more" button opens the full search result screen for this header's type, using
            // the current key.
            searchHolder.btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMSearchResultFragment searchResult = CMSearchResultFragment.newInstance(mStrkey,
                            item.GetType());
                    ((BaseActivity)mContext).PushFragmentToDetails(searchResult);
                }
            });
        } else if(itemType == ITEM_TYPE_EXAM) {
            // Exam row. The tag text starts as "uncomplete" and is replaced only when a completed
            // attempt exists; right carries the state used to colour the tag background.
            ExamViewHolder examHolder = (ExamViewHolder) holder;
            examHolder.tag.setText(mContext.getString(R.string.examlist_uncomplete));
            final TExamListItem exam = (TExamListItem) getItem(position);
            String text;
            int right = 0;
            // An exam counts as not completed when it has no completion time or no attempts. Such
            // rows show duration and expiry, and right stays 0.
            if (TextUtils.isEmpty(exam.GetCompletetime()) || exam.GetCompletetime().length() <= 0 || exam.GetCurrNumber() <= 0) {
                text = mContext.getString(R.string.exam_examlist_detail1,
                        exam.GetDuration(),exam.GetExpireDate());
            } else {
                String content ;
                if (exam.GetCompletetime().equals("")) {
                    content = mContext.getString(R.string.examjustnow);
                } else {
                    content = exam.GetCompletetime();
                }
                String testscore =  mContext.getString(R.string.exam_examlist_detail3
                        ,content);

                // Test score is parsed as a float and the pass mark is compared the same way. With
                // pass mark "60", a score of 72 gives right 3 and 45 gives right 1. The special
                // score -1 shows "***" and gives right 2.
                float score = Float.parseFloat(exam.GetTestscores());
                if (score == -1) {
                    text = mContext.getString(R.string.exam_examlist_detail2, "***") + testscore;
                } else {
                    text = mContext.getString(R.string.exam_examlist_detail2, String.valueOf(score)) + testscore;
                }
                if (score == -1) {
                    //待阅卷
                    right = 2;
                    examHolder.tag.setTextColor(mContext.getResources().getColor(R.color.text_important));
                    examHolder.tag.setText(mContext.getString(R.string.exam_disable_marking));
                } else {
                    if (score >= Float.parseFloat(exam.GetPassmark())) {
                        right = 3;
                        examHolder.tag.setTextColor(mContext.getResources().getColor(R.color.state_success));
                        examHolder.tag.setText(mContext.getString(R.string.exam_disable_pass));
                    } else {
                        right = 1;
                        examHolder.tag.setTextColor(mContext.getResources().getColor(R.color.state_error));
                        examHolder.tag.setText(mContext.getString(R.string.train_applied_nopass1));
                    }
                }
            }
            examHolder.tag.setTextColor(mContext.getResources().getColor(R.color.white));
            // The tag's background must be a GradientDrawable. Its fill comes from
            // CMExamCenterFragment.getCategoryColor(right): 0 for not completed, 1 for below pass
            // mark, 2 for score -1, 3 for passed.
            GradientDrawable drawableStart = (GradientDrawable) examHolder.tag.getBackground();
            drawableStart.setColor(mContext.getResources().getColor(CMExamCenterFragment.getCategoryColor(right)));
            // Same first-match, case-insensitive highlighting as the other rows, applied to the
            // exam title.
            if (!TextUtils.isEmpty(mStrkey) && exam.GetTitle().toLowerCase().contains(mStrkey.toLowerCase())) {
                String title = exam.GetTitle();
                SpannableString span = new SpannableString(title);
                span.setSpan(new ForegroundColorSpan(examHolder.itemView.getResources().getColor(R.color.text_important)),
                        title.toLowerCase().indexOf(mStrkey.toLowerCase()),
                        title.toLowerCase().indexOf(mStrkey.toLowerCase()) + mStrkey.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                examHolder.text.setText(span);
            } else {
                examHolder.text.setText(exam.GetTitle());
            }
            // The detail string resources contain HTML markup, so they are rendered through
            // Html.fromHtml, not set as plain text.
            examHolder.detail.setText(Html.fromHtml(text));
            examHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the shared exam state, then opens the exam screen for this exam's ID.
                    CMGlobal.getInstance().mExamExeciseUIData.examitem = null;
                    CMGlobal.getInstance().mExamExeciseUIData.examelist = null;
                    CMSurveyMedelFragment cmMyExamfragment = CMSurveyMedelFragment.newInstance(0,3, exam.GetID(),null);
                    ((BaseActivity)mContext).PushFragmentToDetails(cmMyExamfragment);
                }
            });
        } else if(itemType == ITEM_TYPE_SURVEY) {
            // Survey row. The subject line is optional, the detail text depends on completion, and
            // a completion badge is shown.
            final TSurveyListItem item = (TSurveyListItem) getItem(position);
            SurveyViewHolder surveyHolder = (SurveyViewHolder) holder;
            if (!TextUtils.isEmpty(mStrkey) && item.GetTitle().toLowerCase().contains(mStrkey.toLowerCase())) {
                String title = item.GetTitle();
                SpannableString span = new SpannableString(title);
                span.setSpan(new ForegroundColorSpan(surveyHolder.itemView.getResources().getColor(R.color.text_important)),
                        title.toLowerCase().indexOf(mStrkey.toLowerCase()),
                        title.toLowerCase().indexOf(mStrkey.toLowerCase()) + mStrkey.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                surveyHolder.title.setText(span);
            } else {
                surveyHolder.title.setText(item.GetTitle());
            }
            // Both null and empty subjects hide the subject line.
            if (item.GetSubject() != null && !"".equals(item.GetSubject())){
                surveyHolder.subject.setVisibility(View.VISIBLE);
                surveyHolder.subject.setText(item.GetSubject());
            } else {
                surveyHolder.subject.setVisibility(View.GONE);
            }
            // Incomplete surveys show question count and expiry; completed ones show their
            // completion time. Both strings go through Html.fromHtml.
            if (!item.GetIscomplete()) {
                surveyHolder.detail.setText(Html.fromHtml(mContext.getString(R.string.survey_detail,
                        item.GetQuestioncount(),item.GetExpiredate())));
            } else {
                surveyHolder.detail.setText(Html.fromHtml(mContext.getString(R.string.survey_finish_time,
                        item.GetCompletetime())));
            }
            // The status badge is visible only for completed surveys. Its GradientDrawable
            // background is recoloured on every bind.
            surveyHolder.status.setVisibility(item.GetIscomplete() ? View.VISIBLE : View.GONE);
            GradientDrawable status = (GradientDrawable) surveyHolder.status.getBackground();
            status.setColor(mContext.getResources().getColor(R.color.project_icon_start));
            surveyHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item == null) return;
                    // The survey screen is given the selected item through CMGlobal's shared exam
                    // UI data before it is pushed.
                    CMGlobal.getInstance().mExamExeciseUIData.surveyitem = item;
                    CMSurveyMedelFragment cmMyExamfragment = CMSurveyMedelFragment.newInstance(0,1,item.GetID(),
                            mContext.getString(R.string.survey));
                    ((BaseActivity)mContext).PushFragmentToDetails(cmMyExamfragment);
                }
            });
        } else if (itemType == ITEM_TYPE_CHALLENGE) {
            // Challenge row. The whole row and the start button lead to the same level list.
            final TChallengeListItem item = (TChallengeListItem)getItem(position);
            final CMChallengeListFragment.ChallengeViewHolder challengeHolder = (CMChallengeListFragment.ChallengeViewHolder)holder;
            if (!TextUtils.isEmpty(mStrkey) && item.GetName().toLowerCase().contains(mStrkey.toLowerCase())) {
                String title = item.GetName();
                SpannableString span = new SpannableString(title);
                span.setSpan(new ForegroundColorSpan(challengeHolder.itemView.getResources().getColor(R.color.text_important)),
                        title.toLowerCase().indexOf(mStrkey.toLowerCase()),
                        title.toLowerCase().indexOf(mStrkey.toLowerCase()) + mStrkey.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                challengeHolder.textTitle.setText(span);
            } else {
                challengeHolder.textTitle.setText(item.GetName());
            }
            challengeHolder.challenge_persons.setText(mContext.getString(R.string.total_challenge_persons,item.GetTotleCount()));
            challengeHolder.challenge_finished_persons.setText(mContext.getString(R.string.finished_challenge_persons,item.GetFinishedCount()));
            // Width-to-height ratio 1.78 fixes the cover image height from its width before the
            // image URL is set.
            challengeHolder.imageView.setAspectRatio(1.78f); //图片居中铺满（或截取）
            challengeHolder.imageView.setImageURI(Uri.parse(item.GetImage()));
            challengeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the challenge in CMGlobal.mChallengeUIData before pushing the level
                    // list, which also receives the ID and name.
                    CMGlobal.getInstance().mChallengeUIData.item = item;
                    CMChallengeLevelListFragment challengeLeveList = CMChallengeLevelListFragment.newInstance(item.GetID(),item.GetName());
                    ((BaseActivity)mContext).PushFragmentToDetails(challengeLeveList);
                }
            });
            challengeHolder.start_challenge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMGlobal.getInstance().mChallengeUIData.item = item;
                    CMChallengeLevelListFragment challengeLeveList = CMChallengeLevelListFragment.newInstance(item.GetID(),item.GetName());
                    ((BaseActivity)mContext).PushFragmentToDetails(challengeLeveList);
                }
            });
        } else if (itemType == ITEM_TYPE_TOPIC) {
            // Forum post row. The post is refreshed, its author is looked up by UID, and category,
            // theme, reward icon, description and picture grid are shown.
            PostListAdapter.PostContentHolder postHolder = (PostListAdapter.PostContentHolder)holder;
            final TPostItem item = (TPostItem)getItem(position);
            // Refresh is called on the post before any getter, so the fields shown come from the
            // refreshed item.
            item.Refresh();

            // The holder's layout is shared with the forum list. Its margins are zeroed here so
            // posts sit flush in this mixed list.
            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) postHolder.itemView.getLayoutParams());
            params.setMargins(0,0,0,0);
            // A new TPersonItem is built with only the author's UID and refreshed. Its icon,
            // level, name and department then fill the author area.
            TPersonItem person = new TPersonItem();
            person.SetID(item.GetAuthorUID());//实时获取作者头像，等级
            person.Refresh();

            postHolder.imageLeft.setImageURI(Uri.parse(person.GetIcon()),postHolder.itemView.getContext());
            String bulletin = person.GetLevel();
            if (TextUtils.isEmpty(bulletin)) {
                postHolder.textLv.setVisibility(View.GONE);
            } else {
                postHolder.textLv.setText(bulletin);
                postHolder.textLv.setVisibility(View.VISIBLE);
            }
            postHolder.textAuthorName.setText(person.GetFullname());

            // Category and grade are joined with a separator only when a grade exists. The label
            // is hidden when the category is empty, and its text and border take the same colour
            // from the lecturer qualification helper.
            postHolder.lecturerCategory.setText(
                    item.GetCategory() + 
                            (TextUtils.isEmpty(item.GetGrade()) ? "" : ("\u30fb" + item.GetGrade()))
            );
            postHolder.lecturerCategory.setVisibility(
                    TextUtils.isEmpty(item.GetCategory()) ? View.GONE : View.VISIBLE
            );
            postHolder.lecturerCategory.setTextColor(
                    mContext.getResources().getColor(
                            CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(
                                    item.GetCategory(), mContext)
                    )
            );
            ((GradientDrawable)postHolder.lecturerCategory.getBackground()).setStroke(
                    mContext.getResources().getDimensionPixelOffset(R.dimen.divider_width),
                    mContext.getResources().getColor(
                            CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(
                                    item.GetCategory(), mContext)
                    )
            );
            // Type "subject" shows the topic label; every other type shows the poll label.
            postHolder.themeCategory.setVisibility(View.VISIBLE);
            postHolder.themeCategory.setText(
                    item.GetType().equals("subject") ?
                            postHolder.itemView.getContext().getResources().getString(R.string.topic_topic) :
                            postHolder.itemView.getContext().getResources().getString(R.string.topic_poll)
            );

            postHolder.textAuthorDepartment.setText(person.GetDepartment());

            // Title spans: an optional resolved icon ("img" plus three spaces), then an optional
            // reward icon with amount built exactly as in the question row, then the plain title.
            SpannableStringBuilder spb = new SpannableStringBuilder();
            if (item.GetIsResolved()) {
                SpannableString span = new SpannableString("img   ");
                span.setSpan(new MyIm(mContext, R.drawable.ic_forum_resolve), 0, 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                spb.append(span);
            }
            if (item.GetValue() > 0) {
                //悬赏
                String value = String.valueOf(item.GetValue());
                SpannableString span = new SpannableString("img " + value + "  ");
                span.setSpan(new MyIm(mContext, R.drawable.ic_rewardintegral), 0, 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_important)),
                        4, value.length() + 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                spb.append(span);
            }
            SpannableString span = new SpannableString(item.GetTitle());
            spb.append(span);
            postHolder.textTitle.setText(spb);
            // The brief description is passed through FaceUtils.addSpan, which returns the text
            // set on the view.
            postHolder.textDesc.setText(
                    FaceUtils.getInstance(mContext).addSpan(mContext, item.GetDescBrief())
            );

            postHolder.textCategory.setVisibility(View.GONE);

            postHolder.textPubdate.setText(Utils.convertTimeRules(
                    item.GetPubDate(), new WeakReference<>(postHolder.itemView.getContext()))
            );
            postHolder.textPv.setText(
                    postHolder.itemView.getContext().getString(
                            R.string.forum_post_attention_count,item.GetPv())
            );
            postHolder.textAnswer.setText(
                    postHolder.itemView.getContext().getString(
                            R.string.forum_post_reply_count,item.GetReplyCount())
            );

            String unreadCount = String.valueOf(item.GetUnreadCount());
            if (item.GetUnreadCount() == 0) {
                postHolder.textUnread.setVisibility(View.GONE);
            } else {
                postHolder.textUnread.setVisibility(View.GONE);
            }

            // One PicAdapter is created per grid the first time that grid is bound, and it is
            // registered as both adapter and click listener. Later binds reuse it and only swap in
            // the new picture list.
            PicAdapter picAdapter ;
            if (postHolder.gridPic.getAdapter() == null) {
                picAdapter = new PicAdapter(item.GetPicBrief(),postHolder.gridPic);
                postHolder.gridPic.setAdapter(picAdapter);
                postHolder.gridPic.setOnItemClickListener(picAdapter);
            } else {
                picAdapter = (PicAdapter) postHolder.gridPic.getAdapter();
            }
            picAdapter.updatePicsWithList(item.GetPicBrief(), postHolder.gridPic,true);
            // The grid is hidden when the updated adapter reports no pictures, so posts without
            // images take no grid space.
            if (picAdapter.getCount() == 0) {
                postHolder.gridPic.setVisibility(View.GONE);
            } else {
                postHolder.gridPic.setVisibility(View.VISIBLE);
            }

            postHolder.btnMore.setVisibility(View.GONE);

        } else if (itemType == ITEM_TYPE_LIVE) {
            // Live session row. It shows title, start time, cover and state text, with an optional
            // playback entry and a bottom margin on the last row.
            final CMLiveListFragment.LiveViewHolder liveHolder = (CMLiveListFragment.LiveViewHolder) holder;
            final TLiveListItem item = (TLiveListItem) getItem(position);
            if (!TextUtils.isEmpty(mStrkey) && item.GetTitle().toLowerCase().contains(mStrkey.toLowerCase())) {
                String title = item.GetTitle();
                SpannableString span = new SpannableString(title);
                span.setSpan(new ForegroundColorSpan(liveHolder.itemView.getResources()
                                .getColor(R.color.text_important)),
                        title.toLowerCase().indexOf(mStrkey.toLowerCase()),
                        title.toLowerCase().indexOf(mStrkey.toLowerCase())
                                + mStrkey.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                liveHolder.textTitle.setText(span);
            } else {
                liveHolder.textTitle.setText(item.GetTitle());
            }
            liveHolder.textTime.setText(item.GetStartTime());
            liveHolder.imageView.setImageURI(Uri.parse(item.GetImage()));
            int stateText = 0;

            // Status codes 0 to 4 each select their own live state string resource.
            switch (item.GetStatus()) {
                case 0:
                    stateText = R.string.live_state_0;
                    break;

                case 1:
                    stateText = R.string.live_state_1;
                    break;

                case 2:
                    stateText = R.string.live_state_2;
                    break;

                case 3:
                    stateText = R.string.live_state_3;
                    break;

                case 4:
                    stateText = R.string.live_state_4;
                    break;

                default:
                    break;
            }
            liveHolder.textState.setText(stateText);
            liveHolder.textState.setVisibility(View.VISIBLE);
            // The playback tag is shown only when GetEnablePlayback() equals 1. Tapping it opens
            // the playback list with the session's ID, title and image.
            liveHolder.playbackTag.setVisibility(item.GetEnablePlayback() == 1 ? View.VISIBLE : View.GONE);

            liveHolder.playbackTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMLivePlaybackListFragment livePlaybackList = CMLivePlaybackListFragment.newInstance(
                            item.GetID(), item.GetTitle(), item.GetImage()
                    );
                    ((BaseActivity)mContext).PushFragmentToDetails(livePlaybackList);
                }
            });

            // Only the last row of the whole list gets a bottom margin of padding_normal. Every
            // other row is reset to zero because a recycled holder keeps the previous row's layout
            // params.
            if (position == getItemCount() - 1) {
                ((ViewGroup.MarginLayoutParams) liveHolder.itemView.getLayoutParams())
                        .setMargins(0,0,0,
                                mContext.getResources().getDimensionPixelOffset(R.dimen.padding_normal)
                        );
            } else {
                ((ViewGroup.MarginLayoutParams) liveHolder.itemView.getLayoutParams())
                        .setMargins(0,0,0,0);
            }

            // Tapping the row opens CMWmlMycenterFragment with the session's ID, title, the
            // constant 1 and its URL.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMWmlMycenterFragment wmlMycenterFragment = CMWmlMycenterFragment.newInstance(item.GetID(),item.GetTitle(),1,item.GetUrl());
                    ((BaseActivity) mContext).PushFragmentToDetails(wmlMycenterFragment);
                }
            });
        } else if (itemType == ITEM_TYPE_PROJECT) {
            if (holder == null) {
                return;
            }
            // Learning project row. All optional parts are hidden first, and the date, state and
            // progress parts are then shown according to the period and operation flags.
            CMLearningProjectingFragment.ProjectHolder projectHolder = (CMLearningProjectingFragment.ProjectHolder)holder;
            final TProjectItem item = (TProjectItem)getItem(position);

            if (!TextUtils.isEmpty(mStrkey) && item.GetTitle().toLowerCase().contains(mStrkey.toLowerCase())) {
                String title = item.GetTitle();
                SpannableString span = new SpannableString(title);
                span.setSpan(new ForegroundColorSpan(projectHolder.itemView.getResources().getColor(R.color.text_important)),
                        title.toLowerCase().indexOf(mStrkey.toLowerCase()),
                        title.toLowerCase().indexOf(mStrkey.toLowerCase()) + mStrkey.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                projectHolder.projecttitle.setText(span);
            } else {
                projectHolder.projecttitle.setText(item.GetTitle());
            }
            projectHolder.projectdate.setVisibility(View.GONE);
            projectHolder.projectDateLayout.setVisibility(View.GONE);
            projectHolder.state.setVisibility(View.GONE);
            projectHolder.progresslayout.setVisibility(View.GONE);
            // INVISIBLE, not GONE, keeps the finished mark's space, so unfinished projects keep
            // the same layout.
            projectHolder.studyOverImg.setVisibility(item.GetIsCompletion() ? View.VISIBLE : View.INVISIBLE);

            // Period "0" shows the explicit begin and end dates. Any other period shows the period
            // text line instead.
            if(item.GetPeriod().equals("0")) {
                projectHolder.projectDateLayout.setVisibility(View.VISIBLE);
                projectHolder.fromDate.setText(item.GetBeginDate());
                projectHolder.endDate.setText(item.GetEndDate());
            } else {
                projectHolder.projectdate.setVisibility(View.VISIBLE);
                // Only an ongoing project under 100% progress is checked for being overdue. The
                // end date must parse as "yyyy-MM-dd HH:mm"; a parse failure leaves endDate null
                // and falls back to the normal period text.
                if (item.GetIsOperation() && !item.GetProgress().equalsIgnoreCase("100%")) {
                    Date endDate = null;
                    try {
                        endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(item.GetEndDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // When the end date is before now, the overdue string shows the period and the
                    // day difference from Utils.differentDays between the end date and now.
                    if (endDate != null && endDate.compareTo(new Date(System.currentTimeMillis())) < 0) {
                        projectHolder.projectdate.setText(mContext.getString(R.string.learnproject_outdate,
                                item.GetPeriod(),
                                String.valueOf(Utils.differentDays(endDate, new Date(System.currentTimeMillis())))));
                    } else{
                        projectHolder.projectdate.setText(mContext.getString(R.string.learnproject_period
                                , item.GetPeriod(),item.GetStartDays()));
                    }
                } else {
                    projectHolder.projectdate.setText(mContext.getString(R.string.learnproject_days, item.GetPeriod()));
                }
            }

            // Projects the user is not running in show an application state tag. "2" and "0" map
            // to their own strings, and any other value gives the pending-participation string.
            if(!item.GetIsOperation()) {
                String applyState = item.GetApplyState();
                int tag = 0;
                switch (applyState) {
                    case "2":
                        //不通过
                        tag = R.string.apply_sh_n;
                        break;
                    case "0":
                        //审批中
                        tag = R.string.apply_sh_z;
                        break;
                    default:
                        //未提交申请
                        tag = R.string.pending_participation;
                        break;
                }
                // Class teachers and managers or lecturers get no application tag. An ended
                // project overrides both and always shows the ended string.
                if (item.GetIsClassTeacher() || item.GetIsManagerOrLecturer()) {
                    tag = 0;
                }
                if (item.GetIsEnd()) {
                    tag = R.string.is_end;
                }
                // A tag of 0 leaves the state view hidden, as it was set at the start of this
                // branch.
                if (tag != 0) {
                    projectHolder.state.setText(tag);
                    projectHolder.state.setVisibility(View.VISIBLE);
                }
                projectHolder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // The operation flag is read again at click time to pick between the
                        // comprehensive screen and the detail screen.
                        BaseFragment LearnProjectDetail = item.GetIsOperation() ?
                                CMLearningProjectComprehensive.newInstance(item.GetID(), item.GetTitle()) : CMLearningProjectDetailFragment.newInstance(item.GetID(), item.GetTitle());
                        ((BaseActivity) mContext).PushFragmentToDetails(LearnProjectDetail);
                    }
                });
            } else {
                // Running projects show a progress bar out of 100. A progress string such as "75%"
                // yields 75; a missing or percent-free string yields 0. Exactly 100 shows the
                // finished label instead of the raw string.
                projectHolder.progresslayout.setVisibility(View.VISIBLE);
                String progress = item.GetProgress();
                projectHolder.myprbar_a.setMax(100);
                int pr = 0;
                if(!TextUtils.isEmpty(progress) && progress.contains("%")) {
                    pr = Integer.parseInt(progress.substring(0,progress.indexOf("%")));
                }
                projectHolder.myprbar_a.setProgress((int)pr);
                if( pr == 100 ) {
                    projectHolder.my_text_bar.setText(mContext.getString(R.string.survey_finish));
                } else {
                    projectHolder.my_text_bar.setText(progress);
                }
                projectHolder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        CMLearningProjectComprehensive LearnProjectCom = CMLearningProjectComprehensive.newInstance(item.GetID(), item.GetTitle());
                        ((BaseActivity) mContext).PushFragmentToDetails(LearnProjectCom);
                    }
                });
            }
            // The project cover is loaded last, after all text and visibility for the row has been
            // set.
            projectHolder.projectbg.setImageURI(Uri.parse(item.GetImage()),mContext);

        } else {
            // Remaining rows are TBrowserItem news or course entries. Each branch here sets its
            // own content, and both share one click handler that goes through SelectItem.
            final TBrowserItem item = (TBrowserItem) getItem(position);
            if (getItemViewType(position) == ITEM_TYPE_NEW) {
                NewsViewHolder newsHolder = (NewsViewHolder)holder;
                newsHolder.leftimage.setImageURI(Uri.parse(item.GetImage()),mContext);
                newsHolder.leftimage.setAspectRatio(1.78f);
                // The newest tag is hidden first and shown again only for newest items, so
                // recycled holders do not keep it.
                newsHolder.news_tag.setVisibility(View.GONE);
                if (item.GetIsNewest()) {
                    newsHolder.news_tag.setVisibility(View.VISIBLE);
                }
                newsHolder.pubdate.setText(Utils.convertTimeRules(item.GetPubdate(),new WeakReference<Context>(newsHolder.itemView.getContext())));
                newsHolder.desc.setVisibility(View.VISIBLE);
                // The brief is trimmed before display, dropping surrounding whitespace or newlines
                // from the source text.
                newsHolder.desc.setText(item.GetBrief().trim());
                if (!TextUtils.isEmpty(mStrkey) && item.GetTitle().toLowerCase().contains(mStrkey.toLowerCase())) {
                    String title = item.GetTitle();
                    SpannableString span = new SpannableString(title);
                    span.setSpan(new ForegroundColorSpan(newsHolder.itemView.getResources().getColor(R.color.text_important)),
                            title.toLowerCase().indexOf(mStrkey.toLowerCase()),
                            title.toLowerCase().indexOf(mStrkey.toLowerCase()) + mStrkey.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                    newsHolder.title.setText(span);
                } else {
                    newsHolder.title.setText(item.GetTitle());
                }
                newsHolder.vc.setText(mContext.getString(R.string.li_browser_pv,item.GetVC()));
            } else if (getItemViewType(position) == ITEM_TYPE_COURSE) {
                CourseViewHolder course = (CourseViewHolder)holder;
                // The course item is refreshed before its thumbnail, counts and tags are read.
                item.Refresh();
                course.leftimage.setImageURI(Uri.parse(item.GetThumbs()));
                course.leftimage.setAspectRatio(1.78f);
                if (!TextUtils.isEmpty(mStrkey) && item.GetTitle().toLowerCase().contains(mStrkey.toLowerCase())) {
                    String title = item.GetTitle();
                    SpannableString span = new SpannableString(title);
                    span.setSpan(new ForegroundColorSpan(course.itemView.getResources().getColor(R.color.text_important)),
                            title.toLowerCase().indexOf(mStrkey.toLowerCase()),
                            title.toLowerCase().indexOf(mStrkey.toLowerCase()) + mStrkey.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                    course.title.setText(span);
                } else {
                    course.title.setText(item.GetTitle());
                }
                course.vc.setText(String.valueOf(item.GetVC()));
                course.like.setText(String.valueOf(item.GetPV()));
                course.comment.setText(String.valueOf(item.GetCommentcount()));
                // The tag flow is given a TagAdapter built from the pipe-separated mark titles but
                // left INVISIBLE. It still reserves its space in the row.
                course.desc.setAdapter(new TagAdapter(course.itemView.getContext(),item.GetMarkTitle()));
                course.desc.setVisibility(View.INVISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectItem((TBrowserItem)getItem(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null content handler means an empty list, which also keeps getItem from being reached.
        if(mContenthandler == null) {
            return 0;
        }

        return mContenthandler.size();
    }


    /**
     * Checks run in a fixed order, and anything matching no known class becomes a search header. A
     * TBrowserItem flagged "course" becomes normal courseware when it is also a TCoursewareItem
     * and a course row otherwise; any other flag makes it a news row.
     */
    @Override
    public int getItemViewType(int position) {
        CMItem item = getItem(position);
        if (item instanceof CMCatItem) {
            return ITEM_TYPE_HEAD;
        } else if (item instanceof TQAItem) {
            return ITEM_TYPE_QA;
        } else if (item instanceof TBrowserItem) {
            if(((TBrowserItem)item).GetFlag().equals("course")) {
                if (item instanceof TCoursewareItem) {
                    return ITEM_TYPE_COURSEWARE_NORMAL;
                } else {
                    return ITEM_TYPE_COURSE;
                }
            } else {
                return ITEM_TYPE_NEW;
            }
        } else if (item instanceof TExamListItem) {
            return ITEM_TYPE_EXAM;
        } else if (item instanceof TSurveyListItem) {
            return ITEM_TYPE_SURVEY;
        } else if (item instanceof TChallengeListItem) {
            return ITEM_TYPE_CHALLENGE;
        } else if (item instanceof TPostItem) {
            return ITEM_TYPE_TOPIC;
        } else if (item instanceof TLiveListItem) {
            return ITEM_TYPE_LIVE;
        } else if (item instanceof TProjectItem) {
            return ITEM_TYPE_PROJECT;
        } else {
            return ITEM_TYPE_SEARCH_HEAD;
        }
    }

    /**
     * Plain positional lookup with no null or range check. RecyclerView only asks for positions
     * below getItemCount.
     */
    public CMItem getItem(int position) {
        return mContenthandler.get(position);
    }

    /**
     * Defaults to the non-courseware-list navigation mode.
     */
    public void SelectItem(TBrowserItem mItem) {
        SelectItem(mItem,false);
    }

    public void SelectItem(TBrowserItem mItem,boolean isCoursewareList) {
        // Delegates to CMGlobal.NavgateItem, passing -1 as its third argument.
        CMGlobal.getInstance().NavgateItem(mContext, mItem, -1,isCoursewareList);
    }

    /**
     * Only type 0 triggers a full redraw of all rows; other types and every code are ignored.
     */
    public void OnFinish(int type, int code) {
        if(type == 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Forwarded only when a banner has been bound, since headAdapter is created there.
     */
    public void startScroll() {
        if (headAdapter != null) {
            headAdapter.startScroll();
        }
    }

    public void cancelScroll() {
        if (headAdapter != null) {
            headAdapter.cancelScroll();
        }
    }


    /**
     * Holds the banner pager, its caption and its tab indicator. It sizes the pager to one third
     * of its width and owns the Handler the banner timer posts to.
     */
    public static class HeadViewHolder extends XRecyclerView.ViewHolder {

        public ViewPagerCustom mFlipper = null;
        public TextView mHeadTitle = null;
        public SmartTabLayout mHeadRadio = null;

        /**
         * Moves the pager to the page index carried in msg.what. A WeakReference holds the pager,
         * so queued messages do not keep it alive.
         */
        public static class ScrollHandler extends Handler {
            WeakReference<ViewPager> mViewPager = null;
            public ScrollHandler(ViewPager view) {
                mViewPager = new WeakReference<>(view);
            }
            @Override
            public void handleMessage(Message msg) {
                mViewPager.get().setCurrentItem(msg.what);
                super.handleMessage(msg);
            }
        }

        /**
         * Created in the holder's constructor, which RecyclerView runs on the main thread, so
         * messages from the timer thread are handled on the main thread.
         */
        public Handler viewHandler = null;

        public HeadViewHolder(View linearLayout) {
            super(linearLayout);
            mFlipper = (ViewPagerCustom)linearLayout.findViewById(R.id.headfliper);
            // Keeps up to three pages on each side of the current one attached, so short banners
            // rarely rebuild their images while scrolling.
            mFlipper.setOffscreenPageLimit(3);
            ViewGroup.LayoutParams params = mFlipper.getLayoutParams();
            // Screen width is fetched on demand when CMGlobal has not measured it yet.
            if(CMGlobal.mWidth == 0) {
                CMGlobal.getScreenSize();
            }
            if (width == 0) {
                // Width is the screen width minus padding on both sides. A 1080 px screen with 32
                // px padding gives 1016, and integer division then makes the height 338.
                width = CMGlobal.mWidth - linearLayout.getContext().getResources().getDimensionPixelOffset(R.dimen.padding_normal) * 2;
            }
            params.width = width;
            params.height = params.width * 1 / 3;
            mFlipper.setLayoutParams(params);
            mHeadTitle = (TextView)linearLayout.findViewById(R.id.headtitle);
            mHeadRadio = (SmartTabLayout) linearLayout.findViewById(R.id.headradio);
            viewHandler = new ScrollHandler(mFlipper);
        }
    }

    public static class NewsViewHolder extends XRecyclerView.ViewHolder {

        TextView title;
        TextView desc;
        SimpleDraweeView leftimage;
        LinearLayout imagelinear;
        TextView comment;
        TextView vc;
        TextView pubdate;
        ImageView news_tag;
        ViewGroup imgLayout;
        View divider;
        ViewGroup contentLayout;

        public NewsViewHolder(View linearLayout) {
            super(linearLayout);
            title = (TextView) linearLayout.findViewById(R.id.course_title);
            desc = (TextView) linearLayout.findViewById(R.id.course_text_introduce);
            leftimage = (SimpleDraweeView) linearLayout.findViewById(R.id.course_imageview);
            imagelinear = (LinearLayout) linearLayout.findViewById(R.id.imagelinear);
            comment = (TextView) linearLayout.findViewById(R.id.course_comment);
            vc = (TextView) linearLayout.findViewById(R.id.course_pv);
            pubdate = linearLayout.findViewById(R.id.course_date);
            news_tag = linearLayout.findViewById(R.id.news_tag);
            imgLayout = linearLayout.findViewById(R.id.imgLayout);
            divider = linearLayout.findViewById(R.id.divider);
            contentLayout = linearLayout.findViewById(R.id.contentLayout);

        }
    }

    public static class CourseViewHolder extends XRecyclerView.ViewHolder {

        public TextView title;
        /**
         * FlowLayout that receives the course's tag views through TagAdapter.
         */
        public FlowLayout desc;
        public SimpleDraweeView leftimage;
        public TextView comment;
        public TextView vc;
        public TextView like;

        public CourseViewHolder(View linearLayout) {
            super(linearLayout);
            title = (TextView) linearLayout.findViewById(R.id.course_title);
            desc = (FlowLayout) linearLayout.findViewById(R.id.course_text_introduce);
            leftimage = (SimpleDraweeView) linearLayout.findViewById(R.id.course_imageview);
            comment = (TextView) linearLayout.findViewById(R.id.course_comment);
            vc = (TextView) linearLayout.findViewById(R.id.course_pv);
            like = (TextView) linearLayout.findViewById(R.id.course_like);
        }
    }

    public static class QaViewHolder extends XRecyclerView.ViewHolder {
        //发问者
        SimpleDraweeView leftimage;
        //问题
        TextView question;
        //是否已解决
        TextView resolve;
        //照片
        SimpleDraweeView qaimage;
        //回答数量
        TextView answer;
        //浏览量
        TextView pv;
        //发问者姓名
        TextView name;
        //老师还是学生
        TextView tv_teacher;
        TextView pubdate;
        TextView category;
        View categoryLine;

        public QaViewHolder(View linearLayout) {
            super(linearLayout);
            leftimage = linearLayout.findViewById(R.id.leftimage);
            qaimage =  linearLayout.findViewById(R.id.qaimage);
            name = linearLayout.findViewById(R.id.name);
            question = linearLayout.findViewById(R.id.question);
            pv = (TextView) linearLayout.findViewById(R.id.pv);
            answer = linearLayout.findViewById(R.id.answer);
            tv_teacher = linearLayout.findViewById(R.id.tv_teacher);
            pubdate = linearLayout.findViewById(R.id.pubdate);
            resolve = linearLayout.findViewById(R.id.resolve);
            category = linearLayout.findViewById(R.id.qacategorytext);
            categoryLine = linearLayout.findViewById(R.id.categoryLine);
        }
    }

    public static class CoursewareViewHolder extends XRecyclerView.ViewHolder {
        ImageView rightimage;
        TextView orderNum;
        TextView title;
        TextView textTeacher;
        TextView textLong;
        TextView coursewareExam;

        public CoursewareViewHolder(View linearLayout) {
            super(linearLayout);
            rightimage = linearLayout.findViewById(R.id.rightimage);
            orderNum = linearLayout.findViewById(R.id.orderNum);
            title = linearLayout.findViewById(R.id.title);
            textTeacher = linearLayout.findViewById(R.id.textTeacher);
            textLong = linearLayout.findViewById(R.id.textLong);
            coursewareExam = linearLayout.findViewById(R.id.coursewareExam);
        }
    }

    public static class SearchHeadHolder extends XRecyclerView.ViewHolder {
        TextView textTitle = null;
        Button btnNext = null;

        public SearchHeadHolder(View linearLayout) {
            super(linearLayout);
            textTitle = linearLayout.findViewById(R.id.textTitle);
            btnNext = linearLayout.findViewById(R.id.btnNext);
        }
    }

    public static class CourseWareNormalHolder extends XRecyclerView.ViewHolder {
        ImageView rightimage;
        TextView orderNum;
        TextView title;
        TextView textTeacher;
        TextView textLong;
        TextView coursewareExam;
        TextView type;

        public CourseWareNormalHolder(View linearLayout) {
            super(linearLayout);
            rightimage = linearLayout.findViewById(R.id.rightimage);
            orderNum = linearLayout.findViewById(R.id.orderNum);
            title = linearLayout.findViewById(R.id.title);
            textTeacher = linearLayout.findViewById(R.id.textTeacher);
            textLong = linearLayout.findViewById(R.id.textLong);
            coursewareExam = linearLayout.findViewById(R.id.coursewareExam);
            type = linearLayout.findViewById(R.id.type);
        }
    }

    public static class ExamViewHolder extends XRecyclerView.ViewHolder {
        TextView text;
        TextView detail;
        TextView tag;

        public ExamViewHolder(View linearLayout) {
            super(linearLayout);
            text = linearLayout.findViewById(R.id.text);
            detail = linearLayout.findViewById(R.id.detail);
            tag = linearLayout.findViewById(R.id.tag);
        }
    }

    /**
     * Declared as a non-static inner class, so each instance holds a reference to the adapter that
     * created it.
     */
    public class SurveyViewHolder extends XRecyclerView.ViewHolder {
        TextView title;
        TextView subject;
        TextView detail;
        TextView status;
        ImageView imgView;

        public SurveyViewHolder(View linearLayout) {
            super(linearLayout);
            title = linearLayout.findViewById(R.id.text);
            subject = linearLayout.findViewById(R.id.subject);
            detail = linearLayout.findViewById(R.id.detail);
            status = linearLayout.findViewById(R.id.status);
            imgView = linearLayout.findViewById(R.id.image);
        }
    }

    /**
     * Lists-style adapter that turns one pipe-separated tag string into one tag view per segment.
     */
    public static class TagAdapter extends BaseAdapter {

        private String[] tagTitles = null;

        public TagAdapter(Context context,String data) {
            // Null or empty data gives zero tags. Otherwise the pipe is escaped because split
            // takes a regex, so "a|b|c" gives three tags.
            if(data == null || data.length() == 0) {
                tagTitles = new String[0];
            } else {
                tagTitles = data.split("\\|");
            }
        }

        @Override
        public int getCount() {
            return tagTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return tagTitles;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard convertView reuse: the view holder is stored in the view's tag on inflation
            // and read back when the view is recycled.
            CMCourseInfoDescFragment.ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_browser_tag, parent, false);
                holder = new CMCourseInfoDescFragment.ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (CMCourseInfoDescFragment.ViewHolder) convertView.getTag();
            }
            holder.textView.setText(tagTitles[position]);
            return convertView;
        }
    }

    /**
     * ImageSpan that centres its drawable vertically on the text line instead of using the default
     * alignment. The question and post rows use it for their icons.
     */
    public static class MyIm extends ImageSpan {

        public MyIm(Context context, int drawableResId) {
            super(context, drawableResId);
        }
        public MyIm(Drawable drawable, int verticalAlignment) {
            super(drawable, verticalAlignment);
        }

        // 让图片相对文字垂直居中
        @Override
        public int getSize(Paint paint, CharSequence text,
                           int start, int end, Paint.FontMetricsInt fontMetricsInt) {
            // Reports a line height centred on the drawable. With a 40 px drawable and a 48 px
            // font, top is 20−12=8 and bottom is 20+12=32, so ascent and top become −32 and
            // descent and bottom become 8.
            Rect rect = getDrawable().getBounds();
            if (fontMetricsInt != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;

                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;

                fontMetricsInt.ascent = -bottom;
                fontMetricsInt.top = -bottom;
                fontMetricsInt.bottom = top;
                fontMetricsInt.descent = top;
            }
            // The span's width is the drawable's right bound, which equals its width when its
            // bounds start at zero.
            return rect.right;
        }
        //Draw the ImageSpan.
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            // Shifts the canvas so the drawable sits midway between the line's top and bottom.
            // With top 10, bottom 70 and a 40 px drawable, transY is (60−40)/2+10 = 20.
            Drawable drawable = getDrawable();
            canvas.save();
            int transY = (bottom - top - drawable.getBounds().bottom)/2 + top;
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Pager adapter for the banner. It caches one view per entry and runs a Timer that advances
     * the page every five seconds while the user is not touching the pager.
     */
    public static class MyAdapter extends PagerAdapter {
        public MyAdapter(Context context) {
            cxt = context;
            what = new AtomicInteger(0);
        }

        public Context cxt;
        /**
         * False while a finger is down or moving on the pager, which pauses automatic paging
         * without cancelling the timer.
         */
        private boolean headIsContinue = true;
        public CMCatItem mHeadItem;
        public Timer mTimer = null;

        /**
         * Current page index, read by the timer thread and written from the main thread, held in
         * an AtomicInteger so both sides see updates.
         */
        public AtomicInteger what ;
        public Handler viewHandler = null;
        /**
         * Page view cache indexed by entry position. It is allocated in setHeadItem with the entry
         * count at that moment.
         */
        public SimpleDraweeView[] simpleDraweeViews = null;

        /**
         * Called from onPageSelected so the timer's next step starts from the page the user chose.
         */
        public void setWhat(int position) {
            what.set(position);
        }

        /**
         * Must run before the pager uses this adapter. It swaps in the entries, drops the old view
         * cache, restores the page index, installs the touch pause and restarts the timer.
         */
        public void setHeadItem(final CMCatItem headitem, final ViewPager mFlipper, int mHeadIndex,Handler handler) {
            mHeadItem = headitem;
            simpleDraweeViews = new SimpleDraweeView[getCount()];
            notifyDataSetChanged();
            what.set(mHeadIndex);
            viewHandler = handler;
            // DOWN and MOVE pause auto-scroll; UP and any other action, such as CANCEL, resume it.
            mFlipper.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            headIsContinue = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            // 开始图片滚动
                            headIsContinue = true;
                            break;
                        default:
                            headIsContinue = true;
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the pager still handles
                    // swipes normally.
                    return false;
                }
            });
            mFlipper.setCurrentItem(0);
            startScroll();
        }

        /**
         * Nulls the timer after cancelling it, so a later startScroll builds a new one.
         */
        public void cancelScroll() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }

        /**
         * Any running timer is cancelled first, so repeated binds never leave two timers paging
         * the same banner.
         */
        private void startScroll() {
            if(mTimer != null) {
                mTimer.cancel();
            }
            // With zero or one entry there is nothing to page through, and no timer is started.
            if(getCount() > 1) {
                // A non-daemon Timer whose first tick comes 5000 ms after scheduling and then
                // every 5000 ms.
                mTimer = new Timer(false);
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (headIsContinue) {
                            int position = what.get();
                            // Wraps to the first page after the last. With four entries and what
                            // at 3, the next page is 0; at 1 it is 2.
                            position = position < getCount()-1 ? position +1 : 0;
                            // The page change is posted through the holder's Handler because the
                            // pager must be changed on the main thread, not on the timer thread.
                            viewHandler.sendEmptyMessage(position);
                        }
                    }
                }, 5000,5000);

            }
        }

        /**
         * Only detaches the view. The cached instance in simpleDraweeViews stays and is added back
         * when the page is instantiated again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Builds or reuses the cached page view for the entry at this position and attaches it to
         * the pager. A new click listener is set on every instantiation.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final CMItem item = mHeadItem.GetItem(position);
            SimpleDraweeView image = simpleDraweeViews[position];
            if (image == null) {
                image = (SimpleDraweeView) LayoutInflater.from(cxt).inflate(R.layout.list_header_image,container,false);
                image.setAspectRatio(3f);
                // Browser items use their large image for the banner; any other item falls back to
                // its regular image.
                image.setImageURI(Uri.parse(item instanceof TBrowserItem ? ((TBrowserItem) item).GetLargeimage() : item.GetImage()),
                        container.getContext());
                simpleDraweeViews[position] = image;
            }
            ((ViewPager) container).addView(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resolves the target screen from the entry's ID and flag, passing the
                    // operation flag only for project entries. When no fragment comes back, the
                    // tap does nothing.
                    BaseFragment fragment = Utils.getFragmentByBannerOrNotice(new WeakReference<Context>(cxt),
                            item.GetID(),
                            item.GetFlag(),
                            item instanceof TProjectItem ? ((TProjectItem) item).GetIsOperation() : false,
                            false,
                            item);
                    if (fragment != null) {
                        ((BaseActivity) cxt).PushFragmentToDetails(fragment);
                    }
                }
            });
            return image;
        }
        // 判断是否由对象生成界面  
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, because instantiateItem returns the view itself.
            return view == object;
        }

        // 页卡数量
        @Override
        public int getCount() {
            // Zero until setHeadItem supplies the banner item; after that it is that item's entry
            // count.
            return mHeadItem == null ? 0 : mHeadItem.GetItemCount();
        }
    }
}
