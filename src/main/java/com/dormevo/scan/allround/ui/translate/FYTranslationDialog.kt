/*
 * Shows a two-wheel language picker and, on confirm, passes the chosen source and target languages
 * to a listener. viewCreated runs initView, which fills both wheels from the same language table.
 * The wheel callbacks record the selected positions in fromIndex and toIndex, and the confirm
 * button looks up codes and names at those positions. The target list is the source list minus its
 * automatic-detection entry, so the same position can mean different languages in the two lists. A
 * listener must be set before confirm for anything to be reported.
 */
package com.dormevo.scan.allround.ui.translate

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.dormevo.scan.allround.R
import com.dormevo.scan.allround.dialog.AllCommonDialog
import com.dormevo.scan.allround.util.AllStyleUtils

class FYTranslationDialog(context: FragmentActivity) : AllCommonDialog() {
    /**
     * Receives the confirmed selection; while it is null, confirm only closes the dialog.
     */
    var listener: OnSelectContentListener? = null
    val mContext: FragmentActivity = context
    var fromData: MutableList<FYTranslationBean> = ArrayList()
    var toData: MutableList<FYTranslationBean> = ArrayList()
    /**
     * Both start at 1, the first real entry, so with no wheel movement the source is "auto" and
     * the target is "en", because toData lacks the auto entry.
     */
    var fromIndex = 1
    var toIndex = 1

    /**
     * Both ends hold a blank entry with empty name and code; real languages sit at indices 1 to
     * 20.
     */
    private fun  getTranslations():List<FYTranslationBean>{
        val transLists = ArrayList<FYTranslationBean>()
        transLists.add(FYTranslationBean("", ""))
        transLists.add(FYTranslationBean("自动检测", "auto"))
        transLists.add(FYTranslationBean("英语", "en"))
        transLists.add(FYTranslationBean("中文", "zh"))
        transLists.add(FYTranslationBean("日语", "jp"))
        transLists.add(FYTranslationBean("韩语", "kor"))
        transLists.add(FYTranslationBean("葡萄牙语", "pt"))
        transLists.add(FYTranslationBean("法语", "fra"))
        transLists.add(FYTranslationBean("德语", "de"))
        transLists.add(FYTranslationBean("意大利语", "it"))
        transLists.add(FYTranslationBean("西班牙", "spa"))
        transLists.add(FYTranslationBean("俄语", "ru"))
        transLists.add(FYTranslationBean("荷兰语", "nl"))
        transLists.add(FYTranslationBean("马来语", "may"))
        transLists.add(FYTranslationBean("瑞典语", "swe"))
        transLists.add(FYTranslationBean("印尼语", "id"))
        transLists.add(FYTranslationBean("波兰语", "pl"))
        transLists.add(FYTranslationBean("罗马尼亚语", "rom"))
        transLists.add(FYTranslationBean("土耳其语", "tr"))
        transLists.add(FYTranslationBean("希腊语", "el"))
        transLists.add(FYTranslationBean("匈牙利语", "hu"))
        transLists.add(FYTranslationBean("", ""))
        return transLists
    }
    private fun initView() {
        fromData = ArrayList()
        toData = ArrayList()
        var lists = getTranslations()
        val fromWheel: FYWheelView = getView().findViewById<FYWheelView>(R.id.ry_form)
        fromWheel.setSelectedTextColor(
            AllStyleUtils.getTextColor(
                mContext
            )
        )
        fromData.addAll(lists)
        fromWheel.setItems(fromData)
        val toWheel:FYWheelView = getView().findViewById<FYWheelView>(R.id.ry_to)
        toWheel.setSelectedTextColor(AllStyleUtils.getTextColor(mContext))
        toData.addAll(lists)
        // Drops "auto" at index 1, so toData has 21 entries and every language after it sits one
        // index lower than in fromData; for example, "zh" is index 3 in fromData but 2 in toData.
        toData.removeAt(1)
        toWheel.setItems(toData)
        getView().findViewById<FYWheelView>(R.id.ry_form)
            .setOnWheelViewListener(object : FYWheelView.OnWheelViewListener {
                // selectedIndex is stored as given and later used directly as an index into
                // fromData.
                override fun onSelected(selectedIndex: Int, item: String?) {
                    fromIndex = selectedIndex

                }
            })
        getView().findViewById<FYWheelView>(R.id.ry_to)
            .setOnWheelViewListener(object : FYWheelView.OnWheelViewListener{
                override fun onSelected(selectedIndex: Int, item: String?) {
                    toIndex = selectedIndex

                }

            })

        // Cancel and the down arrow both close the dialog without calling the listener.
        getView().findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
        }

        getView().findViewById<ImageView>(R.id.iv_down).setOnClickListener {
            dismiss()
        }

        getView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The listener gets both codes first, then both names; the dialog closes whether or
            // not a listener is set.
            if (listener != null && fromData.size > 0 && toData.size > 0) {
                listener?.sure(
                    fromData[fromIndex].code,
                    toData[toIndex].code,
                    fromData[fromIndex].name,
                    toData[toIndex].name
                )
            }
            dismiss()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectContentListener?) {
        this.listener = listener
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    interface OnSelectContentListener {
        fun sure(fromCode: String, toCode: String, fromName: String, toName: String)
    }

    /**
     * The non-null assertion throws if this runs before the view exists or after it is gone;
     * initView is only reached through viewCreated, once the view is there.
     */
    override fun getView(): View = super.getView()!!

    override fun getLayoutId(): Int {
        return R.layout.duod_dialog_translation
    }
}
