/*
 * Reads and writes the device's Clients, ClientsByEmail and ClientsByUser SQLite tables, both for
 * local edits and for batches received from or sent to the server. Public methods without an
 * SqlProvider parameter open their own connection, log failures with the LOG_TAG prefix and close
 * it. Overloads that take an SqlProvider let a caller chain several writes inside one transaction,
 * which the Sync methods do before committing a whole batch. Sync-path writes take their
 * timestamps from the incoming record and leave __version NULL, while local writes do not set
 * __version here and then prune SyncHistory entries for the transaction's UUID. GetToPush and
 * GetEmailsToPush select only rows with a non-NULL __version inside a window from
 * SyncHistoryProvider, and the read methods filter clients by company, per-user assignment, search
 * text, schedule day or the __isToBuy and __isToSendEmail flags.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByEmail;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByUser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Public overloads without an SqlProvider parameter create one from context and close it in
 * finally, and on failure log the detail and throw a shorter message. Overloads that receive an
 * SqlProvider never open, commit or close it, so the caller owns the connection and any
 * transaction around them.
 */
public class ClientProvider {

    /**
     * Prefix of log entries and wrapped exception messages, joined with the method name in the
     * form ClientProvider>Method>detail.
     */
    private static final String LOG_TAG = "ClientProvider";
    /**
     * These names are used in SQL text and as the SyncHistoryProvider key in the push queries; the
     * SyncHistory deletes take their [Table] value from EnumAndConst.TablesToSync instead.
     */
    private static final String TABLE = "Clients";
    private static final String TABLE_BY_EMAIL = "ClientsByEmail";
    private static final String TABLE_BY_USER = "ClientsByUser";
    /**
     * Used only to build a new SqlProvider, LogProvider, settings object or AccountManager lookup
     * per call; no connection is held between calls.
     */
    private Context context = null;
    /**
     * Compared, ignoring case, with each incoming record's __uuidTransaction in the sync branches
     * of the private Insert and Update overloads; set through SetUUID.
     */
    private String UUID = ""; //Transactions with this UUID take their date from __updatedAtByUuid.

    public ClientProvider(Context context) {

        this.context = context;

    }

