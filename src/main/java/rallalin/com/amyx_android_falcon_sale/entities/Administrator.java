/*
 * Holds one administrator record as a plain data object whose methods each read or write one
 * field. The action field, which has no setter, can be filled only through reflection, while the
 * setters let other code build or adjust a record.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

/**
 * An account administrator, pulled from the server into the Administrators table (key AccountID
 * plus AdminUsername). The password is the SHA-256 hex of the upper-cased password.
 */
public class Administrator {
    private String action;
    private String accountId;
    /**
     * Together with accountId this forms the row's key, so both need values for the row to be
     * identified.
     */
    private String adminUsername;
    /**
     * As a SHA-256 digest written in hex, a well-formed value is 64 characters long. The setter
     * does no hashing, so callers pass the finished digest.
     */
    private String password;
    private String name;
    private String firstName;
    private String lastName;
    private String email;
    private String profileImageUrl;
    /**
     * Stays false unless setActive or a mapping sets it.
     */
    private boolean isActive;

    public String getAction() {
        return action;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAdminUsername() {
        return adminUsername;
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

    public String getEmail() {
        return email;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAdminUsername(String adminUsername) {
        this.adminUsername = adminUsername;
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

    public void setEmail(String email) {
        this.email = email;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
