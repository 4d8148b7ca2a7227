package com.ralvotia.habitminder.model.InAppPurchase;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store with the app's key. The key is the app's
 * Base64 X.509 RSA public key; the store signs the purchase JSON with SHA1withRSA. Missing data,
 * an unreadable signature or a wrong signature gives false; a key that can't be read throws an
 * IOException. Nothing passes without a valid signature.
 */
public final class Security {
   private static final String TAG = "HabitMinder";
   private static final String KEY_FACTORY_ALGORITHM = "RSA";
   private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

   private Security() {
   }

   public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
      if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
         Log.w(TAG, "Purchase verification failed: missing data.");
         return false;
      }
      PublicKey key = generatePublicKey(base64PublicKey);
      return verify(key, signedData, signature);
   }

   private static PublicKey generatePublicKey(String base64PublicKey) throws IOException {
      try {
         byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
         return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
      } catch (IllegalArgumentException | GeneralSecurityException e) {
         throw new IOException("Invalid public key: " + e);
      }
   }

   private static boolean verify(PublicKey publicKey, String signedData, String signature) {
      try {
         byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
         Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
         verifier.initVerify(publicKey);
         verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
         if (!verifier.verify(signatureBytes)) {
            Log.w(TAG, "Purchase verification failed: signature does not match.");
            return false;
         }
         return true;
      } catch (IllegalArgumentException | GeneralSecurityException e) {
         Log.w(TAG, "Purchase verification failed: " + e);
         return false;
      }
   }
}
