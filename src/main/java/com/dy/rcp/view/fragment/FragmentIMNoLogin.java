/*
 * Shows a fixed IM placeholder layout, inflated once and reused on later view creations after
 * being detached from its old parent. A Dysso instance is created on the first view creation and
 * kept for the fragment's life.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentIMNoLogin extends Fragment {

    private View rootView;
    private Dysso sso;

    private Logger L = LoggerFactory.getLogger(getClass());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Created only once per fragment instance, even though the view may be created many times.
        if(sso == null)
            sso = Dysso.createInstance(getActivity());

        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_im_no_login, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }
}
