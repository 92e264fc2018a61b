package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst.InvoiceType;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CreditLine;
import rallalin.com.amyx_android_falcon_sale.entities.PaymentTypeByCompany;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class InvoiceMainActivity extends InvoiceMainBaseActivity {

    /**
     * These fields are static, so their values are shared by every instance and persist between
     * invoices until they are reset.
     */
    private static String LOG_TAG= "InvoiceMainActivity";
    public static String signatureBase64;
    public static String orderComment="";
    public static boolean isCommentAlert=false;
    public static InvoiceType invoiceType =InvoiceType.CreateInvoice;
    public static Dialog paymentInfoSectionDialog =null;

    /**
     * Asks for a client name and stores it in SessionManager before doInvoice runs with the
     * current invoiceType.
     */
    public void setClientNameCaptureBeforeCreateInvoice() {

        final EditText input = new EditText(this);
        input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.invoiceMainActivity_msg_clientNameTitle))
                .setMessage(getString(R.string.invoiceMainActivity_msg_putClientName))
                .setView(input)

                .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try{
                            String value=input.getText()==null?null : input.getText().toString();
                            // An AlertDialog button closes the dialog before this runs. An empty
                            // name therefore only shows a toast, and the user has to start the
                            // action again.
                            if(value==null){return;}
                            if(value.equals("")){
                                Toast.makeText(getApplicationContext(), getString(R.string.invoiceMainActivity_msg_mustClientNameRequired), Toast.LENGTH_LONG).show();
                                return;
                            }
                            SessionManager.clientNameToCapture=value;
                            doInvoice(invoiceType);

                        }catch(Exception ex){
                            log.RegError(ex,"setClientNameCaptureBeforeCreateInvoice.setOnClickListener");
                        }
                    }})
                .setNegativeButton(getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }
    /**
     * Each invoice type takes its own path. Invoices ask for a comment, then maybe the comment
     * alert, then signature or payment type. Drafts are created at once with an empty comment.
     * Preforms ask for a comment and then either capture a signature or create the invoice.
     */
    public void setObservationBeforeCreateInvoice(final AccountSettingDefault accountSettingDefault) {
        if(invoiceType==InvoiceType.CreateInvoice) {

            final EditText input = new EditText(this);
            input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            Activity activity = (Activity) this;

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.invoiceMainActivity_msg_comments))
                    .setMessage(getString(R.string.invoiceMainActivity_msg_commentToGenerateInvoice))
                    .setView(input)

                    .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                // A null text becomes "" so the length check below is safe. The
                                // alert question is asked only when the setting is on and a
                                // comment was typed.
                                orderComment = input.getText() == null ? "" : input.getText().toString();
                                if (accountSettingDefault.getInvoiceMain_isCommentAlertActivated() && orderComment.length() > 0) {
                                    setCommentAlertBeforeCreateInvoice(accountSettingDefault);
                                } else {
                                    NextStepToCreateInvoice(accountSettingDefault, (Activity) activity);
                                }
                            } catch (Exception ex) {
                                log.RegError(ex, "setObservationBeforeCreateInvoice.setOnClickListener");
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        }
        else if(invoiceType==InvoiceType.CreateDraft){
            // Drafts never carry a comment, so any comment left from an earlier invoice is
            // cleared.
            orderComment = "";
            new CreateInvoice(this).execute();
        }
        else if(invoiceType== InvoiceType.CreatePreform){
            final EditText input = new EditText(this);
            input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            input.setInputType(InputType.TYPE_CLASS_TEXT);

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.invoiceMainActivity_msg_comments))
                    .setMessage(getString(R.string.invoiceMainActivity_msg_pleasePutComment))
                    .setView(input)

                    .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try{
                                // Preforms skip both the comment alert and the payment type
                                // dialog.
                                orderComment=input.getText()==null?"" : input.getText().toString();
                                if (accountSettingDefault.getInvoiceMain_isSignatureActivated()) {
                                    Intent newAct = new Intent(InvoiceMainActivity.this, CaptureSignaturePopupActivity.class);
                                    startActivityForResult(newAct, 20);
                                }
                                else {
                                    new CreateInvoice(InvoiceMainActivity.this).execute();
                                }

                            }catch(Exception ex){
                                log.RegError(ex,"setObservationBeforeCreateInvoice.setOnClickListener");
                            }
                        }})
                    .setNegativeButton(getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        }
    }
    /**
     * Asks whether the comment is important and records the answer in isCommentAlert. Both answers
     * continue to the same next step.
     */
    public void setCommentAlertBeforeCreateInvoice(final AccountSettingDefault accountSettingDefault){
        if(invoiceType==InvoiceType.CreateInvoice) {
            Activity activity = (Activity) this;
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.invoiceMainActivity_msg_comments))
                    .setMessage(getString(R.string.invoiceMainActivity_msg_importantComment))

                    .setPositiveButton(getString(R.string.invoiceMainActivity_msg_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                isCommentAlert = true;
                                NextStepToCreateInvoice(accountSettingDefault, (Activity) activity);
                            } catch (Exception ex) {
                                log.RegError(ex, "setCommentAlertBeforeCreateInvoice.setOnClickListener");
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.invoiceMainActivity_msg_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                isCommentAlert = false;
                                NextStepToCreateInvoice(accountSettingDefault, (Activity) activity);
                            } catch (Exception ex) {
                                log.RegError(ex, "setCommentAlertBeforeCreateInvoice.setOnClickListener");
                            }
                        }
                    })
                    .show();
        }
        else {
            // For types other than CreateInvoice no alert is asked. Without signature capture, the
            // comment and alert flag are reset before creating.
            if (accountSettingDefault.getInvoiceMain_isSignatureActivated()) {
                Intent newAct = new Intent(InvoiceMainActivity.this, CaptureSignaturePopupActivity.class);
                startActivityForResult(newAct, 20);
            }
            else
            {
                orderComment = "";
                isCommentAlert = false;
                new CreateInvoice(InvoiceMainActivity.this).execute();
            }
        }
    }

    /**
     * Signature capture takes precedence over payment type selection. When signature is on, the
     * payment dialog is not shown on this path, and the invoice is created from onActivityResult.
     */
    private void NextStepToCreateInvoice(AccountSettingDefault asd, Activity activity) {
        try {
            if (asd.getInvoiceMain_isSignatureActivated()) {
                Intent newAct = new Intent(InvoiceMainActivity.this, CaptureSignaturePopupActivity.class);
                // Request code 20 must match the check in onActivityResult, or the signature
                // result is ignored.
                startActivityForResult(newAct, 20);
            }else if(asd.getInvoiceMain_isPaymentTypeSelectingActivated()){
                popUpPaymentInfoSection(activity,false);
            }
            else {
                new CreateInvoice(InvoiceMainActivity.this).execute();
            }
        }catch (Exception ex){
            log.RegError(ex,"NextStepToCreateInvoice");
        }
    }

    /**
     * Only RESULT_OK for request 20 leads to an invoice. "done" stores the captured signature
     * first, and "noSign" creates the invoice without one. Any other status, or a cancelled
     * result, creates nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20) {
            switch (resultCode) {
                case (RESULT_OK):

                    Bundle extra = data.getExtras();
                    switch (extra.getString("status")){
                        case "done":
                            this.signatureBase64=extra.getString("signatureBase64");
                            new CreateInvoice(InvoiceMainActivity.this).execute();
                            break;
                        case "noSign":
                            new CreateInvoice(InvoiceMainActivity.this).execute();
                            break;
                    }

                    break;
                default:
                    break;
            }
        }
    }
    /**
     * These selections are static, so they survive dismissing the dialog and closing the activity,
     * and they are shown again the next time the dialog opens.
     */
    private static CreditLine creditLineSelected=null;
    private static PaymentTypeByCompany paymentTypeSelected=null;
    public static String paymentTypeDocumentSelected = "";
    /**
     * Shows the payment details dialog that must be completed before the invoice step continues.
     * OK needs a payment type, plus a document text when the type requires a comment, or a credit
     * line when the type requires one.
     */
    public void popUpPaymentInfoSection(final Activity activity, final boolean isCalledByStepProcess){
        //isCalledByStepProcess= true: OK continues with DoInvoiceNextStepProcess
        //isCalledByStepProcess= false: OK creates the invoice directly
        try{



            // The dialog is built only on the first call and kept in a static field. Later calls
            // only show it again, so every handler below keeps the activity and
            // isCalledByStepProcess captured on that first call.
            if(paymentInfoSectionDialog==null){
                paymentInfoSectionDialog=new Dialog(activity);
                paymentInfoSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                paymentInfoSectionDialog.getWindow().setGravity(Gravity.CENTER);
                if(SessionManager.isPhone(activity.getApplicationContext())){
                    paymentInfoSectionDialog.setContentView(R.layout.invoice_payment_type_detail_layout_phone);
                }else{
                    paymentInfoSectionDialog.setContentView(R.layout.invoice_payment_type_detail_layout);
                }

                final TextView lbPaymentType=(TextView)paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_lbPaymentType);
                lbPaymentType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            popUpPaymentTypeSection(activity,paymentInfoSectionDialog);


                    }
                });

                final TextView lbComment=(TextView)paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_lbComment);
                lbComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing can be entered until a payment type is chosen. If a type needs
                        // both, the comment prompt takes precedence over the credit line.
                        if(paymentTypeSelected==null){return;}
                        if(paymentTypeSelected.isCommentRequired()) {
                            final EditText input = new EditText(activity);
                            input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                            input.setInputType(InputType.TYPE_CLASS_TEXT);

                            // The field is prefilled only when the stored text differs from the
                            // label, so the label itself is never offered as editable text.
                            if (paymentTypeSelected != null && !paymentTypeSelected.getLabelForComment().equals(paymentTypeDocumentSelected)) {
                                input.setText(paymentTypeDocumentSelected);
                            }

                            new AlertDialog.Builder(activity)
                                    .setTitle(paymentTypeSelected.getLabelForComment())
                                    .setMessage(activity.getString(R.string.invoiceMainActivity_msg_pleaseInsertTheInfo))
                                    .setView(input)

                                    .setPositiveButton(activity.getString(R.string.invoiceMainActivity_msg_acceptBtn), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                String value = "";
                                                if (input.getText() != null) {
                                                    value = input.getText().toString();
                                                }

                                                // An empty entry stores the label text itself. That
                                                // value is non-empty, so it satisfies the comment
                                                // check on OK.
                                                if (value.length() == 0) {
                                                    value = paymentTypeSelected.getLabelForComment();
                                                }
                                                paymentTypeDocumentSelected = value;
                                                TextView lbComment = (TextView) paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_lbComment);
                                                lbComment.setText(value);

                                            } catch (Exception e) {
                                                new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(e, "popUpPaymentInfoSection.lbComment.setOnClickListener");
                                            }
                                        }
                                    })
                                    .setNegativeButton(activity.getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                        }
                        else if(paymentTypeSelected.isCreditLineRequired()){
                            popUpCreditLineSection(activity, paymentInfoSectionDialog);
                        }

                    }
                });

                TextView lbTitle=(TextView)paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_lbTitle) ;
                lbTitle.setText(activity.getString(R.string.invoiceMainActivity_msg_orderBuyTitle));

                Button btnCancel=(Button)paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only hides the dialog. The selected payment type, document and
                        // credit line are kept.
                        paymentInfoSectionDialog.dismiss();

                    }
                });

                Button btnOk=(Button)paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_btnOk);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(paymentTypeSelected==null){
                            Toast.makeText(getApplicationContext(), activity.getString(R.string.invoiceMainActivity_msg_paymentTypeRequired), Toast.LENGTH_LONG).show();
                            return;}
                        // A comment-required type passes only once paymentTypeDocumentSelected is
                        // non-empty. A credit-line-required type passes only once
                        // creditLineSelected is set. The toast reuses the payment type's own
                        // message for both cases.
                        if((paymentTypeSelected.isCommentRequired() && paymentTypeDocumentSelected.equals("")) || (paymentTypeSelected.isCreditLineRequired() && creditLineSelected==null)){
                            Toast.makeText(getApplicationContext(), paymentTypeSelected.getMsgRequiredForComment(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // true continues with DoInvoiceNextStepProcess. false creates the invoice
                        // directly, which is how NextStepToCreateInvoice calls it.
                        if(isCalledByStepProcess){
                            DoInvoiceNextStepProcess();}
                        else{
                            new CreateInvoice(InvoiceMainActivity.this).execute();}

                        // The dialog is dismissed, not cleared, so the same instance and
                        // selections are reused on the next call.
                        paymentInfoSectionDialog.dismiss();

                    }
                });


            }

            paymentInfoSectionDialog.show();

        }catch(Exception ex){
            new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex,"popUpPaymentInfoSection");
        }
    }


}
