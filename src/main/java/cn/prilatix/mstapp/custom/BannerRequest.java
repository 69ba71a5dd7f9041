/*
 * Fetches banner image URLs from the configured banner endpoint and joins them into one
 * "|"-separated string. requestBannerImgUrl posts the app key asynchronously. The response handler
 * parses the JSON reply, stores the joined string through setImgurlStr and reports the outcome to
 * the listener set with setOnTestListening. A reply succeeds only with HTTP 200, a body and a code
 * of "1". The data field may hold one object or an array of objects, each with an imgurl.
 * setBannerInfo copies the stored string into the saved WashcarBean.
 */
package cn.prilatix.mstapp.custom;

import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.ConfigProvider;
import cn.prilatix.mstapp.kit.HttpUtil;
import cn.prilatix.mstapp.kit.Tool;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public class BannerRequest implements OnCompleteListening{
    /**
     *    标识字段ID（0 成功，1 失败，3 token过期）
     */
    private String imgurlStr;
    /**
     * Result codes passed to the listener's TestListening.
     */
    public final int ONSUCCESS = 0x00;
    public final int ONFAILURE = 0x01;
    public final int TOKENPAST = 0x03;

    /**
     * Set through setOnTestListening before requesting; every callback checks for null, so without
     * a listener results are only stored.
     */
    OnCompleteListening mOnTestListening = null;
    /**
     * The class's own TestListening ignores the code; results go to mOnTestListening instead.
     */
    @Override
    public void TestListening(int TST) { }

    public void requestBannerImgUrl(){
        String url = ConfigProvider.getConfigUrl("banner_interface");
        RequestParams params = new RequestParams();
        params.put("appkey", "YOUR_APP_KEY");
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == HttpStatus.SC_OK && bytes != null) {
                    StringBuilder imgurl = new StringBuilder();
                    try {
                        String jsonData = new String(bytes, "UTF-8");
                        // A body without "{" ends with no callback; an exception caught below
                        // reports ONFAILURE.
                        if (jsonData != null && jsonData.contains("{")) {
                            JSONObject json = new JSONObject(jsonData);
                            String[] result = new String[2];
                            result[0] = json.optString("code");
                            // Any code other than "1" reports ONFAILURE.
                            if (json.optString("code").equals("1")){
                                String data = json.optString("data");
                                // 2 表示 data 为 JSON 数组
                                if (Tool.getJSONType(data) == 2){
                                    JSONArray array = new JSONArray(data);
                                    for (int j = 0; j < array.length(); j++){
                                        result[1]=array.getJSONObject(j).optString("imgurl");
                                        // Each URL gets a trailing "|", e.g. "a.jpg|b.jpg|" for
                                        // two entries, which deleteCharAt below trims to
                                        // "a.jpg|b.jpg".
                                        imgurl.append(result[1]+"|");
                                    }
                                }else{
                                    result[1]= new JSONObject(data).optString("imgurl");
                                    imgurl.append(result[1]+"|");
                                }
                                // An empty array leaves the builder empty, so deleteCharAt(-1)
                                // throws and ONFAILURE is reported.
                                imgurl.deleteCharAt(imgurl.length()-1);
                                imgurlStr = imgurl.toString();
                                setImgurlStr(imgurlStr);
                                if (mOnTestListening != null) {
                                    mOnTestListening.TestListening(ONSUCCESS);
                                }
                            }else {
                                if (mOnTestListening != null) {
                                    mOnTestListening.TestListening(ONFAILURE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Malformed JSON, a data field that is neither array nor object, or an
                        // unsupported charset all end here.
                        e.printStackTrace();
                        if (mOnTestListening != null)
                            mOnTestListening.TestListening(ONFAILURE);
                    }
                } else {
                    if (mOnTestListening != null) {
                        mOnTestListening.TestListening(ONFAILURE);
                    }
                }
            }

            // Network failures report ONFAILURE.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                if (mOnTestListening != null) {
                    mOnTestListening.TestListening(ONFAILURE);
                }
            }
        });

    }
    /**
     * Reads the stored WashcarBean, sets its banner string and writes it back. getWashcarBean must
     * not return null, and the string is null until a request has succeeded.
     */
    private void setBannerInfo() {
        WashcarBean b = WashcarBeanTask.getWashcarBean();
        b.setBannerImgUrl(getImgurlStr());
        WashcarBeanTask.addOrUpdateWashCar(b);
    }

    public String getImgurlStr() {
        return imgurlStr;
    }

    public void setImgurlStr(String imgurlStr) {
        this.imgurlStr = imgurlStr;
    }

    public void setOnTestListening (OnCompleteListening listening) { mOnTestListening = listening; }

}
