/*
 * Full-screen screen with three contact rows; tapping a row opens ChatLayout with a "Username"
 * extra set to that row's label text. Each row layout gets its own click listener in onCreate, and
 * each listener reads its matching TextView at click time, so the value sent is whatever text the
 * label shows then. No state is shared beyond these view fields.
 */
package com.elbero.version5.gcecvsix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ContactActivity extends AppCompatActivity {

    private TextView tv_mobile_tracking,tv_terms_and_condition, tv_select_map_marker;

    private RelativeLayout relativelayout, relativelayout2 ,relativelayout3;

    private ImageView iv_tracking_back,iv_terms_and_condition_back,iv_select_map_marker_back, iv_mobile_tracker_id_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // The fullscreen window flag hides the status bar for this screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        tv_mobile_tracking = findViewById(R.id.tv_mobile_tracking);
        tv_terms_and_condition = findViewById(R.id.tv_terms_and_condition);
        tv_select_map_marker = findViewById(R.id.tv_select_map_marker);

        relativelayout = findViewById(R.id.relativelayout);
        relativelayout2 = findViewById(R.id.relativelayout2);
        relativelayout3 = findViewById(R.id.relativelayout3);

        iv_tracking_back=findViewById(R.id.iv_tracking_back);
        iv_terms_and_condition_back=findViewById(R.id.iv_terms_and_condition_back);
        iv_select_map_marker_back=findViewById(R.id.iv_select_map_marker_back);


        // Each row maps to one label: the first row to tv_mobile_tracking, the second to
        // tv_terms_and_condition, the third to tv_select_map_marker.
        relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(ContactActivity.this, ChatLayout.class);
               // Trimmed so leading or trailing spaces in the label are not passed on as part of
               // the user name.
               i.putExtra("Username",tv_mobile_tracking.getText().toString().trim());
                startActivity(i);
            }
        });

        relativelayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(ContactActivity.this, ChatLayout.class);
                i.putExtra("Username",tv_terms_and_condition.getText().toString().trim());
                startActivity(i);
            }
        });

        relativelayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(ContactActivity.this, ChatLayout.class);
                i.putExtra("Username",tv_select_map_marker.getText().toString().trim());
                startActivity(i);
            }
        });

    }
}
