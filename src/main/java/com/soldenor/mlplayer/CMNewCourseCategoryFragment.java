/*
 * Shows a course list in one of three sort orders ("view", "like" or "new"), chosen by three
 * buttons, and has a fourth button that opens the course category screen. The fragment owns a
 * DisInnerAdapter whose content handler is a CMBrowser. Refreshing the list calls back into
 * LoadData, which asks the browser for items by type, id and order. The browser reports back
 * through OnUpdateDataFinish, which ends the list's loading state. When hosted in CMMainUI, the
 * fragment also adds a status bar spacer, a QR scan button, a message menu and a search bar; a
 * scan result comes back through onFragmentResult and opens a detail page chosen by the scanned
 * type.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.specialtopic.CMSpecialTopicDetailsFragment;
import com.soldenor.mlplayer.train.CMMyTrainTabStripFragment;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.zxing.CaptureActivity;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;

public class CMNewCourseCategoryFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {

    /**
     * Request code for the search dialog; onFragmentResult checks for it to run the return
     * animation. The QR scan uses the literal request code 2 instead.
     */
    public static final int REQUEST_CODE_SEARCH = 12;
    Button category, besttopic, hottopic, newtopic;
    /**
     * Read only in SelectItem: a value of 1 passes true to the course info or navigation call, and
     * any other value passes false.
     */
    private int mMode = 0;
    XRecyclerView recyclerView = null;
    DisInnerAdapter mAdapter = null;
    private CMBrowser mBrowser = null;
    /**
     * Passed unchanged to RequestOrderBy as the category id in every LoadData call.
     */
    private String mID = "all";
    private String mType = "course";
    /**
     * Changed by the sort buttons. onActivityCreated also reads it to decide which button to
     * click, so the last chosen order is restored when the view is rebuilt.
     */
    private String mOrder = "view";

    public static CMNewCourseCategoryFragment newInstance() {
        CMNewCourseCategoryFragment fragment = new CMNewCourseCategoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All four buttons share one listener, which tells them apart by view id.
        View view = inflater.inflate(R.layout.ui_coursecategory_new, container, false);
        category = view.findViewById(R.id.category);
        besttopic = view.findViewById(R.id.liketopic);
        hottopic = view.findViewById(R.id.hottopic);
        newtopic = view.findViewById(R.id.newtopic);
        newtopic.setOnClickListener(listener);
        hottopic.setOnClickListener(listener);
        besttopic.setOnClickListener(listener);
        category.setOnClickListener(listener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 判断本Fragtment是Tab还是Item,同时设置状态栏与标题栏
        if (getActivity() instanceof CMMainUI) {
            // In tab mode, the spacer view is sized to the status bar height so that the content
            // starts below the status bar.
            this.getView().findViewById(R.id.statusHolderView).getLayoutParams().height = StatusBarUtil.getStatusBarHeight(getActivity());
            setLeftNaviImg(R.drawable.top_but_qrode_fg);
            setLeftOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 0);
                    intent.putExtras(bundle);
                    ((BaseActivity) getActivity()).setmFragListener(CMNewCourseCategoryFragment.this);
                    getActivity().startActivityForResult(intent, 2);
                }
            });

            setMenu(R.menu.menu_discover);
            setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.menu_message) {
                        CMPushMsgFragment fragment = CMPushMsgFragment.newInstance("");
                        ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                    }
                    return true;
                }
            });
            // The search bar is shown only in tab mode. A tap runs the search animation first, and
            // its callback then opens the search list as a dialog that reports back with
            // REQUEST_CODE_SEARCH.
            getView().findViewById(R.id.titleSearchLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.titleSearchLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goSearchAlphaAnim(new BaseActivity.OnSearchClick() {
                        @Override
                        public void searchClick() {
                            CMSearchListFragment fragment = CMSearchListFragment.newInstance(0, null, false, true);
                            ((BaseActivity) getActivity()).startFragmentForResultToDialogs(fragment, REQUEST_CODE_SEARCH, CMNewCourseCategoryFragment.this);
                        }
                    });
                }
            });
        } else {
            // Outside CMMainUI the fragment is a pushed page, so it gets a back button and an
            // empty title instead of the tab toolbar.
            setLeftBack();
            setTitle("");
        }


        recyclerView = (XRecyclerView) this.getView().findViewById(R.id.list);
        // The adapter is kept across view recreation, and with it the CMBrowser that holds the
        // loaded items.
        if (mAdapter == null) {
            mAdapter = new DisInnerAdapter(getActivity(), this);
        }
        recyclerView.setAdapter(mAdapter);
        // The adapter is also the list's refresh and load-more listener, so list gestures end up
        // in LoadData and RequestMore.
        recyclerView.setmIXListViewListener(mAdapter);
        // Clicking the button for the current order sets the button colours and refreshes the
        // list; with the default "view", the hot button is the one clicked.
        if (mOrder.equalsIgnoreCase("view")) {
            hottopic.performClick();
        } else if (mOrder.equalsIgnoreCase("like")) {
            besttopic.performClick();
        } else if (mOrder.equalsIgnoreCase("new")) {
            newtopic.performClick();
        }
        if (getView() != null) {
            // Posting defers this refresh until the view has been laid out; recyclerView is
            // checked again because the view may be gone by then.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null) recyclerView.refreshData();
                }
            });
        }

    }

    @Override
    public void OnUpdateDataProgress(int id) {

    }

    @Override
    public void OnUpdateDataFinish(int code) {
        // The browser can finish after the view has been destroyed; returning early avoids
        // touching views that no longer exist.
        if (getView() == null)
            return;
        cancelWait();
        recyclerView.finishLoad(code);
        showCallbackMsg(code);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SEARCH) {
            returnAlphaAnim();
        }

        // Handles only a successful scan; a result without a signId opens nothing.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String signId = data.getStringExtra("signId");
            if (TextUtils.isEmpty(signId)) {
                return;
            }
            String type = data.getStringExtra("type");
            String id = data.getStringExtra("activityid");
            // When the result has no "operation" extra, it counts as true, so a project opens the
            // comprehensive page.
            Boolean operation = data.getBooleanExtra("operation", true);
            BaseFragment fragment = null;
            // The type is matched ignoring case, and a match needs a non-empty id. For example,
            // "project" with operation false opens CMLearningProjectDetailFragment; an unknown
            // type or an empty id falls back to CMSignInfoFragment, built from the signId.
            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("project")
                    && !TextUtils.isEmpty(id)) {
                if (operation) {
                    fragment = CMLearningProjectComprehensive.newInstance(id, "");
                } else {
                    fragment = CMLearningProjectDetailFragment.newInstance(id, "");
                }
            } else if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("specialtopic")
                    && !TextUtils.isEmpty(id)) {
                fragment = CMSpecialTopicDetailsFragment.newInstance(id, "", "", "");
            } else if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("trainclass")
                    && !TextUtils.isEmpty(id)) {
                fragment = CMMyTrainTabStripFragment.newInstance(id, 1, false);
            } else {
                fragment = CMSignInfoFragment.newInstance(signId, 1, -1);
            }
            ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
        }
    }


    /**
     * Holds the fragment through a WeakReference, so the adapter, which can outlive the view, does
     * not keep the fragment reachable.
     */
    public static class DisInnerAdapter extends ItemAdapter implements XRecyclerView.IXListViewListener {
        WeakReference<CMNewCourseCategoryFragment> fragWeak = null;

        public DisInnerAdapter(Context context, CMNewCourseCategoryFragment frag) {
            super(context);
            fragWeak = new WeakReference<>(frag);
        }

        @Override
        public void onRefresh() {
            // The first refresh calls LoadData(false), which resets the request type and redraws,
            // and then sets isRefresh. Every later refresh calls LoadData(true), which skips both
            // of those steps.
            if (isRefresh) {
                fragWeak.get().LoadData(true);
            } else {
                fragWeak.get().LoadData(false);
                isRefresh = true;
            }
        }

        @Override
        public boolean hasMore() {
            // There are more pages only after LoadData has created the browser and the browser has
            // not reported its end.
            if (mContenthandler != null && !mContenthandler.IsEnd())
                return true;
            return false;
        }

        @Override
        public void onLoadMore() {
            // Asks the browser for the next page; the result arrives through the fragment's
            // OnUpdateDataFinish.
            if (mContenthandler != null)
                ((CMBrowser) mContenthandler).RequestMore();
        }

        @Override
        public CMItem getItem(int position) {
            return mContenthandler.get(position);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until the first LoadData creates the content handler.
            if (mContenthandler == null)
                return 0;
            return mContenthandler.size();
        }

        public boolean isRefresh = false;

        @Override
        public void SelectItem(TBrowserItem item) {
            if (item == null) {
                return;
            } else if (item.GetFlag().equals("course") && item.GetModel() == 0) {
                CMCourseInfoFragment fragment = CMCourseInfoFragment.newInstance(-1, item.GetID(), item.GetModel(),
                        fragWeak.get().mMode == 1 ? true : false);
                ((BaseActivity) mContext).PushFragmentToDetails(fragment);
            } else
                CMGlobal.getInstance().NavgateItem(mContext, item, -1, fragWeak.get().mMode == 1 ? true : false);
        }
    }

    public void LoadData(boolean more) {
        // The browser is created on the first load. The listener is set again on every call, so
        // callbacks go to this fragment instance.
        if (mAdapter.mContenthandler == null) {
            mAdapter.mContenthandler = new CMBrowser(this);
        }
        mAdapter.mContenthandler.SetListener(this, null);
        mBrowser = (CMBrowser) mAdapter.mContenthandler;
        // A fresh load sets request type 1 before the request. After the request is sent, the
        // adapter is told to redraw.
        if (!more)
            mBrowser.SetRequestType(1);
        mBrowser.RequestOrderBy(mType, mID, mOrder);
        if (!more) mAdapter.notifyDataSetChanged();
    }

    /**
     * Before onActivityCreated creates the adapter, a sort button click does nothing. A handled
     * click stores the order, refreshes the list, and colours the chosen button theme_light and
     * the other two text_normal.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.category:
                    // Opening the category screen uses the pop-all push, unlike the detail pushes
                    // elsewhere in this fragment.
                    CMCourseCategoryFragment fragment = CMCourseCategoryFragment.newInstance();
                    ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                    break;
                case R.id.liketopic:
                    if (mAdapter == null)
                        return;
                    mOrder = "like";
                    recyclerView.refreshData();
                    besttopic.setTextColor(getResources().getColor(R.color.theme_light));
                    hottopic.setTextColor(getResources().getColor(R.color.text_normal));
                    newtopic.setTextColor(getResources().getColor(R.color.text_normal));
                    break;
                case R.id.hottopic:
                    if (mAdapter == null)
                        return;
                    mOrder = "view";
                    recyclerView.refreshData();
                    besttopic.setTextColor(getResources().getColor(R.color.text_normal));
                    hottopic.setTextColor(getResources().getColor(R.color.theme_light));
                    newtopic.setTextColor(getResources().getColor(R.color.text_normal));
                    break;
                case R.id.newtopic:

                    if (mAdapter == null)
                        return;
                    mOrder = "new";
                    recyclerView.refreshData();
                    besttopic.setTextColor(getResources().getColor(R.color.text_normal));
                    hottopic.setTextColor(getResources().getColor(R.color.text_normal));
                    newtopic.setTextColor(getResources().getColor(R.color.theme_light));
                    break;
                default:
                    break;
            }
        }
    };
}
