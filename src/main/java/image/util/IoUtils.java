/*
 * closeQuietly swallows any exception from close, including the NullPointerException of a null
 * argument. copyStream copies in 32 KiB chunks until the end of the stream and neither flushes nor
 * closes either stream.
 */
package image.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
    	byte[] bytes = new byte[32768];
        int count;
        while ((count = is.read(bytes, 0, bytes.length)) != -1) {
            os.write(bytes, 0, count);
        }
    }
}
