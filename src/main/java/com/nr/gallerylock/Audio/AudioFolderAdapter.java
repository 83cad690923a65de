/*
 * Shows each hidden-audio folder as a row with its name and entry count; a tap opens
 * AudioHiddenActivity with that folder's path. A long press opens a single-choice dialog whose OK
 * button dispatches to rename, unhide, delete or detail handling. Delete and unhide call back into
 * AudioFoldersActivity through deleteFolder and unhideFolder, while rename and detail work on the
 * file system here. The chosen option is kept in selectedOption across dialogs, and unhide writes
 * the proposed target, then on confirm the field's text, into the activity's destinationPath.
 * setFolders replaces the whole list.
 */
package com.nr.gallerylock.Audio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.FolderPicker;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AudioFolderAdapter extends RecyclerView.Adapter<AudioFolderAdapter.FolderViewHolder> {
    /**
     * The owning screen, used for inflating views and building dialogs, and for calling its folder
     * actions and recyclerView.
     */
    AudioFoldersActivity activity;
    /**
     * Folder that holds the folder being renamed, set at rename time from its path.
     */
    String parentPath;
    private EditText dialogEditText;
    /**
     * Folder rows in display order; the positions passed to the dialogs index into this list.
     */
    ArrayList<FolderItem> folderItems = new ArrayList();
    /**
     * Last option index clicked in the options dialog. It persists, so the next dialog opens with
     * that choice preselected.
     */
    int selectedOption = 0;

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView thumbView;

        public FolderViewHolder(View v) {
            super(v);
            this.thumbView = (ImageView) v.findViewById(R.id.folder_item_thumbnail);
            this.nameView = (TextView) v.findViewById(R.id.folder_item_name);
        }
    }

    public AudioFolderAdapter(AudioFoldersActivity activity) {
        this.activity = activity;
    }

    /**
     * Deletion is confirmed first: only the "delete" button reaches deleteFolder, and cancel does
     * nothing.
     */
    private void confirmDelete(final String path, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.MyAlertDialogTheme);
        builder.setMessage("sure want to delete?");
        builder.setPositiveButton("delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                AudioFolderAdapter.this.activity.deleteFolder(path, position);
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.show();
    }

    /**
     * Files counts the folder's direct entries, subfolders included, while size comes from
     * folderSize and so also covers nested files.
     */
    private void showFolderDetail(String path) {
        File file = new File(path);
        int numFiles = file.listFiles().length;
        String[] name = path.split("/");
        String folderName = name[name.length - 1];
        long size = folderSize(file);
        String sizeText = "";
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        // Below 1048576 bytes the size is shown in KB, below 1.07374182E9 bytes in MB, otherwise
        // in GB, with at most two decimals. For example, 1572864 bytes becomes 1.5 MB.
        if (((float) size) < 1048576.0f) {
            StringBuilder sb = new StringBuilder();
            sb.append(df.format(((float) size) / 1024.0f));
            sb.append(" KB");
            sizeText = sb.toString();
        } else if (((float) size) < 1.07374182E9f) {
            StringBuilder sb = new StringBuilder();
            sb.append(df.format(((float) size) / 1024.0f / 1024.0f));
            sb.append(" MB");
            sizeText = sb.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(df.format(((float) size) / 1024.0f / 1024.0f / 1024.0f));
            sb.append(" GB");
            sizeText = sb.toString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.MyAlertDialogTheme);
        StringBuilder message = new StringBuilder();
        message.append("Files:  ");
        message.append(numFiles);
        message.append("\n\nSize:   ");
        message.append(sizeText);
        builder.setMessage(message.toString());
        builder.setPositiveButton("ok", null);
        builder.show();
    }

    /**
     * Options map by index: 0 Rename, 1 Unhide, 2 Delete, 3 Detail. Clicking a choice only records
     * it and the action runs on OK; cancel leaves the last clicked index in selectedOption.
     */
    private void showOptionsDialog(final int position) {
        String[] options = new String[]{"Rename", "Unhide", "Delete", "Detail"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.MyAlertDialogTheme);
        builder.setSingleChoiceItems(options, this.selectedOption, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AudioFolderAdapter.this.selectedOption = which;
            }
        });
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (AudioFolderAdapter.this.selectedOption == 0) {
                    // The path is looked up from folderItems when OK is pressed, using the
                    // position captured when the dialog opened.
                    AudioFolderAdapter.this.showRenameDialog(AudioFolderAdapter.this.folderItems.get(position).getPath(), position);
                } else if (AudioFolderAdapter.this.selectedOption == 1) {
                    AudioFolderAdapter.this.showUnhideDialog(AudioFolderAdapter.this.folderItems.get(position).getPath(), position);
                } else if (AudioFolderAdapter.this.selectedOption == 2) {
                    AudioFolderAdapter.this.confirmDelete(AudioFolderAdapter.this.folderItems.get(position).getPath(), position);
                } else if (AudioFolderAdapter.this.selectedOption == 3) {
                    AudioFolderAdapter.this.showFolderDetail(AudioFolderAdapter.this.folderItems.get(position).getPath());
                }
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.show();
    }

    /**
     * Returns the row label "name• count", such as "Music• 3", followed by the absolute path of
     * the last listed entry when the folder is not empty.
     */
    private ArrayList<String> listFolderInfo(String path) {
        ArrayList<String> info = new ArrayList();
        File folder = new File(path);
        String folderName = folder.getName();
        File[] files = new File(path).listFiles();
        StringBuilder sb = new StringBuilder();
        sb.append(folderName);
        sb.append("\u2022 ");
        sb.append(files.length);
        info.add(sb.toString());
        if (files.length > 0) {
            info.add(files[files.length - 1].getAbsolutePath().toString());
        }
        return info;
    }

    /**
     * Adds file lengths recursively, descending into every entry that is not a plain file.
     */
    public static long folderSize(File folder) {
        long length = 0;
        for (File file : folder.listFiles()) {
            if (file.isFile()) {
                length += file.length();
            } else {
                length += folderSize(file);
            }
        }
        return length;
    }

    /**
     * The field starts with the current folder name and the cursor at its end; the keyboard is
     * requested once the dialog shows.
     */
    private void showRenameDialog(final String path, final int position) {
        String[] name = path.split("/");
        final String folderName = name[name.length - 1];
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.MyAlertDialogTheme);
        View view = this.activity.getLayoutInflater().inflate(R.layout.rename_dialog, null);
        builder.setView(view);
        final EditText editText = (EditText) view.findViewById(R.id.input1);
        editText.setText(folderName);
        editText.setSelection(folderName.length());
        builder.setPositiveButton("rename", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Blank input or an unchanged name leaves everything as it is.
                if (!(editText.getText().toString().trim().equals("") || editText.getText().toString().trim().equals(null) || folderName.equals(editText.getText().toString()))) {
                    // The folder is renamed where it is: the base is the parent of its path.
                    AudioFolderAdapter.this.parentPath = new File(path).getParent();
                    File file = new File(path);
                    File newFile = new File(AudioFolderAdapter.this.parentPath + "/" + editText.getText());
                    // An existing target name only raises a toast. Otherwise the folder is
                    // renamed and, once that succeeded, its row is replaced with the new path and
                    // the list scrolls back to it; a failed rename keeps the row as it was.
                    if (newFile.exists()) {
                        AppToaster.showLongToast(AudioFolderAdapter.this.activity, "folder already exists");
                    } else if (file.renameTo(newFile)) {
                        AudioFolderAdapter.this.folderItems.set(position, new FolderItem(newFile.toString()));
                        AudioFolderAdapter.this.notifyDataSetChanged();
                        AudioFolderAdapter.this.activity.recyclerView.scrollToPosition(position);
                    }
                }
            }
        });
        builder.setNegativeButton("cancel", null);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface d) {
                ((InputMethodManager) AudioFolderAdapter.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    /**
     * Proposes the storage root plus this folder's name as the target, stores it in the activity's
     * destinationPath and shows it for editing; the root follows AppToaster.decoyMode as in
     * AudioHiddenActivity. For example, a folder named Music with storage root P gives P/Music.
     */
    private void showUnhideDialog(final String path, final int position) {
        File folder = new File(path);
        if (AppToaster.decoyMode) {
            this.activity.destinationPath = this.activity.storage.getRootDirectory();
        } else {
            this.activity.destinationPath = this.activity.storage.getRootPath();
        }
        this.activity.destinationPath += "/" + folder.getAbsoluteFile().getName();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.MyAlertDialogTheme);
        builder.setMessage("Select the folder where you want to unhide?");
        View view = this.activity.getLayoutInflater().inflate(R.layout.unhide_dialog, null);
        this.dialogEditText = (EditText) view.findViewById(2131296327);
        ImageView browseButton = (ImageView) view.findViewById(R.id.imageview_browse);
        this.dialogEditText.setText(this.activity.destinationPath);
        this.dialogEditText.setSelection(this.dialogEditText.getText().toString().length());
        builder.setView(view);
        // The unhide button takes the field's text, typed or picked, as the target and hands the
        // folder path and position to the activity.
        builder.setPositiveButton("unhide", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                AudioFolderAdapter.this.activity.destinationPath = AudioFolderAdapter.this.dialogEditText.getText().toString();
                AudioFolderAdapter.this.activity.unhideFolder(path, position);
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.show();
        // Browsing opens FolderPicker; a non-empty pick replaces both the text field and
        // destinationPath, while an empty result changes nothing.
        browseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FolderPicker folderPicker = new FolderPicker();
                folderPicker.setListener(new FolderPicker.OnFolderSelectedListener() {
                    public String onFolderSelected(String folderPath) {
                        if (!folderPath.equalsIgnoreCase("")) {
                            AudioFolderAdapter.this.dialogEditText.setText(folderPath);
                            AudioFolderAdapter.this.dialogEditText.setSelection(AudioFolderAdapter.this.dialogEditText.getText().toString().length());
                            AudioFolderAdapter.this.activity.destinationPath = folderPath;
                        }
                        return null;
                    }
                });
                folderPicker.show(AudioFolderAdapter.this.activity);
            }
        });
    }

    public int getItemCount() {
        return this.folderItems.size();
    }

    /**
     * Each position gets its own view type, so holders are never shared between rows; together
     * with setIsRecyclable(false), every row gets fresh views.
     */
    public int getItemViewType(int position) {
        return position;
    }

    public void onBindViewHolder(FolderViewHolder holder, final int position) {
        holder.setIsRecyclable(false);
        // Rebuilds the label from the folder's current contents on every bind.
        ArrayList<String> folderInfo = listFolderInfo(this.folderItems.get(position).getPath());
        holder.nameView.setText(folderInfo.get(0));
        // The audio-track thumbnail is loaded only when the folder has at least one entry.
        if (folderInfo.size() > 1) {
            com.bumptech.glide.Glide.with(this.activity).load(R.drawable.baseline_audiotrack_black_36dp).into(holder.thumbView);
        }
        // Long press opens the options dialog for this row; returning true consumes the event so
        // the click listener does not also fire.
        holder.thumbView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                AudioFolderAdapter.this.showOptionsDialog(position);
                return true;
            }
        });
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A tap opens the folder's contents screen, passing its path under the
                // "folderPath" extra.
                AudioFolderAdapter.this.activity.startActivity(new Intent(AudioFolderAdapter.this.activity, AudioHiddenActivity.class).putExtra("folderPath", AudioFolderAdapter.this.folderItems.get(position).getPath()));
            }
        });
    }

    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FolderViewHolder(this.activity.getLayoutInflater().inflate(R.layout.list_item_file_audio, viewGroup, false));
    }

    /**
     * Copies the given entries into the adapter's own list before redrawing.
     */
    public void setFolders(ArrayList<FolderItem> folders) {
        this.folderItems.clear();
        this.folderItems.addAll(folders);
        notifyDataSetChanged();
    }
}
