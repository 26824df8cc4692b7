// Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfig: fetch() reads
// the values from the local properties file named by the system property "stub.remoteconfig.file"
// (default stubs/remoteconfig.properties); a missing file fails the fetch. activateFetched()
// makes the fetched values the ones getLong() serves, as the real one does.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private static final long DEFAULT_VALUE_FOR_LONG = 0L;

    private static FirebaseRemoteConfig instance;

    private Properties fetched;
    private Properties active = new Properties();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** The cache expiration is ignored: every fetch reads the file again. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        String file = System.getProperty("stub.remoteconfig.file", "stubs/remoteconfig.properties");
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            values.load(in);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        fetched = values;
        return Tasks.forResult(null);
    }

    /** Returns false when there is no newly fetched config to activate. */
    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public long getLong(String key) {
        String value = active.getProperty(key);
        return value == null ? DEFAULT_VALUE_FOR_LONG : Long.parseLong(value.trim());
    }
}
