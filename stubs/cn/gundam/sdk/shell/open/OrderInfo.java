// Stand-in for the UC game SDK: the order that a pay call creates.
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    private final String orderId;
    private final float orderAmount;

    public OrderInfo(String orderId, float orderAmount) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public float getOrderAmount() {
        return orderAmount;
    }

    /** No payment method: the stand-in takes no money. */
    public int getPayWay() {
        return 0;
    }

    public String getPayWayName() {
        return "";
    }
}
