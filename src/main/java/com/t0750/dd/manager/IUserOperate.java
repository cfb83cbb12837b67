/*
 * Receives request outcomes: a JSON result with its mode, a file, or a failure with its mode.
 */
package com.t0750.dd.manager;

import java.io.File;

import org.json.JSONObject;

public interface IUserOperate {
    public void OnOperateResult(JSONObject result,int mode);

    public void OnOperateResult(File result);
    public void OnOperateFail(int mode);
}
