package rallalin.com.amyx_android_falcon_sale.customobjects;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ParameterProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Account;
import rallalin.com.amyx_android_falcon_sale.entities.Catalog;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.License;

import android.content.Context;

import java.util.List;

/**
 * The signed-in account, company, catalog, licence and user, shared by every screen. The static
 * fields are set by the splash and login screens, the account login and the sync screen.
 *
 * The methods taking a Context read values that outlive the process:
 * - AccountId, CompanyId and CatalogId return the static field, and when it is still unset (for
 *   example after Android restarted the process on an inner screen) load it again the way the
 *   splash screen does: the default account, then its first company and that company's first
 *   catalog, in their default order. They return null when there is none.
 * - Username, UserType, InvoiceTaxPercentage, SDCardDefaultPath and IsSDCardActivated are kept in
 *   the Parameters table through ParameterManager / ParameterProvider. The two-argument forms
 *   write them.
 * Failures are logged and give the empty value, never an exception.
 */
public class AccountManager {
    private static final String LOG_TAG = "AccountManager";

    public static String accountId;
    public static String passwordAccount;

    public static String companyId;
    public static String companyName;
    public static String companyLogo;

    public static String catalogId;
    public static String catalogName;
    public static String catalogImage;
    public static String catalogMoneyTypeId;

    public static License license;

    /**
     * The user signed in on the login screen; kept in step with Username(Context, String).
     */
    public static String username;
    /**
     * The administrator that looks after the signed-in user (account setting
     * falcon_isAdministratorByUserActivated), or null.
     */
    public static String adminUsername;
    /**
     * The user has the review-prices role (EnumAndConst.userRoleReviewPrices in Users.Role).
     */
    public static boolean userRoleIsReviewPrices;

    public static boolean invoiceMain_showNameInColumn;
    public static boolean invoiceMain_showQuantityStock;

    public static String AccountId(Context context) {
        if (accountId == null) {
            try {
                Account account = new AccountProvider(context).GetDefault();
                accountId = account.getAccountId();
                passwordAccount = account.getPassword();
            } catch (GeneralException ex) {
                // No default account on this device.
            } catch (Exception ex) {
                new CustomError(context, LOG_TAG).RegError(ex, "AccountId");
            }
        }
        return accountId;
    }

    public static String CompanyId(Context context) {
        if (companyId == null) {
            String currentAccountId = AccountId(context);
            if (currentAccountId != null) {
                try {
                    List<Company> companies = new CompanyProvider(context).GetAllOrderByDefault(currentAccountId);
                    if (companies.size() > 0) {
                        companyId = companies.get(0).getCompanyID();
                        companyName = companies.get(0).getName();
                        companyLogo = companies.get(0).getLogo();
                    }
                } catch (GeneralException ex) {
                    // The account has no company on this device.
                } catch (Exception ex) {
                    new CustomError(context, LOG_TAG).RegError(ex, "CompanyId");
                }
            }
        }
        return companyId;
    }

    public static String CatalogId(Context context) {
        if (catalogId == null) {
            String currentCompanyId = CompanyId(context);
            if (currentCompanyId != null) {
                try {
                    List<Catalog> catalogs = new CatalogProvider(context).GetAllOrderByDefault(currentCompanyId);
                    if (catalogs.size() > 0) {
                        catalogId = catalogs.get(0).getCatalogID();
                        catalogName = catalogs.get(0).getName();
                        catalogImage = catalogs.get(0).getImage();
                        catalogMoneyTypeId = catalogs.get(0).getMoneyTypeId();
                    }
                } catch (GeneralException ex) {
                    // The company has no catalog on this device.
                } catch (Exception ex) {
                    new CustomError(context, LOG_TAG).RegError(ex, "CatalogId");
                }
            }
        }
        return catalogId;
    }

    /**
     * The stored user name, "" before anyone signed in. It also fills the static username when
     * that is still unset.
     */
    public static String Username(Context context) {
        String value = ParameterManager.Value(ParameterManager.Enum.Username, context);
        if (value == null) {
            value = "";
        }
        if (username == null && !value.equals("")) {
            username = value;
        }
        return value;
    }

    public static void Username(Context context, String value) {
        ParameterManager.SetValue(ParameterManager.Enum.Username, context, value);
        username = value;
    }

    /**
     * The signed-in user's type (Users.UserType, upper case), "" when the user has none. A
     * non-empty type switches prices to the per-user-type price lists.
     */
    public static String UserType(Context context) {
        String value = ParameterManager.Value(ParameterManager.Enum.UserType, context);
        return value == null ? "" : value;
    }

    public static void UserType(Context context, String value) {
        ParameterManager.SetValue(ParameterManager.Enum.UserType, context, value);
    }

    /**
     * The account's tax percentage, copied from the account settings at login; 0 when none is
     * stored, so the catalog's own percentage applies.
     */
    public static int InvoiceTaxPercentage(Context context) {
        String value = ParameterManager.Value(ParameterManager.Enum.InvoiceTaxPercentage, context);
        if (value == null || value.trim().equals("")) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException ex) {
            new CustomError(context, LOG_TAG).RegError(ex, "InvoiceTaxPercentage");
            return 0;
        }
    }

    public static void InvoiceTaxPercentage(Context context, String value) {
        ParameterManager.SetValue(ParameterManager.Enum.InvoiceTaxPercentage, context, value);
    }

    /**
     * The folder below the SD card root where the app keeps its files
     * (ParameterProvider.GetFalconSDCardDefaultPath, with its built-in default).
     */
    public static String SDCardDefaultPath(Context context) {
        try {
            return new ParameterProvider(context).GetFalconSDCardDefaultPath();
        } catch (Exception ex) {
            new CustomError(context, LOG_TAG).RegError(ex, "SDCardDefaultPath");
        }
        return "";
    }

    /**
     * Whether the app's files were moved to the SD card (set by the login screen's "move files"
     * option); false when never set.
     */
    public static boolean IsSDCardActivated(Context context) {
        return ParameterManager.Is(ParameterManager.Enum.falcon_isSDCardActivated, context);
    }

    /**
     * value is "true" or "false".
     */
    public static void IsSDCardActivated(Context context, String value) {
        ParameterManager.SetBoolean(ParameterManager.Enum.falcon_isSDCardActivated, context, Boolean.parseBoolean(value));
    }
}
