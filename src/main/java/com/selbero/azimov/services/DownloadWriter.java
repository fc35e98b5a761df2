package com.selbero.azimov.services;

import android.text.TextUtils;
import android.util.Base64;

import com.selbero.azimov.interfaces.DownloadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

/**
 * Copies a download body to its output and reports the progress. When the body went to a separate
 * output file (a gzip body), that file is unpacked into the target file afterwards.
 */
public class DownloadWriter {

    private final OutputStream out;
    private final InputStream in;
    private final DownloadCallback callback;
    private final long existing;
    private final long total;
    private final File file;
    private File outputFile;
    private String md5;

    /**
     * @param existing bytes already on disk, which the body continues
     * @param total    length of the body, or -1 when unknown
     * @param file     the file that holds the download in the end
     */
    public DownloadWriter(OutputStream out, InputStream in, DownloadCallback callback,
                          long existing, long total, File file) {
        this.out = out;
        this.in = in;
        this.callback = callback;
        this.existing = existing;
        this.total = total;
        this.file = file;
    }

    /**
     * The file the body is written to when that is not the target file itself.
     */
    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * The expected MD5 of the written body (hex or Base64, as in Content-MD5); null for no check.
     */
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Writes the body, checks it and unpacks it, on the calling thread.
     *
     * @throws IOException when reading or writing fails or the MD5 differs
     */
    public void start() throws IOException {
        long written = existing;
        long size = total > 0 ? existing + total : -1;
        MessageDigest bodyDigest;
        try {
            bodyDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            bodyDigest.update(buffer, 0, read);
            written += read;
            if (callback != null && size > 0) {
                callback.onProgressChange(written, size);
            }
        }
        out.flush();

        File writtenFile = outputFile != null ? outputFile : file;
        if (!TextUtils.isEmpty(md5) && !matchesMd5(bodyDigest.digest())) {
            throw new IOException("MD5 mismatch for " + writtenFile.getName());
        }

        if (outputFile != null && !outputFile.equals(file)) {
            unpack(outputFile, file);
            outputFile.delete();
        }
    }

    private boolean matchesMd5(byte[] digest) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        String base64 = Base64.encodeToString(digest, Base64.NO_WRAP);
        return md5.trim().equalsIgnoreCase(hex.toString()) || md5.trim().equals(base64);
    }

    private static void unpack(File gzip, File target) throws IOException {
        try (InputStream input = new GZIPInputStream(new FileInputStream(gzip));
             OutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
    }
}
