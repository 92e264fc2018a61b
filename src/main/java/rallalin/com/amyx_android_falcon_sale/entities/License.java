/*
 * Describes one license as a mutable bean: identity and display fields, an int image value, total
 * and used quantities, and flags for active, linked and required updates of two apps. The
 * constructor only starts the object unlinked; all other state comes from setters, with no checks
 * between fields.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class License {
    private String name;
    private String licenseId;
    private String description;
    /**
     * Stored and returned as a plain int; nothing in this class reads it.
     */
    private int image;
    /**
     * Neither setter checks the quantities: any int is accepted, negatives included, and
     * usedQuantity may exceed totalQuantity, so total 5 with used 7 is stored as given.
     */
    private int totalQuantity;
    private int usedQuantity;
    private boolean isActive;
    private boolean isLinked;
    private String applicationId;
    private String accountId;
    private boolean isRequiredUpdateCxCApp;
    private boolean isRequiredUpdateFalconApp;

    /**
     * Sets isLinked to false, which is also the default for a boolean field, so a new License
     * reports isLinked() false until setLinked(true) is called.
     */
    public License(){
        isLinked = false;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public String getDescription() {
        return this.description;
    }

    public int getImage() {
        return this.image;
    }

    public String getLicenseId() {
        return this.licenseId;
    }

    public String getName() {
        return this.name;
    }

    public int getTotalQuantity() {
        return this.totalQuantity;
    }

    public int getUsedQuantity() {
        return this.usedQuantity;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isLinked() {
        return isLinked;
    }

    public boolean isRequiredUpdateCxCApp() {
        return isRequiredUpdateCxCApp;
    }

    public boolean isRequiredUpdateFalconApp() {
        return isRequiredUpdateFalconApp;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Writes isActive; the boolean setters here drop the field's "is" prefix from their names.
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public void setLinked(boolean linked) {
        isLinked = linked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequiredUpdateCxCApp(boolean requiredUpdateCxCApp) {
        isRequiredUpdateCxCApp = requiredUpdateCxCApp;
    }

    public void setRequiredUpdateFalconApp(boolean requiredUpdateFalconApp) {
        isRequiredUpdateFalconApp = requiredUpdateFalconApp;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public void setUsedQuantity(int usedQuantity) {
        this.usedQuantity = usedQuantity;
    }
}
