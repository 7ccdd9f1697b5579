/*
 * Renders each Bill as one row of the item_bill_income layout. convert casts the list item to Bill
 * and hands it to bindBill, which fills in the order number, type name, friendly date and a signed
 * amount.
 */
package com.pribedex.monster.android.view.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.model.Bill;
import com.pribedex.monster.android.util.DateUtils;

import java.util.ArrayList;

public class BillIncomeAdapter extends BaseQuickAdapter {

    public BillIncomeAdapter(@Nullable ArrayList<Bill> data) {
        super(R.layout.item_bill_income, data);
    }

    /**
     * 绑定 Bill 数据
     *
     * @param holder
     * @param bill
     */
    protected void bindBill(BaseViewHolder holder, Bill bill) {
        holder.setText(R.id.tv_orderID, "订单编号：" + bill.getOrderId());
        holder.setText(R.id.tv_type, bill.getTypeName());
        holder.setText(R.id.tv_date, DateUtils.formatFriendlyTime(bill.getCreateTime()));
        // An orderType of 0 gets a leading "+" and any other value gets "-", so an amount of 50
        // shows as "+50" or as "-50".
        String amount = bill.getOrderType() == 0 ? "+" + bill.getAmount() : "-" + bill.getAmount();
        holder.setText(R.id.tv_money, amount);

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindBill(helper, (Bill) item);
    }

}
