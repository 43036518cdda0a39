package net.teldemex.tg.service.model;

/** A cloud-buy the member joined: a deal, shown as a prize is (id, title, image). */
public class YungouItem extends Prize {
}
