/*
 * Stores the to-do notes a user writes for a client in the local ClientsByUsersToDo table and
 * prepares them for a push to a server. Each public method opens its own SqlProvider and does its
 * work. On failure it logs with level "E" and rethrows a generic Spanish message, and it always
 * closes the provider in finally. The private Insert and GetUsingQuery reuse the caller's provider
 * and leave closing it to that caller. Update and Delete clear the __isSyncronized flag so changed
 * rows become pending. GetTotalToPush and GetToPush read a company's pending rows, and SyncConfirm
 * sets the flag again for the rows the caller passes back.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.ClientByUserToDo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/************************************************************************************************
 * Permite conectarse a la tabla ClientsByUsersToDo
 ************************************************************************************************/
public class ClientByUserToDoProvider {
    /**
     * Prefix for log and exception text, followed by ">" and the method name, e.g.
     * "ClientByUserToDoProvider>Update>" plus the cause.
     */
    private static final String LOG_TAG = "ClientByUserToDoProvider";
    /**
     * Only the Insert and Update calls use this constant; the raw SELECT statements below spell
     * the table name out themselves, so a rename has to change both.
     */
    private static final String TABLE = "ClientsByUsersToDo";
    /**
     * Held only so each public method can open a fresh SqlProvider.
     */
    private Context context;

    /**
     * Inicializa de clase
     * @param context contexto del Activity o Fragment
     */
    public ClientByUserToDoProvider(Context context) {
        this.context = context;
    }

