/*
 * Activity that downloads an app update through CMUpdate, shows its progress as a percentage, and
 * on success hands the downloaded file to the package installer. onCreate and onNewIntent start
 * the download only when the intent's bAsk extra is false. onCreate skips it entirely when
 * CMGlobal already holds a non-empty update URL. CMUpdate reports back through
 * OnUpdateDataProgress and OnUpdateDataFinish, which use the progress views set up in onCreate.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMUpdate;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.wdxuexi.R;

import java.io.File;

public class CMUpdateUI extends BaseActivity implements IMCommon.IMUpdateDataListener {

    private CMUpdate mUpdate = null;
    private ProgressBar m_pProgress = null;
    private TextView percent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update);
        setTitle(R.string.up_title);

        percent = (TextView) findViewById(R.id.percent);
        m_pProgress = (ProgressBar) findViewById(R.id.progress);
        m_pProgress.setMax(100);
        m_pProgress.setProgress(0);

        // A non-empty update URL returns before StartUpdate, leaving the bar at 0.
        if (CMGlobal.getInstance().GetUpdateUrl().length() > 0)
            return;
        StartUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancels a running download if the object is garbage collected while mUpdate is still set.
     */
    public void finalize() {
        if (mUpdate != null) {
            mUpdate.Cancel();
            mUpdate = null;
        }
    }

    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        StartUpdate();
    }

    private void StartUpdate() {
        // bAsk defaults to true, so an intent without the extra starts nothing.
        boolean bAsk = getIntent().getBooleanExtra("bAsk", true);
        if (!bAsk) {
            Update();
        }
    }

    private void Update() {
        // One CMUpdate is reused, so later calls go to the same instance.
        if (mUpdate == null) {
            mUpdate = new CMUpdate(this);
        }
        mUpdate.Update();
    }

    @Override
    public void OnUpdateDataProgress(int n) {
        m_pProgress.setProgress(n);
        percent.setText(String.format(getString(R.string.progress), n));
    }

    @Override
    public void OnUpdateDataFinish(int nCode) {
        // Code 0 opens the file from GetPathName in the installer and closes this screen. Code -1
        // shows the network-disconnect toast, and any other code shows the update-failure toast.
        if (nCode == 0) {
            String pathName = mUpdate.GetPathName();
            Intent it = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(new File(pathName));
            it.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(it);
            finish();
        } else if (nCode == -1) {
            Toast.makeText(this, getString(R.string.netdisconnect), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.up_failure), Toast.LENGTH_LONG).show();
        }
    }

    private View.OnClickListener mUpdateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Update();
        }
    };

}
