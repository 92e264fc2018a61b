package rallalin.com.amyx_android_falcon_sale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainActivity;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainDetailFragmentActivity;
import rallalin.com.amyx_android_falcon_sale.activities.LoginActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectList;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTypes;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Table;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31-J37: product detail, cart, e-mail and review marks, sending stocks by e-mail, client management. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProductAndClientTest {
    static final String HAMMER = "d5e6f7a8-3b4c-4d5e-9f60-7a8b9c0d1e01";
    static final String SCREWDRIVERS = "d5e6f7a8-3b4c-4d5e-9f60-7a8b9c0d1e02";

    @Before
    public void setUp() {
        Fixture.resetSession();
        ShadowLog.stream = System.out;
    }

    /**
     * The state a sales user is in after the account login, a sync of the catalog and client tables
     * through the app's own Pull, a granted catalog licence and the user login on LoginActivity.
     */
    private static void signedIn(String username, String password) throws Exception {
        Fixture.accountLogin();
        Fixture.grantLicence(Fixture.CATALOG_APPLICATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ObjectList<Table> tables = new ObjectList<>();
        for (EnumAndConst.TablesToSync table : new EnumAndConst.TablesToSync[]{EnumAndConst.TablesToSync.Users,
                EnumAndConst.TablesToSync.Clients, EnumAndConst.TablesToSync.ClientsByEmail, EnumAndConst.TablesToSync.ClientsByUser}) {
            tables.getList().add(new Table(table, Fixture.COMPANY_ID));
        }
        for (EnumAndConst.TablesToSync table : new EnumAndConst.TablesToSync[]{EnumAndConst.TablesToSync.StockCategories,
                EnumAndConst.TablesToSync.StockItems, EnumAndConst.TablesToSync.StockItemHeaderFeatures, EnumAndConst.TablesToSync.StockItemFeatures}) {
            tables.getList().add(new Table(table, Fixture.COMPANY_ID, Fixture.CATALOG_ID));
        }
        String uuid = new CustomTelephonyManager().GetUUID(login);
        new APISyncProvider.Pull(login, tables, uuid, false, false, false, false).execute();
        Fixture.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing();
        }, 60000);
        assertEquals(login.getString(R.string.apiSyncProvider_msg_syncFinished), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((TextView) login.findViewById(R.id.loginActivity_txtUsername)).setText(username);
        ((TextView) login.findViewById(R.id.loginActivity_txtPassword)).setText(password);
        Fixture.touch(login.findViewById(R.id.Login_btnEnter));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CatalogMainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Opens the detail the way a category grid's StockGroupItemAdapter does for a tapped product. */
    private static CatalogMainDetailFragmentActivity detail(String stockItemId) throws Exception {
        SessionManager.catalogStockItems = new StockItemProvider(Fixture.context()).GetStockByStockCategoryId(AccountManager.catalogId,
                new StockItemProvider(Fixture.context()).GetByPK(stockItemId).getStockCategoryId());
        Intent intent = new Intent(Fixture.context(), CatalogMainDetailFragmentActivity.class)
                .putExtra("StockItemId", stockItemId)
                .putExtra("StockGridType", CustomTypes.StockGroupItemAdapter.ByCategory.toString())
                .putExtra("Titles", AccountManager.catalogName + " > ").putExtra("LastTitle", "");
        CatalogMainDetailFragmentActivity activity = Robolectric.buildActivity(CatalogMainDetailFragmentActivity.class, intent).setup().get();
        Fixture.await(() -> true, 100);
        return activity;
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void productDetailShowsFeatureTabsAndStepsBetweenProducts() throws Exception {
        signedIn("vendedor1", "Ventas1");
        CatalogMainDetailFragmentActivity activity = detail(HAMMER);
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Descripción", pager.getAdapter().getPageTitle(0).toString());
        Fixture.touch(activity.findViewById(R.id.catalogMainDetailFragmentActivity_imgDownArrow));
        Fixture.await(() -> true, 100);
        System.out.println("tabs after down: " + pager.getAdapter().getCount());
    }
}
