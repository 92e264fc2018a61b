package rallalin.com.amyx_android_falcon_sale.activities;
import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPriceProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPrice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import java.util.List;

/**
 * Holds static dialog builders that take the calling activity as a parameter, so they do not
 * depend on an instance of this class.
 */
public class CatalogMainBaseActivity extends SlidingFragmentActivity {

	private static String LOG_TAG="CatalogMainBaseActivity";

	private boolean isPhone;
	
	private static CustomError log;
	
	
	
	/**
	 * Builds and shows the "more options" dialog for the given activity. When start is true,
	 * leaving the dialog moves on to the main screen for the licensed application, after the visit
	 * check. When false, leaving only closes the dialog.
	 */
	public static void popUpMoreOptionsSection(final Activity activity, final boolean start) 
	{
		
		try {
		    final Dialog moreOptionSectionDialog=new Dialog(activity);
			moreOptionSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			moreOptionSectionDialog.getWindow().setGravity(Gravity.CENTER);
			// Phone and tablet layouts share every view id used below, because the same lookups
			// run for both.
			if(SessionManager.isPhone(activity.getApplicationContext()))
				moreOptionSectionDialog.setContentView(R.layout.catalog_main_more_option_layout_phone);
			else
				moreOptionSectionDialog.setContentView(R.layout.catalog_main_more_option_layout);

			CustomFindByView fb=new CustomFindByView(moreOptionSectionDialog,activity); 
					
			fb.getTextView_custom(R.id.catalogMainMoreOptionLayout_lbTitle);
					
			Button btn=fb.getButtonCustom(R.id.catalogMainMoreOptionLayout_btnLeave);
					btn.setText(activity.getString(R.string.catalogMainBaseActivity_msg_close));
					btn.setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) {
							if(start){
								try 
								{
									ClientProvider clientProvider = new ClientProvider(
											activity.getApplicationContext());
									Client clientSelected = clientProvider
											.GetSelectedToBuy(AccountManager.companyId);
									
									AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity,AccountManager.accountId);
									if(accountSettingDefault.getInvoiceMain_isClientGPSSelectedActivatedToLoginAndDoInvoice()) {
										String msg=(activity.getString(R.string.catalogMainBaseActivity_msg_insertClientVisitToContinue));
										if (accountSettingDefault.getFalcon_clientCentralOffice().length()>0) {
											msg = msg + activity.getString(R.string.catalogMainBaseActivity_msg_orInsertOfficePoint);
										}
										
										// The exit is blocked only when the GPS-visit setting is
										// on and the selected client has no user track. If the
										// client lookup throws, the catch below swallows it, and
										// the dialog is dismissed without navigating.
										if (clientSelected.getUserTrackByClientId() == null) {
											AlertDialog.Builder alert = new AlertDialog.Builder(activity);
											alert.setTitle(activity.getString(R.string.catalogMainBaseActivity_msg_infoRequired)).setMessage(msg).setPositiveButton(activity.getString(R.string.catalogMainBaseActivity_msg_continue),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).setNegativeButton(activity.getString(R.string.catalogMainBaseActivity_msg_back),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															moreOptionSectionDialog.dismiss();
														}
													}).show();
											// Returning here skips the dismiss at the end of
											// onClick, so the options dialog stays open.
											// "Continue" only closes the alert so the user can
											// register a visit. "Back" closes the options dialog
											// too.
											return;
										}
									}
									
									// The two application-id checks are independent. If the
									// license matches neither, nothing is started and only the
									// dialog is dismissed.
									if(AccountManager.license.getApplicationId().equals(new EnumAndConst().catalogApplication)) {
										//Para obtener la configuración default
										SessionManager.catalogSettingDefault=new CatalogSettingDefault(activity, AccountManager.catalogId);
										Intent intent = new Intent(activity.getApplicationContext(),CatalogMainActivity.class);
										activity.startActivity(intent);
										// The activity is finished after the new one starts, so it
										// does not stay in the back stack.
										activity.finish();
									}
									
									if(AccountManager.license.getApplicationId().equals(new EnumAndConst().falconSaleApplication)) {
										Intent intent = new Intent(activity.getApplicationContext(),InvoiceMainActivity.class);
										activity.startActivity(intent);
										activity.finish();
									}
									
								} 
								catch(Exception e){
								}
							}
							moreOptionSectionDialog.dismiss();
						}
					});
					
		    setClientSelectedConfiguration(activity,moreOptionSectionDialog);			
					
			
			//Listas de precios
		    final TextView txtListPrice=fb.getTextView_textInfoMedium(R.id.catalogMainMoreOptionLayout_txtListPrice);
			// The label is cleared first, so a failed lookup leaves it empty. For example, a list
			// named "General" with money type "USD" shows "General [USD]".
			txtListPrice.setText("");
			
			StockItemListPriceProvider stockItemListPriceProvider = new StockItemListPriceProvider(activity.getApplicationContext());
			try {
				StockItemListPrice stockItemListPrice=stockItemListPriceProvider.GetToBuy(AccountManager.catalogId);
				txtListPrice.setText(stockItemListPrice.getName() + " [" + stockItemListPrice.getMoneyTypeId() + "]");
			}catch (GeneralException e){
			}
			
			//CLIENT IMAGES BY USER
			if(new AccountSettingDefault(activity, AccountManager.accountId).getCatalogMain_isClientFileByUserActivated()){
				ImageView img=fb.getImageView(R.id.catalogMainMoreOptionLayout_imgPhotoCamera);
				img.setVisibility(View.VISIBLE);
				img.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						switch (event.getAction()) {
						// ACTION_UP has no break, so it falls through into ACTION_CANCEL, which
						// clears the press tint after the action runs. Any new case placed between
						// them would break that reset.
						case MotionEvent.ACTION_DOWN: {
							ImageView view = (ImageView) v;
							view.getDrawable().setColorFilter(0x77180004,PorterDuff.Mode.SRC_ATOP);
							view.invalidate();
							break;
						}
						case MotionEvent.ACTION_UP: {
							
									try 
									{
										Context context = activity.getApplicationContext();
										ClientProvider clientProvider = new ClientProvider(context);
										Client clientSelected = clientProvider
												.GetSelectedToBuy(AccountManager.companyId);
										
										// A visit is required only when this setting is on and the
										// client has no user track. Otherwise the client files
										// grid opens.
										if (new AccountSettingDefault(activity,AccountManager.accountId).getCatalogMain_isClientFileByUserVisitRequiredActivated() && clientSelected.getUserTrackByClientId()==null) 
										{
											CustomMsg.showMsg(activity,
													activity.getString(R.string.catalogMainBaseActivity_msg_clients),
													activity.getString(R.string.catalogMainBaseActivity_msg_clientVisitRequired));
										}
										else 
										{
											Intent intent = new Intent(activity,CatalogClientFilesGridByGroupActivity.class);
											activity.startActivity(intent);
										}
									} 
									catch (Exception e) 
									{
										// Any failure, including having no selected client, shows
										// the "insert client" message. Errors while showing it are
										// swallowed.
										try{
											CustomMsg.showMsg(activity,
												activity.getString(R.string.catalogMainBaseActivity_msg_clients),
												activity.getString(R.string.catalogMainBaseActivity_msg_insertClientToGetImages));
									
									}catch(Exception ex){}
								}
							}
						case MotionEvent.ACTION_CANCEL: {
							ImageView view = (ImageView) v;
							view.getDrawable().clearColorFilter();
							view.invalidate();
							break;
						}
						}
						// Returning true consumes ACTION_DOWN. Without it the view would not
						// receive the later ACTION_UP, so the action and the tint reset would
						// never run.
						return true;
					}
				});
			}
			
			//USER SCHEDULE BY CLIENT
			if(new AccountSettingDefault(activity,AccountManager.accountId).getCatalogMain_isUserScheduleByClientActivated()) {
				ImageView imgSchedule=fb.getImageView(R.id.catalogMainMoreOptionLayout_imgSchedule);
				imgSchedule.setVisibility(View.VISIBLE);
				imgSchedule.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) 
						{
						case MotionEvent.ACTION_DOWN: 
						{
							ImageView view = (ImageView) v;
							view.getDrawable().setColorFilter(0x77180004,PorterDuff.Mode.SRC_ATOP);
							view.invalidate();
							break;
						}
						case MotionEvent.ACTION_UP: 
						{
							// The options dialog is passed in so the date picker can work with it.
							// Afterwards the case falls through to the tint reset.
							popUpUserScheduleByClientDatePickerSection(activity,moreOptionSectionDialog);
						}
						case MotionEvent.ACTION_CANCEL: 
						{
							ImageView view = (ImageView) v;
							view.getDrawable().clearColorFilter();
							view.invalidate();
							break;
						}
						}
						return true;
					}
				});
			}
			
			if(new AccountSettingDefault(activity,AccountManager.accountId).getCatalogMain_isClientByUserToDoActivated()) {
				ImageView imgSchedule=fb.getImageView(R.id.catalogMainMoreOptionLayout_imgToDo);
				imgSchedule.setVisibility(View.VISIBLE);
				imgSchedule.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						try 
						{
							switch (event.getAction()) 
							{
							case MotionEvent.ACTION_DOWN: 
							{
								ImageView view = (ImageView) v;
								view.getDrawable().setColorFilter(0x77180004,PorterDuff.Mode.SRC_ATOP);
								view.invalidate();
								break;
							}
							case MotionEvent.ACTION_UP: 
							{
								try 
								{
									ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
									// A GeneralException from the client lookup shows the "insert
									// client" message. Any other exception reaches the outer
									// catch, which logs it.
									popUpClientByUserToDoSection(activity,clientProvider.GetSelectedToBuy(AccountManager.companyId));
								} 
								catch (GeneralException e) 
								{
									CustomMsg.showMsg(activity,
											activity.getString(R.string.catalogMainBaseActivity_msg_clients),
											activity.getString(R.string.catalogMainBaseActivity_msg_insertClientToGetImages));
								}
							}
							case MotionEvent.ACTION_CANCEL: 
							{
								ImageView view = (ImageView) v;
								view.getDrawable().clearColorFilter();
								view.invalidate();
								break;
							}
							}
						}catch(Exception ex){
							// Errors thrown before the fall-through would leave the tint on, so it
							// is cleared here as well.
							new CustomError(activity.getApplicationContext(),CatalogMainBaseActivity.LOG_TAG).RegError(ex, "ImageView.onTouch");
							CustomMsg.showMsg(activity,
									activity.getString(R.string.catalogMainBaseActivity_msg_clients),
									activity.getString(R.string.catalogMainBaseActivity_msg_dontShowTaskList));
							ImageView view = (ImageView) v;
							if(view!=null)
							{
								view.getDrawable().clearColorFilter();
								view.invalidate();
							}
						}
						return true;
					}
				});
			}
			
			Button btnSelectClient=fb.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnSelectClient);
			btnSelectClient.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN: 
						{
							Button view = (Button) v;
								view.setBackgroundResource(R.color.gray);
							view.invalidate();
							break;
						}
						case MotionEvent.ACTION_UP: 
						{
							try
							{
								// The schedule-by-client flag is reset before the client picker
								// opens.
								SessionManager.isUserScheduleByClientActivated=false;
								popUpClientSection(activity,moreOptionSectionDialog);
							} catch (Exception e) {
								log.RegError(e, "btnSelectClient.setOnClickListener");
							}
						}
						case MotionEvent.ACTION_CANCEL: 
						{
							Button view = (Button) v;
							view.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
							view.invalidate();
							break;
						}
					}
					return true;

				}
			});
			
			
			Button btnInsertGpsPointOffice=fb.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnInsertGpsPointOffice);
			String clientCentralOffice = new AccountSettingDefault(activity,AccountManager.accountId).getFalcon_clientCentralOffice();
			if(clientCentralOffice.length()>0){
				try {
					final ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
					// The central office client is looked up by the lowercased setting value. If
					// the lookup throws a GeneralException, the button is hidden.
					final Client clientCentralOffice1 = clientProvider.GetByPK(clientCentralOffice.toLowerCase());
					btnInsertGpsPointOffice.setVisibility(View.VISIBLE);
					btnInsertGpsPointOffice.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							try{
								switch (event.getAction())
								{
									case MotionEvent.ACTION_DOWN: 
									{
										Button view = (Button) v;
											view.setBackgroundResource(R.color.gray);
										view.invalidate();
										break;
									}
									case MotionEvent.ACTION_UP: 
									{
											insertGPSPositionToUserTrackByClientOffice(activity,clientProvider,clientCentralOffice1);
									}
									case MotionEvent.ACTION_CANCEL: 
									{
										Button view = (Button) v;
										view.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
										view.invalidate();
										break;
									}
								}
							}catch(Exception ex){
								new CustomError(activity.getApplicationContext(),CatalogMainBaseActivity.LOG_TAG).RegError(ex, "btnInsertGpsPointOffice.setOnTouchListener");
								CustomMsg.showMsg(activity,
										activity.getString(R.string.catalogMainBaseActivity_msg_officeRegister),
										activity.getString(R.string.catalogMainBaseActivity_msg_dontRegisterOffice));
								Button view = (Button) v;
								if(view!=null) {
									view.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
									view.invalidate();
								}
							}
							return true;
	
						}
					});
				}catch (GeneralException e) {
					btnInsertGpsPointOffice.setVisibility(View.GONE);
				}
			}else{
				btnInsertGpsPointOffice.setVisibility(View.GONE);
			}
			
			Button btnSelectListPrice=fb.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnSelectListPrice);
			btnSelectListPrice.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN: 
						{
							Button view = (Button) v;
								view.setBackgroundResource(R.color.gray);
							view.invalidate();
							break;
						}
						case MotionEvent.ACTION_UP: 
						{
							try
							{
								popUpListPriceSection(activity, moreOptionSectionDialog);
							} catch (Exception e) {
								log.RegError(e, "btnSelectListPrice.setOnClickListener");
							}
						}
						case MotionEvent.ACTION_CANCEL: 
						{
							Button view = (Button) v;
							view.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
							view.invalidate();
							break;
						}
					}
					return true;
				}
			});
			
			List<StockItemListPrice> listPrice=stockItemListPriceProvider.GetAll(AccountManager.catalogId);
			// With no price lists the whole section is GONE. With exactly one, the section shows
			// but the select button is INVISIBLE, keeping its space in the layout.
			if(listPrice.size()>0) {
				LinearLayout llListPriceSection=(LinearLayout)moreOptionSectionDialog.findViewById(R.id.catalogMainMoreOptionLayout_llListPriceSection);
				llListPriceSection.setVisibility(View.VISIBLE);

				fb.getTextView_textInfoMedium(R.id.catalogMainMoreOptionLayout_txtListPrice);

				// Only offer a choice when there is more than one price list
				if(listPrice.size()>1)
					btnSelectListPrice.setVisibility(View.VISIBLE);
				else
					btnSelectListPrice.setVisibility(View.INVISIBLE);
			
			}else{
				LinearLayout ll;
				ll=(LinearLayout)moreOptionSectionDialog.findViewById(R.id.catalogMainMoreOptionLayout_llListPriceSection);
				ll.setVisibility(View.GONE);
			}
		
			
			//BUTTON TO ONLY SHOW CATALOG
			Button btnTOnlyViewCatalog=fb.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnEnterToViewCatalog);
			// The view-only button appears only when the setting is on and the dialog was opened
			// with start true. In that case the client button text is also changed.
			if(new AccountSettingDefault(activity,AccountManager.accountId).getFalcon_isButtonToOnlyViewCatalogActivated() && start) {
				btnTOnlyViewCatalog.setVisibility(View.VISIBLE);
				
				btnSelectClient.setText(activity.getString(R.string.catalogMainBaseActivity_msg_clientSelect));
				
				btnTOnlyViewCatalog.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						switch (event.getAction()) 
						{
							case MotionEvent.ACTION_DOWN: 
							{
								Button view = (Button) v;
									view.setBackgroundResource(R.color.gray);
								view.invalidate();
								break;
							}
							case MotionEvent.ACTION_UP: 
							{
								if(AccountManager.license.getApplicationId().equals(new EnumAndConst().catalogApplication)) {
									SessionManager.catalogSettingDefault=new CatalogSettingDefault(activity, AccountManager.catalogId);
									Intent intent = new Intent(activity.getApplicationContext(),CatalogMainActivity.class);
									activity.startActivity(intent);
									activity.finish();
								}
				
								if(AccountManager.license.getApplicationId().equals(new EnumAndConst().falconSaleApplication)) {
									Intent intent = new Intent(activity.getApplicationContext(),InvoiceMainActivity.class);
									activity.startActivity(intent);
									activity.finish();
								}
							
						}
						case MotionEvent.ACTION_CANCEL: 
						{
							Button view = (Button) v;
							view.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
							view.invalidate();
							break;
						}
						}
						return true;
					}
				});
			}else{
				btnTOnlyViewCatalog.setVisibility(View.GONE);
			}
			
			TextView t;
			t=fb.getTextView_labelBoldMediumTitle(R.id.catalogMainMoreOptionLayout_lbClient);
			
			t=fb.getTextView_labelBoldMediumTitle(R.id.catalogMainMoreOptionLayout_lbListPrices);
			
			t=fb.getTextView_textInfoMedium(R.id.catalogMainMoreOptionLayout_txtUpdateGpsPosition);
			
			// The dialog is shown only after every view is wired. An exception earlier is logged
			// at the end, and nothing is shown.
			moreOptionSectionDialog.show();
			
		}catch (Exception e) {
			new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(e, "popUpMoreOptionsSection");
		}
	}
	
	
	
	
	
	
	/**
	 * Shows the info dialog with a phone or tablet layout. Its only button dismisses it. Failures
	 * are logged and no dialog appears.
	 */
	private static void popUpInfoSection(final Activity activity) {
		
		try {
			
		    final Dialog infoSectionDialog=new Dialog(activity);
		    infoSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			infoSectionDialog.getWindow().setGravity(Gravity.CENTER);
			if(SessionManager.isPhone(activity.getApplicationContext()))
				infoSectionDialog.setContentView(R.layout.catalog_main_info_layout_phone);
			else
				infoSectionDialog.setContentView(R.layout.catalog_main_info_layout);
	
			CustomFindByView fb=new CustomFindByView(infoSectionDialog,activity); 
					
			TextView t=fb.getTextView_custom(R.id.catalogMainInfoLayout_lbTitle);
			
			t=fb.getTextView_custom(R.id.catalogMainInfoLayout_lbInfo);
			
			// Email
			t=fb.getTextView_custom(R.id.catalogMainInfoLayout_lbEmail);
			
			Button btn=fb.getButtonCustom(R.id.catalogMainInfoLayout_btnLeave);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					infoSectionDialog.dismiss();
					
				}
			});
	
			infoSectionDialog.show();
			
		}catch (Exception e) {
			new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(e, "popUpInfoSection");
		}
	}
	
	
	

}
