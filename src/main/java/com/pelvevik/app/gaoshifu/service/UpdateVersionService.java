/*
 * onStartCommand reads the URL and does the network and file work on a new thread, because that
 * work cannot run on the main thread. When the thread finishes, whether it succeeded or not, it
 * stops the service for its own start id.
 */
package com.pelvevik.app.gaoshifu.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.pelvevik.app.gaoshifu.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's package named by the extra downLoadUrl into the app's storage,
 * opens the package installer on it and stops.
 */
public class UpdateVersionService extends Service {

    public static final String ACTION_UPDATE_VERSION = "com.pelvevik.app.gaoshifu.action.UPDATE_VERSION";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("downLoadUrl");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = download(url);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (Exception e) {
                    LogUtils.e("UpdateVersionService", e.getMessage());
                }
                // stopSelf with this start id does nothing if a later start has already arrived,
                // so a second download started in the meantime keeps the service running.
                stopSelf(startId);
            }
        }).start();
        // The service is not sticky: if the process is killed, the system does not restart it and
        // the download is not retried.
        return START_NOT_STICKY;
    }

    private File download(String url) throws Exception {
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            // getExternalFilesDir returns null when external storage is unavailable, so the file
            // is then written to internal storage instead.
            dir = getFilesDir();
        }
        // The file name is fixed, so each download replaces the previous package.
        File file = new File(dir, "update.apk");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.close();
        in.close();
        connection.disconnect();
        return file;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
