/*
 * Full-screen entry screen for settings: tapping the layout opens the Settings activity and closes
 * this one, and the logout button runs the same sign-out steps as the sensors screen's menu.
 * onCreate starts a Timer that posts an empty runnable to the UI thread every second.
 */
package com.elbero.version5.gcecvsix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends AppCompatActivity{


    private Button btn_log_out;
    public SettingActivity settingActivity;
    public static IBinder dbService;
    public MainActivity parentActivity;
    public Boolean loggedin = true;
    public Login loginScheduler;
    public TimerTask doAsynchronousTask1;
    private Timer timer;

    RelativeLayout relativelayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        settingActivity = this;
        dbService = MainActivity.dbService;
        // Static references copied from MainActivity; the logout handler uses both, so
        // MainActivity must have set them before this screen opens.
        parentActivity = MainActivity.iActivity;

        //start the asynchronous task
        callAsynchronousTask();

        btn_log_out = findViewById(R.id.btn_log_out);



        relativelayout = findViewById(R.id.relativelayout);
        relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, Settings.class);
                startActivity(intent);
                // Finishing here keeps this screen out of the back stack below Settings.
                SettingActivity.this.finish();
            }
        });

       btn_log_out.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               doAsynchronousTask1.cancel();
               settingActivity.loggedin = false;
               // As on the sensors screen, the Login job with code 6 starts on its own thread only
               // while the database service binder is alive. MainActivity is then brought forward
               // with CLEAR_TOP, which finishes this screen if MainActivity is below it in the
               // task.
               if(dbService.isBinderAlive()){
                   loginScheduler = new Login(parentActivity, 6);
                   Thread loginThread = new Thread(loginScheduler);
                   loginThread.start();
               }

               settingActivity.invalidateOptionsMenu();

               Intent intent = new Intent(getApplicationContext(), MainActivity.class);
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent);

           }
       });


    }

    //start the asynchronous task
    public void callAsynchronousTask() {
        // The Handler is created on the calling thread, which is the UI thread from onCreate, so
        // posted runnables run there. The task fires immediately and then every 1000 ms. Logout
        // cancels the task, and onDestroy the Timer.
        final Handler handler = new Handler();
        timer = new Timer();
        doAsynchronousTask1 = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        //executed every sec
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask1, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer also ends its background thread; cancelling only the task would
        // leave that thread waiting.
        timer.cancel();
    }


}
