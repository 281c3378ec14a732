// Stand-in for the maker's analytics runtime: formatter of error events for the search-index destination.
package com.zallador.pg.pgmen.events.es;

import com.zallador.pg.pgmen.events.TypedEventFormatter;

public class ESErrorFormatter extends TypedEventFormatter {
}
