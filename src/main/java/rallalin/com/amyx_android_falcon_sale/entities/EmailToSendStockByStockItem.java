/*
 * Holds one stock item line of an email-to-send-stock request, tied to it by emailToSendStockId,
 * with a quantity, a price and an optional line order date.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class EmailToSendStockByStockItem {
    private String emailToSendStockId;
    private String stockItemId;
    /**
     * An int quantity sits beside a double price. No line total is computed here, so any product
     * of the two is left to callers.
     */
    private int quantity;
    private Date lineOrderDate;
    private double price;

    public String getEmailToSendStockId() {
        return emailToSendStockId;
    }

    public Date getLineOrderDate() {
        return lineOrderDate;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getStockItemId() {
        return stockItemId;
    }

    public void setEmailToSendStockId(String emailToSendStockId) {
        this.emailToSendStockId = emailToSendStockId;
    }

    public void setLineOrderDate(Date lineOrderDate) {
        this.lineOrderDate = lineOrderDate;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setStockItemId(String stockItemId) {
        this.stockItemId = stockItemId;
    }
}
