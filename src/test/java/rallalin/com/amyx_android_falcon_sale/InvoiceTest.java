package rallalin.com.amyx_android_falcon_sale;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import rallalin.com.amyx_android_falcon_sale.activities.CaptureSignaturePopupActivity;
import rallalin.com.amyx_android_falcon_sale.activities.InvoiceMainActivity;
import rallalin.com.amyx_android_falcon_sale.activities.SyncActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountSettingValueProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.OrderProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingValue;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Order;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38 orders built and created on the invoice screen, J39 its extras; behind the falconSale licence. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InvoiceTest {

    @Before
    public void setUp() {
        Fixture.resetSession();
    }

    @Test
    public void orderIsCheckedBuiltSignedStoredAndPushed() throws Exception {
        StandInServer server = Fixture.server();
        InvoiceMainActivity activity = openInvoiceScreen("invoiceMain_isSignatureActivated");
        Button create = activity.findViewById(R.id.invoiceMainFragment_btnCreateInvoice);

        Fixture.touch(create);
        assertEquals(activity.getString(R.string.invoiceMainActivity_msg_clientRequiredToInvoice), dialogMessage());

        Fixture.touch(activity.findViewById(R.id.invoiceClientFragment_btnSearch));
        assertEquals(activity.getString(R.string.invoiceClientsFragment_msg_mustAddInfoToSearch), ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.invoiceClientFragment_txtSearchClient)).setText("esquina");
        activity.findViewById(R.id.invoiceClientFragment_btnSearch).performClick();
        ListView clients = activity.findViewById(R.id.invoiceClientsFragment_lvClients);
        Fixture.await(() -> clients.getAdapter() != null && clients.getAdapter().getCount() == 1, 10000);
        click(clients, 0);
        Fixture.await(() -> "Ferretería La Esquina".equals(text(activity, R.id.invoiceClientFragment_txtClientName)), 10000);

        Fixture.touch(create);
        assertEquals(activity.getString(R.string.invoiceMainActivity_msg_stockItemRequiredToRegisterInvoice), dialogMessage());

        activity.findViewById(R.id.invoiceMainFragment_btnSearch).performClick();
        assertEquals(activity.getString(R.string.invoiceMainActivity_msg_enterInfoToSearch), ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.invoiceMainFragment_txtSearch)).setText("martillo");
        activity.findViewById(R.id.invoiceMainFragment_btnSearch).performClick();
        ListView lines = activity.findViewById(R.id.invoiceMainFragment_lvStockItems);
        Fixture.await(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1, 10000);
        shadowOf(lines).populateItems();
        View line = lines.getChildAt(0);
        Fixture.touch(line.findViewById(R.id.invoiceDetailStockItemsTemplate_ImgPlus));
        Fixture.touch(line.findViewById(R.id.invoiceDetailStockItemsTemplate_ImgPlus));
        // 2 x 6500 plus 13 % taxes
        Fixture.await(() -> text(activity, R.id.invoiceMainFragment_txtTotalToPay).replaceAll("[^0-9]", "").startsWith("14690"), 10000);

        Fixture.touch(create);
        Dialog comment = ShadowDialog.getLatestDialog();
        editText(comment.getWindow().getDecorView()).setText("Entregar por la tarde");
        ((android.app.AlertDialog) comment).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000);

        Intent signature = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureSignaturePopupActivity.class.getName(), signature.getComponent().getClassName());
        CaptureSignaturePopupActivity popup = Robolectric.buildActivity(CaptureSignaturePopupActivity.class, signature).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        Fixture.touch(root.getChildAt(1));
        ViewGroup buttons = (ViewGroup) root.getChildAt(2);
        buttons.getChildAt(2).performClick();
        assertTrue(popup.isFinishing());
        shadowOf(activity).receiveResult(signature, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());

        OrderProvider orders = new OrderProvider(Fixture.context());
        Fixture.await(() -> server.rows("Orders").stream().anyMatch(o -> "Entregar por la tarde".equals(str(o, "comment"))), 30000);
        JsonObject pushed = server.rows("Orders").stream().filter(o -> "Entregar por la tarde".equals(str(o, "comment"))).findFirst().get();
        assertEquals("6a1f0c3e-7d2b-4e9a-8c51-0f3e2d1c0b01", str(pushed, "clientId"));
        assertEquals(1, pushed.getAsJsonArray("orderDetails").size());
        Order stored = orders.GetByPK(str(pushed, "orderId"));
        Fixture.await(() -> str(pushed, "orderNumber").equals(orders.GetByPK(str(pushed, "orderId")).getOrderNumber()), 10000);
        assertNotNull(stored);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The invoice screen as the user login opens it for the falconSale licence: the account logged in, the licence
     * granted, the data of a sync-all with the stand-in, the user's session, and the given account settings on.
     */
    static InvoiceMainActivity openInvoiceScreen(String... settingsOn) throws Exception {
        Fixture.accountLogin();
        AccountManager.license = Fixture.grantLicence(Fixture.SALE_APPLICATION);
        AccountManager.CatalogId(Fixture.context());
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SyncActivity.syncAll(host, new CustomTelephonyManager().GetUUID(host), false, false, false);
        String finished = host.getString(R.string.apiSyncProvider_msg_syncFinished);
        Fixture.await(() -> dialogMessage().startsWith(finished), 60000);
        for (String setting : settingsOn) {
            AccountSettingValue value = new AccountSettingValue();
            value.setAccountSettingId(AccountManager.accountId);
            value.setSettingValueId(setting);
            value.setSettingValue("true");
            value.setSettingValueType("boolean");
            new AccountSettingValueProvider(Fixture.context()).Update(value);
        }
        AccountManager.Username(Fixture.context(), "vendedor1");
        SessionManager.catalogSettingDefault = new CatalogSettingDefault(host, AccountManager.catalogId);
        InvoiceMainActivity activity = Robolectric.buildActivity(InvoiceMainActivity.class).setup().get();
        Fixture.await(() -> ((ListView) activity.findViewById(R.id.invoiceMainFragment_lvStockItems)).getAdapter() != null, 10000);
        return activity;
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
