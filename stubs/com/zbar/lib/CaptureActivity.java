// Stands in for the ZBar QR scanner (com.zbar.lib.CaptureActivity); the decoded text opens the screen it is for (AddFriend starts it with startActivity and reads no result).
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mellezo.ejianli.addresslist.PersonDetail;
import com.mellezo.ejianli.ui.ScanLogin;
import com.mellezo.util.DesUtils;

/** No camera here: shows a line of text; back ends it with RESULT_CANCELED. */
public class CaptureActivity extends Activity {

    /** What a personal QR card holds before the DES-encrypted user id (PersonDetail, MyPager). */
    private static final String CARD_LINK = "http://www.qrlink.example/show/";

    private TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv = new TextView(this);
        tv.setText("将二维码放入框内，即可自动扫描");
        setContentView(tv);
    }

    /**
     * Where the decoder hands over the scanned text: a personal card opens that person's details,
     * any other code is a PC login's uuid for ScanLogin.
     */
    public void handleDecode(String result) {
        tv.setText(result);
        Intent next;
        if (result.startsWith(CARD_LINK)) {
            next = new Intent(this, PersonDetail.class);
            next.putExtra("otherUserId", DesUtils.decryptDES(result.substring(CARD_LINK.length()), "CHANGEME"));
            next.putExtra("card_id", "1");
        } else {
            next = new Intent(this, ScanLogin.class);
            next.putExtra("uuid", result);
        }
        startActivity(next);
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }
}
