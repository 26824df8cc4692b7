// Stand-in for Firebase's com.google.firebase.storage.StorageReference: a path inside the local
// folder that FirebaseStorage serves from.
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /** Copies the file to destinationFile; the task fails when the file is missing. */
    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(file, destinationFile);
    }
}
