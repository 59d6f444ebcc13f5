/*
 * Shows a workflow form as a vertical list of step cards under a horizontal step indicator, and
 * lets the current user write text, attach files or photos, save, submit, reject or open a survey
 * on a step. Step data come from a CMTaskFormUpload fetched by activity, cycle and student id, and
 * the indicator's categories from CMGlobal guide data or, when that is empty, from a CMFormDetail
 * request. Both report through listener callbacks that refresh the two adapters and scroll them to
 * the latest step. One adapter class serves both lists: in column mode position 0 is a placeholder
 * row and position n shows step n-1, while in indicate mode positions map straight to categories.
 * Draft text and the block list are cached in CMGlobal between binds, cleared on save or submit
 * and again in onDestroyView. Uploads start from a bottom sheet that opens either the system file
 * picker or a camera capture after a permission check, and their results arrive through
 * onActivityResult or onFragmentResult.
 */
package com.soldenor.mlplayer.teachform;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMSurveyMedelFragment;
import com.soldenor.mlplayer.CMWmlMycenterFragment;
import com.soldenor.mlplayer.business.CMFormDetail;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMOneToOneTutoringList;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.CMTaskFormUpload;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TFormAnnexItem;
import com.soldenor.mlplayer.business.TFormDetailCategoryItem;
import com.soldenor.mlplayer.business.TFormDetailItem;
import com.soldenor.mlplayer.business.TFormFileItem;
import com.soldenor.mlplayer.business.TFormItem;
import com.soldenor.mlplayer.business.TFormPathItem;
import com.soldenor.mlplayer.business.TOneToOneCatchItem;
import com.soldenor.mlplayer.photopicker.entity.Photo;
import com.soldenor.mlplayer.photopicker.fragment.ImagePagerFragment;
import com.soldenor.mlplayer.photopicker.utils.ImageCaptureManager;
import com.soldenor.mlplayer.ui.BaseItemAnimator;
import com.soldenor.mlplayer.ui.BottomSheetDialogCustom;
import com.soldenor.mlplayer.ui.RecycleViewNoScroll;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.mlplayer.utils.LocalAnimationUtils;
import com.soldenor.mlplayer.utils.PermissionUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CMColumnsFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener, IMCommon.IMSimpleResultListener {

  /**
   * Identifiers read from the arguments in onCreate. Of these, mActivityId, mCycleId and mStuId
   * are the ones passed to the list, detail, save, submit and reject requests made in this class.
   */
  String mCycleId;
  String mActivityId;
  String mProId;
  String mTaskId;
  String mFormId;
  String mCluId;
  /**
   * Category list that drives the indicator: taken from CMGlobal guide data in onActivityCreated,
   * or from the first entry of mDetail once its request succeeds.
   */
  TFormDetailItem mTopCategory;

  String mTitle;
  String mHintTxt;
  String mCluTitle;
  String mFlag;
  /**
   * Starts empty, but onCreate replaces it with the "status" argument, which is null when the
   * tutoring factory was used because that factory puts no status key.
   */
  String mStatus = "";
  String mStuId;

  /**
   * Two instances of the same adapter class, one per list; the type passed to the constructor
   * decides which mode each runs in.
   */
  RecyclerAdpater mColumnsAdapter;
  RecyclerAdpater mIndicateAdapter;

  /**
   * Passed as the last argument when a survey step is opened, with SURVEY_REQUEST as the result
   * code.
   */
  public static final String FORM_SURVEW_FLAG = "formevaluation";

  /**
   * Request codes for dialog fragments started through BaseActivity; their results come back to
   * onFragmentResult.
   */
  public static final int SURVEY_REQUEST = 122;
  public static final int COLUMN_BLOCKLIST =125;

  private CMFormDetail mDetail;

  /**
   * Step list shared by both adapters: its size gives the column row count (plus one) and, through
   * the rule in initTopUI, the highlighted indicator position.
   */
  CMTaskFormUpload cmTaskList;

  /**
   * Checked in onFragmentResult for a picked photo; REQUEST_TO_STOREFILES is the code of the
   * system file picker, handled in onActivityResult.
   */
  public static final int REQUEST_TO_PHOTOPICK = 10;
  public static final int REQUEST_TO_STOREFILES = 101;
  public  static final int CODE_FILE_CHOOSE = 102;

  /**
   * Extensions accepted by checkFileType. The chosen path is lower-cased before the check, so a
   * name ending in ".PDF" matches ".pdf".
   */
  private final String[] fileSuffix = {
      ".pptx", ".ppt", ".xlsx",".docx", ".xls",
      ".doc",".pdf", ".png", ".jpg", ".jpeg"
  };

  /**
   * Created anew in inspectPermission and read in onFragmentResult for the camera request code 11,
   * so that handler depends on inspectPermission having run first.
   */
  private ImageCaptureManager captureManager;
  /**
   * Column-list position shared by the scroll listener, which records the first visible row, and
   * the indicator click handler, which sets the row to scroll to.
   */
  private int selectedPosition = 0;

  /**
   * Mode passed to CMShieldFragment: edit for the submitter's own editable card, view for a
   * read-only card.
   */
  public static final String SHIELD_EDIT = "edit";
  public static final String SHIELD_VIEW = "view";
  /**
   * Save and submit take the same path in upLoadFileIDContent; the type chooses the dialog
   * message, the request call and the clickFrom value.
   */
  public static final String UPLOAD_TYPE_TEXT_SUBMIT="submit";
  public static final String UPLOAD_TYPE_TEXT_SAVE="save";

  /**
   * MIME types handed to the file picker as EXTRA_MIME_TYPES in chooseFileUpload.
   */
  final String DOC = "application/msword";
  final String XLS = "application/vnd.ms-excel";
  final String PPT = "application/vnd.ms-powerpoint";
  final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
  final String XLSX_EXCEL = "application/x-excel";
  final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
  final String PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
  final String PDF = "application/pdf";
  final String JPEG = "image/jpeg";
  final String PNG = "image/png";
  /**
   * Used only as the second number in the text counter under the editor.
   */
  int MAX_LENGTH = 500;
  private DialogUtils.BottomSheetAdapter bottomSheetAdapter;
  /**
   * Read by getLocalListPhotos and cancelled and dropped in onDestroyView.
   */
  CMOneToOneTutoringList oneToOneTutoringList = null;
  List<TOneToOneCatchItem> dataList = null;

  /**
   * Views found in onCreateView; the reject-reason panel (rejectreasonlayout and the views after
   * it) starts hidden and is opened by showRejectReasonLayout.
   */
  RecyclerView indicateList;
  RecyclerView columnsList;
  RelativeLayout rejectreasonlayout;
  EditText edittextreason;
  TextView edittextreason_length;
  TextView cancel;
  TextView sure;

  /**
   * Set before each server action so OnRequestFinish knows which follow-up to run; it is reset to
   * 0 only after a successful result.
   */
  int clickFrom = 0; //0-默认 1-新增 2-驳回 4-保存 5-提交
  /**
   * Compared with each step's submit name to decide whether the current user owns that step and
   * may edit it or its block list.
   */
  String myName = "";   //当前登录用户名
  /**
   * "1" when opened through the tutoring factory; many bind decisions compare it with "0" or "1"
   * to pick between the waiting, reject and hidden variants of a card.
   */
  String ISFromTutor = "0";   //是否从微导学 过来的
  IMCommon.IMSimpleResultListener uploadData = null;
  /**
   * Separate listener for the category request, so its result does not go through this fragment's
   * own OnUpdateDataFinish, which handles the step list.
   */
  IMCommon.IMUpdateDataListener mTopListener = new IMCommon.IMUpdateDataListener() {
    @Override
    public void OnUpdateDataFinish(int result) {
      // The request can finish after the view is gone; returning here skips every UI call,
      // including cancelWait.
      if(getView() == null)
        return ;
      cancelWait();

      // Only a zero result with at least one entry replaces the categories; on any other result
      // the old mTopCategory stays and only the message is shown.
      if (result == 0 && mDetail.size() != 0) {
        mTopCategory = mDetail.get(0);
        initTopUI();
      }
      showCallbackMsg(result);
    }

    @Override
    public void OnUpdateDataProgress(int progress) {
    }
  };

  /**
   * Factory for a plain form without a student; stuid is stored as an empty string, and because no
   * activityid or cycleid keys are put, onCreate sets both to "" for the requests.
   */
  public static CMColumnsFragment newInstance(String proId, String taskId, String formId, String title, String hintStr,
                                              String cluId, String cluTitle, String flag , String status) {
    CMColumnsFragment fragment = new CMColumnsFragment();
    Bundle bundle = new Bundle();
    bundle.putString("pid", proId);
    bundle.putString("taskid", taskId);
    bundle.putString("formid", formId);
    bundle.putString("title", title);
    bundle.putString("hinttext", hintStr);
    bundle.putString("columnid", cluId);
    bundle.putString("columntitle", cluTitle);
    bundle.putString("flag", flag);
    bundle.putString("status", status);
    bundle.putString("stuid", "");
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Same as the previous factory but carries a student id, which every list, save, submit and
   * reject request sends.
   */
  public static CMColumnsFragment newInstance(String stuId,String proId, String taskId, String formId, String title, String hintStr,
                                              String cluId, String cluTitle, String flag , String status) {
    CMColumnsFragment fragment = new CMColumnsFragment();
    Bundle bundle = new Bundle();
    bundle.putString("pid", proId);
    bundle.putString("taskid", taskId);
    bundle.putString("formid", formId);
    bundle.putString("title", title);
    bundle.putString("hinttext", hintStr);
    bundle.putString("columnid", cluId);
    bundle.putString("columntitle", cluTitle);
    bundle.putString("flag", flag);
    bundle.putString("status", status);
    bundle.putString("stuid", stuId);
    fragment.setArguments(bundle);
    return fragment;
  }

  //接入微导学 入口
  public  static CMColumnsFragment newInstance(String activityId,String cycleId,String stuId,String title,String IsFromTutoring){
    // Only this factory sets activityid, cycleid and isfromtutor; the pid, taskid, formid,
    // hinttext, column and flag keys are left out, so those fields become null in onCreate.
    CMColumnsFragment fragment = new CMColumnsFragment();
    Bundle bundle = new Bundle();
    bundle.putString("activityid", activityId);
    bundle.putString("cycleid", cycleId);
    bundle.putString("stuid", stuId);
    bundle.putString("title", title);
    bundle.putString("isfromtutor", IsFromTutoring);
    fragment.setArguments(bundle);
    return  fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Arguments are read once here; nothing in the class writes them back, so a recreated fragment
    // gets the same values.
    Bundle bundle = getArguments();
    if (bundle != null) {
      mProId = bundle.getString("pid");
      mTaskId = bundle.getString("taskid");
      mFormId = bundle.getString("formid");
      mTitle = bundle.getString("title");
      mHintTxt = bundle.getString("hinttext");

      mCluId = bundle.getString("columnid");
      mCluTitle = bundle.getString("columntitle");
      mFlag = bundle.getString("flag");
      mStatus = bundle.getString("status");
      mStuId = bundle.getString("stuid");

      // The default only applies when a key is missing, so ISFromTutor stays "0" and the two ids
      // stay "" for the first two factories.
      mActivityId = bundle.getString("activityid","");
      mCycleId = bundle.getString("cycleid","");
      ISFromTutor = bundle.getString("isfromtutor","0");
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Builds both lists and the hidden reject panel; adapters are attached later in
    // onActivityCreated, after the title bar is set up.
    View view = inflater.inflate(R.layout.ui_columnlist, container, false);

    indicateList = view.findViewById(R.id.indicateList);
    columnsList = view.findViewById(R.id.columnsList);

    // The indicator scrolls sideways, one category per row.
    LinearLayoutManager at = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
    indicateList.setLayoutManager(at);

    indicateList.setItemAnimator(new BaseItemAnimator(new OvershootInterpolator(1)));
    indicateList.getItemAnimator().setAddDuration(300);
    indicateList.getItemAnimator().setRemoveDuration(300);
    indicateList.getItemAnimator().setChangeDuration(300);
    indicateList.getItemAnimator().setMoveDuration(300);
    // Row counts change while the lists' own size stays fixed by the layout, which setHasFixedSize
    // declares.
    indicateList.setHasFixedSize(true);

    // Replaces smooth scrolling for the column list: SNAP_TO_END moves the target card until its
    // bottom edge meets the list's bottom edge, instead of the default nearest-edge rule.
    columnsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false){
      @Override
      public void smoothScrollToPosition(RecyclerView list, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(list.getContext()) {
          @Override
          protected int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_END;
          }
        };

        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
      }
    });

    columnsList.setItemAnimator(new BaseItemAnimator(new OvershootInterpolator(1)));
    columnsList.getItemAnimator().setAddDuration(300);
    columnsList.getItemAnimator().setRemoveDuration(300);
    columnsList.getItemAnimator().setChangeDuration(300);
    columnsList.getItemAnimator().setMoveDuration(300);
    columnsList.setHasFixedSize(true);

    rejectreasonlayout = view.findViewById(R.id.rejectreasonlayout);
    edittextreason = view.findViewById(R.id.edittextreason);
    edittextreason_length = view.findViewById(R.id.edittextreason_length);
    cancel = view.findViewById(R.id.cancel);
    sure = view.findViewById(R.id.sure);
    // Stays hidden until a tutor taps the reject button on a card.
    rejectreasonlayout.setVisibility(View.GONE);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Pads the title bar by the status bar height, because setStatusBar makes the status bar
    // translucent so the layout would otherwise sit under it.
    View topView = getView().findViewById(R.id.topLayout);
    topView.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
    setLeftBack();
    setTitle(mTitle);

    // The user name is looked up once; a value already held from an earlier view of this fragment
    // instance is kept.
    if(myName == null || myName.equals("") || myName.length() == 0 ){
      myName = CMSettings.GetInstance().GetRealUsername().trim();
    }

    // Adapters live in fields, so after a view recreation the existing instances are reused and
    // just reattached to the new lists.
    if (mColumnsAdapter == null)
      mColumnsAdapter = new RecyclerAdpater(RecyclerAdpater.VIEW_TYPE_COLUMNS);
    columnsList.setAdapter(mColumnsAdapter);
    //监听滚动事件 方便拉回滑动
    columnsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        selectedPosition =((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
      }
    });

    // The listener is set on every view creation because onDestroyView clears it; without this,
    // list and action results would not reach this fragment.
    if (cmTaskList == null)
      cmTaskList = new CMTaskFormUpload();
    cmTaskList.SetListener(this, this);
    // The request itself is posted to the view's queue, so it runs after the indicator adapter
    // below has been attached.
    getColumnsList();

    if (mIndicateAdapter == null)
      mIndicateAdapter = new RecyclerAdpater(RecyclerAdpater.VIEW_TYPE_INDICATE);
    indicateList.setAdapter(mIndicateAdapter);

    // Categories cached in the global guide data are used directly; only when they are missing or
    // empty is a detail request posted.
    mTopCategory = CMGlobal.getInstance().cmFormGuaideData.myFormItem;
    if (mTopCategory == null || mTopCategory.GetItemCount() == 0) {
      if (mDetail == null)
        mDetail = new CMFormDetail();
      mDetail.SetListener(mTopListener);
      getView().post(new Runnable() {
        @Override
        public void run() {
          mDetail.RequestFormDetail(mActivityId);

        }
      });
    }
    // Called even when no categories are held yet; it then returns early, and mTopListener calls
    // it again once the request succeeds.
    initTopUI();
  }

  /**
   * Posts the step list request; getView() must be non-null at the time of the call. The result
   * arrives in OnUpdateDataFinish.
   */
  private void getColumnsList() {
    getView().post(new Runnable() {
      @Override
      public void run() {
        cmTaskList.RequestList(mActivityId,mCycleId,mStuId);
      }
    });
    return;
  }

  /**
   * Feeds the categories to the indicator and, after layout, scrolls it to the current step, using
   * the same rule that highlights a category in onBindViewHolder.
   */
  private void initTopUI() {
    if (mTopCategory == null || mTopCategory.GetItemCount() == 0)
      return;

    mIndicateAdapter.setTopData(mTopCategory);

    // The categories are shown even without a step list; only the scroll step needs cmTaskList.
    if (cmTaskList == null )
      return ;

    getView().post(new Runnable() {
      @Override
      public void run() {
        int size = 0;

        // Index of the last step, never below 0. Example: 5 steps give 4; 0 steps give 0.
        size = cmTaskList.size() - 1 < 0 ? 0 : cmTaskList.size() - 1;

        // When not opened through tutoring, the last step is pending (status 0) and the one before
        // it is a text_file step whose identity contains "学员", the indicator steps back one.
        // Example: 5 steps, rule met, size goes from 4 to 3; with 2 steps it goes from 1 to 0.
        if(cmTaskList.size()>=2){
          TFormItem lastItemData = cmTaskList.get(cmTaskList.size()-2);
          TFormItem lastLastItemData = cmTaskList.get(cmTaskList.size()-1);

          if(ISFromTutor.equals("0")&& ((lastLastItemData.GetStatus()==0) && lastItemData.GetIdentity().contains("学员") &&lastItemData.GetFlag().equals("text_file"))&&size!=0 ){
            size = size -1;
          }
        }
        indicateList.smoothScrollToPosition(size);
      }
    });
  }

  /**
   * Row for one attached file: its title and an action icon that either previews or deletes.
   */
  public class BottomHolder extends XRecyclerView.ViewHolder {
    TextView name;
    ImageView preview;

    public BottomHolder(View itemView) {
      super(itemView);
      name = itemView.findViewById(R.id.name);
      preview = itemView.findViewById(R.id.preview);
    }
  }

  /**
   * Lists the files of one step. isMyLook selects preview icons (read-only or re-edit cards)
   * versus delete icons (the editing card).
   */
  public class FilesAdapter extends RecyclerView.Adapter<BottomHolder> {
    boolean isMyLook = false;

    WeakReference<Context> mContent = null;
    private ArrayList mCategoryPhotos = null;

    public FilesAdapter(WeakReference<Context> content){
      mContent = content;
    }

    /**
     * Copies the step's children, skipping those with status -1. Each child is cast to
     * TFormFileItem, so a step's children must be of that type or the cast fails.
     */
    public void setDataList(TFormItem data,boolean isMineLook){
      mCategoryPhotos = new ArrayList();
      mCategoryPhotos.clear();
      for (int i = 0; i < data.GetItemCount(); i++){
        TFormFileItem item = (TFormFileItem) data.GetItem(i);
        if (item.GetStatus() == -1)
          continue;

        mCategoryPhotos.add(item);
      }
      isMyLook = isMineLook;
      notifyDataSetChanged();
    }

    @Override
    public BottomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_pic_list_item, parent, false);
      return new BottomHolder(view);
    }

    @Override
    public void onBindViewHolder(final BottomHolder holder, final int position) {
      final TFormFileItem item = getItem(position);
      holder.name.setText(item.GetTitle());
      // The icon here decides what the preview click handler below does.
      if(isMyLook){
        holder.preview.setImageDrawable(getResources().getDrawable(R.drawable.preview));
      }else {
        holder.preview.setImageDrawable(getResources().getDrawable(R.drawable.delete));
      }
      //点击Icon列行
      holder.name.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Files without a type cannot be opened; a toast is shown instead.
          if(item.GetType() == null || item.GetType().equals("")){
            toastShow(R.string.file_preview_unable);
            return;
          }

          // Builds the gallery from the image-type files of this adapter and finds the clicked
          // file's place among them. Example: files [pdf, png, jpg], tap position 2: photos are
          // [png, jpg] and index becomes 1; tap position 0 (the pdf): index stays -1 and a toast
          // is shown.
          ArrayList<Photo> photos = new ArrayList<>();
          int index = -1;

          for (int i = 0; i < mCategoryPhotos.size(); i++) {
            TFormFileItem item = (TFormFileItem) getItem(i);
            if(item.GetType() == null || !item.GetType().contains("image"))
              continue;
            if (i == position)
              index = photos.size();
            // Each photo gets a random id from a new UUID's hash; only its URL matters for display
            // here.
            Photo p = new Photo(UUID.randomUUID().hashCode(), item.GetUrl(), "", true);
            photos.add(p);
          }

          if (index < 0) {
            toastShow(R.string.file_preview_unable);
            return;
          }
          ImagePagerFragment fragment = ImagePagerFragment.newInstance(photos, index, 3);
          ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
        }
      });

      holder.preview.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // In preview mode the icon behaves like tapping the file name.
          if(isMyLook){
            holder.name.performClick();
          }else {
            DialogUtils.createAlertDialog(getActivity())
              .setMessage(R.string.sure_to_deletefile)
              .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // After the delete call the whole column list is redrawn, which builds a fresh
                  // FilesAdapter for each card from the step's current file items.
                  cmTaskList.DeleteFile(item.GetFileId());
                  mColumnsAdapter.notifyDataSetChanged();
                }
              })
              .setNegativeButton(R.string.cancel,null).setCancelable(false)
              .create().show();
          }
        }
      });
    }

    /**
     * Positions index the filtered list built in setDataList, not the step's raw children.
     */
    public TFormFileItem getItem(int position) {
      return (TFormFileItem) mCategoryPhotos.get(position);
    }

    @Override
    public int getItemCount() {
      // Zero until setDataList has run.
      return (mCategoryPhotos == null) ? 0 : mCategoryPhotos.size();
    }
  }

  /**
   * Indicator row. txt1 is the connector before the title and txt2, txt3 and arrow the ones after
   * it; onBindViewHolder hides txt1 on the first row and the trailing ones on the last.
   */
  public class IndicateHolder extends XRecyclerView.ViewHolder {
    TextView  title;
    TextView txt1; //竖线
    TextView txt2; //竖线
    TextView txt3; //竖线
    ImageView arrow; //》
    public IndicateHolder(View itemView,XRecyclerView.OnItemClickListener listener) {
      super(itemView);
      title = itemView.findViewById(R.id.title);
      txt1 = itemView.findViewById(R.id.txt1);
      txt2 = itemView.findViewById(R.id.txt2);
      txt3 = itemView.findViewById(R.id.txt3);
      arrow = itemView.findViewById(R.id.arrow);
      setOnItemClickListener(listener);
    }
  }

  /**
   * Empty row used at column position 0, which is why column positions are shifted by one against
   * step indexes.
   */
  public class ZhanWeiHolder extends XRecyclerView.ViewHolder {
    public ZhanWeiHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Survey step card; onBindViewHolder shows either the editable survey entry, the read-only
   * result or a waiting state.
   */
  public class SurveyHolder extends XRecyclerView.ViewHolder {

    ImageView location;
    TextView title;
    TextView reject;
    TextView desc;
    LinearLayout  contentlayout;
    View status_nocomplete;
    TextView evlaution;
    TextView edit_look;
    View divider_setlocklayout;
    LinearLayout setlocklayout;
    TextView lock_list;
    View status_complete;
    TextView submittime;
    RelativeLayout daoshiloading_layout;
    TextView daoshiloading_text;
    RelativeLayout  lock_layout;

    public SurveyHolder(View itemView) {
      super(itemView);

      location = itemView.findViewById(R.id.location);
      title = itemView.findViewById(R.id.title);
      reject = itemView.findViewById(R.id.reject);
      desc = itemView.findViewById(R.id.desc);
      contentlayout = itemView.findViewById(R.id.contentlayout);
      status_nocomplete = itemView.findViewById(R.id.status_nocomplete);
      evlaution = itemView.findViewById(R.id.evlaution);
      divider_setlocklayout = itemView.findViewById(R.id.divider_setlocklayout);
      status_complete = itemView.findViewById(R.id.status_complete);
      submittime = itemView.findViewById(R.id.submittime);
      daoshiloading_layout = itemView.findViewById(R.id.daoshiloading_layout);
      daoshiloading_text = itemView.findViewById(R.id.daoshiloading_text);
      lock_layout = itemView.findViewById(R.id.lock_layout);
      setlocklayout = itemView.findViewById(R.id.setlocklayout);
      lock_list = itemView.findViewById(R.id.lock_list);
      edit_look = itemView.findViewById(R.id.edit_look);
    }
  }

  /**
   * Text-and-file step card holding both halves: textlayout_no is the editor for the owner and
   * textlayout_yes the read-only view, and binding shows at most one of them.
   */
  public class TextFileHolder extends XRecyclerView.ViewHolder {
    LinearLayout myitemview;
    TextView title;
    TextView reject;
    ImageView location;
    RelativeLayout textlayout_no;
    RelativeLayout sumitlayout;
    RelativeLayout reeditlayout;
    EditText edittext;
    TextView formdetail_edit_length;
    RelativeLayout addpiclayout;
    RecycleViewNoScroll piclist;
    TextView submit;
    TextView resubmit;
    TextView resubmittime;
    TextView hintdesc;
    TextView save;
    View status_nocomplete;
    ImageView reloading;
    TextView fileitle;
    LinearLayout setlocklayout;
    TextView lock_list;
    RelativeLayout textlayout_yes;
    TextView time;
    TextView rejectbytutor;
    TextView filetitle2;
    TextView content;
    View diviler_content_bottom_yes;
    RecycleViewNoScroll piclist2;
    View status_complete;
    View divider3;
    ImageView tutorloading;
    LinearLayout setlocklayout_yes;
    TextView lock_list_yes;
    TextView edit_look_yes = null;
    RelativeLayout daoshiloading_layout;
    TextView daoshiloading_text;
    RelativeLayout lock_layout;

    public TextFileHolder(View itemView) {
      super(itemView);
      myitemview = itemView.findViewById(R.id.myitemview);
      title = itemView.findViewById(R.id.title);
      reject = itemView.findViewById(R.id.reject);
      location = itemView.findViewById(R.id.location);
      textlayout_no = itemView.findViewById(R.id.textlayout_no);
      sumitlayout = itemView.findViewById(R.id.sumitlayout);
      reeditlayout = itemView.findViewById(R.id.reeditlayout);
      edittext = itemView.findViewById(R.id.edittext);
      formdetail_edit_length = itemView.findViewById(R.id.formdetail_edit_length);
      addpiclayout = itemView.findViewById(R.id.addpiclayout);
      piclist = itemView.findViewById(R.id.piclist);
      // Both inner file lists get a vertical layout manager once here; binding only swaps their
      // adapters.
      piclist.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
      submit = itemView.findViewById(R.id.submit);
      resubmit = itemView.findViewById(R.id.resubmit);
      resubmittime = itemView.findViewById(R.id.resubmittime);
      hintdesc = itemView.findViewById(R.id.hintdesc);
      save = itemView.findViewById(R.id.save);
      status_nocomplete = itemView.findViewById(R.id.status_nocomplete);
      reloading = itemView.findViewById(R.id.reloading);
      fileitle = itemView.findViewById(R.id.fileitle);
      setlocklayout = itemView.findViewById(R.id.setlocklayout);
      lock_list = itemView.findViewById(R.id.lock_list);
      textlayout_yes = itemView.findViewById(R.id.textlayout_yes);
      time = itemView.findViewById(R.id.time);
      rejectbytutor = itemView.findViewById(R.id.rejectbytutor);
      filetitle2 = itemView.findViewById(R.id.filetitle2);
      content = itemView.findViewById(R.id.content);
      diviler_content_bottom_yes = itemView.findViewById(R.id.diviler_content_bottom_yes);
      piclist2 = itemView.findViewById(R.id.piclist2);
      piclist2.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
      status_complete = itemView.findViewById(R.id.status_complete);
      divider3 = itemView.findViewById(R.id.divider3);
      tutorloading = itemView.findViewById(R.id.tutorloading);
      setlocklayout_yes  = itemView.findViewById(R.id.setlocklayout_yes);
      lock_list_yes = itemView.findViewById(R.id.lock_list_yes);
      edit_look_yes = itemView.findViewById(R.id.edit_look_yes);
      daoshiloading_layout = itemView.findViewById(R.id.daoshiloading_layout);
      daoshiloading_text = itemView.findViewById(R.id.daoshiloading_text);
      lock_layout = itemView.findViewById(R.id.lock_layout);
    }
  }


  /**
   * Adapter used in two modes chosen by the constructor. In column mode it shows one card per step
   * plus a placeholder at position 0, and getItem(p) returns step p-1. In indicate mode it shows
   * the categories set through setTopData.
   */
  public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {
    /**
     * Modes (5 and 6) and row view types (1, 3 and 7); getItemViewType returns a row type in
     * column mode and always 5 in indicate mode.
     */
    public static final int VIEW_TYPE_COLUMNS = 6;
    public static final int VIEW_TYPE_ZAHNWEI= 7;
    public static final int VIEW_TYPE_INDICATE = 5;
    public static final int VIEW_TYPE_TEXT_FILE = 1;
    public static final int VIEW_TYPE_SURVEY = 3;

    private TFormDetailItem mTopList;
    /**
     * Filled when the add-file button is tapped and read by the upload result handlers as the file
     * title; cleared after an add succeeds.
     */
    private String tepFileTitle = "" ;
    private String tepColumnId = "" ;
    private int currentType = VIEW_TYPE_INDICATE ;
    private XRecyclerView.OnItemClickListener clickListener;



    /**
     * The click listener is only attached to indicator rows through IndicateHolder, and it acts
     * only in indicate mode.
     */
    public RecyclerAdpater(int type){
      currentType = type;
      clickListener = new XRecyclerView.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
          if (currentType == VIEW_TYPE_INDICATE){
            notifyDataSetChanged();
            // Maps an indicator position to a column row by subtracting one, with 0 staying 0.
            // Example: tapping category 3 scrolls the column list to row 2, which shows step index
            // 1.
            selectedPosition = position == 0 ?0:position -1;

            // The row must be below the step count; with 4 steps, rows 0 to 3 pass. The scroll is
            // posted so it runs after the redraw started above.
            if(columnsList != null && selectedPosition < cmTaskList.size()){
              getView().post(new Runnable() {
                @Override
                public void run() {
                  columnsList.smoothScrollToPosition(selectedPosition);
                }
              });
            }
          }
        }
      };

    }

    @Override
    public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      switch (viewType){
        case VIEW_TYPE_TEXT_FILE:
        {
          View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_formdetail_text_file, parent, false);
          return new TextFileHolder(itemView);
        }
        case VIEW_TYPE_SURVEY:
        {
          View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_formdetail_survey, parent, false);
          return new SurveyHolder(itemView);
        }
        case VIEW_TYPE_ZAHNWEI:
        {
          View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_form_zw, parent, false);
          return new ZhanWeiHolder(itemView);
        }

        case VIEW_TYPE_INDICATE:
        default: {
          View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_column_indicate, parent, false);
          return new IndicateHolder(itemView,clickListener);
        }
      }
    }

    /**
     * Branches on the holder's class. Rows are recycled, so each branch first resets the
     * visibility and selection of views that earlier binds may have changed.
     */
    @Override
    public void onBindViewHolder(XRecyclerView.ViewHolder holder2, final int position) {
      if(holder2 == null){
        return ;
      }

      if(holder2 instanceof TextFileHolder){
        final TFormItem item = getItem(position);
        // Only position 0 yields null, and that position uses the placeholder row, so this guard
        // covers an unexpected bind.
        if(item == null)
          return ;

        final TextFileHolder holder = (TextFileHolder)holder2;
        // Resets background and visibility before choosing a state, since a recycled card may
        // carry a warning background or hidden state.
        holder.myitemview.setBackground(getResources().getDrawable(R.drawable.bg_columns_status));
        holder.myitemview.setSelected(false);
        holder.location.setVisibility(View.GONE);
        holder.itemView.setVisibility(View.VISIBLE);
        holder.lock_layout.setVisibility(View.GONE);
        if (item.GetStatus() == 1) {  //处于查看
          holder.daoshiloading_layout.setVisibility(View.GONE);
          holder.rejectbytutor.setVisibility(View.GONE);
          holder.tutorloading.setVisibility(View.GONE);
          holder.status_complete.setVisibility(View.GONE);
          holder.status_nocomplete.setVisibility(View.VISIBLE);
          holder.status_nocomplete.setSelected(true);
          holder.textlayout_no.setVisibility(View.GONE);
          holder.textlayout_yes.setVisibility(View.VISIBLE);

          holder.title.setText(item.GetTitle());
          holder.content.setText(item.GetContent());


          // Read-only cards always get preview icons, because isMineLook is true.
          FilesAdapter adapter = new FilesAdapter(new WeakReference<Context>(getContext()));
          holder.piclist2.setAdapter(adapter);
          adapter.setDataList(item,true);

          holder.time.setText(getContext().getString(R.string.form_text_submit_time,item.GetCompeteTime()));
          // The reject link appears only when the step has been rejected at least once and opens
          // the reject history panel.
          holder.reject.setVisibility(item.GetRejectCount()==0 ? View.GONE:View.VISIBLE);
          holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showRejectList(item.GetID(),item.GetColumnID(),mStuId,mActivityId,mCycleId,item.GetTitle());
            }
          });
          if(item.GetBlockMe().equals("1")){  //被本人屏蔽了
            holder.content.setVisibility(View.GONE);
            holder.filetitle2.setVisibility(View.GONE);
            holder.piclist2.setVisibility(View.GONE);
            holder.lock_layout.setVisibility(View.VISIBLE);
          }else {
            holder.lock_layout.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            if(item.GetItemCount()!=0){
              holder.filetitle2.setVisibility(View.VISIBLE);
              holder.piclist2.setVisibility(View.VISIBLE);
            }else{  //没有附件列表
              holder.filetitle2.setVisibility(View.GONE);
              holder.piclist2.setVisibility(View.GONE);
            }
          }

          // Block-list controls appear only to the step's submitter; for others they stay hidden.
          holder.divider3.setVisibility(item.GetSubmitName().equals(myName)?View.VISIBLE:View.GONE);
          holder.setlocklayout_yes.setVisibility(item.GetSubmitName().equals(myName)?View.VISIBLE:View.GONE);
          // With no block list the view link is hidden and the click handler below does nothing.
          holder.edit_look_yes.setVisibility(item.GetBlockList().equals("")?View.GONE:View.VISIBLE);
          holder.lock_list_yes.setText( item.GetBlockList().equals("")?getString(R.string.justempty):item.GetBlockList());
          holder.setlocklayout_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(item.GetBlockList().equals("")){
                return;
              }
              CMShieldFragment cmShieldFragment = CMShieldFragment.newInstance(mActivityId,item.GetID(),mStuId,SHIELD_VIEW,item.GetTitle());
              ((BaseActivity)getActivity()).PushFragmentToDetails(cmShieldFragment);
            }
          });


          // This card is the second-to-last step and lastItem is the final step. Example: 4 steps
          // give count 5, so position 3 shows step index 2 and lastItem is step index 3.
          if(position==getItemCount()-2){
            final TFormItem lastItem = getItem(position+1);

            if(lastItem == null)
              return ;
            // A tutor sees a reject button on a student's text_file step when the following step
            // is still pending; it passes the final step's id as the current id and this step's id
            // as the one being rejected.
            if(ISFromTutor.equals("1")&&(lastItem.GetStatus()==0) && item.GetIdentity().contains("学员") &&item.GetFlag().equals("text_file")){
              holder.rejectbytutor.setVisibility(View.VISIBLE);
              holder.rejectbytutor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  showRejectReasonLayout(lastItem.GetID(),item.GetID(),mActivityId,mCycleId);
                  return;
                }
              });
            }

            // Outside tutoring, a pending final step owned by someone else turns this read-only
            // card into the waiting state instead of the plain finished state.
            if(ISFromTutor.equals("0")&& (lastItem.GetStatus()==0) && !lastItem.GetSubmitName().equals(myName)&& item.GetIdentity().contains("学员") &&item.GetFlag().equals("text_file")  ){ //状态是已撤消的，不做表现
              holder.tutorloading.setVisibility(View.VISIBLE);
              holder.status_complete.setVisibility(View.VISIBLE);
              holder.status_nocomplete.setVisibility(View.GONE);
              holder.status_complete.setSelected(true);
            }
          }else{
             // Cards at other positions drop the tutor controls left by a recycled view.
             holder.rejectbytutor.setVisibility(View.GONE);
            holder.tutorloading.setVisibility(View.GONE);
          }
          // A finished card never falls through to the editing branches below.
          return ;
        }

        if( (item.GetStatus() == 0 || item.GetStatus() ==3) && item.GetSubmitName().equals(myName)){  //处于我提交的状态
            holder.location.setVisibility(View.VISIBLE);
            holder.daoshiloading_layout.setVisibility(View.GONE);
            holder.textlayout_no.setVisibility(View.VISIBLE);
            holder.textlayout_yes.setVisibility(View.GONE);

            holder.title.setText(item.GetTitle());

            // Re-edit mode holds only when the step has been rejected and the global flag contains
            // "1"; submit sets the flag to "1" and the resubmit button sets it to "0". In re-edit
            // mode the editor's add, submit and counter views are hidden and a re-edit button is
            // shown.
            final boolean isReedit = item.GetRejectCount()==0||!CMGlobal.getInstance().cmFormGuaideData.isShowReEdit.contains("1") ?false:true;
            holder.addpiclayout.setVisibility(isReedit?View.GONE:View.VISIBLE);
            holder.sumitlayout.setVisibility(isReedit?View.GONE:View.VISIBLE);
            holder.formdetail_edit_length.setVisibility(isReedit?View.GONE:View.VISIBLE);
            holder.reeditlayout.setVisibility(isReedit?View.VISIBLE:View.GONE);
            holder.reloading.setVisibility(isReedit?View.VISIBLE:View.GONE);
            holder.resubmit.setVisibility(isReedit?View.VISIBLE:View.GONE);
            // A step never rejected is shown as the active card; a rejected one gets the warning
            // background and the resubmit controls.
            if(item.GetRejectCount()==0){ //判断该节点有没有被驳回
              holder.status_complete.setVisibility(View.GONE);
              holder.myitemview.setSelected(true);
              holder.status_nocomplete.setVisibility(View.VISIBLE);
              holder.status_nocomplete.setSelected(false);
              holder.reject.setVisibility(View.GONE);
            }else {
              holder.myitemview.setBackground(getResources().getDrawable(R.drawable.bg_columns_status_warn));
              holder.status_complete.setVisibility(View.VISIBLE);
              holder.status_nocomplete.setVisibility(View.GONE);
              holder.status_complete.setSelected(false);
              holder.reject.setVisibility(View.VISIBLE);

              holder.resubmittime.setText(getContext().getString(R.string.form_text_submit_time,item.GetCompeteTime()));
              // Clearing the flag and redrawing rebinds every card with isReedit false; the direct
              // visibility changes update this holder at once instead of waiting for the rebind.
              holder.resubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  CMGlobal.getInstance().cmFormGuaideData.isShowReEdit = "0";
                  RecyclerAdpater.this.notifyDataSetChanged();
                  holder.addpiclayout.setVisibility(View.VISIBLE);
                  holder.sumitlayout.setVisibility(View.VISIBLE);
                  holder.reeditlayout.setVisibility(View.GONE);
                  holder.reloading.setVisibility(View.GONE);;
                  holder.resubmit.setVisibility(View.GONE);
                }
              });

            }

            holder.reject.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                showRejectList(item.GetID(),item.GetColumnID(),mStuId,mActivityId,mCycleId,item.GetTitle());
              }
            });

            // The hint text shows only when the step has one.
            holder.hintdesc.setVisibility(TextUtils.isEmpty(item.GetHintText())?View.GONE:View.VISIBLE);
            holder.hintdesc.setHint(item.GetHintText());

            // The draft is seeded from the server content only when the global cache is empty, so
            // text typed before a rebind survives. The cache is a single global value, so every
            // editable card bound reads and writes the same draft.
            if(CMGlobal.getInstance().cmFormGuaideData.content.equals("")) {
              CMGlobal.getInstance().cmFormGuaideData.content = item.GetContent();
            }
            holder.edittext.setText(CMGlobal.getInstance().cmFormGuaideData.content);

            // The counter shows the cached draft length against MAX_LENGTH, e.g. 12 characters
            // give 12 and 500.
            holder.formdetail_edit_length.setText(Html.fromHtml(getString(R.string.content_continue,CMGlobal.getInstance().cmFormGuaideData.content.length(),MAX_LENGTH)));

            holder.edittext.addTextChangedListener(new TextWatcher() {
              @Override
              public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

              }

              @Override
              public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
              }

              @Override
              public void afterTextChanged(Editable editable) {
                // Stores the trimmed text, so leading and trailing spaces are not counted or kept
                // in the cache.
                CMGlobal.getInstance().cmFormGuaideData.content = editable.toString().trim();
                holder.formdetail_edit_length.setText(Html.fromHtml(getString(R.string.content_continue,CMGlobal.getInstance().cmFormGuaideData.content.length(),MAX_LENGTH)));
              }
            });

            FilesAdapter adapter = new FilesAdapter(new WeakReference<Context>(getContext()));
            holder.piclist.setAdapter(adapter);
            // The last row takes its files from GetLastTextItem into a fresh item rather than from
            // this step's own children; other rows use their own children.
            if (position == getItemCount() - 1) {
              TFormItem  tempItem = new TFormItem();
              cmTaskList.GetLastTextItem(tempItem);
              adapter.setDataList(tempItem,isReedit);
            }else {
              adapter.setDataList(item,isReedit);
            }

            holder.addpiclayout.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                clickFrom = 1;
                // The upload title is the current time in milliseconds as text, and the column id
                // comes from this row's step; both are read back when the picked file is uploaded.
                tepFileTitle = String.valueOf(System.currentTimeMillis());
                tepColumnId = getItem(position).GetColumnID();
                showBottomSheetDialog(getContext());
              }
            });

            holder.save.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Save and submit send the editor's raw text, not the trimmed cache; an empty text
                // stops in upLoadFileIDContent with a toast.
                String content = holder.edittext.getText().toString();
                upLoadFileIDContent(UPLOAD_TYPE_TEXT_SAVE,content,item);
              }
            });

            holder.submit.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                String content = holder.edittext.getText().toString();
                upLoadFileIDContent(UPLOAD_TYPE_TEXT_SUBMIT,content,item);
              }
            });

            // The file heading and list are hidden when no visible files remain after filtering.
            if(adapter.getItemCount() == 0 ){
              holder.fileitle.setVisibility(View.GONE);
              holder.piclist.setVisibility(View.GONE);
            }else {
              holder.fileitle.setVisibility(View.VISIBLE);
              holder.piclist.setVisibility(View.VISIBLE);
            }

            // Same caching as the draft: the global block list is seeded from the step only when
            // empty and is shown as a placeholder text when still empty.
            if(CMGlobal.getInstance().blockData.sBlockList.equals(""))
              CMGlobal.getInstance().blockData.sBlockList = item.GetBlockList();
            holder.lock_list.setText(CMGlobal.getInstance().blockData.sBlockList.equals("")?getString(R.string.justempty):CMGlobal.getInstance().blockData.sBlockList);
            holder.setlocklayout.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // The edit screen returns COLUMN_BLOCKLIST, on which onFragmentResult redraws the
                // cards.
                CMShieldFragment cmShieldFragment = CMShieldFragment.newInstance(mActivityId,item.GetID(),mStuId,SHIELD_EDIT,item.GetTitle());
                ((BaseActivity)getActivity()).startDialogFragmentForResult(cmShieldFragment,COLUMN_BLOCKLIST,CMColumnsFragment.this);
              }
            });
        }else { //其他状态
          // The card before this one; getItem returns null when pos is 0 or less, which happens
          // for the first step (position 1).
          int pos = position -1;
          final TFormItem lastItem = getItem(pos);

          if(lastItem != null){
            // Outside tutoring, a pending step that follows a student's text_file step is hidden
            // entirely.
            if(ISFromTutor.equals("0")&& (item.GetStatus()==0) && (lastItem.GetIdentity().contains("学员"))&&(lastItem.GetFlag().equals("text_file")) ){ //状态是已撤消的，不做表现
              holder.itemView.setVisibility(View.GONE);
              return;
            }else {
              holder.itemView.setVisibility(View.VISIBLE);
              holder.textlayout_no.setVisibility(View.GONE);
              holder.textlayout_yes.setVisibility(View.GONE);
              holder.status_complete.setVisibility(View.VISIBLE);
              holder.status_nocomplete.setVisibility(View.GONE);
              holder.status_complete.setSelected(true);

              // Any other state shows the step as waiting, with the reject history link when it
              // has rejections.
              holder.daoshiloading_layout.setVisibility(View.VISIBLE);
              holder.title.setText(item.GetTitle());
              holder.reject.setVisibility(item.GetRejectCount()==0 ? View.GONE:View.VISIBLE);
              holder.reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  showRejectList(item.GetID(),item.GetColumnID(),mStuId,mActivityId,mCycleId,item.GetTitle());
                }
              });

              if( ISFromTutor.equals("1") && item.GetIdentity().contains("学员") ){  //是从微导学进入而且是学员
                holder.daoshiloading_text.setText(getString(R.string.xueyuanloading_text));
              }else {
                holder.daoshiloading_text.setText(getString(R.string.daoshiloading_text));
              }
            }
          }else{
            // A null previous item at pos 0 means this is the first step, which still shows the
            // waiting state; any other null previous item hides the card.
            if(pos == 0){ //如果教师工作流任务第一条被撤消，显示等待导师处理的状态，用于针对学生进入的情况
              holder.itemView.setVisibility(View.VISIBLE);
              holder.textlayout_no.setVisibility(View.GONE);
              holder.textlayout_yes.setVisibility(View.GONE);
              holder.status_complete.setVisibility(View.VISIBLE);
              holder.status_nocomplete.setVisibility(View.GONE);
              holder.status_complete.setSelected(true);

              holder.daoshiloading_layout.setVisibility(View.VISIBLE);
              holder.title.setText(item.GetTitle());
              holder.reject.setVisibility(item.GetRejectCount()==0 ? View.GONE:View.VISIBLE);
              holder.reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  showRejectList(item.GetID(),item.GetColumnID(),mStuId,mActivityId,mCycleId,item.GetTitle());
                }
              });

              if( ISFromTutor.equals("1") && item.GetIdentity().contains("学员") ){  //是从微导学进入而且是学员
                holder.daoshiloading_text.setText(getString(R.string.xueyuanloading_text));
              }else {
                holder.daoshiloading_text.setText(getString(R.string.daoshiloading_text));
              }
            }else {
              holder.itemView.setVisibility(View.GONE);
            }
            return  ;
          }
        }
      }else if (holder2 instanceof SurveyHolder){
        // Survey cards follow the same states as text cards, but the editable state requires
        // status 0 only, not 0 or 3.
        final TFormItem item = getItem(position);
        if(item == null)
          return ;

        final SurveyHolder holder =(SurveyHolder)holder2;
        holder.itemView.setSelected(false);
        holder.location.setVisibility(View.GONE);
        holder.itemView.setVisibility(View.VISIBLE);
        holder.desc.setVisibility(View.VISIBLE);
        holder.lock_layout.setVisibility(View.GONE);
        if(item.GetStatus() == 0 && item.GetSubmitName().equals(myName)){ //未提交且处于我提交的状态
            holder.itemView.setSelected(true);
            holder.location.setVisibility(View.VISIBLE);
            holder.status_complete.setVisibility(View.GONE);
            holder.status_nocomplete.setVisibility(View.VISIBLE);
            holder.status_nocomplete.setSelected(false);
            holder.contentlayout.setVisibility(View.VISIBLE);
            holder.daoshiloading_layout.setVisibility(View.GONE);
            holder.title.setText(item.GetTitle());
            // The description fills the question count and completed count into a formatted
            // string.
            holder.desc.setText(Html.fromHtml(getString(R.string.survey_detail1,item.GetQuestionCount(),item.GetCompeteCount())));
            holder.evlaution.setVisibility(View.VISIBLE);
            holder.submittime.setVisibility(View.GONE);

            // Shares the global block-list cache with the text cards.
            if(CMGlobal.getInstance().blockData.sBlockList.equals(""))
              CMGlobal.getInstance().blockData.sBlockList = item.GetBlockList();

            holder.setlocklayout.setVisibility(View.VISIBLE);
            holder.lock_list.setText(CMGlobal.getInstance().blockData.sBlockList.equals("")?getString(R.string.justempty):CMGlobal.getInstance().blockData.sBlockList);
            holder.edit_look.setText(getString(R.string.deletemember));
            holder.setlocklayout.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                CMShieldFragment cmShieldFragment = CMShieldFragment.newInstance(mActivityId,item.GetID(),mStuId,SHIELD_EDIT,item.GetTitle());
                ((BaseActivity)getActivity()).startDialogFragmentForResult(cmShieldFragment,COLUMN_BLOCKLIST,CMColumnsFragment.this);
              }
            });

            holder.evlaution.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Opens the survey as a dialog fragment; on RESULT_OK onFragmentResult passes the
                // result up and reloads the step list.
                CMSurveyMedelFragment cmColumnsFragment = CMSurveyMedelFragment.newInstance(1, 5,mActivityId,item.GetColumnID(), item.GetID(),mCycleId,mStuId,null,FORM_SURVEW_FLAG);
                ((BaseActivity) getActivity()).startDialogFragmentForResult(cmColumnsFragment, SURVEY_REQUEST,CMColumnsFragment.this);
                return;
              }
            });
        }
        else {
          if(item.GetStatus() == 1){ //处于查看
            holder.status_complete.setVisibility(View.GONE);
            holder.status_nocomplete.setVisibility(View.VISIBLE);
            holder.status_nocomplete.setSelected(true);
            holder.contentlayout.setVisibility(View.VISIBLE);
            holder.daoshiloading_layout.setVisibility(View.GONE);
            holder.title.setText(item.GetTitle());
            holder.desc.setText(Html.fromHtml(getString(R.string.survey_detail1,item.GetQuestionCount(),item.GetCompeteCount())));

            holder.evlaution.setVisibility(View.GONE);
            holder.submittime.setVisibility(View.VISIBLE);
            holder.submittime.setText(getContext().getString(R.string.form_text_submit_time,item.GetCompeteTime()));

            // A step blocked for the current user hides its description and shows the lock notice;
            // the tap handler below then does nothing.
            if(item.GetBlockMe().equals("1")){  //被本人屏蔽了
              holder.desc.setVisibility(View.GONE);
              holder.lock_layout.setVisibility(View.VISIBLE);
            }

            holder.divider_setlocklayout.setVisibility(item.GetSubmitName().equals(myName)?View.VISIBLE:View.GONE);
            holder.setlocklayout.setVisibility(item.GetSubmitName().equals(myName)?View.VISIBLE:View.GONE);
            holder.lock_list.setText(item.GetBlockList().equals("")?getString(R.string.justempty):item.GetBlockList());
            // In read-only mode the link text switches to preview, and it appears only when the
            // step has a block list.
            holder.edit_look.setText(getString(R.string.form_file_preview));

            holder.edit_look.setVisibility(item.GetBlockList().equals("")?View.GONE:View.VISIBLE);
            holder.setlocklayout.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if(item.GetBlockList().equals("")){
                  return;
                }
                CMShieldFragment cmShieldFragment = CMShieldFragment.newInstance(mActivityId,item.GetID(),mStuId,SHIELD_VIEW,item.GetTitle());
                ((BaseActivity)getActivity()).PushFragmentToDetails(cmShieldFragment);
              }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if(item.GetBlockMe().equals("1")){
                  return;
                }
                // Opens the survey page, with the URL formatted through CMGeneral, and pops
                // everything else in the details stack.
                CMWmlMycenterFragment cmContentFragment = CMWmlMycenterFragment.newInstance(new CMGeneral().FormatUrlBySID(item.GetSurveyUrl()));
                ((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(cmContentFragment);
              }
            });
          }else{  //其他人处于提交
            // Same rule as the text card: a pending step after a student's text_file step is
            // hidden outside tutoring; otherwise a waiting card is shown.
            int pos = position -1;
            final TFormItem lastItem = getItem(pos);
            if(lastItem != null){
              if(ISFromTutor.equals("0")&& (item.GetStatus()==0) && lastItem.GetIdentity().contains("学员") &&lastItem.GetFlag().equals("text_file")){ //状态是已撤消的，不做表现
                holder.itemView.setVisibility(View.GONE);
              }else { //没有被撤消，显示提交中的状态
                holder.itemView.setVisibility(View.VISIBLE);
                holder.status_complete.setVisibility(View.VISIBLE);
                holder.status_nocomplete.setVisibility(View.GONE);
                holder.status_complete.setSelected(true);
                holder.contentlayout.setVisibility(View.GONE);
                holder.daoshiloading_layout.setVisibility(View.VISIBLE);
                holder.title.setText(item.GetTitle());
                holder.reject.setVisibility(item.GetRejectCount()==0 ? View.GONE:View.VISIBLE);
                holder.reject.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    showRejectList(item.GetID(),item.GetColumnID(),mStuId,mActivityId,mCycleId,item.GetTitle());
                  }
                });
                if( ISFromTutor.equals("1") && item.GetIdentity().contains("学员") ){  //是从微导学进入而且是学员
                  holder.daoshiloading_text.setText(getString(R.string.xueyuanloading_text));
                }else {
                  holder.daoshiloading_text.setText(getString(R.string.daoshiloading_text));
                }
              }
            }else{ //是第一条被不可见
              // As for text cards, only a missing previous item at pos 0 (the first step) shows
              // the waiting state; other cases hide the card.
              if(pos == 0) { //如果教师工作流任务第一条被撤消，显示等待导师处理的状态，用于针对学生进入的情况
                holder.itemView.setVisibility(View.VISIBLE);
                holder.status_complete.setVisibility(View.VISIBLE);
                holder.status_nocomplete.setVisibility(View.GONE);
                holder.status_complete.setSelected(true);
                holder.contentlayout.setVisibility(View.GONE);
                holder.daoshiloading_layout.setVisibility(View.VISIBLE);
                holder.title.setText(item.GetTitle());
                holder.reject.setVisibility(item.GetRejectCount()==0 ? View.GONE:View.VISIBLE);
                holder.reject.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    showRejectList(item.GetID(),item.GetColumnID(),mStuId,mActivityId,mCycleId,item.GetTitle());
                  }
                });
                if( ISFromTutor.equals("1") && item.GetIdentity().contains("学员") ){  //是从微导学进入而且是学员
                  holder.daoshiloading_text.setText(getString(R.string.xueyuanloading_text));
                }else {
                  holder.daoshiloading_text.setText(getString(R.string.daoshiloading_text));
                }
              }else {
                holder.itemView.setVisibility(View.GONE);
              }
            }
          }
        }
      }
      else if (holder2 instanceof IndicateHolder){

        // Categories are cast to TFormDetailCategoryItem; the title is set before the cmTaskList
        // check so titles show even before the step list exists.
        IndicateHolder holder =(IndicateHolder)holder2;
        TFormDetailCategoryItem item = (TFormDetailCategoryItem) mTopList.GetItem(position);
        holder.title.setText(item.GetTitle());
        if (cmTaskList == null)
          return ;

        holder.txt1.setVisibility(View.VISIBLE);
        holder.txt2.setVisibility(View.VISIBLE);
        holder.txt3.setVisibility(View.VISIBLE);
        holder.arrow.setVisibility(View.VISIBLE);

        // The first category hides its leading connector and the last hides its trailing
        // connectors and arrow; a single category counts as first, so it keeps the trailing ones.
        if(position==0){
          holder.txt1.setVisibility(View.GONE);
        }else if(position==(mTopList.GetItemCount()-1)){ //如果为完成节点则去除显示标志
          holder.txt2.setVisibility(View.GONE);
          holder.txt3.setVisibility(View.GONE);
          holder.arrow.setVisibility(View.GONE);
        }

        // Current step index, computed with the same rule as initTopUI. Example: 5 steps and the
        // rule not met give pos 4, so categories 0 to 3 are dark, 4 is highlighted and any after
        // are light.
        int pos  = 0;
        pos = cmTaskList.size()-1 < 0 ? 0 : cmTaskList.size()-1;

        if(cmTaskList.size()>=2){
          TFormItem lastItemData = cmTaskList.get(cmTaskList.size()-2);
          TFormItem lastLastItemData = cmTaskList.get(cmTaskList.size()-1);
          if(ISFromTutor.equals("0")&& ((lastLastItemData.GetStatus()==0) && lastItemData.GetIdentity().contains("学员") &&lastItemData.GetFlag().equals("text_file"))&&pos!=0 ){
            pos = pos -1;
          }
        }

        if (position < pos) {
          holder.title.setTextColor(getResources().getColor(R.color.text_dark));
        } else if (position == pos) {
          holder.title.setTextColor(getResources().getColor(R.color.theme_light));
        } else {
          holder.title.setTextColor(getResources().getColor(R.color.text_light));
        }
      }

    }

    /**
     * Accessors for the pending upload's title and column id, used by the result handlers outside
     * the adapter.
     */
    public void setTempFileTitle(String title){
      tepFileTitle = title;
    }

    public String getTempFileTitle(){
      return tepFileTitle;
    }

    public void setTempColumnID(String ID){
      tepColumnId = ID;
    }

    public String getTempColumnID(){
      return tepColumnId;
    }

    /**
     * Translates a column position to a step index by subtracting one; positions 0 and below
     * return null.
     */
    public TFormItem getItem(int position) {
      if (position <= 0) {
        return null;
      }
      return cmTaskList.get(position - 1);
    }

    /**
     * Replaces the category list and redraws; getItemCount reads it directly.
     */
    public void setTopData(TFormDetailItem topData) {
      mTopList = topData;

      notifyDataSetChanged();
    }

    /**
     * Column mode adds one row for the placeholder. Example: 3 steps give 4 rows, positions 1 to 3
     * holding steps 0 to 2.
     */
    @Override
    public int getItemCount() {
      if(currentType==VIEW_TYPE_INDICATE){
        return (mTopList == null) ? 0 : mTopList.GetItemCount();
      }else {
        return (cmTaskList == null) ? 0 : cmTaskList.size() + 1; // 添加第一个占位
      }
    }

    /**
     * Position 0 is always the placeholder; "survey" steps get survey cards and every other flag,
     * including "text_file", gets a text card.
     */
    @Override
    public int getItemViewType(int position) {
      if(currentType == VIEW_TYPE_COLUMNS){
        if(position==0){
          return VIEW_TYPE_ZAHNWEI;
        }
        TFormItem item = getItem(position);
        String type = item.GetFlag();
        if (type.equals("survey")) {
          return VIEW_TYPE_SURVEY;
        } else if(type.equals("text_file")){
          return VIEW_TYPE_TEXT_FILE;
        }else {
          return VIEW_TYPE_TEXT_FILE;
        }
      }else {
        return VIEW_TYPE_INDICATE;
      }
    }

    /**
     * 提交内容
     * @param type 保存或提交
     * @param content 内容
     * @param item 当前节点
     */
    private void upLoadFileIDContent(String type,String content,final TFormItem item){
      // Asks for confirmation before sending; an empty text shows a notice and no dialog.
      int title;
      title = type.equals(UPLOAD_TYPE_TEXT_SAVE)?R.string.form_file_save_title:R.string.form_flie_submit_title;

      if(TextUtils.isEmpty(content)) {
        toastShow(getContext().getString(R.string.notice_form_content));
        return;
      }else {
        DialogUtils.createAlertDialog(getActivity())
          .setMessage(title)
          .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              //用完后清除缓存
              CMGlobal.getInstance().cmFormGuaideData.content = "";
              // Caches are cleared when the user confirms, before the request result is known.
              CMGlobal.getInstance().blockData.sBlockList = "";

              // Save sets clickFrom 4 and sends without a wait dialog. Submit sets clickFrom 5,
              // sets the re-edit flag to "1" so a later rejection of this step opens in re-edit
              // mode, and shows a wait dialog whose cancel stops a running request.
              if(type.equals(UPLOAD_TYPE_TEXT_SAVE)){
                clickFrom = 4;
                cmTaskList.SaveFormFile(mActivityId,mCycleId,item.GetID(),mStuId,content);
              }else {
                clickFrom = 5;
                CMGlobal.getInstance().cmFormGuaideData.isShowReEdit="1";
                cmTaskList.SubmitFormFile(mActivityId,mCycleId,item.GetID(),mStuId,content);
                startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                    if (cmTaskList.IsRunning())
                      cmTaskList.Cancel();
                  }
                });
              }

            }
          }).setNegativeButton(R.string.cancel, null)
          .show();
      }
    }
  }

  /**
   * Handles results from fragments started through BaseActivity: a picked photo, the camera
   * request 11, a finished survey and an edited block list. Uploads use the title saved when the
   * add button was tapped.
   */
  @Override
  public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TO_PHOTOPICK) {
      if (data != null) {

        ArrayList<Photo> photos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
        // Only the first selected photo is uploaded.
        cmTaskList.UploadFile(photos.get(0).getPath(), mColumnsAdapter.getTempFileTitle());
        startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            if (cmTaskList.IsRunning())
              cmTaskList.Cancel();
          }
        });
      }
    } else if (requestCode == 11) // 拍照上传
    {
      // The capture path is read before the result check so that a cancelled capture's file can be
      // deleted.
      String path = captureManager.getCurrentPhotoPath();
      if (resultCode == Activity.RESULT_OK) {
        cmTaskList.UploadFile(path, mColumnsAdapter.getTempFileTitle());
        startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            if (cmTaskList.IsRunning())
              cmTaskList.Cancel();
          }
        });
      } else {
        File file = new File(path);
        if (file.exists())
          file.delete();
      }
    } else if (resultCode == Activity.RESULT_OK && requestCode == SURVEY_REQUEST) {
      ((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK);

      if (getView() != null) {
        getView().post(new Runnable() {
          @Override
          public void run() {
            getColumnsList();
          }
        });
      }

    }else if(resultCode == Activity.RESULT_OK && requestCode == COLUMN_BLOCKLIST) {
      // Redraws the cards so the block list cached in CMGlobal is shown.
      mColumnsAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Opens the tutor's reject panel. Cancel clears the text and closes it; confirm sets clickFrom 2
   * and sends the trimmed reason, and on success OnRequestFinish closes the panel and reloads the
   * list.
   */
  private void showRejectReasonLayout(final String currentID,final String rejectID,final String activityid,final String mCycleId){
    rejectreasonlayout.setVisibility(View.VISIBLE);
    // The counter starts at 0 out of 200 and follows the text length as it changes.
    edittextreason_length.setText(Html.fromHtml(getString(R.string.content_continue,0,200)));
    edittextreason.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        edittextreason_length.setText(Html.fromHtml(getString(R.string.content_continue,editable.length(),200)));
      }
    });

    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        edittextreason.setText("");
        rejectreasonlayout.setVisibility(View.GONE);
      }
    });

    sure.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickFrom = 2;
        String content = edittextreason.getText().toString().trim();
        // An empty or all-space reason shows a notice and sends nothing.
        if(TextUtils.isEmpty(content)){
          toastShow(R.string.rejectbytutor_content);
          return;
        }

        cmTaskList.RejectColumn(currentID,rejectID,activityid,mCycleId,content);
      }
    });
  }

  /**
   * Receives step list results. Both adapters are redrawn, the indicator is realigned and the
   * column list scrolls to its last row, e.g. 4 steps give 5 rows and the scroll target 4.
   */
  @Override
  public void OnUpdateDataFinish(int result) {
    // The wait dialog is closed before the view check, so it closes even when the view is gone.
    cancelWait();
    if(getView() == null)
      return ;

    if (mColumnsAdapter != null) {
      mColumnsAdapter.notifyDataSetChanged();
    }

    if (mIndicateAdapter != null) {
      mIndicateAdapter.notifyDataSetChanged();
    }

    initTopUI();

    getView().post(new Runnable() {
      @Override
      public void run() {
        columnsList.smoothScrollToPosition(mColumnsAdapter.getItemCount()-1);
      }
    });

    // The message is shown for every result, after the UI updates.
    showCallbackMsg(result);
  }

  @Override
  public void OnUpdateDataProgress(int progress) {

  }

  /**
   * Receives results of save, submit, reject and upload actions; follow-ups run only on result 0
   * and are chosen by clickFrom.
   */
  @Override
  public void OnRequestFinish(int result) {
    cancelWait();

    if(result==0){

      // An added file only needs a redraw and clearing of the pending title; reject, save, submit
      // and the default value reload the whole list.
      if(clickFrom == 1){//新增
        toastShow(getActivity().getString(R.string.learnapplication_sure));
        mColumnsAdapter.setTempFileTitle("");
        mColumnsAdapter.setTempColumnID("");
        mColumnsAdapter.notifyDataSetChanged();
      }else if(clickFrom == 2){//驳回
        rejectreasonlayout.setVisibility(View.GONE);
        getColumnsList();
      }else {
        if(clickFrom==4){//保存
          toastShow(getActivity().getString(R.string.save_success));
        }
        getColumnsList();
      }
      // clickFrom is reset only on success, so after a failure it keeps the last action's value.
      clickFrom = 0;
    }
    showCallbackMsg(result);
  }

  /**
   * Detaches the request listeners so late results do not reach a destroyed view, drops the lists
   * and adapters, and clears the global form caches, so the next opening fetches the categories
   * again and seeds the draft from the server.
   */
  @Override
  public void onDestroyView() {
    if (uploadData != null) {
      uploadData = null;
    }

    if (cmTaskList != null) {
      cmTaskList.SetListener(null, null);
    }

    if (mDetail != null) {
      mDetail.SetListener(null);
    }

    if(dataList!=null){
      dataList.clear();
      dataList = null;
    }

    if (oneToOneTutoringList != null) {
      oneToOneTutoringList.Cancel();
      oneToOneTutoringList.SetListener(null);
      oneToOneTutoringList = null;
    }

    if (columnsList != null) {
      columnsList.setAdapter(null);
      columnsList = null;
    }

   if (mColumnsAdapter != null) {
      mColumnsAdapter = null;
    }

   CMGlobal.getInstance().cmFormGuaideData.myFormItem = null;
   CMGlobal.getInstance().cmFormGuaideData.content = "";
   CMGlobal.getInstance().blockData.sBlockList = "";

    super.onDestroyView();
  }

  //第三方工具请求 选择文件上传
  private void chooseFileUpload() {
    // Opens the system picker for one openable document. EXTRA_MIME_TYPES lists the accepted
    // types, and the result returns to this fragment's onActivityResult with
    // REQUEST_TO_STOREFILES, not to onFragmentResult.
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("application/*;image/*");
    String[] mimeTypes={DOC,DOCX,PDF,PPT,PPTX,XLS,XLSX_EXCEL,XLSX,JPEG,PNG};
    intent.putExtra(Intent.EXTRA_MIME_TYPES,mimeTypes);

    startActivityForResult(intent, REQUEST_TO_STOREFILES);
  }

  /**
   * Resolves the picked Uri to a file path, checks its extension and uploads it under the pending
   * title.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
      //文件类型的处理
    if(resultCode==Activity.RESULT_OK && requestCode ==REQUEST_TO_STOREFILES) {
      Uri uri = data.getData();
      String path = "";
      // A file Uri already holds the path; other schemes are resolved through FileUtils, with a
      // separate method for API 19 and below.
      if ("file".equalsIgnoreCase(uri.getScheme())) {
        path = uri.getPath();
      } else {        //4.4以后  一定判断下API
        if (Build.VERSION.SDK_INT > 19) {
          path = FileUtils.getPath(getContext(), uri);
        } else {     //4.4以下下系统调用方法
          path = FileUtils.getRealPathFromURI(getContext(), uri);
        }
      }

      // Only the lower-cased copy is checked; the path is uploaded as returned. Example:
      // "/sdcard/Report.PDF" passes because ".pdf" matches.
      String chooseFilePath = path.toLowerCase();
      boolean isSuurport = checkFileType(chooseFilePath);
      if(isSuurport==false){
        Toast.makeText(getContext(),getString(R.string.file_unsurport),Toast.LENGTH_SHORT).show();
        return;
      }

      cmTaskList.UploadFile(path, mColumnsAdapter.getTempFileTitle());
    }
  }

  /**
   * Returns true on the first listed suffix the path ends with, so ".jpeg" and ".jpg" files are
   * both accepted.
   */
  private boolean checkFileType(String chooseFilePath) {
    for(String suffix:fileSuffix){
      if(chooseFilePath.endsWith(suffix)){
        return true;
      }
    }

    return false;
  }

  /**
   * Builds annex items for positions 0 to piccount-1 of one form item; positions for which
   * GetFormItem returns false are skipped, so the list can be shorter than piccount.
   */
  public List<TFormAnnexItem> getLocalListPhotos(int currentItem,int piccount) {
    List<TFormAnnexItem> imgList = new ArrayList<TFormAnnexItem>();

    for (int i = 0; i < piccount; i++) {
      TFormAnnexItem item = new TFormAnnexItem();
      TFormPathItem itemData = new TFormPathItem();

      if (oneToOneTutoringList.GetFormItem(currentItem, i, itemData) == false)
        continue;

      item.SetID(itemData.GetFileId());
      item.SetName(itemData.GetFileName());
      item.SetImgUrl(itemData.GetUrl());
      item.SetType(itemData.GetFlag());

      imgList.add(item);
    }
    return imgList;
  }

  /**
   * Opens the reject history panel with a bottom-up animation and a darker status bar. Returns at
   * once when the panel layout is missing or already visible, so repeated taps do nothing while it
   * is open.
   */
  public void showRejectList(String ID,String currentColumnID,String myStuId,String mActivityId,String mCycleId,String FileTitle) {
    if(getView().findViewById(R.id.rejectLayout) == null
      ||getView().findViewById(R.id.rejectLayout).getVisibility() == View.VISIBLE)
      return ;

    FragmentManager fm = getChildFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    CMRejectListFragment cmRejectListFragment = CMRejectListFragment.newInstance(ID,currentColumnID,myStuId,mActivityId,mCycleId,FileTitle);
    transaction.setTransition(FragmentTransaction.TRANSIT_NONE);

    // A fixed tag lets a later call find the same child fragment and reuse it.
    String contentFragmentTag = "CMColumnsFragment:content:2131756341";
    // The first call adds the list fragment; later calls reattach the existing one and pass it the
    // new ids.
    if(fm.findFragmentByTag(contentFragmentTag) == null){
      transaction.add(R.id.rejectContent, cmRejectListFragment, contentFragmentTag);
    }else if(fm.findFragmentByTag(contentFragmentTag) instanceof  CMRejectListFragment){
      CMRejectListFragment fragment = (CMRejectListFragment)fm.findFragmentByTag(contentFragmentTag);

      transaction.attach(fragment);
      fragment.updateData(ID,currentColumnID,myStuId,mActivityId,mCycleId);
    }
    // Allows the commit even after the host has saved its state.
    transaction.commitAllowingStateLoss();
    System.gc();

    //动画
    LocalAnimationUtils.enterBottom2Up(getView().findViewById(R.id.rejectLayout));
    StatusBarUtil.setColor(getActivity(),getResources().getColor(R.color.common_bg_black_alpha3));
  }

  /**
   * Reverses the panel animation and restores the status bar colour; the child fragment stays, so
   * the next showRejectList finds it by tag.
   */
  public void closeRejectList() {
    LocalAnimationUtils.leaveUp2Bottom(getView().findViewById(R.id.rejectLayout));
    StatusBarUtil.setColor(getActivity(),getResources().getColor(R.color.theme_white));
  }

  /**
   * Makes the status bar translucent, which is why onActivityCreated pads the title bar by its
   * height.
   */
  @Override
  protected void setStatusBar() {
    StatusBarUtil.setTranslucent(getActivity(),0,false);
  }

  /**
   * The sheet's adapter and callbacks are built only on the first call; later calls create a new
   * dialog around the same adapter.
   */
  private void showBottomSheetDialog(Context context) {
    if (sheetDialog == null) {
      XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
          // The album entry opens the file picker and the take entry starts the permission check
          // that leads to the camera; the sheet is dismissed after either.
          switch (bottomSheetAdapter.getItem(position)) {
            case R.string.photo_from_ablum: {//选择文件上传
              chooseFileUpload();
            }
            break;
            case R.string.photo_take_upload: {//从相机上传
              inspectPermission();

            }
            break;
          }
          sheetDialog.dismiss();
        }
      };

      // Sets each button's label from the string id the adapter holds at that position.
      callBack = new DialogUtils.BottomBindViewCallBack() {
        @Override
        public void onBindViewHolder(DialogUtils.BottomSheetHolder holder, int position) {
          holder.btn.setSelected(false);
          switch (bottomSheetAdapter.getItem(position)) {
            case R.string.photo_from_ablum: {
              holder.btn.setText(R.string.photo_from_ablum);
            }
            break;
            case R.string.photo_take_upload: {
              holder.btn.setText(R.string.photo_take_upload);
            }
            break;
          }
        }
      };

      bottomSheetAdapter = new DialogUtils.BottomSheetAdapter(context, onItemClickListener, uploadStrIds, callBack);
    }

    sheetDialog = DialogUtils.createBottomSheetDialogWithTitle(context, bottomSheetAdapter, getString(R.string.formdetail_upload_pic));
    bottomSheetAdapter.updateStrId(uploadStrIds);
    sheetDialog.show();
  }

  /**
   * Created on the first showBottomSheetDialog call; its null check decides whether the adapter
   * must still be built.
   */
  private BottomSheetDialogCustom sheetDialog = null;
  DialogUtils.BottomBindViewCallBack callBack = null; // 底部弹窗回调
  /**
   * Sheet entries in display order: camera first, then the file picker.
   */
  int[] uploadStrIds = new int[]{R.string.photo_take_upload, R.string.photo_from_ablum};

  /**
   * 权限检查
   */
  private void inspectPermission() {
    // A new capture manager is made on every request, so onFragmentResult reads the path of the
    // latest capture. Request code 0 matches the case in mPermissionGrant.
    captureManager = new ImageCaptureManager(getActivity());
    PermissionUtils.requestPermission(getActivity(), 0, mPermissionGrant);
  }

  /**
   * Forwards permission results to PermissionUtils, which calls back into mPermissionGrant.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults,
      mPermissionGrant);
  }

  /**
   * On grant for code 0 it starts the capture intent through BaseActivity with code 11, which
   * onFragmentResult handles. If the intent cannot be made, the IOException is printed and nothing
   * starts. Denial calls finish() instead of opening the camera.
   */
  private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
    @Override
    public void onPermissionGranted(int requestCode) {
      switch (requestCode) {
        case 0:
          try {
            Intent intent = captureManager.dispatchTakePictureIntent();
            ((BaseActivity) getActivity()).startFragmentForResult(intent, 11, CMColumnsFragment.this);

          } catch (IOException e) {
            e.printStackTrace();
          }
          break;
      }
    }

    @Override
    public void onPermissionDenied() {
      finish();
    }
  };

}
