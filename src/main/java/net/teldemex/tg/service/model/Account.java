package net.teldemex.tg.service.model;

import java.io.Serializable;

/** The logged-in member, as /member/info returns it. */
public class Account implements Serializable {
    public String id;
}
