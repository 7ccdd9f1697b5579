/*
 * Shows the user's reward balance and withdraws it to a bound Alipay account. onCreate loads the
 * balance with type "1"; the response sets money, alipayBound, the bound-account label and the
 * tips. The withdraw button either sends the full money as an encrypted withdrawal request or,
 * when no account is bound, fetches a sign string, runs AuthTask on a pool thread and hands the
 * auth code from authHandler to bindAlipay, which reloads the balance. Unbinding goes through a
 * confirm dialog to deleteAlipayBinding, which hides the account row on success.
 */
package com.pribedex.monster.android.view.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alipay.sdk.app.AuthTask;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.net.SessionParams;
import com.pribedex.monster.android.util.CipherUtil;
import com.pribedex.monster.android.util.HashUtil;
import com.pribedex.monster.android.util.Logger;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.util.StringUtils;
import com.pribedex.monster.android.util.ThreadUtils;
import com.pribedex.monster.android.util.ToastUtils;
import com.pribedex.monster.android.model.AuthResult;
import com.pribedex.monster.android.model.BaseDataModel;
import com.pribedex.monster.android.model.BaseModel;
import com.pribedex.monster.android.model.BaseModelJson;
import com.pribedex.monster.android.model.UserMoney;

import com.google.gson.JsonObject;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardsActivity extends BaseActivity implements View.OnClickListener{

    @BindView(R.id.tv_tip)
    TextView tv_tip;
    @BindView(R.id.tv_money)
    TextView tv_money;
    @BindView(R.id.btn_rewards)
    TextView btn_rewards;
    @BindView(R.id.view_alipay_info)
    RelativeLayout view_alipay_info;
    @BindView(R.id.tv_ali_account)
    TextView tv_ali_account;
    @BindView(R.id.btn_del_bind)
    TextView btn_del_bind;

    /**
     * Last balance from the server, 0 until the first load returns; applyWithdrawal always asks
     * for this full amount.
     */
    private float money;
    /**
     * Decides whether the withdraw button withdraws or starts binding; reset on every balance load
     * and set true only when the response has a non-empty alipay id.
     */
    private boolean alipayBound;

    /**
     * Built during construction on the main thread, so auth results posted from the pool thread in
     * startAlipayAuth are handled there. A null obj counts as a failed authorization before any
     * parsing, and only a successful result passes its auth code to bindAlipay.
     */
    private Handler authHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    if (msg.obj == null) {
                        ToastUtils.showToast(context, "授权失败", Toast.LENGTH_SHORT);
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        String authCode = authResult.getAuthCode();
                        Logger.info("authCode Value: " + authCode);

                        bindAlipay(authCode);
                    } else {
                        // 其他状态值则为授权失败
                        ToastUtils.showToast(context, "授权失败", Toast.LENGTH_SHORT);
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * Sends the auth code with the shared session params and shows a loading dialog while waiting.
     * On success it toasts the server's message and reloads the balance; that reload is what sets
     * alipayBound and shows the account row.
     */
    private void bindAlipay(String authCode) {
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("authCode", authCode);

        ApiClient.createService(ApiService.class)
                .postUpdate("https://api.example:8543/ironman-order/isLogin/alipay/bindAlipay.do", SessionParams.getSessionParams(), postParams)
                .enqueue(new ApiCallback<BaseModel>(context, showLoadingDialog(context, ""), "") {
                    @Override
                    public void onResponse(Response<BaseModel> response) {
                        if (ResponseHandler.handleResponse(RewardsActivity.this.context, response)) {
                            BaseModel model = response.body();

                            String msg = model.getMsg();

                            ToastUtils.showToast(RewardsActivity.this.context, msg, Toast.LENGTH_SHORT);

                            loadUserMoney();
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rewards;
    }

    private void setupToolbar() {
        titleView.setText(R.string.user_item_rewards);
    }

    private void prepare() {
        btn_rewards.setOnClickListener(this);
        btn_del_bind.setOnClickListener(this);
    }

    private void loadData() {
        loadUserMoney();
    }

    /**
     * Sends type "1" to the same endpoint RechargeActivity calls with "0". Each response
     * overwrites money and recomputes alipayBound from scratch.
     */
    private void loadUserMoney() {
        String sessionId = PrefsUtils.getSession();

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionId", sessionId);

        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("type", "1");

        ApiClient.createService(ApiService.class)
                .postUserMoney("https://api.example:8543/ironman-order/userAccount/isLogin/getUserMoney.do", params, postParams)
                .enqueue(new ApiCallback<BaseDataModel<UserMoney>>(context, false, "") {
                    @Override
                    public void onResponse(Response<BaseDataModel<UserMoney>> response) {
                        if (ResponseHandler.handleResponse(RewardsActivity.this.context, response)) {
                            UserMoney userMoney = response.body().getApiData().getData();
                            money = userMoney.getAllMoney();
                            tv_money.setText(StringUtils.formatMoney(money));

                            // Reset before checking so an account removed on the server reads as
                            // unbound; the account row itself is hidden only by
                            // deleteAlipayBinding.
                            alipayBound = false;
                            //当前已绑定的支付宝id
                            if (!StringUtils.isEmpty(userMoney.getAlipayId())) {
                                alipayBound = true;
                                view_alipay_info.setVisibility(View.VISIBLE);
                                tv_ali_account.setText("当前支付宝帐号：" + userMoney.getAlipayNick());
                            }

                            //提示
                            String[] tips = userMoney.getTips();
                            // Each tip is followed by two line breaks, so tips ["A", "B"] become
                            // "A\n\nB\n\n" with a trailing gap. A null or empty array leaves the
                            // previous tip text in place.
                            if (tips != null && tips.length > 0){
                                StringBuffer tipStr = new StringBuffer();
                                for (String t: tips) {
                                    tipStr.append(t + "\n\n");
                                }
                                tv_tip.setText("" + tipStr);
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server for the sign string that authV2 needs; the key sent is HashUtil.digest of a
     * fixed literal. A null Dialog is passed, so no loading dialog is shown here.
     */
    private void startAlipayAuth() {

        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("key", HashUtil.digest("YOUR_SIGN_KEY"));

        ApiClient.createService(ApiService.class)
                .postJsonAction("https://api.example:8543/ironman-order/isLogin/alipay/getLoginSign.do", SessionParams.getSessionParams(), postParams)
                .enqueue(new ApiCallback<BaseModelJson>(context, (Dialog) null, "") {
                    @Override
                    public void onResponse(Response<BaseModelJson> response) {
                        if (ResponseHandler.handleResponse(RewardsActivity.this.context, response)) {
                            JsonObject result = response.body().getApiData();
                            Logger.info("result:" + result);
                            // A JSON null payload or an empty data string ends the flow without
                            // any message to the user.
                            if (result.isJsonNull()) {
                                return;
                            }
                            String signResult= result.get("data").getAsString();
                            Logger.info("result data:" + signResult);

                            if (StringUtils.isEmpty(signResult)) {
                                return;
                            }
                            // authV2 waits until the user finishes authorizing, so it runs on a
                            // pool thread; its result map goes to authHandler with what = 0.
                            ThreadUtils.getThreadPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    AuthTask authTask = new AuthTask(RewardsActivity.this.context);
                                    Map<String, String> result = authTask.authV2(signResult, true);

                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = result;
                                    authHandler.sendMessage(msg);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Sends an empty body with the session params. The message is read before the check so it can
     * be shown either way: as a toast, with the account row hidden and alipayBound cleared, on
     * success, or in a dialog whose OK button only closes it on failure.
     */
    private void deleteAlipayBinding() {

        HashMap<String, Object> postParams = new HashMap<>();

        ApiClient.createService(ApiService.class)
                .postDelete("https://api.example:8543/ironman-order/isLogin/alipay/deleteAlipay.do", SessionParams.getSessionParams(), postParams)
                .enqueue(new ApiCallback<BaseModel>(context, showLoadingDialog(context, ""), "") {
                    @Override
                    public void onResponse(Response<BaseModel> response) {

                        String msg = response.body().getMsg();

                        if (ResponseHandler.handleResponseSilently(RewardsActivity.this.context, response)) {
                            ToastUtils.showToast(RewardsActivity.this.context, msg, Toast.LENGTH_SHORT);

                            alipayBound = false;
                            view_alipay_info.setVisibility(View.GONE);
                        }else {
                            AlertDialog dialog = new AlertDialog.Builder(RewardsActivity.this.context).setMessage(msg)
                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .create();
                            dialog.show();
                        }

                    }
                });
    }

    /**
     * Withdraws the full loaded money. The leading "" in the digest input forces string
     * concatenation, so user id 42 and money 12.5 hash the text "4212.5apply_withdrawal"; money is
     * sent as its text form too, e.g. "12.5", or "0.0" before any load.
     */
    private void applyWithdrawal() {

        String cipher = HashUtil.digest("" + PrefsUtils.getUserId() + money + "apply_withdrawal");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("money", ""+money);
            jsonObject.put("cipher", cipher);
        } catch (JSONException e) {
        }

        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("body", CipherUtil.encrypt(jsonObject.toString()));

        ApiClient.createService(ApiService.class)
                .postSubmit("https://api.example:8543/ironman-order/isLogin/withdrawals/applyWithdrawals.do", SessionParams.getSessionParams(), postParams)
                .enqueue(new ApiCallback<BaseModel>(context, showLoadingDialog(context, ""), "") {
                    @Override
                    public void onResponse(Response<BaseModel> response) {

                        String msg = response.body().getMsg();

                        // On success the dialog titled rewards_succ_tip shows the server message
                        // and closes the screen when OK is tapped; on failure a plain dialog shows
                        // the message and the screen stays open.
                        if (ResponseHandler.handleResponseSilently(RewardsActivity.this.context, response)) {
                            AlertDialog dialog = new AlertDialog.Builder(RewardsActivity.this.context)
                                    .setTitle(R.string.rewards_succ_tip)
                                    .setMessage(msg)
                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            RewardsActivity.this.finish();
                                        }
                                    })
                                    .create();
                            dialog.show();
                        }else {
                            AlertDialog dialog = new AlertDialog.Builder(RewardsActivity.this.context).setMessage(msg)
                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .create();
                            dialog.show();
                        }

                    }
                });
    }

    /**
     * With no bound account, btn_rewards offers to start authorization; binding then reloads the
     * balance but does not withdraw, so the user presses again once alipayBound is true.
     * btn_del_bind always asks for confirmation before calling deleteAlipayBinding.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rewards: {
                if (!alipayBound) {
                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setMessage(R.string.alipay_un_bind)
                            .setNegativeButton(R.string.btn_cancel, null)
                            .setPositiveButton(R.string.to_bind, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startAlipayAuth();
                                }
                            })
                            .create();

                    dialog.show();
                } else {
                    applyWithdrawal();
                }
                break;
            }
            case R.id.btn_del_bind: {
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setMessage(R.string.del_bind_sure)
                        .setNegativeButton(R.string.btn_cancel, null)
                        .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAlipayBinding();
                            }
                        })
                        .create();

                dialog.show();
                break;
            }
        }
    }

    /**
     * Listeners are wired before the balance request so the buttons work as soon as the response
     * sets alipayBound and money.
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
     * action_bill opens BillListIncomeActivity with param_type 1; RechargeActivity opens it with
     * 0.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_bill:{
                Bundle bundle = new Bundle();
                bundle.putInt("param_type", 1);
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
