// Stand-in for Google Play services (com.google.android.gms:play-services-base) in stubs/.
package com.google.android.gms.common.api;

/**
 * Names an API that a GoogleApiClient is built with; O is the type of its options.
 */
public final class Api<O> {
}
