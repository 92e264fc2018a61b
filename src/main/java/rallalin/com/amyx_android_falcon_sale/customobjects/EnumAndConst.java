/*
 * Holds fixed code strings, two identifier strings, two numeric settings and many enum types, plus
 * one helper that maps a currency code to a display prefix. The strings and numbers are non-static
 * instance fields, so reading them needs an EnumAndConst instance, while the nested enums are
 * implicitly static and are reached as EnumAndConst.Name without one.
 */
package rallalin.com.amyx_android_falcon_sale.customobjects;

public class EnumAndConst {

    /**
     * Fields are non-final, so any caller can reassign an instance's value, and the change stays
     * with that instance only.
     */
    public String userRoleReviewPrices = "PNP";

    public String registerOrder = "ORD";
    public String registerOffice = "OFI";

    public  String registerInVisitClient = "RIVC";
    public  String registerOutVisitClient = "RSVC";


    public String discount_type_normal_by_client = "DTC";
    public String discount_type_normal_by_stock_items = "DTS";
    public String discount_type_normal_stock_item_default = "DTD";
    public String discount_type_normal_by_amount = "DTN";
    public String discount_type_change_price_by_user = "DTM";

    public String discount_type_stock_items_by_categories = "DXC";
    public String discount_type_clients_by_stock_items = "DCP";

    /**
     * PVP is a prefix of PVPR, PVPF, PVPI and PVPM, so telling these codes apart needs
     * whole-string comparison, not startsWith.
     */
    public String price_change_type_price_sale_public = "PVP";
    public String price_change_type_price_sale_public_gain = "PVPR";
    public String price_change_type_price_sale_public_final = "PVPF";
    public String price_change_type_price_sale_public_register = "PVPI";
    public String price_change_type_price_sale_public_mayority = "PVPM";
    public String price_change_type_rosejo_by_politics = "RBP";
    public String price_change_type_rosejo_by_list_prices = "RBLP";
    public String price_change_type_by_user_type_price0  = "Price0";
    public String price_change_type_by_user_type_price1  = "Price1";
    public String price_change_type_by_user_type_price2  = "Price2";
    public String price_change_type_by_user_type_price3  = "Price3";
    public String price_change_type_by_user_type_price4  = "Price4";
    public String price_change_type_by_user_type_price5  = "Price5";

    public String shipping_cost_normal = "SCN";

    public String catalogApplication = "0b8922ec-09b2-4a68-be00-5e34526551d3";
    public String falconSaleApplication = "4071488d-c10a-4ad4-b907-cbc4a69fa38d";

    /**
     * Starts with an underscore and ends in .png, so putting it after a base name yields a file
     * name such as x_Thumbnail.png.
     */
    public String stockItemFeatureVideosThumbnail = "_Thumbnail.png";

    public enum StockFeatureType {
        HTML,
        IMAGES,
        FILES,
        VIDEOS,
        STOCKS,
        PACKS,
        IMAGE360,
        RELATIONAL,
    }

    public enum StockItemTypeSearch {
        ByCode,
        ByName,
        ByDescription, ByNameDescriptionAndCode
    }

    public enum StockItemRelationalTypeSearch {
        ByCode,
        ByDescription
    }

    public enum ClientTypeSearch {
        ByCode, ByName
    }

	public enum ToDoTypeSearch {
		ByPending, ByAll
	}


    public enum InvoiceHistoryTypeSearch {
        ByCode, ByName, ByDate
    }

    public enum PreliminaryListPriceHistoryTypeSearch {
        ByCode, ByName, ByDate
    }

    public enum InvoiceHistoryTypeInfo {
        ByAll, ByInvoices, ByOrders, ByProductReturns, BySample
    }

    public enum InvoiceType {
        CreateInvoice,
        CreatePreform,
        CreateDraft,
        CreateProdutReturn,
        CreateSample
    }

    /**
     * Declared in step order, so ordinal() is the step number minus one (Step01 is 0, Step11 is
     * 10) and values() lists them in sequence; inserting or reordering a step shifts those
     * ordinals.
     */
    public enum DoInvoiceNextStep {
        Step01_SetClientName,
        Step02_SetEmailOnlyProforms,
        Step03_CheckIfCreditClientIsClose,
        Step04_SetPurcherOrderNumber,
        Step05_SetClientComments,
        Step06_SetIfCommentIsImportant,
        Step07_SetIfOrderIsByPhone,
        Step08_SetPaymentTypes,
        Step09_SetTransports,
        Step10_SetBrachOffices,
        Step11_Signature_FinalStep
    }

