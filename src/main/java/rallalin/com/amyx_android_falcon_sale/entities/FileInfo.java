/*
 * Describes one file: its name, full name and directory, an index within its group and a group
 * index, a length value reported from Azure, and two first-time flags. All members are plain
 * accessors with no checks, so the ints and the long stay 0 and the flags false until set.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class FileInfo {
    private String fullName;
    private String fullDirectory;
    private int indexFile;
    private String name;
    private int groupIndexFile;
    /**
     * A long, so lengths beyond the int range fit. It is only stored and is never compared with
     * any local file size here.
     */
    private long lengthFileFromAzure;
    /**
     * Independent of isFirstTime; setting one never changes the other, so callers must keep the
     * pair consistent themselves.
     */
    private boolean isLastFileWhenIsFirstTime;
    private boolean isFirstTime;

    public String getFullDirectory() {
        return fullDirectory;
    }

    public String getFullName() {
        return fullName;
    }

    public int getGroupIndexFile() {
        return groupIndexFile;
    }

    public int getIndexFile() {
        return indexFile;
    }

    public long getLengthFileFromAzure() {
        return lengthFileFromAzure;
    }

    public String getName() {
        return name;
    }

    public boolean isFirstTime() {
        return isFirstTime;
    }

    public boolean isLastFileWhenIsFirstTime() {
        return isLastFileWhenIsFirstTime;
    }

    public void setFirstTime(boolean firstTime) {
        isFirstTime = firstTime;
    }

    public void setFullDirectory(String fullDirectory) {
        this.fullDirectory = fullDirectory;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setGroupIndexFile(int groupIndexFile) {
        this.groupIndexFile = groupIndexFile;
    }

    public void setIndexFile(int indexFile) {
        this.indexFile = indexFile;
    }

    public void setLastFileWhenIsFirstTime(boolean lastFileWhenIsFirstTime) {
        isLastFileWhenIsFirstTime = lastFileWhenIsFirstTime;
    }

    public void setLengthFileFromAzure(long lengthFileFromAzure) {
        this.lengthFileFromAzure = lengthFileFromAzure;
    }

    public void setName(String name) {
        this.name = name;
    }
}
