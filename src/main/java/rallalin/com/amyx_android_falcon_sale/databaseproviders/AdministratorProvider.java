package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomSha256;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Administrator;
import rallalin.com.amyx_android_falcon_sale.entities.AdministratorsByUsers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AdministratorProvider {

    private Context context;
    private static final String LOG_TAG = "AdministratorProvider";
    private static final String TABLE = "Administrators";
    private static final String TABLE_BY_USER = "AdministratorsByUsers";

    public AdministratorProvider(Context _context) {
        this.context = _context;
    }

    public void Sync(List<Administrator> administrators) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        String error = "";
        try {
            sqlProvider.sQLiteDatabase.beginTransaction();
            for (Administrator administrator : administrators) {
                if (administrator.getAction().equals("Insert")) {
                    Insert(sqlProvider, administrator);
                } else if (administrator.getAction().equals("Update")) {
                    Update(sqlProvider, administrator);
                } else if (administrator.getAction().equals("Delete")) {
                    Delete(sqlProvider, administrator.getAccountId(), administrator.getAdminUsername());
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
            error = "No se logró realizar la sincronización de administradores";
            throw new Exception(error);
        }
    }

    public void SyncByUsers(List<AdministratorsByUsers> administratorsByUsers) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        String error = "";
        try {
            sqlProvider.sQLiteDatabase.beginTransaction();
            for (AdministratorsByUsers administratorsByUser : administratorsByUsers) {
                if (administratorsByUser.getAction().equals("Insert")) {
                    Insert(sqlProvider, administratorsByUser);
                } else if (administratorsByUser.getAction().equals("Update")) {
                    Insert(sqlProvider, administratorsByUser);
                } else if (administratorsByUser.getAction().equals("Delete")) {
                    DeleteUser(sqlProvider, administratorsByUser);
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
            logProvider.InsertTransactionalLog(LOG_TAG + ">SyncByUsers>" + error, "E");
            error = "No se logró realizar la sincronización de clientes por usuarios";
            throw new Exception(error);
        }
    }

    public void Insert(Administrator administrator) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try {
            Insert(sqlProvider, administrator);
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">Insert>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        } finally {
            sqlProvider.Close();
        }
    }

    public void Insert(SqlProvider sqlProvider, Administrator administrator) throws Exception {
        ContentValues values = new ContentValues();
        try {
            values.put("AccountID", administrator.getAccountId());
            values.put("AdminUsername", administrator.getAdminUsername());
            values.put("Password", administrator.getPassword());
            values.put("Name", administrator.getName());
            values.put("FirstName", administrator.getFirstName());
            values.put("LastName", administrator.getLastName());
            values.put("Email", administrator.getEmail());
            values.put("IsActive", administrator.isActive());
            values.put("ProfileImageUrl", administrator.getProfileImageUrl());
            sqlProvider.Insert(TABLE, values);
        } catch (Exception e) {
            throw new Exception(LOG_TAG + ">Insert>" + e.getMessage());
        }
    }

    public void Insert(SqlProvider sqlProvider, AdministratorsByUsers administratorsByUser) throws Exception {
        ContentValues values = new ContentValues();
        try {
            values.put("AccountID", administratorsByUser.getAccountId());
            values.put("AdminUsername", administratorsByUser.getAdminUsername());
            values.put("CompanyID", administratorsByUser.getCompanyId());
            values.put("Username", administratorsByUser.getUsername());
            sqlProvider.Insert(TABLE_BY_USER, values);
        } catch (Exception e) {
            throw new Exception(LOG_TAG + ">Insert>" + e.getMessage());
        }
    }

    public void Update(Administrator administrator) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try {
            Update(sqlProvider, administrator);
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">Update>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            sqlProvider.Close();
        }
    }

    public void Update(SqlProvider sqlProvider, Administrator administrator) throws Exception {
        try {
            ContentValues values = new ContentValues();
            values.put("Password", administrator.getPassword());
            values.put("Name", administrator.getName());
            values.put("FirstName", administrator.getFirstName());
            values.put("LastName", administrator.getLastName());
            values.put("Email", administrator.getEmail());
            values.put("IsActive", administrator.isActive());
            values.put("ProfileImageUrl", administrator.getProfileImageUrl());
            long rowEdit = sqlProvider.Update(TABLE, values, "AccountID = ? and AdminUsername = ? ",
                    administrator.getAccountId(),
                    administrator.getAdminUsername());
            if (rowEdit == 0)
                Insert(sqlProvider, administrator);
        } catch (GeneralException gex) {
            throw gex;
        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">Update>" + ex.getMessage());
        }
    }

    public void Delete(String accountId, String adminUsername) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try {
            Delete(sqlProvider, accountId, adminUsername);
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">Delete>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        } finally {
            sqlProvider.Close();
        }
    }

    public void Delete(SqlProvider sqlProvider, String accountId, String adminUsername) throws Exception {
        try {
            sqlProvider.Delete(TABLE, "AccountID = ? and AdminUsername = ? ",
                    accountId, adminUsername);
        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">Delete>" + ex.getMessage());
        }
    }

    public void DeleteUser(SqlProvider sqlProvider, AdministratorsByUsers administratorsByUser) throws Exception {
        try {
            sqlProvider.Delete(TABLE_BY_USER, "AccountID = ? and AdminUsername = ? and CompanyID = ? and Username = ?",
                    administratorsByUser.getAccountId(),
                    administratorsByUser.getAdminUsername(),
                    administratorsByUser.getCompanyId(),
                    administratorsByUser.getUsername());
        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">DeleteUser>" + ex.getMessage());
        }
    }

    public static void DeleteAll(SQLiteDatabase sqLiteDatabase) throws Exception {
        try {
            long rowDelete = sqLiteDatabase.delete(TABLE, null, new String[0]);
            if (rowDelete == -1)
                throw new Exception("No se pudo eliminar las aplicaciones");
        } catch (Exception ex) {
            throw new Exception("No se pudo eliminar las aplicaciones: " + LOG_TAG + ">DeleteAll>" + ex.getMessage());
        }
    }

    public boolean Authenticate(Context ctx, String account_id, String username, String usrPassword) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(ctx);
        Administrator administrator;
        try {

            administrator = GetByPK(sqlProvider,account_id,username);
            if(administrator == null)
                throw new GeneralException("El administrador no esta registrado en el dispositivo.");
            else
            {
                if(!administrator.isActive()) {
                    throw new GeneralException("El administrador está inactivo, comuniquese con el administrador de la cuenta.");
                }
                else{
                    CustomSha256 customSha256 = new CustomSha256(ctx);
                    String usrPass = administrator.getPassword();
                    String password = customSha256.Encript(usrPassword.toUpperCase());
                    if(!usrPass.equals(password)) {
                        throw new GeneralException("La clave ingresada no es correcta.");
                    }
                }
            }
            return true;
        } catch (GeneralException fex){
            throw fex;
        } catch (Exception ex){
            sqlProvider.InsertLog(ex.getMessage(),"E");
            throw new Exception("No se pudo autenticar correctamente el administrador");
        } finally {
            sqlProvider.Close();
        }
    }

    public Administrator GetByEmail(Context ctx, String account_id, String email) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(ctx);
        Administrator administrator;
        try {
            administrator = GetByPK(sqlProvider,account_id,email);
            if(administrator == null)
                throw new GeneralException("El administrador no esta registrado en el dispositivo.");
            return administrator;
        } catch (GeneralException fex){
            throw fex;
        } catch (Exception ex){
            sqlProvider.InsertLog(ex.getMessage(),"E");
            throw new Exception("No se pudo obtener el administrador");
        } finally {
            sqlProvider.Close();
        }
    }

    private Administrator GetByPK(SqlProvider sqlProvider, String account_id, String email) throws Exception {
       try {
           if(email != null) {
               List<Administrator> administrators = GetBy(sqlProvider,
                       "AccountID = ? and Upper(AdminUsername) = ?",
                       account_id, email.trim().toUpperCase());
               if (administrators.size() > 0)
                   return administrators.get(0);
           }
           throw new GeneralException("No se encontró el administrador solicitado");
       }catch (GeneralException gex){
            throw gex;
       } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el administrador");
       }
    }

    private List<Administrator> GetBy(SqlProvider sqlProvider, String where, String... args) throws Exception {
        List<Administrator> administrators = new ArrayList<>();
        SQLiteDatabase db =  sqlProvider.sQLiteDatabase;
        Cursor cursor = null;
        try {
            String strQuery = " SELECT *  FROM "+TABLE+" where "+where;
            cursor = db.rawQuery(strQuery, args);
            if (cursor.moveToFirst()) {
                do {
                    Administrator administrator = new Administrator();
                    administrator.setAccountId(cursor.getString(cursor.getColumnIndex("AccountID")));
                    administrator.setAdminUsername(cursor.getString(cursor.getColumnIndex("AdminUsername")));

                    administrator.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
                    administrator.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    administrator.setFirstName(cursor.getString(cursor.getColumnIndex("FirstName")));
                    administrator.setLastName(cursor.getString(cursor.getColumnIndex("LastName")));
                    administrator.setEmail(cursor.getString(cursor.getColumnIndex("Email")));
                    administrator.setProfileImageUrl(cursor.getString(cursor.getColumnIndex("ProfileImageUrl")));

                    String isActive = cursor.getString(cursor.getColumnIndex("IsActive"));
                    if(isActive.equals("1"))
                        administrator.setActive(true);
                    else
                        administrator.setActive(false);

                    administrators.add(administrator);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex){
            sqlProvider.InsertLog(LOG_TAG+">GetBy>"+ex.getMessage(),"E");
            throw new Exception("No se logró obtener el(los) administrador(s)");
        } finally {
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }
        return administrators;
    }
}
