// Stand-in for the maker's analytics runtime: formatter of error events sent to the gateway.
package com.zallador.pg.pgmen.events.gateway;

import com.zallador.pg.pgmen.events.EventFormatter;

public class ErrorEventFormatter extends EventFormatter {
}
