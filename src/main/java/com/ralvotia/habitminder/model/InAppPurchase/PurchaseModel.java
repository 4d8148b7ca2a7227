package com.ralvotia.habitminder.model.InAppPurchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store returned it: the item type ("subs" or "inapp"), the signed purchase
 * JSON and its signature. The product id is read from that JSON.
 */
public final class PurchaseModel {
   private final String itemType;
   private final String originalJson;
   private final String signature;
   private final String productId;

   public PurchaseModel(String itemType, String originalJson, String signature) {
      this.itemType = itemType;
      this.originalJson = originalJson;
      this.signature = signature;
      try {
         this.productId = new JSONObject(originalJson).optString("productId");
      } catch (JSONException e) {
         throw new IllegalArgumentException("Purchase JSON can't be read", e);
      }
   }

   public final String getProductId() {
      return this.productId;
   }

   public final String getOriginalJson() {
      return this.originalJson;
   }

   public final String getSignature() {
      return this.signature;
   }
}
