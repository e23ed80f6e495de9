// Stand-in for Google Drive (not served here): a file kept by LocalDrive on this machine; own code.
package com.google.android.gms.drive;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class DriveFile {
    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public Date getModifiedDate() {
        return new Date(driveId.file.lastModified());
    }

    public long getSize() {
        return driveId.file.length();
    }

    public InputStream open() throws IOException {
        return new FileInputStream(driveId.file);
    }
}
