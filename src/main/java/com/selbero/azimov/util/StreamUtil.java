package com.selbero.azimov.util;

import com.selbero.azimov.interfaces.DownloadCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility methods for processing streams
 *
 */
public final class StreamUtil {

    /**
     * Copies the input stream into the output stream.
     */
    public static void copyStream(final OutputStream output, final InputStream input) throws IOException{
        copyStreamWithProgress(output, input, null, null);
    }

    /**
     * Copies the input stream into the output stream, reporting progress when a callback and length are given.
     */
    public static void copyStreamWithProgress(final OutputStream output, final InputStream input, final DownloadCallback callback, final Integer length) throws IOException {
        int current = 0;
        byte[] buffer = new byte[10240];
        int read = -1;
        // The loop ends when read returns 0 or -1.
        while ((read = input.read(buffer)) > 0) {
            if ((callback != null) && (length != null)) {
                current+=read;
                callback.onProgressChange(current, length);
            }
            output.write(buffer, 0, read);
        }
    }

    /**
     * Reads the whole stream into a byte array.
     */
    public static byte[] readBytes(final InputStream input) throws IOException {
        // The input is not closed here.
        ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
        copyStream(bAOS, input);
        return bAOS.toByteArray();
    }

    /**
     * Reads the whole stream into a string and closes it.
     *
     * @return the string, or null on error
     */
    public static String readString(final InputStream input) {
        try {
            // Bytes are decoded with the platform default charset. The input is closed in finally
            // on both success and failure. A null input fails inside readBytes, is logged, and
            // gives null.
            return new String(readBytes(input));
        } catch (Exception exception) {
            Logger.error("DataUtil", "stringFromStream", exception);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Logger.error("DataUtil", "stringFromStream", e);
                }
            }
        }
        return null;
    }

    /**
     * is Blank
     * @param content
     * @return - if a string is null, empty or whitespace only
     */
    public static boolean isBlank(final String content) {
        // trim drops leading and trailing characters up to and including space, so tabs and
        // newlines count as blank.
        return content == null || content.trim().length() <= 0;
    }
}
