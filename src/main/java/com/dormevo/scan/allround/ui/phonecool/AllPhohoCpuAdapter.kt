/*
 * Binds each step's text to a row and shows the done mark only when isComplate is true.
 */
package com.dormevo.scan.allround.ui.phonecool

import android.content.Context

import com.dormevo.scan.allround.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The cooling steps; a finished step shows its mark. */
class AllPhohoCpuAdapter(var mcontext: Context) : BaseQuickAdapter<AllPhoneCpuScanBean, BaseViewHolder>(R.layout.item_phone_cpu) {

    override fun convert(holder: BaseViewHolder, item: AllPhoneCpuScanBean) {
        holder.setText(R.id.tv_cpu_content, item.content)
        // setVisible hides the mark with INVISIBLE, so its space in the row stays reserved.
        holder.setVisible(R.id.tv_cpu_done, item.isComplate)
    }
}
