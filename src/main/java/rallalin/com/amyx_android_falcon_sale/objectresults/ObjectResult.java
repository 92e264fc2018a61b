package rallalin.com.amyx_android_falcon_sale.objectresults;

/**
 * The envelope of every server answer: {"isSuccessful":..,"description":..,"descriptionDetail":..,
 * "data":..}. On a refusal isSuccessful is false and description is the text for the user;
 * descriptionDetail is only logged. data is the payload, of the type given by the caller's
 * TypeToken.
 */
public class ObjectResult<T> {
    private boolean isSuccessful;
    private String description;
    private String descriptionDetail;
    private T data;

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionDetail() {
        return descriptionDetail;
    }

    public T getData() {
        return data;
    }
}
