/*
 * Shows the master login form, where an email and password are entered and sent to the server for
 * authentication. When the Enter button is released, the code checks connectivity and requires
 * both fields to be non-empty. It then hashes the upper-cased password with CustomSha256 and
 * starts APIMasterProvider.Authenticate with the activity, the email and the hash. Validation
 * problems appear as toasts, and other failures are logged with a generic message. Going back, by
 * the back key or the menu, opens either LoginDefaultActivity or LoginActivity according to the
 * default catalog setting and then closes this screen; the menu can also open the error viewer.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomSha256;
import rallalin.com.amyx_android_falcon_sale.webproviders.APIMasterProvider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MasterLoginActivity extends AppCompatActivity
{
    /**
     * These ids are shared by onCreateOptionsMenu, which creates the items, and
     * onOptionsItemSelected, which dispatches on them.
     */
    private static final int MENU_ERROR_ID = 0;
    private static final int MENU_BACK_ID = 1;
    private static final String LOG_TAG = "MasterLoginActivity";
    private CustomError log;

    /******************************************************************************************/
    //atras
    /******************************************************************************************/
    @Override
    public void onBackPressed()
    {
        Intent loginActivity;

        // Reads SessionManager.catalogSettingDefault, so that setting must be loaded before back
        // is pressed. When showDefaultLogin is true the default login opens, otherwise the regular
        // one does.
        if(SessionManager.catalogSettingDefault.getGeneralSetting_showDefaultLogin())
        {
            loginActivity = new Intent(this, LoginDefaultActivity.class);
        }
        else
        {
            loginActivity = new Intent(this, LoginActivity.class);
        }

        // The next login screen is started before super.onBackPressed lets the default back
        // handling close this activity.
        startActivity(loginActivity);

        super.onBackPressed();
    }

    /******************************************************************************************/
    //Ancestor base context
    /******************************************************************************************/
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase,"es"));
    }

    /******************************************************************************************/
    //Start Activity
    /******************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Log con la base de datos
        log = new CustomError(getApplicationContext(),LOG_TAG);
        SessionManager.setActivityTitle(this, this.getSupportActionBar());

        try
        {
            //Layout y orientacion segun si es telefono
            if(SessionManager.isPhone(getApplicationContext()))
            {
                // Phones get the phone layout and portrait lock, and other devices keep the
                // standard layout with free rotation.
                setContentView(R.layout.account_login_activity_phone);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else
            {
                setContentView(R.layout.account_login_activity);
            }

            try
            {
                // Tapping the background hides the soft keyboard using the email field's window
                // token. If this setup fails, the exception is ignored so the rest of onCreate
                // still runs.
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.accountLoginActivity_LinearLayout);
                linearLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //Esconder el soft keyboard
                        TextView txtEmail = (TextView)findViewById(R.id.accountLoginActivity_txtEmail);
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtEmail.getWindowToken(), 0);
                    }
                });
            }
            catch (Exception ex) {}

            CustomFindByView customFind = new CustomFindByView(this);
            customFind.getTextView_labelInfoMedium(R.id.accountLoginActivity_lblPassword);
            customFind.getTextView_labelInfoMedium(R.id.accountLoginActivity_lblEmail);

            customFind.getTextView_textInfoMedium(R.id.accountLoginActivity_txtPassword);
            customFind.getTextView_textInfoMedium(R.id.accountLoginActivity_txtEmail);

            customFind.getTextView_labelBoldLargeTitle(R.id.accountLoginActivity_lbAccountTitle);

            // Captured because inside the anonymous listener `this` refers to the listener, not
            // the activity.
            final Activity activity = this;
            final Button btnEnter = customFind.getButtonCustom(R.id.accountLoginActivity_btnEnter);
            // A touch listener drives the button. Pressing it turns it gray, releasing it submits
            // the form, and a cancel restores the background. Because every event is consumed, no
            // separate click event is delivered.
            btnEnter.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            //Cambia el background del boton al presionarlo
                            btnEnter.setBackgroundResource(R.color.gray);
                            btnEnter.invalidate();

                            break;
                        }
                        // This case has no break, so it falls through into ACTION_CANCEL and the
                        // normal background is restored after every release, whether or not the
                        // submission succeeded.
                        case MotionEvent.ACTION_UP:
                        {
                            try
                            {
                                if(!CustomNetwork.isNetworkAvailable(getApplicationContext()))
                                {
                                    throw new GeneralException(getString(R.string.masterLoginActivity_msg_conexionNotFound));
                                }

                                String password;
                                final String email;

                                TextView txtView = (TextView) findViewById(R.id.accountLoginActivity_txtEmail);
                                email = txtView.getText().toString();

                                txtView = (TextView) findViewById(R.id.accountLoginActivity_txtPassword);
                                password = txtView.getText().toString();

                                // Treats a null value, empty text or the literal text "null" as
                                // missing. For example, typing null as the email is rejected with
                                // the email-required message.
                                if(email == null || email.equals("null") || email.equals(""))
                                {
                                    throw new GeneralException(getString(R.string.masterLoginActivity_msg_emailRequired));
                                }

                                if(password == null || password.equals("null") || password.equals(""))
                                {
                                    throw new GeneralException(getString(R.string.masterLoginActivity_msg_passwordRequired));
                                }

                                //Encrip message
                                CustomSha256 sha256 = new CustomSha256(activity.getApplicationContext());
                                // The password is upper-cased before hashing, so "abc" and "ABC"
                                // give the same hash; only this hash is sent, while the email is
                                // sent unchanged.
                                password = sha256.Encript(password.toUpperCase());

                                //Enviar los datos al servidor para su verificación
                                new APIMasterProvider.Authenticate(activity, email, password).execute();
                            }
                            catch (GeneralException ex)
                            {
                                // A GeneralException carries one of the user-facing strings thrown
                                // above, and it is shown as a long toast without being logged.
                                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            catch (Exception ex)
                            {
                                // Any other exception is logged under the listener name, and the
                                // user sees the generic authentication message instead of the
                                // exception text.
                                log.RegError(ex, "btnEnter.setOnClickListener");
                                String msg = getString(R.string.masterLoginActivity_msg_autenticationNotFound);
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }
                        }
                        case MotionEvent.ACTION_CANCEL:
                        {
                            Button button = (Button) btnEnter;
                            button.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            button.invalidate();
                            break;
                        }
                    }

                    // Consumes every touch event on the button.
                    return true;
                }
            });
        }
        catch (Exception ex)
        {
            // Catches failures in layout and listener setup; the activity stays open with whatever
            // was set up before the failure.
            log.RegError(ex, "onCreate");
        }
    }

    /******************************************************************************************/
    //Create Menu
    /******************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // Both items use order 1.
        int id = MENU_ERROR_ID;
        MenuItem item = menu.add(Menu.NONE,id, 1, getString(R.string.masterLoginActivity_msg_bugs));
        item.setIcon(R.drawable.ic_action_bug);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        id = MENU_BACK_ID;
        item = menu.add(Menu.NONE,id, 1, getString(R.string.masterLoginActivity_msg_back));
        item.setIcon(R.drawable.ic_action_back);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    /******************************************************************************************/
    //Console Events
    /******************************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            int id = item.getItemId();

            switch (id)
            {
                case MENU_ERROR_ID:
                {
                    Intent loginActivity = new Intent(this, VisorErrorActivity.class);
                    startActivity(loginActivity);
                    break;
                }
                case MENU_BACK_ID:
                {
                    // The menu item routes through onBackPressed so it picks the same login screen
                    // as the back key.
                    onBackPressed();
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            log.RegError(ex,"onOptionsItemSelected");
            // Any exception during item handling shows this fixed message after it is logged.
            Toast.makeText(getApplicationContext(), getString(R.string.masterLoginActivity_msg_dontIdentifiedApps), Toast.LENGTH_LONG).show();
        }

        // True is returned for every item, including ids not handled by the switch.
        return true;
    }
}
