/*
 * Holds one category record as public strings plus a subcategory list that starts empty, not null.
 */
package com.taldenor.android.easyhouse.Beans;

import java.util.ArrayList;

public class CategoryBean {

    public String cat_id;
    public String cat_name;
    public String cat_desc;
    public String isserviceavailable;
    public String main_cat_id;

    public ArrayList<SubCategorybean> subCategories = new ArrayList<>();
}
