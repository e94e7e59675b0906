/*
 * Works as a one-field form opened for a result. Backing out without submitting leaves the result
 * RESULT_CANCELED with no data, so the caller keeps its old address.
 */
package com.example.sj.aobo.beginnerappasversion.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.example.sj.aobo.beginnerappasversion.R

/**
 * Edits the address passed as "addr" and returns it under the same name.
 */
class AddressActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        val address = findViewById<EditText>(R.id.ed_address)
        // A missing "addr" extra gives null, which TextView shows as an empty field.
        address.setText(intent.getStringExtra("addr"))
        findViewById<View>(R.id.btn_submit).setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra("addr", address.text.toString()))
            finish()
        }
    }
}
