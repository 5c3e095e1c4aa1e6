/*
 * Shows cart items as RecyclerView rows with a name, a description, an editable quantity and a
 * subtotal, and reports quantity edits and delete taps to the owning CartActivity. Each bound row
 * gets a TextWatcher that writes the typed quantity into its list item and calls
 * updateTotalAmount. The plus and minus buttons only change the field's text, so they reach the
 * list through that same watcher. The constructor keeps the caller's list itself, so quantity
 * edits show up there too, while returnChangedCartItems hands out a new list holding the same item
 * objects.
 */
package com.taldenor.android.easyhouse;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taldenor.android.easyhouse.Beans.ServerCartItemsBean;
import com.taldenor.android.easyhouse.util.MonserattTextViewRegular;
import com.taldenor.android.easyhouse.util.MonserattTextview;
import com.taldenor.android.easyhouse.util.MonteserattEditText;

import java.util.ArrayList;

public class CartServicesAdapter  extends RecyclerView.Adapter<CartServicesAdapter.MyViewHolder> {

    ArrayList<ServerCartItemsBean> adapterCartServiceList = new ArrayList<ServerCartItemsBean>();
    LayoutInflater inflater;
    Context context;
    /**
     * Scratch reference shared by every row's watcher; it points at whichever item was edited
     * last.
     */
    ServerCartItemsBean serverCartItemsBean;
    ArrayList<ServerCartItemsBean> changedCartServiceList = new ArrayList<ServerCartItemsBean>();
    CartActivity cartActivity;
    /**
     * Scratch value shared by the plus and minus buttons of all rows; it is reparsed from the
     * field on each tap.
     */
    int  quantity = 0;
    /**
     * Last subtotal computed by a watcher; it is used only to build the subtotal text.
     */
    Float amount = 0.0f;
    public CartServicesAdapter(CartActivity cartActivity, Context context, ArrayList<ServerCartItemsBean> cartServiceList) {
        inflater = LayoutInflater.from(context);
        this.adapterCartServiceList = cartServiceList;
        this.context = context;
        this.cartActivity = cartActivity;
    }

