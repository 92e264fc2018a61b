/*
 * Mutable holder for a credit line: its id, company id, code, name, a cash box id, an action
 * string and two double-underscore Date fields, each with a plain getter and setter and no
 * validation.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class CreditLine {
    private String creditLineId;
    private String companyId;
    private String code;
    private String name;
    /**
     * cashBoxId is a plain string; nothing here loads or checks the record it refers to.
     */
    private String cashBoxId;

    /**
     * Both Date fields hold the caller's objects by reference and are never filled in by this
     * class, so they stay null until set.
     */
    private Date __createdAt;
    private Date __updatedAt;
    private String action;

    public String getAction() {
        return action;
    }

    public String getCashBoxId() {
        return cashBoxId;
    }

    public String getCode() {
        return code;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCreditLineId() {
        return creditLineId;
    }

    public String getName() {
        return name;
    }

    public Date get__createdAt() {
        return __createdAt;
    }

    public Date get__updatedAt() {
        return __updatedAt;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCashBoxId(String cashBoxId) {
        this.cashBoxId = cashBoxId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCreditLineId(String creditLineId) {
        this.creditLineId = creditLineId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void set__createdAt(Date __createdAt) {
        this.__createdAt = __createdAt;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }
}
