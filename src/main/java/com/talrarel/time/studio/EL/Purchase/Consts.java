/*
 * Decodes integer codes from billing replies and signed order data into enums by ordinal position,
 * so reordering the constants changes what each code means.
 */
package com.talrarel.time.studio.EL.Purchase;

public class Consts
{
	public enum ResponseCode
	{
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		public static ResponseCode ValueOf( int iIndex )
		{
			// Any out-of-range index falls back instead of throwing: 1 gives RESULT_USER_CANCELED,
			// while -1 or 7 give RESULT_ERROR.
			return iIndex >= 0 && iIndex < values().length ? values()[iIndex] : RESULT_ERROR;
		}
	}
	public enum PurchaseState
	{
		PURCHASED, CANCELED, REFUNDED;

		public static PurchaseState ValueOf( int iIndex )
		{
			return iIndex >= 0 && iIndex < values().length ? values()[iIndex] : CANCELED;
		}
	}
}
