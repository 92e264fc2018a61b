/*
 * Builds an invoice printout from an InvoiceHistory and sends it to a paired Bluetooth printer.
 * Depending on the account's printer-type setting, the printout is either a CPCL job or plain 58
 * mm receipt text. PrintBluetoothInvoiceWithQuestion first asks the user, then loads the order by
 * id and calls PrintBluetoothInvoice, which picks one of two layout builders. Both builders read
 * widths, column formats, header and footer from the AccountSettingDefault loaded in the
 * constructor and hand the finished text to BlueToothPrinter. BlueToothPrinter connects, writes
 * and closes on a worker thread, posting toasts back through the activity. Once the question flow
 * has been used, errors reported through showError reopen the question for the stored orderId, and
 * a finished or declined print either runs the post-order sync or resets the application.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.SyncActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.InvoiceHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.InvoiceHistory;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One instance is bound to one activity, which supplies string resources, dialogs, toasts and
 * UI-thread posting; printing itself runs on a thread it starts per job.
 */
public class CustomBluetooth
{
    /**
     * Application context of the activity, used for the invoice provider, the error log and the
     * printer-address lookup, none of which need an activity.
     */
    Context context;
    /**
     * Source of string resources, dialogs and toasts; its runOnUiThread is the only way the
     * printing thread reaches the UI.
     */
    Activity activity;
    EnumAndConst enumAndConst;
    /**
     * Error logger tagged with this class name; each catch here records through it with the
     * calling method's name as a second label.
     */
    CustomError log;
    /**
     * Printer settings read throughout: printer type, line width, column formats, header, footer
     * and labels. It is loaded once, for the AccountManager.accountId current when the constructor
     * runs.
     */
    AccountSettingDefault accountSettingDefault;
    //-----------------------------------------------------------------------------
    private static final String LOG_TAG = "CustomBluetooth";
    /**
     * Set to true by PrintBluetoothInvoiceWithQuestion and cleared nowhere in this class. While
     * true, showError reopens the print question, and a finished print goes on to sync or reset
     * the application.
     */
    private boolean isShowQuestionForPrinterAgain = false;
    /**
     * Order id the question dialog was last opened for; showError hands it back to
     * PrintBluetoothInvoiceWithQuestion so a retry reloads the same order.
     */
    private String orderId = "";
    //-----------------------------------------------------------------------------

    public CustomBluetooth(Activity activity) {
        this.accountSettingDefault = new AccountSettingDefault(
                activity.getApplicationContext(),
                AccountManager.accountId);

        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.enumAndConst = new EnumAndConst();
        this.log = new CustomError(this.context, "CustomBluetooth");
    }

