/*
 * Holds the points shop reply: the user's point total and the goods on offer, each with its cost
 * in points and its counts, parsed by Gson.
 */
package com.zaldenia.sdk.bean;

import java.util.List;

/** Reply of points/shop-list: the user's points and the goods on offer. */
public class ShopInfoBean {
    private int score;
    private List<GoodsListBean> goods_list;

    public int getScore() { return score; }
    public List<GoodsListBean> getGoods_list() { return goods_list; }

    public static class GoodsListBean {
        private String gift_id;
        private String title;
        private String picture_link;
        private int need_score;
        private int gift_num;
        private int show_num;
        /**
         * The only field with a setter and no getter; Gson fills it only if the reply has that
         * key.
         */
        private int positionId;

        public String getGift_id() { return gift_id; }
        public String getTitle() { return title; }
        public String getPicture_link() { return picture_link; }
        public int getNeed_score() { return need_score; }
        public int getGift_num() { return gift_num; }
        /**
         * The count can be changed locally after parsing, without another request.
         */
        public void setGift_num(int gift_num) { this.gift_num = gift_num; }
        public int getShow_num() { return show_num; }
        public void setPositionId(int positionId) { this.positionId = positionId; }
    }
}
