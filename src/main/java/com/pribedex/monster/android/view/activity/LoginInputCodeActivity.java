/*
 * Second login step. It shows the phone number passed in from LoginActivity, starts a 60-second
 * resend countdown, and enables next only when exactly 4 characters are entered. Next posts the
 * code, the phone and device details to the login endpoint. On success it saves the user, logs in
 * to the NIM chat service with the returned id and token, broadcasts and posts a login event,
 * opens CompleteActivity if the profile is incomplete, and finishes 500 ms later. The resend label
 * stays disabled while the countdown runs; once it is re-enabled, tapping it requests a new SMS
 * and restarts the timer.
 */
package com.pribedex.monster.android.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.model.BaseDataModel;
import com.pribedex.monster.android.model.BaseModel;
import com.pribedex.monster.android.model.UserInfo;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.util.Logger;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.util.UserSession;

import retrofit2.Response;

import java.util.HashMap;

public class LoginInputCodeActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Intent extra key shared with LoginActivity, which stores the phone number under it.
   */
  public static String phoneExtra = "param_phone";
  @BindView(R.id.scrollView) ScrollView scrollView;
  @BindView(R.id.tv_title) TextView     tv_title;
  @BindView(R.id.ed_code) EditText     ed_code;
  @BindView(R.id.btn_next) ImageView    btn_next;
  @BindView(R.id.tv_code_time) TextView tv_code_time;
  private String              phone;
  private CodeCountDownTimer  countDownTimer;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_login_input_code;
  }

  private void setupToolbar() {
    btn_next.setEnabled(false);
  }

  private void prepare() {
    ed_code.addTextChangedListener(codeWatcher);
    btn_next.setOnClickListener(this);
    tv_code_time.setOnClickListener(this);
    // After a one-second delay the scroll view jumps to its bottom.
    scrollView.postDelayed(new Runnable() {
      @Override
      public void run() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
      }
    }, 1000);
  }

  private void initData() {
    phone = getIntent().getStringExtra(phoneExtra);
    tv_title.setText(String.format(getResources().getString(R.string.login_code_title), phone));
    // The resend label starts disabled, and onFinish enables it again.
    tv_code_time.setEnabled(false);
    // Created once here and reused by resendSmsCode.
    if (countDownTimer == null) {
      countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
    }
    countDownTimer.start();
  }

  TextWatcher codeWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // Any 4 characters enable next, and any other length disables it.
    @Override
    public void afterTextChanged(Editable s) {
      if (s.length() == 4) {
        btn_next.setEnabled(true);
      } else {
        btn_next.setEnabled(false);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupToolbar();
    prepare();
    initData();
  }

  @Override
  protected void onDestroy() {
    // The countdown would go on touching this screen's views after it is gone.
    countDownTimer.cancel();
    super.onDestroy();
  }

  private void login() {
    HashMap<String, Object> params = new HashMap<>();
    params.put("smsCode", ed_code.getText() + "");
    params.put("phone", phone);
      // Device type joins the brand and model with an underscore. The version is the release
      // string with "Android" in front.
      params.put("deviceType", Build.BRAND + "_" + Build.MODEL);
      params.put("deviceVersion", "Android" + Build.VERSION.RELEASE);
    ApiClient.createService(ApiService.class)
             .postUserInfo("https://www.app-host.example:8443/ironman-user/user/login.do", params)
             .enqueue(new ApiCallback<BaseDataModel<UserInfo>>(context, showLoadingDialog(context, ""),
                     "") {
               @Override
               public void onResponse(Response<BaseDataModel<UserInfo>> response) {
                 if (ResponseHandler.handleResponse(context, response)) {
                   UserInfo userInfo = response.body().getApiData().getData();
                   UserSession.saveUserInfo(context, userInfo, 3);
                   Logger.info("login getYunxinId:" + userInfo.getYunxinId());
                   // Chat login runs asynchronously. Its outcome only reaches loginCallback's logs
                   // and does not hold up the steps below.
                   loginYunxin(new LoginInfo(userInfo.getYunxinId(), userInfo.getYunxinToken()));
                   sendBroadcast(new Intent("pribedex_action_userinfo_login"));
                   // The event posted is the LoginActivity class object itself.
                   eventBus.post(LoginActivity.class);

                   // When the profile is incomplete, CompleteActivity opens, and this screen still
                   // finishes afterwards.
                   if (!UserSession.isPerfected(context)) {
                     openActivity(CompleteActivity.class);
                   }
                   // finish runs 500 ms later instead of at once.
                   new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                       finish();
                     }
                   }, 500);
                 }
               }
             });
  }

  private void resendSmsCode() {
    HashMap<String, Object> params = new HashMap<>();
    params.put("userMobile", phone);
    ApiClient.createService(ApiService.class)
             .postBaseModel("https://www.app-host.example:8443/ironman-user/sms/getsms.do", params)
             .enqueue(new ApiCallback<BaseModel>(context, showLoadingDialog(context, ""), "") {
               @Override
               public void onResponse(Response<BaseModel> response) {
                 // Only an accepted resend restarts the countdown, and its first tick disables the
                 // label again.
                 if (ResponseHandler.handleResponse(context, response)) {
                   if (countDownTimer == null) {
                     countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
                   }
                   countDownTimer.start();
                 }
               }
             });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_next: {
        login();
        break;
      }
      case R.id.tv_code_time: {
        resendSmsCode();
        break;
      }
    }
  }

  private class CodeCountDownTimer extends CountDownTimer {

    public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long l) {
      tv_code_time.setEnabled(false);
      tv_code_time.setText(l / 1000 + "s后重发");
    }

    @Override
    public void onFinish() {
      tv_code_time.setText(R.string.login_code_again);
      tv_code_time.setEnabled(true);
    }
  }

  /**
   * Only logs the outcome of the chat login. Neither success nor failure changes the screen.
   */
  RequestCallback<LoginInfo> loginCallback = new RequestCallback<LoginInfo>() {

    @Override
    public void onSuccess(LoginInfo param) {
      onLoginSuccess(param);
    }

    public void onLoginSuccess(LoginInfo param) {
      Log.e("yunxinRegActivity", "登录成功");
    }

    @Override
    public void onFailed(int code) {
      Log.e("RegActivity", "yunxin登录失败 code:" + code);
    }

    @Override
    public void onException(Throwable exception) {
      Log.e("yunxinRegActivity", "登录异常");
    }
  };

  public void loginYunxin(LoginInfo loginInfo) {
    NIMClient.getService(AuthService.class).login(loginInfo).setCallback(loginCallback);
  }
}
