/*
 * Holds one discount rule keyed by client, stock item, department, family and sub-family ids, with
 * a percentage, a price and a validity window. The window can arrive either as Date objects or as
 * yyyy-MM-dd strings. getBeginDate and getEndDate prefer the Date field and otherwise parse the
 * matching string on every call, returning null when neither yields a date. All other members are
 * plain field accessors.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DiscountByClientByStockItem {
    private String action;
    private String applicationType;
    /**
     * Takes precedence over beginDateStr in getBeginDate, so when both are set and disagree this
     * value wins and the string is ignored.
     */
    private Date beginDate;
    private String beginDateStr;
    private String clientId;
    private String departmentId;
    private String discountId;
    private Date endDate;
    private String endDateStr;
    private String familyId;
    private double percentage;
    private double price;
    private double quantityBestPrice;
    private String stockItemId;
    private String subFamilyId;

    private Date __updatedAt;

    // Falls back to parsing beginDateStr (yyyy-MM-dd) when no Date is set
    public Date getBeginDate() {
        // The string is consulted only while beginDate is null. The parsed result is not stored
        // back, so later calls parse again and each yields a new Date instance.
        if (beginDate != null) {
            return beginDate;
        }

        try {
            // A fresh formatter per call avoids sharing SimpleDateFormat, which is not
            // thread-safe. The default time zone applies, so the result is local midnight. Parsing
            // is lenient, so an out-of-range month rolls over into the next year instead of
            // failing, and trailing text after the date part is ignored.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // A null beginDateStr throws here and an unparseable one throws ParseException; both
            // land in the catch and fall through to null.
            return simpleDateFormat.parse(beginDateStr);
        } catch (Exception  ignored) {}

        return null;
    }

    // Falls back to parsing endDateStr (yyyy-MM-dd) when no Date is set
    public Date getEndDate() {
        if (endDate != null) {
            return endDate;
        }

        // Same rules as getBeginDate: a set endDate wins, the string is parsed afresh each call,
        // and null or unparseable input yields null.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return simpleDateFormat.parse(endDateStr);
        } catch (Exception  ignored) {}

        return null;
    }

    public String getAction() {
        return action;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public String getBeginDateStr() {
        return beginDateStr;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getDiscountId() {
        return discountId;
    }

    public String getEndDateStr() {
        return endDateStr;
    }

    public String getFamilyId() {
        return familyId;
    }

    public double getPercentage() {
        return percentage;
    }

    public double getPrice() {
        return price;
    }

    public double getQuantityBestPrice() {
        return quantityBestPrice;
    }

    public String getStockItemId() {
        return stockItemId;
    }

    public String getSubFamilyId() {
        return subFamilyId;
    }

    public Date get__updatedAt() {
        return __updatedAt;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public void setBeginDateStr(String beginDateStr) {
        this.beginDateStr = beginDateStr;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setEndDateStr(String endDateStr) {
        this.endDateStr = endDateStr;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuantityBestPrice(double quantityBestPrice) {
        this.quantityBestPrice = quantityBestPrice;
    }

    public void setStockItemId(String stockItemId) {
        this.stockItemId = stockItemId;
    }

    public void setSubFamilyId(String subFamilyId) {
        this.subFamilyId = subFamilyId;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }
}
