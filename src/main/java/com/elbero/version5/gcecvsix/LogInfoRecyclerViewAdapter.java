/*
 * Binds a list of LogInfoObject rows to loginfo_item views and shows each row's two texts in two
 * TextViews. A click on any row goes, with that row's position, to one listener kept in a static
 * field and set through setOnItemClickListener.
 */
package com.elbero.version5.gcecvsix;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class LogInfoRecyclerViewAdapter extends RecyclerView
        .Adapter<LogInfoRecyclerViewAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private ArrayList<LogInfoObject> mDataset;
    /**
     * Static, so all adapter instances and holders share it, and the last listener set wins.
     */
    private static MyClickListener myClickListener;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v );
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener
    {
        TextView label;
        TextView dateTime;

        public DataObjectHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.textView);
            dateTime = (TextView) itemView.findViewById(R.id.textView2);
            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The call goes straight to the shared listener, which must be set before a click
            // arrives; LogInfoActivity sets it in onResume.
            myClickListener.onItemClick(getPosition(), v);
        }
    }

    public LogInfoRecyclerViewAdapter(ArrayList<LogInfoObject> myDataset) {
        // Keeps the caller's list itself, so addItem and deleteItem change that same list.
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.loginfo_item, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        holder.label.setText(mDataset.get(position).getmText1());
        holder.dateTime.setText(mDataset.get(position).getmText2());
    }

    public void addItem(LogInfoObject dataObj, int index) {
        mDataset.add(index, dataObj);
        // Notifying only the changed position lets RecyclerView update just that row. The index
        // must lie between 0 and the list size, as ArrayList.add requires.
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
