/*
 * Holds one subcategory's identifiers and name, and parcels its four string fields in a fixed
 * order shared by the constructor and writeToParcel.
 */
package com.taldenor.android.easyhouse.Beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SubCategorybean implements Parcelable {
    public SubCategorybean() {
    }

    protected SubCategorybean(Parcel in) {
        sub_cat_id = in.readString();
        sub_cat_name = in.readString();
        cat_id = in.readString();
        main_cat_id = in.readString();
    }

    public static final Creator<SubCategorybean> CREATOR = new Creator<SubCategorybean>() {
        @Override
        public SubCategorybean createFromParcel(Parcel in) {
            return new SubCategorybean(in);
        }

        @Override
        public SubCategorybean[] newArray(int size) {
            return new SubCategorybean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sub_cat_id);
        dest.writeString(sub_cat_name);
        dest.writeString(cat_id);
        dest.writeString(main_cat_id);
    }

    public String sub_cat_id;
    public String sub_cat_name;
    public String cat_id;
    public String main_cat_id;

    /**
     * This list is neither written to nor read from the parcel, so an instance rebuilt through
     * CREATOR has it null and its services must be set again.
     */
    public ArrayList<ServiceBean> serviceBeanArrayList;

}
