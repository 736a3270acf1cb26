/*
 * Screen that shows the value DeviceUtils.getDeviceUUID returns for this activity in a single text
 * view.
 */
package com.brimemex.framework.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.brimemex.lhj.baidu.R;

public class DeviceIdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupTrueNameView(savedInstanceState);
    }

    // Shows the device UUID in the text view
    protected void setupTrueNameView(Bundle savedInstanceState) {
        // super.onCreate runs here rather than in onCreate, so any override of this method must
        // still call it before setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.anim.wallet_base_show_dialog_anim);
        TextView textView = (TextView) findViewById(R.id.ebpay_true_name_id);
        textView.setText(DeviceUtils.getDeviceUUID(DeviceIdActivity.this));
    }

}
