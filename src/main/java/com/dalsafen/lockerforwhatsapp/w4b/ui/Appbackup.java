/*
 * Manages storage for the app, showing the size of the app data directory (the parent of the files
 * dir) and of the cache dir. Both sizes are computed on background threads and posted back to the
 * UI thread. Clearing the cache runs straight away, while clearing data first asks for
 * confirmation and then waits one second. Both run through ClearDataTask, which shares one
 * non-cancelable progress dialog: onPreExecute shows it and onPostExecute dismisses it. After a
 * data clear the activity finishes, and after a cache clear only the cache size is recomputed.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.lock.CacheUtils;

import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;

import java.io.File;

public class Appbackup extends BaseActivity {
    public LinearLayout clearDataLayout, clearCacheLayout;
    public TextView clearDataText, clearCacheText;
    public ProgressDialog progressDialog;

    /**
     * Depth-first delete: each child is removed before its parent directory. It returns false at
     * the first child that fails, which leaves the rest of the tree in place. For a plain file it
     * just deletes that file.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return fileOrDirectory.delete();
    }

    /**
     * Sizes the cache dir off the main thread and then updates the views on the UI thread, since
     * views may only be touched there.
     */
    public void showCacheSize() {
        // get cache size and show it
        new Thread(new Runnable() {
            @Override
            public void run() {

                final long cacheDataSize = CacheUtils.getDirSize(getCacheDir());

                final String cacheSize = android.text.format.Formatter
                        .formatFileSize(Appbackup.this, cacheDataSize);
                Log.e("cache data", "cache data " + cacheDataSize);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The clear-cache row is enabled only when there is something to clear.
                        // For example, a size of 0 bytes disables it.
                        clearCacheLayout.setEnabled(cacheDataSize > 0);
                        clearCacheText.setText(getString(R.string.cache_size_label) + " "
                                + cacheSize);
                    }
                });
            }
        }).start();

    }

    /**
     * Walks only the top level of the given directory and deletes each entry except one named
     * "lib". Any failures from deleteRecursive are ignored.
     */
    public void deleteAppFiles(File localFile) {
        if (localFile.exists()) {
            for (String filename : localFile.list()) {
                if (!filename.equals("lib")) {
                    deleteRecursive(new File(localFile, filename));
                }
            }
        }
    }

    /**
     * Deletes the cache dir itself, not just its contents. Any exception is only logged.
     */
    public void clearCacheDir() {
        try {
            deleteFileOrDir(getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Like deleteRecursive, but it returns false both for null and for a path that is neither a
     * directory nor a file, for example one that does not exist.
     */
    public boolean deleteFileOrDir(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }

            return file.delete();
        }

        if (file != null && file.isFile()) {
            return file.delete();
        }

        return false;
    }

    /**
     * Same pattern as showCacheSize, but for the whole app data directory, which updates the data
     * row and label.
     */
    public class DataSizeThread extends Thread {
        @Override
        public void run() {
            final long appDataSize = CacheUtils.getDirSize(getFilesDir()
                    .getParentFile());
            final String formattedDataSize = android.text.format.Formatter
                    .formatFileSize(Appbackup.this, appDataSize);
            Log.e("app data", "app data " + appDataSize);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearDataLayout.setEnabled(appDataSize > 0);
                    clearDataText.setText(getString(R.string.data_size_label) + " "
                            + formattedDataSize);
                }
            });
        }
    }

    /**
     * The single flag picks the job: true clears all app data, and false clears only the cache.
     * files[0] is used only on the data path, in the fallback branch.
     */
    public class ClearDataTask extends AsyncTask<File, Void, Void> {
        public boolean isClearData;

        public ClearDataTask(boolean isClearData) {
            this.isClearData = isClearData;
        }

        @Override
        public Void doInBackground(File... files) {
            // Tries the system call that wipes this app's user data first. The manual steps run
            // only if that call throws.
            if (isClearData) {
                try {
                    ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
                            .clearApplicationUserData();
                } catch (Exception e) {
                    // Fallback path: it clears both preference stores and deletes top-level files
                    // except "lib". Then it hands the same directory to CacheUtils.deleteDir.
                    UILApplication.getInstance().getPreferences().edit().clear().apply();
                    UILApplication.getInstance().getSettings().edit().clear().apply();
                    deleteAppFiles(files[0]);
                    CacheUtils.deleteDir(files[0]);
                    e.printStackTrace();
                }
            } else {
                clearCacheDir();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismisses the dialog only if it is showing, so an already-closed dialog is left
            // alone.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // After a data clear the screen closes with a fade. After a cache clear it stays open
            // and only the cache size is recomputed.
            if (isClearData) {
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                finish();
            } else {
                showCacheSize();

            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Avoids calling show twice when a task starts while the dialog is already up.
            if (!progressDialog.isShowing()) {
                progressDialog.show();

            }
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_space);
        try {

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setTitle(getResources().getString(R.string.app_name));

            // Made non-cancelable, so the user cannot dismiss it while a task is still running.
            progressDialog = new ProgressDialog(Appbackup.this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            clearDataLayout = findViewById(R.id.ll_clear_data);
            clearCacheLayout = findViewById(R.id.ll_clear_cache);

            clearDataText = findViewById(R.id.clear_data);
            clearCacheText = findViewById(R.id.clear_cache);

            // Both sizes are computed in parallel on separate threads, and each one updates only
            // its own row.
            new DataSizeThread().start();
            showCacheSize();
            clearDataLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("click", " cardview_clear_data clicked");
                    buildClearConfirmDialog();
                }
            });

            // The cache-clear action is attached to the label text, while the data-clear action is
            // attached to the whole row.
            clearCacheText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("click", " clear_cache clicked");
                    progressDialog.setMessage("Clearing cache...");
                    new ClearDataTask(false).execute(getCacheDir());

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void buildClearConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.del_confirm_title));
        builder.setMessage(getResources().getString(R.string.del_confirm_msg));

        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int which) {
                        // Waits 1000 ms after OK before starting the data clear. The Handler is
                        // created on the UI thread here, so the task is also started from that
                        // thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("click", " cardview_clear_data clicked");
                                progressDialog.setMessage("Clearing data...");
                                new ClearDataTask(true)
                                        .execute(getFilesDir().getParentFile());
                            }
                        }, 1000);


                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int which) {
                    }

                });

        builder.show();

    }


    @Override
    public void onResume() {
        super.onResume();
        UILApplication.getInstance().registerActivity(Appbackup.this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the whole task to the background and consumes the Home key event.
        if ((keyCode == KeyEvent.KEYCODE_HOME)) {
            moveTaskToBack(true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
