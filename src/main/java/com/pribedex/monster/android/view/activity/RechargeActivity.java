/*
 * Shows the account balance and a three-column grid of top-up amounts, lets the user pick one and
 * pays for it through the Alipay SDK. onCreate sets up the grid, wires the click listeners, then
 * requests the balance and the amount list; the list response replaces rechargeList and reveals
 * the pay section. Tapping an amount records selectedIndex and selectedRecharge, which
 * requestPayOrder reads to build an encrypted order request. The server's order string goes to
 * PayTask on a pool thread, and the result returns through payHandler on the main thread, where
 * success broadcasts a user-info change and reloads the balance.
 */
package com.pribedex.monster.android.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.coorchice.library.SuperTextView;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.util.CipherUtil;
import com.pribedex.monster.android.util.HashUtil;
import com.pribedex.monster.android.util.Logger;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.util.ScreenUtils;
import com.pribedex.monster.android.util.StringUtils;
import com.pribedex.monster.android.util.ThreadUtils;
import com.pribedex.monster.android.util.ToastUtils;
import com.pribedex.monster.android.model.BaseDataModel;
import com.pribedex.monster.android.model.BaseModelJson;
import com.pribedex.monster.android.model.PayResult;
import com.pribedex.monster.android.model.Recharge;
import com.pribedex.monster.android.model.RechargeItemModel;
import com.pribedex.monster.android.model.UserMoney;
import com.pribedex.monster.android.view.adapter.RechargeAdapter;
import com.pribedex.monster.android.view.widget.SpaceItemDecoration;

