/*
 * Exercises two database providers through Robolectric's application context, taken from Fixture
 * along with the shared company and account ids. The first test follows a cash box from insert,
 * through taking an order number on the device, to its single pending push and the sync
 * confirmation that clears it. The second stores a client discount keyed by family only and checks
 * that an item tagged with that family gets it. It then runs ApplyDiscount with no client and
 * checks that a changed price falls back to its default.
 */
package rallalin.com.amyx_android_falcon_sale;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Date;
import java.util.List;

import rallalin.com.amyx_android_falcon_sale.adapters.InvoiceDetailStockItemAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CashBoxProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DiscountByClientByStockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.SyncHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CashBox;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByClientByStockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The schema SQLiteManagerDB creates, used by a provider the way the app uses it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DatabaseTest {

    /**
     * The uuid stands for the device and goes to every push query and the confirmation, so all
     * three see the same pending state.
     */
    @Test
    public void cashBoxNumberTakenOnTheDeviceIsPushedOnceUntilTheSyncIsConfirmed() throws Exception {
        Context context = Fixture.context();
        String uuid = "dispositivo-prueba";
        CashBoxProvider cashBoxes = new CashBoxProvider(context);
        CashBox cashBox = new CashBox();
        cashBox.setCashBoxId("caja-1");
        cashBox.setCompanyId(Fixture.COMPANY_ID);
        cashBox.setName("Caja principal");
        cashBox.setOrderNumber(41);
        cashBox.set__updatedAt(new Date());
        cashBoxes.Insert(cashBox);
        // The freshly inserted row is not pending, so the single row found later can only come
        // from the order number taken below.
        assertEquals(0, cashBoxes.GetToPush(Fixture.COMPANY_ID, uuid).size());

        // The caller opens the SqlProvider it hands to GetNextOrderNumber and closes it in the
        // finally block, even when the assertion fails.
        SqlProvider sql = new SqlProvider(context);
        try {
            // The stored order number is 41, so the next one is 42, returned as a string.
            assertEquals("42", cashBoxes.GetNextOrderNumber(sql, "caja-1", uuid));
        } finally {
            sql.Close();
        }
        List<CashBox> toPush = cashBoxes.GetToPush(Fixture.COMPANY_ID, uuid);
        assertEquals(1, toPush.size());
        // The pushed row holds the taken number as an int.
        assertEquals(42, toPush.get(0).getOrderNumber());

        // The confirmation is keyed by the CashBoxes table name, company and device, the same keys
        // GetToPush was given.
        new SyncHistoryProvider(context).ConfirmSync(EnumAndConst.TablesToSync.CashBoxes.toString(), Fixture.COMPANY_ID, uuid);
        assertEquals(0, cashBoxes.GetToPush(Fixture.COMPANY_ID, uuid).size());
    }

    @Test
    public void discountsByClientByItem() throws Exception {
        Context context = Fixture.context();
        // a discount of the client for a whole family reaches an item whose integration data holds its family only
        DiscountByClientByStockItem family = new DiscountByClientByStockItem();
        family.setClientId("cliente-1");
        family.setDiscountId("descuento-1");
        family.setStockItemId("%");
        // Family F1 is the only concrete key; stock item, subfamily and department are "%".
        family.setFamilyId("F1");
        family.setSubFamilyId("%");
        family.setDepartmentId("%");
        family.setApplicationType("D");
        family.setPercentage(5);
        // 86400000 ms is one day, so the window runs from yesterday to tomorrow and contains now.
        family.setBeginDate(new Date(System.currentTimeMillis() - 86400000L));
        family.setEndDate(new Date(System.currentTimeMillis() + 86400000L));
        DiscountByClientByStockItemProvider discounts = new DiscountByClientByStockItemProvider(context);
        discounts.Insert(family);
        StockItem item = new StockItem();
        item.setStockItemId("articulo-1");
        item.setDataIntegration("F1");
        assertEquals(5, discounts.GetCurrentMaximumDiscount("cliente-1", item).getPercentage(), 0.001);

        // with no client chosen, a cleared row whose price was changed gets its default price back
        Fixture.accountSetting("falcon_isDiscountByClientByStockItemActivated", "true", "boolean");
        // Price 900 against default 1000, flagged as changed, is the state the call should undo.
        item.setPrice(900);
        item.set__defaultPrice(1000);
        item.set__defaultMoneyTypeId("COL");
        item.set__isPriceChanged(true);
        InvoiceDetailStockItemAdapter.ApplyDiscount(context, new AccountSettingDefault(context, Fixture.ACCOUNT_ID), null, 1, item, -1, null, null);
        assertEquals(1000, item.getPrice(), 0.001);
        assertFalse(item.is__isPriceChanged());
    }
}
