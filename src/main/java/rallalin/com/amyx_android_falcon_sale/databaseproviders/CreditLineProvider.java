/*
 * Reads and writes credit line rows in the CreditLines SQLite table through a SqlProvider, mapping
 * them to and from CreditLine objects. Insert, Update, GetByPK and Delete each come in two forms:
 * one opens its own SqlProvider, logs failures through it and closes it, and the other works on a
 * provider the caller already opened, so several steps can share one connection or transaction, as
 * Sync does. Every read goes through GetUsingQuery, which builds one CreditLine per cursor row. A
 * GeneralException from GetByPK or Update reaches the caller unchanged, while other failures are
 * wrapped in a generic or LOG_TAG-prefixed message.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CreditLine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CreditLineProvider {

    private Context context;
    private static final String TABLE = "CreditLines";
    /**
     * Prefix for log text and wrapped exception messages, giving paths such as
     * "CreditLineProvider>Insert>" plus the cause, so the failing method can be read from the
     * message.
     */
    private static final String LOG_TAG = "CreditLineProvider";
    public CreditLineProvider(Context context){
        this.context = context;
    }

    /**
     * Sincroniza una lista de dados
     * @param creditLines la lista de dados a sincronizar
     * @throws Exception
     */
    public void Sync(List<CreditLine> creditLines) throws Exception{
        SqlProvider provider = new SqlProvider(context);
        String message = "";
        try {
            // The whole list is applied in one transaction: if any item throws,
            // setTransactionSuccessful is skipped and endTransaction in the finally block rolls
            // back every earlier item in the list.
            provider.sQLiteDatabase.beginTransaction();
            for (CreditLine creditLine : creditLines) {
                // An action other than these three strings is skipped without error, while a null
                // action throws NullPointerException and so rolls back the batch.
                if(creditLine.getAction().equals("Insert")){
                    Insert(provider,creditLine);
                }else if(creditLine.getAction().equals("Update")){
                    // Update inserts the row when no row matched its id, so an "Update" item for
                    // an unknown credit line still creates it.
                    Update(provider,creditLine);
                }else if(creditLine.getAction().equals("Delete")){
                    Delete(provider,creditLine.getCreditLineId());
                }
            }
            provider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // Some exceptions carry a null message, so toString is used instead, which at least
            // gives the exception class name.
            message = e.getMessage() != null ? e.getMessage() : e.toString();
        }finally {
            provider.sQLiteDatabase.endTransaction();
            provider.Close();
        }
        // The error is logged once the transaction is closed
        if (message.length() > 0) {
            // The detailed cause goes only to the log, and the caller only gets the generic
            // Spanish message below.
            new LogProvider(context).InsertTransactionalLog( LOG_TAG + ">Sync>" + message, "E");
            throw new Exception( "No se logró realizar la sincronización de las líneas de crédito");
        }
    }

    /**
     * Inserta el dado
     * @param creditLine el objeto dado
     * @throws Exception
     */
    public void Insert(CreditLine creditLine) throws Exception{
        SqlProvider provider = new SqlProvider(context);
        try {
            Insert(provider,creditLine);
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">Insert>" + e.getMessage(), "E");
            throw new Exception( "No se logró realizar la inserción");
        }finally {
            provider.Close();
        }
    }
    /**
     * Writes all six columns, including the key and CashBoxID. It neither logs nor closes the
     * provider, which is left to the caller, and any failure is rethrown with a LOG_TAG-prefixed
     * message.
     */
    public void Insert(SqlProvider provider, CreditLine creditLine) throws Exception{
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("CreditLineID", creditLine.getCreditLineId());
            contentValues.put("CompanyID", creditLine.getCompanyId());
            contentValues.put("Code", creditLine.getCode());
            contentValues.put("Name", creditLine.getName());
            contentValues.put("CashBoxID", creditLine.getCashBoxId());
            // Dates are stored as text in the LongSqlDateTime format, the same format
            // GetUsingQuery uses to parse them back.
            contentValues.put("__updatedAt", CustomDate.ConvertDateToString(creditLine.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            provider.Insert(TABLE, contentValues);
        } catch (Exception e) {
            throw new Exception(LOG_TAG + ">Insert>" + e.getMessage());
        }
    }

    /**
     * Actualiza el dado
     * @param creditLine EL dado con sus datos modificados
     * @throws Exception
     */
    public void Update(CreditLine creditLine) throws Exception{
        SqlProvider provider = new SqlProvider(context);
        try {
           Update(provider,creditLine);
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">Update>" + e.getMessage(), "E");
            throw new Exception( "No se logró realizar la actualización");
        }finally {
            provider.Close();
        }
    }
    /**
     * Changes only CompanyID, Code, Name and __updatedAt, so an existing row keeps its CashBoxID.
     * CashBoxID is only written when this falls back to Insert.
     */
    public void Update(SqlProvider provider, CreditLine creditLine) throws Exception{
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("CompanyID", creditLine.getCompanyId());
            contentValues.put("Code", creditLine.getCode());
            contentValues.put("Name", creditLine.getName());
            contentValues.put("__updatedAt", CustomDate.ConvertDateToString(creditLine.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            // Update returns the number of rows changed, and 0 means no row has this id. That
            // makes the method an upsert: updating an unknown id inserts it.
            if(provider.Update(TABLE, contentValues, "CreditLineID = ?", creditLine.getCreditLineId()) == 0){
                Insert(provider,creditLine);
            }
        } catch (GeneralException e){
            throw e;
        } catch (Exception e) {
            throw new Exception(LOG_TAG + ">Update>" + e.getMessage());
        }
    }

    /**
     * Obtiene el dado con el PK pk
     * @param creditLineId pk a obtener dado
     * @return El objeto con el PK pk
     * @throws Exception
     */
    public CreditLine GetByPK(String creditLineId) throws Exception{
        SqlProvider provider = new SqlProvider(context);
        try {
            return GetByPK(provider,creditLineId);
        } catch (GeneralException e){
            throw e;
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">GetByPK>" + e.getMessage(), "E");
            throw new Exception( "No se logró obtener la línea de crédito");
        }finally {
            provider.Close();
        }
    }
    /**
     * Returns the first row that matches the key. When there is none it throws GeneralException,
     * which the public overload passes on without logging it.
     */
    public CreditLine GetByPK(SqlProvider provider, String creditLineId) throws Exception{
        try {
            List<CreditLine> creditLines = GetBy(provider,"CreditLineID = ?",creditLineId);
            if(creditLines.size() > 0){
                return creditLines.get(0);
            }else{
                throw new GeneralException("No se encontró la línea de crédito solicitada");
            }
        } catch (GeneralException e){
            throw e;
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">GetByPK>" + e.getMessage(), "E");
            throw new Exception( "No se logró obtener la línea de crédito solicitada");
        }
    }

    /**
     * Elimina el objeto con la PK pk indicada como parámetros
     * @param creditLineId pk del objeto a eliminar
     * @throws Exception
     */
    public void Delete(String creditLineId) throws Exception{
        SqlProvider provider = new SqlProvider(context);
        try {
           Delete(provider,creditLineId);
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">Delete>" + e.getMessage(), "E");
            throw new Exception( "No se logró realizar la eliminación");
        }finally {
            provider.Close();
        }
    }
    public void Delete(SqlProvider provider, String creditLineId) throws Exception{
        try {
           // The count of deleted rows is not checked, so deleting an id that has no row completes
           // without error.
           provider.Delete(TABLE, "CreditLineID = ?", creditLineId);
        } catch (Exception e) {
            throw new Exception(LOG_TAG + ">Delete>" + e.getMessage());
        }
    }

    /**
     * Static and taking a raw SQLiteDatabase, so it needs no Context or SqlProvider and runs on
     * whatever database handle the caller holds.
     */
    public static void DeleteAll(SQLiteDatabase db) throws Exception{
        try {
            // A null where clause makes SQLiteDatabase.delete remove every row in the table.
            long result =  db.delete(TABLE, null, new String[]{});
            if(result == -1){
                throw new Exception("No se pudo eliminar las aplicaciones");
            }
        } catch (Exception e) {
            // The exception thrown just above is caught here as well, so in that case its text
            // appears twice in the final message.
            throw new Exception("No se pudo eliminar las aplicaciones: " + LOG_TAG + ">DeleteAll>" + e.getMessage());
        }
    }

    /**
     * Obtiene los dados de la empresa y de la caja del usuario
     * @return La lista de dados
     * @throws Exception
     */
    public List<CreditLine> GetAll(String companyId,String username) throws Exception{
        SqlProvider provider = new SqlProvider(context);
        try {
            // The user's cash box is looked up through CashBoxProvider on the same open provider,
            // and the list is then limited to rows of that company and cash box.
            return GetUsingQuery(provider," SELECT * FROM CreditLines Where CompanyID = ? and CashBoxID = ?",new String[]{companyId,new CashBoxProvider(context).GetByUsername(provider,companyId,username).getCashBoxId()});
        } catch (GeneralException e){
            return new ArrayList<>();
        }catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">GetAll>" + e.getMessage(), "E");
            throw new Exception( "No se logró obtener la(s) línea(s) de crédito(s)");
        }finally {
            provider.Close();
        }
    }

    /**
     * Obtener los objetos con la condición definida como parámetro
     * @param where la condición de búsqueda
     * @param args los parámetros para la búsqueda
     * @return Los objetos con la condicion indicada
     * @throws Exception
     */
    private List<CreditLine> GetBy(SqlProvider provider,String where, String... args) throws Exception{
        try {
            return GetUsingQuery(provider," SELECT * FROM CreditLines Where " + where,args);
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">GetBy>" + e.getMessage(), "E");
            throw new Exception( "No se logró obtener la(s) línea(s) de crédito(s)");
        }
    }

    /**
     * Ejecuta una consulta y retorna los registros obtenidos
     * @param sql La consulta a ejecutar
     * @return La lista de dados obtenida despues de la consulta
     * @throws Exception
     */
    private List<CreditLine> GetUsingQuery(SqlProvider provider,String sql) throws Exception{
        try {
            // Passes an empty argument array, so the SQL given here must contain no "?"
            // placeholders.
            return GetUsingQuery( provider, sql, new String[]{});
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">GetUsingQuery>" + e.getMessage(), "E");
            throw new Exception( "No se logró obtener la(s) línea(s) de crédito(s)");
        }
    }

    /**
     * Ejecuta una consulta y retorna los registros obtenidos
     * @param sql La consulta a ejecutar
     * @param args los parámetros para la consulta
     * @return La lista de dados obtenida despues de la consulta
     * @throws Exception
     */
    private List<CreditLine> GetUsingQuery(SqlProvider provider, String sql, String[] args) throws Exception{
        List<CreditLine> creditLines = new ArrayList<>();
        Cursor c = null;
        try {

            // Each "?" in sql is bound in order to the matching entry of args.
            c = provider.sQLiteDatabase.rawQuery(sql, args);
            // moveToFirst is false on an empty result, so the method then returns an empty list,
            // never null.
            if (c.moveToFirst()) {
                do {
                    CreditLine creditLine =  new CreditLine();
                    // Columns are found by name, so the query has to return every column read
                    // here; SELECT * in both callers does.
                    creditLine.setCreditLineId(c.getString(c.getColumnIndex("CreditLineID")));
                    creditLine.setCompanyId(c.getString(c.getColumnIndex("CompanyID")));
                    creditLine.setCode(c.getString(c.getColumnIndex("Code")));
                    creditLine.setName(c.getString(c.getColumnIndex("Name")));
                    creditLine.setCashBoxId(c.getString(c.getColumnIndex("CashBoxID")));
                    // Parsed with the same LongSqlDateTime format that Insert and Update use when
                    // writing.
                    creditLine.set__updatedAt(CustomDate.ConvertStringToDate(c.getString(c.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime));
                    creditLines.add(creditLine);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">GetUsingQuery>" + e.getMessage(), "E");
            throw new Exception( "No se logró obtener la(s) línea(s) de crédito(s)");
        }
        finally {
            // Runs on both the success and the failure path, so the cursor is always released
            // before the list is returned or the exception leaves.
            if(c != null && !c.isClosed()){
                c.close();
            }
        }
        return creditLines;
    }
}
