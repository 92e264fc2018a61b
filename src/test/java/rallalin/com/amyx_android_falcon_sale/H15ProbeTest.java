package rallalin.com.amyx_android_falcon_sale;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import rallalin.com.amyx_android_falcon_sale.activities.SyncActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class H15ProbeTest {
    @Test
    public void probe() throws Exception {
        ShadowLog.stream = System.out;
        Fixture.resetSession();
        Fixture.accountLogin();
        Fixture.grantLicence(Fixture.CATALOG_APPLICATION);
        SqlProvider sql = new SqlProvider(Fixture.context());
        for (String t : new String[]{"AccountSettingValues", "Users", "Companies", "Catalogs", "Licenses", "Accounts", "CompaniesByAccount"}) {
            Cursor c = sql.sQLiteDatabase.rawQuery("select * from " + t, null);
            System.out.println("TABLE " + t + " rows=" + c.getCount());
            while (c.moveToNext()) {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
                System.out.println("  " + b);
            }
            c.close();
        }
        System.out.println("isSyncByFiles=" + new AccountSettingDefault(Fixture.context(), AccountManager.accountId).getFalcon_isSyncByFiles()
            + " catalogId=" + AccountManager.catalogId + " companyId=" + AccountManager.companyId);
        Intent i = new Intent(Fixture.context(), SyncActivity.class).putExtra("callBy", "LoginDefaultActivity");
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, i).setup().get();
        Fixture.touch(sync.findViewById(R.id.syncActivity_imgBtnUsers));
        Fixture.await(() -> new UserProvider(Fixture.context()).GetByPK(Fixture.COMPANY_ID, "vendedor1") != null, 30000);
        System.out.println("USERS OK");
    }
}
