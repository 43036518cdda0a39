package net.teldemex.tg.service.model;

import java.io.Serializable;

/** The newest app version, as /version/query answers; the app passes it on unread. */
public class VersionInfo implements Serializable {
}
