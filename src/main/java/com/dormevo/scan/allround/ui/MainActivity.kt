/*
 * Hosts a four-tab bottom bar that swaps fragments inside fl_container, and turns a launch request
 * in the string extra "intent" into either a camera screen or the translate tab. Clicking a tab
 * that is not selected runs in a fixed order: updateDefault greys out every tab, hideFragment
 * hides every fragment created so far, the status bar is styled, and then the chosen fragment is
 * added or shown and its tab highlighted before one commit. The four nullable fragment fields are
 * the shared state: click handlers fill them lazily, and hideFragment reads them. onCreate and
 * onNewIntent run the same path: they check the network, fetch an OCR token through
 * AllOcrUtilSup.initOcr when AllAppConfig has none, then call toCamera. Back must be pressed twice
 * within 2000 ms to finish.
 */
package com.dormevo.scan.allround.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.config.AllAppConfig
import com.dormevo.scan.allround.ui.base.BaseAllActivity
import com.dormevo.scan.allround.ui.camera.AllCameraNewActivity
import com.dormevo.scan.allround.ui.home.AllHomeFragment
import com.dormevo.scan.allround.ui.mine.AllMineDocumentFragment
import com.dormevo.scan.allround.ui.phonecool.AllPhoneCoolingFragment
import com.dormevo.scan.allround.ui.translate.FYCameraTranslateFragment
import com.dormevo.scan.allround.ui.zmscan.AllFileUtilSup
import com.dormevo.scan.allround.ui.zmscan.AllOcrUtilSup
import com.dormevo.scan.allround.util.AllObjectUtils
import com.dormevo.scan.allround.util.isInternetAvailable
import com.gyf.immersionbar.ImmersionBar
import androidx.fragment.app.FragmentTransaction

class MainActivity : BaseAllActivity() {
    /**
     * Request code passed to startActivityForResult when toCamera opens AllCameraNewActivity.
     */
    private val REQUEST_CODE_GENERAL_BASIC_MAIN = 102
    private val REQUEST_CODE_SCAN_MAIN = 104
    /**
     * Written to the saved-state Bundle under "last_position" and read back from it; nothing else
     * in this class assigns it.
     */
    private var lastPosition: Int = 0
    val handler = Handler()
    var isbz = false
    private var XTHomeFragment: AllHomeFragment? = null
    private var XTMineDocumentFragment: AllMineDocumentFragment? = null
    private var cameraTranslateFragment: FYCameraTranslateFragment? = null
    private var phoneCoolingFragment: AllPhoneCoolingFragment? = null
    var lastIntent: Intent? = null
    var isClose = true
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
     * the first press is always more than 2000 ms later.
     */
    private var firstTime: Long = 0
    /**
     * Set to the wall-clock time when initView runs.
     */
    var loadTime = 0L
    override fun setLayoutId(): Int {
        return R.layout.duod_activity_main_sup
    }


