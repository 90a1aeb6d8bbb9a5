/*
 * Saves and loads small strings in a file, choosing the place by API level. From Q it uses the
 * app's own external files directory; from M it uses shared external storage only while
 * WRITE_EXTERNAL_STORAGE is granted, otherwise read gives null and write gives false; below M it
 * uses shared storage directly. With validated set, the writer mixes the 32-character MD5 hex of
 * the text into it and reverses the whole, and the reader undoes this and returns the text only if
 * the hash still matches, so both sides must use the same flags. Only IOException is caught; other
 * exceptions reach the caller.
 */
package com.fenrevo.paysdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStorage {

    public static String readFile(Context context, String fileName, boolean safeFile, boolean validated) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return readFromAppFiles(context, fileName, safeFile, validated);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The write permission gates reading as well, so without it a saved file is reported
            // as absent.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return readFromExternalStorage(context, fileName, safeFile, validated);
            } else {
                return null;
            }
        } else {
            return readFromExternalStorage(context, fileName, safeFile, validated);
        }
    }

    /**
     * Mirrors readFile's choice of location and returns false without permission on M to P, so a
     * caller such as DeviceId tries again on its next construction.
     */
    public static boolean writeFile(Context context, String fileName, String str, boolean safeFile, boolean validated) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return writeToAppFiles(context, fileName, str, safeFile, validated);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return writeToExternalStorage(context, fileName, str, safeFile, validated);
            } else {
                return false;
            }
        } else {
            return writeToExternalStorage(context, fileName, str, safeFile, validated);
        }
    }

    public static String readFromExternalStorage(
            Context cxt, String fileName, boolean safeFile, boolean validated) {
        String str, path;
        File sdCardFile;
        try {
            // safeFile picks either the shared folder or a per-package subfolder; see
            // getFileDirName.
            path = getStorageDir(cxt, safeFile);
            File sdCardDir = new File(path);
            if (!sdCardDir.exists())
                return null;
            sdCardFile = new File(sdCardDir, fileName);
            if (sdCardFile.exists() == false) {
                return null;
            } else {

                FileInputStream is = new FileInputStream(sdCardFile);
                // Reads in 1024-byte chunks, decoding each chunk with the default charset and
                // appending it to str.
                byte[] data = new byte[1024];
                str = "";
                int read;
                while (-1 != (read = is.read(data))) {
                    str += new String(data, 0, read);
                }
                is.close();
            }

            if (validated) {
                // The writer reversed its output, so reversing here restores the interleaved text.
                // The for-loop's initialiser then reverses it in place, copies it and reverses it
                // back, so targetData still holds this once-reversed text.
                StringBuffer targetData = new StringBuffer(str).reverse();
                int len = targetData.length(), i, count = 0;
                StringBuffer buf = new StringBuffer(""), target = new StringBuffer("");

                // the first 32 even positions hold the MD5 of the payload
                for (i = 0, targetData = new StringBuffer(targetData.reverse()).reverse(); i < len; i++) {
                    // Example with a 36-character UUID: the restored text is 68 characters long,
                    // the key sits at positions 0, 2 and so on up to 62, and the payload is the
                    // odd positions 1 to 63 plus positions 64 to 67.
                    if (count < 32 && i % 2 == 0) {
                        buf.append(targetData.charAt(i));
                        count++;
                    } else {
                        target.append(targetData.charAt(i));
                    }
                }
                String keyCheck = DeviceId.Md5Util.toMd5Hex(target.toString().getBytes());
                // Any mismatch between the stored hash and the recomputed one returns null, the
                // same result as a missing file.
                if (buf.toString().equals(keyCheck)) {
                    return target.toString();
                } else {
                    return null;
                }
            } else {
                return str;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: for package a.b.c, safeFile gives the external root plus /hcplaygame, and otherwise
     * the external root plus /hcplaygame/a_b_c.
     */
    private static String getStorageDir(Context cxt, boolean safeFile) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getFileDirName(cxt, safeFile);
    }

    /**
     * From Q it deletes from the app files directory and ignores safeFile. Below Q it checks no
     * permission, and the result of delete is discarded.
     */
    static void deleteFile(Context context, String fileName, boolean safeFile) {

        String path = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = context.getExternalFilesDir(null).getPath();
        } else {
            path = getStorageDir(context, safeFile);
        }
        File file = new File(path, fileName);
        if (file.exists() == false) {
            return;
        }
        file.delete();
    }

    private static boolean writeToExternalStorage(Context cxt, String fileName, String str, boolean safeFile, boolean validated) {
        boolean succ = true;
        try {
            String path = getStorageDir(cxt, safeFile);
            File sdCardDir = new File(path);
            // A failure to create the folder is only logged; createNewFile below then throws
            // IOException and the method returns false.
            if (false == (sdCardDir.exists() || sdCardDir.mkdirs())) {
                Log.e("ALERT", "could not create the directories");
            }
            File sdCardFile = new File(sdCardDir, fileName);
            if (sdCardFile.exists() == false) {
                sdCardFile.createNewFile();
            }
            int i, len;

            // FileOutputStream replaces any earlier content rather than appending to it.
            FileOutputStream fos = new FileOutputStream(sdCardFile);
            if (validated) {
                String key = DeviceId.Md5Util.toMd5Hex(str.getBytes());
                StringBuffer data = new StringBuffer(str);

                // Inserting key character i at offset 2i puts the 32 key characters at even
                // positions 0 to 62, with the first payload characters between them. This needs
                // str to be at least 31 characters long; otherwise an offset passes the buffer end
                // and StringBuffer throws StringIndexOutOfBoundsException, which the IOException
                // catch does not take.
                for (i = 0, len = key.length(); i < len; i++) {
                    data.insert(i + i, key.charAt(i));
                }
                // Reversing the whole string is the last step, so the reader must reverse first
                // before it splits out the key.
                StringBuffer target = new StringBuffer(data).reverse();

                fos.write(target.toString().getBytes());
            } else {
                fos.write(new StringBuffer(str).toString().getBytes());
            }
            fos.close();
        } catch (IOException e) {
            succ = false;
            e.printStackTrace();
        }
        return succ;
    }

    /**
     * Same decoding as readFromExternalStorage, but in the app's external files directory, where
     * safeFile has no effect and no permission is checked.
     */
    private static String readFromAppFiles(
            Context cxt, String fileName, boolean safeFile, boolean validated) {
        String str, path;
        try {
            path = cxt.getExternalFilesDir(null).getPath();
            File sdCardDir = new File(path);
            if (!sdCardDir.exists())
                return null;
            File sdCardFile = new File(sdCardDir, fileName);
            if (sdCardFile.exists() == false) {
                return null;
            } else {

                FileInputStream is = new FileInputStream(sdCardFile);
                byte[] data = new byte[1024];
                str = "";
                int read;
                while (-1 != (read = is.read(data))) {
                    str += new String(data, 0, read);
                }
                is.close();
            }

            if (validated) {
                StringBuffer targetData = new StringBuffer(str).reverse();
                int len = targetData.length(), i, count = 0;
                StringBuffer buf = new StringBuffer(""), target = new StringBuffer("");

                // the first 32 even positions hold the MD5 of the payload
                for (i = 0, targetData = new StringBuffer(targetData.reverse()).reverse(); i < len; i++) {
                    if (count < 32 && i % 2 == 0) {
                        buf.append(targetData.charAt(i));
                        count++;
                    } else {
                        target.append(targetData.charAt(i));
                    }
                }
                String keyCheck = DeviceId.Md5Util.toMd5Hex(target.toString().getBytes());
                if (buf.toString().equals(keyCheck)) {
                    return target.toString();
                } else {
                    return null;
                }
            } else {
                return str;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * safeFile true gives the same hcplaygame folder for every package; false nests a folder named
     * after the package, with dots turned into underscores.
     */
    private static String getFileDirName(Context context, boolean isSafe) {
        if (isSafe) {
            return "hcplaygame";
        } else {
            return "hcplaygame" + "/" + context.getPackageName().replace(".", "_");
        }
    }

    /**
     * Same encoding as writeToExternalStorage, written to the app's external files directory
     * instead; safeFile is unused here.
     */
    private static boolean writeToAppFiles(Context cxt, String fileName, String str, boolean safeFile, boolean validated) {
        boolean succ = true;
        String path;
        try {
            path = cxt.getExternalFilesDir(null).getPath();
            File sdCardDir = new File(path);
            if (false == (sdCardDir.exists() || sdCardDir.mkdirs())) {
                Log.e("ALERT", "could not create the directories");
            }
            File sdCardFile = new File(sdCardDir, fileName);
            if (sdCardFile.exists() == false) {
                sdCardFile.createNewFile();
            }
            int i, len;

            FileOutputStream fos = new FileOutputStream(sdCardFile);
            if (validated) {
                String key = DeviceId.Md5Util.toMd5Hex(str.getBytes());
                StringBuffer data = new StringBuffer(str);

                for (i = 0, len = key.length(); i < len; i++) {
                    data.insert(i + i, key.charAt(i));
                }
                StringBuffer target = new StringBuffer(data).reverse();

                fos.write(target.toString().getBytes());
            } else {
                fos.write(new StringBuffer(str).toString().getBytes());
            }
            fos.close();
        } catch (IOException e) {
            succ = false;
            e.printStackTrace();
        }
        return succ;
    }
}
