/*
 * Maps a fixed set of Chinese labels to strings read from the app's resources and falls back to
 * the label itself. The single static method switches on the exact label text, so a key has to
 * match a case label character for character. Labels that match no case are returned unchanged, so
 * a non-null input always yields a string.
 */
package com.soldenor.mlplayer.utils;

import android.content.Context;

import com.soldenor.wdxuexi.R;

/**
 * 翻译工具类
 */

public class TranslateEngTools {
    /**
     * ch must not be null, because a switch on a null String throws NullPointerException before
     * any case is tested. Each matched case reads one string resource through the given context,
     * so the result follows that context's locale and configuration. Two contexts set to different
     * languages can therefore return different text for the same key.
     */
    public static String getEngByCh(Context context,String ch){
        // Every branch, including default, assigns name, so the initial null never reaches the
        // return.
        String name = null;
        // A String switch compares with equals, so a label with an extra space or a look-alike
        // character misses every case and falls to default.
        switch (ch){
            // Labels that contain Latin letters must match letter case exactly as well.
            case "WE微课工具":name = context.getResources().getString(R.string.xieyi_wetools);break;
            case "直播":name = context.getResources().getString(R.string.xieyi_live);break;
            case "知识库":name = context.getResources().getString(R.string.xieyi_zhishi);break;
            // Matching is exact, not by substring, so a key that contains another key, such as
            // 考试中心 and 考试, resolves to its own resource.
            case "练习":name = context.getResources().getString(R.string.xieyi_exercise);break;
            case "考试":name = context.getResources().getString(R.string.xieyi_exam);break;
            case "应用":name = context.getResources().getString(R.string.xieyi_application);break;
            case "通讯录":name = context.getResources().getString(R.string.xieyi_phonepeople);break;
            case "主题":name = context.getResources().getString(R.string.xieyi_theme);break;
            case "推荐":name = context.getResources().getString(R.string.xieyi_tuijian);break;
            case "资讯":name = context.getResources().getString(R.string.xieyi_news);break;
            case "我的":name = context.getResources().getString(R.string.xieyi_mine);break;
            case "课程":name = context.getResources().getString(R.string.xieyi_course);break;
            case "发现":name = context.getResources().getString(R.string.xieyi_discovery);break;
            // 调研评估, 调研 and 在线调研 are three separate keys with three separate resources.
            case "调研评估":name = context.getResources().getString(R.string.xieyi_survey_pingu);break;
            case "精选好课":name = context.getResources().getString(R.string.xieyi_bestcourses);break;
            case "最新资讯":name = context.getResources().getString(R.string.xieyi_newnews);break;
            case "热门话题":name = context.getResources().getString(R.string.xieyi_hottopic);break;
            case "考试中心":name = context.getResources().getString(R.string.xieyi_examcenter);break;
            case "新课抢先看":name = context.getResources().getString(R.string.xieyi_newscoursess);break;
            case "摇一摇":name = context.getResources().getString(R.string.xieyi_yaoyiyao);break;
            case "我的消息":name = context.getResources().getString(R.string.xieyi_mymsgs);break;
            case "消息盒子":name = context.getResources().getString(R.string.xieyi_msgbox);break;
            case "活动签到":name = context.getResources().getString(R.string.xieyi_activitysign);break;
            case "社群":name = context.getResources().getString(R.string.xieyi_shequn);break;
            case "投票":name = context.getResources().getString(R.string.xieyi_vote);break;
            case "学习项目":name = context.getResources().getString(R.string.xieyi_project);break;
            case "岗位课程":name = context.getResources().getString(R.string.xieyi_positioncourse);break;
            case "闯关":name = context.getResources().getString(R.string.xieyi_challenge);break;
            case "专题":name = context.getResources().getString(R.string.xieyi_subject);break;
            case "积分游戏":name = context.getResources().getString(R.string.xieyi_critegame);break;
            case "调研":name = context.getResources().getString(R.string.xieyi_survey);break;
            case "课程收藏":name = context.getResources().getString(R.string.xieyi_coursecollect);break;
            case "学习记录":name = context.getResources().getString(R.string.xieyi_learnrecord);break;
            case "积分商城":name = context.getResources().getString(R.string.xieyi_critecity);break;
            case "金币":name = context.getResources().getString(R.string.xieyi_money);break;
            case "证书":name = context.getResources().getString(R.string.xieyi_certificate);break;
            case "话题":name = context.getResources().getString(R.string.xieyi_topic);break;
            case "签到":name = context.getResources().getString(R.string.xieyi_sign);break;
            // This run of short keys reads resources whose names end in _single. The 我的-prefixed
            // keys further down read the names without that suffix, so the two spellings of one
            // label can show different text.
            case "任务":name = context.getResources().getString(R.string.xieyi_mytask_single);break;
            case "头衔":name = context.getResources().getString(R.string.xieyi_mytitle_single);break;
            // IDP is a plain Latin key, and 我的IDP below is a separate case with its own resource.
            case "IDP":name = context.getResources().getString(R.string.xieyi_myidp_single);break;
            case "统计":name = context.getResources().getString(R.string.xieyi_mytongji_single);break;
            case "参与":name = context.getResources().getString(R.string.xieyi_canyu_single);break;
            case "课时":name = context.getResources().getString(R.string.xieyi_mycoursetime_single);break;
            case "学时":name = context.getResources().getString(R.string.xieyi_mystudytime_single);break;
            case "学分":name = context.getResources().getString(R.string.xieyi_mystudyscore_single);break;
            case "积分":name = context.getResources().getString(R.string.xieyi_mycrite_single);break;
            case "做课":name = context.getResources().getString(R.string.xieyi_makecourse_single);break;
            case "下载":name = context.getResources().getString(R.string.xieyi_download_single);break;
            case "收藏":name = context.getResources().getString(R.string.xieyi_myclect_single);break;
            // Each prefixed key here has a short twin above that resolves to a different resource,
            // so adding a label to one group does not make it available in the other.
            case "我的任务":name = context.getResources().getString(R.string.xieyi_mytask);break;
            case "我的头衔":name = context.getResources().getString(R.string.xieyi_mytitle);break;
            case "我的IDP":name = context.getResources().getString(R.string.xieyi_myidp);break;
            case "我的统计":name = context.getResources().getString(R.string.xieyi_mytongji);break;
            case "我的参与":name = context.getResources().getString(R.string.xieyi_canyu);break;
            case "我的课时":name = context.getResources().getString(R.string.xieyi_mycoursetime);break;
            case "我的学时":name = context.getResources().getString(R.string.xieyi_mystudytime);break;
            case "我的学分":name = context.getResources().getString(R.string.xieyi_mystudyscore);break;
            case "我的积分":name = context.getResources().getString(R.string.xieyi_mycrite);break;
            case "我的做课":name = context.getResources().getString(R.string.xieyi_makecourse);break;
            case "我的下载":name = context.getResources().getString(R.string.xieyi_download);break;
            case "我的收藏":name = context.getResources().getString(R.string.xieyi_myclect);break;
            // These remaining keys each map one-to-one onto a resource, with no shared fallbacks
            // between related labels.
            case "用户":name = context.getResources().getString(R.string.xieyi_user);break;
            case "报名":name = context.getResources().getString(R.string.xieyi_apply);break;
            case "作业":name = context.getResources().getString(R.string.xieyi_homework);break;
            case "团队":name = context.getResources().getString(R.string.xieyi_team);break;
            case "评估":name = context.getResources().getString(R.string.xieyi_pinggu);break;
            case "评论":name = context.getResources().getString(R.string.xieyi_pinglun);break;
            case "讲师":name = context.getResources().getString(R.string.xieyi_mylecturer);break;
            case "公告":name = context.getResources().getString(R.string.xieyi_notice);break;
            case "在线调研":name = context.getResources().getString(R.string.xieyi_surveyonline);break;
            case "学习日历":name = context.getResources().getString(R.string.xieyi_canlender);break;
            case "统计分析":name = context.getResources().getString(R.string.xieyi_totalfenxi);break;
            case "师资":name = context.getResources().getString(R.string.xieyi_sizhi);break;
            // This case and the next two read resources outside the xieyi_ naming group; the
            // lookup itself works the same way.
            case "金币商城":
               	 name = context.getResources().getString(R.string.gold_mall);break;
            case "辅导":
               	 name = context.getResources().getString(R.string.appForm);break;
            case "共读": 
              	 name = context.getResources().getString(R.string.coreaing_list);break;
            // The three keys ending in 账单 each have their own resource, and the longer ones never
            // fall back to the shorter one.
            case "账单":
				name = context.getResources().getString(R.string.xieyi_bill);break;
            case "学习账单":
				name = context.getResources().getString(R.string.xieyi_study_bill);break;
            case "年度账单":
				name = context.getResources().getString(R.string.xieyi_year_bill);break;
			case "下属档案":
				name = context.getResources().getString(R.string.xieyi_subordination);break;
			// A label not listed above passes through as is; for example, getEngByCh(ctx, "abc")
			// returns "abc" without touching resources.
			default:name = ch;break;
        }
        // The result is either text read from resources or the very string the caller passed in.
        return  name;
    }
}
