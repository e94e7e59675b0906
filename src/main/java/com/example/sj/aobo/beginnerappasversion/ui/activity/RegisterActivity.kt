/*
 * Collects a new user's registration details, checks them locally, and passes them to
 * RegisterViewModel for submission. onCreate looks up the views and builds the clickable agreement
 * text, then setupBindings wires the dropdowns, the camera and address pickers, the submit button
 * and the view model observers, and starts loading the option lists. Each dropdown stores only the
 * picked position, which becomes the chosen Item's id at submit time. Two child screens return
 * data through result launchers: the camera screen supplies the avatar file, and the address
 * screen supplies the address text. On a successful registration the screen either opens a payment
 * QR screen or returns the new id to its caller.
 */
package com.example.sj.aobo.beginnerappasversion.ui.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import base.BaseActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.example.sj.aobo.beginnerappasversion.R
import com.example.sj.aobo.beginnerappasversion.model.entity.Item
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import glide.GlideApp
import span.ActivityLinkSpan
import util.AppUtil
import viewmodel.RegisterViewModel
import java.io.File

class RegisterActivity : BaseActivity() {
    private companion object{
    }
    /**
     * View references stay null until onCreate assigns them, so the !! reads in listeners and
     * callbacks depend on onCreate having run first.
     */
    private var edAdd:TextView? = null
    private var edAddLayout: TextInputLayout? = null
    private var btnTake:MaterialButton? = null
    private var btnSub:MaterialButton? = null
    private var edName:TextView? = null
    private var edIdNo:TextView? = null
    private var edPhoneNo:TextView? = null
    private var edPass:TextView? = null
    private var edConfirm:TextView? = null
    private var ivAvatar:ImageView? = null
    private var cbAgree:CheckBox? = null
    /**
     * Only the camera result sets this, and submit is refused while it is still null.
     */
    private var avatar:File? = null
    private val imgUrl = "http://oss.example/safetyEducation/image/20241230/19d06e0d5e24ceb7c6c4c91b9217a1ca_979.jpg?Expires=1735530712&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE"
    /**
     * Each of these holds the position picked in the matching dropdown, with -1 meaning nothing
     * picked yet; submit refuses any that is still -1 and resolves the rest against the matching
     * adapter.
     */
    private var idType = -1
    private var type_ = -1
    private var payType = -1
    private var school = -1
    private var carType = -1
    private var dept = -1
    private var sex:Int = -1

    /**
     * Starts empty and is filled by the idTypes observer; the type, school, car and dept adapters
     * below work the same way through their own observers.
     */
    private val idTypeAdapter by lazy {
        ArrayAdapter(this, android.R.layout.simple_spinner_item, mutableListOf<Item>())
            .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
    }
    private val typeAdapter by lazy {
        ArrayAdapter(this, android.R.layout.simple_spinner_item, mutableListOf<Item>())
            .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
    }
    private val schoolAdapter by lazy {
        ArrayAdapter(this, android.R.layout.simple_spinner_item, mutableListOf<Item>())
            .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
    }
    private val carAdapter by lazy {
        ArrayAdapter(this, android.R.layout.simple_spinner_item, mutableListOf<Item>())
            .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
    }
    /**
     * A fixed list rather than a loaded one; its ids are converted with toInt at submit, so
     * picking the first entry sends 2 and picking the second sends 1.
     */
    private val payTypeAdapter by lazy {
        ArrayAdapter(this, android.R.layout.simple_spinner_item, mutableListOf(
            Item("2","资金监管冻结"), Item("1","驾校自主缴费")
        )).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
    }
    private val deptAdapter by lazy {
        ArrayAdapter(this, android.R.layout.simple_spinner_item, mutableListOf<Item>())
            .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
    }
    /**
     * Also fixed: position 0 resolves to id "1" and position 1 to id "2".
     */
    private val sexAdapter by lazy {
        ArrayAdapter(this, android.R.layout.simple_spinner_item,
            mutableListOf(Item("1","男"),Item("2","女"))
        )
            .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
    }
    /**
     * The loading dialog cannot be cancelled by the user and is bound to this activity as its
     * lifecycle owner; only the vm.loading observer shows or dismisses it.
     */
    private val dialog by lazy {
        MaterialDialog(this)
            .customView(R.layout.loading)
            .maxWidth(R.dimen.loadingDialog)
            .cornerRadius(res = R.dimen.dp16)
            .cancelOnTouchOutside(false)
            .cancelable(false)
            .lifecycleOwner(this)
    }

