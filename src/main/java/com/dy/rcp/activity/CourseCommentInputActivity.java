/*
 * Collects a course review (text, a three-level score and optional uploaded pictures) and returns
 * it to the caller as the result extras "content", "score" and "imgs". The launching intent
 * supplies a title and an image array, which onCreate shows after initView binds the widgets.
 * Tapping the grid's add slot opens an image picker. onActivityResult turns the pick into a file
 * path or an extras Bitmap, shrinks it and posts it to the file server. uploadImageCb appends the
 * returned path to commentIMgs and messages handler, which pushes the list into the grid adapter;
 * tapping an existing picture removes it from the same list.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ImageTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.CourseCommentUploadImgAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CourseCommentInputActivity extends BaseActivity implements View.OnClickListener {

    private TextView subCommetBtn;
    private EditText content;
    private TextView title;
    private org.cny.awf.view.ImageView titleImage;
    private ImageView backImageView;
    private RadioGroup commentType;

    // Radio Button选项
    private int score = 3;
    // 上传的图片
    private List<String> commentIMgs = new ArrayList<String>();

    private TextView tittleBarText;
    private GridView uploadImgsGridView;
    private CourseCommentUploadImgAdapter uploadImageAdapter;
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // 指定该Activity要使用自定义标题栏
        // 注意：该语句必须放在setContentView之前
        setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_comment_input);
        // The custom title layout is installed here, after setContentView, and it holds
        // tittleBarText and backImg. initView must therefore run after this call or those lookups
        // would find nothing.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.item_titlebar);
        initView();
        
        Intent intent=this.getIntent();
        logger.info("getIntent----");               

        // Only the first picture is shown; a missing or empty array leaves the header image unset.
        String[] pics = intent.getStringArrayExtra("img");
        logger.info("img----" +intent.getStringExtra("title"));  
        logger.info("img-HEH---" +pics);
        logger.info("img-FOR---" );
        if (pics != null && pics.length >= 1) {
            titleImage.setUrl(ImageTools.MyCourseImageSize(pics[0]));
        }
        title.setText(intent.getStringExtra("title"));  
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.backImg) {
            finish();
        } else if (vid == R.id.sub_comment) {
            // Because of trim, input made only of spaces counts as empty and is refused.
            String msg = content.getText().toString().trim();

            logger.info("comment content:" + msg);

            // 评论为空，取消提交
            if (msg.length() < 1) {
                Tools.showToast(this, "评论内容不能为空");
            } else {
                // 处理得到的图片
                String imgs = "";
                // Joins the uploaded paths with "|" and no trailing separator, e.g. ["a","b","c"]
                // gives "a|b|c", one entry gives "a", and no pictures gives "".
                for (int i = 0; i < commentIMgs.size(); i++) {
                    // 到最後的不加"|"
                    if (i != (commentIMgs.size() - 1)) {
                        imgs = imgs + commentIMgs.get(i) + "|";
                    } else {
                        imgs = imgs + commentIMgs.get(i);
                    }
                }
                // 返回评论结果
                Intent intent = new Intent();
                intent.putExtra("content", msg);
                // Defaults to 3 when the user never changes the radio selection.
                intent.putExtra("score", score);
                intent.putExtra("imgs", imgs);
                Log.i("AAAAA", imgs);
                // RESULT_OK is set only on this path; leaving through the back image finishes
                // without setResult, so the caller receives RESULT_CANCELED.
                setResult(RESULT_OK, intent);
                finish();
            }

        }

    }

    /**
     * Looks up and wires every widget; this activity handles clicks for both the back image and
     * the submit button, and onClick tells them apart by view id.
     */
    private void initView() {
        tittleBarText = ((TextView) findViewById(R.id.tittleBarText));
        tittleBarText.setText("课程评价");

        backImageView = ((ImageView) findViewById(R.id.backImg));
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);

        titleImage = (org.cny.awf.view.ImageView) findViewById(R.id.comment_intput_title_img);
        title = (TextView) findViewById(R.id.comment_intput_title);

        commentType = (RadioGroup) findViewById(R.id.comment_select_group);
        commentType
                .setOnCheckedChangeListener(new CommentTypeOnClickListener());

        content = (EditText) this.findViewById(R.id.comment_content);

        subCommetBtn = (TextView) this.findViewById(R.id.sub_comment);
        subCommetBtn.setOnClickListener(this);

        // gridview添加图片
        uploadImgsGridView = (GridView) this
                .findViewById(R.id.comment_upload_img_listview);
        // The adapter is refreshed only by setUploadImgAdapterData plus notifyDataSetChanged, on
        // both the delete path and in handler, so commentIMgs is the single source of the grid's
        // pictures.
        uploadImageAdapter = new CourseCommentUploadImgAdapter(this);
        uploadImgsGridView.setAdapter(uploadImageAdapter);
        uploadImgsGridView.setOnItemClickListener(new GridViewClickDel());
    }

    /**
     * Maps the checked radio button to score: good 3, middle 2, bad 1; any other id leaves the
     * previous score in place.
     */
    private class CommentTypeOnClickListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int selectedId = group.getCheckedRadioButtonId();
            if (selectedId == R.id.course_comment_listview_sel_good) {
                // 积分为3给好评
                score = 3;
            } else if (selectedId == R.id.course_comment_listview_sel_middle) {
                // 积分为2给中评
                score = 2;
            } else if (selectedId == R.id.course_comment_listview_sel_bad) {
                // 积分为1给差评
                score = 1;
            }
        }
    }

    // 当GridView某个items被选中，添加、删除图片
    private class GridViewClickDel implements AdapterView.OnItemClickListener {

        /**
         * An index at or beyond the end of commentIMgs is taken as the add slot, e.g. with two
         * pictures index 2 opens the picker while index 0 deletes the first picture.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index,
                long id) {
            // 根据commentIMgs大小判断点击的是添加位还是已有图片
            if (commentIMgs.size() <= index) {
                // 从本地相册选择图片
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");// 查看类型
                // onActivityResult does not check this request code, so any result arriving there
                // is treated as a picked image.
                startActivityForResult(intent, 1);

            } else {
                // 删除相应下标可以删除图片
                commentIMgs.remove(index);
                uploadImageAdapter
                        .setUploadImgAdapterData(CourseCommentInputActivity.this.commentIMgs);
                uploadImageAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Built while the activity is constructed, so it is bound to the main thread's Looper and its
     * grid refresh runs there; the message carries no data and only triggers the refresh.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i("AAAAA", "notifyDataSetChanged");
            uploadImageAdapter
                    .setUploadImgAdapterData(CourseCommentInputActivity.this.commentIMgs);
            uploadImageAdapter.notifyDataSetChanged();
            super.handleMessage(msg);
        };
    };

    /**
     * Shared by both upload paths in onActivityResult; on success the server's path is appended,
     * on failure the list is left unchanged.
     */
    protected HCallback.HCacheCallback uploadImageCb = new HCallback.HCacheCallback() {

        // 上传错误时的处理操作
        @Override
        public void onError(CBase request, String cache, Throwable err)
                throws Exception {
            Tools.showToast(getApplicationContext(), "请检查网络后重试");
            return;
        }

        @Override
        public void onSuccess(CBase request, HResp response, String fileName)
                throws Exception {
            // 把图片路径加入
            try {
                // The third argument is parsed as a JSON object and its "data" string is the
                // stored picture path that later goes into the "imgs" result.
                JSONObject josnObj = new JSONObject(fileName);
                logger.info("upload image path:" + josnObj.getString("data"));
                // The path is added before the message is sent, so the refresh in handler already
                // sees the new entry.
                commentIMgs.add(josnObj.getString("data"));
                Message msg = Message.obtain();
                handler.sendMessage(msg);
            } catch (Exception e) {
                // A malformed response is logged, no image is added and the user is told the
                // upload failed.
                logger.error(e.getMessage());
                Tools.showToast(getApplicationContext(), "图片上传失败，请重试");
            }
        }
    };

    // 选择图片后的Result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent or a result other than RESULT_OK (e.g. the user leaving the picker) does
        // nothing here; the superclass is still called at the end.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();// 获取的图片路径的Uri
                if (selectedImage != null) {

                    // 如果是调用相机拍照时
                    Bundle bundle = data.getExtras();
                    // A Bitmap under the extras key "data" is uploaded directly; otherwise the Uri
                    // is resolved to a file path through MediaStore.
                    if (bundle != null && bundle.get("data") instanceof Bitmap) {
                        Bitmap photo = (Bitmap) bundle.get("data");
                        if (photo == null) {
                            Tools.showToast(getApplicationContext(), "图片不存在");
                            return;
                        }
                        // This Bitmap goes only through quality compression, not the 480x800
                        // downscale used for file paths.
                        H.doPost(Config.getFSSrvAddr()
                                + "Fsrv/srv/api/uload?m=C&picType=2&pub=1&token="
                                + Dysso.getToken(), "file",
                                this.compressImageQuality((Bitmap) bundle
                                        .get("data")), uploadImageCb);
                    } else {
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getContentResolver().query(
                                selectedImage, filePathColumn, null, null, null);// 从系统表中查询指定Uri对应的照片
                        // A null cursor or one with no row ends the flow with a toast; the cursor
                        // is closed on every exit path before returning.
                        if (cursor == null || !cursor.moveToFirst()) {
                            if (cursor != null) {
                                cursor.close();
                            }
                            Tools.showToast(getApplicationContext(), "图片不存在");
                            return;
                        }
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex); // 获取照片路径
                        cursor.close();
                        // The resolved path must name an existing file, otherwise nothing is
                        // uploaded.
                        if (picturePath == null || new File(picturePath).exists() == false) {
                            Tools.showToast(getApplicationContext(), "图片不存在");
                            return;
                        }
                        // 调用上传接口
                        uploadImage(picturePath);
                    }
                } else {
                    Tools.showToast(getApplicationContext(), "找不到图片");
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // 上传图片
    private void uploadImage(String path) {
        // This decode serves only as a readability check; a null result means the file could not
        // be decoded and nothing is sent.
        Bitmap rawImageBm = compressImageWidthHeight(path, 480, 800);
        if (rawImageBm == null) {
            Tools.showToast(getApplicationContext(), "图片不存在");
            return;
        }
        logger.info("starting uploading image ,image path:" + path);

        // The file is decoded again at reduced size and then re-encoded by compressImageQuality
        // before posting as the "file" part.
        H.doPost(
                Config.getFSSrvAddr()
                        + "Fsrv/srv/api/uload?m=C&picType=2&pub=1&token="
                        + Dysso.getToken(),
                "file",
                this.compressImageQuality(this.compressImageWidthHeight(path,
                        480, 800)), uploadImageCb);
    }

    /**
     * Encodes to JPEG at quality 50, then keeps re-encoding at quality 100, 90, 80 and so on while
     * the result exceeds 100 KB, and decodes the final bytes back into a Bitmap. The check uses
     * whole kilobytes by integer division, so a 103,423-byte result (100 KB) passes and 103,424
     * bytes (101 KB) does not.
     */
    private Bitmap compressImageQuality(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 质量压缩方法，这里50是压缩50%,把压缩后的数据存放到baos中
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            Log.i("AAAAA", "com");
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes pixels with a
     * sample size derived from them.
     */
    public Bitmap compressImageWidthHeight(String srcPath, int newWidth,
            int newHeight) {

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
        // 获取图片宽高
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        newOpts.inDither = false; // Disable Dithering mode
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888; // 设置照片的解码类型
        newOpts.inSampleSize = 1;
        // 缩放比
        if (w != 0 && h != 0 && newWidth != 0 && newHeight != 0) {
            // Averages the two integer ratios, e.g. 1920x2560 against 480x800 gives (4+3)/2 = 3,
            // which the decoder rounds down to 2, yielding 960x1280. An image smaller than the
            // target gives 0, which the decoder treats as 1.
            int be = (w / newWidth + h / newHeight) / 2;
            newOpts.inSampleSize = be;
        }
        // 开始读入图片，此时把options.inJustDecodeBounds 设回false了
        newOpts.inJustDecodeBounds = false;
        BitmapFactory.decodeFile(srcPath, newOpts);
        // Returns null when the file cannot be decoded, which uploadImage checks.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;// 压缩好比例大小后再进行质量压缩
    }

}