    /**
     * Inserts a client and one of its email rows in a single transaction, so either both rows are
     * written or, if either insert throws, the transaction ends unmarked and both are rolled back.
     * Both entities get the same isSyncProcess flag, and the email's SyncHistory cleanup is keyed
     * by the client's companyId.
     */
    public void Insert(Client client, ClientsByEmail entityByEmail, boolean isSyncProcess) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);
        String sMessage = "";

        try {

            // Begun on this method's own connection; the private Insert overloads it calls manage
            // no transaction themselves.
            sql.sQLiteDatabase.beginTransaction();
            client.set__isSyncProcess(isSyncProcess);
            // The client row is written before its email row inside the same transaction.
            Insert(sql, client);

            entityByEmail.set__isSyncProcess(isSyncProcess);
            Insert(sql, entityByEmail, client.getCompanyId());

            /****************************************************************************/
            sql.sQLiteDatabase.setTransactionSuccessful();
            /****************************************************************************/

        } catch (Exception ex) {

            // The detailed cause is kept for the log while the caller sees only a generic message;
            // ex.toString() covers exceptions whose message is null.
            sMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            throw new Exception("No se logró realizar la inserción");

        } finally {

            // Runs on both paths: endTransaction commits when setTransactionSuccessful was reached
            // and rolls back otherwise.
            sql.sQLiteDatabase.endTransaction();

            // Logging comes after endTransaction, so the log write is not part of the transaction
            // that was just ended.
            if (sMessage.length() > 0) {

                sql.InsertLog(LOG_TAG + ">" + "Insert" + ">" + sMessage, "E");

            }

            sql.Close();

        }

    }

    /**
     * Applies a server batch of email changes in one transaction, dispatching on each entity's
     * Action text. Any failure rolls back the whole batch, is logged through LogProvider after the
     * connection is closed, and surfaces as one generic exception; entries whose action is none of
     * Insert, Update or Delete are skipped.
     */
    public void SyncByEmails(List<ClientsByEmail> list, String companyId) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);
        String sMessage = "";

        try {

            sql.sQLiteDatabase.beginTransaction();

            // Matching is exact and case-sensitive; a null action throws and aborts the batch.
            for (ClientsByEmail entity : list) {

                if (entity.getAction().equals("Insert")) {

                    // Insert and Update both run with isSyncProcess true, so the rows get server
                    // timestamps and a NULL __version.
                    Insert(sql, entity, true, companyId);

                } else if (entity.getAction().equals("Update")) {

                    Update(sql, entity, true, companyId);

                } else if (entity.getAction().equals("Delete")) {

                    // Deletes by EmailID only; removals do no SyncHistory or version bookkeeping.
                    DeleteEmail(sql, entity.getEmailId());

                }

            }

            /**************************************************************************/
            sql.sQLiteDatabase.setTransactionSuccessful();
            /**************************************************************************/

        } catch (Exception ex) {

            // Only recorded here; the throw is deferred until the connection has been closed in
            // finally.
            sMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();

        } finally {

            sql.sQLiteDatabase.endTransaction();
            sql.Close();

        }

        // sMessage is non-empty only when the try block failed, because it is assigned solely in
        // the catch.
        if (sMessage.length() > 0) {

            new LogProvider(this.context).InsertTransactionalLog(LOG_TAG + ">" + "SyncByEmails" + ">" + sMessage, "E");
            throw new Exception("No se logró realizar la sincronización de los correos de los clientes");

        }

    }

    /**
     * Caller-owned connection variant used inside batch transactions: sets the sync flag on the
     * entity and wraps any failure with the LOG_TAG path, leaving the transaction outcome to the
     * caller.
     */
    public void Insert(SqlProvider sql, ClientsByEmail entityByEmail, boolean isSyncProcess, String companyId) throws Exception {

        try {

            entityByEmail.set__isSyncProcess(isSyncProcess);
            Insert(sql, entityByEmail, companyId);


        } catch (Exception ex) {

            throw new Exception(LOG_TAG + ">" + "Insert" + ">" + ex.getMessage());

        }

    }

    /**
     * Standalone variant with its own connection and no transaction; the private Insert already
     * logs a failure, and this logs it again before throwing the generic message.
     */
    public void Insert(ClientsByEmail entityByEmail, boolean isSyncProcess, String companyId) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);

        try {

            entityByEmail.set__isSyncProcess(isSyncProcess);
            Insert(sql, entityByEmail, companyId);

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "Insert" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");

        } finally {

            sql.Close();

        }

    }

    /**
     * Applies a server batch of client-to-user assignments in one transaction. Insert and Update
     * entries both perform a plain insert of the assignment row, and Delete removes it by client,
     * company and trimmed username; any exception rolls back the batch and is reported after the
     * connection is closed.
     */
    public void SyncByUsers(List<ClientsByUser> list) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);
        String sMessage = "";

        try {

            sql.sQLiteDatabase.beginTransaction();

            for (ClientsByUser entityByUser : list) {

                if (entityByUser.getAction().equals("Insert")) {

                    Insert(sql, entityByUser);

                } else if (entityByUser.getAction().equals("Update")) {

                    // Update entries are handled by the same insert as Insert entries.
                    Insert(sql, entityByUser);

                } else if (entityByUser.getAction().equals("Delete")) {

                    // DeleteUser trims the username just as the insert does, so a name sent with
                    // surrounding spaces still matches the stored value.
                    DeleteUser(sql, entityByUser.getClientId(), entityByUser.getCompanyId(), entityByUser.getUsername());

                }

            }

            /**************************************************************************/
            sql.sQLiteDatabase.setTransactionSuccessful();
            /**************************************************************************/

        } catch (Exception ex) {

            sMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();

        } finally {

            sql.sQLiteDatabase.endTransaction();
            sql.Close();

        }

        if (sMessage.length() > 0) {

            new LogProvider(this.context).InsertTransactionalLog(LOG_TAG + ">" + "SyncByUsers" + ">" + sMessage, "E");
            throw new Exception("No se logró realizar la sincronización de clientes por usuarios");

        }

    }

    /**
     * Standalone single assignment insert with its own connection and no transaction.
     */
    public void Insert(ClientsByUser entityByUser) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);

        try {

            Insert(sql, entityByUser);

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "Insert" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");

        } finally {

            sql.Close();

        }

    }

    /**
     * Applies a server batch of client changes: each Client's Action selects insert, update or
     * delete through the sync-path overloads, all in one transaction that commits only if every
     * entry succeeds. An empty list commits with no changes.
     */
    public void Sync(List<Client> list) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);
        String sMessage = "";

        try {

            sql.sQLiteDatabase.beginTransaction();

            for (Client client : list) {

                if (client.getAction().equals("Insert")) {

                    // Sync inserts carry isSyncProcess true, so the private Insert uses server
                    // timestamps, leaves __version NULL and skips the SyncHistory cleanup.
                    Insert(sql, client, true);

                } else if (client.getAction().equals("Update")) {

                    // The sync update compares timestamps first and may skip the row, or inserts
                    // it when ClientID is not present yet.
                    Update(sql, client, true);

                } else if (client.getAction().equals("Delete")) {

                    // Removes the row from Clients by ClientID only.
                    Delete(sql, client.getClientId());

                }

            }

            /**************************************************************************/
            sql.sQLiteDatabase.setTransactionSuccessful();
            /**************************************************************************/

        } catch (Exception ex) {

            sMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();

        } finally {

            sql.sQLiteDatabase.endTransaction();
            sql.Close();

        }

        if (sMessage.length() > 0) {

            new LogProvider(this.context).InsertTransactionalLog(LOG_TAG + ">" + "Sync" + ">" + sMessage, "E");
            throw new Exception("No se logró realizar la sincronización de clientes");

        }

    }

    /**
     * Batch variant: sets the sync flag on the entity and inserts on the caller's connection,
     * prefixing any error message with the LOG_TAG path instead of logging.
     */
    public void Insert(SqlProvider sql, Client client, boolean isSyncProcess) throws Exception {

        try {

            client.set__isSyncProcess(isSyncProcess);
            Insert(sql, client);

        } catch (Exception ex) {

            throw new Exception(LOG_TAG + ">" + "Insert" + ">" + ex.getMessage());

        }

    }

    /**
     * Standalone insert with its own connection; a failure is logged with its detail and replaced
     * by a generic message.
     */
    public void Insert(Client client, boolean isSyncProcess) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);

        try {

            client.set__isSyncProcess(isSyncProcess);
            Insert(sql, client);

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "Insert" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");

        } finally {

            sql.Close();

        }

    }

    /**
     * Writes one Clients row. Optional text columns are put as NULL when absent, so the insert
     * names them explicitly. Sync inserts take their timestamps from the incoming record; local
     * inserts add only the creator username and afterwards touch the company's rows that carry a
     * future __version, then prune SyncHistory for this UUID. Any failure is rethrown with the
     * LOG_TAG path prepended.
     */
    private void Insert(SqlProvider sql, Client client) throws Exception {

        ContentValues cv = new ContentValues();

        try {

            cv.put("ClientID", client.getClientId());
            cv.put("CompanyID", client.getCompanyId());

            // ClientCode, Address, Notes and Phone are optional; Name, coordinates and the numeric
            // and boolean fields are put as they are.
            if (client.getClientCode() != null) {

                cv.put("ClientCode", client.getClientCode());

            } else {

                cv.putNull("ClientCode");

            }

            if (client.getAddress() != null) {

                cv.put("Address", client.getAddress());

            } else {

                cv.putNull("Address");

            }

            if (client.getNotes() != null) {

                cv.put("Notes", client.getNotes());

            } else {

                cv.putNull("Notes");

            }

            cv.put("Name", client.getName());
            cv.put("Latitude", client.getLatitude());
            cv.put("Longitude", client.getLongitude());

            if (client.getPhone() != null) {

                cv.put("Phone", client.getPhone());

            } else {

                cv.putNull("Phone");

            }

            // GetToPush reads this column back into each pushed entity.
            cv.put("__uuidTransaction", client.get__uuidTransaction());
            cv.put("__isSyncProcess", client.is__isSyncProcess());

            cv.put("ClientCredit", client.getClientCredit());
            cv.put("IsCreditClose", client.isCreditClose());
            cv.put("IsGeneric", client.isGeneric());
            cv.put("GradeIndicator", client.getGradeIndicator());
            cv.put("IsPayTaxExonerated", client.isPayTaxExonerated());
            cv.put("IsPurchaseOrderRequired", client.isPurchaseOrderRequired());
            cv.put("AverageSale", client.getAverageSale());
            cv.put("AveragePayments", client.getAveragePayments());
            cv.put("TermInDays", client.getTermInDays());
            cv.put("PercentOff", client.getPercentOff());

            // Setting __createdAt and __updatedAt to the same value would class the row as Insert
            // under GetToPush's Action rule, but the NULL __version below keeps it out of that
            // query altogether.
            if (client.is__isSyncProcess()) {

                //se toma la fecha del servidor (UTC) de __updatedAtByUuid cuando la transacción es del UUID actual
                Date dateSync;
                // The per-transaction date is used only when the record's UUID equals the one
                // given to SetUUID, ignoring case, and __updatedAtByUuid is present. A record
                // whose __uuidTransaction differs takes __updatedAt even when __updatedAtByUuid is
                // filled.
                if (client.get__uuidTransaction() != null && client.get__uuidTransaction().toLowerCase().equals(this.UUID.toLowerCase()) && client.get__updatedAtByUuid() != null) {

                    dateSync = CustomDate.getUTCdatetimeAsDate(client.get__updatedAtByUuid());

                } else {

                    dateSync = CustomDate.getUTCdatetimeAsDate(client.get__updatedAt());

                }

                // Both columns receive the same LongSqlDateTime string built from dateSync.
                cv.put("__createdAt", CustomDate.ConvertDateToString(dateSync, CustomDate.DateType.LongSqlDateTime));
                cv.put("__updatedAt", CustomDate.ConvertDateToString(dateSync, CustomDate.DateType.LongSqlDateTime));
                cv.putNull("__version"); //se deja null y así se marca como un insert del proceso de sync

            }

            // The creator is recorded only on local inserts; sync inserts leave
            // __createdByUsername out of this ContentValues.
            if (!client.is__isSyncProcess()) {

                cv.put("__createdByUsername", client.get__createdByUsername()); //solo al ser inserciones locales se registra el creador.

            }

            sql.Insert(TABLE, cv);

            //si es una insercion de una proceso de sincronizacion no se actualiza la version del dispositivo
            if (!client.is__isSyncProcess()) {

                // cv2 rewrites CompanyID with its current value and clears __isSyncProcess; the
                // count of matched rows it returns decides the SyncHistory cleanup below.
                ContentValues cv2 = new ContentValues();
                cv2.put("CompanyID", client.getCompanyId());
                cv2.put("__isSyncProcess", false);

                // Matches only rows of this company whose __version is later than the current
                // time, since julianday('now') is UTC in SQLite. Rows with a NULL __version, such
                // as those written by the sync branch above, never match.
                long iUpdateResult = sql.Update(TABLE, cv2, "CompanyID = ? and __version is not null and julianday(__version) > julianday('now')", client.getCompanyId());

                //según si hay registros con versión futura se elimina el historial de sync de este UUID
                if (iUpdateResult > 0) {

                    // At least one future-dated row: every SyncHistory entry for this company,
                    // UUID and the Clients table is removed.
                    sql.Delete("SyncHistory", "ID = ? and UUID = ? and [Table] = ?", client.getCompanyId(), client.get__uuidTransaction(), EnumAndConst.TablesToSync.Clients.toString());

                } else {

                    // No future-dated rows: only history entries whose CurrentVersionPush lies
                    // after now are removed, so an entry pushed up to a point before now is kept
                    // and one pointing after now is dropped.
                    sql.Delete("SyncHistory", "ID = ? and UUID = ? and [Table] = ? and julianday(CurrentVersionPush) > julianday('now')", client.getCompanyId(), client.get__uuidTransaction(), EnumAndConst.TablesToSync.Clients.toString());

                }

            }

        } catch (Exception ex) {

            throw new Exception(LOG_TAG + ">" + "Insert" + ">" + ex.getMessage());

        }

    }

    /**
     * Email counterpart of the client insert, with two differences: the follow-up update matches
     * rows by __uuidTransaction instead of company, and failures are logged here and rethrown
     * unchanged. companyId is used only for the SyncHistory keys, because this insert writes no
     * CompanyID column.
     */
    private void Insert(SqlProvider sql, ClientsByEmail entityByEmail, String companyId) throws Exception {

        ContentValues cv = new ContentValues();

        try {

            cv.put("EmailID", entityByEmail.getEmailId());
            cv.put("ClientID", entityByEmail.getClientId());
            cv.put("Name", entityByEmail.getName());
            cv.put("Email", entityByEmail.getEmail());
            cv.put("__uuidTransaction", entityByEmail.get__uuidTransaction());
            cv.put("__isSyncProcess", entityByEmail.is__isSyncProcess());

            // Same dating rules as for clients: both timestamps are equal and __version stays
            // NULL, so GetEmailsToPush skips the row.
            if (entityByEmail.is__isSyncProcess()) {

                //se toma la fecha del servidor (UTC) de __updatedAtByUuid cuando la transacción es del UUID actual
                Date dateSync;
                if (entityByEmail.get__uuidTransaction() != null && entityByEmail.get__uuidTransaction().toLowerCase().equals(this.UUID.toLowerCase()) && entityByEmail.get__updatedAtByUuid() != null) {

                    dateSync = CustomDate.getUTCdatetimeAsDate(entityByEmail.get__updatedAtByUuid());

                } else {

                    dateSync = CustomDate.getUTCdatetimeAsDate(entityByEmail.get__updatedAt());

                }

                cv.put("__createdAt", CustomDate.ConvertDateToString(dateSync, CustomDate.DateType.LongSqlDateTime));
                cv.put("__updatedAt", CustomDate.ConvertDateToString(dateSync, CustomDate.DateType.LongSqlDateTime));
                cv.putNull("__version"); //se deja null y así se marca como un insert del proceso de sync

            }

            sql.Insert(TABLE_BY_EMAIL, cv);

            //si es una insercion de una proceso de sincronizacion no se actualiza la version del dispositivo
            if (!entityByEmail.is__isSyncProcess()) {

                ContentValues cv2 = new ContentValues();
                cv2.put("__uuidTransaction", entityByEmail.get__uuidTransaction());
                cv2.put("__isSyncProcess", false);

                // Touches every email row of the same transaction UUID that has a future
                // __version; the count selects which ClientsByEmail SyncHistory entries are
                // deleted.
                long iUpdateResult = sql.Update(TABLE_BY_EMAIL, cv2, "__uuidTransaction = ? and __version is not null and julianday(__version) > julianday('now')", entityByEmail.get__uuidTransaction());

                //según si hay registros con versión futura se elimina el historial de sync de este UUID
                if (iUpdateResult > 0) {

                    // Keyed by the caller's companyId, this UUID and the ClientsByEmail name from
                    // EnumAndConst.
                    sql.Delete("SyncHistory", "ID = ? and UUID = ? and [Table] = ?", companyId, entityByEmail.get__uuidTransaction(), EnumAndConst.TablesToSync.ClientsByEmail.toString());

                } else {

                    sql.Delete("SyncHistory", "ID = ? and UUID = ? and [Table] = ? and julianday(CurrentVersionPush) > julianday('now')", companyId, entityByEmail.get__uuidTransaction(), EnumAndConst.TablesToSync.ClientsByEmail.toString());

                }

            }

        } catch (Exception ex) {

            // Logs the detail, then rethrows the same exception object so callers still see its
            // type and message.
            sql.InsertLog(LOG_TAG + ">" + "Insert" + ">" + ex.getMessage(), "E");
            throw ex;

        }

    }

    /**
     * Writes one ClientsByUser assignment; this table keeps no sync dates, version or history. A
     * null username throws on trim and is reported with the LOG_TAG path.
     */
    public void Insert(SqlProvider sql, ClientsByUser entityByUser) throws Exception {

        ContentValues cv = new ContentValues();

        try {

            cv.put("ClientID", entityByUser.getClientId());
            cv.put("CompanyID", entityByUser.getCompanyId());
            // Trimmed so the stored name matches the trimmed value DeleteUser searches for.
            cv.put("Username", entityByUser.getUsername().trim());

            sql.Insert(TABLE_BY_USER, cv);

        } catch (Exception ex) {

            throw new Exception(LOG_TAG + ">" + "Insert" + ">" + ex.getMessage());

        }

    }

    /**
     * Caller-owned connection variant used by SyncByEmails; sets the sync flag and wraps failures
     * with the LOG_TAG path.
     */
    public void Update(SqlProvider sql, ClientsByEmail entityByEmail, boolean isSyncProcess, String companyId) throws Exception {

        try {

            entityByEmail.set__isSyncProcess(isSyncProcess);
            Update(sql, entityByEmail, companyId);


        } catch (Exception ex) {

            throw new Exception(LOG_TAG + ">" + "Update" + ">" + ex.getMessage());

        }

    }

    /**
     * Standalone update with its own connection and no transaction; a missing email row ends up
     * inserted by the private Update.
     */
    public void Update(ClientsByEmail entityByEmail, boolean isSyncProcess, String companyId) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);

        try {

            entityByEmail.set__isSyncProcess(isSyncProcess);
            Update(sql, entityByEmail, companyId);

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "Update" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");

        } finally {

            sql.Close();

        }

    }

    /**
     * Updates Name, Email and the bookkeeping columns of one email row, or inserts it when EmailID
     * is not found. On the sync path the incoming date is compared with the stored __updatedAt
     * first and the write is skipped when the stored row is as new or newer. Local updates then
     * run the same future-version and SyncHistory cleanup as the insert.
     */
    private void Update(SqlProvider sql, ClientsByEmail entityByEmail, String companyId) throws Exception {

        try {

            ContentValues cv = new ContentValues();
            cv.put("Name", entityByEmail.getName());
            cv.put("Email", entityByEmail.getEmail());
            cv.put("__uuidTransaction", entityByEmail.get__uuidTransaction());
            cv.put("__isSyncProcess", entityByEmail.is__isSyncProcess());

            // Stays false on local updates, so local edits are written whatever the stored
            // timestamp.
            boolean isOlderThanDb = false;

            if (entityByEmail.is__isSyncProcess()) {

                //se toma la fecha del servidor (UTC) de __updatedAtByUuid cuando la transacción es del UUID actual
                Date dateSync = null;
                if (entityByEmail.get__uuidTransaction() != null && entityByEmail.get__uuidTransaction().toLowerCase().equals(this.UUID.toLowerCase()) && entityByEmail.get__updatedAtByUuid() != null) {

                    dateSync = CustomDate.getUTCdatetimeAsDate(entityByEmail.get__updatedAtByUuid());

                } else {

                    dateSync = CustomDate.getUTCdatetimeAsDate(entityByEmail.get__updatedAt());

                }

                cv.put("__updatedAt", CustomDate.ConvertDateToString(dateSync, CustomDate.DateType.LongSqlDateTime));
                cv.putNull("__version"); //se deja null y así se marca como un registro del proceso de sync

                // GetEmailsByPK throws GeneralException when the row is absent; that case is
                // swallowed below, so isOlderThanDb stays false and the row gets inserted.
                try {

                    Date currDbClientEmail = GetEmailsByPK(sql, entityByEmail.getEmailId()).get__updatedAt();

                    //si la fecha del correo en la DB es igual o mayor a la enviada en la sincronización se ignora la actualización
                    if (dateSync.compareTo(currDbClientEmail) <= 0) {

                        // Example: a stored __updatedAt later than or equal to the incoming one
                        // gives compareTo <= 0 and the update is dropped; an incoming date one
                        // second later than the stored one is applied.
                        isOlderThanDb = true;

                    }

                } catch (GeneralException ge) {
                }

            }

            //si no existe el correo se inserta
            if (!isOlderThanDb && sql.Update(TABLE_BY_EMAIL, cv, "EmailID = ?", entityByEmail.getEmailId()) == 0) {

                // The update matched no row, so EmailID is not present and the full row is
                // inserted from the same entity; a skipped older update never reaches this call.
                Insert(sql, entityByEmail, companyId);

            }

            //si no es insercion de una proceso de sincronizacion se actualiza la version del dispositivo
            if (!entityByEmail.is__isSyncProcess()) {

                // Runs after either the update or the fallback insert; the matched-row count again
                // decides which SyncHistory entries for this UUID are deleted.
                ContentValues cv2 = new ContentValues();
                cv2.put("__uuidTransaction", entityByEmail.get__uuidTransaction());
                cv2.put("__isSyncProcess", false);

                long iUpdateResult = sql.Update(TABLE_BY_EMAIL, cv2, "__uuidTransaction = ? and __version is not null and julianday(__version) > julianday('now')", entityByEmail.get__uuidTransaction());

                //según si hay registros con versión futura se elimina el historial de sync de este UUID
                if (iUpdateResult > 0) {

                    sql.Delete("SyncHistory", "ID = ? and UUID = ? and [Table] = ?", companyId, entityByEmail.get__uuidTransaction(), EnumAndConst.TablesToSync.ClientsByEmail.toString());

                } else {

                    sql.Delete("SyncHistory", "ID = ? and UUID = ? and [Table] = ? and julianday(CurrentVersionPush) > julianday('now')", companyId, entityByEmail.get__uuidTransaction(), EnumAndConst.TablesToSync.ClientsByEmail.toString());

                }

            }

        } catch (Exception ex) {

            // Same log-then-rethrow handling as the email insert.
            sql.InsertLog(LOG_TAG + ">" + "Update" + ">" + ex.getMessage(), "E");
            throw ex;

        }

    }

    /**
     * Caller-owned connection variant used by Sync; sets the sync flag and wraps any failure with
     * a LOG_TAG path.
     */
    public void Update(SqlProvider sql, Client client, boolean isSyncProcess) throws Exception {

        try {

            client.set__isSyncProcess(isSyncProcess);
            Update(sql, client);

        } catch (Exception ex) {

            throw new Exception(LOG_TAG + ">" + "Insert" + ">" + ex.getMessage());

        }

    }

    /**
     * Standalone update with its own connection; a failure is logged in detail and rethrown with a
     * generic message.
     */
    public void Update(Client client, boolean isSyncProcess) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);

        try {

            client.set__isSyncProcess(isSyncProcess);
            Update(sql, client);

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "Update" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");

        } finally {

            sql.Close();

        }

    }

    /**
     * Updates one Clients row by ClientID, or inserts it when no row matches. The update never
     * writes CompanyID, the creation columns or __createdByUsername. On the sync path it writes
     * the server __updatedAt and a NULL __version, and it skips the row when the stored copy is as
     * new or newer.
     */
    private void Update(SqlProvider sql, Client client) throws Exception {

        try {

            ContentValues cv = new ContentValues();

            if (client.getClientCode() != null) {

                cv.put("ClientCode", client.getClientCode());

            } else {

                cv.putNull("ClientCode");

            }

            cv.put("Name", client.getName());
            cv.put("Latitude", client.getLatitude());
            cv.put("Longitude", client.getLongitude());

            if (client.getAddress() != null) {

                cv.put("Address", client.getAddress());

            } else {

                cv.putNull("Address");

            }

            if (client.getNotes() != null) {

                cv.put("Notes", client.getNotes());

            } else {

                cv.putNull("Notes");

            }

            if (client.getPhone() != null) {

                cv.put("Phone", client.getPhone());

            } else {

                cv.putNull("Phone");

            }

            cv.put("IsGeneric", client.isGeneric());
            cv.put("GradeIndicator", client.getGradeIndicator());

            // The row is marked with the entity's sync flag, so a local update records false and a
            // batch update records true.
            cv.put("__isSyncProcess", client.is__isSyncProcess());
            cv.put("__uuidTransaction", client.get__uuidTransaction());

            cv.put("ClientCredit", client.getClientCredit());
            cv.put("IsCreditClose", client.isCreditClose());
            cv.put("IsPayTaxExonerated", client.isPayTaxExonerated());
            cv.put("IsPurchaseOrderRequired", client.isPurchaseOrderRequired());
            cv.put("AverageSale", client.getAverageSale());
            cv.put("AveragePayments", client.getAveragePayments());
            cv.put("TermInDays", client.getTermInDays());
            cv.put("PercentOff", client.getPercentOff());

            // Local updates keep this false, so they are written whatever the stored timestamp.
            boolean isOlderThanDb = false;
            if (client.is__isSyncProcess()) {

                //se toma la fecha del servidor (UTC) de __updatedAtByUuid cuando la transacción es del UUID actual
                Date dateSync;
                if (client.get__uuidTransaction() != null && client.get__uuidTransaction().toLowerCase().equals(this.UUID.toLowerCase()) && client.get__updatedAtByUuid() != null) {

                    dateSync = CustomDate.getUTCdatetimeAsDate(client.get__updatedAtByUuid());

                } else {

                    dateSync = CustomDate.getUTCdatetimeAsDate(client.get__updatedAt());

                }

                cv.put("__updatedAt", CustomDate.ConvertDateToString(dateSync, CustomDate.DateType.LongSqlDateTime));
                cv.putNull("__version"); //se deja null y así se marca como un registro del proceso de sync

                try {

                    // GetByPK throws GeneralException when ClientID is missing; it is caught just
                    // below, so the update is attempted and falls back to inserting.
                    Date currDbClient = GetByPK(sql, client.getClientId()).get__updatedAt();

                    //si la fecha del cliente en la DB es igual o mayor a la enviada en la sincronización se ignora la actualización
                    if (dateSync.compareTo(currDbClient) <= 0) {

                        // Stored row as new or newer: for example, equal stored and incoming
                        // __updatedAt give compareTo 0 and the incoming change is discarded.
                        isOlderThanDb = true;

                    }

                } catch (GeneralException ge) {
                }

            }

            //si no existe el cliente se inserta
            if (!isOlderThanDb && sql.Update(TABLE, cv, "ClientID = ?", client.getClientId()) == 0) {

                // No row had this ClientID, so the whole entity is inserted through the private
                // Insert, which applies the same sync or local rules.
                Insert(sql, client);

            }

            //si no es insercion de una proceso de sincronizacion se actualiza la version del dispositivo
            if (!client.is__isSyncProcess()) {

                ContentValues cv2 = new ContentValues();
                cv2.put("CompanyID", client.getCompanyId());
                cv2.put("__isSyncProcess", false);

                // Same future-version check as in the private Insert: rows of this company whose
                // __version lies after the current UTC time decide whether all or only
                // future-dated SyncHistory entries for this UUID are deleted.
                long iUpdateResult = sql.Update(TABLE, cv2, "CompanyID = ? and __version is not null and julianday(__version) > julianday('now')", client.getCompanyId());

                //según si hay registros con versión futura se elimina el historial de sync de este UUID
                if (iUpdateResult > 0) {

                    sql.Delete("SyncHistory", "ID = ? and UUID = ? and [Table] = ?", client.getCompanyId(), client.get__uuidTransaction(), EnumAndConst.TablesToSync.Clients.toString());

                } else {

                    sql.Delete("SyncHistory", "ID = ? and UUID = ? and [Table] = ? and julianday(CurrentVersionPush) > julianday('now')", client.getCompanyId(), client.get__uuidTransaction(), EnumAndConst.TablesToSync.Clients.toString());

                }

            }

        } catch (GeneralException ge) {

            // GeneralException is rethrown as is, keeping its message unwrapped; every other
            // exception gets the LOG_TAG path prefixed.
            throw ge;

        } catch (Exception ex) {

            throw new Exception(LOG_TAG + ">" + "Update" + ">" + ex.getMessage());

        }


    }

    /**
     * Sets or clears __isToSendEmail for one client, the flag that GetAllToSendEmail and
     * HasGenericClients read and ClearAllIsToSendEmail resets per company. Only a -1 result counts
     * as failure, so an unknown ClientID passes silently.
     */
    public void UpdateIsToSendEmail(String clientId, boolean value) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);

        try {

            ContentValues cv = new ContentValues();
            cv.put("__isToSendEmail", value);

            if (sql.Update(TABLE, cv, "ClientID = ?", clientId.toString()) == -1) {

                throw new Exception("No se logró actualizar el indicador para incluir en el envío de correos: ClientID: " + clientId);

            }

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "UpdateIsToSendEmail" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el indicador para incluir en el envío de correos");

        } finally {

            sql.Close();

        }

    }

    /**
     * Replaces the client's Notes, NULL included, and marks the row as a local change through
     * __isSyncProcess false; no __version or SyncHistory handling happens here.
     */
    public void UpdateNotes(String clientId, String notes) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);

        try {

            ContentValues cv = new ContentValues();
            cv.put("Notes", notes);
            cv.put("__isSyncProcess", false);

            if (sql.Update(TABLE, cv, "ClientID = ?", clientId) == -1) {

                throw new Exception("No se logró actualizar las notas del cliente: ClientID: " + clientId);

            }

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "UpdateNotes" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar las notas del cliente");

        } finally {

            sql.Close();

        }

    }

    /**
     * Clears the cart selection of every selected client in companyId, then writes value to
     * clientId's __isToBuy. With value true and clientId in that company, clientId becomes its
     * only selected client, which GetSelectedToBuy returns. The two updates run as separate
     * statements without a transaction.
     */
    public void UpdateIsToBuy(String companyId, String clientId, boolean value) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);

        try {

            ContentValues cv = new ContentValues();
            // Writes false here whatever value is; the __isToBuy = 1 condition limits the write to
            // rows that are already selected.
            cv.put("__isToBuy", false);

            if (sql.Update(TABLE, cv, "CompanyID = ? and __isToBuy = 1", companyId) == -1) {

                throw new Exception("No se logró quitar la selección de envío de correo de clientes");

            }

            ContentValues cv2 = new ContentValues();
            cv2.put("__isToBuy", value);

            if (sql.Update(TABLE, cv2, "ClientID = ?", clientId.toString()) == -1) {

                throw new Exception("No se logró actualizar el indicador para incluir en el carrito de compras: ClientID: " + clientId);

            }

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "UpdateIsToBuy" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el indicador para incluir en el carrito de compras");

        } finally {

            sql.Close();

        }

    }

    /**
     * Stores or clears the client's link to an entry visit record on the caller's connection,
     * which it neither opens nor closes; GetSelectedToBuy calls it with null to drop a visit not
     * made today.
     */
    public void UpdateUserTrackByClientId(SqlProvider sql, String clientId, String userTrackByClientId) throws Exception {

        try {

            ContentValues cv = new ContentValues();

            // A null id is written as SQL NULL, clearing the link.
            if (userTrackByClientId == null) {

                cv.putNull("UserTrackByClientID");

            } else {

                cv.put("UserTrackByClientID", userTrackByClientId);

            }

            if (sql.Update(TABLE, cv, "ClientID = ?", clientId.toString()) == -1) {

                throw new Exception("No se logró actualizar la visita con el cliente seleccionado: ClientID: " + clientId);

            }

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "UpdateUserTrackByClientId" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el la visita con el cliente seleccionado.");

        }

    }

    /**
     * Stores an email address on the client row; ClearAllIsToSendEmail sets it back to NULL for
     * the whole company and GetUsingQuery maps it to the entity's captured email.
     */
    public void UpdateClientEmailToCapture(String clientId, String email) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);

        try {

            ContentValues cv = new ContentValues();

            cv.put("ClientEmailToCapture", email);

            if (sql.Update(TABLE, cv, "ClientID = ?", clientId) == -1) {

                throw new Exception("No se logró actualizar el email del cliente: ClientID: " + clientId);

            }

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "UpdateClientEmailToCapture" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el email del cliente");

        } finally {

            sql.Close();

        }

    }

    /**
     * Leave-visit counterpart of UpdateUserTrackByClientId, writing UserTrackByClientIDLeave on
     * the caller's connection.
     */
    public void UpdateUserTrackByClientIdLeave(SqlProvider sql, String clientId, String userTrackByClientIdLeave) throws Exception {

        try {

            ContentValues cv = new ContentValues();

            if (userTrackByClientIdLeave == null) {

                cv.putNull("UserTrackByClientIDLeave");

            } else {

                cv.put("UserTrackByClientIDLeave", userTrackByClientIdLeave);

            }

            if (sql.Update(TABLE, cv, "ClientID = ?", clientId.toString()) == -1) {

                throw new Exception("No se logró actualizar la visita con el cliente seleccionado: ClientID: " + clientId);

            }

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "UpdateUserTrackByClientIdLeave" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el la visita con el cliente seleccionado.");

        }

    }

    /**
     * Standalone delete wrapper: opens a connection, calls the connection-taking overload, logs
     * any failure and closes.
     */
    public void DeleteEmail(String emailId) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);

        try {

            DeleteEmail(sql, emailId);

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "DeleteEmail" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");

        } finally {

            sql.Close();

        }

    }

    /**
     * Same wrapper pattern for deleting a client by ClientID.
     */
    public void Delete(String clientId) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);

        try {

            Delete(sql, clientId);

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "Delete" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");

        } finally {

            sql.Close();

        }

    }

    /**
     * Same wrapper pattern for removing one client-to-user assignment.
     */
    public void DeleteUser(String clientId, String companyId, String username) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);

        try {

            DeleteUser(sql, clientId, companyId, username);

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "Delete" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");

        } finally {

            sql.Close();

        }

    }

    /**
     * Removes one email row by EmailID with no SyncHistory bookkeeping; SyncByEmails calls it
     * inside its transaction.
     */
    public void DeleteEmail(SqlProvider sql, String emailId) throws Exception {

        try {

            sql.Delete(TABLE_BY_EMAIL, "EmailID = ?", emailId);

        } catch (Exception ex) {

            throw new Exception(LOG_TAG + ">" + "DeleteEmail" + ">" + ex.getMessage());

        }

    }

    public void DeleteUser(SqlProvider sql, String clientId, String companyId, String username) throws Exception {

        try {

            // The username is trimmed here as on insert, so both sides hold the same form.
            sql.Delete(TABLE_BY_USER, "ClientID = ? and CompanyID = ? and Username = ?", clientId, companyId, username.trim());

        } catch (Exception ex) {

            throw new Exception(LOG_TAG + ">" + "DeleteUser" + ">" + ex.getMessage());

        }

    }

    public void Delete(SqlProvider sql, String clientId) throws Exception {

        try {

            sql.Delete(TABLE, "ClientID = ?", clientId);

        } catch (Exception ex) {

            throw new Exception(LOG_TAG + ">" + "Delete" + ">" + ex.getMessage());

        }

    }

    /**
     * Empties the Clients table on an already open SQLiteDatabase managed by the caller;
     * ClientsByEmail and ClientsByUser are not touched.
     */
    public static void DeleteAll(SQLiteDatabase sqLiteDatabase) throws Exception {

        try {

            // A null where clause makes SQLiteDatabase.delete remove every row; the empty argument
            // array binds nothing.
            if (sqLiteDatabase.delete(TABLE, null, new String[]{}) == -1) {

                throw new Exception("No se pudo eliminar las aplicaciones");

            }

        } catch (final Exception ex) {

            throw new Exception("No se pudo eliminar las aplicaciones: " + LOG_TAG + ">" + "DeleteAll" + ">" + ex.getMessage());

        }

    }

    /**
     * Lists a company's clients ordered by name. With per-user assignment on, the result is
     * generic clients plus clients assigned in ClientsByUser to the current user or, when an admin
     * username is set, to the users under that admin in AdministratorsByUsers and the current
     * user; with it off, every client of the company is returned.
     */
    public List<Client> GetAll(String companyId, String clause) throws Exception {

        // A new settings object is built for the current account on each call.
        AccountSettingDefault managerAccountSetting = new AccountSettingDefault(this.context, AccountManager.AccountId(context));

        List<Client> list = new ArrayList<>();

        SqlProvider sql = new SqlProvider(this.context);

        try {

            if (managerAccountSetting.getClientManager_isClientByUserActivated()) {

                // A non-null, non-empty admin username selects the admin query; it is read from
                // AccountManager's static field.
                if (AccountManager.adminUsername != null && AccountManager.adminUsername.length() > 0) {

                    // UNION merges the generic and assigned halves and drops identical rows, so a
                    // generic client that is also assigned appears once. The IN list holds the
                    // admin's users plus the current user through Union Select ?, all upper-cased
                    // so names match ignoring case. clause is appended after ORDER BY as raw SQL.
                    list = GetUsingQuery(sql, "Select * from (Select * From Clients where isGeneric = 1 and CompanyID = ? UNION Select c.* From Clients c Inner Join ClientsByUser cu on c.ClientID = cu.ClientID and c.CompanyID = cu.CompanyID where c.CompanyID = ? and Upper(cu.Username) in (Select Distinct Upper(Username) from AdministratorsByUsers where AccountID = ? and Upper(AdminUsername) = ? Union Select ?)) T order by T.Name asc " + clause, companyId, companyId, AccountManager.AccountId(context), AccountManager.adminUsername.toUpperCase(), AccountManager.Username(context).toUpperCase());

                } else {

                    // Without an admin, only assignments whose upper-cased username equals the
                    // current user's are joined.
                    list = GetUsingQuery(sql, "Select * from (Select * From Clients where isGeneric = 1 and CompanyID = ? UNION Select c.* From Clients c Inner Join ClientsByUser cu on c.ClientID = cu.ClientID and c.CompanyID = cu.CompanyID where c.CompanyID = ? and Upper(cu.Username) = ?) T order by T.Name asc " + clause, companyId, companyId, AccountManager.Username(this.context).toUpperCase());

                }

            } else {

                // Per-user assignment off: every client of the company, with clause appended after
                // the ordering.
                list = GetUsingQuery(sql, "Select * From Clients where CompanyID = ? order by Name asc " + clause, companyId);

            }

        } catch (final Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "GetAll" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los clientes");

        } finally {

            sql.Close();

        }

        return list;

    }

    /**
     * Lists the current user's scheduled clients for the day held in
     * SessionManager.userScheduleByClientDateSelected, each with a Visited count taken from
     * UserTrackByClients on that same day.
     */
    public List<Client> GetAllByUserSchedule(String companyId) throws Exception {

        List<Client> list = new ArrayList<>();

        SqlProvider sql = new SqlProvider(this.context);

        try {

            // The day is formatted as an eight-digit yyyyMMdd literal and compared with
            // strftime('%Y%m%d', Datetime), so rows match by calendar day whatever their time.
            // Visited counts the client's visit rows on that day and is 0 when there are none;
            // u.Username is compared to AccountManager.username without upper-casing.
            list = GetUsingQuery(sql, "Select (Select Count(*) From UserTrackByClients uu Where uu.ClientID = c.ClientID and strftime('%Y%m%d', uu.Datetime) = '" + CustomDate.ConvertDateToEntityParamString(SessionManager.userScheduleByClientDateSelected, CustomDate.DateType.yyyyMMdd) + "') as Visited, c.* From Clients c Inner Join UsersScheduleByClients u On c.ClientID = u.ClientID where u.CompanyID = ? and u.Username = ? and strftime('%Y%m%d', u.Datetime) = '" + CustomDate.ConvertDateToEntityParamString(SessionManager.userScheduleByClientDateSelected, CustomDate.DateType.yyyyMMdd) + "' order by c.Name asc", companyId, AccountManager.username);

        } catch (final Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "GetAllByUserSchedule" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los clientes por horario");

        } finally {

            sql.Close();

        }

        return list;

    }

    /**
     * Standalone lookup: the GeneralException for a missing client is rethrown as is, so callers
     * can tell not found from a read failure.
     */
    public Client GetByPK(String clientId) throws Exception {

        Client entity = null;

        SqlProvider sql = new SqlProvider(this.context);

        try {

            entity = GetByPK(sql, clientId);

        } catch (GeneralException ge) {

            throw ge;

        } catch (final Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "GetByPK" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el cliente");

        } finally {

            sql.Close();

        }

        return entity;

    }

    /**
     * Returns the first row for ClientID on the caller's connection; no row raises
     * GeneralException, which the sync Update and the standalone GetByPK treat as the not-found
     * signal.
     */
    public Client GetByPK(SqlProvider sql, String clientId) throws Exception {

        Client entity = null;

        try {

            List<Client> list = GetUsingQuery(sql, "Select * From Clients where ClientID = ?", clientId);

            if (list.size() > 0) {

                entity = list.get(0);

            } else {

                throw new GeneralException("No se encontró el cliente solicitado");

            }

        } catch (GeneralException ge) {

            throw ge;

        } catch (final Exception ex) {

            throw new Exception(LOG_TAG + ">" + "GetByPK" + ">" + "No se logró obtener el cliente" + ">" + ex.getMessage());

        }

        return entity;

    }

    /**
     * Email counterpart of GetByPK, used by the sync Update to read the stored __updatedAt; a
     * missing EmailID raises GeneralException.
     */
    public ClientsByEmail GetEmailsByPK(SqlProvider sql, String emailId) throws Exception {

        ClientsByEmail entity = null;

        try {

            List<ClientsByEmail> list = GetEmailsBy(sql, "EmailID = ?", emailId);

            if (list.size() > 0) {

                entity = list.get(0);

            } else {

                throw new GeneralException("No se encontró el correo del cliente solicitado");

            }

        } catch (GeneralException ge) {

            throw ge;

        } catch (final Exception ex) {

            throw new Exception(LOG_TAG + ">" + "GetByPK" + ">" + ex.getMessage());

        }

        return entity;

    }

    /**
     * Searches the current user's schedule for the selected day by adding a LIKE filter on code or
     * name to the same query as GetAllByUserSchedule.
     */
    public List<Client> GetAllByUserScheduleSearch(final String searchText, String companyId, EnumAndConst.ClientTypeSearch typeSearch) throws Exception {

        List<Client> list = new ArrayList<>();

        SqlProvider sql = new SqlProvider(this.context);

        String s = "";

        try {

            //las comillas simples se duplican para no romper el literal SQL
            if (typeSearch.toString().equals(EnumAndConst.ClientTypeSearch.ByCode.toString())) {
                // Example: ByCode with the text ab'c yields Upper(ClientCode) like '%AB''C%' and,
                // which SQLite reads as containing AB'C. Any other search type leaves s empty and
                // returns the full schedule; % and _ typed by the user still act as LIKE
                // wildcards.
                s = " Upper(ClientCode) like '%" + searchText.toUpperCase().replace("'", "''") + "%' and ";
            } else if (typeSearch.toString().equals(EnumAndConst.ClientTypeSearch.ByName.toString())) {
                s = " Upper(Name) like '%" + searchText.toUpperCase().replace("'", "''") + "%' and ";
            }

            // s ends in and, so it sits directly before the u.CompanyID condition.
            list = GetUsingQuery(sql, "Select (Select Count(*) From UserTrackByClients uu Where uu.ClientID = c.ClientID and strftime('%Y%m%d', uu.Datetime) = '" + CustomDate.ConvertDateToEntityParamString(SessionManager.userScheduleByClientDateSelected, CustomDate.DateType.yyyyMMdd) + "') as Visited, c.* From Clients c Inner Join UsersScheduleByClients u On c.ClientID = u.ClientID where " + s + " u.CompanyID = ? and u.Username = ? and strftime('%Y%m%d', u.Datetime) = '" + CustomDate.ConvertDateToEntityParamString(SessionManager.userScheduleByClientDateSelected, CustomDate.DateType.yyyyMMdd) + "' order by c.Name asc", companyId, AccountManager.username);

        } catch (final Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "GetAllSearch" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los clientes buscados");

        } finally {

            sql.Close();

        }

        return list;

    }

    /**
     * Searches by code or name under the same visibility rules as GetAll, without a caller clause.
     * It reads account id and username from AccountManager's static fields rather than the
     * context-based accessors GetAll uses.
     */
    public List<Client> GetAllSearch(final String searchText, String companyId, EnumAndConst.ClientTypeSearch typeSearch) throws Exception {

        List<Client> list = new ArrayList<>();

        AccountSettingDefault managerAccountSetting = new AccountSettingDefault(this.context, AccountManager.accountId);

        SqlProvider sql = new SqlProvider(this.context);

        String s = "";

        try {

            //las comillas simples se duplican para no romper el literal SQL
            if (typeSearch.toString().equals(EnumAndConst.ClientTypeSearch.ByCode.toString())) {
                s = " Upper(ClientCode) like '%" + searchText.toUpperCase().replace("'", "''") + "%' and ";
            } else if (typeSearch.toString().equals(EnumAndConst.ClientTypeSearch.ByName.toString())) {
                s = " Upper(Name) like '%" + searchText.toUpperCase().replace("'", "''") + "%' and ";
            }

            if (managerAccountSetting.getClientManager_isClientByUserActivated()) {

                if (AccountManager.adminUsername != null && AccountManager.adminUsername.length() > 0) {

                    // s is inserted into both halves of the UNION, so the filter applies to
                    // generic and assigned clients alike.
                    list = GetUsingQuery(sql, "Select * from (Select * From Clients where " + s + " isGeneric = 1 and CompanyID = ? UNION Select c.* From Clients c Inner Join ClientsByUser cu on c.ClientID = cu.ClientID and c.CompanyID = cu.CompanyID where " + s + " c.CompanyID = ? and Upper(cu.Username) in (Select Distinct Upper(Username) from AdministratorsByUsers where AccountID = ? and Upper(AdminUsername) = ? Union Select ?)) T order by T.Name asc", companyId, companyId, AccountManager.accountId, AccountManager.adminUsername.toUpperCase(), AccountManager.username.toUpperCase());

                } else {

                    list = GetUsingQuery(sql, "Select * from (Select * From Clients where " + s + " isGeneric = 1 and CompanyID = ? UNION Select c.* From Clients c Inner Join ClientsByUser cu on c.ClientID = cu.ClientID and c.CompanyID = cu.CompanyID  where " + s + " c.CompanyID = ? and Upper(cu.Username) = ?) T Order by T.Name asc", companyId, companyId, AccountManager.username.toUpperCase());

                }

            } else {

                // Per-user assignment off: the text filter plus company, with no ORDER BY, so rows
                // come in whatever order SQLite returns.
                list = GetUsingQuery(sql, "Select * From Clients where " + s + " CompanyID = ?", companyId);

            }

        } catch (final Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "GetAllSearch" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los clientes buscados");

        } finally {

            sql.Close();

        }

        return list;

    }

    /**
     * Like GetAllSearch, but each text filter is joined by OR with __isToBuy = 1, so the already
     * selected client stays in the results even when it doesn't match the text.
     */
    public List<Client> GetAllSearchAndSelectedToBuy(final String searchText, String companyId, EnumAndConst.ClientTypeSearch typeSearch) throws Exception {

        List<Client> list = new ArrayList<>();

        AccountSettingDefault managerAccountSetting = new AccountSettingDefault(this.context, AccountManager.accountId);

        SqlProvider sql = new SqlProvider(this.context);

        // Starts as a lone opening parenthesis so that, with no recognised search type, the
        // condition reduces to ( __isToBuy = 1) and only selected clients match. With ByName and
        // text x it becomes (Upper(Name) like '%X%' or __isToBuy = 1).
        String s = "(";

        try {

            //las comillas simples se duplican para no romper el literal SQL
            if (typeSearch.toString().equals(EnumAndConst.ClientTypeSearch.ByCode.toString())) {
                s = " (Upper(ClientCode) like '%" + searchText.toUpperCase().replace("'", "''") + "%' or ";
            } else if (typeSearch.toString().equals(EnumAndConst.ClientTypeSearch.ByName.toString())) {
                s = " (Upper(Name) like '%" + searchText.toUpperCase().replace("'", "''") + "%' or ";
            }

            if (managerAccountSetting.getClientManager_isClientByUserActivated()) {

                if (AccountManager.adminUsername != null && AccountManager.adminUsername.length() > 0) {

                    // The closing parenthesis after __isToBuy = 1 closes the group opened in s, so
                    // any change to s must keep that pairing.
                    list = GetUsingQuery(sql, "Select * from (Select * From Clients where " + s + " __isToBuy = 1) and isGeneric = 1 and CompanyID = ? UNION Select c.* From Clients c Inner Join ClientsByUser cu on c.ClientID = cu.ClientID and c.CompanyID = cu.CompanyID where " + s + " c.__isToBuy = 1) and c.CompanyID = ? and Upper(cu.Username) in (Select Distinct Upper(Username) from AdministratorsByUsers where AccountID = ? and Upper(AdminUsername) = ? Union Select ?)) T order by T.Name asc", companyId, companyId, AccountManager.accountId, AccountManager.adminUsername.toUpperCase(), AccountManager.username.toUpperCase());

                } else {

                    list = GetUsingQuery(sql, "Select * from (Select * From Clients where " + s + " __isToBuy = 1) and isGeneric = 1 and CompanyID = ? UNION Select c.* From Clients c Inner Join ClientsByUser cu on c.ClientID = cu.ClientID and c.CompanyID = cu.CompanyID  where " + s + " c.__isToBuy = 1) and c.CompanyID = ? and Upper(cu.Username) = ?) T order by T.Name asc", companyId, companyId, AccountManager.username.toUpperCase());

                }

            } else {

                // Per-user assignment off: the same OR group restricted to the company and ordered
                // by name.
                list = GetUsingQuery(sql, "Select * From Clients where " + s + " __isToBuy = 1) and CompanyID = ? order by Name asc", companyId);

            }

        } catch (final Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "GetAllSearchAndSelectedToBuy" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los clientes buscados");

        } finally {

            sql.Close();

        }

        return list;

    }

    /**
     * Returns the first client of the company marked __isToBuy under the same visibility rules as
     * GetAll, after clearing its entry and leave visit links when those visits are not from today.
     * No selected client raises GeneralException, which is passed through unchanged.
     */
    public Client GetSelectedToBuy(String companyId) throws Exception {

        AccountSettingDefault managerAccountSetting = new AccountSettingDefault(this.context, AccountManager.AccountId(context));

        Client entity = null;

        SqlProvider sql = new SqlProvider(this.context);

        try {

            List<Client> list;

            if (managerAccountSetting.getClientManager_isClientByUserActivated()) {

                if (AccountManager.adminUsername != null && AccountManager.adminUsername.length() > 0) {

                    list = GetUsingQuery(sql, "Select * from (Select * From Clients where isGeneric = 1 and __isToBuy = 1 and CompanyID = ? UNION Select c.* From Clients c Inner Join ClientsByUser cu on c.ClientID = cu.ClientID and c.CompanyID = cu.CompanyID where __isToBuy = 1 and c.CompanyID = ? and Upper(cu.Username) in (Select Distinct Upper(Username) from AdministratorsByUsers where AccountID = ? and Upper(AdminUsername) = ? Union Select ?)) T order by T.Name asc", companyId, companyId, AccountManager.AccountId(context), AccountManager.adminUsername.toUpperCase(), AccountManager.Username(context).toUpperCase());

                } else {

                    list = GetUsingQuery(sql, "Select * from (Select * From Clients where isGeneric = 1 and __isToBuy = 1 and CompanyID = ? UNION Select c.* From Clients c Inner Join ClientsByUser cu on c.ClientID = cu.ClientID and c.CompanyID = cu.CompanyID  where __isToBuy = 1 and c.CompanyID = ? and Upper(cu.Username) = ?) T order by T.Name asc", companyId, companyId, AccountManager.Username(this.context).toUpperCase());

                }

            } else {

                list = GetUsingQuery(sql, "Select * From Clients where __isToBuy = 1 and CompanyID = ?", companyId);

            }

            // If several clients are selected, the first row returned is taken.
            if (list.size() > 0) {

                entity = list.get(0);

                //si la visita guardada no es de hoy se quita del cliente
                if (entity.getUserTrackByClientId() != null) {

                    // A visit id with no matching record raises GeneralException, which is ignored
                    // and leaves the link as stored.
                    try {

                        // The visit lookup and any clearing update share this method's connection,
                        // so both finish before Close in finally.
                        UserTrackByClientProvider userTrackByClientProvider = new UserTrackByClientProvider(this.context);

                        //se compara solo la fecha, sin la hora
                        String datetimeStr = CustomDate.ConvertDateToString(userTrackByClientProvider.GetByPK(sql, list.get(0).getUserTrackByClientId()).getDateTime(), CustomDate.DateType.Date);
                        String datetimeToday = CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.Date);

                        // Both sides are formatted with CustomDate's Date type, so a visit from
                        // earlier today keeps its link and one from any other day is cleared in
                        // the database and on the returned entity.
                        if (!datetimeStr.equals(datetimeToday)) {

                            this.UpdateUserTrackByClientId(sql, entity.getClientId(), null);
                            entity.setUserTrackByClientId(null);

                        }

                    } catch (GeneralException ge) {
                    }

                }

                // Same check for the leave visit, independent of the entry visit's outcome.
                if (entity.getUserTrackByClientIdLeave() != null) {

                    try {

                        UserTrackByClientProvider userTrackByClientProvider = new UserTrackByClientProvider(this.context);

                        //se compara solo la fecha, sin la hora
                        String datetimeStr = CustomDate.ConvertDateToString(userTrackByClientProvider.GetByPK(sql, list.get(0).getUserTrackByClientIdLeave()).getDateTime(), CustomDate.DateType.Date);
                        String datetimeToday = CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.Date);

                        if (!datetimeStr.equals(datetimeToday)) {

                            this.UpdateUserTrackByClientIdLeave(sql, entity.getClientId(), null);
                            entity.setUserTrackByClientIdLeave(null);

                        }

                    } catch (GeneralException ge) {
                    }

                }

            } else {

                // Thrown inside the try but rethrown unchanged by the first catch, so it is
                // neither logged nor replaced.
                throw new GeneralException("No hay clientes seleccionados");

            }

        } catch (GeneralException ge) {

            throw ge;

        } catch (final Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "GetSelectedToBuy" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los clientes a facturar");

        } finally {

            sql.Close();

        }

        return entity;

    }

    /**
     * Clients of the company flagged __isToSendEmail, under the same per-user and admin visibility
     * rules as GetAll.
     */
    public List<Client> GetAllToSendEmail(String companyId) throws Exception {

        AccountSettingDefault managerAccountSetting = new AccountSettingDefault(this.context, AccountManager.accountId);

        List<Client> list = new ArrayList<>();

        SqlProvider sql = new SqlProvider(this.context);

        try {

            if (managerAccountSetting.getClientManager_isClientByUserActivated()) {

                if (AccountManager.adminUsername != null && AccountManager.adminUsername.length() > 0) {

                    list = GetUsingQuery(sql, "Select * from (Select * From Clients where isGeneric = 1 and __isToSendEmail = 1 and CompanyID = ? UNION Select c.* From Clients c Inner Join ClientsByUser cu on c.ClientID = cu.ClientID and c.CompanyID = cu.CompanyID where __isToSendEmail = 1 and c.CompanyID = ? and Upper(cu.Username) in (Select Distinct Upper(Username) from AdministratorsByUsers where AccountID = ? and Upper(AdminUsername) = ? Union Select ?)) T order by T.Name asc", companyId, companyId, AccountManager.accountId, AccountManager.adminUsername.toUpperCase(), AccountManager.username.toUpperCase());

                } else {

                    list = GetUsingQuery(sql, "Select * from (Select * From Clients where isGeneric = 1 and __isToSendEmail = 1 and CompanyID = ? UNION Select c.* From Clients c Inner Join ClientsByUser cu on c.ClientID = cu.ClientID and c.CompanyID = cu.CompanyID  where __isToSendEmail = 1 and c.CompanyID = ? and Upper(cu.Username) = ? ) T order by T.Name asc", companyId, companyId, AccountManager.username.toUpperCase());

                }

            } else {

                // Per-user assignment off: this branch applies no ordering.
                list = GetUsingQuery(sql, "Select * From Clients where __isToSendEmail = 1 and CompanyID = ?", companyId);

            }

        } catch (final Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "GetAllToSendEmail" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los clientes para envío de correo");

        } finally {

            sql.Close();

        }

        return list;

    }

    /**
     * Returns the ClientID of one generic client flagged for email sending, or null when there is
     * none, so callers test the result for null rather than for a boolean.
     */
    public String HasGenericClients(String companyId) throws Exception {

        String HasGenericClients = null;

        SqlProvider sql = new SqlProvider(this.context);

        try {

            HasGenericClients = HasGenericClients(sql, "Select ClientID From Clients where __isToSendEmail = 1 and CompanyID = ? and IsGeneric = 1 ", companyId);

        } catch (final Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "HasGenericClients" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró identificar si tiene clientes genéricos");

        } finally {

            sql.Close();

        }

        return HasGenericClients;

    }

    /**
     * All email rows of one client, in the order SQLite returns them.
     */
    public List<ClientsByEmail> GetEmails(String clientId) throws Exception {

        List<ClientsByEmail> list = new ArrayList<>();

        SqlProvider sql = new SqlProvider(this.context);

        try {

            list = GetEmailsBy(sql, "ClientID = ?", clientId);

        } catch (final Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "GetEmails" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los correos");

        } finally {

            sql.Close();

        }

        return list;

    }

    /**
     * Maps each row of a Clients query to a Client. Columns are read by name, so callers may add
     * extra columns such as Visited or select from a UNION as long as the Clients columns are
     * present. Boolean columns are read as text and only the string 1 means true; the cursor is
     * closed in finally even on failure.
     */
    private List<Client> GetUsingQuery(SqlProvider db, String query, String... selectionArgs) throws Exception {

        Cursor cursor = null;

        List<Client> list = new ArrayList<>();

        try {

            cursor = db.sQLiteDatabase.rawQuery(query, selectionArgs);

            // moveToFirst returns false for an empty result, which yields an empty list rather
            // than null.
            if (cursor.moveToFirst()) {

                do {

                    Client entity = new Client();
                    entity.setClientId(cursor.getString(cursor.getColumnIndex("ClientID")));
                    entity.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    entity.setClientCode(cursor.getString(cursor.getColumnIndex("ClientCode")));
                    entity.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    entity.setPhone(cursor.getString(cursor.getColumnIndex("Phone")));
                    entity.setLatitude(cursor.getFloat(cursor.getColumnIndex("Latitude")));
                    entity.setLongitude(cursor.getFloat(cursor.getColumnIndex("Longitude")));
                    entity.setAddress(cursor.getString(cursor.getColumnIndex("Address")));
                    entity.setNotes(cursor.getString(cursor.getColumnIndex("Notes")));

                    entity.setClientCredit(cursor.getDouble(cursor.getColumnIndex("ClientCredit")));
                    entity.setPercentOff(cursor.getDouble(cursor.getColumnIndex("PercentOff")));
                    entity.setTermInDays(cursor.getInt(cursor.getColumnIndex("TermInDays")));
                    entity.setAverageSale(cursor.getDouble(cursor.getColumnIndex("AverageSale")));
                    entity.setAveragePayments(cursor.getDouble(cursor.getColumnIndex("AveragePayments")));

                    // IsCreditClose has no fallback: a NULL value makes equals throw, and the
                    // catch below fails the whole query.
                    if (cursor.getString(cursor.getColumnIndex("IsCreditClose")).equals("1")) {

                        entity.setCreditClose(true);

                    } else {

                        entity.setCreditClose(false);

                    }

                    //si la columna no se puede leer se toma como cliente no generico
                    try {

                        // IsGeneric and the flag columns below fall back to false when the value
                        // is NULL or cannot be read.
                        if (cursor.getString(cursor.getColumnIndex("IsGeneric")).equals("1")) {

                            entity.setGeneric(true);

                        } else {

                            entity.setGeneric(false);

                        }

                    } catch (Exception ex) {

                        entity.setGeneric(false);

                    }

                    // A NULL grade becomes an empty string, so the entity's grade is never null.
                    if (cursor.getString(cursor.getColumnIndex("GradeIndicator")) != null) {

                        entity.setGradeIndicator(cursor.getString(cursor.getColumnIndex("GradeIndicator")));

                    } else {

                        entity.setGradeIndicator("");

                    }

                    // __updatedAt stays unset on the entity when the column is NULL; the sync
                    // Update compares against this value.
                    if (cursor.getString(cursor.getColumnIndex("__updatedAt")) != null) {

                        entity.set__updatedAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime));

                    }

                    try {

                        if (cursor.getString(cursor.getColumnIndex("__isToBuy")).equals("1")) {

                            entity.set__isToBuy(true);

                        } else {

                            entity.set__isToBuy(false);

                        }

                    } catch (Exception ex) {

                        entity.set__isToBuy(false);

                    }

                    try {

                        if (cursor.getString(cursor.getColumnIndex("__isToSendEmail")).equals("1")) {

                            entity.set__isToSendEmail(true);

                        } else {

                            entity.set__isToSendEmail(false);

                        }

                    } catch (Exception ex) {

                        entity.set__isToSendEmail(false);

                    }

                    try {

                        if (cursor.getString(cursor.getColumnIndex("IsPayTaxExonerated")).equals("1")) {

                            entity.setIsPayTaxExonerated(true);

                        } else {

                            entity.setIsPayTaxExonerated(false);

                        }

                    } catch (Exception ex) {

                        entity.setIsPayTaxExonerated(false);

                    }

                    try {

                        if (cursor.getString(cursor.getColumnIndex("IsPurchaseOrderRequired")).equals("1")) {

                            entity.setPurchaseOrderRequired(true);

                        } else {

                            entity.setPurchaseOrderRequired(false);

                        }

                    } catch (Exception ex) {

                        entity.setPurchaseOrderRequired(false);

                    }

                    //la columna Visited solo existe en las consultas por horario
                    try {

                        // Visited is set only when the value is not NULL; when the read fails it
                        // becomes 0.
                        if (cursor.getString(cursor.getColumnIndex("Visited")) != null) {

                            entity.setVisited(cursor.getInt(cursor.getColumnIndex("Visited")));

                        }

                    } catch (Exception ex) {

                        entity.setVisited(0);

                    }

                    // Both visit links are copied as stored, NULL included, and GetSelectedToBuy
                    // checks them against today.
                    entity.setUserTrackByClientId(cursor.getString(cursor.getColumnIndex("UserTrackByClientID")));
                    entity.setUserTrackByClientIdLeave(cursor.getString(cursor.getColumnIndex("UserTrackByClientIDLeave")));

                    // ClientEmailToCapture is copied into the entity's captured email only when
                    // not NULL.
                    if (cursor.getString(cursor.getColumnIndex("ClientEmailToCapture")) != null) {

                        entity.setClientEmailCaptured(cursor.getString(cursor.getColumnIndex("ClientEmailToCapture")));

                    }

                    list.add(entity);

                } while (cursor.moveToNext());

            }

        } catch (Exception ex) {

            db.InsertLog(LOG_TAG + ">" + "GetUsingQuery" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) cliente(s)");

        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        return list;

    }

    /**
     * Runs the given query and returns the ClientID of its first row, or null when there are no
     * rows; any further rows are ignored.
     */
    private String HasGenericClients(SqlProvider db, String query, String... selectionArgs) throws Exception {

        Cursor cursor = null;

        String clientId = null;

        try {

            cursor = db.sQLiteDatabase.rawQuery(query, selectionArgs);

            if (cursor.moveToFirst()) {

                clientId = cursor.getString(cursor.getColumnIndex("ClientID"));

            }

        } catch (Exception ex) {

            db.InsertLog(LOG_TAG + ">" + "HasGenericClients" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) cliente(s)");

        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        return clientId;

    }

    /**
     * Builds SELECT * FROM ClientsByEmail WHERE whereClause and binds the values as arguments;
     * whereClause is inserted verbatim and needs one ? placeholder for each value.
     */
    private List<ClientsByEmail> GetEmailsBy(SqlProvider db, String whereClause, String... whereClauseValues) throws Exception {

        Cursor cursor = null;

        List<ClientsByEmail> list = new ArrayList<>();

        String sql = "";

        try {

            sql = " SELECT ";
            sql += " * ";
            sql += " FROM " + TABLE_BY_EMAIL + " ";
            sql += " where " + whereClause + " ";

            cursor = db.sQLiteDatabase.rawQuery(sql, whereClauseValues);

            if (cursor.moveToFirst()) {

                do {

                    ClientsByEmail entity = new ClientsByEmail();
                    entity.setEmailId(cursor.getString(cursor.getColumnIndex("EmailID")));
                    entity.setClientId(cursor.getString(cursor.getColumnIndex("ClientID")));
                    entity.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    entity.setEmail(cursor.getString(cursor.getColumnIndex("Email")));
                    // __updatedAt is parsed with LongSqlDateTime, the format the insert and update
                    // paths write.
                    entity.set__updatedAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime));
                    list.add(entity);

                } while (cursor.moveToNext());

            }

        } catch (Exception ex) {

            db.InsertLog(LOG_TAG + ">" + "GetEmailsBy" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) correo(s)");

        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        return list;

    }

    /**
     * Collects up to enumAndConst.totalToPush locally changed clients of a company to send to the
     * server. SyncHistoryProvider supplies the window: rows whose __version is at or before
     * StartVersionPush and, when a current push version exists, after it. Each row gets an Action
     * of Insert or Update derived from its timestamps.
     */
    public List<Client> GetToPush(final String CompanyID, String MobileID) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);
        List<Client> list = new ArrayList<>();
        String query = "";
        EnumAndConst enumAndConst = new EnumAndConst();

        Cursor cursor = null;

        try {

            SyncHistoryProvider syncHistoryProvider = new SyncHistoryProvider(this.context);
            // Read before StartSync is called.
            String CurrentVersionPush = syncHistoryProvider.GetCurrentVersionPush(sql, CompanyID, MobileID, TABLE);
            // StartSync receives the table, the CompanyID key column and the batch size; its
            // return value is the upper bound of this push window.
            String StartVersionPush = syncHistoryProvider.StartSync(sql, CompanyID, MobileID, TABLE, "CompanyID", enumAndConst.totalToPush);

            query += " SELECT ";
            // Equal __createdAt and __updatedAt give Insert and anything else gives Update. A row
            // created and not edited since has equal times and is sent as Insert; after an edit
            // its __updatedAt is later and it becomes Update. The else branch also gives Update
            // when __updatedAt is earlier or either value is NULL.
            query += " case ";
            query += "    when julianday(t.__createdAt) = julianday(t.__updatedAt) ";
            query += "       then 'Insert'";
            query += "    when julianday(t.__updatedAt) > julianday(t.__createdAt) ";
            query += "       then 'Update'";
            query += "    else 'Update'";
            query += " end 'Action', ";
            query += "    t.*  ";
            query += " From " + TABLE + " t ";

            String q = "";

            List<String> args = new ArrayList<>();

            // Rows with a NULL __version, such as those written by the sync path, are excluded
            // first.
            q = " Where t.__version is not null and julianday(t.__version) <= julianday(?) and t.CompanyID = ? ";
            args.add(String.valueOf(StartVersionPush));
            args.add(CompanyID);

            // With a current push version the window becomes (CurrentVersionPush,
            // StartVersionPush]; when it is null, every version up to StartVersionPush qualifies.
            if (CurrentVersionPush != null) {

                q += " and julianday(t.__version) > julianday(?) and t.__version is not null";
                args.add(CurrentVersionPush);

            }

            query += q;
            // Ascending version order with the limit takes the oldest pending changes first; the
            // limit is a number from EnumAndConst concatenated into the text.
            query += " order by julianday(t.__version) asc limit " + String.valueOf(enumAndConst.totalToPush);

            cursor = sql.sQLiteDatabase.rawQuery(query, args.toArray(new String[0]));

            if (cursor.moveToFirst()) {

                do {

                    Client entity = new Client();
                    // Only the columns needed for the push are mapped; credit and flag columns are
                    // not read here.
                    entity.setAction(cursor.getString(cursor.getColumnIndex("Action")));
                    entity.setClientId(cursor.getString(cursor.getColumnIndex("ClientID")));
                    entity.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    entity.setClientCode(cursor.getString(cursor.getColumnIndex("ClientCode")));
                    entity.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    entity.setPhone(cursor.getString(cursor.getColumnIndex("Phone")));
                    entity.setAddress(cursor.getString(cursor.getColumnIndex("Address")));
                    entity.setNotes(cursor.getString(cursor.getColumnIndex("Notes")));
                    entity.setLatitude(cursor.getFloat(cursor.getColumnIndex("Latitude")));
                    entity.setLongitude(cursor.getFloat(cursor.getColumnIndex("Longitude")));
                    entity.set__uuidTransaction(cursor.getString(cursor.getColumnIndex("__uuidTransaction")));
                    entity.set__createdAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__createdAt")), CustomDate.DateType.LongSqlDateTime));
                    entity.set__updatedAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime));
                    entity.set__createdByUsername(cursor.getString(cursor.getColumnIndex("__createdByUsername")));

                    list.add(entity);

                } while (cursor.moveToNext());

            }

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "GetToPush" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) cliente(s)");

        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            sql.Close();

        }

        return list;

    }

    /**
     * Email counterpart of GetToPush, using the ClientsByEmail history with the same window, batch
     * limit and Action rule.
     */
    public List<ClientsByEmail> GetEmailsToPush(final String CompanyID, String MobileID) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);
        List<ClientsByEmail> list = new ArrayList<>();
        String query = "";
        EnumAndConst enumAndConst = new EnumAndConst();

        Cursor cursor = null;

        try {

            SyncHistoryProvider syncHistoryProvider = new SyncHistoryProvider(this.context);
            String CurrentVersionPush = syncHistoryProvider.GetCurrentVersionPush(sql, CompanyID, MobileID, TABLE_BY_EMAIL);
            String StartVersionPush = syncHistoryProvider.StartSync(sql, CompanyID, MobileID, TABLE_BY_EMAIL, "CompanyID", enumAndConst.totalToPush);

            query += " SELECT ";
            query += " case ";
            query += "    when julianday(t.__createdAt) = julianday(t.__updatedAt) ";
            query += "       then 'Insert'";
            query += "    when julianday(t.__updatedAt) > julianday(t.__createdAt) ";
            query += "       then 'Update'";
            query += "    else 'Update'";
            query += " end 'Action', ";
            query += "    t.*  ";
            query += " From " + TABLE_BY_EMAIL + " t ";
            // The join exists because company filtering uses t2.CompanyID; emails whose client row
            // is missing are never pushed, and t.* returns only ClientsByEmail columns.
            query += " Inner Join " + TABLE + " t2 ";
            query += " on t.ClientID = t2.ClientID ";

            String q = "";

            List<String> args = new ArrayList<>();

            q = " Where t.__version is not null and julianday(t.__version) <= julianday(?) and t2.CompanyID = ? ";
            args.add(String.valueOf(StartVersionPush));
            args.add(CompanyID);

            if (CurrentVersionPush != null) {

                q += " and julianday(t.__version) > julianday(?) and t.__version is not null";
                args.add(CurrentVersionPush);

            }

            query += q;
            query += " order by julianday(t.__version) asc limit " + String.valueOf(enumAndConst.totalToPush);

            cursor = sql.sQLiteDatabase.rawQuery(query, args.toArray(new String[0]));

            if (cursor.moveToFirst()) {

                do {

                    ClientsByEmail entity = new ClientsByEmail();
                    entity.setAction(cursor.getString(cursor.getColumnIndex("Action")));
                    entity.setEmailId(cursor.getString(cursor.getColumnIndex("EmailID")));
                    entity.setClientId(cursor.getString(cursor.getColumnIndex("ClientID")));
                    entity.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    entity.setEmail(cursor.getString(cursor.getColumnIndex("Email")));
                    entity.set__uuidTransaction(cursor.getString(cursor.getColumnIndex("__uuidTransaction")));
                    entity.set__createdAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__createdAt")), CustomDate.DateType.LongSqlDateTime));
                    entity.set__updatedAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime));

                    list.add(entity);

                } while (cursor.moveToNext());

            }

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "GetEmailsToPush" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) correo(s) de(los) cliente(s)");

        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            sql.Close();

        }

        return list;

    }

    /**
     * Clears the cart selection for every client of the company; unlike UpdateIsToBuy it selects
     * no replacement.
     */
    public void ClearAllIsToBuy(String companyId) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);

        try {

            ContentValues cv = new ContentValues();
            cv.put("__isToBuy", false);

            if (sql.Update(TABLE, cv, "CompanyID = ?", companyId) == -1) {

                throw new Exception("No se logró quitar la selección de envío de correo de clientes");

            }

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "ClearAllIsToBuy" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró quitar la selección de envío de correos de clientes");

        } finally {

            sql.Close();

        }

    }

    /**
     * Resets email sending for the whole company, clearing both the __isToSendEmail flag and any
     * stored ClientEmailToCapture. The update result is not checked, so only an exception counts
     * as failure.
     */
    public void ClearAllIsToSendEmail(String companyId) throws Exception {

        SqlProvider sql = new SqlProvider(this.context);

        try {

            ContentValues cv = new ContentValues();

            cv.put("__isToSendEmail", false);
            cv.putNull("ClientEmailToCapture");

            sql.Update(TABLE, cv, "CompanyID = ?", companyId);

        } catch (Exception ex) {

            sql.InsertLog(LOG_TAG + ">" + "ClearAllIsToSendEmail" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró quitar los clientes seleccionados para envío de correo");

        } finally {

            sql.Close();

        }

    }

    //Transactions with this UUID take their date from __updatedAtByUuid.
    public void SetUUID(String uuid) {
        // Stored as given, since the comparisons lowercase both sides. Set it before the Sync or
        // SyncByEmails batches, because the private Insert and Update overloads read it for every
        // sync-path record.
        this.UUID = uuid;
    }

}
