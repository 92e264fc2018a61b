package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.InvoiceManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.ParameterManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomBluetooth;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CashBoxProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.OrderProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPriceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.WarehouseByUserProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.WarehouseDetailProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CashBox;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.CreditLine;
import rallalin.com.amyx_android_falcon_sale.entities.ObjectInfo;
import rallalin.com.amyx_android_falcon_sale.entities.Order;
import rallalin.com.amyx_android_falcon_sale.entities.PaymentTypeByCompany;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPrice;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * All order state lives in static fields shared by every instance. CreateInvoice reads them in the
 * background and resets most of them after a successful insert.
 */
public class InvoiceMainActivity extends InvoiceMainBaseActivity {
	public static EnumAndConst.InvoiceType invoiceType = EnumAndConst.InvoiceType.CreateInvoice;
	public static boolean isPhoneOrder;
	public static String emailCaptured = "";
	public static boolean isCommentAlert;
	public static Dialog transportSectionDialog;
	public static Dialog branchOfficeSectionDialog;
	public static Dialog paymentInfoSectionDialog;
	public static Dialog paymentTypeSectionDialog;
	public static Dialog creditLineSectionDialog;
	public static ObjectInfo branchOfficeSelected;
	public static Client clientSelected;
	/**
	 * These two fields are private to the activity, but the nested task still reads and clears
	 * them.
	 */
	private static CreditLine creditLineSelected;
	public static double discountAmount;
	public static double discountPercentage;
	public static String discountTypeId;
	public static String orderComment = "";
	private static PaymentTypeByCompany paymentTypeSelected;
	public static String purchaseOrderNumber = "";
	public static String sampleType = "";
	public static String shippingTypeId;
	public static String signatureBase64;
	public static EnumAndConst.StockItemTypeSearch stockItemTypeSearch;
	public static double subTotal;
	public static double taxes;
	public static double totalDiscount;
	public static double totalDiscountByDiscountTypeId;
	public static double totalDiscountByStocks;
	public static double totalShippingCost;
	public static double totalTaxes;
	public static double totalToPay;
	public static ObjectInfo transportSelected;
	public static boolean isCreditClose = false;
	public static double clientCredit = 0.0;
	public static String paymentTypeDocumentSelected = "";

	/**
	 * Inserta la orden, genera la factura y limpia los datos del pedido
	 *
	 */
	public static class CreateInvoice extends AsyncTask<Void, Integer, Void>
	{
		/**
		 * activity, context and log are used without null checks, so they must be set before
		 * execute. progressDialog must be set before onPostExecute runs.
		 */
		Activity activity;
		Context context;
		CustomError log;
		String errorMsg;
		private ProgressDialog progressDialog;
		String orderId;
		
