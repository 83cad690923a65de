/*
 * Holds process-wide mutable state in static fields (current folder path, a decoy flag, selected
 * items, a video path and the current note), plus helpers that show a toast for a long or short
 * time.
 */
package com.nr.gallerylock.Utils;

import android.content.Context;
import android.widget.Toast;

import com.nr.gallerylock.Note.Note;

import java.util.ArrayList;

public class AppToaster {
    public static String currentFolderPath = "";
    public static boolean decoyMode = false;
    public static ArrayList<String> selectedItems;
    public static String hiddenVideosPath;

    public static Note currentNote;

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
