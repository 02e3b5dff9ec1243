/*
 * Drives the SDK's screens end to end under Robolectric: the points mall and its history tab, the
 * Facebook share page, and the notice and service web pages. Each test calls the public
 * SPGameSdk.GAME_SDK methods against the local PlatformServer set up by SdkTestSupport. It takes
 * the intent the game activity started, builds that activity, and polls the main looper for server
 * replies before checking views and server state. The mall tests log in as a guest first, so that
 * uuid() names an account the server keeps points and scores for.
 */
package com.zaldenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookActivity;
import com.zaldenia.sdk.model.fb.FBMainAcitivty;
import com.zaldenia.sdk.model.fb.FBPortActivity;
import com.zaldenia.sdk.model.pointsmall.PointsMallActivity;
import com.zaldenia.sdk.model.pointsmall.PointsMallProtActivity;
import com.zaldenia.sdk.model.web.CafeWebActivity;
import com.zaldenia.sdk.model.web.SWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.points.ui.PointsDetailFragment;
import platform.server.PlatformServer;

public class PagesTest extends SdkTestSupport {

    /**
     * Consumes the next intent the game activity started, checks its target class, and builds that
     * class through its full lifecycle with the same intent so its extras reach it. If nothing was
     * started, the intent is null and getComponent throws a NullPointerException.
     */
    private <T extends Activity> T open(Class<T> expected) {
        Intent intent = nextStarted(game);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * With the default portrait qualifiers, openMall starts PointsMallProtActivity. Because it is
     * assigned to a PointsMallActivity, it must be a subclass of it.
     */
    private PointsMallActivity openMall() {
        loginAsGuest();
        SPGameSdk.GAME_SDK.openMall(game);
        PointsMallActivity mall = open(PointsMallProtActivity.class);
        // The goods arrive asynchronously, and buy reads rows 0 to 2 by child position, so all
        // three must be bound first.
        await(() -> mall.adapter.getItemCount() == 3);
        return mall;
    }

    /**
     * The row is the child position in shopList. Waiting until exchanging is null makes each call
     * one finished exchange, so buying twice in a row never overlaps two requests.
     */
    private void buy(PointsMallActivity mall, int row) {
        mall.shopList.getChildAt(row).findViewById(R.id.shop_buy).performClick();
        await(() -> mall.exchanging == null);
    }

    /**
     * The account id kept by the token logic, the key the server's points and score helpers take.
     */
    private String uuid() {
        return SPGameSdk.GAME_SDK.getTokenLogic().getUuid(app);
    }

    @Test
    public void mallListsGoodsAndAnExchangeLowersCountAndPoints() {
        // The guest starts with 100 points. Item 0 costs 50, so the server and the label both go
        // from 100 to 50, and the row's stock shows 9.
        PointsMallActivity mall = openMall();
        assertEquals("My points: 100", mall.pointsView.getText().toString());
        buy(mall, 0);
        assertEquals(50, server.points(uuid()));
        assertEquals("My points: 50", mall.pointsView.getText().toString());
        // idleFor(0) runs main-looper tasks already due, so any rebind posted after the exchange
        // lands before the row text is read.
        later(0);
        TextView count = mall.shopList.getChildAt(0).findViewById(R.id.point_num);
        assertEquals("Remaining: 9 items", count.getText().toString());
    }

    @Test
    public void exchangeShowsNotEnoughPointsThenSoldOut() {
        // Item 2 costs more than the starting 100 points, and the first refusal takes nothing.
        // After the bonus, 100 + 2000 = 2100; one exchange leaves 1100, so the item costs 1000.
        // The next buy is refused as sold out, and the points stay at 1100.
        PointsMallActivity mall = openMall();
        buy(mall, 2);
        assertEquals("You do not have enough points.", ShadowToast.getTextOfLatestToast());
        server.addScore(uuid(), "Bonus", 2000);
        buy(mall, 2);
        buy(mall, 2);
        assertEquals("This item is sold out.", ShadowToast.getTextOfLatestToast());
        assertEquals(1100, server.points(uuid()));
    }

    @Test
    public void historyRefreshesAndLoadsMoreUntilThePagesEnd() {
        PointsMallActivity mall = openMall();
        // With the entry the account already has, the history holds 26 rows, newest first.
        for (int i = 0; i < 25; i++) server.addScore(uuid(), "Quest " + i, 5);
        mall.detailTab.performClick();
        PointsDetailFragment detail = mall.detailFragment;
        // The first page is exactly PAGE_SIZE rows, and the latest addition, Quest 24, sits on
        // top.
        await(() -> detail.adapter.getScores().size() == PlatformServer.PAGE_SIZE);
        assertEquals("Quest 24", detail.adapter.getScores().get(0).getEvent_name());
        detail.listView.loadMore();
        await(() -> detail.adapter.getScores().size() == 26);
        // Once all 26 rows are loaded, load-more is off. The unchanged request count below shows
        // that a further loadMore sends nothing.
        assertFalse(detail.listView.isLoadingMoreEnabled());
        int asked = server.requests().size();
        detail.listView.loadMore();
        assertEquals(asked, server.requests().size());
        // With Late, 27 rows now exist. The refresh reloads only the first page, so the wait
        // checks both the page size and that refreshing has ended.
        server.addScore(uuid(), "Late", 1);
        detail.listView.refresh();
        await(() -> detail.adapter.getScores().size() == PlatformServer.PAGE_SIZE && !detail.listView.isRefreshing());
        assertEquals("Late", detail.adapter.getScores().get(0).getEvent_name());
        detail.listView.loadMore(); // the refresh turned load-more on again
        await(() -> detail.adapter.getScores().size() == 27);
    }

    @Test
    public void emptyHistoryInviteRowSharesOnFacebook() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        PointsMallActivity mall = openMall();
        // Emptying the scores makes the history show its empty state, which carries the invite
        // row.
        server.clearScores(uuid());
        mall.detailTab.performClick();
        // An empty list cannot be awaited by size, so a non-null scoreList marks that the first
        // load has answered.
        await(() -> mall.detailFragment.adapter.scoreList != null);
        later(0);
        mall.detailFragment.listView.findViewById(R.id.detail_inviter).performClick();
        // The share is started from the mall activity, not the game, so that activity's shadow
        // holds the intent.
        Intent share = shadowOf(mall).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), share.getComponent().getClassName());
    }

    @Test
    public void facebookPageSharesTheShareContentAndCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Only init runs here, with no login. The share text shown is the server's share page
        // address.
        initSdk();
        SPGameSdk.GAME_SDK.openFacebookActivity(game);
        FBMainAcitivty fb = open(FBPortActivity.class);
        TextView content = fb.findViewById(R.id.fb_share_content);
        assertEquals(server.url() + "page/share", content.getText().toString());
        fb.findViewById(R.id.fb_share).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(fb).getNextStartedActivity().getComponent().getClassName());
        fb.findViewById(R.id.fb_close).performClick();
        assertTrue(fb.isFinishing());
    }

    @Test
    public void landscapeOpensTheLandscapeScreens() {
        // From here on, the test runs with landscape qualifiers. The mall and Facebook calls then
        // start the base classes instead of the portrait subclasses used above, and neither needs
        // init or login to do so.
        RuntimeEnvironment.setQualifiers("+land");
        SPGameSdk.GAME_SDK.openMall(game);
        assertEquals(PointsMallActivity.class.getName(), nextStarted(game).getComponent().getClassName());
        SPGameSdk.GAME_SDK.openFacebookActivity(game);
        assertEquals(FBMainAcitivty.class.getName(), nextStarted(game).getComponent().getClassName());
    }

    @Test
    public void noticeShowsLimitPlusOneTimesADayAndAgainOnANewDay() {
        // These init overrides turn the notice on with notice_limit 1. The test then sees two
        // shows on the same day and a third call that starts nothing, which is limit plus one.
        Map<String, Object> init = new HashMap<>();
        init.put("notice_status", 1);
        init.put("notice_limit", 1);
        init.put("notice_url", server.url() + "page/notice");
        server.setInitOverrides(init);
        initSdk();
        SPGameSdk.GAME_SDK.openNotice(game);
        CafeWebActivity notice = open(CafeWebActivity.class);
        // The web view loads the notice_url given in the init overrides.
        assertEquals(server.url() + "page/notice", shadowOf(notice.webView).getLastLoadedUrl());
        SPGameSdk.GAME_SDK.openNotice(game);
        open(CafeWebActivity.class);
        SPGameSdk.GAME_SDK.openNotice(game);
        assertNull(nextStarted(game));
        // Moving the saved notice time back one day makes the last show count as the previous day,
        // so the next call opens the notice again.
        SPGameSdk.GAME_SDK.getTokenLogic().saveNoticeTime(app, System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        SPGameSdk.GAME_SDK.openNotice(game);
        open(CafeWebActivity.class);
    }

    @Test
    public void disabledNoticeNeverShows() {
        initSdk();
        SPGameSdk.GAME_SDK.openNotice(game);
        assertNull(nextStarted(game));
    }

    @Test
    public void servicePageShowsTheServiceUrl() {
        initSdk();
        SPGameSdk.GAME_SDK.openService(game);
        SWebActivity service = open(SWebActivity.class);
        WebView web = service.webView;
        assertEquals(server.url() + "page/service", shadowOf(web).getLastLoadedUrl());
    }
}
