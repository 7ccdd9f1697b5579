/*
 * First login step. The user types a phone number, and the next button is enabled only when the
 * field holds exactly 11 characters. Pressing next sends the number to the SMS endpoint; if the
 * response is accepted, it opens LoginInputCodeActivity with the number under that class's
 * phoneExtra key. Tapping the agreement line opens a web view titled with the app name. onCreate
 * turns gesture navigation off and then runs setupToolbar, prepare and initData.
 */
package com.pribedex.monster.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.pribedex.monster.android.R;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.model.BaseModel;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.util.ResponseHandler;

import retrofit2.Response;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

  @BindView(R.id.scrollView) ScrollView scrollView;
  @BindView(R.id.tv_agreement) TextView     tv_agreement;
  @BindView(R.id.ed_phone) EditText     ed_phone;
  @BindView(R.id.btn_next) ImageView    btn_next;

  /**
   * Length is the only check. Any 11 characters enable next, and any other length, including after
   * a deletion, disables it again.
   */
  TextWatcher phoneWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      if (s.length() == 11) {
        btn_next.setEnabled(true);
      } else {
        btn_next.setEnabled(false);
      }
    }
  };

  /**
   * Starts this screen from another activity with the same transition that finish uses, so
   * entering and leaving animate alike.
   */
  public static void start(Activity context) {
    context.startActivity(new Intent(context, LoginActivity.class));
    context.overridePendingTransition(R.anim.activity_publish_enter, R.anim.activity_publish_exit);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_login;
  }

  private void setupToolbar() {
    // The agreement line is HTML with two coloured spans. The second span is underlined and
    // carries the app name.
    tv_agreement.setText(Html.fromHtml("<font color=#9B9B9B>注册/登录表示同意</font><font color=#4FA1FF><u>" +
            getResources().getString(R.string.app_name) + "协议</u></font>"));
    // Stays disabled until the watcher sees 11 characters, because the field starts empty.
    btn_next.setEnabled(false);
  }

  private void prepare() {
    ed_phone.addTextChangedListener(phoneWatcher);
    btn_next.setOnClickListener(this);
    tv_agreement.setOnClickListener(this);

  }

  private void initData() {
  }

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(R.anim.activity_publish_enter, R.anim.activity_publish_exit);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_next: {
        sendSmsCode();
        break;
      }
      case R.id.tv_agreement: {
        Bundle bundle = new Bundle();
        bundle.putString("param_web_title",
                getResources().getString(R.string.app_name) + "协议");
        bundle.putString("param_web_url",
                "https://www.app-host.example/registering.html");
        openActivityWithBundle(MyWebViewActivity.class, bundle);
        break;
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setGestureEnabled(false);
    setupToolbar();
    prepare();
    initData();
  }

  private void sendSmsCode() {
    HashMap<String, Object> params = new HashMap<>();
    // Appending an empty string turns the Editable into a String.
    params.put("userMobile", ed_phone.getText() + "");
    ApiClient.createService(ApiService.class)
             .postBaseModel("https://www.app-host.example:8443/ironman-user/sms/getsms.do", params)
             .enqueue(new ApiCallback<BaseModel>(context, showLoadingDialog(context, ""), "") {
               @Override
               public void onResponse(Response<BaseModel> response) {
                 // Only an accepted response moves on. The code screen gets the number as it is in
                 // the field at this moment, read a second time.
                 if (ResponseHandler.handleResponse(context, response)) {
                   Bundle bundle = new Bundle();
                   bundle.putString(LoginInputCodeActivity.phoneExtra, ed_phone.getText() + "");
                   openActivityWithBundle(LoginInputCodeActivity.class, bundle);
                 }
               }
             });
  }
}
