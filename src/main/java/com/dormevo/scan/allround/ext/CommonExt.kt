/*
 * String and file helpers: a regular-expression check for mobile numbers, and a file copy that
 * returns 0 on success or -1 on any exception.
 */
package com.dormevo.scan.allround.ext

import java.io.FileInputStream
import java.io.FileOutputStream

/** A mainland mobile number: 11 digits starting with 13 to 19. */
fun String.isMobileNO(): Boolean = Regex("^1[3-9]\\d{9}$").matches(this)

fun copySdcardFile(fromFile: String?, toFile: String?): Int {
    try {
        val fosfrom = FileInputStream(fromFile)
        val fosto = FileOutputStream(toFile)
        val bt = ByteArray(1024)
        var c: Int
        // Each pass copies up to 1024 bytes and writes only the c bytes actually read; the loop
        // stops when read returns -1 at end of file.
        while (fosfrom.read(bt).also { c = it } > 0) {
            fosto.write(bt, 0, c)
        }
        fosfrom.close()
        fosto.close()
        return 0
    } catch (ex: Exception) {
        return -1
    }
}
