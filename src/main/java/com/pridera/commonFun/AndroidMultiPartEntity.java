/*
 * A multipart body that reports how many bytes have been written, so that an upload can show
 * its progress.
 */
package com.pridera.commonFun;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AndroidMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public AndroidMultiPartEntity(ProgressListener listener) {
        super(HttpMultipartMode.BROWSER_COMPATIBLE);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A new counter wraps the stream on every writeTo, so a second write of the same body
        // reports from zero again.
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    public interface ProgressListener {
        void transferred(long num);
    }

    static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        /**
         * The total bytes written through this stream so far; the listener always gets this
         * running total, not the size of the last write.
         */
        private long transferred = 0;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Passing the whole chunk to the wrapped stream keeps bulk writes in one call instead
            // of FilterOutputStream's byte-by-byte default.
            out.write(b, off, len);
            transferred += len;
            // For writes of 4096 and then 100 bytes the listener hears 4096 and then 4196.
            listener.transferred(transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            listener.transferred(transferred);
        }
    }
}
