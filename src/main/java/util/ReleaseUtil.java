/*
 * Closes or frees common resources while swallowing any exception, so callers can release them in
 * cleanup code without their own try blocks. A null argument throws NullPointerException inside
 * the try and is ignored the same way. The overloads differ only in the call they make: close for
 * streams, readers, files and cursors, disconnect for the connection, and recycle for the bitmap.
 */
package util;

import android.database.Cursor;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class ReleaseUtil {

    public static void release( InputStream stream) {
        try {
            stream.close();
        } catch (Exception e) {

        }
    }

    public static void release( FileInputStream stream) {
        try {
            stream.close();
        } catch (Exception e) {

        }
    }

    public static void release( DataInputStream stream) {
        try {
            stream.close();
        } catch (Exception e) {

        }
    }

    public static void release( RandomAccessFile file) {
        try {
            file.close();
        } catch (Exception e) {

        }
    }

    public static void release( FileReader reader) {
        try {
            reader.close();
        } catch (Exception e) {

        }
    }

    public static void release( BufferedReader reader) {
        try {
            reader.close();
        } catch (Exception e) {

        }
    }

    public static void release( HttpURLConnection conn) {
        try {
            conn.disconnect();
        } catch (Exception e) {

        }
    }

    /**
     * After recycle the bitmap's pixels are freed, so it must not be drawn again.
     */
    public static void release( Bitmap bitmap) {
        try {
            bitmap.recycle();
        } catch (Exception e) {

        }
    }

    public static void release( Cursor cursor) {
        try {
            cursor.close();
        } catch (Exception e) {

        }
    }

}
