package com.autonavi.foundation.common;

public class Page {

    /**
     * What a closing page hands to the page below it.
     */
    public enum ResultType {
        OK, CANCEL
    }

    /**
     * How a page took a back press: TYPE_NORMAL lets it close, TYPE_IGNORE keeps it.
     */
    public enum ON_BACK_TYPE {
        TYPE_NORMAL, TYPE_IGNORE
    }
}
