/*
 * Keeps the local SQLite copy of users and their client schedule in step with the server and signs
 * users in against it. The two Sync methods run a server list inside one transaction and send each
 * row to a private Insert, Update or Delete helper, which prefixes any error with its class and
 * method name. Both Authenticate methods go through GetValidUser, which loads the row with GetByPK
 * and compares password hashes. Every read builds User objects in GetUsingQuery. Public methods
 * open and close their own SqlProvider, while private helpers take the caller's so they share its
 * connection and transaction, and SetUUID must be called before Sync for GetSyncDate to recognise
 * this device's own changes.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomSha256;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.User;
import rallalin.com.amyx_android_falcon_sale.entities.UserScheduleByClient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The company users (table Users, key CompanyID plus Username) and their client visit schedule
 * (table UsersScheduleByClients). Users come from the server through Sync; the device itself only
 * stamps each login (LogInDate, LogInCounter) and remembers the default user (__isDefault) of the
 * login screen. Usernames are matched without regard to case.
 *
 * Passwords are stored as the server sends them: the SHA-256 hex of the upper-cased password, the
 * same as administrators (AdministratorProvider.Authenticate).
 */
public class UserProvider {

    /**
     * Prefixes every logged or wrapped message, so a failure reads as class>method>cause, e.g.
     * "UserProvider>Sync>UserProvider>Insert>cause".
     */
    private static final String LOG_TAG = "UserProvider";
    private static final String TABLE = "Users";
    private static final String TABLE_SCHEDULE_BY_CLIENT = "UsersScheduleByClients";

    /**
     * What the login screen shows in the password field for a remembered user. With it, the
     * stored hash read by GetDefault (LoginActivity.passwordEncrypted) stands for the password.
     */
    private static final String REMEMBERED_PASSWORD_MASK = "***";

    /**
     * Opens each new SqlProvider and LogProvider; both Authenticate methods use their ctx argument
     * instead.
     */
    private Context context;

    /**
     * Compared case-insensitively with each user's __uuidTransaction on sync writes. Empty until
     * SetUUID is called.
     */
    private String UUID = "";

    public UserProvider(Context context) {
        this.context = context;
    }

    // Sync *************************************************************************************************************************

    /**
     * Applies the server rows by their action ("Insert", "Update", "Delete") in one transaction;
     * any failure rolls the whole list back.
     */
    public void Sync(List<User> users) throws Exception {
        // Each call gets its own connection, which the finally block closes after the transaction
        // ends.
        SqlProvider sqlProvider = new SqlProvider(context);
        // Stays empty on success; the failure check runs after finally, once the connection is
        // already closed.
        String message = "";

        try {
            sqlProvider.sQLiteDatabase.beginTransaction();

            // Actions are compared exactly and case-sensitively, so a row with any other action is
            // skipped. A null action throws inside the loop and rolls the batch back like any
            // other failure.
            for (User user : users) {
                if (user.getAction().equals("Insert")) {
                    Insert(sqlProvider, user);
                } else if (user.getAction().equals("Update")) {
                    Update(sqlProvider, user);
                } else if (user.getAction().equals("Delete")) {
                    // A delete needs only the key; the username is upper-cased for the
                    // case-insensitive match.
                    Delete(sqlProvider, user.getCompanyId(), user.getUsername());
                }
            }

            // Must come after the whole loop: without this flag endTransaction rolls back
            // everything written above.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            // getMessage can be null; toString then gives at least the exception class, so the
            // message is never empty and the failure is still detected below.
            message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        } finally {
            // Runs on success and failure alike; it commits only if setTransactionSuccessful was
            // reached.
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();
        }

        if (message.length() > 0) {
            // LogProvider opens its own connection, so logging works even though this one is
            // closed. The caller gets only a generic exception, and the cause is kept in the log.
            new LogProvider(context).InsertTransactionalLog(LOG_TAG + ">Sync>" + message, "E");
            throw new Exception("No se logró realizar la sincronización de usuarios");
        }
    }

