/*
 * Groups a nested enumeration of nine ad type constants for package use.
 */
package com.ralrelio.sdk;

interface IMraid {
	public enum MRAID_AD_TYPE {
		MRW,
		MRA,
		MRCM,
		MRCC,
		MRIV,
		MRCE,
		MRFSV,
		MRAW,
		MRSP
	};
}
