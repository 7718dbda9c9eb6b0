/*
 * Encrypts a string with AES and returns the ciphertext as single-line Base64 text; encode wraps
 * the private encrypt step and handles empty input and errors.
 */
package com.mivivel.wish.utils.verify.child;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    
    //密钥算法
    private static final String ALGORITHM = "AES";
    private static final String ALGORITHMSTR = "AES/ECB/PKCS7Padding";
    
    /**
     * Null or empty content is returned as is, and a null or empty key returns the content
     * unencrypted; if encryption throws, the stack trace is printed and the empty string is
     * returned.
     */
    public static String encode(String content, String key) {
        if (TextUtils.isEmpty(content)) return content;
        
        String base64_en = "";
        try {
            
            if(null==key||key.isEmpty()){
                base64_en = content;
            }else{
                byte[] encodeByte = encrypt(key,content);
                base64_en = Base64.encodeToString(encodeByte,Base64.DEFAULT);
                // Base64.DEFAULT breaks lines every 76 characters and ends with a newline, so
                // every newline is removed to give one line.
                if (base64_en.contains("\n")) {
                    base64_en = base64_en.replace("\n","");
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return base64_en;
    }
    
    
    /**
     * AES加密
     * @param key:秘钥
     * @param content:明文
     * @return:密文
     */
    private static byte[] encrypt(String key,String content)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        //通过密钥，创建加密key对象
        SecretKey secretKey = new SecretKeySpec(key.getBytes(),ALGORITHM);
        
        
        Cipher cipher = Cipher.getInstance(ALGORITHMSTR);
        // The key's bytes in the platform default charset are used directly, so the key must
        // encode to 16, 24 or 32 bytes or init throws InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE,secretKey);
        
        return cipher.doFinal(content.getBytes("UTF-8"));
    }
    
}
