/*
 * Shows a list of service beans as rows with a name, a description and a rupee price, and turns a
 * tap on a row into an add-to-cart flow. On each tap the shared preferences are checked for a
 * stored user id: with one, a quantity dialog opens whose stepper buttons and text watcher keep a
 * subtotal in step; without one, a prompt offers to open the login screen. Submitting builds a
 * cart bean from the tapped row and hands it to the owning ServicesListActivity through
 * addservicetocart. It also adds the quantity to a running count stored under the "cartitems"
 * preference. The dialog, its widgets and the count are adapter fields shared across taps, and
 * each tap rebinds them to the newest dialog.
 */
package com.taldenor.android.easyhouse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.taldenor.android.easyhouse.Beans.CartServiceBean;
import com.taldenor.android.easyhouse.Beans.ServiceBean;
import com.taldenor.android.easyhouse.util.MonserattTextViewRegular;
import com.taldenor.android.easyhouse.util.MonserattTextview;
import com.taldenor.android.easyhouse.util.MonteserattEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServicesRecyclerviewAdapter extends RecyclerView.Adapter<ServicesRecyclerviewAdapter.MyViewHolder> {
    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list reference,
     * so rows follow whatever the activity puts in that list once the adapter is notified.
     */
    List<ServiceBean> adapterServiceBeanList = Collections.emptyList();
    LayoutInflater inflater,dialoginflater;
    JsonElement element;
    JsonArray jsonarray;


    Context context;
    int i=0,j=0;
    ArrayList<CartServiceBean> cartProducts = new ArrayList<CartServiceBean>();
    /**
     * Scratch value used by the plus and minus buttons while they parse and rewrite the quantity
     * field.
     */
    int quantity=0;
    /**
     * Running sum of submitted quantities, not a count of distinct services. It is seeded from the
     * "cartitems" preference and written back after each submit.
     */
    int cartitemcount=0;
    /**
     * Widgets of the most recently opened quantity dialog. They are reassigned on every tap, so
     * the listeners always act on the newest dialog's views.
     */
    Button add_quantity,reduce_quantity;
    MonserattTextViewRegular submit_service_quantity,cancel_service_quantity;
    MonteserattEditText quantity_service;
    MonserattTextViewRegular service_subtotal;
    CartServiceBean cartServiceBean;
    MonserattTextview service_terms_conditions;

    ServicesListActivity servicesListActivity;

    Gson gson ;


    SharedPreferences.Editor editor;
    SharedPreferences ehSharedPreferences;

    /**
     * alertDialog holds the open quantity dialog so the submit and cancel handlers can dismiss it.
     * loginAlertDialog holds the login prompt.
     */
    AlertDialog loginAlertDialog,alertDialog;

    public ServicesRecyclerviewAdapter(ServicesListActivity servicesListActivity, Context context, ArrayList<ServiceBean> serviceBeanList) {
        inflater = LayoutInflater.from(context);
        this.adapterServiceBeanList = serviceBeanList;
        this.context=context;

        this.servicesListActivity=servicesListActivity;

        dialoginflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    /*Pulling data saved in shared preference*/

        ehSharedPreferences=context.getSharedPreferences("eh_shared_preference",Context.MODE_PRIVATE);
        // One editor is created here and reused for every later commit of the cart count.
        editor=ehSharedPreferences.edit();
        // An absent or empty "cartitems" value starts the count at zero. Any other stored value
        // must parse as an int, or Integer.parseInt throws while the adapter is being built.
        if (ehSharedPreferences.getString("cartitems", "").length()<=0){
            cartitemcount=0;
        }else{
            cartitemcount=Integer.parseInt(ehSharedPreferences.getString("cartitems", ""));
        }
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params but the row is not attached, because RecyclerView
        // attaches it itself.
        View v = inflater.inflate(R.layout.services_recycler_single_row, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.solution_title.setText(adapterServiceBeanList.get(position).getName());
        holder.solution_description.setText(adapterServiceBeanList.get(position).getDesc());
        // A non-empty price description takes precedence over the numeric price. For example, a
        // description of "On inspection" shows "₹ On inspection" even when a price is set. When
        // both are empty, the price view is left as it was.
        if (adapterServiceBeanList.get(position).getPrice_desc().length()>0){
            holder.solution_price.setText("₹ "+adapterServiceBeanList.get(position).getPrice_desc());
        }else if (adapterServiceBeanList.get(position).getPrice().length()>0){
            holder.solution_price.setText("₹ "+adapterServiceBeanList.get(position).getPrice());
        }
    }

    @Override
    public int getItemCount() {
        return adapterServiceBeanList.size();
    }

    /**
     * Looks up the row's views once and attaches a single tap listener to the row root. The
     * listener reads getAdapterPosition() at click time, so it always uses the row's current
     * position.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {

        MonserattTextViewRegular solution_title,solution_price;
        MonserattTextview solution_description;
        LinearLayout service_single_row_root;

        public MyViewHolder(View itemView) {
            super(itemView);

            solution_title=(MonserattTextViewRegular) itemView.findViewById(R.id.solution_title);
            solution_description=(MonserattTextview) itemView.findViewById(R.id.solution_description);
            solution_price=(MonserattTextViewRegular) itemView.findViewById(R.id.solution_price);

            service_single_row_root=(LinearLayout)itemView.findViewById(R.id.service_single_row_root);

            service_single_row_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A non-empty "userid" preference is treated as logged in. Otherwise the else
                    // branch below shows the login prompt instead of the quantity dialog.
                    if(ehSharedPreferences.getString("userid","").length()>0) {



                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);


                        // Inflated without a parent, since the dialog provides its own container
                        // once setView is called.
                        View dialogView = dialoginflater.inflate(R.layout.addtocart_dialog, null);
                        dialogBuilder.setView(dialogView);

                        quantity_service = (MonteserattEditText) dialogView.findViewById(R.id.quantity_service);
                        service_subtotal=(MonserattTextViewRegular) dialogView.findViewById(R.id.service_subtotal);
                        service_terms_conditions=(MonserattTextview)dialogView.findViewById(R.id.service_terms_conditions);
                        service_terms_conditions.setText(adapterServiceBeanList.get(getAdapterPosition()).getService_terms());
                        // The opening subtotal uses the same precedence as the row. With only a
                        // numeric price and a quantity of 1, it is just the unit price.
                        if (adapterServiceBeanList.get(getAdapterPosition()).getPrice_desc().length()>0){
                            service_subtotal.setText("₹ "+adapterServiceBeanList.get(getAdapterPosition()).getPrice_desc());
                        }else if (adapterServiceBeanList.get(getAdapterPosition()).getPrice().length()>0){
                            service_subtotal.setText("₹ "+adapterServiceBeanList.get(getAdapterPosition()).getPrice());
                        }



                        // The quantity is set before the watcher is added, so this initial "1"
                        // does not trigger a recompute. The subtotal was already filled in above.
                        quantity_service.setText("1");
                        reduce_quantity = (Button) dialogView.findViewById(R.id.reduce_quantity);
                        add_quantity = (Button) dialogView.findViewById(R.id.add_quantity);
                        submit_service_quantity = (MonserattTextViewRegular) dialogView.findViewById(R.id.submit_service_quantity);
                        cancel_service_quantity = (MonserattTextViewRegular) dialogView.findViewById(R.id.cancel_service_quantity);
                        quantity_service.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                // With a price description, the subtotal stays that text whatever
                                // the quantity. Only a numeric price is multiplied. For example,
                                // price "250" with quantity "3" gives 250.0f × 3 and shows "₹
                                // 750.0". An empty field shows "₹ 0.0". The price must parse as a
                                // float and the field as an int.
                                if (adapterServiceBeanList.get(getAdapterPosition()).getPrice_desc().length()>0){
                                    service_subtotal.setText("₹ "+adapterServiceBeanList.get(getAdapterPosition()).getPrice_desc());
                                }
                                else if (adapterServiceBeanList.get(getAdapterPosition()).getPrice().length()>0) {
                                if (quantity_service.getText().length()>0) {
                                    service_subtotal.setText("₹ " + Float.parseFloat(adapterServiceBeanList.get(getAdapterPosition()).getPrice()) * Integer.parseInt(quantity_service.getText().toString()));
                                }else{
                                    service_subtotal.setText("₹ 0.0");
                                }
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });

                        alertDialog = dialogBuilder.create();
                        alertDialog.setCancelable(true);


                        alertDialog.show();


                        submit_service_quantity.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // An empty quantity adds nothing to the cart, but the dialog is
                                // still dismissed below.
                                if (quantity_service.getText().length() > 0) {
                                    cartServiceBean = null;
                                    // A new bean is built on each submit, so the object handed to
                                    // the activity is never modified by a later submit.
                                    cartServiceBean = new CartServiceBean();
                                    cartServiceBean.setService_id(adapterServiceBeanList.get(getAdapterPosition()).getId());
                                    cartServiceBean.setService_name(adapterServiceBeanList.get(getAdapterPosition()).getName());
                                    cartServiceBean.setService_desc(adapterServiceBeanList.get(getAdapterPosition()).getDesc());
                                    cartServiceBean.setService_price(adapterServiceBeanList.get(getAdapterPosition()).getPrice());
                                    cartServiceBean.setService_price_desc(adapterServiceBeanList.get(getAdapterPosition()).getPrice_desc());
                                    cartServiceBean.setService_quantity(quantity_service.getText().toString());
                                    cartServiceBean.setMain_cat_id(adapterServiceBeanList.get(getAdapterPosition()).getMain_cat_id());
                                    cartServiceBean.setCategory_id(adapterServiceBeanList.get(getAdapterPosition()).getCategory_id());
                                    cartServiceBean.setSubcat_id(adapterServiceBeanList.get(getAdapterPosition()).getSubcat_id());



                                    // The bean goes to the activity's cart, while the item count
                                    // is kept separately in preferences.
                                    servicesListActivity.addservicetocart(cartServiceBean);
                                    // For example, a stored count of 2 plus a quantity of "3"
                                    // commits "5". commit() writes synchronously before the dialog
                                    // closes.
                                    cartitemcount = cartitemcount + Integer.parseInt(quantity_service.getText().toString());
                                    editor.putString("cartitems", "" + cartitemcount);
                                    editor.commit();
                                }
                                alertDialog.dismiss();
                            }
                        });


                        cancel_service_quantity.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                        add_quantity.setOnClickListener(new View.OnClickListener() {
                            //increase quantity
                            @Override
                            public void onClick(View view) {
                                // Increments the parsed value, for example "4" becomes "5", and
                                // refills an empty field with "1". Each setText fires the watcher,
                                // so the subtotal follows.
                                if (quantity_service.getText().length() > 0) {
                                    quantity = 0;
                                    quantity = Integer.parseInt(quantity_service.getText().toString());
                                    quantity_service.setText("" + (quantity + 1));

                                } else {
                                    quantity_service.setText("1");
                                }
                            }
                        });

                        reduce_quantity.setOnClickListener(new View.OnClickListener() {
                            //Decrease quantity
                            @Override
                            public void onClick(View view) {
                                if (quantity_service.getText().length() > 0) {
                                    quantity = 0;
                                    quantity = Integer.parseInt(quantity_service.getText().toString());
                                    // The quantity never drops below 1. At "1" a tap does nothing,
                                    // and an empty field is reset to "1".
                                    if (quantity > 1) {
                                        quantity_service.setText("" + (quantity - 1));
                                    }
                                } else {
                                    quantity_service.setText("1");
                                }
                            }
                        });

                    }else{

                        // The login prompt is not cancelable, so it closes only through one of its
                        // two buttons.
                        AlertDialog.Builder loginAlertDialogBuilder = new AlertDialog.Builder(context);
                        loginAlertDialogBuilder.setTitle("Not Logged In");



                        // set dialog message
                        loginAlertDialogBuilder
                                .setMessage("Please login to add services to cart. Do you want to login now? ")
                                .setCancelable(false)
                                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {

                                        dialog.dismiss();
                                        Intent intent=new Intent(context,LoginAppActivity.class);
                                        // NEW_TASK together with CLEAR_TASK starts the login
                                        // screen in a fresh task and removes this one, so Back
                                        // does not return to the service list.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(intent);

                                    }
                                })
                                .setNegativeButton("Not now",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {

                                        dialog.dismiss();

                                    }
                                });

                        // create alert dialog
                        loginAlertDialog = loginAlertDialogBuilder.create();

                        // show it
                        if (!loginAlertDialog.isShowing()) {
                            loginAlertDialog.show();
                        }

                    }

                }
            });
        }
    }

}
