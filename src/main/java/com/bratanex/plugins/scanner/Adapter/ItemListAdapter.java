/*
 * Lists scanned documents with a one-based serial number and a delete icon on each row. Tapping
 * the icon opens a confirmation dialog. Confirming passes the row's current adapter position to
 * the OnItemClickListener and then refreshes the list, so setOnItemClickListener must have
 * installed a listener first. removeItem and getSelected let outside code drop a row and read the
 * current rows.
 */
package com.bratanex.plugins.scanner.Adapter;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratanex.plugins.scanner.Model.ItemListModel;
import com.bratanex.plugins.scanner.R;
import com.bratanex.plugins.scanner.ScannerProcessor;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> {
    public OnItemClickListener listener;
    Context context;
    List<ItemListModel> itemListModelList;
    public ItemListAdapter(List<ItemListModel> itemListModelList, Context context) {
        new ArrayList<>();

        this.itemListModelList = itemListModelList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_check__popup, parent, false);
        return new ViewHolder(view,listener);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Overwritten on the next line by position plus one, so row 0 shows "1" whatever
        // getSerial_num holds.
        holder.serial_num.setText(String.valueOf(itemListModelList.get(position).getSerial_num()));
        holder.serial_num.setText(String.valueOf(position+1));
        holder.doc_date.setText(itemListModelList.get(position).getDocDate());
        holder.doc_number.setText(itemListModelList.get(position).getDocNumber());
        holder.context_number.setText(itemListModelList.get(position).getContextNumber());

        // A fresh click listener is set on every bind, replacing the one from the holder's
        // previous row, and it captures this holder.
        holder.delete_list_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.delete_item_list);

                LinearLayout noDialogLogout=(LinearLayout)dialog.findViewById(R.id.noDialogLogout);
                LinearLayout yesDialogLogout=(LinearLayout)dialog.findViewById(R.id.yesDialogLogout);

                dialog.show();
                // The window size is set after show, giving a full-width dialog whose height wraps
                // its content.
                dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                yesDialogLogout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at click time rather than using the bound
                        // position, so it stays correct after earlier rows were removed; it
                        // returns RecyclerView.NO_POSITION (-1) if the holder is no longer bound.
                        listener.onItemClick(holder.getAdapterPosition());
                        notifyDataSetChanged();
                        dialog.dismiss();
                        // Runs after the listener, so the count seen here is whatever the listener
                        // left. When exactly one item remains, static views on ScannerProcessor
                        // are toggled: relative_esita and manualTextPara are shown and trip_header
                        // is hidden.
                        if(itemListModelList.size()==1){


                            ScannerProcessor.relative_esita.setVisibility(View.VISIBLE);
                            ScannerProcessor.manualTextPara.setVisibility(View.VISIBLE);
                            ScannerProcessor.trip_header.setVisibility(View.GONE);

                        }


                    }
                });

                noDialogLogout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        });




    }



    @Override
    public int getItemCount() {
        return itemListModelList.size();
    }
    /**
     * Removes one row and redraws all rows; an out-of-range position is caught and logged, leaving
     * the list unchanged.
     */
    public void removeItem(int position) {

        try {
            itemListModelList.remove(position);

            notifyDataSetChanged();

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns a new list holding every current item in order. No filter is applied, and adding to
     * or removing from the result does not touch the adapter's list, though the item objects are
     * shared.
     */
    public List<ItemListModel> getSelected() {
        List<ItemListModel> selectedItems = new ArrayList<>();
        for (int i = 0; i < itemListModelList.size(); i++) {

                selectedItems.add(itemListModelList.get(i));

        }
        return selectedItems;

    }


    public class ViewHolder extends RecyclerView.ViewHolder  {
        TextView serial_num;
        TextView context_number;
        TextView doc_number;
        TextView doc_date;
        ImageView delete_list_item;

        public ViewHolder(final View itemView, OnItemClickListener listener) {
            super(itemView);
            serial_num = (TextView) itemView.findViewById(R.id.serial_num);
            context_number = (TextView) itemView.findViewById(R.id.context_number);
            doc_date = (TextView) itemView.findViewById(R.id.doc_date);
            doc_number = (TextView) itemView.findViewById(R.id.doc_number);
            delete_list_item=(ImageView)itemView.findViewById(R.id.delete_list_item);

        }

    }


    /**
     * Receives the adapter position of a row whose deletion the user confirmed.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(final OnItemClickListener listener){
        this.listener = listener;
    }

}
