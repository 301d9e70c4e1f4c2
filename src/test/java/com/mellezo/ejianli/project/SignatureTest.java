/*
 * Covers signatures: drawing one on the pad from the my page and uploading it, using the stored
 * signature for a template, and drawing a fresh one for a template. Each path ends in a PNG,
 * recognised by the letters PNG at bytes 1 to 3 of its content, found either in server.Store's
 * files or in the file handed back as the path extra. Steps.draw feeds a four-point touch stroke
 * into whichever view serves as the pad.
 */
package com.mellezo.ejianli.project;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.ui.AutographNetActivity;
import com.mellezo.ejianli.ui.BaseSignatureActivity;
import com.mellezo.ejianli.ui.BaseSignatureManageActivity;
import com.mellezo.ejianli.ui.LookAutographNetActivity;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My electronic signature, and signing with a drawn or the stored one. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    /** With no signature yet, "my signature" opens the pad; the drawing is uploaded and shown. */
    @Test
    public void drawAndUploadMySignature() throws Exception {
        // Login's started Intent is followed to open MainActivity, whose pager gets its adapter
        // later, hence the wait.
        final MainActivity main = (MainActivity) AppTest.follow(Steps.login(Steps.APPLICANT, null));
        final ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        main.findViewById(R.id.rl_my).performClick();
        // Page 4 of the main pager is the my page once rl_my is tapped.
        View my = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(4).getView();
        my.findViewById(R.id.rl_autograph_mypager).performClick();
        AutographNetActivity pad = (AutographNetActivity) AppTest.follow(Steps.started(main, AutographNetActivity.class));
        // iv_red is tapped before the stroke is drawn.
        pad.findViewById(R.id.iv_red).performClick();
        Steps.draw(pad.findViewById(R.id.ty_content));
        pad.findViewById(R.id.iv_submit).performClick();
        // Submitting starts the signature viewer and finishes the pad.
        Intent look = Steps.started(pad, LookAutographNetActivity.class);
        assertTrue(pad.isFinishing());
        assertEquals("上传成功", AppTest.toast());
        // The uploaded URL is stored on user 101 and mirrored in preferences under
        // SpUtils.SIGNATURE.
        String url = Steps.stored("users", "user_id", 101).get("signature").getAsString();
        assertEquals(url, SpUtils.getInstance(RuntimeEnvironment.getApplication()).get(SpUtils.SIGNATURE, null));
        // The store keys files by the part of the URL after the /rqjlzs/ segment.
        byte[] png = server.Store.files.get(url.substring(url.indexOf("/rqjlzs/") + "/rqjlzs/".length()));
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));

        final LookAutographNetActivity shown = (LookAutographNetActivity) AppTest.follow(look);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The viewer is done once the image view has been widened to the screen width.
                return shown.findViewById(R.id.iv_auth).getLayoutParams().width == Util.getScreenWidth(shown);
            }
        });
    }

    /** Signing with the stored signature hands its downloaded copy to the caller. */
    @Test
    public void signWithTheStoredSignature() throws Exception {
        Steps.login(Steps.SIGNER, null);
        BaseSignatureActivity sign = AppTest.open(BaseSignatureActivity.class, new Intent().putExtra("template_id", "7"));
        sign.findViewById(R.id.tv_use_allread_exsit_base_signature).performClick();
        Intent started = AppTest.nextStarted(sign);
        final BaseSignatureManageActivity stored = (BaseSignatureManageActivity) AppTest.follow(started);
        // The wait is needed because right1 falls back to frame_right1_icon while the text is
        // hidden.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored.findViewById(R.id.frame_right1_text).getVisibility() == View.VISIBLE;
            }
        });
        Steps.right1(stored);
        AppTest.handBack(sign, started, stored);
        assertTrue(sign.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        // The path extra names a local copy of the stored signature.
        File copy = new File(shadowOf(sign).getResultIntent().getStringExtra("path"));
        assertEquals("PNG", new String(Files.readAllBytes(copy.toPath()), 1, 3, StandardCharsets.US_ASCII));
    }

    /** Signing with a drawing: an empty pad is refused; a drawing is saved and handed back. */
    @Test
    public void signWithANewDrawing() {
        // No login is needed for drawing a signature.
        AppTest.fresh();
        BaseSignatureActivity sign = AppTest.open(BaseSignatureActivity.class, new Intent().putExtra("template_id", "8"));
        // right2 confirms. With nothing drawn, it is refused with a toast.
        Steps.right2(sign);
        assertEquals("当前没有签名内容", AppTest.toast());
        Steps.draw(sign.findViewById(R.id.tuyaview_base_signature));
        Steps.right2(sign);
        assertTrue(sign.isFinishing());
        File png = new File(shadowOf(sign).getResultIntent().getStringExtra("path"));
        // The saved name joins signatureImg, the template_id 8 and .png.
        assertEquals("signatureImg8.png", png.getName());
        assertTrue(png.length() > 0);
    }
}
