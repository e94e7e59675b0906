/*
 * Encodes the pay link into a 480×480 module matrix, turns it into a bitmap and shows it as the
 * whole screen.
 */
package com.example.sj.aobo.beginnerappasversion.ui.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Shows the registration's pay link ("qr") as a QR code to scan and pay.
 */
class GenPayQRActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val matrix = QRCodeWriter().encode(intent.getStringExtra("qr"), BarcodeFormat.QR_CODE, 480, 480)
        // Row-major fill: index it maps to column it % width and row it / width. With width 480,
        // index 481 is (1, 1).
        val pixels = IntArray(matrix.width * matrix.height) {
            if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE
        }
        val qr = Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        setContentView(ImageView(this).apply { setImageBitmap(qr) })
    }
}