    /**
     * Same as Sync for the visit schedule of the users (table UsersScheduleByClients).
     */
    public void SyncScheduleByClients(List<UserScheduleByClient> schedules) throws Exception {
        // Same connection, transaction and message handling as Sync.
        SqlProvider sqlProvider = new SqlProvider(context);
        String message = "";

        try {
            sqlProvider.sQLiteDatabase.beginTransaction();

            for (UserScheduleByClient schedule : schedules) {
                if (schedule.getAction().equals("Insert")) {
                    Insert(sqlProvider, schedule);
                } else if (schedule.getAction().equals("Update")) {
                    Update(sqlProvider, schedule);
                } else if (schedule.getAction().equals("Delete")) {
                    // Schedule rows are deleted by their id alone.
                    DeleteScheduleByClient(sqlProvider, schedule.getUserScheduleByClientId());
                }
            }

            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        } finally {
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();
        }

        if (message.length() > 0) {
            new LogProvider(context).InsertTransactionalLog(LOG_TAG + ">SyncScheduleByClients>" + message, "E");
            throw new Exception("No se logró realizar la sincronización de la agenda de clientes por usuario");
        }
    }

    // Insert ***********************************************************************************************************************

    /**
     * Writes a server row. Its __createdAt and __updatedAt are the server's (the __updatedAtByUuid
     * of a change made by this device, when UUID matches), and __version stays null, so the row is
     * not pushed back.
     */
    private void Insert(SqlProvider sqlProvider, User user) throws Exception {
        ContentValues values = new ContentValues();

        try {
            // Key values are stored exactly as sent; lookups match them through Upper(Username),
            // so stored case does not matter.
            values.put("CompanyID", user.getCompanyId());
            values.put("Username", user.getUsername());
            values.put("Password", user.getPassword());
            PutNullable(values, "Name", user.getName());
            PutNullable(values, "FirstName", user.getFirstName());
            PutNullable(values, "LastName", user.getLastName());
            PutNullable(values, "Email", user.getEmail());
            values.put("Role", user.getRole());
            values.put("UserType", user.getUserType());
            // The boolean is written to a column that GetUsingQuery reads back as the text "1" for
            // true.
            values.put("IsActive", user.isActive());

            if (user.getSalesGoal() != null)
                values.put("SalesGoal", user.getSalesGoal());
            else
                values.putNull("SalesGoal");

            values.put("OrderNumber", user.getOrderNumber());

            // LogInDate is written only when the server sends one; otherwise the column is left
            // out of the insert.
            if (user.getLogInDate() != null)
                values.put("LogInDate", CustomDate.ConvertDateToString(user.getLogInDate(), CustomDate.DateType.LongSqlDateTime));

            values.put("LogInCounter", user.getLogInCounter());
            values.put("__uuidTransaction", user.get__uuidTransaction());
            // Marks the row as written by sync; Authenticate sets it false for its own local
            // writes.
            values.put("__isSyncProcess", true);

            Date updatedAt = GetSyncDate(user);
            // With no server date both timestamps are left out. A later Update then finds a null
            // __updatedAt and always applies the server row.
            if (updatedAt != null) {
                values.put("__createdAt", CustomDate.ConvertDateToString(updatedAt, CustomDate.DateType.LongSqlDateTime));
                values.put("__updatedAt", CustomDate.ConvertDateToString(updatedAt, CustomDate.DateType.LongSqlDateTime));
            }
            values.putNull("__version");

            sqlProvider.Insert(TABLE, values);
        } catch (Exception ex) {
            // Wraps the cause under this method's prefix; Sync adds its own prefix when it logs.
            throw new Exception(LOG_TAG + ">Insert>" + ex.getMessage());
        }
    }

