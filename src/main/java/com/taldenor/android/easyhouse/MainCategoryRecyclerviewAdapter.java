/*
 * Displays the main categories in a RecyclerView, binding each row's name and icon from a
 * MainCategoryBean list. Tapping a row opens MainCategoryDetailsActivity with that row's bean
 * under "maincategorylist", the key the activity reads on create.
 */
package com.taldenor.android.easyhouse;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.taldenor.android.easyhouse.Beans.MainCategoryBean;
import com.taldenor.android.easyhouse.util.MonserattTextview;

import java.util.ArrayList;

public class MainCategoryRecyclerviewAdapter extends RecyclerView.Adapter<MainCategoryRecyclerviewAdapter.MyViewHolder> {

    /**
     * After the constructor runs, this holds the caller's own list rather than a copy, so changes
     * to that list show once the adapter is notified.
     */
    ArrayList<MainCategoryBean> adapterMainCategoryBeanList = new ArrayList<MainCategoryBean>();

    LayoutInflater inflater;

    int i=0;

    Context context;

    /**
     * Replaced with a new Intent on every tap.
     */
    Intent intent;

    public MainCategoryRecyclerviewAdapter(Context context, ArrayList<MainCategoryBean> productCategoryImageList){
        inflater = LayoutInflater.from(context);
        this.adapterMainCategoryBeanList =productCategoryImageList;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v=inflater.inflate(R.layout.main_category_single_row, parent, false);
        MyViewHolder holder=new MyViewHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.categoryname.setText(adapterMainCategoryBeanList.get(position).getName());
        // Glide loads the icon asynchronously into the row's image view, replacing whatever a
        // recycled holder showed before.
        Glide.with(context).load(adapterMainCategoryBeanList.get(position).getIcon()).into(holder.categoryimage);
    }

    @Override
    public int getItemCount() {
        return adapterMainCategoryBeanList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        MonserattTextview categoryname;
        LinearLayout main_cat_recycler_root;
        ImageView categoryimage;
        public MyViewHolder(View itemView) {
            super(itemView);
            categoryname = (MonserattTextview) itemView.findViewById(R.id.main_category_name);
            main_cat_recycler_root = (LinearLayout) itemView.findViewById(R.id.main_cat_recycler_root);
            categoryimage = (ImageView) itemView.findViewById(R.id.main_category_image);

            // The listener is set once per holder, and getAdapterPosition at click time picks the
            // bean the holder currently shows, not the one it was first bound to.
            main_cat_recycler_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent =null;
                    intent = new Intent(context, MainCategoryDetailsActivity.class);
                    intent.putExtra("maincategorylist",adapterMainCategoryBeanList.get(getAdapterPosition()));
                    context.startActivity(intent);
                }
            });
        }
    }
}
