package com.tapsdk.bootstrap.gamesave;

import cn.leancloud.LCObject;

/** A game save kept in the account backend; registered so saves come back as this class. */
public class TapGameSave extends LCObject {
}
