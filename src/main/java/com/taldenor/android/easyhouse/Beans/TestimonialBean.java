/*
 * Holds a customer testimonial's title, description and customer name for display.
 */
package com.taldenor.android.easyhouse.Beans;

public class TestimonialBean {

    /**
     * Write-only through setId; nothing in this class reads it.
     */
    private String id;
    private String title;
    private String desc;
    private String customername;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCustomername() {
        return customername;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }
}
