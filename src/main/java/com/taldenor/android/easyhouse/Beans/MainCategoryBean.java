/*
 * Holds a main category's id, name and icon as strings, plus an in-memory list of its categories.
 * Only the three strings travel through a Parcel, written and read in the same order by
 * writeToParcel and the Parcel constructor.
 */
package com.taldenor.android.easyhouse.Beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MainCategoryBean implements Parcelable {

    private String id;
    private String name;
    private String icon;

    /**
     * Not written to the parcel, so it is null after a parcel round trip.
     */
    public ArrayList<CategoryBean> categoryBeanArrayList;

    public MainCategoryBean() {
    }

    /**
     * Reads the three strings in the order writeToParcel writes them.
     */
    protected MainCategoryBean(Parcel in) {
        // The reading order must match writeToParcel, since a Parcel stores values by position,
        // not by name.
        id = in.readString();
        name = in.readString();
        icon = in.readString();
    }

    /**
     * The static field Android uses to rebuild this bean, or an array of them, from a Parcel.
     */
    public static final Creator<MainCategoryBean> CREATOR = new Creator<MainCategoryBean>() {
        @Override
        public MainCategoryBean createFromParcel(Parcel in) {
            return new MainCategoryBean(in);
        }

        @Override
        public MainCategoryBean[] newArray(int size) {
            return new MainCategoryBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(icon);
    }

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
