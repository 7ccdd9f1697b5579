/*
 * Opens the wallet screens the way a user does: it launches the main screen, taps toolbar_left to
 * reach the user centre, taps an entry, and picks up each started activity with AppRunner.next.
 * Assertions compare the shown text with the amounts seeded on the stub server for two logins.
 * Alipay PayTask and AuthTask answers are set in advance with setNextResult, and a flow with no
 * answer set ends in its failure toast. sendGifts grows the list data through the API so that
 * paging can be tested. The other helpers fire a touch tap, count adapter rows, search the view
 * tree by text, wait for an AlertDialog, and read the newest bill.
 */
package com.pribedex.monster.android;

import static com.pribedex.monster.android.AppRunner.lastToast;
import static com.pribedex.monster.android.AppRunner.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.view.activity.BillListIncomeActivity;
import com.pribedex.monster.android.view.activity.ChatActivity;
import com.pribedex.monster.android.view.activity.EnjoyListActivity;
import com.pribedex.monster.android.view.activity.ProfileActivity;
import com.pribedex.monster.android.view.activity.RechargeActivity;
import com.pribedex.monster.android.view.activity.RewardsActivity;
import com.pribedex.monster.android.view.activity.UserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The wallet: recharge (balance, top-up options, Alipay order), rewards (withdrawal, payout
 * account), the bill list and the list of gifts received, opened as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Logins of seeded accounts. The amounts asserted below, such as 197.00 and 103.00, are their
     * seeded values.
     */
    private static final String SERVICER = "13800000000";   // 怪兽小助手: 197 in rewards, payout account bound
    private static final String MING = "13800000001";       // 小明: balance 103

    /**
     * withdrawalSendsTheRewards empties the 197.00 that the binding and bills tests expect, so
     * each test relies on this rule's server.
     */
    @Rule
    public final TestRule server = AppRunner.freshServer();

    @Test
    public void rechargeNeedsAnOptionAndAnUnpaidOrderLeavesTheBalance() {
        login(MING);
        UserActivity user = openUserCentre();
        RechargeActivity recharge = open(user, R.id.view_money);
        final TextView balance = (TextView) recharge.findViewById(R.id.tv_balance);
        final RecyclerView options = (RecyclerView) recharge.findViewById(R.id.recyclerView_recharge);
        // The balance and the option list load on their own, so the test waits for both before
        // asserting.
        AppRunner.waitFor(() -> balance.getText().toString().equals("103.00") && options.getAdapter() != null);
        // Six top-up options, each row showing its credit over its price.
        assertEquals(6, options.getAdapter().getItemCount());
        assertTrue(AppRunner.texts(options).contains("余额x30\n30元"));
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.view_pay).getVisibility());

        recharge.findViewById(R.id.tv_alipay).performClick();
        assertEquals("请选择充值金额！", lastToast());
        // Clearing the toasts makes the next assertion read the WeChat button's own toast, not the
        // Alipay one that is still recorded.
        ShadowToast.reset();
        recharge.findViewById(R.id.tv_wechat).performClick();
        assertEquals("请选择充值金额！", lastToast());

        // The server accepts the encoded order (a refusal would toast its message) and the Alipay
        // stand-in answers unpaid.
        tap(options, 1);
        assertTrue(options.getLayoutManager().findViewByPosition(1).isSelected());
        recharge.findViewById(R.id.tv_alipay).performClick();
        // No PayTask result was set, so the payment answers unpaid and the recharge fails.
        AppRunner.waitFor(() -> "充值失败!".equals(lastToast()));

        recharge.finish();
        RechargeActivity again = open(user, R.id.view_money);
        final TextView balanceAgain = (TextView) again.findViewById(R.id.tv_balance);
        // The balance text reads "0" until it loads. The wait ends on the loaded value, which must
        // still be 103.00.
        AppRunner.waitFor(() -> !balanceAgain.getText().toString().equals("0"));
        assertEquals("103.00", balanceAgain.getText().toString());
    }

    @Test
    public void paidRechargeReloadsTheCreditedBalanceAndHeadsTheBills() {
        login(MING);
        RechargeActivity recharge = open(openUserCentre(), R.id.view_money);
        final TextView balance = (TextView) recharge.findViewById(R.id.tv_balance);
        final RecyclerView options = (RecyclerView) recharge.findViewById(R.id.recyclerView_recharge);
        AppRunner.waitFor(() -> balance.getText().toString().equals("103.00") && options.getAdapter() != null);

        // Option 0 credits 6: with 103.00 in the account, the paid balance is 109.00 and the
        // newest bill reads +6.00.
        tap(options, 0);
        Map<String, String> paid = new HashMap<>();
        // In the Alipay SDK, resultStatus 9000 is the success status, so the app treats this order
        // as paid.
        paid.put("resultStatus", "9000");
        paid.put("result", "");
        paid.put("memo", "");
        PayTask.setNextResult(paid);
        recharge.findViewById(R.id.tv_alipay).performClick();
        AppRunner.waitFor(() -> "充值成功!".equals(lastToast()) && balance.getText().toString().equals("109.00"));

        String first = firstBill(recharge);
        assertTrue(first, first.contains("充值\n+6.00"));
    }

    @Test
    public void withdrawalSendsTheRewardsAndAnEmptyOneIsRefused() {
        login(SERVICER);
        UserActivity user = openUserCentre();
        RewardsActivity rewards = open(user, R.id.view_rewards);
        final TextView money = (TextView) rewards.findViewById(R.id.tv_money);
        // The seeded rewards of the servicer account.
        AppRunner.waitFor(() -> money.getText().toString().equals("197.00"));
        assertTrue(((TextView) rewards.findViewById(R.id.tv_tip)).getText().toString().contains("提现申请提交后预计1-3个工作日到账"));
        assertEquals(View.VISIBLE, rewards.findViewById(R.id.view_alipay_info).getVisibility());
        // Only the bound account's masked number is shown.
        assertEquals("当前支付宝帐号：138****0000", ((TextView) rewards.findViewById(R.id.tv_ali_account)).getText().toString());

        rewards.findViewById(R.id.btn_rewards).performClick();
        AlertDialog done = waitForAlert();
        assertEquals("提现申请已提交，预计1-3个工作日到账", message(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the submitted withdrawal finishes the rewards screen.
        AppRunner.waitFor(rewards::isFinishing);

        RewardsActivity again = open(user, R.id.view_rewards);
        final TextView moneyAgain = (TextView) again.findViewById(R.id.tv_money);
        // Reopened after the withdrawal, the rewards are 0.00, so the button is refused.
        AppRunner.waitFor(() -> moneyAgain.getText().toString().equals("0.00"));
        again.findViewById(R.id.btn_rewards).performClick();
        AlertDialog refused = waitForAlert();
        assertEquals("暂无可提现的收益", message(refused));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> !refused.isShowing());
        // Closing the refusal dialog leaves the screen open, unlike the success dialog.
        assertFalse(again.isFinishing());

        // The withdrawal is on the server's books.
        String first = firstBill(again);
        // Read from the second rewards screen, so the bill comes from the server and not from the
        // finished one.
        assertTrue(first, first.contains("提现\n-197.00"));
    }

    @Test
    public void unboundAccountIsOfferedBindingWhichNeedsAlipayToAuthorise() {
        login(SERVICER);
        UserActivity user = openUserCentre();
        RewardsActivity rewards = open(user, R.id.view_rewards);
        final View account = rewards.findViewById(R.id.view_alipay_info);
        AppRunner.waitFor(() -> account.getVisibility() == View.VISIBLE);

        // Unbinding needs a confirmation. The account block hides only after the server answers.
        rewards.findViewById(R.id.btn_del_bind).performClick();
        AlertDialog confirm = waitForAlert();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> "解绑成功".equals(lastToast()) && account.getVisibility() == View.GONE);

        // Not authorised by Alipay: nothing is bound.
        rewards.findViewById(R.id.btn_rewards).performClick();
        AlertDialog offer = waitForAlert();
        // Accepting the offer starts AuthTask, which answers unauthorised because no result was
        // set.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> "授权失败".equals(lastToast()));
        rewards.finish();
        RewardsActivity again = open(user, R.id.view_rewards);
        final TextView money = (TextView) again.findViewById(R.id.tv_money);
        final View accountAgain = again.findViewById(R.id.view_alipay_info);
        // Waiting for the money shows the reload has finished, so the hidden account block
        // reflects the server.
        AppRunner.waitFor(() -> money.getText().toString().equals("197.00"));
        assertEquals(View.GONE, accountAgain.getVisibility());

        // Authorised: the server binds the account the auth code stands for.
        Map<String, String> authorised = new HashMap<>();
        authorised.put("resultStatus", "9000");
        // The app passes the auth_code in this result string to the server. The server then binds
        // the account, whose masked number is asserted afterwards.
        authorised.put("result", "success=true&result_code=200&auth_code=A2b3C4&user_id=2088102000010002");
        authorised.put("memo", "");
        AuthTask.setNextResult(authorised);
        again.findViewById(R.id.btn_rewards).performClick();
        waitForAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> "绑定成功".equals(lastToast()) && accountAgain.getVisibility() == View.VISIBLE);
        assertEquals("当前支付宝帐号：138****0000", ((TextView) again.findViewById(R.id.tv_ali_account)).getText().toString());
    }

    @Test
    public void rewardBillsLoadMoreAndHelpOpensTheServicerChat() throws IOException {
        // 7 seeded bills plus 15 gifts make 22 income bills. A first page of 20 leaves 2 for the
        // load-more request.
        sendGifts(login(MING).getSessionId(), 15);   // 7 seeded + 15: two pages of the servicer's income bills
        login(SERVICER);
        RewardsActivity rewards = open(openUserCentre(), R.id.view_rewards);

        shadowOf(rewards).clickMenuItem(R.id.action_bill);
        BillListIncomeActivity bills = AppRunner.next(rewards);
        final RecyclerView list = (RecyclerView) bills.findViewById(R.id.recyclerView_bill);
        AppRunner.waitFor(() -> rows(list) == 20);
        // Scrolling to position 20 shows the load-more row, which asks for the second page.
        list.scrollToPosition(20);   // the load-more row
        AppRunner.waitFor(() -> rows(list) == 22);
        // Each gift of money 1 shows as an income bill of +1.00.
        assertTrue(AppRunner.texts(list).contains("收到怪兽口粮\n+1.00"));

        shadowOf(rewards).clickMenuItem(R.id.action_fb);
        AppRunner.waitFor(() -> shadowOf(rewards).peekNextStartedActivity() != null);
        Intent chat = shadowOf(rewards).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("im10001", chat.getStringExtra("param_account"));
    }

    @Test
    public void giftsReceivedPageAndTheSendersIconOpensTheProfile() throws IOException {
        // 6 seeded gifts plus 15 make 21, so the list loads a page of 20 and then 1 more.
        sendGifts(login(MING).getSessionId(), 15);   // 6 seeded + 15 gifts on the newest topic
        Activity main = AppRunner.launch();
        final RecyclerView topics = (RecyclerView) main.findViewById(R.id.recyclerView_content);
        AppRunner.waitFor(() -> topics.getAdapter().getItemCount() > 1);
        View newest = null;
        for (int i = 0; i < topics.getChildCount() && newest == null; i++) {
            // Looks only at laid-out rows, the first one showing #25.
            if (AppRunner.texts(topics.getChildAt(i)).contains("#25")) {
                newest = topics.getChildAt(i);
            }
        }
        newest.findViewById(R.id.tv_gifts).performClick();
        Activity detail = AppRunner.next(main);
        final View root = detail.getWindow().getDecorView();
        AppRunner.waitFor(() -> withText(root, "查看更多") != null);
        withText(root, "查看更多").performClick();
        EnjoyListActivity gifts = AppRunner.next(detail);

        final RecyclerView list = (RecyclerView) gifts.findViewById(R.id.recyclerView_enjoy);
        AppRunner.waitFor(() -> rows(list) == 20);
        list.scrollToPosition(20);
        AppRunner.waitFor(() -> rows(list) == 21);
        assertTrue(AppRunner.texts(list).contains("支持一下"));

        // Position 20 is the row that arrived with the second page. Its sender's icon opens the
        // profile.
        list.getLayoutManager().findViewByPosition(20).findViewById(R.id.img_user_icon).performClick();
        Intent profile = shadowOf(gifts).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(10002, profile.getIntExtra("param_profileID", 0));
    }

    // ---- helpers --------------------------------------------------------------------------

    /** Gifts of 1 from the session's user to the newest seeded topic (25), as another phone sends them. */
    private static void sendGifts(String session, int count) throws IOException {
        // Uses the app's own ApiClient outside any screen, so the gifts arrive the way they would
        // from another phone.
        ApiService api = ApiClient.createService(ApiService.class);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("sessionId", session);
        for (int i = 0; i < count; i++) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("postId", "25");
            params.put("enjoyConfigId", "1");
            params.put("money", "1");
            params.put("content", "");
            // Code "0" is the server's acceptance. Every gift must succeed, or the row counts
            // above won't match.
            assertEquals("0", api.postAction("https://www.service.example:8543/ironman-order/enjoy/isLogin/addEnjoy.do",
                    headers, params).execute().body().getCode());
        }
    }

    private static UserActivity openUserCentre() {
        Activity main = AppRunner.launch();
        main.findViewById(R.id.toolbar_left).performClick();
        return AppRunner.next(main);
    }

    /**
     * T is inferred from the caller's assignment, so a different started activity fails with a
     * ClassCastException there.
     */
    private static <T extends Activity> T open(Activity from, int entry) {
        from.findViewById(entry).performClick();
        return AppRunner.next(from);
    }

    /** A finger's tap on a row of the list (the app listens to the list's touches). */
    private static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // The centre of the row in the list's coordinates, where the row's left and top are
        // measured.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down at the same point, which makes a tap rather than a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.waitFor(() -> true);
    }

    private static int rows(RecyclerView list) {
        // Counts the adapter's data, not the child views, so rows that are not laid out count and
        // the load-more row does not.
        return ((BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    /**
     * Depth-first, whole-text match. Returns the first match in child order, or null.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AlertDialog waitForAlert() {
        // Both checks are needed: the latest dialog may be a non-alert dialog or an earlier alert
        // that has already closed.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the view that holds an AlertDialog's message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the bills from the screen's menu and returns the texts of the newest row. */
    private static String firstBill(Activity from) {
        shadowOf(from).clickMenuItem(R.id.action_bill);
        BillListIncomeActivity bills = AppRunner.next(from);
        final RecyclerView list = (RecyclerView) bills.findViewById(R.id.recyclerView_bill);
        // Waits for more than one item before reading position 0.
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() > 1);
        // Position 0 is the newest bill, and its texts are joined by AppRunner.texts.
        return AppRunner.texts(list.getLayoutManager().findViewByPosition(0));
    }
}
