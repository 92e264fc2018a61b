package rallalin.com.amyx_android_falcon_sale.activities;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGPSTracker;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

public class InvoiceMainActivity extends InvoiceMainBaseActivity {

    /**
     * Static, so this state is shared by every instance and outlives the activity.
     */
    public static EnumAndConst.InvoiceType invoiceType=EnumAndConst.InvoiceType.CreateInvoice;
    public static Client clientSelected;
    public static boolean isCreditClose = false;
    public static Dialog branchOfficeSectionDialog;
    public static Dialog stockItemBonusSectionDialog;
    AccountSettingDefault accountSettingDefault;

    // Starts an invoice of the given type: checks the selected client, the stock items and the GPS,
    // then goes on to the next step, the client name capture or the observation dialog.
    public  void doInvoice(EnumAndConst.InvoiceType invoiceTyp){
        // These static fields change before any check, so they keep the new type and restart at
        // Step01_SetClientName even when a check below returns early.
        invoiceType=invoiceTyp;
        SessionManager.doInvoiceNextStep= EnumAndConst.DoInvoiceNextStep.Step01_SetClientName;

        try {
            accountSettingDefault=new AccountSettingDefault(getApplicationContext(),AccountManager.accountId);
            try {
                branchOfficeSectionDialog=null;stockItemBonusSectionDialog=null;
                // A GeneralException here is treated as "no client selected" and stops the flow.
                // The dialog fields are already cleared either way.
                clientSelected = new ClientProvider(getApplicationContext()).GetSelectedToBuy(AccountManager.companyId);
            } catch (GeneralException ex) {
                // Only these five types show a message; any other type returns silently.
                switch (invoiceType){
                    case CreateProdutReturn :
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle),getString(R.string.invoiceMainActivity_msg_clientRequiredToReturn));
                        break;
                    case CreateDraft:
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle), getString(R.string.invoiceMainActivity_msg_clientRequiredToDraf));
                        break;
                    case CreatePreform:
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle),getString(R.string.invoiceMainActivity_msg_clientRequiredToPreform));
                        break;
                    case CreateInvoice :
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle),getString(R.string.invoiceMainActivity_msg_clientRequiredToInvoice));
                        break;
                    case CreateSample :
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle),getString(R.string.invoiceMainActivity_msg_clientRequiredToSample));
                        break;
                }
                return;
            }
            // An empty purchasable list for the current catalog stops the flow with a
            // type-specific message.
            if(new StockItemProvider(getApplicationContext()).GetAllToBuy(AccountManager.catalogId).size()==0){
                switch (invoiceType){
                    case CreateProdutReturn :
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle), getString(R.string.invoiceMainActivity_msg_stockItemToReturnInvoice));
                        break;
                    case CreateDraft:
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle),  getString(R.string.invoiceMainActivity_msg_stockItemRequiredToSaveInvoice));
                        break;
                    case CreatePreform:
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle),  getString(R.string.invoiceMainActivity_msg_stockItemRequiredPreform));
                        break;
                    case CreateInvoice :
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle),  getString(R.string.invoiceMainActivity_msg_stockItemRequiredToRegisterInvoice));
                        break;
                    case CreateSample :
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle), getString(R.string.invoiceMainActivity_msg_stockItemToSampleInvoice));
                        break;
                }
                return;
            }

            // GPS is required only for invoices, returns and samples, and only when the account
            // setting asks for it; drafts and preforms skip it. The tracker is built only after
            // both earlier conditions hold.
            if ((invoiceType==EnumAndConst.InvoiceType.CreateInvoice || invoiceType == EnumAndConst.InvoiceType.CreateProdutReturn || invoiceType==EnumAndConst.InvoiceType.CreateSample) && (accountSettingDefault.getInvoiceMain_isGPSActivatedToLoginAndDoInvoice()) &&
                    !(new CustomGPSTracker(getApplicationContext())).canGetLocation()) {
                Toast.makeText(getApplicationContext(), getString(R.string.invoiceMainActivity_msg_toContinuedActivatedGps), Toast.LENGTH_LONG).show();
                return;
            }

            // In step-by-step mode the next-step process takes over and the checks below are
            // skipped.
            if(accountSettingDefault.getInvoiceMain_isDoInvoiceProcessByStepsActivated()){
                 DoInvoiceNextStepProcess();
            }else{
                // Name capture applies only when the setting is on for this client's name and the
                // session holds no name yet; null and "" both count as missing.
                if (accountSettingDefault.getClientManager_isClientNameCaptureActivated(clientSelected.getName()) &&
                        (SessionManager.clientNameToCapture == null || SessionManager.clientNameToCapture.equals(""))) { //verify if client name already put
                    setClientNameCaptureBeforeCreateInvoice();
                }else if (invoiceType == EnumAndConst.InvoiceType.CreateInvoice) {
                    // A closed credit matters only for CreateInvoice; the user must confirm before
                    // the observation step. Cancel does nothing.
                    if (isCreditClose) {
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.invoiceMainActivity_msg_clientCreditClosed))
                                .setMessage(getString(R.string.invoiceMainActivity_msg_clientCreditCloseQuestion))
                                .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The click runs after doInvoice has returned, outside the
                                        // outer try, so its errors must be caught and logged here.
                                        try {
                                            setObservationBeforeCreateInvoice(accountSettingDefault);
                                        } catch (Exception ex) {
                                            log.RegError(ex, "btnAddInvoice.setOnClickListener");
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    } else {
                        setObservationBeforeCreateInvoice(accountSettingDefault);
                    }
                }
                else{
                    setObservationBeforeCreateInvoice(accountSettingDefault);
                }
            }
        } catch (Exception ex) {
            // Any other failure is only logged, with no message to the user.
            log.RegError(ex, "createInvoice");
        }


    }


}
