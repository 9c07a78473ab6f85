package com.otpless.dto;

import org.json.JSONObject;

/**
 * STAND-IN for the OTPless (WhatsApp sign-in) SDK's response (a closed vendor SDK that is not
 * served): the data the sign-in flow returned, null when it returned none.
 */
public class OtplessResponse {
    private final JSONObject data;
    private final String errorMessage;

    public OtplessResponse(JSONObject data, String errorMessage) {
        this.data = data;
        this.errorMessage = errorMessage;
    }

    public JSONObject getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
