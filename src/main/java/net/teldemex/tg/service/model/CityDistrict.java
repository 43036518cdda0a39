/*
 * A plain holder of two on/off switches, one for email registration, and three contact strings.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** The site's contact settings. */
public class CityDistrict implements Serializable {
    public boolean enabled;
    public boolean emailRegisterEnabled;
    public String servicePhone;
    public String qq;
    public String phone;
}
