/*
 * Holds a date and a count of files.
 */
package rallalin.com.amyx_android_falcon_sale.objectresults;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;

import java.util.Date;

public class ObjectFileFirstTimeResult {
    private Date date;
    private int totalFiles;

    /**
     * Returns the stored date passed through CustomDate.getUTCdatetimeAsDate on every call, not
     * the field itself, so the value read back need not be the object given to setDate.
     */
    public Date getDate() {
        return CustomDate.getUTCdatetimeAsDate(date);
    }

    public int getTotalFiles() {
        return totalFiles;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setTotalFiles(int totalFiles) {
        this.totalFiles = totalFiles;
    }
}
