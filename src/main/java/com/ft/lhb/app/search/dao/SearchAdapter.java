/*
 * Feeds a list view with one row per Stock from item_search_listview, showing its id, name and
 * short name in three text views. A Holder saved as the row's tag keeps the looked-up views, so a
 * recycled row skips findViewById. The inflater is made once, from the context given to the
 * constructor.
 */
package com.ft.lhb.app.search.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.common.db.bean.Stock;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
	
	public List<Stock> stocks;
	
	private LayoutInflater inflater;
	

	public SearchAdapter(Context context, List<Stock> stocks){
		this.stocks = stocks;
		inflater = LayoutInflater.from(context);
		
	}
	
	 
	private class Holder{
		TextView name,id,shortName; 
	}
	
	@Override
	public int getCount() {
		return stocks.size();
	}

	@Override
	public Object getItem(int position) {
		return stocks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_search_listview, null);
			holder.id= (TextView) convertView.findViewById(R.id.item_search_listview_id);
			holder.name= (TextView) convertView.findViewById(R.id.item_search_listview_name);
			holder.shortName= (TextView) convertView.findViewById(R.id.item_search_listview_sname);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		
		// Each field is bound separately, so a stock with a null short name still shows its id and
		// name.
		this.bindText(holder.id, this.stocks.get(position).getId());
		this.bindText(holder.name, this.stocks.get(position).getName());
		this.bindText(holder.shortName, this.stocks.get(position).getSName());
		return convertView;
		
	}
	
	
	/**
	 * Null text hides the view with GONE. Non-null text also sets it VISIBLE, which a recycled row
	 * that had this field hidden needs.
	 */
	private void bindText(TextView view,String str){
		if(str != null){
			view.setVisibility(View.VISIBLE);
			view.setText(str);
		}else{
			view.setVisibility(View.GONE);
		}
	}

}
