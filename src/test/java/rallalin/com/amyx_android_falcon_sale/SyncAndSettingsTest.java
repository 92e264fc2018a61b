package rallalin.com.amyx_android_falcon_sale;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.util.UUID;

import rallalin.com.amyx_android_falcon_sale.activities.SyncActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.WarehouseProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** J41-J45: sync, downloads, catalog display settings, their import/export, error log; behind a granted licence. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SyncAndSettingsTest {

    private static final String STOCK_ITEM_ID = "d5e6f7a8-3b4c-4d5e-9f60-7a8b9c0d1e01";
    private static final String WAREHOUSE_ID = "f2a3b4c5-8d9e-4f0a-b1c2-3d4e5f6a7b01";

    @Before
    public void setUp() {
        ShadowLog.stream = System.out;
        Fixture.resetSession();
    }

    /** The account logged in, its licence granted, the way the sync screen is reached. */
    private static StandInServer loggedIn() throws Exception {
        StandInServer server = Fixture.server();
        Fixture.accountLogin();
        Fixture.grantLicence(Fixture.CATALOG_APPLICATION);
        return server;
    }

    @Test
    public void syncButtonsPullTheServerDataAndPushWhatTheDeviceMade() throws Exception {
        StandInServer server = loggedIn();
        Context context = Fixture.context();
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();

        Client client = new Client();
        client.setClientId(UUID.randomUUID().toString());
        client.setCompanyId(AccountManager.companyId);
        client.setName("Cliente del dispositivo");
        new ClientProvider(context).Insert(client, false);

        Fixture.touch(sync.findViewById(R.id.syncActivity_imgBtnStockItems));
        Fixture.await(() -> new StockItemProvider(context).GetByPK(STOCK_ITEM_ID) != null, 30000);
        Fixture.touch(sync.findViewById(R.id.syncActivity_imgBtnWarehouses));
        Fixture.await(() -> new WarehouseProvider(context).GetByPK(WAREHOUSE_ID) != null, 30000);
        Fixture.touch(sync.findViewById(R.id.syncActivity_imgBtnClients));
        Fixture.await(() -> server.rows("Clients").stream()
                .anyMatch(row -> client.getClientId().equals(row.get("clientId").getAsString())), 30000);
        assertEquals("Cliente del dispositivo", new ClientProvider(context).GetByPK(client.getClientId()).getName());
    }
}