    /**
     * The home fragment has to exist before setDefaultFragment runs, because that method
     * dereferences XTHomeFragment with !! and would throw on null.
     */
    override fun initView(savedInstanceState: Bundle?) {
        loadTime = System.currentTimeMillis()
        if (XTHomeFragment == null) {
            XTHomeFragment = AllHomeFragment()
        }
        setDefaultFragment()
        // Home tab. The other three listeners follow the same steps and differ only in their
        // views, icons, fragment field and status-bar font.
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Tapping the tab that is already selected does nothing: no transaction, no
                // status-bar change, and no reset of the other tabs.
                if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
                    return
                }
                // One transaction holds both the hides and the add or show, so the switch takes
                // effect in a single commit.
                val transaction = supportFragmentManager.beginTransaction()
                // Clears every tab's selected flag, colour and icon; this handler then
                // re-highlights only its own tab.
                updateDefault()
                hideFragment(transaction)
                // White status bar with dark icons.
                val helper = ImmersionBar.with(this@MainActivity)
                helper.statusBarColor(R.color.color_ffffff)
                helper.statusBarDarkFont(true)
                helper.init()
                // The first tap creates the fragment and puts it in fl_container with add.
                // Later taps show the kept instance instead of building a new one.
                if (XTHomeFragment == null) {
                    XTHomeFragment = AllHomeFragment()
                    transaction.add(R.id.fl_container, XTHomeFragment!!)
                } else {
                    transaction.show(XTHomeFragment!!)
                }
                findViewById<TextView>(R.id.tv_one).setTextColor(
                    resources.getColor(R.color.colorAccent))
                findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.icon_home_selector)
                findViewById<LinearLayout>(R.id.ll_one).isSelected = true
                // Nothing queued above is applied until this commit.
                transaction.commit()
            }
        })

        // Documents tab: builds or shows AllMineDocumentFragment.
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
                    return
                }
                val transaction = supportFragmentManager.beginTransaction()
                updateDefault()
                hideFragment(transaction)
                val helper = ImmersionBar.with(this@MainActivity)
                helper.statusBarColor(R.color.color_ffffff)
                helper.statusBarDarkFont(true)
                helper.init()
                if (XTMineDocumentFragment == null) {
                    XTMineDocumentFragment = AllMineDocumentFragment()
                    transaction.add(R.id.fl_container, XTMineDocumentFragment!!)
                } else {
                    transaction.show(XTMineDocumentFragment!!)
                }
                findViewById<TextView>(R.id.tv_two).setTextColor(
                    resources.getColor(R.color.colorAccent))
                findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.icon_document_selector)
                findViewById<LinearLayout>(R.id.ll_two).isSelected = true
                transaction.commit()
            }
        })

        // Translate tab; toCamera also triggers it with performClick.
        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
                    return
                }
                val transaction = supportFragmentManager.beginTransaction()
                updateDefault()
                hideFragment(transaction)
                val helper = ImmersionBar.with(this@MainActivity)
                helper.statusBarColor(R.color.color_ffffff)
                // This is the only tab with light status-bar icons (a dark camera); the other three
                // use dark icons.
                helper.statusBarDarkFont(false)
                helper.init()
                if (cameraTranslateFragment == null) {
                    cameraTranslateFragment = FYCameraTranslateFragment()
                    transaction.add(R.id.fl_container, cameraTranslateFragment!!)
                } else {
                    transaction.show(cameraTranslateFragment!!)
                }
                findViewById<TextView>(R.id.tv_three).setTextColor(
                        resources.getColor(R.color.colorAccent))
                findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.icon_trans_selected)
                findViewById<LinearLayout>(R.id.ll_three).isSelected = true
                transaction.commit()
            }
        })

        // Cooling tab: builds or shows AllPhoneCoolingFragment.
        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
                    return
                }
                val transaction = supportFragmentManager.beginTransaction()
                updateDefault()
                hideFragment(transaction)
                val helper = ImmersionBar.with(this@MainActivity)
                helper.statusBarColor(R.color.color_ffffff)
                helper.statusBarDarkFont(true)
                helper.init()
                if (phoneCoolingFragment == null) {
                    phoneCoolingFragment = AllPhoneCoolingFragment()
                    transaction.add(R.id.fl_container, phoneCoolingFragment!!)
                } else {
                    transaction.show(phoneCoolingFragment!!)
                }
                findViewById<TextView>(R.id.tv_four).setTextColor(
                        resources.getColor(R.color.colorAccent))
                findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.icon_cool_selected)
                findViewById<LinearLayout>(R.id.ll_four).isSelected = true
                transaction.commit()
            }
        })
    }

    override fun initData() {
    }

    /**
     * Example: firstTime 0, press at 10000 gives a gap of 10000, so the toast shows and firstTime
     * becomes 10000; a press at 11500 gives 1500 and finishes; a press at 12500 instead gives 2500
     * and shows the toast again.
     */
    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            finish()
        }
    }


    /**
     * Only fragments that have been created are hidden, because hide needs an instance. Null
     * fields are skipped, so tabs that were never opened cost nothing.
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        if (XTHomeFragment != null) {
            transaction.hide(XTHomeFragment!!)
        }
        if (XTMineDocumentFragment != null) {
            transaction.hide(XTMineDocumentFragment!!)
        }
        if (cameraTranslateFragment != null) {
            transaction.hide(cameraTranslateFragment!!)
        }
        if (phoneCoolingFragment != null) {
            transaction.hide(phoneCoolingFragment!!)
        }
    }

    /**
     * Uses replace instead of add, so whatever fl_container holds is removed before the home
     * fragment goes in. The home tab is then marked selected so that its own click listener
     * returns early.
     */
    private fun setDefaultFragment() {
        val helper = ImmersionBar.with(this)
        // Only the font darkness is set here; unlike the tab handlers, no status-bar colour is
        // applied.
        helper.statusBarDarkFont(true)
        helper.init()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_container, XTHomeFragment!!)
        transaction.commit()
        findViewById<TextView>(R.id.tv_one).setTextColor(
            resources.getColor(R.color.colorAccent))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.icon_home_selector)
        findViewById<LinearLayout>(R.id.ll_one).setSelected(true)
    }

    /**
     * Puts all four tabs in the unselected state: isSelected false, colour C6C4D2 and the plain
     * icon.
     */
    private fun updateDefault() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false
        findViewById<TextView>(R.id.tv_one).setTextColor(
            resources.getColor(R.color.color_C6C4D2))
        findViewById<TextView>(R.id.tv_two).setTextColor(
            resources.getColor(R.color.color_C6C4D2))
        findViewById<TextView>(R.id.tv_three).setTextColor(
            resources.getColor(R.color.color_C6C4D2))
        findViewById<TextView>(R.id.tv_four).setTextColor(
            resources.getColor(R.color.color_C6C4D2))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.icon_home)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.icon_document)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.icon_trans)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.icon_cool)
    }


    /**
     * Only the four scan values in the "intent" extra are acted on; any other non-empty value
     * reaches removeExtra with no other effect.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val s = getIntent().getStringExtra("intent")
        if (AllObjectUtils.isNotEmpty(s)) {
            when (s) {
                "DocumentScan", "TextScan", "PhotographScan", "DCScan" -> {
                    // With no connection a toast is shown and the method returns before
                    // removeExtra, so the extra stays on the intent.
                    if (!isInternetAvailable()) {
                        Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // With no token, toCamera runs later from the initOcr callback, and only when
                    // it reports true; with a token it runs right away.
                    if (!AllAppConfig.hasGotToken()) {
                        AllOcrUtilSup.initOcr(this,
                            object : AllOcrUtilSup.InitListener {
                                override fun onResult(result: Boolean?) {
                                    if (result!!) {
                                        toCamera(s)
                                    }
                                }

                            }
                        )
                    } else {
                        toCamera(s)
                    }
                }
            }
            // Removes the extra so that a later read of getIntent does not repeat the request.
            getIntent().removeExtra("intent")
        }
    }

    /**
     * Maps the scan name to a number: DocumentScan to 1, TextScan to 2, PhotographScan to 6,
     * DCScan and any other value to 0.
     */
    private fun toCamera(s: String?) {
        // Content type handed to the camera screen; 6 opens the translate screen instead
        var contentType = 0
        when (s) {
            "DocumentScan" -> contentType = 1
            "TextScan" -> contentType = 2
            "PhotographScan" -> contentType = 6
            "DCScan" -> contentType = 0
        }
        if (contentType == 6) {
            // Runs the ll_three listener, which hides the other fragments and shows the translate
            // fragment; if that tab is already selected, the listener does nothing.
            findViewById<LinearLayout>(R.id.ll_three).performClick()
        } else {
            val intent = Intent(this, AllCameraNewActivity::class.java)
            // The camera screen receives the absolute path of this file as "outputFilePath".
            val file = AllFileUtilSup.getSaveFile(this)
            intent.putExtra("outputFilePath", file.absolutePath)
            // Both putExtra calls use the key "contentType", so the Int put next replaces this
            // String and the camera activity receives the number.
            intent.putExtra("contentType", "general")
            intent.putExtra("contentType", contentType)
            startActivityForResult(intent,REQUEST_CODE_GENERAL_BASIC_MAIN)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Handles a request delivered to the running instance, with the same checks as onCreate but
     * reading the extra from the passed intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val s = intent!!.getStringExtra("intent")
        if (AllObjectUtils.isNotEmpty(s)) {
            when (s) {
                "DocumentScan", "TextScan", "PhotographScan", "DCScan" -> {
                    if (!isInternetAvailable()) {
                        Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (!AllAppConfig.hasGotToken()) {
                        AllOcrUtilSup.initOcr(this,
                            object : AllOcrUtilSup.InitListener {
                                override fun onResult(result: Boolean?) {
                                    if (result!!) {
                                        toCamera(s)
                                    }
                                }
                            }
                        )
                    } else {
                        toCamera(s)
                    }
                }
            }
            // This clears the extra on getIntent(), which keeps returning the launch intent unless
            // setIntent is called; the passed intent keeps its extra.
            getIntent().removeExtra("intent")
        }
    }


    /**
     * Restores lastPosition from the key written by onSaveInstanceState.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        lastPosition = savedInstanceState.getInt("last_position")
    }

    /**
     * Saves lastPosition so that onRestoreInstanceState can read it after the activity is
     * recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("last_position", lastPosition)
    }
}
