/*
 * Runs a sign-in request off the main thread behind a cancellable progress dialog and reports
 * failures as toasts. doInBackground calls SignInDao and, on code "1", puts the token and hashed
 * user name into AsyncHttpRequest's static cookie map, saves the user and account locally, and
 * starts a separate PushTask for push registration. A CustormException cancels the task, so
 * onCancelled shows the error; otherwise onPostExecute turns the result code into a message. The
 * UI callbacks reach the activity through a weak reference, while the background work uses the
 * strong m_activity field.
 */
package cn.prilatix.mstapp.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.prilatix.mstapp.R;
import cn.prilatix.mstapp.kit.AsyncHttpRequest;
import cn.prilatix.mstapp.kit.MyAsyncTask;
import cn.prilatix.mstapp.kit.ToastUtils;
import cn.prilatix.mstapp.kit.Tool;

import java.lang.ref.WeakReference;
import java.util.Set;

public class SignInTask extends MyAsyncTask<Void, Void, String[]> {

    /**
     * Strong reference used from the background thread for SignInDao, JPushInterface and PushTask;
     * the UI callbacks use mActivityWeakReference instead.
     */
    private Activity m_activity;
    /**
     * Set only when SignInDao throws; onCancelled toasts only when it is non-null, so a cancel
     * from the dialog shows no message.
     */
    private CustormException e;
    private WeakReference<Activity> mActivityWeakReference;
    private String username;
    private String password;
    /**
     * Each task creates its own dialog; onPreExecute hands this task to it so that cancelling the
     * dialog cancels the sign-in.
     */
    private ProgressFragment progressFragment = ProgressFragment.newInstance();

    public SignInTask(Activity activity, String username, String password) {
        mActivityWeakReference = new WeakReference<>(activity);
        this.username = username;
        this.password = password;
        m_activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressFragment.setAsyncTask(this);
        Activity activity = mActivityWeakReference.get();
        // If the activity has already been collected, the sign-in still runs, just without a
        // dialog.
        if (activity != null) {
            progressFragment.show(activity.getFragmentManager(), "");
        }
    }

    @Override
    protected String[] doInBackground(Void... params) {
        try {
            SignInDao dao = new SignInDao(m_activity, username, password);
            String[] result = dao.signIn();
            // Result layout as read here: [0] status code, [1] access token, [2] user id, [3]
            // expiry date; nothing is stored unless the code is "1".
            if (result[0].equals("1")) {
                // The static map outlives this task; the user name goes in as its Tool.md5 value
                // rather than as typed.
                AsyncHttpRequest.preCookieMap.put("token", result[1]);
                AsyncHttpRequest.preCookieMap.put("username", Tool.md5(username));

                UserBean user = new UserBean();
                user.setUserName(username);
                user.setUserId(result[2]);
                // The user is saved first because the push step below reads it back through
                // UserSPTask.getUserBean.
                UserSPTask.addOrUpdateUser(user);
                AccountBean account = new AccountBean();
                account.setAccessToken(result[1]);
                account.setUser(user);
                account.setExpiryDate(result[3]);
                AccountDBTask.addOrUpdateAccount(account);

                String regId = JPushInterface.getRegistrationID(m_activity);
                // Push registration is skipped when JPush has no registration id, but the sign-in
                // still counts as successful.
                if (regId != null && !regId.equals("")) {
                    PushTask pushTask;
                    UserBean storedUser = UserSPTask.getUserBean();
                    // A stored user with an id gets the alias "u_android_" plus the user name
                    // (user name alice gives u_android_alice), and PushTask gets the alias, id and
                    // name; otherwise it gets empty strings and "0" in place of the first "1".
                    if (!storedUser.getUserId().equals("")
                            && storedUser.getUserId().length() > 0) {
                        JPushInterface.setAlias(m_activity, "u_android_" + storedUser.getUserName(),
                                new TagAliasCallback() {

                                    @Override
                                    public void gotResult(int code, String alias,
                                                          Set<String> tags) {

                                    }
                                });

                        pushTask = new PushTask(
                                m_activity, JPushInterface.getRegistrationID(m_activity), "u_android_" + storedUser.getUserName(),
                                storedUser.getUserId(), storedUser.getUserName(), "1", "1", true);
                    } else {
                        pushTask = new PushTask(m_activity, JPushInterface.getRegistrationID(m_activity), "",
                                "", "", "0","1", true);
                    }
                    // Started on THREAD_POOL_EXECUTOR and not awaited, so its outcome has no
                    // effect on the sign-in result.
                    pushTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
                }

            }
            return result;
        } catch (CustormException e) {
            // Kept for onCancelled to show: cancelling runs it instead of onPostExecute.
            this.e = e;
            e.printStackTrace();
            cancel(false);
        }
        return null;
    }

    @Override
    protected void onCancelled(String[] strings) {
        super.onCancelled(strings);
        if (progressFragment != null) {
            progressFragment.dismissAllowingStateLoss();
        }
        Activity activity = mActivityWeakReference.get();
        if (activity != null && e != null) {
            ToastUtils.showToast(activity, e.getError());
        }
    }

    @Override
    protected void onPostExecute(String[] strings) {
        super.onPostExecute(strings);
        if (progressFragment != null) {
            progressFragment.dismissAllowingStateLoss();
        }
        Activity activity = mActivityWeakReference.get();
        if (activity != null) {
            // Null or an unknown code gives the timeout string.
            if (strings == null || !strings[0].equals("1")) {
                String error = activity.getResources().getString(
                        R.string.timeout);
                if (strings != null) {
                    // Codes 10001, 10002 and 10003 replace the timeout text with fixed messages
                    // for no such user, wrong password and inactive account; for example "10002"
                    // gives the wrong-password message, while "20000" falls through the switch and
                    // keeps the timeout string.
                    int code = Integer.parseInt(strings[0]);
                    switch (code) {
                        case 10001:
                            error = "用户不存在";
                            break;
                        case 10002:
                            error = "密码错误";
                            break;
                        case 10003:
                            error = "用户状态未激活";
                            break;
                    }
                }
                ToastUtils.showToast(activity, error);
            }
        }
    }

    /**
     * Dialog shown while a sign-in runs; setRetainInstance(true) keeps this same instance, and so
     * its asyncTask link, when the activity is re-created.
     */
    public static class ProgressFragment extends DialogFragment {
        private MyAsyncTask asyncTask = null;

        public static ProgressFragment newInstance() {
            ProgressFragment frag = new ProgressFragment();
            frag.setRetainInstance(true);
            Bundle args = new Bundle();
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(false);
            dialog.setMessage(getString(R.string.signIn));
            dialog.setCancelable(true);
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
            super.onCancel(dialog);
        }

        void setAsyncTask(MyAsyncTask asyncTask) {
            this.asyncTask = asyncTask;
        }
    }
}
