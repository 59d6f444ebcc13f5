/*
 * Shows a page for a separate app, with one button that either opens that app or controls the
 * download of its installer. The app's package name and launch action come from two property keys.
 * CMWetools fetches the version, size and download URL, and returns them through
 * OnUpdateDataFinish. That callback stores strurl and calls initView. initView sets the button
 * from the install check or from the CMDownload task's status, and it also runs from onResume and
 * from the download listener's callbacks. The download service is bound in onActivityCreated and
 * unbound in onDestroy.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMWetools;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.downloader.CMDownload;
import com.soldenor.mlplayer.downloader.Downloader;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;

public class CMWeToolsFragment extends BaseFragment implements IMCommon.IMUpdateDataListener
{
    CMDownload cmDownload;

    /**
     * Built with this fragment as its listener, so the results of GetWetool come back through
     * OnUpdateDataFinish.
     */
    private CMWetools wetools = new CMWetools(this);
    private TextView wesize = null;
    private Button downbutton = null;
    private TextView weversion = null;
    /**
     * Download URL; it stays null until OnUpdateDataFinish gets result 0, and initView does
     * nothing while it is null.
     */
    private String strurl = null;
    /**
     * Package name read from the wePackage property and used for every install check.
     */
    String strpackgagename = null;
    public static final String WE_TOOL_FILENAME = "wetools";

    /**
     * Intent action read from the weAction property; the installed app is started with it.
     */
    String toWE = null;
    /**
     * Task for strurl, looked up once in initView and refreshed in place on later calls.
     */
    Downloader downloader = null;
    /**
     * 根据传入参数创建Fragment实例
     *@param (参数) args 传入的参数
     *@return (返回值) return 返回Fragment实例
     */
    public static CMWeToolsFragment newInstance(Bundle args)
    {

        CMWeToolsFragment fragment = new CMWeToolsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.we_coure_tools, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // 从Activity传过来的参数
        String title = null;

        if (getArguments() != null)
        {
            title = getArguments().getString("title");

        }
        // A missing or empty title argument falls back to the course_we string.
        if (title == null || title.length() == 0)
        {
            setTitle(R.string.course_we);
        }
        else
        {
            setTitle(title);
        }

        setLeftBack();
        setMenu(0);

        strpackgagename = CMGlobal.getInstance().readPropertiesURL("wePackage");
        toWE = CMGlobal.getInstance().readPropertiesURL("weAction");
        // 获取版本号
        weversion = (TextView) getView().findViewById(R.id.version);
        // 获取大小
        wesize = (TextView) getView().findViewById(R.id.wesize);
        // 下载
        downbutton = (Button) getView().findViewById(R.id.down_button);
        // Kept hidden until initView finds a download task to show.
        downbutton.setVisibility(View.GONE);
        downbutton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The install check is repeated at click time, because the app may have been
                // installed or removed since the label was set.
                if (Utils.checkApkExist(new WeakReference<>(getActivity()), strpackgagename))
                {
                    Intent intent = new Intent(toWE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The map from createMapForWE goes under the key "message" as a Serializable,
                    // and hasAuth is set to true.
                    Map<String, String> declare = CMGlobal.getInstance().createMapForWE();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("message", (Serializable) declare);
                    intent.putExtras(bundle);
                    intent.putExtra("hasAuth", true);
                    startActivity(intent);
                }
                else
                {
                    // The button becomes visible only in initView after downloader was found
                    // non-null, so downloader is set whenever this branch can be clicked.
                    switch (downloader.status)
                    {
                        case -1:
                            cmDownload.startDownload(strurl);
                            break;
                        case 0:
                        {
                            // The path is the update directory plus filename, a dot and suffix;
                            // for example, "wetools" and "apk" give wetools.apk. If that file is
                            // absent, the click does nothing.
                            File file = new File(FileUtils.getAppUpdateDir(), downloader.filename + "." + downloader.suffix);
                            if (file.exists())
                            {
                                Utils.openApkfile(file, getActivity());
                            }
                        }
                        break;
                        case 1:
                            // Status 1 resumes the existing task instead of starting over.
                            cmDownload.resumeDownload(strurl);
                            break;
                        case 2:
                            cmDownload.startDownload(strurl);
                        case 3:
                            cmDownload.startDownload(strurl);
                            break;
                        // Any other status, including 4, for which initView disables the button,
                        // is ignored.
                        default:
                            break;
                    }
                }

            }

        });

        // 获取数据
        wetools.GetWetool();
        // Callbacks arrive only after bindService connects; onServiceConnected then calls
        // initView.
        cmDownload = new CMDownload(getActivity(), onDownloadListener);
        cmDownload.bindService();
    }

    public void initView()
    {
        // Service callbacks can arrive when the view no longer exists, so this guard must stay
        // first.
        if (getView() == null) return;
        if (strurl == null)
            return;
        if (downloader == null)
        {
            // The first lookup goes through the service; later calls reuse the same object and
            // refresh it.
            downloader = cmDownload.getDownload(strurl);
        }
        else
        {
            Downloader.refresh(downloader);
        }
        // While the service has no task for the URL, the button stays hidden.
        if (downloader == null)
            return;
        downbutton.setVisibility(View.VISIBLE);
        // An installed app overrides any download status: the label becomes we_open and the button
        // is enabled.
        if (Utils.checkApkExist(new WeakReference<>(getActivity()), strpackgagename))
        {
            downbutton.setText(getString(R.string.we_open));
            downbutton.setEnabled(true);
            return;
        }

        switch (downloader.status)
        {
            case -1:
                downbutton.setText(getString(R.string.btn_downfix));
                downbutton.setEnabled(true);
                break;
            case 0:
                downbutton.setText(getString(R.string.btn_downcomplete));
                downbutton.setEnabled(true);
                break;
            case 1:
                downbutton.setText(getString(R.string.btn_downpause));
                downbutton.setEnabled(true);
                break;
            case 2:
                downbutton.setText(getString(R.string.btn_downcancel));
                downbutton.setEnabled(true);
                break;
            case 3:
                downbutton.setText(getString(R.string.btn_downfail));
                downbutton.setEnabled(true);
                break;
            // Status 4 is the only case that disables the button.
            case 4:
                downbutton.setText(getString(R.string.btn_downing));
                downbutton.setEnabled(false);
                break;
            default:
                break;
        }

    }

    /**
     * Every callback except onProgress and onServiceDisconnected re-runs initView, so the label
     * follows status changes; progress updates leave the UI unchanged.
     */
    private Downloader.OnDownloadListener onDownloadListener = new Downloader.OnDownloadListener()
    {
        @Override
        public void onSuccess(int taskId, String strfileName)
        {
            initView();
        }

        @Override
        public void onStart(int taskId)
        {
            initView();
        }

        @Override
        public void onProgress(int taskId, int length, long size, long cur, long speed)
        {
        }

        @Override
        public void onPause(int taskId)
        {
            initView();
        }

        @Override
        public void onFail(int taskId)
        {
            initView();
        }

        @Override
        public void onDowning(int taskId)
        {
            initView();
        }

        @Override
        public void onCancel(int taskId)
        {
            initView();
        }

        @Override
        public void onServiceDisconnected()
        {

        }

        @Override
        public void onServiceConnected()
        {
            initView();
        }
    };

    @Override
    public void onDestroy()
    {
        // cmDownload is only set in onActivityCreated, so it can still be null here.
        if (cmDownload != null)
            cmDownload.unBindService();
        cmDownload = null;
        downloader = null;
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        // Refreshes the label on return, for example to we_open after the installer has been run.
        initView();
        super.onResume();
    }

    @Override
    public void OnUpdateDataFinish(int result)
    {
        if (getView() == null) return;
        // Only result 0 counts as success; any other value hides the button, shows the callback
        // message and shows a network error toast.
        if (result == 0)
        {
            strurl = wetools.GetWeUrl();
            weversion.setText(getString(R.string.course_we) + wetools.GetWeversion());
            // we_size is a format string that takes the size as its argument.
            wesize.setText(getString(R.string.we_size, wetools.GetWesize()));
            initView();
        }
        else
        {
            downbutton.setVisibility(View.GONE);
            showCallbackMsg(result);
            toastShow(R.string.networkerr);
        }
    }

    @Override
    public void OnUpdateDataProgress(int progress)
    {

    }
}
