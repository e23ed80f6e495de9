/*
 * Backs up and restores the default Realm by copying its file byte for byte to and from
 * "backup.realm" in the app's external files folder. backup and restore find both paths through
 * backupFile and realmFile, and both share copy, which BackupActivity also uses for Drive
 * restores. Errors are logged and shown as a toast, not thrown.
 */
package com.torterex.android.backup;

import android.app.Activity;
import android.widget.Toast;

import com.torterex.android.R;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/** Copies the Realm file to the app's external storage folder and back. */
public class LocalBackup {

    private static final String BACKUP_FILE_NAME = "backup.realm";

    private final Activity activity;

    public LocalBackup(Activity activity) {
        this.activity = activity;
    }

    public void backup() {
        File backupFile = backupFile();
        // getExternalFilesDir gives null when storage is unavailable; backup then does nothing and
        // shows no toast.
        if (backupFile == null) {
            return;
        }
        try {
            copy(new FileInputStream(realmFile()), backupFile);
            Toast.makeText(activity, activity.getString(R.string.text_backup) + ": "
                    + backupFile.getPath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Timber.e(e, "Backup failed");
            Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /** Synchronous: the caller restarts the app right after. */
    public void restore() {
        File backupFile = backupFile();
        // A missing backup is only logged, and the Realm file is left as it was.
        if (backupFile == null || !backupFile.exists()) {
            Timber.w("No backup to restore");
            return;
        }
        try {
            // Overwrites the open database file; Realm reads the new contents only after the
            // restart.
            copy(new FileInputStream(backupFile), realmFile());
        } catch (IOException e) {
            Timber.e(e, "Restore failed");
            Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private File backupFile() {
        File dir = activity.getExternalFilesDir(null);
        if (dir == null) {
            Timber.w("External storage is not available");
            return null;
        }
        return new File(dir, BACKUP_FILE_NAME);
    }

    static File realmFile() {
        // The Realm is opened only to learn its path and is closed in finally, even if getPath
        // throws.
        Realm realm = Realm.getDefaultInstance();
        try {
            return new File(realm.getPath());
        } finally {
            realm.close();
        }
    }

    /** Copies the stream into the file and closes both. */
    static void copy(InputStream from, File to) throws IOException {
        // try-with-resources closes both streams even when a read or write throws;
        // FileOutputStream empties an existing target file first.
        try (InputStream in = from; OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop; each full buffer moves 8192
            // bytes at a time.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
