/*
 * Serializable bundle of an order mode id, outlet id and table number. It is built either all at
 * once or empty and then filled by setters.
 */
package com.welsafen.bnsquickbuy.model;

import java.io.Serializable;

public class CategoryData  implements Serializable {
    /**
     * These defaults of 0 and empty strings apply with the no-argument constructor; the
     * three-argument constructor overwrites them.
     */
    private int orderModeId = 0;
    private String outletId = "";
    private String tableNo = "";

    public CategoryData(int orderModeId, String outletId, String tableNo) {
        this.orderModeId = orderModeId;
        this.outletId = outletId;
        this.tableNo = tableNo;
    }

    public CategoryData() {

    }
    public int getOrderModeId() {
        return orderModeId;
    }

    public void setOrderModeId(int orderModeId) {
        this.orderModeId = orderModeId;
    }

    public String getOutletId() {
        return outletId;
    }

    public void setOutletId(String outletId) {
        this.outletId = outletId;
    }

    public String getTableNo() {
        return tableNo;
    }

    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }
}
