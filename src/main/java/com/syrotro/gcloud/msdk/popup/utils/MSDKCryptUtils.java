/*
 * Encrypts and decrypts data with AES-CBC using one of three key sources, and tags each ciphertext
 * with the source it used. encrypt asks getKey for a key, trying these in turn: a key held in the
 * Android Keystore on API 23 and above; below that, a random 16-character key wrapped by a
 * Keystore RSA pair and kept in SharedPreferences; and as a last resort, a random key stored
 * bit-inverted in a private file. The output string is the key type's digit, then the Base64 IV,
 * then the Base64 ciphertext. decrypt splits its input at those fixed positions, rebuilds the key
 * for the recorded type, and can hand the plaintext to a listener when the type is not the one
 * this device would pick first.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class MSDKCryptUtils {

    private static final String ALGORITHM_RSA = "RSA";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS_RSA = "MSDKPopupRSAKey";
    private static final String RSA_BLOCK_MODES = "ECB";
    private static final String RSA_ENCRYPTION_PADDINGS = "PKCS1Padding";
    /**
     * RSA only wraps and unwraps the 16-character AES key string inside getKeyByRSA. Caller data
     * always goes through AES_MODE.
     */
    private static final String RSA_MODE = "RSA/" + RSA_BLOCK_MODES + "/" + RSA_ENCRYPTION_PADDINGS;

    private static final String ALGORITHM_AES = "AES";
    private static final String KEY_ALIAS_AES = "MSDKPopupAESKey";
    private static final String AES_BLOCK_MODES = "CBC";
    private static final String AES_ENCRYPTION_PADDINGS = "PKCS7Padding";
    private static final String AES_MODE = ALGORITHM_AES + "/" + AES_BLOCK_MODES + "/" + AES_ENCRYPTION_PADDINGS;

    private static final String POPUP_SP = "POPUP_SP";
    /**
     * Names the SharedPreferences file, and the entry in it, that hold the RSA-encrypted Base64
     * form of the KEYSTORE_RSA key.
     */
    private static final String AES_UUID = "AES_UUID";

    private static final int ivLen = 16;
    /**
     * Gives the byte length of the Base64 IV inside an encrypted string. The 16 IV bytes need
     * ceil(16/3)*4 = 24 characters. Base64.DEFAULT also ends each line of up to 76 characters,
     * including the last, with a newline, which adds 24/76+1 = 1 more, for 25 in all. decrypt
     * relies on this count to find where the ciphertext starts.
     */
    private static int getIvDataBase64Len() {
        int ivLenBase64 = (int) Math.ceil(ivLen / 3d) * 4;
        int lineNum = ivLenBase64/76 + 1;
        return lineNum + ivLenBase64;
    }

    private static byte[] getRandomIVData(){
        // Each encrypt call gets a fresh random 16-byte IV, so equal inputs give different
        // outputs. The IV travels inside the result so decrypt can reuse it.
        byte[] iv = new byte[ivLen];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(iv);
        return iv;
    }

    /**
     * The first source tried depends on the API level: Keystore AES from API 23 (M), the
     * RSA-wrapped key below it. If that source yields null, the file-based SIMPLE key is used. If
     * that fails too, key stays null with type SIMPLE, and encrypt treats that as failure.
     */
    private static KeyEntry getKey(Context context){
        KeyEntry keyEntry = new KeyEntry();
        Key key;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            key = getKeyFromKeyStore();
            keyEntry.type = KeyEntry.Type.KEYSTORE_AES;
        }else{
            key = getKeyByRSA(context);
            keyEntry.type = KeyEntry.Type.KEYSTORE_RSA;
        }
        if(key == null) {
            key = getSimpleKey(context);
            keyEntry.type = KeyEntry.Type.SIMPLE;
        }
        keyEntry.key = key;
        return keyEntry;
    }

    private static String simpleEncrypt(String plainText) {
        // XOR with 0xffffffff inverts every bit of each byte; for example, 0x41 becomes 0xBE.
        // simpleDecrypt applies the same inversion, so the two round-trip.
        byte[] bytes = plainText.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ 0xffffffff);
        }
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    private static String simpleDecrypt(String encString) {
        byte[] bytes = Base64.decode(encString, Base64.DEFAULT);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ 0xffffffff);
        }
        return new String(bytes);
    }

    private static Key getSimpleKey(Context context) {
        try {
            // The path is relative to the app's private files directory. The file is created on
            // the first call and only read on later calls, so the key stays the same across runs.
            String keyFile = ".MSDKPopupConfig/.MSDKPopupConfig";
            File file = new File(context.getFilesDir(), keyFile);
            if (!file.exists()) {
                File filePath = file.getParentFile();
                if (!filePath.exists() && !filePath.mkdirs()) {
                    return null;
                }
                if (!file.createNewFile()) {
                    return null;
                }
                // Takes 16 hex characters from a random UUID; as bytes they form a 128-bit AES
                // key.
                String uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                if (!FileUtils.write(file.getAbsolutePath(), simpleEncrypt(uuid).getBytes())) {
                    return null;
                }
                // Removes write permission for all users once the key is written. The file is then
                // read back by the same code path that handles an existing file.
                file.setWritable(false, false);
            }
            byte[] data = FileUtils.read(file);
            String uuid = simpleDecrypt(new String(data));
            return new SecretKeySpec(uuid.getBytes(), ALGORITHM_AES);
        } catch (Exception e) {
        }
        // Any exception, including a missing parent, an unreadable file or bad Base64, yields
        // null, so the SIMPLE source counts as unavailable.
        return null;
    }

    @SuppressLint("WrongConstant")
    private static Key getKeyFromKeyStore() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            if (keyStore == null) {
                return null;
            }
            // The Keystore is opened by loading it with a null parameter. The AES key is generated
            // only when the alias is absent, so later calls return the same key.
            keyStore.load(null);
            if (keyStore.containsAlias(KEY_ALIAS_AES)) {
                return keyStore.getKey(KEY_ALIAS_AES, null);
            } else {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
                // Randomized encryption is turned off because encrypt passes its own IV to
                // Cipher.init, and the Keystore rejects a caller-supplied IV for keys that require
                // randomized encryption.
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                        KEY_ALIAS_AES,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setUserAuthenticationRequired(false)
                        .setRandomizedEncryptionRequired(false)//不需要随机的iv
                        .build();
                keyGenerator.init(spec);
                return keyGenerator.generateKey();
            }

        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }
        return null;
    }

    private static Key getKeyByRSA(Context context) {
        KeyPair keyPair = getKeyPairFromKeyStore(context);
        if (keyPair != null) {
            // The AES key's 16 characters are stored only in RSA-encrypted Base64 form. The first
            // call creates and stores them; later calls decrypt the stored value with the private
            // key.
            SharedPreferences uuidPrefs = context.getSharedPreferences(POPUP_SP, Context.MODE_PRIVATE);
            String uuid = null;
            if (uuidPrefs.contains(AES_UUID)) {
                uuid = uuidPrefs.getString(AES_UUID, "");
            }
            try {
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                    String encs = encryptByRSA(uuid, keyPair);
                    // commit writes synchronously, so the wrapped key is saved before the new key
                    // is returned.
                    uuidPrefs.edit().putString(AES_UUID, encs).commit();
                } else {
                    uuid = decryptByRSA(uuid, keyPair);
                }
            } catch (Exception e) {
                MSDKPopupLog.e(e.toString());
                // A stored value that fails to decrypt yields null here, and getKey then falls
                // back to the SIMPLE key.
                return null;
            }
            if (!TextUtils.isEmpty(uuid)) {
                return new SecretKeySpec(uuid.getBytes(), ALGORITHM_AES);
            }
        }

        return null;
    }

    private static KeyPair getKeyPairFromKeyStore(Context context) {
        KeyPair keyPair = null;
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            if (!keyStore.containsAlias(KEY_ALIAS_RSA)) {
                // The self-signed certificate that KeyPairGeneratorSpec requires is valid from now
                // for ten years.
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 10);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(KEY_ALIAS_RSA)
                        .setSubject(new X500Principal("CN=" + KEY_ALIAS_RSA))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                KeyPairGenerator kpGenerator = KeyPairGenerator
                        .getInstance(ALGORITHM_RSA, ANDROID_KEY_STORE);
                kpGenerator.initialize(spec);
                keyPair = kpGenerator.generateKeyPair();
            } else {
                // An existing entry is rebuilt into a KeyPair from its private key and its
                // certificate's public key. If the entry is not a private key, keyPair stays null
                // and getKeyByRSA yields no key.
                Key key = keyStore.getKey(KEY_ALIAS_RSA, null);
                if (key instanceof PrivateKey) {
                    Certificate cert = keyStore.getCertificate(KEY_ALIAS_RSA);
                    PublicKey publicKey = cert.getPublicKey();
                    // 获取私钥
                    PrivateKey privateKey = (PrivateKey) key;
                    // 返回一个密钥对
                    keyPair = new KeyPair(publicKey, privateKey);
                }
            }
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }
        return keyPair;
    }

    private static String encryptByRSA(String content, KeyPair keyPair) throws Exception {
        if (TextUtils.isEmpty(content) || keyPair == null) {
            throw new Exception("content is empty or keyPair is null!");
        }
        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
        // The Base64.DEFAULT result, trailing newline included, is what getKeyByRSA stores in
        // SharedPreferences.
        return Base64.encodeToString(cipher.doFinal(content.getBytes()), Base64.DEFAULT);
    }

    private static String decryptByRSA(String content, KeyPair keyPair) throws Exception {
        if (TextUtils.isEmpty(content) || keyPair == null) {
            throw new Exception("content is empty or keyPair is null!");

        }
        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        return new String(cipher.doFinal(Base64.decode(content.getBytes(), Base64.DEFAULT)));
    }


    public static String encrypt(Context context, String content) {
        // Null or empty text returns an empty string without touching any key. Other text is
        // converted with the platform default charset.
        if(TextUtils.isEmpty(content)){
            return "";
        }
        return encrypt(context, content.getBytes());
    }

    public static String encrypt(Context context, byte[] content) {
        if ((context == null) || (content == null || content.length <= 0)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            KeyEntry keyEntry = getKey(context);
            // A null key means every key source failed, so an empty string is returned instead of
            // ciphertext.
            if(keyEntry.key == null || keyEntry.type == KeyEntry.Type.UNKNOWN){
                return "";
            }
            byte[] iv = getRandomIVData();
            String ivsBase64String =  Base64.encodeToString(iv, Base64.DEFAULT);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keyEntry.key, ivSpec);
            byte[] encData = cipher.doFinal(content);
            String encDataBase64 = Base64.encodeToString(encData, Base64.DEFAULT);
            // For a Keystore AES key the result is "1", then 24 IV characters and a newline, then
            // the ciphertext's Base64 lines. An exception from cipher setup or encryption returns
            // null rather than an empty string.
            return keyEntry.type.id + ivsBase64String + encDataBase64;
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
            return null;
        }
    }

    public interface OnUpdateEncryptionListener {
        void onUpdate(byte[] content);
    }


    /**
     * The String overloads pass the text's default-charset bytes to the byte-array form. Null or
     * empty text returns an empty string.
     */
    public static String decrypt(Context context,String content){
        if(TextUtils.isEmpty(content)){
            return "";
        }
        return decrypt(context,content.getBytes(),null);
    }

    public static String decrypt(Context context,String content,OnUpdateEncryptionListener listener){
        if(TextUtils.isEmpty(content)){
            return "";
        }
        return decrypt(context,content.getBytes(),listener);
    }

    public static String decrypt(Context context,byte[] content){
        return decrypt(context, content, null);
    }

    public static String decrypt(Context context,byte[] content, OnUpdateEncryptionListener listener) {
        // Input must hold the type digit plus at least one more byte; anything shorter returns an
        // empty string.
        if ((context == null) || (content == null || content.length <= 1)) {
            return "";
        }
        int typeByte = 0;
        try {
            // The first byte must be an ASCII digit, or Integer.valueOf throws and an empty string
            // is returned. This is why type ids must stay single digits.
            String typeStr = new String(content,0,1);
            typeByte = Integer.valueOf(typeStr);
        }catch (Exception e){
            return "";
        }
        try {
            KeyEntry.Type type = KeyEntry.Type.valueOf(typeByte);
            Key key = null;
            // The key is rebuilt from the source recorded in the data, not through getKey. Data
            // sealed under one source therefore still decrypts on a device that now prefers
            // another, as long as that source still yields its key.
            switch (type){
                case KEYSTORE_AES:
                    key = getKeyFromKeyStore();
                    break;
                case KEYSTORE_RSA:
                    key = getKeyByRSA(context);
                    break;
                case SIMPLE:
                    key = getSimpleKey(context);
                    break;
                default:
                    return "";
            }
            if(key == null){
                return "";
            }
            Cipher cipher = Cipher.getInstance(AES_MODE);
            int ivDataBase64Len = getIvDataBase64Len();
            byte[] iv = Base64.decode(content,1,ivDataBase64Len,Base64.DEFAULT);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            // Example: a 51-byte input is 1 type byte, 25 IV bytes and 25 ciphertext bytes. The
            // last 25 are one 16-byte AES block encoded as 24 characters plus a newline.
            int encDataLen = content.length - 1 - ivDataBase64Len;
            byte[] encData = Base64.decode(content,1 + ivDataBase64Len,encDataLen,Base64.DEFAULT);
            byte[] decData = cipher.doFinal(encData);
            if(listener != null){
                // From API 23 the listener gets the plaintext when the type is KEYSTORE_RSA or
                // SIMPLE; below API 23, only when it is SIMPLE. In both cases the recorded type
                // differs from the one getKey tries first on this device. The listener is called
                // before the string is returned.
                if(typeByte > KeyEntry.Type.KEYSTORE_AES.id && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    listener.onUpdate(decData);
                }else if (typeByte > KeyEntry.Type.KEYSTORE_RSA.id){
                    listener.onUpdate(decData);
                }
            }
            return new String(decData);
        }catch (Exception e){
            // Any failure, such as a wrong key, a bad IV or bad padding, is logged and returns an
            // empty string.
            MSDKPopupLog.e(e.toString());
            return "";
        }
    }
    private static class KeyEntry{
        /**
         * Each type's id is written into every ciphertext as its first character, so changing an
         * existing id makes data already stored under it unreadable.
         */
        public enum Type{
            UNKNOWN(-1),
            KEYSTORE_AES(1),
            KEYSTORE_RSA(2),
            SIMPLE(3);
            public int id;

            Type(int id) {
                this.id = id;
            }

            /**
             * Looks up a type by its id and returns UNKNOWN for any id not listed; decrypt rejects
             * UNKNOWN through its default branch.
             */
            public static Type valueOf(int id) {
                for (Type d : Type.values()) {
                    if (id == d.id) {
                        return d;
                    }
                }
                return UNKNOWN;
            }
        }

        public Type type;
        public Key key;
    }

}
