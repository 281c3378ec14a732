// Stand-in for the maker's analytics runtime: formatter of monitor events for the search-index destination.
package com.zallador.pg.pgmen.events.es;

import com.zallador.pg.pgmen.events.TypedEventFormatter;

public class ESMonitorFormatter extends TypedEventFormatter {
}
