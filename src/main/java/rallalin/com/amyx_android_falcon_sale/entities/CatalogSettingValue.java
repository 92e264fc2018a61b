/*
 * Mutable holder for one setting value attached to a catalog. It links catalogId and
 * catalogSettingId with a value, that value's id and a type label, all stored as strings with
 * plain getters and setters and no validation.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class CatalogSettingValue {

    private String catalogId;

    private String catalogSettingId;

    /**
     * Stored as text whatever settingValueType says; nothing here converts or checks it against
     * the type.
     */
    private String settingValue;

    private String settingValueId;

    private String settingValueType;

    public String getCatalogId() {
        return catalogId;
    }

    public String getCatalogSettingId() {
        return catalogSettingId;
    }

    public String getSettingValue() {
        return settingValue;
    }

    public String getSettingValueId() {
        return settingValueId;
    }

    public String getSettingValueType() {
        return settingValueType;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setCatalogSettingId(String catalogSettingId) {
        this.catalogSettingId = catalogSettingId;
    }

    public void setSettingValue(String settingValue) {
        this.settingValue = settingValue;
    }

    public void setSettingValueId(String settingValueId) {
        this.settingValueId = settingValueId;
    }

    public void setSettingValueType(String settingValueType) {
        this.settingValueType = settingValueType;
    }
}
