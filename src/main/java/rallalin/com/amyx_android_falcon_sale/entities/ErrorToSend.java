/*
 * Holds one error entry with an integer id, a description and a creation time. The constructor
 * sets all three at once, and there is no no-arg constructor, so every instance starts with all
 * values supplied; the setters can still overwrite them later.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class ErrorToSend {
    private int errorId;
    private String description;
    private Date createdAt;

    public ErrorToSend(int errorId, String description, Date createdAt) {
        this.errorId = errorId;
        this.description = description;
        this.createdAt = createdAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public int getErrorId() {
        return errorId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }
}
