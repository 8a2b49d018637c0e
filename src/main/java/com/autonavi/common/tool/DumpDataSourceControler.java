package com.autonavi.common.tool;

import java.io.File;

/**
 * What the app tells the crash log: where crash dumps go.
 */
public interface DumpDataSourceControler {
    File getDumpDir();
}
