// Stand-in for Google Drive (not served here): names a file that LocalDrive keeps on this machine; own code.
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {
    final File file;

    DriveId(File file) {
        this.file = file;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }
}
