/*
 * Login outcome callbacks: a result code on completion, or an error code on failure.
 */
package com.t0750.dd.interfaces;

public interface ILoginResult {
    void loginComplete(int resultCode);

    void loginFail(int errorCode);
}
