/*
 * Mutable holder for an action, a company file id, a company id and a username, with one getter
 * and one setter per field, no constructor of its own and no checks; unset fields read as null.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class CompanyFileByUser {
    private String action;
    private String companyFileId;
    private String companyId;
    private String username;

    public String getAction() {
        return action;
    }

    public String getCompanyFileId() {
        return companyFileId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getUsername() {
        return username;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCompanyFileId(String companyFileId) {
        this.companyFileId = companyFileId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
