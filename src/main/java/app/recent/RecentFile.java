/*
 * Holds one recent-file entry: the five-argument constructor mirrors a row of the latest table,
 * while the two-argument form carries only a name and a count.
 */
package app.recent;

public class RecentFile {

    private int rowId;
    private String name;
    private String path;
    private String fileName;
    private long time;
    private String label;
    /**
     * Stays 0 unless the name-and-count constructor sets it.
     */
    private int count=0;

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public int getRowId() {
        return rowId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        // The text shows _id, name, path and fileName but leaves out time, label and count.
        return "ZWLatestBeen [_id=" + rowId + ", name=" + name+ ", path="
                + path + ", fileName=" + fileName + "]";
    }

    public RecentFile(){}


    public RecentFile(String name, int count){
    this.name = name;
    this.count = count;
}

    public RecentFile(int rowId, String name, String path,
                      String fileName, long time) {
        super();
        this.rowId = rowId;
        this.name = name;
        this.path = path;
        this.fileName = fileName;
        this.time = time;
    }

}
