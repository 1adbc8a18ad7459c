/*
 * Feeds a ListView with one file_item row per file, showing its name and an icon. Folders get the
 * folder icon. A file whose Util.getDataType result starts with "image" gets a thumbnail bound
 * through ImageLoaderSingleton, and any other file gets the plain file icon. The row of the file
 * passed to setFile is drawn at half opacity.
 */
package com.solnefen.filebrowserwidget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.filebrowserwidget.ImageLoaderSingleton;
import com.solnefen.filebrowserwidget.R;
import com.solnefen.filebrowserwidget.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the folder pickers: an icon and the name of each file. Image files get a thumbnail,
 * and the file being moved or copied is shown dimmed.
 */
public class FileAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so getCount works before setFiles; setFiles keeps the given list
     * itself.
     */
    private List<File> mFiles = new ArrayList<File>();

    /**
     * Matched with equals in getView; while it is null, no row is dimmed.
     */
    private File mFile;

    public void setFiles(List<File> files) {
        mFiles = files;
    }

    /**
     * Names the file that the picker acts on.
     */
    public void setFile(File file) {
        mFile = file;
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public File getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item, parent, false);
            // The more part is hidden only when a row is inflated; a recycled view still has it
            // hidden.
            view.findViewById(R.id.more_container).setVisibility(View.GONE);
        }
        File file = getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.img_icon);
        ((TextView) view.findViewById(R.id.txt_name)).setText(file.getName());

        boolean directory = file.isDirectory();
        // The type is looked up only for files; a null type falls through to the plain file icon.
        String dataType = directory ? null : Util.getDataType(file.getAbsolutePath());
        if (directory) {
            icon.setImageResource(R.drawable.ic_folder);
        } else if (dataType != null && dataType.startsWith("image")) {
            ImageLoaderSingleton.get(parent.getContext()).bind(this, icon, file.toURI().toString());
        } else {
            icon.setImageResource(R.drawable.ic_file);
        }
        // Alpha is set on every bind, both ways, so a recycled row that was dimmed gets its full
        // opacity back.
        view.setAlpha(file.equals(mFile) ? 0.5f : 1f);
        return view;
    }
}
