/*
 * Holds one page of points history parsed by Gson; score_list is null when the key is absent and
 * empty for an empty array.
 */
package com.zaldenia.sdk.bean;

import java.util.List;

/** Reply of points/score-list: one page of the points history. status 2 is a gain, any other a spend. */
public class PointsDetailBean {
    private List<ScoreListBean> score_list;

    public List<ScoreListBean> getScore_list() { return score_list; }

    public static class ScoreListBean {
        private String event_name;
        private int score;
        /**
         * Only 2 marks a gain; 0 from an absent key reads as a spend.
         */
        private int status;
        private String date;

        public String getEvent_name() { return event_name; }
        public int getScore() { return score; }
        public int getStatus() { return status; }
        public String getDate() { return date; }
    }
}
