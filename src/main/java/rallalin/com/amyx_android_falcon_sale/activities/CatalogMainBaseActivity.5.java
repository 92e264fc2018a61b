package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGPSTracker;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.UserTrackByClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import java.util.Date;
import java.util.UUID;

/**
 * Base activity for the catalog screens, built on the sliding-menu fragment activity. The helpers
 * here are static and get the activity, provider and views as parameters, so they keep no
 * per-instance state.
 */
public class CatalogMainBaseActivity extends SlidingFragmentActivity {

    private static String LOG_TAG = "CatalogMainBaseActivity";
    private static CustomError log;
    private boolean isPhone;

     /**
      * Fills the more-options dialog for the client currently selected to buy in the active
      * company: client label, GPS and visit buttons, and the optional consignment, order history
      * and top-sale buttons, each shown only when its account setting is on. Only labels,
      * visibility and listeners are set here; the buttons act on release.
      */
     private static void setClientSelectedConfiguration(final Activity activity, Dialog dialog){

        final ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
        CustomFindByView cfbv = new CustomFindByView(dialog,activity);
        final AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);

        try{

            // A GeneralException raised anywhere in this block lands in the catch below, which
            // hides the three option sections instead of leaving them half filled.
            Client clientSelected = clientProvider.GetSelectedToBuy(AccountManager.companyId);


            //Cargamos la informacion del cliente
            TextView txtClientInfo1 = cfbv.getTextView_textInfoMedium(R.id.catalogMainMoreOptionLayout_txtClient);
            TextView txtUpdateGPSInfo1 = cfbv.getTextView_textInfoMedium(R.id.catalogMainMoreOptionLayout_txtUpdateGpsPosition);

            //Get Client Info
            txtUpdateGPSInfo1.setText("");
            txtClientInfo1.setText(clientSelected.getClientCode() + " - " + clientSelected.getName() );
            // Both coordinates must be non-zero for the client to count as located; a client with
            // either value at 0 shows as unregistered. The same test gates the GPS button further
            // down.
            if(clientSelected.getLatitude()!=0 && clientSelected.getLongitude()!=0){
                txtUpdateGPSInfo1.setText(activity.getString(R.string.catalogMainBaseActivity_msg_register));
            }

            //Manejar boton de actualizar latitud y longitud
            ((LinearLayout)dialog.findViewById(R.id.catalogMainMoreOptionLayout_llUpdateGpsPoint)).setVisibility(View.VISIBLE);
            ((LinearLayout)dialog.findViewById(R.id.catalogMainMoreOptionLayout_llInsertGpsPoint)).setVisibility(View.VISIBLE);
            ((LinearLayout)dialog.findViewById(R.id.catalogMainMoreOptionLayout_llMoreButtons)).setVisibility(View.VISIBLE);


            //Anotaciones del cliente selecccionado
            Button btnClientNotes = cfbv.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnNotes);
            // Returning true from ACTION_DOWN is what keeps the rest of the gesture coming to this
            // listener. The action runs on ACTION_UP wherever the finger is lifted, since no
            // bounds check is made, and ACTION_MOVE is ignored. Every button below follows the
            // same pattern.
            btnClientNotes.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {

                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.color.gray);
                            b.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            b.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            // Passes the client captured when the dialog was built, unlike the GPS
                            // button, which re-reads it on release.
                            setClientNotes(activity,clientSelected,null);

                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            b.invalidate();
                            break;
                        }
                    }

                    return true;
                }
            });



            //Ver si la consignación esta activado.
            if(accountSettingDefault.getClientManager_isConsignmentActivated()) {
                //Consignment activity
                Button btnConsignment = cfbv.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnConsignment);
                btnConsignment.setVisibility(View.VISIBLE);
                btnConsignment.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {

                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.color.gray);
                                b.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                b.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                try {

                                    // Each of these screens opens only with a network available;
                                    // without one a toast is shown and no screen starts. A failure
                                    // while starting is logged and its message shown as a toast.
                                    if (!CustomNetwork.isNetworkAvailable(activity.getApplicationContext())) {
                                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontConexion), Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent i = new Intent(activity.getApplicationContext(), ConsignmentActivity.class);
                                        activity.startActivity(i);
                                    }
                                } catch (Exception e1) {
                                    log.RegError(e1, "btnConsignment.onClick");
                                    Toast.makeText(activity.getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                b.invalidate();
                                break;
                            }
                        }

                        return true;
                    }
                });
            }else{
                Button btnConsignment = (Button)dialog.findViewById(R.id.catalogMainMoreOptionLayout_btnConsignment);
                btnConsignment.setVisibility(View.GONE);
            }


            //Order Detail History
            Button btnOrderDetailHistory = cfbv.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnOrderDetailHistory);
            if(accountSettingDefault.getClientManager_isOrderDetailHistoryActivated()) {
                //Order Detail History
                btnOrderDetailHistory.setVisibility(View.VISIBLE);
                // An empty setting keeps the text from the layout; a non-empty one replaces it.
                if(!accountSettingDefault.getClientManager_orderDetailHistoryBtnName().equals("")){
                    btnOrderDetailHistory.setText(accountSettingDefault.getClientManager_orderDetailHistoryBtnName());
                }
                btnOrderDetailHistory.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {

                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.color.gray);
                                b.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                b.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                try {

                                    if (!CustomNetwork.isNetworkAvailable(activity.getApplicationContext())) {
                                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontConexion), Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent i = new Intent(activity.getApplicationContext(), OrderDetailHistoryActivity.class);
                                        activity.startActivity(i);
                                    }
                                } catch (Exception e1) {
                                    log.RegError(e1, "btnOrderDetailHistory.onClick");
                                    Toast.makeText(activity.getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                b.invalidate();
                                break;
                            }
                        }

                        return true;
                    }
                });
            }else{
                btnOrderDetailHistory.setVisibility(View.GONE);
            }

            //Order Detail History Suggested
            Button btnOrderDetailHistorySuggested = cfbv.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnOrderDetailHistorySuggested);
            if(accountSettingDefault.getClientManager_isOrderDetailHistorySuggestedActivated()) {
                btnOrderDetailHistorySuggested.setVisibility(View.VISIBLE);
                if(!accountSettingDefault.getClientManager_orderDetailHistoryBtnName().equals("")){
                    btnOrderDetailHistorySuggested.setText(accountSettingDefault.getClientManager_orderDetailHistoryBtnName());
                }
                btnOrderDetailHistorySuggested.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {

                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.color.gray);
                                b.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                b.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                try {

                                    if (!CustomNetwork.isNetworkAvailable(activity.getApplicationContext())) {
                                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontConexion), Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent i = new Intent(activity.getApplicationContext(), OrderDetailHistorySuggestedActivity.class);
                                        activity.startActivity(i);
                                    }
                                } catch (Exception e1) {
                                    log.RegError(e1, "btnOrderDetailHistorySuggested.onClick");
                                    Toast.makeText(activity.getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                b.invalidate();
                                break;
                            }
                        }

                        return true;
                    }
                });
            }else{
                btnOrderDetailHistorySuggested.setVisibility(View.GONE);
            }

            //Stock item top sale
            Button btnStockItemTopSale = cfbv.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnStockItemTopSale);
            if(accountSettingDefault.getFalcon_isStockItemTopSaleActivated()) {
                btnStockItemTopSale.setVisibility(View.VISIBLE);
                if(!accountSettingDefault.getClientManager_orderDetailHistoryBtnName().equals("")){
                    btnStockItemTopSale.setText(accountSettingDefault.getClientManager_orderDetailHistoryBtnName());
                }
                btnStockItemTopSale.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {

                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.color.gray);
                                b.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                b.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                try {

                                    if (!CustomNetwork.isNetworkAvailable(activity.getApplicationContext())) {
                                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontConexion), Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent i = new Intent(activity.getApplicationContext(), StockItemTopSaleActivity.class);
                                        activity.startActivity(i);
                                    }
                                } catch (Exception e1) {
                                    log.RegError(e1, "btnStockItemTopSale.onClick");
                                    Toast.makeText(activity.getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                b.invalidate();
                                break;
                            }
                        }

                        return true;
                    }
                });
            }else{
                btnStockItemTopSale.setVisibility(View.GONE);
            }


             //Actualizar latitud y longitud del cliente
            final Button btnUpdateGpsPoint = cfbv.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnAUpdateGpsPoint);
            // The button is locked only when the setting is on and the client already has both
            // coordinates; otherwise it stays usable and a new fix replaces the stored one.
            if(accountSettingDefault.getFalcon_isClientGPSPointBtnDisableActivated()){
                if (clientSelected.getLatitude() != 0 && clientSelected.getLongitude() != 0) {
                    // Disabling matters beyond the look: Android passes touches to an
                    // OnTouchListener only while the view is enabled, so the listener set below
                    // never fires and the client's saved point cannot be overwritten from this
                    // dialog.
                    btnUpdateGpsPoint.setEnabled(false);
                    btnUpdateGpsPoint.setBackgroundColor(Color.LTGRAY);
                }
            }
            btnUpdateGpsPoint.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {

                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.color.gray);
                            b.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            b.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            try{
                                // Re-read the selected client at tap time instead of using the one
                                // captured when the dialog was built, so the coordinates land on
                                // the current selection with its latest stored fields.
                                Client clientSelected = clientProvider.GetSelectedToBuy(AccountManager.companyId);
                                CustomGPSTracker gps = new CustomGPSTracker(activity);

                                if(gps.canGetLocation()){
                                    double lat= gps.getLatitude();
                                    double lon = gps.getLongitude();

                                    // A fix of exactly 0,0 is treated as no fix, so nothing is
                                    // saved and the user is told no position was obtained.
                                    if(lat==0 && lon==0){
                                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_gpsDontPosition), Toast.LENGTH_LONG).show();
                                    }else{
                                        // Going double to String to float keeps the nearest float.
                                        // Near a longitude such as -77.04 the float step is 2^-17,
                                        // about 0.0000076 degrees or under 1 m, so almost all
                                        // precision is kept.
                                        clientSelected.setLatitude(Float.parseFloat(String.valueOf(lat)));
                                        clientSelected.setLongitude(Float.parseFloat(String.valueOf(lon)));

                                        //Guardar en la base de datos
                                        clientProvider.Update(clientSelected, false);
                                        // Reached only after Update returns; if saving throws, the
                                        // catch below reports it and the label keeps its previous
                                        // text.
                                        txtUpdateGPSInfo1.setText(activity.getString(R.string.catalogMainBaseActivity_msg_updated));
                                    }
                                }else{
                                    try{
                                        // If the settings prompt itself fails, fall back to a
                                        // plain message asking the user to turn GPS on manually.
                                        gps.showSettingsAlert();
                                    }catch (Exception ex2){
                                        CustomMsg.showMsg(activity, activity.getString(R.string.customGpsTracker_msg_gps),activity.getString(R.string.customGpsTracker_msg_gpsNotActiveDoitManually));
                                    }
                                }



                            }catch(Exception e1){
                                log.RegError(e1, "btnUpdateGpsPoint.onClick");
                                Toast.makeText(activity.getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
                            }


                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            b.invalidate();
                            break;
                        }
                    }
                    return true;
                }
            });


            //Insertar latitud y longitud del cliente en su visita
            final boolean isRefreshInvoiceInfoClient = false;
            final Button btnInsertGpsPointToLeave = cfbv.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnInsertGpsPointToLeave);
            final Button btnInsertGpsPoint = cfbv.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnInsertGpsPoint);
            final TextView txtInsertGpsPoint = cfbv.getTextView_textInfoMedium(R.id.catalogMainMoreOptionLayout_txtInsertGpsPosition);
            txtInsertGpsPoint.setText("");

            // Visit state drives the buttons. With no entry id only the register-visit button is
            // shown. With an entry id the leave button appears if the account allows it, and once
            // a leave id also exists both buttons switch to comment labels.
            if(clientSelected.getUserTrackByClientId()!=null){
                //Manejar botones de visitas de clientes
                if(accountSettingDefault.getIsClientManager_isGpsToLeaveActivated()) {
                    btnInsertGpsPointToLeave.setVisibility(View.VISIBLE);
                }else{
                    btnInsertGpsPointToLeave.setVisibility(View.GONE);
                }
                btnInsertGpsPoint.setText(activity.getString(R.string.catalogMainBaseActivity_msg_comments));

                if(clientSelected.getUserTrackByClientIdLeave()!=null){
                    txtInsertGpsPoint.setText(activity.getString(R.string.catalogMainBaseActivity_msg_visitOutRegisted));
                    btnInsertGpsPointToLeave.setText(activity.getString(R.string.catalogMainBaseActivity_msg_commentLeave));
                }else {
                    txtInsertGpsPoint.setText(activity.getString(R.string.catalogMainBaseActivity_msg_visitRegisted));
                    // Phones and other devices get different label strings for the same leave
                    // action.
                    if (SessionManager.isPhone(activity.getApplicationContext())) {
                        btnInsertGpsPointToLeave.setText(activity.getString(R.string.catalogMainBaseActivity_msg_out));
                    } else {
                        btnInsertGpsPointToLeave.setText(activity.getString(R.string.catalogMainBaseActivity_msg_Leave));
                    }
                }
            }else{
                //Manejar botones de visitas de clientes
                btnInsertGpsPointToLeave.setVisibility(View.GONE);
                btnInsertGpsPoint.setText(activity.getString(R.string.catalogMainBaseActivity_msg_visitRegisted));
            }

            // The listener is set even when the button is GONE; a hidden view receives no touches,
            // so it only acts when the visit has an entry and the setting shows the button.
            btnInsertGpsPointToLeave.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {

                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.color.gray);
                            b.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            b.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            // Registers with the visit-exit type. isRefreshInvoiceInfoClient is
                            // always false from this dialog, so no invoice info refresh is
                            // requested.
                            insertGPSPositionToUserTrackByClient(new EnumAndConst().registerOutVisitClient,activity,clientProvider,txtInsertGpsPoint,btnInsertGpsPoint, btnInsertGpsPointToLeave, isRefreshInvoiceInfoClient);

                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            b.invalidate();
                            break;
                        }
                    }
                    return true;
                }
            });

            btnInsertGpsPoint.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {

                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.color.gray);
                            b.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            b.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            // Registers with the visit-entry type; its label was set above to
                            // match the current visit state.
                            insertGPSPositionToUserTrackByClient(new EnumAndConst().registerInVisitClient,activity,clientProvider,txtInsertGpsPoint,btnInsertGpsPoint,btnInsertGpsPointToLeave,isRefreshInvoiceInfoClient);

                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            b.invalidate();
                            break;
                        }
                    }
                    return true;
                }
            });

        }catch(GeneralException ge){

            //Manejar boton de actualizar latitud y longitud
            ((LinearLayout)dialog.findViewById(R.id.catalogMainMoreOptionLayout_llUpdateGpsPoint)).setVisibility(View.INVISIBLE);
            ((LinearLayout)dialog.findViewById(R.id.catalogMainMoreOptionLayout_llInsertGpsPoint)).setVisibility(View.INVISIBLE);
            ((LinearLayout)dialog.findViewById(R.id.catalogMainMoreOptionLayout_llMoreButtons)).setVisibility(View.INVISIBLE);



        }catch (Exception ex){
            // Any other failure is only logged, and whatever was set up before it stays on screen
            // as it is.
            log.RegError(ex, "setClientSelectedConfiguration");
        }


    }




    /**
     * Asks for a client name before registering a visit. A non-empty name is kept in
     * SessionManager.clientNameToCapture and the registration goes on with the same arguments; an
     * empty one only shows a toast, and the dialog closes without registering. Whitespace counts
     * as a name, since only the empty string is rejected.
     */
    public static void insertGPSPositionClientNameCapturedToUserTrackByClient(final String userTrackDataTypeId, final Activity activity, final ClientProvider clientProvider, final TextView txtInsertGpsPoint, final Button btnInsertGpsPoint, final Button btnInsertGpsPointLeave, final boolean isRefreshInvoiceInfoClient){


        // Set an EditText view to get user input
        final EditText input = new EditText(activity);
        input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.catalogMainBaseActivity_msg_clientName))
                .setMessage(activity.getString(R.string.catalogMainBaseActivity_msg_insertClientName))
                .setView(input)
                .setPositiveButton(activity.getString(R.string.catalogMainBaseActivity_msg_acept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {

                            String clientName = "";
                            // getText is checked so a null result falls through to the empty-name
                            // message.
                            if(input.getText()!=null) {
                                clientName = input.getText().toString();
                            }

                            //Ver si se ingresó el clientName
                            if(clientName.equals("")){
                                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_clientNameRequired), Toast.LENGTH_LONG).show();
                            }else {

                                //Guardar en las propiedades de session
                                SessionManager.clientNameToCapture = clientName;

                                // The name is already in the session when the refresh is started,
                                // and the registration call follows from the same tap.
                                if(isRefreshInvoiceInfoClient){
                                    //refrescar informacion del cliente
                                    new InvoiceMainActivity.loadInfo(activity).execute();
                                }

                                insertGPSPositionToUserTrackByClient(userTrackDataTypeId,activity,clientProvider,txtInsertGpsPoint, btnInsertGpsPoint, btnInsertGpsPointLeave, isRefreshInvoiceInfoClient);
                            }
                        } catch (Exception e) {
                            log.RegError(e, "insertGPSPositionClientNameCapturedToUserTrackByClient.setOnClickListener");
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.catalogMainBaseActivity_msg_cancel), new DialogInterface.OnClickListener() {
                    // The builder dismisses the dialog on either button, so cancelling leaves the
                    // session name as it was.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                }).show();
    }



    /**
     * Registers an office visit at the current position for the given client. Builds a tracking
     * entry with a fresh random id, the signed-in user and company, the device time and an empty
     * comment, then hands it to includeCommentToUserTrackByClientOffice. Without a usable fix no
     * entry is built.
     */
    public static void insertGPSPositionToUserTrackByClientOffice(Activity activity, ClientProvider clientProvider, Client clientSelected){

        try{

            CustomGPSTracker gps = new CustomGPSTracker(activity);

            if(gps.canGetLocation()){
                double lat= gps.getLatitude();
                double lon = gps.getLongitude();

                // Same 0,0 rule as the client GPS button: it counts as no fix.
                if(lat==0 && lon==0){
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontGetGpsPosition), Toast.LENGTH_LONG).show();
                }else{
                    Float latitude = Float.parseFloat(String.valueOf(lat));
                    Float longitude = Float.parseFloat(String.valueOf(lon));

                    UserTrackByClient utbc = new UserTrackByClient();
                    utbc.setUsername(AccountManager.username);
                    utbc.set__uuidTransaction(new CustomTelephonyManager().GetUUID(activity));
                    utbc.setClientId(clientSelected.getClientId());
                    // A new random id on every call, so two taps build two distinct entries.
                    utbc.setUserTrackByClientId(UUID.randomUUID().toString());
                    utbc.setCompanyId(AccountManager.companyId);
                    utbc.setDateTime(new Date());
                    utbc.setLatitude(latitude);
                    utbc.setLongitude(longitude);
                    utbc.setComment("");

                    //include comment
                    includeCommentToUserTrackByClientOffice(activity, utbc);
                }
            }else{
                try{
                    gps.showSettingsAlert();
                }catch (Exception ex2){
                    // Shown when the GPS settings prompt cannot be opened, asking the user to
                    // enable GPS manually.
                    CustomMsg.showMsg(activity,activity.getString(R.string.catalogMainBaseActivity_msg_officeRegister),activity.getString(R.string.customGpsTracker_msg_gpsNotActiveDoitManually));
                }
            }

        }catch(Exception e1){
            // Logs through a CustomError made from this activity's context, then tells the user
            // the office registration failed.
            new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(e1, "insertGPSPositionToUserTrackByClientOffice.onClick...");
            CustomMsg.showMsg(activity,activity.getString(R.string.catalogMainBaseActivity_msg_officeRegister),activity.getString(R.string.catalogMainBaseActivity_msg_dontRegisterOffice));
        }


    }
}
