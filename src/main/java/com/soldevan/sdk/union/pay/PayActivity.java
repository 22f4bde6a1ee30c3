/*
 * Shows an order's product name and price, lets the user pick Alipay or WeChat, and on confirm
 * hands the order to PayManager, then reports the result through the caller's callback. onCreate
 * reads the order JSON from the intent extra and fills the views. It then shows only the payment
 * rows that the SDK configuration allows. The static isPay flag and pay_dialog are shared by every
 * instance: invokePay sets isPay, and only closeDialog clears it, and only when the progress
 * dialog is showing. PayManager's own reentrancy flag is cleared here at start, and again one
 * second later.
 */
package com.soldevan.sdk.union.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevan.sdk.union.SDKManager;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.ui.res.UIManager;
import com.soldevan.sdk.union.util.HttpParam;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener{

    /**
     * Intent extra key for the order as a JSON string; PayManager fills it from its order map
     * before starting this screen.
     */
    public static final String ORDER_INFO = "order_info";
    private Activity mActivity;
    /**
     * Static, so a second tap on OK, or a second instance of this screen, cannot start another
     * payment until closeDialog resets it.
     */
    private static boolean isPay = false;
    /**
     * Static so that the static closeDialog can reach it; it holds the dialog shown by the latest
     * invokePay.
     */
    private static ProgressDialog pay_dialog;

    private TextView productName, productAmount;
    private ImageView alipay_payment_select, wx_payment_select;
    private RelativeLayout alipay_view, wxpay_view;
    private Button btn_close, btn_ok;
    private HashMap<String, Object> orderParams;

    /**
     * One of the PayType codes; initPayView and onClick change it, and invokePay reads it when OK
     * is tapped.
     */
    private int payType = PayType.AliPay;
    /**
     * Order total in fen, parsed from total_fee; it is -1 only until initData runs.
     */
    private int amount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(UIManager.getLayout(mActivity, "soldevan_activity_pay"));

        // Posted to this thread's looper, so one second after start PayManager's flag is cleared a
        // second time, after initPayView has already cleared it once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PayManager.getInstance().setIsPay(false);
                Log.d("加载支付界面成功 , 把支付按钮 开启");
            }
        }, 1000);

        // Order matters: initData and initPayView use the views that initView looks up.
        initView();
        initData();
        initPayView();
    }

    public void initView(){
        productName = (TextView) findViewById(UIManager.getID(mActivity,"soldevan_tv_product_name"));
        productAmount = (TextView) findViewById(UIManager.getID(mActivity,"soldevan_tv_product_amount"));

        alipay_payment_select =(ImageView)findViewById(UIManager.getID(mActivity,"soldevan_iv_alipay_payment_select"));
        wx_payment_select   = (ImageView)findViewById(UIManager.getID(mActivity,"soldevan_iv_wx_payment_select"));
        alipay_view = (RelativeLayout)findViewById(UIManager.getID(mActivity,"soldevan_alipay_view"));
        wxpay_view = (RelativeLayout)findViewById(UIManager.getID(mActivity,"soldevan_wxpay_view"));
        btn_close = (Button)findViewById(UIManager.getID(mActivity,"soldevan_btn_pay_close"));
        btn_ok = (Button)findViewById(UIManager.getID(mActivity,"soldevan_btn_ok"));

        alipay_view.setOnClickListener(this);
        wxpay_view.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    /**
     * Shows a row for each configured entry equal to the Alipay or WeChat code, then preselects
     * Alipay if its row is visible and WeChat otherwise. A null list shows both rows and
     * preselects Alipay; an empty array leaves visibility as the layout sets it.
     */
    private void initPayView(){
        // Clears PayManager's reentrancy flag, which was set when it launched this screen; while
        // that flag is true, PayManager.invokePay only logs and returns.
        PayManager.getInstance().setIsPay(false);
        String[] aConfs = SDKManager.getInstance().getAconf();
        if(aConfs != null){
            for(String conf : aConfs){
                if(conf.equals(Constants.Aconf.ALIPAY)){
                    alipay_view.setVisibility(View.VISIBLE);
                }else if(conf.equals(Constants.Aconf.WXPAY)){
                    wxpay_view.setVisibility(View.VISIBLE);
                }
            }
            if(alipay_view.getVisibility() == View.VISIBLE){
                payType = PayType.AliPay;
            updateView(payType);
            }else {
                payType = PayType.WXPay;
            updateView(payType);
            }

        }else {
            alipay_view.setVisibility(View.VISIBLE);
            wxpay_view.setVisibility(View.VISIBLE);

            payType = PayType.AliPay;
            updateView(payType);
        }
    }

    public void initData(){
        // The order arrives as JSON under ORDER_INFO and becomes a map; if reading or parsing
        // throws, the trace is printed and orderParams keeps its previous value.
        Bundle bundle = getIntent().getExtras();
        try {
            String params = bundle.getString(ORDER_INFO);
            JSONObject jsonParam = new JSONObject(params);
            orderParams = HttpParam.jsonToMap(jsonParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String product_name = orderParams.get("product").toString();
        // total_fee must be a whole number in fen, given as text; Integer.valueOf throws
        // NumberFormatException otherwise.
        amount = Integer.valueOf(orderParams.get("total_fee").toString());

        productName.setText(product_name);
        // Divided by 100.0 for display, so 650 shows as "6.5" and 600 as "6.0".
        productAmount.setText(amount/100.0 +"");
    }

    @Override
    public void onClick(View v) {
        // Each row or button is matched by its view id; OK turns the whole order map back into
        // JSON for invokePay.
        int id = v.getId();
        if(id == alipay_view.getId()){
            payType = PayType.AliPay;
            updateView(payType);
        }
        if(id == wxpay_view.getId()){
            payType = PayType.WXPay;
            updateView(payType);
        }
        if(id == btn_close.getId()){
            finish();
        }
        if(id == btn_ok.getId()){
            invokePay(payType, HttpParam.map2JsonString(orderParams));
        }
    }

    /**
     * Resets both markers to the unselected drawable, then marks the one for payType; any other
     * code leaves both unselected.
     */
    public void updateView(int payType){
        alipay_payment_select.setBackgroundResource(UIManager.getDrawable(mActivity,"soldevan_payment_unselect"));
        wx_payment_select.setBackgroundResource(UIManager.getDrawable(mActivity, "soldevan_payment_unselect"));
        if(payType == PayType.AliPay) {
            alipay_payment_select.setBackgroundResource(UIManager.getDrawable(mActivity,"soldevan_payment_select"));
        }else if(payType == PayType.WXPay) {
            wx_payment_select.setBackgroundResource(UIManager.getDrawable(mActivity, "soldevan_payment_select"));
        }
    }

    /**
     * Does nothing while the static isPay is set. Otherwise the work is posted to the UI thread,
     * where a progress dialog is shown and the payType field is mapped to a factory type. The
     * order JSON then goes to PayManager with a callback that reports the result and closes the
     * dialog.
     */
    public void invokePay(final int type, final String params){
        if(isPay) return;
        isPay = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("WebViewActivity, invokePay");
                try {
                    // Indeterminate and not cancelable, so the user cannot dismiss it; closeDialog
                    // or onResume removes it.
                    pay_dialog = ProgressDialog.show(mActivity, null, "努力加载中，请稍候……", true, false);
                    PayFactory.PayType payType = mapPayType(PayActivity.this.payType);
                    // If params is not valid JSON, the catch below shows an error toast and closes
                    // the dialog, which also clears isPay.
                    JSONObject jsonParam = new JSONObject(params);
                    PayManager.getInstance().invokePay(mActivity, payType, jsonParam, new ICallback() {
                        @Override
                        public void onFinished(int retCode, JSONObject data) {
                            Log.i("WebViewActivity, pay finished. retCode: " + retCode + ", data: " + data);
                            // In every case shown, the result is passed on to the caller's callback.
                            switch (retCode) {
                                case Constants.Pay.PAY_SUCCESS: // 支付成功
                                    Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                                    PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_SUCCESS,jsonData("支付成功"));
                                    mActivity.finish();
                                    break;
                                case Constants.Pay.PAY_INPROGRESS: // 支付中
                                    Toast.makeText(mActivity, "支付中..", Toast.LENGTH_SHORT).show();
                                    PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_INPROGRESS,jsonData("支付中"));
                                    mActivity.finish();
                                    break;
                                case Constants.Pay.PAY_CANCEL: // 支付取消
                                    PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_CANCEL,jsonData("支付取消"));
                                    mActivity.finish();
                                    break;
                                case Constants.Pay.PAY_FAIL: // 支付失败
                                    if (data != null) {
                                        try {
                                            Toast.makeText(mActivity, data.getString("msg"), Toast.LENGTH_SHORT).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                                    }
                                    PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_FAIL, data == null ? jsonData("支付失败") : data);
                                    mActivity.finish();
                                    break;
                                // A network error reports PAY_FAIL to the caller but leaves this screen
                                // open so the user can try again. data must not be null here.
                                case Constants.Pay.PAY_NET_WORK_ERROR:
                                    Toast.makeText(mActivity, data.optString("msg"), Toast.LENGTH_LONG).show();
                                    PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_FAIL, data);
                                    break;
                                // There is no break, so PAY_UNKNOWN also runs the default branch:
                                // the caller gets PAY_FAIL and finish() is called twice.
                                case Constants.Pay.PAY_UNKNOWN:
                                    Toast.makeText(mActivity, "支付关闭,结果请以游戏币到账为准", Toast.LENGTH_LONG).show();
                                    mActivity.finish();
                                default:
                                    PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_FAIL, jsonData("支付失败"));
                                    mActivity.finish();
                                    break;
                            }
                            // Runs after every branch, so isPay is cleared whenever the dialog is
                            // still showing.
                            closeDialog();
                        }
                    });
                } catch (Exception e) {
                    Toast.makeText(mActivity, "获取订单参数出错", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    Log.e("WebViewActivity, invokePay error: " + e.getMessage());
                    closeDialog();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen removes the progress dialog, which lets OK be tapped again;
        // PayManager then forwards onResume to the IPay it chose.
        closeDialog();
        PayManager.getInstance().onResume(mActivity);
    }

    /**
     * Maps this screen's codes to factory types: 1 gives ALIPAY, 20 gives ZWX_PAY, and any other
     * value gives UNKNOWN, which PayFactory serves with CommonH5Pay.
     */
    private PayFactory.PayType mapPayType(int type){
        PayFactory.PayType payType = null;
        switch (type){
            case PayType.AliPay:
                payType = PayFactory.PayType.ALIPAY;
                break;
            case PayType.WXPay:
                payType = PayFactory.PayType.ZWX_PAY;
                break;
            default:
                payType = PayFactory.PayType.UNKNOWN;
                break;
        }
        return payType;
    }

    /**
     * isPay is reset only when a dialog exists and is showing, so a call with no dialog leaves a
     * started payment marked as running.
     */
    public static void closeDialog() {
        try {
            if (pay_dialog != null && pay_dialog.isShowing()) {
                isPay = false;
                pay_dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes for the two rows; they are compile-time constants, so they can serve as switch labels
     * in mapPayType.
     */
    class PayType{
        public static final int AliPay = 1;
        public static final int WXPay = 20;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with the back key tells the caller the payment was cancelled (PAY_CANCEL).
        PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_CANCEL,jsonData("支付取消"));
    }

    /**
     * Builds {"msg": text}; a null or empty text gives an empty msg, and put errors are ignored,
     * so a JSONObject is always returned.
     */
    public JSONObject jsonData(String text){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("msg","");
            if(!TextUtils.isEmpty(text)){
                jsonObject.put("msg", text);
            }
        }catch(Exception e){}

        return jsonObject;
    }

}
