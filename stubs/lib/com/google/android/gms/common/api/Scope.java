// Stand-in for Google Play services' Scope: a token naming an OAuth scope requested by a GoogleApiClient.
package com.google.android.gms.common.api;

/**
 * Wraps no scope string, unlike Play services' Scope, which holds one.
 */
public final class Scope
{
}
