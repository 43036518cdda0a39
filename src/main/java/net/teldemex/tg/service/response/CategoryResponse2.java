/*
 * Carries the Category list in two fields, data and categories; UserService reads it for the mixed
 * categories.
 */
package net.teldemex.tg.service.response;

import java.util.ArrayList;

import net.teldemex.tg.service.model.Category;

/** The category tree. */
public class CategoryResponse2 extends BaseResponse {
    public ArrayList<Category> data;
    public ArrayList<Category> categories;
}
