/*
 * Reads and writes GPS visit-tracking rows in the local SQLite table UserTrackByClients. Insert
 * stores one row inside a transaction, links it to the client's visit entry or exit, and clears
 * the matching SyncHistory entry. GetToPush selects the next batch of rows to upload and attaches
 * any mileage photo as Base64 JPEG. All reads except GetToPush go through GetBy or straight to
 * GetUsingQuery, which maps cursor rows to entities. Every public method except the GetByPK
 * overload that receives a SqlProvider opens its own SqlProvider and closes it in finally.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.UserTrackByClient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserTrackByClientProvider {

    /**
     * Only the Context is kept; each call builds a fresh SqlProvider, so no database state carries
     * over between calls.
     */
    private Context mContext;
    private final static String LOG_TAG = "UserTrackByClientProvider";
    /**
     * Used for sqlProvider calls and SyncHistory lookups, while the SQL strings below spell the
     * table name literally, so a rename must change both.
     */
    private final static String TABLE = "UserTrackByClients";

    public UserTrackByClientProvider(Context context){
        this.mContext = context;
    }

    /**
     * The row insert, the client link and the SyncHistory cleanup share one transaction, so any
     * exception rolls all of them back; the caller then gets a generic exception and the real
     * message is logged with the values being written.
     */
    public void Insert(UserTrackByClient userTrackByClient) throws Exception {

        SqlProvider sqlProvider = new SqlProvider(mContext);

        String errorMessage = "";
        ContentValues contentValues = new ContentValues();

        try {
            // endTransaction in finally commits only if setTransactionSuccessful was reached;
            // otherwise everything after this point is undone.
            sqlProvider.sQLiteDatabase.beginTransaction();

            contentValues.put("UserTrackByClientID", userTrackByClient.getUserTrackByClientId());
            contentValues.put("CompanyID", userTrackByClient.getCompanyId());
            contentValues.put("DateTime", CustomDate.ConvertDateToString(userTrackByClient.getDateTime(), CustomDate.DateType.LongSqlDateTime));
            // Username is stored lower-cased and getUsername must not be null, or the exception
            // aborts the whole insert.
            contentValues.put("Username", userTrackByClient.getUsername().toLowerCase());
            contentValues.put("ClientID", userTrackByClient.getClientId());
            contentValues.put("Latitude", userTrackByClient.getLatitude());
            contentValues.put("Longitude", userTrackByClient.getLongitude());
            contentValues.put("Comment", userTrackByClient.getComment());
            contentValues.put("__uuidTransaction", userTrackByClient.get__uuidTransaction());

            // Mileage columns are put only when a mileage type is set; otherwise they are left out
            // of the ContentValues entirely.
            if(userTrackByClient.getMileageType() != null){
                contentValues.put("MileageType", userTrackByClient.getMileageType());
                contentValues.put("MileageQuantity", userTrackByClient.getMileageQuantity());
                contentValues.put("MileageFileId", userTrackByClient.getMileageFileId());
            }

            // Like the mileage columns, the data type is left out of the insert when null.
            if(userTrackByClient.getUserTrackDataTypeId() != null)
                contentValues.put("UserTrackDataTypeID", userTrackByClient.getUserTrackDataTypeId());

            // Runs on the open transaction of sqlProvider, so a later failure removes this row
            // again.
            sqlProvider.Insert(TABLE, contentValues);

            // A row with a ClientID needs a non-null UserTrackDataTypeID here. Entry rows write
            // their id to the client through UpdateUserTrackByClientId, exit rows through
            // UpdateUserTrackByClientIdLeave, both on this sqlProvider so they join the
            // transaction; other data types leave the client untouched.
            if(userTrackByClient.getClientId() != null) {
                //Actualiza en el cliente el identificador del tracking, Entrada de visita
                if (userTrackByClient.getUserTrackDataTypeId().equals(new EnumAndConst().registerInVisitClient))
                    new ClientProvider(mContext).UpdateUserTrackByClientId(sqlProvider, userTrackByClient.getClientId(), userTrackByClient.getUserTrackByClientId());

                //Actualiza en el cliente el identificador del tracking, Salida de visita
                if (userTrackByClient.getUserTrackDataTypeId().equals(new EnumAndConst().registerOutVisitClient))
                    new ClientProvider(mContext).UpdateUserTrackByClientIdLeave(sqlProvider, userTrackByClient.getClientId(), userTrackByClient.getUserTrackByClientId());
            }

            //Actualización de taba para otros de nuevos registros
            contentValues = new ContentValues();
            // The update sets CompanyID to its own value, so no data changes; its row count is
            // used only to learn whether rows with a future __version exist.
            contentValues.put("CompanyID", userTrackByClient.getCompanyId());

            // Counts rows of this company whose __version lies after the current time; the company
            // id is bound to the single placeholder.
            long rowsAfect = sqlProvider.Update(TABLE, contentValues, "CompanyID = ? and __version is not null and julianday(__version) > julianday('now')", userTrackByClient.getCompanyId());
            // With such rows, the SyncHistory entry for this company, this transaction UUID and
            // this table is deleted outright. Without them, it is deleted only when its
            // CurrentVersionPush is in the future, so an entry pushed in the past is kept.
            if (rowsAfect > 0) //Si se encontraron registro posteriores, se elimina la versión actual de actualización
                sqlProvider.Delete("SyncHistory", "ID = '" + userTrackByClient.getCompanyId() + "' and UUID = '" + userTrackByClient.get__uuidTransaction() + "' and [Table] = '" + EnumAndConst.TablesToSync.UserTrackByClients.toString() + "'");
            else
                sqlProvider.Delete("SyncHistory", "ID = '" + userTrackByClient.getCompanyId() + "' and UUID = '" + userTrackByClient.get__uuidTransaction() + "' and [Table] = '" + EnumAndConst.TablesToSync.UserTrackByClients.toString() + "' and julianday(CurrentVersionPush) > julianday('now')");

            // Marks the transaction for commit; without it endTransaction discards the insert, the
            // client link and the SyncHistory delete.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            // The message is saved so finally can log it after endTransaction, keeping the log
            // write out of the rolled-back transaction.
            errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            throw new Exception("No se logró registrar el punto gps");
        } finally {
            sqlProvider.sQLiteDatabase.endTransaction();
            // An exception whose message is an empty string leaves errorMessage empty, so that
            // failure is not logged.
            if(errorMessage.length() > 0)
                sqlProvider.InsertLog(LOG_TAG + ">Insert>" + errorMessage + contentValues, "E");
            sqlProvider.Close();
        }
    }

    /**
     * The client lookup and name prefixing happen before the SqlProvider opens, so an exception
     * from them propagates as thrown and is not logged here.
     */
    public void UpdateComments(UserTrackByClient userTrackByClient, String comment) throws Exception {

        AccountSettingDefault accountSettingDefault = new AccountSettingDefault(mContext, AccountManager.accountId);

        //Capturar el nombre del cliente
        if (accountSettingDefault.getClientManager_isClientNameCaptureActivated(new ClientProvider(mContext).GetByPK(userTrackByClient.getClientId()).getName())){
            // The prefix is added only when a client name was captured in the session and the
            // comment does not already contain prefix plus name, compared upper-cased. With prefix
            // "Cliente: " and name "Norte", "ok" becomes "Cliente: Norte - ok"; a second call
            // finds "CLIENTE: NORTE" and leaves it as is.
            if (!SessionManager.clientNameToCapture.equals("")) {
                if(!comment.toUpperCase().contains(accountSettingDefault.getClientManager_clientNameCaptureToComments().toUpperCase() + SessionManager.clientNameToCapture.toUpperCase())){
                    comment = accountSettingDefault.getClientManager_clientNameCaptureToComments() + SessionManager.clientNameToCapture + " - " + comment;
                }
            }
        }

        SqlProvider sqlProvider = new SqlProvider(mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("Comment", comment);
            // Matches by primary key; the affected row count is not checked, so an unknown id
            // updates zero rows without an error.
            sqlProvider.Update(TABLE, contentValues, "UserTrackByClientID = ? ", userTrackByClient.getUserTrackByClientId());
        } catch (GeneralException gEx) {
            // GeneralException passes through unchanged so its user-facing message survives; any
            // other exception is logged and replaced by a generic one.
            throw gEx;
        }catch (Exception ex){
            sqlProvider.InsertLog(LOG_TAG + ">UpdateComments>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Returns at most totalToPush rows, each tagged with Action 'Insert'. The last pushed version
     * is read before StartSync runs, so the lower bound is the previous push position and the
     * upper bound is the version StartSync returns.
     */
    public List<UserTrackByClient> GetToPush(String companyId, String usernameToApply) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);
        List<UserTrackByClient> userTrackByClientList = new ArrayList<UserTrackByClient>();
        Cursor cursor = null;
        EnumAndConst enumAndConst = new EnumAndConst();

        try {
            //Se consulta el ultimo registro sincronizado en la tabla de historial
            SyncHistoryProvider syncHistoryProvider = new SyncHistoryProvider(mContext);
            String hisCurrentVersion = syncHistoryProvider.GetCurrentVersionPush(sqlProvider, companyId, usernameToApply, TABLE);

            //Inicializar el historial para la sincronización
            String startPushVersion = syncHistoryProvider.StartSync(sqlProvider, companyId, usernameToApply, TABLE, "CompanyID", enumAndConst.totalToPush);

            // The window is __version up to startPushVersion and, when a previous push exists,
            // strictly after hisCurrentVersion. With a previous push at 10:00 and a start at
            // 12:00, rows versioned in (10:00, 12:00] qualify; on a first sync there is no lower
            // bound.
            String query = " SELECT  'Insert' 'Action',    t.*  From UserTrackByClients t " +
                    " Where t.__version is not null and julianday(t.__version) <= julianday('" + startPushVersion + "') and t.CompanyID = ? ";

            if(hisCurrentVersion != null)
                query +=  " and julianday(t.__version) > julianday('" + hisCurrentVersion + "') and t.__version is not null";

            // Ascending order with the limit means a full batch takes the oldest versions first
            // and leaves newer ones for a later call.
            query +=  " order by julianday(t.__version) asc limit " + String.valueOf(enumAndConst.totalToPush);

            // Only companyId is bound; both version bounds are already embedded in the query text.
            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, new String[]{companyId});

            if(cursor.moveToFirst()){
                do{
                    UserTrackByClient userTrackByClient = new UserTrackByClient();
                    userTrackByClient.setAction(cursor.getString(cursor.getColumnIndex("Action")));
                    userTrackByClient.setUserTrackByClientId(cursor.getString(cursor.getColumnIndex("UserTrackByClientID")));
                    userTrackByClient.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    Date dateTime = CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("DateTime")), CustomDate.DateType.LongSqlDateTime);
                    userTrackByClient.setDateTime(dateTime);
                    userTrackByClient.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                    userTrackByClient.setClientId(cursor.getString(cursor.getColumnIndex("ClientID")));
                    userTrackByClient.setLatitude(cursor.getFloat(cursor.getColumnIndex("Latitude")));
                    userTrackByClient.setLongitude(cursor.getFloat(cursor.getColumnIndex("Longitude")));
                    Date __create_at = CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__createdAt")), CustomDate.DateType.LongSqlDateTime);
                    userTrackByClient.set__createdAt(__create_at);
                    userTrackByClient.set__uuidTransaction(cursor.getString(cursor.getColumnIndex("__uuidTransaction")));
                    userTrackByClient.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    userTrackByClient.setMileageType(cursor.getString(cursor.getColumnIndex("MileageType")));
                    // Mileage fields are read only when MileageType is set, matching what Insert
                    // writes.
                    if(userTrackByClient.getMileageType() != null) {
                        userTrackByClient.setMileageQuantity(cursor.getInt(cursor.getColumnIndex("MileageQuantity")));
                        userTrackByClient.setMileageFileId(cursor.getString(cursor.getColumnIndex("MileageFileId")));
                        if(userTrackByClient.getMileageFileId() != null){
                            if(userTrackByClient.getMileageFileId().length() > 0) {
                                // The photo is looked up by MileageFileId in the company's
                                // ClientFileByUser directory; if the file is missing MileageFile
                                // stays unset but the id is still trimmed below.
                                File imgUserTrackByClient = new File(new ConfigSetting(mContext).GetExternalStorageCompanyDirectory(userTrackByClient.getCompanyId(), CustomAzureStorageManager.ClientFileByUser), userTrackByClient.getMileageFileId());
                                if (imgUserTrackByClient.exists()) {
                                    //Obtención de imagen
                                    Bitmap bitmapUserTrackByClient = BitmapFactory.decodeFile(imgUserTrackByClient.getAbsolutePath());
                                    ByteArrayOutputStream byteArrayUserTrackByClient = new ByteArrayOutputStream();
                                    // Whatever the stored format, the image is re-encoded as JPEG
                                    // at quality 50, then Base64 with DEFAULT flags, which inserts
                                    // line breaks in the output.
                                    bitmapUserTrackByClient.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayUserTrackByClient);
                                    userTrackByClient.setMileageFile(Base64.encodeToString(byteArrayUserTrackByClient.toByteArray(), Base64.DEFAULT));
                                }

                                String pictureIdNewFileName = userTrackByClient.getMileageFileId();
                                // Every ".png" occurrence is removed, so "abc.png" is sent as
                                // "abc"; any other extension stays as it is.
                                pictureIdNewFileName = pictureIdNewFileName.replace(".png", ""); //Se envía sin extensión
                                userTrackByClient.setMileageFileId(pictureIdNewFileName);
                            }
                        }
                    }
                    userTrackByClient.setUserTrackDataTypeId(cursor.getString(cursor.getColumnIndex("UserTrackDataTypeID")));
                    userTrackByClientList.add(userTrackByClient);
                }while (cursor.moveToNext());
            }
            // An empty list means no row falls inside the window.
            return userTrackByClientList;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetToPush>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) punto(s) gps");
        } finally {
            // The cursor is closed before the SqlProvider that owns the database.
            if(cursor != null && !cursor.isClosed())
                cursor.close();
            sqlProvider.Close();
        }
    }

    /**
     * Returns the first match; no match raises GeneralException, which passes through unlogged,
     * while other errors are logged and replaced.
     */
    public UserTrackByClient GetByPK(String userTrackByClientId) throws Exception {

        SqlProvider sqlProvider = new SqlProvider(mContext);

        try {
            List<UserTrackByClient> userTrackByClientList = GetBy(sqlProvider, "UserTrackByClientID = ?", userTrackByClientId);
            if(userTrackByClientList.size() > 0) {
                return userTrackByClientList.get(0);
            }else{
                throw new GeneralException("No se encontró la visita solicitada");
            }
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se encontró el la visita solicitada");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Compares the date part of DateTime with today's date in SqlDate format, and returns the
     * first match; GetBy adds no ORDER BY, so with several matches the returned row is not fixed
     * by this code.
     */
    public UserTrackByClient GetByUserAndCurrentDate(String username, String userTrackDataTypeId) throws Exception {

        SqlProvider sqlProvider = new SqlProvider(mContext);

        try {
            List<UserTrackByClient> userTrackByClientList = GetBy(sqlProvider, "Username = ? and UserTrackDataTypeID = ? and strftime('%Y-%m-%d', Datetime) = ?", username, userTrackDataTypeId, CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.SqlDate));
            if(userTrackByClientList.size() > 0) {
                return userTrackByClientList.get(0);
            } else {
                throw new GeneralException("No se encontró el registro solicitado");
            }
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByUserAndCurrentDate>" + ex.getMessage(), "E");
            throw new Exception("No se encontró el registro solicitado");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Uses the caller's SqlProvider and never closes it, so the lookup can run inside work the
     * caller already has open.
     */
    public UserTrackByClient GetByPK(SqlProvider sqlProvider, String userTrackByClientId) throws Exception {
        try {
            List<UserTrackByClient> userTrackByClientList = GetBy(sqlProvider, "UserTrackByClientID = ?", userTrackByClientId);
            if(userTrackByClientList.size() > 0) {
                return userTrackByClientList.get(0);
            }else{
                throw new GeneralException("No se encontró el la visita solicitada");
            }
        }catch (GeneralException ex) {
            throw ex;
        }catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se encontró el la visita solicitada");
        }
    }

    /**
     * Lists visits of the last 30 days joined to their clients, each labelled 'Pendiente
     * Sincronizar' or 'Sincronizado' by comparing __version with the last pushed version.
     */
    public List<UserTrackByClient> GetAll(String companyId, String usernameToApply) throws Exception{

        SqlProvider sqlProvider = new SqlProvider(mContext);

        try {

            //Se consulta el ultimo registro sincronizado en la tabla de historial
            SyncHistoryProvider syncHistoryProvider = new SyncHistoryProvider(mContext);
            String hisCurrentVersion = syncHistoryProvider.GetCurrentVersionPush(sqlProvider, companyId, usernameToApply, TABLE);

            String stringHisCurrentVersion = "";
            // "and 1 = 2" makes the synced half empty when nothing was pushed yet, so every row is
            // then listed as pending with no version condition at all.
            String stringHisCurrentVersionNotPushed = "and 1 = 2";
            if(hisCurrentVersion != null){
                stringHisCurrentVersion = " and julianday(t.__version) > julianday('" + hisCurrentVersion + "') and t.__version is not null";
                stringHisCurrentVersionNotPushed = " and julianday(t.__version) <= julianday('" + hisCurrentVersion + "') and t.__version is not null";
            }

            // The inner join drops visits whose ClientID has no Clients row. Once a push exists
            // both halves require a non-null __version, and UNION removes duplicate rows across
            // halves.
            String query = "Select * From (Select 'Pendiente Sincronizar' Status, c.ClientCode ClientCode, c.Name Name, t.* From UserTrackByClients t Inner Join Clients c on t.ClientID = c.ClientID Where t.CompanyID = ? and julianday(t.DateTime) >= julianday(date('now','-30 days')) " + stringHisCurrentVersion +
                    " Union Select 'Sincronizado' Status, c.ClientCode ClientCode, c.Name Name, t.* From UserTrackByClients t Inner Join Clients c on t.ClientID = c.ClientID Where t.CompanyID = ? and julianday(t.DateTime) >= julianday(date('now','-30 days')) " + stringHisCurrentVersionNotPushed +
                    ") order by DateTime desc";

            // companyId appears twice because each half of the union has its own placeholder.
            return GetUsingQuery(sqlProvider, query, new String[]{companyId, companyId});
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetAll>" + ex.getMessage(), "E");
            throw new Exception("No se logró consultar las visitas");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * The where text is appended after WHERE and args bind to its placeholders in order. A failure
     * is logged in GetUsingQuery and logged again here before the new exception is thrown.
     */
    private List<UserTrackByClient> GetBy(SqlProvider sqlProvider, String where, String... args) throws Exception {

        try {
            String query = " SELECT * FROM UserTrackByClients Where " + where ;
            return GetUsingQuery(sqlProvider, query, args);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) regitro(s) de visita(s)");
        }
    }

    /**
     * Maps only the columns common to all callers; Action, __createdAt, __uuidTransaction and
     * mileage fields are not set here. Optional columns are checked with getColumnIndex, which
     * returns -1 when absent, so the same mapper serves both GetBy and the joined GetAll query.
     */
    private List<UserTrackByClient> GetUsingQuery(SqlProvider sqlProvider, String query, String[] args) throws Exception {

        List<UserTrackByClient> userTrackByClientList = new ArrayList<UserTrackByClient>();
        Cursor cursor = null;
        try {

            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, args);

            if (cursor.moveToFirst()) {
                do {
                    UserTrackByClient userTrackByClient = new UserTrackByClient();

                    userTrackByClient.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    userTrackByClient.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                    userTrackByClient.setClientId(cursor.getString(cursor.getColumnIndex("ClientID")));
                    Date dateTime = CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("DateTime")), CustomDate.DateType.LongSqlDateTime);
                    userTrackByClient.setDateTime(dateTime);
                    userTrackByClient.setUserTrackByClientId(cursor.getString(cursor.getColumnIndex("UserTrackByClientID")));
                    userTrackByClient.setLatitude(cursor.getFloat(cursor.getColumnIndex("Latitude")));
                    userTrackByClient.setLongitude(cursor.getFloat(cursor.getColumnIndex("Longitude")));
                    userTrackByClient.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    // Guarded like the join columns below, so a result set without this column
                    // leaves the field unset.
                    if(cursor.getColumnIndex("UserTrackDataTypeID") != -1)
                        userTrackByClient.setUserTrackDataTypeId(cursor.getString(cursor.getColumnIndex("UserTrackDataTypeID")));

                    //Si consulta es desde el maestro de visitas
                    if(cursor.getColumnIndex("Status") != -1)
                        userTrackByClient.setStatus(cursor.getString(cursor.getColumnIndex("Status")));
                    // ClientCode comes from the Clients join in GetAll; plain GetBy results lack
                    // it.
                    if(cursor.getColumnIndex("ClientCode") != -1)
                        userTrackByClient.setClientCode(cursor.getString(cursor.getColumnIndex("ClientCode")));
                    if(cursor.getColumnIndex("Name") != -1)
                        userTrackByClient.setClientName(cursor.getString(cursor.getColumnIndex("Name")));
                    userTrackByClientList.add(userTrackByClient);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) regitro(s) de visita(s)");
        } finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        // Reached only after finally has closed the cursor; the SqlProvider stays open for the
        // caller to close.
        return userTrackByClientList;
    }
}
