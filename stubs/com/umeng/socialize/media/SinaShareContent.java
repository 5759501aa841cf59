// Stand-in for the closed Umeng share SDK (old API): share content for one platform.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
