// Stand-in for the closed Umeng share SDK (old API): a platform's sign-in handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
