/*
 * Reads a raw resource into one string, line by line.
 */
package com.lanbelix.common.core;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class FileManager {

    /**
     * Each line is appended with \n, so line endings become \n and a trailing \n follows the last
     * line, e.g. a\r\nb yields a\nb\n; an empty resource yields an empty string. A read failure
     * prints the trace and returns null, so callers must handle null. The reader is closed in
     * finally on both paths.
     */
    public static String readRawFile(Context context, int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }
}
