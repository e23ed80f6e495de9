/*
 * Immutable value holding a backup's Drive id, modification date and size, as BackupActivity
 * builds it from each listed Drive file.
 */
package com.torterex.android.backup;

import com.google.android.gms.drive.DriveId;

import java.util.Date;

/** One backup held on Drive, as BackupAdapter shows it. */
public class AppBackup {

    private final DriveId driveId;
    /**
     * The Date is kept as passed and returned as is, so changing that object elsewhere changes
     * this backup too.
     */
    private final Date modifiedDate;
    private final long backupSize;

    public AppBackup(DriveId driveId, Date modifiedDate, long backupSize) {
        this.driveId = driveId;
        this.modifiedDate = modifiedDate;
        this.backupSize = backupSize;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public long getBackupSize() {
        return backupSize;
    }
}
