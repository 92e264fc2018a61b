/*
 * Wraps one writable SQLite connection and gives the app's data providers insert, update and
 * delete helpers, a LogData writer and a reset that empties most tables. The constructor opens the
 * connection and Close releases it, so callers create an instance per unit of work and close it in
 * finally. Insert, Update and Delete rethrow failures with a SqlProvider>Method> prefix, so the
 * logged text shows where they arose.
 */
package rallalin.com.amyx_android_falcon_sale.databasemanager;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Date;

public class SqlProvider {

    /**
     * Public so that providers can run raw queries on the same connection, as
     * AccountProvider.GetBy does.
     */
    public SQLiteDatabase sQLiteDatabase;
    private static final String LOG_TAG = "SqlProvider";
    public boolean IsOpen = false;
    Context context;

    public SqlProvider(Context context){
        this.context=context;
        SQLiteManagerDB sqLiteManagerDB = new SQLiteManagerDB(context);
        sQLiteDatabase = sqLiteManagerDB.Open();
        // The result of getWritableDatabase replaces the handle returned by Open, and that handle
        // is the one every method here uses.
        sQLiteDatabase = sqLiteManagerDB.getWritableDatabase();
        IsOpen=true;
    }

    public void Close(){
        // Guarded by isOpen so that a second Close call does nothing.
        if(sQLiteDatabase.isOpen())
            sQLiteDatabase.close();
    }

    /**
     * insertOrThrow raises SQLite constraint errors instead of returning -1. The catch returns
     * normally when the upper-cased message contains PRIMARY_KEY or UNIQUE, so inserting an
     * existing key leaves the stored row unchanged. Every other failure, including the -1 case, is
     * wrapped with the SqlProvider>Insert> prefix.
     */
    public void Insert(String table, ContentValues values) throws Exception {
        try{
            long i = sQLiteDatabase.insertOrThrow(table,null,values);
            if(i==-1){
                throw new Exception("No se pudo registrar en la tabla ["+table+"] los valores. Values: ["+values+"]");
            }
        }catch (Exception e){
            // Duplicate key errors are ignored
            if(e.getMessage().toUpperCase().contains("PRIMARY_KEY") || e.getMessage().toUpperCase().contains("UNIQUE")){
            }else
                throw new Exception("SqlProvider>Insert>"+e.getMessage());
        }
    }

    /**
     * Stores a LogData row stamped with the current time, with the text prefixed by the app
     * version label and name. The text is echoed to Logger only after the insert succeeds, and any
     * failure is logged and rethrown unchanged.
     */
    public void InsertLog(String text, String type) throws Exception {
        ContentValues values = new ContentValues();
        try {
            values.put("Datetime", CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.LongSqlDateTime) );
            values.put("Text", context.getResources().getString(R.string.app_version_label) + " " + context.getResources().getString(R.string.app_version_name) + " - " + text);
            values.put("Type", type);
            long i = sQLiteDatabase.insertOrThrow("LogData",null,values);
            if(i==-1) {
                throw new Exception("No se pudo registrar en la tabla [LogData] los valores. Values: ["+values+"]");
            }
            Logger.e(text);
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
            throw e;
        }
    }

    public void InsertLog(String Class, String Method, String ExceptionMessage) throws Exception {
        ContentValues values = new ContentValues();
        try {
            // Keeps the simple name, drops the last $ segment, then turns any remaining $ into >.
            // For example, a.b.Foo$Inner$1 becomes Foo$Inner and then Foo>Inner. A null class name
            // fails here, is ignored, and is written as null.
            String ClassS=Class.substring(Class.lastIndexOf(".") + 1);
            int dollarIndex = ClassS.lastIndexOf('$');
            Class = (dollarIndex >= 0 ? ClassS.substring(0, dollarIndex) : ClassS).replace("$",">");
        } catch (Exception e) {
        }

        try {
            values.put("Datetime", CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.LongSqlDateTime) );
            values.put("Text", context.getResources().getString(R.string.app_version_label) + " " + context.getResources().getString(R.string.app_version_name) + " - " + Class + ">" + Method + ">" + ExceptionMessage);
            // The type is fixed to E here, unlike the two-argument overload where the caller
            // chooses it.
            values.put("Type", "E");
            long i = sQLiteDatabase.insertOrThrow("LogData",null,values);
            if(i==-1) {
                throw new Exception("No se pudo registrar en la tabla [LogData] los valores. Values: ["+values+"]");
            }
            Logger.e(Class + ">" + Method + ">" + ExceptionMessage);
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
            throw e;
        }
    }

    /**
     * Returns the number of rows changed, which Android's update reports as 0 when nothing
     * matched. AccountProvider.Update relies on that 0 to fall back to an insert. An empty
     * whereClause updates every row.
     */
    public long Update(String table, ContentValues values, String whereClause, String... whereArgs) throws Exception {
        try{
            long i = sQLiteDatabase.update(table,values,whereClause,whereArgs);
            if(i==-1){
                throw new Exception("No se logró actualizar en la tabla ["+table+" ] los valores. Values: ["+values+"] Where: ["+ whereClause +"] Params: ["+ whereArgs.toString() +"]");
            }
            return i;
        }catch (Exception e){
            throw new Exception("SqlProvider>Update>"+e.getMessage());
        }
    }

    /**
     * As with Update, an empty whereClause deletes every row, and the row count is discarded.
     */
    public void Delete(String table,String whereClause, String... whereArgs) throws Exception {
        try{
            long i = sQLiteDatabase.delete(table, whereClause,whereArgs);
            if(i==-1){
                throw new Exception("No se logró eliminar de la tabla ["+table+" ] Where: ["+ whereClause +"] Params: ["+ whereArgs.toString() +"]");
            }
        }catch (Exception e){
            throw new Exception("SqlProvider>Delete>"+e.getMessage());
        }
    }

    /**
     * Empties the app's tables but keeps the Orders and OrderDetails tables, the SyncHistory rows
     * for Orders and OrderPreforms, and the AccountSettingValues rows whose three columns all
     * equal the listed literals.
     */
    public void ClearDataBase() throws Exception {
        ArrayList<String> tablesName = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = sQLiteDatabase.rawQuery(" SELECT  name  FROM  sqlite_master  WHERE  type ='table' AND  name NOT LIKE 'sqlite_%' AND  name NOT in ('android_metadata', 'Orders', 'OrderDetails') ", new String[0]);
            if (cursor.moveToFirst()) {
                do {
                    tablesName.add(cursor.getString(cursor.getColumnIndex("name")));
                } while (cursor.moveToNext());
            }

            for (String tableName : tablesName) {
                String where = "";
                // Tables without a special case keep the empty where, which deletes all of their
                // rows.
                if(tableName.equals("SyncHistory"))
                    where = "[Table] <> 'Orders' and [Table] <> 'OrderPreforms'";
                if(tableName.equals("AccountSettingValues"))
                    where = "AccountSettingID <> 'UUID' or SettingValueID <> 'UUID' or SettingValueType <> 'GUID'";
                sQLiteDatabase.delete(tableName, where,new String[0]);
            }
            // VACUUM runs after the deletes so that the file is rebuilt without the freed pages.
            sQLiteDatabase.execSQL("VACUUM;");
        } catch (Exception e) {
            // The cause goes to LogData, while the caller only gets a generic message.
            InsertLog("SqlProvider>ClearDataBase>" + e.getMessage(),"E");
            throw new Exception("No se logró restablecer la Base de Datos");
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }
}
