/*
 * onCreate runs in a fixed order. It sets context and the two helpers, inflates getLayoutId(),
 * wires the optional toolbar, shows the up arrow, binds the views with ButterKnife and registers
 * the screen in ActivityStack; onDestroy undoes the dialog and the registration. Subclasses call
 * super.onCreate before touching bound views or titleView. The class also holds the one loading
 * dialog a screen shows at a time, and it opens screens or the service chat for subclasses.
 */
package com.pribedex.monster.android.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pribedex.monster.android.R;
import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.model.BaseDataModel;
import com.pribedex.monster.android.model.ServicerInfo;
import com.pribedex.monster.android.net.ApiCallback;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.util.ActivityStack;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ResponseHandler;
import com.pribedex.monster.android.view.widget.CustomToolbar;

import java.util.HashMap;

import retrofit2.Response;

/**
 * Base of every screen: sets the layout and its toolbar (R.id.toolbar_view with its title
 * R.id.toolbar_title) as the action bar, binds the views, keeps the screen in ActivityStack, and
 * offers the navigation and loading-dialog helpers the screens share.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Activity context;
    protected CustomToolbar toolbar;
    protected TextView titleView;
    protected NetworkHelper helper;
    protected EventBus eventBus;

    private Dialog loadingDialog;
    private boolean gestureEnabled = true;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        helper = new NetworkHelper(this);
        eventBus = new EventBus();
        // The layout is set before findViewById and ButterKnife.bind, because both look inside it.
        setContentView(getLayoutId());
        toolbar = findViewById(R.id.toolbar_view);
        // A layout without R.id.toolbar_view leaves toolbar and titleView null, so a subclass that
        // uses titleView needs a layout that has both views.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The built-in title is hidden because the title is shown in titleView instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            titleView = findViewById(R.id.toolbar_title);
        }
        // The up arrow is on by default; a subclass turns it off with setBackEnabled(false) after
        // super.onCreate.
        setBackEnabled(true);
        ButterKnife.bind(this);
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the screen goes away, so no dialog stays attached to a
        // destroyed window.
        dismissDialog();
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Shows the toolbar's up arrow, which closes the screen.
     */
    protected void setBackEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    /**
     * Whether the swipe-back gesture may close the screen.
     */
    protected void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow's id, so tapping it closes only this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers a receiver that only this app's own broadcasts reach: not exported from Android 13,
     * and before that guarded by the app's signature permission.
     */
    protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the flag form applies. Older versions use the permission form, so a sender
        // without that permission does not reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
        }
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void openActivityWithBundle(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // The bundle's entries are added as extras, so keys such as param_account reach the new
        // screen through getIntent().
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void openActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    /**
     * Shows a loading dialog with the message and keeps it until dismissDialog().
     */
    public Dialog showLoadingDialog(Context context, String message) {
        // Any earlier dialog is closed first, so only one is tracked and none is left open.
        dismissDialog();
        loadingDialog = ProgressDialog.show(context, null, message);
        return loadingDialog;
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so a later call starts fresh.
        loadingDialog = null;
    }

    /**
     * Opens the chat with the customer-service account the server gives this user.
     */
    public void openServicerChat() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", "" + PrefsUtils.getUserId());
        ApiClient.createService(ApiService.class)
                .postServicerInfo("https://www.app-host.example:8443/ironman-user/user/info/getServicerInfo.do", params)
                .enqueue(new ApiCallback<BaseDataModel<ServicerInfo>>(context, showLoadingDialog(context, ""), "") {
                    @Override
                    public void onResponse(Response<BaseDataModel<ServicerInfo>> response) {
                        // A "0" code lets the chain read the account through getSelleryunxin and
                        // pass it as param_account to ChatActivity.
                        if (ResponseHandler.handleResponse(context, response)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("param_account", response.body().getApiData().getData().getSelleryunxin());
                            openActivityWithBundle(ChatActivity.class, bundle);
                        }
                    }
                });
    }

    /**
     * Tells whether the device has a connected network.
     */
    public static class NetworkHelper {
        private final Context context;

        NetworkHelper(Context context) {
            // The application context is kept, so the helper does not hold on to the activity.
            this.context = context.getApplicationContext();
        }

        public boolean isNetworkAvailable() {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null service and no active network both count as offline.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }

    /**
     * Screen events: posting a screen's class closes the open screens of that class.
     */
    public static class EventBus {
        public void post(Class<?> cls) {
            // Delegates to ActivityStack, which the screens fill in onCreate and drain in
            // onDestroy.
            ActivityStack.getInstance().finishActivity(cls);
        }
    }
}
