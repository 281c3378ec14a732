// Stand-in for the maker's analytics runtime: formatter of monitor events sent to the gateway.
package com.zallador.pg.pgmen.events.gateway;

import com.zallador.pg.pgmen.events.EventFormatter;

public class MonitorEventFormatter extends EventFormatter {
}
