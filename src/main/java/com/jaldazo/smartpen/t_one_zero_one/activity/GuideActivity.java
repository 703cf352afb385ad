package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.utils.SharedPreferencesUtil;

/**
 * First-run guide. LoginActivity opens it while "first_open" is still true; leaving it through the
 * start button stores "first_open" = false and goes on to the login screen, so it shows once.
 */
public class GuideActivity extends AppCompatActivity {

    /**
     * Starts this activity from any context.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);

        Button startButton = (Button) findViewById(R.id.guide_start_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before moving on, so LoginActivity no longer sends the user
                // back here.
                SharedPreferencesUtil.putBoolean(GuideActivity.this, "first_open", false);
                LoginActivity.actionStart(GuideActivity.this);
                // Finishing removes the guide from the back stack, so Back on the login screen
                // does not return to it.
                finish();
            }
        });
    }
}
