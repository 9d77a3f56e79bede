package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.activity.LearnTimeLineActivity;
import com.dy.rcp.bean.LearnTraceItem;
import com.dy.rcpsdk.R;
import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use the {@link FragmentStudyTime#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentStudyTime extends Fragment {
    /**
     * newInstance stores both parameters as strings under these keys. ARG_PARAM1 holds
     * LearnTraceItem JSON and ARG_PARAM2 the course id as decimal text.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static Logger L = LoggerFactory.getLogger(FragmentStudyTime.class);

    private String data;
    private int courseId;
    private LearnTraceItem  learnTraceItem;

    private TextView studytime;
    private TextView studytime_beat;
    private ImageView timeline;
    private View rootView;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment FragmentStudyTime.
     */
    public static FragmentStudyTime newInstance(String param1, String param2) {
        FragmentStudyTime fragment = new FragmentStudyTime();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public FragmentStudyTime() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            data = getArguments().getString(ARG_PARAM1);
            // param2 must be a decimal integer string; null or any other text makes parseInt
            // throw, so onCreate fails.
            courseId = Integer.parseInt(getArguments().getString(ARG_PARAM2));

        }

        if(data != null){
            try
            {
                Gson gson = new Gson();
                learnTraceItem =gson.fromJson(data, LearnTraceItem.class);
            }catch(Exception e){
                // After a failed parse learnTraceItem stays null, and initView leaves the study
                // time text untouched.
                L.warn("解析jsons数据失败",e);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view is kept across onCreateView calls. It must leave its old parent before it
        // is returned again, because a view that still has a parent cannot be added to the new
        // container. removeView takes only this view out of that parent.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_studytime, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initView();
        initViewListener();
        return rootView;
    }
    private void initView() {
        if(studytime == null){
            studytime = (TextView)rootView.findViewById(R.id.text_studytime);
        }
        if(studytime_beat == null ){
            studytime_beat = (TextView)rootView.findViewById(R.id.text_studytime_beat);
        }
        if(learnTraceItem != null ){
            // The stored study time is divided by 1,000,000 before calcDay, which reads its
            // argument as milliseconds.
            Long l = learnTraceItem.getStudyTime()/1000000;
            studytime.setText(calcDay(l));
        }
        if(timeline == null ){
            timeline = (ImageView)rootView.findViewById(R.id.image_timeline);
        }
    }

    /**
     * Days show only when non-zero, hours only when non-zero and padded to two digits, and minutes
     * always show. Example: 90,061,000 ms gives 1 day, 25-24 = 1 hour and 1501-1440-60 = 1 minute,
     * so "1天01时01分钟". Under one minute gives "00分钟".
     */
    public String calcDay(Long date){
        String calc = "";
        long day = date/(24*3600*1000);
        long hour = (date/(3600*1000)-day*24);
        long min = ((date/(60*1000)) - day*24*60 - hour*60);
        if(day!=0){
            calc += (day+"天");
        }
        if(hour <10 && hour > 0){
            calc += ("0" + hour + "时");
        }else if(hour >=10){
            calc += (hour + "时");
        }
        if(min < 10){
            calc += ("0" + min + "分钟");
        }else{
            calc += (min + "分钟");
        }
        return calc;
    }

    private void initViewListener() {
        timeline.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LearnTimeLineActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("courseId",courseId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

}
