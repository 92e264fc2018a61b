/*
 * Groups three separate FIFO queues of DownloadManager entries as public mutable fields;
 * LinkedList is unsynchronized and accepts null elements.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.LinkedList;
import java.util.Queue;

public class DownloadManagerEntityStatus {
    public Queue<DownloadManager> downloadManagerPendings = new LinkedList<>();
    public Queue<DownloadManager> downloadManagerProcesses = new LinkedList<>();
    public Queue<DownloadManager> downloadManagerErrors = new LinkedList<>();
}
