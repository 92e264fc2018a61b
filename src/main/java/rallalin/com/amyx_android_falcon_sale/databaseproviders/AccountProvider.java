/*
 * Keeps the local Accounts table in step with Account objects received from sync and reads them
 * back as Account entities. Each public method opens its own SqlProvider and closes it in finally.
 * The private Insert, Update, Delete, GetByPK and GetBy take an already open provider, so Sync
 * runs a whole list over one connection. Not-found cases surface as GeneralException, which passes
 * through unchanged; other failures are written to LogData and replaced by a generic Exception.
 * Every read goes through GetBy, which maps cursor rows to Account fields.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Account;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AccountProvider {

    private static final String LOG_TAG = "AccountProvider";
    private static final String TABLE = "Accounts";
    /**
     * Used only to open a fresh SqlProvider in each public method.
     */
    private Context context;

    public AccountProvider(Context context) {
        this.context=context;
    }

    /**
     * Dispatches each item on its action string, and skips actions other than Insert, Update and
     * Delete. No transaction is opened, so when one item fails the loop stops and the items
     * already applied stay in the table.
     */
    public void Sync(ObjectList<Account> list) throws Exception {
        SqlProvider sqlP;
        sqlP = new SqlProvider(context);
        try {
            for (Account obj : list.getList()){
                if(obj.getAction().equals("Insert")){
                    Insert(sqlP,obj);
                }else if(obj.getAction().equals("Update")){
                    Update(sqlP,obj);
                }else if(obj.getAction().equals("Delete")){
                    Delete(sqlP,obj);
                }
            }
        } catch (Exception e) {
            sqlP.InsertLog(LOG_TAG+">Sync>"+e.getMessage(),"E");
            throw new Exception("No se logró realizar la sincronización");
        } finally {
            sqlP.Close();
        }
    }

    /**
     * Columns are written under the names GetBy reads back. Booleans go in as Boolean, which
     * Android stores as 1 or 0, and GetBy compares them with "1". A duplicate AccountID is ignored
     * by SqlProvider.Insert, so the existing row is not overwritten.
     */
    private void Insert(SqlProvider sqlP, Account obj) throws Exception {
        ContentValues values = new ContentValues();
        try {
            values.put("AccountID", obj.getAccountId());
            values.put("Email", obj.getEmail());
            values.put("Password", obj.getPassword());
            values.put("Name", obj.getName());
            values.put("FirstName", obj.getFirstName());
            values.put("LastName", obj.getLastName());
            values.put("CountryCode", obj.getCountryCode());
            values.put("ProfileImageUrl", obj.getProfileImageUrl());
            values.put("IsActive", obj.isActive());
            values.put("IsDemo", obj.isDemo());
            values.put("__isLocalProfileImageUrl", obj.is__isLocalProfileImageUrl());
            sqlP.Insert(TABLE, values);
        } catch (Exception e) {
            sqlP.InsertLog(LOG_TAG + ">Insert>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        }
    }

    /**
     * Makes one account the default in two steps: the empty where first clears __isDefault on
     * every row, then the matching row is set. The order matters, because reversing it would clear
     * the flag just set. An AccountID with no row leaves no default, and GetDefault then throws
     * GeneralException.
     */
    public void UpdateIsDefault(String AccountID) throws Exception {
        SqlProvider sqlP;
        sqlP = new SqlProvider(context);
        try {
            ContentValues values = new ContentValues();
            values.put("__isDefault", false);
            sqlP.Update(TABLE, values, "");
            values = new ContentValues();
            values.put("__isDefault", true);
            sqlP.Update(TABLE, values, "AccountID = ?", AccountID);
        } catch (GeneralException e){
            throw e;
        } catch (Exception e) {
            sqlP.InsertLog(LOG_TAG + ">UpdateIsDefault>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            sqlP.Close();
        }
    }

    /**
     * Sets the flag that the two ToSyncByFirstTime lookups filter on. An unknown AccountID changes
     * 0 rows and raises nothing.
     */
    public void UpdateISyncByFirstTime(String AccountID) throws Exception {
        SqlProvider sqlP;
        sqlP = new SqlProvider(context);
        try {
            ContentValues values = new ContentValues();
            values = new ContentValues();
            values.put("__isSyncByFirstTime", true);
            sqlP.Update(TABLE, values, "AccountID = ?", AccountID);
        } catch (GeneralException e){
            throw e;
        } catch (Exception e) {
            sqlP.InsertLog(LOG_TAG + ">UpdateIsDefault>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            sqlP.Close();
        }
    }

    /**
     * Works as an upsert: the row is rewritten by AccountID, and when SqlProvider.Update reports 0
     * rows changed the object is inserted instead. AccountID is not among the updated values, so
     * the key itself never changes.
     */
    private void Update(SqlProvider sqlP, Account obj) throws Exception {
        try {
            ContentValues values = new ContentValues();
            values.put("Email", obj.getEmail());
            values.put("Password", obj.getPassword());
            values.put("Name", obj.getName());
            values.put("FirstName", obj.getFirstName());
            values.put("LastName", obj.getLastName());
            values.put("CountryCode", obj.getCountryCode());
            values.put("ProfileImageUrl", obj.getProfileImageUrl());
            values.put("IsActive", obj.isActive());
            values.put("IsDemo", obj.isDemo());
            values.put("__isLocalProfileImageUrl", obj.is__isLocalProfileImageUrl());

            // The old image URL has to be read before the update, because afterwards the row
            // already holds the new one. A missing row makes GetByPK throw GeneralException, which
            // is swallowed and leaves the empty string.
            String OldProfileImageUrl = "";
            if(obj.is__isLocalProfileImageUrlChanged()){
                try { OldProfileImageUrl=this.GetByPK(sqlP,obj.getAccountId()).getProfileImageUrl(); } catch (GeneralException e) { }
            }

            long i = sqlP.Update(TABLE, values, "AccountID = ?", obj.getAccountId());
            if(i==0){
                Insert(sqlP,obj);
            }else{
                if(obj.is__isLocalProfileImageUrlChanged()){
                    OldProfileImageUrl.equals(obj.getProfileImageUrl());
                }
            }
        } catch (GeneralException e){
            throw e;
        } catch (Exception e) {
            sqlP.InsertLog(LOG_TAG + ">Update>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        }
    }

    /**
     * Deleting an AccountID that has no row changes nothing and raises nothing.
     */
    private void Delete(SqlProvider sqlP, Account obj) throws Exception {
        try {
            sqlP.Delete(TABLE,"AccountID = ?", obj.getAccountId());
        } catch (Exception e) {
            sqlP.InsertLog(LOG_TAG + ">Delete>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        }
    }

    /**
     * GetBy always adds a where, so this condition, true for any row with a key, returns every
     * account.
     */
    public List<Account> GetAll() throws Exception {
        SqlProvider sqlP;
        sqlP = new SqlProvider(context);
        try {
            return GetBy(sqlP, "AccountID is not null");
        } catch (Exception e) {
            sqlP.InsertLog(LOG_TAG+">GetAll>"+e.getMessage(),"E");
            throw new Exception("No se logró obtener las cuentas");
        } finally {
            sqlP.Close();
        }
    }

    /**
     * Matches the flag set by UpdateIsDefault against "1". If several rows carry it, the first row
     * the query returns wins; if none do, GeneralException is raised.
     */
    public Account GetDefault() throws Exception {
        SqlProvider sqlP;
        sqlP = new SqlProvider(context);
        try {
            List<Account> accountList = GetBy(sqlP, "__isDefault = ?", "1");
            if(accountList.size()>0){
                return accountList.get(0);
            }else {
                throw new GeneralException("No se encontró una cuenta default");
            }
        } catch (GeneralException e) {
            throw e;
        } catch (Exception e) {
            sqlP.InsertLog(LOG_TAG+">GetDefault>"+e.getMessage(),"E");
            throw new Exception("No se logró obtener la cuenta default");
        } finally {
            sqlP.Close();
        }
    }

    public Account GetByPK(String AccountID) throws Exception {
        SqlProvider sqlP;
        sqlP = new SqlProvider(context);
        try {
            return GetByPK(sqlP,AccountID);
        } catch (GeneralException e) {
            throw e;
        } catch (Exception e) {
            sqlP.InsertLog(LOG_TAG+">GetByPK>"+e.getMessage(),"E");
            throw new Exception("No se logró obtener la cuenta");
        } finally {
            sqlP.Close();
        }
    }

    /**
     * Compares case-insensitively by upper-casing both the column and the trimmed argument, so "
     * abc " matches a stored abc. Only accounts whose first-sync flag is 1 qualify.
     */
    public Account GetByAccountIdToSyncByFirstTime(String AccountID) throws Exception {
        SqlProvider sqlP;
        sqlP = new SqlProvider(context);
        try {
            List<Account> accountList = GetBy(sqlP, "Upper(AccountID) = ? and __isSyncByFirstTime = 1", AccountID.toUpperCase().trim());
            if(accountList.size()>0){
                return accountList.get(0);
            }else {
                throw new GeneralException("No se encontró la cuenta solicitada");
            }
        } catch (GeneralException e) {
            throw e;
        } catch (Exception e) {
            sqlP.InsertLog(LOG_TAG+">GetByEmailToSyncByFirstTime>"+e.getMessage(),"E");
            throw new Exception("No se logró obtener la cuenta");
        } finally {
            sqlP.Close();
        }
    }

    /**
     * Same upper-cased, trimmed match as the AccountID variant, applied to Email. A null Email
     * fails in toUpperCase and ends in the generic Exception.
     */
    public Account GetByEmailToSyncByFirstTime(String Email) throws Exception {
        SqlProvider sqlP;
        sqlP = new SqlProvider(context);
        try {
            List<Account> accountList = GetBy(sqlP, "Upper(Email) = ? and __isSyncByFirstTime = 1", Email.toUpperCase().trim());
            if(accountList.size()>0){
                return accountList.get(0);
            }else {
                throw new GeneralException("No se encontró la cuenta solicitada");
            }
        } catch (GeneralException e) {
            throw e;
        } catch (Exception e) {
            sqlP.InsertLog(LOG_TAG+">GetByEmailToSyncByFirstTime>"+e.getMessage(),"E");
            throw new Exception("No se logró obtener la cuenta");
        } finally {
            sqlP.Close();
        }
    }

    /**
     * A null AccountID skips the query and is reported as not found through GeneralException. That
     * is the type callers such as Update catch to treat a missing row as no error.
     */
    private Account GetByPK(SqlProvider sqlP, String AccountID) throws Exception {
        try {
            if (AccountID != null) {
                List<Account> accountList = GetBy(sqlP, "AccountID = ?", AccountID);
                if (accountList.size() > 0) {
                    return accountList.get(0);
                }
            }
            throw new GeneralException("No se encontró la cuenta solicitada");
        } catch (GeneralException e) {
            throw e;
        } catch (Exception e) {
            sqlP.InsertLog(LOG_TAG+">GetByPK>"+e.getMessage(),"E");
            throw new Exception("No se logró obtener la cuenta");
        }
    }

    /**
     * The where text is appended after the fixed SELECT, so callers must pass a non-empty
     * condition with one ? per element of args. Each row becomes a new Account, and an empty
     * result gives an empty list rather than an error.
     */
    private List<Account> GetBy(SqlProvider sqlP, String where, String... args) throws Exception {
        List<Account> List = new ArrayList<Account>();
        Cursor cursor = null;
        try {
            String sql = " SELECT *  FROM Accounts where " + where;
            cursor = sqlP.sQLiteDatabase.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                do {
                    Account obj = new Account();
                    obj.setAccountId(cursor.getString(cursor.getColumnIndex("AccountID")));
                    obj.setEmail(cursor.getString(cursor.getColumnIndex("Email")));
                    obj.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
                    obj.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    obj.setFirstName(cursor.getString(cursor.getColumnIndex("FirstName")));
                    obj.setLastName(cursor.getString(cursor.getColumnIndex("LastName")));
                    obj.setCountryCode(cursor.getString(cursor.getColumnIndex("CountryCode")));
                    obj.setProfileImageUrl(cursor.getString(cursor.getColumnIndex("ProfileImageUrl")));
                    // IsActive and __isLocalProfileImageUrl are read as strings and are true only
                    // for "1". Only IsDemo is checked for null first, so a NULL IsDemo reads as
                    // false.
                    obj.setActive(cursor.getString(cursor.getColumnIndex("IsActive")).equals("1"));
                    obj.set__isLocalProfileImageUrl(cursor.getString(cursor.getColumnIndex("__isLocalProfileImageUrl")).equals("1"));
                    obj.setIsDemo(
                            cursor.getString(cursor.getColumnIndex("IsDemo")) !=null &&
                            cursor.getString(cursor.getColumnIndex("IsDemo")).equals("1")
                    );
                    List.add(obj);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Failures are logged here and then again by the calling method, which replaces this
            // message with its own.
            sqlP.InsertLog(LOG_TAG+">GetBy>"+e.getMessage(),"E");
            throw new Exception("No se logró obtener la(s) cuenta(s)");
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return List;
    }
}
