/*
 * Shows a dialog-style prompt that offers to turn Wi-Fi off. Tapping the confirm text records a
 * stat event, asks NetworkManager to disable Wi-Fi and closes the prompt; the close button only
 * closes it.
 */
package com.daltedex.battery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltedex.battery.R;
import com.daltedex.battery.utils.NetworkManager;
import com.daltedex.smartdialer.usage.StatRecorder;

public class DialogSureActivity extends Activity implements View.OnClickListener {
    private String TAG=getClass().getSimpleName();
    TextView text_repair_right_off;
    ImageButton  image_off;
    public static void start(Activity activity){
        Intent intent=new Intent(activity,DialogSureActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_off_network);
        initView();
    }

    private void initView() {
        text_repair_right_off = (TextView) findViewById(R.id.text_repair_right_off);
        image_off= (ImageButton) findViewById(R.id.image_off);
        text_repair_right_off.setOnClickListener(this);
        image_off.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.text_repair_right_off){
            StatRecorder.record("path_matrix_battery", "key_close_wifi", "1");
            // Any exception from the toggle is only printed, so the prompt still finishes after
            // recording the event even if Wi-Fi stays on.
            try {
                NetworkManager.toggleWiFi(this,false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }else  if(v.getId()==R.id.image_off){
            finish();
        }
    }
}
