/*
 * Holds label layout settings as strings (font codes, top and left offsets, per-page item limits
 * and a column count), with defaults set in the field initializers. PrinterInfoHelper loads an
 * instance from MMKV under SP_KEY_PRINTER_CONFIG, falls back to a new one with these defaults, and
 * toInt turns a stored string into a number.
 */
package com.fenvilin.print;

import android.text.TextUtils;

/**
 * 打印机配置项
 */
public class PrinterConfig {

    private String customerFont = "3";
    private String projectNameFont = "2";
    private String specsNameFont = "2";

    private String labelFont = "1";

    private String topSpace = "0";

    private String leftSpace = "25";

    /**
     * Stored as text like every field here, so callers convert with toInt, where an empty value
     * reads as 0.
     */
    private String pageMaxOrderItemSize = "22";

    private String secondPageMaxOrderItemSize = "28";

    private String specsColumnCount = "2";

    public String getSpecsColumnCount() {
        return specsColumnCount;
    }

    public void setSpecsColumnCount(String specsColumnCount) {
        this.specsColumnCount = specsColumnCount;
    }

    public String getSecondPageMaxOrderItemSize() {
        return secondPageMaxOrderItemSize;
    }

    public void setSecondPageMaxOrderItemSize(String secondPageMaxOrderItemSize) {
        this.secondPageMaxOrderItemSize = secondPageMaxOrderItemSize;
    }

    public String getPageMaxOrderItemSize() {
        return pageMaxOrderItemSize;
    }

    public void setPageMaxOrderItemSize(String pageMaxOrderItemSize) {
        this.pageMaxOrderItemSize = pageMaxOrderItemSize;
    }

    public String getLabelFont() {
        return labelFont;
    }

    public void setLabelFont(String labelFont) {
        this.labelFont = labelFont;
    }

    public String getCustomerFont() {
        return customerFont;
    }

    public void setCustomerFont(String customerFont) {
        this.customerFont = customerFont;
    }

    public String getProjectNameFont() {
        return projectNameFont;
    }

    public void setProjectNameFont(String projectNameFont) {
        this.projectNameFont = projectNameFont;
    }

    public String getSpecsNameFont() {
        return specsNameFont;
    }

    public void setSpecsNameFont(String specsNameFont) {
        this.specsNameFont = specsNameFont;
    }

    public String getTopSpace() {
        return topSpace;
    }

    public void setTopSpace(String topSpace) {
        this.topSpace = topSpace;
    }

    public String getLeftSpace() {
        return leftSpace;
    }

    public void setLeftSpace(String leftSpace) {
        this.leftSpace = leftSpace;
    }

    /**
     * Returns 0 for a null or empty string and otherwise parses it, e.g. leftSpace "25" gives 25;
     * a non-numeric value such as "2.5" makes parseInt throw NumberFormatException.
     */
    int toInt(String s) {
        int value = 0;
        if (!TextUtils.isEmpty(s)) {
            value = Integer.parseInt(s);
        }
        return value;
    }
}
