/*
 * Drives start-up and account login under Robolectric with a paused main looper. Activities are
 * built and set up by hand, and started intents are read from their shadows instead of being
 * launched. Each test first resets the session through Fixture. The first test follows the splash
 * screen to the login screen; the second reaches the account screen through Fixture.accountLogin
 * and reads back what the login stored.
 */
package rallalin.com.amyx_android_falcon_sale;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import rallalin.com.amyx_android_falcon_sale.activities.AccountFragmentActivity;
import rallalin.com.amyx_android_falcon_sale.activities.AccountLoginActivity;
import rallalin.com.amyx_android_falcon_sale.activities.SplashScreenActivity;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Start and account login, run the way a user runs them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartAndAccountTest {

    @Before
    public void setUp() {
        Fixture.resetSession();
    }

    @Test
    public void freshInstallStartsOnTheAccountLogin() throws Exception {
        Fixture.server();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash screen starts its next activity asynchronously, so the test polls
        // peekNextStartedActivity, which leaves the intent in place, for up to 5000 ms before
        // getNextStartedActivity takes it.
        Fixture.await(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), next.getComponent().getClassName());
        // Building the login screen from the splash's own intent keeps any extras the splash put
        // on it.
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class, next).setup().get();
        assertEquals("Entrar", ((TextView) login.findViewById(R.id.accountLoginActivity_btnEnter)).getText().toString());
        assertEquals("Cuenta", ((TextView) login.findViewById(R.id.accountLoginActivity_lbAccountTitle)).getText().toString());
    }

    @Test
    public void accountLoginStoresTheAccountCompanyAndCatalog() throws Exception {
        AccountLoginActivity activity = Fixture.accountLogin();
        assertEquals(AccountFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first company stored for the account and the first catalog stored for that company
        // must carry the Fixture ids the login brought down.
        assertEquals(Fixture.COMPANY_ID, new CompanyProvider(Fixture.context()).GetAll(Fixture.ACCOUNT_ID).get(0).getCompanyID());
        assertEquals(Fixture.CATALOG_ID, new CatalogProvider(Fixture.context()).GetAll(Fixture.COMPANY_ID).get(0).getCatalogID());
    }
}
