/*
 * Stand-in for JVerification's VerifyListener (the sign-in SDK can't be had here): the answer of
 * JVerificationInterface.loginAuth, code 6000 with the phone number as content on success.
 */
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
