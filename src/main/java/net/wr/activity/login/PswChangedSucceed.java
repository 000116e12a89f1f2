/*
 * Confirmation screen after a password reset: shows the phone number and new password received as
 * the "phone" and "newPassword" extras. The back button closes it; ch_button opens LoginActivity
 * without finishing this screen.
 */
package net.wr.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Log.upload.common.BaseActivity;

import net.wr.wallect.R;

/**
 * 密码修改成功
 */
public class PswChangedSucceed extends BaseActivity implements View.OnClickListener {
    private TextView change_psw_phone_show;
    private TextView change_psw_show;
    private Button ch_button;
    private ImageButton left_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_psw_change_succeed);
        initView();
    }

    private void initView() {
        String phone = getIntent().getStringExtra("phone");
        String psw = getIntent().getStringExtra("newPassword");
     Log.i("message","新账户：" + phone);
        ch_button = (Button) findViewById(R.id.ch_button);
        ch_button.setOnClickListener(this);
        change_psw_phone_show = (TextView) findViewById(R.id.change_psw_phone_show);
        // A missing extra gives null, which setText shows as empty text.
        change_psw_phone_show.setText(phone);
        change_psw_show = (TextView) findViewById(R.id.change_psw_show);
        change_psw_show.setText(psw);
        left_btn = (ImageButton) findViewById(R.id.left_btn);
        // Here the listener is on the button itself, not on its parent as in the other login
        // screens.
        left_btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                this.finish();
                break;
            case R.id.ch_button:
                // This screen stays in the back stack, so back from the login page returns here.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
        }
    }
}
