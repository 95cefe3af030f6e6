// Stand-in for the login SDK (a sign-in service): the region its accounts live in.
package com.taptap.sdk;

public enum RegionType {
    CN, IO
}
