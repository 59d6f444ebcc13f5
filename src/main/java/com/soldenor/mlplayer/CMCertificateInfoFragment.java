/*
 * Shows the certificate held in CMGlobal's shared certificate slot: its image, its name, and its
 * authority with its grade. The slot is read once when the activity is created and cleared in
 * onDestroy, so it is empty after this screen goes away.
 */
package com.soldenor.mlplayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.TCertificateItem;
import com.soldenor.wdxuexi.R;

public class CMCertificateInfoFragment extends BaseFragment {

    SimpleDraweeView certificate_image;
    TextView certificate_title;
    TextView certificate_authority;

    static CMCertificateInfoFragment newInstance() {
        CMCertificateInfoFragment f = new CMCertificateInfoFragment();

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_certificate_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(R.string.survey);

        setLeftBack();

        setMenu(0);

        initData();
    }

    @Override
    public void onDestroy() {
        CMGlobal.getInstance().mCertificateData.item = null;

        super.onDestroy();
    }

    private void initData() {
        TCertificateItem item = CMGlobal.getInstance().mCertificateData.item;
        // With no certificate stored, the views are left as inflated.
        if (item == null)
            return;

        certificate_image = (SimpleDraweeView) getView().findViewById(R.id.certificate_image);
        certificate_image.setImageURI(Uri.parse(item.GetCertificate()));

        certificate_title = (TextView) getView().findViewById(R.id.certificate_title);
        certificate_title.setText(item.GetCertificateName());

        certificate_authority = (TextView) getView().findViewById(R.id.certificate_authority);
        // Authority and grade are joined by two spaces, for example "Board  A".
        certificate_authority.setText(item.GetCertificateAuthority() + "  " + item.GetCertificateGrade());
    }
}
