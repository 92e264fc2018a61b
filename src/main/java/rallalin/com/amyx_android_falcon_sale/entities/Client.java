/*
 * Mutable client record with contact data, credit and sales figures, GPS coordinates, visit
 * tracking and a set of double-underscore bookkeeping fields. Most getters return fields as
 * stored. getAddress, getClientCode, getClientEmailCaptured, getNotes and getPhone turn null into
 * an empty string, and getVisited turns the int visit counter into a boolean. Setter names do not
 * all mirror their fields, for example setIsPayTaxExonerated beside setLocal. No setter validates
 * its input, so values such as percentOff or the coordinates are whatever the caller stores.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class Client {

    private String action;

    private String address;

    /**
     * Amounts are plain doubles; this class neither rounds them nor checks their sign.
     */
    private double averagePayments;

    private double averageSale;

    private String clientCode;

    private double clientCredit;

    private String clientEmailCaptured;

    private String clientId;

    private String clientNameCaptured;

    private String companyId;

    private boolean isCreditClose;

    /**
     * isGeneric, isLocal, isCreditClose, isPayTaxExonerated and isPurchaseOrderRequired are
     * primitives and read false until set.
     */
    private boolean isGeneric;

    private boolean isLocal;

    private boolean isPayTaxExonerated;

    private boolean isPurchaseOrderRequired;

    /**
     * Coordinates are float, which holds about seven significant digits. A longitude such as
     * -84.0912345 is therefore kept only to roughly five decimal places.
     */
    private float latitude;

    private float longitude;

    private String name;

    private String notes;

    /**
     * There is no range check, so negative or over-100 values are accepted as given.
     */
    private double percentOff;

    private String phone;

    /**
     * A primitive int, 0 when unset; negative terms are not rejected.
     */
    private int termInDays;

    private String userTrackByClientId;

    private String userTrackByClientIdLeave;

    /**
     * Stored as a count but exposed by getVisited only as whether it is above zero. setVisited
     * takes the raw int.
     */
    private int visited;

    /**
     * These underscore-prefixed fields carry creation, update and sync bookkeeping. They have
     * plain getters and setters like the other fields and are never filled automatically by this
     * class.
     */
    private Date __createdAt;

    private String __createdByUsername;

    private boolean __isSyncProcess;

    /**
     * __isToBuy and __isToSendEmail are plain flags, false unless set.
     */
    private boolean __isToBuy;

    private boolean __isToSendEmail;

    private Date __updatedAt;

    private Date __updatedAtByUuid;

    private String __uuidTransaction;

    private String gradeIndicator;

    public String getAction() {
        return action;
    }

    /**
     * Returns an empty string instead of null, so a never-set address and an address set to ""
     * read the same.
     */
    public String getAddress() {

        if (address != null)
        {
            return address;
        }
        return "";
    }

    public double getAveragePayments() {
        return averagePayments;
    }

    public double getAverageSale() {
        return averageSale;
    }

    /**
     * Follows the same null-to-empty rule as getAddress; the unbraced if/else returns clientCode
     * otherwise.
     */
    public String getClientCode() {

        if(clientCode == null)

            return "";
        else
            return clientCode;
    }

    public double getClientCredit() {
        return clientCredit;
    }

    public String getClientEmailCaptured() {
        if (clientEmailCaptured == null)
        {
            return "";
        }
        return clientEmailCaptured;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Unlike the captured email, the captured name is returned raw and may be null.
     */
    public String getClientNameCaptured() {
        return clientNameCaptured;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getGradeIndicator() {
        return gradeIndicator;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    /**
     * Unlike the contact getters, getName may return null.
     */
    public String getName() {
        return name;
    }

    public String getNotes() {
        if (notes == null)
        {
            return "";
        }
        return notes;
    }

    public double getPercentOff() {
        return percentOff;
    }

    /**
     * Null becomes an empty string; any other text, including blanks, is returned unchanged.
     */
    public String getPhone() {
        if (phone == null)
        {
            return "";
        }
        return phone;
    }

    public int getTermInDays() {
        return termInDays;
    }

    public String getUserTrackByClientId() {
        return userTrackByClientId;
    }

    public String getUserTrackByClientIdLeave() {
        return userTrackByClientIdLeave;
    }

    /**
     * Returns true for any positive count: 0 gives false, while 1 and 3 both give true. Negative
     * values also give false.
     */
    public boolean getVisited()
    {
        return visited > 0;
    }

    public boolean isCreditClose() {
        return isCreditClose;
    }

    public boolean isGeneric() {
        return isGeneric;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean isPayTaxExonerated() {
        return isPayTaxExonerated;
    }

    public boolean isPurchaseOrderRequired() {
        return isPurchaseOrderRequired;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAveragePayments(double averagePayments) {
        this.averagePayments = averagePayments;
    }

    public void setAverageSale(double averageSale) {
        this.averageSale = averageSale;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setClientCredit(double clientCredit) {
        this.clientCredit = clientCredit;
    }

    public void setClientEmailCaptured(String clientEmailCaptured) {
        this.clientEmailCaptured = clientEmailCaptured;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientNameCaptured(String clientNameCaptured) {
        this.clientNameCaptured = clientNameCaptured;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCreditClose(boolean creditClose) {
        isCreditClose = creditClose;
    }

    public void setGeneric(boolean generic) {
        isGeneric = generic;
    }

    public void setGradeIndicator(String gradeIndicator) {
        this.gradeIndicator = gradeIndicator;
    }

    /**
     * Named setIsPayTaxExonerated while the getter is isPayTaxExonerated, unlike setCreditClose
     * and setGeneric, which drop the "is" prefix.
     */
    public void setIsPayTaxExonerated(boolean payTaxExonerated) {
        isPayTaxExonerated = payTaxExonerated;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPercentOff(double percentOff) {
        this.percentOff = percentOff;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPurchaseOrderRequired(boolean purchaseOrderRequired) {
        isPurchaseOrderRequired = purchaseOrderRequired;
    }

    public void setTermInDays(int termInDays) {
        this.termInDays = termInDays;
    }

    public void setUserTrackByClientId(String userTrackByClientId) {
        this.userTrackByClientId = userTrackByClientId;
    }

    public void setUserTrackByClientIdLeave(String userTrackByClientIdLeave) {
        this.userTrackByClientIdLeave = userTrackByClientIdLeave;
    }

    public void setVisited(int visited) {
        this.visited = visited;
    }

    public Date get__createdAt() {
        return __createdAt;
    }

    public String get__createdByUsername() {
        return __createdByUsername;
    }

    public Date get__updatedAt() {
        return __updatedAt;
    }

    public Date get__updatedAtByUuid() {
        return __updatedAtByUuid;
    }

    public String get__uuidTransaction() {
        return __uuidTransaction;
    }

    public boolean is__isSyncProcess() {
        return __isSyncProcess;
    }

    public boolean is__isToBuy() {
        return __isToBuy;
    }

    public boolean is__isToSendEmail() {
        return __isToSendEmail;
    }

    public void set__createdAt(Date __createdAt) {
        this.__createdAt = __createdAt;
    }

    public void set__createdByUsername(String __createdByUsername) {
        this.__createdByUsername = __createdByUsername;
    }

    public void set__isSyncProcess(boolean __isSyncProcess) {
        this.__isSyncProcess = __isSyncProcess;
    }

    public void set__isToBuy(boolean __isToBuy) {
        this.__isToBuy = __isToBuy;
    }

    public void set__isToSendEmail(boolean __isToSendEmail) {
        this.__isToSendEmail = __isToSendEmail;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }

    public void set__updatedAtByUuid(Date __updatedAtByUuid) {
        this.__updatedAtByUuid = __updatedAtByUuid;
    }

    public void set__uuidTransaction(String __uuidTransaction) {
        this.__uuidTransaction = __uuidTransaction;
    }
}
