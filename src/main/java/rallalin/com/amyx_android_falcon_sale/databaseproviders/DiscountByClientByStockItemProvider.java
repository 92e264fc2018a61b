/*
 * Stores per-client discount rules for stock items in one SQLite table through SqlProvider, and
 * picks the rule that applies to a client and stock item today. Each write operation has two
 * overloads. The one taking only the entity opens its own SqlProvider, logs any failure under
 * LOG_TAG, rethrows a generic Spanish message and closes the provider in finally. The one taking a
 * SqlProvider uses the caller's connection and leaves closing to the caller. Update acts as an
 * upsert by falling back to Insert when no row matched. GetCurrentMaximumDiscount loads today's
 * active rows for the client and returns the first one by specificity tier.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByClientByStockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiscountByClientByStockItemProvider {
    /**
     * Prefixes both log entries and wrapped exception messages, so a failure reads as this tag
     * followed by ">Insert>" (or the method name) and the inner message.
     */
    private static final String LOG_TAG = "DiscountByClientByStockItemProviderProvider";
    private static final String TABLE = "DiscountByClientsByStockItems";

    /**
     * Used only to build a fresh SqlProvider in each method that manages its own connection.
     */
    private Context context;

    public DiscountByClientByStockItemProvider(Context context) {
        this.context = context;
    }

    /**
     * Whatever the inner overload throws is logged with its detail and replaced by a generic
     * message, so callers never see the underlying cause; the provider is closed in finally on
     * both paths.
     */
    public void Insert(DiscountByClientByStockItem entity) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            Insert(sqlProvider, entity);
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">Insert>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Takes the caller's provider and does not close it. Failures are wrapped with LOG_TAG and the
     * method name, so the outer overload's log shows the full path.
     */
    public void Insert(SqlProvider sqlProvider, DiscountByClientByStockItem entity) throws Exception {
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("ClientID", entity.getClientId());
            contentValues.put("DiscountID", entity.getDiscountId());
            contentValues.put("StockItemID", entity.getStockItemId());
            contentValues.put("FamilyID", entity.getFamilyId());
            contentValues.put("SubFamilyID", entity.getSubFamilyId());
            contentValues.put("DepartmentID", entity.getDepartmentId());
            // Null dates are left out of the values, so the column gets whatever the table
            // supplies; stored dates use the SqlDate format that GetCurrentMaximumDiscount
            // compares with julianday.
            if (entity.getBeginDate() != null)
                contentValues.put("BeginDate", CustomDate.ConvertDateToString(entity.getBeginDate(), CustomDate.DateType.SqlDate));
            if (entity.getEndDate() != null)
                contentValues.put("EndDate", CustomDate.ConvertDateToString(entity.getEndDate(), CustomDate.DateType.SqlDate));
            contentValues.put("ApplicationType", entity.getApplicationType());
            contentValues.put("Price", entity.getPrice());
            contentValues.put("Percentage", entity.getPercentage());
            contentValues.put("QuantityBestPrice", entity.getQuantityBestPrice());
            // When family, subfamily or department is null, the row is not written and no error is
            // raised, so the call returns normally with nothing stored.
            if (entity.getFamilyId() != null && entity.getSubFamilyId() != null && entity.getDepartmentId() != null) {
                sqlProvider.Insert(TABLE, contentValues);
            }
        } catch (Exception e) {
            throw new Exception(LOG_TAG + ">Insert>" + e.getMessage());
        }
    }

    public void Update(DiscountByClientByStockItem entity) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            Update(sqlProvider, entity);
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">Update>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Only the date, application type, price, percentage and quantity columns are changed; the six
     * key columns serve purely as the match condition.
     */
    public void Update(SqlProvider sqlProvider, DiscountByClientByStockItem entity) throws Exception {
        try {
            ContentValues contentValues = new ContentValues();

            // Leaving a null date out of the values keeps the stored date as it is, instead of
            // overwriting it with null.
            if (entity.getBeginDate() != null)
                contentValues.put("BeginDate", CustomDate.ConvertDateToString(entity.getBeginDate(), CustomDate.DateType.SqlDate));
            if (entity.getEndDate() != null)
                contentValues.put("EndDate", CustomDate.ConvertDateToString(entity.getEndDate(), CustomDate.DateType.SqlDate));
            contentValues.put("ApplicationType", entity.getApplicationType());
            contentValues.put("Price", entity.getPrice());
            contentValues.put("Percentage", entity.getPercentage());
            contentValues.put("QuantityBestPrice", entity.getQuantityBestPrice());

            // The six key values are bound in the same order as the placeholders; count is the
            // number of rows changed.
            long count = sqlProvider.Update(TABLE, contentValues,
                    "ClientID = ? and DiscountID = ? and StockItemID = ? and FamilyID = ? and SubFamilyID = ? and DepartmentID = ?",
                    entity.getClientId(), entity.getDiscountId(), entity.getStockItemId(), entity.getFamilyId(), entity.getSubFamilyId(),
                    entity.getDepartmentId());

            // No existing row was updated, so insert it instead
            if (count == 0) {
                // Because Insert skips rows with a null family, subfamily or department, an Update
                // that matches nothing can finish without writing any row.
                Insert(sqlProvider, entity);
            }
        } catch (GeneralException e) {
            // GeneralException passes through unchanged; every other exception is rewrapped with
            // LOG_TAG so its message carries the method path.
            throw e;
        } catch (Exception e) {
            throw new Exception(LOG_TAG + ">Update>" + e.getMessage());
        }
    }

    public void Delete(DiscountByClientByStockItem entity) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            Delete(sqlProvider, entity);
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">Delete>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        } finally {
            sqlProvider.Close();
        }
    }

    public void Delete(SqlProvider sqlProvider, DiscountByClientByStockItem entity) throws Exception {
        try {
            // Matches on all six key columns; the number of deleted rows is not checked, so
            // deleting a missing row is not an error.
            sqlProvider.Delete(TABLE, "ClientID = ? and DiscountID = ? and StockItemID = ? and FamilyID = ? and SubFamilyID = ? and DepartmentID = ?",
                    entity.getClientId(), entity.getDiscountId(), entity.getStockItemId(), entity.getFamilyId(),
                    entity.getSubFamilyId(), entity.getDepartmentId());
        } catch (Exception e) {
            throw new Exception(LOG_TAG + ">Delete>" + e.getMessage());
        }
    }

    /**
     * Returns the first matching row by specificity rather than by comparing amounts: exact stock
     * item first, then family+subfamily+department, then family+subfamily with a "%" department,
     * then family alone with "%" subfamily and department. Returns null when no row fits.
     */
    public DiscountByClientByStockItem GetCurrentMaximumDiscount(String clientId, StockItem stockItem) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        Cursor dataCursor = null;
        List<DiscountByClientByStockItem> result = new ArrayList<>();
        DiscountByClientByStockItem maximumDiscountByClientByProduct = new DiscountByClientByStockItem();
        // Taken once so that both date bounds in the query test against the same day.
        Date now = new Date();
        try {
            // A row qualifies if its StockItemID equals the item's or is the trimmed wildcard "%",
            // and today falls within beginDate and endDate inclusive, both cut to the day. A null
            // begin or end date makes the comparison null, so such rows are dropped. The date is
            // concatenated into the SQL, while the ids are bound.
            String query = "Select * From " + TABLE + " where ClientID = ? and (StockItemID = ? or (StockItemID <> ? and trim(StockItemID) = '%'))" +
                    " and julianday('" + CustomDate.ConvertDateToString(now, CustomDate.DateType.SqlDate) + "') >= julianday(strftime('%Y-%m-%d', beginDate)) " +
                    " and julianday('" + CustomDate.ConvertDateToString(now, CustomDate.DateType.SqlDate) + "') <= julianday(strftime('%Y-%m-%d', endDate))";

            // The item's id is bound twice, once for the equality test and once for the "<>" test.
            dataCursor = sqlProvider.sQLiteDatabase.rawQuery(query, new String[]{clientId, stockItem.getStockItemId(), stockItem.getStockItemId()});


            // Dates are not copied into these objects, because the query has already done the date
            // filtering.
            if (dataCursor.moveToFirst()) {
                do {
                    DiscountByClientByStockItem discountByClientByStockItem = new DiscountByClientByStockItem();
                    discountByClientByStockItem.setClientId(dataCursor.getString(dataCursor.getColumnIndex("ClientID")));
                    discountByClientByStockItem.setDiscountId(dataCursor.getString(dataCursor.getColumnIndex("DiscountID")));
                    discountByClientByStockItem.setStockItemId(dataCursor.getString(dataCursor.getColumnIndex("StockItemID")));
                    discountByClientByStockItem.setFamilyId(dataCursor.getString(dataCursor.getColumnIndex("FamilyID")));
                    discountByClientByStockItem.setSubFamilyId(dataCursor.getString(dataCursor.getColumnIndex("SubFamilyID")));
                    discountByClientByStockItem.setDepartmentId(dataCursor.getString(dataCursor.getColumnIndex("DepartmentID")));
                    discountByClientByStockItem.setApplicationType(dataCursor.getString(dataCursor.getColumnIndex("ApplicationType")));
                    discountByClientByStockItem.setPrice(dataCursor.getDouble(dataCursor.getColumnIndex("Price")));
                    discountByClientByStockItem.setPercentage(dataCursor.getDouble(dataCursor.getColumnIndex("Percentage")));
                    discountByClientByStockItem.setQuantityBestPrice(dataCursor.getDouble(dataCursor.getColumnIndex("QuantityBestPrice")));
                    result.add(discountByClientByStockItem);
                } while (dataCursor.moveToNext());
            }

            // An empty result returns null before any matching is tried.
            if (result.size() != 0) {
                if (result.size() >= 1) {
                    // Most specific first: exact stock item match
                    for (DiscountByClientByStockItem discountByClientByStockItem : result) {
                        // Both ids are trimmed so padded values still match. A null id on a row
                        // would throw here, and the catch below turns that into the generic error.
                        if (discountByClientByStockItem.getStockItemId().trim().equals(stockItem.getStockItemId().trim())) {
                            return discountByClientByStockItem;
                        }
                    }

                    // Data integration holds family|subfamily|department
                    String[] dataIntegration = stockItem.getDataIntegration().split("[|]");

                    // split always returns at least one element, so this branch is always taken.
                    // The first two tier loops read indexes 1 and 2 only when the data holds them.
                    if (dataIntegration.length > 0) {
                        // Second tier: family, subfamily and department all equal the item's
                        // values.
                        for (DiscountByClientByStockItem discountByClientByStockItem : result) {
                            if (dataIntegration.length > 2 && dataIntegration[0].trim().equals(discountByClientByStockItem.getFamilyId().trim())
                                    && dataIntegration[1].trim().equals(discountByClientByStockItem.getSubFamilyId().trim())
                                    && dataIntegration[2].trim().equals(discountByClientByStockItem.getDepartmentId().trim())) {
                                return discountByClientByStockItem;
                            }
                        }

                        // Third tier. Example: item "F1|S2|D3" with rows (F1,%,%) and (F1,S2,%)
                        // skips the second tier, and this loop returns (F1,S2,%) before the
                        // family-only row is reached.
                        for (DiscountByClientByStockItem discountByClientByStockItem : result) {
                            if (dataIntegration.length > 1 && dataIntegration[0].trim().equals(discountByClientByStockItem.getFamilyId().trim())
                                    && dataIntegration[1].trim().equals(discountByClientByStockItem.getSubFamilyId().trim())
                                    && discountByClientByStockItem.getDepartmentId().trim().equals("%")) {
                                return discountByClientByStockItem;
                            }
                        }

                        for (DiscountByClientByStockItem discountByClientByStockItem : result) {
                            // Index 0 always exists after split, so this tier needs no length
                            // guard.
                            if (dataIntegration[0].trim().equals(discountByClientByStockItem.getFamilyId().trim())
                                    && discountByClientByStockItem.getSubFamilyId().trim().equals("%")
                                    && discountByClientByStockItem.getDepartmentId().trim().equals("%")) {
                                return discountByClientByStockItem;
                            }
                        }
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any failure, including a malformed query or a null field during matching, is logged
            // with its detail and replaced by a generic message.
            sqlProvider.InsertLog(LOG_TAG + ">GetCurrentMaximumDiscount>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el descuento");
        } finally {
            // The cursor is closed before the provider. Finally also runs after the early returns
            // inside try.
            if (dataCursor != null && !dataCursor.isClosed()) {
                dataCursor.close();
            }
            sqlProvider.Close();
        }

        // Reached when rows matched the query but none fit any tier, for example a "%" row whose
        // family differs from the item's.
        return null;
    }

    /**
     * Looks up one row by the full six-column key on the caller's provider. When no row matches,
     * it throws GeneralException, which passes through unchanged; other failures are logged and
     * replaced.
     */
    private DiscountByClientByStockItem GetByPK(SqlProvider sqlProvider, DiscountByClientByStockItem entity) throws Exception {
        try {
            String whereClause = "ClientID = ? and DiscountID = ? and StockItemID = ? and FamilyID = ? and SubFamilyID = ? and DepartmentID = ?";

            List<DiscountByClientByStockItem> data = GetBy(sqlProvider, whereClause, entity.getClientId(), entity.getDiscountId(),
                    entity.getStockItemId(), entity.getFamilyId(), entity.getSubFamilyId(), entity.getDepartmentId());

            if (data.size() > 0) {
                return data.get(0);
            } else {
                throw new GeneralException("No se encontró el descuento solicitado");
            }
        } catch (GeneralException e) {
            throw e;
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el descuento");
        }
    }

    /**
     * The where clause is concatenated into the SQL as given, and the varargs bind its "?"
     * placeholders in order. The provider is not closed here because the caller owns it.
     */
    private List<DiscountByClientByStockItem> GetBy(SqlProvider sqlProvider, String whereClause, String... whereParameters) throws Exception {
        List<DiscountByClientByStockItem> result = new ArrayList<>();
        Cursor dataCursor = null;
        try {
            String query = "Select * From " + TABLE + " where " + whereClause;

            dataCursor = sqlProvider.sQLiteDatabase.rawQuery(query, whereParameters);


            if (dataCursor.moveToFirst()) {
                do {
                    DiscountByClientByStockItem discountByClientByProduct = new DiscountByClientByStockItem();
                    discountByClientByProduct.setClientId(dataCursor.getString(dataCursor.getColumnIndex("ClientID")));
                    discountByClientByProduct.setDiscountId(dataCursor.getString(dataCursor.getColumnIndex("DiscountID")));
                    discountByClientByProduct.setStockItemId(dataCursor.getString(dataCursor.getColumnIndex("StockItemID")));
                    discountByClientByProduct.setFamilyId(dataCursor.getString(dataCursor.getColumnIndex("FamilyId")));
                    discountByClientByProduct.setSubFamilyId(dataCursor.getString(dataCursor.getColumnIndex("SubFamilyId")));
                    discountByClientByProduct.setDepartmentId(dataCursor.getString(dataCursor.getColumnIndex("DepartmentId")));
                    // Dates are parsed only when stored, so a row without dates leaves them unset
                    // on the entity.
                    if (dataCursor.getString(dataCursor.getColumnIndex("BeginDate")) != null)
                        discountByClientByProduct.setBeginDate(CustomDate.ConvertStringToDate(dataCursor.getString(dataCursor.getColumnIndex("BeginDate")), CustomDate.DateType.SqlDate));
                    if (dataCursor.getString(dataCursor.getColumnIndex("EndDate")) != null)
                        discountByClientByProduct.setEndDate(CustomDate.ConvertStringToDate(dataCursor.getString(dataCursor.getColumnIndex("EndDate")), CustomDate.DateType.SqlDate));
                    // __updatedAt is parsed with the long date-time format, unlike the day-only
                    // SqlDate used for begin and end dates.
                    discountByClientByProduct.set__updatedAt(CustomDate.ConvertStringToDate(dataCursor.getString(dataCursor.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime));
                    discountByClientByProduct.setApplicationType(dataCursor.getString(dataCursor.getColumnIndex("ApplicationType")));
                    discountByClientByProduct.setPrice(dataCursor.getDouble(dataCursor.getColumnIndex("Price")));
                    discountByClientByProduct.setPercentage(dataCursor.getDouble(dataCursor.getColumnIndex("Percentage")));
                    discountByClientByProduct.setQuantityBestPrice(dataCursor.getDouble(dataCursor.getColumnIndex("QuantityBestPrice")));
                    result.add(discountByClientByProduct);
                } while (dataCursor.moveToNext());
            }
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) descuento(s)");
        } finally {
            // The cursor is always released here, even when mapping fails partway; rows already
            // added are discarded because the exception replaces the return.
            if (dataCursor != null && !dataCursor.isClosed()) {
                dataCursor.close();
            }
        }

        return result;
    }
}
