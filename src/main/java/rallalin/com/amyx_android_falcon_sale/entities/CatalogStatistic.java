/*
 * Record of one catalog statistic: which catalog, a visor value, begin and end times, the user
 * type, the username and the statistic's own id. Its only constructor takes all seven values and
 * stores them through the public setters, which remain available for later changes. Nothing is
 * derived or validated.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class CatalogStatistic {

    private String StatisticID;
    private String CatalogId;
    private String VisorValue;
    /**
     * The Date objects are kept by reference, so mutating a passed Date after construction changes
     * this record.
     */
    private Date BeginDatetime;
    private Date EndDatetime;
    private String TypeUser;
    private String Username;

    /**
     * statisticID is the last parameter even though it is the first field, so positional calls
     * must place it at the end. Nothing checks that beginDatetime precedes endDatetime, or that
     * any argument is non-null.
     */
    public CatalogStatistic(String catalogId, String visorValue, Date beginDatetime, Date endDatetime, String typeUser, String username, String statisticID )
    {
        this.setCatalogId(catalogId);
        this.setVisorValue(visorValue);
        this.setBeginDatetime(beginDatetime);
        this.setEndDatetime(endDatetime);
        this.setTypeUser(typeUser);
        this.setUsername(username);
        this.setStatisticID(statisticID);
    }

    public Date getBeginDatetime() {
        return BeginDatetime;
    }

    public String getCatalogId() {
        return CatalogId;
    }

    public Date getEndDatetime() {
        return EndDatetime;
    }

    public String getStatisticID() {
        return StatisticID;
    }

    public String getTypeUser() {
        return TypeUser;
    }

    public String getUsername() {
        return Username;
    }

    public String getVisorValue() {
        return VisorValue;
    }

    public void setBeginDatetime(Date beginDatetime) {
        BeginDatetime = beginDatetime;
    }

    public void setCatalogId(String catalogId) {
        CatalogId = catalogId;
    }

    public void setEndDatetime(Date endDatetime) {
        EndDatetime = endDatetime;
    }

    public void setStatisticID(String statisticID) {
        StatisticID = statisticID;
    }

    public void setTypeUser(String typeUser) {
        TypeUser = typeUser;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public void setVisorValue(String visorValue) {
        VisorValue = visorValue;
    }
}
