package rallalin.com.amyx_android_falcon_sale;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Date;
import java.util.List;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CashBoxProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.SyncHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CashBox;

import static org.junit.Assert.assertEquals;

/** The schema SQLiteManagerDB creates, used by a provider the way the app uses it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DatabaseTest {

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
        assertEquals(0, cashBoxes.GetToPush(Fixture.COMPANY_ID, uuid).size());

        SqlProvider sql = new SqlProvider(context);
        try {
            assertEquals("42", cashBoxes.GetNextOrderNumber(sql, "caja-1", uuid));
        } finally {
            sql.Close();
        }
        List<CashBox> toPush = cashBoxes.GetToPush(Fixture.COMPANY_ID, uuid);
        assertEquals(1, toPush.size());
        assertEquals(42, toPush.get(0).getOrderNumber());

        new SyncHistoryProvider(context).ConfirmSync(EnumAndConst.TablesToSync.CashBoxes.toString(), Fixture.COMPANY_ID, uuid);
        assertEquals(0, cashBoxes.GetToPush(Fixture.COMPANY_ID, uuid).size());
    }
}
