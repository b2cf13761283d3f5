package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.tellhow.yzj.R;

/**
 * 主界面
 */
public class HomeMainFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setGravity(Gravity.CENTER);
        name.setText(R.string.app_name);
        setContentView(name);
    }
}
