package com.autonavi.jsaction;

/**
 * The JS bridge that a web view page may offer its web content.
 */
public class JavaScriptMethods {
}
