/*
 * Number-to-text helpers built on DecimalFormat with thousands grouping; the grouping and decimal
 * symbols come from the default locale.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import java.text.DecimalFormat;

public class CustomDecimalFormat
{
    public static String FormatIntegerToString(int number){
        DecimalFormat myFormatter = new DecimalFormat("#,###,###");
        return myFormatter.format(number);
    }

    /**
     * USD or "$ " always shows two decimals, while other currencies drop trailing zeros: 1234.5
     * gives 1,234.50 versus 1,234.5.
     */
    public static String FormatIntegerToString(double numberD, String codCurrency){
        DecimalFormat myFormatter;
        if(codCurrency != null && (codCurrency.equals("USD") || codCurrency.equals("$ "))){
            myFormatter = new DecimalFormat("#,###,##0.00");
        }else{
            myFormatter = new DecimalFormat("#,###,###.##");
        }

        return myFormatter.format(numberD);
    }

    public static String FormatQuantityToString(double numberD){
        DecimalFormat myFormatter;
        myFormatter = new DecimalFormat("#,###,###.##");
        return myFormatter.format(numberD);
    }

    /**
     * Input that does not parse as a double comes back unchanged; fractions are rounded half-even,
     * so "2.5" gives 2.
     */
    public static String FormatStringQuantityIntToString(String strCantidad){
        try
        {
            double number = Double.parseDouble(strCantidad);
            DecimalFormat myFormatter = new DecimalFormat("#,###,###");
            return myFormatter.format(number);
        }
        catch (Exception ex)
        { }
        return strCantidad;
    }

}
