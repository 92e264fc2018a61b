/*
 * Mutable holder for a date, a date format string and four integer counts, filled and read through
 * setters and getters only.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class ClientSummary {
    private Date datetime;
    /**
     * Only stored; nothing in this class applies it to datetime.
     */
    private String datetimeFormat;
    /**
     * Counts are primitive ints, so unset ones read as 0 rather than null.
     */
    private int lostCustomer;
    private int newCustomer;
    private int reactivatedCustomer;
    /**
     * total is stored on its own; nothing here adds newCustomer, lostCustomer and
     * reactivatedCustomer or checks them against it.
     */
    private int total;

    public Date getDatetime() {
        return datetime;
    }

    public String getDatetimeFormat() {
        return datetimeFormat;
    }

    public int getLostCustomer() {
        return lostCustomer;
    }

    public int getNewCustomer() {
        return newCustomer;
    }

    public int getReactivatedCustomer() {
        return reactivatedCustomer;
    }

    public int getTotal() {
        return total;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public void setDatetimeFormat(String datetimeFormat) {
        this.datetimeFormat = datetimeFormat;
    }

    public void setLostCustomer(int lostCustomer) {
        this.lostCustomer = lostCustomer;
    }

    public void setNewCustomer(int newCustomer) {
        this.newCustomer = newCustomer;
    }

    public void setReactivatedCustomer(int reactivatedCustomer) {
        this.reactivatedCustomer = reactivatedCustomer;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
