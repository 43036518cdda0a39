package net.teldemex.tg.service.model;

import java.io.Serializable;

/** The payment state of an order. */
public class TradeStatus implements Serializable {
    /** "TRADE_FINISHED" or "WAIT_SELLER_SEND_GOODS" once paid. */
    public String tradeStatus;
}
