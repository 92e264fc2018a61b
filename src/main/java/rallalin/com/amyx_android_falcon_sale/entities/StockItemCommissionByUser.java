/*
 * Holds a name with two double figures, commission and meta, stored and returned exactly as given;
 * the class never compares commission with meta or computes either one.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class StockItemCommissionByUser {
    private double commission;
    private double meta;
    private String name;

    public double getCommission() {
        return commission;
    }

    public double getMeta() {
        return meta;
    }

    public String getName() {
        return name;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public void setMeta(double meta) {
        this.meta = meta;
    }

    public void setName(String name) {
        this.name = name;
    }
}
