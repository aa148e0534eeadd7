/*
 * Empty marker interface that purchase listener types such as PurchaseListener extend.
 */
package com.pridalio.android.gamebase.purchase.listener;

public interface BasePurchaseListener
{
}
