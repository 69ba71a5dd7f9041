package cn.prilatix.mstapp.kit;

import android.os.AsyncTask;

/**
 * 后台任务基类：即android.os.AsyncTask（THREAD_POOL_EXECUTOR、cancel、onCancelled等同名可用）
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
