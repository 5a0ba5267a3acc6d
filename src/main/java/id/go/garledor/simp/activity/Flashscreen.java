/*
 * Shows a splash screen with the app version and build, waits about one second on a background
 * thread, then opens Main and finishes itself. The timer thread hands the screen switch back to
 * the UI thread through a Handler. onDestroy clears nextPage while that thread is still running,
 * so a splash destroyed early does not launch Main.
 */
package id.go.garledor.simp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import id.go.garledor.simp.App;
import id.go.garledor.simp.R;
import id.go.garledor.simp.utils.General;

public class Flashscreen extends AppCompatActivity {
    /**
     * Splash duration in milliseconds, counted in 100 ms sleeps, so a value that is not a multiple
     * of 100 rounds up to the next step (1050 waits 1100).
     */
    int welcomeScreenDisplay = 1000; //1 sec
    private Thread welcomeThread;
    /**
     * Written on the UI thread in onDestroy and read on the timer thread, hence volatile.
     */
    private volatile boolean nextPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        General.changeStatusBar(this, Color.BLACK);
        setContentView(R.layout.activity_splashscreen);

        TextView versiTextView = findViewById(R.id.lbVersion);
        versiTextView.setText(General.fromHtml("<b>Mobile App v." + App.getAppVersion() + "</b> - Build " + App.getAppBuild() ));

        delayScreen();
    }


    private void delayScreen(){
        // Created on the UI thread, so the Runnable posted from the timer thread runs
        // startActivity and finish on the UI thread.
        final Handler handler = new Handler();
        welcomeThread = new Thread(){
            @Override
            public void run() {
                try{
                    super.run();
                    int wait = 0;
                    while(wait < welcomeScreenDisplay){
                        sleep(100);
                        wait += 100;
                    }
                }
                catch (Exception e){
                    // An interrupted sleep ends up here, and the finally block still decides
                    // whether to open Main.
                    System.out.println("EXc=" + e);
                }
                finally {
                    // Open the main screen unless the splash was destroyed meanwhile
                    if (nextPage) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(App.context, Main.class);
                                // SINGLE_TOP reuses a Main that is already at the top of the task
                                // instead of stacking a second one.
                                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(i);
                                finish();
                            }
                        });
                    }
                }
            }
        };
        welcomeThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // nextPage is cleared only while the timer is still alive, which keeps its finally block
        // from posting the switch.
        if((welcomeThread !=null) && welcomeThread.isAlive())
            nextPage = false;
    }
}
