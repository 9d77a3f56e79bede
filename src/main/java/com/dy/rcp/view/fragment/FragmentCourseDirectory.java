/*
 * Shows a course's chapter and section directory in a list and lets the user either join the
 * course or open its content. onCreateView looks up and caches the views, then sets isPrepared.
 * lazyLoad fetches the directory only once the fragment is both prepared and visible. cback parses
 * the response into courseDirectory, feeds the adapter, and binds the bottom button to either a
 * join or an enter listener depending on hasPurchased. Joining goes through JoinOnClcikListener,
 * or through the Token login listener when the session is invalid; both send a request answered by
 * joincback, which sets hasPurchased and tells the host activity if it implements
 * DirectoryBtnClickListener.
 */
package com.dy.rcp.view.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseDirectoryAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCourseDirectory extends LazyFragment {
    private Logger logger;
    private CourseDirectory courseDirectory;
    private ListView listView;
    private CourseDirectoryAdapter adapter;
    /**
     * Read from the host activity's intent in onCreate and defaults to 0 when the extra is absent;
     * it is appended to every directory and join URL.
     */
    public int courseId;
    private int uid;

    private View rootView;
    private Dysso sso;
    private RelativeLayout freebuy;
    private Button enterdirectory;
    /**
     * -1 means no section was chosen; getChapterId sets it before an item opens content, and the
     * enter button resets it to -1.
     */
    public int chapterId=-1;
    private AnimationDrawable animationDrawable;
    private ImageView animation_loading;
    private View noInternetView;
    private TextView cdDirectoryTopic;
    private LinearLayout topLayout;
    /**
     * Starts from the intent extra and is only ever set to true afterwards, by processBuy; it
     * decides whether item clicks navigate and which listener the bottom button gets.
     */
    public boolean hasPurchased;
    private ProgressDialog progressDialog;
    /**
     * lazyLoad does nothing until this is true and isVisible is also true.
     */
    public boolean isPrepared;

    public FragmentCourseDirectory(){
        logger= LoggerFactory.getLogger(getClass());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //接收参数
        courseId = getActivity().getIntent().getIntExtra("courseId", 0);
        uid=getActivity().getIntent().getIntExtra("uid",0);
        hasPurchased=getActivity().getIntent().getBooleanExtra("hasPurchased", false);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view, the adapter and the dialog are created only when still null, so later
        // onCreateView calls reuse them and courseDirectory survives.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_course_detail_directory, container, false);
        }

        // rootView is inflated once and reused across onCreateView calls. A view can have only one
        // parent, so it is detached from the old container first.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if(null != parent) {
            parent.removeView(rootView);
        }
        if(sso==null){
            sso= Dysso.createInstance(getActivity());
        }

        //动画
        if(animation_loading==null){
            animation_loading= (ImageView) rootView.findViewById(R.id.loading_animation);
        }
        if(animationDrawable==null){
            // The cast requires the loading image's drawable to be an AnimationDrawable; any other
            // drawable throws ClassCastException here.
            animationDrawable= (AnimationDrawable) animation_loading.getDrawable();
        }
        logger.info("onCreateView directory");

        if(listView ==null){
            //判断view是否存在
            listView = (ListView) rootView.findViewById(R.id.directoryListView);//listView
        }


        if(adapter==null){
            adapter = new CourseDirectoryAdapter(getActivity());
        }

         if(noInternetView==null){
             noInternetView=rootView.findViewById(R.id.fragment_course_detail_directory_no_internet);
         }

        if(topLayout==null){
            topLayout= (LinearLayout) rootView.findViewById(R.id.fragment_course_detail_directory_top);
        }


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
        //参与课程布局
        if(freebuy==null){
            freebuy=(RelativeLayout) rootView.findViewById(R.id.join_course_layout);
        }

       if(enterdirectory==null){
           enterdirectory= (Button) rootView.findViewById(R.id.join_course_btn);
       }


        if(cdDirectoryTopic==null){
            cdDirectoryTopic= (TextView) rootView.findViewById(R.id.cd_directory_topic);
            // The placeholder text is set once here, but it is only made visible when a successful
            // response has no data.
            cdDirectoryTopic.setText("该课程没有添加目录");
        }
        // One dialog, bound to the activity present at first creation, is shared by both join
        // paths and by onPause.
        if(progressDialog==null){
            progressDialog=new ProgressDialog(getActivity());
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置风格为圆形进度条
        progressDialog.setMessage("数据加载中,请稍等...");
        progressDialog.setIndeterminate(false); // 设置进度条是否为不明确

        // Must be set before lazyLoad runs, since lazyLoad returns without work while it is false.
        isPrepared = true;
        lazyLoad();
        return rootView;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Hides the spinner if a join request is still running when the fragment pauses; joincback
        // dismisses it again on completion.
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void lazyLoad() {
        //获取目录数据
        if(isPrepared&&isVisible){
            topLayout.setVisibility(View.VISIBLE);
            noInternetView.setVisibility(View.GONE);
            // Once a successful response has filled courseDirectory, later calls only toggle
            // layouts and send no request; after an error it stays null, so the next call fetches
            // again.
            if (courseDirectory==null){

                animation_loading.setVisibility(View.VISIBLE);
                animationDrawable.start();
                // The course id is appended directly after the configured URL, followed by the
                // token as a query parameter; the log line below leaves out the token.
                H.doGet(Config.getCourseDirectoryURL() +courseId+"&token="+Dysso.getToken(),cback);
                logger.info(Config.getCourseDirectoryURL() +courseId);

            }

        }

    }

    /**
     * Shared by lazyLoad and updateBuyBtn, so both paths rebuild the list and the button the same
     * way.
     */
    protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase c, HResp res, String data)
                throws Exception {
            logger.info("loadDiretorykData()   success");
            if(data != null){
                doCallBreakResult(data);
            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err)
                throws Exception {
            logger.info("loadDiretorykData()   error");
            // The cached body passed to onError is ignored; the no-internet view replaces the
            // list, and its reload action calls lazyLoad only when InternetUtil reports a
            // connection.
            animation_loading.setVisibility(View.GONE);
            animationDrawable.stop();
            noInternetView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
            NetTools.createInstance().onReload(new NetRecoverListener() {
                @Override
                public void onReload() {
                    if(InternetUtil.hasInternet(getActivity())){
                        lazyLoad();
                    }else {
                        Tools.showToast(getActivity(), "当前网络不可用，请检查");
                    }
                }
            }, noInternetView);

        }
        //处理数据
        private void doCallBreakResult(String result) {
            logger.info("请求成功:directory DATA :" + result.toString());
            try{
                JSONObject jsonObject=new JSONObject(result);
                int code=jsonObject.getInt("code");
                if(code==0){
                    freebuy.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    courseDirectory = gson.fromJson(result, CourseDirectory.class);
                    // An empty directory still refreshes the adapter, but it shows the placeholder
                    // text and hides the join button.
                    if(courseDirectory.data==null){
                        cdDirectoryTopic.setVisibility(View.VISIBLE);
                        enterdirectory.setVisibility(View.GONE);
                    }
                    adapter.refreshData(courseDirectory);
                    listView.setAdapter(adapter);
                    //更新 参与课程按钮
                    if(hasPurchased){
                        enterdirectory.setOnClickListener(new enterCilckListener());
                        setJoinBg();
                    }else {
                        enterdirectory.setOnClickListener(new JoinOnClcikListener());
                    }

                }else {
                    enterdirectory.setVisibility(View.GONE);
                    Tools.showToast(getActivity(),jsonObject.getString("msg"));
                }

            }catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getMessage());
            }

            animation_loading.setVisibility(View.GONE);
            animationDrawable.stop();

        }
    };


    //更新按钮
    public void updateBuyBtn(){
         //更新获取目录按钮
        H.doGet(Config.getCourseDirectoryURL() +courseId+"&token="+Dysso.getToken(),cback);
        // Repeats the lazyLoad request without the courseDirectory check, so the list and button
        // are rebuilt through cback whatever was loaded before.
        logger.info(Config.getCourseDirectoryURL() +courseId);

    }


    //设置参与课程按钮背景
    private void setJoinBg(){
        // Changes only the button's text and colour; the caller binds the click listener
        // separately.
        enterdirectory.setText("进入课程");
        enterdirectory.setBackgroundColor(Color.parseColor("#ff8900"));
    }

    /**
     * Each row is cast to ChapterSection. Only purchased users navigate, and chapterId is set
     * before the intent is built so that skipId carries it.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
             CourseDirectoryAdapter.ChapterSection chapterSection= (CourseDirectoryAdapter.ChapterSection)
                             listView.getAdapter().getItem(position);
            if(hasPurchased){

                  getChapterId(chapterSection,position);
                  Intent it =new Intent(getActivity(), CourseContentActivity.class);
                  Bundle bundle=new Bundle();
                  bundle.putInt("uid", uid);
                  bundle.putInt("ID", courseId);
                  bundle.putInt("skipId", chapterId);
                  it.putExtra("Course_ID", bundle);
                  getActivity().startActivity(it);
              }else {
                  Tools.showToast(getActivity(),"您还未参与该课程");
              }
        }
        /**
         * Both branches take the id of the clicked row, because the chapter branch reads the same
         * position again. For example, clicking a chapter row with id 12 sends skipId 12. If
         * position is not below the count, chapterId keeps its previous value.
         */
        public void getChapterId( CourseDirectoryAdapter.ChapterSection chapterSection, int position){
            if(chapterSection.isChapter==true){
                if(position<listView.getCount()){
                    CourseDirectoryAdapter.ChapterSection chapterSection1= (CourseDirectoryAdapter.ChapterSection)
                            listView.getAdapter().getItem(position);
                    chapterId=chapterSection1.id;
                }
            }else {
                chapterId=chapterSection.id;
            }
            logger.info("chapterId :"+chapterId);
        }
    }


    /**
     * Blocks entry when the intent's uid equals the logged-in uid. Otherwise it opens the content
     * with no skipId, then resets chapterId to -1.
     */
    public class enterCilckListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            if (uid == Dysso.getUid()) {
                Tools.showToast(getActivity(), "不允许参与自己的课程");
            } else {
                logger.info("free 进入课程 enter ");
                Intent it = new Intent(getActivity(), CourseContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("ID", courseId);
                bundle.putInt("uid", uid);
                it.putExtra("Course_ID", bundle);
                getActivity().startActivity(it);
               chapterId=-1;

            }
        }
    }


      //购买的 目录信息监听
    protected HCallback.HCacheCallback joincback = new HCallback.HCacheCallback() {

        // The dialog is dismissed before the body is handled, so a parse failure does not leave it
        // showing.
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            logger.info("send  success");
            progressDialog.dismiss();

            if(data != null){
               processBuy(data);
            }
        }

        // On error the cached body, if any, is handled as if it were a live response.
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            logger.info("send  error");
            progressDialog.dismiss();
            if(cache != null){
                processBuy(cache);
            }
        }
        // Code 0 marks the course purchased. A non-zero code whose msg matches the already-joined
        // text exactly is treated the same way, and for any non-zero code the msg is shown as a
        // toast. After this, a purchased state notifies the host activity through
        // DirectoryBtnClickListener.
        private void processBuy(String result){
            logger.info("DoSendCallBreakResult()  " + result);
            try{
                JSONObject jsonObject=new JSONObject(result);
                Gson gson = new Gson();
                RequestData request = gson.fromJson(result,RequestData.class);
                if(jsonObject.getInt("code")==0){
                      hasPurchased=true;
                      updateData();
                }else {
                     // Any other wording leaves hasPurchased unchanged; a null msg throws here and
                     // ends in the failure toast.
                     if(request.msg.equals("你已经参与过这门课程")){
                         hasPurchased=true;
                          updateData();
                      }
                      Tools.showToast(getActivity(),request.msg);

                }
                if(hasPurchased&&getActivity() instanceof DirectoryBtnClickListener){
                     ((DirectoryBtnClickListener)getActivity()).updateDirectoryBuyBtn();
                }

            }catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getMessage());
                Tools.showToast(getActivity(),"请求失败");

            }

        }
        // Runs only after the directory has loaded. It rebinds the button to enter, marks each
        // item and each of its child items as purchased so the adapter redraws their buttons, and
        // then refreshes the list.
        private void updateData(){
            if(courseDirectory!=null){
                //更新进入课程按钮
                enterdirectory.setOnClickListener(new enterCilckListener());
                //更新进入课程按钮 背景
                setJoinBg();
                //课程目录中的 hasPurchased 为true 来更新列表中 参与课程按钮 背景
                List<CourseDirectory.DirectoryItem> items=courseDirectory.data.items;
                for (int i = 0; i <items.size(); i++) {
                    items.get(i).hasPurchased=true;
                    for (int k = 0; k <items.get(i).childItems.size(); k++) {
                        items.get(i).childItems.get(k).hasPurchased=true;
                    }
                }
                adapter.refreshData(courseDirectory);
                listView.setAdapter(adapter);
            }
        }
    };
     /**
      * Mirrors the join response's code, msg and data fields; processBuy reads only msg.
      */
     public class RequestData{
         public int code;
         public String msg;
         public String data;
     }




    /**
     * An invalid session starts a login whose Token listener resumes the join. Otherwise the
     * own-course check runs before the join request is sent and the spinner is shown.
     */
    public class JoinOnClcikListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            if(!sso.isSessionValid()){
                sso.login(getActivity(),new Token(){});
            }else {
                if(uid==Dysso.getUid()){
                    Tools.showToast(getActivity(), "不允许参与自己的课程");
                }else {
                    H.doGet(Config.getJoinCourseDirectoryURL() +courseId+"&token="+Dysso.getToken(),joincback);
                    logger.info(Config.getJoinCourseDirectoryURL() +courseId);

                    progressDialog.show();
                }
            }
        }
    }


    /**
     * onCancel is empty, so a cancelled login leaves every state unchanged. onComplete repeats the
     * own-course check and sends the same join request.
     */
    public class Token implements SSOListener {

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(SSOHTTP data) {

            if(uid==Dysso.getUid()){
                Tools.showToast(getActivity(), "不允许参与自己的课程");
            }else {
                progressDialog.show();
                H.doGet(Config.getJoinCourseDirectoryURL() + courseId+"&token="+Dysso.getToken(), joincback);
                logger.info(Config.getJoinCourseDirectoryURL() +courseId);

            }
        }
    }

    /**
     * Implemented by a host activity that wants to hear about a join; processBuy calls it only
     * when hasPurchased is true.
     */
    public interface  DirectoryBtnClickListener{
        public void updateDirectoryBuyBtn();
    }

}
