/*
 * Describes one table taking part in a sync: which table and group it is, whether it is pulled,
 * its company and catalog scope, the files attached to it and push and pull counts. The
 * constructors fill in different subsets of these fields, and any scope id not passed becomes an
 * empty string. getTableDescription turns the table id into a localized label through an
 * Activity's string resources. getTotalToSync combines the attached files with totalToPush into
 * one size estimate, so files must be added with addFilesInfo and the push count set before that
 * estimate is read.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Table {
    private String catalogId;
    private String companyId;
    /**
     * Starts as an empty list, so addFilesInfo and getTotalToSync work on a new instance;
     * setFilesInfo replaces it, and passing null there makes both of them throw
     * NullPointerException.
     */
    private List<FileInfo> filesInfo = new ArrayList<FileInfo>();
    /**
     * Set only by the constructors that take a group argument; every other constructor leaves it
     * null.
     */
    private EnumAndConst.GroupTablesToSync groupTableId;
    private String id;
    /**
     * False unless a constructor with an isTableToPull argument or setTableToPull sets it.
     */
    private boolean isTableToPull;
    private Date lastDateSyncInfo;
    private EnumAndConst.TablesToSync tableId;
    private int totalToPull;
    /**
     * The only count read inside this class: getTotalToSync multiplies it by 1000. totalToPull is
     * only stored and returned.
     */
    private int totalToPush;

    /**
     * Company and catalog ids default to "" here. The same order of setter calls is repeated in
     * the two constructors that follow, which differ only in which scope ids they take from their
     * arguments.
     */
    public Table(EnumAndConst.GroupTablesToSync groupTableId, boolean isTableToPull, String id, EnumAndConst.TablesToSync tableId) {
        setTableToPull(isTableToPull);
        setTableId(tableId);
        setCatalogId("");
        setCompanyId("");
        setId(id);
        setGroupTableId(groupTableId);
    }

    public Table(EnumAndConst.GroupTablesToSync groupTableId, boolean isTableToPull, String id, EnumAndConst.TablesToSync tableId, String companyId) {
        setTableToPull(isTableToPull);
        setTableId(tableId);
        setCatalogId("");
        setCompanyId(companyId);
        setId(id);
        setGroupTableId(groupTableId);
    }

    public Table(EnumAndConst.GroupTablesToSync groupTableId, boolean isTableToPull, String id, EnumAndConst.TablesToSync tableId, String companyId, String catalogId) {
        setTableToPull(isTableToPull);
        setTableId(tableId);
        setCatalogId(catalogId);
        setCompanyId(companyId);
        setId(id);
        setGroupTableId(groupTableId);
    }

    /**
     * Sets only the table id and the scope ids, leaving id and groupTableId null and isTableToPull
     * false; the next two constructors follow the same pattern with more scope arguments.
     */
    public Table(EnumAndConst.TablesToSync tableId) {
        setTableId(tableId);
        setCatalogId("");
        setCompanyId("");
    }

    public Table(EnumAndConst.TablesToSync tableId, String companyId) {
        setTableId(tableId);
        setCatalogId("");
        setCompanyId(companyId);
    }

    public Table(EnumAndConst.TablesToSync tableId, String companyId, String catalogId) {
        setTableId(tableId);
        setCatalogId(catalogId);
        setCompanyId(companyId);
    }

    /**
     * Like the group constructors but without a group, so groupTableId stays null; the next two
     * constructors add companyId and then catalogId.
     */
    public Table(boolean isTableToPull, String id, EnumAndConst.TablesToSync tableId) {
        setTableToPull(isTableToPull);
        setTableId(tableId);
        setCatalogId("");
        setCompanyId("");
        setId(id);
    }

    public Table(boolean isTableToPull, String id, EnumAndConst.TablesToSync tableId, String companyId) {
        setTableToPull(isTableToPull);
        setTableId(tableId);
        setCatalogId("");
        setCompanyId(companyId);
        setId(id);
    }

    public Table(boolean isTableToPull, String id, EnumAndConst.TablesToSync tableId, String companyId, String catalogId) {
        setTableToPull(isTableToPull);
        setTableId(tableId);
        setCatalogId(catalogId);
        setCompanyId(companyId);
        setId(id);
    }

    /**
     * Maps tableId to a string resource for display, using the Activity only to look up resources.
     * tableId must be non-null: a switch on a null enum value throws NullPointerException before
     * any case runs. A value with no matching case falls through to the default branch.
     */
    public String getTableDescription(Activity context) {
        String table = "";

        switch (tableId) {
            case Administrators: {
                table = context.getString(R.string.table_msg_administrators);
                break;
            }
            case AdministratorsByUsers: {
                table = context.getString(R.string.table_msg_administratorByUser);
                break;
            }
            case CompanyFiles: {
                table = context.getString(R.string.table_msg_filesByCompany);
                break;
            }
            case CompanyFilesByUsers: {
                table = context.getString(R.string.table_msg_companyFilesByUsers);
                break;
            }
            case CompanyFileTypes: {
                table = context.getString(R.string.table_msg_typesFilesByCompany);
                break;
            }
            case ShippingCostByInvoice: {
                table = context.getString(R.string.table_msg_costSendingInvoices);
                break;
            }
            case Clients: {
                table = context.getString(R.string.table_msg_clients);
                break;
            }
            case DiscountByInvoice: {
                table = context.getString(R.string.table_msg_discountByInvoices);
                break;
            }
            case DiscountByStockCategoriesByClients: {
                table = context.getString(R.string.table_msg_discountByStockItemAndClients);
                break;
            }
            case Users: {
                table = context.getString(R.string.table_msg_users);
                break;
            }
            case ClientsByEmail: {
                table = context.getString(R.string.table_msg_emails);
                break;
            }
            case ClientsByUser: {
                table = context.getString(R.string.table_msg_clientsByUsers);
                break;
            }
            case AccountSettingValues: {
                table = context.getString(R.string.table_msg_configuration);
                break;
            }
            case UsersScheduleByClients: {
                table = context.getString(R.string.table_msg_squeduleByUsers);
                break;
            }
            case StockCategories: {
                table = context.getString(R.string.table_msg_stockCategories);
                break;
            }
            case StockItems: {
                table = context.getString(R.string.table_msg_stockItems);
                break;
            }
            case StockItemListPrices: {
                table = context.getString(R.string.table_msg_listPrices);
                break;
            }
            case StockItemListPriceDetails: {
                table = context.getString(R.string.table_msg_detailListPrices);
                break;
            }
            case StockItemListPricesByClients: {
                table = context.getString(R.string.table_msg_listPricesByClients);
                break;
            }
            case StockItemFeatures: {
                table = context.getString(R.string.table_msg_additionalInfo);
                break;
            }
            case StockItemHeaderFeatures: {
                table = context.getString(R.string.table_msg_headerAdditionalInfo);
                break;
            }
            case DiscountByStockItems: {
                table = context.getString(R.string.table_msg_discountByStockItems);
                break;
            }
            case DiscountByClientsByStockItems: {
                table = context.getString(R.string.table_msg_discountByClientByStockItems);
                break;
            }
            case CashBoxes: {
                table = context.getString(R.string.table_msg_boxes);
                break;
            }
            case Warehouses: {
                table = context.getString(R.string.table_msg_warehouses);
                break;
            }
            case WarehousesDetails: {
                table = context.getString(R.string.table_msg_detailWarehouses);
                break;
            }
            case WarehousesByUsers: {
                table = context.getString(R.string.table_msg_WarehousesByUsers);
                break;
            }
            case CreditLines: {
                table = context.getString(R.string.table_msg_creditLines);
                break;
            }
            case PaymentTypesByCompanies: {
                table = context.getString(R.string.table_msg_paymentTypeByCompanies);
                break;
            }
            case ClientFilesByUsers: {
                table = context.getString(R.string.table_msg_clientFilesByUsers);
                break;
            }
            case ClientsByUsersToDo: {
                table = context.getString(R.string.table_msg_clientByUserToDo);
                break;
            }
            case Orders: {
                table = context.getString(R.string.table_msg_orders);
                break;
            }
            case Accounts: {
                table = context.getString(R.string.table_msg_accounts);
                break;
            }
            case CatalogStatistic: {
                table = context.getString(R.string.table_msg_catalogStatistic);
                break;
            }
            case Companies: {
                table = context.getString(R.string.table_msg_companies);
                break;
            }
            case Catalogs: {
                table = context.getString(R.string.table_msg_catalogs);
                break;
            }
            case EmailToSendStocks: {
                table = context.getString(R.string.table_msg_emailToSendStocks);
                break;
            }
            case EmailToSendStocksByClients: {
                table = context.getString(R.string.table_msg_emailToSendStocksByClients);
                break;
            }
            case EmailToSendStocksByCompanyFiles: {
                table = context.getString(R.string.table_msg_emailToSendStocksByCompanyFiles);
                break;
            }
            case EmailToSendStocksByStockItems: {
                table = context.getString(R.string.table_msg_emailToSendStocksByStockItems);
                break;
            }
            case UserTrackByClients: {
                table = context.getString(R.string.table_msg_userTrackByClients);
                break;
            }
            case StockItemRelationals: {
                table = context.getString(R.string.table_msg_stockItemRelationals);
                break;
            }
            case OrderPreforms: {
                table = context.getString(R.string.table_msg_orderPreforms);
                break;
            }
            case OrderDetails: {
                table = context.getString(R.string.table_msg_orderDetails);
                break;
            }
            case PreliminaryListPrices:{
                table = context.getString(R.string.table_msg_preliminaryListPrices);
                break;
            }
            case PreliminaryListPriceDetails:{
                table = context.getString(R.string.table_msg_preliminaryListPriceDetails);
                break;
            }
            // Fallback for table ids without a resource entry: the label is the constant's own
            // toString() text, which is not localized.
            default: {
                table = tableId.toString();
            }
        }

        return table;
    }

    /**
     * Appends to the current list, keeping duplicates; each file added raises the getTotalToSync
     * estimate.
     */
    public void addFilesInfo(FileInfo fileInfo) {
        filesInfo.add(fileInfo);
    }

    /**
     * Each attached file counts twice its reported length, and each record to push adds 1000. For
     * example, files of length 500 and 300 with totalToPush 3 give 500*2 + 300*2 + 3*1000 = 4600.
     * With no files and nothing to push the result is 0.
     */
    public double getTotalToSync() {
        double totalToSync = 0;

        for (FileInfo fileInfo : filesInfo) {
            // The 2L literal makes the product a long before it is added to the double total.
            totalToSync = totalToSync + (fileInfo.getLengthFileFromAzure() * 2L);
        }

        //Se estima 1000 por registro a enviar
        totalToSync = totalToSync + (getTotalToPush() * 1000);

        return totalToSync;
    }

    /**
     * Never returns null: a null catalogId, for example one passed to a constructor or set through
     * the setter, comes back as "". getCompanyId below follows the same rule.
     */
    public String getCatalogId() {
        if (catalogId == null) {
            return "";
        }

        return this.catalogId;
    }

    public String getCompanyId() {
        if (companyId == null) {
            return "";
        }

        return this.companyId;
    }

    /**
     * Returns the internal list itself, so anything a caller adds or removes through it also
     * changes getTotalToSync.
     */
    public List<FileInfo> getFilesInfo() {
        return this.filesInfo;
    }

    public EnumAndConst.GroupTablesToSync getGroupTableId() {
        return this.groupTableId;
    }

    public String getId() {
        return this.id;
    }

    public Date getLastDateSyncInfo() {
        return this.lastDateSyncInfo;
    }

    public EnumAndConst.TablesToSync getTableId() {
        return this.tableId;
    }

    public int getTotalToPull() {
        return this.totalToPull;
    }

    public int getTotalToPush() {
        return this.totalToPush;
    }

    public boolean isTableToPull() {
        return isTableToPull;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setFilesInfo(List<FileInfo> filesInfo) {
        this.filesInfo = filesInfo;
    }

    public void setGroupTableId(EnumAndConst.GroupTablesToSync groupTableId) {
        this.groupTableId = groupTableId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastDateSyncInfo(Date lastDateSyncInfo) {
        this.lastDateSyncInfo = lastDateSyncInfo;
    }

    public void setTableId(EnumAndConst.TablesToSync tableId) {
        this.tableId = tableId;
    }

    public void setTableToPull(boolean isTableToPull) {
        this.isTableToPull = isTableToPull;
    }

    public void setTotalToPull(int totalToPull) {
        this.totalToPull = totalToPull;
    }

    public void setTotalToPush(int totalToPush) {
        this.totalToPush = totalToPush;
    }
}
