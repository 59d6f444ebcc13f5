/*
 * Issues native requests for course, news, training and tag-class lists on top of
 * CMContenthandler, calling its int constructor with 0. The public constructor sets the inherited
 * update listener first and then passes a weak reference to nativeConstructor. This ordering means
 * the listener is in place before the native object exists, and finalize frees that object when
 * the wrapper is collected.
 */
package com.soldenor.mlplayer.business;

import java.lang.ref.WeakReference;

/**
 * Browser相关
 */
public class CMBrowser extends CMContenthandler {
    private final static String TAG = "CMBrowser-Java";
    private int mJniData = 0;

    public CMBrowser(IMCommon.IMUpdateDataListener listener) {
        super(0);
        // Set before nativeConstructor runs, so the listener is already present when native setup
        // happens.
        m_pListener1 = listener;
        nativeConstructor(new WeakReference<CMContenthandler>(this));
    }

    /**
     * Only calls the superclass int constructor with 0 and performs no native setup here.
     */
    protected CMBrowser(int nRes) {
		super(0);
	}

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    // 外部调用函数
    // 1.
    public native boolean RequestOrderBy(String strAction, String strOrderBy, String strFilter);
    // 2.
    public native boolean RequestOrderByFilter(String strAction, String strOrderBy, String strOrderType, String strFilter);
    // 3. 请求岗位课程
    public native boolean RequestPisitionCourse();
    // 4. 请求相关课程
    public native boolean RequestRelatedCourse(String strCourseId);
    // 5. 获取新闻
    public native boolean RequestNews(String strNewsId);
    // 6.请求新闻，详细信息
    public native boolean RequestNewsById(String strNewsInfoId);
    // 7.请求课程包信息
    public native boolean RequestTrain(String strTrainID, String strCourseID);
    // 8. 根据课程ID获取课程信息
    public native boolean RequestCoursewareById(String strCoursewareID);
    // 9. 请求通过标签分类课程
    public native boolean RequestMarkClass(String strCoursewareID);
    // cppcheck-suppress ConfigurationNotChecked
    public native boolean Request(String strCourseID, String strType);


    private native void nativeConstructor(Object weak_this);
    // cppcheck-suppress ConfigurationNotChecked
    private native void nativeDestructor();
}
