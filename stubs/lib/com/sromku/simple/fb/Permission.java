// Stand-in for SimpleFacebook's Permission: only its Type enum is used, in OnLoginListener.
package com.sromku.simple.fb;

public final class Permission
{
    private Permission()
    {
    }

    public enum Type
    {
        READ, PUBLISH
    }
}
