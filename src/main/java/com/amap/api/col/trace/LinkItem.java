package com.amap.api.col.trace;

/**
 * One link of a track result's route. No answer fills them yet.
 */
public class LinkItem {
}