        @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.cart_service_single_row, parent, false);
        MyViewHolder holder = new MyViewHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {



        holder.cart_service_name.setText(adapterCartServiceList.get(position).getService_name());

        holder.cart_service_desc.setText(adapterCartServiceList.get(position).getService_desc());

        // The watcher of the row's previous binding goes first, so this setText changes no other item.
        holder.quantity_service.removeTextChangedListener(holder.quantityWatcher);
        holder.quantity_service.setText(adapterCartServiceList.get(position).getService_quantity());

        // A non-empty price description is shown as it is; otherwise the subtotal is price ×
        // quantity, e.g. price "250" and quantity "3" give "₹ 750.0", since a float times an int
        // prints with ".0".
        if(adapterCartServiceList.get(position).getService_price_desc().length() > 0){
            holder.service_subtotal.setText("₹ "+adapterCartServiceList.get(position).getService_price_desc());
        }else{
            // If the quantity or the price is empty, no subtotal is set and the row keeps the text
            // from its previous binding.
            if(holder.quantity_service.getText().length() > 0 && adapterCartServiceList.get(position).getService_price().length() > 0){

                holder.service_subtotal.setText("₹ "+Float.parseFloat(adapterCartServiceList.get(position).getService_price()) * Integer.parseInt(holder.quantity_service.getText().toString()));
            }

        }



        holder.quantity_service.clearFocus();

        // Fires on every change, including those made by the plus and minus buttons; an emptied
        // field is stored as quantity "0" with a subtotal of "₹ 0.0".
        holder.quantity_service.addTextChangedListener(holder.quantityWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(holder.quantity_service.getText().length() > 0){

                    if(adapterCartServiceList.get(position).getService_price_desc().length() > 0){
                        holder.service_subtotal.setText("₹ "+adapterCartServiceList.get(position).getService_price_desc());
                    }else if(adapterCartServiceList.get(position).getService_price().length() > 0){
                        amount = Float.parseFloat(adapterCartServiceList.get(position).getService_price()) * Integer.parseInt(holder.quantity_service.getText().toString());
                        holder.service_subtotal.setText("₹ "+amount);
                    }

                    serverCartItemsBean = null;
                    // The item is changed in place, so set() stores the same object back;
                    // updateTotalAmount then lets the activity recompute its totals.
                    serverCartItemsBean = adapterCartServiceList.get(position);
                    serverCartItemsBean.setService_quantity(holder.quantity_service.getText().toString());
                    adapterCartServiceList.set(position,serverCartItemsBean);

                    cartActivity.updateTotalAmount(position,serverCartItemsBean);

                }else{

                    amount=0.0f;
                    holder.service_subtotal.setText("₹ 0.0");
                    serverCartItemsBean = null;
                    serverCartItemsBean = adapterCartServiceList.get(position);
                    serverCartItemsBean.setService_quantity("0");
                    adapterCartServiceList.set(position,serverCartItemsBean);
                    cartActivity.updateTotalAmount(position,serverCartItemsBean);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        holder.delete_cart_item.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                // The adapter does not remove the row itself; it passes the position and item to
                // the activity.
                cartActivity.deleteCartItem(position,adapterCartServiceList.get(position));

            }
        });


    }


        @Override
    public int getItemCount() {
          return this.adapterCartServiceList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        MonserattTextview cart_service_desc;
        MonserattTextViewRegular cart_service_name,service_subtotal;
        MonteserattEditText quantity_service;
        Button  reduce_quantity , add_quantity;
        Button delete_cart_item;
        /**
         * The watcher attached at the latest binding, kept so the next binding can detach it.
         */
        TextWatcher quantityWatcher;


        public MyViewHolder(View itemView) {
            super(itemView);

            cart_service_desc = (MonserattTextview)itemView.findViewById(R.id.cart_service_desc);
            cart_service_name = (MonserattTextViewRegular) itemView.findViewById(R.id.cart_service_name);
            service_subtotal = (MonserattTextViewRegular) itemView.findViewById(R.id.service_subtotal);
            quantity_service = (MonteserattEditText)itemView.findViewById(R.id.quantity_service);

            reduce_quantity = (Button)itemView.findViewById(R.id.reduce_quantity);
            add_quantity = (Button)itemView.findViewById(R.id.add_quantity);
            delete_cart_item = (Button)itemView.findViewById(R.id.delete_cart_item);
            quantity_service.clearFocus();

            // Decreases only while the value is above 1, so "3" becomes "2" and "1" stays "1"; an
            // empty field becomes "1".
            reduce_quantity.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if(quantity_service.getText().length() > 0) {
                        quantity=0;
                        quantity = Integer.parseInt(quantity_service.getText().toString());
                        if(quantity >1 ){
                            quantity_service.setText(""+(quantity-1));
                        }

                    }else{
                        quantity_service.setText("1");
                    }

                }
            });


            // Adds one, e.g. "4" becomes "5"; an empty field becomes "1".
            add_quantity.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(quantity_service.getText().length() > 0) {
                        quantity=0;
                        quantity = Integer.parseInt(quantity_service.getText().toString());
                        quantity_service.setText(""+(quantity+1));
                    }else{
                        quantity_service.setText("1");
                    }
                }
            });

        }
    }


    /**
     * A new list is built on each call. It shares the item objects, so later quantity edits still
     * show in it, but it does not follow items being added or removed later.
     */
    public ArrayList<ServerCartItemsBean> returnChangedCartItems() {

        changedCartServiceList = null;
        changedCartServiceList = new ArrayList<ServerCartItemsBean>();
        changedCartServiceList.addAll(adapterCartServiceList);
        return changedCartServiceList;

    }



}
