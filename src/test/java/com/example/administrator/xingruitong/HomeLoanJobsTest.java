/*
 * Robolectric tests of the home screen and the loan lifecycle: borrowing, review, payout,
 * repayment by transfer or SMS code, renewal and the update check. Users and loans are mostly set
 * up straight at the test server through AppHost's post, logIn, identify and addCard. Loans are
 * moved forward with server calls such as approve, payOut and confirmTransfer. After each server
 * change, restart cycles the Home activity held in homeController so it reloads, and the test
 * waits for the resulting fragment, text or timeline. shown, timeline and step read what Home
 * displays without relying on Robolectric to lay out or draw it.
 */
package com.example.administrator.xingruitong;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.administrator.xingruitong.Activity.*;
import com.example.administrator.xingruitong.fragment.home_daihuangkuan_fragment;
import com.example.administrator.xingruitong.fragment.home_daishenhe_fragment;
import com.example.administrator.xingruitong.fragment.home_jiekuan_fragment;
import com.example.administrator.xingruitong.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeLoanJobsTest extends AppHost {
    /**
     * Controller of the Home that home() built last; restart() cycles that same activity.
     */
    private ActivityController<Home_Activity> homeController;
    /**
     * Set by owing() so that tests can reach the owing user after it returns.
     */
    private String[] user;



    @Test
    public void homeShowsTheAccountAndOpensItsScreens() throws Exception {
        // With no login, Home opens on the borrowing fragment and shows the placeholder card
        // number.
        Home_Activity out = home();
        assertTrue(shown(out) instanceof home_jiekuan_fragment);
        assertEquals("0000 0000 0000 000", text(out, R.id.home_yinhangcard));
        click(out, R.id.home_me);
        assertStarted(out, Login_Activity.class);

        // identified(false) gives the user an identity without a card, which Home counts as 1/5.
        String[] u = identified(false);
        Home_Activity home = home();
        assertEquals("认证1/5", text(home, R.id.home_renzheng));
        assertEquals("借款额度 ￥2000", text(home, R.id.home_jiekuanedu));
        assertEquals("成功借款 0次", text(home, R.id.home_jiekuanok));
        // The card is added after Home has loaded, so it shows only after a pull to refresh.
        addCard(u);
        pull(home);
        // The card number is shown in groups of four: 6222020000001234567 becomes 6222 0200 0000
        // 1234 567.
        waitForText(home, R.id.home_yinhangcard, "6222 0200 0000 1234 567");
        // The card number's typeface must not be the shared MONOSPACE instance.
        assertNotSame(Typeface.MONOSPACE, home.<TextView>findViewById(R.id.home_yinhangcard).getTypeface());

        click(home, R.id.home_me);
        // The drawer opens by animation, which only advances when frames are drawn.
        animate(home);
        assertTrue(home.<DrawerLayout>findViewById(R.id.drawer_layout).isDrawerOpen(GravityCompat.START));
        NavigationView nav = home.findViewById(R.id.navigation);
        // nav_camera only shows a toast and starts no screen.
        nav.getMenu().performIdentifierAction(R.id.nav_camera, 0);
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Each menu item in items opens the screen at the same index in screens.
        int[] items = {R.id.nav_gallery, R.id.nav_slideshow, R.id.nav_manage, R.id.nav_share};
        Class<?>[] screens = {MyGiftCertificate_Activity.class, BorrowMoneyList_Activity.class,
                BangZhuZhongXin_Activity.class, WenTiFanKui_Activity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertStarted(home, screens[i]);
        }
        click(home, R.id.ib_back_title_bar_zuce_2);
        assertStarted(home, Msg_Activity.class);
    }

    @Test
    public void borrowWithoutIdentityOrCardIsRefused() throws Exception {
        String[] u = logIn();
        Home_Activity home = home();
        // settle waits for Home's startup calls, so the fragment has its server data before the
        // click.
        settle();
        shown(home).getView().findViewById(R.id.home_jiekuan_btn).performClick();
        assertStarted(home, AuthenticationCenter_Activity.class);
        assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());

        // The fragment from before the identity was added is kept, so the wait can see it replaced
        // after restart.
        Fragment before = shown(home);
        identify(u);
        restart();
        waitFor(() -> shown(home) != before);
        settle();
        shown(home).getView().findViewById(R.id.home_jiekuan_btn).performClick();
        // With an identity but no card, the confirm screen opens but refuses to apply and stays
        // open.
        QueRenJieKuan_Activity confirm = follow(home, QueRenJieKuan_Activity.class);
        click(confirm, R.id.querenjiekuan_btn);
        waitForToast("请先绑定银行卡");
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void borrowShowsTheServersPricesAndApplies() throws Exception {
        String[] u = identified(true);
        Home_Activity home = home();
        settle();
        View slider = shown(home).getView();
        ((SeekBar) slider.findViewById(R.id.home_seekbar_money)).setProgress(500);
        ((SeekBar) slider.findViewById(R.id.home_skb_date)).setProgress(2);
        // Progress 500 on the money bar shows 1000, and progress 2 on the days bar shows 7.
        assertEquals("1000", slider.<TextView>findViewById(R.id.home_jiekuan_money).getText().toString());
        assertEquals("7", slider.<TextView>findViewById(R.id.home_jiekuantianshu).getText().toString());
        slider.findViewById(R.id.home_jiekuan_btn).performClick();

        QueRenJieKuan_Activity confirm = follow(home, QueRenJieKuan_Activity.class);
        // The confirm screen's figures are 7.0 interest on 1000 for 7 days, so 1000 + 7 = 1007.0
        // is repaid; the 100.00 fee is taken up front, so 1000 − 100 = 900.00 arrives.
        waitForText(confirm, R.id.querenjiekuan_jie_money, "1000.00元");
        assertEquals("7天", text(confirm, R.id.querenjiekuan_date));
        assertEquals("工商银行尾号：4567", text(confirm, R.id.querenjiekuan_card));
        assertEquals("利息：7.0", text(confirm, R.id.querenjiekuan_interest));
        assertEquals("您需要在借款7天到期后，还款1007.0元", text(confirm, R.id.querenjiekuan_por));
        assertEquals("服务费：100.00", text(confirm, R.id.querenjiekuan_borrow_fee));
        assertEquals("到账金额：900.00", text(confirm, R.id.querenjiekuan_arrive_money));
        click(confirm, R.id.xrtjkxy);
        WebView_Activity agreement = follow(confirm, WebView_Activity.class);
        // The loan agreement URL carries the uid, the amount and the number of days.
        assertEquals("http://203.0.113.10/index/jkxy?uid=" + u[1] + "&borrow_money=1000&borrow_duration=7",
                shadowOf(agreement.<WebView>findViewById(R.id.webview_web)).getLastLoadedUrl());
        click(confirm, R.id.jmfwxy);
        agreement = follow(confirm, WebView_Activity.class);
        assertEquals("file:///android_asset/jxfxxy.html",
                shadowOf(agreement.<WebView>findViewById(R.id.webview_web)).getLastLoadedUrl());

        click(confirm, R.id.querenjiekuan_btn);
        waitForToast("借款成功");
        assertTrue(confirm.isFinishing());
        // Right after applying, the loan's status reads 0; later tests compare it with 2 and 4.
        assertEquals("0", loan(u).getString("status"));
    }

    @Test
    public void reviewFollowsTheLoanToPayout() throws Exception {
        String[] u = identified(true);
        // borrow applies straight at the server, skipping the confirm screen.
        String id = borrow(u);
        Home_Activity home = home();
        // While the loan awaits review, the timeline has two steps.
        waitFor(() -> timeline(home).size() == 2);
        assertTrue(shown(home) instanceof home_daishenhe_fragment);
        assertEquals(Arrays.asList("待审核", "申请提交成功"), timeline(home));
        assertEquals("请耐心等待", text(home, R.id.daishenhefragmenbun));

        // approve only changes the loan at the server; restart makes Home load the new state.
        server.approve(id);
        restart();
        waitForText(home, R.id.xxxxxxxheader, "您的借款审核通过，正在放款，清留意到账信息");
        waitFor(() -> timeline(home).equals(Arrays.asList("放款中", "审核成功", "申请提交成功")));
        assertEquals("请耐心等待", text(home, R.id.daishenhefragmenbun));

        server.payOut(id);
        restart();
        waitForText(home, R.id.daishenhefragmenbun, "我知道了");
        waitFor(() -> timeline(home).equals(Arrays.asList("放款成功", "审核成功", "申请提交成功")));
        assertEquals("放款成功！赶快到放款账户查看", text(home, R.id.xxxxxxxheader));
        // Step 0 is the newest step, and it names the bank and the last four digits of the card.
        assertEquals("借款已经成功打到您的工商银行尾号为4567的账户中", step(home, 0, R.id.item_trace_content));
        // Acknowledging the payout switches Home to the repayment fragment.
        click(home, R.id.daishenhefragmenbun);
        waitFor(() -> shown(home) instanceof home_daihuangkuan_fragment);
    }

    @Test
    public void reviewAfterRepaymentSaysRepaid() throws Exception {
        String[] u = identified(true);
        String id = paidOut(u);
        // repayAct needs a fresh SMS code sent to the user's phone.
        post("sendMsgCode", "", "", "phone", u[0]);
        post("repayAct", u[1], u[2], "id", id, "code", server.lastSmsCode(u[0]));
        Home_Activity home = home();
        // After repayment, Home opens on the borrowing fragment, so the review fragment is added
        // by hand to see its repaid state.
        assertTrue(shown(home) instanceof home_jiekuan_fragment);
        home.getSupportFragmentManager().beginTransaction().add(R.id.id_content, new home_daishenhe_fragment()).commitNow();
        waitForText(home, R.id.xxxxxxxheader, "还款成功");
        waitFor(() -> timeline(home).equals(Arrays.asList("还款成功", "申请提交成功")));
        assertEquals("我知道了", text(home, R.id.daishenhefragmenbun));
    }

    @Test
    public void repayByBankTransferIsConfirmedByTheBackOffice() throws Exception {
        Home_Activity home = owing();
        assertEquals("成功借款 1次", text(home, R.id.home_jiekuanok));
        assertEquals("距离本次还款日期还有7天，请您注意及时还款", text(home, R.id.huangkuang_heider));
        // The due date is today plus the loan's 7 days.
        assertEquals(LocalDate.now().plusDays(7).toString(), text(home, R.id.huangkuang_date));
        click(home, R.id.huangkuang_btn);
        Huangkuang_Activity repay = follow(home, Huangkuang_Activity.class);
        assertEquals("1007.00", text(repay, R.id.yijianhuangkuang_title));
        click(repay, R.id.yijianhuangkuang_btn);
        Xianxiahuangkuang_Activity transfer = follow(repay, Xianxiahuangkuang_Activity.class);
        // A repayment transfer carries type 0, while renewal carries 1.
        assertEquals("0", transfer.getIntent().getStringExtra("type"));
        assertEquals("转账金额：1007.00", text(transfer, R.id.asdwerwe));
        submit(transfer);
        assertTrue(transfer.isFinishing());

        // Once the transfer is confirmed at the server and Home reloads, the loan's status is 4
        // and Home offers borrowing again.
        server.confirmTransfer(server.latestLoanId(user[0]));
        restart();
        waitFor(() -> shown(home) instanceof home_jiekuan_fragment);
        assertEquals("4", loan(user).getString("status"));
    }

    @Test
    public void recommendedRepayMethodIsNotOpen() {
        // The repay screen is built straight from extras, with no loan at the server behind it.
        Intent intent = new Intent(App.getInstance(), Huangkuang_Activity.class).putExtra("id", "1").putExtra("money", "1007.00");
        Huangkuang_Activity repay = Robolectric.buildActivity(Huangkuang_Activity.class, intent).setup().get();
        // Choosing the recommended method and pressing the button only shows a toast.
        click(repay, R.id.refundView_tuijian);
        click(repay, R.id.yijianhuangkuang_btn);
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(repay).getNextStartedActivity());
    }

    @Test
    public void renewalPaysTheFeeByTransferAndMovesTheDeadline() throws Exception {
        Home_Activity home = owing();
        click(home, R.id.huangkuang_btn2);
        XuQi_Activity renew = follow(home, XuQi_Activity.class);
        // The renewal fee for 7 days is 57.00, read from the server.
        waitForText(renew, R.id.xuqi_qian, "57.00");
        assertEquals("本次续期7天费用(元)", text(renew, R.id.xuqi_tian));
        click(renew, R.id.xuqi_btn);
        // The transfer screen starts only after the renewal call answers, so the test waits for
        // its intent.
        waitFor(() -> shadowOf(renew).peekNextStartedActivity() != null);
        Xianxiahuangkuang_Activity transfer = follow(renew, Xianxiahuangkuang_Activity.class);
        assertEquals("1", transfer.getIntent().getStringExtra("type"));
        assertEquals("转账金额：57.00", text(transfer, R.id.asdwerwe));
        submit(transfer);

        server.confirmTransfer(server.latestLoanId(user[0]));
        restart();
        // Renewal moves the due date from today + 7 to today + 14, and the status is 2 again, as
        // it was just after payout.
        waitForText(home, R.id.huangkuang_date, LocalDate.now().plusDays(14).toString());
        assertEquals("2", loan(user).getString("status"));

        post("loginout", user[1], user[2]); // the login ends elsewhere: the repay screen shows the server's refusal
        restart();
        settle();
        // Reloading after logout shows the server's refusal as a toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneKeyRepaySendsACodeAndRepays() throws Exception {
        String[] u = identified(true);
        String id = paidOut(u);
        Intent intent = new Intent(App.getInstance(), YijianHuangkuang_Activity.class).putExtra("id", id);
        YijianHuangkuang_Activity repay = Robolectric.buildActivity(YijianHuangkuang_Activity.class, intent).setup().get();
        waitForText(repay, R.id.yijianhuangkuang_iphone, u[0]);
        waitForText(repay, R.id.yijianhuangkuang_money, "1007.00");
        // Only the card's last four digits are shown; the rest are masked.
        assertEquals("****\t****\t****\t4567", text(repay, R.id.yijianhuangkuang_zhanhao));
        assertEquals("工商银行", text(repay, R.id.yijianhuangkuang_card));

        click(repay, R.id.huangkuang_yanzhenma_btn);
        waitForToast("短信已发生请注意查收！");
        assertFalse(repay.findViewById(R.id.huangkuang_yanzhenma_btn).isClickable());
        // Appending a 0 gives a code one digit too long, so it cannot match.
        type(repay, R.id.yijianhuangkuang_yzm, server.lastSmsCode(u[0]) + "0");
        click(repay, R.id.yijianhuankuan_btn);
        waitForToast("验证码错误");
        assertFalse(repay.isFinishing());
        // A refused code leaves the loan's status at 2, its value after payout.
        assertEquals("2", loan(u).getString("status"));
        type(repay, R.id.yijianhuangkuang_yzm, server.lastSmsCode(u[0]));
        click(repay, R.id.yijianhuankuan_btn);
        waitForToast("还款成功");
        assertTrue(repay.isFinishing());
        assertEquals("4", loan(u).getString("status"));
    }

    @Test
    public void updateCheckOffersANewerVersionAndRefusesAnUnsignedFile() throws Exception {
        home();
        settle();
        // At the version the server normally reports, no update dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        // External storage is mounted so the download has a directory to write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.setVersion(2);
        // finally sets the version back to 1, so later tests are not offered an update.
        try {
            Home_Activity home = home();
            settle();
            AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(notice.isShowing());
            assertEquals("软件有新版本需要更新吗？\n", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
            ProgressBar bar = download.findViewById(R.id.id_progress);
            // The progress dialog closes when the download ends.
            waitFor(() -> !download.isShowing());
            assertTrue(bar.getProgress() >= 99);
            File dir = new File(Environment.getExternalStorageDirectory(), "xrpdownload");
            assertTrue(dir.isDirectory());
            // The download runs to the end, yet it leaves no file glyd2 and starts no screen.
            assertFalse(new File(dir, "glyd2").exists());
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            server.setVersion(1);
        }
    }

    // ---- setup and reading ----

    private static String[] identified(boolean card) throws Exception {
        // A new logged-in user with an identity, and with a bank card too when card is true.
        String[] u = logIn();
        identify(u);
        if (card) addCard(u);
        return u;
    }

    /** Home of a user whose loan of 1000 yuan for 7 days is paid out, past the 放款成功 screen. */
    private Home_Activity owing() throws Exception {
        user = identified(true);
        paidOut(user);
        // Setting isfangkuangok to 1 skips the payout notice, so Home opens on the repayment
        // fragment.
        SharedPreferencesUtils.setParam(App.getInstance(), "isfangkuangok", "1");
        Home_Activity home = home();
        assertTrue(shown(home) instanceof home_daihuangkuan_fragment);
        // 1007.00 is the 1000 borrowed plus 7 interest.
        waitForText(home, R.id.huangkuang_money, "1007.00");
        return home;
    }

    private static void submit(Xianxiahuangkuang_Activity transfer) throws Exception {
        // Fills in the bank and serial fields, submits, and waits for the toast saying it is
        // pending review.
        type(transfer, R.id.yinghang_ed, "工商银行");
        type(transfer, R.id.yinghang_ls, "20240101001");
        click(transfer, R.id.gerenxinxi_btn);
        waitForToast("还款信息已提交，等待审核中。");
    }

    private static String borrow(String[] u) throws Exception {
        // Repayment type 0, 1000 for 7 days; the reply is not read, so the new loan's id is looked
        // up by phone.
        post("borrowAct", u[1], u[2], "repayment_type", "0", "borrow_money", "1000", "duration", "7");
        return server.latestLoanId(u[0]);
    }

    private static String paidOut(String[] u) throws Exception {
        String id = borrow(u);
        server.approve(id);
        server.payOut(id);
        return id;
    }

    private static com.alibaba.fastjson.JSONObject loan(String[] u) throws Exception {
        // data.borrow_status in webIndex's reply holds the state of the user's current loan.
        return post("webIndex", u[1], u[2]).getJSONObject("data").getJSONObject("borrow_status");
    }

    private Home_Activity home() throws Exception {
        // setup runs create, start and resume, and the controller is kept for restart.
        homeController = Robolectric.buildActivity(Home_Activity.class).setup();
        final Home_Activity home = homeController.get();
        // Home is ready once one of its fragments is visible and has a view.
        waitFor(() -> shown(home) != null);
        return home;
    }

    /** The user leaves Home and comes back to it. */
    private void restart() {
        // Steps through the full leave-and-return sequence; the tests rely on Home reloading its
        // server data on this path.
        homeController.pause().stop().restart().start().resume();
    }

    /** Waits until every server call queued so far has been answered (the queue runs one call at a time). */

    /** Pulls Home down; the spinner's animation end, which Robolectric does not deliver to the layout, calls onRefresh. */
    private static void pull(Home_Activity home) {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_content);
        long t = SystemClock.uptimeMillis();
        // Down at y 50, then moves every 30 px up to 500, far enough for the layout to begin
        // refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 80; y <= 500; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
        assertTrue(swipe.isRefreshing());
        home.onRefresh();
        // Two seconds of looper time let the refresh finish and the spinner stop.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(swipe.isRefreshing());
    }

    /** Runs the frames of an animation that steps when drawn (Robolectric draws nothing by itself). */
    private static void animate(Activity activity) {
        // A 320×480 canvas; 60 frames of 16 ms cover about one second of animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static Fragment shown(Home_Activity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment that is not hidden and has a view; the fragment manager's
            // order decides when there are several.
            if (!f.isHidden() && f.getView() != null) return f;
        }
        return null;
    }

    /** The timeline's step titles, bound as the list draws them. */
    private static List<String> timeline(Activity home) {
        RecyclerView list = home.findViewById(R.id.home_timeline);
        List<String> titles = new ArrayList<String>();
        // Without an adapter, the timeline reads as an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            titles.add(step(home, i, R.id.item_trace_title));
        }
        return titles;
    }

    private static String step(Activity home, int position, int id) {
        RecyclerView list = home.findViewById(R.id.home_timeline);
        // Binds a new holder instead of reading laid-out rows, so any position can be read
        // whatever is on screen.
        RecyclerView.ViewHolder item = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(item, position);
        return ((TextView) item.itemView.findViewById(id)).getText().toString();
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Consumes the next started intent; when none was started, null is compared with the
        // expected class name.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }
}
