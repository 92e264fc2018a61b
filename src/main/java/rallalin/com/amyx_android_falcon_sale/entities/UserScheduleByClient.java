/*
 * Mutable holder for one schedule entry tying a username, client and company to a date, kept
 * either as a Date or as a date string. getDatetime prefers the Date and otherwise parses the
 * string, so either setter can supply the date.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserScheduleByClient {
    private String action;
    private String clientId;
    private String companyId;
    private Date datetime;
    private String datetimeStr;
    private String userScheduleByClientId;
    private String username;

    /**
     * Returns the stored Date if set; otherwise it parses datetimeStr on every call, without
     * caching the result. A null, empty or malformed string makes the parse throw, and any such
     * exception is swallowed, so the method returns null instead.
     */
    public Date getDatetime() {
        if (this.datetime != null) {
            return this.datetime;
        } else {
            try {
                // The pattern reads year-month-day, and the parsed Date is midnight in the default
                // time zone. DateFormat.parse(String) may stop before the end of the text, so a
                // string that adds a time after the date still parses and the time is dropped. A
                // new formatter is built on each call because SimpleDateFormat instances keep
                // internal state while parsing.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                return sdf.parse(this.datetimeStr);
            } catch (Exception ex) {

            }

            // Reached only when the parse failed.
            return null;
        }
    }

    public String getAction() {
        return this.action;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getCompanyId() {
        return this.companyId;
    }

    public String getDatetimeStr() {
        return this.datetimeStr;
    }

    public String getUserScheduleByClientId() {
        return this.userScheduleByClientId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public void setDatetimeStr(String datetimeStr) {
        this.datetimeStr = datetimeStr;
    }

    public void setUserScheduleByClientId(String userScheduleByClientId) {
        this.userScheduleByClientId = userScheduleByClientId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
