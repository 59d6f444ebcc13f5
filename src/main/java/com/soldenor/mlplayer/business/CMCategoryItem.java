/*
 * A category item that extends CMCatItem with a group id, recommended courses read by index below
 * RecommendedCourseCount, and removal by index. It is created or adopted the same way as
 * CMCatItem.
 */
package com.soldenor.mlplayer.business;

public class CMCategoryItem extends CMCatItem {
    public CMCategoryItem() {
        super(0);
        nativeConstructor();
    }

    protected CMCategoryItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native int FrontChildItemCount();
    public native int GetGroupID();
    public native CMItem GetRecommendedCourse(int index);
    public native int RecommendedCourseCount();
    public native void Remove(int index);
}