    private val vm:RegisterViewModel by viewModels()

    /**
     * The launchers are created as property initializers because AndroidX requires
     * registerForActivityResult to be called before the activity is started.
     */
    private val reqPerm = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ){
        // A grant from the system prompt goes straight to the camera screen; a denial only shows a
        // toast, and the user can tap the button again.
        if (it) {
            photoLauncher.launch(Intent(this, CameraActivity::class.java))
        } else {
            AppUtil.showToast("需要上传人脸照，请开放拍照权限")
        }
    }
    /**
     * Loads the returned file into the avatar preview with Glide and keeps it for submission.
     */
    private val photoLauncher:ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult())
        {
            if (it.resultCode == RESULT_OK) {
                it.data?.let { data ->
                    val extra = data.getSerializableExtra("avatar")
                    // The camera screen must put a File under "avatar"; any other value, a missing
                    // intent or a non-OK result leaves the current avatar unchanged.
                    if (extra is File) {
                        GlideApp.with(this).load(extra).into(ivAvatar!!)
                        avatar = extra
                    }
                }
            }
        }
    private val addressLauncher:ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult())
        {
            if (it.resultCode == RESULT_OK) {
                // The returned "addr" extra replaces the field text; if that extra is missing the
                // field becomes empty, and the address check at submit then fails.
                it.data?.let { data ->
                    edAdd!!.text = data.getStringExtra("addr")
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reg)
        edAdd = findViewById(R.id.ed_address)
        edAddLayout = findViewById(R.id.til_address)
        btnTake = findViewById(R.id.btn_take)
        btnSub = findViewById(R.id.btn_submit)
        edName = findViewById(R.id.ed_name)
        edIdNo = findViewById(R.id.edIdNo)
        edPhoneNo = findViewById(R.id.edPhoneNo)
        edPass = findViewById(R.id.ed_password)
        edConfirm = findViewById(R.id.ed_confirm)
        ivAvatar = findViewById(R.id.iv_avatar)
        cbAgree = findViewById(R.id.cb_agreement)
        val agreement = cbAgree!!
        // the two bracketed titles link to the contract and privacy pages
        agreement.setText(SpannableStringBuilder().let {
                it.append("我已阅读并同意《用户协议》与《隐私政策》")
                // Offsets are character indices into the appended sentence: 7 to 13 covers the
                // first bracketed title including both brackets (indices 7 to 12), and 14 to 20
                // covers the second (14 to 19). Any edit to the sentence means recounting them.
                it.setSpan(
                    ActivityLinkSpan(this, ContractActivity::class.java),
                    7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                it.setSpan(
                    ActivityLinkSpan(this, PrivacyActivity::class.java),
                    14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // LinkMovementMethod is what routes taps on the text to clickable spans.
                agreement.movementMethod = LinkMovementMethod.getInstance()
                it
            })
        // Runs after every view field is assigned, because it dereferences them with !!
        // immediately.
        setupBindings()
    }

    private fun setupBindings() {
        val spIdType = findViewById<MaterialAutoCompleteTextView>(R.id.sp_id_type)
        val spCarType = findViewById<MaterialAutoCompleteTextView>(R.id.sp_car_type)
        val spSchool = findViewById<MaterialAutoCompleteTextView>(R.id.sp_school_)
        val spDept = findViewById<MaterialAutoCompleteTextView>(R.id.sp_dept_)
        val spType = findViewById<MaterialAutoCompleteTextView>(R.id.sp_type_)
        val spPayType = findViewById<MaterialAutoCompleteTextView>(R.id.sp_pay_type)
        val spSex = findViewById<MaterialAutoCompleteTextView>(R.id.sp_sex)


        // The item listeners below record positions in these same adapters, so a stored position
        // must only ever be resolved against the adapter it came from.
        spIdType.setAdapter(idTypeAdapter)
        spCarType.setAdapter(carAdapter)
        spSchool.setAdapter(schoolAdapter)
        spDept.setAdapter(deptAdapter)
        spType.setAdapter(typeAdapter)
        spPayType.setAdapter(payTypeAdapter)
        spSex.setAdapter(sexAdapter)
        spIdType.setOnItemClickListener { parent, _, position, _ ->
            idType = position
        }
        spCarType.setOnItemClickListener { parent, _, position, _ -> carType = position }
        spSchool.setOnItemClickListener { parent, _, position, _ -> school = position }
        spDept.setOnItemClickListener { parent, _, position, _ -> dept = position }
        spType.setOnItemClickListener { parent, _, position, _ -> type_ = position }
        spPayType.setOnItemClickListener { parent, _, position, _ -> payType = position }

        spSex.setOnItemClickListener { parent, _, position, _ -> sex = position }

        edAdd!!.setOnClickListener { openAddress() }
        edAddLayout!!.setEndIconOnClickListener { openAddress() }
        // If the camera permission is missing, an explanation dialog appears first, and only its
        // confirm button starts the system request through reqPerm; otherwise the camera screen
        // opens at once.
        btnTake!!.setOnClickListener {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder(this).setTitle("请允许App使用相机权限")
                    .setMessage("用于获取并上传个人照片")
                    .setPositiveButton("确定")
                    { _, _ ->
                        reqPerm.launch(Manifest.permission.CAMERA)
                    }
                    .show()
            } else {
                photoLauncher.launch(Intent(this@RegisterActivity, CameraActivity::class.java))
            }
        }
        // Checks run in form order and stop at the first failure with a single toast; nothing
        // reaches the view model unless every check passes.
        btnSub!!.setOnClickListener {
            val name = edName!!.text.toString().trim()
            if (name.isBlank()) return@setOnClickListener AppUtil.showToast("请输入姓名")
            if (idType == -1) return@setOnClickListener AppUtil.showToast("请选择证件类型")
            val idNo = edIdNo!!.text.toString().trim()
            if (idNo.isBlank()) return@setOnClickListener AppUtil.showToast("请输入正确的证件号码")
            val phoneNo = edPhoneNo!!.text.toString().trim()
            // Only the length is checked: the number must be exactly 11 characters after trimming,
            // so a 10-digit entry is rejected.
            if (phoneNo.isBlank() || phoneNo.length != 11) return@setOnClickListener AppUtil.showToast("请输入正确的手机号")
            val psd = edPass!!.text.toString().trim()
            // Length after trimming must be 8 to 12: an 8-character password passes and a
            // 13-character one fails.
            if (psd.isBlank() || psd.length !in 8..12) return@setOnClickListener AppUtil.showToast("请输入8-12位密码")
            val cPsd = edConfirm!!.text.toString().trim()
            // The comparison uses both trimmed values, so leading or trailing spaces in either
            // field do not cause a mismatch.
            if (cPsd != psd) return@setOnClickListener AppUtil.showToast("确认密码与原密码不一致")
            val addr = edAdd!!.text.toString().trim()
            if (addr.isBlank()) return@setOnClickListener AppUtil.showToast("请输入地址")
            if (carType == -1) return@setOnClickListener AppUtil.showToast("请选择准驾车型")
            if (school == -1) return@setOnClickListener AppUtil.showToast("请选择驾校")
            if (dept == -1) return@setOnClickListener AppUtil.showToast("请选择教学点")
            if (type_ == -1) return@setOnClickListener AppUtil.showToast("请选择学习类型")
            if (payType == -1) return@setOnClickListener AppUtil.showToast("请选择缴费类型")
            if (sex == -1) return@setOnClickListener AppUtil.showToast("请选择性别")
            avatar ?: return@setOnClickListener AppUtil.showToast("请提交头像")
            if (!cbAgree!!.isChecked) return@setOnClickListener AppUtil.showToast("您需要同意隐私协议才能注册")
            // Each stored position is turned into the picked Item's id through getItem; the pay
            // type is the only id sent as an Int.
            vm.register(idNo,
                idTypeAdapter.getItem(idType)!!.id,
                name,
                sexAdapter.getItem(sex)!!.id,
                phoneNo,
                addr,
                carAdapter.getItem(carType)!!.id,
                payTypeAdapter.getItem(payType)!!.id.toInt(),
                schoolAdapter.getItem(school)!!.id,
                deptAdapter.getItem(dept)!!.id,
                psd,
                typeAdapter.getItem(type_)!!.id,
                avatar!!)
        }
        // Shows or hides the shared loading dialog from the view model's loading flag.
        vm.loading.observe(this@RegisterActivity) { if (it) dialog.show() else dialog.dismiss() }
        // Each option-list observer is attached before its load call. A successful, non-empty
        // result is appended to the adapter. A successful result whose data is null or empty falls
        // through to the failure toast. A failed result shows its own message, or the default text
        // if it has none. The blocks for car types, schools, depts and study types below follow
        // the same pattern.
        vm.idTypes
            .observe(this@RegisterActivity) {
                if (it.success) {
                    it.data?.let { string ->
                        if (string.isNotEmpty()) return@observe idTypeAdapter.addAll(string)
                    }
                    AppUtil.showToast("获取证件类型失败")
                } else {
                    AppUtil.showToast(it.message ?: "获取证件类型失败")
                }
            }
        vm.loadIdTypes()
        vm.carTypes
            .observe(this@RegisterActivity) {
                if (it.success) {
                    it.data?.let { string ->
                        if (string.isNotEmpty()) return@observe carAdapter.addAll(string)
                    }
                    AppUtil.showToast("获取准驾车型失败")
                } else {
                    AppUtil.showToast(it.message ?: "获取准驾车型失败")
                }
            }
        vm.loadCarTypes()
        vm.schools
            .observe(this@RegisterActivity) {
                if (it.success) {
                    it.data?.let { string ->
                        if (string.isNotEmpty()) return@observe schoolAdapter.addAll(string)
                    }
                    AppUtil.showToast("获取驾校失败")
                } else {
                    AppUtil.showToast(it.message ?: "获取驾校失败")
                }
            }
        vm.loadSchools()
        vm.depts
            .observe(this@RegisterActivity) {
                if (it.success) {
                    it.data?.let { string ->
                        if (string.isNotEmpty()) return@observe deptAdapter.addAll(string)
                    }
                    AppUtil.showToast("获取教学点失败")
                } else {
                    AppUtil.showToast(it.message ?: "获取教学点失败")
                }
            }
        vm.loadDepts()
        vm.studyTypes
            .observe(this@RegisterActivity) {
                if (it.success) {
                    it.data?.let { string ->
                        if (string.isNotEmpty()) return@observe typeAdapter.addAll(string)
                    }
                    AppUtil.showToast("获取学习类型失败")
                } else {
                    AppUtil.showToast(it.message ?: "获取学习类型失败")
                }
            }
        vm.loadStudyTypes()
        // On success the pair's second value decides the route: when present, it is passed as "qr"
        // to the payment QR screen; otherwise the pair goes back to the caller through
        // finishWithResult.
        vm.registerResult.observe(this@RegisterActivity) {
            if (it.success) {
                // A successful result is expected to carry data; a null here throws.
                val pair = it.data!!
                if (pair.second != null) {
                    startActivity(Intent(this@RegisterActivity,GenPayQRActivity::class.java)
                        .putExtra("qr",pair.second))
                    finish()
                } else {
                    finishWithResult(pair)
                    finish()
                }
            } else {
                // A failure shows a dialog that cannot be cancelled, with the result's message or
                // empty text, and keeps the form open so the user can correct it.
                MaterialDialog(this@RegisterActivity).apply {
                    cancelable(false)
                    title(R.string.tip)
                    message(text = it.message ?: "")
                    positiveButton(R.string.confirm)
                }.show()
            }
        }
    }

    /**
     * Returns RESULT_OK with the pair's first value under "id"; this path is taken only when the
     * second value is null, and that value is not sent.
     */
    private fun finishWithResult(pair: Pair<String, String?>) {
        val data = Intent()
        data.putExtra("id", pair.first)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Sends the current field text under "addr", the same key addressLauncher reads back from the
     * result.
     */
    private fun openAddress() {
        addressLauncher.launch(
            Intent(this, AddressActivity::class.java)
                .putExtra("addr", edAdd!!.text.toString())
        )
    }
}
