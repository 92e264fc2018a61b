package rallalin.com.amyx_android_falcon_sale.entities;

/**
 * A code and its description, as used for transports and branch offices (tables Transports and
 * BranchOffices, and the lists of TransportAndBranchOffice).
 */
public class ObjectInfo {
    private String code;
    private String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
