/*
 * Shows the about screen: the app's version and two rows that each open MyWebViewActivity with an
 * agreement title and page address in a Bundle. onCreate fills the version, wires the click
 * listeners, then sets the title. onClick picks the page by the tapped view's id.
 */
package com.pribedex.monster.android.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.pribedex.monster.android.R;
import com.pribedex.monster.android.util.AppUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.view_agr_user)
    FrameLayout view_agr_user;
    @BindView(R.id.view_agr_user_action)
    FrameLayout view_agr_user_action;
    @BindView(R.id.tv_app_version)
    TextView tv_app_version;


    private void showAppVersion() {
        tv_app_version.setText(AppUtils.getVersionName(context));
    }

    private void prepare() {
        view_agr_user.setOnClickListener(this);
        view_agr_user_action.setOnClickListener(this);
        // tv_app_version also gets this listener, but onClick has no case for its id, so its taps
        // end in the default branch.
        tv_app_version.setOnClickListener(this);
    }

    private void setupTitle() {
        titleView.setText(R.string.about);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_agr_user:
                Bundle bundle = new Bundle();
                bundle.putString("param_web_title", getString(R.string.agreement_user));
                bundle.putString("param_web_url", "https://www.app-portal.example/registering.html");
                openActivityWithBundle(MyWebViewActivity.class, bundle);
                break;
            case R.id.view_agr_user_action:
                // Reuses the bundle declared in the first case: switch cases share one scope, so
                // the name is visible here but must be assigned again before use.
                bundle = new Bundle();
                bundle.putString("param_web_title", getString(R.string.agreement_user_action));
                bundle.putString("param_web_url", "https://www.app-portal.example/behavior.html");
                openActivityWithBundle(MyWebViewActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helpers use bound views and titleView, none of which this class assigns itself, so
        // they run only after super.onCreate.
        super.onCreate(savedInstanceState);
        showAppVersion();
        prepare();
        setupTitle();
    }
}
