/*
 * Holds invoice values in static fields shared by every caller; unset ints read 0 and unset
 * strings null.
 */
package rallalin.com.amyx_android_falcon_sale.customobjects;

public class InvoiceManager {

    public static int discountInvoice;
    public static int taxesInvoice;

    public static String deliveryDateInvoice;

    public static String signatureImageBase64;
}
