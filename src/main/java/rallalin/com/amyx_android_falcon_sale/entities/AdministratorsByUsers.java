package rallalin.com.amyx_android_falcon_sale.entities;

/**
 * Links an administrator to the users of a company it looks after (table AdministratorsByUsers).
 * Rows only come from the server, so there are getters only.
 */
public class AdministratorsByUsers {
    private String action;
    private String accountId;
    private String adminUsername;
    private String companyId;
    private String username;

    public String getAction() {
        return action;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAdminUsername() {
        return adminUsername;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getUsername() {
        return username;
    }
}
