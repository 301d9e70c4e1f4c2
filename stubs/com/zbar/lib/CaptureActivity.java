// Stands in for the ZBar QR scanner (com.zbar.lib.CaptureActivity); result: RESULT_OK with the scanned text in extra "result" (AddFriend starts it with startActivity and reads no result).
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/** No camera here: shows a line of text; back ends it with RESULT_CANCELED. */
public class CaptureActivity extends Activity {

    private TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv = new TextView(this);
        tv.setText("将二维码放入框内，即可自动扫描");
        setContentView(tv);
    }

    /** Where the decoder hands over the scanned text. */
    public void handleDecode(String result) {
        tv.setText(result);
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }
}