    public static enum PriceChangeTypePopupCalled {
        ByCatalogo,
        ByInvoice
    }

    public enum OrderDetailHistoryAccounts {
        None, Wurth, Rosejo
    }

    /**
     * values() returns these in declaration order, so any loop over values() visits the tables in
     * exactly this order.
     */
    public enum TablesToSync {
        Accounts,
        AccountSettingValues,
        Administrators,
        AdministratorsByUsers,
        CatalogStatistic,
        CashBoxes,
        Clients,
        ClientsByEmail,
        ClientsByUser,
        ClientFilesByUsers,
        ClientsByUsersToDo,
        Companies,
        CompanyFiles,
        CompanyFilesByUsers,
        CompanyFileTypes,
        Catalogs,
        CreditLines,
        DiscountByInvoice,
        DiscountByStockItems,
        DiscountByStockCategoriesByClients,
        DiscountByClientsByStockItems,
        EmailToSendStocks,
        EmailToSendStocksByClients,
        EmailToSendStocksByCompanyFiles,
        EmailToSendStocksByStockItems,
        Users,
        UserTrackByClients,
        UsersScheduleByClients,
        StockItems,
        StockItemRelationals,
        StockCategories,
        ShippingCostByInvoice,
        StockItemFeatures,
        StockItemHeaderFeatures,
        StockItemListPrices,
        StockItemListPriceDetails,
        StockItemListPricesByClients,
        Orders,
        OrderPreforms,
        OrderDetails,
        PreliminaryListPrices,
        PreliminaryListPriceDetails,
        PaymentTypesByCompanies,
        Warehouses,
        WarehousesDetails,
        WarehousesByUsers
    }

    /**
     * Users, Clients, StockItems, StockItemFeatures, StockItemListPrices and Warehouses share
     * names with TablesToSync constants but belong to a distinct type, so one cannot be passed
     * where the other is expected.
     */
    public enum GroupTablesToSync {
        Users,
        Clients,
        Files,
        Emails,
        Invoices,
        Categories,
        StockItems,
        StockItemFeatures,
        StockItemListPrices,
        Warehouses
    }

    public enum UpdateUserTypes {
        BySync,
        ByOrderNumber,
        ByLogin
    }

    public enum StockOrderBy {
        NameAscActive,
        NameDescActive,
        DatetimeAscActive,
        DatetimeDescActive
    }

    public enum DownloadManagerTypes {
        StockCategoriesImages,
        StockItemsImages,
        StockItemFeatureImages,
        StockItemFeatureVideos,
        StockItemFeatureFiles,
        CatalogFiles,
        CompanyFiles,
        CompanyImages,
        CatalogImages
    }

    public enum DownloadManagerStatus {
        Pending,
        Process,
        Error
    }

    public enum FileLengthProperties {
        Complete,
        Incomplete,
        NotFound,
        UnknownFailureAzureServer
    }

    public enum DownloadManagerProcessStatus {
        STOP,
        RUNNING
    }

    public int totalToPush = 30;
	/**
	 * 60*1000 is 60000, a count in milliseconds that matches the note's sixty seconds.
	 */
	public int timeOut = 60*1000; //60 segundos

	public enum LabelKey {
		price, price1, price2, priceM
	}

	public  enum DataJsonItemType
	{
		MinQuantityToBuy,
		MultipleQuantityToBuy
	}

	public enum DataJsonType
	{
		PopUpQuantities,
		Validations,
		ItemDetails
	}

	/**
	 * Known codes return a symbol ending in a space so it can sit straight before an amount, e.g.
	 * "USD" gives "$ "; any other code, such as "EUR", falls through to an empty prefix. A null
	 * currency throws NullPointerException, since a switch on a String dereferences it.
	 */
	public String getMoneyTypeCurrency(String currency)
	{
		 switch (currency)
		 {
			case "USD":
				return  "$ ";
			case "DOP":
				return "RD ";
			case "COL":
				return "\u00a2 ";
		 }

		 return "";
	}
}
