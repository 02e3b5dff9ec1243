/*
 * Binds a list of shop goods into rows that show a title, a remaining count, the required score,
 * an image and a buy button. Each bind tags the buy button with its GoodsListBean and writes the
 * row position into that bean, so the shared click listener can tell which item was tapped.
 * setGoods swaps in a new list, and updateGiftNum copies a new gift count onto the entry with the
 * matching gift id. Both end in a full redraw.
 */
package app.points.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.bean.ShopInfoBean;
import com.zaldenia.sdk.common.util.GlideImageUtils;

import java.util.List;

public class PointsShopAdapter extends RecyclerView.Adapter {

    /**
     * May be null, in which case getItemCount reports 0 rows. setGoods keeps the list object it is
     * given.
     */
    public List<ShopInfoBean.GoodsListBean> goodsList;
    public Context context;

    public View.OnClickListener clickListener;

    public PointsShopAdapter(Context context, List<ShopInfoBean.GoodsListBean> goods) {

        this.goodsList = goods;
        this.context = context;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        if (goodsList == null) {
            return 0;
        }
        return goodsList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {

        ShopItemHolder holder = (ShopItemHolder) viewHolder;

        // The position is rewritten on every bind, so the bean always carries the position it was
        // last bound at.
        goodsList.get(i).setPositionId(i);
        holder.titleView.setText(goodsList.get(i).getTitle());
        // A show_num of 1 shows the remaining count and any other value hides it. The text is set
        // either way.
        if (goodsList.get(i).getShow_num() == 1) {
            holder.numView.setVisibility(View.VISIBLE);
        } else {
            holder.numView.setVisibility(View.GONE);
        }
        // With gift_num 5 this reads as remain_str, a space, 5, a space and number_str.
        holder.numView.setText(context.getResources().getString(R.string.remain_str) + " " + goodsList.get(i).getGift_num() +
                " " + context.getResources().getString(R.string.number_str));

        holder.scoreView.setText(goodsList.get(i).getNeed_score() + " " + context.getResources().getString(R.string.integral_str));
        GlideImageUtils.GLIDE.imageLoad(context, holder.imageView, goodsList.get(i).getPicture_link());

        // The tag carries the bean, so a click handler can read its gift id and position from the
        // view.
        holder.buyButton.setTag(goodsList.get(i));

        // sold-out items with a visible counter get the disabled background
        if (goodsList.get(i).getGift_num() == 0 && goodsList.get(i).getShow_num() == 1) {
            holder.buyButton.setBackgroundResource(R.drawable.sp_button_send_bg_unclickable);
        } else {
            // Both branches set a background because a recycled holder keeps the one from its
            // previous item.
            holder.buyButton.setBackgroundResource(R.drawable.sp_button_exchage);
        }

        // The listener reaches only rows bound after setClickListener, so it must be set before
        // the list is filled.
        if (clickListener != null) {
            holder.buyButton.setOnClickListener(clickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The view is inflated with a null parent, so the root layout_ attributes of points_item
        // are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.points_item, null);
        return new ShopItemHolder(view);
    }

    public void setGoods(List<ShopInfoBean.GoodsListBean> goods) {
        this.goodsList = goods;
        notifyDataSetChanged();
    }

    public void updateGiftNum(ShopInfoBean.GoodsListBean updatedGoods) {


        for (ShopInfoBean.GoodsListBean goodsListBean : goodsList
        ) {
            // TextUtils.equals treats two null ids as equal. The break means only the first
            // matching entry is updated.
            if (TextUtils.equals(goodsListBean.getGift_id(), updatedGoods.getGift_id())) {
                goodsListBean.setGift_num(updatedGoods.getGift_num());
                break;
            }
        }
        // Redraws even when no entry matched.
        notifyDataSetChanged();
    }


    public class ShopItemHolder extends RecyclerView.ViewHolder {

        public TextView titleView, numView, scoreView, buyButton;

        public ImageView imageView;

        public ShopItemHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.point_title);

            numView = view.findViewById(R.id.point_num);

            scoreView = view.findViewById(R.id.points_score);

            buyButton = view.findViewById(R.id.shop_buy);

            imageView = view.findViewById(R.id.points_image);
        }
    }
}
