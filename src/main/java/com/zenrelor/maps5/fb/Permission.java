package com.zenrelor.maps5.fb;

/**
 * A Facebook permission, as the fb.listeners callbacks report it. They use only its kind, as the
 * parameter type of onNotAcceptingPermissions(Permission.Type); no kind is named anywhere in this
 * tree, so none is declared.
 */
public class Permission
{
    public enum Type
    {
    }
}
