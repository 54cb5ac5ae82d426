// Stand-in for Fotoapparat's pending result: hands its value to the listener on the main thread.
package io.fotoapparat.result;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<T> {

    public interface Listener<T> {
        void whenDone(T result);
    }

    private final T result;

    PendingResult(T result) {
        this.result = result;
    }

    public void whenDone(Listener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.whenDone(result));
    }
}
