/*
 * Mutable record for a cash box, holding identifying strings and an int order number. It also has
 * a block of double-underscore fields holding dates, a sync flag and a transaction uuid. Each
 * field has a direct getter and setter with no checks, so Date fields stay null and orderNumber
 * stays 0 until set. Getters return the stored Date objects themselves, so a caller that mutates
 * one changes this object's state.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class CashBox {

    private String action;

    private String cashBoxId;

    private String code;

    private String companyId;

    private String name;

    /**
     * A primitive int, so it reads 0 when never set. Nothing here keeps it unique or ordered among
     * cash boxes.
     */
    private int orderNumber;

    private String username;

    private String warehouseId;

    /**
     * These underscore-prefixed fields are bookkeeping state kept apart from the business fields
     * above. Nothing in this class fills them in or keeps them consistent with each other.
     */
    private Date __createdAt;

    private boolean __isSyncProcess;

    private Date __updatedAt;

    private Date __updatedAtByUuid;

    private String __uuidTransaction;

    /**
     * __version is a Date, not a counter; this class never compares or advances it.
     */
    private Date __version;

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

    public String getName() {
        return name;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public String getUsername() {
        return username;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * The parameter is named paymentTermId, but the value is stored as cashBoxId.
     */
    public void setCashBoxId(String paymentTermId) {
        this.cashBoxId = paymentTermId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    public Date get__createdAt() {
        return __createdAt;
    }

    public Date get__updatedAt() {
        return __updatedAt;
    }

    public Date get__updatedAtByUuid() {
        return __updatedAtByUuid;
    }

    public String get__uuidTransaction() {
        return __uuidTransaction;
    }

    public Date get__version() {
        return __version;
    }

    public boolean is__isSyncProcess() {
        return __isSyncProcess;
    }

    public void set__createdAt(Date __createdAt) {
        this.__createdAt = __createdAt;
    }

    public void set__isSyncProcess(boolean __isSyncProcess) {
        this.__isSyncProcess = __isSyncProcess;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }

    public void set__updatedAtByUuid(Date __updatedAtByUuid) {
        this.__updatedAtByUuid = __updatedAtByUuid;
    }

    public void set__uuidTransaction(String __uuidTransaction) {
        this.__uuidTransaction = __uuidTransaction;
    }

    public void set__version(Date __version) {
        this.__version = __version;
    }
}
