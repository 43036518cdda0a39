/*
 * Has no behaviour: id, name and cityName are plain strings, and both areas and groups hold
 * CategoryGroup lists, which stay null until set.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A city: a row of the city list, and the holder of the chosen city's districts. */
public class CityInfo implements Serializable {
    public String id;
    public String name;
    public String cityName;
    public ArrayList<CategoryGroup> areas;
    public ArrayList<CategoryGroup> groups;
}
