/*
 * Shows a training-hours record form, lets the student add a handwritten signature, and submits a
 * snapshot of the whole form. onCreate binds every view, registers observers on the
 * TrainRecordViewModel, and then calls loadTrainRecord. Either record observer fills the personal
 * fields, checks the licence-class box, and loads the coach, auditor, school-admin and seal images
 * into the A1 or A4 section. It also points signatureCallback at that section's student signature
 * view. SignatureActivity returns through onActivityResult, which sets signatureSaved and shows
 * the view model's bitmap. Submit checks the images and the flag, renders the table to a bitmap
 * and hands it to viewModel.submit.
 */
package com.example.sj.aobo.beginnerappasversion.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.example.sj.aobo.beginnerappasversion.R
import com.example.sj.aobo.beginnerappasversion.viewmodel.TrainRecordViewModel
import image.ImageLoader
import log.Logger
import util.AppUtil
import java.util.Date
import java.util.Locale

/**
 * 学时记录表
 */
class TrainRecordActivity : AppCompatActivity() {

    private var nameView: TextView? = null//姓名
    private var sexView: TextView? = null//性别
    private var idView: TextView? = null//身份证
    private var dateView: TextView? = null//登记日期
    private var avatarView: ImageView? = null//头像显示
    private var locationView: TextView? = null//住所地址
    private var phoneView: TextView? = null//学员电话
    private var stateView1: TextView? = null//学时状态
    private var studentDateView1: TextView? = null//学生签字日期
    private var teacherDateView1: TextView? = null//教练签字日期
    private var checkerDateView1: TextView? = null//考核员签字日期
    private var organDateView1: TextView? = null//机构签字日期

    private var studentSigView1: ImageView? = null//学员签名显示
    private var stateView4: TextView? = null//学时状态
    private var studentDateView4: TextView? = null//学生签字日期
    private var teacherDateView4: TextView? = null//教练签字日期
    private var checkerDateView4: TextView? = null//考核员签字日期
    private var organDateView4: TextView? = null//机构日期

    private var studentSigView4: ImageView? = null//学员签名显示
    private var tableLayout: LinearLayout? = null//表格布局

    // A1, A4
    private var teacherSigView1: ImageView? = null//教练签字显示
    private var checkerSigView1: ImageView? = null//考核员签字显示
    private var organSigView1: ImageView? = null//机构负责人签字显示
    private var organView1: ImageView? = null//机构盖章

    private var teacherSigView4: ImageView? = null//教练签字显示
    private var checkerSigView4: ImageView? = null//考核员签字显示
    private var organSigView4: ImageView? = null//机构负责人签字显示
    private var organView4: ImageView? = null//机构盖章

    /**
     * Set to true only in onActivityResult, after SignatureActivity returns RESULT_OK, and never
     * reset. Submit refuses to capture the form while it is false.
     */
    private var signatureSaved: Boolean = false//已从签名页返回的标识
    /**
     * Assigned only by the trainRecord observer. The submit handler reads the user type from
     * viewModel.user instead.
     */
    private var userType: String? = null//用户类型

    /**
     * Stays null until a record observer picks the A1 or A4 student signature view. A signature
     * returned before then is not shown, because it is invoked with a safe call.
     */
    private var signatureCallback: ((Bitmap) -> Unit)? = null//联动签字更新

