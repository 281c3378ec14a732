package com.zallador.microgateway.admin;

import com.zallador.microgateway.server.metrics.ApiMetrics;
import com.zallador.microgateway.server.metrics.JVMMemoryValues;
import com.zallador.microgateway.server.metrics.JVMThreadValues;
import com.zallador.microgateway.server.metrics.MicrogatewayMetricsFactory;
import com.zallador.microgateway.server.metrics.MicrogatewayMetricsManager;
import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.microgateway.server.util.DateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * This class provides metrics for a single server usage.
 * <br>
 * This class builds the JSON output
 * <pre>
{
    "sag_microgateway_api_count": 34,
    "sag_microgateway_total_http_requests": 2332,
    "sag_microgateway_total_max_connections": 423,
    "sag_microgateway_max_connections": 36,
    "sag_microgateway_http_requests": 0,
    "sag_microgateway_connections": 0,
    "sag_microgateway_max_threads": 131,
    "sag_microgateway_free_memory_mb": 695,
    "sag_microgateway_used_memory_mb": 324,
    "sag_microgateway_total_memory_mb": 1020,
    "sag_microgateway_threads": 149,
    "apis": [
        {
            "name": "HollywoodREST",
            "sag_microgateway_api_transaction_count": 0,
            "sag_microgateway_api_fault_count": 0,
            "sag_microgateway_api_successful_request_count": 0,
            "sag_microgateway_api_maximum_response_time": 0,
            "sag_microgateway_api_minimum_response_time": 0,
            "sag_microgateway_api_average_response_time": 0
        },
        ...
    ],
    "sag_microgateway_max_memory_mb": 2730
}
</pre>
 * and prometheus metrics from the metrics as follows:
 *
 * <pre>
# HELP sag_microgateway_api_count Number of deployed APIs
# TYPE sag_microgateway_api_count gauge
sag_microgateway_api_count{host="localhost"} 39 1602675518588
# HELP sag_microgateway_http_requests The total number of HTTP requests since last poll
# TYPE sag_microgateway_http_requests gauge
sag_microgateway_http_requests{host="localhost"} 0 1602675518588
# HELP sag_microgateway_total_http_requests The total number of HTTP requests since Microgateway startup
# TYPE sag_microgateway_total_http_requests gauge
sag_microgateway_total_http_requests{host="localhost"} 1287 1602675518588
# HELP sag_microgateway_connections The current number of HTTP server connections
# TYPE sag_microgateway_connections gauge
sag_microgateway_connections{host="localhost"} 0 1602675518588
# HELP sag_microgateway_max_connections The maximum number of HTTP server connections within server session
# TYPE sag_microgateway_max_connections gauge
sag_microgateway_max_connections{host="localhost"} 1 1602675518588
# HELP sag_microgateway_total_max_connections The total maximum number of HTTP server connections
# TYPE sag_microgateway_total_max_connections gauge
sag_microgateway_total_max_connections{host="localhost"} 437 1602675518588
# HELP sag_microgateway_max_memory_mb The maximum available main memory in MB
# TYPE sag_microgateway_max_memory_mb gauge
sag_microgateway_max_memory_mb{host="localhost"} 2730 1602675518588
# HELP sag_microgateway_total_memory_mb The total available process memory in MB
# TYPE sag_microgateway_total_memory_mb gauge
sag_microgateway_total_memory_mb{host="localhost"} 327 1602675518588
# HELP sag_microgateway_free_memory_mb The current free main memory in MB
# TYPE sag_microgateway_free_memory_mb gauge
sag_microgateway_free_memory_mb{host="localhost"} 67 1602675518588
# HELP sag_microgateway_used_memory_mb The current used main memory in MB
# TYPE sag_microgateway_used_memory_mb gauge
sag_microgateway_used_memory_mb{host="localhost"} 259 1602675518588
# HELP sag_microgateway_threads The current number of threads within the process
# TYPE sag_microgateway_threads gauge
sag_microgateway_threads{host="localhost"} 150 1602675518588
# HELP sag_microgateway_max_threads The maximum number of threads since last poll
# TYPE sag_microgateway_max_threads gauge
sag_microgateway_max_threads{host="localhost"} 134 1602675518588
# HELP sag_microgateway_api_transaction_count Total number of transactions
# TYPE sag_microgateway_api_transaction_count gauge
sag_microgateway_api_transaction_count{host="localhost",api="API1"} 0 1602675518588
sag_microgateway_api_transaction_count{host="localhost",api="API2"} 0 1602675518588
sag_microgateway_api_transaction_count{host="localhost",api="HollywoodREST"} 0 1602675518588
# HELP sag_microgateway_api_error_count Total number of error events
# TYPE sag_microgateway_api_error_count gauge
sag_microgateway_api_error_count{host="localhost",api="API1"} 0 1602675518588
sag_microgateway_api_error_count{host="localhost",api="API2"} 0 1602675518588
sag_microgateway_api_error_count{host="localhost",api="HollywoodREST"} 0 1602675518588
...
# HELP sag_microgateway_api_maximum_response_time The maximum amount of time it took the API to complete an invocation since the last poll
# TYPE sag_microgateway_api_maximum_response_time gauge
sag_microgateway_api_maximum_response_time{host="localhost",api="API1"} 0 1602675518588
sag_microgateway_api_maximum_response_time{host="localhost",api="API2"} 0 1602675518588
sag_microgateway_api_maximum_response_time{host="localhost",api="HollywoodREST"} 0 1602675518588
...
</pre>
 *
 * This code is a simple class to get metrics from the Microgateway
 * and return them to the Monitor.
