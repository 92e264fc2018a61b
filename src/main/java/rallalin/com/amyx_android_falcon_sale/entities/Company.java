/*
 * Mutable holder for company details with two constructors: the five-argument one routes each
 * value through its setter, while the no-argument one leaves each field null or false.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class Company{
    /**
     * action is not a constructor parameter, so it stays null until setAction is called, whichever
     * constructor is used.
     */
    private String action, companyID, name, logo, address, phone;
    /**
     * These three flags are primitives and start false; neither constructor sets them.
     */
    private boolean  __isLocalLogo, __isLogoChanged, __isVisible;

    public Company(String companyID, String name, String logo, String address, String phone) {
        setCompanyID(companyID);
        setName(name);
        setLogo(logo);
        setAddress(address);
        setPhone(phone);
    }

    public Company() { }

    public String getAction() {
        return action;
    }

    public String getAddress() {
        return address;
    }

    public String getCompanyID() {
        return companyID;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        // The only getter here that replaces null: a Company built without a phone returns an
        // empty string, while the other string getters can return null.
        return phone == null ? "" : phone;
    }

    public boolean is__isLocalLogo() {
        return __isLocalLogo;
    }

    public boolean is__isLogoChanged() {
        return __isLogoChanged;
    }

    public boolean is__isVisible() {
        return __isVisible;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void set__isLocalLogo(boolean __isLocalLogo) {
        this.__isLocalLogo = __isLocalLogo;
    }

    public void set__isLogoChanged(boolean __isLogoChanged) {
        this.__isLogoChanged = __isLogoChanged;
    }

    public void set__isVisible(boolean __isVisible) {
        this.__isVisible = __isVisible;
    }
}
