/*
 * Offers and installs app updates. checkVersion compares the installed version code with the
 * configured "versioncode" and, when it is newer, shows a dialog. Its button calls download, which
 * queues the APK through DownloadManager into the public Downloads folder as APP_NAME.apk. As a
 * BroadcastReceiver the class handles the download-complete broadcast and finds that file through
 * the download's cursor. It checks the file's package name and signers against the installed app
 * and opens the system installer only on a match. The Activity given to the constructor serves the
 * dialog, config and download calls.
 */
package cn.prilatix.mstapp.kit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import cn.prilatix.mstapp.custom.InitConfigData;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateManager extends BroadcastReceiver {
    private AlertDialog.Builder builder;
    private Activity activity;
    private AlertDialog alertDialog;

    /**
     * The no-argument form leaves activity null, so on such an instance only onReceive, which uses
     * its own Context, works.
     */
    public UpdateManager() {
        super();
    }

    public UpdateManager(Activity activity) {
        super();
        this.activity = activity;
    }

    public String checkVersion() {
        // Starts a config load only when online, the version code is still blank and config has
        // not been read; the reads below run right away, so on this call they may still see blank
        // values.
        if (NetWorkUtil.isNetConnected(activity) && ConfigProvider.getConfigUrl("versioncode").equals("") && !AppConstants.isReadConfig) {
            InitConfigData initConfigTask = new InitConfigData(activity);
            initConfigTask.start();
        }
        int curVersion = AppConstants.getPackInfo(activity).versionCode;
        // A blank version code counts as 1; any other non-numeric value makes parseInt throw.
        // Example: installed 3 with configured "5" shows the dialog and returns the configured
        // version name; installed 5 returns null.
        int config_version_code = Integer.parseInt(ConfigProvider.getConfigUrl("versioncode").equals("") ? "1" : ConfigProvider.getConfigUrl("versioncode"));
        String config_version = ConfigProvider.getConfigUrl("version");
        final String url = ConfigProvider.getConfigUrl("downloadurl");
        // Turns each two-character backslash-n in the config text into a real line break.
        String des = ConfigProvider.getConfigUrl("newversiondes").trim().replaceAll("\\\\n", "\n");
        if (curVersion < config_version_code) {
            builder = new AlertDialog.Builder(activity)
                    .setTitle("发现新版本(" + config_version + ")")
                    .setMessage(des)
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            download(url);
                        }
                    }).setNegativeButton("以后再说", null);
            // The dialog is skipped for a finishing activity, but the new version name is still
            // returned.
            if (!activity.isFinishing()) {
                alertDialog = builder.show();
                ((TextView) alertDialog.findViewById(android.R.id.message)).setTextSize(14);
            }


        } else {
            config_version = null;
        }
        return config_version;
    }

    /**
     * Same comparison as checkVersion, with blank treated as 1, but no config load and no dialog.
     */
    public boolean hasNewVersion() {
        int curVersion = AppConstants.getPackInfo(activity).versionCode;
        int config_version_code = Integer.parseInt(ConfigProvider.getConfigUrl("versioncode").equals("") ? "1" : ConfigProvider.getConfigUrl("versioncode"));
        if (curVersion < config_version_code) {
            return true;
        }
        return false;
    }

    public String currentVersion() {
        return AppConstants.getPackInfo(activity).versionName;
    }

    public void dialogDismis() {
        // Does nothing if no dialog has been shown.
        if (null != alertDialog) {
            alertDialog.dismiss();
        }
    }

    public void download(String url) {
        // A null url is ignored. The id returned by enqueue is not kept; onReceive finds the file
        // by name instead.
        if (url != null) {
            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri resource = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(resource);
            //指定下载完成后存放的位置环境。
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, AppConstants.APP_NAME
                    + ".apk");
            //设置允许下载的网络类型
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            dm.enqueue(request);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored; a missing download id becomes 0.
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = dm.query(query);
            int columnCount = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                for (int j = 0; j < columnCount; j++) {
                    String columnName = cursor.getColumnName(j);
                    String string = cursor.getString(j);
                    if (columnName != null && string != null) {
                        // Picks the local_filename column whose path contains APP_NAME, the name
                        // download gives the file.
                        if (columnName.equals("local_filename") && string.contains(AppConstants.APP_NAME)) {
                            String path = string;//文件下载到本地目录的绝对路径
                            File apkfile = new File(path);
                            if (!apkfile.exists()) {
                                cursor.close();
                                return;
                            }
                            // Installation starts only for a file whose package name and signer
                            // set match the installed app; the cursor is closed on each early
                            // return.
                            if (!matchesInstalledSignature(context, apkfile)) {
                                cursor.close();
                                return;
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri apkUri = FileProvider.getUriForFile(context, "cn.prilatix.mstapp.fileprovider", apkfile);
                                Intent install = new Intent(Intent.ACTION_VIEW);
                                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                context.startActivity(install);
                            } else {
                                // Older versions get the plain file path; FLAG_ACTIVITY_NEW_TASK
                                // on i is required to start an activity from a receiver Context.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        }
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Returns false if the archive cannot be parsed, names another package, or either side lacks
     * signatures. Signatures are compared as sets, so order does not matter but the distinct
     * signers must match exactly.
     */
    private static boolean matchesInstalledSignature(Context context, File apkfile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveSigs))
                    .equals(new HashSet<Signature>(Arrays.asList(installedSigs)));
        } catch (PackageManager.NameNotFoundException e) {
            // An installed package that cannot be found counts as no match.
            return false;
        }
    }
}
