/*
 * Persists the signed-in account in a SQLite user table keyed by username and reads it back. The
 * user object is stored as a Gson JSON string next to the access token and expiry date.
 * getAccountBean finds the row through the username saved in the USER_INFO SharedPreferences. Each
 * method opens its own database through a new MySQLiteHelper at version 1 and closes it before
 * returning.
 */
package cn.prilatix.mstapp.custom;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.MySQLiteHelper;

import com.google.gson.Gson;

/**
 * 根据用户名获取用户信息
 */

public class AccountDBTask {
    /**
     * Private constructor: the class is used only through its static methods.
     */
    private AccountDBTask() {
    }

    /**
     * A new helper is built on every call with the application instance, so the caller must close
     * the returned database.
     */
    private static SQLiteDatabase getWritableDb() {
        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(MyApplication
                .getInstance(), AppConstants.SQLITE_DB_NAME, null, 1);

        return mySQLiteHelper.getWritableDatabase();
    }

    private static SQLiteDatabase getReadableDb() {
        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(MyApplication
                .getInstance(), AppConstants.SQLITE_DB_NAME, null, 1);

        return mySQLiteHelper.getReadableDatabase();
    }

    /*
     * 根据用户名保存用户信息
     */
    public static CustormWebView.DBResult addOrUpdateAccount(AccountBean accountBean) {
        // Columns filled here: username, key (the access token), expiry_date and json.
        ContentValues cv = new ContentValues();

        cv.put("username", accountBean.getUser().getUserName());
        cv.put("key", accountBean.getAccessToken());
        cv.put("expiry_date", accountBean.getExpiryDate());
        Gson s = new Gson();
        String json = s.toJson(accountBean.getUser());//存放json字符串
        cv.put("json", json);

        String username = accountBean.getUser().getUserName();

        SQLiteDatabase db = getWritableDb();

        // The existence check chooses update or insert, so a username that already has rows is
        // updated rather than inserted again.
        Cursor c = db.query(AppConstants.DB_TABLE_USER, null, "username=?", new String[]{username}, null, null, null);

        CustormWebView.DBResult result;

        // The count is read before the cursor is closed; a null cursor counts as not found.
        boolean exists = c != null && c.getCount() > 0;
        if (c != null)
            c.close();
        if (exists) {
            db.update(AppConstants.DB_TABLE_USER, cv, "username=?", new String[]{username});
            db.close();
            result = CustormWebView.DBResult.update_successfully;
        } else {
            // The "username" null-column hack only matters for an empty ContentValues, and cv
            // always has four entries here.
            db.insert(AppConstants.DB_TABLE_USER, "username", cv);
            db.close();
            result = CustormWebView.DBResult.add_successfuly;
        }
        // Returns one of the two DBResult constants declared in CustormWebView.
        return result;
    }

    /*
    * 获取用户信息
    * 根据用户名获取用户信息
    */
    public static AccountBean getAccountBean() {

        AccountBean accountBean = null;

        SharedPreferences sp_userInfo= MyApplication.getInstance().getSharedPreferences(AppConstants.USER_INFO, Context.MODE_PRIVATE);
        String username=sp_userInfo.getString("username","");

        // No saved username returns null; a saved username with no matching row still returns a
        // new AccountBean whose fields stay unset.
        if(!username.equals("")){

            accountBean = new AccountBean();

            MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(MyApplication.getInstance(), AppConstants.SQLITE_DB_NAME, null, 1);
            SQLiteDatabase db = mySQLiteHelper.getReadableDatabase();
            Cursor cursor = db.query(AppConstants.DB_TABLE_USER, new String[]{"id", "key", "expiry_date", "json"}, "username=?", new String[]{username}, null, null, null);

            // If several rows match, the values of the last row read win.
            while (cursor.moveToNext()) {
                int keyIndex = cursor.getColumnIndex("key");
                String accessToken = cursor.getString(keyIndex);
                int expiryIndex = cursor.getColumnIndex("expiry_date");
                String expiryDate = cursor.getString(expiryIndex);
                int jsonIndex = cursor.getColumnIndex("json");
                String json = cursor.getString(jsonIndex);
                UserBean userBean = new Gson().fromJson(json, UserBean.class);
                accountBean.setAccessToken(accessToken);
                accountBean.setExpiryDate(expiryDate);
                accountBean.setUser(userBean);
            }
            cursor.close();
            db.close();
        }
        return accountBean;
    }

    public static void deleteAccount(AccountBean accountBean) {
        // A null account is ignored; getUser must not return null.
        if (accountBean != null) {
            UserBean userBean = accountBean.getUser();
            String selection = "username=?";
            String[] selelectionArgs = {String.valueOf(userBean.getUserName())};
            SQLiteDatabase db = getWritableDb();
            db.delete(AppConstants.DB_TABLE_USER, selection, selelectionArgs);
            db.close();
        }
    }
}