    //********************************************************************************************
    //region  Bluetooth configuration
    //********************************************************************************************
    private void BlueToothPrinter(String cpclData) {
        // Standard Bluetooth Serial Port Profile service UUID; the RFCOMM socket uses it to reach
        // the printer's serial service, so the data goes out as a raw byte stream.
        UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
        // Printer address stored for this device, passed as it is to getRemoteDevice below.
        final String PrinterBsid = customTelephonyManager.GetDevicePrinter(this.context);

        if (PrinterBsid.equals("")) {//Valida que este configurada la impresora
            // Reported through showError, so while the question flow is active the dialog opens
            // again rather than the job simply ending.
            showError(this.activity.getString(R.string.customBluetooth_msg_printerNotConfigurated));
            return;
        }

        // Connecting and writing block, so they run on a worker thread. The caller returns at once
        // and never sees failures; they surface only as toasts posted to the UI thread.
        Thread ThPrimCard = new Thread(new Runnable() {
            @Override
            public void run() {
                // An ongoing device discovery slows an RFCOMM connect, so discovery is stopped
                // before connecting and again after closing.
                BA.cancelDiscovery();
                BluetoothDevice BD = null;
                try {
                    // getRemoteDevice throws IllegalArgumentException for a malformed address, and
                    // BD then stays null so the job ends after the toast. That toast goes through
                    // showMsg, so unlike other failures it does not reopen the print question.
                    BD = BA.getRemoteDevice(PrinterBsid);
                } catch (final Exception e) {
                    log.RegError(e, "BlueToothPrinter");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMsg(activity.getString(R.string.customBluetooth_msg_thePrinterIsInvalid));
                        }
                    });
                }

                if (BD != null) {
                    BluetoothSocket connection = null;

                    try {
                        // The insecure variant does not require an authenticated link key. If
                        // creating the socket fails, the job ends here and the close block below
                        // is never reached.
                        connection = BD.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    } catch (final IOException e) {
                        log.RegError(e, "BlueToothPrinter");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError(e.getMessage());
                            }
                        });
                        return;
                    }

                    // A freshly created socket is not connected yet, so this branch runs on each
                    // job; the connect, the write and the result toast all live inside it.
                    if (!connection.isConnected()) {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showShortMsg(activity.getString(R.string.customBluetooth_msg_printerInProgress));
                                }
                            });
                            // Blocks until the link is up or throws IOException, which lands in
                            // the catch further down.
                            connection.connect();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                // Ignored: the pause only gives the printer time to get ready
                            }
                            OutputStream printState = connection.getOutputStream();
                            // getBytes with no charset uses the platform default encoding. Names,
                            // addresses, comments, header and footer have already had accented
                            // vowels replaced by getAccentOff.
                            printState.write(cpclData.getBytes());
                            printState.close();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMsg(activity.getString(R.string.customBluetooth_msg_finalPrinter));
                                    // Only the question flow continues after a print. With
                                    // automatic sync on and a network available, the post-order
                                    // sync runs; otherwise the application is reset. This is the
                                    // same branch as the dialog's negative button.
                                    if (isShowQuestionForPrinterAgain) {
                                        // A fresh settings object, built with the activity as
                                        // context, is read here rather than the one held in
                                        // accountSettingDefault.
                                        if (new AccountSettingDefault(activity, AccountManager.accountId).getInvoiceMain_isSyncAutomaticActivated()) {
                                            //Valida que tenga acceso a internet
                                            if (CustomNetwork.isNetworkAvailable(activity.getApplicationContext())) {
                                                try {
                                                    // Leads are sent only when the leave-with-GPS
                                                    // setting is off.
                                                    boolean isSendLead = !CustomBluetooth.this.accountSettingDefault.getIsClientManager_isGpsToLeaveActivated();
                                                    CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
                                                    // Any exception from the sync is swallowed, and in
                                                    // that case no reset happens either.
                                                    SyncActivity.syncAllAfterCreateOrders(activity, customTelephonyManager.GetUUID(activity), isSendLead, false);
                                                } catch (Exception ex) {
                                                    // Sync errors are ignored here
                                                }
                                            } else {
                                                SessionManager.resetApplication(activity);
                                            }
                                        } else {
                                            SessionManager.resetApplication(activity);
                                        }
                                    }//Fin isShowQuestionForPrinterAgain
                                }
                            });
                        } catch (final IOException E) {//Error al intentar conecta la impresora
                            // Waits two seconds before reporting the connect failure; the close
                            // block below still runs afterwards.
                            try { Thread.sleep(2000); } catch (InterruptedException e) { }
                            E.printStackTrace();
                            log.RegError(E,"BlueToothPrinter");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With the question flag set, showError reopens the dialog so
                                    // the user can retry the same order.
                                    showError(E.getMessage());
                                }
                            });
                        }
                    }//Fin IF isConnected

                    //Cierre de la conexión.
                    try {
                        // Runs after both a successful write and a failed connect; the socket is
                        // closed one second after control gets here.
                        Thread.sleep(1000);
                        connection.close();
                        BA.cancelDiscovery();
                    } catch (IOException IOe) {
                        IOe.printStackTrace();
                        log.RegError(IOe,"BlueToothPrinter");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError(IOe.getMessage());
                            }
                        });
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        log.RegError(e1,"BlueToothPrinter");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError(e1.getMessage());
                            }
                        });
                    }
                }
            }
        });//Termina thPrimCard
        ThPrimCard.start();
    }

    /**
     * Long toast on the activity. Unlike showError, it leaves the question flow alone;
     * worker-thread callers reach it through runOnUiThread.
     */
    private void showMsg(String msg) {
        Toast.makeText(this.activity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Short toast, used only for the in-progress notice before connecting.
     */
    private void showShortMsg(String msg) {
        Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns known Bluetooth exception messages into localized text and shows it, and unknown
     * messages are shown as they are. When the question flow is active it then reopens the dialog
     * for orderId, so each reported error becomes a retry point.
     */
    private void showError(String msg) {
        // Since API 23 a socket asked for while Bluetooth is off throws an IOException without a message
        if (msg == null) msg = "Bluetooth is off";
        String text = msg;
        // Comparisons use the upper-cased message, so letter case in the exception text does not
        // matter. The first two need an exact match; the third matches any message containing read
        // failed.
        if (msg.toUpperCase().equals("BLUETOOTH IS OFF")) {
            text = this.activity.getString(R.string.customBluetooth_msg_theBluetoothIsOff);
        }
        if (msg.toUpperCase().equals("UNABLE TO START SERVICE DISCOVERY")) {
            text = this.activity.getString(R.string.customBluetooth_msg_theBluetoothDonStart);
        }
        if (msg.toUpperCase().contains("READ FAILED")) {
            text = this.activity.getString(R.string.customBluetooth_msg_dontReadPrinter);
        }
        Toast.makeText(this.activity, text, Toast.LENGTH_LONG).show();

        if (isShowQuestionForPrinterAgain) {
            PrintBluetoothInvoiceWithQuestion(orderId);
        }
    }
    //********************************************************************************************
    //endregion Bluetooth configuration
    //********************************************************************************************

    //********************************************************************************************
    //region  Bluetooth Print
    //********************************************************************************************
    public void PrintBluetoothInvoiceWithQuestion(final String orderId) {
        // Shows a yes/no print dialog for one saved order. The flag and id are set before the
        // dialog so that errors in the later print reopen this same dialog; declining runs the
        // same sync-or-reset step that follows a finished print.
        try {
            isShowQuestionForPrinterAgain = true;
            this.orderId = orderId;
            new AlertDialog.Builder(this.activity)
                .setTitle(this.activity.getString(R.string.customBluetooth_msg_printer))
                .setMessage(this.activity.getString(R.string.customBluetooth_msg_printerOrderQuestion))
                .setPositiveButton(this.activity.getString(R.string.customBluetooth_msg_printerBtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            //Load the order and print it
                            InvoiceHistory invoiceHistory = new InvoiceHistoryProvider(context).GetByPK(orderId, accountSettingDefault.getInvoiceMain_isLineOrderDateActivated());
                            PrintBluetoothInvoice(invoiceHistory);
                            dialog.dismiss();
                        } catch (Exception ex2) {
                            dialog.cancel();
                            log.RegError(ex2, "PrintBluetoothInvoiceWithQuestion.setOnClickListener");
                        }
                    }
                })
                .setNegativeButton(this.activity.getString(R.string.customBluetooth_msg_noPrinterBtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining still completes the order flow: sync if automatic sync is on
                        // and the network is up, otherwise reset the application.
                        if (new AccountSettingDefault(activity, AccountManager.accountId).getInvoiceMain_isSyncAutomaticActivated()) {
                            //Valida que tenga acceso a internet
                            if (CustomNetwork.isNetworkAvailable(activity.getApplicationContext())) {
                                try {
                                    boolean isSendLead = !CustomBluetooth.this.accountSettingDefault.getIsClientManager_isGpsToLeaveActivated();
                                    CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
                                    SyncActivity.syncAllAfterCreateOrders(activity, customTelephonyManager.GetUUID(activity), isSendLead, false);
                                } catch (Exception ex) {
                                    // Sync errors are ignored here
                                }
                            } else {
                                SessionManager.resetApplication(activity);
                            }
                        } else {
                            SessionManager.resetApplication(activity);
                        }
                    }
                })
                .show();
        } catch (Exception ex) {
            // Errors while building or showing the dialog are only logged; the caller is not told.
            log.RegError(ex, "PrintBluetoothInvoiceWithQuestion");
        }
    }

    /**
     * Picks the layout from the printer-type setting; a value matching neither case prints nothing
     * and shows no message. A string switch throws NullPointerException if the setting is null.
     */
    public void PrintBluetoothInvoice(InvoiceHistory IHiObj) {
        switch (this.accountSettingDefault.getInvoiceBluetooth_printerType()) {
            case "Zebra":
                this.PrintBluetoothInvoiceZebra(IHiObj);
                break;
            case "58mm":
                this.PrintBluetoothInvoice58mm(IHiObj);
                break;
        }
    }

    /**
     * Builds a CPCL job: a start line and settings, every receipt line inside one multiline text
     * block, then ENDML and PRINT. Every item row is printed, including zero-quantity ones, and
     * the discount, shipping and exonerated-item lines always appear.
     */
    private void PrintBluetoothInvoiceZebra(InvoiceHistory IHiObj) {

        try {
            StringBuilder stringBuilder = new StringBuilder();
            // Label height in dots is 25 per configured base line plus 25 per item. Example: a
            // base setting of 40 and 3 items give 25*40 + 3*25 = 1075.
            int verticalLength = (25 * this.accountSettingDefault.getInvoiceBluetooth_verticalLength()) + (IHiObj.getStockItems().size() * 25);
            // The CPCL start line holds offset 0, 200 dpi in both directions, the height above and
            // the copy count. ML 20 opens a multiline block with 20-dot line spacing, and TEXT
            // sets font 0 size 2 at x 20, y 40. Each following CRLF-ended line prints as one line
            // until ENDML.
            stringBuilder.append(
                    "! 0 200 200 " + verticalLength + " " + this.accountSettingDefault.getInvoiceBluetooth_numberCopy() + "\r\n"/*Cant.copias*/
                    + "PW 575\r\n"/*Ancho de impresión*/
                    + "TONE 0\r\n"
                    + "SPEED 3\r\n"/*Velocidad*/
                    + "NO-PACE\r\n"/*NO-PACE o PACE*/
                    + "BAR-SENSE\r\n"/*BAR-SENSE*/
                    + "ML 20\r\n"/*Margen de impresión*/

                    + "TEXT 0 2 20 40\r\n"/*TEXT Tfont size x y data*/
            );

            // Header text may hold a [CENTER] marker and uses | between lines; the split pattern
            // is a character class because a bare | is regex alternation. Example:
            // [CENTER]Shop|Main St prints Shop and Main St as two centered lines.
            if (!this.accountSettingDefault.getInvoiceBluetooth_header().equals("")) {//Si no esta en blanco agrega el header
                String headerData = getAccentOff(this.accountSettingDefault.getInvoiceBluetooth_header());
                boolean isCenter = false;
                if (headerData.toUpperCase().contains("[CENTER]")) {
                    isCenter = true;
                    headerData = headerData.replace("[CENTER]", "");
                }

                for(String value : headerData.split("[|]")) {
                    if (isCenter) {
                        stringBuilder.append(getCenterText(value) + "\r\n");
                    } else {
                        stringBuilder.append(value + "\r\n");
                    }
                }
                stringBuilder.append("\r\n");
            }

            // Invoices get the configured title; anything else gets the Preform string resource as
            // its heading.
            if (IHiObj.is__isInvoice()) {
                stringBuilder.append(getCenterText(this.accountSettingDefault.getInvoiceBluetooth_orderTitle()) + "\r\n");
            } else {
                stringBuilder.append(getCenterText(this.activity.getString(R.string.customBluetooth_msg_Preform)) + "\r\n");
            }

            if (this.accountSettingDefault.getInvoiceBluetooth_orderNumberPrintActivated()) {
                stringBuilder.append(getCenterText(this.accountSettingDefault.getInvoiceBluetooth_orderNumberPrintLabel() + IHiObj.getOrderNumber()) + "\r\n");
            }
            stringBuilder.append("\r\n");

            stringBuilder.append(this.activity.getString(R.string.customBluetooth_msg_date) + " " + CustomDate.ConvertDateToString(IHiObj.getOrderDate(), CustomDate.DateType.Datetime) + "\r\n");
            // Long client names are cut to horizontalLength minus 9 characters. The length is
            // tested on the raw name and the cut is made on the accent-stripped one, which works
            // because getAccentOff keeps the length. Example: a width of 48 cuts a 50-character
            // name to 39.
            if (IHiObj.getClientName().length() > this.accountSettingDefault.getInvoiceBluetooth_horizontalLength() - 9) {
                stringBuilder.append(this.activity.getString(R.string.customBluetooth_msg_client) + " "
                        + getAccentOff(IHiObj.getClientName()).substring(0, this.accountSettingDefault.getInvoiceBluetooth_horizontalLength() - 9) + "\r\n");
            } else {
                stringBuilder.append(this.activity.getString(R.string.customBluetooth_msg_client) + " " + getAccentOff(IHiObj.getClientName()) + "\r\n");
            }
            // The address follows the same rule with a margin of 11: width 48 keeps 37 characters.
            if (IHiObj.getClientAddress().length() > this.accountSettingDefault.getInvoiceBluetooth_horizontalLength() - 11) {
                stringBuilder.append(this.activity.getString(R.string.customBluetooth_msg_direction) + " "
                        + getAccentOff(IHiObj.getClientAddress()).substring(0, this.accountSettingDefault.getInvoiceBluetooth_horizontalLength() - 11) + "\r\n");
            } else {
                stringBuilder.append(this.activity.getString(R.string.customBluetooth_msg_direction) + " " + getAccentOff(IHiObj.getClientAddress()) + "\r\n");
            }
            stringBuilder.append(this.activity.getString(R.string.customBluetooth_msg_phone) + " " + IHiObj.getClientPhone() + "\r\n");
            stringBuilder.append("\r\n");

            // The column header is printed exactly as configured, with no accent stripping or
            // width check.
            stringBuilder.append(this.accountSettingDefault.getInvoiceBluetooth_detailColumnHeader() + "\r\n");
            stringBuilder.append(getHorizontalLine() + "\r\n");

            // Each row has an asterisk for untaxed items and a name cut to its budget. The
            // six-column detail format then fills in code, name, formatted quantity, discount
            // percent, unit price, and price times quantity.
            for (StockItem stockItem : IHiObj.getStockItems()) {
                String asterisk = "";
                if (!stockItem.isPayTax()) {
                    asterisk = "* ";
                }

                String stockItemName = "";
                // The name budget shrinks by the two characters of the asterisk prefix, so the
                // name column keeps its width. Example: a limit of 20 leaves 18 name characters
                // for an untaxed item.
                if (getAccentOff(stockItem.getName()).length() > (this.accountSettingDefault.getInvoiceBluetooth_subStringStockItemName() - asterisk.length())) {
                    stockItemName = getAccentOff(stockItem.getName()).substring(0, (this.accountSettingDefault.getInvoiceBluetooth_subStringStockItemName() - asterisk.length()));
                } else {
                    stockItemName = getAccentOff(stockItem.getName());
                }
                String lineText = String.format(this.accountSettingDefault.getInvoiceBluetooth_detailColumnWidthFormat(),
                        getAccentOff(stockItem.getCode()),
                        asterisk + stockItemName,
                        stockItem.get__quantityToBuyFormatted(),
                        stockItem.get__discountPercentage() + "%",
                        CustomDecimalFormat.FormatIntegerToString(stockItem.getPrice(), null),
                        CustomDecimalFormat.FormatIntegerToString(stockItem.getPrice()  * stockItem.get__quantityToBuy(), null)
                );

                // If the formatted row is still wider than the paper, the excess is taken off both
                // the name text and the name column width. The rebuilt format keeps characters 0
                // to 7 and 10 onward of the configured format and writes subStringStockItemName
                // minus the excess between them, so the width must sit there as two digits.
                // Example: a 52-character row on width 48 gives an excess of 4, an 18-character
                // name becomes 14, and a width of 20 becomes 16.
                if (lineText.length() > this.accountSettingDefault.getInvoiceBluetooth_horizontalLength()) {
                    int exceedingLength = lineText.length() - this.accountSettingDefault.getInvoiceBluetooth_horizontalLength();
                    int nameStockItemLength = stockItemName.length();
                    // If the excess exceeds the name length, the end index goes negative; the
                    // resulting StringIndexOutOfBoundsException falls to the method's catch, which
                    // logs and rethrows.
                    stockItemName = getAccentOff(stockItem.getName()).substring(0, (nameStockItemLength - exceedingLength));
                    String detailColumnWidthFormat =
                            this.accountSettingDefault.getInvoiceBluetooth_detailColumnWidthFormat().substring(0, 8)
                            + (this.accountSettingDefault.getInvoiceBluetooth_subStringStockItemName() - exceedingLength)
                            + this.accountSettingDefault.getInvoiceBluetooth_detailColumnWidthFormat().substring(10, this.accountSettingDefault.getInvoiceBluetooth_detailColumnWidthFormat().length());
                    lineText = String.format(detailColumnWidthFormat,
                            getAccentOff(stockItem.getCode()),
                            asterisk + stockItemName,
                            stockItem.get__quantityToBuyFormatted(),
                            stockItem.get__discountPercentage() + "%",
                            CustomDecimalFormat.FormatIntegerToString(stockItem.getPrice(), null),
                            CustomDecimalFormat.FormatIntegerToString(stockItem.getPrice() * stockItem.get__quantityToBuy(), null)
                    );
                }

                stringBuilder.append(lineText);
                stringBuilder.append("\r\n");
            }
            stringBuilder.append("\r\n");
            stringBuilder.append(this.activity.getString(R.string.customBluetooth_msg_stockItemExonerate) + " " + "\r\n");
            stringBuilder.append("\r\n");

            // In this layout the CRLF is passed inside the value argument, so it lands wherever
            // the subtotal format places that value.
            stringBuilder.append(String.format(this.accountSettingDefault.getInvoiceBluetooth_subTotalColumnWidthFormat(), this.activity.getString(R.string.customBluetooth_msg_subTotal), CustomDecimalFormat.FormatIntegerToString(IHiObj.getTotal(), null) + "\r\n"));
            stringBuilder.append(String.format(this.accountSettingDefault.getInvoiceBluetooth_subTotalColumnWidthFormat(), this.activity.getString(R.string.customBluetooth_msg_discount) + " [" + IHiObj.getDiscountPercentage() + "%]:", CustomDecimalFormat.FormatIntegerToString(IHiObj.getTotalDiscount(), null) + "\r\n"));
            stringBuilder.append(String.format(this.accountSettingDefault.getInvoiceBluetooth_subTotalColumnWidthFormat(), this.activity.getString(R.string.customBluetooth_msg_taxes) + " [" + IHiObj.getTaxes() + "%]:", CustomDecimalFormat.FormatIntegerToString(IHiObj.getTotalTaxes(), null) + "\r\n"));
            stringBuilder.append(String.format(this.accountSettingDefault.getInvoiceBluetooth_subTotalColumnWidthFormat(), this.activity.getString(R.string.customBluetooth_msg_shippingCost), CustomDecimalFormat.FormatIntegerToString(IHiObj.getShippingCost(), null) + "\r\n"));
            stringBuilder.append(getHorizontalLine() + "\r\n");

            stringBuilder.append(String.format(this.accountSettingDefault.getInvoiceBluetooth_subTotalColumnWidthFormat(), this.activity.getString(R.string.customBluetooth_msg_total), CustomDecimalFormat.FormatIntegerToString(IHiObj.getTotalToPay(), null) + "\r\n"));

            stringBuilder.append("\r\n");
            stringBuilder.append(this.activity.getString(R.string.customBluetooth_msg_comments) + "\r\n");
            stringBuilder.append(ConvertToMultiline(getAccentOff((IHiObj.getComment())), this.accountSettingDefault.getInvoiceBluetooth_horizontalLength()) + "\r\n");
            // The blank lines before the rule and the signature caption leave open space above the
            // rule on the printout.
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");
            stringBuilder.append(getHorizontalLine() + "\r\n");
            stringBuilder.append(getCenterText(this.activity.getString(R.string.customBluetooth_msg_clientSign)) + "\r\n");
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");

            // The footer follows the same [CENTER] and | rules as the header.
            if (!this.accountSettingDefault.getInvoiceBluetooth_footer().equals("")) {//Si no esta en blanco agrega el footer
                String footerData = getAccentOff(this.accountSettingDefault.getInvoiceBluetooth_footer());
                boolean isCenter = false;
                if (footerData.toUpperCase().contains("[CENTER]")) {
                    isCenter = true;
                    footerData = footerData.replace("[CENTER]", "");
                }

                for(String value : footerData.split("[|]"))
                {
                    if (isCenter) {
                        stringBuilder.append(getCenterText(value) + "\r\n");
                    } else {
                        stringBuilder.append(value + "\r\n");
                    }
                }
                stringBuilder.append("\r\n");
            }

            stringBuilder.append("\r\n");
            stringBuilder.append(this.activity.getString(R.string.customBluetooth_msg_user) + " " + getAccentOff(IHiObj.getUsername()) + "\r\n");
            stringBuilder.append("\r\n");
            stringBuilder.append(getCenterText(this.activity.getString(R.string.customBluetooth_msg_allRightReserved)) + "\r\n");
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");

            //Esta es la instrucción para terminar un formato
            stringBuilder.append("ENDML" + "\r\n");
            //Esta es la instrucción para imprimir el formato
            stringBuilder.append("PRINT" + "\r\n");

            // BlueToothPrinter returns once its thread has started, so errors in connecting or
            // writing never reach this catch.
            String str_Data_BluetoothPrinter = stringBuilder.toString();
            BlueToothPrinter(str_Data_BluetoothPrinter);
        } catch (Exception ex) {
            // Logs and rethrows; the rethrow needs no throws clause because the try body throws
            // only unchecked exceptions.
            this.log.RegError(ex, "PrintBluetoothInvoice");
            throw ex;
        }
    }

    /**
     * Builds a plain-text receipt with no printer commands, each line ended by CRLF. Unlike the
     * Zebra layout, it skips items with no bought and no gift quantity, and prints the exonerated
     * note only when an untaxed item appeared. It also leaves out the discount, shipping and
     * comment lines when they are zero or empty.
     */
    private void PrintBluetoothInvoice58mm(InvoiceHistory IHiObj) {
        try {
            StringBuilder stringBuilder = new StringBuilder();

            if (!this.accountSettingDefault.getInvoiceBluetooth_header().equals("")) {//Si no esta en blanco agrega el header
                String headerData = getAccentOff(this.accountSettingDefault.getInvoiceBluetooth_header());
                boolean isCenter = false;
                if (headerData.toUpperCase().contains("[CENTER]")) {
                    isCenter = true;
                    headerData = headerData.replace("[CENTER]", "");
                }

                for(String value : headerData.split("[|]")) {
                    if (isCenter) {
                        stringBuilder.append(getCenterText(value) + "\r\n");
                    } else {
                        stringBuilder.append(value + "\r\n");
                    }
                }
                stringBuilder.append("\r\n");
            }

            if (IHiObj.is__isInvoice()) {
                stringBuilder.append(getCenterText(this.accountSettingDefault.getInvoiceBluetooth_orderTitle()) + "\r\n");
            } else {
                stringBuilder.append(getCenterText(this.activity.getString(R.string.customBluetooth_msg_Preform)) + "\r\n");
            }

            if (this.accountSettingDefault.getInvoiceBluetooth_orderNumberPrintActivated()) {
                stringBuilder.append(getCenterText(this.accountSettingDefault.getInvoiceBluetooth_orderNumberPrintLabel() + IHiObj.getOrderNumber()) + "\r\n");
            }

            stringBuilder.append(this.activity.getString(R.string.customBluetooth_msg_date) + " " + CustomDate.ConvertDateToString(IHiObj.getOrderDate(), CustomDate.DateType.Datetime) + "\r\n");
            if (IHiObj.getClientName().length() > this.accountSettingDefault.getInvoiceBluetooth_horizontalLength() - 9) {
                stringBuilder.append(this.activity.getString(R.string.customBluetooth_msg_client) + " "
                        + getAccentOff(IHiObj.getClientName()).substring(0, this.accountSettingDefault.getInvoiceBluetooth_horizontalLength() - 9) + "\r\n");
            } else {
                stringBuilder.append(this.activity.getString(R.string.customBluetooth_msg_client) + " " + getAccentOff(IHiObj.getClientName()) + "\r\n");
            }
            stringBuilder.append(getHorizontalLine() + "\r\n");

            stringBuilder.append(this.accountSettingDefault.getInvoiceBluetooth_detailColumnHeader() + "\r\n");
            stringBuilder.append(getHorizontalLine() + "\r\n");

            // Becomes true when any printed row is untaxed, so the exonerated note below appears
            // only when an asterisk was actually printed.
            boolean isActivatedStockItemExonerate = false;
            for (StockItem stockItem : IHiObj.getStockItems()) {
                // Rows with both quantities at zero are left out; a row holding only gift units is
                // still printed.
                if (stockItem.get__quantityToBuy() > 0 || stockItem.get__giftQuantity() > 0) {
                    String asterisk = "";
                    if (!stockItem.isPayTax()) {
                        asterisk = "* ";
                        isActivatedStockItemExonerate = true;
                    }
                    // Each item takes two lines: the name with its discount suffix, then quantity,
                    // price and total under the column format.
                    String stockItemName = asterisk + getAccentOff(stockItem.getName());
                    String discount;
                    if (stockItem.get__discountPercentage() > 0) {
                        discount = " - " + this.activity.getString(R.string.customBluetooth_msg_prefiDiscount) + " " + stockItem.get__discountPercentage() + "%";
                    } else {
                        discount = "";
                    }
                    // When name plus suffix exceed the line width, the name is cut so the whole
                    // suffix still fits at the end. Example: with width 32, a 10-character suffix
                    // and a 30-character name total 40, so the name is cut to 22 and the line is
                    // exactly 32.
                    int lengStockItemName = stockItemName.length() + discount.length();
                    if (lengStockItemName > this.accountSettingDefault.getInvoiceBluetooth_horizontalLength()) {
                        stockItemName = stockItemName.substring(0, this.accountSettingDefault.getInvoiceBluetooth_horizontalLength() - discount.length()) + discount;
                    } else {
                        stockItemName = stockItemName + discount;
                    }

                    stringBuilder.append(stockItemName + "\r\n");
                    // The quantity column comes from get__realQuantityToBuyWithGiftFormatted,
                    // while the total is the price times get__quantityToBuy only. Example: price
                    // 500 with quantityToBuy 2 totals 1000 whatever the gift quantity.
                    stringBuilder.append(String.format(this.accountSettingDefault.getInvoiceBluetooth_detailColumnWidthFormat(),
                            stockItem.get__realQuantityToBuyWithGiftFormatted(),
                            CustomDecimalFormat.FormatIntegerToString(stockItem.getPrice(), null),
                            CustomDecimalFormat.FormatIntegerToString(stockItem.getPrice()  * stockItem.get__quantityToBuy(), null)
                    ) + "\r\n");
                }
            }

            if (isActivatedStockItemExonerate) {
                stringBuilder.append(getHorizontalLine() + "\r\n");
                stringBuilder.append(this.activity.getString(R.string.customBluetooth_msg_stockItemExonerate) + " " + "\r\n");
            }

            stringBuilder.append(getHorizontalLine() + "\r\n");

            // Here the CRLF is appended after formatting, unlike the Zebra layout.
            stringBuilder.append(String.format(this.accountSettingDefault.getInvoiceBluetooth_subTotalColumnWidthFormat(), this.activity.getString(R.string.customBluetooth_msg_subTotal), CustomDecimalFormat.FormatIntegerToString(IHiObj.getTotal(), null)) + "\r\n");
            if (IHiObj.getTotalDiscount() > 0) {
                stringBuilder.append(String.format(this.accountSettingDefault.getInvoiceBluetooth_subTotalColumnWidthFormat(), this.activity.getString(R.string.customBluetooth_msg_discount) + " [" + IHiObj.getDiscountPercentage() + "%]:", CustomDecimalFormat.FormatIntegerToString(IHiObj.getTotalDiscount(), null)) + "\r\n");
            }
            stringBuilder.append(String.format(this.accountSettingDefault.getInvoiceBluetooth_subTotalColumnWidthFormat(), this.activity.getString(R.string.customBluetooth_msg_taxes) + " [" + IHiObj.getTaxes() + "%]:", CustomDecimalFormat.FormatIntegerToString(IHiObj.getTotalTaxes(), null)) + "\r\n");

            if (IHiObj.getShippingCost() > 0) {
                stringBuilder.append(String.format(this.accountSettingDefault.getInvoiceBluetooth_subTotalColumnWidthFormat(), this.activity.getString(R.string.customBluetooth_msg_shippingCost), CustomDecimalFormat.FormatIntegerToString(IHiObj.getShippingCost(), null)) + "\r\n");
            }
            stringBuilder.append(getHorizontalLine() + "\r\n");

            stringBuilder.append(String.format(this.accountSettingDefault.getInvoiceBluetooth_subTotalColumnWidthFormat(), this.activity.getString(R.string.customBluetooth_msg_total), CustomDecimalFormat.FormatIntegerToString(IHiObj.getTotalToPay(), null)) + "\r\n");
            stringBuilder.append(getHorizontalLine() + "\r\n");

            // Comments print only when non-empty, wrapped to the line width.
            if (IHiObj.getComment().length() > 0) {
                stringBuilder.append(this.activity.getString(R.string.customBluetooth_msg_comments) + "\r\n");
                stringBuilder.append(ConvertToMultiline(getAccentOff((IHiObj.getComment())), this.accountSettingDefault.getInvoiceBluetooth_horizontalLength()) + "\r\n");
            }
            stringBuilder.append("\r\n");

            if (!this.accountSettingDefault.getInvoiceBluetooth_footer().equals("")) {//Si no esta en blanco agrega el footer
                String footerData = getAccentOff(this.accountSettingDefault.getInvoiceBluetooth_footer());
                boolean isCenter = false;
                if (footerData.toUpperCase().contains("[CENTER]")) {
                    isCenter = true;
                    footerData = footerData.replace("[CENTER]", "");
                }

                for(String value : footerData.split("[|]")) {
                    if (isCenter) {
                        stringBuilder.append(getCenterText(value) + "\r\n");
                    } else {
                        stringBuilder.append(value + "\r\n");
                    }
                }
                stringBuilder.append("\r\n");
            }

            // The user line is followed by two centered closing lines from resources.
            stringBuilder.append(this.activity.getString(R.string.customBluetooth_msg_user) + " " + getAccentOff(IHiObj.getUsername()) + "\r\n");
            stringBuilder.append("\r\n");
            stringBuilder.append(getCenterText(this.activity.getString(R.string.customBluetooth_msg_catalogFalcon)) + "\r\n");
            stringBuilder.append(getCenterText(this.activity.getString(R.string.customBluetooth_msg_allRigthReserved)) + "\r\n");
            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");

            String str_Data_BluetoothPrinter = stringBuilder.toString();
            BlueToothPrinter(str_Data_BluetoothPrinter);
        } catch (Exception ex) {
            this.log.RegError(ex, "PrintBluetoothInvoice");
            throw ex;
        }
    }

    /**
     * Pads the text with spaces on both sides: c spaces, a space, the text, a space and c more,
     * where c = (width - length) / 2. Example: width 48 and a 10-character text give c = 19 and a
     * 50-character result; the two separators make it wider than the setting. Integer division
     * drops an odd remainder.
     */
    private String getCenterText(String text) {
        int horizontalLength = this.accountSettingDefault.getInvoiceBluetooth_horizontalLength();
        int criterion = (horizontalLength - text.length()) / 2;
        return (String.format("%"+ criterion +"s %"+ text.length() +"s %-"+ criterion +"s", "", text, ""));
    }

    /**
     * Returns a rule of dashes exactly horizontalLength long; a zero or negative setting gives an
     * empty string.
     */
    private String getHorizontalLine() {
        String horizontalLine = "";
        int horizontalLength = this.accountSettingDefault.getInvoiceBluetooth_horizontalLength();
        for(int i = 0; i < horizontalLength; i++) {
            horizontalLine += "-";
        }
        return horizontalLine;
    }

    /**
     * Replaces acute-accented a, e, i, o and u in both cases with the plain letter, one character
     * for one, so the length never changes. Other characters, such as ñ, pass through unchanged.
     */
    private String getAccentOff(String text) {
        String line = text;
        line = line.replace("\u00e1", "a").replace("\u00c1", "A");
        line = line.replace("\u00e9", "e").replace("\u00c9", "E");
        line = line.replace("\u00ed", "i").replace("\u00cd", "I");
        line = line.replace("\u00f3", "o").replace("\u00d3", "O");
        line = line.replace("\u00da", "U").replace("\u00fa", "u");
        return line;
    }

    /**
     * Prints a sample invoice through PrintBluetoothInvoice, so the configured printer type and
     * settings decide the layout. Three of the five items are untaxed, so asterisks and the
     * exonerated note appear. Totals use nine-digit values and percentages use 99.99, showing how
     * the formats handle wide numbers. This method does not set the question flag, but one set
     * earlier stays set.
     */
    public void PrintBluetoothInvoiceTest() {
        try {
            // Fields not set below, such as the order number and the invoice flag, keep whatever
            // defaults InvoiceHistory gives them.
            InvoiceHistory invoiceTest = new InvoiceHistory();
            invoiceTest.setOrderDate(new Date());
            invoiceTest.setClientName(this.activity.getString(R.string.customBluetooth_msg_clientNameTest));
            invoiceTest.setClientAddress(this.activity.getString(R.string.customBluetooth_msg_addressClientTest));
            invoiceTest.setClientPhone(this.activity.getString(R.string.customBluetooth_msg_phoneClientTest));

            List<StockItem> stockItemList = new ArrayList<>();
            StockItem stockItem;

            stockItem = new StockItem();
            stockItem.setPayTax(true);
            stockItem.setCode(this.activity.getString(R.string.customBluetooth_msg_stockItemCode1Test));
            stockItem.setName(this.activity.getString(R.string.customBluetooth_msg_stockItemName1Test));
            stockItem.set__quantityToBuy(1);
            stockItem.set__discountPercentage(99.99);
            stockItem.setPrice(1000000);
            stockItemList.add(stockItem);

            stockItem = new StockItem();
            stockItem.setPayTax(true);
            stockItem.setCode(this.activity.getString(R.string.customBluetooth_msg_stockItemCode2Test));
            stockItem.setName(this.activity.getString(R.string.customBluetooth_msg_stockItemName2Test));
            stockItem.set__quantityToBuy(2);
            stockItem.set__discountPercentage(99.99);
            stockItem.setPrice(100000);
            stockItemList.add(stockItem);

            stockItem = new StockItem();
            stockItem.setPayTax(false);
            stockItem.setCode(this.activity.getString(R.string.customBluetooth_msg_stockItemCode3Test));
            stockItem.setName(this.activity.getString(R.string.customBluetooth_msg_stockItemName3Test));
            stockItem.set__quantityToBuy(3);
            stockItem.set__discountPercentage(99.99);
            stockItem.setPrice(100000);
            stockItemList.add(stockItem);

            stockItem = new StockItem();
            stockItem.setPayTax(false);
            stockItem.setCode(this.activity.getString(R.string.customBluetooth_msg_stockItemCode4Test));
            stockItem.setName(this.activity.getString(R.string.customBluetooth_msg_stockItemNameTest));
            stockItem.set__quantityToBuy(4);
            stockItem.set__discountPercentage(99.99);
            stockItem.setPrice(100000);
            stockItemList.add(stockItem);

            stockItem = new StockItem();
            stockItem.setPayTax(false);
            stockItem.setCode(this.activity.getString(R.string.customBluetooth_msg_stockItemCode5Test));
            stockItem.setName(this.activity.getString(R.string.customBluetooth_msg_stockItemName5Test));
            stockItem.set__quantityToBuy(5);
            stockItem.set__discountPercentage(99.99);
            stockItem.setPrice(999999);
            stockItemList.add(stockItem);

            invoiceTest.setStockItems(stockItemList);

            invoiceTest.setTotal(999999999);
            invoiceTest.setDiscountPercentage(99.99);
            invoiceTest.setTotalDiscount(999999999);
            invoiceTest.setTaxes(99.99);
            invoiceTest.setTotalTaxes(999999999);
            invoiceTest.setTotalShippingCost(999999999);
            invoiceTest.setShippingCost(999999999);
            invoiceTest.setTotalToPay(999999999);
            invoiceTest.setComment(this.activity.getString(R.string.customBluetooth_msg_commentTest));
            invoiceTest.setUsername(this.activity.getString(R.string.customBluetooth_msg_usernameTest));
            this.PrintBluetoothInvoice(invoiceTest);
        } catch (Exception ex) {
            this.log.RegError(ex, "PrintBluetoothInvoice");
            throw ex;
        }

    }
    //********************************************************************************************
    //endregion Bluetooth Print
    //********************************************************************************************

    //********************************************************************************************
    //region  Helpers
    //********************************************************************************************
    private String ConvertToMultiline(String sentence,int MaxLenghtLine) {
        // Word-wraps text split on single whitespace characters, using the horizontalLength
        // setting as the width. When a word would push the current line past the width, the result
        // gets the current line, a CRLF, then that word and a space, and the next words continue
        // after it on the same output line. Example: width 10 and aaaa bbbb cccc dddd give aaaa
        // bbbb, then cccc dddd.
        String newSentence = "";
        String line = "";
        for (String word : Arrays.asList(sentence.split("\\s"))) {
            int wordLength = word.length();
            int lineLength = line.length();

            // The test does not count the joining space, and the overflow word is not added to
            // line's length, so a wrapped line can run past the width by that word plus one.
            // Consecutive spaces produce empty words, which add single spaces.
            if (lineLength + wordLength > this.accountSettingDefault.getInvoiceBluetooth_horizontalLength()) {
                newSentence += line + "\r\n" + word + " ";
                line = "";
            } else if (line.length() == 0)
                line += word;
            else
                line += " " + word;
        }
        // Empty input splits into one empty word and returns an empty string; if the last word
        // overflowed, line is empty and the result ends with that word and a space.
        return (line.length() > 0) ? newSentence + line : newSentence;
    }
    //********************************************************************************************
    //endregion Helpers
    //********************************************************************************************
}
