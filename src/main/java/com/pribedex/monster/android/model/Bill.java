/*
 * Read-only holder of one entry; amount and createTime are kept as strings and not parsed here,
 * and orderType is an int not interpreted here.
 */
package com.pribedex.monster.android.model;

/**
 * One income or expense entry of the user's order history.
 */
public class Bill {

    private String orderId;
    private String typeName;
    private String createTime;
    private int orderType;
    private String amount;

    public String getOrderId() {
        return orderId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getAmount() {
        return amount;
    }
}
