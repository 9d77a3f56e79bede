/*
 * Shows a grid of roles in a dialog and, when one is tapped, reports its "role" value to the
 * caller's Handler as a message with what 546, stores it under "authority" in the
 * "talrolix_userInfo" preferences, and closes. The role list passed to the constructor is both the
 * grid's data and the source read on click, so a tapped grid position indexes straight into that
 * list.
 */
package com.talrolix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talrolix.adapter.AuthorityAdapter;
import com.talrolix.tools.Util;
import com.talrolix.zzxy.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthorityDialog extends Dialog {

    private ArrayList<HashMap<String, String>> roleList;
    private Activity context;
    private AuthorityAdapter adapter;
    private Handler handler;
    private GridView grid;

    private SharedPreferences sp;
    public AuthorityDialog(Activity context, ArrayList<HashMap<String, String>> roleList, Handler handler) {
        super(context, R.style.dialog_pay);
        this.roleList = roleList;
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.authority);
        setCancelable(true);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        lp.x = 0;
        // The computed top offset is a quarter of the screen height plus 20 pixels, e.g. a
        // 1920-pixel screen gives 1920 / 4 + 20 = 500.
        lp.y = Util.getScreenHeigh(context) * 1 / 4 + 20;
        sp = context.getSharedPreferences("talrolix_userInfo", Context.MODE_PRIVATE);
        grid = (GridView)findViewById(R.id.grid);
        adapter = new AuthorityAdapter(context, roleList);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String role = roleList.get(i).get("role");
                // The message goes out before the preference write and dismiss, so the handler's
                // owner gets the role first; commit then writes synchronously on this thread.
                Message msg = new Message();
                msg.obj = role;
                msg.what = 546;
                handler.sendMessage(msg);
                SharedPreferences.Editor ed = sp.edit();
                ed.putString("authority", role);
                ed.commit();
                dismiss();

            }
        });

    }
}
