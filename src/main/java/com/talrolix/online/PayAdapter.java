/*
 * The chosen position is kept in one field. Tapping a row or its radio button sets that field and
 * calls notifyDataSetChanged, so every row is rebuilt and only the chosen one shows as checked. A
 * new row is built on every getView call, so a radio state never carries over from a recycled row.
 */
package com.talrolix.online;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talrolix.netimageview.NetImageView;
import com.talrolix.zzxy.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支付方式列表：图标、名称和单选按钮(R.id.btn1)，点行或按钮选中，只能选一种，默认选第一种
 */
public class PayAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Starts at 0, so the first payment method is chosen before any tap; the value is not reset
	 * when the data changes.
	 */
	private int checked = 0;

	public PayAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// 40 dp converted to pixels; for example, 80 px at density 2.0.
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		NetImageView logo = new NetImageView(context, null);
		logo.setImageUrl(data.get(position).get("logo_url"));
		row.addView(logo, new LinearLayout.LayoutParams(size, size));
		TextView name = new TextView(context);
		name.setText(data.get(position).get("pament_name"));
		row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		RadioButton radio = new RadioButton(context);
		// Every row's radio button gets the same id, R.id.btn1, so it can be found within its row.
		radio.setId(R.id.btn1);
		radio.setChecked(position == checked);
		View.OnClickListener choose = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checked = position;
				notifyDataSetChanged();
			}
		};
		radio.setOnClickListener(choose);
		// The same listener on the row and the radio gives both taps the same result: the row
		// becomes the chosen one and the list redraws.
		row.setOnClickListener(choose); // a tap on the icon or name chooses too
		row.addView(radio);
		return row;
	}
}
