/*
 * Shows one screen built only from the activity_test_tab layout, adding no listeners, state or
 * data loading of its own.
 */
package com.mellezo.ejianli.ui.personnel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mellezo.R;

public class TestTabActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_tab);
    }
}
