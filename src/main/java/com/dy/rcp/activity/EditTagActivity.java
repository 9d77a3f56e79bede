/*
 * Lets the user edit a comma-separated tag string passed in the intent's "tag" extra and returns
 * the edited string as an activity result. The string is split into tagList and shown twice: once
 * as a read-only row, and once as tappable chips followed by an input field. changeView rebuilds
 * the chips and a fresh input field whenever tagList changes. Typing a comma after some text turns
 * that text into a new tag, and tapping a chip twice removes it; oldView holds the selected chip
 * between taps. Save joins the list plus any pending input, cancel returns the original string,
 * and both use result code TAG_RESULT_C.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.view.SearchRecordsFlowLayout;
import com.dy.rcpsdk.R;

import java.util.LinkedList;

public class EditTagActivity extends BaseActivity  implements View.OnClickListener{

	private Button editTagCancel;
	private Button editTagSave;
	private SearchRecordsFlowLayout editTagContentFlowLayout; //标签布局(标记接口)
	private SearchRecordsFlowLayout editTagMyTagFlowLayout; //显示我的标签(自定义标签)
	private TextView editTagMyTagText; //显示"我的标签"文字
	private EditText tagEdit; 

	private LinkedList<String> tagList; //存储自定义标签集合
	/**
	 * The chip that has been tapped once and highlighted; a second tap on the same view deletes
	 * its tag. Typing clears it.
	 */
	private TextView oldView = null; //旧view
	
	private String intentTag; //得到我的标签(String)
	
	private String[] intentTagArg; //转换后的标签(String[])
	final public static int TAG_RESULT_C = 20 ;
	private Bundle bundle;

	private LayoutInflater mInflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate, and the custom-title feature is requested before
		// setContentView, as the window requires. The title layout is applied afterwards.
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_edit_tag);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.edit_tag_item_titlebar); 
		
		//得到我的标签
		bundle = getIntent().getExtras();
		// Callers are expected to pass a "tag" extra, since initView reads intentTag directly.
		intentTag = bundle.getString("tag"); 
		
		initTile();
		initView();
		initListener();
	}
	
	
