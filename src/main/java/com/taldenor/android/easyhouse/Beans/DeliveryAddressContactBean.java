/*
 * Carries one delivery address and its contact number between activities as a Parcelable, with
 * four strings written and read in the same order. OrderSummaryActivity receives it under the
 * "addressdetails" extra, shows the address and contact, and posts them as the address and
 * mobile_no fields of the order.
 */
package com.taldenor.android.easyhouse.Beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address with its contact number. The type is "default" or "additional".
 */
public class DeliveryAddressContactBean implements Parcelable {

    private String id;
    private String address;
    private String contact;
    private String type;

    public DeliveryAddressContactBean() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them.
     */
    protected DeliveryAddressContactBean(Parcel in) {
        // The four reads must stay in the order of writeToParcel: id, address, contact, type. A
        // Parcel stores values by position, so a swap would silently mix up fields.
        id = in.readString();
        address = in.readString();
        contact = in.readString();
        type = in.readString();
    }

    /**
     * Used by getParcelableExtra to rebuild the bean on the receiving side.
     */
    public static final Creator<DeliveryAddressContactBean> CREATOR = new Creator<DeliveryAddressContactBean>() {
        @Override
        public DeliveryAddressContactBean createFromParcel(Parcel in) {
            return new DeliveryAddressContactBean(in);
        }

        @Override
        public DeliveryAddressContactBean[] newArray(int size) {
            return new DeliveryAddressContactBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(address);
        dest.writeString(contact);
        dest.writeString(type);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
