/*
 * Shows a dialog-style prompt asking the user to grant a permission. Tapping its settings text
 * opens the accessibility-permission activity and closes this prompt, while the close button only
 * closes it. The static start method launches it from a fragment.
 */
package com.daltedex.battery.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltedex.battery.R;
import com.daltedex.permission.accessibilitypermission.AccessibilityPermissionProcessHaiLaiDianActivity;

public class DialogPremissionActivity extends Activity implements View.OnClickListener {
    private String TAG=getClass().getSimpleName();
    TextView text_setting  ;
TextView repair_icon;
    ImageButton image_off;
    public static void start(Fragment fragment){
        Intent intent=new Intent(fragment.getContext(),DialogPremissionActivity.class);
        fragment.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_get_premission);
    initView();
    }

    private void initView() {
        text_setting = (TextView) findViewById(R.id.text_setting);
        repair_icon= (TextView) findViewById(R.id.repair_icon);
        image_off= (ImageButton) findViewById(R.id.image_off);
        image_off.setOnClickListener(this);
        text_setting.setOnClickListener(this);
        // The icon view uses a font loaded from assets, so the single character set below is drawn
        // as a glyph of that font.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "fonts/permission_icon.ttf");
        repair_icon.setTypeface(iconfont);
        repair_icon.setText("l");
    }

    @Override
    public void onClick(View v) {
    if(v.getId()==R.id.text_setting){
        AccessibilityPermissionProcessHaiLaiDianActivity.start(this);
        finish();
    }else if(v.getId()==R.id.image_off){
        finish();
    }
    }
}