*/
public class MetricsLayout {

    /** Convert the metrics to JSON string */
    public String getMetricsAsJson() throws JSONException {
    // The JSON and Prometheus methods read the same manager. Keep their keys and getters in step
    // so both formats report the same value under the same name.
    MicrogatewayMetricsManager mgr = MicrogatewayMetricsFactory.getInstance();
    JSONObject json = new JSONObject();
    
    json.put("sag_microgateway_api_count", mgr.getApiCount());

    
    //server metrics
    json.put("sag_microgateway_http_requests", mgr.getTotalHttpRequests());
    json.put("sag_microgateway_total_http_requests", mgr.getTotalHttpRequestsSession());
    json.put("sag_microgateway_connections", mgr.getServerConnections());
    json.put("sag_microgateway_max_connections", mgr.getMaxServerConnections());
    json.put("sag_microgateway_total_max_connections", mgr.getTotalMaxServerConnections());


    //JVM metrics
    JVMMemoryValues jvmMemValues = mgr.getJVMMemoryValues();
    json.put("sag_microgateway_max_memory_mb", jvmMemValues.getMaxMemoryMB());
    json.put("sag_microgateway_total_memory_mb", jvmMemValues.getTotalMemoryMB());
    json.put("sag_microgateway_free_memory_mb", jvmMemValues.getFreeMemoryMB());
    json.put("sag_microgateway_used_memory_mb", jvmMemValues.getUsedMemoryMB());
    
    JVMThreadValues jvmThreadValues = mgr.getJVMThreadValues();
    json.put("sag_microgateway_threads", jvmThreadValues.getThreadCount());
    json.put("sag_microgateway_max_threads", jvmThreadValues.getMaxThreadCount());

    //API level metrics
    List<JSONObject> jsonApis = new ArrayList<JSONObject>();
    // API entries follow the iteration order of the returned collection.
    final Collection<ApiMetrics> allMetrics = mgr.getAllApiMetrics();
    for (final ApiMetrics metrics : allMetrics) {
        JSONObject api = new JSONObject();
        api.put("name", metrics.getApiName());
        // Transaction count is the success total. error_count is the total of all faults, while
        // fault_count is the error count that the Prometheus help text describes as per poll.
        api.put("sag_microgateway_api_transaction_count", metrics.getSuccessRequestsTotal());
        api.put("sag_microgateway_api_error_count", metrics.getAllFaultRequestsTotal());
        api.put("sag_microgateway_api_policy_violation_count", metrics.getPolicyViolationRequestsTotal());
        api.put("sag_microgateway_api_fault_count",metrics.getErrorRequests());
        api.put("sag_microgateway_api_total_request_count", metrics.getAllRequests());
        api.put("sag_microgateway_api_successful_request_count",metrics.getSuccessRequests());
        api.put("sag_microgateway_api_maximum_response_time",metrics.getMaximumResponseTime());
        api.put("sag_microgateway_api_minimum_response_time",metrics.getMinimumResponseTime());
        api.put("sag_microgateway_api_average_response_time",metrics.getAverageResponseTime());
        jsonApis.add(api);
    }
    
    json.put("apis", jsonApis);
    
    // Indented with the admin handler's JSON_INDENT, like the deploy overview.
    return json.toString(MicrogatewayAdminHandler.JSON_INDENT);
    
    }

