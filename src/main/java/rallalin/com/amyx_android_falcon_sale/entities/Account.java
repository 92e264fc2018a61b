/*
 * Carries one account as a plain data holder with no logic: each method only reads or writes a
 * single field. The fields that have no setter can be filled only through reflection, for instance
 * by a JSON mapping that matches field names to keys. Until something sets them, every string here
 * is null and every boolean false.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

/**
 * An account as the server sends it (Account/Authenticate, Account/GetDemoAccounts) and as the
 * Accounts table keeps it. The field names are the JSON keys. The password is the hash the server
 * returns, sent back later as the account credential. The three "__" flags starting with
 * __isAccountSync... and __falcon_... come only from the server; they are not stored in Accounts.
 */
public class Account {
    /**
     * No setter exists, so this value can reach the object only through reflection-based mapping;
     * an Account built by hand leaves it null.
     */
    private String action;
    private String accountId;
    private String email;
    /**
     * Holds the server-issued hash, not what the user typed. setPassword stores whatever string it
     * gets without hashing it, so callers must pass the hash itself.
     */
    private String password;
    private String name;
    private String firstName;
    private String lastName;
    private String countryCode;
    private String profileImageUrl;
    /**
     * Renaming this or any other field changes the JSON key it binds to, since the field names are
     * the keys. setActive writes this field even though its name differs.
     */
    private boolean isActive;
    private boolean isDemo;
    private boolean __isLocalProfileImageUrl;
    /**
     * Of the five double-underscore flags, only __isLocalProfileImageUrl has a setter. This one
     * and the three below stay false unless reflection sets them.
     */
    private boolean __isLocalProfileImageUrlChanged;
    private boolean __isAccountSyncAutomaticOnFirstLoginActivated;
    private boolean __falcon_isSyncTablesByUsername;
    private boolean __falcon_isSyncByFiles;

    public String getAction() {
        return action;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isDemo() {
        return isDemo;
    }

    public boolean is__isLocalProfileImageUrl() {
        return __isLocalProfileImageUrl;
    }

    public boolean is__isLocalProfileImageUrlChanged() {
        return __isLocalProfileImageUrlChanged;
    }

    public boolean is__isAccountSyncAutomaticOnFirstLoginActivated() {
        return __isAccountSyncAutomaticOnFirstLoginActivated;
    }

    public boolean is__falcon_isSyncTablesByUsername() {
        return __falcon_isSyncTablesByUsername;
    }

    public boolean is__falcon_isSyncByFiles() {
        return __falcon_isSyncByFiles;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setIsDemo(boolean isDemo) {
        this.isDemo = isDemo;
    }

    public void set__isLocalProfileImageUrl(boolean __isLocalProfileImageUrl) {
        this.__isLocalProfileImageUrl = __isLocalProfileImageUrl;
    }
}
