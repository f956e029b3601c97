// Stand-in for the com.logex utility library (not served by any registry), written from the app's calls:
// AES decryption of server answers (AES/ECB/PKCS5Padding, key = the key string's UTF-8 bytes,
// cipher text in Base64).
package com.logex.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AESUtils {

    @JvmStatic
    fun decrypt(content: String, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        return String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), Charsets.UTF_8)
    }
}
