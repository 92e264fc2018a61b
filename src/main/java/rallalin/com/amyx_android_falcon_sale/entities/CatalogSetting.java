/*
 * Mutable holder for a catalog setting and its list of CatalogSettingValue entries, with one
 * getter and setter per field and no logic of its own.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.List;

public class CatalogSetting {

    private String accountId;

    private String adminUsername;

    private String catalogSettingId;

    /**
     * The list is stored and returned by reference as given. It stays null until
     * setCatalogSettingValues runs, and changes made through the getter's result show up here.
     */
    private List<CatalogSettingValue> catalogSettingValues;

    private String description;

    /**
     * A primitive flag, false until setActive is called; its accessor pair is isActive/setActive.
     */
    private boolean isActive;

    public String getAccountId() {
        return accountId;
    }

    public String getAdminUsername() {
        return adminUsername;
    }

    public String getCatalogSettingId() {
        return catalogSettingId;
    }

    public List<CatalogSettingValue> getCatalogSettingValues() {
        return catalogSettingValues;
    }

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setAdminUsername(String adminUsername) {
        this.adminUsername = adminUsername;
    }

    public void setCatalogSettingId(String catalogSettingId) {
        this.catalogSettingId = catalogSettingId;
    }

    public void setCatalogSettingValues(List<CatalogSettingValue> catalogSettingValues) {
        this.catalogSettingValues = catalogSettingValues;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