		@Override
		protected Void doInBackground(Void... paramss) {
			try
			{
				// The lock is on this task instance, so it does not order two separate
				// CreateInvoice tasks against each other.
				synchronized(this)
				{
                                    // consultar si existe el usuario conectado
                                    UserProvider userProvider = new UserProvider(this.context);

                                    try
                                    {
                                        // Only whether the lookup throws matters; the returned
                                        // user is not used.
                                        userProvider.GetByPK(AccountManager.companyId,AccountManager.username);
                                    }
                                    catch (GeneralException ex)
                                    {
                                        this.errorMsg =this.activity.getString(R.string.invoiceMainActivity_msg_conectedUserInvalid) ;
                                        return null;
                                    }

                                    // consultar cliente seleccionado
                                    ClientProvider clientProvider = new ClientProvider(this.context);
                                    Client client;

                                    try
                                    {      
                                        // A client held in the activity takes precedence over the
                                        // one marked for purchase in storage.
                                        if (InvoiceMainActivity.clientSelected == null)
                                        {
                                            client = clientProvider.GetSelectedToBuy(AccountManager.companyId);
                                        }
                                        else
                                        {
                                            client = InvoiceMainActivity.clientSelected;
                                        }
                                    }
                                    catch (GeneralException ex)
                                    {
                                        this.errorMsg = this.activity.getString(R.string.invoiceMainActivity_msg_selecteClient);
                                        return null;
                                    }

                                    // consultar articulos seleccionados
                                    StockItemProvider stockItemProvider = new StockItemProvider(this.context);
                                    List<StockItem> stockItemsToBuy = stockItemProvider.GetAllToBuy(AccountManager.catalogId);

                                    // An empty cart ends the task before totals are computed or an
                                    // order is built. The set errorMsg makes onPostExecute show
                                    // the message.
                                    if (stockItemsToBuy.size() == 0)
                                    {
                                        this.errorMsg = this.activity.getString(R.string.invoiceMainActivity_msg_thereIsNotStockItemSelected);
                                        return null;
                                    }

                                    // consultar total de la orden
                                    calculateTotalToPay(this.log, this.activity);

                                    // generar factura
                                    SimpleDateFormat sdFormat = new SimpleDateFormat("dd/MM/yyyy");
                                    // Formatting and reparsing with the same pattern drops the
                                    // time of day, so the delivery date is today at 00:00 in the
                                    // device time zone. An order made at 14:35 gets a delivery
                                    // time of 00:00 that same day.
                                    Date deliveryDate = sdFormat.parse(sdFormat.format(new Date()));

                                    Order order = new Order();
                                    // The id is also kept in the task so onPostExecute can pass it
                                    // to the Bluetooth print prompt after the insert.
                                    order.setOrderId(this.orderId = UUID.randomUUID().toString());
                                    order.setCompanyId(AccountManager.companyId);
                                    order.setDeliveryDate(deliveryDate);
                                    order.setOrderDate(new Date());
                                    order.setUsername(AccountManager.username);
                                    order.setClientId(client.getClientId());
                                    // Every new order starts with status "PEN".
                                    order.setOrderStatusId("PEN");
                                    order.setMoneyTypeId(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());
                                    // The amounts are read from the static fields as they stand
                                    // after calculateTotalToPay. Anything that changes them later
                                    // does not reach this order.
                                    order.setTotal(subTotal);
                                    order.setDiscountTypeId(discountTypeId);
                                    order.setDiscountPercentage(discountPercentage);
                                    order.setDiscountAmount(discountAmount);
                                    order.setTotalDiscount(totalDiscount);
                                    order.setTotalDiscountByStocks(totalDiscountByStocks);
                                    order.setTotalDiscountByDiscountTypeId(totalDiscountByDiscountTypeId);
                                    order.setTaxes(taxes);
                                    order.setTotalTaxes(totalTaxes);
                                    order.setTotalToPay(totalToPay);
                                    order.setShippingCostTypeId(shippingTypeId);
                                    order.setShippingCost(totalShippingCost);
                                    order.setTotalShippingCost(totalShippingCost);
                                    // The transaction id comes from the device, not from the
                                    // order.
                                    order.set__uuidTransaction(new CustomTelephonyManager().GetUUID(this.activity));
                                    order.set__isSendInvoice(true);

                                    order.setClientNameCaptured(SessionManager.clientNameToCapture);
                                    order.setClientEmailCaptured(emailCaptured);

                                    AccountSettingDefault accountSettingDefault = new AccountSettingDefault(this.activity, AccountManager.accountId);

                                    // Returns always carry the purchase order number. Other types
                                    // carry it only when the client requires one and the account
                                    // setting is on.
                                    if (invoiceType.equals(EnumAndConst.InvoiceType.CreateProdutReturn))
                                    {
                                        order.setPurchaseOrderNumber(purchaseOrderNumber);
                                    }
                                    else
                                    {
                                        //Si el cliente requiere número de orden de compra entonces se verifica si está activado en la configuración de la orden
                                        if (client.isPurchaseOrderRequired() && accountSettingDefault.getInvoice_purchaseOrderNumberActivated())
                                        {
                                            order.setPurchaseOrderNumber(purchaseOrderNumber);
                                        }
                                    }

                                    if (accountSettingDefault.getClientManager_isClientNameCaptureActivated(client.getName()))
                                    {
                                        // The captured name goes between the configured prefix and
                                        // the user comment, as prefix + name + " - " + comment.
                                        order.setComment(accountSettingDefault.getClientManager_clientNameCaptureToComments() + SessionManager.clientNameToCapture + " - " + orderComment);
                                    }
                                    else
                                    {
                                        order.setComment(orderComment);
                                    }

                                    // The alert flag depends only on the user's own comment. A
                                    // comment made only of the name prefix or the appended parts
                                    // never raises an alert.
                                    if(orderComment.length() > 0){
                                        order.setCommentAlert(isCommentAlert);
                                    }else{
                                        order.setCommentAlert(false);
                                    }

                                    if (accountSettingDefault.getFalcon_isTransportAndBranchOfficeActivated())
                                    {
                                        // Each extra part is appended as " ||| " plus a label,
                                        // with fields split by " | ". A comment "x" and transport
                                        // T1 "Truck" give "x ||| <transport label> | T1 | Truck".
                                        String transportComment = InvoiceMainActivity.transportSelected != null ? " ||| " + this.activity.getString(R.string.invoiceMainActivity_msg_transportComment) + " | " + InvoiceMainActivity.transportSelected.getCode() + " | " + InvoiceMainActivity.transportSelected.getDescription() : "";
                                        String branchOfficeComment = InvoiceMainActivity.branchOfficeSelected != null ? " ||| " + this.activity.getString(R.string.invoiceMainActivity_msg_branchOfficeComment) + " | " + InvoiceMainActivity.branchOfficeSelected.getDescription() : "";
                                        String purchaseOrderNumberComment = purchaseOrderNumber != null && purchaseOrderNumber.length() > 0 ? " ||| " + this.activity.getString(R.string.invoiceMainActivity_msg_purchaseOrderNumber) + " | " + purchaseOrderNumber : "";

                                        order.setComment(order.getComment() + transportComment + branchOfficeComment + purchaseOrderNumberComment);
                                    }

                                    order.setPhoneOrder(isPhoneOrder);

                                    // Cash box, warehouse and payment data are set only for
                                    // invoices, preforms and drafts, never for returns or samples.
                                    if (invoiceType != EnumAndConst.InvoiceType.CreateProdutReturn && invoiceType != EnumAndConst.InvoiceType.CreateSample)
                                    {
                                        // The cash box setting takes precedence over the
                                        // warehouse-by-user setting. If no cash box is found, the
                                        // warehouse stays unset and the quantity check can only
                                        // use each item's own warehouse.
                                        if (accountSettingDefault.getInvoiceMain_isCashBoxOrderNumberActivated())
                                        {
                                            try
                                            {
                                                CashBox cashBox = new CashBoxProvider(this.context).GetByUsername(AccountManager.companyId, AccountManager.username);
                                                order.setCashBoxId(cashBox.getCashBoxId());
                                                order.setWarehouseId(cashBox.getWarehouseId());
                                            }
                                            catch (GeneralException ex) { }
                                        }
                                        //Se verifica si la factura tomará el numero de almacen de la configuración del usuario
                                        else if (accountSettingDefault.getStockItem_isWarehouseByUserActivated())
                                        {
                                            try
                                            {
                                                order.setWarehouseId(new WarehouseByUserProvider(this.context).GetByUsername(order.getCompanyId(), order.getUsername()).getWarehouseId());
                                            }
                                            catch (GeneralException ex) { }
                                        }

                                        if (accountSettingDefault.getInvoiceMain_isPaymentTypeSelectingActivated())
                                        {
                                            if (paymentTypeSelected != null)
                                            {
                                                order.setPaymentTypeId(paymentTypeSelected.getPaymentTypeId());
                                            }
                                            if (creditLineSelected != null)
                                            {
                                                order.setCreditLineId(creditLineSelected.getCreditLineId());
                                            }

                                            // The document is copied even when no payment type or
                                            // credit line was chosen. It is then the empty string
                                            // it was reset to.
                                            order.setDocument(paymentTypeDocumentSelected);
                                        }
                                    }
                            
                                    if (accountSettingDefault.getInvoiceMain_isSignatureActivated())
                                    {
                                        order.setSignatureBase64(signatureBase64);
                                    }

                                    order.setCreditClose(isCreditClose);
                                    order.setClientCredit(clientCredit);

                                    // validar si el usuario quiere facturar o hacer un preformato
                                    switch (invoiceType)
                                    {
                                        case CreateProdutReturn:
                                            order.setOrderTypeId("DEV");
                                            order.set__isInvoice(true);
                                            order.set__isDraft(false);
                                            break;
                                        case CreatePreform:
                                            order.set__isInvoice(false);
                                            order.set__isDraft(false);
                                            break;
                                        case CreateDraft:
                                            order.set__isInvoice(false);
                                            order.set__isDraft(true);
                                            break;
                                        case CreateInvoice:
                                            order.set__isInvoice(true);
                                            order.set__isDraft(false);
                                            break;
                                        case CreateSample:
                                            order.setOrderTypeId("MUE");
                                            order.set__isInvoice(true);
                                            order.set__isDraft(false);
                                            // The sample type is appended after the transport,
                                            // branch office and purchase order parts, so it always
                                            // ends the comment.
                                            order.setComment(order.getComment() + " - " + sampleType);
                                            break;
                                        default:
                                            break;
                                    }

                                    //Asignando clasificación del cliente buscado
                                    order.setUserTrackByClientId(client.getUserTrackByClientId());

                                    // Asignando la lista de precio
                                    try
                                    {
                                        // A missing list price is ignored and the order is
                                        // inserted without a list price id.
                                        StockItemListPrice stockItemListPrice = new StockItemListPriceProvider(this.context).GetToBuy(AccountManager.catalogId);
                                        order.setStockItemListPriceId(stockItemListPrice.getStockItemListPriceId());
                                    }
                                    catch (GeneralException ex) { }

                                    // Se verifica si hay cantidades suficientes de cada articulo
                                    if (accountSettingDefault.getInvoiceMain_checkQuantities() && invoiceType == EnumAndConst.InvoiceType.CreateInvoice)
                                    {
                                        WarehouseDetailProvider warehouseDetailProvider = new WarehouseDetailProvider(this.context);

                                        for (StockItem stockItem : stockItemsToBuy)
                                        {
                                            // This stays the available quantity when no warehouse
                                            // is found or the warehouse lookup fails.
                                            double quantity = stockItem.getQuantity();

                                            // The item's own warehouse wins; the order's warehouse
                                            // from the cash box or user setting is only the
                                            // fallback. An empty string counts the same as null.
                                            String warehouseId = stockItem.get__warehouseId() != null && !stockItem.get__warehouseId().equals("") ? stockItem.get__warehouseId() : null;

                                            if (warehouseId == null)
                                            {
                                                warehouseId = order.getWarehouseId() != null && !order.getWarehouseId().equals("") ? order.getWarehouseId() : null;
                                            }

                                            if (warehouseId != null)
                                            {
                                                try
                                                {
                                                    quantity = warehouseDetailProvider.GetByPK(warehouseId, stockItem.getStockItemId()).getQuantity();
                                                    // The resolved warehouse is written back into the
                                                    // item, so the insert below sees the warehouse the
                                                    // stock was checked against.
                                                    stockItem.set__warehouseId(warehouseId);
                                                }
                                                catch (GeneralException ex) { }
                                            }

                                            // The first short item stops the whole order before
                                            // anything is written. With 3 in the warehouse and 5
                                            // to buy, the message names that item.
                                            if (quantity < stockItem.get__quantityToBuy())
                                            {
                                                this.errorMsg = this.activity.getString(R.string.invoiceMainActivity_msg_thereIsNotQuantityForStockItems) + " " + stockItem.getName() + ", " + this.activity.getString(R.string.invoiceMainActivity_msg_pleaseFixStockItemsToContinued);
                                                return null;
                                            }
                                        }
                                    }

                                    // Asignando falcon modo de fecha independiente para cada linea del pedido
                                    order.setLineOrderDateActivated(accountSettingDefault.getInvoiceMain_isLineOrderDateActivated());
                                    
                                    //Insertando la orden
                                    OrderProvider orderProvider = new OrderProvider(this.context);
                                    // The insert runs before the cart, client and list price are
                                    // cleared. If it throws, the general catch reports the error
                                    // and the selections stay for a retry.
                                    orderProvider.Insert(this.activity, client, order, stockItemsToBuy, accountSettingDefault);

                                    //Borrando los articulos seleccionados
                                    StockItemProvider provider = new StockItemProvider(this.context);
                                    provider.ClearAllIsToBuy(AccountManager.catalogId);

                                    //Asignando el valor por defecto para comentario de factura y firma de factura
                                    if (accountSettingDefault.getInvoiceMain_saveOrderDraftWithCommentAndSignActivated())
                                    {
                                        ParameterManager.SetValue(ParameterManager.Enum.OrderComment, this.activity.getApplicationContext(), "");
                                        ParameterManager.SetValue(ParameterManager.Enum.OrderSign, this.activity.getApplicationContext(), "");
                                    }

                                    //Des-seleccionando cliente
                                    if(!accountSettingDefault.getIsClientManager_isGpsToLeaveActivated()){
                                        ClientProvider clientProvider2 = new ClientProvider(this.context);
                                        clientProvider2.ClearAllIsToBuy(AccountManager.companyId);
                                    }

                                    //Borrando lista de precio seleccionado
                                    StockItemListPriceProvider stockItemListPriceProvider = new StockItemListPriceProvider(this.context);
                                    // "-1" clears the selected list price for this catalog.
                                    stockItemListPriceProvider.SetStockItemListPrice("-1", AccountManager.catalogId);

                                    // The catalog settings are reloaded after the list price
                                    // reset. onPostExecute reads the default tax percentage from
                                    // this new object.
                                    SessionManager.catalogSettingDefault = new CatalogSettingDefault(this.activity, AccountManager.catalogId);
                                    SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

				}
			}
			catch (ParseException ex)
			{
				this.log.RegError(ex, "createInvoice.doInBackground");
			}
                        
			catch (Exception ex)
			{
				// Any other failure sets errorMsg, so onPostExecute shows the message and leaves
				// all selections in place.
				this.errorMsg = this.activity.getString(R.string.invoiceMainActivity_msg_dontCreateInvoices);
				this.log.RegError(ex, "createInvoice.doInBackground");
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// On error only the dialog is closed. The static selections and the form are kept so
			// the user can correct them and retry.
			if (this.errorMsg != null) {
				this.progressDialog.dismiss();
				CustomMsg.showMsg(this.activity, "", this.errorMsg);
			} else {
				//disabling
				transportSelected = null;
				branchOfficeSelected = null;
				paymentTypeSelected = null;
				creditLineSelected = null;
				paymentTypeDocumentSelected = "";

				// Setting the dialogs to null makes the next order build fresh section dialogs.
				transportSectionDialog = null;
				branchOfficeSectionDialog = null;
				paymentInfoSectionDialog = null;
				paymentTypeSectionDialog = null;
				creditLineSectionDialog = null;

				orderComment = "";
				purchaseOrderNumber = "";
				SessionManager.clientNameToCapture = "";
				InvoiceManager.deliveryDateInvoice = null;
				InvoiceManager.discountInvoice = 0;
				// Taxes return to the catalog default just reloaded in doInBackground, not to
				// zero.
				InvoiceManager.taxesInvoice = SessionManager.catalogSettingDefault.getInvoiceMain_taxPercentage();

				//clear
				ListView lvStockItems = (ListView) this.activity.findViewById(R.id.invoiceMainFragment_lvStockItems);
				// The stock list is emptied first, then the reloads below fill it again.
				lvStockItems.setAdapter(null);


				//reloads
				new InvoiceMainActivity.loadInfo(this.activity).execute();
				new InvoiceMainActivity.loadTotalToPay(this.activity).execute();

				CustomFindByView viewByFind = new CustomFindByView(this.activity);
				new InvoiceMainActivity.loadStocks(this.activity, "", InvoiceMainActivity.stockItemTypeSearch).execute();

				//Limpiando formulario del cliente
				TextView searchClientValue = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtSearchClient);
				searchClientValue.setText("");

				TextView textClientcode = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientCode);
				textClientcode.setText("");

				TextView textClientName = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientName);
				textClientName.setText("");

