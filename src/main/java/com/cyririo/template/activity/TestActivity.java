/*
 * Shows the activity_test layout with a monospace header title and a back button that finishes the
 * activity. It loads no data.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.cyririo.template.BaseActivity;

public class TestActivity extends BaseActivity {

    private TextView head_title;

    private FrameLayout head_back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setTypeface(Typeface.MONOSPACE);
        head_title.setText("个人中心");
        head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
        // Closing this activity returns to whichever screen launched it.
        head_back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TestActivity.this.finish();
            }
        });
    }

}
