/*
 * Lists subcategory names, one text row each. Tapping a name opens ServicesListActivity, with that
 * row's bean passed as an extra under "subcategorydata".
 */
package com.taldenor.android.easyhouse;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldenor.android.easyhouse.Beans.SubCategorybean;

import java.util.ArrayList;
import java.util.List;

public class SubcategoryAdapter extends RecyclerView.Adapter<SubcategoryAdapter.ViewHolder>{

    /**
     * Replaced by the constructor with the caller's list reference, which the row count and
     * bindings read directly.
     */
    private List<SubCategorybean> problemSubcategory = new ArrayList<>();
    private Context context;

    /**
     * The tap listener sits on the name text view rather than the whole row. It reads
     * getAdapterPosition() at click time to pick the bean to send.
     */
    public  class ViewHolder extends RecyclerView.ViewHolder {

        TextView type_of_problem;

        public ViewHolder(View itemView) {
            super(itemView);

            type_of_problem=(TextView)itemView.findViewById(R.id.type_of_problem);
            type_of_problem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i=new Intent(context,ServicesListActivity.class);
                    // ServicesListActivity must read the same key.
                    i.putExtra("subcategorydata",problemSubcategory.get(getAdapterPosition()));
                    context.startActivity(i);


                }
            });
        }
    }

    public SubcategoryAdapter(Context context, List<SubCategorybean> problemSubcategory) {
        this.context=context;
        this.problemSubcategory = problemSubcategory;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout attributes on the row's root element are
        // not applied.
        View cardView=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_child,null, false);
        ViewHolder viewHolder = new ViewHolder(cardView);
        // Repeats the lookup the holder's constructor already did, so the field ends up pointing
        // at the same view.
        viewHolder.type_of_problem=(TextView)cardView.findViewById(R.id.type_of_problem);


        return viewHolder;


    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TextView modelTextView = holder.type_of_problem;
        // Reads the sub_cat_name field of the bean directly.
        modelTextView.setText(problemSubcategory.get(position).sub_cat_name);
    }

    @Override
    public int getItemCount() {
        return problemSubcategory.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
