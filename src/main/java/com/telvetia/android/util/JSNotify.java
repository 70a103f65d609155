package com.telvetia.android.util;

/**
 * The object the H5 page's script reaches as "Jnapp"; its methods are called only by page JS.
 */
public class JSNotify {
}
