/*
 * Filesystem and resource helpers. mkdir creates a directory and any missing ancestors by
 * recursing on the text before the last separator. mkFileDir strips the file name from a path and
 * passes the folder to mkdir. getRawFile reads a raw resource fully into a byte array. Failures
 * come back as false or null instead of as exceptions.
 */
package com.fentezo.bloodwulin2;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    public static boolean mkdir(String folderPath) {
        if (folderPath == null || folderPath.length() < 1) {
            return false;
        }

        boolean created = false;
        java.io.File dir = new java.io.File(folderPath);

        if (dir.exists()) {
            return true;
        }

        // With no separator left there is no parent to create, so this ends the recursion; for
        // "a/b/c", the calls go to "a/b" and then "a", which is created here unless it already
        // exists.
        if (folderPath.lastIndexOf(java.io.File.separatorChar) == -1) {
            created = dir.mkdir();
            if (created) {
                if (dir.isDirectory()) {
                    created = true;
                } else {
                    created = false;
                }
            }
            return created;
        }

        // create the parent directories first
        String parentPath = folderPath.substring(0, folderPath.lastIndexOf(java.io.File.separator));
        // The directory is attempted only after every ancestor exists or was created; if an
        // ancestor fails, false is returned and the remaining levels are not tried.
        if (mkdir(parentPath)) {
            created = dir.mkdir();
            if (created) {
                if (dir.isDirectory()) {
                    created = true;
                } else {
                    created = false;
                }
            }
        }

        return created;
    }

    public static boolean mkFileDir(String filePath) {
        if (filePath == null || filePath.length() < 1) {
            return false;
        }

        // A bare file name has no folder part, so this returns false instead of treating the
        // current directory as the folder.
        if (filePath.lastIndexOf(java.io.File.separator) == -1) {
            return false;
        }

        String folderPath = filePath.substring(0, filePath.lastIndexOf(java.io.File.separator));
        return mkdir(folderPath);
    }

    /**
     * Returns null when the resource cannot be opened or read, or when its contents do not fit in
     * memory.
     */
    public static byte[] getRawFile(Context context, int rawID) {
        try {
            InputStream input = context.getResources().openRawResource(rawID);
            if (input != null) {
                // Read to the end, since available() and one read need not give the whole file.
                ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
                // Reads 4096 bytes at a time; read returns -1 only at end of stream, so a short
                // read just goes round the loop again.
                byte[] chunk = new byte[4096];
                int read;
                while ((read = input.read(chunk)) != -1) {
                    dataBuffer.write(chunk, 0, read);
                }
                input.close();
                return dataBuffer.toByteArray();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }
}