private void initListener() {
	
	editTagCancel.setOnClickListener(this);
	editTagSave.setOnClickListener(this);
}


	/**
	 * @Title: initView
	 * @Description: 初始化
	 * @param 
	*/ 
	private void initView() {
		
		//获得对象
		mInflater = LayoutInflater.from(this);
		editTagContentFlowLayout = (SearchRecordsFlowLayout)findViewById(R.id.edit_tag_content) ; 
		editTagMyTagFlowLayout = (SearchRecordsFlowLayout)findViewById(R.id.edit_tag_my_tag) ;
		editTagMyTagText=(TextView) findViewById(R.id.edit_tag_my_tag_text);

		//将标签(String)转换为标签数组(String[])
		if(intentTag.split(",")==null||intentTag.equals(""))  intentTagArg = null;	
		else intentTagArg = intentTag.split(",");	
				
		//初始化创建集合
		tagList = new LinkedList<String>(); 

		// An empty string yields no tags. Otherwise each piece is trimmed, so "art, music" gives
		// [art, music].
		if (intentTagArg != null) {
			
			for (int i = 0; i < intentTagArg.length; i++) {
				//去除两边空格
				tagList.add(i, intentTagArg[i].trim());
			}
		}	

		//put标签
		initMyView();
		
		//标记标签
		changeView();
		
	
	}

	/**
	 * @Title: initMyView
	 * @Description: 显示我的标签
	 * @param 
	*/ 
	private void initMyView() {
		//clear旧view
		editTagMyTagFlowLayout.removeAllViews();
		
		//添加新的view
		for (int i = 0; i < tagList.size(); i++) {
			
			
			//获得新label对象
			TextView tagButton = (TextView) mInflater.inflate(
					R.layout.edit_tag_content, editTagMyTagFlowLayout, false);
			tagButton.setText(tagList.get(i));
			editTagMyTagFlowLayout.addView(tagButton);
		}
		// The heading is hidden when there are no tags to show. This row is filled only from
		// initView, so it keeps showing the tags that were present when the screen opened.
		if(tagList.size()==0)
		editTagMyTagText.setVisibility(View.GONE);
		else editTagMyTagText.setVisibility(View.VISIBLE);
	
	}
	
	
	
	/**
	 * @Title: changeView
	 * @Description: 全部删除旧标签,添加新增和删除后的标签
	 * @param 
	*/ 
	private void changeView() {
		//clear旧view
		editTagContentFlowLayout.removeAllViews();
		
		//添加新的view
		for (int i = 0; i < tagList.size(); i++) {
			
			
			//获得新label对象
			TextView tagButton = (TextView) mInflater.inflate(
					R.layout.edit_tag_content, editTagContentFlowLayout, false);
			tagButton.setText(tagList.get(i));
			// Each listener keeps its index. Every change to tagList rebuilds all chips, so the
			// indices stay in step with the list.
			tagButton.setOnClickListener(new TagClickListener(i));
			editTagContentFlowLayout.addView(tagButton);
		}

		//新建编辑框添加
		tagEdit = (EditText) mInflater.inflate(
				R.layout.edit_tag_content_edit, editTagContentFlowLayout, false);
		// A new input field replaces the old one on every rebuild, which also drops the text that
		// has just become a tag.
		tagEdit.addTextChangedListener(new TagTextWatcher());
		editTagContentFlowLayout.addView(tagEdit);
		
		//设置焦点(光标)编辑框
		tagEdit.requestFocus();
		
	}


	/**
	 * @Title: initTile
	 * @Description: 初始化标题栏
	 * @param 
	*/ 
	private void initTile() {
		editTagCancel = (Button) findViewById(R.id.edit_tag_cancel);
	    editTagSave = (Button) findViewById(R.id.edit_tag_save);
	}


