/*
 * Mutable holder for an action string, client and email ids, an email address, a name, two
 * booleans, three double-underscore Date fields and a transaction string, with only plain
 * accessors and no validation.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class ClientsByEmail {
    private String action;
    private String clientId;
    private String email;
    private String emailId;
    private String name;
    /**
     * The accessors for this field are isLocal() and setLocal(boolean), while __isSyncProcess
     * keeps its full name in is__isSyncProcess.
     */
    private boolean isLocal;
    /**
     * Both booleans are primitives that start false on a new instance.
     */
    private boolean __isSyncProcess;
    /**
     * The three Date fields hold the caller's objects by reference; the getters hand back those
     * same objects.
     */
    private Date __createdAt;
    private Date __updatedAt;
    private Date __updatedAtByUuid;
    private String __uuidTransaction;

    public String getAction() {
        return action;
    }

    public String getClientId() {
        return clientId;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailId() {
        return emailId;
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

    public Date get__updatedAtByUuid() {
        return __updatedAtByUuid;
    }

    public String get__uuidTransaction() {
        return __uuidTransaction;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean is__isSyncProcess() {
        return __isSyncProcess;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    /**
     * Assigns to the field directly, without this., since the parameter name local does not shadow
     * isLocal.
     */
    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setName(String name) {
        this.name = name;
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
}
