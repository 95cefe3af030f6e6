// Stand-in for the TapTap login SDK: the region its accounts live in.
package com.taptap.sdk;

public enum RegionType {
    CN, IO
}
