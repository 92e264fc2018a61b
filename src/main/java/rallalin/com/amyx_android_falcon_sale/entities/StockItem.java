/*
 * Holds one catalog item's stored data (code, names, several prices, offer dates, category, a JSON
 * settings string) together with per-order working state such as the quantity to buy, gift and
 * back-order quantities, pack values and discounts. The derived numbers (discount and gain
 * percentages, final price) are all computed from price, priceCost, __percentGain and
 * getPriceBase. The plus and minus button helpers and the quantity checks read their rules from
 * dataJson. That string is parsed with Gson on every call, looking for a Validations entry
 * carrying a minimum and/or multiple quantity. When priceChangeTypeId selects the best-price mode,
 * quantityBestPrice acts as a further minimum, and failed checks show a message through CustomMsg
 * on the given Activity. Every method that compares priceChangeTypeId calls equals on it, so it
 * must be set before they are used.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.objectresults.DataJsonItemValidationResult;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StockItem {
    private String stockItemId;
    private String code;
    private String additionalCode;
    private String name;
    private String comments;
    private String imageUrl;
    /**
     * Sale price; getPriceBase returns it unless __isPriceChangedByListPrice is set, and
     * getPriceByChangePriceTypeSelected falls back to it when no price type matches.
     */
    private double price;
    private boolean payTax;
    /**
     * price1 to price5 are alternative prices picked by getPriceByChangePriceTypeSelected
     * according to priceChangeTypeId.
     */
    private double price1;
    private double price2;
    private double price3;
    private double price4;
    private double price5;
    /**
     * Cost used as the denominator of every gain percentage; a zero cost switches those methods to
     * returning a price instead of a percent.
     */
    private double priceCost;
    private double quantity;
    /**
     * The *Formatted strings are stored as given and are never derived from the doubles here, so
     * they must be set together with their numbers to stay consistent.
     */
    private String quantityFormatted;
    private String priceFormatted;
    private String price1Formatted;
    private String price2Formatted;
    private String price3Formatted;
    private String price4Formatted;
    private String price5Formatted;
    /**
     * When the Date fields are null, the getters fall back to parsing the matching *Str field as
     * yyyy-MM-dd.
     */
    private Date beginDateOffer;
    private Date endDateOffer;
    private String beginDateOfferStr;
    private String endDateOfferStr;
    private String action;
    /**
     * Adds the " (P)" suffix in getFullName.
     */
    private boolean isOffer;
    private double priceNormalOffer;
    private String priceNormalOfferFormatted;
    private boolean isNew;

    private double discountPercentage;
    private String discountTypeId;

    private String catalogId;
    private String stockCategoryId;

    private Integer orderView;

    /**
     * Minimum quantity enforced by the button and validation helpers while the best-price type is
     * selected.
     */
    private double quantityBestPrice;
    private String quantityBestPriceFormatted;

    /**
     * Key compared against EnumAndConst constants to choose which price and formatted price are
     * shown; must be non-null before the selection, button or validation methods run.
     */
    private String priceChangeTypeId;
    private double bestPrice;
    private String bestPriceFormatted;

    /**
     * Joined line by line by getOrderHistoriesInfoToString, which requires it to be non-null.
     */
    private List<OrderHistoryInfo> orderHistoriesInfo;
    private String stockCategoryName;

    private String barcode;
    private boolean __isParent;
    private String stockItemParentId;

    private String usersExcluded;

    /**
     * JSON array of DataJsonEntity objects; PopUpQuantities entries feed the info text and
     * Validations entries feed the quantity rules.
     */
    private String dataJson;
    private String dataIntegration;

    private String moneyTypeId;

    //region [Non Data Base Properties]
    private boolean __isGif;
    /**
     * Extra units added on top of __quantityToBuy when showing the real quantity.
     */
    private double __giftQuantity;
    private double __reservedQuantity;
    /**
     * Current quantity the plus and minus helpers start from; they return a new value and leave
     * this field unchanged.
     */
    private double __quantityToBuy;
    private boolean __isToBuy;

    private boolean __isPack;
    private double __packQuantity;
    private String __packQuantityFormatted;

    private double __packPrice;
    private String __packPriceFormatted;

    private String __warehouseId;

    private boolean __isImageUrlChanged;
    private boolean __isLocalImageUrl;

    /**
     * Boolean accessor with a get prefix that returns the same value as is__isGif.
     */
    public boolean get__isGif(){
        return  this.is__isGif();
    }

    private double __discountPercentage;
    private String __discountTypeId;

    private double __discountAmount;

    public String get__quantityToBuyFormatted(){
        String result = "";
        result = CustomDecimalFormat.FormatQuantityToString(this.__quantityToBuy);
        return result;
    }

    /**
     * With a gift the total is shown first and the gift in parentheses, e.g. 10 to buy and 2 gift
     * give the formatted 12 followed by " (*2)" in the helper's format; without a gift only the
     * quantity to buy is shown.
     */
    public String get__realQuantityToBuyWithGiftFormatted(){
        String result = "";
        if(this.__giftQuantity > 0){
            result = CustomDecimalFormat.FormatQuantityToString(this.__quantityToBuy + this.__giftQuantity) + " (*" + this.get__giftQuantityFormatted() + ")";
        }
        else{
            result = this.get__quantityToBuyFormatted();
        }
        return result;
    }

    /**
     * Sum used as the real line quantity; a negative gift would reduce it because nothing is
     * clamped.
     */
    public double get__realQuantityToBuy(){
        return this.__quantityToBuy + this.__giftQuantity;
    }

    /**
     * Same text as get__realQuantityToBuyWithGiftFormatted, then a back-order suffix when
     * positive, e.g. a back order of 3 appends " (-3)" in the formatter's style.
     */
    public String get__realQuantityToBuyFormatted(){
        String result = "";
        if(this.__giftQuantity > 0){
            result = CustomDecimalFormat.FormatQuantityToString(this.__quantityToBuy + this.__giftQuantity) + " (*" + this.get__giftQuantityFormatted() + ")";
        }
        else{
            result = this.get__quantityToBuyFormatted();
        }

        if(this.__backOrderQuantity > 0){
            result = result + " (-" + this.get__backOrderQuantityFormatted() + ")";
        }

        return result;
    }

    public String get__giftQuantityFormatted(){
        String result = "";
        result = CustomDecimalFormat.FormatQuantityToString(this.__giftQuantity);
        return result;
    }

    public String get__backOrderQuantityFormatted(){
        String result = "";
        result = CustomDecimalFormat.FormatQuantityToString(this.get__backOrderQuantity());
        return result;
    }

    public String get__packQuantityFormatted(){
        String result = "";
        result = CustomDecimalFormat.FormatQuantityToString(this.__packQuantity);
        return result;
    }
    //endregion

    //region [Properties No Persitent]
    private Date __lineOrderDate;
    private Date __lineOrderDate2;

    /**
     * Price used when the register price type is selected.
     */
    private double __priceChanged;
    private String __priceChangedFormatted;

    /**
     * Markup percent applied to priceCost in getFinalPrice; with zero cost it is used directly as
     * the price.
     */
    private double __percentGain;

    private double __backOrderQuantity;

    private boolean __isToSendEmail;
    private boolean __isToReview;

    private boolean __isPriceChanged;

    private double __totalDiscount;

    /**
     * Replaces price as the base for discount and gain percentages while
     * __isPriceChangedByListPrice is true.
     */
    private double __defaultPrice;
    private String __defaultMoneyTypeId;
    private boolean __isPriceChangedByListPrice;
    //endregion

    //region [Audita Object]
    private Date __updatedAt;
    private boolean __isDeleted;
    //endregion

    public String getName() {
        // Trims surrounding spaces; a null name is returned as null, not as an empty string.
        if (name != null)
            return name.trim();
        else
            return name;
    }

    /**
     * Builds the display name from the raw, untrimmed name. When textViewName is given it also
     * recolours it: dark blue if comments exist, black otherwise. Example: name "Rice", an offer,
     * comments "1kg" gives "Rice (P) + 1kg". The activity is needed whenever textViewName is
     * non-null or showNameLabel is true.
     */
    public String getFullName(final Activity activity, boolean showNameLabel, TextView textViewName) {
        String fullName;

        fullName = "";

        if (isOffer) {
            fullName = this.name + " (P)";
        } else {
            fullName = this.name;
        }

        if (comments != null && comments.length() > 0) {
            fullName = fullName + " + " + comments;
            if (textViewName != null)
                textViewName.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.dark_blue));
        } else {
            if (textViewName != null)
                textViewName.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.black));
        }

        // Optional localized label prefix followed by one space.
        fullName = (showNameLabel ? activity.getString(R.string.invoiceDetailStockItemAdapter_msg_name) + " " : "") + fullName;

        return fullName;
    }

    /**
     * Unboxes the Double, so passing null throws a NullPointerException; setQuantity(int) is the
     * overload for whole numbers.
     */
    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    /**
     * A stored Date wins; otherwise the string is parsed with the device locale, and a null or
     * malformed string yields null because every exception is caught.
     */
    public Date getBeginDateOffer() {
        if (beginDateOffer != null) {
            return beginDateOffer;
        } else {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(beginDateOfferStr);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * Same fallback rule as getBeginDateOffer, using endDateOfferStr.
     */
    public Date getEndDateOffer() {
        if (endDateOffer != null) {
            return endDateOffer;
        } else {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(endDateOfferStr);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * Concatenates each history line with a newline between entries; an empty list gives "".
     */
    public String getOrderHistoriesInfoToString() {
        String result = "";
        for (OrderHistoryInfo info :
                this.orderHistoriesInfo) {
            // The separator is added only once something is already in the result, so there is no
            // leading or trailing newline.
            if (!result.equals("")) {
                result += "\n";
            }

            result += info.getOrderHistoryInfo();
        }
        return result;
    }

    /**
     * Percent below the base price, e.g. base 100 and price 80 give 20; a zero base returns 0
     * instead of dividing by zero.
     */
    public double getClientPercentDiscount() {
        if (this.getPriceBase() == 0)
            return 0;
        else
            return ((this.getPriceBase() - this.getPrice()) / this.getPriceBase()) * 100;
    }

    /**
     * Same formula as getClientPercentDiscount but measured against getFinalPrice, e.g. base 200
     * and final price 150 give 25.
     */
    public double getFinalClientPercentDiscount() {
        if (this.getPriceBase() == 0)
            return 0;
        else
            return ((this.getPriceBase() - this.getFinalPrice()) / this.getPriceBase()) * 100;
    }

    /**
     * Markup over cost, e.g. price 150 and cost 100 give 50; with zero cost the price itself is
     * returned rather than a percent.
     */
    public double getClientPercentGain() {
        if (this.getPriceCost() == 0)
            return this.getPrice();
        else
            return ((this.getPrice() - this.getPriceCost()) / this.getPriceCost()) * 100;
    }

    /**
     * Cost plus the markup, e.g. cost 100 and __percentGain 25 give 125; with zero cost
     * __percentGain is returned as the price.
     */
    public double getFinalPrice() {
        if (this.getPriceCost() == 0)
            return (this.get__percentGain() * 1);
        else
            return this.getPriceCost() + (this.getPriceCost() * (this.get__percentGain() / 100));
    }

    /**
     * Absolute margin per unit, e.g. final price 125 minus cost 100 gives 25.
     */
    public double getFinalTotalUtility() {
        return this.getFinalPrice() - this.getPriceCost();
    }

    /**
     * Same calculation as getClientPercentGain, including returning the price when cost is zero.
     */
    public double getCalculatePercentGain() {
        if (this.getPriceCost() == 0)
            return this.getPrice();
        else
            return ((this.getPrice() - this.getPriceCost()) / this.getPriceCost()) * 100;
    }

    /**
     * Markup of getPriceBase over cost, e.g. base 120 and cost 100 give 20; with zero cost the
     * base price is returned.
     */
    public double get__BasePercentGain() {
        if (this.getPriceCost() == 0)
            return this.getPriceBase();
        else
            return ((this.getPriceBase() - this.getPriceCost()) / this.getPriceCost()) * 100;
    }

    /**
     * Returns "* " plus the code, or "" when the code is null or empty.
     */
    public String getAdditionalCodeFormattedWithAsterisk(){
        String result = "";
        if(this.additionalCode != null && this.additionalCode.length() > 0){
            result = "* " + this.additionalCode;
        }
        return result;
    }

    /**
     * A null formatted price becomes "", and only a non-empty value gets the "* " prefix.
     */
    public String getPriceNormalOfferFormattedWithAsterisk(){
        String result = this.priceNormalOfferFormatted != null ? this.priceNormalOfferFormatted : "";
        if(!"".equals(result)) {
            result = "* " + this.priceNormalOfferFormatted;
        }
        return result;
    }

    /**
     * Maps priceChangeTypeId to a formatted price; it keeps priceFormatted when no constant
     * matches. Both the gain type and user type price1 select price1Formatted, and the final type
     * and user type price2 select price2Formatted. The branches must stay in step with
     * getPriceByChangePriceTypeSelected.
     */
    public String getPriceByChangePriceTypeSelectedFormatted(){
        String result = this.priceFormatted;
        // The constants are instance fields, so a fresh EnumAndConst is created to read them.
        EnumAndConst __enum = new EnumAndConst();
        if(priceChangeTypeId.equals(__enum.price_change_type_price_sale_public)){
            result = this.priceFormatted;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_price_sale_public_gain)){
            result = this.price1Formatted;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_price_sale_public_final)){
            result = this.price2Formatted;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_price_sale_public_register)){
            result = this.__priceChangedFormatted;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_price_sale_public_mayority)){
            result = this.bestPriceFormatted;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_by_user_type_price1)){
            result = this.price1Formatted;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_by_user_type_price2)){
            result = this.price2Formatted;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_by_user_type_price3)){
            result = this.price3Formatted;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_by_user_type_price4)){
            result = this.price4Formatted;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_by_user_type_price5)){
            result = this.price5Formatted;
        }

        return result;
    }

    /**
     * Numeric counterpart of getPriceByChangePriceTypeSelectedFormatted, with the same branch
     * order and the same fallback to price.
     */
    public double getPriceByChangePriceTypeSelected(){
        double result = this.price;
        EnumAndConst __enum = new EnumAndConst();
        if(priceChangeTypeId.equals(__enum.price_change_type_price_sale_public)){
            result = this.price;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_price_sale_public_gain)){
            result = this.price1;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_price_sale_public_final)){
            result = this.price2;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_price_sale_public_register)){
            result = this.__priceChanged;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_price_sale_public_mayority)){
            result = this.bestPrice;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_by_user_type_price1)){
            result = this.price1;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_by_user_type_price2)){
            result = this.price2;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_by_user_type_price3)){
            result = this.price3;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_by_user_type_price4)){
            result = this.price4;
        }
        else if(priceChangeTypeId.equals(__enum.price_change_type_by_user_type_price5)){
            result = this.price5;
        }

        return result;
    }

    /**
     * Collects "label: value" text from the first PopUpQuantities entry in dataJson, joining its
     * items with inlineString, or uses the entry's own label and value when it has no items. The
     * result is active only if some text was produced. Unlike the validation lookups, parsing
     * errors are not caught here.
     */
    public DataJsonItemValidationResult getInfoFromDataJsonPopUpQuantitiesType(String inlineString){
        DataJsonItemValidationResult result = new DataJsonItemValidationResult();
        result.setActive(true);
        String textInfo = "";
        if(this.dataJson != null){
            Gson gson = new Gson();
            Type listOfMyClassObject = new TypeToken<List<DataJsonEntity>>() {}.getType();

            List<DataJsonEntity> dataJsonItemLst = gson.fromJson(this.dataJson, listOfMyClassObject);
            for (DataJsonEntity item :
                    dataJsonItemLst) {
                if(item.getType() != null && item.getType().equals(EnumAndConst.DataJsonType.PopUpQuantities.toString())){
                    if(item.getItems() != null){
                        for (DataJsonItemEntity itemEntity :
                                item.getItems()) {
                            // The separator goes only between items, e.g. two items with "\n" give
                            // "A: 1\nB: 2".
                            if(textInfo.length() > 0){
                                textInfo += inlineString;
                            }
                            textInfo += itemEntity.getLabel() + ": " + itemEntity.getValue();
                        }
                    }
                    else{
                        textInfo += item.getLabel() + ": " + item.getValue();
                    }

                    // Only the first PopUpQuantities entry is used; later ones are ignored.
                    break;
                }
            }
        }

        if(textInfo.length() > 0){
            result.setStringValue(textInfo);
        }
        else{
            result.setActive(false);
        }

        return result;
    }

    /**
     * Shows the popup text on its own lines and makes the view visible; when there is no text the
     * view's visibility is left as it was.
     */
    public void setInfoFromDataJsonPopUpQuantitiesType(final TextView textView){
        if(textView != null) {
            DataJsonItemValidationResult result = getInfoFromDataJsonPopUpQuantitiesType("\n");
            if(result.isActive()){
                textView.setText(result.getStringValue());
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Computes the quantity after a minus press without changing __quantityToBuy. Example with a
     * multiple of 5: 7 snaps down to 5, then drops to 0. Results below 0 are clamped to 0.
     */
    public double getQuantityToBuyFromMinusButton(final Activity activity){
        double result = 0;

        double intQuantityToBuy = this.get__quantityToBuy();

        double intStep = 1;   //minus operation
        double remainder = 0;

        //region [Multiple Validation]
        DataJsonItemValidationResult itemValidationMultipleQuantity = this.getStockItemValidationMultipleQuantityToBuyFromDataJson();

        // With a multiple rule the step becomes the multiple and the current value is first
        // snapped down to it. The % on doubles keeps fractional quantities working.
        if(itemValidationMultipleQuantity.isActive() == true){
            intStep = itemValidationMultipleQuantity.getDoubleValue();
            remainder = intQuantityToBuy % intStep;
            if(remainder > 0){
                intQuantityToBuy = intQuantityToBuy - remainder;
            }
        }
        //endregion

        //region [Unit Validation]
        intQuantityToBuy = Math.max(0, intQuantityToBuy - intStep);
        //endregion

        //region [Min Validation]
        DataJsonItemValidationResult itemValidationMinQuantity = this.getStockItemValidationMinQuantityToBuyFromDataJson();
        // A value below an active minimum leaves result at 0, so one press under the minimum
        // clears the line, e.g. min 3 and quantity 3 give 0 rather than 2.
        if(itemValidationMinQuantity.isActive() == false
                || intQuantityToBuy >= itemValidationMinQuantity.getDoubleValue()){
            result = intQuantityToBuy;
        }
        //endregion

        //region [Best Price]
        String priceChangeTypeId = this.getPriceChangeTypeId();
        // In best-price mode any result under quantityBestPrice, including 0, is raised back to
        // that quantity and a message is shown.
        EnumAndConst enumAndConst = new EnumAndConst();
        if(priceChangeTypeId.equals(enumAndConst.price_change_type_price_sale_public_mayority) && result < this.getQuantityBestPrice()){
            result = this.getQuantityBestPrice();

            CustomMsg.showMsg(activity, activity.getString(R.string.invoiceDetailStockItemAdapter_msg_quantity),
                    activity.getString(R.string.customFindByView_msg_selectQuantityMin) + " " + this.getQuantityBestPriceFormatted());
            return result;
        }
        //endregion

        return result;
    }

    /**
     * Adds one unit and caps the result at maxQuantityToBuy, showing a message when capped, e.g.
     * current 4 and max 4 return 4. The Double is unboxed, so it must not be null.
     */
    public double getQuantityToReturnFromPlusButton(final Activity activity, Double maxQuantityToBuy){
        double result = 0;

        double intQuantityToBuy = this.get__quantityToBuy();
        double intStep = 1;   //plus operation

        //region [Unit Validation]
        intQuantityToBuy = intQuantityToBuy + intStep;
        //endregion

        if(intQuantityToBuy <= maxQuantityToBuy){
            result = intQuantityToBuy;
        }
        else{
            result = maxQuantityToBuy;

            CustomMsg.showMsg(activity, activity.getString(R.string.orderDetailHistoryForProductReturnTemplate_lbProductReturn_text),
                    activity.getString(R.string.orderDetailHistoryForProductReturnTemplate_msgMaxProductReturn_text));
            return result;
        }

        return result;
    }

    /**
     * Computes the quantity after a plus press without changing __quantityToBuy. It snaps down to
     * the multiple and adds one step, e.g. 7 with a multiple of 5 becomes 10. A result under an
     * active minimum is raised to it, e.g. 0 with min 6 and step 1 becomes 6; that minimum is not
     * rounded to the multiple.
     */
    public double getQuantityToBuyFromPlusButton(){
        double result = 0;

        double intQuantityToBuy = this.get__quantityToBuy();

        double intStep = 1;   //plus operation
        double remainder = 0;

        //region [Multiple Validation]
        DataJsonItemValidationResult itemValidationMultipleQuantity = this.getStockItemValidationMultipleQuantityToBuyFromDataJson();

        if(itemValidationMultipleQuantity.isActive() == true){
            intStep = itemValidationMultipleQuantity.getDoubleValue();
            remainder = intQuantityToBuy % intStep;
            if(remainder > 0){
                intQuantityToBuy = intQuantityToBuy - remainder;
            }
        }
        //endregion

        //region [Unit Validation]
        intQuantityToBuy = intQuantityToBuy + intStep;
        //endregion

        //region [Min Validation]
        DataJsonItemValidationResult itemValidationMinQuantity = this.getStockItemValidationMinQuantityToBuyFromDataJson();
        if(itemValidationMinQuantity.isActive() == true
                && intQuantityToBuy < itemValidationMinQuantity.getDoubleValue()){
            intQuantityToBuy = itemValidationMinQuantity.getDoubleValue();
        }
        //endregion

        result = intQuantityToBuy;
        return result;
    }

    //region [StockItem Validation]

    //region [MultiQuantityToBuy]
    private DataJsonItemValidationResult getStockItemValidationMinQuantityToBuyFromDataJson(){
        // Scans dataJson for the first Validations entry whose items hold the MinQuantityToBuy key
        // and returns its parsed value as active. Any exception, such as bad JSON, a null key or a
        // non-numeric value, makes the result inactive. The JSON is reparsed on every call, so
        // changes to dataJson apply at once.
        DataJsonItemValidationResult result = new DataJsonItemValidationResult();
        result.setActive(true);
        try{
            if(this.dataJson != null){
                Gson gson = new Gson();
                Type listOfMyClassObject = new TypeToken<List<DataJsonEntity>>() {}.getType();

                List<DataJsonEntity> dataJsonItemLst = gson.fromJson(this.dataJson, listOfMyClassObject);
                for (DataJsonEntity item :
                        dataJsonItemLst) {
                    if(item.getType() != null && item.getType().equals(EnumAndConst.DataJsonType.Validations.toString()) && item.getItems() != null){
                        for (DataJsonItemEntity itemEntity :
                                item.getItems()) {
                            // A null key throws inside the try, which disables the rule for the
                            // whole lookup, not just that item.
                            if(itemEntity.getKey().equals(EnumAndConst.DataJsonItemType.MinQuantityToBuy.toString())) {
                                result.setDoubleValue(Double.parseDouble(itemEntity.getValue()));
                                return result;
                            }
                        }
                    }
                }
            }
            // Reached only when no matching key was found or dataJson is null; the result starts
            // active so an early return keeps it active.
            result.setActive(false);
        }
        catch (Exception Ex){
            result.setActive(false);
        }

        return result;
    }

    private DataJsonItemValidationResult getStockItemValidationMultipleQuantityToBuyFromDataJson(){
        // Same lookup as the minimum rule but for the MultipleQuantityToBuy key, giving the step
        // size used by the buttons and the multiple check.
        DataJsonItemValidationResult result = new DataJsonItemValidationResult();
        result.setActive(true);
        try{
            if(this.dataJson != null){
                Gson gson = new Gson();
                Type listOfMyClassObject = new TypeToken<List<DataJsonEntity>>() {}.getType();

                List<DataJsonEntity> dataJsonItemLst = gson.fromJson(this.dataJson, listOfMyClassObject);
                for (DataJsonEntity item :
                        dataJsonItemLst) {
                    if(item.getType() != null && item.getType().equals(EnumAndConst.DataJsonType.Validations.toString()) && item.getItems() != null){
                        for (DataJsonItemEntity itemEntity :
                                item.getItems()) {
                            if(itemEntity.getKey().equals(EnumAndConst.DataJsonItemType.MultipleQuantityToBuy.toString())) {
                                result.setDoubleValue(Double.parseDouble(itemEntity.getValue()));
                                return result;
                            }
                        }
                    }
                }
            }
            result.setActive(false);
        }
        catch (Exception Ex){
            result.setActive(false);
        }

        return result;
    }
    //endregion

    public boolean isValidStockItemValidationOfQuantityToBuy(double inputQuantity, final Activity activity) {
        // Runs the minimum, best-price and multiple checks in that order and stops at the first
        // failure, so at most one message is shown per call.
        boolean result = true;

        if(isValidStockItemValidationMinQuantityToBuyFromDataJson(inputQuantity, activity) == false){
            return false;
        }
        if(isValidStockItemValidationMinQuantityBestPriceToBuy(inputQuantity, activity) == false){
            return false;
        }
        if(isValidStockItemValidationEqualMultipleQuantityToBuy(inputQuantity, activity) == false){
            return false;
        }

        return result;
    }

    //region [Add To Order Items]
    private boolean isValidStockItemValidationEqualMultipleQuantityToBuy(double inputQuantity, final Activity activity){
        // Rejects quantities that are not an exact multiple and suggests the nearest lower and
        // higher multiples. Example: multiple 5 and input 12 give remainder 2, so {0}=5.0,
        // {1}=10.0 and {2}=15.0, since String.valueOf on a double prints ".0".
        boolean result = true;

        DataJsonItemValidationResult itemValidationMultipleQuantity = this.getStockItemValidationMultipleQuantityToBuyFromDataJson();

        if(itemValidationMultipleQuantity.isActive() == true){
            //region [Validated of Input Quantity with the Factor Quantity allowed]
            double intQuantityToBuy = inputQuantity;

            // The cast is redundant because % on doubles already yields a double; fractional
            // remainders such as 0.5 also fail the check.
            double remainder = (double)(intQuantityToBuy % itemValidationMultipleQuantity.getDoubleValue());
            if(remainder > 0){
                double baseValue = intQuantityToBuy - remainder;

                //region [Message Box]
                CustomMsg.showMsg(activity, activity.getString(R.string.invoiceDetailStockItemAdapter_msg_quantity),
                        activity.getString(R.string.invoiceDetailStockItemAdapter_msg_multipleQuantityValidation)
                                .replace("{0}", String.valueOf(itemValidationMultipleQuantity.getDoubleValue()))
                                .replace("{1}", String.valueOf(baseValue))
                                .replace("{2}", String.valueOf(baseValue + itemValidationMultipleQuantity.getDoubleValue())));
                //endregion
                return false;
            }
            //endregion
        }

        return result;
    }

    private boolean isValidStockItemValidationMinQuantityToBuyFromDataJson(double inputQuantity, final Activity activity){
        boolean result = true;

        // Passes when no minimum is configured or the input reaches it; equality passes.
        DataJsonItemValidationResult itemValidationMinQuantity = this.getStockItemValidationMinQuantityToBuyFromDataJson();
        if(itemValidationMinQuantity.isActive() == true
                && inputQuantity < itemValidationMinQuantity.getDoubleValue()){

            //region [Message Box]
            CustomMsg.showMsg(activity, activity.getString(R.string.invoiceDetailStockItemAdapter_msg_quantity),
                    activity.getString(R.string.invoiceDetailStockItemAdapter_msg_minQuantityValidation)
                            .replace("{0}", String.valueOf(itemValidationMinQuantity.getDoubleValue())));
            //endregion
            return false;
        }

        return result;
    }

    private boolean isValidStockItemValidationMinQuantityBestPriceToBuy(double inputQuantity, final Activity activity){
        boolean result = true;

        // Best-price mode rejects quantities under quantityBestPrice with its own message before
        // the dataJson minimum is checked again.
        String priceChangeTypeId = this.getPriceChangeTypeId();
        EnumAndConst enumAndConst = new EnumAndConst();
        if(priceChangeTypeId.equals(enumAndConst.price_change_type_price_sale_public_mayority) && inputQuantity < this.getQuantityBestPrice()){

            CustomMsg.showMsg(activity, activity.getString(R.string.invoiceDetailStockItemAdapter_msg_quantity),
                    activity.getString(R.string.customFindByView_msg_selectQuantityMin) + " " + this.getQuantityBestPriceFormatted());
            return false;
        }

        DataJsonItemValidationResult itemValidationMinQuantity = this.getStockItemValidationMinQuantityToBuyFromDataJson();
        if(itemValidationMinQuantity.isActive() == true
                && inputQuantity < itemValidationMinQuantity.getDoubleValue()){
            //region [Message Box]
            CustomMsg.showMsg(activity, activity.getString(R.string.invoiceDetailStockItemAdapter_msg_quantity),
                    activity.getString(R.string.invoiceDetailStockItemAdapter_msg_minQuantityValidation)
                            .replace("{0}", String.valueOf(itemValidationMinQuantity.getDoubleValue())));
            //endregion
            return false;
        }

        return result;
    }
    //endregion

    //endregion

    public String getAction() {
        return action;
    }

    /**
     * The null-to-empty getters (additional code, barcode, image URL, category id and name,
     * excluded users, default money type) let callers concatenate or compare without null checks.
     */
    public String getAdditionalCode() {
        if (additionalCode != null)
            return additionalCode;
        else
            return "";
    }

    public String getBarcode() {
        if (barcode != null)
            return barcode;
        else
            return "";
    }

    public String getBeginDateOfferStr() {
        return beginDateOfferStr;
    }

    public double getBestPrice() {
        return bestPrice;
    }

    public String getBestPriceFormatted() {
        return bestPriceFormatted;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getCode() {
        return code;
    }

    public String getComments() {
        return comments;
    }

    public String getDataIntegration() {
        return dataIntegration;
    }

    public String getDataJson() {
        return dataJson;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public String getDiscountTypeId() {
        return discountTypeId;
    }

    public String getEndDateOfferStr() {
        return endDateOfferStr;
    }

    public String getImageUrl() {
        if (imageUrl != null)
            return imageUrl;
        else
            return "";
    }

    public String getMoneyTypeId() {
        return moneyTypeId;
    }

    public List<OrderHistoryInfo> getOrderHistoriesInfo() {
        return orderHistoriesInfo;
    }

    public Integer getOrderView() {
        return orderView;
    }

    public double getPrice() {
        return price;
    }

    public double getPrice1() {
        return price1;
    }

    public String getPrice1Formatted() {
        return price1Formatted;
    }

    public double getPrice2() {
        return price2;
    }

    public String getPrice2Formatted() {
        return price2Formatted;
    }

    public double getPrice3() {
        return price3;
    }

    public String getPrice3Formatted() {
        return price3Formatted;
    }

    public double getPrice4() {
        return price4;
    }

    public String getPrice4Formatted() {
        return price4Formatted;
    }

    public double getPrice5() {
        return price5;
    }

    public String getPrice5Formatted() {
        return price5Formatted;
    }

    /**
     * Base used for discount and gain percentages, e.g. __defaultPrice 90 with the list-price flag
     * set, otherwise price.
     */
    public double getPriceBase(){
        //region [Price Changed]
        if(this.__isPriceChangedByListPrice){
            return  this.__defaultPrice;
        }
        //endregion
        else{
            return this.price;
        }
    }

    public String getPriceChangeTypeId() {
        return priceChangeTypeId;
    }

    public double getPriceCost() {
        return priceCost;
    }

    public String getPriceFormatted() {
        return priceFormatted;
    }

    public double getPriceNormalOffer() {
        return priceNormalOffer;
    }

    public String getPriceNormalOfferFormatted() {
        return priceNormalOfferFormatted;
    }

    /**
     * Raw stock quantity, separate from the __quantityToBuy used by the order helpers.
     */
    public double getQuantity() {
        return quantity;
    }

    public double getQuantityBestPrice() {
        return quantityBestPrice;
    }

    public String getQuantityBestPriceFormatted() {
        return quantityBestPriceFormatted;
    }

    public String getQuantityFormatted() {
        return quantityFormatted;
    }

    public String getStockCategoryId() {
        if (stockCategoryId != null)
            return stockCategoryId;
        else
            return "";
    }

    public String getStockCategoryName() {
        if (stockCategoryName != null)
            return stockCategoryName;
        else
            return "";
    }

    public String getStockItemId() {
        return stockItemId;
    }

    public String getStockItemParentId() {
        return stockItemParentId;
    }

    public String getUsersExcluded() {
        if (usersExcluded != null)
            return usersExcluded;
        else
            return "";
    }

    public double get__backOrderQuantity() {
        return __backOrderQuantity;
    }

    public String get__defaultMoneyTypeId() {
        if (__defaultMoneyTypeId != null)
            return __defaultMoneyTypeId;
        else
            return "";
    }

    public double get__defaultPrice() {
        return __defaultPrice;
    }

    public double get__discountAmount() {
        return __discountAmount;
    }

    public double get__discountPercentage() {
        return __discountPercentage;
    }

    public String get__discountTypeId() {
        return __discountTypeId;
    }

    public double get__giftQuantity() {
        return __giftQuantity;
    }

    public Date get__lineOrderDate() {
        return __lineOrderDate;
    }

    public Date get__lineOrderDate2() {
        return __lineOrderDate2;
    }

    public double get__packPrice() {
        return __packPrice;
    }

    public String get__packPriceFormatted() {
        return __packPriceFormatted;
    }

    public double get__packQuantity() {
        return __packQuantity;
    }

    public double get__percentGain() {
        return __percentGain;
    }

    public double get__priceChanged() {
        return __priceChanged;
    }

    public String get__priceChangedFormatted() {
        return __priceChangedFormatted;
    }

    public double get__quantityToBuy() {
        return __quantityToBuy;
    }

    public double get__reservedQuantity() {
        return __reservedQuantity;
    }

    public double get__totalDiscount() {
        return __totalDiscount;
    }

    public Date get__updatedAt() {
        return __updatedAt;
    }

    public String get__warehouseId() {
        return __warehouseId;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isOffer() {
        return isOffer;
    }

    public boolean isPayTax() {
        return payTax;
    }

    public boolean is__isDeleted() {
        return __isDeleted;
    }

    public boolean is__isGif() {
        return __isGif;
    }

    public boolean is__isImageUrlChanged() {
        return __isImageUrlChanged;
    }

    public boolean is__isLocalImageUrl() {
        return __isLocalImageUrl;
    }

    public boolean is__isPack() {
        return __isPack;
    }

    public boolean is__isParent() {
        return __isParent;
    }

    public boolean is__isPriceChanged() {
        return __isPriceChanged;
    }

    public boolean is__isPriceChangedByListPrice() {
        return __isPriceChangedByListPrice;
    }

    public boolean is__isToBuy() {
        return __isToBuy;
    }

    public boolean is__isToReview() {
        return __isToReview;
    }

    public boolean is__isToSendEmail() {
        return __isToSendEmail;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAdditionalCode(String additionalCode) {
        this.additionalCode = additionalCode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setBeginDateOffer(Date beginDateOffer) {
        this.beginDateOffer = beginDateOffer;
    }

    public void setBeginDateOfferStr(String beginDateOfferStr) {
        this.beginDateOfferStr = beginDateOfferStr;
    }

    public void setBestPrice(double bestPrice) {
        this.bestPrice = bestPrice;
    }

    public void setBestPriceFormatted(String bestPriceFormatted) {
        this.bestPriceFormatted = bestPriceFormatted;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setDataIntegration(String dataIntegration) {
        this.dataIntegration = dataIntegration;
    }

    /**
     * All quantity rules and the popup text are read from this string on demand, so replacing it
     * changes their results immediately.
     */
    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public void setDiscountTypeId(String discountTypeId) {
        this.discountTypeId = discountTypeId;
    }

    public void setEndDateOffer(Date endDateOffer) {
        this.endDateOffer = endDateOffer;
    }

    public void setEndDateOfferStr(String endDateOfferStr) {
        this.endDateOfferStr = endDateOfferStr;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Setter names differ from the isNew/isOffer getters, which matters for reflection-based
     * mapping.
     */
    public void setIsNew(boolean is_new) {
        this.isNew = is_new;
    }

    public void setIsOffer(boolean is_offer) {
        this.isOffer = is_offer;
    }

    public void setMoneyTypeId(String moneyTypeId) {
        this.moneyTypeId = moneyTypeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderHistoriesInfo(List<OrderHistoryInfo> orderHistoriesInfo) {
        this.orderHistoriesInfo = orderHistoriesInfo;
    }

    public void setOrderView(Integer orderView) {
        this.orderView = orderView;
    }

    public void setPayTax(boolean payTax) {
        this.payTax = payTax;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPrice1(double price1) {
        this.price1 = price1;
    }

    public void setPrice1Formatted(String price1Formatted) {
        this.price1Formatted = price1Formatted;
    }

    public void setPrice2(double price2) {
        this.price2 = price2;
    }

    public void setPrice2Formatted(String price2Formatted) {
        this.price2Formatted = price2Formatted;
    }

    public void setPrice3(double price3) {
        this.price3 = price3;
    }

    public void setPrice3Formatted(String price3Formatted) {
        this.price3Formatted = price3Formatted;
    }

    public void setPrice4(double price4) {
        this.price4 = price4;
    }

    public void setPrice4Formatted(String price4Formatted) {
        this.price4Formatted = price4Formatted;
    }

    public void setPrice5(double price5) {
        this.price5 = price5;
    }

    public void setPrice5Formatted(String price5Formatted) {
        this.price5Formatted = price5Formatted;
    }

    /**
     * Setting this to a value matching no EnumAndConst constant makes both price selectors fall
     * back to price and priceFormatted.
     */
    public void setPriceChangeTypeId(String priceChangeTypeId) {
        this.priceChangeTypeId = priceChangeTypeId;
    }

    public void setPriceCost(double priceCost) {
        this.priceCost = priceCost;
    }

    public void setPriceFormatted(String priceFormatted) {
        this.priceFormatted = priceFormatted;
    }

    public void setPriceNormalOffer(double priceNormalOffer) {
        this.priceNormalOffer = priceNormalOffer;
    }

    public void setPriceNormalOfferFormatted(String priceNormalOfferFormatted) {
        this.priceNormalOfferFormatted = priceNormalOfferFormatted;
    }

    /**
     * int overload of setQuantity; the value widens to the double field.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setQuantityBestPrice(double quantityBestPrice) {
        this.quantityBestPrice = quantityBestPrice;
    }

    public void setQuantityBestPriceFormatted(String quantityBestPriceFormatted) {
        this.quantityBestPriceFormatted = quantityBestPriceFormatted;
    }

    public void setQuantityFormatted(String quantityFormatted) {
        this.quantityFormatted = quantityFormatted;
    }

    public void setStockCategoryId(String stockCategoryId) {
        this.stockCategoryId = stockCategoryId;
    }

    public void setStockCategoryName(String stockCategoryName) {
        this.stockCategoryName = stockCategoryName;
    }

    public void setStockItemId(String stockItemId) {
        this.stockItemId = stockItemId;
    }

    public void setStockItemParentId(String stockItemParentId) {
        this.stockItemParentId = stockItemParentId;
    }

    public void setUsersExcluded(String usersExcluded) {
        this.usersExcluded = usersExcluded;
    }

    public void set__backOrderQuantity(double __backOrderQuantity) {
        this.__backOrderQuantity = __backOrderQuantity;
    }

    public void set__defaultMoneyTypeId(String __defaultMoneyTypeId) {
        this.__defaultMoneyTypeId = __defaultMoneyTypeId;
    }

    public void set__defaultPrice(double __defaultPrice) {
        this.__defaultPrice = __defaultPrice;
    }

    public void set__discountAmount(double __discountAmount) {
        this.__discountAmount = __discountAmount;
    }

    public void set__discountPercentage(double __discountPercentage) {
        this.__discountPercentage = __discountPercentage;
    }

    public void set__discountTypeId(String __discountTypeId) {
        this.__discountTypeId = __discountTypeId;
    }

    public void set__giftQuantity(double __giftQuantity) {
        this.__giftQuantity = __giftQuantity;
    }

    public void set__isDeleted(boolean __isDeleted) {
        this.__isDeleted = __isDeleted;
    }

    public void set__isGif(boolean __isGif) {
        this.__isGif = __isGif;
    }

    public void set__isImageUrlChanged(boolean __isImageUrlChanged) {
        this.__isImageUrlChanged = __isImageUrlChanged;
    }

    public void set__isLocalImageUrl(boolean __isLocalImageUrl) {
        this.__isLocalImageUrl = __isLocalImageUrl;
    }

    public void set__isPack(boolean __isPack) {
        this.__isPack = __isPack;
    }

    public void set__isParent(boolean __isParent) {
        this.__isParent = __isParent;
    }

    public void set__isPriceChanged(boolean __isPriceChanged) {
        this.__isPriceChanged = __isPriceChanged;
    }

    /**
     * Switches getPriceBase between __defaultPrice and price, changing every percentage that
     * depends on it.
     */
    public void set__isPriceChangedByListPrice(boolean __isPriceChangedByListPrice) {
        this.__isPriceChangedByListPrice = __isPriceChangedByListPrice;
    }

    public void set__isToBuy(boolean __isToBuy) {
        this.__isToBuy = __isToBuy;
    }

    public void set__isToReview(boolean __isToReview) {
        this.__isToReview = __isToReview;
    }

    public void set__isToSendEmail(boolean __isToSendEmail) {
        this.__isToSendEmail = __isToSendEmail;
    }

    public void set__lineOrderDate(Date __lineOrderDate) {
        this.__lineOrderDate = __lineOrderDate;
    }

    public void set__lineOrderDate2(Date __lineOrderDate2) {
        this.__lineOrderDate2 = __lineOrderDate2;
    }

    public void set__packPrice(double __packPrice) {
        this.__packPrice = __packPrice;
    }

    public void set__packPriceFormatted(String __packPriceFormatted) {
        this.__packPriceFormatted = __packPriceFormatted;
    }

    public void set__packQuantity(double __packQuantity) {
        this.__packQuantity = __packQuantity;
    }

    public void set__packQuantityFormatted(String __packQuantityFormatted) {
        this.__packQuantityFormatted = __packQuantityFormatted;
    }

    public void set__percentGain(double __percentGain) {
        this.__percentGain = __percentGain;
    }

    public void set__priceChanged(double __priceChanged) {
        this.__priceChanged = __priceChanged;
    }

    public void set__priceChangedFormatted(String __priceChangedFormatted) {
        this.__priceChangedFormatted = __priceChangedFormatted;
    }

    /**
     * The plus and minus helpers only return proposals; callers must store the chosen value here
     * for the next press to build on it.
     */
    public void set__quantityToBuy(double __quantityToBuy) {
        this.__quantityToBuy = __quantityToBuy;
    }

    public void set__reservedQuantity(double __reservedQuantity) {
        this.__reservedQuantity = __reservedQuantity;
    }

    public void set__totalDiscount(double __totalDiscount) {
        this.__totalDiscount = __totalDiscount;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }

    public void set__warehouseId(String __warehouseId) {
        this.__warehouseId = __warehouseId;
    }
}
