// Stand-in for the maker's analytics runtime: formatter of policy violation events for custom destinations.
package com.zallador.pg.pgmen.events.custom;

import com.zallador.pg.pgmen.events.TypedEventFormatter;

public class CustomDestinationPVFormatter extends TypedEventFormatter {
}
