/*
 * Backs a list of cities, inflating or reusing one row per city and showing only its name. Item
 * ids are positions, and getItem returns the CityBean itself, so a click handler can read the
 * chosen city's id from it.
 */
package com.taldenor.android.easyhouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taldenor.android.easyhouse.Beans.CityBean;
import com.taldenor.android.easyhouse.util.MonserattTextViewRegular;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter {

    /**
     * Replaced by the caller's list in the constructor, which is used directly without copying.
     */
    ArrayList<CityBean> cityBeanArrayList = new ArrayList<>();
    LayoutInflater inflater;

    public CityListAdapter(Context context, ArrayList<CityBean> cityBeanArrayList) {
        inflater = LayoutInflater.from(context);
        this.cityBeanArrayList = cityBeanArrayList;
    }

    @Override
    public int getCount() {
        return cityBeanArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return cityBeanArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is inflated once and reused afterwards. The name is set on every call so a
        // reused row never shows a stale city.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.city_list_single_row, parent, false);
        }
        MonserattTextViewRegular city_name = (MonserattTextViewRegular) convertView.findViewById(R.id.city_name);
        city_name.setText(cityBeanArrayList.get(position).getCity_name());
        return convertView;
    }
}
