/*
 * Mutable holder for a company file record: an action, three ids, a filename, a display name and
 * two boolean flags, each with a plain getter and setter.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class CompanyFile {
    private String action;
    private String companyFileId;
    private String companyFileTypeId;
    private String companyId;
    /**
     * filename and name are separate fields; setting one does not change the other.
     */
    private String filename;
    private String name;
    /**
     * The explicit = false matches Java's default for a boolean field, so a new instance reads
     * false from both is__ getters either way.
     */
    private boolean __isLocalFilename = false;
    /**
     * Changed only through set__isToSendEmail; nothing in this class reads or alters it on its
     * own.
     */
    private boolean __isToSendEmail = false;

    public String getAction() {
        return action;
    }

    public String getCompanyFileId() {
        return companyFileId;
    }

    public String getCompanyFileTypeId() {
        return companyFileTypeId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getFilename() {
        return filename;
    }

    public String getName() {
        return name;
    }

    public boolean is__isLocalFilename() {
        return __isLocalFilename;
    }

    public boolean is__isToSendEmail() {
        return __isToSendEmail;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCompanyFileId(String companyFileId) {
        this.companyFileId = companyFileId;
    }

    public void setCompanyFileTypeId(String companyFileTypeId) {
        this.companyFileTypeId = companyFileTypeId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void set__isLocalFilename(boolean __isLocalFilename) {
        this.__isLocalFilename = __isLocalFilename;
    }

    public void set__isToSendEmail(boolean __isToSendEmail) {
        this.__isToSendEmail = __isToSendEmail;
    }
}
