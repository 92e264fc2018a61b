/*
 * Holds a title with an optional stock category id and parent category id. The three constructors
 * differ in which ids they fill, and nulls are allowed throughout.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class MainTitle {
    private String title;
    private String stockCategoryId;
    private String parentStockCategoryId;

    /**
     * Sets only the title and the parent id, leaving stockCategoryId null; for example, new
     * MainTitle("Drinks", "P1") has stockCategoryId null and parent "P1".
     */
    public MainTitle(String title, String parentStockCategoryId){
        this.title = title;
        this.parentStockCategoryId = parentStockCategoryId;
    }

    /**
     * Leaves both ids null, so getStockCategoryId and getParentStockCategoryId return null.
     */
    public MainTitle(String title){
        this.title = title;
        this.setStockCategoryId(null);
        this.parentStockCategoryId = null;
    }

    public MainTitle(String title, String stockCategoryId, String parentStockCategoryId){
        this.title = title;
        this.setStockCategoryId(stockCategoryId);
        this.parentStockCategoryId = parentStockCategoryId;
    }

    public String getParentStockCategoryId() {
        return parentStockCategoryId;
    }

    public String getStockCategoryId() {
        return stockCategoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setParentStockCategoryId(String parentStockCategoryId) {
        this.parentStockCategoryId = parentStockCategoryId;
    }

    public void setStockCategoryId(String stockCategoryId) {
        this.stockCategoryId = stockCategoryId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
