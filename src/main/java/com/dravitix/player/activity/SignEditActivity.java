/*
 * Single-field text editor that returns an edited profile value to the calling screen. The "type"
 * extra picks the title (9 signature, 10 description, 14 hobbies, 11 name, 12 phone binding), and
 * the "text" extra fills the field. Closing by any path goes through finish, which returns
 * RESULT_OK with the new text only if it differs from what came in.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravitix.player.R;

public class SignEditActivity extends BaseActivity {
    private EditText editText;
    private TextView title;
    private RadioGroup group;
    /**
     * The default 0, or any code other than the five listed, leaves the title at its layout text.
     */
    private int type = 0;
    private String fromText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sign);
        initViewEvent();
    }

    @Override
    protected void initView() {
        editText = (EditText) findViewById(R.id.sing_edit);
        title = (TextView) findViewById(R.id.search_text);
        group = (RadioGroup) findViewById(R.id.sex_group);
    }

    @Override
    protected void initData() {
        title.setVisibility(View.VISIBLE);
        type = getIntent().getIntExtra("type", 0);
        // The sex radio group from the shared layout is hidden, so this screen only ever shows the
        // text field.
        group.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        if (type == 9)
            title.setText("个人签名");
        if (type == 10)
            title.setText("个人说明");
        if (type == 14)
            title.setText("个人爱好");
        if (type == 11)
            title.setText("个人名称");
        if (type == 12)
            title.setText("绑定手机");
        fromText = getIntent().getStringExtra("text");
        editText.setText(fromText);
    }

    @Override
    protected void setEvent() {
        findViewById(R.id.main_serarc_back).setVisibility(View.VISIBLE);
        findViewById(R.id.main_search_text).setVisibility(View.GONE);
        findViewById(R.id.main_serarc_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        updateSign();
        super.finish();
    }

    private void updateSign() {
        String text = editText.getText().toString();
        // Example: if "hello" came in and is unchanged, RESULT_CANCELED is returned and the caller
        // can skip updating. If it is edited to "hi", RESULT_OK is returned with "hi" in the
        // "text" extra.
        if (!fromText.equals(text)) {
            Intent intent = new Intent();
            intent.putExtra("text", text);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

}
