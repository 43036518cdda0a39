/*
 * Represents an order whose identity is its id; equals and hashCode ignore orderId and every other
 * field, so two objects with the same id but a different status still match. Amounts, counts and
 * times are strings, and the nested deal, product, seller, consignee and express objects stay null
 * until set.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** An order. */
public class Order implements Serializable {
    public String id;
    public String orderId;
    /** "WAIT_BUYER_PAY", "__CREATE__", "_TimeLimit_", "WAIT_SELLER_SEND_GOODS", "WAIT_BUYER_CONFIRM_GOODS", "TRADE_FINISHED". */
    public String status;
    public String statusText;
    /** "1" when it can be commented. */
    public String commentable;
    /** "1" when it can be refunded. */
    public String refundable;
    public String paid;
    /** "99999" for a pay-bill order. */
    public String productId;
    public String productName;
    /** Image id. */
    public String image;
    public String price;
    public String totalPrice;
    public String paidAmount;
    public String amount;
    public String quantity;
    public String count;
    /** Epoch seconds. */
    public String buyTime;
    /** Epoch seconds. */
    public String createTime;
    /** Epoch seconds. */
    public String orderTime;
    public ArrayList<CartItem> attrs;
    public String expressNo;
    public String deliveryRemark;
    public String yungouNumber;
    public String payment;
    public Deal deal;
    public Deal product;
    public Seller seller;
    public Consignee consignee;
    public Express express;

    public Order() {
    }

    /**
     * Builds an order carrying only its id, which is all that equals and hashCode need to match it
     * against a listed order, for example through indexOf.
     */
    public Order(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Order && id != null && id.equals(((Order) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
