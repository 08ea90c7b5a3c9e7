/*
 * Exercises the paged list screens (messages, gift certificates, loan records) and the help
 * centre, feedback and invite screens, using the helpers inherited from AppHost. Each list test
 * first creates its data over the server API with logIn, identify, addCard and the loan helper. It
 * then opens the screen and polls with waitFor until the RecyclerView shows the expected rows or
 * footer. The list helpers assume each adapter holds a header at position 0 and a footer at its
 * last position, with the data rows between them. The retry helper changes the proxy port system
 * property for one screen start only, to make that start's load fail.
 */
package com.example.administrator.xingruitong;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.administrator.xingruitong.Activity.BangZhuZhongXin_Activity;
import com.example.administrator.xingruitong.Activity.BorrowMoneyFordatails_Activity;
import com.example.administrator.xingruitong.Activity.BorrowMoneyList_Activity;
import com.example.administrator.xingruitong.Activity.MessageFordatails_Activity;
import com.example.administrator.xingruitong.Activity.Msg_Activity;
import com.example.administrator.xingruitong.Activity.MyGiftCertificate_Activity;
import com.example.administrator.xingruitong.Activity.WenTiFanKui_Activity;
import com.example.administrator.xingruitong.Activity.YaoQingHaoYou_Activity;
import com.example.administrator.xingruitong.dialog.CertificateDialog;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ListJobsTest extends AppHost {
    /**
     * Footer text shown once a page comes back empty; waitForFooter requires it to be the footer's
     * only text.
     */
    private static final String NO_MORE = "已经加载到底啦";
    /**
     * Footer text shown after a failed load; retry waits for it and then clicks the footer to
     * reload.
     */
    private static final String NET_ERROR = "网络不给力啊，点击再试一次吧";

    @Test
    public void messagesPageAsTheListScrollsAndOpenTheirDetail() throws Exception {
        RecyclerView refused = start(Msg_Activity.class).findViewById(R.id.list);
        waitForToast("请先登录");
        assertEquals(Arrays.asList(), row(refused, 0)); // the refresh header is gone

        // Three repaid loans give four messages each, and with the registration message that makes
        // 13 rows: 10 on the first load, then 3 more.
        String[] user = logIn();
        identify(user);
        addCard(user);
        for (int i = 0; i < 3; i++) loan(user, true);
        Msg_Activity msgs = start(Msg_Activity.class);
        RecyclerView list = msgs.findViewById(R.id.list);
        waitForItems(list, 10);

        // Row 1 is the first data row below the header and holds the newest message; its title,
        // content and date must reappear on the detail screen.
        List<String> first = row(list, 1);
        assertEquals("还款成功", first.get(0));
        rowView(list, 1).performClick();
        MessageFordatails_Activity detail = follow(msgs, MessageFordatails_Activity.class);
        waitForText(detail, R.id.messagefordatails_title, "还款成功");
        assertEquals(first.get(1), text(detail, R.id.messagefordatails_conten));
        assertEquals(first.get(2), text(detail, R.id.messagefordatails_data));

        // Reaching the footer loads the next page. The second scroll gets an empty page, so the
        // footer switches to NO_MORE while the count stays at 13 and the empty view stays hidden.
        scrollToEnd(list);
        waitForItems(list, 13);
        scrollToEnd(list);
        waitForFooter(list, NO_MORE);
        assertEquals(13, items(list));
        assertEquals("注册成功", row(list, 13).get(0));
        assertEquals(View.GONE, msgs.findViewById(R.id.nodate_view).getVisibility());
    }

    @Test
    public void giftCertificatesListTheUsersCouponsAndTheIconExplainsThem() throws Exception {
        String[] user = logIn();
        // The coupon is read from the server's first page so the expected row can carry its exact
        // add_time and end_time, joined by "-".
        JSONObject coupon = ok(post("couponList", user[1], user[2], "page", "1")).getJSONArray("data").getJSONObject(0);
        MyGiftCertificate_Activity gifts = start(MyGiftCertificate_Activity.class);
        RecyclerView list = gifts.findViewById(R.id.certificate_list);
        // page 1 holds the one coupon; the empty page 2 must keep it and not show the empty view
        waitForFooter(list, NO_MORE);
        assertEquals(1, items(list));
        assertEquals(Arrays.asList("20元", "新人礼券", "新用户注册赠送", "有效期：",
                coupon.getString("add_time") + "-" + coupon.getString("end_time"), "未使用"), row(list, 1));
        assertEquals(View.GONE, gifts.findViewById(R.id.nodate_view).getVisibility());

        // The title bar's right icon opens CertificateDialog as an activity, and its button
        // finishes it.
        click(gifts, R.id.title_include_r_img);
        CertificateDialog dialog = follow(gifts, CertificateDialog.class);
        click(dialog, R.id.certificate_dialog_btn);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void loanRecordsListEachLoanAndItsDetail() throws Exception {
        String[] user = logIn();
        BorrowMoneyList_Activity none = start(BorrowMoneyList_Activity.class);
        final View empty = none.findViewById(R.id.nodate_view);
        // With no loans yet, the list's empty view must become visible.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });

        identify(user);
        addCard(user);
        String repaid = loan(user, true);
        String open = loan(user, false);
        // The later, still open loan is listed first at row 1 and the repaid one at row 2.
        BorrowMoneyList_Activity loans = start(BorrowMoneyList_Activity.class);
        RecyclerView list = loans.findViewById(R.id.borrowmoney_list_lrcycler);
        waitForFooter(list, NO_MORE);
        assertEquals(2, items(list));
        assertEquals(View.GONE, loans.findViewById(R.id.nodate_view).getVisibility());

        // The row and the detail's first date show the list's verify_time, which detail adds under
        // the key verify.
        JSONObject openLoan = detail(user, open);
        assertEquals(Arrays.asList("借款500元/7天", "审核时间：", openLoan.getString("verify"), "详情 >"),
                row(list, 1));
        rowView(list, 1).performClick();
        BorrowMoneyFordatails_Activity openDetail = follow(loans, BorrowMoneyFordatails_Activity.class);
        // An open loan's status field shows fixed text, while the repaid loan's field shows its
        // repay_time instead.
        waitForText(openDetail, R.id.borrowmoney_type, "尚未还款");
        assertEquals(Arrays.asList(openLoan.getString("verify"), "7", "500.00", openLoan.getString("deadline")),
                Arrays.asList(text(openDetail, R.id.borrowmoney_daozhandata), text(openDetail, R.id.borrowmoney_qixian),
                        text(openDetail, R.id.borrowmoney_money), text(openDetail, R.id.borrowmoney_huankuandata)));

        rowView(list, 2).performClick();
        BorrowMoneyFordatails_Activity repaidDetail = follow(loans, BorrowMoneyFordatails_Activity.class);
        waitForText(repaidDetail, R.id.borrowmoney_type, detail(user, repaid).getString("repay_time"));
    }

    @Test
    public void aNetworkFailureShowsTheRetryFooterAndTheRetryLoadsTheList() throws Exception {
        String[] user = logIn();
        identify(user);
        addCard(user);
        loan(user, false);
        // Expected counts follow from the data created above: one loan, one coupon, and four
        // messages.
        retry(Msg_Activity.class, R.id.list, 4);
        retry(MyGiftCertificate_Activity.class, R.id.certificate_list, 1);
        retry(BorrowMoneyList_Activity.class, R.id.borrowmoney_list_lrcycler, 1);
    }

    @Test
    public void helpCentreTabsSwitchTheTwoPages() throws Exception {
        // The screen opens on the first tab, whose page must be the one shown.
        BangZhuZhongXin_Activity help = start(BangZhuZhongXin_Activity.class);
        TabLayout tabs = help.findViewById(R.id.guanyugelinyidai_tablayout);
        ViewPager pager = help.findViewById(R.id.guanyugelinyidai_viewpager);
        assertEquals("帮助中心", text(help, R.id.title_include_c_name));
        assertEquals("借款攻略", tabs.getTabAt(0).getText().toString());
        assertTrue(shownPage(pager).contains("如何申请借款"));

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("还款指南", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertTrue(shownPage(pager).contains("如何还款"));
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(shownPage(pager).contains("如何申请借款"));
    }

    @Test
    public void feedbackIsReceivedAndAnEmptyTextGetsTheServersMessage() throws Exception {
        logIn();
        WenTiFanKui_Activity feedback = start(WenTiFanKui_Activity.class);
        // After wenti_huankuan is clicked, submitting with empty text must bring the server's
        // message and keep the screen open.
        click(feedback, R.id.wenti_huankuan);
        click(feedback, R.id.wentibtn);
        waitForToast("请填写反馈内容");
        assertFalse(feedback.isFinishing());

        ((TextView) ((ViewGroup) feedback.findViewById(R.id.wentitext)).getChildAt(0)).setText("还款后额度没有恢复");
        click(feedback, R.id.wentibtn);
        // A non-empty text is accepted and the screen finishes itself.
        waitForToast("我们已经收到您的反馈");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void inviteFriendsShowsItsPageAndTheBackIconClosesIt() throws Exception {
        YaoQingHaoYou_Activity invite = start(YaoQingHaoYou_Activity.class);
        List<String> shown = new ArrayList<>();
        texts(invite.getWindow().getDecorView(), shown);
        assertEquals("邀请好友", text(invite, R.id.title_include_c_name));
        // The collected texts serve as the failure message, so a miss shows what the screen
        // displayed.
        assertTrue(shown.toString(), shown.toString().contains("邀请码"));
        click(invite, R.id.title_include_l_fnish);
        assertTrue(invite.isFinishing());
    }

    // The screen opens while the server can't be reached; with the server back, a click on the footer loads the list.
    private void retry(Class<? extends Activity> screen, int listId, int expected) throws Exception {
        // The old port is restored in finally, so a failed assertion doesn't leave later starts
        // pointed at the closed port.
        String port = System.getProperty("http.proxyPort");
        // Binding to port 0 takes a free port, and closing it at once leaves nothing listening
        // there, so requests through that proxy port fail.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        RecyclerView list;
        try {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
            list = start(screen).findViewById(listId);
            waitForFooter(list, NET_ERROR);
            assertEquals(0, items(list));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The port is restored before this click, so the reload reaches the server and fills the
        // list.
        footer(list).performClick();
        waitForItems(list, expected);
    }

    /** A loan of 500 yuan for 7 days, approved and paid out (four messages with the repayment). */
    private static String loan(String[] user, boolean repay) throws Exception {
        // user[1] and user[2] go in as the first two arguments of each post, and user[0] is the
        // phone that the id and SMS code are looked up by.
        ok(post("borrowAct", user[1], user[2], "repayment_type", "0", "borrow_money", "500", "duration", "7"));
        // The loan just requested is looked up and moved on server-side through approval and
        // payout, without going through the app.
        String id = server.latestLoanId(user[0]);
        server.approve(id);
        server.payOut(id);
        if (repay) {
            // Repayment needs the SMS code the server sends to user[0]; lastSmsCode reads it back
            // so repayAct can pass it.
            ok(post("sendMsgCode", "", "", "phone", user[0]));
            ok(post("repayAct", user[1], user[2], "id", id, "code", server.lastSmsCode(user[0])));
        }
        return id;
    }

    /** The loan's detail as the server gives it, with the list's verify_time as "verify". */
    private static JSONObject detail(String[] user, String id) throws Exception {
        JSONObject detail = ok(post("borrowDetail", user[1], user[2], "id", id)).getJSONObject("data");
        // Only the first borrowList page is searched; if the id is not on it, no verify key is
        // added.
        for (Object loan : ok(post("borrowList", user[1], user[2], "page", "1")).getJSONArray("data")) {
            if (((JSONObject) loan).getString("id").equals(id)) detail.put("verify", ((JSONObject) loan).getString("verify_time"));
        }
        return detail;
    }

    /**
     * Besides the data, the adapter counts a header and a footer row, so 15 adapter items mean 13
     * data rows at positions 1 to 13 and the footer at 14.
     */
    private static int items(RecyclerView list) {
        return list.getAdapter().getItemCount() - 2;
    }

    private static View rowView(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition finds only rows that are laid out, so the tests call
        // this after waitForItems or waitForFooter.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> row(RecyclerView list, int position) {
        List<String> shown = new ArrayList<>();
        texts(rowView(list, position), shown);
        return shown;
    }

    private static View footer(RecyclerView list) {
        // The holder is null while the footer row is not laid out; waitForFooter treats that as
        // showing no text.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return holder == null ? null : holder.itemView;
    }

    private static void scrollToEnd(RecyclerView list) {
        // Scrolling to the footer's position is what makes the list load its next page in these
        // tests.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    private static void waitForItems(final RecyclerView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Besides the count, this waits for pending layout and adapter updates to settle,
                // so holders for the new rows exist before rowView reads them.
                return items(list) == count && !list.isLayoutRequested() && !list.hasPendingAdapterUpdates();
            }
        });
    }

    private static void waitForFooter(final RecyclerView list, final String hint) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> shown = new ArrayList<>();
                if (footer(list) != null) texts(footer(list), shown);
                // The match is exact: the hint must be the footer's only text, and a missing
                // footer gives an empty list, which never matches.
                return shown.equals(Arrays.asList(hint));
            }
        });
    }

    /** The text of the page the pager shows (pages are laid out side by side, one pager width each). */
    private static String shownPage(ViewPager pager) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Page i sits at left i times the pager width, so with width 480 and current item 1
            // the shown page is the child whose left is 480, whatever its child index.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) texts(page, shown);
        }
        return shown.toString();
    }
}
