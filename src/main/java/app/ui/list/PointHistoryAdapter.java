/*
 * Displays PointRecord entries as rows of the message_history_item layout. onCreateViewHolder
 * inflates a row, and its holder finds the name, time and data TextViews once. onBindViewHolder
 * then fills those views from the record at the given position, rewriting all three each time so
 * that recycled rows show current data.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sdk.core.common.data.model.PointRecord;

import com.zaldenia.sdk.R;

import java.util.List;

/**
 * 记录列表适配器。
 */
public class PointHistoryAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<PointRecord> items;

    public PointHistoryAdapter(Context context, List<PointRecord> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        List<PointRecord> items = this.items;
        // A null list yields zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        PointViewHolder pointViewHolder = (PointViewHolder) holder;
        // Each field is written on every bind, so a recycled row never keeps text from an earlier
        // record.
        pointViewHolder.nameView.setText(items.get(i).getName());
        pointViewHolder.timeView.setText(items.get(i).getTime());
        pointViewHolder.dataView.setText(items.get(i).getData());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View messageHistoryItem = LayoutInflater.from(context).inflate(R.layout.message_history_item, viewGroup, false);
        return new PointViewHolder(messageHistoryItem);
    }

    /**
     * Holds the three text views found when the row is inflated, so binding needs no further
     * lookups.
     */
    public class PointViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView dataView;

        public PointViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.point_name);
            timeView = v.findViewById(R.id.point_time);
            dataView = v.findViewById(R.id.point_data);
        }
    }
}
