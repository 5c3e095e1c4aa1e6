/*
 * Binds a list of cart service entries to the rows of an order summary. RecyclerView calls
 * onCreateViewHolder to inflate a row layout, and MyViewHolder looks up that row's four text views
 * once. onBindViewHolder then fills those views from the entry at the row's position.
 */
package com.taldenor.android.easyhouse;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldenor.android.easyhouse.Beans.CartServiceBean;
import com.taldenor.android.easyhouse.util.MonserattTextViewRegular;
import com.taldenor.android.easyhouse.util.MonserattTextview;

import java.util.ArrayList;

public class OrderSummaryAdapter extends RecyclerView.Adapter<OrderSummaryAdapter.MyViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, keeping the reference
     * rather than a copy. Changes the caller makes to that list show up after the adapter is
     * notified.
     */
    ArrayList<CartServiceBean> orderSummaryList = new ArrayList<CartServiceBean>();
    LayoutInflater inflater;

    public OrderSummaryAdapter(Context context, ArrayList<CartServiceBean> orderSummaryList) {
        inflater = LayoutInflater.from(context);
        this.orderSummaryList = orderSummaryList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false lets the row take the parent's layout params without being
        // attached to it. RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.order_summary_single_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CartServiceBean serviceBean = orderSummaryList.get(position);
        holder.summary_service_name.setText(serviceBean.getService_name());
        holder.summary_service_desc.setText(serviceBean.getService_desc());
        // A non-empty price description wins over the plain price, and both get the currency sign
        // and a space in front.
        if (serviceBean.getService_price_desc().length() > 0) {
            holder.summary_service_price.setText("\u20B9 " + serviceBean.getService_price_desc());
        } else {
            holder.summary_service_price.setText("\u20B9 " + serviceBean.getService_price());
        }
        // Holders are recycled, so both branches set the visibility. Without the GONE branch, a
        // row reused for an entry with no quantity would keep the previous entry's "Qty:" line.
        if (serviceBean.getService_quantity() != null && serviceBean.getService_quantity().length() > 0) {
            holder.summary_service_quantity.setText("Qty: " + serviceBean.getService_quantity());
            holder.summary_service_quantity.setVisibility(View.VISIBLE);
        } else {
            holder.summary_service_quantity.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return orderSummaryList.size();
    }

    /**
     * Caches the row's views so that binding does not repeat findViewById for every row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        MonserattTextview summary_service_name, summary_service_price;
        MonserattTextViewRegular summary_service_desc, summary_service_quantity;

        public MyViewHolder(View itemView) {
            super(itemView);
            summary_service_name = (MonserattTextview) itemView.findViewById(R.id.summary_service_name);
            summary_service_price = (MonserattTextview) itemView.findViewById(R.id.summary_service_price);
            summary_service_desc = (MonserattTextViewRegular) itemView.findViewById(R.id.summary_service_desc);
            summary_service_quantity = (MonserattTextViewRegular) itemView.findViewById(R.id.summary_service_quantity);
        }
    }
}
