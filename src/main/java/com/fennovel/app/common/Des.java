/*
 * A DES helper that builds one encrypting and one decrypting Cipher from the first 8 bytes of a
 * key string. It converts between ciphertext bytes and lowercase hex text. encrypt(String) encodes
 * the text with the platform default charset, encrypts it and hex-encodes the result;
 * decrypt(String) reverses those steps. "DES" is requested without a mode, so the provider's
 * default mode and padding apply.
 */
package com.fennovel.app.common;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public  class Des {

    /**
     * Both ciphers are created once in the constructor and reused by every call on this object.
     */
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;
    /**Hex字符串转byte
     * @param inputString 要转换的Hex字符串
     * @return  转换后的byte
     */
    public static byte[] hexStr2ByteArr(String inputString) throws Exception{
        // Each pair of characters becomes one byte, so "0aff" becomes {10, -1}. An odd-length
        // input makes the final new String call throw, and a non-hex character makes parseInt
        // throw NumberFormatException.
        byte[] bytes = inputString.getBytes();
        int bytesLength = bytes.length;
        byte[] retnBytes = new byte[bytesLength / 2];
        for (int i = 0;i < bytesLength;i +=2){
            String itemStr = new String(bytes, i, 2);
            retnBytes[i / 2] = (byte)Integer.parseInt(itemStr,16);
        }
        return retnBytes;
    }

    /**初始化 Des对象
     * @param desKey  desKey
     */
    public Des(String desKey) throws Exception{
        // The key string is converted to bytes with the default charset before being cut or padded
        // to 8 bytes.
        Key key = getKey(desKey.getBytes());
        encryptCipher = Cipher.getInstance("DES");
        encryptCipher.init(Cipher.ENCRYPT_MODE,key);
        decryptCipher = Cipher.getInstance("DES");
        decryptCipher.init(Cipher.DECRYPT_MODE,key);
    }

    /**
     *Byte数组转Hex字符串
     * @param inputBytes 要转换的byte数组
     * @return  转换后的Hex字符串
     */
    public static String byteArr2HexStr(byte[] inputBytes) throws Exception {
        int inputStrLength = inputBytes.length;
        StringBuffer  outputStr = new StringBuffer(inputStrLength * 2);
        for (int i = 0;i < inputStrLength;i++){
            // Negative bytes are shifted by 256, so -1 becomes 255 and prints as "ff". Values
            // under 16 get a leading zero, so 10 prints as "0a" and every byte gives exactly two
            // characters.
            int inputInt = inputBytes[i];
            while (inputInt < 0){
                inputInt = inputInt + 256;
            }
            if (inputInt < 16){
                outputStr.append("0");
            }
            outputStr.append(Integer.toString(inputInt,16));
        }
        return  outputStr.toString();
    }

    /** 加密字符源
     * @param src 加密字符源
     * @return  加密后的byte
     */
    public byte[] encrypt(byte[] src)throws Exception{
        return encryptCipher.doFinal(src);
    }

    /** 加密字符串
     * @param srcStr  加密字符串
     * @return  转换后的Hex字符串
     */
    public String encrypt(String srcStr)throws Exception{
        return byteArr2HexStr(encrypt(srcStr.getBytes()));
    }

    /**
     * 解密字符源
     * @param src 解密字符源
     * @return  解密后的byte
     */
    public byte[] decrypt(byte[] src)throws Exception{
        return decryptCipher.doFinal(src);
    }

    /**
     * 解密字符串
     * @param srcStr 解密字符串
     * @return  解密后新的字符串
     */
    public String decrypt(String srcStr)throws Exception{
        return new String(decrypt(hexStr2ByteArr(srcStr)));

    }

    /**
     * 加密密钥
     * @param arrBTmp 密钥的byte转化
     * @return  DES密钥（取前8个字节）
     */
    private Key getKey(byte[] arrBTmp)throws Exception{
        // Keys shorter than 8 bytes keep zero bytes in the remaining slots, and bytes beyond the
        // eighth are ignored.
        byte[] arrB = new byte[8];
        for (int i = 0;i < arrBTmp.length && i < arrB.length;i++){
            arrB[i] = arrBTmp[i];
        }
        Key key = new SecretKeySpec(arrB,"DES");
        return key;
    }

    /**
     * A round trip: "123" is encrypted to hex, decrypted by a second instance built with the same
     * key string, and both values are printed.
     */
    public static void main(String args[]) {
        try {
            //实际项目中保证该秘钥的保密性
            String key = new Des("DES_DEMO_KEY").encrypt("123");
            //return Hex String
            System.out.println("加密后：" + key);
            //解密
            String ms = new Des("DES_DEMO_KEY").decrypt(key);
            //return String
            System.out.println("解密密后：" + ms);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
}
