/*
 * Validates the two fields and asks LoginViewModel to log in. On the posted answer it stores the
 * user, then routes to the study screen, with a detour through the photo screen when needed.
 * Register, password reset and admin login are opened from here. Only registration returns data,
 * the new id for the ID field.
 */
package com.example.sj.aobo.beginnerappasversion.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import base.BaseAppActivity;

import com.example.sj.aobo.beginnerappasversion.R;
import com.example.sj.aobo.beginnerappasversion.model.entity.Resp;
import com.example.sj.aobo.beginnerappasversion.model.entity.User;
import com.example.sj.aobo.beginnerappasversion.viewmodel.LoginViewModel;

import kotlin.text.StringsKt;

import util.AppUtil;

/**
 * Student login. A student with no ID photo on file uploads one before the study screen opens.
 */
public final class LoginActivity extends BaseAppActivity {
    private LoginViewModel viewModel;
    private TextView idInput;
    private TextView passwordInput;

    /**
     * A registration that returns RESULT_OK fills in the new student's ID number.
     */
    private final ActivityResultLauncher<Intent> registerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    idInput.setText(result.getData().getStringExtra("id"));
                }
            });
    /**
     * The study screen opens only when the photo screen returns RESULT_OK. Any other result leaves
     * the student here, with the login already saved.
     */
    private final ActivityResultLauncher<Intent> photoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    goToStudy();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        idInput = findViewById(R.id.ed_id);
        passwordInput = findViewById(R.id.ed_password);
        // The view model outlives rotation, so an answer posted while the screen is recreated
        // still arrives.
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        findViewById(R.id.btn_login).setOnClickListener(v -> submitLogin());
        findViewById(R.id.btn_register).setOnClickListener(v -> registerLauncher.launch(new Intent(this, RegisterActivity.class)));
        findViewById(R.id.btn_password).setOnClickListener(v -> startActivity(new Intent(this, PasswordActivity.class)));
        findViewById(R.id.btn_admin).setOnClickListener(v -> startActivity(new Intent(this, LoginAdminActivity.class)));
        // LiveData gives the latest answer to each new observer, so after recreation onLoginResult
        // runs again with it.
        viewModel.getLoginResult().observe(this, this::onLoginResult);
    }

    private void submitLogin() {
        String idNo = idInput.getText().toString();
        // isBlank refuses whitespace-only input such as "   ". A non-blank id is sent as typed,
        // spaces included.
        if (StringsKt.isBlank(idNo)) {
            AppUtil.showToast("请输入证件号码");
            return;
        }
        String password = passwordInput.getText().toString();
        // The password is checked only after the id passes, so at most one toast shows per tap.
        if (StringsKt.isBlank(password)) {
            AppUtil.showToast("请输入密码");
        } else {
            viewModel.login(idNo, password);
        }
    }

    private void onLoginResult(Resp<User> resp) {
        // Network failures (resCode -1), HTTP errors and 401 answers all end here with their
        // message. Login has no separate need-login handling.
        if (!resp.isSuccess()) {
            AppUtil.showToast(resp.getResMsg());
            return;
        }
        User user = resp.getResult();
        // Saved before routing, so the token is in place for the photo upload or the study calls
        // that follow.
        viewModel.saveUser(user);
        if (user.getHasPhoto()) {
            goToStudy();
        } else {
            photoLauncher.launch(new Intent(this, MyPicActivity.class));
        }
    }

    private void goToStudy() {
        startActivity(new Intent(this, StudyDetailActivity.class));
        // Finished so that Back from the study screen leaves the app instead of returning to
        // login.
        finish();
    }
}
