/*
 * Encrypts and decrypts strings with single DES in CBC mode with PKCS5 padding, using the fixed IV
 * constant and a key the caller passes in, and carries the ciphertext as Android Base64 text.
 * encryptDES and decryptDES undo each other when given the same key. Both catch the checked crypto
 * exceptions, log them and then return their input unchanged, so the return value alone does not
 * show whether the call failed.
 */
package com.mellezo.util;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesUtils {
    static final String iv = "fire@529";
    public static final String key = "KEY_HERE";

    /**
     * 加密
     */
    @SuppressLint("TrulyRandom")
    public static String encryptDES(String encryptString,
                                    String encryptKey) {
        try {
            // Null or empty input skips the cipher and is returned as given.
            if (encryptString != null && encryptString.length() > 0) {
                IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
                // This local key shadows the class constant, so the cipher uses the encryptKey
                // argument, with its bytes taken in the platform default charset.
                SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(),
                        "DES");
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
                byte[] encryptedData = cipher.doFinal(encryptString.getBytes());
                // Base64.DEFAULT wraps long output into lines and ends it with a newline, so
                // callers that compare or embed the result must allow for those characters;
                // decryptDES decodes with the same flag.
                encryptString = Base64.encodeToString(encryptedData,
                        Base64.DEFAULT);
            }
        } catch (InvalidKeyException e) {
            Log.i("Desutil", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.i("Desutil", e.toString());
        } catch (NoSuchPaddingException e) {
            Log.i("Desutil", e.toString());
        } catch (InvalidAlgorithmParameterException e) {
            Log.i("Desutil", e.toString());
        } catch (IllegalBlockSizeException e) {
            Log.i("Desutil", e.toString());
        } catch (BadPaddingException e) {
            Log.i("Desutil", e.toString());
        }
        // After any caught exception this is still the original plaintext, not ciphertext.
        return encryptString;
    }

    /**
     * 解密
     */

    public static String decryptDES(String decryptString, String decryptKey) {
        try {
            if (decryptString != null && decryptString.length() > 0) {
                // Malformed Base64 makes decode throw IllegalArgumentException, which no catch
                // block here handles, so it reaches the caller.
                byte[] byteMi = Base64.decode(decryptString, Base64.DEFAULT);
                IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
                SecretKeySpec key = new SecretKeySpec(decryptKey.getBytes(),
                        "DES");
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
                byte decryptedData[] = cipher.doFinal(byteMi);
                // The bytes are read back in the platform default charset, the same one getBytes
                // used in encryptDES.
                decryptString = new String(decryptedData);
            }
        } catch (InvalidKeyException e) {
            Log.i("Desutil", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.i("Desutil", e.toString());
        } catch (NoSuchPaddingException e) {
            Log.i("Desutil", e.toString());
        } catch (InvalidAlgorithmParameterException e) {
            Log.i("Desutil", e.toString());
        } catch (IllegalBlockSizeException e) {
            Log.i("Desutil", e.toString());
        } catch (BadPaddingException e) {
            Log.i("Desutil", e.toString());
        }
        // When the padding check fails, as it can with a wrong key or corrupted data, the
        // exception is logged and the Base64 input comes back instead of plaintext.
        return decryptString;
    }

}
