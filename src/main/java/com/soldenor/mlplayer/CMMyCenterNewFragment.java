/*
 * Read-only personal information page filled from the CMMyInfo singleton. The avatar is loaded
 * from the stored head-image string, and six label/value rows are built from the settings-row
 * layout and appended to the info layout in call order.
 */
package com.soldenor.mlplayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.wdxuexi.R;

/**
 * 个人信息
 */
public class CMMyCenterNewFragment extends BaseFragment {

    public static CMMyCenterNewFragment newInstance() {
        return new CMMyCenterNewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_mycenter_new, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.mycenter1);
        setLeftBack();

        // Values are read once here, so later changes to CMMyInfo do not appear until the view is
        // created again.
        CMMyInfo info = CMMyInfo.GetInstance();
        ((SimpleDraweeView) getView().findViewById(R.id.headimage)).setImageURI(Uri.parse(info.GetHeadimage()));
        ViewGroup infoLayout = (ViewGroup) getView().findViewById(R.id.infoLayout);
        addRow(infoLayout, R.string.mycenter_name, info.GetFullName());
        addRow(infoLayout, R.string.mycenter_jobnumber, info.GetJobnumber());
        addRow(infoLayout, R.string.mycenter_dep, info.GetDep());
        addRow(infoLayout, R.string.mycenter_position, info.GetPosition());
        addRow(infoLayout, R.string.mobilenum, info.GetMobileNumber());
        addRow(infoLayout, R.string.mail, info.GetMailbox());
    }

    /**
     * Reuses the settings-row layout but hides its button and right arrow, so the row only
     * displays the label and the value.
     */
    private void addRow(ViewGroup parent, int nameId, String value) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.li_setting, parent, false);
        ((TextView) row.findViewById(R.id.name)).setText(nameId);
        ((TextView) row.findViewById(R.id.detail)).setText(value);
        row.findViewById(R.id.settingbutton).setVisibility(View.GONE);
        row.findViewById(R.id.arrowRight).setVisibility(View.GONE);
        parent.addView(row);
    }
}
