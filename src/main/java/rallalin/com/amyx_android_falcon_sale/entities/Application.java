/*
 * Mutable holder for an application or licence record, built through five constructors that each
 * fill a different subset of fields by calling the setters. Fields a constructor does not touch
 * keep Java defaults: null for the Integer and String fields, false for the two booleans. Getters
 * return the raw fields, so the Integer quantities and ids can be null, and unboxing one into an
 * int would throw a NullPointerException.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class Application
{
    private Integer ApplicationId;
    private String Description;
    private boolean IsActive;
    private boolean IsLinked;
    private Integer LicenseId;
    private String Message;
    private String Name;
    private Integer TotalQuantity;
    private Integer UsedQuantity;



    public Application(Integer ApplicationId,String Name, String Description, boolean IsLinked) {
        this.setApplicationId(ApplicationId);
        this.setName(Name);
        this.setDescription(Description);
        this.setIsLinked(IsLinked);
    }

    /**
     * Stores its first argument as ApplicationId even though the parameter is named for a driver
     * licence. Only this constructor sets IsActive; the other four leave it false.
     */
    public Application(Integer driverLicenceId, Integer licenseId, String name, String description, Integer totalQuantity, Integer usedQuantity, boolean isActive)
    {
        this.setApplicationId(driverLicenceId);
        this.setLicenseId(licenseId);
        this.setName(name);
        this.setDescription(description);
        this.setTotalQuantity(totalQuantity);
        this.setUsedQuantity(usedQuantity);
        this.setActive(isActive);
    }


    /**
     * Quantity-only form: ApplicationId, Name, Description and Message stay null, and IsActive
     * stays false.
     */
    public Application(Integer LicenseId, Integer TotalQuantity, Integer UsedQuantity, boolean IsLinked)
    {
        this.setLicenseId(LicenseId);
        this.setTotalQuantity(TotalQuantity);
        this.setUsedQuantity(UsedQuantity);
        this.setIsLinked(IsLinked);
    }

    public Application(Integer licenseId, Integer totalQuantity, Integer usedQuantity, boolean isLinked, String message)
    {
        this.setLicenseId(licenseId);
        this.setTotalQuantity(totalQuantity);
        this.setUsedQuantity(usedQuantity);
        this.setIsLinked(isLinked);
        this.setMessage(message);
    }

    /**
     * Message-only form, leaving every id and quantity null and both flags false.
     */
    public Application(String message)
    {
        this.setMessage(message);
    }

    public Integer getApplicationId() {
        return ApplicationId;
    }

    public String getDescription() {
        return Description;
    }

    /**
     * Named getIsLinked rather than isLinked, with setIsLinked as its pair, while IsActive uses
     * the isActive/setActive pair instead.
     */
    public boolean getIsLinked() {
        return IsLinked;
    }

    public Integer getLicenseId() {
        return LicenseId;
    }

    public String getMessage() {
        return Message;
    }

    public String getName() {
        return Name;
    }

    public Integer getTotalQuantity() {
        return TotalQuantity;
    }

    public Integer getUsedQuantity() {
        return UsedQuantity;
    }

    public boolean isActive() {
        return IsActive;
    }

    /**
     * Setters do no checking, so a used quantity larger than the total, or a null quantity, is
     * accepted as given.
     */
    public void setActive(boolean active) {
        IsActive = active;
    }

    public void setApplicationId(Integer applicationId) {
        ApplicationId = applicationId;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setIsLinked(boolean isLinked) {
        IsLinked = isLinked;
    }

    public void setLicenseId(Integer licenseId) {
        LicenseId = licenseId;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setTotalQuantity(Integer totalQuantity) {
        TotalQuantity = totalQuantity;
    }

    public void setUsedQuantity(Integer usedQuantity) {
        UsedQuantity = usedQuantity;
    }
}
