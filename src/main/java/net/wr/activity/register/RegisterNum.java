/*
 * First step of registration: checks the typed phone number on the device, then asks the server on
 * a background thread whether the number can be registered. The worker reports through a Handler
 * with arg1 set to SERVER_SUCCESS or SERVER_FAILUE. On a "success" reply the handler opens
 * RegisterActivity with the number and closes this screen; other outcomes show a toast.
 */
package net.wr.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.Log.upload.common.BaseActivity;

import java.io.IOException;

import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNum extends BaseActivity implements View.OnClickListener {
    
    private static final int SERVER_FAILUE=1;
    private static final int SERVER_SUCCESS=2;

    private Button register_num_next_btn;//下一步

    private ImageButton left_btn;//回退按钮

    private ImageView register_delete_num_bt;//清空按钮


    private EditText register_phone_num_et;//手机号码

    /**
     * Set on the worker thread just before the request and read by the handler when it passes the
     * number on.
     */
    private String phone_num = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_login);
        initView();
    }


    private void initView() {

        register_phone_num_et = (EditText) findViewById(R.id.register_phone_num_et);

        // The listener sits on the button's parent view, so a tap anywhere in that container
        // closes the screen.
        left_btn = (ImageButton) findViewById(R.id.left_btn);
        ((View)left_btn.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        register_delete_num_bt = (ImageView) findViewById(R.id.register_delete_num_bt);


        register_num_next_btn = (Button) findViewById(R.id.register_num_next_btn);

        register_num_next_btn.setOnClickListener(this);
        register_delete_num_bt.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_delete_num_bt:
                register_phone_num_et.setText("");
                register_phone_num_et.setHint(getResources().getString(R.string.please_input_your_num));
                break;
            case R.id.register_num_next_btn:

                final String num = register_phone_num_et.getText().toString();

                if (num == null || num.equals("")) {
                    LogUtils.showCenterToast(this, "手机号不能空着");
                    return ;
                }
                // Requires exactly 11 digits with a leading 1: "1" followed by ten digits passes,
                // while ten digits or a leading 2 fail. Only digits therefore reach the JSON
                // request.
                if (!num.matches("^1[0-9]{10}$")) {
                    LogUtils.showCenterToast(this, "手机格式不正确");
                    return ;
                }


                new Thread(){

                    public void run (){

                        Message msg = new Message();

                        try {
                            phone_num = num;

                            JSONObject jsonObject = checkPhoneNumFromServer(phone_num);

                            msg.arg1 = SERVER_SUCCESS;
                            msg.obj = jsonObject;
                            handler.sendMessage(msg);

                        } catch (IOException e) {
                            e.printStackTrace();
                            msg.arg1 = SERVER_FAILUE;
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            msg.arg1 = SERVER_FAILUE;
                            handler.sendMessage(msg);
                        }

                    }
                }.start();


                break;
        }
    }

    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            // Reached on an IOException or when the reply cannot be parsed as JSON.
            if (msg.arg1 == SERVER_FAILUE){
                LogUtils.showCenterToast(RegisterNum.this, "网络连接失败");
            }else if(msg.arg1 == SERVER_SUCCESS){
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if("success".equals(jsonObject.getString("responseCode"))){

                        Intent intent = new Intent();
                        intent.setClass(RegisterNum.this, RegisterActivity.class);
                        intent.putExtra("phone_num", phone_num);
                        startActivity(intent);
                        finish();
                    }else{
                        String text = jsonObject.getString("responseMessage");
                        // This one server message is replaced by a short already-registered
                        // notice; any other message is shown as sent.
                        if (text.equals("手机号已存在或格式不正确")) {
                            LogUtils.showCenterToast(RegisterNum.this, "号码已注册");
                        } else {
                            LogUtils.showCenterToast(RegisterNum.this, text);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.showCenterToast(RegisterNum.this, "网络连接失败");
                }
            }
        };
    };
    /*
    * 向服务器校验手机号是否可以注册
    * */
    public JSONObject checkPhoneNumFromServer(String num) throws IOException, JSONException{
        String json;

        // The number is placed between literal quotes without escaping; the regex check before the
        // call leaves only digits in it.
        json ="{\"methodName\":\"registerCheckPhone\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",\"verifValue\":\""+num+"\"}";

        // Parsing here lets JSONException from a malformed body reach the worker, next to
        // IOException from the connection.
        String responce = ConnectUtils.getResponceString("http://203.0.113.10:8005/mobile/", "POST", json);
        return new JSONObject(responce);

    }

}
