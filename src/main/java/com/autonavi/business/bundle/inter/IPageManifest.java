package com.autonavi.business.bundle.inter;

/**
 * The page class that serves a scheme, or null.
 */
public interface IPageManifest {

    Class<?> getPage(String scheme);
}
