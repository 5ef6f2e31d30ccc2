/*
 * Reads a raw resource into one string through a buffered reader, line by line. The reader is
 * closed on every path, and a read failure returns null instead of partial text.
 */
package com.talvetor.xhafe.earthquakepro.controllers;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Used to read files from app resources
 */
public class FileManager {
    // Reads a raw resource line by line into a string
    public static String readRawTextFile(Context ctx, int resId) {
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();
        try {
            while ((line = buffreader.readLine()) != null) {
                // readLine strips line endings, so a newline is put back after each line; the
                // result always ends with one unless the resource is empty.
                text.append(line);
                text.append('\n');
            }
        } catch (IOException ignored) {
            return null;
        } finally {
            try {
                buffreader.close();
            } catch (IOException ignored) {
            }
        }
        return text.toString();
    }
}
