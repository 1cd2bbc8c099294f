/*
 * Subclasses the ShareSDK AuthorizeAdapter, adding no members of its own.
 */
package com.lorvara.android.zface.share.util;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class MyAdapter extends AuthorizeAdapter {
}
