/*
 * Keeps the file records a user attaches to a client in the local ClientFilesByUsers table and
 * feeds them, with the image each one names, to a push sync. Rows are inserted one at a time,
 * removed per client or all at once, and listed by client, company, optional user and an inclusive
 * day range. GetTotalToPush counts a company's unsynchronized rows. GetToPush returns the five
 * oldest of them, each with its image read from the company's external storage folder,
 * recompressed as JPEG and Base64-encoded. SyncConfirm marks the listed ids synchronized, so the
 * next GetToPush moves on to the following rows.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.ClientFileByUser;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/************************************************************************************************
 * Permite conectarse a la tabla ClientFilesByUsers
 ************************************************************************************************/
public class ClientFileByUserProvider {
    /**
     * Prefix for log and exception text, followed by ">" and the method name.
     */
    private static final String LOG_TAG = "ClientFileByUserProvider";
    /**
     * Used by Insert, Delete and DeleteAll; the raw SELECT statements write the table name out
     * themselves.
     */
    private static final String TABLE = "ClientFilesByUsers";
    /**
     * Used to open a SqlProvider per public call and, in GetToPush, to build the ConfigSetting
     * that locates image files.
     */
    private Context context;
    private String UUID = "";

    /**
     * Inicializa de clase
     * @param context contexto del Activity o Fragment
     */
    public ClientFileByUserProvider(Context context) {
        this.context = context;
    }

    /**
     * {@link ClientFileByUserProvider#Insert(SqlProvider, ClientFileByUser)}
     */
    public void Insert(ClientFileByUser clientFileByUser) throws Exception {
        // Opens a provider, delegates to the private Insert, logs any failure with level "E" and
        // always closes the provider.
        SqlProvider sqlProvider = new SqlProvider(context);

        try {
            Insert(sqlProvider, clientFileByUser);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">Insert>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Inserta un registro
     * @param clientFileByUser datos a insertar
     * @param sqlProvider proveedor local
     * @throws Exception error al ejecutar la validación
     */
    private void Insert(SqlProvider sqlProvider, ClientFileByUser clientFileByUser) throws Exception {
        // Writes the identity columns and DateTime as LongSqlDateTime text, the format
        // GetUsingQuery and GetToPush parse back; __version is stored as NULL explicitly.
        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put("ClientFileID", clientFileByUser.getClientFileId());
            contentValues.put("ClientID", clientFileByUser.getClientId());
            contentValues.put("CompanyID", clientFileByUser.getCompanyId());
            contentValues.put("Username", clientFileByUser.getUsername());
            contentValues.put("DateTime", CustomDate.ConvertDateToString(clientFileByUser.getDatetime(), CustomDate.DateType.LongSqlDateTime));
            contentValues.putNull("__version");
            // __isSyncronized is not written, so a new row's pending state comes from the table's
            // default for that column.
            sqlProvider.Insert(TABLE, contentValues);

        } catch (Exception ex) {
            // Wraps the cause without logging; the public Insert logs it and closes the provider.
            throw new Exception(LOG_TAG + ">Insert>" + ex.getMessage());
        }
    }

    /**
     * {@link ClientFileByUserProvider#Delete(SqlProvider, String)}
     */
    public void Delete(String clientId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);

        try {
            // Same pattern as the public Insert: one provider for the call, logged on failure,
            // closed in finally.
            Delete(sqlProvider, clientId);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">Delete>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Elimina las imágenes del cliente
     * @param clientId cod. cliente
     * @param sqlProvider proveedor local
     * @throws Exception error al ejecutar la validación
     */
    public void Delete(SqlProvider sqlProvider, String clientId) throws Exception {
        // Takes the caller's provider and does not close it, so it can share a connection with
        // other work. Rows for the client are removed outright, whatever their company or user, so
        // they are never pushed.
        try {
            sqlProvider.Delete(TABLE, "ClientID = ?", clientId);

        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">Delete>" + ex.getMessage());
        }
    }

    /**
     * Elimina todos los registros
     * @param sQLiteDatabase conexión a la BD
     * @throws Exception error al ejecutar la validación
     */
    public static void DeleteAll(SQLiteDatabase sQLiteDatabase) throws Exception {
        // Static and given the SQLiteDatabase directly; the caller keeps ownership of it, and
        // nothing is logged here. A null where clause makes SQLiteDatabase.delete remove every
        // row, and the empty argument array matches the lack of placeholders.
        try {
            if (sQLiteDatabase.delete(TABLE, null, new String[]{}) == -1)
                throw new Exception("No se pudo eliminar las aplicaciones");

        } catch (Exception ex) {
            throw new Exception("No se pudo eliminar las aplicaciones: " + LOG_TAG + ">DeleteAll>" + ex.getMessage());
        }
    }

    /**
     * Obtienes un listado de imagenes por:
     * Cliente x Compañia x Usuario x RangoFecha
     * @param clientId parametro OBLIGATORIO
     * @param companyId parametro OBLIGATORIO
     * @param username OPCIONAL si viene null trae el listado de imagenes del cliente asociado a todos los agentes
     * @param fromDate parametro OBLIGATORIO
     * @param toDate parametro OBLIGATORIO
     * @return listado de imagenes
     * @throws Exception error al ejecutar la validación
     */
    public List<ClientFileByUser> GetAll(String clientId, String companyId, String username, Date fromDate, Date toDate) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        String query;

        try {

            // A null username drops the Username condition, so files from every agent for the
            // client are listed.
            if (username == null) {
                // Ids are bound as ? parameters, while both dates are written into the SQL text as
                // SqlDate strings. strftime('%Y-%m-%d', Datetime) drops the stored time, so both
                // bounds compare whole days inclusively. Example: fromDate and toDate on the same
                // day keep a row stamped 18:30 that day. Datetime here and DateTime elsewhere name
                // one column, since SQLite ignores case in column names.
                query = "Select * From ClientFilesByUsers Where ClientID = ? and CompanyID = ? " +
                        " and julianday(strftime('%Y-%m-%d', Datetime)) >= julianday('"+ CustomDate.ConvertDateToString(fromDate, CustomDate.DateType.SqlDate) +"') " +
                        " and julianday(strftime('%Y-%m-%d', Datetime)) <= julianday('"+ CustomDate.ConvertDateToString(toDate, CustomDate.DateType.SqlDate)  +"') " +
                        " order by Datetime desc";

                // Results come newest first because of the order by Datetime desc.
                return GetUsingQuery(sqlProvider, query, clientId, companyId);

            } else {

                query = "Select * From ClientFilesByUsers Where ClientID = ? and CompanyID = ? and Username = ? " +
                        " and julianday(strftime('%Y-%m-%d', Datetime)) >= julianday('"+ CustomDate.ConvertDateToString(fromDate, CustomDate.DateType.SqlDate) +"') " +
                        " and julianday(strftime('%Y-%m-%d', Datetime)) <= julianday('"+ CustomDate.ConvertDateToString(toDate, CustomDate.DateType.SqlDate)  +"') " +
                        " order by Datetime desc";

                return GetUsingQuery(sqlProvider, query, clientId, companyId, username);
            }

        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetAll>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener las imágenes asociadas al cliente y el agente");
        } finally {
            sqlProvider.Close();
        }

    }

