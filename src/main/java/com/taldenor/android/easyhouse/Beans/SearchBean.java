/*
 * Wraps the main-category list, which stays null until it is assigned.
 */
package com.taldenor.android.easyhouse.Beans;

import java.util.ArrayList;

public class SearchBean {


    public ArrayList<MainCategoryBean> main_cat_list;


}
