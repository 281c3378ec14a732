// Stand-in for the maker's analytics runtime: the API, resource and method a scoped policy applies to.
package com.zallador.pg.pgmen;

public class RuntimeScope {

    private final String apiId;
    private final String resource;
    private final String method;

    public RuntimeScope(String apiId, String resource, String method) {
        this.apiId = apiId;
        this.resource = resource;
        this.method = method;
    }

    public String getApiId() {
        return apiId;
    }

    public String getResource() {
        return resource;
    }

    public String getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return "RuntimeScope[" + apiId + ", " + resource + ", " + method + "]";
    }
}
