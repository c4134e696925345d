/*
 * Collects a handwritten signature on a pad, writes it as a white-backed JPEG into the app's
 * external documents folder, and hands the file's path back to the calling screen. onCreate reads
 * the caller's request code, styles the toolbar and buttons, and installs a pad listener that
 * keeps hasSignature and the buttons' enabled state in step with the pad. Submitting calls
 * saveSignatureBitmap, which sets signatureUri through saveBitmapAsJpeg and broadcasts a media
 * scan. After that, returnResult replies with RESULT_OK, the path and the same request code, then
 * finishes; if saving fails, a toast is shown and the screen stays open.
 */
package com.cybenex.interactions.NewInteraction.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import app.interaction.InteractionViewModel;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.cybenex.base.BaseActivity;
import com.cybenex.util.Utilities;

import theme.ThemeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import styling.ButtonStyler;

import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

public class SignatureActivity extends BaseActivity<InteractionViewModel> {

    public SignaturePad signaturePad;
    public Button signButton, clearButton;
    public TextView signatureLabel;
    public Toolbar toolbar6;
    /**
     * Set only by saveBitmapAsJpeg after the JPEG is written; returnResult adds its path only when
     * it is non-null.
     */
    public Uri signatureUri;
    /**
     * Follows the pad through the listener below and is the only gate checked by onSubmitClicked.
     */
    public boolean hasSignature;

    /**
     * Sent back unchanged in the result so the caller can match the reply; stays 0
     * (RESULT_CANCELED) when the intent carries no such extra.
     */
    public int requestCode = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure here is only printed, so the screen still opens with requestCode left at 0.
        try {
            readRequestCode();
        } catch (Exception e) {
            e.printStackTrace();
        }


        setRefreshEnabled(false);
        ThemeHelper.setupWindow(this);

        toolbar6        = findViewById(IdRes.app_bar);
        signaturePad    = findViewById(IdRes.signature_pad);
        signButton      = findViewById(IdRes.btnClickToSign);
        clearButton     = findViewById(IdRes.btnClear);
        signatureLabel  = findViewById(IdRes.tvSignatureLabel);

        ButtonStyler.setUpToolbar(this, toolbar6, getString(AppStrings.signature));
        ButtonStyler.styleButton(signButton,ButtonStyler.getPrimaryColor(this),ButtonStyler.getSecondaryColor(this));
        ButtonStyler.styleButton(clearButton,ButtonStyler.getPrimaryColor(this));
        // On a near-white primary color the clear button gets the same two-color styling as the
        // sign button instead of the single-color one.
        if (Utilities.isTooCloseToWhiteButtonBg(ButtonStyler.getPrimaryColor(this))){
            ButtonStyler.styleButton(clearButton,ButtonStyler.getPrimaryColor(this),ButtonStyler.getSecondaryColor(this));
        }

        // onSigned enables both buttons and onClear disables them, so the buttons and hasSignature
        // change together with the pad.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {
                signButton.setEnabled(true);
                clearButton.setEnabled(true);
                hasSignature = true;
            }

            @Override
            public void onClear() {
                hasSignature = false;
                signButton.setEnabled(false);
                clearButton.setEnabled(false);
            }

            @Override
            public void onStartSigning() {

            }
        });

        clearButton.setOnClickListener(this::onClearClicked);
        signButton.setOnClickListener(this::onSubmitClicked);
    }

    private void readRequestCode() throws Exception {
        if (getIntent() != null) {
            requestCode = getIntent().getIntExtra("activity_result_request_code", RESULT_CANCELED);
        }
    }


    @Override
    public void onReconnected() {

    }

    @Override
    public Class<InteractionViewModel> getViewModelClass() {
        return InteractionViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean saveSignatureBitmap(Bitmap signatureBitmap) {
        try {
            // The folder sits under the app-specific external Documents directory; mkdirs' result
            // is not checked, and if creation fails the FileOutputStream later throws an
            // IOException, which makes this method return false.
            File docsDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "he_signature");
            if (!docsDir.exists()) {
                docsDir.mkdirs();
            }
            // The name comes from the current millisecond count, e.g. 12345 gives
            // Signature_12345.jpg, so repeated saves usually get distinct files.
            String filename = String.format("Signature_%d.jpg", System.currentTimeMillis());

            String outputUri = docsDir.getAbsolutePath() + "/" + filename;
            File photo = new File(outputUri);

            saveBitmapAsJpeg(signatureBitmap, photo);

            // Notify the system
            scanMediaFile(photo);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after the superclass fills it drops all saved state, so a recreated
        // screen restores no view state.
        outState.clear();
    }

    public final void onClearClicked(View v) {
        signaturePad.clear();
    }


    /**
     * Saves first and returns a result only when the write succeeded, so a reply never refers to a
     * missing file.
     */
    public final void onSubmitClicked(View v) {
        if (hasSignature) {
            // When saving fails, only the error message is shown and no result is returned.
            if (!saveSignatureBitmap(signaturePad.getSignatureBitmap())) {
                Toast.makeText(this, getString(AppStrings.signature_store_error), Toast.LENGTH_SHORT).show();
                return;
            }
            returnResult();
        } else {
            Toast.makeText(this, getString(AppStrings.please_sign_first_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setLoadingState(boolean loading) {

    }

    @Override
    public boolean isContentShown() {
        return false;
    }

    @Override
    public void onRetry() {

    }
    /**
     * The copy has the pad's size; drawing it over a white fill means transparent areas are
     * written as white in the alpha-less JPEG.
     */
    public void saveBitmapAsJpeg(Bitmap signatureBitmap, File photo) throws IOException {
        // Create the new bitmap with white background
        Bitmap newBitmap = Bitmap.createBitmap(
                signatureBitmap.getWidth(),
                signatureBitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);  // white background, JPEG has no alpha channel
        canvas.drawBitmap(signatureBitmap, 0, 0, null);

        // Save to file
        FileOutputStream fos = new FileOutputStream(photo);

        // Compress as JPEG (quality 80)
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);

        fos.close();
        // A file Uri, so its getPath in returnResult is the absolute path built in
        // saveSignatureBitmap.
        signatureUri = Uri.fromFile(photo);
        Utilities.e("PhotoUri", signatureUri.toString());

    }
    /**
     * Asks the system media scanner to index the new file by broadcasting its file Uri.
     */
    public final void scanMediaFile(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        sendBroadcast(mediaScanIntent);
    }

    /**
     * The sign_url extra is omitted if no file was saved; the reply is always RESULT_OK and then
     * the screen closes.
     */
    public final void returnResult() {

        Intent returnIntent = new Intent();
        if (signatureUri != null)
            returnIntent.putExtra("sign_url",signatureUri.getPath());

        returnIntent.putExtra(
                "activity_result_request_code",
                requestCode
        );
        setResult(Activity.RESULT_OK,returnIntent);
        finish();


    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_signature;
    }

    @Override
    public void onConnectionRestored() {

    }
}
