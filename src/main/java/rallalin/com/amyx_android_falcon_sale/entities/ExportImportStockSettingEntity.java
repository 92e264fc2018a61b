/*
 * Pairs a numeric stock setting id with a name. The constructor takes the id first and routes both
 * values through the setters; the capitalized fields are reached only through getName and
 * getStockSettingId.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class ExportImportStockSettingEntity {
    private String Name;
    private int StockSettingId;

    public ExportImportStockSettingEntity(int stockSettingId, String name) {
        setStockSettingId(stockSettingId);
        setName(name);
    }

    public String getName() {
        return Name;
    }

    public int getStockSettingId() {
        return StockSettingId;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setStockSettingId(int stockSettingId) {
        StockSettingId = stockSettingId;
    }
}
