/*
 * Shows the user's points and the goods they can exchange. It requests the goods list on start and
 * sends one exchange per tap through the presenter. Replies come to onSuccueesData, told apart by
 * type: shopListResult fills the adapter and score, and exchangeResult updates the score and stock
 * from the reply or locally. exchanging holds the goods of the request in flight and is cleared on
 * every reply, failure or lost network, which is what lets the next exchange through. The history
 * tab creates PointsDetailFragment the first time it is opened and refreshes it after each
 * successful exchange.
 */
package com.zaldenia.sdk.model.pointsmall;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.points.ui.PointsDetailFragment;
import app.points.ui.PointsShopAdapter;
import gamesdk.core.logic.common.util.ToastUtils;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.CodeType;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.bean.ShopInfoBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.dialog.LoginTokenDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The points mall (landscape): the goods the server offers, exchanged for the user's points, and
 * a tab with the points history (PointsDetailFragment).
 */
public class PointsMallActivity extends CommonActivity<CommonPresenter> {
    public TextView pointsView, shopTab, detailTab;
    public RecyclerView shopList;
    public View detailContent;
    public PointsShopAdapter adapter;
    public PointsDetailFragment detailFragment;
    /**
     * The last known point total, which stays 0 until the goods list arrives.
     */
    public int score;
    /** The goods of the exchange in flight; null when none. */
    public ShopInfoBean.GoodsListBean exchanging;

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_points_mall_activity;
    }

    /** Goods per row. */
    public int columns() {
        // Read once, when the grid layout is set up in baseInit.
        return 4;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void baseInit() {
        pointsView = findViewById(R.id.mall_points);
        shopTab = findViewById(R.id.mall_tab_shop);
        detailTab = findViewById(R.id.mall_tab_detail);
        shopList = findViewById(R.id.mall_shop_list);
        detailContent = findViewById(R.id.mall_detail_content);
        // Starts with no goods until setGoods fills it from the list reply. Taps on its buy
        // buttons come to this activity's onClick.
        adapter = new PointsShopAdapter(this, null);
        adapter.setClickListener(this);
        shopList.setLayoutManager(new GridLayoutManager(this, columns()));
        shopList.setAdapter(adapter);
        setListener(findViewById(R.id.mall_back), shopTab, detailTab);
        // Shows 0 points at first, and again with the real score once the reply arrives.
        showPoints();
        showShop(true);
        // An empty map, so the request carries only the tokens and the time.
        presenter.shopList(new HashMap<String, Object>());
    }

    private void showPoints() {
        pointsView.setText(getString(R.string.sp_more_my_points, score));
    }

    private void showShop(boolean shop) {
        shopList.setVisibility(shop ? View.VISIBLE : View.GONE);
        detailContent.setVisibility(shop ? View.GONE : View.VISIBLE);
        shopTab.setTextColor(getResources().getColor(shop ? R.color.sp_primary : R.color.sp_color_more_title));
        detailTab.setTextColor(getResources().getColor(shop ? R.color.sp_color_more_title : R.color.sp_primary));
        // The fragment is added only the first time the history is opened. Later switches only
        // toggle visibility, so its loaded list survives switching tabs.
        if (!shop && detailFragment == null) {
            detailFragment = new PointsDetailFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.mall_detail_content, detailFragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mall_back) {
            finish();
        } else if (id == R.id.mall_tab_shop) {
            showShop(true);
        } else if (id == R.id.mall_tab_detail) {
            showShop(false);
        } else if (id == R.id.shop_buy && v.getTag() instanceof ShopInfoBean.GoodsListBean) {
            exchange((ShopInfoBean.GoodsListBean) v.getTag());
        }
    }

    private void exchange(ShopInfoBean.GoodsListBean goods) {
        // While an exchange is in flight, further taps are dropped, even on other goods, so a
        // double tap sends only one request.
        if (exchanging != null) {
            return;
        }
        exchanging = goods;
        Map<String, Object> params = new HashMap<>();
        params.put("goods_id", goods.getGift_id());
        presenter.exchange(params);
    }

    @Override
    public void onSuccueesData(int code, String msg, Object data, String type) {
        super.onSuccueesData(code, msg, data, type);
        // Login expired: whatever the request type, the pending exchange is released and the
        // relogin dialog opens.
        if (code == 10008) {
            exchanging = null;
            IntentTool.setIntent(this, LoginTokenDialog.class);
            return;
        }
        if ("shopListResult".equals(type)) {
            ShopInfoBean shop = (ShopInfoBean) data;
            // A missing body is shown like a failure, and with code 200 and no body showCode falls
            // back to the network error.
            if (code != 200 || shop == null) {
                showCode(code);
                return;
            }
            score = shop.getScore();
            showPoints();
            adapter.setGoods(shop.getGoods_list());
        } else if ("exchangeResult".equals(type)) {
            // Taken and cleared first, so the next exchange is allowed whatever this reply holds.
            ShopInfoBean.GoodsListBean goods = exchanging;
            exchanging = null;
            if (code != 200 || goods == null) {
                showCode(code);
                return;
            }
            // the reply's count and points when it has them, else one fewer and the price less
            JsonObject reply = data instanceof JsonObject ? (JsonObject) data : new JsonObject();
            // Example: with 500 points, a price of 120 and no score in the reply, 380 is shown. A
            // price above the score floors at 0.
            score = reply.has("score") ? reply.get("score").getAsInt() : Math.max(0, score - goods.getNeed_score());
            showPoints();
            // In the same way, a stock of 3 becomes 2 when the reply has no gift_num, and it never
            // goes below 0.
            goods.setGift_num(reply.has("gift_num") ? reply.get("gift_num").getAsInt() : Math.max(0, goods.getGift_num() - 1));
            adapter.updateGiftNum(goods);
            ToastUtils.show(this, R.string.sp_more_exchange_success);
            // Refreshed only if the history tab has been opened and its presenter exists;
            // otherwise the history loads fresh when it is first shown.
            if (detailFragment != null && detailFragment.presenter != null) {
                detailFragment.loadFirstPage();
            }
        }
    }

    /** 70013 not enough points, 70012 sold out, and the other codes' messages. */
    private void showCode(int code) {
        // Many_Requests and a 200 reply that got here without a body both show the network error;
        // every other code shows its own string.
        ToastUtils.show(this, code == CodeType.Many_Requests.getCode() || code == 200 ? R.string.network_error : CodeType.COMMON_TYPE.getStringId(code));
    }

    @Override
    public void failData(int code, String msg, String type) {
        super.failData(code, msg, type);
        // A failed list request leaves a pending exchange untouched; only an exchange failure
        // releases it.
        if ("exchangeResult".equals(type)) {
            exchanging = null;
        }
        ToastUtils.show(this, R.string.network_error);
    }

    @Override
    public void noNetwork(String msg) {
        super.noNetwork(msg);
        // Lost network clears exchanging whichever request was hit, so buying works again
        // afterwards.
        exchanging = null;
        ToastUtils.show(this, R.string.network_error);
    }

    /** A Facebook share started from the history's invite row reports back here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (detailFragment != null) {
            // Passed on only once the history tab exists; before that, the result goes no further
            // than this activity.
            detailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
