/*
 * Hosts the instant-messaging view, an MsL inflated once and reused across view recreation,
 * together with a drop-down menu of address-list and add-friend entries. The address-list entry
 * asks for login first when the session is invalid, then opens AddressListActivity. onResume
 * registers the MsL receiver, checks unread messages and binds the host activity's search button
 * to toggle the menu, and onPause unregisters the receiver, so the two calls stay paired.
 */
package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dy.imsa.msl.IM;
import com.dy.imsa.msl.MsL;
import com.dy.rcp.activity.AddressListActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentIM extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private LinearLayout menuLayout;
    private LinearLayout addressListLayout;
    private LinearLayout addFriendLayout;
    private Logger L = LoggerFactory.getLogger(getClass());
    /**
     * Kept across view recreation together with the menu views bound from it; a reused view is
     * only detached.
     */
    private MsL rootView;

    /**
     * Stores both strings under the param keys in the fragment arguments.
     */
    public static FragmentIM newInstance(String param1, String param2) {
        FragmentIM fragment = new FragmentIM();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // Binding the menu views, their click handlers and MsL.init happens only on first
            // creation.
            rootView = (MsL)inflater.inflate(R.layout.msl_view, container, false);
            menuLayout = (LinearLayout) rootView.findViewById(R.id.msl_menu_layout);
            addressListLayout = (LinearLayout) rootView.findViewById(R.id.msl_menu_address_list_layout);
            addFriendLayout = (LinearLayout) rootView.findViewById(R.id.msl_menu_add_friend_layout);
            initMenuLayoutClick();
            rootView.init();
        }else {
            // A reused view may still sit in its old parent and must be removed before it is
            // returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private void initMenuLayoutClick() {
        addressListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on a menu entry closes the menu first.
                menuLayout.setVisibility(View.GONE);
                Dysso sso = Dysso.createInstance(getActivity().getApplicationContext());

                if(!sso.isSessionValid()) {
                    L.debug("session invalid!");
                    // Opens the address list only after login completes; cancelling shows a
                    // login-required toast.
                    sso.login(getActivity(), new SSOListener() {
                        @Override
                        public void onComplete(SSOHTTP data) {
                            startAddressListActivity();
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    startAddressListActivity();
                }
            }
        });

        addFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.GONE);
            }
        });
    }

    private void startAddressListActivity() {
        Intent intent = new Intent(getActivity(), AddressListActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Prompts login when the session is invalid; completing login does nothing more here.
     */
    private void checkLogin() {
        Dysso sso = Dysso.createInstance(getActivity().getApplicationContext());

        if(!sso.isSessionValid()) {
            L.debug("session invalid!");
            sso.login(getActivity(), new SSOListener() {
                @Override
                public void onComplete(SSOHTTP data) {
                }

                @Override
                public void onCancel() {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onResume() {
        // regRec runs on every resume and is undone by unregRec in onPause.
        rootView.regRec();
        IM.chkUnread();
        super.onResume();
        initSearchBtn();
    }

    private void initSearchBtn() {
        // The search button lives in the activity's layout; it is bound only when present and
        // tagged "addresslist", and left untouched otherwise.
        View v = getActivity().findViewById(R.id.searchImg);
        if(v != null && "addresslist".equals(v.getTag())) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.debug("init AddressList Btn");
                    // Each tap flips the menu between shown and hidden.
                    if(menuLayout.getVisibility() == View.GONE) {
                        menuLayout.setVisibility(View.VISIBLE);
                    } else {
                        menuLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        rootView.unregRec();
        super.onPause();
    }
}
