/*
 * Shows a string resource as scrolling text. A subclass changes only textRes; onCreate reads it
 * after construction, so the override is already in effect.
 */
package com.example.sj.aobo.beginnerappasversion.ui.activity

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.sj.aobo.beginnerappasversion.R

/**
 * Shows the user agreement. PrivacyActivity shows the privacy policy the same way.
 */
open class ContractActivity : AppCompatActivity() {
    protected open val textRes = R.string.contract_text

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Padding in pixels: 48 on each side, whatever the screen density.
        val text = TextView(this).apply { setText(textRes); setPadding(48, 48, 48, 48) }
        setContentView(ScrollView(this).apply { addView(text) })
    }
}

class PrivacyActivity : ContractActivity() {
    override val textRes = R.string.privacy_text
}
