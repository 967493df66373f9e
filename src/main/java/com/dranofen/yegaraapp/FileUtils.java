/*
 * Keeps one line of text in a file named info under a Yegara folder at the external storage root.
 * Writing replaces the file's whole content, and reading returns its first line. I/O errors are
 * printed, not thrown.
 */
package com.dranofen.yegaraapp;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

    public static void writeStringToFile(String str) {
        File sdcard = Environment.getExternalStorageDirectory();
        File appFolder = new File(sdcard, "Yegara");
        if (!appFolder.exists()) {
            appFolder.mkdir();
        }
        File infoFile = new File(appFolder, "info");
        try {
            // FileWriter without the append flag truncates the file, so only the latest string is
            // kept; the added newline lets readLine return it whole.
            FileWriter writer = new FileWriter(infoFile);
            writer.write(str + "\n");
            writer.flush();
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readStringFromFile() {
        File sdcard = Environment.getExternalStorageDirectory();
        File appFolder = new File(sdcard, "Yegara");
        if (!appFolder.exists()) {
            appFolder.mkdir();
        }
        File infoFile = new File(appFolder, "info");
        if (infoFile.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(infoFile));
                // Returns the first line without its newline, or null for an empty file.
                String s = reader.readLine();
                reader.close();
                return s;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when the file is absent or reading failed.
        return null;
    }
}
