/*
 * Every outcome runs finish() first, which hides whichever loading indicator this callback was
 * given. It then takes one path: onResponse(Response) for a 2xx status, or one of the error hooks
 * followed by onError(). Subclasses implement onResponse(Response) and may override the hooks; the
 * default error hooks show a short toast, and two of them also log. A 2xx status says nothing
 * about the envelope's code, so subclasses check that themselves, as through ResponseHandler.
 */
package com.pribedex.monster.android.net;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.pribedex.monster.android.R;
import com.pribedex.monster.android.util.Logger;
import com.pribedex.monster.android.util.ToastUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that first ends the request's loading dialog or refresh circle, then splits
 * the outcome: an HTTP 2xx answer, a server error, a network error or an unexpected error.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    protected Context context;
    /**
     * At most one of dialog and refreshLayout is set, depending on the constructor used; finish()
     * allows either to be null.
     */
    private Dialog dialog;
    private SwipeRefreshLayout refreshLayout;

    public ApiCallback(Context context, Dialog dialog, String message) {
        this.context = context;
        this.dialog = dialog;
    }

    public ApiCallback(Context context, SwipeRefreshLayout refreshLayout, String message) {
        this.context = context;
        this.refreshLayout = refreshLayout;
    }

    /**
     * @param showLoading true shows a loading dialog with the message until the answer comes
     */
    public ApiCallback(Context context, boolean showLoading, String message) {
        this.context = context;
        if (showLoading) {
            // The dialog is shown inside the constructor, so context must be able to host a dialog
            // window, as an activity context does.
            dialog = ProgressDialog.show(context, null, message);
        }
    }

    public abstract void onResponse(Response<T> response);

    public void onServerError(Response<?> response) {
        Logger.info("serverError:" + response.code() + "--" + response.message());
        ToastUtils.showToast(context, R.string.request_out_time, Toast.LENGTH_SHORT);
    }

    public void onNetworkError(IOException e) {
        ToastUtils.showToast(context, R.string.no_network, Toast.LENGTH_SHORT);
    }

    public void onUnexpectedError(Throwable t) {
        Logger.info("unexpectedError:" + t.getMessage());
        ToastUtils.showToast(context, R.string.request_out_time, Toast.LENGTH_SHORT);
    }

    /**
     * Called after a server, network or unexpected error has been handled: the request brought no
     * answer to use.
     */
    public void onError() {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        finish();
        if (response.isSuccessful()) {
            // onError() is not called on success, so a subclass that needs a common closing step
            // handles both paths.
            onResponse(response);
        } else {
            onServerError(response);
            onError();
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        finish();
        if (t instanceof IOException) {
            onNetworkError((IOException) t);
        } else {
            onUnexpectedError(t);
        }
        onError();
    }

    private void finish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
