/*
 * Plain mutable holder for four id-like strings, a file string, a username, two Date values and
 * one boolean, read and written only through matching getters and setters with no checks, so each
 * field stays null or false until a setter assigns it.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class ClientFileByUser {
    private Date __createdAt;
    /**
     * Primitive boolean, so a new instance reports false from is__isSyncronized until
     * set__isSyncronized(true) is called.
     */
    private boolean __isSyncronized;
    private String clientFileId;
    private String clientId;
    private String companyId;
    /**
     * Date fields keep the caller's object by reference, so changing a Date after passing it in
     * also changes what this holder returns.
     */
    private Date datetime;
    private String file;
    private String username;

    public String getClientFileId() {
        return clientFileId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public Date getDatetime() {
        return datetime;
    }

    public String getFile() {
        return file;
    }

    public String getUsername() {
        return username;
    }

    public Date get__createdAt() {
        return __createdAt;
    }

    public boolean is__isSyncronized() {
        return __isSyncronized;
    }

    public void setClientFileId(String clientFileId) {
        this.clientFileId = clientFileId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void set__createdAt(Date __createdAt) {
        this.__createdAt = __createdAt;
    }

    public void set__isSyncronized(boolean __isSyncronized) {
        this.__isSyncronized = __isSyncronized;
    }
}
