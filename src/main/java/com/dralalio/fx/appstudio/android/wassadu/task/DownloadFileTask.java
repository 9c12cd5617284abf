package com.dralalio.fx.appstudio.android.wassadu.task;

import android.util.Log;

import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;
import com.telly.groundy.util.DownloadUtils;

import java.io.File;

public class DownloadFileTask extends GroundyTask {

    @Override
    protected TaskResult doInBackground() {
        String url = getArgs().getString("url");

        // A good download reports success with "url" echoed back; a failed one reports failure
        // with the error's message, so the callback opens nothing.
        TaskResult result = succeeded();
        result.add("url", url);

        try{
            // File only extracts the URL's last path segment as the local name.
            File file = new File(url);
            File destination = new File(getContext().getFilesDir(), file.getName());
            Log.d("destination", destination.getAbsolutePath());

            DownloadUtils.downloadFile(getContext(),
                    url, destination,
                    DownloadUtils.getDownloadListenerForTask(this));
            result.add("success", true);
        } catch (Exception e) {
            return failed().add("com.telly.groundy.key.ERROR", String.valueOf(e.getMessage()));
        }


        return result;
    }
}
