/*
 * Plain holder for one bookable service: its name, description, price and price description,
 * terms, and the main category, category and sub-category ids it belongs to. Every value is a
 * string, so callers parse the price themselves. Unlike the cart beans it does not implement
 * Parcelable, so it cannot be put in an intent as a parcelable extra.
 */
package com.taldenor.android.easyhouse.Beans;

public class ServiceBean {

    private String id;
    private String name;
    private String desc;
    private String price;
    private String price_desc;
    private String service_terms;
    /**
     * These three ids match the ones CartServiceBean has setters for, so a service's category path
     * can be copied onto a cart line.
     */
    private String main_cat_id;
    private String category_id;
    private String subcat_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice_desc() {
        return price_desc;
    }

    public void setPrice_desc(String price_desc) {
        this.price_desc = price_desc;
    }

    public String getService_terms() {
        return service_terms;
    }

    public void setService_terms(String service_terms) {
        this.service_terms = service_terms;
    }

    public String getMain_cat_id() {
        return main_cat_id;
    }

    public void setMain_cat_id(String main_cat_id) {
        this.main_cat_id = main_cat_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getSubcat_id() {
        return subcat_id;
    }

    public void setSubcat_id(String subcat_id) {
        this.subcat_id = subcat_id;
    }
}
