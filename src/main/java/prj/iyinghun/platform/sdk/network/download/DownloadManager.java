/*
 * Queues downloads and fetches each on a thread of its own, writing the HTTP body to a file and
 * posting progress, the end or the failure back to the main looper. add() and downloadAll() share
 * the queue under the instance's lock: downloadAll() starts a thread for each queued Task and then
 * empties the queue, so a later call starts only tasks added since. A Task reads in 8 KB chunks,
 * reports a percent only when it changes, and sends 100 before onFinished when the loop never
 * reached it.
 */
package prj.iyinghun.platform.sdk.network.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import prj.iyinghun.platform.sdk.common.Log;

/**
 * Downloads files into a folder: add() queues a file, downloadAll() starts the queue. Each file
 * is fetched on a thread of its own into dir/name; its listener hears progress (0 to 100), the end
 * or the failure on the main thread.
 */
public class DownloadManager {

    /**
     * One shared instance, so every caller adds to the same queue.
     */
    private static final DownloadManager instance = new DownloadManager();

    /**
     * Tasks added but not yet started; only touched inside the synchronized add() and
     * downloadAll().
     */
    private final List<Task> queue = new ArrayList<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public synchronized void add(String url, String dirPath, String fileName, DownloadListner listener) {
        queue.add(new Task(url, new File(dirPath, fileName), listener));
    }

    /**
     * Nothing is fetched until this runs.
     */
    public synchronized void downloadAll() {
        for (Task task : queue) {
            new Thread(task, "download-" + task.file.getName()).start();
        }
        // Cleared after the loop, not inside it, so the list isn't changed while it is iterated;
        // the started threads keep their own tasks.
        queue.clear();
    }

    /**
     * Posted runnables run on the main thread in the order they were posted, so a progress report
     * always reaches the listener before the later finish or fail.
     */
    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private final class Task implements Runnable {
        final String url;
        final File file;
        final DownloadListner listener;

        Task(String url, File file, DownloadListner listener) {
            this.url = url;
            this.file = file;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Declared outside the try so that finally can disconnect after a success, an early
            // return on a bad status, or an exception.
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // Any status but 200, such as 206 or 304, ends the task with that status number,
                // and no file is written.
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    fail("下载失败 , HTTP " + status);
                    return;
                }
                // This is -1 when the server sends no length; each chunk then computes 0, so only
                // 0 is reported in the loop and 100 after it.
                long total = connection.getContentLengthLong();
                // If the folder still can't be made, opening the output stream throws and the
                // catch reports the failure.
                file.getParentFile().mkdirs();
                long done = 0;
                // Starting at -1 makes the first chunk report even when it rounds down to 0.
                int percent = -1;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Computed in long, e.g. 5000 of 20000 bytes gives 25; integer division
                        // floors, so 100 appears only once the last byte is in.
                        int now = total > 0 ? (int) (done * 100 / total) : 0;
                        if (now != percent) {
                            percent = now;
                            progress(now);
                        }
                    }
                }
                // Covers an unknown length, an empty body and a body shorter than announced, so
                // the listener always sees 100 before onFinished.
                if (percent != 100) {
                    progress(100);
                }
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished();
                    }
                });
            } catch (Exception e) {
                Log.e("download " + url + " fail : " + e);
                fail("下载失败 , " + e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void progress(final int percent) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(percent);
                }
            });
        }

        private void fail(final String msg) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(msg);
                }
            });
        }
    }
}
