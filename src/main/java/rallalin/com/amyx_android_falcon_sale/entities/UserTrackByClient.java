/*
 * Mutable record of one tracked user action against a client: identifiers and names as strings,
 * timestamps as Date, a mileage count with a file reference, and a latitude/longitude pair. Every
 * field is private and reached only through a plain getter and setter that read or assign it with
 * no checks or conversion. Fields that are never set keep Java defaults: null for strings and
 * dates, 0 for mileageQuantity, and 0.0f for the coordinates.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class UserTrackByClient {
    /**
     * All thirteen of these values are held as strings, ids included, so nothing here parses or
     * validates them. A clientId and its clientCode or clientName are separate fields, and this
     * class does not keep them in step.
     */
    private String action, clientCode, comment, companyId, status, clientName, username, mileageFile, mileageFileId, mileageType, userTrackDataTypeId, userTrackByClientId, clientId;
    /**
     * The setters store the caller's Date object itself and the getters hand back that same
     * object, so mutating a passed-in or returned Date changes this record's value too.
     */
    private Date dateTime, __createdAt, __version;
    /**
     * Defaults to 0 when never set, which cannot be told apart from an explicit zero.
     */
    private int mileageQuantity;
    /**
     * Coordinates are kept as float, which holds about seven significant decimal digits; a value
     * such as -12.0464017 is stored as roughly -12.046402.
     */
    private float latitude, longitude;
    private String __uuidTransaction;

    public String getAction() {
        return action;
    }

    public String getClientCode() {
        return clientCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public String getComment() {
        return comment;
    }

    public String getCompanyId() {
        return companyId;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getMileageFile() {
        return mileageFile;
    }

    public String getMileageFileId() {
        return mileageFileId;
    }

    public int getMileageQuantity() {
        return mileageQuantity;
    }

    public String getMileageType() {
        return mileageType;
    }

    public String getStatus() {
        return status;
    }

    public String getUserTrackByClientId() {
        return userTrackByClientId;
    }

    public String getUserTrackDataTypeId() {
        return userTrackDataTypeId;
    }

    public String getUsername() {
        return username;
    }

    public Date get__createdAt() {
        return __createdAt;
    }

    public String get__uuidTransaction() {
        return __uuidTransaction;
    }

    public Date get__version() {
        return __version;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setMileageFile(String mileageFile) {
        this.mileageFile = mileageFile;
    }

    public void setMileageFileId(String mileageFileId) {
        this.mileageFileId = mileageFileId;
    }

    public void setMileageQuantity(int mileageQuantity) {
        this.mileageQuantity = mileageQuantity;
    }

    public void setMileageType(String mileageType) {
        this.mileageType = mileageType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserTrackByClientId(String userTrackByClientId) {
        this.userTrackByClientId = userTrackByClientId;
    }

    public void setUserTrackDataTypeId(String userTrackDataTypeId) {
        this.userTrackDataTypeId = userTrackDataTypeId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void set__createdAt(Date __createdAt) {
        this.__createdAt = __createdAt;
    }

    public void set__uuidTransaction(String __uuidTransaction) {
        this.__uuidTransaction = __uuidTransaction;
    }

    public void set__version(Date __version) {
        this.__version = __version;
    }
}
