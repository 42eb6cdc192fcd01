package com.lanritra.basicprj.bean.response;

/**
 * The host server's answer to creating an order: the server's order id.
 */
public class DeepCreateResponse {
    private String orderid;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
