/*
 * Stores and reads configuration values in the Parameters table, one row per ParameterID holding a
 * string, a double and a boolean column. Most public methods open their own SqlProvider from the
 * stored Context and close it in finally, while overloads that take a SqlProvider let the caller
 * share one connection across several steps and leave closing to that caller. Writes go through
 * Update, which updates the row by id and falls back to Insert when no row matched, so every
 * SetParameter acts as an upsert. Reads go through GetBy and GetByPK, where a missing row raises
 * GeneralException, which most getters swallow to return a default. Other failures are logged
 * through InsertLog and rethrown with a Spanish message.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.ParameterManager;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Parameter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ParameterProvider {
    /**
     * Used by Insert and Update only; Delete and GetBy spell out "Parameters" themselves, so a
     * rename has to change those strings too.
     */
    private static final String TABLE = "Parameters";
    /**
     * Prefix of every logged or wrapped message, giving the form "ParameterProvider>Method>cause".
     */
    private static final String LOG_TAG = "ParameterProvider";

    /**
     * The only instance state; used solely to open SqlProvider connections and to build the helper
     * ParameterProvider instances in SetParameter.
     */
    private Context context;


    /**
     * Returned by GetFalconSDCardDefaultPath when no row exists for falcon_isSDCardDefaultPath; it
     * is never written to the table.
     */
    private String falcon_isSDCardDefaultPathDefault = "/Android/data/rallalin.com.amyx_android_falcon_sale";

    public ParameterProvider(Context context){
        this.context=context;
    }


    /**
     * Writes all four columns through the caller's connection without logging or closing it, and
     * tags the error so the caller's catch can log it with context.
     */
    private void Insert(SqlProvider sqlProvider,Parameter parameter)throws  Exception{
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("ParameterID", parameter.getParameterId());
            contentValues.put("ParameterValue", parameter.getParameterValue());
            contentValues.put("ParameterDouble", parameter.getParameterDouble());
            // ContentValues binds a Boolean as 1 or 0, which GetBy turns back into true only when
            // the column reads "1".
            contentValues.put("ParameterBoolean", parameter.isParameterBoolean());

            sqlProvider.Insert(TABLE, contentValues);
        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">Insert>" + ex.getMessage());
        }
    }


    /**
     * Opens, uses and always closes its own connection; on failure the real cause goes only to the
     * log and the caller receives a generic message.
     */
    public void Insert(Parameter parameter)throws  Exception{

        SqlProvider sqlProvider = new SqlProvider(context);
        ContentValues contentValues = new ContentValues();

        try {

            contentValues.put("ParameterID", parameter.getParameterId());
            contentValues.put("ParameterValue", parameter.getParameterValue());
            contentValues.put("ParameterDouble", parameter.getParameterDouble());
            contentValues.put("ParameterBoolean", parameter.isParameterBoolean());

            sqlProvider.Insert(TABLE, contentValues);

        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">Insert>" + ex.getMessage(),"E");
            throw new Exception("No se logró realizar la inserción");
        }finally {
            sqlProvider.Close();
        }
    }

    /**
     * On an existing row only ParameterValue changes, leaving the double and boolean columns
     * untouched; only the fallback Insert writes all four columns. Unlike Insert, the rethrown
     * message keeps the cause.
     */
    public void Update(Parameter parameter) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            ContentValues contentValues = new ContentValues();
            // A null value is put as is and stored as NULL, unlike the shared-connection overload,
            // which stores an empty string.
            contentValues.put("ParameterValue",parameter.getParameterValue());
            // No existing row for this id: insert it instead
            if (sqlProvider.Update(TABLE,contentValues,"ParameterID = ?",parameter.getParameterId()) == 0) {
                // Reuses the same open connection, so the insert happens before the finally block
                // closes it.
                Insert(sqlProvider, parameter);
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">Update>" + ex.getMessage(),"E");
            throw new Exception(LOG_TAG + ">Update>" + ex.getMessage());
        } finally {
            sqlProvider.Close();
        }
    }


    /**
     * Used by every SetParameter overload; the caller owns the connection, so nothing is logged or
     * closed here and the error is only tagged and rethrown.
     */
    public void Update(final SqlProvider sqlProvider, Parameter parameter) throws Exception {
        try {
            ContentValues contentValues = new ContentValues();
            // The empty-string substitution applies only to the update path; the fallback Insert
            // still writes the raw value, which may be null.
            if (parameter.getParameterValue() != null) {
                contentValues.put("ParameterValue", parameter.getParameterValue());
            } else {
                contentValues.put("ParameterValue", "");
            }

            // Every value column is overwritten, so setting only one field, as the SetParameter
            // overloads do, resets the other columns of that row to what a freshly built Parameter
            // holds.
            contentValues.put("ParameterDouble", parameter.getParameterDouble());
            contentValues.put("ParameterBoolean", parameter.isParameterBoolean());

            // No existing row for this id: insert it instead
            if (sqlProvider.Update(TABLE, contentValues, "ParameterID = ?", parameter.getParameterId()) == 0) {
                Insert(sqlProvider, parameter);
            }
        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">Update>" + ex.getMessage());
        }
    }



    /**
     * Opens its own connection, delegates to the private overload, logs the tagged cause and
     * closes the connection whether or not the delete succeeded.
     */
    public void Delete(String parameterId)throws Exception{

        SqlProvider sqlProvider = new SqlProvider(context);

        try {
           Delete(sqlProvider,parameterId);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">Delete>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        } finally {
            sqlProvider.Close();
        }
    }


    /**
     * Runs on the caller's connection, deleting rows whose ParameterID equals the given id.
     */
    private void Delete(SqlProvider sqlProvider,String parameterId)throws Exception{
       try {
           sqlProvider.Delete("Parameters", "ParameterID = ?", parameterId);
       } catch (Exception ex) {
           throw new Exception(LOG_TAG + ">Delete>" + ex.getMessage());
       }
   }



    /**
     * The key is the enum name, realOrVirtual and deviceId concatenated with no separator; for
     * example name "A", realOrVirtual "R" and deviceId "12" give "AR12". A missing row raises
     * GeneralException, which is ignored so the result stays "".
     */
    public String GetStringParameter(ParameterManager.Enum id, String realOrVirtual, String deviceId) throws Exception {
        String value = "";
        SqlProvider sqlProvider = new SqlProvider(context);
        try {

            // The parts must match exactly what the matching SetParameter overload wrote, since
            // only the concatenated string is compared.
            value = GetByPK(sqlProvider, id.toString() + realOrVirtual + deviceId).getParameterValue();
        } catch (GeneralException ex) {
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetStringParameter>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la configuración");
        } finally {
            sqlProvider.Close();
        }
        return value;
    }

    /**
     * Same composite key as the string reader; a missing row leaves the result false instead of
     * throwing.
     */
    public boolean GetBooleanParameter(ParameterManager.Enum id, String realOrVirtual, String deviceId) throws Exception {
        boolean value = false;
        SqlProvider sqlProvider = new SqlProvider(context);
        try {

            value = GetByPK(sqlProvider, id.toString() + realOrVirtual + deviceId).isParameterBoolean();
        } catch (GeneralException ex) {
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBooleanParameter>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la configuración");
        } finally {
            sqlProvider.Close();
        }
        return value;
    }



    /**
     * Looks up by the enum name alone; a missing row yields 0.0 while other failures are logged
     * and rethrown generically.
     */
    public Double GetDoubleParameter(ParameterManager.Enum id) throws Exception {
        Double value = 0.0;
        SqlProvider sqlProvider = new SqlProvider(context);
        try {

            value = GetByPK(sqlProvider, id.toString()).getParameterDouble();
        } catch (GeneralException ex) {
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetDoubleParameter>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la configuración");
        } finally {
            sqlProvider.Close();
        }
        return value;
    }



    /**
     * Keyed by the enum name only, so rows written with the realOrVirtual and deviceId overloads
     * are not found here and the result falls back to false.
     */
    public Boolean GetBooleanParameter(ParameterManager.Enum id) throws Exception {
        Boolean value = false;
        SqlProvider sqlProvider = new SqlProvider(context);
        try {

            value = GetByPK(sqlProvider, id.toString()).isParameterBoolean();
        } catch (GeneralException ex) {
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBooleanParameter>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la configuración");
        } finally {
            sqlProvider.Close();
        }
        return value;
    }


    /**
     * Keyed by the enum name only; a missing row returns "", the same as a row whose stored value
     * is empty.
     */
    public String GetStringParameter(ParameterManager.Enum id) throws Exception {
        String value = "";
        SqlProvider sqlProvider = new SqlProvider(context);
        try {

            value = GetByPK(sqlProvider, id.toString()).getParameterValue();
        } catch (GeneralException ex) {
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetStringParameter>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la configuración");
        } finally {
            sqlProvider.Close();
        }
        return value;
    }






    /**
     * Builds a Parameter holding only the composite id and the boolean, then upserts it on a
     * connection closed in finally; the row's string and double columns are overwritten as well.
     */
    public void SetParameter(ParameterManager.Enum id, String realOrVirtual, String deviceId,boolean value) throws Exception {
        Parameter valueToUpdate = new Parameter();
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            valueToUpdate.setParameterId(id.toString() + realOrVirtual + deviceId);
            valueToUpdate.setParameterBoolean(value);
            // The new instance shares this context and has no other state, so this behaves as
            // calling Update on this instance.
            ParameterProvider parameterProvider = new ParameterProvider(context);
            parameterProvider.Update(sqlProvider,valueToUpdate);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">SetParameter>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar la configuración");
        } finally {
            sqlProvider.Close();
        }
    }


    /**
     * Builds a Parameter holding only the composite id and the string, so on an existing row the
     * double and boolean columns are reset alongside the value.
     */
    public void SetParameter(ParameterManager.Enum id, String realOrVirtual, String deviceId,String value) throws Exception {
        Parameter valueToUpdate = new Parameter();
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            valueToUpdate.setParameterId(id.toString()+realOrVirtual+deviceId);
            valueToUpdate.setParameterValue(value);
            ParameterProvider parameterProvider = new ParameterProvider(context);
            parameterProvider.Update(sqlProvider,valueToUpdate);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">SetParameter>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar la configuración");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Uses the caller's connection and does not close it, so this can run alongside other writes
     * on one connection; the failure is logged through that same connection before the generic
     * exception.
     */
    public void SetParameter(SqlProvider sqlProvider,ParameterManager.Enum id,String value) throws Exception {
        Parameter valueToUpdate = new Parameter();
        try {
            valueToUpdate.setParameterId(id.toString());
            valueToUpdate.setParameterValue(value);
            ParameterProvider parameterProvider = new ParameterProvider(context);
            parameterProvider.Update(sqlProvider,valueToUpdate);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">SetParameter>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar la configuración");
        }
    }

    /**
     * Same upsert keyed by the enum name alone, on a connection opened here and closed in finally.
     */
    public void SetParameter(ParameterManager.Enum id,String value) throws Exception {
        Parameter valueToUpdate = new Parameter();
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            valueToUpdate.setParameterId(id.toString());
            valueToUpdate.setParameterValue(value);
            ParameterProvider parameterProvider = new ParameterProvider(context);
            parameterProvider.Update(sqlProvider,valueToUpdate);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">SetParameter>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar la configuración");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Only the double is set, so an existing row also has its value and boolean columns
     * overwritten.
     */
    public void SetParameter(ParameterManager.Enum id,Double value) throws Exception {
        Parameter valueToUpdate = new Parameter();
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            valueToUpdate.setParameterId(id.toString());
            valueToUpdate.setParameterDouble(value);
            ParameterProvider parameterProvider = new ParameterProvider(context);
            parameterProvider.Update(sqlProvider,valueToUpdate);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">SetParameter>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar la configuración");
        } finally {
            sqlProvider.Close();
        }
    }


    /**
     * Only the boolean is set, so an existing row also has its value and double columns
     * overwritten.
     */
    public void SetParameter(ParameterManager.Enum id,Boolean value) throws Exception {
        Parameter valueToUpdate = new Parameter();
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            valueToUpdate.setParameterId(id.toString());
            valueToUpdate.setParameterBoolean(value);
            ParameterProvider parameterProvider = new ParameterProvider(context);
            parameterProvider.Update(sqlProvider,valueToUpdate);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">SetParameter>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar la configuración");
        } finally {
            sqlProvider.Close();
        }
    }


    /**
     * Rethrows GeneralException unchanged so callers can tell a missing row from a database
     * failure; only the latter is logged and replaced by a generic message.
     */
    public Parameter GetByPK(String id) throws Exception {
        Parameter value = new Parameter();
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            value = GetByPK(sqlProvider, id);
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el valor de configuración solicitado");
        } finally {
            sqlProvider.Close();
        }
        return value;
    }




    /**
     * Takes the first row returned by GetBy; zero rows raise GeneralException. A query failure is
     * logged by GetBy and again here and arrives as a plain Exception, so the getters that ignore
     * GeneralException still propagate it.
     */
    private Parameter GetByPK(SqlProvider sqlProvider, String id)throws Exception{
        Parameter value;
        try {
            List<Parameter> values = GetBy(sqlProvider,id);
            if (values.size() > 0) {
                value = values.get(0);
            } else {
                throw new GeneralException("No se encontró el valor de configuración solicitado");
            }

        } catch (GeneralException ex) {
            throw ex;
        }catch (Exception ex){
            sqlProvider.InsertLog(LOG_TAG+">GetByPK>"+ex.getMessage(),"E");
            throw new Exception("No se encontró el valor de configuración solicitado");
        }
        return value;
    }



    /**
     * Queries with the id bound as a parameter and maps each row; a field is set only when its
     * column is non-null, so NULL columns keep the values of a fresh Parameter.
     */
    private List<Parameter> GetBy(SqlProvider sqlProvider,String id)throws  Exception{
        List<Parameter> list = new ArrayList<>();
        Parameter Parameter ;
        Cursor cursor1 = null;
        try{
            String query = " SELECT * " +
                    " FROM Parameters where ParameterID = ?";

            cursor1 = sqlProvider.sQLiteDatabase.rawQuery(query,new String[]{id});


            // moveToFirst returns false for an empty result, which leaves the list empty and lets
            // GetByPK report the row as missing.
            if (cursor1.moveToFirst()) {
                do {
                    Parameter = new Parameter();
                    try {
                        Parameter.setParameterId(cursor1.getString(cursor1.getColumnIndex("ParameterID")));
                        if(cursor1.getString(cursor1.getColumnIndex("ParameterValue")) != null) {
                            Parameter.setParameterValue(cursor1.getString(cursor1.getColumnIndex("ParameterValue")));
                        }
                        if(cursor1.getString(cursor1.getColumnIndex("ParameterDouble")) != null) {
                            // The null check reads the column as a string first because getDouble
                            // gives 0 for NULL, which would hide a missing value.
                            Parameter.setParameterDouble(cursor1.getDouble(cursor1.getColumnIndex("ParameterDouble")));
                        }

                        if(cursor1.getString(cursor1.getColumnIndex("ParameterBoolean")) != null) {
                            // Any non-null value other than "1", such as "0", maps to false.
                            if(cursor1.getString(cursor1.getColumnIndex("ParameterBoolean")).equals("1")) {
                                Parameter.setParameterBoolean(true);
                            }else {
                                Parameter.setParameterBoolean(false);
                            }
                        }

                        list.add(Parameter);
                    } catch (Exception ex) {
                        // A row that fails to map is logged and skipped, and the loop continues
                        // with the next row instead of failing the whole read.
                        sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + ex.getMessage(), "E");
                    }
                } while (cursor1.moveToNext());
            }
        }catch (Exception ex){
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) configuracion(es)");
        }finally {
            // The cursor is released even when mapping or the query threw; the connection itself
            // belongs to the caller and stays open.
            if ((cursor1 != null) && (!cursor1.isClosed())) {
                cursor1.close();
            }
        }

        return list;
    }



    /**
     * Returns the stored path when a row exists and the built-in default path when it does not,
     * without writing that default back to the table.
     */
    public String GetFalconSDCardDefaultPath() throws Exception {
        String value = "";
        SqlProvider sqlProvider = new SqlProvider(context);
        try {

            value = GetByPK(sqlProvider, ParameterManager.Enum.falcon_isSDCardDefaultPath.toString()).getParameterValue();
        } catch (GeneralException ex) {

            value = falcon_isSDCardDefaultPathDefault;

        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetFalcon_isSDCardDefaultPath>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la configuración");
        } finally {
            sqlProvider.Close();
        }
        return value;
    }

}
