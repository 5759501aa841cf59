// Stand-in for the closed Umeng share SDK (old API): the shared item reported to post listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
