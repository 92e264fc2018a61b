/*
 * Checked exception carrying a caller-given message that getMessage returns unchanged; being
 * checked, it must be caught or declared wherever it is thrown.
 */
package rallalin.com.amyx_android_falcon_sale.customobjects;

public class GeneralUnknownFailureAzureServerException extends Exception {
    private String _Message;

    public GeneralUnknownFailureAzureServerException(String message) {
        this._Message = message;
    }

    @Override
    public String getMessage() {
        return this._Message;
    }

}
