/*
 * Static helpers used across the app. They parse server timestamps and turn them into relative or
 * locale-aware display strings. They map type and flag strings from QR codes, menus, banners and
 * notices to the BaseFragment to show, and pick icon resource ids. They also build styled comment
 * text and handle bitmaps, Fresco image views, password rules and small numeric conversions. The
 * class keeps no mutable state of its own; the fragment factories reset cached fields on the
 * CMGlobal singleton before building a fragment and read configuration through CMSettings and
 * CMMyInfo. Some helpers feed others: isNumeric guards the month lookup in convertTimeRules,
 * cutFromFullName backs splitFromFullname and shortFromFullname, and checkApkExist decides the
 * coursewetools branch of getFragmentWithFlag.
 */
package com.soldenor.mlplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMBrowserNewFragment;
import com.soldenor.mlplayer.CMCertificateListFragment;
import com.soldenor.mlplayer.CMCommonOpenUrlFragment;
import com.soldenor.mlplayer.CMContactsFragment;
import com.soldenor.mlplayer.CMCourseByFlagFragment;
import com.soldenor.mlplayer.CMCourseDownloadFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMExamCenterFragment;
import com.soldenor.mlplayer.CMFavoriteFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMIDPFragment;
import com.soldenor.mlplayer.CMLearnCreditRecordListFragment;
import com.soldenor.mlplayer.CMLearnTimeRecordListFragment;
import com.soldenor.mlplayer.CMLearningCalendarFragment;
import com.soldenor.mlplayer.CMLearningProjectComprehensive;
import com.soldenor.mlplayer.CMLearningProjectDetailFragment;
import com.soldenor.mlplayer.CMLearningProjectFragment;
import com.soldenor.mlplayer.CMLiveListFragment;
import com.soldenor.mlplayer.CMMyStatisticFragment;
import com.soldenor.mlplayer.CMNewWmlFragment;
import com.soldenor.mlplayer.CMPrizeDrawFragment;
import com.soldenor.mlplayer.CMPushMsgFragment;
import com.soldenor.mlplayer.CMQAListFragment;
import com.soldenor.mlplayer.CMQDetailFragment;
import com.soldenor.mlplayer.CMRecentContentFragment;
import com.soldenor.mlplayer.CMShakeFragment;
import com.soldenor.mlplayer.CMStatisticFragment;
import com.soldenor.mlplayer.CMStudyTimeNewFragment;
import com.soldenor.mlplayer.CMSurveyMedelFragment;
import com.soldenor.mlplayer.CMSurveyReportFragment;
import com.soldenor.mlplayer.CMTaskListFragment;
import com.soldenor.mlplayer.CMTopicFragment;
import com.soldenor.mlplayer.CMWeToolsFragment;
import com.soldenor.mlplayer.CMWmlFragment;
import com.soldenor.mlplayer.CMWmlMycenterFragment;
import com.soldenor.mlplayer.ItemAdapter;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.challenge.CMChallengeInfoFragment;
import com.soldenor.mlplayer.challenge.CMChallengeListFragment;
import com.soldenor.mlplayer.coreading.CMReadindFragment;
import com.soldenor.mlplayer.credit.CMCreditMallGoodsListFragment;
import com.soldenor.mlplayer.credit.CMCreditMallMyGoldListFragment;
import com.soldenor.mlplayer.credit.CMCreditMyRecordListFragment;
import com.soldenor.mlplayer.forum.CMMyPostListFragment;
import com.soldenor.mlplayer.forum.CMPostInfoFragment;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.hudong.FaceUtils;
import com.soldenor.mlplayer.lecturer.CMLecturerMaterialListFragment;
import com.soldenor.mlplayer.lecturer.CMLecturerQualificationListFragment;
import com.soldenor.mlplayer.lecturer.CMNewLecturerInfoFragment;
import com.soldenor.mlplayer.specialtopic.CMSpecialTopicDetailsFragment;
import com.soldenor.mlplayer.specialtopic.CMSpecialTopicFragment;
import com.soldenor.mlplayer.subordinate.CMSubordinateListFragment;
import com.soldenor.mlplayer.teachform.CMFormGuideFragment;
import com.soldenor.mlplayer.train.CMApplyInfoFragment;
import com.soldenor.mlplayer.train.CMApplyListFragment;
import com.soldenor.mlplayer.train.CMMyTrainTabStripFragment;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.train.CMSignListFragment;
import com.soldenor.mlplayer.tutor.CMTutorCheckListFragment;
import com.soldenor.mlplayer.vote.CMVoteDetailsFragment;
import com.soldenor.mlplayer.vote.CMVoteListFragment;
import com.soldenor.wdxuexi.R;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

  /**
   * Date patterns for android.text.format.DateFormat or SimpleDateFormat. The same strings are
   * written out as literals in showTimeCompareNow and timeShowCompareNowMain rather than
   * referenced from here.
   */
  public static final String YEAR_TO_MIN = "yyyy-MM-dd kk:mm";
  public static final String YEAR_TO_DAY = "yyyy-MM-dd";
  public static final String MON_TO_MIN  = "MM-dd kk:mm";
  public static final String WEEK_TO_MIN = "EEEE kk:mm";
  public static final String HOUR_TO_MIN = "kk:mm";

  /**
   * Formats with a new SimpleDateFormat in the device's default time zone. The XXX field therefore
   * prints that zone's offset, such as +08:00, or Z when the offset is zero; the date is not
   * shifted to UTC first.
   */
  public static String toISO8601UTC(Date date) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
    return simpleDateFormat.format(date);
  }

  /**
   * Parses creatTime against several ISO-like patterns, then describes its age relative to now
   * using string resources. When no pattern matches, the original string is returned unchanged.
   * The referenced Context must still be alive whenever parsing succeeds, because every branch
   * dereferences reference.get().
   */
  public static String convertTimeRules(String creatTime, WeakReference<Context> reference) {

    // Null or empty input returns an empty string before any parsing, never null.
    if (android.text.TextUtils.isEmpty(creatTime)) {
      return "";
    }

    // English month names used only for the en-locale rewrite of the month-day result further
    // down. Index 0 is January, so a parsed month m maps to months[m - 1].
    String[] months =
        new String[] {"January", "February", "March", "April", "May", "June", "July", "August",
                      "September", "October", "November", "December"};
    Date stuDate = null;

    // Most specific pattern first: milliseconds plus an ISO offset. SimpleDateFormat.parse(String)
    // only needs a matching prefix, so trailing text after the pattern does not cause a failure.
    try {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
      stuDate = simpleDateFormat.parse(creatTime);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Each fallback runs only while stuDate is still null, so the first pattern that parses wins,
    // with the one exception noted below.
    if (stuDate == null) {
      try {
        // Same layout without an offset; the wall-clock time is read in the device's default time
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        stuDate = simpleDateFormat.parse(creatTime);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (stuDate == null) {
      try {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        stuDate = simpleDateFormat.parse(creatTime);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Unlike its neighbours, this attempt has no null check. It runs every time, and when it
    // succeeds it replaces whatever an earlier pattern produced. When it throws, stuDate keeps its
    // previous value.
    try {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
      stuDate = simpleDateFormat.parse(creatTime);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (stuDate == null) {
      try {
        // The trailing Z is matched as literal text, so the time is read in the default zone
        // rather than as UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        stuDate = simpleDateFormat.parse(creatTime);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (stuDate == null) {
      try {
        // Last resort for space-separated values with minute precision.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        stuDate = simpleDateFormat.parse(creatTime);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (stuDate != null) {
      Date date = new Date();

      //与当前的时间之差（秒）
      long nowBtimes = (date.getTime() - stuDate.getTime()) / 1000;

      // The thresholds cascade by unit: under 60 seconds, under 60 minutes, under 24 hours, under
      // 7 days. For example, 5400 seconds is 90 minutes, so it fails the minute test and yields
      // hours_ago with 1. Negative differences also land in this first branch.
      if (nowBtimes < 60) {

        creatTime = reference.get().getString(R.string.just);

      } else if (nowBtimes / 60 < 60) {//分钟

        creatTime = reference.get().getString(R.string.minutes_ago, (nowBtimes / 60));

      } else if (nowBtimes / 60 / 60 < 24) {//小时
        creatTime = reference.get().getString(R.string.hours_ago, (nowBtimes / 60 / 60));

      } else if (nowBtimes / 60 / 60 / 24 < 7) {//天
        creatTime = reference.get().getString(R.string.days_ago, (nowBtimes / 60 / 60 / 24));

      } else {

        // Older than a week: a different calendar year uses the YYYYMMDD resource pattern, and the
        // same year uses MMDD.
        if (date.getYear() != stuDate.getYear()) {

          creatTime =
              new SimpleDateFormat(reference.get().getString(R.string.YYYYMMDD)).format(stuDate);

        } else {
          SimpleDateFormat simpleMMDDFormat = new SimpleDateFormat(reference.get()
              .getString(R.string.MMDD));
          creatTime = simpleMMDDFormat.format(stuDate);
          // Splitting with limit -1 keeps empty trailing parts. The length check below therefore
          // passes only for exactly one dash-separated pair, as a month-day pattern produces.
          String str[] = creatTime.split("-", -1);

          // Matches any default locale whose string contains en, and rewrites only when the first
          // part is a numeric month from 1 to 12; for example, 03-15 becomes March 15. Other
          // locales keep the resource-formatted text.
          if (Locale.getDefault().toString().contains("en")) {
            if (str.length == 2 && Utils.isNumeric(str[0])) {
              if (Integer.parseInt(str[0]) >= 1 && Integer.parseInt(str[0]) <= 12) {

                creatTime = months[Integer.parseInt(str[0]) - 1] + " " + str[1];

              }
            }
          }
        }
      }
    }

    return creatTime;
  }

  /**
   * 格式化学习时间
   */
  public static String formatStudyTime(String studyTime) {

    // Null or empty input returns an empty string, and so does any value that fails to parse.
    if (android.text.TextUtils.isEmpty(studyTime)) {
      return "";
    }

    Date stuDate = null;
    try {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

      // Picks the pattern by length. Up to 16 characters, exactly the length of yyyy-MM-dd HH:mm,
      // parses without seconds; longer input expects a seconds field.
      if (studyTime != null && studyTime.length() <= 16) {

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

      }
      stuDate = simpleDateFormat.parse(studyTime);

    } catch (Exception e) {
      e.printStackTrace();
    }

    if (stuDate != null) {
      try {
        // Reformats with dots between the date parts and always includes seconds, which are 00
        // when the minute-precision pattern was used.
        SimpleDateFormat simpleMMDDFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        return simpleMMDDFormat.format(stuDate);

      } catch (Exception e) {
        e.printStackTrace();

      }
    }

    return "";
  }

  /**
   * Formats a Date relative to today by calendar fields, not elapsed time. Another year shows full
   * date and time, and more than 7 days back in the same year shows month and day. Two to 7 days
   * back shows the weekday, today shows only the time, and yesterday puts the yesterday string
   * before the time.
   */
  public static String showTimeCompareNow(Date time, Context context) {// 对时间的转化
    Calendar c = Calendar.getInstance();
    c.setTime(time);
    Calendar current = Calendar.getInstance();
    current.setTime(new Date());

    String format = "";
    String prex = "";

    if (current.get(Calendar.YEAR) != c.get(Calendar.YEAR)) {
      format = "yyyy-MM-dd kk:mm";
    } else {
      // DAY_OF_YEAR differences are only meaningful within one year, which the year check above
      // ensures. For example, today as day 100 and the time on day 95 gives 5, so the weekday
      // pattern is used.
      if (current.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR) > 7) {
        format = "MM-dd kk:mm";
      } else if (current.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR) > 1) {
        format = "EEEE kk:mm";
      } else {
        // Any difference of 1 or less that is not 0 reaches the yesterday prefix, including
        // negative differences for later days in the same year.
        if (current.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
          format = "kk:mm";
        } else {
          prex = context.getString(R.string.yesterday);
          format = "kk:mm";
        }
      }
    }
    return prex + android.text.format.DateFormat.format(format, time).toString();
  }

  /**
   * Same decision tree as showTimeCompareNow, except that yesterday returns the bare yesterday
   * string with no time attached.
   */
  public static String timeShowCompareNowMain(Date time, Context context) {// 对时间的转化
    Calendar c = Calendar.getInstance();
    c.setTime(time);
    Calendar current = Calendar.getInstance();
    current.setTime(new Date());

    String format = "";

    if (current.get(Calendar.YEAR) != c.get(Calendar.YEAR)) {
      format = "yyyy-MM-dd kk:mm";
    } else {
      if (current.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR) > 7) {
        format = "MM-dd kk:mm";
      } else if (current.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR) > 1) {
        format = "EEEE kk:mm";
      } else {
        if (current.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
          format = "kk:mm";
        } else {
          return context.getString(R.string.yesterday);
        }
      }
    }
    return android.text.format.DateFormat.format(format, time).toString();
  }
  
  /**
   * 比较两个时间是否是同年
   */
  
  public static boolean compileWithYear(String date1, String date2) {
	  // Empty input on either side counts as the same year. This is the only case where the method
	  // returns true without parsing.
	  if (TextUtils.isEmpty(date1)||TextUtils.isEmpty(date2)) {
		return true;
	}
	  
	  // Only the leading yyyy-MM-dd part must parse; a time after the date is ignored because
	  // parse accepts a prefix match.
	  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	  Date parseTime ;
	  Date endTime;
	  boolean isEarly = false;
	  
	  Calendar calendarPar;
	  Calendar calendarEnd;
	  
	  try {
		  parseTime  = format.parse(date1);
		  endTime = format.parse(date2);
		  
		   calendarPar = Calendar.getInstance();
		  calendarPar.setTime(parseTime); 
		  
		   calendarEnd = Calendar.getInstance();
		  calendarEnd.setTime(endTime); 
		  
		  // Despite the variable name, this holds whether both dates fall in the same calendar
		  // year. Any parse failure, including null input, is caught and returns false.
		  isEarly = calendarPar.get(Calendar.YEAR)==calendarEnd.get(Calendar.YEAR);
		  
	} catch (Exception e) {
		e.printStackTrace();
		return false;
	}
	  
	  return isEarly;
  }
  
  /**
   * Returns true when both strings name the same calendar day in yyyy-MM-dd form. Unlike
   * compileWithYear there is no empty-input shortcut, so empty or null strings fail to parse and
   * yield false.
   */
  public static boolean compileWithTime(String date1, String date2) {
	  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	  Date parseTime ;
	  Date endTime;
	  boolean isEarly = false;

	  Calendar calendarPar;
	  Calendar calendarEnd;
	  
	  try {
		  parseTime  = format.parse(date1);
		  endTime = format.parse(date2);
		  
		   calendarPar = Calendar.getInstance();
		  calendarPar.setTime(parseTime); 
		  
		   calendarEnd = Calendar.getInstance();
		  calendarEnd.setTime(endTime); 
		  
		  // Year, month and day of month are compared in the default time zone. Times of day are
		  // ignored, so two values on the same date at different hours still match.
		  isEarly = ((calendarPar.get(Calendar.YEAR)==calendarEnd.get(Calendar.YEAR)) &&(calendarPar.get(Calendar.MONTH)==calendarEnd.get(Calendar.MONTH)) && (calendarPar.get(Calendar.DAY_OF_MONTH)==calendarEnd.get(Calendar.DAY_OF_MONTH)));
		  
	} catch (Exception e) {
		e.printStackTrace();
		return false;
	}
	  
	  return isEarly;
  }
  
  /**
   * True when inDate falls on the current date in the default time zone, compared field by field
   * like compileWithTime rather than by elapsed milliseconds.
   */
  public static boolean isToday(Date inDate) { 
	  
	  Date parseTime ;
	  Date endTime;
	  boolean isToday = false;

	  Calendar calendarPar;
	  Calendar calendarEnd;
	  
	   endTime = new Date();
	  
	   parseTime = inDate;
	   
	   calendarPar = Calendar.getInstance();
	  calendarPar.setTime(parseTime); 
	  
	   calendarEnd = Calendar.getInstance();
	  calendarEnd.setTime(endTime); 
	  
	  isToday = ((calendarPar.get(Calendar.YEAR)==calendarEnd.get(Calendar.YEAR)) &&(calendarPar.get(Calendar.MONTH)==calendarEnd.get(Calendar.MONTH)) && (calendarPar.get(Calendar.DAY_OF_MONTH)==calendarEnd.get(Calendar.DAY_OF_MONTH)));
	   
	  return isToday;
 }

  /**
   * Scales the input to a square the size of the toolbar icon height and clips it to a circle.
   * Null input returns null without touching resources.
   */
  public static Bitmap getRoundedBitmap(Bitmap in, Context cxt) {
    if (in == null) {
      return null;
    } else {
      int size = cxt.getResources().getDimensionPixelOffset(R.dimen.toolbar_icon_height);
      // Forcing a square scale stretches a non-square source instead of cropping it.
      Bitmap bitmap = Bitmap.createScaledBitmap(in, size, size, true);
      Bitmap output =
          Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);

      Paint paint = new Paint();
      Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
      RectF rectF = new RectF(rect);

      paint.setAntiAlias(true);
      // On a square, a corner radius of half the width turns the rounded rectangle into a full
      // circle, which is drawn first as the mask.
      canvas.drawRoundRect(rectF, bitmap.getWidth() / 2, bitmap.getWidth() / 2, paint);

      // SRC_IN keeps the bitmap's pixels only where the circle is already drawn, so the mask must
      // be painted before this step. Drawing the bitmap first would find no destination pixels to
      // keep.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(bitmap, rect, rect, paint);

      return output;
    }
  }

  /**
   * Asks FileOpenUtils for a viewing intent and starts an activity only when an intent is
   * returned.
   */
  public static void openApkfile(File file, Context context) {

    Intent intent = FileOpenUtils.openFileIntent(file, context);

    if (intent != null) {
      context.startActivity(intent);
    }

  }

  /**
   * Maps a QR-code type, compared in lower case, to a detail fragment for courseId. Unknown types
   * return null, and a null type throws on toLowerCase. Several branches first null out cached
   * fields on the shared CMGlobal singleton before creating the fragment.
   */
  public static BaseFragment getFragmentByQRCOde(String courseId, String type, String userId,
      Boolean status, Boolean isSignIn, Boolean isAnalysis) {

    BaseFragment targetFragment = null;
    switch (type.toLowerCase()) {
      case "news":
        targetFragment =
            CMNewWmlFragment.newInstance(courseId, 1, "news", "", "", "", "", "", false, false);
        break;
      case "course":
        targetFragment = CMCourseInfoFragment.newInstance(-1, courseId, 1);
        break;
      // 调查入口
      case "evaluation":
      case "survey":
        CMGlobal.getInstance().mExamExeciseUIData.surveyitem = null;
        // isAnalysis is unboxed here, so it must be non-null for survey and evaluation codes. When
        // it is true, the server URL loses its api.do part and gains the surveyAnalysis path with
        // the id and the original type. The result is passed through CMGeneral.FormatUrlBySID and
        // opened in CMWmlMycenterFragment.
        if (isAnalysis) {
          String url =
              CMSettings.GetInstance().GetServerUrl().replace("api.do", "")
                  + "show!surveyAnalysis.do?id=" + courseId + "&analysisType=" + type;
          
          CMGeneral general = new CMGeneral();
          url = general.FormatUrlBySID(url);
          
          targetFragment = CMWmlMycenterFragment.newInstance(url, userId);
          
        } else {
          // The second argument separates the two codes: 5 for evaluation and 1 for survey, the
          // same numbers the other factories pass for these types.
          targetFragment =
            CMSurveyMedelFragment.newInstance(1,
                type.toLowerCase().equalsIgnoreCase("evaluation") ? 5 : 1, courseId, "", "", type);
        }
        break;
      // Exercise and exam pass kind codes 2 and 3, after clearing the cached list and item for
      // that kind.
      case "exercise":
        CMGlobal.getInstance().mExamExeciseUIData.exciseitem = null;
        CMGlobal.getInstance().mExamExeciseUIData.exexiselist = null;
        targetFragment = CMSurveyMedelFragment.newInstance(1, 2, courseId, null);
        break;
      case "exam":
        CMGlobal.getInstance().mExamExeciseUIData.examelist = null;
        CMGlobal.getInstance().mExamExeciseUIData.examitem = null;
        targetFragment = CMSurveyMedelFragment.newInstance(1, 3, courseId, null);
        break;
      case "trainclass":
      case "apply":
        targetFragment = CMApplyInfoFragment.newInstance(courseId, 1, -1);
        break;
      case "live":
        targetFragment = CMWmlMycenterFragment.newInstance(courseId, userId, 1);
        break;
      case "project":
      case "projecttask_apply":
        targetFragment =
            CMLearningProjectDetailFragment.newInstance(courseId, userId);
        break;
      case "challenge":
        // Marks the challenge data on the shared singleton as coming from a QR code; this method
        // never resets the flag.
        CMGlobal.getInstance().mChallengeUIData.isFromQRCode = true;
        targetFragment = CMChallengeInfoFragment.newInstance(courseId,1);
        break;
      case "specialtopic":
        targetFragment = CMSpecialTopicDetailsFragment.newInstance(courseId,"",userId,"");
        break;
      case "vote": 
        targetFragment = CMVoteDetailsFragment.newInstance(courseId, userId,"",0,0,0,0);
        break;
      case "signin":

        // Clears the cached sign-in item and forwards isSignIn to the sign-in detail fragment.
        CMGlobal.getInstance().mTrainUIData.signinItem = null;
        targetFragment = CMSignInfoFragment.newInstance(courseId, 1, -1, isSignIn, false);
        break;
      case "tutor":
        targetFragment = CMTutorCheckListFragment.newInstance(userId);
        break;
      case "integral":
        targetFragment = CMCreditMyRecordListFragment.newInstance("");
        break;
      case "creditstore":
        targetFragment = CMCreditMallGoodsListFragment.newInstance(userId);
        break;
      default:
        break;

    }

    return targetFragment;
  }

  /**
   * Same mapping as getFragmentByQRCOde for most types, with these differences. The course type
   * passes courseToken, and survey and evaluation never open the analysis page. The types forum,
   * form, train and instructormaterial are added, and project uses isMulty to choose between the
   * comprehensive and detail screens. The type projecttask_apply is not recognised, and unknown
   * types return null.
   */
  public static BaseFragment getFragmentByTypeAndID(String courseId, String type, String userId,
      Boolean isMulty, Boolean isSignIn, Boolean isAnalysis, String courseToken) {

    BaseFragment targetFragment = null;
    switch (type.toLowerCase()) {
      case "news":
        targetFragment =
            CMNewWmlFragment.newInstance(courseId, 1, "news", "", "", "", "", "", false, false);
        break;
      case "course":
        targetFragment = CMCourseInfoFragment.newInstance(-1, courseId, 1, courseToken);
        break;
      case "exercise":
        CMGlobal.getInstance().mExamExeciseUIData.exciseitem = null;
        CMGlobal.getInstance().mExamExeciseUIData.exexiselist = null;
        targetFragment = CMSurveyMedelFragment.newInstance(1, 2, courseId, null);
        break;
      case "exam":
        CMGlobal.getInstance().mExamExeciseUIData.examelist = null;
        CMGlobal.getInstance().mExamExeciseUIData.examitem = null;
        targetFragment = CMSurveyMedelFragment.newInstance(1, 3, courseId, null);
        break;
      case "evaluation":
        CMGlobal.getInstance().mExamExeciseUIData.surveyitem = null;
        targetFragment =
            CMSurveyMedelFragment.newInstance(1, 5, courseId, "", "", type);
        break;
      case "survey":
        CMGlobal.getInstance().mExamExeciseUIData.surveyitem = null;
        targetFragment =
            CMSurveyMedelFragment.newInstance(1, 1, courseId, "", "", type);
        break;
      case "forum":
         // A non-empty courseToken passes project as the source argument along with the token;
         // otherwise the source is an empty string.
         targetFragment = CMPostInfoFragment.newInstance(courseId,TextUtils.isEmpty(courseToken)?"":"project",courseToken);
        break;
      case "form":
        targetFragment = CMFormGuideFragment.newInstance(courseToken, "", courseId, userId);
        break;
      case "train":
      case "trainclass":
        // Both train and trainclass open the tab-strip screen here, whereas getFragmentByQRCOde
        // sends trainclass to the apply detail screen.
        targetFragment = CMMyTrainTabStripFragment.newInstance(courseId, 1, false);
        break;
      case "apply":
        targetFragment = CMApplyInfoFragment.newInstance(courseId, 1, -1);
        break;
      case "live":
        targetFragment = CMWmlMycenterFragment.newInstance(courseId, userId, 1);
        break;
      case "project":
        // isMulty is unboxed, so a null value throws for the project type.
        targetFragment =
            isMulty ? CMLearningProjectComprehensive.newInstance(courseId, userId)
                : CMLearningProjectDetailFragment.newInstance(courseId, userId);
        break;
      case "challenge":
        CMGlobal.getInstance().mChallengeUIData.isFromQRCode = true;
        targetFragment = CMChallengeInfoFragment.newInstance(courseId,1);
        break;
      case "instructormaterial":
        targetFragment = CMLecturerMaterialListFragment.newInstance(userId);
        break;
        
      case "specialtopic":
        targetFragment = CMSpecialTopicDetailsFragment.newInstance(courseId,"",userId,"");
        break;
      case "signin":
        CMGlobal.getInstance().mTrainUIData.signinItem = null;
        targetFragment = CMSignInfoFragment.newInstance(courseId, 1, -1, isSignIn, false);
        break;
      case "tutor":
        targetFragment = CMTutorCheckListFragment.newInstance(userId);
        break;
      case "integral":
        targetFragment = CMCreditMyRecordListFragment.newInstance("");
        break;
      case "creditstore":
        targetFragment = CMCreditMallGoodsListFragment.newInstance(userId);
        break;
      case "vote": 
        targetFragment = CMVoteDetailsFragment.newInstance(courseId, userId,"",0,0,0,0);
        break;
      default:
        break;
    }

    return targetFragment;
  }

  /**
   * 获取二级页面
   */
  public static BaseFragment getFragmentWithFlag(WeakReference<? extends Context> context, String flag,
      CMItem item) {

    BaseFragment targetFragment = null;

    // Most flags take the screen title from item, so item must be non-null for them. The
    // coursewetools flag may start another app and return null instead of a fragment, and unknown
    // flags also return null.
    switch (flag.toLowerCase()) {

    // 首页我的课程菜单的二级页
      case "mycourse":
        targetFragment =
            CMCourseByFlagFragment.newInstance(item.GetTitle(), "course", "mycourse");
        break;
      case "postscourses":
      case "postcourses":
        // Both spellings, postscourses and postcourses, share this screen with first argument -2.
        targetFragment = CMBrowserNewFragment.newInstance(-2, item.GetTitle());
        break;
      // 首页最近学习模块的二级页
      case "learnrecord":
        targetFragment = CMRecentContentFragment.newInstance(item.GetTitle());
        break;
      // 我的签到（首页我的签到的二级页，移动学习左侧菜单签到，混合列表）
      case "signin":
      case "allsignin":
      case "mysignin":
        // The three sign-in flags open the list with an empty Bundle, so no title is passed,
        // unlike train_signin below.
        targetFragment = CMSignListFragment.newInstance(new Bundle());
        break;
      // 我的项目
      case "myproject":
      case "project":
        targetFragment = CMLearningProjectFragment.newInstance();
        break;
      // 培训班
      case "train":
        // train and train_apply both pass 0, while mytrain passes 1 to the same list fragment.
        targetFragment = CMApplyListFragment.newInstance(0);
        break;
      // 我的培训的二级页
      case "mytrain":
        targetFragment = CMApplyListFragment.newInstance(1);
        break;
      // 我的时长
      case "coursetime":
        targetFragment = CMStudyTimeNewFragment.newInstance();
        break;
      // 问答列表
      case "qa":
        // qa and myqa share CMQAListFragment and differ only in the first argument, 1 or 2.
        targetFragment = CMQAListFragment.newInstance(1, null, item.GetTitle());
        break;
      // 我的提问列表（首页我的问答的二级页）
      case "myqa":
        targetFragment = CMQAListFragment.newInstance(2, null, item.GetTitle());
        break;
      // 我的下载（首页我的下载的二级页）
      case "download":
        targetFragment = CMCourseDownloadFragment.newInstance(item.GetTitle());
        break;
      // 我的收藏（首页我的收藏的二级页）
      case "collect":
        targetFragment = CMFavoriteFragment.newInstance(item.GetTitle());
        break;
      // 我的调查（首页我的调查的二级页）
      case "mysurvey":
      case "survey":
        Bundle bundle6 = new Bundle();
        bundle6.putString("title", item.GetTitle());
        targetFragment = CMSurveyReportFragment.newInstance(bundle6);
        break;
      // 摇一摇
      case "courseshake":
        Bundle bundle7 = new Bundle();
        bundle7.putString("title", item.GetTitle());
        targetFragment = CMShakeFragment.newInstance(bundle7);
        break;
      // 练习
      case "exercise":
        Bundle bundle8 = new Bundle();
        bundle8.putString("title", item.GetTitle());
        bundle8.putString("flag", "exercise");
        // Exercise and exam share CMExamCenterFragment and differ only in the flag stored in the
        // Bundle. Both myexam and exam store myexam.
        targetFragment = CMExamCenterFragment.newInstance(0, bundle8);
        break;
      // 我的考试
      case "myexam":
      case "exam":
        Bundle bundle9 = new Bundle();
        bundle9.putString("title", item.GetTitle());
        bundle9.putString("flag", "myexam");
        targetFragment = CMExamCenterFragment.newInstance(0, bundle9);
        break;
      // 通讯录
      case "contacts":
        Bundle bundle10 = new Bundle();
        bundle10.putString("title", item.GetTitle());
        targetFragment = CMContactsFragment.newInstance(bundle10, 0);
        break;

      // 微工具：已安装则直接启动外部应用，否则打开内置页面
      case "coursewetools":

        // The package name and intent action are read from properties. checkApkExist returns false
        // for a null or empty package, which sends control to the built-in page.
        String weAppName = CMGlobal.getInstance().readPropertiesURL("wePackage");
        String appAction = CMGlobal.getInstance().readPropertiesURL("weAction");

        // The context must be a live BaseActivity here, because the launch goes through a cast of
        // context.get(). targetFragment stays null on this path, so the caller receives null after
        // the external app starts.
        if (checkApkExist(context, weAppName)) {
          Intent intent = new Intent(appAction);
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

          // The map from createMapForWE travels as a Serializable extra under message, together
          // with hasAuth set to true. The map must be Serializable or the cast throws.
          Map<String, String> postMap = CMGlobal.getInstance().createMapForWE();

          Bundle bundle = new Bundle();
          bundle.putSerializable("message", (Serializable) postMap);
          intent.putExtras(bundle);
          intent.putExtra("hasAuth", true);

          ((BaseActivity) context.get()).startActivity(intent);
        } else {

          Bundle bundle11 = new Bundle();
          bundle11.putString("title", item.GetTitle());
          targetFragment = CMWeToolsFragment.newInstance(bundle11);
        }

        break;
      // 成绩（微统计）
      case "staticinfo":
        targetFragment = CMStatisticFragment.newInstance(item.GetTitle());
        break;
      // 我的统计（通过搜索课程，获取课程参与人数，学习情况）
      case "mystaticinfo":
        targetFragment = CMMyStatisticFragment.newInstance(item.GetTitle());
        break;
      // 最新消息通知（首页通知和公告的二级页）
      case "pushmsg":
        targetFragment = CMPushMsgFragment.newInstance(item.GetTitle());
        break;
      // 积分商城
      case "creditstore":
        targetFragment = CMCreditMallGoodsListFragment.newInstance(item.GetTitle());
        break;

      case "mytask":
        targetFragment = CMTaskListFragment.newInstance(item.GetTitle());
        break;

      // 微信交互
      case "interaction":
        targetFragment = CMInteractiveFragment.newInstance(0, null);
        break;
      // 二维码签到
      case "train_signin":
        Bundle bundle4 = new Bundle();
        bundle4.putString("title", item.GetTitle());
        targetFragment = CMSignListFragment.newInstance(bundle4);
        break;
      // 申请（首页我的申请的二级页）
      case "train_apply":
        targetFragment = CMApplyListFragment.newInstance(0);
        break;
      // 证书（首页我的证书的二级页）
      case "certificate":
        targetFragment = CMCertificateListFragment.newInstance(item.GetTitle());
        break;
      // 抽奖（首页我的抽奖的二级页）
      case "intgame":
        targetFragment = CMPrizeDrawFragment.newInstance(item.GetTitle());
        break;
      // 我的互动
      case "mypost":
        targetFragment = CMMyPostListFragment.newInstance(null);
        break;
      // 互动
      case "forum":
        targetFragment = CMTopicFragment.newInstance("subject", "", "");
        break;
      case "subject":
        targetFragment = CMMyPostListFragment.newInstance("", false);
        break;
      // 我的直播
      case "live":
      case "mylive":
        targetFragment = CMLiveListFragment.newInstance(item.GetTitle());
        break;
      // 积分赛
      case "challenge":
      case "mychallenge":
        targetFragment = CMChallengeListFragment.newInstance(item.GetTitle());
        break;
      // 学习日历
      case "calendar":
        targetFragment = CMLearningCalendarFragment.newInstance(item.GetTitle());
        break;
      // IDP
      case "idp":
        targetFragment = CMIDPFragment.newInstance(item.GetTitle());
        break;
      // 讲师
      case "lecturer":
        targetFragment = CMLecturerQualificationListFragment.newInstance(item.GetTitle());
        break;
      // 讲师培训课程
      case "instructormaterial":
        targetFragment = CMLecturerMaterialListFragment.newInstance(item.GetTitle());
        break;
      case "reading":
        targetFragment = CMReadindFragment.newInstance();
        break;

      case "lecturertool":
        // Without a lecturer id in CMMyInfo, nothing is created and null is returned.
        if (!TextUtils.isEmpty(CMMyInfo.GetInstance().GetLecturerId())) {
          targetFragment =
              CMNewLecturerInfoFragment.newInstance(CMMyInfo.GetInstance().GetLecturerId(),
                  CMMyInfo.GetInstance().GetFullName());
        }
        break;
      case "tutor":
        targetFragment = CMTutorCheckListFragment.newInstance(item.GetTitle());
        break;
      case "goldcoin": 
        // goldcoin, learncredit and learntime take their titles from string resources through
        // context rather than from item.
        targetFragment = CMCreditMallMyGoldListFragment.newInstance(
            context.get().getString(R.string.my_gold_coin), 0);
        break;
      case "integral":
        targetFragment = CMCreditMyRecordListFragment.newInstance("");
        break;
      case "learncredit"://我的学分
        targetFragment = CMLearnCreditRecordListFragment.newInstance(context.get().getString(R.string.my_credit_new));
        break;
      case "learntime"://学时
        targetFragment = CMLearnTimeRecordListFragment.newInstance(
            context.get().getString(R.string.my_study_duration));
        break;
      
      case "accountstatement":
      case "hyperlink":
        // The URL flags need an item with a non-empty URL. The raw URL is logged at error level,
        // then passed through FormatUrlBySID before being opened.
        if (null != item && !TextUtils.isEmpty(item.GetUrl())) {
          Log.e("info=>1111", item.GetUrl());
          targetFragment =
              CMCommonOpenUrlFragment.newInstance("", "", item.GetTitle(), new CMGeneral()
                  .FormatUrlBySID(item.GetUrl()));
        }
        break;
      case "subordinatefile": // 下属档案
        targetFragment = CMSubordinateListFragment.newInstance(item.GetTitle());
        break;
      case "vote":
        targetFragment = CMVoteListFragment.newInstance(item.GetTitle());
        break;
      case "specialtopic":
        targetFragment = CMSpecialTopicFragment.newInstance(item.GetTitle());
        break;
        
      default:
        break;
    }
    return targetFragment;
  }

  /**
   * 从banner，notice获取二级页
   */
  public static BaseFragment getFragmentByBannerOrNotice(WeakReference<? extends Context> context,
      String targetID, String targetType, boolean isMulty, boolean isSignIn, CMItem item) {

    BaseFragment targetFragment = null;

    // Branches are chosen by substring matching in a fixed order, so the first matching keyword
    // wins. For example, any type containing course takes this first branch, and trainclass
    // reaches the train branch.
    if (targetType.contains("course")) {

      // A TBrowserItem with a positive model is navigated directly through CMGlobal.NavgateItem,
      // and this method returns null. Otherwise the course info screen is built from targetID.
      if (null != item && item instanceof TBrowserItem
          && ((TBrowserItem) item).GetModel() > 0) {

        CMGlobal.getInstance().NavgateItem(context.get(), null != item ? (TBrowserItem) item : null,
            -1, isSignIn);

      } else {
        targetFragment = CMCourseInfoFragment.newInstance(-1, targetID, 1);
      }

    } else if (targetType.contains("news")) {

      targetFragment =
          CMNewWmlFragment.newInstance(targetID, 1, "news", "", "", "", "", "", false, false);

    } else if (targetType.contains("exam")) {

      // Clears both the exam list and item. The exercise branch below clears only exciseitem.
      CMGlobal.getInstance().mExamExeciseUIData.examelist = null;
      CMGlobal.getInstance().mExamExeciseUIData.examitem = null;

      targetFragment = CMSurveyMedelFragment.newInstance(1, 3, targetID, null);

    } else if (targetType.contains("survey")) {

      CMGlobal.getInstance().mExamExeciseUIData.surveyitem = null;

      targetFragment = CMSurveyMedelFragment.newInstance(1, 1, targetID, null);

    } else if (targetType.contains("evaluation")) { // 调查入口
      CMGlobal.getInstance().mExamExeciseUIData.surveyitem = null;

      targetFragment = CMSurveyMedelFragment.newInstance(1, 5, targetID, null);

    } else if (targetType.contains("exercise")) {
      CMGlobal.getInstance().mExamExeciseUIData.exciseitem = null;

      targetFragment =
          CMSurveyMedelFragment.newInstance(1, 2, targetID, null);

    } else if (targetType.contains("qa")) {

      // Clears the cached QA item before opening the question detail for targetID.
      CMGlobal.getInstance().mQaUIData.item = null;
      targetFragment = CMQDetailFragment.newInstance(targetID);

    } else if (targetType.contains("train")) {

      CMGlobal.getInstance().mTrainUIData.mytrainItem = null;

      targetFragment = CMApplyInfoFragment.newInstance(targetID, 1, -1);

    } else if (targetType.contains("web")) {

      // The web branch reads item without a null check, so item must be supplied for web types.
      // The same holds for project, projecttask, live, specialtopic and vote, which use its title.
      String url = item.GetUrl();

      CMGeneral general = new CMGeneral();
      url = general.FormatUrlBySID(url);
      targetFragment =
          CMWmlFragment.newInstance("", 2, "", "", "", url, item.GetTitle(), "", false, false);

    } else if (targetType.contains("project") && !targetType.contains("projecttask")) {

      // Reached only when the type contains project but not projecttask, since projecttask also
      // contains project. isMulty picks the comprehensive screen, which gets true as a third
      // argument here.
      targetFragment =
          isMulty ? CMLearningProjectComprehensive.newInstance(targetID, item.GetTitle(), true)
              : CMLearningProjectDetailFragment.newInstance(targetID, item.GetTitle());

    } else if (targetType.contains("projecttask")) {
      // projecttask variants such as projecttask_apply land here, and the detail fragment also
      // receives the full targetType.
      targetFragment =
          isMulty ? CMLearningProjectComprehensive.newInstance(targetID, item.GetTitle())
              : CMLearningProjectDetailFragment.newInstance(targetID, item.GetTitle(), targetType);
    } else if (targetType.contains("live")) {

      targetFragment = CMWmlMycenterFragment.newInstance(targetID, item.GetTitle(), 1);

    }
    else if (targetType.contains("specialtopic")) {
        targetFragment = CMSpecialTopicDetailsFragment.newInstance(targetID,"",item.GetTitle(),"");
    } else if (targetType.contains("vote")) {
        targetFragment = CMVoteDetailsFragment.newInstance(targetID, item.GetTitle(),"",0,0,0,0);
    }
    // 外部链接，账单 以下字段，也无法识别，走浏览器方式
    else if (targetType.contains("hyperlink")
        || targetType.equalsIgnoreCase("accountstatement")
        ) {
        // hyperlink is a substring match, but accountstatement must match exactly, ignoring case.
        // Both open the URL only when item has one.
        if (null != item && !TextUtils.isEmpty(item.GetUrl())) {
          targetFragment =
              CMCommonOpenUrlFragment.newInstance("", "", item.GetTitle(), new CMGeneral()
                  .FormatUrlBySID(item.GetUrl()));
        }
      } else {
        // Any type not recognised above falls back to opening item's URL with the same null and
        // empty checks. Without a URL the result is null.
        if (null != item && !TextUtils.isEmpty(item.GetUrl())) {
          targetFragment =
              CMCommonOpenUrlFragment.newInstance("", "", item.GetTitle(), new CMGeneral()
                  .FormatUrlBySID(item.GetUrl()));
        }
      }
    
    return targetFragment;

  }

  /**
   * Chooses which icon set getDrawableId returns for a flag. TypeHome is never tested there by
   * name; it is handled by each case's final else.
   */
  public enum DrawType {
    TypeApp,
    TypeMenu,
    TypeHome,
    TypeMy
  }
  
  /**
   * Returns a drawable resource id for flag in the given DrawType. It returns 0 for unknown flags
   * and for combinations whose branch assigns nothing. The final else covers TypeHome, and also
   * TypeMy wherever no TypeMy branch exists, so pushmsg with TypeMy gets ic_home_msg while survey
   * with TypeMenu gets 0. A null flag throws on toLowerCase.
   */
  public static int getDrawableId(DrawType type, String flag) {

    int drawableID = 0;

    switch (flag.toLowerCase()) {

      case "coursewetools":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_wkgj;
        } else if (type == DrawType.TypeMenu) {

        } else {

        }

        break;
      // 成绩（微统计）
      case "staticinfo":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_tjfx;
        } else if (type == DrawType.TypeMenu) {

        } else {

        }
        break;

      // Push消息
      case "pushmsg":
        if (type == DrawType.TypeApp) {

        } else if (type == DrawType.TypeMenu) {

        } else {
          drawableID = R.drawable.ic_home_msg;
        }
        break;

      // 我的任务
      case "mytask":
        if (type == DrawType.TypeApp) {

        } else if (type == DrawType.TypeMenu) {

        } else {
          drawableID = R.drawable.ic_home_task;
        }

        break;

      // 微信交互
      case "interaction":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.menu_app_interaction;
        } else if (type == DrawType.TypeMenu) {

        } else {
          drawableID = R.drawable.ic_home_interaction;
        }

        break;

      case "calendar":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_xxrl;
        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.menu_calendar;
        } else {

        }
        break;

      case "project":
      case "myproject":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_wdkh;
        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.menu_lecturer;
        } else if (type == DrawType.TypeMy) {
          drawableID = R.drawable.mine_btn_xx;
        } else {

        }
        break;
      case "challenge":
      case "mychallenge":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_cg;
        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.left_menu_challenge;
        } else if (type == DrawType.TypeMy) {
          drawableID = R.drawable.mine_btn_cg;
        } else {

        }
        break;

      // certificate returns the same drawable for the app and menu types.
      case "certificate":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.left_menu_certificate;
        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.left_menu_certificate;
        } else {

        }
        break;

      case "intgame":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_game;
        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.left_menu_initgame;
        } else {

        }
        break;

      // live and mylive return the same app and menu icons as project and differ from it only for
      // TypeMy.
      case "live":
      case "mylive":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_wdkh;
        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.menu_lecturer;
        } else if (type == DrawType.TypeMy) {
          drawableID = R.drawable.mine_btn_zb;
        } else {

        }
        break;

      case "lecturer":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_sz;
        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.menu_lecturer;
        } else {

        }
        break;

      case "assessment":

        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_zs;
        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.menu_lecturer;
        } else {

        }
        break;

      case "lecturertool":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_wdkh;
        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.menu_lecturer;
        } else {

        }
        break;

      case "tutor":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_hdqd;
        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.menu_lecturer;
        } else {

        }
        break;
      case "creditstore":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_mall;
        } else if (type == DrawType.TypeMenu) {

        } else {
          drawableID = R.drawable.ic_home_store;
        }
        break;
      case "mypost":
        if (type == DrawType.TypeApp) {

        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.left_menu_mypost;
        } else {

        }
        break;

      // forum maps to three distinct icons, and the one for the remaining types is shared with qa.
      case "forum":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.menu_forum;
        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.ic_xm_yy_lt;
        } else {
          drawableID = R.drawable.ic_home_qa;
        }
        break;
      // 问答
      case "qa":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.menu_qa;
        } else if (type == DrawType.TypeMenu) {
        } else {
          drawableID = R.drawable.ic_home_qa;
        }

        break;
      case "mystaticinfo":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_tdgl;
        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.left_menu_mystaticinfo;
        } else {

        }
        break;
      // 调查
      case "survey":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.menu_survey;
        } else if (type == DrawType.TypeMenu) {

        } else if (type == DrawType.TypeMy) {
          drawableID = R.drawable.mine_btn_dy;
        } else {
          drawableID = R.drawable.ic_home_survey;
        }
        break;
      case "mysurvey":

        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.menu_survey;
        } else if (type == DrawType.TypeMenu) {

        }else if (type == DrawType.TypeMy) {
        	
        	drawableID = R.drawable.mine_btn_dy;
        	
        } else {
          drawableID = R.drawable.ic_home_survey;
        }
        break;

      case "courseshake":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_shake;
        } else if (type == DrawType.TypeMenu) {
        } else {
        }
        break;
      case "train_signin":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.menu_signin;
        } else if (type == DrawType.TypeMenu) {

        } else {
          drawableID = R.drawable.ic_home_signin;
        }
        break;
      case "mysignin":
        if (type == DrawType.TypeApp) {
        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.left_menu_mysignin;
        } else {
          drawableID = R.drawable.ic_home_mysignin;
        }
        break;
      case "train_apply":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.menu_apply;
        } else if (type == DrawType.TypeMenu) {

        } else {
          drawableID = R.drawable.ic_home_apply;
        }
        break;
      // mytrain and train resolve to the same three icons.
      case "mytrain":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.menu_app_train;
        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.left_menu_train;
        } else {
          drawableID = R.drawable.ic_home_train;
        }
        break;
      case "train":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.menu_app_train;
        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.left_menu_train;
        } else {
          drawableID = R.drawable.ic_home_train;
        }
        break;
      case "postcourses":
      case "postscourses":
      case "mycourse":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_qq;
        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.left_menu_workcouser;
        } else if (type == DrawType.TypeMy) {
          drawableID = R.drawable.mine_btn_kc;
        } else {
          drawableID = R.drawable.ic_home_workcouser;
        }
        break;

      case "learnrecord":
        if (type == DrawType.TypeApp) {

        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.left_menu_recent;
        } else {
          drawableID = R.drawable.ic_home_recent;
        }
        break;

      case "collect":
        if (type == DrawType.TypeApp) {

        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.left_menu_favorite;
        } else {
          drawableID = R.drawable.ic_home_fav;
        }
        break;
      case "download":
        if (type == DrawType.TypeApp) {

        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.left_menu_download;
        } else {
          drawableID = R.drawable.ic_home_download;
        }
        break;
      case "myqa":
        if (type == DrawType.TypeApp) {

        } else if (type == DrawType.TypeMenu) {
          drawableID = R.drawable.left_menu_myqa;
        } else {
          drawableID = R.drawable.ic_home_myqa;
        }
        break;
      case "exercise":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_zx;
        } else if (type == DrawType.TypeMenu) {

        } else if (type == DrawType.TypeMy) {
          drawableID = R.drawable.mine_btn_lx;
        } else {
          drawableID = R.drawable.ic_home_exam;
        }
        break;
      case "exam":
      case "myexam":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.menu_exam;
        } else if (type == DrawType.TypeMenu) {

        } else if (type == DrawType.TypeMy) {
          drawableID = R.drawable.mine_btn_ks;
        } else {
          drawableID = R.drawable.ic_home_exam;
        }
        break;
      // 通讯录
      case "contacts":
        if (type == DrawType.TypeApp) {
          drawableID = R.drawable.application_btn_txl;
        } else if (type == DrawType.TypeMenu) {

        } else {
          drawableID = R.drawable.ic_home_contact;
        }
        break;

        // 考勤
      case "sign":

        drawableID = R.drawable.ic_xm_yy_qd;

        break;

      // 评论
      case "comment":

        drawableID = R.drawable.ic_xm_yy_pl;

        break;

      // 信息
      case "info":

        drawableID = R.drawable.ic_xm_yy_gg;

        break;

      // 评估
      case "evaluation":

        drawableID = R.drawable.ic_xm_yy_pg;

        break;

      // 团队
      case "team":

        drawableID = R.drawable.ic_xm_yy_td;

        break;

      // 统计
      case "statistics":

        drawableID = R.drawable.ic_xm_yy_tj;

        break;

      // 报名
      case "apply":

        drawableID = R.drawable.ic_xm_yy_bm;

        break;

      case "homework":
        drawableID = R.drawable.ic_xm_yy_zy;
        break;

      default:
        break;
    }

    return drawableID;
  }
  
  /**
   * 重新计算listview的高度，防止滚动条
   */
  public static void setListViewHeightBasedOnChildren(ListView listView) {  
	        // 获取listview的adapter  
	        ListAdapter listAdapter = listView.getAdapter();       
	        // Without an adapter, the height is left unchanged.
	        if (listAdapter == null) {  
	            return;  
	        }  
	        int totalHeight = 0;  
	        View view = null;
	        // The width spec uses the ListView's current width in UNSPECIFIED mode, so a ListView
	        // not yet laid out passes 0; either way each row is measured without a width limit.
	        int width =View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
	        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
	            // The previous row view is passed back as convertView, so an adapter that recycles
	            // it measures every row with one view instead of inflating one per item.
	            view = listAdapter.getView(i, view, listView);  
	            if (i == 0) {
	            	
	            	// Only the first view gets explicit LayoutParams with WRAP_CONTENT height; if
	            	// the adapter reuses that view, later rows keep them.
	            	view.setLayoutParams(new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT));
	            	
	            }             
	            // A height spec of 0 decodes as UNSPECIFIED with size 0, letting each row report
	            // its natural height.
	            view.measure(width,0);  // 计算子项View 的宽高  
	  
	            totalHeight += view.getMeasuredHeight(); // 统计所有子项的总高度  
	        }  
	  
	        // listView.getDividerHeight()：获取子项间分隔符占用的高度  
	        // params.height最后得到整个ListView完整显示需要的高度  
	        ViewGroup.LayoutParams params = listView.getLayoutParams();  
	        // Adds one divider between each pair of rows. For example, 3 rows of 50px with 2px
	        // dividers give 150 + 2 × 2 = 154.
	        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);  
	        
	        listView.setLayoutParams(params);  
	    }
  
  /**
   * Builds a Fresco controller for the URI with animation autoplay, so animated images such as
   * GIFs start without a separate start call. The previous controller is replaced rather than
   * passed as the old controller.
   */
  public static void SetAutoGifUrl(SimpleDraweeView mImage, Uri gifUri) {

    DraweeController controller =
        Fresco.newDraweeControllerBuilder().setUri(gifUri).setAutoPlayAnimations(true).build();
    mImage.setController(controller);

  }
  
  /**
   * Reads a string setting through CMSettings and parses it as an int. Any failure, such as a
   * missing or non-numeric value, is logged and defValue is returned. For example, 15 gives 15 and
   * abc gives defValue.
   */
  public static int getConfigInt(String key, int defValue){
	  try {  
          String configString = CMSettings.GetInstance().GetConfig(key);
          return Integer.valueOf(configString);  
      } catch (Exception e) {  
          Log.e("GetConfigInt", "get "+key+" config failed.\n" + e.toString());  
      }  
      return defValue;
  }

  /**
   * Matches the text level:teacher: followed by every character up to, but not including, the next
   * closing parenthesis.
   */
  private static String teacherRegex = "level:teacher:[^)]+";
  
  /**
   * 从fullName中提出真正的名字和讲师级别，分别返回到[0]和[1]中
   */
  public static String[] cutFromFullName(String fullName){
	  // The pattern is compiled again on each call, and only the first match is used.
	  Pattern r = Pattern.compile(teacherRegex);
      Matcher m = r.matcher(fullName);
      String version = null;
      if(m.find()){
      	version = m.group();
        }
      String[] allName = new String[2];
      if(version!=null){
          // The minus one drops the character just before the tag, normally the opening
          // parenthesis, so the tag must not start the string. For abc(level:teacher:senior) the
          // match starts at 4, which gives abc, and splitting the match on colons gives senior at
          // index 2.
          allName[0] = fullName.substring(0, fullName.lastIndexOf(version)-1);
          allName[1] = version.split(":")[2];
      }else{
      	// Without a tag, index 1 stays null, which splitFromFullname checks for.
      	allName[0] = fullName;
      }
      return allName;
  }
  
  
  /**
   * Returns an empty string when the trimmed password is acceptable and an error message
   * otherwise. One message covers a lack of either a letter or a digit; another covers a run of
   * four characters that rise by one, fall by one, or repeat.
   */
  public static String cheakPassWord(Context mContext, EditText mNewpwd) {

    String regx_password = mNewpwd.getText().toString().trim();
    boolean hasLetter = false;
    boolean hasDigit = false;

    for (int i = 0; i < regx_password.length(); i++) {
      // Character.isLetter and isDigit accept any Unicode letter or digit, not only ASCII.
      if (Character.isLetter(regx_password.charAt(i))) {
        hasLetter = true;
        break;
      }
    }
    for (int i = 0; i < regx_password.length(); i++) {
      if (Character.isDigit(regx_password.charAt(i))) {
        hasDigit = true;
        break;
      }
    }
    if (hasLetter && hasDigit) {
      // Passwords shorter than 4 characters that mix letters and digits are accepted here; this
      // method checks no other length limit.
      if (regx_password.length() < 4)
        return "";

      char charAtN, charAtB;
      int increasen = 0, increaseb = 0, increasee = 0;

      // Each counter counts consecutive pairs that follow one pattern and resets when the pattern
      // breaks, so three pairs in a row means four characters. For a1234, the pairs 1-2, 2-3 and
      // 3-4 raise increasen to 3 and the rule message is returned, while abc1 stops at 2.
      boolean flag = false;

      // 检查连续递增、递减或相同的字符
      for (int i = 0; i < regx_password.length() - 1; i++) {
        charAtN = regx_password.charAt(i);
        charAtB = regx_password.charAt(i + 1);

        if (charAtB - charAtN == 1) {
          increasen += 1;
        } else {
          increasen = 0;
        }
        if (charAtN - charAtB == 1) {
          increaseb += 1;
        } else {
          increaseb = 0;
        }
        if (charAtN == charAtB) {
          increasee += 1;
        } else {
          increasee = 0;
        }
        if (increasen >= 3 || increaseb >= 3 || increasee >= 3) {
          flag = true;
          break;
        }

      }
      if (flag) {
        return mContext.getString(R.string.changepwd_tis_rule);
      }
    } else {
      return mContext.getString(R.string.changepwd_tis_combine);
    }

    return "";
  }
  
  /**
   * Rebuilds the display name with the level in parentheses: abc(level:teacher:senior) becomes
   * abc(senior), and a name without a tag is returned unchanged.
   */
  public  static String splitFromFullname(String fullName){
	  String[] allName = cutFromFullName(fullName);
	 return allName[0]+(allName[1]==null?"":"("+allName[1]+")");
  }

  /**
   * Returns only the name part, dropping any teacher-level tag.
   */
  public  static String shortFromFullname(String fullName){
	  String[] allName = cutFromFullName(fullName);
	    return allName[0];
  }
  
  /**
   * Maps a MIME-like type string to a courseware icon, defaulting to the text icon. The text and
   * pdf types must match exactly, ignoring case. The audio and video types match as case-sensitive
   * substrings and are tested before application/pdf.
   */
  public  static int getCourseWareType(String ext){
	  int type = R.drawable.ic_kejian_tw;
	  if (ext.equalsIgnoreCase("text/html")) {
			type = R.drawable.ic_kejian_tw;
		} else if (ext.equalsIgnoreCase("text/we")) {
			type = R.drawable.ic_kejian_wk;
		} else if (ext.equalsIgnoreCase("text/ppt")) {
			type = R.drawable.ic_kejian_ppt;
		}else if (ext.equalsIgnoreCase("text/ppt+")) {
			type = R.drawable.ic_kejian_ppt2;
		} else if (ext.equalsIgnoreCase("text/pdf")) {
			type = R.drawable.ic_kejian_pdf;
		} else if (ext.contains("audio")) {
			type = R.drawable.ic_kejian_yp;
		} else if (ext.contains("video")) {
			type = R.drawable.ic_kejian_sp;
		} else if (ext.contains("application/pdf")) {
			type = R.drawable.ic_kejian_pdf;
		}
	  return type;
	  
  }
  
  /**
   * Focus is enabled and requested before asking the input method, because showSoftInput acts on
   * the view that currently has focus. Flags of 0 request neither SHOW_IMPLICIT nor SHOW_FORCED.
   */
  public  static void  showSoftInputFromWindow(Context context , EditText editText){
	  
	  editText.setFocusable(true);
	  editText.setFocusableInTouchMode(true);
	  editText.requestFocus();
	  
	InputMethodManager imm = (InputMethodManager) context
			.getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.showSoftInput(editText, 0);
  }
  
  /**
   * Builds one comment line in order: the name plus two spaces in the theme colour, an optional
   * author badge, and a colon separator. Then comes the comment passed through FaceUtils.addSpan,
   * and finally the time after two spaces in a light colour at size 10.
   */
  public static SpannableStringBuilder getSecondSpannable(String name,boolean isAuthor, String comment,
			String time, Context context) {

		SpannableStringBuilder sb = new SpannableStringBuilder();
		
		SpannableString nameSS = new SpannableString(name+"  ");
		nameSS.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_normal)), 0, nameSS.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		sb.append(nameSS);
		
		if (isAuthor) {
	
			// The five-character placeholder /ower only carries the image span over indices 0 to
			// 5; changing its length would require changing the span end too.
			SpannableString author = new SpannableString("/ower");
			author.setSpan(new ItemAdapter.MyIm(context, R.drawable.ic_forum_author), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(author);
		}
		
		SpannableString place = new SpannableString(" : ");
		place.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_normal)), 0, place.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(place);
		sb.append(FaceUtils.getInstance(context).addSpan(context, comment));
		SpannableString dateSs = new SpannableString("  " + time);
		dateSs.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_light)), 0, dateSs.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The true argument makes the size 10 density-independent pixels rather than raw pixels.
		dateSs.setSpan(new AbsoluteSizeSpan(10, true), 0, dateSs.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(dateSs);
		return sb;
	}
  /**
   * Comment and time only, with the same time styling as getSecondSpannable and no name, badge or
   * separator.
   */
  public static SpannableStringBuilder getNewSecondSpannable(String comment,
			String time, Context context) {

		SpannableStringBuilder sb = new SpannableStringBuilder();
		
		sb.append(FaceUtils.getInstance(context).addSpan(context, comment));
		SpannableString dateSs = new SpannableString("  " + time);
		dateSs.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_light)), 0, dateSs.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dateSs.setSpan(new AbsoluteSizeSpan(10, true), 0, dateSs.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(dateSs);
		return sb;
	}
	/**
	 * Same as getSecondSpannable but without the colon separator, so the comment follows the name
	 * or badge directly.
	 */
	public static SpannableStringBuilder getSecondReplySpannable(String name,boolean isAuthor, String comment,
			String time, Context context) {

		SpannableStringBuilder sb = new SpannableStringBuilder();
		
		SpannableString nameSS = new SpannableString(name+"  ");
		nameSS.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_normal)), 0, nameSS.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		sb.append(nameSS);
		
		if (isAuthor) {
	
			SpannableString author = new SpannableString("/ower");
			author.setSpan(new ItemAdapter.MyIm(context, R.drawable.ic_forum_author), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(author);
		}
		
		sb.append(FaceUtils.getInstance(context).addSpan(context, comment));
		SpannableString dateSs = new SpannableString("  " + time);
		dateSs.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_light)), 0, dateSs.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dateSs.setSpan(new AbsoluteSizeSpan(10, true), 0, dateSs.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(dateSs);
		return sb;
	}

	

  /**
   * Returns the context itself when it is an Activity; otherwise it unwraps ContextWrapper layers
   * through scanForActivity. Null input, or a chain that ends without an Activity, returns null.
   */
  public static Activity getActivityContext(Context context) {
	  
      if (context == null) return null;
      if (context instanceof Activity) {
          return (Activity) context;
      } else if (context instanceof ContextWrapper) {
          return scanForActivity(((ContextWrapper) context).getBaseContext());
      }
      return null;

  }

  /**
   * Recursive: each step moves to the wrapper's base context until it finds an Activity or a
   * context that is not a ContextWrapper.
   */
  public static Activity scanForActivity(Context context) {
      if (context == null) return null;
      if (context instanceof Activity) {
          return (Activity) context;
      } else if (context instanceof ContextWrapper) {
          return scanForActivity(((ContextWrapper) context).getBaseContext());
      }
      return null;
      
  }
  
  /**
   * month is zero-based, as in Calendar. The result holds the shifted year, the zero-based month
   * and that month's number of days. For example, month 11 with diff 2 gives month 1 of the
   * following year and its 28 or 29 days.
   */
  public static int [] getDaysOfDiffMonth(int year, int month, int diff){
	  Calendar c = Calendar.getInstance();
	  // Starting from day 1 keeps the month addition from spilling into the month after when the
	  // target month is shorter.
	  c.set(year, month, 1);
	  c.add(Calendar.MONTH,diff);
	 return new int []{c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.getActualMaximum(Calendar.DAY_OF_MONTH)};
  }
  
  /**
   * month is zero-based; for example, month 3 gives 30 and month 1 gives 28 or 29 depending on the
   * year. The other fields keep the current time, which does not change the maximum.
   */
  public static int getDaysOfMonth(int year,int month){
	  Calendar c = Calendar.getInstance();
	 
	  c.set(year, month, 1);
	  
	 return  c.getActualMaximum(Calendar.DAY_OF_MONTH);

  }
  
  /**
   * Returns the seven days of the week containing date, Sunday to Saturday, as arrays of year,
   * zero-based month and day.
   */
  public static List<int []> getWeekFromDate(Date date){
	  
	  List<int []> weekInfo = new ArrayList<>();
	  
	  Calendar cal = Calendar.getInstance();
	  cal.setTime(date);
	  // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so stepping back that many days
	  // lands on the Saturday before the week. The loop then adds one day before each entry. For a
	  // Wednesday (4), it goes back four days to Saturday, and the first entry is the Sunday.
	  cal.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_WEEK));
	  for(int i = 1; i <= 7; i++){
	        cal.add(Calendar.DATE, 1);
	        weekInfo.add(new int []{cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)});
	  }
	  return weekInfo;
  }
  
  /**
   * Counts calendar days from d1 to d2 using day-of-year numbers, ignoring times of day.
   */
  public static int differentDays(Date d1 , Date d2){
      Calendar c1 = Calendar.getInstance();
      c1.setTime(d1);
      Calendar c2 = Calendar.getInstance();
      c2.setTime(d2);
      int day1= c1.get(Calendar.DAY_OF_YEAR);
      int day2 = c2.get(Calendar.DAY_OF_YEAR);
      int year1 = c1.get(Calendar.YEAR);
      int year2 = c2.get(Calendar.YEAR);
      
      if(year1 != year2)
      {
          int timeDistance = 0 ;
          // Year lengths follow the Gregorian leap rule. For d1 on day 360 of a 365-day year and
          // d2 on day 5 of the next year, the result is 365 + (5 - 360) = 10.
          for(int i = year1 ; i < year2 ; i ++)
          {
              if(i%4==0 && i%100!=0 || i%400==0)
              {
                  timeDistance += 366;
              }
              else
              {
                  timeDistance += 365;
              }
          }
          
          return timeDistance + (day2-day1) ;
      }
      else
      {
          return day2-day1;
      }
  }
  
  /**
   * Zero returns an empty string. Otherwise hours use the hour resource, minutes a single quote
   * and seconds a double quote, and zero parts are left out. For 3725 seconds that gives 1 hour,
   * and the remainder of 125 gives 2' and 5".
   */
  public static String getLearnTimeStr(WeakReference<Context> context, int learnTimeSec) {
      if(learnTimeSec==0){
          return "";
      }
      
      StringBuilder sb = new StringBuilder();
      int s3 = learnTimeSec/3600;
      if(0!=s3){
          sb.append(s3);sb.append(context.get().getResources().getString(R.string.hour));
      }
      
      int s2 = learnTimeSec%3600;
      int s1 = s2/60;
      if(0 != s1){
          sb.append(s1);sb.append("'");
      }
      
      int s0 = s2%60;
      if(0 != s0){
          sb.append(s0);sb.append("\"");
      }
      
      return sb.toString();
  }
  
  /**
   * Returns false for null or empty names and for packages the PackageManager does not know; only
   * NameNotFoundException is caught. "".equals(null) returns false, so the order of the two checks
   * does not matter.
   */
  public static boolean checkApkExist(WeakReference<? extends Context> context, String packageName) {

    boolean bool;

    try {
      if ("".equals(packageName) || null == packageName)
        bool = false;
      else {
        context.get().getPackageManager()
            .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        bool = true;
      }
    } catch (PackageManager.NameNotFoundException e) {
      bool = false;
    }

    return bool;
  }
  
  /**
   * Returns a display label for a courseware MIME type, defaulting to the text label. Tests run in
   * order with substring matching, so a type containing ppt, such as text/ppt+, gives PPT. Audio
   * types other than the listed ones fall back to the text label.
   */
  public static String getCoursewareType(Context context, String fileType) {
	  String str = context.getString(R.string.type_text);
		if (fileType.contains("video/3mv") || fileType.contains("audio/3ma") || fileType.contains("audio/aac") || fileType.contains("video/mp4")) {
			str = context.getString(R.string.type_video);
		} else if (fileType.contains("audio/mp3")) {
			str = context.getString(R.string.type_audio);
		} else if (fileType.contains("text/html") || fileType.contains("text/vnd.wap.wml")) {
			str = context.getString(R.string.type_text);
		} else if (fileType.contains("application/pdf")) {
			str = "PDF";
		} else if (fileType.contains("ppt")) {
			str = "PPT";
		} else if (fileType.contains("text/we")) {
			str = context.getString(R.string.type_we);
		}
		return str;
  }
  
  /**
   * 格式化显示数量（1000及以上显示为K）
   */
  public static String formatCountSize(long count){
	 
	  // The pattern #.0 always keeps one decimal, so 1000 becomes 1.0K, 1500 becomes 1.5K and
	  // 12345 becomes 12.3K. Values below 1000 print as plain integers.
	  DecimalFormat decimalFormat = new DecimalFormat("#.0");
		
		String dataCount = "";
	
	  
		// Zero maps to an empty string, so nothing is shown instead of 0.
		if (count == 0) {
			dataCount = "";
		} else {
			if (count >= 1000) {
				
				dataCount = decimalFormat.format((double) count / 1000) + "K";
			} else {
				dataCount = String.valueOf(count);
			}
		}
	  return dataCount;
  }

  /**
   * iteration and blur go to Fresco's IterativeBoxBlurPostProcessor as the pass count and radius.
   * Passing the old controller lets Fresco reuse it. Any exception while building, such as from a
   * null url, is printed, and the view keeps its current controller.
   */
  public static void showUrlBlur(SimpleDraweeView mImage, String url, int iteration, int blur) {

    try {
      ImageRequest request =
          ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
              .setPostprocessor(new IterativeBoxBlurPostProcessor(iteration, blur)).build();
      DraweeController controller =
          Fresco.newDraweeControllerBuilder()
              .setOldController(mImage.getController()).setImageRequest(request).build();
      mImage.setController(controller);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Accepts only ASCII digits, so signs, decimal points, spaces and non-ASCII digits return false,
   * as do null and empty strings. A long digit string passes even if it exceeds the int range.
   */
  public static boolean isNumeric(String str){  
     if (TextUtils.isEmpty(str)) {
      return false;
    }
     
     for (int i = 0; i < str.length(); i++){  
        if (str.charAt(i) < '0' || str.charAt(i) > '9') { 
           return false;  
        }
     }  
     return true;  
  }

  /**
   * Returns the parsed Float, or 0 when the text is not a number. Float.valueOf also accepts
   * surrounding whitespace and forms such as 1e3.
   */
  public static Float conversionFloat(String value) {

    Float v = 0f;
    try {

      v = Float.valueOf(value);

    } catch (NumberFormatException e) {
      e.printStackTrace();
    }

    return v;
  }

}
