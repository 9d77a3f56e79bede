/*
 * Hosts a nested fragment inside fragment_news_layout. onCreateView inflates rootView only once
 * and detaches the cached view from its old parent on later calls. Each call puts a new FragmentIM
 * in the container through the child fragment manager.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentNews extends Fragment {
    private View rootView;
    private Logger L = LoggerFactory.getLogger(getClass());

    private Dysso sso;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(sso==null)
            sso = Dysso.createInstance(getActivity());
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_news, container, false);
            // Runs on every onCreateView, so each view creation swaps in a new FragmentIM and
            // drops the previous one.
            doWithLogin();
        }else {

            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
            doWithLogin();
        }

        return rootView;
    }

    private void doWithLogin() {
        doHasLogin();
    }

    private void doHasLogin() {
        L.debug("fragmentnews doHasLogin invoke!");
        Fragment fragmentIM = new FragmentIM();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_news_layout,fragmentIM);
        // Allowing state loss keeps the commit from throwing when it runs after the host has saved
        // its state, but such a transaction may not be restored.
        transaction.commitAllowingStateLoss();
    }

    private void doNoLogin() {
        L.debug("fragmentnews doNoLogin invoke!");
        Fragment fragmentIMNoLogin = new FragmentIMNoLogin();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_news_layout,fragmentIMNoLogin);
        transaction.commitAllowingStateLoss();
    }
}
