/*
 * Payment request built from six strings. Notify URL and pay channel are added by setters and stay
 * null and 0 until set.
 */
package com.taltevel.helper.model;

/**
 * 支付参数
 */
public class PayParams {
    private String amount;
    private String customInfo;
    /**
     * productName, productDesc, notifyUrl and payChannel have no getters in this class.
     */
    private String productName;
    private String productId;
    private String productDesc;
    /**
     * The goods count is kept as text, exactly as passed in.
     */
    private String goodsNum;
    private String notifyUrl;
    private int payChannel;

    public PayParams(String amount, String customInfo, String productName, String productId, String productDesc,
                     String goodsNum) {
        this.amount = amount;
        this.customInfo = customInfo;
        this.productName = productName;
        this.productId = productId;
        this.productDesc = productDesc;
        this.goodsNum = goodsNum;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public String getAmount() {
        return amount;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * 透传参数，即调用方传入的customInfo
     */
    public String getAttach() {
        return customInfo;
    }
}
