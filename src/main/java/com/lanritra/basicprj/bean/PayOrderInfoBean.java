/*
 * Five strings with no checks, all null until set; the example sets every field except playerCode,
 * which it leaves null.
 */
package com.lanritra.basicprj.bean;

/**
 * An order as the game hands it to the host.
 */
public class PayOrderInfoBean {
    private String playerCode;
    /**
     * Kept as text, for example "6"; nothing here parses it or checks that it is a number.
     */
    private String amount;
    /**
     * The order's server, "s1" in the example, the same value the role carries as server_id.
     */
    private String serverNum;
    private String productName;
    private String productDesc;

    public String getPlayerCode() {
        return playerCode;
    }

    public void setPlayerCode(String playerCode) {
        this.playerCode = playerCode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getServerNum() {
        return serverNum;
    }

    public void setServerNum(String serverNum) {
        this.serverNum = serverNum;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }
}
