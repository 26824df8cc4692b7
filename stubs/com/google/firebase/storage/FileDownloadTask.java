// Stand-in for Firebase's com.google.firebase.storage.FileDownloadTask: copies a file from the
// local storage folder at once, then completes (or fails, e.g. when the file is missing). The
// listeners run on the main thread, as with the real Task, through the Task it delegates to.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executor;

/**
 * Extends Task directly, unlike Firebase's FileDownloadTask, which extends StorageTask and so also
 * offers cancel, pause, resume and progress listeners.
 */
public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {

    /**
     * Carries nothing in this stub, unlike Firebase's snapshot, which reports bytes transferred
     * and the total byte count.
     */
    public class TaskSnapshot {
    }

    private final Task<TaskSnapshot> task;

    FileDownloadTask(File source, File destinationFile) {
        TaskCompletionSource<TaskSnapshot> completion = new TaskCompletionSource<>();
        try {
            Files.copy(source.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            completion.setResult(new TaskSnapshot());
        } catch (IOException e) {
            // Fails with the plain IOException, whereas Firebase fails a download with a
            // StorageException.
            completion.setException(e);
        }
        task = completion.getTask();
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    /** The listener is handed this task, as with the real one. */
    @Override
    public FileDownloadTask addOnCompleteListener(final OnCompleteListener<TaskSnapshot> listener) {
        task.addOnCompleteListener(new OnCompleteListener<TaskSnapshot>() {
            @Override
            public void onComplete(Task<TaskSnapshot> completed) {
                listener.onComplete(FileDownloadTask.this);
            }
        });
        return this;
    }
}
