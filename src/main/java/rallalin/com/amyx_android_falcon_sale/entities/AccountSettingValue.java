/*
 * Plain mutable holder for one account setting value. It has five string fields, each read and
 * written only through its own getter and setter. There is no validation, default or conversion,
 * so every field stays null until its setter runs.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class AccountSettingValue {

    private String accountSettingId;

    private String action;

    private String settingValue;

    private String settingValueId;

    /**
     * The type is kept as a separate string beside the value; nothing here parses settingValue
     * according to it.
     */
    private String settingValueType;

    public String getAccountSettingId() {
        return accountSettingId;
    }

    public String getAction() {
        return action;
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

    public void setAccountSettingId(String accountSettingId) {
        this.accountSettingId = accountSettingId;
    }

    public void setAction(String action) {
        this.action = action;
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
