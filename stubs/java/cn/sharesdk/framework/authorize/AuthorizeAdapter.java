/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.authorize.AuthorizeAdapter), the hook
 * for customising ShareSDK's authorisation page. The stand-in has no such page.
 */
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {
}