    private void Insert(SqlProvider sqlProvider, UserScheduleByClient schedule) throws Exception {
        ContentValues values = new ContentValues();

        try {
            // The server id is the key that Update and DeleteScheduleByClient match on.
            values.put("UserScheduleByClientID", schedule.getUserScheduleByClientId());
            values.put("CompanyID", schedule.getCompanyId());
            values.put("ClientID", schedule.getClientId());
            values.put("Username", schedule.getUsername());

            // An absent date is written as an explicit NULL rather than omitted.
            if (schedule.getDatetime() != null)
                values.put("Datetime", CustomDate.ConvertDateToString(schedule.getDatetime(), CustomDate.DateType.LongSqlDateTime));
            else
                values.putNull("Datetime");

            sqlProvider.Insert(TABLE_SCHEDULE_BY_CLIENT, values);
        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">Insert>" + ex.getMessage());
        }
    }

    // Update ***********************************************************************************************************************

    /**
     * Upsert of a server row. An existing row is only changed when the server's date is newer than
     * the stored __updatedAt. The device's own columns (__isDefault, LogInDate, LogInCounter) are
     * kept.
     */
    private void Update(SqlProvider sqlProvider, User user) throws Exception {
        try {
            // The key columns go only in the WHERE clause, and __createdAt, __isDefault, LogInDate
            // and LogInCounter are not in the set, so the update never touches them.
            ContentValues values = new ContentValues();
            values.put("Password", user.getPassword());
            PutNullable(values, "Name", user.getName());
            PutNullable(values, "FirstName", user.getFirstName());
            PutNullable(values, "LastName", user.getLastName());
            PutNullable(values, "Email", user.getEmail());
            values.put("Role", user.getRole());
            values.put("UserType", user.getUserType());
            values.put("IsActive", user.isActive());

            if (user.getSalesGoal() != null)
                values.put("SalesGoal", user.getSalesGoal());
            else
                values.putNull("SalesGoal");

            values.put("OrderNumber", user.getOrderNumber());
            values.put("__uuidTransaction", user.get__uuidTransaction());
            values.put("__isSyncProcess", true);

            Date updatedAt = GetSyncDate(user);
            if (updatedAt != null)
                values.put("__updatedAt", CustomDate.ConvertDateToString(updatedAt, CustomDate.DateType.LongSqlDateTime));
            values.putNull("__version");

            // Starts true, so the update is applied whenever either date is missing or the row is
            // not stored.
            boolean valid = true;
            try {
                // GetByPK trims and upper-cases the username and throws GeneralException when no
                // row exists.
                Date current = GetByPK(sqlProvider, user.getCompanyId(), user.getUsername()).get__updatedAt();
                // Equal dates are skipped too. With a stored 10:00, a server 10:00 is ignored and
                // 10:01 is applied, so replaying the same sync changes nothing.
                if (updatedAt != null && current != null && updatedAt.compareTo(current) <= 0) {
                    valid = false;
                }
            } catch (GeneralException gEx) {
                // Not stored yet: the update below finds no row and inserts it.
            }

            if (valid) {
                // Upper on both sides makes the key match case-insensitive.
                long affectedRows = sqlProvider.Update(TABLE, values, "CompanyID = ? and Upper(Username) = ?", user.getCompanyId(), user.getUsername().toUpperCase());
                // No row matched, so the full row is inserted and the device-only columns start
                // from what Insert writes.
                if (affectedRows == 0)
                    Insert(sqlProvider, user);
            }
        } catch (GeneralException gEx) {
            // Passes a GeneralException on unwrapped so callers can still tell it from a technical
            // failure.
            throw gEx;
        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">Update>" + ex.getMessage());
        }
    }

    private void Update(SqlProvider sqlProvider, UserScheduleByClient schedule) throws Exception {
        try {
            ContentValues values = new ContentValues();
            values.put("CompanyID", schedule.getCompanyId());
            values.put("ClientID", schedule.getClientId());
            values.put("Username", schedule.getUsername());

            if (schedule.getDatetime() != null)
                values.put("Datetime", CustomDate.ConvertDateToString(schedule.getDatetime(), CustomDate.DateType.LongSqlDateTime));
            else
                values.putNull("Datetime");

            // Matched by id only, so the company, client, username and date of an existing
            // schedule can all be changed.
            long affectedRows = sqlProvider.Update(TABLE_SCHEDULE_BY_CLIENT, values, "UserScheduleByClientID = ?", schedule.getUserScheduleByClientId());
            if (affectedRows == 0)
                Insert(sqlProvider, schedule);
        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">Update>" + ex.getMessage());
        }
    }

    // Delete ***********************************************************************************************************************

    private void Delete(SqlProvider sqlProvider, String companyId, String username) throws Exception {
        try {
            // Matches the username case-insensitively, the same way as Update and GetByPK.
            sqlProvider.Delete(TABLE, "CompanyID = ? and Upper(Username) = ?", companyId, username.toUpperCase());
        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">Delete>" + ex.getMessage());
        }
    }

    private void DeleteScheduleByClient(SqlProvider sqlProvider, String userScheduleByClientId) throws Exception {
        try {
            sqlProvider.Delete(TABLE_SCHEDULE_BY_CLIENT, "UserScheduleByClientID = ?", userScheduleByClientId);
        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">DeleteScheduleByClient>" + ex.getMessage());
        }
    }

    // Authenticate *****************************************************************************************************************

    /**
     * Signs a user in on the login screen. The user must exist in the company and be active, and
     * the password must match: either the typed password, or "***" for the remembered user whose
     * stored hash the screen holds in passwordEncrypted. On success the login is stamped
     * (LogInDate now, LogInCounter one above the highest of the company, so GetByMaxCounter gives
     * the last login) and, when isDefault ("remember me") is on, the user becomes the company's
     * default user; otherwise it stops being it. Refusals are GeneralException with the reason.
     */
    public User Authenticate(Context ctx, String companyId, String username, String usrPassword, String passwordEncrypted, boolean isDefault) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(ctx);
        try {
            // Throws GeneralException when the user is missing, inactive or the password is wrong;
            // nothing is written in those cases.
            User user = GetValidUser(ctx, sqlProvider, companyId, username, usrPassword, passwordEncrypted);

            Date logInDate = new Date();
            // Example: if the highest counter in the company is 7, this login gets 8; with no
            // counters at all it gets 1.
            int logInCounter = GetMaxLogInCounter(sqlProvider, companyId) + 1;

            ContentValues values = new ContentValues();
            values.put("LogInDate", CustomDate.ConvertDateToString(logInDate, CustomDate.DateType.LongSqlDateTime));
            values.put("LogInCounter", logInCounter);
            // Marks this as a device-side write, unlike the true that sync writes.
            values.put("__isSyncProcess", false);
            // Uses the stored username instead of the typed one, so the casing of the typed name
            // does not matter.
            sqlProvider.Update(TABLE, values, "CompanyID = ? and Upper(Username) = ?", companyId, user.getUsername().toUpperCase());

            // Clearing comes before setting; in the other order the clear would also unset this
            // user, and this order leaves at most one remembered user per company.
            if (isDefault) {
                ContentValues clearDefault = new ContentValues();
                clearDefault.put("__isDefault", false);
                sqlProvider.Update(TABLE, clearDefault, "CompanyID = ? and __isDefault = 1", companyId);
            }

            // When isDefault is false only this user is unset, and any other default row of the
            // company stays.
            ContentValues defaultValue = new ContentValues();
            defaultValue.put("__isDefault", isDefault);
            sqlProvider.Update(TABLE, defaultValue, "CompanyID = ? and Upper(Username) = ?", companyId, user.getUsername().toUpperCase());

            // The returned object mirrors the three writes, so the caller does not need to reload
            // the row.
            user.setLogInDate(logInDate);
            user.setLogInCounter(logInCounter);
            user.set__isDefault(isDefault);

            return user;
        } catch (GeneralException gEx) {
            throw gEx;
        } catch (Exception ex) {
            // Logged through the same connection before finally closes it; the caller gets only a
            // generic message.
            sqlProvider.InsertLog(LOG_TAG + ">Authenticate>" + ex.getMessage(), "E");
            throw new Exception("No se pudo autenticar correctamente el usuario");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Checks the current user's password again (dialogs that guard the price list and the company
     * files). Nothing is written. True when valid; refusals are GeneralException with the reason.
     */
    public boolean Authenticate(Context ctx, String companyId, String username, String usrPassword) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(ctx);
        try {
            // A null passwordEncrypted turns off the "***" path, so only the typed password can
            // succeed here.
            GetValidUser(ctx, sqlProvider, companyId, username, usrPassword, null);
            return true;
        } catch (GeneralException gEx) {
            throw gEx;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">Authenticate>" + ex.getMessage(), "E");
            throw new Exception("No se pudo autenticar correctamente el usuario");
        } finally {
            sqlProvider.Close();
        }
    }

    private User GetValidUser(Context ctx, SqlProvider sqlProvider, String companyId, String username, String usrPassword, String passwordEncrypted) throws Exception {
        User user;
        try {
            // Not-found is replaced with a message for the login screen; technical errors from
            // GetByPK propagate as they are.
            user = GetByPK(sqlProvider, companyId, username);
        } catch (GeneralException gEx) {
            throw new GeneralException("El usuario no está registrado en el dispositivo.");
        }

        // Activity is checked before the password, so an inactive user is refused even with the
        // right password.
        if (!user.isActive()) {
            throw new GeneralException("El usuario está inactivo, comuníquese con el administrador de la cuenta.");
        }

        String storedPassword = user.getPassword();
        boolean isValid = false;
        // A null stored or typed password can never be valid.
        if (storedPassword != null && usrPassword != null) {
            // The typed password is upper-cased before hashing, so "abc" and "ABC" produce the
            // same hash.
            String password = new CustomSha256(ctx).Encript(usrPassword.toUpperCase());
            // equalsIgnoreCase accepts the stored hex in either letter case.
            if (password != null && storedPassword.equalsIgnoreCase(password)) {
                isValid = true;
            } else if (passwordEncrypted != null && usrPassword.equals(REMEMBERED_PASSWORD_MASK) && storedPassword.equals(passwordEncrypted)) {
                isValid = true;
            }
        }

        if (!isValid) {
            throw new GeneralException("La clave ingresada no es correcta.");
        }

        return user;
    }

    private int GetMaxLogInCounter(SqlProvider sqlProvider, String companyId) throws Exception {
        Cursor cursor = null;
        try {
            // An aggregate always returns one row; ifnull turns "no users" or "all counters null"
            // into 0.
            cursor = sqlProvider.sQLiteDatabase.rawQuery("Select ifnull(max(LogInCounter), 0) From " + TABLE + " where CompanyID = ?", new String[]{companyId});
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    // Get **************************************************************************************************************************

    /**
     * GeneralException when the user is not stored for the company.
     */
    public User GetByPK(String companyId, String username) throws Exception {
        // Opens its own connection for this single lookup and closes it in finally.
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            return GetByPK(sqlProvider, companyId, username);
        } catch (GeneralException gEx) {
            throw gEx;
        } catch (Exception ex) {
            // Only technical failures are logged and replaced; a not-found GeneralException goes
            // out unchanged.
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el usuario");
        } finally {
            sqlProvider.Close();
        }
    }

    private User GetByPK(SqlProvider sqlProvider, String companyId, String username) throws Exception {
        try {
            // A null username is reported as not found rather than failing on trim.
            if (username != null) {
                // Trimming and upper-casing let " jdoe " find a stored "JDoe".
                List<User> users = GetUsingQuery(sqlProvider, "Select * From " + TABLE + " where CompanyID = ? and Upper(Username) = ?", companyId, username.trim().toUpperCase());
                if (users.size() > 0) {
                    return users.get(0);
                }
            }
            throw new GeneralException("No se encontró el usuario solicitado");
        } catch (GeneralException gEx) {
            throw gEx;
        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">GetByPK>" + ex.getMessage());
        }
    }

    /**
     * The user remembered on the login screen for the company. GeneralException when there is
     * none.
     */
    public User GetDefault(String companyId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            // If several rows carry the flag, the first one the query returns is used.
            List<User> users = GetUsingQuery(sqlProvider, "Select * From " + TABLE + " where CompanyID = ? and __isDefault = 1", companyId);
            if (users.size() > 0) {
                return users.get(0);
            }
            throw new GeneralException("No se encontró un usuario default");
        } catch (GeneralException gEx) {
            throw gEx;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetDefault>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el usuario default");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Of the company's users with a login date, the one with the highest LogInCounter, that is the
     * last one who signed in on this device; null when nobody has.
     */
    public User GetByMaxCounter(String companyId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            // Users with no LogInDate are left out even if sync gave them a counter; a null
            // counter sorts as 0 and limit 1 keeps the top row.
            List<User> users = GetUsingQuery(sqlProvider, "Select * From " + TABLE + " where CompanyID = ? and LogInDate is not null order by ifnull(LogInCounter, 0) desc limit 1", companyId);
            return users.size() > 0 ? users.get(0) : null;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByMaxCounter>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el último usuario registrado");
        } finally {
            sqlProvider.Close();
        }
    }

    // Private Methods **************************************************************************************************************

    private List<User> GetUsingQuery(SqlProvider sqlProvider, String query, String... args) throws Exception {
        // No matching rows give an empty list, not an exception; callers decide whether that is an
        // error.
        List<User> users = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, args);

            if (cursor.moveToFirst()) {
                do {
                    User user = new User();
                    user.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    user.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                    user.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
                    user.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    user.setFirstName(cursor.getString(cursor.getColumnIndex("FirstName")));
                    user.setLastName(cursor.getString(cursor.getColumnIndex("LastName")));
                    user.setEmail(cursor.getString(cursor.getColumnIndex("Email")));
                    user.setRole(cursor.getString(cursor.getColumnIndex("Role")));
                    user.setUserType(cursor.getString(cursor.getColumnIndex("UserType")));
                    // Flags are read as text and only "1" counts as true, so NULL or any other
                    // value is false.
                    user.setActive("1".equals(cursor.getString(cursor.getColumnIndex("IsActive"))));
                    user.set__isDefault("1".equals(cursor.getString(cursor.getColumnIndex("__isDefault"))));

                    // When a nullable number is NULL its setter is skipped and the User keeps its
                    // default value.
                    if (!cursor.isNull(cursor.getColumnIndex("SalesGoal")))
                        user.setSalesGoal(cursor.getInt(cursor.getColumnIndex("SalesGoal")));

                    if (!cursor.isNull(cursor.getColumnIndex("OrderNumber")))
                        user.setOrderNumber(cursor.getInt(cursor.getColumnIndex("OrderNumber")));

                    if (!cursor.isNull(cursor.getColumnIndex("LogInCounter")))
                        user.setLogInCounter(cursor.getInt(cursor.getColumnIndex("LogInCounter")));

                    // Dates are stored as text in the LongSqlDateTime format that the write
                    // methods use, and are parsed back with the same format.
                    if (cursor.getString(cursor.getColumnIndex("LogInDate")) != null)
                        user.setLogInDate(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("LogInDate")), CustomDate.DateType.LongSqlDateTime));

                    user.set__uuidTransaction(cursor.getString(cursor.getColumnIndex("__uuidTransaction")));

                    if (cursor.getString(cursor.getColumnIndex("__createdAt")) != null)
                        user.set__createdAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__createdAt")), CustomDate.DateType.LongSqlDateTime));

                    if (cursor.getString(cursor.getColumnIndex("__updatedAt")) != null)
                        user.set__updatedAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime));

                    users.add(user);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // Any failure, including a date that does not parse, is logged and replaced with one
            // generic message.
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) usuario(s)");
        } finally {
            // The cursor is closed whether the loop finished or threw.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return users;
    }

    /**
     * The server's date of a synced row: __updatedAtByUuid (read as UTC) for a change this device
     * made itself, otherwise __updatedAt.
     */
    private Date GetSyncDate(User user) {
        // Needs a non-null transaction uuid equal to UUID ignoring case and a non-null
        // __updatedAtByUuid; otherwise the plain __updatedAt is used, and that may be null.
        if (user.get__uuidTransaction() != null && user.get__uuidTransaction().toLowerCase().equals(UUID.toLowerCase()) && user.get__updatedAtByUuid() != null) {
            return CustomDate.getUTCdatetimeAsDate(user.get__updatedAtByUuid());
        }
        return user.get__updatedAt();
    }

    private void PutNullable(ContentValues values, String column, String value) {
        // An explicit NULL makes an update clear the stored value instead of leaving the column
        // out of the update.
        if (value != null)
            values.put(column, value);
        else
            values.putNull(column);
    }

    // Methods ---------------------------------------------------------------------------------------------------------------------
    public void SetUUID(String uuid) {
        // Only syncs run after this call see the new value.
        UUID = uuid;
    }
}
