package rallalin.com.amyx_android_falcon_sale.entities;

/**
 * One item of a DataJsonEntity. key names an EnumAndConst.DataJsonItemType (for example
 * MinQuantityToBuy); value is kept as text and parsed by the reader.
 */
public class DataJsonItemEntity {
    private String key;
    private String label;
    private String value;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
