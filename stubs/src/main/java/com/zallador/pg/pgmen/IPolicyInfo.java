// Stand-in for the maker's analytics runtime: runtime view of one monitoring policy of an API.
package com.zallador.pg.pgmen;

public interface IPolicyInfo {

    /** @return the id of the API the policy belongs to */
    String getApiId();

    String getName();

    /** @return the name used in log and report output */
    String getReportName();

    /**
     * @return the type of the policy; the runtime policy cache utilities filter on it together
     * with the name
     */
    PolicyType getPolicyType();
}
