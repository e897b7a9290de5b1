/*
 * Encrypts and decrypts strings with AES as Base64 text, and derives a per-install key.
 * passwordFlg picks the mode: true builds an AES key from the password's UTF-8 bytes and uses ECB;
 * false uses the given Key in CBC with the fixed IV. Decryption must use the same mode and key.
 * Any failure is logged and returned as null.
 */
package jp.co.jalmevik.android.aries.idManager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号化、復号化クラス
 *
 */
public class Encryption {
	/**
	 * ソルト値
	 * UUIDをSharedPreference に保存する際に利用
	 */
	private static final byte [] SALT = new byte [] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                          	 		 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                          	 		 0x00, 0x00, 0x00, 0x00};
	/**
	 * IV(Initialization Vector)値
	 */
	private static final byte [] IV = new byte [] {0x10, 0x49, 0x47, (byte) 0xe2, 0x20, 0x65, (byte) 0xd1,
        									   0x48, 0x6b, (byte) 0xf2, 0x00, (byte) 0xe3, 0x46, 0x37,
        									   (byte) 0xf4, 0x4a};


	/**
	 * 文字列を暗号化する。
	 * @param target 暗号化対象文字列
	 * @param password パスワード
	 * @param key 鍵
	 * @param passwordFlg パスワードを使用するか使用しないかのフラグ
	 * @param format 暗号化形式
	 * @return 暗号化した文字列
	 */
	public static String encryptString(String target, String password, Key key, Boolean passwordFlg, Boolean format) {
        try {
        	Cipher cipher = null;
        	if (passwordFlg){
        		cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            	// The password's UTF-8 length must be 16, 24 or 32 bytes to form a valid AES key;
            	// other lengths make init throw, so the result is null.
            	SecretKeySpec skeySpec = new SecretKeySpec(password.getBytes("UTF-8"),"AES");
            	cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        	}
        	else{
		        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));
        	}
	        byte[] plainText = target.getBytes("UTF-8");
	        byte[] encryptResults = cipher.doFinal(plainText);
	        String ret = null;
	        // format true gives single-line Base64; DEFAULT wraps long output with line breaks.
	        if (format){
	        	ret = Base64.encodeToString(encryptResults, Base64.NO_WRAP);
	        }
	        else{
	        	ret = Base64.encodeToString(encryptResults, Base64.DEFAULT);
	        }

	        return ret;
        } catch (Exception e) {
        	LogUtil.d("Common", e.getMessage());
            return null;
        }
	}
	/**
	 * Always uses DEFAULT Base64, so the output may contain line breaks.
	 */
	public static String encryptString(String target, String password, Key key, Boolean passwordFlg) {
		return Encryption.encryptString(target, password, key, passwordFlg, false);
	}

	/**
	 * 文字列を復号化する。
	 * @param target 復号化対象文字列
	 * @param password パスワード
	 * @param key 鍵
	 * @param passwordFlg パスワードを使用するか使用しないかのフラグ
	 * @return 復号化した文字列
	 */
	public static String decryptString(String target, String password, Key key, Boolean passwordFlg) {
	    try {
	    	
	    	byte[] crypted = null;
	    	// passwordFlg selects the transformation exactly as encryptString does; a mismatch
	    	// fails decryption.
	    	Cipher cipher = Cipher.getInstance(passwordFlg ? "AES/ECB/PKCS7Padding" : "AES/CBC/PKCS5Padding");
	    	if (passwordFlg){
	    		SecretKeySpec skeySpec = new SecretKeySpec(password.getBytes("UTF-8"),"AES");
	    		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	    	}
	    	else{
	    		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV));
	    	}

	        // Malformed Base64 throws IllegalArgumentException, which is caught below and returned
	        // as null.
	        crypted = Base64.decode(target, Base64.DEFAULT);
	        return new String(cipher.doFinal(crypted),"UTF-8");

	    } catch (Exception e) {
	    	LogUtil.d("Encryption", e.getMessage());
	        return null;
	    }
	}

	/**
	 * Generate Key
	 * in case of not using password
	 * @param context コンテキスト
	 * @return 生成した鍵 (失敗時はnull)
	 */
	public static Key getKey(Context context){
		Key key = null;
		try {
			//key生成
		    String userConvertCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, PackageManager.GET_META_DATA).firstInstallTime) + context.getPackageName();
		    char[] password = userConvertCode.toCharArray();

		    // The iteration count, key length and SALT must stay unchanged, or values encrypted
		    // earlier no longer decrypt.
		    PBEKeySpec spec = new PBEKeySpec(password, SALT, 1024, 256);
		    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
		    key = keyFactory.generateSecret(spec);
		} catch (Exception e) {
			LogUtil.d("Encryption", e.getMessage());
		}
		// Null on failure; passing a null key to encryptString or decryptString makes cipher init
		// throw, so they return null.
		return key;
	}
}
