/*
 * Container for an account-related response: lists of accounts, companies and catalogs, each
 * wrapped in an ObjectList with its own total; one single Account; and a plain List of
 * CatalogSettingValue. Fields change only through the setters, which assign the given objects as
 * they are.
 */
package rallalin.com.amyx_android_falcon_sale.objectresults;

import rallalin.com.amyx_android_falcon_sale.entities.Account;
import rallalin.com.amyx_android_falcon_sale.entities.Catalog;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingValue;
import rallalin.com.amyx_android_falcon_sale.entities.Company;

import java.util.List;

public class AccountResult {
    /**
     * These ObjectList fields have no initializer, so they are null until set, even though a new
     * ObjectList itself starts with an empty list and a total of 0.
     */
    private ObjectList<Account> accounts;
    private ObjectList<Company> companies;
    private ObjectList<Catalog> catalogs;
    private Account account;
    /**
     * A plain List with no separate total, unlike the ObjectList fields above; it is null until
     * set.
     */
    private List<CatalogSettingValue> catalogSettingValues;

    public Account getAccount() {
        return account;
    }

    public ObjectList<Account> getAccounts() {
        return accounts;
    }

    public List<CatalogSettingValue> getCatalogSettingValues() {
        return catalogSettingValues;
    }

    public ObjectList<Catalog> getCatalogs() {
        return catalogs;
    }

    public ObjectList<Company> getCompanies() {
        return companies;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setAccounts(ObjectList<Account> accounts) {
        this.accounts = accounts;
    }

    public void setCatalogSettingValues(List<CatalogSettingValue> catalogSettingValues) {
        this.catalogSettingValues = catalogSettingValues;
    }

    public void setCatalogs(ObjectList<Catalog> catalogs) {
        this.catalogs = catalogs;
    }

    public void setCompanies(ObjectList<Company> companies) {
        this.companies = companies;
    }
}
