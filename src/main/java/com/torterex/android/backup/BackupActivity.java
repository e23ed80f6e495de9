/*
 * Shows the Drive backups and restores one chosen from the list. onCreate turns each file from
 * LocalDrive.list into an AppBackup and hands the list to BackupAdapter. downloadFromDrive
 * overwrites the Realm file through LocalBackup.copy and then restarts the app. If the copy
 * throws, the error is shown as a toast and the app keeps running without a restart.
 */
package com.torterex.android.backup;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.LocalDrive;
import com.torterex.android.R;
import com.torterex.android.base.BaseActivity;
import com.torterex.android.utils.ActivityUtils;
import com.torterex.android.views.adapter.itemadapter.BackupAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/** Lists the backups held on Drive; BackupAdapter restores one through downloadFromDrive. */
public class BackupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        // The list is built on the main thread before the adapter is set; an empty result gives an
        // empty list.
        List<AppBackup> backups = new ArrayList<>();
        for (DriveFile file : LocalDrive.list(this)) {
            backups.add(new AppBackup(file.getDriveId(), file.getModifiedDate(), file.getSize()));
        }
        RecyclerView list = findViewById(R.id.backup_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new BackupAdapter(this, backups));
    }

    /** Replaces the Realm file with the Drive file, then restarts the app as the local restore does. */
    public void downloadFromDrive(DriveFile file) {
        try {
            // copy closes the opened Drive stream even when it throws; realmFile opens a default
            // Realm only to read its path.
            LocalBackup.copy(file.open(), LocalBackup.realmFile());
        } catch (IOException e) {
            Timber.e(e, "Restore from Drive failed");
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            // Returning here skips the restart message and the restart.
            return;
        }
        Toast.makeText(this, R.string.msg_backup_need_restart, Toast.LENGTH_LONG).show();
        // The restart makes the app open the database again from the replaced file.
        ActivityUtils.restartApp(this);
    }
}
