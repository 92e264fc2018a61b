package rallalin.com.amyx_android_falcon_sale;

import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import rallalin.com.amyx_android_falcon_sale.activities.AccountLoginActivity;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainActivity;
import rallalin.com.amyx_android_falcon_sale.activities.SyncActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LogProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CatalogTest {

    @Before
    public void setUp() {
        Fixture.resetSession();
        ShadowLog.stream = System.out;
    }

    private static CatalogMainActivity openCatalog() throws Exception {
        AccountLoginActivity login = Fixture.accountLogin();
        AccountManager.license = Fixture.grantLicence(Fixture.CATALOG_APPLICATION);
        SyncActivity.syncAll(login, new CustomTelephonyManager().GetUUID(login), false, false, true);
        String finished = login.getString(R.string.apiSyncProvider_msg_syncFinished);
        Fixture.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(finished.substring(0, 5)), 60000);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        AccountManager.Username(Fixture.context(), "vendedor1");
        AccountManager.UserType(Fixture.context(), "A");
        SessionManager.catalogSettingDefault = new CatalogSettingDefault(login, AccountManager.catalogId);
        return Robolectric.buildActivity(CatalogMainActivity.class).setup().get();
    }

    @Test
    public void explore() throws Exception {
        CatalogMainActivity a = openCatalog();
        System.out.println("GRID " + SessionManager.catalogMainCategoryStockGridView.getAdapter().getCount());
        System.out.println("TITLES " + SessionManager.catalogMainTitles.size());
    }
}
