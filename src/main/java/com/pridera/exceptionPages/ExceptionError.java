/*
 * Shows an error screen using the connectivity-error layout, with a fixed heading and an empty
 * message. Its try-again button hands this activity to Fun.finishscreen.
 */
package com.pridera.exceptionPages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridera.R;
import com.pridera.commonFun.Fun;

public class ExceptionError extends AppCompatActivity {

    Button txt_go_home;
    Button txt_try_again;
    TextView error_head,error_message;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internet_connectivity_error_activity_page);

        // Only this button is looked up and wired, so the layout must define txt_try_again.
        txt_try_again = (Button) findViewById(R.id.txt_try_again);


        txt_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fun.finishscreen(ExceptionError.this);
            }
        });

        error_head = (TextView) findViewById(R.id.error_head);
        error_head.setText("Something Went Wrong!!! ");
        error_message = (TextView) findViewById(R.id.error_message);

        // The message is set to empty, which replaces any text the layout supplies, so only the
        // heading remains.
        error_message.setText("");
    }
}
