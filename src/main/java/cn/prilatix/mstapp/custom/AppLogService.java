/*
 * A started service that uploads log files on a background thread and then stops itself. Files in
 * the common log directory are uploaded one by one through UploadUtil and deleted only when the
 * upload reports success. Files in the other log directory are routed by name to a mobile-log or
 * crash-log task on MyAsyncTask's thread pool. stopSelf is called once dispatch ends, without
 * waiting for those pooled tasks.
 */
package cn.prilatix.mstapp.custom;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.MyAsyncTask;
import cn.prilatix.mstapp.kit.UploadUtil;

import java.io.File;

/**
 * 常规日志上传
 */

public class AppLogService extends Service {

    /**
     * Action string for this service.
     */
    public static final String ACTION = "com.juyan.service.LogService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so the blocking uploads go to a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Prepares a Looper for this worker thread, which Handler-based code called from
                // it needs.
                Looper.prepare();
                //上传普通日志
                sendCommonLog();
                //上传异常日志、操作记录日志
                sendOtherLog();
                // Called after both passes return; the pooled tasks started in sendOtherLog carry
                // on independently.
                stopSelf();
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 发送常规日志
     */
    private void sendCommonLog() {
        String path = AppConstants.COMMON_LOG_DIR;
        String url = ConfigProvider.getConfigUrl("applogupload");
        File logDir = new File(path);
        if (logDir.exists()) {
            File[] files = logDir.listFiles();
            int length = files.length;
            if (length > 0) {
                UploadUtil uploadUtil = UploadUtil.getInstance();
                for (int i = 0; i < length; i++) {
                    File file = files[i];
                    String fileName = file.getName();
                    // Built by concatenation, so COMMON_LOG_DIR must end with a separator; e.g.
                    // "logs/" and "a.txt" give "logs/a.txt".
                    String filePath = path + fileName;
                    // Synchronous upload under the form field "logfile"; files whose upload fails
                    // stay for the next run.
                    boolean isTrue = uploadUtil.uploadLogFile(filePath, "logfile", url, null, null);
                    if (isTrue) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 上传异常日志、操作记录日志
     */
    private void sendOtherLog() {
        String path = AppConstants.OTHER_LOG_DIR;
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            int length = files.length;
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    File logFile = files[i];
                    String logName = logFile.getName();
                    // The mobile marker is tested first; names matching neither marker are skipped
                    // and left in place.
                    if (logName.contains(AppConstants.LOG_NAME_MOBILE)) {
                        MobileLogBean bean = MobileLogBean.load(logName);
                        MobileLogTask task = new MobileLogTask(bean);
                        task.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (logName.contains(AppConstants.LOG_NAME_CRASH)) {
                        CrashLogBean bean = CrashLogBean.load(logName);
                        CrashLogTask task = new CrashLogTask(bean);
                        task.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }
    }
}