//***********************************************************监听接口**************************************************************************************
	/** 
	 * 方法用途: 监听EditTxet输入框增加标签
	 * 操作步骤: 
	*/
	public class TagTextWatcher implements TextWatcher {

	

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, 
				int count, int after) {

			// 当标签的背景是选特殊背景下,点击其它位置,取消该特殊背景
			if (oldView != null) {
				//设置背景
				oldView.setBackgroundResource
				(R.drawable.edit_tag_normal_bg);
				//设置字体颜色
				oldView.setTextColor
				(EditTagActivity.this.getResources().getColor(R.color.title_bg));
				
				//设置右边图片
				Drawable drawable_r = getResources().getDrawable(
						R.drawable.empty);
				// Any typing drops the current chip selection: the chip gets back the normal
				// background and text color, and an empty right icon replaces the delete icon. As
				// a result, a later tap on it selects it again rather than deleting it.
				drawable_r.setBounds(0, 0, drawable_r.getMinimumWidth(),
						drawable_r.getMinimumHeight());
				oldView.setCompoundDrawables(null, null, drawable_r, null);
				
				//旧view为空
				oldView = null;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, 
				int before, int count) {
            // A lone comma is discarded by clearing the field. Text that ends in a comma becomes a
            // tag without that comma; for example, "art," adds "art" and rebuilds the chips. The
            // same rules apply to the full-width comma below.
            if (s.length() == 1 && (',') == s.charAt(0)) { // 如果只是输入一个逗号

            	tagEdit.setText("");
            } else if (s.length() != 0 && (',') == s.charAt(s.length() - 1) &&(s.length() != 1)) { // 当输入为逗号时更新

            	//放入集合
            	tagList.add(tagList.size(), s.subSequence(0, s.length() - 1).toString());
            	changeView();
            
            } 
            //也可以输入中文逗号
            if (s.length() == 1 && ('，') == s.charAt(0)) { // 如果只是输入一个逗号

            	tagEdit.setText("");
            } else if (s.length() != 0 && ('，') == s.charAt(s.length() - 1)  &&(s.length() != 1)) { // 当输入为逗号时更新

            	//放入集合
            	tagList.add(tagList.size(), s.subSequence(0, s.length() - 1).toString());
            	changeView();
         
            } 
           
		}

		
	}
	
	
	/** 
	 * 方法用途: 监听删除标签
	 * 操作步骤: 
	*/
	public class TagClickListener implements View.OnClickListener {

		
		private int position;		

		public TagClickListener(int position) {
			this.position = position; 
		}

		@Override
		public void onClick(View v) {

			TextView current_view = (TextView) v;

			// Tapping the selected chip again removes its tag; tapping a different chip moves the
			// selection to that chip.
			if (oldView == current_view) { // 再次选中标签时删除标签
				
				// The position indexes tagList as it was when the chips were built, and changeView
				// keeps that current after each change.
				tagList.remove(position);
				changeView();
				
			
			} else {
				if (oldView != null) {
					
					//设置背景
					oldView.setBackgroundResource(R.drawable.edit_tag_normal_bg);
					//设置字体颜色
					oldView.setTextColor
					(EditTagActivity.this.getResources().getColor(R.color.title_bg));
					//设置右边图片
					Drawable drawable_r = getResources().getDrawable(
							R.drawable.empty);
					drawable_r.setBounds(0, 0, drawable_r.getMinimumWidth(),
							drawable_r.getMinimumHeight());
					oldView.setCompoundDrawables(null, null, drawable_r, null);
				}
				// 设置为特殊背景
				current_view.setBackgroundResource(R.drawable.edit_tag_check_bg);
				//设置字体颜色
				current_view.setTextColor(
						EditTagActivity.this.getResources().getColor(R.color.white));
				
				//设置右边图片
				Drawable drawable_r = getResources().getDrawable(
						R.drawable.edit_tag_x);
				drawable_r.setBounds(0, 0, drawable_r.getMinimumWidth(),
						drawable_r.getMinimumHeight());
				// The delete icon marks the chip as selected, so the next tap on it removes the
				// tag.
				current_view.setCompoundDrawables(null, null, drawable_r,
						null);
				// 这个标签作为oldView
				oldView = current_view;
			}

		}
	}

//*****************************************************按下确定和取消事件*********************************************

	@Override
	public void onClick(View v) { 
		// Cancel sends back the unchanged incoming string under the same result code as save.
		if (v.getId() == R.id.edit_tag_cancel) {
			
			//返回不更新
			finishTag(intentTag); 
			
		} else if (v.getId() == R.id.edit_tag_save) {
			
		
			//得到目标字符串
			String returnTag = "";
			
			// LinkedList.toString gives "[a, b]"; stripping the brackets leaves "a, b", and an
			// empty list gives an empty string.
			if(tagList!=null)
				returnTag = tagList.toString().substring(1, tagList.toString().length()-1);	

			//添加当前标签
			
			if (!tagEdit.getText().toString().trim().equals("")) {
				
				// Text still in the field counts as a tag. For example, tags [art, music] with
				// "math" typed give "art, music,math", which initView can split and trim back into
				// three tags.
				if (!returnTag.equals("")) {
					
					returnTag += "," + tagEdit.getText().toString().trim();
					
				} else {
					
					returnTag =tagEdit.getText().toString().trim();
					
				}
			}
			
			//返回更新
			finishTag(returnTag); 
		}
	}

	
	
	/**
	 * @Title: finishTag
	 * @Description: 保存数据,跳转
	 * @param 
	*/ 
	public void finishTag(String tag) {

		//传递数值
		Intent data = new Intent();
		data.putExtra("tag", tag);
		setResult(TAG_RESULT_C, data);
		
		//结束当前activity
		finish();
		
	} 
	
}
