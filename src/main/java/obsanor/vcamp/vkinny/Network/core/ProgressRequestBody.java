/*
 * Streams one bounded slice of a file as an OkHttp request body for resumable uploads and reports
 * progress on the main thread. The constructor takes the number of bytes that remain, and
 * contentLength caps that at PARTITION_SIZE. writeTo skips the bytes already sent and copies at
 * most one partition in 4096-byte reads. Progress is measured against the whole file length.
 */
package obsanor.vcamp.vkinny.Network.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private static final int DEFAULT_BUFFER_SIZE = 0x1000; // 4096
    /**
     * 5,242,880 bytes, the largest slice one request sends, which is exactly 1280 full buffers.
     */
    private static final long PARTITION_SIZE = 0x500000;

    private File mFile;
    private UploadCallbacks mListener;
    private long mRemainSize;

    public ProgressRequestBody(File file, long remainSize, final UploadCallbacks listener) {
        this.mFile = file;
        this.mListener = listener;
        this.mRemainSize = remainSize;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public long contentLength() throws IOException {

        // For example, 8,000,000 remaining bytes declare 5,242,880, while 1,000,000 remaining
        // bytes declare 1,000,000.
        if (mRemainSize > PARTITION_SIZE)
            return PARTITION_SIZE;
        else
            return mRemainSize;

    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(mFile);

        // skip the part that was already uploaded
        long skipped = in.skip(fileLength - mRemainSize);

        try {
            Handler handler = new Handler(Looper.getMainLooper());

            long totalRead = 0;
            int lastPercentage = 0;
            for (int read; (read = in.read(buffer)) != -1 && !(totalRead >= PARTITION_SIZE) ; ) {

                long uploaded = totalRead + skipped;
                // uploaded counts the bytes before this buffer; for a 10,000,000-byte file with
                // 4,000,000 remaining, skipped is 6,000,000 and the first value is 60.
                int percentage = (int) ((uploaded * 100) / fileLength);

                // Posts only after a gain of at least two points, for example from 10 to 12, which
                // limits how often the main thread is woken.
                if (percentage > (lastPercentage + 1)) {
                    handler.post(new ProgressUpdater(uploaded, fileLength));
                    lastPercentage = percentage;
                }

                totalRead += read;
                sink.write(buffer, 0, read);
            }

        } finally {
            in.close();
        }
    }

    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;

        public ProgressUpdater(long uploaded, long total) {
            this.mUploaded = uploaded;
            this.mTotal = total;
        }

        @Override
        public void run() {
            mListener.onProgressUpdate((int) (100 * mUploaded / mTotal));
        }
    }

    public interface UploadCallbacks {
        public void onProgressUpdate(int percentage);
    }

}
