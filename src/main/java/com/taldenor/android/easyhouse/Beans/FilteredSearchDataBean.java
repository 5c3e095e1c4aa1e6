/*
 * Carries search result state between Android components as a Parcelable: a result string, a
 * navigation type, category and subcategory positions kept as strings, and a nested main-category
 * bean. The protected constructor reads the fields back in the same order that writeToParcel
 * writes them. CREATOR is the entry point the platform uses to rebuild an instance.
 */
package com.taldenor.android.easyhouse.Beans;

import android.os.Parcel;
import android.os.Parcelable;

public class FilteredSearchDataBean implements Parcelable {


    private String resultString;
    private String navigationtype;
    private String catpos;
    private String subcatpos;
    private MainCategoryBean mainCategoryBean;

    public FilteredSearchDataBean() {
    }

    /**
     * The read order must match writeToParcel field for field; swapping two reads would silently
     * put one string into another field.
     */
    protected FilteredSearchDataBean(Parcel in) {
        resultString = in.readString();
        navigationtype = in.readString();
        catpos = in.readString();
        subcatpos = in.readString();
        // The class loader of MainCategoryBean lets the nested Parcelable's class be found when it
        // is unparcelled.
        mainCategoryBean = in.readParcelable(MainCategoryBean.class.getClassLoader());
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    public MainCategoryBean getMainCategoryBean() {
        return mainCategoryBean;
    }

    public void setMainCategoryBean(MainCategoryBean mainCategoryBean) {
        this.mainCategoryBean = mainCategoryBean;
    }

    public String getNavigationtype() {
        return navigationtype;
    }

    public void setNavigationtype(String navigationtype) {
        this.navigationtype = navigationtype;
    }

    public String getCatpos() {
        return catpos;
    }

    public void setCatpos(String catpos) {
        this.catpos = catpos;
    }

    public String getSubcatpos() {
        return subcatpos;
    }

    public void setSubcatpos(String subcatpos) {
        this.subcatpos = subcatpos;
    }

    public static final Creator<FilteredSearchDataBean> CREATOR = new Creator<FilteredSearchDataBean>() {
        @Override
        public FilteredSearchDataBean createFromParcel(Parcel in) {
            return new FilteredSearchDataBean(in);
        }

        @Override
        public FilteredSearchDataBean[] newArray(int size) {
            return new FilteredSearchDataBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(resultString);
        parcel.writeString(navigationtype);
        parcel.writeString(catpos);
        parcel.writeString(subcatpos);
        // Passes the incoming flags on to the nested bean's own writeToParcel.
        parcel.writeParcelable(mainCategoryBean,i);


    }
}
