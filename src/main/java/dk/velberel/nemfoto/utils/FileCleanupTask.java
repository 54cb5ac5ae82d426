/*
 * Runs FileCleanupManager.cleanupJunkFiles on an AsyncTask background thread and holds the Context
 * only through a WeakReference, so the task does not keep it alive. The params, progress and
 * result types go unused, and the result is always null.
 */
package dk.velberel.nemfoto.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class FileCleanupTask extends AsyncTask<String, Integer, String> {

    public WeakReference<Context> contextReference;

    public FileCleanupTask(Context context) {
        this.contextReference = new WeakReference<>(context);
    }

    @Override
    public String doInBackground(String... params) {

        FileCleanupManager cleanupManager = new FileCleanupManager();
        // get() returns null once the Context has been collected; then nothing is cleaned.
        Context context = contextReference.get();
        if (context != null)
            cleanupManager.cleanupJunkFiles(context);

        return null;
    }
}
