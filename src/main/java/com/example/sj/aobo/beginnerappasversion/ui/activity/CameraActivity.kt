package com.example.sj.aobo.beginnerappasversion.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File

/**
 * Takes one photo with the camera into a new file of the app's Pictures folder and returns that
 * File as "avatar".
 */
class CameraActivity : AppCompatActivity() {
    private lateinit var photo: File
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { done ->
        if (done) setResult(RESULT_OK, Intent().putExtra("avatar", photo))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photo = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "${System.currentTimeMillis()}.jpg")
        photo.parentFile?.mkdirs()
        takePicture.launch(FileProvider.getUriForFile(this, "$packageName.fileProvider", photo))
    }
}
