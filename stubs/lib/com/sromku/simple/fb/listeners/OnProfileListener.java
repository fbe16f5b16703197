// Stand-in for SimpleFacebook's OnProfileListener: the profile request outcome callbacks.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener
{
    public abstract void onComplete(Profile response);

    public abstract void onException(Throwable throwable);

    public abstract void onFail(String reason);
}