    /**
     * Convert the metrics to prometheus text format, one HELP/TYPE block per metric.
     *
     * @return the metrics in prometheus text format
     */
    public String getMetricsForPrometheus(){
        // Logged on every scrape.
        ConsoleLog.out(DateUtil.getCurrentDateAndTime() + ": getMetricsForPrometheus()");
        // One millisecond timestamp is taken up front, so every sample in this output carries the
        // same time. The host label is the fixed string "localhost".
        PrometheusStatList stats = new PrometheusStatList("localhost",System.currentTimeMillis());

        MicrogatewayMetricsManager mgr = MicrogatewayMetricsFactory.getInstance();
        
        // Families are printed in the order they are first added, so this sequence sets the output
        // order.
        stats.add(new PrometheusStat("sag_microgateway_api_count","Number of deployed APIs",mgr.getApiCount()));

        
        //server metrics
        stats.add(new PrometheusStat("sag_microgateway_http_requests","The total number of HTTP requests since last poll",mgr.getTotalHttpRequests()));
        stats.add(new PrometheusStat("sag_microgateway_total_http_requests","The total number of HTTP requests since Microgateway startup",mgr.getTotalHttpRequestsSession()));

        stats.add(new PrometheusStat("sag_microgateway_connections","The current number of HTTP server connections",mgr.getServerConnections()));
        stats.add(new PrometheusStat("sag_microgateway_max_connections","The maximum number of HTTP server connections within server session",mgr.getMaxServerConnections()));
        stats.add(new PrometheusStat("sag_microgateway_total_max_connections","The total maximum number of HTTP server connections",mgr.getTotalMaxServerConnections()));

        //JVM metrics
        JVMMemoryValues jvmMemValues = mgr.getJVMMemoryValues();
        stats.add(new PrometheusStat("sag_microgateway_max_memory_mb","The maximum available main memory in MB",jvmMemValues.getMaxMemoryMB()));
        stats.add(new PrometheusStat("sag_microgateway_total_memory_mb","The total available process memory in MB",jvmMemValues.getTotalMemoryMB()));
        stats.add(new PrometheusStat("sag_microgateway_free_memory_mb","The current free main memory in MB",jvmMemValues.getFreeMemoryMB()));
        stats.add(new PrometheusStat("sag_microgateway_used_memory_mb","The current used main memory in MB",jvmMemValues.getUsedMemoryMB()));

        JVMThreadValues jvmThreadValues = mgr.getJVMThreadValues();
        stats.add(new PrometheusStat("sag_microgateway_threads","The current number of threads within the process",jvmThreadValues.getThreadCount()));
        stats.add(new PrometheusStat("sag_microgateway_max_threads","The maximum number of threads since last poll",jvmThreadValues.getMaxThreadCount()));
    

        //API level metrics
        final Collection<ApiMetrics> allMetrics = mgr.getAllApiMetrics();
        for (final ApiMetrics metrics : allMetrics) {
            // Each metric name is added once per API. The list groups these entries under one
            // HELP/TYPE header, which the first API's entry writes.
            stats.add(new PrometheusApiStat("sag_microgateway_api_transaction_count","Total number of transactions",metrics.getSuccessRequestsTotal(),metrics.getApiName()));
            stats.add(new PrometheusApiStat("sag_microgateway_api_error_count","Total number of error events",metrics.getAllFaultRequestsTotal(),metrics.getApiName()));
            stats.add(new PrometheusApiStat("sag_microgateway_api_policy_violation_count","Total number of policy violations",metrics.getPolicyViolationRequestsTotal(),metrics.getApiName()));
            stats.add(new PrometheusApiStat("sag_microgateway_api_fault_count","The number of failed invocations since the last poll", metrics.getErrorRequests(),metrics.getApiName()));
            stats.add(new PrometheusApiStat("sag_microgateway_api_total_request_count","The total number of requests for each API running in Microgateway since the last poll. last poll",metrics.getAllRequests(),metrics.getApiName()));
            stats.add(new PrometheusApiStat("sag_microgateway_api_successful_request_count","The number of successful API invocations since the last poll",metrics.getSuccessRequests(),metrics.getApiName()));
            stats.add(new PrometheusApiStat("sag_microgateway_api_maximum_response_time","The maximum amount of time it took the API to complete an invocation since the last poll",metrics.getMaximumResponseTime(),metrics.getApiName()));
            stats.add(new PrometheusApiStat("sag_microgateway_api_minimum_response_time","The minimum amount of time it took the API to complete an invocation since the last poll",metrics.getMinimumResponseTime(),metrics.getApiName()));
            stats.add(new PrometheusApiStat("sag_microgateway_api_average_response_time",	"The average amount of time it took the API to complete an invocation since the last poll",metrics.getAverageResponseTime(),metrics.getApiName()));
        }
        
        StringBuilder sb = new StringBuilder();
        for (PrometheusStat stat : stats.get()){
            // Every stat already ends in a newline, so this separator leaves an empty line between
            // entries. The result ends with a single newline.
            if (sb.length() > 0){
                sb.append("\n");
            }
            sb.append(stat.toString());
        }
        
        return sb.toString();
    }
    
