/*
 * Shows delivery address and contact entries in a RecyclerView and sends row actions back to the
 * hosting AddressesActivity or on to DateTimeActivity. Each row shows the address and contact
 * text, and hides its delete button when the entry's type is "default", ignoring case. Tapping a
 * row opens DateTimeActivity with the chosen entry and the cart items. The delete button calls
 * activity.deleteAddress. The edit button opens a dialog filled with the entry; on submit with
 * both fields non-empty, it changes the entry in place and calls activity.editAddress.
 */
package com.taldenor.android.easyhouse;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.taldenor.android.easyhouse.Beans.DeliveryAddressContactBean;
import com.taldenor.android.easyhouse.Beans.ServerCartItemsBean;
import com.taldenor.android.easyhouse.util.MonserattTextViewRegular;
import com.taldenor.android.easyhouse.util.MonserattTextview;
import com.taldenor.android.easyhouse.util.MonteserattEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.MyViewHolder> {
    /**
     * Starts as an empty list so getItemCount returns 0 before the constructor runs. The
     * constructor then stores the caller's list itself, so later changes to that list show up once
     * the adapter is notified.
     */
    List<DeliveryAddressContactBean> adapterAddrContactList= Collections.emptyList();
    LayoutInflater inflater;
    /**
     * Not read by any row; passed unchanged to DateTimeActivity as a parcelable list extra when a
     * row is tapped.
     */
    ArrayList<ServerCartItemsBean> cartItemList = new ArrayList<ServerCartItemsBean>();
    Context context;
    AddressesActivity activity;

    /**
     * Edit dialog widgets shared by all rows. They are reassigned each time an edit dialog opens,
     * and the submit handler reads whichever dialog set them last.
     */
    MonteserattEditText delivery_addr;
    MonteserattEditText delivery_phone;

    LayoutInflater dialoginflater;

    MonserattTextViewRegular cancel_contact_details, submit_contact_details;

    AlertDialog alertDialog;

    /**
     * Holds the entry being edited. It is the same object as the one in adapterAddrContactList, so
     * its setters change the listed entry even before editAddress runs.
     */
    DeliveryAddressContactBean bean;

    public AddressAdapter(Context context, AddressesActivity activity, ArrayList<DeliveryAddressContactBean> addr_contact_list, ArrayList<ServerCartItemsBean> cartItemList) {
        inflater=LayoutInflater.from(context);
        adapterAddrContactList = addr_contact_list;
        this.cartItemList = cartItemList;
        this.context = context;
        this.activity = activity;
        // Used only to inflate the edit dialog layout.
        this.dialoginflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v=inflater.inflate(R.layout.address_single_row, parent, false);
        MyViewHolder holder=new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.delivery_address.setText(adapterAddrContactList.get(position).getAddress());
        holder.delivery_contact.setText(adapterAddrContactList.get(position).getContact());
        // compareToIgnoreCase returning 0 means the strings are equal ignoring case, so types such
        // as "Default" or "DEFAULT" also hide delete. The else branch is needed because holders
        // are recycled, and a holder that hid delete for a default row must show it again.
        if(adapterAddrContactList.get(position).getType().compareToIgnoreCase("default") == 0){
            holder.deletecontactdetails.setVisibility(View.GONE);
        }else{
            holder.deletecontactdetails.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return adapterAddrContactList.size();
    }



    class MyViewHolder extends RecyclerView.ViewHolder {
        MonserattTextview delivery_address, delivery_contact;
        Button editcontactdetails, deletecontactdetails;
        LinearLayout addr_cont_single_row_root;


        public MyViewHolder(View itemView) {
            super(itemView);
            delivery_address = (MonserattTextview) itemView.findViewById(R.id.delivery_address);
            delivery_contact = (MonserattTextview) itemView.findViewById(R.id.delivery_contact);
            editcontactdetails = (Button) itemView.findViewById(R.id.editcontactdetails);
            deletecontactdetails = (Button) itemView.findViewById(R.id.deletecontactdetails);
            addr_cont_single_row_root = (LinearLayout) itemView.findViewById(R.id.addr_cont_single_row_root);


            deletecontactdetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time instead of being captured in
                    // onBindViewHolder, so the click acts on the row's current place in the list.
                    activity.deleteAddress(adapterAddrContactList.get(getAdapterPosition()));
                }
            });

            addr_cont_single_row_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts DateTimeActivity with the tapped entry under "addressdetails" and the
                    // cart under "cartItemList".
                    Intent intent = new Intent(context, DateTimeActivity.class);
                    intent.putExtra("addressdetails", adapterAddrContactList.get(getAdapterPosition()));
                    intent.putParcelableArrayListExtra("cartItemList", cartItemList);
                    context.startActivity(intent);
                }
            });

            editcontactdetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                            context);
                    // Inflated with no parent because the dialog supplies the window the view is
                    // placed in.
                    final View dialogView = dialoginflater.inflate(
                            R.layout.address_phone_dialog, null);
                    dialogBuilder.setView(dialogView);
                    delivery_addr = (MonteserattEditText) dialogView.findViewById(R.id.delivery_addr);
                    delivery_phone = (MonteserattEditText) dialogView.findViewById(R.id.delivery_phone);

                    // Fills the fields with the entry's current values so the user edits them
                    // rather than typing them again.
                    delivery_addr.setText(adapterAddrContactList.get(getAdapterPosition()).getAddress());
                    delivery_phone.setText(adapterAddrContactList.get(getAdapterPosition()).getContact());

                    cancel_contact_details = (MonserattTextViewRegular) dialogView.findViewById(R.id.cancel_contact_details);
                    submit_contact_details = (MonserattTextViewRegular) dialogView.findViewById(R.id.submit_contact_details);

                    alertDialog = dialogBuilder.create();
                    alertDialog.setCancelable(true);
                    alertDialog.show();

                    // The listener is attached after show(), which works because these views
                    // already belong to the inflated dialogView.
                    submit_contact_details.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both fields must be non-empty. For example, an address "12 Main St"
                            // with an empty phone keeps the dialog open and shows "Please enter
                            // the phone". If both are empty, only the address message shows,
                            // because the address is checked first.
                            if(delivery_addr.getText().length() > 0 && delivery_phone.getText().length() > 0){
                                // The dialog closes before the entry changes, so the edit is
                                // handed to the activity only after a valid submit.
                                alertDialog.dismiss();
                                bean = adapterAddrContactList.get(getAdapterPosition());
                                bean.setAddress(delivery_addr.getText().toString());
                                bean.setContact(delivery_phone.getText().toString());
                                activity.editAddress(bean);
                            }else{
                                if(delivery_addr.getText().length() <= 0){
                                    Snackbar.make(dialogView, "Please enter the address", Snackbar.LENGTH_SHORT).show();
                                }else if(delivery_phone.getText().length() <= 0){
                                    Snackbar.make(dialogView, "Please enter the phone", Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                    cancel_contact_details.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel only closes the dialog; the entry is unchanged because it is
                            // only modified on submit.
                            alertDialog.dismiss();
                        }
                    });
                }
            });
        }


    }


}
