package rallalin.com.amyx_android_falcon_sale.objectresults;

/**
 * The outcome of a lookup in a stock item's dataJson. active tells whether the rule or text was
 * found; the value is in doubleValue (validations) or stringValue (pop-up text).
 */
public class DataJsonItemValidationResult {
    private boolean active;
    private double doubleValue;
    private String stringValue;

    public boolean isActive() {
        return active;
    }

    public double getDoubleValue() {
        return doubleValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDoubleValue(double doubleValue) {
        this.doubleValue = doubleValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }
}