    /**
     * Obtiene listado de imagenes
     * @param sqlProvider proveedor local
     * @param query sql
     * @param params parametros
     * @return listado de imagenes
     * @throws Exception error al ejecutar la validación
     */
    private List<ClientFileByUser> GetUsingQuery(SqlProvider sqlProvider, String query, String... params) throws Exception {
        // Fills only ClientFileId, the sync flag and Datetime; ClientID, CompanyID and Username
        // stay unset on the listed entities. The caller owns sqlProvider, and only the cursor is
        // closed here.
        List<ClientFileByUser> clientFileByUsers = new ArrayList<>();
        ClientFileByUser clientFileByUser;
        Cursor cursor = null;

        try {
            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, params);

            if(cursor.moveToFirst()) {
                do {
                    clientFileByUser = new ClientFileByUser();
                    clientFileByUser.setClientFileId(cursor.getString(cursor.getColumnIndex("ClientFileID")));

                    // The stored boolean reads back as text, so only "1" counts as synchronized.
                    if (cursor.getString(cursor.getColumnIndex("__isSyncronized")).equals("1"))
                        clientFileByUser.set__isSyncronized(true);
                    else
                        clientFileByUser.set__isSyncronized(false);

                    if (cursor.getString(cursor.getColumnIndex("DateTime")) != null)
                        clientFileByUser.setDatetime(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("DateTime")), CustomDate.DateType.LongSqlDateTime));

                    clientFileByUsers.add(clientFileByUser);
                } while(cursor.moveToNext());
            }

        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) archivos del(los) cliente(s)");
        } finally {
            if(cursor != null && ! cursor.isClosed())
                cursor.close();
        }

        // No matching rows gives an empty list.
        return clientFileByUsers;
    }


    /**
     * Obtiene el total de registros pendiente de sincronizar
     * @param companyId parametro obligatorio
     * @return total de registro
     * @throws Exception error al ejecutar la validación
     */
    public int GetTotalToPush(String companyId) throws Exception {
        Cursor cursor = null;
        SqlProvider sqlProvider = new SqlProvider(context);
        int total = 0;

        try {
            // Counts all of the company's pending rows, while GetToPush returns at most five per
            // call. Example: 12 pending rows take three rounds of GetToPush and SyncConfirm,
            // returning 5, 5 and 2, provided each confirm succeeds.
            cursor = sqlProvider.sQLiteDatabase.rawQuery(" SELECT  Count(1) as Total " +
                            " From ClientFilesByUsers t where t.CompanyID = ? and __isSyncronized = 0 ",
                    new String[] {String.valueOf(companyId)});

            if(cursor.moveToFirst()) {
                do {
                    total = cursor.getInt(cursor.getColumnIndex("Total"));
                } while(cursor.moveToNext());
            }

        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetTotalToPush>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(las) imágen(es)");
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            sqlProvider.Close();
        }

        return total;
    }

    /**
     * Obtiene lo que va a enviar
     * @param companyId compañia
     * @return lo que van a enviar
     * @throws Exception error al ejecutar la validación
     */
    public List<ClientFileByUser> GetToPush(String companyId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        List<ClientFileByUser> clientFileByUsers = new ArrayList<>();
        ClientFileByUser clientFileByUser;
        Cursor cursor = null;

        try {
            // Every row is labelled 'Insert', and the oldest DateTime comes first. The limit of 5
            // is concatenated into the SQL, so one call yields at most five records.
            cursor = sqlProvider.sQLiteDatabase.rawQuery(" SELECT  'Insert' 'Action', t.* " +
                            " From ClientFilesByUsers t where t.CompanyID = ? and __isSyncronized = 0 " +
                            " order by julianday(t.DateTime) asc limit " + String.valueOf(5),
                    new String[] {String.valueOf(companyId)});

            if(cursor.moveToFirst()) {
                do {
                    clientFileByUser = new ClientFileByUser();
                    clientFileByUser.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    clientFileByUser.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                    clientFileByUser.setClientId(cursor.getString(cursor.getColumnIndex("ClientID")));
                    clientFileByUser.set__createdAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__createdAt")), CustomDate.DateType.LongSqlDateTime));
                    clientFileByUser.setDatetime(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("DateTime")), CustomDate.DateType.LongSqlDateTime));
                    clientFileByUser.setClientFileId(cursor.getString(cursor.getColumnIndex("ClientFileID")));

                    // The image is looked up only for a non-empty id. Its path is the company's
                    // external storage directory for CustomAzureStorageManager.ClientFileByUser
                    // plus the id and ".png", so id "abc" reads "abc.png".
                    if (clientFileByUser.getClientFileId() != null && clientFileByUser.getClientFileId().length() > 0) {
                        File File = new File(new ConfigSetting(context).GetExternalStorageCompanyDirectory(clientFileByUser.getCompanyId(), CustomAzureStorageManager.ClientFileByUser), clientFileByUser.getClientFileId() + ".png");

                        // When the file does not exist, the entity's File stays unset and the
                        // record is still returned.
                        if (File.exists()) {
                            Bitmap bitmap =  BitmapFactory.decodeFile(File.getAbsolutePath());
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            // The decoded image is re-encoded as JPEG at quality 50 whatever its
                            // source format. Base64.DEFAULT then inserts line breaks into the
                            // encoded text.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                            byte[] byteArray = outputStream.toByteArray();
                            clientFileByUser.setFile(Base64.encodeToString(byteArray, Base64.DEFAULT));
                        }
                    }

                    // Any ".png" text is removed from the returned id. SyncConfirm later matches
                    // ClientFileID with the same text removed, against the id as returned here.
                    clientFileByUser.setClientFileId(clientFileByUser.getClientFileId().replace(".png", ""));

                    // Records are added whether or not an image was attached.
                    clientFileByUsers.add(clientFileByUser);
                } while(cursor.moveToNext());
            }

        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetToPush>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(las) imágen(es)");
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            // The provider is closed here because GetToPush opened it itself.
            sqlProvider.Close();
        }

        return clientFileByUsers;
    }

    /**
     * Recibe los datos que ya fueron enviados al servidor para actualizar el campo __isSyncronized
     * @param clientFileByUsers lista a procesar
     * @throws Exception error al ejecutar la validación
     */
    public void SyncConfirm(List<ClientFileByUser> clientFileByUsers) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        ContentValues contentValues = new ContentValues();

        try {
            // One ContentValues is shared by all updates because only the flag changes.
            contentValues.put("__isSyncronized", true);

            // Any result other than -1, including 0 for an unmatched id, lets the loop go on. A
            // thrown exception stops it, and earlier rows stay confirmed.
            for (ClientFileByUser clientFileByUser : clientFileByUsers) {
                // Applying replace to the column means a stored "abc" and a stored "abc.png" both
                // match the returned id "abc".
                if (sqlProvider.Update(TABLE, contentValues, "replace(ClientFileID, '.png', '') = ?", clientFileByUser.getClientFileId()) == -1)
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

    /**
     * Establece el UUID
     * @param UUID código único
     */
    public void SetUUID(String UUID) {
        this.UUID = UUID;
    }
}
