/*
 * Holds one cart line as the server sends it, all values as strings, and passes it between
 * activities as a Parcelable. OrderSummaryActivity receives a list of them under "cartItemList",
 * turns each into a CartServiceBean and computes the order total from service_price and
 * service_quantity. The Parcel constructor and writeToParcel share one seven-field order.
 */
package com.taldenor.android.easyhouse.Beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of the customer's cart as the server returns it.
 */
public class ServerCartItemsBean implements Parcelable {

    private String cart_id;
    /**
     * Has a setter but no getter, so the summary screen does not copy it into its order lines.
     */
    private String service_id;
    private String service_name;
    /**
     * Parsed with Float.parseFloat on the summary screen when not empty. An empty string marks an
     * item without a numeric price.
     */
    private String service_price;
    /**
     * When non-empty, the summary screen leaves this item's amount out of the total, even if the
     * item has a price.
     */
    private String service_price_desc;
    /**
     * Parsed with Integer.parseInt and multiplied by the price; for example, "3" times "100" gives
     * 300.0.
     */
    private String service_quantity;
    private String service_desc;

    public ServerCartItemsBean() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them.
     */
    protected ServerCartItemsBean(Parcel in) {
        // Uses the same seven positions as writeToParcel, starting with cart_id.
        cart_id = in.readString();
        service_id = in.readString();
        service_name = in.readString();
        service_price = in.readString();
        service_price_desc = in.readString();
        service_quantity = in.readString();
        service_desc = in.readString();
    }

    public static final Creator<ServerCartItemsBean> CREATOR = new Creator<ServerCartItemsBean>() {
        @Override
        public ServerCartItemsBean createFromParcel(Parcel in) {
            return new ServerCartItemsBean(in);
        }

        @Override
        public ServerCartItemsBean[] newArray(int size) {
            return new ServerCartItemsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cart_id);
        dest.writeString(service_id);
        dest.writeString(service_name);
        dest.writeString(service_price);
        dest.writeString(service_price_desc);
        dest.writeString(service_quantity);
        dest.writeString(service_desc);
    }

    public String getCart_id() {
        return cart_id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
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

    public String getService_desc() {
        return service_desc;
    }

    public void setService_desc(String service_desc) {
        this.service_desc = service_desc;
    }
}
