/*
 * Shows the exit prompt, with either a text message or an advertising image, and a continue button
 * and a quit button. The ad URLs live in static fields, so they are shared by every instance. They
 * are filled by setImageUrl or by a successful fetch in getImageUrl's default handler.
 * onCreateView starts loading the image when a URL is already known; otherwise it shows the text
 * and starts a fetch, whose result is only used the next time a view is created. The quit path
 * closes the float widget, finishes the activity and reports QUIT_GAME through callback.
 */
package com.soldevan.sdk.union.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibingniao.loopj.android.http.RequestParams;
import com.ibingniao.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.soldevan.sdk.union.UnionSDK;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.SdkInfo;
import com.soldevan.sdk.union.common.TimeUtil;
import com.soldevan.sdk.union.network.AsyncHttpClientInstance;
import com.soldevan.sdk.union.ui.res.SDKImageLoader;
import com.soldevan.sdk.union.ui.res.UIManager;
import com.soldevan.sdk.union.util.Cryptography;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class QuitFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_Quit_Text; // 广告文字内容
    /**
     * These buttons are static, so every onCreateView reassigns them for all instances.
     */
    private static Button btnContinuGame;
    private static Button btnQuitGame;
    private ImageView iv_AD_Image;//广告图片
    /**
     * Kept static so a URL set before the fragment exists, or fetched by an earlier instance, is
     * there when the view is built.
     */
    private static String imageUrl;//广告图片地址
    private static String webUrl;//广告点击跳转连接


    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                UIManager.getLayout(activity, "soldevan_fragment_quit"), container,
                false);

        btnContinuGame = (Button) view.findViewById(UIManager.getID(activity,
                "soldevan_quit_btn_continue"));
        btnQuitGame = (Button) view.findViewById(UIManager.getID(activity,
                "soldevan_quit_btn_quit"));
        tv_Quit_Text = (TextView) view.findViewById(UIManager.getID(activity,
                "soldevan_quit_prompt_text"));
        iv_AD_Image = (ImageView) view.findViewById(UIManager.getID(activity,
                "soldevan_quit_ad_image"));

        btnContinuGame.setOnClickListener(this);
        btnQuitGame.setOnClickListener(this);
        iv_AD_Image.setOnClickListener(this);
        // Both views stay hidden until the loader reports; listener then shows either the image or
        // the text.
        if (!TextUtils.isEmpty(imageUrl)) {
            tv_Quit_Text.setVisibility(View.GONE);
            iv_AD_Image.setVisibility(View.GONE);
            SDKImageLoader.show(iv_AD_Image, imageUrl, activity, listener);
        } else {
            tv_Quit_Text.setVisibility(View.VISIBLE);
            iv_AD_Image.setVisibility(View.GONE);
            // The fetch only stores the URLs, so this view keeps showing the text.
            getImageUrl(null);//获取图片地址
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Continue only closes the prompt; nothing is reported through callback.
        if (viewId == btnContinuGame.getId()) {
            activity.finish();
        } else if (viewId == btnQuitGame.getId()) {
            // The float widget is closed before the activity finishes. QUIT_GAME tells the callback
            // the player chose to quit, and a failing callback cannot stop the exit.
            UnionSDK.getInstance().onCloseFloatWidget();
            activity.finish();
            try {
                if (callback != null) {
                    callback.onFinished(Constants.User.QUIT_GAME, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewId == iv_AD_Image.getId()) {
            // Clicks are only possible when the image is visible, which needs imageUrl; webUrl is
            // set only by a successful fetch, so an image from setImageUrl alone links nowhere.
            if (!TextUtils.isEmpty(webUrl)) {
                Uri uri = Uri.parse(webUrl);
                Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(mIntent);
            }
        }
    }

    /**
     * On a failure or a null bitmap it falls back to the text; on a successful load it swaps the
     * text for the image.
     */
    ImageLoadingListener listener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            tv_Quit_Text.setVisibility(View.VISIBLE);
            iv_AD_Image.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            if (bitmap != null) {
                tv_Quit_Text.setVisibility(View.GONE);
                iv_AD_Image.setVisibility(View.VISIBLE);
            } else {
                tv_Quit_Text.setVisibility(View.VISIBLE);
                iv_AD_Image.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };


    /**
     * Lets a caller set the image ahead of time. webUrl is left unchanged, so a click may open an
     * older link or none.
     */
    public static void setImageUrl(String url) {
        imageUrl = url;

    }

    /**
     * When a handler is passed in, the default one is not used, so this call stores no URLs and
     * the passed handler gets the raw response.
     */
    public static void getImageUrl(TextHttpResponseHandler listener) {
        TextHttpResponseHandler myListener = listener != null ? listener : new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure only logs the event, and any URLs stored earlier stay as they are.
                Log.v("访问退出接口广告图", "无网络");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // Both state 1 and code 200 are required. If "pic" is found but "link" is
                    // missing, imageUrl is already updated when getString throws, and webUrl keeps
                    // its old value.
                    if (object.getInt("state") == 1 && object.getInt("code") == 200) {
                        JSONObject json = object.getJSONObject("data");
                        imageUrl = json.getString("pic");
                        webUrl = json.getString("link");
                        Log.v("访问退出接口广告图", "图片地址:" + imageUrl + "\n链接:" + webUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String appid = SdkInfo.getInstance().getAppKey();
        String tag = "加群";
        String platform = "default";
        // The same time string goes into both the signature and the parameters, so the two always
        // match.
        String time = TimeUtil.unixTimeString();
        // The signed text lists the four parameters in alphabetical key order joined by "&", with
        // a fixed suffix appended directly after time with no separator.
        String sign = Cryptography.md5("game=" + appid + "&platform=" + platform + "&tag=" + tag + "&time=" + time + "YOUR_SIGN_SALT");
        RequestParams params = new RequestParams();
        params.put("game", appid);
        params.put("tag", tag);
        params.put("platform", platform);
        params.put("time", time);
        params.put("sign", sign);
        // The parameters are sent as a GET query, and myListener receives the response on
        // completion.
        AsyncHttpClientInstance.get("https://ipay.example/?method=ad.load",
                params, myListener);
    }
}
