/*
 * Keeps name and code private behind getters and setters; identity rests on name alone, so regions
 * with the same name but different codes are equal.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** A province, city or district; equal when the names are. */
public class Region implements Serializable {
    private String name;
    private String code;

    public Region() {
    }

    public Region(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Renaming changes hashCode, so a region must not be renamed while it is a HashSet member or a
     * HashMap key.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Region && name != null && name.equals(((Region) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
