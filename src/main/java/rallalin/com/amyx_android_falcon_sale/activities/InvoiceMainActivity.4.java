package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.ParameterManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomEmail;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGPSTracker;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserTrackByClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByEmail;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.entities.UserTrackByClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class InvoiceMainActivity extends InvoiceMainBaseActivity {

    /**
     * Flow state lives in static fields, so it outlives this activity instance and carries over
     * into the next invoice unless a step overwrites it. For example, isPhoneOrder is written only
     * in step 7 and purchaseOrderNumber only in step 4.
     */
    public static String signatureBase64 = null;
    public static boolean isPhoneOrder = false;
    public static String orderComment = "";
    public static boolean isCommentAlert = false;
    public static Client clientSelected = null;
    /**
     * Stays CreateInvoice until another type is assigned; every step branches on it.
     */
    public static EnumAndConst.InvoiceType invoiceType = EnumAndConst.InvoiceType.CreateInvoice;
    public static String purchaseOrderNumber = "";
    public static String emailCaptured = "";
    public static String sampleType = "";
    public static boolean isCreditClose = false;


    /**
     * Every step reads this field, so it must be set before DoInvoiceNextStepProcess runs.
     */
    AccountSettingDefault accountSettingDefault;

    // Runs the current step of the invoice flow, advances SessionManager.doInvoiceNextStep
    // and either shows that step's dialog or moves straight on to the next step.
    public void DoInvoiceNextStepProcess() {
        // The accountSettingDefault field, clientSelected and SessionManager.catalogSettingDefault
        // must be set before the first call, since steps 1 to 5 use them without null checks.
        // pluralName is declared here because all cases share the switch scope; only step 5 fills
        // it.
        String pluralName = "";
        // Every case stores the following step before it shows a dialog or recurses, so a callback
        // that calls this method again resumes at the next step. An early return, a cancelled
        // dialog or input rejected in a builder-button dialog leaves the stored step already
        // advanced, so the next call starts after the step that stopped. Step 11 is the only case
        // that does not advance.
        switch (SessionManager.doInvoiceNextStep) {
            case Step01_SetClientName:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step02_SetEmailOnlyProforms;
                try {
                    AccountSettingDefault accountSetting = new AccountSettingDefault(this, AccountManager.accountId);
                    // When both the view-only-catalog button and the GPS-at-login rule are on, an
                    // invoice or return without a registered visit stops here, before any
                    // automatic registration is tried. The catalog flag comes from a freshly built
                    // AccountSettingDefault, the GPS flag from the field.
                    if (accountSetting.getFalcon_isButtonToOnlyViewCatalogActivated()
                            && accountSettingDefault.getInvoiceMain_isClientGPSSelectedActivatedToLoginAndDoInvoice() &&
                            (invoiceType == EnumAndConst.InvoiceType.CreateInvoice
                                    || invoiceType == EnumAndConst.InvoiceType.CreateProdutReturn)
                            && clientSelected.getUserTrackByClientId() == null) {
                        CustomMsg.showMsg(this,
                                getString(R.string.invoiceMainActivity_msg_visitRegisterTitle),
                                getString(R.string.invoiceMainActivity_msg_visitRegisterNotFound));
                        return;
                    } else {
                        if (clientSelected.getUserTrackByClientId() == null &&
                                (invoiceType == EnumAndConst.InvoiceType.CreateInvoice
                                        || invoiceType == EnumAndConst.InvoiceType.CreateProdutReturn)) {
                            CustomGPSTracker locationTracker = new CustomGPSTracker(this);
                            if (locationTracker.canGetLocation()) {

                                double latitude = locationTracker.getLatitude();
                                double longitude = locationTracker.getLongitude();

                                // A reading of exactly 0 in either coordinate is treated as no
                                // fix. No visit is registered then, and the check below can still
                                // block the invoice.
                                if (latitude != 0 && longitude != 0) {

                                    UserTrackByClient entity = new UserTrackByClient();

                                    entity.setUsername(AccountManager.username);
                                    entity.set__uuidTransaction((new CustomTelephonyManager()).GetUUID(this));
                                    entity.setClientId(clientSelected.getClientId());
                                    // Each automatically registered visit gets a new random id.
                                    entity.setUserTrackByClientId(UUID.randomUUID().toString());
                                    entity.setCompanyId(AccountManager.companyId);
                                    entity.setDateTime(new Date());
                                    // Narrows the double to float through its decimal text. A
                                    // float keeps about 7 significant digits, so a longitude near
                                    // -99 keeps roughly five decimal places.
                                    entity.setLatitude(Float.parseFloat(String.valueOf(latitude)));
                                    entity.setLongitude(Float.parseFloat(String.valueOf(longitude)));
                                    entity.setUserTrackDataTypeId((new EnumAndConst()).registerOrder);
                                    if (invoiceType == EnumAndConst.InvoiceType.CreateProdutReturn) {
                                        entity.setComment(getString(R.string.invoiceMainActivity_msg_registerAutomaticReturn));
                                    } else if (invoiceType == EnumAndConst.InvoiceType.CreateSample) {
                                        entity.setComment(getString(R.string.invoiceMainActivity_msg_registerAutomaticSample));
                                    } else {
                                        entity.setComment(getString(R.string.invoiceMainActivity_msg_registerAutomaticOrder));
                                    }

                                    new UserTrackByClientProvider(getApplicationContext()).Insert(entity);

                                    // Storing the new id on the selected client is what lets the
                                    // visit check below pass. It also keeps later runs of step 1
                                    // for this client from registering a second visit.
                                    clientSelected.setUserTrackByClientId(entity.getUserTrackByClientId());
                                }
                            }
                        }

                    }
                } catch (Exception ex) {
                    // registering the visit automatically is best effort
                }
                // The visit rule is checked after the automatic registration so that a successful
                // registration satisfies it. If registration failed or found no usable location,
                // the id stays null and the flow stops here with the step already at step 2.
                if (accountSettingDefault.getInvoiceMain_isClientGPSSelectedActivatedToDoInvoice() &&
                        (invoiceType == EnumAndConst.InvoiceType.CreateInvoice
                                || invoiceType == EnumAndConst.InvoiceType.CreateProdutReturn)
                        && clientSelected.getUserTrackByClientId() == null) {
                    CustomMsg.showMsg(this,
                            getString(R.string.invoiceMainActivity_msg_registerVisit),
                            getString(R.string.invoiceMainActivity_msg_visitNotFound));
                    return;
                } else {
                    // The name is asked for when the account requires it for this client name, or
                    // when a generic client makes a preform. It is asked only while
                    // SessionManager.clientNameToCapture is null or empty, so once a name is
                    // stored, later passes skip the prompt.
                    if ((accountSettingDefault.getClientManager_isClientNameCaptureActivated(clientSelected.getName())
                            || (clientSelected.isGeneric() && invoiceType == EnumAndConst.InvoiceType.CreatePreform)) &&
                            (SessionManager.clientNameToCapture == null || SessionManager.clientNameToCapture.equals(""))) {
                        final EditText input = new EditText(this);
                        input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        final Activity activity = this;
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.invoiceMainActivity_msg_clientNameTitle))
                                .setMessage(getString(R.string.invoiceMainActivity_msg_clientNameRequired))
                                .setView(input)
                                .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            if (input.getText() != null) {
                                                String text = input.getText().toString();
                                                // An empty name shows a toast, but a builder button
                                                // always closes the dialog. The flow therefore stops
                                                // with the stored step already at step 2.
                                                if (text.equals("")) {
                                                    Toast.makeText(getApplicationContext(), activity.getString(R.string.invoiceMainActivity_msg_clientRequired), Toast.LENGTH_LONG).show();

                                                } else {
                                                    SessionManager.clientNameToCapture = text;
                                                    // Resumes at step 2, because the step was advanced
                                                    // at the top of this case.
                                                    DoInvoiceNextStepProcess();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            log.RegError(ex, "DoInvoiceNextStepProcess.Step1.setOnClickListener");
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                    } else {
                        DoInvoiceNextStepProcess();
                    }
                }
                break;

            case Step02_SetEmailOnlyProforms:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step03_CheckIfCreditClientIsClose;
                // Cleared on every pass, so an address from an earlier preform is not kept when
                // this prompt is skipped.
                emailCaptured = "";
                if ((invoiceType == EnumAndConst.InvoiceType.CreatePreform && clientSelected.isGeneric()) || (invoiceType == EnumAndConst.InvoiceType.CreatePreform && accountSettingDefault.getInvoiceMain_isConfirmPreformEmailActivated())) {
                    final EditText input0 = new EditText(this);
                    input0.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                    input0.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Only a non-generic client has stored addresses to offer. The first one from
                    // GetEmails is prefilled, and the user can still edit it.
                    if (!clientSelected.isGeneric() && accountSettingDefault.getInvoiceMain_isConfirmPreformEmailActivated()) {
                        try {
                            ClientProvider clientProvider = new ClientProvider(getApplicationContext());
                            List<ClientsByEmail> emailList = clientProvider.GetEmails(clientSelected.getClientId());

                            if (emailList.size() > 0) {
                                input0.setText(emailList.get(0).getEmail());
                            }
                        } catch (Exception ex0) {
                            // prefilling the e-mail is optional
                        }
                    }
                    final AlertDialog alertDialog0 = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.invoiceMainActivity_msg_emailTitle))
                            .setMessage(getString(R.string.invoiceMainActivity_msg_emailConfirm))
                            .setView(input0)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), null)
                            .setNegativeButton(getString(R.string.invoiceMainActivity_msg_closeBtn), null).create();

                    final Activity activity = this;
                    alertDialog0.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button button = alertDialog0.getButton(AlertDialog.BUTTON_POSITIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        if (input0.getText() != null) {
                                            emailCaptured = input0.getText().toString();
                                        }
                                        // Checks run in order: empty, longer than 100 characters,
                                        // then format. Only an address that passes all three
                                        // closes the dialog and continues.
                                        if (emailCaptured.length() == 0) {
                                            Toast.makeText(((Activity) activity).getApplicationContext(), ((Activity) activity).getString(R.string.invoiceMainActivity_msg_theAccountRequired), Toast.LENGTH_LONG).show();
                                        } else {
                                            if (emailCaptured.length() > 100) {
                                                Toast.makeText(((Activity) activity).getApplicationContext(), ((Activity) activity).getString(R.string.invoiceMainActivity_msg_theAccount100Validation), Toast.LENGTH_LONG).show();
                                            } else {
                                                if (!CustomEmail.isEmailValid(emailCaptured)) {
                                                    Toast.makeText(((Activity) activity).getApplicationContext(), ((Activity) activity).getString(R.string.clientByEmailManagerActivity_msg_emailValid), Toast.LENGTH_LONG).show();
                                                } else {
                                                    alertDialog0.dismiss();
                                                    DoInvoiceNextStepProcess();
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        log.RegError(ex, "DoInvoiceNextStepProcess.Step2.setOnClickListener");
                                    }
                                }
                            });

                            Button button2 = alertDialog0.getButton(AlertDialog.BUTTON_NEGATIVE);
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog0.dismiss();
                                }
                            });
                        }
                    });

                    alertDialog0.show();
                } else {
                    DoInvoiceNextStepProcess();
                }
                break;

            case Step03_CheckIfCreditClientIsClose:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step04_SetPurcherOrderNumber;

                if (invoiceType == EnumAndConst.InvoiceType.CreateInvoice) {
                    // A client with closed credit can still be invoiced, but only after
                    // confirming. Cancel leaves the flow stopped with the step already at step 4.
                    if (isCreditClose) {
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.invoiceMainActivity_msg_creditCloseTitle))
                                .setMessage(getString(R.string.invoiceMainActivity_msg_clientCreditCloseQuestion))
                                .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            DoInvoiceNextStepProcess();
                                        } catch (Exception ex) {
                                            log.RegError(ex, "DoInvoiceNextStepProcess.Step2.setOnClickListener");
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                    } else {
                        DoInvoiceNextStepProcess();
                    }
                } else {
                    DoInvoiceNextStepProcess();
                }
                break;

            case Step04_SetPurcherOrderNumber:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step05_SetClientComments;

                // With transport and branch offices on, this prompt is shown for every invoice
                // type, including returns and samples. Those types then never reach the
                // guide-number or sample prompts below.
                if (accountSettingDefault.getFalcon_isTransportAndBranchOfficeActivated()
                        || (accountSettingDefault.getInvoice_purchaseOrderNumberActivated()
                        && invoiceType == EnumAndConst.InvoiceType.CreateInvoice
                        && clientSelected.isPurchaseOrderRequired())) {

                    final EditText input2 = new EditText(this);
                    input2.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                    input2.setInputType(InputType.TYPE_CLASS_TEXT);
                    final AlertDialog alertDialog;
                    alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.invoiceMainActivity_msg_orderBuyTitle))
                            .setMessage(getString(R.string.invoiceMainActivity_msg_orderBuyRequired))
                            .setView(input2)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), null)
                            .setNegativeButton(getString(R.string.invoiceMainActivity_msg_closeBtn), null).create();

                    final Activity activity = this;
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // The text is stored before validation, so rejected input
                                        // stays in purchaseOrderNumber until the user corrects it
                                        // or leaves.
                                        purchaseOrderNumber = input2.getText() != null ? input2.getText().toString() : "";
                                        if (purchaseOrderNumber.length() == 0) {
                                            Toast.makeText(((Activity) activity).getApplicationContext(), ((Activity) activity).getString(R.string.invoiceMainActivity_msg_theOrderBuyRequired), Toast.LENGTH_LONG).show();
                                        } else {
                                            // Accepts 1 to 50 characters; for example, 51
                                            // characters shows the length toast and keeps the
                                            // dialog open.
                                            if (purchaseOrderNumber.length() > 50) {
                                                Toast.makeText(((Activity) activity).getApplicationContext(), ((Activity) activity).getString(R.string.invoiceMainActivity_msg_orderBuy50Validation), Toast.LENGTH_LONG).show();
                                            } else {
                                                alertDialog.dismiss();
                                                DoInvoiceNextStepProcess();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        log.RegError(ex, "DoInvoiceNextStepProcess.Step3.setOnClickListener");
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

                            // The builder sets no neutral button, so that button starts hidden. It
                            // is shown here as a skip option, which continues without writing
                            // purchaseOrderNumber and leaves whatever value it already held.
                            if (accountSettingDefault.getFalcon_isTransportAndBranchOfficeActivated()) {
                                Button button3 = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                                button3.setVisibility(View.VISIBLE);
                                button3.setText("No Requiere");
                                button3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                        DoInvoiceNextStepProcess();
                                    }
                                });
                            }
                        }
                    });

                    alertDialog.show();
                } else if (invoiceType == EnumAndConst.InvoiceType.CreateProdutReturn) {
                    try {
                        StockItemProvider stockItemProvider = new StockItemProvider(getApplicationContext());
                        List<StockItem> stockItems = stockItemProvider.GetAllToBuy(AccountManager.catalogId);
                        AccountSettingDefault accountSetting = new AccountSettingDefault(this, AccountManager.accountId);
                        // With this setting on, every stock item returned by GetAllToBuy needs a
                        // non-empty comment. An empty list passes.
                        if (accountSetting.getInvoiceMain_isProductCommentReturnRequireActivated()) {
                            boolean IsValid = true;
                            for (StockItem stockItem : stockItems) {
                                if (stockItem.getComments() == null || (stockItem.getComments() != null && stockItem.getComments().length() == 0)) {
                                    IsValid = false;
                                    break;
                                }
                            }
                            if (IsValid == false) {
                                CustomMsg.showMsg(this,
                                        getString(R.string.invoiceMainActivity_mgs_TitleReturn),
                                        getString(R.string.invoiceMainActivity_mgs_allCommentsRequired));
                                return;
                            }
                        }
                    } catch (Exception ex0) {
                        CustomMsg.showMsg(this,
                                getString(R.string.invoiceMainActivity_mgs_TitleReturn),
                                getString(R.string.invoiceMainActivity_mgs_dontGetStockItemComments));
                        return;
                    }
                    final EditText input2 = new EditText(this);
                    input2.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                    input2.setInputType(InputType.TYPE_CLASS_TEXT);
                    final AlertDialog alertDialog;
                    alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.invoiceMainActivity_msg_numberGuiaTitle))
                            .setMessage(getString(R.string.invoiceMainActivity_msg_numberGuiaRequired))
                            .setView(input2)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), null)
                            .setNegativeButton(getString(R.string.invoiceMainActivity_msg_closeBtn), null).create();

                    final Activity activity = this;
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // The guide number for a return is kept in
                                        // purchaseOrderNumber. The same 1 to 50 character limit
                                        // applies, with errors shown through CustomMsg instead of
                                        // a toast.
                                        purchaseOrderNumber = input2.getText() != null ? input2.getText().toString() : "";
                                        if (purchaseOrderNumber.length() == 0) {
                                            CustomMsg.showMsg((Activity) activity,
                                                    ((Activity) activity).getString(R.string.invoiceMainActivity_mgs_TitleReturn),
                                                    ((Activity) activity).getString(R.string.invoiceMainActivity_msg_theNumberGuiaRequired));
                                        } else {
                                            if (purchaseOrderNumber.length() > 50) {
                                                CustomMsg.showMsg((Activity) activity,
                                                        ((Activity) activity).getString(R.string.invoiceMainActivity_mgs_TitleReturn),
                                                        ((Activity) activity).getString(R.string.invoiceMainActivity_msg_theNumberGuia50Validation));
                                            } else {
                                                // Unlike the other prompts, this handler does not
                                                // call DoInvoiceNextStepProcess itself. It hands the
                                                // guide number to IsValidToReturnProducts and closes
                                                // the dialog.
                                                IsValidToReturnProducts isValidToReturnProducts = new IsValidToReturnProducts((Activity) activity, purchaseOrderNumber);
                                                isValidToReturnProducts.execute();
                                                alertDialog.dismiss();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        log.RegError(ex, "DoInvoiceNextStepProcess.Step3.setOnClickListener");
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
                } else {
                    // A sample must be classed as for use or not for use, and the chosen label
                    // goes into sampleType. Close sets neither and stops the flow.
                    if (invoiceType == EnumAndConst.InvoiceType.CreateSample) {
                        final AlertDialog alertDialog3 = new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.invoiceMainActivity_msg_sampleTitle))
                                .setMessage(getString(R.string.invoiceMainActivity_msg_sampleRequired))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.invoiceMainActivity_msg_sampleForUseBtn), null)
                                .setNeutralButton(getString(R.string.invoiceMainActivity_msg_closeBtn), null)
                                .setNegativeButton(getString(R.string.invoiceMainActivity_msg_sampleForNoUseBtn), null).create();

                        alertDialog3.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                Button button = alertDialog3.getButton(AlertDialog.BUTTON_POSITIVE);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            sampleType = "MUESTRA DE USO";
                                            alertDialog3.dismiss();
                                            DoInvoiceNextStepProcess();
                                        } catch (Exception ex) {
                                            log.RegError(ex, "DoInvoiceNextStepProcess.Step4.setOnClickListener");
                                        }
                                    }
                                });

                                Button button2 = alertDialog3.getButton(AlertDialog.BUTTON_NEGATIVE);
                                button2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            sampleType = "MUESTRA DE NO USO";
                                            alertDialog3.dismiss();
                                            DoInvoiceNextStepProcess();
                                        } catch (Exception ex) {
                                            log.RegError(ex, "DoInvoiceNextStepProcess.Step4.setOnClickListener");
                                        }
                                    }
                                });

                                Button button3 = alertDialog3.getButton(AlertDialog.BUTTON_NEUTRAL);
                                button3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog3.dismiss();
                                    }
                                });
                            }
                        });
                        alertDialog3.show();
                    } else {
                        DoInvoiceNextStepProcess();
                    }
                }
                break;

            case Step05_SetClientComments:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step06_SetIfCommentIsImportant;

                // A draft without the comment-and-sign setting is created right here with an empty
                // comment and skips steps 6 to 11.
                if (invoiceType == EnumAndConst.InvoiceType.CreateDraft && !accountSettingDefault.getInvoiceMain_saveOrderDraftWithCommentAndSignActivated()) {
                    orderComment = "";
                    new CreateInvoice(this).execute();
                } else {
                    switch (invoiceType) {
                        case CreateInvoice:
                            // The leading space separates the type name from the message text.
                            // Types not listed leave pluralName empty, so the message is shown
                            // alone.
                            pluralName = " " + getString(R.string.invoiceMainActivity_msg_order);
                            break;
                        case CreateProdutReturn:
                            pluralName = " " + getString(R.string.invoiceMainActivity_msg_return);
                            break;
                        case CreatePreform:
                            pluralName = " " + getString(R.string.invoiceMainActivity_msg_preform);
                            break;
                        case CreateDraft:
                            pluralName = " " + getString(R.string.invoiceMainActivity_msg_draf);
                            break;
                        case CreateSample:
                            pluralName = " " + getString(R.string.invoiceMainActivity_msg_sample);
                            break;
                    }
                    final EditText inputProductReturn = new EditText(this);
                    inputProductReturn.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                    inputProductReturn.setInputType(InputType.TYPE_CLASS_TEXT);

                    // With the setting on, the prompt starts from the comment saved in the
                    // OrderComment parameter. orderComment holds that value even if the dialog is
                    // cancelled.
                    if (accountSettingDefault.getInvoiceMain_saveOrderDraftWithCommentAndSignActivated()) {
                        orderComment = ParameterManager.Value(ParameterManager.Enum.OrderComment, getApplicationContext());
                        inputProductReturn.setText(orderComment);
                    }

                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.invoiceMainActivity_msg_comments))
                            .setMessage(getString(R.string.invoiceMainActivity_msg_commentRequired) + pluralName)
                            .setView(inputProductReturn)
                            .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        orderComment = inputProductReturn.getText() != null ? inputProductReturn.getText().toString() : "";

                                        // A draft with the comment-and-sign setting finishes from
                                        // this dialog. A non-empty signature saved in OrderSign is
                                        // reused; otherwise a signature is captured when enabled;
                                        // otherwise the draft is created unsigned. Drafts never
                                        // reach steps 6 to 11.
                                        if (invoiceType == EnumAndConst.InvoiceType.CreateDraft && accountSettingDefault.getInvoiceMain_saveOrderDraftWithCommentAndSignActivated()) {

                                            if (accountSettingDefault.getInvoiceMain_saveOrderDraftWithCommentAndSignActivated()) {
                                                signatureBase64 = ParameterManager.Value(ParameterManager.Enum.OrderSign, getApplicationContext());

                                                if (!(signatureBase64.equals(""))) {
                                                    (new CreateInvoice(InvoiceMainActivity.this)).execute();
                                                    return;
                                                }
                                            }

                                            if (accountSettingDefault.getInvoiceMain_isSignatureActivated()) {
                                                Intent intent = new Intent(InvoiceMainActivity.this, CaptureSignaturePopupActivity.class);
                                                // Uses request code 20, the same one step 11 uses
                                                // for signature capture.
                                                InvoiceMainActivity.this.startActivityForResult(intent, 20);
                                            } else {
                                                (new CreateInvoice(InvoiceMainActivity.this)).execute();
                                            }
                                        } else {
                                            DoInvoiceNextStepProcess();
                                        }
                                    } catch (Exception ex) {
                                        log.RegError(ex, "DoInvoiceNextStepProcess.Step4.setOnClickListener");
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }
                break;

            case Step06_SetIfCommentIsImportant:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step07_SetIfOrderIsByPhone;

                // The alert depends on the comment saved in the OrderComment parameter, not on the
                // orderComment typed in step 5, and applies only to invoices. When the alert is
                // skipped, isCommentAlert keeps its previous value.
                if (accountSettingDefault.getInvoiceMain_isCommentAlertActivated() && ParameterManager.Value(ParameterManager.Enum.OrderComment, getApplicationContext()).length() > 0 && invoiceType == EnumAndConst.InvoiceType.CreateInvoice) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.invoiceMainActivity_msg_comments))
                            .setMessage(getString(R.string.invoiceMainActivity_msg_commentImportant))
                            .setPositiveButton(getString(R.string.invoiceMainActivity_msg_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        isCommentAlert = true;
                                        DoInvoiceNextStepProcess();
                                    } catch (Exception ex) {
                                        log.RegError(ex, "DoInvoiceNextStepProcess.Step5.setOnClickListener");
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.invoiceMainActivity_msg_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        isCommentAlert = false;
                                        DoInvoiceNextStepProcess();
                                    } catch (Exception ex) {
                                        log.RegError(ex, "DoInvoiceNextStepProcess.Step5.setOnClickListener");
                                    }
                                }
                            }).show();
                } else {
                    DoInvoiceNextStepProcess();
                }
                break;

            case Step07_SetIfOrderIsByPhone:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step08_SetPaymentTypes;

                // Only invoices can be phone orders. When the question is not asked, isPhoneOrder
                // is not reset.
                if (accountSettingDefault.getInvoiceMain_isPhoneOrderActivated()) {
                    if (invoiceType == EnumAndConst.InvoiceType.CreateInvoice) {
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.invoiceMainActivity_msg_orderByPhoneTitle))
                                .setMessage(getString(R.string.invoiceMainActivity_msg_isAPhoneOrderQuestion))
                                .setPositiveButton(getString(R.string.invoiceMainActivity_msg_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            isPhoneOrder = true;
                                            DoInvoiceNextStepProcess();
                                        } catch (Exception ex) {
                                            log.RegError(ex, "DoInvoiceNextStepProcess.Step6.setOnClickListener");
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.invoiceMainActivity_msg_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            isPhoneOrder = false;
                                            DoInvoiceNextStepProcess();
                                        } catch (Exception ex) {
                                            log.RegError(ex, "DoInvoiceNextStepProcess.Step6.setOnClickListener");
                                        }
                                    }
                                }).show();
                    } else {
                        DoInvoiceNextStepProcess();
                    }
                } else {
                    DoInvoiceNextStepProcess();
                }
                break;

            case Step08_SetPaymentTypes:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step09_SetTransports;

                if (invoiceType == EnumAndConst.InvoiceType.CreateInvoice) {
                    if (accountSettingDefault.getInvoiceMain_isPaymentTypeSelectingActivated()) {
                        // The step is advanced before the popup opens, so calling this method
                        // again from it resumes at step 9.
                        popUpPaymentInfoSection(this, true);
                    } else {
                        DoInvoiceNextStepProcess();
                    }
                } else {
                    DoInvoiceNextStepProcess();
                }
                break;

            case Step09_SetTransports:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step10_SetBrachOffices;

                if (accountSettingDefault.getFalcon_isTransportAndBranchOfficeActivated() && invoiceType == EnumAndConst.InvoiceType.CreateInvoice) {
                    // Shown only for invoices with transport and branch offices on; the step is
                    // already at step 10.
                    popUpTransportSection(this);
                } else {
                    DoInvoiceNextStepProcess();
                }
                break;

            case Step10_SetBrachOffices:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step11_Signature_FinalStep;

                if (accountSettingDefault.getFalcon_isTransportAndBranchOfficeActivated() &&
                        clientSelected != null && invoiceType == EnumAndConst.InvoiceType.CreateInvoice) {
                    // Shown only for invoices with transport and branch offices on and a selected
                    // client; the step is already at step 11.
                    popUpBranchOfficeSection(this);
                } else {
                    DoInvoiceNextStepProcess();
                }
                break;

            // This case does not advance the stored step, so another call repeats the final step.
            case Step11_Signature_FinalStep:
                // Invoices, preforms and returns reuse a non-empty signature saved in OrderSign.
                // Otherwise they capture one when signatures are enabled, or else are created
                // unsigned.
                if (invoiceType == EnumAndConst.InvoiceType.CreateInvoice ||
                        invoiceType == EnumAndConst.InvoiceType.CreatePreform ||
                        invoiceType == EnumAndConst.InvoiceType.CreateProdutReturn) {
                    if (accountSettingDefault.getInvoiceMain_saveOrderDraftWithCommentAndSignActivated()) {
                        signatureBase64 = ParameterManager.Value(ParameterManager.Enum.OrderSign, getApplicationContext());

                        if (!(signatureBase64.equals(""))) {
                            new CreateInvoice(this).execute();
                            return;
                        }
                    }

                    if (accountSettingDefault.getInvoiceMain_isSignatureActivated()) {
                        Intent intent = new Intent(this, CaptureSignaturePopupActivity.class);
                        startActivityForResult(intent, 20);
                    } else {
                        (new CreateInvoice(this)).execute();
                    }

                } else {
                    // Other types reaching here, such as samples, are created with the comment and
                    // comment alert cleared, even if a comment was typed in step 5.
                    orderComment = "";
                    isCommentAlert = false;
                    (new CreateInvoice(this)).execute();
                }
                break;
        }
    }

}