    /**
     * Renders the view into a new bitmap at its current measured size, so it only works after
     * layout has run. Bitmap.createBitmap throws if either size is zero. RGB_565 uses 2 bytes per
     * pixel with no alpha, so a 1080×2000 view needs 1080×2000×2 = 4,320,000 bytes.
     */
    private fun captureView(view: View): Bitmap {
        val width = view.measuredWidth
        val height = view.measuredHeight
        Logger.debug("copyByCanvas: width=%d,height=%d", width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        val start = System.currentTimeMillis()
        view.draw(canvas)
        Logger.debug("cost->%d ms", (System.currentTimeMillis() - start))
        canvas.save()
        return bitmap
    }

    /**
     * java.util.Date stores the year as an offset from 1900 and the month from 0, hence the +1900
     * and +1. A month field of 0 prints as 1.
     */
    private fun formatCurrentDate(): String {
        val date = Date()
        return String.format(Locale.CHINA, "%d年%d月%d日", date.year + 1900, date.month + 1, date.date)
    }

    private val viewModel by viewModels<TrainRecordViewModel>()

    /**
     * Checks only the box matching the code and never unchecks the others. Any code not listed,
     * including lowercase variants, leaves every box as it was.
     */
    private fun checkDriverCheckbox(driverType: String) {
        when (driverType) {
            "D" -> findViewById<CheckedTextView>(R.id.cb_d).isChecked = true
            "E" -> findViewById<CheckedTextView>(R.id.cb_e).isChecked = true
            "F" -> findViewById<CheckedTextView>(R.id.cb_f).isChecked = true
            "A1" -> findViewById<CheckedTextView>(R.id.cb_a1).isChecked = true
            "A2" -> findViewById<CheckedTextView>(R.id.cb_a2).isChecked = true
            "A3" -> findViewById<CheckedTextView>(R.id.cb_a3).isChecked = true
            "C1" -> findViewById<CheckedTextView>(R.id.cb_c1).isChecked = true
            "C2" -> findViewById<CheckedTextView>(R.id.cb_c2).isChecked = true
            "C3" -> findViewById<CheckedTextView>(R.id.cb_c3).isChecked = true
            "C4" -> findViewById<CheckedTextView>(R.id.cb_c4).isChecked = true
            "C5" -> findViewById<CheckedTextView>(R.id.cb_c5).isChecked = true
            "B1" -> findViewById<CheckedTextView>(R.id.cb_b1).isChecked = true
            "B2" -> findViewById<CheckedTextView>(R.id.cb_b2).isChecked = true
            "P" -> findViewById<CheckedTextView>(R.id.cb_p).isChecked = true
            "N" -> findViewById<CheckedTextView>(R.id.cb_n).isChecked = true
            "M" -> findViewById<CheckedTextView>(R.id.cb_m).isChecked = true
        }
    }

    /**
     * Request code 174 matches the one used to launch SignatureActivity. Cancelled or other
     * results leave signatureSaved unchanged. The bitmap is read from the view model, not from the
     * returned Intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 174 && resultCode == Activity.RESULT_OK) {
            signatureSaved = true
            signatureCallback?.invoke(viewModel.signatureBitmap)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_record)

        // Starts the signature screen for a result. The outcome comes back through
        // onActivityResult under the same request code.
        val btnSignature = findViewById<View>(R.id.btn_signature)
        btnSignature.setOnClickListener {
            startActivityForResult(Intent(this, SignatureActivity::class.java), 174)
        }

        val btnSubmit = findViewById<View>(R.id.btn_submit)
        btnSubmit.setOnClickListener {
            // Throws if the view model has no user yet. The full code such as "A1" is compared
            // here, unlike the stripped digit used in the trainRecord2 observer.
            val userType = viewModel.user!!.userType
            if (userType == "A1") {
                // A null drawable means the image load has not finished or failed. The message
                // tells the user to wait or sign again, and the submit is abandoned.
                if (null == teacherSigView1!!.drawable) {
                    AppUtil.showMessage("教练员签名不能为空，请等待加载完成或者重新签名")
                    return@setOnClickListener
                }
                if (null == checkerSigView1!!.drawable) {
                    AppUtil.showMessage("考核员签名不能为空，请等待加载完成或者重新签名")
                    return@setOnClickListener
                }
                if (null == organSigView1!!.drawable) {
                    AppUtil.showMessage("培训机构签名不能为空，请等待加载完成或者重新签名")
                    return@setOnClickListener
                }

                if (null == organView1!!.drawable) {
                    AppUtil.showMessage("培训机构盖章不能为空，请等待加载完成或者重新签名")
                    return@setOnClickListener
                }
            } else if (userType == "A4") {
                if (null == teacherSigView4!!.drawable) {
                    AppUtil.showMessage("教练员签名不能为空，请等待加载完成或者重新签名")
                    return@setOnClickListener
                }
                if (null == checkerSigView4!!.drawable) {
                    AppUtil.showMessage("考核员签名不能为空，请等待加载完成或者重新签名")
                    return@setOnClickListener
                }
                if (null == organSigView4!!.drawable) {
                    AppUtil.showMessage("培训机构签名不能为空，请等待加载完成或者重新签名")
                    return@setOnClickListener
                }

                if (null == organView4!!.drawable) {
                    AppUtil.showMessage("培训机构盖章不能为空，请等待加载完成或者重新签名")
                    return@setOnClickListener
                }
            } else {
                // Any other user type has no section to validate, so the screen reports a load
                // failure and closes.
                Toast.makeText(applicationContext, "获取学时记录失败", Toast.LENGTH_SHORT).show()
                onBackPressed()
                return@setOnClickListener
            }

            // Reached only when all four images are present. The capture covers the whole table
            // layout, including the student signature set by signatureCallback, so the submitted
            // bitmap is what the user sees.
            if (signatureSaved) {
                val bitmap = captureView(tableLayout!!)
                viewModel.submit(bitmap)
            } else {
                AppUtil.showMessage("签名不能为空")
            }
        }

        // Views are bound before any observer is registered, because the observers dereference
        // them with !! as soon as data arrives.
        teacherSigView1 = findViewById(R.id.iv_teacher_sig1)
        checkerSigView1 = findViewById(R.id.iv_checker_sig1)
        organSigView1 = findViewById(R.id.iv_organ_sig1)
        organView1 = findViewById(R.id.iv_organ1)

        teacherSigView4 = findViewById(R.id.iv_teacher_sig4)
        checkerSigView4 = findViewById(R.id.iv_checker_sig4)
        organSigView4 = findViewById(R.id.iv_organ_sig4)
        organView4 = findViewById(R.id.iv_organ4)

        teacherSigView1 = findViewById(R.id.iv_teacher_sig1)
        teacherSigView1 = findViewById(R.id.iv_teacher_sig1)
        teacherSigView1 = findViewById(R.id.iv_teacher_sig1)

        tableLayout = findViewById(R.id.ll_table)

        nameView = findViewById(R.id.tv_name)
        sexView = findViewById(R.id.tv_sex)
        idView = findViewById(R.id.tv_id)
        dateView = findViewById(R.id.tv_date)
        avatarView = findViewById(R.id.iv_avatar)
        locationView = findViewById(R.id.tv_location)
        phoneView = findViewById(R.id.tv_phone)

        stateView1 = findViewById(R.id.tv_sate1)
        studentDateView1 = findViewById(R.id.tv_student_date1)
        teacherDateView1 = findViewById(R.id.tv_teacher_date1)
        checkerDateView1 = findViewById(R.id.tv_checker_date1)
        organDateView1 = findViewById(R.id.tv_organ_date1)
        studentSigView1 = findViewById(R.id.iv_student_sig1)

        stateView4 = findViewById(R.id.tv_sate4)
        studentDateView4 = findViewById(R.id.tv_student_date4)
        teacherDateView4 = findViewById(R.id.tv_teacher_date4)
        checkerDateView4 = findViewById(R.id.tv_checker_date4)
        organDateView4 = findViewById(R.id.tv_organ_date4)
        studentSigView4 = findViewById(R.id.iv_student_sig4)
        // Handles the record model that carries base64 photo data and signature URLs. Success with
        // null data is treated as a failure, showing the message and closing the screen.
        viewModel.trainRecord2.observe(this) {
            if (it.isSuccess) {
                val d = it.data
                if (null == d) {
                    Toast.makeText(applicationContext, it.message!!, Toast.LENGTH_SHORT).show()
                    onBackPressed()
                } else {
                    val currentDate = formatCurrentDate()
                    nameView!!.text = d.realName
                    sexView!!.text = d.sex
                    idView!!.text = d.idNumber

                    dateView!!.text = d.applyDate

                    // Base64.decode throws IllegalArgumentException on malformed input.
                    // BitmapFactory.decodeByteArray returns null for bytes it cannot decode.
                    val personalPhotoPath = d.headPhotoBase64
                    if (null != personalPhotoPath && personalPhotoPath.length > 0) {
                        val decode = Base64.decode(personalPhotoPath, Base64.DEFAULT)
                        Glide.with(this)
                                .load(BitmapFactory.decodeByteArray(decode, 0, decode.size))
                                .into(avatarView!!)
                    }
                    locationView!!.text = d.linkAddress
                    phoneView!!.text = d.linkPhone
                    val driverType = d.driverType
                    // Throws if the record has no driver type.
                    checkDriverCheckbox(driverType!!)
                    // 去掉字母，只留下类型编号
                    val userType = viewModel.user!!.userType.replace("[A-z]".toRegex(), "")
                    // With any other digit, neither section is filled and signatureCallback stays
                    // unset.
                    if ("1" == userType) {
                        stateView1!!.text = "学时完成"
                        studentDateView1!!.text = currentDate
                        teacherDateView1!!.text = currentDate
                        checkerDateView1!!.text = currentDate
                        organDateView1!!.text = currentDate
                        // Filling these image views is what lets the submit checks pass. Until
                        // Glide finishes, the drawables are null and submit is refused.
                        Glide.with(this).load(d.coachSignUrl).into(teacherSigView1!!)
                        Glide.with(this).load(d.auditorSignUrl).into(checkerSigView1!!)
                        Glide.with(this).load(d.schoolAdminSignUrl).into(organSigView1!!)
                        Glide.with(this).load(d.schoolSignUrl).into(organView1!!)
                        signatureCallback = { bitmap: Bitmap -> studentSigView1!!.setImageBitmap(bitmap) }
                    } else if ("4" == userType) {
                        stateView4!!.text = "学时完成"
                        studentDateView4!!.text = currentDate
                        teacherDateView4!!.text = currentDate
                        checkerDateView4!!.text = currentDate
                        organDateView4!!.text = currentDate
                        Glide.with(this).load(d.coachSignUrl).into(teacherSigView4!!)
                        Glide.with(this).load(d.auditorSignUrl).into(checkerSigView4!!)
                        Glide.with(this).load(d.schoolAdminSignUrl).into(organSigView4!!)
                        Glide.with(this).load(d.schoolSignUrl).into(organView4!!)
                        signatureCallback = { bitmap: Bitmap -> studentSigView4!!.setImageBitmap(bitmap) }
                    }
                }
            } else {
                Toast.makeText(applicationContext, it.message!!, Toast.LENGTH_SHORT).show()
                onBackPressed()
            }
        }

        // Always shows the server message and closes the screen only on success, so a failed
        // submit can be retried.
        viewModel.submitResult.observe(this) {
            Toast.makeText(applicationContext, it.resMsg, Toast.LENGTH_SHORT).show()
            if (it.isSuccess) {
                onBackPressed()
            }
        }

        // Second step of the signature chain. A successful signatureSaved result triggers
        // loadSignatureUrl, and the URL it delivers is passed back to the view model.
        viewModel.signatureUrl.observe(this) {
            if (it.isSuccess) {
                viewModel.setSignatureUrl(it.data!!)
            } else {
                AppUtil.showMessage(it.message!!)
            }
        }

        // First step of the chain described above. Failures show the message and stop the chain.
        viewModel.signatureSaved.observe(this) {
            if (it.isSuccess) {
                viewModel.loadSignatureUrl()
            } else {
                AppUtil.showMessage(it.message!!)
            }
        }

        // Success closes the screen; failure shows the message and keeps the user here.
        viewModel.finish.observe(this) {
            if (it.isSuccess) {
                onBackPressed()
            } else {
                AppUtil.showMessage(it.message!!)
            }
        }

        // Handles the other record model, loaded through ImageLoader with file paths instead of
        // URLs. Failure or a null result shows the same load-failure toast and closes the screen.
        viewModel.trainRecord.observe(this) {
            if (it.isSuccess) {
                val trainRecord = it.result
                if (null == trainRecord) {
                    Toast.makeText(applicationContext, "获取学时记录失败", Toast.LENGTH_SHORT).show()
                    onBackPressed()
                } else {
                    val currentDate = formatCurrentDate()
                    nameView!!.text = trainRecord.username
                    sexView!!.text = trainRecord.sex
                    idView!!.text = trainRecord.sfzmhm
                    val date = trainRecord.createDate
                    // Same 1900 and zero-based month adjustment as formatCurrentDate, applied to
                    // the record's creation date.
                    dateView!!.text = String.format(Locale.CHINA, "%d年%d月%d日", date.year + 1900, date.month + 1, date.date)
                    val builder = ImageLoader.with(this)
                            .load(trainRecord.personalPhotoPath)
                    builder.into(avatarView!!)
                    locationView!!.text = trainRecord.zsdz
                    phoneView!!.text = trainRecord.lxdh
                    val driverType = trainRecord.zjcx
                    checkDriverCheckbox(driverType)
                    // The full code, for example "A1", is kept in the field. Unlike trainRecord2,
                    // this branch compares letters and digits together.
                    this.userType = trainRecord.userType
                    val userType = trainRecord.userType
                    if ("A1" == userType) {
                        stateView1!!.text = "学时完成"
                        studentDateView1!!.text = currentDate
                        teacherDateView1!!.text = currentDate
                        checkerDateView1!!.text = currentDate
                        organDateView1!!.text = currentDate
                        // Whatever lands in these four views decides whether submit passes its
                        // drawable checks.
                        ImageLoader.with(this).load(trainRecord.coachPath)
                                .into(teacherSigView1!!)
                        ImageLoader.with(this).load(trainRecord.shyPath).into(checkerSigView1!!)
                        ImageLoader.with(this).load(trainRecord.legalPath).into(organSigView1!!)
                        ImageLoader.with(this).load(trainRecord.shoolPath).into(organView1!!)
                        signatureCallback = { bitmap: Bitmap -> studentSigView1!!.setImageBitmap(bitmap) }
                    } else if ("A4" == userType) {
                        stateView4!!.text = "学时完成"
                        studentDateView4!!.text = currentDate
                        teacherDateView4!!.text = currentDate
                        checkerDateView4!!.text = currentDate
                        organDateView4!!.text = currentDate
                        ImageLoader.with(this).load(trainRecord.coachPath)
                                .into(teacherSigView4!!)
                        ImageLoader.with(this).load(trainRecord.shyPath).into(checkerSigView4!!)
                        ImageLoader.with(this).load(trainRecord.legalPath).into(organSigView4!!)
                        ImageLoader.with(this).load(trainRecord.shoolPath).into(organView4!!)
                        signatureCallback = { bitmap: Bitmap -> studentSigView4!!.setImageBitmap(bitmap) }
                    }
                }
            } else {
                Toast.makeText(applicationContext, "获取学时记录失败", Toast.LENGTH_SHORT).show()
                onBackPressed()
            }
        }

        // Runs after every observer is registered, so the result is rendered as soon as either
        // record LiveData emits.
        viewModel.loadTrainRecord()
    }

    companion object

}
