package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGPSTracker;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserTrackByClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.UserTrackByClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import java.util.Date;
import java.util.UUID;

public class CatalogMainBaseActivity extends SlidingFragmentActivity {
	private static String LOG_TAG = "CatalogMainBaseActivity";
	private static CustomError log;
	
	public static void insertGPSPositionToUserTrackByClient(final String userTrackDataTypeId, final Activity activity, final ClientProvider clProvider, final TextView txtVisitRegisted, final Button btnComment, final Button btnLeave, final boolean isRefreshInvoiceInfoClient)
   	{
   		UserTrackByClient entity;
   		
       	try
           {   			
       		Client clientesByContratadoEntity = clProvider.GetSelectedToBuy(AccountManager.companyId);
       		AccountSettingDefault entityAccountSetting =  new AccountSettingDefault(activity,AccountManager.accountId);
       		    
           	//Si ya tiene registro de GPS para esa visita ya no permitir colocar punto
       		boolean isComplyConditionToSetGPS = ((clientesByContratadoEntity.getUserTrackByClientId() == null && userTrackDataTypeId.equals(new EnumAndConst().registerInVisitClient)) 
       			|| (clientesByContratadoEntity.getUserTrackByClientIdLeave() == null && userTrackDataTypeId.equals(new EnumAndConst().registerOutVisitClient))); 
           	if(isComplyConditionToSetGPS)
           	{
           		CustomGPSTracker gps = new CustomGPSTracker(activity);
           		
           		// Check if GPS enabled        
        		if(gps.canGetLocation()){
        			
        			double latitude = gps.getLatitude();
        			double longitude = gps.getLongitude();
        			
        			// A fix of exactly 0,0 is treated as no position. Nothing is stored and the
        			// user only sees a toast. A point with just one zero coordinate is still
        			// saved.
        			if(latitude == 0.0 && longitude == 0)
        			{
        				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontGetGpsPosition), Toast.LENGTH_LONG).show();
        			}        			
	        		else if( entityAccountSetting.getClientManager_isClientNameCaptureActivated(clientesByContratadoEntity.getName()) 
	        				&&  (SessionManager.clientNameToCapture == null || SessionManager.clientNameToCapture.equals("")))
        			{
	        			insertGPSPositionClientNameCapturedToUserTrackByClient(userTrackDataTypeId,
								activity,
								clProvider, 
								txtVisitRegisted, 
								btnComment, 
								btnLeave,
								isRefreshInvoiceInfoClient);
        			}
        			else					
        			{	        			
	        			entity = new UserTrackByClient();
	        			entity.setUsername(AccountManager.username);
	        			entity.set__uuidTransaction(new CustomTelephonyManager().GetUUID(activity));
	        			entity.setClientId(clientesByContratadoEntity.getClientId());
	        			entity.setUserTrackByClientId(UUID.randomUUID().toString());
	        			entity.setCompanyId(AccountManager.companyId);
	        			entity.setDateTime(new Date());
	        			// The double is narrowed to float through its string form, which keeps
	        			// about 7 significant digits. For example, -12.0464318 is stored as
	        			// roughly -12.046432.
	        			entity.setLatitude(Float.parseFloat(String.valueOf(latitude)));
	        			entity.setLongitude(Float.parseFloat(String.valueOf(longitude)));
	        			entity.setUserTrackDataTypeId(userTrackDataTypeId);
	        			entity.setComment("");
		    			
	        			// The record is inserted with an empty comment first. The comment dialog
	        			// below updates that same record, so the point is kept even if no comment
	        			// is typed.
	        			new UserTrackByClientProvider(activity.getApplicationContext()).Insert(entity);
		    		
		    			btnComment.setText(activity.getString(R.string.catalogMainBaseActivity_msg_comments));
		    		
		    			if(userTrackDataTypeId.equals(new EnumAndConst().registerOutVisitClient))
		    			{
		    				txtVisitRegisted.setText(activity.getString(R.string.catalogMainBaseActivity_msg_visitOutRegisted));
	         				btnLeave.setText(activity.getString(R.string.catalogMainBaseActivity_msg_commentOut));		    				
		    			}
		    			else
		    			{
		    				txtVisitRegisted.setText(activity.getString(R.string.catalogMainBaseActivity_msg_visitRegisted));
		    				if(SessionManager.isPhone(activity.getApplicationContext())){
		    					btnLeave.setText(activity.getString(R.string.catalogMainBaseActivity_msg_out));
		    				}else{
		    					btnLeave.setText(activity.getString(R.string.catalogMainBaseActivity_msg_outPhone));	
		    				}	
		    			}		    		
		    			
		    			// The leave button only shows when the account setting asks for a GPS
		    			// point on leaving.
		    			if(entityAccountSetting.getIsClientManager_isGpsToLeaveActivated()) 
			    			btnLeave.setVisibility(View.VISIBLE);
			    		else
			    			btnLeave.setVisibility(View.GONE);			    			
		    			
		    			// This is the overload that edits an existing record. Cancelling it still
		    			// triggers a sync with the empty comment.
		    			includeCommentToUserTrackByClient(activity, entity, entity.getComment());
        			}        			
        		}else{
                         // Can't get location.
                         // GPS or network is not enabled.
                         // Ask user to enable GPS/network in settings.
        			try{
        				// If the settings prompt itself fails, the user gets a plain message
        				// asking to enable GPS by hand.
        				gps.showSettingsAlert();
        			}catch(Exception ex){
        				CustomMsg.showMsg(activity, activity.getString(R.string.customGpsTracker_msg_gps), 
            					activity.getString(R.string.customGpsTracker_msg_gpsNotActiveDoitManually));
        			}
        		}
           	}
           	else
           	{
           		btnComment.setText(activity.getString(R.string.catalogMainBaseActivity_msg_comments));
           		
           		// If the type is neither entry nor leave, entity stays null and the branch does
           		// nothing beyond relabelling the comment button.
           		entity = null;
           		if(userTrackDataTypeId.equals(new EnumAndConst().registerInVisitClient))       			
           			entity = new UserTrackByClientProvider(activity.getApplicationContext()).GetByPK(clientesByContratadoEntity.getUserTrackByClientId());
           		if(userTrackDataTypeId.equals(new EnumAndConst().registerOutVisitClient)) 
           			entity = new UserTrackByClientProvider(activity.getApplicationContext()).GetByPK(clientesByContratadoEntity.getUserTrackByClientIdLeave());
           		
	        	if(entity != null)
	        	{
	        		// The same name rule as above applies. The name is collected first, and the
	        		// comment dialog follows from that dialog.
	        		if( entityAccountSetting.getClientManager_isClientNameCaptureActivated(clientesByContratadoEntity.getName()) 
	        				&&  (SessionManager.clientNameToCapture == null || SessionManager.clientNameToCapture.equals("")))
        			{
	        			updateClientNameToUserTrackByClient(activity, entity, entity.getComment(),
								clientesByContratadoEntity.getClientId(),
								isRefreshInvoiceInfoClient);
        			}
	        		else
	        		{
	        			updateCommentToUserTrackByClient(activity, entity, entity.getComment(), 
	        					clientesByContratadoEntity.getClientId(), 
	        					entityAccountSetting.getClientManager_isClientNameCaptureActivated(clientesByContratadoEntity.getName()),
								isRefreshInvoiceInfoClient);
	        		}
	        	}	        	
           	}           
           	
           }catch(Exception ex){
       	    // Any failure in the steps above ends here, and the exception message is shown to the
       	    // user as a toast.
       	    log.RegError(ex,"btnInsertGpsPoint.onClick");
       	    Toast.makeText(activity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
           }    
   	}
	
	public static void updateClientNameToUserTrackByClient(final Activity activity, final UserTrackByClient entity, final String comment, final String contratadoId, final boolean isRefreshInvoiceInfoClient){
		 
		final EditText input = new EditText(activity);
		input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		
		new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.catalogMainBaseActivity_msg_clientName))
        .setMessage(activity.getString(R.string.catalogMainBaseActivity_msg_insertClientName))
        .setView(input)
        .setPositiveButton(activity.getString(R.string.catalogMainBaseActivity_msg_acept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	try{
            		String helperValue = "";
            		if(input.getText() != null) 
            			helperValue = input.getText().toString();
            		// An empty name only shows a toast. The standard dialog button has already
            		// closed the dialog, so nothing is saved and the user must start again.
            		if(helperValue.equals(""))
            			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_clientNameRequired), Toast.LENGTH_LONG).show();
            		else
            		{
            			// The name is kept in the session before continuing, so later checks of
            			// this field see it set and skip the name prompt.
            			SessionManager.clientNameToCapture = helperValue;
            			if(isRefreshInvoiceInfoClient)
            				new InvoiceMainActivity.loadInfo(activity).execute();
            			updateCommentToUserTrackByClient(activity, entity, comment,
								contratadoId,
								true,
								isRefreshInvoiceInfoClient);
            		}    
            		
            	}catch(Exception ex){
            		log.RegError(ex,"updateClientNameToUserTrackByClient.setOnClickListener");
            	}
            }
        }).setNegativeButton(activity.getString(R.string.catalogMainBaseActivity_msg_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        }).show();
	}

	
	public static void includeClientNameToUserTrackByClient(final String userTrackDataTypeId, final Activity activity, final String contratadoId, final double latitude, final double longitude, final boolean isRefreshInvoiceInfoClient){
		 
		final EditText input = new EditText(activity);
		input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		
		new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.catalogMainBaseActivity_msg_clientName))
        .setMessage(activity.getString(R.string.catalogMainBaseActivity_msg_insertClientName))
        .setView(input)
        .setPositiveButton(activity.getString(R.string.catalogMainBaseActivity_msg_acept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	try{
            		String helperValue = "";
            		if(input.getText() != null) 
            			helperValue = input.getText().toString();
            		if(helperValue.equals(""))
            			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_clientNameRequired), Toast.LENGTH_LONG).show();
            		else
            		{
            			SessionManager.clientNameToCapture = helperValue;
            			if(isRefreshInvoiceInfoClient)
            				new InvoiceMainActivity.loadInfo(activity).execute();
            			// This overload does not take the refresh flag, so the sync it triggers
            			// never reloads the main screen.
            			includeCommentToUserTrackByClient(userTrackDataTypeId, activity, contratadoId, latitude, longitude);
            		}    
            	}catch(Exception ex){
            		log.RegError(ex,"updateClientNameToUserTrackByClient.setOnClickListener");
            	}
            }
        }).setNegativeButton(activity.getString(R.string.catalogMainBaseActivity_msg_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        }).show();
	}


	/**
	 * With a network, syncing is handed to SyncActivity. Without one, the records stay local, and
	 * this method only handles the leave reset and the return to the main screen.
	 */
	public static void syncUserTrackByClients(Activity activity, boolean isRefreshInvoiceInfoClient, String eventCalling)
	{
		if(CustomNetwork.isNetworkAvailable(activity.getApplicationContext()))
		{
			try {				
				SyncActivity.syncUserTrackByClients(activity, new CustomTelephonyManager().GetUUID(activity), isRefreshInvoiceInfoClient, eventCalling);
			} catch (Exception e) {
				new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(e,"syncUserTrackByClients");
			}    	  				
		}
		else
		{        						
			//Se limpia el sync todo y se reset app si se termino los registros GPS de salida
			try {
		        // eventCalling is compared as a track type id. A leave event with GPS-to-leave on
		        // clears every client's to-buy selection and resets the app.
		        if(eventCalling.equals(new EnumAndConst().registerOutVisitClient))
		        {
		        	AccountSettingDefault entityAccountSetting =  new AccountSettingDefault(activity,AccountManager.accountId);
		        	if(entityAccountSetting.getIsClientManager_isGpsToLeaveActivated()) 
		        	{	
		        		new ClientProvider(activity.getApplicationContext()).ClearAllIsToBuy(AccountManager.companyId);
		    			SessionManager.resetApplication(activity);
		        	}
		    	}   
			} catch (Exception e) {
				new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(e,"syncUserTrackByClients");
			}
		    	
			// This runs even if the reset above failed, because that exception is caught and only
			// logged.
			if(isRefreshInvoiceInfoClient)
			{
				AccountSettingDefault entityAccountSetting =  new AccountSettingDefault(activity,AccountManager.accountId);
				if(entityAccountSetting.getInvoiceMain_isClientGPSSelectedActivatedToLoginAndDoInvoice()){
					
					// The screen that opens depends on the licensed application. If the id matches
					// neither constant, nothing is started and the activity stays open.
					if(AccountManager.license.getApplicationId().equals(
						new EnumAndConst().catalogApplication)){
							// The catalog settings are reloaded before CatalogMainActivity starts,
							// since the dialogs here read their typeface from them.
							SessionManager.catalogSettingDefault =  new CatalogSettingDefault(activity,AccountManager.catalogId);
			    			
							activity.startActivity(new Intent(activity.getApplicationContext(),CatalogMainActivity.class));
			    			activity.finish();
					}	
			    				    		
					if(AccountManager.license.getApplicationId().equals(
						new EnumAndConst().falconSaleApplication)){
				    		
							activity.startActivity(new Intent(activity.getApplicationContext(),InvoiceMainActivity.class));
				    		activity.finish();
					}	
				}
			}
		}
	}
	
	public static void updateCommentToUserTrackByClient(final Activity activity, final UserTrackByClient userTrackByClient, final String comment, final String contratadoId, final boolean isClientNameCaptureActivated, final boolean isRefreshInvoiceInfoClient)
	{
		final EditText input = new EditText(activity);
		input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setText(comment);
		
		new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.catalogMainBaseActivity_msg_comments))
        .setMessage(activity.getString(R.string.catalogMainBaseActivity_msg_insertComments))
        .setView(input)
        .setPositiveButton(activity.getString(R.string.catalogMainBaseActivity_msg_updater), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	try{
            		String helperValue = "";
            		if(input.getText() != null)
            			helperValue = input.getText().toString();
		    		// This edits the comment of the existing record, then syncs with no refresh
		    		// and with the record's own type.
		    		new UserTrackByClientProvider(activity.getApplicationContext()).UpdateComments(userTrackByClient, helperValue);
		    		
		    		//Si se puso los pins 
		    		syncUserTrackByClients(activity, false, userTrackByClient.getUserTrackDataTypeId());		    		
            	}catch(Exception ex){
            		log.RegError(ex,"updateCommentToUserTrackByClient.setOnClickListener");
            	}
            }
        }).setNegativeButton(activity.getString(R.string.catalogMainBaseActivity_msg_newRecord), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	
            	// The "new record" button ignores the existing record and takes a fresh fix to
            	// create another record of the same type for this client.
            	CustomGPSTracker gps = new CustomGPSTracker(activity);
            	
            	// Check if GPS enabled        
        		if(gps.canGetLocation()){
        			
        			double latitude = gps.getLatitude();
        			double longitude = gps.getLongitude();
        			
        			if(latitude == 0.0 && longitude == 0)
        			{
        				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontGetGpsPosition), Toast.LENGTH_LONG).show();
        			}
        			else
        			{
            			try{
            				// The session name is cleared so a new record never reuses the name
            				// captured for the previous one.
            				SessionManager.clientNameToCapture = null;
            				if(isClientNameCaptureActivated)
								includeClientNameToUserTrackByClient(userTrackByClient.getUserTrackDataTypeId(), 
							    		activity, 
							    		contratadoId,						    		
							    		latitude, 
							    		longitude,
							    		isRefreshInvoiceInfoClient);
            				else
            					includeCommentToUserTrackByClient(userTrackByClient.getUserTrackDataTypeId(), 
							    		activity, 
							    		contratadoId,						    		
							    		latitude, 
							    		longitude);
            			}catch(Exception ex){
            				log.RegError(ex,"updateCommentToUserTrackByClient");
            			}
        			}
        		}
        		else
        		{
                     // Can't get location.
                     // GPS or network is not enabled.
                     // Ask user to enable GPS/network in settings.
        			try{
        				gps.showSettingsAlert();
        			}catch(Exception ex){
        				CustomMsg.showMsg(activity, activity.getString(R.string.customGpsTracker_msg_gps), 
            					activity.getString(R.string.customGpsTracker_msg_gpsNotActiveDoitManually));
        			}        			
        		}            	
            }
        }).show();		
	}
	
	/**
	 * Cancelling this dialog writes nothing. Accepting inserts the record with an empty comment
	 * and then writes the typed text in a second update.
	 */
	public static void includeCommentToUserTrackByClient(final String userTrackDataTypeId, final Activity activity, final String contratadoId, final double latitude, final double longitude)
	{
		final EditText input = new EditText(activity);
		input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		
		new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.catalogMainBaseActivity_msg_comments))
        .setMessage(activity.getString(R.string.catalogMainBaseActivity_msg_insertComments))
        .setView(input)
        .setPositiveButton(activity.getString(R.string.catalogMainBaseActivity_msg_acept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	try{
            		UserTrackByClient entity = new UserTrackByClient();
        			entity.setUsername(AccountManager.username);
        			entity.set__uuidTransaction(new CustomTelephonyManager().GetUUID(activity));
        			entity.setClientId(contratadoId);
        			// Every record gets its own random id, so repeated "new record" choices never
        			// collide.
        			entity.setUserTrackByClientId(UUID.randomUUID().toString());
        			entity.setCompanyId(AccountManager.companyId);
        			entity.setDateTime(new Date());
        			entity.setLatitude(Float.parseFloat(String.valueOf(latitude)));
        			entity.setLongitude(Float.parseFloat(String.valueOf(longitude)));
        			entity.setUserTrackDataTypeId(userTrackDataTypeId);
        			entity.setComment("");
	    			
        			new UserTrackByClientProvider(activity.getApplicationContext()).Insert(entity);	
        			
        			//Ahora editar comentarios
            		String helperValue = "";
            		if(input.getText() != null)
            			helperValue = input.getText().toString();
		    		new UserTrackByClientProvider(activity.getApplicationContext()).UpdateComments(entity, helperValue);		    		
		    		
		    		syncUserTrackByClients(activity, false, entity.getUserTrackDataTypeId());
            		
            	}catch(Exception ex){
            		log.RegError(ex,"includeCommentToUserTrackByClient.setOnClickListener");
            	}
            }
        }).setNegativeButton(activity.getString(R.string.catalogMainBaseActivity_msg_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        }).show();		
	}
	
	/**
	 * This is for office records. The caller's entity is changed in place: its comment and type
	 * are set here before it is inserted.
	 */
	public static void includeCommentToUserTrackByClientOffice(final Activity activity, final UserTrackByClient entity)
	{
		try{			
			final EditText input = new EditText(activity);
			input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
			input.setInputType(InputType.TYPE_CLASS_TEXT);
				
			final AlertDialog alertDialog = new AlertDialog.Builder(activity)
			        .setTitle(activity.getString(R.string.catalogMainBaseActivity_msg_comments))
			        .setMessage(activity.getString(R.string.catalogMainBaseActivity_msg_insertComments))
			        .setView(input)
			        .setCancelable(false)
			        .setPositiveButton(activity.getString(R.string.catalogMainBaseActivity_msg_acept), null)
			        .setNegativeButton(activity.getString(R.string.catalogMainBaseActivity_msg_cancel), null)
			        .create();
			// The dialog buttons exist only once the dialog is shown. Replacing their listeners
			// here stops the default auto-dismiss, so an empty comment can be rejected without
			// closing the dialog.
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
	
			    @Override
			    public void onShow(DialogInterface dialog) {
	
			        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			        button.setOnClickListener(new View.OnClickListener() {
	
			            @Override
			            public void onClick(View view) {
			            	try{
			            		String helperValue = "";
			            		if(input.getText() != null)
			            			helperValue = input.getText().toString();
			            		// An office record is only inserted with a non-empty comment.
			            		// Otherwise a toast asks for one and the dialog stays open.
			            		if(helperValue.length() > 0) 
			            		{
			            			entity.setComment(helperValue);
			            			// The type is always forced to office, whatever the entity
			            			// held before.
			            			entity.setUserTrackDataTypeId(new EnumAndConst().registerOffice);
			            			new UserTrackByClientProvider(activity.getApplicationContext()).Insert(entity);
	
				                    //Dismiss once everything is OK.
				                    alertDialog.dismiss();
				                    
				                    //Si se puso los pins 
				                    syncUserTrackByClients(activity, true, entity.getUserTrackDataTypeId());
			            		} 
			            		else
			            			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_commentRequired), Toast.LENGTH_LONG).show();
			            	}catch(Exception ex){
			            		new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(ex,"includeCommentToUserTrackByClient.setOnClickListener");
			            	}
			            }
			        });
	
			        Button button2 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			        button2.setOnClickListener(new View.OnClickListener() {
	
			            @Override
			            public void onClick(View view) {
			            	alertDialog.dismiss();
			            }
			        });    
			    }
			});		
	
			alertDialog.show();
		}catch(Exception ex){
			new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(ex,"includeCommentToUserTrackByClientOffice");
 	    }
	}
	
	
	/**
	 * This edits the comment of a record that has just been inserted. Both buttons end in a sync,
	 * so the point is sent whether or not a comment is added.
	 */
	public static void includeCommentToUserTrackByClient(final Activity activity, final UserTrackByClient entity, final String comment)
	{
		final EditText input = new EditText(activity);
		input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setText(comment);
		
		new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.catalogMainBaseActivity_msg_comments))
        .setMessage(activity.getString(R.string.catalogMainBaseActivity_msg_insertComments))
        .setView(input)
        .setPositiveButton(activity.getString(R.string.catalogMainBaseActivity_msg_acept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	try{            		
            		String helperValue = "";
            		if(input.getText() != null)
            			helperValue = input.getText().toString();
		    		new UserTrackByClientProvider(activity.getApplicationContext()).UpdateComments(entity, helperValue);
		    		
		    		syncUserTrackByClients(activity, false, entity.getUserTrackDataTypeId());		    		
            	}catch(Exception ex){
            		log.RegError(ex,"includeCommentToUserTrackByClient.setOnClickListener");
            	}
            }
        }).setNegativeButton(activity.getString(R.string.catalogMainBaseActivity_msg_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// Cancel still syncs, so the record goes out with the comment it already has.
            	syncUserTrackByClients(activity, false, entity.getUserTrackDataTypeId());
            }
        }).show();				
	}
	
}