import com.google.gson.JsonObject;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.recyclerView_recharge)
    RecyclerView recyclerView_recharge;
    @BindView(R.id.tv_balance)
    TextView tv_balance;
    @BindView(R.id.view_pay)
    LinearLayout view_pay;
    @BindView(R.id.tv_wechat)
    SuperTextView tv_wechat;
    @BindView(R.id.tv_alipay)
    SuperTextView tv_alipay;

    /**
     * Starts empty and is replaced as a whole by the server's list; the same list object is handed
     * to the adapter, and the item click listener indexes into it by adapter position.
     */
    private ArrayList<Recharge> rechargeList = new ArrayList<>();

    //选择的充值项
    private int selectedIndex = 0;
    /**
     * Set only by an item tap, so it stays null until the user picks an amount; onClick refuses to
     * pay while it is null.
     */
    private Recharge selectedRecharge;

    //充值方式
    private int payType = 0;

    /**
     * Built during construction on the main thread, so results posted from the pool thread in
     * requestPayOrder are handled on the main thread. Only what == 0 is handled, and msg.obj must
     * then be the map returned by PayTask.payV2.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();


                    Logger.info("pay resultStatus:" + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showPayResult(1);
                    } else {
                        showPayResult(0);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Takes 1 for success and any other value for failure. On success it broadcasts
     * pribedex_action_userinfo_change so receivers elsewhere can refresh, then reloads this
     * screen's balance before showing the toast.
     */
    private void showPayResult(int result) {
        if (result == 1) {
            //向用户信息更新广播
            Intent intent = new Intent("pribedex_action_userinfo_change");
            sendBroadcast(intent);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUserMoney();
                    ToastUtils.showToast(RechargeActivity.this.context, "充值成功!", Toast.LENGTH_SHORT);
                }
            });

        } else {
            ToastUtils.showToast(context, "充值失败!", Toast.LENGTH_SHORT);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    private void setupToolbar() {
        titleView.setText(R.string.user_item_money);
        // Three columns, with vertical scrolling turned off on the grid itself, so it shows every
        // option at once instead of scrolling on its own.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView_recharge.setLayoutManager(gridLayoutManager);
        // Passes 5 dp, converted to pixels for the screen density, as both spacing values of the
        // decoration.
        recyclerView_recharge.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(5f), ScreenUtils.dpToPx(5f)));
    }

    private void prepare() {
        tv_wechat.setOnClickListener(this);
        tv_alipay.setOnClickListener(this);

        // Selection is single-choice: the old item is cleared and redrawn before the tapped one is
        // marked, so at most two rows are rebound. With item 0 selected, tapping position 2 clears
        // item 0, marks item 2 and sets selectedRecharge to rechargeList.get(2); tapping the same
        // item again only re-marks it.
        recyclerView_recharge.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // selectedIndex starts at 0 before any tap, so the first tap on any other position
                // also clears and redraws item 0.
                if (selectedIndex != position) {
                    rechargeList.get(selectedIndex).setSelected(false);
                    adapter.notifyItemChanged(selectedIndex);
                }
                selectedIndex = position;
                rechargeList.get(position).setSelected(true);
                adapter.notifyItemChanged(position);

                selectedRecharge = rechargeList.get(selectedIndex);
            }
        });
    }

    /**
     * The two requests are independent; neither waits for the other's response.
     */
    private void loadData() {

        loadUserMoney();

        loadRechargeList();
    }

    /**
     * Sends the stored session id in params and an empty postParams map. On success the new list
     * gets a fresh RechargeAdapter, and view_pay is made visible only when the list has at least
     * one entry; nothing here hides it again.
     */
    private void loadRechargeList() {
        String sessionId = PrefsUtils.getSession();

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionId", sessionId);

        HashMap<String, Object> postParams = new HashMap<>();

        ApiClient.createService(ApiService.class)
                .postServicerInfo("https://api.example:8543/ironman-order/isLogin/userRecharge/getTopUpList.do", params, postParams)
                .enqueue(new ApiCallback<BaseDataModel<RechargeItemModel>>(context, true, "") {
                    @Override
                    public void onResponse(Response<BaseDataModel<RechargeItemModel>> response) {
                        if (ResponseHandler.handleResponse(RechargeActivity.this.context, response)) {
                            RechargeItemModel itemModel = response.body().getApiData().getData();
                            rechargeList = itemModel.getRecharges();

                            recyclerView_recharge.setAdapter(new RechargeAdapter(rechargeList));

                            if (rechargeList.size() > 0) {
                                view_pay.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Requires selectedRecharge to be non-null, which onClick checks first. The JSON body carries
     * money, topUpId, payType as a string and a cipher digest, and the whole JSON text is
     * encrypted by CipherUtil and sent as the single body field.
     */
    private void requestPayOrder() {
        String sessionId = PrefsUtils.getSession();

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionId", sessionId);

        // The digest input is built from the user id, the money, the literal "top-up" and the
        // recharge id in exactly this order; changing the order or the literal changes the digest.
        String cipher = HashUtil.digest(PrefsUtils.getUserId() + selectedRecharge.getMoney() + "top-up" + selectedRecharge.getId());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("money", selectedRecharge.getMoney());
            jsonObject.put("topUpId", selectedRecharge.getId());
            jsonObject.put("payType", "" + payType);
            jsonObject.put("cipher", cipher);
        } catch (JSONException e) {
        }

        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("body", CipherUtil.encrypt(jsonObject.toString()));

        ApiClient.createService(ApiService.class)
                .postJson("https://api.example:8543/ironman-order/isLogin/userRecharge/rechargeMoney.do", params, postParams)
                .enqueue(new ApiCallback<BaseModelJson>(context, true, "") {
                    @Override
                    public void onResponse(Response<BaseModelJson> response) {
                        if (ResponseHandler.handleResponse(RechargeActivity.this.context, response)) {
                            // A JSON null payload or an empty data string ends the flow without
                            // any message; otherwise data must hold the order string passed to the
                            // SDK.
                            JsonObject result = response.body().getApiData();
                            Logger.info("orderInfo result:" + result);
                            if (result.isJsonNull()) {
                                return;
                            }
                            String orderInfo = result.get("data").getAsString();
                            Logger.info("orderInfo:" + orderInfo);

                            if (StringUtils.isEmpty(orderInfo)) {
                                return;
                            }
                            // payV2 waits until the payment finishes, so it runs on a pool thread,
                            // and its result map is sent to payHandler with what = 0, the only
                            // code that handler acts on.
                            ThreadUtils.getThreadPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(RechargeActivity.this.context);
                                    Map<String, String> payResult = alipay.payV2(orderInfo, true);
                                    Logger.info("result:" + payResult);

                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = payResult;
                                    payHandler.sendMessage(msg);
                                }
                            });
                        }
                    }
                });

    }

    /**
     * Requests the balance with type "0" and passes false to ApiCallback, unlike the list and
     * order requests here, which pass true. Called at start-up and again after a successful
     * payment.
     */
    private void loadUserMoney() {
        String sessionId = PrefsUtils.getSession();

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionId", sessionId);

        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("type", "0");

        ApiClient.createService(ApiService.class)
                .postUserMoney("https://api.example:8543/ironman-order/userAccount/isLogin/getUserMoney.do", params, postParams)
                .enqueue(new ApiCallback<BaseDataModel<UserMoney>>(context, false, "") {
                    @Override
                    public void onResponse(Response<BaseDataModel<UserMoney>> response) {
                        if (ResponseHandler.handleResponse(RechargeActivity.this.context, response)) {
                            UserMoney userMoney = response.body().getApiData().getData();
                            tv_balance.setText(StringUtils.formatMoney(userMoney.getAllMoney()));
                        }
                    }
                });
    }

    /**
     * Any pay button first needs a picked amount. tv_alipay sets payType 0 and starts
     * requestPayOrder; tv_wechat only records payType 1 and sends no request.
     */
    @Override
    public void onClick(View v) {
        if (selectedIndex == -1 || selectedRecharge == null) {
            ToastUtils.showToast(context, "请选择充值金额！", Toast.LENGTH_SHORT);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_wechat: {
                payType = 1;
                break;
            }
            case R.id.tv_alipay: {
                payType = 0;

                requestPayOrder();
                break;
            }
        }
    }

    /**
     * The grid needs its layout manager before the list response can set an adapter, and the
     * listeners are wired before any data arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();

        prepare();

        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recharge, menu);
        return true;
    }

    /**
     * action_bill opens BillListIncomeActivity with param_type 0; RewardsActivity opens the same
     * screen with 1.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_bill:{
                Bundle bundle = new Bundle();
                bundle.putInt("param_type", 0);
                openActivityWithBundle(BillListIncomeActivity.class, bundle);
                return true;
            }
            case R.id.action_fb: {
                openServicerChat();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
