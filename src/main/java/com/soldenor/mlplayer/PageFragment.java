/*
 * Adds a selection callback and a host-aware wait dialog to BaseFragment. Selection is driven by
 * setUserVisibleHint; when the page becomes visible before its view exists, the callback is put
 * off until onResume.
 */
package com.soldenor.mlplayer;

/**
 * ViewPager中的页面：切换到该页时回调onSelected()，用于按需加载。
 * 以宿主页面构造时，等待提示显示在宿主页面上。
 */
public class PageFragment extends BaseFragment {

    protected BaseFragment mParent = null;

    public PageFragment() {
    }

    public PageFragment(BaseFragment host) {
        mParent = host;
    }

    private BaseFragment getHostPage() {
        return mParent != null && mParent.getView() != null ? mParent : null;
    }

    /** Made visible before its view existed: selected once it is shown. */
    private boolean mSelectWhenShown = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recomputed on each call, so hiding the page again clears a pending selection.
        mSelectWhenShown = isVisibleToUser && getView() == null;
        if (isVisibleToUser && !mSelectWhenShown) {
            onSelected();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSelectWhenShown) {
            mSelectWhenShown = false;
            // Posted so onSelected runs after the resumed view's pending work.
            getView().post(this::onSelected);
        }
    }

    /**
     * 页面被选中（对用户可见）时调用
     */
    protected void onSelected() {
    }

    @Override
    public void startWait() {
        BaseFragment host = getHostPage();
        if (host != null) {
            host.startWait();
        } else {
            super.startWait();
        }
    }

    /**
     * Always closes this fragment's own dialog and also the host's, because startWait may have
     * used either one, depending on the host's state at that time.
     */
    @Override
    public void cancelWait() {
        super.cancelWait();
        BaseFragment host = getHostPage();
        if (host != null) {
            host.cancelWait();
        }
    }
}
