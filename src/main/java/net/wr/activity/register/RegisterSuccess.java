/*
 * Final registration screen: shows the username and the unhashed password that RegisterActivity
 * put into the intent, and offers one button that leaves the registration flow.
 */
package net.wr.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Log.upload.common.BaseActivity;

import net.wr.main.activity.MainActivity;
import net.wr.main.activity.WelcomeActivity;
import net.wr.wallect.R;

public class RegisterSuccess extends BaseActivity implements View.OnClickListener {

    private TextView regiset_show_username_tv; //帐号

    private TextView register_show_password_tv; //密码


    private Button register_append_bank_btn; //绑定银行卡


    private ImageButton left_btn; //返回按钮


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regiter_succeed);

        initView();
    }



    public void initView() {
        Intent intent = getIntent();
        // Keys match those RegisterActivity writes; the password is the typed text, not its hash.
        String phone_num = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");

        regiset_show_username_tv = (TextView) findViewById(R.id.regiset_show_username_tv);
        register_show_password_tv = (TextView) findViewById(R.id.register_show_password_tv);


        regiset_show_username_tv.setText(phone_num);
        register_show_password_tv.setText(password);

        register_append_bank_btn = (Button) findViewById(R.id.register_append_bank_btn);

        register_append_bank_btn.setOnClickListener(this);

        // The listener goes on the parent view, so a tap anywhere in that container closes the
        // screen.
        left_btn = (ImageButton) findViewById(R.id.left_btn);
        ((View)left_btn.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_append_bank_btn:
                // finish() does not end this method; the next lines still run, calling showProduct
                // on the static MainActivity.instance and then starting WelcomeActivity.
                finish();
                Intent intent = new Intent(this, WelcomeActivity.class);
                MainActivity.instance.showProduct();
                startActivity(intent);
                break;
            case R.id.left_btn:
                finish();
                break;
        }
    }
}
