/*
 * Holds one parameter id with its value in three separate slots: a double, a string and a boolean.
 * Setting one slot leaves the others unchanged, so the caller must read the slot that matches how
 * the parameter was stored.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class Parameter {

    private String parameterId;
    /**
     * Starts at 0.0, and the boolean starts false, so an unused slot still reads as a
     * valid-looking value.
     */
    private double parameterDouble;
    private String parameterValue;
    private boolean parameterBoolean;

    public double getParameterDouble() {
        return parameterDouble;
    }

    public String getParameterId() {
        return parameterId;
    }

    public String getParameterValue() {
        return parameterValue;
    }

    public boolean isParameterBoolean() {
        return parameterBoolean;
    }

    public void setParameterBoolean(boolean parameterBoolean) {
        this.parameterBoolean = parameterBoolean;
    }

    public void setParameterDouble(double parameterDouble) {
        this.parameterDouble = parameterDouble;
    }

    public void setParameterId(String parameterId) {
        this.parameterId = parameterId;
    }

    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }
}
