package com.telsania.dashboard;

import android.content.Intent;
import android.os.Bundle;

import com.telsania.R;

/** The launcher: one button that opens the prepaid recharge screen. */
public class HomePage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
        findViewById(R.id.btnPrepaid).setOnClickListener(v -> startActivity(new Intent(this, PrepaidOperatorCheck.class)));
    }
}
