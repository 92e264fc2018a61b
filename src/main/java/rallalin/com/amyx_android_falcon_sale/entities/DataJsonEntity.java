package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.List;

/**
 * One entry of a stock item's dataJson array. type names an EnumAndConst.DataJsonType
 * (PopUpQuantities, Validations). An entry either carries its own label and value or a list of
 * items.
 */
public class DataJsonEntity {
    private String type;
    private String label;
    private String value;
    private List<DataJsonItemEntity> items;

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public List<DataJsonItemEntity> getItems() {
        return items;
    }
}
