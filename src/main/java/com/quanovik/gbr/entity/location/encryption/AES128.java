package com.quanovik.gbr.entity.location.encryption;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES128 {

    /**
     * key - 32 шестнадцатеричные цифры (16 байт ключа); AES/ECB/PKCS5Padding.
     */
    public static byte[] encrypt(byte[] data, String key) throws Exception {
        byte[] k = new byte[16];
        for (int i = 0; i < k.length; i++) {
            k[i] = (byte) Integer.parseInt(key.substring(i * 2, i * 2 + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
        return cipher.doFinal(data);
    }
}
