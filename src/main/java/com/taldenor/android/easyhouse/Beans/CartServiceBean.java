/*
 * Holds one cart or order line as plain strings and carries it between screens as a Parcelable.
 * The Parcel constructor and writeToParcel must keep the same nine-field order, and CREATOR lets
 * Android rebuild single beans and arrays of them. OrderSummaryActivity builds these from server
 * cart items and hands them to its adapter, storing in service_price the line total rather than
 * the unit price.
 */
package com.taldenor.android.easyhouse.Beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A service with the chosen quantity, as added to the cart, and a service line of an order.
 */
public class CartServiceBean implements Parcelable {

    private String service_id;
    private String service_name;
    private String service_desc;
    /**
     * Kept as text. OrderSummaryActivity puts the line total here: unit price "250" with quantity
     * "2" gives "500.0". When the server gave no price, it copies the empty string unchanged.
     */
    private String service_price;
    private String service_price_desc;
    /**
     * Copied unchanged from the server item. On the summary screen this is the same text that was
     * parsed as a whole number for the line total.
     */
    private String service_quantity;
    /**
     * The three category ids have setters only, so in this class only writeToParcel reads them
     * back.
     */
    private String main_cat_id;
    private String category_id;
    private String subcat_id;

    public CartServiceBean() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them.
     */
    protected CartServiceBean(Parcel in) {
        // Any field added later must be read here at the same position it is written in
        // writeToParcel, or every following field shifts.
        service_id = in.readString();
        service_name = in.readString();
        service_desc = in.readString();
        service_price = in.readString();
        service_price_desc = in.readString();
        service_quantity = in.readString();
        main_cat_id = in.readString();
        category_id = in.readString();
        subcat_id = in.readString();
    }

    /**
     * Android looks up this static field by name when it unparcels the bean, for example from a
     * parcelable list extra of an intent.
     */
    public static final Creator<CartServiceBean> CREATOR = new Creator<CartServiceBean>() {
        @Override
        public CartServiceBean createFromParcel(Parcel in) {
            return new CartServiceBean(in);
        }

        @Override
        public CartServiceBean[] newArray(int size) {
            return new CartServiceBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because the bean holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(service_id);
        dest.writeString(service_name);
        dest.writeString(service_desc);
        dest.writeString(service_price);
        dest.writeString(service_price_desc);
        dest.writeString(service_quantity);
        dest.writeString(main_cat_id);
        dest.writeString(category_id);
        dest.writeString(subcat_id);
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_desc() {
        return service_desc;
    }

    public void setService_desc(String service_desc) {
        this.service_desc = service_desc;
    }

    public String getService_price() {
        return service_price;
    }

    public void setService_price(String service_price) {
        this.service_price = service_price;
    }

    public String getService_price_desc() {
        return service_price_desc;
    }

    public void setService_price_desc(String service_price_desc) {
        this.service_price_desc = service_price_desc;
    }

    public String getService_quantity() {
        return service_quantity;
    }

    public void setService_quantity(String service_quantity) {
        this.service_quantity = service_quantity;
    }

    public void setMain_cat_id(String main_cat_id) {
        this.main_cat_id = main_cat_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setSubcat_id(String subcat_id) {
        this.subcat_id = subcat_id;
    }
}
