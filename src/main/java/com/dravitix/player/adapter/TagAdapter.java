/*
 * Suggestion adapter for a search box. The whole search history is loaded when the adapter is
 * built. list holds the full set and showList the shown subset. The filter keeps entries whose
 * titles contain the typed text, ignoring case, and swaps showList when it publishes. Choosing a
 * suggestion puts its title into the box through convertResultToString.
 */
package com.dravitix.player.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.database.SqliteManager;
import com.dravitix.player.model.SearchModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索提示列表：从搜索历史中显示标题包含输入文字的条目
 */
public class TagAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater inflater;
	private List<SearchModel> list;
	private List<SearchModel> showList;
	private Filter filter;

	public TagAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// The history is read once here; later searches appear only through setValue.
		setValue(SqliteManager.getSqliteManager().getSearch());
	}

	public void setValue(List<SearchModel> list) {
		this.list = list;
		// Both fields point to the same list until the first filter run replaces showList.
		this.showList = list;
	}

	@Override
	public int getCount() {
		return showList == null ? 0 : showList.size();
	}

	@Override
	public Object getItem(int position) {
		return showList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tagtextview, null);
		}
		((TextView) convertView).setText(showList.get(position).getTitle());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new TagFilter();
		}
		return filter;
	}

	class TagFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<SearchModel> values = new ArrayList<SearchModel>();
			if (list != null) {
				// A null constraint becomes an empty key, which every title contains; typing "Man"
				// matches "Batman".
				String key = constraint == null ? "" : constraint.toString().toLowerCase();
				for (SearchModel model : list) {
					if (model.getTitle().toLowerCase().contains(key)) {
						values.add(model);
					}
				}
			}
			FilterResults results = new FilterResults();
			results.values = values;
			results.count = values.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			showList = (List<SearchModel>) results.values;
			// With zero matches the data set is invalidated rather than only marked changed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			// The chosen entry's title is what is written into the input box.
			return ((SearchModel) resultValue).getTitle();
		}
	}
}
