/*
 * Checked exception that keeps its message in its own field and returns it from getMessage, so
 * callers must catch or declare it.
 */
package rallalin.com.amyx_android_falcon_sale.customobjects;

public class GeneralNotFoundException extends Exception {
    private String _Message;

    public GeneralNotFoundException(String message) {
        this._Message = message;
    }

    @Override
    public String getMessage() {
        return this._Message;
    }
}
