/*
 * Shows how much space the app's data directory and its cache use, and wipes either one on
 * request. On creation, two background threads each measure a directory with CacheUtils.getDirSize
 * and post a formatted size back to the UI thread. Each row is enabled only when its size is above
 * zero. Tapping the data row or the cache size text starts a ClearTask with the matching root
 * directory; it shows a non-cancelable progress dialog, clears both preference stores, deletes the
 * files, then dismisses the dialog and finishes the activity. The progress dialog is created in
 * onCreate and must exist before any ClearTask runs.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.lock.CacheUtils;

import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;

import java.io.File;

public class ManageSpaceActivity extends AppCompatActivity {
    private LinearLayout clearDataLayout, clearCacheLayout;
    private TextView dataSizeText, cacheSizeText;
    /**
     * Shared by both clear actions: created in onCreate, shown in ClearTask.onPreExecute and
     * dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;

    public class DataSizeThread extends Thread {
        DataSizeThread() {
        }

        @Override
        public void run() {
            // getFilesDir().getParentFile() is the directory holding the files directory, so this
            // total covers everything under that root, not only the files directory.
            long dataSize = CacheUtils.getDirSize(getFilesDir().getParentFile());
            String sizeInString = Formatter.formatFileSize(ManageSpaceActivity.this, dataSize);
            Log.e("app data", "app data " + dataSize);
            // Views may only be touched on the UI thread, so the result is posted there; dataSize
            // and sizeInString are effectively final locals captured by the Runnable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A zero size leaves the row disabled because there is nothing to clear; for
                    // example, 0 bytes disables it, while 4096 bytes enables it and shows the size
                    // formatted in a readable unit.
                    clearDataLayout.setEnabled(dataSize > 0);
                    dataSizeText.setText(getString(R.string.data_size_label) + " " + sizeInString);
                }
            });
        }
    }

    public class CacheSizeThread extends Thread {
        CacheSizeThread() {
        }

        @Override
        public void run() {
            // Same steps as DataSizeThread, but only getCacheDir() is measured.
            long cacheSize = CacheUtils.getDirSize(getCacheDir());
            String sizeInString = Formatter.formatFileSize(ManageSpaceActivity.this, cacheSize);
            Log.e("cache data", "cache data " + cacheSize);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearCacheLayout.setEnabled(cacheSize > 0);
                    cacheSizeText.setText(getString(R.string.cache_size_label) + " " + sizeInString);
                }
            });
        }
    }

    /**
     * Runs the wipe off the UI thread; only the first File argument is used as the root to delete,
     * and any further arguments are ignored.
     */
    public class ClearTask extends AsyncTask<File, Void, Void> {
        ClearTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The isShowing check keeps an already visible dialog from being shown again if a
            // second clear starts.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(File... params) {


            // Preferences are wiped before any files, so clearing only the cache still resets the
            // main preferences (the PIN among them) and the settings screen's preferences.
            UILApplication.getInstance().getPreferences().edit().clear().apply();
            UILApplication.getInstance().getSettings().edit().clear().apply();
            // deleteAppFiles spares the top-level "lib" entry; CacheUtils.deleteDir then runs on
            // the same root.
            deleteAppFiles(params[0]);
            CacheUtils.deleteDir(params[0]);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Fade animations are set for the transition that the finish call right after
            // produces.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    /**
     * Deletes a file or directory tree depth first; children go before their parent because
     * File.delete only removes empty directories. It returns false at the first child that fails,
     * leaving the remaining entries in place, and otherwise returns the result of deleting
     * deleteThis itself.
     */
    public static boolean deleteRecursively(File deleteThis) {
        if (deleteThis != null && deleteThis.isDirectory()) {
            for (String filename : deleteThis.list()) {
                if (!deleteRecursively(new File(deleteThis, filename))) {
                    return false;
                }
            }
        }
        return deleteThis.delete();
    }

    // Deletes every entry of the given directory except the "lib" folder.
    public void deleteAppFiles(File filesDir) {
        // A missing directory is skipped quietly; the results of deleteRecursively are ignored
        // here, so one failed entry does not stop the others.
        if (filesDir.exists()) {
            for (String childName : filesDir.list()) {
                // Only a top-level entry named exactly lib is kept; a lib folder nested deeper is
                // still deleted.
                if (!childName.equals("lib")) {
                    deleteRecursively(new File(filesDir, childName));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_space);
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.app_name));

            // Non-cancelable, so the user cannot dismiss it while files are being deleted;
            // ClearTask dismisses it when done.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            clearDataLayout = findViewById(R.id.ll_clear_data);
            clearCacheLayout = findViewById(R.id.ll_clear_cache);
            dataSizeText = findViewById(R.id.clear_data);
            cacheSizeText = findViewById(R.id.clear_cache);

            // The two size scans run in parallel on separate threads, and each row keeps its
            // layout state until its result arrives.
            new DataSizeThread().start();
            new CacheSizeThread().start();

            clearDataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("click", " cardview_clear_data clicked");
                    progressDialog.setMessage("Clearing data...");
                    // Passes the data root, so every top-level entry except lib is removed, and
                    // then CacheUtils.deleteDir runs on the same root.
                    new ClearTask().execute(getFilesDir().getParentFile());
                }
            });

            // The cache action is attached to the size text view; clearCacheLayout is only enabled
            // or disabled by CacheSizeThread.
            cacheSizeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("click", " clear_cache clicked");
                    progressDialog.setMessage("Clearing cache...");
                    new ClearTask().execute(getCacheDir());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the Home key is consumed, and it sends the task to the back; every other key gets the
        // default handling.
        if (keyCode != KeyEvent.KEYCODE_HOME) {
            return super.onKeyDown(keyCode, event);
        }
        moveTaskToBack(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow enabled in onCreate just finishes the activity; other items fall
        // through to the default handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
