/*
 * Displays each search hit's result string as one row of the search list. It reads the list the
 * activity passes in, so its count and rows match that list's contents whenever
 * notifyDataSetChanged is called.
 */
package com.taldenor.android.easyhouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taldenor.android.easyhouse.Beans.FilteredSearchDataBean;
import com.taldenor.android.easyhouse.util.MonserattTextview;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
    Context context;
    ArrayList<FilteredSearchDataBean> searchStringList = new ArrayList<FilteredSearchDataBean>();
    private LayoutInflater inflater;
    public SearchAdapter(Context context, ArrayList<FilteredSearchDataBean> searchStringList){
        this.context=context;
        // Stores the caller's list reference rather than a copy, so the activity's clear and add
        // calls are what this adapter shows.
        this.searchStringList=searchStringList;
        this.inflater= LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
       return this.searchStringList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.searchStringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids change whenever the results are rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v=convertView;
        ViewHolder holder;
        // Inflates a row only when there is no recycled view. The text view is cached in a
        // ViewHolder stored as the view's tag, so reused rows skip findViewById.
        if(convertView==null){
            v=inflater.inflate(R.layout.search_list_single_row,parent,false);
            holder=new ViewHolder();
            holder.search_text_result=(MonserattTextview)v.findViewById(R.id.search_text_result);
            v.setTag(holder);
        }else{
            holder=(ViewHolder)v.getTag();
        }
        holder.search_text_result.setText(searchStringList.get(position).getResultString());
        return v;
    }
    static class ViewHolder{
        MonserattTextview search_text_result;
    }
}
