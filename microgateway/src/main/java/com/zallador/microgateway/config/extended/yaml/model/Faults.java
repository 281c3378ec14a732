/*
 * Carries two fault settings, a default error message and a native-provider-fault flag, plus
 * constants that callers may use as defaults. Neither field is initialised from those constants,
 * so both getters return null until their setters run.
 */
package com.zallador.microgateway.config.extended.yaml.model;

public class Faults {
    /**
     * A template with $-prefixed placeholders such as $SERVICE and $CLIENT_IP; nothing in this
     * class fills them in.
     */
    public static final String DEFAULT_ERR_MSG = "API Gateway encountered an error. Error Message: $ERROR_MESSAGE. Request Details: Service - $SERVICE, Operation - $OPERATION, Invocation Time:$TIME, Date:$DATE,  Client IP - $CLIENT_IP, User - $USER and Application:$CONSUMER_APPLICATION";
    public static final String DEFAULT_PROVIDER_FAULT = Boolean.FALSE.toString();

    private String default_error_message = null;
    /**
     * Null until set; after setNative_provider_fault it holds only "true" or "false".
     */
    private String native_provider_fault = null;

    public String getDefault_error_message() {

        return default_error_message;
    }

    public void setDefault_error_message(String default_error_message) {
        this.default_error_message = default_error_message;
    }

    public String getNative_provider_fault() {
        return native_provider_fault;
    }

    // only exactly "true" is kept, empty/false/invalid values are set to "false"
    public void setNative_provider_fault(String native_provider_fault) {
        // The comparison is case-sensitive and null-safe, so "TRUE", " true" and null all become
        // "false".
        this.native_provider_fault = Boolean.TRUE.toString().equals(native_provider_fault) ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
    }
}
