/*
 * Holds the state of one download process: an id, a status string, a timestamp and the text of the
 * last notification. All members are plain accessors, so every field stays null until its setter
 * is called, and no value is checked.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class DownloadManagerProcess {
    private String processId;
    private String statusId;
    private Date dateTime;
    private String lastNotification;

    public Date getDateTime() {
        return dateTime;
    }

    public String getLastNotification() {
        return lastNotification;
    }

    public String getProcessId() {
        return processId;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public void setLastNotification(String lastNotification) {
        this.lastNotification = lastNotification;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }
}
