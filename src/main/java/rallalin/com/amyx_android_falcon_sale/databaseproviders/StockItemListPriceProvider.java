/*
 * Keeps the local SQLite table of price lists in step with server changes, reads the lists for a
 * catalog, and applies a chosen list to the prices of the catalog's StockItems. Insert, Update,
 * GetByPK and Delete each come in two forms. One opens its own SqlProvider, logs failures with
 * InsertLog, rethrows a generic message and closes the connection. The other takes a caller's
 * SqlProvider so that several steps share one connection and transaction, and it leaves closing to
 * the caller. Every read goes through GetUsingQuery, which maps cursor rows to StockItemListPrice
 * objects.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingValue;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPrice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockItemListPriceProvider
{
    /**
     * Prefix for log and error messages, joined with the method name as Tag>Method>detail.
     */
    private static final String LOG_TAG = "StockItemListPriceProvider";
    private static final String TABLE = "StockItemListPrices";
    private static final String TABLE_BY_CLIENTS = "StockItemListPricesByClients";

    private Context context;

    public StockItemListPriceProvider(Context context)
    { this.context = context; }

    /**
     * Applies a batch of server changes inside one transaction, dispatching on each item's action
     * string; any other action value is skipped. If any item fails, the exception is caught and
     * the transaction ends without being marked successful, so the whole batch is rolled back.
     * Only after the connection is closed is the error logged through a separate LogProvider and a
     * generic exception thrown.
     */
    public void Sync(List<StockItemListPrice> stockItemListPrices) throws Exception
    {
        SqlProvider sp = new SqlProvider(this.context);
        String methodName ="Sync";
        String errorDescription = "";
        try
        {
            sp.sQLiteDatabase.beginTransaction();

            for(StockItemListPrice silp : stockItemListPrices)
            {
                // A null action throws here, which also rolls back the whole batch.
                if(silp.getAction().equals("Insert"))
                    this.Insert(sp, silp);
                else if(silp.getAction().equals("Update"))
                    this.Update(sp,silp);
                else if(silp.getAction().equals("Delete"))
                    this.Delete(sp,silp.getStockItemListPriceId());
            }

            sp.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            errorDescription = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            // Runs on success and failure alike; without setTransactionSuccessful the SQLite
            // transaction is rolled back.
            sp.sQLiteDatabase.endTransaction();
            sp.Close();
        }

        if (errorDescription.length() > 0)
        {
            LogProvider lg = new LogProvider(this.context);
            lg.InsertTransactionalLog(LOG_TAG + ">" + methodName + ">" + errorDescription, "E");

            throw new Exception("No se logró realizar la sincronización de lista de precios");
        }
    }

    /**
     * Standalone form: owns its connection, logs the detailed message and replaces it with a
     * generic one for the caller.
     */
    public void Insert(StockItemListPrice stockItemListPrice) throws Exception
    {
        String methodName ="Insert";
        SqlProvider sp = new SqlProvider(this.context);

        try
        {
            this.Insert(sp, stockItemListPrice);
        }
        catch (Exception ex)
        {
            sp.InsertLog(LOG_TAG + ">" + methodName + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        }
        finally
        {
            sp.Close();
        }

    }

    /**
     * Writes one row with all columns, including the primary key, on the caller's connection so it
     * can join the caller's transaction. It does not log; it only prefixes the error with
     * Tag>Insert so the outer method's log shows where the failure happened.
     */
    public void Insert(SqlProvider sp, StockItemListPrice stockItemListPrice) throws Exception
    {
        String methodName ="Insert";

        ContentValues cv = new ContentValues();
        try
        {
            cv.put("StockItemListPriceID", stockItemListPrice.getStockItemListPriceId());
            cv.put("CatalogID", stockItemListPrice.getCatalogId());
            cv.put("MoneyTypeID", stockItemListPrice.getMoneyTypeId());
            cv.put("Name", stockItemListPrice.getName());
            // __updatedAt is stored as text in the LongSqlDateTime format, the same format
            // GetUsingQuery parses back.
            cv.put("__updatedAt", CustomDate.ConvertDateToString(stockItemListPrice.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            sp.Insert(TABLE, cv);
        }
        catch (Exception ex)
        {
            throw new Exception(LOG_TAG  + ">" + methodName + ">" + ex.getMessage());
        }
    }

    public void Update(StockItemListPrice stockItemListPrice) throws Exception
    {
        String methodName ="Update";
        SqlProvider sp = new SqlProvider(this.context);

        try
        {
            this.Update(sp, stockItemListPrice);
        }
        catch (Exception ex)
        {
            sp.InsertLog(LOG_TAG + ">" + methodName + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        }
        finally
        {
            sp.Close();
        }
    }

    /**
     * Acts as an upsert: an update that touches no row falls through to Insert. A Sync item marked
     * Update for a list not yet stored locally therefore still ends up saved. A GeneralException
     * passes through unchanged; other errors get the Tag>Update prefix.
     */
    public void Update(SqlProvider sp, StockItemListPrice stockItemListPrice) throws Exception
    {
        String methodName = "Update";

        try
        {
            ContentValues cv = new ContentValues();
            cv.put("CatalogID",stockItemListPrice.getCatalogId());
            cv.put("MoneyTypeID",stockItemListPrice.getMoneyTypeId());
            cv.put("Name",stockItemListPrice.getName());
            cv.put("__updatedAt",CustomDate.ConvertDateToString(stockItemListPrice.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            // Matches rows by primary key; the key itself is not among the values, so it never
            // changes.
            long updated = sp.Update(TABLE,cv,"StockItemListPriceID = ?", stockItemListPrice.getStockItemListPriceId());
            // Si no existe el registro, se inserta
            if (updated == 0) {
                this.Insert(sp,stockItemListPrice);
            }
        }
        catch (GeneralException ge)
        { throw ge; }
        catch (Exception ex)
        {
            throw new Exception(LOG_TAG + ">" + methodName + ">" + ex.getMessage());
        }
    }

    /**
     * Returns the list currently selected for the catalog, that is the first row with __isToBuy =
     * 1. When none is selected it throws GeneralException, which passes through unlogged so
     * callers can treat it as a plain "no selection" case. Any other failure is logged and
     * replaced with a generic message.
     */
    public StockItemListPrice GetToBuy(String catalogIdParameter) throws Exception
    {
        String methodName ="GetToBuy";
        SqlProvider sp = new SqlProvider(this.context);

        try
        {
            List<StockItemListPrice> stockItemListPrices = GetBy(sp, "CatalogID = ? and __isToBuy = 1", catalogIdParameter);
            if(stockItemListPrices.size() > 0)
                return stockItemListPrices.get(0);
            else
                throw new GeneralException("No hay lista de precios seleccionada");
        }
        catch (GeneralException ge)
        { throw ge; }
        catch (Exception ex)
        {
            sp.InsertLog(LOG_TAG + ">" + methodName + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de precio seleccionada");
        }
        finally
        {
            sp.Close();
        }
    }

    public StockItemListPrice GetByPK(String stockItemListPriceId) throws Exception
    {
        String methodName ="GetByPK";
        SqlProvider sp = new SqlProvider(this.context);

        try { return this.GetByPK(sp, stockItemListPriceId); }
        catch (GeneralException ge) { throw ge; }
        catch (Exception ex)
        {
            sp.InsertLog(LOG_TAG + ">" + methodName + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de precios");
        }
        finally
        {
            sp.Close();
        }
    }

    /**
     * Shared-connection lookup used by SetStockItemListPrice; a missing row raises
     * GeneralException, which that caller catches in order to fall back to base prices.
     */
    public StockItemListPrice GetByPK(SqlProvider sp, String stockItemListPriceId) throws Exception
    {
        String methodName ="GetByPK";
        try
        {
            List<StockItemListPrice> stockItemListPrices = GetBy(sp, "StockItemListPriceID = ?", stockItemListPriceId);
            if(stockItemListPrices.size() > 0)
                return stockItemListPrices.get(0);
            else
                throw new GeneralException("No se encontró la lista de precio solicitada");
        }
        catch (GeneralException ge) { throw ge; }
        catch (Exception ex)
        {
            sp.InsertLog(LOG_TAG + ">" + methodName + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de precio solicitada");
        }
    }

    /**
     * Selects a list but leaves items whose price was changed by hand (__isPriceChanged = 1) as
     * they are.
     */
    public void SetStockItemListPriceWithoutRestoreChangePrices(String stockItemListPriceIdParameter, String catalogIdParameter) throws Exception
    {
        this.SetStockItemListPrice(stockItemListPriceIdParameter, catalogIdParameter, false);
    }

    /**
     * Selects a list and first clears every manual price change in the catalog.
     */
    public void SetStockItemListPrice(String stockItemListPriceIdParameter, String catalogIdParameter) throws Exception
    {
        this.SetStockItemListPrice(stockItemListPriceIdParameter, catalogIdParameter, true);
    }

    /**
     * Switches the catalog to a price list, or back to base prices when the id is "-1", in one
     * transaction. Item prices are rebuilt in a fixed order: optionally clear manual changes,
     * restore each item's saved base price, save the current (now base) price again, then
     * overwrite with the list's prices. Example: an item with Price 100 and list price 90 gets
     * __defaultPrice 100 and Price 90. Switching to another list first restores 100, saves 100
     * again, then applies the new price. Choosing "-1" leaves Price at 100.
     */
    public void SetStockItemListPrice(String stockItemListPriceIdParameter, String catalogIdParameter, boolean restoreChangedPrices) throws Exception
    {
        String methodName ="SetStockItemListPrice";
        String errorMessage = "";

        //Abrir conexion con sql
        SqlProvider sp = new SqlProvider(this.context);

        try
        {
            StockItemListPrice stockItemListPrice;

            //Iniciar transaccion
            sp.sQLiteDatabase.beginTransaction();
            //Obtener la lista de precios; si no existe se usa la moneda del catalogo sin lista
            if(!stockItemListPriceIdParameter.equals("-1"))
            {
                // An id that is no longer stored is treated like "-1": prices fall back to base
                // prices in the catalog's money type, and no list is flagged.
                try
                { stockItemListPrice = this.GetByPK(sp, stockItemListPriceIdParameter); }
                catch (GeneralException ge)
                {
                    stockItemListPrice = new StockItemListPrice();
                    stockItemListPrice.setMoneyTypeId(AccountManager.catalogMoneyTypeId);
                    // Reassigning the parameter makes every later "-1" check skip the
                    // list-specific steps.
                    stockItemListPriceIdParameter = "-1";
                }
            }
            else
            {
                stockItemListPrice = new StockItemListPrice();
                stockItemListPrice.setMoneyTypeId(AccountManager.catalogMoneyTypeId);
            }

            String sqlUpdatePriceIsChanged ="";

            //Restaurar precio manual si esta solicitado
            if (restoreChangedPrices)
            {
                // Clears manual price overrides so that every item in the catalog takes part in
                // the steps below.
                sqlUpdatePriceIsChanged = "Update StockItems Set __isPriceChanged = 0, __priceChanged = null, priceChangeTypeId = null Where __isPriceChanged = 1 and CatalogID = ?";
                sp.sQLiteDatabase.execSQL(sqlUpdatePriceIsChanged, new Object[] { catalogIdParameter });
            }

            //Restaurar precio por defecto; si no se restauran los precios manuales, se respetan
            sqlUpdatePriceIsChanged ="Update StockItems Set Price = __defaultPrice, MoneyTypeID = __defaultMoneyTypeID, __defaultPrice = null, __defaultMoneyTypeID = null, __isPriceChangedByListPrice = 0 " +
                                     "Where __defaultPrice is not null and CatalogID = ?";
            // When manual prices are kept, items with __isPriceChanged = 1 are excluded from every
            // rewrite, here and in the two statements below.
            if (!restoreChangedPrices)
                sqlUpdatePriceIsChanged +=" and __isPriceChanged = 0";
            // Must run before the snapshot below, so that __defaultPrice is refilled from the
            // restored base price and not from the previous list's price.
            sp.sQLiteDatabase.execSQL(sqlUpdatePriceIsChanged, new Object[] { catalogIdParameter });

            //Guardar precio base en default si no está definido
            sqlUpdatePriceIsChanged ="Update StockItems Set __defaultPrice = Price, __defaultMoneyTypeID = MoneyTypeID " +
                                     "Where __defaultPrice is null and CatalogID = ?";
            if (!restoreChangedPrices)
                sqlUpdatePriceIsChanged +=" and __isPriceChanged = 0";
            // After this, every affected item has a non-null __defaultPrice, which the next
            // selection uses to restore it.
            sp.sQLiteDatabase.execSQL(sqlUpdatePriceIsChanged, new Object[] { catalogIdParameter });

            if (!stockItemListPriceIdParameter.equals("-1")) {
               // Sets each item's price from its detail row in the chosen list through a
               // correlated subquery, and marks it with __isPriceChangedByListPrice. The IN filter
               // limits this to items that have a detail row, so items absent from the list keep
               // their base price.
               String sqlUpdatePriceIsChangedByList = "UPDATE StockItems SET price = " +
                                                      "(SELECT Price " +
                                                      "  FROM StockItemListPriceDetails s " +
                                                      "  WHERE s.StockItemListPriceID = ? and s.StockItemID = StockItems.StockItemID), " +
                                                      "moneyTypeID = ?, __isPriceChangedByListPrice = 1 where CatalogID = ? and StockItemID in " +
                                                      "(SELECT StockItemID " +
                                                      "  FROM StockItemListPriceDetails s " +
                                                      " WHERE s.StockItemListPriceID = ?) ";
                if (!restoreChangedPrices)
                    sqlUpdatePriceIsChangedByList += " and __isPriceChanged = 0";

                // Arguments follow the placeholder order: the list id for the subquery, the list's
                // money type, the catalog, then the list id for the IN filter.
                sp.sQLiteDatabase.execSQL(sqlUpdatePriceIsChangedByList, new Object[] {
                        stockItemListPriceIdParameter, stockItemListPrice.getMoneyTypeId(), catalogIdParameter, stockItemListPriceIdParameter });

                // Recomputes __percentGain, the margin over cost, for items flagged __isToReview.
                // Multiplying by 1.0 forces real division, so Price 150 and PriceCost 100 give
                // 50.0. When PriceCost is 0 or null, the price itself is stored.
                String updateGainPercentage ="UPDATE StockItems SET __percentGain = case when PriceCost = 0 or PriceCost is null then Price else (((Price - PriceCost) / (PriceCost * 1.0)) * 100.0) end " +
                                             "where CatalogID = ? and __isToReview = 1; ";

                sp.sQLiteDatabase.execSQL(updateGainPercentage, new Object[] { catalogIdParameter });
            }

            //Actualizar lista de precios
            ContentValues cv = new ContentValues();
            // Clears the flag on every list of the catalog first, so at most one list is left
            // selected after the next step.
            cv.put("__isToBuy", false);
            long i = sp.Update("StockItemListPrices",cv,"CatalogID = ? and __isToBuy = 1",catalogIdParameter);
            if (i == -1){ throw new Exception("No se logró quitar la selección de lista de correos"); }
            // With "-1" no list stays flagged, and GetToBuy will then throw GeneralException for
            // this catalog.
            if(!stockItemListPriceIdParameter.equals("-1"))
            {
                ContentValues cv2 = new ContentValues();
                cv2.put("__isToBuy", true);
                i = sp.Update("StockItemListPrices",cv2,"StockItemListPriceID = ?",stockItemListPriceIdParameter);
                if (i == -1){ throw new Exception("No se logró actualizar el indicador para seleccionar la lista de precio: stockItemListPriceID: " + stockItemListPriceIdParameter); }
            }

            //Actualizar el tipo de moneda default de la factura
            CatalogSettingValueProvider catalogSettingValueProvider = new CatalogSettingValueProvider(this.context);
            // The setting is keyed on AccountManager.catalogId and written through the same
            // SqlProvider, so it commits or rolls back together with the price changes.
            CatalogSettingValue catalogSettingValue = new CatalogSettingValue();
            catalogSettingValue.setCatalogId(AccountManager.catalogId);
            catalogSettingValue.setSettingValueId("invoiceMain_typeMoneyId");

            // Maps the money type to the stored setting code: COL to 1, USD to 2, DOP to 3. Any
            // other value throws, and so does a null money type in a String switch, so the whole
            // selection rolls back.
            switch (stockItemListPrice.getMoneyTypeId())
            {
                case "COL":
                    catalogSettingValue.setSettingValue("1"); break;
                case "USD":
                    catalogSettingValue.setSettingValue("2"); break;
                case "DOP":
                    catalogSettingValue.setSettingValue("3"); break;
                default:
                    throw new Exception("No se pudo identificar el tipo de moneda de la lista de precios");
            }
            catalogSettingValue.setSettingValueType("string");
            catalogSettingValueProvider.Update(sp,catalogSettingValue);

            //Confirmar transaccion
            sp.sQLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            // The detailed message is kept in errorMessage and logged in finally, while the caller
            // receives a generic message.
            throw new Exception("No se logró actualizar la lista de precios");
        }
        finally
        {
            // InsertLog runs only after the transaction has ended, so the log entry is not part of
            // the rolled-back work.
            sp.sQLiteDatabase.endTransaction();
            if (errorMessage.length() > 0)
            { sp.InsertLog(LOG_TAG + ">" + methodName + ">" + errorMessage, "E"); }
            sp.Close();
        }
    }

    /**
     * Standalone delete by primary key; logs the prefixed error and throws a generic message.
     */
    public void Delete(String stockItemListPriceId) throws Exception
    {
        String methodName ="Delete";
        SqlProvider sp = new SqlProvider(this.context);

        try
        {
            this.Delete(sp,stockItemListPriceId);
        }
        catch (Exception ex)
        {
            sp.InsertLog(LOG_TAG + ">" + methodName +">" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        }
        finally
        {
            sp.Close();
        }
    }

    /**
     * Used by Sync inside its transaction; adds the Tag>Delete prefix to any error.
     */
    public void Delete(SqlProvider sp, String stockItemListPriceId) throws Exception
    {
        String methodName ="Delete";
        try
        {
            sp.Delete(TABLE,"StockItemListPriceID = ?",stockItemListPriceId);
        }
        catch (Exception ex)
        {
            throw new Exception(LOG_TAG + ">" + methodName + ">" + ex.getMessage());
        }
    }

    /**
     * Static, so it works on a raw SQLiteDatabase without a Context. A null where clause removes
     * every row of StockItemListPrices, while StockItemListPricesByClients is not touched here.
     */
    public static void DeleteAll(SQLiteDatabase sqLiteDatabase) throws Exception
    {
        String className = "StockItemListPriceProvider";
        String methodName ="DeleteAll";
        try
        {
            long i = sqLiteDatabase.delete(TABLE,null,new String[] {});
            if (i==-1) {
                throw new Exception("No se pudo eliminar las aplicaciones");
            }
        }
        catch (Exception ex)
        {
            throw new Exception("No se pudo eliminar las aplicaciones: " + className + ">" + methodName + ">" + ex.getMessage());
        }
    }

    /**
     * Builds the set of price lists offered for the catalog, in one of three modes chosen by the
     * account settings. With public lists on, it returns the selected client's lists plus every
     * list linked to no client, sorted by name, and UNION drops duplicates. With by-client lists
     * on, it returns only that client's lists, unsorted, and adds the "no list" entry only if the
     * default-by-client setting allows it. Otherwise it returns every list of the catalog, sorted
     * by name.
     */
    public List<StockItemListPrice> GetAll(String catalogIdParameter) throws Exception
    {
        String methodName ="GetAll";
        AccountSettingDefault asd = new AccountSettingDefault(this.context, AccountManager.accountId);
        SqlProvider sql = new SqlProvider(this.context);
        try
        {
            List<StockItemListPrice> stockItemListPrices = null;
            boolean addDefaultListPrice = true;
            String clientId = "";

            // The client is needed only for the two client-based modes. With no client selected,
            // clientId stays empty and the join matches only rows whose ClientID is an empty
            // string.
            if(asd.getClientManager_isStockItemListPriceByClientActivated() || asd.getInvoiceMain_stockItemListPricePublicActivated()) {
                ClientProvider cp = new ClientProvider(this.context);
                try {
                    clientId = cp.GetSelectedToBuy(AccountManager.companyId).getClientId();
                } catch (GeneralException ge) {
                    clientId = "";
                }
            }

            if(asd.getInvoiceMain_stockItemListPricePublicActivated())
            {
                stockItemListPrices = this.GetUsingQuery(sql, " Select l.* From StockItemListPrices l " +
                        "Inner Join StockItemListPricesByClients lc on l.StockItemListPriceID = lc.StockItemListPriceID " +
                        "where l.CatalogID = ? and lc.ClientID = ? " +
                        " Union " +
                        " Select * From StockItemListPrices where CatalogID = ? " +
                        "and StockItemListPriceID not in (Select StockItemListPriceID From StockItemListPricesByClients) " +
                        " order by Name asc ", new String[] { catalogIdParameter, clientId, catalogIdParameter });
            }
            else if(asd.getClientManager_isStockItemListPriceByClientActivated())
            {
                stockItemListPrices = this.GetUsingQuery(sql, "Select l.* From StockItemListPrices l " +
                                "Inner Join StockItemListPricesByClients lc on l.StockItemListPriceID = lc.StockItemListPriceID " +
                                "where l.CatalogID = ? and lc.ClientID = ?",
                        new String[] { catalogIdParameter, clientId });
                addDefaultListPrice = asd.getClientManager_isStockItemListPriceDefaultByClientActivated();
            }
            else
            {
                stockItemListPrices = this.GetUsingQuery(sql,
                        "Select * From StockItemListPrices where CatalogID = ? order by Name asc",
                        new String[] { catalogIdParameter });
            }

            // Opcion para no usar lista de precios
            if(addDefaultListPrice) {
                // Synthetic "no list" entry with id "-1", the value SetStockItemListPrice treats
                // as base prices; MoneyTypeID here holds display text, not a currency code.
                StockItemListPrice defaultStockItemListPrice = new StockItemListPrice();
                defaultStockItemListPrice.setName("No Utilizar lista de precios");
                defaultStockItemListPrice.setCatalogId(catalogIdParameter);
                defaultStockItemListPrice.setMoneyTypeId("Precios Base");
                defaultStockItemListPrice.setStockItemListPriceId("-1");
                // Inserted at index 0 so it heads the list; GetUsingQuery returns an ArrayList
                // even when no rows match, so add works on an empty result.
                stockItemListPrices.add(0, defaultStockItemListPrice);
            }

            return stockItemListPrices;
        }
        catch (GeneralException ge) { throw ge; }
        catch (Exception ex)
        {
            sql.InsertLog(LOG_TAG + ">" + methodName + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener las listas de precios");
        }
        finally
        {
            sql.Close();
        }
    }

    /**
     * Appends condition directly to the SQL, so callers pass only fixed column expressions and
     * supply values through the ? parameters.
     */
    private List<StockItemListPrice> GetBy(SqlProvider sp, String condition, String ... parameters) throws Exception
    {
        String methodName = "GetBy";
        try
        {
            String sqlQuery = " SELECT * FROM StockItemListPrices Where " + condition;
            return this.GetUsingQuery(sp, sqlQuery, parameters);
        }
        catch (Exception ex)
        {
            sp.InsertLog(LOG_TAG + ">" + methodName + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) lista(s) de precio(s)");
        }
    }

    /**
     * Overload with no bind arguments; wraps failures in the same generic message.
     */
    private List<StockItemListPrice> GetUsingQuery(SqlProvider sp, String sqlQuery) throws Exception
    {
        String methodName = "GetUsingQuery";
        try
        {
            return GetUsingQuery(sp, sqlQuery, new String[0]);
        }
        catch (Exception e)
        {
            sp.InsertLog(LOG_TAG + ">" + methodName + ">" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) lista(s) de precio(s)");
        }
    }

    /**
     * Runs the query and maps each row to a StockItemListPrice by column name. Any query passed
     * here must therefore return StockItemListPriceID, CatalogID, MoneyTypeID, Name and
     * __updatedAt. No rows gives an empty list, never null.
     */
    private List<StockItemListPrice> GetUsingQuery(SqlProvider sp, String sqlQuery, String[] parameters) throws Exception
    {
        String methodName = "GetUsingQuery";
        List<StockItemListPrice> stockItemListPrices = new ArrayList<>();

        Cursor c = null;
        try
        {
            c = sp.sQLiteDatabase.rawQuery(sqlQuery, parameters);

            //Leer datos retornados de tabla
            if (c.moveToFirst())
            {
                do
                {
                    StockItemListPrice stockItemListPrice = new StockItemListPrice();

                    stockItemListPrice.setStockItemListPriceId(c.getString(c.getColumnIndex("StockItemListPriceID")));
                    stockItemListPrice.setCatalogId(c.getString(c.getColumnIndex("CatalogID")));
                    stockItemListPrice.setMoneyTypeId(c.getString(c.getColumnIndex("MoneyTypeID")));
                    stockItemListPrice.setName(c.getString(c.getColumnIndex("Name")));
                    // __updatedAt is parsed with the same LongSqlDateTime format used when
                    // writing.
                    Date _updatedAt = CustomDate.ConvertStringToDate(c.getString(c.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime);
                    stockItemListPrice.set__updatedAt(_updatedAt);

                    stockItemListPrices.add(stockItemListPrice);

                } while (c.moveToNext());
            }
        }
        catch (Exception ex)
        {
            sp.InsertLog(LOG_TAG + ">" + methodName + ">" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) lista(s) de precio(s)");
        }
        finally
        {
            // Closed in finally so the cursor is released even when mapping a row throws.
            if(c != null && !c.isClosed())
            { c.close(); }
        }

        return stockItemListPrices;
    }
}
