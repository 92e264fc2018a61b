/*
 * Mutable holder for the sync bookkeeping of one table: its ids, two file index counters, two
 * last-sync dates and a first-time flag. The accessors only read and write fields, with no checks
 * or derived values.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class SyncTable {
    private int groupIndexFile;
    private String id;
    private int indexFile;
    private Date lastDateSync;
    private Date lastDateSyncDirectory;

    /**
     * Read through isFirstTime() and written through setFirstTime(); false on a new instance
     * unless the setter is called.
     */
    private boolean isFirstTime;

    private String tableId;

    /**
     * Sets only id and tableId; both index counters stay 0, both dates stay null and the
     * first-time flag stays false.
     */
    public SyncTable(String id, String tableId) {
        this.id = id;
        this.tableId = tableId;
    }

    /**
     * Leaves every field at its Java default: strings and dates null, ints 0, boolean false.
     */
    public SyncTable() {

    }

    public int getGroupIndexFile() {
        return groupIndexFile;
    }

    public String getId() {
        return id;
    }

    public int getIndexFile() {
        return indexFile;
    }

    public Date getLastDateSync() {
        return lastDateSync;
    }

    public Date getLastDateSyncDirectory() {
        return lastDateSyncDirectory;
    }

    public String getTableId() {
        return tableId;
    }

    public boolean isFirstTime() {
        return isFirstTime;
    }

    public void setFirstTime(boolean firstTime) {
        isFirstTime = firstTime;
    }

    public void setGroupIndexFile(int groupIndexFile) {
        this.groupIndexFile = groupIndexFile;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndexFile(int indexFile) {
        this.indexFile = indexFile;
    }

    public void setLastDateSync(Date lastDateSync) {
        this.lastDateSync = lastDateSync;
    }

    public void setLastDateSyncDirectory(Date lastDateSyncDirectory) {
        this.lastDateSyncDirectory = lastDateSyncDirectory;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }
}
