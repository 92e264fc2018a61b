/*
 * Holds one key-value entry for a stock setting identified by StockSettingId, with the value kept
 * as a string and a separate Type string beside it. Nothing here converts the value according to
 * its type. The constructor order is id, key, value, type, and each argument goes through its
 * setter.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class ExportImportStockSettingValuesEntity {
    private int StockSettingId;
    private String Key;
    private String Value;
    private String Type;

    public ExportImportStockSettingValuesEntity(int stockSettingId, String key, String value, String type) {
        setStockSettingId(stockSettingId);
        setKey(key);
        setValue(value);
        setType(type);
    }

    public String getKey() {
        return Key;
    }

    public int getStockSettingId() {
        return StockSettingId;
    }

    public String getType() {
        return Type;
    }

    public String getValue() {
        return Value;
    }

    public void setKey(String key) {
        Key = key;
    }

    public void setStockSettingId(int stockSettingId) {
        StockSettingId = stockSettingId;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setValue(String value) {
        Value = value;
    }
}
