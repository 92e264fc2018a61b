/*
 * Holds one warehouse as a plain data object; each method only reads or writes one field.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

/**
 * A company warehouse (table Warehouses, key WarehouseID).
 */
public class Warehouse {
    /**
     * Has no setter, so it can be filled only through reflection and stays null on a hand-built
     * Warehouse.
     */
    private String action;
    private String warehouseId;
    private String companyId;
    private String code;
    private String name;
    /**
     * The setter keeps the caller's Date object rather than a copy, so changing that object
     * afterwards alters this field too.
     */
    private Date __updatedAt;

    public String getAction() {
        return action;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Date get__updatedAt() {
        return __updatedAt;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }
}
