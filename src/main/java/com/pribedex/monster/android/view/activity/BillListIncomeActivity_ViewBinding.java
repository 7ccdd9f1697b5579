/*
 * Binds BillListIncomeActivity's recycler view by id from the source view, failing if it is
 * missing or not a RecyclerView; unbind only clears the binder's reference to the activity.
 */
package com.pribedex.monster.android.view.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.monster.android.R;

public class BillListIncomeActivity_ViewBinding implements Unbinder {
    private BillListIncomeActivity target;

    @UiThread
    public BillListIncomeActivity_ViewBinding(BillListIncomeActivity target, View source) {
        this.target = target;
        target.recyclerView_bill = Utils.findRequiredViewAsType(source, R.id.recyclerView_bill, "field 'recyclerView_bill'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        this.target = null;
    }

}
