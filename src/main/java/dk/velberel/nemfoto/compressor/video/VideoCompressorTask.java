/*
 * Compresses a batch of videos on a background thread, one input/output path pair at a time, and
 * collects the output paths of the conversions that succeeded. The callback is told before work
 * starts and receives the finished list afterwards. A cancel request stops any further pairs from
 * being converted, but a conversion already running is allowed to finish.
 */
package dk.velberel.nemfoto.compressor.video;

import android.os.AsyncTask;

import dk.velberel.nemfoto.utils.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoCompressorTask extends AsyncTask<Void, Void, List<String>> {
    public static final String TAG = "album_fragment";
    /**
     * Held weakly so the running task does not keep the callback reachable, which means get() can
     * return null once it has been collected.
     */
    public WeakReference<TaskCompleteCallback> callbackWeakReference;
    /**
     * Keys are input paths and values are output paths, and pairs are processed in the map's own
     * iteration order.
     */
    public Map<String, String> inputOutputPath;

    public VideoCompressorTask(TaskCompleteCallback callback, Map<String, String> inputOutputPath){
        this.callbackWeakReference = new WeakReference<>(callback);
        this.inputOutputPath = inputOutputPath;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        callbackWeakReference.get().doingInBackground();
    }

    @Override
    public List<String> doInBackground(Void... voids) {
        List<String> compressedVideo = new ArrayList<>();
        for (Map.Entry<String, String> data: inputOutputPath.entrySet()) {
            // Cancellation is checked once per entry. After a cancel the loop still walks the rest
            // of the map but converts nothing more, so the list holds only the outputs finished
            // earlier.
            if(!isCancelled()) {
                String inPath = data.getKey();
                String outPath = data.getValue();

                // Only a true result adds outPath. For example, with three pairs where the second
                // fails, the list ends up holding the first and third outputs.
                boolean compressed = MediaController.getInstance().convertVideo(inPath, outPath);
                if (compressed)
                    compressedVideo.add(outPath);
                else {
                    // Failed conversion: remove both the partial output and the input file
                    FileUtils.deleteFileByUrl(outPath);
                    FileUtils.deleteFileByUrl(inPath);
                }
            }
        }
        // Empty if every conversion failed or the task was cancelled before the first one.
        return compressedVideo;
    }

    @Override
    public void onPostExecute(List<String> strings) {
        super.onPostExecute(strings);
        // The callback receives results only when the task was not cancelled and its screen is
        // still there.
        TaskCompleteCallback callback = callbackWeakReference.get();
        if (!isCancelled() && callback != null) {
            callback.taskCompleteDone(strings);
        }
    }
}
