/*
 * Mutable holder for an action, a type id, a company id and a name, each exposed by one plain
 * getter and setter; the class declares no constructor, so a new instance starts with all four
 * null.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class CompanyFileType {
    private String action;
    private String companyFileTypeId;
    private String companyId;
    private String name;

    public String getAction() {
        return action;
    }

    public String getCompanyFileTypeId() {
        return companyFileTypeId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCompanyFileTypeId(String companyFileTypeId) {
        this.companyFileTypeId = companyFileTypeId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
