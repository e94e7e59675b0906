/*
 * Makes the user take a photo and upload it before leaving. Tapping the image asks for the camera
 * permission; when it is granted, a timestamped file in the app's external Pictures folder is
 * exposed through a FileProvider URI and handed to the camera, and once the camera reports success
 * that file becomes photoFile and is shown with Glide. Submit passes photoFile to
 * MyPicViewModel.uploadPhoto. The observer on getUploadResult then finishes with RESULT_OK on
 * success, calls notifyNeedLogin when the response asks for login, or shows the message.
 */
package com.example.sj.aobo.beginnerappasversion.ui.activity;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelLazy;

import com.example.sj.aobo.beginnerappasversion.model.entity.Resp;
import com.example.sj.aobo.beginnerappasversion.ui.common.BaseActivity;
import com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel;
import com.example.sj.aobo.beginnerappasversion.viewmodel.MyPicViewModel;
import com.google.android.material.appbar.MaterialToolbar;

import glide.GlideApp;

import java.io.File;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import util.AppUtil;

public final class MyPicActivity extends BaseActivity {
    private ImageView avatarView;
    private final ActivityResultLauncher<Uri> photoLauncher;
    /**
     * photoFile is the photo shown and uploaded; pendingPhotoFile is the target of the capture in
     * progress, and it is promoted to photoFile only when a capture succeeds.
     */
    private File photoFile;
    private File pendingPhotoFile;
    private View submitView;
    private MaterialToolbar toolbar;
    private final Lazy viewModelLazy = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(MyPicViewModel.class), new MyPicViewModelStoreProducer(this), new MyPicViewModelFactoryProducer(this), new MyPicCreationExtrasProducer(null, this));
    private final ActivityResultLauncher<String> cameraPermissionLauncher;

    public MyPicActivity() {
        // Both launchers are registered in the constructor because registerForActivityResult
        // throws if it is called once the activity has reached the started state.
        this.cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
            @Override
            public final void onActivityResult(Boolean isGranted) {
                MyPicActivity.onCameraPermissionResult(MyPicActivity.this, isGranted);
            }
        });
        this.photoLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultCallback<Boolean>() {
            @Override
            public final void onActivityResult(Boolean done) {
                MyPicActivity.onPhotoTaken(MyPicActivity.this, done);
            }
        });
    }

    private final File createImageFile() {
        File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Each capture gets a fresh name from the current time in milliseconds, so an earlier
        // photo file is not overwritten.
        return new File(externalFilesDir, System.currentTimeMillis() + ".jpg");
    }

    private static final void onCameraClicked(MyPicActivity activity, View v) {
        // The camera is started only from the permission callback, never directly from this tap.
        activity.cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
    }

    private static final void onSubmitClicked(MyPicActivity activity, View v) {
        File file = activity.photoFile;
        // A null photoFile means no capture has succeeded yet, so submit shows a toast instead of
        // uploading.
        if (file != null) {
            activity.getViewModel().uploadPhoto(file);
        } else {
            AppUtil.showToast("证照不能为空");
        }
    }

    private static final void dispatchResult(Function1 observer, Object value) {
        observer.invoke(value);
    }

    private static final void onCameraPermissionResult(MyPicActivity activity, boolean isGranted) {
        if (isGranted) {
            File imageFile = activity.createImageFile();
            if (!imageFile.exists()) {
                imageFile.getParentFile().mkdir();
            }
            // The authority must match a FileProvider declared for the app or getUriForFile
            // throws; the camera app writes the image through this content URI.
            Uri photoUri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.example.sj.aobo.beginnerappasversion.fileProvider", imageFile);
            // The camera result comes in a later callback, so pendingPhotoFile is already set when
            // onPhotoTaken reads it, even though it is assigned after launch.
            activity.photoLauncher.launch(photoUri);
            // Kept until the camera reports a photo, so a cancelled capture leaves the last one.
            activity.pendingPhotoFile = imageFile;
            return;
        }
        Toast.makeText(activity.getApplicationContext(), "请开放相机权限", Toast.LENGTH_SHORT).show();
    }

    private static final void onPhotoTaken(MyPicActivity activity, boolean done) {
        // false means the capture was cancelled or failed, and the preview and upload are left as they were.
        if (done) {
            activity.photoFile = activity.pendingPhotoFile;
            GlideApp.with(activity).load(activity.photoFile).into(activity.avatarView);
        }
    }

    // Leaving is blocked until the photo has been uploaded
    @Override
    public void onBackPressed() {
        // super is not called, so back only shows the toast; the screen closes only through finish
        // after a successful upload.
        AppUtil.showToast("请完成证件照上传");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.example.sj.aobo.beginnerappasversion.R.layout.activity_my_pic);
        this.toolbar = findViewById(com.example.sj.aobo.beginnerappasversion.R.id.toolbar);
        this.avatarView = findViewById(com.example.sj.aobo.beginnerappasversion.R.id.iv_avatar);
        this.submitView = findViewById(com.example.sj.aobo.beginnerappasversion.R.id.tv_submit);
        // Removing the navigation icon leaves the toolbar with no way back either.
        this.toolbar.setNavigationIcon(null);
        this.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MyPicActivity.onCameraClicked(MyPicActivity.this, view);
            }
        });
        this.submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                MyPicActivity.onSubmitClicked(MyPicActivity.this, clicked);
            }
        });
        final class ResultObserver extends Lambda implements Function1 {
            public void invoke(Resp<Object> res) {
                // Success is checked before isNeedLogin, so a response that is both successful and
                // marked as needing login is handled as a success.
                if (res.isSuccess()) {
                    // RESULT_OK tells the caller the upload succeeded.
                    Toast.makeText(MyPicActivity.this.getApplicationContext(), res.getResMsg(), Toast.LENGTH_SHORT).show();
                    MyPicActivity.this.setResult(RESULT_OK);
                    MyPicActivity.this.finish();
                } else if (res.isNeedLogin()) {
                    // This branch hands the login request to the view model and does not finish
                    // the activity.
                    MyPicActivity.viewModelOf(MyPicActivity.this).notifyNeedLogin();
                } else {
                    AppUtil.showToast(res.getResMsg());
                }
            }

            ResultObserver() {
                super(1);
            }

            @Override
            public Object invoke(Object object) {
                invoke((Resp<Object>) object);
                return Unit.INSTANCE;
            }
        }
        Function1 resultObserver = new ResultObserver();
        // Registered once per onCreate with this activity as owner, so results stop arriving after
        // it is destroyed.
        getViewModel().getUploadResult().observe(this, value -> MyPicActivity.dispatchResult(resultObserver, value));
    }

    public static final MyPicViewModel viewModelOf(MyPicActivity myPicActivity) {
        return myPicActivity.getViewModel();
    }

    private final MyPicViewModel getViewModel() {
        return (MyPicViewModel) this.viewModelLazy.getValue();
    }

    /**
     * Gives BaseActivity the same MyPicViewModel instance, resolving the lazy if it has not been
     * resolved yet.
     */
    @Override
    public BaseViewModel getBaseViewModel() {
        return getViewModel();
    }
}
