/*
 * Mutable holder for one user account: login names and contact details, role and type, login
 * counter and date, a sales goal, an order number and several bookkeeping fields whose names start
 * with a double underscore. Several getters normalize on read while the setters store values
 * unchanged. Name and email getters trim surrounding spaces. The role and user-type getters turn
 * null into "", and the login-counter getter turns null into 0.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class User {
    private String action;
    private boolean isActive;
    private String companyId;
    private String email;
    private String firstName;
    private String lastName;
    /**
     * Boxed so that "not set" can be null; getLogInCounter hides that by returning 0, while
     * setLogInCounter still accepts null.
     */
    private Integer logInCounter;
    private Date logInDate;
    private String name;
    private int orderNumber;
    private String password;
    private String role;
    /**
     * Boxed and returned as stored, so getSalesGoal can return null; unboxing that result into an
     * int throws NullPointerException.
     */
    private Integer salesGoal;
    private String userType;
    private String username;

    private Date __createdAt;
    private boolean __isDefault;
    private boolean __isSyncProcess;
    private Date __updatedAt;
    private Date __updatedAtByUuid;
    private String __uuidTransaction;
    private Date __version;

    public User() {

    }

    /**
     * Trimming happens on read, not on write: a username stored as " ana " is returned as "ana"
     * while the field keeps the spaces. A null stays null. The four getters that follow apply the
     * same rule to name, first name, last name and email.
     */
    public String getUsername() {
        return this.username != null ? this.username.trim() : this.username;
    }

    public String getName() {
        return this.name != null ? this.name.trim() : this.name;
    }

    public String getFirstName() {
        return this.firstName != null ? this.firstName.trim() : this.firstName;
    }

    public String getLastName() {
        return this.lastName != null ? this.lastName.trim() : this.lastName;
    }

    public String getEmail() {
        return this.email != null ? this.email.trim() : this.email;
    }

    /**
     * The Integer return type is kept but the result is never null: an unset counter reads as 0.
     */
    public Integer getLogInCounter() {
        return this.logInCounter == null ? 0 : this.logInCounter;
    }

    public String getAction() {
        return action;
    }

    public String getCompanyId() {
        return companyId;
    }

    public Date getLogInDate() {
        return logInDate;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Returns "" for a missing role so callers can compare it without a null check; getUserType
     * does the same. Unlike the name getters, neither of them trims.
     */
    public String getRole() {
        return role == null ? "" : role;
    }

    public Integer getSalesGoal() {
        return salesGoal;
    }

    public String getUserType() {
        return userType == null ? "" : userType;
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

    public boolean is__isDefault() {
        return __isDefault;
    }

    public boolean is__isSyncProcess() {
        return __isSyncProcess;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLogInCounter(Integer logInCounter) {
        this.logInCounter = logInCounter;
    }

    public void setLogInDate(Date logInDate) {
        this.logInDate = logInDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSalesGoal(Integer salesGoal) {
        this.salesGoal = salesGoal;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void set__createdAt(Date __createdAt) {
        this.__createdAt = __createdAt;
    }

    public void set__isDefault(boolean __isDefault) {
        this.__isDefault = __isDefault;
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
