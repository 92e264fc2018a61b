/*
 * Describes one download job: its id, a type and a status, the target url, the owning account,
 * company and catalog, plus slots for an error detail, a directory number, a timestamp and a
 * position in a wider list. The full constructor converts the type and status enums to strings
 * with toString() and keeps only those strings, so later comparisons must use the same string
 * form. The no-arg constructor leaves every field at its default for setter-based filling.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;

import java.util.Date;

public class DownloadManager {
    private String id;
    private int indexOnGeneralList;
    private String typeId;
    private String url;
    /**
     * Holds whatever toString() returned for the status enum when built by the full constructor,
     * or any string later given to setStatusId.
     */
    private String statusId;
    private String errorDetail;
    private int directory;
    private Date dateTime;
    private String accountId;
    private String companyId;
    private String catalogId;

    /**
     * Passing a null enum throws NullPointerException at toString(). The idString argument is
     * stored as catalogId. indexOnGeneralList, directory, errorDetail and dateTime are not set
     * here, so they stay 0 or null.
     */
    public DownloadManager(String id, EnumAndConst.DownloadManagerTypes downloadManagerTypesEnum, String accountId, String companyId, String idString, String url, EnumAndConst.DownloadManagerStatus downloadManagerStatus) {
        setId(id);
        setTypeId(downloadManagerTypesEnum.toString());
        setAccountId(accountId);
        setCompanyId(companyId);
        setCatalogId(idString);
        setUrl(url);
        setStatusId(downloadManagerStatus.toString());
    }

    public DownloadManager() {

    }

    public String getAccountId() {
        return accountId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public int getDirectory() {
        return directory;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public String getId() {
        return id;
    }

    public int getIndexOnGeneralList() {
        return indexOnGeneralList;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getUrl() {
        return url;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public void setDirectory(int directory) {
        this.directory = directory;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndexOnGeneralList(int indexOnGeneralList) {
        this.indexOnGeneralList = indexOnGeneralList;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
