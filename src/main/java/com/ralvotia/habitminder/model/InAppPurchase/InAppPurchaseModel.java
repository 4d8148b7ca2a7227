/*
 * Holds ten text properties that describe one purchasable product. Each starts as an empty string
 * and changes only through its setter. Every setter rejects null through Kotlin's Intrinsics
 * check, so no getter here can return null. The class parses, validates and links none of its
 * values: price, its micros amount and its currency code are separate strings, and a caller that
 * changes one must keep the others consistent itself.
 */
package com.ralvotia.habitminder.model.InAppPurchase;

import kotlin.jvm.internal.Intrinsics;

public final class InAppPurchaseModel {
   public static final int $stable = 8;
   /**
    * With empty-string defaults, an instance that was built but never filled reads as blank text
    * rather than null, so a caller testing for an unset value must check isEmpty().
    */
   private String description = "";
   private String freeTrialPeriod = "";
   private String price = "";
   /**
    * Kept as text rather than a number, so any arithmetic needs a parse by the caller, and that
    * parse fails on the empty default.
    */
   private String price_amount_micros = "";
   private String price_currency_code = "";
   private String productId = "";
   private String skuDetailsToken = "";
   private String subscriptionPeriod = "";
   private String title = "";
   private String type = "";

   public final String getDescription() {
      return this.description;
   }

   public final String getFreeTrialPeriod() {
      return this.freeTrialPeriod;
   }

   public final String getPrice() {
      return this.price;
   }

   public final String getPrice_amount_micros() {
      return this.price_amount_micros;
   }

   public final String getPrice_currency_code() {
      return this.price_currency_code;
   }

   public final String getProductId() {
      return this.productId;
   }

   public final String getSkuDetailsToken() {
      return this.skuDetailsToken;
   }

   public final String getSubscriptionPeriod() {
      return this.subscriptionPeriod;
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getType() {
      return this.type;
   }

   public final void setDescription(String description) {
      // Throws before the field is touched when given null, so a failed call leaves the previous
      // value in place; the other setters in this class work the same way.
      Intrinsics.checkNotNullParameter(description, "<set-?>");
      this.description = description;
   }

   public final void setFreeTrialPeriod(String freeTrialPeriod) {
      Intrinsics.checkNotNullParameter(freeTrialPeriod, "<set-?>");
      this.freeTrialPeriod = freeTrialPeriod;
   }

   public final void setPrice(String price) {
      Intrinsics.checkNotNullParameter(price, "<set-?>");
      this.price = price;
   }

   public final void setPrice_amount_micros(String price_amount_micros) {
      Intrinsics.checkNotNullParameter(price_amount_micros, "<set-?>");
      this.price_amount_micros = price_amount_micros;
   }

   public final void setPrice_currency_code(String price_currency_code) {
      Intrinsics.checkNotNullParameter(price_currency_code, "<set-?>");
      this.price_currency_code = price_currency_code;
   }

   public final void setProductId(String productId) {
      Intrinsics.checkNotNullParameter(productId, "<set-?>");
      this.productId = productId;
   }

   public final void setSkuDetailsToken(String skuDetailsToken) {
      Intrinsics.checkNotNullParameter(skuDetailsToken, "<set-?>");
      this.skuDetailsToken = skuDetailsToken;
   }

   public final void setSubscriptionPeriod(String subscriptionPeriod) {
      Intrinsics.checkNotNullParameter(subscriptionPeriod, "<set-?>");
      this.subscriptionPeriod = subscriptionPeriod;
   }

   public final void setTitle(String title) {
      Intrinsics.checkNotNullParameter(title, "<set-?>");
      this.title = title;
   }

   public final void setType(String type) {
      Intrinsics.checkNotNullParameter(type, "<set-?>");
      this.type = type;
   }
}
