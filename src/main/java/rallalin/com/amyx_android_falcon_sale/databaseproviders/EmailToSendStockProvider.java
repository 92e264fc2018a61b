/*
 * Records and reads back queued stock e-mail sends stored in SQLite: a header row in
 * EmailToSendStocks plus child rows for clients, company files and stock items, all joined by
 * EmailToSendStockID. Insert writes the header and all children in one transaction and then clears
 * matching SyncHistory entries. GetToPush works with SyncHistoryProvider to pick the next batch of
 * headers newer than the last pushed version. It sizes the batch by the total number of header and
 * child rows, records the sync start, and loads each header with its three child lists. Each
 * public method opens its own SqlProvider from the stored context and closes it in its finally
 * block.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.CompanyFile;
import rallalin.com.amyx_android_falcon_sale.entities.EmailToSendStock;
import rallalin.com.amyx_android_falcon_sale.entities.EmailToSendStockByClient;
import rallalin.com.amyx_android_falcon_sale.entities.EmailToSendStockByCompanyFile;
import rallalin.com.amyx_android_falcon_sale.entities.EmailToSendStockByStockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class EmailToSendStockProvider {

    //region Constructores
    private Context mContext;

    /**
     * Creará una instancia
     * @param ct Contexto
     */
    public EmailToSendStockProvider(Context ct){
        // Only the context is kept; no database connection is held between calls.
        mContext = ct;
    }
    //endregion

    //region Campos
    private static final String LOG_TAG = "EmailToSendStockProvider";
    /**
     * Besides naming the header table in SQL, this value is handed to SyncHistoryProvider in
     * GetToPush as the table whose push version is tracked.
     */
    private static final String TABLE = "EmailToSendStocks";
    /**
     * Each of the three child tables carries the header's EmailToSendStockID and nothing else
     * links it to its header.
     */
    private static final String TABLE_BY_CLIENTS = "EmailToSendStocksByClients";
    private static final String TABLE_BY_COMPANY_FILES = "EmailToSendStocksByCompanyFiles";
    private static final String TABLE_BY_STOCK_ITEMS = "EmailToSendStocksByStockItems";
    //endregion

    //region Métodos públicos
    public void Insert(EmailToSendStock pStock, List<Client> pClientList, List<CompanyFile> pCompanyFileList, List<StockItem> pStockItemList) throws Exception {
        // Rows for the header and for every element of the three lists share pStock's
        // EmailToSendStockID, so that id must already be set; an empty list simply writes no rows
        // of that kind.
        SqlProvider sqlProvider = new SqlProvider(mContext);

        String error = "";
        ContentValues stockCV = new ContentValues();
        ContentValues byClientCV;
        ContentValues byCompanyFileCV;
        ContentValues byStockItemCV;
        ContentValues updateCV;
        // Último registro en preparación, se agrega al log en caso de error
        ContentValues lastCV = stockCV;

        // Everything up to setTransactionSuccessful runs inside one transaction, so a failure at
        // any insert, update or delete rolls back the header and all child rows written so far.
        try{
            sqlProvider.sQLiteDatabase.beginTransaction();

            //region Insercción del stock de envío....
            stockCV.put("EmailToSendStockID", pStock.getEmailToSendStockId());
            stockCV.put("CompanyID", pStock.getCompanyId());
            stockCV.put("Username", pStock.getUsername());
            stockCV.put("__uuidTransaction", pStock.get__uuidTransaction());
            // The flag is stored as the text "1" or "0"; GetToPush reads it back by comparing the
            // column to "1".
            if (pStock.is__isSendInvoice()) {
                stockCV.put("__isSendInvoice", "1");
            }
            else
            {
                stockCV.put("__isSendInvoice", "0");
            }
            // GetToPush reads this column as a string and treats "1" as true and anything else,
            // including null, as false.
            stockCV.put("IsLineOrderDateActivated", pStock.isLineOrderDateActivated());
            sqlProvider.Insert(TABLE, stockCV);
            //endregion

            //region Insercción de los clientes...
            for (Client client : pClientList)
            {

                byClientCV = new ContentValues();
                // lastCV always points at the row currently being prepared, so the error log
                // written in finally shows the values that were being built when the failure
                // happened.
                lastCV = byClientCV;
                byClientCV.put("EmailToSendStockID", pStock.getEmailToSendStockId());
                byClientCV.put("ClientID", client.getClientId());
                byClientCV.put("ClientNameCaptured", client.getClientNameCaptured());
                byClientCV.put("ClientEmailCaptured", client.getClientEmailCaptured());
                sqlProvider.Insert(TABLE_BY_CLIENTS, byClientCV);
            }
            //endregion

            //region Insercción de los archivos de la empresa a enviar...
            for (CompanyFile cf : pCompanyFileList)
            {
                byCompanyFileCV = new ContentValues();
                lastCV = byCompanyFileCV;
                byCompanyFileCV.put("EmailToSendStockID", pStock.getEmailToSendStockId());
                byCompanyFileCV.put("CompanyFileID", cf.getCompanyFileId());
                sqlProvider.Insert(TABLE_BY_COMPANY_FILES, byCompanyFileCV);
            }
            //endregion

            //region Insercción de los artículos del stock...
            for (StockItem si : pStockItemList)
            {
                byStockItemCV = new ContentValues();
                lastCV = byStockItemCV;
                byStockItemCV.put("EmailToSendStockID", pStock.getEmailToSendStockId());
                byStockItemCV.put("StockItemID", si.getStockItemId());
                // The stored quantity is the item's reserved quantity, not any other quantity
                // field on the item.
                byStockItemCV.put("Quantity", si.get__reservedQuantity());
                byStockItemCV.put("Price", si.getPrice());
                // With no second line order date, LineOrderDate is left out of the row, and
                // GetToPush then leaves the item's date unset.
                if (si.get__lineOrderDate2() != null){
                    byStockItemCV.put("LineOrderDate", CustomDate.ConvertDateToString(si.get__lineOrderDate2(), CustomDate.DateType.LongSqlDateTime));
                }
                sqlProvider.Insert(TABLE_BY_STOCK_ITEMS, byStockItemCV);
            }
            //endregion

            //region Limpieza de los SyncHistory...
            updateCV = new ContentValues();
            // The update writes CompanyID back unchanged, so its effect used here is the count of
            // this company's headers whose __version lies in the future.
            lastCV = updateCV;
            updateCV.put("CompanyID", pStock.getCompanyId());
            long countTrash = sqlProvider.Update(TABLE,
                    updateCV,
                    String.format("CompanyID = '%s' and __version is not null and julianday(__version) > julianday('now')",
                            pStock.getCompanyId()));

            // With at least one future-versioned header, every SyncHistory entry for this company,
            // transaction UUID and table is removed. Otherwise only entries whose
            // CurrentVersionPush is still in the future are removed.
            if (countTrash > 0) {
                sqlProvider.Delete("SyncHistory", String.format("ID = '%s' and UUID = '%s' and [Table] = '%s'",
                        pStock.getCompanyId(),
                        pStock.get__uuidTransaction(),
                        EnumAndConst.TablesToSync.EmailToSendStocks.toString()));
            }
            else
            {
                sqlProvider.Delete("SyncHistory", String.format("ID = '%s' and UUID = '%s' and [Table] = '%s' and julianday(CurrentVersionPush) > julianday('now')",
                        pStock.getCompanyId(),
                        pStock.get__uuidTransaction(),
                        EnumAndConst.TablesToSync.EmailToSendStocks.toString()));
            }
            //endregion

            //region Confirmación de transacción...
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
            //endregion
        }catch (Exception ex){
            // The real cause is kept for the log, while callers only get the generic message
            // below.
            error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            throw new Exception("No se logró registrar la secuencia de envío de correo");
        }
        finally {
            // endTransaction commits only if setTransactionSuccessful was reached; after an
            // exception it rolls back.
            sqlProvider.sQLiteDatabase.endTransaction();

            // The log is written after the transaction has ended, so it is not part of the
            // rolled-back work; it includes the failing message followed by lastCV's contents.
            if (error.length() > 0){
                sqlProvider.InsertLog(String.format("EmailToSendStockProvider>Insert>%s", error) + lastCV.toString(), "E");
            }

            sqlProvider.Close();
        }
    }


    /**
     * Obtiene los envíos de correo de stock pendientes por sincronizar
     * @param pCompanyId Clave de compañía
     * @param pUserName Nombre de usuario
     * @return Colección de envíos de correo de stock
     * @throws Exception Excepción exclusiva de la transacción con la base de datos
     */
    public List<EmailToSendStock> GetToPush(String pCompanyId, String pUserName) throws Exception{
        // Returns an empty list when no header qualifies; any failure is logged and replaced by a
        // generic exception.
        SqlProvider sqlProvider = new SqlProvider(mContext);
        String sql;
        List<String> sqlArgs;
        List<EmailToSendStock> emailToSendStockList = new ArrayList<>();
        EnumAndConst enumAndConst = new EnumAndConst();
        String startSync;
        int totalByStock = 0;
        int totalToPush = 0;
        String currentVersionPush;
        Cursor resultRow5 = null;
        Cursor resultRow1 = null;
        Cursor resultRow2 = null;
        Cursor resultRow3 = null;
        Cursor resultRow4 = null;

        try{
            SyncHistoryProvider syncHistoryProvider = new SyncHistoryProvider(mContext);
            // currentVersionPush is the lower bound of versions already pushed; when it is null
            // every header of the company is a candidate.
            currentVersionPush = syncHistoryProvider.GetCurrentVersionPush(sqlProvider, pCompanyId, pUserName, TABLE);

            sqlArgs = new ArrayList<>();
            sql = " Where t.CompanyID = ?";
            sqlArgs.add(String.valueOf(pCompanyId));

            // The filter is built first and then spliced into the SELECT below, so the arguments
            // list must follow the order of its placeholders.
            if (currentVersionPush != null)
            {
                sql += " and julianday(t.__version) > julianday(?) and t.__version is not null";
                sqlArgs.add(currentVersionPush);
            }

            // Each candidate row reports 1 for itself plus the number of its client, company-file
            // and stock-item rows, so batch size is measured in total rows rather than headers.
            sql = " Select " +
                    " EmailToSendStockID, " +
                    " 1 TotalEmails, " +
                    " (Select Count(*) From EmailToSendStocksByClients c Where c.EmailToSendStockID = t.EmailToSendStockID) TotalByClients, " +
                    " (Select Count(*) From EmailToSendStocksByCompanyFiles f Where f.EmailToSendStockID = t.EmailToSendStockID) TotalByCompanyFiles, " +
                    " (Select Count(*) From EmailToSendStocksByStockItems s Where s.EmailToSendStockID = t.EmailToSendStockID) TotalByStockItems " +
                    " From EmailToSendStocks t " +
                    sql +
                    " order by julianday(t.__version) asc ";

            //region Determinando el máximo a sincronizar...
            resultRow5 = sqlProvider.sQLiteDatabase.rawQuery(sql, sqlArgs.toArray(new String[0]));

            if (resultRow5.moveToFirst())
            {
                do
                {
                    totalToPush = totalToPush + 1;
                    // For example, with a limit of 10, a first header with 2 clients, 1 file and 3
                    // items adds 1+2+1+3=7; a second with 1 client and 2 items adds 4, giving 11.
                    // The loop then stops with totalToPush = 2, so the header that crosses the
                    // limit is still included.
                    totalByStock = totalByStock +
                            resultRow5.getInt(resultRow5.getColumnIndex("TotalEmails")) +
                            resultRow5.getInt(resultRow5.getColumnIndex("TotalByClients")) +
                            resultRow5.getInt(resultRow5.getColumnIndex("TotalByCompanyFiles")) +
                            resultRow5.getInt(resultRow5.getColumnIndex("TotalByStockItems"));

                    // The loop ends either once the accumulated count reaches
                    // enumAndConst.totalToPush or when the cursor runs out of rows.
                    if (totalByStock >= enumAndConst.totalToPush || !resultRow5.moveToNext())
                    {
                        break;
                    }
                }
                while (true);
            }
            //endregion

            //region Registrando el inicio de la sincronización...
            startSync = syncHistoryProvider.StartSync(sqlProvider, pCompanyId, pUserName, TABLE, "CompanyID", totalToPush);
            //endregion

            sqlArgs = new ArrayList<>();
            // startSync, returned by StartSync, caps the batch: only headers versioned at or
            // before the recorded sync start and after currentVersionPush are loaded.
            sql = " Where t.__version is not null and julianday(t.__version) <= julianday(?) and t.CompanyID = ? ";
            sqlArgs.add(String.valueOf(startSync));
            sqlArgs.add(String.valueOf(pCompanyId));

            if (currentVersionPush != null)
            {
                sql += " and julianday(t.__version) > julianday(?) and t.__version is not null";
                sqlArgs.add(currentVersionPush);
            }

            // The constant column named Action marks every returned header as an insert. The limit
            // reuses the header count from the sizing pass, so a count of 0 returns no rows.
            sql = " SELECT  'Insert' 'Action',   " +
                    " t.* " +
                    " From EmailToSendStocks t " +
                    sql +
                    " order by julianday(t.__version) asc limit " + String.valueOf(totalToPush);

            resultRow1 = sqlProvider.sQLiteDatabase.rawQuery(sql, sqlArgs.toArray(new String[0]));

            EmailToSendStockByClient stockByClient;

            //region Cargando los registros...
            if (resultRow1.moveToFirst())
            {
                do
                {
                    // For each header, its three child lists are loaded with separate queries
                    // keyed by this id before the header object is built.
                    String stockId = String.valueOf(resultRow1.getString(resultRow1.getColumnIndex("EmailToSendStockID")));

                    //region Cargando los clientes que se enviaron correo
                    List<EmailToSendStockByClient> stockByClientList = new ArrayList<>();
                    // resultRow2, resultRow3 and resultRow4 are reopened for every header, so each
                    // is closed right after use to avoid leaving one cursor per header open.
                    resultRow2 = sqlProvider.sQLiteDatabase.rawQuery("SELECT * FROM EmailToSendStocksByClients Where EmailToSendStockID = ? ", new String[]{stockId});

                    if (resultRow2.moveToFirst())
                    {
                        do
                        {
                            stockByClient = new EmailToSendStockByClient();
                            stockByClient.setEmailToSendStockId(stockId);
                            stockByClient.setClientId(resultRow2.getString(resultRow2.getColumnIndex("ClientID")));
                            stockByClient.setClientNameCaptured(resultRow2.getString(resultRow2.getColumnIndex("ClientNameCaptured")));
                            stockByClient.setClientEmailCaptured(resultRow2.getString(resultRow2.getColumnIndex("ClientEmailCaptured")));
                            stockByClientList.add(stockByClient);

                            if (!resultRow2.moveToNext())
                            {
                                break;
                            }
                        }
                        while (true);
                    }

                    // This close is repeated in finally to cover an exception raised while the
                    // cursor is still open.
                    if (resultRow2 != null && !resultRow2.isClosed()){
                        resultRow2.close();
                    }
                    //endregion

                    //region Cargando los archivos de la compañía que se enviaron por correo...
                    List<EmailToSendStockByCompanyFile> companyFileList = new ArrayList<>();
                    resultRow3 = sqlProvider.sQLiteDatabase.rawQuery("SELECT * FROM EmailToSendStocksByCompanyFiles Where EmailToSendStockID = ? ",
                            new String[]{stockId});

                    if (resultRow3.moveToFirst())
                    {
                        do
                        {
                            EmailToSendStockByCompanyFile emailToSendStockByCompanyFile = new EmailToSendStockByCompanyFile();
                            emailToSendStockByCompanyFile.setEmailToSendStockId(stockId);
                            emailToSendStockByCompanyFile.setCompanyFileId(resultRow3.getString(resultRow3.getColumnIndex("CompanyFileID")));
                            companyFileList.add(emailToSendStockByCompanyFile);

                            if (!resultRow3.moveToNext())
                            {
                                break;
                            }
                        }
                        while (true);
                    }

                    if (resultRow3 != null && !resultRow3.isClosed()){
                        resultRow3.close();
                    }
                    //endregion

                    //region Cargando los artículos que se enviaron por correo...
                    List<EmailToSendStockByStockItem> stockItemList = new ArrayList<>();
                    resultRow4 = sqlProvider.sQLiteDatabase.rawQuery("SELECT * FROM EmailToSendStocksByStockItems Where EmailToSendStockID = ? ",
                            new String[]{stockId});

                    if (resultRow4.moveToFirst())
                    {
                        do
                        {
                            EmailToSendStockByStockItem emailToSendStockByStockItem = new EmailToSendStockByStockItem();
                            emailToSendStockByStockItem.setEmailToSendStockId(stockId);
                            emailToSendStockByStockItem.setStockItemId(resultRow4.getString(resultRow4.getColumnIndex("StockItemID")));
                            emailToSendStockByStockItem.setQuantity(resultRow4.getInt(resultRow4.getColumnIndex("Quantity")));
                            emailToSendStockByStockItem.setPrice(resultRow4.getDouble(resultRow4.getColumnIndex("Price")));
                            // A null LineOrderDate means the item was stored without a date, so
                            // the date is only parsed when present.
                            if (resultRow4.getString(resultRow4.getColumnIndex("LineOrderDate")) != null){
                                emailToSendStockByStockItem.setLineOrderDate(CustomDate.ConvertStringToDate(resultRow4.getString(resultRow4.getColumnIndex("LineOrderDate")),
                                        CustomDate.DateType.LongSqlDateTime));
                            }
                            stockItemList.add(emailToSendStockByStockItem);

                            if (!resultRow4.moveToNext())
                            {
                                break;
                            }
                        }
                        while (true);
                    }

                    if (resultRow4 != null && !resultRow4.isClosed()){
                        resultRow4.close();
                    }
                    //endregion

                    EmailToSendStock emailToSendStock = new EmailToSendStock();
                    emailToSendStock.setEmailToSendStockId(stockId);
                    emailToSendStock.setAction(resultRow1.getString(resultRow1.getColumnIndex("Action")));
                    // The id is set again here from the header row itself, which holds the same
                    // value used for the child queries.
                    emailToSendStock.setEmailToSendStockId(resultRow1.getString(resultRow1.getColumnIndex("EmailToSendStockID")));
                    emailToSendStock.setCompanyId(resultRow1.getString(resultRow1.getColumnIndex("CompanyID")));
                    emailToSendStock.setUsername(resultRow1.getString(resultRow1.getColumnIndex("Username")));
                    emailToSendStock.set__uuidTransaction(resultRow1.getString(resultRow1.getColumnIndex("__uuidTransaction")));
                    emailToSendStock.set__createdAt(CustomDate.ConvertStringToDate(resultRow1.getString(resultRow1.getColumnIndex("__createdAt")), CustomDate.DateType.LongSqlDateTime));
                    // Only the exact text "1" yields true, matching how Insert stores the flag.
                    if (resultRow1.getString(resultRow1.getColumnIndex("__isSendInvoice")).equals("1")) {
                        emailToSendStock.set__isSendInvoice(true);
                    }
                    else
                    {
                        emailToSendStock.set__isSendInvoice(false);
                    }
                    emailToSendStock.setEmailToSendStockByClients(stockByClientList);
                    emailToSendStock.setEmailToSendStockByCompanyFiles(companyFileList);
                    emailToSendStock.setEmailToSendStockByStockItems(stockItemList);

                    // A null IsLineOrderDateActivated is read as false, like any value other than
                    // "1".
                    if (resultRow1.getString(resultRow1.getColumnIndex("IsLineOrderDateActivated")) != null){
                        if (resultRow1.getString(resultRow1.getColumnIndex("IsLineOrderDateActivated")).equals("1")){
                            emailToSendStock.setLineOrderDateActivated(true);
                        } else {
                            emailToSendStock.setLineOrderDateActivated(false);
                        }
                    }
                    else{
                        emailToSendStock.setLineOrderDateActivated(false);
                    }

                    emailToSendStockList.add(emailToSendStock);

                    if (!resultRow1.moveToNext())
                    {
                        break;
                    }
                }
                while (true);
            }
            //endregion

        }catch (Exception ex){
            // Only the exception message is logged here, without the row being read.
            sqlProvider.InsertLog(String.format("EmailToSendStockProvider>GetToPush>%s", ex.getMessage()), "E");
            throw new Exception("No se logró obtener el(los) consecutivo(s)");
        }
        finally {
            // Any cursor still open after an exception or normal completion is closed before the
            // connection itself.
            if (resultRow1 != null && !resultRow1.isClosed()){
                resultRow1.close();
            }
            if (resultRow2 != null && !resultRow2.isClosed()){
                resultRow2.close();
            }
            if (resultRow3 != null && !resultRow3.isClosed()){
                resultRow3.close();
            }
            if (resultRow4 != null && !resultRow4.isClosed()){
                resultRow4.close();
            }
            if (resultRow5 != null && !resultRow5.isClosed()){
                resultRow5.close();
            }
            sqlProvider.Close();
        }

        // Headers appear in ascending __version order, the same order used to size the batch.
        return emailToSendStockList;
    }
    //endregion
}
