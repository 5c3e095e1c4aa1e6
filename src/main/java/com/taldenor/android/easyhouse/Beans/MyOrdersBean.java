/*
 * Represents one order as Parcelable strings plus its list of ordered cart services, so it can be
 * passed between components. Reading and writing follow the same field order, with the service
 * list last.
 */
package com.taldenor.android.easyhouse.Beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MyOrdersBean implements Parcelable {

    public String orderno;
    public String orderid;
    public String address;
    public String mobile_no;
    public String schedule;
    public String total_amount;
    public String payment_method;
    public String status;

    public ArrayList<CartServiceBean> orderedServices = new ArrayList<>();

    protected MyOrdersBean(Parcel in) {
        orderno = in.readString();
        orderid = in.readString();
        address = in.readString();
        mobile_no = in.readString();
        schedule = in.readString();
        total_amount = in.readString();
        payment_method = in.readString();
        status = in.readString();
        // createTypedArrayList builds a new list from the count and items written by
        // writeTypedList, replacing the empty list that the field initializer made.
        orderedServices = in.createTypedArrayList(CartServiceBean.CREATOR);
    }

    public static final Creator<MyOrdersBean> CREATOR = new Creator<MyOrdersBean>() {
        @Override
        public MyOrdersBean createFromParcel(Parcel in) {
            return new MyOrdersBean(in);
        }

        @Override
        public MyOrdersBean[] newArray(int size) {
            return new MyOrdersBean[size];
        }
    };

    public MyOrdersBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderno);
        dest.writeString(orderid);
        dest.writeString(address);
        dest.writeString(mobile_no);
        dest.writeString(schedule);
        dest.writeString(total_amount);
        dest.writeString(payment_method);
        dest.writeString(status);
        // The list goes last, matching the constructor; each element is written through
        // CartServiceBean's own writeToParcel.
        dest.writeTypedList(orderedServices);
    }
}