				TextView textPhone = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientPhone);
				textPhone.setText("");

				TextView textEmails = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientEmails);
				textEmails.setText("");

				TextView textAddress = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtAddress);
				textAddress.setText("");

				TextView isCreditClose = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtIsCreditClose);
				isCreditClose.setText("");

				TextView clientCredit = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientCredit);
				clientCredit.setText("");

				TextView termInDays = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtTermInDays);
				termInDays.setText("");

				TextView percentOff = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtPercentOff);
				percentOff.setText("");

				TextView notes = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtNotes);
				notes.setText("");

				InvoiceClientsFragment.setClientSelectedConfiguration(this.activity);


				TextView listPrice = viewByFind.getTextView_textInfoMedium(R.id.invoiceClientFragment_txtListPrice);
				listPrice.setText("");

				// A GeneralException leaves the list price label blank. Other errors are logged.
				try {
					StockItemListPriceProvider stockItemListPriceProvider = new StockItemListPriceProvider(this.activity.getApplicationContext());
					StockItemListPrice stockItemListPrice = stockItemListPriceProvider.GetToBuy(AccountManager.catalogId);
					String moneyType = stockItemListPrice.getMoneyTypeId();
					moneyType = "[" + moneyType + "]";

					String list = stockItemListPrice.getName() + " " + moneyType;
					listPrice.setText(list);

				} catch (GeneralException ex) {
				}
				catch (Exception ex)
				{
					this.log.RegError(ex, "onPostExecute");
				}

				// The search box was just cleared, so this reloads the clients without a filter.
				new InvoiceClientsFragment.loadClients(this.activity, searchClientValue.getText().toString().trim(), InvoiceClientsFragment.clientTypeSearch).execute();

				//Verifica si la impresion bluetooth esta activa
				if (new AccountSettingDefault(this.activity, AccountManager.accountId).getInvoiceBluetooth_isActive() && invoiceType == EnumAndConst.InvoiceType.CreateInvoice)
				{
					this.progressDialog.dismiss();
					new CustomBluetooth(this.activity).PrintBluetoothInvoiceWithQuestion(this.orderId);
				}
				else
				{
					this.progressDialog.dismiss();
					// Drafts never sync or reset the application; the user stays on the cleared
					// form.
					if (invoiceType != EnumAndConst.InvoiceType.CreateDraft)
					{
						if (new AccountSettingDefault(this.activity, AccountManager.accountId).getInvoiceMain_isSyncAutomaticActivated())
						{
							if (CustomNetwork.isNetworkAvailable(this.activity.getApplicationContext()))
							{
								try
								{
									// Download is skipped when GPS-to-leave is active, matching
									// the client that was left selected in doInBackground.
									boolean isSyncDownload = !new AccountSettingDefault(this.activity, AccountManager.accountId).getIsClientManager_isGpsToLeaveActivated();

									//Se manda a sincronizar
									SyncActivity.syncAllAfterCreateOrders(this.activity, new CustomTelephonyManager().GetUUID(this.activity), isSyncDownload, false);

								}
								catch (Exception ex)
								{
									this.log.RegError(ex, "onPostExecute");
								}
							}
							else
							{
								// Without a network the order is not synced here and the
								// application is reset.
								SessionManager.resetApplication(this.activity);
							}
						}
						else
						{
							SessionManager.resetApplication(this.activity);
						}
					}

				}
			}

		}
	}

}
