/*
 * List adapter for credit records: each row shows the credit change, its note and its date, and
 * reuses row views through a holder kept as the view tag. setValues only swaps the list, so
 * callers call notifyDataSetChanged to refresh.
 */
package com.dravitix.player.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.model.CreditsMode;
import com.dravitix.player.utils.TimeUtils;

import java.util.List;

/**
 * 积分记录列表：积分变化、说明和时间
 */
public class CreditAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CreditsMode> list;

	public CreditAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setValues(List<CreditsMode> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView read the list without a null check.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only once; recycled rows take their holder from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating without a parent leaves the root layout params of item_credits unused.
			convertView = inflater.inflate(R.layout.item_credits, null);
			holder.integral = (TextView) convertView.findViewById(R.id.credits_integral);
			holder.bak = (TextView) convertView.findViewById(R.id.credits_bak);
			holder.time = (TextView) convertView.findViewById(R.id.credits_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CreditsMode mode = list.get(position);
		holder.integral.setText(mode.getIntegral());
		holder.bak.setText(mode.getBak());
		// createtime为秒
		holder.time.setText(TimeUtils.getDate(mode.getCreatetime()));
		return convertView;
	}

	class ViewHolder {
		TextView integral;
		TextView bak;
		TextView time;
	}
}
