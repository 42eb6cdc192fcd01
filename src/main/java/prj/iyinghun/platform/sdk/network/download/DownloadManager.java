package prj.iyinghun.platform.sdk.network.download;

/**
 * Downloads files into a folder: add() queues a file, downloadAll() starts the queue.
 */
public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void add(String url, String dirPath, String fileName, DownloadListner listener) {
        // TODO(realname/update)
    }

    public void downloadAll() {
        // TODO(realname/update)
    }
}