    /**
     * Inserta un registro
     * @param clientByUserToDo datos a insertar
     * @throws Exception error al ejecutar la validación
     */
    public void Insert(ClientByUserToDo clientByUserToDo) throws Exception {
        // One provider per call, closed in finally whether the insert succeeds or throws.
        SqlProvider sqlProvider = new SqlProvider(context);

        try {
            Insert(sqlProvider, clientByUserToDo);
        } catch (Exception ex) {
            // The private Insert already prefixes its message with LOG_TAG>Insert>, so the logged
            // text carries that prefix twice; the caller only receives the generic message.
            sqlProvider.InsertLog(LOG_TAG + ">Insert>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Inserta un registro
     * @param sqlProvider proveedor local
     * @param clientByUserToDo datos a insertar
     * @throws Exception error al ejecutar la validación
     */
    private void Insert(SqlProvider sqlProvider, ClientByUserToDo clientByUserToDo) throws Exception {
        // Copies each entity field into its column. Dates go in as text in the LongSqlDateTime
        // format, the same format GetUsingQuery and GetToPush parse back.
        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put("ClientByUserToDoID", clientByUserToDo.getClientByUserToDoId());
            contentValues.put("ClientID", clientByUserToDo.getClientId());
            contentValues.put("CompanyID", clientByUserToDo.getCompanyId());
            contentValues.put("Username", clientByUserToDo.getUsername());
            contentValues.put("Description", clientByUserToDo.getDescription());
            contentValues.put("TargetDate", CustomDate.ConvertDateToString(clientByUserToDo.getTargetDate(),  CustomDate.DateType.LongSqlDateTime));
            contentValues.put("CreationDate", CustomDate.ConvertDateToString(clientByUserToDo.getCreationDate(),  CustomDate.DateType.LongSqlDateTime));

            // A null EndDate leaves the column out of the insert, so the row takes the table's
            // default for it. The ByPending search and GetToPush's choice between 'Update' and
            // 'Insert' both test EndDate for null.
            if (clientByUserToDo.getEndDate() != null)
                contentValues.put("EndDate", CustomDate.ConvertDateToString(clientByUserToDo.getEndDate(),  CustomDate.DateType.LongSqlDateTime));

            // The flag comes from the entity, so a record inserted here is pending only if the
            // caller set it to false.
            contentValues.put("__isSyncronized", clientByUserToDo.is__isSyncronized());
            sqlProvider.Insert(TABLE, contentValues);

        } catch (Exception ex) {
            // Wraps the cause without logging; logging and closing belong to the public method
            // that owns sqlProvider.
            throw new Exception(LOG_TAG + ">Insert>" + ex.getMessage());
        }
    }

    /**
     * Actualiza la fecha de culminación de la descripción de una actividad
     * @param clientByUserToDo datos a actualizar
     * @throws Exception error al ejecutar la validación
     */
    public void Update(ClientByUserToDo clientByUserToDo) throws Exception {
        // When the row exists, only EndDate and the sync flag are written; the entity's other
        // fields are ignored on that path.
        SqlProvider sqlProvider = new SqlProvider(context);
        ContentValues contentValues = new ContentValues();

        try {
            if (clientByUserToDo.getEndDate() != null)
                contentValues.put("EndDate", CustomDate.ConvertDateToString(clientByUserToDo.getEndDate(),  CustomDate.DateType.LongSqlDateTime));
            else
                contentValues.putNull("EndDate");

            // Any change through Update marks the row pending, so the next GetToPush includes it.
            contentValues.put("__isSyncronized", false);

            // If the update reports 0 changed rows, the whole record is inserted instead. That
            // path stores the entity's own __isSyncronized value rather than false.
            if (sqlProvider.Update(TABLE, contentValues, "ClientByUserToDoID = ?", clientByUserToDo.getClientByUserToDoId()) == 0)
                Insert(sqlProvider, clientByUserToDo);

        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">Update>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Elimina la descripción de una actividad
     * @param clientByUserToDo datos a eliminar
     * @throws Exception error al ejecutar la validación
     */
    public void Delete(ClientByUserToDo clientByUserToDo) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put("__isSyncronized", false);
            contentValues.put("__deleted", true);

            // This is a soft delete: the row stays with __deleted = 1 so GetToPush can send it as
            // 'Delete', while GetAllSearch hides it. When no row matches, the record goes through
            // the private Insert and is then flagged the same way.
            if (sqlProvider.Update(TABLE, contentValues, "ClientByUserToDoID = ?", clientByUserToDo.getClientByUserToDoId()) == 0) {
                Insert(sqlProvider, clientByUserToDo);
                // A second update is needed because the private Insert never writes __deleted and
                // copies the entity's sync flag; this applies the same two values to the new row.
                sqlProvider.Update(TABLE, contentValues, "ClientByUserToDoID = ?", clientByUserToDo.getClientByUserToDoId());
            }

        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">Delete>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Obtienes un listado de descripcion
     * @param description texto a buscar, vacío para no filtrar
     * @param clientId cliente
     * @param companyId compañia
     * @param username agente
     * @param toDoType tipo de busqueda
     * @return listado de descripcion
     * @throws Exception error al ejecutar la validación
     */
    public List<ClientByUserToDo> GetAllSearch(String description, String clientId, String companyId, String username, EnumAndConst.ToDoTypeSearch toDoType) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        String query;
        String filter = "";
        String[] params;

        try {
            // Example: description "leche" binds clientId, companyId, username and "%LECHE%", and
            // the LIKE compares against Upper(Description), so both sides are matched in upper
            // case.
            if (description.length() > 0) {
                filter = " __deleted = 0 and ClientID = ? and CompanyID = ? and Username = ?  and Upper(Description) like ? ";
                params = new String[] {clientId, companyId, username, "%" + description.toUpperCase() + "%"};
            } else {
                filter = " __deleted = 0 and ClientID = ? and CompanyID = ? and Username = ? ";
                params = new String[] {clientId, companyId, username};
            }

            query = "Select * From ClientsByUsersToDo where " + (toDoType.toString().equals(EnumAndConst.ToDoTypeSearch.ByPending.toString()) ? filter + " and EndDate is null " : filter);
            // GetUsingQuery closes only its cursor; this method's finally closes the provider
            // after the list is built.
            return GetUsingQuery(sqlProvider, query, params);

        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetAllSearch>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la información asociadas al cliente y el agente");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Obtienes un listado de descripcion
     * @param sqlProvider proveedor local
     * @param query sql
     * @param params parametros
     * @return listado de descripcion
     * @throws Exception error al ejecutar la validación
     */
    private List<ClientByUserToDo> GetUsingQuery(SqlProvider sqlProvider, String query, String... params) throws Exception {
        // Builds one new entity per cursor row. The caller owns sqlProvider and must close it.
        List<ClientByUserToDo> clientByUserToDos = new ArrayList<>();
        ClientByUserToDo clientByUserToDo;
        Cursor cursor = null;

        try {
            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, params);

            if(cursor.moveToFirst()) {
                do {
                    clientByUserToDo = new ClientByUserToDo();
                    clientByUserToDo.setClientByUserToDoId(cursor.getString(cursor.getColumnIndex("ClientByUserToDoID")));
                    clientByUserToDo.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    clientByUserToDo.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                    clientByUserToDo.setClientId(cursor.getString(cursor.getColumnIndex("ClientID")));
                    clientByUserToDo.setDescription(cursor.getString(cursor.getColumnIndex("Description")));

                    // The boolean put through ContentValues is kept by SQLite as 1 or 0 and read
                    // back here as text, so only "1" means synchronized.
                    if (cursor.getString(cursor.getColumnIndex("__isSyncronized")).equals("1"))
                        clientByUserToDo.set__isSyncronized(true);
                    else
                        clientByUserToDo.set__isSyncronized(false);

                    // Each date is parsed only when its column is not null; otherwise the entity's
                    // date is left unset.
                    if (cursor.getString(cursor.getColumnIndex("CreationDate")) != null)
                        clientByUserToDo.setCreationDate(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("CreationDate")), CustomDate.DateType.LongSqlDateTime));

                    if (cursor.getString(cursor.getColumnIndex("TargetDate")) != null)
                        clientByUserToDo.setTargetDate(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("TargetDate")), CustomDate.DateType.LongSqlDateTime));

                    if (cursor.getString(cursor.getColumnIndex("EndDate")) != null)
                        clientByUserToDo.setEndDate(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("EndDate")), CustomDate.DateType.LongSqlDateTime));

                    clientByUserToDos.add(clientByUserToDo);
                } while(cursor.moveToNext());
            }

        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) info del(os) cliente(s)");
        } finally {
            // Only the cursor is closed here, because the provider still belongs to the calling
            // method.
            if(cursor != null && ! cursor.isClosed())
                cursor.close();
        }

        // No matching rows gives an empty list, not null.
        return clientByUserToDos;
    }


    /**
     * Obtiene el total de registros pendiente de syncronizar
     * @param companyId parametro obligatorio
     * @return total de registro
     * @throws Exception error al ejecutar la validación
     */
    public int GetTotalToPush(String companyId) throws Exception {
        Cursor cursor = null;
        SqlProvider sqlProvider = new SqlProvider(context);
        int total = 0;

        try {
            // Count(1) returns a single row, so the loop assigns total once. Soft-deleted rows
            // that are still pending are counted too, since only company and sync flag are
            // filtered.
            cursor = sqlProvider.sQLiteDatabase.rawQuery(" SELECT  Count(1) as Total " +
                            " From ClientsByUsersToDo where CompanyID = ? and __isSyncronized = 0 ",
                    new String[] {String.valueOf(companyId)});

            if(cursor.moveToFirst()) {
                do {
                    total = cursor.getInt(cursor.getColumnIndex("Total"));
                } while(cursor.moveToNext());
            }

        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetTotalToPush>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el total de información");
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            sqlProvider.Close();
        }

        // Stays 0 when the cursor has no row.
        return total;
    }

    /**
     * Obtiene lo que van a enviar
     * @param companyId compañia
     * @return lo que van a enviar
     * @throws Exception error al ejecutar la validación
     */
    public List<ClientByUserToDo> GetToPush(String companyId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        List<ClientByUserToDo> clientByUserToDos = new ArrayList<>();
        ClientByUserToDo clientByUserToDo;
        Cursor cursor = null;

        try {
            // The CASE is tested in order: a row both deleted and finished is sent as 'Delete', a
            // finished one as 'Update', and any other as 'Insert'. Rows come back oldest
            // CreationDate first.
            cursor = sqlProvider.sQLiteDatabase.rawQuery(" SELECT  Case when __deleted = 1 then 'Delete' when EndDate is not null then 'Update' else 'Insert' end 'Action', t.* " +
                            " From ClientsByUsersToDo t where t.CompanyID = ? and __isSyncronized = 0 " +
                            " order by julianday(t.CreationDate) asc ",
                    new String[] {String.valueOf(companyId)});

            if(cursor.moveToFirst()) {
                do {
                    clientByUserToDo = new ClientByUserToDo();
                    // Action is the alias produced by the CASE above; GetUsingQuery never fills
                    // it.
                    clientByUserToDo.setAction(cursor.getString(cursor.getColumnIndex("Action")));
                    clientByUserToDo.setClientByUserToDoId(cursor.getString(cursor.getColumnIndex("ClientByUserToDoID")));
                    clientByUserToDo.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                    clientByUserToDo.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    clientByUserToDo.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                    clientByUserToDo.setClientId(cursor.getString(cursor.getColumnIndex("ClientID")));
                    clientByUserToDo.setCreationDate(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("CreationDate")), CustomDate.DateType.LongSqlDateTime));
                    clientByUserToDo.setTargetDate(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("TargetDate")), CustomDate.DateType.LongSqlDateTime));

                    // A null EndDate leaves the entity's EndDate unset, which matches the 'Insert'
                    // or 'Delete' action computed for that row.
                    if (cursor.getString(cursor.getColumnIndex("EndDate")) != null)
                        clientByUserToDo.setEndDate(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("EndDate")), CustomDate.DateType.LongSqlDateTime));

                    clientByUserToDos.add(clientByUserToDo);
                } while(cursor.moveToNext());
            }

        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetToPush>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la información");
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            sqlProvider.Close();
        }

        // SyncConfirm matches the entries of this list by ClientByUserToDoID to clear their
        // pending state.
        return clientByUserToDos;
    }

    /**
     * Recibe los datos que ya fueron enviados al servidor para actualizar el campo __isSyncronized
     * @param clientByUserToDos lista a procesar
     * @throws Exception error al ejecutar la validación
     */
    public void SyncConfirm(List<ClientByUserToDo> clientByUserToDos) throws Exception {
        // One provider serves the whole list and is closed once in finally.
        SqlProvider sqlProvider = new SqlProvider(context);
        ContentValues contentValues = new ContentValues();

        try {
            // The same ContentValues is reused for every row because only the flag changes.
            contentValues.put("__isSyncronized", true);

            // The update result is only compared with -1, so any other result, including 0 for an
            // id with no row, lets the loop continue. A thrown exception stops the loop, and rows
            // already confirmed stay updated.
            for (ClientByUserToDo clientByUserToDo : clientByUserToDos) {
                // Rows are matched by ClientByUserToDoID, so only the to-dos in the list are
                // marked synchronized.
                if (sqlProvider.Update(TABLE, contentValues, "ClientByUserToDoID = ?",
                        clientByUserToDo.getClientByUserToDoId()) == -1)
                    throw new Exception("No se logró identificar que el registro se sincronizó correctamente");
            }

        } catch (Exception ex) {
            // The cause is logged here, and the caller sees only the generic message.
            sqlProvider.InsertLog(LOG_TAG + ">SyncConfirm>" + ex.getMessage(), "E");
            throw new Exception("No se logró identificar que los registros ya fueron sincronizados");
        } finally {
            sqlProvider.Close();
        }
    }
}
