package com.dy.rcp.activity;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import host.Host;
import java.nio.file.*;

@RunWith(RobolectricTestRunner.class)
public class I9ExploreTest {
    @Test
    public void explore() throws Exception {
        Host.launch("com.dy.rcp.activity.MainActivity");
        Host.waitFor(() -> false, 1500);
        for (String l : Files.readAllLines(Paths.get("/tmp/i9-actions.txt"))) {
            String[] a = l.startsWith("click") ? new String[]{l.substring(0, l.indexOf(' ')), l.substring(l.indexOf(' ') + 1)} : l.split(" ", 3);
            System.out.println("> " + l);
            try {
                switch (a[0]) {
                    case "click": Host.click(a[1]); break;
                    case "type": Host.type(a[1], a[2]); break;
                    case "back": Host.top().onBackPressed(); break;
                    case "login": com.dy.sso.util.Dysso.createInstance(Host.top()).bgLogin(a[1], a[2], new com.dy.sso.view.LoginFailListener() { public void onFail(String m) { System.out.println("LOGIN FAIL " + m); } }); break;
                    case "start": {
                        Intent it = new Intent(Host.top(), Class.forName(a[1]));
                        if (a.length > 2) for (String kv : a[2].split(",")) { String[] p = kv.split("="); if (p[1].equals("true")||p[1].equals("false")) it.putExtra(p[0], Boolean.parseBoolean(p[1])); else it.putExtra(p[0], Integer.parseInt(p[1])); }
                        Host.top().startActivity(it); Host.follow();
                        break;
                    }
                    case "parcel": { Intent it = new Intent(); java.util.ArrayList<String> o = new java.util.ArrayList<>(); it.putExtra("x", o); android.os.Parcel p = android.os.Parcel.obtain(); it.writeToParcel(p, 0); p.setDataPosition(0); Intent c = Intent.CREATOR.createFromParcel(p); System.out.println("SAME " + (c.getSerializableExtra("x") == o) + " " + (it.getSerializableExtra("x") == o)); break; }
                    case "clickcopy": {
                        android.view.View v = Host.view(a[1]);
                        while (!(v.getParent() instanceof android.widget.AdapterView)) v = (android.view.View) v.getParent();
                        android.widget.AdapterView<?> av = (android.widget.AdapterView<?>) v.getParent();
                        int pos = av.getPositionForView(v);
                        av.performItemClick(v, pos, pos);
                        Intent it = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivityForResult().intent;
                        android.os.Parcel p = android.os.Parcel.obtain(); it.writeToParcel(p, 0); p.setDataPosition(0);
                        Host.top().startActivity(Intent.CREATOR.createFromParcel(p)); Host.follow(); break; }
                    case "tree": tree(Host.top().getWindow().getDecorView(), ""); break;
                    case "screen": System.out.print(Host.screen()); break;
                    case "wait": Host.waitFor(() -> false, Long.parseLong(a[1])); break;
                }
            } catch (Throwable t) { t.printStackTrace(System.out); }
            Host.waitFor(() -> false, 300);
        }
    }
    static void tree(android.view.View v, String ind) {
        System.out.println("T" + ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " " + (v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() : "") + " vis=" + v.getVisibility() + " l=" + v.hasOnClickListeners()+" "+v.getWidth()+"x"+v.getHeight());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) tree(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
