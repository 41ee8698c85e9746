/*
 * Shows one context number per row of a RecyclerView, taken from the ItemSelectModel at the same
 * position in the list passed to the constructor. The adapter keeps a reference to that list
 * rather than a copy, and getItemCount reads its size on each call, so the caller's changes appear
 * after a notify call.
 */
package com.bratanex.plugins.scanner.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratanex.plugins.scanner.Model.ItemSelectModel;
import com.bratanex.plugins.scanner.R;

import java.util.List;

public class ItemSelectAdapter extends RecyclerView.Adapter<ItemSelectAdapter.ViewHolder> {

    Context context;
    List<ItemSelectModel> itemSelectModelList;

    public ItemSelectAdapter(List<ItemSelectModel> itemSelectModelList, Context context) {
        this.itemSelectModelList = itemSelectModelList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Only the context number is bound; any other fields of the model are not shown in this
        // row.
        holder.contextNumber.setText(itemSelectModelList.get(position).getContextNumber());



    }

    @Override
    public int getItemCount() {
        return itemSelectModelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView contextNumber;


        public ViewHolder(final View itemView) {
            super(itemView);
            contextNumber = (TextView) itemView.findViewById(R.id.contextNumber);

        }

    }



}
