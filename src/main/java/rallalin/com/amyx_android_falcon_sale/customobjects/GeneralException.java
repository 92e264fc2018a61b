/*
 * Checked exception whose getMessage returns the text given to the constructor, kept in its own
 * field.
 */
package rallalin.com.amyx_android_falcon_sale.customobjects;

public class GeneralException extends Exception {
    private String _Message;

    public GeneralException(String message) {
        this._Message = message;
    }

    @Override
    public String getMessage() {
        return this._Message;
    }
}
