// Stand-in for Google Play services (not the real library): only the result code the app reads.
package com.google.android.gms.common;

public final class ConnectionResult
{
	/**
	 * Only SUCCESS exists here, with the same value 0 as the real class, which also defines the
	 * error codes.
	 */
	public static final int SUCCESS = 0;
}
