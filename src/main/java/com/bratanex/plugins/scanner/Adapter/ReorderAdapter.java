/*
 * Binds document rows (context number, date, document number) into a RecyclerView and gives each
 * row a press highlight. A touch listener on the row's border layout switches the border and the
 * number circle to their pressed look on touch-down and back to their normal look on touch-up.
 */
package com.bratanex.plugins.scanner.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratanex.plugins.scanner.Model.ItemListModel;
import com.bratanex.plugins.scanner.R;

import java.util.List;

public class ReorderAdapter extends RecyclerView.Adapter<ReorderAdapter.ViewHolder> {
    Context context;
    List<ItemListModel> itemListModelList;

    public ReorderAdapter(Context context, List<ItemListModel> itemListModelList) {
        this.context = context;
        this.itemListModelList = itemListModelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.reoder_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.context_number.setText(itemListModelList.get(position).getContextNumber());
        holder.doc_date.setText(itemListModelList.get(position).getDocDate());
        holder.doc_number.setText(itemListModelList.get(position).getDocNumber());

        // Set anew on every bind, replacing the listener of the holder's previous row; it refers
        // to this holder, so the colours change on the row actually touched.
        holder.borderlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // highlight the row while it is pressed
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    Log.e("isMoving","true");

                    holder.borderlayout.setBackgroundResource(R.color.dark_blue1);
                    holder.circleLayout.setBackgroundResource(R.drawable.circle_number_new);
                    // Consuming ACTION_DOWN is what makes Android deliver the later events of the
                    // same gesture, including ACTION_UP, to this view; returning false here would
                    // leave the highlight in place.
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP){
                    // Restores the normal look; the method then falls through to return false.
                    holder.borderlayout.setBackgroundResource(R.color.dark_white);
                    holder.circleLayout.setBackgroundResource(R.drawable.circle_number);
                    Log.e("isMoving","falses");

                }
                else if (event.getAction() == MotionEvent.ACTION_BUTTON_PRESS){
                    // Same restore as on ACTION_UP, for the button-press action code.
                    holder.borderlayout.setBackgroundResource(R.color.dark_white);
                    holder.circleLayout.setBackgroundResource(R.drawable.circle_number);
                    Log.e("isMoving","ACTION_BUTTON_RELEASE");
                }
                Log.e("isMoving","false");
                // Every action except ACTION_DOWN reports the event as not consumed.
                return false;
            }

        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list given to the constructor and is read fresh on each call.
        return itemListModelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView address_text;
        TextView km_text;
        LinearLayout linear_layout_color_change;
        TextView context_number;
        TextView doc_number;
        TextView doc_date;
        RelativeLayout borderlayout;
        RelativeLayout circleLayout;
        public ViewHolder(View itemView) {
            super(itemView);

            context_number = (TextView) itemView.findViewById(R.id.context_number);
            doc_date = (TextView) itemView.findViewById(R.id.doc_date);
            doc_number = (TextView) itemView.findViewById(R.id.doc_number);
            // borderlayout and circleLayout are the two views whose backgrounds the touch listener
            // swaps.
            borderlayout = (RelativeLayout) itemView.findViewById(R.id.borderlayout);
            circleLayout = (RelativeLayout)itemView.findViewById(R.id.circleLayout);

        }
    }

}
