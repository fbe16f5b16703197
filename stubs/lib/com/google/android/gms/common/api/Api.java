// Stand-in for Google Play services' Api: a token naming a service added to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api
{
}
