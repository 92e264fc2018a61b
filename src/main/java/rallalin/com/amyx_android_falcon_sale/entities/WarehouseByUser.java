/*
 * Record linking a username to a warehouse within a company, with an action string and an update
 * timestamp; every accessor reads or assigns one field directly.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class WarehouseByUser {
    private String action, companyId, username, warehouseId;
    /**
     * The setter keeps the caller's Date object and the getter returns it, so later changes to
     * that object show up here.
     */
    private Date __updatedAt;

    public String getAction() {
        return action;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getUsername() {
        return username;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public Date get__updatedAt() {
        return __updatedAt;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }
}
