// Stand-in for Google Drive (not served here): backups are kept in the "drive" folder of the app's files dir;
// own code, no part of the real library.
package com.google.android.gms.drive;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocalDrive {
    private LocalDrive() {}

    public static File folder(Context context) {
        File dir = new File(context.getFilesDir(), "drive");
        dir.mkdirs();
        return dir;
    }

    /** Stored backups, newest first. */
    public static List<DriveFile> list(Context context) {
        List<DriveFile> files = new ArrayList<>();
        File[] stored = folder(context).listFiles();
        if (stored != null) {
            for (File file : stored) {
                if (file.isFile()) files.add(new DriveId(file).asDriveFile());
            }
        }
        Collections.sort(files, (a, b) -> Long.compare(b.getModifiedDate().getTime(), a.getModifiedDate().getTime()));
        return files;
    }

    /** Copies source into the folder and returns the id of the copy. */
    public static DriveId store(Context context, File source) throws IOException {
        File target = new File(folder(context), System.currentTimeMillis() + "-" + source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
        return new DriveId(target);
    }
}
