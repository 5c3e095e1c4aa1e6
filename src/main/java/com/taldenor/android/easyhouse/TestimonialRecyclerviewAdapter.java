/*
 * Binds a list of testimonial beans into RecyclerView rows, each showing a title, description and
 * customer name with a separator strip under it. The list passed to the constructor is held by
 * reference and drives both getItemCount and onBindViewHolder. The view holder caches each row's
 * child views so binding does not look them up again.
 */
package com.taldenor.android.easyhouse;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldenor.android.easyhouse.Beans.TestimonialBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestimonialRecyclerviewAdapter extends RecyclerView.Adapter<TestimonialRecyclerviewAdapter.MyViewHolder> {

    List<TestimonialBean> adapterTestimonialBeanList = Collections.emptyList();
    LayoutInflater inflater;
    int index = 0;
    Context context;


    public TestimonialRecyclerviewAdapter(Context context, ArrayList<TestimonialBean> testimonialBeanList) {
        inflater = LayoutInflater.from(context);
        this.adapterTestimonialBeanList = testimonialBeanList;
        this.context = context;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout's params are applied.
        View v = inflater.inflate(R.layout.testimonial_list_single_row, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.testimonial_title.setText(adapterTestimonialBeanList.get(position).getTitle());

        holder.testimonial_desc.setText(adapterTestimonialBeanList.get(position).getDesc());

        holder.testimonial_customer_name.setText(adapterTestimonialBeanList.get(position).getCustomername());

        // The separator strip is hidden below the last testimonial
        if (position == adapterTestimonialBeanList.size() - 1) {
            // INVISIBLE rather than GONE keeps the strip's space, so the last row has the same
            // height as the others.
            holder.middle_red_strip.setVisibility(View.INVISIBLE);
        } else {
            // The strip is reset on every other position because holders are recycled, and a
            // holder last bound to the final row would otherwise keep its strip hidden.
            holder.middle_red_strip.setVisibility(View.VISIBLE);

        }


    }


    @Override
    public int getItemCount() {
        return adapterTestimonialBeanList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView testimonial_title, testimonial_desc, testimonial_customer_name;
        View middle_red_strip;


        public MyViewHolder(View itemView) {
            super(itemView);


            // These lookups run once per inflated row here rather than on each bind.
            testimonial_title = (TextView) itemView.findViewById(R.id.testimonial_title);
            testimonial_desc = (TextView) itemView.findViewById(R.id.testimonial_desc);
            testimonial_customer_name = (TextView) itemView.findViewById(R.id.testimonial_customer_name);
            middle_red_strip = itemView.findViewById(R.id.middle_red_strip);


        }
    }


}
