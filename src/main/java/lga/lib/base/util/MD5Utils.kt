/*
 * Hashes the string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters, or null when
 * MD5 is unavailable.
 */
package lga.lib.base.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * @Description: MD5 工具类
 */
object MD5Utils {

    fun strToMD5(input: String):String? {
        try {
            val md5 = MessageDigest.getInstance("MD5")
            md5.update(input.toByteArray())
            val byteArray = md5.digest()
            val sb=StringBuilder()
            for (b in byteArray){
                // %02x formats each signed byte as two hex digits, so -1 becomes ff.
                sb.append(String.format("%02x",b))
            }
            return sb.toString()
        }catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return null
    }
}
