/*
 * Declares the nested enum StockGroupItemAdapter with seven constants, whose ordinals follow
 * declaration order starting from ByCategory at 0.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

public class CustomTypes {

    public enum StockGroupItemAdapter {
        ByCategory,
        BySearch,
        BySendEmail,
        ByDate,
        ByDateAndCategory,
        ByOrderHistoryInfo,
        ByRelationalStocks,
    }


}
