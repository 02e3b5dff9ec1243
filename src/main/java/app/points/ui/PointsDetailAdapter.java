/*
 * Feeds a RecyclerView with a points history. When the list is null or empty it shows a single
 * placeholder row from empty_share, whose detail_inviter view forwards clicks to the listener
 * given to setClickListener; otherwise it shows one row per score entry. getItemCount,
 * getItemViewType and onBindViewHolder all test the list the same way, so the holder built in
 * onCreateViewHolder always matches the cast used when binding. setScores replaces the rows and
 * appendScores adds to them, each followed by a full redraw, and getScores creates an empty list
 * on demand.
 */
package app.points.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.bean.PointsDetailBean;

import java.util.ArrayList;
import java.util.List;

public class PointsDetailAdapter extends RecyclerView.Adapter {

    /**
     * Stays null until setScores, appendScores or getScores creates a list. The constructor keeps
     * the caller's list object, so setScores later clears and refills that same object.
     */
    public List<PointsDetailBean.ScoreListBean> scoreList;
    public Context context;

    public View.OnClickListener clickListener;

    public final int TYPE_EMPTY = 0;
    public final int TYPE_ITEM = 1;


    public PointsDetailAdapter(Context context, List<PointsDetailBean.ScoreListBean> scores) {
        this.scoreList = scores;
        this.context = context;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // an empty list still shows one placeholder row
        return scoreList != null && scoreList.size() > 0 ? scoreList.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list has entries, not on the position, so an empty
        // list yields one TYPE_EMPTY row at position 0.
        return scoreList != null && scoreList.size() > 0 ? TYPE_ITEM : TYPE_EMPTY;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (getItemViewType(i) == TYPE_EMPTY) {
            // This cast holds because onCreateViewHolder builds an InviterHolder for TYPE_EMPTY.
            InviterHolder inviterHolder = (InviterHolder) holder;
            inviterHolder.inviterView.setOnClickListener(clickListener);
        } else {
            ScoreItemHolder viewHolder = (ScoreItemHolder) holder;
            viewHolder.nameView.setText(scoreList.get(i).getEvent_name());

            // Status 2 gets a plus sign and color_d95348, and any other status gets a minus sign
            // and sp_color_more_title. For example, a score of 30 with status 2 reads "+ 30".
            if (scoreList.get(i).getStatus() == 2) {
                viewHolder.timeView.setText("+ " + scoreList.get(i).getScore());
                viewHolder.timeView.setTextColor(context.getResources().getColor(R.color.color_d95348));
            } else {
                viewHolder.timeView.setTextColor(context.getResources().getColor(R.color.sp_color_more_title));
                viewHolder.timeView.setText("- " + scoreList.get(i).getScore());
            }

            viewHolder.dataView.setText(scoreList.get(i).getDate());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == TYPE_EMPTY) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            view = LayoutInflater.from(context).inflate(R.layout.empty_share, viewGroup, false);
            return new InviterHolder(view);
        }
        view = LayoutInflater.from(context).inflate(R.layout.points_detail_list_item, viewGroup, false);
        return new ScoreItemHolder(view);
    }

    public void setScores(List<PointsDetailBean.ScoreListBean> scoreList) {
        if (this.scoreList == null) {
            this.scoreList = new ArrayList<>();
        }
        this.scoreList.clear();
        this.scoreList.addAll(scoreList);
        notifyDataSetChanged();
    }

    public void appendScores(List<PointsDetailBean.ScoreListBean> scores) {
        if (this.scoreList == null) {
            this.scoreList = new ArrayList<>();
        }
        this.scoreList.addAll(scores);
        notifyDataSetChanged();
    }

    public class ScoreItemHolder extends RecyclerView.ViewHolder {

        public TextView nameView, timeView, dataView;

        public ScoreItemHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.point_name);
            timeView = view.findViewById(R.id.point_time);
            dataView = view.findViewById(R.id.point_data);
            // setTextSize(float) takes scaled pixels, so this is 18sp.
            timeView.setTextSize(18);
            dataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Never returns null, which lets callers test isEmpty() directly.
     */
    public List<PointsDetailBean.ScoreListBean> getScores() {
        if (scoreList == null) {
            scoreList = new ArrayList<>();
        }
        return scoreList;
    }

    public class InviterHolder extends RecyclerView.ViewHolder {
        public TextView inviterView;

        public InviterHolder(View itemView) {
            super(itemView);
            inviterView = itemView.findViewById(R.id.detail_inviter);
        }
    }
}
