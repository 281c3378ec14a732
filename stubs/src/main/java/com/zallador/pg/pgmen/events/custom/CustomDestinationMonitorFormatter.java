// Stand-in for the maker's analytics runtime: formatter of monitor events for custom destinations.
package com.zallador.pg.pgmen.events.custom;

import com.zallador.pg.pgmen.events.TypedEventFormatter;

public class CustomDestinationMonitorFormatter extends TypedEventFormatter {
}
