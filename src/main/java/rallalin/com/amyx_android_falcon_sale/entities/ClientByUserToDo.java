/*
 * Mutable to-do item tying a client and a user to a description. It carries creation, target and
 * end dates, an action string, and two double-underscore flags for deletion and synchronization
 * state. Every field has a plain getter and setter. Nothing orders the dates or links the flags,
 * so any combination is accepted, and the Date fields stay null until set.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class ClientByUserToDo {

    private String action;

    private String clientByUserToDoId;

    private String clientId;

    private String companyId;

    private Date creationDate;

    private String description;

    /**
     * endDate and targetDate are independent; nothing checks that either one falls after
     * creationDate.
     */
    private Date endDate;

    private Date targetDate;

    private String username;

    /**
     * __deleted and __isSyncronized are primitives and read false until set. Their accessor names
     * keep the field spelling, is__isSyncronized included.
     */
    private boolean __deleted;

    private boolean __isSyncronized;

    public String getAction() {
        return action;
    }

    public String getClientByUserToDoId() {
        return clientByUserToDoId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getDescription() {
        return description;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getTargetDate() {
        return targetDate;
    }

    public String getUsername() {
        return username;
    }

    public boolean is__deleted() {
        return __deleted;
    }

    public boolean is__isSyncronized() {
        return __isSyncronized;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setClientByUserToDoId(String clientByUserToDoId) {
        this.clientByUserToDoId = clientByUserToDoId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Keeps the caller's Date object, so mutating it later changes this item's end date.
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setTargetDate(Date targetDate) {
        this.targetDate = targetDate;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void set__deleted(boolean __deleted) {
        this.__deleted = __deleted;
    }

    public void set__isSyncronized(boolean __isSyncronized) {
        this.__isSyncronized = __isSyncronized;
    }
}
