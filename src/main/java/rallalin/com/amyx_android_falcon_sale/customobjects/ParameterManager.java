/*
 * Static facade over ParameterProvider for reading and writing named settings. Each call builds a
 * fresh ParameterProvider from the context and performs one get or set. On any exception it logs
 * through CustomError and returns a fallback instead of throwing. Keys are the nested Enum
 * constants, and the ByCompanyByUsername variants also pass AccountManager's current company id
 * and username. Nothing is cached here, so every read goes back to the provider.
 */
package rallalin.com.amyx_android_falcon_sale.customobjects;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ParameterProvider;

import android.content.Context;

import java.util.Objects;

public class ParameterManager {

    /**
     * Inside this class, and wherever this nested type is imported, the simple name Enum means
     * this type and not java.lang.Enum.
     */
    public static enum Enum {
        OrderHistoryInfo,
        Username,
        UserType,
        InvoiceTaxPercentage,
        PasswordUsername,
        GuidImageCaptured,
        falcon_isSDCardActivated,
        falcon_isSDCardDefaultPath,
        MileageType,
        UserTrackDataTypeId,
        OrderComment,
        OrderSign
    }

    /**
     * Failures are logged and swallowed, so a caller cannot tell that the write did not happen.
     */
    public static void SetValue(Enum enu, Context context, String value) {
        try {
            new ParameterProvider(context).SetParameter(enu, value);
        } catch (Exception ex) {
            // The empty anonymous class gives the logger a class name starting with
            // ParameterManager, and getEnclosingMethod returns the method that declares it, here
            // SetValue. Because the declaration sits in a method body, requireNonNull does not
            // trip.
            new CustomError(context, new Object() {
            }.getClass().getName()).RegError(ex, Objects.requireNonNull(new Object() {
            }.getClass().getEnclosingMethod()).getName());
        }
    }

    /**
     * Same as SetValue, but forwards the caller's SqlProvider to SetParameter along with the key
     * and value.
     */
    public static void SetValue(SqlProvider sqlProvider, Enum enu, Context context, String value) {
        try {
            new ParameterProvider(context).SetParameter(sqlProvider, enu, value);
        } catch (Exception ex) {
            // Logs under the same method name, SetValue, as the other overload, so the method name
            // alone does not tell the two apart.
            new CustomError(context, new Object() {
            }.getClass().getName()).RegError(ex, Objects.requireNonNull(new Object() {
            }.getClass().getEnclosingMethod()).getName());
        }
    }

    public static void SetValueByCompanyByUsername(Enum enu, Context context, String value) {
        try {
            // CompanyId and Username are read inside the try, so a failure there is logged just
            // like a failed write.
            new ParameterProvider(context).SetParameter(enu, AccountManager.CompanyId(context), AccountManager.Username(context), value);
        } catch (Exception ex) {
            new CustomError(context, new Object() {
            }.getClass().getName()).RegError(ex, Objects.requireNonNull(new Object() {
            }.getClass().getEnclosingMethod()).getName());
        }
    }

    public static void SetDouble(Enum enu, Context context, Double value) {
        try {
            // Which SetParameter overload runs is fixed at compile time by the value's declared
            // type: String, Double or Boolean.
            new ParameterProvider(context).SetParameter(enu, value);
        } catch (Exception ex) {
            new CustomError(context, new Object() {
            }.getClass().getName()).RegError(ex, Objects.requireNonNull(new Object() {
            }.getClass().getEnclosingMethod()).getName());
        }
    }

    public static void SetBoolean(Enum enu, Context context, Boolean value) {
        try {
            new ParameterProvider(context).SetParameter(enu, value);
        } catch (Exception ex) {
            new CustomError(context, new Object() {
            }.getClass().getName()).RegError(ex, Objects.requireNonNull(new Object() {
            }.getClass().getEnclosingMethod()).getName());
        }
    }

    /**
     * Takes a primitive boolean, unlike SetBoolean's Boolean, so null cannot be passed here.
     */
    public static void SetBooleanByCompanyByUsername(Enum enu, Context context, boolean value) {
        try {
            new ParameterProvider(context).SetParameter(enu, AccountManager.CompanyId(context), AccountManager.Username(context), value);
        } catch (Exception ex) {
            new CustomError(context, new Object() {
            }.getClass().getName()).RegError(ex, Objects.requireNonNull(new Object() {
            }.getClass().getEnclosingMethod()).getName());
        }
    }

    public static String Value(Enum enu, Context context) {
        try {
            return new ParameterProvider(context).GetStringParameter(enu);
        } catch (Exception ex) {
            new CustomError(context, new Object() {
            }.getClass().getName()).RegError(ex, Objects.requireNonNull(new Object() {
            }.getClass().getEnclosingMethod()).getName());
        }
        // Reached only after an exception, so a caller cannot tell a failed read from a stored
        // empty string.
        return "";
    }

    public static String ValueByCompanyByUsername(Enum enu, Context context) {
        try {
            return new ParameterProvider(context).GetStringParameter(enu, AccountManager.CompanyId(context), AccountManager.Username(context));
        } catch (Exception ex) {
            new CustomError(context, new Object() {
            }.getClass().getName()).RegError(ex, Objects.requireNonNull(new Object() {
            }.getClass().getEnclosingMethod()).getName());
        }
        // Same empty-string fallback when reading the account-scoped value fails.
        return "";
    }

    public static Double Double(Enum enu, Context context) {
        try {
            return new ParameterProvider(context).GetDoubleParameter(enu);
        } catch (Exception ex) {
            new CustomError(context, new Object() {
            }.getClass().getName()).RegError(ex, Objects.requireNonNull(new Object() {
            }.getClass().getEnclosingMethod()).getName());
        }
        // Fallback boxed as a Double of 0.0, which looks the same as a stored zero.
        return 0.00;
    }

    public static boolean Is(Enum enu, Context context) {
        try {
            return new ParameterProvider(context).GetBooleanParameter(enu);
        } catch (Exception ex) {
            new CustomError(context, new Object() {
            }.getClass().getName()).RegError(ex, Objects.requireNonNull(new Object() {
            }.getClass().getEnclosingMethod()).getName());
        }
        // Fallback false, so a failed read looks the same as a stored false.
        return false;
    }

    public static boolean IsByCompanyByUsername(Enum enu, Context context) {
        try {
            return new ParameterProvider(context).GetBooleanParameter(enu, AccountManager.CompanyId(context), AccountManager.Username(context));
        } catch (Exception ex) {
            new CustomError(context, new Object() {
            }.getClass().getName()).RegError(ex, Objects.requireNonNull(new Object() {
            }.getClass().getEnclosingMethod()).getName());
        }
        // Same false fallback when reading the account-scoped flag fails.
        return false;
    }

}
