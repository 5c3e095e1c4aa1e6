/*
 * Binds each MyOrdersBean to one row showing the order number, schedule, payment mode and a status
 * label. The status string decides the label text, its colour, and whether the cancel and pay
 * buttons show; a cash or cheque payment then hides the pay button. Each row has three listeners.
 * Cancel asks for confirmation, calls the fragment's cancelOrder and changes the row at once. Pay
 * opens PaymentWebviewActivity, and tapping the row opens MyOrderDetailsActivity, both with the
 * bean attached. The list is the fragment's own list object, so the fragment's in-place updates
 * appear here after a notify.
 */
package com.taldenor.android.easyhouse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taldenor.android.easyhouse.Beans.MyOrdersBean;
import com.taldenor.android.easyhouse.util.MonserattTextViewRegular;
import com.taldenor.android.easyhouse.util.MonserattTextview;

import java.util.ArrayList;

public class MyOrdersRecyclerAdapter extends RecyclerView.Adapter<MyOrdersRecyclerAdapter.MyViewHolder> {

    /**
     * The empty list is replaced by the constructor argument, so the adapter always works on the
     * caller's list.
     */
    ArrayList<MyOrdersBean> myOrdersBeanArrayList = new ArrayList<MyOrdersBean>();
    LayoutInflater inflater;
    OrderSummaryAdapter adapter;
    Context context;
    Intent intent;
    int i = 0;
    /**
     * Holds the most recently created confirmation dialog.
     */
    AlertDialog cancelOrderAlertDialog;
    MyOrdersFragment myOrdersFragment;


