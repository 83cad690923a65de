/*
 * Shows a dialog that browses directories, starting at the external storage root, and reports the
 * folder the user confirms. show builds the dialog and the first listing. Tapping a row calls
 * navigateTo, which either steps into a subfolder or pops the history stack, then refills entries
 * in place and notifies the adapter. listSubdirs fills two parallel lists: the names it returns
 * and subPaths with their absolute paths. Because of this, row i maps to subPaths[i - 1] once the
 * ".." row is counted. setListener must be called before the user presses Select.
 */
package com.nr.gallerylock.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nr.gallerylock.R;

import java.io.File;
import java.util.ArrayList;

public class FolderPicker {
    OnFolderSelectedListener listener;
    /**
     * Shared with the adapter as its items list, so navigation clears and refills it in place
     * instead of replacing it.
     */
    ArrayList<String> entries;
    /**
     * Stack of the folders visited before the current one: a descent pushes onto it and a ".." tap
     * pops it.
     */
    ArrayList<String> history = new ArrayList<>();
    /**
     * Absolute paths from the latest listing, in the same order as the returned names; every
     * listSubdirs call rewrites it.
     */
    ArrayList<String> subPaths = new ArrayList<>();
    String currentPath = "";
    FolderAdapter adapter;
    TextView pathLabel;
    String pendingSelection;

    private void showPath(String path) {
        pathLabel.setText(path);
    }

    public void show(Context context) {
        entries = new ArrayList<>();
        String currentP =  Environment.getExternalStorageDirectory().toString();
        history = new ArrayList<>();
        currentPath = currentP;
        entries.add("..");
         // Row 0 is always "..", so the listed folders start at row 1.
         entries.addAll(listSubdirs(currentP));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("SELECT FOLDER");
        View view = LayoutInflater.from(context).inflate(R.layout.folder_picker, null);
        builder.setView(view);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recycler);
        pathLabel = (TextView) view.findViewById(R.id.currentPath);
        rv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FolderAdapter(context, entries);
        rv.setAdapter(adapter);
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                pendingSelection = "";
            }
        });
        builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                 // Reports the folder currently shown, not a tapped row.
                 listener.onFolderSelected(currentPath);
            }
        });
        builder.create().show();
        showPath(currentPath);
    }

    /**
     * Returns the names of the direct subdirectories of dirPath whose names do not start with a
     * dot, and refills subPaths with their absolute paths. For example, a folder holding DCIM,
     * Music, .thumbs and a.jpg yields [DCIM, Music]. If listFiles returns null, both lists come
     * back empty.
     */
    public ArrayList<String> listSubdirs(String dirPath) {
        if(subPaths == null)
            subPaths = new ArrayList<>();
        else
            subPaths.clear();
        ArrayList<String> dirs = new ArrayList<>();
        File f = new File(dirPath);
        File[] files = f.listFiles();
        if (files != null) {
            for (File inFile : files) {
                if (inFile.isDirectory() && !inFile.getName().startsWith(".")) {
                    dirs.add(inFile.getName());
                    subPaths.add(inFile.getAbsolutePath());
                }
            }
        }
        return dirs;
    }

    public void setListener(OnFolderSelectedListener listener) {
        this.listener = listener;
    }

    // index 0 is the ".." entry that goes back to the previous folder
    public void navigateTo(int clickedIndex) {
        if (clickedIndex == 0) {
            // With an empty history the tap does nothing, so ".." at the storage root has no
            // effect.
            if (history.size() > 0) {
                entries.clear();
                entries.add("..");
                // Lists the folder on top of the history stack, which then becomes the current
                // path and is popped.
                entries.addAll(listSubdirs(history.get(history.size() - 1)));
                adapter.notifyDataSetChanged();
                currentPath = history.get(history.size() - 1);
                history.remove(history.size() - 1);
                // The first path ever pushed is the root that show set, so an emptied stack means
                // the root is showing.
                if (history.size() == 0)
                    currentPath = Environment.getExternalStorageDirectory().toString();
                showPath(currentPath);
            }
        } else {
            history.add(currentPath);
            // Row 0 is "..", so row clickedIndex maps to subPaths[clickedIndex - 1]. For example,
            // row 2 of [.., DCIM, Music] opens Music. This read, and the argument below, are
            // evaluated before listSubdirs clears subPaths.
            currentPath = subPaths.get(clickedIndex - 1);
            entries.clear();
            entries.add("..");
            entries.addAll(listSubdirs(subPaths.get(clickedIndex - 1)));
            adapter.notifyDataSetChanged();
            showPath(currentPath);
        }
    }

    public interface OnFolderSelectedListener {
        /**
         * Receives the path shown when Select is pressed; the picker ignores the returned String.
         */
        public String onFolderSelected(String selectedFolder);
    }

    public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
        public ArrayList<String> items = new ArrayList<>();

        Context context;

        public FolderAdapter(Context context, ArrayList<String> data) {
            this.context = context;
            this.items = data;
        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.picker_cell, parent, false);
            FolderViewHolder holder = new FolderViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(FolderViewHolder holder, final int position) {
            // Each row keeps the position it had when bound. notifyDataSetChanged after each
            // navigation rebinds every row, so these indexes match the new listing.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateTo(position);
                }
            });
            holder.label.setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class FolderViewHolder extends RecyclerView.ViewHolder {
            LinearLayout container;
            TextView label;

            public FolderViewHolder(View itemView) {
                super(itemView);
                container = (LinearLayout) itemView.findViewById(R.id.container_item);
                label = (TextView) itemView.findViewById(R.id.name);
            }
        }
    }
}
