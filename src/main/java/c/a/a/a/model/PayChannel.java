package c.a.a.a.model;

/**
 * One way to pay from the product info ("paytypes"): the channel (ctype, e.g. "alipay" or
 * "wxpay") and the pay type ("0" one-off, "1" the other kind PayManager sends as "nowwxpay").
 * The trade list shows it, PayManager pays with it and the order URL carries both values.
 */
public class PayChannel {

    private String ctype = null;

    private String paytype = null;

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getName() {
        return ctype;
    }

    public String getPayChannel() {
        return ctype;
    }

    public String getCategoryType() {
        return ctype;
    }

    public String getPayType() {
        return paytype;
    }
}
