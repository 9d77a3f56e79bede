/*
 * Supplies the question pager with one page per entry of allListItem, using typeList as a parallel
 * list that names each entry's type. Entries marked with the literal "答题卡" label are ready-made
 * AnswerCardFragment objects, given their page position as an argument. All other entries must be
 * Question objects, each wrapped in a new QuestionFragment that receives the question in its
 * arguments. Both lists must be the same length and aligned by index, since getCount uses
 * allListItem alone.
 */
package com.dy.ebssdk.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dy.ebssdk.bean.Question;
import com.dy.ebssdk.view.AnswerCardFragment;
import com.dy.ebssdk.view.QuestionFragment;

import java.util.List;

public class QuestionListAdapter extends FragmentPagerAdapter {

    private  List<Object> allListItem ;
    private  ViewPager viewPager;
    private List<String> typeList;

    public QuestionListAdapter(FragmentManager fm,List<Object> allListItem,ViewPager viewPager,List<String> typeList) {
        super(fm);
        this.allListItem = allListItem;
        this.viewPager = viewPager;
        this.typeList = typeList;
    }
    @Override
    public Fragment getItem (int position){
        Fragment fragment;
        Bundle b = new Bundle();
        // The answer-card fragment is reused from the list rather than created, so the same
        // instance is handed back whenever this page is built.
        if(typeList.get(position).equals("答题卡")){
            fragment = (AnswerCardFragment)allListItem.get(position);
            b.putInt("position", position);
            fragment.setArguments(b);
        }else{
            Question q = (Question)allListItem.get(position);
            fragment = new QuestionFragment(viewPager);
            // putSerializable requires Question to be Serializable; the fragment gets the question
            // through its arguments Bundle.
            b.putSerializable("question", q);
            fragment.setArguments(b);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return allListItem.size();
    }

    @Override
    public Object instantiateItem(ViewGroup arg0, int arg1) {
        Object obj = super.instantiateItem(arg0, arg1);
        return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged treat every page as removed, so all
        // pages are rebuilt after the lists change.
        return POSITION_NONE;
    }
}
