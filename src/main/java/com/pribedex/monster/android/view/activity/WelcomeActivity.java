/*
 * Opens MainActivity from onCreate and finishes in the same call. The launcher screen is therefore
 * never left on the back stack behind the feed.
 */
package com.pribedex.monster.android.view.activity;

import android.os.Bundle;

import com.pribedex.monster.android.R;

/**
 * @brief 启动页
 * The launcher screen, also opened by a notification click when the app is not running. It shows
 * its layout, opens the topic feed and closes itself, so Back from the feed leaves the app.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 进入首页
        openActivity(MainActivity.class);
        // finish runs after openActivity so the next screen's start is already requested when this
        // one goes away.
        finish();
    }
}
