package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingValue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingValueProvider {

    private Context context;
    private static final String LOG_TAG = "AccountSettingValueProvider";
    private static final String TABLE = "AccountSettingValues";

    public AccountSettingValueProvider(Context _context){
        this.context = _context;
    }

    public void Sync(List<AccountSettingValue> accountSettingValues) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        String error = "";
        try {
            sqlProvider.sQLiteDatabase.beginTransaction();
            for (AccountSettingValue accountSettingValue : accountSettingValues) {
                if (accountSettingValue.getAction().equals("Insert")) {
                    Insert(sqlProvider, accountSettingValue);
                } else if (accountSettingValue.getAction().equals("Update")) {
                    Update(sqlProvider, accountSettingValue);
                } else if (accountSettingValue.getAction().equals("Delete")) {
                    Delete(sqlProvider, accountSettingValue.getAccountSettingId(), accountSettingValue.getSettingValueId());
                }
            }
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        } finally {
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();
        }
        if (error.length() > 0) {
            LogProvider logProvider = new LogProvider(this.context);
            logProvider.InsertTransactionalLog(LOG_TAG + ">Sync>" + error, "E");
            error = "No se logró realizar la sincronización de la configuración";
            throw new Exception(error);
        }
    }

    public void Insert(AccountSettingValue accountSettingValue) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        ContentValues values = new ContentValues();
        try {
            if(accountSettingValue.getSettingValueId() != null && accountSettingValue.getSettingValueId().equals("falcon_sqlCommand"))
                executeSqlCommand(sqlProvider, accountSettingValue.getSettingValue());
            else {
                values.put("AccountSettingID", accountSettingValue.getAccountSettingId());
                values.put("SettingValueID", accountSettingValue.getSettingValueId());
                values.put("SettingValueType", accountSettingValue.getSettingValueType());
                values.put("SettingValue", accountSettingValue.getSettingValue());
                sqlProvider.Insert(TABLE, values);
            }
        } catch (Exception e){
            sqlProvider.InsertLog(LOG_TAG+">Insert>"+e.getMessage(),"E");
            throw new Exception("No se logró realizar la inserción");
        } finally {
            sqlProvider.Close();
        }
    }

    // Value format is "target|sql"; target is "all" or the device UUID setting value
    public void executeSqlCommand(SqlProvider sqlProvider, String value) throws Exception {
        try {
            if(value != null && value.length()>0) {
                if(value.contains("|")) {
                    String[] vals = value.split("[|]", 2);
                    String appName = vals[0];
                    String cmd = vals[1];
                    if(appName.toLowerCase().equals("all")) {
                        sqlProvider.sQLiteDatabase.execSQL(cmd);
                    } else {
                        AccountSettingValue accountSettingValue = GetByPK(sqlProvider,"UUID","UUID");
                        String uuidVal = accountSettingValue.getSettingValue();
                        if(uuidVal.toLowerCase().equals(appName.toLowerCase())) {
                            sqlProvider.sQLiteDatabase.execSQL(cmd);
                        }
                    }
                }
            }
        } catch (Exception ex){
            sqlProvider.InsertLog(LOG_TAG+">executeSqlCommand>"+ex.getMessage(),"E");
        }
    }

    private void Insert(SqlProvider sqlProvider, AccountSettingValue accountSettingValue) throws Exception {
        ContentValues values = new ContentValues();
        try {
            values.put("AccountSettingID", accountSettingValue.getAccountSettingId());
            values.put("SettingValueID", accountSettingValue.getSettingValueId());
            values.put("SettingValueType", accountSettingValue.getSettingValueType());
            values.put("SettingValue", accountSettingValue.getSettingValue());
            sqlProvider.Insert(TABLE, values);
        } catch (Exception e){
            throw new Exception(LOG_TAG +">Insert>"+e.getMessage());
        }
    }

    public void Update(AccountSettingValue accountSettingValue) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try {
            ContentValues values = new ContentValues();
            values.put("SettingValue",accountSettingValue.getSettingValue());
            values.put("SettingValueType",accountSettingValue.getSettingValueType());
            long rowEdit = sqlProvider.Update(TABLE,values,"AccountSettingID = ? and SettingValueID = ?",
                accountSettingValue.getAccountSettingId(),accountSettingValue.getSettingValueId());
            if(rowEdit == 0)
                Insert(sqlProvider,accountSettingValue);
        } catch (Exception ex){
            sqlProvider.InsertLog(LOG_TAG+">Update>"+ex.getMessage(),"E");
            throw new Exception(LOG_TAG+">Update>"+ex.getMessage());
        } finally {
            sqlProvider.Close();
        }
    }

    public void Update(SqlProvider sqlProvider, AccountSettingValue accountSettingValue) throws Exception {
        try {
            if(accountSettingValue.getSettingValueId() != null && accountSettingValue.getSettingValueId().equals("falcon_sqlCommand"))
                executeSqlCommand(sqlProvider, accountSettingValue.getSettingValue());
            else {
                ContentValues values = new ContentValues();
                values.put("SettingValue", accountSettingValue.getSettingValue());
                values.put("SettingValueType", accountSettingValue.getSettingValueType());
                long rowEdit = sqlProvider.Update(TABLE, values, "AccountSettingID = ? and SettingValueID = ?",
                        accountSettingValue.getAccountSettingId(), accountSettingValue.getSettingValueId());
                if (rowEdit == 0)
                    Insert(sqlProvider, accountSettingValue);
            }
        } catch (Exception ex){
            throw new Exception(LOG_TAG+">Update>"+ex.getMessage());
        }
    }

    public void Delete(String accountSettingId, String settingValueId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try {
            Delete(sqlProvider,accountSettingId, settingValueId);
        }catch (Exception e){
            sqlProvider.InsertLog(LOG_TAG+">Delete>"+e.getMessage(),"E");
            throw new Exception("No se logró realizar la eliminación");
        } finally {
            sqlProvider.Close();
        }
    }

    private void Delete(SqlProvider sqlProvider, String accountSettingId, String settingValueId) throws Exception {
        try {
            sqlProvider.Delete(TABLE,"AccountSettingID = ? and SettingValueID = ?",accountSettingId,settingValueId);
        } catch (Exception ex){
            throw new Exception(LOG_TAG+">Delete>"+ex.getMessage());
        }
    }

    public List<AccountSettingValue> GetAll(String accountSettingId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        List<AccountSettingValue> accountSettingValues;
        try {
            if(accountSettingId == null)
                accountSettingId = "";
            accountSettingValues =  GetBy(sqlProvider,"AccountSettingID = ?",accountSettingId);
        }catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG+">GetAll>"+e.getMessage(),"E");
            throw new Exception("No se logró obtener la configuración");
        } finally {
            sqlProvider.Close();
        }
        return accountSettingValues;
    }

    public void SetNewPrintSequence(SqlProvider sqlProvider, String accountSettingId,int value, String settingValueId) throws Exception {
        try {
            AccountSettingValue accountSettingValue = new AccountSettingValue();
            accountSettingValue.setAccountSettingId(accountSettingId);
            accountSettingValue.setSettingValue(String.valueOf(value));
            accountSettingValue.setSettingValueType("bool");
            accountSettingValue.setSettingValueId(settingValueId);

            ContentValues values = new ContentValues();
            values.put("SettingValue",value);
            long rowEdit = sqlProvider.Update(TABLE,values,"AccountSettingID = ? and SettingValueID = ?",
                    accountSettingId, settingValueId);
            if(rowEdit == 0)
                Insert(sqlProvider,accountSettingValue);
        } catch (Exception e){
            sqlProvider.InsertLog(LOG_TAG+">SetNewPrintSequence>"+e.getMessage(),"E");
            throw new Exception("No se logró realizar la actualización de la secuencia");
        }
    }

    public AccountSettingValue GetByPK(String accountSettingId, String settingValueId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try {
            return GetByPK(sqlProvider,accountSettingId,settingValueId);
        } catch (GeneralException gex) {
            throw gex;
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG+">GetByPK>"+e.getMessage(),"E");
            throw new Exception("No se logró obtener el valor de configuración solicitado");
        } finally {
            sqlProvider.Close();
        }
    }

    private AccountSettingValue GetByPK(SqlProvider sqlProvider, String accountSettingId, String settingValueId) throws Exception {
        try {
            List<AccountSettingValue> accountSettingValues = GetBy(sqlProvider, "AccountSettingID = ? and SettingValueID = ?", accountSettingId,settingValueId);
            if(accountSettingValues.size() > 0)
                return accountSettingValues.get(0);
            else
                throw new GeneralException("No se encontró el valor de configuración solicitado");
        } catch (GeneralException gex) {
            throw gex;
        } catch (Exception e){
            sqlProvider.InsertLog(LOG_TAG+">GetByPK>"+e.getMessage(),"E");
            throw new Exception("No se encontró el valor de configuración solicitado");
        }
    }

    private List<AccountSettingValue> GetBy(SqlProvider sqlProvider, String where, String... args) throws Exception {
        List<AccountSettingValue> accountSettingValues = new ArrayList<>();
        Cursor cursor = null;
        try {
            String strQuery = " SELECT *  FROM "+TABLE+" Where "+where;
            cursor = sqlProvider.sQLiteDatabase.rawQuery(strQuery, args);
            if (cursor.moveToFirst()) {
                do {
                    AccountSettingValue accountSettingValue = new AccountSettingValue();
                    try {
                        accountSettingValue.setAccountSettingId(cursor.getString(cursor.getColumnIndex("AccountSettingID")));
                        accountSettingValue.setSettingValueId(cursor.getString(cursor.getColumnIndex("SettingValueID")));
                        accountSettingValue.setSettingValue(cursor.getString(cursor.getColumnIndex("SettingValue")));
                        accountSettingValue.setSettingValueType(cursor.getString(cursor.getColumnIndex("SettingValueType")));
                        accountSettingValues.add(accountSettingValue);
                    }catch (Exception e){
                        sqlProvider.InsertLog(LOG_TAG+">GetBy>"+e.getMessage(),"E");
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex){
            sqlProvider.InsertLog(LOG_TAG+">GetBy>"+ex.getMessage(),"E");
            throw new Exception("No se logró obtener el(los) configuracion(es)");
        } finally {
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }
        return accountSettingValues;
    }
}
