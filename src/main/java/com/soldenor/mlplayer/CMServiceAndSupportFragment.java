/*
 * Shows a service-and-support screen from a layout, then, once the host activity exists, sets up
 * the bar, title, back control and menu and wires a phone button to call a number from string
 * resources.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.soldenor.wdxuexi.R;

public class CMServiceAndSupportFragment extends BaseFragment {

    public static CMServiceAndSupportFragment newInstance() {
        final CMServiceAndSupportFragment fragment = new CMServiceAndSupportFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false keeps the inflater from attaching the view, since the fragment framework
        // adds the returned view to the container itself.
        View view = inflater.inflate(R.layout.ui_servicesuport, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setStatusBar();
        setTitle(R.string.servicesupport);
        setLeftBack();
        setMenu(0);
        // Read once and kept final so the anonymous listener can capture it.
        final String phone = getString(R.string.service_phone_detail);
        ((ImageButton) getView().findViewById(R.id.phone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CMGlobal.getInstance().MakeCall(getActivity(), phone);
            }
        });
    }
}
