package prj.iyinghun.platform.sdk.network.download;

/**
 * Progress of one download, told on the main thread.
 */
public interface DownloadListner {

    /** Percent done, 0 to 100. */
    void onProgress(float progress);

    void onPause();

    void onFinished();

    void onFail(String msg);

    void onCancel();
}
