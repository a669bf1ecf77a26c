/*
 * Stand-in for the transcoder library's MediaComposer (org.m4m), written for this app: a renderer
 * stand-in. It does not re-encode: start() copies the source file to the target file on a
 * background thread, and reports start, progress and completion (or the error) to the listener on
 * the main thread. The asked formats and rotation are not applied.
 */
package org.m4m;

import android.os.Handler;
import android.os.Looper;

import org.m4m.android.AndroidMediaObjectFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaComposer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final IProgressListener listener;
    private File source;
    private File target;

    public MediaComposer(AndroidMediaObjectFactory factory, IProgressListener listener) {
        this.listener = listener;
    }

    public void addSourceFile(Uri uri) throws IOException {
        source = new File(uri.path);
        if (!source.isFile()) throw new FileNotFoundException(uri.path);
    }

    public void setTargetFile(String path, int rotation) throws IOException {
        target = new File(path);
    }

    public void setTargetVideoFormat(VideoFormat format) {
    }

    public void setTargetAudioFormat(AudioFormat format) {
    }

    public void start() {
        final File from = source;
        final File to = target;
        new Thread(() -> {
            main.post(listener::onMediaStart);
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                long total = Math.max(1, from.length());
                long done = 0;
                byte[] buffer = new byte[256 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    final float progress = done / (float) total;
                    main.post(() -> listener.onMediaProgress(progress));
                }
                main.post(listener::onMediaDone);
            } catch (IOException e) {
                main.post(() -> listener.onError(e));
            }
        }).start();
    }
}