    /** Class to collect metrics for prometheus output.
	 * Every added metric gets the host label and the common timestamp. The metrics of one name
	 * are kept together, and only the first of them writes the HELP/TYPE lines.
	 */
    static class PrometheusStatList{
        /**
         * Keyed by metric name; LinkedHashMap keeps names in first-added order.
         */
        Map<String, List<PrometheusStat>> stats = new LinkedHashMap<>();
        private String timestamp;
		private String host;
        
        public PrometheusStatList(String host, long timestamp){
            this.host = host;
            // Stored as text once, so every stat gets the identical string.
            this.timestamp = Long.toString(timestamp);
        }
        
        public void add(PrometheusStat stat){
            // put overwrites, so a host label set earlier on the stat is replaced.
            stat.addLabel("host", host);
            stat.setTimestamp(timestamp);
            List<PrometheusStat> family = stats.computeIfAbsent(stat.metricsName, name -> new ArrayList<>());
            // Only the first stat of a name writes HELP and TYPE, because the text format allows
            // those lines once per metric name.
            stat.withHelp = family.isEmpty();
            family.add(stat);
        }
        
        public Collection<PrometheusStat> get(){
            List<PrometheusStat> all = new ArrayList<>();
            // Flattens the families: names come in first-added order, and stats within a name in
            // the order they were added.
            stats.values().forEach(all::addAll);
            return all;
        }
    }
    
    
    /** Class to represent a prometheus metric.
	 * output from toString is a metrics in prometheus text format
	 */
    static class PrometheusStat {
        
    	public static final String DEFAULT_TYPE = "gauge";

        private String metricsName;
        private String help;
        private String type;
        /**
         * A HashMap, so labels print in its iteration order, not in the order they were added;
         * "api" may come before "host".
         */
        private Map<String,String> labels = new HashMap<>();
        private String value;
        private String timestamp;
        /**
         * Defaults to true, so a stat printed on its own still writes its HELP and TYPE lines.
         */
        private boolean withHelp = true;
       
        
        public PrometheusStat(String metricsName, String help, String type, String value) {
            this.metricsName = metricsName;
            this.help = help;
            this.type = type;
            this.value = value;
            // Until setTimestamp is called, the line ends in the value, a space and no timestamp.
            this.timestamp = "";
        }

        /**
         * The numeric constructors only convert the value to text, e.g. 42 becomes "42".
         */
        public PrometheusStat(String metricsName, String help, String type, int value) {
            this(metricsName, help, type, Integer.toString(value));
        }

        public PrometheusStat(String metricsName, String help, String type, long value) {
            this(metricsName, help, type, Long.toString(value));
        }

        /**
         * Without a type, the stat is a gauge.
         */
        public PrometheusStat(String metricsName, String help, int value) {
            this(metricsName, help, DEFAULT_TYPE,value);
        }

        public PrometheusStat(String metricsName, String help, long value) {
            this(metricsName, help, DEFAULT_TYPE,value);
        }

        public void addLabel(String key, String value){
            labels.put(key, value);
        }

        public void setTimestamp(String timestamp){
            this.timestamp = timestamp;
        }

        @Override
        public String toString(){

            StringBuilder str = new StringBuilder();
            
            if (withHelp) {
                // e.g. "# HELP sag_microgateway_api_count Number of deployed APIs" followed by "#
                // TYPE sag_microgateway_api_count gauge".
                str.append("# HELP " +
                metricsName + " " + help + "\n"+
                "# TYPE " +
                metricsName + " " + type + "\n");
            }
            
            str.append(metricsName);
            str.append("{");
            Set<String> keys = labels.keySet();
            String comma = "";
            // Labels are comma-separated with no space. An empty map still writes "{}".
            for (String k: keys){
                str.append(comma+k+"=\"" + labels.get(k)+"\"");
                comma = ",";
            }
            // e.g. name sag_microgateway_api_count, label host=localhost, value 39 and timestamp
            // 1602675518588 give 'sag_microgateway_api_count{host="localhost"} 39 1602675518588'
            // and a newline.
            str.append("} " + value + " " + timestamp + "\n" );

            return str.toString();
        }


    }

    /**
     * A gauge stat with an extra "api" label holding the API name.
     */
    static class PrometheusApiStat extends PrometheusStat{

        public PrometheusApiStat(String metricsName, String help, int value, String apiName){
            super(metricsName,help, DEFAULT_TYPE, value);
            // The api label sits beside the host label that the list adds later.
            addApiName(apiName);
        }
    
        public PrometheusApiStat(String metricsName, String help, long value, String apiName){
            super(metricsName,help,DEFAULT_TYPE, value);
            addApiName(apiName);
        }

        private void addApiName(String apiName) {
            addLabel("api",apiName);
        }
    }
}
