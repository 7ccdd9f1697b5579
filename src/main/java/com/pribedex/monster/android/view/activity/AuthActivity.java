/*
 * Shows the seller-application screen: a title, a two-colour agreement line, and a button that
 * opens a chat with a contact id kept in a string resource. onCreate sets the text first, then the
 * button's listener.
 */
package com.pribedex.monster.android.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.coorchice.library.SuperTextView;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.util.ActivityStack;
import com.pribedex.monster.android.util.ToastUtils;

public class AuthActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_agreement) TextView tv_agreement;
    @BindView(R.id.btn_copy) SuperTextView btn_copy;



    private void setupToolbar() {
        titleView.setText(R.string.user_item_to_seller);

        // 申请即表示同意《资质协议》
        CharSequence text = Html.fromHtml("<font color=#9B9B9B>申请即表示同意</font><font color=#4FA1FF><u>云朵资质协议</u></font>");
        // Html.fromHtml turns the font and u tags into coloured, underlined spans, so the line
        // shows in two colours with the second part underlined.
        tv_agreement.setText(text);
    }

    private void prepare() {
        btn_copy.setOnClickListener(this);
    }


    private void initPlaceholder() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_copy:
                // The chat link is started only when the messaging app's package is installed;
                // otherwise a short toast from R.string.not_install_qq is shown instead of
                // starting the intent.
                if (ActivityStack.isPackageInstalled(context, "com.tencent.mobileqq")) {
                    String url="mqqwpa://im/chat?chat_type=wpa&uin=" + getString(R.string.qq);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(context, R.string.not_install_qq, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        prepare();
        initPlaceholder();
    }
}
