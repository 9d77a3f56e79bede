/*
 * Lists question titles with a running number, the title rendered from HTML and a type label from
 * returnType. Short lists show every title block. Longer lists show the title block only for the
 * first four and the last four rows, show just the icon on the row before the last four, and hide
 * both on the rows in between. changeData only swaps the list, so the caller must notify the view.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.bean.QBTitleItem;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

public class QuestionPoolQuestionListAdapter extends BaseAdapter {
    private ViewHolder viewHolder;
	private ArrayList<QBTitleItem> titleItemList = new ArrayList<QBTitleItem>();

    /**
     * 布局容器, 控件声名
     */
	private LayoutInflater inflater;

	public QuestionPoolQuestionListAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void changeData(ArrayList<QBTitleItem> titleItemList) {
		this.titleItemList = titleItemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_question_detail_title,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.linear = convertView
					.findViewById(R.id.qustion_title_title_linear);
			viewHolder.number = (TextView) convertView
					.findViewById(R.id.qt_title_number);
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.qt_title_text);
			viewHolder.type = (TextView) convertView
					.findViewById(R.id.qt_title_type);
			viewHolder.ico = (ImageView) convertView
					.findViewById(R.id.qt_title_ico);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		QBTitleItem reviewsItem = titleItemList.get(position);
		// Up to 8 items all show their title block. With 12 items, positions 0 to 3 show it,
		// position 7 (12 minus 5) shows only the icon, 4 to 6 hide both, and 8 to 11 show it
		// again.
		if (titleItemList.size() <= 8) {
			viewHolder.linear.setVisibility(View.VISIBLE);
			viewHolder.ico.setVisibility(View.GONE);
		} else {
			if (position < 4) {
				viewHolder.linear.setVisibility(View.VISIBLE);
				viewHolder.ico.setVisibility(View.GONE);
			} else if (position == titleItemList.size() - 5) {
				viewHolder.linear.setVisibility(View.GONE);
				viewHolder.ico.setVisibility(View.VISIBLE);
			} else if (position > titleItemList.size() - 5) {
				viewHolder.linear.setVisibility(View.VISIBLE);
				viewHolder.ico.setVisibility(View.GONE);
			} else {
				viewHolder.linear.setVisibility(View.GONE);
				viewHolder.ico.setVisibility(View.GONE);
			}
		}

		// Numbering starts at 1, so position 0 shows "1.".
		viewHolder.number.setText(Integer.toString(position + 1) + ".");
		// Html.fromHtml turns the markup in the title into styled text instead of showing the
		// tags.
		viewHolder.text.setText(Html.fromHtml(reviewsItem.getName()));
		viewHolder.type.setText(returnType(reviewsItem.getType()));
		return convertView;
    }

    /**
     * Maps the type codes 10, 20, 30, 40, 50 and 60 to their labels; any other code yields an
     * empty string, which leaves the type text blank.
     */
    public String returnType(int type) {
        String returnType = "";
        switch (type) {
            case 10:
                returnType = "单选题";
                break;
            case 20:
                returnType = "多选题";
                break;
            case 30:
                returnType = "填空题";
                break;
            case 40:
                returnType = "组合题";
                break;
            case 50:
                returnType = "自定义题";
                break;
            case 60:
                returnType = "简单题";
                break;
        }
        return returnType;
    }

	@Override
	public int getCount() {
		return titleItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final static class ViewHolder {
		View linear;
		TextView number;
		TextView text;
		TextView type;
		ImageView ico;
	}

}