    public MyOrdersRecyclerAdapter(MyOrdersFragment myOrdersFragment, Context context, ArrayList<MyOrdersBean> myOrdersBeanArrayList) {
        inflater = LayoutInflater.from(context);
        this.myOrdersBeanArrayList = myOrdersBeanArrayList;
        this.context = context;
        this.myOrdersFragment = myOrdersFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.my_orders_single_row, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The visible "Order Id" is the order number; the order id used for cancelling stays in
        // the bean.
        holder.orderid.setText("Order Id: " + myOrdersBeanArrayList.get(position).orderno);
        holder.order_timing.setText("Scheduled on: " + myOrdersBeanArrayList.get(position).schedule);
        holder.payment_mode.setText("Payment Mode: " + myOrdersBeanArrayList.get(position).payment_method);
        // compareTo equal to zero means an exact string match. Each branch sets both buttons'
        // visibility, so a recycled holder does not keep buttons from its previous row.
        if (myOrdersBeanArrayList.get(position).status.compareTo("5") == 0) {
            holder.order_status.setTextColor(context.getResources().getColor(R.color.green));
            holder.order_status.setText("Completed");
            holder.cancel_order.setVisibility(View.GONE);
            holder.paymoney.setVisibility(View.GONE);

        } else if (myOrdersBeanArrayList.get(position).status.compareTo("1") == 0) {
            holder.order_status.setText("Pending");
            holder.order_status.setTextColor(context.getResources().getColor(R.color.google_dark_orange));
            holder.cancel_order.setVisibility(View.VISIBLE);
            holder.paymoney.setVisibility(View.GONE);

        } else if (myOrdersBeanArrayList.get(position).status.compareTo("4") == 0) {
            holder.order_status.setText("Processing");
            holder.order_status.setTextColor(context.getResources().getColor(R.color.blue));
            holder.cancel_order.setVisibility(View.VISIBLE);
            holder.paymoney.setVisibility(View.GONE);

        } else if (myOrdersBeanArrayList.get(position).status.compareTo("2") == 0) {
            holder.order_status.setText("Allocated");
            holder.order_status.setTextColor(context.getResources().getColor(R.color.green));
            holder.cancel_order.setVisibility(View.VISIBLE);
            holder.paymoney.setVisibility(View.GONE);

        } else if (myOrdersBeanArrayList.get(position).status.compareTo("3") == 0) {
            holder.order_status.setTextColor(context.getResources().getColor(R.color.cherryred));
            holder.order_status.setText("Cancelled");
            holder.cancel_order.setVisibility(View.GONE);
            holder.paymoney.setVisibility(View.GONE);

        } else if (myOrdersBeanArrayList.get(position).status.compareTo("6") == 0) {
            holder.order_status.setTextColor(context.getResources().getColor(R.color.cherryred));
            holder.order_status.setText("Payment Pending");
            holder.cancel_order.setVisibility(View.GONE);
            holder.paymoney.setVisibility(View.VISIBLE);

        }
        else if (myOrdersBeanArrayList.get(position).status.compareTo("7") == 0) {
            holder.order_status.setTextColor(context.getResources().getColor(R.color.cherryred));
            holder.order_status.setText("Cancel Request Sent");
            holder.cancel_order.setVisibility(View.GONE);
            holder.paymoney.setVisibility(View.GONE);

        }
        // These checks run after the status branch and override it. For example, status "6" with
        // payment method "Cash" shows "Payment Pending" but no pay button. The comparison ignores
        // case, so "CASH" matches too.
        if (myOrdersBeanArrayList.get(position).payment_method.compareToIgnoreCase("cash") == 0)
            holder.paymoney.setVisibility(View.GONE);
        if (myOrdersBeanArrayList.get(position).payment_method.compareToIgnoreCase("cheque") == 0)
            holder.paymoney.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list, so when the fragment clears it and notifies, the
        // list shows no rows.
        return myOrdersBeanArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {


        MonserattTextViewRegular orderid, order_timing, payment_mode, order_status;
        MonserattTextview cancel_order, paymoney;
        LinearLayout myorderroot;

        /**
         * Listeners are attached once per holder, and the position is read at click time with
         * getAdapterPosition, so a recycled holder acts on the bean it currently shows.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            cancel_order = (MonserattTextview) itemView.findViewById(R.id.cancel_order);
            paymoney = (MonserattTextview) itemView.findViewById(R.id.paymoney);
            order_status = (MonserattTextViewRegular) itemView.findViewById(R.id.order_status);
            payment_mode = (MonserattTextViewRegular) itemView.findViewById(R.id.payment_mode);
            myorderroot = (LinearLayout) itemView.findViewById(R.id.myorderroot);
            orderid = (MonserattTextViewRegular) itemView.findViewById(R.id.orderid);
            order_timing = (MonserattTextViewRegular) itemView.findViewById(R.id.order_timing);

            cancel_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder cancelorderAlertDialogBuilder = new AlertDialog.Builder(context);
                    cancelorderAlertDialogBuilder.setTitle("Cancel Order");
                    cancelorderAlertDialogBuilder.setMessage("Are you sure you want to cancel this order?")
                            .setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // The row is updated at once, before the server replies. CancelOrder
                            // later sets the bean's status to "7" on success, or makes the adapter
                            // rebind on failure, which restores the previous label and cancel
                            // button.
                            myOrdersFragment.cancelOrder(myOrdersBeanArrayList.get(getAdapterPosition()).orderid);
                            order_status.setText("Cancel Request Sent");
                            order_status.setTextColor(context.getResources().getColor(R.color.cherryred));
                            cancel_order.setVisibility(View.GONE);

                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    cancelOrderAlertDialog = cancelorderAlertDialogBuilder.create();
                    // The dialog was just created, so the check always passes and it is shown.
                    if (!cancelOrderAlertDialog.isShowing()) cancelOrderAlertDialog.show();

                }
            });

            paymoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detailsIntent = new Intent(context, PaymentWebviewActivity.class);
                    // The whole bean is sent under "orderdetails", the same key the details screen
                    // receives.
                    detailsIntent.putExtra("orderdetails", myOrdersBeanArrayList.get(getAdapterPosition()));
                    context.startActivity(detailsIntent);
                }
            });
            // A tap anywhere on the row's root layout, other than the two buttons, opens the order
            // details.
            myorderroot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detailsIntent = new Intent(context, MyOrderDetailsActivity.class);
                    detailsIntent.putExtra("orderdetails", myOrdersBeanArrayList.get(getAdapterPosition()));
                    context.startActivity(detailsIntent);
                }
            });
        }
    }
}
