/*
 * Saves and restores the last known location in the COORDINATES SharedPreferences file, one key
 * per CoordinatesBean field.
 */
package cn.prilatix.mstapp.custom;

import android.content.SharedPreferences;

import cn.prilatix.mstapp.kit.AppConstants;

/**
 * 坐标保存
 */

public class CoordinatesSPTask {
    public static void addOrUpdateCoordinates(CoordinatesBean coordinatesBean) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.COORDINATES,
                MyApplication.getInstance().MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Latitude and longitude are stored as strings, e.g. 31.5 becomes "31.5", and are parsed
        // back with Double.valueOf on read.
        editor.putString("geoLat", String.valueOf(coordinatesBean.getGeoLat()));
        editor.putString("geoLng", String.valueOf(coordinatesBean.getGeoLng()));
        editor.putString("province", coordinatesBean.getProvince());
        editor.putString("city", coordinatesBean.getCity());
        editor.putString("district", coordinatesBean.getDistrict());
        editor.putLong("time", coordinatesBean.getTime());
        editor.putBoolean("isAuto", coordinatesBean.isAuto());
        editor.putString("street", coordinatesBean.getStreet());
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    public static CoordinatesBean getCoordinatesBean() {
        // Missing keys fall back to 0 for coordinates and time, empty strings for place names and
        // true for isAuto, so nothing saved still yields a bean.
        CoordinatesBean coordinatesBean = new CoordinatesBean();
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(AppConstants.COORDINATES,
                MyApplication.getInstance().MODE_PRIVATE);
        // Double.valueOf throws NumberFormatException if the stored text is not a number.
        coordinatesBean.setGeoLat(Double.valueOf(sp.getString("geoLat", "0")));
        coordinatesBean.setGeoLng(Double.valueOf(sp.getString("geoLng", "0")));
        coordinatesBean.setProvince(sp.getString("province", ""));
        coordinatesBean.setCity(sp.getString("city", ""));
        coordinatesBean.setDistrict(sp.getString("district", ""));
        coordinatesBean.setTime(sp.getLong("time", 0));
        coordinatesBean.setAuto(sp.getBoolean("isAuto",true));
        coordinatesBean.setStreet(sp.getString("street",""));
        return coordinatesBean;
    }
}
