/*
 * A plain record of three strings: the version, its description and the download url.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** The newest app version, as /version/query answers; MoreActivity offers its download. */
public class VersionInfo implements Serializable {
    public String version;
    public String description;
    public String url;
}
