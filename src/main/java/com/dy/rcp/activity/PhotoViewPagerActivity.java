/*
 * Shows a swipeable gallery of zoomable photos whose addresses arrive in the "PhotoUrl"
 * string-array extra. onCreate reads those addresses and a base address from the application's
 * "rcp" metadata entry, then installs a PhotoViewPager backed by the inner adapter. The adapter
 * reads both activity fields each time it builds a page. Relative addresses are joined to the base
 * and carry the current token; absolute ones go straight to PhotoView.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcp.BaseApp;
import com.dy.rcp.photozoom.PhotoView;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.PhotoViewPager;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

public class PhotoViewPagerActivity extends Activity {

    private ViewPager mViewPager;
    private SamplePagerAdapter adapter;
    private View view;
    private String[] photoUrl = null;
    private String ip;
    String[] photos2 = {"http://pic.nipic.com/2007-11-21/2007112119737517_2.jpg",
            "http://img.taopic.com/uploads/allimg/121016/235026-121016125949100.jpg",
            "http://pica.nipic.com/2007-10-05/200710531630730_2.jpg",
            "http://imgbdb2.bendibao.com/dongguan/20138/12/201381216251632.jpg"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A missing extra only produces a toast. photoUrl stays null, getCount then reports zero
        // pages, and the activity shows an empty pager rather than failing.
        photoUrl = getIntent().getStringArrayExtra("PhotoUrl");
        if(photoUrl == null){
            ToastUtil.toastShort("未找到图片地址");
        }
        // When there is no "rcp" entry, ip is empty and relative addresses are used without any
        // base prefix.
        ip = BaseApp.getInfo().metaData.get("rcp") == null ? "" : (String) BaseApp.getInfo().metaData.get("rcp");
        mViewPager = new PhotoViewPager(this);
        setContentView(mViewPager);
        
        adapter = this.new SamplePagerAdapter();
        mViewPager.setAdapter(adapter);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing these references on destroy drops the activity's links to the pager, the
        // adapter and the last inflated page.
        mViewPager = null;
        adapter = null;
        view = null;
        System.gc();
    }

    /**
     * 多点触摸缩放图片的Adapter
     * 
     */
    public class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows the address array exactly, so each position passed to
            // instantiateItem is a valid index into photoUrl.
            return photoUrl == null ? 0 : photoUrl.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each call inflates a fresh page and overwrites the shared view field, so that field
            // holds only the most recently built page.
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_course_study_photo_look, null);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
            String url = null;
            if(photoUrl != null  &&  photoUrl.length > 0){
                // Addresses containing "http:" or "https:" are used as they are. Any other address
                // is treated as relative to the base and gets the token appended.
                if(photoUrl[position].contains("http:") || photoUrl[position].contains("https:")){
                    photoView.setUrl(photoUrl[position]);
                }else{
                    // A non-empty base's last character is dropped before joining. For example, "host/"
                    // and "/a.jpg?id=1" give "host/a.jpg?id=1&token=…".
                    String newIp = ip.length() > 0 ? ip.substring(0,ip.length() - 1) : ip;
                    url = newIp +photoUrl[position]+"&token="+Dysso.getToken() ;
                    photoView.setUrl(url);
                }
            }else{
                Log.i("PhotoViewPagerActivity-- >", "图片地址不正确");
            }
            
            // The page is added to the container and also returned as its own key, which
            // destroyItem and isViewFromObject rely on.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

    }

}
