package galvario.stereogramviewer.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;

/**
 * Started once per file with "action_download" and the remote path in "extra_download_path".
 * "stereograms/N.jpg" is stored as N.jpg in the app's files (where the gallery looks); any other
 * path keeps its folders there, such as depthmasks/N.jpg. Each finished file is announced as
 * "download_completed" and each failure as "download_error". The service stops once no download
 * is running.
 */
public class MyDownloadService extends Service {
    private static final String ACTION_DOWNLOAD = "action_download";
    private static final String EXTRA_DOWNLOAD_PATH = "extra_download_path";
    private static final String DOWNLOAD_COMPLETED = "download_completed";
    private static final String DOWNLOAD_ERROR = "download_error";
    private static final String STEREOGRAMS = "stereograms/";

    private int downloadsRunning = 0;

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DOWNLOAD_COMPLETED);
        filter.addAction(DOWNLOAD_ERROR);
        return filter;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_DOWNLOAD.equals(intent.getAction())) {
            download(intent.getStringExtra(EXTRA_DOWNLOAD_PATH));
        } else if (downloadsRunning == 0) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void download(String path) {
        final File file = path.startsWith(STEREOGRAMS)
                ? new File(getFilesDir(), path.substring(STEREOGRAMS.length()))
                : new File(getFilesDir(), path);
        file.getParentFile().mkdirs();
        downloadsRunning++;
        // Listeners without an executor run on the main thread.
        FirebaseStorage.getInstance().getReference().child(path).getFile(file)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        finished(DOWNLOAD_COMPLETED);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        finished(DOWNLOAD_ERROR);
                    }
                });
    }

    private void finished(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
        if (--downloadsRunning == 0) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
