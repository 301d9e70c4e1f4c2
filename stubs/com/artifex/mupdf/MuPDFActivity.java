// Stands in for the app's MuPDF viewer with signing (com.artifex.mupdf.MuPDFActivity): shows the PDF's name and size, no rendering.
package com.artifex.mupdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevio.view.DragScaleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extras: "path" (local PDF file), "pdf_name" (shown name, else the file name), "is_executer" ("0" = view only).
 * Otherwise (signing) a "完成" button ends with RESULT_OK and extra "path" (the same file: nothing is stamped on it).
 */
public class MuPDFActivity extends Activity {

    /** Signature overlays placed on the page, and the view that holds them. */
    public static List<DragScaleView> signList = new ArrayList<DragScaleView>();
    public static LinearLayout signView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String path = intent.getData() != null ? intent.getData().getPath() : intent.getStringExtra("path");
        File file = new File(path);
        String name = intent.getStringExtra("pdf_name");
        if (name == null) {
            name = file.getName();
        }

        signList.clear();
        signView = new LinearLayout(this);
        signView.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(this);
        tv.setText(file.exists() ? name + "\n" + Formatter.formatFileSize(this, file.length()) : name + "\n文件不存在");
        signView.addView(tv);
        if (!"0".equals(intent.getStringExtra("is_executer"))) {
            Button done = new Button(this);
            done.setText("完成");
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK, new Intent().putExtra("path", path));
                    finish();
                }
            });
            signView.addView(done);
        }
        setContentView(signView);
    }
}
