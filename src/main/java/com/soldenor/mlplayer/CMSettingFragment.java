/*
 * Builds a settings screen as three RecyclerView lists (player, notifications, other), each filled
 * with SettingItem rows by a SettingAdapter, and reacts to row taps with choice dialogs, switches
 * or pushed fragments. onActivityCreated sets the title, registers a CMMyInfo listener that
 * rebuilds every list when the info update finishes, builds the lists once right away, wires the
 * logout button and binds the CMDownload service. Player choices go into the CMSettings singleton,
 * which is saved each time the fragment pauses. The update row looks up a new version and keeps
 * its details in the shared record on CMGlobal. It then downloads and opens the package through
 * cmDownload, mDownloader and onDownloadListener.
 */
package com.soldenor.mlplayer;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.CMVersionVerify;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.credit.CMCreditExcitationRuleListFragment;
import com.soldenor.mlplayer.downloader.CMDownload;
import com.soldenor.mlplayer.downloader.Downloader;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.DividerItemDecoration;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CMSettingFragment extends BaseFragment
{
    /**
     * Each of the three adapters is replaced by a new instance on every initSettingData call, so
     * the row listeners always reach the current list through these fields rather than a captured
     * adapter.
     */
    private SettingAdapter mAdapterPlayer = null;
    private SettingAdapter mAdapterSetting = null;
    private SettingAdapter mAdapterOther = null;

    //==============umeng自动更新================
    CMVersionVerify versionVerify = null;

    /**
     * Bound in onActivityCreated and unbound in onDestroy, so showUpdateDialog and startDownload
     * can only work between those two calls.
     */
    CMDownload cmDownload;
    /**
     * Created lazily by the first showUpdateDialog and reused afterwards; onSuccess returns early
     * while it is still null.
     */
    Downloader mDownloader = null;

    /**
     * Stores the title in the arguments Bundle so that onActivityCreated can read it back,
     * including after the fragment is recreated from its saved arguments.
     */
    public static CMSettingFragment newInstance(String title) {
        final CMSettingFragment fragment = new CMSettingFragment();

        final Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.ui_setting, container, false);
        return view;
    }

    /**
     * Needs the view from onCreateView, because initSettingData and the logout button lookup both
     * call getView().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        String title = null;
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
        // A null or empty title argument falls back to the generic setting string, so
        // newInstance("") and a fragment created without arguments show the same heading.
        if (title == null || title.length() == 0) {
            setTitle(getString(R.string.setting));
        } else {
            setTitle(title);
        }
        setLeftBack();
        setMenu(0);

        // Rows built before CMMyInfo has data can differ from later ones, for example the
        // excitation row, so the finish callback rebuilds all three lists.
        CMMyInfo.GetInstance().SetListener(new IMCommon.IMUpdateDataListener() {
            @Override
            public void OnUpdateDataProgress(int updateStatus) {

            }

            @Override
            public void OnUpdateDataFinish(int callbackCode) {
                // 视图已销毁时不再处理
                if (getView() == null) {
                    return;
                }
                initSettingData();
            }
        }, null);
        // UpdateData is started before the first build, so the screen shows current settings at
        // once and is rebuilt when the callback fires.
        CMMyInfo.GetInstance().UpdateData();
        initSettingData();

        getView().findViewById(R.id.butLogout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logout only happens from the positive button; the cancel button has no
                        // listener and only closes the dialog.
                        DialogUtils.createAlertDialog(getActivity()).
                                setMessage(getString(R.string.logout_msg)).
                                setNegativeButton(R.string.cancel, null).
                                setPositiveButton(R.string.OK,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                CMGlobal.getInstance().LogOut(getActivity());
                                            }
                                        }).
                                create().
                                show();
                    }
                });

        // onDownloadListener is a field initialised when the object is constructed, so it already
        // exists here when it is handed to CMDownload.
        cmDownload = new CMDownload(getActivity(), onDownloadListener);
        cmDownload.bindService();
    }

    /**
     * Rebuilds all three adapters from scratch and attaches them to their RecyclerViews, so it
     * must run only while getView() is non-null. Each row's index is its position inside its own
     * adapter, which the dialog callbacks rely on when they call getItem(index).
     */
    private void initSettingData() {
        CMSettings settings = CMSettings.GetInstance();

        //------------------播放器设置---------------------
        mAdapterPlayer = new SettingAdapter();
        SettingItem itemp = new SettingItem();
        itemp.index = 0;
        itemp.type = 0;
        itemp.name = getString(R.string.buffertime);
        // The detail text joins the stored seconds with the unit string, e.g. a buffer time of 60
        // gives 60 followed by the second string.
        itemp.detail = String.format("%d%s", settings.GetBufTime(), getString(R.string.second));
        itemp.check = false;
        itemp.listener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CMSettings settings = CMSettings.GetInstance();
                //按照规定的时间间隔，每隔30s有一个区间递增
                int nSel = 0;
                int nBufTime = settings.GetBufTime();
                String[] items = new String[5];
                for (int i = 0; i < 5; i++) {
                    int nTime = (i + 1) * 30;
                    if (nTime == nBufTime) {
                        nSel = i;
                    }
                    items[i] = nTime + getString(R.string.second);
                }

                ///show dailog.
                DialogUtils.createAlertDialog(getActivity()).
                        setTitle(getString(R.string.buffertime)).
                        setSingleChoiceItems(items, nSel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CMSettings settings = CMSettings.GetInstance();
                                //获取对应的设置值
                                settings.SetBufTime((which + 1) * 30);
                                // Updates the detail of the row already in the list before
                                // notifyDataSetChanged, so the rebind shows the new value without
                                // rebuilding the adapter.
                                mAdapterPlayer.getItem(itemp.index).detail = String.format("%d%s", settings.GetBufTime(), getString(R.string.second));
                                dialog.dismiss();
                                mAdapterPlayer.notifyDataSetChanged();
                            }
                        }).
                        create().show();
            }
        };
        mAdapterPlayer.add(itemp);

        SettingItem itema = new SettingItem();
        itema.index = 1;
        itema.type = 0;
        itema.name = getString(R.string.playmode);
        // A play mode of 1 shows the full label and any other value shows the common label.
        itema.detail = String.format("%s", settings.GetPlayMode() == 1 ? getString(R.string.full) : getString(R.string.common));
        itema.check = false;
        itema.listener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CMSettings settings = CMSettings.GetInstance();
                String[] items = new String[] {getString(R.string.full), getString(R.string.common)};
                // Stored modes start at 1 while dialog rows start at 0, so mode 1 preselects full
                // (row 0) and mode 2 preselects common (row 1); the click handler reverses this
                // with which + 1.
                int sel = settings.GetPlayMode() - 1;
                DialogUtils.createAlertDialog(getActivity()).
                        setTitle(getString(R.string.playmode)).
                        setSingleChoiceItems(items, sel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CMSettings settings = CMSettings.GetInstance();
                                settings.SetPlayMode(which + 1);
                                mAdapterPlayer.getItem(itema.index).detail = String.format("%s", settings.GetPlayMode() == 1 ? getString(R.string.full) : getString(R.string.common));
                                dialog.dismiss();
                                mAdapterPlayer.notifyDataSetChanged();
                            }
                        }).
                        create().show();
            }
        };
        mAdapterPlayer.add(itema);

        SettingItem itemf = new SettingItem();
        itemf.index = 2;
        itemf.type = 0;
        itemf.name = getString(R.string.fullscreenmode);
        // A full screen mode of 1 shows keep-scale and any other value shows fill-full, mirroring
        // the two dialog rows below.
        itemf.detail = String.format("%s", settings.GetFullScreenMode() == 1 ? getString(R.string.keepscale) : getString(R.string.fillfull));
        itemf.check = false;
        itemf.listener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CMSettings settings = CMSettings.GetInstance();
                String[] items = new String[]{getString(R.string.keepscale), getString(R.string.fillfull)};
                // Same one-based mapping as play mode: mode 1 selects keep-scale at row 0 and mode
                // 2 selects fill-full at row 1.
                int sel = settings.GetFullScreenMode() - 1;
                DialogUtils.createAlertDialog(getActivity()).
                        setTitle(getString(R.string.fullscreenmode)).
                        setSingleChoiceItems(items, sel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CMSettings settings = CMSettings.GetInstance();
                                settings.SetFullScreenMode(which + 1);
                                mAdapterPlayer.getItem(itemf.index).detail = String.format("%s", settings.GetFullScreenMode() == 1 ? getString(R.string.keepscale) : getString(R.string.fillfull));
                                dialog.dismiss();
                                mAdapterPlayer.notifyDataSetChanged();
                            }
                        }).
                        create().show();
            }
        };
        mAdapterPlayer.add(itemf);

        RecyclerView recyclerViewPlayer = (RecyclerView) getView().findViewById(R.id.listPlayer);
        initRecyclerView(recyclerViewPlayer);
        recyclerViewPlayer.setAdapter(mAdapterPlayer);

        //------------------设置---------------------
        mAdapterSetting = new SettingAdapter();
        SettingItem items = new SettingItem();
        items.index = 0;
        // Type 1 makes onBindViewHolder show a switch bound to checkedChangeListener instead of an
        // arrow with a click listener.
        items.type = 1;
        items.name = getString(R.string.mewmsgprompt);
        items.detail = "";
        items.check = settings.GetNewContent();
        items.checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CMGeneral general = new CMGeneral();
                CMSettings settings = CMSettings.GetInstance();
                // The setting is stored first, then the push service follows it: switching on
                // resumes push only when CMGeneral reports online, so turning it on while offline
                // just records the choice.
                settings.SetNewContent(b);

                SettingItem item = mAdapterSetting.getItem(items.index);
                // item.check is set before notifyDataSetChanged, so the rebind calls setChecked
                // with the state the switch already has and no second change event occurs.
                item.check = b;
                if (item.check) {
                    if(!general.IsOffline()){
                        JPushInterface.resumePush(getActivity());
                    }
                } else {
                    JPushInterface.stopPush(getActivity());
                }
                mAdapterSetting.notifyDataSetChanged();
            }
        };
        mAdapterSetting.add(items);

        RecyclerView recyclerViewSetting = (RecyclerView) getView().findViewById(R.id.listSetting);
        initRecyclerView(recyclerViewSetting);
        recyclerViewSetting.setAdapter(mAdapterSetting);

        //------------------其他---------------------
        mAdapterOther = new SettingAdapter();
        // Counts rows as they are added, so each index equals the row's position even when the
        // optional password or excitation rows are left out.
        int index = 0;
        //判断是否允许修改密码。
        CMGeneral general = new CMGeneral();
        if(general.ResetPasswordEnabled()) {
            SettingItem itemr = new SettingItem();
            itemr.index = index++;
            itemr.type = 0;
            itemr.name = getString(R.string.menupwdchange);
            itemr.detail = "";
            itemr.check = false;
            itemr.listener = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    CMResetPasswordFragment fragment = CMResetPasswordFragment.newInstance();
                    ((BaseActivity) getActivity()).ShowDialogFragment(fragment);
                }
            };
            mAdapterOther.add(itemr);
        }

        SettingItem itemc = new SettingItem();
        itemc.index = index++;
        itemc.type = 0;
        itemc.name = getString(R.string.clearcache);
        // The sentinel cache_size is never shown as text; onBindViewHolder replaces it with
        // CMGlobal's current cache size on every bind.
        itemc.detail = "cache_size";
        itemc.check = false;
        itemc.listener = new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                DialogUtils.createAlertDialog(getActivity()).
                        setMessage(R.string.clearcache_msg).
                        setNegativeButton(R.string.cancel, null).
                        setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // ClearCache runs in doInBackground, off the main thread, and its
                                // Boolean result chooses the success or failure toast in
                                // onPostExecute.
                                new AsyncTask<Void, Void, Boolean>() {
                                    @Override
                                    protected void onPostExecute(Boolean result) {
                                        super.onPostExecute(result);
                                        // 视图已销毁时不再处理
                                        if (getView() == null) {
                                            return;
                                        }
                                        if(result){
                                            toastShow(R.string.clearcache_success);
                                        }else{
                                            toastShow(R.string.clearcache_failed);
                                        }

                                        // Rebinding makes the cache_size row read getCacheSize
                                        // again, so the size shown reflects the clear.
                                        mAdapterOther.notifyDataSetChanged();
                                    }

                                    @Override
                                    protected Boolean doInBackground(Void... voids) {
                                        //缓存数据清除。
                                        return CMGlobal.getInstance().ClearCache();
                                    }
                                }.execute();
                            }
                        }).
                        create().
                        show();
            }
        };
        mAdapterOther.add(itemc);

        SettingItem itemu = new SettingItem();
        itemu.index = index++;
        itemu.type = 0;
        itemu.name = getString(R.string.update);
        // The sentinel NEW hides the detail text and shows the new-version image only while the
        // shared update record has newVerion set.
        itemu.detail = "NEW";
        itemu.check = false;
        itemu.listener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //在线升级自动
                versionVerify = new CMVersionVerify(new IMCommon.IMUpdateDataListener() {
                    @Override
                    public void OnUpdateDataProgress(int updateProgress) {}

                    @Override
                    public void OnUpdateDataFinish(int i) {
                        // Only callback code 0 is read as a completed lookup: a non-empty download
                        // URL fills the shared update record and opens the dialog, and an empty
                        // one clears newVerion and shows the no-update toast.
                        if (i == 0) {
                            String downloadUrl = versionVerify.GetDownUrl();
                            if (!TextUtils.isEmpty(downloadUrl)) {
                                CMGlobal.getInstance().cmUmengUpdateData.newVerion = true;
                                //下载地址
                                CMGlobal.getInstance().cmUmengUpdateData.downUrl = downloadUrl;
                                //版本号
                                CMGlobal.getInstance().cmUmengUpdateData.versionCode = versionVerify.GetVerCode();
                                //版本信息
                                CMGlobal.getInstance().cmUmengUpdateData.versionNode = versionVerify.GetVerNode();
                                showUpdateDialog();
                            } else {
                                CMGlobal.getInstance().cmUmengUpdateData.newVerion = false;
                                toastShow(R.string.umnoupdate);
                            }
                        }
                        // Called for every callback code, including 0, after any update handling
                        // above.
                        showCallbackMsg(i);
                    }
                });

                //如果已经有版本号，则直接优先显示更新的界面，新版本信息则在收到版本更新之后再显示
                if (CMGlobal.getInstance().cmUmengUpdateData.newVerion && !TextUtils.isEmpty(CMGlobal.getInstance().cmUmengUpdateData.downUrl)) {
                    showUpdateDialog();
                } else {
                    versionVerify.GetVersionMsg();
                }
            }
        };
        mAdapterOther.add(itemu);

        SettingItem itemfb = new SettingItem();
        itemfb.index = index++;
        itemfb.type = 0;
        itemfb.name = getString(R.string.feedback);
        itemfb.detail = "";
        itemfb.check = false;
        itemfb.listener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                BaseFragment fragment = CMFeedbackFragment.newInstance(bundle);
                ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
            }
        };
        mAdapterOther.add(itemfb);

        // 如果当前企业是开启了积分体系的，才显示激励说明
        CMMyInfo cmMyInfo = CMMyInfo.GetInstance();
        // The excitation row is added only when CMMyInfo reports fetched data and
        // GetShowExcitation() is above 0; the rebuild from the update callback is what lets this
        // row appear once the data arrives.
        if(cmMyInfo.isFetched() && cmMyInfo.GetShowExcitation() > 0) {
            SettingItem itemExcitation = new SettingItem();
            itemExcitation.index = index++;
            itemExcitation.type = 0;
            itemExcitation.name = getString(R.string.excitation_desc);
            itemExcitation.detail = "";
            itemExcitation.check = false;
            itemExcitation.listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseFragment fragment = CMCreditExcitationRuleListFragment.newInstance("system", "");
                    ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                }
            };
            mAdapterOther.add(itemExcitation);
        }

        SettingItem itemb = new SettingItem();
        itemb.index = index++;
        itemb.type = 0;
        itemb.name = getString(R.string.about);
        itemb.detail = getString(R.string.abouttext);
        itemb.check = false;
        itemb.listener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CMAboutFragment fragment = CMAboutFragment.newInstance();
                ((BaseActivity) getActivity()).ShowDialogFragment(fragment);
            }
        };

        mAdapterOther.add(itemb);

        RecyclerView recyclerViewOther = (RecyclerView) getView().findViewById(R.id.listOther);
        initRecyclerView(recyclerViewOther);
        recyclerViewOther.setAdapter(mAdapterOther);
    }

    /**
     * Gives the list a vertical LinearLayoutManager and adds a DividerItemDecoration on each call.
     */
    private void initRecyclerView(RecyclerView recyclerView){
        //初始化Content列表。
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        //添加分隔线
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), 1, true, true));
    }

    /**
     * Requires cmDownload to be bound and the shared update record to hold a download URL. The
     * first call gets a Downloader for that URL and later calls refresh the same one, so its
     * status is current before it is checked.
     */
    private void showUpdateDialog(){
        if(mDownloader==null) {
            mDownloader = cmDownload.getDownload(CMGlobal.getInstance().cmUmengUpdateData.downUrl);
        }else{
            Downloader.refresh(mDownloader);
        }

        // A status of 4 shows the we_downing toast and returns without opening the update dialog.
        if(mDownloader.status== 4){
            toastShow(R.string.we_downing);
            return;
        }

        DialogUtils.createAlertDialog(getActivity()).
                setTitle(R.string.has_update).
                setMessage(CMGlobal.getInstance().cmUmengUpdateData.versionCode + "\n\n" + getString(R.string.version_desc) + "\n" + CMGlobal.getInstance().cmUmengUpdateData.versionNode).
                setNegativeButton(R.string.cancel_update, null).
                setPositiveButton(R.string.confirm_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 3 表示 WiFi 网络
                        if (CMGlobal.getInstance().CurrentType() != 3) {
                            DialogUtils.createAlertDialog(getActivity()).
                                    setMessage(R.string.down_without_wifi).
                                    setNegativeButton(R.string.cancel, null).
                                    setPositiveButton(R.string.we_resume, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startDownload(CMGlobal.getInstance().cmUmengUpdateData.downUrl);
                                        }
                                    }).show();
                        } else {
                            startDownload(CMGlobal.getInstance().cmUmengUpdateData.downUrl);
                        }
                    }
                }).create().
                show();
    }

    /**
     * Reuses a finished download: status 0 sends control straight to onSuccess, which opens the
     * existing package instead of downloading it again.
     */
    private void startDownload(final String downUrl){
        // 状态 0 表示已下载完成
        if(mDownloader.status==0){
            // The empty path is harmless because onSuccess ignores its path argument and builds
            // the file name from mDownloader.
            onDownloadListener.onSuccess(mDownloader.id,"");
        }else{
            cmDownload.startDownload(downUrl);
        }
    }

    /**
     * Passed to CMDownload when it is created and also called directly by startDownload; only
     * onSuccess does any work.
     */
    private Downloader.OnDownloadListener onDownloadListener = new Downloader.OnDownloadListener() {

        @Override
        public void onStart(int id) {

        }

        @Override
        public void onProgress(int id, int progress, long downloadCount, long speed, long costTime) {

        }

        @Override
        public void onPause(int id) {

        }

        @Override
        public void onDowning(int id) {

        }

        @Override
        public void onCancel(int id) {
        }

        @Override
        public void onFail(int id) {
        }

        // Refreshes mDownloader to get its current filename and suffix, builds the package path
        // under FileUtils.getAppUpdateDir(), and opens it through Utils.openApkfile only when that
        // file exists. The id and path arguments are not used.
        @Override
        public void onSuccess(int id, String path) {
            // 视图已销毁时不再处理
            if (getView() == null) {
                return;
            }

            //刷新下载信息，安装包存在则安装
            if(mDownloader==null){
                return;
            }
            Downloader.refresh(mDownloader);
            File apkFile = new File(FileUtils.getAppUpdateDir(), mDownloader.filename + "." + mDownloader.suffix);
            if (apkFile.exists()) {
                //寻找apk来安装
                Utils.openApkfile(apkFile, getActivity());
            }
        }

        @Override
        public void onServiceConnected() {

        }

        @Override
        public void onServiceDisconnected() {
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        //在退出时触发保存动作。
        CMSettings.GetInstance().Save();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getView() == null) {
            return;
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds the service bound in onActivityCreated, then clears both download references so
        // they are not kept by this fragment.
        if(cmDownload!=null){
            cmDownload.unBindService();
        }
        cmDownload=null;
        mDownloader=null;
        super.onDestroy();
    }

    /**
     * One row of a settings list: index is its position in its adapter, and type selects the row
     * style (0 for an arrow row using listener, 1 for a switch row using check and
     * checkedChangeListener). detail is shown as text except for the sentinels cache_size and NEW,
     * which onBindViewHolder handles itself.
     */
    static class SettingItem{
        int index;
        int type;
        String name;
        String detail;
        boolean check;
        View.OnClickListener listener;
        CompoundButton.OnCheckedChangeListener checkedChangeListener = null;
    }

    /**
     * Holds the rows in insertion order, so the order in which initSettingData adds items sets the
     * on-screen order and the positions that each item's index must match.
     */
    public class SettingAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<SettingItem> mList = null;

        public SettingAdapter() {
            mList = new ArrayList<SettingItem>();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_setting, parent, false);
            // The ViewHolder's listener argument goes unused; clicks are wired per row in
            // onBindViewHolder.
            ViewHolder rlv = new ViewHolder(itemView, null);
            return rlv;
        }

        /**
         * Each add triggers a full refresh, so rows appended to an adapter that is already
         * attached show up at once.
         */
        public void add(SettingItem item){
            mList.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        public SettingItem getItem(int i) {
            return mList.get(i);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            SettingItem item = getItem(position);

            holder.name.setText(item.name);
            // Both new-version indicators start hidden on each bind, because holders are reused
            // across rows and may still show a previous row's state.
            holder.hasNew.setVisibility(View.GONE);
            holder.imageHasNew.setVisibility(View.GONE);
            // An empty detail or NEW hides the detail text, cache_size shows the live cache size,
            // and any other value is shown as it is.
            if(item.detail.length()>0 && !item.detail.equals("NEW")){
                holder.detail.setVisibility(View.VISIBLE);
                if(item.detail.equals("cache_size")){
                    holder.detail.setText(CMGlobal.getInstance().getCacheSize());
                }else{
                    holder.detail.setText(item.detail);
                }
            }else{
                holder.detail.setVisibility(View.GONE);
                if(CMGlobal.getInstance().cmUmengUpdateData.newVerion && item.detail.equals("NEW")){
                    holder.imageHasNew.setVisibility(View.VISIBLE);
                }
            }

            // type 0：普通条目，type 1：开关条目
            if(item.type==0){
                holder.settingbutton.setVisibility(View.GONE);
                holder.arrowRight.setVisibility(View.VISIBLE);
            }else if(item.type==1){
                holder.settingbutton.setChecked(item.check);
                holder.settingbutton.setVisibility(View.VISIBLE);
                holder.arrowRight.setVisibility(View.GONE);
            }

            // Switch rows disable the row itself so only the switch reacts, while arrow rows
            // enable the row and take item.listener; the enabled state is set on every bind
            // because holders are reused across both row types.
            if(item.type == 1){
                holder.itemView.setEnabled(false);
                holder.settingbutton.setOnCheckedChangeListener(item.checkedChangeListener);
            }else {
                holder.itemView.setEnabled(true);
                holder.itemView.setOnClickListener(item.listener);
            }
        }
    }

    public class ViewHolder extends XRecyclerView.ViewHolder {
        TextView name;
        TextView detail;
        SwitchCompat settingbutton;
        ImageView arrowRight;
        TextView hasNew;
        ImageView imageHasNew;

        /**
         * Looks up every child view once per holder so onBindViewHolder can reuse them; the
         * listener parameter is not stored.
         */
        public ViewHolder(View view, XRecyclerView.OnItemClickListener listener){
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            detail = (TextView) view.findViewById(R.id.detail);
            settingbutton = (SwitchCompat) view.findViewById(R.id.settingbutton);
            arrowRight = (ImageView) view.findViewById(R.id.arrowRight);
            hasNew =  (TextView) view.findViewById(R.id.hasNew);
            imageHasNew =  (ImageView) view.findViewById(R.id.imageHasNew);
        }
    }
}
