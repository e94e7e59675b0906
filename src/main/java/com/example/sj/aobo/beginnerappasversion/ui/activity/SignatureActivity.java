/*
 * Captures a handwritten signature on a SignaturePad, uploads it as a bitmap and finishes with
 * RESULT_OK. onCreate binds the pad and the clear and submit buttons. The pad's OnSignedListener
 * enables both buttons once the pad reports a signature and disables them when it reports a clear.
 * Submitting an empty pad only shows a toast. Otherwise saveSignature hands the bitmap to a
 * SignatureUploader obtained from Koin before the result is set.
 */
package com.example.sj.aobo.beginnerappasversion.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.example.sj.aobo.beginnerappasversion.R;

import util.AppUtil;

import n5.SignatureUploader;

import org.koin.java.KoinJavaComponent;

import com.github.gcacace.signaturepad.views.SignaturePad;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class SignatureActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * These are fields so the listener callbacks, which run after onCreate, can toggle them. They
     * stay null until onCreate assigns them.
     */
    private View clearButton;
    private View submitButton;

    /**
     * Only empties the pad held in the shared ObjectRef. This method does not touch the buttons
     * itself.
     */
    private static final void clearSignature(ObjectRef signature, View view) {
        Intrinsics.checkNotNullParameter(signature, "$signature");
        ((SignaturePad) signature.element).clear();
    }

    private static final void submitSignature(ObjectRef signature, SignatureActivity activity, View view) {
        Intrinsics.checkNotNullParameter(signature, "$signature");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // When isEmpty() is true, a toast is shown and the activity stays open with no result set.
        if (((SignaturePad) signature.element).isEmpty()) {
            AppUtil.showToast("签名不能为空");
            return;
        }

        Bitmap signatureBitmap = ((SignaturePad) signature.element).getSignatureBitmap();
        Intrinsics.checkNotNullExpressionValue(signatureBitmap, "signature.signatureBitmap");
        // upload has returned before RESULT_OK is set and the activity finishes.
        activity.saveSignature(signatureBitmap);
        // The result is set before finish() so the caller receives RESULT_OK.
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    private final void saveSignature(Bitmap bitmap) {
        // The uploader is looked up from Koin on every save rather than kept in a field. Koin must
        // have a SignatureUploader definition, or this call throws.
        SignatureUploader signatureUploader = KoinJavaComponent.get(SignatureUploader.class);
        signatureUploader.upload(bitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_signature);
        // Wrapping the pad in an ObjectRef gives the click lambdas and the static handlers one
        // shared reference to it.
        final ObjectRef signature = new ObjectRef();
        signature.element = this.findViewById(R.id.signature);

        clearButton = findViewById(R.id.btn_clear);
        submitButton = findViewById(R.id.btn_submit);

        ((SignaturePad) signature.element).setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onClear() {
                Intrinsics.checkNotNull(clearButton);
                clearButton.setEnabled(false);
                Intrinsics.checkNotNull(submitButton);
                submitButton.setEnabled(false);
            }

            @Override
            public void onSigned() {
                Intrinsics.checkNotNull(clearButton);
                clearButton.setEnabled(true);
                Intrinsics.checkNotNull(submitButton);
                submitButton.setEnabled(true);
            }

            @Override
            public void onStartSigning() {
            }
        });

        // Both buttons must exist in activity_signature, or checkNotNull throws here.
        Intrinsics.checkNotNull(clearButton);
        clearButton.setOnClickListener((view) -> clearSignature(signature, view));
        Intrinsics.checkNotNull(submitButton);
        submitButton.setOnClickListener((view) -> submitSignature(signature, this, view));
    }
}
