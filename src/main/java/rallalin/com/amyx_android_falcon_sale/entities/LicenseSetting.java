/*
 * Builds the service base address by joining the PROTOCOL and IP constants.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class LicenseSetting {
    public static final String PROTOCOL = "http://";
    public static final String IP = "vendor-api.example";
    public String ServiceUri(){
        return PROTOCOL + IP;
    }
}
