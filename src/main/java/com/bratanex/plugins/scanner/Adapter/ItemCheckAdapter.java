/*
 * Binds document rows (date, document number, context number) into a RecyclerView and marks some
 * rows as checked with a tick and a checked background. Which rows are marked depends on the
 * constructor used. With checks true, a parallel status list is read at the same position. With
 * checks false, a row is marked when its code appears anywhere in a second list. The first
 * constructor sets neither extra list, so no row is ever marked. Each bind first restores the
 * default tick and background that the ViewHolder captured at creation, because recycled holders
 * keep the state of their last row.
 */
package com.bratanex.plugins.scanner.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratanex.plugins.scanner.Model.CheckStarusModel;
import com.bratanex.plugins.scanner.Model.ItemCheckerModel;
import com.bratanex.plugins.scanner.Model.ItemCheckerSecondModel;
import com.bratanex.plugins.scanner.R;

import java.util.ArrayList;
import java.util.List;

public  class ItemCheckAdapter extends RecyclerView.Adapter<ItemCheckAdapter.ViewHolder> {
    Context context;
    List<ItemCheckerModel> itemListModelList;
    ArrayList<CheckStarusModel>checkStarusModelList;
    List<ItemCheckerSecondModel>itemListModelListSecond;
    String value = "";
    Boolean checks=false;
    public ItemCheckAdapter(List<ItemCheckerModel> itemListModelList, Context context) {

        this.itemListModelList = itemListModelList;
        this.context = context;
    }

    /**
     * The status list is read by row position, so it must hold at least as many entries as
     * itemListModelList, in the same order; it is consulted only when checks is true.
     */
    public ItemCheckAdapter(List<ItemCheckerModel> itemListModelList, Context context, ArrayList<CheckStarusModel> checkStarusModelList, Boolean checks) {
        Boolean checks1 =false;

        this.itemListModelList = itemListModelList;
        this.checkStarusModelList=checkStarusModelList;
        this.context = context;
        this.checks = checks;
    }

    /**
     * The second list is matched by code rather than by position, so its length and order are
     * free; it is consulted only when checks is false.
     */
    public ItemCheckAdapter(List<ItemCheckerModel> itemListModelList, Context context, List<ItemCheckerSecondModel> itemListModelListSecond, Boolean checks) {
        Boolean checks1 =false;

        this.itemListModelList = itemListModelList;
        this.itemListModelListSecond=itemListModelListSecond;
        this.context = context;
        this.checks = checks;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.check_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        holder.doc_date.setText(itemListModelList.get(position).getDocDate());
        holder.doc_number.setText(itemListModelList.get(position).getDocNumber());
        holder.context_number.setText(itemListModelList.get(position).getContextNumber());
        Log.e("scannerEvent", "   size   "+itemListModelList.size()+"  "+checks);
        // Reset before any marking: a recycled holder may still show the tick and checked
        // background from a previous row, and neither branch below clears them.
        holder.check_item_tick_img.setVisibility(holder.defaultTickVisibility);
        holder.item_check_container.setBackground(holder.defaultBackground);

        if(checks){
            String contextNumber ="";
            String docDate ="";
            String docNumber ="";

            if(checkStarusModelList!=null){
                contextNumber = itemListModelList.get(position).getContextNumber();
                docDate = itemListModelList.get(position).getDocDate();
                docNumber = itemListModelList.get(position).getDocNumber();
                // Same index into the status list, so row 3 takes its checked state from status
                // entry 3; a status list shorter than the item list throws
                // IndexOutOfBoundsException here.
                Boolean check = checkStarusModelList.get(position).getCheck();
                Log.e("ScannerResult", " " + position + "   sizes  " + check);

                if (check) {
                    holder.check_item_tick_img.setVisibility(View.VISIBLE);
                    holder.item_check_container.setBackgroundResource(R.drawable.list_background_checked);
                }
            }

        }else{
            String code = "";
            if(itemListModelListSecond!=null){
                Log.e("scannerEvent", "   size  "+itemListModelListSecond.size()+" "+itemListModelList.size()+"  "+checks);

                code = itemListModelList.get(position).getCode();
                Log.e("scannerEvent", " jsonArray.length()New    sizes  " + itemListModelListSecond.size());

                // mark the item as checked when its code appears in the second list
                for(int i =0;i<itemListModelListSecond.size();i++){
                    // Linear scan with no early exit; for example, code "A" against second-list
                    // codes "B","A" matches at i = 1. The row's code must be non-null, since
                    // equals is called on it.
                    if(code.equals(itemListModelListSecond.get(i).getCode())){
                        holder.check_item_tick_img.setVisibility(View.VISIBLE);
                        holder.item_check_container.setBackgroundResource(R.drawable.list_background_checked);
                    }
                }
            }

        }

    }

    @Override
    public int getItemCount() {
        return itemListModelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView context_number;
        TextView doc_number;
        LinearLayout item_check_container;
        TextView doc_date;
        public ImageView check_item_tick_img;
        int defaultTickVisibility;
        Drawable defaultBackground;

        public ViewHolder(final View itemView) {
            super(itemView);
            context_number = (TextView) itemView.findViewById(R.id.context_number);
            doc_date = (TextView) itemView.findViewById(R.id.doc_date);
            doc_number = (TextView) itemView.findViewById(R.id.doc_number);
            check_item_tick_img = (ImageView )itemView.findViewById(R.id.check_item_tick_img);
            item_check_container = (LinearLayout)itemView.findViewById(R.id.item_check_container);
            // Captured from the freshly inflated layout before any bind alters it, so these are
            // the layout's own defaults used for resetting.
            defaultTickVisibility = check_item_tick_img.getVisibility();
            defaultBackground = item_check_container.getBackground();

        }

    }


}
