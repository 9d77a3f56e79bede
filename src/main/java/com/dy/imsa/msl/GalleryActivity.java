/*
 * A full-screen image viewer that pages through local file paths passed in the Intent and opens at
 * a requested index. Each page decodes its file to fit the screen through a shared memory cache,
 * and shows a fallback drawable when the file is missing or cannot be decoded. A text label tracks
 * the current position as "n/total", updated by the page-change listener. Tapping an image closes
 * the viewer.
 */
package com.dy.imsa.msl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.view.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends FragmentActivity {
    /**
     * Intent extra keys that callers use to pass the path list and the starting index.
     */
    public static final String IMG_PATHS = "mImgPaths";
    public static final String IMG_INDEX = "mImgIndex";

    private List<String> images;
    /**
     * Zero-based index of the shown page. The label displays it plus one.
     */
    private int mIndexNow = 0;
    private TextView mPages;
    private ViewPager mPager;
    private int maxWidth, maxHeight;
    private ImageLoader mImageLoader;

    private int touchSlop;
    private int upX, upY, downX, downY;
    private Drawable mDefaultDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msl_chat_gallery_list);
        mPager = (ViewPager) findViewById(R.id.msl_chat_gallery_view_pager);
        mPages = (TextView) findViewById(R.id.msl_chat_gallery_pages);
        images = getIntent().getStringArrayListExtra(IMG_PATHS);
        // With no paths there is nothing to page through, so the screen closes before any view
        // setup.
        if (null == images || images.size() <= 0) {
            finish();
        } else {
            int index = getIntent().getIntExtra(IMG_INDEX, 0);
            // Only an in-range index is used; any other value falls back to the first page. For
            // example, with 3 paths an index of 5 or -1 opens page 0, while 2 opens the last page.
            if (index > 0 && index < images.size()) {
                mIndexNow = index;
            }
            initViewPager();
        }
    }

    public void initViewPager() {
        // Screen size in pixels becomes the decode bound, so each bitmap is sampled down to
        // roughly display resolution instead of full file size.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        maxWidth = dm.widthPixels;
        maxHeight = dm.heightPixels;
        mImageLoader = ImageLoader.getInstance();
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        mDefaultDrawable = getResources().getDrawable(R.drawable.msl_chat_image_fail);
        mPager.setAdapter(new PhotoPagerAdapter(GalleryActivity.this, images));
        mPager.setCurrentItem(mIndexNow);
        // The label must be set here because onPageSelected is not fired for the initial
        // setCurrentItem. With 4 images starting at index 1 it reads "2/4".
        mPages.setText((mIndexNow + 1) + "/" + images.size());
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private View.OnClickListener mOnPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnTouchListener mOnPhotoTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = true;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = (int) event.getX();
                downY = (int) event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                upX = (int) event.getX();
                upY = (int) event.getY();
                if (Math.abs(upX - downX) <= touchSlop
                        && Math.abs(upY - downY) <= touchSlop) {
                    v.performClick();
                } else {
                    ret = false;
                }
            }
            return ret;
        }
    };

    /**
     * The memory cache is checked first, keyed by path, so revisiting a page skips disk access. A
     * missing file returns null without a decode attempt. Only decodes that yield a real bitmap
     * are cached, so a failed decode is retried the next time the page is built.
     */
    private ImageLoader.BitmapData loadImage(String path) {
        ImageLoader.BitmapData bitmapData = null;
        if (path != null) {
            bitmapData = mImageLoader.getBitmapFromMemoryCache(path);
            if (bitmapData != null) {
                return bitmapData;
            }
            File f = new File(path);
            if (!f.exists()) {
                return null;
            }
            bitmapData = ImageLoader.decodeSampledBitmapFromPath(path,
                    maxWidth, maxHeight);
            if (bitmapData != null && bitmapData.getBitmap() != null) {
                mImageLoader.addBitmapToMemoryCache(path, bitmapData);
                return bitmapData;
            }
        }

        return null;
    }

    /**
     * Pages are built on demand by the ViewPager; each one inflates a fresh item view and loads
     * its image through loadImage.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private LayoutInflater mLayoutInflater;

        private List<String> paths = new ArrayList<String>();

        public PhotoPagerAdapter(Context mContext, List<String> paths) {
            this.paths = paths;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        public int getCount() {
            return paths.size();
        }

        /**
         * The page view itself is the key object returned by instantiateItem, which is why plain
         * identity is enough.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mLayoutInflater.inflate(
                    R.layout.msl_chat_gallery_photo_pager_item, null);
            TouchImageView touchIv = (TouchImageView) view
                    .findViewById(R.id.msl_chat_photo_pager_iv);
            ImageLoader.BitmapData bd = loadImage(paths.get(position));
            if (bd != null && bd.getBitmap() != null) {
                touchIv.setImageBitmap(bd.getBitmap());
            } else {
                touchIv.setImageDrawable(mDefaultDrawable);
            }
            // Tapping any page finishes the activity through mOnPhotoClickListener.
            touchIv.setOnClickListener(mOnPhotoClickListener);
            container.addView(view);
            return view;
        }

        /**
         * Removing the view lets the ViewPager drop off-screen pages. Their bitmaps may still be
         * held by the loader's memory cache.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public MyOnPageChangeListener() {
            super();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Keeps mIndexNow and the "n/total" label in step with swipes.
         */
        @Override
        public void onPageSelected(int position) {
            mIndexNow = position;
            mPages.setText((mIndexNow + 1) + "/" + images.size());
        }
    }
}
