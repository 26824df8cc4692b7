// Stand-in for Firebase's com.google.firebase.storage.FirebaseStorage: the bucket is the local
// folder named by the system property "stub.storage.dir" (default stubs/storage).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("stub.storage.dir", "stubs/storage")));
    }
}
