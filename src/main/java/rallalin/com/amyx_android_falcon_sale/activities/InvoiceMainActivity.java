package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.BranchOfficeAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockItemBonusAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.TransportAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.CreditLine;
import rallalin.com.amyx_android_falcon_sale.entities.ObjectInfo;
import rallalin.com.amyx_android_falcon_sale.entities.PaymentTypeByCompany;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemBonusResultObjectInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.List;

// Invoice screen. Holds the shared static state of the invoice (selected branch, client, payment and
// transport choices, totals and discounts, and the dialogs and adapters for those pickers).
public class InvoiceMainActivity extends InvoiceMainBaseActivity {
    AccountSettingDefault accountSettingDefault;
    private InvoiceMainFragment mContent;
    private static String LOG_TAG = "InvoiceMainActivity";
    private boolean isSearchByDescriptionActivated = false;

    public InvoiceMainActivity() {
        super(R.string.app_name);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied here rather than in onCreate because resources are read through
        // the base context. Wrapping it with "es" makes every string lookup in this activity use
        // that locale.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    /**
     * Static fields outlive this activity instance and are shared by every instance in the
     * process, so a new invoice sees the previous values unless they are reset.
     */
    public static Client clientSelected;

    public static Dialog creditLineSectionDialog;
    private static CreditLine creditLineSelected;

    /*branch office section*/
    public static Dialog branchOfficeSectionDialog;
    private static ListView branchOfficeSection_simpleList;
    private static TextView branchOfficeSection_txtSearch;
    private static BranchOfficeAdapter branchOfficeSection_simpleAdapter;
    private static Activity branchOfficeSection_activity;
    public static ObjectInfo branchOfficeSelected;

    /*transport section*/
    public static Dialog transportSectionDialog;
    private static ListView transportSection_simpleList;
    private static TextView transportSection_txtSearch;
    private static TransportAdapter transportSection_simpleAdapter;
    private static Activity transportSection_activity;
    public static ObjectInfo transportSelected;

    public static Dialog paymentTypeSectionDialog;
    private static PaymentTypeByCompany paymentTypeSelected;

    public static Dialog paymentInfoSectionDialog;

    EditText editSearch;

    /*stock bonus section*/
    public static Dialog stockItemBonusSectionDialog;
    private static List<StockItemBonusResultObjectInfo> stockItemBonusesResultList;
    private static ListView stockItemBonusSection_simpleList;
    private static StockItemBonusAdapter stockItemBonusSection_simpleAdapter;

    /*invoice section*/
    public static EnumAndConst.InvoiceType invoiceType = EnumAndConst.InvoiceType.CreateInvoice;
    /**
     * Unassigned static doubles start at 0.0, so totals read before any calculation are zero, not
     * missing.
     */
    public static double totalDiscountByStocks, subTotalToApplyWithTaxes, subTotalToApplyWithoutTaxes, totalDiscountByStockWithTaxes,totalDiscountByDiscountTypeId, totalDiscount, subTotal, taxes, totalTaxes, totalToPay;
    /**
     * discountPercentage has no initializer and starts at 0.0, the same as discountAmount.
     */
    public static double discountAmount = 0,  discountPercentage;
    /**
     * Null until assigned, unlike the String fields below that start as "".
     */
    public static String discountTypeId;
    public static int totalLines;
    public static boolean isCreditClose = false;
    public static boolean isPhoneOrder;
    public static boolean isCommentAlert;
    public static double clientCredit = 0;
    /**
     * These start as "" so they can be read or concatenated before assignment. signatureBase64 and
     * shippingTypeId have no initializer and start as null.
     */
    public static String moneyTypeIdSign = "";
    public static String sampleType = "";
    public static String paymentTypeDocumentSelected = "";
    public static String searchText = "";
    /**
     * Null until set, so there is no default search mode.
     */
    public static EnumAndConst.StockItemTypeSearch stockItemTypeSearch;
    public static String signatureBase64;
    public static String emailCaptured = "";

    public static double totalShippingCost;
    public static String shippingTypeId;
    public static String orderComment = "";
    public static String purchaseOrderNumber = "";
}
