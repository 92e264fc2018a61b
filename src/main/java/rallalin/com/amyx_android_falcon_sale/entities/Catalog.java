/*
 * Mutable catalog record with ids, a name, a description, an image reference and several flags.
 * Two getters substitute a value instead of returning the raw field: getMoneyTypeId falls back to
 * "COL" and getDescription to an empty string, so those two never return null. The seven-argument
 * constructor fills the main fields through the setters. It leaves moneyTypeId, action and the
 * image-changed and visible flags at their defaults.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class Catalog
{
    private String catalogID;
    private String companyID;
    private String name;
    private String description;
    private boolean isActive;
    private String image;
    private boolean __isLocalImage;
    private boolean __isImageChanged;
    private String moneyTypeId;
    private boolean __isVisible;
    private String action;



    /**
     * Returns "COL" when moneyTypeId is null or empty, so a stored empty value and a never-set
     * field read the same. Any other value is returned unchanged, including whitespace; for
     * example, null and "" both yield "COL", while "EUR" is returned as is.
     */
    public String getMoneyTypeId() {
        if
            (
            moneyTypeId == null || (moneyTypeId != null && moneyTypeId.equals(""))
            )
        {
            return "COL";
        }
        return moneyTypeId;
    }

    public String getAction() {
        return action;
    }

    /**
     * The no-argument constructor leaves every String field null and every boolean false.
     */
    public Catalog()
    {

    }


    /**
     * Argument order differs from field order: companyID comes before catalogID. Swapping them
     * still compiles but stores the two ids crosswise.
     */
    public Catalog(String companyID, String catalogID, String name, String description, String image,boolean Active, boolean __isLocalImage)
    {
        this.setCompanyID(companyID);
        this.setCatalogID(catalogID);
        this.setName(name);
        this.setDescription(description);
        this.setImage(image);
        this.setActive(Active);
        this.set__isLocalImage(__isLocalImage);
    }


    public String getCatalogID()
    {
        return catalogID;
    }

    public String getCompanyID()
    {
        return companyID;
    }

    /**
     * Maps null to an empty string so callers can display or concatenate without a null check.
     * setDescription still stores null as given.
     */
    public String getDescription()
    {
        if(description == null)
        {
            return "";
        }
        else
        {
            return description;
        }

    }

    public String getImage()
    {
        return image;
    }

    public String getName()
    {
        return name;
    }

    public boolean is__isImageChanged() {
        return __isImageChanged;
    }

    public boolean is__isLocalImage() {
        return __isLocalImage;
    }

    public boolean is__isVisible() {
        return __isVisible;
    }

    public boolean isActive()
    {
        return isActive;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public void setActive(boolean active)
    {
        this.isActive = active;
    }

    public void setCatalogID(String catalogID)
    {
        this.catalogID = catalogID;
    }

    public void setCompanyID(String companyID)
    {
        this.companyID = companyID;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setImage(String image)
    {
        this.image = image;

    }

    public void setMoneyTypeId(String moneyTypeId) {
        this.moneyTypeId = moneyTypeId;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void set__isImageChanged(boolean __isImageChanged) {
        this.__isImageChanged = __isImageChanged;
    }

    public void set__isLocalImage(boolean __isLocalImage) {
        this.__isLocalImage = __isLocalImage;
    }

    public void set__isVisible(boolean __isVisible) {
        this.__isVisible = __isVisible;
    }
}
