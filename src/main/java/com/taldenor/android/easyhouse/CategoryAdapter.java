/*
 * Feeds an expandable list with one group row per CategoryBean, showing its name and optional
 * description. A group has one child only when it has sub-categories. That single child row hosts
 * a vertical RecyclerView bound to a fresh SubcategoryAdapter over the whole sub-category list.
 * Group and child ids are plain positions.
 */
package com.taldenor.android.easyhouse;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.taldenor.android.easyhouse.Beans.CategoryBean;
import com.taldenor.android.easyhouse.util.MonserattTextViewRegular;
import com.taldenor.android.easyhouse.util.MonserattTextview;

import java.util.ArrayList;

/**
 * A group per category. A category with sub-categories has one child: a list of them
 * (SubcategoryAdapter), whose tap opens ServicesListActivity.
 */
public class CategoryAdapter extends BaseExpandableListAdapter {

    Context context;
    /**
     * Replaced by the caller's list in the constructor. The adapter reads that list directly, so
     * changes to it show after notifyDataSetChanged.
     */
    ArrayList<CategoryBean> categoryBeanArrayList = new ArrayList<>();
    LayoutInflater inflater;

    public CategoryAdapter(Context context, ArrayList<CategoryBean> categoryBeanArrayList) {
        this.context = context;
        this.categoryBeanArrayList = categoryBeanArrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return categoryBeanArrayList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 1, not the sub-category count, because all sub-categories go into one nested
        // list; subCategories must be non-null. Example: a category with 4 sub-categories reports
        // 1 child, while one with none reports 0 and cannot expand.
        return categoryBeanArrayList.get(groupPosition).subCategories.size() > 0 ? 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categoryBeanArrayList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored, since the only child is the full list.
        return categoryBeanArrayList.get(groupPosition).subCategories;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every field below is set on each call.
            convertView = inflater.inflate(R.layout.category_group_row, parent, false);
        }
        MonserattTextview category_name = (MonserattTextview) convertView.findViewById(R.id.category_name);
        MonserattTextViewRegular category_desc = (MonserattTextViewRegular) convertView.findViewById(R.id.category_desc);
        CategoryBean categoryBean = categoryBeanArrayList.get(groupPosition);
        category_name.setText(categoryBean.cat_name);
        // Both branches are needed because a recycled row may still show another category's
        // description. A null or empty description hides the line.
        if (categoryBean.cat_desc != null && categoryBean.cat_desc.length() > 0) {
            category_desc.setText(categoryBean.cat_desc);
            category_desc.setVisibility(View.VISIBLE);
        } else {
            category_desc.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_child_row, parent, false);
        }
        RecyclerView subcategory_recyclerview = (RecyclerView) convertView.findViewById(R.id.subcategory_recyclerview);
        // A new layout manager and adapter are attached on each bind, because a recycled child row
        // may have belonged to another group.
        subcategory_recyclerview.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Turned off so the inner list does not run its own nested scrolling and the outer list
        // handles scrolling.
        subcategory_recyclerview.setNestedScrollingEnabled(false);
        subcategory_recyclerview.setAdapter(new SubcategoryAdapter(context, categoryBeanArrayList.get(groupPosition).subCategories));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
