// Stand-in for the maker's analytics runtime: the event describing one API invocation.
package com.zallador.pg.pgmen.axis2;

public class ServiceInvokeEvent {

    private final String apiId;
    private final String apiVersion;
    private final String invocationId;
    private String nativeHttpMethod;
    private long responseInMillis;

    public ServiceInvokeEvent(String apiId, String apiVersion, String invocationId) {
        this.apiId = apiId;
        this.apiVersion = apiVersion;
        this.invocationId = invocationId;
    }

    /** Stores the HTTP method used towards the native service. */
    public void setNativeHttpMethod(String nativeHttpMethod) {
        this.nativeHttpMethod = nativeHttpMethod;
    }

    /** Stores the time (epoch ms) the native service response arrived. */
    public void setResponseInMillis(long responseInMillis) {
        this.responseInMillis = responseInMillis;
    }

    @Override
    public String toString() {
        return "ServiceInvokeEvent[apiId=" + apiId + ", apiVersion=" + apiVersion + ", invocationId="
                + invocationId + ", nativeHttpMethod=" + nativeHttpMethod + ", responseInMillis="
                + responseInMillis + "]";
    }
}
