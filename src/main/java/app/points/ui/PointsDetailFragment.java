/*
 * Shows the paged points history in an XRecyclerView with pull-to-refresh and load-more, backed by
 * PointsDetailAdapter. baseInit wires up the list and requests page 1. A refresh resets page to 1
 * and turns load-more back on, and a load-more increments page; each request passes a {"page": n}
 * map to presenter.scoreList. Responses arrive in onSuccueesData, where page decides between
 * replacing and appending rows. Taps on the adapter's placeholder row reach onClick, which opens a
 * share through a lazily created FBUrl that also receives activity results.
 */
package app.points.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PointsDetailBean;
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.fb.FBUrl;

import java.util.HashMap;
import java.util.Map;

public class PointsDetailFragment extends CommonFragment<CommonPresenter> {

    public FBUrl shareHelper;

    public XRecyclerView listView;
    public PointsDetailAdapter adapter;
    /**
     * Holds the number of the most recently requested page, starting at 1. onSuccueesData reads it
     * to choose between setScores and appendScores.
     */
    public int page = 1;

    @Override
    public int getLayoutViewId() {
        return R.layout.points_port_fragment;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, getContext());
    }

    @Override
    public void baseInit() {
        listView = rootView.findViewById(R.id.points_detail_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The adapter starts with a null list, so the placeholder row shows until the first page
        // arrives.
        adapter = new PointsDetailAdapter(getContext(), null);
        // The fragment handles the placeholder row's clicks itself in onClick.
        adapter.setClickListener(this);

        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.setLoadingMoreEnabled(true);
        listView.setPullRefreshEnabled(true);

        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // A previous short page may have turned load-more off, so a refresh enables it
                // again.
                listView.setLoadingMoreEnabled(true);
                Map map = new HashMap();
                map.put("page", page);
                presenter.scoreList(map);
            }

            @Override
            public void onLoadMore() {
                // Page is advanced before the request so that onSuccueesData sees a page above 1
                // and appends.
                page++;
                Map map = new HashMap();
                map.put("page", page);
                presenter.scoreList(map);

            }
        });

        // Unlike onRefresh, the first load leaves the load-more setting as it is.
        loadFirstPage();
    }

    public void loadFirstPage() {
        page = 1;
        Map map = new HashMap();
        map.put("page", page);
        presenter.scoreList(map);
    }

    private void hideEmptyState() {

    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        // listView is set only in baseInit, so the check covers calls that arrive before it.
        if (listView == null) {
            return;
        }
        listView.refreshComplete();
    }

    @Override
    public void onCompleted(String message) {
        super.onCompleted(message);
        if (listView == null) {
            return;
        }
        listView.refreshComplete();
    }

    @Override
    public void onSuccueesData(int statusCode, String message, Object objData, String extra) {
        super.onSuccueesData(statusCode, message, objData, extra);
        // Any status other than 200 leaves the list and the loading indicators unchanged.
        if (statusCode == 200) {
            PointsDetailBean detailBean = (PointsDetailBean) objData;
            if (detailBean == null) {
                hideEmptyState();
                return;
            }
            // Page 1, from the first load or a refresh, replaces all rows. For example, after two
            // pages and then a refresh, the list holds only the new first page.
            if (page == 1) {
                adapter.setScores(detailBean.getScore_list());
            } else {
                adapter.appendScores(detailBean.getScore_list());
            }
            // A page of 18 rows or an empty page turns load-more off until the next refresh. A null
            // score_list leaves it unchanged.
            listView.loadMoreComplete();
            // a short page means there is nothing more to load
            if (detailBean.getScore_list() != null && (detailBean.getScore_list().isEmpty() || detailBean.getScore_list().size() < 19)) {
                listView.setLoadingMoreEnabled(false);
            }

            // getScores never returns null, so this test cannot throw.
            if (adapter.getScores().isEmpty()) {
                hideEmptyState();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // shareHelper exists only after a placeholder tap, so earlier results go only to super.
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Only the placeholder's detail_inviter view starts a share, and other ids fall through to
        // super.
        if (view.getId() == R.id.detail_inviter) {

            if (shareHelper == null) {
                shareHelper = new FBUrl();
            }
            // The share text comes from the SDK token logic and is shared from the host activity
            // with a last argument of 0.
            shareHelper.shareContent(SPGameSdk.GAME_SDK.getTokenLogic().getShareContent(getContext()),  getActivity(), 0);
        }
    }

    @Override
    public void openNetUpdateData() {

    }
}
